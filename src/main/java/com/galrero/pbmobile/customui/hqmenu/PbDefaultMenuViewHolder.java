/*
 * Builds the market-detail side drawer menu: initView inflates a layout, and setCompleteMenu looks
 * up each menu item, wires its handlers, and then hides items the current market or account cannot
 * use. Each setup method stores the view it finds in a field and returns early when the layout
 * lacks that id, so a subclass can return another layout from getMenuInflaterId and simply leave
 * items out. Click and toggle handlers close the drawer first, then open a settings screen, call a
 * base-class hook, or call out through QHMenuInterface. Several items also get a "new" badge kept
 * in the hq_detail_guide preferences, which setGuideShowed clears on click. updateMenuData
 * refreshes the summary texts that those settings screens can change.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbBandHighLowPriceSettingActivity;
import com.galrero.pbmobile.settings.PbChoiceSettingActivity;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.settings.PbKLineStyleSettingActivity;
import com.galrero.pbmobile.settings.PbQhKmkmPriceSettingActivity;
import com.galrero.pbmobile.settings.PbRightCJDetailSettingActivity;
import com.galrero.pbmobile.settings.PbSignalSettingActivity;
import com.galrero.pbmobile.settings.PbSubViewSettingActivity;
import com.galrero.pbmobile.settings.PbZhangdieChangeSettingActivity;
import com.galrero.pbmobile.stockdetail.PbDetailDrawLineSettingActivity;
import com.galrero.pbmobile.stockdetail.PbDrawLineManagerActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.strategy.PbStrategy;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * 商品详情抽屉菜单 - 通用项集合
 */
public class PbDefaultMenuViewHolder extends PbBaseMenuViewHolder {

    /**
     * Each item field stays null until its setup method finds the view, and stays null for good
     * when the layout has no such id, so every later use of these fields checks for null.
     */
    protected PbHqDrawerMenuItemText menu_go_trade_page;
    protected PbHqDrawerMenuItemText menu_indicator_setting;
    protected PbHqDrawerMenuItemText menu_signal_setting;
    protected PbHqDrawerMenuItemText menu_portrait_subview_setting;
    protected PbHqDrawerMenuItemText menu_right_cjmx_setting;
    protected PbHqDrawerMenuItemToggle menu_hide_pankou_head_switch;
    protected PbHqDrawerMenuItemToggle menu_trend_shadow_switch;
    protected PbHqDrawerMenuItemText menu_figure_tab_setting;
    protected PbHqDrawerMenuItemToggle menu_crossline_attach_kline;
    protected PbHqDrawerMenuItemToggle menu_doubletap_switch_landscape;
    protected PbHqDrawerMenuItemToggle menu_singletap_switch_indicator;
    protected PbHqDrawerMenuItemText menu_alert;
    protected PbHqDrawerMenuItemSwitch menu_ui_theme;
    protected PbHqDrawerMenuItemText menu_kline_candle_style;

    /**
     * These three items get a listener in their own setup methods, but whether they are shown is
     * decided afterwards in setCompleteMenu by the trade-support checks.
     */
    protected PbHqDrawerMenuItemText menu_drawline_price_setting;
    protected PbHqDrawerMenuItemText menu_kmkm_price;
    protected PbHqDrawerMenuItemSwitch menu_kmkm_ui_style;


    /**
     * Shown only when cloud trading is supported for the record's market and group; see the second
     * check in setCompleteMenu.
     */
    protected PbHqDrawerMenuItemText menu_zszy;
    protected PbHqDrawerMenuItemText menu_condition_trade_list;

    protected PbHqDrawerMenuItemText menu_zd_calc_setting;
    protected PbHqDrawerMenuItemText menu_band_price;
    protected PbHqDrawerMenuItemText menu_figure_draw_line_setting;

    protected PbHqDrawerMenuItemText menu_notice_type_setting;
    protected PbHqDrawerMenuItemText menu_draw_line_management;

    /**
     * Null until setMenHolderInterface is called; the go-to-trade click skips the call while it is
     * null, so that item only closes the drawer.
     */
    QHMenuInterface menuInterface;

