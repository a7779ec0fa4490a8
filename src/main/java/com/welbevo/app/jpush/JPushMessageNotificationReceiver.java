/*
 * A class with no members and no supertype besides Object.
 */
package com.welbevo.app.jpush;

public class JPushMessageNotificationReceiver {
}
