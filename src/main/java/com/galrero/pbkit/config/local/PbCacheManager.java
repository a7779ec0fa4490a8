package com.galrero.pbkit.config.local;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its own cache files (crash logs, shared images, debug dumps). Before init
 * the directory is the JVM's temporary directory, so a class that reads it while loading still
 * gets a usable path.
 */
public class PbCacheManager {

    private static PbCacheManager instance;
    private File cacheDir;

    public static synchronized PbCacheManager getInstance() {
        if (instance == null) {
            instance = new PbCacheManager();
        }
        return instance;
    }

    public void init(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        cacheDir = new File(dir, "pbmobile");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public String getPbMobileCacheDir() {
        if (cacheDir == null) {
            return new File(System.getProperty("java.io.tmpdir"), "pbmobile").getAbsolutePath();
        }
        return cacheDir.getAbsolutePath();
    }
}
