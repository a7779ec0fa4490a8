/*
 * Edits the band high/low price setting: an on/off toggle and a percentage chosen on a seek bar.
 * The toggle writes "BandHighLowPriceSetting" and enables or disables the seek bar. Every seek bar
 * change writes "band_highlow_rate_value" immediately, so there is no separate save step. The
 * starting state is read through PbContractDetailUtil, and the back button returns RESULT_OK to
 * the caller.
 */
package com.galrero.pbmobile.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbkit.PbAppConstants;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbBandHighLowPriceSettingActivity extends PbBaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private ToggleButton bandToggle;
    private View rateContainer;
    private SeekBar rateSeekBar;
    private TextView progressView;
    /**
     * Both are filled from the stored settings in initState. bandRate is also updated on every
     * seek bar change.
     */
    boolean bandEnabled = false;
    int bandRate;

    private TextView descriptionView;

    @Override
    public void onPreCreated() {

        super.onPreCreated();

        // initTheme reads rateSeekBar, and initState uses the toggle, the seek bar and the
        // progress text, so both must run after initViews.
        setContentView(R.layout.pb_band_highlow_set_activity);

        initViews();
        initTheme();
        initState();
    }

    private void initViews() {
        backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> onBackClick(v));

        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_band_highlow);
        titleView.setVisibility(View.VISIBLE);


        bandToggle = findViewById(R.id.tb_band_setting);
        // This fires only when the checked state actually changes, which includes the setChecked
        // call in initState when it differs from the layout's initial state. Each time, it writes
        // the value back to preferences and restyles the seek bar.
        bandToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "BandHighLowPriceSetting", true);
                    updateSeekBarState(true);
                } else {
                    PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "BandHighLowPriceSetting", false);
                    updateSeekBarState(false);
                }
            }
        });

        rateContainer = findViewById(R.id.rl_rate_seekbar);
        rateSeekBar = findViewByIdAutoCast(R.id.seekbar_rate);
        progressView = findViewByIdAutoCast(R.id.seekbar_progress);

        rateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic changes are saved too. The showRate
                // call in initState therefore rewrites the stored rate whenever it differs from
                // the bar's starting progress. showRate's own setProgress passes the value the bar
                // already holds, which SeekBar ignores, so this callback does not re-enter.
                showRate(progress);
                bandRate = rateSeekBar.getProgress();
                PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "band_highlow_rate_value", bandRate);
            }
        });

        descriptionView = findViewById(R.id.tv_band_description);
        // The text defines N as the screen's maximum visible K-line count times the band
        // percentage, with the %d value as the lower bound and half the visible count as the upper
        // bound. For example, 100 visible bars at 10% gives N = 10.
        String decriptionTemplate = "N = 当前屏幕最大可显示K线根数 * 波段百分比\nN的取值范围：\n%d <= N <= 当前屏幕最大可显示K线根数 / 2\n波段高点：当前K线最高价高于前N根，高于后N根\n波段低点：当前K线最低价低于前N根，低于后N根";
        String string = String.format(decriptionTemplate, PbAppConstants.MIN_BAND_KLINE_NUM);
        descriptionView.setText(string);
    }

    private void onBackClick(View v) {
        // RESULT_OK is set before finish so that a caller that started this page for result
        // receives it.
        setResult(RESULT_OK);
        finish();
    }

    private void initTheme() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_band_set, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_band_set_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_band_set_field_up, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_band_set_field_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rlayout_band_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_band_field, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.seekbar_progress, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_band_description, "c_1_6");

        // In the black theme the seek bar gets the theme2 drawables here. updateSeekBarState,
        // called from initState right after, chooses the drawable set again according to the
        // enabled state.
        if (PbThemeManager.getInstance().isBlackTheme()) {
            rateSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_progress_theme2));
            rateSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_thumb_theme2));
        }
    }

    private void initState() {

        // The toggle is set before the rate is shown, so the seek bar is already enabled or
        // disabled when its progress is applied.
        bandEnabled = PbContractDetailUtil.isBandHighLowPriceOpen();
        if (bandEnabled) {
            bandToggle.setChecked(true);
            updateSeekBarState(true);
        } else {
            bandToggle.setChecked(false);
            updateSeekBarState(false);
        }
        bandRate = PbContractDetailUtil.getBandHighLowPriceBandRate();
        showRate(bandRate);
    }

    private void showRate(int rate) {
        // For example, a rate of 15 becomes "15%". The same value is pushed to the seek bar so the
        // text and the bar agree.
        String rateStr = String.format("%s", String.valueOf(rate)) + "%";
        progressView.setText(rateStr);
        rateSeekBar.setProgress(rate);
    }

    /**
     * When enabled, the progress text uses colour id c_1_6 and the seek bar uses the normal
     * drawables. When disabled, they use c_1_9 and the disable drawables. Each branch picks theme2
     * drawables for the black theme and theme1 otherwise.
     */
    private void updateSeekBarState(boolean enabled) {
        if (enabled) {
            rateSeekBar.setEnabled(true);
            PbThemeManager.getInstance().setTextColor(progressView, "c_1_6");
            if (PbThemeManager.getInstance().isBlackTheme()) {
                rateSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_progress_theme2));
                rateSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_thumb_theme2));
            } else {
                rateSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_progress_theme1));
                rateSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_thumb_theme1));
            }
        } else {
            rateSeekBar.setEnabled(false);
            PbThemeManager.getInstance().setTextColor(progressView, "c_1_9");
            if (PbThemeManager.getInstance().isBlackTheme()) {
                rateSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_disable_progress_theme2));
                rateSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_disable_thumb_theme2));
            } else {
                rateSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_disable_progress_theme1));
                rateSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_disable_thumb_theme1));
            }
        }
    }
}
