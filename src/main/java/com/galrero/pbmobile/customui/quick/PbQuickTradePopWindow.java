/*
 * Hosts a single-contract order entry panel. It inflates a portrait or landscape layout into
 * itself, shows buy and sell prices, a count field and custom price and count keyboards, and turns
 * button presses into order requests sent through PbJYDataManager. Contract and quote data come
 * from the IPQuickTradeData passed to setIPData. Hold rows from the current trade data are tallied
 * into four hold counters, which set closeState and the close button label and decide how a close
 * or a net-position order is split into ping-jin, normal-close and open records. Requests above
 * the account's maximum order size are cut into pieces and sent from a single-thread executor. The
 * panel also cancels one side of the contract's cancellable orders, shows margin and KMSL figures,
 * and starts fan-shou trades from a hold popup; setIPData or showWindow(true) must run first,
 * since methods such as onHQPush, refreshKMSLAmount and updateFanshouView read tradeData without a
 * null check.
 */
package com.galrero.pbmobile.customui.quick;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAlertDialogLand;
import com.galrero.pbmobile.customui.PbEditText;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbQuickTradeCountKeyBoard;
import com.galrero.pbmobile.customui.PbRoundTextView;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.render.PbSwitchStateInterface;
import com.galrero.pbmobile.stockdetail.util.PbStockDetailInterface;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.pbmobile.trade.PbTradeOrderDefaultCountUtil;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.utils.PbDelayDoor;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Of the listener methods declared here, onClick and onDismiss have empty bodies. Clicks are
 * handled by the per-view lambdas set in inflateView, bindCdClickListeners and bindFanShouView.
 */
