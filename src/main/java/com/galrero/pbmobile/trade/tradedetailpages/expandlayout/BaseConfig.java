package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * View ids and animation settings read by FutureExpandingLayoutManager.
 */
public class BaseConfig {
    public long ANIMATION_DURATION = 300;
    public TimeInterpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    /** Views that stay visible above the content once it is expanded. */
    public int[] heightCounting = new int[0];
    public int beforeExpandBelow;
    public int afterExpandBelow;
    public int expandingContentId;
    public int btnExpanding;
    public int btnBackgroundAfterExpanding;
    public int btnBackgroundBeforeExpanding;
    public int[] ViewsNeedToBeDisabled = new int[0];
}
