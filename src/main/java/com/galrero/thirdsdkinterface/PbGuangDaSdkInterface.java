package com.galrero.thirdsdkinterface;

import android.app.Activity;

public interface PbGuangDaSdkInterface {
    void initGMUAndMXDoubleRecord();
    Object openGUMRemoteH5(Activity p0, String p1);
}
