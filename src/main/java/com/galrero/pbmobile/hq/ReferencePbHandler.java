/*
 * Dispatches quote-engine messages to a page that is held only weakly. A message is dropped if the
 * page has been collected or if preHandleMessage refuses it. Otherwise the page first receives the
 * raw message. Then the bundle's fields are unpacked and routed by msg.what to one of three data
 * callbacks, or to onOtherMessage.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.customui.PbHandler;

import net.minidev.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * PbHandler that holds its page weakly, so a queued message never keeps a closed page alive.
 */
public class ReferencePbHandler extends PbHandler {

    private final WeakReference<ReferenceHandlerInterface> mReference;

    public ReferencePbHandler(ReferenceHandlerInterface page) {
        mReference = new WeakReference<>(page);
    }

    @Override
    public void handleMessage(Message msg) {
        // The page is read once per message, and a null result means it is gone and the message is
        // ignored.
        ReferenceHandlerInterface page = mReference.get();
        if (page == null) {
            return;
        }
        if (!preHandleMessage(msg)) {
            return;
        }
        // onOriginalMsg runs for every message that passes the filter, including those with no
        // bundle, and always before any unpacking.
        page.onOriginalMsg(msg);
        Bundle bundle = msg.getData();
        if (bundle == null) {
            page.onOtherMessage(msg.what, null);
            return;
        }
        // Bundle.getInt and getLong give 0 for a missing key, so an absent id or error code
        // reaches the callbacks as 0.
        int moduleId = bundle.getInt("moduleId");
        int reservId = bundle.getInt("reservId");
        int requestNo = bundle.getInt("requestNO");
        int functionNo = bundle.getInt("functionNO");
        long errorCode = bundle.getLong("errorCode");
        Object data = bundle.getSerializable("jData");
        // jData is passed only when the stored value is a JSONObject; a missing key or any other
        // type gives null, which callbacks must accept.
        JSONObject jData = data instanceof JSONObject ? (JSONObject) data : null;
        switch (msg.what) {
            case 1000:
                page.onDataAllReturn(moduleId, requestNo, functionNo, errorCode, reservId, jData);
                break;
            case 1002:
                page.onDataPush(moduleId, requestNo, functionNo, errorCode, reservId, jData);
                break;
            case 1004:
                // Status updates carry the bundle's status in the slot the other two cases fill
                // with reservId.
                page.onDataCurStatus(moduleId, requestNo, functionNo, errorCode, bundle.getInt("status"), jData);
                break;
            default:
                // Unknown message kinds get the whole bundle so the page can read its own keys.
                page.onOtherMessage(msg.what, bundle);
                break;
        }
    }
}
