// Stand-in for the MIIT device-identifier (OAID) SDK (com.bun.miitmdid.core.MdidSdkHelper). The OAID comes from the
// phone maker's identifier service; this device has none, so the SDK answers "device not supported" and never
// calls the listener.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
