/*
 * Shows the song request list in pages. Page 1 starts with the newest recordings, and every page
 * then adds accompaniment entries. The static length records how many leading rows are recordings,
 * so code reading getLength can tell the two kinds apart by position. Tapping a row opens its
 * detail screen.
 */
package com.pelvania.changxiba.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelvania.changxiba.android.adapter.RequestListAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetRequestListRequest;
import com.pelvania.changxiba.android.widget.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点歌: 最新唱段在前, 其后为按拼音首字母排列的伴奏
 */
public class RequestSongActivity extends BaseActivity implements View.OnClickListener, BaseListView.OnLoadListener,
        AdapterView.OnItemClickListener {
    public BaseListView listView;
    private RequestListAdapter adapter;

    /**
     * 最新唱段的条数, 列表前 length 行
     */
    private static int length;

    private List<GetRequestListRequest.RequsetModel> list = new ArrayList<GetRequestListRequest.RequsetModel>();

    public static void open(Context context) {
        Intent intent = new Intent(context, RequestSongActivity.class);
        context.startActivity(intent);
    }

    /**
     * The value is static, so it is shared by every instance and reflects the first page loaded
     * most recently.
     */
    public static int getLength() {
        return length;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_song);
        findViewById(R.id.back).setOnClickListener(this);
        listView = (BaseListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new RequestListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.load(true);
    }

    @Override
    public BaseClient onLoad(int pager, int per) {
        // The two zeros go out unchanged with every page, and only per and pager change between
        // loads.
        return new GetRequestListRequest(this, new GetRequestListRequest.Params(0, per, pager, 0));
    }

    @Override
    public boolean onLoadSuccess(Object cbxResult, int pager, int per) {
        GetRequestListRequest.Result result = (GetRequestListRequest.Result) cbxResult;

        if (pager == 1) {
            list.clear();
            // length is reset before the null check, so a first page without a recordings list
            // leaves it at 0.
            length = 0;
            List<GetRequestListRequest.RequsetModel> newslist = result.getRequestnewslist();
            if (newslist != null) {
                length = newslist.size();
                // For example, 3 recordings and 20 accompaniments on page 1 give length 3, rows 0
                // to 2 as recordings and rows 3 to 22 as accompaniments.
                list.addAll(newslist);
            }
        }
        List<GetRequestListRequest.RequsetModel> list = result.getRequestlist();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
        // Only the accompaniment count decides whether more pages follow. The recordings on page 1
        // do not count toward per.
        return list.size() < per ? false : true;
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public BaseListView.Type getRequestType() {
        return BaseListView.Type.PAGE;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is one ahead of the data index, so position 1 opens list[0].
        RecordInfoActivity.open(this, list.get(position - 1));
    }

}
