/*
 * Bridges web pages to native system features: each @JavascriptInterface method is called from
 * page script and either answers at once or hands the work to the native UI side. Most methods
 * first ask the base module's hasModuleAccess() and return an empty, false or negative value when
 * it denies access, but several, such as the third-party SDK launches, orientation, status bar and
 * fingerprint calls, do not check it. Work that must run on the UI side is sent as a Message to
 * engine.mHandler with a what code (5000, 5001, 5004, 5005 or 5006), or posted to the main looper
 * or the activity's UI thread. Third-party features come from PbThirdSDKProxyFactory proxies, and
 * a null proxy means the feature is skipped without any reply to the page.
 */
package com.galrero.h5browser.engine.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.core.content.PermissionChecker;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.data.PbEWebStoreData;
import com.galrero.h5browser.engine.impl.audiorecordermanager.PbAudioRecorder;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.h5browser.engine.impl.confmanager.h5Log.PbH5LogManager;
import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.fingerprint.PbFingerPrintManager;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.thirdLogin.PbWXLoginManager;
import com.galrero.pbmobile.thirdLogin.PbWXMiniProgramManager;
import com.galrero.pbmobile.utils.PbFileSendManager;
import com.galrero.pbmobile.utils.PbSaveImageUtils;
import com.galrero.pbmobile.utils.PbSensorDataMonitor;
import com.galrero.thirdsdkinterface.PbCloudroomManagerInterface;
import com.galrero.thirdsdkinterface.PbPrideRexManagerInterface;
import com.galrero.thirdsdkinterface.PbPingAnSDKInterface;
import com.galrero.thirdsdkinterface.PbTWManagerInterface;
import com.galrero.thirdsdkinterface.PbTXOcrManagerInterface;
import com.galrero.thirdsdkinterface.PbWXPayManagerInterface;
import com.galrero.thirdsdkinterface.PbZTManagerInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.encryption.PbEncryptionForAuth;
import com.galrero.uimanager.data.idcardcamera.PbIDCardCameraManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.json.JSONException;

/**
 * 系统功能实现
 */
public class PbSYSImpl extends PbBaseModule implements SYSInterface
{
    /**
     * Cached status bar height in dp, shared by every instance because it is static; -1 means it
     * has not been computed yet, and getStatusBarHeight fills it on first success.
     */
    private static float statusBarHeight = -1;

    private PbThirdSDKProxyFactory thirdSDKProxyFactory;

    /**
     * Creates the factory on first use and reuses it after that; the Cloudroom and PrideRex
     * methods go through here, while startInvocationNativeFunction and buyWithWechatPay build a
     * new factory on each call instead.
     */
    public PbThirdSDKProxyFactory getPbThirdSDKProxyFactory()
    {
        if (thirdSDKProxyFactory == null)
        {
            thirdSDKProxyFactory = new PbThirdSDKProxyFactory();
        }
        return thirdSDKProxyFactory;
    }

    /**
     * 构造方法
     *
     * @param engine   H5引擎
     */
    protected PbSYSImpl(PbEngine engine)
    {
        // The base class keeps the engine, whose mHandler and activity fields most methods below
        // depend on and may find null.
        super(engine);
    }

    @JavascriptInterface
    @Override
    public boolean storePrivateData(String key, String value)
    {
        // Access gate used by most bridge methods: when the base module refuses the SYS module
        // (see getCurrentModuleEnum), the call returns false and the store is never touched.
        if (!hasModuleAccess())
            return false;

        // The store's put result goes straight back to the page as the success flag.
        return PbEWebStoreData.getInstance().put(key, value);
    }

    @JavascriptInterface
    @Override
    public String getPrivateData(String key)
    {
        if (!hasModuleAccess())
            return "";

        return PbEWebStoreData.getInstance().get(key);
    }

    @JavascriptInterface
    @Override
    public void startLocation()
    {
        // Without a handler no native side can take the request, so the call is dropped quietly.
        if (engine.mHandler == null)
        {
            return;
        }
        PbLog.d("PBGETLOCATION", "startLocation");
        // Message 5005 carries only its what code; the call returns before any location work
        // happens, so the page receives nothing from this method itself.
        engine.mHandler.sendMessage(engine.mHandler.obtainMessage(5005));
    }

