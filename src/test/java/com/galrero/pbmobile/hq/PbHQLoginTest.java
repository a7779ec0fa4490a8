/*
 * Checks the quote-account login screen against the stub servers: a correct password, a wrong one,
 * and a saved account. Each test prepares the app, builds the login activity and taps login, then
 * polls until the activity finishes or shows its error toast. HQCheckActive(0) is asserted 0 after
 * a good login and -1 after a refused one.
 */
package com.galrero.pbmobile.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbmobile.R;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.welbevo.app.SywgqhMobileApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 30: the quote-account login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbHQLoginTest {

    @BeforeClass
    public static void startHttp() {
        // The HTTP stub is started once for the whole class.
        PbHttpServer.start();
    }

    @Test
    public void job30_quoteLoginConnectsTheQuoteModuleAndCloses() {
        PbQuoteTestEnv.prepareApp();
        PbHQLoginActivity activity = Robolectric.buildActivity(PbHQLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_zhanghu)).setText("80001234");
        ((EditText) activity.findViewById(R.id.edit_mima)).setText("123456");
        activity.findViewById(R.id.btn_trade_login).performClick();
        // Login completes asynchronously, so the test polls up to 15 s for the activity to finish.
        PbQuoteTestEnv.waitFor(activity::isFinishing, 15000);

        assertTrue(activity.isFinishing());
        // The main screen opens the quote tab on this result.
        assertEquals(10000, shadowOf(activity).getResultCode());
        assertEquals(0, PbHQController.getInstance().HQCheckActive(0));
    }

    @Test
    public void job30_aWrongQuotePasswordIsRefused() {
        PbQuoteTestEnv.prepareApp();
        PbHQLoginActivity activity = Robolectric.buildActivity(PbHQLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_zhanghu)).setText("80001234");
        ((EditText) activity.findViewById(R.id.edit_mima)).setText("654321");
        activity.findViewById(R.id.btn_trade_login).performClick();
        // The refusal is detected from the toast text, since the activity stays open.
        PbQuoteTestEnv.waitFor(() -> "行情账号或密码错误!".equals(ShadowToast.getTextOfLatestToast()), 15000);

        assertEquals("行情账号或密码错误!", ShadowToast.getTextOfLatestToast());
        // The screen must stay up so the user can retry.
        assertFalse(activity.isFinishing());
        assertEquals(-1, PbHQController.getInstance().HQCheckActive(0));
    }

    @Test
    public void job30_aSavedQuotePasswordLogsIn() {
        PbQuoteTestEnv.prepareApp();
        PbGlobalData.getInstance().setJGAccount("80001234");
        PbGlobalData.getInstance().setJGPwd("123456");
        // With this flag set, the tap below logs in without any field being typed.
        PbGlobalData.getInstance().setIsSaveLoginHQInfo(true);
        try {
            PbHQLoginActivity activity = Robolectric.buildActivity(PbHQLoginActivity.class).setup().get();
            activity.findViewById(R.id.btn_trade_login).performClick();
            PbQuoteTestEnv.waitFor(activity::isFinishing, 15000);

            assertTrue(activity.isFinishing());
            assertEquals(0, PbHQController.getInstance().HQCheckActive(0));
        } finally {
            // Disconnecting and clearing the global flags in finally keeps this login from
            // carrying into later tests, even when an assertion fails.
            PbHQController.getInstance().HQDisconnect(0);
            PbGlobalData.getInstance().setHQAccLogin(false);
            PbGlobalData.getInstance().setIsSaveLoginHQInfo(false);
        }
    }
}
