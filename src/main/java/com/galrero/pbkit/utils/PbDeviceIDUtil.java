/*
 * Gives the app a device identifier: the system Android ID when it is non-empty, otherwise a
 * random id created on first need and read back from private preferences on later calls.
 */
package com.galrero.pbkit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class PbDeviceIDUtil {

    private static final String PREF_NAME = "com.galrero.pbkit.device";
    private static final String KEY_ID = "device_id";

    /**
     * The Android ID when the system gives one, else an id made once and kept in preferences.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // A failed lookup is only printed; the method then falls through to the stored id.
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_ID, "");
        if (TextUtils.isEmpty(id)) {
            // A random UUID with its four dashes removed, which leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // id, so later calls in this process read the same value.
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
