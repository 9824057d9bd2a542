/*
 * Shows the user's uploaded songs as rows with song name, opera name, singer, listen count and
 * praise count, taken from a caller-owned list. Taps and long taps on a row pass that row's record
 * to the single OnDelClickListener, which must be set before the first tap. setEdit stores the
 * edit flag and redraws the list.
 */
package com.pelvania.changxiba.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.fragment.network.GetMyUploadedSongRequest;
import com.hb.views.PinnedSectionListView;

import java.io.Serializable;
import java.util.List;

public class GetMyUploadedSongListAdapter extends BaseAdapter implements Serializable, PinnedSectionListView.PinnedSectionListAdapter {
	private Context context;
	private List<GetMyUploadedSongRequest.Model> list;
	private boolean edit;

	private OnDelClickListener onDelClickListener;

	public void setOnDelClickListener(OnDelClickListener onDelClickListener) {
		this.onDelClickListener = onDelClickListener;
	}

	public GetMyUploadedSongListAdapter(Context context, List<GetMyUploadedSongRequest.Model> list) {
		this.context = context;
		this.list = list;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
		// Makes the list rebind every visible row after the flag changes.
		this.notifyDataSetChanged();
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

	public boolean isEdit() {
		return edit;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final GetMyUploadedSongRequest.Model model = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myupdatedsong_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Long song names are cut to 13 characters
		if (model.accompanyname.length() < 13) {
			holder.categoryname.setText(model.accompanyname);
		} else {
			String songName = model.accompanyname.substring(0, 13);
			holder.categoryname.setText(songName + "...");
		}

		holder.jumuname.setText(model.operasname);
		holder.singername.setText(model.singername);
		holder.listencount.setText(model.listennum);
		holder.supportcount.setText(model.praisenum);
		// Set again on every bind, so a recycled row reports the record it now shows, captured in
		// model.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				onDelClickListener.ondelclick(model);
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelClickListener.onItemClick(model);
			}
		});

		// Set on every bind, so every row gets the same light grey, RGB 241,241,241.
		convertView.setBackgroundColor(Color.rgb(241, 241, 241));
		return convertView;
	}

	public static class ViewHolder {
		private TextView jumuname;// 剧目名称
		private TextView categoryname;// 歌曲名称
		private TextView singername;// 歌手姓名
		private TextView listencount;// 收听数量
		private TextView supportcount;// 支持数量

		public ViewHolder(View view) {
			jumuname = (TextView) view.findViewById(R.id.jumuname);
			categoryname = (TextView) view.findViewById(R.id.categoryname);
			singername = (TextView) view.findViewById(R.id.singername);
			listencount = (TextView) view.findViewById(R.id.listencount);
			supportcount = (TextView) view.findViewById(R.id.supportcount);
		}
	}

	/**
	 * Holds a record list exposed through list(); the adapter never creates or reads it.
	 */
	public class Result {
		private List<GetMyUploadedSongRequest.Model> list;

		public List<GetMyUploadedSongRequest.Model> list() {
			return list;
		}
	}

	public interface OnDelClickListener {
		void ondelclick(GetMyUploadedSongRequest.Model model);

		void onItemClick(GetMyUploadedSongRequest.Model model);
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
