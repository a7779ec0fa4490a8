/*
 * Callback that receives an activity when it resumes and when it stops.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;

public interface PbInterfaceActivityLifeChanged {
    void onActivityResume(Activity activity);

    void onActivityStop(Activity activity);
}
