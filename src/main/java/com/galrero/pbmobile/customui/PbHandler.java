/*
 * Routes the messages this Android Handler receives through trade, quote and registration
 * managers, and shows the dialogs and toasts that follow. preHandleMessage first offers every
 * message to several manager singletons. It then reads ids from the message Bundle and switches on
 * msg.what, then on module and function numbers. Trade-connection failures end either in a toast
 * plus a reconnect request, or in a dialog from showJyConnectError whose buttons reconnect or call
 * logoutCid. Cloud certification started from what 2000 reports its failures by dispatching a new
 * what-2000 message into the same method, and most UI work targets whichever activity tops
 * PbActivityStack at that moment.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbkit.network.PbNetworkManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.PbGjsKJFSManager;
import com.galrero.pbmobile.trade.PbKJFSManager;
import com.galrero.pbmobile.trade.PbQHKJFSManager;
import com.galrero.pbmobile.trade.PbTradePwdChangeActivity;
import com.galrero.pbmobile.trade.PbXhKJFSManager;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZQueryMsgForceOnAppLaunchManager;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZQueryMsgOnAppLaunchManager;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Extending Handler is what lets postDelayed, obtainMessage and dispatchMessage below act on this
 * handler's own Looper.
 */
public class PbHandler extends Handler
{
    /**
     * Holds only the last dialog built by showJyConnectError, so the next call can dismiss it if
     * it is still showing; the other dialogs in this class are not kept here.
     */
    private PbAlertDialog alertDialog;

