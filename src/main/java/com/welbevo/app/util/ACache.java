/*
 * Stores each string as UTF-8 in its own file under an ACache folder in the app cache dir, named
 * by the key's hashCode. get hands out one shared instance per folder path from a static map, and
 * put and getAsString are synchronized on that instance, so calls through it do not interleave.
 */
package com.welbevo.app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * A small file cache of strings (the last home menus and ads) in the app's cache folder.
 */
public class ACache {
    private static final HashMap<String, ACache> instances = new HashMap<>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        String key = dir.getAbsolutePath();
        ACache cache = instances.get(key);
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(key, cache);
        }
        return cache;
    }

    private File file(String key) {
        // Keys with equal hashCode share one file, so the later put overwrites the other; as cache
        // files, the system may also delete them.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        // A null key or value writes nothing and leaves any earlier entry in place.
        if (key == null || value == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A write failure is only printed; the caller gets no signal, and the file, truncated
            // on open, may hold part of the value.
            e.printStackTrace();
        }
    }

    /**
     * The cached text, or null when there is none.
     */
    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            // Loops because read may return fewer bytes than asked; if the file shrinks meanwhile,
            // only the bytes read are decoded.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Read errors return null, the same as a missing entry.
            return null;
        }
    }
}