    /**
     * 抽屉菜单是否有新内容的提示
     */
    private static final String PREF_HQ_DETAIL_GUIDE = "hq_detail_guide";

    /**
     * Does no setup of its own; the context and stock record are handed to the base holder, whose
     * mContext and mStockRecord the setup methods below read.
     */
    public PbDefaultMenuViewHolder(Context context, PbStockRecord stockRecord) {
        super(context, stockRecord);
    }

    @Override
    protected void initView() {
        // mRootView must be assigned before setCompleteMenu runs, because every setup method calls
        // findViewById on it and would throw on a null root.
        mRootView = LayoutInflater.from(mContext).inflate(getMenuInflaterId(), null);
        setCompleteMenu();

    }

    /**
     * Subclasses may return a different layout; any item id missing from it is skipped by the
     * early returns in the setup methods.
     */
    protected int getMenuInflaterId() {
        return R.layout.pb_detail_drawer_menu_qh;
    }

    /**
     * The visibility blocks at the end read fields that the setup calls above fill in, so they
     * must run last; moved earlier they would see only nulls and hide nothing.
     */
    protected void setCompleteMenu() {
        //通用设置项
        goTradePage();//去交易
        setIndicator();//设置指标
        setSignal();//设置交易信号
        addSubViewNum();//子视图指标

        setCJMXShowOrder();//成交明细顺序
        crossLineAttach();//十字线附着于线

        setGraphLinesShow();//k线叠加项

        setZDComparePrice();//涨跌比较价格
        setBindPrice();//高低价提醒

        hidePankou();//隐藏盘口头部信息
        addTrendShadow();//分时曲线阴影
        switchKLineIndicators();//前后切换k线指标
        doubleClickSwitchLandView();//双击切换横屏
        commonCycleSetting();//通用周期设置
        setQuickTradeStyle();//快码界面风格
        setQuickTradeDefaultPrice();
        setLineTradeDefaultPrice();

        setAlert();//报价提醒
        setCondition();//条件单交易列表
        setZSZY();//止损设置
        setUITheme();//日夜间主题
        addKLineStyle();//k线风格切换

        setAlertType();//报警设置
        setDrawLineManagement();//画线管理

        // May be null when the layout has no separator, so each branch below checks it before use.
        PbThemeView sep_line_kmkm = (PbThemeView) mRootView.findViewById(R.id.sep_line);
        // The quick-order style item, the quick-order price item and the separator are shown or
        // hidden together, keyed on global support for trade type "8".
        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            if (menu_kmkm_ui_style != null) {
                menu_kmkm_ui_style.setVisibility(View.VISIBLE);
            }
            if (menu_kmkm_price != null) {
                menu_kmkm_price.setVisibility(View.VISIBLE);
            }
            if (sep_line_kmkm != null) {
                sep_line_kmkm.setVisibility(View.VISIBLE);
            }
        } else {
            if (menu_kmkm_ui_style != null) {
                menu_kmkm_ui_style.setVisibility(View.GONE);
            }
            if (menu_kmkm_price != null) {
                menu_kmkm_price.setVisibility(View.GONE);
            }
            if (sep_line_kmkm != null) {
                sep_line_kmkm.setVisibility(View.GONE);
            }
        }

