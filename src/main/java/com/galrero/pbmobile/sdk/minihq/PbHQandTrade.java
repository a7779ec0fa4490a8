/*
 * Serves market quote and trade data to H5 pages through JavascriptInterface methods and relays
 * quote callbacks back to a listener. Requests such as subscriptions and history queries go out
 * through PbHQController using module id 820110. Replies come back through the OnDataRespond
 * callbacks, which forward to dataListener when one is set. onResume and onPause must bracket the
 * page's visible time: they register and unregister the message handler and the quote listener.
 * Other methods read synchronous snapshots from the quote, trade and local-data managers and
 * return them as JSON text or plain values.
 */
package com.galrero.pbmobile.sdk.minihq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public final class PbHQandTrade implements OnDataRespond, PbMiniHqInterface {
    /**
     * Base size for the name-table buffer; getNameTable doubles it before the first attempt.
     */
    private final int bufferSize = 3000;
    /**
     * Module id passed with subscribe and history requests; it equals uiPageId.
     */
    private int moduleId = 820110;
    /**
     * Sent with moduleId on quote requests; nothing in this class assigns it, so it keeps its
     * default of 0.
     */
    private int sessionId;
    private int uiPageId;
    /**
     * Receives UI-manager messages for page 820110 while registered in onResume.
     */
    private DataHandler dataHandler;
    /**
     * 数据响应监听
     */
    private OnDataRespond dataListener;

    public PbHQandTrade() {
        // Handler's no-argument constructor binds to the current thread's Looper, so this object
        // must be created on a thread that has one, usually the main thread.
        dataHandler = new DataHandler(this);
        uiPageId = 820110;
    }

    /**
     * 设置数据请求监听
     *
     * @param dataListener 数据响应
     */
    public void setOnDataReceivedListener(OnDataRespond dataListener) {
        // Quote callbacks that arrive while this is null are dropped, not queued.
        this.dataListener = dataListener;
    }

    /**
     * 恢复订阅
     */
    public void onResume() {
        // Does nothing unless a UI listener exists for page 820110; otherwise it makes the page
        // the top page, attaches the handler and starts receiving quote callbacks.
        PbUIListener listener = PbUIManager.getInstance().getUIListener(uiPageId);
        if (null == listener) {
            return;
        }
        PbUIManager.getInstance().registerTop(uiPageId);
        listener.regHandler(dataHandler);
        PbHQController.getInstance().addHQListener(this);
    }

    /**
     * 页面不显示，取消订阅
     */
    public void onPause() {
        PbUIListener listener = PbUIManager.getInstance().getUIListener(uiPageId);
        if (null == listener) {
            return;
        }

        // Reverses the handler and quote-listener registration from onResume; the top-page
        // registration is left in place.
        listener.unRegHandler();
        PbHQController.getInstance().removeHQListener(this);
    }

    /**
     * 订阅行情
     */
    @Override
    @JavascriptInterface
    public void hqSubscribe(int type, String code) {
        // The controller receives this object's sessionId and moduleId along with the type and
        // code given by the page.
        PbHQController.getInstance().HQSubscribe(sessionId, moduleId, type, code);
    }

    /**
     * 品种详情
     */
    @Override
    @JavascriptInterface
    public String getHQDetail(String marketID, String contractID) {
        if (TextUtils.isEmpty(marketID) || TextUtils.isEmpty(contractID)) {
            return "";
        }
        try {
            // A non-numeric marketID throws here, and any exception in this method, including a
            // missing name-table entry, ends in the empty string.
            Short market = Short.valueOf(marketID);

            PbNameTableItem tableItem = PbHQDataManager.getInstance().getNameTableItem(market, contractID);

            PbStockRecord stockRecord = new PbStockRecord();

            // Fills stockRecord with the current quote, using the group flag from the name-table
            // entry.
            PbHQDataManager.getInstance().getHQData(stockRecord, market, contractID, tableItem.GroupFlag);

            JSONObject data = new JSONObject();
            data.put("marketId", stockRecord.MarketID);
            data.put("extCode", tableItem.ExchContractID);
            data.put("name", tableItem.ContractName);
            data.put("code", tableItem.ContractID);
            data.put("priceRate", tableItem.PriceRate);
            data.put("priceDecimal", tableItem.PriceDecimal);
            data.put("multiplier", tableItem.Multiplier);
            data.put("lastClear", stockRecord.HQRecord.nLastClear);

            return data.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取代码表，缓冲区不足时加倍后重试
     */
    @Override
    @JavascriptInterface
    public String getNameTable(int market) {
        // Retries while the controller returns -1002, doubling the buffer each time: 6000 bytes
        // first, then 12000, 24000 and so on, with no upper limit.
        byte[] bufferBytes = new byte[bufferSize];
        int length = bufferBytes.length;
        while (true) {
            length = length * 2;
            bufferBytes = new byte[length];
            int nameTableRet = PbHQController.getInstance().HQGetNameTable(bufferBytes, length, (short) market);
            if (nameTableRet != -1002) {
                break;
            }
        }
        // The filled buffer is returned as text with its trailing zero bytes cut off.
        return bytesToString(bufferBytes);
    }


    /**
     * 获取品种在行情配置中的价格小数位数
     */
    @Override
    @JavascriptInterface
    public int getHQPriceDecimal(String marketId, String code) {
        // The delegate takes the code first and the market id second, the reverse of this method's
        // parameters.
        return PbLocalDataAccess.getInstance().getHQPriceDecimal(code, marketId);
    }

    @Override
    @JavascriptInterface
    public String getHQZLHY(int type) {
        return PbLocalDataAccess.getInstance().getHQZLHYWithNum(type);
    }

    /**
     * 获取当前账号登录的CID
     *
     * @return connectionID
     */
    @Override
    @JavascriptInterface
    public String getTradeCurrentConnectionCID() {
        // The login CID is always present; the server and account keys are added only when a
        // current user exists.
        int loginCID = PbLocalDataAccess.getInstance().getTradeCurrentConnectionCID();

        JSONObject out = new JSONObject();
        out.put("TradeKey_Login_CID", loginCID);
        PbUser mUserInfo = PbJYDataManager.getInstance().getCurrentUser();
        if (mUserInfo != null) {
            out.put("TradeKey_Server_IP", mUserInfo.getTradeServerIP());
            out.put("TradeKey_Server_Name", mUserInfo.getTradeServerName());
            out.put("TradeKey_Login_Account", mUserInfo.getAccount());
            out.put("TradeKey_login_Account_Type", mUserInfo.getAccountType());
            out.put("TradeKey_Login_Type", mUserInfo.getLoginType());
        }
        return out.toJSONString();
    }


    /**
     * 获取资金数据
     *
     * @param loginCID 登录CID
     */
    @Override
    @JavascriptInterface
    public String getTradeMoney(int loginCID) {

        // Assumes trade data exists for loginCID; the money snapshot is returned as JSON text.
        return PbJYDataManager.getInstance().getCurrentTradeData(loginCID).GetMoney().toJSONString();
    }

    /**
     * 获取持仓数据
     *
     * @param loginCID 登录CID
     */
    @Override
    @JavascriptInterface
    public String getTradeHoldStock(int loginCID) {

        return PbJYDataManager.getInstance().getCurrentTradeData(loginCID).GetHoldStock().toJSONString();
    }

    /**
     * 获取自选股数据
     */
    @Override
    @JavascriptInterface
    public String getSelfStock(int flag) {
        return PbLocalDataAccess.getInstance().getSelfStock(flag);

    }

    /**
     * 查询历史数据的接口
     *
     * @param queryType 查询业务
     * @param mktCode   市场与合约代码
     * @param timeBegin 开始时间
     * @param timeEnd   结束时间
     */
    @Override
    @JavascriptInterface
    public int hqQueryHistory(int queryType, String mktCode, int timeBegin, String timeEnd) {
        // queryType is narrowed to short, so values outside the short range wrap around.
        return PbHQController.getInstance().HQQueryHistory(sessionId, moduleId, (short) queryType, mktCode, timeBegin, timeEnd);
    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> body, int size) {
        // Each quote callback forwards unchanged to dataListener when it is set, which lets one
        // listener receive everything this object hears while registered.
        if (null == dataListener) {
            return;
        }
        dataListener.onHQTrendDataResult(body, size);
    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> body, int size) {
        if (null == dataListener) {
            return;
        }
        dataListener.onHQKLineDataResult(body, size);
    }

    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> body, int size) {
        if (null == dataListener) {
            return;
        }
        dataListener.onHQDetailDataResult(body, size);
    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> infoList, int MarketID,
                                        int reservID, int nameTableUpdate, JSONObject jData) {
        if (null == dataListener) {
            return;
        }
        dataListener.onHQQuotationPushResult(infoList, MarketID, reservID, nameTableUpdate, jData);
    }

    @Override
    public void onHQDataAllReturn(int iRequestNO, int functionNO, int nextPosition, int moduleID,
                                  int submoduleID, int exchangeID, long uniqueRecordID, int iErrorNO, int reservedID, final JSONObject jData) {
        if (null == dataListener) {
            return;
        }
        dataListener.onHQDataAllReturn(iRequestNO, functionNO, nextPosition, moduleID, submoduleID,
                exchangeID, uniqueRecordID, iErrorNO, reservedID, jData);
    }


    @Override
    public void onHQDataPush(int iXDataTypeID, int uniqueRecordID, int iXFunctionID,
                             int moduleID, final JSONObject jData) {
        if (null == dataListener) {
            return;
        }
        dataListener.onHQDataPush(iXDataTypeID, uniqueRecordID, iXFunctionID, moduleID, jData);
    }


    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> ContractList, int reChaoLevel) {
        if (null == dataListener) {
            return;
        }
        dataListener.onHQReChaoDataResult(ContractList, reChaoLevel);
    }

    /**
     * @param marketId     市场ID
     * @param contractCode 合约代码
     * @function H5获取合约信息的Bean
     */
    public PbContractBasicInfo getContractHqBean(short marketId, String contractCode) {
        // Returns null when the contract is not in the name table.
        PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(marketId, contractCode);
        PbStockRecord biaodiRecord = null;
        if (null == nameTableItem) {
            return null;
        }
        PbContractBasicInfo contractBasicInfo = new PbContractBasicInfo();

        PbStockRecord stockRecord = new PbStockRecord();
        PbStockRecord baseStockRecord = new PbStockRecord();
        PbStockBaseInfoRecord stockBaseInfoRecord = new PbStockBaseInfoRecord();

        // Contracts count as options when any of the three option checks matches the market and
        // group flag.
        boolean bIsOption = PbDataTools.isStockQiQuan(nameTableItem.MarketID)
                || PbDataTools.isStockQHQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag)
                || PbDataTools.isStockGZQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag);
        if (bIsOption) {
            PbHQDataManager.getInstance().getHQData(stockRecord, nameTableItem.MarketID, nameTableItem.ContractID, nameTableItem.GroupFlag);
            // 期权另取标的合约的行情
            if (stockRecord.OptionRecord != null) {
                // For an option, the underlying contract's quote is read with group flag 0; if
                // OptionRecord is null, biaodiRecord stays null.
                PbHQDataManager.getInstance().getHQData(baseStockRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, 0);
                biaodiRecord = baseStockRecord;
            }
        } else {
            PbHQDataManager.getInstance().getHQData(stockRecord, nameTableItem.MarketID, nameTableItem.ContractID, nameTableItem.GroupFlag);
            PbHQDataManager.getInstance().getStockBaseInfo(stockBaseInfoRecord, nameTableItem.MarketID, nameTableItem.ContractID);
            // For non-options, biaodiRecord points at an empty record, so it is non-null but holds
            // no quote.
            biaodiRecord = baseStockRecord;
        }

        contractBasicInfo.contractInfo = stockRecord;

        contractBasicInfo.biaodiInfo = biaodiRecord;

        String contractName = "";
        String contractId = "";
        if (bIsOption) {

            contractName = nameTableItem.ContractName;

            contractId = PbViewTools.getStringByFieldID(stockRecord, 10);
            // 合约与代码位置交换
            ArrayList<String> lineStrings = new ArrayList<String>();
            // When an option name splits into two parts, the first becomes the name line and the
            // second replaces the code.
            if (PbDataTools.separateStringByGouGuorCP(contractName, lineStrings)) {
                contractName = lineStrings.get(0);
                contractId = lineStrings.get(1);
            }
        } else {
            contractName = nameTableItem.ContractName;
            contractId = PbViewTools.getStringByFieldID(stockRecord, 10);
        }

        contractBasicInfo.contractId = contractId;
        contractBasicInfo.contractName = contractName;
        contractBasicInfo.GroupFlag = nameTableItem.GroupFlag;
        // 合并代码取主体名称
        if (!TextUtils.isEmpty(contractName) && contractName.contains("-")) {
            // A merged name keeps its dash in the second line, for example "AB-CD" gives name "AB"
            // and id "-CD".
            int index = contractName.indexOf("-");
            int len = contractName.length();
            contractId = contractName.substring(index, len);
            contractName = contractName.substring(0, index);
        }

        contractBasicInfo.marketId = nameTableItem.MarketID;
        // This overwrites the contractId set above, so the bean carries the name-table id and the
        // derived id appears only in contractNameLine02.
        contractBasicInfo.contractId = nameTableItem.ContractID;
        contractBasicInfo.contractNameLine01 = contractName;
        contractBasicInfo.contractNameLine02 = contractId;

        // The change, percent change and price strings all come from the same records, including
        // the underlying record and base info.
        contractBasicInfo.incrementNum = PbViewTools.getStringByFieldIDAllMarket(stockRecord, 32, biaodiRecord, stockBaseInfoRecord);
        contractBasicInfo.incrementPercentage = PbViewTools.getStringByFieldIDAllMarket(stockRecord, 24, biaodiRecord, stockBaseInfoRecord);
        contractBasicInfo.currentPrice = PbViewTools.getStringByFieldIDAllMarket(stockRecord, 5, biaodiRecord, stockBaseInfoRecord);
        // The color depends on the last price minus the reference price from getCustomZDPrice,
        // with 0 used as the last price when HQRecord is absent.
        contractBasicInfo.currentPriceColor = PbViewTools.getColor((stockRecord.HQRecord != null ? stockRecord.HQRecord.nLastPrice : 0)
                - PbViewTools.getCustomZDPrice(stockRecord));
        return contractBasicInfo;
    }

    /**
     * Decodes a zero-padded buffer, keeping bytes up to the last non-zero one.
     */
    private static String bytesToString(byte[] data) {
        String results = "";
        if (data == null || data.length == 0) {
            return results;
        }

        // 取到最后一个非0字节为止，全为0时保留首字节
        int charIndex = 0;
        // For example, bytes 41 42 0 0 give charIndex 1 and the text "AB"; an all-zero buffer
        // leaves charIndex at 0, so one byte is kept.
        for (int i = data.length - 1; i >= 0; i--) {
            if (data[i] != 0) {
                charIndex = i;
                break;
            }
        }
        // Decoding uses the platform default charset, which is UTF-8 on Android.
        results = new String(data, 0, charIndex + 1);
        if (TextUtils.isEmpty(results)) {
            return "";
        }

        return results;
    }

    /**
     * 处理各个业务的返回
     */
    private static class DataHandler extends Handler {

        private OnDataRespond listener;

        public DataHandler(OnDataRespond listener) {
            this.listener = listener;
        }

        /**
         * Messages without a data bundle or without a jData object are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (null == data) {
                return;
            }
            // 事务号
            int requestNo = data.getInt("requestNO");
            int moduleId = data.getInt("moduleId");
            int reservId = data.getInt("reservId");
            int functionNO = data.getInt("functionNO");

            // 包含的记录条数
            int size = data.getInt("size");

            JSONObject jData = (JSONObject) data.getSerializable("jData");
            if (null == jData) {
                return;
            }
            int nErrorNo = PbSTD.StringToInt(jData.getAsString("1"));
            // Replies for module 90002 are dropped unless their reservId matches the current trade
            // connection id.
            if (moduleId == 90002
                    && reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                return;
            }
            switch (msg.what) {

            }
        }
    }

    //获取模块对象
    private static Object queryModule2(String moduleName) {
        PbModuleObject moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule(moduleName, 0, moduleObject);
        return moduleObject.mModuleObj;
    }

    /**
     * 获取设备唯一标识
     *
     * @return 返回UUID
     */
    @Override
    public String getUUID() {
        return PbGlobalData.getInstance().getIMEI(true);
    }


    /**
     * 存储公共数据
     */
    @Override
    public boolean storePublicData(String publicKey, String publicValue) {
        // Values that are empty or longer than 1024 characters are rejected with false before
        // anything is stored; the key is not checked here.
        if (TextUtils.isEmpty(publicValue) || publicValue.length() > 1024) {
            return false;
        }

        return PbLocalDataAccess.getInstance().put(publicKey, publicValue);
    }


    /**
     * 获取公共数据
     */
    @Override
    public String getPublicData(String publicKey) {
        // Reads back whatever storePublicData saved under the same key.
        return PbLocalDataAccess.getInstance().get(publicKey);
    }


}
