package com.galrero.uimanager.data.theme;

import com.galrero.pbmobile.PbThemeBaseActivity;
import com.galrero.pbmobile.customui.PbActionSheetDialog;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.home.PbH5TradeHomeCustomerFragment;
import com.galrero.pbmobile.home.PbHomeFragment;
import com.galrero.pbmobile.home.PbReadOnlyHomeFragment;
import com.galrero.pbmobile.hq.PbGZQQSelectAllFragment;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.PbQHQQSelectAllFragment;
import com.galrero.pbmobile.hq.PbQHSelectAllFragment;
import com.galrero.pbmobile.hq.PbQQSelectAllFragment;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.PbSelfStockFragment;
import com.galrero.pbmobile.settings.PbSystemSettingActivity;
import com.galrero.pbmobile.settings.PbUserFragment;
import com.galrero.pbmobile.trade.PbTradeGuideFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbWPTradeOrderFragment;

// GENERATED-STAGE
public class PbThemeChangeReceiver {
    public PbThemeChangeReceiver() { }
    public PbThemeChangeReceiver(PbActionSheetDialog p0) { }
    public PbThemeChangeReceiver(PbBaseMainActivity p0) { }
    public PbThemeChangeReceiver(PbGZQQSelectAllFragment p0) { }
    public PbThemeChangeReceiver(PbH5TradeHomeCustomerFragment p0) { }
    public PbThemeChangeReceiver(PbHQBaseFragment p0) { }
    public PbThemeChangeReceiver(PbHomeFragment p0) { }
    public PbThemeChangeReceiver(PbQHQQSelectAllFragment p0) { }
    public PbThemeChangeReceiver(PbQHSelectAllFragment p0) { }
    public PbThemeChangeReceiver(PbQQSelectAllFragment p0) { }
    public PbThemeChangeReceiver(PbReadOnlyHomeFragment p0) { }
    public PbThemeChangeReceiver(PbSelfStockFragment p0) { }
    public PbThemeChangeReceiver(PbStockSearchActivity p0) { }
    public PbThemeChangeReceiver(PbSystemSettingActivity p0) { }
    public PbThemeChangeReceiver(PbThemeBaseActivity p0) { }
    public PbThemeChangeReceiver(PbTradeGuideFragment p0) { }
    public PbThemeChangeReceiver(PbUserFragment p0) { }
    public PbThemeChangeReceiver(PbWPTradeOrderFragment p0) { }
}
