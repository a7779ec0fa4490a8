/*
 * Base for pages that talk to the trade module through a TradeDetailHandler. onCreate installs a
 * new handler as mBaseHandler, with the activity as its first listener, and copies the subclass's
 * owner, receiver and pager ids into the inherited fields, so subclasses must call super.onCreate
 * before using them. post, postDelayed and submit run work on a shared pool, and
 * sendMsgToMainHandler carries results back through the handler. Each listener callback is an
 * empty default for subclasses to override.
 */
package com.galrero.pbmobile.trade.personalinfo.bases;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import net.minidev.json.JSONObject;

public abstract class PbAsyncBaseActivity extends PbBaseActivity implements OnHandlerMsgListener {

    /**
     * Shared pool from PbPublicExecutorServices; onDestroy does not shut it down.
     */
    ExecutorService executor = PbPublicExecutorServices.getPubService();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TradeDetailHandler handler = new TradeDetailHandler();
        handler.addOnMsgListeners(this);
        mBaseHandler = handler;

        mOwner = getOwner();
        mReceiver = getReceiver();
        mPagerId = getPagerId();
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        // The delay is spent sleeping on a pool thread, which stays occupied; for example,
        // postDelayed(r, 500) blocks one worker for 500 ms and then runs r.
        executor.execute(() -> sleepThenRun(delayMillis, runnable));
    }

    private static void sleepThenRun(long delayMillis, Runnable runnable) {
        // If the sleep is interrupted it ends early, and the runnable still runs.
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        runnable.run();
    }

    public <V> Future<V> submit(Callable<V> callable) {
        return executor.submit(callable);
    }

    public <T> void sendMsgToMainHandler(int what, T obj) {
        if (mBaseHandler == null) {
            return;
        }
        // obtainMessage sets this handler as the target, so sendToTarget queues the message on
        // that handler's looper.
        Message msg = mBaseHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBaseHandler == null) {
            return;
        }
        if (mBaseHandler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) mBaseHandler).removeAllMsgListeners();
        }
        // Listeners are removed first and then every pending message and callback, so a queued
        // message such as a late timeout is never delivered after destroy.
        mBaseHandler.removeCallbacksAndMessages(null);
    }

    protected abstract int getOwner();

    protected abstract int getReceiver();

    protected abstract int getPagerId();

    @Override
    public boolean onPreProcessMsg(final JSONObject data, final int moduleId, final int cid, final int funcid,
                                   final int errorCode, final int requestNo, final int owner) {
        return true;
    }

    @Override
    public void onDataTimeOut(JSONObject data, int moduleId, int cid, int funcid, int errorCode, int requestNo, int owner) {

    }

    @Override
    public void onDataPush(JSONObject data, int moduleId, int cid, int funcid, int errorCode, int requestNo, int owner) {

    }

    @Override
    public void onDataAllReturn(JSONObject data, int moduleId, int cid, int funcid, int errorCode, int requestNo, int owner) {

    }

    @Override
    public void onDataRepReturn(JSONObject data, int moduleId, int cid, int funcid, int errorCode, int requestNo, int owner) {

    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject data, int moduleId, int cid, int funcid, int errorCode, int requestNo, int owner) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle status, JSONObject data, int moduleId, int cid, int funcid, int errorCode, int requestNo, int owner) {

    }
}
