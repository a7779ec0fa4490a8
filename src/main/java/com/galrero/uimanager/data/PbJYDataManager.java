/*
 * Keeps one shared registry of trade sessions: a list of PbUser entries, a map from cid to
 * PbTradeData, and the cid of the currently selected session. The Request_* methods build JSON
 * parameter maps keyed by numeric field ids and pass them to PbTradeController, most of them using
 * currentCid when given a negative cid. Replies and pushes come back through parseJYData and
 * parseJYPushData, which send each function number to a setter on that cid's PbTradeData. An
 * inactivity timer, restarted by several order and cancel requests, logs out every account when it
 * fires and notifies the handler given to setHandler.
 */
package com.galrero.uimanager.data;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.trade.PbTradeBankItem;
import com.galrero.pbkit.trade.PbTradeController;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.encryption.PbEncryption;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Only one instance exists, reached through getInstance. Apart from getInstance, nothing here is
 * synchronized, so the user list, the map and currentCid are plain fields that callers share.
 */
public class PbJYDataManager {
    /**
     * 指纹登录表：账号表
     */
    public static final String PREF_FINGER_PRINT_LOGIN_ACCOUNTS_OLD = "FingerPrintLoginAccount";
    /**
     * Fingerprint PINs live in two preference tables. getFingerPrintAccount reads values in the
     * old table as they are and runs values in the new table through PbEncryption.decrypted.
     * saveFingerPrintAccounts writes only to the new table and deletes the old entries.
     */
    public static final String PREF_FINGER_PRINT_LOGIN_ACCOUNTS_NEW = "NewFingerPrintLoginAccount";

    /**
     * Target of message 504 when the inactivity timer fires. While null, the timer still logs
     * everyone out but no message is sent.
     */
    private Handler callbackHandler;
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static PbJYDataManager sInstance;
    /**
     * Default cid for requests that receive a negative cid. Zero means no session is selected:
     * clearCurrentCid and clearTradeConnectData set it to 0.
     */
    private int currentCid;
    /**
     * Set to true only by the inactivity timer's run, read through IsNeedClearConnData and cleared
     * by resetNeedClearConnData.
     */
    private boolean needClearConnData = false;
    /**
     * Holds the string "-2" until setGotoLoginType changes it. resetGotoLoginType puts "-2" back.
     */
    private String gotoLoginType = "-2";
    /**
     * Kept in step with mTradeDataMap. Each listed user's cid is expected to have a PbTradeData
     * entry, and several lookups below dereference that entry without a null check.
     */
    public ArrayList<PbUser> mUserArray = null;
    public HashMap<Integer, PbTradeData> mTradeDataMap = null;

    public boolean mIsNeedLoginRefresh = false;
    /**
     * Timer length in minutes, kept so that resetOnlineTime can restart the timer with the same
     * length.
     */
    private int onlineTimeMinutes;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private PbJYDataManager() {
        mUserArray = new ArrayList<PbUser>();
        mTradeDataMap = new HashMap<Integer, PbTradeData>();
    }

    /**
     * The first call builds the instance, and with it timerHandler, on the calling thread. That
     * thread therefore needs a Looper, because the no-argument Handler constructor binds to the
     * current thread's Looper.
     */
    public static final synchronized PbJYDataManager getInstance() {
        if (null == sInstance) {
            sInstance = new PbJYDataManager();
        }

        return sInstance;
    }

    public void setHandler(Handler handler) {
        callbackHandler = handler;
    }

    /**
     * Ignores a null user, null tradeData or a cid of 0 or less, and a null cid fails on unboxing.
     * Adding the same cid twice appends the user a second time but replaces the map entry, so both
     * list entries then share the newer trade data.
     */
    public void addUserAndTradeData(PbUser user, PbTradeData tradeData, Integer cid) {
        if (user == null || tradeData == null || cid <= 0) {
            return;
        }
        mUserArray.add(user);
        mTradeDataMap.put(cid, tradeData);
    }

    /**
     * 获取指定登录方式的cid列表
     */
    @Deprecated
    public ArrayList<Integer> getCidArrayFromLoginType(String loginType) {
        // Matches loginType without regard to case, and a query for "0" also collects users whose
        // type is "5". For example, users of types "0", "5" and "8" with cids 11, 12 and 13 give
        // [11, 12] for "0", [12] for "5" and [13] for "8".
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser user = mUserArray.get(i);
            if (user.loginType.equalsIgnoreCase(loginType)) {
                result.add(user.cid);
            }
            /**
             * 传统登录情况下：loginType为0，5 统称为传统登录。
             */
            else if (loginType != null && loginType.equals("0") && user.loginType.equalsIgnoreCase("5")) {
                result.add(user.cid);
            }
        }

