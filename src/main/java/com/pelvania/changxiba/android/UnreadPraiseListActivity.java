package com.pelvania.changxiba.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvania.changxiba.android.adapter.UnReadPraiseListAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.UnReadPraiseRequest;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class UnreadPraiseListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, BaseListView.OnLoadListener,
        AdapterView.OnItemClickListener {
    private Preferences.Session session;
    private UnReadPraiseListAdapter adapter;
    public BaseListView listView;
    private View pagerView;
    private List<UnReadPraiseRequest.Model> list = new ArrayList<UnReadPraiseRequest.Model>();

    public static void open(Context context) {
        Intent intent = new Intent(context, UnreadPraiseListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unreadpraise_list);
        findViewById(R.id.back).setOnClickListener(this);
        pagerView = findViewById(R.id.pager_View);
        listView = (BaseListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new UnReadPraiseListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.load(true);

    }

    @Override
    public BaseClient onLoad(int pager, int per) {
        session = APP.getSession();
        UnReadPraiseRequest request = new UnReadPraiseRequest(this, new UnReadPraiseRequest.Params(APP.getSession().getSid(), APP
                .getSession().getPkey(), per, pager));
        return request;
    }

    @Override
    public boolean onLoadSuccess(Object cbxResult, int pager, int per) {
        UnReadPraiseRequest.Result result = (UnReadPraiseRequest.Result) cbxResult;

        if (pager == 1) {
            list.clear();
        }
        List<UnReadPraiseRequest.Model> list = result.modellist();
        this.list.addAll(list);

        int c = this.list.size();
        if (c == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

        return list.size() < per ? false : true;
    }

    @Override
    public void onError(String message) {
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
    public BaseListView.Type getRequestType() {
        return BaseListView.Type.PAGE;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
