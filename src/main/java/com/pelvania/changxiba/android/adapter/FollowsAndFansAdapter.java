/*
 * Binds each follow or fan record to a row with avatar, nickname, address and a follow button
 * whose background and selected state come from the record's attentionstatus. getView stores the
 * bound record and Context in the recycled row's ViewHolder. The holder's click handlers read
 * these fields when tapped, so a tap acts on the record currently shown. Tapping the avatar builds
 * a ListenSong from the record and opens OtherPersonCenterActivity. Tapping the button sends a
 * FollowRequest with action 2 when the button is selected and 1 otherwise. On a 1000 result the
 * handler updates the button, writes the new status back into the record and asks the hosting
 * FollowsAndFansListActivity to broadcast the change.
 */
package com.pelvania.changxiba.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.FollowsAndFansListActivity;
import com.pelvania.changxiba.android.OtherPersonCenterActivity;
import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.FollowRequest;
import com.pelvania.changxiba.android.fragment.network.GetFansOrAttentionListRequest;
import com.pelvania.changxiba.android.utils.ListenSong;
import com.hb.views.PinnedSectionListView;
import com.makeramen.PhotoView;
import com.mengle.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class FollowsAndFansAdapter extends BaseAdapter implements Serializable, PinnedSectionListView.PinnedSectionListAdapter {
	private List<GetFansOrAttentionListRequest.Model> list;
	private Context context;
	/**
	 * Static, so one value is shared by every adapter and holder; the avatar click handler writes
	 * it just before opening the profile page.
	 */
	private static ListenSong listensong;
	/**
	 * Static like listensong; holds the status string from the most recent successful follow
	 * response.
	 */
	private static String status;

	public FollowsAndFansAdapter(Context context, List<GetFansOrAttentionListRequest.Model> list) {
		super();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final GetFansOrAttentionListRequest.Model model = list.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.followsandfans_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(model.besingerimgurl, holder.avatar, APP.DisplayOptions.IMG.getOptions());
		holder.nickNameText.setText(model.besingername);
		holder.addressText.setText(model.address);

		// 1 gives image_follow1 and 3 gives image_follow2, both selected; any other value, e.g. 0,
		// gives image_follow0 unselected. The selected flag later decides whether a tap sends
		// unfollow or follow.
		if (model.attentionstatus == 1) {
			holder.followBtn.setBackgroundResource(R.drawable.image_follow1);
			holder.followBtn.setSelected(true);
		} else if (model.attentionstatus == 3) {
			holder.followBtn.setBackgroundResource(R.drawable.image_follow2);
			holder.followBtn.setSelected(true);
		} else {
			holder.followBtn.setBackgroundResource(R.drawable.image_follow0);
			holder.followBtn.setSelected(false);
		}

		// Reassigned on every bind because the row may be recycled; the listeners wired once in
		// the ViewHolder constructor read these fields at tap time.
		holder.model = model;
		holder.context = context;
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return false;
	}

	public OnClickFollowListener onClickFollowListener;

	public void setOnClickFollowListener(OnClickFollowListener onClickFollowListener) {
		this.onClickFollowListener = onClickFollowListener;
	}

	/**
	 * A listener must be registered through setOnClickFollowListener first; otherwise this throws
	 * NullPointerException.
	 */
	public void followListener() {
		this.onClickFollowListener.ClickFollow();
	}

	/**
	 * Created once per inflated row; its listeners refer to the holder's fields, not to a fixed
	 * record.
	 */
	public static class ViewHolder {
		private Context context;

		private GetFansOrAttentionListRequest.Model model;
		private TextView nickNameText;
		private TextView addressText;
		private PhotoView avatar;
		private Button followBtn;

		public ViewHolder(View view) {
			nickNameText = (TextView) view.findViewById(R.id.nickNameText);
			addressText = (TextView) view.findViewById(R.id.addressText);
			avatar = (PhotoView) view.findViewById(R.id.avatar);
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listensong = new ListenSong(model.besingerid, model.besingername, model.address, model.attentionstatus, model.besingerimgurl, model.besingerimgguid);
					OtherPersonCenterActivity.open(context, listensong);
				}
			});
			followBtn = (Button) view.findViewById(R.id.followBtn);
			followBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Compares the session id with the row's id as strings; when they are equal it
					// shows a tip that you cannot follow yourself and sends nothing.
					if (APP.getSession().getSid().equals(Integer.toString(model.besingerid))) {
						Utils.tip(context, "您不能关注自己");
						return;
					}
					if (followBtn.isSelected()) {
						// A selected button means the record is followed, so this sends action 2,
						// and its success tip reports an unfollow.
						FollowRequest request = new FollowRequest(context, new FollowRequest.Params(APP.getSession().getSid(), Integer.toString(model.besingerid), APP.getSession().getPkey(), 2));
						request.request(new BaseClient.RequestHandler() {
							@Override
							public void onSuccess(Object object) {
								FollowRequest.Result result = (FollowRequest.Result) object;
								// result.result must be numeric text, otherwise parseInt throws.
								// 1000 is success, 1004 and 1011 only show tips (user not found,
								// login expired), and other codes are ignored.
								switch (Integer.parseInt(result.result)) {
								case 1000:
									Utils.tip(context, "取消关注成功");
									followBtn.setSelected(false);
									followBtn.setBackgroundResource(R.drawable.image_follow0);
									model.attentionstatus = 0;
									((FollowsAndFansListActivity) context).sendAttentionBroadcast();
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
							public void onError(int err, String msg) {

							}

							@Override
							public void onComplete() {

							}
						});
					} else {
						FollowRequest request = new FollowRequest(context, new FollowRequest.Params(APP.getSession().getSid(), Integer.toString(model.besingerid), APP.getSession().getPkey(), 1));
						request.request(new BaseClient.RequestHandler() {
							@Override
							public void onSuccess(Object object) {
								FollowRequest.Result result = (FollowRequest.Result) object;
								switch (Integer.parseInt(result.result)) {
								case 1000:
									// Server status "1" becomes attentionstatus 1 with
									// image_follow1, and "2" becomes 3 with image_follow2. Any
									// other status changes nothing, and a null status makes equals
									// throw.
									status = result.status;
									if (status.equals("1")) {
										Utils.tip(context, "关注成功");
										followBtn.setSelected(true);
										followBtn.setBackgroundResource(R.drawable.image_follow1);
										model.attentionstatus = 1;
										((FollowsAndFansListActivity) context).sendAttentionBroadcast();
									} else if (status.equals("2")) {
										Utils.tip(context, "关注成功");
										followBtn.setSelected(true);
										followBtn.setBackgroundResource(R.drawable.image_follow2);
										model.attentionstatus = 3;
										((FollowsAndFansListActivity) context).sendAttentionBroadcast();
									}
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
							public void onError(int err, String msg) {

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

	public interface OnClickFollowListener {
		void ClickFollow();
	}
}
