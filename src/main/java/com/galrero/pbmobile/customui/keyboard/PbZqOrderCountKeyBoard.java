/*
 * A popup keyboard for entering a quantity in one of three modes (free input, fixed money, fixed
 * count), chosen with a radio group that this class listens to itself. Changing the mode relabels
 * the four option keys and shows or hides the settings icon. All other key clicks, including the
 * fixed-count icon, go to the caller's listener, which can read the mode, value lists and units
 * through the getters. Values and units come from preferences as comma-separated strings and are
 * loaded again on each ResetKeyboard, so edits made in PbZQAmountKeyBoradSettingActivity, which
 * the settings icon opens in the fixed modes, appear on the next reset.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbZQAmountKeyBoradSettingActivity;
import com.galrero.uimanager.data.PbGlobalData;

public class PbZqOrderCountKeyBoard extends PopupWindow implements
		RadioGroup.OnCheckedChangeListener {

	// 三种输入状态:自行输入、固定金额、固定数量
	public static final int TYPE_INPUT = 0;
	public static final int TYPE_FIX_MONEY = 1;
	public static final int TYPE_FIX_COUNT = 2;

	private View contentView;
	private Context context;

	private Button zeroButton;
	private Button firstOptionButton;
	private Button secondOptionButton;
	private Button thirdOptionButton;
	private Button fourthOptionButton;
	private Button doneButton;
	private Button clearButton;
	private Button deleteButton;

	public static final int KEYBOARD_LAYER_DIGIT = 1;
	private Button[] digitButtons;
	private EditText inputEditText;
	private StringBuffer inputBuffer;

	/**
	 * Kept across resets: ResetKeyboard reapplies the current mode rather than going back to
	 * TYPE_INPUT.
	 */
	private int currentInputType = TYPE_INPUT;
	/**
	 * Created once with four slots and refilled in place by loadFixPreferences, so an array taken
	 * from the getter shows later reloads.
	 */
	private int[] fixMoneyList;
	private int[] fixCountList;

	/**
	 * Starting values only; loadFixPreferences overwrites all four of these strings.
	 */
	private String fixMoneyListPref = "5,10,50,100";
	private String fixCountListPref = "5,10,50,100";
	private String fixMoneyUnit = "万元";
	private String fixCountUnit = "万股";

	private ImageView fixCountIcon;
	private ImageView settingIcon;

	private View.OnClickListener clickListener;

	public PbZqOrderCountKeyBoard(Context mContext,
			View.OnClickListener clickListener, EditText edit) {
		super(mContext);
		context = mContext;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(R.layout.pb_xd_zq_count_keyboard,
				null);
		this.clickListener = clickListener;

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.ActionSheetDialogAnimation);
		setBackgroundDrawable(new ColorDrawable(0xB0000000));

		inputBuffer = new StringBuffer();
		this.inputEditText = edit;
		inputBuffer.append(edit.getText().toString());
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Builds the keys, loads the lists and binds the radio group, which also applies the first
		// labels.
		initKeyDigits();
	}

	public int getCurrentInputType() {
		return currentInputType;
	}

	public int[] getFixMoneyList() {
		return fixMoneyList;
	}

	public int[] getFixCountList() {
		return fixCountList;
	}

	public String getFixMoneyUnit() {
		return fixMoneyUnit;
	}

	public String getFixCountUnit() {
		return fixCountUnit;
	}

	/**
	 * 重置键盘，载入输入框当前的数量并刷新固定金额/数量配置
	 */
	public void ResetKeyboard(EditText edit) {
		// Cleared first so the buffer holds only the new field's text.
		inputBuffer.setLength(0);
		inputBuffer.append(edit.getText().toString());
		this.inputEditText = edit;

		// Reloads before relabelling so the labels show the latest stored values and units.
		loadFixPreferences();
		setInputType(currentInputType);
	}

	// 初始化按键
	protected void initKeyDigits() {
		digitButtons = new Button[10];
		for (int i = 0; i < 10; i++) {
			String name = String.format("btn_count_%d", i);
			// The layout must define btn_count_0 to btn_count_9 as Buttons, since each one is cast
			// and given a listener.
			digitButtons[i] = (Button) contentView
					.findViewById(context.getResources().getIdentifier(name,
							"id", context.getPackageName()));
			digitButtons[i].setOnClickListener(clickListener);
		}

		zeroButton = (Button) contentView.findViewById(R.id.btn_count_00);
		firstOptionButton = (Button) contentView
				.findViewById(R.id.btn_count_first);
		secondOptionButton = (Button) contentView
				.findViewById(R.id.btn_count_second);
		thirdOptionButton = (Button) contentView
				.findViewById(R.id.btn_count_third);
		fourthOptionButton = (Button) contentView
				.findViewById(R.id.btn_count_fourth);
		deleteButton = (Button) contentView.findViewById(R.id.btn_count_del);
		clearButton = (Button) contentView.findViewById(R.id.btn_count_clear);
		doneButton = (Button) contentView.findViewById(R.id.btn_count_wc);
		zeroButton.setOnClickListener(clickListener);
		firstOptionButton.setOnClickListener(clickListener);
		secondOptionButton.setOnClickListener(clickListener);
		thirdOptionButton.setOnClickListener(clickListener);
		fourthOptionButton.setOnClickListener(clickListener);
		doneButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		settingIcon = (ImageView) contentView.findViewById(R.id.pb_key_setting);

		// initFixLists must come first so the arrays exist before any labels are set.
		// bindRadioGroup looks up fixCountIcon, so the listener set on that icon must come after
		// it.
		initFixLists();
		bindRadioGroup();

		fixCountIcon.setOnClickListener(clickListener);
		settingIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSetting();
			}
		});
	}

	private void initFixLists() {
		fixMoneyList = new int[4];
		fixCountList = new int[4];
		loadFixPreferences();
	}

	private void loadFixPreferences() {
		fixMoneyUnit = PbPreferenceEngine
				.getInstance()
				.getString(PbGlobalData.getInstance().getAppPreferenceName(),
						"set_fix_money_unit", "万元");
		fixCountUnit = PbPreferenceEngine
				.getInstance()
				.getString(PbGlobalData.getInstance().getAppPreferenceName(),
						"set_fix_count_unit", "万股");
		fixMoneyListPref = PbPreferenceEngine
				.getInstance()
				.getString(PbGlobalData.getInstance().getAppPreferenceName(),
						"set_fix_money", "5,10,50,100");
		fixCountListPref = PbPreferenceEngine
				.getInstance()
				.getString(PbGlobalData.getInstance().getAppPreferenceName(),
						"set_fix_count", "5,10,50,100");

		// Each part is parsed into its own slot. Example: "5,10,50,100" gives {5, 10, 50, 100}. A
		// list with fewer than four parts leaves the remaining slots holding earlier values, or 0
		// on the first load.
		String[] moneys = fixMoneyListPref.split(",");
		for (int i = 0; i < moneys.length; i++) {
			fixMoneyList[i] = PbSTD.StringToInt(moneys[i]);
		}
		String[] counts = fixCountListPref.split(",");
		for (int i = 0; i < counts.length; i++) {
			fixCountList[i] = PbSTD.StringToInt(counts[i]);
		}
	}

	private void bindRadioGroup() {
		fixCountIcon = (ImageView) contentView
				.findViewById(R.id.pb_key_gudingshuliang);
		RadioGroup radioGroup = (RadioGroup) contentView
				.findViewById(R.id.pb_zq_xd_num_typechoose);
		radioGroup.setOnCheckedChangeListener(this);
		// Applies the current mode at build time so the labels and settings icon match it before
		// any radio click.
		setInputType(currentInputType);
	}

	/**
	 * Hides only the mode selector's layout; the current mode and its labels stay as they are.
	 */
	public void goneRadioGroup() {
		RelativeLayout radioLayout = (RelativeLayout) contentView
				.findViewById(R.id.pb_qh_count_uplay);
		radioLayout.setVisibility(RelativeLayout.GONE);
	}

	/**
	 * 设置数量输入三种状态 翻转键盘更新显示的控件
	 */
	private void setInputType(int type) {
		if (currentInputType != type)
			currentInputType = type;

		// Any value outside the three types leaves the labels and icon unchanged.
		switch (currentInputType) {
		case TYPE_INPUT:
			setInputLabels();
			setSettingVisibility(false);
			break;
		case TYPE_FIX_MONEY:
			setFixMoneyLabels();
			setSettingVisibility(true);
			break;
		case TYPE_FIX_COUNT:
			setFixCountLabels();
			setSettingVisibility(true);
			break;
		default:
			break;
		}
	}

	// 设置自行输入的状态 选择键盘上具体的值
	private void setInputLabels() {
		// Free-input labels are fixed position fractions and are not read from preferences.
		firstOptionButton.setText("1/4 仓");
		secondOptionButton.setText("1/3 仓");
		thirdOptionButton.setText("1/2 仓");
		fourthOptionButton.setText("全 仓");
	}

	// 设置固定金额的状态 选择键盘上具体的值
	private void setFixMoneyLabels() {
		// Each label is the number followed by the unit. Example: fixMoneyList[0] = 5 with unit
		// "万元" gives "5万元".
		firstOptionButton.setText(fixMoneyList[0] + fixMoneyUnit);
		secondOptionButton.setText(fixMoneyList[1] + fixMoneyUnit);
		thirdOptionButton.setText(fixMoneyList[2] + fixMoneyUnit);
		fourthOptionButton.setText(fixMoneyList[3] + fixMoneyUnit);
	}

	// 设置固定数量的状态 选择键盘上具体的值
	private void setFixCountLabels() {
		firstOptionButton.setText(fixCountList[0] + fixCountUnit);
		secondOptionButton.setText(fixCountList[1] + fixCountUnit);
		thirdOptionButton.setText(fixCountList[2] + fixCountUnit);
		fourthOptionButton.setText(fixCountList[3] + fixCountUnit);
	}

	/**
	 * In TYPE_INPUT this returns without opening anything. Fixed money sends FixMoneyOrCount true
	 * with its unit under "FixMoneyUint", and fixed count sends false with its unit under
	 * "FixCountUnit".
	 */
	private void openSetting() {
		Bundle bundle = new Bundle();

		switch (currentInputType) {
		case TYPE_INPUT:
			return;
		case TYPE_FIX_MONEY:
			bundle.putBoolean("FixMoneyOrCount", true);
			bundle.putString("FixMoneyUint", fixMoneyUnit);
			break;
		case TYPE_FIX_COUNT:
			bundle.putBoolean("FixMoneyOrCount", false);
			bundle.putString("FixCountUnit", fixCountUnit);
			break;
		default:
			break;
		}

		Intent intent = new Intent(context, PbZQAmountKeyBoradSettingActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	// 设置打开设置按钮的显隐（自行输入时不显示）
	private void setSettingVisibility(boolean visibility) {
		if (visibility)
			settingIcon.setVisibility(View.VISIBLE);
		else
			settingIcon.setVisibility(View.GONE);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.pb_zq_xd_num_input_radio)
			setInputType(TYPE_INPUT);
		else if (checkedId == R.id.pb_zq_xd_num_fixmoney_radio)
			setInputType(TYPE_FIX_MONEY);
		else if (checkedId == R.id.pb_zq_xd_num_fixnum_radio)
			setInputType(TYPE_FIX_COUNT);
	}
}
