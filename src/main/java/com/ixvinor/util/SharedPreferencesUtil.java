package com.ixvinor.util;

import android.content.Context;

/**
 * String settings kept in one preferences file.
 */
public class SharedPreferencesUtil {
    /**
     * Every key shares this one file, so renaming it loses all stored values.
     */
    private static final String FILE_NAME = "postpartum_woman";

    /**
     * The stored value, or "" when unset.
     */
    public static String get(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void set(Context context, String key, String value) {
        // apply writes to disk in the background, but a get right after already sees the new
        // value.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
