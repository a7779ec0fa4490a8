/*
 * Declares GMU and MX double-record setup and opening a remote H5 URL.
 */
package com.galrero.thirdsdkinterface;

import android.app.Activity;

public interface PbGuangDaSdkInterface {
    void initGMUAndMXDoubleRecord();
    void openGUMRemoteH5(Activity activity, String url);
}
