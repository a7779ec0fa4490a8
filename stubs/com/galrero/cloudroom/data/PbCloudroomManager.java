// Stand-in for the video-call module built on the CloudRoom video SDK (com.galrero.cloudroom.data.PbCloudroomManager).
// Signing in needs CloudRoom's server; there is none here, so every sign-in ends at once with "no server response"
// and nothing is ever queued.
package com.galrero.cloudroom.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.galrero.thirdsdkinterface.PbCloudroomManagerInterface;

public class PbCloudroomManager implements PbCloudroomManagerInterface {
    private static final String TAG = "PbCloudroomManager";
    private static final PbCloudroomManager INSTANCE = new PbCloudroomManager();

    private Handler mUIHandler;
    private Activity mActivity;
    private volatile boolean mLoginPending;
    private volatile int mLoginReturn = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOSERVER_RSP.value();

    public static PbCloudroomManager getInstance() {
        return INSTANCE;
    }

    public void cloudroomLogin(String accountInfo) {
        mLoginPending = true;
        Log.d(TAG, "cloudroomLogin: no video server to sign in to");
        mLoginReturn = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOSERVER_RSP.value();
        mLoginPending = false;
    }

    public boolean unLogined() {
        return mLoginPending;
    }

    public int getLoginReturn() {
        return mLoginReturn;
    }

    public void cloudroomLogout() {
        mLoginPending = false;
    }

    public void logout() {
        cloudroomLogout();
    }

    public void sendMessageToUI(Message message) {
        Handler handler = mUIHandler;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public void stopQueuing(String data) {
    }

    public void unInitCloudRoom() {
        mLoginPending = false;
        mUIHandler = null;
        mActivity = null;
    }

    public void setUIHandler(Handler handler, Activity activity) {
        mUIHandler = handler;
        mActivity = activity;
    }
}
