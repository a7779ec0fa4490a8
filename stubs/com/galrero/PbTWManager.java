// Stand-in for the Tianwei OCR module (com.galrero.PbTWManager). Reading an ID card needs the device's camera and
// the vendor's OCR service; neither is here, so no OCR screen opens and no result ever comes back.
package com.galrero;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.galrero.thirdsdkinterface.PbTWManagerInterface;

public class PbTWManager implements PbTWManagerInterface {
    private static final String TAG = "PbTWManager";

    public void startOcr(Activity activity, Handler handler) {
        Log.d(TAG, "startOcr: no camera or OCR service");
    }

    public void startOcrCamera(Activity activity, Handler handler, net.minidev.json.JSONObject params) {
        Log.d(TAG, "startOcrCamera: no camera or OCR service");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity) {
    }
}
