/*
 * Drives the futures order page for one contract on the stub servers: buying to open, the account
 * bar, cancelling and re-pricing a resting order, closing a position from its row, and the deals
 * tab. buyOpen types the lots, taps buy and confirms the dialog. restingBuy first lowers the price
 * so the order rests, then switches to the cancellable tab and returns the price it used. Lists
 * are read through rows, whose output joins each row's texts with |, and logoutAll runs after each
 * test.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import static com.galrero.pbmobile.trade.PbTradeSteps.click;
import static com.galrero.pbmobile.trade.PbTradeSteps.dialogTexts;
import static com.galrero.pbmobile.trade.PbTradeSteps.idle;
import static com.galrero.pbmobile.trade.PbTradeSteps.openOrderPage;
import static com.galrero.pbmobile.trade.PbTradeSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.google.android.material.tabs.TabLayout;
import com.galrero.pbmobile.trade.PbTradeSteps;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.stubserver.PbQuoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 34, 37, 38, 39: orders placed, closed and cancelled on the futures order page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbFuturesOrderJobsTest {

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

    /** Buys to open the lots typed and confirms, as the user does. */
    private static void buyOpen(PbTradeDetailActivity a, String lots) throws InterruptedException {
        ((EditText) a.findViewById(R.id.edit_quantity)).setText(lots);
        // The 300 ms idle lets the confirmation dialog appear before its button is found, and the
        // 1500 ms idle lets the order reply refresh the lists.
        a.findViewById(R.id.rl_btn_buy).performClick();
        idle(300);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认买入开仓");
        idle(1500);
    }

    /** Buys one lot 30 ticks under the market, so it rests, and shows the cancellable orders; returns its price. */
    private static String restingBuy(PbTradeDetailActivity a) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            a.findViewById(R.id.iv_reduce_price).performClick();
        }
        // The price is read after the taps, so it is the one the order goes out at and the one
        // callers expect in the list.
        String price = ((EditText) a.findViewById(R.id.edit_price)).getText().toString();
        buyOpen(a, "1");
        ((TabLayout) a.findViewById(R.id.pb_bottom_tag_tab_layout)).getTabAt(1).select();
        idle(500);
        return price;
    }

    @Test
    public void job34_aConfirmedBuyOpenReachesTheServerAndShowsInPositions() throws Exception {
        PbTradeDetailActivity a = openOrderPage((short) 2000, "rb2510");
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("2");
        a.findViewById(R.id.rl_btn_buy).performClick();
        idle(300);
        // The dialog must repeat the direction and the 2 lots typed before it is confirmed.
        assertTrue(dialogTexts(), dialogTexts().contains("买入开仓 2手"));

        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认买入开仓");
        idle(2000);

        List<String> positions = rows((ListView) a.findViewById(R.id.pb_trade_new_cc_listview));
        // 合约, 持仓 over 可用, 均价, 浮动盈亏, 盈利价差, 浮盈比例, 保证金, 仓位比例, 盯市浮盈 (from today's cost, so as 浮动盈亏)
        assertTrue(positions.toString(), positions.get(0).matches("螺纹钢2510\\|2\n2\\|\\d+\\.\\d\\|(-?\\d+\\.\\d\\d)\\|-?\\d+\\.\\d\\|-?\\d+\\.\\d\\d%\\|\\d+\\|\\d+\\.\\d%\\|\\1\\|.*"));

        // The expand button lays the list over the order panel under the account bar, and back.
        View list = a.findViewById(R.id.ll_contract_detail_container);
        // After expanding, the list's top must meet the account bar's bottom; after collapsing, it
        // must meet the order panel's bottom. Each tap is followed by 1000 ms so the layout has
        // settled.
        a.findViewById(R.id.btn_expand_collapse).performClick();
        idle(1000);
        assertEquals(a.findViewById(R.id.rl_account_status).getBottom(), list.getTop());
        a.findViewById(R.id.btn_expand_collapse).performClick();
        idle(1000);
        assertEquals(a.findViewById(R.id.rl_transaction_operation_container).getBottom(), list.getTop());
    }

    @Test
    public void job34_theAccountBarShowsAvailableFundsAndRisk() throws Exception {
        PbTradeDetailActivity a = openOrderPage((short) 2000, "rb2510");
        idle(1000);
        // Before any order, available funds show as 1000000 without decimals and the risk rate as
        // 0.00%.
        assertEquals("1000000", String.valueOf(((android.widget.TextView) a.findViewById(R.id.tv_avaliable)).getText()));
        assertEquals("0.00%", String.valueOf(((android.widget.TextView) a.findViewById(R.id.tv_risk_rate)).getText()));
    }

    @Test
    public void job38_anOpenOrderIsCancelledFromTheCancellableList() throws Exception {
        PbTradeDetailActivity a = openOrderPage((short) 2000, "rb2510");
        String price = restingBuy(a);
        ListView cancellable = a.findViewById(R.id.pb_qh_trade_kc_listview);
        // The expected row holds the contract, buy-open, the price restingBuy returned, one lot
        // and three empty cells.
        assertEquals("[螺纹钢2510|买开|" + price + "|1|||]", rows(cancellable).toString());

        // getView builds a fresh row from the adapter, and its cancel button is clicked to raise
        // the confirmation.
        cancellable.getAdapter().getView(0, null, cancellable).findViewById(R.id.pb_tv_qh_cedan).performClick();
        idle(300);
        assertTrue(dialogTexts(), dialogTexts().startsWith("撤单确认"));
        // The confirmation must carry the trade date the quote server reports, so the order's date
        // comes from the server.
        assertTrue(dialogTexts(), dialogTexts().contains("委托日期: " + PbQuoteServer.getInstance().getTradeDate()));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        idle(1500);

        // Once the cancel reply arrives, the cancellable list is empty.
        assertTrue(rows(cancellable).isEmpty());
    }

    @Test
    public void job37_aPositionIsClosedInOneTapFromThePositionsList() throws Exception {
        PbTradeDetailActivity a = openOrderPage((short) 2000, "rb2510");
        buyOpen(a, "2");
        ListView positions = a.findViewById(R.id.pb_trade_new_cc_listview);
        // Tapping the row first reveals its action buttons, and the close button is then looked
        // for in a freshly built row.
        positions.getAdapter().getView(0, null, positions).performClick();
        idle(300);

        click(positions.getAdapter().getView(0, null, positions), "平仓");
        idle(300);
        // The dialog's text is captured before any button is pressed, because the checks below
        // need it after the buttons are tried.
        String confirm = dialogTexts();
        // The confirming label is not fixed, so each candidate is tried in order and the loop
        // stops at the first one click finds.
        for (String b : new String[]{"确认卖出平仓", "确认", "确定"}) {
            if (click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), b)) {
                break;
            }
        }
        idle(1500);

        assertTrue(confirm, confirm.contains("平仓"));
        assertTrue(rows(positions).toString(), rows(positions).isEmpty());
    }

    @Test
    public void job39_aFilledOrderIsListedOnTheDealsTab() throws Exception {
        PbTradeDetailActivity a = openOrderPage((short) 2000, "rb2510");
        buyOpen(a, "3");
        ((TabLayout) a.findViewById(R.id.pb_bottom_tag_tab_layout)).getTabAt(3).select();
        idle(1500);

        List<String> deals = rows((ListView) a.findViewById(R.id.pb_qh_trade_kc_listview));
        // The three filled lots must appear as the first deal row with the contract, buy-open and
        // 3.
        assertTrue(deals.toString(), deals.get(0).startsWith("螺纹钢2510|") && deals.get(0).contains("|买开|") && deals.get(0).contains("|3|"));
    }

    @Test
    public void job38_aChangedPriceCancelsTheOrderAndEntersItAgainAtTheNewPrice() throws Exception {
        PbTradeDetailActivity a = openOrderPage((short) 2000, "rb2510");
        // The resting price is parsed as an integer and lowered by 5; for example, a returned 3500
        // gives a new price of 3495.
        String newPrice = String.valueOf(Integer.parseInt(restingBuy(a)) - 5);
        ListView cancellable = a.findViewById(R.id.pb_qh_trade_kc_listview);
        cancellable.getAdapter().getView(0, null, cancellable).findViewById(R.id.pb_tv_qh_gaijia).performClick();
        idle(300);
        // The price-change form is the latest popup window, not a dialog.
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) window.findViewById(R.id.pb_gaidan_price)).setText(newPrice);
        window.findViewById(R.id.pb_gaidan_confirm_bt).performClick();
        idle(300);
        // The confirmation must state the new price before it is accepted.
        assertTrue(dialogTexts(), dialogTexts().contains("将委托单的挂单价改为" + newPrice));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        // The 2500 ms idle covers both the cancel and the new entry coming back before the list is
        // read.
        idle(2500);

        // A single row remains, now at the new price, so the old order is gone and the new one
        // rests.
        assertEquals("[螺纹钢2510|买开|" + newPrice + "|1|||]", rows(cancellable).toString());
    }
}
