/*
 * Reads the installed versionCode of the calling context's own package through PackageManager.
 */
package com.talriren.postpartum_woman;

import android.content.Context;
import android.content.pm.PackageManager;

public class Common {

    /**
     * The installed versionCode, 0 when it cannot be read.
     */
    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is reported as 0 rather than thrown to the caller.
            return 0;
        }
    }
}
