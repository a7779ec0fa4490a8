/*
 * Converts density-independent pixels to whole screen pixels; at density 2.0, 10.3 dp gives
 * (int)(20.6 + 0.5) = 21.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;

public class PbDisplayUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
