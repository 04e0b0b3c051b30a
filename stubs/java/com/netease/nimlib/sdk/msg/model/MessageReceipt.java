// Stand-in for the NetEase IM SDK (its core process and servers can't be had here): a read receipt
// (the app observes them but reads nothing from them).
package com.netease.nimlib.sdk.msg.model;

public class MessageReceipt {
}
