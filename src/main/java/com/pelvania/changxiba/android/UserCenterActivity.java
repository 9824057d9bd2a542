/*
 * Runs the user center screen: a profile header on top and a three-tab song area below. The header
 * is filled from GetSingerInfoRequest and then UnreadCountRequest when the session is logged in,
 * and reset to a logged-out state otherwise. The tabs sit in a pager that cannot be swiped, so
 * only the tab buttons switch pages, and each switch also slides an indicator under them. Each
 * fragment reports delete clicks back here, where a popup confirms the action. Uploads are then
 * deleted by a server request, while requested songs and recordings are deleted from
 * SharedPreferences and local files. An "Unlogin" broadcast receiver is held from onCreate until
 * onDestroy.
 */
package com.pelvania.changxiba.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvania.changxiba.android.adapter.TabsAdapter;
import com.pelvania.changxiba.android.fragment.HadSelectedFragment;
import com.pelvania.changxiba.android.fragment.MyRecordFragment;
import com.pelvania.changxiba.android.fragment.MyUploadFragment;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.DeleteSongsRequest;
import com.pelvania.changxiba.android.fragment.network.GetMyUploadedSongRequest;
import com.pelvania.changxiba.android.fragment.network.GetRequestListRequest;
import com.pelvania.changxiba.android.fragment.network.GetSingerInfoRequest;
import com.pelvania.changxiba.android.fragment.network.UnreadCountRequest;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.IOSPopupWindow;
import com.pelvania.changxiba.android.widget.NoScrollViewPager;
import com.pelvania.changxiba.android.widget.ObservableScrollView;
import com.google.gson.Gson;
import com.mengle.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//用户中心
public class UserCenterActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener,
		MyUploadFragment.OnDelClickListener, HadSelectedFragment.OnDelClickListener,
		MyRecordFragment.OnDelClickListener {
	/**
	 * Header scroller; its scroll callback fades the navigation bar in and sets its touchEvent
	 * flag.
	 */
	private ObservableScrollView scrollView;
	private View navigationBar;
	private View backBtn;
	private Button setupBtn;
	private int scrollY;
	private TextView titleText;
	private ImageView avatar;
	/**
	 * Latest unread count from the server; it is displayed capped as "99+".
	 */
	private int messagecount;
	private View addressView;
	private TextView addressText;
	private TextView login_titleText;//登录信息
	private View followView;
	private TextView followcount;
	private View fansView;
	private TextView fanscount;
	private View messageView;
	private TextView messagecountText;
	/**
	 * Only set when the nickname is longer than 7 characters, and then it holds the truncated
	 * form.
	 */
	private String nameString;
	private Preferences.Session session;

	/**
	 * Tab indicator whose width is copied from the myRecord button after the first layout pass and
	 * is moved by animation().
	 */
	private View slider;
	private View myRecordBtn;

	private HadSelectedFragment hadSelectedFragment;
	private MyRecordFragment myRecordFragment;
	private MyUploadFragment myUploadFragment;
	private NoScrollViewPager pager;
	/**
	 * X offset where the slider currently rests and where the next slide starts; 0 means the first
	 * tab.
	 */
	private float fromX;
	/**
	 * Index of the tab last passed to animation().
	 */
	private int currentSelectIndex;
	//控制viewpager是否可以左右滑动
	private boolean noScroll = true;
	private View loadingView;
	private TextView pagertitle;
	private View pagerview;
	/**
	 * Registered in guangbo() and unregistered in onDestroy(), so it lives for the whole screen.
	 */
	private UnlikeReceive unlikeReceive;

	/**
	 * Starts the screen with no extras, so the "style" branch in onCreate is not taken.
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, UserCenterActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);

		Display dis = getWindowManager().getDefaultDisplay();
		View bottomView = findViewById(R.id.bottomView);
		// Screen height in pixels; both the bottom area and the pager are sized from it.
		int height = dis.getHeight();

		LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) bottomView.getLayoutParams();
		// For example, a 1920-pixel screen gives the bottom area 1830 pixels.
		param.height = height - 90;
		bottomView.setLayoutParams(param);

		scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
		scrollView.setScrollViewListener(this);
		// Returning true for every event consumes the touch, so the scroll view's own touch
		// handling never runs.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		navigationBar = findViewById(R.id.navigationBar);
		backBtn = findViewById(R.id.backBtn);
		setupBtn = (Button) findViewById(R.id.setupBtn);
		titleText = (TextView) findViewById(R.id.titleText);

		avatar = (ImageView) findViewById(R.id.avatar);
		avatar.setOnClickListener(this);
		addressView = findViewById(R.id.addressView);
		addressText = (TextView) findViewById(R.id.addressText);
		login_titleText = (TextView) findViewById(R.id.login_title);

		followView = findViewById(R.id.followView);
		followView.setOnClickListener(this);
		followcount = (TextView) findViewById(R.id.followcount);

		fansView = findViewById(R.id.fansView);
		fansView.setOnClickListener(this);
		fanscount = (TextView) findViewById(R.id.fancount);

		messageView = findViewById(R.id.messageView);
		messagecountText = (TextView) findViewById(R.id.messagecount);

		backBtn.setOnClickListener(this);
		setupBtn.setOnClickListener(this);

		messageView.setOnClickListener(this);

		// 部分页面的内容
		slider = findViewById(R.id.slider);

		myRecordBtn = findViewById(R.id.myRecord);				
		// Fills the header now; onResume calls it again, so it refreshes each time the screen
		// comes back to the foreground.
		islogin();

		myRecordBtn.setOnClickListener(this);
		findViewById(R.id.hadSelected).setOnClickListener(this);
		findViewById(R.id.myUpload).setOnClickListener(this);

		// 滑块宽度设置
		ViewTreeObserver vto = myRecordBtn.getViewTreeObserver();
		// Widths are 0 before layout, so the slider width is copied in a global layout callback
		// that removes itself after the first pass.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				myRecordBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) slider.getLayoutParams();
				param.width = myRecordBtn.getWidth();
				slider.setLayoutParams(param);
			}
		});
		// viewpager相关设置
		pager = (NoScrollViewPager) findViewById(R.id.pager);
		// A limit of 4 pages on each side covers all three tabs, so none of the fragments is torn
		// down when switching.
		pager.setOffscreenPageLimit(4);

		List<TabsAdapter.Pager> list = new ArrayList<TabsAdapter.Pager>();

		LinearLayout.LayoutParams param2 = (android.widget.LinearLayout.LayoutParams) pager.getLayoutParams();
		// For example, 1920 - 90 - 103 = 1727 pixels for the pager.
		param2.height = height - 90 - 103;
		pager.setLayoutParams(param2);

		// The order of the list sets page indices 0, 1 and 2, and onClick and animation() rely on
		// that order; each fragment reports its deletes back to this activity.
		hadSelectedFragment = HadSelectedFragment.newInstance();
		hadSelectedFragment.setOnDelClickListener(this);
		myRecordFragment = MyRecordFragment.newInstance();
		myRecordFragment.setOnDelClickListener(this);
		myUploadFragment = MyUploadFragment.newInstance();
		myUploadFragment.setOnDelClickListener(this);
		list.add(new TabsAdapter.Pager("已点歌曲", hadSelectedFragment));
		list.add(new TabsAdapter.Pager("我的录音", myRecordFragment));
		list.add(new TabsAdapter.Pager("我的上传", myUploadFragment));
		pager.setAdapter(new TabsAdapter(getSupportFragmentManager(), list));
		pager.setNoScroll(noScroll);// 设置viewpager不可左右滑动
		pagerview = findViewById(R.id.pager_View);
		pagertitle = (TextView) findViewById(R.id.pager_title);
		// 跳转到我的录音并上传第一条
		String s = getIntent().getStringExtra("style");
		if (s != null) {
			if (s.equals("1")) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						animation(1);
						pager.setCurrentItem(1);
						myRecordFragment.refreshListView();
						if (myRecordFragment.adapter.holderMap.get(0) != null) {
							myRecordFragment.adapter.holderMap.get(0).uploadBtn.performClick();
						} else {
							Toast.makeText(getApplicationContext(), "已上传", Toast.LENGTH_LONG).show();
						}
					}
				}, 1000);

			}
		}
		// Register the receiver last, once the upload fragment it calls has been created.
		guangbo();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the activity lifecycle.
		MobclickAgent.onResume(this);
		islogin();
	}
	//广播接收
	private void guangbo(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("Unlogin");
		// An "Unlogin" broadcast switches the upload tab to its logged-out state, until the screen
		// is destroyed.
		unlikeReceive = new UnlikeReceive();
		this.registerReceiver(unlikeReceive, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration in guangbo(); the receiver is registered once per
		// onCreate.
		unregisterReceiver(unlikeReceive);
	}
	//广播类
	public class UnlikeReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			//未登录处理
			myUploadFragment.nologin();
		}
		
	}
	//是否登录
	public void islogin() {
		// Logged in: fetch the profile and then the unread count. Logged out: reset the header in
		// place without any request.
		if (APP.getSession().isLogin()) {
			//获取登录用户信息
			GetSingerInfoRequest getSingerInfoRequest = new GetSingerInfoRequest(this, new GetSingerInfoRequest.Params(APP.getSession()
					.getSid(), APP.getSession().getPkey()));
			// Only onSuccess does any work, so a failed profile request leaves the header as it
			// was.
			getSingerInfoRequest.request(new BaseClient.SimpleRequestHandler() {
				@Override
				public void onSuccess(Object object) {
					GetSingerInfoRequest.Result result = (GetSingerInfoRequest.Result) object;					
					addressView.setVisibility(View.VISIBLE);
					addressText.setText(result.getModels().getAddress());// 地址
					// 用户头像
					ImageLoader.getInstance().displayImage(result.getModels().getSingerimgurl(), avatar,
							APP.DisplayOptions.IMG.getOptions());

					// 用户昵称
					if (result.getModels().getSingername().length() > 7) {//最多显示7个字符
						nameString = result.getModels().getSingername().substring(0, 7) + "...";
						titleText.setText(nameString);
					} else {
						titleText.setText(result.getModels().getSingername());
					}
					login_titleText.setVisibility(View.GONE);
					// 关注人数
					followView.setVisibility(View.VISIBLE);
					followcount.setText(result.getModels().getfollow_count());

					// 粉丝人数
					fansView.setVisibility(View.VISIBLE);
					fanscount.setText(result.getModels().getfans_count());
					
					//新消息数
					messageView.setVisibility(View.VISIBLE);
					// The unread count is requested only after the profile request succeeds.
					Unread();
				}

				@Override
				public void onComplete() {

				}
			});
		} else {
			// Follow and fan views become INVISIBLE and keep their space, while the address and
			// message views become GONE and collapse.
			avatar.setImageResource(R.drawable.image_user_avatar);
			addressView.setVisibility(View.GONE);
			followView.setVisibility(View.INVISIBLE);
			fansView.setVisibility(View.INVISIBLE);
			login_titleText.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.GONE);

		}
	}
	//获取新消息数
	private void Unread() {
		UnreadCountRequest unreadCountRequest = new UnreadCountRequest(this, new UnreadCountRequest.Params(APP
				.getSession().getSid(), APP.getSession().getPkey()));
		unreadCountRequest.request(new BaseClient.RequestHandler() {	
			@Override
			public void onSuccess(Object object) {
				UnreadCountRequest.Result result = (UnreadCountRequest.Result) object;
				// For example, 150 shows "99+" and 5 shows "5". onError is empty, so a failure
				// keeps the previous text.
				messagecount = result.unreadcount.getUnread();
			//新消息数显示
				if (messagecount > 99) {
					messagecountText.setText("99+");
				} else {
					messagecountText.setText(messagecount + "");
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
	//对应的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:
				// The upload fragment drops its receiver before the screen closes.
				myUploadFragment.unRegisterReceiver();
				finish();
				break;
			case R.id.avatar:					
				//获取个人信息
				if(!APP.getSession().isLogin()){
					PersonCenterActivity.open(UserCenterActivity.this);					
				}
				
				break;
			case R.id.messageView:
				//消息列表
				InfoListActivity.open(UserCenterActivity.this);
				break;
			case R.id.followView:
				//关注人列表 参数1为关注人
				FollowsAndFansListActivity.open(this, 1);
				break;
			case R.id.setupBtn:
				//个人信息
				PersonCenterActivity.open(UserCenterActivity.this);
				break;
			case R.id.fansView:
				//粉丝列表 参数2为粉丝
				FollowsAndFansListActivity.open(this, 2);
				break;
			// 控制三个页面的切换
			case R.id.hadSelected:
				// Each tab case slides the indicator before switching the page. Only the first two
				// tabs refresh their list here.
				animation(0);
				pager.setCurrentItem(0);
				hadSelectedFragment.refreshListView();// 刷新列表
				break;
			case R.id.myRecord:
				animation(1);
				pager.setCurrentItem(1);
				myRecordFragment.refreshListView();// 刷新列表
				break;
			case R.id.myUpload:
				animation(2);
				pager.setCurrentItem(2);
				break;
			default:
				break;
		}
	}
	//滑块移动动画
	private void animation(int currentItem) {
		// Slides from fromX to index × slider width; with a 360-pixel slider, going from tab 0 to
		// tab 2 runs from 0 to 720.
		TranslateAnimation animation = new TranslateAnimation(fromX, currentItem * slider.getWidth(), 0, 0);
		animation.setDuration(200);
		// The animation does not move the view's layout, so fill-after keeps the slider drawn at
		// its end position.
		animation.setFillAfter(true);
		slider.startAnimation(animation);
		// Recorded right after starting, so the next slide begins where this one ends.
		fromX = currentItem * slider.getWidth();
		currentSelectIndex = currentItem;
	}
	//滚动监听
	@Override
	public void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt) {
		this.scrollY = t;

		// Scrolls to the position this callback has just reported.
		scrollView.scrollTo(l, t);		
		int y = scrollView.getScrollY();// 就是top
		int scrollViewMeasuredHeight = scrollView.getHeight();// 就是listHeight
		int scrollViewMeasuredHeightss = scrollView.getChildAt(0).getMeasuredHeight();// 就是listContentHeight
		// The bottom is reached when the top plus the visible height equals the content height,
		// for example 600 + 1200 = 1800. Only an exact match sets the touchEvent flag.
		if (y + scrollViewMeasuredHeight == scrollViewMeasuredHeightss) {
			scrollView.touchEvent = true;
		} else {
			scrollView.touchEvent = false;
		}

		float alpha = 0;
		// A scroll of 250 or less gives alpha 0, 300 gives 0.5 and 350 gives 1.0.
		if (t > 250)
			alpha = (t - 250) / 100F;
			
		navigationBar.setAlpha(alpha);
		// Icons and title switch to orange only above 0.5, so at exactly 300 they stay white.
		if (alpha > 0.5) {
			backBtn.setBackgroundResource(R.drawable.nav_back_orange);
			setupBtn.setBackgroundResource(R.drawable.nav_set_oriange);
			titleText.setTextColor(Color.rgb(242, 109, 0));
		} else {
			backBtn.setBackgroundResource(R.drawable.nav_back_white);
			setupBtn.setBackgroundResource(R.drawable.nav_set_white);
			titleText.setTextColor(Color.rgb(255, 255, 255));
		}
	}
	//我的上传删除
	@Override
	public void onUploaddelclick(final GetMyUploadedSongRequest.Model model) {
		// The popup is shown only when the session has a sid. Its single item triggers the delete,
		// and the clicked index is ignored.
		if (APP.getSession().getSid() != null) {
			// The song id is sent to the server as a string.
			final String songid =model.id+ "";
			new IOSPopupWindow(UserCenterActivity.this, new IOSPopupWindow.Params("删除已上传歌曲",
					new ArrayList<String>() {
						{
							add("删除");
						}
					}, new IOSPopupWindow.OnIOSItemClickListener() {
						@Override
						public void oniositemclick(int index, String text) {
							DeleteSongsRequest deleteSongsRequest = new DeleteSongsRequest(getBaseContext(), new DeleteSongsRequest.Params(APP.getSession().getSid(),APP.getSession().getPkey(), songid));
							deleteSongsRequest.request(new BaseClient.RequestHandler() {
								@Override
								public void onSuccess(Object object) {
									DeleteSongsRequest.Result result = (DeleteSongsRequest.Result) object;
										// "1000" means deleted, and the fragment is refreshed with
										// the model and false. "1011" shows a login-expired tip,
										// and any other code shows a failure tip.
										if (result.result.equals("1000")) {
											Utils.tip(getBaseContext(), "删除成功");
											// onUploadSuccess passes true for the same model
											// method instead.
											myUploadFragment.refreshListView(model,false);
										} else if(result.result.equals("1011")){
											Utils.tip(getBaseContext(), "登陆信息过期，请重新登陆!");
										} else {											
											Utils.tip(getBaseContext(), "删除失败");
										}
								}

								@Override
								public void onComplete() {
									
								}

								@Override
								public void onError(int code, String msg) {
									// Network errors show the same failure tip as an unknown
									// result code.
									Utils.tip(getBaseContext(), "删除失败");
								}
							});
						}
					}));
		
		}
	}
	//已点删除
	@Override
	public void onHadSelecteddelclick(final GetRequestListRequest.RequsetModel selectedModel) {
		new IOSPopupWindow(this, new IOSPopupWindow.Params("删除已点歌曲", new ArrayList<String>() {
			{
				add("删除");
			}
		}, new IOSPopupWindow.OnIOSItemClickListener() {
			@Override
			public void oniositemclick(int index, String text) {				
				//读取SharedPreferences
				SharedPreferences mySharedPreferences = getBaseContext().getSharedPreferences("song",
						Context.MODE_PRIVATE);
				// Scans every stored entry in the "song" preferences and parses each value as JSON
				// into a RequsetModel, matching on songguid.
				Map<String, ?> map = mySharedPreferences.getAll();
				Iterator<?> iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, ?> entry = (Map.Entry<String, ?>) iterator.next();
					String id = entry.getKey();
					String gsonstring = mySharedPreferences.getString(id, "123");
					GetRequestListRequest.RequsetModel model = new Gson().fromJson(gsonstring, GetRequestListRequest.RequsetModel.class);
					// Only the first match is handled: its entry is removed, its file is deleted,
					// the list is refreshed and the loop breaks. If nothing matches, nothing
					// happens and no tip appears.
					if (model.songguid.equals(selectedModel.songguid)) {
						SharedPreferences.Editor mySharedPreferencesEditor = mySharedPreferences.edit();
						mySharedPreferencesEditor.remove(id);
						// commit() writes synchronously, so the entry is gone before the list
						// reloads.
						mySharedPreferencesEditor.commit(); 
						//删除已下载的文件
						String sdcardpath = getApplicationContext().getFilesDir().getAbsolutePath() + "/CCTV11_Download/"+ model.songguid + model.songformat;
						File file = new File(sdcardpath);
						if (file.exists()) {
							file.delete();
						}
						hadSelectedFragment.refreshListView();
						Utils.tip(getBaseContext(), "删除成功");
						break;
					}
				}
			}
		}));				
	}
	//我的录音删除
	@Override
	public void onMyRecorddelclick(final GetRequestListRequest.RequsetModel selectedModel) {
		new IOSPopupWindow(this, new IOSPopupWindow.Params("删除我的录音", new ArrayList<String>() {
			{
				add("删除");
			}
		}, new IOSPopupWindow.OnIOSItemClickListener() {
			@Override
			public void oniositemclick(int index, String text) {			
				//读取SharedPreferences
				SharedPreferences mySharedPreferences = getBaseContext().getSharedPreferences("record",
						Context.MODE_PRIVATE);
				// Same scan as the requested-song delete, but over the "record" preferences,
				// matching on songsurl.
				Map<String, ?> map = mySharedPreferences.getAll();
				Iterator<?> iterator = map.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<String, ?> entry = (Map.Entry<String, ?>) iterator.next();
					String id = entry.getKey();
					String gsonstring = mySharedPreferences.getString(id, "123");
					GetRequestListRequest.RequsetModel model = new Gson().fromJson(gsonstring, GetRequestListRequest.RequsetModel.class);
					if (model.songsurl.equals(selectedModel.songsurl)) {
						SharedPreferences.Editor mySharedPreferencesEditor = mySharedPreferences.edit();
						mySharedPreferencesEditor.remove(id);
						mySharedPreferencesEditor.commit();
						// Here songsurl is itself the local path of the recording, so the same
						// value is used for matching and for deleting the file.
						File file = new File(model.songsurl);
						if (file.exists()) {
							file.delete();
						}
						myRecordFragment.refreshListView();
						Utils.tip(getBaseContext(), "删除成功");
						break;
					}
				}
			}
		}));
		
	}
	//上传成功后刷新我的上传
	@Override
	public void onUploadSuccess(GetMyUploadedSongRequest.Model model) {
		// Adds the newly uploaded model to the upload list, with true where the delete path passes
		// false.
		myUploadFragment.refreshListView(model,true);
		
	}
}
