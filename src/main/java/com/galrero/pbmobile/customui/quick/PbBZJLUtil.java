/*
 * Decides whether BZJ data for the current market and trade codes must be requested, caches the
 * matching reply, and works out a BZJ value for a price from that cache. Codes and the stock
 * record come from a caller-supplied IPPBZJData source, and trade data is fetched from
 * PbTradeUtils on each call. requestBZJ stores the request code that updateBZJData later compares,
 * so only the reply to the latest request is cached.
 */
package com.galrero.pbmobile.customui.quick;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.uimanager.data.PbBZJLBean;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONObject;

public class PbBZJLUtil {
    public interface IPPBZJData{
        PbCodeInfo getStockRecord();
        int getOwner();
        int getReceiver();
        String getMarketCode();
        String getTradeCode();
    }
    IPPBZJData dataSource;
    public PbBZJLUtil(IPPBZJData dataSource){
        this.dataSource=dataSource;
    }

    /**
     * Holds only the most recent request number; it is 0 until a request is sent, and a reply with
     * any other number is ignored.
     */
    int requestCode;
    public void requestBZJ(){
        PbTradeData tradeData = PbTradeUtils.getTradeData();
        if(tradeData == null){
            return;
        }
        if(dataSource.getStockRecord()!=null){
            PbCodeInfo stockRecord=dataSource.getStockRecord();
            // No request is made for records that PbDataTools classes as GZQiQuan or QHQiQuan, and
            // getBZJ returns 0 for them too.
            if(PbDataTools.isStockGZQiQuan(stockRecord.MarketID,stockRecord.GroupFlag)
                || PbDataTools.isStockQHQiQuan(stockRecord.MarketID,stockRecord.GroupFlag)){
                return;
            }
        }
        int owner=dataSource.getOwner();
        int receiver=dataSource.getReceiver();
        String marketcode = dataSource.getMarketCode();
        String tradeCode = dataSource.getTradeCode();
        if(TextUtils.isEmpty(marketcode) || TextUtils.isEmpty(tradeCode)){
            return;
        }
        // A bean already cached for this market and trade code pair prevents a repeat request.
        PbBZJLBean bzjlBean = tradeData.getPBBZJL(marketcode,tradeCode);
        if(bzjlBean != null){
            //缓存中存在保证金数据则不请求
            return;
        }
        requestCode = PbJYDataManager.getInstance().Request_BZJL(tradeData.cid,owner, receiver,marketcode,tradeCode);
        PbLog.d("PbBZJLBean"," request bzjl:" +marketcode+"  "+tradeCode);
    }

    public void updateBZJData(JSONObject jsonObject, int reqNo) {
        PbLog.d("PbBZJLBean"," update zj data. local requestCode" + requestCode + " reqNO:"+reqNo);
        if(requestCode==reqNo){
            PbTradeData tradeData = PbTradeUtils.getTradeData();
            if(tradeData == null){
                return;
            }
            String marketCode = jsonObject.getAsString("54");
            String tradeCode = jsonObject.getAsString("63");
            String bzjbmStr = jsonObject.getAsString("747");
            String bzjxmStr = jsonObject.getAsString("750");
            // If the reply has no market code but its trade code equals the source's, the source's
            // market code is used instead.
            if(TextUtils.isEmpty(marketCode) && tradeCode != null &&
                    dataSource.getTradeCode() != null && tradeCode.equals(dataSource.getTradeCode())){
                marketCode = dataSource.getMarketCode();
            }
            if(TextUtils.isEmpty(marketCode) || TextUtils.isEmpty(tradeCode)){
                return;
            }
            // Both values are parsed with PbSTD.StringToValue, and the bean is cached under the
            // market and trade code pair.
            PbBZJLBean bzjlBean = new PbBZJLBean(marketCode, tradeCode, PbSTD.StringToValue(bzjbmStr),PbSTD.StringToValue(bzjxmStr));
            tradeData.saveBZJLDataToCache(marketCode,tradeCode,bzjlBean);
            PbLog.d("PbBZJLBean"," save bzj data to cache");
        }
    }

    public int getBZJ(String priceText) {
        // A negative parsed price gives 0; otherwise the float result is cast to int, which
        // truncates, so 1234.9 becomes 1234.
        float fPrice = PbSTD.StringToValue(priceText);
        if (fPrice < 0) {
            return 0;
        }
        return (int)getBZJ(fPrice);
    }
    public float getBZJ(float fPrice) {
        // Returns 0 without a lookup for GZQiQuan or QHQiQuan records, empty codes or missing
        // trade data; otherwise tradeData computes the value.
        if(dataSource.getStockRecord()!=null) {
            PbCodeInfo stockRecord = dataSource.getStockRecord();
            if (PbDataTools.isStockGZQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)
                    || PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
                return 0;
            }
        }
        String marketcode = dataSource.getMarketCode();
        String tradeCode=dataSource.getTradeCode();
        if(TextUtils.isEmpty(marketcode)|| TextUtils.isEmpty(tradeCode)){
            return 0;
        }
        PbTradeData tradeData = PbTradeUtils.getTradeData();
        if(tradeData == null){
            return 0;
        }

        return tradeData.getBZJ(fPrice, marketcode,tradeCode);
    }
}
