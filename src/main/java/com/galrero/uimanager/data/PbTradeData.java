/*
 * Holds one trade connection's session state and cached query results, and translates between
 * trade-side and quote-side contract identifiers. Synchronized setters store clones or one-level
 * copies of JSON query results. Getters hand back clones, filtered copies or, for a few fields,
 * the live object, while several other getters query PbTradeController directly with a growing
 * buffer and parse the reply. Lookups by trade market and code walk m_CanTradeOptionList, built by
 * SetOptionList4, then fall back to quote name tables and configured code rules. A timer-driven
 * reconnect flow counts attempts, moves mCurrentConnectState and broadcasts each change locally.
 */
package com.galrero.uimanager.data;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.trade.PbTradeBankItem;
import com.galrero.pbkit.trade.PbTradeController;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbProcJsonTradeData;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeData {
    /**
     * How long one re-login attempt may run before startReconnectTimer reports it as failed;
     * multiplied by 1000 for Timer.schedule.
     */
    private static final int RECONNECT_TIMEOUT_SECONDS = 20;
    /**
     * Delay after a retryable failure before startTimeoutTimer notifies status -9999.
     */
    private static final int STATUS_TIMEOUT_SECONDS = 10;
    /**
     * 最大重连数
     */
    private static final int MAX_RECONNECT_ATTEMPTS = 3;

    public boolean hasShownConditionAlarm = false;
    /**
     * Starts at 1705 and is replaced only by updateNetworkStatus, which also reads it back when
     * broadcasting.
     */
    public int mCurrentNetworkState = 1705;

    /**
     * Attempts in the current reconnect run. doReconnectRun increments it and onReconnectFailed
     * compares it with MAX_RECONNECT_ATTEMPTS; onTradeReconnectSuccess or resetReconnectTimes sets
     * it back to zero.
     */
    private int reconnectCount = 0;
    /**
     * 重连定时器
     */
    private Timer reconnectTimer;
    /**
     * 重连超时定时器
     */
    private Timer statusTimer;
    /**
     * Set by parseLoginInfo to at most the first character of login field 7154, or to empty when
     * that field is missing.
     */
    public String mSupportTJD;
    public boolean mReconnected;
    public String mJYGT;

    //交易账号和权限
    public String zjzh = "";//登录时返回的id
    /**
     * session, last_trade_date and trade_date are filled by parseLoginInfo from keys 4, 76 and 75
     * of the first login data row.
     */
    public String session = "";
    public String last_trade_date = "";
    public String trade_date = "";
    public String riskContent;// 风险提示
    public String mTradeVersion = "1.0";//交易协议版本
    public String mTradeAccount = "";
    public String mTradePassword = "";
    public boolean mTradeLoginFlag = false;//是否已登录
    public int mTradeLockTimeout = 5;//交易锁屏时间
    //行情通信
    public int cid;
    public int mHQType = 0;
    // mLoginType 登录方式 (6期权 8CC 9全外)
    public String mLoginType;
    /**
     * Value of login field 688 as parsed by PbSTD.StringToInt; written and read only through the
     * synchronized setZTMS and GetZTMS.
     */
    private int ztms;
    //交易状态
    private JSONObject gdzh = new JSONObject();
    /**
     * Each query result below is kept as a JSON object whose "data" key holds the row array;
     * clearStepData and clearJustStepData empty all of them.
     */
    private JSONObject money = new JSONObject();
    private JSONObject holdStock = new JSONObject();
    private JSONObject drEntrust = new JSONObject();
    private JSONObject entrust = new JSONObject();
    private JSONObject todayDeal = new JSONObject();
    private JSONObject accountInfo = new JSONObject();
    private JSONObject optionDealedList = new JSONObject();
    private JSONObject availableQty = new JSONObject();
    private JSONObject yzzzBalance = new JSONObject();
    /**
     * Being copy-on-write, an iterator over the list that GetYHZH returns works on a snapshot
     * while SetYHZH clears and refills the list.
     */
    private List<PbTradeBankItem> bankItems = new CopyOnWriteArrayList<>();//银证转帐
    private JSONObject yzzzHistory = new JSONObject();
    private JSONObject xqEntrust = new JSONObject();//限价可行权
    private JSONObject availableXqQty = new JSONObject();//限价可行权
    private JSONObject condEntrust = new JSONObject();//条件委托单
    private JSONObject xqZp = new JSONObject();//限价委托查询
    private JSONObject xqHistoryZp = new JSONObject();//历史委托查询
    private JSONObject historyEntrust = new JSONObject();//历史委托
    private JSONObject historyDeal = new JSONObject();//历史成交
    public JSONObject m_stepCJHB = new JSONObject();
    private JSONObject bdPosition = new JSONObject();//信用交易 资金 查询保证金账号持仓
    private JSONObject bdOpenAvail = new JSONObject();//信用交易 资金 查询保证金账号可开多可开空资金
    private JSONObject bdCloseAvail = new JSONObject();//信用交易 资金 查询保证金账号可平多可平空
    private JSONObject historyCapitalFlow = new JSONObject();  //信用交易 历史资金流水
    private JSONObject bcMoney = new JSONObject();//辅助资金账号资金
    private JSONObject zjnzQhzh = new JSONObject();//资金内转前的账号
    public ArrayList<PbTradeZJRecord> m_ZJDataList = new ArrayList<PbTradeZJRecord>();
    public ArrayList<PbStockSearchDataItem> mSearchStockList = new ArrayList<PbStockSearchDataItem>();//期权策略输入的合约下单列表
    private PbCodeInfo currentOption = null;
    private PbTradeDataItem currentTradeOption = null;//当前操作的交易数据
    public int m_wtIntervalTime = 300;//委托间隔时间,单位毫秒
    /**
     * Starts at 1712, which connectStatusName has no text for. updateConnectStatus sets it, and
     * updateNetworkStatus moves 1709 to 1710 when the network state becomes 1706.
     */
    public int mCurrentConnectState = 1712;

    //交易品种及相应规则
    public ArrayList<PbTradeDataItem> m_CanTradeOptionList;

    //当前行情合约
    public void setCurrentOption(PbCodeInfo info) {
        currentOption = info;
    }

    public PbCodeInfo getCurrentOption() {
        return currentOption;
    }

    //取交易返回的代码
    public void setCurrentTradeOption(PbTradeDataItem option) {
        currentTradeOption = option;
    }

    public PbTradeDataItem getCurrentTradeOption() {
        return currentTradeOption;
    }

    //清空全部数据
    public synchronized void clearStepData() {
        // Resets the login fields to their initial values and empties every query result and the
        // search list. The TAS and margin caches, m_CanTradeOptionList, session, mLoginType and
        // cid are left as they are.
        mTradeVersion = "1.0";
        mTradeAccount = "";
        mTradePassword = "";
        mTradeLoginFlag = false;
        mTradeLockTimeout = 5;
        gdzh.clear();
        money.clear();
        holdStock.clear();
        drEntrust.clear();
        entrust.clear();
        todayDeal.clear();
        accountInfo.clear();
        optionDealedList.clear();
        availableQty.clear();
        yzzzBalance.clear();
        yzzzHistory.clear();
        bankItems.clear();
        xqEntrust.clear();
        availableXqQty.clear();
        condEntrust.clear();
        xqZp.clear();
        xqHistoryZp.clear();
        historyEntrust.clear();
        historyDeal.clear();
        m_stepCJHB.clear();
        bdPosition.clear();
        bdOpenAvail.clear();
        bdCloseAvail.clear();
        historyCapitalFlow.clear();
        bcMoney.clear();
        zjnzQhzh.clear();
        mSearchStockList.clear();
    }

    //清子用户数据
    public synchronized void clearJustStepData() {
        // Empties the same query results as clearStepData but keeps account, password, login flag,
        // version, lock timeout and mSearchStockList.
        gdzh.clear();
        money.clear();
        holdStock.clear();
        drEntrust.clear();
        entrust.clear();
        todayDeal.clear();
        accountInfo.clear();
        optionDealedList.clear();
        availableQty.clear();
        yzzzBalance.clear();
        yzzzHistory.clear();
        bankItems.clear();
        xqEntrust.clear();
        availableXqQty.clear();
        condEntrust.clear();
        xqZp.clear();
        xqHistoryZp.clear();
        historyEntrust.clear();
        historyDeal.clear();
        m_stepCJHB.clear();
        bdPosition.clear();
        bdOpenAvail.clear();
        bdCloseAvail.clear();
        historyCapitalFlow.clear();
        bcMoney.clear();
        zjnzQhzh.clear();
    }

    //返回0 不支持 1 有对应的TAS合约 2 本身是TAS合约
    public int isSupportTAS(String tradeMarket, String tradeCode) {
        // Returns 2 when the code itself ends in TAS, ignoring case; this is checked before the
        // market, so an empty market still yields 2. Returns 1 when saveTASDataToCache recorded a
        // TAS code for market_code, and 0 otherwise, including before the cache exists. Example:
        // ("M","abctas") gives 2, and ("M","ABC") gives 1 after
        // saveTASDataToCache("M","ABCTAS",...).
        if (TextUtils.isEmpty(tradeCode)) {
            return 0;
        }
        if ((tradeCode.toUpperCase()).endsWith("TAS")) {
            return 2;
        }
        if (TextUtils.isEmpty(tradeMarket)) {
            return 0;
        }
        if (tasCache == null) {
        } else {
            String key = cacheKey(tradeMarket, tradeCode);
            String tasCode = tasCache.get(key);
            if (tasCode == null) {
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Keys are cacheKey(market, code without the TAS suffix) and values the full TAS code; created
     * lazily by saveTASDataToCache and not cleared by either clear method.
     */
    HashMap<String, String> tasCache;

    public String getTASTradeCode(String tradeMarket, String tradeCode) {
        // Uses the same key as isSupportTAS. Returns null for empty inputs, before the cache
        // exists, or when no TAS code was recorded.
        if (TextUtils.isEmpty(tradeCode)) {
            return null;
        }
        if (TextUtils.isEmpty(tradeMarket)) {
            return null;
        }
        if (tasCache == null) {
            return null;
        } else {
            String key = cacheKey(tradeMarket, tradeCode);
            return tasCache.get(key);
        }
    }

    public static String getTradeCodeFromTAS(String tasCode) {
        // Strips a trailing TAS in any case, so "ABCtas" gives "ABC". Codes without the suffix,
        // shorter than three characters or empty give "", and so does the bare "TAS".
        if (TextUtils.isEmpty(tasCode)) {
            return "";
        }
        int oLen = tasCode.length();
        if (oLen >= 3) {
            if (tasCode.substring(oLen - 3).equalsIgnoreCase("TAS")) {
                return tasCode.substring(0, oLen - 3);
            }
        }
        return "";
    }

    public synchronized void saveTASDataToCache(String tradeMarket, String tasCode, String data) {
        // The cache is created before any validation, so even a rejected call leaves it non-null.
        // data must be non-empty but is not stored. Only codes ending in TAS are kept:
        // ("M","ABCTAS","x") stores "M_ABC" → "ABCTAS", while ("M","ABC","x") is ignored.
        if (tasCache == null) {
            tasCache = new HashMap<>();
        }

        if (TextUtils.isEmpty(tradeMarket)) {
            return;
        }
        if (TextUtils.isEmpty(tasCode)) {
            return;
        }
        if (TextUtils.isEmpty(data)) {
            return;
        }
        int oLen = tasCode.length();
        if (oLen >= 3) {
            if (tasCode.substring(oLen - 3).equalsIgnoreCase("TAS")) {

            } else {
                return;
            }
        } else {
            return;
        }
        String tradeCode = tasCode.substring(0, oLen - 3);

        String key = cacheKey(tradeMarket, tradeCode);
        tasCache.put(key, tasCode);
    }

    /**
     * Margin parameters keyed by cacheKey(market, code), created on the first save; a later save
     * for the same key replaces the bean.
     */
    HashMap<String, PbBZJLBean> bzjlCache;

    public void saveBZJLDataToCache(String tradeMarket, String tradeCode, PbBZJLBean bjlJsonTradeData) {
        if (bzjlCache == null) {
            bzjlCache = new HashMap<>();
        }
        String key = cacheKey(tradeMarket, tradeCode);
        bzjlCache.put(key, bjlJsonTradeData);
    }

    /**
     * Computes price × kcjebl × contract multiplier + kcdwje, rounded to two decimals. Example:
     * price 10.5, kcjebl 0.1, multiplier 10 and kcdwje 5 give 10.5 + 5 = 15.5. Returns 0 when no
     * bean is cached. When getHYCS finds no contract the multiplier is 0, so only kcdwje remains.
     */
    public float getBZJ(float price, String tradeMarket, String tradeCode) {
        float bzj = 0;
        PbBZJLBean bjlJsonTradeData = getPBBZJL(tradeMarket, tradeCode);
        if (bjlJsonTradeData != null) {
            int hycs = getHYCS(tradeMarket, tradeCode);
            bzj = price * bjlJsonTradeData.kcjebl * hycs + bjlJsonTradeData.kcdwje;
            // Math.round on a float returns an int, which is cast back before the float division
            // by 100. Example: 15.456 → 1545.6 → 1546 → 15.46.
            bzj = (float) Math.round(bzj * 100) / 100;
        }
        return bzj;
    }

    public PbBZJLBean getPBBZJL(String tradeMarket, String tradeCode) {
        if (bzjlCache != null) {
            String key = cacheKey(tradeMarket, tradeCode);
            return bzjlCache.get(key);
        }
        return null;
    }

    /**
     * The key joins market and code with an underscore; string concatenation turns a null part
     * into the text null.
     */
    private String cacheKey(String tradeMarket, String tradeCode) {
        return tradeMarket + "_" + tradeCode;
    }

    /**
     * Unlike most getters this returns the stored object itself rather than a copy; GetYHZH and
     * GetGDZH do the same.
     */
    public synchronized JSONObject GetStepOptionDealedList() {
        return optionDealedList;
    }

    public synchronized JSONObject GetCJHB() {
        // clone makes a shallow HashMap copy: the top-level map is new, but the data array and its
        // rows are shared with the stored object.
        return (JSONObject) m_stepCJHB.clone();
    }

    public synchronized JSONObject GetYZZZ() {
        return (JSONObject) yzzzBalance.clone();
    }

    public synchronized List<PbTradeBankItem> GetYHZH() {
        return bankItems;
    }

    public synchronized JSONObject GetYZZZLS() {
        return (JSONObject) yzzzHistory.clone();
    }

    public synchronized JSONObject GetGDZH() {
        return gdzh;
    }

    public synchronized JSONObject GetMoney() {
        return (JSONObject) money.clone();
    }

    public synchronized JSONObject GetHoldStock() {
        // Returns a one-level copy through copyHoldStockFiltered, which for login type 6 may drop
        // rows whose field 135 is zero.
        return copyHoldStockFiltered(holdStock);
    }

    //清空持仓
    public synchronized void clearHoldStock() {
        if (holdStock != null) {
            holdStock.clear();
        }
    }

    public synchronized JSONObject GetLSWT() {
        // deepCopy gives a new data array and new row maps but drops every top-level key other
        // than data.
        return deepCopy(historyEntrust);
    }

    public synchronized JSONObject GetLSCJ() {
        return deepCopy(historyDeal);
    }

    public synchronized JSONObject GetDRWT() {

        return deepCopy(drEntrust);
    }

    public synchronized JSONObject GetWT() {
        return deepCopy(entrust);
    }

    //从DRWT筛选可撤单数据
    public synchronized JSONArray GetDRWT_CD() {
        // Works on a deep copy, so the selected rows are independent of drEntrust. Only rows whose
        // field 156 passes isCDStatusEnabled are kept, in stored order. Returns an empty array
        // when there is no data.
        JSONObject jsonObject = GetDRWT();
        if (jsonObject == null) {
            return null;
        }
        JSONArray datas = (JSONArray) jsonObject.get("data");
        JSONArray newDatas = new JSONArray();
        if (datas != null) {
            int count = datas.size();
            for (int i = 0; i < count; i++) {
                JSONObject data = (JSONObject) datas.get(i);
                String szStatus = data.getAsString("156");
                if (PbDataTools.isCDStatusEnabled(szStatus)) {
                    newDatas.add(data);
                }
            }
        }
        return newDatas;
    }

    public synchronized JSONArray GetDRWT_CJ() {
        // Reads today's entrusts live from PbTradeController rather than from drEntrust. Each call
        // passes the current size. A positive return makes the loop allocate twice that many bytes
        // and call again, zero ends the loop, and a negative value gives null. Example: a return
        // of 600000 causes one retry with a 1200000-byte buffer.
        int bufSize = 500000;
        byte[] szRspBuf = new byte[bufSize];
        int nRetLen = bufSize;
        while (nRetLen != 0) {
            nRetLen = PbTradeController.getInstance().WTQuEntrustRe(cid, nRetLen, szRspBuf);
            if (nRetLen == 0) {
                break;
            } else if (nRetLen < 0) {
                return null;
            } else {
                szRspBuf = new byte[nRetLen * 2];
                nRetLen *= 2;
            }
        }
        JSONObject jsonObject = null;

        try {
            // A parse error, or a result that is not a JSON object, is caught here and leads to
            // null.
            jsonObject = (JSONObject) JSONValue.parse(szRspBuf);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }

        if (jsonObject == null) {
            return null;
        }
        JSONArray datas = (JSONArray) jsonObject.get("data");
        if (datas != null) {
            // Rows are removed through the iterator so that deletions don't disturb the traversal.
            // Rows whose field 156 fails isTradeSucceed are dropped, and the filtered array is
            // returned.
            ListIterator<Object> iterator = datas.listIterator();
            while (iterator.hasNext()) {
                JSONObject data = (JSONObject) iterator.next();
                String status = data.getAsString("156");
                if(!PbDataTools.isTradeSucceed(status)){
                    iterator.remove();
                }
            }
        }
        return datas;
    }

    //获取全部自己的成交数据
    public synchronized JSONObject GetDRCJ() {
        return deepCopy(todayDeal);
    }

    public synchronized JSONObject GetXQWT() {
        return deepCopy(xqEntrust);
    }

    public synchronized JSONObject GetKXQSL() {
        return deepCopy(availableXqQty);
    }

    //条件单 4 false，条件单 执行3 true
    public synchronized JSONArray GetFJYWT(boolean isZhiXing3) {
        // Filters a deep copy of condEntrust by status field 261. With isZhiXing3 the rows must
        // pass isFJYWTSDJS; otherwise they must pass isFJYWTEnabled. The loop runs backwards so
        // remove(i) never shifts an unvisited row. Surviving rows are sorted newest first. Returns
        // null when the copy has no data array, and an empty array when it has one but no row
        // survives.
        JSONObject fjywtJson = deepCopy(condEntrust);
        JSONArray fjywtArr = (JSONArray) fjywtJson.get("data");
        if (fjywtArr != null && !fjywtArr.isEmpty()) {
            for (int i = fjywtArr.size() - 1; i >= 0; i--) {
                JSONObject fjywti = (JSONObject) fjywtArr.get(i);
                String status = fjywti.getAsString("261");
                if (isZhiXing3) {
                    //执行 (3)
                    if (!PbDataTools.isFJYWTSDJS(status)) {
                        fjywtArr.remove(i);
                    }
                } else {
                    if (!PbDataTools.isFJYWTEnabled(status)) {
                        fjywtArr.remove(i);
                    }
                }
            }

            sortByTime(fjywtArr);
        }
        return fjywtArr;
    }

    public static void sortByTime(JSONArray list) {
        // Orders rows by field 159 split on colons, comparing rhs before lhs so that later times
        // come first. Example: "10:01:00" sorts ahead of "09:30:05" because "10" is greater than
        // "09". Parts are compared as strings, so the order follows time only when parts have
        // equal width. Rows with a missing time, or a time without exactly three parts, compare as
        // equal.
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int ret = 0;
                JSONObject lf = (JSONObject) lhs;
                JSONObject rt = (JSONObject) rhs;
                String t1 = lf.getAsString("159");
                String t2 = rt.getAsString("159");
                if (t1 != null && t2 != null) {
                    String[] f = t1.split(":");
                    String[] s = t2.split(":");
                    if (f != null && f.length == 3 && s != null && s.length == 3) {
                        ret = s[0].compareTo(f[0]);
                        if (ret == 0) {
                            ret = s[1].compareTo(f[1]);
                        }
                        if (ret == 0) {
                            ret = s[2].compareTo(f[2]);
                        }
                    }
                }
                return ret;
            }
        });
    }

    //条件单 获取限价委托
    public synchronized JSONArray GetFJYWT_XQWT() {
        // Queries request 6103 live through WTRequestRe, using the same doubling buffer loop as
        // GetDRWT_CJ. Keeps rows whose field 261 passes isFJYWTEnabled and sorts them newest
        // first. Returns null on a negative return, a parse failure or a reply without data.
        int bufSize = 500000;
        byte[] szRspBuf = new byte[bufSize];
        int nRetLen = bufSize;
        while (nRetLen != 0) {
            nRetLen = PbTradeController.getInstance().WTRequestRe(cid, 6103, nRetLen, szRspBuf);
            if (nRetLen == 0) {
                break;
            } else if (nRetLen < 0) {
                return null;
            } else {
                szRspBuf = new byte[nRetLen * 2];
                nRetLen *= 2;
            }
        }

        JSONObject jsonObject = null;

        try {
            jsonObject = (JSONObject) JSONValue.parse(szRspBuf);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }

        if (jsonObject == null) {
            return null;
        }
        JSONArray datas = (JSONArray) jsonObject.get("data");
        if (datas != null) {
            for (int i = datas.size() - 1; i >= 0; i--) {
                JSONObject fjywti = (JSONObject) datas.get(i);
                String status = fjywti.getAsString("261");
                if(!PbDataTools.isFJYWTEnabled(status)) {
                    datas.remove(i);
                }
            }
        }

        if (datas != null) {
            sortByTime(datas);
        }
        return datas;
    }

    public synchronized JSONObject GetXQZP() {
        return (JSONObject) xqZp.clone();
    }

    public synchronized JSONObject GetXQLSZP() {
        return (JSONObject) xqHistoryZp.clone();
    }

    public synchronized JSONObject GetBDCC() {
        return (JSONObject) bdPosition.clone();
    }

    public synchronized JSONObject GetBDKDJSL() {
        return (JSONObject) bdOpenAvail.clone();
    }

    public synchronized JSONObject GetBDKJDSL() {
        return (JSONObject) bdCloseAvail.clone();
    }

    //历史资金流水
    public synchronized JSONObject GetLSZJLS() {
        return (JSONObject) historyCapitalFlow.clone();
    }

    public synchronized JSONObject GetBCMoney() {
        return (JSONObject) bcMoney.clone();
    }

    public synchronized int GetZTMS() {
        return ztms;
    }

    public synchronized JSONObject GetZJNZ_QHZH() {

        return deepCopy(zjnzQhzh);
    }

    //--------------------------保存步骤结果-----------------------------------

    public synchronized void SetCJHB(JSONObject json) {
        // Setters like this one store a shallow clone: later changes to the caller's top-level
        // keys don't reach the stored object, but the data array is still shared.
        m_stepCJHB = (JSONObject) json.clone();
    }

    public synchronized void SetYZZZ(JSONObject json) {
        yzzzBalance = (JSONObject) json.clone();
    }

    public synchronized void SetYHZH(ArrayList<PbTradeBankItem> json) {
        // The list is cleared first, so a null argument leaves no bank items rather than the old
        // ones.
        bankItems.clear();
        if (json != null) {
            bankItems.addAll(json);
        }
    }

    public synchronized void SetYZZZLS(JSONObject json) {
        yzzzHistory = (JSONObject) json.clone();
    }

    public synchronized void SetKMSL(JSONObject json) {
        availableQty = (JSONObject) json.clone();
    }

    //当日委托
    public synchronized void SetDRWT(JSONObject info) {
        // Copies before normalizing, because normalizeEntrustList sorts the data array in place
        // and would otherwise reorder the caller's array.
        info = deepCopy(info);
        JSONObject jsonObject = normalizeEntrustList(info, 0);
        drEntrust = jsonObject;
    }

    /**
     * 获取当日委托列表
     */
    public synchronized void SetDRWTWithModuleRe() {
        // Uses a two-call protocol instead of the doubling loop. The first call, with size 0,
        // returns the needed length, and the second fills a buffer one byte larger. A negative
        // return from either call leaves drEntrust unchanged.
        int bufSize = 10;
        byte[] szRspBuf = new byte[bufSize];
        int nRetLen = 0;
        nRetLen = PbTradeController.getInstance().WTQuEntrustRe(cid, 0, szRspBuf);
        if (nRetLen > 0) {
            szRspBuf = new byte[nRetLen + 1];
            nRetLen = PbTradeController.getInstance().WTQuEntrustRe(cid, nRetLen + 1, szRspBuf);
        }
        if (nRetLen < 0) {
            return;
        }

        // The buffer is decoded with the platform default charset before parsing. A parse failure
        // leaves jsonObject null, which normalizeEntrustList turns into an empty object, so
        // drEntrust then holds no rows.
        String pdatajson = new String(szRspBuf);
        JSONObject jsonObject = null;

        try {
            jsonObject = (JSONObject) JSONValue.parse(pdatajson);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        drEntrust = null;
        drEntrust=normalizeEntrustList(jsonObject,0);
    }

    /**
     * Builds a new object that holds only the data array; other top-level keys are dropped. Order
     * 0 sorts by keys 159 and 65, and order 1 by keys 116 and 66, each with its own flag. The
     * array is sorted in place, not copied. Lists of one row or fewer are not sorted, and any sort
     * exception is swallowed, leaving rows as received.
     */
    private JSONObject normalizeEntrustList(JSONObject jsonObject, int order) {
        JSONObject jo = new JSONObject();
        if (jsonObject != null) {
            JSONArray datas = (JSONArray) jsonObject.get("data");
            if (datas != null) {
                try {
                    if (datas.size() > 1) {
                        if (order == 0) {
                            PbDataTools.sortListByKey(datas, "159", "65", true);
                        } else if (order == 1) {
                            PbDataTools.sortListByKey(datas, "116", "66", false);
                        }
                    }
                } catch (Exception e) {
                }
                jo.put("data", datas);
            }
        }
        return jo;
    }

    public synchronized void SetDRCJ(JSONObject info) {
        // As in SetDRWT, the copy keeps the in-place sort off the caller's array; deals use order
        // 1.
        info = deepCopy(info);
        JSONObject jsonObject = normalizeEntrustList(info, 1);
        todayDeal = jsonObject;
    }

    /**
     * 获取当日成交列表
     */
    public synchronized void SetDRCJWithModuleRe() {
        // Same doubling loop as GetDRWT_CJ but with WTQuBargainRe. A negative return keeps the old
        // todayDeal, while a parse failure still replaces it with an empty object.
        int bufSize = 500000;
        byte[] szRspBuf = new byte[bufSize];
        int nRetLen = bufSize;
        while (nRetLen != 0) {
            nRetLen = PbTradeController.getInstance().WTQuBargainRe(cid, nRetLen, szRspBuf);
            if (nRetLen == 0) {
                break;
            } else if (nRetLen < 0) {
                return;
            } else {
                szRspBuf = new byte[nRetLen * 2];
                nRetLen *= 2;
            }
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) JSONValue.parse(szRspBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        todayDeal = deepCopy(normalizeEntrustList(jsonObject, 1));
    }

    public synchronized void SetDRCJWithPackage(char[] json, int jsonlength) {
    }

    public synchronized void SetLSWT(JSONObject info) {
        historyEntrust = (JSONObject) info.clone();
    }

    public synchronized void SetLSWTWithPackage(char[] szJsonData, int nLen) {
    }

    public synchronized void SetLSCJ(JSONObject json) {
        historyDeal = (JSONObject) json.clone();
    }

    public synchronized void SetLSCJWithPackage(char[] szJsonData, int nLen) {
    }

    public synchronized void SetMoney(JSONObject info) {
        money = (JSONObject) info.clone();
    }

    public synchronized void SetMoneyWithPackage(char[] json, int jsonlength) {
    }

    /**
     * 持股信息
     *
     * @param info
     */
    public synchronized void SetHoldStock(JSONObject info) {
        // Copies the input, sorts it through normalizeStockList and stores it, then runs
        // addHoldStockToSelf on every call, which may add each position to the self-selected list.
        info = deepCopy(info);
        JSONObject jo = normalizeStockList(info);
        holdStock = jo;
        addHoldStockToSelf();
    }

    /**
     * 解析持仓数据
     */
    public synchronized void SetHoldStockWithModuleRe() {
        // Live position query through WTQuStockRe using the doubling loop; the negative check
        // comes first here, but the outcome matches the other loops. A parse failure stores an
        // empty object.
        int bufSize = 500000;
        byte[] szRspBuf = new byte[bufSize];
        int nRetLen = bufSize;
        while (nRetLen != 0) {
            nRetLen = PbTradeController.getInstance().WTQuStockRe(cid, nRetLen, szRspBuf);
            if (nRetLen < 0) {
                return;
            } else if (nRetLen == 0) {
                break;
            } else {
                szRspBuf = new byte[nRetLen * 2];
                nRetLen *= 2;
            }
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) JSONValue.parse(szRspBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holdStock = deepCopy(normalizeStockList(jsonObject));
        addHoldStockToSelf();
    }

    /**
     * CC/全外账户 持仓自动添加到自选
     */
    private void addHoldStockToSelf() {
        // Acts only for login types 8 and 9, reading the CCAutoSelf preference with default false
        // for 8 and true for 9. Each row is mapped to a quote market and code, first through the
        // trade list and then through the name-table search. Rows are added one at a time with
        // addToSelf. Results of 0 or more, -1 and -2 are logged as added, already present and over
        // the limit.
        boolean isAdd = false;
        if ("8".equalsIgnoreCase(mLoginType)) {
            //C C 持股自选 自动添加
            boolean isModify = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "CCAutoSelf", false);
            if (isModify && holdStock != null) {
                isAdd = true;
            }
        }
        if ("9".equalsIgnoreCase(mLoginType)) {
            //全外 持股自选 自动添加
            boolean isModify = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "CCAutoSelf", true);
            if (isModify && holdStock != null) {
                isAdd = true;
            }
        }
        if (!isAdd) {
            return;
        }
        JSONArray datas = (JSONArray) holdStock.get("data");
        if (datas != null) {
            int count = datas.size();
            for (int i = 0; i < count; i++) {
                JSONObject stock = (JSONObject) datas.get(i);
                String szTradeMarket = stock.getAsString("63");
                String szTradeCode = stock.getAsString("54");
                PbCodeInfo codeInfo = getHQCodeInfoFromTrade(szTradeCode, szTradeMarket);
                // When the trade list has no match, a PbCodeInfo is still built from whatever
                // market number and code the name-table search produced, which are 0 and empty
                // when nothing matched.
                if (codeInfo == null) {
                    StringBuffer sbCode = new StringBuffer();
                    StringBuffer sbName = new StringBuffer();
                    int hqMarket = GetHQMarketAndCodeFromTradeMarketAndCode(szTradeCode, szTradeMarket, sbCode, sbName);
                    String hqCode = sbCode.toString();
                    codeInfo = new PbCodeInfo((short) hqMarket, hqCode);
                }
                ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>(1);
                list.add(codeInfo);
                int result = PbNewSelfDataManager.getInstance().addToSelf(-1, -1, "3", list);
                if (result >= 0) {
                    PbLog.d("已添加到自选");
                } else if (result == -1) {
                    PbLog.d("自选已存在");
                } else if (result == -2) {
                    PbLog.d("自选超过最大限制");
                }
            }
        }

    }

    /**
     * Sorts by field 63 ignoring case, then by field 112, then by field 742, where a missing or
     * empty 742 counts as "1". All comparisons are on strings, so "10" sorts before "9". When only
     * one side of field 63 or 112 is null, that key counts as equal and the next key decides.
     */
    private void sortHoldStock(JSONArray list) {
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int ret = 0;
                JSONObject lf = (JSONObject) lhs;
                JSONObject rt = (JSONObject) rhs;
                String t1 = lf.getAsString("63");
                String t2 = rt.getAsString("63");
                if (t1 != null && t2 != null) {
                    ret = t1.compareToIgnoreCase(t2);
                }
                if (ret == 0) {
                    t1 = lf.getAsString("112");
                    t2 = rt.getAsString("112");
                    if (t1 != null && t2 != null) {
                        ret = t1.compareTo(t2);
                    }
                    if (ret == 0) {
                        String t3 = String.valueOf((char) 0x31);
                        String t4 = String.valueOf((char) 0x31);
                        String ts1 = lf.getAsString("742");
                        String ts2 = rt.getAsString("742");
                        if (ts1 != null && !ts1.isEmpty()) {
                            t3 = ts1;
                        }
                        if (ts2 != null && !ts2.isEmpty()) {
                            t4 = ts2;
                        }

                        ret = t3.compareTo(t4);
                    }
                }
                return ret;
            }
        });
    }

    /**
     * Returns a new object with only the data array, sorted in place by sortHoldStock. If sorting
     * throws, a fallback places each row next to the first already-placed row with the same field
     * 63. The row goes before it when its 742 value is larger, right after it otherwise, and at
     * the end when no such row exists. Example: A(63=X,742=1), B(63=Y), C(63=X,742=2) become C, A,
     * B.
     */
    private JSONObject normalizeStockList(JSONObject stockJo) {
        JSONObject jo = new JSONObject();

        if (stockJo != null) {
            JSONArray datas = (JSONArray) stockJo.get("data");

            if (datas != null) {
                try {
                    if (datas.size() > 1) {
                        sortHoldStock(datas);
                    }
                } catch (Exception e) {
                    JSONArray newDatas = new JSONArray();
                    for (int i = 0; i < datas.size(); i++) {
                        JSONObject da = (JSONObject) datas.get(i);
                        String szTradeMarket = da.getAsString("63");
                        String dN742 = da.getAsString("742");
                        int aN742 = 1;
                        if (dN742 != null) {
                            aN742 = PbSTD.StringToInt(dN742);
                        }
                        boolean bIsAdd = false;
                        for (int j = 0; j < newDatas.size(); j++) {
                            JSONObject nd = (JSONObject) newDatas.get(j);
                            String ndTradeMarket = nd.getAsString("63");
                            if (szTradeMarket.compareToIgnoreCase(ndTradeMarket) == 0) {
                                String nN742 = nd.getAsString("742");
                                int bN742 = 1;
                                if (nN742 != null) {
                                    bN742 = PbSTD.StringToInt(nN742);
                                }
                                if (aN742 > bN742) {
                                    newDatas.add(j, da);
                                } else {
                                    newDatas.add(j + 1, da);
                                }
                                bIsAdd = true;
                                break;
                            }
                        }
                        if (!bIsAdd) {
                            newDatas.add(da);
                        }
                    }
                    datas = newDatas;
                }
                jo.put("data", datas);

            }
        }
        return jo;
    }

    public synchronized void SetHoldStockWithPackage(char[] json, int jsonlength) {
    }

    public synchronized void SetWT(JSONObject info) {
        entrust = (JSONObject) info.clone();
    }

    public synchronized void SetWTWithPackage(char[] szJsonData, int nLen) {
    }

    public synchronized void SetGDZH(JSONObject info) {
        gdzh = (JSONObject) info.clone();
    }

    public synchronized void SetGDZHWithPackage(char[] json, int jsonlength) {
    }

    public synchronized void SetAccountInfo(JSONObject info) {
        accountInfo = (JSONObject) info.clone();
    }

    public synchronized void SetAccountInfoWithPackage(char[] json, int jsonlength) {
    }

    public synchronized void SetZJNZ_QHZH(JSONObject json) {
        zjnzQhzh = (JSONObject) json.clone();
    }

    //------------------------返回合约列表
    public ArrayList<PbTradeDataItem> getCanTradeOptionList() {
        // Returns the live list, which is null until SetOptionList4 has built one.
        return m_CanTradeOptionList;
    }

    //--------------------------获取交易代码---------------------------
    //非行情登录时交易代码为空
    public String getContractCode(short marketID, String contractID) {
        // Linear scan matching the quote market exactly and the quote code ignoring case. Returns
        // the first matching item's trade code, or "" when the list is null or nothing matches.
        if (m_CanTradeOptionList != null) {
            for (PbTradeDataItem item : m_CanTradeOptionList) {
                if (marketID == item.hqMarket && contractID.equalsIgnoreCase(item.hqCode)) {
                    return item.tradeCode;
                }
            }
        }
        return "";
    }

    public PbTradeDataItem getTradeDataItem(short marketID, String contractID) {
        if (m_CanTradeOptionList != null) {
            for (PbTradeDataItem item : m_CanTradeOptionList) {
                if (marketID == item.hqMarket && contractID.equalsIgnoreCase(item.hqCode)) {
                    return item;
                }
            }
        }
        return null;
    }

    //通过交易市场和交易代码获取行情市场和行情代码 用于跳转行情界面
    public PbCodeInfo getHQCodeInfoFromTrade(String tradeMarket, String tradeCode) {
        // Matches trade market and code ignoring case and returns a new PbCodeInfo holding quote
        // market, code and exchange code. ContractName is not assigned here, so
        // GetHQMarketAndCodeFromTradeMarketAndCode falls back to the name table when it is empty.
        if (TextUtils.isEmpty(tradeMarket) || TextUtils.isEmpty(tradeCode)) {
            return null;
        }
        if (this.m_CanTradeOptionList != null) {
            for (PbTradeDataItem item : this.m_CanTradeOptionList) {
                if (tradeMarket.equalsIgnoreCase(item.tradeMarket) && tradeCode.equalsIgnoreCase(item.tradeCode)) {
                    PbCodeInfo codeInfo = new PbCodeInfo();
                    codeInfo.MarketID = item.hqMarket;
                    codeInfo.ContractID = item.hqCode;
                    codeInfo.ExchContractID = item.hqExtCode;
                    return codeInfo;
                }
            }
        }
        return null;
    }

    //-----------------------------最小变动价位--------------------------
    //非行情登录时最小变动价位为空
    public String getMiniPrice(String tradeMarket, String tradeCode) {

        // Unlike the quote-side lookups, this method, getMaxOrderNum and getHYCS match trade code
        // and market case-sensitively. Returns the first match's strMinPrice, or null for empty
        // inputs, a missing list or no match.
        if (TextUtils.isEmpty(tradeMarket) || TextUtils.isEmpty(tradeCode)) {
            return null;
        }
        if (m_CanTradeOptionList != null && m_CanTradeOptionList.size() > 0) {
            for (PbTradeDataItem item : this.m_CanTradeOptionList) {
                if (item.tradeCode.equals(tradeCode) && item.tradeMarket.equals(tradeMarket)) {
                    return item.strMinPrice;
                }
            }
        }
        return null;
    }

    //-----------------------最大单笔下单数---------------------------
    //未开启大单自动拆分或未找到合约时返回-1
    public int getMaxOrderNum(String tradeMarket, String tradeCode, boolean isXianJia) {
        // Returns -1 for empty inputs, when the DaDanZidongChaiFen preference (default true) is
        // off, or when no item matches. Otherwise returns the XianJia or ShiJia limit as parsed by
        // PbSTD.StringToInt.
        if (TextUtils.isEmpty(tradeMarket) || TextUtils.isEmpty(tradeCode)) {
            return -1;
        }
        boolean dadanChaifen = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DaDanZidongChaiFen", true);
        if (!dadanChaifen) {
            return -1;
        }
        if (m_CanTradeOptionList != null && m_CanTradeOptionList.size() > 0) {
            for (PbTradeDataItem item : this.m_CanTradeOptionList) {
                if (item.tradeCode.equals(tradeCode) && item.tradeMarket.equals(tradeMarket)) {
                    if (isXianJia) {
                        //限价
                        return PbSTD.StringToInt(item.maxXiaDanNum_XianJia);
                    } else {
                        return PbSTD.StringToInt(item.maxXiaDanNum_ShiJia);
                    }
                }
            }
        }
        return -1;
    }

    //-----------------------合约乘数-------------------------------
    public int getHYCS(String tradeMarket, String tradeCode) {
        // Returns 0 when no item matches, which zeroes the price term in getBZJ.
        if (TextUtils.isEmpty(tradeMarket) || TextUtils.isEmpty(tradeCode)) {
            return 0;
        }
        if (m_CanTradeOptionList != null && m_CanTradeOptionList.size() > 0) {
            for (PbTradeDataItem item : this.m_CanTradeOptionList) {
                if (item.tradeCode.equals(tradeCode) && item.tradeMarket.equals(tradeMarket)) {
                    return item.hyCS;
                }
            }
        }
        return 0;
    }

    //--------------------------合约列表-----------------------------
    public void SetOptionList4(JSONObject json) {
        // Not synchronized, unlike the other setters. A null argument reprocesses the previously
        // stored optionDealedList. PbProcJsonTradeData receives the data rows and this object, and
        // if startUp throws, the previous m_CanTradeOptionList is kept.
        if (json != null) {
            optionDealedList = (JSONObject) json.clone();
        }
        if (optionDealedList == null) {
            return;
        }
        JSONArray datas = (JSONArray) optionDealedList.get("data");
        if (datas != null) {
            PbProcJsonTradeData pbProc = new PbProcJsonTradeData(datas, this);
            try {
                m_CanTradeOptionList = pbProc.startUp(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void SetOptionListWithPackage(char[] szJsonData, int nLen) {
    }

    public synchronized void SetXQWT(JSONObject info) {
        xqEntrust = (JSONObject) info.clone();
    }

    public synchronized void SetXQWTWithPackage(char[] szJsonData, int nLen) {
    }

    public synchronized void SetKXQSL(JSONObject info) {
        availableXqQty = (JSONObject) info.clone();
    }

    public synchronized void SetKXQSLWithPackage(char[] json, int jsonlength) {
    }

    public synchronized void SetFJYWT(JSONObject json) {
        condEntrust = (JSONObject) json.clone();
    }

    public synchronized void SetFJYWTWithPackage(char[] json, int jsonlength) {
    }

    public synchronized void SetXQZP(JSONObject json) {
        xqZp = (JSONObject) json.clone();
    }

    public synchronized void SetXQZPWithPackage(char[] json, int jsonlength) {
    }

    public synchronized void SetXQLSZP(JSONObject json) {
        xqHistoryZp = (JSONObject) json.clone();
    }

    public synchronized void SetXQLSZPWithPackage(char[] json, int jsonlength) {
    }

    public synchronized void SetBDCC(JSONObject json) {
        bdPosition = (JSONObject) json.clone();
    }

    public synchronized void SetBDCCWithPackage(char[] json, int jsonlength) {
    }

    public synchronized void SetBDKDJSL(JSONObject info) {
        bdOpenAvail = (JSONObject) info.clone();
    }

    public synchronized void SetBDKDJSLWithPackage(char[] json, int jsonlength) {
    }

    public synchronized void SetBDKJDSL(JSONObject info) {
        bdCloseAvail = (JSONObject) info.clone();
    }

    public synchronized void SetBDKJDSLWithPackage(char[] json, int jsonlength) {
    }

    public synchronized void SetLSZJLS(JSONObject info) {
        historyCapitalFlow = (JSONObject) info.clone();
    }

    public synchronized void SetBCMoney(JSONObject json) {
        bcMoney = (JSONObject) json.clone();
    }

    public synchronized void SetLSZJLSWithPackage(char[] json, int jsonlength) {
    }

    public synchronized void setZTMS(int ztms) {
        this.ztms = ztms;
    }

    /**
     * Stored and returned by reference, with no copy and no synchronization.
     */
    private JSONObject zhbZjclqd;

    public JSONObject getM_ZHBZJCLQD() {
        return zhbZjclqd;
    }

    public void setM_ZHBZJCLQD(JSONObject zhbZjclqd) {
        this.zhbZjclqd = zhbZjclqd;
    }

    /**
     * 取某合约某方向的可撤委托未成交数量和
     *
     * @param szMarket
     * @param szCode
     * @param isBuy
     * @return
     */
    public synchronized int GetPingDJSL(String szMarket, String szCode, boolean isBuy) {
        // Sums ordered minus filled quantity (fields 130 and 113) over today's live entrusts. A
        // row counts when field 117 is "1", its status passes isCDStatusEnabled, market and code
        // match ignoring case, and its side is opposite to isBuy, where field 112 parsing to 0
        // means buy. Example: matching rows 10/3 and 5/0 give 7 + 5 = 12. A negative return or a
        // parse failure gives 0.
        int bufSize = 500000;
        byte[] szRspBuf = new byte[bufSize];
        int nRetLen = bufSize;
        while (nRetLen != 0) {
            nRetLen = PbTradeController.getInstance().WTQuEntrustRe(cid, nRetLen, szRspBuf);
            if (nRetLen == 0) {
                break;
            } else if (nRetLen < 0) {
                return 0;
            } else {
                szRspBuf = new byte[nRetLen * 2];
                nRetLen *= 2;
            }
        }
        JSONObject jsonObject = null;

        try {
            jsonObject = (JSONObject) JSONValue.parse(szRspBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return 0;
        }
        JSONArray datas = (JSONArray) jsonObject.get("data");
        int dealCount = 0;
        if (datas != null) {
            int count = datas.size();
            for (int i = 0; i < count; i++) {
                JSONObject data = (JSONObject) datas.get(i);
                String status = data.getAsString("156");
                String direction = data.getAsString("117");

                // String.valueOf((char) 0x31) is the one-character string "1".
                if (!String.valueOf((char) 0x31).equalsIgnoreCase(direction)) {
                    continue;
                }
                boolean ketiaoCandan = PbDataTools.isCDStatusEnabled(status);
                if (!ketiaoCandan) {
                    continue;
                }

                String tMarket = data.getAsString("63");
                String tCode = data.getAsString("54");
                String direct = data.getAsString("112");

                int nDirect = (int) PbSTD.StringToValue(direct);
                boolean isBuy2 = false;
                if (nDirect == 0) {
                    isBuy2 = true;
                }
                if (szMarket.equalsIgnoreCase(tMarket) && szCode.equalsIgnoreCase(tCode)) {
                    if (isBuy2 != isBuy) {
                        {
                            String orderNum = data.getAsString("130");
                            int oNum = (int) PbSTD.StringToValue(orderNum);
                            String cjNum = data.getAsString("113");
                            int cNum = (int) PbSTD.StringToValue(cjNum);
                            int wtdjsl = oNum - cNum;

                            dealCount += wtdjsl;
                        }
                    }
                }
            }
        }
        return dealCount;

    }

    /**
     * 取限价可行权单数
     *
     * @param szMarket
     * @param szCode
     * @return
     */
    public synchronized int GetXQ_DJSL(String szMarket, String szCode) {
        // Reads the rows from GetFJYWT(false) instead of a live query. Sums field 130 minus 113
        // over rows with a cancellable field 156 and a matching market and code; no side or field
        // 117 filter applies here.
        JSONArray xqWTArr = GetFJYWT(false);
        int dealCount = 0;
        if (xqWTArr != null) {
            int count = xqWTArr.size();
            for (int i = 0; i < count; i++) {
                JSONObject data = (JSONObject) xqWTArr.get(i);
                String status = data.getAsString("156");
                String direction = data.getAsString("117");

                boolean cdEnabled = PbDataTools.isCDStatusEnabled(status);
                if (!cdEnabled) {
                    continue;
                }
                String tMarket = data.getAsString("63");
                String tCode = data.getAsString("54");
                if (szMarket.equalsIgnoreCase(tMarket) && szCode.equalsIgnoreCase(tCode)) {
                    {
                        String orderNum = data.getAsString("130");
                        int oNum = (int) PbSTD.StringToValue(orderNum);
                        String cjNum = data.getAsString("113");
                        int cNum = (int) PbSTD.StringToValue(cjNum);
                        int wtdjsl = oNum - cNum;
                        dealCount += wtdjsl;
                    }
                }
            }
        }

        return dealCount;
    }

    /*
     * 取某合约某方向某价格类型的未成交单数和
     * */
    public synchronized int GetDJSL(String szMarket, String szCode, boolean isBuy, int priceType) {
        // Same filters as GetPingDJSL, plus field 125, parsed with Integer.valueOf, must equal
        // priceType. A missing or unparsable value counts as 0, so such rows match only priceType
        // 0.
        int dealCount = 0;
        int bufSize = 500000;
        byte[] szRspBuf = new byte[bufSize];
        int nRetLen = bufSize;

        while (nRetLen != 0) {
            nRetLen = PbTradeController.getInstance().WTQuEntrustRe(cid, nRetLen, szRspBuf);
            if (nRetLen == 0) {
                break;
            } else if (nRetLen < 0) {
                return dealCount;
            } else {
                szRspBuf = new byte[nRetLen * 2];
                nRetLen *= 2;
            }
        }

        JSONObject jsonObject = null;

        try {
            jsonObject = (JSONObject) JSONValue.parse(szRspBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return dealCount;
        }

        JSONArray datas = (JSONArray) jsonObject.get("data");
        if (datas != null) {
            int count = datas.size();
            for (int i = 0; i < count; i++) {
                JSONObject data = (JSONObject) datas.get(i);
                String status = data.getAsString("156");
                String direction = data.getAsString("117");

                if (!String.valueOf((char) 0x31).equalsIgnoreCase(direction)) {
                    continue;
                }
                boolean cdEnabled = PbDataTools.isCDStatusEnabled(status);
                if (!cdEnabled) {
                    continue;
                }

                String tMarket = data.getAsString("63");
                String tCode = data.getAsString("54");

                String priceTypeStr = data.getAsString("125");
                int pricetype = 0;
                if (priceTypeStr != null) {
                    try {
                        pricetype = Integer.valueOf(priceTypeStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                String direct = data.getAsString("112");

                int nDirect = (int) PbSTD.StringToValue(direct);
                boolean isBuy2 = false;
                if (nDirect == 0) {
                    isBuy2 = true;
                }
                if (szMarket.equalsIgnoreCase(tMarket) && szCode.equalsIgnoreCase(tCode)) {
                    if (isBuy2 != isBuy) {
                        {
                            if (pricetype != priceType) {
                                continue;
                            }
                            {
                                String orderNum = data.getAsString("130");
                                int oNum = (int) PbSTD.StringToValue(orderNum);
                                String cjNum = data.getAsString("113");
                                int cNum = (int) PbSTD.StringToValue(cjNum);
                                int wtdjsl = oNum - cNum;
                                dealCount += wtdjsl;
                            }
                        }
                    }
                }
            }
        }

        return dealCount;
    }

    //取持仓冻结数
    public synchronized int GetJCDJSL(String szMarket, String szCode, boolean isBuy, int priceType) {
        // Mirrors GetDJSL, but keeps rows whose field 117 is "2" (character 0x32) instead of "1".
        int dealCount = 0;
        int bufSize = 500000;
        byte[] szRspBuf = new byte[bufSize];
        int nRetLen = bufSize;
        while (nRetLen != 0) {
            nRetLen = PbTradeController.getInstance().WTQuEntrustRe(cid, nRetLen, szRspBuf);
            if (nRetLen == 0) {
                break;
            } else if (nRetLen < 0) {
                return dealCount;
            } else {
                szRspBuf = new byte[nRetLen * 2];
                nRetLen *= 2;
            }
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) JSONValue.parse(szRspBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return dealCount;
        }
        JSONArray datas = (JSONArray) jsonObject.get("data");
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                JSONObject data = (JSONObject) datas.get(i);
                //状态
                String status = data.getAsString("156");
                String direction = data.getAsString("117");
                if (!String.valueOf((char) 0x32).equalsIgnoreCase(direction)) {
                    continue;
                }
                boolean isCdStatusEnabled = PbDataTools.isCDStatusEnabled(status);
                if (!isCdStatusEnabled) {
                    continue;
                }

                String tMarket = data.getAsString("63");
                String tCode = data.getAsString("54");

                String priceTypeStr = data.getAsString("125");
                int pricetype = 0;
                if (priceTypeStr != null) {
                    try {
                        pricetype = Integer.valueOf(priceTypeStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                String direct = data.getAsString("112");

                int nDirect = (int) PbSTD.StringToValue(direct);
                boolean isBuy2 = false;
                if (nDirect == 0) {
                    isBuy2 = true;
                }
                if (szMarket.equalsIgnoreCase(tMarket) && szCode.equalsIgnoreCase(tCode)) {
                    if (isBuy2 != isBuy) {
                        {
                            if (pricetype != priceType) {
                                continue;
                            }
                            if (pricetype == priceType) {
                                String orderNum = data.getAsString("130");
                                int oNum = (int) PbSTD.StringToValue(orderNum);
                                String cjNum = data.getAsString("113");
                                int cNum = (int) PbSTD.StringToValue(cjNum);
                                int wtdjsl = oNum - cNum;
                                dealCount += wtdjsl;
                            }
                        }
                    }
                }
            }
        }

        return dealCount;
    }

    /*
     * 取资金账号中优先对应该市场id的资金账号
     *
     * @param szTradeMarket, szN119
     *
     * @return 如果没找到，返回空串
     */
    public synchronized String GetGDZHFromMarket(String szTradeMarket, String szN119) {
        // Collects rows whose field 54 equals the market, ignoring case. Among them, rows whose
        // field 119 (empty counts as "1") equals szN119 (empty also means "1") are scanned. The
        // first such row with field 168 equal to 1 is returned at once; otherwise the last one's
        // field 52 is kept. If no row matches the type, all market rows are scanned the same way.
        JSONObject jsonObject = GetGDZH();
        if (jsonObject == null) {
            return "";
        }
        JSONArray datas = (JSONArray) jsonObject.get("data");
        String sGDZH = "";
        if (datas != null) {
            int count = datas.size();
            JSONArray fitDatas = new JSONArray();
            for (int i = 0; i < count; i++) {
                JSONObject data = (JSONObject) datas.get(i);
                String tMarket = data.getAsString("54");
                if (tMarket != null && tMarket.equalsIgnoreCase(szTradeMarket)) {
                    fitDatas.add(data);
                }
            }
            if (fitDatas.size() == 0) {
                return "";
            }

            if (TextUtils.isEmpty(szN119)) {
                szN119 = String.valueOf((char) 0x31);//默认是资金账号，而非客户代码
            }

            int nFitDataCount = fitDatas.size();
            for (int i = 0; i < nFitDataCount; i++) {
                JSONObject data = (JSONObject) fitDatas.get(i);

                String tType = data.getAsString("119");
                if (TextUtils.isEmpty(tType)) {
                    tType = String.valueOf((char) 0x31);//默认是资金账号，而非客户代码
                }
                if (tType.equals(szN119)) {
                    String isDefault = data.getAsString("168");
                    if (isDefault != null && PbSTD.StringToValue(isDefault) == 1) {
                        return data.getAsString("52");
                    } else {
                        sGDZH = data.getAsString("52");
                    }
                }
            }

            // Example: market rows R1(119=1,168=0,52=A) and R2(119=2,168=1,52=B). With szN119
            // empty the result is A. With szN119 "3" no row matches the type, so this second scan
            // returns B because its 168 is 1.
            if (!TextUtils.isEmpty(sGDZH)) {
                return sGDZH;
            } else {
                int length = fitDatas.size();
                for (int i = 0; i < length; i++) {
                    JSONObject data = (JSONObject) fitDatas.get(i);
                    String isDefault = data.getAsString("168");
                    if (isDefault != null && PbSTD.StringToValue(isDefault) == 1) {
                        return data.getAsString("52");
                    } else {
                        sGDZH = data.getAsString("52");
                    }
                }
            }

        }
        return sGDZH;
    }

    /*
     * 取市场对应的所有资金账号
     *
     * @param szTradeMarket
     *
     * @return 如果没找到，返回空列表
     */
    public synchronized ArrayList<String> GetStockGDZHFromMarket(String szTradeMarket) {
        // Collects every field 52 value whose field 54 matches, in stored order and including
        // duplicates; returns an empty list when none match.
        ArrayList<String> gdzhList = new ArrayList<>();
        JSONObject jsonObject = GetGDZH();
        if (jsonObject == null) {
            return gdzhList;
        }
        JSONArray datas = (JSONArray) jsonObject.get("data");
        if (datas != null) {
            int count = datas.size();
            for (int i = 0; i < count; i++) {
                JSONObject data = (JSONObject) datas.get(i);
                String tMarket = data.getAsString("54");
                if (tMarket != null && szTradeMarket.equalsIgnoreCase(tMarket)) {
                    String account = data.getAsString("52");
                    gdzhList.add(account);
                }
            }
        }
        return gdzhList;
    }


    /*
     * 取市场对应的席位号
     *
     * @param szTradeMarket
     *
     * @return 如果没找到，返回空串
     */
    public synchronized String GetXWHFromMarket(String szTradeMarket) {
        // Takes field 161 from the first matching row only; a missing value becomes "".
        JSONObject jsonObject = GetGDZH();
        if (jsonObject == null) {
            return "";
        }

        JSONArray datas = (JSONArray) jsonObject.get("data");
        String info = "";
        if (datas != null) {
            int count = datas.size();
            for (int i = 0; i < count; i++) {
                JSONObject data = (JSONObject) datas.get(i);
                String tMarket = data.getAsString("54");
                if (tMarket != null && szTradeMarket.equalsIgnoreCase(tMarket)) {
                    info = data.getAsString("161");
                    break;
                }
            }
        }
        if (info == null) {
            info = "";
        }
        return info;
    }

    /**
     * 取市场对应的资金账号
     *
     * @param szTradeMarket
     * @return
     */
    public static String getGDZH(String szTradeMarket, String szN119, String szDefault) {
        // Looks up the current trade data through PbJYDataManager. szDefault replaces only an
        // empty lookup result; when there is no current trade data the result is "" even if a
        // default is given. getXWH behaves the same way.
        PbTradeData jyData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (jyData == null) {
            return "";
        }
        String value = jyData.GetGDZHFromMarket(szTradeMarket, szN119);
        if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(szDefault)) {
            value = szDefault;
        }
        return value;
    }

    /**
     * 取市场对应的席位号
     *
     * @param szTradeMarket
     * @return
     */
    public static String getXWH(String szTradeMarket, String szDefault) {
        PbTradeData jyData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (jyData == null) {
            return "";
        }
        String value = jyData.GetXWHFromMarket(szTradeMarket);
        if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(szDefault)) {
            value = szDefault;
        }
        return value;
    }
    /**
     * Same as getGDZH, but uses the trade data for the given cid.
     */
    public static String getGDZHWithCID(String szTradeMarket, String szN119, String szDefault, int cid) {
        PbTradeData jyData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (jyData == null) {
            return "";
        }
        String value = jyData.GetGDZHFromMarket(szTradeMarket, szN119);
        if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(szDefault)) {
            value = szDefault;
        }
        return value;
    }

    public static String getXWHWithCID(String szTradeMarket, String szDefault, int cid) {
        PbTradeData jyData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (jyData == null) {
            return "";
        }
        String value = jyData.GetXWHFromMarket(szTradeMarket);
        if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(szDefault)) {
            value = szDefault;
        }
        return value;
    }


    /*
     * 取交易市场由行情市场
     *
     * @param hqMarket
     *
     * @return trade market
     */
    public static String GetTradeMarketFromHQMarket(int hqMarket, int cid) {

        // Delegates the market mapping to PbTradeConfigJson.
        PbTradeConfigJson tradeConfigJson = PbTradeConfigJson.getInstance();
        String marketcode = tradeConfigJson.getTradeMarketFromHqMarket(hqMarket);

        return marketcode;
    }

    /*
     * 由行情代码取交易代码
     *
     * @param szHQCode, nHQMarket
     *
     * @return 如果没找到，返回空串
     */
    public String GetTradeCodeFromHQCode(String szHQCode, int nHQMarket) {
        String szTradeMarket = "";
        return GetTradeCodeFromHQCode(szHQCode, szTradeMarket, nHQMarket);
    }

    public String GetTradeCodeFromHQCode(String szHQCode, String szTradeMarket, int nHQMarket) {
        // A null quote code becomes "" first. Only this connection's m_CanTradeOptionList is
        // searched, and the method returns the matching trade code or "".
        if (szHQCode == null) {
            szHQCode = "";
        }

        //多链接优先遍历本地
        String tradeCode = getContractCode((short) nHQMarket, szHQCode);
        if (!TextUtils.isEmpty(tradeCode)) {
            return tradeCode;
        }

        boolean isSPContract = PbDataTools.isSPContract(szHQCode);
        if (isSPContract) {
            return tradeCode;
        }
        return "";
    }

    /*
     * 取市场对应的行情市场id
     *
     * @param tradeMarket, tradeCode
     *
     * @return 如果没找到，返回0
     */
    public static int GetHQMarketFromTradeMarket(String szTradeMarket, String szTradeCode) {
        // Discards the code and name that the full lookup fills in and keeps only the market
        // number, which is 0 when nothing matches.
        StringBuffer sbHQCode = new StringBuffer();
        StringBuffer sbHQName = new StringBuffer();
        return GetHQMarketAndCodeFromTradeMarketAndCode(szTradeMarket, szTradeCode, sbHQCode, sbHQName);
    }

    /*
     *
     * @return 如果没找到，返回0
     */
    public static int GetHQMarketAndCodeFromTradeMarketAndCode(String szTradeMarket, String szTradeCode,
                                                               StringBuffer sbHQCode, StringBuffer sbHQName) {
        //先从登录所获得的交易代码表中寻找
        //若没找到，则从所有行情合约中遍历

        PbTradeData jyData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Step one searches the current connection's trade list. It yields market and code, and
        // takes the name from the name-table entry when the item carries no name.
        if (jyData != null) {
            PbCodeInfo codeInfo = jyData.getHQCodeInfoFromTrade(szTradeMarket, szTradeCode);
            if (codeInfo != null) {
                if (codeInfo.ContractID != null && sbHQCode != null) {
                    sbHQCode.append(codeInfo.ContractID);
                }
                if (sbHQName != null) {
                    if (TextUtils.isEmpty(codeInfo.ContractName)) {
                        PbNameTableItem nameItem = PbHQDataManager.getInstance().getNameTableItem(
                                codeInfo.MarketID, codeInfo.ContractID);
                        if (nameItem != null) {
                            sbHQName.append(nameItem.ContractName);
                        }
                    } else {
                        sbHQName.append(codeInfo.ContractName);
                    }
                }
                return codeInfo.MarketID;
            }
        }

        // Step two removes parentheses from the code, so "(AB01)" becomes "AB01", then searches
        // every quote market configured for the trade market in order.
        String tTradeCode = szTradeCode;
        if (tTradeCode == null) {
            tTradeCode = "";
        }

        if (!TextUtils.isEmpty(tTradeCode)) {
            tTradeCode = tTradeCode.replace("(", "");
            tTradeCode = tTradeCode.replace(")", "");
        }

        ArrayList<Integer> hqMarketArray = PbTradeConfigJson.getInstance().getHQMarketsFromTradeMarket(szTradeMarket);
        HashMap hqMarketRuleMap = PbTradeConfigJson.getInstance().getHQMarketRules();
        if (hqMarketArray == null || hqMarketArray.size() <= 0) {
            //没有匹配行情市场
            return 0;
        }
        HashMap<String, String> codeMap = null;
        HashMap<String, String> monthMap = null;
        // For each positive market, its configured rule strings, if any, choose the matching mode.
        // Outside markets (isWPMarket) compare through isEqualbyRules with code and month maps
        // fetched once per call. Other markets with rules use mapItemCode, and markets without
        // rules compare ignoring case and hyphens, so "AB-01" matches "AB01". The first matching
        // item wins; the result is 0 when nothing matches.
        for (int i = 0; i < hqMarketArray.size(); i++) {
            int hqMarket = hqMarketArray.get(i);
            String[] ruleArr = (String[])hqMarketRuleMap.get(String.valueOf(hqMarket));
            ArrayList<String> ruleLst = null;
            boolean havaValue = false;
            if (ruleArr != null && ruleArr.length > 0) {
                havaValue = true;
                ruleLst = new ArrayList<>();
                for (int j = 0; j < ruleArr.length; j++) {
                    String rule =ruleArr[j];
                    ruleLst.add(rule);
                }
            }
            if (hqMarket > 0) {
                ArrayList<PbNameTableItem> nameTableItemArray = PbHQDataManager.getInstance().getNameTableArray((short) hqMarket);
                boolean isWP = PbDataTools.isWPMarket(hqMarket);//是否外盘市场
                if (nameTableItemArray != null) {
                    for (int j = 0; j < nameTableItemArray.size(); j++) {
                        PbNameTableItem nameItem = nameTableItemArray.get(j);
                        if (isWP) {
                            if (codeMap == null) {
                                codeMap  = PbOutsideConfigBean.getInstance().getCodeRuleMapsWP();
                            }
                            if (monthMap == null) {
                                monthMap = PbOutsideConfigBean.getInstance().getMonthRuleMapsWP();
                            }
                            if (PbDataTools.isEqualbyRules(nameItem.ExchContractID, tTradeCode, szTradeMarket, codeMap, monthMap)
                            || PbDataTools.isEqualbyRules(nameItem.ContractID, tTradeCode, szTradeMarket, codeMap, monthMap)){
                                appendItem(sbHQCode, sbHQName, nameItem);
                                return hqMarket;
                            }
                        } else {
                            if (havaValue) {
                                if (PbDataTools.mapItemCode(nameItem, tTradeCode, ruleLst)) {
                                    appendItem(sbHQCode, sbHQName, nameItem);
                                    return hqMarket;
                                }
                            } else if (tTradeCode.replace("-", "").equalsIgnoreCase(nameItem.ContractID.replace("-", ""))
                                    || tTradeCode.replace("-", "").equalsIgnoreCase(nameItem.ExchContractID.replace("-", ""))) {
                                appendItem(sbHQCode, sbHQName, nameItem);
                                return hqMarket;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * For every market that has configured rules and a loaded name table, builds one map per rule
     * from rule-converted code to ContractID. Both ContractID and ExchContractID are converted and
     * inserted, so either form finds the item. When two items convert to the same key, the later
     * one overwrites it. Markets without a name table are skipped, and the build time is logged.
     */
    public static SparseArray<ConcurrentHashMap<String, ConcurrentHashMap<String, String>>> initMappedHQMarket() {
        HashMap hqMarketRuleMap = PbTradeConfigJson.getInstance().getHQMarketRules();
        long startTime = System.currentTimeMillis();
        SparseArray<ConcurrentHashMap<String, ConcurrentHashMap<String, String>>> maps = new SparseArray<>();
        Set<String> markets = hqMarketRuleMap.keySet();
        for (String mk : markets) {
            int hqMk = Integer.parseInt(mk);
            ArrayList<PbNameTableItem> nameTableItemArray = PbHQDataManager.getInstance().getNameTableArray((short) hqMk);
            String[] ruleArr = (String[]) hqMarketRuleMap.get(mk);
            if (nameTableItemArray == null) {
                continue;
            }

            ConcurrentHashMap<String, ConcurrentHashMap<String, String>> mRuleMap = new ConcurrentHashMap<>();
            PbLog.d("FUNC_HYLB"," market "+mk + " name table item:" + nameTableItemArray.size());
            for (int i = 0; i < ruleArr.length; i++) {
                String rule = ruleArr[i];
                ConcurrentHashMap<String, String> itemInfo = new ConcurrentHashMap<>();
                for (PbNameTableItem item : nameTableItemArray) {
                    String code = item.ContractID;
                    itemInfo.put(convertCodeByRule(item.ContractID, rule), code);
                    itemInfo.put(convertCodeByRule(item.ExchContractID, rule), code);
                }
                PbLog.d("FUNC_HYLB"," add rule:"+rule + " size:" + itemInfo.size());
                mRuleMap.put(rule, itemInfo);
            }
            PbLog.d("FUNC_HYLB"," add market:"+mk + " rules map size:" + mRuleMap.size());
            maps.put(hqMk, mRuleMap);
        }

        PbLog.d("FUNC_HYLB"," init time:" + (System.currentTimeMillis() - startTime));
        return maps;
    }

    /**
     * A spread contract that splits into exactly two legs has each leg converted recursively, and
     * the results replace the legs inside the original text. Otherwise rules "0" to "4" select the
     * matching PbDataTools short-code function, and any other rule returns the code unchanged.
     */
    private static String convertCodeByRule(String code, String rule) {
        boolean isSPContrct = PbDataTools.isSPContract(code);
        if (isSPContrct) {
            ArrayList<String> lst = PbDataTools.getTLSepareateCode(code);
            if (lst != null && lst.size() == 2) {
                String szMonth1 =  lst.get(0);
                String szMonth2 =  lst.get(1);
                String code1 = convertCodeByRule(szMonth1, rule);
                String code2 = convertCodeByRule(szMonth2, rule);
                if (!TextUtils.isEmpty(code)) {
                    return code.replace(szMonth1, code1).replace(szMonth2, code2);
                }
            }
        }

        if (rule.equals("0")) {
            code = PbDataTools.getR0ShortCode(code);
        } else if (rule.equals("1")) {
            code = PbDataTools.getR1ShortCode(code);
        } else if (rule.equals("2")) {
            code = PbDataTools.getR2ShortCode(code);
        } else if (rule.equals("3")) {
            code = PbDataTools.getR3ShortCode(code);
        } else if (rule.equals("4")) {
            code = PbDataTools.getR4ShortCode(code);
        }
        return code;
    }


    /**
     * Looks codes up in tables built by initMappedHQMarket (maps) and in a direct code table per
     * market (imap). The trade code first loses parentheses and hyphens, so "(AB-01)" becomes
     * "AB01". Quote markets configured for the trade market are tried in order; the first hit
     * appends to the buffers and returns its market, otherwise the result is 0.
     */
    public static int GetHQMarketAndCode(SparseArray<ConcurrentHashMap<String, ConcurrentHashMap<String, String>>> maps,
                                         SparseArray<ConcurrentHashMap<String,String>> imap,
                                         String szTradeMarket, String szTradeCode,
                                         StringBuffer sbHQCode, StringBuffer sbHQName, StringBuffer sbHQExchCode) {
        String tTradeCode = szTradeCode;
        if (tTradeCode == null) {
            tTradeCode = "";
        }
        tTradeCode = tTradeCode.replace("(", "");
        tTradeCode = tTradeCode.replace(")", "");
        tTradeCode = tTradeCode.replace("-", "");

        ArrayList<Integer> hqMarketArray = PbTradeConfigJson.getInstance().getHQMarketsFromTradeMarket(szTradeMarket);

        if (hqMarketArray == null || hqMarketArray.size() <= 0) {
            //没有匹配行情市场
            return 0;
        }

        for (Integer mkt: hqMarketArray) {
            int hqMarket = mkt;
            if (hqMarket > 0) {
                //外盘模式
                if (PbGlobalData.getInstance().isHKWaiPan()) {
                    // When isHKWaiPan is set, the market's inner map is looked up by each
                    // candidate from getWaiPanMapTradeCodeWithTradeMarket, and a hit's values are
                    // read under code, extcode and name. Whatever is present is appended, but only
                    // a code ends the search; otherwise the next market is tried.
                    ConcurrentHashMap<String, ConcurrentHashMap<String, String>> innerMap = maps.get(hqMarket);
                    if (innerMap == null || innerMap.isEmpty()) {
                        continue;
                    }

                    ArrayList<String> lst = getWaiPanMapTradeCodeWithTradeMarket(szTradeMarket, tTradeCode);
                    if (lst == null) {
                        continue;
                    }
                    for (String szCode: lst) {
                        ConcurrentHashMap<String, String> values = innerMap.get(szCode);
                        if (values!=null){
                            String code = values.get("code");
                            String extCode = values.get("extcode");
                            String name = values.get("name");
                            boolean codeFound = false;
                            if (code!=null){
                                appendString(sbHQCode,code);
                                codeFound = true;
                            }
                            if (extCode!=null){
                                appendString(sbHQExchCode,extCode);
                            }
                            if (name!=null){
                                appendString(sbHQName,name);
                            }
                            if (codeFound){
                                return hqMarket;
                            }
                        }
                    }
                    continue;
                }

                // Without rule tables for this market, only an exact match in imap is tried.
                ConcurrentHashMap<String, ConcurrentHashMap<String, String>> innerMap = maps.get(hqMarket);
                if (innerMap == null || innerMap.isEmpty()) {
                    ConcurrentHashMap<String,String> values = imap.get(hqMarket);
                    if (values!=null){
                        String code = values.get(tTradeCode);
                        if (code!=null){
                            appendString(sbHQCode,code);
                            return hqMarket;
                        }
                    }
                    continue;
                }

                // Each rule table is tried with the normalized code, in the key set's iteration
                // order.
                Set<String> ruleSet = innerMap.keySet();
                for (String rule : ruleSet) {
                    ConcurrentHashMap<String, String> subMap = innerMap.get(rule);
                    String code = subMap.get(tTradeCode);
                    if (code!=null){
                        appendString(sbHQCode,subMap.get(tTradeCode));
                        return hqMarket;
                    }
                }

                // As a last resort, the trade code itself is converted by each configured rule and
                // looked up in rule "0"'s table.
                String[] ruleArr = PbTradeConfigJson.getInstance().getHQMarketRules().get(String.valueOf(hqMarket));
                ConcurrentHashMap<String, String> subMap = innerMap.get("0");
                if (subMap!=null){
                    for (String rule : ruleArr) {
                        String code = convertCodeByRule(tTradeCode, rule);
                        String value = subMap.get(code);
                        if (value!=null){
                            appendString(sbHQCode,subMap.get(code));
                            return hqMarket;
                        }
                    }
                }
            }
        }
        return 0;
    }


    /**
     * Builds candidate codes, starting with the code itself. The last four characters are split
     * off, and when the remaining prefix is in the outside code-rule map, the mapped prefix plus
     * those four is added. Example: "XY2406" with XY mapped to "ZZ" adds "ZZ2406". A code shorter
     * than four characters throws inside the try and is swallowed, leaving just the original. An
     * empty market or code returns null.
     */
    public static ArrayList<String> getWaiPanMapTradeCodeWithTradeMarket(String szTradeMarket, String code) {
        if (!TextUtils.isEmpty(szTradeMarket) && !TextUtils.isEmpty(code)) {
            ArrayList<String > lst = new ArrayList<>();
            lst.add(code);
            HashMap<String,String> ruleMap =  PbOutsideConfigBean.getInstance().getCodeRuleMapsWP();
            try {
                String szMonth = code.substring(code.length() - 4);//取代码末4位
                String szCode = code.substring(0, code.length() - szMonth.length());
                if (ruleMap.containsKey(szCode)) {
                    szCode = ruleMap.get(szCode);
                    String newCode = String.format("%s%s", szCode, szMonth);
                    if (!TextUtils.isEmpty(newCode)){
                        lst.add(newCode);
                    }
                }

                // For this market the four characters are split further: from "2406", "24" and "4"
                // are kept and "06" is tested against each month-map value. Every key whose value
                // contains "06" adds prefix + key + "4" and prefix + key + "24", using the mapped
                // prefix if one was found.
                if ("HKEX".equalsIgnoreCase(szTradeMarket)) {
                    HashMap<String,String> revsMap = PbOutsideConfigBean.getInstance().getMonthRuleMapsWP();
                    String szMonth2 = szMonth.substring(0, 2);
                    String szMonth3 = szMonth2.substring(1, 2);
                    szMonth = szMonth.substring(2, 4);

                    Set<String> ysm = revsMap.keySet();
                    for (String month : ysm) {
                        String s = revsMap.get(month);
                        boolean isContains = s.contains(szMonth);
                        if (isContains) {
                            String newCode2 = String.format("%s%s%s", szCode, month, szMonth3);
                            String newCode3 = String.format("%s%s%s", szCode, month, szMonth2);
                            lst.add(newCode2);
                            lst.add(newCode3);
                        }
                    }
                } else if ("LME".equalsIgnoreCase(szTradeMarket)) {
                    // For the other named market, the whole code is looked up in the code-rule map
                    // and its value is added as a candidate.
                    if (ruleMap.containsKey(code)) {
                        String sMonth = ruleMap.get(code);
                        if (!TextUtils.isEmpty(sMonth)){
                            lst.add(sMonth);
                        }
                    }
                }
            } catch (Exception e) {

            }
            return lst;
        } else {
            return null;
        }
    }


    /**
     * Null buffers are skipped, so callers can pass null for parts they don't need.
     */
    private static void appendItem(StringBuffer sbHQCode, StringBuffer sbHQName, PbNameTableItem nameItem) {
        String code = nameItem.ContractID;
        if (sbHQCode!=null){
            sbHQCode.append(code);
        }
        if (sbHQName!=null){
            sbHQName.append(nameItem.ContractName);
        }
    }

    private static void appendString(StringBuffer str, String value) {
        if (str!=null){
            str.append(value);
        }
    }

    /**
     * Plain search without rules: parentheses are removed, then the first name-table item whose
     * ContractID or ExchContractID equals the code, ignoring case, is returned across the
     * configured quote markets in order; null if none matches.
     */
    public static PbNameTableItem GetNameTableItemFromTradeMarketAndCode(String szTradeMarket, String szTradeCode) {

        String tTradeCode = szTradeCode;
        if (tTradeCode == null) {
            tTradeCode = "";
        }

        if (!TextUtils.isEmpty(tTradeCode)) {
            tTradeCode = tTradeCode.replace("(", "");
            tTradeCode = tTradeCode.replace(")", "");
        }

        ArrayList<Integer> hqMarketArray = PbTradeConfigJson.getInstance().getHQMarketsFromTradeMarket(szTradeMarket);

        if (hqMarketArray == null || hqMarketArray.size() <= 0) {
            //没有匹配行情市场
            return null;
        }

        for (int i = 0; i < hqMarketArray.size(); i++) {
            int hqMarket = hqMarketArray.get(i);
            if (hqMarket > 0) {
                ArrayList<PbNameTableItem> nameTableItemArray = PbHQDataManager.getInstance().getNameTableArray((short) hqMarket);

                if (nameTableItemArray != null) {
                    for (int j = 0; j < nameTableItemArray.size(); j++) {
                        PbNameTableItem nameItem = nameTableItemArray.get(j);
                        if (tTradeCode.equalsIgnoreCase(nameItem.ContractID) || tTradeCode.equalsIgnoreCase(nameItem.ExchContractID)) {
                            return nameItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 是否支持平金
     *
     * @param tradeMarket
     * @return
     */
    public static boolean IsTradeMarketSupportPingJin(String tradeMarket) {
        // True only for six fixed market strings, compared case-sensitively; an empty or null
        // market gives false.
        if (TextUtils.isEmpty(tradeMarket)) {
            return false;
        }
        boolean isPingjin = false;
        if (tradeMarket.equals("SHFE") || tradeMarket.equals("INE")
                || tradeMarket.equals("BOCE") || tradeMarket.equals("HXCE") || tradeMarket.equals("WXBXG") || tradeMarket.equals("DFBXG")) {
            isPingjin = true;
        }
        return isPingjin;
    }

    /**
     * Copies each row into a new map. For login type 6 with the Filter_Empty_Position preference
     * on (default true), rows whose field 135 parses to 0 are left out. Other top-level keys are
     * dropped, and a stored object without data yields an empty object.
     */
    private JSONObject copyHoldStockFiltered(JSONObject filterJo) {
        JSONObject outJo = new JSONObject();
        JSONArray datas = (JSONArray) filterJo.get("data");
        boolean filter = false;
        if ("6".equalsIgnoreCase(mLoginType)) {
            //期权账户
            filter = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Filter_Empty_Position", true);
        }
        if (datas != null) {
            JSONArray newDatas = new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                JSONObject da = (JSONObject) datas.get(i);
                JSONObject jd = new JSONObject();
                for (Object key : da.keySet()) {
                    jd.put((String) key, da.get(key));
                }

                if (filter) {
                    //Position_NoEmpty
                    int pointInst = PbSTD.StringToInt(da.getAsString("135"));
                    if (pointInst != 0) {
                        newDatas.add(jd);
                    }
                } else {
                    newDatas.add(jd);
                }
            }
            outJo.put("data", newDatas);
        }
        return outJo;
    }

    /**
     * Copies only the data array, one level deep: the array and row maps are new, but values
     * inside rows are shared. Other top-level keys are lost, and a missing data key yields an
     * empty object.
     */
    public static JSONObject deepCopy(JSONObject inJo) {
        JSONObject outJo = new JSONObject();
        JSONArray datas = (JSONArray) inJo.get("data");
        if (datas != null) {
            JSONArray newDatas = new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                JSONObject da = (JSONObject) datas.get(i);
                JSONObject jd = new JSONObject();
                for (Object key : da.keySet()) {
                    jd.put((String) key, da.get(key));
                }
                newDatas.add(jd);
            }
            outJo.put("data", newDatas);
        }
        return outJo;
    }

    //-------------------------查询到的股票列表-----------------------------

    public ArrayList<PbStockSearchDataItem> getSearchStockList() {
        // Returns the live list, so callers' changes affect this object's state.
        return mSearchStockList;
    }

    public void resetSearchStockList() {
        if (mSearchStockList != null) {
            mSearchStockList.clear();
        }
    }

    /**
     * Recreates the list if it was set to null and ignores null items.
     */
    public void addStockIntoSearchList(PbStockSearchDataItem stockItem) {
        if (mSearchStockList == null) {
            mSearchStockList = new ArrayList<PbStockSearchDataItem>();
        }
        if (stockItem != null) {
            mSearchStockList.add(stockItem);
        }
    }

    public void setSearchStockList(ArrayList<PbStockSearchDataItem> searchStockList) {
        // A null or empty argument keeps the current list instead of clearing it;
        // resetSearchStockList is the way to empty it.
        if (searchStockList != null && searchStockList.size() > 0) {
            mSearchStockList.clear();
            mSearchStockList.addAll(searchStockList);
        }
    }

    //判断期权策略合约列表中是否有相同的合约
    public boolean isContractInTradeList(double contractMarket, String contractID) {
        // The market is compared with == against a double, and the code is compared
        // case-sensitively.
        if (mSearchStockList == null || mSearchStockList.size() <= 0 || contractID == null) {
            return false;
        }
        for (PbStockSearchDataItem item : mSearchStockList) {
            if (item.market == contractMarket && contractID.equals(item.code)) {
                return true;
            }
        }
        return false;
    }

    public String getZJWithFieldNo(int no, int no1) {
        // For login type 9, values combine the money rows with the bcMoney rows, and a missing
        // object or data array gives "". Other login types read field no, or the backup no1, from
        // the first money row only, through GetFieldValueStringWithBackup.
        String isSPUser = "9";
        String value = "";
        if (isSPUser.equalsIgnoreCase(mLoginType)) {
            JSONObject moneyJo = GetMoney();
            JSONObject bcMoney = GetBCMoney();
            if (moneyJo == null || bcMoney == null) {
                return "";
            }
            JSONArray datas = (JSONArray) moneyJo.get("data");
            if (datas == null) {
                return "";
            }
            JSONArray fitDatas = (JSONArray) bcMoney.get("data");
            if (fitDatas == null) {
                return "";
            }
            int count = datas.size();
            int fitCount = fitDatas.size();

            // Fields 56 and 57 come from the first bcMoney row whose field 7020 is "1"; without
            // such a row the result is "".
            if ("56".equalsIgnoreCase(PbSTD.IntToString(no)) || "57".equalsIgnoreCase(PbSTD.IntToString(no))) {
                for (int i = 0; i < fitCount; i++) {
                    JSONObject f = (JSONObject) fitDatas.get(i);
                    if (f != null) {
                        String isDefault = f.getAsString("7020");
                        if (!TextUtils.isEmpty(isDefault)) {
                            if (isDefault.equalsIgnoreCase("1")) {
                                value = GetFieldValueStringWithBackup(no, 0, f);
                                return value;
                            }
                        }
                    }
                }
            } else if ("345".equalsIgnoreCase(PbSTD.IntToString(no))) {
                // Field 345 is built by recursion: the converted sum for "152" divided by that for
                // "97", both via PbSTD.StringToInt, formatted as a percentage. Example: 250 over
                // 1000 gives "25.00%". A zero denominator gives "0.00%", and a negative ratio
                // leaves "".
                String zj = getZJWithFieldNo(PbSTD.StringToInt("152"), 0);
                String qy = getZJWithFieldNo(PbSTD.StringToInt("97"), 0);
                double f_zj = PbSTD.StringToDouble(zj);
                double f_qy = PbSTD.StringToDouble(qy);
                if (f_qy == 0) {
                    value = "0.00%";
                } else {
                    double f_zxl = f_zj / f_qy;
                    if (f_zxl < 0) {

                    } else {
                        value = String.format("%.2f%%", f_zxl * 100);
                    }
                }
            } else {
                // Any other field is summed over the money rows. Each value is multiplied by field
                // 7019 of the first bcMoney row with the same field 56. Rows with no such partner
                // or an empty value add nothing. Example: 100 at rate 1 plus 10 at rate 7.2 gives
                // "172.000000", since %f prints six decimals.
                double zjValue = 0;
                for (int i = 0; i < count; i++) {

                    JSONObject data = (JSONObject) datas.get(i);
                    if (data == null) {
                        continue;
                    }
                    String currency = data.getAsString("56");

                    for (int j = 0; j < fitCount; j++) {
                        JSONObject f = (JSONObject) fitDatas.get(j);
                        if (f == null) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(currency) && currency.equalsIgnoreCase(f.getAsString("56"))) {
                            String exchRate = f.getAsString("7019");//得到 相应币种的汇率
                            String szValue = data.getAsString(PbSTD.IntToString(no));
                            if (!TextUtils.isEmpty(szValue)) {
                                zjValue += (double) PbSTD.StringToValue(szValue) * PbSTD.StringToValue(exchRate);
                            }
                            break;
                        }
                    }

                }


                value = String.format("%f", zjValue);
            }

        }
        else {
            JSONObject moneyJo = GetMoney();
            if (moneyJo != null) {
                JSONArray datasm = (JSONArray) moneyJo.get("data");
                if (datasm != null) {
                    if (datasm.size() > 0) {
                        JSONObject datam = (JSONObject) datasm.get(0);
                        value = GetFieldValueStringWithBackup(no, no1, datam);
                    }
                }
            }
        }

        return value;
    }

    /**
     * Looks up abs(no) first, and abs(no1) only when that value is missing or empty. The signed
     * number is passed on to getValidStr, so a negative field number asks for the reciprocal form.
     * Values longer than 4096 characters are cut to 4096.
     */
    public static String GetFieldValueStringWithBackup(int no, int no1, JSONObject datam) {
        if (datam != null) {
            char[] szField = new char[4096];

            int len;
            len = GetFieldValueString(Math.abs(no), szField, 4096, datam);
            if (len > 0) {
                return getValidStr(no, len, szField);
            }

            len = GetFieldValueString(Math.abs(no1), szField, 4096, datam);
            if (len > 0) {
                return getValidStr(no1, len, szField);
            }
        }
        return "";
    }

    /**
     * Copies at most bufsize characters of the value into fieldValue and returns that count. A
     * null object or a missing or empty value returns 0 and leaves the buffer untouched.
     */
    public static int GetFieldValueString(int code, char[] fieldValue, int bufsize, JSONObject datam) {
        if (datam == null) {
            return 0;
        }
        String value = datam.getAsString(PbSTD.IntToString(code));
        if (value != null && value.length() > 0) {
            char[] chars = value.toCharArray();
            int valueSize = Math.min(bufsize, value.length());
            System.arraycopy(chars, 0, fieldValue, 0, valueSize);
            return valueSize;
        }
        return 0;
    }

    /**
     * A negative number turns the value into its reciprocal: "-" for zero, "25%" gives 100 / (25 /
     * 100) = "400.00%", and "4" gives "0.25". The range from "91" to "102" and "111" rounds to two
     * decimals with HALF_DOWN, so "3.14159" gives "3.14". Field "345" without a percent sign is
     * scaled by 100, so "0.1234" gives "12.34%". Other values pass through unchanged.
     */
    public static String getValidStr(int no, int len, char[] szField) {
        String value = String.copyValueOf(szField, 0, len);
        if (no < 0) {
            if (value == null) {
                value = "";
            }
            String replace = value.replace("%", "");
            boolean has = !value.equalsIgnoreCase(replace);
            float v = PbSTD.StringToValue(replace);
            if (v == 0) {
                value = "-";
            } else {
                if (has) {
                    value = String.format("%.2f%%", 100d / (v / 100));
                } else {
                    value = String.format("%.2f", 1d / v);
                }
            }
        } else if ((no >= PbSTD.StringToInt("91") && no <= PbSTD.StringToInt("102")) || (no == PbSTD.StringToInt("111"))) {
            double value1 = PbSTD.StringToDouble(value);
            // new BigDecimal(double) keeps the exact binary value, so HALF_DOWN applies to that
            // value rather than to the decimal text.
            BigDecimal b = new BigDecimal(value1);
            double value2 = b.setScale(2, RoundingMode.HALF_DOWN).doubleValue();
            value = String.format("%.2f", value2);
        } else if (no == PbSTD.StringToInt("345")) {
            if (!value.contains("%")) {
                float v = PbSTD.StringToValue(value);
                if (v == 0) {
                    value = "0.00%";
                } else {
                    value = String.format("%.2f%%", v * 100.0);
                }
            }
        }
        return value;
    }

    //客户名称
    private String khmc;

    public void setKhmc(String khmc) {
        this.khmc = khmc;
    }

    public String getKhmc() {
        return khmc;
    }

    //资金账号
    public void setZjzh(String zjzh) {
        this.zjzh = zjzh;
    }

    public String getZjzh() {
        return zjzh;
    }

    /**
     * 获取重连次数
     */
    public int getReconnectTimes() {
        return reconnectCount;
    }

    /**
     * 重置重连信息
     */
    public void resetReconnectTimes() {
        reconnectCount = 0;
    }

    /**
     * 登录成功通知
     */
    public void onTradeReconnectSuccess(JSONObject jsonObject) {
        // Parses the login reply, then stops both timers so that no late failure or -9999 notice
        // fires. Zeroes the attempt count and sets state 1709, which connectStatusName names
        // Trade_Acc_Connect.
        parseLoginInfo(jsonObject);
        cancelReconnectTimer();
        cancelTimeoutTimer();
        reconnectCount = 0;
        updateConnectStatus(1709);
    }

    /**
     * 交易登录失败 开启重连流程
     */
    public void processTradeReconnect(String errCode) {
        // Cancels both timers on the caller's thread, then runs one attempt on the shared
        // executor, keeping the WTUserReLogin call off the caller's thread.
        cancelReconnectTimer();
        cancelTimeoutTimer();
        PbTradeData finalJYData = this;
        PbPublicExecutorServices.getPubService().execute(() -> finalJYData.doReconnectRun(errCode));
    }

    //执行异步 重连
    private void doReconnectRun(String errCode) {
        // The 20-second timer starts before the call and the count is bumped first, so
        // onReconnectFailed sees the current attempt number even when the timer fires. Example:
        // the first failure sees 1 and reports -9998; the third sees 3 and reports -9997.
        startReconnectTimer();
        reconnectCount += 1;
        doReLogin(errCode);
    }

    //交易重登录
    private void doReLogin(String errCode) {
        // Passes the top page id twice, along with cid and errCode. Only a negative return is
        // handled here: the timer is cancelled and key "2" of the reply becomes the failure
        // message. Any other return leaves the timer running until it is cancelled elsewhere or
        // fires.
        int topCurrentPageId = PbUIManager.getInstance().getTopPageId();
        int topPageId2 = PbUIManager.getInstance().getTopPageId();
        byte[] szRspBuf = new byte[4096];
        PbLog.d("JyReconnect", "cid=" + cid + " WTUserReLogin");
        int ret = PbTradeController.getInstance().WTUserReLogin(topCurrentPageId, topPageId2, cid, errCode, szRspBuf, 4096);
        if (ret < 0) {
            cancelReconnectTimer();
            String err = "";
            JSONObject jyJsonObject = null;
            try {
                String strValue = bytesToString(szRspBuf);
                jyJsonObject = (JSONObject) JSONValue.parse(strValue);
            } catch (Exception e) {

            }
            if (jyJsonObject != null) {
                err = jyJsonObject.getAsString("2");
            }
            onReconnectFailed(err);
        }
    }

    //更新网络状态
    public void updateNetworkStatus(int status) {
        // Network state 1706 while connected (1709) moves the connection to 1710. The broadcast
        // then carries the network state under jyConnectStatus and the connect state under
        // jyConnectExtStatus.
        mCurrentNetworkState = status;
        //更新交易登录状态
        if (status == 1706 && mCurrentConnectState == 1709) {
            mCurrentConnectState = 1710;
        }
        broadcastConnectStatus(mCurrentNetworkState, mCurrentConnectState);
    }

    //更新交易登录状态
    public void updateConnectStatus(int connectStatus) {
        // Broadcasts the connect state under jyConnectStatus, with -1 as the extra status.
        mCurrentConnectState = connectStatus;
        broadcastConnectStatus(mCurrentConnectState, -1);
    }

    //交易登录状态改变时，发送广播
    private void broadcastConnectStatus(int connectStatus, int extStatus) {
        // Sent through LocalBroadcastManager with the context from PbGlobalData, so only
        // in-process receivers registered for the jyConnectStatusChange action get it.
        Intent intent = new Intent();
        intent.setAction("jyConnectStatusChange");
        intent.putExtra("jyConnectStatus", connectStatus);
        intent.putExtra("jyConnectExtStatus", extStatus);
        LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext()).sendBroadcast(intent);
    }

    //启动重连定时器
    private void startReconnectTimer() {
        // Replaces any running timer. If the timer fires before it is cancelled, it reports a
        // failure with no message and then cancels itself; if scheduling throws, the method starts
        // over.
        cancelReconnectTimer();
        reconnectTimer = new Timer();
        try {
            reconnectTimer.schedule(new TimerTask() {
                public void run() {
                    onReconnectFailed((String) null);
                    cancelReconnectTimer();
                }
            }, RECONNECT_TIMEOUT_SECONDS * 1000);
        } catch (Exception e) {
            startReconnectTimer();
        }
    }

    //交易重登录失败
    private void onReconnectFailed(String errCode) {
        // Ignored once the state is 1707. When MAX_RECONNECT_ATTEMPTS is reached, it sets 1707 and
        // notifies module 90002 with -9997. Otherwise it sets 1710, notifies -9998 and arms the
        // status timer. The message is errCode when non-empty, else a fixed text.
        if (mCurrentConnectState == 1707) {
            return;
        }
        int status = -1;

        JSONObject jo = new JSONObject();

        if (reconnectCount >= MAX_RECONNECT_ATTEMPTS) {
            updateConnectStatus(1707);
            status = -9997;
            String szText = "交易连接失败";
            if (!TextUtils.isEmpty(errCode)) {
                szText = errCode;
            }
            jo.put("jyReconnectErrMsg", szText);
            PbUIManager.getInstance().notifyModulCurStatus(90002, cid, status, jo.size(), jo);
        } else {
            updateConnectStatus(1710);
            status = -9998;//登录失败自动重登
            String szText = "交易重连失败";
            if (!TextUtils.isEmpty(errCode)) {
                szText = errCode;
            }
            jo.put("jyReconnectErrMsg", szText);
            PbUIManager.getInstance().notifyModulCurStatus(90002, cid, status, jo.size(), jo);
            startTimeoutTimer();

        }
    }

    //销毁重连定时器
    private void cancelReconnectTimer() {
        // Safe to call repeatedly: a null timer is skipped and the field is cleared, so a later
        // call does nothing; exceptions are swallowed.
        try {
            if (reconnectTimer != null) {
                reconnectTimer.cancel();
                reconnectTimer.purge();
                reconnectTimer = null;
            }
        } catch (Exception e) {
        }
    }

    //重连超时定时器
    private void startTimeoutTimer() {
        // After STATUS_TIMEOUT_SECONDS, notifies module 90002 with -9999 and an empty object, then
        // cancels itself. A successful re-login or a new attempt cancels it first.
        cancelTimeoutTimer();
        statusTimer = new Timer();
        try {
            statusTimer.schedule(new TimerTask() {
                public void run() {
                    int status = -9999;
                    JSONObject jo = new JSONObject();

                    PbUIManager.getInstance().notifyModulCurStatus(90002, cid, status, jo.size(), jo);
                    cancelTimeoutTimer();
                }
            }, STATUS_TIMEOUT_SECONDS * 1000);
        } catch (Exception e) {
            startTimeoutTimer();
        }
    }

    //销毁重连超时定时器
    private void cancelTimeoutTimer() {
        try {
            if (statusTimer != null) {
                statusTimer.cancel();
                statusTimer.purge();
                statusTimer = null;
            }
        } catch (Exception e) {
        }
    }

    //bytes转String
    private static String bytesToString(byte[] buf) {
        // Trims trailing zero bytes before decoding with the default charset. Example: a 4096-byte
        // buffer holding 30 bytes of text followed by zeros yields a 30-character string. An
        // all-zero buffer keeps one byte, and null or empty input gives null.
        if (buf == null) {
            return null;
        }
        if (buf.length == 0) {
            return null;
        }
        String strRet = null;
        //全为0时保留首字节
        int nRealLen = 1;
        //首先要获取真实的数据长度
        for (int i = (buf.length - 1); i >= 0; i--) {
            if (buf[i] != 0x00) {
                nRealLen = i + 1;
                break;
            }
        }
        strRet = new String(buf, 0, nRealLen);

        if (TextUtils.isEmpty(strRet)) {
            strRet = "";
        }
        return strRet;
    }

    //解析交易登录信息
    private void parseLoginInfo(JSONObject jo) {
        // Reads only the first data row; a null object, a missing or empty array, or a null row
        // leaves every field unchanged. Field 7154 keeps just its first character, so "10" gives
        // "1", and field 688 goes through setZTMS.
        if (jo == null) {
            return;
        }
        JSONArray datas = (JSONArray) jo.get("data");
        if (datas != null) {
            if (datas.isEmpty()) {
                return;
            }
            JSONObject da = (JSONObject) datas.get(0);
            if (da == null) {
                return;
            }
            session = da.getAsString("4");
            last_trade_date = da.getAsString("76");
            trade_date = da.getAsString("75");
            setKhmc(da.getAsString("74"));
            setZjzh(da.getAsString("51"));
            String tjd = da.getAsString("7154");
            if (TextUtils.isEmpty(tjd)) {
                mSupportTJD = "";
            } else {
                if (tjd.length() > 1) {
                    mSupportTJD = tjd.substring(0, 1);
                } else {
                    mSupportTJD = tjd;
                }
            }
            setZTMS(PbSTD.StringToInt(da.getAsString("688")));
        }
    }


    //获取交易连接状态对应的文本名称
    private String connectStatusName(int status) {
        // Maps the five connect states used in this class to their text keys; any other value,
        // such as the initial 1712, gives "".
        String text = "";
        switch (status) {
            case 1706:
                text = "Trade_Acc_NoNetWork";
                break;
            case 1708:
                text = "Trade_Acc_Reconnect";
                break;
            case 1710:
                text = "Trade_Acc_Wait_Reconnect";
                break;
            case 1707:
                text = "Trade_Acc_Alert";
                break;
            case 1709:
                text = "Trade_Acc_Connect";
                break;
        }
        return text;
    }

}
