/*
 * Callback that receives a fragment's resumed state as one boolean flag.
 */
package com.galrero.pbmobile.utils;

public interface PbInterfaceFragmentLifeChanged {
    void onFragmentResumeChanged(boolean resume);
}
