/*
 * Shows the signed-in user's follows or fans as a paged list, chosen by the int type that open
 * passes in. BaseListView drives the paging. It calls onLoad to get a request for each page, hands
 * the parsed result to onLoadSuccess, and uses the boolean that comes back to decide whether
 * another page can be loaded. All pages collect in one list that the adapter shares, so clearing
 * and appending that list is what changes the screen.
 */
package com.pelvania.changxiba.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvania.changxiba.android.adapter.FollowsAndFansAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetFansOrAttentionListRequest;
import com.pelvania.changxiba.android.widget.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注人或粉丝列表, type 1 为关注人, 2 为粉丝
 */
public class FollowsAndFansListActivity extends BaseActivity implements View.OnClickListener, BaseListView.OnLoadListener {
    public BaseListView listView;
    private FollowsAndFansAdapter adapter;
    private int type;

    private List<GetFansOrAttentionListRequest.Model> list = new ArrayList<GetFansOrAttentionListRequest.Model>();

    public static void open(Context context, int type) {
        Intent intent = new Intent(context, FollowsAndFansListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followsandfans_list);
        // A missing extra falls back to 1, the follows list, and any value other than 1 gets the
        // fans title.
        type = getIntent().getIntExtra("type", 1);
        ((TextView) findViewById(R.id.titleText)).setText(type == 1 ? "关注人" : "粉丝");
        findViewById(R.id.back).setOnClickListener(this);
        listView = (BaseListView) findViewById(R.id.listview);
        adapter = new FollowsAndFansAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.load(true);
    }

    @Override
    public BaseClient onLoad(int pager, int per) {
        // The type is sent as a string, so type 2 goes out as "2".
        return new GetFansOrAttentionListRequest(this, new GetFansOrAttentionListRequest.Params(APP.getSession().getSid(), "" + type,
                per, pager));
    }

    @Override
    public boolean onLoadSuccess(Object cbxResult, int pager, int per) {
        GetFansOrAttentionListRequest.Result result = (GetFansOrAttentionListRequest.Result) cbxResult;

        // Page 1 is a fresh load or a refresh, so earlier rows are dropped before appending.
        if (pager == 1) {
            list.clear();
        }
        List<GetFansOrAttentionListRequest.Model> list = result.getFollowsandfansList();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
        // A short page ends paging. With per 20, a page of 12 rows returns false, while a full
        // page of 20 returns true and allows another load.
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

    /**
     * 关注或取消关注成功后发送, 与 OtherPersonCenterActivity 相同
     */
    public void sendAttentionBroadcast() {
        Intent intent = new Intent();
        intent.setAction("Unlogin");
        sendBroadcast(intent);
    }

}
