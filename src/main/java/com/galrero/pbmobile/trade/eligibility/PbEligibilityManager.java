package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Suitability check after a securities or option login: asks for the account's risk notices
 * (20005) and, when some are not confirmed yet (field 241 not "1"), offers the notice page 820020.
 */
public class PbEligibilityManager {
    private static final int PAGE_ID = 820020;
    private static PbEligibilityManager instance;

    /** Account whose notices were asked for and not answered yet, or -1. */
    private int pendingCid = -1;

    public static synchronized PbEligibilityManager getInstance() {
        if (instance == null) {
            instance = new PbEligibilityManager();
        }
        return instance;
    }

    public void startProcessEligibility(int cid) {
        PbModuleObject module = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, module);
        PbTradeRequestService service = (PbTradeRequestService) module.mModuleObj;
        if (service == null) {
            return;
        }
        pendingCid = cid;
        service.WTRequest(PAGE_ID, PAGE_ID, cid, 20005, "");
    }

    /**
     * Sees every message first (from PbHandler); reacts only to the notice reply for the account
     * it asked about.
     */
    public void processMsg(Message msg) {
        Bundle bundle = msg.getData();
        if (msg.what != 1000 || bundle == null || pendingCid < 0
                || bundle.getInt("functionNO") != 20005 || bundle.getInt("reservId") != pendingCid) {
            return;
        }
        pendingCid = -1;
        Object obj = bundle.getSerializable("jData");
        if (!(obj instanceof JSONObject)) {
            return;
        }
        JSONArray data = (JSONArray) ((JSONObject) obj).get("data");
        int unconfirmed = 0;
        if (data != null) {
            for (Object item : data) {
                if (item instanceof JSONObject && !"1".equals(((JSONObject) item).getAsString("241"))) {
                    unconfirmed++;
                }
            }
        }
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (unconfirmed == 0 || activity == null) {
            return;
        }
        new NormalPromptDialog(activity)
                .setContent(String.format("您有%d份风险告知书尚未确认，请阅读并确认。", unconfirmed))
                .setOnPositiveBtnClicked(v -> openNotifyPage(activity))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * Address of the risk test; empty means the built-in test page.
     */
    public String getRiskTestUrl() {
        return "";
    }

    /**
     * A tapped account row of a suitability list opens the notice page.
     */
    public static void onAccountClick(PbEligibilityManager manager, String first, String second, String third,
                                      JSONObject data, int index, View view) {
        if (view != null && view.getContext() instanceof Activity) {
            manager.openNotifyPage((Activity) view.getContext());
        }
    }

    private void openNotifyPage(Activity activity) {
        PbUIManager.getInstance().execUICommand(new PbUICommand(PAGE_ID, activity, new Intent(), false));
    }
}
