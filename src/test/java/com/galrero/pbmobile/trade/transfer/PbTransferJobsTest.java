/*
 * Robolectric tests for moving money between the bank and the futures account, run against the
 * stub server. Each test starts logged in as one account. staticEquity opens a new funds page and
 * parses the static equity shown on it. The transfer and confirm helpers fill the amount and
 * whichever password fields are visible, then confirm. They read the reply dialog before
 * dismissing it and return its text. The tests compare the equity before and after a transfer, and
 * the balance-query test checks the bank figure derived from that equity.
 */
package com.galrero.pbmobile.trade.transfer;

import static com.galrero.pbmobile.trade.PbTradeSteps.click;
import static com.galrero.pbmobile.trade.PbTradeSteps.dialogTexts;
import static com.galrero.pbmobile.trade.PbTradeSteps.idle;
import static com.galrero.pbmobile.trade.PbTradeSteps.login;
import static com.galrero.pbmobile.trade.PbTradeSteps.start;
import static com.galrero.pbmobile.trade.PbTradeSteps.texts;
import static com.galrero.pbmobile.trade.PbTradeSteps.typeSecure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeMoneyActivity;
import com.galrero.pbmobile.trade.PbTradeSteps;
import com.galrero.stubserver.PbHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 41: moving money from the bank to the futures account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbTransferJobsTest {

    @BeforeClass
    public static void startServers() {
        // The stub server is started once per class and shared by every test.
        PbHttpServer.start();
    }

    @Before
    public void loggedIn() throws Exception {
        PbTradeSteps.appStarted();
        // The login runs before each test, so both the funds page and the transfer page open for
        // this account.
        login("80010001", "111111");
    }

    @After
    public void loggedOut() throws Exception {
        PbTradeSteps.logoutAll();
    }

    /** The static equity the funds page shows. */
    private static double staticEquity() throws Exception {
        // A new funds activity is started on each call, so a value read after a transfer reflects
        // the server's current state.
        Activity money = start(PbTradeMoneyActivity.class, new Intent(RuntimeEnvironment.getApplication(), PbTradeMoneyActivity.class));
        // The group takes the digits and dots between "静态权益|" and the next '|'. For example,
        // "静态权益|100000.00|" yields 100000.00.
        Matcher m = Pattern.compile("静态权益\\|([0-9.]+)\\|").matcher(texts(money.getWindow().getDecorView()));
        // Failing here names the missing label instead of letting group(1) throw on a failed
        // match.
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    /** Types the amount and passwords on the open transfer tab and confirms; returns the reply shown. */
    private static String transfer(Activity page, String amount) throws Exception {
        // Delegates to the View overload with the decor view, so callers can also pass a
        // fragment's view directly.
        return transfer(page.getWindow().getDecorView(), amount);
    }

    private static String transfer(android.view.View page, String amount) throws Exception {
        // The amount is typed first and the passwords after it; the third test reverses this
        // order.
        typeSecure(page.findViewById(R.id.pb_et_zhuan_ru_jin_e), amount);
        typePasswords(page);
        return confirm(page);
    }

    /** Types the fund and bank passwords where the page asks for them. */
    private static void typePasswords(android.view.View page) {
        // Only visible password fields are filled, so the helper works whether the page asks for
        // one, both or neither.
        if (page.findViewById(R.id.pb_et_zjmm).isShown()) {
            typeSecure(page.findViewById(R.id.pb_et_zjmm), "111111");
        }
        if (page.findViewById(R.id.pb_et_yhmm).isShown()) {
            typeSecure(page.findViewById(R.id.pb_et_yhmm), "123456");
        }
    }

    private static String confirm(android.view.View page) throws Exception {
        page.findViewById(R.id.btn_confirm_transfer).performClick();
        idle(1500);
        // The reply is captured before the click, because pressing "确认" closes the dialog being
        // read.
        String reply = dialogTexts();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        return reply;
    }

    @Test
    public void job41_aBankToFuturesTransferMovesTheFunds() throws Exception {
        double before = staticEquity();
        Activity page = start(PbTradeTransferActivity.class, new Intent(RuntimeEnvironment.getApplication(), PbTradeTransferActivity.class));

        String reply = transfer(page, "5000.5");

        assertTrue(reply, reply.contains("请求已提交"));
        // The 0.001 tolerance absorbs rounding when the two decimal strings are parsed into
        // doubles.
        assertEquals(before + 5000.5, staticEquity(), 0.001);
    }

    @Test
    public void job41_aFuturesToBankTransferMovesTheFunds() throws Exception {
        double before = staticEquity();
        PbTradeTransferActivity page = start(PbTradeTransferActivity.class, new Intent(RuntimeEnvironment.getApplication(), PbTradeTransferActivity.class));
        // Tapping the tab text switches to the futures-to-bank fragment. The idle lets that
        // fragment attach before it is looked up by its class-name tag.
        click(page.findViewById(R.id.pb_trade_transfer_indicator), "期货转银行");
        idle(800);

        // Searching inside the fragment's own view keeps the field and button lookups within the
        // futures-to-bank tab.
        String reply = transfer(page.getSupportFragmentManager().findFragmentByTag(PbTradeToBankFragment.class.getName()).getView(), "3000");

        assertTrue(reply, reply.contains("请求已提交"));
        // Money leaves the account in this direction, so the equity must drop by exactly the
        // amount sent.
        assertEquals(before - 3000, staticEquity(), 0.001);
    }

    @Test
    public void job41_anAmountTypedAfterThePasswordsIsSentAsTyped() throws Exception {
        double before = staticEquity();
        Activity page = start(PbTradeTransferActivity.class, new Intent(RuntimeEnvironment.getApplication(), PbTradeTransferActivity.class));
        typePasswords(page.getWindow().getDecorView());
        // The same steps as transfer, but with the amount typed after the passwords. The equity
        // check then shows that 2000 is what arrived.
        typeSecure(page.findViewById(R.id.pb_et_zhuan_ru_jin_e), "2000");

        String reply = confirm(page.getWindow().getDecorView());

        assertTrue(reply, reply.contains("请求已提交"));
        assertEquals(before + 2000, staticEquity(), 0.001);
    }

    @Test
    public void job41_theBalanceQueryShowsWhatTheBankHolds() throws Exception {
        // The expected bank balance is 1500000 less the static equity. For example, an equity of
        // 100000 means 1400000 is expected.
        double bank = 1500000 - staticEquity();
        Activity page = start(PbTradeTransferActivity.class, new Intent(RuntimeEnvironment.getApplication(), PbTradeTransferActivity.class));
        page.findViewById(R.id.tv_chaxun_yu_e).performClick();
        idle(500);
        // The balance query opens a popup window rather than a dialog, so its content is taken
        // from the application's latest popup.
        android.view.View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        typePasswords(window);
        window.findViewById(R.id.btn_confirm).performClick();
        idle(1500);

        TextView shown = page.findViewById(R.id.tv_kzzj_value);
        // The result is written into the transfer page itself, not into the popup.
        assertEquals(bank, Double.parseDouble(shown.getText().toString()), 0.001);
    }
}
