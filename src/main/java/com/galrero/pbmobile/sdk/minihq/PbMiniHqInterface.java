package com.galrero.pbmobile.sdk.minihq;

/**
 * What a host app's page calls on the embedded mini quote and trade view: quote subscription
 * and queries, the trade account's money and holdings, the watch list, the device id and a small
 * key-value store shared with the host.
 */
public interface PbMiniHqInterface {
    void hqSubscribe(int type, String code);

    String getHQDetail(String marketID, String contractID);

    String getNameTable(int market);

    int getHQPriceDecimal(String marketId, String code);

    String getHQZLHY(int type);

    String getTradeCurrentConnectionCID();

    String getTradeMoney(int loginCID);

    String getTradeHoldStock(int loginCID);

    String getSelfStock(int flag);

    int hqQueryHistory(int queryType, String mktCode, int timeBegin, String timeEnd);

    String getUUID();

    boolean storePublicData(String publicKey, String publicValue);

    String getPublicData(String publicKey);
}
