/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it fills text
 * fields with app details, Build fields, memory figures and the /proc status of the current
 * process. It writes these with the stack traces to a timestamped text file in a per-day folder
 * under the crash log directory, then finishes all activities and exits. init must run first,
 * because the collectors and uploadRequest use the stored context. uploadRequest zips one folder,
 * posts it as multipart with device fields, and deletes the folder and zip only when the post
 * succeeds.
 */
package com.galrero.pbmobile;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbkit.config.local.PbCacheManager;
import com.galrero.pbkit.upgrade.PbUpgradeManager;
import com.galrero.pbkit.utils.PbZipUtil;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.settings.bean.PbCrashLogBean;
import com.galrero.pbmobile.utils.PbDeleteFileUtil;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;

/**
 * 异常捕获回调，退出程序，保存日志
 *
 */
public class PbCrashHandler implements Thread.UncaughtExceptionHandler {
    // 单例
    private static PbCrashHandler instance;
    public static final String TAG = PbCrashHandler.class.toString();
    /**
     * Built once at class load from the cache manager. The trailing slash lets day folder and zip
     * names be appended directly.
     */
    public static final String CRASH_LOG_DIR = PbCacheManager.getInstance().getPbMobileCacheDir() + "/CrashLog/";
    public static final String CRASH_LOG_EXTENSION = ".txt";
    /**
     * Gives the report's first line and, with the extension added, its file name, so files sort by
     * time.
     */
    public static final String CRASH_LOG_DATE_PATTERN = "yyyy-MM-dd-HH-mm-ss";
    /**
     * Names the day folder, so every crash from one day lands in the same folder.
     */
    public static final String CRASH_LOG_DATE_DIR_PATTERN = "yyyyMMdd";
    private static final String versionPrefix = "Version: ";
    /**
     * Filled by the collectors during recordCrash and read by writeCrashReport, so all of these
     * must be set before the report is written.
     */
    private Context context;
    private String deviceInfo = "";
    private String buildInfo = "";
    private String procStatus = "";
    private String memInfo = "";

    private PbCrashHandler() {
    }

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static PbCrashHandler getInstance() {

        if (instance == null) {
            instance = new PbCrashHandler();
        }

        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // From here on, an uncaught exception on any thread runs uncaughtException below.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // The log is written first, before activities are finished and the process exits.
        recordCrash(ex, thread);
        // 来自Application,这里可以用杀进程或退出activitystack方式来退出
        ex.printStackTrace();

        PbActivityStack.getInstance().finishAllActivity();
        System.exit(0);

        //杀掉整个进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 记录崩溃日志
     *
     * @param ex     抛出的异常
     * @param thread 崩溃的线程
     */
    private void recordCrash(Throwable ex, Thread thread) {
        if (ex == null)
            return;
        // Makes only the base directory; writeCrashReport creates the day folder.
        PbFileService.makeDir(CRASH_LOG_DIR);
        //日志文件
        SimpleDateFormat dateFormat = new SimpleDateFormat(CRASH_LOG_DATE_PATTERN);
        // Both formatters use the same zone and the same Date, so the folder name and the file
        // name describe the same moment even near midnight.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date curDate = new Date();
        String curTime = dateFormat.format(curDate);
        SimpleDateFormat dateDirFormat = new SimpleDateFormat(CRASH_LOG_DATE_DIR_PATTERN);
        dateDirFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String dateDir = dateDirFormat.format(curDate);
        // Collectors run in this order to fill the fields that writeCrashReport then joins.
        collectAppInfo(context);
        collectBuildInfo(context);
        readProcStatus("/proc/" + android.os.Process.myPid() + "/status");
        collectMemInfo();
        writeCrashReport(ex, dateDir, curTime + CRASH_LOG_EXTENSION, curTime);

        try {
            // Waits two seconds after writing before control returns to finish activities and
            // exit.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            PbLog.e(TAG, "Error :InterruptedException");
        }
    }

    /**
     * 收集组件info
     */
    private void collectAppInfo(Context context) {
        StringBuilder brokerInfoSb = new StringBuilder();
        // Falls back to the saved "appresver" preference only when the current resource version is
        // null or empty. If both are empty, the original value is appended as it is.
        String resver = PbUpgradeManager.getInstance().getCurrentResVer();
        if (resver == null || resver.isEmpty()) {
            String savedResver = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "appresver", "");
            if (savedResver != null && !savedResver.isEmpty()) {
                resver = savedResver;
            }
        }

        brokerInfoSb.append("{").append("\n");
        brokerInfoSb.append("    ").append("brokerId").append(" = ").append(PbGlobalData.getInstance().getJGID_Pub()).append("\n");
        brokerInfoSb.append("    ").append("appPackage").append(" = ").append(context.getApplicationInfo().processName).append("\n");
        brokerInfoSb.append("    ").append("appVer").append(" = ").append(resver).append("\n");
        brokerInfoSb.append("    ").append("appSdkVer").append(" = ").append("5.5.55.11").append("\n");
        brokerInfoSb.append("    ").append("appSdkDate").append(" = ").append("2023-03-13").append("\n");
        brokerInfoSb.append("    ").append("phone").append(" = ").append(PbGlobalData.getInstance().getPhoneNum()).append("\n");
        brokerInfoSb.append("    ").append("phoneModel").append(" = ").append(android.os.Build.BRAND + " " + android.os.Build.MODEL).append("\n");
        brokerInfoSb.append("    ").append("phoneOs").append(" = ").append("Android " + android.os.Build.VERSION.RELEASE).append("\n");

        brokerInfoSb.append("}").append("\n").append("\n");

        deviceInfo = brokerInfoSb.toString();

        // Records in preferences that a crash log now exists.
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_HAS_CRASH_LOG", true);
    }

