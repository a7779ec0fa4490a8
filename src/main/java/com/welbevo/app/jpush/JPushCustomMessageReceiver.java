/*
 * Subclasses the JPush message receiver without overriding anything, so base behaviour applies.
 */
package com.welbevo.app.jpush;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushCustomMessageReceiver extends JPushMessageReceiver {
}
