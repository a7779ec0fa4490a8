/*
 * Runs a video-witness session through the video SDK. cloudroomLogin parses the JSON login info,
 * remembers the queue id and branch, and starts an SDK login whose result comes back through
 * PbMgrCallback to handleMessage. On success the manager records the no-error code, clears the
 * pending flag and joins a queue. On failure it records the SDK error code. A caller polls
 * unLogined until it turns false, then reads the code with getLoginReturn, which sets the pending
 * flag again for the next login. An incoming call is accepted at once and opens the video screen
 * with the meeting id and password.
 */
package com.galrero.uimanager.data.cloudroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cloudroom.cloudroomvideosdk.CloudroomVideoMgr;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.MeetInfo;
import com.cloudroom.cloudroomvideosdk.model.QueueInfo;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.thirdsdkinterface.PbCloudroomManagerInterface;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Video witness over the video-room SDK: an H5 page signs in with its account, the user queues for the service of
 * the company and branch, and the agent's call opens the video screen.
 */
public class PbCloudroomManager implements PbCloudroomManagerInterface, Handler.Callback {
    /**
     * Cookie tag passed to the SDK login, queue and accept-call requests.
     */
    private static final String COOKIE = "PbCloudroomManager";
    /**
     * Fully qualified class name of the video screen. answer() builds its intent with
     * setClassName, so this class needs no compile-time reference to it.
     */
    private static final String VIDEO_ACTIVITY = "com.galrero.pbmobile.cloudroom.PbVideoActivity";
    private static PbCloudroomManager instance;

    private Handler mUIHandler;
    private Activity mActivity;
    /** True from the time a login result was read until the next result arrives (the bridge waits on it). */
    private volatile boolean mLoginPending = true;
    /**
     * Last login result as an SDK error value. It starts as the login-state error, so a read
     * before any result reports a failure, not success.
     */
    private volatile int mLoginReturn = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR.value();
    /**
     * Set from the login info, then overwritten by startQueuing with the id of the queue actually
     * found. stopQueuing uses it as the default queue.
     */
    private String mQueueId;
    /**
     * Branch code used to find the queue when the login info gave no queue id.
     */
    private String mYYB;

    /**
     * Lazily created on the first call; creating it also wires up the SDK callbacks.
     */
    public static synchronized PbCloudroomManager getInstance() {
        if (instance == null) {
            instance = new PbCloudroomManager();
        }
        return instance;
    }

    private PbCloudroomManager() {
        // The helper singleton is created first, then this manager is registered before
        // PbMgrCallback is installed on the SDK, so no login event arrives before this manager is
        // listening.
        PbVideoSDKHelper.getInstance();
        PbMgrCallback.getInstance().registerCallback(this);
        CloudroomVideoMgr.getInstance().setMgrCallBack(PbMgrCallback.getInstance());
    }

    /**
     * loginInfo: {"account", "pwd", "server", and the queue as "queueId" or as the branch "yyb" of this company}.
     */
    @Override
    public void cloudroomLogin(String loginInfo) {
        // A null, malformed or non-object string becomes an empty JSONObject, so each getAsString
        // below yields null instead of throwing.
        Object parsed = loginInfo == null ? null : JSONValue.parse(loginInfo);
        JSONObject info = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
        // Both keys are read again on every login, so a login without queueId clears an earlier
        // one.
        mQueueId = info.getAsString("queueId");
        mYYB = info.getAsString("yyb");
        // The result arrives later as MSG_LOGIN_SUCCESS or MSG_LOGIN_FAIL in handleMessage.
        CloudroomVideoMgr.getInstance().login(info.getAsString("server"), info.getAsString("account"),
                info.getAsString("pwd"), info.getAsString("account"), COOKIE);
    }

    @Override
    public boolean unLogined() {
        // True until handleMessage has stored a login result.
        return mLoginPending;
    }

    @Override
    public int getLoginReturn() {
        // Reading the result sets the pending flag again, so each result is read once and the next
        // unLogined poll waits for a new login.
        mLoginPending = true;
        return mLoginReturn;
    }

