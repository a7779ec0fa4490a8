package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbCrashHandler;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.bean.PbCrashLogBean;
import com.galrero.stubserver.PbHttpServer;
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
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Job 63: a crash is written to the crash log folder, listed on the log upload page and uploaded to the configured log server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbLogJobsTest {

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @After
    public void leave() {
        PbActivityStack.getInstance().finishAllActivity();
    }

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

    @Test
    public void job63_crashIsLoggedListedAndUploaded() throws Exception {
        PbUserStart.toMainScreen();
        // The application installs the handler in debug builds; the test keeps the JVM's own handler in place.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        PbCrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // uncaughtException records the crash and then ends the process; the test takes the recording step alone.
        Method record = PbCrashHandler.class.getDeclaredMethod("recordCrash", Throwable.class, Thread.class);
        record.setAccessible(true);
        record.invoke(PbCrashHandler.getInstance(), new IllegalStateException("job63 crash"), Thread.currentThread());

        SimpleDateFormat day = new SimpleDateFormat(PbCrashHandler.CRASH_LOG_DATE_DIR_PATTERN);
        day.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String today = day.format(new Date());
        File[] logs = new File(PbCrashHandler.CRASH_LOG_DIR + today).listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("job63 crash"));

        PbLogUploadActivity activity = Robolectric.buildActivity(PbLogUploadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter list = ((ListView) activity.findViewById(R.id.lv_log_list)).getAdapter();
        assertEquals(1, list.getCount());
        PbCrashLogBean bean = (PbCrashLogBean) list.getItem(0);
        assertEquals(today.substring(0, 4) + "年" + today.substring(4, 6) + "月" + today.substring(6) + "日", bean.dateDirName);

        activity.findViewById(R.id.btn_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(visibleText(dialog.getWindow().getDecorView()).contains("手机号码不能为空"));

        ((android.widget.EditText) activity.findViewById(R.id.et_phone)).setText("13800138000");
        activity.findViewById(R.id.btn_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.galrero.pbmobile.trade.PbTradeJobsSupport.tapDialogButton("上传");
        assertTrue(com.galrero.pbmobile.trade.PbTradeJobsSupport.waitFor(() -> PbHttpServer.logUploads().size() == 1));
        assertEquals("13800138000", PbHttpServer.logUploads().get(0).get("phone"));
        assertTrue(Integer.parseInt(PbHttpServer.logUploads().get(0).get("fileBytes")) > 0);
    }
}
