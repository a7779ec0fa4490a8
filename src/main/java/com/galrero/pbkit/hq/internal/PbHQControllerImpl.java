/*
 * Routes quote-service calls to one of two PbHQService modules, the main one and the wp one, and
 * passes their callbacks on to registered listeners. Both services are looked up lazily through
 * PbKitMain and cached until stopModule clears them. HQConnect_WP must run before any wp routing
 * happens, because only it fills wpMarkets from the config JSON. After that, market-keyed calls go
 * through selectService, and HQSubscribe, HQUnSubscribe, HQQueryGeneralData and setCalcFlag split
 * or redirect their requests by market. Responses arrive through onDataAllReturn and onDataPush,
 * which turn them into callbacks on two copy-on-write listener lists.
 */
package com.galrero.pbkit.hq.internal;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbContractKey;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbFutureBaseInfoRecord;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbHQArrayRetData;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbLocalAllOptionData;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbMarketStatusRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbNameTableModule;
import com.galrero.hqunit.data.PbOptionBDGroupDetail;
import com.galrero.hqunit.data.PbOptionBDGroupRecord;
import com.galrero.hqunit.data.PbOptionFilterParam;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.dataloop.PbAPIManagerImpl;
import com.galrero.pbkit.dataloop.PbModuleCallbackImpl;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbkit.module.PbModuleController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.uicontroll.PbDataCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Function: 作为标准通讯模块接口(PbHQService)对外层的接口，同时也是对标准数据回调(PbHQListener)接口的处理类；
 *           也负责标准通讯模块(PbHQService)的构造和析构;
 */
public class PbHQControllerImpl extends PbHQController {

    /**
     * Listeners that receive every callback this class forwards. A CopyOnWriteArrayList lets a
     * listener add or remove itself from inside a callback without breaking the loops in
     * onDataAllReturn and onDataPush.
     */
    private final List<PbHQListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Second listener list. It gets onHQDataAllReturn for function numbers other than 26, topic 10
     * quotation pushes and default-topic pushes. It does not get the topic 11 to 13 results or the
     * function 26 result.
     */
    private final List<PbHQListener> h5Listeners = new CopyOnWriteArrayList<>();
    /**
     * Cached main service. getMainService fills it on first use, and stopModule(90000) resets it
     * to null so the next call looks the module up again.
     */
    private PbHQService mainService = null;
    /**
     * Cached wp service. getWpService fills it on first use, and stopModule(90009) resets it to
     * null so the next call looks the module up again.
     */
    private PbHQService wpService = null;
    /**
     * Market IDs, held as strings, that the wp service serves; only HQConnect_WP writes this
     * field. When it is null or empty, every market-keyed call goes to the main service.
     */
    private ArrayList<String> wpMarkets = null;
    /**
     * subscribeSplit sets this after each wp subscribe call. It is true when the last split
     * carried wp codes, so a later split with no wp codes still sends one empty request to the wp
     * service and then clears the flag.
     */
    private boolean wpSubscribed = false; //上次是否向wp行情服务器发送了订阅

    /**
     * Answers from wpMarkets alone, without checking that the wp service exists. With wpMarkets
     * holding 100 and 200, an ID of 200 gives true. An ID of 300 gives false, as does any ID
     * before HQConnect_WP has parsed a market list.
     */
    @Override
    public boolean isMarketFromWPServer(String marketID)
    {
        if (wpMarkets == null || wpMarkets.isEmpty()) {
            return false;
        } else if (!wpMarkets.contains(marketID)) {
            return false;
        }
        return true;
    }

    /**
     * Picks the service for a market ID: the wp service when the ID is listed in wpMarkets and
     * that service can be obtained, otherwise the main service, which may itself be null. With
     * wpMarkets holding 100, ID 100 goes to wp, while an empty or null ID always goes to main.
     * Callers pass PbSTD.IntToString of a numeric ID, so a match needs that text to equal a
     * configured entry exactly.
     */
    private PbHQService selectService(String marketID) {
        PbHQService service = getMainService();
        if (!TextUtils.isEmpty(marketID)) {
            if (wpMarkets != null && !wpMarkets.isEmpty() && wpMarkets.contains(marketID)) {
                PbHQService hqService = getWpService();
                if (hqService != null) {
                    service = hqService;
                }
            }
        }
        return service;
    }

    /**
     * Lazily resolves the PbModuleHQ module through PbKitMain.queryModule, which fills the
     * PbModuleObject passed in; the result is cast to PbHQService and cached. If the lookup leaves
     * mModuleObj null, the field stays null and the next call queries again.
     */
    private PbHQService getMainService() {
        if (mainService != null) {
            return mainService;
        }

        PbModuleObject object = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleHQ", 0, object);
        mainService = (PbHQService) object.mModuleObj;
        return mainService;
    }
    
    /**
     * Same lazy lookup as getMainService, for the PbModuleHQWP module. Calling it from
     * hasWpMarkets or selectService can therefore trigger the first query.
     */
    private PbHQService getWpService()
    {
        if (wpService != null)
        {
            return wpService;
        }
        
        PbModuleObject object = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleHQWP", 0, object);
        wpService = (PbHQService)object.mModuleObj;

        return wpService;
    }

    /**
     * Stops the module in PbModuleController and drops the matching cached service, so a later
     * getter queries again instead of reusing a stopped instance. Only IDs 90009 and 90000 are
     * handled; any other ID does nothing.
     */
    @Override
    public void stopModule(int moduleID)
    {
        if (moduleID == 90009) {
            PbModuleController.getInstance().stopModule(90009);
            wpService = null;
        } else if (moduleID == 90000) {
            PbModuleController.getInstance().stopModule(90000);
            mainService = null;
        }
    }

    /**
     * Starts any module ID with the shared API manager and callback singletons. It does not touch
     * the cached services, so callers such as HQConnect_WP fetch the service again afterwards.
     */
    @Override
    public void startModule(int moduleID, String param) {
        PbModuleController.getInstance().startModule(moduleID, PbAPIManagerImpl.getInstance(), PbModuleCallbackImpl.getInstance(), param);
    }

