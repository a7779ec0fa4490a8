/*
 * Login sender, a BaseSender subclass, that gets a new LeaseHTTPClient and looks up the "login"
 * URL from Env.
 */
package com.welbevo.app.sender.mine;

import com.welbevo.app.Env;
import com.welbevo.app.http.LeaseHTTPClient;
import com.welbevo.app.sender.base.BaseSender;
import com.welbevo.app.sender.base.LeaseHttpCallbackImp;

import java.util.HashMap;

public class LoginSender extends BaseSender {
    public void loginSender(HashMap<String, Object> params, LeaseHttpCallbackImp imp) {
        // 只创建客户端并取登录地址，不发送请求
        LeaseHTTPClient.getNewClient();
        Env.getUrl("", "login");
    }
}
