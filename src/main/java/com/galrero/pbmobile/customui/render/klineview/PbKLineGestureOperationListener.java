/*
 * Receives K-line gesture actions: double tap, loading more data, landscape switch.
 */
package com.galrero.pbmobile.customui.render.klineview;

public interface PbKLineGestureOperationListener {
    void doubleClick();

    void requestMore();

    boolean isDataEnd();

    void switchToLandScape();
}
