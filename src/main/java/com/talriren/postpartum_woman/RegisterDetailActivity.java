/*
 * Completes an account for a user whose nickname, gender and avatar URL arrive as intent extras,
 * by adding a phone number and password and posting everything to the register endpoint. onCreate
 * copies the extras into fields, shows the nickname, loads the avatar through the app's Volley
 * ImageLoader and wires the register and back buttons to onClick. register checks the two inputs,
 * shows a progress bar and sends a form POST with xUtils HttpUtils, adding the "openID" value from
 * shared preferences. Both callbacks close the progress bar before choosing a toast, and register
 * relies on the fields that onCreate set.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.widgets.AppProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Registration after a WeChat sign-in: shows the WeChat profile and takes phone and password.
 */
public class RegisterDetailActivity extends Activity implements View.OnClickListener {
    private EditText tel;
    private EditText password;
    /**
     * These three are read once in onCreate and sent back unchanged as body parameters by
     * register; getStringExtra gives null for any extra the intent lacks.
     */
    private String nickname;
    private String gender;
    private String icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_detail);
        nickname = getIntent().getStringExtra("nickname");
        gender = getIntent().getStringExtra("gender");
        icon = getIntent().getStringExtra("icon");

        TextView name = (TextView) findViewById(R.id.nickname);
        name.setText(nickname);
        ImageView iconView = (ImageView) findViewById(R.id.icon);
        // Asks for the avatar at most 100 by 100 pixels, and the listener shows me2x both while it
        // loads and if loading fails.
        MyApplication.getInstance().getImageLoader().get(icon,
                ImageLoader.getImageListener(iconView, R.drawable.me2x, R.drawable.me2x), 100, 100);
        tel = (EditText) findViewById(R.id.tel);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                register();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    private void register() {
        // Only the phone is trimmed: " 13800000001 " is sent as "13800000001", while a password
        // typed as " ab" keeps its leading space.
        final String phone = tel.getText().toString().trim();
        String pwd = password.getText().toString();
        // The check comes before the progress bar is shown, so a refused form never leaves a
        // progress bar open.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        AppProgressBar.checkAndCreateProgressBar(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("tel", phone);
        params.addBodyParameter("password", pwd);
        params.addBodyParameter("nickname", nickname);
        params.addBodyParameter("gender", gender);
        params.addBodyParameter("icon", icon);
        // The openid comes from shared preferences under "openID", not from the intent like the
        // profile values.
        params.addBodyParameter("openid", SharedPreferencesUtil.get(this, "openID"));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Constant.USER_REGISTER, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Both callbacks close the progress bar first, so it goes away whatever the
                // outcome.
                AppProgressBar.closeProgressBar();
                // LoginActivity.signedIn gets the raw reply body and the phone, and only its false
                // result is handled here, with the retry toast; on true, what follows is left to
                // that method.
                if (!LoginActivity.signedIn(RegisterDetailActivity.this, responseInfo.result, phone)) {
                    Toast.makeText(RegisterDetailActivity.this, "注册失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                AppProgressBar.closeProgressBar();
                // An exception code of 409 is read as the phone being registered already, and
                // every other failure gets the generic retry toast.
                if (error.getExceptionCode() == 409) {
                    Toast.makeText(RegisterDetailActivity.this, "该手机号已注册", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterDetailActivity.this, "注册失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
