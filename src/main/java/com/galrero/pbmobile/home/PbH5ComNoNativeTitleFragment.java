/*
 * Hosts an H5 web page in a full-screen PbWebView, with the header and settings icon hidden, and
 * bridges it to native features. Page scripts talk to a PbEngine registered as "pbE". The engine
 * posts Messages back to handleMessage, which branches on msg.what to search screens, permission
 * prompts, location, sharing, account opening and progress display. Results go back into the page
 * through dataReturn or a JS "callback". File uploads keep the WebView's ValueCallback in a field
 * until onActivityResult delivers a Uri. Camera and video output paths are stored in fields in
 * case the chooser returns no data. initView must run before initData, because initWebView uses
 * the view found in initViews.
 */
package com.galrero.pbmobile.home;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.pbnetworkbroadcastreceiver.PbNetworkBroadcastReceiver;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.search.PbQuickSearchActivity;
import com.galrero.pbmobile.search.PbStockSearchForH5Activity;
import com.galrero.pbmobile.sharemanager.PbShareCallBackInterface;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.galrero.pbmobile.sharemanager.PbShareManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.pbmobile.utils.rxpermissions2.PbPerimissionsDialogHelper;
import com.galrero.pbmobile.utils.rxpermissions2.Permission;
import com.galrero.pbmobile.utils.rxpermissions2.RxPermissions;
import com.galrero.thirdsdkinterface.PbPrideRexManagerInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.idcardcamera.PbIDCardCameraManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Pager id 780001 is used as this page's identity for the engine's owner and receiver and for the
 * navigator lookup of its default URL.
 */
public class PbH5ComNoNativeTitleFragment extends PbBaseWebViewFragment {
    private View headView;
    protected String mUrl;
    private View rootView;
    protected boolean mbBackInfo=false;

    /**
     * Request code for the pre-5.0 upload path, whose result goes to handleImageResult with a
     * single Uri.
     */
    private static final int REQUEST_FILE_CHOOSER = 1003;
    /**
     * Request code for the 5.0+ upload path, whose result goes to handleFileResult with a Uri
     * array.
     */
    private static final int REQUEST_UPLOAD_CHOOSER = 1004;
    /**
     * Set only by the legacy openFileChooser overloads. It is answered and cleared in
     * handleImageResult.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Set by onShowFileChooser. It is answered with null or a one-element array and then cleared,
     * either in handleFileResult or when permission is denied.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Each new permission request (5005, 5006 or the file chooser) replaces the reference held
     * here. onDestroy disposes whatever it holds if that is not yet disposed.
     */
    private Disposable permissionDisposable;

    /**
     * Overwritten on every createImageCaptureIntent call with a new
     * DCIM/browser-photos/<millis>.jpg path. The result handlers read it when the chooser returns
     * no data Uri.
     */
    private String cameraImagePath;
    /**
     * Same as cameraImagePath but with an .mp4 name. It is set only when the chooser also offers
     * video capture.
     */
    private String cameraVideoPath;

    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Created and registered in onResume, then unregistered and nulled in onPause or onDestroy,
     * whichever runs first with it non-null.
     */
    private PbNetworkBroadcastReceiver networkReceiver;

    /**
     * Created lazily by the first share request and reused afterwards. onDestroy clears its share
     * models.
     */
    PbShareManager shareManager;
    /**
     * Status value that onShareResult treats as success. The new-style share path reports every
     * status without this check.
     */
    private static final int SHARE_STATUS_SUCCESS = 1;

