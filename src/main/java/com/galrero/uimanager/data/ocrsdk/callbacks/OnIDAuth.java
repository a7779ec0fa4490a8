package com.galrero.uimanager.data.ocrsdk.callbacks;

public interface OnIDAuth {
}
