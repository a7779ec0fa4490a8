/*
 * Runs an order-entry screen for spot and futures contracts. The user picks a contract in a code
 * field driven by custom letter and digit keyboards, and sets the price and quantity with steppers
 * or a price keyboard. The buy and sell buttons then build an order that PbJYDataManager sends,
 * either at once or after a confirmation dialog, and large quantities can be split into chunks
 * that a shared single-thread worker sends. Trade replies, pushes and row actions from the
 * embedded holdings and cancellable-order views all arrive as Messages on the handler, which
 * refreshes holdings, orders, funds, tick details and trend by function number. Quote pushes are
 * re-posted to the handler, which reloads the current contract's quote and may schedule a one-shot
 * holdings query. The shared fields currentCodeInfo, currentStockRecord, defaultOrderMode and
 * chaoJiaActive decide which price each button shows and sends, and initData relies on views that
 * initView looks up.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbXhCCView;
import com.galrero.pbmobile.customui.PbXhFiveView;
import com.galrero.pbmobile.customui.PbXhKCView;
import com.galrero.pbmobile.customui.PbXhSelfView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Trading order screen: an order form (code, price and quantity with pop-up keyboards) above a
 * segmented area for holdings, cancellable orders, deal details, trend, watchlist and five-level
 * quotes. All network replies and timer ticks arrive through the handler below.
 *
 * Order-entry page with a code search field driven by a custom letter keyboard, price and quantity
 * steppers, buy and sell buttons, and a flipper of segment pages. Quote callbacks arrive off the
 * UI path and are re-posted to handler.
 *
 * Order entry fragment for the XH trade screen. It builds local order records from the inputs or
 * from a held position, then sends them directly or after a confirmation dialog.
 *
 * Order-entry fragment. It can split an order into close-today, close-old and open parts against
 * the current holdings, and it can split a large quantity into fixed-size chunks.
 */
/*
 * Order-entry screen of the trade module.
 */
