/*
 * Shows and edits the QQ order settings screen, keeping each choice in the "MySettingConfig"
 * preference file through PbPreferenceEngine. initView inflates the layout, binds views, attaches
 * listeners and applies theme colours; initData then reads each stored value into those views and
 * builds the list adapters used by the pop windows. User edits flow back through text watchers,
 * toggle and radio listeners, pop-window callbacks and onActivityResult, and each one writes its
 * preference at once, with no separate save step. Price modes are shown as four list positions but
 * stored as an int from 0 to 2 plus a boolean chaoyi flag, while cancel times are stored as
 * seconds.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.customui.Pb_toggle_layout;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Package: com.galrero.pbmobile.settings
 * ClassName: PbQQTradeSettingFragment
 * Description: qq下单设置
 */
public class PbQQTradeSettingFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener{
    /**
     * Used as the stored default when no cancel time is saved for either kjfs or kmkm; it also
     * fills position 2 of both seconds arrays, so the default matches the "10秒" entry.
     */
    public static final int DEFAULT_AUTO_CD_TIME = 10;//默认快捷方式自动撤单时间

    /**
     * Request and result codes for the advanced-button screen; onActivityResult acts only when
     * both match.
     */
    public static final int REQUEST_ADVANCED_SETTING = 0;
    public static final int RESULT_ADVANCED_SETTING = 1;

    /**
     * Request code passed when opening PbQQSettingOutOfPriceNoticeActivity.
     */
    public static final int REQUEST_OUT_OF_NOTICE = 3;
    public static final int RESULT_OUT_OF_NOTICE = 4;

    private View rootView;
    private RelativeLayout advancedModeLayout;
    private RelativeLayout outOfNoticeLayout;
    private TextView advancedIndexText;
    private RelativeLayout costCheckLayout;

    /**
     * Package-private; after binding it is given the same preference file, the key
     * "Filter_Empty_Position" and a default of true.
     */
    Pb_toggle_layout emptyPositionLayout;
    /**
     * 报单样式
     */
    private RadioGroup orderStyleGroup;
    /**
     * 下单、撤单、反手确认提示
     */
    private ToggleButton xdCdFsConfirmToggle;
    /**
     * 交易回报浮动提示
     */
    private ToggleButton jyhbFdtsToggle;

    /**
     * Bound to the "SellCoverCost" preference, default true; unlike the two other toggles it is
     * saved on every change without a confirmation dialog.
     */
    private ToggleButton sellCostNoticeToggle;
    /**
     * 标准报单样式
     */
    private RadioButton normalStyleButton;
    /**
     * 高级报单样式
     */
    private RadioButton advancedStyleButton;

    /**
     * 默认委托数量（快捷方式）
     */
    private EditText defaultOrderCountEdit;
    /**
     * 默认委托加减数量
     */
    private EditText defaultOrderCountAddEdit;
    /**
     * 默认快马快马数量
     */
    private EditText defaultKmkmCountEdit;
    /**
     * 默认拆单时间间隔
     */
    private EditText defaultChaidanNumEdit;
    /**
     * 平仓价
     */
    private TextView orderPriceModeText;
    /**
     * 全平价格
     */
    private TextView quanpingPriceText;
    /**
     * 快捷方式价格
     */
    private TextView kjfsPriceText;
    /**
     * 快马快马委托价格
     */
    private TextView kmkmPriceText;
    /**
     * 快捷方式自动撤单时间
     */
    private TextView kjfsCdTimeText;
    /**
     * 快马快马自动撤单时间text
     */
    private TextView kmkmCdTimeText;

    /**
     * Unit labels beside the two cancel-time values; they are set INVISIBLE rather than GONE when
     * the time shows "无", so the row keeps its layout.
     */
    private TextView secondKjfsText;
    private TextView secondKmkmText;

    /**
     * 默认价格弹出框
     */
    private PbMoreKLinePopWindow orderPricePopWindow;
    /**
     * One adapter serves all four price pop windows, so a list position is always an index into
     * OrderPriceModeNames whatever row opened it.
     */
    private PbKLinePopWindowAdapter orderPriceAdapter;

    /**
     * 快捷方式自动撤单时间弹出框
     */
    private PbCDTimePopWindow kjfsCdTimePopWindow;
    /**
     * 快马快马自动撤单时间popwindow
     */
    private PbCDTimePopWindow kmkmCdTimePopWindow;
    /**
     * Separate adapters are needed because the kmkm list has a fifth entry, "无", that the kjfs
     * list lacks.
     */
    private PbKLinePopWindowAdapter kjfsCdTimeAdapter;
    private PbKLinePopWindowAdapter kmkmCdTimeAdapter;

