/*
 * Saves an image given as an http(s) URL, a file URL or a base64 data URL into a local folder,
 * registers it with the media store and tells the user by toast whether it worked. saveImage picks
 * a path from the string's prefix. URLs go through saveImageFromUrl, which copies local files,
 * streams http URLs that end in an image suffix, and otherwise downloads in the background and
 * takes the suffix from the Content-Type. Each save path asks getImageSaveDir for the target
 * folder, names the file after the current time in milliseconds plus the suffix, then calls
 * scanMediaFile and toast.
 */
package com.galrero.pbmobile.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.config.local.PbCacheManager;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class PbSaveImageUtils {

    private static final String TAG = "PbH5ImageUtils";

    /**
     * The match is case-sensitive and only checks the end of the whole string, so "a.PNG" and
     * "a.png?x=1" both return false; such http URLs are then sent to downloadImage, and a null
     * path throws.
     */
    public static boolean endWithImageTypeSuffix(String path) {
        if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")) {
            return true;
        }
        return false;
    }

    /**
     * Empty or null input does nothing. "https" URLs pass the "http" test, and strings with any
     * other prefix are dropped without a toast.
     */
    public static void saveImage(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (path.startsWith("http") || path.startsWith("file")) {
            saveImageFromUrl(activity, path);
        } else if (path.startsWith("data:image/")) {
            saveImageFromData(activity, path);
        }
    }

    /**
     * Reached only for file URLs; paths without a .jpg, .jpeg or .png ending are ignored without a
     * toast.
     */
    private static void saveImageFromFile(Activity activity, String path) {
        if (!endWithImageTypeSuffix(path)) {
            // 不是图片
            return;
        }

        String suffix = ".jpg";
        String[] split = path.split("\\.");
        if (split.length > 0) {
            suffix = "." + split[split.length - 1];
            Log.d(TAG, "suffix " + suffix);
        }

        String imagePath = path.substring(7);

        //生成本地地址
        File imageSaveDir = getImageSaveDir(activity);
        File saveImageFile = new File(imageSaveDir, System.currentTimeMillis() + "" + suffix);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(imagePath);
            outputStream = new FileOutputStream(saveImageFile);
            byte[] buffer = new byte[1024];
            int count = 0;
            // Copies in 1 KB chunks until read returns -1; the media scan and the success toast
            // run only after the full copy.
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }
            scanMediaFile(activity, saveImageFile);
            toast(activity, true);
        } catch (IOException e) {
            e.printStackTrace();
            toast(activity, false);
        } finally {
            // Both streams are closed here whether or not the copy failed; a failed close is only
            // logged and does not change the toast already shown.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static void saveImageFromUrl(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (path.startsWith("file")) {
            //本地文件情况，从文件url中获取到存储路径
            saveImageFromFile(activity, path);
        } else if (path.startsWith("http")) {
            if (endWithImageTypeSuffix(path)) {
                //http url是带有文件后缀的
                saveImageFromHttpUrl(activity, path);
            } else {
                //http url是不带文件后缀的，先请求拿到文件，再进行保存
                downloadImage(activity, path);
            }
        }
    }

    /**
     * Starts the request through PbAuthAsynHttpClient and returns at once, leaving the result to
     * the callbacks below. sendResponseMessage runs first and fills suffix, which onSuccess then
     * reads to name the file.
     */
    private static void downloadImage(Activity activity, String path) {
        PbAuthAsynHttpClient client = new PbAuthAsynHttpClient();
        client.get(path, new PbBinaryHttpResponseHandler() {

            // Shared between the two callbacks; it stays ".jpg" if the body cannot be read.
            private String suffix = ".jpg";
            @Override
            protected void sendResponseMessage(HttpResponse response) {
                StatusLine status = response.getStatusLine();
                byte[] responseBody = null;
                Header[] contentTypeHeaders = response.getHeaders("Content-Type");
                // Exactly one Content-Type header is required, since the suffix is taken from it;
                // zero or several fail with the status code and a null body.
                if (contentTypeHeaders.length != 1) {
                    sendFailureMessage(new HttpResponseException(status.getStatusCode(), "None, or more than one, Content-Type Header found!"), responseBody);
                    return;
                }

                try {
                    HttpEntity entity = null;
                    HttpEntity temp = response.getEntity();
                    if (temp != null) {
                        // Buffering lets the body be read into a byte array while the entity's
                        // content type stays available below.
                        entity = new BufferedHttpEntity(temp);
                    }
                    responseBody = EntityUtils.toByteArray(entity);

                    String contentType = entity.getContentType().getValue();
                    if (!TextUtils.isEmpty(contentType)) {
                        // Drops any parameters and keeps the subtype, e.g. "image/png;
                        // charset=UTF-8" gives "image/png", then ".png".
                        String[] split = contentType.split(";")[0].trim().split("/");
                        suffix = "." + split[split.length - 1];
                    }
                } catch (IOException e) {
                    sendFailureMessage(e, (byte[]) null);
                    return;
                }

                // The status is checked only after the body is read, so a 3xx, 4xx or 5xx response
                // still reaches onFailure, carrying its body.
                if (status.getStatusCode() >= 300) {
                    sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
                } else {
                    sendSuccessMessage(status.getStatusCode(), responseBody);
                }
            }

            @Override
            public void onSuccess(byte[] data) {
                //生成本地地址
                File imageSaveDir = getImageSaveDir(activity);
                File saveImageFile = new File(imageSaveDir, System.currentTimeMillis() + "" + suffix);
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(saveImageFile);
                    // An empty or null body still leaves an empty file, which is scanned and
                    // reported as saved.
                    if (data != null && data.length > 0) {
                        fileOutputStream.write(data);
                        fileOutputStream.flush();
                    }
                    scanMediaFile(activity, saveImageFile);
                    toast(activity, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    toast(activity, false);
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Covers the header, read and status failures raised in sendResponseMessage, each
                // shown to the user as a failed save.
                Log.e(TAG, "onFailure: " + e.getMessage());
                toast(activity, false);
            }
        });
    }

    private static void saveImageFromHttpUrl(Activity activity, String path) {

        String suffix = ".jpg";
        String[] split = path.split("\\.");
        if (split.length > 0) {
            suffix = "." + split[split.length - 1];
            Log.d(TAG, "saveImageFromGetUrl suffix " + suffix);
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL requestURL = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) requestURL.openConnection();
            // Only the connect step has a 5000 ms limit. For an error status getInputStream
            // throws, and the outer catch turns that into a failure toast.
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            inputStream = connection.getInputStream();

            //生成本地地址
            File imageSaveDir = getImageSaveDir(activity);
            File saveImageFile = new File(imageSaveDir, System.currentTimeMillis() + "" + suffix);

            try {
                outputStream = new FileOutputStream(saveImageFile);
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }
                scanMediaFile(activity, saveImageFile);
                toast(activity, true);
            } catch (IOException e) {
                e.printStackTrace();
                toast(activity, false);
            } finally {
                try {
                    inputStream.close();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            toast(activity, false);
            e.printStackTrace();
        }

    }

    /**
     * 通知系统，更新保存的文件到系统相册
     */
    private static void scanMediaFile(Activity activity, File saveImageFile) {
        // Files saved outside the public DCIM folder, which happens when storage permission is
        // missing, are also inserted into the MediaStore image collection so they show in the
        // gallery. DCIM files rely only on the scan broadcast below.
        if (!saveImageFile.getAbsolutePath().contains(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath())) {
            //建立一个文件就更新到系统相册
            try {
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), saveImageFile.getAbsolutePath(), "", "");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Sent for every saved file, asking the media scanner to index the file at its path.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(saveImageFile));
        activity.sendBroadcast(intent);
    }

    /**
     * 获取存储的文件夹
     */
    private static File getImageSaveDir(Activity activity) {
        // Both read and write external storage must be granted; one missing permission switches to
        // the app cache folder.
        boolean havePermission = true;
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                havePermission = false;
                break;
            }
        }

        String path;
        if (havePermission) {//拥有读写权限，存储系统相册
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "h5_image" + File.separator;
        } else {//缺失读写权限，存储缓存路径
            path = PbCacheManager.getInstance().getPbMobileCacheDir() + File.separator + "h5_image" + File.separator;
        }
        File imageDir = new File(path);
        // The result of mkdirs is not checked, so a folder that cannot be made shows up later as
        // an IOException when the file is opened, giving a failure toast.
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        return imageDir;
    }

    /**
     * Posts to the UI thread so it can be called from worker threads and network callbacks; save
     * picks the success or failure message.
     */
    public static void toast(final Activity activity, final boolean save) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, save ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only after the decoded bytes are written and scanned. A string with no comma,
     * or with no semicolon before the comma, throws inside the try and returns false with a
     * failure toast.
     */
    public static boolean saveImageFromData(Activity activity, String imageData) {
        File file = getImageSaveDir(activity);

        try {
            //解析图片格式，例如：data:image/png;base64,后面是图片的base64值
            String prefix = imageData.substring(0, imageData.indexOf(","));     //data:image/png;base64
            String suffix = prefix.substring(prefix.indexOf("/") + 1, prefix.indexOf(";"));     //png
            file = new File(file, System.currentTimeMillis() + "." + suffix);//在指定目录创建文件

            String imageBase64 = imageData.substring(imageData.indexOf(",") + 1);    //图片内容
            // Base64.DEFAULT accepts line breaks in the payload; malformed base64 throws
            // IllegalArgumentException, which is caught below.
            byte[] decode = Base64.decode(imageBase64, Base64.DEFAULT);//Base64解码
            for (int i = 0; i < decode.length; ++i) {
                if (decode[i] < 0) {
                    decode[i] += 256;
                }
            }
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(decode);
            outputStream.flush();
            outputStream.close();
            scanMediaFile(activity, file);
            toast(activity, true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            toast(activity, false);
            return false;
        }

    }

}
