/*
 * Dispatches each handled message to the registered OnHandlerMsgListeners in list order.
 * handleMessage first lets preHandleMessage stop the message, then unpacks the bundle into a JSON
 * payload and six ints. For each listener whose onPreProcessMsg returns true, it calls the
 * callback chosen by msg.what. A listener that returns false only skips itself; later listeners
 * still get the message.
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONObject;

/**
 * PbHandler that hands each message it does not consume to its listeners: 1000 all returned,
 * 1001 partly returned, 1002 push, 1003 time-out, 1004 module status, anything else as other.
 */
public class TradeDetailHandler extends PbHandler {
    /**
     * Copy-on-write, so a listener may add or remove listeners during dispatch; the loop already
     * running keeps its snapshot.
     */
    private final List<OnHandlerMsgListener> listeners = new CopyOnWriteArrayList<OnHandlerMsgListener>();

    public void addOnMsgListeners(OnHandlerMsgListener... msgListeners) {
        for (OnHandlerMsgListener listener : msgListeners) {
            // Nulls and listeners already present are ignored, so each listener hears a message at
            // most once.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Adds the listener at the given place in the order of delivery; 0 hears each message first.
     */
    public void addOnMsgListeners(OnHandlerMsgListener listener, int index) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        // The index is clamped: with three listeners, 10 appends at the end and -2 inserts first.
        listeners.add(Math.max(0, Math.min(index, listeners.size())), listener);
    }

    public void removeMsgListeners(OnHandlerMsgListener[] msgListeners) {
        listeners.removeAll(Arrays.asList(msgListeners));
    }

    public void removeAllMsgListeners() {
        listeners.clear();
    }

    @Override
    public void handleMessage(Message msg) {
        if (!preHandleMessage(msg)) {
            return;
        }
        Bundle bundle = msg.getData();
        JSONObject data = null;
        // Listeners get these zeros and a null payload when the message has no bundle; missing
        // keys also read as 0.
        int moduleId = 0, cid = 0, funcNo = 0, errorCode = 0, requestNo = 0, owner = 0;
        if (bundle != null) {
            Object obj = bundle.getSerializable("jData");
            if (obj instanceof JSONObject) {
                data = (JSONObject) obj;
            }
            moduleId = bundle.getInt("moduleId");
            // The reservId key carries the account cid.
            cid = bundle.getInt("reservId");
            funcNo = bundle.getInt("functionNO");
            // The error code is stored as a long and narrowed to int here.
            errorCode = (int) bundle.getLong("errorCode");
            requestNo = bundle.getInt("requestNO");
            owner = bundle.getInt("owner");
        }
        for (OnHandlerMsgListener listener : listeners) {
            if (!listener.onPreProcessMsg(data, moduleId, cid, funcNo, errorCode, requestNo, owner)) {
                continue;
            }
            switch (msg.what) {
                case 1000:
                    listener.onDataAllReturn(data, moduleId, cid, funcNo, errorCode, requestNo, owner);
                    break;
                case 1001:
                    listener.onDataRepReturn(data, moduleId, cid, funcNo, errorCode, requestNo, owner);
                    break;
                case 1002:
                    listener.onDataPush(data, moduleId, cid, funcNo, errorCode, requestNo, owner);
                    break;
                case 1003:
                    listener.onDataTimeOut(data, moduleId, cid, funcNo, errorCode, requestNo, owner);
                    break;
                case 1004:
                    listener.onModuleCurrentStatus(bundle, data, moduleId, cid, funcNo, errorCode, requestNo, owner);
                    break;
                default:
                    listener.onOtherMsgReceived(msg, data, moduleId, cid, funcNo, errorCode, requestNo, owner);
                    break;
            }
        }
    }
}
