/*
 * Host side of line trading: supplies quote, trade contract and page id, and receives data-change,
 * query-done and visibility callbacks.
 */
package com.galrero.pbmobile.customui.quick;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;

/**
 * Host of the line trade (画线下单) window.
 */
public interface IPLineTradeData {
    PbStockRecord getStockRecord();

    PbCodeInfo getCodeInfoForTrade();

    int getPageId();

    void onDataChange();

    void onQueryLineTradeOver();

    void showTradeLineWindow(boolean isShow);
}
