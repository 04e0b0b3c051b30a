/*
 * Started service that does no work and returns no binder; START_STICKY asks the system to
 * recreate it if the process is killed.
 */
package com.talriren.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Kept running once WelcomeActivity starts it.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
