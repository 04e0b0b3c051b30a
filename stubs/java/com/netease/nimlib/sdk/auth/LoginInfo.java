// Stand-in for the NetEase IM SDK (its core process and servers can't be had here): sign-in data.
package com.netease.nimlib.sdk.auth;

public class LoginInfo {
    private String account;
    private String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
