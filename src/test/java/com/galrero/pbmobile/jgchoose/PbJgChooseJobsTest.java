package com.galrero.pbmobile.jgchoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 2: the futures company list comes over HTTP and the choose screen lists the supported companies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbJgChooseJobsTest {

    private static String origin;

    @BeforeClass
    public static void startServers() {
        origin = PbHttpServer.start();
    }

    @After
    public void leave() {
        PbActivityStack.getInstance().finishAllActivity();
    }

    @Test
    public void job2_companyListArrivesOverHttpAndSupportedCompaniesAreListed() throws Exception {
        PbUserStart.toMainScreen();
        // The shipped PbThirdSDKConfig.cfg names no list address (a single-company build); the test's copy names the stand-in.
        Context context = RuntimeEnvironment.getApplication();
        File cfg = new File(context.getFilesDir(), "PbThirdSDKConfig.cfg");
        try (FileOutputStream out = new FileOutputStream(cfg)) {
            out.write(("[PublicJG]\nsupportJGListUrl=" + origin + "/appfzportal/static/PbJgList.json\n").getBytes(StandardCharsets.UTF_8));
        }
        PbIniFile config = new PbIniFile();
        config.setFilePathAndName(context, cfg.getAbsolutePath());
        Field field = PbGlobalData.class.getDeclaredField("thirdSdkConfig");
        field.setAccessible(true);
        field.set(PbGlobalData.getInstance(), config);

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
        assertEquals(names.toString(), 2, names.size());
        assertTrue(names.toString(), names.contains("华信期货") && names.contains("东海期货"));
    }
}
