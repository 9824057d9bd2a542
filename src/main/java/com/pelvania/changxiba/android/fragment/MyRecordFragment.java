/*
 * Shows the recordings kept on the device in the "record" SharedPreferences store, where each
 * entry is one recording saved as Gson JSON, listed newest first by datetime. Tapping a row plays
 * its file in a bottom popup with a seek bar and a play/pause button. While it plays, a Timer
 * posts message 1 every 100 ms to oHandler, which moves the bar and the mm:ss labels on the main
 * thread. Adapter callbacks upload a take through UploadSongRequest or forward a delete, and both
 * results go to onDelClickListener. Scroll events are passed on to myRecordListener when one is
 * set.
 */
package com.pelvania.changxiba.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.adapter.MyRecordAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetMyUploadedSongRequest;
import com.pelvania.changxiba.android.fragment.network.GetRequestListRequest;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.fragment.network.UploadSongRequest;
import com.pelvania.changxiba.android.utils.ChannelAddress;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.google.gson.Gson;
import com.mengle.lib.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 
 *         获取我的录音
 */
public class MyRecordFragment extends BaseFragment implements BaseListView.OnLoadListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,MyRecordAdapter.UploadListener, SeekBar.OnSeekBarChangeListener,MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,MyRecordAdapter.OnDelClickListener{
	// 自定义接口
	public myRecordListener myRecordListener;
	/**
	 * Created in onViewCreated over list, with this fragment given as its upload listener and
	 * delete listener.
	 */
	public MyRecordAdapter adapter;
	public ListView listView;
	public View pager_View;
	public static MyRecordFragment newInstance() {
		MyRecordFragment fragment = new MyRecordFragment();
		return fragment;
	}
	// 自定义滚动监听器
	public interface myRecordListener {
		/**
		 * Called from onScroll with the list view's scroll arguments unchanged.
		 */
		void myRecordScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	};
	/**
	 * Refreshed from ChannelAddress just before each song list or upload request and sent with it.
	 */
	public double axisX, axisY;
	/**
	 * Backs the adapter: filled from the "record" store in onViewCreated and refreshListView, and
	 * shrunk when an upload succeeds.
	 */
	public List<GetRequestListRequest.RequsetModel> list = new ArrayList<GetRequestListRequest.RequsetModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * True while the first visible row is index 0, as set in onScroll; onLoad tests it but does
	 * nothing with it.
	 */
	private boolean refresh = true;
	private Preferences.Session session;

	private boolean isPlay;

	private SeekBar seekBar;

	private TextView oStart;

	private TextView oEnd;

	/**
	 * Built in onViewCreated; handles the what == 1 ticks posted by the popup's Timer.
	 */
	private Handler oHandler;

	/**
	 * Holds at most one player: the previous one is released when the popup opens again, and the
	 * last one in onDestroy.
	 */
	private MediaPlayer oMediaPlayer;

	private Button playBtn;

	private Timer timer;

