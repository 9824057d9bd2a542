/*
 * Shows another user's profile: onCreate reads a ListenSong from the intent, fills the header from
 * it through showHeader, and puts one OtherUploadFragment built from the same ListenSong into the
 * pager. The follow button's selected state is first set from the profile's attention value.
 * follow() uses that state to choose between a follow and an unfollow request, and on a 1000
 * result it updates the button, its image and the held ListenSong, then sends an "Unlogin"
 * broadcast. The private-message button builds a model from the session and the profile and opens
 * SiXinActivity. Scrolling fades in the navigation bar and switches the back button and title
 * between white and orange.
 */
package com.pelvania.changxiba.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvania.changxiba.android.adapter.TabsAdapter;
import com.pelvania.changxiba.android.fragment.OtherUploadFragment;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.FollowRequest;
import com.pelvania.changxiba.android.fragment.network.GetMyUploadedSongRequest;
import com.pelvania.changxiba.android.fragment.network.GetSixinListRequest;
import com.pelvania.changxiba.android.utils.ListenSong;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.NoScrollViewPager;
import com.pelvania.changxiba.android.widget.ObservableScrollView;
import com.mengle.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Handles its own clicks, scroll changes from the ObservableScrollView and delete clicks from the
 * upload fragment, whose handler below is empty.
 */
