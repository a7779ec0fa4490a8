/*
 * Declares double-record setup from a context, and a web-view screen opened for a URL with a
 * request code.
 */
package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.content.Context;

public interface PbHaiZhengSDKInterface {
    void initDoubleRecordBase(Context context);
    void startMeiXWebViewActivity(Activity activity, String url, int requestCode);
}
