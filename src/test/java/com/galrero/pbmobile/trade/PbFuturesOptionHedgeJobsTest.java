/*
 * Checks that a self-hedge set on a futures-option holding reaches the trade server and appears in
 * the settings list. Before the test the app is started; the test then logs the futures account
 * in, sends a buy of five m2509-P-3000 options straight through the trade module, and opens
 * PbTradeOtherActivity as page 802311. It picks the first holding, enters 3, confirms the dialog,
 * switches to the list tab and expects exactly one row for that option. Logout after the test
 * clears the session.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.R;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job 49 (second half): a futures-option self-hedge setting reaches the trade server and is listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbFuturesOptionHedgeJobsTest {

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @Before
    public void started() {
        PbTradeSteps.appStarted();
    }

    @After
    public void loggedOut() throws Exception {
        PbTradeSteps.logoutAll();
    }

    @Test
    public void job49_aSelfHedgeSetOnAnOptionHoldingIsListed() throws Exception {
        PbTradeSteps.login("80010001", "111111");
        // The account holds the option, bought at the market price as the order screen does.
        PbModuleObject module = new PbModuleObject();
        // The trade module is found by name and cast from module.mModuleObj.
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, module);
        ((PbTradeRequestService) module.mModuleObj).WTRequest(802311, 802311,
                PbJYDataManager.getInstance().getCurrentTradeData().cid, 6021,
                "{\"54\":\"DCE\",\"63\":\"m2509-P-3000\",\"112\":\"0\",\"117\":\"0\",\"130\":\"5\"}");
        // Lets the stub record the holding before the page opens and asks for holdings.
        PbTradeSteps.idle(500);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbTradeOtherActivity.class);
        intent.putExtra("pageId", 802311);
        PbTradeOtherActivity a = PbTradeSteps.start(PbTradeOtherActivity.class, intent);
        ListView holdings = a.findViewById(R.id.pb_qq_trade_cc_listview);
        // Assumes the bought option is the first holding; a fresh view of that row is clicked
        // rather than performItemClick.
        holdings.getAdapter().getView(0, null, holdings).performClick();
        PbTradeSteps.idle(300);
        ((TextView) a.findViewById(R.id.num_input)).setText("3");
        a.findViewById(R.id.btn_zdc).performClick();
        PbTradeSteps.idle(300);
        // Confirms the hedge in the dialog, then waits a second so the server's answer arrives
        // before the list tab is opened.
        PbTradeJobsSupport.tapDialogButton("确定");
        PbTradeSteps.idle(1000);

        a.findViewById(R.id.rb_xqwt).performClick();
        PbTradeSteps.idle(1000);
        List<String> set = PbTradeSteps.rows((ListView) a.findViewById(R.id.lv_yszlb));
        // Size and prefix are checked together, so the full list is the message if either fails;
        // the row must start with the contract, then 1 and the entered 3.
        assertTrue(set.toString(), set.size() == 1 && set.get(0).startsWith("m2509-P-3000|1|3|"));
    }
}
