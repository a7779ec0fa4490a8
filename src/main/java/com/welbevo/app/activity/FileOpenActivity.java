/*
 * Downloads a document from the URL passed in the "url" extra, or reuses a copy already saved
 * under FILE_PATH, and shows it in an embedded TbsReaderView. When the reader cannot preview the
 * type, it hands the file to an external app chosen by suffix. The download runs on an OkHttp
 * background thread and reports to mHandler. mHandler then updates or dismisses the progress
 * dialog, reports failure, or opens the saved file on the main thread. The fileName and
 * progressDialog fields are shared by both threads: fileName must be set in onCreate before any
 * download, and progressDialog must exist before any handler message arrives.
 */
package com.welbevo.app.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welbevo.app.R;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.ApiDns;
import com.welbevo.app.util.FileUtil;
import com.welbevo.app.util.PerUtil;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * function: 在线预览或下载后打开文档
 */
public class FileOpenActivity extends BaseActivity implements TbsReaderView.ReaderCallback {

    /**
     * Folder where downloaded files are kept under their URL file name. onCreate checks it so a
     * file downloaded once is opened again without the network.
     */
    private static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/AutoUpdate/";
    private String tbsReaderTemp;
    private TbsReaderView mTbsReaderView;
    private RelativeLayout tbs;
    ProgressDialog progressDialog;
    private String fileName;
    /**
     * Failure flag for downloadAsyncTask: true means no failure so far. A failed run sets it
     * false, and onPostExecute resets it to true after showing the toast.
     */
    private boolean isApkDone = true;

    /**
     * Message codes: 1 is progress in arg1, 2 dismisses the dialog, 3 opens the downloaded file,
     * and 4 dismisses the dialog and shows a failure toast. writeFile posts them from a worker
     * thread so the UI is only touched here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int rate = msg.arg1;
                    // Values of 99 or more close the dialog instead of filling it, for example 99
                    // or 100 on the last chunks.
                    if (rate < 99) {
                        progressDialog.setProgress(rate);
                    } else {
                        progressDialog.dismiss(); // 下载完了，取消进度条
                    }
                    break;
                case 2:
                    progressDialog.dismiss();
                    break;
                case 3:
                    installApp();
                    break;
                case 4:
                    progressDialog.dismiss();
                    Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_open_activity);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileOpenActivity.this.finish();
            }
        });

        // Scratch folder that TbsReaderView receives as "tempPath" in displayFile.
        tbsReaderTemp = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";
        tbs = (RelativeLayout) findViewById(R.id.tbs);
        mTbsReaderView = new TbsReaderView(this, this);
        tbs.addView(mTbsReaderView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        String url = getIntent().getStringExtra("url");
        Log.w("===Url=", url);
        if (!TextUtils.isEmpty(url)) {
            try {
                fileName = url.substring(url.lastIndexOf("/") + 1);
                if (new File(FILE_PATH + fileName).exists()) {
                    displayFile(FILE_PATH + fileName, fileName);
                } else {
                    // Request code 110 is matched in onRequestPermissionsResult. When permission
                    // is already held, success() starts the download at once.
                    PerUtil.checkPermission(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110,
                            new PerUtil.permissionInterface() {
                                @Override
                                public void success() {
                                    showDownloadDialog(url);
                                }
                            });
                }

            } catch (Exception e) {
                // progressDialog is null unless showDownloadDialog has already run, hence the
                // check.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(mActivity, "出错了", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void displayFile(String filePath, String fileName) {
        File mFile = new File(tbsReaderTemp);
        if (!mFile.exists()) {
            mFile.mkdir();
        }

        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", tbsReaderTemp);
        // preOpen gets the bare extension from getFileType. If the reader refuses it, the file
        // goes to an external viewer intent instead. For any suffix not listed below, nothing is
        // opened.
        if (!mTbsReaderView.preOpen(getFileType(fileName), false)) {
            // Unlike the other checks there is no dot, so any name ending in "pdf" goes this way.
            if (fileName.endsWith("pdf")) {
                startActivity(FileUtil.getPdfFileIntent(mActivity, new File(filePath)));
            } else if (fileName.endsWith(".docx") || fileName.endsWith(".doc")) {
                startActivity(FileUtil.getWordFileIntent(mActivity, new File(filePath)));
            } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
                startActivity(FileUtil.getExcelFileIntent(mActivity, new File(filePath)));
            } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
                startActivity(FileUtil.getPPTFileIntent(mActivity, new File(filePath)));
            } else if (fileName.endsWith(".txt")) {
                startActivity(FileUtil.getTextFileIntent(mActivity, new File(filePath)));
            }
        } else {
            // The bundle keys "filePath" and "tempPath" are what the reader reads when it opens
            // the file.
            mTbsReaderView.openFile(bundle);
        }
    }

    /**
     * Returns the text after the last dot, e.g. "report.final.docx" gives "docx". It returns ""
     * for an empty name or a name with no dot, such as "README".
     */
    private String getFileType(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int i = fileName.lastIndexOf('.');
        if (i <= -1) {
            return "";
        }
        return fileName.substring(i + 1);
    }


