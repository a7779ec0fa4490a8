/*
 * Acts as a single shared lookup point that answers string and JSON queries by pulling from the
 * current trade connection (PbJYDataManager), quote tables (PbHQDataManager), app-wide globals
 * (PbGlobalData), config beans and local files. It also holds a few values of its own: a string
 * key/value map, five risk-disclosure flags, an app version and an H5 resource version. Almost
 * every query first fetches the current trade data or user and falls back to "", -1, 0 or null
 * when there is none, so callers must treat these as "not available". Quote lookups parse the
 * market from a string and cast it to short before calling the quote manager.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.cloud.PbCloudDataTool;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.utils.PbMD5Util;
import com.galrero.uimanager.data.penetrating.PbDeviceMonitor;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.util.EncodingUtils;

/**
 * Singleton reached only through getInstance(). Its state lives for the whole process and is
 * shared by every caller.
 */
public class PbLocalDataAccess {

	/**
	 * Set by setAppVersionInfo and read back by getAppVersion. The "73" key in getDeviceInfoByKey
	 * reads PbGlobalData's app version instead, not this field.
	 */
	private String appVersion = "";
	/**
	 * All five flags start as true, so every showXxx query returns true until the matching
	 * setXxTradeConfirm call stores a different value.
	 */
	private boolean futureTradeConfirm = true;//期货风险揭示标志
	private boolean optionTradeConfirm = true;//期权风险揭示标志
	private boolean metalTradeConfirm = true;//贵金属风险揭示标志
	private boolean spotTradeConfirm = true;//现货风险揭示标志
	private boolean outsideTradeConfirm = true;//外盘交易风险揭示标志

    /**
     * Backing store for put/get/clear. It is created in the constructor, and put re-creates it if
     * it is ever null.
     */
    private HashMap<String, String> dataMap;
    private static final String TAG = "PbLocalDataAccess";


    /**
     * Starts empty. It is sent as "resVer" by getDeviceJsonInfo and returned for the "resVer" key
     * in getDeviceInfoByKey.
     */
    private String resVerForH5 = "";//H5资源包版本号

    private PbLocalDataAccess() {
        this.dataMap = new HashMap<String, String>();
    }

    /**
     * 单例模式
     */
    private static class PbLocalDataAccessHolder {
        /**
         * Holder idiom: the JVM initialises this nested class, and so creates the instance, only
         * on the first getInstance call. Class initialisation is guaranteed to run once, even with
         * several threads.
         */
        private static final PbLocalDataAccess INSTANCE = new PbLocalDataAccess();
    }

    public static PbLocalDataAccess getInstance() {
        return PbLocalDataAccessHolder.INSTANCE;
    }

    /*setter && getter*/
    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersionInfo(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * 设置期货风险揭示标志
     * @param isnotremind
     */
    public void setQHTradeConfirm(boolean isnotremind) {
        this.futureTradeConfirm = isnotremind;
    }

    /**
     * 设置外盘风险揭示标志
     * @param isnotremind
     */
    public void setWPTradeConfirm(boolean isnotremind) {
        this.outsideTradeConfirm = isnotremind;
    }

    /**
     * 设置期权风险揭示标志
     * @param isnotremind
     */
    public void setQQTradeConfirm(boolean isnotremind) {
        this.optionTradeConfirm = isnotremind;
    }

    /**
     * 设置贵金属风险揭示标志
     * @param isnotremind
     */
    public void setGJSTradeConfirm(boolean isnotremind) {
        this.metalTradeConfirm = isnotremind;
    }

    /**
     * 设置现货风险揭示标志
     * @param isnotremind
     */
    public void setXHTradeConfirm(boolean isnotremind) {
        this.spotTradeConfirm = isnotremind;
    }

    /**
     * 储存从jssdk接口得到的数据，存于Map中，供其他接口使用。
     * @param key 关键字
     * @param value 数据
     */
    public boolean put(String key, String value) {
        // Always returns true. A second put with the same key replaces the earlier value.
        if (dataMap == null) {
            dataMap = new HashMap<String, String>();
        }
        dataMap.put(key, value);

        return true;
    }

    /**
     * 提供其他java接口读取Map中保存的数据
     * @param key 关键字
     * @return 数据
     */
    public String get(String key) {

        //获取云端交易地址
        if (!TextUtils.isEmpty(key) && key.equals("PbKey_Condition_ServerUrl")) {
            // These three reserved keys are answered live from other managers and never read from
            // dataMap, so anything put under them is shadowed.
            return PbGlobalData.getInstance().getCloudTradeUrl();
        }
        //获取百度渠道
        else if (!TextUtils.isEmpty(key) && key.equals("baiduChannel")) {
            return PbGlobalData.getInstance().getBaiduMobAdChannel();
        }
        //当前交易连接的条件单服务类型
        else if (!TextUtils.isEmpty(key) && key.equals("PbKey_Condition_ServerType"))
        {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            // Without a current trade connection the service type is "" rather than null.
            if (tradeData == null) {
                return "";
            }
            return tradeData.mSupportTJD;
        }
        // Unknown keys and keys stored with a null value both come back as "", so callers cannot
        // tell a missing entry from an empty one.
        if (dataMap == null) {
            return "";
        }
        String ret = dataMap.get(key);
        if (ret != null) {
            return ret;
        }
        return "";
    }

    /**
     * 清除Map内的数据。
     */
    public void clear() {
        // Only empties dataMap. The risk flags, appVersion and resVerForH5 keep their values.
        dataMap.clear();
    }

    /**
     * 清除数据
     */
    public void clearAuthData(){
        // Clears only the cloud certification token held in PbGlobalData; dataMap is left
        // untouched.
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
    }

    /**
     * 获得交易当前交易的cid
     * @return
     */
    public int getTradeCurrentConnectionCID() {
        // Returns -1 when there is no current trade data, which callers can use as the "no
        // connection" marker.
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null )
        {
        	return currentTradeData.cid;
        }
        else
        {
        	return -1;
        }
    }

