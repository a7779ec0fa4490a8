// Stand-in for the QingChang device-security module (com.galrero.qingchang.PbQingChangManager). Its root check runs
// in the vendor's native library, which is not here; the app's own su-binary check still runs, and this check
// adds no finding of its own.
package com.galrero.qingchang;

import android.app.Application;

import com.galrero.thirdsdkinterface.PbQingChangInterface;

public class PbQingChangManager implements PbQingChangInterface {
    private String mLicenseKey;

    public void init(Application application, String licenseKey) {
        mLicenseKey = licenseKey;
    }

    public boolean checkRootStatus() {
        return false;
    }
}
