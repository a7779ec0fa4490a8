package com.galrero.commutils.fileutils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files of the app: names and paths are taken relative to the app's files directory (an absolute
 * path is used as it is); text files missing there are looked up at the same path in the assets.
 */
public class PbFileService {
    private final Context mContext;

    public PbFileService(Context context) {
        mContext = context;
    }

    private File getFile(String name) {
        if (name.startsWith("/")) {
            return new File(name);
        }
        return new File(mContext.getFilesDir(), name);
    }

    /** Size in bytes of the file, or -1 when there is none. */
    public int getFileSize(String name) {
        if (name == null || name.isEmpty()) {
            return -1;
        }
        File file = getFile(name);
        if (!file.isFile()) {
            return -1;
        }
        return (int) file.length();
    }

    /** Reads the file into buffer; returns the number of bytes read, or -1. */
    public int readFile(String name, byte[] buffer) {
        if (name == null || buffer == null) {
            return -1;
        }
        File file = getFile(name);
        if (!file.isFile()) {
            return -1;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int total = 0;
            int n;
            while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0) {
                total += n;
            }
            return total;
        } catch (IOException e) {
            return -1;
        } finally {
            close(in);
        }
    }

    /** Writes the first length bytes of data to the file, replacing it. */
    public void saveToFile(String name, byte[] data, int length) throws IOException {
        File file = getFile(name);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data, 0, Math.min(length, data.length));
            out.flush();
        } finally {
            close(out);
        }
    }

    public void deleteFile(String name) {
        if (name == null || name.isEmpty()) {
            return;
        }
        File file = getFile(name);
        if (file.exists()) {
            file.delete();
        }
    }

    /** Text of the file at path, or of the asset at that path; "" when neither exists. */
    public String readFileWithPath(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        File file = getFile(path);
        if (file.isFile()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                return new String(readAll(in), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return "";
            } finally {
                close(in);
            }
        }
        return getFromAssets(mContext, path);
    }

    /** Writes text to the file at path, making its folders. */
    public void saveFileWithPath(String path, String text) {
        if (path == null || path.isEmpty() || text == null) {
            return;
        }
        try {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            saveToFile(path, data, data.length);
        } catch (IOException e) {
            PbLog.e("PbFileService", "saveFileWithPath failed: " + path);
        }
    }

    /** Copies the stream into the file name, replacing it. */
    public void copyFile(InputStream in, String name) throws IOException {
        File file = getFile(name);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            close(out);
        }
    }

    /** Text of an asset, or "" when there is none. */
    public static String getFromAssets(Context context, String name) {
        if (context == null || name == null || name.isEmpty()) {
            return "";
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        } finally {
            close(in);
        }
    }

    /** Copies an asset into the files directory under the same name. */
    public static void copyAssetFileToFiles(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            new PbFileService(context).copyFile(in, name);
        } finally {
            close(in);
        }
    }

    public static void makeDir(String dir) {
        if (dir == null || dir.isEmpty()) {
            return;
        }
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /** Writes text to file, replacing it. */
    public static void saveDataToFile(File file, String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } finally {
            close(out);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
