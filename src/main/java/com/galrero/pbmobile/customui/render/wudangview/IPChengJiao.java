package com.galrero.pbmobile.customui.render.wudangview;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.PbCJListData;

import java.util.ArrayList;

/**
 * Source of the deal (成交) list shown beside the order book.
 */
public interface IPChengJiao {
    PbStockRecord getStockRecord();

    ArrayList<PbCJListData> getDeals();

    String getDescription();
}
