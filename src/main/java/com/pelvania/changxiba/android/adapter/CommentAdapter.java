/*
 * Binds a song's comments to rows and reuses each row view through a ViewHolder kept in the view's
 * tag. getView fills the avatar, name, text and time from the Comment at that position, then
 * records that Comment and the context in the holder. The avatar's click listener is attached only
 * once, when the holder is built, so it depends on getView having stored the current model before
 * any tap.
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
import com.pelvania.changxiba.android.fragment.network.GetCommentListRequest;
import com.pelvania.changxiba.android.utils.ListenSong;
import com.hb.views.PinnedSectionListView;
import com.makeramen.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

/**
 * Adapter for the comments on a song, with rows inflated from comment_item. Tapping a row's avatar
 * opens the commenter's page.
 */
public class CommentAdapter extends BaseAdapter implements Serializable, PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * The caller's list object is kept as passed, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    private List<GetCommentListRequest.Comment> list;
    private Context context;

    public CommentAdapter(Context context, List<GetCommentListRequest.Comment> list) {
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
    public boolean isItemViewTypePinned(int viewType) {
        // No view type is pinned, so the pinned-section list shows no section headers.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GetCommentListRequest.Comment model = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with a null parent means any layout_ attributes on the root of
            // comment_item are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null or empty singerimgurl shows the avatar drawable, because the IMG options use it
        // for empty URIs, loading and failure.
        ImageLoader.getInstance().displayImage(model.singerimgurl, holder.commentheadimage, APP.DisplayOptions.IMG.getOptions());
        holder.commentname.setText(model.singername);
        holder.commentcontents.setText(model.commentcontents);
        holder.commenttime.setText(model.getdatetimeDate());

        // The avatar listener is created once per row view and reads the model at click time.
        holder.model = model;
        // The context is stored next to the model because the static holder has no other way to
        // reach it when the avatar is tapped.
        holder.context = context;

        return convertView;
    }

    /**
     * Holds a row's views, together with the model and context last bound to that row.
     */
    public static class ViewHolder {

        /**
         * commenttime is bound to the view with id commentdate.
         */
        private TextView commenttime;
        private PhotoView commentheadimage;
        private TextView commentname;
        private TextView commentcontents;

        private Context context;
        private GetCommentListRequest.Comment model;

        public ViewHolder(View convertView) {
            commenttime = (TextView) convertView.findViewById(R.id.commentdate);
            commentheadimage = (PhotoView) convertView.findViewById(R.id.commentheadimage);
            commentheadimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ListenSong passes the commenter's id, name, address, follow state, image
                    // url and image guid on to OtherPersonCenterActivity.
                    ListenSong listenSong = new ListenSong(model.singerid, model.singername, model.address, model.isattention, model.singerimgurl, model.singerimgguid);
                    OtherPersonCenterActivity.open(context, listenSong);
                }
            });
            commentname = (TextView) convertView.findViewById(R.id.commentusername);
            commentcontents = (TextView) convertView.findViewById(R.id.commentcontents);
        }
    }
}
