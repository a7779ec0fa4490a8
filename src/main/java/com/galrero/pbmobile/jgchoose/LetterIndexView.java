/*
 * Draws letters top to bottom in equal cells and maps a touch's height to one of them. On each
 * change of letter the listener is told, and the dialog view shows the letter while the finger is
 * down. The list side calls updateLetterIndexView to move the highlight as it scrolls, without
 * calling the listener back.
 */
package com.galrero.pbmobile.jgchoose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A–Z column beside the company list: touching a letter jumps the list to it and shows the
 * letter large in the middle of the screen; scrolling the list highlights the letter of the top row.
 */
public class LetterIndexView extends View {

    /**
     * Called with the touched letter so the list can scroll to its section.
     */
    public interface UpdateListView {
        void updateListView(String letter);
    }

    private String[] letters = new String[0];
    private UpdateListView updateListView;
    private TextView dialogText;
    /**
     * Index of the highlighted letter, -1 for none.
     */
    private int selected = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12sp is turned into pixels for this screen's density.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLetters(String[] letters) {
        this.letters = letters != null ? letters : new String[0];
        invalidate();
    }

    public void setUpdateListView(UpdateListView updateListView) {
        this.updateListView = updateListView;
    }

    public void setTextViewDialog(TextView dialogText) {
        this.dialogText = dialogText;
    }

    /**
     * Highlights the letter whose character code is section.
     */
    public void updateLetterIndexView(int section) {
        for (int i = 0; i < letters.length; i++) {
            // The section is compared with each letter's first character. With no match the
            // current highlight stays, and a redraw happens only when the index changes.
            if (letters[i].charAt(0) == section) {
                if (selected != i) {
                    selected = i;
                    invalidate();
                }
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // Each letter gets an equal share of the height: 260 px for 26 letters gives 10 px cells.
        float cell = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == selected ? Color.parseColor("#E63434") : Color.parseColor("#666666"));
            // Subtracting half of (descent + ascent) puts the text's vertical middle, not its
            // baseline, at the cell centre of 10i + 5 px.
            canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return super.onTouchEvent(event);
        }
        // y = 137 on a 260 px view with 26 letters gives 13.7, which truncates to index 13.
        int index = (int) (event.getY() / getHeight() * letters.length);
        // During a drag y can go above or below the view, so the index is clamped to the first or
        // last letter.
        index = Math.max(0, Math.min(letters.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The listener is told only when the letter changes, while the dialog text is set
                // on every down and move.
                if (index != selected) {
                    selected = index;
                    if (updateListView != null) {
                        updateListView.updateListView(letters[index]);
                    }
                    invalidate();
                }
                if (dialogText != null) {
                    dialogText.setText(letters[index]);
                    dialogText.setVisibility(View.VISIBLE);
                }
                // Returning true keeps the following move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dialogText != null) {
                    dialogText.setVisibility(View.GONE);
                }
                // Lifting or cancelling hides the dialog and goes through performClick, so the
                // touch counts as a click.
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
