// Stand-in for the NetEase IM SDK (its core process and servers can't be had here): the local
// message history.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgService {
    /**
     * The messages kept for a session, oldest first (empty when none).
     */
    List<IMMessage> queryMessageList(String sessionId);
}
