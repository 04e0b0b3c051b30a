/*
 * Logs network connectivity changes. For a Wi-Fi state change it reads the state but takes no
 * action. For a connectivity change it reads the NetworkInfo extra and logs whether it is
 * connected. The two action checks run one after the other, independently of each other.
 */
package com.talriren.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * 网络连接监听
 */

public class NetBroadCastReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // WIFI开关
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiState) {
                default:
                    break;
            }
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.
                    EXTRA_NETWORK_INFO);
            // Only the CONNECTED state logs as connected; CONNECTING, DISCONNECTING and every
            // other state log as no connection.
            if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                Log.e("NetReceiver","有网络连接");
            } else {
                Log.e("NetReceiver","无网络连接");
            }
        }
    }
}
