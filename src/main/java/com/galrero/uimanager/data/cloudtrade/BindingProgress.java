/*
 * Shows and hides a progress indicator while an account binding runs.
 */
package com.galrero.uimanager.data.cloudtrade;

public interface BindingProgress {
    void dismissProgress();
    void showProgress();
}
