/*
 * Robolectric tests of new-share subscription on the PbTradeXgsgActivity and PbTradeSgsgActivity
 * pages for the type 0 account 10010001. Each test logs in through PbTradeJobsSupport.login, which
 * calls the trade module's WTUserLogin directly and makes the user current, and then calls
 * WTProceedLogin itself. The first test places a holdings order to raise the Shanghai quota,
 * subscribes, then queries the allotment-number and winning-lot tabs. The second places no
 * holdings order and expects a manual Shenzhen subscription to be refused. Waits go through
 * waitFor, which polls for up to 100 rounds because replies arrive off the main thread.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.R;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.tradeModule.PbTradeRequestService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job 45: subscribing to a new share, then its allotment numbers and winning lot; the quota rule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbXgsgJobsTest {

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @Before
    public void appStarted() {
        PbTradeJobsSupport.appStarted();
    }

    @After
    public void loggedOut() throws Exception {
        PbTradeSteps.logoutAll();
    }

    @Test
    public void job45_aSubscribedNewShareGetsNumbersAndAWinningLot() throws Exception {
        // Returns the connection id that every later request must carry.
        int cid = PbTradeJobsSupport.login("0", "10010001", "444444");
        PbModuleObject module = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, module);
        // queryModule fills module with the registered trade module, cast to its request service.
        PbTradeRequestService trade = (PbTradeRequestService) module.mModuleObj;
        // The login screen goes on to fetch the holder accounts.
        trade.WTProceedLogin(cid, 0, "");
        // About 12,000 yuan of Shanghai holdings give a Shanghai quota of one lot (1000 shares).
        trade.WTRequest(802101, 802101, cid, 6021,
                "{\"54\":\"SSE\",\"63\":\"600000\",\"112\":\"0\",\"117\":\"0\",\"130\":\"1000\"}");
        // Gives the holder-account and order replies time to arrive before the page opens.
        PbTradeSteps.idle(300);

        PbTradeXgsgActivity a = PbTradeSteps.start(PbTradeXgsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PbTradeXgsgActivity.class));
        // shown returns the view of the visible PbXgsgFragment, or fails the test.
        View sg = shown(a, PbXgsgFragment.class);
        ListView issues = sg.findViewById(R.id.pb_qh_trade_cj_listview);
        TextView shQuota = sg.findViewById(R.id.xgsg_shed);
        // Both conditions sit in one check, so neither is read before the other has loaded.
        assertTrue(PbTradeJobsSupport.waitFor(() -> issues.getAdapter().getCount() == 2 && "1000".contentEquals(shQuota.getText())));
        List<String> rows = PbTradeSteps.rows(issues);
        // Row order is not fixed, so the Shanghai issue is found by its code 732918.
        int sh = rows.get(0).contains("732918") ? 0 : 1;
        // rows joins each row's visible texts with '|', so name, code, price and quantity must
        // appear in this order.
        assertTrue(rows.toString(), rows.get(sh).contains("华创新材|732918|18.88|1000|"));

        // Selects the issue by clicking a newly built row view, then uses one-key subscribe and
        // confirms the dialog.
        issues.getAdapter().getView(sh, null, issues).performClick();
        sg.findViewById(R.id.xgsg_yijian).performClick();
        PbTradeJobsSupport.tapDialogButton("确认");
        PbTradeSteps.idle(300);

        // Switching tabs changes the visible fragment; the idle lets the switch finish before
        // shown looks for it.
        a.findViewById(R.id.rb_ph).performClick();
        PbTradeSteps.idle(300);
        View ph = shown(a, PbXgsgPhFragment.class);
        ph.findViewById(R.id.xgsg_zq_cx).performClick();
        ListView numbers = ph.findViewById(R.id.pb_qh_trade_cj_listview);
        assertTrue(PbTradeJobsSupport.waitFor(() -> numbers.getAdapter().getCount() == 1));
        // One row with the code, the number 100238001 and a count of 1.
        assertTrue(PbTradeSteps.rows(numbers).toString(), PbTradeSteps.rows(numbers).get(0).contains("732918|100238001|1|"));

        a.findViewById(R.id.rb_zq).performClick();
        PbTradeSteps.idle(300);
        // The winning-lot tab is queried the same way; its single row must show the code, price
        // 18.88 and 1000.
        View zq = shown(a, PbXgsgZqFragment.class);
        zq.findViewById(R.id.xgsg_zq_cx).performClick();
        ListView won = zq.findViewById(R.id.pb_qh_trade_cj_listview);
        assertTrue(PbTradeJobsSupport.waitFor(() -> won.getAdapter().getCount() == 1));
        assertTrue(PbTradeSteps.rows(won).toString(), PbTradeSteps.rows(won).get(0).contains("732918|18.88|1000|"));
    }

    @Test
    public void job45_aManualSubscriptionBeyondTheQuotaIsRefused() throws Exception {
        int cid = PbTradeJobsSupport.login("0", "10010001", "444444");
        PbModuleObject module = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, module);
        ((PbTradeRequestService) module.mModuleObj).WTProceedLogin(cid, 0, "");
        PbTradeSteps.idle(300);

        PbTradeSgsgActivity a = PbTradeSteps.start(PbTradeSgsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PbTradeSgsgActivity.class));
        ListView issues = a.findViewById(R.id.pb_qh_trade_cj_listview);
        assertTrue(PbTradeJobsSupport.waitFor(() -> issues.getAdapter().getCount() == 2));
        // Finds the Shenzhen issue by its code 301598, since row order is not fixed.
        int sz = PbTradeSteps.rows(issues).get(0).contains("301598") ? 0 : 1;
        // performItemClick goes through the list's item-click listener, with a null view and id 0.
        issues.performItemClick(null, sz, 0);
        // No Shenzhen holdings: the quota is 0, whatever quantity is typed.
        ((TextView) a.findViewById(R.id.tv_zq_chose_sgsl)).setText("500");
        a.findViewById(R.id.sgsg_sg).performClick();
        // tapDialogButton fails at once if there is no dialog or no 确认 button.
        PbTradeJobsSupport.tapDialogButton("确认");
        // The refusal comes back from the server later, so it is polled for.
        assertTrue(PbTradeJobsSupport.waitFor(() -> PbTradeSteps.dialogTexts().contains("可申购额度不足")));
    }

    /**
     * Returns the content view of the first visible fragment of the given type; hidden instances
     * of that type are skipped.
     */
    private static View shown(PbTradeXgsgActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