    /**
     * 收集手机型号，系统等信息
     */
    private void collectBuildInfo(Context context) {

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // The version line is added only when package info was found.
                buildInfo += versionPrefix + PbGlobalData.getInstance().getAppVersion() + "\n";
            }
        } catch (PackageManager.NameNotFoundException e) {
            PbLog.e(TAG, "Error while collect package info NameNotFoundException");
        }
        // Reads every declared field of Build by reflection, using a null receiver for static
        // fields. A field that throws is logged and skipped, and the loop continues.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                buildInfo += field.getName() + ": " + field.get(null) + "\n";
            } catch (Exception e) {
                PbLog.e(TAG, "Error while collect crash info Exception");
            }
        }
    }

    /**
     * 收集进程状态信息
     */
    private void readProcStatus(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        RandomAccessFile reader = null;
        try {
            // Cleared first, so a failed read leaves an empty string rather than an earlier value.
            procStatus = "";
            reader = new RandomAccessFile(filePath, "r");
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                // Rejoins the lines with CRLF, because readLine strips line endings.
                sb.append("\r\n");
                line = reader.readLine();
            }
            procStatus = sb.toString();
        } catch (FileNotFoundException e) {
            procStatus = "";
            e.printStackTrace();
        } catch (IOException e) {
            procStatus = "";
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 写入日志文件
     */
    private void writeCrashReport(Throwable throwable, String dateDir,
                                  String fileName, String timeStamp) {
        PrintWriter printWriter = null;
        try {
            StringWriter info = new StringWriter();
            printWriter = new PrintWriter(info);
            throwable.printStackTrace(printWriter);
            Throwable cause = throwable.getCause();
            // After the top-level trace, which already lists its causes, the loop prints each
            // cause's own trace as well.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            String error = info.toString();
            StringBuffer sb = new StringBuffer();
            // The report runs in this order: timestamp, app info, memory figures, build fields,
            // stack traces, process status.
            sb.append(timeStamp).append("\n").append(deviceInfo).append("\n").append(memInfo).append("\n").append(buildInfo)
                    .append(error).append("\n").append(procStatus);

            // dateDir is the date folder name, relative to CRASH_LOG_DIR.
            File dir = new File(CRASH_LOG_DIR + dateDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(CRASH_LOG_DIR + dateDir + "/" + fileName);
            PbFileService.saveDataToFile(file, sb.toString());
        } catch (Exception e) {
            PbLog.e(TAG, "an error occured while writing report file...Exception");
        } finally {
            PbFileService.close(printWriter);
        }
    }

    /**
     * 上传ziplog
     */
    public void uploadRequest(PbCrashLogBean bean, String phone, final OnCrashLogUploadCallback uploadCallback) {
        // A null bean returns without calling either callback.
        if (bean == null) return;
        String id = String.valueOf(bean.id);
        final String dateDirPath = bean.dateDirPath;
        // The zip is named after the bean id and placed in CRASH_LOG_DIR; for example, id 7 gives
        // CRASH_LOG_DIR + "7.zip".
        final String zipName = id + ".zip";
        PbZipUtil.zip(dateDirPath, CRASH_LOG_DIR, zipName);

        String jgId = PbGlobalData.getInstance().getJGID_Pub();
        // The broker id is appended straight after the server base, with no separator added.
        String urlString = PbGlobalData.getInstance().getCrashLogServer() + jgId;
        final String zipPath = CRASH_LOG_DIR + zipName;
        File file = new File(zipPath);
        String resver = PbUpgradeManager.getInstance().getCurrentResVer();
        if (resver == null || resver.isEmpty()) {
            String savedResver = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "appresver", "");
            if (savedResver != null && !savedResver.isEmpty()) {
                resver = savedResver;
            }
        }

        // These fields match the ones written into the report's app info block.
        RequestParams params = new RequestParams();
        try {
            params.put("brokerId", PbGlobalData.getInstance().getJGID_Pub());
            params.put("phone", phone);
            params.put("phoneModel", android.os.Build.BRAND + " " + android.os.Build.MODEL);
            params.put("phoneOs", "Android " + android.os.Build.VERSION.RELEASE);
            params.put("appSdkVer", "5.5.55.11");
            params.put("appSdkDate", "2023-03-13");
            params.put("appPackage", this.context.getApplicationInfo().processName);
            params.put("appVer", resver);
            // If the zip is missing, the exception is printed and no post is sent.
            params.put("file", file, "multipart/form-data");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (uploadCallback != null) {
                uploadCallback.onFailure();
            }
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // 10 * 1000 = 10000 ms timeout.
        client.setTimeout(10 * 1000);
        client.post(urlString, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                PbLog.i("upload", "upload success");
                ToastUtils.showToast("日志上传成功");
                // The source folder and the zip are removed only on success; after a failure both
                // stay, so a later call can zip and post again.
                PbDeleteFileUtil.delete(dateDirPath);
                PbDeleteFileUtil.delete(zipPath);
                if (uploadCallback != null) {
                    uploadCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                PbLog.i("upload", "upload failure");
                ToastUtils.showToast("日志上传失败");
                if (uploadCallback != null) {
                    uploadCallback.onFailure();
                }
            }
        });
    }

    public String collectMemInfo() {
        // If the service is missing or a call throws, memInfo keeps its previous value. That value
        // is returned and also read by writeCrashReport.
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                int pid = android.os.Process.myPid();
                Debug.MemoryInfo[] memInfos = manager.getProcessMemoryInfo(new int[]{pid});
                // Queries a single pid and reads only the first entry, one labelled line per
                // summary stat.
                if (memInfos.length > 0) {
                    memInfo = "java_mem: " + memInfos[0].getMemoryStat("summary.java-heap") + "\n"
                            + "native_mem: " + memInfos[0].getMemoryStat("summary.native-heap") + "\n"
                            + "graphics_mem: " + memInfos[0].getMemoryStat("summary.graphics") + "\n"
                            + "stack_mem: " + memInfos[0].getMemoryStat("summary.stack") + "\n"
                            + "code_mem: " + memInfos[0].getMemoryStat("summary.code") + "\n"
                            + "private_other_mem: " + memInfos[0].getMemoryStat("summary.private-other") + "\n"
                            + "system_mem: " + memInfos[0].getMemoryStat("summary.system") + "\n"
                            + "total_pss_mem: " + memInfos[0].getMemoryStat("summary.total-pss") + "\n"
                            + "total_swap_mem: " + memInfos[0].getMemoryStat("summary.total-swap") + "\n";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return memInfo;
    }

    /**
     * onFailure is called both when the zip file can't be attached and when the post fails.
     */
    public interface OnCrashLogUploadCallback {
        void onSuccess();

        void onFailure();
    }

}
