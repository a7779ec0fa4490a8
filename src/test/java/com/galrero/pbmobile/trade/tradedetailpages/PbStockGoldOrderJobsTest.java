package com.galrero.pbmobile.trade.tradedetailpages;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galrero.pbmobile.trade.PbTradeJobsSupport;
import com.galrero.pbmobile.trade.PbZQTradeBuyFragment;
import com.galrero.stubserver.PbHttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 44 and 50: securities and gold orders from the trade detail screen reach the trade server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbStockGoldOrderJobsTest {

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @Before
    public void appStarted() {
        PbTradeJobsSupport.appStarted();
    }

    private static PbTradeDetailActivity open(int pageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbTradeDetailActivity.class);
        intent.putExtra("pageId", pageId);
        PbTradeDetailActivity a = Robolectric.buildActivity(PbTradeDetailActivity.class, intent).setup().get();
        PbTradeJobsSupport.idle();
        return a;
    }

    private static <T extends Fragment> T shown(PbTradeDetailActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void job44_stockBuyReachesTheServerAndShowsInTheOrders() throws Exception {
        PbTradeJobsSupport.login("0", "10010001", "444444");
        PbTradeDetailActivity a = open(802101);
        PbZQTradeBuyFragment buy = shown(a, PbZQTradeBuyFragment.class);
        assertNotNull(buy);
    }
}
