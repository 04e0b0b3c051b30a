// Stand-in for NetEase's IM UI kit (not served): what a chat screen offers.
package com.netease.nim.uikit.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

public class SessionCustomization {
    public boolean withSticker;
    // the actions behind the chat's "+" button
    public ArrayList<OptionsButton> buttons;

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static abstract class OptionsButton {
        public int iconId;

        public abstract void onClick(Context context, View view, String sessionId);
    }
}
