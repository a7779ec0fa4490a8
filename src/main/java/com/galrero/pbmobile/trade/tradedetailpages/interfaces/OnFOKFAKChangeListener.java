package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

/**
 * Listener slot of TradeZSOrderManager for the FOK/FAK choice.
 */
public interface OnFOKFAKChangeListener {
}
