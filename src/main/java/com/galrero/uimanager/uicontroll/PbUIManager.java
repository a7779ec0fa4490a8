/*
 * Keeps two concurrent maps keyed by page id: the class to start for the page, and its
 * PbUIListener. execUICommand turns a PbUICommand into finishing or starting an activity, plus an
 * onData call on the page's listener. Module callbacks are wrapped as PbDataCommand objects and
 * queued. While the timer loop runs, the queue is flushed every 50 ms on the timer thread;
 * otherwise it is flushed at once on the calling thread. Each flushed reply becomes a Message
 * carrying a Bundle, sent to the handler of the receiving page, else the top page, else the
 * default listener; with no handler it is logged and dropped.
 */
package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Page registry and UI command runner. Each page id is bound to the class shown for it and to a
 * PbUIListener; the page on screen registers its handler there and becomes the top page. Module
 * replies reach the handler of their receiving page, else the top page, else the default listener.
 */
public class PbUIManager {

    private static final String TAG = "PbUIManager";

    /** msg.what of the replies handed to page handlers. */
    public static final int MSG_DATA_ALL_RETURN = 1000;
    public static final int MSG_DATA_REP_RETURN = 1001;
    public static final int MSG_DATA_PUSH = 1002;
    public static final int MSG_DATA_TIMEOUT = 1003;
    public static final int MSG_MODULE_STATUS = 1004;

    /**
     * Both the first delay and the period of the delivery timer.
     */
    private static final long LOOP_PERIOD_MS = 50;

    private static PbUIManager instance;

    /**
     * Class bound per page id; it stays when unregUIListener drops the listener.
     */
    private final Map<Integer, Class<?>> mPageClasses = new ConcurrentHashMap<>();
    private final Map<Integer, PbUIListener> mListeners = new ConcurrentHashMap<>();
    /**
     * Last fallback for replies; its handler is null until one is registered on it.
     */
    private final PbUIListener mDefaultListener = new PbUIListener();
    /**
     * Replies waiting for the next flush, taken in the order they were added.
     */
    private final ConcurrentLinkedQueue<PbDataCommand> mPending = new ConcurrentLinkedQueue<>();
    /**
     * -1 until a page calls registerTop; findHandler looks this id up as the second choice.
     */
    private volatile int mTopPageId = -1;
    /**
     * Non-null while the loop runs; read and changed only under this object's lock.
     */
    private Timer mLoopTimer;

    public static synchronized PbUIManager getInstance() {
        if (instance == null) {
            instance = new PbUIManager();
        }
        return instance;
    }

    /**
     * A null class or listener removes that binding, so one call can bind or clear either half
     * independently.
     */
    public void regUIListener(int pageId, Class<?> pageClass, PbUIListener listener) {
        if (pageClass != null) {
            mPageClasses.put(pageId, pageClass);
        } else {
            mPageClasses.remove(pageId);
        }
        if (listener != null) {
            mListeners.put(pageId, listener);
        } else {
            mListeners.remove(pageId);
        }
    }

    /**
     * Drops the page's listener; the page id stays bound to its class.
     */
    public void unregUIListener(int pageId) {
        mListeners.remove(pageId);
    }

    public PbUIListener getUIListener(int pageId) {
        return mListeners.get(pageId);
    }

    public PbUIListener getDefaultListner() {
        return mDefaultListener;
    }

    public void registerTop(int pageId) {
        mTopPageId = pageId;
    }

    public int getTopPageId() {
        return mTopPageId;
    }

