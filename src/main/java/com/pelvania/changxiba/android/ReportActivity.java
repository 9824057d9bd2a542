/*
 * Lets the user write a report of up to 300 characters about one song and send it to the server. A
 * text watcher and a focus listener keep the tip view showing how many characters are left, and
 * onPost reads that count back to reject over-long text before building a ReportRequest with the
 * session id and song id. The server's result code decides between a success dialog, which can
 * close the screen, and a failure dialog, which returns focus to the text.
 */
package com.pelvania.changxiba.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.fragment.network.ReportRequest;
import com.mengle.lib.utils.Utils;

public class ReportActivity extends BaseActivity implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener {

    /**
     * The song goes in as a Serializable extra under "song", the key onCreate reads back.
     */
    public static void open(Context context, GetSongListRequest.Song song) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("song", song);
        context.startActivity(intent);
    }

    private GetSongListRequest.Song song;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        song = (GetSongListRequest.Song) getIntent().getSerializableExtra("song");
        setContentView(R.layout.activity_report);
        contentText = (EditText) findViewById(R.id.content);
        contentText.addTextChangedListener(this);
        contentText.setOnFocusChangeListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.post).setOnClickListener(this);
        tipView = (TextView) findViewById(R.id.tip);
        contentText.requestFocus();
    }

    private TextView tipView;
    private EditText contentText;

    /**
     * Shows the characters left out of 300: 280 typed shows 20 and 305 typed shows -5; onPost
     * parses this text, so it must stay a plain integer.
     */
    private void contentWord() {
        tipView.setText("" + (300 - contentText.getText().toString().length()));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Refreshes the count on a focus change, so it is filled in before the first keystroke.
        contentWord();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        contentWord();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // The keyboard is hidden when the field has focus, whether or not it is up.
                if (contentText.isFocused()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentText.getApplicationWindowToken(), 0);
                }
                finish();
                break;
            case R.id.post:
                onPost();
                break;
        }
    }


    private void onPost() {
        // Empty text is checked first, then the remaining count, so text of 301 or more characters
        // is refused without sending a request.
        if (contentText.getText().toString().length() == 0) {
            Utils.tip(getBaseContext(), "请输入要发送的内容");
            return;
        } else if (Integer.parseInt(tipView.getText().toString()) < 0) {
            Utils.tip(getBaseContext(), "您输入的内容超过字数限制");
            return;
        }

        ReportRequest request = new ReportRequest(getBaseContext(), new ReportRequest.Params(APP.getSession().getSid(), song.id, contentText.getText().toString()));
        request.request(new BaseClient.RequestHandler() {
            @Override
            public void onSuccess(Object object) {
                ReportRequest.Result result = (ReportRequest.Result) object;
                // The result is a string code: "1000" means success and every other code shows the
                // failure dialog, while request errors go to onError instead.
                switch (Integer.parseInt(result.result)) {
                    case 1000:
                        sendSuccess();
                        break;
                    default:
                        sendFaild();
                        break;
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                Utils.tip(getBaseContext(), "服务器错误");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void sendSuccess() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("发送成功")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button closes the screen; the cancel button just
                        // dismisses the dialog.
                        finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void sendFaild() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("发送失败")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is kept, so the user can edit it and send it again.
                        contentText.requestFocus();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
