/*
 * Fills the inherited version fields for the CTP desk. This runs after the superclass constructor
 * has set the environment and platform.
 */
package com.galrero.uimanager.data.penetrating;

public class PbCTPLibVersion extends PbDeviceLibVersion {

    public PbCTPLibVersion(String environment) {
        super(environment);
        desk = "CTP";
        newVersion = "3";
        newPublishDay = "20190801";
        version = "2";
        publishDay = "20190527";
        libMD5Info = "815D95351D8D4F0FFC13D7B08980B1DE";
    }
}
