package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.os.Handler;

/**
 * ID-card OCR by the WeBank SDK, started from an H5 page; the result goes to the page's handler.
 */
public interface PbTXOcrManagerInterface {
    void startCustomerOcr(Activity activity, Handler handler, String params);
}
