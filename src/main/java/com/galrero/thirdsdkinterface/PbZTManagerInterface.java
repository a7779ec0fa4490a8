package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * The OCR SDK started from H5 pages that answers at once with a status string; the recognised
 * data comes back through onActivityResult.
 */
public interface PbZTManagerInterface {
    String startOcr(Activity activity);
    void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity);
}
