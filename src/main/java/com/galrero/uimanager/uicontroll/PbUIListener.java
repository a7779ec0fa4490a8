package com.galrero.uimanager.uicontroll;

import android.os.Bundle;
import android.os.Handler;

/**
 * One page's entry in PbUIManager: the handler the showing page registers to receive module
 * replies, and onData for data handed to the page without a handler.
 */
public class PbUIListener {

    private volatile Handler mHandler;

    public void onData(Bundle bundle) {
    }

    public void regHandler(Handler handler) {
        mHandler = handler;
    }

    public void unRegHandler() {
        mHandler = null;
    }

    public Handler getHandler() {
        return mHandler;
    }
}
