package com.galrero.uimanager.data.ocrsdk;

import android.app.Activity;
import android.os.Handler;

public class BaseOCRManager {
    public BaseOCRManager() { }
    public BaseOCRManager(Activity p0, Handler p1) { }
}
