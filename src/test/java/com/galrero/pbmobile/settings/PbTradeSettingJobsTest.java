/*
 * Checks that trade settings chosen on the settings screens persist: the order-confirmation switch
 * on the futures trade-setting fragment, and the default-lots market and product lists.
 * PbTradeJobsSupport starts the app before each test, idles the looper and answers dialogs, so
 * each test runs on its own started app. The confirmation test closes one screen fully and builds
 * a second one, so its check depends on the stored preference rather than on in-memory view state.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeJobsSupport;
import com.galrero.stubserver.PbHttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 56: trade settings made on the settings screen are kept and used by the order screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbTradeSettingJobsTest {

    @BeforeClass
    public static void startServers() {
        // Started once for the class.
        PbHttpServer.start();
    }

    @Before
    public void appStarted() {
        PbTradeJobsSupport.appStarted();
    }

    /**
     * Returns the confirmation toggle from the first visible futures trade-setting fragment, or
     * null when none is visible. A visible fragment has a view, so getView() is not null here.
     */
    private static ToggleButton orderConfirmToggle(PbMyTradeSettingActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PbQHTradeSettingFragment && f.isVisible()) {
                return f.getView().findViewById(R.id.tb_xd_cd_fs_confirm_set_qh);
            }
        }
        return null;
    }

    @Test
    public void job56_orderConfirmationSwitchedOffOnTradeSettingsIsKeptForOrders() {
        ActivityController<PbMyTradeSettingActivity> c = Robolectric.buildActivity(PbMyTradeSettingActivity.class).setup();
        PbTradeJobsSupport.idle();
        // The toggle must exist and start switched on.
        ToggleButton confirm = orderConfirmToggle(c.get());
        assertNotNull(confirm);
        assertTrue(confirm.isChecked());

        // Switching it off raises a confirmation dialog, which is answered before the activity
        // goes through pause, stop and destroy.
        confirm.performClick();
        PbTradeJobsSupport.idle();
        PbTradeJobsSupport.tapDialogButton("确认");
        c.pause().stop().destroy();

        // A fresh activity must read the switched-off state back. The preference read that follows
        // uses true as its default, so false there proves a stored value.
        ActivityController<PbMyTradeSettingActivity> again = Robolectric.buildActivity(PbMyTradeSettingActivity.class).setup();
        PbTradeJobsSupport.idle();
        assertFalse(orderConfirmToggle(again.get()).isChecked());
        // The order screens read this before asking to confirm an order, cancel, close-all or reverse.
        assertFalse(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true));
    }

    @Test
    public void job56_defaultLotsListTheFuturesExchangesAndTheirProducts() {
        // The start loads the futures quote panel before the settings screens can be reached.
        com.galrero.uimanager.data.PbGlobalData.getInstance().initQhHqSetting();
        // The looper is idled so the market and product lists are filled before they are counted.
        PbQHDefaultTradeCountActivity activity = Robolectric.buildActivity(PbQHDefaultTradeCountActivity.class).setup().get();
        PbTradeJobsSupport.idle();
        // Exactly three exchanges must be listed, and the product list must not be empty.
        assertEquals(3, ((android.widget.ListView) activity.findViewById(R.id.lv_jy_qh_market)).getAdapter().getCount());
        assertTrue(((android.widget.ListView) activity.findViewById(R.id.lv_jy_qh_variety)).getAdapter().getCount() > 0);
    }
}
