// Stand-in for NetEase's IM UI kit (not served): the chat screen is not rebuilt; starting a chat is
// logged and recorded so a run can see it.
package com.netease.nim.uikit;

import android.content.Context;
import android.util.Log;

import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;
import java.util.Map;

public class NimUIKit {
    private static final String TAG = "NimUIKit";
    private static final Map<Class<?>, Class<?>> msgItemViewHolders = new HashMap<>();
    private static String chattingAccount;
    private static SessionCustomization chattingCustomization;

    public static void startChatting(Context context, String account, SessionTypeEnum sessionType,
                                     SessionCustomization customization) {
        Log.i(TAG, "startChatting " + sessionType + " " + account);
        chattingAccount = account;
        chattingCustomization = customization;
    }

    public static void registerMsgItemViewHolder(Class<?> attach, Class<?> viewHolder) {
        Log.i(TAG, "registerMsgItemViewHolder " + attach.getName() + " -> " + viewHolder.getName());
        msgItemViewHolders.put(attach, viewHolder);
    }

    /**
     * The account of the last startChatting call (null before any).
     */
    public static String getChattingAccount() {
        return chattingAccount;
    }

    /**
     * The customization passed with the last startChatting call (its buttons are the chat's "+" actions).
     */
    public static SessionCustomization getChattingCustomization() {
        return chattingCustomization;
    }

    /**
     * The view holder class registered for an attachment class (null when none).
     */
    public static Class<?> getMsgItemViewHolder(Class<?> attach) {
        return msgItemViewHolders.get(attach);
    }
}
