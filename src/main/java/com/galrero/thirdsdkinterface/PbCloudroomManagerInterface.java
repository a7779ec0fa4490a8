package com.galrero.thirdsdkinterface;

import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import com.galrero.pbmobile.PbBaseActivity;

// GENERATED-STAGE
public interface PbCloudroomManagerInterface {
    Object cloudroomLogin(String p0);
    Object cloudroomLogout();
    int getLoginReturn();
    void setUIHandler(Handler p0, PbBaseActivity p1);
    void setUIHandler(Object p0, Object p1);
    void setUIHandler(Handler p0, FragmentActivity p1);
    void stopQueuing(String p0);
    Object unInitCloudRoom();
    boolean unLogined();
}
