/*
 * Drives the stop-loss and take-profit order panel for one futures contract. It themes and binds
 * the views inflated from pb_trade_zskc, shows quotes and available order counts for the record in
 * orderManager.mOptionData, and turns taps on the direction radios, the clear button and the
 * stop-type title into updates of that shared manager. Most view fields are bound lazily by their
 * getters. delayedInit must still run before setTradeKeysMode, setTransTypeChecked and
 * setContractNameOnTouchListener, because those methods use the fields directly. Order state such
 * as direction, price mode, price step, decimal length, counts and fund records lives in
 * TradeZSOrderManager, and this holder asks the manager for the stop-loss and take-profit figures
 * when it refreshes the hints.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbRoundTextView;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrame;
import com.galrero.pbmobile.trade.PbTradeOrderDefaultCountUtil;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeZSOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The holder is its own click and checked-change listener. delayedInit registers it on the clear
 * button and on the direction RadioGroup, so onClick and onCheckedChanged compare the source view
 * or group before acting.
 */
public class PbTradeZSOrderViewHolder extends BaseViewHolder<PbBaseActivity> implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * These are the values of zskcType. The title click in delayedInit toggles only between
     * FLOATING and PRICE_DIFF, and updateLossHint builds text only for those two, so a value of
     * STOP_TYPE_OTHER would leave the loss hint empty.
     */
    private final static int STOP_TYPE_FLOATING = 0; // 浮动止损
    private final static int STOP_TYPE_PRICE_DIFF = 1; // 价差
    private final static int STOP_TYPE_OTHER = 2; // 其它

    //权益
    private TextView equityTagView;
    private TextView equityView;
    //可用资金
    private TextView availableFundTagView;
    private TextView availableFundView;
    //风险度
    private TextView riskRateTagView;
    private TextView riskRateView;

    /**
     * These arrays are filled by initZJConfigData in the order equity, available funds, risk rate.
     * updateZJView pairs index i of both arrays with record i of orderManager.m_ZJDataList.
     */
    private TextView[] zjTagViews;
    private TextView[] zjValueViews;

    /**
     * setTradeKeysMode clears this view's background, while initViewColors gives it a themed rect
     * shape, so whichever runs last decides how it looks.
     */
    private LinearLayout contractNameWrapper; // 合约名称容器

    /**
     * This holds the search result list. refreshSearchLayoutMarginTop positions it through its top
     * margin, so its layout params must be MarginLayoutParams.
     */
    private RelativeLayout contractNameContainer; // 合约名称容器

    private ListView searchResultList; // 搜索结果列表

    /**
     * These fields are public so outside code can reach them, but each may still be null until
     * delayedInit or the matching getter binds it.
     */
    public PbAutoCompleteTextView tvContractName; // 可搜索合约筛选
    public RelativeLayout rlTransactionDirection; // 买卖方向容器
    public RadioGroup rgTransType; // 买卖方向RadioGroup
    private PbRoundTextView buySellBtn; // 买开/卖开
    private View transTypeDivider1View; // 买卖容器的按照横向切分的竖向线
    public View rightDivider; // 合约名称和交易方向之间的垂直分隔线
    public View bottomDivider; // 合约名称下面和交易方向上边的水平分割线
    //买入价、卖出价、最新价、买量、卖量
    public TextView tvSellPrice;
    public TextView tvNewPrice;
    public TextView tvNewPriceFloating;
    public TextView tvBuyPrice;
    public TextView tvSellQuantity;
    public TextView tvBuyQuantity;
    public ImageView ivClearContract; // 清除合约名称的按钮
    public RelativeLayout rlBtnBuy;

    public RelativeLayout rlBtnSell;
    public EditText etTradePrice;

    public EditText etTradeAmount;
    public ImageView ivAddPrice; // 加价的按钮和减价的按钮
    public ImageView ivReducePrice;
    public ImageView ivAddAmount; // 加量按钮和减量按钮
    public ImageView ivReduceAmount;
    public ImageView ivFokFak; // FOK和FAK的标志位
    /**
     * These are the count labels for the two directions. updateKMSLView writes them from mKMSL
     * indexes 0 and 2, and initKMSLAmount puts the placeholder back.
     */
    public TextView tv2KeysBuyOrOffsetAmount; // 买开或平仓可下单数量
    public TextView tv2KeysBuyOrOffsetAmountTag; //买开或平仓前面的标签
    public TextView tv2KeysSellOrOffsetAmount; // 卖开或平仓可下单数量
    public TextView tv2KeysSellOrOffsetAmountTag; //卖开或平仓前面的标签
    /**
     * This is the top margin in pixels for the search container, recomputed from measured sizes by
     * refreshSearchLayoutMarginTop. It is kept as a float and truncated when it is assigned.
     */
    public float searchLayoutTopMargin;
    public RelativeLayout rlPriceAndQuantityWrapper; // 价格和数量的容器
    public RelativeLayout rlAvailableQuantityWrapper; // 可用数量的容器
    /**
     * This title shows the current stop type. Tapping it toggles the type through the listener set
     * in delayedInit.
     */
    private PbTextView zskcTypeView; // 止损止盈类型

    /**
     * updateHQView enables both stop inputs with text "0" and decimal input when a new contract is
     * picked. onClick blanks them and sets TYPE_NULL input when the contract is cleared.
     */
    private EditText etStopLossPriceDiff; // 止损输入框
    private EditText etStopGainPriceDiff; // 止盈输入框
    // 止损止盈类型具体按钮和其它
    private int zskcType = STOP_TYPE_PRICE_DIFF;

    /**
     * updateMinStepText, updateLossHint and updateGainHint rewrite these views as a whole each
     * time, so they keep no partial text.
     */
    private PbTextView minStepView; // 最小变价位
    private PbTextView lossHintView; // 止损结果提示
    private PbTextView gainHintView; // 止盈结果提示

    private int unusedStopType = STOP_TYPE_OTHER;

    /**
     * This holder both reads the shared order state (mOptionData, mSellWTPriceMode, mMinPriceStep,
     * mPriceDotLen, mKMSL) and writes it (m2Key3CheckModule, mKeysMode, mbFok, m_ZJDataList,
     * mPriceDotLen). Other users of the same manager therefore see these changes.
     */
    TradeZSOrderManager orderManager;

    // 是否启用买开卖开按钮下面的数量面板资产模式
    boolean countKeyboardAssetsEnabled = true;
    // 是否需要重置 keyboard
    private boolean keyboardNeedsReset = true;

    /**
     * Only the shared manager is kept here. Every view field starts null and is bound later by
     * delayedInit or by its getter.
     */
    public PbTradeZSOrderViewHolder(PbBaseActivity activity, TradeZSOrderManager orderManager) {
        super(activity);
        this.orderManager = orderManager;
    }

    /**
     * Theme colors are applied without keeping any references, so the view fields stay null until
     * delayedInit or the getters bind them.
     */
    @Override
    protected void assignViews(View view) {
        initViewColors();
    }

    /**
     * Each part of the layout is colored from a PbThemeManager key, with every view looked up
     * again by id instead of through the cached fields. Only colors, backgrounds, the list divider
     * and the clickable flag of the search container are changed; no listeners or texts are
     * touched. The contract name's hint color is set at both ends of the method with the same key.
     */
    public void initViewColors() {
        findViewById(R.id.rl_zskc_parent).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));
        findViewById(R.id.rl_account_status).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_5"));
        ((TextView) findViewById(R.id.tv_equity_tag)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_17"));
        ((TextView) findViewById(R.id.tv_equity)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_17"));
        ((TextView) findViewById(R.id.tv_avaliable_tag)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_17"));
        ((TextView) findViewById(R.id.tv_avaliable)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_17"));
        ((TextView) findViewById(R.id.tv_risk_rate_tag)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_17"));
        ((TextView) findViewById(R.id.tv_risk_rate)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_17"));
        findViewById(R.id.divider_account_status).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.rl_contract_info).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));
        ((TextView) findViewById(R.id.tv_contract_name)).setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_8"));
        findViewById(R.id.v_contranct_name_right_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.v_contract_name_bottom_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        // The direction radios get state-dependent backgrounds and text colors, so checked and
        // unchecked look different without extra code in onCheckedChanged.
        initRadioButtonColors();
        findViewById(R.id.transtype_div_1).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.v_transaction_type_right_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        ((TextView) findViewById(R.id.tv_desc_new)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_new_price)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_16"));
        ((TextView) findViewById(R.id.tv_new_floating)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_16"));
        ((TextView) findViewById(R.id.tv_desc_sell)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_sell_price)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_3"));
        ((TextView) findViewById(R.id.tv_sell_quantity)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_3"));
        ((TextView) findViewById(R.id.tv_desc_buy)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_buy_price)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_2"));
        ((TextView) findViewById(R.id.tv_buy_quantity)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_2"));
        findViewById(R.id.divider_contract_info).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.ll_set_price_and_quantity).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));
        ((EditText) findViewById(R.id.edit_price)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_15"));
        ((EditText) findViewById(R.id.edit_price)).setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_8"));
        ((EditText) findViewById(R.id.edit_quantity)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_15"));
        ((EditText) findViewById(R.id.edit_quantity)).setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_8"));
        findViewById(R.id.v_price_left_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.v_price_right_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.v_quantity_left_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.v_quantity_right_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.h_price_quantity_center_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.v_price_quantity_right_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        ((TextView) findViewById(R.id.tv_avaliable_amount_to_buy_tag)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_avaliable_amount_to_buy)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_avaliable_amount_to_sell_tag)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_avaliable_amount_to_sell)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        // The search container is made clickable, so a touch on it is consumed there and does not
        // fall through to the order views beneath it.
        getContractNameContainerActual().setClickable(true);
        findViewById(R.id.rl_trade_qh_contract_search_result_layout)
                .setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
        // The list divider comes from one of two drawable resources chosen by isBlackTheme, not
        // from a color key.
        getSearchResultList().setDivider(ContextCompat.getDrawable(getActivity(), PbThemeManager.getInstance().
                isBlackTheme() ? R.drawable.pb_shape_qh_contract_name_search_list_divider_black : R.drawable.pb_shape_qh_contract_name_search_list_divider));
        findViewById(R.id.ll_contract_name_wrapper).setBackground(PbThemeManager.getInstance()
                .createBackgroundRectShape(4, "c_7_1", "c_3_3"));
        findViewById(R.id.pb_qh_contract_name_search_result_line).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        ((TextView) findViewById(R.id.tv_contract_name)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        ((TextView) findViewById(R.id.tv_contract_name)).setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_8"));


    }

    /**
     * The buy radio uses c_1_2 when checked and c_6_1 otherwise, and the sell radio uses c_1_3 and
     * c_6_2. Both radios share one text ColorStateList.
     */
    private void initRadioButtonColors() {
        ((RadioButton) findViewById(R.id.rb_buy_pos)).setBackground(createRadioBackground("c_1_2", "c_6_1"));
        ((RadioButton) findViewById(R.id.rb_sell_pos)).setBackground(createRadioBackground("c_1_3", "c_6_2"));
        ColorStateList colorStateList = createRadioTextColorList();
        ((RadioButton) findViewById(R.id.rb_buy_pos)).setTextColor(colorStateList);
        ((RadioButton) findViewById(R.id.rb_sell_pos)).setTextColor(colorStateList);
    }

    /**
     * ColorStateList takes the first row that matches, so the order matters. Checked and enabled
     * gives c_1_4, unchecked and enabled gives c_1_6, and any disabled button falls through to the
     * last row, c_4_18. The [3][1] allocation only sizes the outer array, because each row is
     * replaced right after.
     */
    private ColorStateList createRadioTextColorList() {
        int[][] states = new int[3][1];
        states[0] = new int[]{android.R.attr.state_checked, android.R.attr.state_enabled};
        states[1] = new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled};
        states[2] = new int[]{-android.R.attr.state_enabled};
        int[] colors = new int[3];
        colors[0] = PbThemeManager.getInstance().getColorById("c_1_4");
        colors[1] = PbThemeManager.getInstance().getColorById("c_1_6");
        colors[2] = PbThemeManager.getInstance().getColorById("c_4_18");
        return new ColorStateList(states, colors);
    }

    /**
     * enableColorKey colors the checked state and disableColorKey the unchecked state. There is no
     * separate disabled entry, so a disabled radio keeps the drawable matching its checked state.
     */
    private StateListDrawable createRadioBackground(String enableColorKey, String disableColorKey) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        ColorDrawable drawablePressed = new ColorDrawable(PbThemeManager.getInstance().getColorById(enableColorKey));
        ColorDrawable drawableNormal = new ColorDrawable(PbThemeManager.getInstance().getColorById(disableColorKey));
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawablePressed);
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, drawableNormal);
        return stateListDrawable;
    }

    /**
     * Binds the views the rest of the class uses directly, registers this holder on the direction
     * group and the clear button, and hooks the stop-type title toggle. Each lookup is guarded by
     * a null check, so a second call keeps existing references, but the listener registrations and
     * the initZSKCView and initZYView calls run again each time. Call it once the layout exists
     * and before any method that uses the fields directly.
     */
    public void delayedInit() {
        if (rlTransactionDirection == null) {
            rlTransactionDirection = (RelativeLayout) findViewById(R.id.rl_transaction_type); // 买卖方向CheckBox的容器
        }
        if (rightDivider == null) {
            rightDivider = findViewById(R.id.v_contranct_name_right_divider);
        }
        if (bottomDivider == null) {
            bottomDivider = findViewById(R.id.v_contract_name_bottom_divider);
        }
        // Binding the field directly means that if this runs before getContractName, the dropdown
        // anchor, offset and width that getContractName applies on its own first lookup are not
        // applied.
        if (tvContractName == null) { // 合约名称输入框
            tvContractName = (PbAutoCompleteTextView) findViewById(R.id.tv_contract_name);
        }
        if (rlPriceAndQuantityWrapper == null) {
            rlPriceAndQuantityWrapper = (RelativeLayout) findViewById(R.id.rl_2key_price_quantity_wrapper); // 价格和数量的容器
        }
        if (rlAvailableQuantityWrapper == null) {
            rlAvailableQuantityWrapper = (RelativeLayout) findViewById(R.id.rl_avaliable_quantities); // 可用数量的容器
        }
        if (rgTransType == null) {
            rgTransType = (RadioGroup) findViewById(R.id.rg_transaction_type); // 买卖方向的CheckBox
        }
        getRgTransType().setOnCheckedChangeListener(this);
        getClearTextBtn().setOnClickListener(this);

        // The cursor is moved to the end of any existing text so that typing appends.
        // getEtStopLossPriceDiff does not do this when it binds the field.
        if (etStopLossPriceDiff == null) {
            etStopLossPriceDiff = (EditText) findViewById(R.id.stoploss_price_diff);
            etStopLossPriceDiff.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            etStopLossPriceDiff.setSelection(etStopLossPriceDiff.getText().length());
        }
        if (etStopGainPriceDiff == null) {
            etStopGainPriceDiff = (EditText) findViewById(R.id.stopgain_price_diff);
            etStopGainPriceDiff.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            etStopGainPriceDiff.setSelection(etStopGainPriceDiff.getText().length());
        }

        // 点击止损标题切换
        getZSKCTypeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLOATING switches to PRICE_DIFF, and every other value, including OTHER,
                // switches to FLOATING. initZSKCView then relabels the title and recomputes the
                // loss hint for the new type.
                if (zskcType == STOP_TYPE_FLOATING) {
                    zskcType = STOP_TYPE_PRICE_DIFF;
                } else {
                    zskcType = STOP_TYPE_FLOATING;
                }
                initZSKCView();
            }
        });
        // The title and both hints are rendered once for the starting type, PRICE_DIFF, so they
        // show text before any toggle.
        initZSKCView();
        initZYView();
    }

    @Override
    public void onClick(View v) {
        // Clearing the contract drops mOptionData first, so the refreshes that follow run with no
        // record. updateKMSLView returns early and leaves the counts alone, and both stop inputs
        // are blanked and locked until updateHQView enables them for a new contract.
        if (v == getClearTextBtn()) { // 点击清除合约名称
            // 清除合约名称
            getContractName().setText("");
            orderManager.mOptionData = null;

            // 重置响应的状态和UI
            setTransTypeChecked(0);
            setPriceAddAndMinusBtnEnable(false);
            setAmountAddAndMinusBtnEnable(false);

            updateStopLossGainTipText();
            updateMinStep();
            enableStopLossPriceDiff(false);
            enableStopGainPriceDiff(false);
        }
    }

    /**
     * clearCheck reports id -1 to onCheckedChanged, so neither direction branch runs there, but
     * the stop hints are still refreshed. The radio drawables are then refreshed.
     */
    private void resetRadioGroup(RadioGroup rg) {
        if (rg == null) {
            return;
        }
        rg.clearCheck();
        refreshRadioButtons(rg);
    }

    /**
     * Each RadioButton child re-evaluates its drawable state, so the state-list background and
     * text color match the new checked state. Children that are not radios are skipped.
     */
    private void refreshRadioButtons(RadioGroup rg) {
        if (rg == null) {
            return;
        }
        if (rg.getChildCount() < 0) {
            return;
        }
        for (int i = 0; i < rg.getChildCount(); i++) {
            View view = rg.getChildAt(i);
            if (!(view instanceof RadioButton)) {
                continue;
            }
            view.refreshDrawableState();
        }
    }

    /**
     * Asset mode is turned on first and turned off again only for sell, so buy and any other id
     * leave it on. The direction is written into m2Key3CheckModule (0 buy, 1 sell) before
     * updateKMSLView and setBuySellOpenBtn read it. An id of -1 from clearCheck matches neither
     * branch but still refreshes the stop hints.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // 尝试开启 买开或卖开按钮下面的可下单数量面板资产模式
        setCountKeyboardAssetsModeEnable(true);
        // 当前操作的为买入卖出的RadioGroup
        if (group == rgTransType) {
            // 当前点击的按钮为“买入”
            if (checkedId == R.id.rb_buy_pos) {
                orderManager.m2Key3CheckModule = 0;
                updateKMSLView(orderManager.mKMSL);
                setBuySellOpenBtn();
            }
            // 当前点击的按钮为“卖出”
            else if (checkedId == R.id.rb_sell_pos) {
                orderManager.m2Key3CheckModule = 1;
                updateKMSLView(orderManager.mKMSL);
                setBuySellOpenBtn();

                // 卖出时关闭数量面板资产模式
                setCountKeyboardAssetsModeEnable(false);
            }
            updateStopLossGainTipText();
        }
    }

    /**
     * True only when mKeysMode is 0, the mode in which the asset flag follows the buy or sell
     * choice.
     */
    private boolean isKeysModeDefault() {
        // 当前正在使用 2Key模块
        if (orderManager.mKeysMode == 0) {
            return true;
        }

        return false;
    }

    /**
     * 设置当前模式是否启用 买开卖开按钮下面的数量面板资产模式
     */
    private void setCountKeyboardAssetsModeEnable(boolean enable) {

        // 处于引入2KEY模块的情况下，根据买入卖出动态修改生效
        if (isKeysModeDefault()) {
            // 当前是买入或平仓
            if (enable) {
                // In mode 0 the flag follows enable exactly: true here and false in the else
                // branch. In any other mode it is forced to true below, whatever enable is.
                countKeyboardAssetsEnabled = true;
            }
            // 当前是卖出开仓或平仓
            else {
                countKeyboardAssetsEnabled = false;
            }
        }
        // 没有引入2KEY模块的情况，只要普通模式不走 数量面板资产模式
        else {
            countKeyboardAssetsEnabled = true;
        }
    }

    /**
     * 获取是否启用 买开卖开按钮下面的数量面板资产模式
     */
    public boolean getCountKeyboardAssetsModeEnable() {
        // Starts true and holds whatever onCheckedChanged last set through
        // setCountKeyboardAssetsModeEnable.
        return countKeyboardAssetsEnabled;
    }

    /**
     * 没有引入2Key的地方，交易类型前面的单独的竖线是否显示
     */
    public void setAllTransTypeDividerShown(boolean shown) {
        // Only the first trans-type divider is toggled. GONE also removes its width from the
        // layout, unlike INVISIBLE.
        int visibility = shown ? View.VISIBLE : View.GONE;
        getTransTypeDivider1().setVisibility(visibility);
    }

    /**
     * This setter, like the other quote setters, binds its view on first use, so it works before
     * delayedInit. It sets only the text and leaves colors to callers such as clearOptionViews.
     */
    public void setNewPrice(String value) {
        if (tvNewPrice == null) {
            tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        }
        this.tvNewPrice.setText(value);
    }

    public void setNewPriceFloating(String value) {
        if (tvNewPriceFloating == null) {
            tvNewPriceFloating = (TextView) findViewById(R.id.tv_new_floating);
        }
        this.tvNewPriceFloating.setText(value);
    }

    public void setSellPrice(String value) {
        if (tvSellPrice == null) {
            tvSellPrice = (TextView) findViewById(R.id.tv_sell_price);
        }
        this.tvSellPrice.setText(value);
    }

    public void setSellQuantity(String value) {
        if (tvSellQuantity == null) {
            tvSellQuantity = (TextView) findViewById(R.id.tv_sell_quantity);
        }
        this.tvSellQuantity.setText(value);
    }

    public void setBuyQuantity(String value) {
        if (tvBuyQuantity == null) {
            tvBuyQuantity = (TextView) findViewById(R.id.tv_buy_quantity);
        }
        this.tvBuyQuantity.setText(value);
    }

    /**
     * Stores keysMode in the manager, then applies the normal-mode layout whatever the value is.
     * The wrapper background is removed, the direction row and its dividers are shown, and the
     * weights are set. The wrapper and divider fields must already be bound by delayedInit, and
     * both wrappers need LinearLayout.LayoutParams or the casts throw.
     */
    public void setTradeKeysMode(int keysMode) {
        orderManager.mKeysMode = keysMode;

        // 设置下单面板篮子的宽度
        LinearLayout.LayoutParams orderPriceLP = (LinearLayout.LayoutParams) rlPriceAndQuantityWrapper.getLayoutParams();
        LinearLayout.LayoutParams availableQuantitiesLP = (LinearLayout.LayoutParams) rlAvailableQuantityWrapper
                .getLayoutParams();

        // 普通模式
        {
            getContractNameWrapper().setBackground(null);
            // 显示交易买卖方向篮子容器
            rightDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            rlTransactionDirection.setVisibility(View.VISIBLE);

            // 设置配比
            orderPriceLP.weight = 825;
            availableQuantitiesLP.weight = 255; // 66 + 63*3
            rlPriceAndQuantityWrapper.setLayoutParams(orderPriceLP);
            rlAvailableQuantityWrapper.setLayoutParams(availableQuantitiesLP);
        }

        // This runs last because the margin depends on whether the direction row is visible.
        // Measured heights are 0 until a layout pass has run, so an early call subtracts nothing
        // for them.
        refreshSearchLayoutMarginTop();
    }

    /**
     * The top margin is the top of the price and quantity block minus the contract divider height,
     * and minus the direction row and its divider when that row is visible. For example, a block
     * top of 400 px, dividers of 2 px each and a 96 px row give 400 - 2 - 2 - 96 = 300 px. With
     * the row hidden the same numbers give 398 px.
     */
    public void refreshSearchLayoutMarginTop() {
        RelativeLayout tradeQhContractSearchContain = getContractNameContainerActual(); // 搜索rl
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tradeQhContractSearchContain
                .getLayoutParams();
        View transTypeContainer = findViewById(R.id.rl_transaction_type); // 交易方向的布局
        // getTop is measured from the view's parent and reads 0 before layout.
        searchLayoutTopMargin = findViewById(R.id.ll_set_price_and_quantity).getTop();
        searchLayoutTopMargin -= findViewById(R.id.divider_contract_info).getMeasuredHeight(); // 减去contract上方的线
        if (transTypeContainer.getVisibility() == View.VISIBLE) {
            searchLayoutTopMargin -= bottomDivider.getMeasuredHeight(); // contract名称下方的分隔线
            searchLayoutTopMargin -= transTypeContainer.getMeasuredHeight();
        }
        PbLog.d("search layout margin top：" + searchLayoutTopMargin);
        marginLayoutParams.topMargin = (int) searchLayoutTopMargin;
        getContractNameContainerActual().setLayoutParams(marginLayoutParams);
    }

    /**
     * Calls setTradeKeysMode with the mode already stored in the manager, which also recomputes
     * the search margin from the current measurements.
     */
    public void invalidateByCurrentKeysMode() {
        setTradeKeysMode(orderManager.mKeysMode);
    }

    /**
     * In automatic trade mode this does nothing and leaves both the radios and m2Key3CheckModule
     * as they were. 1 selects sell; 0 and every other value select buy. m2Key3CheckModule is also
     * set here because RadioGroup.check does not notify the listener when the id is already
     * checked, so onCheckedChanged may not run.
     */
    public void setTransTypeChecked(int checkId) {
        // 自动下单模式不做切换处理
        if (orderManager.mbTradeModeAuto) {
            return;
        }

        if (checkId == 0) {
            rgTransType.check(R.id.rb_buy_pos);
            orderManager.m2Key3CheckModule = 0;
        }
        else if (checkId == 1) {
            rgTransType.check(R.id.rb_sell_pos);
            orderManager.m2Key3CheckModule = 1;
        }
        else {
            rgTransType.check(R.id.rb_buy_pos);
            orderManager.m2Key3CheckModule = 0;
        }

    }

    /**
     * Every R.id looked up in this class must exist in this layout, or the casts and calls on the
     * result fail.
     */
    @Override
    protected int getViewResId() {
        return R.layout.pb_trade_zskc;
    }

    public LinearLayout getContractNameWrapper() {
        if (contractNameWrapper == null) {
            contractNameWrapper = (LinearLayout) findViewById(R.id.ll_contract_name_wrapper);
        }
        return contractNameWrapper;
    }

    public RelativeLayout getContractNameContainerActual() {
        if (contractNameContainer == null) {
            contractNameContainer = (RelativeLayout) findViewById(R.id.rl_trade_qh_contract_search_contain);
        }
        return contractNameContainer;
    }

    public void setBuyPrice(String value) {
        if (tvBuyPrice == null) {
            tvBuyPrice = (TextView) findViewById(R.id.tv_buy_price);
        }
        this.tvBuyPrice.setText(value);
    }

    /**
     * The dropdown is anchored to rl_contract_name_container, its popup offset is zeroed and its
     * width is set from pb_trade_search_result_total_width only when this getter does the lookup.
     * Later calls, or a field already bound by delayedInit, skip that setup.
     */
    public PbAutoCompleteTextView getContractName() {
        if (tvContractName == null) {
            tvContractName = (PbAutoCompleteTextView) findViewById(R.id.tv_contract_name); // 合约名称AutoCompleteTextView
            // 设置合约名称dropdown的背景锚定到按钮容器
            tvContractName.setDropDownAnchor(R.id.rl_contract_name_container);
            tvContractName.setPopOffsetTo0();
            tvContractName
                    .setDropDownWidth((int) getResources().getDimension(R.dimen.pb_trade_search_result_total_width));
        }
        return tvContractName;
    }

    public ListView getSearchResultList() {
        if (searchResultList == null) {
            searchResultList = (ListView) findViewById(R.id.pb_qh_contract_name_search_result_list);
        }
        return searchResultList;
    }

    /**
     * The watcher sees every text change, including the setText calls in onClick and updateHQView,
     * not only typing.
     */
    public void addOnOptionChooseTextChangeListener(TextWatcher watcher) {
        getContractName().addTextChangedListener(watcher);
    }

    public ImageView getClearTextBtn() {
        if (ivClearContract == null) {
            ivClearContract = (ImageView) findViewById(R.id.iv_newtrade_clear_contract_name);
        }
        return ivClearContract;
    }

    /**
     * tvContractName must already be bound by delayedInit or getContractName, or this call throws.
     * On each finger lift the listener shows existing suggestions and lowers the threshold to 1 so
     * a single character starts filtering. It then blocks the system keyboard and shows the custom
     * keyboard as a popup at the bottom center of rl_zskc_parent.
     */
    public void setContractNameOnTouchListener(PbNewQHStockZMKeyBoard keyBoard, Activity act) {
        tvContractName.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 点击显示下拉框
                if ((tvContractName.getText().length() != 0) && tvContractName.getCompleteBooleanFlag()) {
                    tvContractName.showDropDown();
                }
                tvContractName.setThreshold(1);
                tvContractName.setInputType(InputType.TYPE_NULL);
                // 禁止弹出系统键盘
                PbTradeDetailUtils.hideSoftInputMethod(tvContractName, act);
                // 初始化或复位自定义键盘
                if (keyboardNeedsReset) {
                    keyBoard.ResetKeyboard(tvContractName);
                    keyboardNeedsReset = false;
                }
                // 使用PopupWindow方式显示键盘
                keyBoard.setOutsideTouchable(true);
                // The popup is not focusable, so the text view keeps focus while the keyboard is
                // showing.
                keyBoard.setFocusable(false); // PopupWindow不获取焦点
                keyBoard.showAtLocation((View) findViewById(R.id.rl_zskc_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            // Returning false lets the text view handle the touch as usual, including focus and
            // cursor placement, after this code.
            return false;
        });
    }

    // 获取popupwindow的最大显示高度
    public int getPopupHeight(Activity act, boolean isShowKM, int KMHeight) {
        // Starts from the full display height and subtracts the custom keyboard (only when
        // isShowKM is set), the title bar, the account status row, 41 dp, a 10 dp margin and the
        // system status bar. For example, a 2000 px screen at 3x density with KMHeight 700, title
        // 132, status row 90 and status bar 72 gives 2000 - 700 - 132 - 90 - 123 - 30 - 72 = 853
        // px. Nothing clamps the result, so a tall keyboard can make it negative.
        int height = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        int heightMax = height;
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.pb_public_head_height);
        int statusHeight = getResources().getDimensionPixelSize(R.dimen.pb_new_trade_account_status_height);
        int pbAccountCompleteHeight = PbViewTools.dip2px(act, 41);
        int margin = PbViewTools.dip2px(act, 10);
        if (isShowKM) {
            heightMax -= KMHeight;
        }
        heightMax -= titleBarHeight;
        heightMax -= statusHeight;
        heightMax -= pbAccountCompleteHeight;
        heightMax -= margin;
        heightMax -= getStatusBarHeight(act);
        PbLog.d("getPopupHeight,result=" + heightMax + ",height=" + height + ",titleBarHeight=" + titleBarHeight
                + ",statusHeight=" + statusHeight + ",keyBordHeight=" + KMHeight + ",pbAccountCompleteHeight=" + pbAccountCompleteHeight
                + ",margin=" + margin + ",statusHeight=" + getStatusBarHeight(act));
        return heightMax;
    }

    /**
     * Looks up the platform dimen status_bar_height. getIdentifier returns 0 when it is absent,
     * and then the result stays 0. getPopupHeight calls this twice, once for the result and once
     * for its log line.
     */
    public int getStatusBarHeight(Activity act) {
        int result = 0;
        int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = act.getResources().getDimensionPixelSize(resourceId);
        }
        PbLog.d("getStatusBarHeight:" + result);
        return result;
    }

    // 点击清除所有期权相关的视图的内容和状态
    public void clearOptionViews(PbQhCCView ccView, PbTradeOrderCodePriceKeyBoard mOrderKeyboard, PbQhMxView mxView,
            PbFFTrendFrame mTrendFramePanel) {
        // Puts placeholders in all six quote views and gives the latest price and its floating
        // value the no-data color. It then resets the direction to buy, disables both pairs of
        // plus and minus buttons, zeroes the order counts, restores a 0.01 step and 2 decimals,
        // and reinitializes price and volume.
        String nullStr = getResources().getString(R.string.IDS_QH_NULL);
        setNewPrice(nullStr);
        tvNewPrice.setTextColor(PbThemeManager.getInstance().getNoDataColor());
        setNewPriceFloating(nullStr);
        tvNewPriceFloating.setTextColor(PbThemeManager.getInstance().getNoDataColor());
        setBuyPrice(nullStr);
        setBuyQuantity(nullStr);
        setSellPrice(nullStr);
        setSellQuantity(nullStr);
        setTransTypeChecked(0);
        setPriceAddAndMinusBtnEnable(false);
        setAmountAddAndMinusBtnEnable(false);
        // Counts are zeroed and placeholders written first. updateKMSLView rewrites them only if
        // mOptionData is still set and returns early otherwise.
        initKMSLAmount();
        updateKMSLView(orderManager.mKMSL);
        // setInitPriceAndVolume, called next, reloads the preferred price mode from settings and
        // refills the price box using these defaults.
        orderManager.mMinPriceStep = 0.01f;
        orderManager.mStrMinStep = "";
        orderManager.mPriceDotLen = 2; // 设置最小小数位数为2位
        setInitPriceAndVolume(mOrderKeyboard);
    }

    /**
     * 获取各系统价格编辑框中的价格
     *
     * @param cFlag
     * @param isShowKM 为 true 时优先取卖一价，否则优先取买一价
     * @return
     */
    public String getPriceEditContent(char cFlag, boolean isShowKM) {
        // Returns "" when no contract is chosen; otherwise the result depends on mSellWTPriceMode
        // and mbIsChaoYiUse. With the flag on, modes 0 and 2 step the quote shown in the sell
        // price view (field 73) or in the buy price view (field 72) by one mMinPriceStep, mode 1
        // steps field 5, and any other mode returns "". With the flag off, mode -1 returns the
        // typed price, modes 0 and 2 return 73 or 72 unchanged, mode 1 returns field 5, and modes
        // 3 and 4 return fields 70 and 71.
        String strPrice = "";
        if (orderManager.mOptionData == null) {
            return strPrice;
        }
        if (orderManager.mSellWTPriceMode == -1 || orderManager.mbIsChaoYiUse) {
            if (orderManager.mbIsChaoYiUse) { // 超价
                if ((orderManager.mSellWTPriceMode == 0) || (orderManager.mSellWTPriceMode == 2)) {
                    // isShowKM picks the side. True uses 73, falls back to 72 when 73 is empty,
                    // and steps up; false uses 72, falls back to 73, and steps down. Following the
                    // inline comments, a field 73 value of 3520 with step 1 would give 3521.
                    if (isShowKM) {// 卖一价+最小变动价位
                        String strBasePrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                        if (strBasePrice.isEmpty()) {
                            strBasePrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                        }
                        strPrice = PbViewTools.getPriceByStep(strBasePrice, orderManager.mMinPriceStep, true,
                                orderManager.mPriceDotLen);
                    } else {// 买一价-最小变动价位
                        String strBasePrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                        if (strBasePrice.isEmpty()) {
                            strBasePrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                        }
                        strPrice = PbViewTools.getPriceByStep(strBasePrice, orderManager.mMinPriceStep, false,
                                orderManager.mPriceDotLen);
                    }
                } else if (orderManager.mSellWTPriceMode == 1) {
                    // 最新价加减最小变动价位
                    String strBasePrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);
                    // The latest price falls back only to field 73, for both sides, and the step
                    // direction still follows isShowKM.
                    if (strBasePrice.isEmpty()) {
                        strBasePrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                    }
                    if (isShowKM) {
                        strPrice = PbViewTools.getPriceByStep(strBasePrice, orderManager.mMinPriceStep, true,
                                orderManager.mPriceDotLen);
                    } else {
                        strPrice = PbViewTools.getPriceByStep(strBasePrice, orderManager.mMinPriceStep, false,
                                orderManager.mPriceDotLen);
                    }
                }
            } else {
                // With mode -1 and the flag off, whatever is in the price box is returned.
                // etTradePrice must already be bound, for example by getTradePrice, before this
                // runs.
                strPrice = etTradePrice.getText().toString();
            }
        } else if (orderManager.mSellWTPriceMode == 0) {
            etTradePrice.getText().toString();
            // Modes 0 and 2 behave the same here. The quote is returned without a step, with the
            // same side choice and fallback as the stepped case.
            if (isShowKM) {
                strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                if (strPrice.isEmpty()) {
                    strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                }
            } else {
                strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                if (strPrice.isEmpty()) {
                    strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                }
            }
        } else if (orderManager.mSellWTPriceMode == 1) {
            // 最新价
            strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);
            if (strPrice.isEmpty()) {
                strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
            }
        } else if (orderManager.mSellWTPriceMode == 2) {
            etTradePrice.getText().toString();
            if (isShowKM) {
                strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                if (strPrice.isEmpty()) {
                    strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                }
            } else {
                strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                if (strPrice.isEmpty()) {
                    strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                }
            }
        } else if (orderManager.mSellWTPriceMode == 3) {
            // Modes 3 and 4 have no fallback, so an empty field gives an empty price. A mode
            // outside -1 to 4 also returns "".
            strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 70);
        } else if (orderManager.mSellWTPriceMode == 4) {
            strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 71);
        }
        return strPrice;
    }

    /**
     * 获取各系统价格编辑框中的价格
     *
     * @param cFlag
     * @return
     */
    public String getPriceEditContent(char cFlag) {
        // Uses the same mode dispatch as the overload above, but cFlag picks the side: '1' gives
        // one side and any other char the other. With mbIsChaoYiUse, an empty, null or "----"
        // quote becomes "0" instead of being stepped. Without the flag there is no fallback
        // between sides, and a mode outside -1 to 4 returns the IDS_QHShiJiaWeitTuo text instead
        // of "".
        String strPrice = "";
        if (orderManager.mOptionData == null) {
            return strPrice;
        }
        if (orderManager.mSellWTPriceMode == -1 || orderManager.mbIsChaoYiUse) {
            if (orderManager.mbIsChaoYiUse) {
                if (orderManager.mSellWTPriceMode == 0) {
                    // '1' takes field 72 and steps it down; any other cFlag takes field 73 and
                    // steps it up.
                    if (cFlag == '1')
                    {
                        strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                        if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        } else {
                            // 计算超价
                            strPrice = PbViewTools.getPriceByStep(strPrice, orderManager.mMinPriceStep, false,
                                    orderManager.mPriceDotLen);
                        }
                    } else {
                        strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                        if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        } else {
                            // 计算超价
                            strPrice = PbViewTools.getPriceByStep(strPrice, orderManager.mMinPriceStep, true,
                                    orderManager.mPriceDotLen);
                        }
                    }
                } else if (orderManager.mSellWTPriceMode == 1) {
                    // 最新价
                    if (cFlag == '1')
                    {
                        // Both branches read field 5; only the step direction differs, down for
                        // '1' and up otherwise.
                        strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);
                        if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        } else {
                            // 计算超价
                            strPrice = PbViewTools.getPriceByStep(strPrice, orderManager.mMinPriceStep, false,
                                    orderManager.mPriceDotLen);
                        }
                    } else {
                        strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);
                        if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        } else {
                            // 计算超价
                            strPrice = PbViewTools.getPriceByStep(strPrice, orderManager.mMinPriceStep, true,
                                    orderManager.mPriceDotLen);
                        }
                    }
                } else if (orderManager.mSellWTPriceMode == 2) {// 对手价
                    // Mode 2 swaps the fields of mode 0. '1' takes 73, still stepping down, and
                    // other flags take 72, stepping up.
                    if (cFlag == '1')
                    {
                        strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                        if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        } else {
                            // 计算超价
                            strPrice = PbViewTools.getPriceByStep(strPrice, orderManager.mMinPriceStep, false,
                                    orderManager.mPriceDotLen);
                        }
                    } else {
                        strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                        if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        } else {
                            // 计算超价
                            strPrice = PbViewTools.getPriceByStep(strPrice, orderManager.mMinPriceStep, true,
                                    orderManager.mPriceDotLen);
                        }
                    }
                }
            } else {
                // Like the overload above, this reads etTradePrice directly, so the field must
                // already be bound.
                strPrice = etTradePrice.getText().toString();
            }

        } else if (orderManager.mSellWTPriceMode == 0) {
            etTradePrice.getText().toString();
            {
                // There is no fallback to the other side here, so an empty quote gives an empty
                // price.
                if (cFlag == '1') {
                    strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                } else {
                    strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                }
            }
        } else if (orderManager.mSellWTPriceMode == 1) {
            // 最新价
            strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);
        } else if (orderManager.mSellWTPriceMode == 2) {
            // 对手价
            if (cFlag == '1') {
                strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
            } else {
                strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
            }
        } else if (orderManager.mSellWTPriceMode == 3) {
            strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 70);
        } else if (orderManager.mSellWTPriceMode == 4) {
            strPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 71);
        } else {
            // Reached only when the flag is off and the mode is outside -1 to 4, so the caller
            // gets this resource text rather than a number.
            strPrice = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
        }
        return strPrice;
    }

    /**
     * 设置加价按钮和减价按钮是否可用
     *
     * @param enable
     */
    public void setPriceAddAndMinusBtnEnable(boolean enable) {
        // Both price buttons move together. The price and amount pairs are toggled separately; for
        // example, setInitPriceAndVolume enables only the amount pair.
        getReducePriceBtn().setEnabled(enable);
        getAddPriceBtn().setEnabled(enable);
    }

    /**
     * 设置加量按钮和减量按钮是否可用
     *
     * @param enable
     */
    public void setAmountAddAndMinusBtnEnable(boolean enable) {
        getReduceAmountBtn().setEnabled(enable);
        getAddAmountBtn().setEnabled(enable);
    }

    /**
     * 获取买开标题
     *
     * @return
     */
    public TextView getTv2KeysBuyOrOffsetAmountTag() {
        if (tv2KeysBuyOrOffsetAmountTag == null) {
            tv2KeysBuyOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_tag);
        }
        return tv2KeysBuyOrOffsetAmountTag;
    }

    /**
     * 获取买开或平仓数量
     */
    public TextView getTv2KeysBuyOrOffsetAmount() {
        if (tv2KeysBuyOrOffsetAmount == null) {
            tv2KeysBuyOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy);
        }
        return tv2KeysBuyOrOffsetAmount;
    }

    /**
     * 获取卖开标题
     *
     * @return
     */
    private TextView getTv2KeysSellOrOffsetAmountTag() {
        if (tv2KeysSellOrOffsetAmountTag == null) {
            tv2KeysSellOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_tag);
        }
        return tv2KeysSellOrOffsetAmountTag;
    }

    /**
     * 获取卖开或平仓数量
     */
    private TextView getTv2KeysSellOrOffsetAmount() {
        if (tv2KeysSellOrOffsetAmount == null) {
            tv2KeysSellOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell);
        }
        return tv2KeysSellOrOffsetAmount;
    }

    /**
     * 更新 买开或平仓、卖开或平仓 可下单数量
     */
    public void updateKMSLView(int[] sl) {
        // 没有选中合约时不处理
        if (orderManager.mOptionData == null) {
            return;
        }

        // All four labels are made visible, but only entries 0 (可买开) and 2 (可卖开) are written;
        // entries 1 and 3 are not shown. A negative entry skips its side and keeps the previous
        // text. For example, {5, 0, -1, 0} shows 可买开<= 5 and leaves the sell side as it was. sl
        // must have at least three entries, and nothing happens while no contract is chosen.
        getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
        getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
        getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
        getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);
        if (sl[0] >= 0) {
            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
            getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);

            String strLeft = PbSTD.IntToString(sl[0]);
            getTv2KeysBuyOrOffsetAmountTag().setText("可买开<=");
            getTv2KeysBuyOrOffsetAmount().setText(strLeft);
        }

        if (sl[2] >= 0) {
            getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
            getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);

            String strRight = PbSTD.IntToString(sl[2]);
            getTv2KeysSellOrOffsetAmountTag().setText("可卖开<=");
            getTv2KeysSellOrOffsetAmount().setText(strRight);
        }

    }

    /**
     * Zeroes the four count slots in place, so a non-null mKMSL must hold at least four entries.
     * Both count texts are replaced with the IDS_QH_NULL placeholder while the tags keep their
     * text. The views are bound here directly, so this works even before the getters or
     * delayedInit have run.
     */
    public void initKMSLAmount() {
        if (orderManager.mKMSL != null) {
            orderManager.mKMSL[0] = 0;
            orderManager.mKMSL[1] = 0;
            orderManager.mKMSL[2] = 0;
            orderManager.mKMSL[3] = 0;
        }
        // 可买开或平仓数量不可见，强制赋值
        if (tv2KeysBuyOrOffsetAmountTag == null) {
            tv2KeysBuyOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_tag);
        }
        if (tv2KeysBuyOrOffsetAmount == null) {
            tv2KeysBuyOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy);
        }

        if (tv2KeysSellOrOffsetAmountTag == null) {
            tv2KeysSellOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_tag);
        }
        if (tv2KeysSellOrOffsetAmount == null) {
            tv2KeysSellOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell);
        }

        String strNull = getResources().getString(R.string.IDS_QH_NULL);
        tv2KeysBuyOrOffsetAmount.setText(strNull);

        tv2KeysSellOrOffsetAmount.setText(strNull);

    }

    // 根据选择的合约，来更新到买入卖出等视图
    public void updateHQView(boolean hqInitialized, String strCount, boolean ifSamePeriodContract,
            PbTradeOrderCodePriceKeyBoard mOrderKeyboard) {
        // Does nothing until quotes are initialized. When ifSamePeriodContract is true, only the
        // quote texts refresh. When it is false, the record is treated as a new choice and the
        // name, stop inputs, minimum step, price, amount and FOK are all rewritten. Quotes are
        // read by field id: 5 into the latest price, 32 into its floating view, 72 and 60 into the
        // buy side, 73 and 61 into the sell side.
        if (!hqInitialized) {
            return;
        }
        PbStockRecord record = orderManager.mOptionData;

        if (record != null) {
            if (!ifSamePeriodContract) {
                // The threshold is raised to 100 before setText, so the name set by code stays
                // below the filter threshold and does not open suggestions. The touch listener
                // sets it back to 1.
                getContractName().setThreshold(100);
                getContractName().setText(record.ContractName);

                // Enabling the stop inputs also resets both to "0" for the new contract.
                enableStopLossPriceDiff(true);
                enableStopGainPriceDiff(true);

                // Makes the next touch on the contract name reset the custom keyboard for this
                // contract.
                keyboardNeedsReset = true;
                updateMinStep();
            }
        } else {
            if (!ifSamePeriodContract) {
                getContractName().setThreshold(100);
                getContractName().setText("");
                updateMinStep();
            }
        }

        if ((record != null) && (!ifSamePeriodContract)) {
            setInitPriceAndVolume(mOrderKeyboard);
            // A non-empty strCount replaces the default lot count that setInitPriceAndVolume has
            // just written. An empty strCount writes the same default again.
            if (!strCount.isEmpty()) {
                getTradeAmount().setText(strCount);
            } else {
                boolean bGuZhenMarketID = PbDataTools.isStockQH(orderManager.mOptionData.MarketID, orderManager.mOptionData.GroupFlag);
                int defaultCount = PbTradeOrderDefaultCountUtil.getQihuoDefaultOrderCount(orderManager.mOptionData.ExchContractID, !bGuZhenMarketID);
                getTradeAmount().setText(String.valueOf(defaultCount));
            }
            // Each new contract starts with FOK off, and the keyboard's FOK selection is cleared
            // as well.
            orderManager.mbFok = false;
            showFOK(orderManager.mbFok, mOrderKeyboard);
        }

        // 更新行情价格
        if (record != null) {
            // The decimal length is taken on every update, so later price stepping uses this
            // contract's precision.
            orderManager.mPriceDotLen = record.PriceDecimal;
            String strPrice = PbViewTools.getStringByFieldID(record, 5);
            String strRange = PbViewTools.getStringByFieldID(record, 32);

            String strCurrentPrice = getLatestPrice().getText().toString();
            // Text and color change only when the value differs, compared case-insensitively. The
            // floating view is also colored with field 5's color.
            if (!strCurrentPrice.equalsIgnoreCase(strPrice)) {
                getLatestPrice().setText(strPrice);
                getLatestPrice().setTextColor(PbViewTools.getColorByFieldID(record, 5));
            }

            String strCurrentRange = getLatestPriceFloating().getText().toString();
            if (!strCurrentRange.equalsIgnoreCase(strRange)) {
                getLatestPriceFloating().setText(strRange);
                getLatestPriceFloating().setTextColor(PbViewTools.getColorByFieldID(record, 5));
            }

            getBuyPrice().setText(PbViewTools.getStringByFieldID(record, 72));
            getBuyQuantity().setText(PbViewTools.getStringByFieldID(record, 60));
            getSellPrice().setText(PbViewTools.getStringByFieldID(record, 73));
            getSellQuantity().setText(PbViewTools.getStringByFieldID(record, 61));
            updateStopLossGainTipText();
        }
    }

    /**
     * The quote getters bind the same fields as the setters above. updateHQView and clearPrices
     * write through them, so either path leaves the field bound.
     */
    public TextView getBuyPrice() {
        if (tvBuyPrice == null) {
            tvBuyPrice = (TextView) findViewById(R.id.tv_buy_price);
        }
        return tvBuyPrice;
    }

    public TextView getSellPrice() {
        if (tvSellPrice == null) {
            tvSellPrice = (TextView) findViewById(R.id.tv_sell_price);
        }
        return tvSellPrice;
    }

    public TextView getBuyQuantity() {
        if (tvBuyQuantity == null) {
            tvBuyQuantity = (TextView) findViewById(R.id.tv_buy_quantity);
        }
        return tvBuyQuantity;
    }

    public TextView getSellQuantity() {
        if (tvSellQuantity == null) {
            tvSellQuantity = (TextView) findViewById(R.id.tv_sell_quantity);
        }
        return tvSellQuantity;
    }

    public TextView getLatestPrice() {
        if (tvNewPrice == null) {
            tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        }
        return tvNewPrice;
    }

    public TextView getLatestPriceFloating() {
        if (tvNewPriceFloating == null) {
            tvNewPriceFloating = (TextView) findViewById(R.id.tv_new_floating);
        }
        return tvNewPriceFloating;
    }

    /**
     * Strings and dimensions throughout this class come from the holder's activity.
     */
    public Resources getResources() {
        return mActivity.getResources();
    }

    public RadioGroup getRgTransType() {
        if (rgTransType == null) {
            rgTransType = (RadioGroup) findViewById(R.id.rg_transaction_type);
        }
        return rgTransType;
    }

    public ImageView getAddPriceBtn() {
        if (ivAddPrice == null) {
            ivAddPrice = (ImageView) findViewById(R.id.iv_add_price);
        }
        return ivAddPrice;
    }

    public ImageView getReducePriceBtn() {
        if (ivReducePrice == null) {
            ivReducePrice = (ImageView) findViewById(R.id.iv_reduce_price);
        }
        return ivReducePrice;
    }

    /**
     * Binding the price box here sets etTradePrice, which both getPriceEditContent overloads read
     * directly in their typed-price branches.
     */
    public EditText getTradePrice() {
        if (etTradePrice == null) {
            etTradePrice = (EditText) findViewById(R.id.edit_price);
        }
        return etTradePrice;
    }

    public ImageView getAddAmountBtn() {
        if (ivAddAmount == null) {
            ivAddAmount = (ImageView) findViewById(R.id.iv_add_quantity);
        }
        return ivAddAmount;
    }

    public ImageView getReduceAmountBtn() {
        if (ivReduceAmount == null) {
            ivReduceAmount = (ImageView) findViewById(R.id.iv_reduce_quantity);
        }
        return ivReduceAmount;
    }

    public EditText getTradeAmount() {
        if (etTradeAmount == null) {
            etTradeAmount = (EditText) findViewById(R.id.edit_quantity);
        }
        return etTradeAmount;
    }

    public ImageView getFakFokWrapper() {
        if (ivFokFak == null) {
            ivFokFak = (ImageView) findViewById(R.id.iv_fok_fak_container);
        }
        return ivFokFak;
    }

    /**
     * FAK and FOK share one ImageView, so showing one replaces the other's image. Hiding either
     * one hides the view whichever image it holds. When a keyboard is passed, it is given the same
     * selection.
     */
    public void showFAK(boolean isShow, PbTradeOrderCodePriceKeyBoard keyBoard) {
        if (isShow) {
            getFakFokWrapper().setImageResource(R.drawable.pb_order_fak);
            getFakFokWrapper().setVisibility(View.VISIBLE);
        } else {
            getFakFokWrapper().setVisibility(View.GONE);
        }
        if (keyBoard != null) {
            keyBoard.setFakSelected(isShow);
        }
    }

    /**
     * Uses the same view as showFAK but with the FOK image. Passing null for the keyboard updates
     * only the marker.
     */
    public void showFOK(boolean isShow, PbTradeOrderCodePriceKeyBoard keyBoard) {
        if (isShow) {
            getFakFokWrapper().setImageResource(R.drawable.pb_order_fok);
            getFakFokWrapper().setVisibility(View.VISIBLE);
        } else {
            getFakFokWrapper().setVisibility(View.GONE);
        }
        if (keyBoard != null) {
            keyBoard.setFokSelected(isShow);
        }
    }

    public void showFOKFAK(boolean isShow) {
        if (isShow) {
            getFakFokWrapper().setVisibility(View.GONE);
        } else {
            getFakFokWrapper().setVisibility(View.VISIBLE);
        }
    }

    //权益
    public TextView getEquityTag() {
        if (equityTagView == null) {
            equityTagView = (TextView) findViewById(R.id.tv_equity_tag);
        }
        return equityTagView;
    }

    public TextView getEquity() {
        if (equityView == null) {
            equityView = (TextView) findViewById(R.id.tv_equity);
        }
        return equityView;
    }

    //风险度
    public TextView getRiskRateTag() {
        if (riskRateTagView == null) {
            riskRateTagView = (TextView) findViewById(R.id.tv_risk_rate_tag);
        }
        return riskRateTagView;
    }

    public TextView getRiskRate() {
        if (riskRateView == null) {
            riskRateView = (TextView) findViewById(R.id.tv_risk_rate);
        }
        return riskRateView;
    }

    // 可用资金
    public TextView getTvAvailableFundTag() {
        if (availableFundTagView == null) {
            availableFundTagView = (TextView) findViewById(R.id.tv_avaliable_tag);
        }
        return availableFundTagView;
    }

    /**
     * Builds the fund row arrays, then fills orderManager.m_ZJDataList from the current trade
     * data. If that data already has records they are copied. Otherwise records are built from
     * config into tradeData.m_ZJDataList first, so the next call takes the copy path. With no
     * current trade data the arrays are still built but no records are added. addAll appends, so
     * the manager list grows with each call.
     */
    public void initZJConfigData() {
        zjTagViews = new TextView[]{getEquityTag(), getTvAvailableFundTag(), getRiskRateTag()};
        zjValueViews = new TextView[]{getEquity(), getTvAvailableFund(), getRiskRate()};
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        if ((tradeData.m_ZJDataList != null) && (tradeData.m_ZJDataList.size() > 0)) {
            orderManager.m_ZJDataList.addAll(tradeData.m_ZJDataList);
        } else {
            // 从配置中读取资金显示字段，每项格式为 "标题,字段id,备用字段id"
            JSONObject sectionItem = PbTradeConfigJson.getInstance().getFutureMoneyWt();
            if (sectionItem != null) {
                // Reads icount and then the keys item1 to itemN. Missing or empty items are
                // skipped but still use up one of the count.
                int nFieldCount = PbSTD.StringToInt(sectionItem.getAsString("icount")); // 字段个数
                for (int k = 0; k < nFieldCount; k++) {
                    String strName = String.format("item%d", (k + 1));
                    String strValue = sectionItem.getAsString(strName);
                    if (TextUtils.isEmpty(strValue)) {
                        continue;
                    }
                    // Each item is split on commas: the first part is the title, the second goes
                    // to mStepVaules[0] and the third to mStepVaules[1]. For example,
                    // "Equity,12,34" gives the title Equity with 12 and 34, "Equity,12" stops
                    // after 12, and "Equity" keeps only the title. Each of these is still added,
                    // but an item with an empty title is dropped.
                    String strTitle = PbSTD.GetValue(strValue, 1, ','); // 字段映射的中文标题
                    if (strTitle.isEmpty()) {
                        continue;
                    }
                    PbTradeZJRecord record = new PbTradeZJRecord();
                    record.mTitle = strTitle;
                    String strYKid = PbSTD.GetValue(strValue, 2, ',');
                    if (strYKid.isEmpty()) {
                        tradeData.m_ZJDataList.add(record);
                        continue;
                    }
                    record.mStepVaules[0] = PbSTD.StringToInt(strYKid);
                    String strZJid = PbSTD.GetValue(strValue, 3, ',');
                    if (strZJid.isEmpty()) {
                        tradeData.m_ZJDataList.add(record);
                        continue;
                    }
                    record.mStepVaules[1] = PbSTD.StringToInt(strZJid);
                    tradeData.m_ZJDataList.add(record);
                }
            }

            // Used only when config produced no records: three fallback records with the fixed
            // values below and 0 in the second slot.
            if (tradeData.m_ZJDataList.size() <= 0) {
                // config中没有配置时使用默认值
                String[] title = {"权益", "可用", "风险度"};
                int[] stepValue = {97, 111, 345};
                int[] dotCount = {0, 0, 0};

                for (int i = 0; i < 3; i++) {
                    PbTradeZJRecord record = new PbTradeZJRecord();
                    record.mTitle = title[i];
                    record.mStepVaules[0] = stepValue[i];
                    record.mStepVaules[1] = dotCount[i];
                    tradeData.m_ZJDataList.add(record);
                }
            }
            orderManager.m_ZJDataList.addAll(tradeData.m_ZJDataList);
        }
    }

    private TextView getTvAvailableFund() {
        if (availableFundView == null) {
            availableFundView = (TextView) findViewById(R.id.tv_avaliable);
        }
        return availableFundView;
    }

    // 资金数据更新后，刷新当前账号的视图
    public void updateZJView(boolean bRecurrence) {
        // Fills the three fund values from the first object in mMoney's "data" array. It returns
        // without changes when mMoney is null or the array is empty, and shows "--" in all three
        // when "data" is missing. initZJConfigData must run first, and m_ZJDataList needs at least
        // three records, because index i runs over the tag views.
        if (orderManager.mMoney == null) {
            return;
        }

        JSONArray dataArray = (JSONArray) orderManager.mMoney.get("data");
        if (dataArray == null) {
            getEquity().setText("--");
            getTvAvailableFund().setText("--");
            getRiskRate().setText("--");
            return;
        }
        JSONObject jsonObject = null;
        if (dataArray.size() > 0) {
            jsonObject = (JSONObject) dataArray.get(0);
        }
        if (jsonObject == null) {
            return;
        }
        int i;
        String strValue;
        PbTradeZJRecord record;
        int nStepValue;
        int nStepDot;
        boolean bQH = false; // 本字段标识是否有期货字段
        for (i = 0; i < zjTagViews.length; i++) {
            record = orderManager.m_ZJDataList.get(i);

            zjTagViews[i].setText(record.mTitle + ":");

            nStepValue = record.mStepVaules[0];
            nStepDot = record.mStepVaules[1];

            // bQH is set when any record uses 1108 or 1109 in either slot, and it decides whether
            // the refresh after the loop runs.
            if ((nStepValue == PbSTD.StringToInt("1108")) || (nStepValue == PbSTD.StringToInt("1109")) ||
                    (nStepDot == PbSTD.StringToInt("1108")) || (nStepDot == PbSTD.StringToInt("1109"))) {
                bQH = true;
            }

            // The second id is used as a backup when the first gives no value. An empty result
            // shows "--" and moves on to the next column, while a null value view ends the whole
            // update.
            strValue = PbTradeData.GetFieldValueStringWithBackup(nStepValue, nStepDot, jsonObject);
            if (TextUtils.isEmpty(strValue) || (zjValueViews[i] == null)) {
                if (zjValueViews[i] == null) {
                    return;
                }
                // 字段取不到值时显示未获取
                zjValueViews[i].setText("--");
                continue;
            }
            // The last column is shown as returned. The other columns are rounded by roundDecimal
            // unless their id is 1107 or the text already contains %, so "12.5%" stays as it is.
            if (i == zjValueViews.length - 1) {
                zjValueViews[i].setText(strValue);
            } else {
                if (nStepValue == PbSTD.StringToInt("1107")) {
                    zjValueViews[i].setText(strValue);
                } else {
                    if (strValue.contains("%")) {
                        zjValueViews[i].setText(strValue);
                    } else {
                        zjValueViews[i].setText(PbTradeDetailUtils.roundDecimal(strValue));
                    }
                }
            }
        }
        // At most one extra pass runs, because the recursive call passes true and cannot recurse
        // again. When position data comes back non-empty the refresh stops here; otherwise fund
        // data is updated and the view redrawn.
        if (!bRecurrence && bQH) {
            // 有期货字段时刷新持仓数据，没有持仓时再刷新资金
            orderManager.mQQCCList = PbTradeDetailUtils.detailCCDataAndRequest();
            if ((orderManager.mQQCCList != null) && (orderManager.mQQCCList.size() > 0)) {
                return;
            }

            orderManager.updateZJData();
            updateZJView(true);
        }
    }

    /**
     * Clears the price, reloads the default price mode and mbIsChaoYiUse from the MySettingConfig
     * preferences, and lets the manager fill the price box for that mode. The stored mode indexes
     * PbQqSJPopWindow.sKjbjTypesSH, so it must fall within that array (the default is 0). With no
     * contract both boxes end up empty; otherwise the amount gets the default lot count and the
     * amount buttons are enabled.
     */
    public void setInitPriceAndVolume(PbTradeOrderCodePriceKeyBoard keyBoard) {
        String strWTPrice = "";
        getTradePrice().setText(strWTPrice);
        // 按照设置中的默认委托价格方式初始化价格
        orderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        orderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
        orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode],
                getTradePrice(), keyBoard, this);
        if (orderManager.mOptionData == null) {
            getTradeAmount().setText("");
            getTradePrice().setText("");
        } else {
            // 获取默认下单手数
            boolean bGuZhenMarketID = PbDataTools.isStockQH(orderManager.mOptionData.MarketID,
                    orderManager.mOptionData.GroupFlag);
            int defaultCount = PbTradeOrderDefaultCountUtil.getQihuoDefaultOrderCount(orderManager.mOptionData.ExchContractID,
                    !bGuZhenMarketID);
            getTradeAmount().setText(String.valueOf(defaultCount));
            // 价格和数量设置完成
            setAmountAddAndMinusBtnEnable(true);
        }
    }

    // 根据买开、卖开，设置当前开仓按钮文字
    public void setBuySellOpenBtn() {
        // Builds 下单(买开仓) for direction 0 and 下单(卖开仓) for 1; any other value also reads as buy.
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("下单(");
        if (orderManager.m2Key3CheckModule == 1) {
            sBuilder.append("卖");
        } else {
            sBuilder.append("买");
        }
        sBuilder.append("开仓)");
        getBuySellBtn().setText(sBuilder.toString());
    }

    public PbRoundTextView getBuySellBtn() {
        if (buySellBtn == null) {
            buySellBtn = (PbRoundTextView) findViewById(R.id.btn_zs_open);
        }
        return buySellBtn;
    }

    /**
     * Unlike clearOptionViews, this changes only the quote texts and colors. The latest price and
     * its floating value get the equal color, the buy side the up color and the sell side the down
     * color, while order inputs and counts stay as they are.
     */
    public void clearPrices() {
        getLatestPrice().setText(getResources().getString(R.string.IDS_QH_NULL));
        getLatestPriceFloating().setText(getResources().getString(R.string.IDS_QH_NULL));
        getBuyPrice().setText(getResources().getString(R.string.IDS_QH_NULL));
        getBuyQuantity().setText(getResources().getString(R.string.IDS_QH_NULL));
        getSellPrice().setText(getResources().getString(R.string.IDS_QH_NULL));
        getSellQuantity().setText(getResources().getString(R.string.IDS_QH_NULL));

        getLatestPrice().setTextColor(PbThemeManager.getInstance().getEqualColor());
        getLatestPriceFloating().setTextColor(PbThemeManager.getInstance().getEqualColor());

        getBuyPrice().setTextColor(PbThemeManager.getInstance().getUpColor());
        getBuyQuantity().setTextColor(PbThemeManager.getInstance().getUpColor());
        getSellPrice().setTextColor(PbThemeManager.getInstance().getDownColor());
        getSellQuantity().setTextColor(PbThemeManager.getInstance().getDownColor());
    }

    public View getTransTypeDivider1() {
        if (transTypeDivider1View == null) {
            transTypeDivider1View = findViewById(R.id.transtype_div_1);
        }
        return transTypeDivider1View;
    }

    /**
     * 最多同时显示5行
     */
    public void setupContractNameHeight() {
        // Caps the dropdown at five visible rows, each pb_trade_search_result_item_height tall.
        int height = getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);
        getContractName().setMaxShowCount(5);
        getContractName().setItemHeight(height);
    }

    /**
     * True for any non-empty text in the price box; the text is not checked for being a number.
     */
    public boolean hasTradePrice() {
        return getTradePrice().getText().length() > 0;
    }

    public PbTextView getZSKCTypeView() {
        if (zskcTypeView == null) {
            zskcTypeView = (PbTextView) findViewById(R.id.ptv_zskc_type);
        }
        return zskcTypeView;
    }

    /**
     * Relabels the title for the two toggled types and recomputes only the loss hint, because
     * updateGainHint does not read zskcType.
     */
    public void initZSKCView() {
        if (zskcType == STOP_TYPE_FLOATING) {
            getZSKCTypeView().setText("浮动止损");
        } else if (zskcType == STOP_TYPE_PRICE_DIFF) {
            getZSKCTypeView().setText("价差止损");
        }

        updateStopLossTipText();
    }

    public void initZYView() {
        updateStopGainTipText();
    }

    public PbTextView getMinStepView() {
        if (minStepView == null) {
            minStepView = (PbTextView) findViewById(R.id.tv_minstep);
        }
        return minStepView;
    }

    public PbTextView getLossHintView() {
        if (lossHintView == null) {
            lossHintView = (PbTextView) findViewById(R.id.tv_loss_hint);
        }
        return lossHintView;
    }

    public PbTextView getGainHintView() {
        if (gainHintView == null) {
            gainHintView = (PbTextView) findViewById(R.id.tv_gain_hint);
        }
        return gainHintView;
    }

    /**
     * 当不同方向选择和价格数量变化时，更新文本提示
     */
    public void updateStopLossGainTipText() {
        // Called after direction, quote and contract changes, so both hints are recomputed from
        // the manager.
        updateStopLossTipText();
        updateStopGainTipText();
    }

    public void updateStopLossTipText() {
        // Each figure comes from the manager as a string, and updateLossHint shows any empty one
        // as ----.
        String price = orderManager.getLossPrice(this);
        String amount = orderManager.getLoss(this);
        String percent = orderManager.getLossPercent(this);
        updateLossHint(price, amount, percent);
    }

    public void updateStopGainTipText() {
        String price = orderManager.getGainPrice(this);
        String amount = orderManager.getGain(this);
        String percent = orderManager.getGainPercent(this);
        updateGainHint(price, amount, percent);
    }

    /**
     * 更新最小变价位
     */
    public void updateMinStep() {
        // A null manager is treated as no step, so the text reads 最小变动价位： ----.
        String minStep = orderManager != null ? orderManager.getMinStep() : "";
        updateMinStepText(minStep);
    }

    private void updateMinStepText(String minStep) {
        // An empty step shows ----, and a step of "0.2" shows 最小变动价位： 0.2.
        minStep = "最小变动价位： " + (TextUtils.isEmpty(minStep) ? "----" : minStep);
        getMinStepView().setText(minStep);
    }

    /**
     * 止损提示
     */
    private void updateLossHint(String price, String amount, String percent) {
        // Empty values become ----. FLOATING shows only the amount and percent, PRICE_DIFF also
        // shows the stop price, and OTHER leaves the hint empty. The % is appended after
        // formatting because a bare % in the format string would be read as a conversion. For
        // example, price 3480, amount 200 and percent 1.5 in PRICE_DIFF give 止损价格 3480 元 预期亏损 200
        // 元 百分比 1.5%.
        if (TextUtils.isEmpty(price)) {
            price = "----";
        }
        if (TextUtils.isEmpty(amount)) {
            amount = "----";
        }
        if (TextUtils.isEmpty(percent)) {
            percent = "----";
        }
        StringBuilder sb = new StringBuilder();

        if (zskcType == PbTradeZSOrderViewHolder.STOP_TYPE_FLOATING) {
            sb.append(String.format("预期最大亏损 %s 元 百分比 %s", amount, percent));
            sb.append("%");
        } else if (zskcType == PbTradeZSOrderViewHolder.STOP_TYPE_PRICE_DIFF) {
            sb.append(String.format("止损价格 %s 元 预期亏损 %s 元 百分比 %s", price, amount, percent));
            sb.append("%");
        }

        String loss = sb.toString();
        getLossHintView().setText(loss);
        // The color follows the parsed amount: above zero uses c_1_3, anything else uses c_1_7.
        if (PbSTD.StringToValue(amount) > 0.0) {
            getLossHintView().setPbTextColor("c_1_3");
        } else {
            getLossHintView().setPbTextColor("c_1_7");
        }
    }

    /**
     * 止盈数量提示
     */
    private void updateGainHint(String price, String amount, String percent) {
        if (TextUtils.isEmpty(price)) {
            price = "----";
        }
        if (TextUtils.isEmpty(amount)) {
            amount = "----";
        }
        if (TextUtils.isEmpty(percent)) {
            percent = "----";
        }

        // Same fill and % handling as the loss hint, but with one format for every stop type. For
        // example, 3560, 400 and 3 give 止盈价格 3560 元 预期盈利 400 元 百分比 3%, colored c_1_2 because the
        // amount is positive.
        String s = String.format("止盈价格 %s 元 预期盈利 %s 元 百分比 %s", price, amount, percent);
        s += "%";
        getGainHintView().setText(s);
        if (PbSTD.StringToValue(amount) > 0) {
            getGainHintView().setPbTextColor("c_1_2");
        } else {
            getGainHintView().setPbTextColor("c_1_7");
        }
    }

    /**
     * Unlike delayedInit, this lookup sets the text color but does not move the cursor to the end.
     */
    public EditText getEtStopLossPriceDiff() {
        if (etStopLossPriceDiff == null) {
            etStopLossPriceDiff = (EditText) findViewById(R.id.stoploss_price_diff);
            etStopLossPriceDiff.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        }
        return etStopLossPriceDiff;
    }

    public EditText getEtStopGainPriceDiff() {
        if (etStopGainPriceDiff == null) {
            etStopGainPriceDiff = (EditText) findViewById(R.id.stopgain_price_diff);
            etStopGainPriceDiff.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        }
        return etStopGainPriceDiff;
    }

    /**
     * 启用或禁用止盈价差输入框
     *
     * @param enable
     */
    public void enableStopGainPriceDiff(boolean enable) {
        // Enabling always overwrites the current text with "0" and allows decimal numbers.
        // Disabling empties the input and sets TYPE_NULL input.
        if (enable) {
            getEtStopGainPriceDiff().setText("0");
            getEtStopGainPriceDiff().setEnabled(true);
            getEtStopGainPriceDiff().setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            getEtStopGainPriceDiff().setText("");
            getEtStopGainPriceDiff().setEnabled(false);
            getEtStopGainPriceDiff().setInputType(InputType.TYPE_NULL);
        }
    }

    /**
     * Works the same way as enableStopGainPriceDiff, for the loss input. updateHQView enables both
     * inputs for a new contract, and onClick disables both when the contract is cleared.
     */
    public void enableStopLossPriceDiff(boolean enable) {
        if (enable) {
            getEtStopLossPriceDiff().setText("0");
            getEtStopLossPriceDiff().setEnabled(true);
            getEtStopLossPriceDiff().setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            getEtStopLossPriceDiff().setText("");
            getEtStopLossPriceDiff().setEnabled(false);
            getEtStopLossPriceDiff().setInputType(InputType.TYPE_NULL);
        }
    }


    /**
     * True only in PRICE_DIFF mode, the type labeled 价差止损; FLOATING gives false.
     */
    public boolean isAbsoluteStopLoss() {
        return zskcType == STOP_TYPE_PRICE_DIFF;
    }


}
