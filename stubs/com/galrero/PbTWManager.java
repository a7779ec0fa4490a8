// Stand-in for the Tianwei OCR module (com.galrero.PbTWManager): it hands the OCR check to the project's
// PbTianWeiOcr, whose vendor SDK beneath is a stand-in too. The module's own camera OCR needs the vendor's OCR
// service, which is not here: startOcrCamera opens nothing.
package com.galrero;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.galrero.thirdsdkinterface.PbTWManagerInterface;
import com.galrero.uimanager.data.tianweiyun.PbTianWeiOcr;

public class PbTWManager implements PbTWManagerInterface {
    private static final String TAG = "PbTWManager";

    public void startOcr(Activity activity, Handler handler) {
        PbTianWeiOcr.startOcr(activity, handler);
    }

    public void startOcrCamera(Activity activity, Handler handler, net.minidev.json.JSONObject params) {
        Log.d(TAG, "startOcrCamera: no OCR service");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity) {
        PbTianWeiOcr.onActivityResult(requestCode, resultCode, data, handler, activity.getApplicationContext());
    }
}
