/*
 * Declares setup from a context, and an info request from an activity with a handler.
 */
package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public interface PbPingAnSDKInterface {
    void initSparta(Context context);

    void getSpartaInfo(Activity activity, Handler handler);
}