public class PbQuickTradePopWindow extends LinearLayout
        implements DialogInterface.OnDismissListener, View.OnClickListener, IQTView, PbSwitchStateInterface, PbStockDetailInterface, PbOnThemeChangedListener {
    public static final String TAG = "QuickTrade";
    //买卖方向
    char orderDirection;
    /**
     * orderDirection above and this flag are set by the submit methods, with '0' for buy and '1'
     * for sell. Both open submits set offsetFlag to '0'. submitFastOrder picks its price by
     * orderDirection, so the open submits assign it before calling.
     */
    char offsetFlag;
    /**
     * Source of the contract code info, quote record, page id and dismiss listener. setIPData
     * replaces it, and many handlers read it without a null check.
     */
    IPQuickTradeData tradeData;
    /**
     * Throttle for KMSL refreshes, created on first use in refreshKMSLAmount. When isDoorOpen
     * returns false the refresh is skipped; otherwise setStart(200) is called and one request is
     * queued on the shared executor.
     */
    PbDelayDoor delayDoor;
    //翻手
    PbFanShouTrade fanShouTrade;

    /**
     * Price step handed to the price keyboard through getMiniPriceStep. refreshMinPriceStep resets
     * it to 0.01, then replaces it with the trade data's minimum price for the contract when one
     * is available.
     */
    float minPriceStep;
    //控件
    private View rootView;

    PbQuickTradeMiniPankou miniPankou;

    // cd
    RelativeLayout cdLayout;
    View cdParentView;
    TextView cdTextView;
    TextView sellAllCdView;
    TextView buyAllCdView;
    //翻手
    TextView fanShouView;
    private PbQuickTradeChicangPop chicangPop;

    private PbAlertDialog alertDialog;
    private PbAlertDialogLand alertDialogLand;

    /**
     * True when the stored quick-trade style preference is 0. In this style the close button is
     * hidden, and buy or sell open presses go straight to submitFastOrder and the net-position
     * split in processZdWT. In the other style each open goes through submitOrderWithConfirm and
     * the close button is shown.
     */
    boolean isNormalStyle = true;

    // 平仓状态：0-无持仓, 1-平空, 2-平多, 3-锁仓
    private int closeState = 0;

    // 撤单成功返回标识
    boolean cancelWTSuccessFlag = true;
    // 可开数量: 0 买开, 2 卖开
    public int[] mKMSL = new int[4];
    // 可开数量请求号
    int[] kmslRequestIds = new int[12];

    // 持仓数: 普通买 普通空 平今买 平今空
    int buyHoldCount = 0;
    /**
     * The four hold counters are rebuilt by updateHoldCounts or updateHoldCountsSP and zeroed by
     * setInitPriceAndVolume. closeState, the close path and the net-position split all read them,
     * so a stale count changes how many lots are sent as closes.
     */
    int sellHoldCount = 0;
    int buyPingJinHoldCount = 0;
    int sellPingJinHoldCount = 0;

    //保证金功能
    public PbBZJLUtil pbBZJLUtil;

    //交易按钮
    PbTextView sellOffsetView;
    PbTextView buyOffsetView;
    /**
     * Row holding the buy-close and sell-close buttons. toggleOffsetButtons and hideOffsetButtons
     * change it together with them, so the three stay in step as long as only those two methods
     * touch them.
     */
    View upLayout;

    PbEditText countEditText;
    PbEditText priceEditText;
    PbTextView sellPriceView;
    PbTextView buyPriceView;
    PbLinearlayout sellWTLayout;
    PbLinearlayout buyWTLayout;
    PbLinearlayout closeWTLayout;
    PbTextView sellFieldView;
    PbTextView closeFieldView;
    PbTextView buyFieldView;
    PbTextView closeTipView;
    // 撤单买卖方向
    JSONArray buyCancelList;
    /**
     * Cancellable orders of the current contract, split by side. They are created in inflateView
     * and refilled by updateCancelLists, and they drive the cancel buttons and
     * cancelOrderByDirection.
     */
    JSONArray sellCancelList;

    //批量委托线程
    protected ExecutorService workerThreadForBatch;
    Context context;

    /**
     * Reusable records for the ping-jin close, normal close and open pieces of one submission;
     * submitOrderRequest and processZdWT clear and refill them each time. showPendingOrderConfirm
     * and the one- and two-row branches of showBatchOrderConfirm confirm copies. The three-row
     * branch submits these shared instances as they are at the moment the button is pressed.
     */
    public PbTradeLocalRecord mTradeRecordZDWT, mTradeRecordZDWTPC, mTradeRecordZDWTPJ;
    
    // keyboard
    boolean isPortrait = true;
    /**
     * Both keyboards are looked up in inflateView and stay null until then. The switch and hide
     * helpers check for null, but onThemeChanged, setInitPriceAndVolume and the price readers do
     * not.
     */
    PbQuickTradePriceKeyBoard priceKeyBoard;
    PbQuickTradeCountKeyBoard countKeyBoard;

    public PbQuickTradePopWindow(Context context) {
        this(context, null);
    }

    /**
     * Reads the portrait flag from the PbOrientation styleable, defaulting to true, and creates
     * the margin helper. The layout itself is inflated later by setIPData or showWindow(true), so
     * view fields are null until one of those runs.
     */
    public PbQuickTradePopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        if (attrs != null){
            // Without attributes, for example through the one-argument constructor, isPortrait
            // keeps its default of true.
            TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.PbOrientation);
            if (typeArray != null){
                isPortrait = typeArray.getBoolean(R.styleable.PbOrientation_pbPortrait, true);
            }
            typeArray.recycle();
        }
        initBZJUtil();
    }

    /**
     * Inflates only on the first call. Later calls just swap the data source and rerun
     * onStockChange against the existing views.
     */
    public void setIPData(IPQuickTradeData data) {
        this.tradeData = data;
        if(rootView == null) {
            inflateView(this.getContext());
        }
        onStockChange();
    }

    /**
     * The mini pankou becomes the parent for the cancel and fan-shou views. inflateView also binds
     * from cdParentView, which is still null if this has not been called yet. The cancel click
     * listeners are attached only here.
     */
    public void setPanKouView(PbQuickTradeMiniPankou miniPankou) {
        this.miniPankou = miniPankou;
        // cd
        this.setCdParentView(miniPankou);
        bindCdViews(cdParentView);

        // 翻手
        bindFanShouView(miniPankou);
        bindCdClickListeners();
    }

  public void setCdParentView(View cdParentView) {
        this.cdParentView = cdParentView;
    }


    /**
     * The order of steps matters. The style is loaded before the close button visibility is set.
     * Both keyboards are found before they are hidden, themed and logged, since onThemeChanged and
     * the final log call use priceKeyBoard and countKeyBoard without a null check.
     */
    private void inflateView(Context context) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isPortrait){
            rootView = inflater.inflate(R.layout.pb_quick_trade_auto_window, this);
        }else {
            rootView = inflater.inflate(R.layout.pb_quick_trade_auto_window_land, this);
        }

        loadUIStyle();

        buyCancelList = new JSONArray();
        sellCancelList = new JSONArray();

        upLayout = rootView.findViewById(R.id.pb_quick_trade_up_rl);
        // The click listeners set here on the two offset views are replaced by the lambdas below,
        // because a View keeps only its last click listener.
        buyOffsetView = rootView.findViewById(R.id.tv_buy_offset);
        buyOffsetView.setOnClickListener(this);
        sellOffsetView = rootView.findViewById(R.id.tv_sell_offset);
        sellOffsetView.setOnClickListener(this);
        countEditText = rootView.findViewById(R.id.trade_count);
        priceEditText = rootView.findViewById(R.id.trade_price);
        sellPriceView = rootView.findViewById(R.id.tv_sell_price);
        buyPriceView = rootView.findViewById(R.id.tv_buy_price);

        sellWTLayout = rootView.findViewById(R.id.sell_layout);
        buyWTLayout = rootView.findViewById(R.id.buy_layout);

        // One dialog instance is built here and reused by the confirm paths, which dismiss and
        // clear it before filling it again.
        alertDialog = new PbAlertDialog(this.context).builder();
        updateCloseWTBtnVisibility();

        // The offset row is hidden before the permission check, so it closes even when the order
        // is refused.
        buyOffsetView.setOnClickListener(v -> {
            // 买入平仓
            hideOffsetButtons();
            hideAllKeyboards();

            //校验交易权限
            if(!checkTradeAllowed()) {
                return;
            }

            submitBuyClose();
        });
        sellOffsetView.setOnClickListener(v -> {
            // 卖出平仓
            hideOffsetButtons();
            hideAllKeyboards();
            //校验交易权限
            if(!checkTradeAllowed()) {
                return;
            }
            submitSellClose();
        });
        // Open orders hide the keyboards first and stop at the first failed check in
        // checkTradeAllowed, which shows its own dialog.
        getSellWTBtn().setOnClickListener(v -> {
            // 卖出委托
            hideAllKeyboards();

            //校验交易权限
            if(!checkTradeAllowed()) {
                return;
            }
            submitSellOpen();
        });
        getBuyWTBtn().setOnClickListener(v-> {
            // 买入委托
            hideAllKeyboards();
            //校验交易权限
            if(!checkTradeAllowed()) {
                return;
            }
            submitBuyOpen();
        });
        // Unlike the other buttons, this one leaves the keyboards and the offset row as they are.
        // With closeState 3, submitCloseByState toggles that row instead of sending an order.
        getCloseWTBtn().setOnClickListener(v -> {
            // 平仓
            //校验交易权限
            if(!checkTradeAllowed()) {
                return;
            }

            submitCloseByState();
        });
        bindWatchers(priceEditText, countEditText);
        // The next button exists only in some layouts. It hides both keyboards, and the keyboard
        // helpers show it only in landscape.
        if (getNextButtonView() != null){
            getNextButtonView().setOnClickListener(v -> {
                hideCountKeyboard();
                hidePriceKeyboard();
            });
        }

        initCountKeyBoard();
        initPriceKeyBoard();

        // cd
        bindCdViews(cdParentView);

        // 翻手
        bindFanShouView(cdParentView);

        //初始化隐藏键盘
        hideCountKeyboard();
        hidePriceKeyboard();
        //初始化隐藏平仓按钮
        hideOffsetButtons();

        updateBZJView();
        onThemeChanged();
        // Logs the price mode and the initial field texts; priceKeyBoard must already be set here.
        PbLog.d("QuickTrade-landswitch-", " initWindow. price mode:" + priceKeyBoard.getPriceMode() + " input price:"
         + getTradePrice().getText().toString() + " input count:" + getTradeCount().getText().toString());
    }

    public void setGoTrade(OnClickListener goTradeListener) {
        if (miniPankou != null){
            miniPankou.setGoToTrade(goTradeListener);
        }
    }

    public void showGoTrade(boolean val) {
        if (miniPankou != null){
            miniPankou.showGotoTrade(val);
        }
    }

    private void loadUIStyle() {
        // The default style comes from global data and is used when no preference has been saved.
        isNormalStyle = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "ISQHQuickTradeStyle", PbGlobalData.getInstance().getDefaultQhTradeMode()) == 0;
    }

    private void updateCloseWTBtnVisibility() {
        if (isNormalStyle) {
            getCloseWTBtn().setVisibility(View.GONE);
        } else {
            getCloseWTBtn().setVisibility(View.VISIBLE);
        }
    }

    public void onUIStyleChanged() {
        loadUIStyle();
        updateCloseWTBtnVisibility();
    }

    /**
     * Only sellAllCdView is checked. The buy and single cancel views are expected to be found with
     * it in the same parent.
     */
    private void bindCdClickListeners() {
        if (sellAllCdView != null) {
            sellAllCdView.setOnClickListener(v -> onSellAllCdClick(v));
            buyAllCdView.setOnClickListener(v -> onBuyAllCdClick(v));
            cdTextView.setOnClickListener(v -> onCdClick(v));
        }
    }

    /**
     * Sell-all cancels only the sell list and shows an error toast when that list is empty;
     * buy-all does the same for the buy list.
     */
    private void onSellAllCdClick(View v) {
        cancelOrderByDirection(true, false);
    }

    private void onBuyAllCdClick(View v) {
        cancelOrderByDirection(true, true);
    }

    /**
     * The single cancel button takes the buy list when it has entries and the sell list otherwise,
     * as decided at the top of cancelOrderByDirection.
     */
    private void onCdClick(View v) {
        cancelOrderByDirection(false, false);
    }

    private void hideAllKeyboards() {
        hideCountKeyboard();
        hidePriceKeyboard();
    }

    /**
     * Picks one of four border drawables from the selection flag and the theme. Null views are
     * ignored.
     */
    private void setSelectedBorder(View view, boolean isSelected) {
        if (view == null) {
            return;
        }
        if (isSelected) {
            if (PbThemeManager.getInstance().isBlackTheme()) {
                view.setBackground(context.getResources()
                        .getDrawable(R.drawable.pb_quick_trade_count_boader_selected_black));
            } else {
                view.setBackground(context.getResources()
                        .getDrawable(R.drawable.pb_quick_trade_count_boader_selected));
            }
        } else {
            if (PbThemeManager.getInstance().isBlackTheme()) {
                view.setBackground(context.getResources()
                        .getDrawable(R.drawable.pb_quick_trade_count_boader_normal_black));
            } else {
                view.setBackground(context.getResources()
                        .getDrawable(R.drawable.pb_quick_trade_count_boader_normal));
            }
        }
    }

    private void initCountKeyBoard() {
        countKeyBoard = rootView.findViewById(R.id.quick_trade_count_keyboard);
        countKeyBoard.setInput(() -> getCountInput());
    }

    private EditText getCountInput() {
        return getCountEditText();
    }

    /**
     * False when there is no quote record; otherwise the login state comes from PbTradeUtils for
     * that record.
     */
    private boolean isLoggedIn() {
        if (this.tradeData.getStockRecord() == null) return false;
        return PbTradeUtils.isInLoginState(this.tradeData.getStockRecord());
    }

    private boolean isTradableContract() {
        return PbTradeUtils.isInTradeListFlag(this.tradeData.getCodeInfoForTrade());
    }

    //校验交易权限
    private boolean checkTradeAllowed() {
        // Checks run in a fixed order: login, tradable contract, non-empty price, positive count.
        // Each failure shows a non-cancelable dialog and returns false. The online timer is reset
        // only after the first two checks pass, and checkMissingJSD runs only when everything has
        // passed. The price is only tested for emptiness here; mode-specific price checks happen
        // later in showPriceErrorIfInvalidClose.
        if (!isLoggedIn()) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg("该户已退出交易登录").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v -> onLoginExpiredConfirm(v)).show();
            return false;
        }

        if (!isTradableContract()) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg("该合约暂不支持交易").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v -> onNotTradableConfirm(v)).show();
            return false;
        }

        PbJYDataManager.getInstance().resetOnlineTime();
        // 检查委托价非空
        String price = getTradePrice().getText().toString();
        if (price.isEmpty()) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg("请输入委托价格").setCancelable(false)
                    .setCanceledOnTouchOutside(false)  .setPositiveButton("确认", v -> onPriceEmptyConfirm(v)).show();
            return false;
        }

        //检查委托数量非空
        String countStr = getTradeCount().getText().toString();
        // Count text is rejected when empty or when PbSTD.StringToInt gives 0 or less, for example
        // "0".
        if (TextUtils.isEmpty(countStr) || PbSTD.StringToInt(countStr) <= 0) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg("请输入有效委托数量").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v -> onCountInvalidConfirm(v)).show();
            return false;
        }
        PbTradeJSDManager.getInstance().checkMissingJSD(null);
        return true;
    }

    /**
     * Both fields keep the system keyboard off and open a custom keyboard on touch. A touch
     * listener that returns true consumes the event, so the field gets no focus. That happens when
     * there is no contract and, for the price field, for TAS contracts. Returning false lets the
     * EditText handle the touch as usual.
     */
    private void bindWatchers(EditText priceEditText, EditText countEditText) {
        priceEditText.addTextChangedListener(new TradeTextWatcher(priceEditText, null));
        priceEditText.setOnTouchListener((v,event) -> {
            setSelectedBorder(getPriceEditText(), true);
            setSelectedBorder(getCountOuterLayout(), false);
            if (this.tradeData.getCodeInfoForTrade() == null)
                return true;
            // TAS contracts keep a fixed price mode (setInitPriceAndVolume forces mode 33), so the
            // price keyboard is never opened for them.
            if(PbHQDefine.STOCK_ATTR.STOCK_TAS == PbDataTools.getStockAttr("", this.tradeData.getCodeInfoForTrade().ContractID)) {
                return true;
            }

            // The input type is cleared and the soft keyboard hidden only on ACTION_UP, so a press
            // that never lifts does not switch keyboards. setChaoYI runs before the price keyboard
            // is shown.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                priceEditText.setInputType(InputType.TYPE_NULL);
                priceEditText.setHorizontallyScrolling(false);
                priceEditText.setMaxLines(1);
                PbTradeDetailUtils.hideSoftInputMethod(priceEditText, (Activity)context);

                priceKeyBoard.setChaoYI();
                switchToPriceKeyboard();
            }
            return false;
        });

        countEditText.addTextChangedListener(new TradeCountTextWatcher(countEditText, null));
        countEditText.setOnTouchListener((v,event) -> {
            setSelectedBorder(getPriceEditText(), false);
            setSelectedBorder(getCountOuterLayout(), true);
            if (this.tradeData.getCodeInfoForTrade() == null)
                return true;

            if (event.getAction() == MotionEvent.ACTION_UP) {
                countEditText.setInputType(InputType.TYPE_NULL);
                PbTradeDetailUtils.hideSoftInputMethod(countEditText, (Activity)context);
                switchToCountKeyboard();
                // The count keyboard gets its init-input flag each time it is opened from a touch,
                // after it is shown.
                countKeyBoard.setInitInputFlag(true);
            }
            return false;
        });
    }

    /**
     * State carried across an orientation switch by getSwitchState and onSwitchOver. inputPrice is
     * filled only for price mode -1. For other modes only the mode and the chaoYi flag are kept,
     * and the price keyboard rebuilds the price from them.
     */
    class QuickTradeState implements Serializable {
        int  priceMode;
        boolean chaoYiUsed;
        String inputPrice;
        String inputCount;
    }

    /**
     * Returns null before inflation, since the keyboards and fields do not exist yet.
     */
    @Override
    public Serializable getSwitchState() {
        if (rootView == null){
            return null;
        }

        QuickTradeState state = new QuickTradeState();
        state.priceMode = priceKeyBoard.getPriceMode();
        state.chaoYiUsed = priceKeyBoard.isChaoYiUsed();
        // Only mode -1 carries the literal text; other modes would recompute their price after the
        // switch anyway.
        if (state.priceMode == -1){
            state.inputPrice = getTradePrice().getText().toString();
        }
        state.inputCount = getTradeCount().getText().toString();
        PbLog.d("QuickTrade-landswitch-", " getSwitchState. priceMode:" + state.priceMode + " chaoYiUsed:"
                + state.chaoYiUsed + " inputPrice:" + state.inputPrice + " inputCount:" + state.inputCount);
        return state;
    }

    /**
     * Restores the state saved under getBundleKey: the count text first, then either the literal
     * price for mode -1 or the mode plus the chaoYi state. Returns the restored state, or null
     * when the bundle or the entry is missing.
     */
    @Override
    public Serializable onSwitchOver(Bundle data) {
        if (data != null){
            QuickTradeState state = (QuickTradeState) data.getSerializable(getBundleKey());
            if (state != null){
                if (getTradeCount() != null){
                    getTradeCount().setText(state.inputCount);
                }

                if (state.priceMode == -1){
                    priceKeyBoard.setInputPrice(state.inputPrice);
                }else {
                    priceKeyBoard.setPriceMode(state.priceMode);
                    if (state.chaoYiUsed){
                        priceKeyBoard.restoreChaoYIState(true);
                    }
                }
                PbLog.d("QuickTrade-landswitch-", " onSwitchOver. priceMode:" + state.priceMode + " chaoYiUsed:"
                        + state.chaoYiUsed + " inputPrice:" + state.inputPrice + " inputCount:" + state.inputCount);
                return state;
            }
        }
        return null;
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Confirm handlers with empty bodies; the buttons that use them add no logic of their own.
     */
    private static void onPriceEmptyConfirm(View v) {
    }

    private static void onCountInvalidConfirm(View v) {
    }

    private static void onNotTradableConfirm(View v) {
    }

    private static void onLoginExpiredConfirm(View v) {
    }

    private static void onCodeEmptyConfirm(View v) {
    }

    /**
     * After every change the cursor is moved to the end of the text. setSelection does not change
     * the text, so it does not call the watcher again. The second constructor argument is not
     * stored.
     */
    public class TradeTextWatcher implements TextWatcher {
        private final EditText editText;

        public TradeTextWatcher(EditText editText, TextView tvChinese) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int end = editText.getText().length();
            editText.setSelection(end);
        }
    }

    public class TradeCountTextWatcher implements TextWatcher {
        private final EditText editText;

        public TradeCountTextWatcher(EditText editText, TextView tvChinese) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int end = editText.getText().length();
            editText.setSelection(end);
        }

        /**
         * Caps the count at 100000 by dropping the last typed character; for example "100001"
         * becomes "10000". Text that Integer.parseInt rejects, such as a value past the int range,
         * is replaced by "1".
         */
        private void validateCountInput(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                int number = editText.getText().length();
                try { // 控制 手数的上限为100000
                    if (Integer.parseInt(s.toString()) > 100000) {
                        showToast("请输入范围在0-100000之间的整数");
                        editText.setText(editText.getText().subSequence(0, number - 1));
                        editText.setSelection(number - 1);
                    } else {
                        editText.setSelection(number);
                    }
                } catch (Exception e) {
                    editText.setText("1");
                }
            }
        }
    }

    /**
     * At most one of the two keyboards is shown, because opening one hides the other. In landscape
     * the next button is shown while a keyboard is up.
     */
    private void switchToPriceKeyboard() {
        if (countKeyBoard != null) {
            countKeyBoard.hideKeyboard();
        }
        if (priceKeyBoard != null) {
            priceKeyBoard.showKeyBoard();
        }
        if (!isPortrait && getNextButtonView() != null){
            getNextButtonView().setVisibility(VISIBLE);
        }
    }

    private void hidePriceKeyboard() {
        if (priceKeyBoard != null) {
            priceKeyBoard.hideKeyBoard();
        }
        if (!isPortrait && getNextButtonView() != null){
            getNextButtonView().setVisibility(GONE);
        }
    }

    private void switchToCountKeyboard() {
        if (priceKeyBoard != null) {
            priceKeyBoard.hideKeyBoard();
        }
        if (countKeyBoard != null) {
            countKeyBoard.showKeyboard();
        }
        if (!isPortrait && getNextButtonView() != null){
            getNextButtonView().setVisibility(VISIBLE);
        }
    }

    private void hideCountKeyboard() {
        if (countKeyBoard != null) {
            countKeyBoard.hideKeyboard();
        }
        if (!isPortrait && getNextButtonView() != null){
            getNextButtonView().setVisibility(GONE);
        }
    }

    /**
     * Resets the panel for a new contract. setInitPriceAndVolume zeroes the hold counters before
     * updateOrderPriceBtn rebuilds them and the labels. Margin data is requested every time but
     * drawn only when the panel is visible. The keyboards and the offset row are closed, and the
     * fan-shou state is reset through updateFanshouView(true).
     */
    @Override
    public void onStockChange() {
        if (this.tradeData == null) {
            return;
        }
        PbCodeInfo codeInfo = this.tradeData.getCodeInfoForTrade();
        PbLog.d(TAG, "stock change. code info is " + (codeInfo == null ? " null" : codeInfo.ContractID + "  name:" + codeInfo.ContractName));
        // This step needs the keyboards, so onStockChange only works after inflation; setIPData
        // guarantees that.
        setInitPriceAndVolume();
        updateMiniPankouData();
        updateOrderPriceBtn();
        refreshMinPriceStep();
        refreshKMSLAmount();

        requestBZJ();
        if (getVisibility() == View.VISIBLE) {
            // show quick trade
            updateBZJView();
        }

        hideCountKeyboard();
        hidePriceKeyboard();
        hideOffsetButtons();
        updateKC();
        updateFanshouView(true);
    }

    private void updateMiniPankouData() {
        if (miniPankou != null) {
            miniPankou.setHQData(this.tradeData.getStockRecord());
        }
    }

    /**
     * Quotes repaint only a visible panel, with isPush true so a closeState 3 tip is kept. With no
     * contract the prices are cleared to "----" whether the panel is visible or not.
     */
    @Override
    public void onHQPush(PbStockRecord stockRecord) {
        if (this.tradeData.getCodeInfoForTrade() != null) {
             if (isWindowVisible()) {
                updatePriceBtn(true);
                updateMiniPankouData();
                updateBZJView();
                updateFanshouPush();
            }
        } else {
            clearPrices();
        }
    }

    /**
     * Runs on hold changes only when trade data exists. Counters and labels are rebuilt first.
     * Prices follow with isPush false, so the close tip matches the new closeState. Then come the
     * cancel lists and the fan-shou button.
     */
    @Override
    public void onChiCangUpdate(PbStockRecord stockRecord) {
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }
        PbLog.d(TAG, " on ChiCang Update ");
        updateOrderButtonsState();
        updatePriceBtn(false);
        updateKC();

        updatePankouPingView();

        // 持仓变化才刷新翻手
        updateFanshouView(false);
    }

    private boolean isWindowVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * The default count depends on the trade code and on whether PbDataTools classes the contract
     * as a futures option.
     */
    private int getDefaultCount(PbCodeInfo codeInfo) {
        boolean isQHOption = PbDataTools.isStockQHQiQuan(codeInfo.MarketID, codeInfo.GroupFlag);
        return PbTradeOrderDefaultCountUtil.getQihuoDefaultOrderCount(getTradeCode(), isQHOption);
    }

    /**
     * The price keyboard is reset to its initial mode, forced to mode 33 for TAS contracts, and
     * then given the saved chaoYi state. Hold counters and closeState go back to 0 here, so the
     * close button reflects holdings only after the next updateOrderButtonsState.
     */
    public void setInitPriceAndVolume() {
        PbHQDefine.STOCK_ATTR stock_attr = PbHQDefine.STOCK_ATTR.STOCK_NORMAL;
        if(this.tradeData.getCodeInfoForTrade() != null) {
            stock_attr = PbDataTools.getStockAttr("", this.tradeData.getCodeInfoForTrade().ContractID);
        }
        priceKeyBoard.initPriceMode();
        if(PbHQDefine.STOCK_ATTR.STOCK_TAS == stock_attr) {
            priceKeyBoard.setPriceMode(33);
        }
        if (priceKeyBoard.getChaoYIFromPref()){
            priceKeyBoard.restoreChaoYIState(true);
        }

        countKeyBoard.setDefaultAmountChange();
        setDefaultCount();

        closeState = 0;
        sellHoldCount = 0;
        sellPingJinHoldCount = 0;
        buyHoldCount = 0;
        buyPingJinHoldCount = 0;
        PbLog.d(TAG, " set init price and volume. price:" + getTradePriceString() + " volume:" + getTradeCountString());
    }

    /**
     * Starts at 0.01 and keeps that value on every early return. For example, when the trade data
     * reports a minimum price of "0.2" for the market and code, the step becomes 0.2.
     */
    public void refreshMinPriceStep() {
        minPriceStep = 0.01f;

        if (this.tradeData.getCodeInfoForTrade() == null) {
            return;
        }
        if (!isTradableContract()) {
            return;
        }
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return;
        }
        String marketCode = getTradeMarket();
        String code = getTradeCode();
        if (!TextUtils.isEmpty(marketCode) && !TextUtils.isEmpty(code)) {
            String miniPrice = currentTradeData.getMiniPrice(marketCode, code);
            if (!TextUtils.isEmpty(miniPrice)) {
                minPriceStep = PbSTD.StringToValue(miniPrice);
            }
        }
    }

    /**
     * Returns 0, which hides the margin view, when the helper or keyboard is missing or when the
     * price read for field 5 is the empty-price placeholder. Otherwise the helper computes the
     * margin from that price string.
     */
    private int getBZJ() {
        if (pbBZJLUtil == null || priceKeyBoard == null) return 0;
        String price = PbViewTools.getStrPriceByFieldNo(5, getStockRecord());
        if (price.equals(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE)) return 0;
        return pbBZJLUtil.getBZJ(price);
    }

    /**
     * Portrait shows the value through the mini pankou. Landscape uses views in this layout and,
     * when the value is 0, hides them with INVISIBLE so they keep their space.
     */
    private void updateBZJView() {
        if (rootView == null) return;
        int value = getBZJ();
        if (value != 0) {
            if (isPortrait){
                if (miniPankou != null) {
                    miniPankou.setDWBZJView(String.valueOf(value));
                }
            }else {
                if (rootView.findViewById(R.id.pb_baozhengjin_rl_land) != null){
                    rootView.findViewById(R.id.pb_baozhengjin_rl_land).setVisibility(VISIBLE);
                    if (rootView.findViewById(R.id.baozhengjin_tv) != null){
                        ((TextView)rootView.findViewById(R.id.baozhengjin_tv)).setText(String.valueOf(value));
                    }
                }
            }

        } else {
            if (isPortrait){
                if (miniPankou != null) {
                    miniPankou.hideDWBZJView();
                }
            }else {
                if (rootView.findViewById(R.id.pb_baozhengjin_rl_land) != null){
                    rootView.findViewById(R.id.pb_baozhengjin_rl_land).setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Showing inflates on first use, reruns the refresh steps of a contract change, then shows the
     * first-use tip. Hiding closes the price keyboard and the hold popup and sets the panel GONE.
     */
    public void showWindow(boolean isShow) {
        if (isShow) {
            if (rootView == null) {
                inflateView(this.getContext());
            }
            onUIStyleChanged();
            this.setVisibility(VISIBLE);
            setInitPriceAndVolume();
            updateMiniPankouData();
            getTradeCount().requestFocus();

            refreshKMSLAmount(); // 刷新可开数量
            requestBZJ();
            updateOrderPriceBtn();
            updateKC();
            onThemeChanged();
            updateBZJView();
            showFirstUseTip();
        } else {
            hidePriceKeyboard();
            this.showChicangPop(false);
            this.setVisibility(GONE);
        }
    }

    private void showFirstUseTip(){
        // The tip appears only in the normal style and while its preference flag is true. The flag
        // is cleared only by the confirm button of this non-cancelable dialog, so the tip returns
        // on each show until confirmed.
        if (isNormalStyle && PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "show_tip_when_first_use_two_key", true)) {
            // 首次使用闪电下单（传统）时提示净仓模式
            new PbAlertDialog(getContext()).builder()
                    .setTitle("提示")
                    .setMsg("闪电下单（传统）采用自动净仓模式。净仓是指该合约自动保持单向持仓。如有反向开仓，则自动平仓，若反向开仓数大于持仓数，则先平仓多余部分再反向自动开仓。")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("我知道了", v -> onTipConfirmClick(v)).show();
        }
    }

    private static void onTipConfirmClick(View view){
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "show_tip_when_first_use_two_key", false);
    }

    public boolean isShow() {
        return this.getVisibility() == VISIBLE;
    }

    /**
     * With no contract the field shows "--" instead of a default count.
     */
    private void setDefaultCount() {
        if (getTradeCount() != null) {
            if (this.tradeData.getCodeInfoForTrade() == null) {
                getTradeCount().setText("--");
            } else {
                int value = getDefaultCount(this.tradeData.getCodeInfoForTrade());
                getTradeCount().setText(String.valueOf(value));
            }
        }
    }

    private RelativeLayout getCountOuterLayout() {
        return rootView.findViewById(R.id.pb_trade_quick_count_out_layout);
    }

    /**
     * Needs a contract, trade data and connect state 1709. mKMSL is filled with -1 and the pankou
     * KMSL is reset before the throttle check, so old values disappear even when no new request is
     * queued. The request runs on the shared executor because waitAndRequestKMSL sleeps while
     * waiting for prices.
     */
    public void refreshKMSLAmount() {
        if (this.tradeData.getCodeInfoForTrade() == null) {
            return;
        }
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return;
        }
        if(currentTradeData.mCurrentConnectState != 1709) {
            return;
        }
        PbLog.d("refreshKMSLAmount", " refresh kmsl. contract:");
        if (miniPankou != null) {
            miniPankou.initKMSL();
        }
        Arrays.fill(mKMSL, -1);

        if (delayDoor == null){
            delayDoor = new PbDelayDoor();
        }

        if (!delayDoor.isDoorOpen()){
            return;
        }
        delayDoor.setStart(200);
        PbPublicExecutorServices.getPubService().execute(()->waitAndRequestKMSL());
    }

    /** 等待价格加载，再请求可开量 */
    private void waitAndRequestKMSL() {
        // Runs off the UI thread. While both ask and bid read "0" or "----", it polls them every
        // 500 ms for up to ten rounds, about five seconds, and continues as soon as either side
        // has a price; for example, an ask that appears after 1.2 s ends the loop after three
        // sleeps. It then requests with flag '0', which skips the side still lacking a price.
        String askPrice = priceKeyBoard.getPriceEditContent('0');
        String bidPrice = priceKeyBoard.getPriceEditContent('1');
        int tries = 0;
        while ((askPrice.equalsIgnoreCase("0") || askPrice.equalsIgnoreCase("----"))
                && (bidPrice.equalsIgnoreCase("0") || bidPrice.equalsIgnoreCase("----"))) {
            if (tries >= 10) {
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            askPrice = priceKeyBoard.getPriceEditContent('0');
            bidPrice = priceKeyBoard.getPriceEditContent('1');
            tries++;
        }

        // 多次重试后仍然没有价格则放弃
        if (tries >= 10) {
            return;
        }

        if (this.tradeData.getCodeInfoForTrade() == null) {
            return;
        }
        requestKMSL(askPrice, bidPrice, '0');
    }

    private EditText getPriceEditText() {
        return priceEditText;
    }

    private EditText getTradePrice() {
        return getPriceEditText();
    }

    private EditText getTradeCount() {
        return getCountEditText();
    }

    private EditText getCountEditText() {
        return countEditText;
    }

    public void clearPrices() {
        getBuyPrice().setText("----");
        getSellPrice().setText("----");
        getCloseTip().setText("----");
    }

    public DialogInterface.OnDismissListener getDismissListener() {
        return this.tradeData != null ? this.tradeData.getDismissListener() : null;
    }

    public int getPageId() {
        return this.tradeData != null ? this.tradeData.getPageId() : 0;
    }

    public PbStockRecord getStockRecord() {
        return this.tradeData != null ? this.tradeData.getStockRecord() : null;
    }

    /**
     * Both setters write to the cached views directly and need the layout inflated.
     */
    @Override
    public void setBuyPrice(String price) {
        buyPriceView.setText(price);
    }

    @Override
    public void setSellPrice(String price) {
        sellPriceView.setText(price);
    }

    /**
     * The lazy getters fall back to a lookup in rootView when a field is null, so they also need
     * the layout inflated.
     */
    private TextView getBuyPrice() {
        if (buyPriceView == null) {
            buyPriceView = rootView.findViewById(R.id.tv_buy_price);
        }
        return buyPriceView;
    }

    private TextView getSellPrice() {
        if (sellPriceView == null) {
            sellPriceView = rootView.findViewById(R.id.tv_sell_price);
        }
        return sellPriceView;
    }

    private TextView getCloseTip() {
        if (closeTipView == null) {
            closeTipView = rootView.findViewById(R.id.tv_offset_tip);
        }
        return closeTipView;
    }

    private TextView getBuyField() {
        if (buyFieldView == null) {
            buyFieldView = rootView.findViewById(R.id.tv_buy_field);
        }
        return buyFieldView;
    }

    private TextView getSellField() {
        if (sellFieldView == null) {
            sellFieldView = rootView.findViewById(R.id.tv_sell_field);
        }
        return sellFieldView;
    }

    private TextView getCloseField() {
        if (closeFieldView == null) {
            closeFieldView = rootView.findViewById(R.id.tv_offset_field);
        }
        return closeFieldView;
    }

    private View getCloseWTBtn() {
        if (closeWTLayout == null) {
            closeWTLayout = rootView.findViewById(R.id.offset_layout);
        }
        return closeWTLayout;
    }

    private View getBuyWTBtn() {
        if (buyWTLayout == null) {
            buyWTLayout = rootView.findViewById(R.id.buy_layout);
        }
        return buyWTLayout;
    }

    private View getSellWTBtn() {
        if (sellWTLayout == null) {
            sellWTLayout = rootView.findViewById(R.id.sell_layout);
        }
        return sellWTLayout;
    }

    /**
     * closeState 1 shows the ask and 2 the bid. closeState 3 writes its tip only when isPush is
     * false, so a quote push leaves the tip as it is. closeState 0 leaves the tip to
     * updateOrderButtonsState, which sets its own text.
     */
    private void updateCloseTip(boolean isPush, String ask1, String bid1) {
        if (!isPush) {
            // push的时候不变
            if (closeState == 3) {
                getCloseTip().setText("锁仓状态");
            }
        }
        if (closeState == 1) {
            getCloseTip().setText(ask1);
        } else if (closeState == 2) {
            getCloseTip().setText(bid1);
        }
    }

    /**
     * The case-insensitive compare skips redundant setText calls on each quote push.
     */
    private void setTextIfChanged(TextView textView, String text) {
        if (!textView.getText().toString().equalsIgnoreCase(text)) {
            textView.setText(text);
        }
    }

    /**
     * The buy button shows the keyboard's price for direction '0' and the sell button the price
     * for '1'. Empty values become "--", and TAS contracts show "TAS" on both. The same two
     * strings go to updateCloseTip.
     */
    public void updatePriceBtn(boolean isPush) {
        PbCodeInfo codeInfo = this.tradeData.getCodeInfoForTrade();
        if (codeInfo == null) {
            getBuyPrice().setText("--");
            getSellPrice().setText("--");
            getCloseTip().setText("--");
            return;
        }

        String ask1 = priceKeyBoard.getPriceEditContent('0');
        if (ask1.isEmpty()) {
            ask1 = "--";
        }

        String bid1 = priceKeyBoard.getPriceEditContent('1');
        if (bid1.isEmpty()) {
            bid1 = "--";
        }
        if(PbHQDefine.STOCK_ATTR.STOCK_TAS == PbDataTools.getStockAttr("", this.tradeData.getCodeInfoForTrade().ContractID)) {
            ask1 = "TAS";
            bid1 = "TAS";
        }
        setTextIfChanged(getBuyPrice(), ask1);
        setTextIfChanged(getSellPrice(), bid1);

        updateCloseTip(isPush, ask1, bid1);
    }

    private boolean isPingJinMarket() {
        return PbTradeData.IsTradeMarketSupportPingJin(getTradeMarket());
    }

    /**
     * Defaults to true, so order confirmation dialogs are shown unless the user turned them off.
     */
    private boolean getTradeConfirm() {
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "ISQHQuickTradeConfirm", true);
    }

    // 买卖委托：开仓
    // 卖出开仓
    private void submitSellOpen() {
        // Sets the shared direction and offset before choosing the path, since submitFastOrder
        // reads orderDirection for its price.
        orderDirection = '1';
        offsetFlag = '0';
        if (isNormalStyle) {
            //不弹窗直接下单
            submitFastOrder('1', '0');
        } else {
            //弹窗委托
            submitOrderWithConfirm('1', '0', "卖出开仓", "确认卖出开仓");
        }
    }

    // 买入开仓
    private void submitBuyOpen() {
        orderDirection = '0';
        offsetFlag = '0';
        if (isNormalStyle) {
            //不弹窗直接下单
            submitFastOrder('0', '0');
        } else {
            //弹窗委托
            submitOrderWithConfirm('0', '0', "买入开仓", "确认买入开仓");
        }
    }

    // 卖出平仓
    private void submitSellClose() {
        // Close submits take the ping-jin flag from the market and let checkAndSubmit compare the
        // count with the holds of that side.
        orderDirection = '1';
        checkAndSubmit(orderDirection, isPingJinMarket());
    }

    // 买入平仓
    private void submitBuyClose() {
        orderDirection = '0';
        checkAndSubmit(orderDirection, isPingJinMarket());
    }

    /** 按持仓状态平仓 */
    private void submitCloseByState() {
        // Shows a refusal dialog when all four hold counters are 0. closeState 1 closes with a buy
        // and 2 with a sell. closeState 3 holds both sides, so the buy and sell close buttons are
        // toggled for the user to choose from instead of sending.
        if (isNoHold()){
            new PbAlertDialog(context).builder().setTitle("提示").setCancelable(false)
                    .setMsg("没有该合约的持仓（投机）可平").setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }

        if (closeState == 1) {
            // 平空，买入
            orderDirection = '0';
        } else if (closeState == 2) {
            // 平多，卖出
            orderDirection = '1';
        } else if (closeState == 3) {
            // 锁仓，切换平仓按钮
            toggleOffsetButtons();
            return;
        }
        checkAndSubmit(orderDirection, isPingJinMarket());
    }

    /**
     * Price validation comes first. The hold limit is the ping-jin plus normal counters of the
     * side matching direction. For example, a count of 5 against 2 + 1 held asks for confirmation
     * showing 3; on confirm it still passes 5 to submitOrderRequest, which caps what is sent at
     * the held amounts.
     */
    private void checkAndSubmit(char direction, boolean isPingJinMarket) {
        String priceStr = priceKeyBoard.getPriceEditContent(direction);
        if (showPriceErrorIfInvalidClose(priceStr, direction)) return;
        int wtCount = PbSTD.StringToInt(getTradeCount().getText().toString());

        int holdCount = 0;
        if (direction == '0') {
            holdCount = buyPingJinHoldCount + buyHoldCount;
        } else {
            holdCount = sellPingJinHoldCount + sellHoldCount;
        }
        if (wtCount > holdCount) {
            // 检查数量
            final String sendContent = priceStr;
            final int sendCount = wtCount;

            new PbAlertDialog(context).builder().setTitle("提示")
                    .setMsg(String.format("手机显示目前仅有%s手持仓可用，是否按照手机显示的手数发送委托", holdCount))
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认",
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    submitOrderRequest(sendContent, sendCount,
                                            direction, isPingJinMarket);
                                }

                            })
                    .setNegativeButton("取消", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }


        submitOrderRequest(priceStr, wtCount, direction, isPingJinMarket);
    }

    /**
     * 平仓下单请求。
     */
    private void submitOrderRequest(String priceStr, int amount, char direction, boolean isPingJinMarket) {
        // Splits a close into a ping-jin record (mKPBZ '2') and a normal close record (mKPBZ '1')
        // with the same price and direction. Returns silently when market or code is empty. The
        // current trade data is dereferenced without a null check.
        String marketCode = getTradeMarket();
        String code = getTradeCode();
        if (TextUtils.isEmpty(marketCode) || TextUtils.isEmpty(code)) {
            return;
        }
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode, "");
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);

        if (mTradeRecordZDWTPC == null) {
            mTradeRecordZDWTPC = new PbTradeLocalRecord();
        }
        mTradeRecordZDWTPC.clear();
        if (mTradeRecordZDWTPJ == null) {
            mTradeRecordZDWTPJ = new PbTradeLocalRecord();
        }
        mTradeRecordZDWTPJ.clear();
        if (mTradeRecordZDWT == null) {
            mTradeRecordZDWT = new PbTradeLocalRecord();
        }
        mTradeRecordZDWT.clear();

        mTradeRecordZDWTPC.mStockCode = code;
        mTradeRecordZDWTPC.mMarketCode = marketCode;
        mTradeRecordZDWTPC.mWTPrice = priceStr;
        mTradeRecordZDWTPC.mKPBZ = '1';
        mTradeRecordZDWTPC.mMMLB = direction;
        mTradeRecordZDWTPC.mGDZH = gdzh;
        mTradeRecordZDWTPC.mXWH = xwh;
        mTradeRecordZDWTPC.mSJType = '0';
        mTradeRecordZDWTPC.mWTSL = "0";

        // 平今
        mTradeRecordZDWTPJ.mStockCode = code;
        mTradeRecordZDWTPJ.mMarketCode = marketCode;
        mTradeRecordZDWTPJ.mWTPrice = priceStr;
        mTradeRecordZDWTPJ.mKPBZ = '2';
        mTradeRecordZDWTPJ.mMMLB = direction;
        mTradeRecordZDWTPJ.mGDZH = gdzh;
        mTradeRecordZDWTPJ.mXWH = xwh;
        mTradeRecordZDWTPJ.mSJType = '0';
        mTradeRecordZDWTPJ.mWTSL = "0";
        // On ping-jin markets ping-jin lots are used first: with 3 ping-jin and 4 normal held, a
        // count of 5 gives 3 ping-jin and 2 normal, and a count of 2 gives 2 and 0. Elsewhere
        // normal lots go first: a count of 5 gives 4 normal and 1 ping-jin, and a count of 3 gives
        // 3 normal. A count at or above the total sends every held lot, so 9 gives 3 and 4.
        int pingJinCount;
        int holdCount;
        if (direction == '0') {
            pingJinCount = buyPingJinHoldCount;
            holdCount = buyHoldCount;
        } else {
            pingJinCount = sellPingJinHoldCount;
            holdCount = sellHoldCount;
        }
        if (isPingJinMarket) {
            // 先平今
            if (amount < pingJinCount + holdCount) {
                if (amount <= pingJinCount) {
                    holdCount = 0;
                } else {
                    holdCount = amount - pingJinCount;
                    amount = pingJinCount;
                }
            } else {
                amount = pingJinCount;
            }
        } else if (amount < pingJinCount + holdCount) {
            if (amount > holdCount) {
                amount -= holdCount;
            } else {
                holdCount = amount;
                amount = 0;
            }
        } else {
            amount = pingJinCount;
        }
        mTradeRecordZDWTPJ.mWTSL = String.valueOf(amount);
        mTradeRecordZDWTPC.mWTSL = String.valueOf(holdCount);
        // Without confirmation the ping-jin piece goes first, then the normal piece, each only
        // when its count is above 0.
        if (!getTradeConfirm()) {
            // 不需要确认直接下单
            if ((int) PbSTD.StringToValue(mTradeRecordZDWTPJ.mWTSL) > 0) {
                submitRecord(mTradeRecordZDWTPJ);
            }
            if ((int) PbSTD.StringToValue(mTradeRecordZDWTPC.mWTSL) > 0) {
                submitRecord(mTradeRecordZDWTPC);
            }
        } else {
            // 需要确认，更新内容
            if (alertDialog != null) {
                // With confirmation the reused dialog is dismissed and cleared before
                // showPendingOrderConfirm fills it from copies of the two records.
                alertDialog.dismiss();
            } else {
                alertDialog = new PbAlertDialog(context).builder();
            }
            alertDialog.clear();
            showPendingOrderConfirm();
        }
    }

    /**
     * Used for opens as well as closes. Only price modes 0, 1 and 2 are checked. The price is
     * refused when empty, when it contains "--", or when it equals the string form of -999999999;
     * the message depends on the mode and direction. Returns true after showing the dialog, so
     * callers stop.
     */
    private boolean showPriceErrorIfInvalidClose(String priceStr, char direction) {
        int priceMode = priceKeyBoard.getPriceMode();
        if (priceMode == 0
                || priceMode == 2
                || priceMode == 1) {
            if (TextUtils.isEmpty(priceStr) || priceStr.contains("--") || priceStr.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
                String message = PbTradeDetailUtils.getTradePriceErrorMsg(priceMode, direction);
                new PbAlertDialog(context).builder().setTitle("提示").setMsg(message).setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                return true;
            }
        }
        return false;
    }

    /**
     * from labels the order type in the dialog, and to is the confirm button text. The price is
     * captured now, while onOrderConfirmed rereads the count field when the button is pressed.
     */
    private void submitOrderWithConfirm(char direction, char offsetFlag, String from, String to) {
        String price = priceKeyBoard.getPriceEditContent(direction);
        if (showPriceErrorIfInvalidClose(price, direction)) return;

        PbCodeInfo info = this.tradeData.getCodeInfoForTrade();
        if (info == null) {
            return;
        }
        // With confirmation turned off, the order goes out at once with the current count text.
        if (!getTradeConfirm()) {
            // 不需要确认直接委托
            submitOrderRecord(direction, offsetFlag, price, getTradeCount().getText().toString());
        } else {
            // 显示确认dialog
            if (alertDialog != null) {
                alertDialog.dismiss();
            } else {
                alertDialog = new PbAlertDialog(context).builder();
            }
            alertDialog.clear();
            setAlertTimeReminder();
            alertDialog.setTitle("委托确认")
                    .setOptionInfo(info.ContractName, info.ExchContractID, getPricePrefix() + price, getTradeCount().getText().toString(), null).setOptionJYLX(from)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton(to, v -> onOrderConfirmed(direction, offsetFlag, price, v)).setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    private void onOrderConfirmed(char direction, char offsetFlag, String price, View view) {
        submitOrderRecord(direction, offsetFlag, price, getTradeCount().getText().toString());
    }

    //快捷方式下单
    private void submitFastOrder(char direction, char offsetFlag) {
        // Builds one record from the entered count and price and passes it to processZdWT with
        // isKJFS true; that method decides how much of it first closes opposite holds. The current
        // trade data is dereferenced without a null check.
        String price = priceKeyBoard.getPriceEditContent(orderDirection);
        if (showPriceErrorIfInvalidClose(price, direction)) return;

        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        PbTradeLocalRecord record = new PbTradeLocalRecord();
        String marketCode = getTradeMarket();
        String code = getTradeCode();
        String gdzh = currentTradeData.GetGDZHFromMarket(marketCode, "");
        String xwh = currentTradeData.GetXWHFromMarket(marketCode);
        record.mMarketCode = marketCode;
        record.mStockCode = code;
        record.mMMLB = direction;
        record.mKPBZ = offsetFlag;
        record.mWTSL = getTradeCount().getText().toString();
        record.mWTPrice = price;
        record.mGDZH = gdzh;
        record.mXWH = xwh;
        record.mSJType = '0';
        processZdWT(record, true);
    }

    // 处理闪电下单净仓差额处理
    public void processZdWT(PbTradeLocalRecord record, boolean isKJFS) {
        // 4种仓位，普通净多 普通净空 平今净多 平今净空
        if (mTradeRecordZDWTPC == null) {
            mTradeRecordZDWTPC = new PbTradeLocalRecord();
        }
        mTradeRecordZDWTPC.clear();
        if (mTradeRecordZDWTPJ == null) {
            mTradeRecordZDWTPJ = new PbTradeLocalRecord();
        }
        mTradeRecordZDWTPJ.clear();
        if (mTradeRecordZDWT == null) {
            mTradeRecordZDWT = new PbTradeLocalRecord();
        }
        mTradeRecordZDWT.clear();
        // Splits one open order into ping-jin closes, normal closes and a new open, measured
        // against holds on the opposite side. All three shared records start at count "0", so a
        // piece that gets no lots stays at 0 and is skipped by the count checks below. Missing
        // trade data returns with nothing sent. Below, buyCount ends as the closable ping-jin lots
        // and sellCount as the closable normal lots.
        mTradeRecordZDWTPC.mWTSL = "0";
        mTradeRecordZDWTPJ.mWTSL = "0";
        mTradeRecordZDWT.mWTSL = "0";
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return;
        }
        String hqStockCode;
        int buyCount = 0;
        int sellCount = 0;
        boolean isHaveJS = false;
        // When the hold reply has no data array, the order is copied into the open record with its
        // full count, and the split below runs against an empty list.
        JSONObject holdObject = currentTradeData.GetHoldStock();
        if (holdObject != null) {
            JSONArray array = (JSONArray) holdObject.get("data");
            if (array == null) {
                // 普通开仓
                mTradeRecordZDWT.mStockCode = record.mStockCode;
                mTradeRecordZDWT.mMarketCode = record.mMarketCode;
                mTradeRecordZDWT.mWTPrice = record.mWTPrice;
                mTradeRecordZDWT.mKPBZ = record.mKPBZ;
                mTradeRecordZDWT.mMMLB = record.mMMLB;
                mTradeRecordZDWT.mGDZH = record.mGDZH;
                mTradeRecordZDWT.mXWH = record.mXWH;
                mTradeRecordZDWT.mSJType = record.mSJType;
                mTradeRecordZDWT.mWTSL = record.mWTSL;
                array = new JSONArray();
            }
            // 处理tas
            if (PbHQDefine.STOCK_ATTR.STOCK_TAS == PbDataTools.getStockAttr("", record.mStockCode)) {
                // TAS codes are mapped to their trade code before hold rows are matched.
                hqStockCode = PbTradeData.getTradeCodeFromTAS(record.mStockCode);
            } else {
                hqStockCode = record.mStockCode;
            }
            // Spread contracts use the per-leg minimum counters from updateHoldCountsSP. A sell
            // order takes the sell-side counters and a buy order the buy-side ones, with ping-jin
            // lots going to buyCount and normal lots to sellCount.
            if (PbDataTools.isSPContract(hqStockCode)) {
                updateHoldCountsSP(currentTradeData);
                if (buyHoldCount <= 0 && sellHoldCount <= 0 && buyPingJinHoldCount <= 0 && sellPingJinHoldCount <= 0) {
                    isHaveJS = false;
                } else {
                    isHaveJS = true;
                    mTradeRecordZDWTPJ.mStockCode = record.mStockCode;
                    mTradeRecordZDWTPJ.mMarketCode = record.mMarketCode;
                    mTradeRecordZDWTPJ.mWTPrice = record.mWTPrice;
                    mTradeRecordZDWTPJ.mKPBZ = '2';
                    mTradeRecordZDWTPJ.mMMLB = record.mMMLB;
                    mTradeRecordZDWTPJ.mGDZH = record.mGDZH;
                    mTradeRecordZDWTPJ.mXWH = record.mXWH;
                    mTradeRecordZDWTPJ.mSJType = record.mSJType;
                    mTradeRecordZDWTPC.mStockCode = record.mStockCode;
                    mTradeRecordZDWTPC.mMarketCode = record.mMarketCode;
                    mTradeRecordZDWTPC.mWTPrice = record.mWTPrice;
                    mTradeRecordZDWTPC.mKPBZ = '1';
                    mTradeRecordZDWTPC.mMMLB = record.mMMLB;
                    mTradeRecordZDWTPC.mGDZH = record.mGDZH;
                    mTradeRecordZDWTPC.mXWH = record.mXWH;
                    mTradeRecordZDWTPC.mSJType = record.mSJType;
                    mTradeRecordZDWT.mStockCode = record.mStockCode;
                    mTradeRecordZDWT.mMarketCode = record.mMarketCode;
                    mTradeRecordZDWT.mWTPrice = record.mWTPrice;
                    mTradeRecordZDWT.mKPBZ = record.mKPBZ;
                    mTradeRecordZDWT.mMMLB = record.mMMLB;
                    mTradeRecordZDWT.mGDZH = record.mGDZH;
                    mTradeRecordZDWT.mXWH = record.mXWH;
                    mTradeRecordZDWT.mSJType = record.mSJType;
                    if (record.mMMLB == '1') {
                        // 卖
                        buyCount = sellPingJinHoldCount;
                        sellCount = sellHoldCount;
                    } else {
                        // 买
                        buyCount = buyPingJinHoldCount;
                        sellCount = buyHoldCount;
                    }
                }
                if (!isHaveJS) {
                    // 数据设置为点击下单记录
                    mTradeRecordZDWT.mStockCode = record.mStockCode;
                    mTradeRecordZDWT.mMarketCode = record.mMarketCode;
                    mTradeRecordZDWT.mWTSL = record.mWTSL;
                    mTradeRecordZDWT.mWTPrice = record.mWTPrice;
                    mTradeRecordZDWT.mKPBZ = record.mKPBZ;
                    mTradeRecordZDWT.mMMLB = record.mMMLB;
                    mTradeRecordZDWT.mGDZH = record.mGDZH;
                    mTradeRecordZDWT.mXWH = record.mXWH;
                    mTradeRecordZDWT.mSJType = record.mSJType;
                }
            } else {
                // Other contracts scan hold rows with the same code and market whose side value is
                // the opposite of the order's. A later matching row of the same kind overwrites
                // the count set by an earlier one rather than adding to it.
                for (int i = 0; i < array.size(); i++) {
                    JSONObject findObj = (JSONObject) array.get(i);
                    String stockCode = findObj.getAsString("63");
                    String marketCode = findObj.getAsString("54");
                    String mmlb = findObj.getAsString("112");
                    char mmlbTemp;
                    if (record.mMMLB == '1') {
                        mmlbTemp = '0';
                    } else {
                        mmlbTemp = '1';
                    }
                    if (hqStockCode.equalsIgnoreCase(stockCode)
                            && record.mMarketCode.equalsIgnoreCase(marketCode)
                            && mmlbTemp == mmlb.charAt(0)) {
                        isHaveJS = true;
                        // 判断平今(tc==2)还是普通仓(tc==1)
                        mTradeRecordZDWTPJ.mStockCode = record.mStockCode;
                        mTradeRecordZDWTPJ.mMarketCode = marketCode;
                        mTradeRecordZDWTPC.mStockCode = record.mStockCode;
                        mTradeRecordZDWTPC.mMarketCode = marketCode;
                        mTradeRecordZDWT.mStockCode = record.mStockCode;
                        mTradeRecordZDWT.mMarketCode = marketCode;

                        // The row's tc value is read only on ping-jin markets. A missing or empty
                        // tc counts as '1' and puts the row into the normal close count; '2' puts
                        // it into the ping-jin count.
                        if (PbTradeData.IsTradeMarketSupportPingJin(record.mMarketCode)) {
                            String tc = findObj.getAsString("742");
                            char tcTemp = '1';
                            if (tc != null && !tc.isEmpty()) {
                                tcTemp = tc.charAt(0);
                            }
                            if (tcTemp == '2') { // 平今
                                buyCount = (int) PbSTD.StringToValue(findObj.getAsString("137"));
                                mTradeRecordZDWTPJ.mWTPrice = record.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = record.mWTPrice;
                                mTradeRecordZDWTPJ.mKPBZ = '2';
                                mTradeRecordZDWTPJ.mMMLB = record.mMMLB;
                                mTradeRecordZDWT.mKPBZ = record.mKPBZ;
                                mTradeRecordZDWT.mMMLB = record.mMMLB;
                                mTradeRecordZDWTPJ.mGDZH = record.mGDZH;
                                mTradeRecordZDWTPJ.mXWH = record.mXWH;
                                mTradeRecordZDWTPJ.mSJType = record.mSJType;
                                mTradeRecordZDWT.mGDZH = record.mGDZH;
                                mTradeRecordZDWT.mXWH = record.mXWH;
                                mTradeRecordZDWT.mSJType = record.mSJType;
                            } else {
                                // 普通仓
                                sellCount = (int) PbSTD.StringToValue(findObj.getAsString("137"));
                                mTradeRecordZDWTPC.mWTPrice = record.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = record.mWTPrice;
                                mTradeRecordZDWTPC.mKPBZ = '1';
                                mTradeRecordZDWTPC.mMMLB = record.mMMLB;
                                mTradeRecordZDWT.mKPBZ = record.mKPBZ;
                                mTradeRecordZDWT.mMMLB = record.mMMLB;

                                mTradeRecordZDWTPC.mGDZH = record.mGDZH;
                                mTradeRecordZDWTPC.mXWH = record.mXWH;
                                mTradeRecordZDWTPC.mSJType = record.mSJType;
                                mTradeRecordZDWT.mGDZH = record.mGDZH;
                                mTradeRecordZDWT.mXWH = record.mXWH;
                                mTradeRecordZDWT.mSJType = record.mSJType;
                            }
                        } else {
                            // 普通仓
                            sellCount = (int) PbSTD.StringToValue(findObj.getAsString("137"));
                            mTradeRecordZDWTPC.mWTPrice = record.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = record.mWTPrice;
                            mTradeRecordZDWTPC.mKPBZ = '1';
                            mTradeRecordZDWTPC.mMMLB = record.mMMLB;
                            mTradeRecordZDWT.mKPBZ = record.mKPBZ;
                            mTradeRecordZDWT.mMMLB = record.mMMLB;

                            mTradeRecordZDWTPC.mGDZH = record.mGDZH;
                            mTradeRecordZDWTPC.mXWH = record.mXWH;
                            mTradeRecordZDWTPC.mSJType = record.mSJType;
                            mTradeRecordZDWT.mGDZH = record.mGDZH;
                            mTradeRecordZDWT.mXWH = record.mXWH;
                            mTradeRecordZDWT.mSJType = record.mSJType;
                        }
                    }
                }
                // Without a matching opposite hold, the open record becomes a copy of the order,
                // count included.
                if (!isHaveJS) {
                    // 数据设置为点击下单记录
                    mTradeRecordZDWT.mStockCode = record.mStockCode;
                    mTradeRecordZDWT.mMarketCode = record.mMarketCode;
                    mTradeRecordZDWT.mWTSL = record.mWTSL;
                    mTradeRecordZDWT.mWTPrice = record.mWTPrice;
                    mTradeRecordZDWT.mKPBZ = record.mKPBZ;
                    mTradeRecordZDWT.mMMLB = record.mMMLB;
                    mTradeRecordZDWT.mGDZH = record.mGDZH;
                    mTradeRecordZDWT.mXWH = record.mXWH;
                    mTradeRecordZDWT.mSJType = record.mSJType;
                }
            }
        }

        int amount = (int) PbSTD.StringToValue(record.mWTSL);
        int pingJinCount = 0;
        // isKJFS true closes ping-jin lots first and false closes normal lots first; whatever is
        // left opens. With 2 ping-jin and 1 normal held, an order of 5 closes 2 and 1 and opens 2.
        // With 3 and 4 held and isKJFS true, an order of 2 closes 2 ping-jin and opens 0; with
        // isKJFS false, an order of 5 closes 4 normal and 1 ping-jin.
        if (isKJFS) {
            // 先平今
            if (amount < buyCount + sellCount) {
                if (amount <= buyCount) {
                    sellCount = 0;
                    pingJinCount = amount;
                } else {
                    sellCount = amount - buyCount;
                    pingJinCount = buyCount;
                }
            } else {
                pingJinCount = buyCount;
            }
        } else if (amount < buyCount + sellCount) {
            // 先平普通仓
            if (amount > sellCount) {
                pingJinCount = amount - sellCount;
            } else {
                sellCount = amount;
            }
        } else {
            pingJinCount = buyCount;
        }

        // 平仓完可开
        int kpCount = amount - pingJinCount - sellCount;

        mTradeRecordZDWTPJ.mWTSL = String.valueOf(pingJinCount);
        mTradeRecordZDWTPC.mWTSL = String.valueOf(sellCount);
        mTradeRecordZDWT.mWTSL = String.valueOf(kpCount);
        // Without confirmation the pieces go out in the order ping-jin, normal close, open, each
        // only when above 0. When all three are 0, for example for a count of 0, the original
        // record is sent as entered.
        if (!getTradeConfirm()) {
            // 不需要确认直接下单
            if ((int) PbSTD.StringToValue(mTradeRecordZDWTPJ.mWTSL) > 0) {
                submitRecord(mTradeRecordZDWTPJ);
            }
            if ((int) PbSTD.StringToValue(mTradeRecordZDWTPC.mWTSL) > 0) {
                submitRecord(mTradeRecordZDWTPC);
            }
            if ((int) PbSTD.StringToValue(mTradeRecordZDWT.mWTSL) > 0) {
                submitRecord(mTradeRecordZDWT);
            }
            if ((int) PbSTD.StringToValue(mTradeRecordZDWTPJ.mWTSL) <= 0
                    && (int) PbSTD.StringToValue(mTradeRecordZDWTPC.mWTSL) <= 0
                    && (int) PbSTD.StringToValue(mTradeRecordZDWT.mWTSL) <= 0) {
                submitRecord(record);
            }
        } else {
            // 需要确认，更新内容
            if (alertDialog != null) {
                alertDialog.dismiss();
            } else {
                alertDialog = new PbAlertDialog(context).builder();
            }
            alertDialog.clear();
            // Landscape also resets the landscape dialog, which showBatchOrderConfirm uses there
            // instead of the portrait one.
            if (!isPortrait){
                if (alertDialogLand != null) {
                    alertDialogLand.dismiss();
                } else {
                    alertDialogLand = new PbAlertDialogLand(context).builder();
                }
                alertDialogLand.clear();
            }
            showBatchOrderConfirm();
        }
    }

    /**
     * The reminder is set only when the preference time is above 0; the default is 0.
     */
    private void setAlertTimeReminder() {
        int closeTime = getZDCDTime();
        if (closeTime > 0) {
            alertDialog.setTimeReminder(PbSTD.IntToString(closeTime));
        }
    }

    private void setLandTimeReminder(){
        int closeTime = getZDCDTime();
        if (closeTime > 0) {
            if (alertDialogLand != null){
                alertDialogLand.setTimeReminder(PbSTD.IntToString(closeTime));
            }
        }
    }

    // 显示确认弹框
    private void showPendingOrderConfirm() {
        // Confirms a close split made by submitOrderRequest. Records with a count above 0 are
        // copied, so later reuse of the shared records does not change what the confirm button
        // sends; with neither above 0 no dialog appears. The dialog has one row for ping-jin only
        // or normal close only, or two rows through setKJFS. Confirming sends ping-jin before
        // normal close.
        PbCodeInfo info = this.tradeData.getCodeInfoForTrade();
        if (info == null) {
            return;
        }
        PbTradeLocalRecord recordPJ = null, recordPC = null;
        int buyCount = (int) PbSTD.StringToValue(mTradeRecordZDWTPJ.mWTSL);
        if (buyCount > 0) {
            recordPJ = new PbTradeLocalRecord();
            recordPJ.copy(mTradeRecordZDWTPJ);
        }
        if ((int) PbSTD.StringToValue(mTradeRecordZDWTPC.mWTSL) > 0) {
            recordPC = new PbTradeLocalRecord();
            recordPC.copy(mTradeRecordZDWTPC);
        }
        String jylxPJ = "", jylxPC = "";
        if (mTradeRecordZDWTPJ.mMMLB == '0') {
            jylxPJ = "买入平今";
        } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
            jylxPJ = "卖出平今";
        }
        if (mTradeRecordZDWTPC.mMMLB == '0') {
            jylxPC = "买入平仓";
        } else if (mTradeRecordZDWTPC.mMMLB == '1') {
            jylxPC = "卖出平仓";
        }

        if (recordPJ == null && recordPC == null) {
            return;
        }

        setAlertTimeReminder();
        if (recordPJ != null && recordPC == null) {
            // 只有平今
            final PbTradeLocalRecord record = recordPJ;
            alertDialog.setTitle("委托确认")
                    .setOptionInfo(info.ContractName, info.ExchContractID, getPricePrefix() + recordPJ.mWTPrice, recordPJ.mWTSL, null)
                    .setOptionJYLX(jylxPJ)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (record != null) {
                                submitRecord(record);
                            }
                        }
                    }).setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        } else if (recordPJ == null && recordPC != null) {
            // 只有平仓
            final PbTradeLocalRecord record = recordPC;
            alertDialog.setTitle("委托确认")
                    .setOptionInfo(info.ContractName, info.ExchContractID, getPricePrefix() + recordPC.mWTPrice, recordPC.mWTSL, null)
                    .setOptionJYLX(jylxPC)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (record != null) {
                                submitRecord(record);
                            }
                        }
                    }).setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        } else {
            final PbTradeLocalRecord recordPJ1 = recordPJ;
            final PbTradeLocalRecord recordPC1 = recordPC;
            alertDialog.setCancelable(false)
                    .setOptionInfo(info.ContractName, info.ExchContractID, getPricePrefix() + recordPJ.mWTPrice, recordPJ.mWTSL, null).setOptionJYLX(jylxPJ)
                    .setKJFS()
                    .setOptionInfo_fs(info.ContractName, info.ExchContractID, getPricePrefix() + recordPC.mWTPrice, recordPC.mWTSL).setOptionJYLX_fs(jylxPC)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recordPJ1 != null) {
                        submitRecord(recordPJ1);
                    }
                    if (recordPC1 != null) {
                        submitRecord(recordPC1);
                    }
                }
            }).setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    // 显示批量委托确认弹框 净仓模式使用
    private void showBatchOrderConfirm() {
        // Confirms the net-position split from processZdWT. The flag holds 4 for ping-jin, 2 for
        // normal close and 1 for open when each count is above 0, and count is the number of bits
        // set; closing 1 normal and opening 2 gives flag 3 and count 2. With count 0 nothing is
        // shown or sent. Every row shows the open record's price.
        PbCodeInfo info = this.tradeData.getCodeInfoForTrade();
        if (info == null) {
            return;
        }
        // 需要发送几条
        PbTradeLocalRecord recordPJ = new PbTradeLocalRecord(), recordPC = new PbTradeLocalRecord();
        int count = 0;
        byte zdwtFlag = 0;
        // 4 平今, 2 平仓, 1 开仓
        if ((int) PbSTD.StringToValue(mTradeRecordZDWTPJ.mWTSL) > 0) {
            zdwtFlag |= 4;
            count++;
        }
        if ((int) PbSTD.StringToValue(mTradeRecordZDWTPC.mWTSL) > 0) {
            zdwtFlag |= 2;
            count++;
        }
        if ((int) PbSTD.StringToValue(mTradeRecordZDWT.mWTSL) > 0) {
            zdwtFlag |= 1;
            count++;
        }
        String adjPrice = getPricePrefix() + mTradeRecordZDWT.mWTPrice;

        // Labels start with the sell wording. Each branch below switches a label to buy wording
        // when the record's direction is '0', or blanks it for any other value.
        String jylxPJ = "卖出平今(自动)", jylxPC = "卖出平仓(自动)", jylxZD;
        if (count == 3) {
            // 平今、平仓、开仓都有
            if (mTradeRecordZDWTPJ.mMMLB == '0') {
                jylxPJ = "买入平今(自动)";
            } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                jylxPJ = "卖出平今(自动)";
            } else {
                jylxPJ = "";
            }
            if (mTradeRecordZDWTPC.mMMLB == '0') {
                jylxPC = "买入平仓(自动)";
            } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                jylxPC = "卖出平仓(自动)";
            } else {
                jylxPC = "";
            }
            if (mTradeRecordZDWT.mMMLB == '0') {
                jylxZD = "买入开仓";
            } else if (mTradeRecordZDWT.mMMLB == '1') {
                jylxZD = "卖出开仓";
            } else {
                jylxZD = "";
            }

            // Portrait uses the shared dialog with up to three rows through setKJFS and setKJZD.
            // Landscape uses the landscape dialog, with extra rows from setOptionJYLX1 and
            // setOptionJYLX2. Either way, confirm sends ping-jin, then normal close, then open.
            if (isPortrait){
                setAlertTimeReminder();
                alertDialog.setTitle("委托确认").setOptionInfo(info.ContractName, info.ExchContractID, adjPrice, mTradeRecordZDWTPJ.mWTSL, null)
                        .setOptionJYLX(jylxPJ).setKJFS()
                        .setOptionInfo_fs(info.ContractName, info.ExchContractID, adjPrice, mTradeRecordZDWTPC.mWTSL).setOptionJYLX_fs(jylxPC)
                        .setKJZD().setOptionInfo_zd(info.ContractName, info.ExchContractID, adjPrice, mTradeRecordZDWT.mWTSL).setOptionJYLX_zd(jylxZD)
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitRecord(mTradeRecordZDWTPJ);
                                submitRecord(mTradeRecordZDWTPC);
                                submitRecord(mTradeRecordZDWT);
                            }
                        }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }else {
                setLandTimeReminder();
                alertDialogLand.setTitle("委托确认(自动净仓)").setOptionInfo(info.ContractName, info.ExchContractID, adjPrice, mTradeRecordZDWTPJ.mWTSL, jylxPJ)
                        .setOptionJYLX1(jylxPC, mTradeRecordZDWTPC.mWTSL)
                        .setOptionJYLX2(jylxZD, mTradeRecordZDWT.mWTSL)
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitRecord(mTradeRecordZDWTPJ);
                                submitRecord(mTradeRecordZDWTPC);
                                submitRecord(mTradeRecordZDWT);
                            }
                        }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        } else if (count == 2) {
            // 两个框
            recordPJ.clear();
            recordPC.clear();
            // Two pieces fill two display slots whatever their kind: flag 6 is ping-jin then
            // normal close, 5 is ping-jin then open, and 3 is normal close then open. Both slots
            // are copies and are sent in slot order on confirm.
            if (zdwtFlag == (2 + 4)) {
                // 平今平仓
                recordPJ.copy(mTradeRecordZDWTPJ);
                recordPC.copy(mTradeRecordZDWTPC);

                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    jylxPJ = "买入平今(自动)";
                } else if (mTradeRecordZDWTPJ.mMMLB != '1') {
                    jylxPJ = "";
                }
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    jylxPC = "买入平仓(自动)";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    jylxPC = "卖出平仓(自动)";
                } else {
                    jylxPC = "";
                }
            } else if (zdwtFlag == (1 + 4)) {
                // 平今+开仓
                recordPJ.copy(mTradeRecordZDWTPJ);
                recordPC.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    jylxPJ = "买入平今(自动)";
                } else if (mTradeRecordZDWTPJ.mMMLB != '1') {
                    jylxPJ = "";
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    jylxPC = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    jylxPC = "卖出开仓";
                } else {
                    jylxPC = "";
                }
            } else if (zdwtFlag == (2 + 1)) {
                // 平仓+开仓
                recordPJ.copy(mTradeRecordZDWTPC);
                recordPC.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    jylxPJ = "买入平仓(自动)";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    jylxPJ = "卖出平仓(自动)";
                } else {
                    jylxPJ = "";
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    jylxPC = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    jylxPC = "卖出开仓";
                } else {
                    jylxPC = "";
                }
            } else {
                jylxPJ = "";
                jylxPC = "";
            }
            // 按钮内容
            final PbTradeLocalRecord recordPJBatch = recordPJ;
            final PbTradeLocalRecord recordPCBatch = recordPC;

            if (isPortrait){
                setAlertTimeReminder();
                alertDialog.setTitle("委托确认").setOptionInfo(info.ContractName, info.ExchContractID, adjPrice, recordPJBatch.mWTSL, null)
                        .setOptionJYLX(jylxPJ).setKJFS()
                        .setOptionInfo_fs(info.ContractName, info.ExchContractID, adjPrice, recordPCBatch.mWTSL).setOptionJYLX_fs(jylxPC)
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitRecord(recordPJBatch);
                                submitRecord(recordPCBatch);
                            }
                        }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }else {
                setLandTimeReminder();
                alertDialogLand.setTitle("委托确认(自动净仓)").setOptionInfo(info.ContractName, info.ExchContractID, adjPrice, recordPJBatch.mWTSL, jylxPJ)
                        .setOptionJYLX1(jylxPC, recordPCBatch.mWTSL)
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitRecord(recordPJBatch);
                                submitRecord(recordPCBatch);
                            }
                        }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }

        } else if (count == 1) {
            // 只有一个
            recordPJ.clear();
            // A single piece is copied into the first slot and labelled by its kind and direction.
            if (zdwtFlag == (4)) {
                // 平今
                recordPJ.copy(mTradeRecordZDWTPJ);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    jylxPJ = "买入平今(自动)";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    jylxPJ = "卖出平今(自动)";
                } else {
                    jylxPJ = "";
                }
            } else if (zdwtFlag == (2)) {
                // 平仓
                recordPJ.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    jylxPJ = "买入平仓(自动)";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    jylxPJ = "卖出平仓(自动)";
                } else {
                    jylxPJ = "";
                }
            } else if (zdwtFlag == (1)) {
                // 开仓
                recordPJ.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWT.mMMLB == '0') {
                    jylxPJ = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    jylxPJ = "卖出开仓";
                } else {
                    jylxPJ = "";
                }
            } else {
                jylxPJ = "";
            }
            // 按钮内容
            final PbTradeLocalRecord recordPJBatch = recordPJ;

            if (isPortrait){
                setAlertTimeReminder();
                alertDialog.setTitle("委托确认").setOptionInfo(info.ContractName, info.ExchContractID, adjPrice, recordPJBatch.mWTSL, null)
                        .setOptionJYLX(jylxPJ)
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitRecord(recordPJBatch);
                            }
                        }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }else {
                setLandTimeReminder();
                alertDialogLand.setTitle("委托确认").setOptionInfo(info.ContractName, info.ExchContractID, adjPrice, recordPJBatch.mWTSL, jylxPJ)
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitRecord(recordPJBatch);
                            }
                        }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }

        }
    }

    // 绑定撤单按钮
    private void bindCdViews(View parentView) {
        // With a null parent the cancel view fields keep their previous values, which stay null
        // until some parent is bound.
        if (parentView != null) {
            cdLayout = parentView.findViewById(R.id.rl_cd);
            sellAllCdView = parentView.findViewById(R.id.tv_sell_all_cd);
            buyAllCdView = parentView.findViewById(R.id.tv_buy_all_cd);
            cdTextView = parentView.findViewById(R.id.tv_cd);
        }
    }

    // 初始化翻手
    private void bindFanShouView(View parentView) {
        // The fan-shou button opens the hold popup and is looked up only when a parent is given.
        if (parentView != null) {
            fanShouView = parentView.findViewById(R.id.tv_fanshou);
            if (fanShouView != null) {
                fanShouView.setOnClickListener(v -> onFanShouClick(v));
            }
        }
    }

    private void onFanShouClick(View v) {
        showChicangPop(true);
    }

    /**
     * Repeated show calls toggle the popup: a showing popup is dismissed; otherwise it is filled
     * with the contract's hold options and anchored to rootView. The popup is created on first use
     * with a callback that starts a fan-shou trade. Without a contract, any open popup is closed.
     */
    private void showChicangPop(boolean isShow) {
        if (isShow) {
            boolean cancanShow = this.tradeData.getCodeInfoForTrade() != null;
            if (cancanShow) {
                if (chicangPop == null) {
                    chicangPop = new PbQuickTradeChicangPop(this.getContext(), option -> onChicangOptionSelected(option));
                }
                if (chicangPop.isShowing()) {
                    chicangPop.dismiss();
                } else {
                    chicangPop.showWindow(PbTradeUtils.getChiCangOfStock(this.tradeData.getCodeInfoForTrade()), rootView);
                }
            } else {
                if (chicangPop != null && chicangPop.isShowing()) {
                    chicangPop.dismiss();
                }
            }
        } else {
            if (chicangPop != null && chicangPop.isShowing()) {
                chicangPop.dismiss();
            }
        }
    }

    private void onChicangOptionSelected(PbFutureOption option) {
        processFanShou(option);
    }

    /**
     * One PbFanShouTrade is created lazily and kept. It receives the price getter and a callback
     * that sends each record with isKJFS true.
     */
    private void processFanShou(PbFutureOption option) {
        if (fanShouTrade == null) {
            fanShouTrade = new PbFanShouTrade();
        }
        fanShouTrade.processFanshou(this.getContext(), option, getPriceGetter(), record -> sendFanShouRequest(record));
    }

    /**
     * The request items go back to fanShouTrade so it can match later replies in checkDataReturn.
     * For split orders the batch thread fills the list after this returns.
     */
    private void sendFanShouRequest(PbTradeLocalRecord record) {
        ArrayList<PbRequestItem> list = buildRequests(record, true);
        fanShouTrade.setPCRequestCode(list);
    }

    /**
     * The lambda is cached after the first call, so the same getter instance is reused.
     */
    PriceGetter getPriceGetter() {
        if (priceGetter == null) {
            priceGetter = (index, direction, offsetFlag) -> getPriceByMode(index, direction, offsetFlag);
        }
        return priceGetter;
    }

    public interface PriceGetter {
        String getPrice(int index, boolean direction, char OffsetFlag);
    }

    PriceGetter priceGetter;

    /**
     * Delegates to the price keyboard's three-argument reader, with the direction passed as a
     * boolean.
     */
    private String getPriceByMode(int index, boolean direction, char OffsetFlag) {
        return priceKeyBoard.getPriceEditContent(index, direction, OffsetFlag);
    }

    public void checkFanShouOnDataReturn(boolean isKCSL, int requestID, String wtIDStr, boolean isBDFlag) {
        // 交易推送数据回来
        if (fanShouTrade != null) {
            fanShouTrade.checkDataReturn(isKCSL, requestID, wtIDStr, isBDFlag);
        }
    }

    /**
     * Records produced on push are sent through submitRecord, that is with isKJFS false, unlike
     * the first fan-shou requests.
     */
    public void checkFanshouOnDataPush() {
        // 检查是否需要翻手推送数据
        if (fanShouTrade != null) {
            fanShouTrade.checkDataPush(record -> onFanShouPushRecord(record));
        }
    }

    private void onFanShouPushRecord(PbTradeLocalRecord record) {
        submitRecord(record);
    }

    /**
     * The fan-shou button shows only when the contract has hold options. An open popup gets the
     * new options, or is dismissed when none remain. isStockChange also resets the fan-shou trade
     * state.
     */
    public void updateFanshouView(boolean isStockChange) {
        if (isStockChange) {
            if (fanShouTrade != null) {
                fanShouTrade.onStockChange();
            }
        }
        PbCodeInfo info = this.tradeData.getCodeInfoForTrade();
        // 判断翻手是否显示
        ArrayList<PbFutureOption> list = PbTradeUtils.getChiCangOfStock(info);
        if (list != null && list.size() > 0) {
            // 显示
            if (miniPankou != null) {
                miniPankou.showFanShou();
            }
            if (chicangPop != null && chicangPop.isShowing()) {
                chicangPop.updateOptions(PbTradeUtils.getChiCangOfStock(info));
            }
        } else {
            // 隐藏
            if (miniPankou != null) {
                miniPankou.hideFanShou();
            }
            if (chicangPop != null && chicangPop.isShowing()) {
                chicangPop.dismiss();
            }
        }
    }

    /**
     * Only a showing popup receives the quote push.
     */
    public void updateFanshouPush() {
        if (chicangPop != null && chicangPop.isShowing()) {
            chicangPop.updatePush(this.tradeData.getCodeInfoForTrade(), this.tradeData.getStockRecord());
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public String getBundleKey() {
        return "PbQuickTrade";
    }

    /**
     * ExecutorService.shutdown lets batch sends that are already queued finish but accepts no new
     * ones. Nulling the field makes the next split order create a fresh executor.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (workerThreadForBatch != null) {
            workerThreadForBatch.shutdown();
            workerThreadForBatch = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Binds the cancel views lazily when the mini pankou was set after inflation, and stops if
     * they still cannot be found. With no cancellable orders every cancel button is hidden and the
     * idle colour applied. Otherwise cdLayout is shown and each side's button follows its own
     * list. cdTextView is GONE in both branches.
     */
    public void updateKCViews() {
        if (cdTextView == null) {
            bindCdViews(cdParentView);
        }
        if (cdTextView == null) {
            return;
        }

        if (hasBuyCDWT() || hasSellCDWT()) {
            cdLayout.setVisibility(VISIBLE);
            cdTextView.setVisibility(GONE);
        } else {
            cdTextView.setVisibility(GONE);
            buyAllCdView.setVisibility(GONE);
            sellAllCdView.setVisibility(GONE);
            setCDButtonPressState(false);
            return;
        }

        if (hasBuyCDWT()) {
            buyAllCdView.setVisibility(VISIBLE);
        } else {
            buyAllCdView.setVisibility(GONE);
        }
        if (hasSellCDWT()) {
            sellAllCdView.setVisibility(VISIBLE);
        } else {
            sellAllCdView.setVisibility(GONE);
        }
        setCDButtonPressState(true);

    }

    /**
     * cdTextView must be a PbRoundTextView in the parent layout, because it is cast without a
     * check.
     */
    private void setCDButtonPressState(boolean hasCd) {
        if (hasCd) {
            ((PbRoundTextView) cdTextView).setBackgroungColor(PbThemeManager.getInstance().getColorById("c_6_3"));
        } else {
            ((PbRoundTextView) cdTextView).setBackgroungColor(PbThemeManager.getInstance().getColorById("c_5_31"));
        }
    }

    /**
     * Every request here uses the page id as both owner and receiver; the id is 0 when no data is
     * set.
     */
    private int getOwner() {
        return getPageId();
    }

    private int getReceiver() {
        return getPageId();
    }

    /**
     * Returns an empty string without a contract. Callers such as submitOrderRequest and
     * updateCancelLists stop on an empty market or code.
     */
    private String getTradeMarket() {
        return this.tradeData.getCodeInfoForTrade() == null ? "" : PbTradeUtils.getTradeMarketCode(this.tradeData.getCodeInfoForTrade());
    }

    private String getTradeCode() {
        return this.tradeData.getCodeInfoForTrade() == null ? "" : PbTradeUtils.getTradeStockCode(this.tradeData.getCodeInfoForTrade());
    }

    /**
     * Used by the confirm-style open path. Returns when there is no contract or the contract is
     * not tradable. The count text is sent as typed.
     */
    private void submitOrderRecord(char direction, char offsetFlag, String priceStr, String countStr) {
        if (this.tradeData.getCodeInfoForTrade() == null) {
            return;
        }
        if (!isTradableContract()) return;
        String marketCode = getTradeMarket();
        String code = getTradeCode();
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode, "");
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
        PbTradeLocalRecord record = new PbTradeLocalRecord();
        record.mMarketCode = marketCode;
        record.mStockCode = code;
        record.mGDZH = gdzh;
        record.mXWH = xwh;
        record.mMMLB = direction;
        record.mKPBZ = offsetFlag;
        record.mWTSL = countStr;
        record.mWTPrice = priceStr;
        record.mSJType = '0';
        record.mBDFlag = 0;

        submitRecord(record);
    }

    /**
     * Always empty, so confirm dialogs show prices without a prefix.
     */
    private String getPricePrefix() {
        return "";
    }

    public boolean wtPrehandleTradeConnected() {
        return PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(PbJYDataManager.getInstance().getCurrentCid());
    }

    /**
     * Plain orders go through buildRequests with isKJFS false, which selects "4" as the final type
     * argument; fan-shou requests use true and "7".
     */
    private ArrayList<PbRequestItem> submitRecord(PbTradeLocalRecord record) {
        return buildRequests(record, false);
    }

    /**
     * Returns the request items created for the record. Nothing is sent when the trade connection
     * precheck fails or the stock code is empty; an empty code also shows a dialog on the current
     * activity.
     */
    private ArrayList<PbRequestItem> buildRequests(PbTradeLocalRecord record, boolean isKJFS) {
        ArrayList<PbRequestItem> list = new ArrayList<>();
        if (!wtPrehandleTradeConnected()) {
            return list;
        }
        if (TextUtils.isEmpty(record.mStockCode)) {
            new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder().setMsg("该合约暂不支持交易")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setNegativeButton("确认", v-> onCodeEmptyConfirm(v)).show();
            return list;
        }

        int maxOrderNum = 0;
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null) {
            maxOrderNum = currentTradeData.getMaxOrderNum(record.mMarketCode, record.mStockCode, true);
        }
        char tbbz = '2';
        char tc = PbJYDefine.POBO_TRADE_TC_GFD;
        char vc = PbJYDefine.POBO_TRADE_VC_AV;
        int count = PbSTD.StringToInt(record.mWTSL);
        String kjfsSJType = isKJFS ? "7" : "4";
        // A count above a positive maximum order size is split on the batch thread; 25 with a
        // maximum of 10 goes out as 10, 10 and 5. The returned list fills as pieces are sent, so
        // it can still be empty when this method returns. Otherwise one Request_WT is made and its
        // item registered with PbQuickTradeManager.
        if (maxOrderNum > 0 && maxOrderNum < count) {
            // 拆单
            dispatchBatchRequests(list, isKJFS, count, maxOrderNum, record, tbbz, tc, vc, '1', "0", kjfsSJType);
        } else {
            int requestCode = PbJYDataManager.getInstance().Request_WT(-1, getOwner(),
                    getReceiver(),
                    record.mMarketCode, record.mStockCode,
                    record.mMMLB, record.mKPBZ, record.mWTSL, record.mWTPrice,
                    record.mGDZH, record.mXWH,
                    record.mBDFlag, record.mSJType, tbbz, tc, vc, '1', "0", kjfsSJType);
            String loginType = getLoginType();
            PbRequestItem item = new PbRequestItem(requestCode, loginType);
            item.isKJFS = isKJFS;
            PbQuickTradeManager.getInstance().addReqItem(item);
            PbLog.d(TAG, "submit a wt request:" + item.toString());
            list.add(item);
        }
        // 保存委托数量为缺省数量
        PbTradeOrderDefaultCountUtil.saveDefaultQuickTradeAmount(count);

        // Before this return the full requested count is saved as the default quick amount,
        // whether or not the order was split.
        return list;
    }

    /**
     * Clears cancelWTSuccessFlag before sending; setWTCDSuccessFlag sets it from outside. Requests
     * go out on the caller's thread with a 100 ms sleep after each, so cancelling five orders
     * blocks that thread for about half a second.
     */
    private void cancelRecords(ArrayList<PbTradeLocalRecord> records) {
        if (!wtPrehandleTradeConnected()) {
            return;
        }
        cancelWTSuccessFlag = false;
        for (PbTradeLocalRecord record : records) {
            PbJYDataManager.getInstance().Request_WTCD(-1, getOwner(),
                    getReceiver(), record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, record.mKZZD);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            PbLog.d(TAG, " cancel wt:" + record.contractName + " price:" + record.mWTPrice + " code:" + record.mStockCode + " market:" + record.mMarketCode + " number:" + record.mKCSL);
        }
    }

    // 拆单委托在单独线程中按最大委托数分批发送
    private void dispatchBatchRequests(ArrayList<PbRequestItem> list, boolean isKJFS, int count, int batchCount, PbTradeLocalRecord record, char tbbz, char tc
            , char vc, char batchTbbz, String tjzd, String sjType) {
        // The single-thread executor runs split orders one after another, so pieces of two orders
        // do not interleave. One chaidan number is generated per split and shared by all its
        // pieces.
        if (workerThreadForBatch == null) {
            workerThreadForBatch = Executors.newSingleThreadExecutor();
        }
        final int chaidanNo = PbTradeUtils.getGeneratorNO();
        workerThreadForBatch.execute(()-> sendBatchWT(count, batchCount, record, tbbz, tc, vc, batchTbbz, tjzd, sjType, chaidanNo, isKJFS, list));
    }

    private void sendBatchWT(int count, int batchCount, PbTradeLocalRecord record, char tbbz, char tc
            , char vc, char batchTbbz, String tjzd, String sjType, int chaidanNo, boolean isKJFS, ArrayList list) {
        // Each round sends the smaller of count and batchCount and subtracts it. The wait uses the
        // trade data's m_wtIntervalTime and also follows the last piece. The record's mTBBZ is
        // passed as an extra argument that the single-request path does not pass.
        while (count > 0) {
            int sendCountInt;
            if (count > batchCount) {
                sendCountInt = batchCount;
            } else {
                sendCountInt = count;
            }
            count -= sendCountInt;
            String sendCount = PbSTD.IntToString(sendCountInt);
            int currentRequestCode = PbJYDataManager.getInstance().Request_WT(-1, getOwner(),
                    getReceiver(),
                    record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ, sendCount, record.mWTPrice, record.mGDZH, record.mXWH,
                    record.mBDFlag, record.mSJType, tbbz, tc, vc, batchTbbz, tjzd, record.mTBBZ, sjType);
            String loginType = getLoginType();
            PbRequestItem item = new PbRequestItem(currentRequestCode, loginType);
            item.isChaidan = true;
            item.chaidanNo = chaidanNo;
            item.isKJFS = isKJFS;
            PbQuickTradeManager.getInstance().addReqItem(item);
            if (list != null) {
                list.add(item);
            }
            PbLog.d(TAG, "batchCD  ---  submit a wt request:" + item.toString());
            // 按委托间隔时间发送
            try {
                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null when no quote record is set; otherwise derived from the record's market and group flag.
     */
    private String getLoginType() {
        PbStockRecord stockRecord = getStockRecord();
        if (stockRecord != null) {
            return PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
        }
        return null;
    }

    /**
     * The row and each of the two buttons are flipped separately. They stay in step because
     * hideOffsetButtons hides all three together.
     */
    private void toggleOffsetButtons() {
        if (upLayout != null) {
            if (upLayout.getVisibility() == View.VISIBLE) {
                upLayout.setVisibility(View.GONE);
            } else {
                upLayout.setVisibility(View.VISIBLE);
            }
        }

        if (buyOffsetView.getVisibility() == View.VISIBLE) {
            buyOffsetView.setVisibility(GONE);
        } else {
            buyOffsetView.setVisibility(VISIBLE);
        }

        if (sellOffsetView.getVisibility() == View.VISIBLE) {
            sellOffsetView.setVisibility(GONE);
        } else {
            sellOffsetView.setVisibility(VISIBLE);
        }
    }

    private void hideOffsetButtons() {
        buyOffsetView.setVisibility(GONE);
        sellOffsetView.setVisibility(GONE);
        if (upLayout != null) {
            upLayout.setVisibility(GONE);
        }
    }

    public void updateKC() {
        updateCancelLists();
        updateKCViews();
    }

    /**
     * 更新撤单买卖方向列表
     */
    private void updateCancelLists() {
        // Returns before clearing when there is no trade data or no order array, so the old lists
        // remain. With an array present the lists are cleared, then left empty when there is no
        // contract. Rows whose field 119 fails isSpeculation are skipped, and matching rows are
        // split by field 112: a value of 0 goes to the buy list.
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return;
        }
        JSONArray array = currentTradeData.GetDRWT_CD();
        if (array == null) {
            return;
        }
        buyCancelList.clear();
        sellCancelList.clear();
        String marketCode = getTradeMarket();
        String code = getTradeCode();
        if (TextUtils.isEmpty(marketCode) || TextUtils.isEmpty(code)) {
            return;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = (JSONObject) array.get(i);
            String marketCodeToCD = obj.getAsString("54");
            String codeToCD = obj.getAsString("63");
            String buySellToCD = obj.getAsString("119");
            if (!PbDataTools.isSpeculation(buySellToCD)) continue;
            if (marketCodeToCD.equalsIgnoreCase(marketCode)
                    && codeToCD.equalsIgnoreCase(code)) {
                final boolean isBuyToCD = PbSTD.StringToValue(obj.getAsString("112")) == 0;
                if (isBuyToCD) {
                    buyCancelList.add(obj);
                } else {
                    sellCancelList.add(obj);
                }
            }
        }
    }

    /**
     * Counterpart of cancelRecords, which sets this flag to false before sending cancels.
     */
    public void setWTCDSuccessFlag(boolean success) {
        cancelWTSuccessFlag = success;
        PbLog.d(TAG, " set cancel wt success return flg:" + success);
    }

    // 是否有可撤委托
    public boolean hasCDWT() {
        if (this.buyCancelList != null && this.buyCancelList.size() > 0) {
            return true;
        }
        if (this.sellCancelList != null && this.sellCancelList.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean hasBuyCDWT() {
        return this.buyCancelList != null && this.buyCancelList.size() > 0;
    }

    public boolean hasSellCDWT() {
        return this.sellCancelList != null && this.sellCancelList.size() > 0;
    }

    // 多空都有
    public boolean isMultiDireciton() {
        if (this.buyCancelList != null && this.buyCancelList.size() > 0) {
            if (this.sellCancelList != null && this.sellCancelList.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 撤销单向撤单
     *
     * @param onlyOneDirection 单方向
     * @param isBuy            买or卖
     */
    private void cancelOrderByDirection(boolean onlyOneDirection, boolean isBuy) {
        // The default side is buy when the buy list has entries, otherwise sell; with both lists
        // empty a toast ends the call. onlyOneDirection replaces that choice with isBuy and
        // requires that side's list to be non-empty.
        boolean cancelByBuy = true;
        if (this.buyCancelList != null && this.buyCancelList.size() > 0) {
            cancelByBuy = true;
        } else if (this.sellCancelList != null && this.sellCancelList.size() > 0) {
            cancelByBuy = false;
        } else {
            Toast.makeText(context," 当前合约没有可撤挂单。", Toast.LENGTH_SHORT).show();
            return;
        }

        if (onlyOneDirection) {
            if (isBuy) {
                if (this.buyCancelList == null || this.buyCancelList.size() == 0) {
                    Toast.makeText(context,"错误！当前合约没有多单可撤。", Toast.LENGTH_SHORT).show();
                    return;
                }
                cancelByBuy = true;
            } else {
                if (this.sellCancelList == null || this.sellCancelList.size() == 0) {
                    Toast.makeText(context,"错误！当前合约没有空单可撤。", Toast.LENGTH_SHORT).show();
                    return;
                }
                cancelByBuy = false;
            }
        }

        //将当前合约下所有委托单“一键撤单”。
        JSONArray cancelArray = new JSONArray(); // 转换的信息
        // The chosen list is copied into cancelArray first, so records are built from a snapshot
        // even if updateCancelLists clears the lists in the meantime.
        ArrayList<PbTradeLocalRecord> recordArray = new ArrayList<>();
        if (cancelByBuy) {
            cancelArray.addAll(this.buyCancelList);
        } else {
            cancelArray.addAll(this.sellCancelList);
        }
        for (Object item : cancelArray) {
            JSONObject findObj = (JSONObject) item;
            PbTradeLocalRecord record = new PbTradeLocalRecord();
            record.mStockCode = findObj.getAsString("63");
            record.mStockMC = findObj.getAsString("64");
            record.mWTBH = findObj.getAsString("65");
            record.mWTSHJ = findObj.getAsString("160");
            record.mMarketCode = findObj.getAsString("54");
            record.mXWH = PbTradeData.getXWH(record.mMarketCode, findObj.getAsString("161"));
            record.mXDXW = findObj.getAsString("162");
            record.mWTZT = findObj.getAsString("156");
            record.mWTZTMC = findObj.getAsString("157");
            String strStockCode = "";
            StringBuffer strBufStockCode = new StringBuffer();
            StringBuffer strBufMarketCode = new StringBuffer();
            short stmMarketCode = 0;
            // The display name is looked up in the quote name table after mapping the trade market
            // and code to quote ones. Non-option contracts get their code appended in brackets.
            stmMarketCode = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(record.mMarketCode, record.mStockCode, strBufStockCode, strBufMarketCode);
            strStockCode = strBufStockCode.toString();
            PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(stmMarketCode, strStockCode);
            if (nameTableItem != null) {
                boolean isOption = PbDataTools.isStockQHQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag);
                boolean isOptionGZ = PbDataTools.isStockGZQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag);
                record.mStockMC = nameTableItem.ContractName;
                if (!isOption && !isOptionGZ) {
                    record.mStockMC += " (" + record.mStockCode + ")";
                }
            }
            record.mWTPrice = findObj.getAsString("129");
            record.mWTSL = findObj.getAsString("130");
            int countWT = 0;
            int countCJ = 0;
            String drct = findObj.getAsString("113");
            if (record.mWTSL != null) {
                if (record.mWTSL.length() == 0) {
                    record.mWTSL = "0";
                }
                countWT = (int) PbSTD.StringToValue(record.mWTSL);
            }
            if (drct != null) {
                if (drct.length() == 0) {
                    drct = "0";
                }
                countCJ = (int) PbSTD.StringToValue(drct);
            }
            // mKCSL is mWTSL (field 130) minus the value of field 113, each treated as 0 when
            // empty; 10 and 3 give "7".
            record.mKCSL = PbSTD.IntToString(countWT - countCJ);
            record.mKZZD = findObj.getAsString("44");
            // mGDZH is filled from field 52 through PbTradeData.getGDZH when the record has none.
            if (TextUtils.isEmpty(record.mGDZH)) {
                record.mGDZH = PbTradeData.getGDZH(record.mMarketCode, "", findObj.getAsString("52"));
            }
            recordArray.add(record);
        }

        if (recordArray.size() == 0) {
            if (cancelByBuy) {
                Toast.makeText(context,"当前合约没有多单可撤。", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,"当前合约没有空单可撤。", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // 撤单
        PbLog.d(TAG, " cancel wt direction is" + (cancelByBuy ? "buy" : " sell"));

        // A confirm dialog is shown unless this preference is turned off; it defaults to on.
        if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true)) {
            // 提示弹框
            String msg = cancelByBuy ? "确认对当前合约挂单进行多单全撤操作吗？" : "确认对当前合约挂单进行空单全撤操作吗？";
            final ArrayList<PbTradeLocalRecord> recordCD = recordArray;
            new PbAlertDialog(context).builder().setTitle("撤单")
                    .setCancelable(false).setCanceledOnTouchOutside(false).setMsg(msg)
                    .setPositiveButton("确认", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelRecords(recordCD);
                        }
                    }).setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            })
                    .show();
        } else {
            cancelRecords(recordArray);
        }
    }

    /**
     * Rebuilds the four counters from the hold reply for a non-spread contract. They are zeroed
     * only once the reply and the contract exist, and stay 0 when market or code is empty.
     * Matching speculation rows with the same market and TAS-mapped code are summed: field 112
     * equal to 0 feeds the sell counters and any other value the buy counters, and a tc of '2' on
     * ping-jin markets feeds the ping-jin ones. Two rows of 3 and 2 lots give 5.
     */
    private void updateHoldCounts(PbTradeData currentTradeData) {
        JSONObject holdObject = currentTradeData.GetHoldStock();
        if (holdObject == null) {
            return;
        }
        if (this.tradeData.getCodeInfoForTrade() == null) {
            return;
        }
        buyHoldCount = 0;
        sellHoldCount = 0;
        buyPingJinHoldCount = 0;
        sellPingJinHoldCount = 0;
        JSONArray array = (JSONArray) holdObject.get("data");
        if (array != null) {
            String marketCode = getTradeMarket();
            String code = getTradeCode();
            if (TextUtils.isEmpty(marketCode) || TextUtils.isEmpty(code)) {
                return;
            }
            String hqStockCode = "";
            // 处理tas
            if (PbHQDefine.STOCK_ATTR.STOCK_TAS == PbDataTools.getStockAttr("", this.tradeData.getCodeInfoForTrade().ContractID)) {
                hqStockCode = PbTradeData.getTradeCodeFromTAS(code);
            } else {
                hqStockCode = code;
            }
            for (int i = 0; i < array.size(); i++) {
                JSONObject findObj = (JSONObject) array.get(i);
                String stockCode = findObj.getAsString("63");
                String marketCodeSp = findObj.getAsString("54");
                String buySellType = findObj.getAsString("119");
                if (!PbDataTools.isSpeculation(buySellType)) continue;
                if (marketCodeSp.equalsIgnoreCase(marketCode)
                        && stockCode.equalsIgnoreCase(hqStockCode)) {
                    // 统计该合约持仓
                    float holdCountLong = PbSTD.StringToValue(findObj.getAsString("112"));
                    char tc = '1';
                    int holdCount = (int) PbSTD.StringToValue(findObj.getAsString("137"));
                    findObj.getAsString("7093");
                    if (PbTradeData.IsTradeMarketSupportPingJin(marketCodeSp)) {
                        String tcTemp = findObj.getAsString("742");
                        if (tcTemp != null && !tcTemp.isEmpty()) {
                            tc = tcTemp.charAt(0);
                        }
                    }
                    if (holdCountLong == 0) {
                        // 卖
                        if (tc == '2') {
                            sellPingJinHoldCount += holdCount;
                        } else {
                            sellHoldCount += holdCount;
                        }

                    } else {
                        // 买
                        if (tc == '2') {
                            buyPingJinHoldCount += holdCount;
                        } else {
                            buyHoldCount += holdCount;
                        }
                    }

                }
            }
            return;
        }
    }

    /**
     * Spread version of the tally. The code must split into exactly two leg codes, otherwise the
     * counters stay 0. Each leg's rows are tallied into four slots the same way as in
     * updateHoldCounts.
     */
    private void updateHoldCountsSP(PbTradeData currentTradeData) {
        JSONObject holdObject = currentTradeData.GetHoldStock();
        if (holdObject == null) {
            return;
        }
        if (this.tradeData.getCodeInfoForTrade() == null) {
            return;
        }
        buyHoldCount = 0;
        sellHoldCount = 0;
        buyPingJinHoldCount = 0;
        sellPingJinHoldCount = 0;
        JSONArray array = (JSONArray) holdObject.get("data");
        if (array != null) {
            String marketCode = getTradeMarket();
            String code = getTradeCode();
            if (TextUtils.isEmpty(marketCode) || TextUtils.isEmpty(code)) {
                return;
            }
            // 处理tas
            String hqStockCode = "";
            if (PbHQDefine.STOCK_ATTR.STOCK_TAS == PbDataTools.getStockAttr("", this.tradeData.getCodeInfoForTrade().ContractID)) {
                hqStockCode = PbTradeData.getTradeCodeFromTAS(code);
            } else {
                hqStockCode = code;
            }
            // 处理TL
            ArrayList<String> arrayCode = PbDataTools.getTLSepareateCode(hqStockCode);
            if (arrayCode == null || arrayCode.size() != 2) {
                return;
            }
            int[] iBuyType = {0, 0, 0, 0}; // 0 普通买, 1 普通卖, 2 平今买, 3 平今卖
            int[] iSellType = {0, 0, 0, 0}; // 0 普通买, 1 普通卖, 2 平今买, 3 平今卖
            String buyCode = arrayCode.get(0);
            String sellCode = arrayCode.get(1);
            // After the loop each combined counter is the smaller of one leg's holding and the
            // other leg's opposite holding. For example, buyHoldCount is the minimum of the first
            // leg's normal buy slot and the second leg's normal sell slot, so 5 against 3 gives 3.
            for (int i = 0; i < array.size(); i++) {
                JSONObject findObj = (JSONObject) array.get(i);
                String stockCode = findObj.getAsString("63");
                String marketCodeSp = findObj.getAsString("54");
                String buySellType = findObj.getAsString("119");
                if (!PbDataTools.isSpeculation(buySellType)) continue;
                if (marketCodeSp.equalsIgnoreCase(marketCode)
                        && stockCode.equalsIgnoreCase(buyCode)) {
                    float holdCountLong = PbSTD.StringToValue(findObj.getAsString("112"));
                    int holdCount = PbSTD.StringToInt(findObj.getAsString("137"));
                    char tc = '1';
                    if (PbTradeData.IsTradeMarketSupportPingJin(marketCodeSp)) {
                        String tcTemp = findObj.getAsString("742");
                        if (tcTemp != null && !tcTemp.isEmpty()) {
                            tc = tcTemp.charAt(0);
                        }
                    }
                    if (holdCountLong == 0) {
                        // 卖
                        if (tc == '2') {
                            iBuyType[3] += holdCount;
                        } else {
                            iBuyType[1] += holdCount;
                        }

                    } else {
                        // 买
                        if (tc == '2') {
                            iBuyType[2] += holdCount;
                        } else {
                            iBuyType[0] += holdCount;
                        }
                    }
                } else if (marketCodeSp.equalsIgnoreCase(marketCode)
                        && stockCode.equalsIgnoreCase(sellCode)) {
                    float holdCountLong = PbSTD.StringToValue(findObj.getAsString("112"));
                    int holdCount = PbSTD.StringToInt(findObj.getAsString("137"));
                    char tc = '1';
                    if (PbTradeData.IsTradeMarketSupportPingJin(marketCodeSp)) {
                        String tcTemp = findObj.getAsString("742");
                        if (tcTemp != null && !tcTemp.isEmpty()) {
                            tc = tcTemp.charAt(0);
                        }
                    }
                    if (holdCountLong == 0) {
                        // 卖
                        if (tc == '2') {
                            iSellType[3] += holdCount;
                        } else {
                            iSellType[1] += holdCount;
                        }

                    } else {
                        // 买
                        if (tc == '2') {
                            iSellType[2] += holdCount;
                        } else {
                            iSellType[0] += holdCount;
                        }
                    }
                }
            }
            // 取两腿可对冲的持仓量
            buyHoldCount = iBuyType[0] < iSellType[1] ? iBuyType[0] : iSellType[1];
            sellHoldCount = iBuyType[1] < iSellType[0] ? iBuyType[1] : iSellType[0];
            buyPingJinHoldCount = iBuyType[2] < iSellType[3] ? iBuyType[2] : iSellType[3];
            sellPingJinHoldCount = iBuyType[3] < iSellType[2] ? iBuyType[3] : iSellType[2];
            return;
        }
    }

    /**
     * isNoHold gates the close button. The only-long and only-short tests pick closeState 1 and 2,
     * and any mix of both sides falls through to closeState 3.
     */
    private boolean isNoHold() {
        return buyHoldCount == 0 && sellHoldCount == 0 && buyPingJinHoldCount == 0 && sellPingJinHoldCount == 0;
    }

    private boolean isOnlyLongHold() {
        return (buyHoldCount > 0 || buyPingJinHoldCount > 0) && sellHoldCount == 0 && sellPingJinHoldCount == 0;
    }

    private boolean isOnlyShortHold() {
        return (sellHoldCount > 0 || sellPingJinHoldCount > 0) && buyHoldCount == 0 && buyPingJinHoldCount == 0;
    }

    private boolean isBothHold() {
        return (buyHoldCount > 0 || buyPingJinHoldCount > 0) && (sellHoldCount > 0 || sellPingJinHoldCount > 0);
    }

    // 更新按钮的UI状态
    private void updateOrderButtonsState() {
        // 更新买入 卖出 平仓按钮
        PbCodeInfo info = this.tradeData.getCodeInfoForTrade();
        // Without a contract only the labels are reset and closeState keeps its value. Otherwise
        // the counters are rebuilt and closeState is set: 0 with no holds, 1 with only buy-side
        // counters, 2 with only sell-side counters, 3 with both. buyHoldCount 2 with no sell
        // counters gives closeState 1 and the label "平空". The tip is written here only for states
        // 0 and 3; for 1 and 2 updatePriceBtn writes a price.
        if(info == null) {
            getBuyField().setText("买");
            getSellField().setText("卖");
            getCloseField().setText("平");
            return;
        }
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return;
        }
        if(info != null && PbDataTools.isSPContract(info.ContractID)) {
            updateHoldCountsSP(currentTradeData);
        } else {
            updateHoldCounts(currentTradeData);
        }
        if (isNoHold()) {
            closeState = 0;
            getBuyField().setText("买");
            getSellField().setText("卖");
            getCloseField().setText("平");
            if (isPingJinMarket()) {
                getCloseTip().setText("优先平今");
            } else {
                getCloseTip().setText("先开先平");
            }
        } else if (isOnlyLongHold()) {
            closeState = 1;
            getBuyField().setText("买");
            getSellField().setText("卖");
            getCloseField().setText("平空");
        } else if (isOnlyShortHold()) {
            closeState = 2;
            getBuyField().setText("买");
            getSellField().setText("卖");
            getCloseField().setText("平多");
        } else {
            // bothHold
            closeState = 3;
            getBuyField().setText("买");
            getSellField().setText("卖");
            getCloseField().setText("平");
            getCloseTip().setText("锁仓状态");
        }
    }

    /**
     * 持仓更新时，更新button和价格显示状态
     */
    public void updateOrderPriceBtn() {
        // Counters and closeState are rebuilt before the prices, so updateCloseTip sees the new
        // state.
        updateOrderButtonsState();
        updatePriceBtn(false);
        updatePankouPingView();
    }

    public void updatePankouPingView(){
        if (miniPankou != null) {
            miniPankou.goneOffsetView();
        }
    }

    public void requestHoldStock() {
        // Requests holds for the current trade data's cid, passing null for the last two
        // arguments.
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null) {
            PbJYDataManager.getInstance().Request_HoldStock(currentTradeData.cid, getOwner(), getReceiver(), null, null);
            PbLog.d(TAG, " request hold stock.");
        }
    }

    /**
     * Forwards the flag to the given keyboard; nothing is stored in this panel.
     */
    @Override
    public void showFAK(boolean val, PbTradeOrderCodePriceKeyBoard priceKeyBoard) {
        if (priceKeyBoard != null) {
            priceKeyBoard.setFakSelected(val);
        }
    }

    @Override
    public void showFOK(boolean val, PbTradeOrderCodePriceKeyBoard priceKeyBoard) {
        if (priceKeyBoard != null) {
            priceKeyBoard.setFokSelected(val);
        }
    }

    @Override
    public String getTradePriceString() {
        return getPriceEditText().getText().toString();
    }

    @Override
    public String getTradeCountString() {
        return getCountEditText().getText().toString();
    }

    /**
     * Searched in this view's tree on each call. Returns null in layouts without the button, and
     * every caller checks for that.
     */
    private View getNextButtonView(){
        return findViewById(R.id.pb_next_setting);
    }

    /**
     * Needs the layout inflated, since both keyboards are themed without a null check. An open
     * hold popup is dismissed before its theme is updated.
     */
    @Override
    public void onThemeChanged() {
        if (rootView == null){
            return;
        }
        countKeyBoard.onThemeChanged();
        priceKeyBoard.onThemeChanged();
        PbViewTools.traversalViewTheme((ViewGroup) rootView);
        if (alertDialog != null){
            alertDialog.onThemeChanged();
        }
        if (alertDialogLand != null){
            alertDialogLand.onThemeChanged();
        }
        if (chicangPop != null){
            if (chicangPop.isShowing()){
                chicangPop.dismiss();
            }
            chicangPop.onThemeChanged();
        }
    }

    private void initPriceKeyBoard() {
        priceKeyBoard = rootView.findViewById(R.id.quick_trade_price_keyboard);
        // The keyboard reads the quote record, price step and price field through this interface.
        // When its price changes it calls back to repaint the price buttons and to refresh KMSL.
        priceKeyBoard.setInput(new PbQuickTradePriceKeyBoard.IPPriceData() {
            @Override
            public PbStockRecord getStockRecord() {
                return tradeData.getStockRecord();
            }

            @Override
            public float getMiniPriceStep() {
                return minPriceStep;
            }

            @Override
            public EditText getPriceEdit() {
                return getPriceEditText();
            }
        }, new PbQuickTradePriceKeyBoard.OPPriceUpdate() {
            @Override
            public void updatePrice() {
                updatePriceBtn(false);
            }

            @Override
            public void refreshKMSL() {
                refreshKMSLAmount();
            }
        });
    }

    private int getZDCDTime() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH_NEW", 0);
    }

    /**
     * Created once, from the constructor. Its callbacks read market, code and contract lazily, so
     * they only give results after setIPData has set tradeData.
     */
    private void initBZJUtil() {
        if (pbBZJLUtil == null) {
            pbBZJLUtil = new PbBZJLUtil(new PbBZJLUtil.IPPBZJData() {
                @Override
                public String getMarketCode() {
                    return getTradeMarket();
                }

                @Override
                public String getTradeCode() {
                    return PbQuickTradePopWindow.this.getTradeCode();
                }

                @Override
                public PbCodeInfo getStockRecord() {
                    return tradeData.getCodeInfoForTrade();
                }

                @Override
                public int getOwner() {
                    return PbQuickTradePopWindow.this.getOwner();
                }

                @Override
                public int getReceiver() {
                    return PbQuickTradePopWindow.this.getReceiver();
                }
            });
        }
    }

    /**
     * No null check is needed here, because the helper is created in the constructor.
     */
    public void requestBZJ() {
        pbBZJLUtil.requestBZJ();
    }

    /**
     * The view is redrawn only when the panel is visible; showWindow redraws it when the panel is
     * shown.
     */
    public void updateBZJData(JSONObject cache, int requestCode) {
        if (pbBZJLUtil != null) {
            pbBZJLUtil.updateBZJData(cache, requestCode);
            if (getVisibility() == View.VISIBLE) {
                updateBZJView();
            }

        }
    }

    /**
     * 买开、卖开可开数量请求。
     */
    public void requestKMSL(String askStr, String bidStr, char kcflag) {
        // Needs trade data that is logged in, and a contract. With kcflag '1' both requests are
        // sent whatever the prices; otherwise each side is requested only when its price is not
        // "0" or "----". The buy request carries the ask string and direction '0', the sell
        // request the bid and '1'. Their ids go to kmslRequestIds 6 and 8, which
        // updatePanKouKMSLView matches.
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return;
        }
        if (!currentTradeData.mTradeLoginFlag) {
            return;
        }
        if (this.tradeData.getCodeInfoForTrade() == null) {
            return;
        }
        String marketCode = getTradeMarket();
        String code = getTradeCode();
        String gdzh = currentTradeData.GetGDZHFromMarket(marketCode, "");
        String xwh = currentTradeData.GetXWHFromMarket(marketCode);
        char price_flag = PbJYDefine.POBO_TRADE_TC_GFD;
        char volume_condition = PbJYDefine.POBO_TRADE_VC_AV;
        if ((!askStr.equalsIgnoreCase("0") && !askStr.equalsIgnoreCase("----")) || kcflag == '1') {
            // 买开
            kmslRequestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, getOwner(),
                    getReceiver(), marketCode, code, '0', '0', askStr, gdzh, xwh,
                    0, kcflag, '2', price_flag, volume_condition, null, null);
        }

        if ((!bidStr.equalsIgnoreCase("0") && !bidStr.equalsIgnoreCase("----")) || kcflag == '1') {
            // 卖开
            kmslRequestIds[8] = PbJYDataManager.getInstance().Request_KMSL(-1, getOwner(),
                    getReceiver(), marketCode, code, '1', '0', bidStr, gdzh, xwh,
                    0, kcflag, '2', price_flag, volume_condition, null, null);
        }
    }

    // KMSL回调结果

    public void updatePanKouKMSLView(JSONObject object, int requestID) {
        // Replies are routed by request id: ids stored in kmslRequestIds 6 to 9 fill mKMSL 0 to 3
        // from field 250, and a reply with any other id only repaints. Only mKMSL 0 and 2 are
        // shown, as the buy and sell open amounts.
        if (this.tradeData.getCodeInfoForTrade() == null) {
            return;
        }

        if (kmslRequestIds[6] == requestID) {
            mKMSL[0] = (int) PbSTD.StringToValue(object.getAsString("250"));
        } else if (kmslRequestIds[7] == requestID) {
            mKMSL[1] = (int) PbSTD.StringToValue(object.getAsString("250"));
        } else if (kmslRequestIds[8] == requestID) {
            mKMSL[2] = (int) PbSTD.StringToValue(object.getAsString("250"));
        } else if (kmslRequestIds[9] == requestID) {
            mKMSL[3] = (int) PbSTD.StringToValue(object.getAsString("250"));
        }

        // Each refresh resets the values to -1, which is not shown, so a side shows only its own
        // contract's reply.
        if (mKMSL[0] >= 0) {
            // 更新买开可开仓数量
            if (miniPankou != null) {
                miniPankou.setBuyOpenAmount(PbSTD.IntToString(mKMSL[0]));
            }
        }

        if (mKMSL[2] >= 0) {
            // 更新卖开可开仓数量
            if (miniPankou != null) {
                miniPankou.setSellOpenAmount(PbSTD.IntToString(mKMSL[2]));
            }
        }
    }

}
