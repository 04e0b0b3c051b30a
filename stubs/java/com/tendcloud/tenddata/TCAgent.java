// Stand-in for TalkingData's TCAgent (analytics, not served): logs pages and events.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * This stub only logs; TalkingData's agent records and uploads these.
 */
public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "page end " + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
