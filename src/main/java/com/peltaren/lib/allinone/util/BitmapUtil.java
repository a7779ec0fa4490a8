/*
 * Loads bitmaps from a URL, or decodes local image files scaled down toward a requested size.
 * ratio first decodes only the image bounds, passes them to calculateInSampleSize for an integer
 * shrink factor, then decodes the pixels with that factor. Every failure path returns null.
 */
package com.peltaren.lib.allinone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>
 * 图片工具类
 * </p>
 */
public class BitmapUtil {

    public static Bitmap getBitmapFromNet(String url) {
        InputStream in = null;
        Bitmap bitmap = null;

        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

            con.setDoInput(true);
            con.connect();

            in = con.getInputStream();
            // decodeStream returns null for data that is not an image, and any exception also
            // leaves bitmap null.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        return bitmap;
    }

    /**
     * 计算合适比例
     *
     * @param width     原始宽度
     * @param height    原始高度
     * @param reqWidth  请求宽度
     * @param reqHeight 请求高度
     * @return 使用的比例
     */
    public static int calculateInSampleSize(float width, float height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // Scaling applies only when at least one side exceeds its requested size.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round(height / reqHeight);
            final int widthRatio = Math.round(width / reqWidth);

            // Keeps the smaller rounded ratio, so neither side shrinks far below its request:
            // 4000x3000 with a 1000x1000 request gives ratios 4 and 3 and picks 3.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // Rounding can give 0: 1100x100 with a 1000x1000 request gives ratios 1 and 0, and the 0
        // becomes 1, meaning no scaling.
        return inSampleSize > 0 ? inSampleSize : 1;
    }

    /**
     * 根据比例缩小图片
     *
     * @param src       路径
     * @param reqWidth  目标宽度
     * @param reqHeight 目标高度
     * @return 缩小后的图片
     */
    public static Bitmap ratio(String src, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(src) || !new File(src).exists()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(src, options);

        float width = options.outWidth;
        float height = options.outHeight;

        // Files that cannot be decoded as images leave the sizes below 1, so they return null
        // here.
        if (height < 1 || width < 1) {
            return null;
        }

        options.inSampleSize = calculateInSampleSize(width, height, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        // BitmapFactory rounds a non-power-of-two inSampleSize down to a power of two, so a factor
        // of 3 decodes at half size.
        return BitmapFactory.decodeFile(src, options);
    }

    /**
     * 根据比例缩小图片
     *
     * @param file      文件
     * @param reqWidth  目标宽度
     * @param reqHeight 目标高度
     * @return 缩小后的图片
     */
    public static Bitmap ratio(File file, int reqWidth, int reqHeight) {
        if (file == null || !file.exists()) {
            return null;
        }

        // Delegates to the path overload, which checks existence again.
        return ratio(file.getAbsolutePath(), reqWidth, reqHeight);
    }
}
