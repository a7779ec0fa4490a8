/*
 * Shows settings for the outer-market quote account: a header title, a switch-account row, save
 * and auto-login toggles, and a buy-account row. initViews reads the login state once into
 * loggedIn, and the save and auto-login rows are shown with their listeners only when logged in.
 * The toggles keep one rule, persisted in PbGlobalData: turning auto-login on turns saving on, and
 * turning saving off turns auto-login off. Switching accounts asks for confirmation, then clears
 * saved login data when logged in, schedules a restart after 500 ms and exits the app.
 */
package com.galrero.pbmobile.settings;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbkit.config.system.PbHQConfigJson;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbAppTools;

/**
 * @description 外盘行情账户设置界面
 **/
public class PbWaiPanHQSettingActivity extends PbBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ToggleButton autoLoginToggle;
    private ToggleButton saveAccountToggle;
    private boolean loggedIn;
    private View switchAccountRow;
    private View autoLoginRow;
    private View autoLoginSeparator;
    private View saveAccountRow;
    private View saveAccountSeparator;
    private View buyAccountRow;
    private TextView buyAccountText;
    private View buyAccountSeparator;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout is set before initViews, whose findViewById calls need it inflated.
        setContentView(R.layout.pb_wp_hq_account_setting_activity);
        initViews();
        initViewColors();
    }

    private void initViews() {
        switchAccountRow = findViewById(R.id.rlayout_switch_hq_account);
        switchAccountRow.setOnClickListener(this);

        autoLoginToggle = (ToggleButton) findViewById(R.id.tb_auto_login);
        saveAccountToggle = (ToggleButton) findViewById(R.id.tb_save_account);

        saveAccountRow = findViewById(R.id.rlayout_save_account);
        saveAccountSeparator = findViewById(R.id.sep_line_save_account);
        autoLoginRow = findViewById(R.id.rlayout_auto_login);
        autoLoginSeparator = findViewById(R.id.sep_line_auto_login);
        buyAccountRow = findViewById(R.id.rlayout_buy_hq_account);
        buyAccountText = (TextView) findViewById(R.id.tv_buy_hq_account);
        buyAccountSeparator = findViewById(R.id.sep_line_buy_hq_account);
        TextView textName;
        textName = (TextView) (findViewById(R.id.tv_public_head_middle_name));
        textName.setVisibility(View.VISIBLE);
        View imgLeft = findViewById(R.id.img_public_head_left_back);
        imgLeft.setVisibility(View.VISIBLE);
        imgLeft.setOnClickListener(this);

        // Captured once here; the switch-account confirm uses this value, not a fresh check.
        loggedIn = PbGlobalData.getInstance().isHQAccLogin();
        if (loggedIn) {
            String loginTitle = "行情账户";
            loginTitle = loginTitle + "（" + PbGlobalData.getInstance().getJGAccount() + "）";
            textName.setText(loginTitle);

            // The listeners are attached before the saved states are restored, so each setChecked
            // that changes a toggle runs onCheckedChanged; a saved "save" flag of true rewrites
            // the account file from the current account and password.
            autoLoginToggle.setOnCheckedChangeListener(this);
            saveAccountToggle.setOnCheckedChangeListener(this);
            saveAccountRow.setVisibility(View.VISIBLE);
            saveAccountSeparator.setVisibility(View.VISIBLE);
            autoLoginRow.setVisibility(View.VISIBLE);
            autoLoginSeparator.setVisibility(View.VISIBLE);
            buyAccountRow.setVisibility(View.GONE);
            buyAccountSeparator.setVisibility(View.GONE);
            saveAccountToggle.setChecked(PbGlobalData.getInstance().isSaveLoginHQInfo());
            autoLoginToggle.setChecked(PbGlobalData.getInstance().isAutoLoginHQ());
        }

        String title = PbHQConfigJson.getInstance().getWaiPanBuyHQBtnTitle();
        String url = PbHQConfigJson.getInstance().getWaiPanBuyHQUrl();
        // Whether logged in or not, the buy row is shown only when both the configured title and
        // URL are nonempty; this decides its final visibility.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            buyAccountRow.setVisibility(View.GONE);
            buyAccountSeparator.setVisibility(View.GONE);
        } else {
            buyAccountRow.setVisibility(View.VISIBLE);
            buyAccountSeparator.setVisibility(View.VISIBLE);

            buyAccountText.setText(title);
            buyAccountRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PbWebViewTool webViewTool = new PbWebViewTool(mBaseHandler);
                    // The URL is read again at click time and opened through PbWebViewTool with
                    // the base handler.
                    webViewTool.jumpToNative(PbWaiPanHQSettingActivity.this,PbHQConfigJson.getInstance().getWaiPanBuyHQUrl());
                }
            });
        }
    }


    private void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_my_hq_account_setting, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();

        if (id == R.id.tb_save_account) {
            // Turning saving off also unchecks auto-login, which runs this method again for
            // tb_auto_login and stores false.
            if (!isChecked) {
                autoLoginToggle.setChecked(isChecked);
            }

            if (isChecked) {
                // The current account and password are written to file; unchecking clears that
                // file.
                PbGlobalData.getInstance().saveJGAccInfoToFile(PbGlobalData.getInstance().getJGAccount(), PbGlobalData.getInstance().getJGPwd());
            } else {
                PbGlobalData.getInstance().clearJGAccInfoInFile();
            }

            PbGlobalData.getInstance().setIsSaveLoginHQInfo(isChecked);
        } else if (id == R.id.tb_auto_login) {
            if (isChecked) {
                // Turning auto-login on checks saving, which reenters this method and saves the
                // account to file before auto-login is stored.
                saveAccountToggle.setChecked(isChecked);
            }

            PbGlobalData.getInstance().setIsAutoLoginHQ(isChecked);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.rlayout_switch_hq_account) {
            // The dialog cannot be dismissed except by its buttons, and cancel does nothing.
            new PbAlertDialog(this).builder().setCancelable(false).setMsg("选择切换账户后需要重启应用，是否确定切换？").setTitle("提示").setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a logged-in session has its auto-login and save flags reset and its
                    // saved account file cleared before restart.
                    if (loggedIn) {
                        PbGlobalData.getInstance().setIsAutoLoginHQ(false);
                        PbGlobalData.getInstance().setIsSaveLoginHQInfo(false);
                        PbGlobalData.getInstance().clearJGAccInfoInFile();
                    }
                    // The restart alarm fires after 500 ms, after which AppExit(false) closes the
                    // app's activities.
                    PbAppTools.setRestartAppAlarm(PbWaiPanHQSettingActivity.this, 500L);
                    PbActivityStack.getInstance().AppExit(false);
                }
            }).show();
        }
    }
}
