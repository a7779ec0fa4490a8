// Stand-in for the Tianwei liveness library's entry (com.pobo.xingzhenglib.liveness.PbAuthFaceUtils): opens its
// liveness screen for a result.
package com.pobo.xingzhenglib.liveness;

import android.app.Activity;
import android.content.Intent;

import com.pobo.xingzhenglib.liveness.motion.MotionLivingActivity;

public class PbAuthFaceUtils {
    public static void startLiveness(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MotionLivingActivity.class), requestCode);
    }
}
