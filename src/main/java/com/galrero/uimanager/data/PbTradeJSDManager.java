package com.galrero.uimanager.data;

import android.app.Activity;
import android.content.Intent;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The trade statements (settlement sheets) a futures account must read and confirm after login:
 * the statement query (6072), its text (field 188 of each row, in order), the statement page, and
 * the confirmation (6071), which is remembered per account and day.
 */
public class PbTradeJSDManager {
    private static final String PREF_FILE = "com.galrero.preference.uimanager";
    private static final String PREF_CONFIRM_DATE = "PbKey_JSD_Confirm_Date_";
    private static final int FUNC_QUERY_JSD = 6072;
    private static final int NEED_JSD = 1;

    private static PbTradeJSDManager instance;

    private String currentJSDContent = "";
    private String contentAccountKey = "";
    private boolean jsdShown;
    private boolean jsdPending;

    public static synchronized PbTradeJSDManager getInstance() {
        if (instance == null) {
            instance = new PbTradeJSDManager();
        }
        return instance;
    }

    /**
     * Asks the trade server for the current account's statement; the reply goes to pageId.
     */
    public int requestTradeStatements(int pageId) {
        return PbJYDataManager.getInstance().Request_ListQuery(FUNC_QUERY_JSD, pageId, pageId, -1, "");
    }

    /**
     * Confirms the current account's statement; the reply (6071) is remembered by saveLoginTradeDate.
     */
    public int confirmTradeStatements(int pageId) {
        jsdPending = false;
        return PbJYDataManager.getInstance().Request_Confirm_JSD(pageId, pageId, PbJYDataManager.getInstance().getCurrentCid());
    }

    /**
     * The statement text of a 6072 reply.
     */
    public String parseJSDContent(JSONObject jData) {
        if (jData == null) {
            return "";
        }
        JSONArray rows = (JSONArray) jData.get("data");
        if (rows == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object row : rows) {
            if (row instanceof JSONObject) {
                String text = ((JSONObject) row).getAsString("188");
                if (text != null) {
                    sb.append(text);
                }
            }
        }
        return sb.toString();
    }

    /**
     * After login: a separate statement the futures counter asks for (flag 1) is fetched for the
     * statement page unless the account confirmed one today. Other counters' statements are
     * confirmed at login without a page.
     */
    public void processSeperateJYSJD(int needJSDFlag) {
        if (needJSDFlag != NEED_JSD || !isSeparateJSDUser() || isConfirmedToday()) {
            return;
        }
        jsdPending = true;
        jsdShown = false;
        requestTradeStatements(PbUIPageDef.SEPERATE_JSD_PAGEID);
    }

    /**
     * Keeps the statement of a 6072 reply for the current account and opens the statement page.
     */
    public void parseAndJumpToJSD(Activity activity, JSONObject data) {
        String content = parseJSDContent(data);
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        synchronized (this) {
            currentJSDContent = content;
            contentAccountKey = user == null ? "" : user.getAccountKey();
        }
        if (activity == null || jsdShown) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("have_new_jsd", true);
        PbUIManager.getInstance().execUICommand(new PbUICommand(PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_JSDTXT, activity, intent, false));
    }

    /**
     * While the counter's statement waits for confirmation, a refused order (errMsg) or a trade
     * page coming back fetches it again for the statement page.
     */
    public void checkMissingJSD(String errMsg) {
        if (errMsg != null) {
            jsdShown = false;
        }
        if (jsdPending && !jsdShown && isSeparateJSDUser()) {
            requestTradeStatements(PbUIPageDef.SEPERATE_JSD_PAGEID);
        }
    }

    /**
     * The statement kept for the current account; empty when it belongs to another account.
     */
    public synchronized String getCurrentUserJSDContent() {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null || !user.getAccountKey().equals(contentAccountKey)) {
            return "";
        }
        return currentJSDContent;
    }

    public synchronized void clearCurrentJSDContent() {
        currentJSDContent = "";
        contentAccountKey = "";
    }

    public void setJSDShowFlag(boolean shown) {
        jsdShown = shown;
    }

    /**
     * Records that the current account confirmed its statement today (the 6071 reply).
     */
    public void saveLoginTradeDate() {
        jsdPending = false;
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, PREF_CONFIRM_DATE + user.getAccountKey(), today());
    }

    private boolean isSeparateJSDUser() {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        return user != null && "8".equals(user.getLoginType());
    }

    private boolean isConfirmedToday() {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        return user != null && today().equals(
                PbPreferenceEngine.getInstance().getString(PREF_FILE, PREF_CONFIRM_DATE + user.getAccountKey(), ""));
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }
}
