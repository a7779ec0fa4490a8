package com.galrero.pbmobile.trade;

/**
 * A funds page shown in PbTradeMoneyActivity.
 */
public interface IPbTradeMoney {
    void requestMoney();

    /**
     * updateFloat true recomputes only the floating profit from the data already held.
     */
    void updateZJView(boolean updateFloat);
}
