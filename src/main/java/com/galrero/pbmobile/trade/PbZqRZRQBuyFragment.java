package com.galrero.pbmobile.trade;

/**
 * Margin-account buy page (802501): the stock buy page with its margin buy choices.
 */
public class PbZqRZRQBuyFragment extends PbZQTradeBuyFragment {

    @Override
    protected void initPageInfo() {
        mOwner = 802501;
        mReceiver = 802501;
        mPagerId = 802501;
    }
}
