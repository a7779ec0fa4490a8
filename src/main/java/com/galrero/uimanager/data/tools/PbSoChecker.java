package com.galrero.uimanager.data.tools;

import android.content.Context;

public class PbSoChecker {
    public static Object checkOCRSoExist(Context p0) { return null; }
}
