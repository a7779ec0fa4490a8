package com.galrero.pbmobile.customui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn without the underline.
 */
public abstract class NolineClickSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
