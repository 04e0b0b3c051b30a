// Stand-in for the NetEase IM SDK (its core process and servers can't be had here): a request's result.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
