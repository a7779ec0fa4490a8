/*
 * Drives the futures order-entry screen. It covers the account fund strip, the contract search
 * box, the quote rows, the price and quantity inputs, and the buy, sell and close buttons with
 * their prices. It also covers the open/close/close-today radio group, the available-quantity
 * labels, the hedge and TAS flags, a condition-order alert and the side drawer. Views are found by
 * id on first use and cached in fields, so a getter and a direct field read share one cache. Order
 * state lives in the TradeOrderManager given to the constructor; methods here read its quote
 * record, holding status, price mode and key mode, and write the selected transaction type, TAS
 * state, hedge flag and price step. delayedInit has to run before the methods that read cached
 * fields directly, and initZJConfigData or initWaiPanZJConfigData has to run before updateZJView;
 * updateHQView is the main quote entry point and feeds the button prices through
 * updateOrderPriceBtn.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbRoundColorRelativeLayout;
import com.galrero.pbmobile.customui.PbSelectionDialog;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.PbViewPager;
import com.galrero.pbmobile.customui.Pb_trade_drawer_menu;
import com.galrero.pbmobile.customui.funcationguide.PbGuidePop;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrame;
import com.galrero.pbmobile.settings.PbTradeBottomTagUtils;
import com.galrero.pbmobile.trade.PbTradeOrderDefaultCountUtil;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhNewCCView;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Registered in delayedInit as the click listener of the clear-contract button and the
 * checked-change listener of the transaction-type radio group. It also recolours itself on theme
 * changes.
 */
public class PbTradeOrderViewHolder extends BaseViewHolder<PbBaseActivity> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {

    /**
     * Created when the drawer opens and the guide is not yet recorded as shown. It is dismissed
     * and cleared when the drawer closes.
     */
    private PbGuidePop guidePop;
    public View bottomDivider;
    private TextView equityTagView;
    private TextView equityView;
    public EditText etTradeAmount;
    public EditText etTradePrice;
    private TextView availableFundTagView;
    private TextView availableFundView;
    private TextView riskRateTagView;
    private TextView riskRateView;
    public ImageView ivAddAmount;
    public ImageView ivAddPrice;
    public ImageView ivBack;
    public ImageView ivClearContract;
    public ImageView ivFokFak;
    public ImageView ivMenu;
    public ImageView ivReduceAmount;
    public ImageView ivReducePrice;
    public ImageView ivRefresh;
    /**
     * Parallel to zjValueViews and to the manager's m_ZJDataList: slot i shows the label of record
     * i. Both arrays hold three views and are only assigned in initZJConfigData and
     * initWaiPanZJConfigData, so updateZJView depends on one of those having run.
     */
    private TextView[] zjTagViews;
    private TextView[] zjValueViews;
    private LinearLayout unusedLinearWrapper;
    public LinearLayout llAccountContainer;
    public LinearLayout llAccountStatus;
    private LinearLayout contractNameWrapper;
    private TextView tasFlagView;
    private RelativeLayout contractNameContainerActual;
    private DrawerLayout drawerLayout;
    public View pb_market_left_arrow;
    public View pb_market_right_arrow;
    private Pb_trade_drawer_menu drawerMenu;
    private View transTypeDivider1;
    public RadioButton rbCloseToday;
    public RadioGroup rgTransType;
    public View rightDivider;
    public RelativeLayout rlAvailableQuantityWrapper;
    public RelativeLayout rlAvailableTradeQuantity2KeysWrapper;
    public LinearLayout rlAvailableTradeQuantity3KeysWrapper;
    public RelativeLayout rlBtnBuy;
    public PbRoundColorRelativeLayout rlBtnClose;
    public PbRoundColorRelativeLayout rlBtnClose_ext;
    public RelativeLayout rlBtnSell;
    public RelativeLayout rlPriceAndQuantityWrapper;
    public RelativeLayout rlTransactionDirection;
    private View transTypeDivider2;
    /**
     * Pixel top margin computed by refreshSearchLayoutMarginTop and written to the contract search
     * container's layout params.
     */
    public float searchLayoutTopMargin;
    private View conditionAlertView;
    public TextView tv2KeysBuyOrOffsetAmount;
    public TextView tv2KeysBuyOrOffsetAmountTag;
    public TextView tv2KeysSellOrOffsetAmount;
    public TextView tv2KeysSellOrOffsetAmountTag;
    public TextView tv3keysBuyAmount;
    public TextView tv3keysOffsetAmount;
    public TextView tv3keysOffsetExtAmount;
    public TextView tv3keysSellAmount;
    public TextView tvAccountName;
    public PbTextView tvBZJ;
    public TextView tvBuyPrice;
    public TextView tvBuyPriceOnTheBtn;
    public TextView tvBuyQuantity;
    public TextView tvCloseExtPriceOnTheBtn;
    public TextView tvClosePriceOnTheBtn;
    public PbAutoCompleteTextView tvContractName;
    public PbTextView tvLower;
    public TextView tvNewPrice;
    public TextView tvNewPriceFloating;
    public TextView tvSellPrice;
    public TextView tvSellPriceOnTheBtn;
    public TextView tvSellQuantity;
    /**
     * Bordered background put behind the contract-name wrapper in key mode 1 and removed in other
     * modes. It is created in delayedInit and rebuilt on every theme change so it follows the
     * palette.
     */
    public Drawable tvTextViewBorder;
    public TextView tvTradeMethodBuyBtn;
    public TextView tvTradeMethodCloseBtn;
    public TextView tvTradeMethodCloseExtBtn;
    public TextView tvTradeMethodSellBtn;
    public PbTextView tvUpper;
    /**
     * Hedge-flag label. Only delayedInit assigns it, so setTaobaoView and hideTaobaoView need
     * delayedInit to have run first.
     */
    protected TextView tv_spec_flag;
    private View conditionAlertCloseView;
    private TextView conditionAlertMsgView;
    private ListView searchResultList;
    private PbViewPager viewPager;
    private PbTabLayout tabLayout;
    private PbRelativeLayout rlTabLayout;
    int unusedMode = 0;
    /**
     * Exposed through getCountKeyboardAssetsModeEnable. In two-key mode (mKeysMode 0) it is false
     * while close or close-today is selected and true otherwise; in any other key mode it stays
     * true.
     */
    boolean countKeyboardAssetsEnabled = true;
    /**
     * Lets the contract-name touch handler reset the letter keyboard once per loaded contract.
     * updateHQView sets it when a new contract arrives, and the first tap on the box clears it.
     */
    private boolean needKeyboardReset = true;
    /**
     * Shared order state. The one-argument constructor leaves it null, and nearly every method
     * dereferences it, so it has to be assigned before any of them run.
     */
    TradeOrderManager tradeOrderManager;

    /**
     * Leaves tradeOrderManager unset; the field is package-visible and must be filled before the
     * holder is used.
     */
    public PbTradeOrderViewHolder(PbBaseActivity activity) {
        super(activity);
    }

    public PbTradeOrderViewHolder(PbBaseActivity activity, TradeOrderManager tradeOrderManage) {
        super(activity);
        tradeOrderManager = tradeOrderManage;
    }