    /**
     * These hold list positions 0 to 3 into OrderPriceModeNames, not the stored int, which only
     * ranges from 0 to 2.
     */
    private int orderPriceMode = ORDER_PRICE_MODE_DSJ_INDEX;                 //平仓默认价格模式
    private int quanpingMode = ORDER_PRICE_MODE_DSJ_INDEX;                 //全平价格
    private int kjfsMode = ORDER_PRICE_MODE_DSJ_INDEX;                 //快捷方式价格模式
    private int kmkmMode = ORDER_PRICE_MODE_DSJ_INDEX;                 //快马快马价格模式
    /**
     * Each flag is set both by its get method when reading and by its save method before writing,
     * so it mirrors the stored boolean after either call.
     */
    private boolean defaultOrderModeChaoyi = false;         //平仓默认价格模式是否为超一
    private boolean defaultQuanpingModeChaoyi = false;         //全平价格是否为超一
    private boolean defaultKjfsModeChaoyi = false;           //快捷方式价格模式是否为超一
    private boolean defaultKmkmModeChaoyi = false;           //快马快马价格模式是否为超一

    /**
     * List positions for the four price choices; position 3 has no stored int of its own and is
     * saved as 0 with the matching chaoyi flag set to true.
     */
    public static final int ORDER_PRICE_MODE_DSJ_INDEX = 0;
    public static final int ORDER_PRICE_MODE_ZXJ_INDEX = 1;
    public static final int ORDER_PRICE_MODE_GDJ_INDEX = 2;
    public static final int ORDER_PRICE_MODE_DSJCY_INDEX = 3;

    /**
     * Expected to be 0 or 1, matching the two entries of AdvancedButtonUiModeStrs.
     */
    private int advancedButtonUiMode = 0;

    /**
     * In-memory copies of the two confirm toggles; they turn false only after the user confirms
     * the warning dialog.
     */
    private boolean defaultXdCdFsConfirm = true;
    private boolean defaultJyhbFdts = true;

    /**
     * Parallel arrays: the name at position i is shown in the list and the seconds at position i
     * are saved, so both must keep the same length and order.
     */
    public static String[] CDTimeNamesKJFS = {"3秒", "5秒", "10秒", "15秒"};
    public static int[] CDTimesKJFS = {3, 5, DEFAULT_AUTO_CD_TIME, 15};
    /**
     * Position 4 saves 0 seconds, which refreshKmkmCdTimeText shows as "无" with the unit label
     * hidden.
     */
    public static String[] CDTimeNamesKMKM = {"3秒", "5秒", "10秒", "15秒","无"};
    public static int[] CDTimesKMKM = {3, 5, DEFAULT_AUTO_CD_TIME, 15,0};

    /**
     * Array order must match the ORDER_PRICE_MODE constants, because callbacks and getters index
     * it with those values.
     */
    public static String[] OrderPriceModeNames = {"对手价", "最新价", "挂单价", "对手价超一"};
    public static String[] AdvancedButtonUiModeStrs = {"买开，卖平，卖开，买平", "买开，卖开，卖平，买平"};

    /**
     * Views are bound and theme colours applied here. initData later reads the fields bound in
     * initViews, so it depends on this having run.
     */
    @Override
    public View initView() {
        // Inflated with a null parent, so initViews and applyThemeColors look up every view under
        // this root.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_trade_qq_setting_fragment, null);
        initViews();
        applyThemeColors();
        return rootView;
    }

    private void initViews() {
        orderStyleGroup = (RadioGroup) rootView.findViewById(R.id.rgroup_my_trade_qq_order_ui_style);
        // The listener is attached here, before initData runs restoreOrderUiStyle, so restoring
        // the checked button also runs onCheckedChanged and writes the same style back.
        orderStyleGroup.setOnCheckedChangeListener(this);
        normalStyleButton = (RadioButton) rootView.findViewById(R.id.rb_order_style_normal);
        advancedStyleButton = (RadioButton) rootView.findViewById(R.id.rb_order_style_advanced);
        xdCdFsConfirmToggle = (ToggleButton) rootView.findViewById(R.id.tb_xd_cd_fs_confirm_set_qq);
        jyhbFdtsToggle = (ToggleButton) rootView.findViewById(R.id.tb_jyhbfdts_set_qq);
        xdCdFsConfirmToggle.setOnCheckedChangeListener(this);
        jyhbFdtsToggle.setOnCheckedChangeListener(this);
        sellCostNoticeToggle = (ToggleButton) rootView.findViewById(R.id.tb_sell_cost_notice);
        sellCostNoticeToggle.setOnCheckedChangeListener(this);
        // Read and applied here rather than in initData; because the listener is already attached,
        // if setChecked changes the toggle's state, the listener fires and writes the same value
        // back.
        boolean isShowNotice = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "SellCoverCost", true);
        sellCostNoticeToggle.setChecked(isShowNotice);

