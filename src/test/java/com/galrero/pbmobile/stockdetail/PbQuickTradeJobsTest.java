/*
 * Drives the quick-order flow of the market detail screen in Robolectric against the local stub
 * servers and checks both what the screen reports and what the trade server recorded. The HTTP
 * stub is started once for the class. Before each test, quotes are logged in and then the app is
 * started. Each test logs a trade account in, opens PbMarketDetailActivity for one contract, taps
 * through the screen, and reads the outcome from a dialog, a toast, a field or the server's
 * snapshot. After each test every account is logged out, so sessions do not carry over between
 * tests.
 */
package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.trade.PbTradeSteps.click;
import static com.galrero.pbmobile.trade.PbTradeSteps.dialogTexts;
import static com.galrero.pbmobile.trade.PbTradeSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbQuoteTestEnv;
import com.galrero.pbmobile.trade.PbTradeSteps;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.stubserver.PbTradeServer;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 36: a quick order (闪电下单) from a futures contract's detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbQuickTradeJobsTest {

    /**
     * Runs once for the whole class, so the stub keeps serving across tests while each test builds
     * its own session.
     */
    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @Before
    public void started() {
        PbQuoteTestEnv.loginQuotes();
        PbTradeSteps.appStarted();
    }

    @After
    public void loggedOut() throws Exception {
        // Logging every account out keeps one test's session from reaching the next.
        PbTradeSteps.logoutAll();
    }

    @Test
    public void job36_aQuickBuyFromTheDetailScreenReachesTheServer() throws Exception {
        PbTradeSteps.login("80010001", "111111");
        // Login starts another activity; taking it off the started-activity queue keeps it from
        // being returned to a later read of that queue.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The cid is read right after login, so the snapshot at the end is taken for this
        // account's connection.
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbMarketDetailActivity.class);
        intent.putExtra(PbMarketDetailActivity.INTENT_KEY_MARKET, (short) 2000);
        intent.putExtra(PbMarketDetailActivity.INTENT_KEY_CODE, "rb2510");
        PbMarketDetailActivity detail = Robolectric.buildActivity(PbMarketDetailActivity.class, intent).setup().get();
        // Gives the screen a second of looper time to load before its buttons are searched by
        // text.
        idle(1000);

        assertTrue(PbQuoteTestEnv.click(detail.getWindow().getDecorView(), "闪电下单"));
        View window = detail.findViewById(R.id.ind_detail_qhxh_bottom_quick_trade_window);
        // Polls for up to 5000 ms; its result is not checked here, so the assertion below is what
        // fails if the window never shows.
        PbQuoteTestEnv.waitFor(window::isShown, 5000);
        assertTrue(window.isShown());
        window.findViewById(R.id.buy_layout).performClick();
        idle(500);
        // The collected dialog text doubles as the failure message, so a mismatch prints what the
        // dialog did say; the expected text asks for one lot.
        assertTrue(dialogTexts(), dialogTexts().contains("买入开仓 1手"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认买入开仓");
        idle(1500);

        assertEquals("委托已发送", ShadowToast.getTextOfLatestToast());
        // The snapshot for this cid and 6019 is JSON text; its data array must hold exactly the
        // one order sent, and its printed form is the message if not.
        JSONArray orders = (JSONArray) ((JSONObject) JSONValue.parse(PbTradeServer.getInstance().snapshot(cid, 6019))).get("data");
        assertEquals(orders.toString(), 1, orders.size());
        JSONObject order = (JSONObject) orders.get(0);
        // Joining the four fields with | lets a single assertEquals compare them all and show
        // every value when any differs: the contract, then 0, 0 and the quantity 1.
        assertEquals("rb2510|0|0|1", order.getAsString("63") + "|" + order.getAsString("112") + "|"
                + order.getAsString("117") + "|" + order.getAsString("130"));
    }

    @Test
    public void job36_theOverPriceKeyOnTheQuickOrderDialogKeepsTheChosenPriceType() throws Exception {
        // This test uses the three-argument login with type 6 and the option account, unlike the
        // first test's futures login.
        PbTradeSteps.login("6", "30010001", "222222");
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbMarketDetailActivity.class);
        intent.putExtra(PbMarketDetailActivity.INTENT_KEY_MARKET, (short) 1020);
        intent.putExtra(PbMarketDetailActivity.INTENT_KEY_CODE, "10009101");
        PbMarketDetailActivity detail = Robolectric.buildActivity(PbMarketDetailActivity.class, intent).setup().get();
        idle(1000);

        // Opens the order dialog from the detail screen's bottom buy button; the price field is
        // then read from the latest dialog.
        detail.findViewById(R.id.btn_detail_buttom_buy).performClick();
        idle(500);
        EditText price = ShadowDialog.getLatestDialog().findViewById(R.id.edit_price);
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (1,1), with equal down and event times, is sent to the price field;
        // the next line expects the price-type popup it opens to be the latest popup window.
        price.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // click returns false if no view reads 超价, so the assertion fails at once when the key is
        // missing.
        assertTrue(click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "超价"));

        // After 超价 is tapped, the field must still read 对手价, the price type chosen before.
        assertEquals("对手价", price.getText().toString());
    }
}
