/*
 * Routes a user into futures or stock account opening. For futures, procFutureOpenAccount may
 * first ask for location permission, then requestChannelOpenAccount posts the phone number, and
 * sometimes a position, to a channel server and reads back a branch id and a channel id.
 * buildChannelId merges those ids into one channel string, prepareOpenAccount may ask for camera,
 * microphone and storage permissions, and startOpenAccount5 loads the account-opening SDK by
 * reflection and launches one of its activities from an SDK callback. Any step that cannot reach
 * or read the channel server falls back to the locally configured branch and channel. All state is
 * read from the PbGlobalData and PbShareInstallDataManager singletons.
 */
package com.galrero.pbmobile.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbShareInstallDataManager;

import java.nio.charset.UnsupportedCharsetException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.entity.StringEntity;

/**
 * Stateless holder of static entry points, so callers never create an instance.
 */
public class PbOpenAccountUtil {

    private static final String LOG_TAG = "PbOpenAccountUtil";

    /**
    * 功能描述：期货开户，配资开户
    */
    public static void procFutureOpenAccount(WeakReference<? extends Activity> activityWR) {
        // The activity is only weakly held, so it may already be collected; in that case nothing
        // happens.
        FragmentActivity activity = (FragmentActivity) activityWR.get();
        if (null == activity) {
            return;
        }

        // A location flag of "1" means the position is uploaded with the channel query; the same
        // flag is checked again in requestChannelOpenAccount to build the body.
        boolean isGetLocation = false;
        String locationFlag = PbGlobalData.getInstance().getLocationFlag();
        if(null!=locationFlag && locationFlag.equals("1")){
            isGetLocation = true;
        }

        // Location permission is requested when the flag is "1" or the setting center lists
        // location; otherwise the channel query starts at once.
        if(isGetLocation || PbGlobalData.getInstance().hasLocationInSettingCenter()){
            final FragmentActivity activityTemp = activity;
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            // All three outcomes (granted, denied, cancelled) go on to the same channel query, so
            // a refused permission only means no position is sent.
            PermissionApplyHelper.AfterPermission afterPermissions = new PermissionApplyHelper.AfterPermission() {

                @Override
                public void onGranted() {
                    requestChannelOpenAccount(activityTemp);
                }

                @Override
                public void onNoGranted() {
                    requestChannelOpenAccount(activityTemp);
                }

                @Override
                public void onCancel() {
                    requestChannelOpenAccount(activityTemp);
                }
            };

            // Text explaining why location is needed comes from the trade config rather than a
            // fixed string.
            String content = PbTradeConfigJson.getInstance().getLocationAlertMsg();

            // "openaccountlocation" is the key passed to the helper for this request; the empty
            // alert text and false flag mean no extra alert dialog is asked for.
            PermissionApplyHelper.applyPermissionWithDescribe(activity, content,
                    "openaccountlocation",
                    permissions,
                    "", false, afterPermissions);

        }else{
            requestChannelOpenAccount(activity);
        }
    }