        costCheckLayout = (RelativeLayout) rootView.findViewById(R.id.rrlayout_cost_check);
        defaultOrderCountEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_set);
        defaultOrderCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "25" saves 25 and "0" saves 1 while the field still shows 0; a
                // negative result matches neither branch, so nothing is saved and the previous
                // value stays.
                int orderCount = PbSTD.StringToInt(s.toString().trim());
                if (orderCount > 0) {
                    saveDefaultOrderCount(orderCount);
                } else if (orderCount == 0) {
                    saveDefaultOrderCount(1);
                }
            }
        });
        defaultOrderCountAddEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_add_num);
        defaultOrderCountAddEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the order count: a positive value is saved as is, 0 is saved as 1,
                // and a negative value is not saved.
                int orderCount = PbSTD.StringToInt(s.toString().trim());
                if (orderCount > 0) {
                    saveDefaultOrderCountAdd(orderCount);
                } else if (orderCount == 0) {
                    saveDefaultOrderCountAdd(1);
                }
            }
        });
        orderPriceModeText = (TextView) rootView.findViewById(R.id.tv_my_default_order_price_set);
        quanpingPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_quanping_price);
        kjfsPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kjfs_price);
        kmkmPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kmkm_price);
        orderPriceModeText.setOnClickListener(this);
        quanpingPriceText.setOnClickListener(this);
        kjfsPriceText.setOnClickListener(this);
        kmkmPriceText.setOnClickListener(this);
        defaultKmkmCountEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_kmkm_count);
        defaultKmkmCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule again for the kmkm count: a positive value is saved, 0 becomes 1, and
                // a negative value is ignored.
                int value = PbSTD.StringToInt(s.toString().trim());
                if (value > 0) {
                    saveDefaultKmkmNum(value);
                } else if (value == 0) {
                    saveDefaultKmkmNum(1);
                }
            }
        });
        kjfsCdTimeText = (TextView) rootView.findViewById(R.id.tv_my_kjfs_zdcd_time);
        kmkmCdTimeText = (TextView) rootView.findViewById(R.id.tv_my_kmkm_zdcd_time);
        kjfsCdTimeText.setOnClickListener(this);
        kmkmCdTimeText.setOnClickListener(this);

        secondKjfsText = (TextView) rootView.findViewById(R.id.text_second_kjfs);
        secondKmkmText = (TextView) rootView.findViewById(R.id.text_second_kmkm);

        defaultChaidanNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_chaidan_num);
        defaultChaidanNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the three counts, 0 is kept as a valid value here; any negative result is
                // saved as 0.
                int num = PbSTD.StringToInt(s.toString().trim());
                if (num >= 0) {
                    saveDefaultChaidanNum(num);
                } else {
                    saveDefaultChaidanNum(0);
                }
            }
        });

        advancedModeLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_advanced_mode);
        advancedModeLayout.setOnClickListener(this);
        advancedIndexText = (TextView) rootView.findViewById(R.id.tv_gaoji_index);
        outOfNoticeLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_out_of_notice);
        outOfNoticeLayout.setOnClickListener(this);
        // When the trade config turns a check off, both the row and its divider are hidden; the
        // rows are still bound and coloured.
        if (!PbTradeConfigJson.getInstance().getWTPriceOutCheck()) {
            outOfNoticeLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.out_of_price_divider).setVisibility(View.GONE);
        }
        if (!PbTradeConfigJson.getInstance().getWTTransactionFeeCheck()) {
            costCheckLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.cost_check_divider).setVisibility(View.GONE);
        }

        emptyPositionLayout = (Pb_toggle_layout) rootView.findViewById(R.id.pb_trade_empty_position);
        // The layout gets its preference file, key and default of true here; how it reads and
        // saves them is up to Pb_toggle_layout.
        emptyPositionLayout.setPrefAttrs("MySettingConfig", "Filter_Empty_Position", true);
    }

    /**
     * Applies a fixed pattern: row backgrounds get "c_4_15", divider lines "c_4_14", labels
     * "c_1_6" and value or edit fields "c_1_7". It also colours rows that initViews may have
     * hidden, so it runs no matter what the config flags say.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_list_up, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qq_xdfg, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_qq_xdfg, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_xdfg, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qq_confirm, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_qq_confirm, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_confirm, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qq_jyhb, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_qq_jyhb, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_jyhb, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rrlayout_cost_check, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_cost_check, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.cost_check_divider, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_order, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qq_order_num, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_qq_order_num, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.et_my_defalut_order_count_set, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_order_num, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qq_order_num_add, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_qq_order_num_add, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.et_my_defalut_order_count_add_num, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_order_num_add, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qq_order_price, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_qq_order_price, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_my_default_order_price_set, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_order_price, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_price, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qq_quanping, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_qq_quanping, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_my_default_quanping_price, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_quanping, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qq_fanshou, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_qq_fanshou, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_my_default_kjfs_price, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_fanshou, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qq_kmkm, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_qq_kmkm, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_my_default_kmkm_price, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_kmkm, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qq_kmkm_num, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_qq_kmkm_num, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.et_my_defalut_kmkm_count, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_kmkm_num, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_time, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_fanshou_cd_time, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_fanshou_cd_time, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_my_kjfs_zdcd_time, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.text_second_kjfs, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_fanshou_cd_time, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qq_kmkm_cd_time, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_qq_kmkm_cd_time, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_my_kmkm_zdcd_time, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.text_second_kmkm, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_kmkm_cd_time, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qq_chaidan, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_qq_chaidan, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.et_my_defalut_chaidan_num, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_chaidan, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_out_price, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rlayout_out_of_notice, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_out_of_notice, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.out_of_price_divider, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_qq_advanced_trade, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rlayout_advanced_mode, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_advanced_mode, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_gaoji_index, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_advanced_mode, "c_4_14");
    }

    @Override
    public void initData() {
        // The base class runs first; the rest relies on initViews having bound every field, so
        // initView must have run before this.
        super.initData();
        // Restoring the style checks a radio button, which also triggers the group listener and
        // re-saves the same style.
        restoreOrderUiStyle();
        // Both confirm settings default to true when nothing is stored.
        defaultXdCdFsConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true);
        xdCdFsConfirmToggle.setChecked(defaultXdCdFsConfirm);
        defaultJyhbFdts = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", true);
        jyhbFdtsToggle.setChecked(defaultJyhbFdts);
        // setText fires the attached TextWatcher, which writes the same count back; setSelection
        // then puts the cursor after the last digit.
        defaultOrderCountEdit.setText(String.valueOf(getDefaultOrderCount()));
        defaultOrderCountEdit.setSelection(defaultOrderCountEdit.getText().toString().length());
        defaultOrderCountAddEdit.setText(String.valueOf(getDefaultOrderCountAdd()));
        defaultOrderCountAddEdit.setSelection(defaultOrderCountAddEdit.getText().toString().length());
        // Each getter also refreshes its chaoyi field, and it only returns one of the four
        // constants, so the array lookup on the next line stays in range.
        orderPriceMode = getOrderPriceMode();
        orderPriceModeText.setText(OrderPriceModeNames[orderPriceMode]);
        quanpingMode = getQuanpingMode();
        quanpingPriceText.setText(OrderPriceModeNames[quanpingMode]);
        kjfsMode = getKjfsMode();
        kjfsPriceText.setText(OrderPriceModeNames[kjfsMode]);
        kmkmMode = getKmkmMode();
        kmkmPriceText.setText(OrderPriceModeNames[kmkmMode]);
        defaultKmkmCountEdit.setText(String.valueOf(getDefaultKmkmNum()));
        defaultKmkmCountEdit.setSelection(defaultKmkmCountEdit.getText().toString().length());
        // These read the stored seconds and pick between the number with its unit label and "无".
        refreshKjfsCdTimeText();
        refreshKmkmCdTimeText();
        defaultChaidanNumEdit.setText(String.valueOf(getDefaultChaidanNum()));
        defaultChaidanNumEdit.setSelection(defaultChaidanNumEdit.getText().toString().length());
        // The field must be set before getAdvancedButtonUiText, which reads it rather than the
        // preference.
        advancedButtonUiMode = getAdvancedButtonUiMode();
        advancedIndexText.setText(getAdvancedButtonUiText());

        // The adapters exist only after initData, so onClick, which hands them to the pop windows,
        // depends on this having run.
        orderPriceAdapter = new PbKLinePopWindowAdapter(mActivity, OrderPriceModeNames);
        kjfsCdTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKJFS);
        kmkmCdTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKMKM);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button gets pb_color15 and the other pb_color17; normal is stored as 2 and
        // advanced as 3, the same codes restoreOrderUiStyle switches on.
        if (checkedId == R.id.rb_order_style_normal) {
            normalStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
            advancedStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
            saveQQOrderUiStyle(2);
        } else if (checkedId == R.id.rb_order_style_advanced) {
            advancedStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
            normalStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
            saveQQOrderUiStyle(3);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Turning confirmation on saves at once and also pushes the value to PbLocalDataAccess;
        // turning it off waits for the dialog.
        if (id == R.id.tb_xd_cd_fs_confirm_set_qq) {
            if (isChecked) {
                defaultXdCdFsConfirm = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true);
                PbLocalDataAccess.getInstance().setQQTradeConfirm(true);
            } else {
                // The dialog cannot be dismissed by back or by an outside touch, so only its two
                // buttons close it.
                new PbAlertDialog(mActivity).builder()
                        .setTitle("警告")
                        .setMsg("关闭此功能后，下单、撤单、全平、反手将没有确认提示，请谨慎使用")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // All three copies of the setting change together: the field, the
                                // preference and PbLocalDataAccess.
                                defaultXdCdFsConfirm = false;
                                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", false);
                                PbLocalDataAccess.getInstance().setQQTradeConfirm(false);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Rechecking the toggle runs this listener again with isChecked
                                // true, which takes the enable branch and saves true once more.
                                xdCdFsConfirmToggle.setChecked(true);
                            }
                        })
                        .show();
            }
        } else if (id == R.id.tb_jyhbfdts_set_qq) {
            // Same confirm-on-disable flow as above, but this setting is only kept in the field
            // and the preference.
            if (isChecked) {
                defaultJyhbFdts = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", true);
            } else {
                new PbAlertDialog(mActivity).builder()
                        .setTitle("警告")
                        .setMsg("交易回报将没有浮动提示，请谨慎使用")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                defaultJyhbFdts = false;
                                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", false);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                jyhbFdtsToggle.setChecked(true);
                            }
                        })
                        .show();
            }
        } else if(id == R.id.tb_sell_cost_notice){
            // Saved directly on every change, with no dialog.
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "SellCoverCost", isChecked);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other request or result, including a cancelled screen, leaves
        // the mode unchanged.
        if (requestCode == REQUEST_ADVANCED_SETTING && resultCode == RESULT_ADVANCED_SETTING) {
            Bundle bundle = data.getExtras();
            if(bundle == null){
                return;
            }
            // Falls back to 0 when the key is missing from the returned bundle.
            int mode = bundle.getInt("GaoJiButtonUiMode", 0);
            // The field is updated before the label is refreshed, since getAdvancedButtonUiText
            // reads the field.
            advancedButtonUiMode = mode;
            saveAdvancedButtonUiMode(mode);
            advancedIndexText.setText(getAdvancedButtonUiText());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All four price rows share one pop-window method and adapter; only the callback passed in
        // decides which text, field and preference key the choice updates.
        if (id == R.id.tv_my_default_order_price_set) {
            showOrderPricePopWindow(orderPriceModeText, orderPriceCallBack);
        } else if (id == R.id.tv_my_default_quanping_price) {
            showOrderPricePopWindow(quanpingPriceText, quanpingPriceCallBack);
        } else if (id == R.id.tv_my_default_kjfs_price) {
            showOrderPricePopWindow(kjfsPriceText, kjfsPriceCallBack);
        } else if (id == R.id.tv_my_default_kmkm_price) {
            showOrderPricePopWindow(kmkmPriceText, kmkmPriceCallBack);
        } else if (id == R.id.rlayout_advanced_mode) {
            // Opened for a result, so the chosen mode comes back through onActivityResult.
            Intent intent = new Intent(mActivity, PbQQAdvancedButtonSettingActivity.class);
            startActivityForResult(intent, REQUEST_ADVANCED_SETTING);
        } else if (id == R.id.tv_my_kjfs_zdcd_time) {
            showKjfsCdTimePopWindow(kjfsCdTimeText, kjfsCdTimeCallBack);
        } else if (id == R.id.tv_my_kmkm_zdcd_time) {
            showKmkmCdTimePopWindow(kmkmCdTimeText, kmkmCdTimeCallBack);
        } else if (id == R.id.rlayout_out_of_notice) {
            Intent intent = new Intent(mActivity, PbQQSettingOutOfPriceNoticeActivity.class);
            startActivityForResult(intent, REQUEST_OUT_OF_NOTICE);
        }
    }

    /**
     * A new window is created on each tap, anchored to the tapped view, and replaces the previous
     * reference in orderPricePopWindow.
     */
    private void showOrderPricePopWindow(View relyView, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        orderPricePopWindow = new PbMoreKLinePopWindow(mActivity, relyView, false);
        orderPricePopWindow.setContent(orderPriceAdapter);
        orderPricePopWindow.setPopWindowCallback(callBack);
    }

    /**
     * Built and shown right away with showPop(true); the callback later saves the seconds for the
     * chosen position.
     */
    private void showKjfsCdTimePopWindow(View relyView, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        kjfsCdTimePopWindow = new PbCDTimePopWindow(mActivity, relyView, false);
        kjfsCdTimePopWindow.setContent(kjfsCdTimeAdapter);
        kjfsCdTimePopWindow.setPopWindowCallback(callBack);
        kjfsCdTimePopWindow.showPop(true);
    }

    private void showKmkmCdTimePopWindow(View relyView, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        kmkmCdTimePopWindow = new PbCDTimePopWindow(mActivity, relyView, false);
        kmkmCdTimePopWindow.setContent(kmkmCdTimeAdapter);
        kmkmCdTimePopWindow.setPopWindowCallback(callBack);
        kmkmCdTimePopWindow.showPop(true);
    }

    /**
     * Reads the stored seconds, default 10; any value of 0 or less shows "无", so a stored 0 from
     * any source is treated as no auto-cancel.
     */
    private void refreshKjfsCdTimeText() {
        int kjfsCdTime = getKjfsCdTime();
        if (kjfsCdTime <= 0) {
            kjfsCdTimeText.setText("无");
            secondKjfsText.setVisibility(View.INVISIBLE);
        } else {
            kjfsCdTimeText.setText(String.valueOf(kjfsCdTime));
            secondKjfsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same display rule as the kjfs refresh, using the kmkm key, the kmkm text and its unit label.
     */
    private void refreshKmkmCdTimeText() {
        int kmkmCdTime = getKmkmCdTime();
        if (kmkmCdTime <= 0) {
            kmkmCdTimeText.setText("无");
            secondKmkmText.setVisibility(View.INVISIBLE);
        } else {
            kmkmCdTimeText.setText(String.valueOf(kmkmCdTime));
            secondKmkmText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Codes used are 2 for the normal style and 3 for the advanced style.
     */
    private void saveQQOrderUiStyle(int style) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "QQOrderUiStyle", style);
    }

    private int getQQOrderUiStyle() {
        // Defaults to 3, so with nothing stored the advanced style is checked.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QQOrderUiStyle", 3);
    }

    private void restoreOrderUiStyle() {
        int style = getQQOrderUiStyle();
        // Any stored value other than 2 or 3 matches no case, so no button is checked and both
        // keep their layout colours.
        switch (style) {
            case 2:
                normalStyleButton.setChecked(true);
                normalStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
                advancedStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
            case 3:
                advancedStyleButton.setChecked(true);
                advancedStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
                normalStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
        }
    }

    /**
     * 保存快捷方式委托数量
     *
     * @param count
     */
    private void saveDefaultOrderCount(int count) {
        // Stores the value as given; the TextWatcher is the only caller and already maps 0 to 1.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_QQ", count);
    }

    /**
     * 获取快捷方式委托数量
     *
     * @return
     */
    private int getDefaultOrderCount() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
    }

    /**
     * 保存快捷方式委托加减数量
     *
     * @param count
     */
    private void saveDefaultOrderCountAdd(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", count);
    }

    /**
     * 获取快捷方式委托加减数量
     *
     * @return
     */
    private int getDefaultOrderCountAdd() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1);
    }

    /**
     * 快马快马默认数量
     *
     * @param count
     */
    private void saveDefaultKmkmNum(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_QQ", count);
    }

    private int getDefaultKmkmNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QQ", 1);
    }

    /**
     * 保存快捷方式自动撤单时间间隔
     *
     * @param time
     */
    private void saveKjfsCdTime(int time) {
        // Only writes the seconds; the callback calls refreshKjfsCdTimeText afterwards to update
        // the label.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", time);
    }

    /**
     * 获取快捷方式自动撤单时间间隔
     *
     * @return
     */
    private int getKjfsCdTime() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", DEFAULT_AUTO_CD_TIME);
    }

    /**
     * 保存快马快马自动撤单时间间隔
     *
     * @param time
     */
    private void saveKmkmCdTime(int time) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", time);
        // After the write this also calls PbQuickTradeDialog.initZDCDTimeConfig; the kjfs save has
        // no such call.
        PbQuickTradeDialog.initZDCDTimeConfig();
    }

    /**
     * 获取快马快马自动撤单时间间隔
     *
     * @return
     */
    private int getKmkmCdTime() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", DEFAULT_AUTO_CD_TIME);
    }

    /**
     * 保存拆单间隔
     *
     * @param num
     */
    private void saveDefaultChaidanNum(int num) {
        // The TextWatcher guarantees the value passed in is 0 or more.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", num);
    }

    /**
     * 获取拆单间隔
     *
     * @return
     */
    private int getDefaultChaidanNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
    }

    /**
     * 保存默认价格模式
     *
     * @param mode
     */
    private void saveOrderPriceMode(int mode) {
        // Example: position 3 stores the int 0 with the flag true, and position 1 stores 1 with
        // the flag false. A mode outside 0 to 3 matches no case, so 0 is stored with whatever flag
        // value was already held.
        int priceMode = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                defaultOrderModeChaoyi = false;
                priceMode = 0;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                defaultOrderModeChaoyi = false;
                priceMode = 1;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                defaultOrderModeChaoyi = false;
                priceMode = 2;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                defaultOrderModeChaoyi = true;
                priceMode = 0;
                break;
        }
        // The setting is split over two keys, so any reader must combine the int and the boolean
        // to tell position 0 from position 3.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_QQ", priceMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", defaultOrderModeChaoyi);
    }

    /**
     * 取默认价格模式
     *
     * @return
     */
    private int getOrderPriceMode() {
        int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QQ",
                0);
        // Refreshes the in-memory flag as a side effect, so later code sees the stored value.
        defaultOrderModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
        int priceMode = 0;
        // The flag only matters when the int is 0; for example a stored 1 with the flag true still
        // returns position 1. An int outside 0 to 2 falls back to position 0.
        switch (value) {
            case 0:
                if (defaultOrderModeChaoyi) {
                    priceMode = ORDER_PRICE_MODE_DSJCY_INDEX;
                } else {
                    priceMode = ORDER_PRICE_MODE_DSJ_INDEX;
                }
                break;
            case 1:
                priceMode = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                priceMode = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
        }
        return priceMode;
    }

    /**
     * 保存全平默认价格模式
     *
     * @param mode
     */
    private void saveQuanpingMode(int mode) {
        // Same mapping as saveOrderPriceMode, written under the DefaultQuanPingMode keys and
        // setting defaultQuanpingModeChaoyi.
        int priceMode = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                defaultQuanpingModeChaoyi = false;
                priceMode = 0;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                defaultQuanpingModeChaoyi = false;
                priceMode = 1;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                defaultQuanpingModeChaoyi = false;
                priceMode = 2;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                defaultQuanpingModeChaoyi = true;
                priceMode = 0;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultQuanPingMode_QQ", priceMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QQ", defaultQuanpingModeChaoyi);
    }

    /**
     * 取全平默认价格模式
     *
     * @return
     */
    private int getQuanpingMode() {
        // Reverses saveQuanpingMode: a stored 0 becomes position 3 when the flag is set, and an
        // unknown int becomes position 0.
        int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_QQ",
                0);
        defaultQuanpingModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QQ", false);
        int priceMode = 0;
        switch (value) {
            case 0:
                if (defaultQuanpingModeChaoyi) {
                    priceMode = ORDER_PRICE_MODE_DSJCY_INDEX;
                } else {
                    priceMode = ORDER_PRICE_MODE_DSJ_INDEX;
                }
                break;
            case 1:
                priceMode = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                priceMode = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
        }
        return priceMode;
    }


    /**
     * 保存快捷方式默认价格模式
     *
     * @param mode
     */
    private void saveKjfsMode(int mode) {
        // Same four-to-two-key mapping, using the DefaultKJFSMode keys and defaultKjfsModeChaoyi.
        int priceMode = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                defaultKjfsModeChaoyi = false;
                priceMode = 0;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                defaultKjfsModeChaoyi = false;
                priceMode = 1;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                defaultKjfsModeChaoyi = false;
                priceMode = 2;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                defaultKjfsModeChaoyi = true;
                priceMode = 0;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKJFSMode_QQ", priceMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QQ", defaultKjfsModeChaoyi);
    }

    /**
     * 获取快捷方式默认价格模式
     *
     * @return
     */
    private int getKjfsMode() {
        // Reverses saveKjfsMode with the same rules as getOrderPriceMode.
        int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QQ",
                0);
        defaultKjfsModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QQ", false);
        int priceMode = 0;
        switch (value) {
            case 0:
                if (defaultKjfsModeChaoyi) {
                    priceMode = ORDER_PRICE_MODE_DSJCY_INDEX;
                } else {
                    priceMode = ORDER_PRICE_MODE_DSJ_INDEX;
                }
                break;
            case 1:
                priceMode = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                priceMode = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
        }
        return priceMode;
    }

    /**
     * 保存快马快马默认价格模式
     *
     * @param mode
     */
    private void saveKmkmMode(int mode) {
        // Same mapping, using the DefaultKMKMMode keys and defaultKmkmModeChaoyi.
        int priceMode = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                defaultKmkmModeChaoyi = false;
                priceMode = 0;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                defaultKmkmModeChaoyi = false;
                priceMode = 1;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                defaultKmkmModeChaoyi = false;
                priceMode = 2;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                defaultKmkmModeChaoyi = true;
                priceMode = 0;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKMKMMode_QQ", priceMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", defaultKmkmModeChaoyi);
    }

    /**
     * 获取快马快马默认价格模式
     *
     * @return
     */
    private int getKmkmMode() {
        // Reverses saveKmkmMode; for example a stored 0 with the flag true returns
        // ORDER_PRICE_MODE_DSJCY_INDEX, which is 3.
        int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QQ",
                0);
        defaultKmkmModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", false);
        int priceMode = 0;
        switch (value) {
            case 0:
                if (defaultKmkmModeChaoyi) {
                    priceMode = ORDER_PRICE_MODE_DSJCY_INDEX;
                } else {
                    priceMode = ORDER_PRICE_MODE_DSJ_INDEX;
                }
                break;
            case 1:
                priceMode = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                priceMode = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
        }
        return priceMode;
    }

    /**
     * Stores the mode exactly as it arrives from the advanced-button screen, without checking its
     * range.
     */
    private void saveAdvancedButtonUiMode(int mode) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "GaoJiButtonUiMode", mode);
    }

    private int getAdvancedButtonUiMode() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "GaoJiButtonUiMode", 0);
    }

    /**
     * Maps the field to an array index: 0 and 1 map to themselves, and any other value falls back
     * to 0, so the array lookup never goes out of range.
     */
    private String getAdvancedButtonUiText() {
        int index = 0;
        switch (advancedButtonUiMode) {
            case 0:
                index = 0;
                break;
            case 1:
                index = 1;
                break;
        }
        return AdvancedButtonUiModeStrs[index];
    }

    /**
     * which is the chosen list position in the shared adapter; the label, the field and then the
     * preference are updated, with the field set first because the save reads it.
     */
    PbMoreKLinePopWindow.PopWindowCallBack orderPriceCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int which) {
            orderPriceModeText.setText(OrderPriceModeNames[which]);
            orderPriceMode = which;
            saveOrderPriceMode(orderPriceMode);
        }
    };

    /**
     * Same flow for the quanping row: the label, the field and then saveQuanpingMode.
     */
    PbMoreKLinePopWindow.PopWindowCallBack quanpingPriceCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int which) {
            quanpingPriceText.setText(OrderPriceModeNames[which]);
            quanpingMode = which;
            saveQuanpingMode(quanpingMode);
        }
    };

    /**
     * Same flow for the kjfs price row.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsPriceCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int which) {
            kjfsPriceText.setText(OrderPriceModeNames[which]);
            kjfsMode = which;
            saveKjfsMode(kjfsMode);
        }
    };

    /**
     * Same flow for the kmkm price row.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmPriceCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int which) {
            kmkmPriceText.setText(OrderPriceModeNames[which]);
            kmkmMode = which;
            saveKmkmMode(kmkmMode);
        }
    };

    /**
     * which indexes CDTimesKJFS; for example position 1 saves 5 seconds, then the label is re-read
     * from the preference.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsCdTimeCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int which) {
            saveKjfsCdTime(CDTimesKJFS[which]);
            refreshKjfsCdTimeText();
        }
    };


    /**
     * which indexes CDTimesKMKM; position 4 saves 0, so the refresh shows "无" and hides the unit
     * label.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmCdTimeCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int which) {
            saveKmkmCdTime(CDTimesKMKM[which]);
            refreshKmkmCdTimeText();
        }
    };
}
