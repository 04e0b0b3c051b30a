/*
 * Keeps the running Application as a static instance and initialises SessionHelper at start-up. It
 * also lazily builds one shared Volley ImageLoader backed by an in-memory bitmap cache.
 */
package com.talriren.postpartum_woman;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.talriren.model.SessionHelper;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static MyApplication instance;
    private ImageLoader imageLoader;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SessionHelper.init();
    }

    /**
     * One Volley loader for the whole app, with decoded images kept in memory (an eighth of the
     * heap).
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // The limit and sizeOf are both measured in bytes. With a 256 MB heap the cache holds
            // 32 MB, and a 100 by 100 ARGB_8888 bitmap counts 400 row bytes times 100 rows, which
            // is 40000 bytes.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
            imageLoader = new ImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
