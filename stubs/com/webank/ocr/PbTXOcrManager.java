// Stand-in for the WeBank OCR module (com.webank.ocr.PbTXOcrManager). Reading an ID card needs the device's camera
// and WeBank's service; neither is here, so no OCR screen opens and no result ever comes back.
package com.webank.ocr;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.galrero.thirdsdkinterface.PbTXOcrManagerInterface;

public class PbTXOcrManager implements PbTXOcrManagerInterface {
    private static final PbTXOcrManager INSTANCE = new PbTXOcrManager();

    public static PbTXOcrManager getInstance() {
        return INSTANCE;
    }

    public void startCustomerOcr(Activity activity, Handler handler, String params) {
        Log.d("PbTXOcrManager", "startCustomerOcr: no camera or OCR service");
    }
}
