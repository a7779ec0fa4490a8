/*
 * Opens the main screen on its trade tab after a futures login on the stub HTTP server. It checks
 * the account line and funds the visible trade home fragment shows, and that its transfer entry
 * starts the transfer activity. The stub server starts once for the class. Before each test, both
 * step helpers reset the app, and after it logoutAll runs, so one test's login does not carry into
 * the next.
 */
package com.galrero.pbmobile.trade.home;

import static com.galrero.pbmobile.trade.PbTradeSteps.idle;
import static com.galrero.pbmobile.trade.PbTradeSteps.login;
import static com.galrero.pbmobile.trade.PbTradeSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.PbTradeJobsSupport;
import com.galrero.pbmobile.trade.PbTradeSteps;
import com.galrero.pbmobile.trade.transfer.PbTradeTransferActivity;
import com.galrero.stubserver.PbHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 33: the trade tab of a logged-in futures account shows the account, its funds and the function entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbTradeHomeJobsTest {

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @Before
    public void started() {
        PbTradeSteps.appStarted();
        PbTradeJobsSupport.appStarted();
    }

    @After
    public void loggedOut() throws Exception {
        PbTradeSteps.logoutAll();
    }

    @Test
    public void job33_theTradeHomeShowsTheAccountItsFundsAndOpensTheTransfer() throws Exception {
        login("80010001", "111111");
        // Consumes the activity the login started, so the getNextStartedActivity at the end sees
        // only what the transfer entry starts.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PbFirstMainActivity> main = Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        Intent toTrade = new Intent(RuntimeEnvironment.getApplication(), PbFirstMainActivity.class);
        toTrade.putExtra("pageId", 902000);
        // Delivering the intent through pause, newIntent and resume mirrors how a running main
        // screen receives it; the pageId extra is what moves it to the trade tab.
        main.pause().newIntent(toTrade).resume();
        // Gives the fragment time to attach and the account and funds replies time to fill its
        // views before they are read.
        idle(1500);

        Fragment home = null;
        // Keeps the last visible PbTradeHomeFragment; if none is found, the assertion message
        // lists every attached fragment.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PbTradeHomeFragment && f.isVisible()) {
                home = f;
            }
        }
        assertNotNull(main.get().getSupportFragmentManager().getFragments().toString(), home);
        String shown = texts(home.getView());
        // The expected string has the masked account line, the equity label and value, then the
        // available funds label and value, in that order with | between them, so a reordered
        // layout fails too.
        assertTrue(shown, shown.contains("期货资金账号：80****01（期货测**）|动态权益|1000000.00|可用资金|1000000.00|"));

        View entry = PbTradeJobsSupport.findText(home.getView(), "银期转账");
        // findText returns the label's own view, so the loop walks up its parents until it reaches
        // the PbMenuItemText that handles the click.
        while (!(entry instanceof PbMenuItemText)) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        idle(300);
        // The started-activity queue now holds only the transfer entry's start, because the
        // login's start was consumed earlier.
        assertEquals(PbTradeTransferActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
