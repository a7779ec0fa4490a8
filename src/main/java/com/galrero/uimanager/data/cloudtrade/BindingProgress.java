package com.galrero.uimanager.data.cloudtrade;

// GENERATED-STAGE
public interface BindingProgress {
    void dismissProgress();
    void showProgress();
}
