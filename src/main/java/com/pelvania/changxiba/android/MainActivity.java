package com.pelvania.changxiba.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.pelvania.changxiba.android.adapter.TabsAdapter;
import com.pelvania.changxiba.android.fragment.CityFragment;
import com.pelvania.changxiba.android.fragment.FollowFragment;
import com.pelvania.changxiba.android.fragment.NewestFragment;
import com.pelvania.changxiba.android.fragment.PraiseFragment;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetSingerInfoRequest;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.fragment.network.UnreadCountRequest;
import com.pelvania.changxiba.android.utils.ChannelAddress;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.NoScrollViewPager;
import com.mengle.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		Preferences.Session.LoginInterface, ViewPager.OnPageChangeListener {
	private static final String TAG = "LocationService API Demo";

	private Button newestBtn;
	private Button praiseBtn;
	private Button cityBtn;
	private Button followBtn;
	private NoScrollViewPager pager;
	private Fragment[] fragments;
	private Fragment lastFragment;
	private int selectedIndex;
	public static final String ACTION_TOLOGIN = "action_tologin";
	private ImageView avatar;
	private ImageView imageBgView;
	private Button[] buttons;
	private View messageView;
	private View lastView;
	private PraiseFragment praiseFragment;
	private NewestFragment newestFragment;
	private CityFragment cityFragment;
	private FollowFragment followFragment;
	private boolean noScroll = true;
	private TextView messagecountText;
	private int messagecount = 0;
	private Handler handler;
	private ChannelAddress channelAddress;
	private LocationManager locationManager;
	private UnlikeReceive unlikeReceive;
	private AttentionSuccess attentionSuccess;

	public static void open(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running instance: activities above it are finished
		// and the intent arrives through onNewIntent instead of a fresh onCreate.
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPush();
		UmengUpdateAgent.update(this); // 友盟检测是否需要升级
		MobclickAgent.updateOnlineConfig(this); // 获取友盟服务器设置的参数
		openGuide();
		setContentView(R.layout.activity_main);
		// 获取位置管理服务
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		Display dis = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		dis.getWidth();

		imageBgView = (ImageView) findViewById(R.id.imageBgView);
		newestBtn = (Button) this.findViewById(R.id.newestBtn);
		newestBtn.setOnClickListener(this);
		praiseBtn = (Button) this.findViewById(R.id.praiseBtn);
		praiseBtn.setOnClickListener(this);

		cityBtn = (Button) this.findViewById(R.id.cityBtn);
		cityBtn.setOnClickListener(this);

		followBtn = (Button) this.findViewById(R.id.followBtn);
		followBtn.setOnClickListener(this);

		buttons = new Button[] { newestBtn, praiseBtn, cityBtn, followBtn };

		this.findViewById(R.id.play).setOnClickListener(this);
		// 个人信息中心
		this.findViewById(R.id.userCenter).setOnClickListener(this);
		messageView = findViewById(R.id.messageView);
		messagecountText=(TextView) findViewById(R.id.messagecount);

		messageView.setVisibility(View.GONE);
		avatar = (ImageView) this.findViewById(R.id.avatar);
		// The session listener and all views must be assigned before islogin() below, which writes
		// to avatar and messageView.
		APP.getSession().loginListener = this;
		pager = (NoScrollViewPager) this.findViewById(R.id.pager);
		pager.setNoScroll(noScroll);
		List<TabsAdapter.Pager> list = new ArrayList<TabsAdapter.Pager>();
		newestFragment = NewestFragment.newInstance();
		praiseFragment = PraiseFragment.newInstance();
		cityFragment = CityFragment.newInstance();
		followFragment = FollowFragment.newInstance();
		list.add(new TabsAdapter.Pager("最新榜", newestFragment));
		list.add(new TabsAdapter.Pager("好评榜", praiseFragment));
		list.add(new TabsAdapter.Pager("同城榜", cityFragment));
		list.add(new TabsAdapter.Pager("我关注", followFragment));

		pager.setAdapter(new TabsAdapter(getSupportFragmentManager(), list));
		pager.addOnPageChangeListener(this);
		registerAttentionReceiver();
		islogin();
		// Both receivers reach into the four fragments, so they are registered only after the
		// fragments exist.
		guangbo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		islogin(); // 登录与否判别
		String provider = LocationManager.NETWORK_PROVIDER;
		locationManager.getLastKnownLocation(provider);
		// Updates are registered here and removed in onPause, so location is tracked only while
		// this screen is in the foreground. A zero time and zero distance deliver every fix.
		locationManager.requestLocationUpdates(provider, 0, 0,
				locationListener);// 注册位置监听事件
	}

	@Override
	protected void onPause() {
		super.onPause();
		locationManager.removeUpdates(locationListener);// 移除位置监听事件
	}

	/**
	 * 登录状态的通知
	 */
	public void islogin() {
		if (APP.getSession().isLogin()) {
			GetSingerInfoRequest mGetSingerRequest = new GetSingerInfoRequest(
					this, new GetSingerInfoRequest.Params(APP.getSession()
							.getSid(), APP.getSession().getPkey()));
			mGetSingerRequest
					.request(new BaseClient.SimpleRequestHandler() {

						@Override
						public void onComplete() {
						}

						@Override
						public void onSuccess(Object object) {
							GetSingerInfoRequest.Result result = (GetSingerInfoRequest.Result) object;
							ImageLoader.getInstance().displayImage(
									result.getModels().getSingerimgurl(),
									avatar,
									APP.DisplayOptions.IMG.getOptions());
							Unread();
						}
					});
		} else {
			avatar.setImageResource(R.drawable.image_user_avatar);
			messageView.setVisibility(View.GONE);
		}
	}

	private void Unread() {
		UnreadCountRequest request = new UnreadCountRequest(this,
				new UnreadCountRequest.Params(APP.getSession().getSid(),
						APP.getSession().getPkey()));
		request.request(new BaseClient.RequestHandler() {

			@Override
			public void onComplete() {
			}

			@Override
			public void onError(int statusCode, String content) {
			}

			@Override
			public void onSuccess(Object object) {
				UnreadCountRequest.Result result = (UnreadCountRequest.Result) object;
				messagecount = result.unreadcount.getUnread();
				// Counts 1 to 99 show as digits, anything above shows "99+", and zero hides the
				// badge. A negative count leaves the badge as it was.
				if (messagecount > 0 && messagecount <= 99) {
					messageView.setVisibility(View.VISIBLE);
					messagecountText.setText(messagecount+"");
				} else if (messagecount > 99) {
					messageView.setVisibility(View.VISIBLE);
					messagecountText.setText("99+");
				} else if (messagecount == 0) {
					messageView.setVisibility(View.GONE);
				}

			}
		});

	}

	private void guangbo() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("Unlogin");
		unlikeReceive = new UnlikeReceive();
		registerReceiver(unlikeReceive, filter);

	}

	/**
	 * 广播接收 注销登录后刷新四个fragment
	 * 
	 */
	public class UnlikeReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			islogin();
			// The first two tabs' lists are reloaded without a check, so their listView must exist
			// when "Unlogin" arrives. City and follow are touched only once their adapter is
			// built.
			newestFragment.listView.load(true);
			praiseFragment.listView.load(true);
			if (cityFragment.adapter != null) {
				cityFragment.listView.load(true);
			}
			if (followFragment.adapter != null) {
				followFragment.unlogin();
			}

		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newestBtn:
			clickIndex(0);
			break;
		case R.id.praiseBtn:
			clickIndex(1);
			break;
		case R.id.cityBtn:
			clickIndex(2);
			break;
		case R.id.followBtn:
			// The tab switches even without a login. The tip only says why it may be empty: no sid
			// means not logged in, and an sid without a pkey means the login has expired.
			clickIndex(3);
			if (APP.getSession().getSid() == null) {
				Utils.tip(this, "请先登录");
			} else {
				if (APP.getSession().getPkey() == null) {
					Utils.tip(this, "登录信息过期,请重新登录");
				}
			}
			break;
		case R.id.userCenter:// 点击跳转到用户个人中心
			UserCenterActivity.open(this);
			break;
		case R.id.play:
			RequestSongActivity.open(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Index must be 0 to 3 and match both the buttons array and the pager page order. Drawable
	 * names are built from it exactly as spelled. For example, moving from 0 to 2 uses
	 * "segment_cell_bg2", "segmet_selected2" and "segmet_normal0". Because selectedIndex starts at
	 * 0, tapping the first tab at launch does nothing.
	 */
	private void clickIndex(int index) {
		if (selectedIndex != index) {
			String imageName = "segment_cell_bg" + index;
			int resId = getResources().getIdentifier(imageName, "drawable",
					getPackageName());
			imageBgView.setBackgroundResource(resId);
			String newSegment = "segmet_selected" + index;
			String oldSegment = "segmet_normal" + selectedIndex;
			buttons[selectedIndex].setBackgroundResource(getResources()
					.getIdentifier(oldSegment, "drawable", getPackageName()));
			buttons[index].setBackgroundResource(getResources().getIdentifier(
					newSegment, "drawable", getPackageName()));
			selectedIndex = index;
			pager.setCurrentItem(index);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {

	}

	long waitTime = 2000;
	long touchTime = 0;

	/**
	 * Back must be pressed twice within waitTime to exit. A press at 10000 ms shows the toast. A
	 * second press at 11500 ms (1500 < 2000) finishes the activity, but one at 12500 ms shows the
	 * toast again. Returning true keeps the default back handling from running.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 确定按键
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				long currentTime = System.currentTimeMillis();
				if ((currentTime - touchTime) >= waitTime) {
					Toast.makeText(MainActivity.this, "再按一次退出央视戏曲",
							Toast.LENGTH_SHORT).show();
					touchTime = currentTime;
				} else {
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void logIn() {

	}

	@Override
	public void logOut() {

	}

	private void initPush() {
		if (APP.getSession().getNewsPush()) {
			PushManager.startWork(getApplicationContext(),
					0, APP.getAppConfig()
							.getPush_api_key());
		}

		// With voice off, the quiet window runs from 0:00 to 23:59, which covers the whole day.
		if (APP.getSession().getVoice()) {
			PushManager.setNoDisturbMode(this, -1, -1, -1, -1);
		} else {
			PushManager.setNoDisturbMode(this, 0, 0, 23, 59);
		}

	}

	private void registerAttentionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("sendAttention");
		attentionSuccess = new AttentionSuccess();
		registerReceiver(attentionSuccess, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(unlikeReceive);
		unregisterReceiver(attentionSuccess);
	}

	/**
	 * 关注成功广播 用于返回刷新好评
	 */
	public class AttentionSuccess extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// One song can appear in several tab lists, so each list is updated on its own.
			String songid = (String) intent.getSerializableExtra("songid");
			String ispraise = (String) intent.getSerializableExtra("ispraise");
			changePraise(cityFragment.list, songid, ispraise);
			changePraise(praiseFragment.list, songid, ispraise);
			changePraise(newestFragment.list, songid, ispraise);
			changePraise(followFragment.list, songid, ispraise);

		}

		/**
		 * Ids are compared as integers, so "07" matches "7". A non-numeric id throws
		 * NumberFormatException. The count changes only when the state actually differs, so a
		 * repeated broadcast never counts twice. "1" adds one and any other value subtracts one;
		 * for example, praisenum "12" with ispraise going "0" to "1" becomes "13".
		 */
		private void changePraise(List<GetSongListRequest.Song> list, String songid,
				String ispraise) {
			for (int i = 0; i < list.size(); i++) {
				GetSongListRequest.Song song = list.get(i);
				// 判断最新和好评的哪一条刷新
				if (Integer.parseInt(song.id) == Integer.parseInt(songid)) {
					// 判断列表状态
					if (!(song.ispraise.equals(ispraise))) {
						int praisenum = Integer.parseInt(song.praisenum);
						// 当前为赞的状态
						if (ispraise.equals("1"))
							song.praisenum = praisenum + 1 + "";
						else
							// 当前为踩的状态
							song.praisenum = praisenum - 1 + "";
						song.ispraise = ispraise;
						// 需要同时准确刷新四个
						if (newestFragment.adapter != null)
							newestFragment.adapter.notifyDataSetChanged();
						if (followFragment.adapter != null)
							followFragment.adapter.notifyDataSetChanged();
						if (cityFragment.adapter != null)
							cityFragment.adapter.notifyDataSetChanged();
						if (praiseFragment.adapter != null)
							praiseFragment.adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * LocationListener监听器实例
	 */
	protected final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			channelAddress = ChannelAddress.getInstance();// 获得ChannelAddress实例
			// Latitude is stored as the Y axis and longitude as the X axis.
			channelAddress.setChannelaxisY(location.getLatitude());
			channelAddress.setChannelaxisX(location.getLongitude());
		}

		public void onProviderDisabled(String provider) {
			Utils.tip(getBaseContext(), "此定位为WLAN定位,需要开启WLAN定位权限!");
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

}
