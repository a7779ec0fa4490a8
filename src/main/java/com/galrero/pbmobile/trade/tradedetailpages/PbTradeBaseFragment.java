/*
 * Base for order pages built from a view holder. onCreate takes the owner, receiver and pager id
 * from the subclass and installs a TradeDetailHandler with this page as listener. Nested list
 * pages look for that handler in their own onCreate and share it along with this page's pager id.
 * A lazily created single-thread executor runs background work, and onDestroy drops the listeners,
 * pending messages and the executor. The listener callbacks do nothing here, and onPreProcessMsg
 * accepts every message.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONObject;

/**
 * Order page built from a view holder, fed by a TradeDetailHandler, with one worker thread for
 * the work its data manager does off the main thread.
 */
public abstract class PbTradeBaseFragment<V extends BaseViewHolder> extends PbBaseFragment implements OnHandlerMsgListener {
    /**
     * Set in initView from getViewHolder and null before then.
     */
    protected V viewHolder;
    private ExecutorService workerThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields and mBaseHandler are set before super.onCreate. mBaseHandler must already
        // be a TradeDetailHandler when nested list pages run onCreate, or they fall back to their
        // own handler and default pager id.
        mOwner = getOwner();
        mReceiver = getReceiver();
        mPagerId = getPagerId();
        TradeDetailHandler handler = new TradeDetailHandler();
        handler.addOnMsgListeners(this);
        mBaseHandler = handler;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initView() {
        viewHolder = getViewHolder();
        return viewHolder.rootView;
    }

    /**
     * Created on first use and recreated if called again after onDestroy. With a single thread,
     * tasks run in the order they are submitted.
     */
    protected ExecutorService getWorkerThread() {
        if (workerThread == null) {
            workerThread = Executors.newSingleThreadExecutor();
        }
        return workerThread;
    }

    /**
     * Does nothing once the fragment has no activity, so late results are dropped.
     */
    protected void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing all listeners also detaches the nested list pages that share this handler.
        if (mBaseHandler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) mBaseHandler).removeAllMsgListeners();
        }
        if (mBaseHandler != null) {
            mBaseHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            // shutdownNow interrupts a running task and discards queued ones.
            workerThread.shutdownNow();
            workerThread = null;
        }
    }

    protected abstract V getViewHolder();

    protected abstract int getOwner();

    protected abstract int getReceiver();

    protected abstract int getPagerId();

    @Override
    public boolean onPreProcessMsg(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
        // Accepts every message; an override can filter them.
        return true;
    }

    @Override
    public void onDataTimeOut(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
    }

    @Override
    public void onDataPush(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
    }

    @Override
    public void onDataAllReturn(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
    }

    @Override
    public void onDataRepReturn(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
    }

    @Override
    public void onModuleCurrentStatus(Bundle status, JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
    }
}
