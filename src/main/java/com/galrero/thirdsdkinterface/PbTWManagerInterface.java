package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import net.minidev.json.JSONObject;

/**
 * The OCR SDK reached from H5 pages: starts recognition, results go to the handler.
 */
public interface PbTWManagerInterface {
    void startOcr(Activity activity, Handler handler);
    void startOcrCamera(Activity activity, Handler handler, JSONObject params);
    void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity);
}
