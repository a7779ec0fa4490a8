/*
 * Turns H5 navigation requests written as "pobo:" URIs into native page jumps, third-party SDK
 * launches and messages to a host Handler. jumpToNative parses the URI into a Bundle and reads its
 * pageId. It may require a cloud login first, then switches on the page id. Cases that return
 * finish the work themselves; cases that break change stored state or send a message, then fall
 * through to a generic PbUICommand jump to that page id. Messages go to the Handler given at
 * construction, so with no Handler they are dropped while navigation still runs. jumpByPicLink
 * lets an SDK callback feed a new link back into jumpToNative.
 */
package com.galrero.h5browser.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.data.PbEWebStoreData;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbkit.config.system.PbCommonConfigJson;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.pbmobile.utils.PermissionApplyHelper;
import com.galrero.thirdsdkinterface.PbGuangDaSdkInterface;
import com.galrero.thirdsdkinterface.PbHaiZhengSDKInterface;
import com.galrero.thirdsdkinterface.PbHengShengLiCaiManagerInterface;
import com.galrero.thirdsdkinterface.PbHengShengZTInterface;
import com.galrero.thirdsdkinterface.PbKingstarZTInterface;
import com.galrero.thirdsdkinterface.PbZhiNengKeFuSdkInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.net.URLDecoder;
import java.util.ArrayList;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbWebViewTool {
    /**
     * Target of every message this class sends; it may be null, and every send checks for that
     * first.
     */
    private Handler handler;

    /**
     * Borrows the engine's mHandler so messages reach whatever handles that engine's traffic; a
     * null engine leaves handler null.
     */
    public PbWebViewTool(PbEngine engine) {
        if (engine != null) {
            this.handler = engine.mHandler;
        }
    }

    public PbWebViewTool(Handler handler) {
        this.handler = handler;
    }

    /**
     * Entry point for a URI raised from an H5 page. Only URIs starting with "pobo:" act; a null
     * activity, an empty URI or any other scheme does nothing.
     */
    public void jumpToNative(Activity activity, String uriStr) {

        if (activity == null || TextUtils.isEmpty(uriStr)) {
            return;
        }
        if (uriStr.startsWith("pobo:")) {
            Bundle bundle = new Bundle();
            // The keys read below by name (pageId, uncheck, closeBefore, url, tel, qq and others)
            // are expected to come from this parse of the URI.
            PbH5Utils.putIntoBundle(uriStr, bundle);

            PbCommonConfigJson configJson = PbCommonConfigJson.getInstance();
            int pageId = bundle.getInt("pageId");
            // A page id of -1 ends the jump with no navigation and no message.
            if (pageId == -1) {
                return;
            }

            // Asks the common config whether this page id, as a string, needs the register/login
            // check.
            boolean check = configJson.isNeedCheckRegLogin(PbSTD.IntToString(pageId), true);
            String uncheck = bundle.getString("uncheck");
            // uncheck defaults to 1, so only a URI carrying uncheck=0 changes the outcome below.
            int key = 1;
            if (uncheck != null && !uncheck.isEmpty()) {
                key = PbSTD.StringToInt(uncheck);
            }
            // The login check runs when the config asks for it or when uncheck is 0. For example,
            // config false with uncheck=0 still checks, while config false with no uncheck skips
            // straight to dispatch. Page 800011 is exempt inside.
            if (check || key == 0) {
                //看是否需要校验登录注册，或者跳转的时候指定不进行检查
                if(pageId != 800011){  //APP重启不需要判断
                    // 是否已认证
                    boolean logined = PbGlobalData.getInstance().getCloudCertifyToken() == null ? false : !PbGlobalData.getInstance().getCloudCertifyToken().isEmpty();
                    // Logged in means the cloud certify token is non-null and non-empty. Without
                    // it, page 800006 opens the register page in mode 1 and every other page in
                    // mode 0. The method then returns, so the requested page is not opened.
                    if (!logined) {  // 未登录
                        if (pageId == 800006) {
                            PbRegisterManager.getInstance().showRegisterPage(false,1);
                        }else{
                            PbRegisterManager.getInstance().showRegisterPage(false,0);
                        }
                        return;
                    }
                }
            }
            String closeBeforeStr = bundle.getString("closeBefore");
            // Only "1" (any case) closes the calling page; a missing or other value keeps it open.
            boolean closeBefore = "1".equalsIgnoreCase(closeBeforeStr);
            // Cases that return are handled in full here. 902607, 902610, 800017, 800019 and
            // unmatched ids break, so they also get the generic jump at the end.
            switch (pageId) {
                case 802320: // 跳转到云交易登录界面
                {
                    // Bind status 0 opens page 802320 at once. Any other status shows a toast and
                    // starts account binding, and the jump is repeated only if binding completes.
                    int bindStatus = PbBindAccountManager.getInstance().getBindStatus();
                    if (bindStatus == 0) {//已绑定账户
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        PbUICommand command = new PbUICommand(pageId, activity, intent, closeBefore);
                        PbUIManager.getInstance().execUICommand(command);
                    } else if (bindStatus != 0) {//未绑定账户
                        Toast.makeText(activity, "启动云交易服务……", Toast.LENGTH_SHORT).show();
                        // The listener is set before binding starts, so the completion callback is
                        // in place when binding reports back. Cancel and error do nothing, so the
                        // jump is dropped.
                        PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
                            @Override
                            public void onBindingComplete() {
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                // The callback reuses the bundle and closeBefore captured from
                                // this call, so the delayed jump carries the same parameters.
                                PbUICommand command = new PbUICommand(802320, activity, intent, closeBefore);
                                PbUIManager.getInstance().execUICommand(command);

                            }

                            @Override
                            public void onBindingCancel() {

                            }

                            @Override
                            public void onBindingError(String errMsg, boolean isTimeOut) {

                            }
                        });
                        PbBindAccountManager.getInstance().startBindingAccount();
                    }
                    return;
                }
                case 902304://云交易
                {
                    // Same bind-then-jump flow as 802320, but the target page is 900005, not the
                    // requested 902304.
                    int bindStatus = PbBindAccountManager.getInstance().getBindStatus();
                    if (bindStatus == 0) {//已绑定账户
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        PbUICommand command = new PbUICommand(900005, activity, intent, closeBefore);
                        PbUIManager.getInstance().execUICommand(command);
                    } else if (bindStatus != 0) {//未绑定账户
                        Toast.makeText(activity, "启动云交易服务……", Toast.LENGTH_SHORT).show();
                        PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
                            @Override
                            public void onBindingComplete() {
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                PbUICommand command = new PbUICommand(900005, activity, intent, closeBefore);
                                PbUIManager.getInstance().execUICommand(command);

                            }

                            @Override
                            public void onBindingCancel() {

                            }

                            @Override
                            public void onBindingError(String errMsg, boolean isTimeOut) {

                            }
                        });
                        PbBindAccountManager.getInstance().startBindingAccount();
                    }
                    return;
                }
                case 902607:
                {
                    // Clears the type, city and mode entries from the shared web store, then
                    // breaks so page 902607 still opens through the generic jump.
                    PbEWebStoreData.getInstance().clearWithKey("type");
                    PbEWebStoreData.getInstance().clearWithKey("city");
                    PbEWebStoreData.getInstance().clearWithKey("mode");
                    break;
                }
                case 902610:
                {
                    // Clears only the flag entry, then falls through to the generic jump to
                    // 902610.
                    PbEWebStoreData.getInstance().clearWithKey("flag");
                    break;
                }
                case 800006: {
                    sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_QH_Open_Account");
                    return;
                }
                case 800007: {
                    //在线客服
                    String phoneNumValue = (String) bundle.get("tel");
                    String QQValue = (String) bundle.get("qq");
                    // Sends up to two messages under the same key, one for each non-empty value.
                    // The value prefix "tel" or "qq" tells the receiver which contact kind
                    // follows.
                    if (!TextUtils.isEmpty(phoneNumValue)) {
                        sendMessageToNative("Pbkey_H5_Customer_Service", "tel" + phoneNumValue);
                    }

                    if (!TextUtils.isEmpty(QQValue)) {
                        sendMessageToNative("Pbkey_H5_Customer_Service", "qq" + QQValue);
                    }
                    return;
                }
                case 800008: {
                    // 800008 and 800009 share one key; the page id as a string is the value, so
                    // the receiver tells them apart.
                    sendMessageToNative("Pbkey_H5_Guestturelock_Setup", PbSTD.IntToString(pageId));
                    return;
                }
                case 800009: {
                    sendMessageToNative("Pbkey_H5_Guestturelock_Setup", PbSTD.IntToString(pageId));
                    return;
                }
                case 800011: {
                    // This page was exempted from the login check above, so the restart message is
                    // sent even without a token.
                    sendMessageToNative("PbKey_H5_APP_RESTART", "restart_app");
                    return;
                }
                case 800012: {
                    // Builds the share payload from type, url, title and des.
                    String type = (String) bundle.get("type");

                    String url = "";
                    String title = "";
                    String des = "";

                    // url, title and des arrive URL-encoded. If decoding throws, the values
                    // already assigned stay as they are and the defaults below still apply.
                    try {
                        url = (String) bundle.get("url");
                        if (url != null) {
                            url = URLDecoder.decode(url);
                        }
                        title = (String) bundle.get("title");
                        if (title != null) {
                            title = URLDecoder.decode(title);
                        }
                        des = (String) bundle.get("des");
                        if (des != null) {
                            des = URLDecoder.decode(des);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONObject productMap = new JSONObject();
                    // An empty value or the literal text "null" (any case) counts as missing: type
                    // becomes "1" and url becomes "". Only type and url are trimmed.
                    if (TextUtils.isEmpty(type) || type.equalsIgnoreCase("null")) {
                        type = "1";
                    }
                    type = type.trim();
                    productMap.put("type", type);

                    if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
                        url = "";
                    }
                    url = url.trim();
                    productMap.put("url", url);

                    if (TextUtils.isEmpty(title) || title.equalsIgnoreCase("null")) {
                        // A missing title falls back to the decoded url, so the share never has an
                        // empty title while a url is present.
                        title = url;
                    }
                    productMap.put("title", title);

                    if (TextUtils.isEmpty(des) || des.equalsIgnoreCase("null")) {
                        des = "";
                    }
                    productMap.put("des", des);
                    // Example: type absent, url "a%2Fb", no title or des gives
                    // {"type":"1","url":"a/b","title":"a/b","des":""}, sent as a JSON string.
                    sendMessageToNative("Pbkey_H5_SHARE", productMap.toJSONString());

                    return;
                }
                case 800015:  // 开通证券账号
                {
                    // runOnUiThread makes the helper run on the activity's main thread, whichever
                    // thread called jumpToNative.
                    activity.runOnUiThread(() -> openZqAccount(activity));
                    return;
                }
                case 800016: {  // 开通第三方-恒生ZT
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Passes this tool's handler to the SDK, which may be null when the
                            // tool was built without one.
                            startHengShengZt(activity, handler);
                        }
                    });

                    return;
                }

                case 800017: {
                    // Sends a bare message with what -111 when a handler exists, then breaks, so
                    // the generic jump to 800017 also runs.
                    if (this.handler != null) {
                        Message msg = this.handler.obtainMessage();
                        msg.what = -111;
                        this.handler.sendMessage(msg);
                    }

                    break;
                }
                case 800018: {  // 开通期货账号
                    if (uriStr != null && !uriStr.isEmpty()) {
                        Bundle tempBundle = new Bundle();
                        PbH5Utils.putIntoBundle(uriStr, tempBundle);
                        // Branch and channel codes plus a phone number come from the URI bundle
                        // and are passed unchanged to the future-account helper on the UI thread.
                        String yyb = bundle.getString("yyb");
                        String qdh = bundle.getString("qdh");
                        String phoneNum = bundle.getString("phoneNum");
                        activity.runOnUiThread(() -> openFutureAccount(activity, yyb, qdh, phoneNum));
                    }
                    return;
                }
                case 800019: {
                    if (this.handler != null) {
                        Message msg = this.handler.obtainMessage();
                        msg.what = -112;

                        //params only 0 , mean don't need trading login
                        String needTrade = (String) bundle.get("needTrade");
                        // msg.obj is set only when needTrade equals "0"; any other value leaves
                        // obj null for the receiver.
                        if (!TextUtils.isEmpty(needTrade) && needTrade.equalsIgnoreCase("0")) {
                            msg.obj = needTrade;
                        }

                        this.handler.sendMessage(msg);
                    }

                    // After the -112 message the generic jump to 800019 also runs.
                    break;
                }
                case 800020: { //重新授权登陆
                    // Asks for the re-authorization login page URL, passing closeBefore so the
                    // calling page can be closed.
                    PbRegisterManager.getInstance().reqAuthorLoginPageUrl(false,closeBefore);
                    return;
                }
                case 800021: {
                    sendMessageToNative("PbKey_H5_Open_EStar", "OpenEStar");
                    return;
                }
                case 800022: {
                    sendMessageToNative("Pbkey_H5_Open_DZH", "open_dzy_zb");
                    return;
                }

                case 800023://开通第三方-Kingstar
                {
                    // The proxy factory may return null; this page then does nothing. The three
                    // URLs come from the common config, not from the URI.
                    PbKingstarZTInterface lKingstarZT = new PbThirdSDKProxyFactory().getProxyInstance(PbKingstarZTInterface.class);
                    if (lKingstarZT != null) {
                        PbGlobalData lGlobalData = PbGlobalData.getInstance();
                        PbCommonConfigJson lJson = PbCommonConfigJson.getInstance();
                        lKingstarZT.openZT(lGlobalData.getContext(), lJson.getKingstarZTServiceUrl(), lJson.getKingstarZTWebUrl(), lJson.getKingstarZTDoubleVideoUrl());
                    }
                    return;
                }

                case 800024: //海证第三方
                {
                    PbHaiZhengSDKInterface inter = new PbThirdSDKProxyFactory().getProxyInstance(PbHaiZhengSDKInterface.class);
                    if (inter != null) {
                        // The url comes from the URI bundle and is passed as is, null included.
                        String url = bundle.getString("url");
                        inter.startMeiXWebViewActivity(activity, url, 1000);
                    }
                    return;
                }
                case 800025: //光大第三方
                {
                    PbGuangDaSdkInterface inter = new PbThirdSDKProxyFactory().getProxyInstance(PbGuangDaSdkInterface.class);
                    if (inter != null) {
                        String url = bundle.getString("url");
                        inter.openGUMRemoteH5(activity, url);
                    }
                    return;
                }
                case 800026: //智能客服
                {
                    PbZhiNengKeFuSdkInterface inter = new PbThirdSDKProxyFactory().getProxyInstance(PbZhiNengKeFuSdkInterface.class);
                    if (inter != null) {
                        // The current trading account is the user id; with no current user an
                        // empty string is passed.
                        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
                        String userId = "";
                        if (user != null) {
                            userId = user.getAccount();
                        }
                        // Whatever JSON the SDK returns is handed to jumpByPicLink, which may
                        // start a new jumpToNative.
                        inter.open(activity, userId, json -> {
                            jumpByPicLink(activity, json);
                        });
                    }
                    return;
                }
                case 802005:
                {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // Adds fixed login/jump extras on top of the URI parameters before opening
                    // page 802005.
                    intent.putExtra("LOGINTYPE", "-3");
                    intent.putExtra("JUMPTYPE", 1005);
                    intent.putExtra("QUICKTRADE", true);
                    intent.putExtra("WITHBACK", true);
                    // The login refresh flag is cleared before the command runs, so it is already
                    // false when the target page starts.
                    PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                    PbUICommand command = new PbUICommand(pageId, activity, intent, closeBefore);
                    PbUIManager.getInstance().execUICommand(command);
                    return;
                }
                case 900003:  // 跳转到默认浏览器
                {
                    // A missing url ends the case. Otherwise the URL is opened with ACTION_VIEW by
                    // whatever app handles it.
                    String url = bundle.getString("url");
                    if (url == null) {
                        return;
                    }
                    Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(detailIntent);
                    // The H5 activity is finished only after the external activity has been
                    // started, and only when closeBefore is set.
                    if (closeBefore) {
                        activity.finish(); //关闭H5界面
                    }
                    return;
                }
                case 902212:
                {
                    sendMessageToNative("PbKey_H5_Moni_Trade", bundle.getString("success"));
                    return;
                }

                case 906100://恒生理财
                    // Does nothing unless the global flag enables this feature and the SDK proxy
                    // exists. pushPager runs before GMUOpen, which gets the URI's url and the
                    // cloud certify token.
                    if (PbGlobalData.getInstance().isSupportHengshengLicai()) {
                        PbHengShengLiCaiManagerInterface inter = new PbThirdSDKProxyFactory().getProxyInstance(PbHengShengLiCaiManagerInterface.class);
                        if (inter != null) {
                            inter.pushPager(activity, false);
                            PbGlobalData globalData = PbGlobalData.getInstance();
                            inter.GMUOpen(activity, bundle.getString("url"), globalData.getCloudCertifyToken(), null, null);
                        }
                    }
                    return;
                case 805021://隐私协议
                {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // The URI's own url is replaced by the privacy policy URL from the privacy
                    // config, and privacyPage marks the page. Both agreement cases open page
                    // 900004.
                    intent.putExtra("url", PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrl"));
                    intent.putExtra("privacyPage", 805021);
                    intent.putExtra("scale", "1");
                    PbUIManager.getInstance().execUICommand(new PbUICommand(900004, activity, intent, closeBefore));
                    return;
                }
                case 805022://用户协议
                {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // Same as 805021 but with the user agreement URL and without the privacyPage
                    // extra.
                    intent.putExtra("url", PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrl"));
                    intent.putExtra("scale", "1");
                    PbUIManager.getInstance().execUICommand(new PbUICommand(900004, activity, intent, closeBefore));
                    return;
                }

                case 809001://统一第三方入口
                {
                    // 809001 and 809002 differ only in which configured third-party app entry they
                    // use.
                    activity.runOnUiThread(() -> openThirdApp1(activity));
                    return;
                }

                case 809002://统一第三方入口
                {
                    activity.runOnUiThread(() -> openThirdApp2(activity));
                    return;
                }
                default:
                    break;
            }

            // 其它页面按页面号直接跳转
            Intent intent = new Intent();
            // Generic jump: every URI parameter becomes an intent extra and the page id picks the
            // target. closeBefore decides whether the caller is closed.
            intent.putExtras(bundle);
            PbUICommand command = new PbUICommand(pageId, activity, intent, closeBefore);
            PbUIManager.getInstance().execUICommand(command);
        }

    }

    /**
     * 开通期货账户
     *
     * @param activity
     */
    private static void openFutureAccount(Activity activity, String yyb, String qdh, String phoneNum) {
        PbOpenAccountUtil.procFutureOpenAccountWithParams(activity, yyb, qdh, phoneNum);
    }

    /**
     * 开通证券账户
     *
     * @param activity
     */
    private static void openZqAccount(Activity activity) {
        PbOpenAccountUtil.procZqOpenAccount(activity);
    }

    /**
     * Package name, notice text and download URL are all read from the first configured
     * third-party app entry; the helper gets all three.
     */
    private static void openThirdApp1(Activity activity) {
        PbOpenAccountUtil.doWithThirdApp(activity, PbGlobalData.getInstance().getThirdApp1().packageName, PbGlobalData.getInstance().getThirdApp1().noticeInfo, PbGlobalData.getInstance().getThirdApp1().downloadUrl);
    }

    private static void openThirdApp2(Activity activity) {
        PbOpenAccountUtil.doWithThirdApp(activity, PbGlobalData.getInstance().getThirdApp2().packageName, PbGlobalData.getInstance().getThirdApp2().noticeInfo, PbGlobalData.getInstance().getThirdApp2().downloadUrl);
    }

    /**
     * Reached from the SDK callback. An empty JSON string is ignored; otherwise the picLink field
     * is read.
     */
    private void jumpByPicLink(Activity activity, String json) {
        if (TextUtils.isEmpty(json)) {
            //什么都不处理
        } else {
            net.minidev.json.JSONObject jsonObject = (net.minidev.json.JSONObject) JSONValue.parse(json);
            String picLink = jsonObject.getAsString("picLink");

            // Only links starting with "pobo" are re-dispatched, and jumpToNative still acts only
            // on ones starting with "pobo:".
            if (picLink.startsWith("pobo")) {
                jumpToNative(activity, picLink);
            }
        }

    }

    /**
     * 开通第三方-恒生ZT
     *
     * @param activity
     * @param handler
     */
    private void startHengShengZt(Activity activity, Handler handler) {
        // Two parallel lists of five entries each: the permission constant and its display name at
        // the same index.
        ArrayList<String> permissionList = new ArrayList<String>();
        ArrayList<String> permissionListNames = new ArrayList<String>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionListNames.add("读取存储空间");
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionListNames.add("写入存储空间");
        permissionList.add(Manifest.permission.CAMERA);
        permissionListNames.add("相机");
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        permissionListNames.add("麦克风");
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionListNames.add("电话");
        // Without the SDK proxy the method returns before any permission request is shown.
        PbHengShengZTInterface zt = new PbThirdSDKProxyFactory().getProxyInstance(PbHengShengZTInterface.class);
        if (zt == null) {
            return;
        }
        // The SDK activity starts with the same activity and handler whether permissions are
        // granted, refused or the prompt is cancelled.
        PermissionApplyHelper.AfterPermission afterPermission = new PermissionApplyHelper.AfterPermission() {
            @Override
            public void onGranted() {
                zt.startHSActivity(activity, handler);
            }

            @Override
            public void onNoGranted() {
                zt.startHSActivity(activity, handler);
            }

            @Override
            public void onCancel() {
                zt.startHSActivity(activity, handler);
            }
        };
        // The first text explains the request and the second points to system settings after
        // refusal. "hengshengZT" and false are passed as given, with the permission list copied
        // into an array.
        PermissionApplyHelper.applyPermissionWithDescribe(activity,
                "为了保证您的掌上营业厅功能正常使用，需要您对【存储】【相机】【麦克风】【电话】权限进行授权",
                "hengshengZT",
                permissionList.toArray(new String[permissionList.size()]),
                "为保证功能的正常使用，请在设置-应用--权限中确保已经开启【存储】【相机】【麦克风】【电话】权限。",
                false,
                afterPermission);
    }

    /**
     * Opens pageId with jumpUrl as the only extra and never closes the calling page.
     */
    public void jumpToAuthH5(Activity activity, int pageId, String jumpUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("jumpUrl", jumpUrl);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        PbUICommand command = new PbUICommand(pageId, activity, intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }

    /**
     * Shared path for H5-to-native notifications: message what 5000 carrying a Bundle with one
     * key/value entry. With a null handler the call is a no-op.
     */
    public void sendMessageToNative(String key, String value) {
        if (this.handler != null) {
            Message msg = this.handler.obtainMessage();
            msg.what = 5000;

            Bundle data = new Bundle();
            data.putString(key, value);
            msg.setData(data);
            // sendToTarget delivers to the handler the message was obtained from, so it runs on
            // that handler's thread.
            msg.sendToTarget();
        }
    }


}
