// Stand-in for the NetEase IM SDK (its core process and servers can't be had here): online status.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED, KICKOUT, FORBIDDEN, PWD_ERROR;

    /**
     * True when the SDK will not sign in again by itself (kicked off, banned, wrong password).
     */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == FORBIDDEN || this == PWD_ERROR;
    }
}
