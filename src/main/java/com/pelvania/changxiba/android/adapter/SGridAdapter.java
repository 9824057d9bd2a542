/*
 * Feeds a grid of share targets, one cell per Model in list order, each cell showing an icon
 * resource and a label inflated from sgrid_item.
 */
package com.pelvania.changxiba.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvania.changxiba.android.R;

import java.util.List;

/**
 * Share grid adapter: an icon and a label per share target, from sgrid_item.
 */
public class SGridAdapter extends BaseAdapter {

    private Context context;
    private List<Model> list;

    public static class Model {
        /**
         * A drawable resource id, passed straight to setImageResource.
         */
        private int iconResId;
        private String label;

        public Model(int iconResId, String label) {
            this.iconResId = iconResId;
            this.label = label;
        }
    }

    public SGridAdapter(Context context, List<Model> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and both the icon and the label are set again on
        // every bind, so a reused cell never keeps the previous target's content.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sgrid_item, null);
        }
        Model model = list.get(position);
        ((ImageView) convertView.findViewById(R.id.sgridicon)).setImageResource(model.iconResId);
        ((TextView) convertView.findViewById(R.id.sgridlabel)).setText(model.label);
        return convertView;
    }
}
