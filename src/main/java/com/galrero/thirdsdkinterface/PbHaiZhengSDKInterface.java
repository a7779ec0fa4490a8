package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.content.Context;

public interface PbHaiZhengSDKInterface {
    void initDoubleRecordBase(Context p0);
    void startMeiXWebViewActivity(Activity p0, String p1, int p2);
}
