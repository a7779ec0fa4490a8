/*
 * Downloads a URL to a file on the calling thread and reports start, throttled progress, success
 * or error through IDownloadCallback. start throws if it is called on the main thread. Any
 * existing destination file is deleted first. Bytes are then copied in 1 KB chunks, and progress
 * is reported when more than 300 ms have passed since the last report. The download succeeds only
 * without an exception and when the length is unknown or the byte count matches Content-Length.
 */
package com.peltaren.lib.allinone.util;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class FileDownload {

    public static final int DOWNLOAD_STATE_START = 1111;
    public static final int DOWNLOAD_STATE_ON = 1112;
    public static final int DOWNLOAD_STATE_SUCCESS = 1113;
    public static final int DOWNLOAD_STATE_ERROR = 1114;

    private String mDestFilePath;
    private String mFileDownloadUrl;
    private IDownloadCallback mCallback;

    /**
     * Progress is reported only after more than this many milliseconds have passed since the start
     * or since the last report.
     */
    private static final long INTERVAL_CALLBACK = 300;//回调progress的最小时间间隔

    public FileDownload(String destFilePath, String fileDownloadUrl) {
        this(destFilePath, fileDownloadUrl, null);
    }

    public FileDownload(String destFilePath, String fileDownloadUrl, IDownloadCallback callback) {
        this.mDestFilePath = destFilePath;
        this.mFileDownloadUrl = fileDownloadUrl;
        this.mCallback = callback;
    }

    public void setDownloadCallback(IDownloadCallback callback) {
        this.mCallback = callback;
    }

    public void start() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Checked before anything else, so a main-thread call throws without reaching onError.
            throw new RuntimeException("download file can not be in main thread.");
        }

        if (TextUtils.isEmpty(mFileDownloadUrl)) {
            if (mCallback != null) {
                mCallback.onError(new Exception("文件下载地址不合法"));
            }

            return;
        }

        if (mDestFilePath == null) {
            if (mCallback != null) {
                mCallback.onError(new Exception("文件存储地址不合法"));
            }

            return;
        }

        File destFile = new File(mDestFilePath);

        if (destFile.exists()) {
            // The old file is removed before onStarted, so a failed download cannot leave previous
            // content in place.
            destFile.delete();
        }

        long startTimeCounter = SystemClock.elapsedRealtime();

        if (mCallback != null) {
            mCallback.onStarted();
        }

        Exception exception = null;
        HttpURLConnection conn;
        InputStream is = null;
        OutputStream os = null;
        int totalLen = 0;
        int loadLen = 0;

        try {
            conn = (HttpURLConnection) new URL(mFileDownloadUrl).openConnection();

            // Returns -1 when the server sends no length or the length exceeds Integer.MAX_VALUE.
            totalLen = conn.getContentLength();

            is = conn.getInputStream();
            os = new FileOutputStream(destFile);

            byte[] buf = new byte[1024];
            int len;

            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);

                loadLen += len;

                // With steady chunks, a report fires on the first chunk after 300 ms and the timer
                // restarts then; there is no final onLoading, so onSuccess marks completion.
                if (SystemClock.elapsedRealtime() - startTimeCounter > INTERVAL_CALLBACK) {
                    if (mCallback != null) {
                        mCallback.onLoading(totalLen, loadLen);
                    }

                    startTimeCounter = SystemClock.elapsedRealtime();
                }
            }

            os.flush();
        } catch (Exception e) {
            exception = e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }

        if (exception == null) {
            // An unknown length of -1 counts as success; otherwise a short transfer, such as 900
            // of 1000 bytes, goes to onError and leaves the partial file on disk.
            if (totalLen < 0 || totalLen == loadLen) {
                if (mCallback != null) {
                    mCallback.onSuccess(destFile);
                }
            } else {
                if (mCallback != null) {
                    mCallback.onError(new Exception("下载失败"));
                }
            }
        } else {
            if (mCallback != null) {
                mCallback.onError(exception);
            }
        }
    }

    /**
     * Called on the downloading thread: onStarted, then zero or more onLoading, then one onSuccess
     * or onError; the URL and path checks call onError without onStarted.
     */
    public interface IDownloadCallback {

        void onStarted();

        void onSuccess(File destFile);

        void onLoading(int totalLen, int loadLen);

        void onError(Exception e);
    }
}
