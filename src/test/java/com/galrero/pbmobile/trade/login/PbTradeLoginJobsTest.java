/*
 * Exercises the trade login screen against the stub HTTP server: a right password, a wrong one, a
 * second login on the same screen after logout, picking a saved account from the history popup,
 * and the server name on the fingerprint password page. Every test begins with PbTradeSteps.login,
 * which returns the login activity it drove. The stub server starts once per class. Before each
 * test the app state is reset, and after it logoutAll undoes the logins, so accounts and started
 * activities do not carry over.
 */
package com.galrero.pbmobile.trade.login;

import static com.galrero.pbmobile.trade.PbTradeSteps.dialogTexts;
import static com.galrero.pbmobile.trade.PbTradeSteps.idle;
import static com.galrero.pbmobile.trade.PbTradeSteps.login;
import static com.galrero.pbmobile.trade.PbTradeSteps.typeSecure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbFingerprintPasswordVerityActivity;
import com.galrero.pbmobile.trade.PbTradeSteps;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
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

/** Job 31: logging in to a trade account on the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbTradeLoginJobsTest {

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

    @Test
    public void job31_rightPasswordLogsInAndOpensTheTradePages() throws Exception {
        // A right password must set the current user, finish the login screen and start the trade
        // detail activity, and all three are checked.
        PbTradeLoginActivity a = login("80010001", "111111");

        assertEquals("80010001", PbJYDataManager.getInstance().getCurrentUser().getAccount());
        assertTrue(a.isFinishing());
        assertEquals(PbTradeDetailActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job31_fingerprintPasswordPageNamesTheServerLoggedInTo() throws Exception {
        login("80010001", "111111");

        // Built after the login so the page reads the server of the session just opened.
        PbFingerprintPasswordVerityActivity v = Robolectric.buildActivity(PbFingerprintPasswordVerityActivity.class).setup().get();
        String node = ((TextView) v.findViewById(R.id.text_node)).getText().toString();
        // Only the prefix up to the opening parenthesis is checked, so whatever the page writes
        // inside the brackets may vary.
        assertTrue(node, node.startsWith("本机交易服务器 ("));
    }

    @Test
    public void job31_wrongPasswordShowsTheServersRefusal() throws Exception {
        PbTradeLoginActivity a = login("80010001", "000000");

        // The refusal text arrives in a dialog built from the server's reply; the screen must stay
        // open and still name the selected server.
        assertTrue(dialogTexts(), dialogTexts().contains("密码错误"));
        assertFalse(a.isFinishing());
        assertEquals("本机交易服务器", ((TextView) a.findViewById(R.id.tv_jiaoyifuwuqi_input)).getText().toString());
    }

    @Test
    public void job31_aSecondLoginOnTheSameScreenAfterLoggingOutFinishes() throws Exception {
        PbTradeLoginActivity a = login("80010001", "111111");
        // Drops the first login's start so the check below sees only what the second login starts.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Logging out while this screen stays alive checks that the same activity can log in again
        // without being rebuilt.
        PbTradeSteps.logoutAll();

        ((EditText) a.findViewById(R.id.edit_zhanghu)).setText("80010001");
        // The password field is filled through typeSecure, not setText, as the other logins in
        // these tests do.
        typeSecure(a.findViewById(R.id.edit_mima), "111111");
        a.findViewById(R.id.btn_trade_login).performClick();
        idle(1500);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A missing start is mapped to null, so it fails as an assertion with both class names
        // rather than as a NullPointerException.
        assertEquals(PbTradeDetailActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void job31_aSavedAccountPickedFromTheHistoryListFillsTheAccountField() throws Exception {
        // The first login leaves the account behind for the history list, which the rest of the
        // test relies on.
        login("80010001", "111111");
        PbTradeSteps.logoutAll();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbTradeLoginActivity.class);
        intent.putExtra(PbTradeLoginActivity.KEY_LOGINTYPE, "8");
        // The screen is built fresh with the login type extra, so it reads the saved accounts from
        // scratch.
        PbTradeLoginActivity a = Robolectric.buildActivity(PbTradeLoginActivity.class, intent).setup().get();
        idle(200);

        ((EditText) a.findViewById(R.id.edit_zhanghu)).setText("8001");
        ListView history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_pb_detail_pop_kline);
        history.performItemClick(null, 0, 0);

        // Picking the entry replaces the typed prefix "8001" with the whole account.
        assertEquals("80010001", ((EditText) a.findViewById(R.id.edit_zhanghu)).getText().toString());
    }
}
