// Stand-in for the Tianwei authentication SDK (com.util.AuthService): before its liveness check may run, the app's id
// and secret are checked with Tianwei's server at the address given; that server's data is the "tianwei" part of
// stubs/data/http.json. The answer comes on a thread of its own, as the SDK's does.
package com.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.galrero.stubserver.PbHttpServer;

public class AuthService {
    public interface CallBack {
        void onComplete(boolean success, Object info);
    }

    private static AuthService instance;

    public static synchronized AuthService getInstance(Context context) {
        if (instance == null) {
            instance = new AuthService();
        }
        return instance;
    }

    public void auth2(final String appId, final String secret, final String serverIp, final CallBack callBack) {
        new Thread(() -> {
            JSONObject app = PbHttpServer.section("tianwei");
            if (TextUtils.isEmpty(serverIp)) {
                callBack.onComplete(false, "服务地址为空");
            } else {
                boolean ok = app.getString("appId").equals(appId) && app.getString("secret").equals(secret);
                callBack.onComplete(ok, ok ? "" : "appId或secret错误");
            }
        }, "tianwei-auth").start();
    }
}
