/*
 * Robolectric tests that drive the outer-market order page against the stub HTTP server.
 * loginAndOpenOrderPage logs the account in through the login screen and catches the intent that
 * login produces. It then adds a market and a contract to that intent and starts the order page
 * from it. The two tests build on that page: one places, lists and nets orders, the other follows
 * the account bar to the funds page. The server is started once for the class, and every test is
 * wrapped by appStarted before it and logoutAll after it.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import static com.galrero.pbmobile.trade.PbTradeSteps.click;
import static com.galrero.pbmobile.trade.PbTradeSteps.dialogTexts;
import static com.galrero.pbmobile.trade.PbTradeSteps.idle;
import static com.galrero.pbmobile.trade.PbTradeSteps.rows;
import static com.galrero.pbmobile.trade.PbTradeSteps.start;
import static com.galrero.pbmobile.trade.PbTradeSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeJobsSupport;
import com.galrero.pbmobile.trade.PbTradeMoneyActivity;
import com.galrero.pbmobile.trade.PbTradeSteps;
import com.galrero.pbmobile.trade.login.PbTradeLoginActivity;
import com.galrero.stubserver.PbHttpServer;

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

/** Job 35: an order on the outer-market (WP) order page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbWPOrderJobsTest {

    @BeforeClass
    public static void startServers() {
        // The stub server is started once for the whole class, and every test talks to that same
        // instance.
        PbHttpServer.start();
    }

    @Before
    public void started() {
        // Both helper classes are reset to a started app before each test, and each test then logs
        // in for itself through loginAndOpenOrderPage.
        PbTradeSteps.appStarted();
        PbTradeJobsSupport.appStarted();
    }

    @After
    public void loggedOut() throws Exception {
        // Logging every account out after each test keeps one test's session from carrying into
        // the next login.
        PbTradeSteps.logoutAll();
    }

    /** Logs the WP account in through the login screen and opens the order page it leads to. */
    private static PbTradeDetailActivity loginAndOpenOrderPage() throws Exception {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), PbTradeLoginActivity.class);
        // The login type is passed as the string "9". The pageId assertion below is what confirms
        // the login led to the order page.
        login.putExtra(PbTradeLoginActivity.KEY_LOGINTYPE, "9");
        PbTradeLoginActivity l = Robolectric.buildActivity(PbTradeLoginActivity.class, login).setup().get();
        // Lets the activity's posted work run before the account and password fields are filled.
        idle(200);
        ((EditText) l.findViewById(R.id.edit_zhanghu)).setText("70010001");
        PbTradeSteps.typeSecure(l.findViewById(R.id.edit_mima), "555555");
        l.findViewById(R.id.btn_trade_login).performClick();
        // The page that login asks for is not launched by Robolectric. Its intent is captured here
        // and started by hand once the contract extras are added.
        Intent next = PbTradeJobsSupport.nextStartedActivity();
        assertEquals(802801, next.getIntExtra("pageId", 0));
        // MarketID is stored as a short extra, so the page must read it back as a short; putting
        // an int would be a different extra type.
        next.putExtra("MarketID", (short) 8000);
        next.putExtra("ContractID", "GC2508");
        return start(PbTradeDetailActivity.class, next);
    }

    @Test
    public void job35_aConfirmedWPBuyReachesTheServerAndShowsInTheCancellableList() throws Exception {
        PbTradeDetailActivity a = loginAndOpenOrderPage();

        String page = texts(a.getWindow().getDecorView());
        // texts joins the window's texts with '|', so this checks the account bar's labels and
        // values in their order on screen.
        assertTrue(page, page.contains("70010001(外盘)|权益:|100000.00|可用:|100000.00|风险度:|0.00|"));
        // Thirty taps lower the buy price before ordering. The test later expects this order in
        // the cancellable list.
        for (int n = 0; n < 30; n++) {
            a.findViewById(R.id.iv_reduce_price).performClick();
        }
        // The price is read back after the taps, so the assertions use whatever the page computed
        // rather than a fixed number.
        String price = ((EditText) a.findViewById(R.id.edit_price)).getText().toString();
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("2");
        a.findViewById(R.id.rl_btn_buy).performClick();
        idle(300);
        // The confirmation dialog must repeat both the price read above and the 2-lot quantity
        // before the buy is confirmed.
        assertTrue(dialogTexts(), dialogTexts().contains("委托价格: " + price) && dialogTexts().contains("买入 2手"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认买入");
        idle(1500);

        ((AdapterView<?>) a.findViewById(R.id.rg_bottom_hlist)).performItemClick(null, 1, 1);
        idle(500);
        // The row shows the price without a trailing ".0", and the regex strips only that exact
        // suffix. For example, an edit-field price of "2400.0" is expected as "2400", while
        // "2400.5" stays as it is.
        assertEquals("[COMEX黄金2508|买开|" + price.replaceAll("\\.0$", "") + "|2|||]", rows((ListView) a.findViewById(R.id.pb_qh_trade_kc_listview)).toString());

        // A filled buy stands under 合约 持仓 均价 浮动盈亏 (可用 is hidden on this page); the tapped row
        // offers no close or reverse, which this page does not handle.
        orderOneLot(a, R.id.iv_add_price, 40, R.id.rl_btn_buy, "确认买入");
        ((AdapterView<?>) a.findViewById(R.id.rg_bottom_hlist)).performItemClick(null, 0, 0);
        idle(500);
        ListView list = a.findViewById(R.id.pb_qq_trade_cc_listview);
        list.getAdapter().getView(0, null, list).performClick();
        idle(300);
        // The pattern requires a quantity of 1, an average price with decimals, and a floating
        // profit with exactly two decimals that may be negative.
        assertTrue(rows(list).toString(), rows(list).get(0).matches("COMEX黄金2508\\|1\\|\\d+\\.\\d+\\|-?\\d+\\.\\d\\d\\|.*"));
        // The check uses a freshly built view of row 0, so it reflects what the adapter builds
        // after the tap.
        assertEquals(android.view.View.GONE, ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).getVisibility());

        // The expand button lays the list over the order panel under the account bar; a row tap brings the panel back.
        android.view.View area = a.findViewById(R.id.ll_contract_detail_container);
        a.findViewById(R.id.btn_expand_collapse).performClick();
        // The second-long idles give the layout change time to settle before the tops and bottoms
        // are compared.
        idle(1000);
        assertEquals(a.findViewById(R.id.rl_account_status).getBottom(), area.getTop());
        list.getAdapter().getView(0, null, list).performClick();
        idle(1000);
        assertEquals(a.findViewById(R.id.rl_transaction_operation_container).getBottom(), area.getTop());

        // The counter nets: a sell of 1 against the long 1 closes it instead of opening a short beside it.
        orderOneLot(a, R.id.iv_reduce_price, 80, R.id.rl_btn_sell, "确认卖出");
        assertEquals("[]", rows(list).toString());
    }

    /** One lot at the price moved by the given ticks, confirmed in the order dialog. */
    private static void orderOneLot(PbTradeDetailActivity a, int priceKey, int ticks, int side, String confirm) throws Exception {
        // Each tap moves the price field once: up with iv_add_price and down with iv_reduce_price.
        for (int n = 0; n < ticks; n++) {
            a.findViewById(priceKey).performClick();
        }
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("1");
        a.findViewById(side).performClick();
        idle(300);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), confirm);
        // Gives the server round trip time to finish, so callers can read the updated lists
        // straight away.
        idle(1500);
    }

    @Test
    public void job39_theWPFundsPageShowsTheAccountsEquity() throws Exception {
        PbTradeDetailActivity a = loginAndOpenOrderPage();
        a.findViewById(R.id.rl_account_status).performClick();
        // Tapping the account bar asks for the funds page. That intent is taken from the shadow
        // and started by hand, like the login's.
        Intent money = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        PbTradeMoneyActivity m = start(PbTradeMoneyActivity.class, money);

        String screen = texts(m.getWindow().getDecorView());
        assertTrue(screen, screen.contains("动态权益|100000.00|可用资金|100000.00|"));
        // the first cell is in the window (drawn), and the list has the account's currency row
        assertTrue(((GridView) m.findViewById(R.id.money_field_gridview)).getChildAt(0).isAttachedToWindow());
        // A single currency row is expected, with three zero amounts.
        assertEquals("[美元|0.00|0.00|0.00|]", rows((ListView) m.findViewById(R.id.pb_trade_money_list)).toString());
    }
}
