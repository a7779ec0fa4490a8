// Stand-in for the Zhengtong OCR module (com.galrero.PbZTManager). Reading an ID card needs the device's camera and
// the vendor's OCR service; neither is here, so the OCR screen is not started ("0") and no result comes back.
package com.galrero;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.galrero.thirdsdkinterface.PbZTManagerInterface;

public class PbZTManager implements PbZTManagerInterface {
    public String startOcr(Activity activity) {
        return "0";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity) {
    }
}
