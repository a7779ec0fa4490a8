// Stand-in for the PrideRex OCR camera screen (com.priderex.ocr.ui.camera.CameraActivity). It takes a picture of an
// ID card with the camera; this device has no camera, so the screen closes at once with no picture (cancelled).
package com.priderex.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
