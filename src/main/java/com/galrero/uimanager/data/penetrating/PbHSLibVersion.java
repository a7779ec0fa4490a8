/*
 * Supplies HS-desk constants, including the MD5Info entry, to PbDeviceLibVersion by assigning its
 * fields once super(env) has returned.
 */
package com.galrero.uimanager.data.penetrating;

public class PbHSLibVersion extends PbDeviceLibVersion{


    public PbHSLibVersion(String env) {
        super(env);
        desk = PbDeviceVersionDefine.DESK.HS;
        newVersion = PbDeviceVersionDefine.NewVERSION.HS;
        newPublishDay = PbDeviceVersionDefine.NEWPUBLISHDAY.HS;
        version = PbDeviceVersionDefine.VERSION.HS;
        publishDay = PbDeviceVersionDefine.PUBLISHDAY.HS;
        libMD5Info = PbDeviceVersionDefine.MD5Info.HS;
    }

}
