// Stand-in for the NetEase IM SDK (its core process and servers can't be had here): an event observer.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