public class OtherPersonCenterActivity extends BaseActivity implements
		View.OnClickListener, ObservableScrollView.ScrollViewListener,
		OtherUploadFragment.OnDelClickListener {

	private Button backBtn;
	private TextView titleText;

	private ImageView avatar;
	private View addressView;
	private TextView addressText;
	private Button followBtn, sixinBtn;
	private ImageView followImageView;

	private NoScrollViewPager pager;
	private ObservableScrollView scrollView;
	private Button setupBtn;
	private View slider;
	private View navigationBar, followView, SixinView, loadingView;
	private int currentSelectIndex;
	private float fromX;
	private OtherUploadFragment otherUploadFragment;
	private Preferences.Session session;

	private ListenSong listenSong;

	/**
	 * Holds the shortened name only when showHeader had to cut it; it stays null for names of 7
	 * characters or fewer.
	 */
	private String namestring;

	/**
	 * The profile goes with the intent, so each screen, and one that the system creates again,
	 * reads its own in onCreate.
	 */
	public static void open(Context context, ListenSong listenSong1) {
		Intent intent = new Intent(context, OtherPersonCenterActivity.class);
		// NEW_TASK lets callers start this screen from a context that is not an activity, and
		// EXCLUDE_FROM_RECENTS keeps the new task out of the recent-apps list.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("listenSong", listenSong1);
		context.startActivity(intent);
	}

	public void showHeader() {
		addressText.setText(listenSong.GetAddress());
		ImageLoader.getInstance().displayImage(
				listenSong.GetUserHeaderImageUrl(), avatar,
				APP.DisplayOptions.IMG.getOptions());

		// Long names are cut to 7 characters for the title bar
		if (listenSong.GetUserName().length() > 7) {
			namestring = listenSong.GetUserName().substring(0, 7) + "...";
			titleText.setText(namestring);
		} else {
			titleText.setText(listenSong.GetUserName());
		}

		// Attention values 1 and 3 count as followed. Any other value, such as 0 or 2, shows the
		// unfollowed image. follow() itself only ever writes 1 or 2.
		if (listenSong.Getisattention() == 1
				|| listenSong.Getisattention() == 3) {
			followBtn.setBackgroundResource(R.drawable.image_follow1_w);
			followBtn.setSelected(true);

		} else {
			followBtn.setBackgroundResource(R.drawable.image_follow0_w);
			followBtn.setSelected(false);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherpersoncenter);
		// showHeader and the fragment below both read this profile, so the activity needs the
		// extra that open() puts in the intent.
		listenSong = (ListenSong) getIntent().getSerializableExtra("listenSong");

		View bottomView = findViewById(R.id.bottomView);
		// Sizes the bottom view in pixels to the display height less 90, e.g. 1920 gives 1830.
		int height = getWindowManager().getDefaultDisplay().getHeight() - 90;
		LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) bottomView
				.getLayoutParams();
		param.height = height;
		bottomView.setLayoutParams(param);

		scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
		scrollView.setScrollViewListener(this);
		navigationBar = findViewById(R.id.navigationBar);

		backBtn = (Button) findViewById(R.id.backBtn);
		titleText = (TextView) findViewById(R.id.titleText);
		avatar = (ImageView) findViewById(R.id.avatar);
		avatar.setOnClickListener(this);

		addressView = findViewById(R.id.addressView);
		addressText = (TextView) findViewById(R.id.addressText);

		followBtn = (Button) findViewById(R.id.followBtn);
		followBtn.setOnClickListener(this);

		sixinBtn = (Button) findViewById(R.id.sixinBtn);
		sixinBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		// Runs only after every header view has been found, since it writes the title, address,
		// avatar and follow button.
		showHeader();

		pager = (NoScrollViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(1);
		ArrayList<TabsAdapter.Pager> list = new ArrayList<TabsAdapter.Pager>();

		otherUploadFragment = OtherUploadFragment.newInstance(listenSong);
		otherUploadFragment.setOnDelClickListener(this);

		// The pager holds this single upload tab.
		list.add(new TabsAdapter.Pager("我的上传", otherUploadFragment)); // 我的上传

		TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager(), list);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backBtn:
			finish();
			break;

		case R.id.followBtn:
			// Without a login only a tip is shown and no request is sent; the private-message
			// button below follows the same rule.
			if (APP.getSession().isLogin()) {
				follow();
			} else {
				Utils.tip(getBaseContext(), "请先登录");
			}
			break;

		case R.id.sixinBtn:
			if (APP.getSession().isLogin()) {
				// The model pairs the session's own sid with the profile's sid, name and avatar
				// URL. It is also kept in the field for sendUserAttentionBroadcast.
				model = new GetSixinListRequest.SinxinModel(APP.getSession().getSid(),
						Integer.toString(listenSong.GetSid()),
						listenSong.GetUserName(),
						listenSong.GetUserHeaderImageUrl());
				SiXinActivity.open(this, model);
			} else {
				Utils.tip(getBaseContext(), "请先登录");
			}
			break;
		}

	}

	public void follow() {

		// The profile's numeric sid is turned into a string so it can be compared with the session
		// sid, which stops a user from following themselves.
		if (Integer.toString(listenSong.GetSid()).equals(
				APP.getSession().getSid())) {
			Utils.tip(getBaseContext(), "你不能关注自己");
		} else {
			// A selected button means the user is already followed, so this branch sends action
			// code 2 (unfollow); the other branch sends 1 (follow).
			if (followBtn.isSelected()) {
				FollowRequest request = new FollowRequest(
						this,
						new FollowRequest.Params(APP.getSession().getSid(),
								Integer.toString(listenSong.GetSid()), APP
										.getSession().getPkey(), 2));
				request.request(new BaseClient.RequestHandler() {
					@Override
					public void onSuccess(Object object) {
						FollowRequest.Result result = (com.pelvania.changxiba.android.fragment.network.FollowRequest.Result) object;
						// The result string is parsed as a number. Code 1004 means the user does
						// not exist, 1011 means the login has expired, and any other code does
						// nothing. onError and onComplete are empty, so a failed request leaves
						// the button as it was.
						switch (Integer.parseInt(result.result)) {

						case 1000:
							Utils.tip(getBaseContext(), "取消关注成功");
							followBtn.setSelected(false);
							followBtn
									.setBackgroundResource(R.drawable.image_follow0_w);
							// Replaces the profile with a copy whose attention is 2, as the button
							// now shows.
							listenSong = new ListenSong(
									listenSong.GetSid(),
									listenSong.GetUserName(),
									listenSong.GetAddress(),
									2,
									listenSong.GetUserHeaderImageUrl(),
									listenSong.GetUserHeaderImageGuid());
							sendAttentionBroadcast();
							break;
						case 1004:
							// 用户不存在
							Utils.tip(getBaseContext(), "用户不存在");
							break;
						case 1011:
							Utils.tip(getBaseContext(), "登录信息过期,请重新登录");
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
				FollowRequest request = new FollowRequest(
						getBaseContext(),
						new FollowRequest.Params(APP.getSession().getSid(),
								Integer.toString(listenSong.GetSid()), APP
										.getSession().getPkey(), 1));
				request.request(new BaseClient.RequestHandler() {
					@Override
					public void onSuccess(Object object) {
						FollowRequest.Result result = (com.pelvania.changxiba.android.fragment.network.FollowRequest.Result) object;
						switch (Integer.parseInt(result.result)) {
						// On success the button, its image and the held profile all switch to the
						// followed state together, so a second tap takes the unfollow branch.
						case 1000:
							Utils.tip(getBaseContext(), "关注成功");
							followBtn.setSelected(true);
							followBtn
									.setBackgroundResource(R.drawable.image_follow1_w);
							// Same as for unfollow, with attention 1.
							listenSong = new ListenSong(
									listenSong.GetSid(),
									listenSong.GetUserName(),
									listenSong.GetAddress(),
									1,
									listenSong.GetUserHeaderImageUrl(),
									listenSong.GetUserHeaderImageGuid());

							sendAttentionBroadcast();
							break;
						case 1004:
							// 用户不存在
							Utils.tip(getBaseContext(), "用户不存在");
							break;
						case 1011:
							Utils.tip(getBaseContext(), "登录信息过期,请重新登录");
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

	private void sendAttentionBroadcast() {
		Intent intent = new Intent();
		// The broadcast has no extras; a receiver registered for the "Unlogin" action learns only
		// that the follow state changed.
		intent.setAction("Unlogin");
		sendBroadcast(intent);
	}

	@Override
	public void onScrollChanged(ObservableScrollView view, int x, int y,
			int oldx, int oldy) {
		scrollView.scrollTo(x, y);
		// Fade the navigation bar in once scrolled past 250px
		float alpha = 0;
		// With y = 300, alpha is (300 - 250) / 100 = 0.5. With y = 320 it is 0.7. At y = 250 or
		// less it stays 0 and the bar is hidden.
		if (y > 250) {
			alpha = (y - 250) / 100f;
		}
		navigationBar.setAlpha(alpha);

		// The colours switch only past the halfway point: y = 300 still gives white, and y = 320
		// gives orange.
		if (alpha > 0.5) {
			backBtn.setBackgroundResource(R.drawable.nav_back_orange);
			titleText.setTextColor(Color.rgb(242, 109, 0));
		} else {
			backBtn.setBackgroundResource(R.drawable.nav_back_white);
			titleText.setTextColor(Color.rgb(255, 255, 255));
		}
	}

	/**
	 * Sends the singer id and attention value taken from the stored private-message model under
	 * the "sendUserAttention" action.
	 */
	private void sendUserAttentionBroadcast() {
		Intent intent = new Intent();
		intent.setAction("sendUserAttention");
		intent.putExtra("singerid", model.singerid);
		intent.putExtra("isattention", model.isattention);
		sendBroadcast(intent);
	}

	@Override
	public void onUploaddelclick(GetMyUploadedSongRequest.Model model) {
	}

	/**
	 * Set only when the private-message button is tapped while logged in.
	 */
	private GetSixinListRequest.SinxinModel model;

}
