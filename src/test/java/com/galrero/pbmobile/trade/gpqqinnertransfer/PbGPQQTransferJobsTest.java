/*
 * Robolectric tests of fund transfers between the type 6 option account 30010001 and its futures
 * account 80010001 on PbGPQQZJNZTransferActivity. Before each test, the option account logs in
 * through the login screen. UI command 802215 is then run from a bare activity, and the activity
 * it launched is started and kept in page. Tabs are switched by tapping their text, and each
 * switch is followed by an 800 ms idle. transfer types the amount and both passwords on the
 * security keyboard, reads the reply dialog and dismisses it. The tests compare the transferable
 * field of each direction before and after.
 */
package com.galrero.pbmobile.trade.gpqqinnertransfer;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeJobsSupport;
import com.galrero.pbmobile.trade.PbTradeSteps;
import com.galrero.pbmobile.trade.login.PbTradeLoginActivity;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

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

/** Job 42: moving funds between the stock-option account and its futures account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbGPQQTransferJobsTest {

    private PbGPQQZJNZTransferActivity page;

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @Before
    public void openTransferPage() throws Exception {
        PbTradeJobsSupport.appStarted();
        // Option login through the UI, with the same password that transfer later types for the
        // option side.
        loginOptions();
        // A plain activity acts only as the context the command starts from, so its
        // started-activity queue holds the launched intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PbUIManager.getInstance().execUICommand(new PbUICommand(802215, from, new Intent(), false));
        // Taking the intent from that queue keeps whatever extras the command put in it.
        page = start(PbGPQQZJNZTransferActivity.class, shadowOf(from).getNextStartedActivity());
    }

    /** Logs the option account in on the trade login screen. */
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

    @After
    public void loggedOut() throws Exception {
        PbTradeSteps.logoutAll();
    }

    private double transferable() {
        // Parses the open tab's transferable-funds text; non-numeric text throws
        // NumberFormatException.
        return Double.parseDouble(((TextView) page.findViewById(R.id.tv_kzzj_value)).getText().toString());
    }

    private void showTab(String name) throws Exception {
        // Taps the first visible TextView that reads name anywhere in the window.
        click(page.getWindow().getDecorView(), name);
        idle(800);
    }

    /** Types the amount and both passwords on the open direction and confirms; returns the reply shown. */
    private String transfer(String amount) throws Exception {
        typeSecure(page.findViewById(R.id.pb_et_zhuan_ru_jin_e), amount);
        // 222222 is the option login's password and 111111 the futures account's.
        typeSecure(page.findViewById(R.id.pb_et_qqmm), "222222");
        typeSecure(page.findViewById(R.id.pb_et_qhmm), "111111");
        page.findViewById(R.id.btn_confirm_transfer).performClick();
        idle(1000);
        // Read before tapping 确认, while the reply dialog is still the latest.
        String reply = dialogTexts();
        // Dismisses the reply; with no dialog shown, getLatestDialog is null and this throws.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        return reply;
    }

    @Test
    public void job42_futuresToOptionMovesTheFundsAndShowsInTodaysRecords() throws Exception {
        // The page shows the futures account linked to the option login.
        assertEquals("80010001", ((TextView) page.findViewById(R.id.tv_qhzh_value)).getText().toString());
        double futures = transferable();
        showTab("期权转期货");
        // Reads the other direction's amount, then returns to futures-to-option for the transfer.
        double option = transferable();
        showTab("期货转期权");

        String reply = transfer("5000");
        assertTrue(reply, reply.contains("请求已提交，请到当日流水中查看[流水号："));
        // For example, with 20000.00 transferable before, the field must read 15000.00 afterwards,
        // within 0.001.
        assertEquals(futures - 5000, transferable(), 0.001);

        // Revisiting both tabs checks that the option side gained exactly what the futures side
        // lost.
        showTab("期权转期货");
        assertEquals(option + 5000, transferable(), 0.001);
        showTab("期货转期权");
        assertEquals(futures - 5000, transferable(), 0.001);

        showTab("当日流水");
        List<String> records = rows((ListView) page.findViewById(R.id.lv_zzls));
        // The first record must be this transfer, with the amount shown to two decimal places.
        assertTrue(records.toString(), records.get(0).contains("期货转期权|5000.00|"));
        assertTrue(records.get(0), records.get(0).contains("|80010001|入金成功|出金成功|"));
    }

    @Test
    public void aTransferOverTheTransferableFundsIsRefused() throws Exception {
        showTab("期权转期货");
        double option = transferable();

        // The cast truncates and then 1 is added, so the amount exceeds the funds: 2500.75 gives
        // 2501, and 2500.00 gives 2501.
        String reply = transfer(String.valueOf((long) option + 1));

        assertTrue(reply, reply.contains("可转资金不足"));
        // Leaves the tab and comes back, so the amount below is read again after the refusal.
        showTab("期货转期权");
        showTab("期权转期货");
        assertEquals(option, transferable(), 0.001);
    }
}
