/*
 * Checks pages that show the logged-in account's risk test result, suitability notices and
 * personal details against the data the stub server holds for that account. Each test logs in
 * through PbTradeJobsSupport.login, then reads expected values through accountData instead of
 * hard-coding them. It builds the page and polls with waitFor, because the page's views fill only
 * after its query's reply arrives. PbTradeJobsSupport.appStarted runs before each test, and this
 * class has no logout step after it.
 */
package com.galrero.pbmobile.trade.personalinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeJobsSupport;
import com.galrero.pbmobile.trade.PbTradeSteps;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityNotifyActivity;
import com.galrero.pbmobile.trade.eligibility.PbMyEligibilityActivity;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.stubserver.PbHttpServer;

import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 54 and 55: the logged-in account's risk test result and personal information, as the trade server keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbAccountInfoJobsTest {

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @Before
    public void appStarted() {
        PbTradeJobsSupport.appStarted();
    }

    /**
     * Reads the text of the view with that id as a string; it fails if the id is not in the
     * activity or is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void job54_riskTestResultFromTheServerShows() throws Exception {
        PbTradeJobsSupport.login("0", "10010001", "444444");
        // The risk entry of the account's stored data supplies both the expected result and the
        // validity date checked below.
        JSONObject risk = (JSONObject) PbTradeJobsSupport.accountData("10010001").get("risk");

        Activity a = Robolectric.buildActivity(PbMyEligibilityActivity.class).setup().get();

        // The result is compared inside waitFor because it arrives asynchronously; the deadline
        // view only has to contain the date, since it may add text around it.
        assertTrue(PbTradeJobsSupport.waitFor(() -> risk.getAsString("result").equals(text(a, R.id.tv_test_result))));
        assertTrue(text(a, R.id.tv_deadline).contains(risk.getAsString("validUntil")));
    }

    @Test
    public void job54_suitabilityNoticesAreListedAndConfirmedOnce() throws Exception {
        PbTradeJobsSupport.login("0", "10010001", "444444");
        PbEligibilityNotifyActivity a = Robolectric.buildActivity(PbEligibilityNotifyActivity.class).setup().get();
        ListView notices = a.findViewById(R.id.pb_notify_lv);
        // The list is ready once its adapter exists and holds exactly two notices.
        assertTrue(PbTradeJobsSupport.waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 2));
        // The first row's texts, joined with |, must begin with the title of the expected notice.
        assertTrue(PbTradeSteps.rows(notices).toString(), PbTradeSteps.rows(notices).get(0).startsWith("创业板投资风险揭示书|"));

        a.findViewById(R.id.pb_notify_btn_ok).performClick();
        PbTradeSteps.idle(300);
        // The toast names a single notice id, so one confirmation request was sent for the one
        // notice still unconfirmed.
        assertEquals("通知:RN2025002 已发送确认请求", ShadowToast.getTextOfLatestToast());
        // Counting toasts after the first confirmation lets the second visit show that it raises
        // no new one.
        int toasts = ShadowToast.shownToastCount();

        // Opened again, the page finds both notices confirmed and sends no second confirmation.
        PbEligibilityNotifyActivity again = Robolectric.buildActivity(PbEligibilityNotifyActivity.class).setup().get();
        ListView listed = again.findViewById(R.id.pb_notify_lv);
        assertTrue(PbTradeJobsSupport.waitFor(() -> listed.getAdapter() != null && listed.getAdapter().getCount() == 2));
        again.findViewById(R.id.pb_notify_btn_ok).performClick();
        PbTradeSteps.idle(300);
        // An unchanged count means the second tap sent no confirmation, because the server now
        // holds both notices as confirmed.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void job54_confirmingWhenEveryNoticeIsConfirmedShowsNoTimeout() throws Exception {
        PbTradeJobsSupport.login("0", "10010001", "444444");
        // Kept as a controller so the first page can be paused and stopped before the second one
        // is built.
        ActivityController<PbEligibilityNotifyActivity> first = Robolectric.buildActivity(PbEligibilityNotifyActivity.class).setup();
        ListView notices = first.get().findViewById(R.id.pb_notify_lv);
        assertTrue(PbTradeJobsSupport.waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 2));
        first.get().findViewById(R.id.pb_notify_btn_ok).performClick();
        PbTradeSteps.idle(300);
        // Pausing and stopping the first page leaves only the second in front, so any dialog that
        // follows belongs to it.
        first.pause().stop();

        PbEligibilityNotifyActivity again = Robolectric.buildActivity(PbEligibilityNotifyActivity.class).setup().get();
        ListView listed = again.findViewById(R.id.pb_notify_lv);
        assertTrue(PbTradeJobsSupport.waitFor(() -> listed.getAdapter() != null && listed.getAdapter().getCount() == 2));
        again.findViewById(R.id.pb_notify_btn_ok).performClick();
        // Advances the main looper six seconds so that any timeout scheduled by the tap would fire
        // before the dialogs are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // dialogTexts gathers the texts of shown dialogs, and no timeout message may be among
        // them.
        assertFalse(PbTradeSteps.dialogTexts(), PbTradeSteps.dialogTexts().contains("查询超时"));
    }

    @Test
    public void job55_personalInformationFromRequest6032Shows() throws Exception {
        // A different login type and account are used, because the personal information page is
        // checked for this account.
        PbTradeJobsSupport.login("6", "30010001", "222222");
        JSONObject profile = (JSONObject) PbTradeJobsSupport.accountData("30010001").get("profile");

        Activity a = Robolectric.buildActivity(PbPersonalInfoActivity.class).setup().get();

        // Profile values are looked up under the reply's field numbers exactly as stored. The test
        // waits for the phone field, then relies on that one reply having filled the other fields
        // too.
        assertTrue(PbTradeJobsSupport.waitFor(() -> profile.getAsString("281").equals(text(a, R.id.et_cellphone_number))));
        // The customer id shows starred as account numbers are everywhere.
        assertEquals(PbTradeDetailUtils.secrityAccount("30010001"), text(a, R.id.et_customer_id));
        // Address and email are compared without waiting, as they come in the same reply the phone
        // field was awaited for.
        assertEquals(profile.getAsString("929"), text(a, R.id.et_address));
        assertEquals(profile.getAsString("920"), text(a, R.id.et_email));
    }
}
