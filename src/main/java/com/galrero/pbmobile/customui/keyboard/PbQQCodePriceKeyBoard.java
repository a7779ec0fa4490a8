/*
 * Builds a popup price keypad from the pb_xd_keyboard layout: ten digit keys, a point key, finish,
 * clear, delete, three quick-price keys, an over-price key and fok, fak and next icons, all
 * forwarding to the caller's single click listener. The public setters let the caller show, hide,
 * select or enable these keys after construction, and getChaoYiEnable reads back the over-price
 * key's enabled flag. Unlike the other keypads here, ResetKeyboard only reseeds the text buffer
 * and keeps the target field given to the constructor.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;

public class PbQQCodePriceKeyBoard extends PopupWindow {
	public static final int KEYBOARD_LAYER_DIGIT = 1;
	private Context context;
	private View contentView;
	private StringBuffer inputBuffer;
	private View.OnClickListener clickListener;
	private EditText targetEdit;

	private Button digitButtons[]; // 每个数字键

	private Button pointButton; // 点键
	private Button wcButton; // 完成键
	private Button counterPriceButton; // 对手价按钮
	private Button latestPriceButton; // 最新价按钮
	private Button orderPriceButton; // 挂单价按钮

	private Button overPriceButton; // 超价按钮
	private Button clearButton; // 清空按钮
	private Button deleteButton; // 删除按钮

	private RelativeLayout toolBarLayout; // 上方快捷按钮
	private ImageView fokIcon; // FOK按钮
	private ImageView fakIcon; // FAK按钮
	private ImageView nextIcon; // 左右切换按钮
	private boolean fakVisible; // 默认显示 FAK 标志

	/**
	 * visible is stored before initKeyDigits because that method reads it to set the fak icon's
	 * first visibility; targetEdit must be non-null, since its text is copied here.
	 */
	public PbQQCodePriceKeyBoard(Context context, boolean visible, View.OnClickListener listener, EditText targetEdit) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_xd_keyboard, null);
		clickListener = listener;
		fakVisible = visible;
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		inputBuffer = new StringBuffer();
		this.targetEdit = targetEdit;
		inputBuffer.append(targetEdit.getText().toString());
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 防止虚拟软键盘被弹出菜单遮住
		initKeyDigits();
	}

	/**
	 * 重设输入缓存
	 * 
	 * @param inputText
	 */
	public void ResetKeyboard(EditText inputText) {
		inputBuffer.setLength(0);
		inputBuffer.append(inputText.getText().toString());
	}

	protected void initKeyDigits() {
		digitButtons = new Button[10];
		for (int i = 0; i < 10; i++) {
			// Ids resolve by name, e.g. i = 9 gives btn_price_9, and each must be a Button present
			// in the layout.
			String idName = String.format("btn_price_%d", i);
			int rid = context.getResources().getIdentifier(idName, "id", context.getPackageName());
			digitButtons[i] = (Button) contentView.findViewById(rid);
			digitButtons[i].setOnClickListener(clickListener);
		}
		pointButton = (Button) contentView.findViewById(R.id.btn_price_point);
		pointButton.setOnClickListener(clickListener);

		wcButton = (Button) contentView.findViewById(R.id.btn_price_wc);
		wcButton.setOnClickListener(clickListener);

		counterPriceButton = (Button) contentView.findViewById(R.id.btn_price_duishoujia);
		counterPriceButton.setOnClickListener(clickListener);

		latestPriceButton = (Button) contentView.findViewById(R.id.btn_price_zuixinjia);
		latestPriceButton.setOnClickListener(clickListener);

		orderPriceButton = (Button) contentView.findViewById(R.id.btn_price_guadanjia);
		orderPriceButton.setOnClickListener(clickListener);

		overPriceButton = (Button) contentView.findViewById(R.id.btn_price_chaojia);
		overPriceButton.setOnClickListener(clickListener);

		clearButton = (Button) contentView.findViewById(R.id.btn_price_clear);
		clearButton.setOnClickListener(clickListener);

		deleteButton = (Button) contentView.findViewById(R.id.btn_price_del);
		deleteButton.setOnClickListener(clickListener);

		fokIcon = (ImageView) contentView.findViewById(R.id.pb_key_fok);
		fokIcon.setOnClickListener(clickListener);

		fakIcon = (ImageView) contentView.findViewById(R.id.pb_key_fak);
		// When hidden at start the icon is INVISIBLE, which keeps its space in the row, whereas
		// setFaKEnabled(false) uses GONE, which removes it from the layout.
		if (fakVisible) {
			fakIcon.setVisibility(View.VISIBLE);
		} else {
			fakIcon.setVisibility(View.INVISIBLE);
		}
		fakIcon.setOnClickListener(clickListener);

		nextIcon = (ImageView) contentView.findViewById(R.id.pb_key_price_sz_next);
		nextIcon.setOnClickListener(clickListener);
	}

	public void hideToolBar() {
		// Looked up on each call rather than during setup; GONE takes the whole quick-button row
		// out of the layout, so the popup's wrapped height shrinks.
		toolBarLayout = (RelativeLayout) contentView.findViewById(R.id.pb_qq_price_uplay);
		toolBarLayout.setVisibility(View.GONE);
	}

	public void setFokSelected(boolean selected) {
		fokIcon.setSelected(selected);
	}

	/**
	 * false collapses the icon with GONE and true shows it again; its selected flag is left as it
	 * was.
	 */
	public void setFoKEnabled(boolean flag) {
		if (flag == false) {
			fokIcon.setVisibility(View.GONE);
		} else {
			fokIcon.setVisibility(View.VISIBLE);
		}
	}

	// 设置FAK是否有效
	public void setFaKEnabled(boolean flag) {
		if (flag == false) {
			fakIcon.setVisibility(View.GONE);
		} else {
			fakIcon.setVisibility(View.VISIBLE);
		}
	}

	public void setFakSelected(boolean selected) {
		fakIcon.setSelected(selected);
	}

	public void setChaoYiEnable(boolean enabled) {
		// A disabled button ignores taps, so the shared listener gets no clicks from it until it
		// is enabled again.
		overPriceButton.setEnabled(enabled);
	}

	/**
	 * The three quick-price keys share one flag, so they are always switched on or off together.
	 */
	public void setKJPriceEnable(boolean enabled) {
		counterPriceButton.setEnabled(enabled);
		latestPriceButton.setEnabled(enabled);
		orderPriceButton.setEnabled(enabled);
	}

	/**
	 * Reports the flag last set by setChaoYiEnable, or the layout's initial state if that method
	 * was never called.
	 */
	public boolean getChaoYiEnable() {
		return overPriceButton.isEnabled();
	}
}
