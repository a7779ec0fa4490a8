package com.galrero.uimanager.data.cloudroom;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans the video-room SDK's room manager (login, queue, session) events out to the registered screen callbacks.
 */
public class PbMgrCallback {

    private static PbMgrCallback instance;

    private final CopyOnWriteArrayList<Handler.Callback> callbacks = new CopyOnWriteArrayList<>();

    public static synchronized PbMgrCallback getInstance() {
        if (instance == null) {
            instance = new PbMgrCallback();
        }
        return instance;
    }

    public void registerCallback(Handler.Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Handler.Callback callback) {
        callbacks.remove(callback);
    }

    public void dispatch(Message msg) {
        for (Handler.Callback callback : callbacks) {
            callback.handleMessage(msg);
        }
    }
}
