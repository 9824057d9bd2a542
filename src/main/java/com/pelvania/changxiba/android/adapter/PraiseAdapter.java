/*
 * Binds a list of songs to rows of the song_item layout for a pinned-section list view, ranks the
 * first three rows, and lets the user follow or unfollow each song's singer. getView inflates a
 * row once and keeps a ViewHolder in its tag. On every bind it copies the row's song and the
 * context into the holder, so the click listeners wired once in the holder's constructor act on
 * whichever song the row shows now. A follow click sends a FollowRequest, and on success changes
 * the song's isattention and hands the song to the refresh listener. No section is ever pinned.
 */
package com.pelvania.changxiba.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

public class PraiseAdapter extends BaseAdapter implements Serializable, PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * The backing songs, held by reference; getCount and getView read it directly, so changes made
     * by the owner appear when the list view next asks for rows.
     */
    private List<GetSongListRequest.Song> list;
    private Context context;

    /**
     * Each PraiseAdapter tells its own listener, which serves all of its holders.
     */
    private refresh onRefreshListener;

    /**
     * Must be called before any follow or unfollow can succeed, because both success paths call
     * this listener without a null check.
     */
    public void setOnRefreshListener(refresh onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // No view type is pinned, so the list shows no sticky headers.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public PraiseAdapter(Context context, List<GetSongListRequest.Song> list) {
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
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GetSongListRequest.Song model = list.get(position);
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated, its
        // holder looks up the child views once, and the holder is stored in the tag; otherwise the
        // tag already holds the holder made earlier.
        if (convertView == null) {

            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.song_item, null);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(model.singerimgurl, holder.avatar, APP.DisplayOptions.IMG.getOptions());

        // Singer names longer than 7 characters are cut to their first 7 with no ellipsis; a
        // 9-character name shows only its first 7.
        if (model.singername.length() > 7) {
            holder.nickName.setText(model.singername.substring(0, 7));
        } else {
            holder.nickName.setText(model.singername);
        }

        holder.commentCount.setText(model.commentcount);
        holder.categoryName.setText(model.categoryname);

        // Titles under 10 characters show whole; from 10 on, the first 10 are kept and "..." is
        // added, so a 10-character title also gets the ellipsis and a 15-character one shows 10
        // plus "...".
        if(model.accompanyname.length() < 10)
        {
            holder.songName.setText(model.accompanyname);
        }else {

            String songName = model.accompanyname.substring(0, 10);
            holder.songName.setText(songName+"...");

        }


        holder.praiseCount.setText(model.praisenum);
        holder.address.setText(model.address);

        holder.time.setText(model.getTime());

        // isattention is a numeric string; 1 or 3 marks the singer as followed and selects the
        // button, and the follow click reads that selected state to choose unfollow; any other
        // number gives the unfollowed look, and a non-numeric value throws NumberFormatException.
        if (Integer.parseInt(model.isattention) == 1 || Integer.parseInt(model.isattention) == 3) {
            holder.followBtn.setBackgroundResource(R.drawable.image_follow1);
            holder.followBtn.setSelected(true);
        } else {
            holder.followBtn.setBackgroundResource(R.drawable.image_follow0);
            holder.followBtn.setSelected(false);
        }
        // Only positions 0 to 2 get a rank, shown as "01" to "03" with a medal image; every other
        // row must hide both views, since a recycled row may still show a rank from an earlier
        // position.
        if (position < 3) {
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankText.setText("0" + (position + 1));
            switch (position) {
                case 0:
                    holder.rankImage.setBackgroundResource(R.drawable.rank_1png);
                    break;
                case 1:
                    holder.rankImage.setBackgroundResource(R.drawable.rank_2png);
                    break;
                case 2:
                    holder.rankImage.setBackgroundResource(R.drawable.rank_3png);
                    break;
                default:
                    break;
            }
        } else {
            holder.rankText.setVisibility(View.GONE);
            holder.rankImage.setVisibility(View.GONE);
        }
        // The follow button is hidden only on the logged-in user's own songs, matched by sid; with
        // no session it stays visible, so a click can lead to login.
        if (APP.getSession().getSid() != null)

        {
            if (model.sid.equals(APP.getSession().getSid())) {
                holder.followBtn.setVisibility(View.GONE);
            } else {
                holder.followBtn.setVisibility(View.VISIBLE);
            }
        } else {
            holder.followBtn.setVisibility(View.VISIBLE);
        }
        // Set on every bind, not only on inflate, because the holder's listeners read these fields
        // at click time.
        holder.model = model;
        holder.context = context;
        return convertView;
    }

    /**
     * Holds a row's child views plus the song and context last bound, so the listeners created
     * once here serve each song the row later shows.
     */
    public class ViewHolder {
        private TextView categoryName;
        private PhotoView avatar;
        private TextView nickName;
        private TextView commentCount;
        private TextView songName;
        private TextView praiseCount;
        private TextView address;
        private TextView time;
        private Button followBtn;
        private GetSongListRequest.Song model;
        private Context context;
        private TextView rankText;
        private ImageView rankImage;

        public ViewHolder(View view) {
            avatar = view.findViewById(R.id.avatar);
            nickName = view.findViewById(R.id.nickName);
            commentCount = view.findViewById(R.id.commentCount);
            categoryName = view.findViewById(R.id.categoryName);
            songName = view.findViewById(R.id.songName);

            praiseCount = view.findViewById(R.id.praiseCount);
            address = view.findViewById(R.id.address);
            time = view.findViewById(R.id.time);
            followBtn = view.findViewById(R.id.followBtn);
            rankText = view.findViewById(R.id.rankText);
            rankImage = view.findViewById(R.id.rankImage);

            // Opens the singer's profile with a ListenSong built from the currently bound song,
            // with sid and isattention parsed to integers.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ListenSong listensong = new ListenSong(Integer.parseInt(model.sid), model.singername, model.address,
                            Integer.parseInt(model.isattention), model.singerimgurl, model.singerimgguid);
                    OtherPersonCenterActivity.open(context, listensong);
                }
            });

            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the song of this click, which a recycled row no longer shows when the answer comes
                    final GetSongListRequest.Song song = model;
                    // Without a session id the user is told to log in first; 1000 ms later,
                    // through a Handler on the clicking thread, the login screen opens.
                    if (APP.getSession().getSid() == null) {
                        Utils.tip(context, "请先登录");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoginActivity.open(context);
                            }
                        }, 1000);
                    } else {
                        // The selected state set in getView decides the action: type 2 in
                        // FollowRequest.Params means unfollow and type 1 means follow; the target
                        // sid is read from model at click time.
                        if (followBtn.isSelected()) {

                            FollowRequest request = new FollowRequest(context, new FollowRequest.Params(APP.getSession().getSid(), model.sid, APP.getSession().getPkey(), 2));
                            request.request(new BaseClient.RequestHandler() {
                                @Override
                                public void onSuccess(Object object) {
                                    FollowRequest.Result result = (FollowRequest.Result) object;
                                    // Result 1000 means success: the song is marked unfollowed
                                    // with "2" and passed to the refresh listener. The button is
                                    // not restyled here, only when getView binds the song again.
                                    // Codes 1004 and 1011 show a tip and leave the song unchanged,
                                    // and other codes are ignored.
                                    switch (Integer.parseInt(result.result)) {
                                        case 1000:
                                            Utils.tip(context, "取消关注成功");
                                            song.isattention = "2";
                                            onRefreshListener.onRefresh(song);
                                            break;
                                        case 1004:
                                            Utils.tip(context, "用户不存在");
                                            break;
                                        case 1011:
                                            Utils.tip(context, "登录信息过期,请重新登录");
                                            break;
                                        default:
                                            break;

                                    }
                                }

                                @Override
                                public void onError(int error, String msg) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });


                        } else {
                            FollowRequest request = new FollowRequest(context, new FollowRequest.Params(APP.getSession().getSid(), model.sid, APP.getSession().getPkey(), 1));
                            request.request(new BaseClient.RequestHandler() {
                                @Override
                                public void onSuccess(Object object) {
                                    FollowRequest.Result result = (FollowRequest.Result) object;
                                    // Handled the same way as unfollow, except that success marks
                                    // the song followed with "1".
                                    switch (Integer.parseInt(result.result)) {
                                        case 1000:
                                            Utils.tip(context, "关注成功");
                                            song.isattention = "1";
                                            onRefreshListener.onRefresh(song);
                                            break;
                                        case 1004:
                                            Utils.tip(context, "用户不存在");
                                            break;
                                        case 1011:
                                            Utils.tip(context, "登录信息过期,请重新登录");
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onError(int error, String msg) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }
                    }
                }
            });

        }
    }

    /**
     * Callback told which song's follow state changed after a successful request.
     */
    public interface refresh {
        void onRefresh(GetSongListRequest.Song model);
    }
}
