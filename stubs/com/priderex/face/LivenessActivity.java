// Stand-in for the PrideRex face SDK's liveness screen (com.priderex.face.LivenessActivity). It films the user doing
// random actions and ends with result code 2008 and the best face frame; this device has no camera, so the screen
// closes at once with no frame (cancelled).
package com.priderex.face;

import android.app.Activity;
import android.os.Bundle;

public class LivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