	/**
	 * Gets upload results and delete clicks, and must be set before either happens, since both
	 * call it directly.
	 */
	private OnDelClickListener onDelClickListener;
	public void setOnDelClickListener(OnDelClickListener onDelClickListener){
		this.onDelClickListener = onDelClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.myrecord_layout, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundColor(Color.rgb(255, 255, 255));
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		adapter = new MyRecordAdapter(getActivity(), list,this);
		adapter.setOnDelClickListener(this);
		listView.setAdapter(adapter);
		pager_View = view.findViewById(R.id.pager_View);
		
		SharedPreferences mySharedPreferences = getContext().getSharedPreferences("record", Context.MODE_PRIVATE);
		Map<String, ?> map = mySharedPreferences.getAll();
		List<GetRequestListRequest.RequsetModel> tempList = new ArrayList<GetRequestListRequest.RequsetModel>();
		for(Map.Entry<String, ?> entry : map.entrySet()){
			String key = entry.getKey();
			String modelJson = mySharedPreferences.getString(key, "123");
			GetRequestListRequest.RequsetModel model = new Gson().fromJson(modelJson, GetRequestListRequest.RequsetModel.class);
			tempList.add(model);
			// The size is checked after the add, so it is at least 1 here: the list turns visible
			// once one record exists and keeps its old visibility when the store is empty.
			if(tempList.size()==0){
				listView.setVisibility(View.INVISIBLE);
			}else{
				listView.setVisibility(View.VISIBLE);
			}
		}
		// Copies tempList into list in reverse; the sort below then sets the order, and because
		// Collections.sort is stable, records with equal datetime stay in this reversed order.
		for(int i = tempList.size();i > 0;i--){
			list.add(tempList.get(i-1));
		}
		// Sorts newest first by comparing datetime strings as text, so the format of datetime
		// decides the order. refreshListView sorts the same way.
		Collections.sort(list, new Comparator<GetRequestListRequest.RequsetModel>() {
			@Override
			public int compare(GetRequestListRequest.RequsetModel b1, GetRequestListRequest.RequsetModel b2) {
				return b2.datetime.compareTo(b1.datetime);
			}
		});
		adapter.notifyDataSetChanged();
		
		// The no-argument Handler binds to the looper of the thread running onViewCreated, the
		// main thread, so the Timer thread's ticks update views there.
		oHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// This first position read is discarded; the position is read again for the
					// bar and the label.
					oMediaPlayer.getCurrentPosition();
					int oDurationTime = oMediaPlayer.getDuration();

					// A duration of 0 or less skips the whole update, so the bar and labels keep
					// their last values.
					if (oDurationTime > 0) {

						// 获取歌曲播放的位置
						seekBar.setProgress(oMediaPlayer.getCurrentPosition());

						String start = DateFormat.format("mm:ss",
								oMediaPlayer.getCurrentPosition()).toString();
						oStart.setText(start);

						String totalTime = DateFormat.format("mm:ss",
								oMediaPlayer.getDuration()).toString();
						oEnd.setText(totalTime);

					}
					break;
				}
			};
		};
	}
	
	/**
	 * Broadcasts action "Pager" with int extra "data" set to 1; pager_4 does the same with 4.
	 */
	public void pager_1(){
		Intent intent = new Intent();
		intent.setAction("Pager");
		intent.putExtra("data", 1);
		sendBroadcast(intent);
	}
	public void pager_4(){
		Intent intent = new Intent();
		intent.setAction("Pager");
		intent.putExtra("data", 4);
		sendBroadcast(intent);
	}
	private void sendBroadcast(Intent intent) {
		getContext().sendBroadcast(intent);
	}

	@Override
	public BaseClient onLoad(int offset, int limit) {
		ChannelAddress channelAddress = ChannelAddress.getInstance();
		axisX = channelAddress.getChannelaxisX();
		axisY = channelAddress.getChannelaxisY();
		GetSongListRequest request = new GetSongListRequest(getActivity(), new GetSongListRequest.Params(offset, limit,
				APP.getSession().getSid(),3,axisX,axisY));
		if (refresh) {
		}
		return request;
	}

	@Override
	public boolean onLoadSuccess(Object object, int offset, int limit) {

		// Results are not added to list; only the page size is used: with limit 20, a full page of
		// 20 reports more to load and 19 reports the end.
		GetSongListRequest.Result result = (GetSongListRequest.Result) object;

		return result.list.size() >= limit;
	}

	@Override
	public void onError(String error) {
	}

	@Override
	public BaseListView.Type getRequestType() {
		return BaseListView.Type.PAGE;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is shifted down by one before indexing list, so row 1 plays
		// list[0].
		showPopwindow(list.get(position -1));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (myRecordListener != null) {
			myRecordListener.myRecordScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (firstVisibleItem == 0) {
			refresh = true;
		} else {
			refresh = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Adapter callback after a file upload; unlike onItemClick, position indexes list directly,
	 * and uuid is passed on to the server request.
	 */
	public void onsuccess(int position, UUID uuid) {
		GetRequestListRequest.RequsetModel model = list.get(position);
		uploadedSong(model, uuid);
	}
	/**
	 * Tells the server of the uploaded take. Once it has it, the first stored record whose
	 * songsurl matches the model is dropped; a failed upload keeps the local copy.
	 */
	private void uploadedSong(final GetRequestListRequest.RequsetModel model,UUID uuid) {
		
		final SharedPreferences mySharedPreferences = getContext().getSharedPreferences("record", Context.MODE_PRIVATE);
		// Turns an "mm:ss" length into seconds: "03:25" gives 3 * 60 + 25 = 205; any other number
		// of parts leaves 0, and a non-numeric part makes Long.valueOf throw.
		String[] dates = model.accompanytimelength.split(":");
		long seconds = 0;
		if (dates.length == 2) {
			seconds += (Long.valueOf(dates[0]) * 60);
			seconds += Long.valueOf(dates[1]);
		}
		ChannelAddress channelAddress = ChannelAddress.getInstance();
		axisX = channelAddress.getChannelaxisX();
		axisY = channelAddress.getChannelaxisY();
		UploadSongRequest uploadSongRequest = new UploadSongRequest(getActivity(), new UploadSongRequest.Params(
				model.aid + "", APP.getSession().getSid(),
				seconds + "", uuid + "", ".mp3",APP.getSession().getPkey(),axisX,axisY));
		uploadSongRequest.request(new BaseClient.SimpleRequestHandler() {

			@Override
			public void onSuccess(Object object) {

				UploadSongRequest.Result result = (UploadSongRequest.Result) object;
				// Only the result code "1000" counts as success; any other code shows the failure
				// tip.
				if (result.getResult().equals("1000")) {// 上传成功数据请求
					Map<String, ?> map = mySharedPreferences.getAll();
					for(Map.Entry<String, ?> entry : map.entrySet()){
						String key = entry.getKey();
						String modelJson = mySharedPreferences.getString(key, "123");
						GetRequestListRequest.RequsetModel Tempmodel = new Gson().fromJson(modelJson, GetRequestListRequest.RequsetModel.class);
						// Records are matched by songsurl, the local file path; commit() writes at
						// once, and break stops after the first match.
						if(Tempmodel.songsurl.equals(model.songsurl)){
							SharedPreferences.Editor editor = mySharedPreferences.edit();
							editor.remove(key);
							editor.commit();
							break;
						}
					}
					list.remove(model);
					adapter.notifyDataSetChanged();
					Utils.tip(getActivity(), "上传成功");
					// Copies the model across types through JSON, so only fields with matching
					// names carry over to the uploaded-song model.
					String Uploadedsongliststr = new Gson().toJson(model);
					GetMyUploadedSongRequest.Model mymodel = new Gson().fromJson(Uploadedsongliststr, GetMyUploadedSongRequest.Model.class);
					onDelClickListener.onUploadSuccess(mymodel);
				} else {
					Utils.tip(getActivity(), "上传失败，请稍后重试");
				}
			}

			@Override
			public void onError(int error, String msg) {
				Utils.tip(getActivity(), "上传失败，请稍后重试");
			}

			@Override
			public void onComplete() {

			}

		});

	}
	/**
	 * Each call plays the model's file and inflates a fresh popup, then points seekBar, oStart,
	 * oEnd and playBtn at its views, so ticks always update the most recent popup.
	 */
	private void showPopwindow(GetRequestListRequest.RequsetModel model) {
		
		// A new player is created each time the popup opens, and the one of the last opening is
		// released. prepare() is synchronous, so start() follows at once. A file that is missing or
		// can't be read opens no popup; other failures are only printed.
		if (oMediaPlayer != null) {
			oMediaPlayer.release();
		}
		oMediaPlayer = new MediaPlayer();
		
		try {
			String savePathString = model.songsurl;
			oMediaPlayer.setDataSource(savePathString);
			oMediaPlayer.prepare();
			oMediaPlayer.start();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		oMediaPlayer.setOnCompletionListener(this);
		oMediaPlayer.setOnPreparedListener(this);
		// 开启时间刷新组件
		timer = new Timer();
		timer.schedule(new TimerTask() { // 立即开始，每0.1秒执行一次任务
					
					@Override
					public void run() {

						Message message = new Message();
						message.what = 1;
						oHandler.sendMessage(message);
					}
				}, 0, 100);

		// 获取一个界面布局
		View contentView = ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_original_view, null);

		// 1、参数1为 弹出窗实例名，参数2和参数3则是设定窗口的大小
		PopupWindow popWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 3、popWindow收弹窗
		popWindow.setFocusable(true);

		// 4、为弹窗设置背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// Semi-transparent black backing for the popup window.
		popWindow.setBackgroundDrawable(dw);

		// 5、设置弹窗的动画效果
		popWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

		// /6、弹窗的位置
		popWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
		
		
		oStart = (TextView) contentView.findViewById(R.id.start);
		oEnd = (TextView) contentView.findViewById(R.id.end);
		seekBar = (SeekBar) contentView.findViewById(R.id.timeSlider);
		seekBar.setEnabled(true);
		seekBar.setOnSeekBarChangeListener(this);

		// The bar's range is the duration in milliseconds, so getCurrentPosition maps onto it
		// directly: for a 200,000 ms track, 50,000 ms puts the thumb a quarter of the way.
		seekBar.setMax(oMediaPlayer.getDuration());
		
		playBtn = (Button) contentView.findViewById(R.id.playBtn);
		playBtn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// Toggles playback and swaps the button image; isPlay mirrors the state the button
				// leaves.
				if (oMediaPlayer.isPlaying()) {
					
					isPlay = false;
					
					oMediaPlayer.pause();
					
					playBtn.setBackgroundResource(R.drawable.listen_view_play);
				} else {
					
					isPlay = true;
					
					oMediaPlayer.start();
					
					playBtn.setBackgroundResource(R.drawable.listen_view_pause);
				}

			}
		});
		/**
		 * 设置popWindow的消失事件
		 */
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				// Dismissing only pauses the player, which is released at the next open or in
				// onDestroy; the timer is cancelled and nulled so onDestroy skips it.
				oMediaPlayer.pause();
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				System.out.println("popWindow消失");
				isPlay = false;
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving the fragment stops the popup's ticks and releases its player.
		if (timer != null) {
			timer.cancel();
		}
		if (oMediaPlayer != null) {
			// Pending ticks are removed before release so the handler does not query a released
			// player.
			oHandler.removeMessages(1);
			oMediaPlayer.release();
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pausing holds the position still while the thumb is dragged.
		oMediaPlayer.pause();
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// 当拖动到一半时，播放器要设置当前播放进度
		Log.v("seek", seekBar.getProgress() + "");
		// Seeks to the dropped thumb position in milliseconds, then resumes playback even if it
		// was paused before the drag.
		oMediaPlayer.seekTo(this.seekBar.getProgress());
		// 判断当前是否在播放中，如果不是，则立即播放
		if (!oMediaPlayer.isPlaying()) {
			// 开始播放
			oMediaPlayer.start();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		oMediaPlayer.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}
	/**
	 * Implemented by the owner of this fragment, set through setOnDelClickListener.
	 */
	public interface OnDelClickListener{
		void onUploadSuccess(GetMyUploadedSongRequest.Model model);
		void onMyRecorddelclick(GetRequestListRequest.RequsetModel model);
	}
	@Override
	public void ondelclick(GetRequestListRequest.RequsetModel model) {
		onDelClickListener.onMyRecorddelclick(model);
	}

	@Override
	public void onItemClick(GetRequestListRequest.RequsetModel model) {
		showPopwindow(model);
	}

	/**
	 * Reloads list from the "record" store the same way onViewCreated does; list is empty right
	 * after clear, so the view is first hidden, then shown again once a stored record is read.
	 */
	public void refreshListView() {
		list.clear();
		int num = list.size();
		if(num==0){
			listView.setVisibility(View.INVISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
		}
		SharedPreferences mySharedPreferences = getContext().getSharedPreferences("record", Context.MODE_PRIVATE);
		Map<String, ?> map = mySharedPreferences.getAll();
		List<GetRequestListRequest.RequsetModel> tempList = new ArrayList<GetRequestListRequest.RequsetModel>();
		for(Map.Entry<String, ?> entry : map.entrySet()){
			String key = entry.getKey();
			String modelJson = mySharedPreferences.getString(key, "123");
			GetRequestListRequest.RequsetModel model = new Gson().fromJson(modelJson, GetRequestListRequest.RequsetModel.class);
			tempList.add(model);
			if(tempList.size()==0){
				listView.setVisibility(View.INVISIBLE);
			}else{
				listView.setVisibility(View.VISIBLE);
			}
		}
		for(int i = tempList.size();i > 0;i--){
			list.add(tempList.get(i-1));
		}
		Collections.sort(list, new Comparator<GetRequestListRequest.RequsetModel>() {
			@Override
			public int compare(GetRequestListRequest.RequsetModel b1, GetRequestListRequest.RequsetModel b2) {
				return b2.datetime.compareTo(b1.datetime);
			}
		});
		
		adapter.notifyDataSetChanged();
	}
}