    /**
     * 请求开户服务器查询渠道号
     *
     * @param activity
     */
    private static void requestChannelOpenAccount(FragmentActivity activity) {
        //查询渠道号
        String channelURL = PbGlobalData.getInstance().getPoboChannelMgrURL();
        // Log tags here still use the public method name so both methods' log lines read as one
        // flow.
        PbLog.d(LOG_TAG, "procFutureOpenAccount: channelURL=" + channelURL);

        // With no channel server address there is nothing to query, so the configured branch and
        // channel are used directly.
        if (null == channelURL || channelURL.isEmpty()) {
            PbLog.d(LOG_TAG, "procFutureOpenAccount: 渠道地址为空，走配置开户");
            //渠道查询地址为空，直接进入配置开户化面
            startPeiZiKaiHuActivity(activity);
            return;
        }
        PbLog.d(LOG_TAG, "procFutureOpenAccount: 渠道地址不为空");

        // Kept as a plain Context so the response handler can fall back without holding the
        // FragmentActivity type.
        final Context context = activity;
        // PbAuthAsynHttpClient is used as the client, so the request goes through the
        // authenticated HTTP path.
        PbAsyncHttpClient client = new PbAuthAsynHttpClient();
        StringEntity entity = null;
        // The response handler only accepts this content type; a reply with another type reaches
        // onFailure or handleMessage rather than onSuccess.
        String[] allowedTypes = new String[]{"application/json;charset=UTF-8"};
        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        try {
            // The phone number is the only query key, so without it the server cannot resolve a
            // channel and the configured one is used.
            if (phoneNum == null || phoneNum.isEmpty()) {
                //直接进入配置开户化面
                startPeiZiKaiHuActivity(activity);

                return;
            } else {
                // jsonObject is only filled in the default case; data always holds the phone
                // number and, for flag "1", the position.
                PbJSONObject jsonObject = new PbJSONObject();
                PbJSONObject data = new PbJSONObject();
                data.put("phone", "" + phoneNum, false);
                // The flag is read again here rather than passed from procFutureOpenAccount,
                // because this method is also reached without that caller's check.
                String locationFlag = PbGlobalData.getInstance().getLocationFlag();
                boolean isGetLocation = false;
                if(null!=locationFlag && locationFlag.equals("1")){
                    isGetLocation = true;
                }

                // A position is fetched when either location setting is on, but it is only written
                // into the body in the flag "1" branch below.
                Location loca = null;
                if(isGetLocation || PbGlobalData.getInstance().hasLocationInSettingCenter())  {
                    loca = PbGlobalData.getInstance().getLocation(activity);
                }


                String jsonStr ;
                // Flag "1" sends the data object as the whole body; if no position was obtained
                // the body still goes out with only the phone number.
                if(isGetLocation){ // 需要上传位置信息
                    if(null!=loca){
                        double latItude = loca.getLatitude();//纬度
                        double lon = loca.getLongitude();
                        data.put("longitude", lon+"", false);
                        data.put("latitude", latItude+"", false);

                    }

                    jsonStr = data.toJSONString();
                } else if(null!=locationFlag && locationFlag.equals("2")){ //不传位置信息
                    // Flag "2" sends the same bare data object with no position.
                    jsonStr = data.toJSONString();
                }else{
                    // Any other flag, including null, wraps the data as a string field next to
                    // func "5", for example {"func":"5","data":"{\"phone\":\"138...\"}"}; the
                    // reply parser uses the same func value to pick its format.
                    jsonObject.put("func", "5", true);
                    jsonObject.put("data", data.toJSONString(), true);
                    jsonStr = jsonObject.toJSONString();

                }


                // Body is encoded as UTF-8 JSON; if the charset is rejected the catch below falls
                // back to the configured channel.
                entity = new StringEntity(jsonStr, "utf-8");
                entity.setContentEncoding("UTF-8");
                entity.setContentType("application/json");
            }
        } catch (UnsupportedCharsetException e) {
            // The catch does not rethrow, so this path ends in configured opening instead of the
            // network call.
            e.printStackTrace();
            //直接进入配置开户化面
            startPeiZiKaiHuActivity(context);
            PbLog.d(LOG_TAG, "procFutureOpenAccount: UnsupportedEncodingException");
            return;
        }

        PbLog.d(LOG_TAG, "post,start->");

        // The post runs asynchronously; every handler path below ends in prepareOpenAccount,
        // either with server values or with configured ones.
        client.post((Context) activity, channelURL, entity, "application/json", new PbBinaryHttpResponseHandler(allowedTypes) {

            // Wrapping the base dispatch means an exception raised while the base handler
            // processes a message falls back to configured opening instead of being thrown.
            @Override
            protected void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                } catch (Exception e) {
                    PbLog.d(LOG_TAG, "post,handleMessage:e" + e.toString());
                    //直接进入配置开户化面
                    startPeiZiKaiHuActivity(context);
                }
            }

            // The base onSuccess runs first, then the body is parsed; an empty body or unparseable
            // JSON falls back to configured opening.
            @Override
            public void onSuccess(int statusCode, byte[] binaryData) {
                super.onSuccess(statusCode, binaryData);
                PbLog.d(LOG_TAG, "post,onSuccess:");
                // Decoded with the platform default charset, which on Android is UTF-8, matching
                // the UTF-8 request.
                String channelInfoStr = new String(binaryData);
                if (channelInfoStr == null || channelInfoStr.isEmpty()) {
                    //直接进入配置开户化面
                    startPeiZiKaiHuActivity(context);

                    return;
                }

                // JSONValue.parse returns null for text it cannot read, so that case is treated
                // like an empty reply.
                Object obj = JSONValue.parse(channelInfoStr);
                if (obj == null) {
                    //直接进入配置开户化面
                    startPeiZiKaiHuActivity(context);
                    return;
                }

                // The top-level value is cast to an object and its "data" member must also be an
                // object; with no data both ids stay null and the configured fallbacks below
                // apply.
                net.minidev.json.JSONObject dataJsonObject = (net.minidev.json.JSONObject) obj;
                net.minidev.json.JSONObject data = (net.minidev.json.JSONObject) dataJsonObject.get("data");
                String channelId = null;
                String orgId = null;

                if (data != null) {
                    // func is read from the top level, beside data, and decides which of two reply
                    // layouts data uses.
                    int func = PbSTD.StringToInt(dataJsonObject.getAsString("func"));
                    if (func == 5) {
                        // For func 5, only the first element of data.result is read, taking
                        // CHANNEL_ID and ORG_ID; an empty or missing array leaves both ids null.
                        net.minidev.json.JSONArray dataresult = (JSONArray) data.get("result");
                        if (dataresult != null && dataresult.size() > 0) {
                            net.minidev.json.JSONObject result = (JSONObject) dataresult.get(0);
                            channelId = (String) result.get("CHANNEL_ID");
                            orgId = (String) result.get("ORG_ID");
                        }
                    } else {
                        // Any other func reads channelId and crmDeptId straight from data.
                        channelId = (String) data.get("channelId");
                        orgId = (String) data.get("crmDeptId");
                    }

                }


                // Each id falls back on its own, so a reply carrying only a channel still gets the
                // configured branch.
                if (channelId == null || channelId.isEmpty()) {
                    channelId = PbGlobalData.getInstance().getKaiHuQudao();
                }

                if (orgId == null || orgId.isEmpty()) {
                    orgId = PbGlobalData.getInstance().getKaiHuYYB();
                }
                String mobileData = PbGlobalData.getInstance().getPhoneNum();


                // The phone number is read again from global data, and buildChannelId can still
                // override both ids with share-install values.
                prepareOpenAccount(context, buildChannelId(orgId, channelId), mobileData);

            }

            // Network or content-type failures also fall back to the configured branch and
            // channel.
            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                //直接进入配置开户化面
                startPeiZiKaiHuActivity(context);

            }
        });

    }

    private static String buildChannelId(String orgId, String channelId) {
        // Overrides apply only when a share-install app key is set, and each override replaces its
        // input only when it is non-empty.
        if (!TextUtils.isEmpty(PbShareInstallDataManager.getInstance().getShareInstallAppKey())) {
            String qdh = PbShareInstallDataManager.getInstance().getShareInstallQDH();
            if (!TextUtils.isEmpty(qdh)) {
                channelId = qdh;
            }

            String yyb = PbShareInstallDataManager.getInstance().getShareInstallYYB();
            if (!TextUtils.isEmpty(yyb)) {
                orgId = yyb;
            }
        }

        // Example: orgId "A" and channelId "B" give "@A$B", only "A" gives "@A$", only "B" gives
        // "@$B", and neither gives an empty string.
        String channel = "";
        if (!TextUtils.isEmpty(orgId) && !TextUtils.isEmpty(channelId)) {
            channel = "@" + orgId + "$" + channelId;
        } else if (!TextUtils.isEmpty(orgId)) {
            channel = "@" + orgId + "$";
        } else if (!TextUtils.isEmpty(channelId)) {
            channel = "@" + "$" + channelId;
        }
        PbLog.d(LOG_TAG, "channelId=" + channel);
        return channel;
    }

    /**
     * The orgId parameter here carries the merged string from buildChannelId, not a bare branch
     * id, and it is passed on unchanged.
     */
    private static void prepareOpenAccount(Context context, String orgId, String mobileData) {
        PbLog.d(LOG_TAG, "prepareOpenAccount: ");
        // When global data says no permission step is needed, the SDK launch starts right away.
        if (!PbGlobalData.getInstance().isNeedOpenAccountPermission()) {
            startOpenAccount5(context, orgId, mobileData);
            return;
        }

        requestOpenAccountPermissions(context, orgId, mobileData);
    }

    /**
     * Asks for camera, microphone and storage permissions and then starts the SDK launch with the
     * same arguments.
     */
    private static void requestOpenAccountPermissions(Context context, String orgId, String mobileData) {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // The longer per-permission alert text is built from the same array, so adding a
        // permission here also needs a matching case in buildPermissionAlertMessage.
        String contentAlert = buildPermissionAlertMessage(context, permissions);

        // As with location, every outcome continues to the SDK launch; the SDK is left to cope
        // with whichever permissions were refused.
        PermissionApplyHelper.AfterPermission afterPermissions = new PermissionApplyHelper.AfterPermission() {

            @Override
            public void onGranted() {
                startOpenAccount5(context, orgId, mobileData);
            }

            @Override
            public void onNoGranted() {
                startOpenAccount5(context, orgId, mobileData);
            }

            @Override
            public void onCancel() {
                startOpenAccount5(context, orgId, mobileData);
            }
        };

        // Short description shown by the helper; contentAlert is the detailed text, shown only if
        // global data enables the permission alert.
        String content = "为了保证您的开户功能正常使用，需要您对【相机】【麦克风】【存储】权限进行授权";
        // The context is cast to Activity for the helper, so callers must pass an Activity-based
        // context.
        boolean ispermissionalert = PbGlobalData.getInstance().isPermissionNeedAlert();

        PermissionApplyHelper.applyPermissionWithDescribe((Activity) context,
                content, "kaihu", permissions, contentAlert, ispermissionalert, afterPermissions);
    }

    /**
     * Builds one alert text with a paragraph per permission group, using messages from global data
     * that take the app name.
     */
    private static String buildPermissionAlertMessage(Context context, String[] permissions) {
        String contentAlert = "";
        String appName = "";
        // If the app name cannot be read the messages get an empty name rather than failing.
        try {
            appName = context.getResources().getString(R.string.IDS_APP_NAME);
        } catch (Exception e) {
        }
        // A null or empty array gives an empty string.
        if (null != permissions && permissions.length > 0) {
            String cameraAlert = "";
            String recordAlert = "";
            String storageAlert = "";
            // Read and write storage both map to the same storage message, so it is added once
            // even when both are listed.
            for (String permission : permissions) {
                if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                    cameraAlert = PbGlobalData.getInstance().getPermissionAlertMsgCamera(appName);
                } else if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                    recordAlert = PbGlobalData.getInstance().getPermissionAlertMsgMic(appName);
                } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    storageAlert = PbGlobalData.getInstance().getPermissionAlertMsgStorage(appName);
                }
            }

            // Order is fixed as camera, microphone, storage, each of the first two followed by a
            // blank line; for example camera and storage only gives "camera text\n\nstorage text".
            if (!TextUtils.isEmpty(cameraAlert)) {
                contentAlert += cameraAlert + "\n\n";
            }

            if (!TextUtils.isEmpty(recordAlert)) {
                contentAlert += recordAlert + "\n\n";
            }

            if (!TextUtils.isEmpty(storageAlert)) {
                contentAlert += storageAlert;
            }
        }

        return contentAlert;
    }

    /**
     * Picks the SDK calling style from the kaihu5Date resource, which holds the bundled SDK's
     * release value.
     */
    private static void startOpenAccount5(Context context, String orgId, String mobileData) {
        // Only the resource value chooses the branch, so bundling a new SDK release needs this
        // resource and the list below kept in step.
        String currentVersion = context.getResources().getString(R.string.kaihu5Date);
        Log.d(LOG_TAG, "Resource.kaihu5Date:" + currentVersion);

        try {
            // In the test environment a short toast shows which SDK value is in use.
            if (PbGlobalData.getInstance().isKaihu5Test()) {//测试环境
                Toast.makeText(context, "当前是开户5期测试环境，sdk版本日期为" + currentVersion + "（该提示只会在测试环境有)", Toast.LENGTH_SHORT).show();
            }

            // One listed value uses the callback that checks sysStatus; three others use the
            // variant that also sends the local IP; any other value uses the oldest callback
            // style.
            if ("20210501".equals(currentVersion)) {
                startCfmmcOpenAccountV20210501(context, orgId, mobileData);
            } else if ("20211001".equals(currentVersion)
                    || "20220301".equals(currentVersion)
                    || "20220801".equals(currentVersion)) {
                startCfmmcOpenAccountWithIp(context, orgId, mobileData);
            } else {
                startCfmmcOpenAccount(context, orgId, mobileData);
            }
        } catch (ClassNotFoundException e) {
            // Reflection failures are only logged; no fallback runs and the user sees nothing
            // further.
            e.printStackTrace();
            PbLog.d(LOG_TAG, "startActivityForOpenAccount5: ClassNotFoundException=" + e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            PbLog.d(LOG_TAG, "startActivityForOpenAccount5: IllegalAccessException=" + e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            PbLog.d(LOG_TAG, "startActivityForOpenAccount5: NoSuchMethodException=" + e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            PbLog.d(LOG_TAG, "startActivityForOpenAccount5: InvocationTargetException=" + e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            PbLog.d(LOG_TAG, "startActivityForOpenAccount5: InstantiationException=" + e);
        }
    }

    /**
     * Oldest SDK call: getCfmmcUrl(serverUrl, broker, callback), with the success map handled by
     * launchCfmmcActivity.
     */
    private static void startCfmmcOpenAccount(Context context, String orgId, String mobileData) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        final String broker = PbGlobalData.getInstance().getKaiHuBrokerId();
        // The SDK is found by class name at run time, so a build without it throws
        // ClassNotFoundException to startOpenAccount5.
        Class<?> klass = Class.forName("com.cfmmc.app.cfmmckh.common.ManagerUtil");
        final String channelId = orgId;
        final String mobileNo = mobileData;
        Class<?> mInterface = Class.forName("com.cfmmc.app.cfmmckh.common.HttpCallback");
        Method method = klass.getMethod("getCfmmcUrl", String.class, String.class, mInterface);
        // A dynamic proxy stands in for the SDK's callback interface, and each call is routed by
        // method name.
        Object loader = Proxy.newProxyInstance(PbOpenAccountUtil.class.getClassLoader(), new Class[]{mInterface}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Only "fail" and "success" are handled; calls to any other interface method just
                // log and return null.
                PbLog.d(LOG_TAG, "method:" + method.getName() + ",arg");
                /**获取表单参数失败的回调*/
                if ("fail".equals(method.getName())) {
                    // On failure the SDK's message, when it is a String, is shown in a long toast;
                    // the existing notes explain why a Looper is prepared on the callback thread.
                    PbLog.d(LOG_TAG, "method:" + method.getName());
                    // args返回值为fail后传值的内容，可通过instanceof判断，将Object强转为String
                    if (null != args && args.length > 0 && args[0] instanceof String) {
                        Looper.prepare();//错误：Can't create handler inside thread that has not called Looper.prepare()
                        Toast.makeText(context, "获取访问地址失败" + args[0], Toast.LENGTH_LONG).show();
                        Looper.loop();//回调到非UI线程使用handler 需要使用 Looper.prepare() 和Looper，loop() 这两个方法。
                    }
                }
                /**获取表单参数成功的回调*/
                else if ("success".equals(method.getName())) {
                    // args返回值为success 后传值的内容 是一个map  强转后，通过Map获取你需要的值。
                    if (null != args && args.length > 0 && args[0] instanceof Map) {
                        // The success map is passed on with the broker, channel string and phone
                        // number captured before the call.
                        Map<String, Object> info = (Map<String, Object>) args[0];
                        launchCfmmcActivity(info, context, broker, channelId, mobileNo);
                    }

                }
                // Returns null for every call, which fits callback methods with no return value.
                return null;
            }
        });
        // The test flag picks between the test and production server addresses held in string
        // resources.
        boolean isTest = PbGlobalData.getInstance().isKaihu5Test();
        String openAccountUrl = context.getString(isTest ? R.string.IDS_KAI_HU_TEST_URL : R.string.IDS_KAI_HU_PRODUCT_URL);
        // A new instance of the SDK utility class gets each call; the broker id is the configured
        // one, not a value from the channel server.
        method.invoke(klass.newInstance(), openAccountUrl, broker, loader);// 传入参数 服务器地址 开户代码。
    }

    /**
     * Same call as startCfmmcOpenAccount, except that success goes to launchCfmmcResult, which
     * also checks sysStatus and passes isIPV6.
     */
    private static void startCfmmcOpenAccountV20210501(Context context, String orgId, String mobileData) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        final String broker = PbGlobalData.getInstance().getKaiHuBrokerId();
        Class<?> klass = Class.forName("com.cfmmc.app.cfmmckh.common.ManagerUtil");
        final String channelId = orgId;
        final String mobileNo = mobileData;
        Class<?> mInterface = Class.forName("com.cfmmc.app.cfmmckh.common.HttpCallback");
        Method method = klass.getMethod("getCfmmcUrl", String.class, String.class, mInterface);
        // The lambda parameter is named method1 so it does not clash with the reflected
        // getCfmmcUrl method already named method in this scope.
        Object loader = Proxy.newProxyInstance(PbOpenAccountUtil.class.getClassLoader(), new Class[]{mInterface}, (proxy, method1, args) -> {
            PbLog.d(LOG_TAG, "method:" + method1.getName() + ",arg");
            /**获取表单参数失败的回调*/
            if ("fail".equals(method1.getName())) {
                PbLog.d(LOG_TAG, "method:" + method1.getName());
                // args返回值为fail后传值的内容，可通过instanceof判断，将Object强转为String
                if (null != args && args.length > 0 && args[0] instanceof String) {
                    Looper.prepare();//错误：Can't create handler inside thread that has not called Looper.prepare()
                    Toast.makeText(context, "获取访问地址失败" + args[0], Toast.LENGTH_LONG).show();
                    Looper.loop();//回调到非UI线程使用handler 需要使用 Looper.prepare() 和Looper，loop() 这两个方法。
                }
            }
            /**获取表单参数成功的回调*/
            else if ("success".equals(method1.getName())) {
                // args返回值为success 后传值的内容 是一个map  强转后，通过Map获取你需要的值。
                if (null != args && args.length > 0 && args[0] instanceof Map) {
                    Map<String, Object> info = (Map<String, Object>) args[0];
                    launchCfmmcResult(info, context, broker, channelId, mobileNo);
                }

            }

            return null;
        });
        // Server address selection is the same as in the other variants.
        boolean isTest = PbGlobalData.getInstance().isKaihu5Test();
        String openAccountUrl = context.getString(isTest ? R.string.IDS_KAI_HU_TEST_URL : R.string.IDS_KAI_HU_PRODUCT_URL);
        method.invoke(klass.newInstance(), openAccountUrl, broker, loader);// 传入参数 服务器地址 开户代码。
    }

    /**
     * Variant that also sends the device's local IP, through a four-argument getCfmmcUrl; unlike
     * the other variants it throws nothing.
     */
    private static void startCfmmcOpenAccountWithIp(Context context, String orgId, String mobileData) {
        final String broker = PbGlobalData.getInstance().getKaiHuBrokerId();
        // Any failure, including a missing SDK or IP helper, is caught at the end and only logged.
        try {
            Class<?> klass = Class.forName("com.cfmmc.app.cfmmckh.common.ManagerUtil");
            final String channelId = orgId;
            final String mobileNo = mobileData;
            Class<?> mInterface = Class.forName("com.cfmmc.app.cfmmckh.common.HttpCallback");
            // Success goes through handleCallbackV20220301, which uses the same result handling as
            // the sysStatus variant.
            Object loader = Proxy.newProxyInstance(PbOpenAccountUtil.class.getClassLoader(), new Class[]{mInterface}, (proxy, method1, args) -> {
                PbLog.d(LOG_TAG, "method:" + method1.getName() + ",arg");
                /**获取表单参数失败的回调*/
                if ("fail".equals(method1.getName())) {
                    PbLog.d(LOG_TAG, "method:" + method1.getName());
                    // args返回值为fail后传值的内容，可通过instanceof判断，将Object强转为String
                    if (null != args && args.length > 0 && args[0] instanceof String) {
                        Looper.prepare();//错误：Can't create handler inside thread that has not called Looper.prepare()
                        Toast.makeText(context, "获取访问地址失败" + args[0], Toast.LENGTH_LONG).show();
                        Looper.loop();//回调到非UI线程使用handler 需要使用 Looper.prepare() 和Looper，loop() 这两个方法。
                    }
                }
                /**获取表单参数成功的回调*/
                else if ("success".equals(method1.getName())) {
                    // args返回值为success 后传值的内容 是一个map  强转后，通过Map获取你需要的值。
                    if (null != args && args.length > 0 && args[0] instanceof Map) {
                        Map<String, Object> info = (Map<String, Object>) args[0];
                        handleCallbackV20220301(info, context, broker, channelId, mobileNo);
                    }

                }

                return null;
            });
            boolean isTest = PbGlobalData.getInstance().isKaihu5Test();
            String openAccountUrl = context.getString(isTest ? R.string.IDS_KAI_HU_TEST_URL : R.string.IDS_KAI_HU_PRODUCT_URL);
            PbLog.d(LOG_TAG, "openAccountUrl：" + openAccountUrl);
            // The IP helper exists under two possible class names; the first is tried and any
            // Throwable switches to the second.
            Class networkUtils;
            try {
                networkUtils = Class.forName("com.cfmmc.common.utils.NetworkUtils");
                PbLog.d(LOG_TAG, "com.cfmmc.common.utils.NetworkUtils be fund");
            } catch (Throwable e) {
                // If this second lookup also fails, its exception reaches the outer catch and the
                // SDK is never called.
                networkUtils = Class.forName("com.hundsun.khylib.utils.NetworkUtils");
                PbLog.d(LOG_TAG, "com.hundsun.khylib.utils.NetworkUtils be fund");
            }

            // getAllLocalIp is called as a static method, hence the null target, and its result is
            // cast to String.
            Method ipMethod = networkUtils.getMethod("getAllLocalIp");
            String ipAddress = (String) ipMethod.invoke(null);
            PbLog.d(LOG_TAG, "startActivityForOpenAccount20220301: ipAddress" + ipAddress);


            // Argument order is server address, broker, IP address and callback proxy.
            Method methodUtil = klass.getMethod("getCfmmcUrl", String.class, String.class, String.class, mInterface);
            Object object = klass.newInstance();
            methodUtil.invoke(object, openAccountUrl, broker, ipAddress, loader);// 传入参数 服务器地址 开户代码。
        } catch (Exception e) {
            // Logged under the older method name, which still marks this variant in the logs.
            PbLog.d(LOG_TAG, "startActivityForOpenAccount20220301: Exception=" + e);
        }

    }


    // 拉起期货开户
    private static boolean launchCfmmcActivity(Map<String, Object> info, Context context, String broker, String channelId, String mobileNo) {
        // Handles the oldest SDK's success map: "flag" decides between the native and the web
        // activity, and the method returns false on every path.
        String flag;
        String url;
        String errorMsg;
        // A null map gets a toast on the callback thread, using the same Looper steps as the fail
        // callback.
        if (null == info) {
            Looper.prepare();//错误：Can't create handler inside thread that has not called Looper.prepare()
            Toast.makeText(context, "获取访问地址为空", Toast.LENGTH_LONG).show();
            Looper.loop();//回调到非UI线程使用handler 需要使用 Looper.prepare() 和Looper，loop() 这两个方法。
            return false;
        }


        PbLog.d(LOG_TAG, "info=" + info.toString());
        // Values are cast to String, so the map must hold strings for these keys; error_info is
        // read but not shown.
        flag = (String) info.get("flag");
        url = (String) info.get("url");
        errorMsg = (String) info.get("error_info");

        try {
            // Flag "4" opens the SDK's native activity; every other flag, including null, opens
            // the web activity.
            if ("4".equals(flag)) {// 拉起原生UI产品
                Class<?> klass = Class.forName("com.cfmmc.app.sjkh.SjkhMainActivity");
                Intent intent = new Intent(context, klass);
                intent.putExtra("brokerId", broker);
                intent.putExtra("cfmmcUrl", url);
                intent.putExtra("channel", channelId);
                intent.putExtra("mobile", mobileNo);
                intent.putExtra("packName", "com.galrero.pbmobile");
                context.startActivity(intent);
                return false;
            } else {// 拉起开户H5
                // Both activities get the same extras: broker id, SDK URL, channel string, phone
                // and the app's package name.
                Class<?> klass = Class.forName("com.cfmmc.app.cfmmckh.activity.CfmmcMainActivity");
                final Intent intent = new Intent(context, klass);
                intent.putExtra("brokerId", broker);
                intent.putExtra("cfmmcUrl", url);
                intent.putExtra("channel", channelId);
                intent.putExtra("mobile", mobileNo);
                intent.putExtra("packName", "com.galrero.pbmobile");
                context.startActivity(intent);
                return false;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only when an activity class is missing, after its stack trace is printed.
        return false;
    }

    /**
     * Used by the IP variant; it logs and hands off to launchCfmmcResult.
     */
    private static boolean handleCallbackV20220301(Map<String, Object> info, Context context, String broker, String channelId, String mobileNo) {
        Log.d(LOG_TAG, "onSuccess20220301: ");
        return launchCfmmcResult(info, context, broker, channelId, mobileNo);
    }

    /**
     * Handles the newer success map: it requires sysStatus "0", then opens the native activity for
     * flag "4" and the web activity for flag "5", and returns false on every path.
     */
    private static boolean launchCfmmcResult(Map<String, Object> info, Context context, String broker, String channelId, String mobileNo) {
        String flag;
        String url;
        PbLog.d(LOG_TAG, "onSuccess: ");
        if (null == info) {
            Looper.prepare();//错误：Can't create handler inside thread that has not called Looper.prepare()
            Toast.makeText(context, "获取访问地址为空", Toast.LENGTH_LONG).show();
            Looper.loop();//回调到非UI线程使用handler 需要使用 Looper.prepare() 和Looper，loop() 这两个方法。
            return false;
        }


        PbLog.d(LOG_TAG, "info=" + info.toString());
        flag = (String) info.get("flag");
        url = (String) info.get("url");

        // isIPV6 defaults to "false" and is passed on as a string extra.
        String isIPV6;
        if (info.get("isIPV6") == null) {
            isIPV6 = "false";
        } else {
            isIPV6 = info.get("isIPV6").toString();
        }

        // A missing sysStatus becomes "-1", so a map without it is treated as a service error
        // below.
        Object sysStatusObject = info.get("sysStatus");
        String sysStatus = "-1";
        if (sysStatusObject == null) {
            sysStatus = "-1";
        } else {
            sysStatus = sysStatusObject.toString();
        }

        // sysInfo is the toast text for a service error, with a generic message when it is absent.
        Object sysInfoObject = info.get("sysInfo");
        String sysInfo = "系统服务异常";
        if (sysInfoObject == null) {
            sysInfo = "系统服务异常";
        } else {
            sysInfo = sysInfoObject.toString();
        }

        // secretInfo is only checked for presence and logged, never forwarded.
        Object secretInfoObject = info.get("secretInfo");
        if (secretInfoObject != null) {
            Log.d(LOG_TAG, "onSuccess20210501: secretInfo received");
        }

        // Any status other than "0", such as "-1", shows sysInfo and stops before any activity
        // starts.
        if (!"0".equals(sysStatus)) {//系统服务异常
            Looper.prepare();//错误：Can't create handler inside thread that has not called Looper.prepare()
            Toast.makeText(context, sysInfo, Toast.LENGTH_LONG).show();
            Looper.loop();//回调到非UI线程使用handler 需要使用 Looper.prepare() 和Looper，loop() 这两个方法。
            return false;
        }

        try {
            // Native activity for flag "4", with isIPV6 added to the extras that
            // launchCfmmcActivity also sends.
            if ("4".equals(flag)) {// 拉起原生UI产品
                Class<?> klass = Class.forName("com.cfmmc.app.sjkh.SjkhMainActivity");
                final Intent intent = new Intent(context, klass);
                intent.putExtra("brokerId", broker);
                intent.putExtra("cfmmcUrl", url);
                intent.putExtra("channel", channelId);
                intent.putExtra("isIPV6", isIPV6);
                intent.putExtra("mobile", mobileNo);
                intent.putExtra("packName", "com.galrero.pbmobile");
                PbLog.d(LOG_TAG, "intent:" + "broker=" + broker + ",cfmmcUrl=" + url + ",channel=" + channelId + "，isIPV6=" + isIPV6);
                context.startActivity(intent);
                return false;
            } else if ("5".equals(flag)) {
                // Flag "5" opens the web activity with the same extras.
                Class<?> klass = Class.forName("com.cfmmc.app.cfmmckh.activity.CfmmcMainActivity");
                final Intent intent = new Intent(context, klass);
                intent.putExtra("brokerId", broker);
                intent.putExtra("cfmmcUrl", url);
                intent.putExtra("channel", channelId);
                intent.putExtra("isIPV6", isIPV6);
                intent.putExtra("mobile", mobileNo);
                intent.putExtra("packName", "com.galrero.pbmobile");
                PbLog.d(LOG_TAG, "intent:" + "broker=" + broker + ",cfmmcUrl=" + url + ",channel=" + channelId + "，isIPV6=" + isIPV6);
                context.startActivity(intent);
                return false;
            } else {
                // Unlike launchCfmmcActivity, a flag other than "4" or "5" is treated as a bad
                // reply and only shown as a toast.
                Looper.prepare();//错误：Can't create handler inside thread that has not called Looper.prepare()
                Toast.makeText(context, "开户后台返回值错误", Toast.LENGTH_LONG).show();
                Looper.loop();//回调到非UI线程使用handler 需要使用 Looper.prepare() 和Looper，loop() 这两个方法。
                return false;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Fallback used whenever the channel server gives nothing usable; it starts no activity itself
     * but runs the same permission and SDK path with configured values.
     */
    private static void startPeiZiKaiHuActivity(Context context) {
        PbLog.d(LOG_TAG, "startPeiZiKaiHuActivity: ");
        String phoneNum;

        // qdh is the configured channel and yyb the configured branch, matching the channelId and
        // orgId parameters of buildChannelId.
        String qdh = PbGlobalData.getInstance().getKaiHuQudao();
        String yyb = PbGlobalData.getInstance().getKaiHuYYB();
        phoneNum = PbGlobalData.getInstance().getPhoneNum();

        // buildChannelId may still replace these with share-install values.
        prepareOpenAccount(context, buildChannelId(yyb, qdh), phoneNum);
    }

    /**
     * Entry point for callers that already hold a branch, channel and phone; it skips location and
     * the channel server query.
     */
    public static void procFutureOpenAccountWithParams(Context context, String yyb, String qdh, String mobileData) {
        prepareOpenAccount(context, buildChannelId(yyb, qdh), mobileData);
    }

    /**
     * Opens the separate stock account-opening app, or offers its download link when that app is
     * not installed.
     */
    public static void procZqOpenAccount(final Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        // A null launch intent means the package is not installed or has no launcher activity.
        Intent it = packageManager.getLaunchIntentForPackage(PbGlobalData.getInstance().getStockApp().packageName);
        if (it != null) {
            activity.startActivity(it);
        } else {

            // The dialog can be closed only with its buttons; the cancel button's handler is
            // empty.
            new PbAlertDialog(activity).builder()
                    .setTitle("提示")
                    .setMsg("开户APP未安装，是否前往下载！")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The download address is read from global data when the button is
                            // pressed, not when the dialog is built.
                            Intent intent_downloadapk = new Intent();
                            intent_downloadapk.setAction("android.intent.action.VIEW");
                            Uri content_url_wx = Uri.parse(PbGlobalData.getInstance().getStockApp().downloadUrl);
                            intent_downloadapk.setData(content_url_wx);
                            try {
                                activity.startActivity(intent_downloadapk);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();
        }
    }

    /**
     * General form of procZqOpenAccount for any package, prompt text and download address.
     */
    public static void doWithThirdApp(final Activity activity, String pkgName, String msg, final String url) {
        // All three strings are needed; if any is null or empty the call does nothing, not even
        // showing a dialog.
        if (pkgName == null || pkgName.isEmpty() || msg == null || msg.isEmpty() || url == null || url.isEmpty()) {
            return;
        }
        PackageManager packageManager = activity.getPackageManager();
        // An installed app is opened through its launch intent; otherwise the caller's message is
        // shown with a download choice.
        Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            activity.startActivity(intent);
        } else {

            new PbAlertDialog(activity).builder()
                    .setTitle("提示")
                    .setMsg(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_VIEW on the given URL lets the system choose a handler; when
                            // none exists, ActivityNotFoundException is caught and only printed.
                            Intent intent_downloadapk = new Intent();
                            intent_downloadapk.setAction("android.intent.action.VIEW");
                            Uri content_url_wx = Uri.parse(url);
                            intent_downloadapk.setData(content_url_wx);
                            try {
                                activity.startActivity(intent_downloadapk);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();
        }


    }


}
