package com.galrero.pbmobile.customui.render.line;

import com.galrero.pbmobile.customui.render.line.data.Pen;
import com.galrero.pbmobile.customui.render.line.data.Setting;

/**
 * Choices made in the drawing toolbar: line kind, operation, pen and line settings.
 */
public interface DrawSelectionListener {
    void onLineSelected(int lineType);

    void onOperateClick(int operateType);

    void onPaintSelected(Pen pen);

    void onSettingChanged(Setting setting);
}
