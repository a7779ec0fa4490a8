/*
 * Supplies FC-desk constants to PbDeviceLibVersion by overwriting its fields after super(env);
 * unlike the other desks, it assigns no libMD5Info.
 */
package com.galrero.uimanager.data.penetrating;

public class PbFCLibVersion extends PbDeviceLibVersion{


    public PbFCLibVersion(String env) {
        super(env);
        desk = PbDeviceVersionDefine.DESK.FC;
        newVersion = PbDeviceVersionDefine.NewVERSION.FC;
        newPublishDay = PbDeviceVersionDefine.NEWPUBLISHDAY.FC;
        version = PbDeviceVersionDefine.VERSION.FC;
        publishDay = PbDeviceVersionDefine.PUBLISHDAY.FC;

    }

}
