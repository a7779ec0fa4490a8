/*
 * Builds the settings drawer for the self-selected list: the constructors inflate the menu into
 * this view, and initView wires up each entry. The edit and hide-title actions notify optional
 * listeners set by the owner. The other entries close the drawer and then open an activity, send a
 * page command with a URL, or start the alert flow. Several entries are shown or hidden once at
 * construction from global feature checks, while the theme switch, refreshMenuItemUiTheme and
 * onThemeChanged keep the switch in step with the theme manager.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.selfstock.PbSelfStockEditActivity;
import com.galrero.pbmobile.selfstock.PbSelfSyncActivity;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbTitleSettingActivity;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

/**
 * The context passed in must be an Activity, because the page-command handlers cast it to one.
 */
public class PbSelfSelectSettingMenuDrawer extends LinearLayout implements PbOnThemeChangedListener {

    public static final String TAG = PbSelfSelectSettingMenuDrawer.class.getSimpleName();
    private Context context;
    private PbHqDrawerMenuItemSwitch themeSwitch;
    private OnSelfEditListener editListener;
    /**
     * Reuses the edit listener type; it fires when the hide-title toggle changes and receives no
     * toggle state.
     */
    private OnSelfEditListener hideTitleListener;

    /**
     * Listeners are read at event time, so they can be set at any point after construction; a
     * listener that is unset is skipped.
     */
    public void setOnSelfEditListener(OnSelfEditListener listener) {
        this.editListener = listener;
    }
    public void setOnHideTitleListener(OnSelfEditListener listener) {
        this.hideTitleListener = listener;
    }

    /**
     * Inflating with a non-null parent returns that parent, so this holds this view itself;
     * onThemeChanged restyles the tree from it.
     */
    private View rootView;

    public PbSelfSelectSettingMenuDrawer(Context context) {
        this(context, null);
    }

    public PbSelfSelectSettingMenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.pb_self_select_drawer_menu, this);

        PbHqDrawerMenuItemText pbMenuSelfEdit = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_self_edit);
        pbMenuSelfEdit.setOnClickListener(v -> onSelfEditClick(v));

        PbHqDrawerMenuItemText pbMenuSelfSync = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_self_sync);
        pbMenuSelfSync.setOnClickListener(v -> onSelfSyncClick(v));
        // The sync entry appears only when the self data manager reports cloud support.
        if (PbNewSelfDataManager.getInstance().isSupportCloudSelf()) {
            pbMenuSelfSync.setVisibility(VISIBLE);
        } else {
            pbMenuSelfSync.setVisibility(GONE);
        }

        PbHqDrawerMenuItemToggle pbMenuHideTitle = (PbHqDrawerMenuItemToggle) findViewById(R.id.pb_menu_self_hide_title);
        // The toggle is optional in the layout; it is backed by a preference key that defaults to
        // false.
        if (pbMenuHideTitle != null) {
            pbMenuHideTitle.setPrefAttrs("MySettingConfig", "PREF_KEY_SELF_ONE_GROUP_HIDE_TITLE", false);
            pbMenuHideTitle.setOnCheckedListener(checked -> onHideTitleToggled(checked));
        }

        PbHqDrawerMenuItemText pbHqDrawerMenuItemTextTitleSetting = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_title_setting);
        pbHqDrawerMenuItemTextTitleSetting.setOnClickListener(v -> onTitleSettingClick(v));

        PbHqDrawerMenuItemText pbHqDrawerMenuItemTextAlert = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_yujing);
        pbHqDrawerMenuItemTextAlert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer4();
                //预警
                onAlertClick();
            }
        });
        // Visibility of the alert entry is fixed here from the alert support check and never
        // checked again.
        if (!PbGlobalData.getInstance().checkAlertTradeSupport(-1, -1)) {
            pbHqDrawerMenuItemTextAlert.setVisibility(View.GONE);
        } else {
            pbHqDrawerMenuItemTextAlert.setVisibility(View.VISIBLE);
        }

        // Read once, so the two web-page entries keep this visibility for the drawer's lifetime.
        boolean isHQSupport = PbGlobalData.getInstance().isHQSupport("8");
        PbHqDrawerMenuItemText kccdMenu = findViewById(R.id.pb_menu_kccd);
        kccdMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer4();
                // The relative path is resolved to a full URL, and page id 900005 goes into both
                // the extra and the command.
                String url = PbConfManager.getInstance().getValidUrl("web1/modules/dataCenter/index.html#/Inventory");
                Intent intentData = new Intent();
                intentData.putExtra("pageId", 900005);
                intentData.putExtra("url", url);
                PbUIManager.getInstance().execUICommand(new PbUICommand(900005, (Activity) context, intentData, false));
            }
        });

        PbHqDrawerMenuItemText zjlxMenu = findViewById(R.id.pb_menu_zjlx);
        zjlxMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer4();
                String url = PbConfManager.getInstance().getValidUrl("web1/modules/mrkHot/index.html");
                Intent intentData = new Intent();
                intentData.putExtra("pageId", 900005);
                intentData.putExtra("url", url);
                PbUIManager.getInstance().execUICommand(new PbUICommand(900005, (Activity) context, intentData, false));
            }
        });

        if (!isHQSupport) {
            kccdMenu.setVisibility(GONE);
            zjlxMenu.setVisibility(GONE);
        } else {
            kccdMenu.setVisibility(VISIBLE);
            zjlxMenu.setVisibility(VISIBLE);
        }

        themeSwitch = (PbHqDrawerMenuItemSwitch) findViewById(R.id.pb_menu_theme);
        String themeWhite = context.getString(R.string.IDS_Theme_White);
        String themeBlack = context.getString(R.string.IDS_Theme_Black);
        themeSwitch.setButtonText(themeWhite, themeBlack);
        themeSwitch.setOnRadioButtonCheckedListener(position -> onThemeSelected(position));
        // Starts the switch on the active theme's position.
        refreshMenuItemUiTheme();

        PbHqDrawerMenuItemText pbHqDrawerMenuItemTextAlertSetting = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_alert_setting);
        pbHqDrawerMenuItemTextAlertSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer4();
                openPage(PbAlertSettingActivity.class);
            }
        });

        PbHqDrawerMenuItemText pbHqDrawerMenuItemTextPrivacyPolicy = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_privacy_policy);
        pbHqDrawerMenuItemTextPrivacyPolicy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer4();
                //隐私政策
                Intent intent = new Intent();
                // The URL is read from the privacy data's "privacyPolicyUrl" field and sent with
                // page command 900004; the user-agreement entry does the same with
                // "userAgreementUrl".
                String privacyPolicyUrl = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrl");
                intent.putExtra("url", privacyPolicyUrl);
                PbUIManager.getInstance().execUICommand(new PbUICommand(900004, (Activity) context, intent, false));
            }
        });

        PbHqDrawerMenuItemText pbHqDrawerMenuItemTextUserAgreement = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_user_protocol);
        pbHqDrawerMenuItemTextUserAgreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer4();
                //用户协议
                Intent intent = new Intent();
                String privacyPolicyUrl = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrl");
                intent.putExtra("url", privacyPolicyUrl);
                PbUIManager.getInstance().execUICommand(new PbUICommand(900004, (Activity) context, intent, false));
            }
        });

        // Both legal entries are visible only when the hide-trade check returns true, and gone
        // otherwise.
        if (PbGlobalData.getInstance().isNeedHideTrade()) {
            pbHqDrawerMenuItemTextPrivacyPolicy.setVisibility(View.VISIBLE);
            pbHqDrawerMenuItemTextUserAgreement.setVisibility(View.VISIBLE);
        } else {
            pbHqDrawerMenuItemTextPrivacyPolicy.setVisibility(View.GONE);
            pbHqDrawerMenuItemTextUserAgreement.setVisibility(View.GONE);
        }

    }

    /**
     * The owner is notified first; then the drawer closes and the edit page opens with the extra
     * that openPage adds.
     */
    private void onSelfEditClick(View v) {
        if(this.editListener != null){
            this.editListener.onMenuClick();
        }

        closeDrawer4();
        openPage(PbSelfStockEditActivity.class);

    }

    private void onSelfSyncClick(View v) {
        closeDrawer4();
        openPage(PbSelfSyncActivity.class);

    }

    /**
     * Notifies the owner, if one is set, before closing the drawer.
     */
    private void onHideTitleToggled(boolean isHide) {
        if(this.hideTitleListener != null){
            this.hideTitleListener.onMenuClick();
        }
        closeDrawer4();
    }

    private void onTitleSettingClick(View v) {
        closeDrawer4();
        openPage(PbTitleSettingActivity.class);

    }

    /**
     * Position 0 means Theme_White and any other position means Theme_Black. The theme changes
     * only if the current id differs, ignoring case, and the drawer closes at once rather than
     * after a delay.
     */
    private void onThemeSelected(int pos) {
        String currentId = PbThemeManager.getInstance().getCurrentThemeId();
        if (pos == 0) {
            if (!"Theme_White".equalsIgnoreCase(currentId)) {
                PbThemeManager.getInstance().changeTheme("Theme_White");
            }
        } else {
            if (!"Theme_Black".equalsIgnoreCase(currentId)) {
                PbThemeManager.getInstance().changeTheme("Theme_Black");
            }
        }
        closeDrawer4();
    }

    public void refreshMenuItemUiTheme() {
        if (themeSwitch != null) {
            // This is a case-sensitive match, so any other id, null included, selects position 1.
            if ("Theme_White".equals(PbThemeManager.getInstance().getCurrentThemeId())) {
                themeSwitch.setSelection(0);
            } else {
                themeSwitch.setSelection(1);
            }
        }
    }

    /**
     * Every page opened through here, including the title and alert settings pages, gets the
     * boolean extra go_group_contracts set to true.
     */
    private void openPage(Class cls) {
        Intent i = new Intent(context, cls);
        i.putExtra("go_group_contracts", true);
        context.startActivity(i);
    }

    /**
     * Does nothing unless the direct parent is a DrawerLayout.
     */
    private void closeDrawer4() {
        if(getParent() instanceof DrawerLayout) {
            ((DrawerLayout) getParent()).closeDrawer(this);
        }
    }

    @Override
    public void onThemeChanged() {
        // Restyles the whole inflated tree, then resyncs the switch to the new theme.
        PbViewTools.traversalViewTheme((ViewGroup) rootView);
        refreshMenuItemUiTheme();
    }

    /**
     * 预警
     */
    protected void onAlertClick() {
        // Without alert access the registration page is shown; otherwise the alert list opens. The
        // method is protected so subclasses can change this flow.
        if (!PbYTZUtils.isAlertEnable()) {
            PbRegisterManager.getInstance().showRegisterPage(false);
        } else {
            PbYTZUtils.startAlertListActivity(context);
        }
    }

    /**
     * A callback shared by the edit entry and the hide-title toggle; onMenuClick takes no
     * arguments.
     */
    public interface OnSelfEditListener {
        void onMenuClick();
    }

}