    @Override
    public void cloudroomLogout() {
        CloudroomVideoMgr.getInstance().logout();
        // MSG_LOGOUT goes synchronously to every registered callback on the calling thread; this
        // manager's own handleMessage has no case for it.
        Message msg = Message.obtain();
        msg.what = PbMgrCallback.MSG_LOGOUT;
        PbMgrCallback.getInstance().dispatch(msg);
    }

    public void logout() {
        cloudroomLogout();
    }

    @Override
    public void stopQueuing(String data) {
        Object parsed = data == null ? null : JSONValue.parse(data);
        // A data string that parses to a JSON object supplies the queue id, which is null if the
        // key is absent. Anything else falls back to the remembered mQueueId.
        String queueId = parsed instanceof JSONObject ? ((JSONObject) parsed).getAsString("queueId") : mQueueId;
        CloudroomVideoMgr.getInstance().stopQueuing(PbSTD.StringToInt(queueId), COOKIE);
    }

    @Override
    public void setUIHandler(Handler handler, Activity activity) {
        mUIHandler = handler;
        mActivity = activity;
    }

    public void sendMessageToUI(Message message) {
        // Reads the field once so the null check and the send use the same handler. Messages are
        // dropped while no handler is set.
        Handler handler = mUIHandler;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void unInitCloudRoom() {
        // The singleton and its PbMgrCallback registration stay alive; only the screen references
        // are released.
        cloudroomLogout();
        mUIHandler = null;
        mActivity = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PbMgrCallback.MSG_LOGIN_SUCCESS:
                // The code is written before the volatile flag is cleared, so a poller that sees
                // unLogined false also sees the new result.
                mLoginReturn = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR.value();
                mLoginPending = false;
                startQueuing();
                break;
            case PbMgrCallback.MSG_LOGIN_FAIL:
                // msg.obj holds the SDK error enum packed by PbMgrCallback.loginFail.
                mLoginReturn = ((CRVIDEOSDK_ERR_DEF) msg.obj).value();
                mLoginPending = false;
                break;
            case PbMgrCallback.MSG_CALL_IN:
                // Call id and caller id come from the bundle and the meeting from msg.obj, as
                // PbMgrCallback.notifyCallIn packs them.
                answer(msg.getData().getString("callID"), msg.getData().getString("callerID"), (MeetInfo) msg.obj);
                break;
        }
        // False marks the message as not consumed; PbMgrCallback.dispatch ignores the value and
        // calls every callback anyway.
        return false;
    }

    private void startQueuing() {
        PbVideoSDKHelper helper = PbVideoSDKHelper.getInstance();
        // The helper's queue list is refilled from the SDK on every successful login, so lookups
        // see the current queues.
        helper.getQueueInfos().clear();
        helper.getQueueInfos().addAll(CloudroomVideoMgr.getInstance().getAllQueueInfo());
        // With a queue id the lookup passes that id to getQueueInfoWithYYB; otherwise it matches
        // the app's JGID and the branch. Example: queueId "" and yyb "0101" take the JGID path.
        QueueInfo queue = !TextUtils.isEmpty(mQueueId) ? helper.getQueueInfoWithYYB(mQueueId)
                : helper.getQueueInfoWithJGID(PbGlobalData.getInstance().getJGID(), mYYB);
        // When no queue matches, nothing is joined and mQueueId keeps its earlier value.
        if (queue != null) {
            mQueueId = PbSTD.IntToString(queue.queID);
            CloudroomVideoMgr.getInstance().startQueuing(queue.queID, COOKIE);
        }
    }

    private void answer(String callID, String callerID, MeetInfo meet) {
        // The call and caller ids are stored in the helper before the call is accepted.
        PbVideoSDKHelper.getInstance().setCallId(callID);
        PbVideoSDKHelper.getInstance().setPeerUserId(callerID);
        CloudroomVideoMgr.getInstance().acceptCall(callID, meet, "", COOKIE);
        // Uses the screen given to setUIHandler; without one, the global context starts the
        // activity.
        Context context = mActivity != null ? mActivity : PbGlobalData.getInstance().getContext();
        Intent intent = new Intent().setClassName(context, VIDEO_ACTIVITY)
                .putExtra("meetID", meet.ID)
                .putExtra("password", meet.pswd);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
