package com.galrero.pbmobile.utils;

import android.text.TextUtils;

import java.io.File;

public class PbDeleteFileUtil {

    /**
     * Deletes a file, or a folder with everything in it. Returns false when something could not be
     * deleted.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && deleteFile(file);
    }

    private static boolean deleteFile(File file) {
        boolean ok = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    ok &= deleteFile(child);
                }
            }
        }
        return file.delete() && ok;
    }
}
