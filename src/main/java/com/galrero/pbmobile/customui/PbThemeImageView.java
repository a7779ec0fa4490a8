package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image button with a checked state: a click flips it and tells the listener (fromUser true);
 * setChecked from code tells it with fromUser false. The selected state shows the checked image of
 * a selector drawable.
 */
public class PbThemeImageView extends PbImageView {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked, boolean fromUser);
    }

    private boolean checked = false;
    private OnCheckedChangeListener checkedChangeListener;

    public PbThemeImageView(Context context) {
        this(context, null);
    }

    public PbThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    private void setChecked(boolean checked, boolean fromUser) {
        this.checked = checked;
        setSelected(checked);
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(checked, fromUser);
        }
    }

    @Override
    public boolean performClick() {
        if (checkedChangeListener != null) {
            setChecked(!checked, true);
        }
        return super.performClick();
    }
}
