/*
 * Hosts a hybrid user-center web page and bridges it to native code. onPreCreated lays out the
 * view, builds the PbEngine JS bridge and loads the intent's "url", while handleMessage reacts to
 * engine messages by logging out on code 5000. The inner chrome client turns page alerts, confirms
 * and geolocation prompts into native dialogs, and starts file uploads by storing the WebView's
 * callback in a field. For uploads, handleFileChooser and requestPermissionsAndChoose gate on
 * permissions before launching a picker or camera intent, which records the expected capture file
 * path. onActivityResult then routes by request code, hands a Uri (or null) back to the stored
 * callback and clears it.
 */
package com.galrero.pbmobile.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.rxpermissions2.PbPerimissionsDialogHelper;
import com.galrero.pbmobile.utils.rxpermissions2.Permission;
import com.galrero.pbmobile.utils.rxpermissions2.RxPermissions;
import com.galrero.uimanager.data.PbGlobalData;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

import net.minidev.json.JSONObject;

/**
 * <p>
 * 描述:个人中心
 */
public class PbUserCenterActivity extends PbHybridBaseActivity {
    /**
     * Set from the intent's "url" extra in loadUrl, then parsed by the engine before loading.
     */
    private String url;

    /**
     * Holds only the latest permission subscription, so onDestroy can dispose it and stop the
     * consumer running on a destroyed activity.
     */
    private Disposable permissionDisposable;
    /**
     * Pending callback from the legacy openFileChooser path; set before launching
     * REQUEST_SINGLE_FILE and set to null once handleSingleFileResult delivers a value.
     */
    private ValueCallback<Uri> singleFileCallback;
    /**
     * Pending callback from onShowFileChooser; each exit path (dialog cancel, permission denial,
     * activity result) delivers a value and nulls it so the WebView can open another chooser.
     */
    private ValueCallback<Uri[]> multiFileCallback;

    /**
     * Request codes that onActivityResult uses to pick which callback field receives the result.
     */
    private static final int REQUEST_SINGLE_FILE = 1003;
    private static final int REQUEST_MULTI_FILE = 1004;

    /**
     * Written as a side effect when a capture intent is built, then read by the result handlers as
     * the fallback when the returned intent carries no data Uri.
     */
    private String cameraImagePath;
    private String cameraVideoPath;

    /**
     * Only msg.what decides the action; code 5000 with a non-empty "PbKey_H5_APP_RESTART" value
     * shows a toast, logs out through PbRegisterManager and finishes, while any other code is
     * ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        int reservId = bundle.getInt("reservId");

        int function = bundle.getInt("functionNO");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");

        switch (msg.what) {
            case 5000: {
                String key = bundle.getString("PbKey_H5_APP_RESTART");
                // A missing or empty key means no logout and the activity stays open.
                if(TextUtils.isEmpty(key)){
                    return;
                }
                Toast.makeText(PbUserCenterActivity.this, R.string.PB_EXIT_LOGIN, Toast.LENGTH_SHORT).show();
                PbRegisterManager.getInstance().logoutRegister();
                finish();
            }
            break;
            default:
                break;
        }
    }


    /**
     * Order matters: the layout must be set before initViews looks up the web view, and mPagerId
     * must be assigned before initEngine uses it as owner and receiver and loads the page.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();

        setContentView(R.layout.pb_public_webview_activity);
        mPagerId = 905002;
        // The base class is given the same handler, so messages it handles and engine messages
        // share one queue.
        mBaseHandler = mHandler;
        initViews();
        initEngine();
    }

    private void initViews() {
        mPbWebView = (PbWebView) findViewById(R.id.pbwv);
    }

    private void initEngine() {
        mOwner = mPagerId;
        mReceiver = mPagerId;
        // Owner and receiver both equal the page id, and mHandler is passed so messages posted by
        // the engine come back through this activity's handler.
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this);

        // Exposes the engine to page JavaScript under the global name "pbE".
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setHQListener(mHQlistenerH5);
        // Replaces the default chrome client so dialogs and file choosers are handled natively by
        // the class below.
        mPbWebView.setWebChromeClient(new PbWebViewBaseChromeClient(this));
        loadUrl();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPbWebView != null) {
            mPbWebView.onPageHide();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-points the engine at this page's id on every resume. Because onResume also runs after
        // returning from the picker or camera, the page is reloaded and shown again then too.
        mPbEngine.setOwnerAndReceiver(mPagerId, mPagerId);
        if (mPbWebView != null) {
            mPbWebView.doReload();
            mPbWebView.onPageShow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a still-pending permission request from delivering into this activity after
        // destruction.
        if(permissionDisposable != null && !permissionDisposable.isDisposed()){
            permissionDisposable.dispose();
        }
        if (mPbWebView != null) {
            // Child views are removed before the web view itself is destroyed.
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    private void loadUrl() {

        // Precondition: the intent must carry a non-null "url" extra, since contains is called on
        // it directly.
        url = getIntent().getStringExtra("url");
        // FLAG_SECURE blocks screenshots and screen capture while a url containing "reg-one.html"
        // is shown; otherwise the flag is cleared explicitly.
        if (url.contains("reg-one.html")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        mPbWebView.loadUrl(mPbEngine.parseUrl(url));
    }

    /**
     * Non-static inner class, so it can write the activity's callback fields and start activities
     * for result.
     */
    class PbWebViewBaseChromeClient extends WebChromeClient {
        private static final String TAG = "PbWebViewBaseChromeClie";