        /**
         * 获取当前交易账号
         * @param key
         * @return  找不到数据时返回null
         */
    public String getTradeCurrentAccountInfo(String key) {

        // Keys are matched case-insensitively. The result is null when there is no current user or
        // when the key matches none of the branches.
        String value = null;
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser == null)
            return null;

        if ("PbKey_Trade_Login_Type".equalsIgnoreCase(key)) {
            value = currentUser.getLoginType();
        }else if("PbKey_Trade_Login_Account_Type".equalsIgnoreCase(key)){
            value = currentUser.getAccountType();
        }
        else if ("PbKey_Trade_Login_Account".equalsIgnoreCase(key)) {
            value = currentUser.getAccount();
        }
        else if ("PbKey_Trade_Login_Password".equalsIgnoreCase(key)) {

        }
        else if ("PbKey_Trade_Server_NAME".equalsIgnoreCase(key)) {
            value = currentUser.getTradeServerName();
        }
        else if ("PbKey_Trade_Server_IP".equalsIgnoreCase(key)) {
            value = currentUser.getTradeServerIP();
        }
        else if ("PbKey_Trade_Server_XWLB".equalsIgnoreCase(key)) {
            value = currentUser.getXwlb();
        }

        else if ("PbKey_Trade_Server_Type".equalsIgnoreCase(key)) {
            value =  currentUser.getPPFType();
        }
        else if ("PbKey_Trade_Login_YunToken".equalsIgnoreCase(key)) {
            value = currentUser.regToken;
        }


