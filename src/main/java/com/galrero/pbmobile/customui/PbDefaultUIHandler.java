package com.galrero.pbmobile.customui;

import android.os.Message;

/**
 * Handler of the default UI listener: messages no page has claimed still get the common handling
 * (trade, connection and time-out events) of PbHandler.
 */
public class PbDefaultUIHandler extends PbHandler {
    @Override
    public void handleMessage(Message msg) {
        preHandleMessage(msg);
    }
}