    /**
     * Adds a listener only once. A null or already-present listener is only logged, so no listener
     * receives the same callback twice from this list.
     */
    @Override
    public void addHQListener(PbHQListener listener) {
        if (listener == null || listeners.contains(listener)) {
            PbLog.d("This PbHQListener instance is already registed!");
        } else {
            this.listeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not registered has no effect, and null is ignored.
     */
    @Override
    public void removeHQListener(PbHQListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Applies the same duplicate and null rule as addHQListener to the separate h5Listeners list.
     */
    @Override
    public void addHQListener_H5(PbHQListener listener) {
        if (null == listener || h5Listeners.contains(listener)) {
            PbLog.d("This PbHQListener H5 instance is already registed!");
        } else {
            h5Listeners.add(listener);
        }
    }

    @Override
    public void removeHQListener_H5(PbHQListener listener) {
        if (listener != null) {
            this.h5Listeners.remove(listener);
        }
    }

    /**
     * True only when the wp service can be obtained and wpMarkets is non-empty, so calling it may
     * trigger the lazy wp module lookup. HQSubscribe, HQUnSubscribe, HQQueryGeneralData and
     * setCalcFlag use it to decide whether any splitting is needed.
     */
    private boolean hasWpMarkets()
    {
        if ((getWpService() != null) && (wpMarkets != null && wpMarkets.size() > 0))
        {
            return true;
        }
        return false;
    }

    // interface below come from PbHQService
    @Override
    public String GetModuleName() {
        // GetModuleName, GetVersion and GetRunStatus ask the main service only. An empty name or
        // -1 means that service could not be obtained.
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.GetModuleName();
        }
        return "";
    }

    @Override
    public int GetVersion() {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.GetVersion();
        }
        return -1;
    }

    @Override
    public int GetRunStatus() {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.GetRunStatus();
        }
        return -1;
    }

