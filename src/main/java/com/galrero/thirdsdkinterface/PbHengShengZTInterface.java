/*
 * Declares setup from a context, then starting its screen with a handler.
 */
package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public interface PbHengShengZTInterface {
    void init(Context context);
    void startHSActivity(Activity activity, Handler handler);
}
