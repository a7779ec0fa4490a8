// Stand-in for what stands before the device's camera: the stand-in camera and liveness screens photograph it.
// The scene is one plain card of the colour the system property pb.camera.color gives (#RRGGBB; the first ID card
// of stubs/data/http.json by default), so that the OCR stand-in can tell from a photo which card was held up.
package com.galrero.stubserver;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PbCameraScene {
    public static final String PROP_COLOR = "pb.camera.color";

    public static byte[] photo(int width, int height) {
        String color = System.getProperty(PROP_COLOR, PbHttpServer.firstCardColor());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(color));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Writes a photo to the file and returns its path, or null when it can't be written. */
    public static String takePicture(File file) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo(640, 400));
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
