/*
 * Manages push setup as a lazily created singleton. The constructor reads the push config,
 * registerXg starts the JPush SDK when it is enabled and uploads the device parameters once a user
 * is logged in, and onRegisterSuc marks registration done and uploads them again.
 * modifyYuntzParams, reloadConfig and checkActive look up the "PbModuleYunTZ" module, cache it in
 * moduleObject, and do nothing while it is unavailable.
 */
package com.galrero.pbmobile.ytz;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.Map;

import net.minidev.json.JSONObject;

public class PbYTZSystemParamManager {
    private static final String logTag = "JIGUANG_"+PbYTZSystemParamManager.class.getSimpleName();

    private boolean enabled = false;// 是否开启极光推送
    private Map<String,String> xgConfigInfo;    //极光推送的相关配置
    private PbModuleObject moduleObject;
    /**
     * volatile so the double-checked locking in getInstance never returns a partly built instance.
     */
    private static volatile PbYTZSystemParamManager instance;
    /**
     * After the first upload from registerXg this blocks repeats there; onRegisterSuc ignores it.
     */
    public boolean hasModified = false;
    /**
     * Set only by onRegisterSuc, not by init, so registerXg keeps calling init until registration
     * succeeds.
     */
    public boolean bInitJpushSuc = false;
    private String cachedValue;

    private PbYTZSystemParamManager() {
        xgConfigInfo = PbGlobalData.getInstance().getXgConfigInfo();
        // Stays false unless "enable" equals "true" in any case; a null map leaves it false.
        if (xgConfigInfo != null) {
            enabled = "true".equalsIgnoreCase(xgConfigInfo.get("enable"));
        }
    }

    public static PbYTZSystemParamManager getInstance() {
        PbYTZSystemParamManager localRef = instance;
        if (localRef == null) {
            synchronized (PbYTZSystemParamManager.class) {
                // The second check under the lock stops two threads from both creating an
                // instance.
                localRef = instance;
                if (localRef == null) {
                    instance = localRef = new PbYTZSystemParamManager();
                }
            }
        }
        return localRef;
    }

    /**
     * 注册极光设备，启动推送信息
     */
    public void registerXg() {
        try{
            if(!bInitJpushSuc){
                if (enabled && (PbActivityStack.getInstance().getMainActivity() != null)) {
                    PbLog.d("JIGUANG", "init start");
                    init();
                }
            }
        }catch (Throwable e){
            Log.d(logTag, "【没有集成极光相关库】registerXg: " + e.toString());
        }

        if (!hasModified && !TextUtils.isEmpty(PbGlobalData.getInstance().getLoginName())){//有用户名
            modifyYuntzParams();
            hasModified = true;
        }
    }

    public void init() {
        Context applicationContext = PbGlobalData.getInstance().getContext();
        boolean bUserAgreePrivacy = PbGlobalData.getInstance().bUserAgreePrivacy();

        JPushInterface.setDebugMode(PbLog.enableLog); 	// 设置开启日志
        // Collection is authorized only after privacy consent; without consent the SDK is never
        // initialized.
        JCollectionAuth.setAuth(applicationContext, false);
        if(bUserAgreePrivacy){
            System.out.println("JIGUANG  " + "init：agree privacy，can init");
            JCollectionAuth.setAuth(applicationContext, true);
            //防止库被反向唤醒（非必要）设置为false,代表关闭反向唤醒
            JCoreInterface.setWakeEnable(applicationContext, false);
            //禁用基站信息（非必要）
            JPushInterface.setLbsEnable(applicationContext, false);
            JPushInterface.init(applicationContext);            		// 初始化极光推送
        }else{
            System.out.println("JIGUANG  " + "init：not agree privacy，can not init");
        }
    }


    public void onRegisterSuc(){
        // Setting the flag first makes later registerXg calls skip init.
        bInitJpushSuc = true;
        modifyYuntzParams();
    }

    public void modifyYuntzParams() {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        // A failed lookup leaves mModuleObj null, so the next call retries it.
        if (moduleObject.mModuleObj == null) {
            PbKitMain.getInstance().queryModule("PbModuleYunTZ", 0, moduleObject);
        }
        PbYunTZRequestService yunTZService = (PbYunTZRequestService) moduleObject.mModuleObj;
        if (yunTZService == null)
            return;

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectPublic = new JSONObject();
        String uuid = PbGlobalData.getInstance().getIMEI(true);
        // For example, a 40-character id keeps only its first 32 characters.
        if (uuid.length() > 32){
            uuid = uuid.substring(0, 32);
        }
        jsonObjectPublic.put("uuid",uuid);
        jsonObjectPublic.put("device_type","2");
        jsonObjectPublic.put("orgcode",PbGlobalData.getInstance().getJGID_Pub());
        jsonObjectPublic.put("client_code", "5090002");// 业务代码
        String value = PbGlobalData.getInstance().getAppAndInnerVer();
        PbLog.d("Yuntz","version="+value);
        jsonObjectPublic.put("client_ver",value);
        try {
            String token = PbLocalDataAccess.getInstance().getRegistrationID(PbGlobalData.getInstance().getContext());
            if (!TextUtils.isEmpty(token)) {
                jsonObjectPublic.put("device_token", token);
            }
        }catch (Throwable e){
            Log.d(logTag, "【没有集成极光相关库】modifyYuntzParams: " + e.toString());
        }

        JSONObject jsonObjectPrivate = new JSONObject();
        String cloudCertify = PbGlobalData.getInstance().getCloudCertifyUserId();
        // Private fields are added only when non-empty, so the "private" object may be empty
        // before login.
        if (!TextUtils.isEmpty(cloudCertify)) {
            jsonObjectPrivate.put("user_id", cloudCertify);
        }
        String cloudCertify1 = PbGlobalData.getInstance().getCloudCertifyToken();
        if (!TextUtils.isEmpty(cloudCertify1)) {
            jsonObjectPrivate.put("auth_token",cloudCertify1);
        }
        jsonObject.put("public",jsonObjectPublic);
        jsonObject.put("private",jsonObjectPrivate);
        String params = jsonObject.toJSONString();
        // The return code is only logged; a failure is not retried.
        int ret = yunTZService.ModifyParam(params);
        // 参数中含有认证令牌，不写入日志
        PbLog.d("YTZ","ret="+ret);
    }

    public void reloadConfig() {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbKitMain.getInstance().queryModule("PbModuleYunTZ", 0, moduleObject);
        }
        PbYunTZRequestService yunTZService = (PbYunTZRequestService) moduleObject.mModuleObj;
        // As in modifyYuntzParams, a missing module makes this a no-op; checkActive behaves the
        // same.
        if (yunTZService == null)
            return;
        yunTZService.ReloadConfig();
    }

    public void checkActive() {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbKitMain.getInstance().queryModule("PbModuleYunTZ", 0, moduleObject);
        }
        PbYunTZRequestService yunTZService = (PbYunTZRequestService) moduleObject.mModuleObj;
        if (yunTZService == null)
            return;
        yunTZService.CheckActive();
    }
}
