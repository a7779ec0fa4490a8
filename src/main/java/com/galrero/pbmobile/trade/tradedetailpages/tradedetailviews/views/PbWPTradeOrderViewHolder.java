package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.galrero.pbmobile.customui.HorizontalListView;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbLeftRightIndicator;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbSelectionDialog;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.PbViewPager;
import com.galrero.pbmobile.customui.Pb_trade_drawer_menu;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrame;
import com.galrero.pbmobile.settings.PbTradeBottomTagUtils;
import com.galrero.pbmobile.trade.PbTradeOrderDefaultCountUtil;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.PbTradeBottomAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.PbWPTradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnBottomViewChangedListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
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
import net.minidev.json.JSONValue;

/**
 * View holder over the layout named by getViewResId; it listens for clicks on the clear-contract
 * icon, for changes in the open/close radio group and for theme changes. Many view fields stay
 * null until their getter, delayedInit or a setter looks them up, so code that reads a field
 * directly must run after that lookup.
 */
public class PbWPTradeOrderViewHolder extends BaseViewHolder<PbBaseActivity>

    implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {
    //各按键上的交易方式文字
    public TextView tvTradeMethodBuyBtn, tvTradeMethodSellBtn, tvTradeMethodCloseBtn;
    /**
     * Price texts shown on the buy, sell and close buttons; updateOrderPriceBtn fills them from
     * the quote and the price mode, and clearPrices resets them to dashes.
     */
    public TextView tvClosePriceOnTheBtn,tvBuyPriceOnTheBtn, tvSellPriceOnTheBtn;//各按键上的价格 。
    public TextView tvAccountName;
    /**
     * Cached by the setters and getters on first use; initViewColors and initWaiPanZJConfigData
     * recolor them from the theme.
     */
    private TextView equity, riskRate;
    private TextView equityTag, riskRateTag; //权益、风险度标签
    private TextView availableFundTag;

    /**
     * Three-entry arrays built by initWaiPanZJConfigData, in the order equity, available fund,
     * risk rate; updateZJView and updateWPZJView walk them by index against
     * orderManager.m_ZJDataList, so those methods need initWaiPanZJConfigData to have run and the
     * record list to hold at least three entries.
     */
    private TextView[] tagViews, valueViews;
    public ImageView
        ivBack,
        ivMenu,
        ivRefresh;
    private LinearLayout contractNameWrapper;

    private DrawerLayout drawer;
    /**
     * Filled on the first call to getDrawerMenu, which assignViews makes when it hooks the
     * keys-mode callback.
     */
    private Pb_trade_drawer_menu drawerMenu;// 条件单菜单视图
    //代码页面
    public TextView
        tv2KeysBuyOrOffsetAmountTag,//2keys模式下可买标签
        tv2KeysSellOrOffsetAmountTag,//2keys模式下可卖标签
        tv2KeysBuyOrOffsetAmount,//2keys模式下可买数量
        tv2KeysSellOrOffsetAmount,//2keys模式下可卖数量

        tvNewPrice,//最新
        tvNewPriceFloating,//涨跌
        tvBuyPrice,
        tvBuyQuantity,
        tvSellPrice,
        tvSellQuantity;
    /**
     * Container of the contract search results; refreshSearchLayoutMarginTop moves it down by
     * changing its top margin, and initViewColors makes it clickable.
     */
    private RelativeLayout contractSearchContainer;
    /**
     * Bottom tab strip; delayedInit looks it up and builds its adapter in the same step, so the
     * adapter is created only on the first delayedInit that finds the field null.
     */
    public HorizontalListView rgBottomViewRadiosList;
    /**
     * Scroll hint arrows beside the bottom tab strip, toggled by showArrow and by the idle-scroll
     * handler through PbLeftRightIndicator.
     */
    public View pb_market_left_arrow, pb_market_right_arrow;
    public EditText etTradeAmount, etTradePrice;
    public RadioGroup rgTransType;
    public RadioButton rbCloseToday;//平今
    //布局
    public LinearLayout llAccountContainer,llAccountStatus;

    public RelativeLayout rlBtnBuy, rlBtnSell, rlBtnClose, rlTransactionDirection;
    public ImageView ivAddPrice,
        ivReducePrice,
        ivFokFak,//fok fak
        ivAddAmount, ivReduceAmount, ivClearContract;//清空合约名称
    /**
     * Weighted children of a LinearLayout; setTradeKeysMode casts their layout params to
     * LinearLayout.LayoutParams and sets the weights, so the layout must keep them in a
     * LinearLayout.
     */
    public RelativeLayout rlPriceAndQuantityWrapper, rlAvailableQuantityWrapper, rlAvailableTradeQuantity2KeysWrapper;//2keys 可开数wrapper
    public RelativeLayout rlAvailableTradeQuantity3KeysWrapper;//3Keys 可平，开仓空数等wrapper
    public TextView tv3keysBuyAmount, tv3keysSellAmount, tv3keysOffsetAmount;//3Keys模式下，可平，开仓空数等。

    /**
     * 条件单小红点提示
     */
    private View conditionAlertView;
    private View conditionAlertCloseView;

    /**
     * Pixel offset kept as a float while refreshSearchLayoutMarginTop subtracts heights from it,
     * then truncated to int when written into the margin.
     */
    public float searchLayoutTopMargin;

    /**
     * Shared trading state; the one-argument constructor leaves it null, so the methods that read
     * it need the two-argument constructor.
     */
    PbWPTradeOrderManager orderManager;

    /**
     * Lazy lookup of the drawer menu view; the first call caches it for later callers such as
     * onThemeChanged and invalidateByCurrentKeysMode.
     */
    public Pb_trade_drawer_menu getDrawerMenu() {
        if (drawerMenu == null) {
            drawerMenu = (Pb_trade_drawer_menu) findViewById(R.id.pb_newtrade_menu_view);
        }
        return drawerMenu;
    }

    /**
     * Callback from the drawer menu when the user picks a keys mode; it only forwards to
     * setTradeKeysMode, which stores the mode and reapplies the layout.
     */
    private void onTradeKeysModeChanged(int newMode) {
        setTradeKeysMode(newMode);
    }

    private ListView searchResultList;
    private PbViewPager viewPager;
    private PbTabLayout tabLayout;
    private PbTradeBottomAdapter bottomAdapter;
    private FrameLayout fragContainer;
    /**
     * Rounded border with radius 3 built from theme colors c_6_4 and c_6_6; delayedInit creates it
     * once and onThemeChanged rebuilds it so a theme switch picks up new colors.
     */
    public Drawable tvTextViewBorder;
    public PbAutoCompleteTextView tvContractName;
    /**
     * Label that shows the current hedge flag text; setTaobaoView and hideTaobaoView control it
     * and a tap opens the selection dialog.
     */
    protected TextView tv_spec_flag;//套保标识
    private View transTypeDivider1, transTypeDivider2;
    public View bottomDivider, rightDivider;
    public OnBottomViewChangedListener onBottomViewChangedListener;

    /**
     * View id most recently reported to the bottom-view listener; refreshBottomList passes it back
     * to setBottomViewChecked so the same tab stays selected after the tab list is rebuilt.
     */
    int checkedBottomViewId = 0;
    private boolean initialState = true;

    /**
     * Leaves orderManager null; only methods that never touch the manager are usable with an
     * instance built this way.
     */
    public PbWPTradeOrderViewHolder(PbBaseActivity activity) {
        super(activity);
    }

    /**
     * Keeps a reference to the manager, not a copy, so every change this class makes to its fields
     * is seen by other holders of the same manager.
     */
    public PbWPTradeOrderViewHolder(PbBaseActivity activity, PbWPTradeOrderManager orderManager) {
        super(activity);
        this.orderManager = orderManager;
    }

    /**
     * Called with the inflated root; it wires the drawer menu's keys-mode callback and applies
     * theme colors, leaving the remaining lookups to delayedInit and the lazy getters.
     */
    @Override
    protected void assignViews(View v) {
        getDrawerMenu().setTradeMenuListener(newMode -> onTradeKeysModeChanged(newMode));

        initViewColors();
    }

    /**
     * Looks up each themed view by id on every call and paints it with a color fetched by id from
     * PbThemeManager; both assignViews and onThemeChanged call it, so a color change here covers
     * first display and theme switches alike.
     */
    public void initViewColors() {
        findViewById(R.id.rl_newtrade_parent).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_4"));
        findViewById(R.id.rl_pb_trade_titlebar).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_2_1"));
        ((TextView) findViewById(R.id.tv_pb_trade_account_name)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_4"));

        findViewById(R.id.rl_account_status).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_5"));

        ((TextView) findViewById(R.id.tv_equity_tag)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_17"));

        ((TextView) findViewById(R.id.tv_equity)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_17"));

        ((TextView) findViewById(R.id.tv_avaliable_tag)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_17"));

        ((TextView) findViewById(R.id.tv_avaliable)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_17"));

        ((TextView) findViewById(R.id.tv_risk_rate_tag)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_17"));

        ((TextView) findViewById(R.id.tv_risk_rate)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_17"));


        findViewById(R.id.divider_account_status).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_6"));

        findViewById(R.id.rl_contract_info).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));

        ((TextView) findViewById(R.id.tv_contract_name)).setHintTextColor(
            PbThemeManager.getInstance().getColorById("c_1_8"));

        findViewById(R.id.v_contranct_name_right_divider).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_6"));

        findViewById(R.id.v_contract_name_bottom_divider).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_6"));
        // The three open/close radio buttons get state-dependent backgrounds and text colors
        // rather than a single color, so checked and disabled states show without further code.
        applyRadioButtonColors();

        findViewById(R.id.transtype_div_1).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));

        findViewById(R.id.transtype_div_2).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));

        findViewById(R.id.v_transaction_type_right_divider).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_6"));

        ((TextView) findViewById(R.id.tv_desc_new)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_7"));

        ((TextView) findViewById(R.id.tv_new_price)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_16"));

        ((TextView) findViewById(R.id.tv_new_floating)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_16"));

        ((TextView) findViewById(R.id.tv_desc_sell)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_7"));

        ((TextView) findViewById(R.id.tv_sell_price)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_3"));

        ((TextView) findViewById(R.id.tv_sell_quantity)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_3"));

        ((TextView) findViewById(R.id.tv_desc_buy)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_7"));

        ((TextView) findViewById(R.id.tv_buy_price)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_2"));

        ((TextView) findViewById(R.id.tv_buy_quantity)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_2"));

        findViewById(R.id.divider_contract_info).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_6"));

        findViewById(R.id.ll_set_price_and_quantity).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_4"));
        ((EditText) findViewById(R.id.edit_price)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_15"));
        ((EditText) findViewById(R.id.edit_price)).setHintTextColor(
            PbThemeManager.getInstance().getColorById("c_1_8"));
        ((EditText) findViewById(R.id.edit_quantity)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_15"));
        ((EditText) findViewById(R.id.edit_quantity)).setHintTextColor(
            PbThemeManager.getInstance().getColorById("c_1_8"));

        findViewById(R.id.v_price_left_divider).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_6"));

        findViewById(R.id.v_price_right_divider).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_6"));

        findViewById(R.id.v_quantity_left_divider).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_6"));

        findViewById(R.id.v_quantity_right_divider).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_6"));

        findViewById(R.id.h_price_quantity_center_divider).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_6"));

        findViewById(R.id.v_price_quantity_right_divider).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_6"));

        ((TextView) findViewById(R.id.tv_avaliable_amount_to_buy_tag)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_7"));

        ((TextView) findViewById(R.id.tv_avaliable_amount_to_buy)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_7"));

        ((TextView) findViewById(R.id.tv_avaliable_amount_to_sell_tag)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_7"));

        ((TextView) findViewById(R.id.tv_avaliable_amount_to_sell)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_7"));

        ((TextView) findViewById(R.id.tv_avaliable_amount_to_buy_3keys)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_7"));

        ((TextView) findViewById(R.id.tv_avaliable_amount_to_sell_3keys)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_7"));

        ((TextView) findViewById(R.id.tv_avaliable_amount_to_offset_3keys)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_7"));

        findViewById(R.id.rl_btn_buy).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_1"));
        ((TextView) findViewById(R.id.tv_btn_buy_price)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_5"));
        ((TextView) findViewById(R.id.tv_trade_method_buy)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_5"));
        findViewById(R.id.rl_btn_sell).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_2"));
        ((TextView) findViewById(R.id.tv_btn_sell_price)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_5"));
        ((TextView) findViewById(R.id.tv_trade_method_sell)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_5"));

        findViewById(R.id.rl_btn_close).setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_6_3"));
        ((TextView) findViewById(R.id.tv_btn_close)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_5"));
        ((TextView) findViewById(R.id.tv_trade_method_close)).setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_5"));

        // A clickable view consumes the touches it receives, so taps on the search container stop
        // there instead of falling through to the views underneath.
        getContractNameContainerActual().setClickable(true);
        findViewById(R.id.rl_trade_qh_contract_search_result_layout).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
        // The list divider drawable is chosen from two resources by the theme's black flag; the
        // same flag is read again on each call, so a theme switch followed by initViewColors swaps
        // it.
        getSearchResultList().setDivider(ContextCompat.getDrawable(getActivity(),
            PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_shape_qh_contract_name_search_list_divider_black
                : R.drawable.pb_shape_qh_contract_name_search_list_divider
        ));
        // Rounded background with radius 4 built from theme colors c_7_1 and c_3_3 for the
        // contract name box; setTradeKeysMode and onThemeChanged later replace it with
        // tvTextViewBorder.
        findViewById(R.id.ll_contract_name_wrapper).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(4, "c_7_1", "c_3_3"));
        findViewById(R.id.pb_qh_contract_name_search_result_line).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        ((TextView)findViewById(R.id.tv_contract_name)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        ((TextView)findViewById(R.id.tv_contract_name)).setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_8"));

        // These two calls run after the c_1_17 color set earlier in this method for the same
        // views, so the equity tag and value end up in c_1_2; reordering would change their final
        // color.
        getEquityTag().setTextColor(PbThemeManager.getInstance().getColorById("c_1_2"));
        getEquity().setTextColor(PbThemeManager.getInstance().getColorById("c_1_2"));

        findViewById(R.id.fl_fragment_container).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));
    }

    /**
     * Each radio button receives its own background instance because a Drawable tracks the state
     * of the one view it is attached to; the text color list can be shared since ColorStateList
     * holds no per-view state.
     */
    private void applyRadioButtonColors() {
        findViewById(R.id.rb_open_pos).setBackground(createRadioBackground());
        findViewById(R.id.rb_close_pos).setBackground(createRadioBackground());
        findViewById(R.id.rb_close_pos_today).setBackground(createRadioBackground());

        ColorStateList textcolors = createRadioTextColors();

        ((RadioButton) findViewById(R.id.rb_open_pos)).setTextColor(textcolors);
        ((RadioButton) findViewById(R.id.rb_close_pos)).setTextColor(textcolors);
        ((RadioButton) findViewById(R.id.rb_close_pos_today)).setTextColor(textcolors);
    }

    /**
     * ColorStateList picks the first state set that matches, so the order matters: checked and
     * enabled gives c_1_5, unchecked and enabled gives c_1_7, and any disabled button gives c_4_18
     * whether checked or not.
     */
    private ColorStateList createRadioTextColors() {
        // A negative attribute id in a state set means that state must be absent, which is how the
        // unchecked and disabled rows are expressed.
        int[][] setOfStates = {{android.R.attr.state_checked, android.R.attr.state_enabled},
            {-android.R.attr.state_checked, android.R.attr.state_enabled},
            {-android.R.attr.state_enabled}
        };
        int[] colors = {
            PbThemeManager.getInstance().getColorById("c_1_5"),
            PbThemeManager.getInstance().getColorById("c_1_7"),
            PbThemeManager.getInstance().getColorById("c_4_18")
        };
        // The color array must line up index by index with the state sets above; three states map
        // to three colors.
        ColorStateList colorStateList = new ColorStateList(setOfStates, colors);
        return colorStateList;
    }

    /**
     * Builds a fresh two-state background from the current theme; callers invoke it once per
     * button so each view owns its drawable.
     */
    private StateListDrawable createRadioBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        Drawable focusedDrawable = new ColorDrawable(PbThemeManager.getInstance().getColorById("c_6_3"));

        Drawable unfocusedDrawable = new ColorDrawable(PbThemeManager.getInstance().getColorById("c_6_4"));

        // Checked buttons get the c_6_3 fill and unchecked ones c_6_4; no enabled state is listed,
        // so a disabled button keeps the fill of its checked state.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, focusedDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, unfocusedDrawable);

        return stateListDrawable;
    }

    /**
     * 延迟初始化控件
     */
    public void delayedInit() {

        // Resolves the layout wrappers, dividers and arrows, registers the account, hedge flag,
        // radio group, clear icon and drawer listeners, and builds the bottom tab list;
        // setTradeKeysMode, onThemeChanged, showArrow and the bottom-list methods use fields set
        // here, so this must run before them.
        if (rlTransactionDirection == null) {
            rlTransactionDirection = (RelativeLayout) findViewById(R.id.rl_transaction_type);
        }
        if (llAccountStatus == null) {
            llAccountStatus = (LinearLayout) findViewById(R.id.rl_account_status);
        }
        // A tap on the account status strip opens the account status page through
        // openAccountStatus.
        llAccountStatus.setOnClickListener(v -> openAccountStatus(v));
        if (rightDivider == null) {
            rightDivider = findViewById(R.id.v_contranct_name_right_divider);
        }
        if (bottomDivider == null) {
            bottomDivider = findViewById(R.id.v_contract_name_bottom_divider);
        }
        if (tvContractName == null) {
            tvContractName = (PbAutoCompleteTextView) findViewById(R.id.tv_contract_name);
        }
        // The border is built once here; later theme switches rebuild it in onThemeChanged rather
        // than here.
        if (tvTextViewBorder == null) {

            tvTextViewBorder = PbThemeManager.getInstance().createBackgroundRectShape(3,
                "c_6_4", "c_6_6");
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
            rlAvailableTradeQuantity3KeysWrapper = (RelativeLayout) findViewById(R.id.rl_avaliable_quantities_3keys_wrapper);
        }
        if (rgTransType == null) {
            rgTransType = (RadioGroup) findViewById(R.id.rg_transaction_type);
        }//3keys模式下面3个按钮
        if (pb_market_left_arrow == null) {
            pb_market_left_arrow = findViewById(R.id.pb_market_left_arrow);
        }
        if (pb_market_right_arrow == null) {
            pb_market_right_arrow = findViewById(R.id.pb_market_right_arrow);
        }

        // Initial arrow state before the strip has scrolled: left hidden but keeping its space,
        // right shown; the idle-scroll handler and showArrow update them afterwards.
        pb_market_left_arrow.setVisibility(View.INVISIBLE);
        pb_market_right_arrow.setVisibility(View.VISIBLE);

        // Looked up on every call, unlike the guarded lookups around it, and given the click
        // handler that opens the hedge flag dialog.
        tv_spec_flag = (TextView) findViewById(R.id.tv_spec_flag);
        tv_spec_flag.setOnClickListener(view -> onTaobaoFlagClick(view));

        // With this listener in place, programmatic rgTransType.check and clearCheck calls from
        // setTradeManagementMode, setTransTypeChecked and clearRadioGroupChecks also run
        // onCheckedChanged, which rewrites m2Key3CheckModule and refreshes the quantity labels.
        getRgTransType().setOnCheckedChangeListener(this); // 监听radiogroup中的值

        getClearTextBtn().setOnClickListener(this);

        // The drawer listener keeps the order buttons from showing a stuck pressed state behind
        // the drawer and drives the drawer menu and guide popup.
        getDrawer().addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // An offset of 0 means the drawer is fully closed, so nothing is reset then; any
                // positive offset, as soon as the drawer starts moving, clears the pressed state
                // of the three order buttons.
                if (slideOffset <= 0) {
                    return;
                }

                getBuyBtn().setPressed(false);
                getSellBtn().setPressed(false);
                getCloseBtn().setPressed(false);

            }

            // Opening clears the pressed states again, lets the menu enable its condition and
            // stop-loss entries, and shows the guide popup that onDrawerClosed later removes.
            @Override
            public void onDrawerOpened(View drawerView) {
                getBuyBtn().setPressed(false);
                getSellBtn().setPressed(false);
                getCloseBtn().setPressed(false);
                // showDrawerGuidePop and destroyDrawerGuidePop are empty here and protected, so
                // subclasses can supply the popup behaviour.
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


        // The null check makes the lookup and initBottomViewList run together only once; later tab
        // changes go through refreshBottomList instead.
        if (rgBottomViewRadiosList == null) {
            rgBottomViewRadiosList = (HorizontalListView) findViewById(R.id.rg_bottom_hlist);
            initBottomViewList();
        }
    }

    /**
     * 打开账户状态页面
     */
    private void openAccountStatus(View v) {
        // The page is opened by handing UI command 802010 with an empty Intent to PbUIManager;
        // without an activity nothing happens.
        if (getActivity() != null){
            Intent intent = new Intent();
            PbUIManager.getInstance().execUICommand(new PbUICommand(802010, getActivity(), intent, false));
        }
    }

    private void onTaobaoFlagClick(View v) {
        showTaobaoSelectionDialog();
    }
    /**
     * Reads the ISQHTaoBaoConfirm flag from the MySettingConfig preference group, defaulting to
     * false, so the hedge flag stays hidden until the setting is turned on.
     */
    private boolean isTaobaoConfirmEnabled() {
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "ISQHTaoBaoConfirm", false);
    }
    /**
     * Shows a list dialog of hedge flags preselected to the current one; picking an item goes
     * through onTaobaoItemClick to applyTaobaoSelection.
     */
    private void showTaobaoSelectionDialog() {
        // Without a contract there is no market to build the list from, so the dialog is skipped.
        if (orderManager.mOptionData == null)
            return;
        // orderManager.mTbbz must be non-empty because its first character selects the preset
        // item; hideTaobaoView and applyTaobaoSelection keep it at one character.
        new PbSelectionDialog(mActivity)
            .builder()
            .setListData(buildTaobaoItems(orderManager.mOptionData.MarketID))
            .setSelection(createTaobaoItem(orderManager.mTbbz.charAt(0)))
            .setOnItemClickListener((item, position) -> onTaobaoItemClick(item, position))
            .show();
    }

    private void onTaobaoItemClick(PbSelectionDialog.SelectionItem item, int position) {
        applyTaobaoSelection(item);
    }



    /**
     * The chosen item's id string becomes mTbbz, then the change hook runs and the available
     * quantities are redrawn with the current mKMSL.
     */
    private void applyTaobaoSelection(PbSelectionDialog.SelectionItem item) {
        orderManager.mTbbz = item.id;
        PbLog.d("TaoBao", "on selection dialog tbbz change:"+orderManager.mTbbz);
        onOptionRecordChanged(orderManager.mOptionData, orderManager.mTbbz);
        updateKMSLView(orderManager.mKMSL);
    }
    //填充套保弹框。
private    ArrayList<PbSelectionDialog.SelectionItem> buildTaobaoItems(int nMarketId) {
        // Speculation '1' and hedging '3' are always offered, in that order; for example a market
        // where isSupportArbitrage is false yields two items, and one where it is true yields
        // three with arbitrage '2' last.
        ArrayList<PbSelectionDialog.SelectionItem> list = new ArrayList<>();
        list.add(createTaobaoItem('1'));
        list.add(createTaobaoItem('3'));

        if (PbDataTools.isSupportArbitrage(nMarketId)) { // 判断市场是否支持套利
            list.add(createTaobaoItem('2'));
        }
        return list;
    }

    /**
     * Maps a flag character to its dialog item; '2' and '3' have their own labels and every other
     * character, including '1', falls to the speculation item with id "1", so the dialog preset
     * always matches one of the listed items.
     */
    private PbSelectionDialog.SelectionItem createTaobaoItem(char tbbz) {
        if (tbbz == '2') {
            return new PbSelectionDialog.SelectionItem("套利", String.valueOf('2'));
        } else if (tbbz == '3') {
            return new PbSelectionDialog.SelectionItem("保值", String.valueOf('3'));
        }
        return new PbSelectionDialog.SelectionItem("投机", String.valueOf('1'));
    }
/**
 * Convenience for the speculation item, the same item createTaobaoItem returns for '1' or any
 * unknown flag.
 */
private    PbSelectionDialog.SelectionItem defaultTaobaoItem() {
        return createTaobaoItem('1');
    }

	/**
	 * Fetches the bottom tab definitions; the list must hold at least one tag because the log line
	 * reads its first entry.
	 */
	public ArrayList<PbTradeBottomTagUtils.BottomTag> getBottomTextList() {
        ArrayList<PbTradeBottomTagUtils.BottomTag> tags = PbTradeBottomTagUtils.getTradeBottoms();
        PbLog.d("PbQuickTrade", " trade order view holder get bottom list:" + tags.get(0).name);
        return tags;
    }

    /**
     * Only the clear-contract icon is registered with this handler, in delayedInit.
     */
    @Override
    public void onClick(View v) {
        // Clearing the contract empties the name, drops the contract record, resets the direction
        // to open, disables the order, price and amount buttons, and hides the hedge flag while
        // resetting mTbbz to "1"; in auto mode setTransTypeChecked returns at once, so the radio
        // selection stays as it was.
        if (v == getClearTextBtn()) {//清空代码
            getContractName().setText("");
            orderManager.mOptionData = null;
            setTransTypeChecked(201);
            setOrderBtnEnable(false);
            setPriceAddAndMinusBtnEnable(false);
            setAmountAddAndMinusBtnEnable(false);
            hideTaobaoView();
        }
    }
    //清空radio group
    private void clearRadioGroupChecks(RadioGroup rg) {
        // clearCheck notifies onCheckedChanged with the id -1, which matches none of its branches
        // but still resets the count keyboard flag to true.
        if (rg == null) {
            return;
        }
        // Clearing is followed by a drawable refresh of each child so the state-list backgrounds
        // and colors redraw for the unchecked state.
        rg.clearCheck();
        refreshRadioGroupChildren(rg);
    }
    //刷新各单选按钮的状态显示
    private void refreshRadioGroupChildren(RadioGroup rg) {
        if (rg == null) {
            return;
        }
        if (rg.getChildCount() < 0) {
            return;
        }
        // Only RadioButton children are refreshed; other views in the group, such as dividers, are
        // left alone.
        for (int i = 0; i < rg.getChildCount(); i++) {
            View v = rg.getChildAt(i);
            if (v instanceof RadioButton) {
                v.refreshDrawableState();
            }
        }
    }
    public PbTabLayout getTabLayout() {
        if (tabLayout == null) {
            tabLayout = (PbTabLayout) findViewById(R.id.pb_bottom_tag_tab_layout);
        }
        return tabLayout;
    }
    /**
     * Hidden arrows use GONE here, which also frees their layout space, unlike the INVISIBLE used
     * for the left arrow in delayedInit.
     */
    public void showArrow(boolean showLeft, boolean showRight) {
        pb_market_left_arrow.setVisibility(showLeft?View.VISIBLE:View.GONE);
        pb_market_right_arrow.setVisibility(showRight?View.VISIBLE:View.GONE);
    }


	public PbViewPager getViewPager() {
        if (viewPager == null) {
            viewPager = (PbViewPager) findViewById(R.id.pb_bottom_view_pager);
        }
        return viewPager;
    }

    public FrameLayout getFragContainer() {
        if (fragContainer == null) {
            fragContainer = (FrameLayout) findViewById(R.id.fl_fragment_container);
        }
        return fragContainer;
    }

    public View getConditionAlertView() {
        if (conditionAlertView == null) {
            conditionAlertView = findViewById(R.id.pb_iv_rl_condition_attention_par);
        }
        return conditionAlertView;
    }

    /**
     * 条件单个数提示文字
     */
    private TextView conditionAlertMsg;

    /**
     * Shows a banner counting pending condition orders and stop orders, or hides it; the three
     * views are looked up again whenever any of them is still null.
     */
    public void setConditionAlertViewParVisible(int visible, int ConditionCount, int zszyCount) {

        if (conditionAlertView == null
            || conditionAlertMsg == null || conditionAlertCloseView == null) {
            conditionAlertView = findViewById(R.id.pb_iv_rl_condition_attention_par);
            conditionAlertMsg = (TextView) findViewById(R.id.pb_tv_qh_condition_attention_msg);
            conditionAlertCloseView = findViewById(R.id.pb_iv_qh_condition_attention_close);
        }
        // The banner is hidden unless visibility is VISIBLE and the counts add up to at least one;
        // for example VISIBLE with 0 and 0 hides it.
        if (visible != View.VISIBLE || ConditionCount + zszyCount <= 0) {
            conditionAlertView.setVisibility(View.GONE);
            return;
        }

        conditionAlertView.setVisibility(View.VISIBLE);

        // The close listener is set on every show; tapping it hides the banner without changing
        // the counts.
        conditionAlertCloseView.setOnClickListener(v -> hideConditionAlert(v));
        setConditionAlertTheme();
        String content = "";
        // The message depends on which counts are positive: 2 and 0 give "有2个条件单正在进行中", 0 and 3
        // give "有3个止损止盈正在进行中", and 2 and 3 name both.
        if (ConditionCount > 0 && zszyCount > 0) {
            content = String.format("有%d个条件单、%d个止损止盈正在进行中", ConditionCount, zszyCount);
        } else if (ConditionCount > 0 && zszyCount == 0) {
            content = String.format("有%d个条件单正在进行中", ConditionCount);
        } else if (zszyCount > 0 && ConditionCount == 0) {
            content = String.format("有%d个止损止盈正在进行中", zszyCount);
        }
        conditionAlertMsg.setText(content);
    }
    //隐藏条件单未完成提示
    private void hideConditionAlert(View v) {
        conditionAlertView.setVisibility(View.GONE);
    }

    /**
     * Uses conditionAlertView and conditionAlertMsg directly, so it needs
     * setConditionAlertViewParVisible to have looked them up first.
     */
    public void setConditionAlertTheme() {
        conditionAlertView.setBackgroundColor(
            PbThemeManager.getInstance().getColorById("c_8_16"));
        conditionAlertMsg.setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_28"));
    }

    /**
     * Reacts both to user taps and to programmatic checks of the direction group; it keeps
     * m2Key3CheckModule in step with the checked button and redraws the quantity labels.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The count keyboard flag is reset to true first and only the two close branches turn it
        // off, so a change back to open, or to no selection, restores it.
        updateCountKeyboardAssetsMode(true);
        if (group == rgTransType) {
            // The two dividers between the three buttons are toggled so the divider next to the
            // checked button disappears: open hides the first, close hides both, close-today hides
            // the second.
            if (checkedId == R.id.rb_open_pos) {
                getTransTypeDivider1().setVisibility(View.GONE);
                getTransTypeDivider2().setVisibility(View.VISIBLE);
                orderManager.m2Key3CheckModule = 201;
                updateKMSLView(orderManager.mKMSL);
            } else if (checkedId == R.id.rb_close_pos) {
                getTransTypeDivider1().setVisibility(View.GONE);
                getTransTypeDivider2().setVisibility(View.GONE);
                orderManager.m2Key3CheckModule = 202;
                updateKMSLView(orderManager.mKMSL);
                updateCountKeyboardAssetsMode(false);
            } else if (checkedId == R.id.rb_close_pos_today) {
                getTransTypeDivider1().setVisibility(View.VISIBLE);
                getTransTypeDivider2().setVisibility(View.GONE);
                orderManager.m2Key3CheckModule = 203;
                updateKMSLView(orderManager.mKMSL);
                updateCountKeyboardAssetsMode(false);
            }
        }
    }

    /**
     * Single-keys mode is mKeysMode 0, the value the button labels in updateOrderPriceBtn also
     * treat as plain buy and sell.
     */
    private boolean isSingleKeysMode() {
        return orderManager.mKeysMode == 0;
    }
    /**
     * Whether the count keyboard may use asset-based amounts; read by callers through
     * getCountKeyboardAssetsModeEnable.
     */
    boolean countKeyboardAssetsEnabled = true;
    /**
     * In single-keys mode the passed value is kept; in any other keys mode the flag is forced to
     * true, so close selections disable it only in single-keys mode.
     */
    private void updateCountKeyboardAssetsMode(boolean enabled) {
        if (isSingleKeysMode()) {
            this.countKeyboardAssetsEnabled = enabled;
        } else {
            this.countKeyboardAssetsEnabled = true;
        }
    }

    public boolean getCountKeyboardAssetsModeEnable() {
        return this.countKeyboardAssetsEnabled;
    }

    /**
     * Shows or hides both direction dividers together; auto mode shows both because no button is
     * checked.
     */
    public void setAllTransTypeDividerShown(boolean shown) {
        int visibility = shown ? View.VISIBLE : View.GONE;
        getTransTypeDivider1().setVisibility(visibility);
        getTransTypeDivider2().setVisibility(visibility);
    }

    /**
     * Each of these setters looks its view up on first use and caches it, so they work before
     * delayedInit; clearOptionViews relies on setNewPrice and setNewPriceFloating having filled
     * their fields.
     */
    public void setEquity(String equity) {
        if (this.equity == null) {
            this.equity = (TextView) findViewById(R.id.tv_equity);
        }
        this.equity.setText(equity);
    }

    public void setAvailableFund(String availableFund) {
        if (this.availableFund == null) {
            this.availableFund = (TextView) findViewById(R.id.tv_avaliable);
        }
        this.availableFund.setText(availableFund);
    }
    public void setRiskRate(String riskRate) {
        if (this.riskRate == null) {
            this.riskRate = (TextView) findViewById(R.id.tv_risk_rate);
        }
        this.riskRate.setText(riskRate);
    }
    /**
     * Sets the contract field's text without the dropdown setup that getContractName performs on
     * its first lookup.
     */
    public void setContractName(String ContractName){
        if (tvContractName == null) {
            tvContractName = (PbAutoCompleteTextView) findViewById(R.id.tv_contract_name);
        }
        tvContractName.setText(ContractName);
    }

    public void setNewPrice(String NewPrice) {
        if (tvNewPrice == null) {
            tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        }
        tvNewPrice.setText(NewPrice);
    }

    public void setNewPriceFloating(String NewPrice) {
        if (tvNewPriceFloating == null) {
            tvNewPriceFloating = (TextView) findViewById(R.id.tv_new_floating);
        }
        tvNewPriceFloating.setText(NewPrice);
    }

    public void setSellPrice(String SellPrice) {
        if (tvSellPrice == null) {
            tvSellPrice = (TextView) findViewById(R.id.tv_sell_price);
        }
        tvSellPrice.setText(SellPrice);
    }

    public void setSellQuantity(String SellQuantity){
        if (tvSellQuantity == null) {
            tvSellQuantity = (TextView) findViewById(R.id.tv_sell_quantity);
        }
        tvSellQuantity.setText(SellQuantity);
    }

    public void setBuyPrice(String BuyPrice){
        if (tvBuyPrice == null) {
            tvBuyPrice = (TextView) findViewById(R.id.tv_buy_price);
        }
        tvBuyPrice.setText(BuyPrice);
    }

    public void setBuyQuantity(String BuyQuantity){
        if (tvBuyQuantity == null) {
            tvBuyQuantity = (TextView) findViewById(R.id.tv_buy_quantity);
        }
        tvBuyQuantity.setText(BuyQuantity);
    }

    /**
     * 根据报价区位置调整合约搜索结果布局的上边距
     */
    public void refreshSearchLayoutMarginTop() {

        // Places the search results just under the contract area by taking the top of the price
        // and quantity block and subtracting heights; getTop and getMeasuredHeight read 0 before
        // the first layout pass, so the result is only meaningful after layout.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) getContractNameContainerActual().getLayoutParams();
        View rlDirection = findViewById(R.id.rl_transaction_type);
            // Example: block top 400 px and divider height 2 px give 398; if the direction row is
            // visible with a 1 px bottom divider and a 120 px row, the margin becomes 277.
            searchLayoutTopMargin =findViewById(R.id.ll_set_price_and_quantity).getTop();
            searchLayoutTopMargin-=findViewById(R.id.divider_contract_info).getMeasuredHeight();
        //如果方向单布局显示，纠正一下位置
        if (rlDirection.getVisibility() == View.VISIBLE) {
            // bottomDivider is read directly, so delayedInit must have set it before this branch
            // can run.
            searchLayoutTopMargin -= bottomDivider.getMeasuredHeight();
            searchLayoutTopMargin -= rlDirection.getMeasuredHeight();
        }
        PbLog.d("search layout margin top："+ searchLayoutTopMargin);
        // The float is truncated toward zero when stored, so 277.9 becomes 277.
        margin.topMargin = (int)searchLayoutTopMargin;
        getContractNameContainerActual().setLayoutParams(margin);
    }

    /**
     * Reapplies the stored keys mode and asks the drawer menu to redraw, for use after external
     * changes to orderManager.mKeysMode.
     */
    public void invalidateByCurrentKeysMode() {
        setTradeKeysMode(orderManager.mKeysMode);
        getDrawerMenu().refreshView();
    }

    /**
     * 设置平仓模式
     * @param CheckId
     */
    public void setTradeManagementMode(int CheckId) {


        // Sets the open/close selection for the given check module, or, in auto mode, clears and
        // locks the direction group so no button is selected.
        if (rlTransactionDirection == null) {
            rlTransactionDirection = (RelativeLayout) findViewById(R.id.rl_transaction_type);
        }


        // The count keyboard flag is reset first; only the 202 and 203 branches set it false
        // afterwards.
        updateCountKeyboardAssetsMode(true);
        // In auto mode the group is cleared, its container and buttons are disabled, both dividers
        // show, and m2Key3CheckModule is left unchanged.
        if (orderManager.mbTradeModeAuto) {//自动模式
            clearRadioGroupChecks(rgTransType);
            rlTransactionDirection.setEnabled(false);
            rlTransactionDirection.setClickable(false);
            setAllTransTypeDividerShown(true);
            setTransTypeGroupEnabled(false);
        } else {//默认模式
            // Each check fires onCheckedChanged, which already writes m2Key3CheckModule and
            // redraws quantities; an unrecognized id checks the open button like 201.
            if (CheckId == 201) {
                rgTransType.check(R.id.rb_open_pos);
                rlTransactionDirection.setEnabled(true);
                rlTransactionDirection.setClickable(true);
                setTransTypeGroupEnabled(true);
            } else if (CheckId == 202) {
                rgTransType.check(R.id.rb_close_pos);
                rlTransactionDirection.setEnabled(true);
                rlTransactionDirection.setClickable(true);
                setTransTypeGroupEnabled(true);//平仓
                updateCountKeyboardAssetsMode(false);
            } else if (CheckId == 203) {
                rgTransType.check(R.id.rb_close_pos_today);
                rlTransactionDirection.setEnabled(true);
                rlTransactionDirection.setClickable(true);
                setTransTypeGroupEnabled(true);//平今
                updateCountKeyboardAssetsMode(false);
            } else {
                rgTransType.check(R.id.rb_open_pos);
                rlTransactionDirection.setEnabled(true);
                rlTransactionDirection.setClickable(true);
                setTransTypeGroupEnabled(true);
            }
            // Unlike setTransTypeChecked, the raw CheckId is stored here after the check,
            // including values other than 201, 202 and 203.
            orderManager.m2Key3CheckModule = CheckId;
        }
    }

    /**
     * Disabling each child rather than the group is what makes the buttons take the disabled text
     * color from createRadioTextColors.
     */
    private void setTransTypeGroupEnabled(boolean enabled) {
        // Called for its side effect of looking up rgTransType when the field is still null.
        this.getRgTransType();
        for (int i = 0; i < rgTransType.getChildCount(); i++) {
            rgTransType.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Manual-mode counterpart of setTradeManagementMode that only checks a button and stores the
     * module; it leaves enabled states and the keyboard flag alone and does nothing in auto mode.
     */
    public void setTransTypeChecked(int CheckId) {
        if (orderManager.mbTradeModeAuto) {
            return;
        } else {//设置模式 默认的时候才能用。就是用户自定义
            if (CheckId == 201) {
                rgTransType.check(R.id.rb_open_pos);
                orderManager.m2Key3CheckModule = 201;
            } else if (CheckId == 202) {
                rgTransType.check(R.id.rb_close_pos);
                orderManager.m2Key3CheckModule = 202;

            } else if (CheckId == 203) {
                rgTransType.check(R.id.rb_close_pos_today);
                orderManager.m2Key3CheckModule = 203;
            } else {
                // Any value other than 201, 202 or 203 falls back to open and stores 201, so the
                // module and the checked button agree.
                rgTransType.check(R.id.rb_open_pos);
                orderManager.m2Key3CheckModule = 201;
            }
        }
    }


    /**
     * Enables or disables the three order buttons together; clickable is set alongside enabled so
     * taps are refused while disabled.
     */
    public void setOrderBtnEnable(boolean enable) {
        getBuyBtn().setEnabled(enable);
        getBuyBtn().setClickable(enable);

        getSellBtn().setEnabled(enable);
        getSellBtn().setClickable(enable);

        getCloseBtn().setEnabled(enable);
        getCloseBtn().setClickable(enable);
    }

    public LinearLayout getContractNameWrapper() {
        if (contractNameWrapper == null) {
            contractNameWrapper = (LinearLayout) findViewById(R.id.ll_contract_name_wrapper);
        }
        return contractNameWrapper;
    }

    /**
     * Container whose top margin refreshSearchLayoutMarginTop adjusts; found by id on first use.
     */
    public RelativeLayout getContractNameContainerActual() {
        if (contractSearchContainer == null) {
            contractSearchContainer = (RelativeLayout) findViewById(R.id.rl_trade_qh_contract_search_contain);
        }
        return contractSearchContainer;
    }


    /**
     * Returns the contract field; the dropdown anchor, zero offset and width from resources are
     * applied only when this getter makes the first lookup, so if delayedInit or setContractName
     * filled the field earlier that setup is skipped.
     */
    public PbAutoCompleteTextView getContractName() {
        if (tvContractName == null) {
            tvContractName = (PbAutoCompleteTextView) findViewById(R.id.tv_contract_name);
            // Anchoring the dropdown to the name container lets the result list line up with that
            // container rather than the text field itself.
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
     * Lets the page watch typing in the contract field; adding a watcher does not remove earlier
     * ones.
     */
    public void addOnOptionChooseTextChangeListener(TextWatcher listener) {
        getContractName().addTextChangedListener(listener);
    }

    public ImageView getClearTextBtn() {
        if (ivClearContract == null) {
            ivClearContract = (ImageView) findViewById(R.id.iv_newtrade_clear_contract_name);
        }
        return ivClearContract;
    }

    /**
     * Uses the tvContractName field directly, so delayedInit, setContractName or getContractName
     * must have filled it first.
     */
    public void setContractNameOnTouchListener(final PbNewQHStockZMKeyBoard zimuKeyBoard, final Activity mActivity) {
        tvContractName.setOnTouchListener((v, event) -> onContractNameTouch(mActivity, zimuKeyBoard, v, event));
    }

    /**
     * On finger-up it opens the custom letter keyboard in place of the system one and may reopen
     * the result dropdown; returning false leaves the event unconsumed so the field's own touch
     * handling still runs.
     */
    private boolean onContractNameTouch(Activity mActivity, PbNewQHStockZMKeyBoard zimuKeyBoard, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The dropdown is shown again only when the field's complete flag is set and it
            // already holds text, so an empty field shows no list.
            if (tvContractName.getCompleteBooleanFlag()) {
                if (tvContractName.getText().length() != 0) {
                    tvContractName.showDropDown();
                }

            }
            // A threshold of 1 lets filtering start from the first typed character; updateHQView
            // raises it to 100 before setting the text itself so that filling the name does not
            // pop up the list.
            tvContractName.setThreshold(1);
            // TYPE_NULL keeps the system keyboard from opening for this field, and the next call
            // hides it if it is already up.
            tvContractName.setInputType(InputType.TYPE_NULL); // 设置不可用系统键盘输入
            PbTradeDetailUtils.hideSoftInputMethod(tvContractName, mActivity); // 隐藏系统软件盘
            // The custom keyboard is pointed at this field before being shown, and mSelfSearch is
            // cleared on each touch.
            zimuKeyBoard.ResetKeyboard(tvContractName);
            orderManager.mSelfSearch = false;
            // Outside-touchable but not focusable, so the keyboard popup does not take focus from
            // the contract field.
            zimuKeyBoard.setOutsideTouchable(true);
            zimuKeyBoard.setFocusable(false);
            // Shown at the bottom centre of the root layout with zero offsets.
            zimuKeyBoard.showAtLocation((View) findViewById(R.id.rl_newtrade_parent),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        return false;
    }

    /**
     * Computes the height left for a popup below the header, account status row, a 41 dp block, a
     * 10 dp margin and the system status bar, minus the keyboard when it is shown.
     */
    public int getPopupHeight(Activity mActivity, boolean isShowKeyBord, int height) {
        // The window service comes from getActivity, while the dp conversions and status bar use
        // the mActivity argument.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = wm.getDefaultDisplay().getHeight();
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.pb_public_head_height);
        int statusHeight = getResources().getDimensionPixelSize(R.dimen.pb_new_trade_account_status_height);
        int pbAccountCompleteHeight = PbViewTools.dip2px(mActivity, 41.0f);
        int margin = PbViewTools.dip2px(mActivity, 10.0f);
        // Example at density 3: 1920 screen, 132 title bar, 90 status row, 123 for 41 dp, 30 for
        // 10 dp and a 72 status bar leave 1473 px; with a 600 px keyboard shown the result is 873.
        int result = screenHeight - titleBarHeight - statusHeight - pbAccountCompleteHeight - margin - getStatusBarHeight(mActivity);
        if (isShowKeyBord) {
            result -= height;
        }
        PbLog.d("getPopupHeight,result=" + result + ",height=" + screenHeight + ",titleBarHeight=" + titleBarHeight + ",statusHeight="
            + statusHeight + ",keyBordHeight=" + height + ",pbAccountCompleteHeight=" + pbAccountCompleteHeight
            + ",margin=" + margin + ",statusHeight=" + getStatusBarHeight(mActivity));
        return result;
    }

    /**
     * 获取手机状态栏高度
     *
     * @return
     */
    public int getStatusBarHeight(Activity mActivity) {
        // Reads the platform dimension status_bar_height from the android package; if the resource
        // is missing the identifier is 0 and the method returns 0.
        int statusBarHeight = 0;
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        PbLog.d("getStatusBarHeight:" + statusBarHeight);
        return statusBarHeight;
    }

    /**
     *
     *            清除详情界面
     */
    protected void clearDetailView(final PbQhMxView mHQDetailScrollView) {
        // Both tick lists in the manager are emptied, then the detail view, when given, is pushed
        // the now-empty list so it redraws blank.
        orderManager.mDealDataArray.clear();
        orderManager.mCJDataArray.clear();
        if (mHQDetailScrollView != null) {
            mHQDetailScrollView.updateData(orderManager.mCJDataArray);
        }
    }

    /**
     *
     *            清除分时界面
     */
    protected void clearTrendView(final PbFFTrendFrame ffTrendFrame) {
        // Clears the manager's trend list and hands the chart nulls for both data arguments before
        // redrawing every layer.
        orderManager.mTrendDataArray.clear();
        if (ffTrendFrame != null) {
            ffTrendFrame.updateData(null, null);//传入null
            ffTrendFrame.updateAllView();

        }
    }

    /**
     * Reads rlBtnClose, tvClosePriceOnTheBtn and tvTradeMethodCloseBtn directly;
     * updateOrderPriceBtn looks them up before calling it, and the colors follow the button's
     * enabled state.
     */
    protected void setCloseBtnEnableColors() {
        if (rlBtnClose.isEnabled()) {
            rlBtnClose.setBackgroundColor(
                PbThemeManager.getInstance().getColorById("c_6_3"));
            tvClosePriceOnTheBtn.setTextColor(
                PbThemeManager.getInstance().getColorById("c_1_5"));
            tvTradeMethodCloseBtn.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        } else {
            rlBtnClose.setBackgroundColor(
                PbThemeManager.getInstance().getColorById("c_4_18"));
            tvClosePriceOnTheBtn.setTextColor(PbThemeManager.getInstance().getColorById("c_1_9"));
            tvTradeMethodCloseBtn.setTextColor(PbThemeManager.getInstance().getColorById("c_1_9"));
        }
    }
//除了文本框的价格以外的其它价格，默认有价格

    public String getPriceEditContent(char mmlb, boolean isBuy) {
        // Works out the price used for a buy or sell order from the price mode and over-price
        // flag; the side comes from isBuy, and an empty string is returned when no quote record is
        // loaded.
        String Price = "";
        if (orderManager.mOptionData == null) {
            return "";
        }
        // Mode -1 is manual entry, but when the over-price flag is set the quote-based branch
        // below wins even in mode -1.
        if (orderManager.mSellWTPriceMode == -1 || orderManager.mbIsChaoYiUse) {//使用了超价
            if (orderManager.mbIsChaoYiUse) {
                // With over-price on, modes 0 and 2 behave the same here: a buy starts from field
                // 73, a sell from field 72, each falling back to the other when empty, and the
                // result goes through getPriceByStep with true for buys and false for sells.
                if (orderManager.mSellWTPriceMode == 0 || orderManager.mSellWTPriceMode == 2) {
                    if (isBuy) {
                        Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                        if (Price.isEmpty()) {
                            Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                        }
                        Price =
                            PbViewTools.getPriceByStep(Price, orderManager.mMinPriceStep, true, orderManager.mPriceDotLen);
                    } else {
                        Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                        if (Price.isEmpty()) {
                            Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                        }
                        Price =
                            PbViewTools.getPriceByStep(Price, orderManager.mMinPriceStep, false,
                                orderManager.mPriceDotLen);
                    }
                } else if (orderManager.mSellWTPriceMode == 1) {
                    // In over-price mode 1 both sides start from field 5, falling back to field
                    // 73, and differ only in the direction flag passed to getPriceByStep; other
                    // modes leave the price empty.
                    Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);
                    if (Price.isEmpty()) {
                        Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                    }
                    if (isBuy) {
                        Price =
                            PbViewTools.getPriceByStep(Price, orderManager.mMinPriceStep, true, orderManager.mPriceDotLen);
                    } else {
                        Price =
                            PbViewTools.getPriceByStep(Price, orderManager.mMinPriceStep, false, orderManager.mPriceDotLen);
                    }
                }
            } else {
                // Mode -1 without over-price returns whatever the user typed into the price box.
                Price = etTradePrice.getText().toString();
            }
        } else if (orderManager.mSellWTPriceMode == 0 || orderManager.mSellWTPriceMode == 2) {//卖一价还是买一价格
            // Without over-price, modes 0 and 2 return the raw quote with the same buy 73 and sell
            // 72 choice and fallback, with no step adjustment.
            Price = etTradePrice.getText().toString();
            if (isBuy) {
                Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                if (Price.isEmpty()) {
                    Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                }
            } else {
                Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                if (Price.isEmpty()) {
                    Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                }
            }
        } else if (orderManager.mSellWTPriceMode == 1) {//最新价格
            Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);
            if (Price.isEmpty()) {
                Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
            }
        } else if (orderManager.mSellWTPriceMode == 3) {
            // Modes 3 and 4 return fields 70 and 71 as they are, for both sides; any mode not
            // handled returns the empty string.
            Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 70);
        } else if (orderManager.mSellWTPriceMode == 4) {
            Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 71);
        }
        return Price;
    }



    /**
     * Variant that picks the side from the order-direction character, treating '1' as buy and
     * anything else as sell, and returns "0" for a missing over-price quote.
     */
    public String getPriceEditContent(char mmlb) {
        String Price = "";
        // Returns empty only when both records are null; with only the trade record present the
        // field reads below use a null quote record.
        if (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) {
            return "";
        }
        // As in the isBuy overload, the over-price flag overrides manual mode -1.
        if (orderManager.mSellWTPriceMode == -1 || orderManager.mbIsChaoYiUse) {//使用了超价
            if (orderManager.mbIsChaoYiUse) {
                // Here mode 0 with mmlb '1' reads field 72 and stepped with false, whereas the
                // isBuy overload reads field 73 for a buy; mode 2 uses the opposite pair.
                if (orderManager.mSellWTPriceMode == 0) {//买一卖一/5
                    if (mmlb == '1') {
                        Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                        // A null, empty or "----" quote makes the method return "0" straight away,
                        // so callers never step a placeholder.
                        if (Price == null || Price.isEmpty() || Price.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        Price =
                            PbViewTools.getPriceByStep(Price, orderManager.mMinPriceStep, false, orderManager.mPriceDotLen);
                    } else {
                        Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                        if (Price == null || Price.isEmpty() || Price.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        Price =
                            PbViewTools.getPriceByStep(Price, orderManager.mMinPriceStep, true, orderManager.mPriceDotLen);
                    }
                } else if (orderManager.mSellWTPriceMode == 1) {//最新价格/6
                    // Mode 1 uses field 5 for both sides, with false passed to getPriceByStep for
                    // '1' and true otherwise.
                    if (mmlb == '1') {
                        Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);
                        if (Price == null || Price.isEmpty() || Price.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        Price =
                            PbViewTools.getPriceByStep(Price, orderManager.mMinPriceStep, false, orderManager.mPriceDotLen);
                    } else {
                        Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);
                        if (Price == null || Price.isEmpty() || Price.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        Price =
                            PbViewTools.getPriceByStep(Price, orderManager.mMinPriceStep, true, orderManager.mPriceDotLen);
                    }
                } else if (orderManager.mSellWTPriceMode == 2) {//卖一买一/7
                    // Mode 2 with over-price: '1' reads field 73 stepped with false, any other
                    // side reads field 72 stepped with true.
                    if (mmlb == '1') {
                        Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                        if (Price == null || Price.isEmpty() || Price.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        Price =
                            PbViewTools.getPriceByStep(Price, orderManager.mMinPriceStep, false, orderManager.mPriceDotLen);
                    } else {
                        Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                        if (Price == null || Price.isEmpty() || Price.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        Price =
                            PbViewTools.getPriceByStep(Price, orderManager.mMinPriceStep, true, orderManager.mPriceDotLen);
                    }
                }
            } else {
                // Manual mode without over-price returns the text in the price box.
                Price = etTradePrice.getText().toString();
            }
        } else if (orderManager.mSellWTPriceMode == 0) {//卖一价还是买一价格
            // Without over-price, mode 0 returns field 72 for '1' and field 73 otherwise,
            // unadjusted.
            Price = etTradePrice.getText().toString();
            if (mmlb == '1') {
                Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
            } else {
                Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
            }
        } else if (orderManager.mSellWTPriceMode == 1) {//最新价格
            // Modes 1, 4 and 3 return fields 5, 71 and 70 as they are, regardless of side.
            Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);
        } else if (orderManager.mSellWTPriceMode == 4) {
            Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 71);
        } else if (orderManager.mSellWTPriceMode == 3) {
            Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 70);
        } else if (orderManager.mSellWTPriceMode == 2) {//卖一买一
            if (mmlb == '1') {//买入
                Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
            } else {//卖出
                Price = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
            }
        } else {//市价委托
            // Any other mode without over-price yields the market-order label from resources,
            // which updateOrderPriceBtn then shows on the buttons.
            Price = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
        }
        return Price;
    }

    /**
     * 设置加减按钮可用
     *
     * @param enable
     */
    public void setPriceAddAndMinusBtnEnable(boolean enable) {
        // Enables the price step buttons; the getters look them up on first use so this works
        // before delayedInit.
        getReducePriceBtn().setEnabled(enable);
        getAddPriceBtn().setEnabled(enable);
    }

    /**
     * Same for the quantity step buttons.
     */
    public void setAmountAddAndMinusBtnEnable(boolean enable) {
        getReduceAmountBtn().setEnabled(enable);
        getAddAmountBtn().setEnabled(enable);
    }

    /**
     * Lazy getters for the two-key and three-key quantity labels; updateKMSLView goes through
     * them, while initKMSLAmount repeats the lookups itself.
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

    /**
     * Three-key labels: buy-open, sell-open and close counts, each cached on first lookup.
     */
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
    //买卖中间的视图信息
    public void updateKMSLView(int[] KMSL) {
        // Nothing changes until both a quote record and the position data are loaded; KMSL index 0
        // holds the buy-open count and index 2 the sell-open count, and a negative entry leaves
        // its label as it was.
        if (orderManager.mOptionData != null && orderManager.mListData_CC != null) {
            // Key mode 1 shows the three-key wrapper and labels and hides the two-key ones; any
            // other value takes the two-key path below.
            if (orderManager.getKeyMode() == 1) {//3keys状态
                rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.VISIBLE);
                rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.GONE);
                getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.GONE);
                getTv2KeysBuyOrOffsetAmount().setVisibility(View.GONE);
                getTv2KeysSellOrOffsetAmountTag().setVisibility(View.GONE);
                getTv2KeysSellOrOffsetAmount().setVisibility(View.GONE);
                getTv3KeysBuyAmount().setVisibility(View.VISIBLE);
                getTv3KeysSellAmount().setVisibility(View.VISIBLE);
                getTv3KeysOffsetAmount().setVisibility(View.VISIBLE);
                // Status 0 means no matching position was found, so the close label shows a
                // placeholder and only the open counts are written, for example KMSL[0] 12 giving
                // "可买开<=12".
                if (orderManager.mStatusInCC == 0) {
                    getTv3KeysOffsetAmount().setText("可平 ----");
                    // The view is made visible again before writing; a count of 0 is still shown
                    // since only negatives are skipped.
                    if (KMSL[0] >= 0) {
                        getTv3KeysBuyAmount().setVisibility(View.VISIBLE);
                        String mBuy = PbSTD.IntToString(KMSL[0]);
                        getTv3KeysBuyAmount().setText("可买开" + "<=" + mBuy);
                    }
                    if (KMSL[2] >= 0) {
                        getTv3KeysSellAmount().setVisibility(View.VISIBLE);
                        String mSell = PbSTD.IntToString(KMSL[2]);
                        getTv3KeysSellAmount().setText("可卖开" + "<=" + mSell);
                    }
                } else {
                    // getPingArray supplies four counts in the order nBuyPingCount,
                    // nSellPingCount, nBuyPingCJCount and nSellPingCJCount, read positionally here
                    // and in the two-key branches.
                    int[] nPingArray = orderManager.getPingArray();
                    int nBuyPingCount = nPingArray[0];
                    int nSellPingCount = nPingArray[1];
                    int nBuyPingCJCount = nPingArray[2];
                    int nSellPingCJCount = nPingArray[3];
                    if (KMSL[0] >= 0) {
                        getTv3KeysBuyAmount().setVisibility(View.VISIBLE);
                        String mBuy = PbSTD.IntToString(KMSL[0]);
                        getTv3KeysBuyAmount().setText("可买开" + "<=" + mBuy);
                    }
                    if (KMSL[2] >= 0) {
                        getTv3KeysSellAmount().setVisibility(View.VISIBLE);
                        String mSell = PbSTD.IntToString(KMSL[2]);
                        getTv3KeysSellAmount().setText("可卖开" + "<=" + mSell);
                    }

                    // mStatusPC 3 or 0 shows the close placeholder, 1 the buy-side close count and
                    // 2 the sell-side one; mIsJC picks the CJ count, so mStatusPC 1 with mIsJC
                    // true and the array {3,1,2,0} shows "可买平今 2".
                    if (orderManager.mStatusPC == 3 || orderManager.mStatusPC == 0) {
                        getTv3KeysOffsetAmount().setText("可平 ----");
                    } else if (orderManager.mStatusPC == 1) {
                        // mIsJC is set by updateOrderPriceBtn from the position rows, so this
                        // label depends on that method having run for the current contract.
                        if (orderManager.mIsJC == true) {
                            getTv3KeysOffsetAmount().setText("可买平今 " + PbSTD.IntToString(
                                nBuyPingCJCount));
                        } else {
                            getTv3KeysOffsetAmount().setText("可买平 " + PbSTD.IntToString(
                                nBuyPingCount));
                        }
                    } else if (orderManager.mStatusPC == 2) {
                        if (orderManager.mIsJC) {
                            getTv3KeysOffsetAmount().setText("可卖平今 " + PbSTD.IntToString(
                                nSellPingCJCount));
                        } else {
                            getTv3KeysOffsetAmount().setText("可卖平 " + PbSTD.IntToString(
                                nSellPingCount));
                        }
                    } else {
                        getTv3KeysOffsetAmount().setText("可平 ----");
                    }
                }
            } else {//2keys状态
                // Two-key mode shows the two-key wrapper and all four two-key labels before the
                // branches below hide or refill some of them.
                rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.GONE);
                rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.VISIBLE);
                getTv3KeysBuyAmount().setVisibility(View.GONE);
                getTv3KeysSellAmount().setVisibility(View.GONE);
                getTv3KeysOffsetAmount().setVisibility(View.GONE);
                getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);
                // In auto mode the labels follow the position status from updateOrderPriceBtn
                // instead of the radio selection.
                if (orderManager.mbTradeModeAuto) {
                    // With no position the labels show open counts, in the same way as the
                    // three-key branch but split into tag and value views.
                    if (orderManager.mStatusInCC == 0) {
                        if (KMSL[0] >= 0) {
                            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                            getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                            String mBuy = PbSTD.IntToString(KMSL[0]);
                            getTv2KeysBuyOrOffsetAmountTag().setText("可买开" + "<=");
                            getTv2KeysBuyOrOffsetAmount().setText(mBuy);
                        }
                        if (KMSL[2] >= 0) {
                            getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                            getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);
                            String mSell = PbSTD.IntToString(KMSL[2]);
                            getTv2KeysSellOrOffsetAmountTag().setText("可卖开" + "<=");
                            getTv2KeysSellOrOffsetAmount().setText(mSell);
                        }
                    } else {
                        // With positions, the close counts combine the plain and CJ figures; for
                        // example status 3 with the array {3,1,2,0} shows buy close 5 and sell
                        // close 1.
                        int[] nPingArray = orderManager.getPingArray();
                        int nBuyPingCount = nPingArray[0];
                        int nSellPingCount = nPingArray[1];
                        int nBuyPingCJCount = nPingArray[2];
                        int nSellPingCJCount = nPingArray[3];
                        // Status 3 means both the first and a later matching row were read, so
                        // both close sides are shown.
                        if (orderManager.mStatusInCC == 3) {
                            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                            getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                            getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                            getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);
                            getTv2KeysBuyOrOffsetAmountTag().setText("可买平");
                            getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(
                                nBuyPingCount + nBuyPingCJCount));
                            getTv2KeysSellOrOffsetAmountTag().setText("可卖平");
                            getTv2KeysSellOrOffsetAmount().setText(PbSTD.IntToString(
                                nSellPingCount + nSellPingCJCount));
                        } else if (orderManager.mStatusInCC == 1 || orderManager.mStatusInCC == 13) {
                            // Statuses 1 and 13 keep only the sell close side and hide the buy
                            // labels; statuses 2 and 14 below do the reverse.
                            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.GONE);
                            getTv2KeysBuyOrOffsetAmount().setVisibility(View.GONE);
                            getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                            getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);
                            getTv2KeysSellOrOffsetAmountTag().setText("可卖平");
                            getTv2KeysSellOrOffsetAmount().setText(PbSTD.IntToString(
                                nSellPingCount + nSellPingCJCount));
                        } else if (orderManager.mStatusInCC == 2 || orderManager.mStatusInCC == 14) {
                            // Any status not listed here leaves the labels as the earlier
                            // visibility step set them.
                            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                            getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                            getTv2KeysSellOrOffsetAmountTag().setVisibility(View.GONE);
                            getTv2KeysSellOrOffsetAmount().setVisibility(View.GONE);
                            getTv2KeysBuyOrOffsetAmountTag().setText("可买平");
                            getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(
                                nBuyPingCount + nBuyPingCJCount));
                        }
                    }
                } else if (orderManager.mbTradeModeAuto == false) {
                    // In manual mode with open selected, the open counts are shown; the label
                    // omits the opening word when isWPLogin is true.
                    if (orderManager.m2Key3CheckModule == 201) {
                        if (KMSL[0] >= 0) {
                            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                            getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                            String mBuy = PbSTD.IntToString(KMSL[0]);
                            // Example: KMSL[0] 4 under isWPLogin gives tag "可买<=" and value 4,
                            // otherwise "可买开<=" and 4.
                            if (PbGlobalData.getInstance().isWPLogin()) {//外盘没有开仓字样
                                getTv2KeysBuyOrOffsetAmountTag().setText("可买" + "<=");
                                getTv2KeysBuyOrOffsetAmount().setText(mBuy);
                            } else {
                                getTv2KeysBuyOrOffsetAmountTag().setText("可买开" + "<=");
                                getTv2KeysBuyOrOffsetAmount().setText(mBuy);
                            }
                        }
                        if (KMSL[2] >= 0) {
                            getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                            getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);
                            String mSell = PbSTD.IntToString(KMSL[2]);
                            if (PbGlobalData.getInstance().isWPLogin()) {
                                getTv2KeysSellOrOffsetAmountTag().setText("可卖" + "<=");
                                getTv2KeysSellOrOffsetAmount().setText(mSell);
                            } else {
                                getTv2KeysSellOrOffsetAmountTag().setText("可卖开" + "<=");
                                getTv2KeysSellOrOffsetAmount().setText(mSell);
                            }
                        }
                    } else {
                        // For close selections the counts come from getPingArray: 202 shows the
                        // plain counts and 203 the CJ counts, without summing them.
                        int[] nPingArray = orderManager.getPingArray();
                        int nBuyPingCount = nPingArray[0];
                        int nSellPingCount = nPingArray[1];
                        int nBuyPingCJCount = nPingArray[2];
                        int nSellPingCJCount = nPingArray[3];
                        // Example: array {3,1,2,0} with 202 shows 3 and 1, and with 203 shows 2
                        // and 0.
                        if (orderManager.m2Key3CheckModule == 202) {
                            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                            getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                            getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                            getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);

                            getTv2KeysBuyOrOffsetAmountTag().setText("可买平");
                            getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(
                                nBuyPingCount));
                            getTv2KeysSellOrOffsetAmountTag().setText("可卖平");
                            getTv2KeysSellOrOffsetAmount().setText(PbSTD.IntToString(
                                nSellPingCount));
                        } else if (orderManager.m2Key3CheckModule == 203) {
                            // Any other module value, such as one stored raw by
                            // setTradeManagementMode, leaves the labels unchanged.
                            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                            getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                            getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                            getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);
                            getTv2KeysBuyOrOffsetAmountTag().setText("可买平今");
                            getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(
                                nBuyPingCJCount));
                            getTv2KeysSellOrOffsetAmountTag().setText("可卖平今");
                            getTv2KeysSellOrOffsetAmount().setText(PbSTD.IntToString(
                                nSellPingCJCount));
                        }
                    }
                }
            }


        }
    }

    /**
     * 合约信息，清空2key，3key上面的可开可平数量。
     */
    public void initKMSLAmount() {

        // Zeroes the first four KMSL entries in place, so the manager's array must have at least
        // four slots when it is not null.
        if (orderManager.mKMSL != null) {
            orderManager.mKMSL[0] = 0;
            orderManager.mKMSL[1] = 0;
            orderManager.mKMSL[2] = 0;
            orderManager.mKMSL[3] = 0;
        }
        // These lookups repeat the lazy getters so the method can run before updateKMSLView has
        // ever touched the labels.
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
        if (tv3keysBuyAmount==null){
            tv3keysBuyAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_3keys);
        }
        if (tv3keysSellAmount == null) {
            tv3keysSellAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_3keys);
        }
        if (tv3keysOffsetAmount==null){
            tv3keysOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_offset_3keys);
        }

        // The placeholder resource text is shown in every quantity view until real counts arrive.
        String strNull = getResources().getString(R.string.IDS_QH_NULL);
        // The two-key tags use the same login-dependent wording as the open branch of
        // updateKMSLView.
        if (PbGlobalData.getInstance().isWPLogin()){
            tv2KeysBuyOrOffsetAmountTag.setText("可买" + "<=");
            tv2KeysSellOrOffsetAmountTag.setText("可卖" + "<=");
        }else {
            tv2KeysBuyOrOffsetAmountTag.setText("可买开" + "<=");
            tv2KeysSellOrOffsetAmountTag.setText("可卖开" + "<=");
        }
        tv2KeysBuyOrOffsetAmount.setText(strNull);
        tv2KeysSellOrOffsetAmount.setText(strNull);
        tv3keysSellAmount.setText("可卖开<=" + strNull);
        tv3keysBuyAmount.setText("可买开<=" + strNull);
        tv3keysOffsetAmount.setText("可平  " + strNull);
    }

    /**
     * Hides the flag label and restores the speculation flag "1" in the manager, so the next
     * dialog opens on speculation.
     */
    public void hideTaobaoView() {
        tv_spec_flag.setVisibility(View.GONE);
        // Stored as a one-character string because showTaobaoSelectionDialog reads its first
        // character.
        orderManager.mTbbz = String.valueOf('1');
    }

    /**
     * Shows the hedge flag label only when a record is given and the confirmation setting is on;
     * the text follows the same mapping as createTaobaoItem, with '1' or any other character shown
     * as speculation.
     */
    protected void setTaobaoView(PbStockRecord Option, char tbbz) {
        if (Option == null) {
            tv_spec_flag.setVisibility(View.GONE);
            return;
        }
        // When the setting is off the label is hidden but mTbbz is left as it is.
        if (!isTaobaoConfirmEnabled()) {
            tv_spec_flag.setVisibility(View.GONE);//是否开启确认
        } else {
            tv_spec_flag.setVisibility(View.VISIBLE);
            if (tbbz == '2') {
                tv_spec_flag.setText("套利");
            } else if (tbbz == '3') {
                tv_spec_flag.setText("保值");
            } else {
                tv_spec_flag.setText("投机");
            }
        }
    }

    /**
     * Enables the close-today button only for markets that support close-today and only outside
     * auto mode; without a quote record nothing changes.
     */
    protected void updateCloseTodayBtn() {
        if (orderManager.mOptionData == null) {
            return;
        }
        // The quote market and group flag are first converted to a trade market id before the
        // support check.
        if ((PbTradeData.IsTradeMarketSupportPingJin(PbTradeData.GetTradeMarketFromHQMarket(orderManager.mOptionData.MarketID,
            orderManager.mOptionData.GroupFlag)) == false) ||
            orderManager.mbTradeModeAuto == true) {
            getCloseToday().setEnabled(false);

            // If close-today was selected when the button becomes unavailable, the selection moves
            // to plain close; in auto mode setTransTypeChecked returns at once, so only the
            // unsupported-market case in manual mode switches it.
            if (orderManager.m2Key3CheckModule == 203) {
                setTransTypeChecked(202);
            }
        } else {
            getCloseToday().setEnabled(true);
        }
    }



    /**
     * Lazy getters for the quote texts; each caches its view on first use and shares the field
     * with the matching setter.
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
     * Resources come from the activity passed to the constructor.
     */
    public Resources getResources() {
        return mActivity.getResources();
    }




    /**
     * Lazy lookup shared with delayedInit and setTransTypeGroupEnabled.
     */
    public RadioGroup getRgTransType() {
        if (rgTransType == null) {
            rgTransType = (RadioGroup) findViewById(R.id.rg_transaction_type);
        }
        return rgTransType;
    }

    /**
     * The close-today button, whose enabled state updateCloseTodayBtn sets.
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
            rlBtnClose = (RelativeLayout) findViewById(R.id.rl_btn_close);
        }
        return rlBtnClose;
    }

    /**
     * One ImageView serves both order-type badges, so showing FAK or FOK replaces the other's
     * image.
     */
    public ImageView getFakFokWrapper() {
        if (ivFokFak == null) {
            ivFokFak = (ImageView) findViewById(R.id.iv_fok_fak_container);
        }
        return ivFokFak;
    }

    /**
     * Shows or hides the FAK badge and mirrors the choice on the price keyboard when one is given;
     * hiding uses GONE regardless of which badge was showing.
     */
    public void showFAK(boolean show, PbTradeOrderCodePriceKeyBoard qhCodePriceKeyBoard) {
        if (show) {
            getFakFokWrapper().setImageResource(R.drawable.pb_order_fak);
            getFakFokWrapper().setVisibility(View.VISIBLE);
        } else {
            getFakFokWrapper().setVisibility(View.GONE);
        }

        // A null keyboard is allowed and only skips the mirroring.
        if (qhCodePriceKeyBoard != null) {
            qhCodePriceKeyBoard.setFakSelected(show);
        }
    }

    public void showFOK(boolean show, PbTradeOrderCodePriceKeyBoard qhCodePriceKeyBoard) {
        if (show) {
            getFakFokWrapper().setImageResource(R.drawable.pb_order_fok);
            getFakFokWrapper().setVisibility(View.VISIBLE);
        } else {
            getFakFokWrapper().setVisibility(View.GONE);
        }

        if (qhCodePriceKeyBoard != null) {
            qhCodePriceKeyBoard.setFokSelected(show);
        }
    }


    /**
     * The argument works inversely: true hides the badge and false shows it with whatever image it
     * last had.
     */
    public void showFOKFAK(boolean orderFokFak) {
        if (orderFokFak) {
            getFakFokWrapper().setVisibility(View.GONE);
        } else {
            getFakFokWrapper().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lazy getters for the three fund tags and values; their order matches the arrays built in
     * initWaiPanZJConfigData.
     */
    public TextView getEquityTag() {
        if (equityTag == null) {
            equityTag = (TextView) findViewById(R.id.tv_equity_tag);
        }
        return equityTag;
    }

    public TextView getEquity() {
        if (equity == null) {
            equity = (TextView) findViewById(R.id.tv_equity);
        }
        return equity;
    }

    public TextView getRiskRateTag() {
        if (riskRateTag == null) {
            riskRateTag = (TextView) findViewById(R.id.tv_risk_rate_tag);
        }
        return riskRateTag;
    }

    public TextView getRiskRate() {
        if (riskRate == null) {
            riskRate = (TextView) findViewById(R.id.tv_risk_rate);
        }
        return riskRate;
    }

    public TextView getTvAvailableFundTag() {
        if (availableFundTag == null) {
            availableFundTag = (TextView) findViewById(R.id.tv_avaliable_tag);
        }
        return availableFundTag;
    }

    /**
     * 初始化外盘资金配置信息
     */
    public void initWaiPanZJConfigData() {

        // Prepares the three fund rows and fills orderManager.m_ZJDataList with their titles and
        // field keys, caching the parsed records on the current trade data.
        getEquityTag().setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_2"));
        getEquity().setTextColor(
            PbThemeManager.getInstance().getColorById("c_1_2"));

        // The arrays fix the row order used by both fund views: equity, available fund, then risk
        // rate.
        tagViews = new TextView[]{getEquityTag(), getTvAvailableFundTag(), getRiskRateTag()};
        valueViews = new TextView[]{getEquity(), getAvailableFund(), getRiskRate()};
        // Without current trade data the arrays exist but the record list is not filled.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null)
            return;

        // If the trade data already holds parsed records they are appended to the manager's list
        // and the configuration is not parsed again.
        if (tradeData.m_ZJDataList != null && tradeData.m_ZJDataList.size() > 0) {
            orderManager.m_ZJDataList.addAll(tradeData.m_ZJDataList);
            return;
        }

        // Configuration example: icount "2" with item1 "Equity,12,34" and item2 "Risk,56" yields
        // one record with keys 12 and 34 and one with key 56 only.
        JSONObject wpZJConfig = PbTradeConfigJson.getInstance().getWaiPanMoneyWt();
        if (wpZJConfig != null) {
            // The count parsed from icount bounds the loop; each entry is read under the key
            // item1, item2 and so on.
            int iType = PbSTD.StringToInt(wpZJConfig.getAsString("icount"));
            for (int i = 0; i < iType; i++) {
                String key = String.format("item%d", i + 1);
                String item = wpZJConfig.getAsString(key);
                if (TextUtils.isEmpty(item))
                    continue;

                // The title, main key and sub key are the parts PbSTD.GetValue returns for indexes
                // 1, 2 and 3 with a comma separator; an entry without a title is skipped entirely.
                String title = PbSTD.GetValue(item, 1, ',');
                if (title.isEmpty())
                    continue;

                PbTradeZJRecord zjRecord = new PbTradeZJRecord();
                zjRecord.mTitle = title;

                // A record whose main key is empty is still added, keeping only its title;
                // likewise one without a sub key keeps only the main key.
                String sMainKey = PbSTD.GetValue(item, 2, ',');
                if (sMainKey.isEmpty()) {
                    tradeData.m_ZJDataList.add(zjRecord);
                    continue;
                }
                zjRecord.mStepVaules[0] = PbSTD.StringToInt(sMainKey);

                String sSubKey = PbSTD.GetValue(item, 3, ',');
                if (sSubKey.isEmpty()) {
                    tradeData.m_ZJDataList.add(zjRecord);
                    continue;
                }
                zjRecord.mStepVaules[1] = PbSTD.StringToInt(sSubKey);
                tradeData.m_ZJDataList.add(zjRecord);
            }
        }

        // The parsed list is appended to the manager's list, not assigned.
        orderManager.m_ZJDataList.addAll(tradeData.m_ZJDataList);
    }

    /**
     * Available fund value view, looked up on first use by getAvailableFund or setAvailableFund.
     */
    private TextView availableFund;
    private TextView getAvailableFund() {
        if (availableFund == null) {
            availableFund = (TextView) findViewById(R.id.tv_avaliable);
        }
        return availableFund;
    }
    /**
     * Fills the three fund rows from the first element of the "data" array in orderManager.mMoney;
     * without money data nothing changes.
     */
    public void updateZJView() {
        if (orderManager.mMoney == null) {
            return;
        }

        // A missing "data" array shows dashes in the three values, while an empty array returns
        // without touching them.
        JSONArray array = (JSONArray) orderManager.mMoney.get("data");
        if (array == null) {
            getEquity().setText("--");
            getAvailableFund().setText("--");
            getRiskRate().setText("--");
            return;
        }
        JSONObject zjItem = null;
        if (array.size() > 0) {
            zjItem = (JSONObject) array.get(0);
        }

        if (zjItem == null) {
            return;
        }

        // Row i uses record i of m_ZJDataList for its title and its main and sub keys, which
        // PbTradeData resolves against the fund item.
        for (int i = 0; i < tagViews.length; i++) {

            PbTradeZJRecord record = orderManager.m_ZJDataList.get(i);

            tagViews[i].setText(record.mTitle + ":");

            int mainKey = record.mStepVaules[0];
            int minorKey = record.mStepVaules[1];

            String value =
                PbTradeData.GetFieldValueStringWithBackup(mainKey, minorKey, zjItem);
            // An empty value shows dashes and moves on to the next row; a missing value view ends
            // the loop.
            if (TextUtils.isEmpty(value) || valueViews[i] == null) {
                if (valueViews[i] == null) {
                    return;
                }
                valueViews[i].setText("--");
                continue;
            }

            //最后一项及特定字段、百分比原样显示，其余按小数处理。
            int SIDWithJYLB = PbSTD.StringToInt("1107");
            // The last row, values for field 1107 and values containing "%" are shown as received;
            // other values go through roundDecimal.
            if (i == valueViews.length - 1) {
                valueViews[i].setText(value);
            } else if (mainKey == SIDWithJYLB) {
                valueViews[i].setText(value);
            } else if (value.contains("%")) {
                valueViews[i].setText(value);
            } else
                valueViews[i].setText(PbTradeDetailUtils.roundDecimal(value));

        }

    }

    /**
     * 外盘三个资金详情
     */
    public void updateWPZJView() {
        // Fills the fund rows from two sources: row 0 from the basic fund JSON stored locally for
        // the current cid, the others from a matching item in the live money data.
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        final String storedJbzjData = PbLocalDataAccess.getInstance().getJBZJData(cid);

        if (orderManager.mMoney == null) {
            return;
        }

        // The live item chosen is the first whose "7106" value is "2" and whose "56" value is "B";
        // without a match rows after the first show dashes.
        JSONArray array = (JSONArray) orderManager.mMoney.get("data");
        JSONObject zjItem = null;
        JSONObject cashItem = null;
        int iType = 0;

        if (array != null && array.size() > 0) {
            iType = array.size();
            for (int i = 0; i < iType; i++) {
                JSONObject item = (JSONObject) array.get(i);
                String mainFlag = item.getAsString("56");
                String moneyType = item.getAsString("7106");
                if ("2".equals(moneyType) && "B".equals(mainFlag)) {
                    cashItem = item;
                    break;
                }
            }
        }
        // A parse failure is swallowed and leaves zjItem null, which leads to the dash display
        // below just like an empty stored string.
        try {
            if (!TextUtils.isEmpty(storedJbzjData))
                zjItem = (JSONObject) JSONValue.parse(storedJbzjData);
        } catch (Exception e) {
        }
        if (zjItem == null) {
            getEquity().setText("--");
            getAvailableFund().setText("--");
            getRiskRate().setText("--");
            return;
        }
        // Titles come from the manager's record list and values are read by the record's main key
        // converted to a string; the sub key is not used here.
        for (int i = 0; i < tagViews.length; i++) {

            PbTradeZJRecord record = orderManager.m_ZJDataList.get(i);

            tagViews[i].setText(record.mTitle + ":");

            int sid = record.mStepVaules[0];
            String value;
            // Row 0 reads from the stored basic item; later rows from the live cash item.
            if (i == 0) {
                value = zjItem.getAsString(PbSTD.IntToString(sid));
            } else if (cashItem != null) {
                value = cashItem.getAsString(PbSTD.IntToString(sid));
            } else {
                value = "--";
            }

            // As in updateZJView, an empty value shows dashes and a missing value view ends the
            // loop.
            if (TextUtils.isEmpty((value)) || valueViews[i] == null) {
                if (valueViews[i] == null) {
                    return;
                }
                valueViews[i].setText("--");
                continue;
            }

            // Row 0 is shown as read; later rows are parsed as doubles and printed with two
            // decimals, for example "1234.5" becomes "1234.50".
            if (i == 0) {
                valueViews[i].setText(value);
            } else {
                String strShowValue = String.format("%.2f", PbSTD.StringToDouble(value));
                valueViews[i].setText(strShowValue);
            }

        }
    }

    //初始化价格和量
    public void setInitPriceAndVolume(PbTradeOrderCodePriceKeyBoard qhCodePriceKeyBoard) {
            // Resets the price box, loads the default price mode and over-price flag for this
            // market type from MySettingConfig, and applies them through the manager.
            getTradePrice().setText("");
            orderManager.mSellWTPriceMode =
                PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
            orderManager.mbIsChaoYiUse =
                PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
            // The stored mode indexes sKjbjTypesSH, so the preference must hold a value within
            // that array's range.
            orderManager.setPriceEditContent(
                PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode],
                getTradePrice(), qhCodePriceKeyBoard, this);

        // Button prices and labels are refreshed without the bIsGuoJiaoJia path, which also
        // rescans positions.
        updateOrderPriceBtn(false);
        // With no contract both boxes are emptied; otherwise the default quantity comes from
        // PbTradeOrderDefaultCountUtil for the exchange contract id.
        if (orderManager.mOptionData == null) {
            getTradeAmount().setText("");
            getTradePrice().setText("");
        } else {
            boolean bGPQH =
                PbDataTools.isStockQH(orderManager.mOptionData.MarketID, orderManager.mOptionData.GroupFlag);

            // The second argument is the negation of isStockQH for this market and group.
            int nCount = PbTradeOrderDefaultCountUtil.getQihuoDefaultOrderCount(orderManager.mOptionData.ExchContractID, !bGPQH);
            getTradeAmount().setText(String.valueOf(nCount));
        }
    }
    //获取外盘报价方式
    public void setWPInitPriceAndVolume(PbTradeOrderCodePriceKeyBoard qhCodePriceKeyBoard) {
            // Same sequence for the other market type, using the DefaultOrderMode_WP keys and the
            // sKjbjTypesWP table.
            getTradePrice().setText("");
            orderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_WP", 0);
            orderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_WP", false);
            orderManager.setPriceEditContent(
                PbQqSJPopWindow.sKjbjTypesWP[orderManager.mSellWTPriceMode], getTradePrice(), qhCodePriceKeyBoard,this);

        // Refreshes the button prices before the quantity is set.
        updateOrderPriceBtn(false);
        // A trade record alone is enough here to set the default quantity.
        if (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) {
            getTradeAmount().setText("");
            getTradePrice().setText("");
        } else {
            // The default count is read from preferences with 1 as the fallback.
            int nCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_WP",1);//默认1手。
            getTradeAmount().setText(String.valueOf(nCount));
        }
    }

    /**
     * 点击清空合约，或者切换品种时，清空所有报价。
     */
    public void clearPrices() {
        // Writes the placeholder into the six quote texts and sets their neutral, up and down
        // theme colors.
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

        // The three button prices are set to dashes directly; the trade method labels are left
        // unchanged.
        getBuyPriceOnBtn().setText("----");
        getSellPriceOnBtn().setText("----");
        getClosePriceOnBtn().setText("----");
    }
    /**
     * Lazy getters for the button price texts, sharing fields with updateOrderPriceBtn.
     */
    private TextView getBuyPriceOnBtn() {
        if (tvBuyPriceOnTheBtn == null) {
            tvBuyPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_buy_price);
        }
        return tvBuyPriceOnTheBtn;
    }
    private TextView getSellPriceOnBtn() {
        if (tvSellPriceOnTheBtn == null) {
            tvSellPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_sell_price);
        }
        return tvSellPriceOnTheBtn;
    }
    private TextView getClosePriceOnBtn() {
        if (tvClosePriceOnTheBtn == null) {
            tvClosePriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_close);
        }
        return tvClosePriceOnTheBtn;
    }

    /**
     * Lazy getters for the title bar views; the back, menu and refresh icons are returned as plain
     * Views.
     */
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
     * Writes the account name into the title bar, looking the view up on first use.
     */
    public void setCurrentUser(String currentUser) {
        getAccountNameView().setText(currentUser);
    }
    private TextView getAccountNameView() {
        if (tvAccountName == null) {
            tvAccountName = (TextView) findViewById(R.id.tv_pb_trade_account_name);
        }
        return tvAccountName;
    }

    /**
     * Drawer layout, looked up on first use; delayedInit attaches the drawer listener to it.
     */
    public DrawerLayout getDrawer() {
        if (drawer == null) {
            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        }
        return drawer;
    }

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
     * Configures the contract dropdown to show at most 5 rows of the item height from resources;
     * goes through getContractName so the dropdown setup runs if the field is still unset.
     */
    public void setupContractNameHeight() {

        int itemHeight =
            getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);
        getContractName().setMaxShowCount(5);
        getContractName().setItemHeight(itemHeight);
    }

    //判断是否输入了报价
    public boolean hasTradePrice() {
        // True when any text is in the price box, including text that is not a valid number.
        return getTradePrice().getText().length() > 0;
    }


    /**
     * Recolors everything that initViewColors covers, then the separators, drawer menu, contract
     * border, search list and bottom tabs.
     */
    @Override
    public void onThemeChanged() {
        initViewColors();
        ((PbThemeView) findViewById(R.id.view_sep)).onThemeChanged();
        ((PbThemeView) findViewById(R.id.line_sep_down)).onThemeChanged();
        // The drawer menu applies its own theme colors.
        getDrawerMenu().onThemeChanged();
        // The border is rebuilt so it uses the new theme's colors.
        tvTextViewBorder = PbThemeManager.getInstance().createBackgroundRectShape(3,
            "c_6_4", "c_6_6");
        // Keys mode 1 gets the bordered background and other modes none.
        if(orderManager.mKeysMode == 1) {
            getContractNameWrapper().setBackground(tvTextViewBorder);
        }else {
            getContractNameWrapper().setBackground(null);
        }
        // Notifying the adapter makes the search rows rebind with the new theme colors.
        ListAdapter adapter = getSearchResultList().getAdapter();
        if (adapter != null && adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }

        // The border is built again and set unconditionally, so the wrapper ends with the bordered
        // background whatever the keys mode.
        tvTextViewBorder = PbThemeManager.getInstance().createBackgroundRectShape(3,
            "c_6_4", "c_6_6");
        getContractNameWrapper().setBackground(tvTextViewBorder);
        // bottomAdapter is created in delayedInit, so a theme change before it would have no
        // adapter to refresh.
        bottomAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getViewResId() {
        // Layout inflated for this holder, with the drawer as its root.
        return R.layout.pb_wp_trade_drawerlayout;
    }

    /**
     * Replaces any earlier listener; only one receives the bottom-view callbacks.
     */
    public void setOnBottomViewChangedListener(OnBottomViewChangedListener listener) {
        onBottomViewChangedListener = listener;
    }

    /**
     * Reloads the tab titles, then re-selects the last checked view id, which also reports it to
     * the listener again.
     */
    public void refreshBottomList() {
        initBottomViewList();
        setBottomViewChecked(checkedBottomViewId);
    }

    /**
     * 控制条件单红点显示
     * @param visible
     */
    public void showCDRedSpot(boolean visible) {
        // Toggles the red dot on the bottom tab at position 1; before the adapter exists the call
        // does nothing.
        if (bottomAdapter != null) {
            bottomAdapter.showRedSpot(1, visible);
        }
    }

    /**
     * 加载界面
     */
    public void switchBottomView(View fragment) {
        // Replaces whatever is in the fragment container with the given view, so at most one
        // bottom page is attached there.
        if (getFragContainer().getChildCount() > 0) {
            getFragContainer().removeAllViews();
        }
        getFragContainer().addView(fragment);
    }

    /**
     * Returns the container's resource id rather than the view.
     */
    public int getFragmentContainer() {
        return R.id.fl_fragment_container;
    }

    /**
     * The first call creates the adapter with the tag list and the count 5; later calls only swap
     * its titles, so the selection state in the adapter survives.
     */
    private void initBottomViewList() {
        if (bottomAdapter == null) {
            bottomAdapter = new PbTradeBottomAdapter(mActivity, getBottomTextList(), 5);
        } else {
            bottomAdapter.setTitles(getBottomTextList());
        }
        // The adapter and listeners are set on every call.
        rgBottomViewRadiosList.setAdapter(bottomAdapter);
        rgBottomViewRadiosList.setOnItemClickListener(
            (parent, view, position, id) -> onBottomItemClick(parent, view, position, id));
        rgBottomViewRadiosList.setOnScrollStateChangedListener(
            state -> onBottomListScrollStateChanged(state)
        );
    }

    /**
     * Item taps only carry the position to onBottomViewSelected.
     */
    private void onBottomItemClick(AdapterView<?> parent,
                                   View view,
                                   int position,
                                   long id) {
        onBottomViewSelected(position);
    }

    private void onBottomListScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState state) {
        switch(state) {
            case SCROLL_STATE_IDLE:
                // When scrolling stops, the arrows are updated from the strip's position, except
                // when it reports no first visible item.
                if(this.rgBottomViewRadiosList.getFirstVisiblePosition() != -1) {
                    PbLeftRightIndicator.setArrowVisibility(rgBottomViewRadiosList, pb_market_left_arrow, pb_market_right_arrow);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the tapped tab in the adapter, stores its view id and reports it to the listener when
     * one is set.
     */
    private void onBottomViewSelected(int position) {

        bottomAdapter.setSeclection(position);

        // The adapter maps the tab position to a view id.
        int viewId = bottomAdapter.getViewId(position);
        checkedBottomViewId = viewId;

        OnBottomViewChangedListener p = onBottomViewChangedListener;
        if (p != null)
            p.onRadioChecked(viewId);
    }



    public void setBottomViewChecked(int viewId) {

        // Maps a view id back to a tab position; for an unknown id the position is negative, so no
        // scroll happens, but the adapter selection, stored id and listener call still go ahead.
        int position = bottomAdapter.getViewIdPositon(viewId);

        rgBottomViewRadiosList.setSelection(position);
        if (position >= 0) {

            this.rgBottomViewRadiosList.scrollToIndex(position);
        }

        // Called after the scroll so the highlighted tab matches the scrolled position.
        bottomAdapter.setSeclection(position);
        checkedBottomViewId = viewId;

        OnBottomViewChangedListener p = onBottomViewChangedListener;
        if (p != null)
            p.onRadioChecked(viewId);
    }



    /**
     * Resets the screen after the contract is cleared: placeholders and no-data colors on the
     * quotes, open direction, disabled buttons, zeroed quantities, default step and decimals,
     * default price and amount, no selected position row, and empty detail and trend views.
     */
    public void clearOptionViews(final PbQhCCView ccView,
                                 PbTradeOrderCodePriceKeyBoard qhCodePriceKeyBoard,
                                 PbQhMxView HQDetailScrollView,
                                 PbFFTrendFrame FFTrendFrame) {
        String strNull = getResources().getString(R.string.IDS_QH_NULL);
        setNewPrice(strNull);
        // tvNewPrice was just filled by setNewPrice, so it can be read as a field here.
        tvNewPrice.setTextColor(PbThemeManager.getInstance().getNoDataColor());
        setNewPriceFloating(strNull);
        tvNewPriceFloating.setTextColor(PbThemeManager.getInstance().getNoDataColor());

        setBuyPrice(strNull);
        setBuyQuantity(strNull);
        setSellPrice(strNull);
        setSellQuantity(strNull);
        // Has no effect in auto mode, where setTransTypeChecked returns at once.
        setTransTypeChecked(201); // 默认开仓选中
        setOrderBtnEnable(false); // 交易按钮不可用
        setPriceAddAndMinusBtnEnable(false); // 报价加减按钮不可用
        setAmountAddAndMinusBtnEnable(false); // 下单数量加减按钮不可用

        // Zeroes mKMSL before updateKMSLView, which then changes nothing unless a quote record and
        // position data are still loaded.
        initKMSLAmount(); // 可开可平各输入框的默认值

        updateKMSLView(orderManager.mKMSL); // 刷新可开可平显示


        // Default price step and decimal places are restored before the price fields are reset, so
        // anything stepped afterwards uses 0.01 and 2 places.
        orderManager.mMinPriceStep = 0.01f; // 合约的最小变动价格
        orderManager.mPriceDotLen = 2; // 合约的最大小数点后有几位数的设置

        // Reloads the default price mode and quantity and refreshes the button prices.
        setWPInitPriceAndVolume(qhCodePriceKeyBoard);

        // -1 means no position row is selected, which turns off the selected-row override in
        // updateOrderPriceBtn.
        orderManager.mCCSelectedIndex = -1; // 设置当前选择的是持仓列表里面的哪一行的索引。初始值为-1

        // The position list is told to drop its highlighted row when given.
        if (ccView != null)
            ccView.resetCurrentIndex(); // 重置持仓列表的选中记录
        // 清空详情界面
        clearDetailView(HQDetailScrollView);
        // 清空分时界面
        clearTrendView(FFTrendFrame);

    }
    /*
     * 设置交易按键模式，当前界面统一按2keys布局显示
     * @param mKeyMode
     */
    public void setTradeKeysMode(int mKeyMode) {
        // Stores the mode and then applies the two-key layout whatever the value, hiding the close
        // button, direction row and three-key quantities.
        orderManager.mKeysMode = mKeyMode;
        // The wrappers, dividers, direction row and close button are read as fields, so
        // delayedInit must have run and rlBtnClose must have been resolved through getCloseBtn or
        // updateOrderPriceBtn.
        LinearLayout.LayoutParams priceQuantityParams =
            (LinearLayout.LayoutParams) rlPriceAndQuantityWrapper.getLayoutParams();
        LinearLayout.LayoutParams availableParams =
            (LinearLayout.LayoutParams) rlAvailableQuantityWrapper.getLayoutParams();
            // The contract wrapper takes the bordered background built in delayedInit or
            // onThemeChanged.
            getContractNameWrapper().setBackground(tvTextViewBorder);
            rightDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            rlBtnClose.setVisibility(View.GONE);
            rlTransactionDirection.setVisibility(View.GONE);
            rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.VISIBLE);
            rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.GONE);
            // The price block and quantity block share the row 825 to 255, about 76% and 24% of
            // the total weight.
            priceQuantityParams.weight = 825;
            availableParams.weight = 255;
            rlPriceAndQuantityWrapper.setLayoutParams(priceQuantityParams);
            rlAvailableQuantityWrapper.setLayoutParams(availableParams);

        // After the layout, the stored check module is reapplied, the close-today button is
        // re-evaluated, button prices are refreshed and the search results are repositioned for
        // the new layout.
        setTradeManagementMode(orderManager.m2Key3CheckModule);

        updateCloseTodayBtn();

        updateOrderPriceBtn(false);

        // The margin is computed after the direction row is hidden, so its height is not
        // subtracted.
        refreshSearchLayoutMarginTop();

    }

    /**
     * Called after the hedge flag changes; the hook does no work.
     */
    private void onOptionRecordChanged(PbStockRecord oOption, String tbbz) {
        // 套保标志变化时无额外处理
    }

    /**
     * 某些品种下，报价
     *
     * @param viewInitialized        为false时不刷新
     * @param qhCodePriceKeyBoard 虚拟键
     */
    public void updateHQView(boolean viewInitialized,
                             String strDefaultCount,
                             boolean isGuoJiaoJia, PbTradeOrderCodePriceKeyBoard qhCodePriceKeyBoard) {
        // Refreshes the contract name, default price and amount, and the quote texts for the
        // current record; nothing happens until the view is initialized.
        if (viewInitialized == false)
            return;

        // The quote record takes precedence; the trade record only supplies the name and defaults
        // when no quote record is loaded.
        PbStockRecord mOptionData = orderManager.mOptionData;
        PbTradeDataItem mTradeOptionData = orderManager.mTradeOptionData;
        if (mOptionData != null) {
            // When bIsGuoJiaoJia is set the name is left alone; otherwise the threshold is raised
            // before setting the text so the dropdown does not open for it.
            if (!isGuoJiaoJia) {

                // With a threshold of 100, a name shorter than 100 characters does not start
                // filtering when it is set here.
                getContractName().setThreshold(100);
                getContractName().setText(mOptionData.ContractName);
            }
        } else {

            if (!isGuoJiaoJia) {
                getContractName().setThreshold(100);
                if(mTradeOptionData != null) {
                    getContractName().setText(mTradeOptionData.tradeName);
                }else{
                    getContractName().setText("");
                }
            }
        }
        // Outside the bIsGuoJiaoJia path, the price fields are reset and a non-empty
        // strDefaultCount replaces the stored default quantity; strDefaultCount must not be null.
        if (mOptionData != null) {
            if (!isGuoJiaoJia) {
                setWPInitPriceAndVolume(qhCodePriceKeyBoard);
                if (!strDefaultCount.isEmpty()){
                    getTradeAmount().setText(strDefaultCount);
                }else {
                    int nCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_WP",1);//默认1手。
                    getTradeAmount().setText(String.valueOf(nCount));
                }
                // FOK is switched off and its badge hidden whenever defaults are reloaded.
                orderManager.mbFok = false;
                showFOK(orderManager.mbFok, qhCodePriceKeyBoard);
            } else {
                // In the bIsGuoJiaoJia path only the button prices are refreshed, without the
                // position scan.
                updateOrderPriceBtn(isGuoJiaoJia);
            }
        }else if(mTradeOptionData != null){
            // Same sequence when only the trade record is loaded.
            if (!isGuoJiaoJia) {
                setWPInitPriceAndVolume(qhCodePriceKeyBoard);
                if (!strDefaultCount.isEmpty()){
                    getTradeAmount().setText(strDefaultCount);
                }else {
                    int nCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_WP",1);//默认1手。
                    getTradeAmount().setText(String.valueOf(nCount));
                }
                orderManager.mbFok = false;
                showFOK(orderManager.mbFok, qhCodePriceKeyBoard);
            } else {
                updateOrderPriceBtn(isGuoJiaoJia);
            }
        }

        else {
            // With no record at all only the buttons are refreshed.
            updateOrderPriceBtn(isGuoJiaoJia);
        }

        // Quote texts change only for a quote record; its decimal count becomes the manager's
        // price precision.
        if (mOptionData != null) {
            orderManager.mPriceDotLen = mOptionData.PriceDecimal;
            String NewPrice = PbViewTools.getStringByFieldID(mOptionData, 5);// 最新价
            String NewPriceFloating = PbViewTools.getStringByFieldID(mOptionData, 32);// 涨跌幅

            // The latest price and change are rewritten only when their text differs, and both
            // take the color that field 5 gets from PbViewTools.
            if (!getLatestPrice().getText().toString().equalsIgnoreCase(NewPrice)) {
                getLatestPrice().setText(NewPrice);

                getLatestPrice().setTextColor(PbViewTools.getColorByFieldID(mOptionData, 5));
            }
            if (!getLatestPriceFloating().getText().toString().equalsIgnoreCase(NewPriceFloating)) {
                getLatestPriceFloating().setText(NewPriceFloating);
                getLatestPriceFloating().setTextColor(PbViewTools.getColorByFieldID(mOptionData, 5));
            }
            // Bid and ask prices and volumes are written on every call from fields 72, 60, 73 and
            // 61.
            getBuyPrice().setText(PbViewTools.getStringByFieldID(mOptionData,
                72)); // 委买价1
            getBuyQuantity().setText(PbViewTools.getStringByFieldID(mOptionData,
                60)); // 委买量1
            getSellPrice().setText(PbViewTools.getStringByFieldID(mOptionData,
                73)); // 委卖价1
            getSellQuantity().setText(PbViewTools.getStringByFieldID(mOptionData,
                61)); // 委卖量1
        }

    }

    /* 输入代码更新相关按钮上的价格*/
    public void updateOrderPriceBtn(boolean bIsGuoJiaoJia) {
        // Looks up the six button texts first so the method can run before delayedInit or
        // clearPrices.
        if (tvBuyPriceOnTheBtn == null) {
            tvBuyPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_buy_price);
        }
        if (tvSellPriceOnTheBtn == null) {
            tvSellPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_sell_price);
        }
        if (tvClosePriceOnTheBtn == null) {
            tvClosePriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_close);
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
        // Without a quote record the buttons show dashes and plain labels, and processing
        // continues with the price-mode branches below.
        if (orderManager.mOptionData == null) {
            tvBuyPriceOnTheBtn.setText("----");
            tvSellPriceOnTheBtn.setText("----");
            tvClosePriceOnTheBtn.setText("----");
            tvTradeMethodBuyBtn.setText("买");
            tvTradeMethodSellBtn.setText("卖");
            tvTradeMethodCloseBtn.setText("平");
        }

        // Outside the bIsGuoJiaoJia path the position data is scanned for rows of the current
        // contract to work out mStatusInCC, mStatusPC and mIsJC.
        if (bIsGuoJiaoJia == false) {

            // The status is reset to 0 on each pass before the scan.
            orderManager.mStatusInCC = 0;
            // mListData_CC must be non-null here because its "data" entry is read before any
            // check.
            JSONArray array = (JSONArray) orderManager.mListData_CC.get("data");
            String strCode = orderManager.getTradeStockCode();
            String strMarketID = orderManager.getTradeMarketCode();
            // mPtbz collects the close method of the matched rows: -1 none seen, 0 plain close, 1
            // close-today, 2 a mix of both.
            int mPtbz= -1;
            // An empty market or code returns after the status was reset to 0, leaving the
            // buttons as they were. In that case the button prices, the close-button state and
            // the quantities below keep their previous values.
            if (TextUtils.isEmpty(strMarketID))
                return;
            if (TextUtils.isEmpty(strCode))
                return;
            // With a code and market present, the order, price and amount buttons are enabled
            // before the scan.
            setOrderBtnEnable(true);
            setPriceAddAndMinusBtnEnable(true);
            setAmountAddAndMinusBtnEnable(true);

            // Each row is compared by market id and instrument code, ignoring case; rows of other
            // contracts are skipped.
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject tempItem = (JSONObject) array.get(i);

                    String instrumentCode =
                        tempItem.getAsString("63");
                    //持仓中有相同的代码
                    String mMarketID =
                        tempItem.getAsString("54");
                    //市场的代码也是相同的
                    if ((mMarketID.equalsIgnoreCase(strMarketID)
                        && (instrumentCode.equalsIgnoreCase(strCode)))) {

                        // The bEmpty flag below is set when the value at key 112 parses to zero.
                        float amountShowOfData = PbSTD.StringToValue(tempItem
                            .getAsString("112"));
                        // The close method defaults to '1'; the "742" value is read only for
                        // markets that support close-today, so other markets always count as plain
                        // close.
                        char ptbz='1';
                        if(PbTradeData.IsTradeMarketSupportPingJin(mMarketID)){//是否支持平今、平昨
                            String strPtbz=tempItem
                                .getAsString("742");/*平仓方式*/
                            if(strPtbz != null && !strPtbz.isEmpty()){
                                ptbz=strPtbz.charAt(0);
                            }
                        }
                        boolean bEmpty = false;
                        if (amountShowOfData == 0.0f){
                            bEmpty = true;
                        }

                        // The first matching row sets status 1 when bEmpty is set, otherwise 2,
                        // and sets mPtbz to 1 for '2' and to 0 for any other method.
                        if (orderManager.mStatusInCC == 0){//第一条匹配的持仓
                            if (bEmpty){
                                orderManager.mStatusInCC += 1;
                            }else{
                                orderManager.mStatusInCC += 2;
                            }
                            if (ptbz == '1' ){//平仓
                                mPtbz =0;
                            } else if (ptbz == '2')  {//平今
                                mPtbz =1;
                            }else{
                                mPtbz =0;
                            }
                        }else if (orderManager.mStatusInCC == 2){
                            // From status 2, a later bEmpty row raises the status to 3; a later
                            // row without bEmpty keeps 2 and merges the close method, turning
                            // mPtbz into 2 when the methods differ.
                            if (bEmpty){
                                orderManager.mStatusInCC += 1;
                            }else{
                                if (mPtbz == 0){//关键因素，持仓方式
                                    if (ptbz == '1'){//平仓+平仓
                                        mPtbz = 0;//平仓
                                    }else if (ptbz == '2') {//平仓+平今
                                        mPtbz = 2;//双向
                                    }
                                }else if (mPtbz == 1){
                                    if (ptbz == '1'){//平今+平仓
                                        mPtbz = 2;
                                    }else if (ptbz == '2') {//平今+平今
                                        mPtbz = 1;
                                    }
                                }
                            }
                        }else if (orderManager.mStatusInCC == 1){
                            // From status 1 the roles swap: a later bEmpty row only merges the
                            // close method, and a row without bEmpty raises the status to 3.
                            if (bEmpty){
                                if (mPtbz == 0){//关键因素，持仓方式
                                    if (ptbz == '1'){//平仓+平仓
                                        mPtbz = 0;//平仓
                                    }else if (ptbz == '2') {//平仓+平今
                                        mPtbz = 2;//双向
                                    }
                                }else if (mPtbz == 1){
                                    if (ptbz == '1'){//平今+平仓
                                        mPtbz = 2;
                                    }else if (ptbz == '2') {//平今+平今
                                        mPtbz = 1;
                                    }
                                }
                            }else{
                                orderManager.mStatusInCC += 2;
                            }
                        }
                        // Status 3 ends the scan; for example a first row with key 112 at "0" and
                        // a second at "5" go 0 to 1 to 3 and stop.
                        if (orderManager.mStatusInCC == 3){//查询到了双向持仓了
                            break;
                        }
                    }
                }
                // A mixed close method with one side seen moves status 1 to 13 and 2 to 14 so
                // later code can tell it from the single-method cases.
                if (mPtbz ==2 && (orderManager.mStatusInCC ==2 || orderManager.mStatusInCC ==1)) { //统一持仓，子状态 + 12，避免混乱
                    orderManager.mStatusInCC += 12;
                }

            }
            // mPtbz 1 sets close-today, 0 clears it, and a mixed or missing method leaves mIsJC as
            // it was before this call.
            if (mPtbz==1){//平今按钮
                orderManager.mIsJC = true;
            }else if (mPtbz ==0){
                orderManager.mIsJC =false;
            }

            // The status picks mStatusPC and the button labels: 0 gives 0, 1 gives 2, 2 gives 1,
            // and 3, 13 and 14 give 3.
            switch (orderManager.mStatusInCC) { // 根据持仓情况调整按钮显示
                // No matching position: plain buy, sell and close labels.
                case 0: {
                    //持仓数量0
                    orderManager.mStatusPC = 0;
                    tvTradeMethodBuyBtn.setText("买");
                    tvTradeMethodSellBtn.setText("卖");
                    tvTradeMethodCloseBtn.setText("平");
                }
                break;
                // Status 1: in single-keys mode the labels stay plain; in other keys modes buy
                // becomes add-long and sell becomes lock.
                case 1: {
                    orderManager.mStatusPC = 2;
                    if (orderManager.mKeysMode == 0) {
                        tvTradeMethodBuyBtn.setText("买");
                        tvTradeMethodSellBtn.setText("卖");
                    } else {
                        tvTradeMethodBuyBtn.setText("加多");
                        tvTradeMethodSellBtn.setText("锁仓");
                    }
                    tvTradeMethodCloseBtn.setText("平");
                }
                break;
                // Status 2: the mirror case, with buy as lock and sell as add-short outside
                // single-keys mode.
                case 2: {
                    orderManager.mStatusPC = 1;
                    if (orderManager.mKeysMode == 0) {
                        tvTradeMethodBuyBtn.setText("买");
                        tvTradeMethodSellBtn.setText("卖");
                    } else {
                        tvTradeMethodBuyBtn.setText("锁仓");
                        tvTradeMethodSellBtn.setText("加空");
                    }
                    tvTradeMethodCloseBtn.setText("平");
                }
                break;
                // Status 3: both sides seen, so outside single-keys mode the buttons read add-long
                // and add-short.
                case 3: {
                    //双向持仓
                    orderManager.mStatusPC = 3;
                    if (orderManager.mKeysMode == 0) {
                        tvTradeMethodBuyBtn.setText("买");
                        tvTradeMethodSellBtn.setText("卖");
                    } else {
                        tvTradeMethodBuyBtn.setText("加多");
                        tvTradeMethodSellBtn.setText("加空");
                    }
                    tvTradeMethodCloseBtn.setText("平");
                }
                break;
                // Statuses 13 and 14 keep mStatusPC 3 but use the labels of statuses 1 and 2
                // respectively.
                case 13: {
                    orderManager.mStatusPC = 3;
                    if (orderManager.mKeysMode == 0) {
                        tvTradeMethodBuyBtn.setText("买");
                        tvTradeMethodSellBtn.setText("卖");
                    } else {
                        tvTradeMethodBuyBtn.setText("加多");
                        tvTradeMethodSellBtn.setText("锁仓");
                    }
                    tvTradeMethodCloseBtn.setText("平");
                }
                break;
                case 14: {
                    orderManager.mStatusPC = 3;
                    if (orderManager.mKeysMode == 0) {
                        tvTradeMethodBuyBtn.setText("买");
                        tvTradeMethodSellBtn.setText("卖");
                    } else {
                        tvTradeMethodBuyBtn.setText("锁仓");
                        tvTradeMethodSellBtn.setText("加空");
                    }
                    tvTradeMethodCloseBtn.setText("平");
                }
                break;

            }
            //选中的持仓行有效且有持仓时，按该行重新确定平今标志和平仓方向
            if (orderManager.mCCSelectedIndex >= 0 && array != null && orderManager.mCCSelectedIndex < array.size() && orderManager.mStatusInCC != 0) {
                // A selected position row within range overrides the flags: its close method sets
                // mIsJC and its bEmpty flag sets mStatusPC to 2, otherwise 1; for example a row
                // with "0" at key 112 and method '2' gives mIsJC true and mStatusPC 2.
                JSONObject tempItem = (JSONObject) array.get(orderManager.mCCSelectedIndex);
                boolean bEmpty=false;
                char ptbz='1';
                if (PbSTD.StringToValue(tempItem.getAsString("112")) == 0.0f) {
                    bEmpty = true;
                }
                String mMarketID =
                    tempItem.getAsString("54");
                if(PbTradeData.IsTradeMarketSupportPingJin(mMarketID)){//是否支持平今、平昨
                    String strPtbz=tempItem
                        .getAsString("742");/*平仓方式*/
                    if(strPtbz != null && !strPtbz.isEmpty()){
                        ptbz=strPtbz.charAt(0);
                    }
                }
                // Unlike the scan, this override sets mIsJC from the row even when the
                // market-support check leaves the method at '1'.
                if (ptbz == '2') {
                    orderManager.mIsJC = true;
                }else{
                    orderManager.mIsJC = false;
                }
                if (bEmpty == true) {
                    orderManager.mStatusPC = 2;
                } else {
                    orderManager.mStatusPC = 1;
                }
            }

            // With no matching position close-today is cleared regardless of earlier values.
            if (orderManager.mStatusInCC == 0) {
                orderManager.mIsJC = false;
            }

        }
        // Mode 0 without over-price: the buy button shows field 73 and the sell button field 72,
        // each rewritten only when its text differs.
        if (orderManager.mSellWTPriceMode == 0 && false == orderManager.mbIsChaoYiUse) {//卖一价买一价格
            // Field reads also run when the quote record is null, the case where the dashes were
            // set above.
            String buyPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);//卖一价

            String sellPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);//买一价

            String strbtnBuyPriceOld = tvBuyPriceOnTheBtn.getText().toString();
            String strbtnSellPriceOld = tvSellPriceOnTheBtn.getText().toString();

            // Comparing first avoids resetting unchanged text on every quote tick.
            if (!strbtnBuyPriceOld.equalsIgnoreCase(buyPrice)) {
                tvBuyPriceOnTheBtn.setText(buyPrice);
            }

            if (!strbtnSellPriceOld.equalsIgnoreCase(sellPrice)) {
                tvSellPriceOnTheBtn.setText(sellPrice);
            }
            // The close button first shows dashes for status 3 or "无仓位" otherwise; mStatusPC 1
            // then shows the buy price and 2 the sell price. With bIsGuoJiaoJia set the close text
            // is only touched for 1 or 2.
            if (!bIsGuoJiaoJia) {
                if (orderManager.mStatusPC == 3) {
                    tvClosePriceOnTheBtn.setText("----");
                } else {
                    tvClosePriceOnTheBtn.setText("无仓位");
                }
            }
            // Example: one matching row without bEmpty gives mStatusPC 1, so the close button
            // repeats the buy-side price.
            if (orderManager.mStatusPC == 1) {
                tvClosePriceOnTheBtn.setText(buyPrice);
            } else if (orderManager.mStatusPC == 2) {
                tvClosePriceOnTheBtn.setText(sellPrice);
            }
        } else if (orderManager.mSellWTPriceMode == 1 && false == orderManager.mbIsChaoYiUse) {
            //最新价
            String buyPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);

            // Mode 1 without over-price shows the latest price, field 5, on both buttons, with the
            // same close-button rules.
            String sellPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);

            String strbtnBuyPriceOld = tvBuyPriceOnTheBtn.getText().toString();
            String strbtnSellPriceOld = tvSellPriceOnTheBtn.getText().toString();
            if (!strbtnBuyPriceOld.equalsIgnoreCase(buyPrice)) {
                tvBuyPriceOnTheBtn.setText(buyPrice);
            }
            if (!strbtnSellPriceOld.equalsIgnoreCase(sellPrice)) {
                tvSellPriceOnTheBtn.setText(sellPrice);
            }
            if (!bIsGuoJiaoJia) {
                if (orderManager.mStatusPC == 3) {
                    tvClosePriceOnTheBtn.setText("----");
                } else {
                    tvClosePriceOnTheBtn.setText("无仓位");
                }
            }
            if (orderManager.mStatusPC == 1) {
                tvClosePriceOnTheBtn.setText(buyPrice);
            } else if (orderManager.mStatusPC == 2) {
                tvClosePriceOnTheBtn.setText(sellPrice);
            }
        } else if (orderManager.mSellWTPriceMode == 2 && false == orderManager.mbIsChaoYiUse) {//买一价卖一
            // Mode 2 without over-price swaps the pair: field 72 on buy and field 73 on sell.
            String buyPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);//买一价

            String sellPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);//卖一价

            String strbtnBuyPriceOld = tvBuyPriceOnTheBtn.getText().toString();
            String strbtnSellPriceOld = tvSellPriceOnTheBtn.getText().toString();

            if (!strbtnBuyPriceOld.equalsIgnoreCase(buyPrice)) {
                tvBuyPriceOnTheBtn.setText(buyPrice);
            }

            if (!strbtnSellPriceOld.equalsIgnoreCase(sellPrice)) {
                tvSellPriceOnTheBtn.setText(sellPrice);
            }
            if (!bIsGuoJiaoJia) {
                if (orderManager.mStatusPC == 3) {
                    tvClosePriceOnTheBtn.setText("----");
                } else {
                    tvClosePriceOnTheBtn.setText("无仓位");
                }
            }
            if (orderManager.mStatusPC == 1) {
                tvClosePriceOnTheBtn.setText(buyPrice);
            } else if (orderManager.mStatusPC == 2) {
                tvClosePriceOnTheBtn.setText(sellPrice);
            }
        } else if (orderManager.mbIsChaoYiUse == true) {//超价的显示。
            // With over-price on, modes 0, 1 and 2 pick their base prices as above, and other
            // modes leave them empty.
            String buyPrice = "",sellPrice = "";
            // Mode 0 here uses 73 for buy and 72 for sell, mode 1 field 5 for both, mode 2 the
            // reverse of mode 0.
            if(orderManager.mSellWTPriceMode == 0){//卖一价
                buyPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
                sellPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);

            } else if (orderManager.mSellWTPriceMode == 1) {//最新价
                buyPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);
                sellPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 5);

            } else if (orderManager.mSellWTPriceMode == 2) {//买一价
                buyPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 72);
                sellPrice = PbViewTools.getStringByFieldID(orderManager.mOptionData, 73);
            }

            // An empty price shows "--", "----" is kept as it is, and any other value goes through
            // getPriceByStep with true for the buy side and false for the sell side.
            if (buyPrice.isEmpty()) {
                buyPrice = "--";
            } else if (!buyPrice.equalsIgnoreCase("----")) {
                buyPrice =
                    PbViewTools.getPriceByStep(buyPrice, orderManager.mMinPriceStep, true, orderManager.mPriceDotLen);
            }

            if (sellPrice.isEmpty()) {
                sellPrice = "--";
            } else if (!sellPrice.equalsIgnoreCase("----")) {
                sellPrice =
                    PbViewTools.getPriceByStep(sellPrice, orderManager.mMinPriceStep, false, orderManager.mPriceDotLen);
            }

            String strbtnBuyPriceOld = tvBuyPriceOnTheBtn.getText().toString();
            String strbtnSellPriceOld = tvSellPriceOnTheBtn.getText().toString();

            if (!strbtnBuyPriceOld.equalsIgnoreCase(buyPrice)) {
                tvBuyPriceOnTheBtn.setText(buyPrice);
            }

            if (!strbtnSellPriceOld.equalsIgnoreCase(sellPrice)) {
                tvSellPriceOnTheBtn.setText(sellPrice);
            }

            // Close-button rules match the modes above, with the stepped prices.
            if (bIsGuoJiaoJia == false) {
                if (orderManager.mStatusPC == 3) {
                    tvClosePriceOnTheBtn.setText("----");
                } else {
                    tvClosePriceOnTheBtn.setText("无仓位");
                }
            }

            if (orderManager.mStatusPC == 1) {
                tvClosePriceOnTheBtn.setText(buyPrice);
            } else if (orderManager.mStatusPC == 2) {
                tvClosePriceOnTheBtn.setText(sellPrice);
            }
        } else{
            // Remaining modes, including manual entry and modes 3 and 4 without over-price, use
            // the same price on both buttons from getPriceEditContent for mMMLB, with "--" when it
            // is empty.
            String Price = getPriceEditContent(orderManager.mMMLB);
            if (Price.isEmpty()) Price = "--";
            // 委托价：手动报价的。
            tvBuyPriceOnTheBtn.setText(Price);
            // Both buttons carry one shared price because these modes do not give separate buy and
            // sell quotes.
            tvSellPriceOnTheBtn.setText(Price);
            if (bIsGuoJiaoJia == false) {
                if (orderManager.mStatusPC == 3) {
                    tvClosePriceOnTheBtn.setText("----");
                } else {
                    tvClosePriceOnTheBtn.setText("无仓位");
                }
            }

            // Here both close directions show that same price.
            if (orderManager.mStatusPC == 1 || orderManager.mStatusPC == 2) {
                tvClosePriceOnTheBtn.setText(Price);
            }
        }
        //平仓按钮是否可点击。
        if (rlBtnClose == null) {
            // Looked up again in case updateOrderPriceBtn runs before getCloseBtn has cached the
            // field.
            rlBtnClose = (RelativeLayout) this.findViewById(R.id.rl_btn_close);
        }
        // Outside the bIsGuoJiaoJia path the close button is enabled only when a matching position
        // was found, then recolored for that state.
        if (!bIsGuoJiaoJia) {
            // mStatusInCC 0 disables it; 1, 2, 3, 13 and 14 enable it.
            rlBtnClose.setEnabled(orderManager.mStatusInCC == 0?false:true);
            rlBtnClose.setClickable(orderManager.mStatusInCC == 0?false:true);
            setCloseBtnEnableColors();
        }

        // The quantity labels are redrawn last so they read the status values just computed.
        if (!bIsGuoJiaoJia) {
            updateKMSLView(orderManager.mKMSL);
        }
    }

    /**
     * Empty hook called from onDrawerClosed; subclasses can remove a guide popup here.
     */
    protected void destroyDrawerGuidePop() {
    }

    /**
     * Empty hook called from onDrawerOpened; subclasses can show a guide popup here.
     */
    protected void showDrawerGuidePop() {
    }
}
