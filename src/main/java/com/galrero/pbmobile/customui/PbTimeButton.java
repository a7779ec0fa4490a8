/*
 * Button with two jobs. It paints its text and background from theme colour keys read from the
 * layout, repainting them on onThemeChanged. It also runs a countdown: setTextBefore, setTextAfter
 * and setLenght configure it and return this for chaining. setWorkFlag(true) disables the button
 * and starts an android CountDownTimer that ticks once a second; the timer restores the idle state
 * when it finishes. Detaching from the window cancels a running countdown.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Button that counts down after a click (send-code buttons). Its text and background colours are theme keys (pbTextColor, pbBgColor), applied again on a
 * theme change.
 */
public class PbTimeButton extends AppCompatButton implements PbOnThemeChangedListener {
    private String textColor;
    private String bgColor;

    public PbTimeButton(Context context) {
        this(context, null);
    }

    public PbTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbTextView);
        textColor = typedArray.getString(R.styleable.PbTextView_pbTextColor);
        bgColor = typedArray.getString(R.styleable.PbTextView_pbBgColor);
        typedArray.recycle();
        // Colours are applied once at construction. Keys absent from the layout stay null and are
        // skipped.
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        if (textColor != null) {
            PbThemeManager.getInstance().setTextColor(this, textColor);
        }
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }

    private String textBefore = "";
    private String textAfter = "";
    /**
     * The default countdown is 60 * 1000 = 60000 ms.
     */
    private long length = 60 * 1000;
    private boolean workFlag = false;
    private android.os.CountDownTimer timer;

    public PbTimeButton setTextBefore(String text) {
        textBefore = text;
        // While a countdown runs, its text must stay on screen, so the new idle text is only
        // stored. It appears when the countdown stops.
        if (timer == null) {
            setText(text);
        }
        return this;
    }

    public PbTimeButton setTextAfter(String text) {
        textAfter = text;
        return this;
    }

    public PbTimeButton setLenght(long millis) {
        length = millis;
        return this;
    }

    /**
     * true starts the countdown: the button is disabled and shows the seconds left followed by
     * textAfter until the time is up. false stops it and shows textBefore again.
     */
    public void setWorkFlag(boolean work) {
        workFlag = work;
        // Any running timer is cancelled first, so two timers never write the text at once.
        // Calling with true twice restarts from the full length.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (!work) {
            setEnabled(true);
            setText(textBefore);
            return;
        }
        setEnabled(false);
        timer = new android.os.CountDownTimer(length, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: a tick with 59400 ms left shows 59 followed
                // by textAfter.
                setText((millisUntilFinished / 1000) + textAfter);
            }

            @Override
            public void onFinish() {
                // Clearing timer here lets setTextBefore update the visible text again.
                timer = null;
                workFlag = false;
                setEnabled(true);
                setText(textBefore);
            }
        };
        // The full count is shown at once, before the first tick. With 60000 ms the button reads
        // 60 followed by textAfter.
        setText((length / 1000) + textAfter);
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The countdown stops when the view leaves the window, so no further ticks set text on it.
        // The idle state is restored so a re-attached button is clickable.
        if (timer != null) {
            timer.cancel();
            timer = null;
            workFlag = false;
            setEnabled(true);
            setText(textBefore);
        }
    }
}
