/*
 * Clears the files under a folder with a recursive walk that keeps every folder. Registers a
 * finished recording or picture in the media store, and falls back to a media scan broadcast when
 * the insert throws. The single instance holds no state, and insertIntoMediaStore is static.
 */
package com.galrero.pbmobile.home.singlevideo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The recorded videos' files: clearing old recordings and making a new one visible in the
 * gallery.
 */
public class PbVideoUtils {

    private static PbVideoUtils instance;

    public static synchronized PbVideoUtils getInstance() {
        if (instance == null) {
            instance = new PbVideoUtils();
        }
        return instance;
    }

    /**
     * Deletes the files in folder and its sub-folders; the folders themselves stay.
     */
    public void deleteResFiles(File folder) {
        // listFiles returns null for a path that is not a readable directory, which ends this call
        // just as a null folder does.
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteResFiles(file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * Adds a video (or an image, when isVideo is false) to the media store; duration in ms, 0
     * when unknown.
     */
    public static void insertIntoMediaStore(Context context, boolean isVideo, File file, long duration) {
        if (context == null || file == null || !file.exists()) {
            return;
        }
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // The media store takes these dates in seconds, hence the division of the millisecond
        // clock; for example, 12345 ms becomes 12.
        values.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        Uri table;
        if (isVideo) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            // Duration is written only when it is known, so 0 or a negative value leaves the
            // column unset.
            if (duration > 0) {
                values.put(MediaStore.Video.VideoColumns.DURATION, duration);
            }
            table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        try {
            context.getContentResolver().insert(table, values);
        } catch (RuntimeException e) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }
}
