/*
 * Shows one centred spinning progress bar at a time over an activity's content. The static field
 * holds the bar currently shown. Each checkAndCreate method first hides and detaches that bar,
 * then builds a new one through the matching create method, which attaches it hidden, and then
 * makes it visible. closeProgressBar takes it down and clears the field, so calls pair as create
 * then close.
 */
package com.ixvinor.widgets;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AppProgressBar {
    /**
     * Static, so one bar is shared across all callers and activities; null whenever no bar is
     * attached.
     */
    private static ProgressBar bar=null;
    /**
     * Hides any bar already shown, and takes it off its layout, before making a new one.
     */
    public static void checkAndCreateProgressBar(Activity activity) {
        if (bar!=null) {
            bar.setVisibility(View.INVISIBLE);
            ((ViewGroup) bar.getParent()).removeView(bar);
            bar = null;
        }
        bar = createProgressBar(activity, null);
        bar.setVisibility(View.VISIBLE);
    }
    /**
     * Works like checkAndCreateProgressBar, except that the new bar gets photo as its background
     * resource through createProgressBar1.
     */
    public static void checkAndCreateProgressBar1(Activity activity,int photo) {
        if (bar!=null) {
            bar.setVisibility(View.INVISIBLE);
            ((ViewGroup) bar.getParent()).removeView(bar);
            bar = null;
        }
        bar = createProgressBar1(activity, null,photo);
        bar.setVisibility(View.VISIBLE);
    }
        /**
         * Safe to call when no bar is shown. Hides the current bar, takes it off its layout and
         * drops the reference.
         */
        public static void closeProgressBar() {
            if (bar!=null) {
                bar.setVisibility(View.INVISIBLE);
                ((ViewGroup) bar.getParent()).removeView(bar);
                bar = null;
            }
        }


    /**
     * 在Activity中创建（通过findViewById会返回null）转动进度条，初始为隐藏状态
     *
     * @param activity 　界面活动组件
     * @param customIndeterminateDrawable 　转动的图片资源,如果为null,则使用默认风格,否则使用自定义图片
     * @return 　被创建的ProgressBar实例
     */
    public static ProgressBar createProgressBar(Activity activity,
                                                Drawable customIndeterminateDrawable) {
        // The content frame holds the activity's layout, so adding to it places the bar on top of
        // that layout; the cast expects this view to be a FrameLayout.
        FrameLayout rootContainer = (FrameLayout) activity
                .findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Centred in the content frame at the bar's own wrapped size.
        lp.gravity = Gravity.CENTER;
        ProgressBar progressBar = new ProgressBar(activity);
        // Starts hidden; the checkAndCreate methods make it visible after it is attached.
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(lp);
        if (customIndeterminateDrawable != null) {
            progressBar.setIndeterminateDrawable(customIndeterminateDrawable);
        }
        rootContainer.addView(progressBar);
        return progressBar;
    }
    public static ProgressBar createProgressBar1(Activity activity,
                                                Drawable customIndeterminateDrawable,int photo) {
        FrameLayout rootContainer = (FrameLayout) activity
                .findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        lp.gravity = Gravity.CENTER;
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setVisibility(View.GONE);
        // The resource id is drawn behind the spinner; apart from this line, the bar is built as
        // in createProgressBar.
        progressBar.setBackgroundResource(photo);
        progressBar.setLayoutParams(lp);
        if (customIndeterminateDrawable != null) {
            progressBar.setIndeterminateDrawable(customIndeterminateDrawable);
        }
        rootContainer.addView(progressBar);
        return progressBar;
    }
}
