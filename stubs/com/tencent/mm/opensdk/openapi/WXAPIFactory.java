// Stand-in for the WeChat OpenSDK: creates the API object (com.tencent.mm.opensdk.openapi.WXAPIFactory). The WeChat app is looked up with the
// package manager; a request of a registered app is handed to it as an intent of the WeChat package, and no answer
// comes back here. WeChat holds a registration for the app id, so any API object of that app id may send.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final Set<String> REGISTERED_APP_IDS = ConcurrentHashMap.newKeySet();

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String apiAppId = appId;

            @Override
            public boolean registerApp(String id) {
                if (TextUtils.isEmpty(id) || !isWXAppInstalled()) {
                    return false;
                }
                apiAppId = id;
                REGISTERED_APP_IDS.add(id);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (apiAppId == null || !REGISTERED_APP_IDS.contains(apiAppId) || !isWXAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent("com.tencent.mm.opensdk.REQUEST").setPackage(WECHAT_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("_wxapi_appid", apiAppId)
                        .putExtra("_wxapi_command_type", req.getType())
                        .putExtra("_wxapi_transaction", req.transaction);
                req.toBundle(intent);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
