/*
 * Lets the user choose between continuous and interval alert ringing and, for interval mode, the
 * repeat interval in seconds. onPreCreated inflates the layout, then runs initViews,
 * initViewColors and initData in that order, because the last two use the view fields that
 * initViews fills. The mode and the interval are read from and written back to the
 * "MySettingConfig" preference store. Each radio change and each seek bar move is saved at once,
 * so nothing is saved on exit. Continuous mode disables the seek bar through updateSeekBarState,
 * and interval mode enables it.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbkit.PbAppConstants;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbAlertRingModeSettingActivity extends PbBaseActivity {
    // seek bar progress 0 stands for an interval of 10 seconds
    private static final int PROGRESS_OFFSET = 10;
    /**
     * Mirrors the stored ring mode, where true means continuous ringing; initData overwrites this
     * initial value and assumes continuous when nothing has been saved yet.
     */
    boolean isContinuousMode = false;
    private TextView ringModeLabel;
    private SeekBar intervalSeekBar;
    private TextView progressText;
    RadioGroup ringModeGroup;
    RadioButton continuousButton;
    RadioButton intervalButton;
    private ImageView backButton;
    private TextView titleView;


    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_alert_ring_mode_activity);
        initViews();
        initViewColors();
        initData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener((v) -> onBackClick(v));

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_Alert_Setting_mode);
        titleView.setVisibility(View.VISIBLE);

        ringModeLabel = (TextView) findViewByIdAutoCast(R.id.alert_ring_mode_field);
        intervalSeekBar = (SeekBar) findViewByIdAutoCast(R.id.seekbar_time);
        progressText = (TextView) findViewByIdAutoCast(R.id.seekbar_progress);
        ringModeGroup = (RadioGroup) findViewByIdAutoCast(R.id.rgroup_ring_mode_setting);
        continuousButton = (RadioButton) findViewByIdAutoCast(R.id.rb_continuous_alert);
        intervalButton = (RadioButton) findViewByIdAutoCast(R.id.rb_interval_alert);

        //set listener;
        ringModeGroup.setOnCheckedChangeListener((group, checkId) -> onRingModeChanged(group, checkId));
        // The seek bar reports raw progress starting at 0, and the listener shifts it by
        // PROGRESS_OFFSET so that both the label and the stored value are in seconds.
        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 20 becomes 30, is shown as 30 with the 秒 suffix, and is saved
                // as 30. Because the start and stop callbacks are empty, the value is saved on
                // every step of a drag rather than only when the drag ends.
                int curProgress = progress + PROGRESS_OFFSET;
                //text field
                progressText.setText(String.format("%s秒", String.valueOf(curProgress)));

                //save back
                PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "alert_setting_ring_interval_value", curProgress);
            }
        });
    }


    /**
     * The header arrow sets RESULT_OK before finishing, so the caller receives an OK result when
     * the page is left this way.
     */
    private void onBackClick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Runs for every check change in the radio group. The checked button gets theme color c_1_5
     * and the other gets c_1_7. The seek bar is enabled only for interval mode, and the new mode
     * is saved at once as a boolean, true for continuous.
     */
    private void onRingModeChanged(RadioGroup group, int checkId) {
        if (checkId == R.id.rb_continuous_alert) {
            continuousButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
            intervalButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            isContinuousMode = true;
            updateSeekBarState(false);
        } else {
            intervalButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
            continuousButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            isContinuousMode = false;
            updateSeekBarState(true);
        }
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "alert_setting_ring_mode", isContinuousMode);
    }

    /**
     * Applies theme colors to the page backgrounds, divider lines and label texts. The black-theme
     * seek bar drawables set here are replaced again when initData calls updateSeekBarState
     * afterwards, so the final look of the bar depends on the mode.
     */
    private void initViewColors() {
        //background color
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_alert_ring_mode_ll, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_alert_ring_mode_head, "c_2_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_alert_ring_mode_setting_ll, "c_4_15");
        PbThemeManager.getInstance().setTextColor(ringModeLabel, "c_1_6");

        PbThemeManager.getInstance().setTextColor(progressText, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.alert_ring_mode_line_up, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.alert_ring_mode_line_down, "c_4_14");
        if (PbThemeManager.getInstance().isBlackTheme()) {
            intervalSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_progress_theme2));
            intervalSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_thumb_theme2));
        }

    }

    /**
     * Switches the interval seek bar between its active and disabled look, changing the enabled
     * flag and the drawables together. The theme2 drawables are used for the black theme and the
     * theme1 drawables otherwise. When the bar is disabled, the progress text is greyed with
     * c_1_9.
     */
    private void updateSeekBarState(boolean enabled) {
        if (enabled) {
            intervalSeekBar.setEnabled(true);
            PbThemeManager.getInstance().setTextColor(progressText, "c_1_6");
            if (PbThemeManager.getInstance().isBlackTheme()) {
                intervalSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_progress_theme2));
                intervalSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_thumb_theme2));
            } else {
                intervalSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_progress_theme1));
                intervalSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_thumb_theme1));
            }

        } else {
            intervalSeekBar.setEnabled(false);
            PbThemeManager.getInstance().setTextColor(progressText, "c_1_9");
            if (PbThemeManager.getInstance().isBlackTheme()) {
                intervalSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_disable_progress_theme2));
                intervalSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_disable_thumb_theme2));
            } else {
                intervalSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_disable_progress_theme1));
                intervalSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_disable_thumb_theme1));
            }
        }
    }

    /**
     * Restores the saved state into the views. A missing mode defaults to continuous, and a
     * missing interval defaults to PbAppConstants.DEFAULT_ALERT_INTERVAL. Checking a radio button
     * here can also reach the group listener set in initViews, which then saves the same mode
     * back.
     */
    private void initData() {
        //data list
        isContinuousMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_ring_mode", true);
        if (isContinuousMode) {
            continuousButton.setChecked(true);
            updateSeekBarState(false);
        } else {
            intervalButton.setChecked(true);
            updateSeekBarState(true);
        }

        int interval = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "alert_setting_ring_interval_value", PbAppConstants.DEFAULT_ALERT_INTERVAL);
        progressText.setText(String.format("%s秒", String.valueOf(interval)));
        // Reverses the offset used in onProgressChanged: a stored 30 becomes progress 20. The
        // listener is already attached, so if this changes the progress it writes the same
        // interval back.
        intervalSeekBar.setProgress(interval - PROGRESS_OFFSET);
    }
}
