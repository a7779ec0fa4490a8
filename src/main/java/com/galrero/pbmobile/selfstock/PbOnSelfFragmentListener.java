package com.galrero.pbmobile.selfstock;

import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;

/**
 * Host of the watch-list fragment: keeps the horizontally scrolling rows in step.
 */
public interface PbOnSelfFragmentListener {
    void clearSelfHScrollView();

    void addSelfHScrollView(PbCHScrollView scrollView);

    void addSelfHViews(PbCHScrollView scrollView, ListView listView);

    void resetToPosSelf();
}
