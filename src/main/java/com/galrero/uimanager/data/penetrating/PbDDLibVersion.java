/*
 * Fills the inherited version fields for the DD desk, after the superclass constructor has set the
 * environment and platform.
 */
package com.galrero.uimanager.data.penetrating;

public class PbDDLibVersion extends PbDeviceLibVersion {
    public PbDDLibVersion(String environment) {
        super(environment);
        desk = "DD";
        newVersion = "2";
        newPublishDay = "20191023";
        version = "1";
        publishDay = "20190411";
        libMD5Info = "23730E75917D7C822F1B218A47C1CCDA";
    }
}
