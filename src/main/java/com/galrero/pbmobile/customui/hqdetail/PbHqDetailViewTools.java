package com.galrero.pbmobile.customui.hqdetail;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout help for the landscape detail screens: keeps the chart above the bottom bar and above a
 * quick-trade or line-trade panel while it is shown.
 */
public class PbHqDetailViewTools {
    private static PbHqDetailViewTools instance;

    public static synchronized PbHqDetailViewTools getInstance() {
        if (instance == null) {
            instance = new PbHqDetailViewTools();
        }
        return instance;
    }

    public void adjustLayoutParamsForQuickTrade(View chartFrame, View quickTradeWindow, View bottomLayout) {
        adjustBottomMargin(chartFrame, quickTradeWindow, bottomLayout);
    }

    public void adjustLayoutParamsForLineTrade(View chartFrame, View lineTradeWindow, View bottomLayout) {
        adjustBottomMargin(chartFrame, lineTradeWindow, bottomLayout);
    }

    /**
     * The chart's bottom margin becomes the bottom bar's height, plus the panel's while it is
     * visible. Heights not yet laid out are measured unconstrained.
     */
    private void adjustBottomMargin(View chartFrame, View panel, View bottomLayout) {
        if (chartFrame == null || !(chartFrame.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        int margin = measuredHeight(bottomLayout);
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            margin += measuredHeight(panel);
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chartFrame.getLayoutParams();
        params.bottomMargin = margin;
        chartFrame.setLayoutParams(params);
    }

    private static int measuredHeight(View view) {
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }
}
