package com.galrero.uimanager.data.ocrsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.minidev.json.JSONArray;

/**
 * Helpers of the SDK bridges that answer H5 pages: empty checks and sending a result bundle to a
 * page's handler.
 */
public class Utils {

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.isEmpty();
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    public static boolean isEmpty(String[] items) {
        return items == null || items.length == 0;
    }

    /**
     * Sends what with the bundle as the message data; nothing without a handler.
     */
    public static void sendMsg(Handler handler, int what, Bundle data) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }
}
