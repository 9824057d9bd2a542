package com.pelvania.changxiba.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvania.changxiba.android.adapter.SysInfoListAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetSysInfoRequest;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class SysInfoListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, BaseListView.OnLoadListener {

    private Preferences.Session session;
    private SysInfoListAdapter adapter;
    public BaseListView listView;

    private List<GetSysInfoRequest.informationModel> list = new ArrayList<GetSysInfoRequest.informationModel>();

    public static void open(Context context) {
        Intent intent = new Intent(context, SysInfoListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysinfo_list);

        findViewById(R.id.back).setOnClickListener(this);

        listView = (BaseListView) findViewById(R.id.listview);
        adapter = new SysInfoListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.load(true);

    }

    @Override
    public BaseClient onLoad(int pager, int per) {
        session = APP.getSession();
        GetSysInfoRequest request = new GetSysInfoRequest(this, new GetSysInfoRequest.Params("0", "", per, pager));
        return request;
    }

    @Override
    public boolean onLoadSuccess(Object cbxResult, int pager, int per) {
        GetSysInfoRequest.Result result = (GetSysInfoRequest.Result) cbxResult;

        if (pager == 1) {
            list.clear();
        }

        List<GetSysInfoRequest.informationModel> list = result.list();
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

}
