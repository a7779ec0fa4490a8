/*
 * Replaces the digit keypad's rows with three QWERTY letter rows and a control row, each letter
 * with its own resource id. initKeys runs inside the superclass constructor, before this class's
 * constructor body. So fastSearchKey is found there, and only afterwards can the constructor apply
 * showFastSearch to it. The keys type nothing themselves; the shared click listener does.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Popup letter keyboard for codes and pinyin initials: A-Z, space, delete, 123 (digit keyboard)
 * and confirm, plus an optional fast-search key. Keys go to the caller's click listener.
 */
public class PbStockZMKeyBoard extends PbStockDigitKeyBoard {
    /**
     * Has no initializer, so the value set by initKeys during the superclass constructor is not
     * overwritten when this class's fields are initialized.
     */
    protected View fastSearchKey;

    public PbStockZMKeyBoard(Context context, View.OnClickListener listener, EditText targetEdit, boolean showFastSearch) {
        super(context, listener, targetEdit);
        // Null when a subclass's initKeys does not look the key up.
        if (fastSearchKey != null) {
            fastSearchKey.setVisibility(showFastSearch ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initKeys() {
        String[] rows = {"QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};
        for (String letters : rows) {
            int[] ids = new int[letters.length()];
            String[] labels = new String[letters.length()];
            for (int i = 0; i < letters.length(); i++) {
                char c = letters.charAt(i);
                // Maps the letter to its own id, for example 'Q' to btn_zm_q.
                ids[i] = letterId(c);
                labels[i] = String.valueOf(c);
            }
            addRow(ids, labels);
        }
        // Delete reuses the digit keypad's delete id, so the listener can treat both keyboards'
        // delete alike; the five keys each take a fifth of the row.
        addRow(new int[]{R.id.btn_zm_123, R.id.btn_zm_space, R.id.btn_digit_del, R.id.btn_zm_fastsearch, R.id.btn_zm_confirm},
                new String[]{"123", " ", "删除", "搜索", "确定"});
        // The key keeps " " as its text (some order pages type the key's text); only the shown word differs.
        ((Button) contentView.findViewById(R.id.btn_zm_space)).setTransformationMethod(new TransformationMethod() {
            @Override
            public CharSequence getTransformation(CharSequence source, View view) {
                // Only the displayed text changes, so a click handler reading getText still
                // receives " ".
                return "空格";
            }

            @Override
            public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
            }
        });
        fastSearchKey = contentView.findViewById(R.id.btn_zm_fastsearch);
    }

    private static int letterId(char c) {
        final int[] ids = {R.id.btn_zm_a, R.id.btn_zm_b, R.id.btn_zm_c, R.id.btn_zm_d, R.id.btn_zm_e, R.id.btn_zm_f,
                R.id.btn_zm_g, R.id.btn_zm_h, R.id.btn_zm_i, R.id.btn_zm_j, R.id.btn_zm_k, R.id.btn_zm_l, R.id.btn_zm_m,
                R.id.btn_zm_n, R.id.btn_zm_o, R.id.btn_zm_p, R.id.btn_zm_q, R.id.btn_zm_r, R.id.btn_zm_s, R.id.btn_zm_t,
                R.id.btn_zm_u, R.id.btn_zm_v, R.id.btn_zm_w, R.id.btn_zm_x, R.id.btn_zm_y, R.id.btn_zm_z};
        // c - 'A' indexes the table, so only 'A' to 'Z' are valid; for example 'Q' gives 16. Any
        // other character throws ArrayIndexOutOfBoundsException.
        return ids[c - 'A'];
    }

    public void showFastSearchBtn(boolean show) {
        if (fastSearchKey != null) {
            fastSearchKey.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Forgets what was typed since the keyboard was bound.
     */
    public void clearWhenReset() {
        // Leaves the bound field and its text as they are; only the buffer copy taken by
        // ResetKeyboard is emptied.
        inputBuffer.setLength(0);
    }
}
