package com.galrero.pbkit.hq;

import com.galrero.hqunit.data.PbNameTableItem;

/**
 * The code table of one market, as the quote module holds it.
 */
public class PbNameTable {

    private final short marketId;

    public PbNameTable(short marketId) {
        this.marketId = marketId;
    }

    public short getMarketId() {
        return marketId;
    }

    /**
     * Fills item with the contract's entry; false when the table has no such contract.
     */
    public boolean getItemData(PbNameTableItem item, short market, String contractId) {
        PbNameTableItem found = PbHQDataManager.getInstance().getNameTableItem(market, contractId);
        if (found == null || item == null) {
            return false;
        }
        item.copyData(found);
        return true;
    }
}
