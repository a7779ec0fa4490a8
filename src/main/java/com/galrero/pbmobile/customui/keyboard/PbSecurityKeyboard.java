/*
 * Builds a popup keyboard in code: four rows of digits and lower-case letters, plus a bottom row
 * with shift, delete and done, each key a weighted TextView. Each key press goes to onKey, which
 * edits the internal value buffer; showValue then rewrites the bound EditText, and the key-down
 * listener receives the whole value. The setters return this so calls can be chained. build must
 * run before the popup is shown, because the constructor creates no content view. showAtLocation
 * and dismiss report each visibility change, together with the bound field, to the state listener.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Keyboard for accounts and passwords that keeps the system input method out. For a password
 * field the typed value stays in this keyboard and reaches the caller only through its
 * IOnKeyDownListener; the field shows one mask character per key unless the password is set
 * visible. For other fields the keys are typed into the EditText itself.
 */
public class PbSecurityKeyboard extends PopupWindow {
    /**
     * Each character becomes one key, and the rows appear top to bottom in this order.
     */
    private static final String[] KEY_ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm."};
    /**
     * onKey tells the command keys apart by their label text, so changing a label here changes
     * which text triggers the command.
     */
    private static final String KEY_SHIFT = "ABC";
    private static final String KEY_DELETE = "删除";
    private static final String KEY_DONE = "完成";

    public interface IOnKeyDownListener {
        void onKeyDown(String value);
    }

    public interface StateChangedListener {
        void onStateChanged(boolean visibility, EditText editText);
    }

    private Context context;
    private LinearLayout contentView;
    private EditText editText;
    private boolean isPasswordType;
    private boolean passwordVisible;
    /**
     * The real typed text; for a masked password the field only holds bullets, so this is the
     * keyboard's only copy of the value.
     */
    private StringBuilder value = new StringBuilder();
    /**
     * 0 means no limit, since onKey checks the length only when this is positive.
     */
    private int maxLength;
    private String maxLengthTip;
    private boolean upperCase;
    private IOnKeyDownListener onKeyDownListener;
    private StateChangedListener stateChangedListener;

    public PbSecurityKeyboard(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The constructor leaves the popup empty; this must be called before the keyboard is shown.
     */
    public PbSecurityKeyboard build() {
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_1"));
        for (String row : KEY_ROWS) {
            LinearLayout line = newRow();
            for (int i = 0; i < row.length(); i++) {
                addKey(line, String.valueOf(row.charAt(i)), 1);
            }
            contentView.addView(line);
        }
        LinearLayout bottom = newRow();
        addKey(bottom, KEY_SHIFT, 2);
        addKey(bottom, KEY_DELETE, 2);
        addKey(bottom, KEY_DONE, 3);
        contentView.addView(bottom);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background drawable set, a tap outside closes the popup through dismiss, so the
        // state listener still hears of it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        return this;
    }

    private LinearLayout newRow() {
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        return line;
    }

    private void addKey(LinearLayout line, final String key, int weight) {
        TextView keyView = new TextView(context);
        keyView.setText(key);
        keyView.setGravity(Gravity.CENTER);
        keyView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        keyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the key's current text rather than the captured label, so after shift the
                // upper-case letter is typed.
                onKey(((TextView) v).getText().toString());
            }
        });
        // A width of 0 with weights shares each row by weight: letter and digit keys 1, shift and
        // delete 2, done 3.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, PbViewTools.dip2px(context, 44), weight);
        int margin = PbViewTools.dip2px(context, 2);
        params.setMargins(margin, margin, margin, margin);
        line.addView(keyView, params);
    }

    private void onKey(String key) {
        // Done and shift work even with no field bound; every other key needs editText.
        if (KEY_DONE.equals(key)) {
            dismiss();
            return;
        }
        if (KEY_SHIFT.equals(key)) {
            upperCase = !upperCase;
            // Only single-letter keys change case; "ABC", "删除", "完成", the digits and "." keep
            // their text because the check requires one letter.
            setLetterCase(contentView);
            return;
        }
        if (editText == null) {
            return;
        }
        if (KEY_DELETE.equals(key)) {
            if (value.length() > 0) {
                value.deleteCharAt(value.length() - 1);
            }
        } else {
            // At the limit a new key is dropped, the tip is shown if one is set, and neither the
            // field nor the listener is told; delete still works.
            if (maxLength > 0 && value.length() >= maxLength) {
                if (!TextUtils.isEmpty(maxLengthTip)) {
                    Toast.makeText(context, maxLengthTip, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            value.append(key);
        }
        // Delete on an empty value still rewrites the field and calls the listener with "".
        showValue();
        if (onKeyDownListener != null) {
            onKeyDownListener.onKeyDown(value.toString());
        }
    }

    private void setLetterCase(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setLetterCase((ViewGroup) child);
            } else if (child instanceof TextView) {
                TextView keyView = (TextView) child;
                String text = keyView.getText().toString();
                if (text.length() == 1 && Character.isLetter(text.charAt(0))) {
                    keyView.setText(upperCase ? text.toUpperCase() : text.toLowerCase());
                }
            }
        }
    }

    private void showValue() {
        if (editText == null) {
            return;
        }
        String text = value.toString();
        if (isPasswordType && !passwordVisible) {
            // One bullet per character, so "abc" shows as three bullets; the cursor is then put at
            // the end.
            StringBuilder mask = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                mask.append('•');
            }
            text = mask.toString();
        }
        editText.setText(text);
        editText.setSelection(text.length());
    }

    public PbSecurityKeyboard setEditText(EditText editText) {
        // Seeds the value from the field's text; for a masked password that text is bullets, so
        // callers pass the real value afterwards through setVariableInitValue. The field must not
        // be null.
        this.editText = editText;
        value.setLength(0);
        value.append(editText.getText().toString());
        return this;
    }

    public PbSecurityKeyboard setIsPasswordType(boolean isPasswordType) {
        this.isPasswordType = isPasswordType;
        return this;
    }

    public PbSecurityKeyboard setPasswordVisibility(boolean visible) {
        // Redraws at once, switching the field between bullets and plain text without changing
        // value.
        this.passwordVisible = visible;
        showValue();
        return this;
    }

    /**
     * The value kept by the caller from earlier keys; a password field only shows masks, so the
     * keyboard starts from this value instead of the field's text.
     */
    public PbSecurityKeyboard setVariableInitValue(String initValue) {
        value.setLength(0);
        if (initValue != null) {
            value.append(initValue);
        }
        showValue();
        return this;
    }

    public PbSecurityKeyboard setOnKeyDownListener(IOnKeyDownListener listener) {
        this.onKeyDownListener = listener;
        return this;
    }

    public PbSecurityKeyboard setMaxLength(int maxLength, String tip) {
        this.maxLength = maxLength;
        this.maxLengthTip = tip;
        return this;
    }

    public void setOnStateChangedListener(StateChangedListener listener) {
        this.stateChangedListener = listener;
    }

    public void resetKeyboard() {
        // Clears the per-field settings and the value, but keeps the bound field, the state
        // listener and the shift state.
        isPasswordType = false;
        passwordVisible = false;
        maxLength = 0;
        maxLengthTip = null;
        onKeyDownListener = null;
        value.setLength(0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The listener receives the bound field, which is null if setEditText was never called.
        if (stateChangedListener != null) {
            stateChangedListener.onStateChanged(true, editText);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (stateChangedListener != null) {
            stateChangedListener.onStateChanged(false, editText);
        }
    }
}
