package com.galrero.uimanager.data.ocrsdk;

import android.os.Bundle;
import android.os.Handler;
import net.minidev.json.JSONArray;

public class Utils {
    public static boolean isEmpty(JSONArray p0) { return false; }
    public static Object sendMsg(Handler p0, int p1, Bundle p2) { return null; }
}
