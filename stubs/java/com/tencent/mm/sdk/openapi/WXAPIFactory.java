// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served): WeChat's replies come
// to the app as intent extras; this turns a sign-in reply into a SendAuth.Resp, as the SDK does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WXAPIFactory {

    /**
     * Ignores appId and checkSignature, unlike the SDK, which uses them.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || extras.getInt("_wxapi_command_type") != SendAuth.TYPE) {
                    Log.w("WXAPI", "handleIntent: no WeChat reply in the intent");
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
