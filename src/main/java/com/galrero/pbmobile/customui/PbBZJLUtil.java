/*
 * Fetches and caches a per-contract value through the trade data layer. requestBZJ sends
 * Request_BZJL only when the market and trade codes from IPPBZJData have no cached PbBZJLBean, and
 * it keeps the request number that comes back. updateBZJData accepts a response only when its
 * number matches that kept number; it then builds a PbBZJLBean from four response fields and
 * stores it in the trade data cache. getBZJ asks PbTradeData to compute a value for a price and
 * the same codes, and gives 0 when there is no trade data.
 */
package com.galrero.pbmobile.customui;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.uimanager.data.PbBZJLBean;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONObject;

public class PbBZJLUtil {

    public interface IPPBZJData {
        int getOwner();
        int getReceiver();
        String getMarketCode();
        String getTradeCode();
    }

    /**
     * Supplies the owner, receiver and codes for every request and lookup; it is dereferenced
     * without a null check.
     */
    IPPBZJData dataSource;
    /**
     * Number of the last request sent, 0 before any. A response carrying any other number is
     * ignored, so when two requests overlap only the later one's reply gets cached.
     */
    int requestCode;

    public PbBZJLUtil(IPPBZJData data) {
        this.dataSource = data;
    }

    public void requestBZJ() {
        PbTradeData tradeData = PbTradeUtils.getTradeData();
        if (tradeData == null) {
            return;
        }
        int owner = dataSource.getOwner();
        int receiver = dataSource.getReceiver();
        String code = dataSource.getMarketCode();
        String orderCode = dataSource.getTradeCode();
        if (code == null || orderCode == null) {
            return;
        }

        PbBZJLBean bean = tradeData.getPBBZJL(code,orderCode);
        if (bean != null) {//缓存中已保存了
            return;
        }

        requestCode = PbJYDataManager.getInstance().Request_BZJL(tradeData.cid, owner , receiver, code, orderCode);
        PbLog.d("PbBZJLBean"," request bzjl:" + code +"  " + orderCode);
    }


    /***
     * 收到了保证金 更新缓存
     * @param dicContent
     */
    public void updateBZJData(JSONObject dicContent, int requestNo) {
        PbLog.d("PbBZJLBean"," update zj data. local requestCode" + requestCode +" reqNO:" + requestNo);
        if (requestCode == requestNo) {
            PbTradeData tradeData = PbTradeUtils.getTradeData();
            if (tradeData == null) {
                return;
            }
            String market = dicContent.getAsString("54");
            String orderCode = dicContent.getAsString("63");
            String szKMSL = dicContent.getAsString("747");
            String szBZJL = dicContent.getAsString("750");

            // A response with an empty market but a trade code equal to the current source's takes
            // the source's market, so the bean is cached under the key that requestBZJ and getBZJ
            // later look up.
            if (TextUtils.isEmpty(market) && orderCode != null && orderCode.equals(dataSource.getTradeCode())) {
                market = dataSource.getMarketCode();
            }

            PbBZJLBean data = new PbBZJLBean(market, orderCode, PbSTD.StringToValue(szKMSL), PbSTD.StringToValue(szBZJL));
            tradeData.saveBZJLDataToCache(market, orderCode, data);

            PbLog.d("PbBZJLBean"," save bzj data to cache");
        }
    }

    public int getBZJ(String value){
        float price = PbSTD.StringToValue(value);
        // A negative parsed value gives 0 without touching trade data. Otherwise the float from
        // the other overload is truncated toward zero by the int cast, so 12.9 becomes 12.
        if(price<0){
           return 0;
        }
        float bzj = getBZJ(price);
        return (int) bzj;
    }


    public float getBZJ(float price){
        String market = dataSource.getMarketCode();
        String orderCode = dataSource.getTradeCode();
        PbTradeData tradeData = PbTradeUtils.getTradeData();
        if (tradeData == null) {
            return 0;
        }
        return tradeData.getBZJ(price,market,orderCode);
    }

}
