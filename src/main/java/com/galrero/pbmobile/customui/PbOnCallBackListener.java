package com.galrero.pbmobile.customui;

/**
 * Gestures a trend view hands back to its host.
 */
public interface PbOnCallBackListener {
    void callbackDoubleClick();

    void callbackSwitchClick();

    void pinchGestureCallBack(boolean isStart, Boolean zoomPrev);
}
