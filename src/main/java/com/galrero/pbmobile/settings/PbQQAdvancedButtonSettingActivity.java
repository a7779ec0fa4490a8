/*
 * Lets the user pick one of two layouts for the advanced trade buttons, previewed as the mode A
 * and mode B rows. The start state is read from GaoJiButtonUiMode in MySettingConfig, with 0 when
 * the value is unset. This activity only reads that preference. Every exit, whether the back
 * arrow, the back key or tapping a mode, goes through saveModeAndFinish, which returns the chosen
 * mode under the same key in the result extras with result code 1.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

public class PbQQAdvancedButtonSettingActivity extends PbBaseActivity implements View.OnClickListener {

	private TextView titleView;
	private ImageView backButton;

	private LinearLayout modeALayout;
	private LinearLayout modeBLayout;

	private ImageView modeAIcon;
	private ImageView modeBIcon;

	/**
	 * These values match what is stored under GaoJiButtonUiMode, where an unset preference reads
	 * as 0 and so as mode A.
	 */
	private static final int MODE_A = 0x00;
	private static final int MODE_B = 0x01;

	/**
	 * Starts at -1 so the first selectMode call with 0 or 1 always differs from it and sets the
	 * icons. A stored value other than 0 or 1 leaves it at -1 with neither icon selected, and -1
	 * is then what the activity returns.
	 */
	private int selectedMode = -1;

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_my_trade_setting_advanced_mode_choose_activity);
		// Views must be bound before initData, because selectMode touches modeAIcon and
		// modeBIcon.
		initViews();
		initData();
		initViewColors();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleView.setText(R.string.IDS_QingXuanZe);
		titleView.setVisibility(View.VISIBLE);

		modeALayout = (LinearLayout) findViewById(R.id.llayout_advanced_modeA);
		modeBLayout = (LinearLayout) findViewById(R.id.llayout_advanced_modeB);
		modeALayout.setOnClickListener(this);
		modeBLayout.setOnClickListener(this);

		modeAIcon = (ImageView) findViewById(R.id.iv_select_modeA);
		modeBIcon = (ImageView) findViewById(R.id.iv_select_modeB);
	}

	private void initData() {
		int savedModel = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "GaoJiButtonUiMode", 0);
		selectMode(savedModel);
	}

	private void initViewColors() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_qq_advanced_mode, "c_4_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_advanced_type_title, "c_2_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.divider_gjlx, "c_4_14");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.llayout_advanced_modeA, "c_4_15");

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_btn_1_modeA, "c_1_5");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_btn_2_modeA, "c_1_5");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_btn_3_modeA, "c_1_5");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_btn_4_modeA, "c_1_5");

		// Mode A's preview alternates the two button backgrounds as 6_1, 6_2, 6_1, 6_2, while mode
		// B below pairs them as 6_1, 6_1, 6_2, 6_2.
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.tv_btn_1_modeA, "c_6_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.tv_btn_2_modeA, "c_6_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.tv_btn_3_modeA, "c_6_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.tv_btn_4_modeA, "c_6_2");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_modeA, "c_4_14");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.llayout_advanced_modeB, "c_4_15");

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_btn_1_modeB, "c_1_5");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_btn_2_modeB, "c_1_5");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_btn_3_modeB, "c_1_5");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_btn_4_modeB, "c_1_5");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.tv_btn_1_modeB, "c_6_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.tv_btn_2_modeB, "c_6_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.tv_btn_3_modeB, "c_6_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.tv_btn_4_modeB, "c_6_2");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_modeB, "c_4_14");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_public_head_left_back) {
			// Leaving by the back arrow returns the current mode unchanged.
			saveModeAndFinish(selectedMode);
		} else if (id == R.id.llayout_advanced_modeA) {
			// Tapping a mode selects it and returns it at once, with no separate confirm step.
			selectMode(MODE_A);
			saveModeAndFinish(selectedMode);
		} else if (id == R.id.llayout_advanced_modeB) {
			selectMode(MODE_B);
			saveModeAndFinish(selectedMode);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key also returns the current mode, and the event is still passed to the
			// superclass afterwards.
			saveModeAndFinish(selectedMode);
		}

		return super.onKeyDown(keyCode, event);
	}

	private void selectMode(int mode) {
		switch (mode) {
		case MODE_A:
			// Only a change of mode touches the icons, so selecting the current mode again does
			// nothing.
			if (mode != selectedMode) {
				selectedMode = mode;
				modeAIcon.setSelected(true);
				modeBIcon.setSelected(false);
			}

			break;
		case MODE_B:
			if (mode != selectedMode) {
				selectedMode = mode;
				modeBIcon.setSelected(true);
				modeAIcon.setSelected(false);
			}
			break;
		default:
			break;
		}
	}

	private void saveModeAndFinish(int mode) {
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putInt("GaoJiButtonUiMode", mode);
		intent.putExtras(bundle);

		// Result code 1 is used for every exit, so the caller can tell choices apart only by the
		// extra.
		setResult(1, intent);
		finish();
	}

	PbHandler messageHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle == null)
				return;
			boolean isPreHandleMessage = preHandleMessage(msg);
			if (!isPreHandleMessage) {
				return;
			}
			bundle.getInt("reservId");
			bundle.getInt("functionNO");
			JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
			switch (msg.what) {

			default:
				break;
			}
		}
	};
}
