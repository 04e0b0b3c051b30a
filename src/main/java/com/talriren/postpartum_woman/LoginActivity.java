/*
 * Checks that both fields are filled, posts phone and password as form fields to the login
 * endpoint, and hands any reply to signedIn, which stores the session and moves on to
 * WelcomeActivity. signedIn is static and takes the activity to finish, so another screen can run
 * the same storing step for its own reply. A 401 gets its own wrong-credentials message, and every
 * other failure shows the generic retry toast.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.widgets.AppProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talriren.model.UtilsTool;

import java.util.Date;

/**
 * Phone and password sign-in; on success the token is stored and WelcomeActivity loads the user.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText tel;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        tel = (EditText) findViewById(R.id.tel);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            default:
                break;
        }
    }

    private void login() {
        // Only the phone is trimmed; the password is sent exactly as typed, spaces included. phone
        // is final because the callback passes it to signedIn.
        final String phone = tel.getText().toString().trim();
        String pwd = password.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        AppProgressBar.checkAndCreateProgressBar(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("tel", phone);
        params.addBodyParameter("password", pwd);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Constant.USER_LOGIN, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AppProgressBar.closeProgressBar();
                // A reply that reaches onSuccess but holds no readable token counts as a failure,
                // and nothing is stored in that case.
                if (!signedIn(LoginActivity.this, responseInfo.result, phone)) {
                    Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                AppProgressBar.closeProgressBar();
                // xUtils reports the HTTP status as the exception code, so 401 separates rejected
                // credentials from network or server errors.
                if (error.getExceptionCode() == 401) {
                    Toast.makeText(LoginActivity.this, "手机号或密码错误", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Stores the token of a login or register reply {"token": ...} with the phone number and the
     * refresh time, as WelcomeActivity.contunues does, then goes on through WelcomeActivity.
     * Returns false when the reply holds no token.
     */
    static boolean signedIn(Activity activity, String json, String phone) {
        String token;
        try {
            // Malformed JSON, a missing token field or a non-string value all throw and land in
            // the catch.
            token = new Gson().fromJson(json, JsonObject.class).get("token").getAsString();
        } catch (Exception e) {
            return false;
        }
        SharedPreferencesUtil.set(activity, "Authorization", token);
        SharedPreferencesUtil.set(activity, "tel", phone);
        // POWER set to true is the value FormRateActivity's webstatus waits for before it loads.
        SharedPreferencesUtil.set(activity, "POWER", "true");
        // buon holds the sign-in time, formatted by UtilsTool.gmt with this pattern.
        SharedPreferencesUtil.set(activity, "buon", UtilsTool.gmt("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // The preferences are written before WelcomeActivity starts, so it finds the new token.
        // Finishing the caller removes it from the back stack.
        activity.startActivity(new Intent(activity, WelcomeActivity.class));
        activity.finish();
        return true;
    }
}
