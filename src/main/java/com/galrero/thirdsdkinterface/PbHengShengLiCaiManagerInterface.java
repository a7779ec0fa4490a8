package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.content.Context;

public interface PbHengShengLiCaiManagerInterface {
    Object GMUOpen(Activity p0, String p1, String p2, Object p3, Object p4);
    Object GmuManagerInit(PbHengShengLiCaiCallback p0);
    void init(Context p0);
    Object pushPager(Activity p0, boolean p1);
}
