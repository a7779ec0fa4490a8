// Stand-in for the Everbright (GMU) double-recording module (com.hundsun.PbGuangDaSdkManager). Its pages run on the
// vendor's servers; none is here, so no page opens.
package com.hundsun;

import android.app.Activity;
import android.util.Log;

import com.galrero.thirdsdkinterface.PbGuangDaSdkInterface;

public class PbGuangDaSdkManager implements PbGuangDaSdkInterface {
    public void initGMUAndMXDoubleRecord() {
    }

    public void openGUMRemoteH5(Activity activity, String url) {
        Log.d("PbGuangDaSdkManager", "openGUMRemoteH5: service not available");
    }
}
