/*
 * Robolectric tests of entry points a host app calls once the program is on its main screen. They
 * cover module lookup, jumping to a page by id, reading a contract's price decimals, and the
 * PbLogin account flow run on a background thread. The register and reset steps each need a
 * picture code and then an SMS code. Both codes are read back from PbHttpServer, so each step
 * feeds the next.
 */
package com.galrero.pbmobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.sdk.pbcloudcertify.PbLogin;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;
import com.galrero.pbmobile.sdk.minihq.PbHQandTrade;
import com.galrero.pbmobile.settings.PbSystemSettingActivity;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.stubserver.PbQuoteServer;
import com.welbevo.app.SywgqhMobileApplication;
import com.welbevo.app.start.PbUserStart;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job 70: the library entry points a host app uses once the program has started. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbSdkJobsTest {

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @After
    public void leave() {
        PbActivityStack.getInstance().finishAllActivity();
    }

    @Test
    public void job70_hostQueriesModulesAndJumpsByPageId() throws Exception {
        PbFirstMainActivity main = PbUserStart.toMainScreen();

        PbModuleObject trade = new PbModuleObject();
        // The lookup counts as found only when the return is non-negative and the module object is
        // filled in.
        assertTrue(PbKitMain.getInstance().queryModule("PbModuleTrade", 0, trade) >= 0);
        assertNotNull(trade.mModuleObj);

        // The test expects page id 805007 to open the system settings screen; the intent is read
        // from the activity's shadow instead of being launched.
        new FunctionNavigator(main).jumpNavItemByPageId(805007, main);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PbSystemSettingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void job70_hostReadsTheContractsPriceDecimals() throws Exception {
        PbUserStart.toMainScreen();
        // The host API takes market and code as strings and must return the decimal count the
        // quote server holds for that contract.
        assertEquals(PbQuoteServer.getInstance().find(2300, "IC2506").decimal, new PbHQandTrade().getHQPriceDecimal("2300", "IC2506"));
    }

    private static JSONObject json(String reply) {
        return (JSONObject) JSONValue.parse(reply);
    }

    /** A picture code for the user to read, then the SMS code that registerByCode or getOtpByCode sends. */
    private static String[] pictureCode(PbLogin login) {
        // Returns {codeId, code}: PbHttpServer.pictureCode gives the code it issued for that id,
        // in place of a user reading the picture.
        String codeId = json(login.requestGraphicVerifyCode()).getAsString("codeId");
        return new String[]{codeId, PbHttpServer.pictureCode(codeId)};
    }

    @Test
    public void job70_pbLoginRegistersChecksAndChangesAPassword() throws Exception {
        PbUserStart.toMainScreen();
        String mobile = "13922223333";
        List<String> replies = new ArrayList<>();
        // A host calls PbLogin off its main thread.
        Thread host = new Thread(() -> {
            PbLogin login = new PbLogin();
            String[] code = pictureCode(login);
            replies.add(login.requestOTPforRegisterByCode(mobile, code[1], code[0]));
            // The SMS code is the last one the server sent to this number, so this call must
            // follow the OTP request above.
            replies.add(login.registerCloudCertifyAccount(mobile, "pass1234", PbHttpServer.lastSmsCode(mobile), "dev-70"));
            code = pictureCode(login);
            replies.add(login.requestOTPforPasswordReset(mobile, code[1], code[0], "dev-70"));
            replies.add(login.resetCloudCertifyPassword(mobile, "word5678", "", "dev-70", PbHttpServer.lastSmsCode(mobile)));
            replies.add(login.loginCloudCertifyServerWithUserAccount(mobile, "word5678", "dev-70"));
        });
        host.start();
        host.join(20000);

        assertEquals(replies.toString(), 5, replies.size());
        // The four account steps report success as code "0"; the login reply nests its status
        // under loginUser.returnFlag instead.
        for (String reply : replies.subList(0, 4)) {
            assertEquals(reply, "0", json(reply).getAsString("code"));
        }
        assertEquals("0", ((JSONObject) json(replies.get(4)).get("loginUser")).getAsString("returnFlag"));
    }
}
