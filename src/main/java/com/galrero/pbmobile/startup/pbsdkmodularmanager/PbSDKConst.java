package com.galrero.pbmobile.startup.pbsdkmodularmanager;

/**
 * The launch-intent extra a host app sets to start this program in modular (embedded SDK) mode.
 */
public class PbSDKConst {
    public static final String KEY_MODULAR = "pb_sdk_modular";
    public static final String VALUE_TRUE = "true";
}
