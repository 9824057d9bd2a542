/*
 * Shows a song list page by page in a BaseListView. onViewCreated sets this fragment as both the
 * load listener and the adapter's refresh listener, starts the first load and raises the refresh
 * flag. onLoad builds a GetSongListRequest for each page and onLoadSuccess merges the reply into
 * the list field the adapter shares; the flag makes replies replace the list until it is dropped
 * 100 ms after a reply. onRefresh pushes a changed isattention back onto every matching row.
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
import com.pelvania.changxiba.android.adapter.PraiseAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.utils.ChannelAddress;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 赞
 */

public class PraiseFragment extends BaseFragment implements BaseListView.OnLoadListener,
        AdapterView.OnItemClickListener, PraiseAdapter.refresh {

    public static PraiseFragment newInstance() {
        PraiseFragment fragment = new PraiseFragment();
        return fragment;
    }

    /**
     * The adapter is built on this list object, so edits here reach it once notifyDataSetChanged
     * runs.
     */
    public List<GetSongListRequest.Song> list = new ArrayList<>();
    public PraiseAdapter adapter;
    private boolean refresh;
    public BaseListView listView;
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
        return inflater.inflate(R.layout.praise_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.rgb(255, 255, 255));
        listView = (BaseListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pager_view = view.findViewById(R.id.pager_View);

        adapter = new PraiseAdapter(getActivity(), list);
        adapter.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.load(true);
        // While this is true, onLoadSuccess clears the list whatever the offset.
        refresh = true;

    }

    @Override
    public BaseClient onLoad(int offset, int limit) {
        // Coordinates are fetched from the ChannelAddress singleton for each page and kept in the
        // fields.
        ChannelAddress channelAddress = ChannelAddress.getInstance();
        axisX = channelAddress.getChannelaxisX();
        axisY = channelAddress.getChannelaxisY();

        // The fourth parameter is 1 here, where NewestFragment passes 3; the rest are the page
        // offset and size, the sid and the coordinates.
        GetSongListRequest request = new GetSongListRequest(getActivity(), new GetSongListRequest.Params(offset, limit, APP.getSession().getSid(), 1, axisX, axisY));
        return request;
    }

    @Override
    public boolean onLoadSuccess(Object object, int offset, int limit) {
        GetSongListRequest.Result result = (GetSongListRequest.Result) object;

        // With refresh false, offset 1 clears and offset 3 appends; with refresh true, both clear.
        if ((refresh ? 1 : offset) == 1) {
            list.clear();
        }
        // Handler() binds to the calling thread's looper, so the flag is cleared there 100 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh = false;
            }
        }, 100);

        list.addAll(result.list);
        int num = list.size();
        // An empty merged list hides the list view, not pager_view.
        if (num == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

        // For limit 10, ten songs return true and nine return false.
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
        // Row positions are shifted by one, so tapping row 2 starts playback at list index 1.
        ListeningActivity.open(getActivity(), list, position - 1);
    }

    @Override
    public void onRefresh(GetSongListRequest.Song model) {
        // All rows sharing the sid are updated, not just the first match.
        for (int i = 0; i < list.size(); i++) {
            GetSongListRequest.Song song =  list.get(i);
            if (song.sid.equals(model.sid)) {
                song.isattention = model.isattention;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
