package com.galrero.h5browser.engine.impl;

/**
 * The bridge modules of the H5 engine, with the platform module each one drives (none for SYS and WS).
 */
public enum PbMODULE_NAME {
    SYS(null),
    WS(null),
    YTZ("PbModuleYunTZ");

    public final String moduleName;

    PbMODULE_NAME(String moduleName) {
        this.moduleName = moduleName;
    }
}
