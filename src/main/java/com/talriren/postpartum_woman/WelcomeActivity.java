/*
 * Acts as the launch screen: it shows a logo, makes sure the push service runs, then routes the
 * user to login or to the main screen. After a 100 ms delay the handler runs initData on the main
 * thread, and a stored Authorization token leads to webstatus, which re-checks the POWER
 * preference every second while it reads "trying". When POWER is "true", obtainData asks the
 * server for the user's status. A usable status stores POWER and a timestamp, then signs in to NIM
 * with the returned account and token, while the failure paths clear the stored token and open
 * LoginActivity.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.widgets.AppProgressBar;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.uinfo.DemoCache;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tendcloud.tenddata.TCAgent;
import com.talriren.entity.Custom;
import com.talriren.model.Utils;
import com.talriren.model.UtilsTool;
import com.talriren.push.PushService;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Date;
import java.util.TimeZone;

public class WelcomeActivity extends Activity {
    private final static String TAG = "WelcomeActivity";
    private static final int MSG_WELCOME = 1;
    private static final int MSG_WEB = 2;

    /**
     * 云信loginRequest
     */
    private AbortableFuture<LoginInfo> loginRequest;

    /**
     * Created with the activity on the main thread, so both messages run initData and webstatus
     * there even though worker threads send them. MSG_WEB is dropped once the activity is
     * finishing, which ends the one-second polling after the user has left.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == MSG_WELCOME) {
                initData();
            } else if (msg.what == MSG_WEB && !isFinishing()) {
                webstatus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Overwrites the "downdloadplay" preference with "SETTING" on every launch.
        SharedPreferencesUtil.set(this, "downdloadplay", "SETTING");
        ImageView background = (ImageView) findViewById(R.id.background);
        Bitmap bitmap = Utils.readBitMap(this, R.mipmap.launcher_logo);
        background.setImageBitmap(bitmap);

        // Starts PushService only when isWorked does not find it among the running services.
        if (!isWorked(this)) {
            startService(new Intent(this, PushService.class));
        }

        // Posts MSG_WELCOME after 100 ms so initData runs on the main thread after the layout is
        // set; an interrupt only prints a trace and the message is still sent.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_WELCOME);
            }

        }).start();
    }

    /**
     * Scans at most 30 running services and matches PushService by its fully qualified class name
     * as a string, so moving or renaming that class makes this return false.
     */
    public static boolean isWorked(Context context) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals("com.talriren.push.PushService")) {
                return true;
            }
        }
        return false;
    }

    private void initData() {
        // A non-empty token means an earlier login; a null or empty one goes straight to login.
        String Authorization = SharedPreferencesUtil.get(this, "Authorization");
        if (!TextUtils.isEmpty(Authorization)) {
            UtilsTool.refurbishObtain(this);
            webstatus();
        } else {
            gotoLogin();
        }
    }

    /**
     * "trying" re-checks after one second through MSG_WEB, "fail" leaves through
     * UtilsTool.exitPage, "true" loads the user, and any other value leaves this screen as it is.
     * If get returns null, equals throws and the catch sends the user to login.
     */
    private void webstatus() {
        try {
            String value = SharedPreferencesUtil.get(this, "POWER");
            if (value.equals("trying")) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(MSG_WEB);
                    }
                }).start();
            } else if (value.equals("fail")) {
                UtilsTool.exitPage(this);
            } else if (value.equals("true")) {
                obtainData();
            }
        } catch (Exception e) {
            gotoLogin();
        }
    }

    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Sends the stored token as the Authorization header of a GET to Constant.USER_MSG and shows a
     * progress bar until a reply arrives.
     */
    private void obtainData() {
        final String Authorization = SharedPreferencesUtil.get(this, "Authorization");
        String url = Constant.USER_MSG;
        AppProgressBar.checkAndCreateProgressBar(this);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", Authorization);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            public void onStart() {

            }

            public void onLoading(long total, long current, boolean isUploading) {
            }

            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Gson gs = new Gson();
                try {
                    Custom data = gs.fromJson(json, Custom.class);
                    // expired and pause go to login, while prepared and normal go on to NIM login;
                    // an unknown status only closes the progress bar and leaves the user here. A
                    // null status or nim object throws and is handled by the catch.
                    String status = data.getStatus();
                    if (status.equals("expired")) {       //token过期
                        gotoLogin();
                    } else if (status.equals("prepared")) {
                        contunues();
                        loginYX(data.getNim().getAcc_id(), data.getNim().getToken());
                    } else if (status.equals("normal")) {   //正常的
                        contunues();
                        loginYX(data.getNim().getAcc_id(), data.getNim().getToken());
                    } else if (status.equals("pause")) {     //被暂停
                        gotoLogin();
                    }
                } catch (Exception e) {
                    // An unreadable reply is taken as a failed request.
                    gotoLogin();
                }
                AppProgressBar.closeProgressBar();
            }

            public void onFailure(HttpException error, String msg) {
                gotoLogin();
                AppProgressBar.closeProgressBar();
            }
        });
    }

    /**
     * Clears the token before leaving so initData routes the next launch to login instead of
     * reusing the rejected token.
     */
    private void gotoLogin() {
        SharedPreferencesUtil.set(this, "Authorization", "");
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Setting POWER to "true" makes webstatus go straight to obtainData next time; the current
     * time is stored in GMT under "buon", so 15:30:05 on a device in UTC+8 is stored with the time
     * 07:30:05.
     */
    private void contunues() {
        SharedPreferencesUtil.set(this, "POWER", "true");
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = sDateFormat.format(new Date());
        SharedPreferencesUtil.set(this, "buon", date);
    }


    /**
     * 云信登录
     */
    private void loginYX(final String account, String token) {
        // The future is kept in loginRequest; its callback decides the next screen.
        loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                LogUtil.i(TAG, "login success");
                DemoCache.setAccount(account);
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                WelcomeActivity.this.startActivity(intent);
                WelcomeActivity.this.finish();
            }

            @Override
            public void onFailed(int code) {
                TCAgent.onEvent(WelcomeActivity.this, "登录_云信登录失败");
                SharedPreferencesUtil.set(WelcomeActivity.this, "Authorization", "");
                WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                WelcomeActivity.this.finish();
            }

            @Override
            public void onException(Throwable exception) {
                gotoLogin();
            }
        });
    }
}