        return result;
    }

    /**
     * Description:获取指定登录方式的在线cid列表.
     */
    public ArrayList<Integer> getOnlineCidArrayFromLoginType(String loginType) {
        // Uses the same type matching as getCidArrayFromLoginType, and adds a cid only when its
        // PbTradeData has mTradeLoginFlag set. The map is read only for users whose type matches,
        // so only those users need an entry.
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser user = mUserArray.get(i);
            if (user.loginType.equalsIgnoreCase(loginType) && mTradeDataMap.get(user.cid).mTradeLoginFlag) {
                result.add(user.cid);
            }
            /**
             * 传统登录情况下：loginType为0，5 统称为传统登录。
             */
            else if (loginType != null && loginType.equals("0") && user.loginType.equalsIgnoreCase("5") && mTradeDataMap.get(user.cid).mTradeLoginFlag) {
                result.add(user.cid);
            }
        }

        return result;
    }

    /**
     * Description: 判断当前期货交易登录状态.
     */
    public boolean isFutureTradeLogin() {
        boolean isLogin = false;
        PbTradeData tradedata = null;
        // The list from getOnlineCidArrayFromLoginType already holds only logged-in cids, so the
        // result is true whenever some type "8" user is online. Only the first such cid is
        // checked.
        ArrayList<Integer> cids = getInstance().getOnlineCidArrayFromLoginType("8");
        if (cids != null && cids.size() > 0) {
            int cid = cids.get(0);
            tradedata = getInstance().getCurrentTradeData(cid);
        }
        if (tradedata != null) {
            isLogin = tradedata.mTradeLoginFlag;
        }
        return isLogin;
    }

    public HashMap<Integer, PbTradeData> getLoggedTradeDataMap() {
        // Returns a new map on each call, but the PbTradeData values are the same objects held in
        // mTradeDataMap, so changes to them are seen by both.
        HashMap<Integer, PbTradeData> loggedTradeDataMap = new HashMap<Integer, PbTradeData>();
        if (null != mTradeDataMap) {
            for (Integer cid : mTradeDataMap.keySet()) {
                PbTradeData tradeData = mTradeDataMap.get(cid);
                if (tradeData.mTradeLoginFlag) {
                    loggedTradeDataMap.put(cid, tradeData);
                }
            }
        }
        return loggedTradeDataMap;
    }

    /**
     * Description: 获取指定登录方式的user列表，并且已经登录成功
     */
    public ArrayList<PbUser> getAlreadyLoginUserArrayFromLoginType(
            String loginType) {
        // The login type is checked before the flag is read, so a missing map entry breaks this
        // method only for users of the requested type.
        ArrayList<PbUser> result = new ArrayList<PbUser>();
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser user = mUserArray.get(i);
            PbTradeData tradeData = mTradeDataMap.get(user.getCid());
            if (!user.loginType.equalsIgnoreCase(loginType)) {
                continue;
            }
            if (!tradeData.mTradeLoginFlag) {
                continue;
            }
            result.add(user);
        }
        return result;
    }

    /**
     * Description: 获取已经登录成功的user列表
     */
    public ArrayList<PbUser> getAlreadyLoginUserArray() {
        // Reads the map entry of every listed user, so each user in mUserArray must have one.
        ArrayList<PbUser> result = new ArrayList<PbUser>();
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser user = mUserArray.get(i);
            PbTradeData tradeData = mTradeDataMap.get(user.getCid());
            if (!tradeData.mTradeLoginFlag) {
                continue;
            }
            result.add(user);
        }
        return result;
    }

    public boolean isTradeConnected(int cid) {
        // Rebuilds the full logged-in list on every call, then looks for cid in it. An unknown cid
        // and a logged-out cid both give false.
        ArrayList<PbUser> userArray = getAlreadyLoginUserArray();
        for (int i = 0; i < userArray.size(); i++) {
            PbUser tmpUser = userArray.get(i);
            if (tmpUser.cid == cid) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通知是否是断开链接后的清除冗余数据的一次请求
     */
    public boolean IsNeedClearConnData() {
        // True after the inactivity timer has logged everything out, until resetNeedClearConnData
        // is called.
        return needClearConnData;
    }

    public void resetNeedClearConnData() {
        needClearConnData = false;
    }

    public String getGotoLoginType() {
        return gotoLoginType;
    }

    public void setGotoLoginType(String type) {
        gotoLoginType = type;
    }

    /**
     * Description: 获取到登录页需要重置跳转页签标志位为-2
     */
    public void resetGotoLoginType() {
        setGotoLoginType("-2");
    }

    /**
     * Returns null for a cid that has no entry, including 0 after clearCurrentCid.
     */
    public PbTradeData getCurrentTradeData(int cid) {
        return mTradeDataMap.get(cid);
    }

    public PbTradeData getCurrentTradeData() {
        return getCurrentTradeData(currentCid);
    }

    public boolean isSupportTJD() {
        // False when no session is selected. Otherwise true only when mSupportTJD is exactly "1",
        // so the comparison is case-sensitive.
        PbTradeData data = getCurrentTradeData();
        if (data == null) return false;
        String supportTjd = data.mSupportTJD;
        if (supportTjd.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    public int resetCurrentCid(String account, String accountType, String loginType) {
        // Unlike the type filters above, all three fields must match exactly, with case. Only the
        // first match is used. When nothing matches, the method returns 0 and currentCid keeps its
        // old value.
        int resultCid = 0;
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser user = mUserArray.get(i);
            if (user.account.equals(account) && user.accountType.equals(accountType) && user.loginType.equals(loginType)) {
                setCurrentCid(user.cid);
                resultCid = user.cid;
                break;
            }
        }
        return resultCid;
    }

    public PbUser getCurrentUser() {
        PbUser currentpbuser = null;
        // The loop does not stop at a match, so if a cid appears more than once the last list
        // entry wins. getUserByCid below works the same way.
        for (PbUser pbuser : mUserArray) {
            if (null != pbuser && pbuser.cid == currentCid) {
                currentpbuser = pbuser;
            }
        }
        return currentpbuser;
    }

    public PbUser getUserByCid(int iCid) {
        PbUser currentpbuser = null;
        for (PbUser pbuser : mUserArray) {
            if (null != pbuser && pbuser.cid == iCid) {
                currentpbuser = pbuser;
            }
        }
        return currentpbuser;
    }

    public void setCurrentCid(int cid) {
        currentCid = cid;
    }

    public int getCurrentCid() {
        return currentCid;
    }

    public boolean wtPrehandleTradeConnected(int cid) {
        boolean result = false;
        // Only a logged-in entry can pass. Both state fields must equal the given codes, so the
        // map entry alone is not enough.
        PbTradeData tradeData = getInstance().getLoggedTradeDataMap().get(cid);
        if (tradeData != null) {
            if (tradeData.mCurrentConnectState == 1709
                    && tradeData.mCurrentNetworkState == 1705) {
                result = true;
            }
        }
        return result;
    }

    public void clearCurrentCid() {
        setCurrentCid(0);
    }

    /**
     * A single runnable instance is reused for every timer start, which lets removeCallbacks in
     * stopTradeOnlineTimer cancel whatever is pending.
     */
    TradeOnlineRunnable tradeOnlineRunnable = new TradeOnlineRunnable();

    /**
     * Holds the request ids that are passed to logoutAllAccount when the timer fires.
     */
    class TradeOnlineRunnable implements Runnable {
        int requestType;
        int requestId;
        long delayMillis;

        public void setRequestParams(int requestType, int requestId) {
            this.requestType = requestType;
            this.requestId = requestId;
        }

        public void setDelayMillis(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public void run() {
            // logoutAllAccount only queues the per-account WTLoginOut calls on the executor. The
            // flag and message 504 below can therefore come before those calls have finished.
            getInstance().logoutAllAccount(this.requestType, this.requestId);
            getInstance().needClearConnData = true;
            if (null != callbackHandler) {
                Message messagecallback = callbackHandler.obtainMessage();
                messagecallback.what = 504;
                messagecallback.sendToTarget();
            }
        }
    }

    /**
     * Created while the singleton is constructed, so runnables posted here run on the Looper of
     * the thread that first called getInstance.
     */
    private Handler timerHandler = new Handler();

    public void startTradeOnlineTimer(int requestType, int requestId, int minute) {
        // Stores the minutes before computing the delay, so that resetOnlineTime can reuse them
        // later.
        setOnlineTimeMinutes(minute);
        // Cancelling first keeps at most one logout pending, so calling start twice does not
        // schedule two logouts.
        stopTradeOnlineTimer();
        tradeOnlineRunnable.setRequestParams(requestType, requestId);
        // The delay is minutes × 60 × 1000, computed as an int. For example, 30 minutes gives
        // 1,800,000 ms, and 0 minutes posts the logout with no delay.
        tradeOnlineRunnable.setDelayMillis(onlineTimeMinutes * 60 * 1000);
        timerHandler.postDelayed(tradeOnlineRunnable, onlineTimeMinutes * 60 * 1000);
    }

    public void stopTradeOnlineTimer() {
        timerHandler.removeCallbacks(tradeOnlineRunnable);
    }

    private void setOnlineTimeMinutes(int onlineTimeMinutes) {
        this.onlineTimeMinutes = onlineTimeMinutes;
    }

    public void resetOnlineTime() {
        // Restarts the timer with request type and id 0 and the last stored minutes. If no timer
        // was ever started, onlineTimeMinutes is still 0 and the logout is posted with no delay.
        stopTradeOnlineTimer();
        startTradeOnlineTimer(0, 0, onlineTimeMinutes);
    }

    public void logoutAllAccount(final int requestType, final int requestId) {
        // Bind info is cleared at once on the calling thread. Only the WTLoginOut calls and the
        // flag updates happen later on the executor.
        PbBindAccountManager.getInstance().clearBindUserInfo();
        // The background loop works on copies, so later changes to mUserArray or mTradeDataMap do
        // not affect which accounts it logs out. Users and map entries are not removed here.
        final ArrayList<PbUser> users = new ArrayList<PbUser>(mUserArray);
        final HashMap<Integer, PbTradeData> tradeDatas = new HashMap<Integer, PbTradeData>(mTradeDataMap);
        PbPublicExecutorServices.getPubService().execute(new Runnable() {
            @Override
            public void run() {
                for (PbUser user : users) {
                    Integer cid = user.cid;
                    PbTradeController.getInstance().WTLoginOut(requestType, requestId, cid);
                    PbTradeData tradeData = tradeDatas.get(cid);
                    if (tradeData != null) {
                        // These writes happen on the executor thread, on the same PbTradeData
                        // objects the rest of the class reads.
                        tradeData.mTradeLoginFlag = false;
                        tradeData.mCurrentConnectState = 1711;
                    }
                }
            }
        });
    }

    public void clearTradeConnectData() {
        // Empties local state only. No WTLoginOut is sent, so any live sessions must be logged out
        // first if that is needed.
        mUserArray.clear();
        mTradeDataMap.clear();
        currentCid = 0;
    }

    /**
     * 清除未登录成功的历史连接
     */
    public void clearHistoryConnData(int requestType, int requestId) {
        // Reads the map entry of every listed user. Each user whose flag is false is logged out
        // and removed from both the list and the map.
        if (mUserArray.size() <= 0) {
            return;
        }
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser user = mUserArray.get(i);
            boolean isLogin = mTradeDataMap.get(user.cid).mTradeLoginFlag;
            if (!isLogin) {
                PbTradeController.getInstance().WTLoginOut(requestType, requestId, user.cid);
                mTradeDataMap.remove(user.cid);
                mUserArray.remove(i);

                // remove(i) moves the later users down one slot, so i is decremented to visit the
                // user that moved into slot i. With [A (logged out), B (logged in)], A is removed
                // at i = 0, i becomes -1, then 0, and B is then checked.
                i--;
            }
        }
    }

    public void checkLoginTypeAccounts(int requestType, int requestId, String loginType, int keepCid) {
        // With one user or none, nothing happens. Otherwise every user of the given type, matched
        // without case, except keepCid is logged out and removed, using the same index step-back
        // as clearHistoryConnData.
        if (mUserArray.size() <= 1) {
            return;
        }
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser user = mUserArray.get(i);
            if (user.loginType.equalsIgnoreCase(loginType)) {
                if (user.cid != keepCid) {
                    PbTradeController.getInstance().WTLoginOut(requestType, requestId, user.cid);
                    mTradeDataMap.remove(user.cid);
                    mUserArray.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * 检查当前交易账户是否有效
     */
    public boolean checkCurrentUserValid() {
        // False when no listed user has currentCid. Otherwise the result is the login flag of that
        // cid's trade data, or false when there is no entry.
        PbUser user = getCurrentUser();
        if (user == null) {
            return false;
        }
        boolean isLogin = false;
        PbTradeData tradeData = getCurrentTradeData();
        if (tradeData != null) {
            isLogin = tradeData.mTradeLoginFlag;
        }

        return isLogin;
    }

    /**
     * Always sends WTLoginOut with request type and id 0.
     */
    private static void logoutCid(int cid) {
        PbTradeController.getInstance().WTLoginOut(0, 0, cid);
    }

    public void logoutAccount(final int logoutCid) {
        // The WTLoginOut call runs on the executor, while the local updates below run at once on
        // the calling thread. The user stays in mUserArray and its map entry is kept.
        PbPublicExecutorServices.getPubService().execute(() -> logoutCid(logoutCid));
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser user = mUserArray.get(i);
            if (user.cid.intValue() == logoutCid) {
                user = mUserArray.get(i);
                PbBindAccountManager.getInstance().clearBasicUserInfo(user.getLoginType(), user.getAccountType(), user.getAccount());
                // Only the first user with this cid is handled, because of the break. A cid that
                // is not in the list changes nothing locally, but WTLoginOut has already been
                // queued.
                mTradeDataMap.get(logoutCid).mTradeLoginFlag = false;
                mTradeDataMap.get(logoutCid).mCurrentConnectState = 1711;
                break;
            }
        }
    }

    public int Request_ListQuery(int stf, int requestType, int requestId,
                                 int cid, String requestParas) {
        int iRet;
        // A cid of 0 or more is used as given, including 0. Only a negative cid falls back to
        // currentCid. Most list queries below go through this method.
        if (cid >= 0) {
            iRet = PbTradeController.getInstance().WTRequest(requestType, requestId, cid, stf, requestParas);
        } else {
            iRet = PbTradeController.getInstance().WTRequest(requestType, requestId, currentCid, stf, requestParas);
        }
        return iRet;
    }

    /**
     * Description: 查询银行账户，cid小于0时使用currentCid.
     */
    public int Request_YHZH(int requestType, int requestId, int cid) {
        // Sends an empty parameter string. The reply is handled by the matching func branch in
        // parseJYData, which builds bank items through parseBankInfo.
        int iRet = 0;
        int stf = 6200;
        String requestParas = "";
        iRet = Request_ListQuery(stf, requestType, requestId,
                cid, requestParas);
        return iRet;
    }

    /**
     * Description: 银证转账（银行到期权）.
     */
    public int Request_YZZZ_YZQ(int requestType, int requestId,
                                int cid, String bankcode, String accountNum, String clientId,
                                String bankPsw, String loginPsw, String moneyPsw, String bankId,
                                String bankName) {
        int iRet = 0;
        JSONObject object = new JSONObject();
        object.put("51", bankcode);
        object.put("215", accountNum);
        object.put("214", clientId);
        // The cid is resolved before encryption so that WTEncrypt and the request use the same
        // cid. Request_ListQuery would otherwise make the same substitution only for the request.
        if (cid < 0) {
            cid = currentCid;
        }
        if (!TextUtils.isEmpty(bankPsw)) {
            // Each non-empty password is passed through WTEncrypt for this cid into a 2048-byte
            // buffer, and the result is turned into a string with PbSTD.getStringFromBytes. Empty
            // or null passwords leave their field out.
            byte[] paramCipher = new byte[2048];
            PbTradeController.getInstance().WTEncrypt(cid, bankPsw.getBytes(),
                    bankPsw.getBytes().length, paramCipher, 2048);
            String stringPwd = PbSTD.getStringFromBytes(paramCipher, 0, 2048);
            object.put("60", stringPwd);
        }
        if (!TextUtils.isEmpty(loginPsw)) {
            byte[] paramCipher = new byte[2048];
            PbTradeController.getInstance().WTEncrypt(cid, loginPsw.getBytes(),
                    loginPsw.getBytes().length, paramCipher, 2048);
            String stringPwd = PbSTD.getStringFromBytes(paramCipher, 0, 2048);
            object.put("59", stringPwd);
        }
        object.put("56", moneyPsw);
        object.put("220", bankId);
        object.put("353", bankName);
        int stf = 6202;
        String requestParas = object.toJSONString();

        PbLog.d("Request_YZZZ_YZQ", requestParas);
        iRet = Request_ListQuery(stf, requestType, requestId,
                cid, requestParas);
        return iRet;
    }

    /**
     * Description: 银证转账请求（期转银）.
     */
    public int Request_YZZZ_QZY(int requestType, int requestId,
                                int cid, String bankcode, String accountNum, String clientId,
                                String bankPsw, String loginPsw, String moneyPsw, String bankId,
                                String bankName) {
        int iRet = 0;

        // Builds the same fields in the same order as Request_YZZZ_YZQ. Only the stf value sent
        // differs.
        JSONObject object = new JSONObject();
        object.put("51", bankcode);
        object.put("215", accountNum);
        object.put("214", clientId);

        if (cid < 0) {
            cid = currentCid;
        }

        if (!TextUtils.isEmpty(bankPsw)) {
            byte[] paramCipher = new byte[2048];
            PbTradeController.getInstance().WTEncrypt(cid, bankPsw.getBytes(),
                    bankPsw.getBytes().length, paramCipher, 2048);
            String stringPwd = PbSTD.getStringFromBytes(paramCipher, 0, 2048);
            object.put("60", stringPwd);
        }
        if (!TextUtils.isEmpty(loginPsw)) {
            byte[] paramCipher = new byte[2048];
            PbTradeController.getInstance().WTEncrypt(cid, loginPsw.getBytes(),
                    loginPsw.getBytes().length, paramCipher, 2048);
            String stringPwd = PbSTD.getStringFromBytes(paramCipher, 0, 2048);
            object.put("59", stringPwd);
        }
        object.put("56", moneyPsw);
        object.put("220", bankId);
        object.put("353", bankName);
        int stf = 6201;
        String requestParas = object.toJSONString();

        PbLog.d("Request_YZZZ_QZY", requestParas);
        iRet = Request_ListQuery(stf, requestType, requestId,
                cid, requestParas);
        return iRet;
    }

    /**
     * Description: 银行余额查询
     */
    public int Request_YHYE(int requestType, int requestId,
                            int cid, String bankcode, String accountNum, String clientId,
                            String bankPsw, String loginPsw, String moneyPsw,
                            String bankName) {
        int iRet = 0;

        // Same layout as the two transfer requests, except that bankId is not taken and field 220
        // is not set.
        JSONObject object = new JSONObject();
        object.put("51", bankcode);
        object.put("215", accountNum);
        object.put("214", clientId);
        if (cid < 0) {
            cid = currentCid;
        }
        if (!TextUtils.isEmpty(bankPsw)) {
            byte[] paramCipher = new byte[2048];
            PbTradeController.getInstance().WTEncrypt(cid, bankPsw.getBytes(),
                    bankPsw.getBytes().length, paramCipher, 2048);
            String stringPwd = PbSTD.getStringFromBytes(paramCipher, 0, 2048);
            object.put("60", stringPwd);
        }
        if (!TextUtils.isEmpty(loginPsw)) {
            byte[] paramCipher = new byte[2048];
            PbTradeController.getInstance().WTEncrypt(cid, loginPsw.getBytes(),
                    loginPsw.getBytes().length, paramCipher, 2048);
            String stringPwd = PbSTD.getStringFromBytes(paramCipher, 0, 2048);
            object.put("59", stringPwd);
        }
        object.put("56", moneyPsw);
        object.put("353", bankName);
        int stf = 6203;
        String requestParas = object.toJSONString();

        PbLog.d("Request_YHYE", requestParas);
        iRet = Request_ListQuery(stf, requestType, requestId,
                cid, requestParas);
        return iRet;
    }

    /**
     * Description: 转账流水.
     */
    public int Request_ZZLS(int requestType, int requestId,
                            int cid, String batch) {
        int iRet;

        String requestParas;
        // A null or empty batch sends an empty string, not an empty JSON object.
        if(!TextUtils.isEmpty(batch)) {
            JSONObject object = new JSONObject();
            object.put("200", batch);
            requestParas = object.toJSONString();
        } else {
            requestParas = "";
        }

        if(cid < 0) {
            cid = currentCid;
        }

        int stf = 6205;
        PbLog.d("Request_YHYE", requestParas);
        iRet = Request_ListQuery(stf, requestType, requestId,
                cid, requestParas);
        return iRet;
    }

    /**
     * Description: 合约类别请求.
     */
    public int Request_HYLB(int requestType, int requestId, int cid) {
        // The cid is passed on unchanged, and Request_ListQuery handles a negative one. The
        // reply's func branch in parseJYData passes the data to SetOptionList4.
        int iRet = 0;
        String requestParas = "";
        int stf = 6018;
        iRet = getInstance().Request_ListQuery(stf,
                requestType, requestId, cid, requestParas);
        return iRet;
    }

    public void jyUserReLogin(int cid, PbTradeData tradeData,
                              String newLoginPassWord) {
        // When no tradeData is given, the map entry for cid is used. If there is none, nothing
        // happens.
        if (tradeData == null) {
            tradeData = getCurrentTradeData(cid);
        }
        if (tradeData != null) {
            tradeData.processTradeReconnect(newLoginPassWord);
        }
    }

    public void onJyReconnectSuccess(int cid, JSONObject recvParamOnPacketArrived) {
        // A cid with no trade data is ignored.
        PbTradeData tradedata = getCurrentTradeData(cid);
        if (tradedata != null) {
            tradedata.onTradeReconnectSuccess(recvParamOnPacketArrived);
        }
    }

    public void parseJYPushData(JSONObject recvParamOnPacketArrived, int func, long packType,
                                int cid) {
        // Each branch looks up the trade data for cid again and returns early when there is none,
        // so pushes for unknown cids are dropped. Func numbers that match no branch are ignored.
        if (func == 56004) {
            // 数据已更新推送
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            if (recvParamOnPacketArrived == null) {
                return;
            }

            // Push types other than 1, 3 and 5 change nothing.
            int pushType = PbSTD.StringToInt(recvParamOnPacketArrived
                    .getAsString("223"));
            if (pushType == 5) {
                getCurrentTradeData(cid).SetHoldStockWithModuleRe();
            } else if (pushType == 1) {
                // 委托推送
                getCurrentTradeData(cid).SetDRWTWithModuleRe();

            } else if (pushType == 3) {
                // 委托和成交推送
                getCurrentTradeData(cid).SetDRWTWithModuleRe();
                getCurrentTradeData(cid).SetDRCJWithModuleRe();

            }
        } else if (func == 56014) {
            // Funcs 56014, 56103 and 56005 repeat the null check of the first branch. They then
            // refresh holdings, and for 56005 also the entrust list.
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            getCurrentTradeData(cid).SetHoldStockWithModuleRe();
        } else if (func == 56103) {
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            getCurrentTradeData(cid).SetHoldStockWithModuleRe();
        } else if (func == 56005) {
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            getCurrentTradeData(cid).SetHoldStockWithModuleRe();
            getCurrentTradeData(cid).SetDRWTWithModuleRe();
        } else if (func == 56006) {
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            getCurrentTradeData(cid).SetHoldStockWithModuleRe();
            getCurrentTradeData(cid).SetDRWTWithModuleRe();
            getCurrentTradeData(cid).SetDRCJWithModuleRe();
        } else if (func == 6018) {
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            // 合约类别刷新推送
            getCurrentTradeData(cid).SetOptionList4(recvParamOnPacketArrived);
        } else if (func == 6040) {
            // 股东信息刷新推送
            PbTradeData tdata = getCurrentTradeData(cid);
            // For this func, a missing trade entry is skipped quietly instead of returning early,
            // which gives the same result.
            if (null != tdata)
                tdata.SetGDZH(recvParamOnPacketArrived);
        } else if (func == 6012) {
            // 资金文件更新推送
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            // The buffer starts at 500,000 bytes. For example, if the first call returns 700,000,
            // the buffer is replaced with one of 1,400,000 bytes and the call is made again.
            int nResultFileSize = 500000;
            byte[] infoArray = new byte[nResultFileSize];

            // 缓冲区不够时底层返回实际大小，按其两倍重新分配后再取
            while (nResultFileSize != 0) {
                int nResultFileSizeReal = PbTradeController.getInstance()
                        .WTQuMoneytRe(cid, nResultFileSize, infoArray);
                // A return of 0 means the data is in infoArray and the loop ends.
                if (nResultFileSizeReal == 0) {
                    break;
                }

                // A negative return leaves the money data as it was.
                if (nResultFileSizeReal < 0) {
                    return;
                }
                nResultFileSize = nResultFileSizeReal * 2;
                infoArray = new byte[nResultFileSize];
            }
            JSONObject recvParamOnPacketArrivedTemp = null;
            try {
                // If parsing fails, or the top-level value is not a JSON object, the cast throws
                // and is caught. SetMoney then receives null.
                recvParamOnPacketArrivedTemp = (JSONObject) JSONValue
                        .parse(infoArray);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getCurrentTradeData(cid).SetMoney(recvParamOnPacketArrivedTemp);
        }
    }

    /*
     * 交易解析回调处理
     */
    public void parseJYData(JSONObject recvParamOnPacketArrived, int func,
                            long packType, int iRequestType, int iRequestID, int cid) {
        // Unlike parseJYPushData, most branches below do not check whether the trade data for cid
        // exists before calling a setter on it.
        if (null == recvParamOnPacketArrived) {
            return;
        }

        // The result code in field "1" decides for most funcs whether the reply is applied. A
        // negative code skips the setter.
        long errorId = (long) PbSTD.StringToValue(recvParamOnPacketArrived.getAsString("1"));
        // Funcs 0 and 1, and the other empty branches below, are recognised but take no action.
        if (func == 0 || func == 1) {

        } else if (func == 6011) {
            // 总查询
            if (errorId >= 0) {
                // The login type comes from the controller's login list, not from mUserArray. Only
                // types "6", "0" and "5" go on to the GDZH query and the sync flash.
                String tradeType = getLoginTypeByCid(cid);
                if (!TextUtils.isEmpty(tradeType)) {
                    if ("6".equalsIgnoreCase(tradeType) ||
                            "0".equalsIgnoreCase(tradeType) ||
                            "5".equalsIgnoreCase(tradeType)) {
                        Request_GDZH(iRequestType, iRequestID, cid);
                        getInstance().wtSynFlash(cid);
                    }
                }
            }
        } else if (func == 6012) {
            // 资金数据
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetMoney(recvParamOnPacketArrived);
            }
        } else if (func == 6013) {
            // 当日成交
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetDRCJ(recvParamOnPacketArrived);
            }
        } else if (func == 6014) {
            // 持仓明细
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetHoldStock(recvParamOnPacketArrived);
            }
        } else if (func == 6019) {
            // 当日委托
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetDRWT(recvParamOnPacketArrived);
            }
        } else if (func == 6052) {
            // 历史委托
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetLSWT(recvParamOnPacketArrived);
            }
        } else if (func == 6053) {
            // 历史成交
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetLSCJ(recvParamOnPacketArrived);
            }
        } else if (func == 56013 || func == 56014 || func == 56019) {

        } else if (func == 56006) {
            // 成交回报
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetCJHB(recvParamOnPacketArrived);
            }
        } else if (func == 6018) {
            // This branch and the 6408 and 6080 branches apply the reply without checking errorId.
            getCurrentTradeData(cid).SetOptionList4(recvParamOnPacketArrived);
        } else if (func == 6201 ||
                func == 6202 ||
                func == 6203) {
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetYZZZ(recvParamOnPacketArrived);
            }
        } else if (func == 6200) {
            if (errorId >= 0) {
                // parseBankInfo returns null when the reply has no "data" array, and that null is
                // passed on to SetYHZH.
                ArrayList<PbTradeBankItem> item = parseBankInfo(recvParamOnPacketArrived);
                getCurrentTradeData(cid).SetYHZH(item);
            }
        } else if (func == 6205) {

            if (errorId >= 0) {
                getCurrentTradeData(cid).SetYZZZLS(recvParamOnPacketArrived);
            }
        } else if (func == 6021) {
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetWT(recvParamOnPacketArrived);
            }
        } else if (func == 6022 || func == 6023) {

        } else if (func == 6040) {

            if (errorId >= 0) {
                // This is the only branch here that checks for missing trade data before using it.
                if (null != getCurrentTradeData(cid))
                    getCurrentTradeData(cid).SetGDZH(recvParamOnPacketArrived);
            }
        } else if (func == 6044) {
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetKMSL(recvParamOnPacketArrived);
            }
        } else if (func == 6100) {
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetXQWT(recvParamOnPacketArrived);
            }
        } else if (func == 6102) {
            if (errorId >= 0) {
                getCurrentTradeData(cid)
                        .SetKXQSL(recvParamOnPacketArrived);
            }
        } else if (func == 6101) {

        } else if (func == 6103) {
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetFJYWT(recvParamOnPacketArrived);
            }

        } else if (func == 6107) {
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetXQZP(recvParamOnPacketArrived);
            }
        } else if (func == 6108) {
            if (errorId >= 0) {
                getCurrentTradeData(cid)
                        .SetXQLSZP(recvParamOnPacketArrived);
            }
        } else if (func == 6106) {
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetBDCC(recvParamOnPacketArrived);
            }
        } else if (func == 6104) {
            if (errorId >= 0) {
                // A null adjust type ends the parse with nothing applied.
                String tmpAdjustType = recvParamOnPacketArrived
                        .getAsString("252");
                if (null == tmpAdjustType)
                    return;
                // String.format("%c", '3') is the one-character string "3". So "3" goes to
                // SetBDKDJSL, "4" to SetBDKJDSL, and any other value also goes to SetBDKDJSL.
                if (tmpAdjustType
                        .equals(String
                                .format("%c",
                                        '3'))) {
                    getCurrentTradeData(cid)
                            .SetBDKDJSL(recvParamOnPacketArrived);
                } else if (tmpAdjustType
                        .equals(String
                                .format("%c",
                                        '4'))) {
                    getCurrentTradeData(cid)
                            .SetBDKJDSL(recvParamOnPacketArrived);
                } else {

                    getCurrentTradeData(cid)
                            .SetBDKDJSL(recvParamOnPacketArrived);
                }

            }
        } else if (func == 6105) {
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetWT(recvParamOnPacketArrived);
            }
        } else if (func == 6403
                || func == 6404
                || func == 56002) {

        } else if (func == 6093) {
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetLSZJLS(recvParamOnPacketArrived);
            }
        } else if (func == 9701) {
            if (errorId >= 0) {
                getCurrentTradeData(cid).SetBCMoney(recvParamOnPacketArrived);
            }
        } else if (func == 6071) {
            if (errorId >= 0) {
                // A successful reply records the date through PbTradeJSDManager. It pairs with
                // Request_Confirm_JSD, which sends function 6071.
                PbTradeJSDManager.getInstance().saveLoginTradeDate();
            }
        }
        else if (func == 6408) {
            // The result code is checked inside saveFingerPrintAccounts.
            saveFingerPrintAccounts(recvParamOnPacketArrived, cid);
        }
        else if (func == 6080) {
            // Joins the non-empty "188" strings of every element in order. For example, elements
            // with "ab", nothing and "cd" give "abcd".
            JSONArray array = (JSONArray) recvParamOnPacketArrived.get("data");
            String content = "";
            if (array != null && array.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (Object element : array) {
                    JSONObject tempObject = (JSONObject) element;
                    String str = tempObject.getAsString("188");
                    if(!TextUtils.isEmpty(str)) {
                        builder.append(str);
                    }
                }
                content = builder.toString();
            }
            // An empty result leaves the earlier riskContent in place instead of clearing it.
            if(!TextUtils.isEmpty(content)) {
                getCurrentTradeData(cid).riskContent = content;
            }
        }
        else if(func == 9004) {
            if(errorId >= 0) {
                getCurrentTradeData(cid).setM_ZHBZJCLQD(recvParamOnPacketArrived);
            }
        }
        else if(func == 20118) {
            // 期货账户转账资金账户
            if(errorId >= 0) {
                // This reply pairs with Request_ZJNZ_QHAccount, which sends function 20118.
                getCurrentTradeData(cid).SetZJNZ_QHZH(recvParamOnPacketArrived);
            }
        }
    }

    private void saveFingerPrintAccounts(JSONObject result, int cid) {
        // Does nothing for an unknown cid, or when no fingerprint entry exists under either of the
        // user's keys. The PIN is saved only for accounts already enrolled.
        PbUser user = getUserByCid(cid);
        if (null == user)
            return;
        String accountKey = user.getAccountKey();
        String accountKeyCompat = user.getAccountKeyCompat();

        boolean isExist = false;
        if (hasFingerPrintAccount(accountKey) ||
                hasFingerPrintAccount(accountKeyCompat)) {
            isExist = true;
        }

        // field "1" must be 0 or greater, and only the first element of "data" is used.
        if (isExist && PbSTD.StringToInt(result.getAsString("1")) >= 0) {
            JSONArray array = (JSONArray) result.get("data");
            if (array == null || array.isEmpty()) {
                return;
            }
            JSONObject tempObject = (JSONObject) array.get(0);
            String stringPwd = tempObject.getAsString("2062");

            int encryContentLen = 2048;
            byte[] pDecryptContent = new byte[encryContentLen];
            // The PIN from field "2062" is decrypted by the controller for this cid, then
            // encrypted again with PbEncryption for local storage.
            PbTradeController.getInstance().WTDecrypt(cid, stringPwd.getBytes(),
                    stringPwd.length(), pDecryptContent, encryContentLen);
            String decryptPin = PbSTD.getStringFromBytes(pDecryptContent,0, encryContentLen);
            if(!TextUtils.isEmpty(decryptPin)) {
                String encryptString = new PbEncryption(
                        PbGlobalData.getInstance().getContext()).encrypt(decryptPin);
                // The new entry is written before the old ones are deleted. The compatible key is
                // removed from both tables, so afterwards only the new table holds the PIN, under
                // accountKey.
                PbPreferenceEngine.getInstance().saveString(PREF_FINGER_PRINT_LOGIN_ACCOUNTS_NEW,
                        accountKey,
                        encryptString);
                PbPreferenceEngine.getInstance().removeKey(PREF_FINGER_PRINT_LOGIN_ACCOUNTS_OLD, accountKey);
                // 移除兼容账户键下的账户信息.
                PbPreferenceEngine.getInstance().removeKey(PREF_FINGER_PRINT_LOGIN_ACCOUNTS_NEW, accountKeyCompat);
                PbPreferenceEngine.getInstance().removeKey(PREF_FINGER_PRINT_LOGIN_ACCOUNTS_OLD, accountKeyCompat);
            }
        }
    }

    /**
     * Description:是否有指纹登录记录
     */
    private boolean hasFingerPrintAccount(String accountKey) {
       // True when either table holds a non-empty value for the key.
       return !TextUtils.isEmpty(getFingerPrintAccount(accountKey));
    }

    /**
     * Description: 获取指纹登录的PIN.
     */
    private String getFingerPrintAccount(String accountKey) {
        if (TextUtils.isEmpty(accountKey)) {
            return "";
        }
        String newVersionEncryptKey = PbPreferenceEngine.getInstance().getString(
                PREF_FINGER_PRINT_LOGIN_ACCOUNTS_NEW,
                accountKey,
                "");
        String oldVersionEncryptKey = PbPreferenceEngine.getInstance().getString(
                PREF_FINGER_PRINT_LOGIN_ACCOUNTS_OLD,
                accountKey,
                "");
        String oldKey = "";
        // When both tables hold the key, the old table wins and its value is returned without
        // decryption.
        if (!TextUtils.isEmpty(oldVersionEncryptKey)) { // 旧版本的登录表，可以直接取到
            oldKey = oldVersionEncryptKey;
        } else if (!TextUtils.isEmpty(newVersionEncryptKey)) { // 新版本的登录表，需要解密
            oldKey = new PbEncryption(
                    PbGlobalData.getInstance().getContext()).decrypted(newVersionEncryptKey);
        }
        return oldKey;
    }

    public int Request_WT(int cid, int requestType, int requestId,
                          String stockId, String entrustPrice, char entrustDirection,
                          char priceMode, String bs, String StockMarketCode, String code,
                          String guDongDaiMa, int subRequestID, char tjd, String stockName) {
        // The chars set to zero here mean "absent": the full Request_WT adds fields 40, 41, 42 and
        // 495 only for non-zero chars.
        char optionFlag = 0;
        char optionTakeOrderAvalibal = 0;
        char optionKeepOrderFlag = 0;
        char optionInsertOrderFlag = 0;

        // This goes to the 19-parameter overload by position: bs becomes scale, StockMarketCode
        // becomes quantity, tjd becomes optionFlag, the four zero chars fill the take, keep,
        // insert and BeiZhu slots, and null becomes optionOrderLimit.
        return Request_WT(cid, requestType, requestId, stockId, entrustPrice,
                entrustDirection, priceMode, bs, StockMarketCode, code,
                guDongDaiMa, subRequestID, tjd, optionFlag,
                optionTakeOrderAvalibal, optionKeepOrderFlag,
                optionInsertOrderFlag, null, stockName);
    }

    public int Request_GZWT(int cid, int requestType, int requestId,
                            String productCode, String stockCode, char cmd, String scale,
                            String quantity, String code, String guDongDaiMa,
                            char priceType) {

        // 下单了，就把计时器重置
        resetOnlineTime();

        // Sent with function 9124 through WTRequest, not WTEntrust. cmd and priceType are turned
        // into one-character strings.
        int iRet = 0;
        JSONObject recvParamOnPacketArrived = new JSONObject();
        recvParamOnPacketArrived.put("52", code);
        recvParamOnPacketArrived.put("161", guDongDaiMa);
        recvParamOnPacketArrived.put("54", productCode);
        recvParamOnPacketArrived.put("63", stockCode);
        recvParamOnPacketArrived.put("112", String.valueOf(cmd));
        recvParamOnPacketArrived.put("129", quantity);
        recvParamOnPacketArrived.put("130", scale);
        recvParamOnPacketArrived.put("127",
                String.valueOf(priceType));
        String requestParas = recvParamOnPacketArrived.toJSONString();
        PbLog.d("requestWT", requestParas);
        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, cid, 9124, requestParas);
        else
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, currentCid, 9124,
                    requestParas);
        return iRet;
    }

    public int Request_WT(int cid, int requestType, int requestId,
                          String stockId, String entrustPrice, char entrustDirection,
                          char priceMode, String scale, String quantity, String code,
                          String guDongDaiMa, int subRequestID, char optionFlag,
                          char optionTakeOrderAvalibal, char optionKeepOrderFlag,
                          char optionInsertOrderFlag, char optionBeiZhu,
                          String optionOrderLimit, String stockName) {
        // Passes null for marketCode, so the full version falls back to market "1", and null for
        // extraInfo, so field 7030 is left out.
        return Request_WT(cid, requestType, requestId, stockId, entrustPrice,
                entrustDirection, priceMode, scale, quantity, code, guDongDaiMa,
                subRequestID, optionFlag, optionTakeOrderAvalibal,
                optionKeepOrderFlag, optionInsertOrderFlag, optionBeiZhu,
                optionOrderLimit, null, stockName, null);
    }

    public int Request_WT(int cid, int requestType, int requestId,
                          String stockId, String entrustPrice, char entrustDirection,
                          char priceMode, String scale, String quantity, String code,
                          String guDongDaiMa, int subRequestID, char optionFlag,
                          char optionTakeOrderAvalibal, char optionKeepOrderFlag,
                          char optionInsertOrderFlag, char optionBeiZhu,
                          String optionOrderLimit, String marketCode, String stockName) {
        // Adds marketCode and passes null extraInfo to the full version.
        return Request_WT(cid, requestType, requestId, stockId, entrustPrice,
                entrustDirection, priceMode, scale, quantity, code, guDongDaiMa,
                subRequestID, optionFlag, optionTakeOrderAvalibal,
                optionKeepOrderFlag, optionInsertOrderFlag, optionBeiZhu,
                optionOrderLimit, marketCode, stockName, null);
    }

    /**
     * Description: 报单.
     */
    public int Request_WT(int cid, int requestType, int requestId,
                          String stockId, String entrustPrice, char entrustDirection,
                          char priceMode, String scale, String quantity, String code,
                          String guDongDaiMa, int subRequestID, char optionFlag,
                          char optionTakeOrderAvalibal, char optionKeepOrderFlag,
                          char optionInsertOrderFlag, char optionBeiZhu,
                          String optionOrderLimit, String marketCode,
                          String stockName, String extraInfo) {
        // 下单，就把计时器重置
        resetOnlineTime();

        // The timer restart above happens before the request is built, so an order that fails
        // still counts as activity.
        int iRet = 0;
        JSONObject recvParamOnPacketArrived = new JSONObject();
        recvParamOnPacketArrived.put("52", code);
        recvParamOnPacketArrived.put("161", guDongDaiMa);
        recvParamOnPacketArrived.put("54", stockId);
        recvParamOnPacketArrived.put("63", entrustPrice);
        recvParamOnPacketArrived.put("112", String.valueOf(entrustDirection));
        recvParamOnPacketArrived.put("117", String.valueOf(priceMode));
        recvParamOnPacketArrived.put("130", scale);
        recvParamOnPacketArrived.put("125", String.valueOf(subRequestID));
        recvParamOnPacketArrived.put("683", String.valueOf('0'));

        // Field 127 carries optionFlag only when all four option chars are zero.
        if(optionTakeOrderAvalibal == 0 && optionKeepOrderFlag == 0 && optionInsertOrderFlag == 0 && optionBeiZhu == 0) {
            recvParamOnPacketArrived.put("127", String.valueOf(optionFlag));
        }

        // && binds tighter than ||, so quantity is parsed when optionFlag is not '0', or when the
        // take char is neither zero nor '2'. For example, with optionFlag '0' and take 0, the
        // quantity is used without parsing. With optionFlag '1' and quantity "0" or "abc", field
        // 129 is sent empty.
        boolean hasQuantity = false;
        if (optionFlag != '0'
                || optionTakeOrderAvalibal != '\0'
                && optionTakeOrderAvalibal != '2') {
            try {
                if (Double.parseDouble(quantity) > 0) {
                    hasQuantity = true;
                }
            } catch (Exception e) {
                // 数量无法解析时按无数量处理
            }
        } else {
            hasQuantity = true;
        }

        // Field 129 is also sent empty for the quantity "TAS", in any case.
        if (!hasQuantity) {
            recvParamOnPacketArrived.put("129", "");
        } else if (!TextUtils.isEmpty(quantity) && quantity.equalsIgnoreCase("TAS")) {
            recvParamOnPacketArrived.put("129", "");
        } else {
            recvParamOnPacketArrived.put("129", quantity);
        }

        if (optionTakeOrderAvalibal != 0) {
            recvParamOnPacketArrived.put("40", String.valueOf(optionTakeOrderAvalibal));
        }
        if (optionKeepOrderFlag != 0) {
            recvParamOnPacketArrived.put("41", String.valueOf(optionKeepOrderFlag));
        }
        if (optionInsertOrderFlag != 0) {
            recvParamOnPacketArrived.put("42", String.valueOf(optionInsertOrderFlag));
        }
        if (optionBeiZhu != 0) {
            recvParamOnPacketArrived.put("495", String.valueOf(optionBeiZhu));
        }

        // A null or empty marketCode sends "1". A null stockName sends an empty string.
        if (TextUtils.isEmpty(marketCode)) {
            recvParamOnPacketArrived.put("119", String.valueOf('1'));
        } else {
            recvParamOnPacketArrived.put("119", marketCode);
        }

        recvParamOnPacketArrived.put("164", (stockName != null ? stockName : ""));

        if(!TextUtils.isEmpty(extraInfo)) {
            recvParamOnPacketArrived.put("7030", extraInfo);
        }

        String requestParas = recvParamOnPacketArrived.toJSONString();
        PbLog.d("requestWT", requestParas);
        // Orders go through WTEntrust. A negative cid uses currentCid.
        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTEntrust(requestType, requestId, cid, requestParas);
        else
            iRet = PbTradeController.getInstance().WTEntrust(requestType, requestId, currentCid, requestParas);
        return iRet;
    }

    /**
     * Description:交易中心的报单.
     */
    public int Request_JYCC(int requestType, int requestId,
                            String code, String guDongDaiMa, String stockId,
                            String entrustPrice, char entrustDirection, char priceMode,
                            String scale, String optionOrderLimit, int subRequestID, char productKind,
                            String marketCode) {
        // No cid parameter: the request always goes to currentCid with function 9012.
        int iRet = 0;
        JSONObject recvParamOnPacketArrived = new JSONObject();
        recvParamOnPacketArrived.put("52", code);
        recvParamOnPacketArrived.put("161", guDongDaiMa);
        recvParamOnPacketArrived.put("54", stockId);
        recvParamOnPacketArrived.put("63", entrustPrice);
        recvParamOnPacketArrived.put("112", String.valueOf(entrustDirection));
        recvParamOnPacketArrived.put("117", String.valueOf(priceMode));
        recvParamOnPacketArrived.put("130", scale);
        recvParamOnPacketArrived.put("129", optionOrderLimit);
        recvParamOnPacketArrived.put("125", String.valueOf(subRequestID));
        recvParamOnPacketArrived.put("127", String.valueOf(productKind));
        // Field 482 is added only when productKind is not '0'.
        if (productKind != '0')
            recvParamOnPacketArrived.put("482", marketCode);
        String requestParas = recvParamOnPacketArrived.toJSONString();
        iRet = PbTradeController.getInstance().WTRequest(requestType,
                requestId, currentCid, 9012,
                requestParas);
        return iRet;
    }

    public int Request_XGSG(int cid, int requestType, int requestId,
                            String stockId, String entrustPrice, char entrustDirection,
                            char priceMode, String scale, String quantity, String code,
                            String guDongDaiMa, int subRequestID, char optionFlag) {

        // 下单了，就把计时器重置
        resetOnlineTime();

        // The fields match the basic Request_WT layout, with quantity always in 129 and optionFlag
        // always in 127, sent as function 9117 through WTRequest.
        int iRet = 0;
        JSONObject recvParamOnPacketArrived = new JSONObject();
        recvParamOnPacketArrived.put("52", code);
        recvParamOnPacketArrived.put("161", guDongDaiMa);
        recvParamOnPacketArrived.put("54", stockId);
        recvParamOnPacketArrived.put("63", entrustPrice);
        recvParamOnPacketArrived.put("112", String.valueOf(entrustDirection));
        recvParamOnPacketArrived.put("117", String.valueOf(priceMode));
        recvParamOnPacketArrived.put("130", scale);
        recvParamOnPacketArrived.put("129", quantity);
        recvParamOnPacketArrived.put("125", String.valueOf(subRequestID));
        recvParamOnPacketArrived.put("127", String.valueOf(optionFlag));
        String requestParas = recvParamOnPacketArrived.toJSONString();
        PbLog.d("request_XGSG", requestParas);
        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, cid, 9117, requestParas);
        else
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, currentCid, 9117,
                    requestParas);
        return iRet;
    }

    public int Request_HoldStock(int cid, int requestType, int requestId,
                                 String optionStockCode, String optionGudongdaima) {
        int iRet = 0;
        JSONObject recvParamOnPacketArrived = new JSONObject();
        // Both filters must be non-null for either to be sent. Otherwise the parameters are "{}",
        // which is what requestHoldForDivdStock sends by passing two nulls.
        if (((optionStockCode != null) & (optionGudongdaima != null)) != false) {
            recvParamOnPacketArrived.put("54", optionStockCode);
            recvParamOnPacketArrived.put("63", optionGudongdaima);
        }
        String requestParas = recvParamOnPacketArrived.toJSONString();

        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTQuStock(requestType,
                    requestId, cid, requestParas);
        else
            iRet = PbTradeController.getInstance().WTQuStock(requestType,
                    requestId, currentCid, requestParas);
        return iRet;
    }

    public int Request_FXTZ(int cid, int requestType, int requestId) {
        int iRet;
        // A negative cid is refused with -1 here instead of falling back to currentCid.
        // Request_BZJL, Request_BDSL, Request_MBWT and the verify-code requests below do the same.
        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, cid, 6091, null);
        else
            iRet = -1;

        return iRet;
    }

    public int Request_Confirm_JSD(int requestType, int requestId, int cid) {
        int iRet;
        String requestParas = "";
        // Calendar.MONTH counts from 0, hence the +1. Month and day are padded to two digits, so
        // month 3 and day 5 become "03" and "05", and the date is written as year, month, day.
        Calendar cal = Calendar.getInstance();
        int iYear = cal.get(Calendar.YEAR);
        int iMonth = cal.get(Calendar.MONTH) + 1;
        int iDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        String tmpMonth = iMonth < 10 ? "0" + iMonth : "" + iMonth;
        String tmpDay = iDayOfMonth < 10 ? "0" + iDayOfMonth : ""
                + iDayOfMonth;
        String date = String.format("%d%s%s", iYear, tmpMonth,
                tmpDay);
        // The parameters are a plain "248:" string followed by the date, not JSON. The cid is
        // passed as given, even when negative.
        requestParas = String.format("%s:%s",
                "248", date);
        iRet = PbTradeController.getInstance().WTRequest(requestType,
                requestId, cid, 6071, requestParas);
        return iRet;
    }

    public int Request_XunJia(int cid, int requestType, int requestId,
                              String stockId, String entrustPrice, String scale,
                              String quantity) {

        // 下单了，就把计时器重置
        resetOnlineTime();

        int iRet = 0;
        JSONObject recvParamOnPacketArrived = new JSONObject();
        // In this request, scale goes under 52 and quantity under 161. Request_BDSL and
        // Request_SJZYTS use the same placement.
        recvParamOnPacketArrived.put("52", scale);
        recvParamOnPacketArrived.put("161", quantity);
        recvParamOnPacketArrived.put("54", stockId);
        recvParamOnPacketArrived.put("63", entrustPrice);
        String requestParas = recvParamOnPacketArrived.toJSONString();
        PbLog.d("requestWT", requestParas);
        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, cid, 6075,
                    requestParas);
        else
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, currentCid, 6075,
                    requestParas);
        return iRet;
    }

    public int Request_Money(int cid, int requestType, int requestId,
                             String scale, String optionSubCode) {
        int iRet = 0;
        JSONObject recvParamOnPacketArrived = new JSONObject();
        // A null scale sends "", an empty scale sends "0", and any other value is sent as it is.
        // An empty sub-code defaults to "1".
        String optionTmpScale = scale == null ? "" : scale
                .length() <= 0 ? "0" : scale;
        recvParamOnPacketArrived.put("56", optionTmpScale);
        recvParamOnPacketArrived.put("347",
                TextUtils.isEmpty(optionSubCode) ? "1"
                        : optionSubCode);
        String requestParas = recvParamOnPacketArrived.toJSONString();

        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTQuMoney(requestType,
                    requestId, cid, requestParas);
        else
            iRet = PbTradeController.getInstance().WTQuMoney(requestType,
                    requestId, currentCid, requestParas);
        return iRet;
    }

    public int Request_WTCD(int cid, int requestType, int requestId,
                            String entrustNumber, String selectBanDong, String code,
                            String stockId, String entrustPrice, String guDongDaiMa,
                            String scale, String bs) {

        // 下单了，就把计时器重置
        resetOnlineTime();


        int iRet = 0;
        JSONObject recvParamOnPacketArrived = new JSONObject();
        // Cancels go through WTCancel. The 160 and 44 fields are added only when they are
        // non-null.
        recvParamOnPacketArrived.put("65", entrustNumber);
        if (selectBanDong != null) {
            recvParamOnPacketArrived.put("160", selectBanDong);
        }

        recvParamOnPacketArrived.put("52", code);
        recvParamOnPacketArrived.put("54", stockId);
        recvParamOnPacketArrived.put("161", guDongDaiMa);
        recvParamOnPacketArrived.put("162", scale);
        recvParamOnPacketArrived.put("63", entrustPrice);
        if (bs != null) {
            recvParamOnPacketArrived.put("44", bs);
        }

        String requestParas = recvParamOnPacketArrived.toJSONString();
        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTCancel(requestType,
                    requestId, cid, requestParas);
        else
            iRet = PbTradeController.getInstance().WTCancel(requestType,
                    requestId, currentCid, requestParas);
        return iRet;
    }

    public int Request_KMSL(int cid, int requestType, int requestId,
                            String stockId, String entrustPrice, char entrustDirection,
                            char priceMode, String scale, String code,
                            String guDongDaiMa, int subRequestID, char firstChar, char secondChar, char thirdChar,
                            char fourthChar, String optionBankAccount, String marketCode) {
        // In this variant scale goes in 129, and the three option chars and the bank account are
        // added only when they are non-zero or non-null. Market defaults to "1" as in Request_WT.
        int iRet = 0;
        JSONObject recvParamOnPacketArrived = new JSONObject();
        recvParamOnPacketArrived.put("52", code);
        recvParamOnPacketArrived.put("161", guDongDaiMa);
        recvParamOnPacketArrived.put("54", stockId);
        recvParamOnPacketArrived.put("63", entrustPrice);
        recvParamOnPacketArrived.put("112", String.valueOf(entrustDirection));
        recvParamOnPacketArrived.put("117", String.valueOf(priceMode));
        recvParamOnPacketArrived.put("129", scale);
        recvParamOnPacketArrived.put("125", String.valueOf(subRequestID));
        if (secondChar != 0) {
            recvParamOnPacketArrived.put("40", String.valueOf(secondChar));
        }
        if (thirdChar != 0) {
            recvParamOnPacketArrived.put("41", String.valueOf(thirdChar));
        }
        if (fourthChar != 0) {
            recvParamOnPacketArrived.put("42", String.valueOf(fourthChar));
        }
        if (optionBankAccount != null) {
            recvParamOnPacketArrived.put("43", optionBankAccount);
        }

        if (TextUtils.isEmpty(marketCode)) {
            recvParamOnPacketArrived.put("119", String.valueOf('1'));
        } else {
            recvParamOnPacketArrived.put("119", marketCode);
        }
        String requestParas = recvParamOnPacketArrived.toJSONString();
        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTQuStockBuy(requestType,
                    requestId, cid, requestParas);
        else
            iRet = PbTradeController.getInstance().WTQuStockBuy(requestType,
                    requestId, currentCid, requestParas);
        return iRet;
    }

    public int Request_KMSL(int cid, int requestType, int requestId,
                            String stockId, String entrustPrice, char entrustDirection,
                            char priceMode, String scale, String code,
                            String guDongDaiMa, int subRequestID, char tjd) {
        int iRet = 0;
        JSONObject recvParamOnPacketArrived = new JSONObject();
        recvParamOnPacketArrived.put("52", code);
        recvParamOnPacketArrived.put("161", guDongDaiMa);
        recvParamOnPacketArrived.put("54", stockId);
        recvParamOnPacketArrived.put("63", entrustPrice);
        recvParamOnPacketArrived.put("112", String.valueOf(entrustDirection));
        recvParamOnPacketArrived.put("117", String.valueOf(priceMode));
        recvParamOnPacketArrived.put("129", scale);
        recvParamOnPacketArrived.put("125", String.valueOf(subRequestID));
        // Field 127 is sent only when tjd is not '0'.
        if (tjd != '0') {
            recvParamOnPacketArrived.put("127", String.valueOf(tjd));
        }
        String requestParas = recvParamOnPacketArrived.toJSONString();
        if (cid >= 0) {
            iRet = PbTradeController.getInstance().WTQuStockBuy(requestType,
                    requestId, cid, requestParas);
        } else
            iRet = PbTradeController.getInstance().WTQuStockBuy(requestType,
                    requestId, currentCid, requestParas);
        return iRet;
    }

    public int Request_BZJL(int cid, int requestType, int requestId,
                            String code, String stockId) {
        int iRet = 0;
        JSONObject recvParamOnPacketArrived = new JSONObject();
        recvParamOnPacketArrived.put("54", code);
        recvParamOnPacketArrived.put("63", stockId);
        // The market is fixed at "1" here. stockId goes under 63 and code under 54.
        recvParamOnPacketArrived.put("119", String.valueOf('1'));
        String requestParas = recvParamOnPacketArrived.toJSONString();
        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, cid, 6079, requestParas);
        else
            iRet = -1;
        return iRet;
    }

    public int Request_BDSL(int cid, int requestType, int requestId,
                            String code, String stockId, String bdsl, char who,
                            String scale, String quantity, int requestStf) {
        int iRet = 0;
        JSONObject recvParamOnPacketArrived = new JSONObject();
        // The caller chooses the function number through requestStf. who goes in field 252 as a
        // one-character string.
        recvParamOnPacketArrived.put("52", scale);
        recvParamOnPacketArrived.put("161", quantity);
        recvParamOnPacketArrived.put("54", code);
        recvParamOnPacketArrived.put("63", stockId);
        recvParamOnPacketArrived.put("265", bdsl);
        recvParamOnPacketArrived.put("252", String.valueOf(who));
        String requestParas = recvParamOnPacketArrived.toJSONString();
        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, cid, requestStf, requestParas);
        else
            iRet = -1;
        return iRet;
    }

    public int Request_SJZYTS(int cid, int requestType, int requestId,
                              String stockId, String entrustPrice, String scale,
                              String quantity, char priceMode) {
        int iRet = 0;
        JSONObject recvParamOnPacketArrived = new JSONObject();
        // priceMode goes in 127, and the request is sent as function 9133.
        recvParamOnPacketArrived.put("52", scale);
        recvParamOnPacketArrived.put("161", quantity);
        recvParamOnPacketArrived.put("54", stockId);
        recvParamOnPacketArrived.put("63", entrustPrice);
        recvParamOnPacketArrived.put("127", String.valueOf(priceMode));
        String requestParas = recvParamOnPacketArrived.toJSONString();
        PbLog.d("requestWT", requestParas);
        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, cid, 9133, requestParas);
        else
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, currentCid, 9133,
                    requestParas);
        return iRet;
    }

    public int Request_DRWT(int cid, int requestType, int requestId) {
        JSONObject recvParamOnPacketArrived = new JSONObject();
        PbUser user = getInstance().getUserByCid(currentCid);
        PbUser targetUser = getInstance().getUserByCid(cid);
        // Returns 0 without sending anything when either the current session or the target cid has
        // login type "8". So a type "8" current session blocks this query even for another cid.
        // The loop body runs once, and break-free returns are the only way out of it early.
        do {
            // 期货账户不刷新当日委托
            if (null != user) {
                if (user.getLoginType().equalsIgnoreCase("8")) {
                    return 0;
                }

            }
            if (null != targetUser) {
                if (targetUser.getLoginType().equalsIgnoreCase("8")) {
                    return 0;
                }
            }
        } while (false);

        String requestParas = recvParamOnPacketArrived.toJSONString();
        int iRet = -1;
        if (cid >= 0) {
            iRet = PbTradeController.getInstance().WTQuEntrust(requestType,
                    requestId, cid, requestParas);
        } else {
            iRet = PbTradeController.getInstance().WTQuEntrust(requestType,
                    requestId, currentCid, requestParas);
        }

        return iRet;
    }

    public int Request_DRCJ(int cid, int requestType, int requestId) {

        JSONObject recvParamOnPacketArrived = new JSONObject();
        // Sends an empty JSON object "{}". A negative cid uses currentCid.
        String requestParas = recvParamOnPacketArrived.toJSONString();

        int iRet = -1;
        if (cid >= 0) {
            iRet = PbTradeController.getInstance().WTQuBargain(requestType,
                    requestId, cid, requestParas);
        } else {
            iRet = PbTradeController.getInstance().WTQuBargain(requestType,
                    requestId, currentCid, requestParas);
        }
        return iRet;
    }

    public void Request_GDZH(int requestType, int requestId, int cid) {
        int iRet = 0;
        String requestParas = "";
        int stf = 6040;
        // The controller's return value is dropped. The reply is applied by the 6040 branch of
        // parseJYData.
        iRet = getInstance().Request_ListQuery(stf,
                requestType, requestId, cid, requestParas);
    }

    public int Request_MBWT(int cid, int requestType, int requestId) {
        int iRet, stf;
        String requestParas = "";
        stf = 6410;
        // Sends an empty parameter string for function 6410.
        if (cid >= 0) {
            iRet = PbTradeController.getInstance().WTRequest(requestType, requestId, cid, stf, requestParas);
        } else
            iRet = -1;

        return iRet;
    }

    public int Request_CheckDA(int cid, int requestType, int requestId,
                               String hashcode, String logintype, String verifyCode) {
        // Sent as function 6411 with the hash code, login type and verify code in fields 7067,
        // 7068 and 7070.
        int iRet, stf;
        JSONObject object = new JSONObject();
        object.put("7067",
                hashcode);
        object.put("7068",
                logintype);
        object.put("7070",
                verifyCode);
        String requestParas = object.toJSONString();
        stf = 6411;
        if (cid >= 0) {
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, cid, stf, requestParas);
        } else
            iRet = -1;

        return iRet;
    }

    public int Request_GetSMSVerifyCode(int requestType, int requestId,
                                        String paramCodeOnGetSMSVerifyCode, String username) {
        int iRet, stf;
        JSONObject object = new JSONObject();
        object.put("67",
                username);
        object.put("281",
                paramCodeOnGetSMSVerifyCode);
        String requestParas = object.toJSONString();
        stf = 6403;
        // No cid is used. The request goes through WTConnectWithFunction with the username bytes,
        // so username must not be null.
        iRet = PbTradeController.getInstance().WTConnectWithFunction(
                requestType, requestId, username.getBytes(), requestParas, stf);
        return iRet;
    }

    public int Request_GetVerifyCode(int cid, int requestType, int requestId,
                                     String paramCodeOnGetSMSVerifyCode) {
        int iRet, stf;
        JSONObject object = new JSONObject();
        object.put("281",
                paramCodeOnGetSMSVerifyCode);
        String requestParas = object.toJSONString();
        stf = 6094;
        if (cid >= 0) {
            iRet = PbTradeController.getInstance().WTRequest(requestType, requestId, cid, stf, requestParas);
        } else
            iRet = -1;

        return iRet;
    }


    public int Request_CheckSMSVerifyCode(int cid, int requestType,
                                          int requestId, String paramCodeOnGetSMSVerifyCode, String sMSCode,
                                          int iTotalTime) {
        int iRet, stf;
        JSONObject object = new JSONObject();
        object.put("281",
                paramCodeOnGetSMSVerifyCode);
        object.put(
                "357",
                sMSCode);
        String requestParas = object.toJSONString();
        stf = 6404;
        // Goes through WTConnectedRequest, which also takes iTotalTime. A negative cid returns -1.
        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTConnectedRequest(
                    requestType, requestId, cid, stf, requestParas, iTotalTime);
        else
            iRet = -1;

        return iRet;
    }

    public int Request_CheckVerifyCode(int cid, int requestType,
                                       int requestId, String paramCodeOnGetSMSVerifyCode, String sMSCode) {
        int iRet, stf;
        JSONObject object = new JSONObject();
        object.put("281",
                paramCodeOnGetSMSVerifyCode);
        object.put(
                "357",
                sMSCode);
        String requestParas = object.toJSONString();
        stf = 6095;
        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, cid, stf, requestParas);
        else
            iRet = -1;

        return iRet;
    }

    public int Request_BCMoney(int requestType, int requestId, int cid) {
        int iRet;

        // The reply is applied by the 9701 branch of parseJYData through SetBCMoney.
        if (cid >= 0)
            iRet = PbTradeController.getInstance().WTRequest(requestType,
                    requestId, cid, 9701, "");
        else
            iRet = -1;

        return iRet;
    }

    /**
     * Description: 协议确认已读
     */
    public int Request_ComfirmRiskBookReadStatus(int cid, int requestType, int requestId, String counterId) {
        int iRet;
        JSONObject object = new JSONObject();
        // Field 186 is fixed at "0" and field 187 carries counterId. The request is sent as 6081.
        String bookId = "0";
        object.put("186",
                bookId);
        object.put("187",
                counterId);
        String requestParas = object.toJSONString();
        if (cid >= 0) {
            iRet = PbTradeController.getInstance()
                    .WTRequest(requestType, requestId,
                            cid, 6081, requestParas);
        } else {
            iRet = -1;
        }
        return iRet;
    }

    public int Request_SendClientVerify(int cid, int requestType, int requestId,
                                        String verifyCode) {
        int iRet;

        JSONObject object = new JSONObject();

        object.put("2066",
                verifyCode);
        String requestParas = object.toJSONString();
        if (cid >= 0) {
            // The requestType argument is not used: request type 1 and function 4 are sent
            // whatever the caller passes.
            iRet = PbTradeController.getInstance()
                    .WTRequest(1, requestId,
                            cid, 4, requestParas);
        } else {
            iRet = -1;
        }
        return iRet;
    }

    /**
     * Description: 请求风险说明书内容
     */
    public int Request_ComfirmRiskBookContent(int cid, int requestType, int requestId, String counterId) {
        int iRet;
        JSONObject object = new JSONObject();
        String none = "0";
        object.put("186",
                none);
        object.put("187",
                counterId);
        String requestParas = object.toJSONString();
        // Function 6080 pairs with the 6080 branch of parseJYData, which joins the returned text
        // into riskContent.
        if (cid >= 0) {
            iRet = PbTradeController.getInstance()
                    .WTRequest(requestType, requestId,
                            cid, 6080, requestParas);
        } else {
            iRet = -1;
        }
        return iRet;
    }

    public int Request_CheckSMSVerifyCodeUp(int requestType, int requestId,
                                            String sMSCode, String username) {
        int iRet, stf;
        JSONObject object = new JSONObject();
        // Field 281 is sent empty. As with Request_GetSMSVerifyCode, the username bytes pick the
        // connection, so username must not be null.
        object.put("281",
                "");
        object.put(
                "357",
                sMSCode);
        object.put("67",
                username);
        String requestParas = object.toJSONString();
        stf = 6405;
        iRet = PbTradeController.getInstance().WTConnectWithFunction(
                requestType, requestId, username.getBytes(), requestParas, stf);
        return iRet;
    }

    public String getLoginTypeByCid(int cid) {
        String resultLoginType = null;
        // Queries the controller's login list on every call and parses it. It returns null when
        // the list is empty, cannot be parsed, has no "Accinfo" entries, or has no entry with this
        // CID.
        String strLoginList = getLoginList();
        if (TextUtils.isEmpty(strLoginList)) {
            return resultLoginType;
        }
        JSONObject object = (JSONObject) JSONValue.parse(strLoginList);
        if (object == null) {
            return resultLoginType;
        }
        JSONArray array = (JSONArray) object.get("Accinfo");
        if (array == null || array.isEmpty()) {
            return resultLoginType;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject tempObject = (JSONObject) array.get(i);
            // The first entry whose numeric CID equals cid decides the result.
            if (tempObject.getAsNumber("CID").intValue() == cid) {
                resultLoginType = tempObject.getAsString("LoginType");
                return resultLoginType;
            }
        }
        return resultLoginType;
    }

    /*
     * 获取登录列表JSON字符串
     */
    public String getLoginList() {

        String strReturn = "";

        int iLength = 1024;
        byte[] baReturn = new byte[iLength];
        int iBufSize = PbTradeController.getInstance().WTGetLoginList(iLength, baReturn);
        // A positive return is used as the buffer size needed. The buffer is remade one byte
        // larger than that and the call is repeated until it returns 0 or less. For example, a
        // return of 3000 gives a 3001-byte buffer for the next call.
        while (iBufSize > 0) {
            iLength = iBufSize + 1;
            baReturn = new byte[iLength];
            iBufSize = PbTradeController.getInstance().WTGetLoginList(iLength, baReturn);
        }

        if (baReturn.length == 0)
            return "";

        // Trailing zero bytes are trimmed from the end of the buffer. i is clamped to 0 so that
        // the String constructor never gets a negative length. The bytes are decoded with the
        // platform default charset.
        int i = baReturn.length - 1;
        for (; i >= 0; i--) {
            if (baReturn[i] != 0x00) {
                break;
            }
        }
        if (i < 0) {
            i = 0;
        }

        strReturn = new String(baReturn, 0, i + 1);
        return strReturn;
    }

    /**
     * 获取持仓明细
     */
    public JSONObject getHoldStock() {
        // Returns null when no session is selected or its cid has no trade data.
        PbTradeData tradeData = getCurrentTradeData();
        if (tradeData == null) {
            return null;
        }
        return tradeData.GetHoldStock();
    }

    /**
     * 查询当日委托
     */
    public void requestDRWT(int iRequestType, int iRequestID) {
        // Passing -1 makes the request use currentCid. requestDRCJ and requestHoldForDivdStock do
        // the same.
        getInstance().Request_DRWT(-1, iRequestType, iRequestID);
    }

    /**
     * 查询当日成交
     */
    public void requestDRCJ(final int iRequestType, final int iRequestID) {
        getInstance().Request_DRCJ(-1, iRequestType, iRequestID);
    }

    public void requestHoldForDivdStock(int iRequestType, int iRequestID) {
        getInstance().Request_HoldStock(-1, iRequestType, iRequestID, null,
                null);
    }

    /**
     * Description:将返回的数据reply解析成银行信息数组
     */
    public ArrayList<PbTradeBankItem> parseBankInfo(JSONObject reply) {
        // Returns null, not an empty list, when the reply or its "data" array is missing. Each
        // element must be a JSON object, because of the cast.
        if (reply == null) return null;
        JSONArray data = (JSONArray) reply.get("data");
        if (data == null) return null;
        int count = data.size();
        ArrayList<PbTradeBankItem> list = new ArrayList<PbTradeBankItem>(count);
        for (int ii = 0; ii < count; ii++) {
            JSONObject item = (JSONObject) data.get(ii);
            PbTradeBankItem bankInfo = new PbTradeBankItem();
            bankInfo.mHBDM = item.getAsString("56"); // 币种代码
            bankInfo.mYECXMMBZ = item.getAsString("217"); // 余额查询密码标志
            bankInfo.mYHBM = item.getAsString("215"); // 银行编码
            bankInfo.mYHFZXDM = item.getAsString("353"); // 银行分支行代码
            bankInfo.mYHMC = item.getAsString("216"); // 银行名称
            bankInfo.mYHMMBZ = item.getAsString("219"); // 银行密码标志
            bankInfo.mZJZH = item.getAsString("51"); // 资金账号
            bankInfo.mZJMMBZ = item.getAsString("218"); // 资金密码标志
            bankInfo.mYHZH = item.getAsString("214"); // 银行账号
            list.add(bankInfo);
        }
        return list;
    }

    public int wtSynFlash() {
        // Uses the current cid. The overload below takes an explicit cid, and both send 0 and an
        // empty string to WTSynFlash.
        return PbTradeController.getInstance().WTSynFlash(getInstance().getCurrentCid(), 0, "");
    }

    public int wtSynFlash(int cid) {
        return PbTradeController.getInstance().WTSynFlash(cid, 0, "");
    }

    public int Request_ZJNZ_QHAccount(int requestType, int requestId, int cid) {
        int iRet = 0;
        String requestParas = "";

        int tCid;
        // The cid is resolved here the same way Request_ListQuery would resolve it.
        if (cid < 0) {
            tCid = currentCid;
        } else {
            tCid = cid;
        }
        iRet = Request_ListQuery(20118,
                requestType, requestId, tCid, requestParas);
        return iRet;
    }

    public int Request_ZJNZ(int requestType, int requestId, int cid,
                            String certCount, String startTime, String endTime, String accountPsw,
                            String tradePsw) {
        int iRet = 0;
        JSONObject object = new JSONObject();
        object.put("20014", certCount);
        object.put("384", startTime);
        object.put("390", endTime);
        int tCid;
        if (cid < 0) {
            tCid = currentCid;
        } else {
            tCid = cid;
        }
        // As in the transfer requests, both passwords are encrypted with the resolved cid, and an
        // empty one leaves its field out.
        if (!TextUtils.isEmpty(accountPsw)) {
            byte[] paramCipher = new byte[2048];
            PbTradeController.getInstance().WTEncrypt(tCid, accountPsw.getBytes(), accountPsw.getBytes().length, paramCipher, 2048);
            String sAccountPsw = PbSTD.getStringFromBytes(paramCipher, 0, 2048);
            object.put("20016", sAccountPsw);
        }
        if (!TextUtils.isEmpty(tradePsw)) {
            byte[] paramCipher = new byte[2048];
            PbTradeController.getInstance().WTEncrypt(tCid, tradePsw.getBytes(), tradePsw.getBytes().length, paramCipher, 2048);
            String sEnterPsw = PbSTD.getStringFromBytes(paramCipher, 0, 2048);
            object.put("20009", sEnterPsw);
        }
        int stf = 20108;
        String requestParas = object.toJSONString();

        PbLog.d("Request_ZJNZ", requestParas);
        iRet = Request_ListQuery(stf, requestType, requestId,
                tCid, requestParas);
        return iRet;
    }

    public int Request_ZJNZ_LS(int requestType, int requestId, int cid,
                               String transferDate) {
        int iRet = 0;
        String requestParas;
        // An empty transferDate sends an empty string. A negative cid is resolved by
        // Request_ListQuery.
        if (!TextUtils.isEmpty(transferDate) ) {
            JSONObject object = new JSONObject();
            object.put("383", transferDate);
            requestParas = object.toJSONString();
        } else {
            requestParas = "";
        }
        int stf = 20117;

        PbLog.d("Request_ZJNZ_LS", requestParas);
        iRet = Request_ListQuery(stf, requestType, requestId,
                cid, requestParas);
        return iRet;
    }

}
