// Stand-in for the Tianwei liveness library: the base of its liveness screens and the keys of their result
// (com.pobo.xingzhenglib.liveness.motion.AbstractCommonMotionLivingActivity).
package com.pobo.xingzhenglib.liveness.motion;

import android.app.Activity;

public abstract class AbstractCommonMotionLivingActivity extends Activity {
    public static final String RESULT_PATH = "result_path";
    public static final String RESULT_ERROR_CODE = "result_error_code";
    public static final String RESULT_ERROR_MESSAGE = "result_error_message";
}
