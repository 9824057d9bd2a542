/*
 * Shows the selected songs kept on the device in the "song" preferences file, each stored as a
 * JSON string and parsed with Gson. onViewCreated and refreshListView both rebuild the list from
 * those preferences, sort it newest first and resize the list view to the full height of its rows.
 * Delete clicks from the adapter are passed on to the listener set with setOnDelClickListener, and
 * scroll events go to myRecordListener when one is set. pager_0 and pager_4 broadcast a "Pager"
 * intent that carries a page number. The list is filled only from the preferences, and
 * onLoadSuccess leaves it untouched.
 */
package com.pelvania.changxiba.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.adapter.HadSelectedAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetRequestListRequest;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.utils.ChannelAddress;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class HadSelectedFragment extends BaseFragment implements
		BaseListView.OnLoadListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		HadSelectedAdapter.OnDelClickListener {
	/**
	 * Shared with the adapter by reference; refreshListView clears and refills this same instance,
	 * so the adapter never needs a new list.
	 */
	public List<GetRequestListRequest.RequsetModel> list = new ArrayList<GetRequestListRequest.RequsetModel>();
	private HadSelectedAdapter adapter;
	public ListView listView;
	public double axisX, axisY;
	private Preferences.Session session;
	private OnDelClickListener onDelClickListener;
	/**
	 * onScroll sets this to whether the first row is at the top.
	 */
	private boolean refresh = true;
	/**
	 * Optional; onScroll checks it for null before forwarding.
	 */
	public myRecordListener myRecordListener;
	private View pager_View;
	private TextView pager_title;

	/** The preferences keep no order, so the entries are sorted by their date, newest first. */
	private static final Comparator<GetRequestListRequest.RequsetModel> NEWEST = new Comparator<GetRequestListRequest.RequsetModel>() {
		@Override
		public int compare(GetRequestListRequest.RequsetModel b1, GetRequestListRequest.RequsetModel b2) {
			// The arguments are swapped to get descending order, and a null date in b2 throws.
			return b2.getDate().compareTo(b1.getDate());
		}
	};

	public static HadSelectedFragment newInstance() {
		final HadSelectedFragment fragment = new HadSelectedFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hadselected_layout, null);
	}

	public void setOnDelClickListener(OnDelClickListener onDelClickListener) {
		this.onDelClickListener = onDelClickListener;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundColor(Color.rgb(255, 255, 255));
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		adapter = new HadSelectedAdapter(getActivity(), list);
		adapter.setOnDelClickListener(this);
		listView.setAdapter(adapter);
		pager_View = view.findViewById(R.id.pager_View);
		SharedPreferences preferences = getContext().getSharedPreferences(
				"song", Context.MODE_PRIVATE);
		// getAll returns every key in the file, so each stored value must be a string; any other
		// type makes getString throw ClassCastException.
		Map<String, ?> all = preferences.getAll();
		List<GetRequestListRequest.RequsetModel> tempList = new ArrayList<GetRequestListRequest.RequsetModel>();
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			String key = entry.getKey();
			String value = preferences.getString(key, "123");
			Gson gson = new Gson();
			GetRequestListRequest.RequsetModel requsetModel = gson.fromJson(value,
					GetRequestListRequest.RequsetModel.class);
			tempList.add(requsetModel);

			int cout = tempList.size();
			// Inside the loop tempList is never empty, so this only ever hides pager_View. With no
			// stored entries the loop does not run, and pager_View keeps its layout visibility.
			if (cout == 0) {
				pager_View.setVisibility(View.VISIBLE);
			} else {
				pager_View.setVisibility(View.INVISIBLE);
			}
		}
		// newest entries first
		for (int i = tempList.size(); i > 0; i--) {
			// Copies tempList back to front. Collections.sort is stable, so this reversed order
			// decides where entries with equal dates end up.
			list.add(tempList.get(i - 1));
		}
		Collections.sort(list, NEWEST);
		adapter.notifyDataSetChanged();
		// Runs after the list is filled, since the height is summed from the current rows.
		setListViewHeightBasedOnChildren(listView);
	}

	public void pager_0() {
		Intent it = new Intent();
		// Any receiver registered for the "Pager" action gets data 0; pager_4 sends 4 the same
		// way.
		it.setAction("Pager");
		it.putExtra("data", 0);
		sendBroadcast(it);
	}

	public void pager_4() {
		Intent it = new Intent();
		it.setAction("Pager");
		it.putExtra("data", 4);
		sendBroadcast(it);
	}

	private void sendBroadcast(Intent it) {
		// getContext returns null once the fragment is detached, so calling this then would throw.
		getContext().sendBroadcast(it);
	}

	@Override
	public BaseClient onLoad(int current_page, int page_size) {
		ChannelAddress address = ChannelAddress.getInstance();
		axisX = address.getChannelaxisX();
		axisY = address.getChannelaxisY();
		// Builds a song-list request for the channel location with the fixed argument 3, and also
		// stores the coordinates in axisX and axisY.
		final GetSongListRequest request = new GetSongListRequest(
				getActivity(), new GetSongListRequest.Params(current_page,
						page_size, APP.getSession().getSid(), 3, axisX, axisY));
		if (refresh) {
		}
		return request;
	}

	@Override
	public boolean onLoadSuccess(Object obj, int current_page, int page_size) {

		// Always reports false and does not read the result.
		return false;
	}

	@Override
	public void onError(String msg) {

	}

	@Override
	public com.pelvania.changxiba.android.widget.BaseListView.Type getRequestType() {
		return BaseListView.Type.PAGE;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void ondelclick(GetRequestListRequest.RequsetModel model) {
		// setOnDelClickListener must have been called first, or this throws a
		// NullPointerException.
		onDelClickListener.onHadSelecteddelclick(model);
	}

	@Override
	public void onItemClick(GetRequestListRequest.RequsetModel model) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (myRecordListener != null) {
			myRecordListener.myRecordScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
		// True exactly when the top row is the first visible one.
		refresh = (firstVisibleItem == 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public interface OnDelClickListener {
		public void onHadSelecteddelclick(GetRequestListRequest.RequsetModel model);
	}

	public interface myRecordListener {
		public void myRecordScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	public void refreshListView() {
		// The pager view is shown first because the list is now empty. It is hidden again below as
		// soon as one stored entry is read.
		list.clear();
		int cout = list.size();
		if (cout == 0) {
			pager_View.setVisibility(View.VISIBLE);
		} else {
			pager_View.setVisibility(View.INVISIBLE);
		}
		SharedPreferences preferences = getContext().getSharedPreferences(
				"song", Context.MODE_PRIVATE);
		Map<String, ?> all = preferences.getAll();

		List<GetRequestListRequest.RequsetModel> tempList = new ArrayList<GetRequestListRequest.RequsetModel>();
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			String key = entry.getKey();
			String value = preferences.getString(key, "123");
			Gson gson = new Gson();
			GetRequestListRequest.RequsetModel requsetModel = gson.fromJson(value, GetRequestListRequest.RequsetModel.class);

			tempList.add(requsetModel);

			if (tempList.size() == 0) {
				pager_View.setVisibility(View.VISIBLE);
			} else {
				pager_View.setVisibility(View.INVISIBLE);
			}
		}

		// The same reverse-then-sort steps as in onViewCreated, so entries with equal dates are
		// placed the same way.
		for (int i = tempList.size(); i > 0; i--) {
			list.add(tempList.get(i - 1));
		}
		Collections.sort(list, NEWEST);

		adapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(listView);

	}

	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there is nothing to measure, and the height is left as it is.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// Each row is built fresh and measured with no size limit, since 0 is an UNSPECIFIED
			// MeasureSpec.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: 3 rows of 100 px with a 2 px divider give
		// 300 + 2 * 2 = 304, and an empty list gives 0.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		// With this fixed height the ListView is as tall as all its rows, so it lays out every row
		// instead of scrolling inside itself.
		listView.setLayoutParams(params);
	}
}
