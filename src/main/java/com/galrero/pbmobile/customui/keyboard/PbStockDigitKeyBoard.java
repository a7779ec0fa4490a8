/*
 * Builds, in code, a popup keypad of five rows of Buttons, each with a fixed resource id and all
 * sharing the caller's click listener, so the caller tells keys apart by id. The constructor
 * configures the popup, binds the target field through ResetKeyboard and then calls initKeys,
 * which subclasses override to lay out other keys in the same content view. inputBuffer holds a
 * copy of the field's text taken at binding; nothing in this class appends to it afterwards.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Popup digit keyboard for stock codes: digits, the code prefixes 600/601/000/002/300, clear,
 * delete, ABC (letter keyboard) and confirm. Every key goes to the caller's click listener, which
 * types into the bound EditText.
 */
public class PbStockDigitKeyBoard extends PopupWindow {
    protected final Context context;
    protected final View.OnClickListener clickListener;
    /**
     * Created before initKeys runs, so an overriding initKeys in a subclass can add rows to it and
     * search it by id.
     */
    protected final LinearLayout contentView;
    protected EditText targetEdit;
    /**
     * Protected and shared with subclasses, which clear it without touching the field.
     */
    protected final StringBuffer inputBuffer = new StringBuffer();

    public PbStockDigitKeyBoard(Context context, View.OnClickListener listener, EditText targetEdit) {
        super(context);
        this.context = context;
        this.clickListener = listener;
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events, so the back key closes it.
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Must come after contentView and clickListener are set, since addRow uses both; initKeys
        // is the last step of construction.
        ResetKeyboard(targetEdit);
        initKeys();
    }

    /**
     * Rows of four keys, except the last with three, whose keys are wider because every key has
     * weight 1. Each id must be unique within the content view, because callers and subclasses
     * find keys by id.
     */
    protected void initKeys() {
        addRow(new int[]{R.id.btn_digit_1, R.id.btn_digit_2, R.id.btn_digit_3, R.id.btn_digit_600},
                new String[]{"1", "2", "3", "600"});
        addRow(new int[]{R.id.btn_digit_4, R.id.btn_digit_5, R.id.btn_digit_6, R.id.btn_digit_601},
                new String[]{"4", "5", "6", "601"});
        addRow(new int[]{R.id.btn_digit_7, R.id.btn_digit_8, R.id.btn_digit_9, R.id.btn_digit_000},
                new String[]{"7", "8", "9", "000"});
        addRow(new int[]{R.id.btn_digit_clear, R.id.btn_digit_0, R.id.btn_digit_del, R.id.btn_digit_002},
                new String[]{"清空", "0", "删除", "002"});
        addRow(new int[]{R.id.btn_digit_ABC, R.id.btn_digit_300, R.id.btn_digit_confirm},
                new String[]{"ABC", "300", "确定"});
    }

    /**
     * Adds one row of equally wide keys.
     */
    protected LinearLayout addRow(int[] ids, String[] labels) {
        // One 48dp height is used for each key and for the row, so rows do not grow with text
        // size.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int height = PbViewTools.dip2px(context, 48);
        for (int i = 0; i < ids.length; i++) {
            Button key = new Button(context);
            key.setId(ids[i]);
            key.setText(labels[i]);
            key.setAllCaps(false);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            key.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            // Every key shares this one listener; if it is null the keys do nothing.
            key.setOnClickListener(clickListener);
            row.addView(key, new LinearLayout.LayoutParams(0, height, 1));
        }
        contentView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return row;
    }

    /**
     * Binds the keyboard to another input.
     */
    public void ResetKeyboard(EditText inputEdit) {
        // A null field is allowed: the buffer is then just emptied.
        targetEdit = inputEdit;
        inputBuffer.setLength(0);
        if (inputEdit != null) {
            inputBuffer.append(inputEdit.getText().toString());
        }
    }
}
