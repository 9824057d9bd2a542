/*
 * Shows a paged song list in a BaseListView. onViewCreated wires the adapter and this fragment as
 * the load listener, then starts the first load. The list view asks onLoad for a
 * GetSongListRequest per page and passes the reply to onLoadSuccess, which merges it into the list
 * field the adapter shares. The refresh flag makes replies replace the list until it is dropped,
 * and onRefresh copies a changed isattention from the adapter back onto matching rows.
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
import com.pelvania.changxiba.android.adapter.NewestAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.utils.ChannelAddress;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 最新
 */

public class NewestFragment extends BaseFragment implements BaseListView.OnLoadListener,
        AdapterView.OnItemClickListener, NewestAdapter.refresh {

    public static NewestFragment newInstance() {
        NewestFragment fragment = new NewestFragment();
        return fragment;
    }

    /**
     * The adapter is built on this same list object, so edits here show once notifyDataSetChanged
     * runs.
     */
    public List<GetSongListRequest.Song> list = new ArrayList<>();
    public NewestAdapter adapter;
    public BaseListView listView;
    private boolean refresh;
    private Preferences.Session session;
    public View pager_view;

    private double axisX;
    private double axisY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.newest_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.rgb(255, 255, 255));
        listView = (BaseListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pager_view = view.findViewById(R.id.pager_View);
        adapter = new NewestAdapter(getActivity(), list);
        adapter.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.load(true);
        // While this is true, onLoadSuccess treats every reply as the first page and clears the
        // list.
        refresh = true;
    }

    @Override
    public BaseClient onLoad(int offset, int limit) {
        // The channel coordinates are read again for every page, so each request carries the
        // current values from the ChannelAddress singleton.
        ChannelAddress channelAddress = ChannelAddress.getInstance();
        axisX = channelAddress.getChannelaxisX();
        axisY = channelAddress.getChannelaxisY();

        // Params are the page offset and size, the session sid, the constant 3 and the two
        // coordinates; PraiseFragment sends 1 in the same place.
        GetSongListRequest request = new GetSongListRequest(getActivity(), new GetSongListRequest.Params(offset, limit, APP.getSession().getSid(), 3, axisX, axisY));
        return request;
    }

    @Override
    public boolean onLoadSuccess(Object object, int offset, int limit) {
        GetSongListRequest.Result result = (GetSongListRequest.Result) object;
        // With refresh false, offset 1 clears and offset 2 appends; with refresh true, any offset
        // clears.
        if ((refresh ? 1 : offset) == 1) {
            list.clear();
        }

        // Handler() binds to the calling thread's looper, so refresh is cleared there 100 ms after
        // this reply.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh = false;
            }
        }, 100);

        list.addAll(result.list);
        int num = list.size();
        if (num == 0) {
            // An empty merged list hides the list view itself; pager_view is not touched.
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

        // True only for a full page: with limit 20, a reply of 20 songs returns true and one of 7
        // returns false.
        return result.list.size() < limit ? false : true;
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public BaseListView.Type getRequestType() {
        return BaseListView.Type.PAGE;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The start index is the row position minus one, so tapping row 1 opens the player at song
        // 0.
        ListeningActivity.open(getActivity(), list, position - 1);
    }

    @Override
    public void onRefresh(GetSongListRequest.Song model) {
        // Every row with the same sid gets the new isattention, so duplicate entries of one song
        // stay in step.
        for (int i = 0; i < list.size(); i++) {
            GetSongListRequest.Song song = list.get(i);
            if (song.sid.equals(model.sid)) {
                song.isattention = model.isattention;
            }
        }
        adapter.notifyDataSetChanged();

    }
}
