package com.galrero.pbmobile.settings;

/**
 * Stock (ZQ) trade settings: the same choices as spot trading, counted in lots of 100 shares.
 */
public class PbZQTradeSettingFragment extends PbXHTradeSettingFragment {

    @Override
    protected String getKind() {
        return "ZQ";
    }

    @Override
    protected int getDefaultCount() {
        return 100;
    }
}
