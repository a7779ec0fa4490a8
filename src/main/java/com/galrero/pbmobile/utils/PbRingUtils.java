/*
 * Chosen rings are saved as a prefixed string, local: plus a packaged ring's display name or
 * system: plus a system ring's title; getShowName strips the prefix and isRingFromLocal tests it.
 * Packaged rings are listed in a JSON asset that maps display names to file names, while system
 * rings come from RingtoneManager's notification cursor and are matched by title or by position.
 * The instance methods keep no state.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.galrero.commutils.fileutils.PbLog;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Alert rings: the system notification rings, the rings packaged under {@link #getRingDir()}
 * (listed in PbSound.json there), and how a chosen ring is stored per alert type.
 */
public class PbRingUtils {

    private static final String RING_DIR = "pbres/sound/";
    private static final String RING_LIST_FILE = "PbSound.json";
    private static final String PREFIX_LOCAL = "local:";
    private static final String PREFIX_SYSTEM = "system:";

    private static PbRingUtils instance;

    public static synchronized PbRingUtils getInstance() {
        if (instance == null) {
            instance = new PbRingUtils();
        }
        return instance;
    }

    public static String getRingDir() {
        return RING_DIR;
    }

    /**
     * The preference key (in "MySettingConfig") of the ring chosen for an alert type (1205..1210).
     */
    public static String getPrefRingSettingType(int settingType) {
        // For 1208 the key is alert_setting_ring_name_1208.
        return "alert_setting_ring_name_" + settingType;
    }

    /**
     * Never null: without a packaged list the package is empty.
     */
    public static PackagePbSound getLocalRingList(Context context) {
        PackagePbSound sound = new PackagePbSound();
        // Expected shape: an object with a string title and an arr array of objects holding
        // IphoneFileName, the display name, and IphoneFileEName, the asset file name.
        try (InputStream in = context.getAssets().open(RING_DIR + RING_LIST_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Anything other than a JSON object, or an arr that is not an array, leaves the
            // package empty; array items that are not objects are skipped.
            Object o = JSONValue.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
            if (o instanceof JSONObject) {
                JSONObject json = (JSONObject) o;
                if (json.getAsString("title") != null) {
                    sound.setTitle(json.getAsString("title"));
                }
                Object arr = json.get("arr");
                if (arr instanceof JSONArray) {
                    for (Object item : (JSONArray) arr) {
                        if (item instanceof JSONObject) {
                            JSONObject ring = (JSONObject) item;
                            // Missing fields become null names, which getLocalFileName never
                            // matches.
                            sound.getArr().add(new PackagePbSound.Arr(ring.getAsString("IphoneFileName"),
                                    ring.getAsString("IphoneFileEName")));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here; a missing asset leaves the empty package with an
            // empty title.
            PbLog.d("PbRing", "no packaged rings: " + e.getMessage());
        }
        return sound;
    }

    /**
     * A fresh manager per call, limited to notification sounds, so positions always refer to that
     * one cursor.
     */
    private static RingtoneManager newRingtoneManager(Context context) {
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        return manager;
    }

    /**
     * The system notification rings, in the order of {@link #getRingToneUri}.
     */
    public static List<Ringtone> getRingtoneList(Context context) {
        List<Ringtone> list = new ArrayList<>();
        RingtoneManager manager = newRingtoneManager(context);
        // getRingtone(i) reads through this same cursor, so it is closed only after the loop; a
        // null cursor gives an empty list.
        Cursor cursor = manager.getCursor();
        int count = cursor == null ? 0 : cursor.getCount();
        for (int i = 0; i < count; i++) {
            Ringtone ringtone = manager.getRingtone(i);
            if (ringtone != null) {
                list.add(ringtone);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Uses the same notification-only order as getRingtoneList, so an index into that list maps to
     * its URI.
     */
    public static Uri getRingToneUri(Context context, int position) {
        return newRingtoneManager(context).getRingtoneUri(position);
    }

    /**
     * The system ring whose title is name, or null.
     */
    public static Uri getRingToneUri(Context context, String name) {
        RingtoneManager manager = newRingtoneManager(context);
        Cursor cursor = manager.getCursor();
        try {
            int count = cursor == null ? 0 : cursor.getCount();
            for (int i = 0; i < count; i++) {
                Ringtone ringtone = manager.getRingtone(i);
                // Titles are compared exactly; when two rings share a title, the first in cursor
                // order wins.
                if (ringtone != null && ringtone.getTitle(context).equals(name)) {
                    return manager.getRingtoneUri(i);
                }
            }
            return null;
        } finally {
            // The finally block closes the cursor on the early return too.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A packaged ring named Bell is saved as local:Bell; a null name gives just the prefix, which
     * later shows as an empty name and plays nothing.
     */
    public String getSavedRingName(boolean isLocal, String ringName) {
        return (isLocal ? PREFIX_LOCAL : PREFIX_SYSTEM) + (ringName == null ? "" : ringName);
    }

    public boolean isRingFromLocal(String savedName) {
        return savedName != null && savedName.startsWith(PREFIX_LOCAL);
    }

    /**
     * system:Chime becomes Chime; a value with neither prefix is returned as it is, and null gives
     * an empty string.
     */
    public String getShowName(String savedName) {
        if (savedName == null) {
            return "";
        }
        if (savedName.startsWith(PREFIX_LOCAL)) {
            return savedName.substring(PREFIX_LOCAL.length());
        }
        if (savedName.startsWith(PREFIX_SYSTEM)) {
            return savedName.substring(PREFIX_SYSTEM.length());
        }
        return savedName;
    }

    /**
     * The packaged file of a local ring shown as showName, or null.
     */
    public String getLocalFileName(Context context, String showName) {
        // Re-reads and parses the JSON asset on every call; showName must not be null.
        for (PackagePbSound.Arr ring : getLocalRingList(context).getArr()) {
            if (showName.equals(ring.getIphoneFileName())) {
                return ring.getIphoneFileEName();
            }
        }
        return null;
    }
}
