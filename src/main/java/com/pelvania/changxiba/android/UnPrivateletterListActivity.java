package com.pelvania.changxiba.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvania.changxiba.android.adapter.UnSixinListAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetSixinListRequest;
import com.pelvania.changxiba.android.fragment.network.GetUnSixinListRequest;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class UnPrivateletterListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, BaseListView.OnLoadListener,
        AdapterView.OnItemClickListener {
    private Preferences.Session session;
    private UnSixinListAdapter adapter;
    public BaseListView listView;

    private List<GetSixinListRequest.SinxinModel> list = new ArrayList<GetSixinListRequest.SinxinModel>();

    public static void open(Context context) {
        Intent intent = new Intent(context, UnPrivateletterListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unprivateletter_list);
        findViewById(R.id.back).setOnClickListener(this);
        listView = (BaseListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new UnSixinListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.load(true);

    }

    @Override
    public BaseClient onLoad(int pager, int per) {
        session = APP.getSession();
        GetUnSixinListRequest request = new GetUnSixinListRequest(this, new GetUnSixinListRequest.Params(APP.getSession().getSid(), APP
                .getSession().getPkey(), per, pager));
        return request;
    }

    @Override
    public boolean onLoadSuccess(Object cbxResult, int pager, int per) {
        GetUnSixinListRequest.Result result = (GetUnSixinListRequest.Result) cbxResult;

        if (pager == 1) {
            list.clear();
        }
        List<GetSixinListRequest.SinxinModel> list = result.getletterlist();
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
    public com.pelvania.changxiba.android.widget.BaseListView.Type getRequestType() {
        return BaseListView.Type.PAGE;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GetSixinListRequest.SinxinModel model = list.get(position - 1);
        SiXinActivity.open(this, model);
    }

}
