package com.pelvania.changxiba.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.adapter.SGridAdapter;

import java.util.List;

/**
 * Share sheet: a grid of share targets at the bottom of the activity, shown on construction. A
 * tap passes the target's position to the listener and closes the sheet.
 */
public class SPopupWindow extends PopupWindow {

    public SPopupWindow(Activity activity, List<SGridAdapter.Model> items, final AdapterView.OnItemClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.share_popup_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        GridView gridView = (GridView) view.findViewById(R.id.sharegrid);
        gridView.setAdapter(new SGridAdapter(activity, items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                listener.onItemClick(parent, v, position, id);
                dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A background lets a touch outside the sheet close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
