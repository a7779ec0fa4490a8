/*
 * Builds a vertical icon-over-label button from android:src and android:text, read straight from
 * the attribute set, and routes every click through one internal listener. That listener,
 * onPressed, flips the check through setChecked, which refreshes selected state, alpha and label
 * colour via updateLook. It then tells the checked-change listener and, last, the caller's click
 * listener. The state lives in checked and checkedEnable, and each setter that changes either one
 * ends by calling updateLook, which reads both.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * A drawing toolbar button (its android:src icon over its android:text word) that stays checked
 * once pressed. A button whose check is disabled is greyed out and ignores presses; a press
 * toggles the check and tells the checked-change listener. Plain click listeners are called as usual.
 */
public class PbLineButton extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChange(PbLineButton button, boolean checked);
    }

    private TextView textView;
    private boolean checked;
    private boolean checkedEnable = true;
    private OnCheckedChangeListener checkedChangeListener;
    private OnClickListener clickListener;

    public PbLineButton(Context context) {
        this(context, null);
    }

    public PbLineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        // The attributes are read by namespace rather than through a styleable. A missing
        // android:src gives 0, so no icon view is added, and with attrs null (the one-argument
        // constructor) neither icon nor text is set.
        int icon = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (icon != 0) {
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // super.setOnClickListener is needed because this class overrides setOnClickListener to
        // only store the caller's listener, so this internal listener is the one the view really
        // holds.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPressed();
            }
        });
        // Applies the starting look: unchecked and enabled, so full opacity and the "c_21_1" label
        // colour.
        updateLook();
    }

    private void onPressed() {
        if (!checkedEnable) {
            return;
        }
        // The check is toggled before anyone is told, so listeners receive the new state; for
        // example, a press on an unchecked button reports true.
        setChecked(!checked);
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChange(this, checked);
        }
        // The caller's click listener runs after the check listener, and only when the check is
        // enabled.
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateLook();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCheckedEnable(boolean enable) {
        checkedEnable = enable;
        // Disabling clears the check without calling the checked-change listener.
        if (!enable) {
            checked = false;
        }
        updateLook();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextViewVisible(boolean visible) {
        textView.setVisibility(visible ? VISIBLE : GONE);
    }

    private void updateLook() {
        setSelected(checked);
        // A disabled button is drawn at 40% opacity, while the checked flag both picks the label
        // colour key and sets the view's selected state for selector backgrounds.
        setAlpha(checkedEnable ? 1f : 0.4f);
        textView.setTextColor(PbThemeManager.getInstance().getColorById(checked ? "c_22_22" : "c_21_1"));
    }
}
