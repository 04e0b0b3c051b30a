// Stand-in for the NetEase IM SDK (its core process and servers can't be had here): session kinds.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team
}
