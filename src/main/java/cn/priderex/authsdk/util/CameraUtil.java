package cn.priderex.authsdk.util;

import android.hardware.Camera;

/**
 * Whether the camera can be opened now (it is missing, busy or not permitted otherwise).
 */
public class CameraUtil {
    public static boolean cameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
