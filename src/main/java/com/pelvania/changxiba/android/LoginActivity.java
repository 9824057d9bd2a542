/*
 * Signs the user in with a phone number and password. On success it stores the returned sid and
 * pkey in the shared session. login checks both fields on the device first, then sends the request
 * and branches on the numeric result code in the response. On success it also calls the session's
 * login listener if one is set, shows a tip, and sends an "Unlogin" broadcast before the screen
 * closes.
 */
package com.pelvania.changxiba.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.LoginRequest;
import com.pelvania.changxiba.android.utils.Preferences;
import com.mengle.lib.utils.Utils;

/**
 * 手机号登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, passwordEdit;

    /**
     * 也会从非 Activity 的 Context 调用, 所以加 FLAG_ACTIVITY_NEW_TASK
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.loginBtn).setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.loginBtn:
                login();
                break;

            default:
                break;
        }
    }

    private void login() {
        // The phone is trimmed but the password is not, so a phone of only spaces counts as empty,
        // while spaces in a password are sent as typed.
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (phone.length() == 0) {
            Utils.tip(this, "请输入手机号");
            return;
        }
        if (password.length() == 0) {
            Utils.tip(this, "请输入密码");
            return;
        }
        LoginRequest request = new LoginRequest(this, new LoginRequest.Params(phone, password));
        request.request(new BaseClient.SimpleRequestHandler() {
            @Override
            public void onSuccess(Object object) {
                LoginRequest.Result result = (LoginRequest.Result) object;
                // result.result is a numeric string. 1000 means success, 1004 an unregistered
                // phone and 1003 a wrong password, and any other code is ignored without a
                // message.
                switch (Integer.parseInt(result.result)) {
                    case 1000:
                        Preferences.Session session = APP.getSession();
                        // Both values are stored before logIn is called, so the listener already
                        // sees the new login in the session.
                        session.setSid(result.models.getSid());
                        session.setPkey(result.models.getPkey());
                        if (session.loginListener != null) {
                            session.loginListener.logIn();
                        }
                        Utils.tip(LoginActivity.this, "登录成功");
                        sendBroadcast(new Intent("Unlogin"));
                        finish();
                        break;
                    case 1004:
                        Utils.tip(LoginActivity.this, "该手机号未注册");
                        break;
                    case 1003:
                        Utils.tip(LoginActivity.this, "密码错误");
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onError(int statusCode, String content) {
                Utils.tip(LoginActivity.this, "登录失败");
            }
        });
    }

}
