package com.galrero.pbmobile.stockdetail.util;

import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;

import java.util.List;

/**
 * Source of the untriggered condition orders of the shown contract that the charts draw.
 */
public interface PbTJDDataInterface {
    /** stop-profit/stop-loss orders */
    List<Object> getUntriggerZSZY();

    /** condition orders */
    List<Object> getUntriggerTJD();

    /** the line trade */
    PbLineTradeModel getUntriggerLine();
}
