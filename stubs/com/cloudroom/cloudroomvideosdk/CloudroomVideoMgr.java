// Stand-in for the CloudRoom video SDK: its call manager (com.cloudroom.cloudroomvideosdk.CloudroomVideoMgr). It signs
// in to the video server stand-in (PbVideoServer), lists and joins its service queues, and gets the agent's call; events
// come back to the manager callback on the main thread.
package com.cloudroom.cloudroomvideosdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.MeetInfo;
import com.cloudroom.cloudroomvideosdk.model.QueueInfo;
import com.galrero.stubserver.PbVideoServer;

import java.util.ArrayList;

public class CloudroomVideoMgr {
    private static final CloudroomVideoMgr INSTANCE = new CloudroomVideoMgr();

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private CRMgrCallback mCallback = new CRMgrCallback();
    private String mUserID;
    private int mQueuing;
    private Runnable mPendingCall;

    public static CloudroomVideoMgr getInstance() {
        return INSTANCE;
    }

    public void setMgrCallBack(CRMgrCallback callback) {
        mCallback = callback;
    }

    /**
     * No connection is made to server; it is only checked for being empty. nickName goes unused.
     * The account and password are checked by PbVideoServer, and the result is posted to the main
     * thread.
     */
    public void login(final String server, final String account, final String pswd, final String nickName, final String cookie) {
        mMain.post(() -> {
            String userID = TextUtils.isEmpty(server) ? null : PbVideoServer.login(account, pswd);
            if (userID == null) {
                mCallback.loginFail(TextUtils.isEmpty(server) ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NO_SERVERINFO
                        : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ANCTPSWD_ERR, cookie);
            } else {
                mUserID = userID;
                mCallback.loginSuccess(userID, cookie);
            }
        });
    }

    public void logout() {
        stopCall();
        mUserID = null;
    }

    public ArrayList<QueueInfo> getAllQueueInfo() {
        ArrayList<QueueInfo> queues = new ArrayList<>();
        if (mUserID == null) {
            return queues;
        }
        for (Object o : PbVideoServer.data().getJSONArray("queues")) {
            JSONObject q = (JSONObject) o;
            QueueInfo info = new QueueInfo();
            info.queID = q.getIntValue("queID");
            info.name = q.getString("name");
            info.desc = q.getString("desc");
            info.prio = q.getIntValue("prio");
            queues.add(info);
        }
        return queues;
    }

    public void startQueuing(final int queID, final String cookie) {
        boolean known = false;
        for (QueueInfo q : getAllQueueInfo()) {
            known |= q.queID == queID;
        }
        final CRVIDEOSDK_ERR_DEF result = mUserID == null ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR
                : !known ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_QUE_ID_INVALID
                : mQueuing != 0 ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ALREADY_OTHERQUE : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
        mMain.post(() -> mCallback.startQueuingRslt(result, queID, cookie));
        if (result != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            return;
        }
        mQueuing = queID;
        final String userID = mUserID;
        // The stub places the agent's call itself. After the data's agentMillis the queue is left,
        // and notifyCallIn brings a fresh PbVideoServer meeting whose call ID ("call-" plus the
        // meeting ID) hangupCall reads back.
        mPendingCall = () -> {
            mPendingCall = null;
            mQueuing = 0;
            MeetInfo meet = new MeetInfo();
            meet.ID = PbVideoServer.openMeeting(userID);
            meet.pswd = PbVideoServer.meetingPassword(meet.ID);
            mCallback.notifyCallIn("call-" + meet.ID, meet, "agent_" + queID, "");
        };
        mMain.postDelayed(mPendingCall, PbVideoServer.data().getIntValue("agentMillis"));
    }

    public void stopQueuing(final int queID, final String cookie) {
        final CRVIDEOSDK_ERR_DEF result = mQueuing == queID && mQueuing != 0 ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR
                : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_QUE_NOUSER;
        stopCall();
        mMain.post(() -> mCallback.stopQueuingRslt(result, queID, cookie));
    }

    private void stopCall() {
        if (mPendingCall != null) {
            mMain.removeCallbacks(mPendingCall);
            mPendingCall = null;
        }
        mQueuing = 0;
    }

    public void acceptCall(String callID, MeetInfo meetInfo, String usrExtDat, String cookie) {
    }

    public void hangupCall(String callID, String cookie) {
        if (callID != null && callID.startsWith("call-")) {
            PbVideoServer.closeMeeting(Integer.parseInt(callID.substring(5)));
        }
    }
}
