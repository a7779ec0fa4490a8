package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.os.Handler;

/**
 * WeChat Pay of an order an H5 page hands over; the result goes to the page's handler.
 */
public interface PbWXPayManagerInterface {
    void openWXPay(Activity activity, Handler handler, String data);
}
