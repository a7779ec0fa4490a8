/*
 * Carries out four operations on files in a fixed folder under external storage: checking that a
 * file exists, downloading one, sharing one through a chooser, and deleting one. Each result goes
 * back to the caller as message 1000 on the given Handler, with a Bundle holding functionNO and
 * errorCode ("0" on success, "-100001" on any failure). Each public method first checks its
 * arguments, then asks for storage permission; the real work runs only in onGranted, and denial or
 * cancel report failure. File names pass through resolveInDirectory, which refuses names that
 * resolve outside the folder. Downloads go through an asynchronous HTTP handler that buffers the
 * body, derives an extension from Content-Type, screens JSON error replies and then writes the
 * bytes to the file.
 */
package com.galrero.pbmobile.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.uimanager.data.ocrsdk.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class PbFileSendManager {
    /**
     * Folder name appended to the external storage root; every operation builds the same path from
     * it.
     */
    public static final String PB_FILE_SEND_DIR = "PbMobileSend";

    /**
     * 查询文件是否存在（308001）
     */
    public static void isFileExist(Activity activity, Handler msgHandler, String fileName) {
        // A null activity or handler, or an empty name, returns without sending any message, so
        // the caller gets no reply at all.
        if (activity == null || msgHandler == null) {
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        // Only one of the three callbacks runs for a given request, and each sends exactly one
        // reply for 308001.
        PermissionApplyHelper.AfterPermission afterPermission = new PermissionApplyHelper.AfterPermission() {
            @Override
            public void onGranted() {
                String sdCard = Environment.getExternalStorageDirectory() + File.separator + PB_FILE_SEND_DIR;
                // A name that resolves outside the folder, such as "../x.pdf", yields null and is
                // reported as not existing.
                File file = resolveInDirectory(sdCard, fileName);
                Bundle bundle = new Bundle();
                bundle.putInt("functionNO", 308001);
                if (file != null && file.exists()) {
                    bundle.putString("errorCode", "0");
                } else {
                    bundle.putString("errorCode", "-100001");
                }
                Utils.sendMsg(msgHandler, 1000, bundle);
            }

            @Override
            public void onNoGranted() {
                Bundle bundle = new Bundle();
                bundle.putInt("functionNO", 308001);
                bundle.putString("errorCode", "-100001");
                Utils.sendMsg(msgHandler, 1000, bundle);

            }

            @Override
            public void onCancel() {
                Bundle bundle = new Bundle();
                bundle.putInt("functionNO", 308001);
                bundle.putString("errorCode", "-100001");
                Utils.sendMsg(msgHandler, 1000, bundle);
            }
        };
        // The request comes last because the callback may fire later; this method returns before
        // any result is sent.
        requestStoragePermission(activity, afterPermission);
    }

    /**
     * 下载文件（308002）
     */
    public static void downLoadFile(Activity activity, Handler msgHandler, String fileName, String url) {
        if (activity == null || msgHandler == null) {
            return;
        }
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(url)) {
            return;
        }
        PermissionApplyHelper.AfterPermission afterPermission = new PermissionApplyHelper.AfterPermission() {
            @Override
            public void onGranted() {
                String externalStorage = Environment.getExternalStorageDirectory() + File.separator + PB_FILE_SEND_DIR;
                // The folder must exist before the download writes into it, since FileOutputStream
                // cannot create a missing parent directory.
                ensureDirectory(externalStorage);
                // No message is sent here; the response handler sends the 308002 reply once the
                // download finishes or fails.
                downloadToFile(activity, msgHandler, fileName, url);
            }

            @Override
            public void onNoGranted() {
                Bundle bundle = new Bundle();
                bundle.putInt("functionNO", 308002);
                bundle.putString("errorCode", "-100001");
                Utils.sendMsg(msgHandler, 1000, bundle);

            }

            @Override
            public void onCancel() {
                Bundle bundle = new Bundle();
                bundle.putInt("functionNO", 308002);
                bundle.putString("errorCode", "-100001");
                Utils.sendMsg(msgHandler, 1000, bundle);
            }
        };
        requestStoragePermission(activity, afterPermission);
    }

    /**
     * 发送文件（308003）
     */
    public static void sendFile(Activity activity, Handler msgHandler, String fileName) {
        if (activity == null || msgHandler == null) {
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        PermissionApplyHelper.AfterPermission afterPermission = new PermissionApplyHelper.AfterPermission() {
            @Override
            public void onGranted() {
                String sdCard = Environment.getExternalStorageDirectory() + File.separator + PB_FILE_SEND_DIR;
                ensureDirectory(sdCard);
                Bundle bundle = new Bundle();
                bundle.putInt("functionNO", 308003);

                File file = resolveInDirectory(sdCard, fileName);
                if (file != null && file.exists()) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The Uri is built with the activity currently on top of PbActivityStack,
                        // not with the activity passed in.
                        Uri videoUri = PbActivityUtils.getUriFromFile(PbActivityStack.getInstance().currentActivity(), file);
                        // The check is case-sensitive, so only names ending in lowercase ".pdf"
                        // get the PDF type; everything else is sent as any type.
                        if (fileName.endsWith(".pdf")) {
                            intent.setType("application/pdf");
                        } else {
                            intent.setType("*/*");
                        }
                        // Without this read grant, the app picked in the chooser could not open
                        // the Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        activity.startActivity(Intent.createChooser(intent, "发送文件"));
                        // "0" here means only that the chooser was started, not that the file
                        // actually reached another app.
                        bundle.putString("errorCode", "0");
                    } catch (Throwable e) {
                        e.printStackTrace();
                        bundle.putString("errorCode", "-100001");
                    }
                } else {
                    bundle.putString("errorCode", "-100001");
                }
                Utils.sendMsg(msgHandler, 1000, bundle);

            }

            @Override
            public void onNoGranted() {
                Bundle bundle = new Bundle();
                bundle.putInt("functionNO", 308003);
                bundle.putString("errorCode", "-100001");
                Utils.sendMsg(msgHandler, 1000, bundle);

            }

            @Override
            public void onCancel() {
                Bundle bundle = new Bundle();
                bundle.putInt("functionNO", 308003);
                bundle.putString("errorCode", "-100001");
                Utils.sendMsg(msgHandler, 1000, bundle);
            }
        };
        requestStoragePermission(activity, afterPermission);
    }

    /**
     * 删除文件（308004）
     */
    public static void deleteFile(Activity activity, Handler msgHandler, String fileName) {
        if (activity == null || msgHandler == null) {
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        PermissionApplyHelper.AfterPermission afterPermission = new PermissionApplyHelper.AfterPermission() {
            @Override
            public void onGranted() {
                String sdCard = Environment.getExternalStorageDirectory() + File.separator + PB_FILE_SEND_DIR;
                Bundle bundle = new Bundle();
                bundle.putInt("functionNO", 308004);
                try {
                    File file = resolveInDirectory(sdCard, fileName);
                    if (file == null) {
                        bundle.putString("errorCode", "-100001");
                    } else {
                        // Only an existing regular file is deleted; a directory name, a missing
                        // file or a failed delete all report -100001.
                        if (file.exists() && file.isFile() && file.delete()) {
                            bundle.putString("errorCode", "0");
                        } else {
                            bundle.putString("errorCode", "-100001");
                        }
                    }
                } catch (Exception e) {
                    bundle.putString("errorCode", "-100001");
                }
                Utils.sendMsg(msgHandler, 1000, bundle);

            }

            @Override
            public void onNoGranted() {
                Bundle bundle = new Bundle();
                bundle.putInt("functionNO", 308004);
                bundle.putString("errorCode", "-100001");
                Utils.sendMsg(msgHandler, 1000, bundle);
            }

            @Override
            public void onCancel() {
                Bundle bundle = new Bundle();
                bundle.putInt("functionNO", 308004);
                bundle.putString("errorCode", "-100001");
                Utils.sendMsg(msgHandler, 1000, bundle);
            }
        };
        requestStoragePermission(activity, afterPermission);
    }

    /**
     * All four operations share this request for read and write storage, passing a rationale text,
     * a settings hint and the "filesend" key to PermissionApplyHelper.
     */
    private static void requestStoragePermission(Activity activity, PermissionApplyHelper.AfterPermission afterPermission) {
        String des = "为了保证您的文件发送功能正常使用，需要您对【存储】权限进行授权";
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String permissionTitle = "为保证功能的正常使用，请在设置-应用--权限中确保已经开启[存储]权限。";
        PermissionApplyHelper.applyPermissionWithDescribe(activity, des, "filesend", permissions, permissionTitle, true, afterPermission);
    }

    /**
     * mkdir creates only the last path segment and its result is ignored, so a failure here shows
     * up later as a failed write.
     */
    private static void ensureDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdir();
        }
    }

    /**
     * Both paths are canonicalized first, so ".." segments and links are resolved before
     * comparing. With base <root>/PbMobileSend, "a/../b.pdf" becomes <root>/PbMobileSend/b.pdf and
     * is returned; "../x" becomes <root>/x and is rejected; an empty name resolves to the base
     * itself, which lacks the trailing separator and is rejected. The separator in the prefix also
     * rejects a sibling such as <root>/PbMobileSendX.
     */
    private static File resolveInDirectory(String directoryPath, String fileName) {
        try {
            File base = new File(directoryPath).getCanonicalFile();
            File file = new File(base, fileName).getCanonicalFile();
            if (file.getPath().startsWith(base.getPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            // A canonicalization error gives null, which every caller treats as failure.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A new client and handler are made for each download. The handler overrides
     * sendResponseMessage so it can record the Content-Type before onSuccess runs.
     */
    private static void downloadToFile(Activity activity, Handler msgHandler, String fileName, String url) {
        PbAuthAsynHttpClient httpClient = new PbAuthAsynHttpClient();
        PbBinaryHttpResponseHandler responseHandler = new PbBinaryHttpResponseHandler() {
            // Default kept when Content-Type is empty; it lives on the handler instance, so
            // onSuccess sees the value set while the response was read.
            private String extension = ".pdf";

            @Override
            protected void sendResponseMessage(HttpResponse response) {
                StatusLine status = response.getStatusLine();
                // Exactly one Content-Type header is required; zero or several fail before the
                // body is read.
                if (response.getHeaders("Content-Type").length != 1) {
                    sendFailureMessage(new HttpResponseException(status.getStatusCode(),
                            "None, or more than one, Content-Type Header found!"), (byte[]) null);
                    return;
                }
                byte[] responseBody = null;
                try {
                    HttpEntity entity = null;
                    HttpEntity temp = response.getEntity();
                    if (temp != null) {
                        // Buffering reads the whole body into memory so the bytes and the content
                        // type can both be taken from the same entity.
                        entity = new BufferedHttpEntity(temp);
                    }
                    responseBody = EntityUtils.toByteArray(entity);
                    String contentType = entity.getContentType().getValue();
                    if (!TextUtils.isEmpty(contentType)) {
                        // Keeps the subtype as the extension, e.g. "application/json;
                        // charset=utf-8" becomes "application/json", then "json", then ".json";
                        // "application/pdf" gives ".pdf".
                        String[] split = contentType.split(";")[0].trim().split("/");
                        extension = "." + split[split.length - 1];
                    }
                } catch (IOException e) {
                    sendFailureMessage(e, (byte[]) null);
                    return;
                }

                // Status codes of 300 or above fail with the body attached; anything lower is
                // passed on as success with the buffered bytes.
                if (status.getStatusCode() >= 300) {
                    sendFailureMessage(new HttpResponseException(status.getStatusCode(),
                            status.getReasonPhrase()), responseBody);
                } else {
                    sendSuccessMessage(status.getStatusCode(),  responseBody);
                }
            }

            @Override
            public void onSuccess(byte[] nData) {
                // A JSON reply is read as an error envelope. A negative integer errcode reports
                // failure without writing anything, while a non-negative one falls through and the
                // JSON text itself is saved to the file. A missing errcode, a non-object body or
                // any parse error is caught and reported as failure.
                if (!TextUtils.isEmpty(extension) && extension.endsWith(".json")) {
                    try {
                        String json = new String(nData);
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject authResult = (JSONObject) JSONValue.parse(json);
                            int errcode = (Integer) authResult.get("errcode");
                            authResult.getAsString("errmsg");
                            if (errcode < 0) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("functionNO", 308002);
                                bundle.putString("errorCode", "-100001");
                                Utils.sendMsg(msgHandler, 1000, bundle);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("functionNO", 308002);
                        bundle.putString("errorCode", "-100001");
                        Utils.sendMsg(msgHandler, 1000, bundle);
                        return;
                    }
                }
                // The name is checked again at write time; if it resolves outside the folder,
                // failure is reported and nothing is written.
                String sdCardDir = Environment.getExternalStorageDirectory() + File.separator + PB_FILE_SEND_DIR;
                File file = resolveInDirectory(sdCardDir, fileName);
                if (file == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("functionNO", 308002);
                    bundle.putString("errorCode", "-100001");
                    Utils.sendMsg(msgHandler, 1000, bundle);
                    return;
                }
                FileOutputStream fos = null;
                try {
                    // Opening the stream creates or truncates the file, so an empty body leaves a
                    // zero-length file and still reports success.
                    fos = new FileOutputStream(file);
                    if (null != nData && nData.length > 0) {
                        fos.write(nData);
                        fos.flush();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("functionNO", 308002);
                    bundle.putString("errorCode", "0");
                    Utils.sendMsg(msgHandler, 1000, bundle);
                } catch (IOException e) {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putInt("functionNO", 308002);
                    bundle.putString("errorCode", "-100001");
                    Utils.sendMsg(msgHandler, 1000, bundle);
                } finally {
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Bundle bundle = new Bundle();
                bundle.putInt("functionNO", 308002);
                bundle.putString("errorCode", "-100001");
                Utils.sendMsg(msgHandler, 1000, bundle);
                Log.e("FileSendManager", "onFailure: " + e.getMessage());
            }

        };
        // The call returns at once; the reply is sent later from the handler callbacks.
        httpClient.download(url, responseHandler);
    }
}
