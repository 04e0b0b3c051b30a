// Stand-in for the NetEase IM SDK (its core process and servers can't be had here): the attachment
// of an audio/video call message (the app only registers a view for its class).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatAttachment {
}
