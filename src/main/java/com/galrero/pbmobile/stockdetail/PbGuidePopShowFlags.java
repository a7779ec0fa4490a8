package com.galrero.pbmobile.stockdetail;

import android.content.res.Configuration;

/**
 * Whether the detail screen may show its guide pops: only a fragment of the orientation the screen
 * is in, so the fragment of the other orientation does not show its pops after a rotation.
 */
public class PbGuidePopShowFlags {

    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public void updateOrientation(int newOrientation, boolean orientationChanged) {
        orientation = newOrientation;
    }

    public boolean needShow(boolean portrait) {
        boolean portraitNow = orientation != Configuration.ORIENTATION_LANDSCAPE;
        return portrait == portraitNow;
    }
}
