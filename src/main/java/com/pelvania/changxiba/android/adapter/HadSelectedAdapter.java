/*
 * Lists requested accompaniment songs, each with a sing button that opens RecordActivity for that
 * record. On every bind the inner file class checks app-private storage for the accompaniment
 * file. It compares the file's size with the record's accompanysize and feeds the result into the
 * row's progress bar. The Context must be an Activity and is held weakly so the adapter does not
 * keep it alive. Row taps and long taps go to an OnDelClickListener that must be registered first.
 */
package com.pelvania.changxiba.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.RecordActivity;
import com.pelvania.changxiba.android.fragment.network.GetRequestListRequest;
import com.hb.views.PinnedSectionListView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HadSelectedAdapter extends BaseAdapter implements Serializable, PinnedSectionListView.PinnedSectionListAdapter {
	private Context context;

	private List<GetRequestListRequest.RequsetModel> list;

	private ProgressBar progressBar;

	private URLConnection connection;
	private InputStream inputStream;
	private OutputStream outputStream;
	private int FileLength;
	private int DownedFileLength;
	private ArrayList<Integer> lengthList = new ArrayList<>();
	private HashMap<Integer, ViewHolder> holderMap = new HashMap<>();
	private HashMap<Integer, file> filesMap = new HashMap<>();
	private float fileSize;
	private WeakReference<Activity> weak;

	public HadSelectedAdapter(Context context, List<GetRequestListRequest.RequsetModel> list) {
		super();
		this.context = context;
		// The cast throws ClassCastException if context is not an Activity. weak.get() returns
		// null once the Activity is collected, and both RecordActivity.open and the file-path
		// lookup depend on it.
		this.weak = new WeakReference<Activity>((Activity) context);
		this.list = list;
	}

	private OnDelClickListener onDelClickListener;

	public void setOnDelClickListener(OnDelClickListener onDelClickListener) {
		this.onDelClickListener = onDelClickListener;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.request_song_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list.size() > 0) {
			/*** 绑定控件属性变量start ***/
			final GetRequestListRequest.RequsetModel model = list.get(position);
			holder.jumu.setText(model.operasname);
			holder.name.setText(model.accompanyname);
			holder.singer.setText(model.singername);
			holder.accompanyname.setText(model.accompanyname);

			// The tag records the bound position; the click handler itself uses the captured
			// position.
			holder.download.setTag(position);
			holder.progressBar.setMax(100);
			holder.headView.setVisibility(View.GONE);
			/*** 绑定控件属性变量end ***/
		}
		/** 存储holder start **/
		holderMap.put(position, holder);
		filesMap.put(position, new file(0));
		/** 存储holder end **/

		holder.download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the list at click time, so if the list changed since binding, the record
				// now at that position is opened.
				GetRequestListRequest.RequsetModel model = list.get(position);
				RecordActivity.open(weak.get(), model);
			}
		});

		// Resets visibility and button background on each bind, clearing any state a recycled row
		// carried over.
		holderViewStyle(holder, position);
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Throws NullPointerException if no OnDelClickListener was registered.
				onDelClickListener.ondelclick(list.get(position));
				return true;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelClickListener.onItemClick(list.get(position));
			}
		});
		convertView.setBackgroundColor(Color.rgb(241, 241, 241));
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	public static class ViewHolder {
		private TextView headText;
		private TextView jumu;
		private TextView name;
		private TextView singer;
		private TextView accompanyname;
		private LinearLayout headView;
		private Button download;
		private View bubble;
		private ProgressBar progressBar;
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
		}
	}

	public interface OnDelClickListener {
		void ondelclick(GetRequestListRequest.RequsetModel model);

		void onItemClick(GetRequestListRequest.RequsetModel model);
	}


	private void holderViewStyle(ViewHolder holder, int position) {

		// Reads the file's current size from the file system on every bind.
		file fileState = new file(position, list);

		holder.singer.setVisibility(View.VISIBLE);
		holder.accompanyname.setVisibility(View.VISIBLE);
		holder.bubble.setVisibility(View.VISIBLE);
		// The bar is hidden, but its progress is still set; length stays 0 unless the file is
		// partially downloaded.
		holder.progressBar.setVisibility(View.INVISIBLE);
		holder.progressBar.setProgress(fileState.length);
		holder.download.setBackgroundResource(R.drawable.button_sing);
	}

	// Download state of an accompaniment file: 0 missing, 1 partial, 2 complete
	public class file {
		private int type;
		private int length;

		/**
		 * Placeholder state with length 0 and no disk check.
		 */
		public file(int type) {
			this.type = type;
		}

		public file(int position, List<GetRequestListRequest.RequsetModel> list) {
			// The file name is songguid followed by songformat, placed in a subfolder of the app's
			// files directory.
			String fileName = list.get(position).songguid + list.get(position).songformat;
			String filePath = weak.get().getApplicationContext().getFilesDir().getAbsolutePath() + "/CCTV11_Download/" + fileName;
			Log.d(filePath, "路径");
			File localFile = new File(filePath);
			if (!localFile.exists()) {
				type = 0;
			} else if ((int) localFile.length() < Integer.parseInt(list.get(position).accompanysize)) {
				type = 1;
				Log.d("本地" + (int) localFile.length(), "下载" + Integer.parseInt(list.get(position).accompanysize));
				length = (int) localFile.length();
			} else {
				Log.d("本地" + (int) localFile.length(), "下载" + Integer.parseInt(list.get(position).accompanysize));
				type = 2;
			}
		}
	}
}