    // 下载弹框
    public void showDownloadDialog(String url) {
        // The dialog cannot be cancelled by the user. It stays up until mHandler receives message
        // 1 with a rate of at least 99, or message 2 or 4.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setTitle("正在下载...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置样式
        progressDialog.show();

        downloadFile(url);
    }

    // 下载文件
    private void downloadFile(String url) {
        Request request = new Request.Builder().url(url).build();
        // Lookups go through ApiDns, and the connect and read timeouts are each 5 seconds. enqueue
        // runs the callback on an OkHttp thread, so results reach the UI only through mHandler.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .dns(new ApiDns())
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    writeFile(response);
                } else {
                    // The body of a failed response is closed here because writeFile, which would
                    // otherwise consume it, is skipped.
                    response.body().close();
                    mHandler.sendEmptyMessage(4);
                }
            }
        });
    }

    // 下载完写文件
    private void writeFile(Response response) {
        InputStream is = null;
        byte[] buf = new byte[1024 * 1024];
        int len = 0;
        FileOutputStream fos = null;

        is = response.body().byteStream();

        // 文件目录
        File file = new File(FILE_PATH);
        // mkdir creates only the last folder level, and its result is not checked. If creation
        // fails, the FileOutputStream below throws and the catch reports failure.
        if (!file.exists()) {
            file.mkdir();
        }
        File mFile = new File(FILE_PATH + fileName);

        try {
            fos = new FileOutputStream(mFile);
            long sum = 0;
            long total = response.body().contentLength();// 文件总大小
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Percentage of bytes received so far. For example, 524288 of 2097152 bytes gives
                // 0.25 * 100 = 25.
                int progress = (int) (sum * 1.0f / total * 100);
                Message message = mHandler.obtainMessage(1);
                message.arg1 = progress;
                mHandler.sendMessage(message);
            }
            fos.flush();
            // Message 3 is queued before the finally block's message 2. The handler therefore
            // opens the file first and then dismisses the dialog.
            mHandler.sendEmptyMessage(3);

        } catch (Exception e) {
            // The partial file is removed so that the existence check in onCreate will not treat
            // it as a finished download next time.
            mFile.delete();
            mHandler.sendEmptyMessage(4);
            Log.w("===ee==", e.getMessage());
            e.printStackTrace();
        } finally {
            // Sent on both paths. After a failure the dialog was already closed by message 4, so
            // this second dismiss only repeats it.
            mHandler.sendEmptyMessage(2);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader so it releases the document it opened.
        mTbsReaderView.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 110) {
            if (PerUtil.verifyPermissions(grantResults)) {
                // recreate runs onCreate again. With the permission now granted, the cache check
                // repeats and the download starts.
                recreate();
            } else {
                AndroidUtil.sendToast(mActivity, "读写文件权限未开，请去设置页面打开!");
            }
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }


    // 打开下载好的文件
    private void installApp() {
        File file = new File(FILE_PATH + fileName);
        // Returns quietly if the file is missing, for example after writeFile deleted a partial
        // download.
        if (!file.exists()) return;
        displayFile(FILE_PATH + fileName, fileName);
    }

    // 读取IO，下载文件
    private class downloadAsyncTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            progressDialog.show(); // 显示进度条
        }

        /**
         * Same download loop using HttpURLConnection, with progress sent through publishProgress
         * rather than mHandler. The return value is not read: onPostExecute decides success only
         * from isApkDone.
         */
        @Override
        protected Integer doInBackground(String... params) {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                conn = (HttpURLConnection) new URL(params[0]).openConnection();
                is = conn.getInputStream();
                long contentLength = conn.getContentLength();

                // 文件目录
                File file = new File(FILE_PATH);
                if (!file.exists()) {
                    file.mkdir();
                }
                File mFile = new File(FILE_PATH + fileName);
                fos = new FileOutputStream(mFile);

                byte[] buf = new byte[1024 * 1024];
                int total = 0;
                long sum = 0;
                while ((total = is.read(buf)) != -1) {
                    fos.write(buf, 0, total);
                    sum += total;
                    publishProgress((int) (sum / (float) contentLength * 100));
                    // Stops once the byte count reported by the server has arrived, without
                    // waiting for end of stream.
                    if (sum >= contentLength) {
                        break;
                    }
                }
                fos.flush();

                return 1;
            } catch (Exception e) {
                isApkDone = false;
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]); // 更新进度条
        }

        @Override
        protected void onPostExecute(Integer integer) {
            progressDialog.dismiss(); // 下载完了，取消进度条
            // On failure the flag is reset so a later run starts clean, and the file is not
            // opened.
            if (!isApkDone) {
                AndroidUtil.sendToast(mActivity, "下载失败");
                isApkDone = true;
                return;
            }
            installApp(); // 下载完了，打开文件

        }
    }

}