    @Override
    public int HQGetConnectionInfo(byte[] connectionInfo, int sizeInfo) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.HQGetConnectionInfo(connectionInfo, sizeInfo);
        }
        return -1;
    }

    /**
     * The global flag is set before connecting and only when the main service exists, so it
     * records that a connect was attempted even if HQConnect itself then fails.
     */
    @Override
    public int HQConnect(int hHQ, String configFile) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            PbGlobalData.mIsCalledHQConnect = true;
            return hqService.HQConnect(hHQ, configFile);
        }
        return -1;
    }

    /**
     * Connects the wp service, starting its module first if needed, and reads the same configFile
     * text as a JSON description of which markets that server serves. Every later routing decision
     * reads the parsed market list, so this is the only method here that turns wp routing on or
     * off.
     */
    @Override
    public int HQConnect_WP(int hHQ, String configFile)
    {
        PbHQService hqService = getWpService();
        if (hqService == null) {
            // When no wp module can be obtained, it is started as module 90009 with a JSON
            // parameter naming PbModuleHQWP and the hqserver_wp.cfg server config, then looked up
            // again. If that still fails, the method returns -1.
            String wpParam = String.format("{\"module_name\":\"%s\", \"hq_server_cfg\":\"%s\"}", "PbModuleHQWP", "hqserver_wp.cfg");
            startModule(90009, wpParam);
            hqService = getWpService();
        }
        
        if (hqService != null)
        {
            //将wp市场的json字符串解析
            if (!TextUtils.isEmpty(configFile))
            {
                // Possible outcomes of the parse: a JSON object whose market array has entries
                // replaces wpMarkets, and an object without entries sets it to null. An empty
                // configFile, or a parse result of null, leaves the previous list untouched.
                JSONObject resconfig = null;
                JSONArray resmarket = null;
                try
                {
                    resconfig = (JSONObject) JSONValue.parse(configFile);
                    if (resconfig != null)
                    {
                        resmarket = (JSONArray) resconfig.get("market");
                        if (resmarket != null && resmarket.size() > 0)
                        //该服务器有支持的wp市场，则记录下来使用
                        {
                            int nJsonMarket_Num = resmarket.size();

                            // The list is sized to the array and rebuilt from scratch, so markets
                            // from an earlier connect are not kept.
                            wpMarkets = new ArrayList<>(nJsonMarket_Num);
                            for (int i = 0; i < nJsonMarket_Num; i++)
                            {
                                // Each entry is cast to String. A numeric or other non-string
                                // entry throws, and the catch below then sets wpMarkets to null,
                                // so one bad entry turns off routing for every market. For
                                // example, a market array holding the strings 100 and 200 yields
                                // wpMarkets [100, 200].
                                wpMarkets.add((String) resmarket.get(i));
                            }
                        } else
                        //该服务器没有支持的wp市场
                        {
                            // Setting null here returns selectService, hasWpMarkets and
                            // isMarketFromWPServer to their main-only behaviour.
                            wpMarkets = null;
                        }
                    }
                } catch (Exception e)
                {
                    //该服务器非正常wp服务，不使用
                    wpMarkets = null;
                }
            }

            // The connect is issued whatever the parse produced. The wp service can therefore be
            // connected while wpMarkets is null and no calls are routed to it.
            return hqService.HQConnect(hHQ, configFile);
        }
        
        return -1;
    }

    @Override
    public int HQReConnect(int hHQ) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return  hqService.HQReConnect(hHQ);
        }
        return -1;
    }

    /**
     * The _WP variants act only on the wp service and never start its module. They return -1 until
     * HQConnect_WP has made that service available.
     */
    @Override
    public int HQReConnect_WP(int hHQ) {
        PbHQService hqService = getWpService();
        if (hqService != null) {
            return  hqService.HQReConnect(hHQ);
        }
        return -1;
    }

    @Override
    public int HQDisconnect(int hHQ) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return  hqService.HQDisconnect(hHQ);
        }
        return -1;
    }

    @Override
    public int HQCheckActive(int hHQ) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return  hqService.HQCheckActive(hHQ);
        }
        return -1;
    }

    @Override
    public int HQCheckActive_WP(int hHQ) {
        PbHQService hqService = getWpService();
        if (hqService != null) {
            return hqService.HQCheckActive(hHQ);
        }
        return -1;
    }

    /**
     * With wp markets configured, subscribeSplit divides the subscription by market. Otherwise the
     * codes string goes unchanged to the main service.
     */
    @Override
    public int HQSubscribe(int hHQ, int reservid, int changeOld, String codes) {
        if (hasWpMarkets())
        {
            return subscribeSplit(hHQ, reservid, changeOld, codes);
        } else
        {
            PbHQService hqService = getMainService();
            if (hqService != null)
            {
                return hqService.HQSubscribe(hHQ, reservid, changeOld, codes);
            }
            return -1;
        }
    }

    /**
     * Splits one subscription JSON into a main part and a wp part and sends each to its own
     * service. The input is an object whose key 1 holds entries with the market under key 2 and
     * the contract under key 3, plus optional extension data under key 5. With wpMarkets [100] and
     * entries (100, A) and (5, B), the main service gets only (5, B) and the wp service only (100,
     * A), each with the key 5 data attached.
     */
    private int subscribeSplit(int hHQ, int reservid, int changeOld, String codes) {
        // An empty codes string is passed to the main service as is, and the wp service is not
        // called.
        if (TextUtils.isEmpty(codes))
        {
            PbHQService hqService = getMainService();
            if (hqService != null)
            {
                return  hqService.HQSubscribe(hHQ, reservid, changeOld, codes);
            }
            return -1;
        }

        ArrayList<PbCodeInfo> mainCodes = new ArrayList<>();
        ArrayList<PbCodeInfo> wpCodes = new ArrayList<>();
        JSONArray jsonArrayExtInfo = null;
        // Any parse or cast failure is swallowed, including a top-level value that is not an
        // object. Entries sorted before the failure stay in their lists, the rest are dropped, and
        // the sends below still run.
        try
        {
            JSONObject subscribeData = (JSONObject)JSONValue.parse(codes);
            if (subscribeData == null)
            {
                throw new Exception();
            }

            JSONArray subDatas = (JSONArray) subscribeData.get("1");//订阅code集合
            jsonArrayExtInfo = (JSONArray) subscribeData.get("5");//扩展信息
            
            if (subDatas != null && subDatas.size() > 0)
            {
                int nJsonSub_Num = subDatas.size();
                for (int i = 0; i < nJsonSub_Num; i++)//组装新订阅的数据
                {
                    JSONObject subData = (JSONObject) subDatas.get(i);
                    if (subData == null)
                    {
                        continue;
                    }
                    String marketID = subData.getAsString("2");
                    String contractID = subData.getAsString("3");

                    // An entry goes to the wp list only when its market string exactly equals a
                    // configured entry. An empty or missing market puts the entry in the main
                    // list.
                    if (wpMarkets != null && wpMarkets.size() > 0 && !TextUtils.isEmpty(marketID) && wpMarkets.contains(marketID))
                    {
                        PbCodeInfo wpInfo = new PbCodeInfo();
                        wpInfo.MarketID = (short)PbSTD.StringToInt(marketID);
                        wpInfo.ContractID = contractID;
                        wpCodes.add(wpInfo);
                    } else
                    {
                        PbCodeInfo mainInfo = new PbCodeInfo();
                        mainInfo.MarketID = (short)PbSTD.StringToInt(marketID);
                        mainInfo.ContractID = contractID;
                        mainCodes.add(mainInfo);
                    }
                }
            }
        } catch (Exception e)
        {
        }

        // The main service is called even when no main codes were found, in which case it gets an
        // empty key 1 array. The key 5 data is added only when there is at least one main code.
        int mainResult = -1;
        if (getMainService() != null)
        {
            // Each entry is rebuilt from the short market ID and the contract, for example market
            // 5 and contract B become an object with 5 under key 2 and B under key 3.
            PbJSONArray jsonArray = new PbJSONArray();
            for (int i = 0; i < mainCodes.size(); i++)//组装新订阅的数据
            {
                PbCodeInfo info = mainCodes.get(i);
                PbJSONObject jsonObj = new PbJSONObject();
                jsonObj.put("2", PbSTD.IntToString(info.MarketID), false);
                jsonObj.put("3", info.ContractID, false);
                
                jsonArray.add(jsonObj.getString());
            }

            PbJSONObject newSubscribe = new PbJSONObject();
            newSubscribe.put("1", jsonArray.getString(), true);
            if (mainCodes.size() > 0 && jsonArrayExtInfo != null)
            {
                newSubscribe.put("5", jsonArrayExtInfo.toJSONString(), true);
            }
            String newJsonSub = newSubscribe.toJSONString();
            
            //调用订阅函数
            mainResult = getMainService().HQSubscribe(hHQ, reservid, changeOld, newJsonSub);
        }

        int wpResult = -1;
        // A previous wp subscription also triggers a call, not only new wp codes, so the wp
        // service receives an empty list once after the codes move off wp markets. wpSubscribed is
        // updated before the send to record which of the two cases this is.
        if (getWpService() != null && (wpCodes.size() > 0 || wpSubscribed))//不存在该行情服务器组件时，则根本不需要构建新的订阅数据
        {
            if (wpCodes.size() > 0)
            {
                wpSubscribed = true;
            } else
            {
                wpSubscribed = false;
            }

            // The wp request is built the same way as the main one. Its key 1 array can be empty
            // when only wpSubscribed triggered the call.
            PbJSONArray jsonArray = new PbJSONArray();
            for (int i = 0; i < wpCodes.size(); i++)//组装新订阅的数据
            {
                PbCodeInfo info = wpCodes.get(i);
                
                PbJSONObject jsonObj = new PbJSONObject();
                jsonObj.put("2", PbSTD.IntToString(info.MarketID), false);
                jsonObj.put("3", info.ContractID, false);
                
                jsonArray.add(jsonObj.getString());
            }

            PbJSONObject newSubscribe = new PbJSONObject();
            newSubscribe.put("1", jsonArray.getString(), true);
            if (wpCodes.size() > 0 && jsonArrayExtInfo != null)
            {
                newSubscribe.put("5", jsonArrayExtInfo.toJSONString(), true);
            }
            String newJsonSub = newSubscribe.toJSONString();
            
            //调用订阅函数
            wpResult = getWpService().HQSubscribe(hHQ, reservid, changeOld, newJsonSub);

            // The main service's result is returned, unless main gave -1 or was missing, in which
            // case the wp result replaces it. A -1 from wp alone is not reported when main
            // succeeded.
            if (mainResult == -1)
            {
                mainResult = wpResult;
            }
        }
        return mainResult;
    }

    /**
     * Unlike subscribe, unsubscribe does not split the codes. When any entry belongs to a wp
     * market, or the request is empty and so means everything, the wp service receives the full
     * original string. The main service always receives it too, and only the main result is
     * returned.
     */
    @Override
    public int HQUnSubscribe(int hHQ, int reservid, int changeOld, String codes) {
        if (hasWpMarkets())
        {
            boolean bUnsubWP = false;//是否需要对wp行情服务器进行停订阅操作
            if (!TextUtils.isEmpty(codes))
            {
                // A null parse result, or a missing or empty key 1 array, throws into the empty
                // catch and leaves bUnsubWP false, so only the main service is told. A cast
                // failure on a malformed value has the same effect.
                try
                {
                    JSONObject subscribeData = (JSONObject)JSONValue.parse(codes);
                    if (subscribeData != null)
                    {
                        JSONArray subDatas = (JSONArray) subscribeData.get("1");//订阅code集合
                        
                        if (subDatas != null && subDatas.size() > 0)
                        {
                            int nJsonSub_Num = subDatas.size();
                            for (int i = 0; i < nJsonSub_Num; i++)
                            {
                                JSONObject subData = (JSONObject) subDatas.get(i);
                                if (subData == null)
                                {
                                    continue;
                                }
                                String marketID = subData.getAsString("2");

                                // Scanning stops at the first wp market. For example, entries with
                                // markets 5 and 100 under wpMarkets [100] set the flag on the
                                // second entry.
                                if (wpMarkets != null && wpMarkets.size() > 0 && !TextUtils.isEmpty(marketID) && wpMarkets.contains(marketID))
                                {
                                    bUnsubWP = true;//停订阅的code中有可能属于wp行情服务器的
                                    break;
                                }
                            }
                        } else
                        {
                            throw new Exception();
                        }
                    } else
                    {
                        throw new Exception();
                    }
                } catch (Exception e)
                {
                }
            } else
            {
                bUnsubWP = true;//停订阅是全部停订阅,所以需要对wp行情服务器进行停订阅操作
            }

            if (bUnsubWP)
            {
                // getWpService returns the instance that hasWpMarkets has just cached, and the wp
                // call's own result is discarded.
                getWpService().HQUnSubscribe(hHQ, reservid, changeOld, codes);
            }
        }

        //主行情停订阅
        PbHQService hqService = getMainService();
        if (hqService != null)
        {
            return hqService.HQUnSubscribe(hHQ, reservid, changeOld, codes);
        }

        return -1;
    }

    /**
     * Market status, base data, quotation, rank and config-file queries go to the main service
     * even for wp markets, since their request strings are never inspected here.
     */
    @Override
    public int HQQueryMarketStatus(int hHQ, int reservid, String marketids) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.HQQueryMarketStatus(hHQ, reservid, marketids);
        }
        return -1;
    }

    @Override
    public int HQQueryBaseData(int hHQ, int reservid, int funcid, String codes) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return  hqService.HQQueryBaseData(hHQ, reservid, funcid, codes);
        }
        return -1;
    }

    @Override
    public int HQQueryQuotation(int hHQ, int reservid, String codes) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.HQQueryQuotation(hHQ, reservid, codes);
        }
        return -1;
    }
    
    /**
     * Trend, tick and history queries are routed by market. The short market ID is turned into a
     * string and matched by selectService, so a query for a wp market reaches the wp service.
     */
    @Override
    public int HQQueryTrend(int hHQ, int reservid, short marketID, String contractID, String neededField) {      
        PbHQService hqService = selectService(PbSTD.IntToString(marketID));
        if (hqService != null) {
            return hqService.HQQueryTrend(hHQ, reservid, marketID, contractID, neededField);
        }
        return -1;
    }
    
    @Override
    public int HQQueryTick(int hHQ, int reservid, short marketID, String contractID, String neededField) {
        PbHQService hqService = selectService(PbSTD.IntToString(marketID));
        if (hqService != null) {
            return hqService.HQQueryTick(hHQ, reservid, marketID, contractID, neededField);
        }
        return -1;
    }
    
    @Override
    public int HQQueryHistory(int hHQ, int reservid, short marketID, String contractID, int period, String request) {    
        PbHQService hqService = selectService(PbSTD.IntToString(marketID));
        if (hqService != null) {
            return hqService.HQQueryHistory(hHQ, reservid, marketID, contractID, period, request);
        }
        return -1;
    }

    @Override
    public int HQQueryContractRank(final int hHQ, final int reservId, final int searchType, final int searchCount, final String request) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.HQQueryContractRank(hHQ, reservId, searchType, searchCount, request);
        }
        return -1;
    }
    
    @Override
    public int HQQueryConfigFile(int hHQ, int reservid, String request, final String param1, final String param2) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.HQQueryConfigFile(hHQ, reservid, request, param1, param2);
        }
        return -1;
    }
    
    /**
     * Only flag 30 is routed by market; every other flag goes to the main service. For flag 30, an
     * empty request returns -2 before any service is consulted.
     */
    @Override
    public int HQQueryGeneralData(int hHQ, int reservid, int jsonDataFlag, String request) {
        if (jsonDataFlag == 30) {
            if (TextUtils.isEmpty(request)) {
                return -2;
            }

            PbHQService hqService = getMainService();
            // The market is read from key 5 of the first element under key 4. For example, a
            // request whose key 4 array starts with an entry whose key 5 is 100 goes to the wp
            // service when 100 is configured. Later elements are not checked, and any parse or
            // cast failure leaves the main service selected.
            if (hasWpMarkets()) {
                try {
                    JSONObject subscribeData = (JSONObject) JSONValue.parse(request);
                    if (subscribeData != null) {
                        JSONArray subDatas = (JSONArray) subscribeData.get("4");
                        if (subDatas != null && subDatas.size() > 0) {
                            JSONObject subData = (JSONObject) subDatas.get(0);
                            if (subData != null) {
                                String marketID = subData.getAsString("5");
                                if (!TextUtils.isEmpty(marketID)) {
                                    hqService = selectService(marketID);
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
            if (hqService != null) {
                return hqService.HQQueryGeneralData(hHQ, reservid, jsonDataFlag, request);
            }
            return -1;
        } else {
            PbHQService hqService = getMainService();
            if (hqService != null) {
                return hqService.HQQueryGeneralData(hHQ, reservid, jsonDataFlag, request);
            }
            return -1;
        }
    }
    
    /**
     * Rejects a non-positive market or an empty contract with -1. Otherwise it builds a JSON
     * request with the market under key 2, the contract under key 3 and, only when time is
     * positive, the time under key 4. The request is sent as flag 26 through HQQueryGeneralData,
     * which sends every flag except 30 to the main service.
     */
    @Override
    public int HQQueryReChaoData(int hHQ, int reservid, int marketId, String contractId, int time) {
        if (marketId <= 0 || TextUtils.isEmpty(contractId)) {
            return -1;
        }
        PbJSONObject json = new PbJSONObject();
        json.put("2", PbSTD.IntToString(marketId), false);
        json.put("3", contractId, false);
        if (time > 0) {
            json.put("4", PbSTD.IntToString(time), false);
        }
        String request = json.toJSONString();

        return HQQueryGeneralData(hHQ, reservid, 26, request);
    }
    
    @Override
    public int HQClearQueryQueue(int hHQ, int reservId) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.HQClearQueryQueue(hHQ, reservId);
        }
        return -1;
    }
    
    /**
     * Generic subscribe and unsubscribe data requests are not split by market; they go to the main
     * service only.
     */
    @Override
    public int HQSubscribeData(int hHQ, int moduleId, int reservId, int jsonDataFlag, String request) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.HQSubscribeData(hHQ, moduleId, reservId, jsonDataFlag, request);
        }
        return -1;
    }
    
    @Override
    public int HQUnSubscribeData(int hHQ, int moduleId, int reservId, int jsonDataFlag, String request) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.HQUnSubscribeData(hHQ, moduleId, reservId, jsonDataFlag, request);
        }
        return -1;
    }

    /**
     * The buffer-filling getters from here on pick their service by market with selectService, so
     * data for a wp market is read from the wp service.
     */
    @Override
    public int HQGetMarketInfo(byte[] reciveBuf, int recvBufSize, short marketID) {
        PbHQService hqService = selectService(PbSTD.IntToString(marketID));
        if (hqService != null) {
            return  hqService.HQGetMarketInfo(reciveBuf, recvBufSize, marketID);
        }
        return -1;
    }
    
    @Override
    public int HQGetNameTable(byte[] reciveBuf, int recvBufSize, short marketID) {
        PbHQService hqService = selectService(PbSTD.IntToString(marketID));
        if (hqService != null) {
            return  hqService.HQGetNameTable(reciveBuf, recvBufSize, marketID);
        }
        return -1;
    }
    
    @Override
    public int HQGetMarketStatus(byte[] reciveBuf, int recvBufSize, short marketID) {
        PbHQService hqService = selectService(PbSTD.IntToString(marketID));
        if (hqService != null) {
            return  hqService.HQGetMarketStatus(reciveBuf, recvBufSize, marketID);
        }
        return -1;
    }
    
    @Override
    public int HQGetQuotation(byte[] reciveBuf, int recvBufSize, short marketID, String contractID, String neededField) {        
        PbHQService hqService = selectService(PbSTD.IntToString(marketID));
        if (hqService != null) {
            return  hqService.HQGetQuotation(reciveBuf, recvBufSize, marketID, contractID, neededField);
        }
        return -1;
    }
    
    @Override
    public int HQGetBaseData(byte[] reciveBuf, int recvBufSize, short marketID, String contractID, int requestNum, String neededField) {    
        PbHQService hqService = selectService(PbSTD.IntToString(marketID));
        if (hqService != null) {
            return hqService.HQGetBaseData(reciveBuf, recvBufSize, marketID, contractID, requestNum, neededField);
        }
        return -1;
    }
    
    @Override
    public int HQGetTrend(byte[] reciveBuf, int recvBufSize, short marketID, String contractID, String neededField) {
        PbHQService hqService = selectService(PbSTD.IntToString(marketID));
        if (hqService != null) {
            return hqService.HQGetTrend(reciveBuf, recvBufSize, marketID, contractID, neededField);
        }
        return -1;
    }
    
    @Override
    public int HQGetTick(byte[] reciveBuf, int recvBufSize, short marketID, String contractID, String neededField) {
        PbHQService hqService = selectService(PbSTD.IntToString(marketID));
        if (hqService != null) {
            return hqService.HQGetTick(reciveBuf, recvBufSize, marketID, contractID, neededField);
        }
        return -1;
    }

    @Override
    public int HQGetHistory(byte[] reciveBuf, int recvBufSize, short marketID, String contractID, int requestNum, String neededField) {
        PbHQService hqService = selectService(PbSTD.IntToString(marketID));
        if (hqService != null) {
            return hqService.HQGetHistory(reciveBuf, recvBufSize, marketID, contractID, requestNum, neededField);
        }
        return -1;
    }

    /**
     * Contract rank and general data reads take no market argument and always use the main
     * service.
     */
    @Override
    public int HQGetContractRank(byte[] recvBuf, int recvBufSize, int searchType, int count, String request) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.HQGetContractRank(recvBuf, recvBufSize, searchType, count, request);
        }
        return -1;
    }

    @Override
    public int HQGetGeneralData(byte[] recvBuf, int recvBufSize, int jsonDataFlag, String neededField) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.HQGetGeneralData(recvBuf, recvBufSize, jsonDataFlag, neededField);
        }
        return -1;
    }
    
    /**
     * Here the type argument is the value selectService matches against the wp market list.
     */
    @Override
    public int HQGetNameTableBinary(PbNameTableModule nameTableModule, int type) {
        PbHQService hqService = selectService(PbSTD.IntToString(type));
        if (hqService != null) {
            return hqService.HQGetNameTableBinary(nameTableModule, type);
        }
        return -1;
    }
    
    @Override
    public int HQGetConnectionServerInfo(byte[] reciveBuf, int recvBufSize) {       
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return  hqService.HQGetConnectionServerInfo(reciveBuf, recvBufSize);
        }
        return -1;
    }
    
    /**
     * Returns 0 whenever the main service exists, whatever setSpecficServer does there. It returns
     * -1 only when no main service can be obtained.
     */
    @Override
    public int setSpecficServer(int serverIndex) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            hqService.setSpecficServer(serverIndex);
            return 0;
        }
        return -1;
    }

    @Override
    public int HQGetRight(int hHQ, int type, int timeout) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return  hqService.HQGetRight(hHQ, type, timeout);
        }
        return -1;
    }

    @Override
    public int initOptionQuotation() {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return  hqService.initOptionQuotation();
        }
        return -1;
    }
    
    @Override
    public int setOptionMarket(int m, int[] markets, int count) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.setOptionMarket(m, markets, count);
        }
        return -1;
    }
    
    /**
     * Option setup and memory release act on the main service only; the wp service is not told.
     */
    @Override
    public int releaseIdleMemory(int flag) {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.releaseIdleMemory(flag);
        }
        return -1;
    }
    
    /**
     * K-line data is read through the service's HQGetHistory overload that fills a
     * PbHQArrayRetData, after routing by market.
     */
    @Override
    public int HQGetKLine(PbHQArrayRetData<PbKLineRecord> result, int marketId, String contractId, int size, String fieldList) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.HQGetHistory(result, marketId, contractId, size, fieldList);
        }
        return -1;
    }

    @Override
    public int HQGetTrend(PbHQArrayRetData<PbTrendRecord> result, int marketId, String contractId, String fieldList) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.HQGetTrend(result, marketId, contractId, fieldList);
        }
        return -1;
    }

    @Override
    public int HQGetTick(PbHQArrayRetData<PbDealRecord> result, int marketId, String contractId, String fieldList) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.HQGetTick(result, marketId, contractId, fieldList);
        }
        return -1;
    }

    /**
     * The typed PbHQArrayRetData getters route by market in the same way, each forwarding to the
     * service method of the matching kind.
     */
    @Override
    public int HQGetQuotation(PbHQArrayRetData<PbStockRecord> result, int marketId, String fieldList) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.getQuotation(result, marketId, fieldList);
        }
        return -1;
    }

    @Override
    public int HQGetCodeTableData(PbHQArrayRetData<PbNameTableItem> result, int marketId, String fieldList) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.getCodeTableData(result, marketId, fieldList);
        }
        return -1;
    }

    @Override
    public int HQGetCodeArray(PbHQArrayRetData<PbNameTableItem> result, int marketId, String fieldList) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.getCodeArray(result, marketId, fieldList);
        }
        return -1;
    }

    @Override
    public int HQGetCodeArrayWithGroup(PbHQArrayRetData<PbNameTableItem> result, int marketId, String fieldList) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.getCodeArrayWithGroup(result, marketId, fieldList);
        }
        return -1;
    }

    @Override
    public int HQGetGroupList(PbHQArrayRetData<PbGroupInfoRecord> result, int marketId) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.getGroupList(result, marketId);
        }
        return -1;
    }

    @Override
    public int HQGetOptionArray(PbHQArrayRetData<PbLocalAllOptionData> result, int marketId, String fieldList, int isStockOption, int isMinOption) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.getOptionArray(result, marketId, fieldList, isStockOption, isMinOption);
        }
        return -1;
    }

    /**
     * The filter object is not inspected, so this overload always uses the main service.
     */
    @Override
    public int HQGetOptionArray(PbHQArrayRetData<PbLocalAllOptionData> result, PbOptionFilterParam filterParam) {
        PbHQService hqService= getMainService();
        if (hqService != null) {
            return hqService.getOptionArray(result, filterParam);
        }
        return -1;
    }

    @Override
    public int HQGetFiredFutureOptionArrayWithNum(PbHQArrayRetData<PbStockRecord> result, int groupID) {
        return -1;
    }

    @Override
    public int HQGetFiredStockOptionArrayWithNum(PbHQArrayRetData<PbContractKey> result, int groupID) {
        return -1;
    }

    @Override
    public int HQGetOptionDateArray(PbHQArrayRetData<String> result, int marketId, String fieldList) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.getOptionDateArray(result, marketId, fieldList);
        }
        return -1;
    }

    /**
     * The BD array and BD list queries use the main service even where a market ID is passed, as
     * in HQGetOptionAllBDList. HQGetOptionBDData further down is routed by market.
     */
    @Override
    public int HQGetOptionBDArray(PbHQArrayRetData<PbContractKey> datas, ArrayList<PbContractKey> keys, int flag) {
        PbHQService hqService= getMainService();
        if (hqService != null) {
            return hqService.getOptionBDArray(datas, keys, flag);
        }
        return -1;
    }

    @Override
    public int HQGetOptionBDList(PbHQArrayRetData< PbOptionBDGroupRecord> result, int type) {
        PbHQService hqService= getMainService();
        if (hqService != null) {
            return hqService.getOptionBDList(result, type);
        }
        return -1;
    }

    @Override
    public int HQGetOptionAllBDList(PbHQArrayRetData<PbOptionBDGroupDetail> result, int marketId) {
        PbHQService hqService= getMainService();
        if (hqService != null) {
            return hqService.getOptionAllBDList(result, marketId);
        }
        return -1;
    }

    @Override
    public int HQGetOptionBDData(PbHQArrayRetData<PbStockRecord> result, int marketId, String stockCode) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.getOptionBDData(result, marketId, stockCode);
        }
        return -1;
    }

    @Override
    public int HQGetMarketGroupInfo(PbHQArrayRetData<PbGroupInfoRecord> result, int marketId, String markets) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.getMarketGroupInfo(result, marketId, markets);
        }
        return -1;
    }

    @Override
    public int HQGetMarketInfo(PbHQArrayRetData<PbMarketInfoRecord> marketListInfo, int marketId) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.getMarketInfo(marketListInfo, marketId);
        }
        return -1;
    }

    @Override
    public int HQGetOptionBaseData(PbHQArrayRetData<PbLocalAllOptionData> result, int marketId, String fieldList) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.getOptionBaseData(result, marketId, fieldList);
        }
        return -1;
    }

    @Override
    public int HQGetStockBaseData(PbHQArrayRetData<PbStockBaseInfoRecord> result, int marketId, String fieldList) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.getStockBaseData(result, marketId, fieldList);
        }
        return -1;
    }

    @Override
    public int HQGetFutureBaseData(PbHQArrayRetData<PbFutureBaseInfoRecord> result, int marketId, String contractId) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.getFutureBaseData(result, marketId, contractId);
        }
        return -1;
    }

    @Override
    public int HQGetMarketState(PbHQArrayRetData<PbMarketStatusRecord> result, int marketId) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (hqService != null) {
            return hqService.HQGetMarketState(result, marketId);
        }
        return -1;
    }

    /**
     * When wp markets are configured, only the wp service gets the calc flag and its result is
     * returned. The main service is reached only when wp markets are absent or the wp lookup
     * fails.
     */
    @Override
    public int setCalcFlag(int calcFlag, String quotationItem) {
        if (hasWpMarkets()) {
            //有wp市场时只设置wp行情服务器的计算因子
            PbHQService hqService = getWpService();
            if (hqService != null) {
                return hqService.setCalcFlag(calcFlag, quotationItem);
            }
        }
        // This branch is also reached before HQConnect_WP has set wpMarkets, because hasWpMarkets
        // is false then.
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.setCalcFlag(calcFlag, quotationItem);
        }

        return -1;
    }

    /**
     * Asks the service chosen for this market for its list of permitted market IDs and looks for
     * this one. A failed call (m_result below 0) or an empty list gives false. Each entry is
     * converted with PbSTD.StringToInt and compared as an integer, so a list of 100 and 5 returns
     * true for 5 and false for 6.
     */
    @Override
    public boolean getMarketsPermission(int marketId) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketId));
        if (null != hqService) {
            PbHQArrayRetData<String> retData = new PbHQArrayRetData<String>();
            hqService.getMarketsPermission(retData);
            if (retData.m_result >= 0 && retData.getDataCount() > 0) {
                ArrayList<String> data = retData.getDatas();
                if (null != data) {
                    for (int i = 0; i < data.size(); i++) {
                        int id = PbSTD.StringToInt(data.get(i));
                        if (marketId == id) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Refresh goes to the main service only, while damageNametable and isTradingDay below are
     * routed by market.
     */
    @Override
    public int refreshNametable() {
        PbHQService hqService = getMainService();
        if (hqService != null) {
            return hqService.refreshNametable();
        }
        return -1;
    }

    @Override
    public int damageNametable(int market) {
        PbHQService hqService= selectService(PbSTD.IntToString(market));
        if (hqService != null) {
            return  hqService.damageNametable(market);
        }
        return -1;
    }

    @Override
    public int isTradingDay(int marketID, int timedata) {
        PbHQService hqService= selectService(PbSTD.IntToString(marketID));
        if (hqService != null) {
            return  hqService.isTradingDay(marketID, timedata);
        }
        return -1;
    }

    /**
     * Dispatches a completed query response. Function number 26 is parsed by PbHQDataManager into
     * code infos and handed only to the normal listeners through onHQReChaoDataResult. Every other
     * function number is passed raw to both listener lists, and the method returns false on every
     * path.
     */
    @Override
    public boolean onDataAllReturn(int mModuleID, int mReservid, int mhOwner, int mhRecv, int mReqNo, int mFunctionNo,
                                   long mErrorcode, int mIsLastPack, int mJsonDataSize, JSONObject mJsonData) {
        if (mFunctionNo != 26) {
            // Function 999 data is handed to PbHQDataManager.parseGlobalParamInfoData before the
            // startup manager and any listener are called.
            if (mFunctionNo == 999) {
                PbHQDataManager.getInstance().parseGlobalParamInfoData(mJsonData);
            }

            // The response fields are copied into a PbDataCommand for PbHQStartQueryManager, which
            // is called before any listener.
            PbDataCommand command = new PbDataCommand(0);
            command.mModuleID = mModuleID;
            command.mReservid = mReservid;
            command.mhOwner = mhOwner;
            command.mhRecv = mhRecv;
            command.mReqNo = mReqNo;
            command.mFunctionNo = mFunctionNo;
            command.mErrorcode = mErrorcode;
            command.mIsLastPack = mIsLastPack;
            command.mJsonDataSize = mJsonDataSize;
            command.mJsonData = mJsonData;
            PbHQStartQueryManager.getInstance().processHQStartupQuery(command);
            // Normal listeners are notified before H5 listeners, and null entries are skipped.
            for (PbHQListener queryListener : listeners) {
                if (queryListener == null) {
                    continue;
                }
                queryListener.onHQDataAllReturn(mModuleID, mReservid, mhOwner, mhRecv, mReqNo, mFunctionNo, mErrorcode, mIsLastPack, mJsonDataSize, mJsonData);
            }

            for (PbHQListener queryListener : h5Listeners) {
                if (queryListener == null) {
                    continue;
                }
                queryListener.onHQDataAllReturn(mModuleID, mReservid, mhOwner, mhRecv, mReqNo, mFunctionNo, mErrorcode, mIsLastPack, mJsonDataSize, mJsonData);
            }
            return false;
        }

        // Every listener gets the same parsed list object, so changes one listener makes to it are
        // visible to the listeners called after it.
        ArrayList<PbCodeInfo> reChaoData = PbHQDataManager.getInstance().parseRechaoData(mJsonData);
        for (PbHQListener queryListener : listeners) {
            if (queryListener == null) {
                continue;
            }
            queryListener.onHQReChaoDataResult(reChaoData, mReqNo);
        }

        return false;
    }

    @Override
    public boolean onDataRepReturn(int moduleId, int hOwner, int result, int subResult, int submode, int reservId, int errorCode, int finish, int cookie, JSONObject data) {
        return false;
    }

    /**
     * Turns push notifications into listener calls. Topics 10 to 13 carry a Data array whose items
     * give a contract under code and a market under market; each item becomes a PbCodeInfo, and
     * the list is passed on with -1 as the second argument. Other topics are forwarded raw through
     * onHQDataPush, and the method returns false in every case.
     */
    @Override
    public boolean onDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data) {
        PbLog.d("PbQiHuoFragment", "onDataPush: fun-" + topic);
        switch (topic) {
            case 10: {
                // When the payload is null or has no Data array, no listener hears about the push;
                // the same holds for topics 11 to 13.
                if (data != null) {
                    JSONArray itemArray = (JSONArray) data.get("Data");
                    if (itemArray != null) {
                        ArrayList<PbCodeInfo> codeInfoList = new ArrayList<>(itemArray.size());
                        for (int i = 0; i < itemArray.size(); i++) {
                            JSONObject pushDataItem = (JSONObject) itemArray.get(i);
                            if (pushDataItem != null) {
                                PbCodeInfo stockKey = new PbCodeInfo();
                                // For example, an item with code A and market 100 becomes
                                // ContractID A with MarketID 100. Null items are skipped, so the
                                // list can be shorter than the array.
                                stockKey.ContractID = pushDataItem.getAsString("code");
                                stockKey.MarketID = (short) PbSTD.StringToInt(pushDataItem.getAsString("market"));
                                codeInfoList.add(stockKey);
                            }
                        }
                        for (PbHQListener queryListener : listeners) {
                            if (queryListener == null) {
                                continue;
                            }
                            // Quotation pushes go to both lists, and they also carry the submode
                            // and the raw data.
                            queryListener.onHQQuotationPushResult(codeInfoList, -1, topic, submode, data);
                        }
                        for (PbHQListener queryListener : h5Listeners) {
                            if (queryListener == null) {
                                continue;
                            }
                            queryListener.onHQQuotationPushResult(codeInfoList, -1, topic, submode, data);
                        }
                    }
                }
            }
            break;
            // Topics 11, 12 and 13 build the list the same way but call onHQTrendDataResult,
            // onHQDetailDataResult and onHQKLineDataResult respectively, and only on the normal
            // listeners.
            case 11: {
                if (data != null) {
                    JSONArray itemArray = (JSONArray) data.get("Data");
                    if (itemArray != null) {
                        ArrayList<PbCodeInfo> codeInfoList = new ArrayList<>(itemArray.size());
                        for (int i = 0; i < itemArray.size(); i++) {
                            JSONObject pushDataItem = (JSONObject) itemArray.get(i);
                            if (pushDataItem != null) {
                                PbCodeInfo stockKey = new PbCodeInfo();
                                stockKey.ContractID = pushDataItem.getAsString("code");
                                stockKey.MarketID = (short) PbSTD.StringToInt(pushDataItem.getAsString("market"));
                                codeInfoList.add(stockKey);
                            }
                        }
                        for (PbHQListener queryListener : listeners) {
                            if (queryListener == null) {
                                continue;
                            }
                            queryListener.onHQTrendDataResult(codeInfoList, -1);
                        }
                    }
                }
            }
            break;
            case 12: {
                if (data != null) {
                    JSONArray itemArray = (JSONArray) data.get("Data");
                    if (itemArray != null) {
                        ArrayList<PbCodeInfo> codeInfoList = new ArrayList<>(itemArray.size());
                        for (int i = 0; i < itemArray.size(); i++) {
                            JSONObject pushDataItem = (JSONObject) itemArray.get(i);
                            if (pushDataItem != null) {
                                PbCodeInfo stockKey = new PbCodeInfo();
                                stockKey.ContractID = pushDataItem.getAsString("code");
                                stockKey.MarketID = (short) PbSTD.StringToInt(pushDataItem.getAsString("market"));
                                codeInfoList.add(stockKey);
                            }
                        }
                        for (PbHQListener queryListener : listeners) {
                            if (queryListener == null) {
                                continue;
                            }
                            queryListener.onHQDetailDataResult(codeInfoList, -1);
                        }
                    }
                }
            }
            break;
            case 13: {
                if (data != null) {
                    JSONArray itemArray = (JSONArray) data.get("Data");
                    if (itemArray != null) {
                        ArrayList<PbCodeInfo> codeInfoList = new ArrayList<>(itemArray.size());
                        for (int i = 0; i < itemArray.size(); i++) {
                            JSONObject pushDataItem = (JSONObject) itemArray.get(i);
                            if (pushDataItem != null) {
                                PbCodeInfo stockKey = new PbCodeInfo();
                                stockKey.ContractID = pushDataItem.getAsString("code");
                                stockKey.MarketID = (short) PbSTD.StringToInt(pushDataItem.getAsString("market"));
                                codeInfoList.add(stockKey);
                            }
                        }
                        for (PbHQListener queryListener : listeners) {
                            if (queryListener == null) {
                                continue;
                            }
                            queryListener.onHQKLineDataResult(codeInfoList, -1);
                        }
                    }
                }
            }
            break;
            // Any other topic is passed unchanged to both lists, normal listeners first.
            default: {
                for (PbHQListener queryListener : listeners) {
                    if (queryListener == null) {
                        continue;
                    }
                    queryListener.onHQDataPush(hOwner, reservId, topic, submode, data);
                }
                for (PbHQListener queryListener : h5Listeners) {
                    if (queryListener == null) {
                        continue;
                    }
                    queryListener.onHQDataPush(hOwner, reservId, topic, submode, data);
                }
            }
            break;
        }

        return false;
    }

    /**
     * Module status and timeout callbacks are not forwarded to any listener; like onDataRepReturn,
     * both return false.
     */
    @Override
    public boolean onModuleCurStatus(int moduleId, int forbidRequest, int asyncReturn, int normalPush, JSONObject data) {
        return false;
    }

    @Override
    public boolean onDataTimeOut(int hOwner, int hRecv, int moduleId, int reservId, int errcode, int flag) {
        return false;
    }
}
