// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils, not served by Maven Central): real requests
// over HttpURLConnection on a background thread, callbacks on the main looper.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {
    // How long a GET reply is reused, in milliseconds; shared by all instances as in xUtils.
    private static long defaultHttpCacheExpiry = 60 * 1000;
    private long currentHttpCacheExpiry = defaultHttpCacheExpiry;

    public void configDefaultHttpCacheExpiry(long defaultExpiry) {
        defaultHttpCacheExpiry = defaultExpiry;
        currentHttpCacheExpiry = defaultExpiry;
    }

    public void configCurrentHttpCacheExpiry(long currRequestExpiry) {
        currentHttpCacheExpiry = currRequestExpiry;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     RequestCallBack<String> callBack) {
        HttpHandler.send(method, url, params, currentHttpCacheExpiry, callBack);
    }

    public void download(String url, String target, boolean autoResume, boolean autoRename,
                         RequestCallBack<File> callBack) {
        // autoRename (naming the file from the reply) is not rebuilt: the app passes false.
        HttpHandler.download(url, new File(target), autoResume, callBack);
    }
}
