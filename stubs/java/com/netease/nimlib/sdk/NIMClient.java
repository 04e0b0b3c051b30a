// Stand-in for the NetEase IM SDK (its core process and servers can't be had here): hands out the
// services, and lets a run play the IM server's part through deliverMessage/deliverStatus.
package com.netease.nimlib.sdk;

public class NIMClient {
    private static final LocalIm im = new LocalIm();

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(im);
    }

    /**
     * An incoming P2P message from an account, as the IM server would push it: kept in that
     * session's history (session id = the sender's account), made the session's recent contact, and
     * handed to the message and recent-contact observers on the main looper.
     */
    public static void deliverMessage(String fromAccount, String content) {
        im.deliverMessage(fromAccount, content);
    }

    /**
     * A change of online status (e.g. KICKOUT), handed to the status observers on the main looper.
     */
    public static void deliverStatus(StatusCode code) {
        im.deliverStatus(code);
    }

    /**
     * Forgets observers, history and recent contacts (for a fresh run in the same process).
     */
    public static void reset() {
        im.reset();
    }
}
