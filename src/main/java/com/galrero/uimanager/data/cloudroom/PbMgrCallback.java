/*
 * Turns the video SDK's manager events into Message objects. Each overridden SDK callback packs
 * its arguments under one of the MSG_ codes and hands the message to every registered
 * Handler.Callback, in registration order, on the thread that raised the event. PbCloudroomManager
 * installs this singleton on the SDK and registers itself. The public dispatch also lets callers
 * send messages such as MSG_LOGOUT.
 */
package com.galrero.uimanager.data.cloudroom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cloudroom.cloudroomvideosdk.CRMgrCallback;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.MeetInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans the video-room SDK's room manager (login, queue, session) events out to the registered screen callbacks.
 */
public class PbMgrCallback extends CRMgrCallback {

    public static final int MSG_LOGIN_SUCCESS = 12;
    public static final int MSG_LOGIN_FAIL = 13;
    /**
     * No SDK callback here raises MSG_LOGOUT; it only arrives through the public dispatch.
     */
    public static final int MSG_LOGOUT = 11;
    public static final int MSG_QUEUING_RESULT = 14;
    public static final int MSG_STOP_QUEUING_RESULT = 15;
    public static final int MSG_CALL_IN = 16;

    private static PbMgrCallback instance;

    /**
     * Copy-on-write, so a callback can register or unregister, even inside handleMessage, without
     * disturbing a dispatch loop already running.
     */
    private final CopyOnWriteArrayList<Handler.Callback> callbacks = new CopyOnWriteArrayList<>();

    public static synchronized PbMgrCallback getInstance() {
        if (instance == null) {
            instance = new PbMgrCallback();
        }
        return instance;
    }

    public void registerCallback(Handler.Callback callback) {
        // Null and duplicate callbacks are ignored, so each callback gets a message once.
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

    private void dispatch(int what, Object obj, int arg1, Bundle data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        // arg1 carries the queue id for queue results and 0 otherwise. obj holds usrID, the SDK
        // error or the MeetInfo.
        msg.arg1 = arg1;
        if (data != null) {
            msg.setData(data);
        }
        dispatch(msg);
    }

    @Override
    public void loginSuccess(String usrID, String cookie) {
        Bundle data = new Bundle();
        data.putString("cookie", cookie);
        dispatch(MSG_LOGIN_SUCCESS, usrID, 0, data);
    }

    @Override
    public void loginFail(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
        // The cookie is not passed on; only the error enum travels.
        dispatch(MSG_LOGIN_FAIL, sdkErr, 0, null);
    }

    @Override
    public void startQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, int queID, String cookie) {
        dispatch(MSG_QUEUING_RESULT, sdkErr, queID, null);
    }

    @Override
    public void stopQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, int queID, String cookie) {
        dispatch(MSG_STOP_QUEUING_RESULT, sdkErr, queID, null);
    }

    @Override
    public void notifyCallIn(String callID, MeetInfo meetInfo, String callerID, String param) {
        Bundle data = new Bundle();
        data.putString("callID", callID);
        data.putString("callerID", callerID);
        // param is not forwarded.
        dispatch(MSG_CALL_IN, meetInfo, 0, data);
    }
}
