/*
 * Resolves an img folder under external app files, falling back to internal files, and builds
 * ACTION_VIEW intents that differ only in MIME type. With a context the file is exposed through a
 * FileProvider whose authority is the current process name plus .fileprovider, with read
 * permission granted; without one a raw file Uri is used.
 */
package com.welbevo.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Files of the white-label screens: the folder compressed avatars go to, and the intents that open
 * a downloaded document in another app.
 */
public class FileUtil {

    /**
     * The app's picture folder, made when missing.
     */
    public static File createFileJia(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files dir is used then.
        File dir = new File(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir(), "img");
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so callers should not assume the folder exists.
            dir.mkdirs();
        }
        return dir;
    }

    private static Intent viewIntent(Context context, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a context that is not an activity start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (context != null) {
            // The authority must match a provider declared in the manifest and the file must lie
            // under its configured paths, or getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, AndroidUtil.getAppProcessName(context) + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    public static Intent getPdfFileIntent(Context context, File file) {
        return viewIntent(context, file, "application/pdf");
    }

    public static Intent getWordFileIntent(Context context, File file) {
        return viewIntent(context, file, "application/msword");
    }

    public static Intent getExcelFileIntent(Context context, File file) {
        return viewIntent(context, file, "application/vnd.ms-excel");
    }

    public static Intent getPPTFileIntent(Context context, File file) {
        return viewIntent(context, file, "application/vnd.ms-powerpoint");
    }

    public static Intent getTextFileIntent(Context context, File file) {
        return viewIntent(context, file, "text/plain");
    }
}
