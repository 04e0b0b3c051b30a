package com.ixvinor;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up Universal Image Loader for the adapters that use it.
 */
public class UILImageLoader {

    /**
     * Safe to call many times: only the first call configures the loader.
     */
    public static void initImageLoader(Context context) {
        // isInited guards the shared singleton, since init must not run twice.
        if (!ImageLoader.getInstance().isInited()) {
            // Default loader settings; per-image behaviour comes from the DisplayImageOptions each
            // adapter builds.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }
}
