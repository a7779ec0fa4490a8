/*
 * Declares setup with the application and a licence key, plus a root check.
 */
package com.galrero.thirdsdkinterface;

import android.app.Application;

public interface PbQingChangInterface {
    boolean checkRootStatus();
    void init(Application application, String licenseKey);
}
