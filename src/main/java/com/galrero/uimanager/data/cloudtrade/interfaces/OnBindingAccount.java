/*
 * Reports whether an account binding was cancelled, completed or failed.
 */
package com.galrero.uimanager.data.cloudtrade.interfaces;

public interface OnBindingAccount {
    void onBindingCancel();
    void onBindingComplete();
    void onBindingError(String message, boolean keepSilent);
}
