package com.galrero.pbmobile.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new message replaces the one showing.
 */
public class PbSingleToast {
    private static Toast toast;

    public static Toast makeText(Context context, CharSequence text, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        return toast;
    }
}
