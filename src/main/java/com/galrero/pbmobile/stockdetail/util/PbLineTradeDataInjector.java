package com.galrero.pbmobile.stockdetail.util;

import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;

/**
 * The line trade being drawn or edited on a chart: the chart reads its price line and moves it
 * while the user drags in edit mode.
 */
public interface PbLineTradeDataInjector {
    PbLineTradeModel getLineTradeData();

    void setLineTradePrice(float price);

    void resetLineTradeData();

    void setEditMode(int mode);

    int getEditMode();
}
