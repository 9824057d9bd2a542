/*
 * Shows one private-letter conversation and sends new letters in it. The SinxinModel passed
 * through open supplies the title name, the two user ids used for loading, and the receiver id
 * used for sending. BaseSiXinListView asks for pages through onLoad. Each loaded page is inserted
 * at the front of the shared list, so page 1 puts the newest letters at the bottom and later pages
 * add older ones above. After a successful send, the conversation reloads from page 1.
 */
package com.pelvania.changxiba.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvania.changxiba.android.adapter.SinXinInfoAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetSixinListRequest;
import com.pelvania.changxiba.android.fragment.network.InsertSiXinRequest;
import com.pelvania.changxiba.android.fragment.network.SiXinInfoRequest;
import com.pelvania.changxiba.android.widget.BaseSiXinListView;
import com.mengle.lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信对话: 下拉加载更早的一页, 放在列表上方
 */
public class SiXinActivity extends BaseActivity implements View.OnClickListener, BaseSiXinListView.OnLoadListener {
    private BaseSiXinListView listView;
    private SinXinInfoAdapter adapter;
    private EditText editText;
    private GetSixinListRequest.SinxinModel model;

    private List<SinXinInfoAdapter.SiXinInfoModel> list = new ArrayList<SinXinInfoAdapter.SiXinInfoModel>();

    public static void open(Context context, GetSixinListRequest.SinxinModel model) {
        Intent intent = new Intent(context, SiXinActivity.class);
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting this screen without the "model" extra leaves model null, and the title and
        // every request below read it.
        model = (GetSixinListRequest.SinxinModel) getIntent().getSerializableExtra("model");
        setContentView(R.layout.activity_sixin);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.sendBtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.titleText)).setText(model.singername);
        editText = (EditText) findViewById(R.id.sixinEdit);
        listView = (BaseSiXinListView) findViewById(R.id.listview);
        adapter = new SinXinInfoAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.load(true);
    }

    @Override
    public BaseClient onLoad(int pager, int per) {
        // Each page is the conversation between singerid and besingerid. pager picks which page is
        // fetched and per sets its size.
        return new SiXinInfoRequest(this, new SiXinInfoRequest.Params(model.singerid, model.besingerid, per, pager, APP.getSession()
                .getPkey()));
    }

    @Override
    public boolean onLoadSuccess(Object cbxResult, int pager, int per) {
        SiXinInfoRequest.Result result = (SiXinInfoRequest.Result) cbxResult;

        if (pager == 1) {
            // Page 1 replaces the whole conversation, and this is also how a successful send
            // brings in the new letter.
            list.clear();
        }
        List<SinXinInfoAdapter.SiXinInfoModel> list = SiXinInfoRequest.SixinInfo.toSiXinList(result.getLetterlist());
        // 更早的一页放在上方
        this.list.addAll(0, list);
        adapter.notifyDataSetChanged();
        if (pager == 1) {
            // Only page 1 scrolls to the last row, the newest letter. Older pages are inserted
            // above without a scroll call.
            listView.getRefreshableView().setSelection(this.list.size() - 1);
        }
        // A page shorter than per, such as 7 of 20, means no older letters remain.
        return list.size() < per ? false : true;
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public BaseSiXinListView.Type getRequestType() {
        return BaseSiXinListView.Type.PAGE;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sendBtn:
                send();
                break;

            default:
                break;
        }
    }

    private void send() {
        // The text is not trimmed, so a message of only spaces passes the empty check.
        String text = editText.getText().toString();
        if (text.length() == 0) {
            Utils.tip(this, "请输入私信内容");
            return;
        }
        InsertSiXinRequest request = new InsertSiXinRequest(this, new InsertSiXinRequest.Params(APP.getSession().getSid(),
                model.besingerid, APP.getSession().getPkey(), text));
        request.request(new BaseClient.SimpleRequestHandler() {
            @Override
            public void onSuccess(Object object) {
                InsertSiXinRequest.Result result = (InsertSiXinRequest.Result) object;
                // 1000 means the letter was accepted, and 1004 and 1011 show tips. Any other code
                // does nothing.
                switch (result.getResult()) {
                    case 1000:
                        // The input is cleared only on success, so after any other result the
                        // typed text stays for another try.
                        editText.setText("");
                        // 重新加载第一页, 刚发送的私信显示在最下方
                        listView.load(true);
                        break;
                    case 1004:
                        Utils.tip(SiXinActivity.this, "用户不存在");
                        break;
                    case 1011:
                        Utils.tip(SiXinActivity.this, "登录信息过期,请重新登录");
                        break;

                    default:
                        break;
                }
            }
        });
    }

}
