// Stand-in for the PrideRex ID, bank-card and liveness module (com.galrero.ocrpayegis.business.PbPrideRexManager).
// Each check needs the device's camera and PrideRex's server; neither is here, so no check screen opens and no
// result ever comes back.
package com.galrero.ocrpayegis.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.galrero.thirdsdkinterface.PbPrideRexManagerInterface;

public class PbPrideRexManager implements PbPrideRexManagerInterface {
    private static final String TAG = "PbPrideRexManager";

    public void startIdAuth(Handler handler, Activity activity) {
        Log.d(TAG, "startIdAuth: no camera or verification service");
    }

    public void startBankCard(Handler handler, Activity activity) {
        Log.d(TAG, "startBankCard: no camera or verification service");
    }

    public void startLivenessTest(Handler handler, Activity activity, String token) {
        Log.d(TAG, "startLivenessTest: no camera or verification service");
    }

    public void startIdAuthAndLiveCheck(Handler handler, Activity activity) {
        Log.d(TAG, "startIdAuthAndLiveCheck: no camera or verification service");
    }

    public void getIdCardData(Handler handler, Activity activity, String message) {
        Log.d(TAG, "getIdCardData: no camera or verification service");
    }

    public void startLivenessTestQY(Handler handler, Activity activity) {
        Log.d(TAG, "startLivenessTestQY: no camera or verification service");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity) {
    }
}
