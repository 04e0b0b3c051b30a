/*
 * init registers MsgViewHolderAVChat with NimUIKit as the item view for messages that carry an
 * AVChatAttachment.
 */
package com.talriren.model;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;

public class SessionHelper {

    public static void init() {
        // 注册自定义消息Layout
        registerViewHolders();
    }


    private static void registerViewHolders() {
        NimUIKit.registerMsgItemViewHolder(AVChatAttachment.class, MsgViewHolderAVChat.class);
    }



}
