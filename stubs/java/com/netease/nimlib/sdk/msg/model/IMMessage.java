// Stand-in for the NetEase IM SDK (its core process and servers can't be had here): a message.
package com.netease.nimlib.sdk.msg.model;

public interface IMMessage {
    String getContent();
}
