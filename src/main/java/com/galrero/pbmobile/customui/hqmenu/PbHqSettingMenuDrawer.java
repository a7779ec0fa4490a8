/*
 * Builds a settings menu panel meant to sit inside a DrawerLayout: the constructors inflate the
 * menu layout into this view, and initView wires up the items' handlers. Each handler first closes
 * the drawer and then does one of three things: opens an activity, sends a page command to the UI
 * manager with a URL resolved by the configuration manager, or starts the alert flow. The theme
 * switch and onThemeChanged keep the switch position and the theme manager's current theme in
 * step. The owner calls onOpen to refresh the blocked-item count shown on one entry.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.myhq.PbMyHqHeadSettingActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbQHBlockBreedsActivity;
import com.galrero.pbmobile.settings.PbTitleSettingActivity;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

/**
 * The context given to the constructors must be an Activity, because several click handlers cast
 * it to one before starting pages or commands.
 */
public class PbHqSettingMenuDrawer extends LinearLayout implements PbOnThemeChangedListener {

    public static final String TAG = PbHqSettingMenuDrawer.class.getSimpleName();
    public Context mContext;
    private boolean stateFlag;
    /**
     * A main-looper handler, created in initView and used only to post the delayed drawer close
     * after a theme pick.
     */
    private Handler uiHandler;
    /**
     * A two-position switch: position 0 stands for Theme_White and position 1 for Theme_Black.
     */
    private PbHqDrawerMenuItemSwitch themeSwitch;
    private View rootView;

    public PbHqSettingMenuDrawer(Context context) {
        this(context, null);
    }

