// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served): the sign-in reply.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * The SDK's SendAuth also holds a Req class; only Resp is here.
 */
public final class SendAuth {
    // the command type WeChat puts in "_wxapi_command_type" for a sign-in reply
    static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Resp extends BaseResp {
        // the authorization code
        public String token;
        public String state;

        @Override
        void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            token = bundle.getString("_wxapi_sendauth_resp_token");
            state = bundle.getString("_wxapi_sendauth_resp_state");
        }
    }
}