        // The cloud-trade check uses the record's MarketID and GroupFlag, so the same layout can
        // show the condition list, stop-loss and draw-line price items for one contract and hide
        // them for another.
        if (PbGlobalData.getInstance().checkCloudTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
            if (menu_condition_trade_list != null) {
                menu_condition_trade_list.setVisibility(View.VISIBLE);
            }
            if (menu_zszy != null) {
                menu_zszy.setVisibility(View.VISIBLE);
            }
            if (menu_drawline_price_setting != null) {
                menu_drawline_price_setting.setVisibility(View.VISIBLE);
            }
        } else {
            if (menu_condition_trade_list != null) {
                menu_condition_trade_list.setVisibility(View.GONE);
            }
            if (menu_zszy != null) {
                menu_zszy.setVisibility(View.GONE);
            }
            if (menu_drawline_price_setting != null) {
                menu_drawline_price_setting.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Supplies the callback the go-to-trade item uses; it can be set after setup because the click
     * handler reads the field only when clicked.
     */
    public void setMenHolderInterface(QHMenuInterface menuInterface) {
        this.menuInterface = menuInterface;
    }

    /**
     * Lets a caller find where the subview-setting item is on screen; the rect is empty (all zero)
     * when the item is not in the layout.
     */
    public Rect getMenuPortraitSubviewSettingRect() {
        return getTextVisibleRect(menu_portrait_subview_setting);
    }

    /**
     * Same as the subview rect, but for the trade-detail order item.
     */
    public Rect getMenuPortraitCJMXSettingRect() {
        return getTextVisibleRect(menu_right_cjmx_setting);
    }

    /**
     * Starts from an empty Rect, so a null item yields zero width and height; the boolean that
     * getGlobalVisibleRect returns is not passed on.
     */
    private Rect getTextVisibleRect(PbHqDrawerMenuItemText text) {
        Rect rect = new Rect();
        if (text != null) {
            text.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    /**
     * Hides or shows the trade item after setup; it does nothing when the layout has no such item.
     */
    public void seShowTradeMenu(boolean show) {
        if (menu_go_trade_page != null) {
            menu_go_trade_page.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each toggle below follows one pattern: it is bound to a key in the MySettingConfig
     * preferences with a default value, and it closes the drawer when checked.
     */
    protected void addTrendShadow() {
        menu_trend_shadow_switch = mRootView.findViewById(R.id.menu_trend_shadow_indicator);
        if (menu_trend_shadow_switch == null) {
            return;
        }
        // The default here is true, so trend shading counts as on until the user turns it off.
        menu_trend_shadow_switch.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_TREND_SHADOW", true);
        menu_trend_shadow_switch.setOnCheckedListener(needClose -> closeDrawer());
        // Registers the item's "new" badge under its own key in the hq_detail_guide preferences;
        // updateNewFunRemind also clears this badge.
        menu_trend_shadow_switch.setGuidePrefAttrs(PREF_HQ_DETAIL_GUIDE, "pb_detail_drawer_trend_shadow_new", false);
    }

    /**
     * The default here is false, so the order-book header stays visible until the toggle is turned
     * on.
     */
    protected void hidePankou() {
        menu_hide_pankou_head_switch = mRootView.findViewById(R.id.menu_pankou_head_indicator);
        if (menu_hide_pankou_head_switch == null) {
            return;
        }
        menu_hide_pankou_head_switch.setPrefAttrs("MySettingConfig", "PREF_KEY_HIDE_PANKOW_HEAD", false);
        menu_hide_pankou_head_switch.setOnCheckedListener(needClose -> closeDrawer());
        menu_hide_pankou_head_switch.setGuidePrefAttrs(PREF_HQ_DETAIL_GUIDE, "pb_detail_drawer_hide_price_new", false);
    }


    /**
     * The result of this screen goes to the host activity's onActivityResult under
     * REQUEST_CODE_SUBVIEW_NUM, so mContext must be an Activity; any other context makes the cast
     * throw.
     */
    protected void addSubViewNum() {
        menu_portrait_subview_setting = mRootView.findViewById(R.id.menu_portrait_subview_setting);
        if (menu_portrait_subview_setting == null) {
            return;
        }
        menu_portrait_subview_setting.setOnClickListener(v -> {
            // The badge is cleared before the drawer closes and the screen opens, so it does not
            // come back the next time the menu is shown.
            menu_portrait_subview_setting.setGuideShowed();
            closeDrawer();
            // 子视图指标（显示几个指标）
            ((Activity) mContext).startActivityForResult(new Intent(mContext, PbSubViewSettingActivity.class), REQUEST_CODE_SUBVIEW_NUM);
        });
        menu_portrait_subview_setting.setGuidePrefAttrs(PREF_HQ_DETAIL_GUIDE, "pb_detail_drawer_sub_view_spot", false);
    }

    /**
     * Unlike the indicator and subview screens, this one is started without a request code, so no
     * result comes back to the host.
     */
    public void setDrawLineManagement() {
        menu_draw_line_management = mRootView.findViewById(R.id.menu_figure_draw_line_management);
        if (menu_draw_line_management == null) {
            return;
        }
        menu_draw_line_management.setOnClickListener(v -> {
            menu_draw_line_management.setGuideShowed();
            closeDrawer();
            Intent intent = new Intent(mContext, PbDrawLineManagerActivity.class);
            ((Activity) mContext).startActivity(intent);
        });
        menu_draw_line_management.setGuidePrefAttrs(PREF_HQ_DETAIL_GUIDE, "pb_detail_draw_line_manager_spot", false);
    }

    /**
     * Opens the candle-style screen with a plain start; any change is not reported back through a
     * result.
     */
    protected void addKLineStyle() {
        menu_kline_candle_style = mRootView.findViewById(R.id.menu_kline_candle_style);
        if (menu_kline_candle_style == null) {
            return;
        }
        menu_kline_candle_style.setOnClickListener(v -> {
            menu_kline_candle_style.setGuideShowed();
            closeDrawer();
            //k线样式
            ((Activity) mContext).startActivity(new Intent(mContext, PbKLineStyleSettingActivity.class));
        });
        menu_kline_candle_style.setGuidePrefAttrs(PREF_HQ_DETAIL_GUIDE, "pb_detail_kline_candle_style_spot", false);
    }

    /**
     * Started for a result under REQUEST_CODE_INDICATOR, which the host activity handles; this
     * needs mContext to be an Activity.
     */
    protected void setIndicator() {
        menu_indicator_setting = mRootView.findViewById(R.id.menu_indicator_setting);
        if (menu_indicator_setting == null) {
            return;
        }
        menu_indicator_setting.setOnClickListener(v -> {
            menu_indicator_setting.setGuideShowed();
            closeDrawer();
            // 指标设置
            ((Activity) mContext).startActivityForResult(new Intent(mContext, PbIndicatorSettingActivity.class), REQUEST_CODE_INDICATOR);
        });
        menu_indicator_setting.setGuidePrefAttrs(PREF_HQ_DETAIL_GUIDE, "pb_detail_indicator_setting_spot", false);
    }

    /**
     * This item has no badge. It is hidden when the strategy singleton has no server URL, and that
     * check runs only once, at setup.
     */
    protected void setSignal() {
        menu_signal_setting = mRootView.findViewById(R.id.menu_signal_setting);
        if (menu_signal_setting == null) {
            return;
        }
        menu_signal_setting.setOnClickListener(v -> {
            closeDrawer();
            // 信号设置
            ((Activity) mContext).startActivityForResult(new Intent(mContext, PbSignalSettingActivity.class), REQUEST_CODE_SIGNAL);
        });

        if (!PbStrategy.getInstance().hasServerUrl()) {
            menu_signal_setting.setVisibility(View.GONE);
        }
    }

    /**
     * The summary shows the current trade-detail order by indexing sRightCjDetail with the saved
     * index; updateMenuData rewrites it after the settings screen changes it.
     */
    protected void setCJMXShowOrder() {
        menu_right_cjmx_setting = mRootView.findViewById(R.id.menu_right_cjmx_setting);
        if (menu_right_cjmx_setting == null) {
            return;
        }
        menu_right_cjmx_setting.setOnClickListener(v -> {
            closeDrawer();
            Intent intent = new Intent(mContext, PbRightCJDetailSettingActivity.class);
            mContext.startActivity(intent);
        });
        // The saved index must lie inside sRightCjDetail, or this line throws
        // ArrayIndexOutOfBoundsException while the menu is being built.
        menu_right_cjmx_setting.setOptionText(PbSettingDataManager.sRightCjDetail[PbSettingDataManager.getRightCjDetailIndex()]);
    }

    /**
     * The default is false and there is no badge; the value lives only in the MySettingConfig key.
     */
    protected void crossLineAttach() {
        menu_crossline_attach_kline = mRootView.findViewById(R.id.menu_crossline_attach_kline);
        if (menu_crossline_attach_kline == null) {
            return;
        }
        menu_crossline_attach_kline.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        menu_crossline_attach_kline.setOnCheckedListener(needClose -> closeDrawer());
    }

    /**
     * Opens the chart overlay-line settings screen and clears this item's badge first.
     */
    protected void setGraphLinesShow() {
        menu_figure_draw_line_setting = mRootView.findViewById(R.id.menu_figure_draw_line_setting);
        if (menu_figure_draw_line_setting == null) {
            return;
        }
        menu_figure_draw_line_setting.setOnClickListener(v -> {
            menu_figure_draw_line_setting.setGuideShowed();
            closeDrawer();
            Intent intent = new Intent(mContext, PbDetailDrawLineSettingActivity.class);
            mContext.startActivity(intent);
        });
        menu_figure_draw_line_setting.setGuidePrefAttrs(PREF_HQ_DETAIL_GUIDE, "pb_detail_drawer_figure_draw_line_spot", false);
    }

    /**
     * Opens the price-change reference setting; this item has no badge and no summary text.
     */
    protected void setZDComparePrice() {
        menu_zd_calc_setting = mRootView.findViewById(R.id.menu_zd_calc_setting);
        if (menu_zd_calc_setting == null) {
            return;
        }
        menu_zd_calc_setting.setOnClickListener(v -> {
            closeDrawer();
            Intent intent = new Intent(mContext, PbZhangdieChangeSettingActivity.class);
            mContext.startActivity(intent);
        });
    }

    /**
     * Opens the high/low price alert band screen; it has no badge or summary, and its visibility
     * is not changed here.
     */
    protected void setBindPrice() {
        menu_band_price = mRootView.findViewById(R.id.menu_band_price);
        if (menu_band_price == null) {
            return;
        }
        menu_band_price.setOnClickListener(v -> {
            closeDrawer();
            Intent intent = new Intent(mContext, PbBandHighLowPriceSettingActivity.class);
            mContext.startActivity(intent);
        });
    }

    /**
     * The summary is filled before the listener is set, and updateMenuData fills it again; whether
     * the item is shown is decided later by the cloud-trade check.
     */
    protected void setLineTradeDefaultPrice() {
        menu_drawline_price_setting = mRootView.findViewById(R.id.menu_drawline_price_setting);
        if (menu_drawline_price_setting == null) {
            return;
        }
        menu_drawline_price_setting.setOptionText(getDrawlinePriceSummary());
        menu_drawline_price_setting.setOnClickListener(v -> {
            menu_drawline_price_setting.setGuideShowed();
            closeDrawer();
            Intent intent = new Intent(mContext, PbChoiceSettingActivity.class);
            mContext.startActivity(intent);
        });
        menu_drawline_price_setting.setGuidePrefAttrs(PREF_HQ_DETAIL_GUIDE, "pb_detail_draw_line_trade_spot", false);
    }

    /**
     * Joins the line-trade price label and its valid-time label with the "、" separator, giving
     * text such as "price、time".
     */
    private String getDrawlinePriceSummary() {
        return PbContractDetailUtil.getLineTradePrice(true) + "、" + PbContractDetailUtil.getLineTradeValidTime();
    }

    /**
     * The summary is read from sKmkmPriceTypesQH at the saved index, which must be in range.
     * Whether the item is shown is decided by the trade type "8" check in setCompleteMenu.
     */
    protected void setQuickTradeDefaultPrice() {
        menu_kmkm_price = mRootView.findViewById(R.id.menu_kmkm_price);
        if (menu_kmkm_price == null) {
            return;
        }
        menu_kmkm_price.setOnClickListener(v -> {
            closeDrawer();
            Intent intent = new Intent(mContext, PbQhKmkmPriceSettingActivity.class);
            mContext.startActivity(intent);
        });
        menu_kmkm_price.setOptionText(PbSettingDataManager.sKmkmPriceTypesQH[PbSettingDataManager.getQhKmkmPriceIndex()]);
    }

    /**
     * A two-option switch whose values 0 and 1 are stored under ISQHQuickTradeStyle, with the
     * default taken from global data. On selection it calls updateQuickTradeUiStyle, which needs
     * the host to be a PbMarketDetailActivity; any other host makes the cast throw.
     */
    protected void setQuickTradeStyle() {
        //期货快码的界面风格
        menu_kmkm_ui_style = mRootView.findViewById(R.id.menu_kmkm_ui_style);
        if (menu_kmkm_ui_style == null) {
            return;
        }
        menu_kmkm_ui_style.setButtonText(mContext.getString(R.string.IDS_ChuanTong), mContext.getString(R.string.IDS_SanJian));
        menu_kmkm_ui_style.setPrefAttrs("MySettingConfig", "ISQHQuickTradeStyle", 0, 1, PbGlobalData.getInstance().getDefaultQhTradeMode());
        menu_kmkm_ui_style.setOnRadioButtonCheckedListener((index) -> {
            closeDrawer();
            //刷新界面
            ((PbMarketDetailActivity) mContext).updateQuickTradeUiStyle();
        });
    }

    /**
     * The click goes through commonCycleSettingClick, so a subclass can override what the item
     * does without rewiring the listener.
     */
    protected void commonCycleSetting() {
        menu_figure_tab_setting = mRootView.findViewById(R.id.menu_figure_tab_setting);
        if (menu_figure_tab_setting == null) {
            return;
        }
        menu_figure_tab_setting.setOnClickListener(v -> commonCycleSettingClick());
        menu_figure_tab_setting.setGuidePrefAttrs(PREF_HQ_DETAIL_GUIDE, "pb_detail_drawer_figure_tab_spot", false);
    }

    /**
     * The base version only clears the badge and closes the drawer; it opens no screen.
     */
    protected void commonCycleSettingClick(){
        menu_figure_tab_setting.setGuideShowed();
        closeDrawer();
    }

    /**
     * The default is true, so a double tap switches to landscape until the toggle is turned off.
     */
    protected void doubleClickSwitchLandView() {
        menu_doubletap_switch_landscape = mRootView.findViewById(R.id.menu_doubletap_switch_landscape);
        if (menu_doubletap_switch_landscape == null) {
            return;
        }
        menu_doubletap_switch_landscape.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_DOUBLETAP_CHANGE_LANDSCAPE", true);
        menu_doubletap_switch_landscape.setOnCheckedListener(needClose -> closeDrawer());
    }


    /**
     * The default is true, so a single tap cycles the K-line indicators until the toggle is turned
     * off.
     */
    protected void switchKLineIndicators() {
        menu_singletap_switch_indicator = mRootView.findViewById(R.id.menu_singletap_switch_indicator);
        if (menu_singletap_switch_indicator == null) {
            return;
        }
        menu_singletap_switch_indicator.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR", true);
        menu_singletap_switch_indicator.setOnCheckedListener(needClose -> closeDrawer());
    }

    /**
     * Opens the alert settings screen; this item has no badge, and it is always shown when the
     * layout has it.
     */
    protected void setAlertType() {
        menu_notice_type_setting = mRootView.findViewById(R.id.menu_notice_type_setting);
        if (menu_notice_type_setting == null) {
            return;
        }
        menu_notice_type_setting.setOnClickListener(v -> {
            closeDrawer();
            mContext.startActivity(new Intent(mContext, PbAlertSettingActivity.class));
        });
    }

    /**
     * Index 0 asks for the white theme and any other index for the black one. changeTheme is
     * called only when the current id differs, ignoring case, so picking the active theme just
     * closes the drawer.
     */
    protected void setUITheme() {
        menu_ui_theme = mRootView.findViewById(R.id.menu_ui_theme);
        if (menu_ui_theme == null) {
            return;
        }
        menu_ui_theme.setButtonText(mContext.getString(R.string.IDS_Theme_White), mContext.getString(R.string.IDS_Theme_Black));

        menu_ui_theme.setOnRadioButtonCheckedListener(index -> {
            String currentThemeId = PbThemeManager.getInstance().getCurrentThemeId();
            if (index == 0) {
                if (!"Theme_White".equalsIgnoreCase(currentThemeId)) {
                    PbThemeManager.getInstance().changeTheme("Theme_White");
                }
            } else {
                if (!"Theme_Black".equalsIgnoreCase(currentThemeId)) {
                    PbThemeManager.getInstance().changeTheme("Theme_Black");
                }
            }
            closeDrawer();
        });
        // The starting selection uses a case-sensitive equals, so any current id other than
        // exactly "Theme_White" starts on index 1, the black option.
        String currentThemeId = PbThemeManager.getInstance().getCurrentThemeId();
        if ("Theme_White".equals(currentThemeId)) {
            menu_ui_theme.setSelection(0);
        } else {
            menu_ui_theme.setSelection(1);
        }
    }

    /**
     * The click closes the drawer and then passes control to the base class's onZSZYListClick;
     * whether the item is shown is set in setCompleteMenu.
     */
    protected void setZSZY() {
        menu_zszy = mRootView.findViewById(R.id.menu_zszy);
        if (menu_zszy == null) {
            return;
        }
        menu_zszy.setOnClickListener(v -> {
            closeDrawer();
            onZSZYListClick();
        });
    }

    /**
     * Same pattern as the stop-loss item, but it calls onConditionListClick; its visibility also
     * follows the cloud-trade check.
     */
    protected void setCondition() {
        menu_condition_trade_list = mRootView.findViewById(R.id.menu_condition_trade_list);
        if (menu_condition_trade_list == null) {
            return;
        }
        menu_condition_trade_list.setOnClickListener(v -> {
            closeDrawer();
            onConditionListClick();
        });
    }

    /**
     * Unlike the other hook items, its visibility is set right here from the alert-support check
     * for the record's MarketID and GroupFlag.
     */
    protected void setAlert() {
        menu_alert = mRootView.findViewById(R.id.menu_alert);
        if (menu_alert == null) {
            return;
        }
        menu_alert.setOnClickListener(v -> {
            closeDrawer();
            onAlertClick();
        });
        if (PbGlobalData.getInstance().checkAlertTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
            menu_alert.setVisibility(View.VISIBLE);
        } else {
            menu_alert.setVisibility(View.GONE);
        }
    }

    /**
     * The drawer closes even when no callback is set, so a click without an interface only closes
     * the menu.
     */
    protected void goTradePage() {
        menu_go_trade_page = mRootView.findViewById(R.id.menu_go_trade_page);
        if (menu_go_trade_page == null) {
            return;
        }
        menu_go_trade_page.setOnClickListener(v -> {
            closeDrawer();
            if (menuInterface != null) {
                menuInterface.goToTrade();
            }
        });
    }

    /**
     * Re-reads the three stored settings that have summary texts, for use after their settings
     * screens return; items missing from the layout are skipped.
     */
    @Override
    public void updateMenuData() {
        if(menu_kmkm_price != null){
            menu_kmkm_price.setOptionText(PbSettingDataManager.sKmkmPriceTypesQH[PbSettingDataManager.getQhKmkmPriceIndex()]);
        }
        if (menu_drawline_price_setting != null) {
            menu_drawline_price_setting.setOptionText(getDrawlinePriceSummary());
        }
        if (menu_right_cjmx_setting != null) {
            menu_right_cjmx_setting.setOptionText(PbSettingDataManager.sRightCjDetail[PbSettingDataManager.getRightCjDetailIndex()]);
        }
    }

    /**
     * Writes true for keys "15" and "14" in the hq_detail_guide preferences. apply saves in the
     * background, so the write may land after this method returns.
     */
    @Override
    public void updateNewFunRemind() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_HQ_DETAIL_GUIDE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(String.valueOf(15), true);
        editor.putBoolean(String.valueOf(14), true);
        editor.apply();

        // Only the order-book header and trend-shadow toggles have their badges cleared here; the
        // other badges are left as they are.
        if (menu_hide_pankou_head_switch != null) {
            menu_hide_pankou_head_switch.setGuideShowed();
        }

        if (menu_trend_shadow_switch != null) {
            menu_trend_shadow_switch.setGuideShowed();
        }
    }

    /**
     * Implemented by the host to handle the go-to-trade item; its one method is called after the
     * drawer has closed.
     */
    public interface QHMenuInterface {
        public void goToTrade();
    }
}
