// Stand-in for the NetEase IM SDK (its core process and servers can't be had here): a pending request.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
