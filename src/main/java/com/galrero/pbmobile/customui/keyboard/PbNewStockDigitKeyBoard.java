/*
 * Builds a full-width popup keypad from the pb_new_stock_digit_keyboard layout. It has ten digit
 * keys, shortcut keys with the ids btn_digit_600, 601, 000, 002 and 300, a delete area, an ABC
 * key, a confirm key and a settings icon. Every one of them forwards to the single click listener
 * given by the caller, which tells keys apart by the clicked view, so the keyboard changes no text
 * itself. It also keeps the target field and a copy of its text, and ResetKeyboard replaces both.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class PbNewStockDigitKeyBoard extends PopupWindow {
    public static final int KEYBOARD_LAYER_DIGIT = 1;
    private Context context;
    private View contentView;
    private StringBuffer inputBuffer;
    private View.OnClickListener clickListener;
    private EditText targetEdit;

    private TextView[] digitViews;
    private TextView abcView;
    private TextView confirmView; //确定按钮


    private TextView code600View;
    private TextView code601View;
    private TextView code000View;
    private LinearLayout deleteLayout; //删除按钮
    private TextView code002View;
    private TextView code300View;

    private ImageView settingIcon; //键盘使用设置

    /**
     * targetEdit must be non-null because its text is copied here; the listener is stored before
     * initKeyDigits, which attaches it to every key.
     */
    public PbNewStockDigitKeyBoard(Context context, View.OnClickListener listener, EditText targetEdit) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_new_stock_digit_keyboard, null);
        clickListener = listener;

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        inputBuffer = new StringBuffer();
        this.targetEdit = targetEdit;
        inputBuffer.append(targetEdit.getText().toString());
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//防止虚拟软键盘被弹出菜单遮住
        initKeyDigits();
    }

    /**
     * Reuses the popup for another field: empties the buffer, copies that field's current text and
     * swaps the target.
     */
    public void ResetKeyboard(EditText inpuEdit) {
        inputBuffer.setLength(0);
        inputBuffer.append(inpuEdit.getText().toString());
        targetEdit = inpuEdit;
    }

    protected void initKeyDigits() {
        digitViews = new TextView[10];
        // Ids are resolved by name, e.g. i = 7 gives btn_digit_7; all ten must exist in the layout
        // as TextViews, because each result is cast and dereferenced straight away.
        for (int i = 0; i < 10; i++) {
            String idName = String.format("btn_digit_%d", i);
            int rid = context.getResources().getIdentifier(idName, "id", context.getPackageName());
            digitViews[i] = (TextView) contentView.findViewById(rid);
            digitViews[i].setOnClickListener(clickListener);
        }

        confirmView = (TextView) contentView.findViewById(R.id.btn_digit_confirm);

        code600View = (TextView) contentView.findViewById(R.id.btn_digit_600);
        code600View.setOnClickListener(clickListener);
        code601View = (TextView) contentView.findViewById(R.id.btn_digit_601);
        code601View.setOnClickListener(clickListener);
        code000View = (TextView) contentView.findViewById(R.id.btn_digit_000);
        code000View.setOnClickListener(clickListener);
        // Delete is a LinearLayout rather than a TextView, so the btn_digit_del id must belong to
        // a LinearLayout in this layout or the cast fails.
        deleteLayout = (LinearLayout) contentView.findViewById(R.id.btn_digit_del);
        deleteLayout.setOnClickListener(clickListener);
        code002View = (TextView) contentView.findViewById(R.id.btn_digit_002);
        code002View.setOnClickListener(clickListener);
        code300View = (TextView) contentView.findViewById(R.id.btn_digit_300);
        code300View.setOnClickListener(clickListener);

        settingIcon = (ImageView) contentView.findViewById(R.id.pb_next_setting);
        settingIcon.setOnClickListener(clickListener);

        // The confirm key was found earlier but only gets its listener here; the order has no
        // effect, since nothing can be tapped during setup.
        confirmView.setOnClickListener(clickListener);

        abcView = (TextView) contentView.findViewById(R.id.btn_digit_ABC);
        abcView.setOnClickListener(clickListener);

    }
}
