/*
 * Null-tolerant helpers: a collection counts as empty when it is null or has no elements, and a
 * dialog is dismissed only when it exists and is showing.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Dialog;

import java.util.Collection;

public class Utils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
