package com.galrero.thirdsdkinterface;

import android.os.Handler;

import java.util.HashMap;

/**
 * Collection of the device information a trading counter requires with each login (desk type and
 * environment name the counter; the H5 form names the penetration type).
 */
public interface PbInfoCollectionInterface {

    void asyncGetDeviceInfo(Handler handler, PbInfoCollectCallback infoCallback, String deskType, String env);

    HashMap<String, String> syncGetDeviceInfo(String deskType, String env);

    void asyncGetDeviceInfoForH5(Handler handler, PbInfoCollectCallback infoCallback, String ppuType);
}
