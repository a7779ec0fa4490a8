// Stand-in for the Hundsun account-opening module (com.galrero.hengshengzt.PbHengShengZTManager). Its flow runs on
// the vendor's servers; none is here, so no account-opening screen opens.
package com.galrero.hengshengzt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galrero.thirdsdkinterface.PbHengShengZTInterface;

public class PbHengShengZTManager implements PbHengShengZTInterface {
    public void init(Context context) {
    }

    public void startHSActivity(Activity activity, Handler handler) {
        Log.d("PbHengShengZTManager", "startHSActivity: account-opening service not available");
    }
}
