package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.os.Handler;

/**
 * The video-room SDK as the app uses it: login to a room queue, the login result, and the handler
 * and screen that receive its events.
 */
public interface PbCloudroomManagerInterface {
    void cloudroomLogin(String loginInfo);
    void cloudroomLogout();
    int getLoginReturn();
    boolean unLogined();
    void setUIHandler(Handler handler, Activity activity);
    void stopQueuing(String data);
    void unInitCloudRoom();
}
