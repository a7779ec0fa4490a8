// Stand-in for the Ping An "Sparta" device-risk module (com.galrero.pingansdk.PbPingAnSDKManager). Its data comes
// from Ping An's service; none is here, so nothing is collected or sent.
package com.galrero.pingansdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galrero.thirdsdkinterface.PbPingAnSDKInterface;

public class PbPingAnSDKManager implements PbPingAnSDKInterface {
    public void initSparta(Context context) {
    }

    public void getSpartaInfo(Activity activity, Handler handler) {
        Log.d("PbPingAnSDKManager", "getSpartaInfo: no risk service");
    }
}
