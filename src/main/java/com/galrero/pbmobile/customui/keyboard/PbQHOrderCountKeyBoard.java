/*
 * Builds a popup keypad for entering an order count from the pb_xd_count_keyboard layout: ten
 * digit keys, a 00 key, four preset count keys, delete, clear and finish, plus a fixed-count icon,
 * all sent to the caller's shared click listener. The settings icon is handled here instead and
 * opens PbTradeKeyBoradSettingActivity with the keyboard's hyType. hyType also chooses which
 * preference keys supply the four preset counts. The labels are filled once during setup and again
 * on every ResetKeyboard, so counts changed on the settings screen appear the next time the
 * keyboard is reset for a field.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeKeyBoradSettingActivity;
import com.galrero.uimanager.data.PbGlobalData;

public class PbQHOrderCountKeyBoard extends PopupWindow {
	public static final int KEYBOARD_LAYER_DIGIT = 1;
	private Context context;
	private View contentView;
	private StringBuffer inputBuffer;
	private View.OnClickListener clickListener;
	private EditText targetEdit;

	private Button[] countButtons;
	private Button count00Button;

	private Button firstButton; // 第一个按钮
	private Button secondButton; // 第二个按钮
	private Button thirdButton; // 第三个按钮
	private Button fourthButton; // 第四个按钮

	private Button deleteButton;// 删除
	private Button clearButton;// 清空
	private Button wcButton;// 完成

	private ImageView fixedCountIcon;// 点击固定数量按钮
	private ImageView settingIcon; // 设置手数
	/**
	 * Selects the preference key set read by updateCountLabels; the constructor always overwrites
	 * this starting value with its hy argument.
	 */
	private String hyType = "8";

	/**
	 * hyType is assigned before initKeyDigits because setup ends by filling the count labels,
	 * which read it; hy must be non-null, as equalsIgnoreCase is called on it, and targetEdit must
	 * be non-null too.
	 */
	public PbQHOrderCountKeyBoard(String hy, Context context, View.OnClickListener listener, EditText targetEdit) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_xd_count_keyboard, null);
		clickListener = listener;
		hyType = hy;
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
	 * Besides retargeting and reseeding the buffer, rereads the four preset counts from
	 * preferences so the labels match the current settings.
	 */
	public void ResetKeyboard(EditText inpuEdit) {
		inputBuffer.setLength(0);
		inputBuffer.append(inpuEdit.getText().toString());
		targetEdit = inpuEdit;
		// 更新按钮标签
		updateCountLabels();

	}

	protected void initKeyDigits() {
		countButtons = new Button[10];
		for (int i = 0; i < 10; i++) {
			// Ids are resolved by name, e.g. i = 5 gives btn_count_5; every one must exist and be
			// a Button.
			String idName = String.format("btn_count_%d", i);
			int rid = context.getResources().getIdentifier(idName, "id", context.getPackageName());
			countButtons[i] = (Button) contentView.findViewById(rid);
			countButtons[i].setOnClickListener(clickListener);
		}
		count00Button = (Button) contentView.findViewById(R.id.btn_count_00);
		firstButton = (Button) contentView.findViewById(R.id.btn_count_first);
		secondButton = (Button) contentView.findViewById(R.id.btn_count_second);
		thirdButton = (Button) contentView.findViewById(R.id.btn_count_third);
		fourthButton = (Button) contentView.findViewById(R.id.btn_count_fourth);
		deleteButton = (Button) contentView.findViewById(R.id.btn_count_del);
		clearButton = (Button) contentView.findViewById(R.id.btn_count_clear);
		wcButton = (Button) contentView.findViewById(R.id.btn_count_wc);

		count00Button.setOnClickListener(clickListener);
		firstButton.setOnClickListener(clickListener);
		secondButton.setOnClickListener(clickListener);
		thirdButton.setOnClickListener(clickListener);
		fourthButton.setOnClickListener(clickListener);
		wcButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		// 固定数量按钮
		fixedCountIcon = (ImageView) contentView.findViewById(R.id.pb_key_gudingshuliang);
		settingIcon = (ImageView) contentView.findViewById(R.id.pb_key_setting);

		fixedCountIcon.setOnClickListener(clickListener);

		// Opens the settings screen instead of forwarding to the shared listener; the HyType extra
		// carries the same string that picks the preference keys here.
		settingIcon.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
				Intent intent = new Intent(context, PbTradeKeyBoradSettingActivity.class);
				intent.putExtra("HyType", hyType);
				context.startActivity(intent);
			}
		});
		// 设置界面数量
		refreshCountLabels();

	}

	/**
	 * Only delegates to updateCountLabels; setup calls this name and ResetKeyboard calls the other
	 * directly.
	 */
	private void refreshCountLabels() {
		updateCountLabels();
	}

	private void updateCountLabels() {
		// Defaults used when hyType matches none of the branches below, or when the matching
		// preference key has no stored value.
		int count1 = 5;
		int count2 = 10;
		int count3 = 15;
		int count4 = 20;

		// Each recognised hyType reads its own four keys from the app's preference file, e.g. "6"
		// reads set_count1_qq through set_count4_qq; case is ignored but the text must otherwise
		// match exactly, so "8 " with a trailing space falls through to the defaults.
		if (hyType.equalsIgnoreCase("8")) {
			count1 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1", count1);
			count2 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2", count2);
			count3 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3", count3);
			count4 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4", count4);
		} else if (hyType.equalsIgnoreCase("6")) {
			count1 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_qq", count1);
			count2 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_qq", count2);
			count3 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_qq", count3);
			count4 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_qq", count4);
		} else if (hyType.equalsIgnoreCase("7")) {
			count1 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_gjs", count1);
			count2 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_gjs", count2);
			count3 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_gjs", count3);
			count4 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_gjs", count4);
		} else if (hyType.equalsIgnoreCase("10")) {
			count1 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_xh", count1);
			count2 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_xh", count2);
			count3 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_xh", count3);
			count4 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_xh", count4);
		} else if (hyType.equalsIgnoreCase("9")) {
			count1 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_wp", count1);
			count2 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_wp", count2);
			count3 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_wp", count3);
			count4 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_wp", count4);
		}
		// Each label is the count followed by 手, e.g. a stored set_count2 of 30 shows "30手"; with
		// nothing stored the four keys read 5手, 10手, 15手 and 20手.
		firstButton.setText(String.format("%d手", count1));
		secondButton.setText(String.format("%d手", count2));
		thirdButton.setText(String.format("%d手", count3));
		fourthButton.setText(String.format("%d手", count4));
	}

}
