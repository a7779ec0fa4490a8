/*
 * Runs a quick reverse as a small state machine that the page drives by passing every message it
 * gets into processMsg. processKJFS sends the close order and keeps its request number. The reply
 * to that order gives the order number and triggers a query of today's orders. Replies to that
 * query, and order pushes, lead to checkClose, which finds the close order by number. The opening
 * order goes out once that order is filled, and the run ends if the order can no longer be
 * cancelled.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Quick reverse (快捷反手) of one position: sends the close order, and once today's orders show it
 * fully filled, the opening order in the other direction. A close that ends unfilled stops the
 * reverse. The gold and spot order pages each have their own instance.
 */
public class PbKJFSManager {
    private static PbKJFSManager instance;

    /**
     * Held as separate objects from the page's records, so later edits on the page leave the
     * pending orders as they were.
     */
    private PbTradeLocalRecord closeRecord;
    private PbTradeLocalRecord openRecord;
    private int owner;
    private int receiver;
    /**
     * The account id used for every order, query and trade-data lookup of the current run.
     */
    private int cid = -1;
    private int closeRequestNo = -1;
    private String closeWTBH;
    /**
     * True from the close order until the opening order is sent or the run stops; processMsg
     * ignores every message while it is false.
     */
    private boolean running;
    private Handler uiHandler;

    public static synchronized PbKJFSManager getInstance() {
        if (instance == null) {
            instance = new PbKJFSManager();
        }
        return instance;
    }

    public void setQBFS(PbTradeLocalRecord closeRecord, PbTradeLocalRecord openRecord) {
        this.closeRecord = copy(closeRecord);
        this.openRecord = copy(openRecord);
    }

    private static PbTradeLocalRecord copy(PbTradeLocalRecord record) {
        if (record == null) {
            return null;
        }
        PbTradeLocalRecord result = new PbTradeLocalRecord();
        result.copy(record);
        return result;
    }

    /**
     * Sends the close order under owner and receiver; the page's handler gets the order replies
     * as usual.
     */
    public void processKJFS(int owner, int receiver, int cid, Handler handler) {
        // A missing record or an empty close code leaves the state of any earlier run untouched.
        if (closeRecord == null || openRecord == null || TextUtils.isEmpty(closeRecord.mStockCode)) {
            return;
        }
        this.owner = owner;
        this.receiver = receiver;
        this.cid = cid;
        this.uiHandler = handler;
        // Cleared so an order number from an earlier run cannot match rows of this one.
        closeWTBH = null;
        running = true;
        // The request number picks out the reply to this order among all replies the page
        // receives.
        closeRequestNo = send(closeRecord);
    }

    private int send(PbTradeLocalRecord record) {
        return PbJYDataManager.getInstance().Request_WT(cid, owner, receiver, record.mMarketCode, record.mStockCode,
                record.mMMLB, record.mKPBZ, record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH,
                record.mBDFlag, record.mSJType, "3");
    }

    public void processMsg(Message msg) {
        if (!running) {
            return;
        }
        Bundle bundle = msg.getData();
        if (bundle == null || bundle.getInt("moduleId") != 90002) {
            return;
        }
        int functionNO = bundle.getInt("functionNO");
        JSONObject data = (JSONObject) bundle.getSerializable("jData");
        // A negative value in field "1", or no data at all, ends the run with the reply's own text
        // in field "2", or a fixed message when that text is empty.
        if (msg.what == 1000 && functionNO == 6021 && bundle.getInt("requestNO") == closeRequestNo) {
            if (data == null || PbSTD.StringToInt(data.getAsString("1")) < 0) {
                String error = data == null ? null : data.getAsString("2");
                stop(TextUtils.isEmpty(error) ? "平仓委托失败，反手已停止" : error);
                return;
            }
            JSONArray rows = (JSONArray) data.get("data");
            if (rows != null && !rows.isEmpty()) {
                // Only the first row is read. Without rows closeWTBH stays null, and checkClose
                // then waits without acting.
                closeWTBH = ((JSONObject) rows.get(0)).getAsString("65");
            }
            // Today's orders are asked for so the close order's status can be checked.
            PbJYDataManager.getInstance().Request_DRWT(cid, owner, receiver);
        } else if ((msg.what == 1000 && functionNO == 6019) || (msg.what == 1002 && (functionNO == 56005 || functionNO == 56006))) {
            // Both the query reply and the pushes are handled the same way: the held order list is
            // read again.
            checkClose();
        }
    }

    private void checkClose() {
        if (closeWTBH == null) {
            return;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        JSONObject orders = tradeData == null ? null : tradeData.GetDRWT();
        JSONArray rows = orders == null ? null : (JSONArray) orders.get("data");
        // No order list yet means waiting for a later reply or push.
        if (rows == null) {
            return;
        }
        for (Object obj : rows) {
            JSONObject row = (JSONObject) obj;
            if (!closeWTBH.equals(row.getAsString("65"))) {
                continue;
            }
            String status = row.getAsString("156");
            // For example, a close order whose row shows it filled sets running to false before
            // the opening order goes out, so replies to that order are not treated as part of this
            // run. A status that can still be cancelled means the order is working, and the next
            // message checks again.
            if (PbDataTools.isTradeSucceed(status)) {
                running = false;
                send(openRecord);
            } else if (!PbDataTools.isCDStatusEnabled(status)) {
                stop("平仓委托未全部成交，反手已停止");
            }
            // Only the first row with the matching order number counts.
            return;
        }
    }

    private void stop(String reason) {
        running = false;
        // The reason is shown only when an activity is on the stack; the run stops either way.
        if (PbActivityStack.getInstance().currentActivity() != null) {
            Toast.makeText(PbActivityStack.getInstance().currentActivity(), reason, Toast.LENGTH_SHORT).show();
        }
    }
}
