/*
 * Keeps one text log, pbh5log.txt, in the app's files folder, appending each entry with a newline.
 * Before an append, a file already past MAX_SIZE is rewritten with the second half of its decoded
 * text, so the oldest half is dropped. Both public methods are synchronized on the single
 * instance, so a trim and an append can't interleave with a read. When no Context is set, both
 * methods do nothing: writeLog returns at once and readLog returns "".
 */
package com.galrero.h5browser.engine.impl.confmanager.h5Log;

import android.content.Context;

import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * The pages' log (pbE.SYS().writeH5Log / readH5Log): one file in the app's files, cut back to its
 * newest part when it grows past MAX_SIZE.
 */
public class PbH5LogManager {
    /**
     * The limit is in bytes and is checked before the append, so the file can exceed 524288 bytes
     * by one entry until the next write.
     */
    private static final int MAX_SIZE = 512 * 1024;
    private static final PbH5LogManager instance = new PbH5LogManager();

    public static PbH5LogManager getInstance() {
        return instance;
    }

    private File logFile() {
        Context context = PbGlobalData.getInstance().getContext();
        return context == null ? null : new File(context.getFilesDir(), "pbh5log.txt");
    }

    public synchronized void writeLog(String content) {
        File file = logFile();
        if (file == null || content == null) {
            return;
        }
        try {
            // For example, a 600 KB file keeps the text from its middle character onward. The cut
            // counts characters, not bytes or lines, so the kept part can start mid-entry.
            if (file.length() > MAX_SIZE) {
                // readLog is synchronized on the same instance; Java locks are reentrant, so
                // calling it while writeLog holds the lock does not block.
                String all = readLog();
                String tail = all.substring(all.length() / 2);
                try (FileOutputStream out = new FileOutputStream(file, false)) {
                    out.write(tail.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write((content + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the entry, or the trimmed rewrite, may be
            // lost without the caller knowing.
            e.printStackTrace();
        }
    }

    public synchronized String readLog() {
        File file = logFile();
        if (file == null || !file.exists()) {
            return "";
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Reads the whole file into memory in one array sized from its length, then decodes it
            // as UTF-8.
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
