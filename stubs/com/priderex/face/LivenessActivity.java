// Stand-in for the PrideRex face SDK's liveness screen (com.priderex.face.LivenessActivity). It films the user doing
// random actions and ends with result code 2008 and the best face frame; here the frame is a photo of what stands
// before the camera (PbCameraScene).
package com.priderex.face;

import android.app.Activity;
import android.os.Bundle;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.stubserver.PbCameraScene;

public class LivenessActivity extends Activity {
    static final int RESULT_PASSED = 2008;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PriderexAuthSDK.bestFaceData = PbCameraScene.photo(480, 640);
        setResult(RESULT_PASSED);
        finish();
    }
}
