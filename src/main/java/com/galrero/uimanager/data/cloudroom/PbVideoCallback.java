/*
 * Passes the video SDK's meeting events to registered Handler.Callbacks as Messages. Only the
 * meeting-entry result becomes a message, with the SDK error code in obj. It keeps the same
 * copy-on-write registry and synchronous, in-order dispatch as PbMgrCallback.
 */
package com.galrero.uimanager.data.cloudroom;

import android.os.Handler;
import android.os.Message;

import com.cloudroom.cloudroomvideosdk.CRMeetingCallback;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans the video-room SDK's video (streams, frames) events out to the registered screen callbacks.
 */
public class PbVideoCallback extends CRMeetingCallback {

    /** Message what of the meeting-entry result; obj is the SDK error code. */
    public static final int MSG_ENTER_MEETING_RESULT = 101;

    private static PbVideoCallback instance;

    /**
     * Copy-on-write: registering or unregistering during a dispatch does not disturb the loop.
     */
    private final CopyOnWriteArrayList<Handler.Callback> callbacks = new CopyOnWriteArrayList<>();

    public static synchronized PbVideoCallback getInstance() {
        if (instance == null) {
            instance = new PbVideoCallback();
        }
        return instance;
    }

    public void registerCallback(Handler.Callback callback) {
        // Null and duplicate callbacks are ignored.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Handler.Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF code) {
        Message msg = Message.obtain();
        msg.what = MSG_ENTER_MEETING_RESULT;
        msg.obj = code;
        dispatch(msg);
    }

    public void dispatch(Message msg) {
        // Calls each callback on the caller's thread and ignores their return values.
        for (Handler.Callback callback : callbacks) {
            callback.handleMessage(msg);
        }
    }
}
