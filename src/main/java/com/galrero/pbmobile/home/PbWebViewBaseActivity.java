/*
 * Hosts an H5 page in a PbWebView and connects it to native features. onPreCreated lets the
 * subclass build its views, then initWebView wires the download listener, the PbEngine script
 * bridge named "pbE", the chrome client and the page-start hook, reads the launch extras in
 * applyIntentSettings and schedules the first load. Messages posted to mHandler, which PbEngine
 * receives at construction, are dispatched in handleMessage to location, permission, device-info,
 * search, share, login and video flows; most of them answer the page by passing a JSON string with
 * a functionNO field to mPbWebView.dataReturn. Upload callbacks from the WebView wait in fields
 * until onActivityResult or a cancel path completes them with a URI or null. The lifecycle methods
 * pair the network receiver and statistics calls, and onDestroy tears down the WebView and the
 * tracked permission subscriptions.
 */
package com.galrero.pbmobile.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.baidu.mobstat.StatService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.pbnetworkbroadcastreceiver.PbNetworkBroadcastReceiver;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.FileChooseCallBack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbFileChooseWindow;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbRoundTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.home.singlevideo.PbSingleVideoActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbQuickSearchActivity;
import com.galrero.pbmobile.search.PbStockSearchForH5Activity;
import com.galrero.pbmobile.sharemanager.PbShareCallBackInterface;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.galrero.pbmobile.sharemanager.PbShareManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.pbmobile.utils.PbOpenDZHUtil;
import com.galrero.pbmobile.utils.PbOpenEStarUtil;
import com.galrero.pbmobile.utils.rxpermissions2.PbPerimissionsDialogHelper;
import com.galrero.pbmobile.utils.rxpermissions2.Permission;
import com.galrero.pbmobile.utils.rxpermissions2.RxPermissions;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.thirdsdkinterface.PbPrideRexManagerInterface;
import com.galrero.thirdsdkinterface.PbTWManagerInterface;
import com.galrero.thirdsdkinterface.PbZTManagerInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbXingYeManager;
import com.galrero.uimanager.data.idcardcamera.PbIDCardCameraManager;
import com.galrero.uimanager.data.penetrating.PbDeviceMonitor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Subclasses must create mPbWebView, for example through addPbWebView, and bind any title,
 * privacy-bar and video views before onPreCreated reaches initWebView, which dereferences
 * mPbWebView without a null check.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class PbWebViewBaseActivity extends PbHybridBaseActivity {
    private final static String TAG = "PbWebViewBaseActivity";
    /**
     * Posted by the back-press timer when no second press arrives; handleMessage turns it into
     * backCallback("1"), a single press.
     */
    private static final int MSG_BACK_TIMEOUT = 1;
    /**
     * Request code for the single-URI upload path opened by openFileChooser; its result goes to
     * handleFileChooserResult and fileUploadCallback.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 1003;//文件选择
    /**
     * Request code launchFileChooser uses for both camera capture and storage picking, so both
     * kinds of result are read by handleCameraResult through the Uri[] callback.
     */
    private static final int REQUEST_CODE_CAMERA_CHOOSER = 1004;//拍照选择
    /**
     * Request code for PbSingleVideoActivity; handleSingleVideoResult answers the page with
     * functionNO 202001.
     */
    private static final int REQUEST_CODE_SINGLE_VIDEO = 1005;
    /**
     * Set only by the openFileChooser overloads and completed in handleFileChooserResult, which
     * then nulls it so a later stray result is ignored.
     */
    private ValueCallback<Uri> fileUploadCallback;//file选择
    /**
     * Stored by onShowFileChooser; the success, denial and cancel paths call onReceiveValue on it
     * and then null it so the WebView can open another chooser.
     */
    private ValueCallback<Uri[]> filePathCallback;//多文件的file选择
    /**
     * Written by createPhotoIntent before the camera starts; the result handlers look for a file
     * here when the returned intent carries no data URI.
     */
    private String cameraImagePath;//相机拍照图片保存地址
    /**
     * Video counterpart written by createVideoIntent; handleCameraResult checks it only after the
     * image file is found missing.
     */
    private String cameraVideoPath;//相机录像保存地址
    protected String mUrl;
    /**
     * Shown in mTvTitle; taken from the decoded "title" extra at launch and replaced later by a
     * Pbkey_H5_Tabbar_Title message.
     */
    protected String mTitleStr;
    /**
     * URL-decoded text of the "closeAlertMsg" extra; stays null when the extra is absent.
     */
    protected String mCloseAlertMsgStr;
    protected boolean mForbidBackKey;
    /**
     * When true, onKeyDown consumes every back press and reports single or double presses to the
     * page through backCallback instead of navigating.
     */
    protected boolean mbBackInfo = false;
    /**
     * Shown together with line_view only for the privacy launch flag; if the subclass binds only
     * one of the two, neither visibility is changed.
     */
    protected PbRelativeLayout ll_confirmPrivacy_bar;
    protected PbThemeView line_view;
    protected PbRoundTextView refuse_tv;
    protected Button btn_jyjsd;
    /**
     * Pending single-press timer; replaced on each first press and cancelled by a second press
     * within 350 ms.
     */
    private Timer backTimer = null;
    /**
     * Time of the last press that began a new sequence; the next press compares against it to
     * decide whether it is a double press.
     */
    protected long mkeyTime;
    protected ImageView mIvBack;
    protected ImageView mIvClose;
    protected TextView mTvBackToHome;
    protected TextView mTvTitle;
    protected View mInd_qa_sys_title;
    /**
     * Receives the full-screen view from onShowCustomView; when the subclass leaves it null,
     * full-screen content is not attached anywhere.
     */
    protected FrameLayout mVedioView;
    /**
     * Built by showProgress and dropped by closeProgress once it has been shown.
     */
    private Dialog loadingDialog;
    /**
     * Value 1 selects landscape in updateOrientation; any other value keeps portrait.
     */
    private int orientation = 0;
    /**
     * Cleared by the "baidu" extra "0"; gates the StatService binding and the onResume and onPause
     * calls so the start and end of a session stay paired.
     */
    private boolean baiduStatEnabled = true;
    /**
     * Registered in onResume and unregistered in onPause or onDestroy; set to null after
     * unregistering so this code never unregisters it twice.
     */
    private PbNetworkBroadcastReceiver webNetworkReceiver;
    /**
     * Shared by the single-video check and the chrome client's media permission requests; created
     * on first use by either.
     */
    private RxPermissions rxPermissions;
    /**
     * Subscription of the single-video permission request, disposed in onDestroy if still live.
     */
    private Disposable rxPermissionDisposable;
    /**
     * Settings prompt kept after a single-video denial; while it exists,
     * checkSingleVideoPermissions shows it again instead of asking the system, until its OK button
     * clears it.
     */
    private AlertDialog permissionDialog;
    /**
     * Holds only the most recent location, H5 permission or file-chooser permission subscription;
     * each new request overwrites it and onDestroy disposes whichever is current.
     */
    private Disposable permissionDisposable;//权限请求流
    /**
     * Non-null while a full-screen view from onShowCustomView is attached to mVedioView.
     */
    private View customView;//全屏播放时的视图
    /**
     * Kept so onHideCustomView can tell the WebView the full-screen view has gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Order matters: initViewCtrl must supply mPbWebView and the views before initWebView uses
     * them, and RESULT_CANCELED stays the page result unless a 5000 message later sets RESULT_OK
     * or 52.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        initViewCtrl();//初始化控件
        initWebView();//初始化WebView
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Hook for subclasses to inflate and bind their views, including the WebView; empty in this
     * base.
     */
    public void initViewCtrl() {

    }

    /**
     * Builds the WebView with the application context rather than the activity and appends it to
     * the given layout.
     */
    protected void addPbWebView(RelativeLayout rl) {
        mPbWebView = new PbWebView(getApplicationContext());
        rl.addView(mPbWebView);
    }

    /**
     * Detaches the WebView from its parent before stopping it, turning off JavaScript and clearing
     * history, then destroys it; any Throwable from destroy is swallowed so onDestroy can carry
     * on.
     */
    protected void removePbWebView() {
        if (mPbWebView != null) {
            ViewParent parent = mPbWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mPbWebView);
            }
            mPbWebView.stopLoading();
            mPbWebView.getSettings().setJavaScriptEnabled(false);
            mPbWebView.clearHistory();
            mPbWebView.removeAllViews();
            try {
                mPbWebView.destroy();
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * Wiring order is fixed: mPbEngine must exist before applyIntentSettings calls its parseUrl,
     * and mUrl and baiduStatEnabled must be filled by applyIntentSettings before the screenshot
     * flag, the statistics binding and loadStartUrl read them.
     */
    private void initWebView() {
        // Downloads are never saved by this listener; the URL is either shown in the bundled PDF
        // viewer or handed to another app through ACTION_VIEW.
        mPbWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Failures such as no installed app able to open the URL are swallowed, so a
                // download click can silently do nothing.
                try {
                    // A URL ending in .pdf uses the bundled pdf.js viewer only when the config
                    // center's appSetting/pdfview value equals "1" ignoring case; any other value,
                    // or a non-PDF URL, goes to an external viewer.
                    if (!TextUtils.isEmpty(url) && url.endsWith(".pdf")) {
                        String isOther = PbGlobalData.getInstance().readFromConfigCenter("appSetting", "pdfview");
                        if (!TextUtils.isEmpty(isOther) && isOther.equalsIgnoreCase("1")) {
                            mPbWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + url);
                        } else {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } else {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Created before the bridge is registered and before applyIntentSettings, which relies on
        // it to resolve URLs that do not start with "http".
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this);

        // Exposes the engine to page script under the name "pbE".
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setHQListener(mHQlistenerH5);
        PbWebViewBaseChromeClient webChromeClient = new PbWebViewBaseChromeClient(this);
        mPbWebView.setWebChromeClient(webChromeClient);
        // Every page start is passed to the engine's parseUrl; its return value is not used here.
        mPbWebView.setOnPageStartListener(new PbWebView.PbOnPageStarted() {
            @Override
            public void onPageStarted(String url) {
                mPbEngine.parseUrl(url);
            }
        });

        applyIntentSettings();

        // mTitleStr is set only when the url extra was non-empty, so a launch without a URL keeps
        // whatever title the layout shows.
        if (mTitleStr != null && !mTitleStr.isEmpty() && mTvTitle != null) {
            mTvTitle.setText(mTitleStr);
        }

        //登录、注册、密码相关页面禁止截图
        if (mUrl != null && (mUrl.contains("reg-one.html") || mUrl.contains("freeLogin") ||
                mUrl.contains("login") || mUrl.contains("password") || mUrl.contains("Password") ||
                mUrl.contains("reg/index.html"))) {
            // 设置不允许截屏
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            // 清除不允许截屏
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Binding happens only when an app key exists and the launch did not disable statistics;
        // onResume and onPause repeat the same test.
        String baiduAppKey = PbGlobalData.getInstance().getBaiduSdkAppKey();
        if (!TextUtils.isEmpty(baiduAppKey) && baiduStatEnabled) {
            StatService.bindJSInterface(PbWebViewBaseActivity.this, mPbWebView, mPbWebView.getPbWebViewClient());
        }

        loadStartUrl();
    }

    /**
     * Without a cached location it answers at once with functionNO 107001, latitude and longitude
     * "-1" and an empty name; otherwise the lookup moves to a new thread because
     * Geocoder.getFromLocation blocks.
     */
    private void requestLocation() {

        Location location = PbGlobalData.getInstance().getLocation(PbWebViewBaseActivity.this);
        PbLog.d("PBGETLOCATION", "getLocation: ");
        if (location == null) {
            JSONObject obj = new JSONObject();
            obj.put("functionNO", "107001");
            obj.put("latitude", "-1");
            obj.put("longitude", "-1");
            obj.put("name", "");
            PbLog.d("PBGETLOCATION", " h5 get location. location is null");
            mPbWebView.dataReturn(obj.toJSONString());
            return;
        }

        //切换到子线程请求地址，返回时切换回主线程
        new Thread(() -> reverseGeocodeAndReturn(location)).start();

    }

    /***
     * 逆地理编码，同步
     */
    private void reverseGeocodeAndReturn(Location location) {
        // Runs on the worker thread; both the success and the exception outcome are handed back
        // with runOnUiThread because the WebView may only be touched on the UI thread.
        if (location != null) {
            try {
                Geocoder geocoder = new Geocoder(PbGlobalData.getInstance().getContext(), Locale.getDefault());
                // Asks for at most one address; the coordinates are sent as decimal strings made
                // by concatenation, for example 31.2 becomes "31.2", whatever the lookup returns.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                JSONObject obj = new JSONObject();
                obj.put("functionNO", "107001");
                obj.put("latitude", location.getLatitude() + "");
                obj.put("longitude", location.getLongitude() + "");
                // A null or empty address list, or a null first entry, still returns the
                // coordinates, with an empty name.
                if (addresses != null && addresses.size() > 0 && addresses.get(0) != null) {
                    String name = addresses.get(0).getAddressLine(0);
                    obj.put("name", name);
                } else {
                    obj.put("name", "");
                }
                runOnUiThread(() -> returnLocation(obj));
            } catch (Exception e) {
                // An IOException from an unavailable geocoding service, or any other exception
                // here, produces the same -1 payload as a missing location.
                runOnUiThread(() -> returnLocationError(e));
                e.printStackTrace();
            }
        }
    }

    private void returnLocation(JSONObject object) {
        PbLog.d("PBGETLOCATION", " h5 get location.location :" + object.toJSONString());
        mPbWebView.dataReturn(object.toJSONString());
    }

    /**
     * Mirrors the null-location payload so the page sees one failure shape whichever way the
     * lookup failed.
     */
    private void returnLocationError(Exception e) {
        JSONObject obj = new JSONObject();
        obj.put("functionNO", "107001");
        obj.put("latitude", "-1");
        obj.put("longitude", "-1");
        obj.put("name", "");
        PbLog.d("PBGETLOCATION", " h5 get location. exception" + e.getMessage());
        mPbWebView.dataReturn(obj.toJSONString());
    }

    /**
     * With no extras at all nothing changes: the fields keep their defaults and mUrl stays null,
     * which makes loadStartUrl load nothing.
     */
    private void applyIntentSettings() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        //隐私协议页面显示确认按钮栏
        int privacyPageFlag = bundle.getInt("privacyPage");
        // getInt yields 0 for a missing extra, which hides the bar; only the value 805021 shows
        // it.
        if (ll_confirmPrivacy_bar != null && line_view != null) {
            if (privacyPageFlag == 805021) {
                ll_confirmPrivacy_bar.setVisibility(View.VISIBLE);
                line_view.setVisibility(View.VISIBLE);
            } else {
                ll_confirmPrivacy_bar.setVisibility(View.GONE);
                line_view.setVisibility(View.GONE);
            }
        }
        mForbidBackKey = getIntent().getBooleanExtra("forbidBackKey", false);

        String finishFullStr = getIntent().getStringExtra("goback");
        // mShouldFinish is static and only written while it is false, so once a launch with
        // "goback=0" sets it true, later launches leave it true here.
        if (!PbWebView.mShouldFinish) {
            if (!TextUtils.isEmpty(finishFullStr)) {
                if ("goback=0".equals(finishFullStr)) {
                    PbWebView.mShouldFinish = true;
                } else {
                    PbWebView.mShouldFinish = false;
                }
            } else {
                PbWebView.mShouldFinish = false;
            }
        }

        // Only the text "1", matched ignoring case, turns on back-press reporting; any other value
        // or absence turns it off.
        String backInfoStr = getIntent().getStringExtra("backInfo");
        if (backInfoStr != null && backInfoStr.equalsIgnoreCase("1")) {
            mbBackInfo = true;
        } else {
            mbBackInfo = false;
        }

        // Zoom and the built-in zoom controls are on only for scale "1"; a null or other value
        // turns both off.
        String enableScalStr = bundle.getString("scale");
        boolean enableScal = "1".equals(enableScalStr);
        PbWebView webView = getPbWebView();
        if (null != webView) {
            WebSettings settings = webView.getSettings();
            if (null != settings) {
                if (enableScal) {
                    settings.setSupportZoom(true);
                    settings.setBuiltInZoomControls(true);
                } else {
                    settings.setSupportZoom(false);
                    settings.setBuiltInZoomControls(false);
                }
            }
        }

        String title = bundle.getString("title");

        // The title is URL-decoded as UTF-8, so "My+Page%21" becomes "My Page!"; if the decoder
        // throws UnsupportedEncodingException the raw string is kept.
        if (title != null && !title.isEmpty()) {
            try {
                title = URLDecoder.decode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The close-alert text is decoded the same way and kept raw on the same exception.
        mCloseAlertMsgStr = bundle.getString("closeAlertMsg");
        if (!TextUtils.isEmpty(mCloseAlertMsgStr)) {
            try {
                mCloseAlertMsgStr = URLDecoder.decode(mCloseAlertMsgStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Long-press handling is enabled only for useGesture "1"; the flag is passed to the view
        // in both cases so it can turn the behaviour off too.
        String enableLongClickStr = bundle.getString("useGesture");
        boolean enableLongClick = "1".equals(enableLongClickStr);

        mPbWebView.procLongClick(PbWebViewBaseActivity.this, enableLongClick);

        // Everything from here on, including title, orientation, statistics and hardware flags,
        // applies only when a url extra is present.
        String url = bundle.getString("url");
        if (url != null && !url.isEmpty()) {
            // A URL not starting with "http" (a prefix https also matches) is resolved by the
            // engine when it contains "html" and blanked otherwise, so "page/index.html" goes
            // through parseUrl while "about:blank" becomes "" and is never loaded.
            if (!url.startsWith("http")) {
                if (url.contains("html")) {
                    url = mPbEngine.parseUrl(url);
                } else {
                    url = "";
                }
            }

            String orientationStr = bundle.getString("orientation");
            // Only "1" selects landscape; any other value leaves orientation at 0, which means
            // portrait.
            if (orientationStr != null && orientationStr.equalsIgnoreCase("1")) {
                orientation = PbSTD.StringToInt(orientationStr);
            }

            mTitleStr = title;
            mUrl = url;

            // Statistics are disabled only for the literal "0"; every other value, including
            // absence, re-enables them.
            String unableBaiduStr = bundle.getString("baidu");
            if (!TextUtils.isEmpty(unableBaiduStr) && "0".equals(unableBaiduStr)) {
                // 百度统计禁用
                baiduStatEnabled = false;
            } else {
                baiduStatEnabled = true;
            }

            // 开启硬件加速
            String enableHardwareAccStr = bundle.getString("hardware");
            // Hardware acceleration is requested only for "1"; this code never clears the flag
            // again.
            if (!TextUtils.isEmpty(enableHardwareAccStr) && "1".equals(enableHardwareAccStr)) {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }
    }

    /**
     * Empty or null mUrl loads nothing. A PDF opens directly in the bundled viewer, with the URL
     * passed through Uri.encode so "?a=1" arrives as "%3Fa%3D1", when appSetting/pdfview is "1";
     * every other page is loaded 75 ms later through a post on the WebView.
     */
    private void loadStartUrl() {
        if (!TextUtils.isEmpty(mUrl)) {
            if (mUrl.endsWith(".pdf")) {
                String isOther = PbGlobalData.getInstance().readFromConfigCenter("appSetting", "pdfview");
                if (!TextUtils.isEmpty(isOther) && isOther.equalsIgnoreCase("1")) {
                    String url = "file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(mUrl);
                    mPbWebView.loadUrl(url);
                } else {
                    mPbWebView.postDelayed(() -> loadPdfUrl(), 75);
                }
            } else {
                mPbWebView.postDelayed(() -> loadUrl(), 75);
            }
        }
    }

    private void loadPdfUrl() {
        mPbWebView.loadUrl(mUrl);
    }

    private void loadUrl() {
        mPbWebView.loadUrl(mUrl);
    }

    /**
     * Runs on every resume, so the orientation chosen at launch is reapplied after full-screen
     * video forced landscape or portrait.
     */
    private void updateOrientation() {
        if (orientation == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Each return to the front re-points the engine's owner and receiver at this page's id,
     * reapplies orientation, registers the network receiver, and reloads and signals page-show to
     * the WebView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPbEngine.setOwnerAndReceiver(mPagerId, mPagerId);//resume时重置owner
        updateOrientation();
        // 注册广播监听
        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A fresh receiver is built on every resume and released in onPause, keeping one
        // registration while the page is visible.
        webNetworkReceiver = new PbNetworkBroadcastReceiver(mPbWebView);
        registerReceiver(webNetworkReceiver, mFilter);
        if (null != mPbWebView) {
            mPbWebView.doReload();
            mPbWebView.onPageShow();
        }
        String baiduAppKey = PbGlobalData.getInstance().getBaiduSdkAppKey();
        if (!TextUtils.isEmpty(baiduAppKey) && baiduStatEnabled) {
            StatService.onResume(this);
        }
    }

    /**
     * Closes the page after 500 ms instead of at once; used when cloud-certify data arrives and
     * the page was not opened from startup.
     */
    private void finishDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    /**
     * Undoes onResume's receiver registration and page-show, and ends the statistics session under
     * the same condition that began it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (webNetworkReceiver != null) {
            unregisterReceiver(webNetworkReceiver);
            webNetworkReceiver = null;
        }
        if (null != mPbWebView) {
            mPbWebView.onPageHide();
        }
        String baiduAppKey = PbGlobalData.getInstance().getBaiduSdkAppKey();
        if (!TextUtils.isEmpty(baiduAppKey) && baiduStatEnabled) {
            StatService.onPause(this);
        }
    }

    /**
     * Destroys the WebView first, then clears share models, releases a receiver that is still
     * registered and disposes the two tracked permission subscriptions if they are live.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        removePbWebView();

        if (null != shareManager) {
            shareManager.clearShareModels();
        }

        if (webNetworkReceiver != null) {
            unregisterReceiver(webNetworkReceiver);
            webNetworkReceiver = null;
        }
        if (permissionDisposable != null && !permissionDisposable.isDisposed()) {
            permissionDisposable.dispose();
        }
        if (rxPermissionDisposable != null && !rxPermissionDisposable.isDisposed()) {
            rxPermissionDisposable.dispose();
        }
    }

    public boolean canGoBack() {
        return mPbWebView != null && mPbWebView.canGoBack();
    }

    public void goBack() {
        if (mPbWebView != null) {
            mPbWebView.goBack();
        }
    }

    /**
     * Only signals page-hide to the WebView; the activity and the WebView stay alive.
     */
    public void closeH5Page() {
        if (null != mPbWebView) {
            mPbWebView.onPageHide();
        }
    }

    /**
     * Arms a 350 ms one-shot timer; if no second press cancels it, the timer thread cancels its
     * own Timer and posts MSG_BACK_TIMEOUT, which handleMessage reports as backCallback("1").
     */
    private void startBackTimer() {
        cancelBackTimer();
        final Timer timer = new Timer();
        backTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Message m = new Message();
                m.what = MSG_BACK_TIMEOUT;
                mHandler.sendMessage(m);
            }
        }, 350);
    }

    /**
     * Works with no timer pending and always leaves backTimer null.
     */
    private void cancelBackTimer() {
        if (backTimer != null) {
            backTimer.cancel();
        }
        backTimer = null;
    }

    /**
     * With mbBackInfo the key is always consumed and classified: presses at 1000 and 1200 ms
     * differ by 200, not more than 350, so the second cancels the timer and sends "2"; a lone
     * press lets the timer send "1". Without it, back walks the WebView history and finishes only
     * when no history is left.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mbBackInfo) {
                // mkeyTime moves only on a first press, so after presses at 1000 and 1200 a press
                // at 1300 is still within 350 of 1000 and sends "2" again.
                if ((System.currentTimeMillis() - mkeyTime) > 350) {
                    mkeyTime = System.currentTimeMillis();
                    startBackTimer();
                } else {
                    cancelBackTimer();
                    mPbWebView.backCallback("2");
                }
                return true;
            } else {
                if (canGoBack()) {
                    goBack();
                    return true;
                } else {
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches on msg.what; msg.getData() carries the page's arguments for cases 5000 to 5008,
     * while -112 takes its search placeholder from msg.obj.
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        int msgType = msg.what;

        switch (msgType) {
            case -112: {
                //打开H5合约搜索
                returnCodeInfoPlaceholder((String) msg.obj);
                break;
            }
            case -111: {
                //打开快速搜索
                showQuickSearch();
                break;
            }
            case MSG_BACK_TIMEOUT: {
                mPbWebView.backCallback("1");
                break;
            }
            // A non-empty Pbkey_Circle_MSG shows the loading dialog and an empty one closes it;
            // missing or unparseable JSON throws inside the try and also closes it.
            case 5001: {
                //H5控制进度圈显示
                String circleStr = bundle.getString("Pbkey_Default_Circle");
                try {
                    JSONObject json = (JSONObject) JSONValue.parse(circleStr);
                    String msg1 = json.getAsString("Pbkey_Circle_MSG");
                    if (!TextUtils.isEmpty(msg1)) {
                        showProgress();
                    } else {
                        closeProgress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    closeProgress();
                }
                break;
            }
            case 5004: {
                //返回可用的分享方式
                returnShareWays();
                break;
            }
            // Asks for coarse and fine location together; a grant starts requestLocation, a denial
            // opens the settings prompt with either the configured alert text or the generic "位置"
            // label.
            case 5005: {
                //请求定位
                permissionDisposable = new RxPermissions(this)
                        .requestEachCombined(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission o) throws Exception {
                                handleLocationPermission(o);
                            }

                            public void handleLocationPermission(Permission permission) throws Exception {
                                if (permission.granted) {
                                    requestLocation();
                                } else {
                                    if (PbGlobalData.getInstance().isPermissionNeedAlert()) {
                                        String locationAlertMsg = PbTradeConfigJson.getInstance().getLocationAlertMsg();
                                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbWebViewBaseActivity.this, true, locationAlertMsg);
                                    } else {
                                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbWebViewBaseActivity.this, false, "位置");
                                    }
                                }
                            }
                        });
                break;
            }
            // Both arrays come from the page; the result goes to showPermissionDeniedAlert, which
            // does nothing on a grant.
            case 5006: {
                //H5请求权限
                String[] permission = bundle.getStringArray("Pbkey_H5_PERMISSION");
                String[] permissionName = bundle.getStringArray("Pbkey_H5_PERMISSION_NAME");
                permissionDisposable = new RxPermissions(this)
                        .requestEachCombined(permission)
                        .subscribe(results -> showPermissionDeniedAlert(permission, permissionName, results));
                break;
            }
            case 5007: {
                //H5获取穿透式设备信息
                String ppfType = bundle.getString("Pbkey_H5_PPFTYPE");
                requestDeviceInfo(ppfType);
                break;
            }
            case 5008: {
                //交易获取穿透式设备信息
                String ppfType = bundle.getString("Pbkey_H5_PPFTYPE");
                getChuanTouForTrade(ppfType);
                break;
            }
            // Handles optional keys from one call in a fixed order; a custom open-account request
            // returns at once and skips every later key, and the EStar and DZH keys return at the
            // end.
            case 5000: {
                //H5通用指令
                String customOpenAccount = bundle.getString("Pbkey_H5_Custom_Open_Account");
                // The parameters are split into a Bundle by PbH5Utils and only yyb, qdh and
                // phoneNum are passed on.
                if (customOpenAccount != null && !customOpenAccount.isEmpty()) {
                    Bundle params = new Bundle();
                    PbH5Utils.putIntoBundle(customOpenAccount, params);
                    PbOpenAccountUtil.procFutureOpenAccountWithParams(PbWebViewBaseActivity.this,
                            params.getString("yyb"), params.getString("qdh"), params.getString("phoneNum"));
                    return;
                }
                //处理登录
                String strPageId = bundle.getString("Pbkey_H5_Open_Account");
                // Page ids matching none of the four names do nothing; the auth-data branch runs
                // only when no page id is given.
                if (strPageId != null && !strPageId.isEmpty()) {
                    if (strPageId.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
                        PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<>(PbWebViewBaseActivity.this));
                    } else if (strPageId.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
                        PbOpenAccountUtil.procZqOpenAccount(PbWebViewBaseActivity.this);
                    } else if (strPageId.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")) {
                        PbOpenAccountUtil.doWithThirdApp(PbWebViewBaseActivity.this,
                                PbGlobalData.getInstance().getThirdApp1().packageName,
                                PbGlobalData.getInstance().getThirdApp1().noticeInfo,
                                PbGlobalData.getInstance().getThirdApp1().downloadUrl);
                    } else if (strPageId.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")) {
                        PbOpenAccountUtil.doWithThirdApp(PbWebViewBaseActivity.this,
                                PbGlobalData.getInstance().getThirdApp2().packageName,
                                PbGlobalData.getInstance().getThirdApp2().noticeInfo,
                                PbGlobalData.getInstance().getThirdApp2().downloadUrl);
                    }

                } else {
                    // A parse result of null skips the whole block, so nothing is stored and the
                    // page stays open.
                    String strAuthJsonString = bundle.getString("PbKey_H5_Home_Auth_Data");
                    if ((strAuthJsonString != null) && (strAuthJsonString.isEmpty() == false)) {
                        JSONObject json = (JSONObject) JSONValue.parse(strAuthJsonString);

                        //cloudCertify返回的认证信息保存，用于开户接口使用
                        if (json != null) {
                            // Read before the token is stored and registration completes, so it
                            // reflects the state when the data arrived.
                            boolean isKaihuJumpAuto = PbGlobalData.getInstance().isKaihuJumpAuto;//判断是否是开户完成后的跳转回来

                            PbGlobalData.getInstance().setCloudCertifyTokenInfo(json);
                            PbRegisterManager.getInstance().doSuccessRegister();
                            PbLog.d("wtStartYunTrade", " get h5 data, size:" + json.size());

                            //如果是开户后跳过来的请求登录，则自动执行交易登录
                            if (isKaihuJumpAuto) {
                                PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<>(PbWebViewBaseActivity.this));
                            }

                            Intent intent = getIntent();
                            boolean fromStartup = intent.getBooleanExtra("fromStartup", false);
                            // Neither finish call ends this method; the remaining keys in the same
                            // bundle are still processed.
                            if (fromStartup) {
                                finish();
                            } else {
                                finishDelayed();
                            }
                        }
                    }
                }
                // Runs for every 5000 message; gotoVisitorLogin does nothing unless the visitor
                // value is 1.
                gotoVisitorLogin(bundle.getString("PbKey_H5_Home_Visitor_Login"));
                String strTabbarTitle = bundle.getString("Pbkey_H5_Tabbar_Title");
                if (strTabbarTitle != null && !strTabbarTitle.isEmpty()) {
                    mTitleStr = strTabbarTitle;
                    if (mTvTitle != null) {
                        mTvTitle.setText(mTitleStr);
                    }
                }

                String strTel = bundle.getString("Pbkey_H5_Customer_Service");
                if (!TextUtils.isEmpty(strTel)) {
                    PbH5Utils.dailQQorPhone(strTel, PbWebViewBaseActivity.this);
                }

                handleShareBundle(bundle);

                handleShareNewBundle(bundle);

                // The key must carry its own name as its value to mark the page result RESULT_OK.
                if ("PbKey_H5_Stock_Adequancy".equals(bundle.getString("PbKey_H5_Stock_Adequancy"))) {
                    setResult(Activity.RESULT_OK);
                }

                String strToastMessage = bundle.getString("Pbkey_H5_Toast_Message");
                if (strToastMessage != null && !strToastMessage.isEmpty()) {
                    ToastUtils.showToast(strToastMessage);
                }
                // A non-empty value is handed back to the caller with result code 52 and the page
                // closes.
                String strMoniTrade = bundle.getString("PbKey_H5_Moni_Trade");
                if (!TextUtils.isEmpty(strMoniTrade)) {
                    Intent intent = new Intent();
                    intent.putExtra("PbKey_H5_Moni_Trade", strMoniTrade);
                    setResult(52, intent);
                    finish();
                }

                String authorToken = bundle.getString("Pbkey_H5_Xing_Ye_Auth_Login");
                if (!TextUtils.isEmpty(authorToken)) {
                    PbLog.d("AuthorLogin", "PbWebViewBaseActivity xingye to author login");
                    PbRegisterManager.getInstance().reqAuthorToken(authorToken);
                }

                // Video capture starts only once camera, microphone and storage permissions are
                // all held.
                String strSingleVideo = bundle.getString("Pbkey_Single_Video");
                if (!TextUtils.isEmpty(strSingleVideo)) {
                    checkSingleVideoPermissions(bundle);
                }
                String strOpenEStar = bundle.getString("PbKey_H5_Open_EStar");
                if (!TextUtils.isEmpty(strOpenEStar)){
                    PbOpenEStarUtil.openEStarSDK(PbWebViewBaseActivity.this);
                    return;
                }
                // Only the presence of the key matters, not its value.
                if (bundle.containsKey("Pbkey_H5_Open_DZH")){
                    PbOpenDZHUtil.openDZY(PbWebViewBaseActivity.this);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Acts only on a denial. With alerts enabled, camera and microphone entries produce the camera
     * text, a blank line, then the microphone text; if neither is listed, the display names are
     * shown instead. A null or empty permission array shows nothing in that branch.
     */
    private void showPermissionDeniedAlert(String[] permission, String[] permissionName, Permission results) throws Exception {
        String permissionHintMsg = "";
        if (!results.granted) {
            if (PbGlobalData.getInstance().isPermissionNeedAlert()) {
                String appName = "";
                // A missing app-name resource leaves appName empty instead of failing.
                try {
                    appName = getResources().getString(R.string.IDS_APP_NAME);
                } catch (Exception ex) {

                }
                if (permission != null && permission.length > 0) {
                    int iLength = permission.length;
                    String strCamera = "";
                    String strRecord = "";
                    for (int iIndex = 0; iIndex < iLength; iIndex++) {
                        String strQRCodePermission = permission[iIndex];
                        // Matching ignores case, and permissions other than camera and microphone
                        // add no text.
                        if (strQRCodePermission.equalsIgnoreCase(
                                Manifest.permission.CAMERA)) {
                            strCamera = PbGlobalData.getInstance().getPermissionAlertMsgCamera(appName);
                        } else if (strQRCodePermission.equalsIgnoreCase(
                                Manifest.permission.RECORD_AUDIO)) {
                            strRecord = PbGlobalData.getInstance().getPermissionAlertMsgMic(appName);
                        }
                    }
                    if (!TextUtils.isEmpty(strCamera) && !TextUtils.isEmpty(strRecord)) {
                        permissionHintMsg = strCamera + "\n\n" + strRecord;
                    } else if (!TextUtils.isEmpty(strCamera)) {
                        permissionHintMsg = strCamera;
                    } else if (!TextUtils.isEmpty(strRecord)) {
                        permissionHintMsg = strRecord;
                    }
                    if (TextUtils.isEmpty(permissionHintMsg)) {
                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbWebViewBaseActivity.this, false, permissionName);
                    } else {
                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbWebViewBaseActivity.this, true, permissionHintMsg);
                    }
                }
            } else {
                PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbWebViewBaseActivity.this, false, permissionName);
            }
        }
    }

    /**
     * Acts only when the value parses to 1; the page finishes even when doLogin returns -1, and
     * the stored cloud-certify token and token file are cleared only when it does not.
     */
    protected void gotoVisitorLogin(String bundle) {
        if (!TextUtils.isEmpty(bundle)) {
            String visitor = bundle;
            int iVisitorLogin = PbSTD.StringToInt(visitor);
            if (iVisitorLogin == 1) {
                int ret = PbRegisterManager.getInstance().doLogin(false, false);
                if (ret != -1) {
                    PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                    PbGlobalData.getInstance().deleteTokenFile();
                }
                PbLog.d("AuthorLogin", "PbWebViewBaseActivity:gotoVisitorLogin:complete");
                finish();
            }
        }
    }

    /**
     * All four permissions must already be granted to start at once; after an earlier denial the
     * kept dialog is shown again instead of asking the system.
     */
    private void checkSingleVideoPermissions(Bundle bundle) {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        boolean granted = true;
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        String permission;
        for (int i = 0; i < permissions.length; i++) {
            permission = permissions[i];
            granted = granted && rxPermissions.isGranted(permission);
        }

        if (granted) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
            startSingleVideo(bundle);
            return;
        }

        if (permissionDialog != null) {
            if (!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
            return;
        }

        rxPermissionDisposable = rxPermissions.requestEachCombined(permissions)
                .subscribe(permission1 -> onSingleVideoPermissionResult(bundle, permission1));
    }

    /**
     * On denial the non-cancelable settings dialog is built once and kept; pressing OK opens app
     * settings and drops the dialog so the next check asks the system again.
     */
    private void onSingleVideoPermissionResult(Bundle bundle, Permission permission) throws Exception {
        PbLog.d(TAG, "rxPermissions subscribe");
        if (permission.granted == true) {
            PbLog.d(TAG, "granted");
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
            startSingleVideo(bundle);
        } else {
            String appName = getString(R.string.IDS_APP_NAME);
            String msg = getString(R.string.IDS_permission_common_hint, appName);

            PbLog.d(TAG, "not granted");
            if (permissionDialog == null) {
                permissionDialog = new AlertDialog.Builder(this)
                        .setTitle(appName)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PbPerimissionsDialogHelper.launchAppDetailsSettings();
                                permissionDialog = null;
                            }
                        })
                        .setCancelable(false)
                        .create();
            }
            if (!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        }
    }

    /**
     * Expects a JSON object in Pbkey_Single_Video with url, desc and maxTime, the last converted
     * to a long; a payload that parses to null starts nothing.
     */
    private void startSingleVideo(Bundle bundle) {
        String strSingleVideo = bundle.getString("Pbkey_Single_Video");
        if (!TextUtils.isEmpty(strSingleVideo)) {
            JSONObject jsonObject = (JSONObject) JSONValue.parse(strSingleVideo);
            if (jsonObject != null) {
                String url = jsonObject.getAsString("url");
                String desc = jsonObject.getAsString("desc");
                String maxTime = jsonObject.getAsString("maxTime");
                Intent intent = new Intent();
                intent.setClass(this, PbSingleVideoActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("desc", desc);
                intent.putExtra("maxTime", PbSTD.StringToLong(maxTime));
                startActivityForResult(intent, REQUEST_CODE_SINGLE_VIDEO);
            }
        }
    }

    /**
     * Collection runs asynchronously on mHandler, and the resulting map is returned to the page as
     * functionNO 301001.
     */
    private void requestDeviceInfo(String ppfType) {
        PbDeviceMonitor.getInstance().asyncGetDeviceInfoForH5(mHandler, (datas) -> {
            returnChuanTouInfo301001((HashMap) datas);
        }, ppfType);
    }

    /**
     * Wraps the map under "data", so the page receives an object with functionNO "301001" and the
     * collected fields nested inside.
     */
    private void returnChuanTouInfo301001(HashMap ctsInfo) {
        JSONObject object = new JSONObject();
        object.put("functionNO", "301001");
        object.put("data", ctsInfo);
        PbLog.d("PbDeviceMonitor", " ChuanTouInfo to H5:" + object.toJSONString());
        mPbWebView.dataReturn(object.toJSONString());
    }

    /**
     * Passes the CTS_ENVIR_DEFINE string resource and replies with 301004; with no monitor
     * instance it shows a toast and sends an empty data map so the page is still answered.
     */
    protected void getChuanTouForTrade(String ppfType) {
        PbInfoCollectionInterface proxyInstance = PbDeviceMonitor.getInstance();
        if (proxyInstance != null) {
            String CTS_ENVIR_DEFINE = PbGlobalData.getInstance().getContext().getString(R.string.CTS_ENVIR_DEFINE);
            proxyInstance.asyncGetDeviceInfo(mHandler, (datas) -> {
                returnChuanTouInfo301004((HashMap) datas);
            }, ppfType, CTS_ENVIR_DEFINE);
        } else {
            ToastUtils.showToast("缺少穿透式库异常! PPF_TYPE:" + ppfType);
            JSONObject object = new JSONObject();
            object.put("functionNO", "301004");
            object.put("data", new HashMap());
            PbLog.d("PbDeviceMonitor", " ChuanTouInfo to H5:" + object.toJSONString());
            mPbWebView.dataReturn(object.toJSONString());
        }
    }

    private void returnChuanTouInfo301004(HashMap ctsInfo) {
        JSONObject object = new JSONObject();
        object.put("functionNO", "301004");
        object.put("data", ctsInfo);
        PbLog.d("PbDeviceMonitor", " ChuanTouInfo to H5:" + object.toJSONString());
        mPbWebView.dataReturn(object.toJSONString());
    }

    /**
     * Opens the H5 search screen with request code 8889; onActivityResult handles its 8888 result
     * with returnCodeInfoStockResult.
     */
    private void returnCodeInfoPlaceholder(String placeholder) {
        Intent intent = new Intent();
        intent.setClass(this, PbStockSearchForH5Activity.class);
        intent.putExtra("MSG_H5_QH_QHQQ_SEARCH_KEY", "MSG_H5_QH_QHQQ_SEARCH_KEY");
        intent.putExtra("MSG_HQ_QH_QHQQ_SERARCH_NEEDTRADE_KEY", placeholder);
        startActivityForResult(intent, 8889);
    }

    /**
     * Returns true for an empty request and below Android M, where permissions are granted at
     * install time; otherwise false at the first permission not granted.
     */
    protected boolean checkPermission(String... permission) {
        if (permission == null || permission.length < 1) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String p : permission) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles full-screen video, geolocation prompts, JavaScript alert and confirm dialogs, file
     * choosers and media permission requests, using the activity's fields for views and pending
     * callbacks.
     */
    class PbWebViewBaseChromeClient extends WebChromeClient {
        public static final int STATE_NONE = 0;
        public static final int STATE_PENDING = 1;
        public static final int STATE_GRANTED = 2;
        public static final int STATE_DENIED = 3;

        private Disposable requestDisposable;
        private Context context;

        /**
         * The context is the activity and is used only to build dialogs.
         */
        public PbWebViewBaseChromeClient(Context context) {
            this.context = context;
        }

        /**
         * Switches the window to landscape full screen and hides the WebView, then moves the
         * supplied view into mVedioView and keeps its callback for onHideCustomView.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            mSystemBarEngine.setStatusBarTranslucentOrNot(true, null, false);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (mPbWebView != null) {
                mPbWebView.setVisibility(View.GONE);
            }

            // 如果一个视图已经存在，那么立刻终止
            if (customView != null && callback != null) {
                callback.onCustomViewHidden();
                return;
            }

            if (view != null && mVedioView != null) {
                mVedioView.addView(view);
                customView = view;
            }
            if (callback != null) {
                customViewCallback = callback;
            }

            if (mVedioView != null) {
                mVedioView.setVisibility(View.VISIBLE);
            }
        }

        // 退出全屏
        @Override
        public void onHideCustomView() {
            mSystemBarEngine.setStatusBarTranslucentOrNot(false, null, false);
            // All restoring work runs only when a custom view is attached: portrait, cleared
            // full-screen flags, an empty and hidden mVedioView, the WebView callback and a
            // visible WebView.
            if (customView != null && mVedioView != null) {
                mVedioView.removeView(customView);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(params);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                customView.setVisibility(View.GONE);
                customView = null;
                mVedioView.setVisibility(View.GONE);
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
                if (mPbWebView != null) {
                    mPbWebView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Shows a non-cancelable prompt naming the origin; either button answers with retain
         * false, so the choice is not remembered and the page asks again next time.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
            final GeolocationPermissions.Callback geoCallback = callback;
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(origin + " 请求获取您的位置信息").setCancelable(false).setCanceledOnTouchOutside(false).
                    setPositiveButton("允许", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            geoCallback.invoke(origin, true, false);
                        }
                    }).
                    setNegativeButton("拒绝", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            geoCallback.invoke(origin, false, false);
                        }
                    }).
                    show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * Returning true tells the WebView this dialog answers the confirm; as it cannot be
         * cancelled, a button press is the only way to resolve the JsResult.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false).
                    setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    }).
                    setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.cancel();
                        }
                    }).
                    show();
            return true;
        }

        /**
         * Same non-cancelable pattern with a single button that confirms the alert.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false).
                    setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    }).
                    show();
            return true;
        }

        /**
         * Older WebView entry point; drops the capture hint and delegates to the two-argument
         * form.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d(TAG, "openFileChooser: 4+");
            this.openFileChooser(uploadMsg, acceptType);
        }

        /**
         * Stores the single-URI callback and opens an image gallery chooser with request code
         * 1003; the accept type does not change the intent.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.d(TAG, "openFileChooser: 3+");
            fileUploadCallback = uploadMsg;
            startActivityForResult(createFileChooserIntent(false, false), REQUEST_CODE_FILE_CHOOSER);
        }

        /**
         * Oldest form, forwarded with an empty accept type.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.d(TAG, "openFileChooser: 3");
            this.openFileChooser(uploadMsg, "");
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // 未提供参数时按视频处理
            boolean isVideo = true;
            boolean isCamera = false;
            Log.d(TAG, "onShowFileChooser: 5+ ");
            if (fileChooserParams != null) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                isCamera = fileChooserParams.isCaptureEnabled();
                if (isCamera) {
                    Log.d(TAG, "onShowFileChooser: 5+ isCaptureEnabled" + isCamera);
                }
                isVideo = false;
                if (acceptTypes != null) {
                    for (String acceptType : acceptTypes) {
                        if (acceptType != null && acceptType.contains("video")) {
                            isVideo = true;
                            break;
                        }
                    }
                }
            }

            // Stored in the activity field so onActivityResult and the cancel paths can complete
            // it; returning true obliges the app to call it.
            PbWebViewBaseActivity.this.filePathCallback = filePathCallback;
            return onFileChooserRequested(filePathCallback, isVideo, isCamera);
        }

        /**
         * Forwards every progress step, together with the view, to PbXingYeManager's script
         * monitor.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            PbXingYeManager.getInstance().initJSMonitor(view, newProgress);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (request == null) {
                return;
            }

            //将网页的资源请求转换为对应的系统权限
            List<String> permission = new ArrayList<>();//对应RxPermission的权限
            List<String> permissionName = new ArrayList<>();//对应RxPermission的权限名称
            String[] resources = request.getResources();
            String resource;
            String[] psPermission;
            String psPermissionName;
            for (int i = 0; i < resources.length; i++) {
                resource = resources[i];
                switch (resource) {
                    case PermissionRequest.RESOURCE_VIDEO_CAPTURE: {//摄像头
                        psPermission = new String[]{
                                Manifest.permission.CAMERA
                        };
                        psPermissionName = "相机";
                        break;
                    }
                    case PermissionRequest.RESOURCE_AUDIO_CAPTURE: {//麦克风
                        psPermission = new String[]{
                                Manifest.permission.RECORD_AUDIO
                        };
                        psPermissionName = "麦克风";
                        break;
                    }
                    default: {
                        // continue skips the add steps for a resource with no mapping.
                        continue;
                    }
                }
                for (String s : psPermission) {
                    permission.add(s);
                }
                permissionName.add(psPermissionName);
            }

            String[] permissions = permission.toArray(new String[permission.size()]);
            String[] permissionNames = permissionName.toArray(new String[permissionName.size()]);
            requestMediaPermissions(request, permissions, permissionNames);
        }

        /**
         * Grants only the video and audio resources and denies the whole request if it asked for
         * neither.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void grantMappedResources(PermissionRequest request) {
            List<String> mapped = new ArrayList<>();
            for (String r : request.getResources()) {
                if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(r) || PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) {
                    mapped.add(r);
                }
            }
            if (mapped.isEmpty()) {
                request.deny();
            } else {
                request.grant(mapped.toArray(new String[0]));
            }
        }

        /**
         * Grants at once when every mapped permission is held; otherwise asks, then grants or
         * denies on the result, showing the settings prompt with the display names on denial. The
         * subscription is disposed after the first result it handles.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void requestMediaPermissions(PermissionRequest request, String[] permissions, String[] permissionNames) {
            if (rxPermissions == null) {
                rxPermissions = new RxPermissions(PbWebViewBaseActivity.this);
            }
            boolean granted = true;
            String permission;
            for (int i = 0; i < permissions.length; i++) {
                permission = permissions[i];
                granted = granted && rxPermissions.isGranted(permission);
            }
            if (granted) {
                grantMappedResources(request);
            } else {
                requestDisposable = rxPermissions.requestEachCombined(permissions)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission o) throws Exception {
                                handlePermission(o);
                            }

                            public void handlePermission(Permission permission) throws Exception {
                                if (permission.granted == true) {
                                    grantMappedResources(request);
                                } else {
                                    request.deny();
                                    PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbWebViewBaseActivity.this, true, permissionNames);
                                }
                                if (requestDisposable != null && !requestDisposable.isDisposed()) {
                                    requestDisposable.dispose();
                                    requestDisposable = null;
                                }

                            }
                        });
            }
        }
    }

    /**
     * Without capture, a bottom popup offers storage (100), capture (101) or cancel (103); with
     * capture, the camera starts directly when a shown-once preference is set or permissions are
     * held, and otherwise after an explanation dialog. Always returns true, so the WebView waits
     * for the callback.
     */
    private boolean onFileChooserRequested(ValueCallback<Uri[]> filePathCallback, final boolean isVideo, final boolean isCamera) {

        String message = "";
        boolean firstTime = false;
        if (isCamera) {
            // The preference keys differ for capture and selection; this method only reads them.
            firstTime = PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.application", "showed_camera_permission_alert_pref", false);
            message = "尊敬的用户，通过拍摄照片需要使用相机权限和存储权限";
        } else {
            firstTime = PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.application", "showed_camera_select_permission_alert_pref", false);
            message = "尊敬的用户，通过选择照片需要使用存储权限";
        }
        if (!isCamera) {
            PbFileChooseWindow popWn = new PbFileChooseWindow(PbWebViewBaseActivity.this, "请选择要上传的文件");
            popWn.setOutsideTouchable(false);
            popWn.setFocusable(false);

            popWn.setSelectCallBack(new FileChooseCallBack() {
                @Override
                public void onCallBack(int call) {
                    // 100 needs storage read and write, 101 needs camera and storage (plus
                    // microphone for video), and 103 completes the callback with null by feeding
                    // handleCameraResult resultCode 0, which is not RESULT_OK (-1).
                    if (call == 100) {
                        //从存储中选择
                        if (hasStoragePermissions(isVideo, false)) {
                            //已获得所有权限,直接进入
                            launchFileChooser(filePathCallback, false, false);
                        } else {
                            String message = "";

                            message = "尊敬的用户，通过选择照片需要使用存储权限";
                            new PbAlertDialog(PbWebViewBaseActivity.this).builder().setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("去允许", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            allowPickFile(filePathCallback, v);
                                        }
                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelFileChooser(v);
                                }
                            }).setMsg(message).setTitle("提示").show();
                        }
                    } else if (call == 101) {
                        //拍摄
                        if (hasStoragePermissions(isVideo, true)) {
                            //已获得所有权限,直接进入
                            launchFileChooser(filePathCallback, isVideo, true);
                        } else {
                            String message = "";

                            message = "尊敬的用户，通过拍摄照片需要使用相机权限和存储权限";
                            new PbAlertDialog(PbWebViewBaseActivity.this).builder().setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("去允许", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            allowCameraFile(filePathCallback, isVideo, v);
                                        }
                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelCameraFile(v);
                                }
                            }).setMsg(message).setTitle("提示").show();

                        }
                    } else if (call == 103) {
                        //取消选择
                        handleCameraResult(REQUEST_CODE_CAMERA_CHOOSER, 0, null);
                    }
                }

                private void allowPickFile(ValueCallback filePathCallback, View view) {
                    launchFileChooser(filePathCallback, false, false);
                }

                // Cancelling answers the WebView with null and clears the field so a later chooser
                // can open.
                private void cancelFileChooser(View view) {
                    if (PbWebViewBaseActivity.this.filePathCallback != null) {
                        PbWebViewBaseActivity.this.filePathCallback.onReceiveValue(null);
                        PbWebViewBaseActivity.this.filePathCallback = null;
                    }
                }

                private void allowCameraFile(ValueCallback filePathCallback, boolean isVideo, View view) {
                    launchFileChooser(filePathCallback, isVideo, true);
                }

                private void cancelCameraFile(View view) {
                    if (PbWebViewBaseActivity.this.filePathCallback != null) {
                        PbWebViewBaseActivity.this.filePathCallback.onReceiveValue(null);
                        PbWebViewBaseActivity.this.filePathCallback = null;
                    }
                }
            });
            // Anchored to the bottom of the WebView, with outside touches and focus turned off.
            popWn.showAtLocation(mPbWebView, Gravity.BOTTOM, 0, 0);
        } else {
            boolean granted = hasStoragePermissions(isVideo, isCamera);

            if (firstTime || granted) {
                launchFileChooser(filePathCallback, isVideo, isCamera);
            } else {
                new PbAlertDialog(PbWebViewBaseActivity.this).builder().setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("去允许", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchFileChooserFromDialog(filePathCallback, isVideo, isCamera, v);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearFileCallback(v);
                    }
                }).setMsg(message).setTitle("提示").show();

            }
        }

        return true;
    }

    private void launchFileChooserFromDialog(ValueCallback valueCallback, boolean isVideo, boolean isCapture, View view) {
        launchFileChooser(valueCallback, isVideo, isCapture);

    }

    /**
     * Same null completion as the popup's cancel buttons, for the dialog on the capture path.
     */
    private void clearFileCallback(View view) {
        if (PbWebViewBaseActivity.this.filePathCallback != null) {
            PbWebViewBaseActivity.this.filePathCallback.onReceiveValue(null);
            PbWebViewBaseActivity.this.filePathCallback = null;
        }
    }

    /**
     * The permission set depends on mode: video capture needs camera, microphone and storage,
     * photo capture needs camera and storage, and picking needs only storage read and write.
     * Returns false at the first one not granted.
     */
    private boolean hasStoragePermissions(boolean isVideo, boolean isCapture) {
        if (isCapture) {
            if (isVideo) {
                String[] permissions = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                for (String permission : permissions) {
                    if (ActivityCompat.checkSelfPermission(PbWebViewBaseActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            } else {
                String[] permissions = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                for (String permission : permissions) {
                    if (ActivityCompat.checkSelfPermission(PbWebViewBaseActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(PbWebViewBaseActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

    }

    /**
     * Requests the mode's permissions through RxPermissions and starts the chooser with request
     * code 1004 on a grant; on denial it shows a settings prompt and completes filePathCallback
     * with null so the page is not left waiting.
     */
    private void launchFileChooser(ValueCallback<Uri[]> valueCallback, boolean isVideo, boolean isCapture) {
        if (isCapture) {

            if (isVideo) {
                // The consumers complete the activity field filePathCallback, which
                // onShowFileChooser set to the same callback that arrives here as valueCallback.
                permissionDisposable = new RxPermissions(this)
                        .requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission o) throws Exception {
                                handlePermission(o);
                            }

                            public void handlePermission(Permission permission) throws Exception {
                                if (permission.granted) {
                                    startActivityForResult(createFileChooserIntent(isVideo, isCapture), REQUEST_CODE_CAMERA_CHOOSER);
                                } else {
                                    // With alerts enabled the message joins the camera and
                                    // microphone texts with a blank line; otherwise a generic "相机"
                                    // prompt appears only when the system will no longer show its
                                    // own rationale.
                                    if (PbGlobalData.getInstance().isPermissionNeedAlert()) {
                                        String appName = "";
                                        try {
                                            appName = getResources().getString(R.string.IDS_APP_NAME);
                                        } catch (Exception ex) {

                                        }
                                        String strCameraScan = PbGlobalData.getInstance().getPermissionAlertMsgCamera(appName);
                                        String strRecordScan = PbGlobalData.getInstance().getPermissionAlertMsgMic(appName);
                                        String message = strCameraScan + "\n\n" + strRecordScan;
                                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbWebViewBaseActivity.this, true, message);

                                    } else {
                                        if (!permission.shouldShowRequestPermissionRationale) {
                                            String strCameraScan = "相机";

                                            PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbWebViewBaseActivity.this, false, strCameraScan);
                                        }
                                    }

                                    if (filePathCallback != null) {
                                        filePathCallback.onReceiveValue(null);
                                        filePathCallback = null;
                                    }
                                }
                            }
                        });

            } else {
                // Photo capture asks only for camera and storage and builds a photo-only chooser.
                permissionDisposable = new RxPermissions(this)
                        .requestEachCombined(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission o) throws Exception {
                                handlePermission(o);
                            }

                            public void handlePermission(Permission permission) throws Exception {
                                if (permission.granted) {
                                    startActivityForResult(createFileChooserIntent(false, isCapture), REQUEST_CODE_CAMERA_CHOOSER);
                                } else {
                                    if (PbGlobalData.getInstance().isPermissionNeedAlert()) {
                                        String appName = "";
                                        try {
                                            appName = getResources().getString(R.string.IDS_APP_NAME);
                                        } catch (Exception ex) {

                                        }
                                        String strCameraScan = PbGlobalData.getInstance().getPermissionAlertMsgCamera(appName);
                                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbWebViewBaseActivity.this, true, strCameraScan);

                                    } else {
                                        if (!permission.shouldShowRequestPermissionRationale) {
                                            String strCameraScan = "相机";
                                            PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbWebViewBaseActivity.this, false, strCameraScan);
                                        }
                                    }

                                    if (filePathCallback != null) {
                                        filePathCallback.onReceiveValue(null);
                                        filePathCallback = null;
                                    }
                                }
                            }
                        });
            }


        } else {
            // Storage picking also launches with 1004, so its result is read by handleCameraResult
            // through filePathCallback; the chooser built for it does not depend on isVideo.
            permissionDisposable = new RxPermissions(this)
                    .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission o) throws Exception {
                            handlePermission(o);
                        }

                        public void handlePermission(Permission permission) throws Exception {
                            if (permission.granted) {
                                startActivityForResult(createFileChooserIntent(isVideo, isCapture), REQUEST_CODE_CAMERA_CHOOSER);
                            } else {
                                if (PbGlobalData.getInstance().isPermissionNeedAlert()) {
                                    String appName = "";
                                    try {
                                        appName = getResources().getString(R.string.IDS_APP_NAME);
                                    } catch (Exception ex) {

                                    }
                                    String message = PbGlobalData.getInstance().getPermissionAlertMsgStorage(appName);
                                    PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbWebViewBaseActivity.this, true, message);

                                } else {
                                    if (!permission.shouldShowRequestPermissionRationale) {
                                        String strCameraScan = "存储";

                                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(PbWebViewBaseActivity.this, false, strCameraScan);
                                    }
                                }

                                if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(null);
                                    filePathCallback = null;
                                }
                            }
                        }
                    });
        }
    }

    private Intent createFileChooserIntent(boolean isVideo, boolean isCapture) {
        Intent i = new Intent();
        Intent chooserIntent = null;
        if (!isCapture) {
            //获取本地图片
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            String selectionDesc = "请选择要上传的文件";
            chooserIntent.putExtra(Intent.EXTRA_TITLE, selectionDesc);
        } else {
            if (isVideo) {
                chooserIntent = createChooserIntent(createPhotoIntent(), createVideoIntent());
            } else {
                chooserIntent = createChooserIntent(createPhotoIntent());
            }
            if (chooserIntent != null) {
                chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
                String selectionDesc = "请选择要上传的文件";
                chooserIntent.putExtra(Intent.EXTRA_TITLE, selectionDesc);
            }
        }
        return chooserIntent;
    }

    /**
     * 创建调用相机拍照的Intent，照片保存路径记录在cameraImagePath
     *
     * @return 拍照Intent
     */
    private Intent createPhotoIntent() {

        // Each call picks a new DCIM/browser-photos/<current millis>.jpg path, creating the folder
        // if needed, and overwrites cameraImagePath, so only the latest capture is looked up
        // later.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 拍摄照片保存的位置
        File pictureFile = null;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File browserDir = new File(storageDir.getAbsolutePath() + File.separator + "browser-photos");
        browserDir.mkdirs();
        cameraImagePath = browserDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        pictureFile = new File(cameraImagePath);

        if (pictureFile != null) {
            // The camera app writes the photo to this URI, which PbActivityUtils derives from the
            // file.
            Uri photoUri = PbActivityUtils.getUriFromFile(this, pictureFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        }
        return takePictureIntent;
    }

    /**
     * Uses the same folder with an .mp4 name stored in cameraVideoPath; quality 1 requests high
     * quality and the duration limit is 600 seconds.
     */
    private Intent createVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 600);
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File browserDir = new File(storageDir.getAbsolutePath() + File.separator + "browser-photos");
        browserDir.mkdirs();
        cameraVideoPath = browserDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
        File videoFile = new File(cameraVideoPath);
        if (videoFile != null) {
            Uri videoUri = PbActivityUtils.getUriFromFile(this, videoFile);
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        }
        return takeVideoIntent;
    }

    /**
     * 调用显示一个chooser选择界面
     * 这里chooser的作用是帮app弹出一个intent选择界面，
     * 用户通过这个选择界面决定并调用哪类app
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // The given intents become the chooser's initial entries.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    /**
     * Every result first goes to the third-party SDK proxies that exist and to
     * PbIDCardCameraManager, whatever its request code; then file-chooser and search results are
     * matched, and the single-video check runs last for all codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        PbThirdSDKProxyFactory proxyFactory = new PbThirdSDKProxyFactory();
        PbPrideRexManagerInterface proxy = proxyFactory.getProxyInstance(PbPrideRexManagerInterface.class);
        if (proxy != null) {
            proxy.onActivityResult(requestCode, resultCode, intent, mHandler, this);
        }
        PbZTManagerInterface proxyInstance = proxyFactory.getProxyInstance(PbZTManagerInterface.class);
        if (proxyInstance != null) {
            proxyInstance.onActivityResult(requestCode, resultCode, intent, mHandler, this);
        }
        PbIDCardCameraManager.onActivityResult(requestCode, resultCode, intent, mHandler, this);
        PbTWManagerInterface twProxy = proxyFactory.getProxyInstance(PbTWManagerInterface.class);
        if (twProxy != null) {
            twProxy.onActivityResult(requestCode, resultCode, intent, mHandler, this);
        }
        //处理文件选择
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            handleFileChooserResult(requestCode, resultCode, intent);
        } else if (requestCode == REQUEST_CODE_CAMERA_CHOOSER) {
            handleCameraResult(requestCode, resultCode, intent);
        } else if (resultCode == 8886 && 8887 == requestCode) {
            // Quick search (request 8887) reports a pick with result 8886; the H5 stock search
            // (request 8889) uses 8888. Both send the contract back to the page.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                PbCodeInfo codeInfo = (PbCodeInfo) bundle.getSerializable("codeInfoKey");
                boolean canTrade = bundle.getBoolean("canTradeKey");
                returnCodeInfoSearchResult(codeInfo, canTrade);//返回行情合约
            }
        } else if (requestCode == 8889 && resultCode == 8888) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                PbCodeInfo codeInfo = (PbCodeInfo) bundle.getSerializable("codeInfoKey");
                boolean canTrade = bundle.getBoolean("canTradeKey");
                returnCodeInfoStockResult(codeInfo, canTrade);//返回行情合约
            }
        }
        handleSingleVideoResult(requestCode, resultCode, intent);

    }

    /**
     * A null intent sends nothing; otherwise errorCode is "0" with the fileCode when one came
     * back, and "-1" when it is empty.
     */
    private void handleSingleVideoResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_SINGLE_VIDEO) {
            if (mPbWebView != null) {
                if (intent != null) {
                    String fileCode = intent.getStringExtra("fileCode");
                    JSONObject object = new JSONObject();
                    object.put("functionNO", "202001");
                    if (!TextUtils.isEmpty(fileCode)) {
                        object.put("errorCode", "0");
                        object.put("fileCode", fileCode);
                    } else {
                        object.put("errorCode", "-1");
                    }

                    mPbWebView.dataReturn(object.toJSONString());
                }
            }
        }
    }

    /**
     * On RESULT_OK the returned data URI wins; without one, an existing file at cameraImagePath is
     * media-scanned and returned; any other outcome delivers null. The callback is cleared after
     * delivery.
     */
    private void handleFileChooserResult(int requestCode, int resultCode,
                                         Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // A result with no pending callback is dropped.
            if (fileUploadCallback == null)
                return;
            Uri result = intent == null ? null : intent.getData();
            if (result == null && cameraImagePath != null) {
                File cameraFile = new File(cameraImagePath);
                if (cameraFile.exists()) {
                    Uri uri = Uri.fromFile(cameraFile);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    sendBroadcast(mediaScanIntent);
                    result = uri;
                }
            }
            fileUploadCallback.onReceiveValue(result);
            fileUploadCallback = null;
        } else {
            if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(null);
                fileUploadCallback = null;
            }
        }
    }

    /**
     * For RESULT_OK without a data URI, the photo file is checked before the video file and the
     * first that exists is scanned into the media library and returned as a one-element array;
     * otherwise the page receives null. Non-OK results also deliver null, and the callback is then
     * cleared.
     */
    private void handleCameraResult(int requestCode, int resultCode,
                                    Intent intent) {

        if (resultCode == Activity.RESULT_OK) {

            if (filePathCallback == null)
                return;
            Uri[] results = null;

            Uri imageUri = intent == null ? null : intent.getData();
            if (imageUri == null) {
                // If there is not data, then we may have taken a photo

                if (cameraImagePath == null) {
                    cameraImagePath = "";
                }
                File imageFile = new File(cameraImagePath);

                boolean exist = imageFile.exists();
                PbLog.d("onActivityResult", "cameraFile=" + imageFile + ",exists=" + exist);
                if (exist) {

                    Uri uri = Uri.fromFile(imageFile);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    PbWebViewBaseActivity.this.sendBroadcast(mediaScanIntent);

                    imageUri = uri;
                } else {
                    if (cameraVideoPath == null) {
                        cameraVideoPath = "";
                    }

                    File videoFile = new File(cameraVideoPath);

                    exist = videoFile.exists();
                    PbLog.d("onActivityResult", "cameraFile=" + videoFile + ",exists=" + exist);
                    if (exist) {

                        Uri uri = Uri.fromFile(videoFile);
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        PbWebViewBaseActivity.this.sendBroadcast(mediaScanIntent);

                        imageUri = uri;
                    }
                }
            }

            if (imageUri != null) {
                results = new Uri[]{imageUri};

            }
            if (results != null) {
                // With the single element built above, the callback is called once.
                for (int i = 0; i < results.length; i++) {
                    PbLog.d("onActivityResult", "uri:" + results[i]);
                    filePathCallback.onReceiveValue(results);
                }
            } else {
                filePathCallback.onReceiveValue(null);
            }

            filePathCallback = null;
        } else {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    /**
     * Closes any showing dialog first, then reuses a kept dialog or builds a new cancelable one,
     * so repeated show requests never stack dialogs.
     */
    @Override
    protected void showProgress() {
        closeProgress();

        if (null == loadingDialog) {
            loadingDialog = new Dialog(this, R.style.ProgressDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    /**
     * Acts only on a showing dialog; it then cancels, dismisses and forgets it so showProgress
     * builds a new one.
     */
    @Override
    protected void closeProgress() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;

        }
    }

    /**
     * Created by the first share request and reused by later ones; onDestroy clears its models.
     */
    PbShareManager shareManager;

    /**
     * Any failure while parsing or sharing is caught and printed; success is reported through
     * returnShareResult.
     */
    private void handleShareBundle(Bundle bundle) {
        String shareStr = bundle.getString("Pbkey_H5_SHARE");
        if (shareStr == null)
            return;
        try {
            JSONObject json = (JSONObject) JSONValue.parse(shareStr);
            startShare(json, new PbShareCallBackInterface() {
                @Override
                public void onItemClick(PbShareInterface configInPage, String type, int result) {
                    returnShareResult(configInPage, type, result);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only result 1 is reported, as functionNO 102001 with the chosen type.
     */
    private void returnShareResult(PbShareInterface configInPage, String type, int result) {
        //分享成功时通知H5
        if (1 == result) {
            JSONObject obj = new JSONObject();
            obj.put("functionNO", "102001");
            obj.put("shareTap", type);
            mPbWebView.dataReturn(obj.toString());
        }
    }


    /**
     * Builds three targets with desType "0", "1" and "2"; a shareType of "0", "1" or "2" shares
     * that target at once, any other non-empty value uses the "1" target, and no shareType shows a
     * panel with all three.
     */
    private void startShare(JSONObject json, PbShareCallBackInterface pbShareCallBackInterface) {
        String contentType = json.getAsString("type");
        String url = json.getAsString("url");
        String title = json.getAsString("title");
        String content = json.getAsString("des");
        String shareType = json.getAsString("shareType");

        PbShareDataInterface.WxDataBean shareWXData = new PbShareDataInterface.WxDataBean();
        shareWXData.contentType = contentType;
        if (null != url && !url.startsWith("http")) {
            url = "http://" + url;
        }
        shareWXData.shareUrl = url;
        shareWXData.title = title;
        shareWXData.content = content;
        shareWXData.desType = "0";
        shareWXData.appid = PbGlobalData.getInstance().getWXAppID();
        shareWXData.typeName = "微信";
        shareWXData.iconRes = R.drawable.pb_share_icon_wx_tofriend;
        shareWXData.activity = PbWebViewBaseActivity.this;

        // This target is given no content text, unlike the other two.
        PbShareDataInterface.WxDataBean shareCircleData = new PbShareDataInterface.WxDataBean();
        shareCircleData.contentType = contentType;
        shareCircleData.shareUrl = url;
        shareCircleData.title = title;
        shareCircleData.desType = "1";
        shareCircleData.appid = PbGlobalData.getInstance().getWXAppID();
        shareCircleData.typeName = "朋友圈";
        shareCircleData.iconRes = R.drawable.pb_share_icon_wx_friends;
        shareCircleData.activity = PbWebViewBaseActivity.this;

        PbShareDataInterface.QQDataBean shareQQData = new PbShareDataInterface.QQDataBean();
        shareQQData.contentType = contentType;
        shareQQData.shareUrl = url;
        shareQQData.title = title;
        shareQQData.content = content;
        shareQQData.desType = "2";
        shareQQData.appid = PbGlobalData.getInstance().getQQAppID();
        shareQQData.typeName = "QQ";
        shareQQData.activity = PbWebViewBaseActivity.this;
        shareQQData.iconRes = R.drawable.pb_share_icon_qq;

        if (null == shareManager) {
            shareManager = new PbShareManager();
        }

        if (!TextUtils.isEmpty(shareType)) {
            switch (shareType) {
                case "0"://微信
                    shareManager.setDatas(shareWXData).setCallback(pbShareCallBackInterface)
                            .shareImmediately();
                    break;
                case "1"://朋友圈
                    shareManager.setDatas(shareCircleData).setCallback(pbShareCallBackInterface)
                            .shareImmediately();
                    break;
                case "2"://QQ
                    shareManager.setDatas(shareQQData).setCallback(pbShareCallBackInterface)
                            .shareImmediately();
                    break;
                default://其他类型按朋友圈分享
                    shareManager.setDatas(shareCircleData).setCallback(pbShareCallBackInterface)
                            .shareImmediately();
                    break;
            }
        } else {
            shareManager.setDatas(shareWXData, shareCircleData, shareQQData).setCallback
                    (pbShareCallBackInterface).show(getWindow()
                    .getDecorView(), PbWebViewBaseActivity.this);
        }
    }

    /**
     * Empty payloads are ignored; otherwise the parsed object goes to startShareNew and each
     * outcome is reported through returnShareStatus.
     */
    private void handleShareNewBundle(Bundle bundle) {
        String stringExtra = bundle.getString("Pbkey_H5_SHARE_NEW");
        if (TextUtils.isEmpty(stringExtra)) {
            return;
        }
        JSONObject json = (JSONObject) JSONValue.parse(stringExtra);
        startShareNew(json, new PbShareCallBackInterface() {
            @Override
            public void onItemClick(PbShareInterface configInPage, String type, int result) {
                returnShareStatus(configInPage, type, result);
            }
        });
    }

    /**
     * Reports any result, not only success, as functionNO 105001 with shareType and shareStatus.
     */
    private void returnShareStatus(PbShareInterface configInPage, String type, int result) {
        JSONObject obj = new JSONObject();
        obj.put("shareType", type);
        obj.put("shareStatus", result);
        obj.put("functionNO", "105001");
        mPbWebView.dataReturn(obj.toString());
    }

    /**
     * Requires shareWay; the URL is URL-decoded as UTF-8 before the same http prefixing, and the
     * big, thumb and icon image strings are copied into all three targets.
     */
    private void startShareNew(JSONObject json, PbShareCallBackInterface pbShareCallBackInterface) {
        String contentType = json.getAsString("shareWay");
        if (TextUtils.isEmpty(contentType)) {
            return;
        }
        String url = json.getAsString("shareUrl");
        if (!TextUtils.isEmpty(url)) {
            try {
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (null != url && !url.startsWith("http")) {
            url = "http://" + url;
        }
        String title = json.getAsString("shareTitle");
        String content = json.getAsString("description");
        String shareType = json.getAsString("shareType");

        String bigImageString = json.getAsString("bigImageString");
        String thumbImageString = json.getAsString("thumbImageString");
        String iconImageString = json.getAsString("iconImageString");

        PbShareDataInterface.WxDataBean shareWXData = new PbShareDataInterface.WxDataBean();
        shareWXData.contentType = contentType;
        shareWXData.shareUrl = url;
        shareWXData.title = title;
        shareWXData.content = content;
        shareWXData.bigImageString = bigImageString;
        shareWXData.thumbImageString = thumbImageString;
        shareWXData.iconImageString = iconImageString;
        shareWXData.desType = "0";
        shareWXData.appid = PbGlobalData.getInstance().getWXAppID();
        shareWXData.typeName = "微信";
        shareWXData.iconRes = R.drawable.pb_share_icon_wx_tofriend;
        shareWXData.activity = PbWebViewBaseActivity.this;

        PbShareDataInterface.WxDataBean shareCircleData = new PbShareDataInterface.WxDataBean();
        shareCircleData.contentType = contentType;
        shareCircleData.shareUrl = url;
        shareCircleData.title = title;
        shareCircleData.content = content;
        shareCircleData.bigImageString = bigImageString;
        shareCircleData.thumbImageString = thumbImageString;
        shareCircleData.iconImageString = iconImageString;
        shareCircleData.desType = "1";
        shareCircleData.appid = PbGlobalData.getInstance().getWXAppID();
        shareCircleData.typeName = "朋友圈";
        shareCircleData.iconRes = R.drawable.pb_share_icon_wx_friends;
        shareCircleData.activity = PbWebViewBaseActivity.this;

        PbShareDataInterface.QQDataBean shareQQData = new PbShareDataInterface.QQDataBean();
        shareQQData.contentType = contentType;
        shareQQData.shareUrl = url;
        shareQQData.title = title;
        shareQQData.content = content;
        shareQQData.bigImageString = bigImageString;
        shareQQData.thumbImageString = thumbImageString;
        shareQQData.iconImageString = iconImageString;
        shareQQData.desType = "2";
        shareQQData.appid = PbGlobalData.getInstance().getQQAppID();
        shareQQData.typeName = "QQ";
        shareQQData.activity = PbWebViewBaseActivity.this;
        shareQQData.iconRes = R.drawable.pb_share_icon_qq;

        if (null == shareManager) {
            shareManager = new PbShareManager();
        }

        if (!TextUtils.isEmpty(shareType)) {
            switch (shareType) {
                case "0"://微信好友
                    shareManager.setDatas(shareWXData).setCallback(pbShareCallBackInterface)
                            .shareImmediately();
                    break;
                case "1"://朋友圈
                    shareManager.setDatas(shareCircleData).setCallback(pbShareCallBackInterface)
                            .shareImmediately();
                    break;
                case "2"://QQ
                    shareManager.setDatas(shareQQData).setCallback(pbShareCallBackInterface)
                            .shareImmediately();
                    break;
                default://其他类型按朋友圈分享
                    shareManager.setDatas(shareCircleData).setCallback(pbShareCallBackInterface)
                            .shareImmediately();
                    break;
            }
        } else {
            shareManager.setDatas(shareWXData, shareCircleData, shareQQData).setCallback
                    (pbShareCallBackInterface).show(getWindow()
                    .getDecorView(), PbWebViewBaseActivity.this);
        }
    }

    /**
     * Derives the choices from configured app ids: a WX id only gives "[0,1]", a QQ id only gives
     * "[2]", both give "[0,1,2]" and neither gives "". The list is stored as a string, and
     * functionNO here is the number 105002 rather than a string.
     */
    private void returnShareWays() {
        JSONObject obj = new JSONObject();
        obj.put("functionNO", 105002);

        String wxAppID = PbGlobalData.getInstance().getWXAppID();
        String qqAppID = PbGlobalData.getInstance().getQQAppID();

        String result = "";
        if (TextUtils.isEmpty(wxAppID)) {
            if (!TextUtils.isEmpty(qqAppID)) {
                //仅QQ
                result = "[2]";
            }
        } else {
            if (TextUtils.isEmpty(qqAppID)) {
                //微信好友、朋友圈
                result = "[0,1]";
            } else {
                //微信好友、朋友圈、QQ
                result = "[0,1,2]";
            }
        }
        obj.put("shareWays", result);
        mPbWebView.dataReturn(obj.toJSONString());
    }


    /**
     * 打开快速搜索
     */
    private void showQuickSearch() {
        // A pick comes back with result 8886 for request 8887 and is returned through
        // returnCodeInfoSearchResult.
        Intent intent = new Intent();
        intent.setClass(PbWebViewBaseActivity.this, PbQuickSearchActivity.class);
        intent.putExtra("MSG_H5_QH_QQ_QUICK_SEARCH_KEY", "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
        startActivityForResult(intent, 8887);
    }

    /**
     * 返回行情合约选择结果
     */
    private void returnCodeInfoSearchResult(PbCodeInfo codeInfo, boolean canTrade) {
        // Both search results send the same 106001 payload with code, name, market and isCanTrade.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", codeInfo.ContractID);
        jsonObject.put("name", codeInfo.ContractName);
        jsonObject.put("market", codeInfo.MarketID);
        jsonObject.put("isCanTrade", canTrade);
        jsonObject.put("functionNO", "106001");//快速搜索
        mPbWebView.dataReturn(jsonObject.toJSONString());
    }

    /**
     * 返回指定合约的行情选择结果
     */
    private void returnCodeInfoStockResult(PbCodeInfo codeInfo, boolean canTrade) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", codeInfo.ContractID);
        jsonObject.put("name", codeInfo.ContractName);
        jsonObject.put("market", codeInfo.MarketID);
        jsonObject.put("isCanTrade", canTrade);
        jsonObject.put("functionNO", "106001");//快速搜索
        mPbWebView.dataReturn(jsonObject.toJSONString());
    }
}
