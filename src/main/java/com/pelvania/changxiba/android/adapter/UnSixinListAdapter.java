/*
 * Feeds the list of letter conversations, with each row's views cached in a ViewHolder stored in
 * the view's tag. Each bind fills the avatar, name and last letter, converts the raw createtime
 * into a relative time, and sets a fresh avatar click listener bound to that row's model. A
 * recycled view therefore drops the listener it had for its previous row.
 */
package com.pelvania.changxiba.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.OtherPersonCenterActivity;
import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.fragment.network.GetSixinListRequest;
import com.pelvania.changxiba.android.utils.ListenSong;
import com.pelvania.changxiba.android.utils.RelativeDateFormat;
import com.hb.views.PinnedSectionListView;
import com.makeramen.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 未读私信列表适配器: the other user's avatar and name, the last letter and its time, from
 * unsixin_item. Tapping the avatar opens that user's page.
 */
public class UnSixinListAdapter extends BaseAdapter implements Serializable, PinnedSectionListView.PinnedSectionListAdapter {

    private List<GetSixinListRequest.SinxinModel> list;

    private Context context;

    public UnSixinListAdapter(Context context, List<GetSixinListRequest.SinxinModel> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        // final, so the anonymous click listener below can capture this row's model.
        final GetSixinListRequest.SinxinModel model = list.get(position);

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.unsixin_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ImageLoader.getInstance().displayImage(model.singerimgurl, holder.sixinuserimage, APP.DisplayOptions.IMG.getOptions());
        holder.sixinusername.setText(model.singername);
        holder.sixintext.setText(model.msgtext);
        // createtime has the form "/Date(ms)/".
        long unixTime = Long.parseLong(model.createtime.replaceAll("\\/Date\\((.*)\\)\\/", "$1"));
        // The millisecond count taken from between the parentheses, for example 1400000000000 from
        // "/Date(1400000000000)/", becomes a Date that RelativeDateFormat turns into the shown
        // text.
        holder.sixindate.setText(RelativeDateFormat.format(new Date(unixTime)));
        // Set on every bind, replacing the listener left from the view's previous row, so a tap
        // opens the user this row currently shows.
        holder.sixinuserimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // besingerid and isattention arrive as strings and are parsed to int for
                // ListenSong. The address and image guid are not available here and are passed as
                // null.
                ListenSong listenSong = new ListenSong(Integer.parseInt(model.besingerid), model.singername, null,
                        Integer.parseInt(model.isattention), model.singerimgurl, null);
                OtherPersonCenterActivity.open(context, listenSong);
            }
        });

        return view;
    }

    @Override
    public boolean isItemViewTypePinned(int type) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public static class ViewHolder {
        private TextView sixindate;
        private PhotoView sixinuserimage;
        private TextView sixinusername;
        private TextView sixintext;

        public ViewHolder(View view) {
            sixindate = (TextView) view.findViewById(R.id.sixindate);
            sixinuserimage = (PhotoView) view.findViewById(R.id.sixinuserimage);
            sixinusername = (TextView) view.findViewById(R.id.sixinusername);
            sixintext = (TextView) view.findViewById(R.id.sixintext);
        }
    }
}
