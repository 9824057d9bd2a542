/*
 * Lists five message categories, each with an unread badge, and opens the matching list screen
 * when a row is tapped. The counts come from one unread-count request keyed by the session's sid
 * and pkey. That request runs in onResume, so it fires on first display and again whenever this
 * screen comes back to the front. The handler writes straight into the TextViews found in
 * onCreate, which therefore must run before the first request.
 */
package com.pelvania.changxiba.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.UnreadCountRequest;

/**
 * 消息列表: 新粉丝, 赞, 评论, 私信, 系统消息及其未读数
 */
public class InfoListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The badge views, one per category, are shown or hidden only through setCount.
     */
    private TextView fansCount, praiseCount, commentCount, letterCount, systemCount;

    public static void open(Context context) {
        Intent intent = new Intent(context, InfoListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_list);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.fansView).setOnClickListener(this);
        findViewById(R.id.praiseView).setOnClickListener(this);
        findViewById(R.id.commentView).setOnClickListener(this);
        findViewById(R.id.letterView).setOnClickListener(this);
        findViewById(R.id.systemView).setOnClickListener(this);
        fansCount = (TextView) findViewById(R.id.fansCount);
        praiseCount = (TextView) findViewById(R.id.praiseCount);
        commentCount = (TextView) findViewById(R.id.commentCount);
        letterCount = (TextView) findViewById(R.id.letterCount);
        systemCount = (TextView) findViewById(R.id.systemCount);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从各列表返回后刷新未读数
        Unread();
    }

    /**
     * The handler overrides only onSuccess, so the badges change only when a result arrives.
     */
    private void Unread() {
        UnreadCountRequest request = new UnreadCountRequest(this, new UnreadCountRequest.Params(APP.getSession().getSid(), APP
                .getSession().getPkey()));
        request.request(new BaseClient.SimpleRequestHandler() {
            @Override
            public void onSuccess(Object object) {
                UnreadCountRequest.Result result = (UnreadCountRequest.Result) object;
                setCount(fansCount, result.unreadcount.getUnreadFanscount());
                setCount(praiseCount, result.unreadcount.getUnreadpraisecount());
                setCount(commentCount, result.unreadcount.getUnreadcommentcount());
                setCount(letterCount, result.unreadcount.getUnreadlettercount());
                setCount(systemCount, result.unreadcount.getUnreadsystemcount());
            }
        });
    }

    /**
     * 0 不显示, 超过 99 显示 "99+"
     */
    private void setCount(TextView view, int count) {
        // Only values above zero are shown, so a negative count is hidden too, and exactly 99
        // still shows "99". The text is set even when the badge is hidden.
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        view.setText(count > 99 ? "99+" : count + "");
    }

    @Override
    public void onClick(View arg0) {
        // Each tappable row opens its own category list, and a click on any other view reaches
        // default and does nothing.
        switch (arg0.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.fansView:
                UnreadAttentionListActivity.open(this);
                break;
            case R.id.praiseView:
                UnreadPraiseListActivity.open(this);
                break;
            case R.id.commentView:
                UnreadCommentListActivity.open(this);
                break;
            case R.id.letterView:
                UnPrivateletterListActivity.open(this);
                break;
            case R.id.systemView:
                SysInfoListActivity.open(this);
                break;

            default:
                break;
        }
    }

}
