/*
 * A detail page for one alert type, with a vibration switch and a row that shows the chosen ring
 * and opens the ring picker. The caller supplies, as intent extras, the preference keys of the
 * vibration and ringing switches, the alert type and an optional title. loadSettings fills the
 * switch and the ring name from "MySettingConfig". It runs at start and again whenever the picker
 * returns, so changes made there show up here.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.OneTimeClickListener;
import com.galrero.pbmobile.customui.Pb_alert_mode_layout;
import com.galrero.pbmobile.utils.PbRingUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbAlertRingVibSettingActivity extends PbBaseActivity {
    /**
     * This request code opens PbAlertRingSelectionActivity; onActivityResult does not check it and
     * reloads on any result.
     */
    public static int RING_SELECTION = 1526;

    private ImageView backButton;
    private TextView titleView;
    Pb_alert_mode_layout vibToggleLayout;
    RelativeLayout ringSelectionRow;
    TextView ringTypeLabel;
    TextView ringNameText;

    private String ringFromKey;
    private String vibEnabledKey;
    private int settingType;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_alert_ring_vib_activity);
        initViews();
        initViewColors();
        loadSettings();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener((v) -> onBackClick(v));

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_Alert_setting_detail);
        titleView.setVisibility(View.VISIBLE);

        vibToggleLayout = (Pb_alert_mode_layout) findViewByIdAutoCast(R.id.pb_alert_vib_setting);
        ringTypeLabel = (TextView) findViewByIdAutoCast(R.id.alert_ring_type_field);
        ringNameText = (TextView) findViewByIdAutoCast(R.id.alert_ring_type_name);

        // An optional title extra replaces the default heading.
        String name = getIntent().getStringExtra(PbAlertSettingActivity.PB_ALERT_VIB_TITLE);
        if (name != null) {
            titleView.setText(name);
        }

        ringFromKey = getIntent().getStringExtra(PbAlertSettingActivity.PB_ALERT_RING_FROM);
        vibEnabledKey = getIntent().getStringExtra(PbAlertSettingActivity.PB_ALERT_VIB_FROM);
        settingType = getIntent().getIntExtra(PbAlertSettingActivity.PB_ALERT_SETTING_TYPE, 1205);

        // The vibration switch is saved only when the caller supplied its key; without a key,
        // toggling it stores nothing.
        if (vibEnabledKey != null) {
            vibToggleLayout.setTb2CheckListener((btn, checked) -> onVibToggleChanged(btn, checked));
        }
        ringSelectionRow = (RelativeLayout) findViewByIdAutoCast(R.id.alert_ring_vib_rl);
        ringSelectionRow.setOnClickListener(new OneTimeClickListener((v) -> onRingSelectionClick(v)));
    }

    private void onBackClick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onVibToggleChanged(CompoundButton btn, boolean checked) {
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", vibEnabledKey, checked);
    }

    /**
     * Passes on the same ring-switch key and alert type, so the picker reads and writes the same
     * preferences this page shows.
     */
    private void onRingSelectionClick(View v) {
        Intent intent = new Intent(this, PbAlertRingSelectionActivity.class);
        intent.putExtra(PbAlertSettingActivity.PB_ALERT_RING_FROM, ringFromKey);
        intent.putExtra(PbAlertSettingActivity.PB_ALERT_SETTING_TYPE, settingType);
        this.startActivityForResult(intent, RING_SELECTION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result, including a cancelled one, because the picker saves its changes
        // as they happen.
        loadSettings();
    }

    private void initViewColors() {
        //background color
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_alert_ring_vib_ll, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_alert_ring_vib_head, "c_2_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.alert_ring_vib_rl, "c_4_15");
        PbThemeManager.getInstance().setTextColor(ringTypeLabel, "c_1_6");
        PbThemeManager.getInstance().setTextColor(ringNameText, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.alert_ring_item_line, "c_4_14");
    }

    /**
     * When nothing is stored, vibration defaults to on and ringing to off. With ringing off, the
     * row shows the ring-off text instead of a name. Otherwise the stored ring value for this
     * alert type is turned into its display name through PbRingUtils.
     */
    private void loadSettings() {
        boolean isVibSetting = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", vibEnabledKey, true);
        vibToggleLayout.setTB2Checked(isVibSetting);

        boolean isRingSetting = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", ringFromKey, false);
        if (!isRingSetting) {
            ringNameText.setText(getText(R.string.IDS_Alert_ring_off));
        } else {
            String rs = PbRingUtils.getPrefRingSettingType(settingType);
            String name = PbPreferenceEngine.getInstance().getString("MySettingConfig", rs, "");
            ringNameText.setText(PbRingUtils.getInstance().getShowName(name));
        }

    }

}