        private Context context;

        public PbWebViewBaseChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
            // The dialog answers asynchronously; invoke passes the origin, the allow/deny choice
            // and false for retain, so the choice is not remembered across prompts.
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(origin + " 请求获取您的位置信息")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("允许", v -> callback.invoke(origin, true, false))
                    .setNegativeButton("拒绝", v -> callback.invoke(origin, false, false))
                    .show();

            super.onGeolocationPermissionsShowPrompt(origin, callback);

        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Returning true tells the WebView the app shows the dialog itself, so the JsResult
            // must be resolved; the dialog is non-cancelable so that one of its two buttons always
            // calls confirm or cancel.
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.cancel();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Same pattern as the confirm dialog but with a single button, so the result is always
            // confirmed.
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    })
                    .show();
            return true;
        }

        /**
         * These overloads are not annotated as overrides; this three-argument form and the
         * one-argument form both funnel into the two-argument version, which ignores the accept
         * type and capture hint.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            Log.d(TAG, "openFileChooser: 4+");
            openFileChooser(valueCallback, acceptType);

        }

        public void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
            Log.d(TAG, "openFileChooser: 3+");
            // Always builds a gallery picker with createFileChooserIntent(false, false), skipping
            // the permission checks used by the newer path.
            singleFileCallback = callback;
            Intent i = createFileChooserIntent(false, false);
            startActivityForResult(i, REQUEST_SINGLE_FILE);
        }

        public void openFileChooser(ValueCallback<Uri> callback) {
            Log.d(TAG, "openFileChooser: 3");
            openFileChooser(callback, "");
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            Log.d(TAG, "onShowFileChooser: 5+ ");
            boolean capture = false;
            boolean acceptVideoTypeExist = true;
            if (fileChooserParams != null) {
                //get accept arrays, see if accept types contain video
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                //see if capture is enabled
                capture = fileChooserParams.isCaptureEnabled();
                if (capture) {
                    Log.d(TAG, "onShowFileChooser: 5+ isCaptureEnabled" + capture);
                }
                //if accept is video and capture is enabled, it will also offer recording a video
                acceptVideoTypeExist = false;
                if (acceptTypes != null) {
                    for (String type : acceptTypes) {
                        if (type != null && type.contains("video")) {
                            acceptVideoTypeExist = true;
                            break;
                        }
                    }
                }
            }
            multiFileCallback = filePathCallback;
            // The result of handleFileChooser is always true, which commits this class to
            // eventually calling filePathCallback.
            return handleFileChooser(filePathCallback, acceptVideoTypeExist, capture);
        }
    }

    /**
     * Picks a preference flag and explanation text by capture mode. If that flag is already set or
     * all needed permissions are granted, it requests permissions and opens the chooser directly;
     * otherwise it first shows an explanation dialog. The flags are only read here.
     */
    private boolean handleFileChooser(ValueCallback<Uri[]> filePathCallback,
                                      boolean acceptVideoTypeExist, boolean capture) {
        boolean isMessageWarned = false;
        String message = "";
        if (capture) {
            isMessageWarned = PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.application",
                    "showed_camera_permission_alert_pref", false);
            message = "尊敬的用户，在以下业务中需要使用相机权限和存储权限:\n 更换头像:用户通过拍摄更换头像时需获取相机权限和存储权限";
        } else {
            isMessageWarned = PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.application",
                    "showed_camera_select_permission_alert_pref", false);
            message = "尊敬的用户，在以下业务中需要使用存储权限:\n 更换头像:用户通过选择照片更换头像时需获取存储权限";
        }
        boolean isPermissonOK = hasRequiredPermissions(acceptVideoTypeExist, capture);
        if (isMessageWarned || isPermissonOK) {
            requestPermissionsAndChoose(filePathCallback, acceptVideoTypeExist, capture);
        } else {
            new PbAlertDialog(this).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("去允许", view -> {
                        // The lambda captures filePathCallback, though the later result is
                        // delivered through the multiFileCallback field.
                        onPermissionAllowed(filePathCallback, acceptVideoTypeExist, capture, view);
                    })
                    .setNegativeButton("取消", view -> onPermissionDenied(view))
                    .setMsg(message)
                    .setTitle("提示")
                    .show();
        }
        return true;
    }


    /**
     * Just continues into the permission request; the view argument is not used.
     */
    private void onPermissionAllowed(ValueCallback callback,
                                     boolean acceptVideoTypeExist, boolean capture, View view) {

        requestPermissionsAndChoose(callback, acceptVideoTypeExist, capture);

    }

    /**
     * Cancelling the explanation dialog delivers null, which releases the WebView's pending
     * chooser.
     */
    private void onPermissionDenied(View view) {
        if (multiFileCallback != null) {
            multiFileCallback.onReceiveValue(null);
            multiFileCallback = null;
        }
    }

    /**
     * Needed sets: capture with video is camera, record audio and read/write storage; capture
     * alone is camera and storage; otherwise storage only. Returns false at the first permission
     * not granted.
     */
    private boolean hasRequiredPermissions(boolean acceptVideoTypeExist, boolean capture) {
        if (capture) {
            if (acceptVideoTypeExist) {
                String permission[] = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest
                        .permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                for (String s : permission) {
                    //查询某个权限
                    int checkPermission = ActivityCompat.checkSelfPermission(PbUserCenterActivity.this, s);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            } else {
                String permission[] = {Manifest.permission.CAMERA, Manifest.permission
                        .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                for (String s : permission) {
                    //查询某个权限
                    int checkPermission = ActivityCompat.checkSelfPermission(PbUserCenterActivity.this, s);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            String permission[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String s : permission) {
                //查询某个权限
                int checkPermission = ActivityCompat.checkSelfPermission(this, s);
                if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }


    /**
     * requestEachCombined emits one combined Permission, granted only when every listed permission
     * is granted. A grant launches the chooser under REQUEST_MULTI_FILE; a denial may show a
     * settings dialog and always delivers null to multiFileCallback.
     */
    private void requestPermissionsAndChoose(ValueCallback<Uri[]> callback, boolean
            acceptVideoTypeExist, boolean capture) {
        if (capture) {
            if (acceptVideoTypeExist) {
                permissionDisposable = new RxPermissions(this).requestEachCombined(Manifest.permission.CAMERA, Manifest.permission
                        .RECORD_AUDIO, Manifest
                        .permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.granted) {
                                    Intent i = createFileChooserIntent(acceptVideoTypeExist, capture);
                                    startActivityForResult(i, REQUEST_MULTI_FILE);
                                } else {

                                    // With the global alert switch on, a detailed message with the
                                    // app name is shown; otherwise the settings dialog only
                                    // appears when no rationale should be shown, i.e. after the
                                    // user chose not to be asked again.
                                    if (PbGlobalData.getInstance().isPermissionNeedAlert()) {
                                        String strAppname = "";
                                        // If the app name cannot be read, the message is built
                                        // with an empty name.
                                        try {
                                            strAppname = PbUserCenterActivity.this.getResources().getString(R.string.IDS_APP_NAME);
                                        } catch (Exception e) {

                                        }
                                        String description = PbGlobalData.getInstance().getPermissionAlertMsgCamera(strAppname) + "\n\n" + PbGlobalData.getInstance().getPermissionAlertMsgMic(strAppname);
                                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbUserCenterActivity.this, true, description);
                                    } else if (!permission.shouldShowRequestPermissionRationale) {
                                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbUserCenterActivity.this, false, "相机");
                                    }

                                    if (multiFileCallback != null) {
                                        multiFileCallback.onReceiveValue(null);
                                        multiFileCallback = null;
                                    }
                                }
                            }
                        });
            } else {
                permissionDisposable = new RxPermissions(this).requestEachCombined(Manifest.permission.CAMERA, Manifest.permission
                        .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {


                                if (permission.granted) {
                                    // Passing false here is equivalent to the outer flag, which is
                                    // already false in this branch.
                                    Intent i = createFileChooserIntent(false, capture);
                                    startActivityForResult(i, REQUEST_MULTI_FILE);
                                } else {

                                    if (PbGlobalData.getInstance().isPermissionNeedAlert()) {
                                        String strAppname = "";
                                        try {
                                            strAppname = PbUserCenterActivity.this.getResources().getString(R.string.IDS_APP_NAME);
                                        } catch (Exception e) {

                                        }
                                        // This branch requests no microphone permission, so only
                                        // the camera message is shown.
                                        String description = PbGlobalData.getInstance().getPermissionAlertMsgCamera(strAppname);
                                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbUserCenterActivity.this, true, description);
                                    } else if (!permission.shouldShowRequestPermissionRationale) {
                                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbUserCenterActivity.this, false, "相机");
                                    }

                                    if (multiFileCallback != null) {
                                        multiFileCallback.onReceiveValue(null);
                                        multiFileCallback = null;
                                    }
                                }
                            }
                        });
            }
        } else {
            permissionDisposable = new RxPermissions(this).requestEachCombined(Manifest.permission
                    .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                // In this branch capture is false, so the intent built is always
                                // the image gallery picker.
                                Intent i = createFileChooserIntent(acceptVideoTypeExist, capture);
                                startActivityForResult(i, REQUEST_MULTI_FILE);
                            } else {

                                if (PbGlobalData.getInstance().isPermissionNeedAlert()) {
                                    String strAppname = "";
                                    try {
                                        strAppname = PbUserCenterActivity.this.getResources().getString(R.string.IDS_APP_NAME);
                                    } catch (Exception e) {

                                    }
                                    String description = PbGlobalData.getInstance().getPermissionAlertMsgStorage(strAppname);
                                    PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbUserCenterActivity.this, true, description);
                                } else if (!permission.shouldShowRequestPermissionRationale) {
                                    PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbUserCenterActivity.this, false, "存储");
                                }

                                if (multiFileCallback != null) {
                                    multiFileCallback.onReceiveValue(null);
                                    multiFileCallback = null;
                                }
                            }
                        }
                    });
        }
    }

    private Intent createFileChooserIntent(boolean acceptVideoTypeExist, boolean capture) {
        Intent contentSelectionIntent = new Intent();
        Intent intent;
        if (!capture) {
            contentSelectionIntent.setAction(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");
            intent = new Intent(Intent.ACTION_CHOOSER);
            intent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            intent.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
        } else {
            if (acceptVideoTypeExist) {
                //take a photo or record a video
                intent =
                        createChooserIntent(createImageCaptureIntent(), createVideoCaptureIntent());
            } else {
                //open a camera to take photo
                intent = createChooserIntent(createImageCaptureIntent());
            }
            if (intent != null) {
                intent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                intent.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
            }
        }
        return intent;
    }

    /**
     * Ensures DCIM/browser-photos exists and points the camera at a new "<millis>.jpg" there,
     * storing that path in cameraImagePath for the result handler.
     */
    private Intent createImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File fileDcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraFile = new File(fileDcim.getAbsolutePath()
                + File.separator + "browser-photos");
        if (!cameraFile.exists()) {
            cameraFile.mkdirs();
        }
        cameraImagePath = cameraFile.getAbsolutePath()
                + File.separator + System.currentTimeMillis() + ".jpg";
        // The Uri comes from PbActivityUtils.getUriFromFile, while the result handlers build the
        // returned Uri with Uri.fromFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PbActivityUtils.getUriFromFile(this, new File(cameraImagePath)));
        return intent;
    }

    private Intent createVideoCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // EXTRA_VIDEO_QUALITY 1 requests high quality; EXTRA_DURATION_LIMIT caps recording at 30
        // seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);

        File fileDcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File cameraFile = new File(fileDcim.getAbsolutePath()
                + File.separator + "browser-photos");
        cameraFile.mkdirs();
        // For the photo-or-video chooser both this and cameraImagePath are set, and the result
        // handler decides which file to return by which one exists.
        cameraVideoPath = cameraFile.getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".mp4";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PbActivityUtils.getUriFromFile(this, new File(cameraVideoPath)));
        return intent;
    }


    /**
     * The given intents become the chooser's initial options; the caller adds EXTRA_INTENT and the
     * title.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes are left to the superclass call above.
        if (requestCode == REQUEST_SINGLE_FILE) {
            handleSingleFileResult(requestCode, resultCode, intent);
        } else if (requestCode == REQUEST_MULTI_FILE) {
            handleMultiFileResult(requestCode, resultCode, intent);
        }
    }

    /**
     * A non-OK result delivers null. An OK result uses the returned data Uri; if there is none, it
     * falls back to the last camera image path when that file exists, otherwise null is delivered.
     */
    private void handleSingleFileResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            if (singleFileCallback != null) {
                singleFileCallback.onReceiveValue(null);
                singleFileCallback = null;
            }
        } else {
            if (singleFileCallback == null) {
                return;
            }
            Uri result = intent == null ? null : intent.getData();
            if (result == null) {
                if (cameraImagePath == null) {
                    // Replaced with an empty string so new File does not throw on a null path.
                    cameraImagePath = "";
                }
                File cameraFile = new File(cameraImagePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Asks the media scanner to index the captured file so galleries can see it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            singleFileCallback.onReceiveValue(result);
            singleFileCallback = null;
        }
    }

    /**
     * Same flow as the single-file case, but the fallback checks the image path first and then the
     * video path. Example: in the photo-or-video chooser the user records a video, so the image
     * file is missing and the .mp4 path is returned.
     */
    private void handleMultiFileResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            if (multiFileCallback != null) {
                multiFileCallback.onReceiveValue(null);
                multiFileCallback = null;
            }
        } else {
            if (multiFileCallback == null) {
                return;
            }

            Uri result = intent == null ? null : intent.getData();
            if (result == null) {
                if (cameraImagePath == null) {
                    cameraImagePath = "";
                }
                File cameraFile = new File(cameraImagePath);
                PbLog.d("onActivityResult", "cameraFile=" + cameraFile + ",exists=" + cameraFile.exists());
                if (!cameraFile.exists()) {
                    if (cameraVideoPath == null) {
                        cameraVideoPath = "";
                    }
                    cameraFile = new File(cameraVideoPath);
                    PbLog.d("onActivityResult", "cameraFile=" + cameraFile + ",exists=" + cameraFile.exists());
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                } else {
                    result = Uri.fromFile(cameraFile);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            if (result != null) {
                // The Lollipop-style callback expects an array, so the single Uri is wrapped in a
                // one-element array.
                Uri[] rets = new Uri[1];
                rets[0] = result;
                for(int i = 0;i<rets.length;i++){
                    PbLog.d("onActivityResult","uri:"+rets[i]);
                }
                multiFileCallback.onReceiveValue(rets);
            } else {
                multiFileCallback.onReceiveValue(null);
            }
            // Cleared after every OK result so a later chooser starts with a fresh callback.
            multiFileCallback = null;
        }
    }
}
