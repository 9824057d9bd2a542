/*
 * Shows a paged list of songs fetched for the current channel location, and opens the player
 * screen when a row is tapped. onViewCreated wires the list view, the adapter and this fragment as
 * load and refresh listener, then starts the first load. The list view then asks onLoad for each
 * page's request and passes the answer to onLoadSuccess. The song list is shared by reference with
 * the adapter, so every change to it is followed by notifyDataSetChanged.
 */
package com.pelvania.changxiba.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.ListeningActivity;
import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.adapter.CityAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetSongListByAdrressRequest;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.utils.ChannelAddress;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class CityFragment extends BaseFragment implements BaseListView.OnLoadListener,
		AdapterView.OnItemClickListener,CityAdapter.refresh {
	public CityAdapter adapter;
	public List<GetSongListRequest.Song> list = new ArrayList<GetSongListRequest.Song>();
	public BaseListView listView;
	public View pager_view;
	private double axisX,axisY;
	private Preferences.Session session;
	/**
	 * While true, the next result replaces the whole list whatever its page number; onLoadSuccess
	 * clears it 100 ms after a load succeeds.
	 */
	private   boolean refresh;
	
	public static CityFragment newInstance() {
		final CityFragment fragment = new CityFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.city_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundColor(Color.rgb(255, 255, 255));
		listView = (BaseListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pager_view=view.findViewById(R.id.pager_View);
		adapter = new CityAdapter(getActivity(), list);
		adapter.setOnRefreshListener(this);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(this);
		listView.load(true);
		refresh = true;
	}

	@Override
	public BaseClient onLoad(int current_page, int page_size) {
		// The coordinates are read fresh from the shared ChannelAddress for every page, so a
		// location change takes effect from the next page on.
		ChannelAddress address=ChannelAddress.getInstance();
		axisX=address.getChannelaxisX();
		axisY=address.getChannelaxisY();
		final GetSongListByAdrressRequest request = new GetSongListByAdrressRequest(
				getActivity(), new GetSongListByAdrressRequest.Params(
						current_page, page_size,APP.getSession().getSid(),axisX,axisY));
		return request;
	}

	@Override
	public boolean onLoadSuccess(Object obj, int current_page, int page_size) {
		final GetSongListByAdrressRequest.Result result = (GetSongListByAdrressRequest.Result) obj;
		// Page 1 or a pending refresh starts the list over; for example, page 3 with refresh false
		// appends, and page 3 with refresh true clears first.
		if ((refresh?1:current_page) == 1){
			list.clear();
		}
		// A Handler made this way binds to the calling thread's looper, so the flag is reset on
		// that same thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refresh=false;
			}
		}, 100);
		list.addAll(result.list);
		int cout=list.size();
		// An empty list hides the list view entirely, and any result with songs shows it again.
		if(cout==0){
			listView.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		// Returns true only when the page came back full: with page_size 20, 20 songs give true
		// and 19 give false.
		return result.list.size() < page_size ? false : true;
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
		// Row positions run one ahead of list indices, so tapping position 3 opens the whole list
		// at song index 2.
		ListeningActivity.open(getActivity(), list, position-1);
	}

	@Override
	public void onRefresh(GetSongListRequest.Song model) {
		// Every entry with the same sid, duplicates included, takes the new isattention value, so
		// all rows for that song show the same follow state.
		for (int index = 0; index < list.size(); index++) {
			GetSongListRequest.Song p = list.get(index);
			if (p.sid.equals(model.sid)) {
				p.isattention = model.isattention;
			}
		}
		adapter.notifyDataSetChanged();
	}
}
