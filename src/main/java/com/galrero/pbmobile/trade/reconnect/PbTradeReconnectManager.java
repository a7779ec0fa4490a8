/*
 * Keeps the trade connection alive for each logged-in account, keyed by cid, through one lazily
 * created singleton. Network up/down events and the back-to-foreground check are sent to every
 * account by passing the cid -8888 to dispatchAction. An account change goes only to the one cid
 * given. Accounts that need it end up in jyReconnectWithPPFInfo, which guards on login, network
 * and retry count before calling PbJYDataManager.jyUserReLogin. On the way it may first collect
 * device info asynchronously. Failures are reported through PbUIManager.notifyModulCurStatus for
 * module 90002, with code -9996 or -9997 and a message under "jyReconnectErrMsg".
 */
package com.galrero.pbmobile.trade.reconnect;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbNetworkUtils;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.penetrating.PbDeviceMonitor;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.HashMap;
import java.util.Iterator;

import net.minidev.json.JSONObject;

public class PbTradeReconnectManager {

    /**
     * Action codes for dispatchAction. ACTION_CHANGE_ACCOUNT only does something for a single cid.
     * The other three only do something when the -8888 fan-out is used.
     */
    public final static int ACTION_CHANGE_ACCOUNT = 4;
    public final static int ACTION_BACK_TO_FRONT_CHECK = 1;
    public final static int ACTION_NETWORK_CONNECTED = 0;
    public final static int ACTION_NETWORK_DISCONNECTED = -1;


    /**
     * Filled by queryModule in the constructor. checkTradeAccount casts its mModuleObj to
     * PbTradeRequestService, so the lookup must have succeeded by then.
     */
    private PbModuleObject moduleObject = new PbModuleObject();
    private static PbTradeReconnectManager instance;
    /**
     * Built on the main looper and handed to asyncGetDeviceInfo as the handler for the device-info
     * callback.
     */
    Handler mainHandler;

    /**
     * Synchronized lazy creation, so only the first caller runs the constructor and its module
     * lookup.
     */
    public synchronized static PbTradeReconnectManager getInstance() {
        if (instance == null)
            instance = new PbTradeReconnectManager();
        return instance;
    }

    private PbTradeReconnectManager() {
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        mainHandler = new Handler(Looper.getMainLooper());

    }
    /**
     * Returns true only when the account's connect state is 1709 and its network state is 1705. In
     * every other case it shows a toast if an activity is on the stack, reports or re-applies the
     * state, and returns false.
     */
    public boolean wtPrehandleTradeConnected(int nCid){
        PbTradeData data = PbJYDataManager.getInstance().getLoggedTradeDataMap().get(nCid);
        if (data != null && data.mCurrentConnectState == 1709
                && data.mCurrentNetworkState == 1705){
            return true;
        }else {
            if (PbActivityStack.getInstance().currentActivity()!=null){
                Toast.makeText(PbActivityStack.getInstance().currentActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            }
            // A missing account and state 1711 both report -9996. State 1707 reports -9997
            // instead.
            if (data == null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("jyReconnectErrMsg", "交易连接失败");
                PbUIManager.getInstance().notifyModulCurStatus(90002, nCid, -9996, jsonObject.size(), jsonObject);
            } else if (data.mCurrentConnectState == 1711) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("jyReconnectErrMsg", "交易连接失败");
                PbUIManager.getInstance().notifyModulCurStatus(90002, nCid, -9996, jsonObject.size(), jsonObject);
            } else if (data.mCurrentConnectState == 1707) {
                data.updateConnectStatus(1707);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("jyReconnectErrMsg", "交易连接失败");
                PbUIManager.getInstance().notifyModulCurStatus(90002, nCid, -9997, jsonObject.size(), jsonObject);
            } else {
                // Any other state is passed back through updateConnectStatus without changing it.
                data.updateConnectStatus(data.mCurrentConnectState);
            }
            return false;
        }
    }

    public void jyOnNetworkConnected() {
        handleNetworkAction(ACTION_NETWORK_CONNECTED);
    }

    public void jyOnNetworkDisconnectd() {
        handleNetworkAction(ACTION_NETWORK_DISCONNECTED);
    }

    public void jyCheck() {
        handleNetworkAction(ACTION_BACK_TO_FRONT_CHECK);
    }

    public void jyChangeAccount(int cid) {
        dispatchAction(ACTION_CHANGE_ACCOUNT, cid);
    }

    /**
     * 交易重连成功
     */
    public void onJyConnected(int nCid, JSONObject jsonObject) {
        PbJYDataManager.getInstance().onJyReconnectSuccess(nCid, jsonObject);
    }

    private void handleNetworkAction(int action) {
        // -8888: apply the action to every logged-in account
        int cid = -8888;
        dispatchAction(action, cid);
    }

