// Stand-in for the HaiZheng double-recording module (com.galrero.haizhengsdk.PbHaiZhengSDKManager). Recording needs
// the vendor's service and the device's camera; neither is here, so no recording screen opens.
package com.galrero.haizhengsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galrero.thirdsdkinterface.PbHaiZhengSDKInterface;

public class PbHaiZhengSDKManager implements PbHaiZhengSDKInterface {
    public void initDoubleRecordBase(Context context) {
    }

    public void startMeiXWebViewActivity(Activity activity, String url, int requestCode) {
        Log.d("PbHaiZhengSDKManager", "startMeiXWebViewActivity: double-recording service not available");
    }
}
