/*
 * Robolectric test that points the SDK config at the test HTTP server, fetches the company list
 * and picks a company on the choose screen. The config file is written to the app's files
 * directory and placed into PbGlobalData's private thirdSdkConfig by reflection, so requestJGList
 * and the activity both read it. After confirming, the test polls until the activity finishes. It
 * then checks the result code, the chosen name and the company id in both places it is stored.
 */
package com.galrero.pbmobile.jgchoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeSteps;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.welbevo.app.SywgqhMobileApplication;
import com.welbevo.app.start.PbUserStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job 2: the futures company list comes over HTTP, the choose screen lists the supported companies, and choosing one
 * downloads its configuration from the configuration centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbJgChooseJobsTest {

    /**
     * Base URL from PbHttpServer.start(), used to build the list address written into the config.
     */
    private static String origin;

    @BeforeClass
    public static void startServers() {
        origin = PbHttpServer.start();
    }

    @After
    public void leave() {
        // Closing every activity keeps screens from one test out of the next.
        PbActivityStack.getInstance().finishAllActivity();
    }

    @Test
    public void job2_companyListArrivesOverHttpAndChosenCompanysConfigIsDownloaded() throws Exception {
        PbUserStart.toMainScreen();
        // The shipped PbThirdSDKConfig.cfg names no list address (a single-company build); the test's copy names the
        // stand-in and, as the shipped one, enables the configuration centre (its address is the stand-in's setting).
        Context context = RuntimeEnvironment.getApplication();
        File cfg = new File(context.getFilesDir(), "PbThirdSDKConfig.cfg");
        try (FileOutputStream out = new FileOutputStream(cfg)) {
            out.write(("[SettingForH5]\nisSupportUpdate=1\nurl=\nenvType=0\nmobile=-1\n\n"
                    + "[PublicJG]\nsupportJGListUrl=" + origin + "/appfzportal/static/PbJgList.json\n").getBytes(StandardCharsets.UTF_8));
        }
        PbIniFile config = new PbIniFile();
        config.setFilePathAndName(context, cfg.getAbsolutePath());
        // Writing the file alone leaves PbGlobalData holding its existing config object; swapping
        // the private field is what makes the written settings take effect.
        Field field = PbGlobalData.class.getDeclaredField("thirdSdkConfig");
        field.setAccessible(true);
        field.set(PbGlobalData.getInstance(), config);

        // -2 marks that the callback never ran; the latch blocks for up to 10 s until it does, and
        // 0 is the success code expected.
        final int[] result = {-2};
        final CountDownLatch done = new CountDownLatch(1);
        PbJgManager.getInstance().requestJGList((code, msg) -> {
            result[0] = code;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, result[0]);
        assertEquals(3, PbJgManager.getInstance().getJGList().size());

        PbJgChooseActivity activity = Robolectric.buildActivity(PbJgChooseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_jg_choose)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((PbJgChooseEntity) adapter.getItem(i)).getName());
        }
        // Three companies arrive but only two are listed: the screen shows the supported ones,
        // checked by name.
        assertEquals(names.toString(), 2, names.size());
        assertTrue(names.toString(), names.contains("华信期货") && names.contains("东海期货"));

        ListView list = activity.findViewById(R.id.lv_jg_choose);
        // The row is built from the adapter and its name view clicked, which raises the
        // confirmation dialog checked next.
        adapter.getView(names.indexOf("东海期货"), null, list).findViewById(R.id.tv_jg_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PbTradeSteps.dialogTexts(), PbTradeSteps.dialogTexts().contains("您已选择东海期货，是否确认下载对应配置文件？"));
        assertTrue(PbTradeSteps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // Polls in 100 ms steps for up to 10 s while the download runs; the activity finishing is
        // the sign of success, and the failure text must not have appeared.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            PbTradeSteps.idle(100);
        }
        assertFalse(PbTradeSteps.dialogTexts(), PbTradeSteps.dialogTexts().contains("配置文件下载失败"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("东海期货", PbJgManager.getInstance().getChosenJGName());
        assertEquals("8802", PbGlobalData.getInstance().getJGID());
        assertEquals("8802", PbGlobalData.getInstance().getConfigCenterJson().getAsString("jgid"));
    }
}
