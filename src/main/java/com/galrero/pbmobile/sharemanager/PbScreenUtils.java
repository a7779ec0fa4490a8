/*
 * Draws the decor view of the activity on top of PbActivityStack into a bitmap. It can cut off the
 * rows above the visible display frame, then writes a PNG with a fixed name to the cache
 * directory. Each call overwrites the previous screenshot file.
 */
package com.galrero.pbmobile.sharemanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.galrero.pbmobile.PbActivityStack;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screenshots of the page in front, saved as a PNG for sharing.
 */
public class PbScreenUtils {

    public static String screenshot() {
        return screenshot(true);
    }

    /**
     * Returns the path of the saved PNG, or null when there is no page to take.
     */
    public static String screenshot(boolean withStatusBar) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        // A page not yet laid out has no size, and a bitmap cannot be created with a zero width or
        // height.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        if (!withStatusBar) {
            Rect frame = new Rect();
            decor.getWindowVisibleDisplayFrame(frame);
            // frame.top is where the visible area starts. It is clamped to 0..height-1 so the crop
            // keeps at least one row; with height 2000 and top 80, rows 80 to 1999 (1920 rows) are
            // kept.
            int top = Math.max(0, Math.min(frame.top, height - 1));
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, top, width, height - top);
            // The full bitmap is freed once the cropped copy exists.
            bitmap.recycle();
            bitmap = cropped;
        }
        // Uses external cache storage when it is available, and the internal cache directory when
        // it returns null.
        File file = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(),
                "pb_share_screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is recycled whether the write worked or failed; only the file path leaves
            // this method.
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