    //增加h5获取app权限
    @JavascriptInterface
    @Override
    public int getPermissionInfo(String permissionInfo) {
        // Results sent back to the page: 1 only when every required permission is already held,
        // otherwise 0, including when a permission request was just sent off.
        final int GET_PERMISSION_FAILED = 0;
        final int GET_PERMISSION_SUCCESS = 1;
        int result = GET_PERMISSION_FAILED;

        if (engine.mHandler == null) {
            return result;
        }

        // permissionInfo must parse to a JSON object; the permission code is read from the key
        // spelled "permisson", exactly as written here.
        JSONObject paramsJson = (JSONObject) JSONValue.parse(permissionInfo);
        String permission = paramsJson.getAsString("permisson");
        if (TextUtils.isEmpty(permission)) {
            return result;
        }
        String permissionStr = permission.trim();
        ArrayList<String> permissionList = new ArrayList<String>();
        ArrayList<String> permissionNameList = new ArrayList<>();
        // Code "0" asks for the camera, "1" for the microphone, and "2" or "4" for both. Any other
        // code leaves both lists empty, so the check loop below never runs and the method returns
        // 1, e.g. "3" gives 1.
        if ("0".equals(permissionStr)) {//相机权限
            permissionList.add(Manifest.permission.CAMERA);
            permissionNameList.add("相机");
        } else if ("1".equals(permissionStr)) {//麦克风权限
            permissionList.add(Manifest.permission.RECORD_AUDIO);
            permissionNameList.add("麦克风");
        } else if ("2".equals(permissionStr) || "4".equals(permissionStr)) {//相机和麦克风权限
            permissionList.add(Manifest.permission.CAMERA);
            permissionNameList.add("相机");
            permissionList.add(Manifest.permission.RECORD_AUDIO);
            permissionNameList.add("麦克风");
        }

        // The loop stops at the first missing permission, because a single missing one is enough
        // to require a request.
        boolean isNeedRequestPermission = false;//权限不足，需要弹窗申请授权
        //循环获取所需的所有权限是否都有
        for (int i = 0; i < permissionList.size(); i++) {
            boolean isHasPermission = selfPermissionGranted(PbGlobalData.getInstance().getContext(), permissionList.get(i));
            if (!isHasPermission) {//没有权限,获取失败
                isNeedRequestPermission = true;
                break;
            }
        }

        // Message 5006 hands the request to the native side, and this call still returns 0 right
        // away; the page must ask again later to learn whether the user granted it.
        if (isNeedRequestPermission) {
            Message msg = engine.mHandler.obtainMessage();
            msg.what = 5006;
            Bundle bundle = new Bundle();
            // The two arrays are parallel, so entry i of the names array is the display name for
            // entry i of the permission array, e.g. "2" sends [CAMERA, RECORD_AUDIO] with their
            // two names in the same order.
            bundle.putStringArray("Pbkey_H5_PERMISSION", permissionList.toArray(new String[]{}));
            bundle.putStringArray("Pbkey_H5_PERMISSION_NAME", permissionNameList.toArray(new String[]{}));
            msg.setData(bundle);
            engine.mHandler.sendMessage(msg);
            return result;
        } else {
            return GET_PERMISSION_SUCCESS;
        }
    }

    /**
     * 判断是否拥有权限
     *
     * @param context
     * @param permission
     * @return 是否拥有权限
     */
    public boolean selfPermissionGranted(Context context, String permission) {
        // Starts as true because on releases before API 23 permissions are granted at install
        // time, so no runtime check is needed there.
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A failed lookup makes getTargetSdkVersion return 0, which sends the check down the
            // PermissionChecker branch.
            if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= 23, 使用Api>=23的方法检查权限
                result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;

            } else {
                // targetSdkVersion < Api23时, 需要使用兼容代码检查权限
                result = PermissionChecker.checkSelfPermission(context, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        }
        return result;
    }

