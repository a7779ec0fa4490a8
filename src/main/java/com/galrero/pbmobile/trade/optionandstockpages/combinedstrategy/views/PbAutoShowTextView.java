/*
 * A text view that becomes visible whenever showWithText gives it text; nothing in this class
 * hides it again.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A message line that appears when given its text.
 */
public class PbAutoShowTextView extends AppCompatTextView {

    public PbAutoShowTextView(Context context) {
        super(context);
    }

    public PbAutoShowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithText(CharSequence text) {
        // Text is set before the view is shown, so it never appears with its previous text.
        setText(text);
        setVisibility(View.VISIBLE);
    }
}
