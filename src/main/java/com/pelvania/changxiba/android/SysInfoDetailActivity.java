/*
 * Displays one system message. Its title, content and date come in as string extras from open and
 * are copied into three TextViews in onCreate, and the back button closes the screen.
 */
package com.pelvania.changxiba.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 系统消息详情
 */
public class SysInfoDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * All three values travel in the Intent, so the screen makes no request of its own, and a
     * missing extra shows as empty text.
     */
    public static void open(Context context, String title, String content, String date) {
        Intent intent = new Intent(context, SysInfoDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("date", date);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysinfo_detail);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.sysinfotitle)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.sysinfodesc)).setText(getIntent().getStringExtra("content"));
        ((TextView) findViewById(R.id.sysinfodate)).setText(getIntent().getStringExtra("date"));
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

}
