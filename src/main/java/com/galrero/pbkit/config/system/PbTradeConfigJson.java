/*
 * Reads the trade configuration file through a lazily created singleton and hands out typed values
 * from it. The values come from the common, futures, stock, stock option, gold, foreign-market and
 * cash sections. Each section is wrapped once in its own PbConfigBaseJson on first use, and every
 * getter reads through that wrapper with a default. Some results are memoised in fields: the two
 * timeouts, the appropriateness section, the market mappings and the market code rules.
 * reloadConfig never clears these fields, so values already cached survive a reload.
 * setupTradeMarket has to run before the first market lookup for its data to reach the two market
 * caches.
 */
package com.galrero.pbkit.config.system;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeConfigJson extends PbConfigBaseJson {

    //公共节点
    private PbConfigBaseJson commonConfig;
    //期货节点
    private PbConfigBaseJson futureConfig;
    //港股节点
    private PbConfigBaseJson stockConfig;
    //期权节点
    private PbConfigBaseJson stockOptionConfig;
    //黄金节点
    private PbConfigBaseJson goldConfig;
    //外盘节点
    private PbConfigBaseJson waipanConfig;
    //现金节点
    private PbConfigBaseJson cashConfig;

    /**
     * Cache from trade market id to its list of quote market ids, filled one key at a time by
     * getHQMarketsFromTradeMarket. Only keys whose array exists in the config are stored.
     */
    private HashMap<String, ArrayList<Integer>> hqMarketsByTradeMarket;
    /**
     * Reverse lookup from quote market id to trade market id, built in one pass over the whole
     * trademarket section on the first getTradeMarketFromHqMarket call.
     */
    private HashMap<Integer, String> tradeMarketByHqMarket;
    /**
     * Market code rules keyed by quote market id string, built once by getHQMarketRules.
     */
    private HashMap<String, String[]> hqMarketRules;

    //缓存变量
    private int wtTimeout = -1;
    /**
     * Like wtTimeout, -1 means "not read yet". Any non-positive value makes the getter read the
     * config again.
     */
    private int gjTimeout = -1;
    /**
     * Cached appropriate section of the common config, shared by both readAppropriateField
     * methods.
     */
    private JSONObject appropriateSection; //适当性公告

    /**
     * Created on the first getInstance call from the global context, then returned on every later
     * call.
     */
    private static PbTradeConfigJson instance;

    public static PbTradeConfigJson getInstance() {
        if (instance == null){
            // The file name here must match the one reloadConfig passes to the base class.
            instance = new PbTradeConfigJson(PbGlobalData.getInstance().getContext(), "PbTradeConfig.json");
        }
        return instance;
    }

    private PbTradeConfigJson(Context context, String fileName){
        // The base class loads the named file. The section wrappers below are created from it
        // later, on demand.
        super(context, fileName);
    }

    public void reloadConfig(){
       // Only the base data is reloaded. Section wrappers, timeouts, market maps and
       // appropriateSection kept in this object's fields stay as they were.
       super.reloadConfig("PbTradeConfig.json");
    }


    //公共节点
    private PbConfigBaseJson getCommonConfig(){
        // The wrapper is built once from the common section as it stands at first use and reused
        // afterwards.
        if (commonConfig == null){
            commonConfig = new PbConfigBaseJson(PbGlobalData.getInstance().getContext(),
                    readSectionJSONObject("common"));
        }
        return commonConfig;
    }

    //期货节点
    private PbConfigBaseJson getFutureConfig(){
        // Same lazy pattern as getCommonConfig, for the futures section.
        if (futureConfig == null){
            futureConfig = new PbConfigBaseJson(PbGlobalData.getInstance().getContext(),
                    readSectionJSONObject("futureConfig"));
        }
        return futureConfig;
    }

    //港股节点
    private PbConfigBaseJson getStockConfig(){
        if (stockConfig == null){
            stockConfig = new PbConfigBaseJson(PbGlobalData.getInstance().getContext(),
                    readSectionJSONObject("stockConfig"));
        }
        return stockConfig;
    }

    //港股期权节点
    private PbConfigBaseJson getStockOptionConfig(){
        if (stockOptionConfig == null){
            stockOptionConfig = new PbConfigBaseJson(PbGlobalData.getInstance().getContext(),
                    readSectionJSONObject("stockOptionConfig"));
        }
        return stockOptionConfig;
    }

    //现金节点
    PbConfigBaseJson getCashConfig(){
        if (cashConfig == null){
            cashConfig = new PbConfigBaseJson(PbGlobalData.getInstance().getContext(),
                    readSectionJSONObject("cashConfig"));
        }
        return cashConfig;
    }

    //黄金节点
    private PbConfigBaseJson getGoldConfig(){
        if (goldConfig == null){
            goldConfig = new PbConfigBaseJson(PbGlobalData.getInstance().getContext(),
                    readSectionJSONObject("goldConfig"));
        }
        return goldConfig;
    }

    //外盘节点
    private PbConfigBaseJson getWaipanConfig(){
        if (waipanConfig == null){
            waipanConfig = new PbConfigBaseJson(PbGlobalData.getInstance().getContext(),
                    readSectionJSONObject("waipanConfig"));
        }
        return waipanConfig;
    }
    /**
     * 获取委托超时时间
     */
    public int getWtTimeout(){
        final int default_value = 10;
        // A configured value of 0 or less is stored as is, so it fails this test on the next call
        // and the config is read again. For example, wtTimeOut set to 0 gives 10 on every call.
        if (wtTimeout <= 0){
            wtTimeout = getCommonConfig().readSectionInt("wtTimeOut", default_value);
        }
        return (wtTimeout > 0 ? wtTimeout : default_value);
    }

    /**
     * 获取查询超时时间
     */
    public int getGjTimeout(){
        final int default_value = 10;
        // Mirrors getWtTimeout for the query timeout, with the same default of 10 and the same
        // re-read on non-positive values.
        if (gjTimeout <= 0){
            gjTimeout = getCommonConfig().readSectionInt("gjTimeOut", default_value);
        }
        return (gjTimeout > 0 ? gjTimeout : default_value);
    }

    //获取Biom设备唯一标识
    public String getUniqueIdentifier(){
        return getCommonConfig().readFieldString("login", "uniqueIdentifier");
    }

    //获取交易风险揭示书Title
    public String getTradeRiskBookTitle(){
        return getCommonConfig().readFieldString("login", "tradeRiskBookTitle", "电子交易风险揭示书");
    }

    //获取交易Title2
    public String getTradeTitle2(){
        return getCommonConfig().readFieldString("login", "tradeTitle2", "");
    }

    //获取交易Url2
    public String getTradeUrl2(){
        return getCommonConfig().readFieldString("login", "tradeUrl2", "");
    }

    //获取交易风险揭示书UrlType
    public String getTradeRiskBookType(){
        return getCommonConfig().readFieldString("login", "tradeRiskBookType");
    }

    //获取交易风险揭示书Url
    public String getTradeRiskBookUrl(){
        return getCommonConfig().readFieldString("login", "tradeRiskBookUrl");
    }

    //获取Biom登录验证协议类型
    public int getBiomAuthProtocolType(){
        // The value is stored as a string in the config and converted with PbSTD.StringToInt.
        return PbSTD.StringToInt(getCommonConfig().readFieldString("biomAuthOrTouchID","BiomAuthProtocolType"));
    }

    //获取TouchID协议Url
    public String getTouchIDProtocolUrl(){
        return getCommonConfig().readFieldString("biomAuthOrTouchID","TouchIDProtocolUrl");
    }

    //获取FaceID协议Url
    public String getFaceIDProtocolUrl(){
        return getCommonConfig().readFieldString("biomAuthOrTouchID","FaceIDProtocolUrl");
    }

    //根据交易市场获取行情市场列表(如："f" --> "47,48,49,50")
    public ArrayList<Integer> getHQMarketsFromTradeMarket(String tradeMarketId){
        // Created empty on first use. Entries are added per trade market id below.
        if(hqMarketsByTradeMarket == null){
            hqMarketsByTradeMarket = new HashMap<String, ArrayList<Integer>>();
        }

        ArrayList<Integer> marketArray = hqMarketsByTradeMarket.get(tradeMarketId);
        if(marketArray == null){
            marketArray = new ArrayList<Integer>();

            // The trademarket object in the common section maps each trade market id to an array
            // of quote market id strings.
            JSONArray hqMarketArray = getCommonConfig().readFieldJSONArray("trademarket", tradeMarketId);
            if(hqMarketArray != null){
                for(int i = 0; i < hqMarketArray.size(); i++){
                    // Elements must be strings. Any other JSON type makes this cast throw
                    // ClassCastException.
                    String marketStr = (String)hqMarketArray.get(i);
                    if(!TextUtils.isEmpty(marketStr)){
                        int marketId = PbSTD.StringToInt(marketStr);
                        marketArray.add(marketId);
                    }
                }

                // The list is cached only when the id exists in the config. For an unknown id, a
                // fresh empty list is returned and the config is searched again on each call.
                hqMarketsByTradeMarket.put(tradeMarketId, marketArray);
            }
        }

        return marketArray;
    }

    //根据行情市场获取交易市场
    public String getTradeMarketFromHqMarket(int hqMarketId){
        if(tradeMarketByHqMarket == null){
            // The map is assigned before the section is checked. If trademarket is missing, later
            // calls skip this block and always return "".
            tradeMarketByHqMarket = new HashMap<Integer, String>();

            JSONObject marketArray = getCommonConfig().readSectionJSONObject("trademarket");
            if(marketArray == null){
                return "";
            }
            Set<Map.Entry<String, Object>> tradeMarketSet = marketArray.entrySet();
            Iterator it = tradeMarketSet.iterator();
            while(it.hasNext()){
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>)it.next();
                String tradeMarketId = entry.getKey();
                // Each value must be a JSON array of strings, or the casts throw
                // ClassCastException.
                JSONArray hqMarketArray = (JSONArray)entry.getValue();
                if(hqMarketArray != null){
                    for(int i = 0; i < hqMarketArray.size(); i++){
                        String marketStr = (String)hqMarketArray.get(i);
                        int marketId = PbSTD.StringToInt(marketStr);

                        // Ids that convert to 0 are skipped. If a quote id appears under two trade
                        // markets, the entry visited last in the iteration wins.
                        if(marketId != 0){
                            tradeMarketByHqMarket.put(marketId, tradeMarketId);
                        }
                    }
                }
            }
        }

        String tradeMarketId = tradeMarketByHqMarket.get(hqMarketId);
        // An unmapped id and an id mapped to an empty name both end in the same "" result.
        if(!TextUtils.isEmpty(tradeMarketId)){
            return tradeMarketId;
        }

        return "";
    }

    /**
     * Replaces the common section's trademarket object with the one sent in the login info. The
     * lookup caches above are never cleared, so ids already cached keep their old mapping.
     */
    public void setupTradeMarket(JSONObject loginInfo){
        String tradeMarketStr = loginInfo.getAsString("trademarket");
        // Login info without a trademarket entry leaves the configured mapping untouched.
        if(tradeMarketStr == null){
            return;
        }
        // The entry arrives as JSON text and is parsed here. It must parse to an object, or the
        // cast throws ClassCastException.
        JSONObject tradeMarketJson = (JSONObject)JSONValue.parse(tradeMarketStr);
        getCommonConfig().putSectionJSONObject("trademarket", tradeMarketJson);
    }

    public JSONArray getModifyPwdArray(){
        return getCommonConfig().readSectionJSONArray("modifyPwd");
    }

    public HashMap<String, String[]> getHQMarketRules(){
        if(hqMarketRules == null){
            hqMarketRules = new HashMap<String, String[]>();

            JSONObject hqmarketJsonObject = getCommonConfig().readSectionJSONObject("marketCodeMapRule");
            if(null != hqmarketJsonObject){
                Set<Map.Entry<String, Object>> hqMarketSet = hqmarketJsonObject.entrySet();
                Iterator marketIt = hqMarketSet.iterator();
                while(marketIt.hasNext()){
                    Map.Entry<String, Object> marketEntry = (Map.Entry<String, Object>)marketIt.next();
                    String hqMarketStr = marketEntry.getKey();
                    // Keys that convert to 0 or less are ignored, so only positive numeric market
                    // ids get rules.
                    if (PbSTD.StringToInt(hqMarketStr) > 0) {
                        // Each value must be a comma-separated string. For example, "A,B" is
                        // stored as the two-element array [A, B].
                        String rulesStr = (String) marketEntry.getValue();
                        String[] rulesArray = rulesStr.split(",");
                        // String.split never returns null, so the null test has no effect. A
                        // non-empty string always gives at least one element.
                        if (rulesArray != null && rulesArray.length > 0) {
                            hqMarketRules.put(hqMarketStr, rulesArray);
                        }
                    }
                }
            }
        }

        return hqMarketRules;
    }

    public String readAppropriateFieldString(String fieldname, String def_value){
        if (null == appropriateSection) {
            // The section is cached on first use. If it is absent, the cache stays null and the
            // config is read again on each call.
            appropriateSection = getCommonConfig().readSectionJSONObject("appropriate");
        }
        if (null != appropriateSection) {
            String value = appropriateSection.getAsString(fieldname);
            // A missing or empty field falls back to def_value, never to an empty string.
            return TextUtils.isEmpty(value) ? def_value : value;
        }
        return def_value;
    }

    public int readAppropriateFieldInt(String fieldname, int def_value){
        if (null == appropriateSection) {
            appropriateSection = getCommonConfig().readSectionJSONObject("appropriate");
        }
        if (null != appropriateSection) {
            String value = appropriateSection.getAsString(fieldname);
            // The raw string goes to PbSTD.StringToInt only when it is non-empty. Otherwise
            // def_value is returned.
            return TextUtils.isEmpty(value) ? def_value : PbSTD.StringToInt(value);
        }
        return def_value;
    }

    public String getUserInfoCanModify(){
        return getCommonConfig().readSectionString("userInfoCanModify", "1");
    }

    public boolean needLocationAlert(){
        // A missing field counts as "1", so the alert is on by default. The comparison ignores
        // case.
        return "1".equalsIgnoreCase(getCommonConfig().readFieldString("chuanTouJianGuan", "needLocationAlert", "1"));
    }

    public String getLocationAlertMsg(){
        return getCommonConfig().readFieldString("chuanTouJianGuan", "locationAlertMsg", "为了保证您的正常使用，根据证监会加强期货市场监管的要求，需要在接入交易时采集您的位置信息");
    }
    //获取期货注销密码和出入金密码
    public JSONObject getFutureMoneyWt(){
        return getFutureConfig().readSectionJSONObject("moneyWt");
    }

    public String getFutureTradeOrderTag() {
        return getFutureConfig().readSectionString("tradeOrderTag");
    }

    public String getFutureJsdUrl() {
        return getFutureConfig().readSectionString("jsdUrl", "");
    }

    //根据字段获取资金对应的页面是否需要显示,1表示默认显示，其他String均不显示
    public boolean isShowTradeHome(String moneyType) {
        // moneyType must not be null, because calling equalsIgnoreCase on it would throw. Both "0"
        // and "5" map to the stock section, and "10" maps to the gold section. For example, "9"
        // reads showTradeHome from the foreign-market section, and an unlisted code such as "3"
        // returns true.
        if (moneyType.equalsIgnoreCase("8")) {
            return isFutureShowTradeHome();
        } else if (moneyType.equalsIgnoreCase("6")) {
            return isStockOptionShowTradeHome();//期权
        } else if (moneyType.equalsIgnoreCase("0") || moneyType.equalsIgnoreCase("5")) {
            return isStockShowTradeHome();//港股是0
        } else if (moneyType.equalsIgnoreCase("7")) {
            return isGoldShowTradeHome();//黄金
        } else if (moneyType.equalsIgnoreCase("10")) {
            return isGoldSecondaryShowTradeHome();//黄金的二级账户是10
        } else if (moneyType.equalsIgnoreCase("9")) {
            return isWaipanShowTradeHome();
        }

        return true;
    }

    public String getTransferTime() {
        return getFutureConfig().readSectionString("transferTime", "");
    }

    //期货账户是否在交易首页显示，1显示;0不显示
    private boolean isFutureShowTradeHome() {
        // Unlike the other sections, the futures section defaults to "0", so futures accounts are
        // hidden unless the flag is set. The comparison is case-sensitive and only exact "1"
        // counts.
        return "1".equals(getFutureConfig().readSectionString("showTradeHome", "0"));
    }

    //期权账户是否在交易首页显示，1显示;0不显示
    private boolean isStockOptionShowTradeHome() {
        return "1".equals(getStockOptionConfig().readSectionString("showTradeHome", "1"));
    }

    //港股账户是否在交易首页显示，1显示;0不显示
    private boolean isStockShowTradeHome() {
        return "1".equals(getStockConfig().readSectionString("showTradeHome", "1"));
    }

    //一级金市账户是否在交易首页显示，1显示;0不显示
    private boolean isGoldShowTradeHome() {
        return "1".equals(getGoldConfig().readSectionString("showTradeHome", "1"));
    }

    //二级金市账户是否在交易首页显示，1显示;0不显示
    private boolean isGoldSecondaryShowTradeHome() {
        return "1".equals(getGoldConfig().readSectionString("showTradeHome", "1"));
    }

    //外盘账户是否在交易首页显示，1显示;0不显示
    private boolean isWaipanShowTradeHome() {
        return "1".equals(getWaipanConfig().readSectionString("showTradeHome", "1"));
    }

    //是否属于模拟合约,
    public boolean isFutureVirtualContract(int chiCangqty) {
        // The checks run in a fixed order: a valid configured range first, then an explicit market
        // list, then the built-in range 20000 to 30000. For example, with neither setting
        // configured, 25000 is inside the built-in range and gives true, while 19999 gives false.
        int xuniArea[] = getFutureXunimarketArea();
        ArrayList<Integer> markets = getFutureXunimarkets();

        boolean bResult = false;
        // The range is used only when both bounds are non-zero and the lower bound is not greater
        // than the upper one. getFutureXunimarketArea returns {0,0} when the config is unusable,
        // which fails this test.
        if (xuniArea != null && xuniArea.length == 2 &&
                xuniArea[0] != 0 && xuniArea[1] != 0 && xuniArea[0] <= xuniArea[1]) {
            //根据模拟合约范围判断
            if (chiCangqty < xuniArea[0] || chiCangqty > xuniArea[1]) {
                bResult = false;
            } else {
                bResult = true;
            }
        } else if (markets != null && markets.size() != 0) {
            //根据模拟市场id判断
            bResult = markets.contains(chiCangqty);
        } else {
            //如果未配置，默认为20000到30000属于模拟市场
            if (chiCangqty < 20000 || chiCangqty > 30000) {
                bResult = false;
            } else {
                bResult = true;
            }
        }
        return bResult;
    }


    //读取期货模拟市场id
    private ArrayList<Integer> getFutureXunimarkets() {
        // A new list is built on every call and never cached. Entries that convert to 0 are
        // dropped.
        ArrayList<Integer> markets = new ArrayList<Integer>();
        JSONArray jsonArray = getFutureConfig().readSectionJSONArray("futurexunimarket");

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                String marketStr = (String) jsonArray.get(i);
                int marketId = PbSTD.StringToInt(marketStr);
                if (marketId != 0) {
                    markets.add(marketId);
                }
            }
        }
        return markets;
    }

    //读取期货模拟市场范围
    private int[] getFutureXunimarketArea() {
        // The result is {lower, upper}, or {0,0} when the array is missing, does not have exactly
        // two entries, or either entry converts to 0.
        boolean bgetResult = false;
        int[] area = new int[2];
        JSONArray jsonArray = getFutureConfig().readSectionJSONArray("futurexunimarketArea");
        if (jsonArray != null && jsonArray.size() == 2) {
            for (int i = 0; i < 2; i++) {
                int marketId = PbSTD.StringToInt((String) jsonArray.get(i));
                // For example, ["20001", "0"] stores 20001 in area[0], then hits 0 here and stops.
                // The array is then replaced by a fresh {0,0}, so a partial range never leaks out.
                if (marketId == 0) {
                    bgetResult = false;
                    break;
                } else {
                    bgetResult = true;
                }
                area[i] = marketId;
            }
        } else {
            bgetResult = false;
        }
        if (!bgetResult) {
            // A new int array holds two zeros, which is the invalid-range marker the caller checks
            // for.
            area = new int[2];
        }
        return area;
    }

    //港股期权============================

    //获取期权注销密码和出入金密码
    public JSONObject getStockOptionMoneyWt(){
        return getStockOptionConfig().readSectionJSONObject("moneyWt");
    }
    //期权二次价格确认
    public boolean getWTPriceOutCheck() {
        // The check is on unless the option field is set to something other than the exact string
        // "1".
        return "1".equals(getStockOptionConfig().readFieldString("option", "wtPriceOutCheck", "1"));
    }
    //期权交易费用最低检查
    public boolean getWTTransactionFeeCheck() {
        return "1".equals(getStockOptionConfig().readFieldString("option", "wtTransactionFeeCheck", "1"));
    }
    //交易费用的值
    public int getWTTransactionFee() {
        // The default "20" goes through the same string-to-int conversion as a configured value.
        return PbSTD.StringToInt(getStockOptionConfig().readFieldString("option", "wtTransactionFee", "20"));
    }

    public String getStockOptionSecurityKey(){
        return getStockOptionConfig().readFieldString("security", "key", "YOUR_SECURITY_KEY");
    }

    public int getStockOptionSecurityTimeOffset(){
        // readFieldInt returns the given default, 0 here, when the field is not found.
        return getStockOptionConfig().readFieldInt("security", "timeOffset", 0);
    }

    public int getStockOptionSecurityTimeDeci(){
        return getStockOptionConfig().readFieldInt("security", "timeDeci", 500);
    }

    //选择指定的服务器
    public boolean needSelectServByAcc() {
        // Any positive integer turns the feature on. A missing field, 0 or a negative value turns
        // it off.
        return getStockOptionConfig().readSectionInt("SelectServByAcc", 0) > 0;
    }


    //获取期权Tab点击后显示的提示文字
    public String getHBXQHintText() {
        return getStockOptionConfig().readSectionString("hbxqRemind", "");
    }

    //港股=============================
    //获取港股注销密码和出入金密码
    public JSONObject getStockMoneyWt(){
        return getStockConfig().readSectionJSONObject("moneyWt");
    }

    //黄金=============================
    //获取黄金注销密码和出入金密码
    public JSONObject getGoldMoneyWt(){return  getGoldConfig().readSectionJSONObject("moneyWt");}

    JSONArray getGoldTradeList() {
        // Package-private, like the other tradeList getters, so only classes in this package can
        // read them.
        return getGoldConfig().readSectionJSONArray("tradeList");
    }

    //外盘 =============================
    //获取注销密码和出入金密码
    public JSONObject getWaiPanMoneyWt() {
        return getWaipanConfig().readSectionJSONObject("moneyWt");
    }
    JSONArray getWaiPanTradeList() {
        return getWaipanConfig().readSectionJSONArray("tradeList");
    }
    //定义需要进行本位币计算的字段
    public String getWPCalculateFields(){
        // The value is returned as one comma-separated string. Splitting it into separate fields
        // is left to the caller.
        return getWaipanConfig().readSectionString("baseCurrencyCalculate", "94,97,99,111,152,182");
    }

    JSONObject getWaiPanProductMap() { return getWaipanConfig().readSectionJSONObject("productMap"); }
    JSONObject getWaiPanMonthMap() { return getWaipanConfig().readSectionJSONObject("monthMap"); }
    /**
     * There is no default here. Only a value equal to "1", ignoring case, returns true.
     */
    public boolean isWpShowTradeRiskBook() { return "1".equalsIgnoreCase(getWaipanConfig().readSectionString("showTradeRiskBook")); }

    //现货==============================
    public JSONObject getSpotMoneyWt() {
        // The cash section is read through getCashConfig, which is package-private, unlike the
        // other section getters.
        return getCashConfig().readSectionJSONObject("moneyWt");
    }
    JSONArray getSpotTradeList() {
        return getCashConfig().readSectionJSONArray("tradeList");
    }
}
