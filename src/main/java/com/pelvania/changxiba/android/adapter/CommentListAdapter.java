/*
 * Binds unread-comment models into unreadcommentlist_item rows, showing the avatar, the singer
 * name, a shortened title and a date. A static ViewHolder receives the row's model and context on
 * every bind, so its avatar listener, made once per inflated view, opens the profile for whichever
 * model is bound at click time. An edit flag and a delete listener can be set from outside;
 * changing the flag makes the list rebind.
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
import com.pelvania.changxiba.android.fragment.network.GetUnCommentListRequest;
import com.pelvania.changxiba.android.utils.ListenSong;
import com.hb.views.PinnedSectionListView;
import com.makeramen.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class CommentListAdapter extends BaseAdapter implements Serializable,PinnedSectionListView.PinnedSectionListAdapter {

    public class Result{

        private List<GetUnCommentListRequest.Model> modellist;

    }

    private List<GetUnCommentListRequest.Model> list;
    private Context context;


    private boolean edit;

    /**
     * As a static field, one value is shared by every CommentListAdapter; each avatar click
     * overwrites it before the profile opens.
     */
    private static ListenSong listenSong;


    private OnDelClickListener onDelClickListener;
    public void setOnDelClickListener(OnDelClickListener onDelClickListener){
        this.onDelClickListener = onDelClickListener;
    }
    public interface OnDelClickListener{
        void ondelclick(int pos);
    }


    public CommentListAdapter(Context context, List<GetUnCommentListRequest.Model> list){
        this.context = context;
        this.list = list;
    }

    /**
     * notifyDataSetChanged makes the list call getView again for its visible rows after the flag
     * changes.
     */
    public void setEdit(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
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
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public boolean isEdit() {
        return edit;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GetUnCommentListRequest.Model model = list.get(position);
        ViewHolder holder=null;
        if (convertView == null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.unreadcommentlist_item,null);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }


        ImageLoader.getInstance().displayImage(model.singerimgurl, holder.commentheadimage, APP.DisplayOptions.IMG.getOptions());
        holder.commentname.setText(model.singername);

        // Titles under 13 characters show whole. At 13 or more, the first 13 are kept and "..." is
        // added, so a 20-character title shows 13 characters plus the dots.
        if(model.accompanyname.length() < 13){
            holder.commentcontents.setText(model.accompanyname);
        }else{
            String str = model.accompanyname.substring(0, 13);
            holder.commentcontents.setText(str + "...");
        }

        holder.commenttime.setText(model.getdatetimeDate());


        // Rebinding here points the avatar listener at the current row; a recycled view would
        // otherwise open its previous model's profile.
        holder.model = model;
        holder.context = context;



        return convertView;
    }

    /**
     * As a static class it holds no adapter reference and gets its model and context only from
     * getView.
     */
    public static class ViewHolder{

        private TextView commenttime;
        private PhotoView commentheadimage;
        private TextView commentname;
        private TextView commentcontents;

        private Context context;
        private GetUnCommentListRequest.Model model;

        public ViewHolder(View convertView){

            commenttime = (TextView) convertView.findViewById(R.id.commentdate);

            commentheadimage = (PhotoView) convertView.findViewById(R.id.commentheadimage);
            commentheadimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile is built from besingerid and besingername, while the image
                    // fields come from singerimgurl and singerimgguid.
                    listenSong = new ListenSong(model.besingerid, model.besingername, model.address, model.isattention, model.singerimgurl, model.singerimgguid);
                    OtherPersonCenterActivity.open(context, listenSong);
                }
            });

            commentname = (TextView) convertView.findViewById(R.id.commentusername);
            commentcontents = (TextView) convertView.findViewById(R.id.commentcontents);

        }



    }
}
