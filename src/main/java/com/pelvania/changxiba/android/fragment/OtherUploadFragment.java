/*
 * Lists the songs uploaded by the singer passed in through the arguments and lets the user play or
 * delete them. onViewCreated builds the adapter over the list field and calls load, which fetches
 * uploads in one request and, on success, clears the list, refills it and installs a fresh
 * adapter. Delete clicks from the adapter are passed on to an outside OnDelClickListener, and
 * refreshListView applies the outcome: a full reload after an add, or removal of the row after a
 * delete. Taps convert each upload Model to a GetSongListRequest.Song through Gson before opening
 * ListeningActivity.
 */
package com.pelvania.changxiba.android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.ListeningActivity;
import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.adapter.GetMyUploadedSongListAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetMyUploadedSongRequest;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.utils.ListenSong;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 上传的歌曲
 */

public class OtherUploadFragment extends BaseFragment implements BaseListView.OnLoadListener,
        AdapterView.OnItemClickListener, GetMyUploadedSongListAdapter.OnDelClickListener {

    /**
     * The singer goes with the fragment's arguments, so each instance requests its own uploads.
     */
    public static OtherUploadFragment newInstance(ListenSong param1) {
        OtherUploadFragment fragment = new OtherUploadFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putSerializable("listenSong", param1);
        fragment.setArguments(args);
        return fragment;
    }

    private GetMyUploadedSongListAdapter adapter;
    public ListView listView;
    private boolean refresh;
    private Preferences.Session session;
    private List<GetMyUploadedSongRequest.Model> list = new ArrayList<>();
    public View pager_View;

    private ListenSong listenSong;
    public OtherUploadFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; the singer read here supplies the id for
        // every request.
        listenSong = (ListenSong) getArguments().getSerializable("listenSong");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.otherupload_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.rgb(255, 255, 255));
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        // The delete listener is set on the adapter before it is attached; loadSuccess and
        // refreshListView repeat this pair whenever they swap in a new adapter.
        adapter = new GetMyUploadedSongListAdapter(getActivity(), list);
        adapter.setOnDelClickListener(this);
        listView.setAdapter(adapter);
        load();
    }

    @Override
    public BaseClient onLoad(int offset, int limit) {
        session = APP.getSession();
        // Same request as load, but with the page size and offset chosen by the caller.
        GetMyUploadedSongRequest request = new GetMyUploadedSongRequest(getActivity(), new GetMyUploadedSongRequest.Params(APP.getSession().getSid(), Integer.toString(listenSong.GetSid()), APP.getSession().getPkey(), limit, offset));
        return request;
    }

    @Override
    public boolean onLoadSuccess(Object object, int offset, int limit) {
        GetMyUploadedSongRequest.Result result = (GetMyUploadedSongRequest.Result) object;
        // Unless refresh is set, only offset 1 replaces the list; any other offset appends.
        if ((refresh ? 1 : offset) == 1) {
            list.clear();
        }

        List<GetMyUploadedSongRequest.Model> results = result.list();
        list.addAll(results);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh = false;
            }
        }, 100);

        int num = list.size();
        if (num == 0) {
            pager_View.setVisibility(View.VISIBLE);
        } else {
            pager_View.setVisibility(View.GONE);
        }


        adapter.notifyDataSetChanged();

        // True only for a full page; a reply shorter than limit returns false.
        return results.size() < limit ? false : true;

    }
    /**
     * Sends a broadcast with action "Pager" and int extra "data" set to 2; pager_4 sends 4. Both
     * go through getContext, so the fragment must be attached when called.
     */
    public void pager_2() {
        Intent intent = new Intent();
        intent.setAction("Pager");
        intent.putExtra("data", 2);
        sendBroadcast(intent);
    }
    public void pager_4() {
        Intent intent = new Intent();
        intent.setAction("Pager");
        intent.putExtra("data", 4);
        sendBroadcast(intent);
    }
    private void sendBroadcast(Intent intent) {
        getContext().sendBroadcast(intent);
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
        // Every upload is converted, not just the tapped one, so the player gets the whole list
        // and starts at the row position minus one.
        List<GetSongListRequest.Song> results = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            GetMyUploadedSongRequest.Model Uploadedsonglist = list.get(i);
            // The Gson round trip copies each field whose JSON name also exists in Song; Song
            // fields with no match are left unset.
            String Uploadedsongliststr = new Gson().toJson(Uploadedsonglist);
            GetSongListRequest.Song s = new Gson().fromJson(Uploadedsongliststr, GetSongListRequest.Song.class);
            results.add(s);
        }
        ListeningActivity.open(getActivity(), results, position - 1);

    }

    /**
     * Set from outside through setOnDelClickListener; ondelclick calls it without a check, so it
     * must be set before any delete click arrives.
     */
    private OnDelClickListener onDelClickListener;
    public interface OnDelClickListener{
        void onUploaddelclick(final GetMyUploadedSongRequest.Model model);
    }

    public void setOnDelClickListener(OnDelClickListener onDelClickListener){
        this.onDelClickListener = onDelClickListener;
    }

    @Override
    public void ondelclick(GetMyUploadedSongRequest.Model model) {
        onDelClickListener.onUploaddelclick(model);
    }

    @Override
    public void onItemClick(GetMyUploadedSongRequest.Model model) {
        // Plays only this upload, as a one-song list starting at index 0.
        List<GetSongListRequest.Song> results = new ArrayList<>();
        String Uploadedsongliststr = new Gson().toJson(model);
        GetSongListRequest.Song s = new Gson().fromJson(Uploadedsongliststr, GetSongListRequest.Song.class);
        results.add(s);
        ListeningActivity.open(getActivity(), results, 0);
    }

    public void refreshListView(GetMyUploadedSongRequest.Model model, boolean add) {
        // After an add the whole list is fetched again; after a delete only the local row is
        // dropped, matched through List.remove, with no new request.
        if (add) {
            load();
        } else {
            list.remove(model);
            adapter = new GetMyUploadedSongListAdapter(getActivity(), list);
            adapter.setOnDelClickListener(this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }

    }

    public void load() {
        session = APP.getSession();
        // Asks for a single page of 100 rows at offset 1, using the session sid and pkey plus the
        // singer's id as a string.
        GetMyUploadedSongRequest request = new GetMyUploadedSongRequest(getActivity(), new GetMyUploadedSongRequest.Params(APP.getSession().getSid(), Integer.toString(listenSong.GetSid()), APP.getSession().getPkey(), 100, 1));
        request.request(new BaseClient.RequestHandler() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Object object) {
                // Old rows stay until the reply arrives; clearing here and then appending in
                // loadSuccess leaves exactly this reply's rows. An error leaves the list as it
                // was.
                list.clear();

                loadSuccess(object);
            }

            @Override
            public void onError(int error, String msg) {

            }
        });
    }

    public void loadSuccess(Object object) {
        GetMyUploadedSongRequest.Result result = (GetMyUploadedSongRequest.Result) object;

        List<GetMyUploadedSongRequest.Model> results = result.list();
        list.addAll(results);

        int num = list.size();
        if (num == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }


        // Because a new adapter replaces the old one, the delete listener has to be registered
        // again, as the next line does.
        adapter = new GetMyUploadedSongListAdapter(getActivity(), list);
        adapter.setOnDelClickListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }


}
