/*
 * Shows the alert settings page: six alert rows, each with a TB1 switch that shows its *_ring_on
 * preference and a TB2 switch that shows its *_vib_open preference, plus a row that summarises the
 * ring mode. Every value is read from the "MySettingConfig" preferences at startup. Tapping a row
 * opens a detail activity for result and hands it the preference key names to edit. When that
 * activity returns, onActivityResult re-reads the same keys to redraw the row. The key strings in
 * the open methods, initSwitches and onActivityResult must stay identical, or a row will show
 * stale values.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbkit.PbAppConstants;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.Pb_alert_mode_layout;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbAlertSettingActivity extends PbBaseActivity {

    //BEGIN PRAGMA INTERFACES
    public interface REQUEST_CODE {
        int RING_MODE = 1129;
        int ENTRUST = 1205;
        int DEALING = 1206;
        int CANCEL = 1207;
        int PRICE_WARNING = 1208;
        int NETWORK = 1209;
        int CONDITION = 1210;
    }

    //END PRAGMA INTERFACES

    public static String PB_ALERT_SETTING_TYPE = "ring_alert_setting_type";
    /**
     * Extra names shared with the detail screens. VIB_TITLE carries the row's label. RING_FROM and
     * VIB_FROM carry the preference key names to edit, not the switch values.
     */
    public static String PB_ALERT_VIB_TITLE = "title";
    public static String PB_ALERT_RING_FROM = "ring_alert_setting_from";
    public static String PB_ALERT_VIB_FROM = "vib_alert_setting_from";
    /**
     * One row per alert kind. Each is assigned in initViews and read again in initSwitches and
     * onActivityResult, so both of those rely on initViews having run.
     */
    Pb_alert_mode_layout entrustSettingLayout;
    Pb_alert_mode_layout dealSettingLayout;
    Pb_alert_mode_layout cancelSettingLayout;
    Pb_alert_mode_layout priceWarningSettingLayout;
    Pb_alert_mode_layout networkSettingLayout;
    Pb_alert_mode_layout conditionSettingLayout;
    /**
     * modeLayout opens the ring-mode screen, and intervalField shows the text built by
     * updateIntervalText.
     */
    RelativeLayout modeLayout;
    TextView intervalField;
    TextView modeTitle;
    private ImageView backButton;
    private TextView titleView;

    @Override
    public void onPreCreated() {

        super.onPreCreated();

        // The layout must be set before initViews looks views up. initTheme and initSwitches both
        // use fields that initViews assigns, so running either one first would throw
        // NullPointerException.
        setContentView(R.layout.pb_alert_setting_activity);
        initViews();
        initTheme();
        initSwitches();
    }

    private void initViews() {
        backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> onBackClick(v));

        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_Alert_Setting);
        titleView.setVisibility(View.VISIBLE);

        entrustSettingLayout = findViewByIdAutoCast(R.id.pb_alert_entrust_setting);
        dealSettingLayout = findViewByIdAutoCast(R.id.pb_alert_deal_setting);
        cancelSettingLayout = findViewByIdAutoCast(R.id.pb_alert_cancel_setting);
        priceWarningSettingLayout = findViewByIdAutoCast(R.id.pb_alert_price_warning_setting);
        networkSettingLayout = findViewByIdAutoCast(R.id.pb_alert_network_setting);
        conditionSettingLayout = findViewByIdAutoCast(R.id.pb_alert_condition_setting);

        intervalField = findViewByIdAutoCast(R.id.alert_interval_field);
        modeTitle = findViewByIdAutoCast(R.id.alert_mode_item_title);
        // The label set here is read back with getTextField in each open method and sent as the
        // detail screen's title, so a row and its detail screen always share one title.
        entrustSettingLayout.setTextFiled(getString(R.string.IDS_Alert_Setting_entrust));
        dealSettingLayout.setTextFiled(getString(R.string.IDS_Alert_Setting_deal));
        cancelSettingLayout.setTextFiled(getString(R.string.IDS_Alert_Setting_cancel));
        networkSettingLayout.setTextFiled(getString(R.string.IDS_Alert_Setting_network_break));
        conditionSettingLayout.setTextFiled(getString(R.string.IDS_Alert_Setting_condition_trigger));
        priceWarningSettingLayout.setTextFiled(getString(R.string.IDS_Alert_Setting_price_warning));

        // Rows are hidden when the global data reports the feature as unsupported. Their switches
        // are still loaded in initSwitches and their click listeners still attached, but a GONE
        // view cannot be tapped.
        if (!PbGlobalData.getInstance().checkAlertTradeSupport(-1, -1)) {
            priceWarningSettingLayout.setVisibility(View.GONE);
        }
        if (!PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1)) {
            conditionSettingLayout.setVisibility(View.GONE);
        }

        entrustSettingLayout.setClickable(false, false);
        dealSettingLayout.setClickable(false, false);
        cancelSettingLayout.setClickable(false, false);
        priceWarningSettingLayout.setClickable(false, false);
        networkSettingLayout.setClickable(false, false);
        conditionSettingLayout.setClickable(false, false);

        modeLayout = findViewByIdAutoCast(R.id.alert_mode_rl);

        // Each listener opens a separate screen for result, and the request code it uses decides
        // which branch of onActivityResult refreshes the display.
        modeLayout.setOnClickListener(v -> openRingModeSetting(v));
        entrustSettingLayout.setOnClickListener(v -> openEntrustSetting(v));
        dealSettingLayout.setOnClickListener(v -> openDealSetting(v));
        cancelSettingLayout.setOnClickListener(v -> openCancelSetting(v));
        priceWarningSettingLayout.setOnClickListener(v -> openPriceWarningSetting(v));
        networkSettingLayout.setOnClickListener(v -> openNetworkSetting(v));
        conditionSettingLayout.setOnClickListener(v -> openConditionSetting(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * The ring-mode screen gets no extras. On return, only the interval text is refreshed.
     */
    private void openRingModeSetting(View v) {
        Intent intent = new Intent(PbAlertSettingActivity.this, PbAlertRingModeSettingActivity.class);
        startActivityForResult(intent, REQUEST_CODE.RING_MODE);
    }

    /**
     * Passes the names of the two preferences, not their values, so one shared detail screen can
     * edit any row. onActivityResult reads back exactly these keys under ENTRUST. The same code is
     * sent as both the type extra and the request code.
     */
    private void openEntrustSetting(View v) {
        Intent intent = new Intent(PbAlertSettingActivity.this, PbAlertRingVibSettingActivity.class);
        intent.putExtra(PB_ALERT_VIB_TITLE, entrustSettingLayout.getTextField());
        intent.putExtra(PB_ALERT_RING_FROM, "alert_setting_entrust_ring_on");
        intent.putExtra(PB_ALERT_VIB_FROM, "alert_setting_entrust_vib_open");
        intent.putExtra(PB_ALERT_SETTING_TYPE, REQUEST_CODE.ENTRUST);
        startActivityForResult(intent, REQUEST_CODE.ENTRUST);
    }

    /**
     * Same pattern as openEntrustSetting, with the deal keys and the DEALING code.
     */
    private void openDealSetting(View v) {
        Intent intent = new Intent(PbAlertSettingActivity.this, PbAlertRingVibSettingActivity.class);
        intent.putExtra(PB_ALERT_VIB_TITLE, dealSettingLayout.getTextField());
        intent.putExtra(PB_ALERT_RING_FROM, "alert_setting_deal_ring_on");
        intent.putExtra(PB_ALERT_VIB_FROM, "alert_setting_deal_vib_open");
        intent.putExtra(PB_ALERT_SETTING_TYPE, REQUEST_CODE.DEALING);
        startActivityForResult(intent, REQUEST_CODE.DEALING);
    }

    /**
     * Same pattern, with the cancel keys and the CANCEL code.
     */
    private void openCancelSetting(View v) {
        Intent intent = new Intent(PbAlertSettingActivity.this, PbAlertRingVibSettingActivity.class);
        intent.putExtra(PB_ALERT_VIB_TITLE, cancelSettingLayout.getTextField());
        intent.putExtra(PB_ALERT_RING_FROM, "alert_setting_cancel_ring_on");
        intent.putExtra(PB_ALERT_VIB_FROM, "alert_setting_cancel_vib_open");
        intent.putExtra(PB_ALERT_SETTING_TYPE, REQUEST_CODE.CANCEL);
        startActivityForResult(intent, REQUEST_CODE.CANCEL);
    }

    /**
     * The key prefix here is alert_setting_price, not price_warning, matching the reads in
     * onActivityResult and initSwitches.
     */
    private void openPriceWarningSetting(View v) {
        Intent intent = new Intent(PbAlertSettingActivity.this, PbAlertRingVibSettingActivity.class);
        intent.putExtra(PB_ALERT_VIB_TITLE, priceWarningSettingLayout.getTextField());
        intent.putExtra(PB_ALERT_RING_FROM, "alert_setting_price_ring_on");
        intent.putExtra(PB_ALERT_VIB_FROM, "alert_setting_price_vib_open");
        intent.putExtra(PB_ALERT_SETTING_TYPE, REQUEST_CODE.PRICE_WARNING);

        startActivityForResult(intent, REQUEST_CODE.PRICE_WARNING);
    }

    private void openNetworkSetting(View v) {

        // Same pattern, with the network keys and the NETWORK code.
        Intent intent = new Intent(PbAlertSettingActivity.this, PbAlertRingVibSettingActivity.class);
        intent.putExtra(PB_ALERT_VIB_TITLE, networkSettingLayout.getTextField());
        intent.putExtra(PB_ALERT_RING_FROM, "alert_setting_network_ring_on");
        intent.putExtra(PB_ALERT_VIB_FROM, "alert_setting_network_vib_open");
        intent.putExtra(PB_ALERT_SETTING_TYPE, REQUEST_CODE.NETWORK);

        startActivityForResult(intent, REQUEST_CODE.NETWORK);
    }

    private void openConditionSetting(View v) {
        // Same pattern, with the condition keys and the CONDITION code.
        Intent intent = new Intent(PbAlertSettingActivity.this, PbAlertRingVibSettingActivity.class);
        intent.putExtra(PB_ALERT_VIB_TITLE, conditionSettingLayout.getTextField());
        intent.putExtra(PB_ALERT_RING_FROM, "alert_setting_condition_ring_on");
        intent.putExtra(PB_ALERT_VIB_FROM, "alert_setting_condition_vib_open");
        intent.putExtra(PB_ALERT_SETTING_TYPE, REQUEST_CODE.CONDITION);

        startActivityForResult(intent, REQUEST_CODE.CONDITION);
    }

    //set the activity switch values after returning from the sub Activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not checked. Every return from a detail screen, including
        // backing out, re-reads the preferences, so the row shows whatever was last saved.
        switch (requestCode) {
            case REQUEST_CODE.RING_MODE:
                updateIntervalText();
                break;
            case REQUEST_CODE.ENTRUST:
                // The defaults mirror initSwitches: vibrate true and ring false when a key was
                // never written. A different default here would make a row flip after visiting a
                // screen that saved nothing.
                entrustSettingLayout.setTB2Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_entrust_vib_open", true));
                entrustSettingLayout.setTB1Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_entrust_ring_on", false));
                break;
            case REQUEST_CODE.DEALING:
                dealSettingLayout.setTB2Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_deal_vib_open", true));
                dealSettingLayout.setTB1Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_deal_ring_on", false));
                break;
            case REQUEST_CODE.CANCEL:
                cancelSettingLayout.setTB2Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_cancel_vib_open", true));
                cancelSettingLayout.setTB1Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_cancel_ring_on", false));
                break;
            case REQUEST_CODE.PRICE_WARNING:
                priceWarningSettingLayout.setTB2Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_price_vib_open", true));
                priceWarningSettingLayout.setTB1Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_price_ring_on", false));
                break;
            case REQUEST_CODE.NETWORK:
                networkSettingLayout.setTB2Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_network_vib_open", true));
                networkSettingLayout.setTB1Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_network_ring_on", false));
                break;
            case REQUEST_CODE.CONDITION:
                conditionSettingLayout.setTB2Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_condition_vib_open", true));
                conditionSettingLayout.setTB1Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_condition_ring_on", false));
                // This branch also refreshes the interval text, unlike the other row branches.
                updateIntervalText();
                break;

            default:
                break;
        }
    }

    /**
     * Colours come from theme colour ids that PbThemeManager resolves. modeTitle and intervalField
     * must already be assigned, which is why this runs after initViews.
     */
    private void initTheme() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_alert_setting_ll, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_alert_setting_head, "c_2_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.alert_mode_rl, "c_4_15");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.alert_mode_ring_line_up, "c_4_2");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.alert_mode_ring_line_down, "c_4_14");
        PbThemeManager.getInstance().setTextColor(modeTitle, "c_1_6");
        PbThemeManager.getInstance().setTextColor(intervalField, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.alert_mode_item_line, "c_4_14");
    }

    /**
     * Loads both switches of every row, hidden ones included, using the same keys and defaults as
     * onActivityResult, then fills the interval text.
     */
    private void initSwitches() {
        entrustSettingLayout.setTB2Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_entrust_vib_open", true));
        dealSettingLayout.setTB2Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_deal_vib_open", true));
        cancelSettingLayout.setTB2Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_cancel_vib_open", true));
        priceWarningSettingLayout.setTB2Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_price_vib_open", true));
        networkSettingLayout.setTB2Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_network_vib_open", true));
        conditionSettingLayout.setTB2Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_condition_vib_open", true));

        entrustSettingLayout.setTB1Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_entrust_ring_on", false));
        dealSettingLayout.setTB1Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_deal_ring_on", false));
        cancelSettingLayout.setTB1Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_cancel_ring_on", false));
        priceWarningSettingLayout.setTB1Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_price_ring_on", false));
        networkSettingLayout.setTB1Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_network_ring_on", false));
        conditionSettingLayout.setTB1Checked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_condition_ring_on", false));

        updateIntervalText();
    }

    private void updateIntervalText() {
        // When the flag is true, which is also the default if it was never stored, the page shows
        // the fixed IDS_Alert_Ring_MODE_CON string. When it is false, the stored interval is shown
        // instead, falling back to PbAppConstants.DEFAULT_ALERT_INTERVAL.
        boolean continueFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_ring_mode", true);
        if (continueFlag) {
            intervalField.setText(getString(R.string.IDS_Alert_Ring_MODE_CON));
        } else {
            int intervalValue = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "alert_setting_ring_interval_value", PbAppConstants.DEFAULT_ALERT_INTERVAL);
            String valueStr = String.valueOf(intervalValue);
            // For example, a stored interval of 5 gives 间隔提醒5秒. The number is shown as stored,
            // with no range check here.
            String intervalText = "间隔提醒" + valueStr + "秒";
            intervalField.setText(intervalText);
        }
    }
}
