/*
 * Backs a settings screen for trade options stored in the "MySettingConfig" preference group, with
 * keys mostly ending in WP. initView inflates the layout, wires the toggles, text fields and
 * clickable labels, and applies theme colours. initData then loads the stored values into those
 * widgets and builds the adapters the pop-up pickers use, so it must run after initView. Each edit
 * is written to PbPreferenceEngine as soon as it happens, with no separate save step: text
 * watchers store counts, toggle listeners store flags (asking for confirmation before turning one
 * off), and pop-up callbacks store price modes and auto-cancel times. A price mode is stored as an
 * int plus a boolean chaoyi flag and is rebuilt into a picker index on load.
 */
package com.galrero.pbmobile.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.customui.Pb_toggle_layout;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Acts as its own click, toggle and radio-group listener. The two onCheckedChanged overloads are
 * told apart by parameter type, and each one branches on the view id.
 */
public class PbWPTradeSettingFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener{

    /**
     * Root of the inflated layout. Every findViewById and theme call goes through it, so initView
     * sets it before anything else.
     */
    private View rootView;

    private RadioGroup orderStyleGroup;
    private RadioButton traditionalStyleRadio, threeButtonStyleRadio;

    /**
     * These report to this fragment's onCheckedChanged(CompoundButton, boolean). Their stored
     * states are loaded in initData, not in initViews.
     */
    private ToggleButton cdConfirmToggle, jyhbReportToggle;
    /**
     * Unlike the ToggleButtons, these custom toggles load their stored state and save changes
     * inside initViews, through their own check listeners.
     */
    Pb_toggle_layout ccAddSelfToggle;
    Pb_toggle_layout tPlusOneToggle;
    private ToggleButton spareToggle;

    /**
     * Each field saves on every text change through its own TextWatcher.
     */
    private EditText defaultOrderCountEdit, addNumEdit, kmkmCountEdit, chaidanNumEdit;

    private TextView orderPriceText, quanpingPriceText, kjfsPriceText, kmkmPriceText, kmkmCdUnitText;
    private TextView kjfsCdTimeText, kmkmCdTimeText;
    private TextView spareTextFirst, spareTextSecond;

    /**
     * Positions in OrderPriceModeNames and in the price picker. The save methods translate them
     * into a stored int mode plus a chaoyi flag, and the load methods translate them back.
     */
    public static final int ORDER_PRICE_MODE_DSJ_INDEX = 0;
    public static final int ORDER_PRICE_MODE_ZXJ_INDEX = 1;
    public static final int ORDER_PRICE_MODE_GDJ_INDEX = 2;
    public static final int ORDER_PRICE_MODE_DSJCY_INDEX = 3;

    /**
     * Current picker index for each price setting. Each starts at ORDER_PRICE_MODE_DSJ_INDEX until
     * initData or a callback changes it.
     */
    private int orderPriceModeIndex = ORDER_PRICE_MODE_DSJ_INDEX;
    private int quanpingPriceModeIndex = ORDER_PRICE_MODE_DSJ_INDEX;
    private int kjfsPriceModeIndex = ORDER_PRICE_MODE_DSJ_INDEX;
    private int kmkmPriceModeIndex = ORDER_PRICE_MODE_DSJ_INDEX;

    /**
     * Display labels indexed by the ORDER_PRICE_MODE_* constants. The same array feeds
     * priceModeAdapter, so a pop-up position and a label index are the same number.
     */
    public static String[] OrderPriceModeNames = {"对手价", "最新价", "挂单价", "对手价超一"};
    /**
     * Labels for the kjfs time picker, paired by position with CDTimesKJFS; both arrays have four
     * entries.
     */
    public static String[] CDTimeNamesKJFS = {"3秒", "5秒", "10秒", "15秒"};
    /**
     * Seconds returned by both cd-time getters when no value has been stored.
     */
    public static final int DEFAULT_AUTO_CD_TIME = 10;
    public static int [] CDTimesKJFS = {3, 5, 10, 15};

