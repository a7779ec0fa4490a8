// Stand-in for the CFMMC account-opening SDK (com.cfmmc.app.cfmmckh.common.ManagerUtil): asks the CFMMC server for
// the account-opening address of a futures company. There is no CFMMC server here; the answer is made from the
// request: the H5 form (flag 5) at the server address given, for the broker given, or a failure when either is
// missing. Like the SDK, it answers on a thread of its own.
package com.cfmmc.app.cfmmckh.common;

import java.util.HashMap;
import java.util.Map;

public class ManagerUtil {
    public void getCfmmcUrl(final String serverUrl, final String brokerId, final HttpCallback callback) {
        new Thread(() -> {
            if (serverUrl == null || serverUrl.isEmpty() || brokerId == null || brokerId.isEmpty()) {
                callback.fail(serverUrl == null || serverUrl.isEmpty() ? "开户服务器地址为空" : "期货公司代码为空");
                return;
            }
            Map<String, Object> info = new HashMap<>();
            info.put("flag", "5");
            info.put("url", serverUrl + (serverUrl.contains("?") ? "&" : "?") + "brokerId=" + brokerId);
            info.put("sysStatus", "0");
            callback.success(info);
        }, "cfmmc-url").start();
    }
}
