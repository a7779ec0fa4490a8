/*
 * Robolectric tests of the logged-in futures account's own pages: logging out on the switch page,
 * the funds page, the PbTradeJSDActivity statement started after login, and the login password
 * change. PbHttpServer is started once per class. Each test begins with a UI login of account
 * 80010001 through PbTradeSteps and ends with logoutAll, so no test inherits another's session.
 * The PbTradeSteps helpers find and tap views by their visible text, and their idle calls run the
 * main looper while replies come back on other threads, so each assertion follows an idle.
 * statementOpened reads and empties the application's queue of started activities, so where it is
 * called decides what the next call can see.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeSteps.click;
import static com.galrero.pbmobile.trade.PbTradeSteps.dialogTexts;
import static com.galrero.pbmobile.trade.PbTradeSteps.idle;
import static com.galrero.pbmobile.trade.PbTradeSteps.login;
import static com.galrero.pbmobile.trade.PbTradeSteps.start;
import static com.galrero.pbmobile.trade.PbTradeSteps.texts;
import static com.galrero.pbmobile.trade.PbTradeSteps.typeSecure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.uimanager.data.PbJYDataManager;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Jobs 32, 39, 40, 43: the logged-in account's own pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbTradeAccountJobsTest {

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @Before
    public void loggedIn() throws Exception {
        PbTradeSteps.appStarted();
        // The two-argument login uses login type 8 and then idles for 1.5 s; every test starts
        // with exactly this one account logged in.
        login("80010001", "111111");
    }

    @After
    public void loggedOut() throws Exception {
        // Logs every account out and clears the connection data, so the next test's login starts
        // from no session.
        PbTradeSteps.logoutAll();
    }

    /**
     * An explicit intent for an activity class under the application context, for use with
     * PbTradeSteps.start.
     */
    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    @Test
    public void job32_loggingOutTheAccountOnTheSwitchPageEndsItsSession() throws Exception {
        PbTradeAccountSwitchActivity a = start(PbTradeAccountSwitchActivity.class, intent(PbTradeAccountSwitchActivity.class));
        ListView accounts = a.findViewById(R.id.lv_trade_account_switch);
        // Exactly one row, because @Before logged in one account.
        assertEquals(1, accounts.getAdapter().getCount());

        // Builds row 0 off-screen; click walks its view tree depth first and taps the first
        // visible TextView that reads 退出.
        click(accounts.getAdapter().getView(0, null, accounts), "退出");
        idle(200);
        // dialogTexts serves as the failure message, so a missing prompt shows what the dialog did
        // say.
        assertTrue(dialogTexts(), dialogTexts().contains("确认退出该账号吗？"));
        // Confirms in the latest dialog; the 500 ms idle that follows lets the logout reply arrive
        // before the check.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        idle(500);

        assertTrue(PbJYDataManager.getInstance().getAlreadyLoginUserArray().isEmpty());
    }

    @Test
    public void job39_theFundsPageShowsTheAccountsBalanceFromTheBooks() throws Exception {
        PbTradeMoneyActivity a = start(PbTradeMoneyActivity.class, intent(PbTradeMoneyActivity.class));

        String screen = texts(a.getWindow().getDecorView());
        // texts joins shown TextViews with '|' in tree order, so each label must be directly
        // followed by its value, here 1000000.00 for both.
        assertTrue(screen, screen.contains("动态权益|1000000.00|可用资金|1000000.00|"));
        assertTrue(screen, screen.contains("币种|人民币|"));
    }

    /** Whether the program opened the statement page since it was last asked. */
    private static boolean statementOpened() {
        boolean opened = false;
        // getNextStartedActivity removes each intent it returns, so the loop empties the whole
        // queue and a later call sees only activities started after this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // |= keeps draining after a match; an intent without a component never counts.
            opened |= i.getComponent() != null && PbTradeJSDActivity.class.getName().equals(i.getComponent().getClassName());
        }
        return opened;
    }

    @Test
    public void job40_theStatementOpensAfterLoginUntilItIsConfirmed() throws Exception {
        // Drops the @Before session so the check below sees a fresh login.
        PbTradeSteps.logoutAll();
        // The home activity is set up before the login; anything it starts is discarded by the
        // next call.
        Robolectric.buildActivity(com.galrero.pbmobile.home.PbFirstMainActivity.class).setup();
        // Called only to empty the queue, so the assertion after login counts just what the login
        // started.
        statementOpened();
        login("80010001", "111111");
        assertTrue(statementOpened());
        PbTradeJSDActivity a = start(PbTradeJSDActivity.class, intent(PbTradeJSDActivity.class));
        String statement = ((TextView) a.findViewById(R.id.tv_txt)).getText().toString();
        assertTrue(statement, statement.contains("客户号: 80010001"));
        assertTrue(statement, statement.contains("客户权益: 1000000.00"));

        // Confirming is expected to finish the page and store today's date for this account.
        a.findViewById(R.id.btn_jyjsd).performClick();
        idle(500);

        assertTrue(a.isFinishing());
        // Formatted as yyyyMMdd to match the stored value; the key appends the current user's
        // account key to a fixed prefix, so each account keeps its own date.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        String confirmKey = "PbKey_JSD_Confirm_Date_" + PbJYDataManager.getInstance().getCurrentUser().getAccountKey();
        assertEquals(today, PbPreferenceEngine.getInstance().getString("com.galrero.preference.uimanager", confirmKey, ""));
        // An order the counter refuses afterwards does not bring the statement back.
        Intent order = intent(com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity.class);
        order.putExtra("pageId", 802301);
        // The cast stores a short extra; an int under the same key would be a different Bundle
        // type.
        order.putExtra("MarketID", (short) 2000);
        order.putExtra("ContractID", "rb2510");
        android.app.Activity o = start(com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity.class, order);
        ((android.widget.EditText) o.findViewById(R.id.edit_quantity)).setText("99999");
        // The quantity typed above is large enough that the order is refused with 可用资金不足.
        o.findViewById(R.id.rl_btn_buy).performClick();
        idle(300);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认买入开仓");
        idle(1500);
        assertTrue(dialogTexts(), dialogTexts().contains("可用资金不足"));
        // The refused order must not have started the statement page.
        assertFalse(statementOpened());
        // Logged in again on a device that kept no record: the server knows it is confirmed.
        PbTradeSteps.logoutAll();
        // With the stored date removed, only the server's record can keep the statement from
        // opening on this login.
        PbPreferenceEngine.getInstance().removeKey("com.galrero.preference.uimanager", confirmKey);
        login("80010001", "111111");
        assertFalse(statementOpened());
    }

    @Test
    public void job40_stockAndStockOptionLoginsOpenNoStatement() throws Exception {
        PbTradeSteps.logoutAll();
        Robolectric.buildActivity(com.galrero.pbmobile.home.PbFirstMainActivity.class).setup();
        // Empties the queue so both logins below are checked together.
        statementOpened();
        // Login types 0 and 6, each with its own account; neither may start the statement page.
        login("0", "10010001", "444444");
        login("6", "30010001", "222222");
        assertFalse(statementOpened());
    }

    /** Changes the login password on the password page and returns the reply shown. */
    private static String changePassword(String oldPwd, String newPwd) throws Exception {
        // A fresh password page is opened for each call.
        PbTradePwdChangeActivity a = start(PbTradePwdChangeActivity.class, intent(PbTradePwdChangeActivity.class));
        // Old password, then the new one and its repeat, each typed on the security keyboard.
        typeSecure(a.findViewById(R.id.edit_mima_old), oldPwd);
        typeSecure(a.findViewById(R.id.edit_mima), newPwd);
        typeSecure(a.findViewById(R.id.edit_mima2), newPwd);
        a.findViewById(R.id.btn_trade_mima_change).performClick();
        // Lets the reply dialog appear before its texts are read.
        idle(800);
        return dialogTexts();
    }

    @Test
    public void job43_theChangedPasswordIsAcceptedAndLogsIn() throws Exception {
        // The reply is kept and asserted only after the password has been changed back.
        String reply = changePassword("111111", "654321");
        PbTradeSteps.logoutAll();
        login("80010001", "654321");
        // Taken right after the login with the new password.
        boolean loggedIn = !PbJYDataManager.getInstance().getAlreadyLoginUserArray().isEmpty();
        // Restores 111111 before any assertion can fail, so later logins with the old password
        // still work.
        changePassword("654321", "111111");

        assertFalse(reply, reply.contains("失败"));
        assertTrue(loggedIn);
    }
}