    /**
     * Returns false on most branches that act on the message and true on pass-through paths,
     * including every unlisted what value.
     */
    public boolean preHandleMessage(Message msg)
    {
        // These five calls run for every message before any check and their results are ignored,
        // so they see messages that later return early.
        PbEligibilityManager.getInstance().processMsg(msg);
        PbQHKJFSManager.getInstance().processMsg(msg);
        PbKJFSManager.getInstance().processMsg(msg);
        PbGjsKJFSManager.getInstance().processMsg(msg);
        PbXhKJFSManager.getInstance().processMsg(msg);
        // Of the pre-processing managers, only the bind-account one can stop processing: when it
        // claims the message, false is returned before the Bundle is read.
        if (PbBindAccountManager.getInstance().processTJDMsg(msg)) {
            return false;//return if process TJD msg.
        }
        Bundle bundle = msg.getData();
        if (bundle == null)
        {
            return true;
        }
        // Bundle.getInt yields 0 for a missing key, so a message without, for example,
        // "functionNO" is treated as function 0 and matches none of the function checks.
        int moduleID = bundle.getInt("moduleId");
        int reservID = bundle.getInt("reservId");
        int owner = bundle.getInt("owner");
        int recver = bundle.getInt("recver");
        int functionNO = bundle.getInt("functionNO");
        int iRequestNo = bundle.getInt("requestNO");
        int status = bundle.getInt("status");
        switch (msg.what)
        {
            case 1: {
                // ErrID is parsed to an int, and only values of -1000 or lower trigger
                // certification, which is then reported with false. For example, "-1001" triggers
                // it, while "-999", an empty string or a missing ErrID return true.
                if (moduleID == 90000 && bundle != null) {
                    JSONObject data = (JSONObject) bundle.getSerializable("jData");
                    if (data != null) {
                        String errID = data.getAsString("ErrID");
                        if(errID!= null && !errID.isEmpty()){
                            int nErrID = PbSTD.StringToInt(errID);
                            if(nErrID <= -1000) {
                                PbRegisterManager.getInstance().doCertifyWhenDisconnect();
                                return false;
                            }
                        }
                    }
                }
                return true;
            }

            case 504:
                // Timeout handling marks the current account and shows a dialog; the message is
                // then reported as handled.
                procMsgJYLoginTimeout();
                return false;

            case 1000: {
                JSONObject data = (JSONObject) bundle.get("jData");
                // Forced on-launch queries are checked before the ordinary on-launch check below.
                // A function-8 reply with msg_type "11" or "12" whose request number the forced
                // manager knows therefore never reaches the ordinary manager.
                if (functionNO == 8) {
                    JSONObject result = (JSONObject) data.get("result");
                    if(result != null){
                        String msgType = result.get("msg_type").toString();
                        if (msgType != null
                                && (msgType.equals("11") ||
                                msgType.equals("12"))
                                && PbYTZQueryMsgForceOnAppLaunchManager.getInstance().hasMsgInfoReqNo(iRequestNo)) {
                            Activity activity = PbActivityStack.getInstance().currentActivity();
                            // With no activity on the stack the reply is dropped, yet it is still
                            // reported as handled.
                            if (activity != null) {
                                PbYTZQueryMsgForceOnAppLaunchManager.getInstance().onMsgContentQueryFinished(activity, data, iRequestNo);
                            }
                            return false;
                        }
                    }
                }


                if (functionNO == 8 && PbYTZQueryMsgOnAppLaunchManager.getInstance().hasMsgInfoReqNo(iRequestNo)) {
                    Activity activity = PbActivityStack.getInstance().currentActivity();
                    if (activity != null) {
                        PbYTZQueryMsgOnAppLaunchManager.getInstance().onMsgContentQueryFinished(activity, data, iRequestNo);
                    }
                    return false;
                } else if (moduleID == 90002)
                {
                    String logintype = PbJYDataManager.getInstance().getLoginTypeByCid(reservID);
                    int errCode = (int) bundle.getLong("errorCode");
                    // This login-type "10" account check runs before any function-specific branch.
                    // For such an account, errorCode -7 (read as a long and narrowed to int) shows
                    // a logout-only dialog and stops.
                    if(!TextUtils.isEmpty(logintype)&&logintype.equalsIgnoreCase("10")&&errCode==-7){
                        showJyConnectError(reservID,"账号正在异地登录!",false);
                        return false;
                    }
                    if (functionNO == 6021)
                    {// 交易结算单信息查询返回
                        // In these replies field "1" carries the return code and field "2" its
                        // text. A negative code only feeds the text to the missing-statement
                        // check, and the message still ends with true.
                        int retCode = PbSTD.StringToInt(data.getAsString("1"));
                        if (retCode < 0)
                        {
                            String errMsg = data.getAsString("2");
                            PbLog.d("PBJSD", " get ctp jsd error in data return. code:"+retCode + " error:" + errMsg);
                            PbTradeJSDManager.getInstance().checkMissingJSD(errMsg);
                        }
                    }
                    else if (functionNO == 6011 || functionNO == 3)
                    {//---接收请求回包消息
                        // While page 802002 is on top and this account is not connected,
                        // connection replies are left untouched. The same guard appears again
                        // under what 1003 and 1004.
                        if (PbUIManager.getInstance().getTopPageId() == 802002 && !PbJYDataManager.getInstance().isTradeConnected(reservID)) {
                            return true;
                        }
                        PbTradeData tempTradeData = PbJYDataManager.getInstance().getCurrentTradeData(reservID);
                        if(data != null){
                            int retCode = PbSTD.StringToInt(data.getAsString("1"));
                            if (retCode >= 0)
                            {
                                if (functionNO == 6011){
                                    // State 1707 is set here after a -9/-7 error, when reconnect
                                    // attempts run out, and on login timeout. A late successful
                                    // 6011 reply for an account in that state is swallowed without
                                    // reconnecting anything.
                                    if(tempTradeData!= null && tempTradeData.mCurrentConnectState == 1707){
                                        return false;
                                    }
                                    // A successful connect notifies the reconnect manager, issues
                                    // list query 6040, and then reads field "7027" of the first
                                    // row of "data" as the settlement-statement flag.
                                    PbTradeReconnectManager.getInstance().onJyConnected(reservID, data);

                                    PbJYDataManager.getInstance().Request_ListQuery(6040, owner, recver, reservID, "");
                                    PbUser user = PbJYDataManager.getInstance().getUserByCid(reservID);
                                    if (user != null) {
                                        JSONArray results = (JSONArray) data.get("data");
                                        if (results != null && !results.isEmpty()) {

                                            int isNeedJSD = PbSTD.StringToInt(((JSONObject) results.get(0)).getAsString("7027"));

                                            String jsdType = user.getLoginType();
                                            // Login type "8" passes the flag to separate statement
                                            // processing and "9" does nothing. Any other type,
                                            // including a null one since both equalsIgnoreCase
                                            // calls are then false, requests confirmation only
                                            // when the flag is 1.
                                            if("8".equalsIgnoreCase(jsdType))
                                            {
                                                PbTradeJSDManager.getInstance().processSeperateJYSJD(isNeedJSD);
                                            }
                                            else if (!"9".equalsIgnoreCase(jsdType)){
                                                if (isNeedJSD == 1) {
                                                    PbJYDataManager.getInstance().Request_Confirm_JSD(owner, recver, reservID);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                String errMsg = (String) data.get("2");
                                // For codes -9 and -7 no reconnect is tried. Trade data is marked
                                // 1707 and a logout-only dialog is shown, but without a trade-data
                                // object nothing is shown at all.
                                if (retCode == -9 || retCode == -7)
                                {// 帐号密码错误，不重连
                                    if(tempTradeData != null) {
                                        tempTradeData.updateConnectStatus(1707);
                                        showJyConnectError(reservID, errMsg, false);
                                    }
                                    return false;
                                }
                                if (tempTradeData != null)
                                {
                                    // Other negative codes retry while getReconnectTimes() is
                                    // under 3. Counts 0, 1 and 2 give a toast plus reconnect,
                                    // while at 3 the state becomes 1707 and a dialog offers a
                                    // reconnect that resets the count.
                                    if (tempTradeData.getReconnectTimes() < 3)
                                    {
                                        showNetErrorToast(errMsg);
                                        PbTradeReconnectManager.getInstance().jyReconnectWithPPFInfo(reservID);
                                    }
                                    else
                                    {
                                        tempTradeData.updateConnectStatus(1707);
                                        showJyConnectError(reservID, errMsg, true);
                                    }
                                }
                            }
                            return false;
                        }
                        // A connection reply without jData is passed on unhandled.
                        return true;
                    } else if (functionNO == 6091) {
                        // The top activity is cast to PbBaseActivity without a check, so this
                        // branch expects such an activity on the stack.
                        if (data != null) {
                            ((PbBaseActivity) PbActivityStack.getInstance().currentActivity()).processPushNoticeDialog(data);
                            return false;
                        }
                    } else if (functionNO == 6071) {
                        // A negative confirm result shows the statement error dialog with a plain
                        // OK button. Afterwards the message counts as handled unless there is no
                        // current user or that user's login type is "8", in which case it falls
                        // through to true.
                        if (data != null) {
                            String retCode = (String) data.get("1");
                            if (retCode != null && PbSTD.StringToInt(retCode) < 0) {
                                String errorMsg = (String) data.get("2");
                                showJSDErrorDialog(
                                        errorMsg == null || errorMsg.isEmpty() ? "确认结算单出错！" : errorMsg, false);
                            }
                        }
                        PbUser cUser = PbJYDataManager.getInstance().getCurrentUser();
                        if(cUser != null && !"8".equalsIgnoreCase(cUser.getLoginType()))
                        {
                            return false;
                        }
                    } else if (functionNO == 6072 && owner == PbUIPageDef.SEPERATE_JSD_PAGEID) {//独立结算单回调处理
                        PbLog.d("PBJSD", " JSD on data all return.");
                        if (data == null) {
                            data = new JSONObject();
                        }
                        String retCode = (String) data.get("1");
                        if (retCode != null && PbSTD.StringToInt(retCode) < 0) {
                            String errorMsg = (String) data.get("2");
                            if (errorMsg == null || errorMsg.isEmpty()) {
                                errorMsg = "加载失败，请稍后查询！";
                            }
                            PbLog.d("PBJSD", " on error code." + retCode);
                            showJSDErrorDialog(errorMsg, false);
                        } else {
                            Activity activity = PbActivityStack.getInstance().currentActivity();
                            PbTradeJSDManager.getInstance().parseAndJumpToJSD(activity, data);
                        }
                        return false;
                    }
                }
                return true;
            }

            case 1002: {
                // Module 90007 online messages are acted on but still returned with true.
                if (moduleID == 90007) {
                    PbYTZUtils.onLineMessage(PbActivityStack.getInstance().currentActivity(), bundle);
                    return true;
                }
                if (moduleID == 90002) {
                    // Pop-window functions are processed yet fall through to true, while notice
                    // functions return false only when both data and a current activity exist.
                    if (functionNO == 56005 || functionNO == 56103) {
                        JSONObject data = (JSONObject) bundle.get("jData");
                        if (PbActivityStack.getInstance().currentActivity() != null) {
                            ((PbBaseActivity) PbActivityStack.getInstance().currentActivity()).processPopWindowNew(data, reservID);
                        }
                    } else if (functionNO == 56003 || functionNO == 6091) {
                        JSONObject data = (JSONObject) bundle.get("jData");
                        if (data != null && PbActivityStack.getInstance().currentActivity() != null) {
                            ((PbBaseActivity) PbActivityStack.getInstance().currentActivity()).processPushNoticeDialog(data);
                            return false;
                        }
                    }
                }
                return true;
            }

            case 1003:
                // Once past the guards, every what-1003 message returns false, whatever its
                // module; only module 90002 with a function other than 6601 also triggers a
                // reconnect.
                if (PbUIManager.getInstance().getTopPageId() == 802002 && (moduleID == 90002 || moduleID == 90003)
                        && !PbJYDataManager.getInstance().isTradeConnected(reservID)) {
                    return true;
                }
                if (bundle == null)
                {
                    return true;
                }
                if (moduleID == 90002 && functionNO != 6601)
                {// 当作网络请求错误来重连
                    PbTradeReconnectManager.getInstance().jyReconnectWithPPFInfo(reservID);
                }
                return false;

            case 1004: {
                String errMsg = null;
                if (bundle != null) {
                    // Negative statuses for module 90002 are mapped as follows. -9999 reconnects
                    // at once and -9998 shows a toast. -9997 shows a dialog with a reconnect
                    // button and -9996 a logout-only dialog. Any other negative value reconnects,
                    // after a pause when the network manager reports connected. The three
                    // messaging branches fall back to default texts when "jyReconnectErrMsg" is
                    // empty.
                    if (moduleID == 90002 && status < 0) {
                        if (PbUIManager.getInstance().getTopPageId() == 802002 && !PbJYDataManager.getInstance().isTradeConnected(reservID)) {
                            return true;
                        }
                        JSONObject data = (JSONObject) bundle.getSerializable("jData");
                        if (status == -9999) {
                            PbTradeReconnectManager.getInstance().jyReconnectWithPPFInfo(reservID);
                        } else if (status == -9998) {
                            if (data != null) {
                                errMsg = data.getAsString("jyReconnectErrMsg");
                            }
                            showNetErrorToast(TextUtils.isEmpty(errMsg) ? "交易重连失败" : errMsg);
                        } else if (status == -9997) {
                            if (data != null) {
                                errMsg = data.getAsString("jyReconnectErrMsg");
                            }
                            showJyConnectError(reservID, TextUtils.isEmpty(errMsg) ? "交易连接失败" : errMsg, true);
                        } else if (status == -9996) {
                            if (data != null) {
                                errMsg = data.getAsString("jyReconnectErrMsg");
                            }
                            showJyConnectError(reservID, TextUtils.isEmpty(errMsg) ? "账号连接出错，请重新登录" : errMsg, false);
                        } else {
                            if (PbNetworkManager.getInstance().getNetWorkStatus()) {
                                try {
                                    // The pause blocks whichever thread runs this method for one
                                    // second before the reconnect request is made.
                                    Thread.sleep(1000L);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            PbTradeReconnectManager.getInstance().jyReconnectWithPPFInfo(reservID);
                        }
                        return false;
                    }
                    if (moduleID == 90007) {
                        JSONObject data = (JSONObject) bundle.get("jData");
                        if (data != null) {
                            data.getAsString("Success");
                            data.getAsString("ErrorCode");
                            data.getAsString("Message");
                        }
                        // For module 90007 only status 2100 or -2100 is reported as handled; every
                        // other status returns true.
                        if (status == 2100 || status == -2100) {
                            return false;
                        }
                        return true;
                    }
                    if(moduleID == 90000){
                        handleHQStatusChange(status);
                    }
                }
                return true;
            }

            case 2000: {
                // jData arrives either from sendResultMessage below or from elsewhere, and nothing
                // is done while the device has no active network. A guest login goes to visitor
                // login whatever the data says.
                JSONObject data = (JSONObject) bundle.getSerializable("jData");
                if (!checNetWorkActive()) {
                    return true;
                }
                if(PbGlobalData.getInstance().isGuestLogin()) {
                    PbRegisterManager.getInstance().doVisitorHQLogin();
                } else if (data != null && !data.isEmpty()) {
                    String result = data.getAsString("data");
                    Number number = data.getAsNumber("err");
                    // A missing "err" counts as 0, so such data starts cloud certification rather
                    // than the failure dialog; empty data does neither but still returns false.
                    int err = 0;
                    if (number != null) {
                        err = number.intValue();
                    }
                    if (result == null) {
                        result = "";
                    }
                    if (err < 0) { //认证失败
                        new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                                .setTitle("提示")
                                .setMsg(result)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)       //不点击弹框外取消
                                .setNegativeButton("重新认证", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The reboot is posted to this handler's Looper 500 ms
                                        // after the tap and uses the activity on top at that later
                                        // moment.
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                PbH5Utils.reboot(PbActivityStack.getInstance().currentActivity());
                                            }
                                        }, 500);
                                    }
                                })
                                .show();
                    } else {
                        startCloudCertify();
                    }
                }
                return false;
            }

            default:
                return true;
        }
    }

    /**
     * Only status 20 has an effect: it asks the top activity to re-request quote push, when that
     * activity implements PbAutoRefreshHqWithNetworkInter.
     */
    public void handleHQStatusChange(int status)
    {

        switch (status)
        {
            case 20: {
                Activity activity = PbActivityStack.getInstance().currentActivity();
                if (activity != null && activity instanceof PbAutoRefreshHqWithNetworkInter) {
                    PbAutoRefreshHqWithNetworkInter autoRefreshHqInter = (PbAutoRefreshHqWithNetworkInter) activity;
                    autoRefreshHqInter.requestHqPush();
                    PbLog.d("==>网络重新连接,准备重新订阅行情信息...");
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * With confirm true, OK also confirms statements for the separate statement page; both calls
     * in this class pass false, so there OK only closes the dialog.
     */
    public void showJSDErrorDialog(String message, final boolean confirm) {
        new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                .setTitle("提示")
                .setMsg(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)       //不点击弹框外取消
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirm) {
                            PbTradeJSDManager.getInstance().confirmTradeStatements(PbUIPageDef.SEPERATE_JSD_PAGEID);
                        }
                    }
                })
                .show();
    }

    /**
     * Only reservID is used: any timeout shows the same toast and reconnects that account,
     * whatever its module, function or owner.
     */
    public void dispatchNetMsg(int moduleID,int functionNO,int owner,int reservID){
        showNetErrorToast("交易请求超时");
        PbTradeReconnectManager.getInstance().jyReconnectWithPPFInfo(reservID);
    }

    /**
     * 显示网络错误提示
     */
    protected void showNetErrorToast(String message)
    {
        // A null or empty message falls back to the default reconnect-failure text.
        if (TextUtils.isEmpty(message))
        {
            message = "交易重连失败";
        }
        Activity currentActivity = PbActivityStack.getInstance().currentActivity();
        PbSingleToast.makeText(currentActivity, message, 0).show();
    }

    private void showJyConnectError(final int cid, String message, boolean autoConnect)
    {
        if (TextUtils.isEmpty(message))
        {
            message = "交易连接失败";
        }
        // Dismissing the dialog still showing keeps at most one connection-error dialog from this
        // handler on screen, and the new one replaces it in the field.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // With autoConnect the dialog offers reconnect and logout; without it, logout only.
        // Neither can be cancelled by Back or by touching outside.
        if (autoConnect) {
            alertDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)       //不可通过Back键取消弹框窗口
                    .setCanceledOnTouchOutside(false)       //不点击弹框外取消
                    .setPositiveButton("重新连接", new View.OnClickListener() { //如果弹出了错误提示框，需要用重置按钮来尝试登录
                        @Override
                        public void onClick(View v)
                        {
                            PbTradeData tempTradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
                            if (tempTradeData != null) {
                                // Setting state 1710 and zeroing the count before reconnecting
                                // restarts the three-attempt budget used when a connect reply
                                // fails.
                                tempTradeData.updateConnectStatus(1710);
                                tempTradeData.resetReconnectTimes();//置0交易重连次数
                            }
                            PbTradeReconnectManager.getInstance().jyReconnectWithPPFInfo(cid);
                        }
                    }).setNegativeButton("退出登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logoutCid(cid);
                        }
                    });
        } else {
            alertDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)       //不可通过Back键取消弹框窗口
                    .setCanceledOnTouchOutside(false)       //不点击弹框外取消
                    .setNegativeButton("退出登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logoutCid(cid);
                        }
                    });
        }
        alertDialog.show();
    }

    /**
     * Logs out the account first, then resets current-account state only when cid is the current
     * account. A PbTradeDetailActivity on top is finished and the method returns there, skipping
     * the final check. Otherwise, when isJYPage holds, page 802002 is opened.
     */
    private void logoutCid(final int cid){
        PbJYDataManager.getInstance().logoutAccount(cid);
        final int currentCid = PbJYDataManager.getInstance().getCurrentCid();
        if (currentCid == cid) {
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            PbJYDataManager.getInstance().clearCurrentCid();//重置当前账号
            ProfitCheckManager.getInstance().clearContractMap();

            if (PbActivityStack.getInstance().currentActivity() instanceof PbTradeDetailActivity) {
                PbActivityStack.getInstance().currentActivity().finish();
                return;
            }

            if (isJYPage(PbUIManager.getInstance().getTopPageId())) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802002);
                PbUICommand cmd = new PbUICommand(802002, PbActivityStack.getInstance().currentActivity(), intent, false);
                PbUIManager.getInstance().execUICommand(cmd);
            }
        }

        // A password-change activity left on top is closed once this account is no longer
        // connected.
        if (!PbJYDataManager.getInstance().isTradeConnected(cid)) {
            Activity currentActivity = PbActivityStack.getInstance().currentActivity();
            if (currentActivity != null && currentActivity instanceof PbTradePwdChangeActivity)
            {
                currentActivity.finish();
            }
        }
    }

    /**登录云认证
     *
     */
    private void startCloudCertify() {
        // The request, format and login failures all come back as err -1 messages through
        // sendResultMessage, while success goes straight to successful registration without
        // another message.
        PbCloudCertifyManager.getInstance().startLoginCloudCertify(new PbCloudCertifyManager.ICloudCertifyLogin() {
            @Override
            public void requestFail(String error) {
                // A null error leaves only the fixed prefix in the text.
                sendResultMessage("服务器通讯失败！" + (error == null ? "" : error), -1);
            }

            @Override
            public void serverDataErr() {
                sendResultMessage("服务器返回数据格式错误！", -1);
            }

            @Override
            public void loginSuccess() {
                PbRegisterManager.getInstance().doSuccessRegister();
            }

            @Override
            public void loginFail(String failMsg) {
                if(TextUtils.isEmpty(failMsg)) {
                    failMsg = "认证失败";
                }
                sendResultMessage(failMsg, -1);
            }

            private void sendResultMessage(String msg, int err){
                Message mes = obtainMessage();
                mes.what = 2000;
                Bundle bundle = new Bundle();
                JSONObject jData = new JSONObject();
                jData.put("data", msg);
                jData.put("err", err);
                bundle.putSerializable("jData", jData);
                mes.setData(bundle);
                // dispatchMessage delivers on the calling thread instead of queuing. The message
                // is built in the shape case 2000 of preHandleMessage reads. There, every -1
                // (request, format or login failure) produces the re-certify dialog.
                dispatchMessage(mes);
            }
        });
    }

    /**
     * Returns false when there is no current activity or no active network, and otherwise whether
     * the active network is connected or connecting; the activity only supplies the system
     * service.
     */
    public boolean checNetWorkActive() {
        boolean ret = false;
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if(activity != null) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo workinfo = cm.getActiveNetworkInfo();
            if (workinfo != null) {
                ret = workinfo.isConnectedOrConnecting();
            }
        }
        return ret;
    }

    public void procMsgJYLoginTimeout()
    {//交易登录超时清除当前账户
        // The account is marked 1707 as soon as the timeout arrives, before the user answers, so
        // connect replies that arrive meanwhile are ignored by the 6011 check.
        final PbTradeData curTD = PbJYDataManager.getInstance().getCurrentTradeData();
        if (curTD != null)
        {
            curTD.updateConnectStatus(1707);
        }

        new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                .setTitle("提示")
                .setMsg("在线时间超时，请重新登录")
                .setCancelable(false)       //不可通过Back键取消弹框窗口
                .setCanceledOnTouchOutside(false)       //不点击弹框外取消
                .setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PbJYDataManager.getInstance().getCurrentCid();
                        // Unlike logoutCid, confirming here does not call logoutAccount and resets
                        // the current account without comparing ids.
                        PbJYDataManager.getInstance().clearCurrentCid();//重置当前账号
                        ProfitCheckManager.getInstance().clearContractMap();

                        if (PbActivityStack.getInstance().currentActivity() instanceof PbTradeDetailActivity) {
                            PbActivityStack.getInstance().currentActivity().finish();
                            return;
                        }

                        if (isJYPage(PbUIManager.getInstance().getTopPageId())) {
                            Intent intent = new Intent();
                            intent.putExtra("pageId", 802002);
                            PbUICommand cmd = new PbUICommand(802002, PbActivityStack.getInstance().currentActivity(), intent, false);
                            PbUIManager.getInstance().execUICommand(cmd);
                        }
                    }
                }).show();
    }

    /**
     * Returns true whenever PbBaseMainActivity.CURRENT_PAGE is 802000 or 902000, regardless of
     * pageId; otherwise pageId must be in the list. For example, CURRENT_PAGE 802000 with pageId 0
     * gives true, and any other CURRENT_PAGE with pageId 0 gives false.
     */
    public static boolean isJYPage(int pageId)
    {
        return PbBaseMainActivity.CURRENT_PAGE == 802000 || PbBaseMainActivity.CURRENT_PAGE == 902000 || pageId == 802312
                || pageId == 802309 || pageId == 802212 || pageId == 802213 || pageId == 802214 || pageId == 802010
                || pageId == 802020 || pageId == 802215 || pageId == 902000 || pageId == 802001 || pageId == 802002
                || pageId == 802003 || pageId == 802004 || pageId == 802100 || pageId == 802101 || pageId == 802102
                || pageId == 902103 || pageId == 902104 || pageId == 902105 || pageId == 902106 || pageId == 902107
                || pageId == 802200 || pageId == 802201 || pageId == 902202 || pageId == 902203 || pageId == 802204
                || pageId == 902205 || pageId == 902206 || pageId == 802207 || pageId == 802208 || pageId == 802300
                || pageId == 802301 || pageId == 902302 || pageId == 902303 || pageId == 902304 || pageId == 902305
                || pageId == 902306 || pageId == 902307 || pageId == 902308 || pageId == 802310 || pageId == 802311
                || pageId == 802314 || pageId == 802315 || pageId == 802320 || pageId == 802313 || pageId == 802400
                || pageId == 802401 || pageId == 802500 || pageId == 802501 || pageId == 802502 || pageId == 802503
                || pageId == 802504 || pageId == 802505 || pageId == 802506 || pageId == 802507 || pageId == 902508
                || pageId == 902509 || pageId == 902510 || pageId == 902511 || pageId == 902512 || pageId == 902513
                || pageId == 802150 || pageId == 802151 || pageId == 802600 || pageId == 802601 || pageId == 902602
                || pageId == 902603 || pageId == 902604 || pageId == 902605 || pageId == 902606 || pageId == 902607
                || pageId == 902608 || pageId == 902609 || pageId == 902610 || pageId == 902611 || pageId == 802700
                || pageId == 902704 || pageId == 902703 || pageId == 902707 || pageId == 902705 || pageId == 902702
                || pageId == 802701 || pageId == 902706 || pageId == 802800 || pageId == 802804 || pageId == 802803
                || pageId == 902806 || pageId == 902805 || pageId == 802802 || pageId == 802801;
    }
}
