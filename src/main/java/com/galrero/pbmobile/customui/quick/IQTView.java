package com.galrero.pbmobile.customui.quick;

import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;

/**
 * The quick-trade panel as its order logic sees it: the price and amount it shows, the quote
 * prices it offers and its FOK/FAK marks.
 */
public interface IQTView {
    void setBuyPrice(String price);

    void setSellPrice(String price);

    String getTradePriceString();

    String getTradeCountString();

    void showFAK(boolean val, PbTradeOrderCodePriceKeyBoard priceKeyBoard);

    void showFOK(boolean val, PbTradeOrderCodePriceKeyBoard priceKeyBoard);
}
