package com.galrero.pbmobile.customui.render;

import java.util.ArrayList;

/**
 * Links a K-line view with the history trend (历史分时) view that follows its selection.
 */
public interface IPTrendHistoryEvent {
    void gotoHistoryMode(ArrayList<Integer> dates, int index, IPTrendHistoryEvent follower);

    void moveToIndex(int index);

    void quitHistoryMode();

    int getTrendLastBase(int index);
}
