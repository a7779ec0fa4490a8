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
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;
import com.galrero.pbmobile.settings.PbSystemSettingActivity;
import com.galrero.stubserver.PbHttpServer;
import com.welbevo.app.SywgqhMobileApplication;
import com.welbevo.app.start.PbUserStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        assertTrue(PbKitMain.getInstance().queryModule("PbModuleTrade", 0, trade) >= 0);
        assertNotNull(trade.mModuleObj);

        new FunctionNavigator(main).jumpNavItemByPageId(805007, main);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PbSystemSettingActivity.class.getName(), started.getComponent().getClassName());
    }
}
