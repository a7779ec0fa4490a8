/*
 * Schedules a delayed cancel for each quick order passed to emmitToCancelQueue. The delay comes
 * from the KJFS setting or from the per-login-type times loaded by initZDCDTimeConfig. When the
 * delay ends, cancelIfOpen finds the order among today's orders and sends a cancel if its status
 * still allows one. Owner and receiver are captured when the order is queued, so
 * setOwnerAndReceiver has to be called before queuing.
 */
package com.galrero.pbmobile.trade.quick;

import android.os.Handler;
import android.os.Looper;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Cancels quick orders that are still open when the auto-cancel time set for their login type
 * (trade settings) has passed. A time of 0 turns auto-cancel off for that type.
 */
public class PbAutoCancelTransactionManager {
    private static PbAutoCancelTransactionManager instance;

    /**
     * Bound to the main looper, so the delayed checks run on the main thread whichever thread
     * queued the order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Login type to delay in seconds; a type that is not in the map gets 0, which means no cancel.
     */
    private final Map<String, Integer> zdcdTimes = new HashMap<String, Integer>();
    private int owner = -1;
    private int receiver = -1;

    public static synchronized PbAutoCancelTransactionManager getInstance() {
        if (instance == null) {
            instance = new PbAutoCancelTransactionManager();
            // The times are loaded inside the synchronized block, so the first caller never sees
            // an empty map.
            instance.initZDCDTimeConfig();
        }
        return instance;
    }

    /**
     * Re-reads the auto-cancel times, after the trade settings have changed.
     */
    public void initZDCDTimeConfig() {
        zdcdTimes.clear();
        // Type 8 defaults to 0, so it stays off until the user sets a time; the other four types
        // default to 10 seconds.
        zdcdTimes.put("8", PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH_NEW", 0));
        zdcdTimes.put("7", PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_GJS", 10));
        zdcdTimes.put("6", PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", 10));
        zdcdTimes.put("10", PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_XH", 10));
        zdcdTimes.put("9", PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_WP", 10));
    }

    public PbAutoCancelTransactionManager setOwnerAndReceiver(int owner, int receiver) {
        this.owner = owner;
        this.receiver = receiver;
        return this;
    }

    /**
     * Queues the order; its cancel is sent under the owner and receiver set last.
     */
    public void emmitToCancelQueue(final PbEntrustNum entrustNum) {
        // An order without an entrust number could never be matched later, so it is not queued.
        if (entrustNum == null || entrustNum.wtbh == null || entrustNum.wtbh.isEmpty()) {
            return;
        }
        String loginType = entrustNum.loginType;
        // Falls back to the current user's login type. With no user this gives "", which is not in
        // the map, so nothing is scheduled.
        if (loginType == null || loginType.isEmpty()) {
            PbUser user = PbJYDataManager.getInstance().getCurrentUser();
            loginType = user == null ? "" : user.getLoginType();
        }
        int seconds;
        // KJFS orders read their single delay setting on every call, with a default of 10, and
        // bypass the map.
        if (entrustNum.isKJFS) {
            seconds = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", 10);
        } else {
            Integer time = zdcdTimes.get(loginType);
            seconds = time == null ? 0 : time;
        }
        // Zero or a negative time disables the cancel.
        if (seconds <= 0) {
            return;
        }
        // Copied now so that a later setOwnerAndReceiver or a switch of account does not redirect
        // this cancel.
        final int cancelOwner = owner;
        final int cancelReceiver = receiver;
        final int cid = PbJYDataManager.getInstance().getCurrentCid();
        // The seconds become milliseconds as a long, e.g. 10 gives 10000.
        handler.postDelayed(() -> cancelIfOpen(entrustNum, cid, cancelOwner, cancelReceiver), seconds * 1000L);
    }

    private void cancelIfOpen(PbEntrustNum entrustNum, int cid, int cancelOwner, int cancelReceiver) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        // If the account has logged out in the meantime, the order is left alone.
        if (tradeData == null || !tradeData.mTradeLoginFlag) {
            return;
        }
        JSONObject orders = tradeData.GetDRWT();
        JSONArray rows = orders == null ? null : (JSONArray) orders.get("data");
        if (rows == null) {
            return;
        }
        // The first row whose field 65 matches the entrust number decides the outcome; the loop
        // returns there whether or not a cancel is sent.
        for (Object obj : rows) {
            JSONObject row = (JSONObject) obj;
            if (!entrustNum.wtbh.equals(row.getAsString("65"))) {
                continue;
            }
            // The cancel is sent only if isCDStatusEnabled accepts the row's field 156; a filled
            // or already cancelled order is simply skipped.
            if (PbDataTools.isCDStatusEnabled(row.getAsString("156"))) {
                String market = row.getAsString("54");
                // All arguments come from the matched row. Two of them are first passed through
                // getGDZH and getXWH together with the row's market.
                PbJYDataManager.getInstance().Request_WTCD(cid, cancelOwner, cancelReceiver,
                        row.getAsString("65"), row.getAsString("160"),
                        PbTradeData.getGDZH(market, row.getAsString("119"), row.getAsString("52")),
                        market, row.getAsString("63"),
                        PbTradeData.getXWH(market, row.getAsString("161")), row.getAsString("162"),
                        row.getAsString("44"));
            }
            return;
        }
    }
}
