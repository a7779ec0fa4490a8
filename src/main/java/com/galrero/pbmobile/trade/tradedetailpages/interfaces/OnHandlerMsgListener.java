package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

import android.os.Bundle;
import android.os.Message;

import net.minidev.json.JSONObject;

/**
 * Receiver of the trade messages a TradeDetailHandler hands on. The int arguments are, in order:
 * module id, account cid, function number, error code, request number and owner.
 */
public interface OnHandlerMsgListener {
    /**
     * Returning false skips the callbacks below for this message.
     */
    boolean onPreProcessMsg(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner);

    void onDataTimeOut(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner);

    void onDataPush(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner);

    void onDataAllReturn(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner);

    void onDataRepReturn(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner);

    void onOtherMsgReceived(Message msg, JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner);

    void onModuleCurrentStatus(Bundle status, JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner);
}
