/*
 * A futures quick-order panel built on LinearLayout. Once setIPData supplies an IPQuickTradeData,
 * it inflates a portrait or landscape layout, loads the cached quote for the contract into
 * stockRecord, and drives two custom keyboards for price and count. Every order tap first passes
 * checkTradeAllowed. Normal-mode opens then become one record, closes are split into 平今 and 平仓
 * parts, and simple-mode opens are split into 平今, 平仓 and open parts against the current holdings.
 * Each part goes through an optional confirmation to sendOrder, which sends it whole or in batches
 * on a single-thread executor. Holding counts, holdState, the three shared split records and the
 * pending-order lists are rebuilt from PbJYDataManager's current trade data; nearly every method
 * needs the layout that setIPData or showWindow(true) inflates.
 */
package com.galrero.pbmobile.customui;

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
import com.galrero.pbkit.hq.PbNameTable;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.hqdetail.PbQuickTradeMiniPankou;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.render.PbSwitchStateInterface;
import com.galrero.pbmobile.stockdetail.util.PbStockDetailInterface;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.pbmobile.trade.PbTradeOrderDefaultCountUtil;
import com.galrero.pbmobile.customui.quick.IPQuickTradeData;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.customui.quick.IQTView;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.utils.PbDelayDoor;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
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

/*
 * 快速下单组件，需通过setIPData传入IPQuickTradeData数据接口
 */
public class PbQuickTradePopWindow extends LinearLayout implements DialogInterface.OnDismissListener, View.OnClickListener, PbSwitchStateInterface, PbStockDetailInterface,IQTView,PbOnThemeChangedListener {
    private static final String LOG_TAG = "PbQuickTradePopWindow";

    /**
     * Kept from the constructor and used for dialogs, toasts and inflation. The two touch handlers
     * cast it to Activity to hide the soft keyboard, so the panel must be created with an Activity
     * context.
     */
    Context context;
    /**
     * Supplies the stock record, page id and dismiss listener. While it is null, getPageId returns
     * 0, getStockRecord returns null and onStockChange clears codeInfo.
     */
    IPQuickTradeData tradeData;

    /**
     * Read once from the pbPortrait attribute, default true. It picks the layout, whether the
     * margin goes to the mini order book or the landscape row, whether the next button is toggled,
     * and whether the landscape confirm dialog is used.
     */
    boolean isPortrait = true;

    /**
     * Set by loadTradeStyle. When true, opens go to submitOrderRecord and its automatic split, and
     * the separate close button is hidden. When false, opens go to confirmOrder and the close
     * button is shown.
     */
    boolean simpleMode = true;

    //迷你盘口
    PbQuickTradeMiniPankou pankouView;
    private View rootView;//整个组件的根布局
    /**
     * Set only by setPanKouView. Until then bindCdViews finds nothing, and updateKCViews returns
     * without touching the cancel bar.
     */
    View cdParentView;//显示撤单相关view的父布局

    /**
     * The slots are reset to -1 by refreshKMSLAmount. updatePanKouKMSLView writes slot 0 from the
     * buy-open reply and slot 2 from the sell-open reply, and shows a slot only when it is zero or
     * more, so -1 marks a side still waiting.
     */
    public int[] mKMSL = new int[4];
    //可开手数请求的返回id
    int[] requestIds = new int[12];
    /**
     * Filled by calcHoldCounts for the shown contract and zeroed by setInitPriceAndVolume. Rows
     * whose "112" value is non-zero feed the buy pair, and buy-side closes draw on them. The PC
     * fields hold rows whose flag is not '2' and are used as the 平今 quantity in submitOrder.
     */
    int buyHoldCount = 0;
    int sellHoldCount = 0;
    int buyHoldCountPC = 0;
    int sellHoldCountPC = 0;

    /**
     * Set to false by sendCancelRequests before cancels go out; only setWTCDSuccessFlag sets it
     * again.
     */
    boolean wtCdSuccess = true;//标识委托撤单是否后台返回成功了
    PbCodeInfo codeInfo;//当前展示合约的代码（HQ里维护），用于获取行情
    /**
     * onStockChange and onHQPush replace this only when getQHStockHQData reports success into a
     * fresh record. A failed lookup in onStockChange therefore leaves the previous record in
     * place.
     */
    PbStockRecord stockRecord;//行情对象
    String stockCode;//交易使用的合约代码，期货tas不同
    String marketCode;//交易使用的市场代码
    PbQuickTradeCountKeyBoard countKeyBoard;
    PbQuickTradePriceKeyBoard priceKeyBoard;
    /**
     * Bound once in initView. The label and button getters further down re-find their views
     * whenever the field is still null.
     */
    PbEditText tradePriceEdit, tradeCountEdit;
    PbTextView buyPriceView, sellPriceView;
    PbTextView buyFieldView, sellFieldView, closeTipView, closeFieldView;
    PbLinearlayout sellLayout, buyLayout, closeLayout;
    PbTextView buyOffsetView, sellOffsetView;

    //普通下单相关变量
    char tradeDirection; //0-买入；1-卖出
    char offsetFlag;//开平标志

    /**
     * The confirm dialog reused for portrait confirmations and for close confirmations. Each use
     * dismisses it, clears it and rebuilds its content; it is created in initView or on first use.
     */
    private PbAlertDialog confirmDialog;
    /**
     * Created lazily in processZdWT, and only when the panel is not portrait. The landscape
     * branches of showAutoConfirm require it to exist.
     */
    private PbAlertDialogLand landConfirmDialog;

    /**
     * The price tick handed to the price keyboard through IPPriceData.getMiniPriceStep.
     * refreshMinPriceStep resets it to 0.01 before looking up the contract's own value.
     */
    float minPriceStep;

    /**
     * The pending orders of the shown contract, split by side. loadCdOrders rebuilds them, and the
     * cancel bar and cancelOrders read them. They are created in initView, which is why the has*
     * checks below also guard against null.
     */
    JSONArray buyCDWTArray, sellCDWTArray;
    RelativeLayout cdLayout;
    TextView cdTextView, sellAllCdView, buyAllCdView;

    /**
     * Created in the constructor. Through its IPPBZJData callbacks it reads marketCode, stockCode
     * and the page id when it runs, so requestBZJ uses the codes from the latest updateTradeCodes.
     */
    public PbBZJLUtil pbBZJLUtil;

    /**
     * A snapshot carried across an orientation switch. getSwitchState fills it, and onSwitchOver
     * reads it back from the Bundle under getBundleKey. inputPrice is stored only for price mode
     * -1; the other modes are rebuilt by the keyboard from the mode number.
     */
    class QuickTradeState implements Serializable {
        int priceMode;
        boolean chaoYiUsed;
        String inputPrice;
        String inputCount;
    }

    /**
     * Both owner and receiver of every trade request are the page id, which is 0 before setIPData.
     */
    private int getOwner() {
        return getPageId();
    }

    private int getReceiver() {
        return getPageId();
    }

    /**
     * Set by updateCloseLabels from the hold counts, reset to 0 by setInitPriceAndVolume, and read
     * by closePosition and updateCloseTip.
     */
    private int holdState = 0;//0-无持仓；1-可平空；2-可平多；3-双向持仓（锁仓）

    /**
     * These three records are cleared and refilled by both submitOrder and processZdWT. The
     * three-part confirmation sends these objects themselves when confirmed, so they must not be
     * refilled while that dialog is open.
     */
    public PbTradeLocalRecord mTradeRecordZDWT;//自动委托
    public PbTradeLocalRecord mTradeRecordZDWTPC;//自动委托平仓
    public PbTradeLocalRecord mTradeRecordZDWTPJ;//自动委托平今


    /**
     * A single-thread executor made on the first split order, so batches go out one after another.
     * onDetachedFromWindow shuts it down and nulls it, and the next split creates a new one.
     */
    protected ExecutorService workerThread;

    /**
     * Delegates with no attributes, so the panel defaults to portrait.
     */
    public PbQuickTradePopWindow(Context context) {
        this (context, null);
    }

    /**
     * Reads the orientation attribute and prepares the margin helper. The view tree is not
     * inflated here but on the first setIPData or showWindow(true).
     */
    public PbQuickTradePopWindow(Context context, AttributeSet attrs) {
        super (context, attrs);
        this.context = context;
        /** 获取自定义属性 */
        if (attrs != null) {
            TypedArray pbOrientationTa = context.obtainStyledAttributes(attrs, R.styleable.PbOrientation);
            if ((pbOrientationTa != null)) {
                isPortrait = pbOrientationTa.getBoolean(R.styleable.PbOrientation_pbPortrait, true);
            }
            pbOrientationTa.recycle();
        }
        initBZJUtil();
    }

    /**
     * Inflates the layout only on the first call, so later calls just switch the data source.
     * onStockChange then reloads quote, keyboards, holdings, margin and pending orders for the new
     * record.
     */
    public void setIPData(IPQuickTradeData data) {
        tradeData = data;
        if(rootView==null) {
            initView(getContext());
        }
        onStockChange();
    }

    /**
     * Returns before inflation, because the keyboards exist only after initView. Each dialog is
     * themed only once it has been created.
     */
    @Override
    public void onThemeChanged() {
        if (rootView == null) {
            return;
        }
        countKeyBoard.onThemeChanged();
        priceKeyBoard.onThemeChanged();
        PbViewTools.traversalViewTheme((ViewGroup) rootView);

        if (confirmDialog != null) {
            confirmDialog.onThemeChanged();
        }
        if (landConfirmDialog != null) {
            landConfirmDialog.onThemeChanged();
        }

    }

    /**
     * The mini order book also hosts the cancel bar, so it becomes the parent that bindCdViews
     * searches. With a null view, bindCdViews changes nothing, and bindCdButtons sets listeners
     * only if cancel views were bound earlier.
     */
    public void setPanKouView(PbQuickTradeMiniPankou pankou) {
        this.pankouView = pankou;
        setCdParentView(pankouView);//绑定撤单相关view
        bindCdViews(cdParentView);
        bindCdButtons();
    }

    //更新当前撤单相关view的父布局
    public void setCdParentView(View view) {
        cdParentView = view;
    }

    /**
     * Inflates into this layout itself, so rootView is this panel. Order matters here: the style
     * is loaded before updateCloseButtonVisibility reads simpleMode, and both keyboards exist
     * before resetInputState and onThemeChanged use them.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isPortrait) {
            rootView = inflater.inflate(R.layout.pb_quick_trade_auto_window, this);
        } else {
            rootView = inflater.inflate(R.layout.pb_quick_trade_auto_window_land, this);
        }
        loadTradeStyle();
        buyCDWTArray = new JSONArray();
        sellCDWTArray = new JSONArray();
        buyOffsetView = (PbTextView) rootView.findViewById(R.id.tv_buy_offset);
        buyOffsetView.setOnClickListener(this);
        sellOffsetView = (PbTextView) rootView.findViewById(R.id.tv_sell_offset);
        sellOffsetView.setOnClickListener(this);
        tradeCountEdit = (PbEditText) rootView.findViewById(R.id.trade_count);
        tradePriceEdit = (PbEditText) rootView.findViewById(R.id.trade_price);
        sellPriceView = (PbTextView) rootView.findViewById(R.id.tv_sell_price);
        buyPriceView = (PbTextView) rootView.findViewById(R.id.tv_buy_price);
        sellLayout = (PbLinearlayout) rootView.findViewById(R.id.sell_layout);
        buyLayout = (PbLinearlayout) rootView.findViewById(R.id.buy_layout);

        // Built up front so the confirmation paths can dismiss and reuse it without a null check
        // in the common case.
        confirmDialog = new PbAlertDialog(this.context).builder();
        updateCloseButtonVisibility();
        // These lambdas replace the listener set to this a few lines above, so the offset buttons
        // run the reverse-close handlers.
        buyOffsetView.setOnClickListener(v->onBuyOffsetClick(v));
        sellOffsetView.setOnClickListener(v->onSellOffsetClick(v));
        getSellWTBtn().setOnClickListener(v->onSellOrderClick(v));
        getBuyWTBtn().setOnClickListener(v->onBuyOrderClick(v));
        getCloseWTBtn().setOnClickListener(v->onCloseOrderClick(v));
        bindInputListeners(tradePriceEdit, tradeCountEdit);
        // Only some layouts contain the next button, so each use looks it up and guards against
        // null.
        if (getNextButtonView() != null)
        {
            getNextButtonView().setOnClickListener(v->onNextClick(v));
        }
        initCountKeyBoard();
        initPriceKeyBoard();

        // Usually finds nothing, because cdParentView is set later by setPanKouView. If the mini
        // order book was attached before the first inflation, its cancel views are bound here.
        bindCdViews(cdParentView);

        resetInputState();
        hideCloseButtons();

        //显示合约保证金
        refreshBZJView();

        onThemeChanged();
        PbLog.d("PbQuickTradePopWindow-landswitch-"," initWindow. price mode:"+priceKeyBoard.getPriceMode()+
                " input price:"+getTradePrice().getText().toString()+
                " input count:"+getTradeCount().getText().toString());
    }

    /**
     * The reverse-close buttons appear only through toggleCloseButtons in the locked state. The
     * tap hides both buttons and the keyboards before the checks, then buyClose sends a buy-side
     * close sized against the buy hold counts.
     */
    private void onBuyOffsetClick(View v) {
        hideCloseButtons();
        resetInputState();
        if (!checkTradeAllowed()) {
            return;
        }
        buyClose();
    }

