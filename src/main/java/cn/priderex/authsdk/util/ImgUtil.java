/*
 * Decodes an image file in two passes: the first reads only its size, the second its pixels with a
 * power-of-two sample size.
 */
package cn.priderex.authsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a photo from a file, scaled down so its longer side stays within MAX_SIDE.
 */
public class ImgUtil {
    private static final int MAX_SIDE = 1280;

    public static Bitmap getBitmapByPath(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles until the longer side fits: for a 4000x3000 photo, 4000/1 and 4000/2 are too
        // large, 4000/4 = 1000 fits, so sample 4 gives about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
