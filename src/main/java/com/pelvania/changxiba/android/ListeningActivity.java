/*
 * Plays a list of songs passed in by Intent, one at a time, with synced lyrics, a seek bar and a
 * paged comment list for the current song. preparePlay is the hub: the first song, the previous
 * and next buttons and track completion all move position and call it. It rebinds the comment
 * list, downloads the lyric file on a worker thread and prepares the audio. A Timer posts message
 * 1 every 100 ms to the main-thread handler, which moves the seek bar; onProgressChanged then
 * moves the lyrics and rewrites the time label. A finished lyric download posts message 2, which
 * loads the saved file into LrcView.
 */
package com.pelvania.changxiba.android;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvania.changxiba.android.adapter.CommentAdapter;
import com.pelvania.changxiba.android.adapter.SGridAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.CommentRequest;
import com.pelvania.changxiba.android.fragment.network.GetCommentListRequest;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.fragment.network.PraiseRequest;
import com.pelvania.changxiba.android.utils.ShareUtils;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.pelvania.changxiba.android.widget.LrcView;
import com.pelvania.changxiba.android.widget.SPopupWindow;
import com.makeramen.PhotoView;
import com.mengle.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListeningActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener, BaseListView.OnLoadListener,
		AdapterView.OnItemClickListener, TextWatcher, View.OnLayoutChangeListener,
		View.OnTouchListener, AbsListView.OnScrollListener, MediaPlayer.OnPreparedListener {
	/**
	 * The song at list[position]; comment, praise, share and report requests all read their ids
	 * from it.
	 */
	private GetSongListRequest.Song song;
	/**
	 * Index into list, wrapped at both ends by the previous/next buttons and by onCompletion.
	 */
	private int position;
	private TextView titleTextView;
	private TextView nickNameText;
	private TextView address;
	private TextView timeTextView;
	private PhotoView avatarView;
	private ImageView attentionView;
	private SeekBar timeSlider;
	private Button playBtn;

	private MediaPlayer mediaPlayer;
	private LrcView lrcView;
	private View report;
	private List<GetSongListRequest.Song> list;
	private EditText commentText;
	private Button commentBtn;
	private View commentView;
	private BaseListView listView;
	private View activityRootView;
	private List<GetCommentListRequest.Comment> commentList = new ArrayList<GetCommentListRequest.Comment>();
	private CommentAdapter adapter;
	/**
	 * True while a full reload is in progress, so onLoadSuccess clears the old comments even when
	 * page is not 1. It is cleared 100 ms after a load succeeds.
	 */
	private boolean refresh;
	/**
	 * Records that the user paused playback, so onStopTrackingTouch does not restart a song the
	 * user stopped.
	 */
	private boolean isPause;
	private Handler handler;
	private int FileLength;
	private int DownedFileLength = 0;

	private OutputStream outputStream;
	private InputStream inputStream;
	private URLConnection connection;
	private Timer lrcTimer;
	private int screenHeight = 0;
	/**
	 * Height change of the root view that counts as the soft keyboard opening or closing, set in
	 * onCreate to a third of the screen height.
	 */
	private int keyHeight = 0;
	/**
	 * The commentView position the last slide animation targeted; onScroll compares against it so
	 * one scroll gesture does not restart the same animation.
	 */
	private float commentViewY;
	private float commentViewH;


	/**
	 * The list is cast to Serializable for the extra, so the caller must pass a serializable List
	 * implementation or the cast fails here.
	 */
	public static void open(Context context, List<GetSongListRequest.Song> list,
			int position) {
		Intent intent = new Intent(context, ListeningActivity.class);
		intent.putExtra("list", (Serializable) list);
		intent.putExtra("position", position);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = (List<GetSongListRequest.Song>) getIntent().getSerializableExtra(
				"list");
		// The int extra is boxed on write, so reading it back as Serializable and casting to
		// Integer works.
		position = (Integer) getIntent().getSerializableExtra("position");

		setContentView(R.layout.activity_listening);

		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.shareBtn).setOnClickListener(this);
		findViewById(R.id.lastBtn).setOnClickListener(this);
		findViewById(R.id.nextBtn).setOnClickListener(this);
		findViewById(R.id.report).setOnClickListener(this);
		report = findViewById(R.id.report);

		playBtn = (Button) findViewById(R.id.playBtn);
		playBtn.setOnClickListener(this);

		titleTextView = (TextView) findViewById(R.id.titleText);
		nickNameText = (TextView) findViewById(R.id.nickNameText);
		avatarView = (PhotoView) findViewById(R.id.avatar);
		address = (TextView) findViewById(R.id.address);

		attentionView = (ImageView) findViewById(R.id.attentionView);
		attentionView.setClickable(true);
		attentionView.setOnClickListener(this);

		timeTextView = (TextView) findViewById(R.id.timeText);
		commentText = (EditText) findViewById(R.id.commentText);
		commentBtn = (Button) findViewById(R.id.commentBtn);

		commentText.addTextChangedListener(this);
		commentBtn.setOnClickListener(this);
		commentView = findViewById(R.id.commentView);

		timeSlider = (SeekBar) findViewById(R.id.timeSlider);

		timeSlider.setEnabled(true);
		timeSlider.setOnSeekBarChangeListener(this);

		lrcView = (LrcView) findViewById(R.id.lrcView);

		listView = (BaseListView) findViewById(R.id.listview);
		listView.setOnScrollListener(this);
		mediaPlayer = new MediaPlayer();

		// Auto-advance wraps from the last song to the first; with 5 songs, position 4 becomes 0.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (position == list.size() - 1) {
					position = 0;
				} else {
					position = position + 1;
				}
				preparePlay();
			}
		});
		// Created on the main thread, so both the timer thread and the download thread can reach
		// views by posting messages here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Message 1 comes from the 100 ms timer; updating the seek bar triggers
					// onProgressChanged, which moves the lyrics and the time label.
					mediaPlayerPlay();
					lrcView.invalidate();
					break;
				case 2:
					// 歌词文件已下载，加载歌词
					String filename = song.lyricguid + ".txt";
					// Rebuilds the path down_file wrote to, using the song that is current when
					// this message is handled.
					String savePathString = getApplicationContext()
							.getFilesDir().getAbsolutePath() + "/CCTV11_Download/" + filename;
					LrcView.read(savePathString);
					lrcView.SetTextSize();
					lrcView.setOffsetY(65.0F);
					break;
				}
			}
		};
		// preparePlay must run after the views, listeners and handler above exist, because it
		// fills the views, and a finished download posts to the handler.
		preparePlay();
		mediaPlayerTimer();

		activityRootView = findViewById(R.id.root_layout);
		// 获取屏幕的高度
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// For example, a 1920-pixel screen gives a keyHeight of 640.
		keyHeight = screenHeight / 3;// 弹起高度为屏幕高度的1/3

		// 监听是否显示键盘、显示或者隐藏列表
		activityRootView.addOnLayoutChangeListener(this);
		// 获取commentView height
		ViewTreeObserver vto = commentView.getViewTreeObserver();
		// getHeight is only valid after layout, so the height is captured on the first global
		// layout, and the listener removes itself so this runs once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				commentView.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				commentViewY = commentView.getY();
				commentViewH = (float) commentView.getHeight();
			}
		});
	}

	/**
	 * 键盘变化监听
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Both bottoms must be non-zero so the first layout pass is ignored. With keyHeight 640, a
		// bottom going from 1800 to 1000 (a drop of 800) means the keyboard opened.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
			/** 隐藏listView和tab,回复button.负数说明软键盘显示了 */
			lrcView.setVisibility(View.GONE);
			report.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			commentViewY = commentView.getY();
			// Slides commentView from one commentViewH below its place up to its place, so it
			// rises with the keyboard.
			TranslateAnimation transAnimation = new TranslateAnimation(0, 0,
					commentViewH, 0);
			transAnimation.setDuration(200);
			transAnimation.setFillAfter(true);
			commentView.startAnimation(transAnimation);
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom) > keyHeight) {
			/** 显示 Listview和tab，隐藏button.正数说明软键盘隐藏了 */
			listView.setVisibility(View.VISIBLE);
			lrcView.setVisibility(View.VISIBLE);
			report.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onError(String message) {

	}

	@Override
	public BaseClient onLoad(int page, int size) {
		// The request uses the current song's id plus the session sid and pkey; BaseListView calls
		// this for each page it loads.
		GetCommentListRequest.Params params = new GetCommentListRequest.Params(
				page, size, APP.getSession().getSid(), song.id, APP
						.getSession().getPkey());
		GetCommentListRequest client = new GetCommentListRequest(this, params);
		return client;
	}

	@Override
	public boolean onLoadSuccess(Object response, int page, int size) {
		GetCommentListRequest.Result result = (GetCommentListRequest.Result) response;
		// if refresh , list clear
		if ((refresh ? 1 : page) == 1) {
			commentList.clear();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh = false;
			}
		}, 100);

		commentList.addAll(result.modellist);
		adapter.notifyDataSetChanged();
		// With two or fewer comments, the 160 bottom margin keeps the short list above the comment
		// bar.
		if (commentList.size() <= 2) {
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) listView
					.getLayoutParams();
			lp.bottomMargin = 160;
			listView.setLayoutParams(lp);
		} else {
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) listView
					.getLayoutParams();
			lp.bottomMargin = 0;
			listView.setLayoutParams(lp);
		}

		// A full page means more may exist. With size 10, receiving 10 returns true and 7 returns
		// false, which stops further paging.
		return result.modellist.size() < size ? false : true;
	}

	@Override
	public BaseListView.Type getRequestType() {
		return BaseListView.Type.PAGE;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The send button is enabled only while the comment field holds at least one character, so
		// onComment never runs with an empty field from this button.
		if (commentText.getText().toString().length() > 0) {
			commentBtn.setBackgroundResource(R.drawable.listen_send_1);
			commentBtn.setEnabled(true);
		} else {
			commentBtn.setBackgroundResource(R.drawable.listen_send_0);
			commentBtn.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void preparePlay() {
		song = list.get(position);

		// A new adapter is created over the same shared commentList on every song change; the
		// refresh load below then clears and refills it.
		adapter = new CommentAdapter(getBaseContext(), commentList);

		listView.setAdapter(adapter);
		listView.setOnLoadListener(this);
		refresh = true;
		listView.load(true);
		String titleText = song.accompanyname;
		// Titles over 7 characters are cut; a 10-character name shows its first 7 characters plus
		// "...".
		if (song.accompanyname.length() > 7) {
			titleText = song.accompanyname.substring(0, 7) + "...";
		}
		titleTextView.setText(titleText);
		nickNameText.setText(song.singername);
		ImageLoader.getInstance().displayImage(song.singerimgurl, avatarView,
				APP.DisplayOptions.IMG.getOptions());
		address.setText(song.address);
		if (song.isattention.equals("1")) {
			attentionView.setBackgroundResource(R.drawable.listening_like);
		} else {
			attentionView.setBackgroundResource(R.drawable.listening_unlike);
		}
		// 在后台线程下载歌词, 地址和文件名取自此刻的歌曲
		final String lyricurl = song.lyricurl;
		final String lyricfile = song.lyricguid + ".txt";
		// Download failures are swallowed inside the thread, so a song with no lyrics simply shows
		// none and playback continues.
		try {
			Thread downFile = new Thread() {
				@Override
				public void run() {
					try {
						down_file(lyricurl, lyricfile);
					} catch (Exception e) {
					}
				}
			};
			downFile.start();
		} catch (Exception e) {
		}

		// This runs after the isattention check above, so ispraise decides the icon that is
		// finally shown.
		if (song.ispraise.equals("0")) {
			attentionView.setBackgroundResource(R.drawable.listening_like);
		} else {
			attentionView.setBackgroundResource(R.drawable.listening_unlike);
		}

		// MediaPlayer.prepare() is synchronous, so start() and getDuration() below run against the
		// loaded source. If preparing fails, the exceptions are only printed and nothing plays.
		if (!ResetMusic(song.songsurl)) {
			return;
		}
		mediaPlayer.start();
		playBtn.setBackgroundResource(R.drawable.listen_view_pause);
		isPause = false;

		// Duration in ms becomes whole seconds. For 185000 ms, musicTime is 185, giving 3 min 5 s
		// and the label "00:00/03:05".
		int musicTime = mediaPlayer.getDuration() / 1000;
		timeSlider.setMax(mediaPlayer.getDuration());
		timeSlider.setProgress(0);
		// A seconds value under 10 is padded with a leading zero, so 5 becomes "05".
		String seconds = (musicTime % 60 >= 10 ? "" : "0") + musicTime % 60;
		if ((musicTime / 60) >= 10) {
			timeTextView.setText("00:00/" + musicTime / 60 + ":" + seconds);
		} else {
			timeTextView.setText("00:00/0" + musicTime / 60 + ":" + seconds);
		}
	}

	/**
	 * reset() returns the player to the idle state, the only state in which setDataSource may be
	 * called again when switching songs. Tells whether the song could be prepared.
	 */
	public boolean ResetMusic(String path) {
		// Prevent form creating a new media player
		// if you call this method several times
		if (mediaPlayer != null) {
			// On the first call the player is new and already idle, so the reset is harmless.
			mediaPlayer.reset();
		}

		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any of the three caught exceptions ends up here, so the caller skips start() and
		// duration handling.
		return false;
	}

	/**
	 * Called when the media file is ready for playback.
	 * 
	 * @param mp
	 *            the MediaPlayer that is ready for playback
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			// The player is stopped and released before finishing, so the native resources are
			// freed and the timer's null check stops touching it.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			if (mediaPlayer != null) {
				mediaPlayer = null;
			}
			this.finish();
			break;
		case R.id.shareBtn:
			onShare();
			break;
		case R.id.attentionView:
			onAttention();
			break;
		case R.id.lastBtn:
			// With a single song the previous and next buttons do nothing, rather than reloading
			// the same track.
			if (list.size() != 1) {
				if (position == 0) {
					position = list.size() - 1;
				} else {
					position = position - 1;
				}
				preparePlay();
			}
			break;
		case R.id.playBtn:
			// Toggles on the player's real state rather than on isPause, and keeps isPause and the
			// button icon in step with it.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				isPause = true;
				playBtn.setBackgroundResource(R.drawable.listen_view_play);
			} else {
				mediaPlayer.start();
				isPause = false;
				playBtn.setBackgroundResource(R.drawable.listen_view_pause);
			}
			break;
		case R.id.nextBtn:
			if (list.size() != 1) {
				if (position == list.size() - 1) {
					position = 0;
				} else {
					position = position + 1;
				}
				preparePlay();
			}
			break;
		case R.id.report:
			// Playback pauses before the report screen opens, and the play button shows the play
			// icon so it can resume later.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					isPause = true;
					playBtn.setBackgroundResource(R.drawable.listen_view_play);
				}
			}
			if (song != null) {
				ReportActivity.open(ListeningActivity.this, song);
			}
			break;
		case R.id.commentBtn:
			onComment();
			break;
		default:
			break;
		}
	}

	private void onComment() {
		// A null sid means no one is logged in; the tip shows first and the login screen opens a
		// second later.
		if (APP.getSession().getSid() == null) {
			Utils.tip(ListeningActivity.this, "请先登录");

			// The delayed task also pauses playback so the song does not keep playing behind the
			// login screen.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							isPause = true;
							playBtn.setBackgroundResource(R.drawable.listen_view_play);
						}
					}
					LoginActivity.open(ListeningActivity.this);
				}
			}, 1000);
		} else {
			// Sends the song id, session sid, song sid, comment text and pkey; the reply's result
			// code picks the message below.
			CommentRequest client = new CommentRequest(getBaseContext(),
					new CommentRequest.Params(song.id, APP.getSession().getSid(), song.sid, commentText
							.getText().toString(),
							APP.getSession().getPkey()));

			client.request(new BaseClient.RequestHandler() {

				@Override
				public void onSuccess(Object object) {
					CommentRequest.Result result = (CommentRequest.Result) object;
					switch (Integer.parseInt(result.result)) {
					// Code 1000 clears the field, toggles the keyboard shut and reloads the
					// comments from page 1 through the refresh flag.
					case 1000:// 评论成功
						Utils.tip(getBaseContext(), "评论成功");
						commentText.setText("");
						// 显示或者隐藏输入法
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInputFromWindow(commentText.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED, 0);
						refresh = true;
						listView.load(true);
						break;
					case 1004:// 用户不存在
						Utils.tip(getBaseContext(), "用户不存在");
						break;
					case 1011:// 登录信息过期
						Utils.tip(getBaseContext(), "登录信息过期,请重新登录");
						break;
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Utils.tip(getBaseContext(), "服务器错误");
				}

				@Override
				public void onComplete() {
				}
			});
		}
	}

	private void onAttention() {
		// Uses the same login gate as onComment: a tip, then after 1 s the player is paused and
		// the login screen opens.
		if (APP.getSession().getSid() == null) {
			Utils.tip(getBaseContext(), "请先登录");

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							isPause = true;
							playBtn.setBackgroundResource(R.drawable.listen_view_play);
						}
					}
					LoginActivity.open(ListeningActivity.this);
				}
			}, 1000);
		} else {
			PraiseRequest client = new PraiseRequest(getBaseContext(),
					new PraiseRequest.Params(APP.getSession().getSid(), song.sid, APP.getSession()
							.getPkey(), song.id));

			client.request(new BaseClient.RequestHandler() {

				@Override
				public void onSuccess(Object object) {
					PraiseRequest.Result result = (PraiseRequest.Result) object;
					switch (Integer.parseInt(result.result)) {
					case 1000:// successful
						// On code 1000 the local ispraise flag flips between "1" and "0" and the
						// icon follows, with the same mapping as in preparePlay.
						if (song.ispraise.equals("1")) {
							Utils.tip(getBaseContext(), "取消点赞");
							song.ispraise = "0";
							attentionView.setBackgroundResource(R.drawable.listening_like);
						} else {
							Utils.tip(getBaseContext(), "点赞成功");
							song.ispraise = "1";
							attentionView.setBackgroundResource(R.drawable.listening_unlike);
						}
						// Broadcasts the new praise state so other screens listening for
						// "sendAttention" can update the same song.
						sendAttentionBroadcast();
						break;
					case 1004:// 用户不存在
						Utils.tip(getBaseContext(), "用户不存在");
						break;
					case 1011:// 登录信息过期
						Utils.tip(getBaseContext(), "登录信息过期,请重新登录");
						break;
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Utils.tip(getBaseContext(), "服务器错误");
				}

				@Override
				public void onComplete() {
				}
			});
		}

	}

	public void onShare() {
		// The five labels are listed in the same order as the share_mediums array below, so the
		// tapped index maps directly to a share target.
		new SPopupWindow(this, new ArrayList<SGridAdapter.Model>() {
			{
				add(new SGridAdapter.Model(R.drawable.s_qq, "QQ好友"));
				add(new SGridAdapter.Model(R.drawable.s_qzone, "QQ空间"));
				add(new SGridAdapter.Model(R.drawable.s_weixin, "微信好友"));
				add(new SGridAdapter.Model(R.drawable.s_timeline, "微信朋友圈"));
				add(new SGridAdapter.Model(R.drawable.s_sina, "新浪微博"));
			}
		}, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SHARE_MEDIA[] share_mediums = new SHARE_MEDIA[] {
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA };
				SHARE_MEDIA share_media = share_mediums[position];
				// The avatar already cached on disk by ImageLoader is reused as the share image.
				File shareBitmap = ImageLoader.getInstance().getDiscCache()
						.get(song.singerimgurl);
				ShareUtils.shareWebsite(ListeningActivity.this, share_media,
						song.accompanyname, APP.getAppConfig()
								.getShareForumcontent(song.id), shareBitmap );
			}
		});
	}

	private void sendAttentionBroadcast() {
		Intent intent = new Intent();
		intent.setAction("sendAttention");// action与接收器相同
		intent.putExtra("songid", song.id);
		intent.putExtra("ispraise", song.ispraise);
		sendBroadcast(intent);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for user drags and for every timer update. The lyric offset is 65 minus 95 per
		// line, so at lrcIndex 2 the offset is -125.
		lrcView.SelectIndex(seekBar.getProgress());
		lrcView.setOffsetY(65
				- (lrcView.lrcIndex * 95));

		// Keeps the total after "/" written by preparePlay and rewrites only the elapsed part.
		String timeStr = timeTextView.getText().toString();
		String[] times = timeStr.split("/");
		String timeLong = times[1];
		// For progress 65432 ms, musicTime is 65, which shows as "01:05".
		int musicTime = seekBar.getProgress() / 1000;

		if ((musicTime / 60) >= 10) {
			if ((musicTime % 60) >= 10) {
				timeTextView.setText(musicTime / 60 + ":" + musicTime % 60
						+ "/" + timeLong);
			} else {
				timeTextView.setText(musicTime / 60 + ":0" + musicTime % 60
						+ "/" + timeLong);
			}
		} else {
			if ((musicTime % 60) >= 10) {
				timeTextView.setText("0" + musicTime / 60 + ":" + musicTime
						% 60 + "/" + timeLong);
			} else {
				timeTextView.setText("0" + musicTime / 60 + ":0" + musicTime
						% 60 + "/" + timeLong);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pausing during the drag stops timer updates from moving the thumb under the user's
		// finger.
		mediaPlayer.pause();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mediaPlayer.seekTo(seekBar.getProgress());
		// Resumes only if playback was running before the drag; a song the user had paused stays
		// paused after seeking.
		if (!isPause)
			mediaPlayer.start();
	}

	/**
	 * A 0 ms delay and a 100 ms period make message 1 arrive ten times a second until onDestroy
	 * cancels the timer.
	 */
	private void mediaPlayerTimer()// 定时同步显示歌词
	{
		// 设置定时器
		lrcTimer = new Timer();
		// schedule(TimerTask task, long delay, long period)
		lrcTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 定时修改text的显示
				Message mesMessage = new Message();
				mesMessage.what = 1;
				handler.sendMessage(mesMessage);
			}
		}, 0, 100);

	}

	private void mediaPlayerPlay() {

		// Only moves the bar while playing, so a paused player leaves the thumb where the user put
		// it.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// 设置seekbar位置
			timeSlider.setProgress(mediaPlayer.getCurrentPosition());
		}

	}

	/**
	 * The whole response is read line by line and rejoined with "\n", so every line, including the
	 * last, ends in a newline. It is saved under the file name given as path.
	 */
	public void down_file(String url, String path) throws IOException {
		try {
			// Runs on the worker thread started in preparePlay, so blocking network reads do not
			// stall the UI.
			URL lyricUrl = new URL(url);
			connection = lyricUrl.openConnection();
			if (connection.getReadTimeout() == 5) {
				Log.i("---------->", "当前网络有问题");
			}
			inputStream = connection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			String data = null;
			while ((data = br.readLine()) != null) {
				sb.append(data + "\n");
			}
			br.close();
			String lyric = sb.toString();
			// Saved under the app's private files directory, the same folder the handler reads
			// from for message 2.
			String savePathString = getApplicationContext().getFilesDir()
					.getAbsolutePath() + "/CCTV11_Download/" + path;
			boolean saveSuccess = string2File(lyric, savePathString);
			// Message 2 is posted only after a successful write, so the handler never reads a
			// half-saved file.
			if (saveSuccess) {
				Message mesMessage = new Message();
				mesMessage.what = 2;
				handler.sendMessage(mesMessage);
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据字符串，生成文件
	 */
	public static boolean string2File(String res, String filePath) {
		// The result starts as true and becomes false only on IOException.
		boolean flag = true;
		BufferedReader bufferedReader = null;
		BufferedWriter bufferedWriter = null;
		try {
			File distFile = new File(filePath);
			// Missing download folders are created on first use, before the FileWriter opens the
			// file.
			if (!distFile.getParentFile().exists())
				distFile.getParentFile().mkdirs();
			bufferedReader = new BufferedReader(new StringReader(res));
			bufferedWriter = new BufferedWriter(new FileWriter(distFile));
			char buf[] = new char[1024]; // 字符缓冲区
			int len;
			// Copies the string in 1024-character chunks until the reader returns -1 at the end.
			while ((len = bufferedReader.read(buf)) != -1) {
				bufferedWriter.write(buf, 0, len);
			}
			bufferedWriter.flush();
			bufferedReader.close();
			bufferedWriter.close();
		} catch (IOException e) {
			flag = false;
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the comment field has focus, a touch moves focus to the root, toggles the keyboard
		// and consumes the event.
		if (commentText.isFocused()) {
			activityRootView.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 强制隐藏软键盘
			imm.toggleSoftInputFromWindow(
					commentText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the views do not handle hides the keyboard when some view holds focus.
		if (this.getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(this
					.getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// At the top or the bottom of the list the comment bar slides back into place; in between
		// it slides down out of view.
		if (firstVisibleItem == 0
				|| firstVisibleItem + visibleItemCount == totalItemCount) {
			if (commentViewY != commentView.getY()) {
				commentViewY = commentView.getY();
				TranslateAnimation transAnimation = new TranslateAnimation(0, 0,
						commentViewH, 0);
				transAnimation.setDuration(200);
				transAnimation.setFillAfter(true);
				commentView.startAnimation(transAnimation);

			}
		} else {
			// The stored target includes commentViewH, so once the bar is hidden, further scroll
			// callbacks do not repeat the slide.
			if (commentViewY != commentView.getY() + commentViewH) {
				commentViewY = commentView.getY() + commentViewH;
				TranslateAnimation transAnimation = new TranslateAnimation(0, 0,
						0, commentViewH);
				transAnimation.setDuration(200);
				transAnimation.setFillAfter(true);
				commentView.startAnimation(transAnimation);
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops the 100 ms messages that would otherwise keep reaching the
		// handler after the activity is gone.
		lrcTimer.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 handles only the first press of a held back key, stopping and
		// releasing the player before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			mediaPlayer.stop();
			mediaPlayer.release();
			if (mediaPlayer != null) {
				mediaPlayer = null;
			}
			this.finish();
			return true;
		}
		return false;
	}

}
