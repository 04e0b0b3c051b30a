/*
 * Decodes a raw image resource into a bitmap, closing the stream afterwards.
 */
package com.talriren.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Decodes a bitmap drawable straight from its raw resource.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            // The stream is closed whether or not decoding throws; a failure to close is ignored.
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }
}
