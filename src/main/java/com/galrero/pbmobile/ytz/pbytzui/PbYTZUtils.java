/*
 * Gathers the cloud-notice entry points. Entry checks go through checkCondition, which returns a
 * CHECK_ code; its Runnable form either runs the action or shows the matching dialog.
 * checkTradeLogin adds a trade-login step and stores the contract in pendingRecord, which the
 * onClick methods later use to pick the login type. Page openers build hybrid-page URLs from the
 * constants plus query text. Incoming notices are parsed by pareseOnlinePush and shown, and
 * condition and stop-profit notices are also broadcast locally.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.pbmobile.trade.login.PbTradeLoginUIController;
import com.galrero.pbmobile.ytz.PbYTZNotificationManager;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Cloud notices (condition orders, stop-profit orders, price alerts): the checks before their
 * pages open, the pages themselves, and what happens when a notice arrives.
 */
public class PbYTZUtils {

    /**
     * Zero passes and each negative code selects a message in getCheckWindowMessage. Checks run in
     * the order register, cloud trade, trade support, so only the first failure is reported.
     */
    public static final int CHECK_OK = 0;
    public static final int CHECK_NEED_REGISTER = -1;
    public static final int CHECK_NO_CLOUD_TRADE = -2;
    public static final int CHECK_TRADE_NOT_SUPPORTED = -3;

    /**
     * The URLs ending in "?" take query text appended directly, as the openers below do.
     */
    public static final String CONDITION_LIST_URL = "web0/modules/condition/index.html#/mobileList/1";
    public static final String CONDITION_ADD_URL = "web0/modules/condition/index.html#/add?";
    public static final String ZSZY_LIST_URL = "web0/modules/stopProfit/index.html#/mobileList/1";
    public static final String ZSZY_EDIT_URL = "web0/modules/stopProfit/index.html#/slEdit?";
    public static final String ALERT_LIST_URL = "web0/modules/alert/index.html#/list";
    public static final String ALERT_ADD_URL = "web0/modules/alert/index.html#/add?";

    public static final String ACTION_TJD_TRIGGERED = "tjd_triggered";
    public static final String KEY_TRIGGER_BEAN = "trigger_bean";

    /**
     * Keys of notices already handled, kept in a synchronized set so any thread can use them;
     * nothing here removes entries.
     */
    private static final Set<String> triggedMessages = Collections.synchronizedSet(new HashSet<>());
    /** the contract of the last trade-login check, opened once the login or binding completes */
    private static PbStockRecord pendingRecord;

    public static void addMessageToTriggedMap(String key) {
        triggedMessages.add(key);
    }

    public static boolean isMessageTrigged(String key) {
        return triggedMessages.contains(key);
    }

    /**
     * Returns the first key in the map's iteration order, which is only definite for a
     * single-entry or ordered map.
     */
    public static Long getKeyFromSingleMap(Map<Long, PbNotificationBean> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        return map.keySet().iterator().next();
    }

    /**
     * Steps the values iterator position times, so lookup is linear and follows the map's
     * iteration order; for example, position 2 on a 2-entry map returns null.
     */
    public static PbNotificationBean getNotificationBeanFromPosition(Map<Long, PbNotificationBean> map, int position) {
        if (map == null || position < 0 || position >= map.size()) {
            return null;
        }
        Iterator<PbNotificationBean> iterator = map.values().iterator();
        for (int i = 0; i < position; i++) {
            iterator.next();
        }
        return iterator.next();
    }

    /**
     * Condition (4) and stop-profit (6) notices carry the trade market and code, which are turned
     * into the quote market and code first.
     */
    public static PbStockRecord generateStockRecordObject(PbNotificationBean bean) {
        // A record is always returned, empty for a null bean, so callers need no null check.
        PbStockRecord record = new PbStockRecord();
        if (bean == null) {
            return record;
        }
        // Other notice types are taken to carry a quote market and code already.
        int market = PbSTD.StringToInt(bean.marketCode);
        String code = bean.contractCode == null ? "" : bean.contractCode.trim();
        if (bean.msgTypeInt == 4 || bean.msgTypeInt == 6) {
            StringBuffer hqCode = new StringBuffer();
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(bean.marketCode, code, hqCode, new StringBuffer());
            // A zero result means no quote mapping was found, and the trade values are kept as
            // received.
            if (hqMarket != 0) {
                market = hqMarket;
                code = hqCode.toString();
            }
        }
        // The market is narrowed to short as PbStockRecord stores it; getHQData is then asked for
        // this market and code.
        record.MarketID = (short) market;
        record.ContractID = code;
        PbHQDataManager.getInstance().getHQData(record, (short) market, code, 0);
        return record;
    }