    private void dispatchAction(int action, int cid) {
        HashMap<Integer, PbTradeData> tradeDatas = PbJYDataManager.getInstance().getLoggedTradeDataMap();
        // A real cid that is not in the logged-in map is ignored. For a single cid, only
        // ACTION_CHANGE_ACCOUNT runs a check.
        if (cid != -8888) {
            PbTradeData pbTradeData = tradeDatas.get(cid);
            if (pbTradeData == null) {
                return;
            }
            switch (action) {
                case ACTION_BACK_TO_FRONT_CHECK:
                    break;
                case ACTION_CHANGE_ACCOUNT:
                    PbLog.d("JyReconnect", "ACTION_CHANGE_ACCOUNT");
                    checkTradeAccount(pbTradeData);
                    break;
                case ACTION_NETWORK_CONNECTED:
                    break;
                case ACTION_NETWORK_DISCONNECTED:
                    break;
            }
        } else {
            // Walks every logged-in account. Null entries are skipped for network events, and
            // checkTradeAccount also returns early on null.
            Iterator<Integer> iterator = tradeDatas.keySet().iterator();
            while (iterator.hasNext()) {
                Integer tradeCid = iterator.next();
                PbTradeData pbTradeData = tradeDatas.get(tradeCid);
                switch (action) {
                    case ACTION_BACK_TO_FRONT_CHECK:
                        checkTradeAccount(pbTradeData);
                        break;
                    case ACTION_CHANGE_ACCOUNT:
                        break;
                    case ACTION_NETWORK_CONNECTED:
                        if (pbTradeData != null) {
                            // The network state is marked as 1705 before the reconnect.
                            // jyReconnectWithPPFInfo still checks the live network itself.
                            pbTradeData.updateNetworkStatus(1705);
                            jyReconnectWithPPFInfo(pbTradeData.cid);
                        }
                        break;
                    case ACTION_NETWORK_DISCONNECTED:
                        if (pbTradeData != null) {
                            pbTradeData.updateNetworkStatus(1706);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Asks the trade module whether the account is active. A result of -2 starts a reconnect, -38
     * reports -9996 and sets state 1707, and any other result changes nothing.
     */
    private void checkTradeAccount(PbTradeData pbTradeData) {
        if (pbTradeData == null) {
            return;
        }
        int nErrID = ((PbTradeRequestService) moduleObject.mModuleObj).WTCheckActive(-1, -1, pbTradeData.cid);
        PbLog.d("JyReconnect", "check, nErrID=" + nErrID);
        if (nErrID == -2) {
            jyReconnectWithPPFInfo(pbTradeData.cid);
        } else if (nErrID == -38) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("jyReconnectErrMsg", "账号连接出错，请重新登录");
            PbUIManager.getInstance().notifyModulCurStatus(90002, pbTradeData.cid, -9996, jsonObject.size(), jsonObject);
            pbTradeData.updateConnectStatus(1707);
        }
    }

    public int getCurrentStatus(int cid) {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (data==null){
            // An unknown cid reports 1712 rather than failing.
            return 1712;
        }
        return data.mCurrentConnectState;
    }

    /**
     * The guards run in order. Not logged in sets 1711. State 1708 returns at once. No live
     * network sets 1706. Otherwise the network is marked 1705, and state 1707 stops there.
     */
    public void jyReconnectWithPPFInfo(int nCid) {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData(nCid);
        if (data != null) {
            if (!data.mTradeLoginFlag) {
                data.updateConnectStatus(1711);
                return;
            }
            if (data.mCurrentConnectState == 1708) {
                return;
            }
            if (!PbNetworkUtils.isNetworkConnected(PbGlobalData.getInstance().getContext())) {
                data.updateNetworkStatus(1706);
                return;
            }
            if (data.mCurrentNetworkState != 1705)
                data.updateNetworkStatus(1705);
            if (data.mCurrentConnectState == 1707) {
                return;
            }
            // This caps the retries. With a count of 2 the reconnect goes ahead, while 3 or more
            // sets 1707 and gives up.
            if (data.getReconnectTimes() >= 3) {
                data.updateConnectStatus(1707);
                return;
            }
            // The state is set to 1708 before the relogin, so a repeat call during the attempt
            // returns at the 1708 guard.
            data.updateConnectStatus(1708);
            PbUser pbUser = PbJYDataManager.getInstance().getUserByCid(nCid);
            // Device info is collected only when the user has a non-empty PPF type and a device
            // monitor exists. Otherwise the relogin runs straight away with null device info.
            if (pbUser != null && !TextUtils.isEmpty(pbUser.getPPFType())) {
                String ppfType = pbUser.getPPFType();
                String envirDefine = PbGlobalData.getInstance().getContext()
                        .getString(R.string.CTS_ENVIR_DEFINE);

                PbInfoCollectionInterface pbInfoCollectionInterface = PbDeviceMonitor.getInstance();
                if (pbInfoCollectionInterface != null) {
                    pbInfoCollectionInterface.asyncGetDeviceInfo(mainHandler, info -> {
                        reloginWithDeviceInfo(pbUser, nCid, data, info);
                    }, ppfType, envirDefine);
                } else {
                    PbJYDataManager.getInstance().jyUserReLogin(nCid, data, null);
                }
            }else {
                PbJYDataManager.getInstance().jyUserReLogin(nCid, data, null);
            }
        } else {
            // An account with no trade data is told to log in again, with code -9996.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("jyReconnectErrMsg", "账号连接出错，请重新登录");
            PbUIManager.getInstance().notifyModulCurStatus(90002, nCid, -9996, jsonObject.size(), jsonObject);
        }
    }

    /**
     * The user name is the global phone number, unless a non-empty SMS-verify phone number is
     * stored under tradeLoginConfig. That stored number takes priority and goes into the device
     * JSON sent with the relogin.
     */
    private static void reloginWithDeviceInfo(PbUser pbUser, int nCid, PbTradeData data, HashMap
            devInfo) {
        String userName = PbGlobalData.getInstance().getPhoneNum();
        String smsPhonenum = PbPreferenceEngine.getInstance().
                getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
        if (!TextUtils.isEmpty(smsPhonenum)) {
            userName = smsPhonenum;
        }
        String deviceInfo = null;
        deviceInfo = PbGlobalData.getInstance().getDeviceJsonInfo(pbUser.getLoginType(), userName, devInfo, false,
                true);
        PbLog.d("PbDeviceMonitor", " req jyReconnectWithPPFInfo:" + deviceInfo);
        PbJYDataManager.getInstance().jyUserReLogin(nCid, data, deviceInfo);
    }
}
