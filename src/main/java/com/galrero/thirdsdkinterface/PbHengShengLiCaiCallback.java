package com.galrero.thirdsdkinterface;

/**
 * The end of the wealth-management SDK's start-up.
 */
public interface PbHengShengLiCaiCallback {
    void initResult(boolean success);
}