    /**
     * Reads this app's own targetSdkVersion from its PackageInfo; returns 0 when the package
     * lookup fails.
     */
    private int getTargetSdkVersion(Context context) {
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    @JavascriptInterface
    @Override
    public void privateClear()
    {
        if (!hasModuleAccess())
            return;

        // Wipes the whole private store, not a single key.
        PbEWebStoreData.getInstance().clear();
    }

    @JavascriptInterface
    @Override
    public boolean storePublicData(String key, String value)
    {
        if (!hasModuleAccess())
            return false;

        // 入参合法性校验
        if (TextUtils.isEmpty(value) || value.length() > 1024)
            return false;

        return PbLocalDataAccess.getInstance().put(key, value);
    }

    @JavascriptInterface
    @Override
    public String getPublicData(String key)
    {
        if (!hasModuleAccess())
            return "";

        return PbLocalDataAccess.getInstance().get(key);
    }

    @JavascriptInterface
    @Override
    public void publicClear()
    {
        if (!hasModuleAccess())
            return;

        PbLocalDataAccess.getInstance().clear();
    }

    @JavascriptInterface
    @Override
    public String readConfig(String name)
    {
        if (!hasModuleAccess())
            return "";

        String uri = name;
        // Names beginning with native, web0 or web1 are resolved under a "pbres" folder, e.g.
        // "web0/a.json" becomes "pbres/web0/a.json" where the separator is "/"; any other name is
        // passed on unchanged. name must not be null.
        if (uri.startsWith("native") || uri.startsWith("web0") || uri.startsWith("web1"))
        {
            uri = "pbres".concat(File.separator).concat(uri);
        }

        return PbLocalDataAccess.getInstance().readConfig(uri);
    }

    @JavascriptInterface
    @Override
    public int writeLocalFile(String fileId, int code, String content)
    {
        // Return codes: -4 for no access or empty content, -2 for a code outside 1..5, -3 for
        // content over the length limit, and 0 once the save has been called.
        if (!hasModuleAccess())
            return -4;

        // 处理文件id和级别响应
        // 合法性校验
        if (TextUtils.isEmpty(content))
        {
            PbLog.e("write local file failed: string is empty");
            return -4;
        }

        if (code < 1 || code > 5)
        {
            PbLog.e("code is invalid, range: 1~5");
            return -2;
        }

        // Codes 1 and 2 accept up to 3145728 characters and codes 3 to 5 up to 307200, e.g. 400000
        // characters pass with code 1 but return -3 with code 3.
        if (code >= 1 && code <= 2)
        {
            if (content.length() > 3145728)
            {
                PbLog.e("write local file failed: string length is out of range");
                return -3;
            }
        }
        else
        {
            if (content.length() > 307200)
            {
                PbLog.e("write local file failed: string length is out of range");
                return -3;
            }
        }

        // Stored name is JGID-fileId-code, e.g. JGID "A", fileId "cfg" and code 2 give "A-cfg-2",
        // so the same fileId under two codes is two separate files. The saveFileWithPath outcome
        // does not change the 0 returned below.
        String iLocalId = PbGlobalData.getInstance().getJGID().concat("-").concat(fileId).concat("-").concat(String.valueOf(code));

        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        fileService.saveFileWithPath(iLocalId, content);

        return 0;
    }

    @JavascriptInterface
    @Override
    public String readLocalFile(String fileId, int code)
    {
        if (!hasModuleAccess())
            return "";

        // 处理文件id和级别响应
        String iLocalId = PbConfManager.getInstance().getJGID().concat("-").concat(fileId).concat("-").concat(String.valueOf(code));

        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        return fileService.readFileWithPath(iLocalId);
    }

    @JavascriptInterface
    @Override
    public boolean isHasLocalFile(String fileId, int code)
    {
        if (!hasModuleAccess())
            return false;

        String iLocalId = PbConfManager.getInstance().getJGID() + "-" + fileId + "-" + code;
        // Codes outside 1..5, the range writeLocalFile accepts, answer false without consulting
        // storage.
        if (code >= 1 && code <= 5)
        {
            return PbLocalDataAccess.getInstance().isHasLocalFile(iLocalId);
        }

        return false;
    }

    @JavascriptInterface
    @Override
    public void sendMessageToNative(String key, String data)
    {
        if (!hasModuleAccess())
            return;

        // PbH5Utils packs key and data into a message with what 5000 and sends it through
        // getHandler().
        PbH5Utils.sendH5Msg(key, data, 5000, getHandler());
    }

    @JavascriptInterface
    @Override
    public String getDeviceJsonInfo()
    {
        if (!hasModuleAccess())
            return "";

        return PbLocalDataAccess.getInstance().getDeviceJsonInfo(false, false);
    }

    @JavascriptInterface
    @Override
    public String getDeviceInfoByKey(String key)
    {
        // Unlike getDeviceJsonInfo, this lookup does not check module access.
        return PbLocalDataAccess.getInstance().getDeviceInfoByKey(key);
    }

    @JavascriptInterface
    @Override
    public String getCloudReqAuthInfo()
    {
        if (!hasModuleAccess())
            return "";

        return PbLocalDataAccess.getInstance().getCloudReqAuthInfo();
    }

    @JavascriptInterface
    @Override
    public boolean showFutureTradeConfirm()
    {
        if (!hasModuleAccess())
            return false;

        // Each of the show...TradeConfirm methods returns the matching preference flag from
        // PbLocalDataAccess, or false when access is denied.
        return PbLocalDataAccess.getInstance().showFutureTradeConfirm();
    }

    @JavascriptInterface
    @Override
    public boolean showOutsideTradeConfirm()
    {
        if (!hasModuleAccess())
            return false;

        return PbLocalDataAccess.getInstance().showOutsideTradeConfrim();
    }

    @Override
    @JavascriptInterface
    public void showCircleView(String key, String data)
    {
        if (!hasModuleAccess())
            return;

        // Showing and hiding share message 5001; the data string tells them apart.
        PbH5Utils.sendH5Msg(key, data, 5001, getHandler());
    }

    @Override
    @JavascriptInterface
    public void hideCircleView(String key)
    {
        if (!hasModuleAccess())
            return;

        // Hiding sends 5001 with empty data, so the receiver has to treat empty data as the hide
        // request.
        PbH5Utils.sendH5Msg(key, "", 5001, getHandler());
    }

    @JavascriptInterface
    @Override
    public String getAppCertifyInfo(String key)
    {
        if (!hasModuleAccess())
            return "";

        return PbLocalDataAccess.getInstance().getAppCertifyInfo(key);
    }

    @JavascriptInterface
    @Override
    public void writeH5Log(String content)
    {
        if (!hasModuleAccess())
            return;

        PbH5LogManager.getInstance().writeLog(content);
    }

    @JavascriptInterface
    @Override
    public String readH5Log(String content)
    {
        if (!hasModuleAccess())
            return "";

        // The argument is not read; the whole H5 log is returned.
        return PbH5LogManager.getInstance().readLog();
    }

    @JavascriptInterface
    @Override
    public void clearAuthData()
    {
        if (!hasModuleAccess())
            return;

        PbLocalDataAccess.getInstance().clearAuthData();
    }

    @Override
    @JavascriptInterface
    public int startRecord()
    {
        if (!hasModuleAccess())
            return -1;
        // Create is called before every start, so each recording sets up the recorder again with
        // the argument 44100; the page receives start's result code.
        PbAudioRecorder.getInstance().Create(44100);
        return PbAudioRecorder.getInstance().start();

    }

    @Override
    @JavascriptInterface
    public int stopRecord()
    {
        if (!hasModuleAccess())
            return -1;

        // -1 means access was denied; any other value is the recorder's own close result.
        return PbAudioRecorder.getInstance().close();
    }

    @Override
    @JavascriptInterface
    public int cancelRecord()
    {
        if (!hasModuleAccess())
            return -1;

        return PbAudioRecorder.getInstance().cancelRecord();
    }

    @Override
    @JavascriptInterface
    public String getTheLastRecordPath()
    {
        if (!hasModuleAccess())
            return "";

        return PbAudioRecorder.getInstance().getLastRecordPath();
    }

    @Override
    @JavascriptInterface
    public void removeRecord(String savePath)
    {
        if (!hasModuleAccess())
            return;

        PbAudioRecorder.getInstance().removeRecord(savePath);
    }

    @Override
    @JavascriptInterface
    public String getRecordBase64String(String wavePath)
    {
        if (!hasModuleAccess())
            return "";

        // A missing file returns null, while a denied access returns "" above, so the page has to
        // handle both.
        File wave = new File(wavePath);
        if (!wave.exists())
            return null;

        BufferedInputStream bis = null;
        ByteArrayOutputStream bao = null;

        try
        {
            bis = new BufferedInputStream(new FileInputStream(wave));
            bao = new ByteArrayOutputStream();

            int by;
            // Copies the file one byte at a time into memory through the buffered stream, so the
            // whole recording is held in memory before encoding.
            while ((by = bis.read()) != -1)
            {
                bao.write(by);
            }

            byte[] bys = bao.toByteArray();
            // An empty file gives null rather than an empty Base64 string.
            if (bys.length == 0)
                return null;

            // Base64.DEFAULT wraps its output in lines of 76 characters, so the returned string
            // contains line breaks.
            return Base64.encodeToString(bys, Base64.DEFAULT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every exit, including the returns inside the try block, so both streams are
            // closed either way.
            PbH5Utils.closeStream(bis, bao);
        }

        // Reached only when reading failed with an exception.
        return null;
    }

    @Override
    @JavascriptInterface
    public boolean showOptionTradeConfrim()
    {
        if (!hasModuleAccess())
            return false;

        return PbLocalDataAccess.getInstance().showOptionTradeConfrim();
    }

    @Override
    @JavascriptInterface
    public boolean showMetalTradeConfrim()
    {
        if (!hasModuleAccess())
            return false;

        return PbLocalDataAccess.getInstance().showMetalTradeConfrim();
    }

    @Override
    @JavascriptInterface
    public boolean showSpotTradeConfrim()
    {
        if (!hasModuleAccess())
            return false;

        return PbLocalDataAccess.getInstance().showSpotTradeConfrim();
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum()
    {
        // Reports SYS as this module's identity to the base class.
        return PbMODULE_NAME.SYS;
    }

    @JavascriptInterface
    @Override
    public int CloudroomLogin(String accountInfo)
    {
        Log.d("CloudRoom", "CloudroomLogin called ");
        // A null proxy means the SDK is not available, and -100 is returned below.
        final PbCloudroomManagerInterface cloudroomManager = getPbThirdSDKProxyFactory().getProxyInstance(PbCloudroomManagerInterface.class);
        if (cloudroomManager != null) {

            final String loginInfo = accountInfo;
            // The login starts on the main looper, while this bridge call stays on its own thread
            // to wait for the result.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cloudroomManager.cloudroomLogin(loginInfo);
                }
            });

            // Blocks the calling thread, polling every 50 ms until unLogined() turns false; an
            // interrupt is only printed and the wait goes on, so the call returns only after the
            // manager leaves the not-logged-in state.
            while (cloudroomManager.unLogined())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // The manager's stored login result becomes this call's return value.
            return cloudroomManager.getLoginReturn();
        } else {
            return -100;
        }
    }

