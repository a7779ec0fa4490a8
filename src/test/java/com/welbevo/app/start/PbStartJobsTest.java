/*
 * Robolectric tests for the launch path: MainActivity's agreement panel, agreeing through to
 * PbFirstMainActivity, refusing into PbReadOnlyMainActivity, the main screen's bottom tabs, and
 * the upgrade prompt and version screen. NAME_ASCENDING sorts names by characters, so job03 runs
 * before job1 ('0' sorts before '1'), then job4, then the two job5 tests, startOffers before
 * upgradeNow. The static upgradePrompt carries text from waitForStarted to the test that reads it,
 * and @After finishes every tracked activity between tests.
 */
package com.welbevo.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbMainNavgatorManager;
import com.galrero.pbmobile.home.PbReadOnlyMainActivity;
import com.galrero.stubserver.PbHttpServer;
import com.welbevo.app.R;
import com.welbevo.app.activity.MainActivity;
import com.welbevo.app.activity.VerActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1, 3, 4 and 5: the start through the agreement to the main screen, and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PbStartJobsTest {

    @BeforeClass
    public static void startServers() {
        // Runs once, so the server is up before any test launches the app.
        PbHttpServer.start();
    }

    @After
    public void leave() {
        // Finishes the activities PbActivityStack tracks, so no screen from one test is still open
        // in the next.
        PbActivityStack.getInstance().finishAllActivity();
    }

    /** The visible texts of the last upgrade prompt the user closed on the way to the main screen. */
    private static String upgradePrompt;

    /**
     * Polls for up to ms milliseconds. Each round advances the looper by 200 ms, dismisses any
     * upgrade prompt through PbUserStart.declineUpgrade while keeping its visible text, then pops
     * the next started intent. Intents without a component are popped and dropped, so only an
     * explicit screen ends the wait; null means none started in time.
     */
    private static Intent waitForStarted(android.app.Activity activity, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Dialog closed = PbUserStart.declineUpgrade();
            if (closed != null) {
                upgradePrompt = visibleText(closed.getWindow().getDecorView());
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Launches the launcher activity, agrees to the agreement and returns the screen it starts. */
    private static Intent startAndAgree() throws Exception {
        PbUserStart.releaseEarlierStart();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Lets posted startup work run, so the agreement panel's visibility is settled before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // When the panel is not visible, no agreement is asked, and the method goes straight to
        // waiting for the next screen.
        if (activity.findViewById(R.id.rlayout_privacy).getVisibility() != View.VISIBLE) {
            return waitForStarted(activity, 30000);
        }

        ((NestedScrollView) activity.findViewById(R.id.nsv_content)).fullScroll(View.FOCUS_DOWN);
        // After scrolling the agreement to its end and idling, the agree button is expected to be
        // enabled.
        shadowOf(Looper.getMainLooper()).idle();
        View agree = activity.findViewById(R.id.btn_agree);
        assertTrue(agree.isEnabled());
        agree.performClick();
        // Agreeing must hide the panel before the startup tasks lead to the next screen.
        assertEquals(View.GONE, activity.findViewById(R.id.rlayout_privacy).getVisibility());
        return waitForStarted(activity, 30000);
    }

    @Test
    public void job1_firstStartShowsAgreementAndAgreeingLeadsToMainScreen() throws Exception {
        // The stored version reads "0" before agreeing, which is also the default passed here, and
        // "1" afterwards.
        assertEquals("0", PbPreferenceEngine.getInstance().getString("MySettingConfig", "PrivacyPolicyVersion", "0"));
        Intent next = startAndAgree();
        assertEquals("1", PbPreferenceEngine.getInstance().getString("MySettingConfig", "PrivacyPolicyVersion", "0"));
        assertNotNull("no screen started after the startup tasks", next);
        assertEquals(PbFirstMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void job03_refusingTheAgreementLeavesOnlyBrowsing() throws Exception {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView refuse = start.findViewById(R.id.btn_refuse);
        assertEquals("拒绝（仅浏览）", String.valueOf(refuse.getText()));
        refuse.performClick();
        // Refusing finishes the start screen and leaves the stored version at "0".
        assertTrue(start.isFinishing());
        assertEquals("0", PbPreferenceEngine.getInstance().getString("MySettingConfig", "PrivacyPolicyVersion", "0"));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(PbReadOnlyMainActivity.class.getName(), next.getComponent().getClassName());

        // The started intent builds the read-only screen, and 200 ms of looper time lets its
        // WebView load its page.
        PbReadOnlyMainActivity browse = Robolectric.buildActivity(PbReadOnlyMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        android.webkit.WebView home = findView(browse.getWindow().getDecorView(), android.webkit.WebView.class);
        String url = shadowOf(home).getLastLoadedUrl();
        assertTrue(url, url.endsWith("pbres/web1/modules/home/readonly.html"));
        // The read-only home page must resolve to a file on local disk.
        assertTrue(url, new java.io.File(android.net.Uri.parse(url).getPath()).isFile());
        // The first child of llayout_bottom_panel holds the tab buttons, and each button's second
        // child is its label.
        ViewGroup panel = (ViewGroup) ((ViewGroup) browse.findViewById(R.id.llayout_bottom_panel)).getChildAt(0);
        for (int i = 0; i < panel.getChildCount(); i++) {
            ViewGroup button = (ViewGroup) panel.getChildAt(i);
            if ("交易".equals(String.valueOf(((TextView) button.getChildAt(1)).getText()))) {
                button.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The blocked tab must bring up a dialog that is showing and carries the read-only
        // message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(visibleText(dialog.getWindow().getDecorView()).contains("仅浏览模式下无法使用该功能"));
    }

    /**
     * Depth-first, pre-order search that returns the view itself when it matches, otherwise the
     * first match among its descendants, or null.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Concatenates TextView texts in pre-order with no separator and returns "" for any view that
     * is not VISIBLE, so hidden subtrees add nothing. A visible layout with visible texts "A" and
     * "B" and a gone "C" gives "AB".
     */
    private static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Returns the first fragment in the manager's list that isVisible reports as visible, or null
     * when none is.
     */
    private static androidx.fragment.app.Fragment visibleFragment(PbFirstMainActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void job4_mainScreenBuildsTabsFromNavigatorAndTabRoutesToItsPage() throws Exception {
        Intent main = startAndAgree();
        ActivityController<PbFirstMainActivity> controller = Robolectric.buildActivity(PbFirstMainActivity.class, main).setup();
        PbFirstMainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Tab names are read from each button's second child in child order, so a name's index in
        // names is also its button's index in the panel.
        ViewGroup panel = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.llayout_bottom_panel)).getChildAt(0);
        assertTrue(panel instanceof PbBottomMenuPanel);
        List<String> names = new ArrayList<>();
        View quoteTab = null;
        for (int i = 0; i < panel.getChildCount(); i++) {
            ViewGroup button = (ViewGroup) panel.getChildAt(i);
            String name = String.valueOf(((TextView) button.getChildAt(1)).getText());
            names.add(name);
            if ("行情".equals(name)) {
                quoteTab = button;
            }
        }
        assertEquals(5, names.size());
        assertTrue(names.toString(), names.contains("首页") && names.contains("交易") && names.contains("我的"));
        // The first page shown must be the navigator's first-choice item, and that page shows
        // SywgqhHomeFragment.
        assertEquals(PbMainNavgatorManager.getInstance().getFirstChoiceNavigatorItem().mPageId, activity.mCurrentPageID);

        assertTrue(visibleFragment(activity) instanceof com.welbevo.app.fragment.SywgqhHomeFragment);

        assertNotNull(quoteTab);
        quoteTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the quote tab must switch mCurrentPageID to 801000 and leave fragments in the
        // manager.
        assertEquals(801000, activity.mCurrentPageID);
        assertFalse(activity.getSupportFragmentManager().getFragments().isEmpty());

        panel.getChildAt(names.indexOf("我的")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // indexOf finds the "我的" button's position from the collected names; that tab must show
        // SywgqhUserFragment.
        assertTrue(visibleFragment(activity) instanceof com.welbevo.app.fragment.SywgqhUserFragment);
    }

    @Test
    public void job5_upgradeNowDownloadsTheOfferedPackage() throws Exception {
        // Unlike startAndAgree, the prompt is left open here so the test can act on it.
        MainActivity activity = PbUserStart.launchAndAgree();
        Dialog prompt = null;
        long end = System.currentTimeMillis() + 30000;
        // Waits up to 30 seconds for a showing dialog that has a tv_version view, the one taken as
        // the upgrade prompt.
        while (prompt == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(com.galrero.pbmobile.R.id.tv_version) != null) {
                    prompt = d;
                }
            }
        }
        assertNotNull("no upgrade prompt at start", prompt);
        // Clicking tv_sure must start an ACTION_VIEW intent whose data is the download address.
        prompt.findViewById(com.galrero.pbmobile.R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());

        // What the browser gets at that address: the package of the offered version.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(view.getDataString()).openConnection();
        assertEquals(200, c.getResponseCode());
        String manifest = "";
        try (java.util.zip.ZipInputStream apk = new java.util.zip.ZipInputStream(c.getInputStream())) {
            // Reads every entry and keeps the manifest's text; if the package has none, manifest
            // stays "" and the assertion shows that.
            for (java.util.zip.ZipEntry e; (e = apk.getNextEntry()) != null; ) {
                if (e.getName().equals("META-INF/MANIFEST.MF")) {
                    manifest = new String(apk.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                }
            }
        }
        assertTrue(manifest, manifest.contains("3.4.1.0"));
    }

    @Test
    public void job5_startOffersTheServersNewerVersionAndVersionScreenShowsIt() throws Exception {
        // Cleared first so text recorded by an earlier test cannot satisfy the checks below.
        upgradePrompt = null;
        // waitForStarted records the prompt's text when it declines it, and then the main screen
        // must still be started.
        Intent main = startAndAgree();
        assertNotNull("no upgrade prompt at start", upgradePrompt);
        assertTrue(upgradePrompt, upgradePrompt.contains("V3.4.1.0") && upgradePrompt.contains("修复已知问题，优化行情刷新。")
                && upgradePrompt.contains("立即更新"));
        assertNotNull("no screen started after keeping the installed version", main);
        assertEquals(PbFirstMainActivity.class.getName(), main.getComponent().getClassName());

        // The version screen is polled for up to 10 seconds until its text shows the newer version
        // found on the server.
        VerActivity activity = Robolectric.buildActivity(VerActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (!visibleText(activity.getWindow().getDecorView()).contains("发现新版本") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        String shown = visibleText(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("发现新版本：V3.4.1.0"));
        assertTrue(shown, shown.contains("下载新版本"));
    }
}
