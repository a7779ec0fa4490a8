/*
 * Declares the quote API as abstract methods and hands out one shared PbHQControllerImpl. The
 * methods form groups: module and listener control, connection calls on an hHQ handle, and
 * requests carrying a reserved id. Getters fill either a caller-supplied byte array or a typed
 * PbHQArrayRetData holder. Option and name-table helpers follow, and last come five entry points
 * that PbModuleCallbackImpl calls on the main thread for modules 90000 and 90009.
 */
package com.galrero.pbkit.hq;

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
import com.galrero.pbkit.hq.internal.PbHQControllerImpl;

import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * The quote module's face to the app: requests go to the PbHQService modules, and the module
 * callback hands their replies back here for the registered PbHQListener objects.
 */
public abstract class PbHQController {

    /**
     * Assigned only in getInstance, and only while still null, so the same object is returned from
     * then on.
     */
    private static PbHQController instance;

    /**
     * Synchronized on the class, so first calls from several threads still create a single
     * PbHQControllerImpl.
     */
    public synchronized static PbHQController getInstance() {
        if (instance == null) {
            instance = new PbHQControllerImpl();
        }
        return instance;
    }

    /**
     * Takes the market id as a String, while the other methods that take a market id use short or
     * int.
     */
    public abstract boolean isMarketFromWPServer(String marketID);
    public abstract void stopModule(int moduleID);
    public abstract void startModule(int moduleID, String param);
    /**
     * Listener registration comes in two add/remove pairs, the plain one and the _H5 one. Removal
     * should go through the same pair used for adding.
     */
    public abstract void addHQListener(PbHQListener listener);
    public abstract void removeHQListener(PbHQListener listener);
    public abstract void addHQListener_H5(PbHQListener listener);
    public abstract void removeHQListener_H5(PbHQListener listener);
    public abstract String GetModuleName();
    public abstract int GetVersion();
    public abstract int GetRunStatus();
    /**
     * Uses the byte-array style with an explicit size and, like HQGetConnectionServerInfo, takes
     * no hHQ handle.
     */
    public abstract int HQGetConnectionInfo(byte[] connectionInfo, int sizeInfo);
    /**
     * Every connection call takes an hHQ handle. HQConnect, HQReConnect and HQCheckActive each
     * have a _WP twin with the same parameters; HQDisconnect has none.
     */
    public abstract int HQConnect(int hHQ, String configFile);
    public abstract int HQConnect_WP(int hHQ, String configFile);
    public abstract int HQReConnect(int hHQ);
    public abstract int HQReConnect_WP(int hHQ);
    public abstract int HQDisconnect(int hHQ);
    public abstract int HQCheckActive(int hHQ);
    public abstract int HQCheckActive_WP(int hHQ);
    /**
     * From here to HQUnSubscribeData, requests take the handle and a reserved id. Codes, market
     * lists and field lists are passed as strings.
     */
    public abstract int HQSubscribe(int hHQ, int reservid, int changeOld, String codes);
    public abstract int HQUnSubscribe(int hHQ, int reservid, int changeOld, String codes);
    public abstract int HQQueryMarketStatus(int hHQ, int reservid, String marketids);
    public abstract int HQQueryBaseData(int hHQ, int reservid, int funcid, String codes);
    public abstract int HQQueryQuotation(int hHQ, int reservid, String codes);
    /**
     * Trend, tick and history queries take the market id as a short, like the byte-array getters
     * below, while HQQueryReChaoData takes an int.
     */
    public abstract int HQQueryTrend(int hHQ, int reservid, short marketID, String contractID, String neededField);
    public abstract int HQQueryTick(int hHQ, int reservid, short marketID, String contractID, String neededField);
    public abstract int HQQueryHistory(int hHQ, int reservid, short marketID, String contractID, int period, String request);
    public abstract int HQQueryContractRank(int hHQ, int reservId, int searchType, int searchCount, String request);
    public abstract int HQQueryConfigFile(int hHQ, int reservid, String request, String param1, String param2);
    public abstract int HQQueryGeneralData(int hHQ, int reservid, int jsonDataFlag, String request);
    public abstract int HQQueryReChaoData(int hHQ, int reservid, int marketId, String contractId, int time);
    public abstract int HQClearQueryQueue(int hHQ, int reservId);
    /**
     * Adds a moduleId next to the handle and reservId, plus the jsonDataFlag also used by
     * HQQueryGeneralData and HQGetGeneralData.
     */
    public abstract int HQSubscribeData(int hHQ, int moduleId, int reservId, int jsonDataFlag, String request);
    public abstract int HQUnSubscribeData(int hHQ, int moduleId, int reservId, int jsonDataFlag, String request);
    /**
     * Each byte-array getter takes a caller-supplied array with its size and returns an int.
     * HQGetMarketInfo, HQGetQuotation, HQGetTrend and HQGetTick also have typed overloads below
     * that take int market ids.
     */
    public abstract int HQGetMarketInfo(byte[] reciveBuf, int recvBufSize, short marketID);
    public abstract int HQGetNameTable(byte[] reciveBuf, int recvBufSize, short marketID);
    public abstract int HQGetMarketStatus(byte[] reciveBuf, int recvBufSize, short marketID);
    public abstract int HQGetQuotation(byte[] reciveBuf, int recvBufSize, short marketID, String contractID, String neededField);
    public abstract int HQGetBaseData(byte[] reciveBuf, int recvBufSize, short marketID, String contractID, int requestNum, String neededField);
    public abstract int HQGetTrend(byte[] reciveBuf, int recvBufSize, short marketID, String contractID, String neededField);
    public abstract int HQGetTick(byte[] reciveBuf, int recvBufSize, short marketID, String contractID, String neededField);
    public abstract int HQGetHistory(byte[] reciveBuf, int recvBufSize, short marketID, String contractID, int requestNum, String neededField);
    public abstract int HQGetContractRank(byte[] recvBuf, int recvBufSize, int searchType, int count, String request);
    public abstract int HQGetGeneralData(byte[] recvBuf, int recvBufSize, int jsonDataFlag, String neededField);
    /**
     * Fills a PbNameTableModule object instead of a byte array, choosing the content by an int
     * type.
     */
    public abstract int HQGetNameTableBinary(PbNameTableModule nameTableModule, int type);
    public abstract int HQGetConnectionServerInfo(byte[] reciveBuf, int recvBufSize);
    public abstract int setSpecficServer(int serverIndex);
    public abstract int HQGetRight(int hHQ, int type, int timeout);
    public abstract int initOptionQuotation();
    public abstract int setOptionMarket(int m, int[] markets, int count);
    public abstract int releaseIdleMemory(int flag);
    /**
     * Each typed getter fills a PbHQArrayRetData of the record type in its signature and returns
     * an int.
     */
    public abstract int HQGetKLine(PbHQArrayRetData<PbKLineRecord> result, int marketId, String contractId, int size, String fieldList);
    public abstract int HQGetTrend(PbHQArrayRetData<PbTrendRecord> result, int marketId, String contractId, String fieldList);
    public abstract int HQGetTick(PbHQArrayRetData<PbDealRecord> result, int marketId, String contractId, String fieldList);
    public abstract int HQGetQuotation(PbHQArrayRetData<PbStockRecord> result, int marketId, String fieldList);
    public abstract int HQGetCodeTableData(PbHQArrayRetData<PbNameTableItem> result, int marketId, String fieldList);
    public abstract int HQGetCodeArray(PbHQArrayRetData<PbNameTableItem> result, int marketId, String fieldList);
    public abstract int HQGetCodeArrayWithGroup(PbHQArrayRetData<PbNameTableItem> result, int marketId, String fieldList);
    public abstract int HQGetGroupList(PbHQArrayRetData<PbGroupInfoRecord> result, int marketId);
    /**
     * Two overloads: one filters by market, field list and two int flags; the other takes all its
     * criteria in one PbOptionFilterParam.
     */
    public abstract int HQGetOptionArray(PbHQArrayRetData<PbLocalAllOptionData> result, int marketId, String fieldList, int isStockOption, int isMinOption);
    public abstract int HQGetOptionArray(PbHQArrayRetData<PbLocalAllOptionData> result, PbOptionFilterParam filterParam);
    public abstract int HQGetFiredFutureOptionArrayWithNum(PbHQArrayRetData<PbStockRecord> result, int groupID);
    public abstract int HQGetFiredStockOptionArrayWithNum(PbHQArrayRetData<PbContractKey> result, int groupID);
    public abstract int HQGetOptionDateArray(PbHQArrayRetData<String> result, int marketId, String fieldList);
    /**
     * Takes its input keys as an ArrayList and an int flag, and writes into datas.
     */
    public abstract int HQGetOptionBDArray(PbHQArrayRetData<PbContractKey> datas, ArrayList<PbContractKey> keys, int flag);
    public abstract int HQGetOptionBDList(PbHQArrayRetData<PbOptionBDGroupRecord> result, int type);
    public abstract int HQGetOptionAllBDList(PbHQArrayRetData<PbOptionBDGroupDetail> result, int marketId);
    public abstract int HQGetOptionBDData(PbHQArrayRetData<PbStockRecord> result, int marketId, String stockCode);
    public abstract int HQGetMarketGroupInfo(PbHQArrayRetData<PbGroupInfoRecord> result, int marketId, String markets);
    public abstract int HQGetMarketInfo(PbHQArrayRetData<PbMarketInfoRecord> marketListInfo, int marketId);
    public abstract int HQGetOptionBaseData(PbHQArrayRetData<PbLocalAllOptionData> result, int marketId, String fieldList);
    public abstract int HQGetStockBaseData(PbHQArrayRetData<PbStockBaseInfoRecord> result, int marketId, String fieldList);
    public abstract int HQGetFutureBaseData(PbHQArrayRetData<PbFutureBaseInfoRecord> result, int marketId, String contractId);
    public abstract int HQGetMarketState(PbHQArrayRetData<PbMarketStatusRecord> result, int marketId);
    public abstract int setCalcFlag(int calcFlag, String quotationItem);
    public abstract boolean getMarketsPermission(int marketId);
    public abstract int refreshNametable();
    public abstract int damageNametable(int market);
    public abstract int isTradingDay(int marketID, int timedata);
    /**
     * Receives a quote module's full-reply arguments unchanged. The boolean result is ignored by
     * the caller, and no page message follows.
     */
    public abstract boolean onDataAllReturn(int mModuleID, int mReservid, int mhOwner, int mhRecv, int mReqNo, int mFunctionNo, long mErrorcode, int mIsLastPack, int mJsonDataSize, JSONObject mJsonData);
    /**
     * The caller fills these from its own parameters: errorCode in both result and errorCode, 0
     * for subResult and submode, isLastPack as finish, and the request number as cookie.
     */
    public abstract boolean onDataRepReturn(int moduleId, int hOwner, int result, int subResult, int submode, int reservId, int errorCode, int finish, int cookie, JSONObject data);
    /**
     * Receives the push's funcNo as topic but no module id. The caller sends nothing further to
     * pages.
     */
    public abstract boolean onDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data);
    /**
     * Receives 0 for forbidRequest and asyncReturn and the module status in normalPush. The caller
     * then stores the status in PbHQConnectManager and broadcasts it.
     */
    public abstract boolean onModuleCurStatus(int moduleId, int forbidRequest, int asyncReturn, int normalPush, JSONObject data);
    /**
     * Receives the request number as flag. Unlike the other entry points, the caller still sends a
     * 1003 message to the page afterwards.
     */
    public abstract boolean onDataTimeOut(int hOwner, int hRecv, int moduleId, int reservId, int errcode, int flag);
}