    /**
     * Reads every common key from the bundle up front, whatever msg.what is, so missing keys just
     * yield 0 or null. authReply defaults to -5 when absent.
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        int size = bundle.getInt("size");
        long errorCode = bundle.getLong("errorCode");
        int isLastPack = bundle.getInt("isLastPack");
        int moduleId = bundle.getInt("moduleId");
        int functionId = bundle.getInt("functionNO");
        int reserv = bundle.getInt("reservId");
        int requestNo = bundle.getInt("requestNO");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        int authReply = bundle.getInt("authReply", -5);

        switch (msg.what) {
            case 1002:
                // Case 1002 forwards only a non-empty jData from module 90000. It rewraps it with
                // its ids and size so the page receives one JSON string.
                if (jData == null || jData.isEmpty() || moduleId != 90000)
                    return;

                //Json传递下去
                JSONObject object = new JSONObject();
                object.put("moduleId" , moduleId);
                object.put("reservId" , reserv);
                object.put("functionNO" , functionId);
                object.put("size" , size);
                object.put("jData" , jData);
                String dataString = object.toJSONString();

                PbJSUtils.callJsOnUiThread(mPbWebView, "callback", dataString);
                break;
            case 1000:
                // Case 1000 answers only function 104001. It sends functionNO and authReply as
                // strings, for example {"functionNO":"104001","authReply":"-5"} when no reply was
                // supplied.
                if (functionId == 104001) {
                    JSONObject authObject = new JSONObject();
                    authObject.put("functionNO", String.valueOf(104001));
                    authObject.put("authReply", String.valueOf(authReply));
                    String sendDataS = authObject.toJSONString();
                    PbJSUtils.callJsOnUiThread(mPbWebView, "callback", sendDataS);
                    return;
                }
                break;
            case -112:
                // The stock search result comes back through onActivityResult with request 8889
                // and result 8888.
                showStockSearchActivity();
                break;
            case -111:
                // The quick search result comes back through onActivityResult with request 8887
                // and result 8886.
                showQuickSearchActivity();
                break;
            //webview返回
            case 1:

                // Case 1 tells the page a back action happened, passing "1".
                mPbWebView.backCallback("1");
                break;

            case 5001:
                // Case 5001 shows the progress bar when Pbkey_Circle_MSG is non-empty and closes
                // it otherwise. If the value does not parse into a JSON object, the exception is
                // caught and the progress bar is closed.
                String circle = bundle.getString("Pbkey_Default_Circle");
                JSONObject circleJO = null;
                boolean isShowProgress = false;   //是否显示progressbar

                try {
                    circleJO = (JSONObject) JSONValue.parse(circle);

                    String currentMsg = circleJO.getAsString("Pbkey_Circle_MSG");

                    isShowProgress = !TextUtils.isEmpty(currentMsg);  //判断是否显示progressbar

                    if (isShowProgress ) {

                        showProgress();
                    } else {
                        closeProgress();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    closeProgress();

                }
                break;

            case 5000:
                String bundleString = bundle.getString("Pbkey_H5_Custom_Open_Account");

                // An open-account payload takes priority. It returns at once, so customer service,
                // sharing, the adequacy result and the toast are all skipped for that message.
                if (null != bundleString && !bundleString.isEmpty()) {
                    Bundle custom_open_account = new Bundle();

                    PbH5Utils.putIntoBundle(bundleString, custom_open_account);

                    String yyb = custom_open_account.getString("yyb");
                    String qdh = custom_open_account.getString("qdh");
                    String phone = custom_open_account.getString("phoneNum");

                    PbOpenAccountUtil.procFutureOpenAccountWithParams(mActivity, yyb, qdh, phone);
                    return;
                } else {
                    //是否客服的标记
                    String cs = bundle.getString("Pbkey_H5_Customer_Service");

                    // Customer-service marker: non-empty text is handed to dailQQorPhone with the
                    // activity.
                    if (!TextUtils.isEmpty(cs)) {
                        PbH5Utils.dailQQorPhone(cs,mActivity);
                    }
                }

                // Both share handlers run on every 5000 message that is not an open-account
                // request. Each one returns early when its own bundle key is absent, so normally
                // at most one of them acts.
                handleShareBundle(bundle);
                handleShareNewBundle(bundle);

                String stockAdd = bundle.getString("PbKey_H5_Stock_Adequancy");
                // The value must equal its own key name exactly for the host activity's result to
                // be set to RESULT_OK.
                if("PbKey_H5_Stock_Adequancy".equals(stockAdd)){
                    mActivity.setResult(Activity.RESULT_OK);
                }

                String toastMsg = bundle.getString("Pbkey_H5_Toast_Message");
                if (null != toastMsg && !toastMsg.isEmpty()) {
                    ToastUtils.showToast(toastMsg);
                }

                break;
            case 5006:
                // Case 5006 requests the permissions the page named. requestEachCombined emits one
                // combined Permission, so showPermissionAlert runs once per request.
                String[] permissions = bundle.getStringArray("Pbkey_H5_PERMISSION");
                String[] permissionNames = bundle.getStringArray("Pbkey_H5_PERMISSION_NAME");
                permissionDisposable = new RxPermissions((FragmentActivity) mActivity).requestEachCombined(permissions)
                        .subscribe(permission -> showPermissionAlert(permissions, permissionNames, permission));
                break;
            case 5005:

                // Case 5005 asks for coarse and fine location together. On grant it resolves the
                // location. On denial it shows the settings dialog, with either the configured
                // alert text or the generic "位置" label.
                permissionDisposable = new RxPermissions((FragmentActivity) mActivity).requestEachCombined(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            obtainLocation();
                        } else {
                            if(PbGlobalData.getInstance().isPermissionNeedAlert()){
                                String alertMsg = PbTradeConfigJson.getInstance().getLocationAlertMsg();
                                PbPerimissionsDialogHelper.showOpenAppSettingDialog(mActivity, true, alertMsg);
                            }else{
                                PbPerimissionsDialogHelper.showOpenAppSettingDialog(mActivity, false, "位置");
                            }
                        }
                    }
                });
                break;
            case 5004:
                // Case 5004 reports which share channels are configured, based on which app ids
                // are set.
                returnShareWays();
                break;
            case 5007:
                // Forwards the page-supplied type string unchanged; null is passed through if the
                // key is absent.
                getChuanTou(bundle.getString("Pbkey_H5_PPFTYPE"));
                break;
            case 5008:
                getChuanTouForTrade(bundle.getString("Pbkey_H5_PPFTYPE"));
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the combined permission was granted. Otherwise it builds the alert text
     * from the requested permissions. For example, CAMERA plus RECORD_AUDIO yields the camera
     * text, a blank line, then the microphone text. It falls back to the plain dialog listing
     * permissionNames when neither text applies.
     */
    private void showPermissionAlert(String[] permissions,String[] permissionNames,Permission permission) throws Exception {
        String alertMsg = "";
        if (!permission.granted) {
            if(PbGlobalData.getInstance().isPermissionNeedAlert()){
                // Stays empty if the app-name resource cannot be read, and the empty name is still
                // passed to the message builders.
                String appName = "";
                try {
                    appName = mActivity.getResources().getString(R.string.IDS_APP_NAME);
                } catch (Exception e) {
                }

                // When custom alerts are enabled but the page sent no permissions, no dialog is
                // shown at all.
                if(permissions != null && permissions.length > 0){
                    String cameraMsg = "";
                    String micMsg = "";
                    for (String permissionStr : permissions) {
                        // The comparison ignores case, so a permission string sent in other casing
                        // still matches.
                        if(permissionStr.equalsIgnoreCase(Manifest.permission.CAMERA)){
                            cameraMsg = PbGlobalData.getInstance().getPermissionAlertMsgCamera(appName);
                        }else if(permissionStr.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)){
                            micMsg = PbGlobalData.getInstance().getPermissionAlertMsgMic(appName);
                        }
                    }

                    if(!TextUtils.isEmpty(cameraMsg) && !TextUtils.isEmpty(micMsg)){
                        alertMsg = cameraMsg + "\n\n" + micMsg;
                    }else if(!TextUtils.isEmpty(cameraMsg)){
                        alertMsg = cameraMsg ;
                    }else if(!TextUtils.isEmpty(micMsg)){
                        alertMsg = micMsg ;
                    }

                    if(TextUtils.isEmpty(alertMsg)){
                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(mActivity, false, permissionNames);
                    }else{
                        PbPerimissionsDialogHelper.showOpenAppSettingDialog(mActivity, true, alertMsg);
                    }
                }
            }else{
                PbPerimissionsDialogHelper.showOpenAppSettingDialog(mActivity, false, permissionNames);
            }
        }
    }

    private void showStockSearchActivity() {
        Intent quickSearchIntent = new Intent();
        quickSearchIntent.setClass(mActivity,PbStockSearchForH5Activity.class);
        quickSearchIntent.putExtra("MSG_H5_QH_QHQQ_SEARCH_KEY",
                "MSG_H5_QH_QHQQ_SEARCH_KEY");
        // Request code 8889 pairs with result code 8888 in onActivityResult. Other pairs are
        // ignored for this screen.
        startActivityForResult(quickSearchIntent, 8889);
    }

    @Override
    public View initView() {
        // Reuses the user-page layout, then hides its header so only the web view is visible.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_user_fragment, null);
        mPagerId  = 780001;
        // Lets the base class deliver engine messages through this fragment's handler, which ends
        // up in handleMessage.
        mBaseHandler = mHandler;

        initViews();

        return rootView;
    }

    /**
     * Looks up mPbWebView from the inflated layout. initWebView depends on this having run first.
     */
    private void initViews() {
        //隐藏标题栏和设置按钮
        headView = rootView.findViewById(R.id.ind_my_fragment_head);
        headView.setVisibility(View.GONE);
        ImageView settingImageView = (ImageView) rootView.findViewById(R.id.im_setting);
        settingImageView.setVisibility(View.GONE);
        mPbWebView = (PbWebView) rootView.findViewById(R.id.pbwv_setting);

    }

    @Override
    public void initData() {
        // The base class initialises first, then the web view is wired up and loading is
        // scheduled.
        super.initData();
        initWebView();
    }

    /**
     * Builds the view from the application context rather than the activity, and attaches it to
     * the given layout.
     */
    protected void addPbWebView(RelativeLayout layout) {
        mPbWebView = new PbWebView(mActivity.getApplicationContext());
        layout.addView(mPbWebView);
    }

    /**
     * Detaches the view from its parent, then stops loading, disables JavaScript and clears
     * history and children before destroying it. Any Throwable from destroy is swallowed so that
     * onDestroy continues.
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

    private void initWebView() {
        // Downloads are handed to whatever app handles ACTION_VIEW for the URL. If no app can, the
        // exception is only logged.
        mPbWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // The engine shares this fragment's owner, receiver and handler, so calls from the page
        // post Messages back to handleMessage. Page scripts reach it as the "pbE" object.
        mPbEngine=new PbEngine(mOwner,mReceiver,mHandler,mActivity);
        //添加交互数据桥
        mPbWebView.addJsBridge(mPbEngine, "pbE");

        mPbWebView.setWebChromeClient(new PbWebViewBaseChromeClient(mActivity));

        mPbWebView.setOnPageStartListener(new PbWebView.PbOnPageStarted() {
            @Override
            public void onPageStarted(String url) {
                 // Every page start is passed to the engine to parse, including pages reached by
                 // later navigation.
                 mPbEngine.parseUrl(url);
            }
        });

        // 登录和修改密码等页面防止录屏
        if (mUrl != null && (mUrl.contains("reg-one.html") || mUrl.contains("freeLogin") || mUrl.contains("login") || mUrl.contains("password") || mUrl.contains("Password") || mUrl.contains("reg/index.html"))) {

            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Loading is posted after the bridge and clients are installed, so the first page already
        // sees "pbE".
        loadUrlDelayed();
        setBaiduJSBridge();
    }

    /**
     * With no cached location, the page gets latitude and longitude "-1" and an empty name at
     * once. Otherwise the address lookup runs on a new thread, because Geocoder.getFromLocation
     * blocks.
     */
    private void obtainLocation() {
        final Location location = PbGlobalData.getInstance().getLocation(mActivity);
        PbLog.d("PBGETLOCATION", "getLocation: ");
        if (location == null) {
            //当地址信息未获取到时候，向webview中传入默认值
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionNO", "107001");
            jsonObject.put("latitude", "-1");
            jsonObject.put("longitude", "-1");
            jsonObject.put("name", "");
            PbLog.d("PBGETLOCATION", " h5 get location. location is null");
            mPbWebView.dataReturn(jsonObject.toJSONString());
            return;
        }
        //地址解析在子线程中进行
        new Thread(() -> {
            reverseGeocodeLocation(location);
        }).start();
    }

    /**
     * Asks for at most one address and takes its first address line as the name. Coordinates are
     * sent as strings built by concatenation, for example 31.23 becomes "31.23". The reply is
     * posted back to the UI thread because mPbWebView must be touched there.
     */
    private void reverseGeocodeLocation(Location location) {
        if (location != null) {
            try {
                Geocoder geocoder = new Geocoder(PbGlobalData.getInstance().getContext(), Locale.getDefault());
                List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("functionNO", "107001");
                jsonObject.put("latitude", location.getLatitude() + "");
                jsonObject.put("longitude", location.getLongitude() + "");
                // An empty or null list still reports real coordinates, with an empty name.
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    jsonObject.put("name", list.get(0).getAddressLine(0));
                } else {
                    jsonObject.put("name", "");
                }
                //返回结果需要切换在主线程里
                mActivity.runOnUiThread(() -> returnLocationToJs(jsonObject));
            } catch (Exception e) {
                // Any geocoding failure, such as no backend or no network, replies with the same
                // -1 payload as the null-location case.
                mActivity.runOnUiThread(() -> returnLocationError(e));
                e.printStackTrace();
            }
        }
    }

    private void returnLocationToJs(JSONObject jsonObject) {
        PbLog.d("PBGETLOCATION", " h5 get location.location :" + jsonObject.toJSONString());
        mPbWebView.dataReturn(jsonObject.toJSONString());
    }

    /**
     * Mirrors the null-location reply in obtainLocation and only adds a log of the exception
     * message.
     */
    private void returnLocationError(Exception e) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("functionNO", "107001");
        jsonObject.put("latitude", "-1");
        jsonObject.put("longitude", "-1");
        jsonObject.put("name", "");
        PbLog.d("PBGETLOCATION", " h5 get location. exception" + e.getMessage());
        mPbWebView.dataReturn(jsonObject.toJSONString());
    }


    /**
     * url中含有"url="时取其后的部分作为当前地址；url为空时取导航项中配置的地址
     */
    public void initCurrentUrl(String url){

        if(!TextUtils.isEmpty(url)) {
            int index = url.indexOf("url=");
            if (index < 0) {
                mUrl = url;
            } else {
                index = index + 4;
                mUrl = url.substring(index);
            }
        }else if(mActivity instanceof PbBaseMainActivity){
            // For an empty argument, the navigator item for page 780001 supplies the URL through
            // one recursive call. If that is also empty, mUrl keeps its previous value.
            PbMainNavigatorItem item = ((PbBaseMainActivity) mActivity).getNaveItemFromPageID(780001);
            if(item != null && !TextUtils.isEmpty(item.mURL)){
                initCurrentUrl(item.mURL);
            }
        }
    }

    /**
     * 延时加载当前url
     */
    private void loadUrlDelayed() {
        // Loads mUrl 75 ms later on the view's handler. If mUrl is empty, nothing is loaded and
        // the view stays blank.
        if(!TextUtils.isEmpty(mUrl)) {
            mPbWebView.postDelayed(() -> {
                loadCurrentUrl();
            }, 75L);
        }
    }

    private void loadCurrentUrl(){
        mPbWebView.loadUrl(mUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        //响应通知
        mPbEngine.setOwnerAndReceiver(mPagerId, mPagerId);
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // A fresh receiver is registered on each resume. onPause unregisters it, so registrations
        // stay paired across the pause/resume cycle.
        networkReceiver = new PbNetworkBroadcastReceiver(mPbWebView);
        mActivity.registerReceiver(networkReceiver, intentFilter);

        if (mPbWebView != null) {
            // The page is reloaded and notified that it is visible on every resume, including the
            // first one right after the delayed initial load.
            mPbWebView.doReload();
            mPbWebView.onPageShow();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check lets onDestroy skip a second unregister, which would throw, once this has
        // already run.
        if (networkReceiver != null && mActivity != null) {
            mActivity.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (mPbWebView != null) {
            // Lets the page know it is hidden; onResume's onPageShow is its counterpart.
            mPbWebView.onPageHide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is torn down first. Receivers and the permission subscription are released
        // after it.
        removePbWebView();
        if (shareManager != null)
            shareManager.clearShareModels();

        if (networkReceiver != null && mActivity != null) {
            mActivity.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        // Only the most recent subscription is held here, so this disposes only that one.
        if (permissionDisposable != null && !permissionDisposable.isDisposed()) {
            permissionDisposable.dispose();
        }
    }

    /**
     * Always returns true, telling the WebView the callback will be answered. This comes either
     * from handleFileResult or from the denial branch below.
     */
    private boolean launchFileChooser(ValueCallback<Uri[]> filePathCallback, boolean acceptTypes) {
        permissionDisposable = new RxPermissions((FragmentActivity) mActivity).requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
                @Override
                public void accept(Permission permission) throws Exception {
                    if (permission.granted) {
                        // The chooser is started from the activity, not the fragment, with
                        // REQUEST_UPLOAD_CHOOSER.
                        mActivity.startActivityForResult(buildFileChooserIntent(acceptTypes), REQUEST_UPLOAD_CHOOSER);
                    } else {
                        // The settings dialog appears only when the system will no longer show its
                        // own prompt. A plain denial just cancels the upload.
                        if(!permission.shouldShowRequestPermissionRationale){
                            PbPerimissionsDialogHelper.showOpenAppSettingDialog(mActivity, false, "相机");
                        }
                        // Answering null lets the WebView accept a new file request later.
                        // Clearing the field stops a late activity result from answering again.
                        if (PbH5ComNoNativeTitleFragment.this.filePathCallback != null) {
                            PbH5ComNoNativeTitleFragment.this.filePathCallback.onReceiveValue(null);
                            PbH5ComNoNativeTitleFragment.this.filePathCallback = null;
                        }
                    }
                }
            });

        return true;
    }

    /**
     * 构建文件选择器
     */
    private Intent buildFileChooserIntent(boolean acceptTypes) {
        // The main intent picks images through ACTION_GET_CONTENT. Camera, and video when
        // acceptTypes is true, are offered alongside it as initial intents in the chooser.
        // Building it sets cameraImagePath, and cameraVideoPath too when video is included.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooserIntent = null;
        if (acceptTypes) {
            chooserIntent = createChooserIntent(createImageCaptureIntent(), createVideoCaptureIntent());
        } else {
            chooserIntent = createChooserIntent(createImageCaptureIntent());
        }
        if (chooserIntent != null) {
            chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
            // Title shown at the top of the system chooser.
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
        }
        return chooserIntent;
    }

    /**
     * 创建访问摄像头的请求
     */
    private Intent createImageCaptureIntent() {
        // Creates DCIM/browser-photos if needed and points the camera output at a new timestamped
        // .jpg there. mkdirs' result is ignored, so an existing directory is fine.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(pictureDir.getAbsolutePath() + File.separator + "browser-photos");
        file.mkdirs();
        cameraImagePath = file.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        File outputFile = new File(cameraImagePath);
        // The output Uri comes from PbActivityUtils.getUriFromFile, which is handed to the camera
        // app through EXTRA_OUTPUT.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PbActivityUtils.getUriFromFile(mActivity, outputFile));
        return intent;
    }

    /**
     * 创建视频录制请求
     */
    private Intent createVideoCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 is the high-quality setting, and recording is capped at 30 seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
        File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(pictureDir.getAbsolutePath() + File.separator + "browser-photos");
        file.mkdirs();
        cameraVideoPath = file.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
        File outputFile = new File(cameraVideoPath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PbActivityUtils.getUriFromFile(mActivity, outputFile));
        return intent;
    }

    /**
     * 创建选择器
     *
     * @param intents 附加的
     */
    private Intent createChooserIntent(Intent... intents) {
        // The given intents become extra entries above the main intent that callers add as
        // EXTRA_INTENT.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first passed to the third-party SDK proxy, if one is available, and to
        // the ID-card camera manager. The request codes this fragment handles itself are checked
        // afterwards.
        super.onActivityResult(requestCode, resultCode, data);

        PbPrideRexManagerInterface prideRexInterface = new PbThirdSDKProxyFactory()
                .getProxyInstance(PbPrideRexManagerInterface.class);
        if (null != prideRexInterface) {
            prideRexInterface.onActivityResult(requestCode, resultCode, data, mHandler, mActivity);
        }

        PbIDCardCameraManager.onActivityResult(requestCode,resultCode,data,mHandler,mActivity);

        if (requestCode == REQUEST_FILE_CHOOSER) {
            handleImageResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_UPLOAD_CHOOSER) {
            handleFileResult(requestCode, resultCode, data);
        } else if(resultCode == 8886 && 8887 == requestCode){
            Bundle bundle = data.getExtras();
            if (bundle != null){
                returnQuickSearchCode((PbCodeInfo) bundle.getSerializable("codeInfoKey"),
                        bundle.getBoolean("canTradeKey"));
            }
        }else if(requestCode == 8889 && resultCode == 8888){
            Bundle bundle = data.getExtras();
            if (bundle != null){
                returnStockSearchCode((PbCodeInfo) bundle.getSerializable("codeInfoKey"),
                        bundle.getBoolean("canTradeKey"));
            }
        }
    }

    /**
     * Legacy single-file path. If the picker returned no Uri, the photo just taken at
     * cameraImagePath is used and announced to the media scanner. A cancelled or failed result
     * answers null so the page is not left waiting.
     */
    private void handleImageResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == mActivity.RESULT_OK) {
            // With no pending callback there is nothing to answer, so the result is dropped.
            if (uploadCallback == null) {
                return;
            }
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                File imageFile = new File(cameraImagePath);
                if (imageFile.exists()) {
                    uri = Uri.fromFile(imageFile);
                    mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            }
            uploadCallback.onReceiveValue(uri);
            uploadCallback = null;
        } else {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        }
    }

    /**
     * Prefers the Uri in the returned data. Otherwise it checks the captured photo path, then the
     * video path, broadcasting a media scan for whichever file exists. It answers a one-element
     * array or null, then clears the callback.
     */
    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == mActivity.RESULT_OK) {
            if (filePathCallback == null) {
                return;
            }
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                // new File(null) would throw, so a missing path becomes "" and exists() simply
                // returns false.
                if(cameraImagePath == null){
                    cameraImagePath = "";
                }
                File cameraFile = new File(cameraImagePath);
                PbLog.d("onActivityResult", "cameraFile=" + cameraFile + ",exists=" + cameraFile.exists());
                // The image path is checked before the video path. Both are set when the chooser
                // offered video, so a leftover photo file takes priority.
                if (cameraFile.exists()) {

                    uri = Uri.fromFile(cameraFile);//上传的是原图
                    mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }else{
                    if(cameraVideoPath == null){
                        cameraVideoPath = "";
                    }
                    cameraFile = new File(cameraVideoPath);
                    PbLog.d("onActivityResult", "cameraFile=" + cameraFile + ",exists=" + cameraFile.exists());
                    if (cameraFile.exists()) {
                        uri = Uri.fromFile(cameraFile);
                        mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                }
            }

            if (uri != null) {
                Uri[] uris = {uri};
                // The array always holds one Uri, so the callback is invoked once.
                for (int i = 0; i < uris.length; i++) {
                    PbLog.d("onActivityResult", "uri:" + uris[i]);
                    filePathCallback.onReceiveValue(uris);
                }
            }else{
                filePathCallback.onReceiveValue(null);
            }

            filePathCallback = null;
        } else {
            // Cancel answers null so the WebView can open a chooser again later.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    /**
     * Parses the Pbkey_H5_SHARE JSON and opens the classic share flow. Parse or cast failures are
     * only logged.
     */
    private void handleShareBundle(Bundle bundle) {
        String jsonStr = bundle.getString("Pbkey_H5_SHARE");
        if (jsonStr == null)
            return;
        try {

            JSONObject jsonObject = (JSONObject) JSONValue.parse(jsonStr);
            showShareDialog(jsonObject, (psi, shareType, status) -> {
                onShareResult(psi, shareType, status);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only status 1 is reported to the page, as functionNO "102001" with the channel id in
     * shareTap. Other statuses stay silent.
     */
    private void onShareResult(PbShareInterface psi, String typeId, int status) {
        if (SHARE_STATUS_SUCCESS == status) {
            JSONObject shareResultObj = new JSONObject();
            shareResultObj.put("functionNO", "102001");
            shareResultObj.put("shareTap", typeId);
            mPbWebView.dataReturn(shareResultObj.toString());
        }
    }

    /**
     * Builds three share targets from one JSON: WeChat friend, WeChat moments and QQ. With no
     * shareType, a dialog offers all three. "0", "1" or "2" shares straight to that channel, and
     * any other value falls back to moments.
     */
    private void showShareDialog(JSONObject jsonObject, PbShareCallBackInterface shareCB) {
        String type = jsonObject.getAsString("type");
        String url = jsonObject.getAsString("url");
        String title = jsonObject.getAsString("title");
        String des = jsonObject.getAsString("des");
        String shareWay = jsonObject.getAsString("shareType");//0微信分享,1朋友圈分享，2QQ分享

        PbShareDataInterface.BaseShareDataBean defaultData = null;
        PbShareDataInterface.WxDataBean wxShareData = new PbShareDataInterface.WxDataBean();
        defaultData = wxShareData;
        wxShareData.contentType = type;
        if (url != null && !(url.startsWith("http")))
            url = "http://" + url;
        wxShareData.shareUrl = url;
        wxShareData.title = title;
        wxShareData.content = des;
        wxShareData.desType = "0";
        // App ids come from global data; they may be empty if that channel is not configured.
        wxShareData.appid = PbGlobalData.getInstance().getWXAppID();
        wxShareData.typeName = "微信";
        wxShareData.iconRes = R.drawable.pb_share_icon_wx_tofriend;
        wxShareData.activity = mActivity;

        // The moments entry carries no description in this classic path.
        PbShareDataInterface.WxDataBean wxCircleShareData = new PbShareDataInterface.WxDataBean();
        wxCircleShareData.contentType = type;
        wxCircleShareData.shareUrl = url;
        wxCircleShareData.title = title;
        wxCircleShareData.desType = "1";
        wxCircleShareData.appid = PbGlobalData.getInstance().getWXAppID();
        wxCircleShareData.typeName = "朋友圈";
        wxCircleShareData.iconRes = R.drawable.pb_share_icon_wx_friends;
        wxCircleShareData.activity = mActivity;

        PbShareDataInterface.QQDataBean qqShareData = new PbShareDataInterface.QQDataBean();
        qqShareData.contentType = type;
        qqShareData.shareUrl = url;
        qqShareData.title = title;
        qqShareData.content = des;
        qqShareData.desType = "2";
        qqShareData.appid = PbGlobalData.getInstance().getQQAppID();
        qqShareData.typeName = "QQ";
        qqShareData.activity = mActivity;
        qqShareData.iconRes = R.drawable.pb_share_icon_qq;

        if (null == shareManager) {
            shareManager = new PbShareManager();
        }

        if (TextUtils.isEmpty(shareWay)) {
            shareManager.setDatas(defaultData, wxCircleShareData, qqShareData).setCallback(shareCB).show(mActivity.getWindow().getDecorView(), mActivity);
        }else{
            switch (shareWay) {
                case "0":
                    defaultData = wxShareData;
                    break;
                case "1":
                    defaultData = wxCircleShareData;
                    break;
                case "2":
                    defaultData = qqShareData;
                    break;
                default:
                    defaultData = wxCircleShareData;
                    break;
            }

            shareManager.setDatas(defaultData).setCallback(shareCB).shareImmediately();
        }
    }

    /**
     * Parses Pbkey_H5_SHARE_NEW and opens the image-capable share flow. An empty value is ignored
     * and parse failures are only logged.
     */
    private void handleShareNewBundle(Bundle bundle){
        String jsonStr = bundle.getString("Pbkey_H5_SHARE_NEW");
        if(TextUtils.isEmpty(jsonStr)){
            return;
        }

        try {
            JSONObject jsonObject = (JSONObject) JSONValue.parse(jsonStr);
            showShareDialogWithImages(jsonObject, (psi, shareType, status) -> {
                onShareResultNew(psi, shareType, status);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onShareResult, every status is reported, with functionNO "105001" plus the channel
     * and status.
     */
    private void onShareResultNew(PbShareInterface psi, String shareType, int shareStatus){
        JSONObject returnObject = new JSONObject();
        returnObject.put("shareType", shareType);
        returnObject.put("shareStatus", shareStatus);


        returnObject.put("functionNO", "105001");
        mPbWebView.dataReturn(returnObject.toString());
    }

    /**
     * The JSON key "shareWay" fills contentType and must be non-empty, while "shareType" selects
     * the channel exactly as in showShareDialog. Unlike the classic path, each target also carries
     * the big, thumb and icon image strings, and moments gets the description too.
     */
    private void showShareDialogWithImages(JSONObject jsonObject, PbShareCallBackInterface shareCallBack){
        String type = jsonObject.getAsString("shareWay");
        if(TextUtils.isEmpty(type)){
            return;
        }
        String url = jsonObject.getAsString("shareUrl");
        if (!TextUtils.isEmpty(url)) {
            try {
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (url != null && !(url.startsWith("http")))
            url = "http://" + url;

        String title = jsonObject.getAsString("shareTitle");
        String des = jsonObject.getAsString("description");
        String shareWay = jsonObject.getAsString("shareType");//0微信分享,1朋友圈分享，2QQ分享

        String bigImage = jsonObject.getAsString("bigImageString");
        String thumbImage = jsonObject.getAsString("thumbImageString");
        String iconImage = jsonObject.getAsString("iconImageString");

        PbShareDataInterface.BaseShareDataBean defaultData = null;
        PbShareDataInterface.WxDataBean wxShareData = new PbShareDataInterface.WxDataBean();
        defaultData = wxShareData;
        wxShareData.contentType = type;
        wxShareData.shareUrl = url;
        wxShareData.title = title;
        wxShareData.content = des;
        wxShareData.bigImageString = bigImage;
        wxShareData.iconImageString = iconImage;
        wxShareData.thumbImageString = thumbImage;
        wxShareData.desType = "0";
        wxShareData.appid = PbGlobalData.getInstance().getWXAppID();
        wxShareData.typeName = "微信";
        wxShareData.iconRes = R.drawable.pb_share_icon_wx_tofriend;
        wxShareData.activity = mActivity;

        PbShareDataInterface.WxDataBean wxCircleShareData = new PbShareDataInterface.WxDataBean();
        wxCircleShareData.contentType = type;
        wxCircleShareData.shareUrl = url;
        wxCircleShareData.title = title;
        wxCircleShareData.content = des;
        wxCircleShareData.bigImageString = bigImage;
        wxCircleShareData.iconImageString = iconImage;
        wxCircleShareData.thumbImageString = thumbImage;
        wxCircleShareData.desType = "1";
        wxCircleShareData.appid = PbGlobalData.getInstance().getWXAppID();
        wxCircleShareData.typeName = "朋友圈";
        wxCircleShareData.iconRes = R.drawable.pb_share_icon_wx_friends;
        wxCircleShareData.activity = mActivity;

        PbShareDataInterface.QQDataBean qqShareData = new PbShareDataInterface.QQDataBean();
        qqShareData.contentType = type;
        qqShareData.shareUrl = url;
        qqShareData.title = title;
        qqShareData.content = des;
        qqShareData.bigImageString = bigImage;
        qqShareData.iconImageString = iconImage;
        qqShareData.thumbImageString = thumbImage;
        qqShareData.desType = "2";
        qqShareData.appid = PbGlobalData.getInstance().getQQAppID();
        qqShareData.typeName = "QQ";
        qqShareData.activity = mActivity;
        qqShareData.iconRes = R.drawable.pb_share_icon_qq;

        if (null == shareManager) {
            shareManager = new PbShareManager();
        }

        // No channel given: show the dialog with all three targets, WeChat friend first.
        if (TextUtils.isEmpty(shareWay)) {
            shareManager.setDatas(defaultData, wxCircleShareData, qqShareData).setCallback(shareCallBack).show(mActivity.getWindow().getDecorView(), mActivity);
        }else{
            switch (shareWay) {
                case "0":
                    defaultData = wxShareData;
                    break;
                case "1":
                    defaultData = wxCircleShareData;
                    break;
                case "2":
                    defaultData = qqShareData;
                    break;
                default:
                    defaultData = wxCircleShareData;
                    break;
            }

            shareManager.setDatas(defaultData).setCallback(shareCallBack).shareImmediately();
        }
    }

    /**
     * Reports the configured channels as a JSON-array-looking string: "[0,1,2]" when both WeChat
     * and QQ ids are set, "[0,1]" for WeChat only, "[2]" for QQ only, and "" for neither. Here
     * functionNO is sent as the number 105002, not as a string.
     */
    private void returnShareWays() {
        JSONObject callbackObject = new JSONObject();
        callbackObject.put("functionNO", 105002);
        String wxAppId = PbGlobalData.getInstance().getWXAppID();
        String qqAppId = PbGlobalData.getInstance().getQQAppID();
        String shareWay = "";
        if (TextUtils.isEmpty(wxAppId)) {
            if (!TextUtils.isEmpty(qqAppId)) {
                shareWay = "[2]";
            }
        } else {
            if (TextUtils.isEmpty(qqAppId)) {
                shareWay = "[0,1]";
            } else {
                shareWay = "[0,1,2]";
            }
        }

        callbackObject.put("shareWays", shareWay);
        mPbWebView.dataReturn(callbackObject.toJSONString());
    }

    private void showQuickSearchActivity() {
        Intent quickSearchIntent = new Intent();
        quickSearchIntent.setClass(mActivity, PbQuickSearchActivity.class);
        quickSearchIntent.putExtra("MSG_H5_QH_QQ_QUICK_SEARCH_KEY",
                "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
        // Request 8887 pairs with result 8886 in onActivityResult.
        startActivityForResult(quickSearchIntent, 8887);
    }

    /**
     * Sends the contract id, name, market and tradability with functionNO "106001".
     */
    private void returnQuickSearchCode(PbCodeInfo codeInfo, boolean isCanTrade) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", codeInfo.ContractID);
        jsonObject.put("name", codeInfo.ContractName);
        jsonObject.put("market", codeInfo.MarketID);
        jsonObject.put("isCanTrade", isCanTrade);

        jsonObject.put("functionNO", "106001");
        mPbWebView.dataReturn(jsonObject.toJSONString());
    }

    /**
     * Sends the same payload and the same functionNO as the quick search, so the page cannot tell
     * from the reply which search produced it.
     */
    private void returnStockSearchCode(PbCodeInfo codeInfo, boolean isCanTrade) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", codeInfo.ContractID);
        jsonObject.put("name", codeInfo.ContractName);
        jsonObject.put("market", codeInfo.MarketID);
        jsonObject.put("isCanTrade", isCanTrade);

        jsonObject.put("functionNO", "106001");
        mPbWebView.dataReturn(jsonObject.toJSONString());
    }

    /**
     * Replaces the WebView's built-in geolocation, confirm and alert dialogs with PbAlertDialog,
     * and routes file inputs to the native chooser.
     */
    class PbWebViewBaseChromeClient extends WebChromeClient {
        private Context context;

        public PbWebViewBaseChromeClient(final Context aContext) {
            this.context = aContext;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // The page origin is shown in the prompt. The choice is passed with retain=false, so
            // it is not remembered and the prompt can repeat. The dialog cannot be dismissed
            // without choosing.
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(origin + " 请求获取您的位置信息")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("允许",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    callback.invoke(origin, true, false);
                                }
                            })
                    .setNegativeButton("拒绝",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    callback.invoke(origin, false, false);
                                }
                            }).show();
        }

        /**
         * Returning true means this dialog answers the JsResult. Each button calls confirm or
         * cancel, and the dialog cannot be dismissed otherwise, so the page's confirm() always
         * gets an answer.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(message)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton("取消",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    result.cancel();
                                }
                            }).show();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(message)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    result.confirm();
                                }
                            }).show();

            return true;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openFileChooser(valueCallback, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            //Android 5.0版本以前用这个方法
            uploadCallback = valueCallback;
            // This legacy path starts the chooser without any runtime permission request and
            // always includes video capture.
            mActivity.startActivityForResult(buildFileChooserIntent(true), REQUEST_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            this.openFileChooser(valueCallback, "");
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            //Android 5.0及以后用这个方法
            boolean acceptTypes = true;
            if (fileChooserParams != null) {
                String[] acceptTypeArray = fileChooserParams.getAcceptTypes();
                if (acceptTypeArray == null || acceptTypeArray.length == 0) {
                    acceptTypes = false;
                } else {
                    acceptTypes = false;
                    for (String type : acceptTypeArray) {
                        if (type != null && type.contains("video")) {
                            acceptTypes = true;
                            // Stops at the first video type, following the same steps as the code
                            // after the loop.
                            PbH5ComNoNativeTitleFragment.this.filePathCallback = filePathCallback;
                            return launchFileChooser(filePathCallback, acceptTypes);
                        }
                    }
                }
            }

            PbH5ComNoNativeTitleFragment.this.filePathCallback = filePathCallback;
            return launchFileChooser(filePathCallback, acceptTypes);
        }

    }
}
