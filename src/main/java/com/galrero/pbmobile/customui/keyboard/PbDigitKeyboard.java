/*
 * Builds a full-width popup keypad from the pb_keyboard_digit_view layout and wires every key to
 * the one click listener the caller passes in, so the caller decides what each key does by
 * checking the clicked view. The popup keeps a target field and a copy of its text, and
 * ResetKeyboard replaces both when the popup is reused for another field. An optional
 * StateChangedListener hears true after each show and false on each dismiss, along with the
 * current target field.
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

import com.galrero.pbmobile.R;

public class PbDigitKeyboard extends PopupWindow {

	/**
	 * isShowNow is true right after the popup appears and false once it has closed; the field
	 * passed is whichever one was the target at that moment.
	 */
	public interface StateChangedListener {
		void onStateChanged(boolean isShowNow, EditText intpuEdit);
	}

	public static final int KYEBOARD_LAYER_DIGIT = 1;
	private Context context;
	private View contentView;
	private StringBuffer inputBuffer;
	private View.OnClickListener clickListener;
	private StateChangedListener stateListener;
	private EditText targetEdit;

	private View[] digitKeys; // 数字键
	private Button finishButton; // 完成键
	private Button addButton;
	private Button deleteButton; // 删除键
	private Button abcButton; // ABC键

	private Button reserveButton;
	private Button fxButton;
	private Button whButton;
	private Button thButton;
	private Button mhButton;
	private Button commaButton; // , 键
	private Button stopButton; // . 键
	private Button aideButton;
	private Button spaceButton; // 空格键

	/**
	 * targetEdit must be non-null, since its text is copied at once; the listener is stored before
	 * initKeyDigits, which attaches it to every key.
	 */
	public PbDigitKeyboard(Context context, View.OnClickListener listener, EditText targetEdit) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_keyboard_digit_view, null);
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
	 * Lets one popup serve several inputs: clears the buffer, copies the new field's text and
	 * swaps the target, so later show and dismiss reports name this field.
	 */
	public void ResetKeyboard(EditText inpuEdit) {
		inputBuffer.setLength(0);
		inputBuffer.append(inpuEdit.getText().toString());
		targetEdit = inpuEdit;
	}

	protected void initKeyDigits() {
		digitKeys = new View[10];
		// Keys are found by resource name, so i = 3 looks up digit_btn_3; all ten ids must be in
		// the layout, since each result is used without a null check.
		for (int i = 0; i < 10; i++) {
			String idName = String.format("digit_btn_%d", i);
			int rid = context.getResources().getIdentifier(idName, "id", context.getPackageName());
			digitKeys[i] = contentView.findViewById(rid);
			digitKeys[i].setOnClickListener(clickListener);
		}
		finishButton = (Button) contentView.findViewById(R.id.digit_btn_finish);
		finishButton.setOnClickListener(clickListener);
		addButton = (Button) contentView.findViewById(R.id.digit_btn_add);
		addButton.setOnClickListener(clickListener);
		deleteButton = (Button) contentView.findViewById(R.id.digit_btn_delete);
		deleteButton.setOnClickListener(clickListener);
		abcButton = (Button) contentView.findViewById(R.id.digit_btn_abc);
		abcButton.setOnClickListener(clickListener);
		fxButton = (Button) contentView.findViewById(R.id.digit_btn_fx);
		fxButton.setOnClickListener(clickListener);
		whButton = (Button) contentView.findViewById(R.id.digit_btn_wh);
		whButton.setOnClickListener(clickListener);
		thButton = (Button) contentView.findViewById(R.id.digit_btn_th);
		thButton.setOnClickListener(clickListener);
		mhButton = (Button) contentView.findViewById(R.id.digit_btn_mh);
		mhButton.setOnClickListener(clickListener);
		commaButton = (Button) contentView.findViewById(R.id.digit_btn_comma);
		commaButton.setOnClickListener(clickListener);
		stopButton = (Button) contentView.findViewById(R.id.digit_btn_stop);
		stopButton.setOnClickListener(clickListener);
		aideButton = (Button) contentView.findViewById(R.id.digit_btn_aide);
		aideButton.setOnClickListener(clickListener);
		spaceButton = (Button) contentView.findViewById(R.id.digit_btn_Space);
		spaceButton.setOnClickListener(clickListener);

		// Registered here so any dismissal, whatever closes the popup, reports false to the state
		// listener.
		setOnDismissListener(new OnDismissListener() {
			@Override
            public void onDismiss() {
				if (stateListener != null) {
					stateListener.onStateChanged(false, targetEdit);
				}
			}
		});
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Returns early while the popup is visible, so the listener hears true only once per show.
		if (isShowing()) return;
		super.showAtLocation(parent, gravity, x, y);
		if (stateListener != null) {
			stateListener.onStateChanged(true, targetEdit);
		}
	}

	/**
	 * 键盘状态监听器设置
	 * 
	 * @param listener
	 */
	public void setOnStateChangedListener(StateChangedListener listener) {
		// Both callbacks read this field when they fire, so it can be set after construction; null
		// turns reporting off.
		stateListener = listener;
	}
}
