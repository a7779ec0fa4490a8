package com.galrero.uimanager.data;

import android.app.Application;
import com.galrero.pbmobile.home.PbFirstMainActivity;

// GENERATED-STAGE
public class PbShareInstallSDKManager {
    public static void init(Application p0) { }
    public static void processShareInstallInfo(PbFirstMainActivity p0) { }
}
