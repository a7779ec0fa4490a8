/*
 * Zips and unzips files with java.util.zip, streaming through 8 KB buffers. zip walks a folder
 * recursively through addDir, and addFile writes one entry per regular file. unzip rebuilds entry
 * paths under a target folder and refuses entries that would land outside it. Both methods report
 * errors by return value and print the stack trace rather than throwing.
 */
package com.galrero.pbkit.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class PbZipUtil {

    /**
     * Unpacks zipFile into destDir, keeping the entry paths. Returns the number of bytes written,
     * or -1 when the zip cannot be read. Entries that would land outside destDir are skipped.
     */
    public static long unzip(File zipFile, File destDir) {
        long total = 0;
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            // The trailing separator keeps a sibling folder from passing the prefix test: with
            // destDir /data/out, the path /data/out2/a does not start with "/data/out/".
            String root = destDir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // The canonical path resolves ".." and symbolic links, so an entry named "../x"
                // resolves outside destDir and is skipped.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    // A directory entry only creates the folder; a failed mkdirs is ignored, and
                    // the next file written inside it then fails with an IOException.
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    // Parent folders are created as needed, because archives need not contain
                    // directory entries before their files.
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // On a ZipInputStream, read returns data of the current entry only and returns
                    // -1 at that entry's end, which ends this loop.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                        // Counts uncompressed bytes written, not the size of the archive.
                        total += n;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Files already unpacked before the error stay on disk.
            return -1;
        }
        return total;
    }

    /**
     * Packs the file or folder srcPath into destDir/zipName, entries named relative to srcPath.
     * Returns false when nothing could be written.
     */
    public static boolean zip(String srcPath, String destDir, String zipName) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing file with the same name is overwritten.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, zipName)))) {
            if (src.isDirectory()) {
                // An empty prefix names entries relative to srcPath, so the source folder's own
                // name does not appear in them.
                addDir(out, src, "");
            } else {
                addFile(out, src, src.getName());
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void addDir(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder, which is then left out without an
        // error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Folders get no entry of their own; only their files do, so empty folders are not
                // kept in the archive.
                addDir(out, file, prefix + file.getName() + "/");
            } else {
                addFile(out, file, prefix + file.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        // Each entry is closed before the next putNextEntry.
        out.closeEntry();
    }
}
