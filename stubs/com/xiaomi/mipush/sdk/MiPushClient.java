// Stand-in for the Xiaomi push SDK client (com.xiaomi.mipush.sdk.MiPushClient). It never shows a notification
// (no Xiaomi push service), so clearing one is the same as clearing it from the system tray.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

public class MiPushClient {
    public static void clearNotification(Context context, int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notifyId);
        }
    }
}
