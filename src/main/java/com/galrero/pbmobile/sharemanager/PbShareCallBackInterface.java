package com.galrero.pbmobile.sharemanager;

/**
 * Told which destination the user picked (type is the destination code) and whether its app was
 * there to share to (result 1) or not (0).
 */
public interface PbShareCallBackInterface {
    void onItemClick(PbShareInterface shareInterface, String type, int result);
}
