/*
 * Declares a single callback that hands its receiver an integer index.
 */
package com.galrero.pbmobile.customui;

public interface FileChooseCallBack {
    void onCallBack(int index);
}