public class PbXHTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * Root view inflated in initView. Every findViewById in this class searches it, and the pop-up
     * keyboards are anchored to its children qq_jy_up and qq_jy_frame.
     */
    public View mView;
    /**
     * These hold the same values that onClick passes to submitOrder for the buy button (100) and
     * the sell button (101).
     */
    public static final int Btn_WT_BuyOpen = 100;
    public static final int Btn_WT_SellOpen = 101;
    /**
     * These values match what onCheckedChanged stores: 200 to 203 go into buyOrderType for the
     * futures radios, and 204 and 205 go into defaultOrderCode for the stock buy and sell radios.
     */
    public static final int Check_GPMC = 205;
    public static final int Check_GPMR = 204;
    public static final int Check_QHKC = 201;
    public static final int Check_QHPC = 202;
    public static final int Check_QHPJ = 203;
    public static final int Check_QHZD = 200;
    /**
     * These three values are the defaultOrderMode indexes that getTradePrice and
     * updateOrderPriceBtn switch on. A defaultOrderMode of -1 means the price field holds a typed
     * number rather than a mode label.
     */
    public static final int PRICE_MODE_DSJ = 0;        //电算价
    public static final int PRICE_MODE_ZXJ = 1;        //最新价
    public static final int PRICE_MODE_GDJ = 2;        //固定价

    // region Members
    private static final float ZERO_FLOAT = 0.0F;
    private static final String CHAO_YI_LABEL = "\u8d85\u4e00";
    //持仓分段按钮序号，参照：segmentLabels
    private final int tabHoldingIndex = 0;
    //可撤分段按钮序号，参照：segmentLabels
    private final int tabRevocableIndex = 1;
    //明细分段按钮序号，参照：segmentLabels
    private final int tabDetailIndex = 2;
    //走势分段按钮序号，参照：segmentLabels
    private final int tabTrendIndex = 3;
    //自选分段按钮序号，参照：segmentLabels
    private final int tabOptionalIndex = 4;
    //五档分段按钮序号，参照：segmentLabels
    private final int tabFiveLevelIndex = 5;
    /**
     * Holds the one visible segment page. showView adds the new page, flips to it, then removes
     * child 0, so the flipper keeps exactly one child after each switch.
     */
    ViewFlipper viewFlipper;

    // 分段按钮Title
    private String[] segmentLabels = new String[]{"持仓", "可撤", "明细", "走势 ", "自选  ", "五档"};
    /**
     * First fund value view. updateMoneyViews writes "--" here and in valueText1 when the funds
     * reply has no data array.
     */
    private TextView amountText;
    /**
     * Value and label slots for the fund rows, filled in bindZjViews. Slot i shows zjRecords entry
     * i.
     */
    private TextView[] zjAmountViews;
    private TextView[] zjLabelViews;
    private EditText priceEdit;
    private EditText amountEdit;
    private RadioGroup contractChooseGroup;
    /**
     * Starts as an empty list from loadSearchList and is given to PbFastSearchAdapter together
     * with filteredSearchItems. Drop-down item clicks and message 100003 read results from it by
     * position.
     */
    ArrayList<PbStockSearchDataItem> searchItems;
    // 当前标的
    private PbCodeInfo currentCodeInfo = null;
    // 当前标的行情结构
    private PbStockRecord currentStockRecord = null;
    private PbCodeInfo lastCodeInfo;

    // 自选相关
    private PbXhSelfView selfView;
    // 可撤列表视图
    private PbXhKCView kcView;
    private PbXhFiveView fiveView;
    private PbXhCCView ccView;
    // 成交明细视图
    private PbGoldMxView goldMxView;

    /**
     * Price step for the current contract, read from field "245" of the step list in
     * updatePrevClosePrice. It is 0 until a matching row is found. The steppers and every
     * over-price calculation move the price by this amount through getPriceByStep.
     */
    private float priceStep = 0;
    // 当前快捷价格类型，-1为手动输入价格
    private int defaultOrderMode = -1;
    // 超价模式
    private boolean chaoJiaActive = false;

    private TextView amountUpText;
    private TextView amountDownText;
    // 走势图
    private PbFFTrendFrameForTrade trendFrame;
    /**
     * 数字键盘
     */
    private PbStockDigitKeyBoard digitKeyBoard;
    /**
     * 字母键盘
     */
    private PbStockZMKeyBoard zmKeyBoard;
    /**
     * The values 1000 and 1001 are the same as MODE_MX and MODE_LINEAR. updateMarketType
     * overwrites currentMode with one of them when a tick reply arrives.
     */
    private int firstMode = 1000;
    private int secondMode = 1001;
    // 当前成交明细显示模式
    private int currentMode = 1000;
    private int priceMode = 2;
    private int tradeUnit = 1;
    private int qhCheckType = 200;
    private int gpCheckType = 204;
    /**
     * The list of codes the search adapter may offer. loadSearchList fills it from the trade
     * data's cached search list, or builds it when that cache is empty.
     */
    ArrayList<PbStockSearchDataItem> filteredSearchItems;
    private View buyView;
    private View sellView;
    private RadioButton buyStockRadio;
    private RadioButton sellStockRadio;
    private RadioButton extraRadio;
    private RadioGroup cashGroup;
    private RadioGroup radioGroup;
    private PbQHOrderCountKeyBoard countKeyBoard;

    // 代码、价格、数量输入框及键盘
    private PbAutoCompleteTextView codeInput;
    private ImageView clearButton;
    /**
     * Reusable order records. QBPC is the close-all order and KJFS is the reverse-open order used
     * by closePosition and submitQuickReverse. ZDWTPC and ZDWTPJ receive the close and close-today
     * parts that splitCloseOrders produces.
     */
    public PbTradeLocalRecord mTradeRecordKJFS;
    public PbTradeLocalRecord mTradeRecordQBPC;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;

    /**
     * Id of the segment page last chosen through switchView. switchView compares the requested
     * index with it, so choosing the segment already shown does nothing.
     */
    public int mViewSwitcherIndex;
    // 待返回的委托请求号
    public ArrayList<Integer> mWTRequestCodeArray;
    // Sends split child orders one after another, m_wtIntervalTime apart, off the main thread;
    // one thread for every order screen, so the screens made over a session share it.
    private static final ExecutorService mWTWorker = Executors.newSingleThreadExecutor();

    /**
     * Open part of an auto order. splitCloseOrders gives it whatever quantity is left after the
     * close-today and close parts.
     */
    public PbTradeLocalRecord mTradeRecordZDWT;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    /**
     * Holds the funds reply from GetMoney and not holdings. updateMoneyViews reads its "data"
     * array.
     */
    private JSONObject holdStockData;
    /**
     * Fund rows to display, each a title plus a primary and a backup field id, loaded by
     * loadZjRecords.
     */
    private ArrayList<PbTradeZJRecord> zjRecords;
    private TextView valueText1;
    private TextView tabLabelView;
    private View reducePriceButton;
    private View addPriceButton;

    private View addAmountButton;
    private View reduceAmountButton;

    private TextView labelTop;
    private TextView labelBottom;

    private RadioGroup kpSegmentGroup;

    private int selectedRow;
    private int selectedColumn;
    private int[] stockTypeIds;
    private JSONArray holdingArray;
    private JSONObject holdingData;
    private JSONObject entrustData;
    private PbAutoScaleTextView totalAssetView;
    private TextView totalAssetLabel;
    private TextView availableLabel;
    private PbAutoScaleTextView availableView;
    private PbAutoScaleTextView marketValueView;
    private TextView marketValueLabel;
    private PbAutoScaleTextView profitView;
    private PbAutoScaleTextView frozenView;
    private TextView profitLabel;
    private TextView frozenLabel;

    /**
     * Single confirmation dialog shared by the order, close, reverse and cancel paths. Each use
     * dismisses and clears it before filling it again.
     */
    private PbAlertDialog confirmDialog;
    private PbAlertDialog tipDialog;
    private Dialog progressDialog;
    private String selectedCode;
    private String selectedMarket;
    //当前是否买卖的标识
    private char buySellFlag;
    private char kpFlag;
    // 所有走势数据
    private ArrayList<PbTrendRecord> trendRecords;
    // 所有成交数据
    private ArrayList<PbDealRecord> dealRecords;
    // 成交明细数据
    private ArrayList<PbCJListData> cjListData;
    private ArrayList<RadioButton> segmentButtons;
    private ArrayList<Integer> segmentIds;
    private int segmentIndex;
    private int[] segmentCheckIds;
    /**
     * Trade module found under the name "PbModuleTrade" in initData. syncTradeData sends nothing
     * while it is null.
     */
    private PbTradeRequestService tradeService;
    int touchDownX;
    int touchDownY;
    private Timer refreshTimer;
    private boolean refreshing;
    private Timer longPressTimer;
    private long lastClickTime;
    private Timer queryTimer;
    boolean viewCreated;

    /**
     * Central dispatcher. what 1000 carries trade replies, 1002 carries trade pushes, 100000 to
     * 100011 are row actions whose row index is in arg1, and 100003 means a single search result.
     * Order, cancel and query results, quote detail and trend replies all update state here, so
     * other methods only send requests and let this handler draw the results.
     */
    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            // The base class's preHandleMessage can veto a message before any field of the bundle
            // is read.
            if (!preHandleMessage(msg)) {
                return;
            }
            int nModuleType = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            int requestCode = bundle.getInt("requestNO");
            int nFunctionNo = bundle.getInt("functionNO");
            JSONObject responseJson = (JSONObject) bundle.getSerializable("jData");
            // Replies from module 90002 whose reservId is not the current account's cid are
            // dropped, so replies for another logged-in account do not change this screen.
            if (nModuleType == 90002 && reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                return;
            }

            switch (msg.what) {
                // Trade reply. First the error field is checked, then the reply is routed by
                // nFunctionNO, and for order replies also by which request code produced it.
                case 1000: {
                    String errorJsonString = bundle.getString("errorCode");
                    String subReserveId = String.valueOf(reservId);
                    if (responseJson == null) {
                        return;
                    }
                    // For an account whose login type is "10", error code -7 sets isBusy and
                    // closes the progress dialog. After that, showTradeDialog shows no further
                    // dialogs.
                    int trdReserveId = PbSTD.StringToInt(subReserveId);
                    String trdTypeStr = PbJYDataManager.getInstance().getLoginTypeByCid(trdReserveId);
                    if (!TextUtils.isEmpty(trdTypeStr) && trdTypeStr.equalsIgnoreCase("10")) {
                        int errorCode = PbSTD.StringToInt(errorJsonString);
                        if (errorCode == -7) {
                            isBusy = true;
                            dissmissProgress();
                        }
                    }

                    // Field "1" parsed as an int is the result code, and a negative value means
                    // failure. The message comes from field "2" via getOrderErrorText. For order
                    // (6021), query (6019) and cancel (6022) replies, requestIdle is set so the
                    // progress timeout does not send its -2000 message.
                    String errorId = responseJson.getAsString("1");
                    int errorNo = PbSTD.StringToInt(errorId);
                    if (errorNo < 0) {
                        String strMessage = getOrderErrorText(responseJson);
                        showTradeDialog("委托", strMessage);
                        dissmissProgress();
                        if (nFunctionNo == 6021
                                || nFunctionNo == 6019
                                || nFunctionNo == 6022) {
                            requestIdle = true;
                        }
                        return;
                    }

                    // A single, unsplit order reply is recognised by requestCodes[5] (set by
                    // submitOrders or submitOrder) or requestCodes[10] (set by requestWTWithFlag).
                    // It re-queries today's orders, shows the order number from field "65" of the
                    // first data row, and requests holdings.
                    if (nFunctionNo == 6021 && (requestCode == requestCodes[5] || requestCode == requestCodes[10])) {
                        requestIdle = true;
                        dissmissProgress();
                        requestDRWT();
                        JSONArray orders = (JSONArray) responseJson.get("data");
                        String hth = "";
                        if (orders != null && orders.size() > 0) {
                            JSONObject orderObj = (JSONObject) orders.get(0);
                            if (orderObj != null) {
                                hth = orderObj.getAsString("65");
                            }
                        }
                        // hth stays empty when the reply has no data rows, so the toast then shows
                        // the text with no number.
                        String orderSuccess = String.format("委托已发送,委托编号：%s", hth);
                        Toast toast = Toast.makeText(PbActivityStack.getInstance().currentActivity(), orderSuccess, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        requestHoldStock();
                    } else if (nFunctionNo == 6021) {
                        if (mWTRequestCodeArray == null) {
                            return;
                        }
                        if (mWTRequestCodeArray.size() <= 0) {
                            return;
                        }
                        if (mWTRequestCodeArray.contains(requestCode)) {
                            // The cast makes remove() delete the matching value. An int argument
                            // would instead remove the element at that position.
                            mWTRequestCodeArray.remove((Integer) requestCode);
                            if (mWTRequestCodeArray.size() == 0) {
                                requestIdle = true;
                            }
                            dissmissProgress();
                            if (errorNo < 0) {
                                String strMessage = getOrderErrorText(responseJson);
                                showTradeDialog("委托", strMessage);
                            } else {
                                requestDRWT();
                                JSONArray orders = (JSONArray) responseJson.get("data");
                                if (orders != null && orders.size() > 0) {
                                    JSONObject orderObj = (JSONObject) orders.get(0);
                                    String responseText = orderObj.getAsString("65");
                                    String orderSuccess = String.format("委托已发送,委托编号：%s", responseText);
                                    Toast toast = Toast.makeText(PbActivityStack.getInstance().currentActivity(), orderSuccess, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        } else {
                            return;
                        }
                    } else if (nFunctionNo == 6019) {
                        requestIdle = true;
                        dissmissProgress();
                        drwtData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                        requestHoldStock();
                        if (currentSegmentId == tabRevocableIndex) {
                            if (kcView != null) {
                                kcView.updateData();
                            }
                        }
                    } else if (nFunctionNo == 6022) {
                        requestIdle = true;
                        dissmissProgress();
                        String str = responseJson.getAsString("2");
                        if (errorNo < 0) {
                            Toast toast = Toast.makeText(mActivity, str, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        // Waits 1500 ms before the order list is re-queried, without blocking
                        // the handler's thread.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestDRWT();
                            }
                        }, 1500);
                    } else if (nFunctionNo == 6013) {
                        requestHoldStock();
                    } else if (nFunctionNo == 6012) {
                        refreshMoney();
                    } else if (requestCodes[3] == requestCode && nFunctionNo == 12) {//处理分笔成交动态数据
                        if (currentStockRecord != null) {
                            // Recomputes currentMode from the contract's market before the list is
                            // built, so a futures market builds the MODE_MX list and a stock
                            // market the MODE_LINEAR one.
                            updateMarketType(currentStockRecord.MarketID, currentStockRecord.GroupFlag);
                            ArrayList<PbDealRecord> deals = PbHQDataManager.getInstance().parseHQDetailData(responseJson);
                            if (deals != null) {
                                dealRecords.clear();
                                dealRecords.addAll(deals);
                            }
                            if (currentSegmentId == tabDetailIndex) {
                                if (currentMode == MODE_MX) {
                                    ArrayList<PbCJListData> filterItems = PbHQDataManager.getInstance().getFilterDealList(currentStockRecord, dealRecords, pendingCount);
                                    if (filterItems != null) {
                                        cjListData.clear();
                                        cjListData.addAll(filterItems);
                                    }
                                } else if (currentMode == MODE_LINEAR) {
                                    ArrayList<PbCJListData> geguItems = PbHQDataManager.getInstance().getGeguDealList(currentStockRecord, dealRecords, pendingCount);
                                    if (geguItems != null) {
                                        cjListData.clear();
                                        cjListData.addAll(geguItems);
                                    }
                                }
                                if (goldMxView != null) {
                                    goldMxView.updateData(cjListData);
                                }
                            }
                        }
                    } else if (nFunctionNo == 11) {
                        ArrayList<PbTrendRecord> trends = PbHQDataManager.getInstance().parseHQTrendData(responseJson, currentStockRecord);
                        if (trends != null) {
                            trendRecords.clear();
                            trendRecords.addAll(trends);
                        }
                        if (currentSegmentId == tabTrendIndex) {
                            if (trendFrame != null) {
                                trendFrame.updateData(currentStockRecord, null);
                            }
                            trendFrame.updateAllView();
                        }
                    } else if (nFunctionNo == 6014) {
                        // 6014 redraws the holdings page from freshly loaded holdings data.
                        updateChiCang(true);
                    } else if (nFunctionNo == 6044) {
                        JSONArray array = (JSONArray) responseJson.get("data");
                        if (array != null && array.size() > 0) {
                            JSONObject data = (JSONObject) array.get(0);
                            updateKMSLView(kmslFieldIds);
                            updateHoldCountViews();
                        }
                    }

                    break;
                }
                // Trade push. It is ignored while no trade data is current. For push 56004, field
                // "223" equal to 1 refreshes the cancellable-order data and 5 refreshes holdings.
                // Other values change nothing.
                case 1002: {
                    if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
                        return;
                    }
                    if (nModuleType == 90002 && nFunctionNo == 56004) {
                        int pushType = PbSTD.StringToInt(responseJson.getAsString("223"));
                        if (pushType == 1) {
                            drwtData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                            if (currentSegmentId == tabRevocableIndex && kcView != null) {
                                kcView.updateData();
                            }
                        } else if (pushType == 5) {
                            updateChiCang(true);
                        }
                    }
                    break;
                }
                // Row actions carry the row index in arg1. 100005 opens the quote page, 100011
                // cancels an order, 100000 makes a holding the current contract, 100001 closes a
                // holding and 100002 runs the quick reverse.
                case 100005:
                    openHoldStockQuote(msg.arg1);
                    break;
                case 100011:
                    cancelEntrustOrder(msg.arg1);
                    break;
                case 100000:
                    selectHoldStock(msg.arg1);
                    break;
                case 100001:
                    closePosition(msg.arg1);
                    break;
                case 100002:
                    submitQuickReverse(msg.arg1);
                    break;
                case 100003:
                    // 搜索结果唯一且与输入完全匹配时自动选中
                    if (searchItems.size() == 1) {
                        PbStockSearchDataItem item = searchItems.get(0);
                        String input = codeInput.getText().toString();
                        if (!input.equalsIgnoreCase(item.name) && !input.equalsIgnoreCase(item.extcode)
                                && !input.equalsIgnoreCase(item.code)
                                && !input.equalsIgnoreCase(item.jianpin)) {
                            break;
                        }
                        procAutoSetSearchResult(item);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnClickListener buyClickListener;
    private View.OnClickListener sellClickListener;
    // 成交明细显示模式
    private int MODE_MX = 1000;
    /**
     * Detail mode for stock markets, which builds the per-stock deal list.
     */
    private int MODE_LINEAR = 1001;
    // 当日委托可撤数据
    private JSONArray drwtData;
    // 当前分段按钮序号
    private int currentSegmentId;
    /**
     * Number of deals requested per tick query, sent as field "5" in requestTick. pendingCount, 5
     * fewer, is passed to the list filters.
     */
    int dealDepth = 25;
    int pendingCount = 25 - 5;
    /**
     * Four ints allocated in initData and zeroed by resetKmslFieldIds.
     */
    private int[] kmslFieldIds;
    // 请求Code数组
    private int[] requestCodes;

    /**
     * Timeout timer of showProgress. It is replaced on every call so only the latest request's
     * timeout runs.
     */
    private Timer progressTimer = null;

    // 委托请求是否已全部返回
    private boolean requestIdle = true;
    /**
     * One-shot timer created by startRefreshTimer. stopRefreshTimer cancels a pending run before a
     * new one is scheduled.
     */
    private Timer pollTimer = null;

    /**
     * Delay in ms for the next one-shot holdings query. startRefreshTimer does nothing while it is
     * 0 or negative.
     */
    private long lastRefreshTime = 0;
    private Timer countdownTimer = null;

    /**
     * Set after a -7 error on a login type "10" account. While true, showTradeDialog returns
     * without showing anything.
     */
    boolean isBusy = false;

    /**
     * 数字按钮
     */
    private View.OnClickListener digitKeyListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            // Only tells which cast is used to read a key label at the end. Both kinds of key
            // append their text in the same way.
            boolean textButton = true;
            if (id == R.id.btn_digit_0
                    || id == R.id.btn_digit_1
                    || id == R.id.btn_digit_2
                    || id == R.id.btn_digit_3
                    || id == R.id.btn_digit_4
                    || id == R.id.btn_digit_5
                    || id == R.id.btn_digit_6
                    || id == R.id.btn_digit_7
                    || id == R.id.btn_digit_8
                    || id == R.id.btn_digit_9) {
                textButton = true;
            } else if (id == R.id.btn_digit_600
                    || id == R.id.btn_digit_601
                    || id == R.id.btn_digit_000
                    || id == R.id.btn_digit_002
                    || id == R.id.btn_digit_300) {
                textButton = false;
            } else if (id == R.id.btn_digit_confirm) {
                // 屏幕上"确定"的按钮,隐藏数字输入框
                digitKeyBoard.dismiss();
                return;
            } else if (id == R.id.btn_digit_ABC) {
                // 转到字母输入框
                digitKeyBoard.dismiss();
                // The letter keyboard is built on first use. Later uses call ResetKeyboard so the
                // existing keyboard is rebound to codeInput before it is shown again at the bottom
                // of qq_jy_up.
                if (zmKeyBoard == null) {
                    zmKeyBoard = new PbStockZMKeyBoard(mActivity, digitKeyListener, codeInput, false);
                    zmKeyBoard.setOutsideTouchable(true);
                    zmKeyBoard.setFocusable(false);

                    View view = mView.findViewById(R.id.qq_jy_up);
                    zmKeyBoard.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    // 重新设置输入控件
                    zmKeyBoard.ResetKeyboard(codeInput);

                    zmKeyBoard.setOutsideTouchable(true);
                    zmKeyBoard.setFocusable(false);

                    View view = mView.findViewById(R.id.qq_jy_up);
                    zmKeyBoard.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
            } else if (id == R.id.btn_digit_clear) {
                // Emptying the field triggers OptionTextWatcher, which drops the current contract
                // when the old text was its name.
                if (codeInput.getText().length() > 0) {
                    codeInput.setText("");
                }
                return;
            } else if (id == R.id.btn_zm_a
                    || id == R.id.btn_zm_b
                    || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e
                    || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g
                    || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j
                    || id == R.id.btn_zm_k
                    || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m
                    || id == R.id.btn_zm_n
                    || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q
                    || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s
                    || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v
                    || id == R.id.btn_zm_w
                    || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y
                    || id == R.id.btn_zm_z) {
                // Letter keys set the text when the field is empty and append otherwise. Typing
                // "A" then "B" gives "AB".
                String text = ((Button) v).getText().toString();
                if (codeInput.getText().length() == 0) {
                    codeInput.setText(text);
                } else {
                    if (text != null) {
                        String displayText = codeInput.getText().toString() + text;
                        codeInput.setText(displayText);
                    }
                }
                return;
            } else if (id == R.id.btn_zm_space) {
                // 空格
                String text = ((Button) v).getText().toString();
                if (codeInput.getText().length() == 0) {
                    codeInput.setText(text);
                } else {
                    if (text != null) {
                        String displayText = codeInput.getText().toString() + text;
                        codeInput.setText(displayText);
                    }
                }
                return;
            } else if (id == R.id.btn_zm_123) {
                // 返回数字
                zmKeyBoard.dismiss();
                // Mirrors the ABC branch: the digit keyboard is built once and rebound with
                // ResetKeyboard afterwards.
                if (digitKeyBoard == null) {
                    digitKeyBoard = new PbStockDigitKeyBoard(mActivity, digitKeyListener, codeInput);
                    digitKeyBoard.setOutsideTouchable(true);
                    digitKeyBoard.setFocusable(false);

                    View view = mView.findViewById(R.id.qq_jy_up);
                    digitKeyBoard.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    // 重新设置输入控件
                    digitKeyBoard.ResetKeyboard(codeInput);

                    digitKeyBoard.setOutsideTouchable(true);
                    digitKeyBoard.setFocusable(false);

                    View view = mView.findViewById(R.id.qq_jy_up);
                    digitKeyBoard.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
            } else if (id == R.id.btn_zm_confirm) {
                // 隐藏字母输入框
                zmKeyBoard.dismiss();
                return;
            } else {
                return;
            }

            // Plain digits are read as TextView and the prefix keys (ids ending in 600, 601, 000,
            // 002 and 300) as Button. Either way their label becomes the text of an empty field or
            // is appended.
            if (textButton) {
                String text = ((TextView) v).getText().toString();
                if (codeInput.getText().length() == 0) {
                    codeInput.setText(text);
                } else {
                    if (text != null) {
                        String displayText = codeInput.getText().toString() + text;
                        codeInput.setText(displayText);
                    }
                }
            } else {
                String text = ((Button) v).getText().toString();
                if (codeInput.getText().length() == 0) {
                    codeInput.setText(text);
                } else {
                    if (text != null) {
                        String displayText = codeInput.getText().toString() + text;
                        codeInput.setText(displayText);
                    }
                }
            }
        }
    };

    /**
     * 键盘按钮监听事件
     */
    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            boolean textButton = true;
            if (id == R.id.btn_price_1
                    || id == R.id.btn_price_2
                    || id == R.id.btn_price_3
                    || id == R.id.btn_price_4
                    || id == R.id.btn_price_5
                    || id == R.id.btn_price_6
                    || id == R.id.btn_price_7
                    || id == R.id.btn_price_8
                    || id == R.id.btn_price_9
                    || id == R.id.btn_price_0) {
                textButton = true;
            } else if (id == R.id.btn_count_1
                    || id == R.id.btn_count_2
                    || id == R.id.btn_count_3
                    || id == R.id.btn_count_4
                    || id == R.id.btn_count_5
                    || id == R.id.btn_count_6
                    || id == R.id.btn_count_7
                    || id == R.id.btn_count_8
                    || id == R.id.btn_count_9
                    || id == R.id.btn_count_0
                    || id == R.id.btn_count_00) {
                textButton = false;
            } else if (id == R.id.btn_price_point) {
                String text = ((Button) v).getText().toString();
                // While a mode label or over-price label is shown, the field holds no number, so
                // the key replaces it instead of being appended. Pressing "." over a mode label
                // leaves just ".".
                if (priceEdit.getText().length() == 0 || (defaultOrderMode != -1) || chaoJiaActive == true) {
                    priceEdit.setText(text);
                } else {
                    if (text != null) {
                        String displayText = priceEdit.getText().toString() + text;
                        priceEdit.setText(displayText);
                    }
                }
                // setPriceMode(-1) also clears chaoJiaActive and disables the over-price key, so
                // the typed value is sent as it is.
                setPriceMode(-1);
                defaultOrderMode = -1;
                updateOrderPriceBtn();
                updatePriceInfo();
                setRefreshInterval(100L);
                return;
            } else if (id == R.id.btn_price_clear) {
                priceEdit.setText("");
                defaultOrderMode = -1;
                setPriceMode(-1);
                updateOrderPriceBtn();
                updatePriceInfo();
                setRefreshInterval(100L);
                return;
            } else if (id == R.id.btn_count_clear) {
                amountEdit.setText("");
                return;
            } else if (id == R.id.btn_price_del) {
                // In manual mode delete removes the last character ("12.5" becomes "12."). Over a
                // mode label it empties the field, since cutting one character from a label would
                // give a meaningless price.
                if (defaultOrderMode == -1 && !chaoJiaActive) {
                    if (priceEdit.getText().length() > 0) {
                        String displayText = priceEdit.getText().toString();
                        displayText = displayText.substring(0, displayText.length() - 1);
                        priceEdit.setText(displayText);
                    }
                } else {
                    priceEdit.setText("");
                }
                setPriceMode(-1);
                defaultOrderMode = -1;
                updateOrderPriceBtn();
                updatePriceInfo();
                setRefreshInterval(100L);
                return;
            } else if (id == R.id.btn_count_del) {
                if (amountEdit.getText().length() > 0) {
                    String displayText = amountEdit.getText().toString();
                    displayText = displayText.substring(0, displayText.length() - 1);
                    amountEdit.setText(displayText);
                }
                updateOrderPriceBtn();
                return;
            } else if (id == R.id.btn_price_wc) {
                priceKeyBoard.dismiss();
                return;
            } else if (id == R.id.btn_count_wc) {
                countKeyBoard.dismiss();
                return;
            } else if (id == R.id.btn_count_first) {
                // The four quick-quantity keys read preferences set_count1_xh to set_count4_xh
                // from the app preference file, with defaults 5, 10, 15 and 20, and replace the
                // quantity with the value read.
                String prefKey = "set_count1_xh";
                int defaultValue = 5;
                int countRumber = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(),
                        prefKey, defaultValue);
                String text = String.valueOf(countRumber);
                if (text != null) {
                    amountEdit.setText(text);
                }
                return;
            } else if (id == R.id.btn_count_second) {
                String prefKey = "set_count2_xh";
                int defaultValue = 10;
                int countRumber = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(),
                        prefKey, defaultValue);
                String text = String.valueOf(countRumber);
                if (text != null) {
                    amountEdit.setText(text);
                }
                return;
            } else if (id == R.id.btn_count_third) {
                String prefKey = "set_count3_xh";
                int defaultValue = 15;
                int countRumber = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(),
                        prefKey, defaultValue);
                String text = String.valueOf(countRumber);
                if (text != null) {
                    amountEdit.setText(text);
                }
                return;
            } else if (id == R.id.btn_count_fourth) {
                String prefKey = "set_count4_xh";
                int defaultValue = 20;
                int countRumber = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(),
                        prefKey, defaultValue);
                String text = String.valueOf(countRumber);
                if (text != null) {
                    amountEdit.setText(text);
                }
                return;
            } else if (id == R.id.btn_price_duishoujia) {
                setPriceMode(0);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[0]);
                updateOrderPriceBtn();
                updatePriceInfo();
                setRefreshInterval(100L);
                return;
            } else if (id == R.id.btn_price_zuixinjia) {
                setPriceMode(1);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[1]);
                updateOrderPriceBtn();
                updatePriceInfo();
                setRefreshInterval(100L);
                return;
            } else if (id == R.id.btn_price_guadanjia) {
                setPriceMode(2);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[2]);
                updateOrderPriceBtn();
                updatePriceInfo();
                setRefreshInterval(100L);
                return;
            } else if (id == R.id.btn_price_chaojia) {
                // 超价
                if (priceKeyBoard.getChaoYiEnable()) {
                    if (!chaoJiaActive) {
                        chaoJiaActive = true;
                    }
                    String sModeName = PbQqSJPopWindow.sKjbjTypesSH[defaultOrderMode];
                    setPriceEditContent(sModeName);
                    updateOrderPriceBtn();
                    updatePriceInfo();
                    setRefreshInterval(100L);
                }
                return;
            } else {
                return;
            }

            // Price digits follow the same replace-or-append rule as the point key. Quantity keys
            // always append, so "00" after "5" gives "500".
            String text = ((Button) v).getText().toString();
            if (textButton) {
                if (priceEdit.getText().length() == 0 || (defaultOrderMode != -1) || chaoJiaActive == true) {
                    priceEdit.setText(text);
                } else {
                    if (text != null) {
                        String displayText = priceEdit.getText().toString() + text;
                        priceEdit.setText(displayText);
                    }
                }
                setPriceMode(-1);
                defaultOrderMode = -1;
                updateOrderPriceBtn();
                updatePriceInfo();
                setRefreshInterval(100L);
            } else {
                if (text != null) {
                    String displayText = amountEdit.getText().toString() + text;
                    amountEdit.setText(displayText);
                }
                updateOrderPriceBtn();
            }
        }
    };

	/**
	 * Labels next to the two prices and the previous-price views. lastPriceView and
	 * lastPriceMirrorView both receive the step value in updatePrevClosePrice.
	 */
	private TextView buyPriceLabel, sellPriceLabel;
	private TextView changeValueView;
	private TextView lastPriceView, lastPriceMirrorView;

	private int orderModeIndex = 2;
    /**
     * Amount added or removed by the quantity steppers. It is read from
     * DefaultOrderCount_AddNum_XH with a default of 1, so with 5 the steppers move 10 to 15 or 10
     * to 5.
     */
    private int addNum = 1;
	/**
	 * Text of the buy and sell buttons. updateOrderPriceBtn writes the price that each button
	 * would send.
	 */
	private TextView bidPriceText, askPriceText;

    /**
     * 开平类型
     */
    private int buyOrderType = 200;
	/**
	 * 204 selects stock buy and 205 stock sell. applyDefaultOrderSide enables only the matching
	 * button.
	 */
	private int defaultOrderCode = 204;

	/**
	 * Both ids are set to 802701 in initData and passed as the first two identifiers of every
	 * trade and quote request made here.
	 */
	private int accountId;
	private JSONObject holdStockJson;

	private int accountIndex;

	private PbAutoScaleTextView latestPriceValue, bidPriceView, buyAmountText, askPriceView, sellAmountText;

	/**
	 * Segment page ids in display order, parsed from the configured "|"-separated list in
	 * initView.
	 */
	private ArrayList<Integer> menuSegmentIds;

	/**
	 * Looks up every view, wires the listeners, and builds the segment buttons and the first
	 * segment page. It returns the inflated root.
	 */
	@Override
	public View initView() {

		mView = mActivity.getLayoutInflater().inflate(R.layout.pb_jy_xh_order_frag, null);

		latestPriceValue = mView.findViewById(R.id.xh_jy_tv_nowprice);
		changeValueView = mView.findViewById(R.id.xh_jy_tv_nowzd);

		// 查找单选按钮
		buyStockRadio = mView.findViewById(R.id.pb_xh_gpmr_radio);
		sellStockRadio = mView.findViewById(R.id.pb_xh_gpmc_radio);
		// 查找单选框
		contractChooseGroup = mView.findViewById(R.id.pb_xh_xd_qh_viewchoose);
		contractChooseGroup.setOnCheckedChangeListener(this);
		cashGroup = mView.findViewById(R.id.pb_xh_xd_gp_viewchoose);
		cashGroup.setOnCheckedChangeListener(this);

		buyView = mView.findViewById(R.id.order_buy_in_open);
		buyView.setOnClickListener(this);
		sellView = mView.findViewById(R.id.order_sell_in_open);
		sellView.setOnClickListener(this);
		// 以下是四个按钮监听器
		reducePriceButton = mView.findViewById(R.id.qq_reduceprice);
		reducePriceButton.setOnClickListener(this);
		addPriceButton = mView.findViewById(R.id.qq_addprice);
		addPriceButton.setOnClickListener(this);
		addAmountButton = mView.findViewById(R.id.qq_addamount);
		addAmountButton.setOnClickListener(this);
		reduceAmountButton = mView.findViewById(R.id.qq_reduceamount);
		reduceAmountButton.setOnClickListener(this);

		bidPriceText = mView.findViewById(R.id.tv_order_buy_open);
		askPriceText = mView.findViewById(R.id.tv_order_sell_open);
		buyPriceLabel = mView.findViewById(R.id.xh_jy_tv_buypricetext);
		bidPriceView = mView.findViewById(R.id.xh_jy_tv_buyprice);
		buyAmountText = mView.findViewById(R.id.xh_jy_tv_buyamount);
		sellPriceLabel = mView.findViewById(R.id.xh_jy_tv_sellpricetext);
		askPriceView = mView.findViewById(R.id.xh_jy_tv_sellprice_val);
		sellAmountText = mView.findViewById(R.id.xh_jy_tv_sellamount);
		amountUpText = mView.findViewById(R.id.zqupmin2);
		amountDownText = mView.findViewById(R.id.zqdownmin2);
		lastPriceView = mView.findViewById(R.id.zqdownmin);
		lastPriceMirrorView = mView.findViewById(R.id.zqupmin);

		initOptionInput();

		initEditTexts();

		radioGroup = mView.findViewById(R.id.pb_xh_xd_viewchoose);
		// Uses the same id as contractChooseGroup, so both fields point at one RadioGroup.
		// updateSegmentTitles relabels that group's radios.
		kpSegmentGroup = mView.findViewById(R.id.pb_xh_xd_qh_viewchoose);
		viewFlipper = mView.findViewById(R.id.pb_xh_xd_flipper);
		viewFlipper.setOnTouchListener(this);
		viewFlipper.setLongClickable(true);

		// Each entry of the "|"-separated configuration must be an integer: "0|1|3" gives
		// holdings, revocable and trend pages, and a non-numeric entry makes Integer.parseInt
		// throw.
		String xhOrderMenuSegmentIds = PbSpotConfigBean.getInstance().getXHOrderMenuSegmentTitiles();
		String[] xhOrderMenuSegmentIdsArr = xhOrderMenuSegmentIds.split("\\|");
		menuSegmentIds = new ArrayList<Integer>();
		for (String xhOrderMenuSegmentIdString : xhOrderMenuSegmentIdsArr){
			menuSegmentIds.add(Integer.parseInt(xhOrderMenuSegmentIdString));
		}

		// The order matters: buttons and pages both iterate menuSegmentIds, and addSegmentViews
		// sets the starting segment that switchView and showView compare against.
		createSegmentButtons(mActivity);
		addSegmentViews(mActivity);
		updateSegmentTitles();
		bindZjViews();

		mPagerId = 802701;
		mBaseHandler = handler;

		return mView;
	}

	/**
	 * Called for stock markets only. A defaultOrderCode other than 204 or 205 leaves both radios
	 * and both buttons as they were.
	 */
	private void applyDefaultOrderSide() {
		// Only one side is enabled at a time: buy for 204, sell for 205. With the initial field
		// value of 204, the buy branch runs.
		if (defaultOrderCode == 204) {
			buyStockRadio.setChecked(true);
			buyView.setEnabled(true);
			sellView.setEnabled(false);
		} else if (defaultOrderCode == 205) {
			sellStockRadio.setChecked(true);
			buyView.setEnabled(false);
			sellView.setEnabled(true);
		}
	}

	/**
	 * Takes the contract from arguments STOCK_MARKET and STOCK_CODE. A market of 0 or an empty
	 * code skips it. Then the order records, lists and request slots are prepared, and the form is
	 * filled from preferences.
	 */
	@Override
	public void initData() {

		Bundle args = getArguments();
		if (args != null) {
			short stockMarket = args.getShort("STOCK_MARKET");
			String stockCode = args.getString("STOCK_CODE");
			if (stockMarket != 0 && !TextUtils.isEmpty(stockCode)) {
				currentCodeInfo = new PbCodeInfo(stockMarket, stockCode);
				PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);
				PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(currentCodeInfo.MarketID, currentCodeInfo.ContractID);
				if (nameTableItem != null) {
					// Stock markets show the buy/sell radio group. Other markets show the
					// open/close group and enable both buttons.
					if (PbDataTools.isStockCash_GuPiao(nameTableItem.MarketID)) {
						cashGroup.setVisibility(View.VISIBLE);
						contractChooseGroup.setVisibility(View.GONE);
					} else {
						cashGroup.setVisibility(View.GONE);
						contractChooseGroup.setVisibility(View.VISIBLE);
						buyView.setEnabled(true);
						sellView.setEnabled(true);
					}
				}
			}
		}

		// Fund rows must be loaded before any 6012 reply arrives, since updateMoneyViews reads
		// zjRecords.
		loadZjRecords();

		kmslFieldIds = new int[4];
		holdStockJson = new JSONObject();
		accountIndex = 802701;
		accountId = 802701;
		// The trade module is resolved by name at run time. syncTradeData checks it for null
		// before use.
		tradeService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
		trendRecords = new ArrayList<PbTrendRecord>();
		dealRecords = new ArrayList<PbDealRecord>();
		cjListData = new ArrayList<PbCJListData>();
		// Slots for outstanding request numbers that the handler matches against replies: 0 is
		// trend, 1 is subscribe, 3 is tick, 5 is a single order, 10 is a flagged order and 12 is
		// cancel.
		requestCodes = new int[20];
		// The records are created only when missing, so a repeated initData reuses them instead of
		// replacing objects that listeners may still hold.
		if (mTradeRecordQBPC == null) {
			mTradeRecordQBPC = new PbTradeLocalRecord();
		}

		if (mTradeRecordKJFS == null) {
			mTradeRecordKJFS = new PbTradeLocalRecord();
		}

		if (mTradeRecordZDWTPC == null) {
			mTradeRecordZDWTPC = new PbTradeLocalRecord();
		}

		if (mTradeRecordZDWTPJ == null) {
			mTradeRecordZDWTPJ = new PbTradeLocalRecord();
		}

		if (mTradeRecordZDWT == null) {
			mTradeRecordZDWT = new PbTradeLocalRecord();
		}
		addNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH",1);

		// With ifLowFlush false, the price mode and over-price flag come from preferences. With no
		// contract, only that part runs.
		updateDataOfCurrentOption(false, currentCodeInfo);
	}

	/**
	 * Resets the form to the saved defaults: price mode, over-price flag, stepper labels, price
	 * label and the default quantity (DefaultOrderCount_XH, default 1). Any typed price or
	 * quantity is replaced.
	 */
	private void loadOrderPreferences(){
		defaultOrderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_XH",0);
		chaoJiaActive = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_XH",false);
		amountUpText.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH",1)));
		amountDownText.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH",1)));

		// setPriceEditContent derives defaultOrderMode again from the label, so the mode shown and
		// the mode used stay the same.
		setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[defaultOrderMode]);
		updateOrderPriceBtn();
		int orderCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_XH",1);
		amountEdit.setText(String.valueOf(orderCount));
	}
	
	/**
	 * Sets up the code field, its search drop-down, its custom-keyboard touch handling and the
	 * clear button.
	 */
	private void initOptionInput() {
		codeInput = mView.findViewById(R.id.xh_jy_option_choose);
		codeInput.addTextChangedListener(new OptionTextWatcher(codeInput, codeInput));
		codeInput.setDropDownAnchor(R.id.xh_jy_option_choose);
		codeInput.setPopOffsetTo0();
		// 设定开始搜索的临界值为1，即当输入焦点处的文本长度大于等于1时开始搜索
		codeInput.setThreshold(1);
		codeInput.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		codeInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger up the system keyboard is suppressed (TYPE_NULL plus hiding the IME)
				// and the letter keyboard is shown instead. Returning false lets the field still
				// take focus and the touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					codeInput.setInputType(InputType.TYPE_NULL);
					hideSoftInputMethod(codeInput);
					if (zmKeyBoard == null) {
						zmKeyBoard = new PbStockZMKeyBoard(mActivity, digitKeyListener, codeInput, false);
					} else {
						zmKeyBoard.ResetKeyboard(codeInput);
					}

					if (TextUtils.isEmpty(codeInput.getText())) {
						codeInput.setFilterText("Usless Text For All Result{");
					}
					zmKeyBoard.setOutsideTouchable(true);
					zmKeyBoard.setFocusable(false);
					zmKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				return false;
			}
		});

		// The drop-down shows at most five rows, each of the configured item height.
		int itemHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);
		codeInput.setMaxShowCount(5);
		codeInput.setItemHeight(itemHeight);
		loadSearchList();
		PbFastSearchAdapter adapter = new PbFastSearchAdapter(mActivity, searchItems, filteredSearchItems, handler);
		codeInput.setAdapter(adapter);
		// A picked result becomes the current contract and the screen is reloaded in full mode
		// (ifLowFlush false), so preferences, quotes, tick, trend and the subscription are all
		// refreshed.
		codeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				PbStockSearchDataItem item = searchItems.get(position);
				PbCodeInfo tempInfo = new PbCodeInfo();
				tempInfo.ContractID = item.code;
				tempInfo.MarketID = item.market;
				tempInfo.GroupOffset = item.groupOffset;
				tempInfo.ContractName = item.name;
				currentCodeInfo = tempInfo;
				dismissKeyboards();
				onCurrentOptionChanged(null, false, currentCodeInfo);
			}
		});
		clearButton = mView.findViewById(R.id.xh_option_clear);
		// Clearing forgets only the quote record. currentCodeInfo is kept until a new contract is
		// chosen.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codeInput.setText("");
				currentStockRecord = null;
			}
		});
		if (currentStockRecord != null) {
			updateMarketType(currentStockRecord.MarketID, currentStockRecord.GroupFlag);
		}
	}

	/**
	 * Uses the trade data's cached search list when it has one. Otherwise it builds the list: each
	 * login type "10" code is kept when the tradable list maps it to the same trade market that
	 * its quote market converts to, and every kept code is added to the cache so later calls take
	 * the first branch.
	 */
	private void loadSearchList() {
		searchItems = new ArrayList<PbStockSearchDataItem>();
		filteredSearchItems = new ArrayList<PbStockSearchDataItem>();
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData == null) {
			return;
		}

		ArrayList<PbStockSearchDataItem> searchStockTList = tradeData.getSearchStockList();
		if (searchStockTList == null || searchStockTList.size() < 1) {
			ArrayList<PbStockSearchDataItem> loginTypeItems = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("10");
			ArrayList<PbTradeDataItem> canTradeOptionList = tradeData.getCanTradeOptionList();
			// With no tradable list, both lists stay empty and the drop-down offers nothing.
			if ((canTradeOptionList == null || canTradeOptionList.size() < 1)) {
				return;
			}
			HashMap<String, String> hqTradeMap = new HashMap<String, String>();
			for (PbTradeDataItem item : canTradeOptionList) {
				hqTradeMap.put(item.hqCode, item.tradeMarket);
			}

			for (int i = 0; i < loginTypeItems.size(); i++) {
				PbStockSearchDataItem item = loginTypeItems.get(i);
				String tmpTradeMarket = hqTradeMap.get(item.code);
				String hqTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(item.market, -1);
				// For example, a code the tradable list maps to trade market "X" is kept only if
				// its quote market also converts to "X".
				if (tmpTradeMarket != null && tmpTradeMarket.equalsIgnoreCase(hqTradeMarket)) {
					tradeData.addStockIntoSearchList(item);
					filteredSearchItems.add(item);
				}
			}
		} else {
			filteredSearchItems.clear();
			filteredSearchItems.addAll(searchStockTList);
		}
	}

	/**
	 * Hides the system keyboard for the given field. The custom keyboards are then the only ones
	 * on screen.
	 */
	public void hideSoftInputMethod(EditText ed) {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(ed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Asks the trade module to resynchronise the current account's data. requestHoldStock uses
	 * this to refresh holdings.
	 */
	private void syncTradeData() {
		 if (tradeService != null) {
			 tradeService.WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
		 }
	}

	// 将搜索结果设为当前合约并刷新界面
	public void procAutoSetSearchResult(PbStockSearchDataItem item) {
		// Unlike the drop-down click, this path also stores the contract in PbGlobalData and
		// resets the form to saved preferences before the reload.
		PbCodeInfo tempInfo = new PbCodeInfo();
		tempInfo.ContractID = item.code;
		tempInfo.MarketID = item.market;
		tempInfo.GroupOffset = item.groupOffset;
		tempInfo.ContractName = item.name;

		currentCodeInfo = tempInfo;
		PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);

		loadOrderPreferences();

		updateDataOfCurrentOption(false, currentCodeInfo);
		dismissKeyboards();
		updatePrevClosePrice();
	}

	/**
	 * Hides whichever code keyboard is showing. The price and quantity keyboards are left alone.
	 */
	private void dismissKeyboards() {
		if (zmKeyBoard != null && zmKeyBoard.isShowing()) {
			zmKeyBoard.dismiss();
		}
		if (digitKeyBoard != null && digitKeyBoard.isShowing()) {
			digitKeyBoard.dismiss();
		}
	}

	/**
	 * Quote pushes are re-posted to the handler so the views change on its thread. Each push
	 * updates the watchlist page while it is shown, refreshes the current contract's quote with
	 * ifLowFlush true so typed values survive, repaints holdings rows, and checks cancellable
	 * orders against the pushed codes.
	 */
	@Override
	public void onHQQuotationPushResult(final ArrayList<PbCodeInfo> codeArray, int reservId, int topic, int submode, JSONObject jsonObject) {
		if (null == codeArray) {
			return;
		}

		if (null != handler) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
						return;
					}
					// Segment 4 is the watchlist page (tabOptionalIndex).
					if (currentSegmentId == 4 && selfView != null){
						selfView.updateData();
					}
					if (currentCodeInfo != null ){
						onCurrentOptionChanged("", true, currentCodeInfo);
					}
					updateChiCang(false);
					refreshStopOrders(codeArray);
				}
			});
		}
	}

	@Override
	public void onHQDetailDataResult(final ArrayList<PbCodeInfo> codeArray, final int reservId) {
		if (null != handler) {
			handler.post(new Runnable() {

				@Override
				public void run() {
				}
			});
		}
	}

	@Override
	public void onHQDataAllReturn(int moduleId, final int reservId, int hOwner, int hRecv,
								  int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject data) {
		if (null != handler) {
			handler.post(new Runnable() {

				@Override
				public void run() {
				}

			});
		}
	}

	@Override
	public void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data) {
		if (null != handler) {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	@Override
	public void onHQTrendDataResult(final ArrayList<PbCodeInfo> codeArray, final int reservId) {
		if (null != handler) {
			handler.post(new Runnable() {

				@Override
				public void run() {
				}
			});
		}
	}
    ArrayList<PbStockSearchDataItem> searchResults;

    /**
     * 价格输入框文字变化监听
     *
     */
    class TradeTextWatcher implements TextWatcher {

        private EditText editText;
        private TextView hintText;

        public TradeTextWatcher(EditText editText, TextView hintText) {
            this.editText = editText;
            this.hintText = hintText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            //获得文字框中内容的长度
            int orderCount = editText.getText().length();
            //设置新的光标所在位置
            editText.setSelection(orderCount);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }

    /**
     * 初始化委托面板价格和委托数量输入框及监听
     */
    private void initEditTexts() {
        priceEdit = (EditText) mView.findViewById(R.id.pb_qq_price);
        amountEdit = (EditText) mView.findViewById(R.id.pb_qq_amount);

        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
        priceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // TYPE_NULL stops the system input method from opening. Single-line scrolling
                    // is turned off so a long mode label can wrap.
                    priceEdit.setInputType(InputType.TYPE_NULL);
                    priceEdit
                            .setHorizontallyScrolling(false);
                    priceEdit
                            .setMaxLines(5);

                    hideSoftInputMethod(priceEdit);
                    if (priceKeyBoard == null) {

                        priceKeyBoard = new PbQQCodePriceKeyBoard(
                                mActivity, true, keyboardClickListener, priceEdit);
                        priceKeyBoard.hideToolBar();
                    } else {
                        priceKeyBoard.ResetKeyboard(priceEdit);
                    }
                    //如果有默认价格类型，则设置价格显示，并保留超价标记
                    if (defaultOrderMode >= 0
                            && defaultOrderMode <= 2) {
                        // setPriceMode clears chaoJiaActive, so the flag is saved and restored to
                        // keep an over-price label when the keyboard opens.
                        boolean flag = chaoJiaActive;
                        setPriceMode(defaultOrderMode);
                        chaoJiaActive = flag;
                    }
                    priceKeyBoard.setOutsideTouchable(true);
                    priceKeyBoard.setFocusable(false);
                    priceKeyBoard.showAtLocation(
                            (View) mView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                            0);
                }

                return false;
            }
        });

        amountEdit.addTextChangedListener(new TradeTextWatcher(amountEdit, null));
        amountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    amountEdit.setInputType(InputType.TYPE_NULL);
                    hideSoftInputMethod(amountEdit);

                    if (countKeyBoard == null) {
                        countKeyBoard = new PbQHOrderCountKeyBoard("10",
                                mActivity, keyboardClickListener,
                                amountEdit);
                    } else {
                        countKeyBoard.ResetKeyboard(amountEdit);
                    }

                    countKeyBoard.setOutsideTouchable(true);
                    countKeyBoard.setFocusable(false);
                    countKeyBoard.showAtLocation(
                            (View) mView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                            0);
                }

                return false;
            }
        });
    }

    /**
     * 重置数量键盘
     */
    private void resetCountKeyboard() {
        if (countKeyBoard != null) {
            countKeyBoard.ResetKeyboard(amountEdit);
        }
    }

    // endregion

    // region Overrides
    public void selfUpdate() {
        requestHoldStock();
        requestTick();
        requestTrend();
        requestDRWT();
        showProgress();
    }

    /**
     * Runs only while the fragment is visible. For a known contract it sets the side controls by
     * market type, reloads the price step and the preference defaults, and for futures resets
     * defaultOrderCode to 204. Funds, orders and holdings are requested each time.
     */
    @Override
    public void onResume() {
        if (!isHidden()) {
            hideSoftInputMethod(codeInput);
            if (currentStockRecord != null) {
                if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID)) {
                    cashGroup.setVisibility(View.VISIBLE);
                    contractChooseGroup.setVisibility(View.GONE);
                    applyDefaultOrderSide();
                } else {
                    cashGroup.setVisibility(View.GONE);
                    contractChooseGroup.setVisibility(View.VISIBLE);
                    buyView.setEnabled(true);
                    sellView.setEnabled(true);
                    defaultOrderCode = 204;
                }
                updatePrevClosePrice();
                // Reloading preferences here replaces any price or quantity typed before the
                // screen was left.
                loadOrderPreferences();
                updateOrderPriceBtn();
                updateHoldCountViews();
            }
            resetCountKeyboard();
            requestMoney();
            requestDRWT();
            requestHoldStock();
        }

        super.onResume();
    }

    /**
     * When the screen is shown again, the visible page is refreshed, quotes are resubscribed for
     * the current contract together with holdings and watchlist, and this handler is registered
     * again with PbJYDataManager so trade replies reach it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (currentSegmentId == 1) {
                if (kcView != null) {
                    kcView.updateData();
                }
            } else if (currentSegmentId == 0) {
                requestHoldStock();
            }
            subscribeQuotes(currentCodeInfo, null);
            PbJYDataManager.getInstance().setHandler(handler);
        }
    }
    // endregion

    private void updateSegmentTitles() {
        PbSpotConfigBean mPbSpotConfigBean = PbSpotConfigBean.getInstance();
        String str = mPbSpotConfigBean.getXHOrderKPSegmentTitiles();
        String[] titles = str.split("\\,");
        int index = kpSegmentGroup.getChildCount();
        for (int i = 0; i < kpSegmentGroup.getChildCount() && i < titles.length; i++) {
            View v = kpSegmentGroup.getChildAt(i);
            ((RadioButton) v).setText(titles[i]);
        }
    }

    /**
     * 创建分页标签按钮
     *
     * @param context
     */
    private void createSegmentButtons(Context context) {
        if (segmentButtons == null) {
            segmentButtons = new ArrayList<>();
        }
        segmentButtons.clear();
        RadioGroup.LayoutParams segmentLayoutParams = new RadioGroup.LayoutParams(
                0, RadioGroup.LayoutParams.MATCH_PARENT);
        segmentLayoutParams.weight = 1;

        for (int i = 0; i < menuSegmentIds.size(); i++) {
            RadioButton button = new RadioButton(context);
            if (i == 0) {
                // The radio is checked before it joins the group and before the listener is set,
                // so the starting page triggers no switchView call.
                button.setChecked(true);
                button.setBackgroundResource(R.drawable.pb_jy_qh_xd_left_selector);
            } else if (i < 4) {
                button.setBackgroundResource(R.drawable.pb_jy_qh_xd_middle_selector);
            } else {
                button.setBackgroundResource(R.drawable.pb_jy_qh_xd_right_selector);
            }
            // A transparent button drawable hides the radio circle so each radio looks like a tab.
            button.setButtonDrawable(new ColorDrawable(0));
            button.setTextColor(mActivity.getResources().getColorStateList(
                    R.drawable.pb_jy_qh_xd_text_selector));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
                    .getDimension(R.dimen.pb_font_25));
            button.setId(menuSegmentIds.get(i));
            button.setText(segmentLabels[menuSegmentIds.get(i)]);
            button.setGravity(Gravity.CENTER);
            radioGroup.addView(button, segmentLayoutParams);
            segmentButtons.add(button);
        }
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 根据分页项目动态创建对应的界面显示加入 ViewFlipper
     *
     * @param context
     */
    private void addSegmentViews(Context context) {
        // 填充上面分页视图内容
        for (int i = 0; i < menuSegmentIds.size(); i++) {
            switch (menuSegmentIds.get(i)) {
                case 0:
                    ccView = new PbXhCCView(mActivity, handler);
                    if (i == 0) {
                        if (ccView == null) {
                            ccView = new PbXhCCView(mActivity, handler);
                        }
                        viewFlipper.addView(ccView);
                    }

                    break;

                case 1:
                    kcView = new PbXhKCView(mActivity, handler);
                    if (i == 0) {
                        if (kcView == null) {
                            kcView = new PbXhKCView(mActivity, handler);
                        }
                        viewFlipper.addView(kcView);
                    }

                    break;

                case 2:
                    goldMxView = new PbGoldMxView(mActivity, true, true, false);
                    if (i == 0) {
                        if (goldMxView == null) {
                            goldMxView = new PbGoldMxView(mActivity, true, true, false);
                        }
                        // 设置MX是明细还是多路
                        if (currentMode == MODE_MX) {
                            goldMxView.linearMx(true);
                            goldMxView.linearXhzc(true);
                        } else if (currentMode == MODE_LINEAR) {
                            goldMxView.linearMx(false);
                        }

                        viewFlipper.addView(goldMxView);
                    }
                    break;

                case 3:
                    if (i == 0) {
                        if (trendFrame == null) {
                            trendFrame = new PbFFTrendFrameForTrade(mActivity, getIPTrendData());
                        }
                        viewFlipper.addView(trendFrame);
                    }

                    break;

                case 4:
                    addSelfView(i);

                    break;

                case 5:
                    fiveView = new PbXhFiveView(mActivity, handler);
                    if (i == 0) {
                        if (fiveView == null) {
                            fiveView = new PbXhFiveView(mActivity, handler);
                        }
                        viewFlipper.addView(fiveView);
                    }
                    break;
            }

        }

        // The first configured id is the starting segment, so choosing it again in switchView or
        // showView does nothing.
        if (menuSegmentIds.size() > 0) {
            mViewSwitcherIndex = menuSegmentIds.get(0);
            currentSegmentId = menuSegmentIds.get(0);
        }
    }

    /**
     * Each getter reads the fragment's fields at call time, so the trend frame follows later
     * contract changes and the in-place updates of trendRecords without a new adapter.
     */
    public IPTrendData getIPTrendData() {
        return new IPTrendData() {
            @Override
            public Activity getActivityContext() {
                return mActivity;
            }

            @Override
            public PbStockRecord getStockRecord() {
                return currentStockRecord;
            }

            @Override
            public PbCodeInfo getCodeInfo() {
                return currentCodeInfo;
            }

            @Override
            public ArrayList<PbTrendRecord> getTrendData() {
                return trendRecords;
            }

            @Override
            public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
                return null;
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public boolean isDrawDays() {
                return false;
            }
        };
    }

    /**
     * The watchlist page is built once. Tapping an item makes that contract current through
     * selectOption.
     */
    private void addSelfView(int i) {
        // 添加自选视图
        if (selfView == null) {
            selfView = new PbXhSelfView(mActivity);
            selfView.setOnItemClickListener(new PbXhSelfView.onSelfItemClickListenner() {

                @Override
                public void onItemClickListener(PbNameTableItem item, int id) {
                    selectOption(item);
                }
            });
        }
        if (i == 0) {
            viewFlipper.addView(selfView);
        }
    }

    /**
     * Slot order matters: updateMoneyViews writes zjRecords entry i into label i and value i.
     */
    private void bindZjViews() {
        labelTop = (TextView) mView.findViewById(R.id.pb_jy_zj_text1);
        labelBottom = (TextView) mView.findViewById(R.id.pb_jy_zj_text2);
        amountText = (TextView) mView.findViewById(R.id.pb_jy_zj_amount1);
        valueText1 = (TextView) mView.findViewById(R.id.pb_jy_zj_amount2);
        zjLabelViews = new TextView[]{labelTop, labelBottom,};
        zjAmountViews = new TextView[]{amountText, valueText1,};

    }

    /**
     * 读取底部资金信息数据
     */
    private void loadZjRecords() {
        zjRecords = new ArrayList<PbTradeZJRecord>();
        PbTradeData pbTradeData = PbJYDataManager.getInstance()
                .getCurrentTradeData();
        if (pbTradeData == null) {
            return;
        }
        if (pbTradeData.m_ZJDataList != null
                && pbTradeData.m_ZJDataList.size() > 0) {
            zjRecords.addAll(pbTradeData.m_ZJDataList);
        }
        else
        {
            JSONObject obj = PbTradeConfigJson.getInstance().getSpotMoneyWt();
            if (obj != null) {
                int count = PbSTD.StringToInt(obj.getAsString("icount"));
                for (int i = 0; i < count; i++) {
                    String key = String.format("item%d", i + 1);
                    String str = obj.getAsString(key);
                    if (TextUtils.isEmpty(str)) {
                        continue;
                    }
                    String title = PbSTD.GetValue(str, 1, ',');
                    // Entries without a title are skipped. An entry without ids keeps zeros in
                    // mStepVaules.
                    if (title.isEmpty()) {
                        continue;
                    }
                    PbTradeZJRecord record = new PbTradeZJRecord();
                    record.mTitle = title;
                    String last = PbSTD.GetValue(str, 2, ',');
                    if (last.isEmpty()) {
                        pbTradeData.m_ZJDataList.add(record);
                        continue;
                    }
                    record.mStepVaules[0] = PbSTD.StringToInt(last);

                    String backup = PbSTD.GetValue(str, 3, ',');
                    if (backup.isEmpty()) {
                        pbTradeData.m_ZJDataList.add(record);
                        continue;
                    }
                    record.mStepVaules[1] = PbSTD.StringToInt(backup);
                    pbTradeData.m_ZJDataList.add(record);
                }
            }
            // When the configuration yields no rows, two fixed rows with fixed field ids are used.
            if (pbTradeData.m_ZJDataList.size() <= 0) {
                // 默认值
                String[] depositTitles = {"可用资金", "风险度"};
                int[] priceDepositHeads = {93, 345};
                int[] priceDepositSubHeads = {0, 107};
                for (int i = 0; i < depositTitles.length; i++) {
                    PbTradeZJRecord record = new PbTradeZJRecord();
                    record.mTitle = depositTitles[i];
                    record.mStepVaules[0] = priceDepositHeads[i];
                    record.mStepVaules[1] = priceDepositSubHeads[i];
                    pbTradeData.m_ZJDataList.add(record);
                }
            }
            zjRecords.addAll(pbTradeData.m_ZJDataList);
        }
    }

    /**
     * 刷新资金信息
     */
    private void refreshMoney() {
        loadMoneyData();
        updateMoneyViews();
    }

    /**
     * 加载资金信息
     */
    private void loadMoneyData() {
        if (holdStockData == null) {
            holdStockData = new JSONObject();
        }
        holdStockData = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetMoney();

    }

    /**
     * 更新资金界面
     */
    private void updateMoneyViews() {
        if (holdStockData == null) {
            return;
        }
        JSONArray jsonArray = (JSONArray) holdStockData.get("data");
        if (jsonArray != null) {
            int size = jsonArray.size();
            for (int j = 0; j < size; j++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                // zjRecords must hold no more records than zjLabelViews and zjAmountViews have
                // slots, which is two. Every object in "data" rewrites the same slots, so the last
                // object is what stays shown.
                for (int i = 0; i < zjRecords.size(); i++) {
                    PbTradeZJRecord zjRecord = zjRecords.get(i);
                    zjLabelViews[i].setText(zjRecord.mTitle + ":");
                    String value = PbTradeData.GetFieldValueStringWithBackup(zjRecord.mStepVaules[0], zjRecord.mStepVaules[1], jsonObject);
                    if (value == null || value.isEmpty()) {
                        zjAmountViews[i].setText("--");
                    } else {
                        zjAmountViews[i].setText(value);
                    }
                }
            }
        } else {
            amountText.setText("--");
            valueText1.setText("--");
        }
    }

    /**
     * The market flag sent with an order is '1' only for mode 9. Every other mode, including a
     * typed price, sends '0'.
     */
    private char getMarketFlag() {
        return defaultOrderMode == 9 ? '1' : '0';
    }

    /**
     * Returns the price text an order would use for side buysell ('1' sells). Modes 0 and 2 read
     * fields 72 and 73 in opposite order per side, mode 1 reads field 5, modes 3 and 4 read fields
     * 70 and 71, and other modes return the market-price string resource. With over-price active,
     * the chosen field moves one priceStep: up for buy and down for sell, since the add-price
     * button passes true and the reduce button false. A typed price is returned as typed.
     */
    private String getTradePrice(char buysell) {
        if (currentStockRecord == null) {
            return "";
        }
        String price = "";
        if (defaultOrderMode != -1 && !chaoJiaActive) {
            switch (defaultOrderMode) {
                case 0:
                    if (buysell == '1') {
                        price = PbViewTools.getStringByFieldID(this.currentStockRecord, 72);
                    } else {
                        price = PbViewTools.getStringByFieldID(this.currentStockRecord, 73);
                    }
                    break;
                case 1:
                    price = PbViewTools.getStringByFieldID(this.currentStockRecord, 5);
                    break;
                case 2:
                    if (buysell == '1') {
                        price = PbViewTools.getStringByFieldID(this.currentStockRecord, 73);
                    } else {
                        price = PbViewTools.getStringByFieldID(this.currentStockRecord, 72);
                    }
                    break;
                case 3:
                    price = PbViewTools.getStringByFieldID(this.currentStockRecord, 70);
                    break;
                case 4:
                    price = PbViewTools.getStringByFieldID(this.currentStockRecord, 71);
                    break;
                default:
                    price = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
                    break;
            }
        } else {
            if (chaoJiaActive) {
                if (defaultOrderMode == 0) {
                    if (buysell == '1') {
                        price = PbViewTools.getStringByFieldID(this.currentStockRecord, 72);
                        // A missing quote ("" or "----") returns "0", which submitOrder rejects
                        // for modes 0 to 2 with its price prompt.
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        price = PbViewTools.getPriceByStep(price, priceStep, false, currentStockRecord.PriceDecimal);
                    } else {
                        price = PbViewTools.getStringByFieldID(this.currentStockRecord, 73);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        price = PbViewTools.getPriceByStep(price, priceStep, true, currentStockRecord.PriceDecimal);
                    }
                } else if (defaultOrderMode == 1) {
                    if (buysell == '1') {
                        price = PbViewTools.getStringByFieldID(this.currentStockRecord, 5);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        price = PbViewTools.getPriceByStep(price, priceStep, false, currentStockRecord.PriceDecimal);
                    } else {
                        price = PbViewTools.getStringByFieldID(this.currentStockRecord, 5);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        price = PbViewTools.getPriceByStep(price, priceStep, true, currentStockRecord.PriceDecimal);
                    }
                } else if (defaultOrderMode == 2) {
                    if (buysell == '1') {
                        price = PbViewTools.getStringByFieldID(this.currentStockRecord, 73);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        price = PbViewTools.getPriceByStep(price, priceStep, false, currentStockRecord.PriceDecimal);
                    } else {
                        price = PbViewTools.getStringByFieldID(this.currentStockRecord, 72);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        price = PbViewTools.getPriceByStep(price, priceStep, true, currentStockRecord.PriceDecimal);
                    }
                }
            } else {
                price = priceEdit.getText().toString();
            }
        }
        return price;
    }
    /**
     * Suffix that setPriceEditContent puts in place of the last character of a mode label while
     * over-price is active.
     */
    private static final String LABEL_TEXT = "超一";
    ArrayList<PbStockSearchDataItem> extraSearchItems;

    /**
     * Shared by the segment group and both side groups. Segment radios use their segment ids 0 to
     * 5 as view ids. Android resource ids are large values, so these do not clash with the R.id
     * radios tested below.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == 0) {
            this.switchView(0, true);
        }
        else
        if (checkedId == 1) {
            this.switchView(1, true);
        }
        else
        if (checkedId == 2) {
            this.switchView(2, true);
        }
        else
        if (checkedId == 3) {
            this.switchView(3, true);
        }
        else
        if (checkedId == 4) {
            this.switchView(4, true);
        }
        else
        if (checkedId == 5) {
            this.switchView(5, true);
        }
        else
        if(checkedId == R.id.pb_xh_qhzd_radio){
            // The futures radios set buyOrderType to 200 to 203 and the stock radios set
            // defaultOrderCode to 204 or 205. Each choice then refreshes the text shown through
            // updateHoldCountViews.
            this.buyOrderType = 200;
            this.updateHoldCountViews();
        }
        else
        if(checkedId == R.id.pb_xh_qhkc_radio){
            this.buyOrderType = 201;
            this.updateHoldCountViews();
        }
        else
        if(checkedId == R.id.pb_xh_qhpc_radio){
            this.buyOrderType = 202;
            this.updateHoldCountViews();
        }
        else
        if(checkedId == R.id.pb_xh_qhpj_radio){
            this.buyOrderType = 203;
            this.updateHoldCountViews();
        }
        else
        if(checkedId == R.id.pb_xh_gpmr_radio){
            this.defaultOrderCode = 204;
            this.updateHoldCountViews();
        }
        else
        if(checkedId == R.id.pb_xh_gpmc_radio){
            this.defaultOrderCode = 205;
            this.updateHoldCountViews();
        }
    }

    /**
     * 切换
     * @param index
     */
    private void switchView(int index, boolean updateSegment) {
        switch (index) {
            case 0:
                if (mViewSwitcherIndex != index) {
                    mViewSwitcherIndex = index;
                    if (ccView == null) {
                        ccView = new PbXhCCView(mActivity, handler);
                    }
                    if (updateSegment) {
                        showView(index, ccView);
                    }
                    // The holdings page has no cached data to redraw here, so a fresh sync is
                    // requested and the reply fills it.
                    requestHoldStock();
                }
                break;
            case 1:
                if (mViewSwitcherIndex != index) {
                    mViewSwitcherIndex = index;
                    if (kcView == null) {
                        kcView = new PbXhKCView(mActivity, handler);
                    }
                    kcView.updateData();
                    if (updateSegment) {
                        showView(index, kcView);
                    }
                }
                break;
            case 2:
                if (mViewSwitcherIndex != index) {
                    mViewSwitcherIndex = index;
                    if (goldMxView == null) {
                        goldMxView = new PbGoldMxView(mActivity, true, true,false);
                    }
                    if (currentMode == MODE_MX) {
                        goldMxView.linearMx(true);
                        goldMxView.linearXhzc(true);
                    } else if (currentMode == MODE_LINEAR) {
                        goldMxView.linearMx(false);
                    }

                    if (updateSegment) {
                        showView(index, goldMxView);
                    }
                    updateGoldMxData();
                }
                break;
            case 3:
                if (mViewSwitcherIndex != index) {
                    mViewSwitcherIndex = index;
                    // 走势图
                    if (trendFrame == null) {
                        trendFrame = new PbFFTrendFrameForTrade(mActivity, getIPTrendData());
                    }
                    if (updateSegment) {
                        showView(index, trendFrame);
                    }
                    updateTrendData();
                }
                break;
            case 4:
                if (mViewSwitcherIndex != index) {
                    mViewSwitcherIndex = index;
                    selfView.updateData();
                    if (updateSegment) {
                        showView(index, selfView);
                    }
                    // With no contract passed, the subscription covers held codes and watchlist
                    // codes.
                    subscribeQuotes(null, null);
                }
                break;
            case 5:
                /* 什么都不做 */
                break;
            default:
                break;
        }



    }

    // 切换页面
    private void showView(int withSegmentId, View contentView) {

        if (withSegmentId == currentSegmentId) {
            return;
        }
        viewFlipper.addView(contentView);
        currentSegmentId = withSegmentId;
        viewFlipper.showNext();
        viewFlipper.removeViewAt(0);
    }

    /**
     * Handles the price and quantity steppers and the buy and sell buttons.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.qq_reduceprice) {
            if (currentStockRecord == null) {
                return;
            }
            String priceStr = "0";
            // The step starts from the typed price in manual mode. Otherwise it starts from the
            // mode's quote, so the first press turns a mode label into a concrete number one step
            // away.
            if (defaultOrderMode == -1 && !chaoJiaActive) {
                priceStr = priceEdit.getText().toString();
            } else {
                /* 检查是否是正确的价格数据 */
                priceStr = getOrderPriceString('0', false);
                if (priceStr.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // After a step the price counts as typed: mode -1 and no over-price. For example mode
            // 0 with field 72 at 5.20 and a step of 0.05 gives 5.15 here.
            priceEdit.setText(PbViewTools.getPriceByStep(priceStr, priceStep, false, currentStockRecord.PriceDecimal));
            defaultOrderMode = -1;
            setPriceMode(-1);

            updateOrderPriceBtn();
            updatePriceInfo();
            setRefreshInterval(100L);
        } else if (view.getId() == R.id.qq_addprice) {
            if (currentStockRecord == null) {
                return;
            }
            String priceStr = "0";
            if (defaultOrderMode == -1 && !chaoJiaActive) {
                priceStr = priceEdit.getText().toString();
            } else {
                // Passing true makes getOrderPriceString start from field 73 (falling back to 72)
                // in modes 0 and 2, and the step is then added.
                priceStr = getOrderPriceString('1', true);
                if (priceStr.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            priceEdit.setText(PbViewTools.getPriceByStep(priceStr, priceStep, true, currentStockRecord.PriceDecimal));
            defaultOrderMode = -1;
            setPriceMode(-1);
            updateOrderPriceBtn();
            updatePriceInfo();
            updateOrderPriceBtn();
            setRefreshInterval(100L);
        } else if (view.getId() == R.id.qq_reduceamount) {
            if (currentStockRecord == null) {
                return;
            }
            String amountStr = amountEdit.getText().toString();
            if (amountStr.length() > 0) {
                // A decimal quantity such as "3.0" fails parseInt and is truncated through
                // parseDouble, so "3.0" becomes 3.
                int amount = 0;
                try {
                    amount = Integer.parseInt(amountStr);
                } catch (Exception e) {
                    amount = (int) Double.parseDouble(amountStr);
                }
                if (amount < 0) {
                    amountEdit.setText("0");
                    return;
                }
                // The result is floored at 0. With 3 in the field and addNum 5 the field shows 0.
                amount -= addNum;
                if (amount < 0)
                    amount = 0;
                amountEdit.setText(String.valueOf(amount));
            }
        } else if (view.getId() == R.id.qq_addamount) {
            if (currentStockRecord == null) {
                return;
            }
            String amountStr = amountEdit.getText().toString();
            if (amountStr.length() > 0) {
                int amount = 0;
                try {
                    amount = Integer.parseInt(amountStr);
                } catch (Exception e) {
                    amount = (int) Double.parseDouble(amountStr);
                }

                // There is no upper limit. Each press adds addNum to the current number.
                amount += addNum;

                amountEdit.setText(String.valueOf(amount));
            }
        } else if (view.getId() == R.id.order_buy_in_open) {
            submitOrder(100);
        } else if (view.getId() == R.id.order_sell_in_open) {
            submitOrder(101);
        }
    }

    /**
     * 获取持仓JSON
     *
     * @return
     */
    private JSONObject getHoldStockJson() {
        // Reads the current account's holdings JSON. Callers handle a null result or a missing
        // "data" array.
        return PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
    }

    /**
     * 获取持仓item数据
     *
     * @param index
     * @return
     */
    private JSONObject getHoldStockItem(int index) {
        JSONObject data = getHoldStockJson();
        JSONArray holdStockData = null;
        if (data != null) {
            holdStockData = (JSONArray) data.get("data");
        }
        if ((holdStockData == null) || index > (holdStockData.size() - 1)) {
            return null;
        }
        return (JSONObject) holdStockData.get(index);

    }

    /**
     * 打开持仓合约对应的页面
     *
     * @param index
     */
    private void openHoldStockQuote(int index) {
        JSONObject jsonObj = this.getHoldStockItem(index);
        if (jsonObj == null)
            return;

        if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
            return;
        }

        String marketCode = jsonObj.getAsString("54");
        String stockCode = jsonObj.getAsString("63");
        StringBuffer hqContractId = new StringBuffer();
        int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, stockCode, hqContractId, new StringBuffer());
        // A market id of 0 from the conversion means the trade code has no quote counterpart.
        if (marketId != 0 && hqContractId.toString() != null) {
            PbNameTableItem nameTableItem = PbHQDataManager.getInstance()
                    .getNameTableItem((short) marketId, hqContractId.toString());
            if (nameTableItem != null) {
                Intent intent = new Intent();
                intent.putExtra("market", nameTableItem.MarketID);
                intent.putExtra("code", nameTableItem.ContractID);
                intent.putExtra("groupflag", nameTableItem.GroupFlag);
                intent.putExtra("hideflag", "1");
                intent.putExtra("langflag", "1");
                PbUICommand command = new PbUICommand(801001, mActivity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
        }
    }

    /**
     * 请求委托撤单
     */
    @SuppressWarnings("unchecked")
    private void cancelEntrustOrder(int pos) {
        PbJYDataManager.getInstance().resetOnlineTime();
        PbTradeLocalRecord cancelTradeRecord = new PbTradeLocalRecord();
        JSONArray data = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (null == data) {
            return;
        }

        if (pos > data.size() - 1) {
            return;
        }

        JSONObject jsonObj = (JSONObject) data.get(pos);

        if (jsonObj == null)
            return;
        jsonObj.getAsString("65");

        String stockName = jsonObj.getAsString("64");

        cancelTradeRecord.mStockCode = jsonObj.getAsString("63");

        cancelTradeRecord.mWTBH = jsonObj.getAsString("65");
        cancelTradeRecord.mWTSHJ = jsonObj
                .getAsString("159");

        cancelTradeRecord.mMarketCode = jsonObj
                .getAsString("54");
        cancelTradeRecord.mXWH = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetXWHFromMarket(cancelTradeRecord.mMarketCode);
        cancelTradeRecord.mXDXW = jsonObj
                .getAsString("162");
        cancelTradeRecord.mWTZT = jsonObj.getAsString("156");
        cancelTradeRecord.mWTZTMC = jsonObj
                .getAsString("157");
        cancelTradeRecord.mBiaodiCode = jsonObj
                .getAsString("121");
        cancelTradeRecord.mBiaodiMC = jsonObj
                .getAsString("122");
        cancelTradeRecord.mWTPrice = jsonObj
                .getAsString("129");
        String wtsl = jsonObj.getAsString("130");
        String cjsl = jsonObj.getAsString("113");
        // The quantity shown is ordered minus filled: field "130" at 10 and field "113" at 3 gives
        // 7. An empty or missing field counts as 0.
        int filedWtsl = (wtsl != null) ? (int) PbSTD.StringToValue(wtsl.length() == 0 ? "0" : wtsl) : 0;
        int filedCjsl = (cjsl != null) ? (int) PbSTD.StringToValue(cjsl.length() == 0 ? "0" : cjsl) : 0;
        cancelTradeRecord.mWTSL = String.valueOf(filedWtsl - filedCjsl);
        String opName = jsonObj.getAsString("44");
        if (cancelTradeRecord.mGDZH == null) {
            // 股东代码 不从委托列表返回，需要通过市场代码获取
            cancelTradeRecord.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetGDZHFromMarket(cancelTradeRecord.mMarketCode, "");
        }

        // The shared dialog is dismissed and cleared so no text from an earlier order remains.
        if (confirmDialog == null) {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        } else {
            confirmDialog.dismiss();
        }
        confirmDialog.clear();

        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true)) {
            requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountIndex, accountId, cancelTradeRecord.mWTBH, cancelTradeRecord.mWTSHJ, cancelTradeRecord.mGDZH, cancelTradeRecord.mMarketCode, cancelTradeRecord.mStockCode, cancelTradeRecord.mXWH, cancelTradeRecord.mXDXW, opName);
            showProgress();

        } else {
            ArrayList<String> txts = new ArrayList<>();
            txts.add("委托编号:");
            txts.add(cancelTradeRecord.mWTBH);
            txts.add("委托时间:");
            txts.add(cancelTradeRecord.mWTSHJ);
            txts.add("委托状态:");
            txts.add(cancelTradeRecord.mWTZTMC);
            txts.add("合约名称:");
            txts.add(stockName);
            txts.add("委托价格:");
            txts.add(cancelTradeRecord.mWTPrice);
            txts.add("撤单数量:");
            txts.add(cancelTradeRecord.mWTSL);

            confirmDialog
                    .setTitle("撤单确认")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)

                    .setSelfDefinedTenTxt(txts)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            requestCodes[12] = PbJYDataManager
                                    .getInstance()
                                    .Request_WTCD(
                                            -1,
                                            accountIndex,
                                            accountId,
                                            cancelTradeRecord.mWTBH,
                                            cancelTradeRecord.mWTSHJ,
                                            cancelTradeRecord.mGDZH,
                                            cancelTradeRecord.mMarketCode,
                                            cancelTradeRecord.mStockCode,
                                            cancelTradeRecord.mXWH,
                                            cancelTradeRecord.mXDXW,
                                            opName);

                            confirmDialog.reSetSelfDefinedTenTxt();
                            /* 等待结果 */
                            showProgress();

                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.reSetSelfDefinedTenTxt();
                }
            }).show();
        }
    }

    /**
     * 切换到选中的持仓合约
     *
     * @param pos
     */
    private void selectHoldStock(int pos) {
        clearDealAndTradeLists();
        clearTrendRecords();


        JSONObject jsonObj = this.getHoldStockItem(pos);

        if (jsonObj == null)
            return;

        String ZQDM = jsonObj.getAsString("63");
        String scdm = jsonObj.getAsString("54");
        StringBuffer hqContractId = new StringBuffer();
        int readerId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(scdm, ZQDM, hqContractId, new StringBuffer());

        PbStockRecord stockRecord = new PbStockRecord();
        PbCodeInfo codeInfo = new PbCodeInfo();
        if (PbHQDataManager.getInstance().getHQData(stockRecord, (short) readerId,
                hqContractId.toString(), 0)) {

            codeInfo.ContractID = stockRecord.ContractID;
            codeInfo.MarketID = stockRecord.MarketID;
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            currentCodeInfo = codeInfo;
        } else {
            codeInfo.ContractID = hqContractId.toString();
            codeInfo.MarketID = (short) readerId;
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            currentCodeInfo = codeInfo;
        }


        PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_XH", 1);

        onCurrentOptionChanged(null, false,
                currentCodeInfo);
    }

    /**
     * 一键平仓
     *
     * @param pos
     */
    private void closePosition(int pos) {
        PbJYDataManager.getInstance().resetOnlineTime();
        JSONObject stockItem = this.getHoldStockItem(pos);
        if (stockItem == null)
            return;

        String stringLongUnits = stockItem.getAsString("112");
        boolean isHidePosition = false;
        if (PbSTD.StringToValue(stringLongUnits) == 0) {
            isHidePosition = true;
        }

        String sczcly = stockItem.getAsString("742");
        char cYingkuiFSBZ = '1';
        if (!TextUtils.isEmpty(sczcly)) {
            cYingkuiFSBZ = sczcly.charAt(0);
        }
        boolean isJCPC = false;
        // A first character '2' in field "742" makes the close use the JC frozen count and send
        // open/close flag '2'. Anything else, including empty, uses '1'.
        if (cYingkuiFSBZ == '2') {

            isJCPC = true;
        }

        String holdingStockName = stockItem.getAsString("64");
        if (holdingStockName == null || holdingStockName.isEmpty()) {
            holdingStockName = stockItem.getAsString("63");
        }
        String stringPriceAverage = stockItem
                .getAsString("136");

        String holdingStockCode = stockItem.getAsString("63");
        String holdingMarketCode = stockItem
                .getAsString("54");
        String stringKillLongUnits = stockItem.getAsString("137");
        // The value -99999999 in field "137" makes the quantity field "135" minus the frozen
        // count, floored at 0. For example 8 minus 3 frozen gives "5".
        if (stringKillLongUnits.equalsIgnoreCase("-99999999")) {
            int close_cj = 0;
            if (!isJCPC) {
                close_cj = PbJYDataManager.getInstance().getCurrentTradeData()
                        .GetDJSL(holdingStockCode, holdingMarketCode,
                                isHidePosition, 0);
            } else {
                close_cj = PbJYDataManager.getInstance().getCurrentTradeData()
                        .GetJCDJSL(holdingStockCode, holdingMarketCode,
                                isHidePosition, 0);
            }
            int remainingStockNo = ((Integer.valueOf(stockItem
                    .getAsString("135"))) - (close_cj));
            remainingStockNo = remainingStockNo < 0 ? 0 : remainingStockNo;
            stringKillLongUnits = PbSTD.IntToString(remainingStockNo);
        }
        @SuppressWarnings("unused") String holdingPCQKInfo = String
                .format("%s        均价：%s    %s张", holdingStockName,
                        stringPriceAverage, stringKillLongUnits);

        mTradeRecordQBPC.clear();
        mTradeRecordQBPC.mMarketCode = holdingMarketCode;
        mTradeRecordQBPC.mStockCode = holdingStockCode;
        String triadingMode = null;
        // The close goes against the holding: a side field starting with '0' closes with '1', and
        // any other value closes with '0'.
        if (stockItem.getAsString("112").charAt(0) == '0') {
            mTradeRecordQBPC.mMMLB = '1';
            triadingMode = "卖出平仓";
        } else {
            mTradeRecordQBPC.mMMLB = '0';
            triadingMode = "买入平仓";
        }
        StringBuffer hqContractId = new StringBuffer();
        int readerId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(holdingMarketCode, holdingStockCode, hqContractId, new StringBuffer());
        PbStockRecord stockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(stockRecord, (short) readerId,
                hqContractId.toString(), 0);
        int quanping = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_XH", 0);
        String WTJG = getOrderPriceText(quanping, stockRecord, mTradeRecordQBPC.mMMLB, true);

        // Modes 0 to 2 need a numeric quote. A zero price stops the close with a prompt. Other
        // modes pass their text on unchanged.
        if (((quanping == 0
                || quanping == 2 || quanping == 1) && (PbSTD
                .StringToValue(WTJG) == 0))) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示").setMsg("无法获取正确的价格")
                    .setCancelable(false).setCanceledOnTouchOutside(false)

                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        } else {
            mTradeRecordQBPC.mWTPrice = WTJG;
            mTradeRecordQBPC.mWTSL = stringKillLongUnits;
            if (isJCPC) {
                mTradeRecordQBPC.mKPBZ = '2';
            } else {
                mTradeRecordQBPC.mKPBZ = '1';
            }
            String gdzh = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetGDZHFromMarket(holdingMarketCode, "");
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetXWHFromMarket(holdingMarketCode);
            mTradeRecordQBPC.mGDZH = gdzh;
            mTradeRecordQBPC.mXWH = xwh;
            mTradeRecordQBPC.mSJType = '0';

            if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true)) {
                requestWTWithFlag(mTradeRecordQBPC, true);
            } else {
                if (confirmDialog == null) {
                    confirmDialog = new PbAlertDialog(getActivity()).builder();
                } else {
                    confirmDialog.dismiss();
                }
                confirmDialog.clear();
                confirmDialog
                        .setTitle("委托确认")
                        .setOptionInfo(holdingStockName,
                                mTradeRecordQBPC.mStockCode,
                                WTJG,
                                mTradeRecordQBPC.mWTSL,
                                null).setOptionJYLX(triadingMode)
                        .setCancelable(false).setCanceledOnTouchOutside(false)

                        .setPositiveButton("确认全部平仓", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestWTWithFlag(mTradeRecordQBPC, true);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        }
    }
    ArrayList<PbStockSearchDataItem> searchDataList;
    ArrayList<PbStockSearchDataItem> filteredSearchDataList;
    //当前是否开仓的标识
    private char openCloseFlag;
    private JSONObject positionJson;

    /**
     * 委托的价格
     */
    private String orderPriceText;

    /**
     * 市价的文字提示
     */
    private String marketPriceText;

    /**
     * Quick reverse for one holdings row: a close-all order plus an open order of the same
     * quantity and direction, both passed to PbXhKJFSManager with this handler. Prices come from
     * the DefaultKJFSMode_XH preference, and confirmation depends on the "Is XDCDFS_Set_XH"
     * preference.
     */
    private void submitQuickReverse(int row) {
        PbJYDataManager.getInstance().resetOnlineTime();

        JSONObject deData = getHoldStockItem(row);
        if (deData == null) return;
        boolean buy;
        // A side field equal to 0 sets buy, which is passed to GetDJSL to select the frozen count.
        if (PbSTD.StringToValue(deData.getAsString("112")) == 0) {
            buy = true;
        } else {
            buy = false;
        }

        // Despite its name, this holds the contract's name (field "64", or field "63" when empty).
        // The dialog shows it as the display name of both legs.
        String price = deData.getAsString("64");
        if (price == null || price.isEmpty()) {
            price = deData.getAsString("63");
        }

        String code = deData.getAsString("63");
        String market = deData.getAsString("54");

        String value = deData.getAsString("742");
        char kpbz = '1';
        if (!TextUtils.isEmpty(value)) {
            kpbz = value.charAt(0);
        }

        boolean bKP = false;
        if (kpbz == '2') {
            bKP = true;
        }
        String wtsl = deData.getAsString("137");
        if (wtsl.equalsIgnoreCase("-99999999")) {
            int availableQuantity;
            int zsl = Integer.valueOf(deData.getAsString("135")).intValue();
            int djsl;
            if (bKP == false) {
                djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, buy, 0);
                availableQuantity = zsl - djsl;
            } else {
                djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code, market, buy, 0);
                availableQuantity = zsl - djsl;
            }
            if (availableQuantity < 0)
                availableQuantity = 0;
            wtsl = PbSTD.IntToString(availableQuantity);
        }
        //构造全部平仓报单录入数据
        mTradeRecordQBPC.clear();
        mTradeRecordKJFS.clear();

        String jylx_qbpc = "";
        String jylx_kjfs = "";

        mTradeRecordKJFS.mMarketCode = market;
        mTradeRecordQBPC.mMarketCode = market;

        mTradeRecordKJFS.mStockCode = code;
        mTradeRecordQBPC.mStockCode = code;
        if (deData.getAsString("112").charAt(0) == '0') {
            mTradeRecordQBPC.mMMLB = '1';
            jylx_qbpc = "卖出平仓";
        } else {
            mTradeRecordQBPC.mMMLB = '0';
            jylx_qbpc = "买入平仓";
        }

        // The open leg uses the same direction as the close leg, so a holding closed by selling is
        // reopened by selling.
        if (mTradeRecordQBPC.mMMLB == '0') {
            mTradeRecordKJFS.mMMLB = '0';
            jylx_kjfs = "买入开仓";
        } else if (mTradeRecordQBPC.mMMLB == '1') {
            mTradeRecordKJFS.mMMLB = '1';
            jylx_kjfs = "卖出开仓";
        }

        StringBuffer sbHQCode = new StringBuffer();
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, sbHQCode, new StringBuffer());
        PbStockRecord pbStockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(pbStockRecord, (short) hqMarket, sbHQCode.toString(), 0);
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_XH", 0);
        //全部平仓价格
        String qbpcPrice = getOrderPriceText(mode, pbStockRecord, mTradeRecordQBPC.mMMLB, false);
        //快捷反手开仓价格
        String kjfsPrice = getOrderPriceText(mode, pbStockRecord, mTradeRecordKJFS.mMMLB, false);
        // Either leg with a zero price in modes 0 to 2 stops the reverse with a prompt, so only
        // one leg is never sent.
        if (mode == 0 || mode == 2 || mode == 1) {
            float qbpcPriceValue = PbSTD.StringToValue(qbpcPrice);
            float kjfsPriceValue = PbSTD.StringToValue(kjfsPrice);
            if (qbpcPriceValue == 0 || kjfsPriceValue == 0) {
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                return;
            }
        }

        mTradeRecordQBPC.mWTPrice = qbpcPrice;
        mTradeRecordKJFS.mWTPrice = kjfsPrice;
        mTradeRecordQBPC.mWTSL = wtsl;
        mTradeRecordKJFS.mWTSL = wtsl;
        if (bKP) {
            mTradeRecordQBPC.mKPBZ = '2';
        } else {
            mTradeRecordQBPC.mKPBZ = '1';
        }
        mTradeRecordKJFS.mKPBZ = '0';
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(market, "");
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market);
        mTradeRecordQBPC.mGDZH = gdzh;
        mTradeRecordQBPC.mXWH = xwh;
        mTradeRecordQBPC.mSJType = '0';
        mTradeRecordKJFS.mGDZH = gdzh;
        mTradeRecordKJFS.mXWH = xwh;
        mTradeRecordKJFS.mSJType = '0';

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }

        confirmDialog.clear();
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        boolean Is_XDCDFS_Set = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "Is XDCDFS_Set_XH", true);
        if (Is_XDCDFS_Set == false) {
            //不需要确认时直接执行快捷反手
            PbXhKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
            PbXhKJFSManager.getInstance().processKJFS(accountIndex, accountId, cid, handler);
        } else {
            confirmDialog.setTitle("委托确认").setOptionInfo(price, mTradeRecordQBPC.mStockCode, mTradeRecordQBPC.mWTPrice, mTradeRecordQBPC.mWTSL, null).setOptionJYLX(jylx_qbpc).
                    setKJFS().setOptionInfo_fs(price, mTradeRecordKJFS.mStockCode, mTradeRecordKJFS.mWTPrice, mTradeRecordKJFS.mWTSL).
                    setOptionJYLX_fs(jylx_kjfs).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认快捷反手", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PbXhKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
                    PbXhKJFSManager.getInstance().processKJFS(accountIndex, accountId, cid, handler);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }

    }

    /**
     * Makes a watchlist item the current contract, clearing deal and trend lists and running a
     * full reload.
     */
    private void selectOption(PbNameTableItem item) {
        clearDealAndTradeLists();
        clearTrendRecords();
        PbCodeInfo selectCodeInfo = new PbCodeInfo();

        selectCodeInfo.MarketID = item.MarketID;
        selectCodeInfo.ContractID = item.ContractID;
        selectCodeInfo.GroupFlag = item.GroupFlag;
        selectCodeInfo.ContractName = item.ContractName;
        selectCodeInfo.GroupFlag = item.GroupFlag;
        currentCodeInfo = selectCodeInfo;
        PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);
        JSONObject jsonObject = getHoldStockJson();
        if (jsonObject != null) {
            JSONArray jsonArray = (JSONArray) jsonObject.get("data");
        }
        onCurrentOptionChanged("", false, currentCodeInfo);
    }

    /**
     * Validates that the price and quantity fields are filled, then sets buySellFlag and
     * openCloseFlag from the button and the selected radio. Stock markets and futures types 201 to
     * 203 send one order. Futures type 200 (auto) goes through splitCloseOrders, which divides the
     * order against the holdings.
     */
    private void submitOrder(int optionType) {
        if (currentStockRecord == null) {
            return;
        }
        PbJYDataManager.getInstance().resetOnlineTime();
        if (priceEdit.getText().toString().isEmpty()) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请输入委托价格").setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            return;
        }
        String sl = amountEdit.getText().toString();
        if (sl.isEmpty()) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请输入委托数量").setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            return;
        }
        String jylx = "";
        String title = "";
        boolean isShowDialog = false;//是否为自动开平
        // 100: 买入, 101: 卖出
        if (optionType == 100) {
            if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID) == true) {
                jylx = "买入";
                title = "确认买入";
                isShowDialog = false;
                buySellFlag = '0';
                openCloseFlag = '0';
            } else {
                // 200: 自动, 201: 开仓, 202: 平仓, 203: 平今
                if (buyOrderType == 200) {
                    jylx = "买入开仓";
                    title = "确认自动买入开仓";
                    isShowDialog = true;
                    buySellFlag = '0';
                    openCloseFlag = '0';
                } else if (buyOrderType == 201) {
                    jylx = "买入开仓";
                    title = "确认买入开仓";
                    isShowDialog = false;
                    buySellFlag = '0';
                    openCloseFlag = '0';
                } else if (buyOrderType == 202) {
                    jylx = "买入平仓";
                    title = "确认买入平仓";
                    isShowDialog = false;
                    buySellFlag = '0';
                    openCloseFlag = '1';
                } else if (buyOrderType == 203) {
                    jylx = "买入平今";
                    title = "确认买入平今";
                    isShowDialog = false;
                    buySellFlag = '0';
                    openCloseFlag = '2';
                }
            }

        } else if (optionType == 101) {
            if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID) == true) {
                jylx = "卖出";
                title = "确认卖出";
                isShowDialog = false;
                buySellFlag = '1';
                openCloseFlag = '0';
            } else {
                if (buyOrderType == 200) {
                    jylx = "卖出开仓";
                    title = "确认自动卖出开仓";
                    isShowDialog = true;
                    buySellFlag = '1';
                    openCloseFlag = '0';
                } else if (buyOrderType == 201) {
                    jylx = "卖出开仓";
                    title = "确认卖出开仓";
                    isShowDialog = false;
                    buySellFlag = '1';
                    openCloseFlag = '0';
                } else if (buyOrderType == 202) {
                    jylx = "卖出平仓";
                    title = "确认卖出平仓";
                    isShowDialog = false;
                    buySellFlag = '1';
                    openCloseFlag = '1';
                } else if (buyOrderType == 203) {
                    jylx = "卖出平今";
                    title = "确认卖出平今";
                    isShowDialog = false;
                    buySellFlag = '1';
                    openCloseFlag = '2';
                }
            }
        }

        if (!isShowDialog) {
            // The zero check applies only to modes 0 to 2. A typed price or another mode may be
            // non-numeric text that is sent as shown.
            String price = getTradePrice(buySellFlag);
            if (defaultOrderMode == 0 || defaultOrderMode == 2 || defaultOrderMode == 1) {
                float priceValue = PbSTD.StringToValue(price);
                if (priceValue == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格").setCancelable(false)
                            .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                    return;
                }
            }

            orderPriceText = price;
            // A price that reads as the market-price label is replaced by marketPriceText when
            // that field has text.
            if (marketPriceText != null && !marketPriceText.isEmpty() && orderPriceText.equalsIgnoreCase("市价")) {
                orderPriceText = marketPriceText;
            }

            boolean Is_XDCDFS_Set = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "Is XDCDFS_Set_XH", true);
            if (Is_XDCDFS_Set == false) {
                //不需要确认时直接下单
                submitOrders();
            } else {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                } else {
                    confirmDialog = new PbAlertDialog(getActivity()).builder();
                }
                confirmDialog.clear();
                confirmDialog.setTitle("委托确认").setOptionInfo(currentStockRecord.ContractName, currentStockRecord.ExchContractID, orderPriceText, sl, null).setOptionJYLX(jylx).
                        setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitOrders();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        } else {
            String price = getTradePrice(buySellFlag);
            if (defaultOrderMode == 0 || defaultOrderMode == 2 || defaultOrderMode == 1) {
                float priceValue = PbSTD.StringToValue(price);
                if (priceValue == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格").setCancelable(false)
                            .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                    return;
                }
            }
            orderPriceText = price;
            if (marketPriceText != null && !marketPriceText.isEmpty() && orderPriceText.equalsIgnoreCase("市价")) {
                orderPriceText = marketPriceText;
            }

            // Template order for the auto split, holding the contract's trade market, trade code,
            // side, open/close flag, quantity and price.
            PbTradeLocalRecord recordTemp = new PbTradeLocalRecord();
            String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID, currentStockRecord.GroupOffset);
            String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode, "");
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);

            String code = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(currentStockRecord.ContractID, currentStockRecord.ExchContractID, currentStockRecord.MarketID);
            recordTemp.mMarketCode = marketCode;
            recordTemp.mStockCode = code;
            recordTemp.mMMLB = buySellFlag;
            recordTemp.mKPBZ = openCloseFlag;
            recordTemp.mWTSL = amountEdit.getText().toString();
            recordTemp.mWTPrice = orderPriceText;
            recordTemp.mGDZH = gdzh;
            recordTemp.mXWH = xwh;

            splitCloseOrders(recordTemp);
            boolean Is_XDCDFS_Set = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "Is XDCDFS_Set_XH", true);
            // Without confirmation the parts go out in the order close-today, close, open,
            // skipping zero quantities. If all three are zero the template is sent whole.
            if (Is_XDCDFS_Set == false) {
                //不需要确认时直接按拆分结果报单
                if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL).intValue() > 0) {
                    submitOrder(mTradeRecordZDWTPJ);
                }
                if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL).intValue() > 0) {
                    submitOrder(mTradeRecordZDWTPC);
                }
                if (Integer.valueOf(mTradeRecordZDWT.mWTSL).intValue() > 0) {
                    submitOrder(mTradeRecordZDWT);
                }
                if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL).intValue() <= 0
                        && Integer.valueOf(mTradeRecordZDWTPC.mWTSL).intValue() <= 0
                        && Integer.valueOf(mTradeRecordZDWT.mWTSL).intValue() <= 0) {
                    submitOrder(recordTemp);
                }
            } else {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                } else {
                    confirmDialog = new PbAlertDialog(getActivity()).builder();
                }

                confirmDialog.clear();
                showEntrustConfirmDialog(recordTemp);
            }
        }
    }
    ArrayList<PbStockSearchDataItem> searchStockList;
    ArrayList<PbStockSearchDataItem> searchResultList;
    /**
     * Shows one, two or three legs depending on which parts of the split have a quantity. Confirm
     * sends them in the order close-today, close, open. When all parts are zero, count stays 0 and
     * no dialog appears.
     */
    private void showEntrustConfirmDialog(PbTradeLocalRecord localRec){
        String jylx = "";
        // 根据平今、平仓、开仓各自是否有数量，分情况弹出委托确认框
        byte mask = 0;
        int count = 0;
        PbTradeLocalRecord FirstRec = new PbTradeLocalRecord();
        PbTradeLocalRecord SecondRec = new PbTradeLocalRecord();
        PbTradeLocalRecord ThirdRec = new PbTradeLocalRecord();
        String pcJylx = "";
        String pjJylx = "";
        String zdJylx = "";
        if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) > 0) {
            count = 1;
            mask = 4;
        }
        if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) > 0) {
            count++;
            mask |= 2;
        }
        if (Integer.valueOf(mTradeRecordZDWT.mWTSL) > 0) {
            count ++;
            mask |= 1;
        }
        if (count == 3) {
            if (mTradeRecordZDWTPJ.mMMLB == '0') {
                pjJylx = "买入平今";
            } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                pjJylx = "卖出平今";
            } else {
                pjJylx = "";
            }
            if (mTradeRecordZDWTPC.mMMLB == '0') {
                jylx = "买入平仓";
            } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                jylx = "卖出平仓";
            } else {
                jylx = "";
            }
            if (mTradeRecordZDWT.mMMLB == '0') {
                zdJylx = "买入开仓";
            } else if (mTradeRecordZDWT.mMMLB == '1') {
                zdJylx = "卖出开仓";
            }
            // The three-leg listener sends the shared split records as they are when confirm is
            // pressed.
            confirmDialog// 委托确认对话框
                    .setTitle("委托确认")
                    .setOptionInfo(
                            currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            mTradeRecordZDWTPJ.mWTPrice,
                            mTradeRecordZDWTPJ.mWTSL,
                            null)
                    .setOptionJYLX(pjJylx)
                    .setKJFS()
                    .setOptionInfo_fs(
                            currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            mTradeRecordZDWTPC.mWTPrice,
                            mTradeRecordZDWTPC.mWTSL)
                    .setOptionJYLX_fs(jylx)
                    .setKJZD()
                    .setOptionInfo_zd(
                            currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            mTradeRecordZDWT.mWTPrice,
                            mTradeRecordZDWT.mWTSL)
                    .setOptionJYLX_zd(zdJylx)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitOrder(mTradeRecordZDWTPJ);
                            submitOrder(mTradeRecordZDWTPC);
                            submitOrder(mTradeRecordZDWT);

                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
        if (count == 2) {
            FirstRec.clear();
            SecondRec.clear();
            if(mask == 6)
            {
                // The two-leg and one-leg cases copy the parts into local records, and the confirm
                // listener sends those copies.
                FirstRec.copy(mTradeRecordZDWTPJ);
                SecondRec.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    jylx = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    jylx = "卖出平今";
                }
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    pcJylx = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    pcJylx = "卖出平仓";
                }

            }
            else if(mask == 5) {
                FirstRec.copy(mTradeRecordZDWTPJ);
                SecondRec.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    jylx = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    jylx = "卖出平今";
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    pcJylx = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    pcJylx = "卖出开仓";
                }
            }
            else if(mask == 3){
                FirstRec.copy(mTradeRecordZDWTPC);
                SecondRec.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    jylx = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    jylx = "卖出平仓";
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    pcJylx = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    pcJylx = "卖出开仓";
                }
            }
            confirmDialog// 委托确认对话框
                    .setTitle("委托确认")
                    .setOptionInfo(
                            currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            FirstRec.mWTPrice,
                            FirstRec.mWTSL,
                            null)
                    .setOptionJYLX(jylx)
                    .setKJFS()
                    .setOptionInfo_fs(
                            currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            SecondRec.mWTPrice,
                            SecondRec.mWTSL)
                    .setOptionJYLX_fs(pcJylx)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitOrder(FirstRec);
                            submitOrder(SecondRec);

                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
        if (count == 1) {
            FirstRec.clear();
            if(mask == 4)
            {
                FirstRec.copy(mTradeRecordZDWTPJ);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    jylx = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    jylx = "卖出平今";
                }
            }
            else if(mask == 2) {
                FirstRec.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    jylx = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    jylx = "卖出平仓";
                }
            }
            else if(mask == 1){
                FirstRec.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWT.mMMLB == '0') {
                    jylx = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    jylx = "卖出开仓";
                }
            }
            confirmDialog// 委托确认对话框
                    .setTitle("委托确认")
                    .setOptionInfo(
                            currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            FirstRec.mWTPrice,
                            FirstRec.mWTSL,
                            null)
                    .setOptionJYLX(jylx)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitOrder(FirstRec);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }


    }
    //按已有持仓把委托拆分为平今、平仓和开仓
    private void splitCloseOrders(PbTradeLocalRecord localRec) {
        // iPJSL collects the close-today quantity and iPCSL the older close quantity. What remains
        // of the order quantity is the open part.
        int iPJSL = 0;//今仓
        int iPCSL = 0;//老仓
        int nXBNum = 0;//本次下单的数量
        int nUserInputNum = 0;
        // All three parts start at quantity "0", so a part that no holding feeds stays out of the
        // dialog and of the direct send.
        mTradeRecordZDWTPC.clear();
        mTradeRecordZDWTPJ.clear();
        mTradeRecordZDWT.clear();
        mTradeRecordZDWTPC.mWTSL = "0";
        mTradeRecordZDWTPJ.mWTSL = "0";
        mTradeRecordZDWT.mWTSL = "0";
        // If the holdings object is null, the loop is skipped and the whole order is filled into
        // the open record.
        JSONObject holdStockJson = getHoldStockJson();// 获取用户持仓

        if (holdStockJson != null) {
            JSONArray holdStocks = (JSONArray)holdStockJson.get("data");
            if (holdStocks == null) {
                mTradeRecordZDWT.mStockCode = localRec.mStockCode;
                mTradeRecordZDWT.mMarketCode = localRec.mMarketCode;
                mTradeRecordZDWT.mWTPrice  = localRec.mWTPrice;
                mTradeRecordZDWT.mKPBZ     = localRec.mKPBZ;
                mTradeRecordZDWT.mMMLB     = localRec.mMMLB;
                mTradeRecordZDWT.mGDZH     = localRec.mGDZH;
                mTradeRecordZDWT.mXWH      = localRec.mXWH;
                mTradeRecordZDWT.mSJType   = localRec.mSJType;
                mTradeRecordZDWT.mWTSL     = localRec.mWTSL;
                return;
            }
            boolean flag = false;// 是否找到匹配的持仓

            // Each matching row sets its kind of quantity instead of adding to it, so the last
            // matching row of each kind decides the value.
            for (int i = 0; i < holdStocks.size(); i++)
            {
                JSONObject holdObj = (JSONObject) holdStocks.get(i);

                String strStockCode = holdObj.getAsString("63");
                String strMarketId  = holdObj.getAsString("54");
                String sMMLB    = holdObj.getAsString("112");

                // 搜索与下单合约相同、买卖方向相反的持仓
                char oppositeMMLB;
                if(localRec.mMMLB == '1'){
                    oppositeMMLB = '0';
                }else{
                    oppositeMMLB = '1';
                }
                // Only a holding on the opposite side of the same code and market can be closed. A
                // buy order looks for rows whose side starts with '1'.
                if (localRec.mStockCode.equalsIgnoreCase(strStockCode)
                        && localRec.mMarketCode.equalsIgnoreCase(strMarketId)
                        && oppositeMMLB == sMMLB.charAt(0) )
                {
                    mTradeRecordZDWTPJ.mStockCode = strStockCode;
                    mTradeRecordZDWTPJ.mMarketCode = strMarketId;

                    mTradeRecordZDWTPC.mStockCode = strStockCode;
                    mTradeRecordZDWTPC.mMarketCode = strMarketId;

                    mTradeRecordZDWT.mStockCode = strStockCode;
                    mTradeRecordZDWT.mMarketCode = strMarketId;
                    // 支持平今的市场区分今仓和老仓
                    if (PbTradeData.IsTradeMarketSupportPingJin(localRec.mMarketCode)) {
                        String strTodayPosition = holdObj.getAsString("742");
                        boolean bTodayPosition = ((strTodayPosition != null && !strTodayPosition.isEmpty() ? strTodayPosition.charAt(0) : '1') == '2');
                        if (bTodayPosition) {
                            boolean lock = PbSTD.StringToValue(holdObj.getAsString("112")) == 0;// 买卖标志
                            mTradeRecordZDWTPJ.mWTPrice = localRec.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = localRec.mWTPrice;
                            String positionSize = holdObj.getAsString("137");
                            // For -99999999 the closable quantity is field "135" minus the frozen
                            // count, floored at 0, for example 6 minus 2 gives 4.
                            if (positionSize.equalsIgnoreCase("-99999999"))
                            {
                                int closeNum = PbJYDataManager.getInstance()
                                        .getCurrentTradeData()
                                        .GetDJSL(strStockCode, strMarketId, lock, 0);
                                int todaySize = Integer.valueOf(holdObj
                                        .getAsString("135"));
                                nUserInputNum = todaySize - closeNum;
                                if (nUserInputNum < 0) {
                                    nUserInputNum = 0;
                                }
                                positionSize = PbSTD.IntToString(nUserInputNum);
                            }
                            iPJSL = Integer.valueOf(positionSize);
                            mTradeRecordZDWTPJ.mKPBZ = '2';
                            mTradeRecordZDWTPJ.mMMLB = localRec.mMMLB;
                            mTradeRecordZDWT.mKPBZ = localRec.mKPBZ;
                            mTradeRecordZDWT.mMMLB = localRec.mMMLB;

                            mTradeRecordZDWTPJ.mGDZH = localRec.mGDZH;
                            mTradeRecordZDWTPJ.mXWH = localRec.mXWH;
                            mTradeRecordZDWTPJ.mSJType = localRec.mSJType;

                            mTradeRecordZDWT.mGDZH = localRec.mGDZH;
                            mTradeRecordZDWT.mXWH = localRec.mXWH;
                            mTradeRecordZDWT.mSJType = localRec.mSJType;
                        } else {
                            boolean lock = PbSTD.StringToValue(holdObj.getAsString("112")) == 0;// 买卖标志
                            mTradeRecordZDWTPC.mWTPrice = localRec.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = localRec.mWTPrice;
                            String positionSize = holdObj.getAsString("137");
                            if (positionSize.equalsIgnoreCase("-99999999"))
                            {
                                int closeNum = PbJYDataManager.getInstance()
                                        .getCurrentTradeData()
                                        .GetDJSL(strStockCode, strMarketId, lock, 0);
                                int todaySize = Integer.valueOf(holdObj
                                        .getAsString("135"));
                                nUserInputNum = todaySize - closeNum;
                                if (nUserInputNum < 0) {
                                    nUserInputNum = 0;
                                }
                                positionSize = PbSTD.IntToString(nUserInputNum);
                            }
                            iPCSL = Integer.valueOf(positionSize);
                            mTradeRecordZDWTPC.mKPBZ = '1';
                            mTradeRecordZDWTPC.mMMLB =localRec.mMMLB;
                            mTradeRecordZDWT.mKPBZ = localRec.mKPBZ;
                            mTradeRecordZDWT.mMMLB = localRec.mMMLB;
                            mTradeRecordZDWTPC.mGDZH = localRec.mGDZH;
                            mTradeRecordZDWTPC.mXWH = localRec.mXWH;
                            mTradeRecordZDWTPC.mSJType = localRec.mSJType;

                            mTradeRecordZDWT.mGDZH = localRec.mGDZH;
                            mTradeRecordZDWT.mXWH = localRec.mXWH;
                            mTradeRecordZDWT.mSJType = localRec.mSJType;
                        }
                    }else{
                        // 不支持平今的市场只按平仓处理
                        boolean lock = PbSTD.StringToValue(holdObj.getAsString("112")) == 0;// 买卖标志
                        mTradeRecordZDWTPC.mWTPrice = localRec.mWTPrice;
                        mTradeRecordZDWT.mWTPrice = localRec.mWTPrice;
                        String positionSize = holdObj.getAsString("137");
                        if (positionSize.equalsIgnoreCase("-99999999"))
                        {
                            int closeNum = PbJYDataManager.getInstance()
                                    .getCurrentTradeData()
                                    .GetDJSL(strStockCode, strMarketId, lock, 0);
                            int todaySize = Integer.valueOf(holdObj
                                    .getAsString("135"));
                            nUserInputNum = todaySize - closeNum;
                            if (nUserInputNum < 0) {
                                nUserInputNum = 0;
                            }
                            positionSize = PbSTD.IntToString(nUserInputNum);
                        }
                        iPCSL = Integer.valueOf(positionSize);
                        mTradeRecordZDWTPC.mKPBZ = '1';
                        mTradeRecordZDWTPC.mMMLB = localRec.mMMLB;
                        mTradeRecordZDWT.mKPBZ = localRec.mKPBZ;
                        mTradeRecordZDWT.mMMLB = localRec.mMMLB;
                        mTradeRecordZDWTPC.mGDZH = localRec.mGDZH;
                        mTradeRecordZDWTPC.mXWH = localRec.mXWH;
                        mTradeRecordZDWTPC.mSJType = localRec.mSJType;

                        mTradeRecordZDWT.mGDZH = localRec.mGDZH;
                        mTradeRecordZDWT.mXWH = localRec.mXWH;
                        mTradeRecordZDWT.mSJType = localRec.mSJType;
                    }

                    flag = true;
                }

            }
            // 没有匹配的持仓时全部按开仓处理
            if (!flag) {
                mTradeRecordZDWT.mStockCode = localRec.mStockCode;
                mTradeRecordZDWT.mMarketCode = localRec.mMarketCode;
                mTradeRecordZDWT.mWTSL    = localRec.mWTSL;
                mTradeRecordZDWT.mWTPrice = localRec.mWTPrice;
                mTradeRecordZDWT.mKPBZ    = localRec.mKPBZ;
                mTradeRecordZDWT.mMMLB    = localRec.mMMLB;
                mTradeRecordZDWT.mGDZH    = localRec.mGDZH;
                mTradeRecordZDWT.mXWH     = localRec.mXWH;
                mTradeRecordZDWT.mSJType  = localRec.mSJType;
            }
        } else {
            mTradeRecordZDWT.mStockCode = localRec.mStockCode;
            mTradeRecordZDWT.mMarketCode = localRec.mMarketCode;
            mTradeRecordZDWT.mWTPrice = localRec.mWTPrice;
            mTradeRecordZDWT.mKPBZ    = localRec.mKPBZ;
            mTradeRecordZDWT.mMMLB    = localRec.mMMLB;
            mTradeRecordZDWT.mGDZH    = localRec.mGDZH;
            mTradeRecordZDWT.mXWH     = localRec.mXWH;
            mTradeRecordZDWT.mSJType  = localRec.mSJType;
        }

        // 下单数量先用于平今，再用于平仓，剩余部分开仓
        nXBNum= Integer.valueOf(localRec.mWTSL);
        // Close-today is filled first, then close, then open. With 10 ordered, 3 today and 4 old:
        // 3, 4 and open 3. With 5 ordered: 3, 2 and open 0. With 2 ordered: 2, 0 and 0.
        if (nXBNum >= iPCSL + iPJSL) {
            iPCSL = iPCSL;
            iPJSL = iPJSL;
        } 
        else
        {
            if (nXBNum <= iPJSL) {
                iPJSL = nXBNum;
                iPCSL = 0;
            } else {
                iPJSL = iPJSL;
                iPCSL = nXBNum - iPJSL;
            }
        }
        nXBNum = nXBNum - iPJSL-iPCSL;
        mTradeRecordZDWTPJ.mWTSL = String.valueOf(iPJSL);
        mTradeRecordZDWTPC.mWTSL = String.valueOf(iPCSL);
        mTradeRecordZDWT.mWTSL = String.valueOf(nXBNum);
    }

    /**
     * Sends the order from the form for the current contract. When the DEFAULT_CHAIDAN_NUM_XH
     * preference is positive and smaller than the quantity, the order is cut into chunks of that
     * size, which the worker sends one by one with their request numbers collected in
     * mWTRequestCodeArray. Otherwise one request is sent and stored in requestCodes[5].
     */
    private void submitOrders() {
        if (currentStockRecord == null) {
            return;
        }
        String market = PbTradeData.GetTradeMarketFromHQMarket(
                currentStockRecord.MarketID, currentStockRecord.GroupOffset);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetGDZHFromMarket(market, "");
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetXWHFromMarket(market);
        String stock = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetTradeCodeFromHQCode(currentStockRecord.ContractID,
                        currentStockRecord.ExchContractID,
                        currentStockRecord.MarketID);
        // 拆单配置
        int ChaiDan_XH = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int nXH = 0;
        if (ChaiDan_XH > 0) {
            int XBTotalNum = PbSTD.StringToInt(amountEdit.getText().toString());
            if (ChaiDan_XH < XBTotalNum) 
            {
                if (mWTRequestCodeArray == null) {
                    mWTRequestCodeArray = new ArrayList<Integer>();
                }
                // The list is emptied before chunks are queued, so the handler counts only this
                // order's chunk replies when it decides that all have returned.
                mWTRequestCodeArray.clear();
                // The worker sends with the direction, price and price type of this order, even if
                // the screen has changed them by the time a chunk goes out.
                final char bs = buySellFlag, kp = openCloseFlag, marketFlag = getMarketFlag();
                final String wtPrice = orderPriceText;
                // With a chunk size of 10 and 25 ordered, chunks of 10, 10 and 5 are queued, each
                // followed by a pause of m_wtIntervalTime on the worker.
                while (XBTotalNum > 0) {
                    if (XBTotalNum > ChaiDan_XH) {
                        nXH = ChaiDan_XH;
                    } else
                        nXH = XBTotalNum;
                    XBTotalNum -= nXH;
                    // A fresh string per iteration lets each queued task capture its own chunk
                    // size.
                    String XH = PbSTD.IntToString(nXH);

                    mWTWorker.execute(() -> {
                    int searchCode = PbJYDataManager
                            .getInstance()
                            .Request_WT(-1,
                                    accountIndex,
                                    accountId,
                                    market,
                                    stock,
                                    bs,
                                    kp,
                                    XH,
                                    wtPrice, gdzh, xwh, 0, marketFlag, "1"
                            );
                    mWTRequestCodeArray.add(searchCode);
                    try {
                        // This blocks mWTWorker, not the screen, for m_wtIntervalTime between
                        // requests, including after the last chunk.
                        Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    });
                }
                // The progress indicator is shown once, when the chunks have been queued.
                showProgress();
            }
            else 
            {
                requestCodes[5] = PbJYDataManager
                        .getInstance()
                        .Request_WT(-1,
                                accountIndex,
                                accountId,
                                market,
                                stock,
                                buySellFlag,
                                openCloseFlag,
                                amountEdit.getText()
                                        .toString(),
                                orderPriceText, gdzh, xwh, 0, getMarketFlag(), "1"
                        );
                showProgress();
            }
        } else
        {
            requestCodes[5] = PbJYDataManager
                    .getInstance()
                    .Request_WT(-1,
                            accountIndex,
                            accountId,
                            market,
                            stock,
                            buySellFlag,
                            openCloseFlag,
                            amountEdit.getText()
                                    .toString(),
                            orderPriceText, gdzh, xwh, 0, getMarketFlag(), "1"
                    );
            showProgress();
        }
    }
    ArrayList<PbStockSearchDataItem> allSearchItems;
    int selectedItemIndex;

    private TextView[] textViewGroup;

    // 持仓部分
    private RadioGroup groupCC;
    /**
     * Sends one prepared record using the same chunk preference as submitOrders. The do-while runs
     * once: the branch either sends the whole record and returns, or queues the chunks.
     */
    private void submitOrder(PbTradeLocalRecord submitRecord) {
        boolean needCD = false;
        int runCounter = 0;//每笔子单的数量
        int defaultCD = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int wtslValue = PbSTD.StringToInt(submitRecord.mWTSL);
        String mStockCode = submitRecord.mStockCode;
        String mMarketCode = submitRecord.mMarketCode;
        do
        {
            // Chunking happens only when the chunk size is positive and below the quantity. For
            // example size 10 with quantity 10 sends one order.
            if (defaultCD > 0 && defaultCD < wtslValue)
            {
                needCD = true;
                if (mWTRequestCodeArray == null) {
                    mWTRequestCodeArray = new ArrayList<>();
                }
                mWTRequestCodeArray.clear();
            }
            else
            {
                // The single request is stored in requestCodes[5], which lets the handler match
                // its reply to the single-order toast.
                requestCodes[5] = PbJYDataManager.getInstance().Request_WT(-1, accountIndex, accountId, mMarketCode, mStockCode, submitRecord.mMMLB, submitRecord.mKPBZ, submitRecord.mWTSL,
                        submitRecord.mWTPrice, submitRecord.mGDZH, submitRecord.mXWH, submitRecord.mBDFlag, submitRecord.mSJType, "1");
                showProgress();
                return;
            }
            runCounter = 0;
            // The worker reads this copy, so a later order that refills the record cannot change
            // the child orders still waiting.
            final PbTradeLocalRecord sendRecord = new PbTradeLocalRecord();
            sendRecord.copy(submitRecord);
            while (wtslValue > 0)//需要拆单
            {
                if (wtslValue > defaultCD)
                {
                    runCounter = defaultCD;
                }
                else
                {
                    runCounter = wtslValue;
                }

                wtslValue -= runCounter;

                String m_strWTSL = PbSTD.IntToString(runCounter);
                mWTWorker.execute(() -> {
                int requestCode = PbJYDataManager.getInstance().Request_WT(-1, accountIndex, accountId, mMarketCode, mStockCode, sendRecord.mMMLB, sendRecord.mKPBZ, m_strWTSL, sendRecord.mWTPrice, sendRecord.mGDZH, sendRecord.mXWH, sendRecord.mBDFlag, sendRecord.mSJType, "1");
                mWTRequestCodeArray.add(requestCode);

                try//切分为子单时中间间隔
                {
                    // This blocks mWTWorker, not the screen, for m_wtIntervalTime between child
                    // orders, and once more after the last one. An interrupt is only printed, and
                    // the remaining child orders are still sent.
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                }
                catch (InterruptedException e) { //停顿异常
                    e.printStackTrace();
                }
                });
            }
            needCD = false;
        }while (needCD);


        showProgress();
    }

    /*
    * 按委托编号查找可撤的委托并发送撤单请求
    * */
    public void requestWTCD(PbTradeLocalRecord submitRecord , String orderSysID)
    {
        JSONArray drwt = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (drwt != null)
        {
            PbLog.d("WTCD", "drwt" + drwt.size());
            for (int nIndex = 0; nIndex < drwt.size(); ++nIndex) { //遍历委托回报的数组 依次获取委托信息实体JSONObject

                JSONObject WTDetails = (JSONObject) drwt.get(nIndex); //获取委托报文实体
                String mOrderSyhID = WTDetails.getAsString("65");
                submitRecord.mStockCode = WTDetails.getAsString("63");

                String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(submitRecord.mMarketCode);

                if (mOrderSyhID.equalsIgnoreCase(orderSysID))
                {
                    boolean sfkecd = PbDataTools.isCDStatusEnabled(WTDetails.getAsString("156"));
                    if (sfkecd)
                    {
                        submitRecord.mWTBH = WTDetails.getAsString("65");
                        submitRecord.mWTSHJ = WTDetails.getAsString("160");
                        submitRecord.mGDZH = submitRecord.mGDZH;
                        submitRecord.mMarketCode = WTDetails.getAsString("54");
                        submitRecord.mXWH = xwh;
                        submitRecord.mXDXW = WTDetails.getAsString("162");
                        submitRecord.mWTZT = WTDetails.getAsString("156");
                        submitRecord.mWTZTMC = WTDetails.getAsString("157");
                        submitRecord.mBiaodiCode = WTDetails.getAsString("121");
                        submitRecord.mBiaodiMC = WTDetails.getAsString("122");
                        submitRecord.mWTPrice = WTDetails.getAsString("129");
                        submitRecord.mWTSL = WTDetails.getAsString("130");
                        String mBDWTBH = WTDetails.getAsString("44");
                        PbLog.d("WTCD", submitRecord.mWTBH);
                        requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountIndex, accountId, submitRecord.mWTBH, submitRecord.mWTSHJ, submitRecord.mGDZH, submitRecord.mMarketCode, submitRecord.mStockCode, submitRecord.mXWH, submitRecord.mXDXW, mBDWTBH);
                        return;
                    }
                    else
                    {
                        PbLog.d("WTCD", "drwtcontinuetempWTBH");
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Like submitOrder with a record, but it uses the longer Request_WT form with extra flags.
     * needRecord controls whether request numbers are kept: the single request goes into
     * requestCodes[10], and chunk numbers go into mWTRequestCodeArray. With needRecord false, the
     * single path sends nothing and only shows the progress dialog.
     */
    public void requestWTWithFlag(PbTradeLocalRecord submitRecord , boolean needRecord)
    {
        boolean needCD = false;
        int runCounter = 0;
        int defaultCD = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int wtslValue = PbSTD.StringToInt(submitRecord.mWTSL);
        char mTCBZ = PbJYDefine.POBO_TRADE_TC_GFD;//设置为GFD
        char mVCBZ = PbJYDefine.POBO_TRADE_VC_AV;//设置为普通委托
        String mStockCode = submitRecord.mStockCode;
        String mMarketCode = submitRecord.mMarketCode;

        do
        {
            if (defaultCD > 0 && defaultCD < wtslValue)
            {
                needCD = true;
                if (needRecord&&mWTRequestCodeArray == null) {
                    mWTRequestCodeArray = new ArrayList<>();
                }
                if(needRecord) {
                    mWTRequestCodeArray.clear();
                }
            }
            else
            {
                // The handler recognises this single order through requestCodes[10] and shows its
                // order number.
                if(needRecord) {//如果需要委托编号
                    requestCodes[10] = PbJYDataManager.getInstance().Request_WT(-1, accountIndex, accountId, mMarketCode, mStockCode, submitRecord.mMMLB, submitRecord.mKPBZ,
                            submitRecord.mWTSL, submitRecord.mWTPrice, submitRecord.mGDZH, submitRecord.mXWH, submitRecord.mBDFlag,
                            submitRecord.mSJType, '2', mTCBZ, mVCBZ,
                            '1', "0", submitRecord.mTBBZ, "2");
                }
                showProgress();
                return;
            }
            runCounter = 0;
            // The worker reads this copy, so a later close that refills the record cannot change
            // the child orders still waiting.
            final PbTradeLocalRecord sendRecord = new PbTradeLocalRecord();
            sendRecord.copy(submitRecord);
            while (wtslValue > 0)
            {
                if (wtslValue > defaultCD)
                {
                    runCounter = defaultCD;
                }
                else
                {
                    runCounter = wtslValue;
                }

                wtslValue -= runCounter;

                String m_strWTSL = PbSTD.IntToString(runCounter);

                // Each chunk is sent with the same extra flags as the single path, and its request
                // number is kept only when needRecord is true.
                mWTWorker.execute(() -> {
                int requestCode =PbJYDataManager.getInstance().Request_WT(-1, accountIndex, accountId, mMarketCode, mStockCode, sendRecord.mMMLB, sendRecord.mKPBZ, m_strWTSL,
                        sendRecord.mWTPrice, sendRecord.mGDZH, sendRecord.mXWH, sendRecord.mBDFlag,
                        sendRecord.mSJType, '2', mTCBZ, mVCBZ,
                        '1', "0", "2");

                if(needRecord)
                {
                    mWTRequestCodeArray.add(requestCode);
                }

                try
                {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                });
            }

            needCD = false;
        }while (needCD);

        showProgress();
    }

    // 从步长列表中取当前合约的价格步长并显示
    private void updatePrevClosePrice() {
        priceStep = 0;

        if (currentStockRecord == null)
            return;

        String mCurrentTradeMarketCode = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID, currentStockRecord.GroupOffset);

        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if(currentTradeData == null)
            return;

        JSONArray stepOption = (JSONArray) currentTradeData.GetStepOptionDealedList().get("data");
        if (stepOption != null) {
            int len = stepOption.size();
            for (int i = 0; i < len; i++) {
                JSONObject item = (JSONObject) stepOption.get(i);

                String optionTradeMarketCode = item.getAsString("54");
                String optionCode = item.getAsString("63");

                StringBuffer requestMarketID = new StringBuffer();
                StringBuffer requestCode = new StringBuffer();
                PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(optionTradeMarketCode, optionCode, requestCode, requestMarketID);

                if (requestCode.toString().equalsIgnoreCase(currentStockRecord.ContractID)) {
                    if (optionTradeMarketCode.equalsIgnoreCase(mCurrentTradeMarketCode)) {
                        String prevClose = item.getAsString("245");
                        priceStep = PbSTD.StringToValue(prevClose);
                        prevClose = PbSTD.subZeroAndDot(prevClose);
                        lastPriceView.setText(prevClose);
                        lastPriceMirrorView.setText(prevClose);
                        return;
                    }
                }
            }
        }
    }

    // get the price according to index
    private String getOrderPriceText(int defaultOrderMode, PbStockRecord record,
                                     char mBuyOrSaleFlag, boolean ifQuanPingFlag) {
        String price = "";
        if (defaultOrderMode == 0) {
            boolean chaoYiFlag;
            if (ifQuanPingFlag) {
                chaoYiFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                        "DefaultQuanPingMode_CHAOYI_XH",
                        false);
            } else {
                chaoYiFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                        "DefaultKJFSMode_CHAOYI_XH",
                        false);
            }
            if (currentStockRecord != null) {
                if (mBuyOrSaleFlag == '1') {
                    price = PbViewTools.getStringByFieldID(record, 72);
                    if (chaoYiFlag) {
                        price = PbViewTools.getPriceByStep(price, priceStep, false,
                                currentStockRecord.PriceDecimal);
                    }
                } else {
                    price = PbViewTools.getStringByFieldID(record, 73);
                    if (chaoYiFlag) {
                        price = PbViewTools.getPriceByStep(price, priceStep, true,
                                currentStockRecord.PriceDecimal);
                    }
                }
            }

        } else if (defaultOrderMode == 1) {
            price = PbViewTools.getStringByFieldID(record, 5);
        } else if (defaultOrderMode == 2) {
            if (mBuyOrSaleFlag == '1') {
                price = PbViewTools.getStringByFieldID(record, 73);
            } else {
                price = PbViewTools.getStringByFieldID(record, 72);
            }

        } else if (defaultOrderMode == 3) {
            price = PbViewTools.getStringByFieldID(record, 70);
        } else if (defaultOrderMode == 4) {
            price = PbViewTools.getStringByFieldID(record, 71);
        }

        return price;
    }

    /**
     * Starting price for the steppers. The side argument is not read: bNeedShowFloat true starts
     * from field 73 (falling back to 72) and false from field 72 (falling back to 73) in modes 0
     * and 2. Mode 1 uses field 5, falling back to 73. Over-price applies the step here, a typed
     * price is returned as typed, and modes 3 and 4 give "", which onClick reports.
     */
    private String getOrderPriceString(char mBuyOrSaleFlag, Boolean bNeedShowFloat)
    {
        String price = "";
        if(currentStockRecord == null)
            return price;
        if(defaultOrderMode == -1 || chaoJiaActive)
        {
            if(chaoJiaActive)
            {
                if(defaultOrderMode == 0 || defaultOrderMode == 2)
                {
                    if(bNeedShowFloat)
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        if(price.isEmpty())
                        {
                            price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        }
                        price = PbViewTools.getPriceByStep(price,priceStep,true, currentStockRecord.PriceDecimal);
                    }
                    else
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        if(price.isEmpty())
                        {
                            price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        }
                        price = PbViewTools.getPriceByStep(price,priceStep,false, currentStockRecord.PriceDecimal);
                    }
                }
                else if(defaultOrderMode == 1)
                {
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                    if(price.isEmpty())
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    }
                    if(bNeedShowFloat)
                    {
                        price = PbViewTools.getPriceByStep(price,priceStep,true, currentStockRecord.PriceDecimal);
                    }
                    else
                    {
                        price = PbViewTools.getPriceByStep(price,priceStep,false, currentStockRecord.PriceDecimal);
                    }
                }
            }
            else
            {
                price = priceEdit.getText().toString();
            }
        }
        else if(defaultOrderMode == 0 || defaultOrderMode == 2)
        {
            if(bNeedShowFloat)
            {
                price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                if(price.isEmpty())
                {
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                }
            }
            else
            {
                price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                if(price.isEmpty())
                {
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                }
            }
        }
        else if(defaultOrderMode == 1)
        {
            price = PbViewTools.getStringByFieldID(currentStockRecord, 5);
            if(price.isEmpty())
            {
                price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
            }
        }

        return price;
    }

    // clear deal fragment list and trade list
    private void clearDealAndTradeLists() {
        dealRecords.clear();

        cjListData.clear();
        if(goldMxView!=null) {
            goldMxView.updateData(cjListData);
        }
    }

    /**
     * Empties the shared trend list in place, so the frame, which reads the same list, redraws
     * blank.
     */
    private void clearTrendRecords() {
        trendRecords.clear();
        if (trendFrame != null) {
            trendFrame.updateAllView();
        }
    }

    // 更新当前合约的数据
    public void updateDataOfCurrentOption(boolean ifLowFlush, PbCodeInfo codeInfo) {
        if (!ifLowFlush) {
            defaultOrderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultOrderMode_XH", 0);
            chaoJiaActive = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "DefaultOrderMode_CHAOYI_XH", false);
            setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[defaultOrderMode]);
        }

            if (codeInfo != null) {
                PbStockRecord stockRecord = new PbStockRecord();
                if (PbHQDataManager.getInstance().getHQData(stockRecord, codeInfo
                        .MarketID, codeInfo.ContractID, codeInfo.GroupFlag)) {
                    currentStockRecord = stockRecord;
                } else {
                    // If neither lookup finds the contract, currentStockRecord keeps its previous
                    // value.
                    loadStockRecord(codeInfo);
                }

                if (!ifLowFlush) {
                    if (currentStockRecord != null) {
                        // The second argument false sets the text without starting a search, so no
                        // drop-down opens over the chosen name.
                        codeInput.setText(currentStockRecord.ContractName, false);
                        requestTick();
                        requestTrend();
                        subscribeQuotes(codeInfo, null);
                    }

                    setRefreshInterval(100L);
                }
            }
    }

    /**
     * Puts the quote area back to the state with no contract: placeholder text, zeroed field ids,
     * priceStep 0, empty previous-price labels, default form values, holdings selection reset and
     * empty deal and trend lists.
     */
    public void resetHQViews() {
        latestPriceValue.setText(getResources().getString(R.string.IDS_QH_NULL));
        latestPriceValue.setTextColor(PbViewTools.getColor(0));
        changeValueView.setText(getResources().getString(R.string.IDS_QH_NULL));
        changeValueView.setTextColor(PbViewTools.getColor(0));
        bidPriceView.setText(getResources().getString(R.string.IDS_QH_NULL));
        buyAmountText.setText(getResources().getString(R.string.IDS_QH_NULL));
        askPriceView.setText(getResources().getString(R.string.IDS_QH_NULL));
        sellAmountText.setText(getResources().getString(R.string.IDS_QH_NULL));
        resetKmslFieldIds();

        updateKMSLView(kmslFieldIds);
        updateOrderPriceBtn();
        priceStep = 0.0f;
        // Clear Pre Close Price.

        lastPriceView.setText("");
        lastPriceMirrorView.setText("");

        loadOrderPreferences();
        if (ccView != null) {
            ccView.resetCurrentIndex();
        }
        // Clear dealRecords and cjListData
        clearDealAndTradeLists();
        clearTrendRecords();
    }

    /**
     * Reloads the contract and redraws the quote area from fields 5, 17, 72, 60, 73 and 61. When
     * no quote record can be found, the code field is emptied and the quote area reset. Only the
     * full path (ifLowFlush false) resets the form and the side controls.
     */
    public void onCurrentOptionChanged(String codeText, boolean ifLowFlush, PbCodeInfo codeInfo) {
        updateDataOfCurrentOption(ifLowFlush, codeInfo);
        updateOrderPriceBtn();
        if (currentStockRecord == null) {
            codeInput.setText("");
            resetHQViews();
        } else {
            if (!ifLowFlush) {
                codeInput.setText(currentStockRecord.ContractName, false);
                updatePrevClosePrice();
                loadOrderPreferences();
                updateOrderPriceBtn();
                if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID)) {
                    cashGroup.setVisibility(View.VISIBLE);
                    contractChooseGroup.setVisibility(View.GONE);

                    applyDefaultOrderSide();
                } else {
                    cashGroup.setVisibility(View.GONE);
                    contractChooseGroup.setVisibility(View.VISIBLE);
                    buyView.setEnabled(true);
                    sellView.setEnabled(true);
                    defaultOrderCode = 204;
                }
            }

            // Update view data of current stock
            String fieldString = PbViewTools.getStringByFieldID(currentStockRecord, 5);
            latestPriceValue.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 5));
            latestPriceValue.setText(fieldString);

            fieldString = PbViewTools.getStringByFieldID(currentStockRecord, 17);
            changeValueView.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 17));
            changeValueView.setText(fieldString);

            bidPriceView.setText(PbViewTools.getStringByFieldID(currentStockRecord, 72));

            buyAmountText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 60));

            askPriceView.setText(PbViewTools.getStringByFieldID(currentStockRecord, 73));

            sellAmountText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 61));
        }
    }

    /**
     * Used when the contract's quote is not cached. It copies the static attributes of the
     * matching name-table item (same market, ContractID compared case-insensitively) into an empty
     * record, so prices and volumes keep their initial values until a push arrives. Market code
     * and group info are added when found.
     */
    private void loadStockRecord(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return;
        }
        PbStockRecord stockRecord = new PbStockRecord();
        if (!PbHQDataManager.getInstance().getHQData(stockRecord, codeInfo
                .MarketID, codeInfo.ContractID, codeInfo.GroupFlag)) {
            ArrayList<PbNameTableItem> optionVector =
                    PbHQDataManager.getInstance().getNameTableArray(codeInfo
                            .MarketID);
            PbNameTableItem item;
            if (optionVector != null) {

                int vec_size = optionVector.size();
                for (int i = 0; i < vec_size; i++) {
                    item = optionVector.get(i);
                    if (item != null) {

                        if (item.MarketID == codeInfo.MarketID && codeInfo.ContractID.equalsIgnoreCase(item.ContractID)) {

                            currentStockRecord = stockRecord;
                            currentStockRecord.PriceDecimal = item.PriceDecimal;
                            currentStockRecord.PriceRate = item.PriceRate;
                            currentStockRecord.VolUnit = item.VolUnit;
                            currentStockRecord.ContractName = item.ContractName;
                            currentStockRecord.ContractID = item.ContractID;
                            currentStockRecord.MarketID = item.MarketID;
                            currentStockRecord.GroupCode = item.GroupCode;
                            currentStockRecord.GroupOffset = item.GroupOffset;
                            currentStockRecord.ExchContractID = item.ExchContractID;
                            currentStockRecord.GroupOffset = item.GroupOffset;
                            currentStockRecord.GroupFlag = item.GroupFlag;
                            break;

                        }
                    }
                }
            }

            if (currentStockRecord == null) {
                return;
            }

            PbGroupInfoRecord recordInfo =
                    PbHQDataManager.getInstance().searchMarketGroupInfo(currentStockRecord.MarketID,
                    currentStockRecord.ContractID);

            PbMarketInfoRecord marketInfoByMarket =
                    PbHQDataManager.getInstance().getMarketInfoByMarket(currentStockRecord
                    .MarketID);
            if (marketInfoByMarket != null)
                currentStockRecord.MarketCode = marketInfoByMarket.Code;

            if (recordInfo != null) {
                currentStockRecord.TradeFields = recordInfo.TradeFields;
                // Four entries of the group's start and end arrays are copied into the record.
                PbSTD.memcpy(currentStockRecord.Start, recordInfo.Start, 4);
                PbSTD.memcpy(currentStockRecord.End, recordInfo.End, 4);
                currentStockRecord.GroupFlag = recordInfo.Flag;
            } else {
                PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + (int) currentStockRecord
                        .HQRecord.MarketID + ",code=" + currentStockRecord.HQRecord
                        .ContractID);
            }

        }
    }

    /**
     * Maps a label back to a mode: its position in sKjbjTypesSH indexes sKjbjModeSH, and an empty
     * or unknown label gives -1, meaning a typed price. With over-price active, the label's last
     * character is replaced by LABEL_TEXT, so a label "XY" shows "X" followed by that suffix.
     */
    public void setPriceEditContent(String content) {
        int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, content);
        if (content.isEmpty() || index < 0) {
            defaultOrderMode = -1;
        } else {  //如果用户设置过
            defaultOrderMode = PbQqSJPopWindow.sKjbjModeSH[index];
        }
        if(chaoJiaActive)
        {
            content = PbQqSJPopWindow.sKjbjTypesSH[defaultOrderMode];
            content = content.substring(0,content.length()-1) + LABEL_TEXT;
        }
        priceEdit.setText(content);
    }

    /**
     * With allUpdate true, holdings are reloaded, the frozen counts from the dealed list are
     * merged into the rows, a clone is given to the holdings page, funds are requested and quotes
     * resubscribed. With false, the page only redraws its current rows, which is the cheap path
     * used on quote pushes.
     */
    public void updateChiCang(boolean allUpdate)
    {
        if (ccView != null) {
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData == null)
                return;

            if (allUpdate) {
                holdStockJson = currentTradeData.GetHoldStock();
                if (holdStockJson != null) {
                    detailHoldListJustMSSL();
                    ccView.updateData((JSONObject) holdStockJson.clone());
                    requestMoney();
                    subscribeQuotes((PbCodeInfo) null, null);
                }
            } else {
                ccView.notifyDataSet();
            }
        }
    }

    /**
     * Writes the price each button would send. In mode 0 buy shows field 73 and sell field 72, in
     * mode 1 both show field 5, in mode 2 buy shows field 72 and sell field 73, and in manual mode
     * both show the typed price. With over-price active, buy moves up one step and sell down one
     * step. A missing quote shows "--", and "----" is shown unchanged.
     */
    public void updateOrderPriceBtn() {
        if (currentStockRecord == null) {
            bidPriceText.setText("----");
            askPriceText.setText("----");
            return;
        }

        if (!chaoJiaActive) {
            if (defaultOrderMode == 0) {
                String bid1 = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                String ask1 = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                bidPriceText.setText(bid1);
                askPriceText.setText(ask1);
            } else if (defaultOrderMode == 1) {
                String kowPrice = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                String buyPrice = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                bidPriceText.setText(kowPrice);
                askPriceText.setText(buyPrice);
            } else if (defaultOrderMode == 2) {
                String kowPrice = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                String buyPrice = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                bidPriceText.setText(kowPrice);
                askPriceText.setText(buyPrice);
            } else if (defaultOrderMode == -1) {
                String maxPrice = getTradePrice(buySellFlag);
                if (TextUtils.isEmpty(maxPrice)) {
                    maxPrice = getResources().getString(R.string.IDS_Null);
                }
                bidPriceText.setText(maxPrice);
                askPriceText.setText(maxPrice);
            }
        } else {
            String buyPrice = "";
            String kowPrice = "";
            if (defaultOrderMode == 0) {
                buyPrice = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                kowPrice = PbViewTools.getStringByFieldID(currentStockRecord, 72);
            } else if (defaultOrderMode == 1) {
                buyPrice = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                kowPrice = PbViewTools.getStringByFieldID(currentStockRecord, 5);
            } else if (defaultOrderMode == 2) {
                buyPrice = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                kowPrice = PbViewTools.getStringByFieldID(currentStockRecord, 73);
            }
            if (buyPrice.isEmpty())
                buyPrice = "--";
            else if (!buyPrice.equalsIgnoreCase("----")) {
                buyPrice = PbViewTools.getPriceByStep(buyPrice, priceStep, true, currentStockRecord.PriceDecimal);
            }

            if (kowPrice.isEmpty())
                kowPrice = "--";
            else if (!kowPrice.equalsIgnoreCase("----")) {
                kowPrice = PbViewTools.getPriceByStep(kowPrice, priceStep, false, currentStockRecord.PriceDecimal);
            }

            bidPriceText.setText(buyPrice);
            askPriceText.setText(kowPrice);

        }
        updateHoldCountViews();
    }

    //将已成交列表中匹配的冻结数量(244)写入对应持仓
    public void detailHoldListJustMSSL() {
        int dj_kcsl = 0;
        JSONArray djdatalist = new JSONArray();
        JSONArray dealedData = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        if (dealedData == null)
            return;
        if (dealedData.size() > 0) {
            djdatalist.addAll(dealedData);
        }

        JSONArray jsonArray = (JSONArray) holdStockJson.get("data");
        if (jsonArray != null && jsonArray.size() > 0) {
            int total = djdatalist.size();
            for (int j = 0; j < jsonArray.size(); j++) {
                JSONObject zq = (JSONObject) jsonArray.get(j);
                String tmpTradeCode = zq.getAsString("63");
                String tmpDsfCode = zq.getAsString("54");

                dj_kcsl = 0;
                if (total > 0) {
                    for (int k = 0; k < total; k++) {
                        JSONObject dj = (JSONObject) djdatalist.get(k);
                        String dj_dsfcode = dj.getAsString("54");
                        String dj_tradecode = dj.getAsString("63");
                        if (!(TextUtils.isEmpty(dj_dsfcode) || TextUtils.isEmpty(dj_tradecode))) {
                            if (dj_tradecode.equalsIgnoreCase(tmpTradeCode) && dj_dsfcode.equalsIgnoreCase(tmpDsfCode)) {
                                dj_kcsl = (int) PbSTD.StringToValue(dj.getAsString("244"));
                                PbSTD.StringToValue(dj.getAsString("245"));
                                break;
                            }
                        }
                    }
                    zq.put("244", String.valueOf(dj_kcsl));
                }
            }
        }
    }

    /**
     * Subscribes quotes for a combined set: the given contract (which also becomes
     * currentCodeInfo), every held code converted to its quote market, and every watchlist code
     * that isStockXH accepts. Duplicates by market and code are skipped. The request is
     * {"1":[{"2":market,"3":code},...]} and its number goes into requestCodes[1].
     */
    private void subscribeQuotes(PbCodeInfo pInfo, ArrayList<PbCodeInfo> pbCodeinfoSet) {
        if (pbCodeinfoSet == null) {
            pbCodeinfoSet = new ArrayList<PbCodeInfo>();
        }
        if (pInfo != null) {
            currentCodeInfo = pInfo;
            pbCodeinfoSet.add(pInfo);
        }

        int cinfo_cnt = 0;
        holdStockJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (holdStockJson != null) {
            JSONArray jsonArray = (JSONArray) holdStockJson.get("data");

            if (jsonArray != null) {
                cinfo_cnt = pbCodeinfoSet.size();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject zq = (JSONObject) jsonArray.get(i);
                    String tmpDSFCode = zq.getAsString("54");
                    String tmpTradeCode = zq.getAsString("63");

                    StringBuffer buffer = new StringBuffer();
                    int pbMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tmpDSFCode, tmpTradeCode,
                            buffer, new StringBuffer()); //转换
                    boolean b = true;
                    // cinfo_cnt grows as codes are added, so two rows of the same contract are
                    // subscribed only once.
                    for (int j = 0; j < cinfo_cnt; j++) {
                        if (pbMarket == pbCodeinfoSet.get(j).MarketID
                                && buffer.toString().equalsIgnoreCase(pbCodeinfoSet.get(j).ContractID)) {
                            b = false;// 已存在
                            break;
                        }
                    }
                    if (b) {
                        pbCodeinfoSet.add(new PbCodeInfo(((short) pbMarket), buffer.toString()));
                        cinfo_cnt++;
                    }
                }
            }
        }

        // 自选股订阅行情
        ArrayList<PbCodeInfo> selfCodeInfos = PbNewSelfDataManager.getInstance().getAllSelfStockList();
        if (selfCodeInfos != null) {
            int codeInfoCnt = selfCodeInfos.size();
            for (int i = 0; i < codeInfoCnt; i++) {
                PbCodeInfo pbCodeInfo = selfCodeInfos.get(i);
                String contractID = pbCodeInfo.ContractID;
                short marketID = pbCodeInfo.MarketID;
                if (!PbDataTools.isStockXH(marketID, pbCodeInfo.GroupFlag)) {
                    continue;
                }
                boolean b = true;
                for (int j = 0; j < pbCodeinfoSet.size(); j++) {
                    if (marketID == pbCodeinfoSet.get(j).MarketID
                            && contractID.equalsIgnoreCase(pbCodeinfoSet.get(j).ContractID)) {
                        b = false;// 已存在
                        break;
                    }
                }
                if (b) {
                    pbCodeinfoSet.add(pbCodeInfo);
                }
            }
        }

        PbJSONArray tickJsonArray = new PbJSONArray();
        for (int i = 0; i < pbCodeinfoSet.size(); i++) {
            PbCodeInfo pbCodeinfo = pbCodeinfoSet.get(i);
            PbJSONObject jsn = new PbJSONObject();
            jsn.put("2", PbSTD.IntToString(pbCodeinfo.MarketID), false);
            jsn.put("3", pbCodeinfo.ContractID, false);
            tickJsonArray.add(jsn.getString());
        }
        PbJSONObject tickJsonObject = new PbJSONObject();
        tickJsonObject.put("1", tickJsonArray.getString(), true);
        String subReqParam = tickJsonObject.toJSONString();
        requestCodes[1] = PbHQController.getInstance().HQSubscribe(accountIndex, accountId, 0, subReqParam);
    }

    private void requestMoney() {
        PbJYDataManager.getInstance().Request_Money(-1, accountIndex, accountId,
                "", "");
    }

    public void requestDRWT() {
        PbJYDataManager.getInstance().Request_DRWT(-1, accountIndex, accountId);
    }

    public void requestDRCJ() {
        PbJYDataManager.getInstance().Request_DRCJ(-1, accountIndex, accountId);
    }

    /**
     * Holdings are refreshed through the trade module's sync rather than a separate holdings
     * query.
     */
    public void requestHoldStock() {
        syncTradeData();
    }

    /**
     * Tick query for the current contract with field "4" at -1, field "5" at dealDepth (25) and
     * field "6" at 1. The handler accepts only the reply whose number matches requestCodes[3].
     */
    private void requestTick() {
        PbJSONObject requestInfo = new PbJSONObject();
        requestInfo.put("4", "-1", false);
        requestInfo.put("5", String.valueOf(dealDepth), false);
        requestInfo.put("6", "1", false);
        String requestInfoStr = requestInfo.getString();
        if (currentStockRecord != null) {
            requestCodes[3] = PbHQController.getInstance().HQQueryTick(accountIndex, accountId, currentStockRecord.MarketID, currentStockRecord.ContractID, requestInfoStr);
        }
    }

    /**
     * Trend query with fields "4" to "7" at 0. The function 11 reply fills trendRecords.
     */
    private void requestTrend() {
        JSONObject requestInfo = new JSONObject();
        requestInfo.put("4", 0);
        requestInfo.put("5", 0);
        requestInfo.put("6", 0);
        requestInfo.put("7", 0);
        String requestInfoStr = requestInfo.toJSONString();
        if (currentStockRecord != null) {
            requestCodes[0] = PbHQController.getInstance().HQQueryTrend(accountIndex, accountId, currentStockRecord.MarketID, currentStockRecord.ContractID, requestInfoStr);
        }
    }

    /**
     * Watches the code field. It shows the clear button while there is text. It drops the current
     * contract when an edit changes the length of text that equalled the contract's name, for
     * example deleting one letter of the shown name, so an order cannot go to a contract the field
     * no longer names.
     */
    class OptionTextWatcher implements TextWatcher {
        private String lastText;
        private EditText editText;
        private TextView hintText;

        public OptionTextWatcher(EditText editText, TextView hintText) {
            this.editText = editText;
            this.hintText = hintText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0)
                clearButton.setVisibility(View.VISIBLE);
            else
                clearButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = editText.getText().length();
            editText.setSelection(length);
            if (lastText != null && !lastText.isEmpty() && lastText.length() != editText.length()) {
                if (currentCodeInfo != null
                        && currentStockRecord != null
                        && currentStockRecord.ContractName.equals(lastText)) {
                    // The dropped contract is kept in previousCodeInfo before the quote area is
                    // reset.
                    previousCodeInfo = currentCodeInfo;
                    currentCodeInfo = null;
                    currentStockRecord = null;
                    resetHQViews();
                }
            }
        }
    }

    /**
     * One-shot despite the period argument: the task cancels its own timer after the first run, so
     * it fires one holdings query lastRefreshTime ms later. A new call cancels a pending run, so a
     * burst of price edits gives one query 100 ms after the last edit. The query runs on the
     * timer's thread.
     */
    private void startRefreshTimer() {
        if (lastRefreshTime <= 0) return;
        stopRefreshTimer();
        final Timer timer = new Timer();
        pollTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                requestHoldStock();
            }
        }, lastRefreshTime, lastRefreshTime);
    }

    private void stopRefreshTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = null;
    }

    /**
     * For each cancellable order, checks whether its contract is among the pushed codes. A
     * positive interval from getTriggerInterval schedules a one-shot holdings query and ends the
     * whole scan. A matched code that yields no interval is removed from codes, so later orders on
     * that contract are not checked again.
     */
    private void refreshStopOrders(ArrayList<PbCodeInfo> codes) {
        JSONArray array = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (array == null) return;
        for (int i = 0; i < array.size(); i++) {
            JSONObject jo = (JSONObject) array.get(i);
            String tmpDSFCode = jo.getAsString("54");
            String tmpTradeCode = jo.getAsString("63");
            StringBuffer buffer = new StringBuffer();
            int pbMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tmpDSFCode, tmpTradeCode,
                    buffer, new StringBuffer());
            boolean timerStarted = false;
            for (int j = codes.size() - 1; j >= 0; j--) {
                PbCodeInfo info = codes.get(j);
                if (info != null && info.MarketID == pbMarket && info.ContractID.equalsIgnoreCase(buffer.toString())) {
                    PbStockRecord stockRecord = new PbStockRecord();
                    if (PbHQDataManager.getInstance().getHQData(stockRecord, (short) pbMarket, buffer.toString(), 0)) {
                        long interval = getTriggerInterval(jo, stockRecord);
                        if (interval > 0) {
                            lastRefreshTime = interval;
                            startRefreshTimer();
                            timerStarted = true;
                            break;
                        }
                    }
                    codes.remove(j);
                    break;
                }
            }
            if (timerStarted) return;
        }
    }

    /**
     * Returns 3000 ms when a holdings query should follow, and 0 otherwise. A non-empty field
     * "127" not starting with '0' returns 3000 at once. Otherwise field "117" equal to 0 takes the
     * first branch, which compares trigger price field "129" with the last and average prices
     * using a tolerance of 0.00009 to absorb float rounding. An average of 0 is ignored.
     */
    private long getTriggerInterval(JSONObject bean, PbStockRecord record) {
        String tmpTriggerNotion = bean.getAsString("127");
        char triggerNotion = 0;
        if (tmpTriggerNotion != null && tmpTriggerNotion.length() > 0) {
            triggerNotion = tmpTriggerNotion.charAt(0);
        }
        if ('0' != triggerNotion && '\0' != triggerNotion) {
            return 3000;
        }

        boolean isSell = (PbSTD.StringToValue(bean.getAsString("117")) == 0);
        float triggerPrice = PbSTD.StringToValue(bean.getAsString("129"));
        float last = PbViewTools.getPriceByFieldNo(5, record);
        float average = (float) record.HQRecord.currentCJAveragePrice;

        if (isSell) {
            // This branch returns 0 while the first entry of sellPrice is below 1.
            if (record.HQRecord.sellPrice[0] < 1) {
                return 0;
            }

            boolean last_flat = (triggerPrice - last) > -0.00009F && (triggerPrice - last) <= 0.00009F;
            boolean avg_flat = (triggerPrice - average) > -0.00009F && (triggerPrice - average) <= 0.00009F && average != 0;
            boolean last_cheap = (triggerPrice - last) > 0.00009F;
            boolean avg_cheap = (triggerPrice - average) > 0.00009F && average != 0;
            // For example a trigger at 10.00 with last at 9.98 differs by 0.02, more than the
            // tolerance, and gives 3000. An equal price gives 3000 only when currentCJ is
            // positive.
            if (last_cheap || avg_cheap) {
                return 3000;
            }

            if (last_flat || avg_flat) {
                if (record.HQRecord.currentCJ > 0) {
                    return 3000;
                }
                return 0;
            }
            return 0;
        } else {
            //购买
            if (record.HQRecord.buyPrice[0] < 1) {
                return 0;
            }

            boolean last_hgih = (last - triggerPrice) > 0.00009F;
            boolean avg_high = (average - triggerPrice) > 0.00009F && average != 0;

            if (last_hgih || avg_high) {
                return 3000;
            }

            boolean last_flat = (last - triggerPrice) > -0.00009F && (last - triggerPrice) <= 0.00009F;
            boolean avg_flat = (average - triggerPrice) > -0.00009F && (average - triggerPrice) <= 0.00009F && average != 0;
            if (last_flat || avg_flat) {
                //看是否有成交
                if (record.HQRecord.currentCJ > 0) {
                    return 3000;
                }
            } else {
                return 0;
            }
            return 0;
        }
    }

    /**
     * Shows the non-cancellable sending dialog and marks a request outstanding. After
     * getWtTimeout() seconds plus 500 ms (30 gives 30.5 s), it closes the dialog if the activity
     * is still alive, and sends a -2000 net message when no reply has set requestIdle in the
     * meantime.
     */
    protected void showProgress() {
        dissmissProgress();
        requestIdle = false;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = null;
        progressTimer = new Timer();
        // The timer task runs on the Timer thread, so the UI work is posted to the handler and
        // checks that the activity has not been closed.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || getActivity().isFinishing()
                                    || getActivity().isDestroyed()) {
                                return;
                            }
                            dissmissProgress();
                            if (!requestIdle) {
                                handler.dispatchNetMsg(-2000, accountIndex,
                                        accountId, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }

                    }, 500);
                }
            }
        }, PbTradeConfigJson.getInstance().getWtTimeout() * 1000);
    }

    /**
     * The dialog is released after closing, so the next showProgress builds a new one for the
     * activity then on top.
     */
    protected void dissmissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Returns field "2" of the reply, or "委托失败" when the reply is null or that field is empty.
     */
    private String getOrderErrorText(JSONObject json) {
        String errorText = "委托失败";
        if (json != null) {
            errorText = json.getAsString("2");
        }
        if (errorText == null || errorText.isEmpty()) {
            errorText = "委托失败";
        }
        return errorText;
    }

    /**
     * One alert is built lazily and reused. While it is showing, only its title and message are
     * replaced. Otherwise it is shown with the title "委托", and the title argument is used only in
     * the showing case.
     */
    private void showTradeDialog(String title, String msg) {
        if (isBusy) {
            return;
        }
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        if (alertDialog.isShowing()) {
            alertDialog.setTitle(title).setMsg(msg);
        } else {
            alertDialog.setTitle("委托")
                    .setMsg(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    //默认的价格
    private void setPriceMode(int valueMode) {
        defaultOrderMode = valueMode;

        if (valueMode > -1 && valueMode < 3) {
            if (priceKeyBoard != null) {
                priceKeyBoard.setChaoYiEnable(true);
            }
        } else {
            if (priceKeyBoard != null) {
                priceKeyBoard.setChaoYiEnable(false);
            }
        }
        chaoJiaActive = false;
    }

    /**
     * <p>描述：重置开买开卖的字段ID</p>
     */
    private void resetKmslFieldIds() {
        if (null != kmslFieldIds) {
            kmslFieldIds[0] = 0;
            kmslFieldIds[1] = 0;
            kmslFieldIds[2] = 0;
            kmslFieldIds[3] = 0;
        }
    }

    public void updateKMSLView(int[] zlSLFieldIds) {

    }

    /**
     * Futures-type markets select MODE_MX and stock markets MODE_LINEAR. Market 0 or any other
     * market leaves currentMode unchanged.
     */
    private void updateMarketType(int marketId, int groupFlag) {
        if (0 != marketId) {
            if (PbDataTools.isStockCash_QH(marketId, groupFlag)) {
                currentMode = MODE_MX;
            } else if (PbDataTools.isStockCash_GuPiao(marketId)) {
                currentMode = MODE_LINEAR;
            }
        }
    }

    @Deprecated
    private void updateHoldCountViews() {
    }

    @Deprecated
    private void updateTime(long time) {
    }

    private void refreshView() {
    }

    /**
     * After the order price changed: the positions list is redrawn with the current data.
     */
    private void updatePriceInfo() {
        updateChiCang(false);
    }

    /**
     * Queries the holdings once after delay ms, so the available quantities follow the order.
     */
    private void setRefreshInterval(long delay) {
        lastRefreshTime = delay;
        startRefreshTimer();
    }

    /**
     * Redraws the detail page from the current cjListData without a new request.
     */
    private void updateGoldMxData() {
        if (goldMxView != null) {
            goldMxView.updateData(cjListData);
        }
    }

    /**
     * Redraws the trend frame, which reads trendRecords through getIPTrendData.
     */
    private void updateTrendData() {
        if (trendFrame != null) {
            trendFrame.updateAllView();
        }
    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> codeInfos, int reservId) {
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeInfos, int reqNo) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Returning false leaves touches on the flipper to its children.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
    /**
     * The contract that was current when OptionTextWatcher last dropped the selection.
     */
    private PbCodeInfo previousCodeInfo;

    /**
     * Shared alert built by showTradeDialog on first use.
     */
    private PbAlertDialog alertDialog;

    /**
     * Sending dialog of showProgress. It is set to null whenever dissmissProgress closes it.
     */
    private Dialog loadingDialog;
}
