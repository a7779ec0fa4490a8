package com.galrero.pbmobile.customui.render.klineview;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;

import java.util.ArrayList;

/**
 * What a K-line view draws: the stock, its K-line records and the cycle they belong to.
 */
public interface IPKlineData {
    PbStockRecord getStockRecord();

    ArrayList<PbKLineRecord> getKLineRecords();

    int getCycle();

    String getDescription();

    default PbCodeInfo getCodeInfo() {
        PbStockRecord record = getStockRecord();
        return record == null ? null : record.getCodeInfo();
    }

    default int getViewType() {
        return getCycle();
    }

    /**
     * Indicator form chosen for one window; -1 keeps the view's own choice.
     */
    default int getIndexForm(int flID, int winNo, int windowIndex) {
        return -1;
    }
}