    public static void turnToDetailPage(Activity activity, PbStockRecord record) {
        if (activity == null || record == null) {
            return;
        }
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        Intent intent = new Intent();
        intent.putExtra("market", record.MarketID);
        intent.putExtra("code", record.ContractID);
        intent.putExtra("groupflag", record.GroupFlag);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, activity, intent, false));
    }

    public static boolean isAlertEnable() {
        // Alerts require a registered user, so a visitor without a token is refused.
        return !PbRegisterManager.getInstance().isVisitorWithoutToken();
    }

    public static int checkCondition(String loginType) {
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
            return CHECK_NEED_REGISTER;
        }
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
            return CHECK_NO_CLOUD_TRADE;
        }
        if (!PbGlobalData.getInstance().isTradeSupport(loginType)) {
            return CHECK_TRADE_NOT_SUPPORTED;
        }
        return CHECK_OK;
    }

    /**
     * Runs onPassed when the check passes, otherwise explains why on the current screen.
     */
    public static void checkCondition(String loginType, Runnable onPassed) {
        int result = checkCondition(loginType);
        if (result == CHECK_OK) {
            if (onPassed != null) {
                onPassed.run();
            }
        } else {
            // The failure dialog goes to the activity on top of the stack and is skipped if there
            // is none or it is finishing.
            showCheckWindow(PbActivityStack.getInstance().currentActivity(), result);
        }
    }

    public static String getCheckWindowMessage(int checkResult) {
        switch (checkResult) {
            case CHECK_NEED_REGISTER:
                return "该功能需要注册登录后使用，是否前往注册登录？";
            case CHECK_NO_CLOUD_TRADE:
                return "暂未开通云端交易服务，无法使用该功能";
            case CHECK_TRADE_NOT_SUPPORTED:
                return "当前交易账号不支持该功能";
            default:
                return "暂不支持该功能";
        }
    }

    private static void showCheckWindow(Activity activity, int checkResult) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog can be closed with back but not by touching outside it.
        PbAlertDialog dialog = new PbAlertDialog(activity).builder()
                .setMsg(getCheckWindowMessage(checkResult))
                .setCancelable(true)
                .setCanceledOnTouchOutside(false);
        // Only the register case offers an action; other failures just acknowledge.
        if (checkResult == CHECK_NEED_REGISTER) {
            dialog.setNegativeButton("取消", v -> {
            }).setPositiveButton("前往", v -> PbRegisterManager.getInstance().showRegisterPage(false));
        } else {
            dialog.setNegativeButton("确认", v -> {
            });
        }
        dialog.show();
    }

    private static String loginTypeOf(PbStockRecord record) {
        String loginType = record == null ? null : PbDataTools.getTradeLoginType(record.MarketID, record.GroupFlag);
        // Falls back to login type "8" when the record is null or has no mapped type.
        return TextUtils.isEmpty(loginType) ? "8" : loginType;
    }

    public static boolean checkTradeLogin(Activity activity, PbStockRecord record, int requestCode) {
        return checkTradeLogin(activity, true, record, requestCode);
    }

    /**
     * True when the contract's trade account is logged in (and, with needCloudTrade, its market is
     * served by cloud trading). Otherwise the trade login opens for requestCode and false returns.
     */
    public static boolean checkTradeLogin(Activity activity, boolean needCloudTrade, PbStockRecord record, int requestCode) {
        if (record == null) {
            return false;
        }
        // The contract is stored before any check, so even after a failed or pending login,
        // onClickCondition, onClickZSZY and onClickLineTrade use its login type.
        pendingRecord = record;
        // Cloud support is checked before login, so an unsupported market shows the dialog without
        // opening the login.
        if (needCloudTrade && !PbGlobalData.getInstance().checkCloudTradeSupport(record.MarketID, record.GroupFlag)) {
            showCheckWindow(activity, CHECK_NO_CLOUD_TRADE);
            return false;
        }
        if (PbTradeUtils.isInLoginState(record)) {
            return true;
        }
        // This returns false at once; the login's outcome comes back to the activity under
        // requestCode.
        PbTradeLoginUIController.getInstance().jumpTrade(activity, loginTypeOf(record), requestCode, 0, false);
        return false;
    }

    public static void onClickCondition() {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        // The login type comes from the last contract checked, or "8" if none was.
        checkAndStartConditionListPage(activity, CONDITION_LIST_URL, loginTypeOf(pendingRecord));
    }

    public static void onClickZSZY() {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        checkAndStartZSZYListPage(activity, ZSZY_LIST_URL, loginTypeOf(pendingRecord));
    }

    public static void onClickLineTrade(Runnable onPassed) {
        checkCondition(loginTypeOf(pendingRecord), onPassed);
    }

    /**
     * Opens a new condition order for the contract once its trade account is logged in.
     */
    public static void onLoginConditionDetail(Activity activity, PbStockRecord record, int requestCode) {
        // When a login is needed the method stops here, and nothing in this class resumes it
        // afterwards.
        if (record == null || !checkTradeLogin(activity, record, requestCode)) {
            return;
        }
        // After the trade login passes, the condition check for the same login type runs, and only
        // then does the add page open with market, code and group flag.
        checkCondition(loginTypeOf(record), () -> PbHybridBaseActivity.jumpToUrlPage(activity,
                CONDITION_ADD_URL + "market=" + record.MarketID + "&code=" + record.ContractID + "&groupflag=" + record.GroupFlag));
    }

    public static void onAlertClick(Context context, short market, String code) {
        if (!isAlertEnable()) {
            // Visitors without a token get the register page instead of the alert page.
            PbRegisterManager.getInstance().showRegisterPage(false);
            return;
        }
        startAlertSettingActivity(context, market, code);
    }

    public static void startAlertListActivity(Context context) {
        Activity activity = asActivity(context);
        if (activity != null) {
            PbHybridBaseActivity.jumpToUrlPage(activity, ALERT_LIST_URL);
        }
    }

    public static void startAlertSettingActivity(Context context, short market, String code) {
        Activity activity = asActivity(context);
        if (activity != null) {
            PbHybridBaseActivity.jumpToUrlPage(activity, ALERT_ADD_URL + "market=" + market + "&code=" + code);
        }
    }

    private static Activity asActivity(Context context) {
        // A context that is not an activity falls back to the top activity; if that is null, no
        // page opens.
        return context instanceof Activity ? (Activity) context : PbActivityStack.getInstance().currentActivity();
    }

    public static void startConditionListPage(Activity activity, String url) {
        if (activity != null) {
            // An empty url opens the default list.
            PbHybridBaseActivity.jumpToUrlPage(activity, TextUtils.isEmpty(url) ? CONDITION_LIST_URL : url);
        }
    }

    public static void startZSZYListPage(Activity activity, String url) {
        if (activity != null) {
            PbHybridBaseActivity.jumpToUrlPage(activity, TextUtils.isEmpty(url) ? ZSZY_LIST_URL : url);
        }
    }

    public static void checkAndStartConditionListPage(Activity activity, String url, String loginType) {
        checkCondition(loginType, () -> startConditionListPage(activity, url));
    }

    public static void checkAndStartZSZYListPage(Activity activity, String url, String loginType) {
        checkCondition(loginType, () -> startZSZYListPage(activity, url));
    }

    public static void startEditZSZYPage(Activity activity, String conditionId) {
        // No page opens without a condition id.
        if (activity != null && !TextUtils.isEmpty(conditionId)) {
            PbHybridBaseActivity.jumpToUrlPage(activity, ZSZY_EDIT_URL + "conditionID=" + conditionId);
        }
    }

    /**
     * Opens the stop-profit page of url (ending in "?") for a position: quote market and code,
     * side and default price; extra is appended as further query text.
     */
    public static void startZXZYTransactionActivity(Activity activity, boolean fromTrade, String market, String code,
                                                    String url, String side, String defaultPrice, String extra) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Values are appended unencoded; for example, url "...slEdit?" with market 1, code ABC,
        // side 0, price 10.5 and fromTrade gives
        // "...slEdit?market=1&code=ABC&side=0&price=10.5&from=trade".
        StringBuilder sb = new StringBuilder(url);
        sb.append("market=").append(market).append("&code=").append(code)
                .append("&side=").append(side).append("&price=").append(defaultPrice);
        if (fromTrade) {
            sb.append("&from=trade");
        }
        if (!TextUtils.isEmpty(extra)) {
            sb.append('&').append(extra);
        }
        PbHybridBaseActivity.jumpToUrlPage(activity, sb.toString());
    }

    /**
     * Reads an online push of the notice module; null when it is no notice.
     */
    public static PbNotificationBean pareseOnlinePush(JSONObject push) {
        if (push == null) {
            return null;
        }
        Object result = push.get("result");
        // Accepts either a wrapper holding a result object or the notice object itself; an object
        // without msg_type is not a notice.
        JSONObject o = result instanceof JSONObject ? (JSONObject) result : push;
        if (o.get("msg_type") == null) {
            return null;
        }
        PbNotificationBean bean = new PbNotificationBean();
        bean.readFields(o);
        bean.online = true;
        return bean;
    }

    /**
     * An online push (module 90007) reached the UI handler.
     */
    public static void onLineMessage(Activity activity, Bundle bundle) {
        if (activity == null || bundle == null) {
            return;
        }
        // Only a JSONObject under jData is read; any other value is ignored.
        Object data = bundle.getSerializable("jData");
        PbNotificationBean bean = data instanceof JSONObject ? pareseOnlinePush((JSONObject) data) : null;
        if (bean != null) {
            PbYTZNotificationManager.showPopwindow(activity, bean);
        }
    }

    /**
     * Condition and stop-profit notices also tell open quote pages that an order was triggered.
     */
    public static void whenMsgArrive(Context context, PbNotificationBean bean) {
        if (context == null || bean == null) {
            return;
        }
        // Only types 4 and 6 are broadcast, with the bean as a Parcelable extra, but every type
        // still gets the dialog.
        if (bean.msgTypeInt == 4 || bean.msgTypeInt == 6) {
            Intent intent = new Intent(ACTION_TJD_TRIGGERED);
            intent.putExtra(KEY_TRIGGER_BEAN, bean);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        new PbNotificationWrapper(context, bean).showDialog();
    }
}
