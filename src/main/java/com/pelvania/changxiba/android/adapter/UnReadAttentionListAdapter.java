/*
 * Lists users from GetUnReadAttentionRequest, and each row shows an avatar loaded through the
 * shared ImageLoader, a name and a date. Row views are recycled through a ViewHolder kept in the
 * view tag. getView writes the current model and context into that holder. The avatar click
 * listener, set once in the holder, reads them at click time to open OtherPersonCenterActivity for
 * that user. setEdit stores an edit flag and redraws the list.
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
import com.pelvania.changxiba.android.fragment.network.GetUnReadAttentionRequest;
import com.pelvania.changxiba.android.utils.ListenSong;
import com.hb.views.PinnedSectionListView;
import com.makeramen.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

/**
 * 关注用户列表适配器
 */
public class UnReadAttentionListAdapter extends BaseAdapter implements Serializable, PinnedSectionListView.PinnedSectionListAdapter {

    private List<GetUnReadAttentionRequest.Model> list;

    private Context context;

    private boolean edit;
    /**
     * Static, so all adapters and holders share one value, and each avatar click replaces it
     * before opening the user page. The field has the same name as its type: as an assignment
     * target it means the field, after new it means the class.
     */
    private static ListenSong ListenSong;
    private OnDelClickListener onDelClickListener;

    public void setOnDelClickListener(OnDelClickListener onDelClickListener) {
        this.onDelClickListener = onDelClickListener;
    }

    /**
     * 注入数据,上下文
     */
    public UnReadAttentionListAdapter(Context context, List<GetUnReadAttentionRequest.Model> list) {
        super();
        this.context = context;
        this.list = list;
    }

    /**
     * Storing the flag and calling notifyDataSetChanged makes the list bind every visible row
     * again.
     */
    public void setEdit(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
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

    public boolean isEdit() {
        return edit;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View view = convertView;
        ViewHolder holder = null;
        final GetUnReadAttentionRequest.Model model = list.get(position);

        // A recycled row reuses the holder from its tag; only a new row inflates the layout and
        // builds a holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.unreadattention_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The image is requested on every bind, so a recycled row shows the new user's avatar.
        ImageLoader.getInstance().displayImage(model.besingerimgurl, holder.attentionuserimg, APP.DisplayOptions.IMG.getOptions());

        holder.attentionusername.setText(model.besingername);
        holder.attentiondate.setText(model.getdatetimeDate());
        // These assignments must run on every bind because the holder's click listener reads them
        // when clicked; without them a recycled row would open the previous user.
        holder.model = model;
        holder.context = context;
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
        private PhotoView attentionuserimg;
        private TextView attentionusername;
        private TextView attentiondate;
        private Context context;
        private GetUnReadAttentionRequest.Model model;

        public ViewHolder(View view) {
            attentiondate = (TextView) view.findViewById(R.id.attentiondate);
            attentionuserimg = (PhotoView) view.findViewById(R.id.attentionuserimg);
            // The listener is attached once per holder and reads the holder's model and context at
            // click time, so it relies on getView having set both.
            attentionuserimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ListenSong = new ListenSong(model.besingerid, model.besingername, model.address,
                            model.isattention, model.besingerimgurl, model.besingerimgguid);
                    OtherPersonCenterActivity.open(context, ListenSong);
                }
            });
            attentionusername = (TextView) view.findViewById(R.id.attentionusername);
        }
    }


    /**
     * Holds the attention user list; the accessor returns the stored reference.
     */
    public class Result {
        private List<GetUnReadAttentionRequest.Model> attentionuserlist;

        public List<GetUnReadAttentionRequest.Model> attentionuserlist() {
            return this.attentionuserlist;
        }
    }

    /**
     * Callback that receives the position of a row.
     */
    public interface OnDelClickListener {
        void ondelclick(int position);
    }
}
