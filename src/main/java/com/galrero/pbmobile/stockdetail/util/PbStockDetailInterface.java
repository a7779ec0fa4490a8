package com.galrero.pbmobile.stockdetail.util;

import com.galrero.hqunit.data.PbStockRecord;

/**
 * A panel on the detail screen that follows the shown contract: told when the contract changes,
 * when its quote is pushed and when the account's positions change.
 */
public interface PbStockDetailInterface {
    void onStockChange();

    void onHQPush(PbStockRecord record);

    void onChiCangUpdate(PbStockRecord record);
}
