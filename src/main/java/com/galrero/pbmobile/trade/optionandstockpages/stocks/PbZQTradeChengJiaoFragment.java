/*
 * Reuses the futures deals page for the securities account, switching its holder into stock-deal
 * mode and giving it its own page id.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import android.view.View;

import com.galrero.pbmobile.trade.tradedetailpages.PbQHTradeDealingsFragment;

/**
 * Today's deals of the securities account (902106), as 买入/卖出.
 */
public class PbZQTradeChengJiaoFragment extends PbQHTradeDealingsFragment {

    @Override
    public View initView() {
        View view = super.initView();
        // Done after super.initView so that the switch is made on the holder the parent built.
        getCurrentHolder().setStockDeals(true);
        return view;
    }

    @Override
    protected int getDefaultPagerId() {
        return 902106;
    }
}