    public PbHqSettingMenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a non-null parent attaches the layout to this view and returns that
        // parent, so rootView is this view itself; onThemeChanged walks it to restyle every child.
        rootView = inflater.inflate(R.layout.pb_hq_drawer_menu, this);
        PbLog.d(TAG, "initView: getContext()" + getContext().equals(context));
        // Read once here, so the two web-page items below are shown or hidden at construction and
        // never re-evaluated.
        boolean isHQSupport = PbGlobalData.getInstance().isHQSupport("8");
        PbHqDrawerMenuItemText kccdMenu = findViewById(R.id.pb_menu_kccd);
        kccdMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer3();
                // The configuration manager turns the relative page path into a full URL; the same
                // page id goes into both the intent extra and the command.
                String url = PbConfManager.getInstance().getValidUrl("web1/modules/dataCenter/index.html#/Inventory");
                Intent intentData = new Intent();
                intentData.putExtra("pageId", 900005);
                intentData.putExtra("url", url);
                PbUIManager.getInstance().execUICommand(new PbUICommand(900005, (Activity) mContext, intentData, false));
            }
        });

        PbHqDrawerMenuItemText zjlxMenu = findViewById(R.id.pb_menu_zjlx);
        zjlxMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer3();
                String url = PbConfManager.getInstance().getValidUrl("web1/modules/mrkHot/index.html");
                Intent intentData = new Intent();
                intentData.putExtra("pageId", 900005);
                intentData.putExtra("url", url);
                PbUIManager.getInstance().execUICommand(new PbUICommand(900005, (Activity) mContext, intentData, false));
            }
        });

        if (!isHQSupport) {
            kccdMenu.setVisibility(GONE);
            zjlxMenu.setVisibility(GONE);
        } else {
            kccdMenu.setVisibility(VISIBLE);
            zjlxMenu.setVisibility(VISIBLE);
        }

        PbHqDrawerMenuItemText pbHqDrawerMenuItemTextMyHq = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_my_hq_setting);
        pbHqDrawerMenuItemTextMyHq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer3();
                openPage(PbMyHqHeadSettingActivity.class);
            }
        });

        PbHqDrawerMenuItemText pbHqDrawerMenuItemTextTitleSetting = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_title_setting);
        pbHqDrawerMenuItemTextTitleSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer3();
                openPage(PbTitleSettingActivity.class);
            }
        });

        PbHqDrawerMenuItemText pbHqDrawerMenuItemTextAlert = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_yujing);
        pbHqDrawerMenuItemTextAlert.setOnClickListener(v -> onAlertMenuClick(v));
        // Visibility of the alert entry is likewise fixed at construction from the alert support
        // check.
        if (!PbGlobalData.getInstance().checkAlertTradeSupport(-1, -1)) {
            pbHqDrawerMenuItemTextAlert.setVisibility(View.GONE);
        } else {
            pbHqDrawerMenuItemTextAlert.setVisibility(View.VISIBLE);
        }

        //屏蔽品种
        PbHqDrawerMenuItemText pbHqDrawerMenuItemTextBlockSetting = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_pbpz);
        // The entry is looked up rather than assumed, so if the layout has no such view the count
        // is simply not shown; updateBlockBreedCount repeats the same guard.
        if (pbHqDrawerMenuItemTextBlockSetting != null) {
            pbHqDrawerMenuItemTextBlockSetting.setOnClickListener(v -> onBlockSettingClick(v));
            // The count comes from the block activity's static getter, so a count of 3 puts 3 into
            // the pattern's %d.
            String content = String.format("已屏蔽%d个", PbQHBlockBreedsActivity.getBlockBreedNum());
            pbHqDrawerMenuItemTextBlockSetting.setOptionText(content);
        }

        themeSwitch = (PbHqDrawerMenuItemSwitch) findViewById(R.id.pb_menu_theme);
        String themeWhite = mContext.getString(R.string.IDS_Theme_White);
        String themeBlack = mContext.getString(R.string.IDS_Theme_Black);
        themeSwitch.setButtonText(themeWhite, themeBlack);
        uiHandler = new Handler(Looper.getMainLooper());
        themeSwitch.setOnRadioButtonCheckedListener(position -> onThemeSelected(position));
        // Sets the switch from the current theme so the menu opens showing the active one.
        refreshMenuItemUiTheme();

        PbHqDrawerMenuItemText pbHqDrawerMenuItemTextAlertSetting = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_alert_setting);
        pbHqDrawerMenuItemTextAlertSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer3();
                openPage(PbAlertSettingActivity.class);
            }
        });
    }

    private void onAlertMenuClick(View v) {
        closeDrawer3();
        //预警
        onAlertClick();
    }

    /**
     * Started for result with request code 326, so the result goes to the hosting activity's
     * onActivityResult; the count on the label is only refreshed when onOpen runs again.
     */
    private void onBlockSettingClick(View v) {
        closeDrawer3();
        Intent intent = new Intent(mContext, PbQHBlockBreedsActivity.class);
        Activity activity = (Activity) mContext;
        activity.startActivityForResult(intent, 326);
    }

    /**
     * Position 0 selects Theme_White and any other position selects Theme_Black. changeTheme is
     * skipped when the current id already matches, ignoring case, so re-picking the active theme
     * only closes the drawer.
     */
    private void onThemeSelected(int pos) {
        String currentId = PbThemeManager.getInstance().getCurrentThemeId();
        PbLog.d(TAG, "currentId:" + currentId + ",pos=" + pos);
        if (pos == 0) {
            if (!"Theme_White".equalsIgnoreCase(currentId)) {
                PbThemeManager.getInstance().changeTheme("Theme_White");
            }
        } else {
            if (!"Theme_Black".equalsIgnoreCase(currentId)) {
                PbThemeManager.getInstance().changeTheme("Theme_Black");
            }
        }

        if (uiHandler != null) {
            // The close is posted 50 ms later on the main looper instead of running inline; if
            // there is no handler, the drawer closes at once.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeDrawer3();
                }
            }, 50);
        } else {
            closeDrawer3();
        }
    }

    private void openPage(Class cls) {
        Intent intent = new Intent(mContext, cls);
        mContext.startActivity(intent);
    }

    /**
     * Closes only when the direct parent is a DrawerLayout; inside any other parent this does
     * nothing.
     */
    private void closeDrawer3() {
        if(getParent() instanceof DrawerLayout) {
            ((DrawerLayout) getParent()).closeDrawer(this);
        }
    }

    /**
     * Nothing in this class calls this; the drawer's owner must call it on each opening to keep
     * the blocked count current.
     */
    public void onOpen() {
        updateBlockBreedCount();
    }

    private void updateBlockBreedCount() {
        PbHqDrawerMenuItemText pbHqDrawerMenuItemTextBlockSetting = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_pbpz);
        if (pbHqDrawerMenuItemTextBlockSetting != null) {
            String content = String.format("已屏蔽%d个", PbQHBlockBreedsActivity.getBlockBreedNum());
            pbHqDrawerMenuItemTextBlockSetting.setOptionText(content);
        }
    }

    @Override
    public void onThemeChanged() {
        PbLog.d(TAG, "onThemeChanged: ");
        // Reapplies theme resources across the whole inflated tree, then resyncs the switch to the
        // new theme.
        PbViewTools.traversalViewTheme((ViewGroup) rootView);
        refreshMenuItemUiTheme();
    }

    public void refreshMenuItemUiTheme() {
        if (themeSwitch != null) {
            // This is an exact, case-sensitive match, so any id other than "Theme_White", null
            // included, puts the switch on position 1.
            if ("Theme_White".equals(PbThemeManager.getInstance().getCurrentThemeId())) {
                themeSwitch.setSelection(0);
            } else {
                themeSwitch.setSelection(1);
            }
        }
    }

    /**
     * 预警
     */
    protected void onAlertClick() {
        // Users without alert access get the registration page instead of the alert list; the
        // method is protected so a subclass can replace this flow.
        if (!PbYTZUtils.isAlertEnable()) {
            PbRegisterManager.getInstance().showRegisterPage(false);
        } else {
            PbYTZUtils.startAlertListActivity(mContext);
        }
    }

}
