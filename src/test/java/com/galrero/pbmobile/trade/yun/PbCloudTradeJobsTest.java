/*
 * Robolectric tests for cloud condition orders, run against stub trading, cloud and quote servers.
 * PbCloudTradeServer records account bindings and condition orders, and the tests read these
 * records back after acting through the UI. cloudLogin signs the app user in only when no cloud
 * certify token is held. loginAndBind adds a trading login and accepts the bind prompt if one
 * appears. The binding test unbinds and rebinds from account management. The other tests place a
 * stop-loss open, a price alert and a line order, then inspect the newest condition recorded. The
 * alert test also follows the alert through to the watch list.
 */
package com.galrero.pbmobile.trade.yun;

import static com.galrero.pbmobile.trade.PbTradeSteps.click;
import static com.galrero.pbmobile.trade.PbTradeSteps.dialogTexts;
import static com.galrero.pbmobile.trade.PbTradeSteps.idle;
import static com.galrero.pbmobile.trade.PbTradeSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbBindDialog;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.hq.PbQuoteTestEnv;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.PbSelfStockFragment;
import com.galrero.pbmobile.settings.PbAccountManagementActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.PbTradeOtherActivity;
import com.galrero.pbmobile.trade.PbTradeSteps;
import com.galrero.stubserver.PbCloudTradeServer;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.stubserver.PbQuoteServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.welbevo.app.activity.OldLoginActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 51, 52, 53: the cloud condition-order server: binding accounts, stop-loss opens, line orders and price alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbCloudTradeJobsTest {
    /**
     * The single trading account that every test logs in with and binds.
     */
    private static final String ACCOUNT = "80010001";

    @BeforeClass
    public static void startServers() {
        // A system property set here stays set for the rest of the JVM, including any test classes
        // that run after this one.
        System.setProperty("java.vm.name", "Dalvik");
        PbHttpServer.start();
    }

    @Before
    public void started() {
        // Each test starts from a started app; the bind dialog is then installed on the bind
        // manager just as the start screen would install it.
        PbTradeSteps.appStarted();
        // as the start screen does
        PbBindAccountManager.getInstance().setBindPropDialog(new PbBindDialog());
    }

    @After
    public void loggedOut() throws Exception {
        PbTradeSteps.logoutAll();
    }

    /** The app user signs in, which gives the cloud certify token the cloud server asks for. */
    private static void cloudLogin() throws Exception {
        // A null or empty token triggers the sign-in; a token already present skips the login
        // screen.
        if (PbGlobalData.getInstance().getCloudCertifyToken() == null || PbGlobalData.getInstance().getCloudCertifyToken().isEmpty()) {
            OldLoginActivity a = Robolectric.setupActivity(OldLoginActivity.class);
            ((EditText) a.findViewById(com.welbevo.app.R.id.idname)).setText("13800138000");
            ((EditText) a.findViewById(com.welbevo.app.R.id.idpwd)).setText("abc12345");
            ((CheckBox) a.findViewById(com.welbevo.app.R.id.cb_agree)).setChecked(true);
            // The agreement box must be checked before the sign-in button is pressed. The idle
            // then waits for the server's reply.
            a.findViewById(com.welbevo.app.R.id.btn).performClick();
            idle(1500);
        }
    }

    /** The app user signs in, logs in to futures trading and accepts the bind prompt if asked. */
    private static PbAccountManagementActivity loginAndBind() throws Exception {
        cloudLogin();
        // The account management page is opened before the trading login, so it is already running
        // when the bind prompt and its list update happen.
        PbAccountManagementActivity a = PbTradeSteps.start(PbAccountManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PbAccountManagementActivity.class));
        PbTradeSteps.login(ACCOUNT, "111111");
        idle(1500);
        // The bind prompt is optional. If the prompt text is absent, the helper returns without
        // binding.
        if (dialogTexts().contains("是否绑定当前交易账号")) {
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "绑定");
            idle(1500);
        }
        return a;
    }

    /**
     * Collects the account field of every binding the cloud server has recorded, in its order.
     */
    private static List<String> boundAccounts() {
        List<String> l = new ArrayList<>();
        for (JSONObject b : PbCloudTradeServer.bindings()) {
            l.add(b.getString("account"));
        }
        return l;
    }

    @Test
    public void job53_theLoggedInAccountIsUnboundAndBoundAgainFromAccountManagement() throws Exception {
        PbAccountManagementActivity a = loginAndBind();
        assertTrue(boundAccounts().toString(), boundAccounts().contains(ACCOUNT));
        ListView list = a.findViewById(R.id.account_list);
        // Exactly one row is expected, and it ends with the unbind label.
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).toString(), rows(list).get(0).endsWith("解绑|"));

        // Taps the click area of a freshly built row 0, then confirms the unbind with "继续".
        list.getAdapter().getView(0, null, list).findViewById(R.id.account_clik_area).performClick();
        idle(300);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续");
        idle(1500);
        // After the unbind, the list, the toast and the server's binding list all have to agree
        // that the account is gone.
        assertTrue(rows(list).isEmpty());
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertTrue(boundAccounts().toString(), !boundAccounts().contains(ACCOUNT));

        a.findViewById(R.id.account_bind_account).performClick();
        idle(300);
        // Rebinding asks twice: first whether to bind the logged-in account, then with the same
        // prompt that loginAndBind answers. Both are accepted with "绑定".
        assertTrue(dialogTexts(), dialogTexts().contains("绑定当前登录的交易账号吗？"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "绑定");
        idle(1500);
        assertTrue(dialogTexts(), dialogTexts().contains("是否绑定当前交易账号"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "绑定");
        idle(1500);

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(boundAccounts().toString(), boundAccounts().contains(ACCOUNT));
        // The size check makes sure the rebind left one row, not a duplicate beside the old one.
        assertTrue(rows(list).toString(), rows(list).size() == 1 && rows(list).get(0).endsWith("解绑|"));
    }

    @Test
    public void job51_aStopLossOpenIsOrderedAndListedOnTheCloudServer() throws Exception {
        loginAndBind();
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity.class);
        detail.putExtra("MarketID", (short) 2000);
        detail.putExtra("ContractID", "rb2510");
        // The trade detail page for market 2000 and rb2510 is opened first, so it is already
        // running when the stop-loss page (pageId 802320) starts.
        PbTradeSteps.start(com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity.class, detail);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PbTradeOtherActivity.class);
        i.putExtra("pageId", 802320);
        PbTradeOtherActivity a = PbTradeSteps.start(PbTradeOtherActivity.class, i);
        idle(1000);
        ((EditText) a.findViewById(R.id.stoploss_price_diff)).setText("10");
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("1");
        // A price difference of 10 and a quantity of 1 are typed before the open button is
        // pressed.
        a.findViewById(R.id.btn_zs_open).performClick();
        idle(300);
        assertTrue(dialogTexts(), dialogTexts().contains("委托确认"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认买入开仓");
        idle(2500);

        assertTrue(dialogTexts(), dialogTexts().contains("止损单发送成功"));
        // Reads the newest recorded condition, which is the one this order added.
        JSONObject order = PbCloudTradeServer.conditions().get(PbCloudTradeServer.conditions().size() - 1);
        assertEquals("2", order.getString("type"));
        // The condition value is a JSON string, and it must carry the 10 typed as the stop-loss
        // spread.
        assertTrue(order.getString("conditionValue"), order.getString("conditionValue").contains("\"StopLossSpread\":10"));
    }

    @Test
    public void job52_aPriceAlertSetFromTheDetailScreenMarksTheWatchList() throws Exception {
        cloudLogin();
        // This test needs the cloud token and quotes but no trading login or binding.
        PbQuoteTestEnv.loginQuotes();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PbMarketDetailActivity.class);
        open.putExtra(PbMarketDetailActivity.INTENT_KEY_MARKET, (short) 2000);
        open.putExtra(PbMarketDetailActivity.INTENT_KEY_CODE, "rb2510");
        ActivityController<PbMarketDetailActivity> dc = Robolectric.buildActivity(PbMarketDetailActivity.class, open).setup();
        PbMarketDetailActivity detail = dc.get();
        idle(500);
        // PbQuoteTestEnv.click returns whether a view with that text was found, so a missing menu
        // entry fails here.
        assertTrue(PbQuoteTestEnv.click(detail.getWindow().getDecorView(), "更多"));
        assertTrue(PbQuoteTestEnv.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "预警"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The alert page URL must end with the add route for this market and code.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("alert/index.html#/add?market=2000&code=rb2510"));
        // The detail activity is torn down before the web activity is built from the captured
        // intent.
        dc.pause().stop().destroy();
        PbWebViewNoNativeTitleActivity web = Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, page).setup().get();
        idle(300);

        // What the alert page sends through pbE when the user saves an alert at 3200.
        PbEngine pbE = (PbEngine) shadowOf(web.getPbWebView()).getJavascriptInterface(PbEngine.JS_NAME);
        // The uid and sid are taken from the app's certify info through pbE, as the alert page
        // would take them.
        JSONObject head = new JSONObject();
        head.put("uid", pbE.SYS().getAppCertifyInfo("PbKey_H5_Home_Auth_UserId"));
        head.put("sid", pbE.SYS().getAppCertifyInfo("PbKey_H5_Home_Auth_Token"));
        JSONObject stock = new JSONObject();
        stock.put("MarketID", "2000");
        stock.put("PBCode", "rb2510");
        JSONObject price = new JSONObject();
        price.put("Operator", ">=");
        price.put("Value", 3200);
        JSONObject value = new JSONObject();
        // Stock and, further down, conditionValue are nested as JSON-encoded strings rather than
        // objects, so the body carries JSON inside JSON strings.
        value.put("Stock", stock.toJSONString());
        value.put("Name", "螺纹钢2510价格预警");
        // ConditionList holds one entry, {"Price": {"Operator": ">=", "Value": 3200}}.
        value.put("ConditionList", java.util.Collections.singletonList(java.util.Collections.singletonMap("Price", price)));
        JSONObject body = new JSONObject();
        body.put("type", "3");
        body.put("conditionValue", value.toJSONString());
        body.put("contractName", "螺纹钢2510");
        body.put("name", "螺纹钢2510价格预警");
        String jgid = com.alibaba.fastjson.JSON.parseObject(pbE.SYS().getDeviceJsonInfo()).getString("jgid");
        // The URL is the condition server URL, then "android/", then jgid, then
        // "/condition/detail". The call is a POST with the body, and the head goes as its last
        // argument.
        pbE.WS().webServiceRequest(pbE.SYS().getPublicData("PbKey_Condition_ServerUrl") + "android/" + jgid + "/condition/detail",
                "post", body.toJSONString(), 0, head.toJSONString());
        idle(1000);
        // A type of "3" on the newest condition shows that the alert posted above reached the
        // cloud server.
        assertEquals("3", PbCloudTradeServer.conditions().get(PbCloudTradeServer.conditions().size() - 1).getString("type"));

        PbStockSearchActivity search = Robolectric.buildActivity(PbStockSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_public_head_middle)).setText("rb2510");
        ListView results = search.findViewById(R.id.fast_search_lv);
        // Waits up to 10000 ms for rb2510 to appear in the results. The first result row is then
        // taken to be that contract.
        PbQuoteTestEnv.waitFor(() -> PbQuoteTestEnv.rows(results).contains("rb2510"), 10000);
        // The add button adds the contract to the watch list, so the alert marker has a row to
        // appear on.
        results.getAdapter().getView(0, null, results).findViewById(R.id.img_btn_item_add_minus).performClick();
        idle(300);
        ActivityController<PbFirstMainActivity> mc = Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        PbFirstMainActivity main = mc.get();
        // Switches the main screen to its "自选" tab through the bottom panel.
        assertTrue(PbQuoteTestEnv.click(main.findViewById(com.galrero.pbmobile.R.id.llayout_bottom_panel), "自选"));
        View self = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The visible watch-list fragment is kept; if several match, the last one in the list
            // wins.
            if (f instanceof PbSelfStockFragment && f.isVisible()) {
                self = f.getView();
            }
        }
        // A final copy is needed because the lambda below cannot capture the reassigned local
        // variable.
        final View list = self;
        // The watch-list row for the contract must carry the "[yj]" marker within 10 seconds.
        PbQuoteTestEnv.waitFor(() -> PbQuoteTestEnv.rows(list).contains("螺纹钢2510 [yj]"), 10000);
        assertTrue(PbQuoteTestEnv.rows(list), PbQuoteTestEnv.rows(list).contains("螺纹钢2510 [yj]"));
        mc.pause().stop().destroy();
    }

    @Test
    public void job52_aLineDrawnOrderFromTheDetailIsKeptOnTheCloudServer() throws Exception {
        loginAndBind();
        PbQuoteTestEnv.loginQuotes();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PbMarketDetailActivity.class);
        open.putExtra(PbMarketDetailActivity.INTENT_KEY_MARKET, (short) 2000);
        open.putExtra(PbMarketDetailActivity.INTENT_KEY_CODE, "rb2510");
        View root = Robolectric.buildActivity(PbMarketDetailActivity.class, open).setup().get().getWindow().getDecorView();
        idle(800);
        assertTrue(PbQuoteTestEnv.click(root, "画线下单"));
        // A new line takes its price from the next quote that moves.
        PbQuoteServer.Contract rb = PbQuoteServer.getInstance().find(2000, "rb2510");
        // The server is stepped until the last price changes. The new line takes its price from a
        // moving quote, and the loop only ends once the price moves.
        double before = rb.last;
        while (rb.last == before) {
            PbQuoteServer.getInstance().step();
        }
        idle(2500);
        // The buy button is only expected to show once the line has its price.
        assertTrue(root.findViewById(R.id.pb_linetrade_buy_bt).isShown());
        root.findViewById(R.id.pb_linetrade_buy_bt).performClick();
        ((EditText) root.findViewById(R.id.pb_linetrade_count)).setText("2");
        root.findViewById(R.id.pb_linetrade_confirm_bt).performClick();
        idle(1500);

        // shownTexts is used because the success dialog may close itself before it can be read.
        assertTrue(shownTexts(), shownTexts().contains("新增条件单成功"));
        JSONObject line = PbCloudTradeServer.conditions().get(PbCloudTradeServer.conditions().size() - 1);
        assertEquals("1", line.getString("type"));
        assertEquals("a", line.getString("subType"));
        assertEquals("螺纹钢2510", line.getString("contractname"));
        // The recorded condition is checked for its type, subType, contract name and the count of
        // 2 typed.
        assertTrue(line.getString("conditionValue"), line.getString("conditionValue").contains("\"Volume\":2"));
    }

    /** The texts of every dialog shown so far, including those that closed themselves. */
    private static String shownTexts() {
        // Walks every dialog Robolectric recorded as shown, in order, and joins their texts.
        StringBuilder b = new StringBuilder();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            b.append(allTexts(d.getWindow().getDecorView()));
        }
        return b.toString();
    }

    private static String allTexts(View v) {
        StringBuilder b = new StringBuilder();
        // Buttons and edit fields are TextViews too, so their texts are included. Each text ends
        // with '|', collected depth-first in child order.
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(allTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
