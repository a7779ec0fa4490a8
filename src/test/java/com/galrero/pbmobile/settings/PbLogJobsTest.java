/*
 * Drives the crash-log flow under Robolectric against the stub HTTP server, which is started once
 * for the class. crash() records a failure through the application's default uncaught-exception
 * handler and returns the day-folder name. Both tests use that name to find the written log or to
 * check that it was removed. The first test uploads from the log upload page. The second lets the
 * next start offer the upload. Every test ends by finishing all activities on the app's stack, so
 * the next test starts from an empty stack.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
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
import com.galrero.pbmobile.trade.PbTradeJobsSupport;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/** Job 63: a crash is written to the crash log folder, offered at the next start, listed on the log upload page and uploaded to the configured log server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbLogJobsTest {

    /**
     * Both tests read their uploads back from this one server through logUploads(), so its record
     * list grows across tests.
     */
    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @After
    public void leave() {
        // An empty activity stack lets the next test's toMainScreen() start the app afresh.
        PbActivityStack.getInstance().finishAllActivity();
    }

    /**
     * Collects text depth-first from a view tree. The visibility check comes before anything is
     * appended, so a hidden container drops its whole subtree, even children marked visible. A
     * view that is both a TextView and a ViewGroup adds its own text before its children's.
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

    /** Records a crash with the handler the application installed; its uncaughtException goes on to end the JVM. */
    private static String crash(String message) throws Exception {
        // The assertion makes sure the record goes through the handler the application installed,
        // not one set by another test.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(PbCrashHandler.getInstance(), handler);
        // Calling the private record step by reflection writes the log without entering
        // uncaughtException.
        Method record = PbCrashHandler.class.getDeclaredMethod("recordCrash", Throwable.class, Thread.class);
        record.setAccessible(true);
        record.invoke(handler, new IllegalStateException(message), Thread.currentThread());
        // The handler's own folder-name pattern is used, fixed to GMT+08 rather than the JVM's
        // default zone. The caller appends the result to CRASH_LOG_DIR.
        SimpleDateFormat day = new SimpleDateFormat(PbCrashHandler.CRASH_LOG_DATE_DIR_PATTERN);
        day.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return day.format(new Date());
    }

    @Test
    public void job63_crashIsLoggedListedAndUploaded() throws Exception {
        // The crash is recorded only after the app has reached its main screen.
        PbUserStart.toMainScreen();
        String today = crash("job63 crash");
        // listFiles() gives null when the folder does not exist, hence the null check. Exactly one
        // file must be in today's folder.
        File[] logs = new File(PbCrashHandler.CRASH_LOG_DIR + today).listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        // The raw bytes are decoded as UTF-8 before searching for the crash message.
        assertTrue(new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("job63 crash"));

        PbLogUploadActivity activity = Robolectric.buildActivity(PbLogUploadActivity.class).setup().get();
        // Idling the main looper runs the work the page posted, so the adapter is filled before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter list = ((ListView) activity.findViewById(R.id.lv_log_list)).getAdapter();
        assertEquals(1, list.getCount());
        PbCrashLogBean bean = (PbCrashLogBean) list.getItem(0);
        // The folder name is split as four characters, then two, then the rest. Each part is
        // followed by the year, month and day mark, giving the label the list shows.
        assertEquals(today.substring(0, 4) + "年" + today.substring(4, 6) + "月" + today.substring(6) + "日", bean.dateDirName);

        // With the phone field still empty, the click must raise the error dialog instead of
        // uploading.
        activity.findViewById(R.id.btn_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(visibleText(dialog.getWindow().getDecorView()).contains("手机号码不能为空"));

        ((android.widget.EditText) activity.findViewById(R.id.et_phone)).setText("13800138000");
        // With a phone number entered, the second click leads to a confirmation dialog, which is
        // then answered with its upload button.
        activity.findViewById(R.id.btn_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PbTradeJobsSupport.tapDialogButton("上传");
        // waitFor polls until the success toast appears, because the upload finishes off the main
        // thread.
        assertTrue(PbTradeJobsSupport.waitFor(() -> ShadowToast.showedToast("日志上传成功")));
        // The latest record on the server belongs to this upload. It must carry the entered phone
        // and a non-empty file.
        Map<String, String> upload = PbHttpServer.logUploads().get(PbHttpServer.logUploads().size() - 1);
        assertEquals("13800138000", upload.get("phone"));
        assertTrue(Integer.parseInt(upload.get("fileBytes")) > 0);
    }

    @Test
    public void job63_crashIsOfferedAtNextStartAndUploaded() throws Exception {
        PbUserStart.toMainScreen();
        String today = crash("job63 crash before restart");
        // As the handler does before it ends the process.
        PbActivityStack.getInstance().finishAllActivity();

        // A second start, after the stack was cleared, must offer to upload the previous crash
        // log.
        PbUserStart.toMainScreen();
        TextView upload = null;
        // Every dialog shown so far is scanned, but only one still showing with the crash prompt
        // counts. If several match, the last one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && PbTradeJobsSupport.findText(d.getWindow().getDecorView(), "上次程序意外退出，是否上传日志协助产品改进？") != null) {
                upload = PbTradeJobsSupport.findText(d.getWindow().getDecorView(), "上传");
            }
        }
        assertNotNull("no crash log offer", upload);
        // Uploading from the start offer sends no entered phone. The server must see "-1" and the
        // broker id from the global data.
        upload.performClick();
        assertTrue(PbTradeJobsSupport.waitFor(() -> ShadowToast.showedToast("日志上传成功")));
        Map<String, String> sent = PbHttpServer.logUploads().get(PbHttpServer.logUploads().size() - 1);
        assertEquals(PbGlobalData.getInstance().getJGID_Pub(), sent.get("brokerId"));
        assertEquals("-1", sent.get("phone"));
        assertTrue(Integer.parseInt(sent.get("fileBytes")) > 0);
        // After a successful upload from the offer, today's crash folder is deleted.
        assertFalse(new File(PbCrashHandler.CRASH_LOG_DIR + today).exists());
    }
}
