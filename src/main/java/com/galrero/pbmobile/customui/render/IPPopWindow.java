package com.galrero.pbmobile.customui.render;

import android.graphics.Point;

import com.galrero.hqunit.data.PbStockRecord;

/**
 * The info window a chart pops at the touched point.
 */
public interface IPPopWindow {
    void popWindow(Point point, PbStockRecord stockRecord, Object... params);

    void dismiss();

    boolean isPopped();

    int getX();

    int getPopInfoWidth();
}
