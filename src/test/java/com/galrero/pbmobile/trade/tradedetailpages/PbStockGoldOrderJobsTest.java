/*
 * Places securities, reverse repo, gold and spot orders from the trade detail screen against the
 * stub HTTP server. It checks that each order reaches the server, found by orderOf among the
 * orders the app keeps for the current account, and that it shows in the page's lists. Pages are
 * built with open or loginAndOpen, the visible fragment is found with shown, and the stock tab row
 * is found by tabsOf. Some tests submit orders directly through the trade module's WTRequest to
 * set up resting and filled orders before the page opens. PbTradeJobsSupport.appStarted runs
 * before each test and logoutAll after it.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbGJSTradeOrderFragment;
import com.galrero.pbmobile.trade.PbRZRQTradeXQHQActivity;
import com.galrero.pbmobile.trade.PbTradeJobsSupport;
import com.galrero.pbmobile.trade.PbTradeSteps;
import com.galrero.pbmobile.trade.PbXHTradeOrderFragment;
import com.galrero.pbmobile.trade.login.PbTradeLoginActivity;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbSearchManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import com.galrero.pbmobile.trade.PbZQTradeBuyFragment;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.tradeModule.PbTradeRequestService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 44 and 50: securities, gold and spot orders from the trade detail screen reach the trade server. */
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

    @After
    public void loggedOut() throws Exception {
        PbTradeSteps.logoutAll();
    }

    /**
     * Builds the detail activity with only a page id extra, then idles so its fragments and first
     * replies are in place before callers look them up.
     */
    private static PbTradeDetailActivity open(int pageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbTradeDetailActivity.class);
        intent.putExtra("pageId", pageId);
        PbTradeDetailActivity a = Robolectric.buildActivity(PbTradeDetailActivity.class, intent).setup().get();
        PbTradeJobsSupport.idle();
        return a;
    }

    /**
     * Returns the first visible fragment of the given type, or null, so hidden fragments of that
     * type are skipped.
     */
    private static <T extends Fragment> T shown(PbTradeDetailActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void job44_returnSecuritiesPageListsTheBorrowedStock() throws Exception {
        PbTradeJobsSupport.login("0", "10010001", "444444");
        PbRZRQTradeXQHQActivity a = Robolectric.buildActivity(PbRZRQTradeXQHQActivity.class).setup().get();
        ListView loans = a.findViewById(R.id.lv_rzrq_xqhq);
        // The list is ready once its adapter exists and holds exactly one loan, which must name
        // 600000.
        assertTrue(PbTradeJobsSupport.waitFor(() -> loans.getAdapter() != null && loans.getAdapter().getCount() == 1));
        assertTrue(PbTradeSteps.rows(loans).toString(), PbTradeSteps.rows(loans).get(0).contains("600000"));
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
        // Waits for the quote to fill the price but does not assert it, since the price is
        // overwritten with 12.05 right after.
        PbTradeJobsSupport.waitFor(() -> ((TextView) v.findViewById(R.id.pb_zq_price)).length() > 0);
        PbTradeSteps.typeSecure(v.findViewById(R.id.pb_zq_price), "12.05");
        ((TextView) v.findViewById(R.id.pb_zq_amount)).setText("300");
        v.findViewById(R.id.btn_jy_zq_buy_sell).performClick();
        PbTradeJobsSupport.idle();
        // The confirmation dialog must repeat the 300 shares before it is confirmed.
        assertTrue(PbTradeSteps.dialogTexts(), PbTradeSteps.dialogTexts().contains("买入 300股"));
        PbTradeJobsSupport.tapDialogButton("确认买入");

        // orderOf polls the kept orders for code 600000. The order must then hold the typed 300 in
        // field 130, 12.05 in field 129 and 0 in field 112.
        assertTrue(PbTradeJobsSupport.waitFor(() -> orderOf("600000") != null));
        JSONObject order = orderOf("600000");
        assertEquals("300", order.getAsString("130"));
        assertEquals("12.05", order.getAsString("129"));
        assertEquals("0", order.getAsString("112"));
    }

    /** The shown tab row of the trade screen. */
    private static RadioGroup tabsOf(View v) {
        // Searches the view tree depth first and returns the first RadioGroup that isShown, or
        // null if none is shown.
        if (v instanceof RadioGroup && v.isShown()) {
            return (RadioGroup) v;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup ends
        // the search at once.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            RadioGroup found = tabsOf(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void job44_theStockTabsOpenThePagesTheyName() throws Exception {
        PbTradeJobsSupport.login("0", "10010001", "444444");
        PbTradeDetailActivity a = open(802101);

        RadioGroup tabs = tabsOf(a.getWindow().getDecorView());

        // click reports whether it found and tapped a view with that text, and each tab must open
        // the fragment its label names.
        assertTrue(PbTradeSteps.click(tabs, "持仓"));
        PbTradeJobsSupport.idle();
        assertNotNull(shown(a, PbZQTradeChiCangFragment.class));
        assertTrue(PbTradeSteps.click(tabs, "成交"));
        PbTradeJobsSupport.idle();
        assertNotNull(shown(a, PbZQTradeChengJiaoFragment.class));
    }

    @Test
    public void job44_stockOrdersReadBuyAndTheCancelTabListsOnlyOpenOrders() throws Exception {
        PbTradeJobsSupport.login("0", "10010001", "444444");
        // The trade module is looked up through PbKitMain so orders can be sent directly, and the
        // current cid ties them to the logged-in account.
        PbModuleObject module = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, module);
        int cid = PbJYDataManager.getInstance().getCurrentTradeData().cid;
        // One buy rests below the market, one at the market fills.
        ((PbTradeRequestService) module.mModuleObj).WTRequest(802101, 802101, cid, 6021,
                "{\"54\":\"SSE\",\"63\":\"600000\",\"112\":\"0\",\"117\":\"0\",\"129\":\"11.20\",\"130\":\"300\"}");
        ((PbTradeRequestService) module.mModuleObj).WTRequest(802101, 802101, cid, 6021,
                "{\"54\":\"SSE\",\"63\":\"600000\",\"112\":\"0\",\"117\":\"0\",\"130\":\"100\"}");
        // Lets both replies arrive before the page opens, so its first query already includes
        // these orders.
        PbTradeSteps.idle(500);
        PbTradeDetailActivity a = open(802101);
        RadioGroup tabs = tabsOf(a.getWindow().getDecorView());

        assertTrue(PbTradeSteps.click(tabs, "撤单"));
        PbTradeJobsSupport.idle();
        ListView orders = shown(a, PbZQTradeWTFragment.class).getView().findViewById(R.id.pb_qh_trade_kc_listview);
        // The rows are read from the visible cancel tab's list.
        java.util.List<String> open = PbTradeSteps.rows(orders);
        // The rows of this test's two orders: the resting one and the filled one of 100 shares.
        open.removeIf(r -> !r.startsWith("浦发银行|买入|11.2") && !r.matches("浦发银行\\|.*\\|100\\|.*"));
        // After the filter, only rows that could be this test's two orders remain. Exactly one
        // must be left, the resting 300-share buy at 11.2, so a 100-share row still listed fails
        // the size check.
        assertTrue(open.toString(), open.size() == 1 && open.get(0).startsWith("浦发银行|买入|11.2") && open.get(0).contains("|300|"));
        assertTrue(PbTradeSteps.click(tabs, "成交"));
        PbTradeJobsSupport.idle();
        ListView deals = shown(a, PbZQTradeChengJiaoFragment.class).getView().findViewById(R.id.pb_qh_trade_kc_listview);
        // The deals tab's first row must be the 100-share buy; its second column is matched only
        // as digits.
        assertTrue(PbTradeSteps.rows(deals).toString(), PbTradeSteps.rows(deals).get(0).matches("浦发银行\\|\\d+\\|买入\\|.*\\|100\\|"));
    }

    @Test
    public void job44_aRestingStockOrderIsCancelledOnTheCancelTab() throws Exception {
        // login returns the cid, which ties the direct order below to this account.
        int cid = PbTradeJobsSupport.login("0", "10010001", "444444");
        PbModuleObject module = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, module);
        ((PbTradeRequestService) module.mModuleObj).WTRequest(802101, 802101, cid, 6021,
                "{\"54\":\"SSE\",\"63\":\"600030\",\"112\":\"0\",\"117\":\"0\",\"129\":\"22.00\",\"130\":\"200\"}");
        PbTradeSteps.idle(500);
        PbTradeDetailActivity a = open(802101);
        assertTrue(PbTradeSteps.click(tabsOf(a.getWindow().getDecorView()), "撤单"));
        PbTradeJobsSupport.idle();
        ListView orders = shown(a, PbZQTradeWTFragment.class).getView().findViewById(R.id.pb_qh_trade_kc_listview);
        java.util.List<String> rows = PbTradeSteps.rows(orders);
        // own picks this test's order by name, buy direction, price 22 and 200 shares, and exactly
        // one such row must show.
        java.util.function.Predicate<String> own = r -> r.startsWith("中信证券|买入|22") && r.contains("|200|");
        assertEquals(rows.toString(), 1, rows.stream().filter(own).count());

        // The row's index in rows is used as the adapter position, so getView builds that row and
        // its cancel button is clicked.
        orders.getAdapter().getView(rows.indexOf(rows.stream().filter(own).findFirst().get()), null, orders).findViewById(R.id.pb_tv_qh_cedan).performClick();
        PbTradeJobsSupport.idle();
        // The confirmation must name the order's security before it is accepted.
        assertTrue(PbTradeSteps.dialogTexts(), PbTradeSteps.dialogTexts().contains("确定撤销委托 中信证券"));
        PbTradeJobsSupport.tapDialogButton("确定");
        PbTradeSteps.idle(1500);

        // After the cancel reply, no row matching own is left.
        assertTrue(PbTradeSteps.rows(orders).stream().noneMatch(own));
    }

    @Test
    public void job44_reverseRepoListsTheShanghaiRepoBonds() throws Exception {
        PbTradeJobsSupport.login("0", "10010001", "444444");
        com.galrero.pbmobile.hq.PbBondsReverseRepoActivity a = Robolectric.buildActivity(com.galrero.pbmobile.hq.PbBondsReverseRepoActivity.class).setup().get();
        ListView list = a.findViewById(R.id.pb_bonds_reverse_list);
        // The list is ready once it holds both repo bonds.
        assertTrue(PbTradeJobsSupport.waitFor(() -> list.getAdapter().getCount() == 2));
    }

    @Test
    public void job44_reverseRepoSellReachesTheServerAndShowsInTheOrders() throws Exception {
        // The shareholder accounts the login screen asks for after the login.
        PbJYDataManager.getInstance().Request_GDZH(0, 0, PbTradeJobsSupport.login("0", "10010001", "444444"));
        // Idles so the shareholder accounts have arrived before the page reads them; the account
        // the page preselects is checked below.
        PbTradeJobsSupport.idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbTradeDetailActivity.class);
        intent.putExtra("pageId", 802102);
        // ContractID and MarketID open the page directly on contract 204001, with no search step.
        intent.putExtra("ContractID", "204001");
        intent.putExtra("MarketID", (short) 1000);
        PbTradeDetailActivity a = Robolectric.buildActivity(PbTradeDetailActivity.class, intent).setup().get();
        PbZQTradeBuyFragment sell = shown(a, PbZQTradeBuyFragment.class);
        View v = sell.getView();
        // The price filled from the quote shows that the contract has loaded.
        assertTrue(PbTradeJobsSupport.waitFor(() -> ((TextView) v.findViewById(R.id.pb_zq_price)).length() > 0));
        TextView count = v.findViewById(R.id.pb_zq_amount);
        assertTrue(count.isShown());
        // The amount field is shown and already holds 100000 without any typing.
        assertEquals("100000", count.getText().toString());
        assertEquals("沪A-A987654321", ((TextView) v.findViewById(R.id.tv_zq_chose_gudong)).getText().toString());
        TextView funds = v.findViewById(R.id.bonds_expendable_fund_value);
        assertTrue(PbTradeJobsSupport.waitFor(() -> funds.getText().toString().matches("[0-9]+\\.[0-9]{2}")));
        // The funds before the sell are the baseline; afterwards they must drop by 100000 to
        // within 0.001, for example from 1500000.00 to 1400000.00.
        double before = Double.parseDouble(funds.getText().toString());
        v.findViewById(R.id.btn_jy_zq_buy_sell).performClick();
        PbTradeJobsSupport.idle();
        PbTradeJobsSupport.tapDialogButton("确认卖出");

        assertTrue(PbTradeJobsSupport.waitFor(() -> orderOf("204001") != null));
        assertEquals("100000", orderOf("204001").getAsString("130"));
        // The sell reads 1 in field 112, where the buys in this class read 0.
        assertEquals("1", orderOf("204001").getAsString("112"));
        // The lent 100000 leaves the funds shown on the page.
        assertTrue(PbTradeJobsSupport.waitFor(() -> Math.abs(Double.parseDouble(funds.getText().toString()) - (before - 100000)) < 0.001));
    }

    @Test
    public void job50_goldOrderReachesTheServerAndShowsInOrdersAndPositions() throws Exception {
        View v = goldOrderPageWithFirstContract();
        // Waits for the quote's price so the order goes out at a filled price.
        PbTradeJobsSupport.waitFor(() -> ((TextView) v.findViewById(R.id.pb_qq_price)).length() > 0);
        ((TextView) v.findViewById(R.id.pb_qq_amount)).setText("2");
        v.findViewById(R.id.order_buy_in_open).performClick();
        PbTradeJobsSupport.idle();
        // The gold order is confirmed through the dialog button with that label.
        PbTradeJobsSupport.tapDialogButton("确认自动净仓");

        // The order is looked up by the contract code Au(T+D), and it must carry the 2 typed and 0
        // in field 112.
        assertTrue(PbTradeJobsSupport.waitFor(() -> orderOf("Au(T+D)") != null));
        JSONObject row = orderOf("Au(T+D)");
        assertEquals("2", row.getAsString("130"));
        assertEquals("0", row.getAsString("112"));
        PbTradeSteps.idle(1000);
        java.util.List<String> positions = PbTradeSteps.rows((ListView) v.findViewById(R.id.pb_qq_trade_cc_listview));
        // The first position row must start with the contract's name followed by 2 and 2 in the
        // two quantity columns.
        assertTrue(positions.toString(), positions.get(0).startsWith("黄金延期|2|2|"));
    }

    @Test
    public void job50_goldPriceKeysTypeAPrice() throws Exception {
        View v = goldOrderPageWithFirstContract();
        EditText price = v.findViewById(R.id.pb_qq_price);
        PbTradeJobsSupport.waitFor(() -> price.length() > 0);
        long t = android.os.SystemClock.uptimeMillis();
        // The price keypad is opened by dispatching a single ACTION_UP touch at (1, 1) rather than
        // by performClick.
        price.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        View keys = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        keys.findViewById(R.id.btn_price_3).performClick();
        keys.findViewById(R.id.btn_price_8).performClick();
        keys.findViewById(R.id.btn_price_5).performClick();
        // Keys 3, 8 and 5 followed by the finish key leave 385 in the field, replacing the price
        // filled from the quote.
        keys.findViewById(R.id.btn_price_wc).performClick();
        PbTradeJobsSupport.idle();

        assertEquals("385", price.getText().toString());
    }

    private View goldOrderPageWithFirstContract() throws Exception {
        // The gold panel config the startup screen loads where gold quotes are offered.
        PbGlobalData.getInstance().initGjsHqSetting();
        // loginAndOpen returns the order page that the login started.
        PbTradeDetailActivity a = loginAndOpen("7", "90010001", "333333");
        PbGJSTradeOrderFragment order = shown(a, PbGJSTradeOrderFragment.class);
        assertNotNull(order);
        View v = order.getView();

        // Opening the chooser shows a popup list of contracts, and its first entry is picked so
        // the page has a contract before callers type amounts.
        v.findViewById(R.id.gjs_jy_option_choose).performClick();
        PbTradeJobsSupport.idle();
        ListView contracts = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.zq_shijailist);
        contracts.performItemClick(null, 0, 0);
        return v;
    }

    @Test
    public void job50_spotOrderReachesTheServerAndShowsInOrdersAndPositions() throws Exception {
        // The spot panel config the startup screen loads where spot quotes are offered, before it
        // builds the contract index (an earlier test may have built it without the spot markets).
        PbGlobalData.getInstance().initXhHqSetting();
        PbSearchManager.getInstance().resetSearchList();
        PbTradeDetailActivity a = loginAndOpen("10", "10020001", "555555");
        PbXHTradeOrderFragment order = shown(a, PbXHTradeOrderFragment.class);
        assertNotNull(order);
        View v = order.getView();

        TextView code = v.findViewById(R.id.xh_jy_option_choose);
        code.setText("Au99.99");
        // Typing the code resolves to the contract's display name, and waitFor waits until the
        // field shows it.
        assertTrue(PbTradeJobsSupport.waitFor(() -> "黄金99.99".contentEquals(code.getText())));
        ((TextView) v.findViewById(R.id.pb_qq_amount)).setText("3");
        v.findViewById(R.id.order_buy_in_open).performClick();
        PbTradeJobsSupport.idle();
        PbTradeJobsSupport.tapDialogButton("确认自动净仓");

        assertTrue(PbTradeJobsSupport.waitFor(() -> orderOf("Au99.99") != null));
        JSONObject row = orderOf("Au99.99");
        assertEquals("3", row.getAsString("130"));
        assertEquals("0", row.getAsString("112"));
        PbTradeSteps.idle(1000);
        java.util.List<String> positions = PbTradeSteps.rows((ListView) v.findViewById(R.id.pb_qq_trade_cc_listview));
        // The first position row must show the name, 3 and 3, then two decimal columns, of which
        // the second may be negative.
        assertTrue(positions.toString(), positions.get(0).matches("黄金99\\.99\\|3\\|3\\|\\d+\\.\\d\\d\\|-?\\d+\\.\\d\\d\\|.*"));
        // A tapped row shows 平仓/反手 under its values, which keep their columns.
        ListView list = v.findViewById(R.id.pb_qq_trade_cc_listview);
        // Cell index 3 is the average price, the first decimal column matched above.
        String average = positions.get(0).split("\\|")[3];
        int column = columnOf(list, average);
        // getChildAt(0) is the row on screen, unlike getView elsewhere, so the tap changes the
        // layout that columnOf measures.
        list.getChildAt(0).performClick();
        PbTradeSteps.idle(500);
        // The average price must keep its left edge after the action buttons appear under the row.
        assertEquals(column, columnOf(list, average));
        TextView risk = v.findViewById(R.id.pb_jy_zj_amount2);
        // The risk rate must become a two-decimal percentage other than 0.00%, which shows that
        // the new position counts in it.
        assertTrue(risk.getText().toString(), PbTradeJobsSupport.waitFor(() -> risk.getText().toString().matches("\\d+\\.\\d\\d%") && !"0.00%".contentEquals(risk.getText())));
    }

    @Test
    public void job50_aSplitSpotOrderLeavesTheScreenAnsweringWhileItsPartsGoOut() throws Exception {
        // Spot orders above one lot go out one lot at a time, 300 ms apart.
        RuntimeEnvironment.getApplication().getSharedPreferences("MySettingConfig", 0).edit().putInt("DEFAULT_CHAIDAN_NUM_XH", 1).commit();
        // The same setup as the previous test, so the spot contract can be found by its code.
        PbGlobalData.getInstance().initXhHqSetting();
        PbSearchManager.getInstance().resetSearchList();
        View v = shown(loginAndOpen("10", "10020001", "555555"), PbXHTradeOrderFragment.class).getView();
        TextView code = v.findViewById(R.id.xh_jy_option_choose);
        code.setText("Ag99.99");
        assertTrue(PbTradeJobsSupport.waitFor(() -> "白银99.99".contentEquals(code.getText())));
        ((TextView) v.findViewById(R.id.pb_qq_amount)).setText("10");
        // 7500 typed on the price keys is below the market, so the parts rest and add no position.
        long t = android.os.SystemClock.uptimeMillis();
        // The keypad is opened by the same ACTION_UP touch used in the gold price test.
        v.findViewById(R.id.pb_qq_price).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        View keys = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Keys 7, 5, 0 and 0 followed by the finish key type 7500.
        for (int key : new int[] {R.id.btn_price_7, R.id.btn_price_5, R.id.btn_price_0, R.id.btn_price_0, R.id.btn_price_wc}) {
            keys.findViewById(key).performClick();
        }
        v.findViewById(R.id.order_buy_in_open).performClick();
        PbTradeJobsSupport.idle();
        // Timing starts just before the confirm tap, so the check below measures only how long
        // that tap blocks.
        long start = System.currentTimeMillis();
        PbTradeJobsSupport.tapDialogButton("确认自动净仓");

        // The tap must return within a second, although ten parts sent 300 ms apart take about
        // 2700 ms to go out.
        assertTrue(System.currentTimeMillis() - start < 1000);
        // Ten kept orders of quantity 1 show that the 10 lots went out as ten single-lot parts.
        assertTrue(PbTradeJobsSupport.waitFor(() -> ((JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data"))
                .stream().filter(o -> "1".equals(((JSONObject) o).getAsString("130"))).count() == 10));
    }

    /** The left edge of the cell that reads text, in the list laid out 200 px high. */
    private static int columnOf(ListView list, String text) {
        // Measures and lays out the list at its current width and 200 px high so its rows have
        // positions before one is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 200);
        // getLeft is relative to the view's parent, so equal values mean the text sits at the same
        // place within its row.
        return PbTradeJobsSupport.findText(list, text).getLeft();
    }

    /** Logs in on the trade login screen; returns the order page the login opens. */
    private static PbTradeDetailActivity loginAndOpen(String loginType, String account, String password) throws Exception {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), PbTradeLoginActivity.class);
        // The login type extra decides which login the screen offers, as in loginAndOpen's
        // callers.
        login.putExtra(PbTradeLoginActivity.KEY_LOGINTYPE, loginType);
        PbTradeLoginActivity l = Robolectric.buildActivity(PbTradeLoginActivity.class, login).setup().get();
        PbTradeSteps.idle(200);
        ((EditText) l.findViewById(R.id.edit_zhanghu)).setText(account);
        PbTradeSteps.typeSecure(l.findViewById(R.id.edit_mima), password);
        l.findViewById(R.id.btn_trade_login).performClick();
        // nextStartedActivity returns the intent the login started, and start builds that activity
        // from it.
        Intent next = PbTradeJobsSupport.nextStartedActivity();
        return PbTradeSteps.start(PbTradeDetailActivity.class, next);
    }

    /** The row for code in the orders the app keeps for the current account, or null. */
    private static JSONObject orderOf(String code) {
        // Returns null while no orders are kept or "data" is not a JSONArray, so waitFor callers
        // can poll before the reply arrives.
        JSONObject orders = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
        if (orders == null || !(orders.get("data") instanceof JSONArray)) {
            return null;
        }
        for (Object o : (JSONArray) orders.get("data")) {
            // The code is matched against field 63, and with several orders of the same code the
            // first in the array is returned.
            if (code.equals(((JSONObject) o).getAsString("63"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
