// Stand-in for the PrideRex OCR camera screen (com.priderex.ocr.ui.camera.CameraActivity). It photographs the card
// before the camera (PbCameraScene), saves the picture to outputFilePath and returns its path as imagePath.
package com.priderex.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galrero.stubserver.PbCameraScene;

import java.io.File;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String output = getIntent().getStringExtra("outputFilePath");
        String path = output == null ? null : PbCameraScene.takePicture(new File(output));
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("imagePath", path).putExtra("contentType", getIntent().getStringExtra("contentType")));
        }
        finish();
    }
}
