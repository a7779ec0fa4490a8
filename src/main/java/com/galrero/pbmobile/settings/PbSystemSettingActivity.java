/*
 * A settings screen that shows preference toggles, a white/black theme choice and rows that open
 * other settings screens, and that can ask PbHQController for a fresh name table. onPreCreated
 * inflates the layout, binds the views, loads saved toggle states and paints theme colours, in
 * that order. Toggle changes are written at once to the "MySettingConfig" preferences. Picking a
 * theme calls PbThemeManager.changeTheme, and a local CHANGE_THEME broadcast leads to
 * onThemeChanged, which recolours the screen. A name-table refresh shows a progress dialog and
 * arms a 40-second timeout on messageHandler; a reply with message code 1004 cancels that timeout
 * and goes to handleNametableResult.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.hqmenu.PbHqDrawerMenuItemText;
import com.galrero.pbmobile.customui.hqmenu.PbHqDrawerMenuItemToggle;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.home.PbMainNavgatorManager;
import com.galrero.pbmobile.hq.myhq.PbMyHqHeadSettingActivity;
import com.galrero.pbmobile.jgchoose.PbJgChooseActivity;
import com.galrero.pbmobile.stockdetail.PbDetailDrawLineSettingActivity;
import com.galrero.pbmobile.utils.PbScreenLongLightUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * One instance serves as click, toggle, radio-group and theme-change listener for its own views,
 * and each callback tells its source apart by view id.
 */
public class PbSystemSettingActivity extends PbBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {
    /**
     * Built with this activity as its listener in onCreate, registered with the local broadcast
     * manager, and unregistered and cleared in onDestroy.
     */
    private PbThemeChangeReceiver themeChangeReceiver;
    /**
     * Last theme id passed to applyTheme; it stays null until the first radio change, so that
     * first change always reaches applyTheme.
     */
    private String selectedTheme;
    /**
     * Root layout of the screen; onThemeChanged walks this tree to restyle every child view.
     */
    protected View mView;
    private RelativeLayout titleSettingLayout;
    private RelativeLayout myHqLayout;
    private RelativeLayout averageLineLayout;
    private RelativeLayout indicatorLayout;
    private RelativeLayout bandLayout;
    private RelativeLayout firstChoiceNavLayout;
    private RelativeLayout updateNametableLayout;
    private RelativeLayout switchJgLayout;
    private RelativeLayout alertLayout;
    private RelativeLayout figureDrawLineLayout;
    private RelativeLayout subViewLayout;
    private RelativeLayout zhangdieCompareLayout;
    private ImageView backImage;
    private TextView titleText;
    private ToggleButton yujingMsgToggle;
    private ToggleButton systemMsgToggle;
    private ToggleButton crossLineFollowToggle;
    private ToggleButton screenAutoSleepToggle;
    private ToggleButton showHoldLineToggle;
    private ToggleButton singleTapChangeIndicatorToggle;
    private RadioGroup themeRadioGroup;
    private RadioButton whiteThemeButton;
    private RadioButton blackThemeButton;
    private TextView firstChoiceNavTitle;
    private TextView updateNametableText;
    private TextView switchJgText;