    /**
     * Five-entry kmkm variant. The last label pairs with 0 seconds, which the code shows as 无 and
     * stores as 0.
     */
    public static String[] CDTimeNamesKMKM = {"3秒", "5秒", "10秒", "15秒", "无"};
    public static int[] CDTimesKMKM = {3, 5, 10, 15, 0};

    /**
     * Written by the matching save and load methods. A flag only changes the result when the
     * stored mode is 0.
     */
    private boolean quanpingModeChaoyi = false;
    private boolean kjfsModeChaoyi = false;
    private boolean kmkmModeChaoyi = false;

    /**
     * Mirror the two ToggleButtons. Turning a toggle on sets its flag at once; turning it off sets
     * the flag only after the warning is confirmed.
     */
    private boolean cdConfirmEnabled = true;
    private boolean jyhbReportEnabled = true;

    /**
     * Each field holds the latest pop-up. A new window is built on every click and replaces the
     * previous reference.
     */
    private PbMoreKLinePopWindow priceModePopWindow;
    private PbCDTimePopWindow kjfsTimePopWindow;
    private PbCDTimePopWindow kmkmTimePopWindow;
    /**
     * Created in initData over the label arrays and handed to each new pop-up, so the pickers
     * depend on initData having run.
     */
    private PbKLinePopWindowAdapter priceModeAdapter;
    private PbKLinePopWindowAdapter kjfsTimeAdapter;
    private PbKLinePopWindowAdapter kmkmTimeAdapter;

    /**
     * Builds the view tree in three steps: inflate, bind widgets and listeners, then apply theme
     * colours. The returned view is the fragment's content.
     */
    @Override
    public View initView() {
        // Inflated without a parent view, so this call does not apply the root element's layout_
        // attributes.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_trade_wp_setting_fragment, null);
        initViews();
        applyThemeColors();
        return rootView;
    }

