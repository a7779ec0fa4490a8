package com.galrero.pbmobile.utils;

import android.content.Context;
import android.os.SystemClock;

import com.galrero.commutils.fileutils.PbLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Times the steps of a trade login: each stamp records the time since the first one; the list can
 * be written to a file named by the account.
 */
public class PbStampUtil {
    private static final String TAG = "PbStampUtil";
    private static PbStampUtil instance;

    private final ArrayList<String> stamps = new ArrayList<String>();
    private long firstStamp;

    public static synchronized PbStampUtil getInstance() {
        if (instance == null) {
            instance = new PbStampUtil();
        }
        return instance;
    }

    public synchronized void resetFirstStamp(Context context, String key) {
        stamps.clear();
        firstStamp = SystemClock.elapsedRealtime();
        stamps.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + key);
    }

    public synchronized void stampTime(String text) {
        if (firstStamp == 0) {
            firstStamp = SystemClock.elapsedRealtime();
        }
        String line = (SystemClock.elapsedRealtime() - firstStamp) + "ms " + text;
        stamps.add(line);
        PbLog.d(TAG, line);
    }

    /**
     * Writes the stamps to files/stamp/&lt;account&gt;.txt, after what is there when append is set.
     */
    public synchronized void dumpStampFile(Context context, String account, boolean append) {
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "stamp");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, account + ".txt"), append)) {
            for (String line : stamps) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            PbLog.d(TAG, "dump failed: " + e.getMessage());
        }
    }
}
