package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

/**
 * Told which bottom tab of the outer-market order page was chosen.
 */
public interface OnBottomViewChangedListener {
    void onRadioChecked(int viewId);
}
