// Stand-in for the NetEase IM SDK (its core process and servers can't be had here): one in-memory
// object behind every service NIMClient hands out.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LocalIm implements AuthService, AuthServiceObserver, MsgServiceObserve, MsgService {
    private static final String TAG = "NIM";
    // error code the IM server gives for a wrong account or token
    private static final int CODE_BAD_LOGIN = 302;

    private final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
    private final List<Observer<List<IMMessage>>> messageObservers = new ArrayList<>();
    private final List<Observer<List<MessageReceipt>>> receiptObservers = new ArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<>();
    private final Map<String, List<IMMessage>> history = new HashMap<>();

    @Override
    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        return new AbortableFuture<LoginInfo>() {
            @Override
            public void setCallback(final RequestCallback<LoginInfo> callback) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken())) {
                            Log.i(TAG, "login " + info.getAccount());
                            callback.onSuccess(info);
                        } else {
                            Log.i(TAG, "login refused: empty account or token");
                            callback.onFailed(CODE_BAD_LOGIN);
                        }
                    }
                });
            }
        };
    }

    @Override
    public void logout() {
        Log.i(TAG, "logout");
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        keep(statusObservers, observer, register);
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        keep(messageObservers, observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        keep(receiptObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        keep(recentObservers, observer, register);
    }

    @Override
    public synchronized List<IMMessage> queryMessageList(String sessionId) {
        List<IMMessage> messages = history.get(sessionId);
        return messages == null ? new ArrayList<IMMessage>() : new ArrayList<>(messages);
    }

    void deliverMessage(final String fromAccount, final String content) {
        IMMessage message = new IMMessage() {
            @Override
            public String getContent() {
                return content;
            }
        };
        RecentContact contact = new RecentContact() {
            @Override
            public String getContent() {
                return content;
            }
        };
        synchronized (this) {
            List<IMMessage> messages = history.get(fromAccount);
            if (messages == null) {
                messages = new ArrayList<>();
                history.put(fromAccount, messages);
            }
            messages.add(message);
        }
        dispatch(messageObservers, Collections.singletonList(message));
        dispatch(recentObservers, Collections.singletonList(contact));
    }

    void deliverStatus(StatusCode code) {
        Log.i(TAG, "status " + code);
        dispatch(statusObservers, code);
    }

    synchronized void reset() {
        statusObservers.clear();
        messageObservers.clear();
        receiptObservers.clear();
        recentObservers.clear();
        history.clear();
    }

    private synchronized <T> void keep(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    private <T> void dispatch(final List<Observer<T>> observers, final T event) {
        post(new Runnable() {
            @Override
            public void run() {
                List<Observer<T>> current;
                synchronized (LocalIm.this) {
                    current = new ArrayList<>(observers);
                }
                for (Observer<T> observer : current) {
                    observer.onEvent(event);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
