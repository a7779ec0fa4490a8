package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public interface PbHengShengZTInterface {
    void init(Context p0);
    void startHSActivity(Activity p0, Handler p1);
}
