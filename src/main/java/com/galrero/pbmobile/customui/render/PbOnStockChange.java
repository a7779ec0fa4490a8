/*
 * Callback run when the displayed stock changes.
 */
package com.galrero.pbmobile.customui.render;

public interface PbOnStockChange {
    void onStockChange();
}