    /**
     * Paints the layout from the current theme palette. Views are found by id each time instead of
     * through the cached fields, so this works before delayedInit has resolved them. It runs from
     * assignViews and again from onThemeChanged. Each key such as "c_6_6" resolves to a colour of
     * the active theme, so calling this again after a theme switch is enough to recolour these
     * views.
     */
    public void initViewColors() {
        findViewById(R.id.rl_newtrade_parent).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));
        findViewById(R.id.rl_pb_trade_titlebar).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_1"));
        ((TextView) findViewById(R.id.tv_pb_trade_account_name)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_4"));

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

        // Radio backgrounds and text colours are built as state lists rather than single colours
        // because they have to follow the checked and enabled state.
        initRadioButtonStyles();
        findViewById(R.id.transtype_div_1).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.transtype_div_2).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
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
        findViewById(R.id.divider_price_quantity).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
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

        ((TextView) findViewById(R.id.tv_avaliable_amount_to_buy_3keys)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_avaliable_amount_to_sell_3keys)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_avaliable_amount_to_offset_3keys)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        ((TextView) findViewById(R.id.tv_btn_buy_price)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        ((TextView) findViewById(R.id.tv_trade_method_buy)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        ((TextView) findViewById(R.id.tv_btn_sell_price)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        ((TextView) findViewById(R.id.tv_trade_method_sell)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        ((TextView) findViewById(R.id.tv_btn_close)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        ((TextView) findViewById(R.id.tv_trade_method_close)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));

        // Making the search container clickable lets it take taps itself instead of passing them
        // to the views drawn beneath it.
        getContractNameContainerActual().setClickable(true);

        findViewById(R.id.rl_trade_qh_contract_search_result_layout).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
        // The divider drawable is chosen by theme; the black theme has its own shape resource.
        getSearchResultList().setDivider(
                ContextCompat.getDrawable(getActivity(), PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_shape_qh_contract_name_search_list_divider_black : R.drawable.pb_shape_qh_contract_name_search_list_divider));
        // The wrapper's rounded background is built fresh from theme keys on each call.
        // setTradeKeysMode and onThemeChanged later replace it with tvTextViewBorder or null
        // depending on key mode.
        findViewById(R.id.ll_contract_name_wrapper).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(4.0f, "c_7_1", "c_3_3"));
        findViewById(R.id.pb_qh_contract_name_search_result_line).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        ((TextView) findViewById(R.id.tv_contract_name)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        ((TextView) findViewById(R.id.tv_contract_name)).setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_8"));
    }

    /**
     * ColorStateList uses the first state set that matches, so the order of entries matters. A
     * checked, enabled button gets c_1_5 and an unchecked, enabled one gets c_1_7. Any disabled
     * button gets c_4_18, a checked one included, because both earlier entries require
     * state_enabled.
     */
    private ColorStateList createRadioTextColors() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, // checked
                new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, // unchecked
                new int[]{-android.R.attr.state_enabled} // disabled
        };
        int[] colors = new int[]{
                PbThemeManager.getInstance().getColorById("c_1_5"),    // 选中状态
                PbThemeManager.getInstance().getColorById("c_1_7"),    // 未选中状态
                PbThemeManager.getInstance().getColorById("c_4_18")  // 禁用状态
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Builds a new drawable on each call, because a StateListDrawable tracks a single current
     * state and so each radio button needs its own instance. Only checked and unchecked are
     * listed, so a disabled button keeps the background of its checked state.
     */
    private StateListDrawable createRadioButtonBackground() {
        StateListDrawable drawable = new StateListDrawable();

        ColorDrawable checkedDrawable = new ColorDrawable(PbThemeManager.getInstance().getColorById("c_6_3"));
        ColorDrawable uncheckedDrawable = new ColorDrawable(PbThemeManager.getInstance().getColorById("c_6_4"));

        drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        drawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
        return drawable;
    }

    private void initRadioButtonStyles() {
        ((RadioButton) findViewById(R.id.rb_open_pos)).setBackground(createRadioButtonBackground());
        ((RadioButton) findViewById(R.id.rb_close_pos)).setBackground(createRadioButtonBackground());
        ((RadioButton) findViewById(R.id.rb_close_pos_today)).setBackground(createRadioButtonBackground());

        // One ColorStateList serves all three buttons, since it holds no per-view state.
        ColorStateList colorStateList = createRadioTextColors();
        ((RadioButton) findViewById(R.id.rb_open_pos)).setTextColor(colorStateList);
        ((RadioButton) findViewById(R.id.rb_close_pos)).setTextColor(colorStateList);
        ((RadioButton) findViewById(R.id.rb_close_pos_today)).setTextColor(colorStateList);
    }

    /**
     * Sets all four order buttons, including the second close button even while it is hidden.
     * updateOrderPriceBtn later resets the two close buttons from the holding status, so enabling
     * them here does not decide whether closing is allowed.
     */
    public void setOrderBtnEnable(boolean enable) {
        getBuyBtn().setEnabled(enable);
        getBuyBtn().setClickable(enable);

        getSellBtn().setEnabled(enable);
        getSellBtn().setClickable(enable);

        getCloseBtn().setEnabled(enable);
        getCloseBtn().setClickable(enable);

        getCloseBtnExt().setEnabled(enable);
        getCloseBtnExt().setClickable(enable);
    }

    /**
     * Like the other getters of this shape, looks the view up on the first call and caches it in
     * the field. Code that reads the field directly instead of calling the getter sees null until
     * some lookup has happened.
     */
    public Pb_trade_drawer_menu getDrawerMenu() {
        if (drawerMenu == null) {
            drawerMenu = (Pb_trade_drawer_menu) findViewById(R.id.pb_newtrade_menu_view);
        }
        return drawerMenu;
    }

    public TextView getTvAvailableFundTag() {
        if (availableFundTagView == null) {
            availableFundTagView = (TextView) findViewById(R.id.tv_avaliable_tag);
        }
        return availableFundTagView;
    }

    public TextView getEquityTag() {
        if (equityTagView == null) {
            equityTagView = (TextView) findViewById(R.id.tv_equity_tag);
        }
        return equityTagView;
    }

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

    /**
     * Builds the list of fund-summary fields for the account strip and copies it into the
     * manager's m_ZJDataList. The list is cached on the current PbTradeData, so configuration is
     * parsed only while that cache is missing or empty. Each entry "itemN", for N from 1 to the
     * value of "icount", is split on commas: position 1 gives the title, and positions 2 and 3
     * give the primary and backup field ids stored in mStepVaules. Entries without a title are
     * skipped, and entries with fewer parts keep the record's starting step values.
     */
    public void initZJConfigData() {

        // The view arrays are set before the trade-data check, so updateZJView finds them even
        // when there is no current trade data.
        zjTagViews = new TextView[]{getEquityTag(), getTvAvailableFundTag(), getRiskRateTag()};
        zjValueViews = new TextView[]{getEquity(), getAvailableFundView(), getRiskRate()};

        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        // With no current trade data, neither the cache nor the manager's list changes.
        if (currentTradeData == null) {
            return;
        }

        //2.获取当前交易市场是否存在顶部补充字段
        if (currentTradeData.m_ZJDataList != null && currentTradeData.m_ZJDataList.size() > 0) {
            // The cached records are appended to whatever the manager's list already holds.
            tradeOrderManager.m_ZJDataList.addAll(currentTradeData.m_ZJDataList);
            return;
        }

        if (currentTradeData.m_ZJDataList == null) {
            currentTradeData.m_ZJDataList = new ArrayList<>();
        }

        //2.只加载三个配置和缺省字段
        JSONObject moneyInfo = PbTradeConfigJson.getInstance().getFutureMoneyWt();
        if (moneyInfo != null) {
            // icount is read as text and converted; the loop then asks for item1 through itemN.
            int iCount = PbSTD.StringToInt(moneyInfo.getAsString("icount"));
            for (int i = 0; i < iCount; ++i) {
                // i starts at 0, so the first key read is "item1".
                String str = moneyInfo.getAsString(String.format("item%d", (i + 1)));
                if (TextUtils.isEmpty(str)) {
                    continue;
                }

                // A missing title drops the whole entry; step values alone are never added.
                String strTitle = PbSTD.GetValue(str, 1, ',');
                if (strTitle.isEmpty()) {
                    continue;
                }

                PbTradeZJRecord field = new PbTradeZJRecord();
                field.mTitle = strTitle;

                String strFilter = PbSTD.GetValue(str, 2, ',');
                // With only a title present, the record is added with the step values
                // PbTradeZJRecord starts with.
                if (strFilter.isEmpty()) {
                    currentTradeData.m_ZJDataList.add(field);
                    continue;
                }
                // The second part is the primary field id. The third part, read next, is the
                // backup id.
                field.mStepVaules[0] = PbSTD.StringToInt(strFilter);

                strFilter = PbSTD.GetValue(str, 3, ',');
                if (strFilter.isEmpty()) {
                    currentTradeData.m_ZJDataList.add(field);
                    continue;
                }
                field.mStepVaules[1] = PbSTD.StringToInt(strFilter);

                // Example: with icount "3" and item2 missing, records come from item1 and item3
                // only, in that order.
                currentTradeData.m_ZJDataList.add(field);
            }
        }

        // The three built-in records are used only when the config yields nothing. Each has a
        // fixed primary id and a backup of 0, and the titles are equity, available and risk
        // degree, matching the three views in order.
        if (currentTradeData.m_ZJDataList.size() <= 0) {
            String[] zjName = {"权益", "可用", "风险度"};
            int[] zjValue = {97, 111, 345};
            int[] zjValue2 = {0, 0, 0};
            for (int i = 0; i < zjName.length; i++) {
                PbTradeZJRecord field = new PbTradeZJRecord();
                field.mTitle = zjName[i];
                field.mStepVaules[0] = zjValue[i];
                field.mStepVaules[1] = zjValue2[i];
                currentTradeData.m_ZJDataList.add(field);
            }
        }
        // ArrayList.addAll copies references, so the cache and the manager's list share the same
        // record objects.
        tradeOrderManager.m_ZJDataList.addAll(currentTradeData.m_ZJDataList);
    }

    /**
     * Foreign-market variant of initZJConfigData. It first paints the equity label and value in
     * c_1_2, then reads the foreign-market money config. It has no built-in fallback, so when both
     * the config and the cache are empty the manager's list receives nothing.
     */
    public void initWaiPanZJConfigData() {

        getEquityTag().setTextColor(PbThemeManager.getInstance().getColorById("c_1_2"));
        getEquity().setTextColor(PbThemeManager.getInstance().getColorById("c_1_2"));

        zjTagViews = new TextView[]{getEquityTag(), getTvAvailableFundTag(), getRiskRateTag()};
        zjValueViews = new TextView[]{getEquity(), getAvailableFundView(), getRiskRate()};

        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        if (currentTradeData == null) {
            return;
        }

        //2.获取当前交易市场是否存在顶部补充字段
        if (currentTradeData.m_ZJDataList != null && currentTradeData.m_ZJDataList.size() > 0) {
            tradeOrderManager.m_ZJDataList.addAll(currentTradeData.m_ZJDataList);
            return;
        }

        if (currentTradeData.m_ZJDataList == null) {
            currentTradeData.m_ZJDataList = new ArrayList<>();
        }

        //2.只加载三个配置和缺省字段
        JSONObject moneyInfo = PbTradeConfigJson.getInstance().getWaiPanMoneyWt();
        if (moneyInfo != null) {
            int iCount = PbSTD.StringToInt(moneyInfo.getAsString("icount"));
            for (int i = 0; i < iCount; ++i) {
                String str = moneyInfo.getAsString(String.format("item%d", (i + 1)));
                if (TextUtils.isEmpty(str)) {
                    continue;
                }

                String strTitle = PbSTD.GetValue(str, 1, ',');
                if (strTitle.isEmpty()) {
                    continue;
                }

                PbTradeZJRecord field = new PbTradeZJRecord();
                field.mTitle = strTitle;

                String strFilter = PbSTD.GetValue(str, 2, ',');
                if (strFilter.isEmpty()) {
                    currentTradeData.m_ZJDataList.add(field);
                    continue;
                }
                field.mStepVaules[0] = PbSTD.StringToInt(strFilter);

                strFilter = PbSTD.GetValue(str, 3, ',');
                if (strFilter.isEmpty()) {
                    currentTradeData.m_ZJDataList.add(field);
                    continue;
                }
                field.mStepVaules[1] = PbSTD.StringToInt(strFilter);

                currentTradeData.m_ZJDataList.add(field);
            }
        }

        tradeOrderManager.m_ZJDataList.addAll(currentTradeData.m_ZJDataList);
    }

    private TextView getAvailableFundView() {
        if (availableFundView == null) {
            availableFundView = (TextView) findViewById(R.id.tv_avaliable);
        }
        return availableFundView;
    }

    /**
     * Fills the fund strip from manager.mMoney, whose "data" array's first object carries the
     * values. For each of the three views, record i supplies the label and two field ids, and
     * GetFieldValueStringWithBackup resolves the value from both ids and the object. The last view
     * shows the value as is. The others show it raw when the primary id matches one configured id
     * or the text holds "%", and pass it through roundDecimal otherwise. When some record names
     * one of two specific ids and this is not the first pass, positions are requested; an empty
     * result refreshes the fund data and runs one more pass.
     */
    public void updateZJView(boolean isFirstTime) {
        // Without a money reply nothing is touched, so earlier values stay on screen.
        if (tradeOrderManager.mMoney == null) {
            return;
        }
        boolean canRequestBugOrSellCount = false;
        JSONArray jsonArray = (JSONArray) tradeOrderManager.mMoney.get("data");
        if (jsonArray != null) {
            JSONObject jsonObject = null;
            // An empty array leaves jsonObject null and the strip unchanged; only a missing array
            // resets the three values to "--".
            if (jsonArray.size() > 0) {
                jsonObject = (JSONObject) jsonArray.get(0);
            }
            if (jsonObject != null) {
                int length = zjTagViews.length;
                for (int i = 0; i < length; i++) {
                    PbTradeZJRecord field = tradeOrderManager.m_ZJDataList.get(i);
                    // Each label gets a trailing colon after the record's title.
                    zjTagViews[i].setText(field.mTitle + ":");
                    String value = "";
                    int stepValue0 = field.mStepVaules[0];
                    int stepValue1 = field.mStepVaules[1];

                    // A record naming either id, as primary or as backup, allows the position
                    // request below.
                    if (stepValue0 == PbSTD.StringToInt("1108")
                            || stepValue0 == PbSTD.StringToInt("1109")
                            || stepValue1 == PbSTD.StringToInt("1108")
                            || stepValue1 == PbSTD.StringToInt("1109")) {
                        canRequestBugOrSellCount = true;
                    }
                    value = PbTradeData.GetFieldValueStringWithBackup(stepValue0, stepValue1, jsonObject);
                    if (!TextUtils.isEmpty(value)) {
                        if (zjValueViews[i] != null) {
                            // The last slot, the risk-rate view, is never rounded or reformatted.
                            if (i == zjValueViews.length - 1) {
                                zjValueViews[i].setText(value);
                            } else {
                                if (stepValue0 == PbSTD.StringToInt("1107")) {
                                    zjValueViews[i].setText(value);
                                } else if (value.contains("%")) {
                                    zjValueViews[i].setText(value);
                                } else {
                                    value = PbTradeDetailUtils.roundDecimal(value);
                                    zjValueViews[i].setText(value);
                                }
                            }
                        } else {
                            // A null value view ends the whole update, leaving later slots as they
                            // were.
                            return;
                        }
                    } else {
                        if (zjValueViews[i] == null) {
                            return;
                        }
                        // An empty value shows "--" rather than leaving the old text.
                        zjValueViews[i].setText("--");
                    }
                }
                // Passing isFirstTime true skips this request, which limits the recursive call
                // below to a single extra pass.
                if (!isFirstTime && canRequestBugOrSellCount) {
                    // The returned list replaces the manager's mQQCCList.
                    tradeOrderManager.mQQCCList = PbTradeDetailUtils.detailCCDataAndRequest();
                    if (tradeOrderManager.mQQCCList == null ||
                            tradeOrderManager.mQQCCList.size() <= 0) {
                        tradeOrderManager.updateZJData();
                        updateZJView(true);
                    }

                }
            }
        } else {
            // Reached when the reply has no "data" array.
            getEquity().setText("--");
            getAvailableFundView().setText("--");
            getRiskRate().setText("--");
        }
    }

    /**
     * Restores the price field and default volume for the current contract. The price mode and
     * ChaoYi flag come from the "MySettingConfig" preferences, defaulting to 0 and false. The mode
     * then indexes PbQqSJPopWindow.sKjbjTypesSH, so a stored mode must be a valid index of that
     * array. updateOrderPriceBtn(false) redraws the buttons in full. With no contract both fields
     * are emptied; otherwise the amount is the default order count for the exchange contract id,
     * with the second argument true for records that isStockQH does not classify as QH.
     */
    public void setInitPriceAndVolume(PbTradeOrderCodePriceKeyBoard codePriceKeyBoard) {
        getTradePrice().setText("");
        // Re-read on each call, so a changed default-order-mode setting applies at the next
        // contract load or screen clear.
        tradeOrderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        tradeOrderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
        tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode], getTradePrice(), codePriceKeyBoard, this);
        updateOrderPriceBtn(false);
        if (tradeOrderManager.mOptionData == null) {
            getTradeAmount().setText("");
            getTradePrice().setText("");
        } else {
            boolean isQH = PbDataTools.isStockQH(tradeOrderManager.mOptionData.MarketID, tradeOrderManager.mOptionData.GroupFlag);
            int num = PbTradeOrderDefaultCountUtil.getQihuoDefaultOrderCount(
                    tradeOrderManager.mOptionData.ExchContractID,
                    !isQH
            );
            getTradeAmount().setText(String.valueOf(num));
        }
    }

    /**
     * Puts the no-data placeholder in the quote rows and "----" on three button prices. The latest
     * price and change take the theme's neutral colour, the buy row the up colour and the sell row
     * the down colour. Passing null to the limit and margin helpers shows "----" limits and hides
     * the margin text.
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
        getBuyPriceOnTheBtn().setText("----");
        getSellPriceOnTheBtn().setText("----");
        getClosePriceOnTheBtn().setText("----");
        updateLimitPriceViews(null);
        showBaozhengJinView(null);
    }

    private TextView getBuyPriceOnTheBtn() {
        if (tvBuyPriceOnTheBtn == null) {
            tvBuyPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_buy_price);
        }
        return tvBuyPriceOnTheBtn;
    }

    private TextView getSellPriceOnTheBtn() {
        if (tvSellPriceOnTheBtn == null) {
            tvSellPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_sell_price);
        }
        return tvSellPriceOnTheBtn;
    }

    /**
     * tv_btn_close holds the close button's price text; its "平" label is in tv_trade_method_close.
     */
    private TextView getClosePriceOnTheBtn() {
        if (tvClosePriceOnTheBtn == null) {
            tvClosePriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_close);
        }
        return tvClosePriceOnTheBtn;
    }

    /**
     * Target of the drawer callback; switches the layout to the key mode picked in the drawer
     * menu.
     */
    private void setTradeKeysModeFromDrawer(final int mode) {
        setTradeKeysMode(mode);
    }

    /**
     * Base-class hook. It wires the drawer menu's key-mode listener and paints the theme colours;
     * the other views are resolved later by delayedInit.
     */
    @Override
    protected void assignViews(final View view) {
        getDrawerMenu().setTradeMenuListener(newKeysMode -> setTradeKeysModeFromDrawer(newKeysMode));
        initViewColors();
    }

    /**
     * Divider 1 is shown only while close-today is checked and divider 2 only while open is
     * checked; in auto mode both are shown.
     */
    public View getTransTypeDivider1() {
        if (transTypeDivider1 == null) {
            transTypeDivider1 = findViewById(R.id.transtype_div_1);
        }
        return transTypeDivider1;
    }

    public View getTransTypeDivider2() {
        if (transTypeDivider2 == null) {
            transTypeDivider2 = findViewById(R.id.transtype_div_2);
        }
        return transTypeDivider2;
    }

    /**
     * Layout inflated for this holder; drawer_layout, looked up by getDrawer, is part of it.
     */
    @Override
    protected int getViewResId() {
        return R.layout.pb_newtrade_drawerlayout;
    }

    public LinearLayout getContractNameWrapper() {
        if (contractNameWrapper == null) {
            contractNameWrapper = (LinearLayout) findViewById(R.id.ll_contract_name_wrapper);
        }
        return contractNameWrapper;
    }

    /**
     * The container whose top margin refreshSearchLayoutMarginTop recomputes from the price row's
     * position.
     */
    public RelativeLayout getContractNameContainerActual() {
        if (contractNameContainerActual == null) {
            contractNameContainerActual = (RelativeLayout) findViewById(R.id.rl_trade_qh_contract_search_contain);
        }
        return contractNameContainerActual;
    }

    /**
     * Writes the same cached view that getBuyPrice returns.
     */
    public void setBuyPrice(String price) {
        if (tvBuyPrice == null) {
            tvBuyPrice = (TextView) findViewById(R.id.tv_buy_price);
        }
        tvBuyPrice.setText(price);
    }

    /**
     * Visibility is decided from the TAS state held before this call. The state then becomes 2
     * with the label enabled, or 1 with it disabled. tasFlagView is read directly, so setTASView
     * or delayedInit must have set it.
     */
    private void updateTASState(boolean isTasSettingEnable) {
        if (tradeOrderManager == null) {
            return;
        }
        if (tradeOrderManager.mTASState != 0) {
            tasFlagView.setVisibility(View.VISIBLE);
        } else {
            tasFlagView.setVisibility(View.GONE);
        }

        if (isTasSettingEnable) {
            tradeOrderManager.mTASState = 2;
            tasFlagView.setEnabled(true);
        } else {
            tradeOrderManager.mTASState = 1;
            tasFlagView.setEnabled(false);
        }
    }

    /**
     * Shows the TAS label for the current state. State 0 hides it, state 1 shows the unselected
     * look, and any other non-zero state shows the selected look. A null record resets the state
     * to 0. While the state is 2, updateOrderPriceBtn prints "TAS" on the buy and sell buttons.
     */
    public void setTASView(PbStockRecord data) {
        if (tasFlagView == null) {
            tasFlagView = getTASTextBtn();
        }

        if (data == null) {
            tradeOrderManager.mTASState = 0;
            tasFlagView.setVisibility(View.GONE);
        } else {
            if (tradeOrderManager != null && tradeOrderManager.mTASState != 0) {
                if (tradeOrderManager.mTASState == 1) {
                    tasFlagView.setBackgroundResource(R.drawable.pb_tv_unselect);
                    tasFlagView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
                } else {
                    tasFlagView.setBackgroundResource(R.drawable.pb_tv_selected);
                    tasFlagView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                }
                tasFlagView.setVisibility(View.VISIBLE);
            } else {
                tasFlagView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Field 70 feeds the 涨停 label and field 71 the 跌停 label. Each falls back to "----" on its own,
     * so one side can show a value while the other shows dashes.
     */
    private void updateLimitPriceViews(PbStockRecord data) {
        if (data == null) {
            getTVUpper().setText("涨停: ----");
            getTVLower().setText("跌停: ----");
            return;
        }

        String upperText = PbViewTools.getStringByFieldID(data, 70);
        String lowerText = PbViewTools.getStringByFieldID(data, 71);

        if (!TextUtils.isEmpty(upperText)) {
            getTVUpper().setText("涨停: " + upperText);
        } else {
            getTVUpper().setText("涨停: ----");
        }

        if (!TextUtils.isEmpty(lowerText)) {
            getTVLower().setText("跌停: " + lowerText);
        } else {
            getTVLower().setText("跌停: ----");
        }
    }

    /**
     * Shows the approximate margin per lot, which the manager computes from the latest price
     * (field 5). The view is made INVISIBLE rather than GONE, so its space stays in the layout.
     * Example: getBZJ returning 5230 shows "每手保证金约: 5230"; a result of 0 or a placeholder price
     * hides the label.
     */
    public void showBaozhengJinView(PbStockRecord data) {
        if (data == null) {
            getTVBZJ().setVisibility(View.INVISIBLE);
            return;
        }

        String orderPriceStr = PbViewTools.getStringByFieldID(data, 5);
        int nCapital = 0;

        // The placeholder price is never passed to getBZJ; nCapital stays 0 and the label is
        // hidden.
        if (!orderPriceStr.equals(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE)) {
            nCapital = tradeOrderManager.getBZJ(orderPriceStr);
        }

        if (nCapital != 0) {
            getTVBZJ().setText("每手保证金约: " + nCapital);
            getTVBZJ().setVisibility(View.VISIBLE);
        } else {
            getTVBZJ().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies a quote reply to the screen. With isRefesh false a new contract is being loaded: the
     * name, margin request, hedge flag, close-today state, TAS, default price and volume, and FOK
     * are all reset. With isRefesh true only the button prices and quote rows change, so what the
     * user typed stays. A failed reply changes nothing.
     */
    public void updateHQView(boolean isSuccess, String defaultPrice, boolean isRefesh, PbTradeOrderCodePriceKeyBoard codePriceKeyBoard) {
        if (!isSuccess) {
            return;
        }

        PbStockRecord data = tradeOrderManager.mOptionData;
        if (data != null) {

            if (!isRefesh) {
                // The threshold of 100 keeps the autocomplete from opening when the name is set by
                // code; the touch handler lowers it to 1 when the user taps the box.
                getContractName().setThreshold(100);//禁止自动触发，初始设置一个最大的阈值
                getContractName().setText(data.ContractName);

                // Starts the margin request for the new contract; showBaozhengJinView computes the
                // per-lot figure through getBZJ.
                tradeOrderManager.requestBZJ();

                // Makes the next tap on the contract box reset the letter keyboard for this
                // contract.
                needKeyboardReset = true;
                setTaobaoViewFromString(data, tradeOrderManager.mTbbz);

                // Runs after the new record is in place, because close-today support depends on
                // the record's market.
                updateCloseTodayBtn();
                setTASView(data);
            }
        } else {
            if (!isRefesh) {
                getContractName().setThreshold(100);//禁止自动触发，初始设置一个最大的阈值
                getContractName().setText("");
                setTaobaoViewFromString(null, tradeOrderManager.mTbbz);
                setTASView(null);
            }
        }

        updateLimitPriceViews(data);

        if (data != null) {
            if (!isRefesh) {
                setInitPriceAndVolume(codePriceKeyBoard);

                // A non-empty defaultPrice replaces the computed default count and is written to
                // the amount field. defaultPrice must not be null.
                if (!defaultPrice.isEmpty()) {
                    getTradeAmount().setText(defaultPrice);
                } else {
                    boolean isQH = PbDataTools.isStockQH(tradeOrderManager.mOptionData.MarketID, tradeOrderManager.mOptionData.GroupFlag);
                    int num = PbTradeOrderDefaultCountUtil.getQihuoDefaultOrderCount(
                            tradeOrderManager.mOptionData.ExchContractID,
                            !isQH
                    );
                    getTradeAmount().setText(String.valueOf(num));
                }

                // Each newly loaded contract starts with FOK off, both in the manager and on the
                // keyboard.
                tradeOrderManager.mbFok = false;
                showFOK(tradeOrderManager.mbFok, codePriceKeyBoard);
            } else {
                //实时更新，刷新按钮显示
                updateOrderPriceBtn(isRefesh);
            }
        } else {
            // With no contract, updateOrderPriceBtn only puts placeholders on the buttons.
            updateOrderPriceBtn(isRefesh);
        }

        if (data != null) {
            // The record's decimal count, later used when prices are rounded to the price step.
            tradeOrderManager.mPriceDotLen = data.PriceDecimal;
            String lastPrice = PbViewTools.getStringByFieldID(data, 5);//最新
            String floatingPrice = PbViewTools.getStringByFieldID(data, 32);//涨跌
            String nameRecord = getLatestPrice().getText().toString();
            // Text is reset only when it differs, so unchanged quotes cause no redraw.
            if (!nameRecord.equalsIgnoreCase(lastPrice)) {
                getLatestPrice().setText(lastPrice);
                getLatestPrice().setTextColor(PbViewTools.getColorByFieldID(data, 5));
            }

            String floatingRecord = getLatestPriceFloating().getText().toString();
            if (!floatingRecord.equalsIgnoreCase(floatingPrice)) {
                getLatestPriceFloating().setText(floatingPrice);
                // The change figure takes the colour of field 5, so both numbers show the same
                // direction colour.
                getLatestPriceFloating().setTextColor(PbViewTools.getColorByFieldID(data, 5));
            }

            // The buy and sell rows are written on every call, without the change check used
            // above.
            getBuyPrice().setText(PbViewTools.getStringByFieldID(data, 72));//买价
            getBuyQuantity().setText(PbViewTools.getStringByFieldID(data, 60));//买量
            getSellPrice().setText(PbViewTools.getStringByFieldID(data, 73));//卖价
            getSellQuantity().setText(PbViewTools.getStringByFieldID(data, 61));//卖量
        }
    }

    /**
     * Enables the close-today radio only in manual mode on a market that supports it. Otherwise
     * the radio is disabled and a close-today selection moves to plain close. Example: manual
     * mode, a market without support and 203 selected give the close radio checked and
     * m2Key3CheckModule 202. setTransTypeChecked ignores the move in auto mode.
     */
    protected void updateCloseTodayBtn() {
        PbStockRecord data = tradeOrderManager.mOptionData;
        if (data == null) {
            return;
        }

        String tradeMarketID = PbTradeData.GetTradeMarketFromHQMarket(data.MarketID, data.GroupFlag);
        if ((PbTradeData.IsTradeMarketSupportPingJin(tradeMarketID))
                && !tradeOrderManager.mbTradeModeAuto) {
            getCloseToday().setEnabled(true);
        } else {
            getCloseToday().setEnabled(false);
            if (tradeOrderManager.m2Key3CheckModule == 203) {
                setTransTypeChecked(202);
            }
        }
    }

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
     * Resources of the owning activity.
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

    /**
     * The close-today radio whose enabled state updateCloseTodayBtn controls.
     */
    public RadioButton getCloseToday() {
        if (rbCloseToday == null) {
            rbCloseToday = (RadioButton) findViewById(R.id.rb_close_pos_today);
        }
        return rbCloseToday;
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

    public RelativeLayout getBuyBtn() {
        if (rlBtnBuy == null) {
            rlBtnBuy = (RelativeLayout) findViewById(R.id.rl_btn_buy);
        }
        return rlBtnBuy;
    }

    public RelativeLayout getSellBtn() {
        if (rlBtnSell == null) {
            rlBtnSell = (RelativeLayout) findViewById(R.id.rl_btn_sell);
        }
        return rlBtnSell;
    }

    public RelativeLayout getCloseBtn() {
        if (rlBtnClose == null) {
            rlBtnClose = (PbRoundColorRelativeLayout) findViewById(R.id.rl_btn_close);
        }
        return rlBtnClose;
    }

    public RelativeLayout getCloseBtnExt() {
        if (rlBtnClose_ext == null) {
            rlBtnClose_ext = (PbRoundColorRelativeLayout) findViewById(R.id.rl_btn_close_ext);
        }
        return rlBtnClose_ext;
    }

    /**
     * One ImageView serves both FAK and FOK, so whichever show call ran last decides the icon.
     */
    public ImageView getFakFokWrapper() {
        if (ivFokFak == null) {
            ivFokFak = (ImageView) findViewById(R.id.iv_fok_fak_container);
        }
        return ivFokFak;
    }

    /**
     * Shows the FAK icon or hides the shared icon. When a keyboard is given, the choice is
     * mirrored on it.
     */
    public void showFAK(boolean isShow, PbTradeOrderCodePriceKeyBoard codePriceKeyBoard) {
        if (isShow) {
            getFakFokWrapper().setImageResource(R.drawable.pb_order_fak);
            getFakFokWrapper().setVisibility(View.VISIBLE);
        } else {
            getFakFokWrapper().setVisibility(View.GONE);
        }
        if (codePriceKeyBoard != null) {
            codePriceKeyBoard.setFakSelected(isShow);
        }
    }

    /**
     * Same as showFAK but with the FOK icon; hiding removes the icon whichever order type it
     * showed.
     */
    public void showFOK(boolean isShow, PbTradeOrderCodePriceKeyBoard codePriceKeyBoard) {
        if (isShow) {
            getFakFokWrapper().setImageResource(R.drawable.pb_order_fok);
            getFakFokWrapper().setVisibility(View.VISIBLE);
        } else {
            getFakFokWrapper().setVisibility(View.GONE);
        }

        if (codePriceKeyBoard != null) {
            codePriceKeyBoard.setFokSelected(isShow);
        }
    }

    /**
     * Passing true hides the shared icon, and passing false shows it with the last image set. The
     * keyboard is not touched.
     */
    public void showFOKFAK(boolean isShow) {

        if (isShow) {
            getFakFokWrapper().setVisibility(View.GONE);
        } else {
            getFakFokWrapper().setVisibility(View.VISIBLE);
        }
    }

    public TextView getEquity() {
        if (equityView == null) {
            equityView = (TextView) findViewById(R.id.tv_equity);
        }
        return equityView;
    }

    /**
     * Returns the screen to its no-contract look: placeholders in the no-data colour, open as the
     * transaction type, order and step buttons disabled, quantity arrays zeroed, a price step of
     * 0.01 with 2 decimals, default price and volume, no limits or margin, no selected position,
     * and empty detail and trend views. Null view arguments are skipped, so callers can pass only
     * the views that exist.
     */
    public void clearOptionViews(PbQhNewCCView positionView,
                                 PbTradeOrderCodePriceKeyBoard priceKeyBoard,
                                 PbQhMxView detailView,
                                 PbFFTrendFrame trendFrame) {

        String frameKey = getResources().getString(R.string.IDS_QH_NULL);

        //line 1
        setNewPrice(frameKey);
        getLatestPrice().setTextColor(PbThemeManager.getInstance().getNoDataColor());
        setNewPriceFloating(frameKey);
        getLatestPriceFloating().setTextColor(PbThemeManager.getInstance().getNoDataColor());

        //line2
        setBuyPrice(frameKey);
        setBuyQuantity(frameKey);

        //line3
        setSellPrice(frameKey);
        setSellQuantity(frameKey);

        //transaction type
        setTransTypeChecked(201);
        setOrderBtnEnable(false);
        setPriceAddAndMinusBtnEnable(false);
        setAmountAddAndMinusBtnEnable(false);

        // The arrays and labels are zeroed first. updateKMSLView then returns early when there is
        // no contract record, so the placeholder labels stay.
        initKMSLAmount();
        updateKMSLView(tradeOrderManager.mKMSL);
        // Default step and decimals for later price handling; updateHQView replaces the decimal
        // count from the next record.
        tradeOrderManager.mMinPriceStep = 0.01f;
        tradeOrderManager.mPriceDotLen = 2;
        setInitPriceAndVolume(priceKeyBoard);

        updateLimitPriceViews(null);
        showBaozhengJinView(null);

        // -1 means no holding row is selected.
        tradeOrderManager.mCCSelectedIndex = -1;
        if (positionView != null) {
            positionView.resetCurrentIndex();
        }
        clearDetailView(detailView);
        clearTrendView(trendFrame);
    }

    /**
     * Empties both detail arrays and hands the emptied CJ list to the view, so it redraws with no
     * rows.
     */
    protected void clearDetailView(PbQhMxView detailView) {
        tradeOrderManager.mDealDataArray.clear();
        tradeOrderManager.mCJDataArray.clear();

        if (detailView != null) {
            detailView.updateData(tradeOrderManager.mCJDataArray);
        }
    }

    /**
     * Clears the trend data and gives the frame nulls before redrawing all of it.
     */
    protected void clearTrendView(PbFFTrendFrame trendView) {
        tradeOrderManager.mTrendDataArray.clear();
        if (trendView != null) {
            trendView.updateData(null, null);
            trendView.updateAllView();
        }
    }

    /**
     * Writes labels and prices onto the buy, sell and close buttons; without a contract they show
     * "----" and plain labels. A full update (isRefresh false) also enables the buttons and picks
     * labels from mStatusInCC and key mode, while a refresh only updates prices. Prices follow the
     * TAS state first, then the price mode: mode 0 puts field 73 on buy and field 72 on sell, mode
     * 1 puts field 5 on both, and mode 2 reverses mode 0. ChaoYi adds step rounding, and any other
     * mode shows getPriceEditContent. The close price follows mStatusPC.
     */
    public void updateOrderPriceBtn(boolean isRefresh) {
        // These lookups repeat the private getters, so the method works before any getter has run.
        if (tvBuyPriceOnTheBtn == null) {
            tvBuyPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_buy_price);
        }

        if (tvSellPriceOnTheBtn == null) {
            tvSellPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_sell_price);
        }

        if (tvClosePriceOnTheBtn == null) {
            tvClosePriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_close);
        }

        if (tvCloseExtPriceOnTheBtn == null) {
            tvCloseExtPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_close_ext);
        }

        if (tvTradeMethodBuyBtn == null) {
            tvTradeMethodBuyBtn = (TextView) findViewById(R.id.tv_trade_method_buy);
        }

        if (tvTradeMethodSellBtn == null) {
            tvTradeMethodSellBtn = (TextView) findViewById(R.id.tv_trade_method_sell);
        }

        if (tvTradeMethodCloseBtn == null) {
            tvTradeMethodCloseBtn = (TextView) findViewById(R.id.tv_trade_method_close);
        }

        if (tvTradeMethodCloseExtBtn == null) {
            tvTradeMethodCloseExtBtn = (TextView) findViewById(R.id.tv_trade_method_close_ext);
        }

        // Without a contract the method stops here, leaving enabled states and the quantity labels
        // as they were.
        if (tradeOrderManager.mOptionData == null) {
            tvBuyPriceOnTheBtn.setText("----");
            tvSellPriceOnTheBtn.setText("----");
            tvClosePriceOnTheBtn.setText("----");
            tvCloseExtPriceOnTheBtn.setText("----");
            tvTradeMethodBuyBtn.setText("买");
            tvTradeMethodSellBtn.setText("卖");
            tvTradeMethodCloseBtn.setText("平");
            tvTradeMethodCloseExtBtn.setText("平");
            return;
        }
        if (rlBtnClose == null) {
            rlBtnClose = (PbRoundColorRelativeLayout) findViewById(R.id.rl_btn_close);
        }

        if (rlBtnClose_ext == null) {
            rlBtnClose_ext = (PbRoundColorRelativeLayout) findViewById(R.id.rl_btn_close_ext);
        }
        // Called before mStatusInCC and mStatusPC are read below.
        tradeOrderManager.getCurrentFutureInHoldList();

        if (!isRefresh) {
            setOrderBtnEnable(true);
            setPriceAddAndMinusBtnEnable(true);
            setAmountAddAndMinusBtnEnable(true);
            // The second close button starts hidden on every full update; only case 3 below can
            // show it again.
            rlBtnClose_ext.setVisibility(View.GONE);
            // Sets labels by holding status. Status 0 gives buy, sell and close. Statuses 1 and 13
            // give buy and sell in key mode 0, otherwise add-long and lock. Statuses 2 and 14 give
            // buy and sell in key mode 0, otherwise lock and add-short. Status 3 gives add-long
            // and add-short outside key mode 0, and when mStatusPC is 4 the close buttons read
            // close-long and close-short. Other statuses leave the labels unchanged.
            switch (tradeOrderManager.mStatusInCC) {
                case 0:
                    tvTradeMethodBuyBtn.setText("买");
                    tvTradeMethodSellBtn.setText("卖");
                    tvTradeMethodCloseBtn.setText("平");
                    tvTradeMethodCloseExtBtn.setText("平");
                    break;
                case 1:
                case 13:
                    if (tradeOrderManager.mKeysMode == 0) {
                        tvTradeMethodBuyBtn.setText("买");
                        tvTradeMethodSellBtn.setText("卖");
                    } else {
                        tvTradeMethodBuyBtn.setText("加多");
                        tvTradeMethodSellBtn.setText("锁仓");
                    }
                    tvTradeMethodCloseBtn.setText("平");
                    tvTradeMethodCloseExtBtn.setText("平");
                    break;
                case 2:
                case 14:
                    if (tradeOrderManager.mKeysMode == 0) {
                        tvTradeMethodBuyBtn.setText("买");
                        tvTradeMethodSellBtn.setText("卖");
                    } else {
                        tvTradeMethodBuyBtn.setText("锁仓");
                        tvTradeMethodSellBtn.setText("加空");
                    }
                    tvTradeMethodCloseBtn.setText("平");
                    tvTradeMethodCloseExtBtn.setText("平");
                    break;
                case 3:
                    if (tradeOrderManager.mKeysMode == 0) {
                        tvTradeMethodBuyBtn.setText("买");
                        tvTradeMethodSellBtn.setText("卖");
                    } else {
                        tvTradeMethodBuyBtn.setText("加多");
                        tvTradeMethodSellBtn.setText("加空");
                    }
                    if (tradeOrderManager.mStatusPC == 4) {
                        // Only key mode 1 shows the second close button.
                        if (tradeOrderManager.getKeyMode() == 1) {
                            rlBtnClose_ext.setVisibility(View.VISIBLE);
                        } else {
                            rlBtnClose_ext.setVisibility(View.GONE);
                        }
                        tvTradeMethodCloseBtn.setText("平多");
                        tvTradeMethodCloseExtBtn.setText("平空");
                    } else {
                        rlBtnClose_ext.setVisibility(View.GONE);
                        tvTradeMethodCloseBtn.setText("平");
                        tvTradeMethodCloseExtBtn.setText("平");
                    }
                    break;
                default:
                    break;
            }
        }

        // TAS state 2 replaces every button price with "TAS". When mStatusPC is 0, the close
        // button reads 无仓位 (no position) instead.
        if (tradeOrderManager.mTASState == 2) {
            //将买卖价格改成TAS
            tvBuyPriceOnTheBtn.setText("TAS");
            tvSellPriceOnTheBtn.setText("TAS");
            if (tradeOrderManager.mStatusPC == 0) {
                tvClosePriceOnTheBtn.setText("无仓位");
            } else {
                tvClosePriceOnTheBtn.setText("TAS");
            }
        } else {
            // Mode 0 without ChaoYi puts field 73 (卖价) on the buy button and field 72 (买价) on the
            // sell button. Example: 卖价 3500 and 买价 3499 with mStatusPC 2 give buy 3500, sell 3499
            // and close 3499.
            if (tradeOrderManager.mSellWTPriceMode == 0 && !tradeOrderManager.mbIsChaoYiUse) {
                String buyPrice = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                String sellPrice = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                String shownBuyPrice = tvBuyPriceOnTheBtn.getText().toString();
                String shownSellPrice = tvSellPriceOnTheBtn.getText().toString();
                if (!shownBuyPrice.equalsIgnoreCase(buyPrice)) {
                    tvBuyPriceOnTheBtn.setText(buyPrice);
                }
                if (!shownSellPrice.equalsIgnoreCase(sellPrice)) {
                    tvSellPriceOnTheBtn.setText(sellPrice);
                }
                // On a full update the close price is reset first: "----" for status 3 and 无仓位
                // otherwise. Statuses 1, 2 and 4 then overwrite it below.
                if (!isRefresh) {
                    if (tradeOrderManager.mStatusPC == 3) {
                        tvClosePriceOnTheBtn.setText("----");
                    } else {
                        tvClosePriceOnTheBtn.setText("无仓位");
                    }
                }
                // Status 1 closes at the buy-button price and status 2 at the sell-button price.
                // Status 4 puts the sell price on the close button and the buy price on the second
                // one.
                if (tradeOrderManager.mStatusPC == 1) {
                    tvClosePriceOnTheBtn.setText(buyPrice);
                } else if (tradeOrderManager.mStatusPC == 2) {
                    tvClosePriceOnTheBtn.setText(sellPrice);
                } else if (tradeOrderManager.mStatusPC == 4) {
                    tvClosePriceOnTheBtn.setText(sellPrice);
                    tvCloseExtPriceOnTheBtn.setText(buyPrice);
                }
            } else if (tradeOrderManager.mSellWTPriceMode == 1 && !tradeOrderManager.mbIsChaoYiUse) {
                String buyPrice = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                String sellPrice = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                String shownBuyPrice = tvBuyPriceOnTheBtn.getText().toString();
                String shownSellPrice = tvSellPriceOnTheBtn.getText().toString();
                if (!shownBuyPrice.equalsIgnoreCase(buyPrice)) {
                    tvBuyPriceOnTheBtn.setText(buyPrice);
                }
                if (!shownSellPrice.equalsIgnoreCase(sellPrice)) {
                    tvSellPriceOnTheBtn.setText(sellPrice);
                }
                if (!isRefresh) {
                    if (tradeOrderManager.mStatusPC == 3) {
                        tvClosePriceOnTheBtn.setText("----");
                    } else {
                        tvClosePriceOnTheBtn.setText("无仓位");
                    }
                }
                if (tradeOrderManager.mStatusPC == 1) {
                    tvClosePriceOnTheBtn.setText(buyPrice);
                } else if (tradeOrderManager.mStatusPC == 2) {
                    tvClosePriceOnTheBtn.setText(sellPrice);
                } else if (tradeOrderManager.mStatusPC == 4) {
                    tvClosePriceOnTheBtn.setText(sellPrice);
                    tvCloseExtPriceOnTheBtn.setText(buyPrice);
                }
            } else if (tradeOrderManager.mSellWTPriceMode == 2 && !tradeOrderManager.mbIsChaoYiUse) {
                String buyPrice = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                String sellPrice = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                String shownBuyPrice = tvBuyPriceOnTheBtn.getText().toString();
                String shownSellPrice = tvSellPriceOnTheBtn.getText().toString();
                if (!shownBuyPrice.equalsIgnoreCase(buyPrice)) {
                    tvBuyPriceOnTheBtn.setText(buyPrice);
                }
                if (!shownSellPrice.equalsIgnoreCase(sellPrice)) {
                    tvSellPriceOnTheBtn.setText(sellPrice);
                }
                if (!isRefresh) {
                    if (tradeOrderManager.mStatusPC == 3) {
                        tvClosePriceOnTheBtn.setText("----");
                    } else {
                        tvClosePriceOnTheBtn.setText("无仓位");
                    }
                }
                if (tradeOrderManager.mStatusPC == 1) {
                    tvClosePriceOnTheBtn.setText(buyPrice);
                } else if (tradeOrderManager.mStatusPC == 2) {
                    tvClosePriceOnTheBtn.setText(sellPrice);
                } else if (tradeOrderManager.mStatusPC == 4) {
                    tvClosePriceOnTheBtn.setText(sellPrice);
                    tvCloseExtPriceOnTheBtn.setText(buyPrice);
                }
            } else {
                // ChaoYi reads the same fields per mode and passes them through getPriceByStep
                // with the price step and decimal count, using true for the buy side and false for
                // the sell side. An empty field shows "--", and the "----" placeholder is shown
                // unchanged. With a mode other than 0 to 2, both prices stay empty and show "--".
                if (tradeOrderManager.mbIsChaoYiUse) {
                    String buyOrderPriceStr = "";
                    String sellOrderPriceStr = "";
                    if (tradeOrderManager.mSellWTPriceMode == 0) {
                        buyOrderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                        sellOrderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                    } else if (tradeOrderManager.mSellWTPriceMode == 1) {
                        buyOrderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                        sellOrderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                    } else if (tradeOrderManager.mSellWTPriceMode == 2) {
                        buyOrderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                        sellOrderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                    }

                    if (!buyOrderPriceStr.isEmpty()) {
                        if (!buyOrderPriceStr.equalsIgnoreCase("----")) {
                            buyOrderPriceStr = PbViewTools.getPriceByStep(buyOrderPriceStr, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen);
                        }
                    } else {
                        buyOrderPriceStr = "--";
                    }

                    if (!sellOrderPriceStr.isEmpty()) {
                        if (!sellOrderPriceStr.equalsIgnoreCase("----")) {
                            sellOrderPriceStr = PbViewTools.getPriceByStep(sellOrderPriceStr, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen);
                        }
                    } else {
                        sellOrderPriceStr = "--";
                    }

                    String shownBuyPrice = tvBuyPriceOnTheBtn.getText().toString();
                    String shownSellPrice = tvSellPriceOnTheBtn.getText().toString();
                    if (!shownBuyPrice.equalsIgnoreCase(buyOrderPriceStr)) {
                        tvBuyPriceOnTheBtn.setText(buyOrderPriceStr);
                    }
                    if (!shownSellPrice.equalsIgnoreCase(sellOrderPriceStr)) {
                        tvSellPriceOnTheBtn.setText(sellOrderPriceStr);
                    }

                    if (!isRefresh) {
                        if (tradeOrderManager.mStatusPC == 3) {
                            tvClosePriceOnTheBtn.setText("----");
                        } else {
                            tvClosePriceOnTheBtn.setText("无仓位");
                        }
                    }
                    if (tradeOrderManager.mStatusPC == 1) {
                        tvClosePriceOnTheBtn.setText(buyOrderPriceStr);
                    } else if (tradeOrderManager.mStatusPC == 2) {
                        tvClosePriceOnTheBtn.setText(sellOrderPriceStr);
                    } else if (tradeOrderManager.mStatusPC == 4) {
                        tvClosePriceOnTheBtn.setText(sellOrderPriceStr);
                        tvCloseExtPriceOnTheBtn.setText(buyOrderPriceStr);
                    }
                } else {
                    // Modes outside 0 to 2 without ChaoYi show the single price from
                    // getPriceEditContent on both buttons, or "--" when it is empty; for mode -1
                    // that is the typed price.
                    String orderPriceStr = getPriceEditContent(tradeOrderManager.mMMLB);
                    if (orderPriceStr.isEmpty()) {
                        orderPriceStr = "--";
                    }
                    tvBuyPriceOnTheBtn.setText(orderPriceStr);
                    tvSellPriceOnTheBtn.setText(orderPriceStr);

                    if (!isRefresh) {
                        if (tradeOrderManager.mStatusPC == 3) {
                            tvClosePriceOnTheBtn.setText("----");
                        } else {
                            tvClosePriceOnTheBtn.setText("无仓位");
                        }
                    }

                    // Both single-side statuses close at the one shared price.
                    if (tradeOrderManager.mStatusPC == 1
                            || tradeOrderManager.mStatusPC == 2) {
                        tvClosePriceOnTheBtn.setText(orderPriceStr);
                    } else if (tradeOrderManager.mStatusPC == 4) {
                        tvClosePriceOnTheBtn.setText(orderPriceStr);
                        tvCloseExtPriceOnTheBtn.setText(orderPriceStr);
                    }
                }
            }
        }

        // The close buttons accept taps only when mStatusInCC is non-zero, and their colours are
        // updated straight after to match.
        if (!isRefresh) {
            rlBtnClose.setEnabled(tradeOrderManager.mStatusInCC != 0);
            rlBtnClose.setClickable(tradeOrderManager.mStatusInCC != 0);
            setCloseBtnEnableColors();

            rlBtnClose_ext.setEnabled(tradeOrderManager.mStatusInCC != 0);
            rlBtnClose_ext.setClickable(tradeOrderManager.mStatusInCC != 0);
            setCloseExtBtnEnableColors();
        }

        // The quantity labels update only on a full update, while the margin label updates on
        // refresh as well.
        if (!isRefresh) {
            updateKMSLView(tradeOrderManager.mKMSL);
        }
        showBaozhengJinView(tradeOrderManager.mOptionData);
    }

    /**
     * Colours follow isEnabled, so call this after the enabled state is set. It writes to
     * tvClosePriceOnTheBtn and tvTradeMethodCloseBtn, which updateOrderPriceBtn resolves.
     */
    protected void setCloseBtnEnableColors() {
        if (rlBtnClose.isEnabled()) {
            rlBtnClose.setBackgroundColor("c_6_3");
            tvClosePriceOnTheBtn.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
            tvTradeMethodCloseBtn.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        } else {
            rlBtnClose.setBackgroundColor("c_4_18");
            tvClosePriceOnTheBtn.setTextColor(PbThemeManager.getInstance().getColorById("c_1_9"));
            tvTradeMethodCloseBtn.setTextColor(PbThemeManager.getInstance().getColorById("c_1_9"));
        }
    }

    /**
     * Same rule for the second close button and its two text views.
     */
    protected void setCloseExtBtnEnableColors() {
        if (rlBtnClose_ext.isEnabled()) {
            rlBtnClose_ext.setBackgroundColor("c_6_3");
            tvCloseExtPriceOnTheBtn.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
            tvTradeMethodCloseExtBtn.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        } else {
            rlBtnClose_ext.setBackgroundColor("c_4_18");
            tvCloseExtPriceOnTheBtn.setTextColor(PbThemeManager.getInstance().getColorById("c_1_9"));
            tvTradeMethodCloseExtBtn.setTextColor(PbThemeManager.getInstance().getColorById("c_1_9"));
        }
    }

    /**
     * Price for one side of an order, from the price mode and the ChaoYi flag. Mode -1 without
     * ChaoYi returns the text typed into the price box. ChaoYi with mode 0 or 2 takes field 73 for
     * a buy and 72 for a sell, falling back to the other when the field is empty, the placeholder
     * or contains "--", then applies getPriceByStep; mode 1 uses field 5 with field 73 as
     * fallback. Without ChaoYi the same fields come back unrounded, and modes 3 and 4 return
     * fields 70 and 71. Other modes return "".
     */
    public String getPriceEditContent(char orderType, boolean isBuy) {

        String orderPriceStr = "";
        if (tradeOrderManager.mOptionData == null) {
            return "";
        }
        // Mode -1 and ChaoYi share this branch; the inner test separates them.
        if (tradeOrderManager.mSellWTPriceMode == -1 || tradeOrderManager.mbIsChaoYiUse) {
            if (tradeOrderManager.mbIsChaoYiUse) {
                if (tradeOrderManager.mSellWTPriceMode == 0 || tradeOrderManager.mSellWTPriceMode == 2) {
                    if (isBuy) {
                        String priceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                        if (priceStr.isEmpty() || priceStr.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) || priceStr.contains("--")) {
                            priceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                        }
                        orderPriceStr = PbViewTools.getPriceByStep(priceStr, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen);
                    } else {
                        String priceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                        if (priceStr.isEmpty() || priceStr.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) || priceStr.contains("--")) {
                            priceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                        }
                        orderPriceStr = PbViewTools.getPriceByStep(priceStr, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen);
                    }

                } else if (tradeOrderManager.mSellWTPriceMode == 1) {
                    String priceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                    if (priceStr.isEmpty() || priceStr.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) || priceStr.contains("--")) {
                        priceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                    }
                    orderPriceStr = PbViewTools.getPriceByStep(priceStr, tradeOrderManager.mMinPriceStep, isBuy, tradeOrderManager.mPriceDotLen);
                }
            } else {
                // The price box text is returned as typed, even when empty.
                orderPriceStr = etTradePrice.getText().toString();
            }
        } else {
            // Reached only without ChaoYi and with a mode other than -1.
            switch (tradeOrderManager.mSellWTPriceMode) {
                case 0:
                case 2: {
                    etTradePrice.getText().toString();
                    if (isBuy) {
                        orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                        if (orderPriceStr.isEmpty() || orderPriceStr.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) || orderPriceStr.contains("--")) {
                            orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                        }
                    } else {
                        orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                        if (orderPriceStr.isEmpty() || orderPriceStr.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) || orderPriceStr.contains("--")) {
                            orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                        }
                    }
                    break;
                }
                case 1:
                    orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                    if (orderPriceStr.isEmpty() || orderPriceStr.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) || orderPriceStr.contains("--")) {
                        orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                    }
                    break;
                // Modes 3 and 4 have no fallback, so an empty limit field gives an empty price.
                case 3:
                    orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 70);
                    break;
                case 4:
                    orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 71);
                    break;
                default:
                    break;
            }
        }
        return orderPriceStr;
    }

    /**
     * Order price chosen by orderType. It returns "" when both option records are missing or the
     * mode is 33. orderType '1' takes the field the sell button shows in the same mode, and any
     * other value takes the buy button's field. With ChaoYi the price is step-adjusted (false for
     * '1', true otherwise), and a null, empty or "----" field becomes "0". Without ChaoYi fields
     * come back raw with no fallback, mode -1 returns the typed price, and an unlisted mode
     * returns the string resource IDS_QHShiJiaWeitTuo.
     */
    public String getPriceEditContent(char orderType) {

        String orderPriceStr = "";
        if (tradeOrderManager.mOptionData == null) {
            if (tradeOrderManager.mTradeOptionData == null) {
                return "";
            }
        }
        // Mode 33 is checked before anything else, so it gives "" even with ChaoYi on.
        if (tradeOrderManager.mSellWTPriceMode == 33) {
            orderPriceStr = "";
            return orderPriceStr;
        }
        if (tradeOrderManager.mSellWTPriceMode == -1 || tradeOrderManager.mbIsChaoYiUse) {
            if (tradeOrderManager.mbIsChaoYiUse) {
                if (tradeOrderManager.mSellWTPriceMode == 0) {
                    // Example in mode 0: '1' reads field 72 and rounds with false, while any other
                    // orderType reads field 73 with true. A ChaoYi mode outside 0 to 2 leaves the
                    // result "".
                    if (orderType == '1') {
                        orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                        if (orderPriceStr == null || orderPriceStr.isEmpty() || orderPriceStr.equalsIgnoreCase("----")) {
                            orderPriceStr = "0";
                        } else {
                            orderPriceStr = PbViewTools.getPriceByStep(orderPriceStr, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen);
                        }
                    } else {
                        orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                        if (orderPriceStr == null || orderPriceStr.isEmpty() || orderPriceStr.equalsIgnoreCase("----")) {
                            orderPriceStr = "0";
                        } else {
                            orderPriceStr = PbViewTools.getPriceByStep(orderPriceStr, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen);
                        }
                    }
                } else if (tradeOrderManager.mSellWTPriceMode == 1) {
                    if (orderType == '1') {
                        orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                        if (orderPriceStr == null || orderPriceStr.isEmpty() || orderPriceStr.equalsIgnoreCase("----")) {
                            orderPriceStr = "0";
                        } else {
                            orderPriceStr = PbViewTools.getPriceByStep(orderPriceStr, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen);
                        }
                    } else {
                        orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                        if (orderPriceStr == null || orderPriceStr.isEmpty() || orderPriceStr.equalsIgnoreCase("----")) {
                            orderPriceStr = "0";
                        } else {
                            orderPriceStr = PbViewTools.getPriceByStep(orderPriceStr, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen);
                        }
                    }
                } else if (tradeOrderManager.mSellWTPriceMode == 2) {
                    if (orderType == '1') {
                        orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                        if (orderPriceStr == null || orderPriceStr.isEmpty() || orderPriceStr.equalsIgnoreCase("----")) {
                            orderPriceStr = "0";
                        } else {
                            orderPriceStr = PbViewTools.getPriceByStep(orderPriceStr, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen);
                        }
                    } else {
                        orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                        if (orderPriceStr == null || orderPriceStr.isEmpty() || orderPriceStr.equalsIgnoreCase("----")) {
                            orderPriceStr = "0";
                        } else {
                            orderPriceStr = PbViewTools.getPriceByStep(orderPriceStr, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen);
                        }
                    }
                }
            } else {
                orderPriceStr = etTradePrice.getText().toString();
            }
        } else {
            switch (tradeOrderManager.mSellWTPriceMode) {
                case 0: {
                    etTradePrice.getText().toString();
                    if (orderType == '1') {
                        orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                    } else {
                        orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                    }
                    break;
                }
                case 1:
                    orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                    break;
                case 2:
                    if (orderType == '1') {
                        orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                    } else {
                        orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                    }
                    break;
                case 3:
                    orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 70);
                    break;
                case 4:
                    orderPriceStr = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 71);
                    break;
                // Any mode not listed above, other than -1, ends here.
                default:
                    orderPriceStr = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
                    break;
            }
        }
        return orderPriceStr;
    }

    /**
     * The price step buttons are enabled and disabled together.
     */
    public void setPriceAddAndMinusBtnEnable(boolean enable) {
        getReducePriceBtn().setEnabled(enable);
        getAddPriceBtn().setEnabled(enable);
    }

    /**
     * The quantity step buttons are enabled and disabled together.
     */
    public void setAmountAddAndMinusBtnEnable(boolean enable) {
        getReduceAmountBtn().setEnabled(enable);
        getAddAmountBtn().setEnabled(enable);
    }

    /**
     * Limit-up label, written by updateLimitPriceViews and recoloured in onThemeChanged.
     */
    public PbTextView getTVUpper() {
        if (tvUpper == null) {
            tvUpper = (PbTextView) findViewById(R.id.tv_upper);
        }
        return tvUpper;
    }

    public PbTextView getTVLower() {
        if (tvLower == null) {
            tvLower = (PbTextView) findViewById(R.id.tv_lower);
        }
        return tvLower;
    }

    public PbTextView getTVBZJ() {
        if (tvBZJ == null) {
            tvBZJ = (PbTextView) findViewById(R.id.tv_bzj);
        }
        return tvBZJ;
    }


    /**
     * In two-key mode this tag reads either a buy-open cap or a buy-close count, depending on the
     * branch taken in updateKMSLView.
     */
    public TextView getTv2KeysBuyOrOffsetAmountTag() {
        if (tv2KeysBuyOrOffsetAmountTag == null) {
            tv2KeysBuyOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_tag);
        }
        return tv2KeysBuyOrOffsetAmountTag;
    }

    public TextView getTv2KeysBuyOrOffsetAmount() {
        if (tv2KeysBuyOrOffsetAmount == null) {
            tv2KeysBuyOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy);
        }
        return tv2KeysBuyOrOffsetAmount;
    }

    private TextView getTv3KeysBuyAmount() {
        if (tv3keysBuyAmount == null) {
            tv3keysBuyAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_3keys);
        }
        return tv3keysBuyAmount;
    }

    private TextView getTv3KeysSellAmount() {
        if (tv3keysSellAmount == null) {
            tv3keysSellAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_3keys);
        }
        return tv3keysSellAmount;
    }

    private TextView getTv3KeysOffsetAmount() {
        if (tv3keysOffsetAmount == null) {
            tv3keysOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_offset_3keys);
        }
        return tv3keysOffsetAmount;
    }

    private TextView getTv3KeysOffsetExtAmount() {
        if (tv3keysOffsetExtAmount == null) {
            tv3keysOffsetExtAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_offset_ext_3keys);
        }
        return tv3keysOffsetExtAmount;
    }

    private TextView getTv2KeysSellOrOffsetAmountTag() {
        if (tv2KeysSellOrOffsetAmountTag == null) {
            tv2KeysSellOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_tag);
        }
        return tv2KeysSellOrOffsetAmountTag;
    }

    private TextView getTv2KeysSellOrOffsetAmount() {
        if (tv2KeysSellOrOffsetAmount == null) {
            tv2KeysSellOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell);
        }
        return tv2KeysSellOrOffsetAmount;
    }

    /**
     * Fills the available-quantity labels. Entries 0 and 2 of arrKMSL are the buy-open and
     * sell-open caps, and a negative entry leaves its label unchanged. Close counts come from
     * getPingArray, which the local names read as close-short, close-long, close-short today and
     * close-long today. Key mode 1, per getKeyMode, uses the three-key labels and mStatusPC. Other
     * modes use the two-key pair, driven by mStatusInCC in auto mode and by the selected
     * transaction type in manual mode. The method returns early with no contract or no holding
     * list.
     */
    public void updateKMSLView(int[] arrKMSL) {

        if (tradeOrderManager.mOptionData == null) {
            return;
        }
        if (tradeOrderManager.mListData_CC == null) {
            return;
        }
        // The two wrapper fields are read directly, so delayedInit must have run.
        if (tradeOrderManager.getKeyMode() == 1) {
            rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.VISIBLE);
            rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.GONE);

            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.GONE);
            getTv2KeysBuyOrOffsetAmount().setVisibility(View.GONE);

            getTv2KeysSellOrOffsetAmountTag().setVisibility(View.GONE);
            getTv2KeysSellOrOffsetAmount().setVisibility(View.GONE);

            getTv3KeysBuyAmount().setVisibility(View.VISIBLE);
            getTv3KeysSellAmount().setVisibility(View.VISIBLE);
            getTv3KeysOffsetAmount().setVisibility(View.VISIBLE);
            getTv3KeysOffsetAmount().setVisibility(View.VISIBLE);
            getTv3KeysOffsetExtAmount().setVisibility(View.GONE);

            // With no holdings the close label reads "可平 ----".
            if (tradeOrderManager.mStatusInCC == 0) {
                getTv3KeysOffsetAmount().setText("可平 ----");
                if (arrKMSL[0] >= 0) {
                    getTv3KeysBuyAmount().setVisibility(View.VISIBLE);
                    String numStr = PbSTD.IntToString(arrKMSL[0]);
                    getTv3KeysBuyAmount().setText("可买开<=" + numStr);
                }

                if (arrKMSL[2] >= 0) {
                    getTv3KeysSellAmount().setVisibility(View.VISIBLE);
                    String numStr = PbSTD.IntToString(arrKMSL[2]);
                    getTv3KeysSellAmount().setText("可卖开<=" + numStr);
                }
            } else {
                // Indexes 0 to 3 are read, so the array needs at least four entries.
                int[] pingKeysNum = tradeOrderManager.getPingArray();
                int nCanPingKong = pingKeysNum[0];
                int nCanPingDuo = pingKeysNum[1];
                int nCanToDayPingKong = pingKeysNum[2];
                int nCanTodayPingDuo = pingKeysNum[3];

                if (arrKMSL[0] >= 0) {
                    getTv3KeysBuyAmount().setVisibility(View.VISIBLE);
                    String numStr = PbSTD.IntToString(arrKMSL[0]);
                    getTv3KeysBuyAmount().setText("可买开<=" + numStr);
                }

                if (arrKMSL[2] >= 0) {
                    getTv3KeysSellAmount().setVisibility(View.VISIBLE);
                    String numStr = PbSTD.IntToString(arrKMSL[2]);
                    getTv3KeysSellAmount().setText("可卖开<=" + numStr);
                }

                if (tradeOrderManager.mStatusPC == 3 || tradeOrderManager.mStatusPC == 0) {
                    getTv3KeysOffsetAmount().setText("可平 ----");
                } else if (tradeOrderManager.mStatusPC == 1) {
                    // mIsJC switches to the today counts. Example: status 1, mIsJC false and
                    // counts {2,5,0,1} show "可平空 2".
                    if (tradeOrderManager.mIsJC) {
                        String numStr = PbSTD.IntToString(nCanToDayPingKong);
                        getTv3KeysOffsetAmount().setText("平空(今) " + numStr);
                    } else {
                        String numStr = PbSTD.IntToString(nCanPingKong);
                        getTv3KeysOffsetAmount().setText("可平空 " + numStr);
                    }
                } else if (tradeOrderManager.mStatusPC == 2) {
                    if (tradeOrderManager.mIsJC) {
                        String numStr = PbSTD.IntToString(nCanTodayPingDuo);
                        getTv3KeysOffsetAmount().setText("平多(今) " + numStr);
                    } else {
                        String numStr = PbSTD.IntToString(nCanPingDuo);
                        getTv3KeysOffsetAmount().setText("可平多 " + numStr);
                    }
                } else if (tradeOrderManager.mStatusPC == 4) {
                    getTv3KeysOffsetExtAmount().setVisibility(View.VISIBLE);
                    if (tradeOrderManager.mIsJC) {
                        String numStr = PbSTD.IntToString(nCanTodayPingDuo);
                        getTv3KeysOffsetAmount().setText("平多(今) " + numStr);
                        numStr = PbSTD.IntToString(nCanToDayPingKong);
                        getTv3KeysOffsetExtAmount().setText("平空(今) " + numStr);
                    } else {
                        String numStr = PbSTD.IntToString(nCanPingDuo);
                        getTv3KeysOffsetAmount().setText("可平多 " + numStr);
                        numStr = PbSTD.IntToString(nCanPingKong);
                        getTv3KeysOffsetExtAmount().setText("可平空 " + numStr);
                    }
                } else {
                    getTv3KeysOffsetAmount().setText("可平 ----");
                }
            }
        } else {
            rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.GONE);
            rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.VISIBLE);
            getTv3KeysBuyAmount().setVisibility(View.GONE);
            getTv3KeysSellAmount().setVisibility(View.GONE);
            getTv3KeysOffsetAmount().setVisibility(View.GONE);
            getTv3KeysOffsetExtAmount().setVisibility(View.GONE);

            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
            getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);

            getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
            getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);
            // Auto mode picks the labels from the holding status and adds the today and older
            // counts together.
            if (tradeOrderManager.mbTradeModeAuto) {
                if (tradeOrderManager.mStatusInCC == 0) {
                    if (arrKMSL[0] >= 0) {
                        getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);

                        String numStr = PbSTD.IntToString(arrKMSL[0]);
                        getTv2KeysBuyOrOffsetAmountTag().setText("可买开<=");
                        getTv2KeysBuyOrOffsetAmount().setText(numStr);
                    }
                    if (arrKMSL[2] >= 0) {
                        getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);

                        String numStr = PbSTD.IntToString(arrKMSL[2]);
                        getTv2KeysSellOrOffsetAmountTag().setText("可卖开<=");
                        getTv2KeysSellOrOffsetAmount().setText(numStr);
                    }
                } else {
                    int[] pingKeysNum = tradeOrderManager.getPingArray();
                    int nCanPingKong = pingKeysNum[0];
                    int nCanPingDuo = pingKeysNum[1];
                    int nCanToDayPingKong = pingKeysNum[2];
                    int nCanTodayPingDuo = pingKeysNum[3];

                    // Example for status 3: counts {2,5,1,3} give buy-close 3 (2 plus 1) and
                    // sell-close 8 (5 plus 3).
                    if (tradeOrderManager.mStatusInCC == 3) {
                        getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);

                        getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);
                        String numStr = PbSTD.IntToString(nCanPingKong + nCanToDayPingKong);
                        getTv2KeysBuyOrOffsetAmountTag().setText("可买平");
                        getTv2KeysBuyOrOffsetAmount().setText(numStr);
                        numStr = PbSTD.IntToString(nCanPingDuo + nCanTodayPingDuo);
                        getTv2KeysSellOrOffsetAmountTag().setText("可卖平");
                        getTv2KeysSellOrOffsetAmount().setText(numStr);
                    } else if (tradeOrderManager.mStatusInCC == 1
                            || tradeOrderManager.mStatusInCC == 13) {
                        getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.GONE);
                        getTv2KeysBuyOrOffsetAmount().setVisibility(View.GONE);

                        getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);
                        String numStr = PbSTD.IntToString(nCanPingDuo + nCanTodayPingDuo);
                        getTv2KeysSellOrOffsetAmountTag().setText("可卖平");
                        getTv2KeysSellOrOffsetAmount().setText(numStr);
                    } else if (tradeOrderManager.mStatusInCC == 2
                            || tradeOrderManager.mStatusInCC == 14) {
                        getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);

                        getTv2KeysSellOrOffsetAmountTag().setVisibility(View.GONE);
                        getTv2KeysSellOrOffsetAmount().setVisibility(View.GONE);
                        String numStr = PbSTD.IntToString(nCanPingKong + nCanToDayPingKong);
                        getTv2KeysBuyOrOffsetAmountTag().setText("可买平");
                        getTv2KeysBuyOrOffsetAmount().setText(numStr);
                    }
                }
            } else {
                // Manual open mode drops the "开" from the tag when the foreign-market login is
                // active.
                if (tradeOrderManager.m2Key3CheckModule == 201) { //加仓
                    if (arrKMSL[0] >= 0) {
                        getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);

                        String numStr = PbSTD.IntToString(arrKMSL[0]);
                        if (PbGlobalData.getInstance().isWPLogin()) {
                            getTv2KeysBuyOrOffsetAmountTag().setText("可买<=");
                        } else {
                            getTv2KeysBuyOrOffsetAmountTag().setText("可买开<=");
                        }
                        getTv2KeysBuyOrOffsetAmount().setText(numStr);
                    }
                    if (arrKMSL[2] >= 0) {
                        getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);

                        String numStr = PbSTD.IntToString(arrKMSL[2]);
                        if (PbGlobalData.getInstance().isWPLogin()) {
                            getTv2KeysSellOrOffsetAmountTag().setText("可卖<=");
                        } else {
                            getTv2KeysSellOrOffsetAmountTag().setText("可卖开<=");
                        }
                        getTv2KeysSellOrOffsetAmount().setText(numStr);
                    }
                } else {
                    int[] pingKeysNum = tradeOrderManager.getPingArray();
                    int nCanPingKong = pingKeysNum[0];
                    int nCanPingDuo = pingKeysNum[1];
                    int nCanToDayPingKong = pingKeysNum[2];
                    int nCanTodayPingDuo = pingKeysNum[3];
                    // Manual close uses only the non-today counts, and close-today (203) uses only
                    // the today counts.
                    if (tradeOrderManager.m2Key3CheckModule == 202) { //平仓
                        getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);

                        getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);
                        getTv2KeysBuyOrOffsetAmountTag().setText("可买平");
                        getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(nCanPingKong));
                        getTv2KeysSellOrOffsetAmountTag().setText("可卖平");
                        getTv2KeysSellOrOffsetAmount().setText(PbSTD.IntToString(nCanPingDuo));
                    } else if (tradeOrderManager.m2Key3CheckModule == 203) { //平今
                        getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);

                        getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);
                        getTv2KeysBuyOrOffsetAmountTag().setText("可买平今");
                        getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(nCanToDayPingKong));
                        getTv2KeysSellOrOffsetAmountTag().setText("可卖平今");
                        getTv2KeysSellOrOffsetAmount().setText(PbSTD.IntToString(nCanTodayPingDuo));
                    }
                }
            }
        }
    }

    /**
     * Zeros the first four entries of the manager's open and close quantity arrays when they
     * exist, and puts placeholder text in all eight quantity labels. The lookups are inlined, so
     * this works before delayedInit. The second offset row stays hidden until updateKMSLView shows
     * it for status 4.
     */
    public void initKMSLAmount() {
        if (tradeOrderManager.mKMSL != null) {
            tradeOrderManager.mKMSL[0] = 0;
            tradeOrderManager.mKMSL[1] = 0;
            tradeOrderManager.mKMSL[2] = 0;
            tradeOrderManager.mKMSL[3] = 0;
        }

        if (tradeOrderManager.mKePingSL != null) {
            tradeOrderManager.mKePingSL[0] = 0;
            tradeOrderManager.mKePingSL[1] = 0;
            tradeOrderManager.mKePingSL[2] = 0;
            tradeOrderManager.mKePingSL[3] = 0;
        }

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

        if (tv3keysBuyAmount == null) {
            tv3keysBuyAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_3keys);
        }

        if (tv3keysSellAmount == null) {
            tv3keysSellAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_3keys);
        }

        if (tv3keysOffsetAmount == null) {
            tv3keysOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_offset_3keys);
        }

        if (tv3keysOffsetExtAmount == null) {
            tv3keysOffsetExtAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_offset_ext_3keys);
        }

        String nil = getResources().getString(R.string.IDS_QH_NULL);
        if (PbGlobalData.getInstance().isWPLogin()) {
            tv2KeysBuyOrOffsetAmountTag.setText("可买<=");
            tv2KeysSellOrOffsetAmountTag.setText("可卖<=");
        } else {
            tv2KeysBuyOrOffsetAmountTag.setText("可买开<=");
            tv2KeysSellOrOffsetAmountTag.setText("可卖开<=");
        }

        tv2KeysBuyOrOffsetAmount.setText(nil);
        tv2KeysSellOrOffsetAmount.setText(nil);

        tv3keysSellAmount.setText("可卖开<=" + nil);
        tv3keysBuyAmount.setText("可买开<=" + nil);
        tv3keysOffsetAmount.setText("可平  " + nil);
        tv3keysOffsetExtAmount.setText("可平  " + nil);
        tv3keysOffsetExtAmount.setVisibility(View.GONE);
    }

    /**
     * Uses the first character of tbbz, so tbbz must not be empty.
     */
    private void setTaobaoViewFromString(PbStockRecord record, String tbbz) {
        setTaobaoView(record, tbbz.charAt(0));
    }

    /**
     * Hides the flag and resets the stored flag to '1', the value labelled 投机 (speculation).
     */
    public void hideTaobaoView() {
        tv_spec_flag.setVisibility(View.GONE);
        tradeOrderManager.mTbbz = String.valueOf('1');
    }

    /**
     * Shows the hedge flag only when there is a contract and the "ISQHTaoBaoConfirm" preference is
     * on (default off). '2' reads 套利 (arbitrage), '3' reads 保值 (hedging), and any other value
     * reads 投机.
     */
    protected void setTaobaoView(PbStockRecord record, char tbbz) {
        if (record == null) {
            tv_spec_flag.setVisibility(View.GONE);
            return;
        }
        if (!isTaobaoConfirmEnabled()) {
            tv_spec_flag.setVisibility(View.GONE);
            return;
        }

        tv_spec_flag.setVisibility(View.VISIBLE);
        if (tbbz == '2') {
            tv_spec_flag.setText("套利");
        } else if (tbbz == '3') {
            tv_spec_flag.setText("保值");
        } else {
            tv_spec_flag.setText("投机");
        }
    }

    private boolean isTaobaoConfirmEnabled() {
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "ISQHTaoBaoConfirm", false);
    }

    /**
     * Opens the hedge-flag picker with the current flag preselected; without a contract nothing
     * opens.
     */
    private void showTaobaoSelectionDialog() {
        if (tradeOrderManager.mOptionData == null) {
            return;
        }

        new PbSelectionDialog(mActivity).builder()
                .setListData(buildSelectionItems(tradeOrderManager.mOptionData.MarketID))
                .setSelection(createSelectionItem(tradeOrderManager.mTbbz.charAt(0)))
                .setOnItemClickListener((item, position) -> onSelectionItemChosen(item, position))
                .show();
    }

    private void onSelectionItemChosen(PbSelectionDialog.SelectionItem selectedItem, int selectedIndex) {
        applyTaobaoSelection(selectedItem);
    }

    /**
     * Stores the picked id as the new flag string, then redraws the flag label and the quantity
     * labels.
     */
    private void applyTaobaoSelection(PbSelectionDialog.SelectionItem selectedItem) {
        tradeOrderManager.mTbbz = selectedItem.id;
        PbLog.d("TaoBao", "on selection dialog tbbz change:" + tradeOrderManager.mTbbz);
        setTaobaoViewFromString(tradeOrderManager.mOptionData, tradeOrderManager.mTbbz);
        updateKMSLView(tradeOrderManager.mKMSL);
    }

    /**
     * Speculation and hedging are always listed, and arbitrage only when
     * PbDataTools.isSupportArbitrage accepts the market, giving the order 1, 3, then 2.
     */
    private ArrayList<PbSelectionDialog.SelectionItem> buildSelectionItems(int optionMarketId) {
        ArrayList<PbSelectionDialog.SelectionItem> items = new ArrayList<>();
        items.add(createSelectionItem('1'));
        items.add(createSelectionItem('3'));
        if (PbDataTools.isSupportArbitrage(optionMarketId)) {
            items.add(createSelectionItem('2'));
        }

        return items;
    }

    /**
     * Unknown codes map to the speculation item, so an unexpected stored value preselects
     * speculation.
     */
    private PbSelectionDialog.SelectionItem createSelectionItem(char tbbz) {
        if (tbbz == '2') {
            return new PbSelectionDialog.SelectionItem("套利", String.valueOf('2'));
        } else if (tbbz == '3') {
            return new PbSelectionDialog.SelectionItem("保值", String.valueOf('3'));
        } else {
            return new PbSelectionDialog.SelectionItem("投机", String.valueOf('1'));
        }
    }

    private PbSelectionDialog.SelectionItem getDefaultSelectionItem() {
        return createSelectionItem('1');
    }

    /**
     * The debug log reads element 0, so an empty list from getTradeBottoms throws here.
     */
    public ArrayList<PbTradeBottomTagUtils.BottomTag> getBottomTextList() {
        ArrayList<PbTradeBottomTagUtils.BottomTag> tagList = PbTradeBottomTagUtils.getTradeBottoms();
        PbLog.d("PbQuickTrade", " trade order view holder get bottom list:" + tagList.get(0).name);

        return tagList;
    }

    /**
     * Resets to no contract. The manager's record and trade item are cleared before the buttons
     * are disabled, and the hedge flag falls back to '1'.
     */
    public void clearTradeOption() {
        getContractName().setText("");
        tradeOrderManager.mOptionData = null;
        tradeOrderManager.convertToTradeItem(null);
        setTransTypeChecked(201);
        setOrderBtnEnable(false);
        setPriceAddAndMinusBtnEnable(false);
        setAmountAddAndMinusBtnEnable(false);
        setTASView(null);
        hideTaobaoView();
    }

    /**
     * Handles only the clear-contract button.
     */
    @Override
    public void onClick(View v) {
        if (v == getClearTextBtn()) {
            clearTradeOption();
        }
    }

    /**
     * clearCheck leaves no radio checked, and the drawable refresh makes the backgrounds match.
     */
    private void clearTransTypeCheck(RadioGroup group) {
        if (group == null) {
            return;
        }
        group.clearCheck();
        refreshRadioButtons(group);
    }

    /**
     * Makes each radio button re-evaluate its state-based background and text colour.
     */
    private void refreshRadioButtons(RadioGroup radioGroup) {
        if (radioGroup == null) {
            return;
        }
        if (radioGroup.getChildCount() < 0) {
            return;
        }
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                view.refreshDrawableState();
            }
        }
    }

    public PbRelativeLayout getRLTabLayout() {
        if (rlTabLayout == null) {
            rlTabLayout = (PbRelativeLayout) findViewById(R.id.rl_tab_layout);
        }
        return rlTabLayout;
    }

    public PbTabLayout getTabLayout() {
        if (tabLayout == null) {
            tabLayout = (PbTabLayout) findViewById(R.id.pb_bottom_tag_tab_layout);
        }
        return tabLayout;
    }

    /**
     * Reads fields assigned in delayedInit.
     */
    public void showArrow(boolean showLeftArrow, boolean showRightArrow) {
        pb_market_left_arrow.setVisibility(showLeftArrow ? View.VISIBLE : View.GONE);
        pb_market_right_arrow.setVisibility(showRightArrow ? View.VISIBLE : View.GONE);
    }

    public PbViewPager getViewPager() {
        if (viewPager == null) {
            viewPager = (PbViewPager) findViewById(R.id.pb_bottom_view_pager);
        }
        return viewPager;
    }

    /**
     * Shown only when type is 0 and at least one count is positive. tjdCount 2 with zszyCount 1 gives
     * "有2个条件单、1个止损止盈正在进行中". The close listener is set again on every call that shows the bar.
     */
    public void setConditionAlertViewParVisible(int type, int tjdCount, int zszyCount) {
        // If any of the three alert views is missing, all three are looked up again.
        if (conditionAlertView == null || conditionAlertMsgView == null || conditionAlertCloseView == null) {
            conditionAlertView = findViewById(R.id.pb_iv_rl_condition_attention_par);
            conditionAlertMsgView = (TextView) findViewById(R.id.pb_tv_qh_condition_attention_msg);
            conditionAlertCloseView = findViewById(R.id.pb_iv_qh_condition_attention_close);
        }

        if (type == 0 && (tjdCount + zszyCount) > 0) {
            conditionAlertView.setVisibility(View.VISIBLE);
        } else {
            conditionAlertView.setVisibility(View.GONE);
            return;
        }

        conditionAlertCloseView.setOnClickListener(v -> {
            conditionAlertView.setVisibility(View.GONE);
        });
        setConditionAlertTheme();
        String content = "";
        // Example: 0 condition orders and 3 stop orders show "有3个止损止盈正在进行中".
        if (tjdCount > 0 && zszyCount > 0) {
            content = String.format("有%d个条件单、%d个止损止盈正在进行中", tjdCount, zszyCount);
        } else if (tjdCount > 0 && zszyCount == 0) {
            content = String.format("有%d个条件单正在进行中", tjdCount);
        } else if (zszyCount > 0 && tjdCount == 0) {
            content = String.format("有%d个止损止盈正在进行中", zszyCount);
        }
        conditionAlertMsgView.setText(content);
    }

    /**
     * Reads the alert views directly, so setConditionAlertViewParVisible must already have
     * resolved them.
     */
    public void setConditionAlertTheme() {
        conditionAlertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_8_16"));
        conditionAlertMsgView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_28"));
    }

    /**
     * Cached lookup shared with setConditionAlertViewParVisible.
     */
    public View getConditionAlertView() {
        if (conditionAlertView == null) {
            conditionAlertView = findViewById(R.id.pb_iv_rl_condition_attention_par);
        }
        return conditionAlertView;
    }

    /**
     * Also fires for check calls from setTradeManagementMode and setTransTypeChecked, and for
     * clearCheck with an id of -1, which matches no branch. The count flag is first reset to true,
     * then set false for close and close-today. Each branch stores its type in m2Key3CheckModule
     * and redraws the quantity labels.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateCountKeyboardEnabled(true);
        // Compares against the cached field, so delayedInit or getRgTransType must have run for
        // any branch to match.
        if (group == rgTransType) {
            if (checkedId == R.id.rb_open_pos) {
                getTransTypeDivider1().setVisibility(View.GONE);
                getTransTypeDivider2().setVisibility(View.VISIBLE);

                tradeOrderManager.m2Key3CheckModule = 201;
                updateKMSLView(tradeOrderManager.mKMSL);
            } else if (checkedId == R.id.rb_close_pos) {
                getTransTypeDivider1().setVisibility(View.GONE);
                getTransTypeDivider2().setVisibility(View.GONE);
                tradeOrderManager.m2Key3CheckModule = 202;
                updateKMSLView(tradeOrderManager.mKMSL);
                updateCountKeyboardEnabled(false);
            } else if (checkedId == R.id.rb_close_pos_today) {
                getTransTypeDivider1().setVisibility(View.VISIBLE);
                getTransTypeDivider2().setVisibility(View.GONE);

                tradeOrderManager.m2Key3CheckModule = 203;
                updateKMSLView(tradeOrderManager.mKMSL);
                updateCountKeyboardEnabled(false);
            }
        }
    }

    private boolean isTwoKeysMode() {
        return tradeOrderManager.mKeysMode == 0;
    }

    /**
     * Outside two-key mode the argument is ignored and the flag stays true.
     */
    private void updateCountKeyboardEnabled(boolean bBuy_sellEnabled) {
        if (isTwoKeysMode()) {
            countKeyboardAssetsEnabled = bBuy_sellEnabled;
        } else {
            countKeyboardAssetsEnabled = true;
        }
    }

    /**
     * Read by the count keyboard side of the screen to decide whether it may offer its asset-based
     * options.
     */
    public boolean getCountKeyboardAssetsModeEnable() {
        return countKeyboardAssetsEnabled;
    }

    /**
     * Shows or hides both transaction-type dividers together, as auto mode needs.
     */
    public void setAllTransTypeDividerShown(boolean bShow) {
        int visibility = bShow ? View.VISIBLE : View.GONE;
        getTransTypeDivider1().setVisibility(visibility);
        getTransTypeDivider2().setVisibility(visibility);
    }

    /**
     * Writes the equity text directly, in parallel with updateZJView, which writes to the same
     * view.
     */
    public void setEquity(String equityText) {
        if (equityView == null) {
            equityView = (TextView) findViewById(R.id.tv_equity);
        }
        equityView.setText(equityText);
    }

    public void setAvailableFund(String availableText) {
        if (availableFundView == null) {
            availableFundView = (TextView) findViewById(R.id.tv_avaliable);
        }
        availableFundView.setText(availableText);
    }

    public void setRiskRate(String riskRateText) {
        if (riskRateView == null) {
            riskRateView = (TextView) findViewById(R.id.tv_risk_rate);
        }
        riskRateView.setText(riskRateText);
    }

    /**
     * Unlike getContractName, a first lookup here skips the dropdown setup.
     */
    public void setContractName(String contractName) {
        if (tvContractName == null) {
            tvContractName = (PbAutoCompleteTextView) findViewById(R.id.tv_contract_name);
        }
        tvContractName.setText(contractName);
    }

    public void setNewPrice(String position) {
        if (tvNewPrice == null) {
            tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        }
        tvNewPrice.setText(position);
    }

    public void setNewPriceFloating(String position) {
        if (tvNewPriceFloating == null) {
            tvNewPriceFloating = (TextView) findViewById(R.id.tv_new_floating);
        }
        tvNewPriceFloating.setText(position);
    }

    public void setSellPrice(String position) {
        if (tvSellPrice == null) {
            tvSellPrice = (TextView) findViewById(R.id.tv_sell_price);
        }
        tvSellPrice.setText(position);
    }

    public void setSellQuantity(String position) {
        if (tvSellQuantity == null) {
            tvSellQuantity = (TextView) findViewById(R.id.tv_sell_quantity);
        }
        tvSellQuantity.setText(position);
    }

    public void setBuyQuantity(String position) {
        if (tvBuyQuantity == null) {
            tvBuyQuantity = (TextView) findViewById(R.id.tv_buy_quantity);
        }
        tvBuyQuantity.setText(position);
    }

    /**
     * Switches between key mode 1 and the two-key layout. Key mode 1 hides the transaction row,
     * shows the close buttons, uses the three-key labels and borders the name box. Both modes give
     * the price block and the quantity block weights of 825 and 255. The method then re-applies
     * the transaction type, the close-today state and a full button update, and recomputes the
     * search margin. The wrappers, dividers and close buttons are read from fields, so delayedInit
     * and a prior lookup of the close buttons must have happened.
     */
    public void setTradeKeysMode(int newKeysMode) {
        tradeOrderManager.mKeysMode = newKeysMode;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlPriceAndQuantityWrapper.getLayoutParams();
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) rlAvailableQuantityWrapper.getLayoutParams();

        if (newKeysMode == 1) {
            getContractNameWrapper().setBackground(tvTextViewBorder);
            rightDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            rlTransactionDirection.setVisibility(View.GONE);
            rlBtnClose.setVisibility(View.VISIBLE);
            // The second close button appears only for status 4, where the close buttons read
            // close-long and close-short.
            if (tradeOrderManager.mStatusPC == 4) {
                rlBtnClose_ext.setVisibility(View.VISIBLE);
            } else {
                rlBtnClose_ext.setVisibility(View.GONE);
            }
            rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.GONE);
            rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.VISIBLE);

            // Weights of 825 and 255 split the space about 76% to 24% when these two are the only
            // weighted children.
            layoutParams.weight = 825.0f;
            layoutParams2.weight = 255.0f;

            rlPriceAndQuantityWrapper.setLayoutParams(layoutParams);
            rlAvailableQuantityWrapper.setLayoutParams(layoutParams2);
        } else {
            getContractNameWrapper().setBackground(null);
            rightDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            rlBtnClose.setVisibility(View.GONE);
            rlBtnClose_ext.setVisibility(View.GONE);
            rlTransactionDirection.setVisibility(View.VISIBLE);

            rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.VISIBLE);
            rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.GONE);

            layoutParams.weight = 825.0f;
            layoutParams2.weight = 255.0f;

            rlPriceAndQuantityWrapper.setLayoutParams(layoutParams);
            rlAvailableQuantityWrapper.setLayoutParams(layoutParams2);
        }
        // Re-applies the manager's transaction type, which fires onCheckedChanged in manual mode.
        setTradeManagementMode(tradeOrderManager.m2Key3CheckModule);
        updateCloseTodayBtn();

        updateOrderPriceBtn(false);
        refreshSearchLayoutMarginTop();
    }

    /**
     * Re-runs the layout switch for the current mode and refreshes the drawer menu.
     */
    public void invalidateByCurrentKeysMode() {
        setTradeKeysMode(tradeOrderManager.mKeysMode);

        getDrawerMenu().refreshView();
    }

    /**
     * Places the contract search container at the price row's top, minus the contract divider's
     * height, minus the transaction row and its divider when that row is visible. Example: a price
     * row top of 300, a divider of 2, a bottom divider of 2 and a transaction row of 80 give 300 -
     * 2 - 2 - 80 = 216. Before layout, getTop and the measured heights are 0, so the result is
     * correct only after a layout pass.
     */
    public void refreshSearchLayoutMarginTop() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                getContractNameContainerActual().getLayoutParams();

        // This local shadows the field of the same name.
        View rlTransactionDirection = findViewById(R.id.rl_transaction_type);
        int marginTop = findViewById(R.id.rl_price_quantity).getTop();
        searchLayoutTopMargin = marginTop;
        searchLayoutTopMargin = searchLayoutTopMargin - findViewById(R.id.divider_contract_info).getMeasuredHeight();
        if (rlTransactionDirection.getVisibility() == View.VISIBLE) {
            searchLayoutTopMargin = searchLayoutTopMargin - bottomDivider.getMeasuredHeight();
            searchLayoutTopMargin = searchLayoutTopMargin - rlTransactionDirection.getMeasuredHeight();
        }
        PbLog.d("search layout margin top：" + searchLayoutTopMargin);
        params.topMargin = (int) searchLayoutTopMargin;
        getContractNameContainerActual().setLayoutParams(params);
    }

    /**
     * Applies a transaction type to the radio group. Auto mode clears the selection, disables the
     * row and its buttons, and shows both dividers. Manual mode checks the matching radio (201
     * open, 202 close, 203 close-today, anything else open), which fires onCheckedChanged. It then
     * enables the row and finally stores the value passed in.
     */
    public void setTradeManagementMode(int keysModelTradeType) {
        if (rlTransactionDirection == null) {
            rlTransactionDirection = (RelativeLayout) findViewById(R.id.rl_transaction_type);
        }

        // Reset first; only close and close-today set it false below.
        updateCountKeyboardEnabled(true);

        if (tradeOrderManager.mbTradeModeAuto) {  //程序自动判断
            clearTransTypeCheck(rgTransType);
            rlTransactionDirection.setEnabled(false);
            rlTransactionDirection.setClickable(false);
            setAllTransTypeDividerShown(true);
            setTransTypeEnabled(false);
        } else {
            if (keysModelTradeType == 201) { //开仓
                rgTransType.check(R.id.rb_open_pos);
                rlTransactionDirection.setEnabled(true);
                rlTransactionDirection.setClickable(true);
                setTransTypeEnabled(true);
            } else if (keysModelTradeType == 202) { //平仓
                rgTransType.check(R.id.rb_close_pos);
                rlTransactionDirection.setEnabled(true);
                rlTransactionDirection.setClickable(true);
                setTransTypeEnabled(true);
                updateCountKeyboardEnabled(false);
            } else if (keysModelTradeType == 203) { //平今
                rgTransType.check(R.id.rb_close_pos_today);
                rlTransactionDirection.setEnabled(true);
                rlTransactionDirection.setClickable(true);
                setTransTypeEnabled(true);
                updateCountKeyboardEnabled(false);
            } else {
                rgTransType.check(R.id.rb_open_pos);
                rlTransactionDirection.setEnabled(true);
                rlTransactionDirection.setClickable(true);
                setTransTypeEnabled(true);
            }
            tradeOrderManager.m2Key3CheckModule = keysModelTradeType;
        }
    }

    /**
     * getRgTransType is called to fill rgTransType before the loop.
     */
    private void setTransTypeEnabled(boolean bEnabled) {
        getRgTransType();
        for (int i = 0; i < rgTransType.getChildCount(); i++) {
            rgTransType.getChildAt(i).setEnabled(bEnabled);
        }
    }

    /**
     * Checks a radio and stores its type in manual mode; unknown values select open and store 201.
     * rgTransType is read directly.
     */
    public void setTransTypeChecked(int bLb) {
        if (tradeOrderManager.mbTradeModeAuto) {
            return;
        }
        if (bLb == 201) { //开仓
            rgTransType.check(R.id.rb_open_pos);
            tradeOrderManager.m2Key3CheckModule = 201;
        } else if (bLb == 202) { //平仓
            rgTransType.check(R.id.rb_close_pos);
            tradeOrderManager.m2Key3CheckModule = 202;
        } else if (bLb == 203) { //平今
            rgTransType.check(R.id.rb_close_pos_today);
            tradeOrderManager.m2Key3CheckModule = 203;
        } else {
            rgTransType.check(R.id.rb_open_pos);
            tradeOrderManager.m2Key3CheckModule = 201;
        }
    }

    /**
     * Limits the dropdown to 5 rows, each the height of a search result item.
     */
    public void setupContractNameHeight() {
        int maxItemCount = 5;
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);
        getContractName().setMaxShowCount(maxItemCount);
        getContractName().setItemHeight(itemHeight);
    }

    /**
     * The dropdown anchor, offset and width are set only when this getter does the first lookup.
     * If delayedInit or setContractName has filled the field already, that setup is skipped.
     */
    public PbAutoCompleteTextView getContractName() {
        if (tvContractName == null) {
            tvContractName = (PbAutoCompleteTextView) findViewById(R.id.tv_contract_name);
            tvContractName.setDropDownAnchor(R.id.rl_contract_name_container);
            tvContractName.setPopOffsetTo0();
            tvContractName.setDropDownWidth((int) getResources().getDimension(R.dimen.pb_trade_search_result_total_width));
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
     * A TextWatcher also fires for text set by code, such as the name written in updateHQView.
     */
    public void addOnOptionChooseTextChangeListener(TextWatcher onOptionTextChangedListener) {
        getContractName().addTextChangedListener(onOptionTextChangedListener);
    }

    /**
     * True for any non-empty text, whether or not it is a valid number.
     */
    public boolean hasTradePrice() {
        if (getTradePrice().getText().length() > 0) {
            return true;
        }

        return false;
    }

    public ImageView getClearTextBtn() {
        if (ivClearContract == null) {
            ivClearContract = (ImageView) findViewById(R.id.iv_newtrade_clear_contract_name);
        }
        return ivClearContract;
    }

    public TextView getTASTextBtn() {
        if (tasFlagView == null) {
            tasFlagView = (TextView) findViewById(R.id.tv_tas_flag);
        }
        return tasFlagView;
    }

    /**
     * On finger up, this opens the dropdown when the box has text and its completion flag is set.
     * It lowers the threshold from 100 to 1, blocks the system keyboard and shows the custom
     * letter keyboard at the bottom. The keyboard is reset only on the first tap after a contract
     * load. Returning false lets the view handle the event normally. tvContractName is read
     * directly.
     */
    public void setContractNameOnTouchListener(final PbNewQHStockZMKeyBoard pbQhNewStockZMKeyboard, final Activity context) {
        tvContractName.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (tvContractName.getText().length() != 0 && tvContractName.getCompleteBooleanFlag()) {
                    tvContractName.showDropDown();
                }
                tvContractName.setThreshold(1);
                tvContractName.setInputType(InputType.TYPE_NULL);

                PbTradeDetailUtils.hideSoftInputMethod(tvContractName, context);
                if (needKeyboardReset) {
                    pbQhNewStockZMKeyboard.ResetKeyboard(tvContractName);
                    needKeyboardReset = false;
                }
                tradeOrderManager.mSelfSearch = false;
                pbQhNewStockZMKeyboard.setOutsideTouchable(true);
                pbQhNewStockZMKeyboard.setFocusable(false);
                pbQhNewStockZMKeyboard.showAtLocation((View) findViewById(R.id.rl_newtrade_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
            return false;
        });
    }

    /**
     * Height left for a popup: the display height minus the title bar, account strip, 41 dp, a 10
     * dp margin and the status bar, and minus the keyboard when it is visible. Example at 3 px per
     * dp: 1920 - 144 - 90 - 123 - 30 - 72 = 1461, or 861 with a 600 px keyboard visible.
     */
    public int getPopupHeight(Activity context, boolean isKeyBordVisible, int keyBordHeight) {
        int height = ((WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        int titleheight = getResources().getDimensionPixelSize(R.dimen.pb_public_head_height);

        int marignHead = getResources().getDimensionPixelSize(R.dimen.pb_new_trade_account_status_height);

        int pbAccountCompleteHeight = PbViewTools.dip2px(context, 41f);
        int margin = PbViewTools.dip2px(context, 10f);
        int result = height - titleheight - marignHead - pbAccountCompleteHeight - margin - getStatusBarHeight(context);

        if (isKeyBordVisible) {
            result -= keyBordHeight;
        }
        PbLog.d("getPopupHeight,result=" + result + ",height=" + height + ",titleBarHeight=" + titleheight + ",statusHeight=" + marignHead
                + ",keyBordHeight=" + keyBordHeight + ",pbAccountCompleteHeight=" + pbAccountCompleteHeight + ",margin=" + margin
                + ",statusHeight=" + getStatusBarHeight(context));
        return result;
    }


    /**
     * Looks up the platform dimension named status_bar_height and returns 0 when that identifier
     * is not found.
     */
    public int getStatusBarHeight(Activity context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        PbLog.d("getStatusBarHeight:" + result);
        return result;
    }

    public ViewGroup getAccountNameContainer() {
        if (llAccountContainer == null) {
            llAccountContainer = (LinearLayout) findViewById(R.id.ll_account_name_container);
        }
        return llAccountContainer;
    }

    public View getIvBack() {
        if (ivBack == null) {
            ivBack = (ImageView) findViewById(R.id.iv_back);
        }
        return ivBack;
    }

    public View getIvMenu() {
        if (ivMenu == null) {
            ivMenu = (ImageView) findViewById(R.id.iv_menu);
        }
        return ivMenu;
    }

    public View getIvRefresh() {
        if (ivRefresh == null) {
            ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        }
        return ivRefresh;
    }

    /**
     * Shows the account name in the title bar.
     */
    public void setCurrentUser(String accountName) {
        TextView accountView = getAccountNameView();
        accountView.setText(accountName);
    }

    private TextView getAccountNameView() {
        if (tvAccountName == null) {
            tvAccountName = (TextView) findViewById(R.id.tv_pb_trade_account_name);
        }
        return tvAccountName;
    }

    public DrawerLayout getDrawer() {
        if (drawerLayout == null) {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        }
        return drawerLayout;
    }

    /**
     * Shows the drawer guide once. The "hq_detail_guide" preference under key "10" records whether
     * it was shown, and guidePop.isShowed() is what gets stored, so a guide that did not show is
     * tried again at the next opening. Uses the drawerLayout field, which getDrawer fills in
     * delayedInit.
     */
    protected void showDrawerGuidePop() {
        if (mActivity != null && !mActivity.isFinishing() &&
                !PbPreferenceEngine.getInstance().getBoolean("hq_detail_guide", String.valueOf(10), false)) {
            if (mActivity != null && !mActivity.isFinishing()) {
                Rect targetRect = getDrawerMenu().getMenuTradeStyleRect();
                guidePop = new PbGuidePop(mActivity, "pb_trade_guide_menu_trade_style");
                View parentView = drawerLayout;
                guidePop.showAtViewDownAlineRight(parentView, targetRect, 0, 0);
                PbPreferenceEngine.getInstance().saveBoolean("hq_detail_guide", String.valueOf(10), guidePop.isShowed());
            }
        }
    }

    /**
     * Safe to call when no guide exists; the field is cleared so the next opening builds a new
     * one.
     */
    protected void destroyDrawerGuidePop() {
        if (guidePop != null) {
            guidePop.dismiss();
            guidePop = null;
        }
    }

    /**
     * Sends UI command 802010 with an empty intent through PbUIManager when the account strip is
     * tapped.
     */
    private void onAccountStatusClick(View v) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            PbUIManager manager = PbUIManager.getInstance();
            PbUICommand cmd = new PbUICommand(802010, getActivity(), intent, false);
            manager.execUICommand(cmd);
        }
    }

    private void onSpecFlagClick(final View view) {
        showTaobaoSelectionDialog();
    }

    /**
     * Resolves the views that other methods read through fields and attaches listeners to the
     * account strip, hedge flag, radio group, clear button and drawer. It has to run before
     * setTradeKeysMode, updateKMSLView, showArrow, setTransTypeChecked, the hedge-flag methods and
     * onThemeChanged. tv_spec_flag and tasFlagView are looked up on every call, the rest only when
     * null. Each call adds another drawer listener, so run it once.
     */
    public void delayedInit() {
        if (rlTransactionDirection == null) {
            rlTransactionDirection = (RelativeLayout) findViewById(R.id.rl_transaction_type);
        }

        if (llAccountStatus == null) {
            llAccountStatus = (LinearLayout) findViewById(R.id.rl_account_status);
        }
        llAccountStatus.setOnClickListener(v -> onAccountStatusClick(v));

        if (rightDivider == null) {
            rightDivider = findViewById(R.id.v_contranct_name_right_divider);
        }

        if (bottomDivider == null) {
            bottomDivider = findViewById(R.id.v_contract_name_bottom_divider);
        }

        if (tvContractName == null) {
            tvContractName = (PbAutoCompleteTextView) findViewById(R.id.tv_contract_name);
        }

        if (tvTextViewBorder == null) {
            tvTextViewBorder = PbThemeManager.getInstance().createBackgroundRectShape(3.0f, "c_6_4", "c_6_6");
        }

        if (rlPriceAndQuantityWrapper == null) {
            rlPriceAndQuantityWrapper = (RelativeLayout) findViewById(R.id.rl_2key_price_quantity_wrapper);
        }

        if (rlAvailableQuantityWrapper == null) {
            rlAvailableQuantityWrapper = (RelativeLayout) findViewById(R.id.rl_avaliable_quantities);
        }

        if (rlAvailableTradeQuantity2KeysWrapper == null) {
            rlAvailableTradeQuantity2KeysWrapper = (RelativeLayout) findViewById(R.id.rl_avaliable_quantities_2keys_wrapper);
        }

        if (rlAvailableTradeQuantity3KeysWrapper == null) {
            rlAvailableTradeQuantity3KeysWrapper = (LinearLayout) findViewById(R.id.rl_avaliable_quantities_3keys_wrapper);
        }

        if (rgTransType == null) {
            rgTransType = (RadioGroup) findViewById(R.id.rg_transaction_type);
        }

        if (tvUpper == null) {
            tvUpper = (PbTextView) findViewById(R.id.tv_upper);
        }

        if (tvLower == null) {
            tvLower = (PbTextView) findViewById(R.id.tv_lower);
        }

        if (tvBZJ == null) {
            tvBZJ = (PbTextView) findViewById(R.id.tv_bzj);
        }

        if (pb_market_left_arrow == null) {
            pb_market_left_arrow = findViewById(R.id.pb_market_left_arrow);
        }

        if (pb_market_right_arrow == null) {
            pb_market_right_arrow = findViewById(R.id.pb_market_right_arrow);
        }

        // The arrows start with the left one hidden but keeping its space and the right one shown.
        pb_market_left_arrow.setVisibility(View.INVISIBLE);
        pb_market_right_arrow.setVisibility(View.VISIBLE);

        tv_spec_flag = (TextView) findViewById(R.id.tv_spec_flag);
        tv_spec_flag.setOnClickListener(v -> onSpecFlagClick(v));

        tasFlagView = (TextView) findViewById(R.id.tv_tas_flag);

        getRgTransType().setOnCheckedChangeListener(this);
        getClearTextBtn().setOnClickListener(this);

        getDrawer().addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Pressed state is cleared as soon as the drawer starts opening, so no order
                // button stays highlighted beneath it.
                if (slideOffset <= 0) {
                    return;
                }

                getBuyBtn().setPressed(false);
                getSellBtn().setPressed(false);
                getCloseBtn().setPressed(false);
                getCloseBtnExt().setPressed(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getBuyBtn().setPressed(false);
                getSellBtn().setPressed(false);
                getCloseBtn().setPressed(false);
                getCloseBtnExt().setPressed(false);

                // Condition-order menu items are refreshed each time the drawer opens.
                getDrawerMenu().setConditionAndZSZYEnable();
                showDrawerGuidePop();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                destroyDrawerGuidePop();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * Repaints after a theme switch: static colours, buy and sell buttons, close button colours by
     * their current enabled state, separators, the tab strip and the drawer menu. The contract-box
     * border is rebuilt and re-applied for key mode 1, and the search adapter is notified so its
     * rows rebind with the new colours. It reads tvLower, tvUpper, tvBZJ and the close text fields
     * directly, so delayedInit and updateOrderPriceBtn must have run.
     */
    @Override
    public void onThemeChanged() {
        initViewColors();
        ((PbRoundColorRelativeLayout) findViewById(R.id.rl_btn_buy)).onThemeChanged();
        ((PbRoundColorRelativeLayout) findViewById(R.id.rl_btn_sell)).onThemeChanged();
        setCloseBtnEnableColors();
        ((PbThemeView) findViewById(R.id.view_sep)).onThemeChanged();
        ((PbThemeView) findViewById(R.id.line_sep_down)).onThemeChanged();
        ((PbThemeView) findViewById(R.id.line_sep_down_tab)).onThemeChanged();
        getRLTabLayout().onThemeChanged();
        getDrawerMenu().onThemeChanged();

        // Rebuilt instead of reused because it was created from the previous palette.
        tvTextViewBorder = PbThemeManager.getInstance().createBackgroundRectShape(3.0f, "c_6_4", "c_6_6");
        if (tradeOrderManager.mKeysMode == 1) {
            getContractNameWrapper().setBackground(tvTextViewBorder);
        } else {
            getContractNameWrapper().setBackground(null);
        }

        ListAdapter listAdapter = getSearchResultList().getAdapter();
        if (listAdapter != null && listAdapter instanceof BaseAdapter) {
            ((BaseAdapter) listAdapter).notifyDataSetChanged();
        }

        tvLower.onThemeChanged();
        tvUpper.onThemeChanged();
        tvBZJ.onThemeChanged();
    }
}
