package com.galrero.thirdsdkinterface;

import android.app.Activity;

public interface PbJVerifyInterface {
    void setActivity(Activity p0);
    Object skipJVerifyPage(boolean p0, boolean p1, int p2);
    Object skipJVerifyPage(boolean p0, boolean p1, int p2, boolean p3);
    boolean useJVerify();
}
