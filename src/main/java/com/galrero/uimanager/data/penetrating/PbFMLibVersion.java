/*
 * Supplies FM-desk constants to PbDeviceLibVersion; the fields are assigned after super(env)
 * returns, so the base constructor sees none of these values.
 */
package com.galrero.uimanager.data.penetrating;

public class PbFMLibVersion extends PbDeviceLibVersion{


    public PbFMLibVersion(String env) {
        super(env);
        desk = PbDeviceVersionDefine.DESK.FM;
        newVersion = PbDeviceVersionDefine.NewVERSION.FM;
        newPublishDay = PbDeviceVersionDefine.NEWPUBLISHDAY.FM;
        version = PbDeviceVersionDefine.VERSION.FM;
        publishDay = PbDeviceVersionDefine.PUBLISHDAY.FM;
        libMD5Info = PbDeviceVersionDefine.MD5Info.FM;
    }

}
