package com.galrero.commutils.platModule;

/**
 * Holder through which a module lookup hands back the module it found.
 */
public class PbModuleObject {
    public Object mModuleObj;
}
