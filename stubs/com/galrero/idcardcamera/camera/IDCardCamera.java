// Stand-in for the ID-card camera module (com.galrero.idcardcamera.camera.IDCardCamera): opens its camera screen for
// a result and reads the picture's path from that result.
package com.galrero.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;

public class IDCardCamera {
    static final String EXTRA_TYPE = "take_type";
    static final String EXTRA_ALBUM = "album_enabled";
    static final String EXTRA_IMAGE_PATH = "image_path";

    private final Activity activity;

    private IDCardCamera(Activity activity) {
        this.activity = activity;
    }

    public static IDCardCamera create(Activity activity) {
        return new IDCardCamera(activity);
    }

    public void openCamera(int type, boolean albumEnabled, int requestCode) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ALBUM, albumEnabled);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getImagePath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_IMAGE_PATH);
    }
}