        return value;
    }

    public void setTradeCurrentAccLoginOutState() {
        // Order matters here. The login flag is cleared on the trade data first. Then the user's
        // cid is read before the user is dropped from mUserArray, because that cid is the key used
        // to drop its entry from mTradeDataMap. Removal still runs when there is a user but no
        // trade data.
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null)
        {
        	currentTradeData.mTradeLoginFlag = false;
        }
        
        // 手动断开，删除用户
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            Integer cid = currentUser.getCid();
            PbJYDataManager.getInstance().mUserArray.remove(currentUser);
            PbJYDataManager.getInstance().mTradeDataMap.remove(cid);
        }
        // Runs whether or not a current user existed.
        PbJYDataManager.getInstance().resetGotoLoginType();
    }

    /**
     * Scans the current connection's step-option list for the first item whose "54" field equals
     * market and "63" field equals code (case-insensitive, both non-empty), then parses that
     * item's "244" field as an int. Returns -1 when there is no connection, no "data" array, or no
     * match.
     */
    public int getTradeMSSL(String code,String market){

        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return -1;
        }

        JSONObject stepOptionList = currentTradeData.GetStepOptionDealedList();

        JSONArray stepOptionListArray = (JSONArray) (stepOptionList.get("data"));

        if (stepOptionListArray == null) {
            PbLog.e(TAG, "getTradeMSSL---stepOptionList is null!");
            return -1;
        }

        int count = stepOptionListArray.size();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject stepOptionItem = (JSONObject) (stepOptionListArray.get(i));
                String marketID = stepOptionItem.getAsString("54");
                String code_temp = stepOptionItem.getAsString("63");

                if (!TextUtils.isEmpty(marketID) &&
                        !TextUtils.isEmpty(code_temp) &&
                        marketID.equalsIgnoreCase(market) &&
                        code_temp.equalsIgnoreCase(code)) {

                    String MSSL = stepOptionItem.getAsString("244");
                    return PbSTD.StringToInt(MSSL);
                }

            }

        }



        return -1;
    }


    /**
     * Uses the same first-match rule as getTradeMSSL, but returns the field named by key. It
     * returns "" when there is no connection, no list or no match; json-smart's getAsString gives
     * null when the matched item lacks that key.
     */
    public String getTradeContract(String key,String code,String market)
    {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return "";
        }

        JSONObject stepOptionList = currentTradeData.GetStepOptionDealedList();

        JSONArray stepOptionListArray = (JSONArray) (stepOptionList.get("data"));

        if (stepOptionListArray == null) {
            PbLog.e(TAG, "getTradeContract---stepOptionList is null!");
            return "";
        }

        int count = stepOptionListArray.size();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject stepOptionItem = (JSONObject) (stepOptionListArray.get(i));
                String marketID = stepOptionItem.getAsString("54");
                String code_temp = stepOptionItem.getAsString("63");

                if (!TextUtils.isEmpty(marketID) &&
                        !TextUtils.isEmpty(code_temp) &&
                        marketID.equalsIgnoreCase(market) &&
                        code_temp.equalsIgnoreCase(code)) {

                    return stepOptionItem.getAsString(key);
                }

            }

        }

        return "";
    }


    /**
     * 根据交易市场，获取交易GDZH
     * @param market 交易市场
     * @return GDZH
     */
    public String getTradeGDZH(String market) {

        // Returns "" without a current trade connection; otherwise the lookup is left to the trade
        // data, with an empty second argument.
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        if (currentTradeData == null) {
            return "";
        }
        return currentTradeData.GetGDZHFromMarket(market,"");
    }
    
    /**
     * 根据交易市场，获取交易XWH
     * @param market 交易市场
     * @return XWH
     */
    public String getTradeXWH(String market) {

        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        if (currentTradeData == null) {
            return "";
        }
        return currentTradeData.GetXWHFromMarket(market);
    }
    
    public String getCurrentJYGT()
    {
    	 // Returns the current connection's mJYGT, or "" when there is no connection.
    	 PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
    	 if (currentTradeData == null) {
    	     return "";
    	 }
    	 return currentTradeData.mJYGT;
    }
    
    public void resetKeepAccOnlineTimer() {
        PbJYDataManager.getInstance().resetOnlineTime();
    }


    /**
     * Maps a trade code/market to quote code, market and name as a JSON string. The mapping comes
     * from the live trade data when connected and from the static PbTradeData table otherwise.
     * Stock options with an option record also get "stockCode" and "stockMarket". In the
     * connected-but-unmapped case all three fields are "", so HQMarket is a string there but a
     * number in the other branches.
     */
    public String getHQInfo(String tradeCode,String tradeMarket)
    {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null)
        {
            JSONObject hqInfo = new JSONObject();

            PbCodeInfo hqCodeInfo = currentTradeData.getHQCodeInfoFromTrade(tradeMarket, tradeCode);

            if (hqCodeInfo != null)
            {
               hqInfo.put("HQCode", hqCodeInfo.ContractID);
               hqInfo.put("HQMarket", hqCodeInfo.MarketID);
               PbStockRecord stockRecord = new PbStockRecord();
               getHQDataInternal( stockRecord, hqCodeInfo.MarketID, hqCodeInfo.ContractID);
                // The quote fetch's success flag is ignored; the name is read from the record
                // either way.
                hqInfo.put("HQName", stockRecord.ContractName);

               if (PbDataTools.isStockQiQuan(hqCodeInfo.MarketID) && stockRecord.OptionRecord != null) {
                   hqInfo.put("stockCode" , stockRecord.OptionRecord.StockCode);
                   hqInfo.put("stockMarket" , stockRecord.OptionRecord.StockMarket);
               }

                return hqInfo.toJSONString();
            }
            else
            {
                hqInfo.put("HQCode", "");
                hqInfo.put("HQMarket", "");
                hqInfo.put("HQName", "");

                return hqInfo.toJSONString();

            }
        }
        else
        {
            // The StringBuffers act as out-parameters. The static call writes the quote code and
            // name into them and returns the quote market as an int.
            StringBuffer hQCode = new StringBuffer();
            StringBuffer hQName = new StringBuffer();
            int hQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, hQCode, hQName);
            String code = hQCode.toString();
            String name = hQName.toString();

            JSONObject hqInfo = new JSONObject();

            hqInfo.put("HQCode", code);
            hqInfo.put("HQMarket",hQMarket);
            // In this branch the name comes from the static mapping, not from the quote record as
            // in the connected branch.
            hqInfo.put("HQName", name);
            PbStockRecord stockRecord = new PbStockRecord();
            getHQDataInternal( stockRecord, (short) hQMarket, code);
            if (PbDataTools.isStockQiQuan(hQMarket) && stockRecord.OptionRecord != null) {
                hqInfo.put("stockCode" , stockRecord.OptionRecord.StockCode);
                hqInfo.put("stockMarket" , stockRecord.OptionRecord.StockMarket);
            }

            return hqInfo.toJSONString();
        }

    }



    /**
     *获取资金信息
     * @param index
     * @return
     */
    public String getJBZJData(int index){

        // Returns "" when there is no connection, either money structure or its "data" array is
        // missing, or no currency entry is flagged as main.
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        if (currentTradeData == null) {
            return "";
        }

        JSONObject moneyStruct = currentTradeData.GetMoney();
        JSONObject bcMoneyStruct = currentTradeData.GetBCMoney();

        if(moneyStruct==null||bcMoneyStruct==null){
            return "";
        }
        JSONArray moneyStructArray = ((JSONArray) moneyStruct.get("data"));
        if (moneyStructArray == null) {
            return "";
        }

        JSONArray bcMoneyStructArray = ((JSONArray) bcMoneyStruct.get("data"));
        if (bcMoneyStructArray == null) {
            return "";
        }

        /**
         * 遍历资金，计算币种
         */
        int count = moneyStructArray.size();
        int bccount = bcMoneyStructArray.size(); //总币种个数
        JSONObject result = null; //结果集
        // The main currency is the first currency entry whose "7020" field is "1". Only its "56"
        // and "57" fields seed the result, and any later flagged entry is ignored.
        for(int i=0;i<bccount;i++)
        {
            JSONObject item_tmp = (JSONObject)bcMoneyStructArray.get(i); //币种信息结构
            if (item_tmp != null)
            {
                String isMain = item_tmp.getAsString("7020");
                if (!TextUtils.isEmpty(isMain) && isMain.equalsIgnoreCase("1"))
                {
                    result = new JSONObject();
                    String bz = item_tmp.getAsString("56"); //币种编号
                    String bzmc = item_tmp.getAsString("57"); //币种名称
                    result.put("56", bz);
                    result.put("57", bzmc);
                    break;
                }
            }
        }

        if (result == null) {
            return "";
        }
        String calculateFieldsString = PbTradeConfigJson.getInstance().getWPCalculateFields();
        // The config string is split on commas. Each listed field is summed across all money items
        // after conversion into the main currency.
        String [] calculateFields = calculateFieldsString.split("\\,");// 要计算的字段IDs

        // For each money item, this loop finds the currency entry with the same "56" value and
        // uses that entry's "7019" value as the multiplier. Items with an empty currency or no
        // matching entry add nothing.
        for (int i=0; i<count; i++)
        {
            JSONObject moneyItemStruct = (JSONObject) moneyStructArray.get(i);

            if (moneyItemStruct != null)
            {
                String bz = moneyItemStruct.getAsString("56");
                for (int j = 0; j < bccount; j++) {
                    JSONObject item_tmp = (JSONObject) bcMoneyStructArray.get(j); //币种信息结构
                    if (item_tmp != null && !TextUtils.isEmpty(bz))
                    {
                        String bzbh = item_tmp.getAsString("56"); //币种编号
                        if(bz.equalsIgnoreCase(bzbh))
                        {
                            String bzhl = item_tmp.getAsString("7019");

                            //计算指定字段
                            for (int k = 0; calculateFields != null && k < calculateFields.length; k++)
                            {
                                String value = moneyItemStruct.getAsString(calculateFields[k]);
                                if (TextUtils.isEmpty(value)) {
                                    continue;
                                }
                                //加值算法: 对应字段的值*币种换算值,再加上目前此字段的已存在的值
                                double value_dbl = (double)PbSTD.StringToValue(value)*PbSTD.StringToValue(bzhl);
                                double newValue_dbl = value_dbl+PbSTD.StringToValue(result.getAsString(calculateFields[k])); //计算字段的值
                                String newValue = new DecimalFormat("0.00").format(newValue_dbl);
                                result.put(calculateFields[k], newValue);
                            }
                            break;
                        }
                    }
                }
            }


        }

        return result.toJSONString();
    }

    
    public String getGPTradeMarketFromHQCode(String hQCode)
    {
    	// Passed straight to PbGlobalData.
    	return PbGlobalData.getInstance().getGPTradeMarketFromHQCode(hQCode);
    }
    
    /**
     * 获取已登录的交易账号信息
     * @return
     */
    public String getTradeConnectionAccountInfo() {

        // Builds a JSON array with one object per logged-in user, carrying login type, account
        // type, account, server name, server IP and cid. Returns "" when no user is logged in.
        ArrayList<PbUser> users = PbJYDataManager.getInstance().getAlreadyLoginUserArray();

        if (users != null && !users.isEmpty())
        {
            JSONArray accountsArray = new JSONArray();

        	for (int i = 0; i < users.size(); i++){
                PbUser user = users.get(i);

                JSONObject account = new JSONObject();

                account.put("PbKey_Trade_Login_Type",user.getLoginType());
                account.put("PbKey_Trade_Login_Account_Type",user.getAccountType());
                account.put("PbKey_Trade_Login_Account",user.getAccount());
                account.put("PbKey_Trade_Server_NAME",user.getTradeServerName());
                account.put("PbKey_Trade_Server_IP",user.getTradeServerIP());
                account.put("PbKey_Trade_Login_CID",user.getCid());
                accountsArray.add(account);
            }

            return accountsArray.toJSONString();
        }
        else {
            return "";
        }
    }


    /**
     * 交易是否已经连接
     * @param cid
     * @return
     */
    public boolean getIsTradeConnected (int cid) {

        // Passed straight to PbJYDataManager.
        return PbJYDataManager.getInstance().isTradeConnected(cid);
    }

    //获取价格倍率
    public int getHQPriceRate(String code,String hqmarket)
    {
        // The market string is parsed and then cast to short, so values outside the short range
        // wrap. A missing name-table item logs an error and yields 0.
        short market = (short) PbSTD.StringToInt(hqmarket);
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(market, code);
        if (item == null) {
            PbLog.e(TAG, "getHQPriceRate error!");
            return 0;
        }
            return item.PriceRate;

    }


    public String getHQDueDate(String code,String hqmarket)
    {
        // The PbCodeInfo is built only to carry the short market. The due date exists only when
        // quote data is found and the record has an option record; otherwise the result is "".
        PbCodeInfo codeInfo = new PbCodeInfo((short) PbSTD.StringToInt(hqmarket), code);
        PbStockRecord stockRecord = new PbStockRecord();
        boolean isDataExist = getHQDataInternal( stockRecord, codeInfo.MarketID, code);
        if (isDataExist && stockRecord.OptionRecord != null) {

            return PbViewTools.formatDateFromINT(stockRecord.OptionRecord.StrikeDate);
        }

        return "";
    }

    public int getHQPriceDecimal(String code,String hqmarket)
    {
        short market = (short) PbSTD.StringToInt(hqmarket);
        // Returns 0 when the name table has no item, which cannot be told apart from a real 0
        // decimal count.
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(market, code);
        if (item == null){
            return 0;
        }

        return item.PriceDecimal;
    }

    public int getHQGroupFlag(String code,String hqmarket)
    {
        short market = (short) PbSTD.StringToInt(hqmarket);
        // A missing item yields 0, and the gold and spot classifiers below pass that 0 on as a
        // group flag.
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(market, code);
        if (item == null){
            return 0;

        }

        return item.GroupFlag;
    }


    public String getHQZDInfo(String code,String hqmarket)
    {
        short market = (short) PbSTD.StringToInt(hqmarket);
        PbStockRecord stockRecord = new PbStockRecord();
        // Unlike the other quote queries, this passes -1 rather than 0 as the last argument and
        // ignores the result, so the JSON is built from whatever the record holds.
        PbHQDataManager.getInstance().getHQData(stockRecord, market, code, -1);
        String ZD =  PbViewTools.getStringByFieldID(stockRecord, 32); //涨跌
        String ZDF =  PbViewTools.getStringByFieldID(stockRecord, 24); //涨跌幅

        JSONObject zdInfo = new JSONObject();
        zdInfo.put("HQZD" ,ZD);
        zdInfo.put("HQZDF" ,ZDF);
        return zdInfo.toJSONString();
    }

    public String getHQNowPrice(String code,String hqmarket)
    {
        short market = (short) PbSTD.StringToInt(hqmarket);
        PbStockRecord stockRecord = new PbStockRecord();
        // The found/not-found result is ignored; the price text comes from the record as it stands
        // after the fetch.
        getHQDataInternal( stockRecord, market, code);
        return PbViewTools.getStringByFieldID(stockRecord, 5); //最新价
    }

    public String getHQLastBasePrice(String code,String hqmarket)
    {
        short market = (short) PbSTD.StringToInt(hqmarket);
        PbStockRecord stockRecord = new PbStockRecord();
        getHQDataInternal( stockRecord, market, code);

        // The base price is formatted with the record's own PriceDecimal and PriceRate, and is
        // passed as both arguments of getStringByPrice.
        int basePrice = PbDataTools.getLastBasePrice(stockRecord);
        return PbViewTools.getStringByPrice(basePrice,basePrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
    }

    /**
     *0 表示 黄金TD, 1 表示 黄金现货
     * @param code
     * @param hqmarket
     * @return -1 表示即不是TD,也不是现货
     */
    public int isGoldFutureOrSpot(String code,String hqmarket)
    {
        short market = (short) PbSTD.StringToInt(hqmarket);
        // The group flag comes from getHQGroupFlag, which parses hqmarket again. The TD check runs
        // first, so it wins if both checks would match.
        int groupFlag = getHQGroupFlag( code, hqmarket);

        if (PbDataTools.isStockSHGoldTD(market,groupFlag)) {

            return 0;
        }
        else  if (PbDataTools.isStockSHGoldXH(market,groupFlag)) {

            return 1;
        }

        return -1;
    }

    /**
     *0 表示 期货和钞汇, 1 表示 债券
     * @param code
     * @param hqmarket
     * @return -1 表示即不是期货钞汇,也不是债券
     */
    public int isSpotQHorZQRule(String code,String hqmarket)
    {
        short market = (short) PbSTD.StringToInt(hqmarket);
        // The cash-futures check uses market and group flag, while the second check uses the
        // market alone.
        int groupFlag = getHQGroupFlag( code, hqmarket);

        if (PbDataTools.isStockCash_QH(market,groupFlag)) {

            return 0;
        }
        else  if (PbDataTools.isStockCash_GuPiao(market)) {

           return 1;
        }

        return -1;
    }
    
    public int getOptionStrikeUnit(String code,String hqmarket)
    {
    	short market = (short) PbSTD.StringToInt(hqmarket);
    	
    	PbStockRecord stockRecord = new PbStockRecord();
        // Yields the record's Multiplier when quote data is found, else 1; the local is named
        // basePrice but holds the multiplier.
        int basePrice = getHQDataInternal( stockRecord, market, code)?stockRecord.Multiplier:1;
        
        return basePrice;
    }

    private boolean getHQDataInternal(PbStockRecord stockRecord,short mMarket,String code) {
        // Most quote queries go through here with 0 as the last argument. The return value tells
        // whether data was found for the record.
        return PbHQDataManager.getInstance().getHQData(stockRecord, mMarket, code, 0);
    }

    public String getAppCertifyInfo(String key){
        // key must be non-null because equalsIgnoreCase is called on it. The keys are distinct, so
        // at most one branch assigns, and an unmatched key gives "".
        String value = "";

        if (key.equalsIgnoreCase("PbKey_H5_Home_Auth_LoginName")) {
            value = PbGlobalData.getInstance().getLoginName();
        }
        if (key.equalsIgnoreCase("PbKey_H5_Home_Auth_Token")) {
            value = PbGlobalData.getInstance().getCloudCertifyToken();
        }
        if (key.equalsIgnoreCase("PbKey_H5_Home_Auth_UserId")) {
            value = PbGlobalData.getInstance().getCloudCertifyUserId();
        }
        return value;
    }


	/**
	 * 判断fileName是否存在
	 * @param fileName --文件名称
	 */
	public boolean isHasLocalFile(String fileName) {
		// A negative size means the file is absent, so an existing empty file still counts as
		// present. A new PbFileService is made from the global context on each call.
		PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
		int size = fileService.getFileSize(fileName);
		if (size < 0) {
			return false;
		} else {
			return true;
		}
	}

    /**
     * 查询期货是否展示风险揭示
     */
    public boolean showFutureTradeConfirm()
    {
        // Each show query returns the flag exactly as its setter last stored it, with no inversion
        // of the isnotremind argument.
        return futureTradeConfirm;
    }

    /**
     * 查询期权是否展示风险揭示
     */
    public boolean showOptionTradeConfrim()
    {
        return optionTradeConfirm;
    }

    /**
     * 查询贵金属是否展示风险揭示
     */
    public boolean showMetalTradeConfrim()
    {
        return metalTradeConfirm;
    }

    /**
     * 查询现货是否展示风险揭示
     */
    public boolean showSpotTradeConfrim()
    {
        return spotTradeConfirm;
    }

    /**
     * 查询外盘是否展示风险揭示
     */
    public boolean showOutsideTradeConfrim()
    {
        return outsideTradeConfirm;
    }



    /**
     * 设置H5资源包版本信息
     * @param resVer
     */
    public void setResVerForH5(String resVer){
        // Stored as given, with no check; later device-info calls pick up the new value.
        resVerForH5 = resVer;
    }


    /**
     * 获取手机设备号信息
     * @return
     */
    public String getDeviceJsonInfo(){

        // Defaults are no supervision device data and addPublicSign set to true.
        return getDeviceJsonInfo(false,true);
    }
    /**
     * 获取手机设备号信息
     * @return json字符串数据
     */
    public String getDeviceJsonInfo(boolean needMonitor,boolean addPublicSign) {
        String deviceNo = PbGlobalData.getInstance().getPhoneNum();

        String jgid = PbGlobalData.getInstance().getJGID();

        // The map collects jgid (only when non-null), sdkVer, resVer and, when obtainable,
        // deviceToken before being handed to PbGlobalData for the final JSON.
        HashMap<String, String> map = new HashMap<String, String>();

        if (jgid != null) {
            map.put("jgid",jgid);
        }

        map.put("sdkVer", PbGlobalData.getInstance().getInnerVersion());

        map.put("resVer", resVerForH5);

        try {
            String deviceToken = getRegistrationID(PbGlobalData.getInstance().getContext());
            map.put("deviceToken",deviceToken);
        } catch (Throwable throwable) {
            PbLog.d(TAG,"没有集成jiguang,不传递getRegistrationID");
        }

        //穿透式监管需要的设备信息
        if (needMonitor){

            // Supervision data is keyed to the user of the current cid, not to getCurrentUser, and
            // is gathered only when that user has a non-empty PPF type.
            int cid = PbJYDataManager.getInstance().getCurrentCid();

            PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);

            if (user != null && !TextUtils.isEmpty(user.getPPFType())){

                String ppfType = user.getPPFType();
                String environment = PbGlobalData.getInstance().getPenetratingEnvironment();

                PbLog.d("PbDeviceMonitor", "getDeviceJsonInfo. cid: "+cid+" ppftype:"+ppfType+" environment:"+environment);

                HashMap<String,String> earlyWarnInfo = PbDeviceMonitor.getInstance().syncGetDeviceInfo(ppfType,environment);

                if (!earlyWarnInfo.isEmpty()){
                    Iterator<String> iterator = earlyWarnInfo.keySet().iterator();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        String value = earlyWarnInfo.get(key);
                        // Only non-empty values are copied, and they replace any earlier entry
                        // with the same key, such as jgid.
                        if (!TextUtils.isEmpty(value)){
                            map.put(key,value);
                            PbLog.d("PbDeviceMonitor",key+":"+value);
                        }
                    }
                }
            }
        }

        PbUser user = PbJYDataManager.getInstance().getCurrentUser();

        // userCode stays "" when there is no current user.
        String userCode = "";
        if (user !=null){
            userCode = user.c;
        }

        return PbGlobalData.getInstance().getDeviceJsonInfo(userCode,deviceNo,map,addPublicSign,false);
    }

    /**
     * 获取极光推送唯一ID
     * 用户同意隐私政策后才可获取，否则返回空字符串。
     * @return
     */
    public String getRegistrationID(Context context){

        // Before the user agrees to the privacy policy this returns "" without calling the push
        // SDK at all.
        if (PbGlobalData.getInstance().bUserAgreePrivacy()){
            String jgid = JPushInterface.getRegistrationID(context);
            PbLog.d("JIGUANG","getRegistrationID: agree privacy，can getRegistrationID="+jgid);
            return jgid;
        }else {
            PbLog.d("JIGUANG","getRegistrationID: not agree privacy，can not getRegistrationID");
            return "";
        }
    }

    /**
     * 根据字段获取设备信息
     * @param androidKey
     * @return
     */
    public String getDeviceInfoByKey(String androidKey){
        // Keys are compared case-insensitively and checked in order; a null, empty or unknown key
        // returns "".
        if(TextUtils.isEmpty(androidKey))
            return "";

        //极光id
        if(androidKey.equalsIgnoreCase("jgid")){
            String jgid = PbGlobalData.getInstance().getJGID();
            if (jgid != null) {
                return jgid;
            }
            return "";
        }
        //SDK版本号
        if(androidKey.equalsIgnoreCase("sdkVer")){
            return PbGlobalData.getInstance().getInnerVersion();
        }

        //资源包版本号
        if(androidKey.equalsIgnoreCase("resVer")){
            return resVerForH5;
        }

        //消息推送唯一性标识
        if(androidKey.equalsIgnoreCase("deviceToken")){
            String deviceToken = "";
            try {
                // Uses the same Throwable catch as getDeviceJsonInfo. The token stays "" when the
                // push library is absent or privacy consent is missing.
                deviceToken = getRegistrationID(PbGlobalData.getInstance().getContext());

            } catch (Throwable throwable) {

                PbLog.d(TAG,"没有集成jiguang,不传递getRegistrationID");
            }

            return deviceToken;
        }

        //手机号码
        if(androidKey.equalsIgnoreCase("281")){
            String strPhoneNum = PbGlobalData.getInstance().getPhoneNum();  // 当前手机号码

            return strPhoneNum;
        }

        //产品名称
        if(androidKey.equalsIgnoreCase("254")){

            PbUser user = PbJYDataManager.getInstance().getCurrentUser();

            // The product is looked up with "" when there is no current user.
            String userCode = "";
            if (user !=null){
                userCode = user.c;
            }

            return PbGlobalData.getInstance().getProduct(userCode); // 当前产品
        }

        //应用版本号
        if(androidKey.equalsIgnoreCase("73")){
            return PbGlobalData.getInstance().getAppVersion();
        }

        //SDK内部版本号
        if(androidKey.equalsIgnoreCase("7055")){
            return PbGlobalData.getInstance().getInnerVersion();
        }

        //设备类型
        if(androidKey.equalsIgnoreCase("255")){
            // Fixed value, returned as its decimal string.
            int deviceType = 3;
            return deviceType + "";
        }

        //本地IP
        if(androidKey.equalsIgnoreCase("71")){
            return PbGlobalData.getInstance().getLocalIpAddress(true, true); // 本机IP
        }

        //mac地址
        if(androidKey.equalsIgnoreCase("72")){
            return PbGlobalData.getInstance().getLocalMacAddress();         // 设备MAC
        }

        //设备唯一标识
        if(androidKey.equalsIgnoreCase("445")){
            return PbTradeConfigJson.getInstance().getUniqueIdentifier();
        }

        //IMEI
        if(androidKey.equalsIgnoreCase("70")){
            return PbGlobalData.getInstance().getIMEI(true); // 设备IMEI
        }

        //IMSI
        if(androidKey.equalsIgnoreCase("1000")){
            return PbGlobalData.getInstance().getIMSI();  // 设备IMSI
        }

        //获取手机系统型号
        if(androidKey.equalsIgnoreCase("7010")){
            return PbGlobalData.getInstance().getAndroidInfo();  // 设备信息
        }

        return "";
    }

    public String getCloudReqAuthInfo(){
        // Each call produces a fresh timestamp and random value, so two calls never need to give
        // the same signature. The sign is computed from authCode, uid, time and seq in that order,
        // and auth-ver is the fixed "101".
        String auth_uid = PbCloudDataTool.getCloudReqAuthUUID();//用户身份标识,uuid
        String auth_time = PbCloudDataTool.getCurrentTimeStamp();//用户时间戳
        String auth_seq = PbCloudDataTool.getRandom(0);//用户随机数
        String authCode = PbCloudDataTool.getAuthCode();//用户规定字符串
        String auth_sign = PbCloudDataTool.getCloudReqAuthSign(authCode,auth_uid,auth_time,auth_seq);//用户签名
        //组装成参数
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("auth-uid", auth_uid);
        jsonObject.put("auth-time", auth_time);
        jsonObject.put("auth-seq", auth_seq);
        jsonObject.put("auth-sign", auth_sign);
        jsonObject.put("auth-ver", "101");

        return jsonObject.toJSONString();
    }

    public String readConfig(String fileName){
        // The name is passed as a path to readFileWithPath, using a new PbFileService built from
        // the global context.
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        return fileService.readFileWithPath( fileName);
    }


    /**
     * 获取最近N个的主力合约
     * @param num
     * @return
     */
    public String getHQZLHYWithNum(int num)
    {
        // A count of zero or less means "all entries".
        if (num <= 0) {
            num = Integer.MAX_VALUE;
        }
        ArrayList<Short> markets = PbFuturesConfigBean.getInstance().getZLHYMarketList();
        ArrayList<String> codes = PbFuturesConfigBean.getInstance().getZLHYCodeList();

        // Markets and codes are paired by index, and the count is bounded only by the code list,
        // so the market list must be at least as long. Example: num 3 with 5 codes scans 3 pairs,
        // and if one pair is missing from the name table only 2 items are emitted.
        int count = Math.min(num,codes.size());

        JSONArray jsonArray = new JSONArray();
        for (int i=0; i< count; i++) {

            short marketID = markets.get(i); //返回配置文件中的定义的主力合约
            String code = codes.get(i);
            PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(marketID, code);
            if (nameTableItem != null) {
                String name = nameTableItem.ContractName;
                JSONObject item = new JSONObject();
                item.put("code",code);
                // Market is emitted as a string here; extCode comes from the name table.
                item.put("market",PbSTD.IntToString(marketID));
                item.put("name",TextUtils.isEmpty(name) ? "" : name);
                item.put("extCode",nameTableItem.ExchContractID);
                jsonArray.add(item);
            }

        }

        return jsonArray.toJSONString();
    }

    /**
     * 报价详情展示最近浏览的合约
     * @param num
     * @return
     */
    public String getHQDetailRecentBrowsed(int num)
    {
        // Clamps num to 1..9: zero or a negative value becomes 9, anything at or above 9 becomes
        // 9, and 4 stays 4.
        if (num <= 0){
            num = 9;
        }
        if (num >= 9)
        {
            num = 9; //最多9个
        }

        PbLog.d(TAG,"Start readFile");
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());

        // Unlike most methods here, failure gives null rather than "": a missing file, a failed
        // read or a failed parse all return null.
        int maxlen = fileService.getFileSize("PbHomeThreeContracts.json");
        if(maxlen<0)
        {
            return null;
        }
        byte retBuf[] = new byte[maxlen+1];
        String retStr = null;
        int ret = fileService.readFile("PbHomeThreeContracts.json",retBuf);
        if (ret == -1){
            return null;
        }
        retStr = EncodingUtils.getString(retBuf,"UTF-8");

        try {
            // A root that is not an array, or an entry that is not an object, throws a
            // ClassCastException that the catch turns into null. The first listCount entries are
            // copied unchanged.
            JSONArray listJson = (JSONArray)JSONValue.parse(retStr);
            if(listJson == null )
                return null;
            JSONArray jsonArray = new JSONArray();
            int listCount = Math.min(num,listJson.size()); //取配置数和max的最小值
            for (int i=0; i<listCount;i++) {
                JSONObject dicItem = (JSONObject) (listJson.get(i));
                jsonArray.add(dicItem);
            }

            return jsonArray.toJSONString();
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * 获取自选合约列表
     * @param num
     * @return
     */
    public String getSelfStock(int num)
    {
        // A count of zero or less means "all entries".
        if (num <= 0) {
            num = Integer.MAX_VALUE;
        }
        ArrayList<PbCodeInfo> defaultStockList = PbNewSelfDataManager.getInstance().getAllSelfStockList();

        // An empty or missing list gives null. A list whose entries are all absent from the name
        // table gives "[]".
        if (defaultStockList == null || defaultStockList.size() <= 0){
            return null;
        }

        ArrayList<PbCodeInfo> stocks = new ArrayList<PbCodeInfo>();
        // Iterates a local copy, so structural changes to the manager's list during the loop do
        // not reach this iteration.
        stocks.addAll(defaultStockList);

        int listCount = Math.min(num,stocks.size());
        int count = 0;
        JSONArray jsonArray = new JSONArray();
        for(PbCodeInfo item : stocks)
        {
            JSONObject obj = new JSONObject();
            PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(item.MarketID, item.ContractID);
            if (nameTableItem == null)
            {
                continue;
            }

            obj.put("name",TextUtils.isEmpty(nameTableItem.ContractName) ? "" : nameTableItem.ContractName );
            // Market is stored as a number here, unlike the string form in getHQZLHYWithNum, and
            // extCode comes from the PbCodeInfo, not from the name table.
            obj.put("market",item.MarketID);
            obj.put("code", item.ContractID);
            obj.put("extCode", item.ExchContractID);

            jsonArray.add(obj);
            // Only emitted entries count toward the limit. Example: num 2 over [A (no name-table
            // item), B, C, D] emits B and C.
            if(++ count >= listCount)
            {
                break;
            }
        }

        return jsonArray.toJSONString();
    }

    /**
     * 根据进程标识得到对应处理标识
     * @param processIdentifier 进程标识
     * @return 对应处理标识
     */
    public String getProcessUUID(String processIdentifier)
    {
        // The same identifier on the same device always maps to the same hash. A null identifier
        // is concatenated as the text "null".
        String md5 = PbGlobalData.getInstance().getIMEI(true) + processIdentifier;

        md5 = PbMD5Util.MD5(md5);

        return md5;
    }

}
