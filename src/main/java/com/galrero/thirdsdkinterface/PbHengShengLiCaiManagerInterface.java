package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The wealth-management (GMU) SDK: set up with the application, started before the main screen,
 * and opening its pages for an H5 link with the cloud-certify token.
 */
public interface PbHengShengLiCaiManagerInterface {

    void init(Context context);

    void GmuManagerInit(PbHengShengLiCaiCallback callback);

    void pushPager(Activity activity, boolean animated);

    void GMUOpen(Activity activity, String url, String token, Bundle pageParams, Bundle pageOptions);
}
