package com.galrero.pbmobile.ytz;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.yuntzmodule.PbYunTZRequestService;

/**
 * Sends the user's notice settings to the notice server through the notice module.
 */
public class PbYTZDataPushManager {

    private static PbYTZDataPushManager instance;
    private PbModuleObject moduleObject;

    public static synchronized PbYTZDataPushManager getInstance() {
        if (instance == null) {
            instance = new PbYTZDataPushManager();
        }
        return instance;
    }

    private PbYunTZRequestService getService() {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbKitMain.getInstance().queryModule("PbModuleYunTZ", 0, moduleObject);
        }
        return (PbYunTZRequestService) moduleObject.mModuleObj;
    }

    /**
     * The ring the server's pushes of a notice type should play; an empty name means no ring.
     * Returns the request number, or -1 without the module.
     */
    public int sendRingTypeToServer(int owner, int receiver, int typeFlag, String ringName) {
        PbYunTZRequestService service = getService();
        if (service == null) {
            return -1;
        }
        int ret = service.UpdateRing(owner, receiver, typeFlag, ringName == null ? "" : ringName);
        PbLog.d("YTZ", "UpdateRing type:" + typeFlag + " ret:" + ret);
        return ret;
    }
}
