/*
 * Margin-account positions: the stock positions page, with 902510 as its default page id.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChiCangFragment;

/**
 * Positions of the margin account (902510).
 */
public class PbZqRZRQTradeCCFragment extends PbZQTradeChiCangFragment {

    @Override
    protected int getDefaultPagerId() {
        return 902510;
    }
}
