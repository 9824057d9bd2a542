/*
 * Binds each song in a caller-owned list into a song_item row, with the same layout, truncation
 * and follow logic as the city list. A ViewHolder in each view's tag creates the avatar and follow
 * listeners once. Because getView rebinds the holder's song and context, the listeners act on the
 * row shown when clicked. A follow click needs a session sid, sends a FollowRequest with operation
 * 2 when the button is selected and 1 otherwise, and on result 1000 rewrites isattention and hands
 * the song to the refresh listener. The button is redrawn only through a later getView call.
 */
package com.pelvania.changxiba.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.LoginActivity;
import com.pelvania.changxiba.android.OtherPersonCenterActivity;
import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.FollowRequest;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.utils.ListenSong;
import com.hb.views.PinnedSectionListView;
import com.makeramen.PhotoView;
import com.mengle.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class FollowAdapter extends BaseAdapter implements Serializable,PinnedSectionListView.PinnedSectionListAdapter{

    /**
     * Held by reference, so the owner's changes to this list appear after notifyDataSetChanged.
     */
    private List<GetSongListRequest.Song> list;
    private Context context;

    /**
     * Each FollowAdapter tells its own listener. It must be set before any follow request
     * succeeds, because onSuccess calls it directly.
     */
    private refresh onRefreshListener;
    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnRefreshListener(refresh onRefreshListener){
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Receives the Song object from the list itself, after isattention has been set to 1 or 2.
     */
    public interface refresh{
        void onRefresh(GetSongListRequest.Song model);
    }


    public FollowAdapter(Context context, List<GetSongListRequest.Song> list){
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
        // The position serves as the id, so ids are not stable when the list changes shape.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GetSongListRequest.Song model = list.get(position);

        ViewHolder holder=null;
        // A view is inflated only when none is offered for recycling; the holder in the tag spares
        // recycled views the findViewById lookups.
        if (convertView == null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.song_item,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(model.singerimgurl, holder.avatar, APP.DisplayOptions.IMG.getOptions());
        // Names longer than 7 characters keep only the first 7, with no ellipsis; a 12-character
        // name shows 7.
        if(model.singername.length() > 7){
            holder.nickName.setText(model.singername.substring(0, 7));
        }else{
            holder.nickName.setText(model.singername);
        }

        holder.commentCount.setText(model.commentcount);
        holder.categoryName.setText(model.categoryname);

        // A title of 9 characters shows whole, while one of 10 or more keeps 10 characters plus
        // "...", giving 13 characters on screen.
        if(model.accompanyname.length() < 10){
            holder.songName.setText(model.accompanyname);
        }else{
            String str = model.accompanyname.substring(0, 10);
            holder.songName.setText(str + "...");
        }

        holder.praiseCount.setText(model.praisenum);
        holder.address.setText(model.address);
        holder.time.setText(model.getTime());

        // Only isattention 1 or 3 sets the followed drawable and the selected state; other numbers
        // show unfollowed, and a non-numeric value throws NumberFormatException.
        if(Integer.parseInt(model.isattention) == 1 || Integer.parseInt(model.isattention) == 3){
            holder.followBtn.setBackgroundResource(R.drawable.image_follow1);
            holder.followBtn.setSelected(true);
        }else{
            holder.followBtn.setBackgroundResource(R.drawable.image_follow0);
            holder.followBtn.setSelected(false);
        }

        // The viewer's own rows hide the button. Both VISIBLE branches undo a GONE left on a
        // recycled view, and logged-out users see the button so a click can prompt for login.
        if(APP.getSession().getSid() != null){
            if(model.sid.equals(APP.getSession().getSid())){
                holder.followBtn.setVisibility(View.GONE);
            }else{
                holder.followBtn.setVisibility(View.VISIBLE);
            }
        }else{
            holder.followBtn.setVisibility(View.VISIBLE);
        }


        // These assignments are what make the once-created listeners act on the row now shown
        // rather than the view's earlier song.
        holder.model = model;
        holder.context = context;

        return convertView;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // No view type is pinned, so these rows never stick as section headers.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * As an inner class, each holder keeps its FollowAdapter, which the success callbacks use to
     * reach onRefreshListener.
     */
    public class ViewHolder{
        private PhotoView avatar;
        private TextView nickName;
        private TextView commentCount;
        private TextView categoryName;
        private TextView songName;
        private TextView praiseCount;
        private TextView address;
        private TextView time;
        private Button followBtn;

        private GetSongListRequest.Song model;
        private Context context;

        public ViewHolder(View view){
            avatar = (PhotoView) view.findViewById(R.id.avatar);
            nickName = (TextView) view.findViewById(R.id.nickName);
            commentCount = (TextView) view.findViewById(R.id.commentCount);
            categoryName = (TextView) view.findViewById(R.id.categoryName);
            songName = (TextView) view.findViewById(R.id.songName);
            praiseCount = (TextView) view.findViewById(R.id.praiseCount);
            address = (TextView) view.findViewById(R.id.address);
            time = (TextView) view.findViewById(R.id.time);
            followBtn = (Button) view.findViewById(R.id.followBtn);

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both sid and isattention must parse as ints, or the click throws before
                    // opening the profile.
                    ListenSong listensong = new ListenSong(Integer.parseInt(model.sid), model.singername, model.address, Integer.parseInt(model.isattention), model.singerimgurl, model.singerimgguid);
                    OtherPersonCenterActivity.open(context, listensong);
                }
            });

            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a session sid, a tip shows and LoginActivity opens after 1000 ms
                    // through a Handler on the click thread. Returning early sends no request.
                    if(APP.getSession().getSid() == null){
                        Utils.tip(context, "请先登录");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoginActivity.open(context);
                            }
                        }, 1000);
                        return;
                    }
                    // the song of this click, which a recycled row no longer shows when the answer comes
                    final GetSongListRequest.Song song = model;

                    // a selected button means the user is already followed, so the click unfollows
                    if(followBtn.isSelected()){
                        // Operation 2 unfollows the row's sid on behalf of the session sid and
                        // pkey.
                        FollowRequest request = new FollowRequest(context, new FollowRequest.Params(APP.getSession().getSid(), model.sid, APP.getSession().getPkey(), 2));
                        request.request(new BaseClient.RequestHandler() {
                            @Override
                            public void onSuccess(Object obj) {
                                FollowRequest.Result result = (FollowRequest.Result)obj;

                                // Only result 1000 changes state. 1011 and 1004 show a tip and
                                // leave the song as it was; unlisted codes, onError and onComplete
                                // do nothing.
                                switch (Integer.parseInt(result.result)){
                                    case 1000:
                                        Utils.tip(context, "取消关注成功");
                                        // The button keeps its current look until the refresh
                                        // listener's owner triggers a new getView, which then
                                        // reads isattention 2.
                                        song.isattention = "2";
                                        onRefreshListener.onRefresh(song);

                                        break;
                                    case 1011:
                                        Utils.tip(context, "登录信息过期,请重新登录");
                                        break;

                                    case 1004:
                                        Utils.tip(context, "用户不存在");
                                        break;
                                }
                            }

                            @Override
                            public void onError(int code, String message) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }else{
                        // Operation 1 follows, with the same sid, target and pkey as the unfollow
                        // branch.
                        FollowRequest request = new FollowRequest(context, new FollowRequest.Params(APP.getSession().getSid(), model.sid, APP.getSession().getPkey(), 1));
                        request.request(new BaseClient.RequestHandler() {
                            @Override
                            public void onSuccess(Object obj) {
                                FollowRequest.Result result = (FollowRequest.Result)obj;

                                switch (Integer.parseInt(result.result)){
                                    case 1000:
                                        Utils.tip(context, "关注成功");
                                        // Writing 1 lets the next bind show the followed drawable
                                        // and the selected state, so a later click takes the
                                        // unfollow branch.
                                        song.isattention = "1";
                                        onRefreshListener.onRefresh(song);

                                        break;
                                    case 1011:
                                        Utils.tip(context, "登录信息过期,请重新登录");
                                        break;
                                    case 1004:
                                        Utils.tip(context, "用户不存在");
                                        break;
                                }
                            }

                            @Override
                            public void onError(int code, String message) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                }
            });
        }
    }
}
