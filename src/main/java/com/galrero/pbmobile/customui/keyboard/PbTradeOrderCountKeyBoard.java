/*
 * A popup keyboard for entering an order count, built from the pb_sl_count_keyboard_theme layout.
 * Nearly every key click goes to the caller's listener, so this class mostly wires keys, paints
 * them and labels the four quick-count keys. getKeyboardOrderCount turns a quick key's view id
 * into a count. The labels, the counts and whether the quick keys are enabled are all read from
 * preferences at the time of the call, so a change made in a settings activity shows after the
 * next ResetKeyboard. For hyType "8" with "order_count_assets_qh" set to false, the quick keys
 * show "1/N仓" fractions; every other case shows fixed "N手" counts.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.content.Intent;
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

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbQHTradeKeyBoradSettingActivity;
import com.galrero.pbmobile.trade.PbTradeKeyBoradSettingActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbTradeOrderCountKeyBoard extends PopupWindow {

	private View contentView;
	private Context context;
	/**
	 * Supplied by the caller and attached to the digit, 00, quick-count, delete, done, plus, minus
	 * and next-setting keys; the handler tells keys apart by view id, the same id
	 * getKeyboardOrderCount takes.
	 */
	private View.OnClickListener clickListener;

	private TextView zeroButton;
	private TextView firstCountView;
	private TextView secondCountView;
	private TextView thirdCountView;
	private TextView fourthCountView;
	private TextView doneButton;
	private LinearLayout deleteLayout;
	private ImageView nextSettingIcon;
	private ImageView settingIcon;
	private View plusView;
	private View minusView;

	public static final int KEYBOARD_LAYER_DIGIT = 1;
	/**
	 * Slot i holds the view whose id name is "btn_count_i", found by name at runtime.
	 */
	private TextView[] digitButtons;
	private EditText inputEditText;
	private StringBuffer inputBuffer;

	/**
	 * Compared with "8", "6", "7", "10" and "9" to pick the settings activity and the preference
	 * keys for the labels; setFixCountLabels calls equalsIgnoreCase on it, so it must not be null
	 * when that runs.
	 */
	private String hyType;

	public PbTradeOrderCountKeyBoard(String hyType, Context mContext,
			View.OnClickListener clickListener, EditText edit) {
		super(mContext);
		context = mContext;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(
				R.layout.pb_sl_count_keyboard_theme, null);
		this.clickListener = clickListener;
		this.hyType = hyType;

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.ActionSheetDialogAnimation);
		// Alpha 0xB0 over black gives a translucent dark backdrop behind the keys.
		setBackgroundDrawable(new ColorDrawable(0xB0000000));

		inputBuffer = new StringBuffer();
		this.inputEditText = edit;
		// edit must not be null; its current text seeds the buffer.
		inputBuffer.append(edit.getText().toString());
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// initKeyDigits must run first, because refreshKeyColors loops over digitButtons, which
		// stays null until then.
		initKeyDigits();

		refreshKeyColors();
	}

	/**
	 * 重置键盘，载入输入框当前的数量
	 */
	public void ResetKeyboard(EditText edit) {
		ResetKeyboard(edit, true);
	}

	/**
	 * isSetEnable only takes effect when hyType is "8" and "order_count_assets_qh" is false; in
	 * every other case setFixCountEnabled enables the quick keys anyway.
	 */
	public void ResetKeyboard(EditText edit, boolean isSetEnable) {
		// Cleared first so the buffer mirrors the new field's text instead of adding to the old
		// text.
		inputBuffer.setLength(0);
		inputBuffer.append(edit.getText().toString());
		this.inputEditText = edit;

		// Relabels before setting enabled state; both read the preferences again, so edits made in
		// the settings screen appear here.
		refreshCountLabels();
		setFixCountEnabled(isSetEnable);
	}

	// 初始化按键
	protected void initKeyDigits() {

		digitButtons = new TextView[10];
		for (int i = 0; i < 10; i++) {
			String name = String.format("btn_count_%d", i);
			// The layout must define btn_count_0 to btn_count_9, since each found view gets a
			// listener with no null check.
			digitButtons[i] = (TextView) contentView
					.findViewById(context.getResources().getIdentifier(name,
							"id", context.getPackageName()));
			digitButtons[i].setOnClickListener(clickListener);
		}

		zeroButton = contentView.findViewById(R.id.btn_count_00);
		firstCountView = contentView.findViewById(R.id.btn_count_first);
		secondCountView = contentView.findViewById(R.id.btn_count_second);
		thirdCountView = contentView.findViewById(R.id.btn_count_third);
		fourthCountView = contentView.findViewById(R.id.btn_count_fourth);
		deleteLayout = contentView.findViewById(R.id.btn_count_del);
		doneButton = contentView.findViewById(R.id.btn_count_wc);
		plusView = contentView.findViewById(R.id.btn_count_jia);
		minusView = contentView.findViewById(R.id.btn_count_jian);
		nextSettingIcon = contentView.findViewById(R.id.pb_next_setting);
		nextSettingIcon.setOnClickListener(this.clickListener);
		zeroButton.setOnClickListener(this.clickListener);
		firstCountView.setOnClickListener(this.clickListener);
		secondCountView.setOnClickListener(this.clickListener);
		thirdCountView.setOnClickListener(this.clickListener);
		fourthCountView.setOnClickListener(this.clickListener);
		doneButton.setOnClickListener(this.clickListener);
		deleteLayout.setOnClickListener(this.clickListener);
		plusView.setOnClickListener(this.clickListener);
		minusView.setOnClickListener(this.clickListener);
		settingIcon = contentView.findViewById(R.id.pb_key_setting);
		// The settings icon is the only key handled here rather than by the caller's listener.
		settingIcon.setOnClickListener(view -> openSetting(view));

		// Labels the quick-count keys once at build time; ResetKeyboard labels them again later.
		initFixCountKeys();
	}

	private void openSetting(View view) {
		// "8" opens PbQHTradeKeyBoradSettingActivity, and any other value, null included, opens
		// PbTradeKeyBoradSettingActivity; both pass hyType as the "HyType" extra.
		if ("8".equals(hyType)) {
			Intent intent = new Intent(context,
					PbQHTradeKeyBoradSettingActivity.class);
			intent.putExtra("HyType", hyType);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context,
					PbTradeKeyBoradSettingActivity.class);
			intent.putExtra("HyType", hyType);
			context.startActivity(intent);
		}
	}

	/**
	 * The content view refreshes itself first if it listens for theme changes, then every child is
	 * re-themed, and refreshKeyColors runs last so its backgrounds are the ones that remain.
	 */
	public void onThemeChanged() {
		if (contentView instanceof PbOnThemeChangedListener) {
			((PbOnThemeChangedListener) contentView).onThemeChanged();
		}
		PbViewTools.traversalViewTheme((ViewGroup) contentView);
		refreshKeyColors();
	}

	/**
	 * Digit keys and the 00, delete, plus and minus keys get a state drawable built from c_26_9
	 * and c_26_7. The quick-count keys use c_26_10 in place of c_26_7. Views not found are
	 * skipped, so a layout without one of these ids does not fail here.
	 */
	private void refreshKeyColors() {
		for (TextView digitButton : digitButtons) {
			if (digitButton == null)
				continue;
			digitButton.setBackground(PbThemeManager.getInstance().createStateListDrawable(
					PbThemeManager.getInstance().getColorById("c_26_9"),
					PbThemeManager.getInstance().getColorById("c_26_7")
			));
		}

		View[] viewsxh = { contentView.findViewById(R.id.btn_count_00),
				contentView.findViewById(R.id.btn_count_del),
				contentView.findViewById(R.id.btn_count_jia),
				contentView.findViewById(R.id.btn_count_jian) };
		for (View view : viewsxh) {
			if (view == null)
				continue;
			view.setBackground(PbThemeManager.getInstance().createStateListDrawable(
					PbThemeManager.getInstance().getColorById("c_26_9"),
					PbThemeManager.getInstance().getColorById("c_26_7")
			));
		}

		TextView[] views = {
				contentView.findViewById(R.id.btn_count_first),
				contentView.findViewById(R.id.btn_count_second),
				contentView.findViewById(R.id.btn_count_third),
				contentView.findViewById(R.id.btn_count_fourth) };
		for (View view : views) {
			if (view == null)
				continue;
			view.setBackground(PbThemeManager.getInstance().createStateListDrawable(
					PbThemeManager.getInstance().getColorById("c_26_9"),
					PbThemeManager.getInstance().getColorById("c_26_10")
					));
		}

	}

	/**
	 * INVISIBLE keeps the icon's space in the layout, so the other keys do not shift.
	 */
	public void setSettingVisibility(boolean visibility) {
		if (visibility)
			settingIcon.setVisibility(View.VISIBLE);
		else
			settingIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * 获取数量输入键盘中配置的 手数和仓位类型
	 */
	public void initFixCountKeys() {
		refreshCountLabels();
	}

	/**
	 * key is a clicked view id, and any id other than the four quick keys returns 0. When
	 * "order_count_assets_qh" is true (the default), the result is the stored set_countN value,
	 * with defaults 5, 10, 15 and 20; the hyType suffixes are not used here. Otherwise the result
	 * is barginAmount[0] divided by that key's assets fraction, using integer division.
	 */
	public int getKeyboardOrderCount(int key, int[] barginAmount) {
		boolean isSetQh = PbPreferenceEngine
				.getInstance()
				.getBoolean(
						PbGlobalData.getInstance().getAppPreferenceName(),
						"order_count_assets_qh", true);
		int orderCount = 0;
		if (key == R.id.btn_count_first) {
			if (isSetQh) {
				orderCount = PbPreferenceEngine
						.getInstance()
						.getInt(PbGlobalData.getInstance()
										.getAppPreferenceName(),
								"set_count1", 5);
			} else {
				// A null barginAmount leaves the count at 0 for the first two keys.
				if (barginAmount != null) {
					int qhAssetPreference = PbQHTradeKeyBoradSettingActivity
							.getAssetsFraction("assets_fraction1", 10);
					// Example: barginAmount[0] = 57 with the default fraction 10 gives 57 / 10 =
					// 5.
					orderCount = Math.max(barginAmount[0], barginAmount[0])
							/ qhAssetPreference;
				}
			}
		} else if (key == R.id.btn_count_second) {
			if (isSetQh) {
				orderCount = PbPreferenceEngine
						.getInstance()
						.getInt(PbGlobalData.getInstance()
										.getAppPreferenceName(),
								"set_count2", 10);

			} else {
				if (barginAmount != null) {
					int qhAssetPreference = PbQHTradeKeyBoradSettingActivity
							.getAssetsFraction("assets_fraction2", 8);
					// Example: 57 with the default fraction 8 gives 7, because the remainder is
					// dropped.
					orderCount = Math.max(barginAmount[0], barginAmount[0])
							/ qhAssetPreference;
				}
			}
		} else if (key == R.id.btn_count_third) {
			if (isSetQh) {
				orderCount = PbPreferenceEngine
						.getInstance()
						.getInt(PbGlobalData.getInstance()
										.getAppPreferenceName(),
								"set_count3", 15);

			} else {
				int qhAssetPreference = PbQHTradeKeyBoradSettingActivity
						.getAssetsFraction("assets_fraction3", 5);
				// Example: 100 with the default fraction 5 gives 20.
				orderCount = Math.max(barginAmount[0], barginAmount[0])
						/ qhAssetPreference;
			}
		} else if (key == R.id.btn_count_fourth) {
			if (isSetQh) {
				orderCount = PbPreferenceEngine
						.getInstance()
						.getInt(PbGlobalData.getInstance()
										.getAppPreferenceName(),
								"set_count4", 20);

			} else {
				int qhAssetPreference = PbQHTradeKeyBoradSettingActivity
						.getAssetsFraction("assets_fraction4", 3);
				orderCount = Math.max(barginAmount[0], barginAmount[0])
						/ qhAssetPreference;
			}
		}
		return orderCount;
	}

	/**
	 * Fraction labels appear only when hyType is "8" and the preference is false (its default is
	 * true); every other combination shows fixed counts.
	 */
	private void refreshCountLabels() {
		if ("8".equals(hyType)) {
			boolean isSetQh = PbPreferenceEngine
					.getInstance()
					.getBoolean(
							PbGlobalData.getInstance().getAppPreferenceName(),
							"order_count_assets_qh", true);
			if (isSetQh) {
				setFixCountLabels();
			} else {
				setAssetsFractionLabels();
			}
		} else {
			setFixCountLabels();
		}
	}

	private void setFixCountEnabled(boolean isSetEnable) {
		if ("8".equals(hyType)) {
			boolean isSetQh = PbPreferenceEngine
					.getInstance()
					.getBoolean(
							PbGlobalData.getInstance().getAppPreferenceName(),
							"order_count_assets_qh", true);
			if (isSetQh) {
				setCountKeysEnabled(true);
			} else {
				setCountKeysEnabled(isSetEnable);
			}
		} else {
			setCountKeysEnabled(true);
		}
	}

	/**
	 * The preference keys and defaults (10, 8, 5, 3) match the ones getKeyboardOrderCount uses, so
	 * a key labelled "1/8仓" yields barginAmount[0] / 8.
	 */
	private void setAssetsFractionLabels() {
		int count1 = PbQHTradeKeyBoradSettingActivity.getAssetsFraction(
				"assets_fraction1", 10);
		int count2 = PbQHTradeKeyBoradSettingActivity.getAssetsFraction(
				"assets_fraction2", 8);
		int count3 = PbQHTradeKeyBoradSettingActivity.getAssetsFraction(
				"assets_fraction3", 5);
		int count4 = PbQHTradeKeyBoradSettingActivity.getAssetsFraction(
				"assets_fraction4", 3);
		firstCountView.setText(String.format("1/%d仓", count1));
		secondCountView.setText(String.format("1/%d仓", count2));
		thirdCountView.setText(String.format("1/%d仓", count3));
		fourthCountView.setText(String.format("1/%d仓", count4));
	}

	/**
	 * The enabled state is paired with text colour c_21_1, and the disabled state with c_21_3.
	 */
	private void setCountKeysEnabled(boolean isSetEnable) {
		firstCountView.setEnabled(isSetEnable);
		secondCountView.setEnabled(isSetEnable);
		thirdCountView.setEnabled(isSetEnable);
		fourthCountView.setEnabled(isSetEnable);
		if (isSetEnable) {
			PbThemeManager.getInstance().setTextColor(firstCountView,"c_21_1");
			PbThemeManager.getInstance().setTextColor(secondCountView,"c_21_1");
			PbThemeManager.getInstance().setTextColor(thirdCountView,"c_21_1");
			PbThemeManager.getInstance().setTextColor(fourthCountView,"c_21_1");
		} else {
			PbThemeManager.getInstance().setTextColor(firstCountView,"c_21_3");
			PbThemeManager.getInstance().setTextColor(secondCountView,"c_21_3");
			PbThemeManager.getInstance().setTextColor(thirdCountView,"c_21_3");
			PbThemeManager.getInstance().setTextColor(fourthCountView,"c_21_3");
		}
	}

	private void setFixCountLabels() {
		// These defaults stay in place for any hyType not matched below.
		int count1 = 5;
		int count2 = 10;
		int count3 = 15;
		int count4 = 20;

		// Each matched hyType reads its own four preference keys. "8" uses the plain set_countN
		// keys that getKeyboardOrderCount reads, while "6", "7", "10" and "9" use the _qq, _gjs,
		// _xh and _wp suffixes.
		if (hyType.equalsIgnoreCase("8")) {
			count1 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count1", 5);
			count2 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count2", 10);
			count3 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count3", 15);
			count4 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count4", 20);
		} else if (hyType.equalsIgnoreCase("6")) {
			count1 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count1_qq", 5);
			count2 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count2_qq", 10);
			count3 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count3_qq", 15);
			count4 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count4_qq", 20);
		} else if (hyType.equalsIgnoreCase("7")) {
			count1 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count1_gjs", 5);
			count2 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count2_gjs", 10);
			count3 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count3_gjs", 15);
			count4 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count4_gjs", 20);
		} else if (hyType.equalsIgnoreCase("10")) {
			count1 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count1_xh", 5);
			count2 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count2_xh", 10);
			count3 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count3_xh", 15);
			count4 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count4_xh", 20);
		} else if (hyType.equalsIgnoreCase("9")) {
			count1 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count1_wp", 5);
			count2 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count2_wp", 10);
			count3 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count3_wp", 15);
			count4 = PbPreferenceEngine
					.getInstance()
					.getInt(PbGlobalData.getInstance().getAppPreferenceName(),
							"set_count4_wp", 20);
		}
		// Example: hyType "6" with set_count1_qq stored as 30 gives the first key the label "30手".
		firstCountView.setText(String.format("%d手", count1));
		secondCountView.setText(String.format("%d手", count2));
		thirdCountView.setText(String.format("%d手", count3));
		fourthCountView.setText(String.format("%d手", count4));
	}
}
