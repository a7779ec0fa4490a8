/*
 * Callbacks for a drawn line gaining focus and for focus leaving it, with an int state.
 */
package com.galrero.pbmobile.customui.render.line;

import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;

public interface PbLineFocusChangeListener {
    void onLineFocus(PbLineItem lineItem);

    void onLineUnFocus(int lineState);
}
