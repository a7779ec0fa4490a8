/*
 * Builds a trade settings screen and keeps it in step with the MySettingConfig preference file.
 * initView inflates the layout, wires each toggle, radio group, text field and row to this class
 * or to anonymous listeners, and applies theme colours. initData then reads the stored values
 * back, pushes them into the views and builds the pop-up list adapters. User changes come back
 * through listener callbacks that write PbPreferenceEngine keys; switches that turn a confirmation
 * off, enable linkage or enable auto storage go through a PbAlertDialog whose confirm button saves
 * and whose cancel button flips the control back. Price modes are stored as an int type plus a
 * boolean flag and converted to and from list positions, and onResume refreshes the two rows that
 * are edited in separate activities.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.customui.PbRadioGrouptwobuttons;
import com.galrero.pbmobile.customui.Pb_toggle_layout;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Implements three listener interfaces. One onClick serves the price rows, the kjfs time row and
 * the other clickable rows. One compound-button onCheckedChanged serves the four ToggleButtons.
 * One RadioGroup onCheckedChanged serves the order-UI-style group. The Pb_toggle_layout controls
 * get their own anonymous listeners instead.
 */
public class PbQHTradeSettingFragment extends PbBaseFragment implements OnClickListener, OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Inflated layout root. Every findViewById and every theme call goes through it, so it must be
     * set before initViews and applyThemeColors run.
     */
    private View rootView;
    private RadioGroup orderStyleGroup;
    private RadioButton traditionalStyleButton;
    private RadioButton threeButtonStyleButton;

    /**
     * Plain ToggleButtons, all routed to onCheckedChanged(CompoundButton, boolean), which tells
     * them apart by view id.
     */
    private ToggleButton xdCdFsConfirmToggle;
    private ToggleButton jyhbFdtsToggle;
    private ToggleButton autoStorageToggle;
    private ToggleButton tabAutoToggle;

    //默认下单手数和加减手数
    private EditText addNumEdit;
    /**
     * Field whose watcher saves the split count on every edit, clamping negative parses to 0.
     */
    private EditText chaidanNumEdit;

    //下单任务
    private TextView drawlinePriceLabel;
    /**
     * Shows the line-trade price and valid-time summary; filled in onResume by
     * refreshDrawlinePrice.
     */
    private TextView drawlinePriceText;

    //默认下单价
    private TextView orderPriceText;
    //默认权平价
    private TextView quanpingPriceText;
    //默认反手价
    private TextView kjfsPriceText;
    //默认抹平价
    private TextView kmkmPriceText;

    //自动撤单时间
    private TextView kjfsCdTimeText;

    /**
     * Text for the kmkm auto-cancel time, written through getFormatedTimeString so it carries its
     * own 秒 suffix or shows "无".
     */
    private TextView kmkmCdTimeText;
    /**
     * Clickable row for the kmkm time; a tap opens a separate activity instead of a pop-up.
     */
    private RelativeLayout kmkmCdTimeLayout;

    //标签
    private RelativeLayout bottomTagLayout;
    /**
     * Assigned no view in initViews; only the row layout above is wired to a listener.
     */
    private TextView bottomTagText;

    /**
     * Latest price-mode pop-up; showOrderPricePopup replaces it with a fresh instance on every
     * tap.
     */
    private PbMoreKLinePopWindow popWindow;
    /**
     * Adapter over the four-entry name array, used by the order-price and kmkm-price pop-ups,
     * whose callbacks index OrderPriceModeNames.
     */
    private PbKLinePopWindowAdapter orderPriceAdapter;
    /**
     * Adapter over the five-entry array, used by quanping and kjfs, whose callbacks index
     * OrderPriceModeNamesQPFS. Each adapter must stay paired with its callback's array, or a pick
     * at position 4 would fall outside the shorter array.
     */
    private PbKLinePopWindowAdapter quanpingPriceAdapter;
    /**
     * Time pop-ups, rebuilt on each open by showKjfsCdTimePopup and showKmkmCdTimePopup.
     */
    private PbCDTimePopWindow kjfsCdTimePopWindow;
    private PbCDTimePopWindow kmkmCdTimePopWindow;
    /**
     * Time adapters built in initData from the KJFS and KMKM name arrays. The callbacks read the
     * parallel int arrays at the same position.
     */
    private PbKLinePopWindowAdapter kjfsCdTimeAdapter;
    private PbKLinePopWindowAdapter kmkmCdTimeAdapter;

    //下单价格模式
    private int orderPriceModeIndex = 0;
    /**
     * List positions shown for the other price rows: 0 to 4 for quanping and kjfs, 0 to 3 for
     * kmkm. The load methods set them in initData, and the pop-up callbacks update them.
     */
    private int quanpingModeIndex = 0;
    private int kjfsModeIndex = 0;
    private int kmkmModeIndex = 0;
    //下单价格是否包含超一
    private boolean orderModeChaoyi = false;
    /**
     * Flags mirroring the boolean half of each stored price mode. The save and load methods write
     * them. A save with an unrecognised position leaves the previous flag in place and stores it
     * again.
     */
    private boolean quanpingModeChaoyi = false;
    private boolean kjfsModeChaoyi = false;
    private boolean kmkmModeChaoyi = false;

    /**
     * Labels for the four price modes, indexed by the ORDER_PRICE_MODE_*_INDEX constants. Position
     * 3 is the entry that sets the chaoyi flag.
     */
    static public String[] OrderPriceModeNames = {"对手价", "最新价", "挂单价", "对手价超一"};
    /**
     * Same labels plus a fifth entry at ORDER_PRICE_MODE_TBJ_INDEX, offered only on the quanping
     * and kjfs rows.
     */
    static public String[] OrderPriceModeNamesQPFS = {"对手价", "最新价", "挂单价", "对手价超一", "停板价"};
    /**
     * List positions shared by both name arrays. The save methods map them to stored price types.
     * For example, DSJ (0) and DSJCY (3) both store type 0 and differ only by the chaoyi flag.
     */
    static public final int ORDER_PRICE_MODE_DSJ_INDEX = 0;
    static public final int ORDER_PRICE_MODE_ZXJ_INDEX = 1;
    static public final int ORDER_PRICE_MODE_GDJ_INDEX = 2;
    static public final int ORDER_PRICE_MODE_DSJCY_INDEX = 3;
    /**
     * Valid only in OrderPriceModeNamesQPFS; saveQuanpingMode and saveKjfsMode store it as price
     * type 30.
     */
    public static final int ORDER_PRICE_MODE_TBJ_INDEX = 4;


    //自动撤单时间
    static public String[] CDTimeNamesKJFS = {"3秒", "5秒", "10秒", "15秒"};
    /**
     * Seconds parallel to CDTimeNamesKJFS. For example, position 2 is labelled "10秒" and stores
     * 10.
     */
    static public int[] CDTimesKJFS = {3, 5, 10, 15};
    /**
     * The KMKM list adds a final "无" entry whose value in CDTimesKMKM is 0; getFormatedTimeString
     * turns that 0 back into "无" for display.
     */
    static public String[] CDTimeNamesKMKM = {"3秒", "5秒", "10秒", "15秒", "无"};
    static public int[] CDTimesKMKM = {3, 5, 10, 15, 0};

    /**
     * Cached copies of stored switch states. Their true defaults match the preference defaults
     * read in initData.
     */
    private boolean xdCdFsConfirmed = true;
    private boolean jyhbFdtsConfirmed = true;
    private boolean conditionConfirmed = true; // 条件单二次确认
    /**
     * Custom radio group that binds itself to the ISQHQuickTradeStyle key through setPrefAtrrs;
     * this class only configures it and never reads its value.
     */
    PbRadioGrouptwobuttons quickStyleGroup;; // 闪电下单界面样式
    Pb_toggle_layout quickConfirmToggle; // 闪电下单是否显示确认框
    Pb_toggle_layout conditionConfirmToggle; // 条件单是否显示确认框
    Pb_toggle_layout taobaoConfirmToggle;
    Pb_toggle_layout ccAddSelfToggle; //CC添加自选
    Pb_toggle_layout dadanChaifenToggle; //打单自动拆分

    /**
     * Set by the quick-confirm listener: true as soon as the toggle is switched on, false only
     * after the warning dialog is confirmed.
     */
    private boolean quickConfirmed = true; // 闪电下单是否显示确认框
    /**
     * Read from PbSettingDataManager before the toggle listener is attached, then updated by the
     * tab-auto branch of onCheckedChanged.
     */
    private boolean tabAutoEnabled = false;//是不是具备联动功能


    @Override
    public View initView() {
        // Inflated with no parent, so nothing is attached here and the view is only returned to
        // the caller.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_trade_qh_setting_fragment, null);
        // Wiring comes before theming and before initData, because both use the fields that
        // initViews assigns.
        initViews();
        applyThemeColors();
        return rootView;
    }



    @Override
    public void onResume() {
        // The kmkm time and the line-trade summary are edited in activities started from this
        // screen, so both rows are re-read each time the fragment resumes after returning from
        // them.
        super.onResume();

        //自动撤单时间
        refreshKmkmCdTime();
        refreshDrawlinePrice();
    }

    /**
     * Reads KJFS_ZDCD_TIME_QH_NEW (default 0) and shows it through getFormatedTimeString, so an
     * unset value shows "无".
     */
    private void refreshKmkmCdTime() {
        int m = loadKmkmCdTime();
        kmkmCdTimeText.setText(getFormatedTimeString(m));
    }
    
    /**
     * Formats seconds for display. Zero or below gives "无"; otherwise the number gets a 秒 suffix,
     * so 5 gives "5秒" and 0 gives "无".
     */
    public String getFormatedTimeString(int value)
    {
        if(value <= 0)
        {
            return "无";
        }
        else
        {
            return String.format("%d秒", value);
        }
    }

    /**
     * Looks up every control from rootView and attaches its listener. Values restored later in
     * initData therefore pass through these listeners whenever a setChecked call changes state,
     * and on every setText.
     */
    private void initViews() {
        orderStyleGroup = (RadioGroup) rootView.findViewById(R.id.rgroup_my_trade_qh_order_ui_style);
        // The group listener is attached before restoreOrderUiStyleChecks checks a button, so the
        // restore also re-saves the same style and recolours the labels.
        orderStyleGroup.setOnCheckedChangeListener(this);
        traditionalStyleButton = (RadioButton) rootView.findViewById(R.id.rb_order_style_traditional);
        threeButtonStyleButton = (RadioButton) rootView.findViewById(R.id.rb_order_style_three_button);

        xdCdFsConfirmToggle = (ToggleButton) rootView.findViewById(R.id.tb_xd_cd_fs_confirm_set_qh);
        jyhbFdtsToggle = (ToggleButton) rootView.findViewById(R.id.tb_jyhbfdts_set_qh);
        autoStorageToggle = (ToggleButton) rootView.findViewById(R.id.tb_auto_storage_tb);
        xdCdFsConfirmToggle.setOnCheckedChangeListener(this);
        jyhbFdtsToggle.setOnCheckedChangeListener(this);
        // The auto-storage branch ignores changes that do not come from a press, so restoring its
        // state in initData opens no dialog.
        autoStorageToggle.setOnCheckedChangeListener(this);

        tabAutoToggle = (ToggleButton) rootView.findViewById(R.id.tb_qh_tab_auto_set);
        tabAutoEnabled = PbSettingDataManager.isQhTradeTabAuto();
        // Checked before its listener is set, so restoring an enabled state here does not open the
        // linkage prompt.
        tabAutoToggle.setChecked(tabAutoEnabled);
        tabAutoToggle.setOnCheckedChangeListener(this);

        // 界面样式
        quickStyleGroup = rootView.findViewById(R.id.pb_trade_setting_quick_style);
        quickStyleGroup.setTextFiled(getString(R.string.hqmenu_lightning_trade_ui_style));
        // The two labels come from string resources; setPrefAtrrs below ties the group to its
        // stored key.
        quickStyleGroup.setButtonText(getString(R.string.IDS_ChuanTong), getString(R.string.IDS_SanJian));
        // Binds the group to the ISQHQuickTradeStyle key in MySettingConfig, passing the global
        // default trade mode as the final argument.
        quickStyleGroup.setPrefAtrrs("MySettingConfig", "ISQHQuickTradeStyle", 0, 1,
                PbGlobalData.getInstance().getDefaultQhTradeMode());

        // 是否需要点击下单时提示
        quickConfirmToggle = rootView.findViewById(R.id.pb_trade_setting_quick_confirm);
        // The custom toggle is given the same key that the next line reads, so the cached
        // quickConfirmed starts in step with it (default true).
        quickConfirmToggle.setPrefAttrs("MySettingConfig", "ISQHQuickTradeConfirm", true);
        quickConfirmed = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "ISQHQuickTradeConfirm", true);
        // Switching on takes effect at once; switching off takes effect only when the warning is
        // confirmed.
        quickConfirmToggle.setOnCheckListener(new Pb_toggle_layout.OnCheckListenrer() {
            @Override
            public void onChecked(View v, boolean isChecked) {
                if (isChecked) {
                    quickConfirmed = true;
                } else {
                    new PbAlertDialog(mActivity).builder().setTitle("警告").setMsg("关闭此功能后，闪电下单将没有确认提示，请谨慎使用")
                                                .setCancelable(false).setCanceledOnTouchOutside(false)
                                                .setPositiveButton("确定", new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Only the confirm button clears the cached flag;
                                                        // the toggle itself already shows off by this point.
                                                        quickConfirmed = false;
                                                    }
                                                }).setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling puts the toggle back on; quickConfirmed was never cleared
                            // on this path, so it stays true.
                            quickConfirmToggle.setChecked(true);
                        }
                    }).show();
                }
            }
        });

        // 条件单是否需要点击下单时提示
        conditionConfirmToggle = rootView.findViewById(R.id.pb_trade_setting_tjd_confirm);
        // Hidden when no cloud trade URL is configured (TextUtils.isEmpty also treats null as
        // empty). Its preference binding and listener are still set up below.
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())){
            conditionConfirmToggle.setVisibility(View.GONE);
        }
        // Besides the preference bound here, the listener also mirrors the choice into
        // PbLocalDataAccess under the same key, as "1" or "0".
        conditionConfirmToggle.setPrefAttrs("MySettingConfig", "PbKey_TradeSetting_ConditionConfirm", true);
        conditionConfirmed = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "PbKey_TradeSetting_ConditionConfirm", true);
        conditionConfirmToggle.setOnCheckListener(new Pb_toggle_layout.OnCheckListenrer() {
            @Override
            public void onChecked(View v, boolean isChecked) {
                if (isChecked) {
                    conditionConfirmed = true;
                    // On writes "1" immediately; off writes "0" only from the confirm button.
                    PbLocalDataAccess.getInstance().put("PbKey_TradeSetting_ConditionConfirm", "1");
                } else {
                    new PbAlertDialog(mActivity).builder().setTitle("警告").setMsg("关闭此功能后，设置条件单将没有确认提示，请谨慎使用")
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    conditionConfirmed = false;
                                    PbLocalDataAccess.getInstance().put("PbKey_TradeSetting_ConditionConfirm", "0");
                                }
                            }).setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel restores the toggle and writes "1" itself, so the local store
                            // matches the on state whether or not setChecked calls back.
                            conditionConfirmToggle.setChecked(true);
                            PbLocalDataAccess.getInstance().put("PbKey_TradeSetting_ConditionConfirm", "1");
                        }
                    }).show();
                }
            }
        });

        // 是否使用套保
        taobaoConfirmToggle = rootView.findViewById(R.id.pb_trade_taobao_confirm);
        // Initial state comes from ISQHTaoBaoConfirm, default false. This toggle has no bound
        // preference, so every write of the key is made explicitly in the dialog buttons below.
        taobaoConfirmToggle.setChecked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "ISQHTaoBaoConfirm", false));
        taobaoConfirmToggle.setOnCheckListener(new Pb_toggle_layout.OnCheckListenrer() {
            @Override
            public void onChecked(View v, boolean noHedge) {
                // taobaoRevertPending is raised by the cancel button just before it calls
                // setChecked(true). This check consumes the next callback and clears the flag, so
                // the revert does not open the notice dialog.
                if(taobaoRevertPending)
                {
                    //还原操作，什么都不用做
                    taobaoRevertPending = false;
                    return;
                }
                if (noHedge) {
                    // Turning on shows a notice with a single button; the key is written true only
                    // from that button.
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("仅交易下单页支持套保功能（闪电下单、条件单暂不支持套保功能）")
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig",
                                            "ISQHTaoBaoConfirm", true);
                                }
                            }).show();
                } else {
                    // Turning off asks for confirmation: confirm stores false, and cancel reverts
                    // the toggle and stores true.
                    new PbAlertDialog(mActivity).builder().setTitle("警告").setMsg("关闭套保功能后，您只能对持仓内套保合约进行全平操作。是否确认关闭？ ")
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setNegativeButton("取消", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Must be raised before setChecked, so that the resulting
                                    // onChecked call is swallowed by the check at the top of the
                                    // listener.
                                    taobaoRevertPending = true;
                                    taobaoConfirmToggle.setChecked(true);
                                    // Written here directly because the swallowed callback does
                                    // nothing.
                                    PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig",
                                            "ISQHTaoBaoConfirm", true);
                                }
                            }).setPositiveButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig",
                                    "ISQHTaoBaoConfirm", false);
                        }
                    }).show();
                }
            }
        });

        ccAddSelfToggle = rootView.findViewById(R.id.pb_trade_setting_cc_add_self);
        // CCAutoSelf defaults to false and is saved on every change, with no dialog.
        ccAddSelfToggle.setChecked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "CCAutoSelf", false));
        ccAddSelfToggle.setOnCheckListener(new Pb_toggle_layout.OnCheckListenrer() {
            @Override
            public void onChecked(View v, boolean isChecked) {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "CCAutoSelf", isChecked);
            }
        });
        // The guide badge state for this row lives in the hq_detail_guide file; goBack marks it as
        // shown.
        ccAddSelfToggle.setGuidePrefAttrs("hq_detail_guide",
                "pb_trade_setting_cc_add_self_new", false);

        dadanChaifenToggle = rootView.findViewById(R.id.pb_trade_setting_dadan_zidong_chaifen);
        // DaDanZidongChaiFen defaults to true and is saved directly on each change.
        dadanChaifenToggle.setChecked(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "DaDanZidongChaiFen", true));
        dadanChaifenToggle.setOnCheckListener(new Pb_toggle_layout.OnCheckListenrer() {
            @Override
            public void onChecked(View v, boolean isChecked) {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DaDanZidongChaiFen", isChecked);
            }
        });
        dadanChaifenToggle.setGuidePrefAttrs("hq_detail_guide",
                "pb_trade_setting_dadan_zidong_chaifen_new", false);

        // Opens PbQHDefaultTradeCountActivity; the default order count itself is not edited on
        // this screen.
        rootView.findViewById(R.id.rl_qh_default_order_num).setOnClickListener(this::openDefaultOrderCountSetting);

        addNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_add_num);
        // Saves the step count as the user types. An empty field is ignored, positive values are
        // saved, and 0 opens a dialog that resets the value to 1.
        addNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Returns before parsing, so clearing the field to retype leaves the stored value
                // as it was.
                if (s.toString().isEmpty()) {
                    return;
                }
                int count = PbSTD.StringToInt(s.toString().trim());
                // Saved on each keystroke. For example, typing "12" saves 1 and then 12.
                if (count > 0) {
                    saveDefaultOrderAddNum(count);
                }
                // Zero is rejected, and either dialog button saves 1 and writes "1" into the
                // field, which re-runs this watcher and saves 1 a second time. A negative result
                // passes neither check and is not saved.
                if (count == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("警告").setMsg("输入数值不符合规则,请重新输入")
                                                .setCancelable(false).setCanceledOnTouchOutside(false)
                                                .setPositiveButton("确认", new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        saveDefaultOrderAddNum(1);
                                                        addNumEdit.setText("1");
                                                    }
                                                }).setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveDefaultOrderAddNum(1);
                            addNumEdit.setText("1");
                        }
                    }).show();
                }

            }
        });

        //默认下单价
        orderPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_order_price_set);
        //默认权平价
        quanpingPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_quanping_price);
        //默认反手价
        kjfsPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kjfs_price);
        //默认抹平价
        kmkmPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kmkm_price);


        // All four price rows go to onClick, which picks the pop-up list and callback by view id.
        orderPriceText.setOnClickListener(this);
        quanpingPriceText.setOnClickListener(this);
        kjfsPriceText.setOnClickListener(this);
        kmkmPriceText.setOnClickListener(this);

        //自动撤单时间
        kjfsCdTimeText = (TextView) rootView.findViewById(R.id.tv_my_kjfs_zdcd_time);
        // The kjfs time is chosen from an in-place pop-up opened by onClick.
        kjfsCdTimeText.setOnClickListener(this);
        
        kmkmCdTimeText = (TextView) rootView.findViewById(R.id.tv_my_kmkm_zdcd_time);
        kmkmCdTimeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_qh_kmkm_cdtime);
        // The kmkm time row opens a separate activity; its result is picked up by
        // refreshKmkmCdTime in onResume.
        kmkmCdTimeLayout.setOnClickListener(this);
        
        // 标签设置
        bottomTagLayout = rootView.findViewById(R.id.rl_qh_bottom_tag);
        // Opens PbQHBottomTagSettingActivity through onClick.
        bottomTagLayout.setOnClickListener(this);
        
        chaidanNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_chaidan_num);
        chaidanNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Negative parses are clamped to 0 before saving; 0 and above are saved as typed,
                // so "5" stores 5.
                int chaidanNum = PbSTD.StringToInt(s.toString().trim());
                if (chaidanNum >= 0) {
                    saveDefaultChaidanNum(chaidanNum);
                } else {
                    saveDefaultChaidanNum(0);
                }
            }
        });

        View rlDemolitionNum = rootView.findViewById(R.id.rl_qh_cd_num);
        // The row is hidden when the global data reports no split-order support; the field's
        // watcher stays attached either way.
        if(!PbGlobalData.getInstance().isQhSupportDemolitionOrder()){
            rlDemolitionNum.setVisibility(View.GONE);
        }

        //下单任务
        View rl_qh_drawline_price = rootView.findViewById(R.id.rl_qh_drawline_price);
        rl_qh_drawline_price.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the line-trade settings activity; the summary text is refreshed in
                // onResume when the user comes back.
                Intent intent = new Intent(mActivity, PbChoiceSettingActivity.class);
                startActivity(intent);

            }
        });
        drawlinePriceText = (TextView) rootView.findViewById(R.id.tv_qh_drawline_price_set);
        // Like the condition-confirm toggle, this row is hidden when no cloud trade URL is
        // configured.
        if(TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())){
            rl_qh_drawline_price.setVisibility(View.GONE);
        }
    }
    /**
     * Method-reference target for the default-order-count row's click listener.
     */
    private void openDefaultOrderCountSetting(View v) {
        Intent intent = new Intent(getActivity(), PbQHDefaultTradeCountActivity.class);
        startActivity(intent);
    }

    private void refreshDrawlinePrice() {
        drawlinePriceText.setText(getDrawlinePriceSummary());
    }

    /**
     * Joins the line-trade price text and the valid-time text with "、", so texts A and B give
     * "A、B".
     */
    private String getDrawlinePriceSummary() {
        return PbContractDetailUtil.getLineTradePrice(true)
                + "、"
                + PbContractDetailUtil.getLineTradeValidTime();
    }

    /**
     * Applies theme colours by resource id on rootView, following one pattern: rows get c_4_15
     * backgrounds, field labels c_1_6 text, values and units c_1_7 text, and divider lines c_4_14
     * backgrounds.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_list_up, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_xdfg, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_xdfg, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_xdfg, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_biaoqian, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_confirm, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_confirm, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_comfirm, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_tab_auto, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_tab_auto, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_tab_auto, "c_4_14");
        //条件的确认
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_tjd_comfirm, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_zdjc, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_zdjc, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_zdjc, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_jyhb, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_jyhb, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_jyhb, "c_4_14");
        PbThemeManager.getInstance().
                setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_cc_add_self, "c_4_14");
        PbThemeManager.getInstance().
                setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_xd, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_default_order_num, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_default_order_num, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.et_my_defalut_order_count_set, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_default_order_num, "c_4_14");

        //打单自动拆分
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_dadan_zidong_chaifen, "c_4_14");
        //默认下单与加减手
        //整个分组
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_order_add_num, "c_4_15");
        //项目名称
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_order_add_num, "c_1_6");
        //数值
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.et_my_defalut_order_count_add_num, "c_1_7");
        //分割线
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_order_add_num, "c_4_14");
        //默认下单与加减手->默认下单价
        //整个分组
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_default_order_price, "c_4_15");
        //项目名称
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_default_order_price, "c_1_6");
        //数值
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_my_default_order_price_set, "c_1_7");
        //分割线
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_default_order_price, "c_4_14");
        //分割线-分隔上方价格和时间
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_price_up, "c_4_14");
        //默认下单与加减手->默认权评价
        //整个分组
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_quanping_price, "c_4_15");
        //项目名称
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_quanping_price_field, "c_1_6");
        //数值
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_my_default_quanping_price, "c_1_7");
        //分割线
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_quanping_price, "c_4_14");
        //默认下单与加减手->默认反手价
        //整个分组
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_fanshou_price, "c_4_15");
        //项目名称
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_fanshou_price_field, "c_1_6");
        //数值
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_my_default_kjfs_price, "c_1_7");
        //分割线
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_fanshou_price, "c_4_14");
        //默认下单与加减手->默认抹平价
        //整个分组
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_kmkm_price, "c_4_15");
        //项目名称
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_kmkm_price_field, "c_1_6");
        //数值
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_my_default_kmkm_price, "c_1_7");
        //分割线
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_kmkm_price, "c_4_14");
        //分割线-分隔上方价格和时间
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_time_up, "c_4_14");
        //整个分组
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_fanshou_cdtime, "c_4_15");
        //项目名称
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_fanshou_cdtime_field, "c_1_6");
        //数值
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_my_kjfs_zdcd_time, "c_1_7");
        //单位
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_fanshou_zdcd_unit, "c_1_7");
        //分割线
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_fanshou_cdtime, "c_4_14");
        //抹平暗单价格及数据
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_kmkm_cdtime, "c_4_15");
        
        // 标签
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_bottom_tag, "c_4_15");
        // A row added to the layout needs its ids listed here as well to pick up the theme
        // colours.
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_bottom_tag_field, "c_1_6");
        
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_kmkm_cdtime_field, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_my_kmkm_zdcd_time, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kmkm_zdcd_unit, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_kmkm_cdtime, "c_4_14");
        
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_cd_num, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_cd_num, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.et_my_defalut_chaidan_num, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_cd_num, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_drawline_price, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_drawline_price, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qh_drawline_price_set, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qh_drawline_price_up, "c_4_14");
    }
    
    @Override
    public void initData() {
        // Needs initView to have run, since every field it touches is assigned there. It restores
        // each control from MySettingConfig and builds the pop-up adapters.
        super.initData();

        restoreOrderUiStyleChecks();

        // Both confirmation toggles default to on. When setChecked(true) changes the button, it
        // reaches onCheckedChanged, whose on branch just saves true again.
        xdCdFsConfirmed = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
        xdCdFsConfirmToggle.setChecked(xdCdFsConfirmed);
        jyhbFdtsConfirmed = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
        jyhbFdtsToggle.setChecked(jyhbFdtsConfirmed);
        // Auto storage defaults to off; its listener ignores this change because it is not a
        // press.
        boolean storageAuto = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", false);
        autoStorageToggle.setChecked(storageAuto);

        // 获取默认加减手数
        int defaultOrderAddNum = loadDefaultOrderAddNum();
        // setText re-runs the add-num watcher, which saves the loaded value again; setSelection
        // then puts the cursor after the last digit.
        addNumEdit.setText(String.valueOf(defaultOrderAddNum));
        addNumEdit.setSelection(addNumEdit.getText().toString().length());

        //默认下单价模式
        orderPriceModeIndex = loadOrderPriceMode();
        // Each price row converts its stored type and flag into a list position and shows the
        // label from the matching array. Order and kmkm use the four-entry array; quanping and
        // kjfs use the five-entry one.
        orderPriceText.setText(OrderPriceModeNames[orderPriceModeIndex]);
        //默认权评价模式
        quanpingModeIndex = loadQuanpingMode();
        quanpingPriceText.setText(OrderPriceModeNamesQPFS[quanpingModeIndex]);
        //默认反手价模式
        kjfsModeIndex = loadKjfsMode();
        kjfsPriceText.setText(OrderPriceModeNamesQPFS[kjfsModeIndex]);
        //默认抹平价模式
        kmkmModeIndex = loadKmkmMode();
        kmkmPriceText.setText(OrderPriceModeNames[kmkmModeIndex]);

        //反手价模式的自动撤单时间
        int kjfsTime = loadKjfsCdTime();
        // The kjfs time shows the bare number, so the default DEFAULT_AUTO_CD_TIME shows "10", or
        // "无" for zero or below.
        if (kjfsTime <= 0) {
            kjfsCdTimeText.setText("无");
        } else {
            kjfsCdTimeText.setText(String.valueOf(kjfsTime));
        }

        //抹平价模式的自动撤单时间
        int kmkmTime = loadKmkmCdTime();
        // The kmkm time uses getFormatedTimeString, so the default 0 shows "无" and 5 shows "5秒".
        kmkmCdTimeText.setText(getFormatedTimeString(kmkmTime));
        
        // 获取默认拆单手数
        int defaultChaidanNum = loadDefaultChaidanNum();
        // This setText also passes through the chaidan watcher, which saves the loaded count
        // again.
        chaidanNumEdit.setText(String.valueOf(defaultChaidanNum));
        chaidanNumEdit.setSelection(chaidanNumEdit.getText().toString().length());

        //价格模式的表项
        orderPriceAdapter = new PbKLinePopWindowAdapter(mActivity, OrderPriceModeNames);
        // Created once here and reused by every pop-up opened from onClick.
        quanpingPriceAdapter = new PbKLinePopWindowAdapter(mActivity, OrderPriceModeNamesQPFS);
        kjfsCdTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKJFS);
        kmkmCdTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKMKM);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Colours the chosen style label pb_color15 and the other pb_color17, then stores 0 for
        // traditional or 1 for three-button under QHOrderUiStyle.
        if(checkedId == R.id.rb_order_style_traditional) {
            traditionalStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
            threeButtonStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
            saveOrderUiStyle(0);
        } else if (checkedId == R.id.rb_order_style_three_button) {
            threeButtonStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
            traditionalStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
            saveOrderUiStyle(1);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Branches by toggle id. The confirmation toggles save on at once but save off only after
        // the warning is confirmed.
        if(id == R.id.tb_xd_cd_fs_confirm_set_qh)
        {
            if(isChecked)
            {
                xdCdFsConfirmed = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
                // Besides the preference, the state is pushed into PbLocalDataAccess; the off path
                // does the same, but only from the confirm button.
                PbLocalDataAccess.getInstance().setQHTradeConfirm(true);
            }
            else
            {
                new PbAlertDialog(mActivity).builder().setTitle("警告").setMsg("关闭此功能后，下单、撤单、全平、反手将没有确认提示，请谨慎使用")
                                            .setCancelable(false).setCanceledOnTouchOutside(false)
                                            .setPositiveButton("确认", new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    xdCdFsConfirmed = false;
                                                    PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", false);
                                                    PbLocalDataAccess.getInstance().setQHTradeConfirm(false);
                                                }
                                            }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel re-checks the toggle, which calls back into the on branch above
                        // and saves true again.
                        xdCdFsConfirmToggle.setChecked(true);
                    }
                }).show();
            }
        } else if(id == R.id.tb_jyhbfdts_set_qh){
            if(isChecked)
            {
                // Same pattern as the toggle above, but writes only the preference key.
                jyhbFdtsConfirmed = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
            } else {
                new PbAlertDialog(mActivity).builder().setTitle("警告")
                        .setMsg(getString(R.string.IDS_JiaoYiHuiBaoFuDongTiShi_Alert))
                                            .setCancelable(false).setCanceledOnTouchOutside(false)
                                            .setPositiveButton("确认", new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    jyhbFdtsConfirmed = false;
                                                    PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", false);
                                                }
                                            }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same revert: re-entry through the on branch saves true.
                        jyhbFdtsToggle.setChecked(true);
                    }
                }).show();
            }
        }
        else if(id == R.id.tb_auto_storage_tb){
            // Only presses go on; a programmatic setChecked, as in initData, changes the button
            // without saving or prompting.
            if(!buttonView.isPressed())
            {
                return;
            }

            // Enabling saves true only from the dialog's single button; disabling saves false at
            // once.
            if(isChecked) {
                new PbAlertDialog(mActivity).builder().setTitle(getString(R.string.IDS_AutoStorage))
                                            .setMsg(getString(R.string.IDS_AutoStorage_tips))
                                            .setCancelable(false).setCanceledOnTouchOutside(false)
                                            .setPositiveButton(getString(R.string.IDS_AutoStorage_Confirm), new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", true);
                                                }
                                            }).show();
            }
            else {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", false);
            }
        } else if (id == R.id.tb_qh_tab_auto_set){
            if(isChecked)
            {
                // Enabling linkage asks first; confirm updates both the cached flag and
                // PbSettingDataManager.
                new PbAlertDialog(mActivity).builder().setTitle("提示")
                                            .setMsg("打开联动功能后，除点击持仓外切换合约时，交易切卡将自动切换到走势切卡。\n是否要打开联动功能？")
                                            .setCancelable(false).setCanceledOnTouchOutside(false)
                                            .setPositiveButton("确认", new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    tabAutoEnabled = true;
                                                    PbSettingDataManager.setQhTradeTabAuto(tabAutoEnabled);
                                                }
                                            }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unchecking on cancel re-enters this method with isChecked false, and
                        // that branch stores false.
                        tabAutoToggle.setChecked(false);
                    }
                }).show();
            }
            else
            {
                // Disabling needs no confirmation.
                tabAutoEnabled = false;
                PbSettingDataManager.setQhTradeTabAuto(false);
            }
        }
    }

    /**
     * Shared by the taobao toggle's cancel button and its listener. While true, the next onChecked
     * call is treated as a revert and skipped.
     */
    boolean taobaoRevertPending = false;

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The boolean passed to showOrderPricePopup selects the five-entry
        // list for quanping and kjfs and the four-entry list for order and kmkm, matching the
        // arrays their callbacks read.
        int id = v.getId();
        //默认下单价模式
        if (id == R.id.tv_my_default_order_price_set) {
            showOrderPricePopup(orderPriceText, orderPriceCallback, false);
        }
        //默认权评价模式
        else if (id == R.id.tv_my_default_quanping_price) {
            showOrderPricePopup(quanpingPriceText, quanpingPriceCallback, true);
        }
        //默认反手价模式
        else if (id == R.id.tv_my_default_kjfs_price) {
            showOrderPricePopup(kjfsPriceText, kjfsPriceCallback, true);
        }
        //默认抹平价模式
        else if (id == R.id.tv_my_default_kmkm_price) {
            showOrderPricePopup(kmkmPriceText, kmkmPriceCallback, false);
        }
        //开暗时间
        else if (id == R.id.tv_my_kjfs_zdcd_time) {
            showKjfsCdTimePopup(kjfsCdTimeText, kjfsCdTimeCallback);
        }
        else if (id == R.id.rl_qh_kmkm_cdtime) {
            // The kmkm time goes to an activity rather than a pop-up; see onResume.
            openKmkmCdTimeSetting();
        }
        else if (id == R.id.rl_qh_bottom_tag) {
            openBottomTagSetting();
        }
    }
    
    // 开暗期望撤单时间
    private void openKmkmCdTimeSetting() {
        // The result is read back in onResume through refreshKmkmCdTime.
        Intent intent = new Intent(getActivity(), PbQHKMKMCDTimeSetting.class);
        startActivity(intent);
    }
    
    // 底部标签
    private void openBottomTagSetting() {
        Intent intent = new Intent(getActivity(), PbQHBottomTagSettingActivity.class);
        startActivity(intent);
    }
    
    /**
     * Builds a new pop-up anchored at the tapped row, with the adapter chosen by options and with
     * the row's callback, which receives the chosen list position.
     */
    private void showOrderPricePopup(View anchor, PbMoreKLinePopWindow.PopWindowCallBack callback, boolean options) {
        popWindow = new PbMoreKLinePopWindow(mActivity, anchor, false);
        if (options) {
            popWindow.setContent(quanpingPriceAdapter);
        } else {
            popWindow.setContent(orderPriceAdapter);
        }
        popWindow.setPopWindowCallback(callback);
    }



    /**
     * Builds a new PbCDTimePopWindow each time with the kjfs time list, attaches the callback,
     * then calls showPop.
     */
    private void showKjfsCdTimePopup(View anchor, PbMoreKLinePopWindow.PopWindowCallBack callback) {
        kjfsCdTimePopWindow = new PbCDTimePopWindow(mActivity, anchor, false);
        kjfsCdTimePopWindow.setContent(kjfsCdTimeAdapter);
        kjfsCdTimePopWindow.setPopWindowCallback(callback);
        kjfsCdTimePopWindow.showPop(true);
    }

    /**
     * Same as the kjfs version but with the kmkm list, whose last entry maps to 0.
     */
    private void showKmkmCdTimePopup(View anchor, PbMoreKLinePopWindow.PopWindowCallBack callback) {
        kmkmCdTimePopWindow = new PbCDTimePopWindow(mActivity, anchor, false);
        kmkmCdTimePopWindow.setContent(kmkmCdTimeAdapter);
        kmkmCdTimePopWindow.setPopWindowCallback(callback);
        kmkmCdTimePopWindow.showPop(true);
    }

    /**
     * Shows the chosen label, caches the position and stores it through saveOrderPriceMode. The
     * index must be a position in the four-entry list, as supplied by orderPriceAdapter.
     */
    PbMoreKLinePopWindow.PopWindowCallBack orderPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int index) {
            orderPriceText.setText(OrderPriceModeNames[index]);
            orderPriceModeIndex = index;
            saveOrderPriceMode(orderPriceModeIndex);
        }
    };

    /**
     * Reads the five-entry array. Picking position 4 shows the last label and stores price type
     * 30.
     */
    PbMoreKLinePopWindow.PopWindowCallBack quanpingPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int index) {
            quanpingPriceText.setText(OrderPriceModeNamesQPFS[index]);
            quanpingModeIndex = index;
            saveQuanpingMode(quanpingModeIndex);
        }
    };

    /**
     * Same five-entry handling as quanping, saved through saveKjfsMode.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int index) {
            kjfsPriceText.setText(OrderPriceModeNamesQPFS[index]);
            kjfsModeIndex = index;
            saveKjfsMode(kjfsModeIndex);
        }
    };

    /**
     * Four-entry handling like the order price, saved through saveKmkmMode.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int index) {
            kmkmPriceText.setText(OrderPriceModeNames[index]);
            kmkmModeIndex = index;
            saveKmkmMode(kmkmModeIndex);
        }
    };

    //反手价模式的自动撤单时间
    PbMoreKLinePopWindow.PopWindowCallBack kjfsCdTimeCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int index) {
            // Out-of-range positions are ignored, leaving both the text and the stored value
            // unchanged.
            if (index < 0 || index >= CDTimesKJFS.length) {
                return;
            }

            String formatedString = PbSTD.IntToString(CDTimesKJFS[index]);
            // All current CDTimesKJFS values are positive, so the text is the bare number
            // (position 1 shows "5"); the "无" branch covers a zero or negative entry.
            if(CDTimesKJFS[index] <= 0)
            {
                formatedString = "无";
            }
            kjfsCdTimeText.setText(formatedString);
            // Stored in seconds under KJFS_ZDCD_TIME_QH.
            saveKjfsCdTime(CDTimesKJFS[index]);

        }
    };

    //抹平暗单价模式的自动撤单时间
    PbMoreKLinePopWindow.PopWindowCallBack kmkmCdTimeCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int index) {
            if (index < 0 || index >= CDTimesKMKM.length) {
                // Same bounds guard as the kjfs callback.
                return;
            }

            // Position 4 has value 0, so it shows "无" and stores 0.
            String formatedString = getFormatedTimeString(CDTimesKMKM[index]);
            kmkmCdTimeText.setText(formatedString);
            saveKmkmCdTime(CDTimesKMKM[index]);

        }
    };


    /**
     * Stores 0 for traditional or 1 for three-button; restoreOrderUiStyleChecks reads it back.
     */
    private void saveOrderUiStyle(int type) {
        // 0 传统下单
        // 1 三键单
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "QHOrderUiStyle", type);
    }

    /**
     * With no saved value, the mode comes from PbGlobalData's default trade mode.
     */
    private int loadOrderUiStyle() {
        // 0 传统下单
        // 1 三键单
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "QHOrderUiStyle", PbGlobalData.getInstance().getDefaultQhTradeMode());
        return mode;
    }

    /**
     * Checks the radio button for the stored style and colours the labels. Any value other than 0
     * or 1 leaves both buttons as the layout had them.
     */
    private void restoreOrderUiStyleChecks() {
        int mode = loadOrderUiStyle();
        // 0 传统下单
        // 1 三键单
        switch (mode) {
            case 0:
                // Checking fires the group listener wired in initViews, which saves 0 again and
                // repeats the colouring.
                traditionalStyleButton.setChecked(true);
                traditionalStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
                threeButtonStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
            case 1:
                threeButtonStyleButton.setChecked(true);
                threeButtonStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
                traditionalStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
            default:
                break;
        }
    }

    private void saveDefaultOrderCount(int count) {
        // Default order count under DefaultOrderCount_QH; the load below falls back to 1.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_QH", count);
    }

    private int loadDefaultOrderCount() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QH", 1);
    }

    //下单手数和加减手数
    private void saveDefaultOrderAddNum(int count) {
        // Step count under DefaultOrderCount_AddNum_QH. The load falls back to 1, which initData
        // shows when nothing is stored.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_AddNum_QH", count);
    }

    private int loadDefaultOrderAddNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QH", 1);
    }

    private void saveDefaultKmkmNum(int count) {
        // Stored under Default_KMKM_NUM_QH; the load falls back to 1.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_QH", count);
    }

    private int loadDefaultKmkmNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QH", 1);
    }

    //反手价模式自动撤单时间
    private void saveKjfsCdTime(int seconds) {
        // Seconds under KJFS_ZDCD_TIME_QH; the load falls back to DEFAULT_AUTO_CD_TIME (10).
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", seconds);
    }

    private int loadKjfsCdTime() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", DEFAULT_AUTO_CD_TIME);
    }

    //抹平价模式自动撤单时间,，新的key值
    private void saveKmkmCdTime(int seconds) {
        // Kept under KJFS_ZDCD_TIME_QH_NEW, a different key from the kjfs time despite the similar
        // name. After the value is written, PbQuickTradeDialog is asked to re-initialise its time
        // configuration.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KJFS_ZDCD_TIME_QH_NEW", seconds);
        PbQuickTradeDialog.initZDCDTimeConfig();
    }

    //抹平价模式自动撤单时间，新的key值
    private int loadKmkmCdTime() {
        // Defaults to 0, which displays as "无".
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH_NEW", 0);
    }

    //默认拆单手数
    private void saveDefaultChaidanNum(int number) {
        // Split count under DEFAULT_CHAIDAN_NUM_QH; the load falls back to 0.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", number);
    }

    private int loadDefaultChaidanNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
    }

    //默认下单价
    private void saveOrderPriceMode(int type) {
        // 0 对手价
        // 1 最新价
        // 2 挂单价
        // 3 对手加一
        int modeType = 0, priceMode = 0;

        // Maps a list position to the stored pair: 0 to (0,false), 3 to (0,true), 1 to (1,false),
        // 2 to (2,false). Any other position stores type 0 and keeps the current orderModeChaoyi
        // value.
        switch (type) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                modeType = 0;
                orderModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                modeType = 0;
                orderModeChaoyi = true;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                modeType = 1;
                orderModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                modeType = 2;
                orderModeChaoyi = false;
                break;
            default:
                break;
        }
        priceMode = modeType;
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_QH", priceMode);
        // Type and flag are written as two keys, and the load needs both to tell position 0 from
        // position 3.
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", orderModeChaoyi);
    }

    private int loadOrderPriceMode() {
        // Reverses saveOrderPriceMode: stored type 0 with flag true gives position 3, and an
        // unknown type gives position 0.
        int index = 0;
        int priceType = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        // Also refreshes the cached flag as a side effect.
        orderModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
        switch (priceType) {
            case 0:
                index = orderModeChaoyi ? ORDER_PRICE_MODE_DSJCY_INDEX : ORDER_PRICE_MODE_DSJ_INDEX;
                break;
            case 1:
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            default:
                break;
        }
        return index;
    }

    //默认权平价
    private void saveQuanpingMode(int type) {
        // 0 对手价
        // 1 最新价
        // 2 挂单价
        // 3 对手加一
        int modeType = 0, priceMode = 0;

        // Same mapping as saveOrderPriceMode, plus position 4 stored as type 30 with flag false.
        // An unknown position stores type 0 with the previous quanpingModeChaoyi.
        switch (type) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                modeType = 0;
                quanpingModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                modeType = 0;
                quanpingModeChaoyi = true;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                modeType = 1;
                quanpingModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                modeType = 2;
                quanpingModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_TBJ_INDEX:
                modeType = 30;
                quanpingModeChaoyi = false;
                break;
            default:
                break;
        }
        priceMode = modeType;
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultQuanPingMode_QH", priceMode);
        // Written under the DefaultQuanPingMode_QH keys, separate from the order-price keys.
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH", quanpingModeChaoyi);

    }

    private int loadQuanpingMode() {
        // Reverse mapping including type 30: (30,false) gives position 4, (0,true) gives 3, and
        // unknown types give 0.
        int index = 0;
        int priceType = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_QH", 0);
        quanpingModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH", false);
        switch (priceType) {
            case 0:
                index = quanpingModeChaoyi ? ORDER_PRICE_MODE_DSJCY_INDEX : ORDER_PRICE_MODE_DSJ_INDEX;
                break;
            case 1:
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            case 30:
                index = ORDER_PRICE_MODE_TBJ_INDEX;
                break;
            default:
                break;
        }
        return index;
    }

    //默认反手价
    private void saveKjfsMode(int type) {
        // 0 对手价
        // 1 最新价
        // 2 挂单价
        // 3 对手加一
        int modeType = 0, priceMode = 0;

        // Same five-way mapping as quanping under the DefaultKJFSMode_QH keys; for example,
        // position 3 stores type 0 with flag true.
        switch (type) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                modeType = 0;
                kjfsModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                modeType = 0;
                kjfsModeChaoyi = true;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                modeType = 1;
                kjfsModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                modeType = 2;
                kjfsModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_TBJ_INDEX:
                modeType = 30;
                kjfsModeChaoyi = false;
                break;
            default:
                break;
        }
        priceMode = modeType;
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKJFSMode_QH", priceMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", kjfsModeChaoyi);
    }

    private int loadKjfsMode() {
        // Reverse of saveKjfsMode: type 30 maps to position 4, and unknown types map to 0.
        int index = 0;
        int priceType = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QH", 0);
        kjfsModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", false);
        switch (priceType) {
            case 0:
                index = kjfsModeChaoyi ? ORDER_PRICE_MODE_DSJCY_INDEX : ORDER_PRICE_MODE_DSJ_INDEX;
                break;
            case 1:
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            case 30:
                index = ORDER_PRICE_MODE_TBJ_INDEX;
                break;
            default:
                break;
        }
        return index;
    }

    //默认抹平价
    private void saveKmkmMode(int type) {
        // 0 对手价
        // 1 最新价
        // 2 挂单价
        // 3 对手加一
        int modeType = 0, priceMode = 0;

        // Four-way mapping like the order price, under the DefaultKMKMMode_QH keys. Type 30 is
        // absent here, matching the four-entry list.
        switch (type) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                modeType = 0;
                kmkmModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                modeType = 0;
                kmkmModeChaoyi = true;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                modeType = 1;
                kmkmModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                modeType = 2;
                kmkmModeChaoyi = false;
                break;
            default:
                break;
        }
        priceMode = modeType;
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKMKMMode_QH", priceMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", kmkmModeChaoyi);
    }

    private int loadKmkmMode() {
        // Reverse of saveKmkmMode; a stored 30 would reach the default case and give position 0.
        int index = 0;
        int priceType = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);
        kmkmModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false);
        switch (priceType) {
            case 0:
                index = kmkmModeChaoyi ? ORDER_PRICE_MODE_DSJCY_INDEX : ORDER_PRICE_MODE_DSJ_INDEX;
                break;
            case 1:
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Fallback in seconds for the kjfs time when none is stored.
     */
    public static final int DEFAULT_AUTO_CD_TIME = 10;

    /**
     * Marks the new-feature guides of the two custom toggles as shown. The null checks allow a
     * call before initView has assigned them.
     */
    public void goBack() {
        if (null != ccAddSelfToggle) {
            ccAddSelfToggle.setGuidePrefShowed();
        }
        if (null != dadanChaifenToggle) {
            dadanChaifenToggle.setGuidePrefShowed();
        }
    }


}
