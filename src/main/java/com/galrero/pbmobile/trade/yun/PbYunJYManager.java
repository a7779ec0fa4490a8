/*
 * Holds one list per cloud order type for the bound user and keeps them current through socket
 * queries. queryYunConditions fetches the undone list for a type; store swaps the list in and
 * posts 5001 to the UI handler; the getters read the stored lists under the same lock. Type 2
 * fills the stop-loss/take-profit list and any other type fills the condition list. The singleton
 * is created by the first getInstance call, and a later non-null handler replaces the one
 * notified.
 */
package com.galrero.pbmobile.trade.yun;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.cloudtrade.BindUserInfo;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.httputils.CloudTradeInterface;
import com.galrero.uimanager.data.cloudtrade.interfaces.PbCloudRequestInterface;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Keeps the current account's untriggered cloud orders: condition orders (type 1) and
 * stop-loss/take-profit orders (type 2). After each query the UI handler gets message 5001 with
 * function 1005 and arg1 set to the type.
 */
public class PbYunJYManager {
    private static PbYunJYManager instance;

    private PbHandler uiHandler;
    private JSONArray tjdList = new JSONArray();
    private JSONArray zszyList = new JSONArray();

    /**
     * A non-null handler becomes the one told about query results.
     */
    public static synchronized PbYunJYManager getInstance(PbHandler handler) {
        if (instance == null) {
            instance = new PbYunJYManager();
        }
        if (handler != null) {
            // A null handler keeps the one already set, so callers that only read can pass null.
            instance.uiHandler = handler;
        }
        return instance;
    }

    public void setUIHandler(PbHandler handler) {
        uiHandler = handler;
    }

    public void queryYunConditions(final int type) {
        BindUserInfo bindUser = PbBindAccountManager.getInstance().getCurrentBindUser();
        // With no bound user or an empty bindId, that type's list is cleared and the UI is still
        // notified.
        if (bindUser == null || TextUtils.isEmpty(bindUser.bindId)) {
            store(type, new JSONArray());
            return;
        }
        String url = CloudTradeInterface.getSocketAllUnDoneList(String.valueOf(type), bindUser.bindId);
        PbBindAccountManager.getInstance().submitSocketRequest(url, "get", null, new PbCloudRequestInterface() {
            public boolean isProcessServerError() {
                return true;
            }

            public boolean isServerErrorKeepSilent() {
                return true;
            }

            // Disconnect, stop and time-out leave the stored list unchanged and send no message.
            public void onDisconnect() {
            }

            public void onReturn(JSONObject response) {
                JSONArray list = null;
                // A response without a result object, or a result without a list, stores an empty
                // list.
                if (response != null && response.get("result") instanceof JSONObject) {
                    list = (JSONArray) ((JSONObject) response.get("result")).get("list");
                }
                store(type, list == null ? new JSONArray() : list);
            }

            public void onStop() {
            }

            public void onTimeOut() {
            }
        });
    }

    /**
     * Synchronized with the getters so they see the list just stored.
     */
    private synchronized void store(int type, JSONArray list) {
        if (type == 2) {
            zszyList = list;
        } else {
            tjdList = list;
        }
        // Read once into a local, since setUIHandler is not synchronized and could change the
        // field between the check and the send.
        PbHandler handler = uiHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage(5001);
            msg.arg1 = type;
            Bundle bundle = new Bundle();
            bundle.putInt("functionNO", 1005);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    public synchronized int getYunTradeTjdNum() {
        return tjdList.size();
    }

    public synchronized int getYunTradeZszyNum() {
        return zszyList.size();
    }

    /**
     * The stop-loss/take-profit orders attached to one position: same exchange and contract, and
     * the position's direction and open/close flag.
     */
    public synchronized JSONArray getYunTradeZSZYJArrayWithCC(String market, String code, String bsFlag, String kpbz) {
        JSONArray result = new JSONArray();
        for (Object obj : zszyList) {
            if (!(obj instanceof JSONObject)) {
                continue;
            }
            JSONObject item = (JSONObject) obj;
            // parse accepts conditionValue as a JSON object or as a JSON string; any other type,
            // or text that is not an object, skips the item.
            JSONObject condition = parse(item.get("conditionValue"));
            if (condition == null) {
                continue;
            }
            JSONArray contracts = (JSONArray) condition.get("Contracts");
            if (contracts == null || contracts.isEmpty()) {
                continue;
            }
            // Only the first contract is compared, and TextUtils.equals treats two nulls as equal.
            JSONObject contract = (JSONObject) contracts.get(0);
            if (!TextUtils.equals(market, contract.getAsString("ExchangeCode"))
                    || !TextUtils.equals(code, contract.getAsString("ContractCode"))) {
                continue;
            }
            JSONArray attach = (JSONArray) condition.get("AttachObject");
            if (attach != null && !attach.isEmpty()) {
                JSONObject action = (JSONObject) attach.get(0);
                // The direction and offset filters apply only when both the argument and the
                // action's field are present. E.g. bsFlag "0" against Direction "1" drops the
                // item, but a missing Direction keeps it. An item with no AttachObject is kept on
                // its contract match alone.
                if (bsFlag != null && action.getAsString("Direction") != null && !bsFlag.equals(action.getAsString("Direction"))) {
                    continue;
                }
                if (kpbz != null && action.getAsString("OffsetFlag") != null && !kpbz.equals(action.getAsString("OffsetFlag"))) {
                    continue;
                }
            }
            result.add(item);
        }
        return result;
    }

    private static JSONObject parse(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            Object parsed = JSONValue.parse((String) value);
            return parsed instanceof JSONObject ? (JSONObject) parsed : null;
        }
        return null;
    }
}
