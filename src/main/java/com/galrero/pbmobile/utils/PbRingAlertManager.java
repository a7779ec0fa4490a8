/*
 * Each alert first may vibrate, then may start a MediaPlayer; started players are kept in one of
 * two lists so their owners can stop them later. Normal alerts form a stack in which
 * cancelLastAlert releases only the most recently stored player, while pop-window players are
 * released all at once. Every public instance method is synchronized on the singleton, so the two
 * lists are never changed concurrently.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings and vibrates for an alert type (1205 entrust .. 1210 condition) as the alert settings
 * ask. Dialog alerts stop with their dialog (cancelLastAlert), pop-window alerts with the window.
 */
public class PbRingAlertManager {

    private static final String CONFIG = "MySettingConfig";
    private static final long VIBRATE_MS = 500;

    private static PbRingAlertManager instance;

    /**
     * Players still owned by dialog alerts, newest last.
     */
    private final List<MediaPlayer> normalAlerts = new ArrayList<>();
    /**
     * Players of pop-window alerts, released together by clearAllPopWindowAlerts.
     */
    private final List<MediaPlayer> popWindowAlerts = new ArrayList<>();

    public static synchronized PbRingAlertManager getInstance() {
        if (instance == null) {
            instance = new PbRingAlertManager();
        }
        return instance;
    }

    /**
     * Maps an alert type to the word used in its preference keys; for 1206 the keys are
     * alert_setting_deal_vib_open and alert_setting_deal_ring_on. Unknown types give null, so
     * alert does nothing for them.
     */
    private static String typeName(int alertType) {
        switch (alertType) {
            case 1205:
                return "entrust";
            case 1206:
                return "deal";
            case 1207:
                return "cancel";
            case 1208:
                return "price";
            case 1209:
                return "network";
            case 1210:
                return "condition";
            default:
                return null;
        }
    }

    /**
     * Only a started player is stored; when the alert only vibrates, nothing is pushed.
     */
    public synchronized void addNormalAlert(Activity activity, int alertType) {
        MediaPlayer player = alert(activity, alertType);
        if (player != null) {
            normalAlerts.add(player);
        }
    }

    public synchronized void cancelLastAlert() {
        if (!normalAlerts.isEmpty()) {
            // Removes from the end: after alerts A then B, the first call releases B and the
            // second A; an empty list is ignored.
            release(normalAlerts.remove(normalAlerts.size() - 1));
        }
    }

    public synchronized void addPopWindowAlerts(Activity activity, int alertType) {
        MediaPlayer player = alert(activity, alertType);
        if (player != null) {
            popWindowAlerts.add(player);
        }
    }

    public synchronized void clearAllPopWindowAlerts() {
        for (MediaPlayer player : popWindowAlerts) {
            release(player);
        }
        // Cleared after the loop, so released players are never reused.
        popWindowAlerts.clear();
    }

    private static void release(MediaPlayer player) {
        try {
            // isPlaying and stop throw IllegalStateException on a player in an invalid state; the
            // catch lets release run in every case.
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException ignored) {
        }
        player.release();
    }

    /**
     * Vibrates when the type's vibration is on (default) and returns the playing ring when its
     * ring is on (default off) and one is chosen.
     */
    private MediaPlayer alert(Context context, int alertType) {
        String name = typeName(alertType);
        if (context == null || name == null) {
            return null;
        }
        PbPreferenceEngine prefs = PbPreferenceEngine.getInstance();
        // Vibration is on unless turned off and is independent of the ring, so an alert with its
        // ring off still vibrates for VIBRATE_MS.
        if (prefs.getBoolean(CONFIG, "alert_setting_" + name + "_vib_open", true)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(VIBRATE_MS);
            }
        }
        if (!prefs.getBoolean(CONFIG, "alert_setting_" + name + "_ring_on", false)) {
            return null;
        }
        // The saved value carries a local: or system: prefix from PbRingUtils.getSavedRingName; an
        // empty saved value yields an empty show name and no ring.
        String saved = prefs.getString(CONFIG, PbRingUtils.getPrefRingSettingType(alertType), "");
        String showName = PbRingUtils.getInstance().getShowName(saved);
        if (TextUtils.isEmpty(showName)) {
            return null;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            // Packaged rings are read from the assets as a file descriptor slice and played on the
            // music stream; system rings are looked up by title and played on the alarm stream.
            if (PbRingUtils.getInstance().isRingFromLocal(saved)) {
                String file = PbRingUtils.getInstance().getLocalFileName(context, showName);
                // Null when the show name is not listed in PbSound.json; the unused player is
                // released to free its native resources.
                if (file == null) {
                    player.release();
                    return null;
                }
                AssetFileDescriptor fd = context.getAssets().openFd(PbRingUtils.getRingDir() + file);
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    // The descriptor can be closed as soon as setDataSource returns.
                    fd.close();
                }
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                Uri uri = PbRingUtils.getRingToneUri(context, showName);
                if (uri == null) {
                    player.release();
                    return null;
                }
                player.setDataSource(context, uri);
                player.setAudioStreamType(AudioManager.STREAM_ALARM);
            }
            // prepare is synchronous and blocks the calling thread until the data source is ready.
            player.prepare();
            player.start();
            return player;
        } catch (Exception e) {
            // Any failure releases the player and returns null, so a failed ring never reaches
            // either list.
            PbLog.d("PbRing", "alert ring failed: " + e.getMessage());
            player.release();
            return null;
        }
    }
}
