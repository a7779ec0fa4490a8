/*
 * Reads and writes boolean, int and string settings in Android SharedPreferences, where fileName
 * picks a private preference file and key the entry in it. One shared instance comes from
 * getInstance, and init must give it a Context first. Until then, or when fileName or key is null,
 * reads return their default, containsKey answers false and writes and removals do nothing.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings kept in the app's SharedPreferences, one preference file per section name.
 */
public class PbPreferenceEngine {
    private static PbPreferenceEngine instance = null;

    private Context mContext;

    public static synchronized PbPreferenceEngine getInstance() {
        if (instance == null) {
            instance = new PbPreferenceEngine();
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            // The application context is kept when there is one, so the engine holds no screen; a
            // null context leaves any earlier one in place.
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private SharedPreferences getPreferences(String fileName) {
        if (mContext == null || fileName == null) {
            return null;
        }
        return mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String fileName, String key, boolean defValue) {
        SharedPreferences sp = getPreferences(fileName);
        if (sp == null || key == null) {
            return defValue;
        }
        try {
            return sp.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public int getInt(String fileName, String key, int defValue) {
        SharedPreferences sp = getPreferences(fileName);
        if (sp == null || key == null) {
            return defValue;
        }
        try {
            return sp.getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public String getString(String fileName, String key, String defValue) {
        SharedPreferences sp = getPreferences(fileName);
        if (sp == null || key == null) {
            return defValue;
        }
        try {
            return sp.getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void saveBoolean(String fileName, String key, boolean value) {
        SharedPreferences sp = getPreferences(fileName);
        if (sp != null && key != null) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after sees the new value but a disk failure is not reported.
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public void saveInt(String fileName, String key, int value) {
        SharedPreferences sp = getPreferences(fileName);
        if (sp != null && key != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public void saveString(String fileName, String key, String value) {
        SharedPreferences sp = getPreferences(fileName);
        if (sp != null && key != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public boolean containsKey(String fileName, String key) {
        SharedPreferences sp = getPreferences(fileName);
        return sp != null && key != null && sp.contains(key);
    }

    public void removeKey(String fileName, String key) {
        SharedPreferences sp = getPreferences(fileName);
        if (sp != null && key != null) {
            sp.edit().remove(key).apply();
        }
    }
}
