package com.galrero.pbmobile.trade;

/**
 * Margin-account sell page (802502): the stock sell page with its margin sell choices.
 */
public class PbZqRZRQSellFragment extends PbZQTradeSellFragment {

    @Override
    protected void initPageInfo() {
        mOwner = 802502;
        mReceiver = 802502;
        mPagerId = 802502;
    }
}
