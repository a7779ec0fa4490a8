package com.galrero.thirdsdkinterface;

import android.app.Activity;

/**
 * The customer-service chat SDK: opens the chat for a user; links the chat sends back come to the
 * link listener as JSON text.
 */
public interface PbZhiNengKeFuSdkInterface {

    interface OnLinkListener {
        void onLink(String json);
    }

    void open(Activity activity, String userId, OnLinkListener linkListener);
}