    /**
     * 40000 ms, i.e. 40 seconds after a refresh request before timeoutRunnable fires unless a
     * reply cancels it.
     */
    public static final int REFRESH_NAMETABLE_TIMEOUT_MS_PUBLIC = 40000;
    /**
     * Receives the name-table reply and also carries timeoutRunnable through postDelayed, so
     * removeCallbacks on this handler is what cancels the timeout.
     */
    PbHandler messageHandler = new PbHandler() {

        @Override
        public void handleMessage(Message msg_inner) {
            // Messages that preHandleMessage rejects are dropped before the bundle is read.
            if (!this.preHandleMessage(msg_inner)) {
                return;
            }

            // Both start at 0, and Bundle.getInt also returns 0 for a missing key, so a bundle
            // without these keys never matches the check below.
            int moduleId = 0, status = 0;
            Bundle bundle = msg_inner.getData();
            if (bundle == null) {
                return;
            }
            moduleId = bundle.getInt("moduleId");
            status = bundle.getInt("status");

            // 码表刷新应答
            if (msg_inner.what == 1004) {
                // Only a 1004 message with module 90000 and status 22 is treated as the name-table
                // reply; any other combination is ignored.
                if (moduleId == 90000 && status == 22) {
                    // If the bundle has no "jData" entry this is null, and handleNametableResult
                    // then shows the generic failure toast.
                    JSONObject jData = (JSONObject) bundle.get("jData");
                    PbSystemSettingActivity.this.handleNametableResult(jData);
                }
            }
        }
    };
    /**
     * The three menu-item fields are filled by addHidePankou, addTrendShadow and addKLineStyle,
     * and stay null when the layout lacks the view, which is why applyThemeColors checks them.
     */
    protected PbHqDrawerMenuItemToggle menu_hide_pankou_head_switch;
    protected PbHqDrawerMenuItemToggle menu_trend_shadow_switch;
    protected PbHqDrawerMenuItemText menu_kline_candle_style;
    /**
     * Its option text shows the blocked count and is refreshed when request 326 returns.
     */
    private PbHqDrawerMenuItemText blockBreedMenuItem;

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_SYS_SETTING);
    }

    /**
     * setContentView must come first because initViews looks up views in the inflated layout.
     * initViews binds the toggles that initToggleStates then sets. applyThemeColors runs last so
     * the menu-item fields already hold their values.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_my_system_setting_activity);
        mPagerId = 805007;
        mBaseHandler = messageHandler;
        initViews();
        initToggleStates();
        applyThemeColors();
    }

    /**
     * Looks up every row, sets click listeners, hides rows that depend on global flags, and adds
     * the drawer-style menu items.
     */
    private void initViews() {
        mView = findViewById(R.id.llayout_system_setting);
        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        backImage.setImageResource(R.drawable.pb_my_setting_back_selector);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText(R.string.IDS_XiTongSheZhi);
        titleText.setVisibility(View.VISIBLE);

        yujingMsgToggle = (ToggleButton) findViewById(R.id.tb_yujing_msg_setting);
        systemMsgToggle = (ToggleButton) findViewById(R.id.tb_system_msg_setting);
        crossLineFollowToggle = (ToggleButton) findViewById(R.id.tb_crossline_follow_setting);
        screenAutoSleepToggle = (ToggleButton) findViewById(R.id.tb_screen_auto_sleep_setting);
        showHoldLineToggle = (ToggleButton) findViewById(R.id.tb_show_hold_line_setting);
        singleTapChangeIndicatorToggle = (ToggleButton) findViewById(R.id.tb_singletap_change_indicator_setting);
        // Listeners are attached here, before initToggleStates runs, so any setChecked there that
        // changes a toggle's state fires onCheckedChanged and writes the same value straight back.
        yujingMsgToggle.setOnCheckedChangeListener(this);
        systemMsgToggle.setOnCheckedChangeListener(this);
        crossLineFollowToggle.setOnCheckedChangeListener(this);
        screenAutoSleepToggle.setOnCheckedChangeListener(this);
        showHoldLineToggle.setOnCheckedChangeListener(this);
        singleTapChangeIndicatorToggle.setOnCheckedChangeListener(this);

        titleSettingLayout = (RelativeLayout) findViewById(R.id.rlayout_title_setting);
        titleSettingLayout.setOnClickListener(this);

        myHqLayout = (RelativeLayout) findViewById(R.id.rlayout_myhq_setting);
        myHqLayout.setOnClickListener(this);
        averageLineLayout = (RelativeLayout) findViewById(R.id.rlayout_average_line_setting);
        averageLineLayout.setOnClickListener(this);
        indicatorLayout = (RelativeLayout) findViewById(R.id.rlayout_indicator_setting);
        indicatorLayout.setOnClickListener(this);
        subViewLayout = (RelativeLayout) findViewById(R.id.rlayout_subview_setting);
        subViewLayout.setOnClickListener(this);
        zhangdieCompareLayout = (RelativeLayout) findViewById(R.id.rlayout_zhangdie_compare_setting);
        zhangdieCompareLayout.setOnClickListener(this);
        bandLayout = (RelativeLayout) findViewById(R.id.rlayout_band_setting);
        bandLayout.setOnClickListener(this);
        alertLayout = (RelativeLayout) findViewByIdAutoCast(R.id.rlayout_alert_setting);
        alertLayout.setOnClickListener(this);
        figureDrawLineLayout = (RelativeLayout) findViewById(R.id.rlayout_figure_draw_line_setting);
        figureDrawLineLayout.setOnClickListener(this);
        firstChoiceNavLayout = (RelativeLayout) findViewById(R.id.rlayout_firstchoice_nav_setting);
        firstChoiceNavLayout.setOnClickListener(this);

        // The title view is bound even when the row is hidden, because onResume still writes the
        // first-choice name into it.
        firstChoiceNavTitle = (TextView) findViewById(R.id.tv_firstchoice_nav_title_field);
        if (PbGlobalData.getInstance().isHKWaiPan()) {
            firstChoiceNavLayout.setVisibility(View.GONE);
        }

        updateNametableLayout = (RelativeLayout) findViewById(R.id.rlayout_update_nametable_setting);
        updateNametableText = (TextView) findViewById(R.id.tv_update_nametable_field);
        updateNametableLayout.setOnClickListener(this);

        switchJgLayout = (RelativeLayout) findViewById(R.id.rlayout_switch_jg_setting);
        switchJgText = (TextView) findViewById(R.id.tv_switch_jg_field);
        View lineJG = findViewById(R.id.line_switch_jg_down);
        // The switch row and its divider are shown, and made clickable, only when isAPPPoboZSCF is
        // true; otherwise both are GONE and get no listener.
        if (PbGlobalData.getInstance().isAPPPoboZSCF()) {
            switchJgLayout.setOnClickListener(this);
            switchJgLayout.setVisibility(View.VISIBLE);
            lineJG.setVisibility(View.VISIBLE);
        } else {
            switchJgLayout.setVisibility(View.GONE);
            lineJG.setVisibility(View.GONE);
        }

        // These add the three menu items before applyThemeColors runs, so their divider and title
        // colours can be set there.
        addTrendShadow();
        addHidePankou();
        addKLineStyle();

        // PBPZ
        setupBlockBreedMenu(this);

    }

    /**
     * Finds the block-breed item, wires its click to start PbQHBlockBreedsActivity for a result,
     * and shows the current blocked count.
     */
    private void setupBlockBreedMenu(Activity activity) {
        blockBreedMenuItem = (PbHqDrawerMenuItemText) PbSystemSettingActivity.this.findViewById(R.id.pb_menu_pbpz);
        // When the layout has no such item nothing is wired, and onActivityResult also skips the
        // text refresh.
        if (blockBreedMenuItem != null) {
            blockBreedMenuItem.setOnClickListener(v -> {
                openBlockBreedActivity(activity, v);
            });

            // The count goes into the format string, so 3 blocked entries gives the text 已屏蔽3个.
            int no = PbQHBlockBreedsActivity.getBlockBreedNum();
            String numDesc = String.format("已屏蔽%d个", no);
            blockBreedMenuItem.setOptionText(numDesc);
            ((PbTextView) blockBreedMenuItem.findViewById(R.id.tv_title)).setPbTextColor("c_1_6");
        }
    }

    /**
     * Request code 326 is what onActivityResult matches to refresh the count after the screen
     * closes.
     */
    private static void openBlockBreedActivity(Activity activity, View v) {
        Intent intent = new Intent(activity, PbQHBlockBreedsActivity.class);
        activity.startActivityForResult(intent, 326);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 326 is handled here without calling super, and whatever the resultCode, the
        // count is re-read and the text updated.
        if (requestCode == 326) {
            PbLog.d("BLOCK_SETTING", " onActivityResult. PbQHBlockBreeds code:" + requestCode);
            if (blockBreedMenuItem != null) {
                int no = PbQHBlockBreedsActivity.getBlockBreedNum();
                String numDesc = String.format("已屏蔽%d个", no);
                blockBreedMenuItem.setOptionText(numDesc);
            }

            // After the refresh, a "bind_complete" broadcast goes out through sendPBBroadcast.
            notifyBindComplete();

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the "bind_complete" action through the base class's sendPBBroadcast.
     */
    private void notifyBindComplete() {
        sendPBBroadcast("bind_complete");
    }

    /**
     * Paints fixed colour ids onto views by resource id: "c_4_14" on divider lines, "c_4_15" on
     * row backgrounds, "c_1_6" on row labels, and "c_4_2" / "c_2_1" on the page and header. It
     * runs at startup and again after each theme change, so the colours are looked up in whichever
     * theme is current.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.llayout_system_setting, "c_4_2");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.ind_my_system_setting_head, "c_2_1");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_public_head_middle_name, "c_1_4");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.sep_line_alert_up, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.sep_line_alert_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_alert_set, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_alert_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.sep_line_sysmsg_up, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.sep_line_sysmsg_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_sysmsg, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_sysmsg_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.sep_line_myhq_up, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.sep_line_myhq_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_myhq_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_myhq_set_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.sep_line_title_set_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_title_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_title_set_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.sep_singletap_change_indicator_up, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.line_singletap_change_indicator_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_singletap_change_indicator_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_singletap_change_indicator_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.sep_line_indicator_set_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.sep_line_subview_set_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_indicator_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_indicator_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_subview_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_subview_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.line_zhangdie_compare_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_zhangdie_compare_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_zhangdie_compare_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.line_band_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_band_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_band_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_alert_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_alert_setting_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_update_nametable_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_update_nametable_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_switch_jg_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_switch_jg_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.ui_theme_upline, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.ui_theme_downline, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_ui_theme_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_ui_theme_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.line_self_crossline_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_crossline_follow_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_crossline_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.line_screen_auto_sleep_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_screen_auto_sleep_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_screen_auto_sleep_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.line_show_hold_line_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_show_hold_line_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_show_hold_line_field, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_figure_draw_line_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_figure_draw_line_setting, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.line_alert_line_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.line_firstchoice_nav_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.rlayout_firstchoice_nav_setting, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_firstchoice_nav_field, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.tv_firstchoice_nav_title_field, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.line_update_nametable_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSystemSettingActivity.this, R.id.line_switch_jg_down, "c_4_14");

        // Each null check matches the early return in the method that created that menu item.
        if (menu_kline_candle_style != null)
            menu_kline_candle_style.setDividerColor("c_4_14");
        if (menu_trend_shadow_switch != null)
            menu_trend_shadow_switch.setDividerColor("c_4_14");
        if (menu_hide_pankou_head_switch != null)
            menu_hide_pankou_head_switch.setDividerColor("c_4_14");
        // Colours the inner tv_title label of each of the three menu items, which the traversal
        // and the id-based calls above do not reach directly.
        for (int id : new int[]{R.id.menu_kline_candle_style, R.id.menu_trend_shadow_indicator, R.id.menu_pankou_head_indicator}) {
            ((PbTextView) findViewById(id).findViewById(R.id.tv_title)).setPbTextColor("c_1_6");
        }
    }

    /**
     * Reads saved states with these defaults: both message toggles off, crossline follow off, hold
     * line shown, single-tap indicator change on. It also sets up the theme radio group.
     */
    private void initToggleStates() {
        boolean isYuJingOpen = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsYuJingMsgSet", false);
        boolean isSystemOpen = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSystemMsgSet", false);
        boolean isCrosslineFollow = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        // This is the auto-sleep flag, not a preference key read here; the screen toggle below
        // shows its inverse.
        boolean isScreenSleep = PbScreenLongLightUtils.isScreenAutoSleep();
        boolean isHoldLineShow = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_HOLDING_LINE_SHOW", true);
        boolean isSingleTapChangeIndicator = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR", true);

        if (isYuJingOpen) {
            yujingMsgToggle.setChecked(true);

        } else {
            yujingMsgToggle.setChecked(false);
        }

        if (isSystemOpen) {
            systemMsgToggle.setChecked(true);

        } else {
            systemMsgToggle.setChecked(false);
        }

        // The theme radio group is bound here rather than in initViews, and its listener is set
        // only at the end of this block.
        themeRadioGroup = (RadioGroup) findViewById(R.id.rgroup_ui_theme_setting);
        whiteThemeButton = (RadioButton) findViewById(R.id.rb_white_theme);
        blackThemeButton = (RadioButton) findViewById(R.id.rb_black_theme);
        // Any theme id other than "Theme_White" counts as black. The selected button gets "c_1_5"
        // text and the other gets "c_1_7".
        if ("Theme_White".equals(PbThemeManager.getInstance().getCurrentThemeId())) {
            whiteThemeButton.setChecked(true);
            blackThemeButton.setChecked(false);
            whiteThemeButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
            blackThemeButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        } else {
            blackThemeButton.setChecked(true);
            whiteThemeButton.setChecked(false);
            blackThemeButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
            whiteThemeButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }
        // The listener is attached after the initial check state is set, so loading the current
        // theme does not call applyTheme again.
        themeRadioGroup.setOnCheckedChangeListener(this);

        if (isCrosslineFollow) {
            crossLineFollowToggle.setChecked(true);
        } else {
            crossLineFollowToggle.setChecked(false);
        }
        // Checked means keep the screen lit, so when auto sleep is on the toggle is unchecked and
        // when it is off the toggle is checked.
        if (isScreenSleep) {
            screenAutoSleepToggle.setChecked(false);
        } else {
            screenAutoSleepToggle.setChecked(true);
        }

        if (isHoldLineShow) {
            showHoldLineToggle.setChecked(true);
        } else {
            showHoldLineToggle.setChecked(false);
        }

        if (isSingleTapChangeIndicator) {
            singleTapChangeIndicatorToggle.setChecked(true);
        } else {
            singleTapChangeIndicatorToggle.setChecked(false);
        }

    }


    /**
     * Dispatches by view id: back finishes the screen, the name-table row starts a refresh, and
     * each other row opens its own settings activity.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();

        } else if (id == R.id.rlayout_myhq_setting) {
            Intent intent = new Intent(this, PbMyHqHeadSettingActivity.class);
            startActivity(intent);

        } else if (id == R.id.rlayout_title_setting) {
            Intent intent = new Intent(this, PbTitleSettingActivity.class);
            startActivity(intent);

        } else if (id == R.id.rlayout_average_line_setting) {
            // Launch failures for this row and the indicator row are caught and ignored, so the
            // user simply stays on this screen.
            try {
                Intent ma = new Intent(this, PbMyAverageLineSettingActivity.class);
                startActivity(ma);
            } catch (Exception e) {

            }

        } else if (id == R.id.rlayout_indicator_setting) {
            try {
                Intent idi = new Intent(this, PbIndicatorSettingActivity.class);
                startActivity(idi);
            } catch (Exception E) {

            }

        } else if (id == R.id.rlayout_subview_setting) {
            Intent idi = new Intent(this, PbSubViewSettingActivity.class);
            startActivity(idi);

        } else if (id == R.id.rlayout_zhangdie_compare_setting) {
            Intent iZhangdie = new Intent(this, PbZhangdieChangeSettingActivity.class);
            startActivity(iZhangdie);

        } else if (id == R.id.rlayout_band_setting) {
            Intent iBand = new Intent(this, PbBandHighLowPriceSettingActivity.class);
            startActivity(iBand);

        } else if (id == R.id.rlayout_firstchoice_nav_setting) {
            Intent intent = new Intent(this, PbFirstChoiceNavSettingActivity.class);
            startActivity(intent);

        } else if (id == R.id.rlayout_alert_setting) {
            Intent iAlert = new Intent(this, PbAlertSettingActivity.class);
            startActivity(iAlert);

        } else if (id == R.id.rlayout_figure_draw_line_setting) {
            Intent iFigurDrawLine = new Intent(this, PbDetailDrawLineSettingActivity.class);
            startActivity(iFigurDrawLine);

        } else if (id == R.id.rlayout_switch_jg_setting) {
            Intent i = new Intent(this, PbJgChooseActivity.class);
            startActivity(i);

        } else if (id == R.id.rlayout_update_nametable_setting) {
            updateNametable();

        }

    }

    /**
     * Handles the reply in three cases: success, a non-success error code, and a missing payload.
     * The progress dialog is closed and a toast is shown in every case.
     */
    private void handleNametableResult(JSONObject jsonObject) {
        // The pending timeout is removed first so the timeout dialog cannot appear after a reply
        // has come in.
        if (messageHandler != null) {
            messageHandler.removeCallbacks(timeoutRunnable);
        }
        String errorcode = null;
        if (jsonObject != null) {
            errorcode = jsonObject.getAsString("errorcode");
            // Success needs a non-empty errorcode that converts to 0: "0" succeeds, while "-1"
            // shows the failure toast with "[-1]". A missing errorcode also falls through to the
            // failure toast, where %s prints "null".
            if (!TextUtils.isEmpty(errorcode) && PbSTD.StringToInt(errorcode) == 0) {

                // If resetting the search list is interrupted, the exception is printed and the
                // per-user cleanup below still runs.
                try {
                    PbGlobalData.getInstance().clearSearchCodeArray();
                    PbSearchManager.getInstance().resetSearchList();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                {
                    // 在所有已登录的资金里面，把optionlist4都释放掉

                    ArrayList<PbUser> alreadyLoginUserArray = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
                    // A null user list skips the loop, and null users or users without trade data
                    // are passed over.
                    for (int i = 0; alreadyLoginUserArray != null && i < alreadyLoginUserArray.size(); i++) {
                        PbUser user = alreadyLoginUserArray.get(i);
                        if (user == null)
                            continue;

                        int cid = user.getCid();

                        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
                        if (tradeData != null) {
                            // For each logged-in user that has trade data, its fourth option list
                            // is cleared and its search stock list reset, so both are rebuilt
                            // after the refresh.
                            tradeData.SetOptionList4(null);
                            tradeData.resetSearchStockList();
                        }

                    }
                }

                {
                    // When a main activity is on the stack, every fragment except the current one
                    // is removed from it.
                    PbBaseActivity activity = PbActivityStack.getInstance().getMainActivity();
                    if (activity != null) {
                        PbBaseMainActivity mainActivity = (PbBaseMainActivity) activity;
                        mainActivity.removeFragmentWithoutCurrentFragment();
                    }
                }

                this.closeProgressDialog();
                Toast.makeText(this, "服务器所有码表已返回", Toast.LENGTH_SHORT).show();

            } else {
                this.closeProgressDialog();
                Toast.makeText(this, String.format("服务器码表更新失败[%s]，请重试", errorcode), Toast.LENGTH_SHORT).show();
            }
        } else {
            this.closeProgressDialog();
            Toast.makeText(this, "服务器码表更新失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    // 码表更新超时提示
    Runnable timeoutRunnable = new Runnable() {
        // Runs on messageHandler 40 seconds after updateNametable unless a reply removed it first.
        // It closes the progress dialog and asks the user whether to try again.
        @Override
        public void run() {
            PbSystemSettingActivity.this.closeProgressDialog();

            // The dialog cannot be cancelled or dismissed by touching outside, so the user has to
            // choose retry or cancel.
            PbAlertDialog dialogBuilder = new PbAlertDialog(PbSystemSettingActivity.this).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setTitle("提示").setPositiveButton("重新下载", this::onRetryClick).setNegativeButton("取消", this::onCancelClick);
            dialogBuilder.setMsg("码表更新超时");

            dialogBuilder.show();
        }

        private void onCancelClick(View v) {

        }

        // Retrying goes through updateNametable again, which shows the progress dialog and posts
        // this same runnable with a new 40-second delay.
        private void onRetryClick(View v) {
            updateNametable();
        }
    };

    /**
     * The order is show progress, send the request, then arm the timeout. The reply path and
     * onDestroy both remove this runnable, and Handler.removeCallbacks removes every pending post
     * of it, including extra ones from repeated taps.
     */
    private void updateNametable() {
        this.showProgressDialog("正在更新码表，可能耗时较长...");
        PbHQController.getInstance().refreshNametable();
        messageHandler.postDelayed(timeoutRunnable, REFRESH_NAMETABLE_TIMEOUT_MS_PUBLIC);
    }

    /**
     * The message toggles are matched by their fields' ids and the rest by R.id constants; both
     * refer to the same views. Each branch saves its state to "MySettingConfig" at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == yujingMsgToggle.getId()) {
            if (isChecked) {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "IsYuJingMsgSet", true);

            } else {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "IsYuJingMsgSet", false);

            }

        } else if (buttonView.getId() == systemMsgToggle.getId()) {
            if (isChecked) {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "IsSystemMsgSet", true);

            } else {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "IsSystemMsgSet", false);

            }

        } else if (buttonView.getId() == R.id.tb_crossline_follow_setting) {
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", isChecked);

        } else if (buttonView.getId() == R.id.tb_screen_auto_sleep_setting) {
            // Checked keeps the screen lit and unchecked allows auto sleep. Both branches first
            // record the new mode and then call keepScreenLongLight on this activity and on the
            // main activity, so both windows are handled after the mode is saved.
            if (isChecked) {
                PbScreenLongLightUtils.setScreenLongLight();
                PbScreenLongLightUtils.keepScreenLongLight(this);
                PbScreenLongLightUtils.keepScreenLongLight(PbActivityStack.getInstance().getMainActivity());
            } else {
                PbScreenLongLightUtils.setScreenAutoSleep();
                PbScreenLongLightUtils.keepScreenLongLight(this);
                PbScreenLongLightUtils.keepScreenLongLight(PbActivityStack.getInstance().getMainActivity());
            }

        } else if (buttonView.getId() == R.id.tb_show_hold_line_setting) {
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_IS_HOLDING_LINE_SHOW", isChecked);

        } else if (buttonView.getId() == R.id.tb_singletap_change_indicator_setting) {
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR", isChecked);

        }

    }

    /**
     * The text colours are swapped right away, but changeTheme is called only when the chosen id
     * differs, ignoring case, from the last one applied here.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_white_theme) {
            whiteThemeButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
            blackThemeButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            if (!"Theme_White".equalsIgnoreCase(selectedTheme)) {
                applyTheme("Theme_White");
            }

        } else if (checkedId == R.id.rb_black_theme) {
            blackThemeButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
            whiteThemeButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            if (!"Theme_Black".equalsIgnoreCase(selectedTheme)) {
                applyTheme("Theme_Black");
            }

        }

    }

    /**
     * Empty ids are ignored. selectedTheme is recorded before changeTheme so later radio changes
     * can compare against it.
     */
    private void applyTheme(String theme) {
        if (TextUtils.isEmpty(theme)) {
            return;
        }
        selectedTheme = theme;
        PbThemeManager.getInstance().changeTheme(theme);
    }

    /**
     * The receiver listens for the CHANGE_THEME action on the local broadcast manager of the
     * application context; onDestroy must unregister it from that same instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(themeChangeReceiver, intentFilter);
    }

    /**
     * The timeout is removed before teardown so it cannot build a dialog on a finished activity.
     * The receiver is then unregistered and its field cleared.
     */
    @Override
    protected void onDestroy() {
        messageHandler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(themeChangeReceiver);
        themeChangeReceiver = null;
    }

    /**
     * Updates the status bar, restyles every view under mView, and then reapplies the explicit
     * colour ids from applyThemeColors.
     */
    @Override
    public void onThemeChanged() {
        setStatusBarColor(PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
        PbViewTools.traversalViewTheme((ViewGroup) mView);
        applyThemeColors();
    }


    /**
     * The first-choice title is refreshed on each resume, so a change made in
     * PbFirstChoiceNavSettingActivity shows once the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        this.updateFirstChoiceTitle();
    }

    /**
     * Reads the current first-choice navigator item from PbMainNavgatorManager and shows its
     * mItemName in the title field bound in initViews.
     */
    private void updateFirstChoiceTitle() {
        PbMainNavigatorItem firstItem = PbMainNavgatorManager.getInstance().getFirstChoiceNavigatorItem();
        firstChoiceNavTitle.setText(firstItem.mItemName);
    }

    // 添加走势阴影
    protected void addTrendShadow() {

        // Returns early when the layout lacks the item. Otherwise it is bound to the
        // "PREF_KEY_IS_TREND_SHADOW" key in "MySettingConfig" with a default of true.
        menu_trend_shadow_switch = (PbHqDrawerMenuItemToggle) findViewById(R.id.menu_trend_shadow_indicator);
        if (menu_trend_shadow_switch == null) return;

        menu_trend_shadow_switch.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_TREND_SHADOW", true);
        menu_trend_shadow_switch.setOnCheckedListener(isChecked -> onTrendShadowChecked(isChecked));
    }

    private static void onTrendShadowChecked(boolean isChecked) {
    }

    // K线样式设置
    protected void addKLineStyle() {
        // Returns early when the layout lacks the item; otherwise a click opens
        // PbKLineStyleSettingActivity.
        menu_kline_candle_style = (PbHqDrawerMenuItemText) PbSystemSettingActivity.this.findViewById(R.id.menu_kline_candle_style);
        if (menu_kline_candle_style == null) return;
        menu_kline_candle_style.setOnClickListener(this::openKLineStyleSetting);
    }

    private void openKLineStyleSetting(View v) {
        Intent intent = new Intent(PbSystemSettingActivity.this, PbKLineStyleSettingActivity.class);
        startActivity(intent);
    }

    // 分时隐藏顶部行情
    protected void addHidePankou() {
        // Returns early when the layout lacks the item. Otherwise it is bound to
        // "PREF_KEY_HIDE_PANKOW_HEAD" in "MySettingConfig" with a default of false, unlike the
        // trend-shadow default of true.
        menu_hide_pankou_head_switch = (PbHqDrawerMenuItemToggle) findViewById(R.id.menu_pankou_head_indicator);
        if (menu_hide_pankou_head_switch == null) return;

        menu_hide_pankou_head_switch.setPrefAttrs("MySettingConfig", "PREF_KEY_HIDE_PANKOW_HEAD", false);
        menu_hide_pankou_head_switch.setOnCheckedListener(isChecked -> onHidePankouChecked(isChecked));
    }

    private static void onHidePankouChecked(boolean isChecked) {
    }
}
