// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * The SDK's IWXAPI also registers the app and sends requests.
 */
public interface IWXAPI {
    /**
     * Reads WeChat's reply from the intent's extras and hands it to the handler; false when the
     * intent holds none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
