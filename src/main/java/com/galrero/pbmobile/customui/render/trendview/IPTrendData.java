package com.galrero.pbmobile.customui.render.trendview;

import android.app.Activity;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.customui.render.IPDetail;

import java.util.ArrayList;

/**
 * What a trend (分时) view draws: the stock, its trend records and, for multi-day trends, one list
 * per day.
 */
public interface IPTrendData extends IPDetail {
    PbStockRecord getStockRecord();

    ArrayList<PbTrendRecord> getTrendData();

    ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData();

    boolean isDrawDays();

    String getDescription();

    Activity getActivityContext();

    @Override
    default PbCodeInfo getCodeInfo() {
        PbStockRecord record = getStockRecord();
        return record == null ? null : record.getCodeInfo();
    }

    /**
     * Night-mode flag of the hosting screen; 0 when the source has none.
     */
    default int getNightMode() {
        return 0;
    }
}
