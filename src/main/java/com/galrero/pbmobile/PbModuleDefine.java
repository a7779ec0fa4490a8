package com.galrero.pbmobile;

/**
 * Module ids of the program's service modules as they appear in UI messages.
 */
public class PbModuleDefine {
    /** the cloud (YTZ) notice module */
    public static final int MODULE_ID_90007 = 90007;
}
