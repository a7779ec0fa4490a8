/*
 * Margin-account deals: the stock deals page, with 902512 as its default page id.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChengJiaoFragment;

/**
 * Today's deals of the margin account (902512).
 */
public class PbZqRZRQTradeCJFragment extends PbZQTradeChengJiaoFragment {

    @Override
    protected int getDefaultPagerId() {
        return 902512;
    }
}
