/*
 * Shows a sectioned list of requestable songs in which each row can download its accompaniment
 * file, cancel that download, or open recording once the file is complete. getView binds each row
 * and picks its header: either a fixed label over a leading block of latest entries, or the pinyin
 * of the first entry in each letter group. The inner file class derives a row's state from the
 * file on disk, a saved expected size in the "fileSize" preferences and the in-memory
 * downloadList. MyTask streams a file into the download subdirectory of the app's files directory
 * and reports progress to the row holder kept in holderMap. On completion it saves the song's JSON
 * and byte size, which later state checks read to treat the file as complete. A cancel click and
 * the running task share the is/os streams and the downloadingID and cancle fields.
 */
package com.pelvania.changxiba.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.RecordActivity;
import com.pelvania.changxiba.android.RequestSongActivity;
import com.pelvania.changxiba.android.fragment.network.GetRequestListRequest.RequsetModel;
import com.google.gson.Gson;
import com.hb.views.PinnedSectionListView.PinnedSectionListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * isItemViewTypePinned returns false for every type, so no view is pinned by the list itself; each
 * row shows or hides its own headView instead.
 */
public class RequestListAdapter extends BaseAdapter implements
		Serializable, PinnedSectionListAdapter {

	private Context context;
	private List<RequsetModel> list;

	private ArrayList<Integer> lengthList = new ArrayList<Integer>();
	/**
	 * Count of leading "latest" entries. It is recomputed on every getView call, so it follows
	 * whatever RequestSongActivity.getLength() returns at bind time.
	 */
	private int length;
	/**
	 * The constructor casts context to Activity, so passing any other Context throws
	 * ClassCastException. The activity supplies the files directory, preferences,
	 * RecordActivity.open and the UI thread.
	 */
	private WeakReference<Activity> weak;
	public RequestListAdapter(Context context,
			List<RequsetModel> list) {
		super();
		this.context = context;
		this.weak = new WeakReference<Activity>((Activity) context);

		this.list = list;
		System.out.println("==="+list.size());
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null pinyin on the first entry means the list opens with a latest block whose size
		// comes from the activity. Otherwise length is 0 and every row is grouped by letter.
		if(list.get(0).accompanynameping == null){
			length = RequestSongActivity.getLength();
		}else{
			length = 0;
		}
		System.out.println("length == "+length);
		ViewHolder holder;
		// Standard view recycling: a new row is inflated only when none is offered, and its holder
		// is kept in the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.request_song_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list.size() > 0) {
			RequsetModel model = list.get(position);
			holder.jumu.setText(model.operasname);
			holder.name.setText("/" + model.accompanyname);
			holder.singer.setText(model.singername);
			holder.accompanyname.setText("“" + model.accompanyname + "”");
			// The button carries the position it is currently bound to. The click handler and the
			// task callbacks read it back to find the row, and because views are recycled it is
			// rebound on every call.
			holder.download.setTag(position);
			holder.progressBar.setMax(100);

			// With length 3, positions 0 to 2 form the latest block and only position 0 shows the
			// fixed label. From position 3 on, a row shows its header only if it is the first
			// entry whose pinyin starts with the same char. For pinyins "ba", "bo", "ce" at 3 to
			// 5, rows 3 and 5 show headers, with the full pinyin string as their text.
			if(position < length){
				if (position == 0) {
					holder.headView.setVisibility(View.VISIBLE);
					holder.headText.setText("最新唱段");
				} else {
					holder.headView.setVisibility(View.GONE);
				}
			}else{
				int section = getSectionForPosition(position);
				if (position == getPositionForSection(section)) {
					holder.headView.setVisibility(View.VISIBLE);
					holder.headText.setText(model.accompanynameping);
				} else {
					holder.headView.setVisibility(View.GONE);
				}
			}
			
		}
		// Keyed by position, so a recycled view's holder ends up stored under every position it
		// has shown. Callbacks compare the button tag with their index before drawing.
		holderMap.put(position, holder);
		filesMap.put(position, new file(0));
		holder.download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();

				System.out.println("------------- index" + index);
				ViewHolder holder = holderMap.get(index);
				// State is recomputed from disk and downloadList on every click rather than
				// cached.
				file file = new file(position,list);

				if (file.type == 0) {// 没有下载
					if (v == holder.download) {
						System.out.println("下载");
						
						// The id is added before the task starts, so a state check sees type 1
						// even before any bytes reach the disk.
						downloadList.add(list.get(index).songguid);

						holder.singer.setVisibility(View.INVISIBLE);
						holder.accompanyname.setVisibility(View.INVISIBLE);
						holder.bubble.setVisibility(View.INVISIBLE);
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.start.setVisibility(View.VISIBLE);
						holder.end.setVisibility(View.VISIBLE);

						holder.download
								.setBackgroundResource(R.drawable.button_cancel);

						progressBar = holder.progressBar;

						
						holder.progressBar.setProgress(0);
						holder.start.setText("0.00");
						holder.end.setText("0.00");
						
						DownedFileLength = 0;

						String indexString = index + "";
						String path = list.get(index).Accompanyurl;
						System.out.println("url ========= " + path);
						MyTask myTask = new MyTask();
						// AsyncTask params are strings, so the index travels as decimal text and
						// doInBackground parses it back.
						myTask.execute(path, indexString);

						// The task is kept so a later cancel on a row that is not the active
						// download can cancel it.
						taskMap.put(index, myTask);
					}

				} else if (file.type == 1) {
					System.out.println("取消");
					// If this song owns the open streams, cancle is set first and then the streams
					// are closed. The blocked read throws, and the task's catch sees cancle and
					// skips the error toast.
					if (!downloadingID.equals("")) {
						if (downloadingID.equals(list
								.get(index).songguid)) {
							cancle = true;
							try {
								os.close();
								is.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taskMap.get(index) != null) {
							// Any other queued task for this row is cancelled instead, because
							// only the active download owns is and os. A row left part-downloaded
							// by an earlier session has none.
							taskMap.get(index).cancel(true);
						}
					}
					

					// Removing the id keeps the next state check from reporting type 1 because of
					// downloadList.
					downloadList.remove(list.get(index).songguid);

					
					holder.download
					.setBackgroundResource(R.drawable.button_sing);
					
					holder.singer.setVisibility(View.VISIBLE);
					holder.accompanyname.setVisibility(View.VISIBLE);
					holder.bubble.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.start.setVisibility(View.INVISIBLE);
					holder.end.setVisibility(View.INVISIBLE);

					holder.download
							.setBackgroundResource(R.drawable.button_download);

					// Deleting the partial file returns the row to type 0. If downloadFile rejects
					// the name, nothing is deleted.
					try {
						File f = downloadFile(list.get(index).songguid
								+ list.get(index).songformat);

						deleteFile(f);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					// Type 2 means the file is complete, so the click opens recording for this
					// row's song.
					RequsetModel model = list.get(position);
					RecordActivity.open(weak.get(),model);
				}

			}
		});

		// Runs after the header binding so a recycled view takes the download look of its new
		// position, whatever its previous song showed.
		holderViewStyle(holder, position);

		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return false;
	}

	/**
	 * Returns the char code of the pinyin's first letter; for example, "ba" gives 98. A null
	 * pinyin throws, and getView calls this only at or past length.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).accompanynameping.charAt(0);
	}

	public int getPositionForSection(int section) {
			// Every entry is searched, and null pinyin (the latest block) is skipped. Returns -1
			// when no entry starts with the section letter.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).accompanynameping;
				if(null != sortStr){
					char firstChar = sortStr.charAt(0);
					if (firstChar == section) {
						return i;
					}
				}				
			}
		return -1;
	}

	/**
	 * Static, so holders keep no reference to the adapter. They cache each row's view lookups once
	 * per inflated view.
	 */
	public static class ViewHolder {
		private TextView headText;
		private LinearLayout headView;

		private TextView jumu;
		private TextView name;
		private TextView singer;
		private TextView accompanyname;
		private Button download;
		private View bubble;

		private ProgressBar progressBar;
		private TextView start;
		private TextView end;

		public ViewHolder(View view) {
			headText = (TextView) view.findViewById(R.id.headText);
			headView = (LinearLayout) view.findViewById(R.id.headView);

			jumu = (TextView) view.findViewById(R.id.jumu);
			name = (TextView) view.findViewById(R.id.name);
			singer = (TextView) view.findViewById(R.id.singer);
			accompanyname = (TextView) view.findViewById(R.id.accompanyname);

			download = (Button) view.findViewById(R.id.downloaded_btn);
			bubble = view.findViewById(R.id.bubble_bg);

			progressBar = (ProgressBar) view.findViewById(R.id.progress);
			start = (TextView) view.findViewById(R.id.start);
			end = (TextView) view.findViewById(R.id.end);
		}
	}

	/**
	 * Deletes recursively: a directory's children go first, then the directory itself. A path that
	 * does not exist is left alone.
	 */
	public void deleteFile(File file) {

		if (file.exists()) {

			if (file.isFile()) {
				file.delete();

			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {

					deleteFile(files[i]);

				}

			}
			file.delete();
		}
	}

	/**
	 * Resolves a name under the download directory and rejects any name whose canonical path
	 * leaves it; for example, "../x" throws IOException. It does not create the directory.
	 */
	private File downloadFile(String filename) throws IOException {
		File dir = new File(weak.get().getApplicationContext().getFilesDir(),
				"CCTV11_Download");
		File target = new File(dir, filename);
		if (!target.getCanonicalPath().startsWith(
				dir.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid file name: " + filename);
		}
		return target;
	}

	/**
	 * Maps the three file states to a row look: 0 shows the download button, 1 shows the progress
	 * bar and cancel button, and 2 shows the sing button.
	 */
	private void holderViewStyle(ViewHolder holder, int position) {
		file file = new file(position,list);

		if (file.type == 0) {
			holder.singer.setVisibility(View.VISIBLE);
			holder.accompanyname.setVisibility(View.VISIBLE);
			holder.bubble.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.start.setVisibility(View.INVISIBLE);
			holder.end.setVisibility(View.INVISIBLE);

			holder.download.setBackgroundResource(R.drawable.button_download);
		} else if (file.type == 1) {
			holder.singer.setVisibility(View.INVISIBLE);
			holder.accompanyname.setVisibility(View.INVISIBLE);
			holder.bubble.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			// For a partial file this is the byte count found on disk.
			holder.progressBar.setProgress(file.length);
			holder.start.setVisibility(View.VISIBLE);
			holder.end.setVisibility(View.VISIBLE);

			holder.download.setBackgroundResource(R.drawable.button_cancel);
		} else {
			holder.singer.setVisibility(View.VISIBLE);
			holder.accompanyname.setVisibility(View.VISIBLE);
			holder.bubble.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.progressBar.setProgress(file.length);
			holder.start.setVisibility(View.INVISIBLE);
			holder.end.setVisibility(View.INVISIBLE);

			holder.download.setBackgroundResource(R.drawable.button_sing);
		}

	}

	private HashMap<Integer, ViewHolder> holderMap = new HashMap<Integer, ViewHolder>();
	private HashMap<Integer, file> filesMap = new HashMap<Integer, file>();
	private HashMap<Integer, MyTask> taskMap = new HashMap<Integer, MyTask>();

	private List<String> downloadList = new ArrayList<String>();

	/**
	 * Holds a snapshot of one row's download state, computed from disk and preferences when it is
	 * constructed.
	 */
	public class file {
		private int type;
		// type 2 = 安装在设备 ， type 1 = 正在下载，type 0 没有下载
		private int length;

		public file(int position,List<RequsetModel> list) {
			// 0 下载， 1 下载中， 2 唱这首歌
			String filename = list.get(
					position).songguid
					+ list.get(position).songformat;

			String savePathString = weak
					.get().getApplicationContext()
					.getFilesDir().getAbsolutePath()
					+ "/CCTV11_Download/"
					+ filename;
			File file = new File(savePathString);

			// A file counts as present only when it exists, has bytes and the song has a non-empty
			// guid. Anything else falls to the downloadList check.
			if (file.exists() && (int)file.length() > 0 && list.get(position).songguid != null
					&& list.get(position).songguid.length() != 0) {
				SharedPreferences sharedPreferences = weak
						.get().getSharedPreferences(
								"fileSize", Context.MODE_PRIVATE);
				String key = list.get(position).songguid
						+ "size";

				String fileSize = sharedPreferences.getString(key, "");
				// The saved size is written as a float string. For example, with "1048576.0" saved
				// and 524288 bytes on disk, the file is type 1 with length 524288. With no saved
				// size it is also type 1, as after an interrupted session.
				if (fileSize.equals("") || (int)file.length() < Float.parseFloat(fileSize)) {

					type = 1;// 下载中
					length = (int) file.length();
				} else {
					type = 2;// 下载完成
				}
			} else {

				type = 0;// 没有下载
				// A song with no file yet still reads as downloading while its id is in
				// downloadList.
				for (int i = 0; i < downloadList.size(); i++) {
					if (downloadList.get(i).equals(
							list.get(position).songguid)) {
						type = 1;
					}
				}
			}
		}

		/**
		 * Sets only the state. The length stays 0.
		 */
		public file(int type) {
			this.type = type;
		}

	}

	private int FileLength;
	private int DownedFileLength;
	private URLConnection connection;
	private InputStream inputStream;
	private OutputStream outputStream;

	private ProgressBar progressBar;
	
	/**
	 * Guid of the song whose streams are held in is and os. It is set only after both streams
	 * open, so until a first download opens, a cancel closes nothing.
	 */
	private String downloadingID = "";
	/**
	 * Set by a cancel click before it closes the streams. The failure handler on the UI thread
	 * reads it and resets it, and it suppresses the error toast for a user cancel.
	 */
	private boolean cancle;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (!Thread.currentThread().isInterrupted()) {

				ViewHolder holder = holderMap.get(msg.arg1);

				switch (msg.what) {
				case 0:

					holder.progressBar.setMax(FileLength);

					System.out.println("--------------------start = "
							+ FileLength);

					filesMap.put(msg.arg1, new file(1));

					break;
				case 1:
					holder.progressBar.setProgress(DownedFileLength);
					int x = DownedFileLength * 100 / FileLength;

					System.out.println("--------------------" + x + "%");

					filesMap.put(msg.arg1, new file(1));

					break;
				case 2:
					holder.download.setBackgroundResource(R.drawable.button_sing);

					System.out.println("--------------------end");

					filesMap.put(msg.arg1, new file(2));

					break;
				}
			}

		}
	};

	private void DownFile(String urlString, int index) {

		try {
			URL url = new URL(urlString);
			connection = url.openConnection();
			if (connection.getReadTimeout() == 5) {
				Log.i("---------->", "当前网络有问题");
			}
			inputStream = connection.getInputStream();

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String savePAth = weak.get().getApplicationContext()
				.getFilesDir().getAbsolutePath()
				+ "/CCTV11_Download";

		File file = new File(savePAth);
		if (!file.exists()) {
			file.mkdir();
		}

		String filename = list.get(index).songguid
				+ list.get(index).songformat;

		File file2;
		try {
			file2 = downloadFile(filename);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (!file2.exists()) {
			try {
				file2.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Message message = new Message();
		message.arg1 = index;

		try {
			outputStream = new FileOutputStream(file2);
			byte[] buffer = new byte[4096];
			FileLength = connection.getContentLength();

			message.what = 0;

			handler.sendMessage(message);

			while (DownedFileLength < FileLength) {

				outputStream.write(buffer);
				DownedFileLength += inputStream.read(buffer);

				Log.i("-------->", "" + DownedFileLength);

				Message message1 = new Message();
				message1.arg1 = index;
				message1.what = 1;
				handler.sendMessage(message1);
			}

			Message message2 = new Message();
			message2.arg1 = index;
			message2.what = 2;
			handler.sendMessage(message2);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared between the newest task and the cancel click. Each task overwrites them, so cancel
	 * can reach only the most recent task's streams.
	 */
	private InputStream is;
	private OutputStream os;
	/**
	 * Content length of the current download, or -1 when the server gives none. It is a float so
	 * that count / fileSize divides as a float.
	 */
	private float fileSize;

	/**
	 * doInBackground runs on a worker thread, and onProgressUpdate runs on the UI thread. Progress
	 * values are percent, index, bytes so far and total bytes.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			System.out.println("------------- 开始");
			
			is = null;
			os = null;

			String sdpath = weak.get()
					.getApplicationContext().getFilesDir()
					.getAbsolutePath() + "/CCTV11_Download/";
			File f = new File(sdpath);
			try {
				if (!f.exists()) {
					f.mkdir();
				}
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Only a 6000 ms connect timeout is set, so a stalled read waits until the stream
				// closes.
				conn.setConnectTimeout(6000);
				conn.connect();
				int index = Integer.parseInt(params[1]);
				String filename = list.get(
						index).songguid
						+ list.get(index).songformat;
				is = conn.getInputStream();
				// An IOException here, for a name that leaves the download directory, ends in the
				// catch like any failed download.
				os = new FileOutputStream(downloadFile(filename));
				fileSize = conn.getContentLength();
				downloadingID = list.get(
						index).songguid;
				System.out.println("------------- 文件：" + filename);
				byte[] buf = new byte[512];
				int ch = -1;
				int count = 0;
				while ((ch = is.read(buf)) != -1) {
					os.write(buf, 0, ch);
					count += ch;
					// For example, 262144 bytes of 1048576 gives 0.25 * 100 = 25. When the length
					// is unknown, the -1 divisor makes this negative until the block below posts
					// 100.
					int pro = (int) ((count / fileSize) * 100);

					publishProgress(pro, index, count, (int) fileSize);

					// 更新进度
					System.out.println("-------------" + pro);

					// Flushing each chunk keeps the file length on disk in step with count, which
					// is what the state check reads as a partial length.
					os.flush();
				}
				// With no length given, the end of the stream is the end of the file.
				if (fileSize < 0) {
					fileSize = count;
					publishProgress(100, index, count, count);
				}

			} catch (final Exception e) {
				// The try's index is out of scope here, so it is parsed again. This catch handles
				// both network errors and the exception from a stream closed by cancel.
				final int index = Integer.parseInt(params[1]);
				new Thread() {
					@Override
					public void run() {
						// The extra thread only posts the runnable, and the work itself runs on
						// the UI thread.
						weak.get().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								
								// With cancle false the failure is real, so the user is warned and
								// the partial file and id are dropped. With cancle true the click
								// already cleaned up, and only the flag is reset.
								if(!cancle){
									Toast.makeText(weak.get(), "文件有误，无法下载",
											Toast.LENGTH_SHORT).show();
									cancle = false;
									// A failed download is dropped as a cancelled one is, so the
									// row reads as not downloaded.
									downloadList.remove(list.get(index).songguid);
									try {
										deleteFile(downloadFile(list.get(index).songguid + list.get(index).songformat));
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}else{
									cancle = false;
								}
								
								// Puts the row back to its not-downloaded look. The last
								// background set, button_download, is the one that shows. A row
								// view recycled for another song is left to that song.
								ViewHolder holder = holderMap.get(index);
								if (!Integer.valueOf(index).equals(holder.download.getTag())) {
									return;
								}

								holder.download
										.setBackgroundResource(R.drawable.button_sing);

								holder.singer.setVisibility(View.VISIBLE);
								holder.accompanyname.setVisibility(View.VISIBLE);
								holder.bubble.setVisibility(View.VISIBLE);
								holder.progressBar
										.setVisibility(View.INVISIBLE);
								holder.start.setVisibility(View.INVISIBLE);
								holder.end.setVisibility(View.INVISIBLE);

								holder.download
										.setBackgroundResource(R.drawable.button_download);

							}
						});
					}
				}.start();

				e.printStackTrace();
			} finally {
				// The streams stay null if the failure happens before they open.
				try {

					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// The result is unused, and onPostExecute adds no behaviour.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			ViewHolder holder = holderMap.get(values[1]);
			// A row view recycled for another song keeps its holder under this index too; its
			// views are left to the song it shows.
			boolean shown = values[1].equals(holder.download.getTag());
			if (shown) {
				holder.progressBar.setProgress(values[0]);

				// Converts bytes to decimal megabytes with two places; for example, 1500000 bytes
				// shows as "1.50M".
				double s = values[2] / 1E06;
				String sS = String.format("%.2f", s);
				double e = values[3] / 1E06;
				String eS = String.format("%.2f", e);

				holder.start.setText(sS + "M");
				holder.end.setText(eS + "M");
			}

			// A percent of 100 marks completion. It is reached when count equals the content
			// length, or when the unknown-length path posts it.
			if (values[0] == 100) {
				downloadList
						.remove(list.get(values[1])
								.songguid);

				filesMap.put(values[1], new file(2));

				if (shown) {
					holder.download.setBackgroundResource(R.drawable.button_sing);
					holder.singer.setVisibility(View.VISIBLE);
					holder.accompanyname.setVisibility(View.VISIBLE);
					holder.bubble.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.start.setVisibility(View.INVISIBLE);
					holder.end.setVisibility(View.INVISIBLE);
				}

				// 保存当前歌曲信息
				System.out.println("--------------------end");

				// The guid is the preferences key for both the song JSON and its size.
				String filename = list.get(values[1]).songguid;
				

				
				// Stores the whole song model as JSON in the "song" preferences under its guid.
				Gson gson = new Gson();
				String json = gson
						.toJson(list.get(values[1]));

				SharedPreferences mySharedPreferences = weak
						.get().getSharedPreferences("song",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString(filename, json);
				editor.commit();

				SharedPreferences sharedPreferences = weak
						.get().getSharedPreferences("fileSize",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor1 = sharedPreferences.edit();
				// Saved as a float string such as "1048576.0" under guid + "size". This is the
				// value the file constructor parses to decide between type 1 and type 2.
				editor1.putString(filename + "size", "" + fileSize);

				editor1.commit();
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}
}
