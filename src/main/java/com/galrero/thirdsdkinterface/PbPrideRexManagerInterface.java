package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * The ID-card / bank-card OCR and liveness SDK: each start call opens its screen, and the result
 * comes back through onActivityResult to the given handler.
 */
public interface PbPrideRexManagerInterface {
    void startIdAuth(Handler handler, Activity activity);
    void startIdAuthAndLiveCheck(Handler handler, Activity activity);
    void startBankCard(Handler handler, Activity activity);
    void startLivenessTest(Handler handler, Activity activity, String token);
    void startLivenessTestQY(Handler handler, Activity activity);
    void getIdCardData(Handler handler, Activity activity, String message);
    void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity);
}
