/*
 * Supplies JSD-desk constants, including the MD5Info entry, to PbDeviceLibVersion by assigning its
 * fields once super(env) has returned.
 */
package com.galrero.uimanager.data.penetrating;

public class PbJSDLibVersion extends PbDeviceLibVersion{


    public PbJSDLibVersion(String env) {
        super(env);
        desk = PbDeviceVersionDefine.DESK.JSD;
        newVersion = PbDeviceVersionDefine.NewVERSION.JSD;
        newPublishDay = PbDeviceVersionDefine.NEWPUBLISHDAY.JSD;
        version = PbDeviceVersionDefine.VERSION.JSD;
        publishDay = PbDeviceVersionDefine.PUBLISHDAY.JSD;
        libMD5Info = PbDeviceVersionDefine.MD5Info.JSD;
    }

}
