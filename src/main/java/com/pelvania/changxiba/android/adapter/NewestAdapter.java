/*
 * Binds song rows with the singer's avatar, name, counts, place and time, plus a follow button,
 * and sends a follow or unfollow request from that button. getView fills a ViewHolder and stores
 * the current song and context in it. The holder's click listeners are set once when it is built
 * and read those fields at click time. The button's selected state picks the request: selected
 * sends an unfollow, unselected a follow. On result code 1000 the song's isattention is updated
 * and the song is passed to the refresh listener.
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

public class NewestAdapter extends BaseAdapter implements Serializable
        , PinnedSectionListView.PinnedSectionListAdapter {

    private Context context;
    /**
     * Rows are read from this list by position.
     */
    private List<GetSongListRequest.Song> list;

    /**
     * Each NewestAdapter tells its own listener. It must be set before a follow request succeeds,
     * since it is called without a null check.
     */
    private refresh onRefreshListener;

    public void setOnRefreshListener(refresh onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public NewestAdapter(Context context, List<GetSongListRequest.Song> list) {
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

    /**
     * No view type is pinned, so no row acts as a sticky header.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }

    /**
     * BaseAdapter's default getItemViewType gives every row type 0, so only one of the two types
     * is used.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GetSongListRequest.Song model = list.get(position);
        NewestAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.song_item, null);
            holder = new NewestAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NewestAdapter.ViewHolder) convertView.getTag();
        }
        // ImageLoader loads the avatar into the possibly recycled view using the app's shared
        // image options.
        ImageLoader.getInstance().displayImage(model.singerimgurl, holder.avatar, APP.DisplayOptions.IMG.getOptions());
        // Singer names over seven characters are cut to seven, with no ellipsis added.
        if(model.singername.length()>7){
            holder.nickName.setText( model.singername.substring(0,7));
        }else{
            holder.nickName.setText(model.singername);
        }
        holder.commentCount.setText(model.commentcount);
        holder.categoryName.setText(model.categoryname);
        // Names under ten characters are shown whole; at ten or more the first ten are kept and
        // "..." is added, so a name of exactly ten characters also gets the ellipsis.
        if(model.accompanyname.length()<10){
            holder.songName.setText(model.accompanyname);
        }else{
            String songName = model.accompanyname.substring(0,10);
            holder.songName.setText(songName+"...");
        }

        holder.praiseCount.setText(model.praisenum);
        holder.address.setText(model.address);
        holder.time.setText(model.getTime());
        // An isattention of 1 or 3 shows the followed look and selects the button; any other
        // number shows the unfollowed look. The click handler reads this selected state to choose
        // between follow and unfollow, and text that is not a number throws.
        if (Integer.parseInt(model.isattention) == 1 || Integer.parseInt(model.isattention) == 3) {
            holder.followBtn.setBackgroundResource(R.drawable.image_follow1);
            holder.followBtn.setSelected(true);
        } else {
            holder.followBtn.setBackgroundResource(R.drawable.image_follow0);
            holder.followBtn.setSelected(false);
        }
        // The follow button is hidden on the user's own songs; when logged out it stays visible,
        // so a click leads to login.
        if(APP.getSession().getSid()!=null){
            if(model.sid.equals(APP.getSession().getSid())){
                holder.followBtn.setVisibility(View.GONE);
            }else{
                holder.followBtn.setVisibility(View.VISIBLE);
            }
        }else{
            holder.followBtn.setVisibility(View.VISIBLE);
        }
        // The listeners in ViewHolder read these fields at click time, so they must be set on
        // every bind, including for recycled rows.
        holder.model = model;
        holder.context = context;
        return convertView;
    }

    /**
     * An inner class rather than a static one, so its listeners can reach the adapter's
     * onRefreshListener.
     */
    public class ViewHolder {
        private PhotoView avatar;
        private TextView nickName;
        private TextView commentCount;
        private TextView categoryName;
        private TextView songName;
        private TextView praiseCount;
        private TextView address;
        private TextView time;
        private Button followBtn;
        private Context context;
        private GetSongListRequest.Song model;

        public ViewHolder(View view) {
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
                    // sid and isattention are parsed as integers for the profile screen; text that
                    // is not a number throws.
                    ListenSong listensong = new ListenSong(Integer.parseInt(model.sid),
                            model.singername,model.address,Integer.parseInt(model.isattention),model.singerimgurl,model.singerimgguid);
                    OtherPersonCenterActivity.open(context, listensong);
                }
            });
            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the song of this click, which a recycled row no longer shows when the answer comes
                    final GetSongListRequest.Song song = model;
                    // When logged out, the user sees a tip and the login screen opens a second
                    // later.
                    if (APP.getSession().getSid() == null) {
                        Utils.tip(context, "请先登录");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoginActivity.open(context);
                            }
                        }, 1000);
                    } else if(followBtn.isSelected()){//取消关注
                        // Type 2 asks the server to unfollow model.sid for the session's sid and
                        // pkey; the request below uses type 1 to follow.
                        FollowRequest request = new FollowRequest(context, new FollowRequest.Params(APP.getSession().getSid(),
                                model.sid, APP.getSession().getPkey(),2));
                        request.request(new BaseClient.RequestHandler() {
                            @Override
                            public void onSuccess(Object object) {
                                FollowRequest.Result result = (FollowRequest.Result) object;
                                // 1000 means success, 1011 an expired login and 1004 an unknown
                                // user; any other code is ignored with no tip.
                                switch (Integer.parseInt(result.result)) {
                                    case 1000:
                                        Utils.tip(context, "取消关注成功");
                                        // "2" is written to the song that was clicked, not to the
                                        // holder's current model, and since it is neither 1 nor 3
                                        // the next bind shows the unfollowed look.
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
                            public void onError(int code, String msg) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }else{//关注
                        FollowRequest request = new FollowRequest(context, new FollowRequest.Params(APP.getSession().getSid(),
                                model.sid, APP.getSession().getPkey(), 1));
                        request.request(new BaseClient.RequestHandler() {
                            @Override
                            public void onSuccess(Object object) {
                                FollowRequest.Result result = (FollowRequest.Result) object;
                                switch (Integer.parseInt(result.result)) {
                                    case 1000:
                                        Utils.tip(context, "关注成功");
                                        // "1" makes the next bind show the followed look and
                                        // select the button, so the next click sends an unfollow.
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
                            public void onError(int code, String msg) {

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
    /**
     * Called with a song whose isattention a follow or unfollow has just changed.
     */
    public interface refresh{
        void onRefresh(GetSongListRequest.Song model);
    }
}
