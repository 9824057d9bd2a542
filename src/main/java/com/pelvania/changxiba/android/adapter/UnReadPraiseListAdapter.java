/*
 * Lists users who gave a praise, from UnReadPraiseRequest, and each row shows an avatar, a name
 * and a date. Rows are recycled through a ViewHolder kept in the view tag. On every bind getView
 * attaches a new avatar click listener that captures that row's model and context. The listener
 * builds a ListenSong from the model and opens OtherPersonCenterActivity. The holder also keeps
 * the model and context, and its constructor sets a listener of the same form.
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
import com.pelvania.changxiba.android.fragment.network.UnReadPraiseRequest;
import com.pelvania.changxiba.android.utils.ListenSong;
import com.hb.views.PinnedSectionListView;
import com.makeramen.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

/**
 * 点赞用户列表适配器
 */
public class UnReadPraiseListAdapter extends BaseAdapter implements Serializable, PinnedSectionListView.PinnedSectionListAdapter {

    private List<UnReadPraiseRequest.Model> list;

    private Context context;

    private boolean edit;
    /**
     * Static, so all adapters and holders share one value, and each avatar click replaces it
     * before opening the user page. The field has the same name as its type: in the assignment it
     * means the field, after new it means the class.
     */
    private static ListenSong ListenSong;
    private OnDelClickListener onDelClickListener;

    public void setOnDelClickListener(OnDelClickListener onDelClickListener) {
        this.onDelClickListener = onDelClickListener;
    }

    /**
     * 注入数据,上下文
     */
    public UnReadPraiseListAdapter(Context context, List<UnReadPraiseRequest.Model> list) {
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
        final UnReadPraiseRequest.Model model = list.get(position);

        // A recycled row reuses the holder from its tag; only a new row inflates the layout and
        // builds a holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.unreadpraise_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The image is requested on every bind, so a recycled row shows the new user's avatar.
        ImageLoader.getInstance().displayImage(model.singerimgurl, holder.praiseuserimage, APP.DisplayOptions.IMG.getOptions());
        holder.praiseusername.setText(model.singername);
        holder.praisedate.setText(model.getdatetimeDate());
        // This listener replaces the one set in the ViewHolder constructor on every bind.
        holder.praiseuserimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener uses the final model captured in this call, so a click opens the
                // user bound here whatever holder.model holds.
                ListenSong = new ListenSong(model.praisesingerid, model.singername, model.address, model.isattention, model.singerimgurl, model.singerimgguid);
                OtherPersonCenterActivity.open(context, ListenSong);
            }
        });
        // Kept in the holder for the listener set in its constructor, which reads them at click
        // time.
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
        private TextView praisedate;
        private Context context;
        private UnReadPraiseRequest.Model model;
        private PhotoView praiseuserimage;
        private TextView praiseusername;


        public ViewHolder(View view) {
            praisedate = (TextView) view.findViewById(R.id.praisedate);
            praiseuserimage = (PhotoView) view.findViewById(R.id.praiseuserimage);
            // This listener reads the holder's model and context when clicked. getView installs
            // its own listener on every bind, so this one is replaced before the row is returned.
            praiseuserimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ListenSong = new ListenSong(model.praisesingerid, model.singername, model.address, model.isattention, model.singerimgurl, model.singerimgguid);
                    OtherPersonCenterActivity.open(context, ListenSong);
                }
            });
            praiseusername = (TextView) view.findViewById(R.id.praiseusername);
        }
    }


    /**
     * Holds the praise user list; the accessor returns the stored reference.
     */
    public class Result {
        private List<UnReadPraiseRequest.Model> modellist;

        public List<UnReadPraiseRequest.Model> modellist() {
            return this.modellist;
        }
    }

    /**
     * Callback that receives the position of a row.
     */
    public interface OnDelClickListener {
        void ondelclick(int position);
    }
}
