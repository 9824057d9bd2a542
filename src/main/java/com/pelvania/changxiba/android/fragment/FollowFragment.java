/*
 * Shows a paged list of songs from users that the signed-in user follows, loading only when the
 * session holds both a sid and a pkey. The list view starts hidden and appears once a load returns
 * at least one song. unlogin checks the session again and either empties the list or reloads it.
 * onLoad builds each page's request with the session credentials, and onLoadSuccess merges the
 * result into the list shared with the adapter. Paging, the refresh flag, item taps and
 * follow-state sync work as in the city list.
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
import com.pelvania.changxiba.android.adapter.FollowAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetAttentionedUserSongListRequest;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class FollowFragment extends BaseFragment implements BaseListView.OnLoadListener,
		AdapterView.OnItemClickListener,FollowAdapter.refresh {
	public FollowAdapter adapter;
	public List<GetSongListRequest.Song> list = new ArrayList<GetSongListRequest.Song>();
	public BaseListView listView;
	public View pager_view;
	private Preferences.Session session;
	private   boolean refresh;

	public static FollowFragment newInstance() {
		final FollowFragment fragment = new FollowFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.follow_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundColor(Color.rgb(255, 255, 255));
		listView = (BaseListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pager_view=view.findViewById(R.id.pager_View);
		adapter = new FollowAdapter(getActivity(), list);
		adapter.setOnRefreshListener(this);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(this);
		// Hidden until a load fills it, so a signed-out user sees no list at all.
		listView.setVisibility(View.GONE);
		// Without both sid and pkey no request is made and the list stays hidden.
		if (APP.getSession().getSid()==null||APP.getSession().getPkey()==null) {
		
		}else {
		listView.load(true);
		refresh = true;
		}
	}

	@Override
	public BaseClient onLoad(int current_page, int page_size) {
		// The sid and pkey are read from the session again for every page.
		final GetAttentionedUserSongListRequest request = new GetAttentionedUserSongListRequest(
				getActivity(), new GetAttentionedUserSongListRequest.Params(
						current_page, page_size,APP.getSession().getSid(),APP.getSession().getPkey()));
		return request;
	}

	@Override
	public boolean onLoadSuccess(Object obj, int current_page, int page_size) {
		final GetAttentionedUserSongListRequest.Result result = (GetAttentionedUserSongListRequest.Result) obj;
		// A pending refresh or page 1 replaces the list, and later pages append to it.
		if ((refresh ? 1 : current_page) == 1) {
			list.clear();
		}
		// The flag is cleared 100 ms after each successful load, on the calling thread's looper.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refresh=false;
			}
		}, 100);
		list.addAll(result.list);

		int cout = list.size();
		if (cout == 0) {
			// With no songs the list view is hidden again, just as it is before the first load.
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		// True only for a full page: 10 songs with page_size 10 give true, and 9 give false.
		return result.list.size() < page_size ? false : true;
	}
	public void unlogin(){
		// Signed out, the list is emptied and hidden. Signed in, a fresh load starts and its first
		// result replaces the list.
		if (APP.getSession().getSid()==null||APP.getSession().getPkey()==null) {
			list.clear();
			listView.setVisibility(View.GONE);
		}else {
		listView.load(true);
		refresh = true;
		}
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
		// position - 1 maps row 1 to the first song in the list.
		ListeningActivity.open(getActivity(), list, position - 1);
	}

	@Override
	public void onRefresh(GetSongListRequest.Song model) {
		// Copies isattention onto every entry with a matching sid, so all rows for that song stay
		// in step.
		for (int index = 0; index < list.size(); index++) {
			GetSongListRequest.Song p = list.get(index);
			if (p.sid.equals(model.sid)) {
				p.isattention = model.isattention;
			}
		}
		adapter.notifyDataSetChanged();
	}

}
