package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.widget.NestedScrollView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.welbevo.app.SywgqhMobileApplication;
import com.welbevo.app.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Jobs 59 and 60: system settings (day/night theme) and the server address list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbSettingsJobsTest {

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    /** The user starts the app, accepts the agreement and waits for the main screen. */
    @Before
    public void launchApp() throws Exception {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (start.findViewById(R.id.rlayout_privacy).getVisibility() == View.VISIBLE) {
            ((NestedScrollView) start.findViewById(R.id.nsv_content)).fullScroll(View.FOCUS_DOWN);
            shadowOf(Looper.getMainLooper()).idle();
            start.findViewById(R.id.btn_agree).performClick();
        }
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(start).getNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    @After
    public void leave() {
        PbActivityStack.getInstance().finishAllActivity();
    }

    @Test
    public void job59_switchingToNightThemeChangesColoursAndIsKept() {
        PbSystemSettingActivity activity = Robolectric.buildActivity(PbSystemSettingActivity.class).setup().get();
        assertEquals("Theme_White", PbThemeManager.getInstance().getCurrentThemeId());
        int dayBackground = PbThemeManager.getInstance().getColorById("c_4_1");

        activity.findViewById(R.id.rb_black_theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Theme_Black", PbThemeManager.getInstance().getCurrentThemeId());
        assertNotEquals(dayBackground, PbThemeManager.getInstance().getColorById("c_4_1"));
        assertEquals("Theme_Black", PbPreferenceEngine.getInstance().getString("MyTheme", "currentThemeId", ""));
    }

    @Test
    public void job60_addressListShowsTheConfiguredQuoteServers() {
        PbSystemAddressActivity activity = Robolectric.buildActivity(PbSystemAddressActivity.class).setup().get();
        ListAdapter hq = ((ListView) activity.findViewById(R.id.lv_system_hq_address)).getAdapter();
        assertTrue(hq.getCount() > 0);
        assertTrue(String.valueOf(hq.getItem(0)), String.valueOf(hq.getItem(0)).contains("127.0.0.1"));
    }
}
