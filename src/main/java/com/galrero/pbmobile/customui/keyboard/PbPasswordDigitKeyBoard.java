/*
 * Builds a full-width popup number pad from the pb_password_digit_keyboard layout. The ten digit
 * keys, the delete key and the ABC key all go to the caller's shared click listener, while tapping
 * the title bar closes the popup directly. The popup keeps the target field and a copy of its
 * text, and ResetKeyboard replaces both when the popup is reused.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;

public class PbPasswordDigitKeyBoard extends PopupWindow {

    public static final int KEYBOARD_LAYER_DIGIT = 1;
    private Context context;
    private View contentView;
    private StringBuffer inputBuffer;
    private View.OnClickListener clickListener;

    private EditText targetEdit;

    private View[] digitViews;
    private RelativeLayout titleLayout;
    private Button abcButton;
    private Button deleteButton;

    /**
     * targetEdit must be non-null because its text is read here.
     */
    public PbPasswordDigitKeyBoard(Context context, View.OnClickListener listener, EditText targetEdit) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_password_digit_keyboard, null);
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

    public void ResetKeyboard(EditText inpuEdit) {
        inputBuffer.setLength(0);
        inputBuffer.append(inpuEdit.getText().toString());
        targetEdit = inpuEdit;
    }

    protected void initKeyDigits() {
        digitViews = new View[10];
        // Digit ids are found by name, so i = 0 looks up btn_digit_0; each must be present, since
        // the result is used without a check.
        for (int i = 0; i < 10; i++) {
            String idName = String.format("btn_digit_%d", i);
            int rid = context.getResources().getIdentifier(idName, "id", context.getPackageName());
            digitViews[i] = contentView.findViewById(rid);
            digitViews[i].setOnClickListener(clickListener);
        }
        // btn_digit_del must be a Button in this layout for the cast to succeed.
        deleteButton = (Button) contentView.findViewById(R.id.btn_digit_del);
        deleteButton.setOnClickListener(clickListener);

        //头部
        titleLayout = (RelativeLayout) contentView.findViewById(R.id.rlayout_keyboard_title);
        // Handled here rather than forwarded, so the caller's listener receives no click for this
        // close.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        //ABC
        abcButton = (Button) contentView.findViewById(R.id.btn_digit_ABC);
        abcButton.setOnClickListener(clickListener);
    }
}
