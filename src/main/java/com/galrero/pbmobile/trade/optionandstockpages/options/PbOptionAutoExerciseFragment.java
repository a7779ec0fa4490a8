/*
 * Runs an options auto-exercise screen with three tabs: exercise holdings, a settings form, and
 * the list of strategies already set. Holdings and stored strategies come from trade list queries
 * whose replies reach the handler, which chains follow-up requests and rebuilds the lists; quote
 * pushes then update holding prices and floating profit in place. The form picks scope, market,
 * option type, contract, underlying and strategy through one bottom-sheet dialog, keeping each
 * choice as an index field, and ppfType decides which scopes and rows exist and which fill method
 * builds the strategy. Choosing a holding or a stored strategy preloads the form and opens the
 * settings tab; submitting or cancelling sends function 6110, whose reply triggers a fresh
 * strategy-list request.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.PbOptionAutoExerciseHoldingAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.PbOptionStrategyListAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.utils.PbOptionAutoExerciseUtils;
import com.galrero.pbmobile.trade.optionandstockpages.utils.PbOptionAutoStrategy;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Fragment that handles its own button clicks and tab changes; the current option, the selector
 * indexes and the strategy being edited are fields shared by the tab, selector and submit code, so
 * each step reads what an earlier step left there.
 */
public class PbOptionAutoExerciseFragment extends PbBaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    // 自动行权设置
    public static final int VIEW_ZDXQSZ = 0x00;
    // 行权持仓
    public static final int VIEW_XQCC = 0x01;
    // 已设置列表
    public static final int VIEW_YSZLB = 0x02;

    private RadioGroup tabGroup;
    private RadioButton settingRadioButton;

    /**
     * Trade module service obtained in initParams; it carries the entrust stock query and every
     * strategy open, modify or cancel request.
     */
    private PbTradeRequestService tradeRequestService;

    // 自动行权持仓
    private List<PbOption> holdingOptions;
    /**
     * Adapter built over holdingOptions; refreshHoldingList hands it the list again after each
     * full rebuild, and refreshXQListView redraws single rows through it.
     */
    private PbOptionAutoExerciseHoldingAdapter holdingAdapter;
    private View xqccHeader;
    private ListView xqccListView;

    // 自动行权设置
    private View xingquanSettingView;
    private View zdxqScopeView;
    private View zdxqMarketView;
    private View zdxqOptionTypeView;
    private View zdxqOptionCodeView;
    private View zdxqTargetCodeView;
    private View zdxqTargetMarketView;
    private View zdxqStrategyView;
    private View zdxqNumView;

    // 范围合约
    private TextView scopeInput;
    // 市场代码-沪深A
    private TextView marketInput;
    // 期权类型-认购 认沽
    private TextView optionTypeInput;
    // 合约代码-某个具体合约
    private TextView optionCodeInput;
    // 标的代码
    private TextView targetCodeInput;
    // 标的市场-沪市 深市
    private TextView targetMarketInput;
    // 策略名称
    private TextView strategyInput;
    // 策略参数
    private TextView clPrefixView;
    // 行权策略提示
    private TextView clInfoView;
    // 指定数值
    private EditText clValueInput;
    // 待行权数量
    private EditText numInput;

    private Button exerciseButton;

    // 柜台类型
    private int ppfType;
    /**
     * True only when ppfType is 1; initScopeNames uses it to drop the "按" prefix from scope 6.
     */
    private boolean isPpfMode;
    // 已设置策略
    private List<PbOptionAutoStrategy> allStrategies;
    /**
     * Subset of allStrategies that the list tab shows; with ppfType 4, strategies whose toggle is
     * "0" are left out here but stay in allStrategies, so hasExistingStrategy still finds them and
     * resubmitting one becomes a modify.
     */
    private List<PbOptionAutoStrategy> visibleStrategies;
    private PbOptionStrategyListAdapter strategyAdapter;
    private View yszlbHeader;
    private ListView yszlbListView;

    // 当前tab view
    private int currentTab = -1;

    private View rootView;

    @Override
    public View initView() {
        // The layout is inflated without a parent; every later findViewById and theme call looks
        // views up under this rootView.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_jy_qq_zdxq_frag, null);
        // ppfType is read first because initData later builds the scope and strategy tables from
        // it, and submit, visibility and list parsing all branch on it.
        initPpfType();
        initParams();
        initTabGroup();
        initHoldingList();
        initSettingViews();
        initStrategyList();
        applyThemeColors();
        return rootView;
    }

    /**
     * 应用主题换肤颜色
     */
    private void applyThemeColors() {
        // Each call finds a view under rootView by id and applies the theme color with the given
        // id; the holding tab label gets c_1_1, the same color updateTabColors gives the selected
        // tab, because initData opens on the holding tab.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_xingquan_setting, "c_4_2");
        // tab
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rg_zdxq, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.rb_xq_setting, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.rb_xqcc, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.rb_set_list, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_xingquan_setting, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_tab_bottom, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqfw, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqfw_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_xqfw, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_market, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_market_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_market, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_hylx, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_hylx_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_hylx, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_bdlx, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_bdlx_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_bdlx, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_hydm, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_hydm_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_hydm, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_bddm, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_bddm_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_bddm, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_market_bddm, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_market_input_bddm, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_market_bddm, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_cl, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_cl_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_cl, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_cl_prefix, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.edit_cl_value, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_cl_info, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_value, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zdxq_num, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.edit_zdxq_num_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_zdxq_num, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_head_top, "c_3_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_head_bottom, "c_3_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_xqcc_header, "c_4_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_yszlb_header, "c_4_4");
        // 行权持仓
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_name, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_cc, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_ky, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_average, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_nowprice, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqjz, "c_1_7");
        // 已设置策略列表
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_name2, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_exercise_strategy, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_statery_num, "c_1_7");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.lv_xqcc, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.lv_yszlb, "c_4_2");
    }

    private void initParams() {
        // The page id is also used as owner and receiver, and mOwner and mReceiver are passed with
        // every trade and quote request sent from this fragment.
        super.mPagerId = 802209;
        super.mOwner = super.mReceiver = super.mPagerId;
        super.mBaseHandler = handler;

        // Any current option left in PbGlobalData is dropped here, so the option-code row starts
        // with no contract selected.
        clearCurrentOption();

        PbModuleObject result = new PbModuleObject();
        // Looks up the trade module by name; the module object in the result is cast to the
        // request service used for queries and strategy requests.
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, result);
        tradeRequestService = (PbTradeRequestService) result.mModuleObj;
    }

    /**
     * 清除当前合约
     */
    private void clearCurrentOption() {
        PbGlobalData.getInstance().setCurrentOption(null);
    }

    /**
     * 清除当前编辑状态的策略
     */
    private void clearEditingStrategy() {
        // With no editing strategy, the selectors start from their indexes and a submit counts as
        // a modify only when hasExistingStrategy finds a matching stored record.
        editingStrategy = null;
    }

    /**
     * 初始化策略选择项
     */
    private void resetSelectionIndexes() {
        // Market, option type, strategy and target choices go back to their first entries;
        // scopeIndex is left alone because callers set the scope separately.
        marketIndex = 0;
        optionTypeIndex = 0;
        strategyIndex = 0;
        // 标的代码下标
        targetIndex = 0;
    }

    /**
     * 初始化Tab按钮点击组
     */
    private void initTabGroup() {
        tabGroup = rootView.findViewById(R.id.rg_zdxq);
        // Tab changes arrive in onCheckedChanged; the settings radio button is kept so
        // checkSettingRadio can open the settings tab from code.
        tabGroup.setOnCheckedChangeListener(this);
        settingRadioButton = rootView.findViewById(R.id.rb_xq_setting);
    }

    /**
     * 初始化行权持仓列表
     */
    private void initHoldingList() {
        xqccHeader = rootView.findViewById(R.id.ll_xqcc_header);
        holdingOptions = new ArrayList<>();
        // The adapter shares holdingOptions and gets the handler; handleMessage treats what 100100
        // as a holding row choice, with the row position in arg1.
        holdingAdapter = new PbOptionAutoExerciseHoldingAdapter(mActivity, holdingOptions, handler);
        xqccListView = rootView.findViewById(R.id.lv_xqcc);
        xqccListView.setAdapter(holdingAdapter);
    }

    /**
     * 初始化自动行权设置view
     */
    private void initSettingViews() {
        // Container of the whole settings form; updateTabVisibility shows or hides it as one unit
        // while updateScopeVisibility toggles the rows inside it.
        xingquanSettingView = rootView.findViewById(R.id.ll_xingquan_setting);
        zdxqScopeView = rootView.findViewById(R.id.ll_zdxq_xqfw);
        zdxqMarketView = rootView.findViewById(R.id.ll_zdxq_market);
        zdxqOptionTypeView = rootView.findViewById(R.id.ll_zdxq_hylx);
        zdxqOptionCodeView = rootView.findViewById(R.id.ll_zdxq_hydm);
        // 标的代码
        zdxqTargetCodeView = rootView.findViewById(R.id.ll_zdxq_bddm);
        // 标的市场代码
        zdxqTargetMarketView = rootView.findViewById(R.id.ll_zdxq_market_bddm);
        // 行权策略
        zdxqStrategyView = rootView.findViewById(R.id.ll_zdxq_cl);
        // 待行权的数量
        zdxqNumView = rootView.findViewById(R.id.ll_zdxq_num);

        scopeInput = rootView.findViewById(R.id.tv_xqfw_input);
        marketInput = rootView.findViewById(R.id.tv_market_input);
        optionTypeInput = rootView.findViewById(R.id.tv_hylx_input);
        optionCodeInput = rootView.findViewById(R.id.tv_hydm_input);
        targetCodeInput = rootView.findViewById(R.id.tv_bddm_input);
        // 标的市场代码
        targetMarketInput = rootView.findViewById(R.id.tv_market_input_bddm);

        strategyInput = rootView.findViewById(R.id.tv_cl_input);
        clPrefixView = rootView.findViewById(R.id.tv_cl_prefix);
        clInfoView = rootView.findViewById(R.id.tv_cl_info);
        clValueInput = rootView.findViewById(R.id.edit_cl_value);
        numInput = rootView.findViewById(R.id.edit_zdxq_num_input);

        exerciseButton = rootView.findViewById(R.id.btn_xingquan_exercise);
        // The exercise button is the only view wired to onClick; it starts submitExercise.
        exerciseButton.setOnClickListener(this);
    }

    /**
     * 初始化已设置策略列表
     */
    private void initStrategyList() {
        yszlbHeader = rootView.findViewById(R.id.ll_yszlb_header);
        allStrategies = new ArrayList<>();
        // 显示的设置策略
        visibleStrategies = new ArrayList<>();
        // The adapter holds visibleStrategies, not allStrategies, so positions coming back from
        // list rows (what 100101 and 100102) are indexes into visibleStrategies.
        strategyAdapter = new PbOptionStrategyListAdapter(mActivity, visibleStrategies, handler);
        yszlbListView = rootView.findViewById(R.id.lv_yszlb);
        yszlbListView.setAdapter(strategyAdapter);
    }

    /**
     * 初始化类型
     */
    private void initPpfType() {
        PbTradeData td = PbJYDataManager.getInstance().getCurrentTradeData();
        // The account's counter field is mapped to ppfType; the switches below handle 1 to 4, and
        // any other value leaves scopeCodes and strategyCodes null, so the form offers no scope
        // and submit does nothing.
        ppfType = PbOptionAutoExerciseUtils.getJygtByPPFType(td.mJYGT);
        isPpfMode = (1 == ppfType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the exercise button is handled; other views routed here are ignored.
        if (R.id.btn_xingquan_exercise == id) {
            submitExercise();
        }
    }

    /**
     * 提交行权请求
     */
    private void submitExercise() {
        // Nothing is submitted until initScopeNames has produced scope codes and scopeIndex points
        // inside them.
        if (null == scopeCodes) {
            return;
        }
        if (0 > scopeIndex || scopeCodes.length <= scopeIndex) {
            return;
        }

        // inputValid is reset here and set only by the fill method the chosen branch calls, so a
        // scope the current ppfType has no builder for, or an unknown ppfType, ends in the alert
        // below.
        inputValid = false;
        PbOptionAutoStrategy strategy = null;
        // scopeIndex is a position in the dialog list; scopeCodes turns it into the scope code the
        // builders and hasExistingStrategy test against.
        int scopeType = scopeCodes[scopeIndex];
        switch (ppfType) {
            case 4:
                strategy = buildJinZhengStrategy(scopeType);
                break;
            case 3:
                strategy = buildJinShiDaStrategy(scopeType);
                break;
            case 2:
                strategy = buildDingDianStrategy(scopeType);
                break;
            case 1:
                strategy = buildHengShengStrategy(scopeType);
                break;
            default:
                break;
        }
        if (!inputValid) {
            showAlert("输入参数有误，请重新输入！");
            return;
        }
        // Looks for a stored strategy with the same scope and key; for scopes 4 and 6 a match also
        // copies its protocol number into the new strategy so the modify targets that record.
        boolean isEdit = hasExistingStrategy(strategy);
        if (null != strategy) {
            final PbOptionAutoStrategy exerciseStrategy = strategy;
            // Operation 2 modifies an existing record and 1 opens a new one; the dialog text and
            // positive button label follow the same choice.
            final int exerciseType = isEdit ? 2 : 1;
            final String confirmMessage = strategy.getConfirmString() + (isEdit ? "\n(自动行权记录已存在，是否修改记录)" : "\n(是否开启自动行权)");
            final String positiveButtonText = isEdit ? "确认修改" : "确认开启";
            new PbAlertDialog(mActivity).builder().setTitle("提示")
                    .setMsg(confirmMessage)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(positiveButtonText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRequestSent();
                            // The editing strategy is dropped before sending, so the next rebuild
                            // of the form starts from plain selections instead of the submitted
                            // record.
                            clearEditingStrategy();
                            sendStrategyRequest(exerciseStrategy, exerciseType);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    /**
     * 恒生模式
     */
    private PbOptionAutoStrategy buildHengShengStrategy(int scopeType) {
        // ppfType 1: scope 4 fills from the chosen contract and scope 6 from the chosen market;
        // any other scope leaves inputValid false.
        PbOptionAutoStrategy strategy = new PbOptionAutoStrategy();
        // 按合约
        if (4 == scopeType) {
            inputValid = fillOptionStrategy(strategy);
        }
        // 按市场
        else if (6 == scopeType) {
            inputValid = fillMarketStrategy(strategy);
        }
        return strategy;
    }

    /**
     * 顶点模式
     */
    private PbOptionAutoStrategy buildDingDianStrategy(int scopeType) {
        // ppfType 2: scope 4 fills by contract, scope 3 by underlying through
        // fillJinZhengStrategy, and scope 5 by account.
        PbOptionAutoStrategy strategy = new PbOptionAutoStrategy();
        if (4 == scopeType) {
            inputValid = fillOptionStrategy(strategy);
        }
        // 按标的
        else if (3 == scopeType) {
            inputValid = fillJinZhengStrategy(strategy);
        }
        // 按账户
        else if (5 == scopeType) {
            inputValid = fillAccountStrategy(strategy);
        }
        return strategy;
    }

    /**
     * 金士达模式
     */
    private PbOptionAutoStrategy buildJinShiDaStrategy(int scopeType) {
        // ppfType 3 has a builder for scope 5 only, filled by account.
        PbOptionAutoStrategy strategy = new PbOptionAutoStrategy();
        // 按账户
        if (5 == scopeType) {
            inputValid = fillAccountStrategy(strategy);
        }
        return strategy;
    }

    /**
     * 金证模式
     */
    private PbOptionAutoStrategy buildJinZhengStrategy(int scopeType) {
        // ppfType 4: scope 1 is filled by fillJinShiDaStrategy from market and option type, and
        // scope 4 by contract.
        PbOptionAutoStrategy strategy = new PbOptionAutoStrategy();
        if (1 == scopeType) {
            inputValid = fillJinShiDaStrategy(strategy);
        }
        // 按合约
        else if (4 == scopeType) {
            inputValid = fillOptionStrategy(strategy);
        }
        return strategy;
    }

    /**
     * 填充基于合约的策略数据
     */
    private boolean fillOptionStrategy(PbOptionAutoStrategy strategy) {
        // A contract strategy needs trade data, a current option and a quote with option details;
        // any missing piece returns false and submit shows the input alert.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData) {
            return false;
        }
        // Reads the field set by initOptionCodeSelector from PbGlobalData, so a contract chosen
        // after the form was last built is not seen until the form is rebuilt.
        PbCodeInfo currentOption = this.currentOption;
        if (null == currentOption) {
            return false;
        }
        PbStockRecord hqRecord = new PbStockRecord();
        // The quote must carry an OptionRecord, which supplies the underlying, the call/put flag
        // and field 308 used below; the GroupFlag set from the name table is passed along.
        boolean ret = PbHQDataManager.getInstance().getHQData(hqRecord, currentOption.MarketID, currentOption.ContractID, currentOption.GroupFlag);
        if (!ret || null == hqRecord.OptionRecord) {
            return false;
        }
        strategy.isOption = true;
        // Trade market and trade code are derived from the quote market and code, while the quote
        // pair is also kept for reloading the contract when editing.
        strategy.tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentOption.MarketID, currentOption.GroupFlag);
        strategy.tradeCode = tradeData.GetTradeCodeFromHQCode(currentOption.ContractID, currentOption.MarketID);
        strategy.hqMarket = currentOption.MarketID;
        strategy.hqCode = currentOption.ContractID;
        // strategyCodes and strategyNames are parallel tables built in initStrategyNames, both
        // indexed by strategyIndex.
        strategy.strategyType = String.valueOf(strategyCodes[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);
        String strategyValue = clValueInput.getText().toString();
        // Rejects an empty value or one that PbSTD.StringToValue reads as 0.
        if (TextUtils.isEmpty(strategyValue) || 0 == PbSTD.StringToValue(strategyValue)) {
            return false;
        }
        strategy.strategyValue = strategyValue;

        String exerciseAmount = numInput.getText().toString();
        // The amount is required except for ppfType 2, where updateScopeVisibility hides the
        // number row for this scope, so an empty amount is accepted and later sent as "0".
        if ((TextUtils.isEmpty(exerciseAmount) || 0 == PbSTD.StringToValue(exerciseAmount)) && ppfType != 2) {
            return false;
        }
        strategy.optionExerciseAmount = exerciseAmount;
        strategy.optionExerciseDate = PbViewTools.getStringByFieldID(hqRecord, 308);

        // When editing, the stored protocol number carries over so the request targets the same
        // record.
        if (null != editingStrategy) {
            strategy.protocolNumber = editingStrategy.protocolNumber;
        }
        // Priority 4 equals scope code 4; hasExistingStrategy and initScopeSelector rely on stored
        // priorities sharing numbering with scope codes.
        strategy.strategyPriority = String.valueOf(4);

        PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(hqRecord.OptionRecord.StockMarket,
                hqRecord.OptionRecord.StockCode);
        if (null != nameTableItem) {
            strategy.targetCode = nameTableItem.ContractID;
            strategy.targetName = nameTableItem.ContractName;
            // GroupFlag 30 gives target type "D" and any other value "A"; if the underlying is not
            // in the name table, the three target fields stay unset.
            strategy.targetType = nameTableItem.GroupFlag == 30 ? "D" : "A";
        }
        // OptionCP 0 gives "C"; any other value gives "P".
        strategy.optionType = 0 == hqRecord.OptionRecord.OptionCP ? "C" : "P";
        strategy.optionName = hqRecord.ContractName;
        return true;
    }

    /**
     * 填充基于市场的策略数据
     */
    private boolean fillMarketStrategy(PbOptionAutoStrategy strategy) {
        // Only the market, strategy and value are filled; the market code is looked up by
        // marketIndex in the utility table.
        strategy.tradeMarket = PbOptionAutoExerciseUtils.getMarketCode(marketIndex);

        strategy.strategyType = String.valueOf(strategyCodes[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);
        String strategyValue = clValueInput.getText().toString();
        if (TextUtils.isEmpty(strategyValue) || 0 == PbSTD.StringToValue(strategyValue)) {
            return false;
        }
        strategy.strategyValue = strategyValue;
        if (null != editingStrategy) {
            strategy.protocolNumber = editingStrategy.protocolNumber;
        }
        // The priority is sent as 4 here; for ppfType 1, fillOptionName later rebuilds stored
        // priorities as 4 or 6 from isOption, and hasExistingStrategy tells market records from
        // contract ones by isOption.
        strategy.strategyPriority = String.valueOf(4);
        return true;
    }

    /**
     * 填充基于市场/类型的策略数据
     */
    private boolean fillJinShiDaStrategy(PbOptionAutoStrategy strategy) {
        // 按市场-类型
        strategy.strategyPriority = String.valueOf(1);
        // The scope 1 key is the market and option type taken from the selector indexes;
        // hasExistingStrategy matches stored records on this pair.
        strategy.tradeMarket = PbOptionAutoExerciseUtils.getMarketCode(marketIndex);
        strategy.optionType = PbOptionAutoExerciseUtils.sOptionTypes[optionTypeIndex];
        strategy.strategyType = String.valueOf(strategyCodes[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);
        String strategyValue = clValueInput.getText().toString();
        if (TextUtils.isEmpty(strategyValue) || 0 == PbSTD.StringToValue(strategyValue)) {
            return false;
        }
        strategy.strategyValue = strategyValue;
        String exerciseAmount = numInput.getText().toString();
        // On this path the exercise amount is always required, for every ppfType.
        if (TextUtils.isEmpty(exerciseAmount) || 0 == PbSTD.StringToValue(exerciseAmount)) {
            return false;
        }
        strategy.optionExerciseAmount = exerciseAmount;
        return true;
    }

    /**
     * 填充基于标的的策略数据
     */
    private boolean fillJinZhengStrategy(PbOptionAutoStrategy strategy) {
        // Priority 3 marks an underlying-based strategy; fillOptionName builds its list name from
        // the target code.
        strategy.strategyPriority = String.valueOf(3);
        // targetIndex indexes targetCodes, which initTargetSelector loads when the by-underlying
        // scope is shown. Without a loaded underlying there is nothing to fill.
        if (null == targetCodes || targetIndex >= targetCodes.size()) {
            return false;
        }
        PbCodeInfo codeInfo = targetCodes.get(targetIndex);
        PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
        if (null != nameTableItem) {
            strategy.targetCode = nameTableItem.ContractID;
            strategy.targetName = nameTableItem.ContractName;
            strategy.targetType = nameTableItem.GroupFlag == 30 ? "D" : "A";
        }
        // Quote market 1000 maps to "SHQQ-A" and any other market to "SZQQ-A"; fillOptionName maps
        // back with 1000 and 1001.
        strategy.tradeMarket = codeInfo.MarketID == 1000 ? "SHQQ-A" : "SZQQ-A";

        strategy.strategyType = String.valueOf(strategyCodes[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);
        String strategyValue = clValueInput.getText().toString();
        if (TextUtils.isEmpty(strategyValue) || 0 == PbSTD.StringToValue(strategyValue)) {
            return false;
        }
        strategy.strategyValue = strategyValue;

        String exerciseAmount = numInput.getText().toString();
        // As in fillOptionStrategy, ppfType 2 accepts an empty or zero amount because its number
        // row is hidden for this scope.
        if ((TextUtils.isEmpty(exerciseAmount) || 0 == PbSTD.StringToValue(exerciseAmount)) && ppfType != 2) {
            return false;
        }
        strategy.optionExerciseAmount = exerciseAmount;
        return true;
    }

    /**
     * 填充基于账户的策略数据
     */
    private boolean fillAccountStrategy(PbOptionAutoStrategy strategy) {
        // An account strategy carries only priority 5, the strategy type and its value; market,
        // contract and amount stay unset.
        strategy.strategyPriority = String.valueOf(5);
        strategy.strategyType = String.valueOf(strategyCodes[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);
        String strategyValue = clValueInput.getText().toString();
        if (TextUtils.isEmpty(strategyValue) || 0 == PbSTD.StringToValue(strategyValue)) {
            return false;
        }
        strategy.strategyValue = strategyValue;
        return true;
    }

    /**
     * 检查该策略在设置列表已存在，如果存在，则使用相同的协议号
     */
    private boolean hasExistingStrategy(PbOptionAutoStrategy strategy) {
        // With no stored strategies, every submission is a new one.
        if (null == allStrategies || allStrategies.isEmpty()) {
            return false;
        }
        // Stored priorities share numbering with scope codes, so only records whose priority
        // equals the chosen scope are compared.
        int scopeType = scopeCodes[scopeIndex];
        boolean found = false;
        for (int i = 0; i < allStrategies.size(); ++i) {
            PbOptionAutoStrategy aStrategy = allStrategies.get(i);
            // The priority string is parsed as a double and truncated, e.g. "4" gives 4.
            int strategyPriority = (int) PbSTD.StringToDouble(aStrategy.strategyPriority);

            if (strategyPriority != scopeType) {
                continue;
            }
            // 检查新的策略与已设置策略是否相同
            else if (4 == scopeType || 6 == scopeType) {
                // Contract strategies match on market and trade code, market strategies on market
                // alone; either match also lends the stored protocol number.
                if (strategy.isOption) {
                    found = aStrategy.tradeMarket.equalsIgnoreCase(strategy.tradeMarket)
                            && aStrategy.tradeCode.equalsIgnoreCase(strategy.tradeCode);
                    if (found) {
                        strategy.protocolNumber = aStrategy.protocolNumber;
                        break;
                    }
                } else {
                    found = aStrategy.tradeMarket.equalsIgnoreCase(strategy.tradeMarket);
                    if (found) {
                        strategy.protocolNumber = aStrategy.protocolNumber;
                        break;
                    }
                }
            }
            // 按市场/类型
            else if (1 == scopeType) {
                // Scope 1 matches on market and option type; no protocol number is copied here, so
                // the modify uses whatever the fill method took from editingStrategy.
                found = aStrategy.tradeMarket.equalsIgnoreCase(strategy.tradeMarket)
                        && aStrategy.optionType.equalsIgnoreCase(strategy.optionType);
                if (found) {
                    break;
                }
            }
            // 按标的
            else if (3 == scopeType) {
                // Scope 3 matches on the underlying's code alone.
                found = aStrategy.targetCode.equalsIgnoreCase(strategy.targetCode);
                if (found) {
                    break;
                }
            }
            // 按账户，存在即视为已设置
            else if (5 == scopeType) {
                // For scope 5, any stored account strategy counts as existing, so an account
                // submission becomes a modify.
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void initData() {
        // Starts the entrust query and opens the holding tab; currentTab is still -1, so switchTab
        // runs even with reset true and sends the holding query.
        queryEntrustStock();
        switchTab(VIEW_XQCC, true);

        // Scope and strategy tables are built here, before any user action can open the settings
        // tab that reads them.
        initScopeNames();
        initStrategyNames();
        // The strategy list is requested at start so hasExistingStrategy has stored records even
        // if the list tab is never opened.
        requestStrategyList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // reset false forces a rebuild of the open tab: holdings are queried again, or the
        // settings selectors reread state such as PbGlobalData's current option; the list tab is
        // left as it is.
        if (!isHidden()) {
            if (VIEW_XQCC == currentTab) {
                switchTab(VIEW_XQCC, false);
            } else if (VIEW_ZDXQSZ == currentTab) {
                switchTab(VIEW_ZDXQSZ, false);
            }
        }
        // The trade data manager gets this fragment's handler again on every resume.
        PbJYDataManager.getInstance().setHandler(handler);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch opens the matching tab and then recolors the labels, passing the tab
        // constant as the child index.
        if (R.id.rb_xq_setting == checkedId) {
            switchTab(VIEW_ZDXQSZ, true);
            updateTabColors(group, VIEW_ZDXQSZ);
        } else if (R.id.rb_xqcc == checkedId) {
            switchTab(VIEW_XQCC, true);
            updateTabColors(group, VIEW_XQCC);
        } else if (R.id.rb_set_list == checkedId) {
            switchTab(VIEW_YSZLB, true);
            updateTabColors(group, VIEW_YSZLB);
        }
    }

    private void updateTabColors(RadioGroup group, int selectedIndex) {
        // The tab constant is used as a child index, so the radio buttons must sit in the group in
        // the order setting 0, holding 1, list 2; an index outside the group leaves colors
        // unchanged.
        if (selectedIndex < 0 || selectedIndex >= group.getChildCount()) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); ++i) {
            ((RadioButton) group.getChildAt(i)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        }
        ((RadioButton) group.getChildAt(selectedIndex)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
    }

    /**
     * 更改tab选项
     *
     * @param tab   预期选中的index
     * @param reset 为true时，已是当前tab则不切换
     */
    private void switchTab(int tab, boolean reset) {
        // With reset true, reselecting the open tab does nothing; with reset false the tab is
        // rebuilt.
        if (currentTab == tab && reset) {
            return;
        }
        switch (tab) {
            case VIEW_ZDXQSZ:
                currentTab = tab;
                // Order matters: initScopeSelector builds the scope rows and clears the inputs,
                // then initStrategySelector ends in refreshStrategyInputs, which restores the
                // editing strategy's value and amount after that clearing.
                updateTabVisibility();
                // 初始化范围列表
                initScopeSelector();
                // 初始化策略列表
                initStrategySelector();
                break;
            case VIEW_XQCC:
                currentTab = tab;
                // Leaving for holdings drops any strategy being edited and asks for a fresh
                // holding query, whose reply chain rebuilds the list.
                updateTabVisibility();
                // 清除设置行权策略->行权持仓
                clearEditingStrategy();
                requestHoldingQuery();
                break;
            case VIEW_YSZLB:
                currentTab = tab;
                // Opening the list drops any strategy being edited and requests the stored
                // strategies again; the reply fills allStrategies and visibleStrategies.
                updateTabVisibility();
                // 清除设置行权策略->已设置列表
                clearEditingStrategy();
                // 请求已设置行权策略
                requestStrategyList();
                break;
            default:
                break;
        }
    }

    /**
     * 切换Tab的时候，显示/隐藏不同的View
     */
    private void updateTabVisibility() {
        // Exactly one of the three areas is shown: holding header and list, the settings form, or
        // the strategy header and list.
        switch (currentTab) {
            case VIEW_ZDXQSZ: {
                xqccHeader.setVisibility(View.GONE);
                xqccListView.setVisibility(View.GONE);

                xingquanSettingView.setVisibility(View.VISIBLE);

                yszlbHeader.setVisibility(View.GONE);
                yszlbListView.setVisibility(View.GONE);
                break;
            }
            case VIEW_XQCC: {
                xqccHeader.setVisibility(View.VISIBLE);
                xqccListView.setVisibility(View.VISIBLE);

                xingquanSettingView.setVisibility(View.GONE);

                yszlbHeader.setVisibility(View.GONE);
                yszlbListView.setVisibility(View.GONE);
                break;
            }
            case VIEW_YSZLB: {
                xqccHeader.setVisibility(View.GONE);
                xqccListView.setVisibility(View.GONE);

                xingquanSettingView.setVisibility(View.GONE);

                yszlbHeader.setVisibility(View.VISIBLE);
                yszlbListView.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;

        }
    }

    // 范围列表
    ArrayList<String> scopeNames;
    // 范围列表下标
    int scopeIndex;
    // 范围选择浮层
    PbBottomTargetListDialog bottomDialog;
    /**
     * Rebuilt each time the scope sheet opens, from scopeNames and the current row text.
     */
    PbSheetDialogSelectAdapter scopeAdapter;
    // 范围类型列表
    int[] scopeCodes = null;

    // 初始化策略范围列表
    private void initScopeNames() {
        // Built once; later calls return early while names and codes exist.
        if (null != scopeNames && !scopeNames.isEmpty() && null != scopeCodes) {
            return;
        }
        switch (ppfType) {
            case 4:
                scopeCodes = PbOptionAutoExerciseUtils.sStrategyScopes_JinZheng;
                break;
            case 3:
                scopeCodes = PbOptionAutoExerciseUtils.sStrategyScopes_JinShiDa;
                break;
            case 2:
                scopeCodes = PbOptionAutoExerciseUtils.sStrategyScopes_DingDian;
                break;
            case 1:
                scopeCodes = PbOptionAutoExerciseUtils.sStrategyScopes_HengSheng;
                break;
            default:
                break;
        }
        // scopeNames follows scopeCodes index for index, so a dialog position picks both the label
        // and the code.
        scopeNames = new ArrayList<>();
        if (null == scopeCodes || scopeCodes.length == 0) {
            return;
        }
        for (int i = 0; i < scopeCodes.length; ++i) {
            // 恒生模式下，范围6不加"按"前缀
            if (isPpfMode && 6 == scopeCodes[i]) {
                scopeNames.add(PbOptionAutoExerciseUtils.getStrategyScopeName(scopeCodes[i]));
            } else {
                // Scopes get "按" before the utility name, e.g. a name X shows as "按X"; only scope
                // 6 with ppfType 1 skips the prefix.
                scopeNames.add("按" + PbOptionAutoExerciseUtils.getStrategyScopeName(scopeCodes[i]));
            }
        }
    }

    /**
     * 初始化范围选择框
     */
    private void initScopeSelector() {
        // When editing, ppfType 1 takes the scope from isOption (4 for a contract, 6 otherwise),
        // matching how fillOptionName rewrites those priorities; other types use the stored
        // priority directly as the scope code.
        if (null != editingStrategy) {
            int strategyPriority = (int) PbSTD.StringToDouble(editingStrategy.strategyPriority);
            selectScopeIndex(ppfType == 1 ?
                    (editingStrategy.isOption ? 4 : 6) : strategyPriority);
        }
        // Falls back to the prompt "请选择范围" when no scope table exists.
        if (null != scopeNames && scopeNames.size() > 0) {
            scopeInput.setText(scopeNames.get(scopeIndex));
        } else {
            scopeInput.setText("请选择范围");
        }
        // A new dialog each time the form is built; the market, option-type, target and strategy
        // rows reuse this same dialog, swapping its content, callback and title on each open.
        bottomDialog = new PbBottomTargetListDialog(mActivity);
        // The listener consumes every touch and opens the sheet only on release.
        zdxqScopeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scopeAdapter = new PbSheetDialogSelectAdapter(mActivity, scopeNames, scopeInput.getText());
                    bottomDialog.setContent(scopeAdapter);
                    bottomDialog.setDialogCallback(scopeCallback);
                    bottomDialog.setTitle(mActivity.getResources().getString(R.string.IDS_Select_Strategy_Scope));
                    bottomDialog.show();
                }
                return true;
            }
        });
        // Shows the rows the chosen scope needs and loads their selectors; it runs after
        // scopeIndex may have been moved to the editing strategy's scope.
        updateScopeVisibility();
    }

    PbBottomTargetListDialog.DialogcallbackTarget scopeCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int checkindex) {
            // Reselecting the same scope changes nothing; a new scope drops the current option and
            // every other choice, so values picked for the old scope are not carried over.
            if (scopeIndex == checkindex) {
                return;
            }
            scopeIndex = checkindex;
            String name = null;
            if (null != scopeNames && !scopeNames.isEmpty()) {
                name = scopeNames.get(checkindex);
            }
            if (null != name) {
                scopeInput.setText(name);
            } else {
                scopeInput.setText(mActivity.getResources().getString(R.string.IDS_Select_Strategy_Scope));
            }
            // 切换范围时，清除当前合约并重置选择项
            clearCurrentOption();
            // scopeIndex is set above and is not touched by this reset.
            resetSelectionIndexes();
            updateScopeVisibility();
            initStrategySelector();
        }
    };

    /**
     * 根据当前选中的范围类型，更新视图显示
     */
    private void updateScopeVisibility() {
        // 根据范围选择类型，显示加载和隐藏对应的信息项目
        clearInputs();
        // All optional rows start hidden and the number row shown; the switch below turns on what
        // the scope needs and hides the number row where the fill method does not read the amount
        // or, for ppfType 2, does not require it.
        zdxqMarketView.setVisibility(View.GONE);
        zdxqOptionTypeView.setVisibility(View.GONE);
        zdxqOptionCodeView.setVisibility(View.GONE);
        zdxqTargetCodeView.setVisibility(View.GONE);
        zdxqTargetMarketView.setVisibility(View.GONE);
        zdxqNumView.setVisibility(View.VISIBLE);
        // With no scope table the type stays 0, no case matches, and only the number row remains.
        int scopeType = 0;
        if (null != scopeCodes && scopeCodes.length > 0) {
            scopeType = scopeCodes[scopeIndex];
        }
        switch (ppfType) {
            case 2:
                // 按合约
                if (4 == scopeType) {
                    zdxqOptionCodeView.setVisibility(View.VISIBLE);
                    zdxqNumView.setVisibility(View.GONE);
                    initOptionCodeSelector();
                }
                // 按标的
                else if (3 == scopeType) {
                    zdxqTargetCodeView.setVisibility(View.VISIBLE);
                    zdxqTargetMarketView.setVisibility(View.VISIBLE);
                    zdxqNumView.setVisibility(View.GONE);
                    initTargetSelector();
                }
                // 按账户
                else if (5 == scopeType) {
                    zdxqNumView.setVisibility(View.GONE);
                }
                break;
            case 3:
                // 按账户
                if (5 == scopeType) {
                    zdxqNumView.setVisibility(View.GONE);
                }
                break;
            case 4:
                // 按市场/类型
                if (1 == scopeType) {
                    zdxqMarketView.setVisibility(View.VISIBLE);
                    zdxqOptionTypeView.setVisibility(View.VISIBLE);
                    initMarketSelector();
                    initOptionTypeSelector();
                }
                // 按合约
                else if (4 == scopeType) {
                    zdxqOptionCodeView.setVisibility(View.VISIBLE);
                    initOptionCodeSelector();
                }
                break;
            case 1:
                // 按合约
                if (4 == scopeType) {
                    zdxqOptionCodeView.setVisibility(View.VISIBLE);
                    initOptionCodeSelector();
                }
                // 按市场
                else if (6 == scopeType) {
                    zdxqMarketView.setVisibility(View.VISIBLE);
                    zdxqNumView.setVisibility(View.GONE);
                    initMarketSelector();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重置价格、数量InputText的值
     */
    private void clearInputs() {
        // Called on every scope and strategy change; refreshStrategyInputs writes the editing
        // strategy's values back afterwards.
        clValueInput.setText("");
        numInput.setText("");
    }

    // 市场代码
    PbSheetDialogSelectAdapter marketAdapter;
    /**
     * Index into the utility market tables; used by fillMarketStrategy and fillJinShiDaStrategy as
     * well as for the row text.
     */
    int marketIndex;

    /**
     * 初始化交易市场代码选项，上证、深证
     */
    private void initMarketSelector() {
        // When editing, marketIndex moves to the stored market code; an unknown code leaves the
        // previous index.
        if (null != editingStrategy) {
            selectMarketByCode(editingStrategy.tradeMarket);
        }
        marketInput.setText(PbOptionAutoExerciseUtils.getMarketName(marketIndex));

        zdxqMarketView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action 1 is MotionEvent.ACTION_UP, so the sheet opens on release as in the scope
                // row.
                if (1 == event.getAction()) {
                    marketAdapter = new PbSheetDialogSelectAdapter(mActivity, PbOptionAutoExerciseUtils.getMarketNames(),
                            marketInput.getText());
                    bottomDialog.setContent(marketAdapter);
                    bottomDialog.setDialogCallback(marketCallback);
                    bottomDialog.setTitle(mActivity.getResources().getString(R.string.IDS_Select_Strategy_Market));
                    bottomDialog.show();
                }
                return true;
            }
        });
    }

    PbBottomTargetListDialog.DialogcallbackTarget marketCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int checkindex) {
            String marketName = PbOptionAutoExerciseUtils.getMarketName(checkindex);
            if (null != marketName) {
                marketInput.setText(marketName);
            } else {
                marketInput.setText(mActivity.getResources().getString(R.string.IDS_Select_Strategy_Market));
            }
            // The index is stored even when no name came back for it, so the fill methods use the
            // chosen position.
            marketIndex = checkindex;
        }
    };

    // 期权类型选项
    PbSheetDialogSelectAdapter optionTypeAdapter;
    /**
     * Index into sOptionTypes and sOptionTypeNames, which are read as parallel tables.
     */
    int optionTypeIndex;

    /**
     * 初始化合约类型选项，认购、认沽
     */
    private void initOptionTypeSelector() {
        if (null != editingStrategy) {
            selectOptionTypeByCode(editingStrategy.optionType);
        }
        // The row text is the name at the same index as the code the fill method will send.
        optionTypeInput.setText(PbOptionAutoExerciseUtils.sOptionTypeNames[optionTypeIndex]);
        zdxqOptionTypeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (1 == event.getAction()) {
                    optionTypeAdapter = new PbSheetDialogSelectAdapter(mActivity, PbOptionAutoExerciseUtils.getOptionTypeNames(),
                            optionTypeInput.getText());
                    bottomDialog.setContent(optionTypeAdapter);
                    bottomDialog.setDialogCallback(optionTypeCallback);
                    bottomDialog.setTitle(mActivity.getResources().getString(R.string.IDS_Select_Option_Type));
                    bottomDialog.show();
                }
                return true;
            }
        });
    }

    PbBottomTargetListDialog.DialogcallbackTarget optionTypeCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int checkindex) {
            String optionType = PbOptionAutoExerciseUtils.sOptionTypeNames[checkindex];
            if (null != optionType) {
                optionTypeInput.setText(optionType);
            } else {
                optionTypeInput.setText(mActivity.getResources().getString(R.string.IDS_Select_Option_Type));
            }
            // Stored after the text update; fillJinShiDaStrategy sends sOptionTypes at this index.
            optionTypeIndex = checkindex;
        }
    };

    // 合约
    // 当前合约
    PbCodeInfo currentOption = null;

    /**
     * 初始化合约选项
     */
    private void initOptionCodeSelector() {
        // When editing, the stored quote code becomes the global current option and the row shows
        // its name without newlines plus "(code)", e.g. name "AB\nCD" and code "123" show
        // "ABCD(123)".
        if (null != editingStrategy) {
            PbGlobalData.getInstance().setCurrentOption(new PbCodeInfo(editingStrategy.hqMarket, editingStrategy.hqCode));
            StringBuilder name = new StringBuilder();
            name.append(trimNewlines(editingStrategy.optionName));
            name.append(TextUtils.isEmpty(editingStrategy.hqCode) ? "" : "(" + editingStrategy.hqCode + ")");
            String optionCodeString = name.toString();
            optionCodeInput.setText(optionCodeString);
        } else {
            optionCodeInput.setText(mActivity.getResources().getString(R.string.IDS_Select_Option_Code));
        }

        // The field is reread from PbGlobalData each time, so a holding chosen via selectHolding
        // or a contract set while away becomes the one fillOptionStrategy uses.
        currentOption = null;
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentOption = PbGlobalData.getInstance().getCurrentOption();
        }
        if (currentOption != null) {
            // The name table supplies the name and GroupFlag; the GroupFlag is later passed to the
            // quote lookup in fillOptionStrategy, and a found entry replaces the row text.
            PbNameTableItem nameItem = PbHQDataManager.getInstance().getNameTableItem(currentOption.MarketID,
                    currentOption.ContractID);
            if (nameItem != null) {
                currentOption.ContractName = nameItem.ContractName;
                currentOption.GroupFlag = nameItem.GroupFlag;
                String optionCodeString = currentOption.ContractName + "(" + currentOption.ContractID + ")";
                optionCodeInput.setText(optionCodeString);
            }
        }
        zdxqOptionCodeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release the current option and editing strategy are dropped before page
                // 802207 is opened; when onResume next runs, this method reads PbGlobalData again.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //清除当前合约
                    clearCurrentOption();
                    // 清除当前编辑中的策略
                    clearEditingStrategy();
                    // 启动合约选择界面
                    Intent intent = new Intent();
                    PbUICommand cmd = new PbUICommand(802207, mActivity, intent, false);
                    PbUIManager.getInstance().execUICommand(cmd);
                }
                return true;
            }
        });
    }

    // 标的代码
    int targetIndex;
    /**
     * Sets targetIndex, which fillJinZhengStrategy uses to pick the underlying.
     */
    PbBottomTargetListDialog.DialogcallbackTarget targetCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int checkindex) {
            // targetNames and targetCodes are parallel, so one index gives both the label and the
            // market shown in the market row.
            String name = targetNames.get(checkindex);
            if (null != name) {
                targetCodeInput.setText(name);
                String marketName = PbOptionAutoExerciseUtils.getTargetMarketName(targetCodes.get(checkindex).MarketID);
                targetMarketInput.setText(marketName);
            } else {
                targetCodeInput.setText(mActivity.getResources().getString(R.string.IDS_Select_Target_Code));
                targetMarketInput.setText(mActivity.getResources().getString(R.string.IDS_Select_Target_Code));
            }
            targetIndex = checkindex;
        }
    };

    PbSheetDialogSelectAdapter targetAdapter;
    // 标的代码
    ArrayList<String> targetNames;
    /**
     * Filled once by loadTargetList; targetNames is built from it element by element.
     */
    ArrayList<PbCodeInfo> targetCodes;

    /**
     * 加载可用标的列表
     */
    private void loadTargetList() {
        // Cached once both lists exist; a null result leaves both null, so the next call tries
        // again.
        if (null != targetNames && null != targetCodes) {
            return;
        }
        // Fetches the underlying list from the quote data manager with argument 1; each entry's
        // ContractName becomes its label.
        targetCodes = PbHQDataManager.getInstance().getBiaoDiListWithDeal(1);
        if (null == targetCodes) {
            return;
        }

        targetNames = new ArrayList<>();
        targetNames.clear();

        for (int i = 0; i < targetCodes.size(); ++i) {
            targetNames.add(targetCodes.get(i).ContractName);
        }
    }

    /**
     * 初始化标的选择
     */
    private void initTargetSelector() {
        // The list must be loaded before selectTargetByCode, which returns at once while
        // targetCodes is null.
        loadTargetList();
        // When editing, targetIndex moves to the stored target code.
        if (null != editingStrategy) {
            selectTargetByCode(editingStrategy.targetCode);
        }
        // Shows the selected target only when loadTargetList produced a list that contains
        // targetIndex.
        if (null != targetNames && null != targetCodes && targetIndex < targetNames.size() && targetIndex < targetCodes.size()) {
            targetCodeInput.setText(targetNames.get(targetIndex));
            String marketName = PbOptionAutoExerciseUtils.getTargetMarketName(targetCodes.get(targetIndex).MarketID);
            targetMarketInput.setText(marketName);
        } else {
            targetCodeInput.setText(mActivity.getResources().getString(R.string.IDS_Select_Target_Code));
            targetMarketInput.setText(mActivity.getResources().getString(R.string.IDS_Select_Target_Code));
        }
        // Same release-to-open pattern as the other rows; the sheet lists targetNames.
        zdxqTargetCodeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (1 == event.getAction()) {
                    targetAdapter = new PbSheetDialogSelectAdapter(mActivity, targetNames, targetCodeInput.getText());
                    bottomDialog.setContent(targetAdapter);
                    bottomDialog.setDialogCallback(targetCallback);
                    bottomDialog.setTitle(mActivity.getResources().getString(R.string.IDS_Select_Target_Code));
                    bottomDialog.show();
                }
                return true;
            }
        });
    }

    // 策略列表
    ArrayList<String> strategyNames;
    int strategyIndex;
    PbSheetDialogSelectAdapter strategySelectAdapter;
    /**
     * Null until initStrategyNames runs; refreshStrategyInputs then treats the strategy type as 0.
     */
    int[] strategyCodes = null;
    PbBottomTargetListDialog.DialogcallbackTarget strategyCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int checkindex) {
            // Builds the tables if they were not built yet; once built this call returns early.
            initStrategyNames();
            String name = null;
            if (null != strategyNames && !strategyNames.isEmpty()) {
                name = strategyNames.get(checkindex);
            }
            if (null != name) {
                strategyInput.setText(name);
            } else {
                strategyInput.setText(mActivity.getResources().getString(R.string.IDS_Select_Strategy));
            }
            strategyIndex = checkindex;
            // Updates prefix and hint for the new type and clears the value and amount unless a
            // strategy is being edited.
            refreshStrategyInputs();
        }
    };

    // 当前编辑中的策略
    PbOptionAutoStrategy editingStrategy = null;

    // 初始化策略列表
    private void initStrategyNames() {
        // Built once; later calls return early while names and codes exist.
        if (null != strategyNames && !strategyNames.isEmpty() && null != strategyCodes) {
            return;
        }
        switch (ppfType) {
            case 4:
                strategyCodes = PbOptionAutoExerciseUtils.sStrategys_JinZheng;
                break;
            case 3:
                strategyCodes = PbOptionAutoExerciseUtils.sStrategys_JinShiDa;
                break;
            case 2:
                strategyCodes = PbOptionAutoExerciseUtils.sStrategys_DingDian;
                break;
            case 1:
                strategyCodes = PbOptionAutoExerciseUtils.sStrategys_HengSheng;
                break;
            default:
                break;
        }
        // strategyNames follows strategyCodes index for index.
        strategyNames = new ArrayList<>();
        if (null == strategyCodes || strategyCodes.length == 0) {
            return;
        }
        for (int i = 0; i < strategyCodes.length; ++i) {
            strategyNames.add(PbOptionAutoExerciseUtils.getStrategyName(strategyCodes[i]));
        }
    }

    /**
     * 初始化行权策略
     */
    private void initStrategySelector() {
        if (null != editingStrategy) {
            // The stored type string is parsed and truncated, e.g. "3" gives 3, and strategyIndex
            // moves to that code; an unknown type keeps the previous index.
            selectStrategyByType((int) PbSTD.StringToDouble(editingStrategy.strategyType));
        }
        if (null != strategyNames && strategyNames.size() > 0) {
            strategyInput.setText(strategyNames.get(strategyIndex));
        } else {
            strategyInput.setText("请选择策略");
        }

        zdxqStrategyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    strategySelectAdapter = new PbSheetDialogSelectAdapter(mActivity, strategyNames, strategyInput.getText());
                    bottomDialog.setContent(strategySelectAdapter);
                    bottomDialog.setDialogCallback(strategyCallback);
                    bottomDialog.setTitle(mActivity.getResources().getString(R.string.IDS_Select_Strategy));
                    bottomDialog.show();
                }
                return true;
            }
        });
        // Runs last in form setup so the editing strategy's value and amount are the values left
        // on screen.
        refreshStrategyInputs();
    }

    /**
     * 根据当前的策略类型，刷新输入提示
     */
    private void refreshStrategyInputs() {
        // Clears first, so switching strategy type never keeps a value typed for the old type.
        clearInputs();
        int strategyType = 0;
        if (null != strategyCodes && strategyCodes.length > 0) {
            strategyType = strategyCodes[strategyIndex];
        }
        // The prefix label follows the strategy type, and the hint switches between the percent
        // and yuan texts by isStrategyPercent.
        String prefix = PbOptionAutoExerciseUtils.getPrefixByStrategy(strategyType);
        clPrefixView.setText(prefix);
        if (PbOptionAutoExerciseUtils.isStrategyPercent(strategyType)) {
            clInfoView.setText(mActivity.getResources().getString(R.string.IDS_Percent_Exercise));
        } else {
            clInfoView.setText(mActivity.getResources().getString(R.string.IDS_Yuan_Exercise));
        }
        // When editing, the stored value and amount refill the inputs after the clearing above.
        if (null != editingStrategy) {
            clValueInput.setText(editingStrategy.strategyValue);
            // Moves the cursor to the end of the restored value.
            clValueInput.setSelection(clValueInput.getText().length());
            numInput.setText(editingStrategy.optionExerciseAmount);
        }
    }

    /**
     * 重置范围下标
     */
    private void resetScopeIndex() {
        scopeIndex = 0;
    }

    /**
     * 更改当前范围选择项
     */
    private void selectScopeIndex(int scopeType) {
        // Moves scopeIndex to the position of scopeType in scopeCodes; if the code is absent, the
        // previous index stays.
        if (null == scopeCodes) {
            return;
        }
        for (int i = 0; i < scopeCodes.length; ++i) {
            if (scopeType == scopeCodes[i]) {
                scopeIndex = i;
                break;
            }
        }
    }

    /**
     * 选中的市场代码
     */
    private void selectMarketByCode(String marketCode) {
        // First case-insensitive match wins; with no match marketIndex stays where it was.
        for (int i = 0; i < PbOptionAutoExerciseUtils.sMarketCodes.length; ++i) {
            if (PbOptionAutoExerciseUtils.sMarketCodes[i].equalsIgnoreCase(marketCode)) {
                marketIndex = i;
                break;
            }
        }
    }

    /**
     * 期权类型
     */
    private void selectOptionTypeByCode(String optionTypeCode) {
        // First case-insensitive match wins; with no match optionTypeIndex stays where it was.
        for (int i = 0; i < PbOptionAutoExerciseUtils.sOptionTypes.length; ++i) {
            if (PbOptionAutoExerciseUtils.sOptionTypes[i].equalsIgnoreCase(optionTypeCode)) {
                optionTypeIndex = i;
                break;
            }
        }
    }

    /**
     * 选择的标的
     */
    private void selectTargetByCode(String targetCode) {
        // Needs the target list loaded; initTargetSelector calls loadTargetList before this.
        if (null == targetCodes) {
            return;
        }
        for (int i = 0; i < targetCodes.size(); ++i) {
            if (targetCode.equalsIgnoreCase(targetCodes.get(i).ContractID)) {
                targetIndex = i;
                break;
            }
        }
    }

    /**
     * First matching code wins; with no match strategyIndex stays where it was.
     */
    private void selectStrategyByType(int strategyType) {
        if (null == strategyCodes) {
            return;
        }
        for (int i = 0; i < strategyCodes.length; ++i) {
            if (strategyCodes[i] == strategyType) {
                strategyIndex = i;
                break;
            }
        }
    }

    private void checkSettingRadio() {
        // Checking the radio fires onCheckedChanged, which opens the settings tab and rebuilds the
        // form from the fields the caller set just before.
        settingRadioButton.setChecked(true);
    }

    @Override
    public void onHQDataPush(int marketID, int dataType, int noffset, int ncount, JSONObject jsdata) {
        if (null == handler) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> sRow, int dataType, int noffset, int ncount, JSONObject jsData) {
        if (sRow == null) {
            return;
        }
        if (null == handler) {
            return;
        }
        // Quote pushes are handled on the handler's thread, and only while trade data exists and
        // the holding tab is open.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PbTradeData td = PbJYDataManager.getInstance().getCurrentTradeData();
                if (td == null) {
                    return;
                }
                // 行权持仓
                if (currentTab == VIEW_XQCC) {
                    refreshHoldingList(false, sRow);
                }
            }
        });
    }

    /**
     * 刷新行权持仓列表
     */
    private void refreshHoldingList(boolean isCreate, ArrayList<PbCodeInfo> sRow) {
        // Both the full rebuild and the incremental update run only while the holding tab is open.
        if (currentTab != VIEW_XQCC) {
            return;
        }
        // isCreate rebuilds the list from the trade data's holdings; otherwise only rows touched
        // by the pushed codes are recomputed.
        if (isCreate) {
            loadHoldingOptions();
            if (null == holdingOptions) {
                holdingOptions = new ArrayList<>();
            }
            holdingAdapter.setDatas(holdingOptions);
            holdingAdapter.notifyDataSetChanged();
        } else {
            refreshXQListView(sRow);
        }
    }

    /**
     * 加载行权持仓列表
     */
    private int loadHoldingOptions() {
        // Returns the number of option positions added; with no trade data or holdings the list is
        // left untouched and 0 is returned.
        PbTradeData td = PbJYDataManager.getInstance().getCurrentTradeData();
        if (td == null) {
            return 0;
        }
        JSONObject jsData = td.GetHoldStock();
        if (jsData == null) {
            return 0;
        }
        int optionCount = 0;
        if (null != holdingOptions) {
            holdingOptions.clear();
        }
        // Each element of "data" is one position row keyed by numeric field ids.
        JSONArray arr = (JSONArray) jsData.get("data");
        if (arr != null) {
            int arrSize = arr.size();
            optionCount = 0;
            for (int i = 0; i < arrSize; i++) {
                PbOption data = new PbOption();
                JSONObject idata = (JSONObject) arr.get(i);

                // 只处理标志值为0的持仓
                boolean mmbz = PbSTD.StringToValue(idata.getAsString("112")) == 0;
                // Rows whose field 112 is not 0 are skipped, so mmbz is true for every row that
                // reaches the code below.
                if (!mmbz) {
                    continue;
                }
                data.setMMBZ(mmbz);
                data.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(idata.getAsString("135"))));
                // 合约持仓
                float optionNum = PbSTD.StringToValue(idata.getAsString("135"));
                PbStockRecord record = new PbStockRecord();
                // 合约名称
                String optionName = idata.getAsString("64");
                // The name falls back from field 64 to the trade code in field 63.
                if (optionName == null || optionName.isEmpty()) {
                    optionName = idata.getAsString("63");
                }
                //换行优化
                StringBuilder builder = new StringBuilder();
                ArrayList<String> outStringArrayList = new ArrayList<>();
                // When the helper splits the name, its two parts are shown on two lines.
                boolean isHave = PbDataTools.separateStringByGouGuorCP(optionName, outStringArrayList);
                if (isHave) {
                    builder.append(outStringArrayList.get(0));
                    builder.append("\n");
                    builder.append(outStringArrayList.get(1));
                    optionName = builder.toString();
                }

                // 合约交易代码
                String optionCode = idata.getAsString("63");
                // 交易市场代码
                String marketName = idata.getAsString("54");
                data.setMname(optionName);
                StringBuffer codeBuffer = new StringBuffer();
                // Converts the trade market and code into the quote market and code used for
                // quotes and push matching.
                int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketName, optionCode,
                        codeBuffer, new StringBuffer());
                String hqCode = codeBuffer.toString();
                data.hqMarket = (short) market;
                data.hqCode = hqCode;
                // Rows whose quote is missing or lacks an OptionRecord are not added to the list.
                boolean ret = PbHQDataManager.getInstance().getHQData(record, data.hqMarket, hqCode, 0);
                if (ret) {
                    if (null != record.OptionRecord) {
                        // 持仓均价
                        String averateprice = idata.getAsString("136");
                        if (record.PriceDecimal != 0) {
                            // Formats the average with one more decimal than the quote's price
                            // precision: PriceDecimal 3 builds the pattern "%.4f"; with precision
                            // 0 the raw text is kept.
                            averateprice = String.format(String.format("%%.%df", record.PriceDecimal + 1), PbSTD.StringToValue(averateprice));
                        }
                        data.setAverateprice(averateprice);

                        // 最新价
                        PbViewTools.getPriceByFieldNo(5, record);
                        data.setMlatestprice(PbViewTools.getStringByFieldID(record, 5));

                        // 标的报价
                        PbStockRecord biaoDiRecord = new PbStockRecord();
                        // The underlying's quote market and code are stored on the row so
                        // refreshXQListView can match pushes for it.
                        ret = PbHQDataManager.getInstance().getHQData(biaoDiRecord, record.OptionRecord.StockMarket,
                                record.OptionRecord.StockCode, 0);
                        if (ret) {
                            data.targetHqMarket = biaoDiRecord.MarketID;
                            data.targetHqCode = biaoDiRecord.ContractID;
                        }
                        // 标的价
                        float biaodiPrice = PbViewTools.getPriceByFieldNo(5, biaoDiRecord);
                        // 期权合约类型
                        int optionCP = record.OptionRecord.OptionCP;
                        // 行权价
                        float strikePrice = record.OptionRecord.StrikePrice;

                        // 浮动盈亏
                        double fudongyk = 0.0;
                        // Call (CP 0) gains underlying minus strike, put (CP 1) strike minus
                        // underlying; e.g. a call with underlying 3.10, strike 3.00, multiplier
                        // 10000 and position 2 gives 0.10 × 10000 × 2 = 2000.00.
                        if (0 == optionCP) {
                            fudongyk = biaodiPrice - strikePrice;
                        } else if (1 == optionCP) {
                            fudongyk = strikePrice - biaodiPrice;
                        }
                        data.setFudongyk(String.format("%.2f", fudongyk * record.Multiplier * optionNum));

                        // 行权有效期
                        String debtTime = "";
                        if (record.OptionRecord != null) {
                            debtTime = PbViewTools.getStringByFieldID(record, 308);
                        }
                        data.setmDueTime(debtTime);
                        String canCha = idata.getAsString("137");
                        // When field 137 holds "-99999999", the available count is worked out
                        // instead: total minus pending close minus pending exercise, floored at 0;
                        // e.g. 10 − 3 − 2 = 5.
                        if (canCha.equalsIgnoreCase("-99999999")) {
                            int daiPingCangLiang = PbJYDataManager.getInstance().getCurrentTradeData().
                                    GetPingDJSL(optionCode, marketName, mmbz);
                            int dai_xiaqu_chicang =
                                    PbJYDataManager.getInstance().getCurrentTradeData()
                                            .GetXQ_DJSL(optionCode, marketName);
                            int total = (int) PbSTD.StringToValue(idata.getAsString("135"));
                            int avaible = total - daiPingCangLiang - dai_xiaqu_chicang;
                            if (avaible < 0) {
                                avaible = 0;
                            }
                            canCha = PbSTD.IntToString(avaible);
                        }
                        data.setMcangcha(PbSTD.IntToString((int) PbSTD.StringToValue(canCha)));

                        int days = 0;
                        if (record.OptionRecord != null) {
                            // Days left are counted from the market's trade date to the strike
                            // date; positive shows "剩余N天", 0 with a strike date shows "剩余0天", 0
                            // without one "剩余--天", negative an empty text.
                            int todaydate = PbHQDataManager.getInstance().getMarketTradeDate(record.MarketID);
                            days = PbViewTools.getDaysDruationFromToday(todaydate, record.OptionRecord.StrikeDate);
                        }
                        data.setDays(days);
                        if (days > 0) {
                            data.setMoldtime(String.format("剩余%d天", days));
                        } else if (days == 0) {
                            if (record.OptionRecord != null && record.OptionRecord.StrikeDate > 0) {
                                if (mmbz) {
                                    data.setMoldtime("剩余0天");
                                } else {
                                    data.setMoldtime("等待权利方行权");
                                }
                            } else {
                                data.setMoldtime("剩余--天");
                            }
                        } else {
                            data.setMoldtime("");
                        }
                        // Only rows with a positive position are added, and the returned count
                        // matches the rows added.
                        if (mmbz && optionNum > 0) {
                            optionCount++;
                            holdingOptions.add(data);
                        }
                    }
                }
            }
        }
        return optionCount;
    }

    /**
     * Recomputes latest price and floating profit for holdings whose option or underlying appears
     * in the pushed list, then redraws those rows without rebuilding the whole list.
     */
    public void refreshXQListView(ArrayList<PbCodeInfo> codeInfoArrayList) {
        if (codeInfoArrayList == null) {
            return;
        }
        ArrayList<PbStockRecord> sGroupList = new ArrayList<>();
        // With no holdings there is nothing to update.
        if (null == holdingOptions || holdingOptions.isEmpty()) {
            return;
        }
        int listCount = holdingOptions.size();
        for (int i = 0; i < listCount; ++i) {
            PbOption data = holdingOptions.get(i);
            if (data == null) {
                continue;
            }
            PbStockRecord hqRecord = new PbStockRecord();
            PbStockRecord biaodiRecord = new PbStockRecord();

            boolean optionMatch = false;
            boolean biaodiMatch = false;
            // Scans backwards so removing a matched entry does not skip the next; matched entries
            // are removed from the pushed list itself.
            for (int k = codeInfoArrayList.size() - 1; k >= 0; --k) {
                PbCodeInfo cd = codeInfoArrayList.get(k);
                if (cd == null) {
                    continue;
                }
                if (cd.MarketID == data.hqMarket && cd.ContractID.equalsIgnoreCase(data.hqCode)) {
                    codeInfoArrayList.remove(k);
                    optionMatch = true;
                } else if (cd.MarketID == data.targetHqMarket && cd.ContractID.equalsIgnoreCase(data.targetHqCode)) {
                    codeInfoArrayList.remove(k);
                    biaodiMatch = true;
                }
                // Stops once both the option and its underlying have been found.
                if (optionMatch && biaodiMatch) {
                    break;
                }
            }
            boolean hasData = PbHQDataManager.getInstance().getHQData(hqRecord, data.hqMarket, data.hqCode, 0);
            if (!hasData) {
                continue;
            }
            boolean biaodiAvailable = false;
            // sGroupList caches underlying quotes already fetched in this pass; a holding sharing
            // a cached underlying counts as matched and is recomputed too.
            for (int k = 0; k < sGroupList.size(); ++k) {
                PbStockRecord ry = sGroupList.get(k);
                if (ry.MarketID == data.targetHqMarket && ry.ContractID.equalsIgnoreCase(data.targetHqCode)) {
                    biaodiAvailable = true;
                    biaodiRecord = ry;
                    biaodiMatch = true;
                    break;
                }
            }

            // A holding is skipped when the quote for its option or its underlying cannot be read.
            if (!biaodiAvailable) {
                hasData = PbHQDataManager.getInstance().getHQData(biaodiRecord, data.targetHqMarket, data.targetHqCode,
                        0);
                if (!hasData) {
                    continue;
                }
                // Only underlyings that were in the push go into the cache, so later holdings on
                // them are refreshed as well.
                if (biaodiMatch) {
                    sGroupList.add(biaodiRecord);
                }
            }
            // Same profit rule as loadHoldingOptions, using the stored position from getMchicang.
            if (optionMatch || biaodiMatch) {
                // 更新最新价
                data.setMlatestprice(PbViewTools.getStringByFieldID(hqRecord, 5));
                // 浮动盈亏
                double fudongyk = 0.0;
                // 最新标的价格
                float biaodiprice = PbViewTools.getPriceByFieldNo(5, biaodiRecord);
                // 合约行权价
                float Exercic_Price = hqRecord.OptionRecord.StrikePrice;
                // Call|Put
                int optionCP = hqRecord.OptionRecord.OptionCP;
                if (0 == optionCP) {
                    fudongyk = biaodiprice - Exercic_Price;
                } else if (1 == optionCP) {
                    fudongyk = Exercic_Price - biaodiprice;
                }
                fudongyk = fudongyk * hqRecord.Multiplier * PbSTD.StringToValue(data.getMchicang().toString());
                data.setFudongyk(String.format("%.2f", fudongyk));

                // Converts the list position to a child index relative to the first visible row
                // and lets the adapter rebind that child.
                View v = xqccListView.getChildAt(i - xqccListView.getFirstVisiblePosition());
                holdingAdapter.getView(i, v, xqccListView);
            }
        }
    }

    private void requestHoldingQuery() {
        // Sends list query 6103 with no content; handleMessage follows its reply with requestDrwt.
        PbJYDataManager.getInstance().Request_ListQuery(6103, mOwner, mReceiver, -1, null);
    }

    /**
     * Sends the request through the trade data manager; handleMessage rebuilds holdings and
     * subscribes quotes when a 6014 reply arrives.
     */
    private void requestDrwt() {
        // 请求当日委托
        PbJYDataManager.getInstance().Request_DRWT(-1, mOwner, mReceiver);
    }

    /**
     * queryEntrustStock 委托查询
     */
    private void queryEntrustStock() {
        PbTradeData td = PbJYDataManager.getInstance().getCurrentTradeData();
        if (td == null) {
            return;
        }
        // No query is sent while the account is not logged in.
        if (td.mTradeLoginFlag == false) {
            return;
        }
        tradeRequestService.WTQuStock(mOwner, mReceiver, td.cid, null);
    }

    private void subscribeHoldingQuotes() {
        // Collects option and underlying codes without duplicates: two holdings on one underlying
        // give three entries, two options and one underlying.
        ArrayList<PbCodeInfo> codeInfoArrayList = new ArrayList<>();
        if (holdingOptions != null && !holdingOptions.isEmpty()) {
            int count = holdingOptions.size();
            for (int i = 0; i < count; ++i) {
                PbOption data = holdingOptions.get(i);
                short hqKeyMarket = data.hqMarket;
                String hqKeyCode = data.hqCode;
                // 合约是否已经在订阅列表里
                boolean canAdd = true;
                for (int k = 0; k < codeInfoArrayList.size(); ++k) {
                    if (hqKeyMarket == codeInfoArrayList.get(k).MarketID && hqKeyCode.equalsIgnoreCase(codeInfoArrayList.get(k).ContractID)) {
                        canAdd = false;
                        break;
                    }
                }
                if (canAdd) {
                    codeInfoArrayList.add(new PbCodeInfo(hqKeyMarket, hqKeyCode));
                }
                PbStockRecord hqRecord = new PbStockRecord();
                boolean ret = PbHQDataManager.getInstance().getHQData(hqRecord, hqKeyMarket, hqKeyCode, 0);
                PbStockRecord biaodiRecord = new PbStockRecord();
                // 标的数据
                if (ret && PbHQDataManager.getInstance().getHQData(biaodiRecord, hqRecord.OptionRecord.StockMarket,
                        hqRecord.OptionRecord.StockCode, 0)) {
                    // 标的是否已经在订阅列表里
                    canAdd = true;
                    for (int k = 0; k < codeInfoArrayList.size(); ++k) {
                        if (biaodiRecord.MarketID == codeInfoArrayList.get(k).MarketID && biaodiRecord.ContractID.equalsIgnoreCase(codeInfoArrayList.get(k).ContractID)) {
                            canAdd = false;
                            break;
                        }
                    }
                    if (canAdd) {
                        codeInfoArrayList.add(new PbCodeInfo(biaodiRecord.MarketID, biaodiRecord.ContractID));
                    }
                }
            }
        }
        // 行权持仓
        PbJSONArray hqArray = new PbJSONArray();
        // Each code becomes an object with market under "2" and code under "3"; the array goes
        // under key "1" of the subscription root.
        for (int i = 0; i < codeInfoArrayList.size(); ++i) {
            PbCodeInfo codeInfo = codeInfoArrayList.get(i);
            PbJSONObject hqObject = new PbJSONObject();
            hqObject.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            hqObject.put("3", codeInfo.ContractID, false);
            hqArray.add(hqObject.getString());
        }
        PbJSONObject subJsonRoot = new PbJSONObject();
        subJsonRoot.put("1", hqArray.getString(), true);
        String subJson = subJsonRoot.toJSONString();
        // 行情接口订阅
        PbHQController.getInstance().HQSubscribe(mOwner, mReceiver, 0, subJson);
    }

    // 策略
    private void requestStrategyList() {
        // Sends list query 6109 with market field 54 and code field 63 left empty; the reply is
        // parsed by loadStrategies.
        JSONObject content = new JSONObject();
        content.put("54", "");
        content.put("63", "");
        String contentJson = content.toJSONString();
        PbJYDataManager.getInstance().Request_ListQuery(6109, mOwner, mReceiver, -1, contentJson);
    }

    /**
     * 策略列表数据更新
     */
    private void refreshStrategyList() {
        // The adapter is only refreshed while the list tab is open; the data lists are still
        // loaded when it is not.
        if (VIEW_YSZLB != currentTab) {
            return;
        }
        if (null == visibleStrategies) {
            visibleStrategies = new ArrayList<>();
        }
        // Resets the adapter's position state before it receives the list again.
        strategyAdapter.resetIndex();
        strategyAdapter.setDatas(visibleStrategies);
        strategyAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds allStrategies and visibleStrategies from a 6109 reply and returns how many records
     * were parsed, hidden ones included.
     */
    private int loadStrategies(JSONObject jsData) {
        int optionCount = 0;
        if (null != allStrategies) {
            allStrategies.clear();
        }
        if (null != visibleStrategies) {
            visibleStrategies.clear();
        }
        JSONArray arr = (JSONArray) jsData.get("data");
        if (arr != null) {
            int arrSize = arr.size();
            optionCount = 0;
            for (int i = 0; i < arrSize; i++) {
                PbOptionAutoStrategy data = new PbOptionAutoStrategy();
                JSONObject idata = (JSONObject) arr.get(i);
                // 市场代码
                String marketCode = idata.getAsString("54");
                // 合约代码
                String code = idata.getAsString("63");
                // 合约名称
                String name = idata.getAsString("64");
                // 策略类型、策略值、开关标志
                String strategyType = idata.getAsString("273");
                String strategyValue = idata.getAsString("274");
                String strategySwitch = idata.getAsString("275");
                // 计划行权数量
                String optionExerciseAmount = idata.getAsString("230");
                idata.getAsString("276");
                // 备注消息
                String noteInfo = idata.getAsString("163");
                // 协议号
                String protocolNumber = idata.getAsString("231");
                // 策略优先级
                String priority = idata.getAsString("288");
                // 标的证券代码
                String targetCode = idata.getAsString("121");
                // 标的类别
                String targetType = idata.getAsString("289");
                // 期权类型(CP)
                String optionType = idata.getAsString("131");
                // 按策略配置优先级
                String strategyPriorityDescription = idata.getAsString("300");
                // 标的证券名称
                String targetName = idata.getAsString("122");
                // 市场名称
                String marketName = idata.getAsString("55");

                if (null != marketCode) {
                    data.tradeMarket = marketCode;
                }
                if (null != code) {
                    data.tradeCode = code;
                }
                // 市场+合约 => 行情市场+合约
                StringBuffer codeBuffer = new StringBuffer();
                int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
                        marketCode, code, codeBuffer, new StringBuffer());
                String hqCode = codeBuffer.toString();
                data.hqMarket = (short) market;
                data.hqCode = hqCode;

                // 名称-选择策略界面的主显名称，注意根据优先级区分
                PbStockRecord record = new PbStockRecord();
                // isOption is true when a quote exists for the converted code; otherwise it is
                // guessed from the name containing "购" or "沽".
                boolean ret = PbHQDataManager.getInstance().getHQData(record, data.hqMarket,
                        data.hqCode, 0);
                if (ret) {
                    data.isOption = true;
                } else {
                    data.isOption = name.contains("购") || name.contains("沽");
                }
                if (ret) {
                    name = record.ContractName;
                }
                //换行优化
                StringBuilder builder = new StringBuilder();
                ArrayList<String> outStringArrayList = new ArrayList<>();
                boolean isHave = PbDataTools.separateStringByGouGuorCP(name, outStringArrayList);
                if (isHave) {
                    builder.append(outStringArrayList.get(0));
                    builder.append("\n");
                    builder.append(outStringArrayList.get(1));
                    name = builder.toString();
                }
                data.optionName = name;

                if (null != strategyType) {
                    data.strategyType = strategyType;
                }
                // The display name is looked up from the strategy type string.
                data.strategyName = PbOptionAutoExerciseUtils.getStrategyName(strategyType);

                if (null != strategyValue) {
                    data.strategyValue = PbSTD.subZeroAndDot(strategyValue);
                }
                if (null != strategySwitch) {
                    data.strategyToggle = strategySwitch;
                }
                // 柜台类型为4时，开关为0的策略不在列表中显示
                boolean visible = true;
                // With ppfType 4, records whose toggle is "0" are hidden from the list.
                if (ppfType == 4 &&
                        data.strategyToggle.equalsIgnoreCase(String.valueOf(0))) {
                    visible = false;
                }

                if (null != optionExerciseAmount) {
                    // The amount is parsed and truncated, e.g. "10.00" gives "10".
                    data.optionExerciseAmount = String.valueOf((int) PbSTD.StringToDouble(optionExerciseAmount));
                }
                // With a quote, expiry date and days left follow the same rules as holdings;
                // without one the date is "0000-00-00" and the text "剩余--天".
                if (ret) {
                    data.optionExerciseDate = "";
                    if (record.OptionRecord != null) {
                        data.optionExerciseDate = PbViewTools.getStringByFieldID(record, 308);
                    }

                    int days = 0;
                    if (record.OptionRecord != null) {
                        int todaydate = PbHQDataManager.getInstance().getMarketTradeDate(record.MarketID);
                        days = PbViewTools.getDaysDruationFromToday(todaydate, record.OptionRecord.StrikeDate);
                    }
                    data.dueDays = days;
                    if (days > 0) {
                        data.optionDueDays = String.format("剩余%d天", days);
                    } else if (days == 0) {
                        if (record.OptionRecord != null && record.OptionRecord.StrikeDate > 0) {
                            data.optionDueDays = "剩余0天";
                        } else {
                            data.optionDueDays = "剩余--天";
                        }
                    } else {
                        data.optionDueDays = "";
                    }
                } else {
                    data.optionExerciseDate = "0000-00-00";
                    data.dueDays = 0;
                    data.optionDueDays = "剩余--天";
                }

                if (null != noteInfo) {
                    data.noteInfo = noteInfo;
                }
                if (null != protocolNumber) {
                    data.protocolNumber = protocolNumber;
                }
                if (null != priority) {
                    data.strategyPriority = priority;
                }
                if (null != targetCode) {
                    data.targetCode = targetCode;
                }
                if (null != targetType) {
                    data.targetType = targetType;
                }
                // Option type comes from field 131, or else from the name: "购" gives "C", "沽"
                // gives "P".
                if (null != optionType) {
                    data.optionType = optionType;
                } else if (data.optionName.contains("购")) {
                    data.optionType = "C";
                } else if (data.optionName.contains("沽")) {
                    data.optionType = "P";
                }
                if (null != strategyPriorityDescription) {
                    data.strategyPriorityDescription = strategyPriorityDescription;
                }
                if (null != targetName) {
                    data.targetName = targetName;
                }
                if (null != marketName) {
                    data.marketName = marketName;
                }

                // 根据优先级生成显示名称
                fillOptionName(data);

                // Every record is counted and stored in allStrategies; only visible ones reach the
                // list adapter. fillOptionName has already replaced the display name by priority.
                ++optionCount;
                if (visible) {
                    visibleStrategies.add(data);
                }
                allStrategies.add(data);
            }
        }
        return optionCount;
    }

    /**
     * 根据策略优先级生成列表显示名称
     */
    private void fillOptionName(PbOptionAutoStrategy strategy) {
        // The stored priority chooses how the list name is built; for ppfType 1 it is rewritten to
        // 4 for contract strategies and 6 for the rest, matching the scope codes.
        int strategyPriority = (int) PbSTD.StringToDouble(strategy.strategyPriority);
        if (ppfType == 1) {
            strategyPriority = strategy.isOption ? 4 : 6;
            strategy.strategyPriority = String.valueOf(strategyPriority);
        }
        StringBuilder builder = new StringBuilder();
        String marketName = "";
        String optionTypeName = "";
        switch (strategyPriority) {
            case 1: {
                // Priority 1 shows the market name and option type name on two lines, each looked
                // up by matching code.
                for (int i = 0; i < PbOptionAutoExerciseUtils.sMarketCodes.length; ++i) {
                    if (PbOptionAutoExerciseUtils.sMarketCodes[i].equalsIgnoreCase(strategy.tradeMarket)) {
                        marketName = PbOptionAutoExerciseUtils.getMarketName(i);
                        break;
                    }
                }
                for (int i = 0; i < PbOptionAutoExerciseUtils.sOptionTypes.length; ++i) {
                    if (PbOptionAutoExerciseUtils.sOptionTypes[i].equalsIgnoreCase(strategy.optionType)) {
                        optionTypeName = PbOptionAutoExerciseUtils.sOptionTypeNames[i];
                        break;
                    }
                }
                strategy.optionName = builder.append(marketName).
                        append("\n").
                        append(optionTypeName).
                        toString();
                break;
            }
            case 3: {
                // The tradeMarket decides which name-table market is searched for the underlying;
                // a found entry also replaces targetName.
                int market = "SHQQ-A".equalsIgnoreCase(strategy.tradeMarket) ? 1000 : 1001;
                String targetCode = strategy.targetCode;
                PbNameTableItem nameItem = PbHQDataManager.getInstance().getNameTableItem((short) market, targetCode);
                if (null != nameItem) {
                    strategy.targetName = nameItem.ContractName;
                    builder.append(nameItem.ContractName);
                    builder.append("\n");
                    builder.append(nameItem.ContractID);
                } else {
                    builder.append(strategy.targetName);
                    builder.append("\n");
                    builder.append(strategy.targetCode);
                }
                strategy.optionName = builder.toString();
                break;
            }
            // Contract strategies keep the option name set by loadStrategies.
            case 4: {
                // 按合约：保持合约名称
                break;
            }
            case 5: {
                strategy.optionName = "按账户";
                break;
            }
            // Priority 6 shows the market name with "全部合约"; if the market code matches nothing,
            // the option name is left as parsed.
            case 6: {
                for (int i = 0; i < PbOptionAutoExerciseUtils.sMarketCodes.length; ++i) {
                    if (PbOptionAutoExerciseUtils.sMarketCodes[i].equalsIgnoreCase(strategy.tradeMarket)) {
                        strategy.optionName = builder.append(PbOptionAutoExerciseUtils.getMarketName(i)).
                                append("\n").
                                append("全部合约").
                                toString();
                        break;
                    }
                }
                break;
            }
            default: {
                // Other priorities show the server's description; a description of "按账户" also sets
                // the priority to 5, so this record is treated as an account strategy when
                // matching and editing.
                strategy.optionName = strategy.strategyPriorityDescription;
                // 同步优先级配置
                if ("按账户".equalsIgnoreCase(strategy.strategyPriorityDescription)) {
                    strategy.strategyPriority = String.valueOf(5);
                }
                break;
            }
        }
    }

    /**
     * 选择一个行权持仓的合约
     */
    private void selectHolding(int position) {
        // Ignores positions outside holdingOptions.
        if (null == holdingOptions || holdingOptions.isEmpty()) {
            return;
        }
        if (0 > position || holdingOptions.size() <= position) {
            return;
        }
        PbOption data = holdingOptions.get(position);
        // The chosen holding becomes the global current option, which initOptionCodeSelector reads
        // when the settings form is built.
        PbGlobalData.getInstance().setCurrentOption(new PbCodeInfo(data.hqMarket, data.hqCode));

        clearEditingStrategy();
        resetSelectionIndexes();
        // Picks the contract scope when this ppfType has one; otherwise scopeIndex keeps its
        // previous value.
        selectScopeIndex(4);
        checkSettingRadio();
    }

    /**
     * 选择已设置策略
     */
    private void selectStrategy(int position) {
        // Positions are indexes into visibleStrategies, the list the adapter shows.
        if (null == visibleStrategies || visibleStrategies.isEmpty()) {
            return;
        }
        if (0 > position || visibleStrategies.size() <= position) {
            return;
        }
        // The stored record drives the next form build: scope, market, option type, target,
        // strategy, value and amount are all preselected from it.
        editingStrategy = visibleStrategies.get(position);
        checkSettingRadio();
    }

    /**
     * Asks for confirmation and then sends a cancel for the record at this position of
     * visibleStrategies.
     */
    private void confirmCancelStrategy(int position) {
        if (null == visibleStrategies || visibleStrategies.isEmpty()) {
            return;
        }
        int size = visibleStrategies.size();
        if (0 > position || size <= position) {
            return;
        }
        final PbOptionAutoStrategy strategy = visibleStrategies.get(position);
        String confirmMessage = strategy.getConfirmString();

        new PbAlertDialog(mActivity).builder().setTitle("提示")
                .setMsg(confirmMessage)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认撤销", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 发送撤销请求
                        showRequestSent();
                        // Operation 0 cancels the record, sending its stored fields and protocol
                        // number as loaded from the list.
                        sendStrategyRequest(strategy, 0);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * 提示请求已发送
     */
    private void showRequestSent() {
        Toast.makeText(mActivity, "请求已发送", Toast.LENGTH_SHORT).show();
    }

    /**
     * 发送提交/修改/撤销的请求
     *
     * @param operation 0撤销，1开启，2修改
     */
    private int sendStrategyRequest(PbOptionAutoStrategy strategy, int operation) {
        // Returns -1 when there is no strategy or the account is not logged in; otherwise the
        // request id from the trade service.
        int nRequestID = -1;
        if (null == strategy) {
            return nRequestID;
        }
        // Requests are only sent while the current account is logged in.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData || tradeData.mTradeLoginFlag == false) {
            return nRequestID;
        }
        JSONObject json = new JSONObject();
        // 交易市场
        json.put("54", strategy.tradeMarket);
        // 具体合约代码
        json.put("63", strategy.tradeCode);
        // 股东号
        json.put("52", tradeData.GetGDZHFromMarket(strategy.tradeMarket, ""));
        // 席位号
        json.put("161", tradeData.GetXWHFromMarket(strategy.tradeMarket));
        // 策略类型
        json.put("273", strategy.strategyType);
        // 策略数值
        json.put("274", strategy.strategyValue);
        // 操作类型
        json.put("275", String.valueOf(operation));
        // 该策略的行权合约数量
        json.put("230", !TextUtils.isEmpty(strategy.optionExerciseAmount) ? strategy.optionExerciseAmount : "0");
        // 合约有效期
        json.put("276", strategy.optionExerciseDate);
        // 协议号
        json.put("231", strategy.protocolNumber);
        // 策略分类
        json.put("288", strategy.strategyPriority);
        // 标的证券代码
        json.put("121", strategy.targetCode);
        // 标的证券名称
        json.put("122", trimNewlines(strategy.targetName));
        // 标的证券类别
        json.put("289", strategy.targetType);
        // 期权类别 （买权 或 卖权）
        json.put("131", strategy.optionType);
        // 证券名称
        json.put("64", trimNewlines(strategy.optionName));
        // Names shown in the list carry "\n" from the display split; trimNewlines removes it
        // before fields 122 and 64 are sent.
        String contentJson = json.toJSONString();
        // Sent as function 6110; handleMessage requests the strategy list again when its reply
        // arrives.
        nRequestID = tradeRequestService.WTRequest(mOwner, mReceiver, tradeData.cid, 6110, contentJson);
        return nRequestID;
    }

    /**
     * 去除首尾空白和换行符
     */
    private String trimNewlines(String original) {
        // Trims surrounding whitespace and then removes newlines, e.g. " AB\nCD " gives "ABCD".
        return original.trim().replace("\n", "");
    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> sRow, int num) {

    }

    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> sRow, int num) {
    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> sRow, int num) {

    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> sRow, int num) {

    }

    @Override
    public void onHQDataAllReturn(int makertID, int dataType, int cmdID, int cmdAction, int lResult, int iRecNum, long iDataNum, int index, int reqID, JSONObject jsData) {

    }

    /**
     * handleMessage 消息处理函数
     */
    private PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages the base class's preHandleMessage rejects are dropped.
            if (!preHandleMessage(msg)) {
                return;
            }
            Bundle bundle = msg.getData();
            int Module = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            int nFuncID = bundle.getInt("functionNO");
            JSONObject jsData = (JSONObject) bundle.getSerializable("jData");
            // Messages from module 90002 are ignored unless reservId equals the current cid, so
            // replies for another account do not touch this screen.
            if (Module == 90002) {
                int cid = PbJYDataManager.getInstance().getCurrentCid();
                if (reservId != cid) {
                    return;
                }
            }
            switch (msg.what) {
                case 1000: {
                    if (jsData == null) {
                        return;
                    }
                    // Field "1" carries the result code; a negative value is an error.
                    int nRet = PbSTD.StringToInt(jsData.getAsString("1"));
                    boolean isDealUIResult = false;
                    // Only replies to 6103, 6019, 6014 and 6110 show an error alert; a failed 6109
                    // reply is still passed to loadStrategies.
                    if (nFuncID == 6103 || nFuncID == 6019
                            || nFuncID == 6014
                            || nFuncID == 6110) {
                        isDealUIResult = true;
                    }
                    if (nRet < 0 && isDealUIResult) {
                        String strResult = (String) jsData.get("2");
                        if (null == strResult || strResult.isEmpty()) {
                            strResult = "服务器异常";
                        }
                        // The alert shows field "2", or "服务器异常" when it is empty.
                        showAlert(strResult);
                        return;
                    }
                    // Replies chain further work: 6103 asks for day entrusts, 6019 repeats the
                    // entrust stock query, 6014 rebuilds holdings and subscribes quotes, 6109
                    // reloads strategies, 6110 requests the strategy list again.
                    switch (nFuncID) {
                        case 6103:
                            requestDrwt();
                            break;
                        case 6019:
                            queryEntrustStock();
                            break;
                        case 6014:
                            refreshHoldingList(true, null);
                            subscribeHoldingQuotes();
                            break;
                        case 6109:
                            loadStrategies(jsData);
                            refreshStrategyList();
                            break;
                        case 6110: {
                            requestStrategyList();
                            break;
                        }
                    }
                }
                break;
                case 1002: {
                    // Message 1002 only checks that trade data exists.
                    PbTradeData td = PbJYDataManager.getInstance().getCurrentTradeData();
                    if (null == td) {
                        return;
                    }
                    break;
                }
                default:
                    break;
            }

            // Runs for every message that got past the first switch; row actions carry the row
            // position in arg1.
            switch (msg.what) {
                // 选中持仓股
                case 100100:
                    int position_xq = msg.arg1;
                    selectHolding(position_xq);
                    break;
                // 选中策略
                case 100101:
                    int position_zlb = msg.arg1;
                    selectStrategy(position_zlb);
                    break;
                // 选中策略-确认撤销
                case 100102:
                    int position_zlbs = msg.arg1;
                    confirmCancelStrategy(position_zlbs);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set by the fill method a builder runs; submitExercise resets it before building and shows
     * the input alert when it is still false.
     */
    boolean inputValid = false;

    /**
     * 提示框
     */
    private void showAlert(String message) {
        // Modal alert with a single confirm button that only closes it; touches outside do not
        // dismiss it.
        new PbAlertDialog(mActivity).builder().setTitle("提示")
                .setMsg(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }
}
