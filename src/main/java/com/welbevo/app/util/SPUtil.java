/*
 * Reads and writes strings in one private preferences file reached through the application
 * context, so every passed context hits the same file.
 */
package com.welbevo.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The white-label layer's saved values (login name, token, ad ids...), in one preferences file.
 */
public class SPUtil {
    private static final String FILE_NAME = "sywgqh_sp";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // A null context is ignored on write and yields the default on read.
        if (context == null) {
            return;
        }
        // apply writes to disk in the background; reads in this process see the value at once.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return sp(context).getString(key, defValue);
    }
}
