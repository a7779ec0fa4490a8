package com.galrero.pbmobile.trade;

/**
 * Quick order quantities of the order keyboards for a contract type other than futures (HyType
 * extra). The futures screen already keeps the quantities per HyType and saves the asset
 * fractions only for futures, so it serves every type.
 */
public class PbTradeKeyBoradSettingActivity extends PbQHTradeKeyBoradSettingActivity {
}
