/*
 * Runs an order-entry screen for opening a position with stop-loss and stop-gain price
 * differences: the user picks a contract through a search box driven by custom letter and digit
 * keyboards, fills price and quantity through pop-up price and count keyboards, and confirms an
 * open order. The fragment handles input and dialogs, the view holder draws the fields, and
 * TradeZSOrderManager holds the shared order state (price mode, FOK/FAK flags, option data, KMSL
 * array, queued order numbers) and sends requests. orderManager is built in onCreate and handed to
 * the view holder by getViewHolder, so it must exist before the view holder is created. Replies
 * come back through the data callbacks: order replies queue order numbers, then requestYunZSKC
 * sends one follow-up per order and shows a single result once every reply is counted. Two timers
 * run alongside: one waits for quotes before requesting KMSL, the other closes the progress dialog
 * when an order reply does not arrive in time.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbNewStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCountKeyBoard;
import com.galrero.pbmobile.trade.adapter.PbQhContactNameSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeZSOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeZSOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Fragment bound to id 802320 as owner, receiver and pager; it implements the click listener for
 * the step buttons and the buy/sell button wired in initView.
 */
public class PbTradeZSOrderFragment extends PbTradeBaseFragment<PbTradeZSOrderViewHolder> implements View.OnClickListener {
    public static final String TAG = "PbTradeZSOrderFragment";
    private TradeZSOrderManager orderManager;
    /**
     * Set to true only at the end of initView and passed into every updateHQView call made by this
     * class.
     */
    private boolean hqInitialized = false;
    /**
     * True once onResume has finished; cleared at the end of initView and in onStop while the app
     * is still in the foreground. updateAllView uses it to pick the flag it passes to
     * updateHQView.
     */
    private boolean isActive = false;
    /**
     * Created once in initKeyboardListeners and reused; initView relies on that call coming first
     * because setInitPriceAndVolume receives this keyboard.
     */
    private PbTradeOrderCodePriceKeyBoard priceKeyBoard;
    private PbTradeOrderCountKeyBoard countKeyBoard;
    private PbNewStockDigitKeyBoard digitKeyBoard;
    private PbNewQHStockZMKeyBoard zmKeyBoard;
    private PbAlertDialog alertDialog;
    /**
     * Null until updateMarketSJList fills it just before the price keyboard is shown, so the
     * keyboard is first constructed with a null list.
     */
    private ArrayList<String> marketList;
    private Dialog progressDialog;
    /**
     * Weak reference to the hosting activity, used when the letter keyboard is first built in
     * initView.
     */
    private WeakReference<Context> contextRef;
    /**
     * Measured only when the letter keyboard is created from the ABC key of the digit keyboard.
     */
    private int keyboardHeight;
    private PbQhContactNameSearchAdapter searchAdapter;
    /**
     * Set when the fast-search screen is launched from the letter keyboard and cleared again in
     * refreshOptionAfterResume.
     */
    boolean fastSearchFlag = false;
    /**
     * Reloaded from the "Is_JYHB_FDTS_Set_QH" preference on every resume, defaulting to true when
     * the key is absent.
     */
    boolean jyhbFdtsEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the weak context reference, starts the search list load and creates orderManager
        // with this fragment's ids and worker thread, then gives it the base handler.
        super.onCreate(savedInstanceState);
        contextRef = new WeakReference<Context>(mActivity);
        try {
            // An InterruptedException from starting the search list load is only printed, so
            // fragment creation continues with whatever list is available.
            PbSearchManager.getInstance().initSearchListAsync();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        orderManager = new TradeZSOrderManager(getOwner(), getReceiver(), getWorkerThread());
        // The base handler is cast to TradeDetailHandler, so the base class must supply a handler
        // of that type.
        orderManager.setHandler((TradeDetailHandler) mBaseHandler);
    }

    @Override
    public View initView() {
        // super.initView builds viewHolder, which every following call depends on.
        View view = super.initView();
        PbLog.d("PbQuickTrade"," init view in PbTradeZSOrderFragment");
        //代码搜索
        viewHolder.getContractName().setFocusable(true);
        viewHolder.getContractName().setFocusableInTouchMode(true);
        viewHolder.getContractName().requestFocus();

        // The watcher filters search results while the user types and drops the current contract
        // when its name is edited.
        viewHolder.addOnOptionChooseTextChangeListener(new OptionTextWatcher(viewHolder.getContractName()));
        viewHolder.getSearchResultList().setOnItemClickListener((parent, view1, position, id) -> onSearchResultClick(parent, view1, position, id));

        // Must run before setInitPriceAndVolume below, because it creates priceKeyBoard, which
        // that call receives.
        initKeyboardListeners();

        viewHolder.delayedInit();

        //初始化价量监听
        viewHolder.getAddAmountBtn().setOnClickListener(this);
        viewHolder.getReduceAmountBtn().setOnClickListener(this);
        viewHolder.getAddPriceBtn().setOnClickListener(this);
        viewHolder.getReducePriceBtn().setOnClickListener(this);
        // The price and quantity step buttons stay disabled until a digit is typed on the custom
        // keyboards, which enables them again in itemsOnClick.
        viewHolder.setPriceAddAndMinusBtnEnable(false);
        viewHolder.setAmountAddAndMinusBtnEnable(false);
        viewHolder.initKMSLAmount();
        viewHolder.updateKMSLView(orderManager.mKMSL);
        viewHolder.setInitPriceAndVolume(priceKeyBoard);

        //买卖按钮
        viewHolder.setBuySellOpenBtn();

        viewHolder.getBuySellBtn().setOnClickListener(this);

        // The letter keyboard is built once; later opens reuse it through ResetKeyboard.
        if (zmKeyBoard == null) {
            zmKeyBoard = new PbNewQHStockZMKeyBoard(
                    contextRef.get(), keyboardClickListener, viewHolder.getContractName(), false, R.layout.pb_qh_contract_name_search_zm_keyboard);
        }

        viewHolder.setContractNameOnTouchListener(zmKeyBoard, mActivity);
        orderManager.initSearchStockList();

        viewHolder.initZJConfigData();

        // The adapter is given orderManager's result and stock lists, which selectSearchResult and
        // message 100003 read back by position.
        searchAdapter = new PbQhContactNameSearchAdapter(mActivity, orderManager.mSearchResultList, orderManager.mSearchStockList, mBaseHandler);
        viewHolder.getSearchResultList().setAdapter(searchAdapter);

        viewHolder.setupContractNameHeight();

        bindPriceAndAmountWatchers();

        // Flag is set only after the adapter, watchers and keyboards are ready, so updateHQView
        // calls from here on receive true.
        hqInitialized = true;

        initNetWorkStateLayout();

        // Stays false until onResume marks the page active.
        isActive = false;

        return view;
    }

