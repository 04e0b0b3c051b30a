// Stand-in for NetEase's IM UI kit (not served): the signed-in IM account.
package com.netease.nim.uikit.uinfo;

public class DemoCache {
    private static String account;

    public static void setAccount(String account) {
        DemoCache.account = account;
    }
}