    /**
     * The sell-side twin of onBuyOffsetClick; sellClose sizes the close against the sell hold
     * counts.
     */
    private void onSellOffsetClick(View v) {
        hideCloseButtons();
        resetInputState();
        if (!checkTradeAllowed()) {
            return;
        }
        sellClose();
    }


    /**
     * In simple mode the sell-open becomes an automatic split against holdings; in normal mode it
     * becomes one confirmed open order.
     */
    private void onSellOrderClick(View v) {
        resetInputState();
        if (!checkTradeAllowed()) {
            return;
        }
        sellOpen();
    }

    private void onBuyOrderClick(View v) {
        resetInputState();
        if (!checkTradeAllowed()) {
            return;
        }
        buyOpen();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Unlike the other order taps, this one leaves the keyboards as they are before checking.
     */
    private void onCloseOrderClick(View v) {
        if (!checkTradeAllowed()) {
            return;
        }
        closePosition();
    }

    /**
     * Hides both keyboards; in landscape that also hides this next button again.
     */
    private void onNextClick(View v) {
        hideCountKeyBoard();
        hideKeyBoards();
    }

    /**
     * Has no effect until setPanKouView has attached the mini order book.
     */
    public void setGoTrade(View.OnClickListener goTrade) {
        if(pankouView!=null) {
            pankouView.setGoToTrade(goTrade);
        }
    }

    public void showGoTrade(boolean show) {
        if(pankouView!=null) {
            pankouView.showGotoTrade(show);
        }
    }

    //更新下单快捷与普通方式
    private void loadTradeStyle() {
        // Preference ISQHQuickTradeStyle falls back to the global default mode. A value of 0
        // selects simple mode, and any other value selects normal mode.
        int simpleStyle = PbPreferenceEngine.getInstance().getInt("MySettingConfig","ISQHQuickTradeStyle",PbGlobalData.getInstance().getDefaultQhTradeMode());
        if (simpleStyle == 0) {//0-简单模式
            simpleMode = true;
        } else {
            simpleMode = false;
        }
    }

    private void updateCloseButtonVisibility() {
        // The combined close button is shown only in normal mode.
        if (simpleMode) {
            getCloseWTBtn().setVisibility(GONE);
        } else {
            getCloseWTBtn().setVisibility(VISIBLE);
        }
    }

    /**
     * showWindow calls this on every show, so a style changed in settings takes effect the next
     * time the panel opens.
     */
    public void onUIStyleChanged() {
        loadTradeStyle();
        updateCloseButtonVisibility();
    }

    /**
     * Only sellAllCdView is checked, because buyAllCdView and cdTextView are found by the same
     * bindCdViews call on the same parent.
     */
    private void bindCdButtons() {
        if (sellAllCdView != null) {
            sellAllCdView.setOnClickListener(v->onSellAllCdClick(v));
            buyAllCdView.setOnClickListener(v->onBuyAllCdClick(v));
            cdTextView.setOnClickListener(v->onCdClick(v));
        }

    }

    /**
     * Cancels every pending sell-side order of the contract.
     */
    private void onSellAllCdClick(View v) {
        cancelOrders(true, false);
    }

    /**
     * Cancels every pending buy-side order of the contract.
     */
    private void onBuyAllCdClick(View v) {
        cancelOrders(true, true);
    }

    /**
     * With which_order false, cancelOrders picks the buy side if it has any order and otherwise
     * the sell side, so one tap cancels one side only.
     */
    private void onCdClick(View v) {
        cancelOrders(false, false);
    }

    /**
     * Both calls are needed, because hideKeyBoards hides only the price keyboard.
     */
    private void resetInputState() {
        hideCountKeyBoard();
        hideKeyBoards();
    }

    /**
     * Draws the selected or normal border, choosing the black-theme drawable when the black theme
     * is active. A null view is ignored.
     */
    private void setInputBorder(View inputView,boolean focusInput)
    {
        if(inputView!=null)
        {
            if(focusInput) {
                if(PbThemeManager.getInstance().isBlackTheme()) {
                    inputView.setBackground(context.getResources().getDrawable(R.drawable.pb_quick_trade_count_boader_selected_black));
                }
                else
                {
                    inputView.setBackground(context.getResources().getDrawable(R.drawable.pb_quick_trade_count_boader_selected));
                }
            }
            else
            {
                if(PbThemeManager.getInstance().isBlackTheme()) {
                    inputView.setBackground(context.getResources().getDrawable(R.drawable.pb_quick_trade_count_boader_normal_black));
                }
                else
                {
                    inputView.setBackground(context.getResources().getDrawable(R.drawable.pb_quick_trade_count_boader_normal));
                }
            }
        }
    }

    private void initCountKeyBoard() {
        countKeyBoard = (PbQuickTradeCountKeyBoard) rootView.findViewById(R.id.quick_trade_count_keyboard);
        // The keyboard gets a supplier rather than the view, so it reads the current count field
        // each time it types.
        countKeyBoard.setInput(()->getCountInput());

    }

    private EditText getCountInput() {
        return getCountEditText();
    }

    private boolean isLoggedIn() {
        return PbTradeUtils.isInLoginState(stockRecord);
    }

    /**
     * Gate run before every order tap. It checks login state, then that the contract is in the
     * trade list, then a non-empty price text, then a count that parses to more than 0. Each
     * failure shows one non-cancelable notice and returns false; a count of "0" fails the last
     * check. The online timer is reset only after the first two checks pass.
     */
    private boolean checkTradeAllowed() {
        if (!isLoggedIn()) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg("该户已退出交易登录").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v->onLoginExpiredOk(v)).show();
            return false;
        }
        if (!isInTradeList()) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg("该合约暂不支持交易").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v->onContractUnsupportedOk(v)).show();
            return false;
        }

        //重置掉线检测
        PbJYDataManager.getInstance().resetOnlineTime();
        if (getTradePrice().getText().toString().isEmpty()) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg("请输入委托价格").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v->onPriceEmptyOk(v)).show();
            return false;
        }
        String strCount= getTradeCount().getText().toString();
        // On success, missing JSD data is checked before the order continues.
        if (!TextUtils.isEmpty(strCount) && PbSTD.StringToInt(strCount) > 0) {
            PbTradeJSDManager.getInstance().checkMissingJSD(null);
            return true;
        }
        new PbAlertDialog(context).builder().setTitle("提示").setMsg("请输入有效委托数量").setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", v->onCountInvalidOk(v)).show();
        return false;
    }

    /**
     * The watchers keep the caret at the end. The touch listeners replace the soft keyboard with
     * the custom price and count keyboards.
     */
    private void bindInputListeners(EditText priceEdit, EditText countEdit) {
        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
        priceEdit.setOnTouchListener((v,event)->onPriceTouch(priceEdit,v,event));
        countEdit.addTextChangedListener(new TradeCountTextWatcher(countEdit, null));
        countEdit.setOnTouchListener((v,event)->onCountTouch(countEdit, v, event));
    }

    /**
     * Returns true, consuming the touch, when tradeData has no record or the contract is TAS, so
     * no price can be entered then. Otherwise it returns false so the EditText still handles the
     * touch, and on ACTION_UP it opens the price keyboard. The borders are switched before these
     * checks.
     */
    private boolean onPriceTouch(EditText priceEdit, View v, MotionEvent event) {
        setInputBorder(getPriceEditText(),true);
        setInputBorder(getCountOuterLayout(),false);
        PbStockRecord data = getStockRecord();
        if (null == data)
            return true;
        //TAS合约无法输入价格
        PbHQDefine.STOCK_ATTR stockAttr = PbDataTools.getStockAttr("", data.ContractID);
        if (PbHQDefine.STOCK_ATTR.STOCK_TAS == stockAttr) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //禁止软键盘弹出，并无焦点
            priceEdit.setInputType(InputType.TYPE_NULL);
            // Keeps the price on one unwrapped line while the system keyboard is suppressed.
            priceEdit.setHorizontallyScrolling(false);
            priceEdit.setMaxLines(1);
            PbTradeDetailUtils.hideSoftInputMethod(priceEdit, (Activity) context);
            priceKeyBoard.setChaoYI();
            showPriceKeyBoard();
        }
        return false;
    }

    /**
     * Checks the stockRecord field, not tradeData's record. On ACTION_UP it opens the count
     * keyboard and marks it as freshly entered, after showing it.
     */
    private boolean onCountTouch(EditText countEdit, View v, MotionEvent event) {
        setInputBorder(getPriceEditText(),false);
        setInputBorder(getCountOuterLayout(),true);
        if (null == stockRecord)
            return true;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //禁止软键盘弹出，并无焦点
            countEdit.setInputType(InputType.TYPE_NULL);
            PbTradeDetailUtils.hideSoftInputMethod(countEdit, (Activity) context);
            showCountKeyBoard();
            countKeyBoard.setInitInputFlag(true);
        }
        return false;
    }

    /**
     * Returns null before inflation. The count text is always saved, while the price text is saved
     * only for mode -1, where it was typed.
     */
    @Override
    public Serializable getSwitchState() {
        if (rootView == null) {
            return null;
        }
        QuickTradeState state = new QuickTradeState();
        int priceMode = priceKeyBoard.getPriceMode();
        state.priceMode = priceMode;
        state.chaoYiUsed = priceKeyBoard.isChaoYiUsed();
        if (priceMode == -1) {
            state.inputPrice = getTradePrice().getText().toString();
        }
        state.inputCount = getTradeCount().getText().toString();
        PbLog.d("PbQuickTradePopWindow-landswitch-"," getSwitchState. priceMode:"+priceMode+
                " chaoYiUsed:"+state.chaoYiUsed+
                " inputPrice:"+state.inputPrice+
                " inputCount:"+state.inputCount);
        return state;
    }

    /**
     * Restores a state saved under getBundleKey and returns it, or returns null when there is
     * none. A typed price is passed back as text; otherwise the mode is set and the keyboard's
     * saved flag restored. priceKeyBoard is dereferenced, so this must run after initView.
     */
    @Override
    public Serializable onSwitchOver(Bundle saveBundle) {
        QuickTradeState state = null;
        if (saveBundle != null) {
            state = (QuickTradeState) saveBundle.getSerializable(getBundleKey());
            if (state != null) {
                if (getTradeCount() != null) {
                    getTradeCount().setText(state.inputCount);
                }
                int priceMode = state.priceMode;
                if (priceMode == -1) {
                    priceKeyBoard.setInputPrice(state.inputPrice);
                } else {
                    priceKeyBoard.setPriceMode(priceMode);
                    if(state.chaoYiUsed) {
                        priceKeyBoard.restoreChaoYIState(true);
                    }
                }
                PbLog.d("PbQuickTradePopWindow-landswitch-"," onSwitchOver. priceMode:"+priceMode+
                        " chaoYiUsed:"+state.chaoYiUsed+
                        " inputPrice:"+state.inputPrice+
                        " inputCount:"+state.inputCount);
            }
        }
        return state;
    }

    private void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only one keyboard is shown at a time; in landscape the next button appears with either
     * keyboard.
     */
    private void showPriceKeyBoard() {
        if (countKeyBoard != null) {
            countKeyBoard.hideKeyboard();
        }
        if (priceKeyBoard != null) {
            priceKeyBoard.showKeyBoard();
        }
        if (!isPortrait && getNextButtonView() != null)
        {
            getNextButtonView().setVisibility(VISIBLE);
        }
    }

    /**
     * Hides only the price keyboard; callers that want both closed also call hideCountKeyBoard.
     */
    private void hideKeyBoards() {
        if (priceKeyBoard != null) {
            priceKeyBoard.hideKeyBoard();
        }
        if (!isPortrait && getNextButtonView() != null)
        {
            getNextButtonView().setVisibility(GONE);
        }
    }

    private void showCountKeyBoard() {
        if (priceKeyBoard != null) {
            priceKeyBoard.hideKeyBoard();
        }
        if (countKeyBoard != null) {
            countKeyBoard.showKeyboard();
        }
        if (!isPortrait && getNextButtonView() != null)
        {
            getNextButtonView().setVisibility(VISIBLE);
        }
    }

    private void hideCountKeyBoard() {

        if (countKeyBoard != null) {
            countKeyBoard.hideKeyboard();
        }
        if (!isPortrait && getNextButtonView() != null)
        {
            getNextButtonView().setVisibility(GONE);
        }
    }

    @Override
    public void onStockChange() {
        // Runs after initView, because setInitPriceAndVolume uses both keyboards. The codes are
        // set first, since the keyboard reset, button labels, tick lookup, KMSL request and
        // requestBZJ all read stockRecord or the trade codes. With no record in tradeData,
        // codeInfo becomes null but stockRecord keeps its last value.
        if (tradeData != null && tradeData.getStockRecord() != null) {
            codeInfo = tradeData.getStockRecord().getCodeInfo();
            PbStockRecord stockData = new PbStockRecord();
            if (PbTradeUtils.getQHStockHQData(stockData, codeInfo)) {
                        stockRecord = stockData;
            }
            PbLog.d("PbQuickTrade", "stock change. code info:" + codeInfo.ContractName);
        } else {
            codeInfo = null;
            PbLog.d("PbQuickTrade", "stock change. code info is null");
        }

        updateTradeCodes(stockRecord);
        setInitPriceAndVolume();
        pushHQToPankou();
        updateOrderPriceBtn();
        refreshMinPriceStep();

        refreshKMSLAmount();
        //请求合约保证金
        requestBZJ();
        // The margin view is refreshed only when the panel is visible; showWindow(true) refreshes
        // it again on showing.
        if (getVisibility() == VISIBLE) {
            refreshBZJView();
        }
        hideCountKeyBoard();
        hideKeyBoards();
        hideCloseButtons();
        updateKC();
    }

    /**
     * Stores the trade-side code and market, which differ from the quote codes for TAS contracts,
     * for the margin helper.
     */
    private void updateTradeCodes(PbStockRecord stockRecord) {
        stockCode = PbTradeUtils.getTradeStockCode(stockRecord);
        marketCode = PbTradeUtils.getTradeMarketCode(stockRecord);
    }

    private void pushHQToPankou() {
        if(pankouView!=null) {
            pankouView.setHQData(stockRecord);
        }
    }

    /**
     * Ignores the pushed record and re-reads the cached quote for codeInfo into a new record. On
     * success the buttons, order book and margin refresh when visible; on failure the three button
     * labels show "----". Before onStockChange sets codeInfo it does nothing. Passing true means
     * updateCloseTip does not write the lock text.
     */
    @Override
    public void onHQPush(PbStockRecord data) {
        //行情要重新获取系统里缓存的最新的
        PbStockRecord stockData = new PbStockRecord();
        if(null == codeInfo)
        {
            return;
        }
        if (PbTradeUtils.getQHStockHQData(stockData, codeInfo)) {
            stockRecord = stockData;
            if (isWindowVisible()) {
                updatePriceBtn(true);
                pushHQToPankou();
                //行情推送重新更新保证金
                refreshBZJView();
            }
        } else {
            clearPrices();
        }
    }

    /**
     * Ignores the argument and recomputes holdings from the current trade data.
     */
    @Override
    public void onChiCangUpdate(PbStockRecord oData) {
        updateHoldings();
    }

    private boolean isWindowVisible() {
        return getVisibility() == VISIBLE;
    }

    private int getDefaultQuickTradeAmout() {
        // Falls back to the exchange contract id when the trade code is empty, and also passes
        // whether the contract is a futures option. stockRecord must not be null; resetTradeCount
        // checks that before calling.
        String stockCode = PbTradeUtils.getTradeStockCode(stockRecord);
        return PbTradeOrderDefaultCountUtil.getQihuoDefaultOrderCount(TextUtils.isEmpty(stockCode) ? stockRecord.ExchContractID : stockCode,PbDataTools.isStockQHQiQuan(stockRecord.MarketID,stockRecord.GroupFlag));
    }

    //初始化价格和手数
    public void setInitPriceAndVolume() {
        // Resets the price keyboard, forcing price mode 33 for TAS contracts, restores the
        // keyboard's saved flag from preferences, and puts the default count into the count field.
        // It zeroes holdState and all four hold counts, which stay zero until updateCloseLabels
        // runs again.
        PbHQDefine.STOCK_ATTR stockAttr = PbHQDefine.STOCK_ATTR.STOCK_NORMAL;
        if(stockRecord!=null) {
            stockAttr = PbDataTools.getStockAttr("", stockRecord.ContractID);
        }

        priceKeyBoard.initPriceMode();
        if (PbHQDefine.STOCK_ATTR.STOCK_TAS == stockAttr) {
            priceKeyBoard.setPriceMode(33);
        }
        if (priceKeyBoard.getChaoYIFromPref()) {
            priceKeyBoard.restoreChaoYIState(true);
        }

        countKeyBoard.setDefaultAmountChange();
        resetTradeCount();

        holdState = 0;
        sellHoldCount = 0;
        sellHoldCountPC = 0;
        buyHoldCount = 0;
        buyHoldCountPC = 0;
        PbLog.d("PbQuickTrade", " set init price and volume. price:" + getTradePriceString() + " volume:" + getTradeCountString());
    }

    private boolean isInTradeList() {
        return PbTradeUtils.isInTradeListFlag(stockRecord);
    }

    /**
     * Falls back to 0.01 when there is no record, no trade data or no tradable list. Otherwise it
     * takes strMinPrice from the first item whose hq code and trade market both match, ignoring
     * case.
     */
    public void refreshMinPriceStep() {
        minPriceStep=0.01f;//默认最小变动价位
        if(null == stockRecord) {
            return;
        }
        String tradeMarketStr = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        PbTradeData currentData = PbJYDataManager.getInstance().getCurrentTradeData();
        if(null == currentData) {
            return;
        }
        ArrayList<PbTradeDataItem> tradeDataItemList = currentData.getCanTradeOptionList();
        if(null == tradeDataItemList || tradeDataItemList.size()<=0) {
            return;
        }
        for(PbTradeDataItem tradeDataItem:tradeDataItemList) {
           if( tradeDataItem.hqCode.equalsIgnoreCase(stockRecord.ContractID) && tradeDataItem.tradeMarket.equalsIgnoreCase(tradeMarketStr))
           {
               minPriceStep = PbSTD.StringToValue(tradeDataItem.strMinPrice);
               break;
           }
        }
    }

    /**
     * Returns 0 when the helper or keyboard is missing, or when the price string for field number
     * 5 is the view's default empty price. A result of 0 makes refreshBZJView hide the margin. The
     * record comes from tradeData.
     */
    private int getBZJ() {
        if (pbBZJLUtil == null || priceKeyBoard == null) {
            return 0;
        }
        String price = null;
        price = PbViewTools.getStrPriceByFieldNo(5,getStockRecord());
        if (price.equals(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE)) {
            return 0;
        }
        return pbBZJLUtil.getBZJ(price);
    }

    /**
     * In portrait the margin goes to the mini order book; in landscape it goes to the layout's own
     * row, which becomes INVISIBLE rather than GONE when the margin is 0 and so keeps its space.
     */
    private void refreshBZJView() {
        if (rootView == null) return;
        int bzj = getBZJ();

        if (bzj != 0) {
            if (isPortrait) {
                if(pankouView!=null) {
                    pankouView.setDWBZJView(String.valueOf(bzj));
                }
            } else {
                if (rootView.findViewById(R.id.pb_baozhengjin_rl_land) != null) {
                    rootView.findViewById(R.id.pb_baozhengjin_rl_land).setVisibility(VISIBLE);
                    if (rootView.findViewById(R.id.baozhengjin_tv) != null) {
                        ((TextView) rootView.findViewById(R.id.baozhengjin_tv)).setText(String.valueOf(bzj));
                    }
                }
            }
        } else {
            if (isPortrait) {
                if(pankouView!=null) {
                    pankouView.hideDWBZJView();
                }
            } else {
                if (rootView.findViewById(R.id.pb_baozhengjin_rl_land) != null) {
                    rootView.findViewById(R.id.pb_baozhengjin_rl_land).setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Showing inflates on first use, re-reads the style, resets price and count, and then requests
     * KMSL and margin. updateOrderPriceBtn after the reset recomputes the hold counts that
     * setInitPriceAndVolume just zeroed. Hiding closes only the price keyboard before hiding the
     * panel.
     */
    public void showWindow(boolean isShow) {

        if (isShow) {
            if(rootView==null) {
                initView(getContext());
            }

            //每次展示时更新下单方式
            onUIStyleChanged();
            setVisibility(View.VISIBLE);
            setInitPriceAndVolume();
            getTradeCount().requestFocus();
            refreshKMSLAmount();
            requestBZJ();
            updateOrderPriceBtn();
            updateKC();
            onThemeChanged();
            refreshBZJView();
        } else {
            hideKeyBoards();
            setVisibility(View.GONE);
        }
    }

    public boolean isShow() {
        return (getVisibility()==VISIBLE);
    }

    /**
     * Shows "--" when no contract is loaded; otherwise it shows the default count for the
     * contract.
     */
    private void resetTradeCount() {
        if (getTradeCount() != null) {
            if (stockRecord == null) {
                getTradeCount().setText("--");
            } else {
                int defaultCount = getDefaultQuickTradeAmout();//默认购买手数
                getTradeCount().setText(String.valueOf(defaultCount));
            }
        }
    }

    /**
     * Found in rootView on every call, so it needs the layout inflated.
     */
    private RelativeLayout getCountOuterLayout() {
        return (RelativeLayout) rootView.findViewById(R.id.pb_trade_quick_count_out_layout);
    }

    /**
     * 刷新当前合约的可开手数
     */
    public void refreshKMSLAmount() {
        // Does nothing unless there is a record and current trade data whose connect state is
        // 1709. The pankou values and all four slots are cleared before the delay-door check, so
        // even a call the door turns away leaves them cleared. When the door is open,
        // setStart(200L) is called and the retrying request runs on the public executor.
        if(null == stockRecord) {
            return;
        }
        PbTradeData currentData = PbJYDataManager.getInstance().getCurrentTradeData();
        if(null ==  currentData) {
            return;
        }
        if(currentData.mCurrentConnectState != 1709){
            return;
        }
        PbLog.d("refreshKMSLAmount", " refresh kmsl. contract:" + stockRecord.ContractID);
        if(pankouView!=null) {
            pankouView.initKMSL();
        }
        Arrays.fill(mKMSL, -1);

        if(delayDoor == null) {
            delayDoor = new PbDelayDoor();
        }
        if(!delayDoor.isDoorOpen()) {
            return;
        }
        delayDoor.setStart(200L);
        PbPublicExecutorServices.getPubService().execute(()->requestKMSLWithRetry());
    }

    /**
     * Created on the first refreshKMSLAmount and kept for later calls.
     */
    PbDelayDoor delayDoor;

    /**
     * Runs off the UI thread. While both keyboard prices are "0" or "----", it sleeps 500 ms and
     * re-reads them, at most 10 times (about 5 s); after 10 failed tries nothing is sent. With buy
     * "----" and a usable sell price the loop is skipped, and requestKMSL then requests only the
     * sell side. An interrupt only prints the trace and the loop goes on.
     */
    private void requestKMSLWithRetry() {
        String buyPriceStr = priceKeyBoard.getPriceEditContent('0');
        String sellPriceStr = priceKeyBoard.getPriceEditContent('1');
        int tryCount = 0;
        //行情价格可能为“----”或“0”，此时每500ms重试一次，最多等待5秒
        while ((buyPriceStr.equalsIgnoreCase("0") || buyPriceStr.equalsIgnoreCase("----"))
                && (sellPriceStr.equalsIgnoreCase("0") || sellPriceStr.equalsIgnoreCase("----"))) {
            if (tryCount >= 10) {
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            buyPriceStr = priceKeyBoard.getPriceEditContent('0');
            sellPriceStr = priceKeyBoard.getPriceEditContent('1');
            tryCount++;
        }
        if (tryCount < 10) {

            if (stockRecord != null) {
                requestKMSL(buyPriceStr, sellPriceStr, stockRecord, '0');
            }
        }
    }

    private EditText getPriceEditText() {
        return tradePriceEdit;
    }

    /**
     * Both getTradePrice and getTradeCount return the edits bound in initView and are null before
     * inflation.
     */
    private EditText getTradePrice() {
        return getPriceEditText();
    }

    private EditText getTradeCount() {
        return getCountEditText();
    }

    private EditText getCountEditText() {
        return tradeCountEdit;
    }


    /**
     * Blanks the two price labels and the close tip when no quote is available.
     */
    public void clearPrices() {
        getBuyPrice().setText("----");
        getSellPrice().setText("----");
        getCloseTip().setText("----");
    }


    public DialogInterface.OnDismissListener getDismissListern() {
        if (tradeData != null) {
            return tradeData.getDismissListener();
        }
        return null;
    }

    public int getPageId() {
        if (tradeData != null) {
            return tradeData.getPageId();
        }
        return 0;
    }

    public PbStockRecord getStockRecord() {
        if (tradeData != null) {
            return tradeData.getStockRecord();
        }
        return null;
    }

    /**
     * Writes the label directly, while updatePriceBtn skips text that has not changed.
     */
    @Override
    public void setBuyPrice(String price) {
        buyPriceView.setText(price);

    }

    @Override
    public void setSellPrice(String price) {

        sellPriceView.setText(price);
    }

    public void setKMSL(int[] kmsl) {

    }

    public void setAddPriceEnable(boolean add_enable) {

    }

    public void setReducePriceEnable(boolean reduce_enable) {

    }

    /**
     * Moves the caret to the end after every change, including text set by the keyboards; the
     * TextView argument is ignored.
     */
    public class TradeTextWatcher implements TextWatcher {
        private EditText editText;

        public TradeTextWatcher(EditText editText, TextView tv) {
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
            int length = editText.getText().length();
            editText.setSelection(length);
        }

    }

    /**
     * Its afterTextChanged only moves the caret to the end.
     */
    public class TradeCountTextWatcher implements TextWatcher {
        private EditText editText;

        public TradeCountTextWatcher(EditText editText, TextView tv) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        private void checkCountRange(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                int spos = editText.getText().length();
                try {
                    int count = Integer.parseInt(s.toString());

                    if (count > 100000) {
                        showToast("请输入范围在0-100000之间的整数");
                        editText.setText(editText.getText().subSequence(0, spos - 1));
                        editText.setSelection(spos - 1);
                    } else {
                        editText.setSelection(spos);
                    }
                } catch (Exception e) {
                    editText.setText("1");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = editText.getText().length();
            editText.setSelection(length);
        }
    }


    /**
     * Each getter finds its view in rootView when the field is still null, so it needs the layout
     * inflated.
     */
    private TextView getBuyPrice() {
        if (buyPriceView == null) {
            buyPriceView = (PbTextView) rootView.findViewById(R.id.tv_buy_price);
        }
        return buyPriceView;
    }

    private TextView getSellPrice() {
        if (sellPriceView == null) {
            sellPriceView = (PbTextView) rootView.findViewById(R.id.tv_sell_price);
        }
        return sellPriceView;
    }

    private TextView getCloseTip() {
        if (closeTipView == null) {
            closeTipView = (PbTextView) rootView.findViewById(R.id.tv_offset_tip);
        }
        return closeTipView;
    }

    private TextView getBuyField() {
        if (buyFieldView == null) {
            buyFieldView = (PbTextView) rootView.findViewById(R.id.tv_buy_field);
        }
        return buyFieldView;
    }

    private TextView getSellField() {
        if (sellFieldView == null) {
            sellFieldView = (PbTextView) rootView.findViewById(R.id.tv_sell_field);
        }
        return sellFieldView;
    }

    private TextView getCloseField() {
        if (closeFieldView == null) {
            closeFieldView = (PbTextView) rootView.findViewById(R.id.tv_offset_field);
        }
        return closeFieldView;
    }

    private View getCloseWTBtn() {
        if (closeLayout == null) {
            closeLayout = (PbLinearlayout) rootView.findViewById(R.id.offset_layout);
        }
        return closeLayout;
    }

    private View getBuyWTBtn() {
        if (buyLayout == null) {
            buyLayout = (PbLinearlayout) rootView.findViewById(R.id.buy_layout);
        }
        return buyLayout;
    }

    private View getSellWTBtn() {
        if (sellLayout == null) {
            sellLayout = (PbLinearlayout) rootView.findViewById(R.id.sell_layout);
        }
        return sellLayout;
    }

    /**
     * A price appears in the close tip only for one-sided holdings: holdState 1 shows tip1, the
     * buy price, and 2 shows tip2, the sell price. In state 3 the lock text is written only when
     * isLuoCang is false. In state 0 the tip keeps what updateCloseLabels set.
     */
    private void updateCloseTip(boolean isLuoCang, String tip1, String tip2) {
        if (isLuoCang == false && holdState == 3) {
            getCloseTip().setText("锁仓状态");
        }
        if (holdState == 1) {
            getCloseTip().setText(tip1);
        } else if (holdState == 2) {
            getCloseTip().setText(tip2);
        }
    }

    /**
     * Skips setText when the label already holds the same text, ignoring case.
     */
    private void setTextIfChanged(TextView tv, String text) {
        if (!tv.getText().toString().equalsIgnoreCase(text)) {
            tv.setText(text);
        }
    }

    //更新委托按钮上的展示价格
    public void updatePriceBtn(boolean isLuoCang) {
        // With no record, all three labels show "--".
        if (stockRecord == null) {
            getBuyPrice().setText("--");
            getSellPrice().setText("--");
            getCloseTip().setText("--");
            return;
        }
        // The keyboard computes a price for each side, '0' for buy and '1' for sell. An empty
        // price shows as "--", and TAS contracts show "TAS" for both.
        String buyPrice = priceKeyBoard.getPriceEditContent('0');
        if(buyPrice.isEmpty())
        {
            buyPrice="--";
        }
        String sellPrice = priceKeyBoard.getPriceEditContent('1');
        if(sellPrice.isEmpty())
        {
            sellPrice="--";
        }
        PbHQDefine.STOCK_ATTR stockAttr = PbDataTools.getStockAttr("", stockRecord.ContractID);
        if (PbHQDefine.STOCK_ATTR.STOCK_TAS == stockAttr) {
            buyPrice = "TAS";
            sellPrice = "TAS";
        }

        setTextIfChanged(getBuyPrice(), buyPrice);
        setTextIfChanged(getSellPrice(), sellPrice);
        updateCloseTip(isLuoCang, buyPrice, sellPrice);
    }

    /**
     * Returns false without a record; otherwise it asks whether the record's trade market supports
     * 平今.
     */
    private boolean isPingJinSupported(PbStockRecord record) {
        if (record == null) {
            return false;
        }
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupFlag);
        return PbTradeData.IsTradeMarketSupportPingJin(tradeMarket);
    }

    //查询委托二次确认的设置
    private boolean getTradeConfirm() {
        boolean isConfirm = true;
        // Confirmation is on unless the ISQHQuickTradeConfirm preference says otherwise.
        isConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "ISQHQuickTradeConfirm", true);

        return isConfirm;
    }

    private void sellOpen() {
        // Sets the sell side before the split, because submitOrderRecord reads the price for
        // tradeDirection.
        tradeDirection = '1';
        offsetFlag = '0';
        if (simpleMode) {
            submitOrderRecord('1', '0');
        } else {
            confirmOrder('1', '0', "卖出开仓", "确认卖出开仓");
        }
    }

    private void buyOpen() {
        // Sets the buy side before the split, because submitOrderRecord reads the price for
        // tradeDirection.
        tradeDirection = '0';
        offsetFlag = '0';
        if (simpleMode) {
            submitOrderRecord('0', '0');
        } else {
            confirmOrder('0', '0', "买入开仓", "确认买入开仓");
        }
    }

    private void sellClose() {
        // Only the side is set; submitOrder fills in the 平今 and 平仓 flags itself.
        tradeDirection = '1';

        checkAndSubmit(tradeDirection, isPingJinSupported(stockRecord));
    }

    private void buyClose() {
        tradeDirection = '0';

        checkAndSubmit(tradeDirection, isPingJinSupported(stockRecord));
    }

    private void closePosition() {
        // With no holdings a notice is shown and nothing is sent.
        if (noHolding()) {

            new PbAlertDialog(context).builder().setTitle("提示").setCancelable(false).setMsg("没有该合约的持仓（投机）可平").setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();

            return;
        } else {
            // holdState 1 closes by buying and 2 by selling. State 3 holds both sides, so instead
            // of sending it toggles the two reverse-close buttons for the user to pick a side.
            if (holdState == 1) {
                tradeDirection = '0';
            } else if (holdState == 2) {
                tradeDirection = '1';
            } else if (holdState == 3) {
                toggleCloseButtons();
                return;
            }
            checkAndSubmit(tradeDirection, isPingJinSupported(stockRecord));
        }
    }

    //平仓下单，委托数量超出可平数量时提示
    private void checkAndSubmit(char mmlb, boolean isPingJin) {
        // Validates the price for the side first. It then compares the typed count with the side's
        // total holdings (PC plus normal). If the count is larger, a dialog offers to send anyway,
        // and submitOrder trims the count to the holdings. For example, typed 8 against buy
        // holdings of 3 plus 2 says 5 are available.
        String price = priceKeyBoard.getPriceEditContent(mmlb);
        if(isPriceInvalid(price,mmlb)){
            return;
        }
        int counts = PbSTD.StringToInt(getTradeCount().getText().toString());
        int han = 0;

        if (mmlb == '0') {
            han = buyHoldCountPC + buyHoldCount;
        } else {
            han = sellHoldCountPC + sellHoldCount;
        }


        if (counts > han) {

            new PbAlertDialog(context).builder().setTitle("提示")
                    .setMsg(String.format("手机显示目前仅有%s手持仓可用，是否按照手机显示的手数发送委托", han))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitOrder(price, counts, mmlb, isPingJin);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();

            return;
        }

        submitOrder(price, counts, mmlb, isPingJin);
    }

    private void submitOrder(String price, int counts, char mmlb, boolean isPingJin) {
        // Both split records get the same price, side, codes, GDZH and XWH; only the flag ('1' for
        // 平仓, '2' for 平今) and the quantity differ.
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().
                GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket, "");
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);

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

        mTradeRecordZDWTPC.mStockCode = tradeCode;
        mTradeRecordZDWTPC.mMarketCode = tradeMarket;
        mTradeRecordZDWTPC.mWTPrice = price;
        mTradeRecordZDWTPC.mKPBZ = '1';
        mTradeRecordZDWTPC.mMMLB = mmlb;
        mTradeRecordZDWTPC.mGDZH = gdzh;
        mTradeRecordZDWTPC.mXWH = xwh;
        mTradeRecordZDWTPC.mSJType = '0';
        mTradeRecordZDWTPC.mWTSL = "0";

        mTradeRecordZDWTPJ.mStockCode = tradeCode;
        mTradeRecordZDWTPJ.mMarketCode = tradeMarket;
        mTradeRecordZDWTPJ.mWTPrice = price;
        mTradeRecordZDWTPJ.mKPBZ = '2';
        mTradeRecordZDWTPJ.mMMLB = mmlb;
        mTradeRecordZDWTPJ.mGDZH = gdzh;
        mTradeRecordZDWTPJ.mXWH = xwh;
        mTradeRecordZDWTPJ.mSJType = '0';
        mTradeRecordZDWTPJ.mWTSL = "0";

        int ping = 0, pingjin = 0;
        int han = counts;

        // pingjin is the side's PC count and ping its normal count; han starts as the typed count.
        if (mmlb == '0') {
            pingjin = buyHoldCountPC;
            ping = buyHoldCount;
        } else {
            pingjin = sellHoldCountPC;
            ping = sellHoldCount;
        }

        // 平今 first. Take PC 2 and normal 3: typed 4 gives 平今 2 and 平仓 2, typed 1 gives 平今 1 and 平仓
        // 0, and typed 8 gives 平今 2 and 平仓 3, with the excess dropped.
        if (isPingJin) {
            if (han < pingjin + ping) {
                if (han > pingjin) {
                    han = han - pingjin;
                } else {
                    //全部平今
                    pingjin = han;
                    han = 0;
                }
            } else {
                //平仓全部平仓
                han = ping;
            }
        } else {
            // 平仓 first. With the same PC 2 and normal 3: typed 4 gives 平仓 3 and 平今 1, typed 2
            // gives 平仓 2 and 平今 0, and typed 8 gives 平仓 3 and 平今 2.
            if (han < pingjin + ping) {
                if (han > ping) {
                    pingjin = han - ping;
                    han = ping;
                } else {
                    //全部平仓
                    pingjin = 0;
                }
            } else {
                //平仓全部平仓
                han = ping;
            }
        }
        mTradeRecordZDWTPJ.mWTSL = String.valueOf(pingjin);

        mTradeRecordZDWTPC.mWTSL = String.valueOf(han);
        // Without confirmation the 平今 part is sent before the 平仓 part, and each only when above 0.
        if (getTradeConfirm() == false) {
            if ((int) PbSTD.StringToValue(mTradeRecordZDWTPJ.mWTSL) > 0) {
                sendOrder(mTradeRecordZDWTPJ);
            }
            if ((int) PbSTD.StringToValue(mTradeRecordZDWTPC.mWTSL) > 0) {
                sendOrder(mTradeRecordZDWTPC);
            }
        } else {
            if (confirmDialog != null)
                confirmDialog.dismiss();
            else
                confirmDialog = new PbAlertDialog(context).builder();
            confirmDialog.clear();
            showCloseConfirm();
        }
    }

    private boolean isPriceInvalid(String price, char mmlb) {
        // Only price modes 0, 1 and 2 are checked. If the price parses to 0 in one of them, a
        // mode-specific message is shown and true is returned; other modes accept any price text.
        int priceMode = priceKeyBoard.getPriceMode();
        if((priceMode == 0
                ||priceMode == 2
                ||priceMode == 1)
                &&PbSTD.StringToValue(price)==0) {
            String msg = PbTradeDetailUtils.getTradePriceErrorMsg(priceMode,mmlb);
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(msg).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            return true;
        }
        return false;
    }
    //普通下单 弹出确认框
    private void confirmOrder(char mmlb, char kpbz, String order_type, String title_type) {
        // Normal-mode open. After the price check it either sends one record with the typed count,
        // or rebuilds the shared dialog with contract, price, count and the optional countdown.
        // Confirming reads the count field again at that moment.
        String price = priceKeyBoard.getPriceEditContent(mmlb);

        if(isPriceInvalid(price,mmlb)){
            return;
        }
        if (getTradeConfirm() == false) {
            sendOrderRecord(mmlb, kpbz, price, getTradeCount().getText().toString());
        } else {
            if (confirmDialog != null)
                confirmDialog.dismiss();
            else
                confirmDialog = new PbAlertDialog(context).builder();
            confirmDialog.clear();
            applyTimeReminder();
            final String priceStr = price;
            confirmDialog.setTitle("委托确认").setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, (getPricePrefix() + priceStr), getTradeCount().getText().toString(), null)
                    .setOptionJYLX(order_type).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(title_type, v->onConfirmOrder(mmlb,kpbz,priceStr,v)).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    private void onConfirmOrder(char mmlb,char kpbz,String priceStr,View v){
        sendOrderRecord(mmlb, kpbz, priceStr, getTradeCount().getText().toString());
    }

    /**
     * Both showFAK and showFOK only pass the selection state on to the given keyboard, ignoring
     * null.
     */
    @Override
    public void showFAK(boolean click,PbTradeOrderCodePriceKeyBoard pbTradeOrderPriceKeyBoard){
        if(pbTradeOrderPriceKeyBoard!=null){
            pbTradeOrderPriceKeyBoard.setFakSelected(click);
        }
    }

    @Override
    public void showFOK(boolean click,PbTradeOrderCodePriceKeyBoard pbTradeOrderPriceKeyBoard){
        if(pbTradeOrderPriceKeyBoard!=null){
            pbTradeOrderPriceKeyBoard.setFokSelected(click);
        }
    }

    /**
     * Setting the text fires the price watcher, which moves the caret to the end.
     */
    public void setTradePrice(String price) {
        getPriceEditText().setText(price);
    }

    public void setTradeAmount(String amount) {
        getCountEditText().setText(amount);
    }

    @Override
    public String getTradePriceString() {
        return getPriceEditText().getText().toString();
    }

    @Override
    public String getTradeCountString() {
        return getCountEditText().getText().toString();
    }

    private void updateHoldings() {
        // Skipped when there is no current trade data. Otherwise it recomputes labels and
        // holdState, then the cancel bar, then hides the order book's close view.
        if(PbJYDataManager.getInstance().getCurrentTradeData()==null) {
            return;
        }
        PbLog.d("PbQuickTrade", " update ChiCang");
        updateCloseLabels();
        updateKC();
        updatePankouPingView();
    }

    //普通下单、快捷下单
    private void submitOrderRecord(char mmlb, char kpbz) {
        // The price is read for tradeDirection, which buyOpen and sellOpen set to the same value
        // as mmlb just before. One record is built with the typed count and the market's GDZH and
        // XWH, then split with the 平今-first rule.
        String price = priceKeyBoard.getPriceEditContent(tradeDirection);
        if(isPriceInvalid(price,mmlb)){
            return;
        }

        PbTradeData currentData = PbJYDataManager.getInstance().getCurrentTradeData();
        PbTradeLocalRecord bakRecord = new PbTradeLocalRecord();
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String gdzh = currentData.GetGDZHFromMarket(tradeMarket, "");
        String xwh = currentData.GetXWHFromMarket(tradeMarket);
        String stockCode = currentData.GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
        bakRecord.mMarketCode = tradeMarket;
        bakRecord.mStockCode = stockCode;
        bakRecord.mMMLB = mmlb;
        bakRecord.mKPBZ = kpbz;
        bakRecord.mWTSL = getTradeCount().getText().toString();
        bakRecord.mWTPrice = price;
        bakRecord.mGDZH = gdzh;
        bakRecord.mXWH = xwh;
        //按不同的订单类型拆分委托
        processZdWT(bakRecord,true);
    }

    //根据是否平仓优先，拆分委托
    public void processZdWT(PbTradeLocalRecord tradeRecord,boolean isPingcang){
        // Splits one order into up to three records: 平今 (mTradeRecordZDWTPJ, flag '2'), 平仓
        // (mTradeRecordZDWTPC, flag '1') and open (mTradeRecordZDWT, the input's flag). All three
        // start with a quantity of "0", and without current trade data nothing else happens.
        int pingjin=0,pingcang=0,open=0;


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

        mTradeRecordZDWTPC.mWTSL="0";
        mTradeRecordZDWTPJ.mWTSL="0";
        mTradeRecordZDWT.mWTSL="0";

        PbTradeData currentData = PbJYDataManager.getInstance().getCurrentTradeData();

        if (currentData == null) {
            return;
        }


        JSONObject json = currentData.GetHoldStock();

        // When GetHoldStock returns null, the whole input is copied into the open record.
        if (json != null) {
            JSONArray chicangArray = (JSONArray) json.get("data");
            // Without a holdings list the input is copied into the open record, which then
            // takes the whole quantity.
            if (chicangArray == null) {
                mTradeRecordZDWT.mStockCode= tradeRecord.mStockCode;
                mTradeRecordZDWT.mMarketCode= tradeRecord.mMarketCode;
                mTradeRecordZDWT.mWTPrice= tradeRecord.mWTPrice;
                mTradeRecordZDWT.mKPBZ= tradeRecord.mKPBZ;
                mTradeRecordZDWT.mMMLB= tradeRecord.mMMLB;
                mTradeRecordZDWT.mGDZH= tradeRecord.mGDZH;
                mTradeRecordZDWT.mXWH= tradeRecord.mXWH;
                mTradeRecordZDWT.mSJType= tradeRecord.mSJType;
                mTradeRecordZDWT.mWTSL= tradeRecord.mWTSL;
            } else {

                // For TAS contracts the code is mapped to its trade code before matching against
                // holding rows.
                boolean isTas = PbHQDefine.STOCK_ATTR.STOCK_TAS == PbDataTools.getStockAttr("", tradeRecord.mStockCode);
                String stockid = tradeRecord.mStockCode;
				if(isTas) {
                    stockid = PbTradeData.getTradeCodeFromTAS(stockid);
                }

                JSONObject jHolding = null;

                boolean hasPosition = false;
                for (int i = 0; i < chicangArray.size(); i++) {
                    jHolding = (JSONObject) chicangArray.get(i);
                    String itemcode = jHolding.getAsString("63");
                    String itemmarket = jHolding.getAsString("54");
                    String itemmmlb = jHolding.getAsString("112");
                    //持仓方向与委托买卖方向相反
                    int itemcode2 = '1';

                    // Only rows on the opposite side are closable: a buy order ('0') matches rows
                    // whose "112" starts with '1', and a sell order matches '0'.
                    if (tradeRecord.mMMLB=='1') {
                        itemcode2 = '0';
                    }

                    // A row must match the code and market, ignoring case, as well as the side.
                    if (stockid.equalsIgnoreCase(itemcode) && tradeRecord.mMarketCode.equalsIgnoreCase(itemmarket)
                            && itemcode2==itemmmlb.charAt(0)) {
                        mTradeRecordZDWTPJ.mStockCode= tradeRecord.mStockCode;
                        mTradeRecordZDWTPJ.mMarketCode= itemmarket;

                        mTradeRecordZDWTPC.mStockCode= tradeRecord.mStockCode;
                        mTradeRecordZDWTPC.mMarketCode= itemmarket;

                        mTradeRecordZDWT.mStockCode= tradeRecord.mStockCode;
                        mTradeRecordZDWT.mMarketCode= itemmarket;

                        boolean bPingJin = false;

                        // A row counts as 平今 only when its market supports it and the first
                        // character of its "503" value is '1'. A missing "503" falls back to '2',
                        // so the row is treated as 平仓.
                        if (PbTradeData.IsTradeMarketSupportPingJin(tradeRecord.mMarketCode)
                                ) {
                            String pingjin4 = jHolding.getAsString("503");
                            char pingjin4char = '2';
                            if (pingjin4 != null) {
                                pingjin4char = pingjin4.charAt(0);
                            }
                            bPingJin = (pingjin4char == '1');
                        }
                        if (bPingJin) {
                            mTradeRecordZDWTPJ.mWTPrice= tradeRecord.mWTPrice;
                            mTradeRecordZDWT.mWTPrice= tradeRecord.mWTPrice;
                            // The row's "137" amount becomes the 平今 quantity, truncated to an int.
                            pingjin = (int)PbSTD.StringToValue(jHolding.getAsString("137"));
                            mTradeRecordZDWTPJ.mKPBZ= '2';
                            mTradeRecordZDWTPJ.mMMLB= tradeRecord.mMMLB;
                            mTradeRecordZDWT.mKPBZ= tradeRecord.mKPBZ;
                            mTradeRecordZDWT.mMMLB= tradeRecord.mMMLB;

                            mTradeRecordZDWTPJ.mGDZH= tradeRecord.mGDZH;
                            mTradeRecordZDWTPJ.mXWH= tradeRecord.mXWH;
                            mTradeRecordZDWTPJ.mSJType= tradeRecord.mSJType;
                            mTradeRecordZDWT.mGDZH= tradeRecord.mGDZH;
                            mTradeRecordZDWT.mXWH= tradeRecord.mXWH;
                            mTradeRecordZDWT.mSJType= tradeRecord.mSJType;
                        } else {
                            mTradeRecordZDWTPC.mWTPrice= tradeRecord.mWTPrice;
                            mTradeRecordZDWT.mWTPrice= tradeRecord.mWTPrice;
                            // The row's "137" amount becomes the 平仓 quantity, truncated to an int.
                            pingcang = (int)PbSTD.StringToValue(jHolding.getAsString("137"));
                            mTradeRecordZDWTPC.mKPBZ= '1';
                            mTradeRecordZDWTPC.mMMLB= tradeRecord.mMMLB;
                            mTradeRecordZDWT.mKPBZ= tradeRecord.mKPBZ;
                            mTradeRecordZDWT.mMMLB= tradeRecord.mMMLB;
                            mTradeRecordZDWTPC.mGDZH= tradeRecord.mGDZH;
                            mTradeRecordZDWTPC.mXWH= tradeRecord.mXWH;
                            mTradeRecordZDWTPC.mSJType= tradeRecord.mSJType;
                            mTradeRecordZDWT.mGDZH= tradeRecord.mGDZH;
                            mTradeRecordZDWT.mXWH= tradeRecord.mXWH;
                            mTradeRecordZDWT.mSJType= tradeRecord.mSJType;
                        }
                        hasPosition = true;
                    }
                }
                // With no matching row the whole input goes to the open record, so the split below
                // produces an open order only.
                if (hasPosition == false) {
                    mTradeRecordZDWT.mStockCode= tradeRecord.mStockCode;
                    mTradeRecordZDWT.mMarketCode= tradeRecord.mMarketCode;
                    mTradeRecordZDWT.mWTSL= tradeRecord.mWTSL;
                    mTradeRecordZDWT.mWTPrice= tradeRecord.mWTPrice;
                    mTradeRecordZDWT.mKPBZ= tradeRecord.mKPBZ;
                    mTradeRecordZDWT.mMMLB= tradeRecord.mMMLB;
                    mTradeRecordZDWT.mGDZH= tradeRecord.mGDZH;
                    mTradeRecordZDWT.mXWH= tradeRecord.mXWH;
                    mTradeRecordZDWT.mSJType= tradeRecord.mSJType;
                }
            }

        } else {
            mTradeRecordZDWT.copy(tradeRecord);
        }
        // Take 平今 2 and 平仓 3 in the examples below.
        int han=(int)PbSTD.StringToValue(tradeRecord.mWTSL);

        // 平今 first. Count 4 gives 平今 2 and 平仓 2; count 1 gives 平今 1 and 平仓 0; count 7 gives 平今 2,
        // 平仓 3 and open 2.
        if(isPingcang) {//平仓优先
            if (han < pingjin + pingcang) {
                if (han > pingjin) {
                    pingcang = han - pingjin;
                } else {
                    //全部平今
                    pingjin = han;
                    pingcang = 0;
                }
                open = 0;
            } else {
                open = han - pingjin - pingcang;
            }
        }
        else
        {//平今优先
            // 平仓 first. Count 4 gives 平仓 3 and 平今 1; count 2 gives 平仓 2 and 平今 0. Any count of at
            // least 5 opens the remainder.
            if (han < pingjin + pingcang) {
                if (han > pingcang) {
                    pingjin = han-pingcang;
                } else {
                    pingjin = 0;
                    pingcang = han;
                }
                open = 0;
            } else {
                open = han - pingjin - pingcang;
            }
        }
        mTradeRecordZDWTPJ.mWTSL= String.valueOf(pingjin);
        mTradeRecordZDWTPC.mWTSL= String.valueOf(pingcang);
        mTradeRecordZDWT.mWTSL= String.valueOf(open);
        boolean confirm = false;
        if(getTradeConfirm() == false)
        {
            confirm = false;
        }else
        {
            confirm = true;
        }


        // Without confirmation the parts go out in the order 平今, 平仓, open, each only when above 0.
        // If all three are zero, the input record is sent unsplit.
        if(confirm == false)
        {
            if((int)PbSTD.StringToValue(mTradeRecordZDWTPJ.mWTSL) > 0) {
                sendOrder(mTradeRecordZDWTPJ);
            }
            if((int)PbSTD.StringToValue(mTradeRecordZDWTPC.mWTSL) > 0) {
                sendOrder(mTradeRecordZDWTPC);
            }

            if((int)PbSTD.StringToValue(mTradeRecordZDWT.mWTSL) > 0) {
                sendOrder(mTradeRecordZDWT);
            }
            if(((int)PbSTD.StringToValue(mTradeRecordZDWTPJ.mWTSL) <= 0)&&((int)PbSTD.StringToValue(mTradeRecordZDWTPC.mWTSL) <= 0)&&((int)PbSTD.StringToValue(mTradeRecordZDWT.mWTSL) <= 0))
            {
                sendOrder(tradeRecord);
            }
        }
        else
        {
            // In landscape both dialogs are reset, because showAutoConfirm uses landConfirmDialog
            // there.
            if (confirmDialog != null)
                confirmDialog.dismiss();
            else
                confirmDialog = new PbAlertDialog(context).builder();
            confirmDialog.clear();
            if (!isPortrait) {
                if (landConfirmDialog != null) {
                    landConfirmDialog.dismiss();
                }
                else {
                    landConfirmDialog = new PbAlertDialogLand(context).builder();
                }
                landConfirmDialog.clear();
            }

            showAutoConfirm();
        }
    }

    //获取自定义等待时间
    private void applyTimeReminder() {
        // A countdown from preference KJFS_ZDCD_TIME_QH_NEW is shown only when positive; the
        // default of 0 leaves the dialog without one.
        int timereminder =  getZDCDTime();

        if(timereminder>0)
            confirmDialog.setTimeReminder(PbSTD.IntToString(timereminder));
    }

    //横屏---获取自定义等待时间
    private void applyLandTimeReminder() {
        int timereminder =  getZDCDTime();

        // Also skips when the landscape dialog has not been created.
        if(timereminder>0 && landConfirmDialog != null)
            landConfirmDialog.setTimeReminder(PbSTD.IntToString(timereminder));
    }

    private void showCloseConfirm() {
        // The non-zero parts are copied, so the dialog's listeners send their own snapshot even if
        // the shared records are refilled. This uses confirmDialog in both orientations.
        PbTradeLocalRecord pjRecord = null, pcRecord = null;
        String jylx1 = "", jylx2 = "";

        if ((int) PbSTD.StringToValue(mTradeRecordZDWTPJ.mWTSL) > 0) {
            pjRecord = new PbTradeLocalRecord();
            pjRecord.copy(mTradeRecordZDWTPJ);
        }
        if ((int) PbSTD.StringToValue(mTradeRecordZDWTPC.mWTSL) > 0) {
            pcRecord = new PbTradeLocalRecord();
            pcRecord.copy(mTradeRecordZDWTPC);
        }
        if (mTradeRecordZDWTPJ.mMMLB == '0') {
            jylx1 = "买入平今";
        } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
            jylx1 = "卖出平今";
        }
        if (mTradeRecordZDWTPC.mMMLB == '0') {
            jylx2 = "买入平仓";
        } else if (mTradeRecordZDWTPC.mMMLB == '1') {
            jylx2 = "卖出平仓";
        }
        // When both parts are zero, nothing is shown and nothing is sent.
        if (pjRecord == null && pcRecord == null) {
            return;
        }
        applyTimeReminder();
        if (pjRecord != null && pcRecord == null) {
            final PbTradeLocalRecord finalPjRecord = pjRecord;
            confirmDialog.setTitle("委托确认").setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, (getPricePrefix() + pjRecord.mWTPrice), pjRecord.mWTSL, null)
                    .setOptionJYLX(jylx1).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalPjRecord != null)
                        sendOrder(finalPjRecord);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        } else if (pjRecord == null && pcRecord != null) {
            final PbTradeLocalRecord finalPcRecord = pcRecord;
            confirmDialog.setTitle("委托确认").setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, (getPricePrefix() + pcRecord.mWTPrice), pcRecord.mWTSL, null)
                    .setOptionJYLX(jylx2).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalPcRecord != null)
                        sendOrder(finalPcRecord);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        } else {
            // When both parts exist, the dialog lists 平今 first and 平仓 second, and they are sent in
            // that order.
            final PbTradeLocalRecord finalPjRecord1 = pjRecord;
            final PbTradeLocalRecord finalPcRecord1 = pcRecord;
            confirmDialog.setCancelable(false).setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, (getPricePrefix() + pjRecord.mWTPrice), pjRecord.mWTSL, null)
                    .setOptionJYLX(jylx1).setKJFS().setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, (getPricePrefix() + pcRecord.mWTPrice), pcRecord.mWTSL)
                    .setOptionJYLX_fs(jylx2).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalPjRecord1 != null)
                        sendOrder(finalPjRecord1);
                    if (finalPcRecord1 != null)
                        sendOrder(finalPcRecord1);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    private void showAutoConfirm() {
        // Each non-zero part sets one bit of up: 4 for 平今, 2 for 平仓 and 1 for open, while i counts
        // them. For example, 平今 2, 平仓 0 and open 3 give up 5 and i 2, so the dialog lists 平今 then
        // open. With i 0 no dialog appears.
        PbTradeLocalRecord firstRecord = new PbTradeLocalRecord();
        PbTradeLocalRecord secondRecord = new PbTradeLocalRecord();
        String jylx1 = "", jylx2 = "", jylx3 = "";
        byte up = 0;
        int i = 0;
        if ((int) PbSTD.StringToValue(mTradeRecordZDWTPJ.mWTSL) > 0) {
            up = (byte) (up | (1 << 2));
            i++;
        }//平今
        if ((int) PbSTD.StringToValue(mTradeRecordZDWTPC.mWTSL) > 0) {
            up = (byte) (up | (1 << 1));
            i++;
        }//平仓
        if ((int) PbSTD.StringToValue(mTradeRecordZDWT.mWTSL) > 0) {
            up = (byte) (up | (1 << 0));
            i++;
        }//开仓

        // Every part carries the input price, and the open record's price is set on every path of
        // processZdWT, so this one string serves all rows.
        String strPrice = getPricePrefix() + mTradeRecordZDWT.mWTPrice;

        // With all three parts, the listeners send the shared records themselves in the order 平今,
        // 平仓, open.
        if (i == 3) {
            if (mTradeRecordZDWTPJ.mMMLB == '0') {
                jylx1 = "买入平今(自动)";
            } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                jylx1 = "卖出平今(自动)";
            }
            if (mTradeRecordZDWTPC.mMMLB == '0') {
                jylx2 = "买入平仓(自动)";
            } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                jylx2 = "卖出平仓(自动)";
            }
            if (mTradeRecordZDWT.mMMLB == '0') {
                jylx3 = "买入开仓";
            } else if (mTradeRecordZDWT.mMMLB == '1') {
                jylx3 = "卖出开仓";
            }

            if (isPortrait) {
                applyTimeReminder();
                confirmDialog.setTitle("委托确认").setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, strPrice, mTradeRecordZDWTPJ.mWTSL, null)
                        .setOptionJYLX(jylx1).setKJFS().setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, strPrice, mTradeRecordZDWTPC.mWTSL)
                        .setOptionJYLX_fs(jylx2).setKJZD().setOptionInfo_zd(stockRecord.ContractName, stockRecord.ExchContractID, strPrice, mTradeRecordZDWT.mWTSL)
                        .setOptionJYLX_zd(jylx3).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOrder(mTradeRecordZDWTPJ);
                        sendOrder(mTradeRecordZDWTPC);
                        sendOrder(mTradeRecordZDWT);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            } else {
                applyLandTimeReminder();
                landConfirmDialog.setTitle("委托确认(自动净仓)").setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, strPrice, mTradeRecordZDWTPJ.mWTSL,
                        jylx1).setOptionJYLX1(jylx2, mTradeRecordZDWTPC.mWTSL).setOptionJYLX2(jylx3, mTradeRecordZDWT.mWTSL)
                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendOrder(mTradeRecordZDWTPJ);
                                sendOrder(mTradeRecordZDWTPC);
                                sendOrder(mTradeRecordZDWT);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        } else if (i == 2) {
            // Two parts are copied into local records in the order 平今, 平仓, open. The listeners
            // send those copies.
            firstRecord.clear();
            secondRecord.clear();
            if (up == 6) {
                firstRecord.copy(mTradeRecordZDWTPJ);
                secondRecord.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    jylx1 = "买入平今(自动)";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    jylx1 = "卖出平今(自动)";
                }
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    jylx2 = "买入平仓(自动)";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    jylx2 = "卖出平仓(自动)";
                }
            } else if (up == 5) {
                firstRecord.copy(mTradeRecordZDWTPJ);
                secondRecord.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    jylx1 = "买入平今(自动)";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    jylx1 = "卖出平今(自动)";
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    jylx2 = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    jylx2 = "卖出开仓";
                }
            } else if (up == 3) {
                firstRecord.copy(mTradeRecordZDWTPC);
                secondRecord.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    jylx1 = "买入平仓(自动)";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    jylx1 = "卖出平仓(自动)";
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    jylx2 = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    jylx2 = "卖出开仓";
                }
            }
            if (isPortrait) {
                applyTimeReminder();
                confirmDialog.setTitle("委托确认").setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, strPrice, firstRecord.mWTSL, null)
                        .setOptionJYLX(jylx1).setKJFS().setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, strPrice, secondRecord.mWTSL)
                        .setOptionJYLX_fs(jylx2).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOrder(firstRecord);
                        sendOrder(secondRecord);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            } else {
                applyLandTimeReminder();
                landConfirmDialog.setTitle("委托确认(自动净仓)").setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, strPrice, firstRecord.mWTSL,
                        jylx1).setOptionJYLX1(jylx2, secondRecord.mWTSL)
                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOrder(firstRecord);
                        sendOrder(secondRecord);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        } else if (i == 1) {
            // One part is copied and labelled by its kind: up 4 for 平今, 2 for 平仓, 1 for open.
            firstRecord.clear();
            if (up == 4) {
                firstRecord.copy(mTradeRecordZDWTPJ);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    jylx1 = "买入平今(自动)";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    jylx1 = "卖出平今(自动)";
                }
            } else if (up == 2) {
                firstRecord.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    jylx1 = "买入平仓(自动)";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    jylx1 = "卖出平仓(自动)";
                }
            } else if (up == 1) {
                firstRecord.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWT.mMMLB == '0') {
                    jylx1 = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    jylx1 = "卖出开仓";
                }
            }
            if (isPortrait) {
                applyTimeReminder();
                confirmDialog.setTitle("委托确认").setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, strPrice, firstRecord.mWTSL, null)
                        .setOptionJYLX(jylx1).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOrder(firstRecord);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            } else {
                applyLandTimeReminder();
                landConfirmDialog.setTitle("委托确认").setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, strPrice, firstRecord.mWTSL,
                        jylx1).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOrder(firstRecord);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        }
    }

    private void bindCdViews(View v) {
        // A null parent is ignored, leaving the earlier bindings in place.
        if (v != null) {
            cdLayout = (RelativeLayout) v.findViewById(R.id.rl_cd);
            sellAllCdView = (TextView) v.findViewById(R.id.tv_sell_all_cd);
            buyAllCdView = (TextView) v.findViewById(R.id.tv_buy_all_cd);
            cdTextView = (TextView) v.findViewById(R.id.tv_cd);
        }
    }

    //根据状态更新底部撤单栏
    public void updateKCViews() {
        // Binds lazily from cdParentView and returns if the views are still missing. With pending
        // orders the bar is shown, and each cancel-all button appears only for a side that has
        // orders. With none, the three buttons are hidden, but cdLayout keeps its current
        // visibility.
        if (cdTextView == null) {
            bindCdViews(cdParentView);
        }
        if (cdTextView == null) {
            return;
        }
        if (hasBuyCDWT() || hasSellCDWT()) {
            cdLayout.setVisibility(VISIBLE);
            cdTextView.setVisibility(GONE);

            //更新按钮状态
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
        } else {
            cdTextView.setVisibility(GONE);
            buyAllCdView.setVisibility(GONE);
            sellAllCdView.setVisibility(GONE);
            setCDButtonPressState(false);
        }
    }

    private void setCDButtonPressState(boolean enable) {
        // The cancel text must be a PbRoundTextView; its colour switches between theme ids c_6_3
        // and c_5_31.
        if (enable) {
            ((PbRoundTextView) cdTextView).setBackgroungColor(PbThemeManager.getInstance().getColorById("c_6_3"));
        } else {
            ((PbRoundTextView) cdTextView).setBackgroungColor(PbThemeManager.getInstance().getColorById("c_5_31"));
        }
    }

    //普通下单、快捷下单通用
    private void sendOrderRecord(char mmlb, char kpbz, String price, String counts) {
        // Builds a new record on each call, not one of the shared split records, with mSJType '0'
        // and mBDFlag 0. Without a record in tradeData nothing is sent.
        PbStockRecord data = getStockRecord();

        if (data == null) {
            return;
        }
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(data.MarketID, data.GroupOffset);


        String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().
                GetTradeCodeFromHQCode(data.ContractID, data.ExchContractID, data.MarketID);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket, "");
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);

        PbTradeLocalRecord mTradeRecordPC = new PbTradeLocalRecord();
        mTradeRecordPC.mMarketCode = tradeMarket;
        mTradeRecordPC.mStockCode = tradeCode;
        mTradeRecordPC.mGDZH = gdzh;
        mTradeRecordPC.mXWH = xwh;
        mTradeRecordPC.mMMLB = mmlb;
        mTradeRecordPC.mKPBZ = kpbz;
        mTradeRecordPC.mWTSL = counts;
        mTradeRecordPC.mWTPrice = price;
        mTradeRecordPC.mSJType = '0';

        mTradeRecordPC.mBDFlag = 0;
        sendOrder(mTradeRecordPC);
    }

    public boolean wtPrehandleTradeConnected() {
        // Asks the reconnect manager about the current cid before any order goes out.
        return PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(PbJYDataManager.getInstance().getCurrentCid());
    }

    private void sendOrder(PbTradeLocalRecord record) {
        // Nothing is sent when the reconnect check fails, and an empty trade code shows a notice
        // on the current activity instead.
        if (!wtPrehandleTradeConnected()) {
            return;
        }
        if(TextUtils.isEmpty(record.mStockCode)) {
            PbAlertDialog alertDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder();
            alertDialog.setMsg("该合约暂不支持交易").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setNegativeButton("确认",v->onRecordUnsupportedOk(v)).show();
            return;
        }

        PbTradeData currentData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Batch size 0 or less, or at least the order count, sends one Request_WT and registers
        // its id with PbQuickTradeManager. Anything else splits the count on the worker thread;
        // for example 25 lots with a maximum of 10 go as 10, 10 and 5.
        int nNumberOfBatch = 0;//默认是0，即表示不拆单；其他值为指定的拆单
        if(currentData != null){
            nNumberOfBatch = currentData.getMaxOrderNum(record.mMarketCode, record.mStockCode, true);
        }
        char tcType = PbJYDefine.POBO_TRADE_TC_GFD;
        char vcType = PbJYDefine.POBO_TRADE_VC_AV;
        int iOrderCount = PbSTD.StringToInt(record.mWTSL);
        if(nNumberOfBatch <= 0 || nNumberOfBatch >= iOrderCount){
            int owner = getOwner();
            int iRet = PbJYDataManager.getInstance().Request_WT(-1, owner, getReceiver(),
                    record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ,
                    record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH,
                    record.mBDFlag, record.mSJType, '2', tcType, vcType, '1', "0", "4");
            String loginType = getLoginType();
            PbRequestItem item = new PbRequestItem(iRet,loginType);
            PbQuickTradeManager.getInstance().addReqItem(item);
            PbLog.d("PbQuickTrade", "submit a wt request:"+iRet);
        }else{
            submitOrdersAsync(iOrderCount, nNumberOfBatch, record, '2',tcType, vcType, '1', "0", "1");
        }

        //保存委托输入手数；
        PbTradeOrderDefaultCountUtil.saveDefaultQuickTradeAmount(PbSTD.StringToInt(getTradeCount().getText().toString()));
    }

    private void addChaidanRequest(int reqid, int nChaidanNo) {
        // Marks the request as one piece of batch nChaidanNo, so all pieces of one order share a
        // number.
        String loginType = getLoginType();
        PbRequestItem item = new PbRequestItem(reqid, loginType);
        item.isChaidan = true;
        item.chaidanNo = nChaidanNo;
        PbQuickTradeManager.getInstance().addReqItem(item);
    }

    /**
     * One number from PbTradeUtils.getGeneratorNO tags every piece of this order. The executor is
     * single-threaded, so pieces of consecutive orders run one order after another.
     */
    private void submitOrdersAsync(final int iOrderCount, final int nNumberOfBatch, final PbTradeLocalRecord record, final char Cifalg, final char tctype, final char vctype, final char Iszdtb, final String gttime, final String tbbz) {

        //拆单委托在单线程线程池中依次发送
        if (workerThread == null) {
            workerThread = Executors.newSingleThreadExecutor();
        }
        final int batchNO = PbTradeUtils.getGeneratorNO();

        workerThread.execute(() -> sendSplitOrders(iOrderCount,nNumberOfBatch,record, Cifalg, tctype,  vctype
        ,Iszdtb, gttime, tbbz, batchNO) );
    }
    /**
     * Each pass sends the smaller of the remaining count and the batch size, then sleeps
     * m_wtIntervalTime, also after the last piece. With 25 and 10: 10 sent leaves 15, 10 leaves 5,
     * 5 leaves 0. An interrupt only prints the trace and sending goes on.
     */
    private void sendSplitOrders(int iOrderCount, int nNumberOfBatch, PbTradeLocalRecord record,
                                 char Cifalg, char tctype, char vctype, char Iszdtb, String gttime, String tbbz, int batchNO )
    {
        while (iOrderCount > 0) {
            int nCurSize = nNumberOfBatch;

            if (iOrderCount <= nNumberOfBatch) {
                nCurSize = iOrderCount;
            }
            iOrderCount -= nCurSize;
            String strOrderCount = PbSTD.IntToString(nCurSize);
            int iRet = PbJYDataManager.getInstance().Request_WT(-1, getOwner(), getReceiver(),
                    record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ,
                    strOrderCount, record.mWTPrice, record.mGDZH, record.mXWH,
                    record.mBDFlag, record.mSJType, Cifalg, tctype, vctype, Iszdtb, gttime, record.mTBBZ, tbbz);
            addChaidanRequest(iRet, batchNO);
            PbLog.d("PbQuickTrade", "submit a wt request:" + iRet);
            try {
                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private String getLoginType() {
        // Returns null without a record; otherwise it derives the login type from market and group
        // flag.
        PbStockRecord record = getStockRecord();
        if (record != null) {
            return PbDataTools.getTradeLoginType(record.MarketID,record.GroupFlag);
        }
        return null;
    }

    //显示或隐藏反向平仓平空、平多两个按钮
    private void toggleCloseButtons() {
        // Each button flips on its own. hideCloseButtons sets both to GONE, so they show and hide
        // together.
        if (buyOffsetView.getVisibility() == VISIBLE) {
            buyOffsetView.setVisibility(GONE);
        } else {
            buyOffsetView.setVisibility(VISIBLE);
        }
        if (sellOffsetView.getVisibility() == VISIBLE) {
            sellOffsetView.setVisibility(GONE);
        } else {
            sellOffsetView.setVisibility(VISIBLE);
        }
    }

    private void hideCloseButtons() {
        buyOffsetView.setVisibility(GONE);
        sellOffsetView.setVisibility(GONE);
    }

    //获取当前合约的委托数据并更新撤单栏
    public void updateKC() {
        // The list is loaded before the views are updated, so the bar reflects the current orders.
        loadCdOrders();
        updateKCViews();
    }

    //查询当前合约的委托单
    private void loadCdOrders() {
        // The local tradeData shadows the field of the same name. Without trade data or a list it
        // returns before clearing, so the previous lists stay; when the contract has no trade
        // codes the lists are cleared and stay empty.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        JSONArray array = tradeData.GetDRWT_CD();
        if (array == null) {
            return;
        }
        buyCDWTArray.clear();
        sellCDWTArray.clear();
        String marketCode = PbTradeUtils.getTradeMarketCode(stockRecord);
        String stockCode = PbTradeUtils.getTradeStockCode(stockRecord);
        if(TextUtils.isEmpty(marketCode) || TextUtils.isEmpty(stockCode)) {
            return;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = (JSONObject) array.get(i);
            String itemmarket = object.getAsString("54");
            String itemcode = object.getAsString("63");
            String tbbz=object.getAsString("119");
            // Keeps only speculation orders (by "119") of this market and code. A "112" that
            // parses to 0 goes to the buy list, and anything else to the sell list.
            if (PbDataTools.isSpeculation(tbbz) && (itemmarket.equalsIgnoreCase(marketCode) && itemcode.equalsIgnoreCase(stockCode))) {
                if(PbSTD.StringToValue(object.getAsString("112"))==0)
                {//买委托单
                    buyCDWTArray.add(object);
                }else
                {//卖委托单
                    sellCDWTArray.add(object);
                }
            }
        }
    }


    public void setWTCDSuccessFlag(boolean flag) {
        wtCdSuccess = flag;
        PbLog.d("PbQuickTradePopWindow", " set cancel wt success return flg:" + flag);
    }

    /**
     * All four checks are null-safe; isMultiDireciton is true only when both sides have pending
     * orders.
     */
    public boolean hasCDWT() {
        if ((buyCDWTArray != null && buyCDWTArray.size() > 0) || (sellCDWTArray != null && sellCDWTArray.size() > 0)) {
            return true;
        }
        return false;
    }

    public boolean hasBuyCDWT() {
        if (buyCDWTArray != null && buyCDWTArray.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean hasSellCDWT() {
        if (sellCDWTArray != null && sellCDWTArray.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean isMultiDireciton() {
        if (buyCDWTArray != null && buyCDWTArray.size() > 0 && sellCDWTArray != null && sellCDWTArray.size() > 0) {
            return true;
        }
        return false;
    }
    //根据选择对撤单进行操作
    private void cancelOrders(boolean which_order, boolean isBuy) {
        // With which_order true only the given side is cancelled, with an error toast when that
        // side is empty. With false, the buy side is cancelled if it has any order, and otherwise
        // the sell side.
        boolean hasNoOrder = true;
        boolean hasBuyOrder = false;

        if (buyCDWTArray != null && buyCDWTArray.size() > 0) {
            hasBuyOrder = true;
            hasNoOrder = false;
        } else if (sellCDWTArray != null && sellCDWTArray.size() > 0) {
            hasNoOrder = false;
        }

        if (hasNoOrder) {
            Toast.makeText(context, " 当前合约没有可撤挂单。", Toast.LENGTH_SHORT).show();
            return;
        }

        if (which_order) {
            if (isBuy == true) {
                if (buyCDWTArray == null || buyCDWTArray.size() == 0) {
                    Toast.makeText(context, "错误！当前合约没有多单可撤。", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (sellCDWTArray == null || sellCDWTArray.size() == 0) {
                    Toast.makeText(context, "错误！当前合约没有空单可撤。", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            isBuy = hasBuyOrder;
        }
        JSONArray array = null;
        array = new JSONArray();
        ArrayList<PbTradeLocalRecord> localArray = new ArrayList<PbTradeLocalRecord>();
        if (isBuy == true) {
            array.addAll(buyCDWTArray);
        } else {
            array.addAll(sellCDWTArray);
        }
        JSONObject object = null;
        for (Object objectTmp : array) {
            object = (JSONObject) objectTmp;
            PbTradeLocalRecord bakRecord = new PbTradeLocalRecord();
            bakRecord.mStockCode = object.getAsString("63");
            bakRecord.mStockMC = object.getAsString("64");
            bakRecord.mWTBH = object.getAsString("65");
            bakRecord.mWTSHJ = object.getAsString("160");
            bakRecord.mMarketCode = object.getAsString("54");
            bakRecord.mXWH = PbTradeData.getXWH(bakRecord.mMarketCode, object.getAsString("161"));
            bakRecord.mXDXW = object.getAsString("162");
            bakRecord.mWTZT = object.getAsString("156");
            bakRecord.mWTZTMC = object.getAsString("157");
            StringBuffer tmpCode = new StringBuffer();
            StringBuffer tmpMarket = new StringBuffer();
            // Recovers the quote market and contract id from the trade market and code to look up
            // the display name.
            short iHQMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(bakRecord.mMarketCode, bakRecord.mStockCode, tmpCode, tmpMarket);
            String contractID = tmpCode.toString();
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(iHQMarket);
            if (nameTable != null) {
                PbNameTableItem item = new PbNameTableItem();
                nameTable.getItemData(item, iHQMarket, contractID);

                if (item != null) {
                    // Names of non-option contracts get the trade code in parentheses; options
                    // keep the plain name.
                    boolean quanQiu = PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag);
                    boolean guZhi = PbDataTools.isStockGZQiQuan(item.MarketID, item.GroupFlag);
                    if (!quanQiu && !guZhi) {
                        bakRecord.mStockMC = item.ContractName;
                        bakRecord.mStockMC += (" (" + bakRecord.mStockCode + ")");
                    } else {
                        bakRecord.mStockMC = item.ContractName;
                    }
                }
            }
            bakRecord.mWTPrice = object.getAsString("129");
            bakRecord.mWTSL = object.getAsString("130");
            int wtsl = 0;
            int cjsl = 0;
            String cjslStr = object.getAsString("113");
            if (bakRecord.mWTSL != null) {
                if (bakRecord.mWTSL.length() == 0) {
                    bakRecord.mWTSL = "0";
                }
                wtsl = (int) PbSTD.StringToValue(bakRecord.mWTSL);
            }
            if (cjslStr != null) {
                if (cjslStr.length() == 0) {
                    cjslStr = "0";
                }
                cjsl = (int) PbSTD.StringToValue(cjslStr);
            }
            // The remaining quantity is "130" minus "113", with empty strings read as 0. For
            // example, 5 ordered and 2 filled leaves 3.
            bakRecord.mKCSL = PbSTD.IntToString(wtsl - cjsl);
            bakRecord.mKZZD = object.getAsString("44");
            // When the record has no GDZH, it is derived from the market and the row's "52" value.
            if (TextUtils.isEmpty(bakRecord.mGDZH)) {
                bakRecord.mGDZH = PbTradeData.getGDZH(bakRecord.mMarketCode, "", object.getAsString("52"));
            }
            localArray.add(bakRecord);
        }
        if (localArray.size() == 0) {
            if (isBuy == true) {
                Toast.makeText(context, "当前合约没有多单可撤。", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "当前合约没有空单可撤。", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        PbLog.d("PbQuickTradePopWindow", new StringBuilder().append(" cancel wt direction is").append(isBuy ? "buy" : " sell").toString());
        // Preference Is_XDCDFS_Set_QH, default true, asks for confirmation before cancelling;
        // otherwise the cancels go straight out.
        if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true)) {
            String message = "";
            if (isBuy)
                message = "确认对当前合约挂单进行多单全撤操作吗？";
            else
                message = "确认对当前合约挂单进行空单全撤操作吗？";
            final ArrayList<PbTradeLocalRecord> records = localArray;
            new PbAlertDialog(context).builder().setTitle("撤单").setCancelable(false).setCanceledOnTouchOutside(false).setMsg(message).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCancelRequests(records);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        } else {
            ArrayList<PbTradeLocalRecord> records = localArray;
            sendCancelRequests(records);
        }
    }

    private void sendCancelRequests(ArrayList<PbTradeLocalRecord> records) {
        // Sends one Request_WTCD per record and sleeps 100 ms after each, blocking the calling
        // thread; five orders hold it about half a second.
        wtCdSuccess = false;
        for (PbTradeLocalRecord record : records) {
            int owner = getOwner();
            PbJYDataManager.getInstance().Request_WTCD(-1, owner, getReceiver(),
                    record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, record.mKZZD);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            PbLog.d("PbQuickTradePopWindow", " cancel wt:" + record.contractName + " price:" + record.mWTPrice
                    + " code:" + record.mStockCode + " market:" + record.mMarketCode + " number:" + record.mKCSL);
        }
    }

    private void calcHoldCounts(PbTradeData tradeData) {
        // All four counts are zeroed first, so a missing list or missing trade codes leave them at
        // zero.
        JSONObject holds = tradeData.GetHoldStock();
        buyHoldCount = 0;
        sellHoldCount = 0;
        buyHoldCountPC = 0;
        sellHoldCountPC = 0;

        JSONArray array = holds == null ? null : (JSONArray) holds.get("data");
        if (array != null) {
            JSONObject object = null;
            String stockMarket = PbTradeUtils.getTradeMarketCode(stockRecord);
            String tradeCode = PbTradeUtils.getTradeStockCode(stockRecord);
            if(TextUtils.isEmpty(stockMarket) || TextUtils.isEmpty(tradeCode)) {
                return;
            }

            // For TAS contracts the trade code is mapped before matching, as in processZdWT.
            boolean isTas = PbHQDefine.STOCK_ATTR.STOCK_TAS == PbDataTools.getStockAttr("", stockRecord.ContractID);
            if(isTas) {
                tradeCode = PbTradeData.getTradeCodeFromTAS(tradeCode);
            }

            for (int j = 0; j < array.size(); j++) {
                object = (JSONObject) array.get(j);
                String itemmarket = object.getAsString("54");
                String itemcode = object.getAsString("63");
                String tbbz=object.getAsString("119");
                // Only speculation rows (by "119") of this market and code are counted, matched
                // ignoring case.
                if (PbDataTools.isSpeculation(tbbz) && (itemmarket.equalsIgnoreCase(stockMarket) && itemcode.equalsIgnoreCase(tradeCode))) {
                    float price = PbSTD.StringToValue(object.getAsString("112"));
                    String holdamount = object.getAsString("137");
                    String bgdm=object.getAsString("7093");
                    // The flag defaults to '2'. For markets that support 平今 it becomes the first
                    // character of "503". '2' adds to the normal counts and anything else to the
                    // PC counts.
                    char chInputFlag='2';
                    if(PbTradeData.IsTradeMarketSupportPingJin(itemmarket)) {
                        String kpbzStr = object.getAsString("503");
                        if(kpbzStr!=null) {
                            chInputFlag = kpbzStr.charAt(0);
                        }
                    }
                    // A non-zero "112" counts as the buy side and zero as the sell side; amounts
                    // come from "137", truncated to int.
                    if (price != 0.0f) {
                        if(chInputFlag == '2') {
                            buyHoldCount += (int) PbSTD.StringToValue(holdamount);
                        }
                        else
                        {
                            buyHoldCountPC += (int) PbSTD.StringToValue(holdamount);
                        }
                    } else {
                        if(chInputFlag == '2') {
                            sellHoldCount += (int) PbSTD.StringToValue(holdamount);
                        } else {
                            sellHoldCountPC += (int) PbSTD.StringToValue(holdamount);
                        }
                    }
                }
            }
        }
    }

    /**
     * For non-negative counts exactly one of noHolding, hasBuyOnly, hasSellOnly and
     * hasBothDirections is true, which is why updateCloseLabels can test them in sequence.
     */
    private boolean noHolding() {
        return ((buyHoldCount == 0 && sellHoldCount == 0 && buyHoldCountPC == 0 && sellHoldCountPC == 0));
    }

    private boolean hasBuyOnly() {
        return (buyHoldCount > 0 || buyHoldCountPC > 0) && (sellHoldCount == 0 && sellHoldCountPC == 0);
    }

    private boolean hasSellOnly() {
        return (sellHoldCount > 0 || sellHoldCountPC > 0) && (buyHoldCount == 0 && buyHoldCountPC == 0);
    }

    private boolean hasBothDirections() {
        return (buyHoldCount > 0 || buyHoldCountPC > 0) && (sellHoldCount > 0 || sellHoldCountPC > 0);
    }

    //0-无持仓；1-可平空；2-可平多；3-双向持仓（锁仓）
    private void updateCloseLabels() {
        // Without a record, the labels reset but holdState stays unchanged. Without trade data,
        // nothing changes.
        if (stockRecord == null) {
            getBuyField().setText("买");
            getSellField().setText("卖");
            getCloseField().setText("平");
            return;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) return;
        calcHoldCounts(tradeData);
        // Buy and sell labels stay fixed; only the close label, tip and holdState vary. Buy-only
        // holdings give 1 and 平空, sell-only give 2 and 平多, both give 3 with the lock tip. With
        // none, the tip names the close order the market uses.
        if (noHolding()) {
            holdState = 0;
            getBuyField().setText("买");
            getSellField().setText("卖");
            getCloseField().setText("平");
            if (isPingJinSupported(stockRecord)) {
                getCloseTip().setText("优先平今");
            } else {
                getCloseTip().setText("先开先平");
            }
        } else if (hasBuyOnly()) {
            holdState = 1;
            getBuyField().setText("买");
            getSellField().setText("卖");
            getCloseField().setText("平空");
        } else if (hasSellOnly()) {
            holdState = 2;
            getBuyField().setText("买");
            getSellField().setText("卖");
            getCloseField().setText("平多");
        } else {
            holdState = 3;
            getBuyField().setText("买");
            getSellField().setText("卖");
            getCloseField().setText("平");
            getCloseTip().setText("锁仓状态");
        }
    }

    public void updateOrderPriceBtn() {
        // Labels go first so holdState is current when updatePriceBtn(false) writes the close tip.
        updateCloseLabels();
        updatePriceBtn(false);
        updatePankouPingView();
    }

    //请求持仓
    public void requestHoldStock() {
        // Queries holdings for the current cid with this page as owner and receiver; nothing is
        // sent without trade data.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            PbJYDataManager.getInstance().Request_HoldStock(tradeData.cid, getOwner(), getReceiver(), null, null);
            PbLog.d("PbQuickTrade", " request hold stock.");
        }
    }

    private View getNextButtonView() {
        // Searches this panel's view tree on every call and returns null in layouts without the
        // button.
        return findViewById(R.id.pb_next_setting);
    }

    private void initPriceKeyBoard() {
        // The keyboard pulls record, tick and edit through IPPriceData when it needs them, so it
        // sees later values of stockRecord and minPriceStep. Through OPPriceUpdate it can ask this
        // panel to refresh the button prices and the KMSL counts.
        priceKeyBoard = (PbQuickTradePriceKeyBoard) rootView.findViewById(R.id.quick_trade_price_keyboard);
        priceKeyBoard.setInput(new PbQuickTradePriceKeyBoard.IPPriceData() {
            @Override
            public PbStockRecord getStockRecord() {
                return PbQuickTradePopWindow.this.stockRecord;
            }

            @Override
            public float getMiniPriceStep() {
                return PbQuickTradePopWindow.this.minPriceStep;
            }

            @Override
            public EditText getPriceEdit() {
                return PbQuickTradePopWindow.this.getPriceEditText();
            }
        }, new PbQuickTradePriceKeyBoard.OPPriceUpdate() {
            @Override
            public void updatePrice() {
                PbQuickTradePopWindow.this.updatePriceBtn(false);
            }

            @Override
            public void refreshKMSL() {
                PbQuickTradePopWindow.this.refreshKMSLAmount();
            }
        });
    }

    private int getZDCDTime() {
        // Reads the countdown setting, default 0, which the time-reminder helpers treat as off.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig","KJFS_ZDCD_TIME_QH_NEW",0);
    }

    public void updatePankouPingView() {
        // Hides the close view in the mini order book when one is attached.
        if(pankouView!=null) {
            pankouView.goneOffsetView();
        }
    }

    private String getPricePrefix() {
        return "";
    }

    private static void onRecordUnsupportedOk(View v) {
    }

    private static void onCountInvalidOk(View v) {
    }

    private static void onPriceEmptyOk(View v) {
    }

    private static void onContractUnsupportedOk(View v) {
    }

    private static void onLoginExpiredOk(View v) {
    }

    private void initBZJUtil() {
        // Guarded so the helper is created once per panel.
        if (pbBZJLUtil == null) {
            pbBZJLUtil = new PbBZJLUtil(new PbBZJLUtil.IPPBZJData() {
                @Override
                public String getMarketCode() {
                    return PbQuickTradePopWindow.this.marketCode;
                }

                @Override
                public String getTradeCode() {
                    return PbQuickTradePopWindow.this.stockCode;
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

    public void requestBZJ() {
        // Relies on the helper made in the constructor and on the codes from the latest
        // updateTradeCodes.
        pbBZJLUtil.requestBZJ();
    }

    public void updateBZJData(JSONObject details, int reqId) {
        // Feeds the reply into the helper, then refreshes the margin view only while the panel is
        // visible.
        if (pbBZJLUtil != null) {
            pbBZJLUtil.updateBZJData(details, reqId);
            if (getVisibility() == VISIBLE) {
                refreshBZJView();
            }
        }
    }

    //请求该合约的买开、卖开可开手数
    public void requestKMSL(String openBuyPrice, String openSellPrice, PbStockRecord stockRecord, char Iszdtb) {
        // Needs current trade data with the login flag set and a record. Each side is requested
        // when its price is neither "0" nor "----", or whenever Iszdtb is '1'. The buy request id
        // goes into requestIds[6] and the sell id into requestIds[8].
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        if (!tradeData.mTradeLoginFlag) {
            return;
        }
        if (stockRecord == null) {
            return;
        }
        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String GDCode = tradeData.GetGDZHFromMarket(marketCode, "");
        String XWH = tradeData.GetXWHFromMarket(marketCode);
        char tcType = PbJYDefine.POBO_TRADE_TC_GFD;
        char vcType = PbJYDefine.POBO_TRADE_VC_AV;
        String stockCode = PbJYDataManager.getInstance().getCurrentTradeData().
                GetTradeCodeFromHQCode(stockRecord.ContractID, this.stockRecord.ExchContractID, stockRecord.MarketID);
        if (!openBuyPrice.equalsIgnoreCase("0") && !openBuyPrice.equalsIgnoreCase("----") || Iszdtb == '1') {
            requestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, getOwner(), getReceiver(),
                    marketCode, stockCode, '0', '0', openBuyPrice, GDCode, XWH, 0, Iszdtb,
                    '2', tcType, vcType, null, null);
        }

        if (!openSellPrice.equalsIgnoreCase("0") && !openSellPrice.equalsIgnoreCase("----") || Iszdtb == '1') {
            requestIds[8] = PbJYDataManager.getInstance().Request_KMSL(-1, getOwner(), getReceiver(),
                    marketCode, stockCode, '1', '0', openSellPrice, GDCode, XWH, 0, Iszdtb,
                    '2', tcType, vcType, null, null);
        }
    }

    public void updatePanKouKMSLView(JSONObject details, int reqID) {
        if (stockRecord == null)
            return;

        // Matches the reply against the stored request ids and writes the "250" value into the
        // matching slot.
        if (requestIds[6] == reqID) {
            mKMSL[0] = (int) PbSTD.StringToValue(details.getAsString("250"));

        } else if (requestIds[7] == reqID) {
            mKMSL[1] = (int) PbSTD.StringToValue(details.getAsString("250"));

        } else if (requestIds[8] == reqID) {
            mKMSL[2] = (int) PbSTD.StringToValue(details.getAsString("250"));

        } else if (requestIds[9] == reqID) {
            mKMSL[3] = (int) PbSTD.StringToValue(details.getAsString("250"));
        }


        // A slot is shown only when it is zero or more, so a side still at -1 after
        // refreshKMSLAmount stays blank. For example, a buy reply of 12 shows 12 while the sell
        // slot stays hidden.
        if (mKMSL[0] >= 0) {
            if(pankouView!=null) {
                pankouView.setBuyOpenAmount(PbSTD.IntToString(mKMSL[0]));
            }

        }

        if (mKMSL[2] >= 0) {
            if(pankouView!=null) {
                pankouView.setSellOpenAmount(PbSTD.IntToString(mKMSL[2]));
            }
        }
    }

    @Override
    public String getBundleKey() {
        return "PbQuickTrade";
    }

    @Override
    protected void onDetachedFromWindow() {
        // shutdown lets queued split pieces finish but accepts no new ones; nulling the field
        // makes the next split create a fresh executor.
        super.onDetachedFromWindow();
        if (workerThread != null) {
            workerThread.shutdown();
            workerThread = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

}