    /**
     * PB_BACK finishes the command's activity. Any other page id starts the activity registered
     * for it from the command's activity, with "pageId" added to the extras when the caller set
     * none, then hands the extras to the page's listener. A class that is no activity only gets
     * the listener call.
     */
    public void execUICommand(PbUICommand command) {
        if (command == null) {
            return;
        }
        Activity activity = command.mActivity;
        if (command.mPageId == PbUIPageDef.PB_BACK) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        Class<?> pageClass = mPageClasses.get(command.mPageId);
        PbUIListener listener = mListeners.get(command.mPageId);
        // A page id needs a class or a listener; with neither, only the warning is logged.
        if (pageClass == null && listener == null) {
            Log.w(TAG, "no page registered for id " + command.mPageId);
            return;
        }
        // A caller-supplied Intent is changed in place: the pageId extra and the target class are
        // set on it.
        Intent intent = command.mIntent != null ? command.mIntent : new Intent();
        // A pageId the caller already set wins, so a page can be started with another id in its
        // extras.
        if (!intent.hasExtra("pageId")) {
            intent.putExtra("pageId", command.mPageId);
        }
        // With no activity to start from, or a class that is no activity, nothing is started, but
        // the listener still gets the extras.
        if (pageClass != null && Activity.class.isAssignableFrom(pageClass) && activity != null) {
            intent.setClass(activity, pageClass);
            // Starting the page class that is already showing uses SINGLE_TOP, so an instance on
            // top receives the intent instead of a second copy being created.
            if (pageClass == activity.getClass()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            activity.startActivity(intent);
            // finish comes after startActivity, so the command's activity is only closed once the
            // new page has been requested.
            if (command.mCloseBefore) {
                activity.finish();
            }
        }
        if (listener != null) {
            Bundle extras = intent.getExtras();
            // onData runs on the caller's thread right after startActivity returns, not when the
            // new page appears.
            listener.onData(extras != null ? extras : new Bundle());
        }
    }

    /**
     * Starts the UI timer, which carries the queued module replies to the pages every
     * LOOP_PERIOD_MS. While it is stopped, replies are handed over at once.
     */
    public synchronized void startLoop() {
        if (mLoopTimer != null) {
            return;
        }
        // A daemon timer, so it does not keep the process alive.
        mLoopTimer = new Timer("PbUILoop", true);
        // Runs on the timer thread; each handler then moves its message onto its own looper.
        mLoopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                flushPending();
            }
        }, LOOP_PERIOD_MS, LOOP_PERIOD_MS);
    }

    public synchronized void stopLoop() {
        if (mLoopTimer != null) {
            mLoopTimer.cancel();
            mLoopTimer = null;
        }
        // Drains replies queued before the stop, so none wait for a loop that will not run.
        flushPending();
    }

    public void onDataAllReturn(int moduleId, int reservId, int owner, int recver, int requestNo, int functionNo,
                                long errorCode, int isLastPack, int size, JSONObject jData) {
        // Every reply field is copied except mStatus, which stays 0 for this kind.
        PbDataCommand command = new PbDataCommand(MSG_DATA_ALL_RETURN);
        command.mModuleID = moduleId;
        command.mReservid = reservId;
        command.mhOwner = owner;
        command.mhRecv = recver;
        command.mReqNo = requestNo;
        command.mFunctionNo = functionNo;
        command.mErrorcode = errorCode;
        command.mIsLastPack = isLastPack;
        command.mJsonDataSize = size;
        command.mJsonData = jData;
        post(command);
    }

    public void onDataRepReturn(int moduleId, int reservId, int owner, int recver, int requestNo, int functionNo,
                                long errorCode, int isLastPack, int size, JSONObject jData) {
        PbDataCommand command = new PbDataCommand(MSG_DATA_REP_RETURN);
        command.mModuleID = moduleId;
        command.mReservid = reservId;
        command.mhOwner = owner;
        command.mhRecv = recver;
        command.mReqNo = requestNo;
        command.mFunctionNo = functionNo;
        command.mErrorcode = errorCode;
        command.mIsLastPack = isLastPack;
        command.mJsonDataSize = size;
        command.mJsonData = jData;
        post(command);
    }

    public void onDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject jData) {
        // Pushes carry no owner or receiver, so mhRecv stays 0. Delivery uses page 0's handler if
        // one is registered, else the top page's.
        PbDataCommand command = new PbDataCommand(MSG_DATA_PUSH);
        command.mModuleID = moduleId;
        command.mReservid = reservId;
        command.mFunctionNo = functionNo;
        command.mJsonDataSize = size;
        command.mJsonData = jData;
        post(command);
    }

    public void onDataTimeout(int moduleId, int reservId, int owner, int recver, int requestNo, int functionNo) {
        // No JSON is attached, so jData in the Bundle is null and size is 0.
        PbDataCommand command = new PbDataCommand(MSG_DATA_TIMEOUT);
        command.mModuleID = moduleId;
        command.mReservid = reservId;
        command.mhOwner = owner;
        command.mhRecv = recver;
        command.mReqNo = requestNo;
        command.mFunctionNo = functionNo;
        post(command);
    }

    public void notifyModulCurStatus(int moduleId, int reservId, int status, int size, JSONObject jData) {
        PbDataCommand command = new PbDataCommand(MSG_MODULE_STATUS);
        command.mModuleID = moduleId;
        command.mReservid = reservId;
        command.mStatus = status;
        command.mJsonDataSize = size;
        command.mJsonData = jData;
        post(command);
    }

    private void post(PbDataCommand command) {
        // Queued before checking the loop, so a reply arriving while stopLoop runs is drained
        // either by stopLoop's flush or by this call's.
        mPending.add(command);
        synchronized (this) {
            if (mLoopTimer != null) {
                return;
            }
        }
        // Without the loop, this flushes on the calling module thread, and it may also drain
        // replies other threads queued.
        flushPending();
    }

    private void flushPending() {
        PbDataCommand command;
        // poll hands each reply to exactly one flusher, even when the timer and a caller flush at
        // the same time.
        while ((command = mPending.poll()) != null) {
            deliver(command);
        }
    }

    private void deliver(PbDataCommand command) {
        Handler handler = findHandler(command.mhRecv);
        // A reply with no handler is lost; it is not queued again for a page registered later.
        if (handler == null) {
            Log.d(TAG, "no page handler for reply " + command.mType + " of module " + command.mModuleID);
            return;
        }
        // The message's what is the reply kind, so handlers switch on the MSG_ constants and read
        // the fields from the Bundle.
        Message msg = handler.obtainMessage(command.mType);
        Bundle bundle = new Bundle();
        bundle.putInt("moduleId", command.mModuleID);
        bundle.putInt("reservId", command.mReservid);
        bundle.putInt("owner", command.mhOwner);
        bundle.putInt("recver", command.mhRecv);
        bundle.putInt("requestNO", command.mReqNo);
        bundle.putInt("functionNO", command.mFunctionNo);
        bundle.putLong("errorCode", command.mErrorcode);
        bundle.putInt("isLastPack", command.mIsLastPack);
        // Every key is set for every kind; fields a kind does not fill hold 0.
        bundle.putInt("status", command.mStatus);
        bundle.putInt("size", command.mJsonDataSize);
        // The minidev JSONObject extends HashMap and so is Serializable.
        bundle.putSerializable("jData", command.mJsonData);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Example: for a reply to page 5 with no listener or handler there, the top page's handler is
     * used. If that is missing too, the default listener's handler is returned, which may be null.
     */
    private Handler findHandler(int recver) {
        PbUIListener listener = mListeners.get(recver);
        if (listener != null && listener.getHandler() != null) {
            return listener.getHandler();
        }
        listener = mListeners.get(mTopPageId);
        if (listener != null && listener.getHandler() != null) {
            return listener.getHandler();
        }
        return mDefaultListener.getHandler();
    }
}
