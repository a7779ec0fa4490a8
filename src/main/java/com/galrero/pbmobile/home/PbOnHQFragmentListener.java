package com.galrero.pbmobile.home;

import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;

/**
 * Implemented by the activities that host quote-list fragments: page switching and the shared
 * horizontal scrolling of list headers and rows.
 */
public interface PbOnHQFragmentListener {
    void switchHQFragment(int page);

    int getHQPage();

    void resetToPos();

    void clearHScrollView();

    void addHScrollView(PbCHScrollView scrollView);

    void addHViews(PbCHScrollView scrollView, ListView listView);
}