    /**
     * Looks up each widget from rootView and attaches its listener. The ToggleButtons only get a
     * listener here. The two custom toggles and all four text fields are fully wired in this
     * method.
     */
    private void initViews() {
        cdConfirmToggle = rootView.findViewById(R.id.tb_xd_cd_fs_confirm_set_wp);
        jyhbReportToggle = rootView.findViewById(R.id.tb_jyhbfdts_set_wp);
        // Attached before initData calls setChecked, so loading a stored state that differs from
        // the layout's state runs onCheckedChanged.
        cdConfirmToggle.setOnCheckedChangeListener(this);
        jyhbReportToggle.setOnCheckedChangeListener(this);

        ccAddSelfToggle = rootView.findViewById(R.id.pb_trade_setting_cc_add_self);
        // The stored flag defaults to true when no value exists. Each later change writes straight
        // back to the same key.
        ccAddSelfToggle.setChecked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "CCAutoSelf", true));
        ccAddSelfToggle.setOnCheckListener(new Pb_toggle_layout.OnCheckListenrer() {
            @Override
            public void onChecked(View view, boolean isChecked) {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "CCAutoSelf", isChecked);
            }
        });
        //引导，说明
        ccAddSelfToggle.setGuidePrefAttrs("hq_detail_guide", "pb_trade_setting_cc_add_self_new", false);
        //T+1交易设置
        tPlusOneToggle = rootView.findViewById(R.id.pb_trade_setting_wp_t_plus_one);
        // Same pattern as the cc toggle, but the stored flag defaults to false.
        tPlusOneToggle.setChecked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "WP_TRADE_T_PLUS_ONE", false));
        tPlusOneToggle.setOnCheckListener(new Pb_toggle_layout.OnCheckListenrer() {
            @Override
            public void onChecked(View view, boolean isChecked) {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "WP_TRADE_T_PLUS_ONE", isChecked);
            }
        });

        defaultOrderCountEdit = rootView.findViewById(R.id.et_my_defalut_order_count_set);
        // Validates the default order count as it is typed.
        defaultOrderCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field, for example after every digit has been deleted, is ignored and
                // the last stored count stays in place.
                if (s.toString().isEmpty()) return;
                int defaultCount = PbSTD.StringToInt(s.toString().trim());
                // A positive value is stored at once. A negative parse result matches neither
                // branch, so nothing is saved and no warning appears.
                if (defaultCount > 0) {
                    saveDefaultOrderCount(defaultCount);
                }
                // Zero opens a warning that back and outside touches cannot dismiss. Both buttons
                // store 1 and set the text to 1, which runs this watcher again and stores 1 a
                // second time. Example: typing 0 leads to the dialog, then to a field showing 1
                // and a stored value of 1.
                if (defaultCount == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("警告")
                            .setMsg("输入数值不符合规则,请重新输入")
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveDefaultOrderCount(1);
                                    defaultOrderCountEdit.setText("1");
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveDefaultOrderCount(1);
                            defaultOrderCountEdit.setText("1");
                        }
                    })
                            .show();
                }
            }
        });
        // Step-size field. It is validated exactly like the default order count: 0 is forced back
        // to 1 and negative values are ignored.
        addNumEdit = rootView.findViewById(R.id.et_my_defalut_order_count_add_num);
        addNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) return;
                int addNum = PbSTD.StringToInt(s.toString().trim());
                if (addNum > 0) {
                    saveAddNum(addNum);
                }
                if (addNum == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("警告")
                            .setMsg("输入数值不符合规则,请重新输入")
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveAddNum(1);
                                    addNumEdit.setText("1");
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveAddNum(1);
                            addNumEdit.setText("1");
                        }
                    }).show();
                }
            }
        });

        // Clicking either label opens the price mode picker through onClick.
        orderPriceText = rootView.findViewById(R.id.tv_my_default_order_price_set);
        kmkmPriceText = rootView.findViewById(R.id.tv_my_default_kmkm_price);
        orderPriceText.setOnClickListener(this);
        kmkmPriceText.setOnClickListener(this);

        // Same validation as the default order count, stored under Default_KMKM_NUM_WP.
        kmkmCountEdit = rootView.findViewById(R.id.et_my_defalut_kmkm_count);
        kmkmCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) return;
                int defaultCount = PbSTD.StringToInt(s.toString().trim());
                if (defaultCount > 0) {
                    saveKmkmNum(defaultCount);
                }
                if (defaultCount == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("警告")
                            .setMsg("输入数值不符合规则,请重新输入")
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveKmkmNum(1);
                                    kmkmCountEdit.setText("1");
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveKmkmNum(1);
                            kmkmCountEdit.setText("1");
                        }
                    }).show();
                }
            }
        });

        // Opens the five-entry time picker. The unit label next to it is hidden whenever the time
        // is 0, which is shown as 无.
        kmkmCdTimeText = rootView.findViewById(R.id.tv_my_kmkm_zdcd_time);
        kmkmCdTimeText.setOnClickListener(this);

        kmkmCdUnitText = rootView.findViewById(R.id.tv_kmkm_zdcd_unit);

        // Split-count field. Unlike the other count fields, zero is a valid value here.
        chaidanNumEdit = rootView.findViewById(R.id.et_my_defalut_chaidan_num);
        chaidanNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // There is no empty check here: whatever PbSTD.StringToInt returns for the text
                // goes on to the stored value.
                int value =  PbSTD.StringToInt(s.toString().trim());
                if (value >= 0) {
                    saveChaidanNum(value);
                }
                else {
                    // A negative result is stored as 0, so this path never stores a value below 0.
                    // Example: a parse result of -3 saves 0.
                    saveChaidanNum(0);
                }
            }
        });

    }

    /**
     * Colours the rows with one scheme: row containers get c_4_15, divider lines get c_4_14, label
     * text gets c_1_6, and value text and units get c_1_7. Each view is looked up within rootView.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_list_up, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_xdfg, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_xdfg, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_xdfg, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_confirm, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_confirm, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_comfirm, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_zdjc, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_zdjc, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_zdjc, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_jyhb, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_jyhb, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_jyhb, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_cc_add_self, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_wp_t_plus_one, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_xd, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_default_order_num, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_default_order_num, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.et_my_defalut_order_count_set, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_default_order_num, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_order_add_num, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_order_add_num, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.et_my_defalut_order_count_add_num, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_order_add_num, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_default_order_price, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_default_order_price, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_my_default_order_price_set, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_default_order_price, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_price_up, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_quanping_price, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_quanping_price_field, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_my_default_quanping_price, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_quanping_price, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_fanshou_price, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_fanshou_price_field, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_my_default_kjfs_price, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_fanshou_price, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_kmkm_price, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_kmkm_price_field, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_my_default_kmkm_price, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_kmkm_price, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_kmkm_num, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_kmkm_num_field, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.et_my_defalut_kmkm_count, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_kmkm_num, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_time_up, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_fanshou_cdtime, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_fanshou_cdtime_field, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_my_kjfs_zdcd_time, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_fanshou_zdcd_unit, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_fanshou_cdtime, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_kmkm_cdtime, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_kmkm_cdtime_field, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_my_kmkm_zdcd_time, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kmkm_zdcd_unit, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_kmkm_cdtime, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_cd_num, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_cd_num, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.et_my_defalut_chaidan_num, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_cd_num, "c_4_14");

    }

    /**
     * Loads each stored setting into the widgets created by initView and builds the picker
     * adapters. It reads those widget fields, so it relies on initView having run first.
     */
    @Override
    public void initData() {
        super.initData();

        // The key contains a space. It must match the key written in onCheckedChanged character
        // for character.
        cdConfirmEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "Is XDCDFS_Set_WP", true);
        // The listener is already attached, so if the stored value differs from the toggle's
        // current state, this call runs the matching branch of onCheckedChanged.
        cdConfirmToggle.setChecked(cdConfirmEnabled);

        // Same pattern for the jyhb toggle, which also defaults to true.
        jyhbReportEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "Is_JYHB_FDTS_Set_WP", true);
        jyhbReportToggle.setChecked(jyhbReportEnabled);

        // setText fires the field's TextWatcher, which writes the same value back. The selection
        // call then puts the cursor after the last digit.
        defaultOrderCountEdit.setText(String.valueOf(getDefaultOrderCount()));
        defaultOrderCountEdit.setSelection(defaultOrderCountEdit.getText().toString().length());

        addNumEdit.setText(String.valueOf(getAddNum()));
        addNumEdit.setSelection(addNumEdit.getText().toString().length());

        // The returned index selects the label. loadDefaultOrderMode returns a value from 0 to 3
        // and falls back to 0 for any unknown stored mode.
        orderPriceModeIndex = loadDefaultOrderMode();
        orderPriceText.setText(OrderPriceModeNames[orderPriceModeIndex]);

        kmkmPriceModeIndex = loadKmkmMode();
        kmkmPriceText.setText(OrderPriceModeNames[kmkmPriceModeIndex]);

        kmkmCountEdit.setText(String.valueOf(getKmkmNum()));
        kmkmCountEdit.setSelection(kmkmCountEdit.getText().toString().length());

        // A stored time of 0 or less is shown as 无 with the seconds unit hidden, matching what
        // kmkmCdTimeCallback does for the last picker entry. Example: a stored 0 shows 无; a stored
        // 10 shows 10 with the unit visible.
        int kmkmCdTime = getKmkmCdTime();
        if (kmkmCdTime <= 0) {
            kmkmCdTimeText.setText("无");
            kmkmCdUnitText.setVisibility(View.INVISIBLE);
        }
        else {
            kmkmCdTimeText.setText(String.valueOf(kmkmCdTime));
            kmkmCdUnitText.setVisibility(View.VISIBLE);
        }

        chaidanNumEdit.setText(String.valueOf(getChaidanNum()));
        chaidanNumEdit.setSelection(chaidanNumEdit.getText().toString().length());

        // The adapters are built over the same arrays the callbacks index, which keeps pop-up
        // positions and array positions aligned.
        priceModeAdapter = new PbKLinePopWindowAdapter(mActivity, OrderPriceModeNames);
        kjfsTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKJFS);
        kmkmTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKMKM);
    }

    /**
     * Handles the order style radio group. The selected button gets pb_color15 text and the other
     * gets pb_color17. The style is stored as 0 for traditional or 1 for three-button; any other
     * id does nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_order_style_traditional) {
            traditionalStyleRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            threeButtonStyleRadio.setTextColor(getResources().getColor(R.color.pb_color17));
            saveOrderUiStyle(0);
        } else if (checkedId == R.id.rb_order_style_three_button) {
            threeButtonStyleRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            traditionalStyleRadio.setTextColor(getResources().getColor(R.color.pb_color17));
            saveOrderUiStyle(1);
        }
    }

    /**
     * Handles both ToggleButtons. Turning one on saves immediately. Turning one off leaves the
     * toggle shown as off but stores nothing until the warning dialog is confirmed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.tb_xd_cd_fs_confirm_set_wp) {// 下单和撤单设置
            if (isChecked) {
                cdConfirmEnabled = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is XDCDFS_Set_WP", true);
                // Besides the preference, this setting is also pushed into PbLocalDataAccess. The
                // jyhb toggle has no such second write.
                PbLocalDataAccess.getInstance().setWPTradeConfirm(true);
            } else {
                // Back and outside touches cannot dismiss this dialog, so one of its two buttons
                // decides the outcome.
                new PbAlertDialog(mActivity).builder().setTitle("警告")
                        .setMsg("关闭此功能后，下单、撤单将没有确认提示，请谨慎使用")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                cdConfirmEnabled = false;
                                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is XDCDFS_Set_WP", false);
                                PbLocalDataAccess.getInstance().setWPTradeConfirm(false);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel re-checks the toggle. That re-enters this method with isChecked
                        // true and stores true again, restoring the enabled state.
                        cdConfirmToggle.setChecked(true);
                    }
                })
                        .show();
            }
        } else if (id == R.id.tb_jyhbfdts_set_wp) {// 交易回报浮动提示
            if (isChecked) {
                jyhbReportEnabled = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_WP", true);
            } else {
                new PbAlertDialog(mActivity).builder().setTitle("警告")
                        .setMsg("交易回报将没有浮动提示，请谨慎使用")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                jyhbReportEnabled = false;
                                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_WP", false);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Re-checking re-enters the jyhb branch, which stores true again.
                        jyhbReportToggle.setChecked(true);
                    } 
                })
                        .show();
            }
        }
    }

    /**
     * Routes label clicks to the matching pop-up. Four labels share the price picker, each with
     * its own callback, and the two time labels get their own pickers. Ids not listed here are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_my_default_order_price_set) {
            showPriceModePopup(orderPriceText, orderPriceCallback);
        } else if (id == R.id.tv_my_default_quanping_price) {
            showPriceModePopup(quanpingPriceText, quanpingPriceCallback);
        } else if (id == R.id.tv_my_default_kjfs_price) {
            showPriceModePopup(kjfsPriceText, kjfsPriceCallback);
        } else if (id == R.id.tv_my_default_kmkm_price) {
            showPriceModePopup(kmkmPriceText, kmkmPriceCallback);
        } else if (id == R.id.tv_my_kjfs_zdcd_time) {
            showKjfsTimePopup(kjfsCdTimeText, kjfsCdTimeCallback);
        } else if (id == R.id.tv_my_kmkm_zdcd_time) {
            showKmkmTimePopup(kmkmCdTimeText, kmkmCdTimeCallback);
        }
    }

    /**
     * The picker position is used directly as an index into OrderPriceModeNames and as an
     * ORDER_PRICE_MODE_* value. Each price callback updates its label, then its index field, then
     * its stored mode.
     */
    PbMoreKLinePopWindow.PopWindowCallBack orderPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            orderPriceText.setText(OrderPriceModeNames[position]);
            orderPriceModeIndex = position;
            saveDefaultOrderMode(orderPriceModeIndex);
        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack quanpingPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            quanpingPriceText.setText(OrderPriceModeNames[position]);
            quanpingPriceModeIndex = position;
            saveQuanpingMode(quanpingPriceModeIndex);
        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack kjfsPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            kjfsPriceText.setText(OrderPriceModeNames[position]);
            kjfsPriceModeIndex = position;
            saveKjfsMode(kjfsPriceModeIndex);
        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack kmkmPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            kmkmPriceText.setText(OrderPriceModeNames[position]);
            kmkmPriceModeIndex = position;
            saveKmkmMode(kmkmPriceModeIndex);
        }
    };

    /**
     * Turns a kjfs picker position into seconds. A position outside the array is ignored. Every
     * entry in the current table is positive, so the 无 label only appears if a non-positive time
     * is added.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsCdTimeCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            if (position >= 0 && position < CDTimesKJFS.length) {
                String cdTime = PbSTD.IntToString(CDTimesKJFS[position]);
                if (CDTimesKJFS[position] <= 0) {
                    cdTime = "无";
                }
                kjfsCdTimeText.setText(cdTime);
                saveKjfsCdTime(CDTimesKJFS[position]);
            }
        }
    };

    /**
     * Works like the kjfs callback, but the last entry maps to 0. Example: position 4 gives 0
     * seconds, shows 无, hides the unit and stores 0; position 2 gives 10 seconds with the unit
     * shown.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmCdTimeCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            if (position >= 0 && position < CDTimesKMKM.length) {
                String cdTime = PbSTD.IntToString(CDTimesKMKM[position]);
                if (CDTimesKMKM[position] <= 0) {
                    cdTime = "无";
                    kmkmCdUnitText.setVisibility(View.INVISIBLE);
                }
                else {
                    kmkmCdUnitText.setVisibility(View.VISIBLE);
                }
                kmkmCdTimeText.setText(cdTime);
                saveKmkmCdTime(CDTimesKMKM[position]);
            }
        }
    };

    /**
     * Builds a new price picker anchored to the clicked label. It attaches the shared adapter and
     * the callback passed in by onClick.
     */
    private void showPriceModePopup(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        priceModePopWindow = new PbMoreKLinePopWindow(mActivity, view, false);
        priceModePopWindow.setContent(priceModeAdapter);
        priceModePopWindow.setPopWindowCallback(callBack);
    }

    /**
     * Builds a new time picker anchored to the clicked label. The four-entry adapter and the
     * callback are set before showPop is called.
     */
    private void showKjfsTimePopup(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        kjfsTimePopWindow = new PbCDTimePopWindow(mActivity, view, false);
        kjfsTimePopWindow.setContent(kjfsTimeAdapter);
        kjfsTimePopWindow.setPopWindowCallback(callBack);
        kjfsTimePopWindow.showPop(true);
    }

    /**
     * Same as the kjfs picker, but with the five-entry adapter that includes the 0-second entry.
     */
    private void showKmkmTimePopup(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        kmkmTimePopWindow = new PbCDTimePopWindow(mActivity, view, false);
        kmkmTimePopWindow.setContent(kmkmTimeAdapter);
        kmkmTimePopWindow.setPopWindowCallback(callBack);
        kmkmTimePopWindow.showPop(true);
    }

    /**
     * The style is stored as 0 or 1 under QHOrderUiStyle.
     */
    private void saveOrderUiStyle(int style) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "QHOrderUiStyle", style);
    }

    /**
     * Falls back to PbGlobalData's default trade mode when no style has been stored.
     */
    private int getOrderUiStyle() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle",
                PbGlobalData.getInstance().getDefaultQhTradeMode());
    }

    /**
     * Checks and colours the radio button that matches the stored style. Any value other than 0 or
     * 1 leaves both radio buttons unchanged.
     */
    private void applyOrderUiStyle() {
        int style = getOrderUiStyle();
        switch (style) {
            case 1:
                threeButtonStyleRadio.setChecked(true);
                threeButtonStyleRadio.setTextColor(getResources().getColor(R.color.pb_color15));
                traditionalStyleRadio.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
            case 0:
                traditionalStyleRadio.setChecked(true);
                traditionalStyleRadio.setTextColor(getResources().getColor(R.color.pb_color15));
                threeButtonStyleRadio.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
        }
    }

    /**
     * Default order count. The getter returns 1 when nothing is stored.
     */
    private void saveDefaultOrderCount(int defaultCount) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_WP", defaultCount);
    }

    private int getDefaultOrderCount() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_WP", 1);
    }

    /**
     * Step size. The getter also defaults to 1.
     */
    private void saveAddNum(int defaultCount) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_AddNum_WP", defaultCount);
    }

    private int getAddNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_WP", 1);
    }

    /**
     * kmkm count. The getter defaults to 1.
     */
    private void saveKmkmNum(int defaultCount) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_WP", defaultCount);
    }

    private int getKmkmNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_WP", 1);
    }

    /**
     * Stored under a key ending in QH and read back by getKjfsCdTime, which falls back to
     * DEFAULT_AUTO_CD_TIME.
     */
    private void saveKjfsCdTime(int cdTime) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", cdTime);
    }

    private int getKjfsCdTime() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", DEFAULT_AUTO_CD_TIME);
    }

    /**
     * Stores the kmkm time first and then calls PbQuickTradeDialog.initZDCDTimeConfig. The kjfs
     * save makes no such call.
     */
    private void saveKmkmCdTime(int cdTime) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KMKM_ZDCD_TIME_WP", cdTime);
        PbQuickTradeDialog.initZDCDTimeConfig();
    }

    private int getKmkmCdTime() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_WP", DEFAULT_AUTO_CD_TIME);
    }

    /**
     * Split count. Values coming from the watcher are 0 or above, and the getter defaults to 0.
     */
    private void saveChaidanNum(int defaultCount) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_WP", defaultCount);
    }

    private int getChaidanNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_WP", 0);
    }

    /**
     * Maps a picker index to the stored pair (mode, chaoyi): index 0 gives (0,false), 1 gives
     * (1,false), 2 gives (2,false) and 3 gives (0,true). Indexes 0 and 3 therefore share mode 0
     * and differ only by the flag. An index outside 0 to 3 stores mode 0 together with whatever
     * flag the field already holds.
     */
    private void saveDefaultOrderMode(int mode) {
        int defaultMode = 0;
        if (mode == ORDER_PRICE_MODE_DSJCY_INDEX) {
            defaultModeChaoyi = true;
        } else if (mode == ORDER_PRICE_MODE_GDJ_INDEX) {
            defaultMode = 2;
            defaultModeChaoyi = false;
        } else if (mode == ORDER_PRICE_MODE_ZXJ_INDEX) {
            defaultMode = 1;
            defaultModeChaoyi = false;
        } else if (mode == ORDER_PRICE_MODE_DSJ_INDEX) {
            defaultModeChaoyi = false;
        }

        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_WP", defaultMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_WP", defaultModeChaoyi);
    }

    /**
     * Shared by saveDefaultOrderMode and loadDefaultOrderMode. It holds the last chaoyi value read
     * or written.
     */
    private boolean defaultModeChaoyi = false;

    /**
     * Reverses saveDefaultOrderMode and refreshes defaultModeChaoyi along the way. Example: stored
     * (0,true) returns 3, (0,false) returns 0, and (2, either flag) returns 2. Any other stored
     * mode returns 0.
     */
    private int loadDefaultOrderMode() {
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_WP", 0);
        defaultModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_WP", false);
        int modeIndex = ORDER_PRICE_MODE_DSJ_INDEX;
        // Mode 0 is split by the flag because indexes 0 and 3 both store 0.
        switch (mode) {
            case 0:
                if (defaultModeChaoyi) {
                    modeIndex = ORDER_PRICE_MODE_DSJCY_INDEX;
                }
                break;
            case 2:
                modeIndex = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            case 1:
                modeIndex = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
        }

        return modeIndex;
    }

    /**
     * Same index-to-pair mapping as saveDefaultOrderMode, written to the quanping keys (ending in
     * QH) and to quanpingModeChaoyi.
     */
    private void saveQuanpingMode(int mode) {
        int quanpingMode = 0;
        if (mode == ORDER_PRICE_MODE_DSJCY_INDEX) {
            quanpingModeChaoyi = true;
        } else if (mode == ORDER_PRICE_MODE_GDJ_INDEX) {
            quanpingMode = 2;
            quanpingModeChaoyi = false;
        } else if (mode == ORDER_PRICE_MODE_ZXJ_INDEX) {
            quanpingMode = 1;
            quanpingModeChaoyi = false;
        } else if (mode == ORDER_PRICE_MODE_DSJ_INDEX) {
            quanpingModeChaoyi = false;
        }

        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultQuanPingMode_QH", quanpingMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH", quanpingModeChaoyi);
    }

    /**
     * Inverse of saveQuanpingMode, with the same fallback to index 0 for an unknown stored mode;
     * it also refreshes quanpingModeChaoyi.
     */
    private int loadQuanpingMode() {
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_QH", 0);
        quanpingModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH", false);
        int modeIndex = ORDER_PRICE_MODE_DSJ_INDEX;
        switch (mode) {
            case 0:
                if (quanpingModeChaoyi) {
                    modeIndex = ORDER_PRICE_MODE_DSJCY_INDEX;
                }
                break;
            case 2:
                modeIndex = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            case 1:
                modeIndex = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
        }

        return modeIndex;
    }

    /**
     * Same mapping again, written to the kjfs keys ending in QH and to kjfsModeChaoyi.
     */
    private void saveKjfsMode(int mode) {
        int kjfsMode = 0;
        if (mode == ORDER_PRICE_MODE_DSJCY_INDEX) {
            kjfsModeChaoyi = true;
        } else if (mode == ORDER_PRICE_MODE_GDJ_INDEX) {
            kjfsMode = 2;
            kjfsModeChaoyi = false;
        } else if (mode == ORDER_PRICE_MODE_ZXJ_INDEX) {
            kjfsMode = 1;
            kjfsModeChaoyi = false;
        } else if (mode == ORDER_PRICE_MODE_DSJ_INDEX) {
            kjfsModeChaoyi = false;
        }

        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKJFSMode_QH", kjfsMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", kjfsModeChaoyi);
    }

    /**
     * Inverse of saveKjfsMode. Stored (1, either flag) returns 1; stored (0,true) returns 3.
     */
    private int loadKjfsMode() {
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QH", 0);
        kjfsModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", false);
        int modeIndex = ORDER_PRICE_MODE_DSJ_INDEX;
        switch (mode) {
            case 0:
                if (kjfsModeChaoyi) {
                    modeIndex = ORDER_PRICE_MODE_DSJCY_INDEX;
                }
                break;
            case 2:
                modeIndex = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            case 1:
                modeIndex = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
        }

        return modeIndex;
    }

    /**
     * Same mapping, written to the kmkm keys ending in WP. kmkmPriceCallback calls this after each
     * pick.
     */
    private void saveKmkmMode(int mode) {
        int kmkmMode = 0;
        if (mode == ORDER_PRICE_MODE_DSJCY_INDEX) {
            kmkmModeChaoyi = true;
        } else if (mode == ORDER_PRICE_MODE_GDJ_INDEX) {
            kmkmMode = 2;
            kmkmModeChaoyi = false;
        } else if (mode == ORDER_PRICE_MODE_ZXJ_INDEX) {
            kmkmMode = 1;
            kmkmModeChaoyi = false;
        } else if (mode == ORDER_PRICE_MODE_DSJ_INDEX) {
            kmkmModeChaoyi = false;
        }

        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKMKMMode_WP", kmkmMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_WP", kmkmModeChaoyi);
    }

    /**
     * Inverse of saveKmkmMode. initData uses the result directly as an index into
     * OrderPriceModeNames, which the 0 fallback keeps in range.
     */
    private int loadKmkmMode() {
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_WP", 0);
        kmkmModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_WP", false);
        int modeIndex = ORDER_PRICE_MODE_DSJ_INDEX;
        switch (mode) {
            case 0:
                if (kmkmModeChaoyi) {
                    modeIndex = ORDER_PRICE_MODE_DSJCY_INDEX;
                }
                break;
            case 2:
                modeIndex = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            case 1:
                modeIndex = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
        }

        return modeIndex;
    }
    /**
     * Marks the cc toggle's guide as shown. The null check covers a call made before initView has
     * bound the toggle.
     */
    public void goBack(){
        if(ccAddSelfToggle!=null){
            ccAddSelfToggle.setGuidePrefShowed();
        }

    }
}
