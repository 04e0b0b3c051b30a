/*
 * Finishes a WeChat sign-in and sends the user to registration with their WeChat profile. onCreate
 * hands the launching intent to the WeChat API, which calls onResp; a successful reply carries an
 * authorization code that getToken trades for an openid and access token. getUserInfo then reads
 * nickname, sex and avatar, saves the openid in preferences and passes the profile as extras to
 * RegisterDetailActivity. A failed request in either step shows a retry toast and closes the
 * activity.
 */
package com.talriren.postpartum_woman.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixvinor.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talriren.postpartum_woman.RegisterDetailActivity;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();

    private IWXAPI api;
    /**
     * 云信loginRequest
     */
    private AbortableFuture<LoginInfo> loginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent passes the result from WeChat to onReq or onResp on this object.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK is handled, so a cancelled or denied request leaves this activity open with
        // nothing done. The cast takes every successful reply here as an auth response, whose
        // token field holds the one-time code.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                SendAuth.Resp sendResp = (SendAuth.Resp) baseResp;
                String code = sendResp.token;
                getToken(code);
                break;
        }
    }

    public void getToken(String code) {
        // Trades the code for an access token at the WeChat OAuth endpoint with the
        // authorization_code grant.
        String user_main = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, user_main, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Gson gs = new Gson();
                JsonObject jo = gs.fromJson(json, JsonObject.class);
                try {
                    // A reply without openid or access_token, such as an error object, throws here
                    // and the raw reply is shown in a toast.
                    String id = jo.get("openid").getAsString();
                    String token = jo.get("access_token").getAsString();
                    login(id, token);
                } catch (Exception e) {
                    Toast.makeText(WXEntryActivity.this, "" + json, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                System.out.println(e.getMessage());
                Toast.makeText(WXEntryActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * getUserInfo takes the token first and the openid second.
     */
    private void login(String openId, String token) {
        getUserInfo(token, openId);
    }

    /**
     * 云信登陆
     */
    private void loginYX(String account, String token) {

    }

    private void getUserInfo(String token, final String openID) {
        String user_main = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openID;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, user_main, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Gson gs = new Gson();
                JsonObject jo = gs.fromJson(json, JsonObject.class);
                try {
                    String sexs = "";
                    String nickname = jo.get("nickname").getAsString();
                    // WeChat sex code 1 becomes "male", 2 becomes "female", and any other value an
                    // empty string.
                    int gender = jo.get("sex").getAsInt();
                    String icon = jo.get("headimgurl").getAsString();
                    if (gender == 1) {
                        sexs = "male";
                    } else if (gender == 2) {
                        sexs = "female";
                    }
                    // The openid goes to preferences, while the profile travels as Intent extras
                    // named nickname, gender and icon.
                    SharedPreferencesUtil.set(WXEntryActivity.this, "openID", openID);
                    Intent intent = new Intent(WXEntryActivity.this, RegisterDetailActivity.class);
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("gender", sexs);
                    intent.putExtra("icon", icon);
                    WXEntryActivity.this.startActivity(intent);
                    WXEntryActivity.this.finish();
                } catch (Exception e) {
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                System.out.println(e.getMessage());
                Toast.makeText(WXEntryActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
