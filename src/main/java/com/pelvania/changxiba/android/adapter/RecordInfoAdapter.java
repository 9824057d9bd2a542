/*
 * Binds record-info entries to rows of the record_info_item layout in a pinned-section list view,
 * showing each singer's avatar, name, comment count and praise count. getView reuses the
 * ViewHolder cached in a recycled row's tag, and on every bind it attaches a fresh avatar click
 * listener that opens that singer's profile.
 */
package com.pelvania.changxiba.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.OtherPersonCenterActivity;
import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.fragment.network.GetRecordInfoRequest;
import com.pelvania.changxiba.android.utils.ListenSong;
import com.hb.views.PinnedSectionListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class RecordInfoAdapter extends BaseAdapter implements Serializable, PinnedSectionListView.PinnedSectionListAdapter {

    private List<GetRecordInfoRequest.RequsetModel> list;
    private Context context;


    public RecordInfoAdapter(Context context, List<GetRecordInfoRequest.RequsetModel> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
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

        final GetRecordInfoRequest.RequsetModel model = list.get(position);
        RecordInfoAdapter.ViewHolder holder = null;
        // Inflated once per new row; the static holder finds the four child views and is kept in
        // the tag for later binds.
        if (convertView == null) {

            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.record_info_item, null);

            holder = new RecordInfoAdapter.ViewHolder(convertView);

            convertView.setTag(holder);


        } else {
            holder = (RecordInfoAdapter.ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(model.singerimgurl, holder.headimage, APP.DisplayOptions.IMG.getOptions());
        holder.name.setText(model.singername);
        holder.comment_count.setText(model.commentcount);
        holder.support_count.setText(model.praisenum);

        // A new listener is set on each bind so it captures this position's model; keeping the old
        // one would open the profile of the row's previous entry. isattention must be a numeric
        // string, or the click throws.
        holder.headimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ListenSong listensong = new ListenSong(model.sid, model.singername, model.address,
                        Integer.parseInt(model.isattention), model.singerimgurl,model.singerimgguid);
                OtherPersonCenterActivity.open(context, listensong);


            }
        });
        return convertView;


    }

    public static class ViewHolder {

        private ImageView headimage;
        private TextView name;
        private TextView comment_count;
        private TextView support_count;

        public ViewHolder(View view){

            headimage=view.findViewById(R.id.headimage);
            name=view.findViewById(R.id.name);
            // The count fields map to differently named ids: comment_count reads replycount and
            // support_count reads supportcount.
            comment_count=view.findViewById(R.id.replycount);
            support_count=view.findViewById(R.id.supportcount);

        }

    }
}
