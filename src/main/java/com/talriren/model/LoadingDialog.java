/*
 * Builds a dialog without a title bar around the given layout.
 */
package com.talriren.model;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A title-less dialog showing the given layout.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int layoutId) {
        super(context);
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
    }
}