    /**
     * 重新初始化可开数量并请求，5秒内只触发一次
     */
    private void throttlePriceRefresh(){
        // Calls inside the 5-second window are dropped, not deferred: three presses of the
        // add-price button within two seconds send one KMSL request, and a press at six seconds
        // sends another. Callers that must refresh at once call clearPriceCooldown first.
        if (kmslThrottled) return;
        kmslThrottled = true;
        viewHolder.initKMSLAmount();
        // The request starts 100 ms later on a timer thread, after the KMSL view has been reset to
        // its initial amount.
        startRequestKMSLTimer(100);
        // The cooldown is lifted by the base handler 5000 ms later, so the flag is always cleared
        // on the handler's thread.
        mBaseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearPriceCooldown();
            }}, 5000);
    }

    /**
     * Guards throttlePriceRefresh; true for the 5 seconds after a refresh has been started.
     */
    private boolean kmslThrottled = false;

    private void clearPriceCooldown() {
        kmslThrottled = false;
    }

    private void onSearchResultClick(AdapterView parent, View view, int position, long id) {
        // Search result clicks ignore the view and id and only pass the list position on.
        selectSearchResult(position);
    }

    /**
     * Keeps the stop-loss and stop-gain tip texts current: price and amount edits refresh the
     * combined tip, while each price-difference field refreshes only its own tip.
     */
    private void bindPriceAndAmountWatchers() {
        viewHolder.getTradePrice().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.updateStopLossGainTipText();
            }
        });

        viewHolder.getTradeAmount().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.updateStopLossGainTipText();
            }
        });

        viewHolder.getEtStopLossPriceDiff().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.updateStopLossTipText();
            }
        });

        viewHolder.getEtStopGainPriceDiff().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.updateStopGainTipText();
            }
        });
    }

    private void selectSearchResult(int position) {
        // With no results there is nothing to select, so a confirm key press on an empty list does
        // nothing.
        if (orderManager.mSearchResultList.size() <= 0) return;
        // A threshold of 100 keeps OptionTextWatcher from filtering again when the chosen name is
        // written into the box, since it only filters below 100.
        viewHolder.getContractName().setThreshold(100);//搜索框不在弹出气泡
        PbCodeInfo codeInfo = orderManager.getSearchResult(position);
        // Must run before setCurrentOption, because it compares against the option currently held
        // globally; afterwards the two would always match.
        if (isContractChanged(codeInfo)) {
            viewHolder.setTransTypeChecked(201);
        }
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        resetOrderStatus();
        // Sets the tbbz flag and reloads option data and quotes for the newly set global option.
        onContractSearchChanged();

        orderManager.loadEntrustPriceMode();
        orderManager.loadSurplusMode();
        // The price mode loaded just above is used as an index into sKjbjTypesSH, so it must be a
        // valid index at this point.
        orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode],
                viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
        viewHolder.updateHQView(hqInitialized, "", false, priceKeyBoard);
        // Subscribes to quote pushes for the chosen contract before the dropdown and search
        // keyboards are closed.
        orderManager.requestHQPushData(orderManager.mOptionCodeInfo, null);
        hideSearchLayout();
    }

    private int measureKeyboardHeight(PopupWindow keyboard) {
        // A spec of 0 for both width and height is an unspecified measure, so the keyboard reports
        // its natural height.
        keyboard.getContentView().measure(0, 0);
        return keyboard.getContentView().getMeasuredHeight();
    }

    protected void initNetWorkStateLayout() {
        mConnectStateLayout = (RelativeLayout) viewHolder.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) viewHolder.findViewById(R.id.tv_hq_connect_state);
    }


    @Override
    public void onPause() {
        super.onPause();
        PbHQController.getInstance().setCalcFlag(0, null);

    }

    @Override
    public void onStop() {
        super.onStop();
        Context context = mActivity.getApplicationContext();
        // isActive is cleared only when the app is still in the foreground, that is when another
        // screen of the app covered this one; if the whole app moved to the background the flag
        // stays true.
        boolean isForeground = PbActivityUtils.isForeground(context);
        if (isForeground)
        {
            isActive = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the whole refresh and keeps its previous state.
        if (isHidden())
            return;
        // With this flag false, the next count-key press appends to a nonzero amount instead of
        // replacing it.
        orderManager.mbInitInputAmount = false;
        refreshCountKeyboard();

        resetOrderStatus();

        // Trade-data replies are routed to this page's handler from here on.
        PbJYDataManager.getInstance().setHandler(mBaseHandler);
        orderManager.getTradeSettings();
        viewHolder.invalidateByCurrentKeysMode();
        loadJyhbFdtsConfig();
        // The option is restored before updateAllView so the views are drawn for that contract;
        // the KMSL request then follows 100 ms later.
        refreshOptionAfterResume();
        updateAllView();

        startRequestKMSLTimer(100);

        isActive = true;
    }

    @Override
    protected int getOwner() {
        // The same id is returned as owner, receiver and pager; owner and receiver are passed to
        // orderManager in onCreate.
        return 802320;
    }

    @Override
    protected int getReceiver() {
        return 802320;
    }

    @Override
    protected int getPagerId() {
        return 802320;
    }

    @Override
    protected PbTradeZSOrderViewHolder getViewHolder() {
        // The view holder receives orderManager, so this must run after onCreate has created it.
        return new PbTradeZSOrderViewHolder((PbBaseActivity) getActivity(), orderManager);
    }

    @Override
    public void onClick(View view) {
        // All four step buttons and the buy/sell button do nothing until option data has been
        // loaded.
        if (view == viewHolder.getReducePriceBtn()) { //减价格
            if (orderManager.mOptionData == null)
                return;

            String strPrice;
            // In manual limit mode (-1) without the chaoyi flag the typed text is stepped;
            // otherwise the step starts from the price the view holder reports for side '0', and
            // an empty result stops with a toast.
            if (orderManager.mSellWTPriceMode == -1 && !orderManager.mbIsChaoYiUse) {
                strPrice = viewHolder.getTradePrice().getText().toString();
            } else {
                strPrice = viewHolder.getPriceEditContent('0',false);
                if (strPrice.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格",Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            strPrice = PbViewTools.getPriceByStep(strPrice, orderManager.mMinPriceStep, false, orderManager.mPriceDotLen);
            viewHolder.getTradePrice().setText(strPrice);

            // A stepped price is a manual limit price, so the mode goes to -1 and
            // updatePriceModeKeyboard also clears the chaoyi flag and disables its key; KMSL is
            // then refreshed for the new price, within the 5-second throttle.
            orderManager.mSellWTPriceMode = -1;
            updatePriceModeKeyboard(-1);
            throttlePriceRefresh();
        } else if (view == viewHolder.getAddPriceBtn()) { //加价格
            if (orderManager.mOptionData == null)
                return;

            String strPrice;
            // Same source rule as the reduce button, but the starting price is read for side '1'
            // with the flag set to true.
            if (orderManager.mSellWTPriceMode == -1 && !orderManager.mbIsChaoYiUse) {
                strPrice = viewHolder.getTradePrice().getText().toString();
            } else {
                strPrice = viewHolder.getPriceEditContent('1',true);
                if (strPrice.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格",Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            strPrice = PbViewTools.getPriceByStep(strPrice, orderManager.mMinPriceStep, true, orderManager.mPriceDotLen);

            viewHolder.getTradePrice().setText(strPrice);

            orderManager.mSellWTPriceMode = -1;
            updatePriceModeKeyboard(-1);
            throttlePriceRefresh();
        } else if (view == viewHolder.getReduceAmountBtn()) { //减数量
            if (orderManager.mOptionData == null)
                return;

            String strCount = viewHolder.getTradeAmount().getText().toString();
            // An empty field counts as "0", so the length check that follows always passes here.
            if (strCount == null || strCount.isEmpty()) {
                strCount = "0";
            }
            if (strCount.length() > 0) {
                int nCount = 1;
                // Text that is not an integer is read as a double and truncated, so "2.9" becomes
                // 2.
                try {
                    nCount = Integer.parseInt(strCount);
                } catch (Exception e) {
                    nCount = (int) Double.parseDouble(strCount);
                }

                // A negative amount is replaced by "0" without applying the step.
                if (nCount < 0)
                {
                    viewHolder.getTradeAmount().setText("0");
                    return;
                }

                // With mAmountChangeNum 5, "7" becomes "2" and "3" would give -2, which is clamped
                // to "0".
                nCount -= orderManager.mAmountChangeNum;
                if (nCount < 0) {
                    nCount = 0;
                }

                viewHolder.getTradeAmount().setText(String.valueOf(nCount));
            }

        } else if (view == viewHolder.getAddAmountBtn()) { //加数量
            if (orderManager.mOptionData == null)
                return;

            String strCount = viewHolder.getTradeAmount().getText().toString();
            if (strCount == null || strCount.isEmpty()) {
                strCount = "0";
            }
            if (strCount.length() > 0) {
                int nCount = 1;
                try {
                    nCount = Integer.parseInt(strCount);
                } catch (Exception e) {
                    nCount = (int) Double.parseDouble(strCount);
                }


                // No upper limit is applied: "7" with a change of 5 becomes "12".
                nCount += orderManager.mAmountChangeNum;
                viewHolder.getTradeAmount().setText(String.valueOf(nCount));
            }
        } else if (view == viewHolder.getBuySellBtn()) {
            if (orderManager.mOptionData == null)
                return;

            // m2Key3CheckModule picks the side: 0 places order kind 100 and any other value places
            // 101, which placeOrder maps to buy-open and sell-open.
            if (orderManager.m2Key3CheckModule == 0)
                placeOrder(100);            // 开仓
            else
                placeOrder(101);
        }
    }

    /**
     * Single pending KMSL task; every start cancels the previous one first.
     */
    private Timer kmslTimer = null;

    public void stopRequestKMSLTimer() {
        if (kmslTimer != null) {
            kmslTimer.cancel();
        }
        kmslTimer = null;
    }

    /**
     * Schedules one KMSL request after delay ms. It runs only when the current trade connection
     * state equals 1709 and a price, option data and contract id are all present; otherwise the
     * previous task is still cancelled and nothing new is scheduled.
     */
    public void startRequestKMSLTimer(long delay)
    {
        // 清掉原有定时器
        stopRequestKMSLTimer();

        int jybState = PbJYDataManager.getInstance().getCurrentTradeData().mCurrentConnectState;
        if (jybState != 1709){
            return;
        }

        if (viewHolder.hasTradePrice()
                && orderManager.mOptionData != null
                && orderManager.hasContractId()){
            kmslTimer = new Timer();
            kmslTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread. Unless the price type is '1', it waits while both
                    // side prices read "0" or "----", sleeping 500 ms per round for at most 10
                    // rounds, about 5 seconds in all.
                    char sjType = orderManager.getSJType();
                    String price0 = viewHolder.getPriceEditContent('0');
                    String price1 = viewHolder.getPriceEditContent('1');
                    int waitIndex = 0;
                    // 等待行情价格就绪，最多等待10次
                    while(sjType != '1'
                            && (price0.equalsIgnoreCase("0") || price0.equalsIgnoreCase("----"))
                            && (price1.equalsIgnoreCase("0") || price1.equalsIgnoreCase("----"))
                            && waitIndex < 10){
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        price0 = viewHolder.getPriceEditContent('0');
                        price1 = viewHolder.getPriceEditContent('1');
                        waitIndex ++;
                    }
                    // If prices appear after three rounds, waitIndex is 3 and the request goes out
                    // about 1.5 s late; after 10 rounds it is skipped. Option data is checked
                    // again because the contract may have been cleared while waiting.
                    if (waitIndex < 10 && orderManager.mOptionData != null) {
                        orderManager.requestKMSL(price0, price1, orderManager.mOptionData, sjType);
                    }
                }

            }, delay);
        }


    }

    private String getTbbzLabel() {
        return mapTbbzToLabel(orderManager.mTbbz);
    }

    /**
     * Maps the tbbz value to the suffix shown after the trade type in the confirm dialog: '2'
     * gives " [套利]", '3' gives " [保值]", and empty, '1' or any other value gives no suffix.
     */
    private String mapTbbzToLabel(String tbbzValue) {
        if (TextUtils.isEmpty(tbbzValue)) {
            return "";
        }
        if (tbbzValue.equals(String.valueOf('2'))) {
            return " [套利]";
        }
        if (tbbzValue.equals(String.valueOf('3'))) {
            return " [保值]";
        }
        return "";
    }

    /**
     * Validates in a fixed order and stops at the first failure with a one-button dialog: at least
     * one positive price difference, both differences on the minimum step, a non-empty price, then
     * a positive quantity. It then either sends the order straight away or shows a confirmation
     * dialog, depending on a preference.
     */
    private void placeOrder(int orderKind) {
        if ((orderManager.mOptionData == null)) {
            return;
        }

        String szStopPriceDiff = viewHolder.getEtStopLossPriceDiff().getText().toString();
        String syStopPriceDiff = viewHolder.getEtStopGainPriceDiff().getText().toString();

        // A difference counts only when its text is non-empty and parses above zero; a stop-loss
        // of "0" with an empty stop-gain fails this check.
        boolean isStopLossValid = !TextUtils.isEmpty(szStopPriceDiff) && PbSTD.StringToValue(szStopPriceDiff) > 0;
        boolean isStopGainValid = !TextUtils.isEmpty(syStopPriceDiff) && PbSTD.StringToValue(syStopPriceDiff) > 0;

        if (!isStopLossValid && !isStopGainValid) {
            new PbAlertDialog(mActivity)
                    .builder()
                    .setTitle("提示")
                    .setMsg("请输入有效的止损或止盈价差")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();

            return;
        }

        // Both default to true so that an empty field passes the step check; a non-empty field,
        // even "0", is checked against mStrMinStep.
        boolean isStopLossPriceDiffMatchStep = true;
        boolean isStopGainPriceDiffMatchStep = true;
        // 校验止损价格
        if (!TextUtils.isEmpty(szStopPriceDiff)) {
            isStopLossPriceDiffMatchStep = PbTradeDetailUtils.isPriceMatchMinPriceStep(szStopPriceDiff, orderManager.mStrMinStep);
        }
        // 校验止盈价格
        if (!TextUtils.isEmpty(syStopPriceDiff)) {
            isStopGainPriceDiffMatchStep = PbTradeDetailUtils.isPriceMatchMinPriceStep(syStopPriceDiff, orderManager.mStrMinStep);
        }
        // 止损价差和止盈价差都需符合最小变动价位
        if (!isStopLossPriceDiffMatchStep || !isStopGainPriceDiffMatchStep) {
            new PbAlertDialog(mActivity)
                    .builder()
                    .setTitle("提示")
                    .setMsg("输入的止损或止盈价差不符合最小变动价位，请重新输入。")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();

            return;
        }

        //更新操作时间
        PbJYDataManager.getInstance().resetOnlineTime();

        String szWTJG = viewHolder.getTradePrice().getText().toString();
        if (szWTJG.isEmpty()) {
            new PbAlertDialog(mActivity)
                    .builder()
                    .setTitle("提示")
                    .setMsg("请输入委托价格")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();

            return;
        }

        String szWTSL = viewHolder.getTradeAmount().getText().toString();
        // Quantity must parse to an integer above zero, so "0" or an empty field is rejected here.
        if (TextUtils.isEmpty(szWTSL) || PbSTD.StringToInt(szWTSL) <= 0) {
            new PbAlertDialog(mActivity)
                    .builder()
                    .setTitle("提示")
                    .setMsg("请输入有效委托数量")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();

            return;
        }

        String wtlx = "";
        String wtlx2 = "";
        // orderKind 100 is buy-open and orderKind 101 is sell-open. Both set the open flag to '0'. Any other orderKind
        // keeps the previous side.
        if (orderKind == 100) {
            orderManager.mMMLB = '0';
            orderManager.mKPBZ = '0';
            wtlx = "确认买入开仓";
            wtlx2 = "买入开仓";
        } else if (orderKind == 101) {
            orderManager.mMMLB = '1';
            orderManager.mKPBZ = '0';
            wtlx = "确认卖出开仓";
            wtlx2 = "卖出开仓";
        }

        // mMMLB, just set from the order kind, chooses which side's price the view holder returns.
        String wtjg = viewHolder.getPriceEditContent(orderManager.mMMLB);
        // Modes 0, 1 and 2 are the ones set by the three quote-price keys; for these the resolved
        // price must not be empty, contain "--", or equal the text of -999999999, and the error
        // text depends on mode and side.
        if (orderManager.mSellWTPriceMode == 0 || orderManager.mSellWTPriceMode == 2
                || orderManager.mSellWTPriceMode == 1) {
            if (TextUtils.isEmpty(wtjg) || wtjg.contains("--") || wtjg.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
                String szTipMsg = PbTradeDetailUtils.getTradePriceErrorMsg(orderManager.mSellWTPriceMode, orderManager.mMMLB);

                new PbAlertDialog(mActivity)
                        .builder()
                        .setTitle("提示")
                        .setMsg(szTipMsg)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
                return;
            }
        }

        // The price sent with the order is kept in mWTPrice; the FOK/FAK decoration below changes
        // only the text shown in the dialog.
        orderManager.mWTPrice = wtjg;
        //如果市价有值且委托价格是"市价"下单，则把市价价格赋值给委托价格
        if (orderManager.mSJPrice != null && !orderManager.mSJPrice.isEmpty()
                && orderManager.mWTPrice.equalsIgnoreCase("市价")) {
            orderManager.mWTPrice = orderManager.mSJPrice;
            wtjg = orderManager.mWTPrice;
        }

        // FOK is tested first, though the FOK and FAK keys never leave both flags on. A price of
        // 3520 with FOK shows as "限价3520 FOK".
        if (orderManager.mbFok) {
            wtjg = String.format("限价%s FOK", wtjg);
        } else if (orderManager.mbFak) {
            wtjg = String.format("限价%s FAK", wtjg);
        }

        // When the confirm-order preference is off, which it is not by default, the order is sent
        // at once and no dialog is built.
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true)) {
            orderManager.requestWT(true, szWTSL, this);
            return;
        }

        // One confirmation dialog is reused: an open one is dismissed and cleared before being
        // filled again, so stale stop values do not carry over.
        if (alertDialog != null) {
            alertDialog.dismiss();
        } else {
            alertDialog = new PbAlertDialog(getActivity()).builder();
        }

        alertDialog.clear();

        // 止损价
        if (!TextUtils.isEmpty(szStopPriceDiff) && PbSTD.StringToValue(szStopPriceDiff) > 0) {
           // The "(浮动)" suffix is added only to the displayed stop-loss text, and only when the
           // stop-loss is not absolute.
           if (!viewHolder.isAbsoluteStopLoss()){
                szStopPriceDiff += "(浮动)";
           }

            alertDialog.setZSJC(szStopPriceDiff);
        } else {
            alertDialog.setZSJC(null);
        }

        // 止盈价
        if (!TextUtils.isEmpty(syStopPriceDiff) && PbSTD.StringToValue(syStopPriceDiff) > 0) {
            alertDialog.setZYJC(syStopPriceDiff);
        } else {
            alertDialog.setZYJC(null);
        }

        alertDialog
                .setTitle("委托确认")
                .setOptionInfo(orderManager.mOptionData.ContractName, orderManager.mOptionData.ExchContractID,
                        wtjg, szWTSL, null)
                .setOptionJYLX(wtlx2 + getTbbzLabel())
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(wtlx, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only the confirm button sends the order; cancelling just closes the
                        // dialog and leaves the fields unchanged.
                        orderManager.requestWT(true, szWTSL, PbTradeZSOrderFragment.this);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /**
     * Single reusable runnable posted by scheduleDRWTUpdate.
     */
    UpdateDRWTRunnable updateDRWTRunnable ;
    /**
     * Refreshes KMSL and the ZJ data and view after order pushes; scheduleDRWTUpdate reuses one
     * instance so repeated pushes collapse into one run.
     */
    class UpdateDRWTRunnable implements Runnable {

        public UpdateDRWTRunnable() {
        }

        public UpdateDRWTRunnable(JSONObject jsonObject, int reqNo) {
            setPending(jsonObject, reqNo);
        }

        /**
         * Replaces the stored push data and request number before each repost.
         */
        public void setPending(JSONObject jsonObject, int reqNo) {
            this.jsonObject = jsonObject;
            this.reqNo = reqNo;
        }

        @Override
        public void run() {
            startRequestKMSLTimer(100);
            orderManager.updateZJData();
            viewHolder.updateZJView(false);
        }

        JSONObject jsonObject;
        int reqNo;
    }

    /**
     * Counts follow-up replies for the current batch; reset at the start of each requestYunZSKC.
     */
    int backCount = 0;
    /**
     * Drains the two queues in step: index 0 of mTradeWTBHArray pairs with index 0 of
     * mTradeWTSLArray, so onDataAllReturn always adds to both together. totalCount is captured
     * before draining, and when the reply count reaches it the progress dialog is closed and one
     * result dialog is shown 100 ms later.
     */
    public void requestYunZSKC() {
        //委托返回后，发送云在手库存命令
        backCount = 0;
        int totalCount = orderManager.mTradeWTBHArray.size();
        while (orderManager.mTradeWTBHArray.size() > 0) {
            String wtbh = orderManager.mTradeWTBHArray.get(0);
            orderManager.mTradeWTBHArray.remove(0);
            String wtsl = orderManager.mTradeWTSLArray.get(0);
            orderManager.mTradeWTSLArray.remove(0);

            orderManager.requestYunZSKC(wtbh, wtsl, viewHolder, new TJDRequestCallback() {
                @Override
                public void onRequestBack(boolean success, String msg) {
                    backCount++;
                    // Only the reply that completes the count decides the dialog: with two orders
                    // it is the second reply's success flag or message that is shown.
                    if (backCount == totalCount) {
                        mBaseHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dissmissProgress();

                                if (success) {
                                    showEntrustAlert("止损单发送成功");
                                } else {
                                    showEntrustAlert(msg);
                                }
                            }
                        }, 100);
                    }
                }
            });
        }
    }

    private void resetOrderStatus() {
        // Clears the FOK and FAK flags in orderManager and redraws both keys, so a new contract or
        // a resume never inherits them.
        orderManager.resetFOKFAKStatus();
        invalidateFAKFOK();
    }

    @Override
    public void onDestroy() {
        // The progress dialog and both timers are stopped before the base teardown so no scheduled
        // task starts against a destroyed page.
        dissmissProgress();
        cancelWTTimer();
        stopRequestKMSLTimer();
        super.onDestroy();
    }

    private void cancelWTTimer() {
        if (mWTtimer != null) {
            mWTtimer.cancel();
            mWTtimer = null;
        }
    }

    /**
     * Watches the contract box. It filters the search adapter while typing, shows or hides the
     * result container by match count, keeps the cursor at the end, and drops the selected
     * contract once its name is edited.
     */
    private class OptionTextWatcher implements TextWatcher
    {
        private PbAutoCompleteTextView contractText;
        /**
         * Text before the current edit, saved in beforeTextChanged and compared in
         * afterTextChanged.
         */
        private String  previousText;

        OptionTextWatcher(PbAutoCompleteTextView contract)
        {
            contractText = contract;
            PbLog.d("OptionTextWatcher:init");
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            boolean sameText = false;
            if (previousText != null && contractText.getText() != null)
            {
                sameText = previousText.equals(contractText.getText().toString());
            }

            // Filtering runs only while the threshold is below 100 (selection sets it to 100) and
            // the text actually changed.
            if (contractText.getThreshold() < 100 && !sameText)
            {
                if(searchAdapter != null)
                {
                    searchAdapter.getFilter().filter(viewHolder.getContractName().getText(), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            PbLog.d(TAG, "onFilterComplete=" + count);
                            // A non-empty result shows the container, fixing its top margin the
                            // first time; zero matches hide it.
                            if (count > 0) {
                                if (viewHolder.searchLayoutTopMargin == 0) {
                                    viewHolder.refreshSearchLayoutMarginTop();
                                }
                                viewHolder.getContractNameContainerActual().setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.getContractNameContainerActual().setVisibility(View.GONE);
                            }
                        }
                    });
                    searchAdapter.notifyDataSetChanged();
                }
            }

            if  (contractText.getText() != null) {
                int length = contractText.getText().length();
                contractText.setSelection(length);
            }
            // Editing a selected name clears the selection: with contract "AB01" chosen, deleting
            // one character leaves "AB0", the lengths differ and the old text equals ContractName,
            // so option data, the global option, FOK/FAK, the KMSL timer and the option views are
            // all reset.
            if (previousText != null && !previousText.isEmpty()
                    && previousText.length() != contractText.length())
            {
                if (orderManager.mOptionCodeInfo != null && orderManager.mOptionData != null && orderManager.mOptionData.ContractName.equals(previousText))
                {
                    orderManager.mOptionCodeInfo = null;
                    orderManager.mOptionData = null;

                    PbGlobalData.getInstance().setCurrentOption(orderManager.mOptionCodeInfo);
                    resetOrderStatus();

                    stopRequestKMSLTimer();

                    viewHolder.clearOptionViews(null, priceKeyBoard, null,null);
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            previousText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // 根据输入内容显示或隐藏清空按钮
            if(s.length() > 0){
                viewHolder.getClearTextBtn().setVisibility(View.VISIBLE);
            }else {
                viewHolder.getClearTextBtn().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects a search item without a list click; message 100003 calls it when exactly one result
     * matches the typed text. It copies code, market, group offset and name into a PbCodeInfo and
     * follows the same path as selectSearchResult, but the price mode and chaoyi flag come from
     * the default-order preferences.
     */
    public void procAutoSetSearchResult(PbStockSearchDataItem item) {
        if (item == null) {
            return;
        }

        // 把item转换成pbcodeinfo对象
        PbCodeInfo codeInfo = new PbCodeInfo();

        codeInfo.ContractID = item.code;
        codeInfo.MarketID = item.market;
        codeInfo.GroupOffset = item.groupOffset;
        codeInfo.ContractName = item.name;

        // Compared before setCurrentOption for the same reason as in selectSearchResult.
        if (isContractChanged(codeInfo)) {
            viewHolder.setTransTypeChecked(201);
        }
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        resetOrderStatus();
        onQuickSearchChanged();

        viewHolder.getContractName().setThreshold(100);//搜索框不在弹出气泡

        // Default price mode from preferences, 0 when unset; it indexes sKjbjTypesSH below, so a
        // stored value must be a valid index.
        orderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        orderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);

        orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode],
                viewHolder.getTradePrice(), priceKeyBoard, viewHolder);

        viewHolder.updateHQView(hqInitialized, "", false, priceKeyBoard);
        orderManager.requestHQPushData(orderManager.mOptionCodeInfo, null);

        hideSearchLayout();
    }

    /**
     * Attaches cursor-to-end watchers and touch handlers to the price and amount fields and
     * creates the price keyboard once, with the market list it holds at that moment.
     */
    private void initKeyboardListeners() {
        EditText tradePrice = viewHolder.getTradePrice();
        viewHolder.getTradePrice().addTextChangedListener(new TradeTextWatcher(viewHolder.getTradePrice(),null));

        //初始委托价格view
        if(priceKeyBoard == null){
            priceKeyBoard = new PbTradeOrderCodePriceKeyBoard(mActivity,true,itemsOnClick, viewHolder.getTradePrice(),true,marketList);
        }

        // Each dismissal clears the cooldown first, so closing the price keyboard always starts a
        // KMSL refresh even inside the 5-second window.
        priceKeyBoard.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearPriceCooldown();
                // 价格键盘关闭后触发刷新
                throttlePriceRefresh();
            }
        });

        priceKeyBoard.setSJListViewItemClick(sjListItemClickListener);

        //委托价格点击事件
        viewHolder.getTradePrice().setOnTouchListener((v, event) -> {
            return onPriceTouch(tradePrice, v, event);
        });

        //委托数量点击事件
        EditText tradeAmount = viewHolder.getTradeAmount();
        viewHolder.getTradeAmount().addTextChangedListener(new TradeTextWatcher(viewHolder.getTradeAmount(),null));
        viewHolder.getTradeAmount().setOnTouchListener((v, event) -> {
            return onCountTouch(tradeAmount, v, event);
        });
    }

    /**
     * Handles a pick from the price keyboard's market-price list. It first switches to mode -1,
     * then either restores the default mode from preferences when the entry is empty or writes the
     * entry and keeps it in mSJPrice, which placeOrder substitutes for "市价".
     */
    private AdapterView.OnItemClickListener sjListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final String strPrice = orderManager.getMCurrentKJBJContent(position);


            updatePriceModeKeyboard(-1);

            if (strPrice.isEmpty()) {
                // 根据默认设置修改报价模式
                orderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
                orderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);

                orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode],
                        viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
            } else {
                orderManager.setPriceEditContent(strPrice, viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                // 市价需要把选择的数值，赋值给市价变量
                orderManager.mSJPrice = strPrice;
            }

            priceKeyBoard.setSJListAdapterSelectIndex(position);
            // Dismissing here also starts the KMSL refresh through the dismiss listener.
            priceKeyBoard.dismiss();
        }
    };

    private boolean onPriceTouch(EditText tradePrice, View v, MotionEvent event) {
        // Without option data the touch is consumed, so the field cannot be edited before a
        // contract is chosen.
        if (orderManager.mOptionData == null)
            return true;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            //隐藏键盘
            tradePrice.setInputType(InputType.TYPE_NULL);
            tradePrice.setHorizontallyScrolling(false);
            tradePrice.setMaxLines(5);
            PbTradeDetailUtils.hideSoftInputMethod(tradePrice, mActivity);

            priceKeyBoard.ResetKeyboard(tradePrice);
            // The market-price list is rebuilt for the current market and trade market code every
            // time the keyboard opens.
            updateMarketSJList(orderManager.mOptionData.MarketID, orderManager.getTradeMarketCode());
            priceKeyBoard.upateKeyboardView();

            // FOK and FAK keys are enabled for modes -1 through 4 and disabled for any other mode.
            if (orderManager.mSellWTPriceMode == -1
                    || orderManager.mSellWTPriceMode == 0
                    || orderManager.mSellWTPriceMode == 1
                    || orderManager.mSellWTPriceMode == 2
                    || orderManager.mSellWTPriceMode == 3
                    || orderManager.mSellWTPriceMode == 4
                    ) {
                priceKeyBoard.setFOKFAKEnabled(true);
            } else {
                priceKeyBoard.setFOKFAKEnabled(false);
            }

            // updatePriceModeKeyboard always clears the chaoyi flag, so for modes 0 to 2 it is
            // saved and restored around the call; the chaoyi key is then disabled when the flag is
            // already on and enabled otherwise.
            if (orderManager.mSellWTPriceMode >= 0 && orderManager.mSellWTPriceMode <= 2) {
                boolean bIsChaoYiUse = orderManager.mbIsChaoYiUse;

                updatePriceModeKeyboard(orderManager.mSellWTPriceMode);
                orderManager.mbIsChaoYiUse = bIsChaoYiUse;
                if (orderManager.mbIsChaoYiUse)
                {
                    if (priceKeyBoard != null)
                        priceKeyBoard.setChaoYiEnable(false);
                } else {
                    if (priceKeyBoard != null)
                        priceKeyBoard.setChaoYiEnable(true);
                }
            }
            priceKeyBoard.setOutsideTouchable(true);
            priceKeyBoard.setFocusable(false);
            priceKeyBoard.showAtLocation((View) ((PbTradeZSOrderViewHolder) viewHolder).findViewById(R.id.rl_zskc_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // Returning false lets the field handle the touch as well after the keyboard is shown.
        return false;
    }

    private boolean onCountTouch(EditText tradeAmount, View v, MotionEvent event) {
        if (orderManager.mOptionData == null)
            return true;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            //隐藏键盘，弹出自定义键盘
            tradeAmount.setInputType(InputType.TYPE_NULL);
            PbTradeDetailUtils.hideSoftInputMethod(tradeAmount, mActivity);

            if (countKeyBoard == null) {
                // Built on first use with "8"; later opens reset it with the view holder's
                // assets-mode flag.
                countKeyBoard = new PbTradeOrderCountKeyBoard("8", mActivity, itemsOnClick, tradeAmount);
            } else {
                countKeyBoard.ResetKeyboard(tradeAmount, viewHolder.getCountKeyboardAssetsModeEnable());
            }

            countKeyBoard.setOutsideTouchable(true);
            countKeyBoard.setFocusable(false);
            countKeyBoard.showAtLocation((View) ((PbTradeZSOrderViewHolder) viewHolder).findViewById(R.id.rl_zskc_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Setting this flag makes the first digit typed after opening replace the current
            // amount.
            orderManager.mbInitInputAmount = true;
        }
        return false;
    }

    private void refreshCountKeyboard() {
        if(countKeyBoard != null){
            // Only a keyboard that was already created is refreshed; before the first count touch
            // there is none.
            countKeyBoard.ResetKeyboard(viewHolder.getTradeAmount(), viewHolder.getCountKeyboardAssetsModeEnable());
        }
    }

    /**
     * Closes only the two search keyboards; the price and count keyboards close themselves.
     */
    private void dismissKeyboards() {
        if (zmKeyBoard != null && zmKeyBoard.isShowing()) {
            zmKeyBoard.dismiss();
        }

        if (digitKeyBoard != null && digitKeyBoard.isShowing()) {
            digitKeyBoard.dismiss();
        }
    }

    public void invalidateFAKFOK() {
        viewHolder.showFAK(orderManager.mbFak, priceKeyBoard);
        viewHolder.showFOK(orderManager.mbFok, priceKeyBoard);
    }

    public boolean isSearchLayoutShowing() {
        return viewHolder.getContractNameContainerActual() != null
                && viewHolder.getContractNameContainerActual().getVisibility() == View.VISIBLE;
    }

    /**
     * Only an open search dropdown is closed; nothing reports whether the back press was handled.
     */
    public void onBackPressed(){
        if (isSearchLayoutShowing()) {
            hideSearchLayout();
        }
    }

    private void hideSearchLayout() {
        viewHolder.getContractNameContainerActual().setVisibility(View.GONE);
        dismissKeyboards();
    }

    /**
     * Handles both search keyboards. Most keys append their label to the contract box, and each
     * setText runs OptionTextWatcher again, so results are filtered on every key.
     */
    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleKeyClick(v, viewHolder.getContractName());
        }

        private void handleKeyClick(View v, EditText contractName) {
            int i = v.getId();
            // 除快速搜索和确认键外，按键时重置字母键盘状态
            if (zmKeyBoard != null
                    && i != R.id.btn_zm_fastsearch
                    && i != R.id.btn_zm_confirm)
            {
                zmKeyBoard.clearWhenReset();
            }

            if (i == R.id.btn_digit_0 ||
                    i == R.id.btn_digit_1 ||
                    i == R.id.btn_digit_2 ||
                    i == R.id.btn_digit_3 ||
                    i == R.id.btn_digit_4 ||
                    i == R.id.btn_digit_5 ||
                    i == R.id.btn_digit_6 ||
                    i == R.id.btn_digit_7 ||
                    i == R.id.btn_digit_8 ||
                    i == R.id.btn_digit_9) {

                String content = ((TextView) v).getText().toString();

                // The label text is appended, or written as-is into an empty box.
                if (contractName.getText().length() == 0) {
                    contractName.setText(content);
                } else {
                    String tempContent = contractName.getText().toString();

                    contractName.setText(tempContent + content);
                }
            } else if (i == R.id.btn_digit_600
                    || i == R.id.btn_digit_601
                    || i == R.id.btn_digit_000
                    || i == R.id.btn_digit_002
                    || i == R.id.btn_digit_300) {
                String content = ((TextView) v).getText().toString();

                if (contractName.getText().length() == 0) {
                    contractName.setText(content);
                } else {
                    String tempContent = contractName.getText().toString();

                    contractName.setText(tempContent + content);
                }
            } else if (i == R.id.btn_digit_confirm) {
                digitKeyBoard.dismiss();
            } else if (i == R.id.pb_next_setting) {
                digitKeyBoard.dismiss();
            } else if (i == R.id.btn_digit_del) {
                // Removes the last character: "AB0" becomes "AB"; an empty box is left alone.
                if (contractName.getText().length() > 0) {
                    String te = contractName.getText().toString();
                    te = te.substring(0, te.length() - 1);
                    contractName.setText(te);
                }
            } else if (i == R.id.btn_digit_back) {

            } else if (i == R.id.btn_digit_ABC) {
                // Switches to the letter keyboard, creating and measuring it on first use; both
                // branches show it anchored to the bottom of rl_zskc_parent.
                digitKeyBoard.dismiss();

                if (zmKeyBoard == null) {
                    zmKeyBoard = new PbNewQHStockZMKeyBoard(
                            mActivity, keyboardClickListener, contractName, false, R.layout.pb_qh_contract_name_search_zm_keyboard);
                    keyboardHeight = measureKeyboardHeight(zmKeyBoard);

                    zmKeyBoard.setOutsideTouchable(true);
                    zmKeyBoard.setFocusable(false);
                    zmKeyBoard.showAtLocation(
                            (View) (viewHolder).findViewById(R.id.rl_zskc_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    zmKeyBoard.ResetKeyboard(contractName);
                    zmKeyBoard.setOutsideTouchable(true);
                    zmKeyBoard.setFocusable(false);
                    zmKeyBoard.showAtLocation(
                            (View) (viewHolder).findViewById(R.id.rl_zskc_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else if (i == R.id.btn_digit_clear) {
                if (contractName.getText().length() > 0) {
                    contractName.setText("");
                }
            } else if (i == R.id.btn_sz_0
                    || i == R.id.btn_sz_1
                    || i == R.id.btn_sz_2
                    || i == R.id.btn_sz_3
                    || i == R.id.btn_sz_4
                    || i == R.id.btn_sz_5
                    || i == R.id.btn_sz_6
                    || i == R.id.btn_sz_7
                    || i == R.id.btn_sz_8
                    || i == R.id.btn_sz_9
                    ) {
                String content = ((Button) v).getText().toString();

                if (contractName.getText().length() == 0) {
                    contractName.setText(content);
                } else {
                    String tempContent = contractName.getText().toString();

                    contractName.setText(tempContent + content);
                }
            } else if (i == R.id.btn_sz_gan) {
                if (contractName.getText().length() == 0) {
                    contractName.setText("-");
                } else {
                    String tempContent = contractName.getText().toString();

                    contractName.setText(tempContent + "-");
                }
            } else if (i == R.id.btn_zm_a || i == R.id.btn_zm_b || i == R.id.btn_zm_c
                    || i == R.id.btn_zm_d || i == R.id.btn_zm_e || i == R.id.btn_zm_f
                    || i == R.id.btn_zm_g || i == R.id.btn_zm_h || i == R.id.btn_zm_i
                    || i == R.id.btn_zm_j || i == R.id.btn_zm_k || i == R.id.btn_zm_l
                    || i == R.id.btn_zm_m || i == R.id.btn_zm_n || i == R.id.btn_zm_o
                    || i == R.id.btn_zm_p || i == R.id.btn_zm_q || i == R.id.btn_zm_r
                    || i == R.id.btn_zm_s || i == R.id.btn_zm_t || i == R.id.btn_zm_u
                    || i == R.id.btn_zm_v || i == R.id.btn_zm_w || i == R.id.btn_zm_x
                    || i == R.id.btn_zm_y || i == R.id.btn_zm_z) {
                String content = ((Button) v).getText().toString();

                if (contractName.getText().length() == 0) {
                    contractName.setText(content);
                } else {
                    String tempContent = contractName.getText().toString();

                    contractName.setText(tempContent + content);
                }
            } else if (i == R.id.btn_zm_space) {
                if (contractName.getText().length() == 0) {
                    contractName.setText(" ");
                } else {
                    String tempContent = contractName.getText().toString();

                    contractName.setText(tempContent + " ");
                }
            } else if (i == R.id.btn_zm_fastsearch) {
                // Runs UI command 802313 with an empty intent, flags the fast search and closes
                // the dropdown; the flag is cleared on the next resume.
                Intent searchIntent = new Intent();

                PbUICommand command = new PbUICommand(802313, mActivity, searchIntent, false);
                PbUIManager.getInstance().execUICommand(command);
                fastSearchFlag = true;

                hideSearchLayout();
            } else if (i == R.id.btn_zm_123) {
                // Switches to the digit keyboard, creating it on first use, anchored the same way
                // as the letter keyboard.
                zmKeyBoard.dismiss();

                if (digitKeyBoard == null) {
                    digitKeyBoard = new PbNewStockDigitKeyBoard(mActivity, keyboardClickListener, contractName);

                    digitKeyBoard.setOutsideTouchable(true);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation(
                            (View) (viewHolder).findViewById(R.id.rl_zskc_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    digitKeyBoard.ResetKeyboard(contractName);
                    digitKeyBoard.setOutsideTouchable(true);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation(
                            (View) (viewHolder).findViewById(R.id.rl_zskc_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else if (i == R.id.btn_zm_confirm) {
                // Confirm picks the first result; selectSearchResult returns at once when the list
                // is empty.
                selectSearchResult(0);
            }
        }
    };

    /**
     * Shared by the price and count keyboards; each key id edits the price or amount field or
     * toggles a keyboard option.
     */
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.btn_price_1 || i == R.id.btn_price_2 || i == R.id.btn_price_3
                    || i == R.id.btn_price_4 || i == R.id.btn_price_5 || i == R.id.btn_price_6
                    || i == R.id.btn_price_7 || i == R.id.btn_price_8 || i == R.id.btn_price_9
                    || i == R.id.btn_price_0) {
                String content = ((TextView) v).getText().toString();
                // Digits append only to a non-empty manual limit price without the chaoyi flag;
                // otherwise they replace the text. With a quote mode showing, "5" gives "5", then
                // "2" gives "52".
                if (viewHolder.getTradePrice().getText().length() != 0
                        && orderManager.mSellWTPriceMode == -1
                        && !orderManager.mbIsChaoYiUse) {
                    if (content != null) {
                        String tempContent = viewHolder.getTradePrice().getText().toString() + content;
                        viewHolder.getTradePrice().setText(tempContent);
                    }
                } else {
                    viewHolder.getTradePrice().setText(content);
                }
                updatePriceModeKeyboard(-1);
                orderManager.mSellWTPriceMode = -1;
                if (priceKeyBoard != null) {
                    priceKeyBoard.setFOKFAKEnabled(true);
                    priceKeyBoard.setSJListAdapterSelectIndex(-1);
                }
                // Typing a price digit enables FOK/FAK, clears the market-list selection and
                // enables the price step buttons.
                viewHolder.setPriceAddAndMinusBtnEnable(true);
            } else if (i == R.id.btn_count_1 || i == R.id.btn_count_2 || i == R.id.btn_count_3
                    || i == R.id.btn_count_4 || i == R.id.btn_count_5 || i == R.id.btn_count_6
                    || i == R.id.btn_count_7 || i == R.id.btn_count_8 || i == R.id.btn_count_9
                    || i == R.id.btn_count_0 || i == R.id.btn_count_00) {
                String content = ((TextView) v).getText().toString();
                String currentAmount = viewHolder.getTradeAmount().getText().toString();
                String prefix = "";
                // 首次输入数量时覆盖原有数量
                if (!orderManager.mbInitInputAmount && PbSTD.StringToInt(currentAmount) != 0) {
                    prefix = currentAmount;
                } else {
                    orderManager.mbInitInputAmount = false;
                }
                viewHolder.getTradeAmount().setText(prefix + content);
                viewHolder.setAmountAddAndMinusBtnEnable(true);
            } else if (i == R.id.btn_price_point) {
                String content = ((TextView) v).getText().toString();
                // The point key follows the same append-or-replace rule, so on a quote mode it
                // leaves just ".".
                if (viewHolder.getTradePrice().getText().length() != 0
                        && orderManager.mSellWTPriceMode == -1
                        && !orderManager.mbIsChaoYiUse) {
                    if (content != null) {
                        String tempContent = viewHolder.getTradePrice().getText().toString() + content;
                        viewHolder.getTradePrice().setText(tempContent);
                    }
                } else {
                    viewHolder.getTradePrice().setText(content);
                }
                updatePriceModeKeyboard(-1);
                orderManager.mSellWTPriceMode = -1;
            } else if (i == R.id.btn_price_del) {
                // In manual mode one character is removed; in any quote or chaoyi state the whole
                // field is cleared.
                if (orderManager.mSellWTPriceMode == -1 && !orderManager.mbIsChaoYiUse) {
                    if (viewHolder.getTradePrice().getText().length() > 0) {
                        String te = viewHolder.getTradePrice().getText().toString();
                        te = te.substring(0, te.length() - 1);
                        viewHolder.getTradePrice().setText(te);
                    }
                } else {
                    viewHolder.getTradePrice().setText("");
                }
                updatePriceModeKeyboard(-1);
                orderManager.mSellWTPriceMode = -1;
            } else if (i == R.id.btn_count_del) {
                orderManager.mbInitInputAmount = false;
                if (viewHolder.getTradeAmount().getText().length() > 0) {
                    String te = viewHolder.getTradeAmount().getText().toString();
                    te = te.substring(0, te.length() - 1);
                    viewHolder.getTradeAmount().setText(te);
                }
            } else if (i == R.id.btn_price_wc) {
                priceKeyBoard.dismiss();
            } else if (i == R.id.btn_count_wc) {
                orderManager.mbInitInputAmount = false;
                countKeyBoard.dismiss();
            } else if (i == R.id.btn_count_first || i == R.id.btn_count_second
                    || i == R.id.btn_count_third || i == R.id.btn_count_fourth) {
                orderManager.mbInitInputAmount = false;
                // Quick-count keys take an amount from the count keyboard, based on the key and
                // the current KMSL array.
                String strCount = String.valueOf(countKeyBoard.getKeyboardOrderCount(i, orderManager.mKMSL));
                viewHolder.getTradeAmount().setText(strCount);
            } else if (i == R.id.btn_price_duishoujia) {
                // Each of the three quote keys sets mode 0, 1 or 2, which enables the chaoyi key,
                // and writes the matching sKjbjTypesSH entry.
                updatePriceModeKeyboard(0);
                orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[0],
                        viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
            } else if (i == R.id.btn_price_zuixinjia) {
                updatePriceModeKeyboard(1);
                orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[1],
                        viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
            } else if (i == R.id.btn_price_guadanjia) {
                updatePriceModeKeyboard(2);
                orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[2],
                        viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
            } else if (i == R.id.btn_price_chaojia) {
                // In this file the chaoyi key is enabled only while the mode is 0 to 2, so the
                // mode used as an index here is one of those.
                if (priceKeyBoard.getChaoYiEnable()) {
                    if (!orderManager.mbIsChaoYiUse) {
                        orderManager.mbIsChaoYiUse = true;
                    }
                    String priceType = PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode];
                    orderManager.setPriceEditContent(priceType,
                            viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                }
            } else if (i == R.id.pb_key_fok) {
                // FOK and FAK are mutually exclusive: switching one on turns the other off and
                // redraws it, while switching one off leaves the other unchanged.
                if (orderManager.mbFok) {
                    orderManager.mbFok = false;
                } else {
                    orderManager.mbFok = true;
                    orderManager.mbFak = false;
                    viewHolder.showFAK(orderManager.mbFak, priceKeyBoard);
                }
                viewHolder.showFOK(orderManager.mbFok, priceKeyBoard);
            } else if (i == R.id.pb_key_fak) {
                if (orderManager.mbFak) {
                    orderManager.mbFak = false;
                } else {
                    orderManager.mbFak = true;
                    orderManager.mbFok = false;
                    viewHolder.showFOK(orderManager.mbFok, priceKeyBoard);
                }
                viewHolder.showFAK(orderManager.mbFak, priceKeyBoard);
            } else if (i == R.id.pb_price_next_setting) {
                priceKeyBoard.dismiss();
            } else if (i == R.id.pb_next_setting) {
                orderManager.mbInitInputAmount = false;
                countKeyBoard.dismiss();
            } else if (i == R.id.btn_count_jia) {
                orderManager.mbInitInputAmount = false;
                if (orderManager.mOptionData == null)
                    return;

                // Unlike the on-screen buttons, an empty field is not treated as "0" here, so the
                // keyboard's plus key does nothing on an empty amount.
                String strCount = viewHolder.getTradeAmount().getText().toString();
                if (strCount.length() > 0) {
                    int nCount;
                    try {
                        nCount = Integer.parseInt(strCount);
                    } catch (Exception e) {
                        nCount = (int) Double.parseDouble(strCount);
                    }
                    nCount += orderManager.mAmountChangeNum;
                    viewHolder.getTradeAmount().setText(String.valueOf(nCount));
                }
            } else if (i == R.id.btn_price_jia) {
                if (orderManager.mOptionData == null)
                    return;

                String strTemp;
                if (orderManager.mSellWTPriceMode == -1 && !orderManager.mbIsChaoYiUse) {
                    strTemp = viewHolder.getTradePrice().getText().toString();
                } else {
                    strTemp = viewHolder.getPriceEditContent('1', true);
                    if (strTemp.isEmpty()) {
                        Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Same stepping as the add-price button, but no KMSL refresh is started here; the
                // keyboard's dismissal starts it later.
                viewHolder.getTradePrice().setText(PbViewTools.getPriceByStep(strTemp, orderManager.mMinPriceStep,
                        true, orderManager.mPriceDotLen));
                orderManager.mSellWTPriceMode = -1;
                updatePriceModeKeyboard(-1);
            } else if (i == R.id.btn_price_jian) {
                if (orderManager.mOptionData == null)
                    return;

                String strTemp;
                if (orderManager.mSellWTPriceMode == -1 && !orderManager.mbIsChaoYiUse) {
                    strTemp = viewHolder.getTradePrice().getText().toString();
                } else {
                    strTemp = viewHolder.getPriceEditContent('0', false);
                    if (strTemp.isEmpty()) {
                        Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                viewHolder.getTradePrice().setText(PbViewTools.getPriceByStep(strTemp, orderManager.mMinPriceStep,
                        false, orderManager.mPriceDotLen));
                orderManager.mSellWTPriceMode = -1;
                updatePriceModeKeyboard(-1);
            } else if (i == R.id.btn_count_jian) {
                orderManager.mbInitInputAmount = false;
                if (orderManager.mOptionData == null)
                    return;

                // Same clamping as the reduce button: "3" with a change of 5 becomes "0", and a
                // negative amount is reset to "0".
                String strCount = viewHolder.getTradeAmount().getText().toString();
                if (strCount.length() > 0) {
                    int nCount;
                    try {
                        nCount = Integer.parseInt(strCount);
                    } catch (Exception e) {
                        nCount = (int) Double.parseDouble(strCount);
                    }
                    if (nCount < 0) {
                        viewHolder.getTradeAmount().setText("0");
                        return;
                    }
                    nCount -= orderManager.mAmountChangeNum;
                    if (nCount < 0) {
                        nCount = 0;
                    }
                    viewHolder.getTradeAmount().setText(String.valueOf(nCount));
                }
            } else if (i == R.id.pb_key_sj) {
                priceKeyBoard.setXianJiaSelected(priceKeyBoard.getXj(), false);
                priceKeyBoard.setXianJiaSelected(priceKeyBoard.getSj(), true);
                // Switches the keyboard to market-price type 111. With exactly one market entry it
                // is applied at once, as in the list click, and the keyboard closes; otherwise the
                // list stays open.
                priceKeyBoard.setCurrentPriceType(111);
                priceKeyBoard.upateKeyboardView();
                ArrayList<String> sjDataList = priceKeyBoard.getSjDataList();
                if (sjDataList != null && sjDataList.size() == 1) {
                    String strPrice = orderManager.getMCurrentKJBJContent(0);
                    updatePriceModeKeyboard(orderManager.mSellWTPriceMode);
                    if (strPrice.isEmpty()) {
                        // 根据默认设置修改报价模式
                        orderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
                        orderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
                        orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode],
                                viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                    } else {
                        orderManager.setPriceEditContent(strPrice, viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                        // 市价需要把选择的数值，赋值给市价变量
                        orderManager.mSJPrice = strPrice;
                    }
                    priceKeyBoard.dismiss();
                } else {
                    updatePriceModeKeyboard(orderManager.mSellWTPriceMode);
                }
            } else if (i == R.id.pb_key_xj) {
                priceKeyBoard.setXianJiaSelected(priceKeyBoard.getXj(), true);
                priceKeyBoard.setXianJiaSelected(priceKeyBoard.getSj(), false);
                // Switches the keyboard back to limit-price type 110 without changing the field
                // text.
                priceKeyBoard.setCurrentPriceType(110);
                priceKeyBoard.upateKeyboardView();
            } else if (i == R.id.btn_price_zhengfu) {
                if (orderManager.mOptionData == null)
                    return;
                // The sign toggle works only for a manual limit price: "" becomes "-", "-12"
                // becomes "12" and "12" becomes "-12".
                if (orderManager.mSellWTPriceMode != -1)
                    return;

                // 切换价格正负号
                String strPrice = viewHolder.getTradePrice().getText().toString();
                String result;
                if (TextUtils.isEmpty(strPrice)) {
                    result = "-";
                } else if (strPrice.startsWith("-")) {
                    result = strPrice.substring(1);
                } else {
                    result = "-" + strPrice;
                }
                viewHolder.getTradePrice().setText(result);
            }
        }
    };

    /**
     * Keeps the cursor at the end of a field after every change; the second constructor argument
     * is not stored.
     */
    public static class TradeTextWatcher implements TextWatcher {

        private EditText price;

        public TradeTextWatcher(EditText editText, TextView textView) {
            super();
            this.price = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int selectIndex = price.getText().length();
            price.setSelection(selectIndex);
        }
    }

    private boolean isTaoBaoConfirmEnabled() {
        // Reads the "ISQHTaoBaoConfirm" preference, false when unset.
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "ISQHTaoBaoConfirm", false);
    }

    private void onContractSearchChanged() {
        // Both search paths reset the tbbz value to '1', which mapTbbzToLabel shows as no suffix,
        // then reload the option data.
        orderManager.mTbbz = String.valueOf('1');

        PbLog.d("TaoBao", "contract search data change  set contract tbbz:" + orderManager.mTbbz);
        updateOptionData(false);
    }

    private void onQuickSearchChanged() {
        orderManager.mTbbz = String.valueOf('1');

        PbLog.d("TaoBao", "quick search data change  set contract tbbz:" + orderManager.mTbbz);

        updateOptionData(false);
    }

    /**
     * Loads quotes and price settings for the globally selected option. Every caller in this file
     * passes false, which also reloads the entrust price mode, surplus setting and price text.
     */
    public void updateOptionData(boolean afterResume) {
        // With no global option, the contract already held by orderManager is kept.
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            orderManager.mOptionCodeInfo = PbGlobalData.getInstance().getCurrentOption();
        }

        if (orderManager.mOptionCodeInfo != null) {
            // A contract whose attribute is not the normal stock type is dropped and the method
            // returns before any price or quote setup, leaving mOptionData as it was.
            if (PbHQDefine.STOCK_ATTR.STOCK_NORMAL != PbDataTools.getStockAttr("", orderManager.mOptionCodeInfo.ContractID)) {
                orderManager.mOptionCodeInfo = null;
                return;
            }
        }

        if (!afterResume) {
            orderManager.getSellEntrustPriceMode();
            orderManager.getIsSurplus();
            orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode],
                    viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
        }

        if (orderManager.mOptionCodeInfo != null && !afterResume) {
            PbStockRecord stockRecord = new PbStockRecord();

            // Cached quote data becomes the option data and a push subscription follows; without
            // cached data the manager builds the stock data from the code info instead.
            if (orderManager.getQHStockHQData(stockRecord, orderManager.mOptionCodeInfo, false)) {
                orderManager.mOptionData = stockRecord;
                orderManager.requestHQPushData(orderManager.mOptionCodeInfo, null);
            } else {
                orderManager.setStockData(orderManager.mOptionCodeInfo);
            }

            orderManager.refreshDWBZJ();
            // Clearing the cooldown first makes the KMSL refresh for the new contract run even
            // within 5 seconds of an earlier one.
            clearPriceCooldown();
            throttlePriceRefresh();

            PbGlobalData.getInstance().saveRecentBrowerContract(orderManager.mOptionData);
        }
    }

    /**
     * Sets the price mode and enables the chaoyi key only for modes 0 to 2; mode -1 or 3 disables
     * it. The chaoyi flag is always cleared, so callers that need it keep and restore it
     * themselves.
     */
    private void updatePriceModeKeyboard(int mode) {
        orderManager.mSellWTPriceMode = mode;
        if (mode > -1 && mode < 3) {
            if (priceKeyBoard != null) {
                priceKeyBoard.setChaoYiEnable(true);
            }
        } else {
            if (priceKeyBoard != null) {
                priceKeyBoard.setChaoYiEnable(false);
            }
        }

        orderManager.mbIsChaoYiUse = false;
    }

    protected void dissmissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            // Nulling the field makes the next showProgress build a fresh dialog on whatever
            // activity is on top then.
            progressDialog = null;
        }
    }

    public Timer mWTtimer = null;

    /**
     * Restarts the order-reply countdown. After getWtTimeout() seconds the timer posts a check 500
     * ms later to the base handler; with a timeout of 30 the check runs at 30.5 s. It is restarted
     * by showProgress and by every tracked 6021 reply.
     */
    public void resetWTTimer() {
        if (mWTtimer != null) {
            mWTtimer.cancel();
        }
        mWTtimer = null;
        PbLog.d(TAG, "reset wt timer");
        mWTtimer = new Timer();
        mWTtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mBaseHandler != null) {
                    mBaseHandler.postDelayed(() -> onWTTimeout(), 500);
                }
            }

            private void onWTTimeout() {
                // The check does nothing once the activity is gone or finishing; otherwise it
                // closes the progress dialog and, if no reply has been flagged, dispatches net
                // message -1 with this page's ids and the current connection's cid.
                if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    dissmissProgress();
                    if (!orderManager.mIsWTBack) {
                        int currentCID = PbJYDataManager.getInstance().getCurrentTradeData().cid;
                        ((PbHandler) mBaseHandler).dispatchNetMsg(-1, mOwner, mReceiver, currentCID);
                    }
                }
            }
        }, PbTradeConfigJson.getInstance().getWtTimeout()* 1000);
    }

    /**
     * Marks the order as unanswered, shows a non-cancelable loading dialog on the top activity and
     * starts the reply timeout.
     */
    public void showProgress() {
        dissmissProgress();
        orderManager.mIsWTBack = false;
        if (progressDialog == null) {
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
        resetWTTimer();
    }

    private void refreshOptionAfterResume() {
        orderManager.updateOptionDataForResume(viewHolder);
        // The fast-search flag is cleared once the option has been refreshed after returning.
        fastSearchFlag = false;
    }

    public void updateAllView() {
        orderManager.updateZJData();
        viewHolder.updateZJView(false);

        // updateHQView receives true while the confirmation dialog is showing or the page is
        // active, and false otherwise.
        if (alertDialog != null && alertDialog.isShowing() || isActive) {
                viewHolder.updateHQView(hqInitialized, "", true, priceKeyBoard);
        } else {
                viewHolder.updateHQView(hqInitialized, "", false, priceKeyBoard);
        }
        viewHolder.updateKMSLView(orderManager.mKMSL);
    }

    @Override
    public void onDataRepReturn(JSONObject response, int requestCode, int lenght, int hqLocalCode, int hqReturnCode, int responseCode, int positionStr) {

    }

    /**
     * Shows field "2" of the response, or "发送数据超时" when there is no response or no such field.
     */
    @Override
    public void onDataTimeOut(JSONObject response, int requestCode,
                              int packetType, int hqLocalCode, int hqReturnCode,
                              int positionStr, int totalPacketCount) {
        String msg = null;
        if (response != null){
            msg = response.getAsString("2");
        }
        if(msg == null){
            msg = "发送数据超时";
        }
        new PbAlertDialog(mActivity).builder().setTitle("提示")
                .setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    @Override
    public void onModuleCurrentStatus(Bundle currentStatusMessage, JSONObject responseMessage, int packetType, int requestCode, int hqLocalCode,
                                      int hqReturnCode, int positionStr, int totalPacketCount) {
        if (currentStatusMessage == null) {
            return;
        }

        int status = currentStatusMessage.getInt("status", 0);
        // For packet type 90000 only status 20 acts, renewing the quote push for the current
        // option; every other status is ignored and no dialog is shown.
        if (packetType == 90000) {
            if (status == 20) {
                orderManager.requestHQPushData(orderManager.mOptionCodeInfo, null);
            }

            return;
        }

        if (null == responseMessage) {
            return;
        }
        // For any other packet type, field "2" of the response is shown as the dialog message.
        String errorMsg = responseMessage.getAsString("2");

        new PbAlertDialog(mActivity).builder().setTitle("提示")
                .setMsg(errorMsg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    @Override
    public boolean onPreProcessMsg(JSONObject response, int packetType, int requestCode, int hqLocalCode,
                                   int hqReturnCode, int positionStr, int totalPacketCount) {
        // Returns true for every message without inspecting it.
        return true;
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject response, int packetType,
                                   int requestCode, int hqLocalCode, int hqReturnCode,
                                   int positionStr, int totalPacketCount) {
        switch (msg.what)
        {
            // A market-price type delivered in "sjlx" is applied like a list pick: an empty value
            // restores the default mode, any other value is written and kept in mSJPrice, and a
            // throttled KMSL refresh follows.
            case 100010:
                updatePriceModeKeyboard(-1);

                final String strPrice = msg.getData().getString("sjlx");
                if (strPrice.isEmpty()) {
                    // 根据默认设置修改报价模式
                    orderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
                    orderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);

                    orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode],
                            viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                } else {
                    orderManager.setPriceEditContent(strPrice, viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                    // 市价需要把选择的数值，赋值给市价变量
                    orderManager.mSJPrice = strPrice;
                }

                throttlePriceRefresh();
                break;
            case 100003:
                // 搜索结果只有一条且与输入内容完全匹配时，自动选中该合约
                if (orderManager.mSearchResultList.size() != 1) {
                    break;
                }

                PbStockSearchDataItem item = orderManager.mSearchResultList.get(0);

                if (null == item) {
                    break;
                }

                String contentCode = viewHolder.getContractName().getText().toString();
                if (!contentCode.equalsIgnoreCase(item.name) && !contentCode.equalsIgnoreCase(item.extcode)
                        && !contentCode.equalsIgnoreCase(item.code) && !contentCode.equalsIgnoreCase(item.quanPin)
                        && !contentCode.equalsIgnoreCase(item.jianpin)) {
                    break;
                }

                procAutoSetSearchResult(item);

                break;
            default:
                break;
        }
    }

    @Override
    public void onDataAllReturn(JSONObject results, int packetType,
                                int requestCode, int hqLocalCode, int hqReturnCode,
                                int positionStr, int totalPacketCount) {
        if (results == null) {
            return;
        }

        // Status code from field "1"; a negative value marks a failed reply in both 6021 branches.
        int statusCode = PbSTD.StringToInt(results.getAsString("1"));
        // KMSL replies: the first data row's field "250" goes into the mKMSL slot whose request
        // code in mRequestCode[6] to [9] equals positionStr. An unmatched reply changes no slot,
        // but the view is still redrawn.
        if (hqLocalCode == 6044) {
            JSONArray result_array = (JSONArray) results.get("data");

            if (null == result_array || 0 >= result_array.size()) {
                return;
            }

            JSONObject data = (JSONObject) result_array.get(0);
            if (orderManager.mRequestCode[6] == positionStr) {
                orderManager.mKMSL[0] = (int) PbSTD.StringToValue(data.getAsString("250"));
            } else if (orderManager.mRequestCode[7] == positionStr) {
                orderManager.mKMSL[1] = (int) PbSTD.StringToValue(data.getAsString("250"));
            } else if (orderManager.mRequestCode[8] == positionStr) {
                orderManager.mKMSL[2] = (int) PbSTD.StringToValue(data.getAsString("250"));
            } else if (orderManager.mRequestCode[9] == positionStr) {
                orderManager.mKMSL[3] = (int) PbSTD.StringToValue(data.getAsString("250"));
            }

            viewHolder.updateKMSLView(orderManager.mKMSL);
        } else if (hqLocalCode == 6021 && positionStr == orderManager.mRequestCode[5]) {
            orderManager.mIsWTBack = true;
            if(statusCode < 0)
            {
                dissmissProgress();
                // 错误消息弹框添加
                showEntrustMessage(results.getAsString("2"));
            } else {
                JSONArray result_array = (JSONArray) results.get("data");

                if (null != result_array && 0 < result_array.size()) {
                    JSONObject data = (JSONObject) result_array.get(0);

                    if (null != data) {
                        String weituoCode = data.getAsString("65");
                        orderManager.mTradeWTBHArray.add(weituoCode);
                        orderManager.mTradeWTSLArray.add(orderManager.mCurrentWTSL);
                    }
                }
            }

            if (orderManager.mIsWTBack && orderManager.mTradeWTBHArray.size() > 0) {
                requestYunZSKC();
            }
        } else if (hqLocalCode == 6021) {
            String currentWTSL = "";
            if (orderManager.mWTRequestCodeArray.size() > 0 && orderManager.mWTRequestCodeArray.containsKey(positionStr)) {
                resetWTTimer();
                currentWTSL = orderManager.mWTRequestCodeArray.get(positionStr);
                orderManager.mWTRequestCodeArray.remove(Integer.valueOf(positionStr));

                if (orderManager.mWTRequestCodeArray.size() == 0) {
                    orderManager.mIsWTBack = true;
                    ToastUtils.showToast("委托已发送");
                }

                PbLog.d("CDLOG", " all close wt code array size:" + orderManager.mWTRequestCodeArray.size());
            }
            // A failed reply ends the wait at once and shows its message, defaulting to "委托失败".
            if(statusCode < 0){
                orderManager.mIsWTBack = true;
                dissmissProgress();

                String message = results.getAsString("2");
                if (message == null || message.isEmpty()) {
                    message = "委托失败";
                }
                Log.d("CDLOG"," wt error:"+message);
                showEntrustMessage(message);
                return;
            }
            JSONArray result_array = (JSONArray) results.get("data");
            if (null != result_array && 0 < result_array.size()) {
                JSONObject data = (JSONObject) result_array.get(0);
                String weituoCode = data.getAsString("65");
                orderManager.mTradeWTBHArray.add(weituoCode);
                // The quantity stored for this request is queued next to the order number; an
                // untracked reply queues an empty quantity.
                orderManager.mTradeWTSLArray.add(currentWTSL);
            }

            if (orderManager.mIsWTBack && orderManager.mTradeWTBHArray.size() > 0) {
                requestYunZSKC();
            }
        }
    }

    @Override
    public void onDataPush(JSONObject pushData, int locationCode, int requestCode, int responseCode, int hqLocalCode, int hqReturnCode, int positionStr) {
        // Pushes are ignored until a trade connection exists, and only those with location code
        // 90002 are handled.
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }

        if (locationCode == 90002) {
            switch (responseCode) {
                case 56014:
                    PbLog.d(TAG,"Func_Push_CCGX:"+pushData.toString());
                    // This push also refreshes KMSL, then falls through to the ZJ refresh shared
                    // with 56019 and 6012.
                    startRequestKMSLTimer(100);
                    // fall through
                case 56019:
                case 6012: {
                    orderManager.updateZJData();
                    viewHolder.updateZJView(false);
                    break;
                }

                case 56004: {
                    // For this push only type values 1, 3 and 5 in field "223" refresh the ZJ
                    // data; other values are ignored.
                    int leixing = PbSTD.StringToInt(pushData.getAsString("223"));
                    if (leixing == 1) {
                        orderManager.updateZJData();
                        viewHolder.updateZJView(false);

                    } else if (leixing == 3) {
                        PbLog.d(TAG, "Func_Push_WTHB:" + pushData.toString());
                        orderManager.updateZJData();
                        viewHolder.updateZJView(false);
                    }else if (leixing == 5)
                    {
                        orderManager.updateZJData();
                        viewHolder.updateZJView(false);
                    }
                    break;
                }
                case 56006: {
                    PbLog.d(TAG, "Func_Push_CJHB:" + pushData.toString());

                    PbBaseActivity activity = (PbBaseActivity) mActivity;

                    startRequestKMSLTimer(100);
                    orderManager.updateZJData();
                    viewHolder.updateZJView(false);

                    break;
                }
                case 56005: {
                    PbLog.d(TAG, "Func_Push_WTHB:" + pushData.toString());
                    // These pushes are coalesced rather than handled one by one.
                    scheduleDRWTUpdate(pushData, requestCode);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private void loadJyhbFdtsConfig() {
        // Default is true when the preference key is absent.
        jyhbFdtsEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
    }

    /**
     * Debounces order pushes: the one runnable is removed before it is posted again, so a burst of
     * pushes within 500 ms produces a single refresh 500 ms after the last one.
     */
    private void scheduleDRWTUpdate(JSONObject jsonObject, int reqNo) {
        if(mBaseHandler != null){
            if(updateDRWTRunnable == null) {
                updateDRWTRunnable = new UpdateDRWTRunnable();
            }
            mBaseHandler.removeCallbacks(updateDRWTRunnable);
            updateDRWTRunnable.setPending(jsonObject,reqNo);
            mBaseHandler.postDelayed(updateDRWTRunnable, 500);
        }
    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codesAll, int requestCode, int chCode, int errorCode, JSONObject responseMessage) {
        // A push without a code list is ignored; otherwise the quote refresh runs on the UI
        // thread.
        if (codesAll == null) {
            return;
        }

        runOnUiThread(() -> {
            refreshOptionHQ();
        });
    }

    @Override
    public void onHQDataPush(int requestCode, int quotationCommand, int postionCode, int dataType, JSONObject responseMessage) {
        runOnUiThread(() -> {
            clearPricesOnPush(postionCode);
        });
    }

    private void clearPricesOnPush(int pushCode) {
        // Only position code 17 clears the displayed prices; any other code leaves them untouched.
        boolean pricesChanged = pushCode == 17;
        if (pricesChanged) {
            viewHolder.clearPrices();
        }
    }

    private void refreshOptionHQ() {
        PbStockRecord stockFutureData = new PbStockRecord();
        // mOptionData is replaced and the view redrawn only when cached quote data exists for the
        // current option; otherwise both stay as they were.
        if (orderManager.mOptionCodeInfo != null && orderManager.getQHStockHQData(stockFutureData, orderManager.mOptionCodeInfo, false)) {
            orderManager.mOptionData = stockFutureData;
            viewHolder.updateHQView(hqInitialized, "", true, priceKeyBoard);
        }
    }

    private void showEntrustAlert(String text) {
        // A new dialog is built on every call, so two results shown in a row appear as two
        // dialogs.
        new PbAlertDialog(mActivity).builder()
                .setTitle("委托")
                .setMsg(text)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    private PbAlertDialog entrustAlertDialog = null;

    /**
     * Reuses one dialog: while it is showing only its message is replaced, so repeated errors do
     * not stack.
     */
    private void showEntrustMessage(String text) {
        if (entrustAlertDialog == null) {
            entrustAlertDialog = new PbAlertDialog(mActivity).builder();
        }

        if (entrustAlertDialog.isShowing()) {
            entrustAlertDialog.setMsg(text);
        } else {
            entrustAlertDialog.setTitle("委托")
                    .setMsg(text)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Returns true for a null code, a null contract id or no current global option; false only
     * when both contract id and market id match. The same code on a different market counts as
     * changed.
     */
    private boolean isContractChanged(PbCodeInfo codeInfo) {
        boolean changed = true;
        if (codeInfo != null && codeInfo.ContractID != null) {
            PbCodeInfo currentOption = PbGlobalData.getInstance().getCurrentOption();
            if (currentOption != null && currentOption.ContractID != null
                    && currentOption.ContractID.equals(codeInfo.ContractID) && currentOption.MarketID == codeInfo.MarketID) {
                changed = false;
            }
        }
        return changed;
    }

    private void updateMarketSJList(int marketId, String tradeMarketCode) {
        // Rebuilds the market-price list for this market and trade market code and keeps it in
        // marketList.
        priceKeyBoard.resetXianJia();
        marketList = orderManager.getMarket(marketId, tradeMarketCode);
        priceKeyBoard.updateSJListView(marketList);
    }

    /**
     * Only function number 10 is handled: it recomputes the position value of mQQCCList from
     * cached quotes and writes it into the current trade data's money record.
     */
    private void updatePositionValue(int reqNO, int funcNO) {
        switch (funcNO) {
            case 10: {
                PbLog.d("onHQDataAllReturn reqNO:" + reqNO + " funcNO:" + funcNO);
                // With an empty or missing list nothing is written, so "1108" keeps its earlier
                // value instead of becoming 0.
                if (orderManager != null && orderManager.mQQCCList != null && orderManager.mQQCCList.size() > 0) {
                    double dQQSZ = 0;
                    for (int i = 0; i < orderManager.mQQCCList.size(); i++) {
                        PbFutureOption option = orderManager.mQQCCList.get(i);

                        // Each position adds or subtracts price field 5 × MSSL × ccNum, depending
                        // on getMMBZ: 2 lots at 10.5 with MSSL 10 give +210, and 1 lot at 4 with
                        // MSSL 10 gives -40, 170 in total. A position with no cached quote
                        // contributes nothing.
                        if (option != null && option.getMMBZ()) {
                            PbStockRecord stockFutureData = new PbStockRecord();
                            if (PbHQDataManager.getInstance().getHQData(stockFutureData, option.getHqMarket(), option.getHqCode(), option.getGroupFlag())) {
                                double tempPrice = PbSTD.StringToDouble(PbViewTools.getStrPriceByFieldNo(5, stockFutureData));
                                dQQSZ += tempPrice * option.getMSSL() * PbSTD.StringToInt(option.getCcNum().toString());
                            }
                        } else if (option != null) {
                            PbStockRecord stockFutureData = new PbStockRecord();
                            if (PbHQDataManager.getInstance().getHQData(stockFutureData, option.getHqMarket(), option.getHqCode(), option.getGroupFlag())) {
                                double tempPrice = PbSTD.StringToDouble(PbViewTools.getStrPriceByFieldNo(5, stockFutureData));
                                dQQSZ -= tempPrice * option.getMSSL() * PbSTD.StringToInt(option.getCcNum().toString());
                            }
                        }
                    }

                    // BigDecimal.valueOf(170.0) strips to 1.7E+2, and toPlainString turns that
                    // into "170"; with "7129" of "1000", "1109" then becomes "1170".
                    BigDecimal bdQQSZ = BigDecimal.valueOf(dQQSZ).stripTrailingZeros();

                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    JSONObject money = null;
                    if (tradeData != null) {
                        money = tradeData.GetMoney();
                        if (money != null) {
                            JSONArray moneyArray = (JSONArray) money.get("data");
                            if (moneyArray != null && moneyArray.size() > 0) {
                                JSONObject moneyJson = (JSONObject) moneyArray.get(0);
                                if (moneyJson != null) {
                                    // The total goes into "1108". "1109" is that total plus
                                    // "7129", where a missing or non-numeric value counts as 0.
                                    moneyJson.put("1108", bdQQSZ.toPlainString());
                                    String qyStr = moneyJson.getAsString("7129");
                                    BigDecimal bdQY = BigDecimal.valueOf(PbSTD.StringToDouble(qyStr));
                                    String szQY = bdQQSZ.add(bdQY).toPlainString();
                                    moneyJson.put("1109", szQY);

                                    PbLog.d("TradeMoney", "onHQDataAllReturn  dQQSZ:" + dQQSZ + " SZQY:" + szQY);
                                }
                            }
                        }

                        // The money record is written back even when GetMoney returned null.
                        tradeData.SetMoney(money);
                    }

                    orderManager.updateZJData();
                    // The ZJ view is redrawn with true after this recomputation, unlike the push
                    // handlers, which pass false.
                    viewHolder.updateZJView(true);
                }
                break;
            }
        }

    }

    @Override
    public void onHQDataAllReturn(int calcID, int calcType, int calcIndex,int groupFlag, int reqNO, int funcNO, long sessionID, int errorNo, int errInfo, JSONObject results) {
        // Quote calculation replies arrive off the UI thread, so the recomputation is posted to
        // it.
        runOnUiThread(() -> {
            updatePositionValue(reqNO, funcNO);
        });
    }

    @Override
	public void onHQTrendDataResult(ArrayList<PbCodeInfo> codesAll,
			int requestCode) {
        // Trend and detail results need no handling on this screen; each posts a method with an
        // empty body, and the K-line and ReChao callbacks below are left empty.
        runOnUiThread(() -> {
            ignoreHQTrendResult();
        });
	}

    @Override
	public void onHQDetailDataResult(ArrayList<PbCodeInfo> codesAll,
			int requestCode) {
        runOnUiThread(() -> {
            ignoreHQDetailResult();
        });

	}

	private static void ignoreHQTrendResult() {
    }

	private static void ignoreHQDetailResult() {
    }

    @Override
	public void onHQKLineDataResult(ArrayList<PbCodeInfo> codesAll,
			int requestCode) {
	}

    @Override
	public void onHQReChaoDataResult(ArrayList<PbCodeInfo> allReChaoCodes,
			int requestCode) {
	}

}
