/*
 * Host side of quick trading: supplies the quote, trade contract, page id and the listener run
 * when the window closes.
 */
package com.galrero.pbmobile.customui.quick;

import android.content.DialogInterface;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;

/**
 * Host of the quick trade (闪电下单) window.
 */
public interface IPQuickTradeData {
    PbStockRecord getStockRecord();

    PbCodeInfo getCodeInfoForTrade();

    int getPageId();

    DialogInterface.OnDismissListener getDismissListener();
}
