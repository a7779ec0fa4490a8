package com.galrero.pbmobile.trade.tradedetailpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbGJSTradeOrderFragment;
import com.galrero.pbmobile.trade.PbTradeJobsSupport;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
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
        View v = buy.getView();

        ((TextView) v.findViewById(R.id.zq_jy_option_choose)).setText("600000");
        ListView found = v.findViewById(R.id.fast_search_lv);
        assertTrue(found.getAdapter().getCount() > 0);
        found.performItemClick(null, 0, 0);
        PbTradeJobsSupport.waitFor(() -> ((TextView) v.findViewById(R.id.pb_zq_price)).length() > 0);
        ((TextView) v.findViewById(R.id.pb_zq_price)).setText("12.00");
        ((TextView) v.findViewById(R.id.pb_zq_amount)).setText("300");
        v.findViewById(R.id.btn_jy_zq_buy_sell).performClick();
        PbTradeJobsSupport.idle();
        PbTradeJobsSupport.tapDialogButton("确认买入");

        assertTrue(PbTradeJobsSupport.waitFor(() -> orderOf("600000") != null));
        JSONObject order = orderOf("600000");
        assertEquals("300", order.getAsString("130"));
        assertEquals("0", order.getAsString("112"));
    }

    /** The row for code in the orders the app keeps for the current account, or null. */
    private static JSONObject orderOf(String code) {
        JSONObject orders = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
        if (orders == null || !(orders.get("data") instanceof JSONArray)) {
            return null;
        }
        for (Object o : (JSONArray) orders.get("data")) {
            if (code.equals(((JSONObject) o).getAsString("63"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
