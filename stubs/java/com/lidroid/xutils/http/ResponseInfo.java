// Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils, not served by Maven Central).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
