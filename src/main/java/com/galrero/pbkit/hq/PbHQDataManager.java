/*
 * A singleton facade over PbHQController: each query method fills a fresh PbHQArrayRetData, then
 * reads the first record or the whole list only when m_result is non-negative and at least one
 * record came back. Market-id lists are built from the login's HQ support types together with the
 * per-market configuration beans. Request bodies for quotation and base-info queries are built as
 * JSON. getHQData is the central record builder: it copies a live quote, falls back to name-table,
 * group and market data when there is none, and can overlay option base data. Other methods turn
 * deal records into display rows and trend points into K-line bars. The only state touched beyond
 * the singleton is one stored trend record and the rate field written into PbViewTools.
 */
package com.galrero.pbkit.hq;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbContractKey;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbFutureBaseInfoRecord;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbHQArrayRetData;
import com.galrero.hqunit.data.PbHQRecord;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbLocalAllOptionData;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbMarketStatusRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbOptionBDGroupDetail;
import com.galrero.hqunit.data.PbOptionBDGroupRecord;
import com.galrero.hqunit.data.PbOptionFilterParam;
import com.galrero.hqunit.data.PbOptionRecord;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.config.system.PbBankConfigBean;
import com.galrero.pbkit.config.system.PbCommonConfigJson;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.pbkit.config.system.PbOutsideDelayConfigBean;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLogintMarkets;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbHQDataManager {

    public static final int MAX_SAVE_MARKET_COUNT = 100;
    public static final int PBF_MS_CLOSED = 4;
    public static final int PBF_MS_CLOSING = 3;
    public static final int PBF_MS_ERROR = 6;
    public static final int PBF_MS_INIT = 2;
    public static final int PBF_MS_INITING = 1;
    public static final int PBF_MS_PAUSED = 5;
    public static final int PBF_MS_REST = 0;

    private static final String TAG = "PbHQDataManager";

    PbTrendRecord originalFirstTrend;

    private static PbHQDataManager instance = null;

    /**
     * Lazily creates the shared instance on the first call. The method is synchronized, so two
     * threads making that first call cannot create two instances, and every later call returns the
     * same object.
     */
    public static final synchronized PbHQDataManager getInstance() {
        if (instance == null) {
            instance = new PbHQDataManager();
        }
        return instance;
    }

    /**
     * Asks the controller for the market's status records and returns the trade date of the first
     * one. It returns -1 when the result code is negative, when no records come back, or when the
     * first record is null.
     */
    public int getMarketTradeDate(int marketId) {
        int d = -1;
        PbHQArrayRetData<PbMarketStatusRecord> mds = new PbHQArrayRetData<PbMarketStatusRecord>();
        PbHQController.getInstance().HQGetMarketState(mds, marketId);
        if (mds.m_result >= 0 && mds.getDataCount() > 0) {
            PbMarketStatusRecord md = mds.getDatas().get(0);
            if (md != null) {
                d = md.m_trade_date;
            }
        }
        return d;
    }

    /**
     * Returns the first market-info record. When the result code is negative or the list is empty,
     * it returns the freshly constructed record made above instead, so callers get an object
     * rather than null on those paths.
     */
    public PbMarketInfoRecord getMarketInfoByMarket(int market) {
        PbMarketInfoRecord record = new PbMarketInfoRecord();
        PbHQArrayRetData<PbMarketInfoRecord> mds = new PbHQArrayRetData<PbMarketInfoRecord>();
        PbHQController.getInstance().HQGetMarketInfo(mds, market);
        if (mds.m_result >= 0 && mds.getDataCount() > 0) {
            record = mds.getDatas().get(0);
        }
        return record;
    }

    /**
     * Follows the same pattern as getMarketInfoByMarket: it returns the first group record for the
     * contract, or a new empty record when the query fails or returns nothing.
     */
    public PbGroupInfoRecord searchMarketGroupInfo(short marketId, String contractId) {
        PbGroupInfoRecord record = new PbGroupInfoRecord();
        PbHQArrayRetData<PbGroupInfoRecord> md = new PbHQArrayRetData<PbGroupInfoRecord>();
        PbHQController.getInstance().HQGetMarketGroupInfo(md, marketId, contractId);
        if (md.m_result >= 0 && md.getDataCount() > 0) {
            record = md.getDatas().get(0);
        }
        return record;
    }

    //根据市场id和合约之前的分组查询出此合约的Groupoffset
    public int getMarketGroupOffset(short marketId, String groupCode) {
        // The result is the zero-based index of the first group in the market's group list whose
        // Code equals groupCode, compared case-sensitively. For example, group codes [A, B, C]
        // with groupCode "B" give 1. It stays -1 when nothing matches or the query fails.
        int groupOffset = -1;
        PbHQArrayRetData<PbGroupInfoRecord> md = new PbHQArrayRetData<PbGroupInfoRecord>();
        PbHQController.getInstance().HQGetGroupList(md, marketId);
        if (md.m_result >= 0 && md.getDataCount() > 0) {
            ArrayList<PbGroupInfoRecord> grouplist = md.getDatas();
            if (grouplist != null) {
                for (int i = 0; i < grouplist.size(); i++) {
                    PbGroupInfoRecord group = grouplist.get(i);
                    if (group.Code.equals(groupCode)) {
                        groupOffset = i;
                        break;
                    }
                }
            }
        }
        return groupOffset;
    }

    /**
     * 获取某一市场下所有的分组数组
     */
    public ArrayList<PbGroupInfoRecord> getMarketGroupList(int marketId) {
        // A negative market id returns null without querying. Callers must handle null here and
        // also when the query yields nothing, because an empty list is never returned.
        if (marketId < 0) {
            return null;
        }
        PbHQArrayRetData<PbGroupInfoRecord> md = new PbHQArrayRetData<PbGroupInfoRecord>();
        PbHQController.getInstance().HQGetGroupList(md, marketId);
        if (md.m_result >= 0 && md.getDataCount() > 0) {
            return md.getDatas();
        }
        return null;
    }

    /**
     * Converts each non-null trend point with the single-record overload. Null elements are
     * dropped, so the output can be shorter than the input and positions need not line up. The
     * input list itself must not be null.
     */
    public static ArrayList<PbKLineRecord> transferTrendLine(ArrayList<PbTrendRecord> datas) {
        ArrayList<PbKLineRecord> klist = new ArrayList<PbKLineRecord>();
        for (PbTrendRecord mr : datas) {
            if (mr != null) {
                PbKLineRecord stockRecord = transferTrendLine(mr);
                klist.add(stockRecord);
            }
        }
        return klist;
    }

    /**
     * Maps one trend point onto a bar: the trend's now price becomes the bar's close, and open,
     * high, low, date, volume, amount and ccl are copied as they are. A null input returns null.
     */
    public static PbKLineRecord transferTrendLine(PbTrendRecord mr) {
        PbKLineRecord kr = null;
        if (mr != null) {
            kr = new PbKLineRecord();
            kr.open = mr.open;
            kr.high = mr.high;
            kr.low = mr.low;
            kr.close = mr.now;
            kr.date = mr.date;
            // Multiplying by 100 appends two zero digits to the time, so 1435 becomes 143500.
            kr.time = mr.time * 100;
            kr.volume = mr.volume;
            kr.amount = mr.amount;
            kr.ccl = mr.ccl;
        }
        return kr;
    }

    /**
     * Scans the market's group list for the first group whose Code equals groupCode and returns
     * its FlagAskBid. When the query fails or no group matches, it falls back to the constant 5.
     */
    public int getMarketFlagAsBit(short marketId, String groupCode) {
        PbHQArrayRetData<PbGroupInfoRecord> md = new PbHQArrayRetData<PbGroupInfoRecord>();
        PbHQController.getInstance().HQGetGroupList(md, marketId);
        if (md.m_result >= 0 && md.getDataCount() > 0) {
            ArrayList<PbGroupInfoRecord> grouplist = md.getDatas();
            if (grouplist != null) {
                for (int i = 0; i < grouplist.size(); i++) {
                    PbGroupInfoRecord group = grouplist.get(i);
                    if (group.Code.equals(groupCode)) {
                        return group.FlagAskBid;
                    }
                }
            }
        }
        return 5;
    }

    public ArrayList<String> getWPMarketList() {
        ArrayList<String> marketIDList = new ArrayList<>();
        // Market ids are collected only when the login supports HQ type "9". Otherwise the method
        // returns an empty list.
        if (PbGlobalData.getInstance().isHQSupport("9")) {
            //如果登录账户的权限里有外盘
            Map<String, String> outsideWPMap = null;//外盘市场map
            Map<String, String> outsideDelayMap = null;//外盘延时市场map

            // The support setting decides which configuration maps are read, matched ignoring
            // case. "1" reads only the delayed map, "2" only the plain map and "3" both. An empty
            // or missing setting falls back to the delayed map, and any other value reads neither,
            // which leaves the result empty.
            String hqWaiPanSupport = PbCommonConfigJson.getInstance().gethqWaiPanSupport();
            if (!TextUtils.isEmpty(hqWaiPanSupport)) {
                if (hqWaiPanSupport.equalsIgnoreCase("1")) {
                    //取外盘延时面板列表
                    outsideDelayMap = PbOutsideDelayConfigBean.getInstance().getMarketListWithServerType();
                } else if (hqWaiPanSupport.equalsIgnoreCase("2")) {
                    //取外盘面板列表
                    outsideWPMap = PbOutsideConfigBean.getInstance().getMarketListWithServerType();
                } else if (hqWaiPanSupport.equalsIgnoreCase("3")) {
                    //取外盘和外盘延时面板列表
                    outsideDelayMap = PbOutsideDelayConfigBean.getInstance().getMarketListWithServerType();
                    outsideWPMap = PbOutsideConfigBean.getInstance().getMarketListWithServerType();
                }
            } else {
                //未配置 则取延时外盘面板
                outsideDelayMap = PbOutsideDelayConfigBean.getInstance().getMarketListWithServerType();
            }

            // Keys are market ids and values are server types. Entries whose server type equals
            // "pb", ignoring case, are skipped in both maps.
            if (outsideWPMap != null && outsideWPMap.size() > 0) {
                Iterator<String> iteratorWP = outsideWPMap.keySet().iterator();
                while (iteratorWP.hasNext()) {
                    String marketID = iteratorWP.next();
                    String serverType = outsideWPMap.get(marketID);
                    //普通外盘不能含有pb的服务器
                    if ("pb".equalsIgnoreCase(serverType)) {
                        continue;
                    }
                    marketIDList.add(marketID);
                }
            }

            if (outsideDelayMap != null && outsideDelayMap.size() > 0) {
                Iterator<String> iteratorDelay = outsideDelayMap.keySet().iterator();
                while (iteratorDelay.hasNext()) {
                    String marketID = iteratorDelay.next();
                    String serverType = outsideDelayMap.get(marketID);
                    //延时外盘不能含有pb的服务器
                    if ("pb".equalsIgnoreCase(serverType)) {
                        continue;
                    }
                    marketIDList.add(marketID);
                }
            }
        }

        // Passing the ids through a HashSet removes those listed in both maps. The copy is then
        // sorted as strings, so the order is lexicographic: "100" comes before "20".
        HashSet<String> listToSet = new HashSet<>(marketIDList);
        ArrayList<String> listByHashSet = new ArrayList<>(listToSet);
        Collections.sort(listByHashSet);

        return listByHashSet;
    }

    /**
     * 获取pb自己的所有支持的市场
     */
    public ArrayList<String> getPBMarketList() {
        //全量数据，包括pb数据和外盘
        ArrayList<String> marketNoSortList = getAllMarketList();

        // The result is every id from getAllMarketList that matches no id from getWPMarketList,
        // ignoring case. Because the full list is already sorted, the result keeps that order.
        // With no outside markets, the full list is copied unchanged.
        ArrayList<String> pbMarketList = new ArrayList<String>();
        if (marketNoSortList != null) {
            //外盘数据
            ArrayList<String> marketOutsideList = getWPMarketList();
            if (marketOutsideList != null && marketOutsideList.size() > 0) {
                //需要先筛选出普通市场，轮询所有市场，排除外盘的市场
                for (int i = 0; i < marketNoSortList.size(); i++) {
                    //获取到其中一个市场
                    String pbMarket = marketNoSortList.get(i);
                    // Each candidate is compared with every outside id, so the cost grows with the
                    // product of the two list sizes. A null candidate never matches and is
                    // therefore kept.
                    boolean isOutside = false;
                    //轮询外盘市场列表
                    for (int j = 0; j < marketOutsideList.size(); j++) {
                        String outsideMarket = marketOutsideList.get(j);
                        if (pbMarket != null && pbMarket.equalsIgnoreCase(outsideMarket)) {
                            isOutside = true;
                            break;
                        }
                    }
                    if (!isOutside) {
                        pbMarketList.add(pbMarket);
                    }
                }
            } else {
                //如果没有外盘市场，pb里就是所有市场
                pbMarketList.addAll(marketNoSortList);
            }
        }

        return pbMarketList;
    }

    /**
     * 获取全部的市场列表，包括所有型盘和外盘
     */
    public ArrayList<String> getAllMarketList() {
        // Collects market ids for each HQ support type the login grants: "8" reads the futures,
        // futures-option and index-option beans; "10" reads the spot bean; "9" reads the outside
        // beans; "6" reads the stock-option bean; "0" the stock bean; "7" PbGoldConfigBean; and
        // "X" PbBankConfigBean. Unlike getWPMarketList, outside ids are not filtered by server
        // type here.
        ArrayList<String> marketIDList = new ArrayList<>();
        if (PbGlobalData.getInstance().isHQSupport("8")) {
            ArrayList<String> market_qh = PbFuturesConfigBean.getInstance().getMarketList();
            if (null != market_qh && market_qh.size() > 0) {
                marketIDList.addAll(market_qh);
            }

            ArrayList<String> option_qq = PbFuturesOptionConfigBean.getInstance().getMarketList();
            if (null != option_qq && option_qq.size() > 0) {
                marketIDList.addAll(option_qq);
            }

            ArrayList<String> market_zs = PbIndexOptionConfigBean.getInstance().getMarketList();
            if (null != market_zs && market_zs.size() > 0) {
                marketIDList.addAll(market_zs);
            }
        }
        if (PbGlobalData.getInstance().isHQSupport("10")) {
            ArrayList<String> market_xh = PbSpotConfigBean.getInstance().getMarketList();
            if (null != market_xh && market_xh.size() > 0) {
                marketIDList.addAll(market_xh);
            }
        }

        //外盘市场也需要加入
        if (PbGlobalData.getInstance().isHQSupport("9")) {

            // Uses the same setting rules as getWPMarketList: "1" delayed, "2" plain, "3" both,
            // empty falls back to delayed, and any other value adds nothing.
            String hqWaiPanSupport = PbCommonConfigJson.getInstance().gethqWaiPanSupport();
            if (!TextUtils.isEmpty(hqWaiPanSupport)) {
                if (hqWaiPanSupport.equalsIgnoreCase("1")) {
                    //取外盘延时面板列表
                    ArrayList<String> market_outsidedelay = PbOutsideDelayConfigBean.getInstance().getMarketList();
                    if (null != market_outsidedelay && market_outsidedelay.size() > 0) {
                        marketIDList.addAll(market_outsidedelay);
                    }
                } else if (hqWaiPanSupport.equalsIgnoreCase("2")) {
                    //取外盘面板列表
                    ArrayList<String> market_outside = PbOutsideConfigBean.getInstance().getMarketList();
                    if (null != market_outside && market_outside.size() > 0) {
                        marketIDList.addAll(market_outside);
                    }
                } else if (hqWaiPanSupport.equalsIgnoreCase("3")) {
                    //取外盘和外盘延时面板列表
                    ArrayList<String> market_outside = PbOutsideConfigBean.getInstance().getMarketList();
                    if (null != market_outside && market_outside.size() > 0) {
                        marketIDList.addAll(market_outside);
                    }
                    ArrayList<String> market_outsidedelay = PbOutsideDelayConfigBean.getInstance().getMarketList();
                    if (null != market_outsidedelay && market_outsidedelay.size() > 0) {
                        marketIDList.addAll(market_outsidedelay);
                    }
                }
            } else {
                //未配置 则取延时外盘面板
                ArrayList<String> market_outsidedelay = PbOutsideDelayConfigBean.getInstance().getMarketList();
                if (null != market_outsidedelay && market_outsidedelay.size() > 0) {
                    marketIDList.addAll(market_outsidedelay);
                }
            }


        }

        if (PbGlobalData.getInstance().isHQSupport("6")) {
            // The fixed ids 1000 and 1001 are appended only when the stock-option configuration
            // yields at least one market.
            ArrayList<String> market_qq = PbStockOptionConfigBean.getInstance().getQQHQMarketFromMainCfg();
            if (null != market_qq && market_qq.size() > 0) {
                marketIDList.addAll(market_qq);
                marketIDList.add(String.valueOf(1000));
                marketIDList.add(String.valueOf(1001));
            }
        }

        if (PbGlobalData.getInstance().isHQSupport("0")) {
            // A non-empty stock configuration also appends id 20000 and the MarketID of every
            // entry in the two PbStockConfigBean code arrays. Both arrays go through addAll, so
            // neither may be null.
            ArrayList<String> market_gp = PbStockConfigBean.getInstance().getGPHQMarketFromMainCfg();
            if (null != market_gp && market_gp.size() > 0) {
                marketIDList.addAll(market_gp);
                marketIDList.add(String.valueOf(20000));

                ArrayList<PbCodeInfo> codeInfoGuzhi = new ArrayList<>();
                codeInfoGuzhi.addAll(PbStockConfigBean.getInstance().getGNZhiGZQHArray());
                codeInfoGuzhi.addAll(PbStockConfigBean.getInstance().getGuZhiQQArray());
                if (null != codeInfoGuzhi && codeInfoGuzhi.size() > 0) {
                    for (int i = 0; i < codeInfoGuzhi.size(); i++) {
                        PbCodeInfo codeInfo = codeInfoGuzhi.get(i);
                        marketIDList.add(String.valueOf(codeInfo.MarketID));
                    }
                }
            }
        }

        if (PbGlobalData.getInstance().isHQSupport("7")) {
            //贵金属
            ArrayList<String> marketlist = PbGoldConfigBean.getInstance().getMarketList();
            if (null != marketlist && marketlist.size() > 0) {
                marketIDList.addAll(marketlist);
            }
        }

        if (PbGlobalData.getInstance().isHQSupport("X")) {
            //银行间
            ArrayList<String> marketlist = PbBankConfigBean.getInstance().getMarketList();
            if (null != marketlist && marketlist.size() > 0) {
                marketIDList.addAll(marketlist);
            }
        }

        //remove Duplicate Element
        HashSet<String> listToSet = new HashSet<>(marketIDList);
        // Several sources can list the same id, so the set removes duplicates before the
        // lexicographic string sort.
        ArrayList<String> listByHashSet = new ArrayList<>(listToSet);
        Collections.sort(listByHashSet);

        return listByHashSet;
    }

    /**
     * Builds a body holding, under key "2", an array with one object that has the market id as a
     * string under "3" and the contract id under "4". It sends this through HQQueryBaseData with
     * the fixed arguments -1, -1 and 103. A null argument sends nothing, and unlike
     * requestQueryQuotation no request id is returned.
     */
    public void requestFutureBaseInfo(PbCodeInfo stData) {
        if (null == stData) {
            return;
        }

        PbJSONArray objArr = new PbJSONArray();
        PbJSONObject codeobj = new PbJSONObject();
        codeobj.put("3", PbSTD.IntToString(stData.MarketID), false);
        codeobj.put("4", stData.ContractID, false);
        objArr.add(codeobj.getString());
        PbJSONObject parmObj = new PbJSONObject();
        parmObj.put("2", objArr.getString(), true);

        String jsonStr = parmObj.toJSONString();
        PbLog.d("requestFutureBaseInfo request");
        PbHQController.getInstance().HQQueryBaseData(-1, -1, 103, jsonStr);
        PbLog.i("requestFutureBaseInfo", jsonStr);
    }

    /**
     * 请求快速行情
     */
    public int requestQueryQuotation(ArrayList<PbCodeInfo> stDatas) {
        // Builds the same body shape as requestFutureBaseInfo, with one entry per contract in list
        // order, and returns the controller's request id. It returns -1 without sending when the
        // list is null or empty. Elements must not be null.
        int reqId = -1;
        if (stDatas != null && stDatas.size() > 0) {
            PbJSONArray objArr = new PbJSONArray();
            for (int i = 0; i < stDatas.size(); i++) {
                PbJSONObject codeobj = new PbJSONObject();
                codeobj.put("3", PbSTD.IntToString(stDatas.get(i).MarketID), false);
                codeobj.put("4", stDatas.get(i).ContractID, false);
                objArr.add(codeobj.getString());
            }
            PbJSONObject parmObj = new PbJSONObject();
            parmObj.put("2", objArr.getString(), true);

            String jsonStr = parmObj.toJSONString();
            PbLog.d("requestQueryQuotation request");
            reqId = PbHQController.getInstance().HQQueryQuotation(-1, -1, jsonStr);
            PbLog.i("requestQueryQuotation", jsonStr);
        }
        return reqId;
    }

    /**
     * 获取期货基础信息
     */
    public boolean getFutureBaseInfo(PbFutureBaseInfoRecord stock, short marketid, String code) {
        // Returns false without querying when marketid is 0 or code is null or empty. Otherwise it
        // copies the first base-info record into the caller's object, which must not be null, and
        // returns true. When the query fails, the caller's object is left as it was.
        boolean result = false;
        if (marketid == 0 || null == code || code.length() == 0) {
            return result;
        }

        PbHQArrayRetData<PbFutureBaseInfoRecord> md = new PbHQArrayRetData<PbFutureBaseInfoRecord>();
        PbHQController.getInstance().HQGetFutureBaseData(md, marketid, code);

        if (md.m_result >= 0 && md.getDataCount() > 0) {
            PbFutureBaseInfoRecord result_data = md.getDatas().get(0);
            stock.copyData(result_data);
            result = true;
        }

        return result;
    }

    /**
     * Works like getFutureBaseInfo but for stock base data: false for market 0 or an empty code,
     * otherwise the first record is copied into the caller's object.
     */
    public boolean getStockBaseInfo(PbStockBaseInfoRecord stock, short marketid, String code) {
        boolean result = false;
        if (marketid == 0 || null == code || code.length() == 0) {
            return result;
        }
        PbHQArrayRetData<PbStockBaseInfoRecord> md = new PbHQArrayRetData<PbStockBaseInfoRecord>();
        PbHQController.getInstance().HQGetStockBaseData(md, marketid, code);
        if (md.m_result >= 0 && md.getDataCount() > 0) {
            PbStockBaseInfoRecord result_data = new PbStockBaseInfoRecord();
            result_data = md.getDatas().get(0);
            stock.copyData(result_data);
            result = true;
        }
        return result;
    }

    /**
     * 获取基础行情
     */
    public boolean getHQData(PbStockRecord stock, short marketid, String code, int flag) {
        // Fills the caller's record in three stages. First, a live quotation is copied if one
        // exists. If not, ids and static data come from the name table, group info and market
        // info, and the call still counts as success. Last, when flag is non-negative, option base
        // data is overlaid for option contracts. False is returned only for a market id of 0 or
        // less, an empty code or a null record.
        boolean result = false;
        if (marketid <= 0 || TextUtils.isEmpty(code) || stock == null) {
            return result;
        }

        PbHQArrayRetData<PbStockRecord> md_hq = new PbHQArrayRetData<PbStockRecord>();
        PbHQController.getInstance().HQGetQuotation(md_hq, marketid, code);
        if (md_hq.m_result >= 0 && md_hq.getDataCount() > 0) {
            PbStockRecord result_data = md_hq.getDatas().get(0);
            if (result_data != null) {
                stock.copyData(result_data);
                result = true;
            }
        }
        if (!result) {   //类转换的时候,行情如果不存在,使用合约定义的内容
            // On the fallback path the nested HQRecord is created on demand, because no quotation
            // was copied. Both the outer and nested market and contract ids are set, so both carry
            // the requested ids.
            if (stock.HQRecord == null) {
                stock.HQRecord = new PbHQRecord();
            }
            stock.HQRecord.MarketID = marketid;
            stock.MarketID = marketid;
            stock.HQRecord.ContractID = code;
            stock.ContractID = code;

            // Price decimals, price rate, volume unit, name and grouping fields come from the name
            // table. When the contract is not in the name table, these fields keep whatever values
            // the record already had.
            PbNameTableItem md_item = PbHQDataManager.getInstance().getNameTableItem(marketid, code);
            if (null != md_item) {
                stock.PriceDecimal = md_item.PriceDecimal;
                stock.PriceRate = md_item.PriceRate;
                stock.VolUnit = md_item.VolUnit;
                stock.ContractName = md_item.ContractName;
                stock.GroupCode = md_item.GroupCode;
                stock.GroupFlag = md_item.GroupFlag;
                stock.GroupOffset = md_item.GroupOffset;
                stock.ExchContractID = md_item.ExchContractID;
                stock.Multiplier = md_item.Multiplier;
            }

            PbGroupInfoRecord md_group = PbHQDataManager.getInstance().searchMarketGroupInfo(marketid, code);
            PbMarketInfoRecord marketInfo = PbHQDataManager.getInstance().getMarketInfoByMarket(marketid);
            if (marketInfo != null) {
                stock.MarketCode = marketInfo.Code;
            }
            if (md_group != null) {
                stock.TradeFields = md_group.TradeFields;
                // TradeFields is taken from the group first and then used as the number of Start
                // and End entries to copy, so the record's arrays must hold at least that many.
                PbSTD.memcpy(stock.Start, md_group.Start, stock.TradeFields);
                PbSTD.memcpy(stock.End, md_group.End, stock.TradeFields);
                stock.GroupFlag = md_group.Flag;
                stock.FlagAskBid = md_group.FlagAskBid;
            } else {
                PbLog.e(TAG, "ERROR: MarketInfo.search failed," + "marketId=" + stock.MarketID + ",code=" + stock.ContractID);
            }
            result = true;
        }

        if (result && flag >= 0) {//期权的基础行情需要额外处理
            boolean optiondata = false;
            // Markets accepted by isStockQiQuan always get the option overlay. For other markets,
            // a flag of 0 is first replaced by the record's GroupFlag, or by the group info's Flag
            // when GroupFlag is not positive. The overlay then applies only if isStockQHQiQuan or
            // isStockGZQiQuan accepts the market with that flag.
            if (!PbDataTools.isStockQiQuan(marketid)) {
                //groupFlag,当合约是指数，期权等的情况下会有nLastPrice，而真实合约没有的情况，取合约详情中的groupflag
                if (flag == 0) {
                    if (stock.GroupFlag > 0) {
                        flag = stock.GroupFlag;
                    } else {
                        PbGroupInfoRecord md_group = PbHQDataManager.getInstance().searchMarketGroupInfo(marketid, code);
                        if (md_group != null) {
                            flag = md_group.Flag;
                        }
                    }
                }

                if (PbDataTools.isStockQHQiQuan(marketid, flag) ||
                        PbDataTools.isStockGZQiQuan(marketid, flag)) {
                    optiondata = true;
                }
            } else {
                optiondata = true;
            }

            if (optiondata) {     //期权相关内容的覆写
                // The first option record is copied into OptionRecord, which is created if absent.
                // Last close, last clear and last price are taken from the option data only while
                // the quote still holds -999999999 in them, so values already set are kept.
                PbHQArrayRetData<PbLocalAllOptionData> md_option = new PbHQArrayRetData<PbLocalAllOptionData>();
                PbHQController.getInstance().HQGetOptionBaseData(md_option, marketid, code);
                if (md_option.m_result >= 0 && md_option.getDataCount() > 0) {
                    PbLocalAllOptionData option_data = md_option.getDatas().get(0);
                    if (stock.OptionRecord == null) {
                        stock.OptionRecord = new PbOptionRecord();
                    }
                    stock.OptionRecord.copyData(option_data.optionData);
                    if (stock.HQRecord.nLastClose == -999999999) {
                        stock.HQRecord.nLastClose = option_data.nLastClose;
                    }
                    if (stock.HQRecord.nLastClear == -999999999) {
                        stock.HQRecord.nLastClear = option_data.nLastClear;
                    }
                    if (stock.HQRecord.nLastPrice == -999999999) {
                        stock.HQRecord.nLastPrice = option_data.nLastPrice;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Collects option underlyings for each supported login type. Type "6" reads getBiaoDiList(1).
     * Type "8" reads getBiaoDiList(4) when PbIndexOptionConfigBean lists markets, and
     * getBiaoDiList(2) when PbFuturesOptionConfigBean does. The result is ordered flag-2 list,
     * then flag-4, then flag-1, whatever order the login types come in. A type listed twice
     * queries again and replaces its list rather than adding to it.
     */
    public ArrayList<PbOptionBDGroupDetail> getALLSupportTypeBiaoDiList() {
        ArrayList<PbOptionBDGroupDetail> optionbdlist = new ArrayList<>();
        ArrayList<PbLogintMarkets> supportloginlist = PbGlobalData.getInstance().getSupportLoginType();
        ArrayList<PbOptionBDGroupDetail> stockoptionlist = null;
        ArrayList<PbOptionBDGroupDetail> indexgoptionlist = null;//标准期权
        ArrayList<PbOptionBDGroupDetail> qiquanlist = null;//商品期权
        for (int i = 0; i < supportloginlist.size(); i++) {
            PbLogintMarkets logintMarkets = supportloginlist.get(i);
            if (logintMarkets.getSupportHQType().equalsIgnoreCase("6")) {
                stockoptionlist = PbHQDataManager.getInstance().getBiaoDiList(1);
            } else if (logintMarkets.getSupportHQType().equalsIgnoreCase("8")) {//期货期权
                ArrayList<String> market_zs = PbIndexOptionConfigBean.getInstance().getMarketList();
                if (null != market_zs && market_zs.size() > 0) {//标准期权
                    indexgoptionlist = PbHQDataManager.getInstance().getBiaoDiList(4);
                }

                ArrayList<String> option_qq = PbFuturesOptionConfigBean.getInstance().getMarketList();
                if (null != option_qq && option_qq.size() > 0) {//商品期权
                    qiquanlist = PbHQDataManager.getInstance().getBiaoDiList(2);
                }
            }
        }

        if (qiquanlist != null && qiquanlist.size() > 0) {
            optionbdlist.addAll(qiquanlist);
        }
        if (indexgoptionlist != null && indexgoptionlist.size() > 0) {
            optionbdlist.addAll(indexgoptionlist);
        }
        if (stockoptionlist != null && stockoptionlist.size() > 0) {
            optionbdlist.addAll(stockoptionlist);
        }

        return optionbdlist;
    }

    public ArrayList<PbOptionBDGroupDetail> getBiaoDiList(int nflag) {
        // Returns the controller's full underlying-detail list for nflag, or an empty list when
        // the query fails. For every flag except 2, entries with equal names are then renamed in
        // place.
        ArrayList<PbOptionBDGroupDetail> masterList = new ArrayList<>();
        PbHQArrayRetData<PbOptionBDGroupDetail> md_bd = new PbHQArrayRetData<>();
        PbHQController.getInstance().HQGetOptionAllBDList(md_bd, nflag);//全部信息
        if (md_bd.m_result >= 0 && md_bd.getDataCount() > 0) {
            masterList = md_bd.getDatas();
        }

        // In each equal-name pair, both entries get "(沪)" or "(深)" when isMarketIdSHGPQQ or
        // isMarketIdSZGPQQ accepts their option market, and otherwise their own code in
        // parentheses. For example, two "ABC" entries from those two markets become "ABC(沪)" and
        // "ABC(深)".
        if (nflag != 2) {//商品期权不处理
            for (int k = 0; k < masterList.size(); k++) {
                // The inner loop walks from the end of the list down to k+1. Names are rewritten
                // as soon as a match is found, so later comparisons see the suffixed names.
                // optionBDName must not be null.
                for (int m = masterList.size() - 1; m > k; m--) {
                    String name_one = masterList.get(m).m_item.optionBDName;
                    String name_two = masterList.get(k).m_item.optionBDName;
                    if (name_one.equals(name_two)) {//如果名称相同的，在后面添加()，显示深沪交易所
                        if (PbDataTools.isMarketIdSHGPQQ(masterList.get(m).m_item.optionmarketId)) {
                            masterList.get(m).m_item.optionBDName = name_one + "(沪)";
                        } else if (PbDataTools.isMarketIdSZGPQQ(masterList.get(m).m_item.optionmarketId)) {
                            masterList.get(m).m_item.optionBDName = name_one + "(深)";
                        } else {
                            masterList.get(m).m_item.optionBDName = name_two + "(" + masterList.get(m).m_item.code + ")";
                        }

                        if (PbDataTools.isMarketIdSHGPQQ(masterList.get(k).m_item.optionmarketId)) {
                            masterList.get(k).m_item.optionBDName = name_one + "(沪)";
                        } else if (PbDataTools.isMarketIdSZGPQQ(masterList.get(k).m_item.optionmarketId)) {
                            masterList.get(k).m_item.optionBDName = name_one + "(深)";
                        } else {
                            masterList.get(k).m_item.optionBDName = name_two + "(" + masterList.get(k).m_item.code + ")";
                        }
                    }
                }

            }
        }

        return masterList;
    }

    /**
     * 获取标的列表，同名的标的在名称后追加合约代码
     */
    public ArrayList<PbCodeInfo> getBiaoDiListWithDeal(int nflag) {
        // Turns each non-null underlying record into a PbCodeInfo carrying market id, code and
        // display name. A negative result code returns an empty list.
        ArrayList<PbCodeInfo> biaoDiListWithDeal = new ArrayList<>();
        PbHQArrayRetData<PbOptionBDGroupRecord> md = new PbHQArrayRetData<>();
        PbHQController.getInstance().HQGetOptionBDList(md, nflag);//标的物列表
        if (md.m_result < 0) {
            return biaoDiListWithDeal;
        }
        ArrayList<PbOptionBDGroupRecord> biaodiList = md.getDatas();
        if (null != biaodiList && biaodiList.size() > 0) {
            for (int i = 0; i < biaodiList.size(); i++) {
                PbOptionBDGroupRecord optionBDGroupRecord = biaodiList.get(i);
                if (optionBDGroupRecord != null) {
                    PbCodeInfo stockInfo = new PbCodeInfo((short) optionBDGroupRecord.marketId, optionBDGroupRecord.code, (short) 0, optionBDGroupRecord.optionBDName);
                    biaoDiListWithDeal.add(stockInfo);
                }
            }
        }

        // Every pair of equal names gets its contract id appended to both names. For example, two
        // "XYZ" entries with ids "A1" and "B2" become "XYZ(A1)" and "XYZ(B2)". Names must not be
        // null, and comparisons see names already rewritten earlier in the loop.
        for (int m = 0; m < biaoDiListWithDeal.size(); m++) {
            for (int n = biaoDiListWithDeal.size() - 1; n > m; n--) {
                String name1 = biaoDiListWithDeal.get(n).ContractName;
                String name2 = biaoDiListWithDeal.get(m).ContractName;
                if (name1.equals(name2)) {
                    biaoDiListWithDeal.get(n).ContractName = name1 + "(" + biaoDiListWithDeal.get(n).ContractID + ")";
                    biaoDiListWithDeal.get(m).ContractName = name2 + "(" + biaoDiListWithDeal.get(m).ContractID + ")";
                }
            }
        }

        return biaoDiListWithDeal;
    }

    /**
     * 获取QQ的标的列表
     */
    public ArrayList<JSONObject> getJsonObjectQQBiaodiDialogList(int nflag) {
        // Uses the same query as getBiaoDiListWithDeal, but each underlying becomes a JSON object:
        // code under "63", name under "64", market id under "market", groupOffset fixed at 0 and
        // exchcontractID empty. Names are not deduplicated here.
        ArrayList<JSONObject> biaoDiListWithDeal = new ArrayList<>();
        PbHQArrayRetData<PbOptionBDGroupRecord> md = new PbHQArrayRetData<>();
        PbHQController.getInstance().HQGetOptionBDList(md, nflag);//标的物列表 含有名称
        if (md.m_result < 0) {
            return biaoDiListWithDeal;
        }
        ArrayList<PbOptionBDGroupRecord> biaodiList = md.getDatas();
        if (null != biaodiList && biaodiList.size() > 0) {
            for (int i = 0; i < biaodiList.size(); i++) {
                PbOptionBDGroupRecord optionBDGroupRecord = biaodiList.get(i);
                if (optionBDGroupRecord != null) {
                    JSONObject object = new JSONObject();
                    object.put("63", optionBDGroupRecord.code);
                    object.put("64", optionBDGroupRecord.optionBDName);
                    object.put("market", optionBDGroupRecord.marketId);
                    object.put("groupOffset", 0);
                    object.put("exchcontractID", "");
                    biaoDiListWithDeal.add(object);
                }
            }
        }

        return biaoDiListWithDeal;
    }

    /**
     * Queries the options for one underlying, passing fbrq and side straight through, and returns
     * only each option's market and contract id. It returns an empty list when the query fails.
     */
    public ArrayList<PbCodeInfo> getOptionList(String apContractId, short aMarketId, int aFbrq, byte aSide) {
        ArrayList<PbCodeInfo> masterList = new ArrayList<>();
        PbHQArrayRetData<PbLocalAllOptionData> md = new PbHQArrayRetData<>();
        PbHQController.getInstance().HQGetOptionArray(md, aMarketId, apContractId, aFbrq, aSide);
        if (md.m_result >= 0 && md.getDataCount() > 0) {
            ArrayList<PbLocalAllOptionData> optionalllist = md.getDatas();
            for (int i = 0; i < optionalllist.size(); i++) {
                PbCodeInfo stockInfo = new PbCodeInfo();
                stockInfo.MarketID = optionalllist.get(i).optionData.MarketID;
                stockInfo.ContractID = optionalllist.get(i).optionData.ContractID;
                masterList.add(stockInfo);
            }
        }
        return masterList;
    }

    public ArrayList<PbStockRecord> getOptionListWithHQ(PbOptionFilterCondition f7Condition) {
        ArrayList<PbStockRecord> masterList = new ArrayList<PbStockRecord>();
        if (f7Condition == null) return masterList;

        PbHQArrayRetData<PbLocalAllOptionData> md = new PbHQArrayRetData<PbLocalAllOptionData>();
        // The ZDF value is cast to int, so any fraction is truncated toward zero (2.9 becomes 2).
        // The trailing 0 is passed as given.
        PbOptionFilterParam filterOption = new PbOptionFilterParam(f7Condition.MarketID,
                f7Condition.ContractID,f7Condition.FilterPeriod,
                (int) f7Condition.ZDF, f7Condition.LeverId, f7Condition.Vitality,0);

        PbHQController.getInstance().HQGetOptionArray(md, filterOption);
        if (md.m_result >= 0 && md.getDataCount() > 0) {
            ArrayList<PbLocalAllOptionData> optionalllist = md.getDatas();
            for (int i = 0; i < optionalllist.size(); i++) {
                PbStockRecord stock = new PbStockRecord();
                stock.MarketID = optionalllist.get(i).optionData.MarketID;
                stock.ContractID = optionalllist.get(i).optionData.ContractID;

                // Each option gets a fresh record filled by getHQData, which falls back to static
                // data when there is no live quote. The flag passed in is the new record's own
                // GroupFlag, so whether the option overlay runs depends on that field's initial
                // value.
                getHQData(stock, stock.MarketID, stock.ContractID, stock.GroupFlag);
                masterList.add(stock);
            }
        }
        return masterList;
    }

    //期权筛选的结果写到app的sdk里，应用只获取展示就行了
    public ArrayList<PbCodeInfo> getOptionList(PbOptionFilterCondition f7Condition) {
        // Builds the same filter as getOptionListWithHQ but returns only id pairs, skipping the
        // per-option quote lookup.
        ArrayList<PbCodeInfo> masterList = new ArrayList<PbCodeInfo>();
        if (f7Condition == null) return masterList;

        PbHQArrayRetData<PbLocalAllOptionData> md = new PbHQArrayRetData<PbLocalAllOptionData>();
        PbOptionFilterParam filterOption = new PbOptionFilterParam(f7Condition.MarketID,
                f7Condition.ContractID,f7Condition.FilterPeriod,
                (int) f7Condition.ZDF, f7Condition.LeverId, f7Condition.Vitality,0);

        PbHQController.getInstance().HQGetOptionArray(md, filterOption);
        if (md.m_result >= 0 && md.getDataCount() > 0) {
            ArrayList<PbLocalAllOptionData> optionalllist = md.getDatas();
            for (int i = 0; i < optionalllist.size(); i++) {
                PbCodeInfo stockInfo = new PbCodeInfo();
                stockInfo.MarketID = optionalllist.get(i).optionData.MarketID;
                stockInfo.ContractID = optionalllist.get(i).optionData.ContractID;
                masterList.add(stockInfo);
            }
        }
        return masterList;
    }

    public ArrayList<String> getDateArray(String contractID, short marketID, int bdflag) {
        // Finds the first detail whose item market id equals marketID and collects the Date of its
        // first m_date_code_amount date items, each formatted by PbSTD.IntToString. The search
        // stops at that first match. The result is empty when nothing matches or the query fails.
        // m_optionDateItems must hold at least m_date_code_amount entries.
        ArrayList<String> datastringlist = new ArrayList<>();
        ArrayList<String> datastringlistnew = new ArrayList<>();

        PbHQArrayRetData<PbOptionBDGroupDetail> md_bd = new PbHQArrayRetData<>();
        PbHQController.getInstance().HQGetOptionAllBDList(md_bd, bdflag);//全部信息
        if (md_bd.m_result >= 0 && md_bd.getDataCount() > 0) {
            ArrayList<PbOptionBDGroupDetail> bdlist = md_bd.getDatas();
            for(PbOptionBDGroupDetail detail : bdlist){
                if(detail != null && detail.m_item.marketId == marketID){
                    for(int i=0;i<detail.m_date_code_amount;i++){
                        datastringlistnew.add(PbSTD.IntToString(detail.m_optionDateItems.get(i).Date));
                    }
                    break;
                }
            }
        }

        return datastringlistnew;
    }

    public ArrayList<PbCodeInfo> getStockListByOptionList(ArrayList<PbCodeInfo> aCodeList) {
        // Maps option contracts to their underlyings in one controller call: input codes become
        // contract keys, and each returned key becomes a PbCodeInfo with its market id narrowed to
        // short. A null input or a failed query gives an empty list. Output length and order
        // follow the controller's result.
        ArrayList<PbCodeInfo> stockCodeList = new ArrayList<PbCodeInfo>();
        if (aCodeList == null) return stockCodeList;

        ArrayList<PbContractKey> optionKeys = new ArrayList<PbContractKey>(aCodeList.size());
        for (int i = 0; i < aCodeList.size(); i++) {
            PbContractKey key = new PbContractKey();
            key.m_market_id = aCodeList.get(i).MarketID;
            key.m_code = aCodeList.get(i).ContractID;
            optionKeys.add(key);
        }
        PbHQArrayRetData<PbContractKey> md = new PbHQArrayRetData<>();

        //根据期权合约列表，返回他们的标的列表
        PbHQController.getInstance().HQGetOptionBDArray(md, optionKeys, optionKeys.size());
        if (md.m_result >= 0 && md.getDataCount() > 0) {
            ArrayList<PbContractKey> bdKeyList = md.getDatas();
            if (bdKeyList != null) {
                for (int i = 0; i < bdKeyList.size(); i++) {
                    PbCodeInfo stock = new PbCodeInfo();
                    stock.ContractID = bdKeyList.get(i).m_code;
                    stock.MarketID = (short) bdKeyList.get(i).m_market_id;
                    stockCodeList.add(stock);
                }
            }
        }
        return stockCodeList;
    }

    /** 获取合约信息列表,可以通过marketid指定 **/
    public ArrayList<PbNameTableItem> getNameTableArray(short marketId) {
        // Passing null as the contract id requests the market's whole code array. When nothing is
        // found the result is null, not an empty list.
        return getNameTableArrayByCode(marketId, null);
    }

    public ArrayList<PbNameTableItem> getNameTableArrayByCode(short marketId, String contractid) {
        ArrayList<PbNameTableItem> result = null;
        PbHQArrayRetData<PbNameTableItem> md = new PbHQArrayRetData<PbNameTableItem>();
        PbHQController.getInstance().HQGetCodeArray(md, marketId, contractid);
        if (md.m_result >= 0 && md.getDataCount() > 0) {
            result = md.getDatas();
        }
        return result;
    }

    /**
     * Each call wraps the market id in a new PbNameTable; no instance is cached here.
     */
    public PbNameTable getNameTable(short marketId) {
        return new PbNameTable(marketId);
    }

    /** 获取合约信息 单个获取 **/
    public PbNameTableItem getNameTableItem(short marketId, String contractID) {
        // Returns the first record of the single-contract code-table query, or null when the query
        // fails, returns nothing, or the first record is null.
        PbNameTableItem result = null;
        PbHQArrayRetData<PbNameTableItem> md = new PbHQArrayRetData<PbNameTableItem>();
        PbHQController.getInstance().HQGetCodeTableData(md, marketId, contractID);
        if (md.m_result >= 0 && md.getDataCount() > 0) {
            PbNameTableItem ptItem = md.getDatas().get(0);
            if (ptItem != null) {
                new PbNameTableItem().copyData(ptItem);
                result = ptItem;
            }
        }
        return result;
    }

    /**
     * Works like getNameTableArrayByCode but is keyed by group flag; null means failure or no
     * matches.
     */
    public ArrayList<PbNameTableItem> getNameTableArrayByGroup(int groupFlag, String contractID) {
        ArrayList<PbNameTableItem> result = null;
        PbHQArrayRetData<PbNameTableItem> md = new PbHQArrayRetData<PbNameTableItem>();
        PbHQController.getInstance().HQGetCodeArrayWithGroup(md, groupFlag, contractID);
        if (md.m_result >= 0 && md.getDataCount() > 0) {
            result = md.getDatas();
        }
        return result;
    }

    /** 判断合约是否在NameTable中存在 **/
    public boolean isInNameTable(short marketId, String contractID) {
        // Runs the same single-contract query as getNameTableItem and reports true only when its
        // first record is non-null.
        PbHQArrayRetData<PbNameTableItem> md = new PbHQArrayRetData<PbNameTableItem>();
        PbHQController.getInstance().HQGetCodeTableData(md, marketId, contractID);
        if (md.m_result >= 0 && md.getDataCount() > 0) {
            PbNameTableItem res = md.getDatas().get(0);
            if (res != null) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<PbTrendRecord> parseHQTrendData(JSONObject initData, PbStockRecord stockData) {
        return null;
    }

    public ArrayList<PbKLineRecord> parseHQKLineData(JSONObject responseobj) {
        return null;
    }

    public ArrayList<PbDealRecord> parseHQDetailData(JSONObject detailData) {
        return null;
    }

    /**
     * For each object in the "Data" array, parses its "1" field as a percentage and stores it in
     * PbViewTools.m_dRateWithoutRisk, so "2.5" becomes 0.025. With several objects, the last one
     * that parses wins. Missing or unparsable values are caught and leave the previous value. It
     * returns true for any non-null input, even without "Data", but a "Data" value that is not an
     * array throws.
     */
    public boolean parseGlobalParamInfoData(JSONObject dataJsonObj) {
        if (null == dataJsonObj) {
            return false;
        }

        JSONArray jarr = (JSONArray) dataJsonObj.get("Data");
        if (null != jarr) {
            for (int i = 0; i < jarr.size(); i++) {
                JSONObject jobj = (JSONObject) jarr.get(i);
                if (null != jobj) {
                    String rate = jobj.getAsString("1");
                    try {
                        PbViewTools.m_dRateWithoutRisk = Float.valueOf(rate) / 100.0f;
                    } catch (Exception e) {

                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns the codes from the first "Data" entry whose "TID" equals "26", ignoring case, and
     * that has a "Rank" array. An entry with that TID but no "Rank" is skipped. The result is null
     * for null input or when no entry qualifies, while a qualifying but empty "Rank" gives an
     * empty list.
     */
    public ArrayList<PbCodeInfo> parseRechaoData(JSONObject dataJsonObj) {
        if (null == dataJsonObj) {
            return null;
        }

        JSONArray jarr = (JSONArray) dataJsonObj.get("Data");
        if (null != jarr) {
            for (int i = 0; i < jarr.size(); i++) {
                JSONObject jobj = (JSONObject) jarr.get(i);
                if (null != jobj) {
                    String strTID = jobj.getAsString("TID");
                    if (!TextUtils.isEmpty(strTID) && strTID.equalsIgnoreCase("26")) {
                        JSONArray jsubarr = (JSONArray) jobj.get("Rank");
                        if (null != jsubarr) {
                            ArrayList<PbCodeInfo> codeList = new ArrayList<PbCodeInfo>();
                            for (int j = 0; j < jsubarr.size(); j++) {
                                JSONObject jsobj = (JSONObject) jsubarr.get(j);
                                if (null != jsobj) {
                                    PbCodeInfo code = new PbCodeInfo();
                                    String strMarketid = jsobj.getAsString("11");
                                    int nMarketid = PbSTD.StringToInt(strMarketid);
                                    // The market id from "11" is narrowed to short, so values
                                    // outside the short range wrap: 40000 becomes -25536.
                                    code.MarketID = (short) nMarketid;
                                    String strCode = jsobj.getAsString("10");
                                    code.ContractID = strCode;
                                    codeList.add(code);
                                }
                            }
                            return codeList;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Turns deals into display rows with price text, colour, trade-direction colour, hand count,
     * price direction against the previous deal, increase and open/close label. The rows are then
     * reversed, so the last input deal comes first.
     */
    private ArrayList<PbCJListData> toCJListData(PbStockRecord stock, ArrayList<PbDealRecord> deals) {
        ArrayList<PbCJListData> listDatas = new ArrayList<PbCJListData>();
        long beilv = 1;
        // beilv is the integer ratio of PriceRate to 10^PriceDecimal, used to drop extra precision
        // before comparing consecutive prices. For example, PriceRate 1000 and PriceDecimal 2 give
        // exp 100 and beilv 10, so a price of 12345 compares as 1234. exp is 0 only when
        // PriceDecimal is negative, and PriceRate itself is used then.
        int exp = (int) Math.pow(10, stock.PriceDecimal);
        if (exp == 0) {
            beilv = stock.PriceRate;
        } else {
            beilv = stock.PriceRate / exp;
        }
        for (int i = 0; i < deals.size(); i++) {
            PbCJListData listDequ = new PbCJListData();
            PbDealRecord deal = deals.get(i);
            listDequ.sn = deal.sn;
            listDequ.date = deal.date;
            listDequ.time = deal.time;
            listDequ.now = PbViewTools.getStringByPrice(deal.now, deal.now, stock.PriceDecimal, stock.PriceRate);
            int lastPrice = stock.HQRecord.nLastPrice;
            int zhangdie = PbViewTools.getCustomZDPrice(stock);
            // The colour is chosen from the signed difference between the deal price and the
            // reference returned by getCustomZDPrice.
            listDequ.color = PbViewTools.getColor(deal.now - zhangdie);
            listDequ.tradeDirectColor = PbViewTools.getTradeDirectColor(deal.inoutflag);

            // Deals for markets that isGlobalIndex accepts show no hand count: xianshou becomes -1
            // and the label is blank, while priceDirection and zengcang keep their defaults.
            if (PbDataTools.isGlobalIndex(stock.MarketID)) {//全球指数是没有手数的
                listDequ.xianshou = -1;
                listDequ.kaiping = "";//不显示开仓和平仓(现手和增仓)文本
            } else {
                // The hand count is volume divided by the volume unit, so volume 500 with VolUnit
                // 100 gives 5.
                listDequ.xianshou = (int) (deal.volume / stock.VolUnit);

                // The first row has no predecessor, so its direction is 0. Later rows compare with
                // the previous input deal, before the final reversal. A PriceRate of 0 always
                // gives direction 0.
                if (i == 0) {
                    listDequ.priceDirection = 0;
                } else {
                    if (stock.PriceRate != 0) {
                        long newPrice = 0;
                        long oldPrice = 0;
                        // When PriceRate is smaller than exp, the integer division leaves beilv at
                        // 0 (for example, PriceRate 1 with PriceDecimal 2). Prices are then
                        // divided by PriceRate instead.
                        if (beilv != 0) {
                            newPrice = deal.now / beilv;
                            oldPrice = deals.get(i - 1).now / beilv;
                        } else {
                            newPrice = deal.now / stock.PriceRate;
                            oldPrice = deals.get(i - 1).now / stock.PriceRate;
                        }
                        if (newPrice > oldPrice) {
                            listDequ.priceDirection = 1;
                        } else if (newPrice < oldPrice) {
                            listDequ.priceDirection = -1;
                        } else {
                            listDequ.priceDirection = 0;
                        }
                    } else {
                        listDequ.priceDirection = 0;
                    }
                }

                double zc = deal.zc;//成交记录中返回的增仓
                listDequ.zengcang = (int) deal.zc;

                // Markets accepted by isStockWH with the record's group flag get an empty label,
                // whatever the increase.
                if (PbDataTools.isStockWH(stock.MarketID, stock.GroupFlag)) {
                    listDequ.kaiping = "";
                } else {
                    // Labels are checked in order. A zero increase gives "多换" when inoutflag is 1,
                    // else "空换". An increase equal to the hand count gives "双开", and equal to its
                    // negative gives "双平". Other positive increases give "多开" or "空开", and other
                    // negative ones give "空平" or "多平", by inoutflag. For example, xianshou 5 and
                    // zc 3 with inoutflag 1 give "多开", and zc -3 gives "空平".
                    if (zc == 0) {//增仓为0，按买卖方向显示换手
                        if (deals.get(i).inoutflag == 1) {
                            listDequ.kaiping = "多换";
                        } else {
                            listDequ.kaiping = "空换";
                        }
                    } else if (zc == listDequ.xianshou) {
                        listDequ.kaiping = "双开";
                    } else if (zc == -listDequ.xianshou) {
                        listDequ.kaiping = "双平";
                    } else if (zc > 0) {
                        if (deals.get(i).inoutflag == 1) {
                            listDequ.kaiping = "多开";
                        } else {
                            listDequ.kaiping = "空开";
                        }
                    } else {
                        if (deals.get(i).inoutflag == 1) {
                            listDequ.kaiping = "空平";
                        } else {
                            listDequ.kaiping = "多平";
                        }
                    }
                }
            }
            listDatas.add(listDequ);
        }
        // Rows were built in input order so that each could compare with its predecessor.
        // Reversing afterwards puts the last input deal at index 0.
        Collections.reverse(listDatas);
        return listDatas;
    }

    /**
     * Returns null for a null stock. Otherwise it keeps only the last number deals and formats
     * them with toCJListData. deals must not be null.
     */
    public ArrayList<PbCJListData> getFilterDealList(PbStockRecord stock, ArrayList<PbDealRecord> deals, int number) {
        if (stock == null) return null;
        ArrayList<PbDealRecord> tmp_deals = takeLastDeals(deals, number);
        return toCJListData(stock, tmp_deals);
    }

    /**
     * Copies the tail of the list, starting at count minus number, clamped at 0. With 50 deals,
     * number 20 copies indices 30 to 49 and number 80 copies all 50. A negative number pushes
     * start past count and gives an empty list.
     */
    private ArrayList<PbDealRecord> takeLastDeals(ArrayList<PbDealRecord> deals, int number) {
        ArrayList<PbDealRecord> tmp_deals = new ArrayList<PbDealRecord>();
        int count = deals.size();
        int start = count - number;
        if (start < 0) {
            start = 0;
        }
        for (int i = start; i < count; i++) {
            tmp_deals.add(deals.get(i));
        }
        return tmp_deals;
    }

    /**
     * Trims the deals the same way as getFilterDealList, but builds the rows with
     * toGeguDealListData, which has no direction or open/close logic.
     */
    public ArrayList<PbCJListData> getGeguDealList(PbStockRecord stock, ArrayList<PbDealRecord> deals, int number) {
        if (stock == null) return null;
        ArrayList<PbDealRecord> tmp_deals = takeLastDeals(deals, number);
        return toGeguDealListData(stock, tmp_deals);
    }

    /**
     * Builds simpler rows: price text, colour against getCustomZDPrice, hand count as volume over
     * VolUnit, and the label "买" when inoutflag is 1, otherwise "卖". The rows are reversed as in
     * toCJListData.
     */
    private ArrayList<PbCJListData> toGeguDealListData(PbStockRecord stock, ArrayList<PbDealRecord> deals) {
        ArrayList<PbCJListData> listDatas = new ArrayList<PbCJListData>();
        int count = deals.size();
        for (int i = 0; i < count; i++) {
            PbCJListData listDequ = new PbCJListData();
            PbDealRecord deal = deals.get(i);
            listDequ.sn = deal.sn;
            listDequ.date = deal.date;
            listDequ.time = deal.time;
            listDequ.now = PbViewTools.getStringByPrice(deal.now, deal.now, stock.PriceDecimal, stock.PriceRate);
            int lastPrice = stock.HQRecord.nLastPrice;
            int zhangdie = PbViewTools.getCustomZDPrice(stock);//先以涨跌额 去控制格股成交列表的涨跌幅的颜色
            listDequ.color = PbViewTools.getColor(deal.now - zhangdie);

            listDequ.xianshou = (int) (deal.volume / stock.VolUnit);
            if (deals.get(i).inoutflag == 1) {
                listDequ.kaiping = "买";
            } else {
                listDequ.kaiping = "卖";
            }
            listDatas.add(listDequ);
        }
        Collections.reverse(listDatas);
        return listDatas;
    }

    /**
     * Returns the stored trend record as it stands, which is null until something assigns the
     * field.
     */
    public PbTrendRecord getOriginalFirstTrend() {
        return originalFirstTrend;
    }

}
