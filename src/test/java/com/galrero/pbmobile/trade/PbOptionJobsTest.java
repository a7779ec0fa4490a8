/*
 * Covers stock-option trading against the stub trade server: buying to open from the order page,
 * choosing the contract in the chooser or by typing its code, locking underlying shares,
 * exercising a held option and setting automatic exercise. Tests log the option account in through
 * the login screen or through PbTradeJobsSupport. Some seed holdings by calling the trade module
 * directly. They then open an activity by pageId and drive it through clicks, dialogs and list
 * rows. Lists and dialogs fill asynchronously, so results are read after idling or by polling with
 * waitFor. listIn and shown search a view tree or the fragment manager.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.login.PbTradeLoginActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 46, 47 and 49: option orders, exercise and locking underlying stock reach the trade server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbOptionJobsTest {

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
    public void job46_anOptionBuyOpenReachesTheServerAndShowsInPositions() throws Exception {
        // loginOptions returns the intent the login started; that same intent is reused for the
        // order page with extras added.
        Intent intent = loginOptions();
        intent.putExtra("pageId", 802201);
        // Market and contract extras fix the option the page opens on; the market goes in as a
        // short.
        intent.putExtra("MarketID", (short) 1020);
        intent.putExtra("ContractID", "10009001");
        PbTradeDetailActivity a = PbTradeSteps.start(PbTradeDetailActivity.class, intent);
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("2");
        a.findViewById(R.id.rl_btn_buy).performClick();
        PbTradeSteps.idle(300);
        // The collected dialog text is also the failure message.
        assertTrue(PbTradeSteps.dialogTexts(), PbTradeSteps.dialogTexts().contains("买入开仓 2"));

        PbTradeSteps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认买入开仓");
        PbTradeSteps.idle(2000);

        List<String> positions = PbTradeSteps.rows((ListView) a.findViewById(R.id.pb_trade_new_cc_listview));
        // Cells are joined by |; the first is the option's name, and the quantity cell shows 2 on
        // each of its two lines.
        assertTrue(positions.toString(), positions.get(0).startsWith("50ETF购6月2850|2\n2|"));
        // 浮盈比例, the sixth cell, comes from 盈利价差 over a cost of about 0.05.
        assertTrue(positions.toString(), positions.get(0).split("\\|")[5].matches("-?\\d+\\.\\d\\d%"));

        // Each tab of the option page opens a page of its own.
        RadioGroup tabs = (RadioGroup) ((ViewGroup) a.findViewById(R.id.pb_head_navigation_tab)).getChildAt(0);
        // Tabs are clicked from last to first; for each one the visible fragment after the click
        // must differ from the one before, and the tab's text names the failure.
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
            // shown gives null when no fragment is visible, so assertNotSame then only needs a
            // visible fragment afterwards.
            Fragment before = shown(a);
            tabs.getChildAt(i).performClick();
            PbTradeSteps.idle(300);
            assertNotSame(((RadioButton) tabs.getChildAt(i)).getText().toString(), before, shown(a));
        }

        // The totals above the 持仓 tab show the market value with the floating profit's decimals.
        tabs.getChildAt(3).performClick();
        View totals = a.findViewById(R.id.gv_position_header);
        // Label and value cells must come in this order, each value with exactly four decimals,
        // ending in a trailing |.
        String money = "浮动盈亏\\|-?\\d+\\.\\d{4}\\|持仓市值\\|-?\\d+\\.\\d{4}\\|";
        // waitFor's result is not checked; the assertion below fails with the actual totals text.
        PbTradeJobsSupport.waitFor(() -> PbTradeSteps.texts(totals).matches(money));
        assertTrue(PbTradeSteps.texts(totals), PbTradeSteps.texts(totals).matches(money));
    }

    @Test
    public void job46_anOptionPickedInTheChooserOrTypedIsTheOneOrdered() throws Exception {
        Intent intent = loginOptions();
        // The chooser is opened before the order page so that its first row is the contract the
        // page shows.
        Intent chooser = new Intent(RuntimeEnvironment.getApplication(), PbQQTradeOptionSelectActivity.class);
        PbQQTradeOptionSelectActivity c = PbTradeSteps.start(PbQQTradeOptionSelectActivity.class, chooser);
        ListView options = listIn(c.findViewById(R.id.trade_option_list_framelayout));
        // The option list fills asynchronously; polling continues until the adapter exists and has
        // a row.
        assertTrue(PbTradeJobsSupport.waitFor(() -> options.getAdapter() != null && options.getAdapter().getCount() > 0));
        options.performItemClick(null, 0, 0);

        intent.putExtra("pageId", 802201);
        // No MarketID or ContractID extras this time, so the name shown must come from the
        // chooser's pick.
        PbTradeDetailActivity a = PbTradeSteps.start(PbTradeDetailActivity.class, intent);
        TextView contract = a.findViewById(R.id.tv_contract_name);
        assertEquals("50ETF购7月2800", contract.getText().toString());

        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (0,0) is sent to the name field before the code is typed; the search
        // list must then hold exactly one match for 10009003.
        contract.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        contract.setText("10009003");
        PbTradeSteps.idle(300);
        ListView found = a.findViewById(R.id.pb_qh_contract_name_search_result_list);
        assertEquals(PbTradeSteps.rows(found).toString(), 1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        // Picking that match switches the page to it; the order below must then be for it,
        // 50ETF沽6月2900, with quantity 2.
        PbTradeSteps.idle(500);
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("2");
        a.findViewById(R.id.rl_btn_buy).performClick();
        PbTradeSteps.idle(300);
        PbTradeSteps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认买入开仓");
        PbTradeSteps.idle(1500);
        List<String> positions = PbTradeSteps.rows((ListView) a.findViewById(R.id.pb_trade_new_cc_listview));
        assertTrue(positions.toString(), positions.get(0).startsWith("50ETF沽6月2900|2\n2|"));
    }

    @Test
    public void job49_lockingUnderlyingMovesSharesToLocked() {
        // The option account holds 10000 shares of the underlying.
        PbTradeJobsSupport.login("6", "30010001", "222222");

        // Built with no intent, so the screen starts with no option chosen until the chooser
        // dialog is used.
        PbQqBdsdActivity a = Robolectric.buildActivity(PbQqBdsdActivity.class).setup().get();
        TextView target = a.findViewById(R.id.tv_bdsd_option_choose);
        TextView canLock = a.findViewById(R.id.tv_bdsd_can_lock_amount);
        TextView canUnlock = a.findViewById(R.id.tv_bdsd_can_unlock_amount);
        // The chooser fills asynchronously, so each poll taps the target again and takes the
        // latest dialog; it returns false while there is no dialog, list or row, and picks row 0
        // once rows exist.
        assertTrue(PbTradeJobsSupport.waitFor(() -> {
            target.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ListView list = d == null ? null : listIn(d.getWindow().getDecorView());
            if (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0) {
                return false;
            }
            list.performItemClick(null, 0, 0);
            return true;
        }));
        // Before locking, all 10000 held shares can be locked.
        assertEquals("10000", canLock.getText().toString());

        ((TextView) a.findViewById(R.id.et_bdsd_amount)).setText("3000");
        a.findViewById(R.id.btn_suoding).performClick();
        PbTradeJobsSupport.idle();
        // The lock only goes out once this dialog button is tapped.
        PbTradeJobsSupport.tapDialogButton("确认锁定");

        // Each poll picks the option again, so the amounts are read afresh until 3000 shows as
        // unlockable.
        assertTrue(PbTradeJobsSupport.waitFor(() -> {
            target.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ListView list = d == null ? null : listIn(d.getWindow().getDecorView());
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                list.performItemClick(null, 0, 0);
            }
            return "3000".contentEquals(canUnlock.getText());
        }));
        // 10000 held minus 3000 locked leaves 7000 lockable.
        assertEquals("7000", canLock.getText().toString());
    }

    @Test
    public void job47_exercisingAHeldOptionShowsInTheExerciseOrders() throws Exception {
        // login returns the cid; the later requests go on it.
        int cid = PbTradeJobsSupport.login("6", "30010001", "222222");
        PbModuleObject module = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, module);
        PbTradeRequestService trade = (PbTradeRequestService) module.mModuleObj;
        // The login screen goes on to load the contracts and the holder accounts.
        trade.WTRequestContract(cid, 0, "");
        trade.WTProceedLogin(cid, 0, "");
        // Buys 3 lots of 10009002 to open, seeding the holding that is exercised below.
        trade.WTRequest(802201, 802201, cid, 6021,
                "{\"54\":\"SHQQ-A\",\"63\":\"10009002\",\"112\":\"0\",\"117\":\"0\",\"130\":\"3\"}");
        PbTradeSteps.idle(300);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbTradeOtherActivity.class);
        intent.putExtra("pageId", 802204);
        PbTradeOtherActivity a = PbTradeSteps.start(PbTradeOtherActivity.class, intent);
        ListView holdings = a.findViewById(R.id.lv_xqcc);
        // Waits until some holding row shows 6月2850 with 3.
        assertTrue(PbTradeJobsSupport.waitFor(() -> PbTradeSteps.rows(holdings).toString().contains("6月2850|3|")));

        // Finds the put row by its text; if none matches, get() throws once the index passes the
        // last row.
        int put = 0;
        while (!PbTradeSteps.rows(holdings).get(put).contains("沽\n6月2850|3|")) {
            put++;
        }
        holdings.performItemClick(null, put, 0);
        PbTradeSteps.idle(500);
        // The dialog must offer 3 as exercisable; the quantity field is then found by showing 3
        // and set to 2.
        assertTrue(PbTradeSteps.dialogTexts(), PbTradeSteps.dialogTexts().contains("可行权数量：3"));
        Dialog d = ShadowDialog.getLatestDialog();
        // findText finds the view whose text is 3; the cast requires it to be the editable
        // quantity field.
        EditText qty = (EditText) PbTradeJobsSupport.findText(d.getWindow().getDecorView(), "3");
        qty.setText("2");
        PbTradeJobsSupport.tapDialogButton("确认行权");
        // The warning dialog does not always appear, so its button is tapped only when its text is
        // shown.
        if (PbTradeSteps.dialogTexts().contains("继续行权")) {
            // Out of the money at the quote stand-in's price: the screen warns first.
            PbTradeJobsSupport.tapDialogButton("继续行权");
        }
        PbTradeSteps.idle(500);

        a.findViewById(R.id.rb_xqwt).performClick();
        ListView orders = a.findViewById(R.id.lv_xqwt);
        // Exactly one exercise order must appear, and it must carry the 2 entered.
        assertTrue(PbTradeJobsSupport.waitFor(() -> orders.getAdapter().getCount() == 1));
        String row = PbTradeSteps.rows(orders).get(0);
        assertTrue(row, row.contains("|2|"));
    }

    @Test
    public void job47_autoExerciseByMarketIsSetAndListed() throws Exception {
        loginOptions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbTradeOtherActivity.class);
        intent.putExtra("pageId", 802209);
        PbTradeOtherActivity a = PbTradeSteps.start(PbTradeOtherActivity.class, intent);
        a.findViewById(R.id.rb_xq_setting).performClick();
        PbTradeSteps.idle(300);

        // The scope chooser offers the scopes of the account's counter; the user picks the market scope.
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP on the scope row opens a dialog of scopes; exactly two must be offered, and
        // row 1, the market scope, is picked.
        a.findViewById(R.id.ll_zdxq_xqfw).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView scopes = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(2, scopes.getAdapter().getCount());
        scopes.performItemClick(null, 1, 1);
        ((EditText) a.findViewById(R.id.edit_cl_value)).setText("0.05");
        // With scope and value 0.05 set, the exercise button asks for confirmation before the
        // setting is sent.
        a.findViewById(R.id.btn_xingquan_exercise).performClick();
        PbTradeSteps.idle(300);
        PbTradeJobsSupport.tapDialogButton("确认开启");
        PbTradeSteps.idle(500);

        a.findViewById(R.id.rb_set_list).performClick();
        ListView set = a.findViewById(R.id.lv_yszlb);
        // The list tab must show exactly one setting once the server replies.
        assertTrue(PbTradeJobsSupport.waitFor(() -> set.getAdapter().getCount() == 1));
    }

    /** Logs the option account in on the trade login screen; returns the page the login opens next. */
    private static Intent loginOptions() throws Exception {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), PbTradeLoginActivity.class);
        login.putExtra(PbTradeLoginActivity.KEY_LOGINTYPE, "6");
        PbTradeLoginActivity l = Robolectric.buildActivity(PbTradeLoginActivity.class, login).setup().get();
        PbTradeSteps.idle(200);
        ((EditText) l.findViewById(R.id.edit_zhanghu)).setText("30010001");
        PbTradeSteps.typeSecure(l.findViewById(R.id.edit_mima), "222222");
        l.findViewById(R.id.btn_trade_login).performClick();
        // The login's result is the next started activity's intent, which callers extend with a
        // pageId and more extras.
        return PbTradeJobsSupport.nextStartedActivity();
    }

    /**
     * Returns the first visible fragment in the manager's order, or null if none is visible.
     */
    private static Fragment shown(PbTradeDetailActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Depth-first, preorder search for the first ListView at or below v; null if the tree has
     * none.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