    @JavascriptInterface
    @Override
    public void CloudroomLogout()
    {
        final PbCloudroomManagerInterface cloudroomManager = getPbThirdSDKProxyFactory().getProxyInstance(PbCloudroomManagerInterface.class);
        if (cloudroomManager != null) {
            // Logout is posted to the main looper and not awaited, so the page gets no result.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cloudroomManager.cloudroomLogout();
                }
            });
        }
    }

    @JavascriptInterface
    @Override
    public void CloudroomStopQueuing(String data)
    {
        PbCloudroomManagerInterface cloudroomManager = getPbThirdSDKProxyFactory().getProxyInstance(PbCloudroomManagerInterface.class);
        if (cloudroomManager != null) {
            // Unlike login and logout, this runs directly on the calling bridge thread.
            cloudroomManager.stopQueuing(data);
        }
    }

    @JavascriptInterface
    @Override
    public void setOrientation(int direction)
    {
        // Only 1 selects landscape; every other value, such as 0 or 2, selects portrait.
        // engine.activity must not be null.
        if (direction == 1)
        {//横屏
            engine.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {//竖屏
            engine.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @JavascriptInterface
    @Override
    public int getStatusBarHeight()
    {
        // Served from the static cache once it has been computed.
        if (statusBarHeight != -1)
        {
            return (int) statusBarHeight;
        }
        else
        {
            if (engine.activity == null)
            {
                // Without an activity a fixed 22 is returned and nothing is cached, so a later
                // call still computes the real height.
                return 22;
            }

            try
            {
                // Looks up the platform's status_bar_height resource id by reflection on the
                // internal dimen class, then reads its size through the activity's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                // This value is in pixels; it is cached here and turned into dp below.
                statusBarHeight = engine.activity.getResources().getDimensionPixelSize(x);
                // 像素值换算为dp
                DisplayMetrics  metric = new DisplayMetrics();
                engine.activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
                float  density  = metric.density ;
                // Pixels divided by density give dp, e.g. 72 px at density 3.0 give 24, which is
                // cached for later calls.
                statusBarHeight = statusBarHeight / density;
            }
            catch (Exception ignored)
            {
                // If reflection fails before the pixel read, the cache stays -1, so -1 is returned
                // and the next call tries again.
                ignored.printStackTrace();
            }

            return (int) statusBarHeight;
        }
    }

    @JavascriptInterface
    @Override
    public boolean openOtherApp(String packageName)
    {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Context context = PbGlobalData.getInstance().getContext();
        if (context == null) {
            return false;
        }

        try {
            // getLaunchIntentForPackage gives null for a package with no launch activity, and
            // startActivity then throws; the catch turns that into false.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    @JavascriptInterface
    public void startIdAuth() {
        PbPrideRexManagerInterface managerInterface = getPbThirdSDKProxyFactory().getProxyInstance(PbPrideRexManagerInterface.class);
        if (managerInterface != null) {
            // The SDK receives the handler and the activity, so any result reaches the page
            // through the handler rather than through a return value; the other PrideRex calls
            // below work the same way.
            managerInterface.startIdAuth(engine.mHandler, engine.activity);
        }
    }

    @Override
    @JavascriptInterface
    public void startBankAuth() {
        PbPrideRexManagerInterface managerInterface = getPbThirdSDKProxyFactory().getProxyInstance(PbPrideRexManagerInterface.class);
        if (managerInterface != null) {
            managerInterface.startBankCard(engine.mHandler, engine.activity);
        }
    }

    @Override
    @JavascriptInterface
    public void startLiveCheck(String tokenString ) {
        PbPrideRexManagerInterface managerInterface = getPbThirdSDKProxyFactory().getProxyInstance(PbPrideRexManagerInterface.class);
        if (managerInterface != null) {
            managerInterface.startLivenessTest(engine.mHandler , engine.activity,tokenString);
        }
    }

    @Override
    @JavascriptInterface
    public void startIdAuthAndLiveCheck() {
        PbPrideRexManagerInterface managerInterface = getPbThirdSDKProxyFactory().getProxyInstance(PbPrideRexManagerInterface.class);
        if (managerInterface != null) {
            managerInterface.startIdAuthAndLiveCheck(engine.mHandler, engine.activity);
        }
    }

    @JavascriptInterface
    @Override
    public int canFingerprintAuthentication()
    {
        return PbFingerPrintManager.getInstance().canFingerprintAuthentication();
    }

    @JavascriptInterface
    @Override
    public int startFingerprintAuthentication (String message)
    {
        // The first argument is passed as an empty string, and only the page's message is
        // forwarded.
        return PbFingerPrintManager.getInstance().startFingerprintAuthentication("", message);
    }

    @JavascriptInterface
    @Override
    public String getProcessUUID(String processIdentifier)
    {
        if (!hasModuleAccess()) {
            return "";
        }

        return PbLocalDataAccess.getInstance().getProcessUUID(processIdentifier);
    }

    @Override
    @JavascriptInterface
    public void startIdAuthOCRH5Check(String message) {
        PbPrideRexManagerInterface managerInterface = getPbThirdSDKProxyFactory().getProxyInstance(PbPrideRexManagerInterface.class);
        if (managerInterface != null) {
            managerInterface.getIdCardData(engine.mHandler,engine.activity, message);
        }
    }

    @Override
    @JavascriptInterface
    public void startLiveH5Check(String cardNumber) {
        PbPrideRexManagerInterface managerInterface = getPbThirdSDKProxyFactory().getProxyInstance(PbPrideRexManagerInterface.class);
        if (managerInterface != null) {
            // The cardNumber argument is not passed on to the SDK.
            managerInterface.startLivenessTestQY(engine.mHandler,engine.activity);
        }
    }

    @JavascriptInterface
    @Override
    public void callShareFunction(String data)
    {
        if(TextUtils.isEmpty(data))
        {
            return;
        }
        if (engine.mHandler == null)
        {
            return;
        }

        // Uses the same what code, 5000, as sendMessageToNative; the bundle key Pbkey_H5_SHARE_NEW
        // is what marks this as a share request.
        Message msg = engine.mHandler.obtainMessage();
        msg.what = 5000;
        Bundle bundle = new Bundle();
        bundle.putString("Pbkey_H5_SHARE_NEW",data);
        msg.setData(bundle);

        engine.mHandler.sendMessage(msg);
    }

    @Override
    @JavascriptInterface
    public void supportShareWayFunction()
    {
        if (engine.mHandler == null)
        {
            return;
        }
        // Message 5004 carries no data; only its what code matters.
        engine.mHandler.sendMessage(engine.mHandler.obtainMessage(5004));
    }

    @Override
    @JavascriptInterface
    public String getSettingForH5(String key,String pkey) {
        // Walks config → "body" → key → pkey and returns null if either argument or any level is
        // missing, e.g. key "trade" and pkey "x" read body.trade.x as a string.
        String value = null;
        if( key != null && pkey != null)
        {
            JSONObject config = PbGlobalData.getInstance().getConfigCenterJson();
            if( config != null)
            {
                JSONObject body = (JSONObject)config.get("body");
                if( body != null)
                {
                    JSONObject bodyItem = (JSONObject)body.get(key);
                    value = bodyItem == null ? null : bodyItem.getAsString(pkey);
                }
            }
        }
        return value;
    }

    @JavascriptInterface
    @Override
    public void startSingleVideo(String data)
    {
        if(TextUtils.isEmpty(data))
        {
            return;
        }
        if (engine.mHandler == null)
        {
            return;
        }

        Message msg = engine.mHandler.obtainMessage();
        msg.what = 5000;
        Bundle bundle = new Bundle();
        // Same what code 5000 as the share request, told apart by the Pbkey_Single_Video bundle
        // key.
        bundle.putString("Pbkey_Single_Video",data);
        msg.setData(bundle);

        engine.mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    @Override
    public void setThirdEvent(String data)
    {
        // The activity and raw data go to PbGlobalData unchecked; the activity may be null.
        PbGlobalData.getInstance().onWebViewThirdCallback(engine.activity, data);
    }

    @Override
    @JavascriptInterface
    public String startInvocationNativeFunction(String jsonString) {
        PbLog.d("H5调用统一入口", "startInvocationNativeFunction: " + jsonString);
        // Dispatches on the JSON "type" field. Only the ZTOCR and PbOcrCamera branches return a
        // value; every other branch starts work that reports through the handler or does nothing,
        // and "" is returned. Unknown types are ignored.
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject paramsJson = (JSONObject) JSONValue.parse(jsonString);
            if (paramsJson != null) {
                String type = paramsJson.getAsString("type");
                if ("PbThirdLogin".equals(type))//第三方登录标识
                {
                    PbWXLoginManager.getInstance().authorLogin(engine.activity, engine.mHandler);
                } else if ("ZTOCR".equals(type))//证通OCR身份识别
                {
                    // A new factory is built for each call here rather than the cached one from
                    // getPbThirdSDKProxyFactory.
                    PbZTManagerInterface ztManagerInterface = new PbThirdSDKProxyFactory().getProxyInstance(PbZTManagerInterface.class);
                    if (ztManagerInterface != null) {
                        return ztManagerInterface.startOcr(engine.activity);
                    }
                } else if ("PbOcrCamera".equals(type)) {
                    return PbIDCardCameraManager.startOcrCamera(engine.activity, engine.mHandler, paramsJson);
                } else if ("TWOCR".equals(type)) {
                    PbTWManagerInterface twManagerInterface = new PbThirdSDKProxyFactory().getProxyInstance(PbTWManagerInterface.class);
                    if (twManagerInterface != null) {
                        twManagerInterface.startOcr(engine.activity, engine.mHandler);
                    }
                } else if ("TWOcrCamera".equals(type)) {
                    PbTWManagerInterface twManagerInterface = new PbThirdSDKProxyFactory().getProxyInstance(PbTWManagerInterface.class);
                    if (twManagerInterface != null) {
                        twManagerInterface.startOcrCamera(engine.activity, engine.mHandler, paramsJson);
                    }
                } else if ("PbAlbum".equals(type)) {
                    if (jsonString != null) {
                        // The image is saved on a new background thread, so the page gets ""
                        // before the save finishes.
                        new Thread(() -> saveImage(paramsJson)).start();
                    }
                } else if ("WBOCR".equals(type)) {//微众OCR身份识别
                    PbTXOcrManagerInterface txOcrManagerInterface = new PbThirdSDKProxyFactory().getProxyInstance(PbTXOcrManagerInterface.class);
                    if (txOcrManagerInterface != null) {
                        Log.d("微众", "startInvocationNativeFunction:txOcrManagerInterface!=null ");
                        txOcrManagerInterface.startCustomerOcr(engine.activity, engine.mHandler, jsonString);
                    }
                } else if ("PbWeiChatMiniProgram".equals(type)) {
                    PbWXMiniProgramManager.getInstance().senReq(engine.activity, engine.mHandler, jsonString);
                } else if ("downloadFiles".equals(type)) {
                    //监控下载文件反馈
                    engine.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //下载文件
                            String fileName = paramsJson.getAsString("fileName");
                            String fileUrl = paramsJson.getAsString("fileUrl");
                            PbFileSendManager.downLoadFile(engine.activity, engine.mHandler, fileName, fileUrl);
                        }
                    });


                } else if ("sendFiles".equals(type)) {
                    //发送文件
                    engine.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String sendFileName = paramsJson.getAsString("fileName");
                            PbFileSendManager.sendFile(engine.activity, engine.mHandler, sendFileName);
                        }
                    });


                } else if ("isExistFiles".equals(type)) {
                    //监控查询文件是否存在反馈
                    engine.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //查询文件是否存在
                            String sendFileName = paramsJson.getAsString("fileName");
                            PbFileSendManager.isFileExist(engine.activity, engine.mHandler, sendFileName);
                        }
                    });


                } else if ("deleteFiles".equals(type)) {
                    //监控删除文件
                    engine.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String sendFileName = paramsJson.getAsString("fileName");
                            PbFileSendManager.deleteFile(engine.activity, engine.mHandler, sendFileName);
                        }
                    });
                } else if ("sensorsAnalytics".equals(type)) {
                    try {
                        // The string is parsed a second time with org.json because trackAppEvent
                        // takes an org.json object; a missing "paramstr" object skips tracking,
                        // and a parse error is only printed.
                        org.json.JSONObject resultJson = new org.json.JSONObject(jsonString);
                        org.json.JSONObject infoJson = resultJson.optJSONObject("paramstr");
                        if (infoJson != null) {
                            PbSensorDataMonitor.trackAppEvent(infoJson.optString("eventName"), infoJson.optJSONObject("catalog"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("sendSpartaData".equals(type)) {
                    PbPingAnSDKInterface pingAnSDKInterface = new PbThirdSDKProxyFactory().getProxyInstance(PbPingAnSDKInterface.class);
                    if (pingAnSDKInterface != null) {
                        pingAnSDKInterface.getSpartaInfo(engine.activity,engine.mHandler);
                    }
                }


            }
        }
        return "";
    }

    private void saveImage(JSONObject paramsJson){
        // photoType 1 reads Base64 data from "imageString", 2 downloads from "imageUrl", and any
        // other number saves nothing. photoType must be present.
        int photoType = paramsJson.getAsNumber("photoType").intValue();
        if (photoType == 1) {//保存Base64类型图片
            String imageBase64String = paramsJson.getAsString("imageString");
            PbSaveImageUtils.saveImageFromData(engine.activity, imageBase64String);
        } else if (photoType == 2) {//保存Url类型图片
            String imageUrl = paramsJson.getAsString("imageUrl");
            PbSaveImageUtils.saveImageFromUrl(engine.activity, imageUrl);
        }
    }

    @Override
    @JavascriptInterface
    public void stopLoading(){
    }


    @Override
    @JavascriptInterface
    public void startLoading(){
    }

    //设置状态栏样式
    @Override
    @JavascriptInterface
    public void setStatusBarStyle(String status) {
        if (TextUtils.isEmpty(status)) {
            return;
        }

        // The style change is posted to the main looper with a 100 ms delay, so it runs on the UI
        // thread after this call has returned.
        @SuppressLint({"NewApi", "LocalSuppress"})
        Handler handler1 = new Handler(Looper.getMainLooper());

        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Falls back to the top activity on PbActivityStack when the engine has none.
                Activity activity = engine.activity;
                if (activity == null) {
                    activity = PbActivityStack.getInstance().currentActivity();
                }
                // Only the exact string "0" (case is irrelevant for a digit) calls
                // setLightStatusBar with true; "1" and any other non-empty value call it with
                // false.
                if (status.equalsIgnoreCase("0")) {//字符0状态栏加深色
                    PbSystemBarEngine.setLightStatusBar(activity,true );
                } else {//其他状态，包括字符1，状态栏加浅色
                    PbSystemBarEngine.setLightStatusBar(activity,false );
                }
            }
        }, 100);
    }

    @Override
    @JavascriptInterface
    public String getAuthAESEncryptData(String key) {
        // An empty or null key gives "" and is never passed to the encryptor.
        if (!TextUtils.isEmpty(key)) {
            return PbEncryptionForAuth.encrypt(key);
        } else {
            return "";
        }
    }

    @Override
    @JavascriptInterface
    public void buyWithWechatPay(String data) {
        PbWXPayManagerInterface payManagerInterface = new PbThirdSDKProxyFactory().getProxyInstance(PbWXPayManagerInterface.class);
        if (payManagerInterface != null) {
            // If the proxy is missing nothing happens, and the page gets neither an error nor a
            // callback.
            payManagerInterface.openWXPay(engine.activity, engine.mHandler, data);
        }
    }

    @Override
    @JavascriptInterface
    public String getStopConditionSetting(String key) {
        return "";
    }
}
