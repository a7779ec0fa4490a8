package com.galrero.pbmobile;

import android.app.Application;

/**
 * The program's Application: starts the program through {@link PbMobileApplication} when the process is created.
 */
public class PbApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new PbMobileApplication(this).init();
    }
}
