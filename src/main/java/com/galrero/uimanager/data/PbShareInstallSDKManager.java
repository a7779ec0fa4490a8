package com.galrero.uimanager.data;

import android.app.Activity;
import android.app.Application;

/**
 * Install-attribution SDK entry: init at start, then the main screen hands over the install
 * parameters (channel, invite code) once. This build carries no attribution SDK, so there are
 * none to hand over.
 */
public class PbShareInstallSDKManager {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void processShareInstallInfo(Activity activity) {
        if (application == null || activity == null) {
            return;
        }
        PbShareInstallDataManager.getInstance().clear();
    }
}
