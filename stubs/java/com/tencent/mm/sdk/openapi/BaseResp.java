// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served): WeChat's reply.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    /**
     * Only ERR_OK is defined here; the SDK also defines failure codes.
     */
    public interface ErrCode {
        int ERR_OK = 0;
    }

    void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
    }
}
