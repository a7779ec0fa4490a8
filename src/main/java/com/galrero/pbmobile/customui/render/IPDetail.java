/*
 * Supplies a detail view with its stock record, contract and description.
 */
package com.galrero.pbmobile.customui.render;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;

public interface IPDetail {
    PbStockRecord getStockRecord();

    PbCodeInfo getCodeInfo();

    String getDescription();
}
