/*
 * Tests the option combination strategy screen with an account that holds one long call and one
 * short call. Setup logs the option account in, then sends two opening orders straight through the
 * trade module, then opens the strategy page through a UI command. Each test switches the page's
 * tabs: tab 1 lists pairs to build, tab 0 the held combinations, tab 2 the orders. Both tests
 * build from the first offered pair. The bull-spread test then splits the result and checks both
 * orders; the bear-spread test expects a refusal and an unchanged held list. Logout after each
 * test clears the session.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeSteps.click;
import static com.galrero.pbmobile.trade.PbTradeSteps.dialogTexts;
import static com.galrero.pbmobile.trade.PbTradeSteps.idle;
import static com.galrero.pbmobile.trade.PbTradeSteps.rows;
import static com.galrero.pbmobile.trade.PbTradeSteps.start;
import static com.galrero.pbmobile.trade.PbTradeSteps.typeSecure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.login.PbTradeLoginActivity;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyActivity;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 48: combining option positions under a strategy on the combination strategy screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbCombinedStrategyJobsTest {

    /**
     * Set in setup for every test; the tab, build and assertion steps all look their views up in
     * it.
     */
    private PbOptionCombinedStrategyActivity page;

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @Before
    public void holdingALongAndAShortCall() throws Exception {
        PbTradeJobsSupport.appStarted();
        // Login must run before the orders, because order() sends them on the current cid.
        loginOptions();
        // The account buys the lower-strike call and writes the higher-strike one of the same month.
        order("10009101", "0", "2");
        // Two lots of each leg, matching the 2 that buildFirstPair enters and the 2/2 the held row
        // later shows.
        order("10009102", "1", "2");
        // A bare activity exists only to host the UI command and to catch the activity that
        // command starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The UI manager runs command 802212 from `from`; the intent it starts is then taken from
        // `from`'s queue and launched by start() as the page.
        PbUIManager.getInstance().execUICommand(new PbUICommand(802212, from, new Intent(), false));
        page = start(PbOptionCombinedStrategyActivity.class, shadowOf(from).getNextStartedActivity());
    }

    @After
    public void loggedOut() throws Exception {
        PbTradeSteps.logoutAll();
    }

    /**
     * Logs in the way the login screen is used: type 6, account typed, password entered with
     * typeSecure, then the login button, followed by 1.5 s of idling for the reply.
     */
    private static void loginOptions() throws Exception {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), PbTradeLoginActivity.class);
        login.putExtra(PbTradeLoginActivity.KEY_LOGINTYPE, "6");
        PbTradeLoginActivity l = Robolectric.buildActivity(PbTradeLoginActivity.class, login).setup().get();
        idle(200);
        ((EditText) l.findViewById(R.id.edit_zhanghu)).setText("30010001");
        typeSecure(l.findViewById(R.id.edit_mima), "222222");
        l.findViewById(R.id.btn_trade_login).performClick();
        idle(1500);
    }

    /** An opening order at the market price, as the option order page sends it. */
    private static void order(String code, String direction, String qty) throws Exception {
        PbModuleObject module = new PbModuleObject();
        // The trade module is found by name and written into module.mModuleObj, then cast to
        // PbTradeRequestService for the request.
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, module);
        ((PbTradeRequestService) module.mModuleObj).WTRequest(802201, 802201, PbJYDataManager.getInstance().getCurrentCid(),
                6021, "{\"54\":\"SHQQ-A\",\"63\":\"" + code + "\",\"112\":\"" + direction + "\",\"117\":\"0\",\"130\":\"" + qty + "\"}");
        // Lets the stub answer before the next order is sent or the page is opened.
        idle(300);
    }

    private void showTab(int index) throws Exception {
        ((TabLayout) page.findViewById(R.id.pb_combine_pagerTitle)).getTabAt(index).select();
        idle(800);
    }

    /** Taps the first pair offered for the chosen strategy, then its "构建", enters 2 and confirms. */
    private void buildFirstPair() throws Exception {
        // Row 0 is selected first, then 构建 is clicked on a fresh view of that row made by the
        // adapter, so the click goes through that view's listeners.
        ListView pairs = page.findViewById(R.id.pb_lv_option_combine_create);
        pairs.performItemClick(null, 0, 0);
        click(pairs.getAdapter().getView(0, null, pairs), "构建");
        idle(200);
        // The build form opens in an overlay frame; its first EditText found depth-first receives
        // the quantity.
        View overlay = page.findViewById(R.id.pb_option_combine_other_activity_frame);
        viewIn(overlay, EditText.class).setText("2");
        click(overlay, "确定构建");
        idle(1000);
    }

    @Test
    public void job48_aLongAndAShortCallOfOneMonthFormABullSpreadThatCanBeSplit() throws Exception {
        showTab(1);
        // Tab 1 opens on 认购牛市价差, so no strategy is chosen by hand here.
        assertEquals("认购牛市价差", ((TextView) page.findViewById(R.id.pb_rb_option_combine_create_choose)).getText().toString());
        List<String> pairs = rows((ListView) page.findViewById(R.id.pb_lv_option_combine_create));
        // The first pair must list the lower-strike call and then the higher-strike call, each
        // with its code, followed by two empty cells.
        assertEquals(pairs.toString(), "50ETF购7月2800 10009101|50ETF购7月2900 10009102||", pairs.get(0));

        buildFirstPair();
        assertEquals("委托已提交", ShadowToast.getTextOfLatestToast());

        showTab(0);
        ListView combosList = page.findViewById(R.id.pb_combine_cc_lb);
        List<String> combos = rows(combosList);
        // indexOf gives -1 when no row matches, which the assertion turns into a failure printing
        // every held row.
        int row = combos.indexOf("认购牛市价差策略|50ETF购7月2800/50ETF购7月2900|2/2||");
        assertTrue(combos.toString(), row >= 0);

        // Same pattern as building: select the row, then click 解除 on a fresh view of it, then
        // confirm in the overlay.
        combosList.performItemClick(null, row, row);
        click(combosList.getAdapter().getView(row, null, combosList), "解除");
        idle(200);
        click(page.findViewById(R.id.pb_option_combine_other_activity_frame), "确定解除");
        idle(2000);
        // Only the count is compared: splitting must take away exactly one held row.
        assertEquals(combos.size() - 1, rows(combosList).size());

        showTab(2);
        List<String> orders = rows((ListView) page.findViewById(R.id.pb_option_combine_wt_lv));
        // The order tab must show both a successful build and a successful split of the bull
        // spread, each for 2.
        assertTrue(orders.toString(), orders.stream().anyMatch(o -> o.startsWith("认购牛市价差策略|2|构建成功|")));
        assertTrue(orders.toString(), orders.stream().anyMatch(o -> o.startsWith("认购牛市价差策略|2|解除成功|")));
    }

    @Test
    public void positionsThatDoNotFormTheChosenStrategyAreRefused() throws Exception {
        showTab(1);
        // Tapping the strategy text opens a popup whose list has 认购熊市价差策略 at row 1; that row's
        // fresh view is clicked to choose it.
        page.findViewById(R.id.pb_rb_option_combine_create_choose).performClick();
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView strategies = viewIn(chooser.getContentView(), ListView.class);
        assertEquals("认购熊市价差策略|", rows(strategies).get(1));
        strategies.getAdapter().getView(1, null, strategies).performClick();
        idle(200);
        // The held combinations are captured before the build, so the refusal can be checked as no
        // change at all.
        List<String> combos = rows((ListView) page.findViewById(R.id.pb_combine_cc_lb));

        buildFirstPair();

        // The held calls are long at the lower strike and short at the higher one, so the bear
        // spread is refused and the dialog must name that strategy.
        assertTrue(dialogTexts(), dialogTexts().contains("持仓不满足认购熊市价差策略的构建条件"));
        showTab(0);
        // The whole row lists are compared, so any added or changed combination fails the test.
        assertEquals(combos, rows((ListView) page.findViewById(R.id.pb_combine_cc_lb)));
    }

    /**
     * Depth-first, preorder search: v itself if it is of the type, otherwise the first match among
     * the children in order, or null if there is none.
     */
    private static <T extends View> T viewIn(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T l = viewIn(((ViewGroup) v).getChildAt(i), type);
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
