// Stand-in for the ID-card camera module's camera screen (com.galrero.idcardcamera.camera.CameraActivity). This
// device has no camera, so the screen closes at once with no picture (cancelled).
package com.galrero.idcardcamera.camera;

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
