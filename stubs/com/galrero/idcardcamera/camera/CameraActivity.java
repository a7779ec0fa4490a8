// Stand-in for the ID-card camera module's camera screen (com.galrero.idcardcamera.camera.CameraActivity). It
// photographs the card before the camera (PbCameraScene) and returns the picture's path with result code 17.
package com.galrero.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galrero.stubserver.PbCameraScene;

import java.io.File;

public class CameraActivity extends Activity {
    static final int RESULT_PICTURE = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(IDCardCamera.EXTRA_TYPE, 0);
        String path = PbCameraScene.takePicture(new File(getCacheDir(), "idcard_" + type + ".jpg"));
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_PICTURE, new Intent().putExtra(IDCardCamera.EXTRA_IMAGE_PATH, path).putExtra(IDCardCamera.EXTRA_TYPE, type));
        }
        finish();
    }
}
