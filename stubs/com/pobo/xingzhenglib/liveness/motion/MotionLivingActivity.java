// Stand-in for the Tianwei liveness library's motion check screen (com.pobo.xingzhenglib.liveness.motion): it films
// the user's moves and leaves the frames it kept in a folder; here the frames are photos of what stands before the
// camera (PbCameraScene), one a move.
package com.pobo.xingzhenglib.liveness.motion;

import android.content.Intent;
import android.os.Bundle;

import com.galrero.stubserver.PbCameraScene;

import java.io.File;

public class MotionLivingActivity extends AbstractCommonMotionLivingActivity {
    private static final String[] MOVES = {"blink", "nod"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File folder = new File(getCacheDir(), "liveness");
        boolean saved = true;
        for (String move : MOVES) {
            saved &= PbCameraScene.takePicture(new File(folder, move + ".jpg")) != null;
        }
        if (saved) {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, folder.getAbsolutePath() + File.separator));
        } else {
            setResult(RESULT_FIRST_USER, new Intent().putExtra(RESULT_ERROR_CODE, 1).putExtra(RESULT_ERROR_MESSAGE, "无法保存检测照片"));
        }
        finish();
    }
}
