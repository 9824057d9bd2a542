package com.pelvania.changxiba.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvania.changxiba.android.adapter.CommentListAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetSongInfoBySongID;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.fragment.network.GetUnCommentListRequest;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mengle.lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UnreadCommentListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, BaseListView.OnLoadListener,
        AdapterView.OnItemClickListener {
    private Preferences.Session session;
    private CommentListAdapter adapter;
    public BaseListView listView;

    private List<GetUnCommentListRequest.Model> list = new ArrayList<GetUnCommentListRequest.Model>();

    public static void open(Context context) {
        Intent intent = new Intent(context, UnreadCommentListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unreadcomment_list);
        findViewById(R.id.back).setOnClickListener(this);
        listView = (BaseListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new CommentListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.load(true);

    }

    @Override
    public BaseClient onLoad(int pager, int per) {
        session = APP.getSession();
        GetUnCommentListRequest request = new GetUnCommentListRequest(this, new GetUnCommentListRequest.Params(
                APP.getSession().getSid(), APP.getSession().getPkey(), per, pager));

        return request;
    }

    @Override
    public boolean onLoadSuccess(Object cbxResult, int pager, int per) {
        GetUnCommentListRequest.Result result = (GetUnCommentListRequest.Result) cbxResult;

        if (pager == 1) {
            list.clear();
        }

        List<GetUnCommentListRequest.Model> list = result.modellist();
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
        GetUnCommentListRequest.Model comment = list.get(position - 1);
        GetSongInfoBySongID request = new GetSongInfoBySongID(this, new GetSongInfoBySongID.Params(APP.getSession().getSid(), APP
                .getSession().getPkey(), Integer.toString(comment.songid)));

        request.request(new BaseClient.RequestHandler() {

            @Override
            public void onSuccess(Object cbxResult) {
                GetSongInfoBySongID.Result response = (GetSongInfoBySongID.Result) cbxResult;
                switch (Integer.parseInt(response.result)) {
                    case 1000:
                        clickUnread(response.getModel());
                        break;
                    case 1011:
                        Utils.tip(getBaseContext(), "登录过期,请重新登录!");
                        break;
                    case 1004:
                        Utils.tip(getBaseContext(), "用户不存在!");
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onComplete() {
            }
        });

    }

    public void clickUnread(GetSongInfoBySongID.Model model) {
        List<GetSongListRequest.Song> list = new ArrayList<GetSongListRequest.Song>();
        GetSongListRequest.Song item = new GetSongListRequest.Song();
        item.lyricguid = model.lyricguid;
        item.id = model.id + "";
        item.accompanyname = model.accompanyname;
        item.singername = model.singername;
        item.singerimgurl = model.singerimgurl;
        item.address = model.address;
        item.isattention = Integer.toString(model.isattention);
        item.ispraise = Integer.toString(model.ispraise);
        item.lyricurl = model.lyricurl;
        item.songsurl = model.songsurl;
        item.sid = model.sid + "";
        list.add(item);
        ListeningActivity.open(this, list, 0);
    }
}
