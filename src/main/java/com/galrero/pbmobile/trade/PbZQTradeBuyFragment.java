/*
 * Runs the securities order-entry screen. The user picks a code with custom digit and letter
 * keyboards, helped by a fast search list and a saved history file. The price is either typed or
 * set by a quote-based or market price mode, and a confirm dialog sends the order through
 * PbJYDataManager. Every trade and quote reply comes back to messageHandler, which matches it to
 * its request by function number and by the request number kept in a slot of mRequestIds, then
 * refreshes quantities, holdings, funds, the order list or the trend. The security being traded
 * lives in codeInfo and stockRecord and is mirrored in PbGlobalData's current option; picks from
 * search, holdings, the self list and the FZ and KY lists all set that option and then call
 * updateTradeOrderOptionData. initData expects initView to have bound the margin radio buttons,
 * and onResume and onHiddenChanged reload data, resubscribe quotes and claim the trade handler.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbByteBuffer;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.PbKitMain;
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
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbViewFlipper;
import com.galrero.pbmobile.customui.PbZqCCView;
import com.galrero.pbmobile.customui.PbZqFZView;
import com.galrero.pbmobile.customui.PbZqGdPopWindow;
import com.galrero.pbmobile.customui.PbZqKCView;
import com.galrero.pbmobile.customui.PbZqKYView;
import com.galrero.pbmobile.customui.PbZqSelfView;
import com.galrero.pbmobile.customui.PbZqTrendFiveView;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.adapter.PbZQTradeSearchAdapter;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import org.apache.http.util.EncodingUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Trade order screen for buying and selling securities, including the margin buy and sell types.
 * Replies to trade and quote requests arrive on messageHandler and are routed by message code,
 * function number and request number.
 *
 * 证券交易买入界面
 *
 * 委托买入交易界面
 *
 * 文 件 名: PbZQTradeBuyFragment
 * 功    能: 证券交易 买入
 */
public class PbZQTradeBuyFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, PbAutoRefreshHqWithNetworkInter {
    /**
     * Cap on fast-search results; filterSearchResults stops adding items once its list reaches 100
     * entries.
     */
    public static final int MAX_COUNT_SEARCH_RESULT = 100;

    /**
     * Panel indexes for the right-hand flipper. switchPage, replaceView, the fling listener and
     * the reply handler compare mViewSwitcherIndex and currentViewIndex against these values.
     */
    public static final int VIEW_WD = 0;
    public static final int VIEW_CC = 1;
    public static final int VIEW_KC = 2;
    public static final int VIEW_ZS = 3;
    public static final int VIEW_ZX = 4;
    public static final int VIEW_FZ = 5;
    /**
     * Panel shown on the holdings tab when the sell kind is ZQRQ_RQMC; it lists the KY rows chosen
     * through selectKyOption.
     */
    public static final int VIEW_KR = 6;    //可融
    // 融资融券买卖类型
    protected int ZQRQ_PTMR = 0;//普通买入
    /**
     * Financed buy: requestKMSL asks with flag 'a' and requestWTClick sends mMMLB 'a' with
     * direction '0'.
     */
    protected int ZQRQ_RZMR = 1;//融资买入
    /**
     * Buy-to-return: requestKMSL asks with flag 'c', the order carries mMMLB 'c', and the holdings
     * tab switches to the FZ panel.
     */
    protected int ZQRQ_MQHQ = 2;//买券还券
    //请求卖出
    protected int ZQRQ_PTMC = 3;//普通卖出
    /**
     * Margin sell: the order carries mMMLB 'b', requestKMSL makes a second request into slot 7
     * with flag 'b', and the holdings tab shows the KR panel.
     */
    protected int ZQRQ_RQMC = 4;//融券卖出
    /**
     * Sell-to-repay: the order carries mMMLB 'd', and requestKMSL asks with flag 'g' like the
     * other margin sells.
     */
    protected int ZQRQ_MQHK = 5;//卖券还款

    public static final int Btn_WT_All = 104;
    public static final int Btn_WT_Buy = 0;
    public static final int Btn_WT_Sell = 1;
    public static final int Btn_WT_BuyOpen = 100;
    public static final int Btn_WT_SellClose = 101;
    public static final int Btn_WT_SellOpen = 102;
    public static final int Btn_WT_BuyClose = 103;
    public static final int Btn_WT_Buy2Open = 104;
    public static final int Btn_WT_Sell2Ping = 105;
    public static final int PRICE_MODE_DSJ = 0;
    public static final int PRICE_MODE_ZXJ = 1;
    public static final int PRICE_MODE_GDJ = 2;
    /**
     * File read by loadSearchHistory and written by saveSearchHistory; deleteSearchHistoryFile
     * removes it. All three spell the same name as a literal, so a rename must change them too.
     */
    public static final String FILENAME_ZQ_SEARCH_HISTORY = "pb_zq_searchhistory.dat";
    public static final String TAG = "PbGPTradeBuyFragment";
    /**
     * Seconds the estimate popup stays up; showPricePopupDelayed posts its dismissal 3000 ms after
     * showing it.
     */
    public static final int ESTIMATE_MONEY_POP_SHOW_TIME = 3;
    protected View mView;
    TextView accountText;
    TextView accountTypeText;
    PbViewFlipper viewFlipper;
    /**
     * True when the name-table entry of the current code passes PbDataTools.isBondsBackReverse. It
     * switches in the reverse-repo layout, sends orders through Request_GZWT, makes the estimate
     * use VolUnit instead of price and gives the sell side the default count.
     */
    boolean bondsBackReverse;

    /**
     * Panel most recently asked for by switchPage; initView reads it to pick the first panel.
     * currentViewIndex, just below, changes only when replaceView actually swaps a view in, and
     * the reply handler and flings test that one.
     */
    public int mViewSwitcherIndex = 0;
    public ArrayList<String> mTradeWTBHArray;
    /**
     * Request numbers of orders still awaiting a 6021 reply; each matching reply removes its
     * number, and isRequestIdle turns true only when the list is empty.
     */
    public ArrayList<Integer> mWTRequestCodeArray;
    /**
     * Both are set to 802101 by initPageInfo and passed with every trade and quote request, so
     * replies route back to this screen.
     */
    protected int mOwner;
    protected int mReceiver;
    /**
     * Order-kind character sent with Request_WT. It starts as 'g' for margin accounts and '0'
     * otherwise, and requestWTClick overwrites it before each confirm; getOrderPriceText also
     * reads it to pick the quote side.
     */
    protected char mMMLB;
    //默认是买入页面
    protected boolean mIsBuyOrSellView = true;
    protected Button mBtnBuySell;
    protected RadioGroup mRzRqBuyChoose, mRzRqSellChoose;
    /**
     * Current margin buy kind and sell kind. Which one applies depends on mIsBuyOrSellView: true
     * uses the buy kind, false the sell kind, and together they pick the KMSL flag, the order
     * character and the holdings panel.
     */
    protected int mCurrentRZRQBuyType = ZQRQ_PTMR;
    protected int mCurrentRZRQSellType = ZQRQ_PTMC;
    private RelativeLayout mRootLayout;
    // 当前视图的下标，1 持仓、4 自选
    private int currentViewIndex = 0;
    /**
     * Set at the end of initView; updateKMSLView and updateZjRecordViews return early until then,
     * because replies can arrive before the views exist.
     */
    private boolean initialized = false;

    //API属性
    private PbCodeInfo codeInfo = null;
    /**
     * Together with codeInfo just above, this is the security being traded. stockRecord is the
     * latest quote snapshot, replaced wholesale on each push, and most actions return early while
     * it is null.
     */
    private PbStockRecord stockRecord = null;
    /**
     * submitOrder sends priceFlag 1 when this is true and 0 otherwise.
     */
    private boolean isQuoteLoaded = false;
    /**
     * One price tick, 10 to the minus mPriceDecimals; updatePriceDecimals recomputes both fields
     * from the name table and resetAll puts back 0.01 and 2.
     */
    private float mPriceStep = 0.01f;
    private int mPriceDecimals = 2;

    /** 最小申报数量 **/
    private int defaultCount = 100;
    private int selectedIndex = -1;
    private int priceMode = 2;
    private Button buyButton;
    private Button resetButton;
    /**
     * Account chooser; a new popup is built over gdzhList on every tap of the account row.
     */
    private PbZqGdPopWindow gdPopWindow;
    private TextView gudongText;
    /**
     * Index into gdzhList of the chosen account; submitOrder reads the account number from it when
     * the index is in range.
     */
    private int currentPageId;
    private LinearLayout firstLinearLayout, layoutRight;
    private RelativeLayout inputLayout;
    private PbAutoCompleteTextView codeAutoComplete;
    /**
     * 可用资金
     */
    private TextView expendableFundText;
    private ImageView clearButton, countPickImage;
    private TextView buyPriceLabel, amountLabel, orderHintText, topPriceText, downMinText;
    private View kmslBuyLayout;
    private TextView mTvKmslBuy;
    private View countLayout;
    private View priceReduceView;
    private TextView reducePriceText, addPriceText;
    private View priceAddView;
    private View countReduceView;
    private TextView reduceCountText, addCountText;

    // 当前委托参数
    private EditText priceEdit, countEdit;
    /**
     * Container of the estimate popup, built lazily in showPricePopup together with feeText.
     */
    private LinearLayout orderTypeLayout;// 价格区域
    private PopupWindow estimatePopWindow;
    private TextView estimateMoneyText, ghPriceText;
    private ArrayList<PbTradeZJRecord> zjRecordList;
    private TextView keMaiKongText, chicangCountText, chaoJiaPrice, limitPrice;
    // 买卖盘价格控件
    private TextView[] assetValueTexts;
    private TextView[] bidPriceTexts;
    private PbZqKCView kcView;
    private PbZqSelfView selfView;
    private PbZqKYView kyView;//可用
    private PbZqCCView ccView;
    private PbZqFZView fzView;
    private ListView fastSearchListView;
    private ListView historyListView;
    private TextView historyTextView;
    private PbZQTradeSearchAdapter fastSearchAdapter;
    private PbZQTradeSearchAdapter historyAdapter;
    private ArrayList<PbStockSearchDataItem> fastSearchItems;  //快速搜索结果数据列表
    private ArrayList<PbStockSearchDataItem> searchHistoryItems;  //所有搜索历史数据列表
    private GestureDetector gestureDetector;
    private LinearLayout mBondsLayout;
    private View searchLayout, tradeLayout;
    private TextView historyClearText, searchCancelText;
    private EditText etProtectPrice;
    private View protectPriceLayout;
    private RadioGroup switchGroup;
    private RadioButton ccRadio, ptmrRadio, ptmcRadio, rqmcRadio, rzmrRadio, mqhqRadio, mqhkRadio, kcRadio;
    private RadioButton wdRadio, priceModeZxjButton, priceModeGdjButton;
    /**
     * Cached copy of the cancellable-order list, replaced on every 6019 reply.
     */
    private JSONArray drwtCdArray;
    /**
     * priceKeyBoard edits priceEdit through itemsOnClick; priceKeyBoard2 edits the protective
     * price through itemsOnClick_XJ and has its quote-price and over-price keys turned off.
     */
    private PbQQCodePriceKeyBoard priceKeyBoard, priceKeyBoard2;
    private PbZqOrderCountKeyBoard countKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;
    /**
     * ccResultJson, fzResultJson and kyResultJson are deep copies of list replies, so row indexes
     * from the panels point into the same rows that were displayed.
     */
    private JSONObject ccResultJson, mMoneyData, fzResultJson, kyResultJson, mHoldStockResponse;
    /**
     * Shareholder accounts, Shanghai ones first and then Shenzhen ones, rebuilt by loadGdzhList.
     */
    private ArrayList<PbGdzhData> gdzhList;
    /**
     * Self-selected codes that pass the bond check in loadSelfStocks; row indexes from the self
     * panel select into this list, and updateSubscribedCodes adds them to the quote subscription.
     */
    private ArrayList<PbCodeInfo> codeInfoList;
    private PbModuleObject moduleObject;
    private Dialog progressDialog;
    /**
     * Twenty slots, each holding the request number of the last request of one kind: 0 trend, 1
     * subscribe, 2 holdings, 5 order, 6 and 7 KMSL, 12 cancel, 13 FZ list, 14 KR list, 18 SJZYTS.
     * The handler compares a reply's number with these.
     */
    private int[] mRequestIds;
    /**
     * Two counts shown by updateKMSLView: index 0 in the max-buy field and index 1 in the max-sell
     * field.
     */
    private int[] buyCountArray;
    /**
     * Over-price flag. It only changes prices while currentOrderMode is 0, 1 or 2, where
     * getOrderPriceText moves the quote price by one tick; setOrderMode clears it.
     */
    private boolean chaoYiMode = false;
    private PbQqSJPopWindow mPopWindow;
    /**
     * -1 means a typed limit price; 0, 1 and 2 take the price from the quote; other values such as
     * 15 to 21 are market types that getKMSLTypeChar turns into letters.
     */
    private int currentOrderMode = -1;
    private Timer kmslTimer = null;
    private Timer estimatePopTimer = null;
    private long lastRequestTime = 0L;
    /**
     * False from showProgress until a matching reply arrives; if the order timeout fires while it
     * is still false, an error message is dispatched.
     */
    private boolean isRequestIdle = true;
    /**
     * Despite its name, this is the order-timeout timer started by showProgress and cancelled by
     * dissmissProgress.
     */
    private Timer autoRefreshTimer = null;
    private boolean autoRefreshStarted = false;
    /**
     * Single entry point for trade replies, quote pushes and panel events. initView makes it the
     * base handler, and onResume and onHiddenChanged register it with PbJYDataManager.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            //判断是否该处理消息
            if (preHandleMessage(msg) == false) {
                // The base-class filter turned the message away.
                return;
            }
            Bundle jReceived = msg.getData();
            if (jReceived == null) {
                return;
            }
            // Routing keys carried in the message bundle; requestNO is compared against
            // mRequestIds slots and functionNO picks the reply kind.
            int msgModuleId = jReceived.getInt("moduleId");
            int reservId = jReceived.getInt("reservId");
            int requestNO = jReceived.getInt("requestNO");
            int functionNO = jReceived.getInt("functionNO");

            //只处理当前Cid下的消息
            if (msgModuleId == 90002 && reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                // Replies tagged with module 90002 are ignored when their reservId is not the
                // current trade cid.
                return;
            }

            switch (msg.what) {
                // A price string in msg.obj becomes a typed limit price: the mode drops to -1, the
                // KMSL counts are redrawn and asked for again after 100 ms.
                case 1: {
                    String key1 = (String) msg.obj;
                    if (stockRecord != null && !TextUtils.isEmpty(key1)) {
                        // Setting the text also fires the price watchers, which may show the
                        // estimate popup.
                        priceEdit.setText(key1);
                        currentOrderMode = -1;
                        setOrderMode(-1);
                        refreshOrderView();
                        scheduleKMSLRequest(100);
                    }
                    break;
                }
                // Session timeout: a dialog that cannot be dismissed; its button runs UI command
                // 802002.
                case 504:
                    new PbAlertDialog(mActivity).builder().setTitle("提示")
                            .setMsg("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("pageId", 802002);
                                    PbUICommand uiCommand = new PbUICommand(802002, mActivity, intent, true);
                                    PbUIManager.getInstance().execUICommand(uiCommand);
                                }
                            }).show();
                    break;
                // Trade and quote replies. jData holds the parsed reply, with the return code in
                // field "1" and the message in field "2".
                case 1000: {
                    JSONObject jResult = (JSONObject) jReceived.getSerializable("jData");
                    if (jResult == null) {
                        return;
                    }
                    // A negative return code is treated as failure throughout the branches below.
                    int returnCode = PbSTD.StringToInt(jResult.getAsString("1"));
                    // Trend reply: taken only when it answers the latest requestTrend in slot 0.
                    if (mRequestIds[0] == requestNO && functionNO == 11) {
                        ArrayList<PbTrendRecord> hqTrendRecords = PbHQDataManager.getInstance().parseHQTrendData(jResult, stockRecord);
                        if (hqTrendRecords != null) {
                            // The shared list is refilled in place, and a null parse keeps the old
                            // records.
                            trendRecordList.clear();
                            trendRecordList.addAll(hqTrendRecords);
                        }
                        if (currentViewIndex == VIEW_ZS) {
                            trendFrame.updateAllView();  //刷新走势
                        }
                    } else if (mRequestIds[2] == requestNO && functionNO == 6014) {
                        // Holdings reply for slot 2: refresh the cache copy, the holdings panel
                        // and the quote subscription.
                        updateChiCang(true);   //刷新持仓
                    } else if (functionNO == 6012) {
                        // Funds reply: re-read the money object from trade data, then redraw the
                        // asset labels.
                        updateMoneyInfo();
                        updateZjRecordViews();
                    } else if (functionNO == 6044) {
                        // KMSL reply. Only the first data row is read, and field "250" is cut to
                        // an int, e.g. a parsed 1250.0 becomes 1250.
                        if (returnCode >= 0) {
                            JSONArray jsonArray = (JSONArray) jResult.get("data");
                            if (null != jsonArray && jsonArray.size() > 0) {
                                JSONObject jcontext = (JSONObject) jsonArray.get(0);
                                // Slot 6 fills the max-buy count. Outside the KR panel the
                                // max-sell count is reset to the default order count; on KR it
                                // keeps the slot-7 value, whichever reply comes first.
                                if (mRequestIds[6] == requestNO) {
                                    float maxQueryCount = PbSTD.StringToValue(jcontext.getAsString("250"));
                                    buyCountArray[0] = (int) maxQueryCount;
                                    if (mViewSwitcherIndex != VIEW_KR) {
                                        buyCountArray[1] = getDefaultKMSLCount();
                                    }

                                } else if (mRequestIds[7] == requestNO) {
                                    // Slot 7 is asked only for ZQRQ_RQMC; a missing field counts
                                    // as 0.
                                    float maxQueryCount = PbSTD.StringToValue((jcontext.getAsString("250") == null) ? "0" : jcontext.getAsString("250"));
                                    buyCountArray[1] = (int) maxQueryCount;

                                }
                                updateKMSLView(buyCountArray);
                            }
                        }
                    } else if ((functionNO == 6021 && requestNO == mRequestIds[5])
                            || (functionNO == 9124 && (requestNO == mRequestIds[5]
                            || requestNO == mRequestIds[10] || requestNO == mRequestIds[11]))) {
                        // Order reply for slot 5, from either Request_WT or Request_GZWT since
                        // both store there. Failure shows the message in a dialog; success
                        // refreshes today's orders and shows the order number from field "65".
                        isRequestIdle = true;
                        dissmissProgress();

                        if (returnCode < 0) {
                            String result_message = jResult.getAsString("2");
                            showEntrustDialog(result_message);
                        } else {
                            requestDRWT();
                            String orderNo = "";
                            JSONArray jsonArray = (JSONArray) jResult.get("data");
                            if (null != jsonArray && jsonArray.size() > 0) {
                                JSONObject jcontext = (JSONObject) jsonArray.get(0);
                                if (jcontext != null) {
                                    orderNo = jcontext.getAsString("65");
                                }
                            }
                            String msgString = String.format("委托编号：%s", orderNo);
                            Toast.makeText(mActivity, msgString, Toast.LENGTH_SHORT).show();
                        }
                    } else if (functionNO == 6021 && requestNO == mRequestIds[14]) {
                        // A 6021 reply with the slot-14 number: success asks for the KR list
                        // again, which also overwrites slot 14.
                        isRequestIdle = true;
                        dissmissProgress();
                        if (returnCode < 0) {
                            String result_message = jResult.getAsString("2");
                            showEntrustDialog(result_message);
                        } else {
                            requestHoldKR();
                        }
                    } else if (functionNO == 6021) {
                        // Other 6021 replies first settle any pending order number in
                        // mWTRequestCodeArray, which also asks KMSL again; a failure below forces
                        // the idle state regardless of what is still pending.
                        if (mWTRequestCodeArray.size() > 0 && mWTRequestCodeArray.contains(requestNO)) {
                            clearPendingOrder();
                            mWTRequestCodeArray.remove(Integer.valueOf(requestNO));
                            if (mWTRequestCodeArray.size() == 0) {
                                isRequestIdle = true;
                            }
                            dissmissProgress();
                        }
                        if (returnCode < 0) {
                            isRequestIdle = true;
                            dissmissProgress();
                            String result_message = jResult.getAsString("2");
                            showEntrustDialog(result_message);
                        } else {
                            requestDRWT();
                            String orderNo = "";
                            JSONArray jsonArray = (JSONArray) jResult.get("data");
                            if (null != jsonArray && jsonArray.size() > 0) {
                                JSONObject jcontext = (JSONObject) jsonArray.get(0);
                                if (jcontext != null) {
                                    orderNo = jcontext.getAsString("65");
                                }
                            }
                            String msgString = String.format("委托编号：%s", orderNo);
                            Toast.makeText(mActivity, msgString, Toast.LENGTH_SHORT).show();
                        }
                    } else if (functionNO == 6019) {
                        // Today's-orders reply ends any wait.
                        isRequestIdle = true;
                        dissmissProgress();
                        // The cancelable list is cached first, so the KC page and the order list
                        // read the fresh copy. Holdings and funds are requested afterwards.
                        if (PbJYDataManager.getInstance().getCurrentTradeData() != null) {
                            drwtCdArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                            if (currentViewIndex == VIEW_KC) {
                                refreshKcView();
                            }
                            loadDrwtList();
                            requestHoldStock(null, null); //请求资产信息
                            requestMoney();
                        }
                    } else if (functionNO == 6022) {
                        // Cancel reply: the wait ends and the outcome is shown as a toast.
                        isRequestIdle = true;
                        dissmissProgress();

                        String result_message = jResult.getAsString("2");
                        if (returnCode < 0) {
                            Toast.makeText(mActivity, result_message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                        }
                        // DRWT is requested again 1.5 s after a cancel reply.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestDRWT();
                            }
                        }, 1500);
                    } else if (functionNO == 7006) {
                        // FZ list reply; on failure the old copy and panel stay as they were.
                        String result_message = jResult.getAsString("2");
                        if (returnCode < 0) {
                            Toast.makeText(mActivity, result_message, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (fzView != null) {
                            JSONArray jArray = (JSONArray) jResult.get("data");
                            // The deep copy is what selectFzOption indexes later, so it must match
                            // the rows passed to the panel.
                            fzResultJson = PbTradeData.deepCopy(jResult);
                            fzView.updateData(jArray);
                        }
                    } else if (functionNO == 7106) {
                        // KY list reply, kept and shown the same way as the FZ list;
                        // selectKyOption indexes this copy.
                        String result_message = jResult.getAsString("2");
                        if (returnCode < 0) {
                            Toast.makeText(mActivity, result_message, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (kyView != null) {
                            JSONArray jArray = (JSONArray) jResult.get("data");
                            kyResultJson = PbTradeData.deepCopy(jResult);
                            kyView.updateData(jArray);
                        }
                    } else if (functionNO == 9133) {
                        // Only the first data row is read.
                        JSONArray jsonArray = (JSONArray) jResult.get("data");
                        if (null != jsonArray && jsonArray.size() > 0) {
                            JSONObject jcontext = (JSONObject) jsonArray.get(0);
                            if (mRequestIds[18] == requestNO) {
                                // Only the slot-18 reply is used. Field "915" becomes the
                                // occupancy days.
                                int upRedeemCount = PbSTD.StringToInt(jcontext.getAsString("915"));
                                setOccupancyDays(upRedeemCount);
                            }
                        }
                    } else if (functionNO == 9124 && requestNO == mRequestIds[5]) {
                        isRequestIdle = true;
                        dissmissProgress();
                        if (returnCode < 0) {
                            String result_message = jResult.getAsString("2");
                            showEntrustDialog(result_message);
                        } else {
                            requestDRWT();
                        }
                    }
                }
                break;
                // Quote push; nothing is refreshed until a trade session exists.
                case 1002:
                    if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
                        return;
                    }
                    // Only module 90000 pushes refresh the panels and the quote.
                    if (msgModuleId == 90000) {
                        if (currentViewIndex == VIEW_ZX && selfView != null) {
                            selfView.updateData();
                        }
                        if (currentViewIndex == VIEW_CC) {
                            updateChiCang(false);
                        }
                        // A fresh record is filled so that a failed read leaves the current
                        // stockRecord as it was.
                        PbStockRecord newStockRecord = new PbStockRecord();
                        if (codeInfo != null && PbHQDataManager.getInstance().getHQData(newStockRecord, codeInfo.MarketID,
                                codeInfo.ContractID, codeInfo.GroupFlag)) {
                            stockRecord = newStockRecord;
                            if (currentViewIndex == VIEW_ZS && trendFrame != null) {
                                trendFrame.updateData(stockRecord, null);
                                trendFrame.updateAllView();
                            }
                            // isrefresh true redraws prices only and leaves the code field and
                            // counts alone.
                            updateHQView("", false, true);
                            updateTrendView();
                        }
                    }
                    break;
                // Row taps from the panels, with the row index in arg1: holdings, FZ, KY, cancel
                // list and self list each have their own code.
                case 100000: {
                    int updateCode = msg.arg1;
                    selectHoldStock(updateCode);
                    break;
                }
                case 100003: {
                    int updateCode = msg.arg1;
                    selectFzOption(updateCode);
                    break;
                }
                case 100004: {
                    int updateCode = msg.arg1;
                    selectKyOption(updateCode);
                    break;
                }
                // Choice from the price-type popup in "sjlx"; the mode is first reset to -1 and
                // over-price cleared.
                case 100010: {
                    setOrderMode(-1);
                    String sjlx = msg.getData().getString("sjlx");
                    // An empty choice restores the saved default mode and over-price flag from
                    // preferences.
                    if (sjlx.isEmpty()) {
                        currentOrderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_ZQ", 0);
                        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_ZQ", false);
                        // The saved mode must be a valid index into sKjbjTypesSH.
                        setPriceType(PbQqSJPopWindow.sKjbjTypesSH[currentOrderMode]);
                    } else {
                        setPriceType(sjlx);
                    }
                    refreshOrderView();
                    scheduleKMSLRequest(100);
                    break;
                }
                case 100011: {
                    int updateCode = msg.arg1;
                    showCancelDialog(updateCode);
                    break;
                }
                case 100020: {
                    int updateCode = msg.arg1;
                    selectCodeFromList(updateCode);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Built on first switch to the trend panel; it reads trend data through getIPTrendData.
     */
    private PbFFTrendFrameForTrade trendFrame;
    private PbZqTrendFiveView trendFiveView;
    /**
     * Shared with trendFrame; the trend reply refills it and clearTrendFrame empties it, so it
     * must exist before any code change (initData creates it).
     */
    private ArrayList<PbTrendRecord> trendRecordList;
    //提示弹窗
    private PbAlertDialog confirmDialog;
    /**
     * Every searchable item for login type "0", loaded in initSearchData and filtered on each
     * keystroke.
     */
    private ArrayList<PbStockSearchDataItem> allSearchItems;
    private PbAlertDialog alertDialog;
    /**
     * '0' for buy kinds and '1' for sell kinds, set in requestWTClick and sent with Request_WT.
     */
    private char orderDirectionCode;
    /**
     * Price text frozen when the confirm dialog opens and sent by submitOrder, so quote moves
     * while the dialog is open do not change the order. Market modes store their label, and a
     * required protective price replaces it.
     */
    private String lastPriceStr;
    private float priceStep;
    private double lastPriceValue;

    /**
     * Shows the limit or market label written by setPriceType.
     */
    private TextView priceTypeText;
    private TextView infoText;
    private PbQqSJPopWindow priceTypePopWindow;

    /**
     * Estimate popup under the count field; created once and shown again on later changes.
     */
    private PopupWindow estimatePopup;

    /**
     * Price-step buttons; setPriceType disables both in market modes and typing a digit turns them
     * back on.
     */
    private View addPriceBtn;

    /**
     * Not a click time: it holds the period in ms from getPriceStatusCode, 1000 or 2000, that
     * startRefreshTimer waits before asking for today's orders.
     */
    private long lastClickTime = 0;

    // 键盘统一下发事件
    private View.OnClickListener zmKeyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shared by the digit and letter code keyboards; every key edits codeAutoComplete,
            // whose watcher refilters the search list after each change.
            int iId = v.getId();
            String keyString ;
            // Digit keys append their label.
            if (iId == R.id.btn_digit_0 ||
                    iId == R.id.btn_digit_1 ||
                    iId == R.id.btn_digit_2 ||
                    iId == R.id.btn_digit_3 ||
                    iId == R.id.btn_digit_4 ||
                    iId == R.id.btn_digit_5 ||
                    iId == R.id.btn_digit_6 ||
                    iId == R.id.btn_digit_7 ||
                    iId == R.id.btn_digit_8 ||
                    iId == R.id.btn_digit_9) {
                keyString = ((TextView)v).getText().toString();
                if (codeAutoComplete.getText().length() == 0) {
                    codeAutoComplete.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = codeAutoComplete.getText().toString()+keyString;
                        codeAutoComplete.setText(tempString);
                    }
                }
            } else if (iId == R.id.btn_digit_600 ||
                        iId == R.id.btn_digit_601 ||
                        iId == R.id.btn_digit_000 ||
                        iId == R.id.btn_digit_002 ||
                        iId == R.id.btn_digit_300) {
                // Prefix keys such as 600 or 300 append their whole label at once.
                keyString = ((Button) v).getText().toString();
                if (codeAutoComplete.getText().length() == 0) {
                    codeAutoComplete.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = codeAutoComplete.getText().toString()+keyString;
                        codeAutoComplete.setText(tempString);
                    }
                }

            } else if (iId == R.id.btn_digit_confirm) {
                // Confirm closes the keyboard and returns from the search layout to the order
                // layout.
                digitKeyBoard.dismiss();
                setLayoutVisible(false);
            } else if (iId == R.id.btn_digit_back) {

            } else if (iId == R.id.btn_digit_ABC) {
                // Swaps to the letter keyboard, built once and afterwards rebound to
                // codeAutoComplete with ResetKeyboard.
                digitKeyBoard.dismiss();
                if (zmKeyBoard == null) {
                    zmKeyBoard = new PbStockZMKeyBoard(mActivity, zmKeyClickListener, codeAutoComplete, false);
                    zmKeyBoard.setOutsideTouchable(false);
                    zmKeyBoard.setFocusable(false);
                    zmKeyBoard.showAtLocation((View) mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    zmKeyBoard.ResetKeyboard(codeAutoComplete);
                    zmKeyBoard.setOutsideTouchable(false);
                    zmKeyBoard.setFocusable(false);
                    zmKeyBoard.showAtLocation((View) mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

            } else if (iId == R.id.btn_digit_clear) {
                // Clearing the field also makes the watcher drop the current security when the old
                // text was its code.
                if (codeAutoComplete.getText().length() > 0) {
                    codeAutoComplete.setText("");
                }
            } else if (iId == R.id.btn_zm_a ||
                       iId == R.id.btn_zm_b ||
                       iId == R.id.btn_zm_c ||
                       iId == R.id.btn_zm_d ||
                       iId == R.id.btn_zm_e ||
                       iId == R.id.btn_zm_f ||
                       iId == R.id.btn_zm_g ||
                       iId == R.id.btn_zm_h ||
                       iId == R.id.btn_zm_i ||
                       iId == R.id.btn_zm_j ||
                       iId == R.id.btn_zm_k ||
                       iId == R.id.btn_zm_l ||
                       iId == R.id.btn_zm_m ||
                       iId == R.id.btn_zm_n ||
                       iId == R.id.btn_zm_o ||
                       iId == R.id.btn_zm_p ||
                       iId == R.id.btn_zm_q ||
                       iId == R.id.btn_zm_r ||
                       iId == R.id.btn_zm_s ||
                       iId == R.id.btn_zm_t ||
                       iId == R.id.btn_zm_u ||
                       iId == R.id.btn_zm_v ||
                       iId == R.id.btn_zm_w ||
                       iId == R.id.btn_zm_x ||
                       iId == R.id.btn_zm_y ||
                       iId == R.id.btn_zm_z){
                // Letter keys append their label, as the digit keys do.
                keyString = ((Button) v).getText().toString();

                if (codeAutoComplete.getText().length() == 0) {
                    codeAutoComplete.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = codeAutoComplete.getText().toString()+keyString;
                        codeAutoComplete.setText(tempString);
                    }
                }
            } else if (iId == R.id.btn_zm_space) {
                // Space is appended like any other key.
                keyString = ((Button) v).getText().toString();
                if (codeAutoComplete.getText().length() == 0) {
                    codeAutoComplete.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = codeAutoComplete.getText().toString()+keyString;
                        codeAutoComplete.setText(tempString);
                    }
                }
            } else if (iId == R.id.btn_zm_123) {
                // Swaps back to the digit keyboard, built once and then reused.
                zmKeyBoard.dismiss();
                if (digitKeyBoard == null) {
                    digitKeyBoard = new PbStockDigitKeyBoard(mActivity, zmKeyClickListener, codeAutoComplete);
                    digitKeyBoard.setOutsideTouchable(false);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation((View) mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    digitKeyBoard.ResetKeyboard(codeAutoComplete);
                    digitKeyBoard.setOutsideTouchable(false);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation((View) mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else if (iId == R.id.btn_zm_confirm) {
                // Confirm on the letter keyboard behaves like confirm on the digit keyboard.
                zmKeyBoard.dismiss();
                setLayoutVisible(false);
            }
        }
    };

    // 键盘统一下发事件
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Shared by the price keyboard and the count keyboard; the key id decides which field
            // is edited.
            int iId = v.getId();
            String keyString ;

            // Price digits. Each one makes the price a typed limit price.
            if (iId == R.id.btn_price_0 ||
                    iId == R.id.btn_price_1 ||
                    iId == R.id.btn_price_2 ||
                    iId == R.id.btn_price_3 ||
                    iId == R.id.btn_price_4 ||
                    iId == R.id.btn_price_5 ||
                    iId == R.id.btn_price_6 ||
                    iId == R.id.btn_price_7 ||
                    iId == R.id.btn_price_8 ||
                    iId == R.id.btn_price_9) {

                keyString = ((Button) v).getText().toString();

                // In a quote mode priceEdit holds a mode label, so the first digit replaces it:
                // tapping 9 over a label gives "9", not the label plus 9.
                if (priceEdit.getText().length() == 0 || currentOrderMode != -1) {
                    priceEdit.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = priceEdit.getText().toString() + keyString;
                        priceEdit.setText(tempString);
                    }
                }

                // Switching to -1 also clears over-price and turns the over-price key off.
                setOrderMode(-1);
                currentOrderMode = -1;
                priceTypeText.setText(mActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
                if (priceTypePopWindow != null) {
                    priceTypePopWindow.setCurrentSelected(0);
                    if (priceTypePopWindow.isShowing()) {
                        priceTypePopWindow.dismiss();
                    }
                }
                // Re-enables the step buttons that setPriceType turned off in market modes.
                addPriceBtn.setEnabled(true);
                mSellPanel.setEnabled(true);

                // Each reschedule cancels the pending one, so taps at 0, 50 and 90 ms send one
                // request at about 190 ms.
                scheduleKMSLRequest(100);
                onPriceInputChanged();

            } else if (iId == R.id.btn_price_point) {
                // The decimal point follows the same replace-or-append rule as the digits.
                keyString = ((Button) v).getText().toString();

                if (priceEdit.getText().length() == 0 || currentOrderMode != -1) {
                    priceEdit.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = priceEdit.getText().toString() + keyString;
                        priceEdit.setText(tempString);
                    }
                }

                setOrderMode(-1);
                currentOrderMode = -1;

                scheduleKMSLRequest(100);
            } else if (iId == R.id.btn_price_clear) {
                // Clearing the price also leaves any quote mode.
                priceEdit.setText("");
                setOrderMode(-1);
                currentOrderMode = -1;

                scheduleKMSLRequest(100);

            } else if (iId == R.id.btn_count_clear) {
                // Clears the count only; the price mode is untouched.
                countEdit.setText("");
            } else if (iId == R.id.btn_count_1 ||
                    iId == R.id.btn_count_2 ||
                    iId == R.id.btn_count_3 ||
                    iId == R.id.btn_count_4 ||
                    iId == R.id.btn_count_5 ||
                    iId == R.id.btn_count_6 ||
                    iId == R.id.btn_count_7 ||
                    iId == R.id.btn_count_8 ||
                    iId == R.id.btn_count_9||
                    iId == R.id.btn_count_0 ||
                    iId == R.id.btn_count_00) {
                // Count keys, including "00", always append to the text.
                keyString = ((Button) v).getText().toString();
                if (keyString != null) {
                    String tempString = countEdit.getText().toString() + keyString;
                    countEdit.setText(tempString);
                }
            } else if (iId == R.id.btn_price_del) {
                // In a quote mode, delete clears the whole label; otherwise it drops the last
                // character.
                if (currentOrderMode != -1) {
                    priceEdit.setText("");
                } else {
                    if (priceEdit.getText().length() > 0) {
                        String tempString = priceEdit.getText().toString();
                        tempString = tempString.substring(0, tempString.length() - 1);
                        priceEdit.setText(tempString);
                    }
                }

                setOrderMode(-1);
                currentOrderMode = -1;

                scheduleKMSLRequest(100);
            } else if (iId == R.id.btn_count_del) {
                // 委托数量输入
                if (countEdit.getText().length() > 0) {
                    // Drops the last character of the count.
                    String tempString = countEdit.getText().toString();
                    tempString = tempString.substring(0, tempString.length() - 1);
                    countEdit.setText(tempString);
                }
            } else if (iId == R.id.btn_price_wc) {
                // Done on the price keyboard also tidies the count: text "0100" is rewritten as
                // "100", and "0" or empty becomes empty.
                priceKeyBoard.dismiss();

                int tempVaule = PbSTD.StringToInt(countEdit.getText().toString());
                onKeyboardInputFinished(tempVaule);
            } else if (iId == R.id.btn_count_wc) {
                // Done on the count keyboard closes it and tidies the count in the same way.
                countKeyBoard.dismiss();
                int tempVaule = PbSTD.StringToInt(countEdit.getText().toString());
                onKeyboardInputFinished(tempVaule);
            } else if (iId == R.id.btn_count_first) {
                // The four preset keys map to slots 0 to 3 of the count keyboard's current input
                // type.
                setFixAmountContent(0);
            } else if (iId == R.id.btn_count_second) {
                setFixAmountContent(1);
            } else if (iId == R.id.btn_count_third) {
                setFixAmountContent(2);
            } else if (iId == R.id.btn_count_fourth) {
                setFixAmountContent(3);
            } else if (iId == R.id.btn_price_duishoujia) {

                // setOrderMode clears over-price before setPriceType, so the plain mode label is
                // shown.
                setOrderMode(0);
                setPriceType(PbQqSJPopWindow.sKjbjTypesSH[0]);
                scheduleKMSLRequest(100);

            } else if (iId == R.id.btn_price_zuixinjia) {

                // Latest-price mode, index 1 of the label table.
                setOrderMode(1);
                setPriceType(PbQqSJPopWindow.sKjbjTypesSH[1]);
                scheduleKMSLRequest(100);

            } else if (iId == R.id.btn_price_guadanjia) {
                // Mode 2 reads the quote field that mode 0 reads for the other side.
                setOrderMode(2);
                setPriceType(PbQqSJPopWindow.sKjbjTypesSH[2]);
                scheduleKMSLRequest(100);

            } else if (iId == R.id.btn_price_chaojia) {
                // The key works only while setOrderMode has enabled it, which it does just for
                // modes 0 to 2.
                if (priceKeyBoard.getChaoYiEnable() == false) {
                    return;
                }

                // 超价模式点击
                if (chaoYiMode == false) {
                    // Over-price stays on until setOrderMode clears it.
                    chaoYiMode = true;
                }

                // Safe to index because the enable check above limits currentOrderMode to 0, 1 or
                // 2; setPriceType then adds the over-price suffix to the label.
                String chaoYiString = PbQqSJPopWindow.sKjbjTypesSH[currentOrderMode] ;
                setPriceType(chaoYiString);

                scheduleKMSLRequest(100);

            }

        }
    };
    /**
     * Protective-price keyboard handler; it edits only etProtectPrice and never touches the order
     * mode or the KMSL request.
     */
    public View.OnClickListener itemsOnClick_XJ = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int iId = v.getId();
            String keyString ;

            if (iId == R.id.btn_price_0 ||
                    iId == R.id.btn_price_1 ||
                    iId == R.id.btn_price_2 ||
                    iId == R.id.btn_price_3 ||
                    iId == R.id.btn_price_4 ||
                    iId == R.id.btn_price_5 ||
                    iId == R.id.btn_price_6 ||
                    iId == R.id.btn_price_7 ||
                    iId == R.id.btn_price_8 ||
                    iId == R.id.btn_price_9) {

                keyString = ((Button) v).getText().toString();

                if (etProtectPrice.getText().length() == 0) {
                    etProtectPrice.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = etProtectPrice.getText().toString() + keyString;
                        etProtectPrice.setText(tempString);
                    }
                }

                // The protective-price step buttons are enabled again after a digit is typed.
                addPriceXjBtn.setEnabled(true);
                reducePriceXjBtn.setEnabled(true);

                } else if (iId == R.id.btn_price_point) {
                keyString = ((Button) v).getText().toString();

                if (etProtectPrice.getText().length() == 0) {
                    etProtectPrice.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = etProtectPrice.getText().toString() + keyString;
                        etProtectPrice.setText(tempString);
                    }
                }
            } else if (iId == R.id.btn_price_clear) {
                etProtectPrice.setText("");
            }  else if (iId == R.id.btn_price_del) {
                if (etProtectPrice.getText().length() > 0) {
                    String tempString = etProtectPrice.getText().toString();
                    tempString = tempString.substring(0, tempString.length() - 1);
                    etProtectPrice.setText(tempString);
                }
            }else if (iId == R.id.btn_price_wc) {
                priceKeyBoard2.dismiss();
            }
        }
    };

    /**
     * Posted 3 s after the estimate popup appears; it checks the activity first because it can run
     * after the screen has started closing.
     */
    private Runnable dismissPopupRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && estimatePopup != null && estimatePopup.isShowing()) {
                estimatePopup.dismiss();
            }
        }
    };

    /**
     * Posts an empty task; trend data reaches this screen through the function-11 reply in
     * messageHandler.
     */
    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> codes, int reservId ) {
        if (messageHandler != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }


    }

    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> codes, int reservId ) {
        if (messageHandler != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Quote push for a list of codes, handled on the handler's thread; after the usual refresh it
     * checks open orders to decide whether to schedule an early today's-orders refresh.
     */
    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codes, int reservId, int topic,int submode, JSONObject param) {
        // No codes, nothing to refresh.
        if (codes == null) {
            return;
        }

        if (messageHandler != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 行情变化
                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    // Needs a trade session; the cancel list below comes from it.
                    if (tradeData == null ) {
                        return;
                    }
                    if (currentViewIndex == VIEW_ZX) {
                        if (selfView != null) {
                            selfView.updateData();
                        }
                    }
                    if (currentViewIndex == VIEW_CC) {
                        updateChiCang(false);
                    }
                    // A failed read leaves stockRecord as it was.
                    PbStockRecord tempStockRecord = new PbStockRecord();
                    if (codeInfo != null && PbHQDataManager.getInstance().getHQData(tempStockRecord,
                            codeInfo.MarketID,
                            codeInfo.ContractID,
                            codeInfo.GroupFlag)) {
                        stockRecord = tempStockRecord;
                        updateHQView("",false,true);
                        updateTrendView();
                    }
                    // Open orders from the trade session are compared one by one with the pushed
                    // codes.
                    JSONArray marketingArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                    if (null == marketingArray) {
                        return;
                    }
                    // Set once an order asks for a refresh; it ends the outer scan.
                    boolean isBreak = false;
                    for (int index = 0; index < marketingArray.size(); index++) {
                        JSONObject object = (JSONObject) marketingArray.get(index);
                        String beforeString = object.getAsString("54");
                        String afterString = object.getAsString("63");
                        StringBuffer strCode = new StringBuffer();

                        // Converts the order's trade market and code into a quote market ID,
                        // returned, and code, written into strCode.
                        int shMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(beforeString,afterString,strCode,new StringBuffer());

                        // Walks the pushed list backwards so that codes.remove(i) does not shift
                        // entries not yet visited. This changes the caller's list: a pushed code
                        // is consumed by the first order that matches it, so later orders will not
                        // see it.
                        for (int i = codes.size() - 1; i >= 0; i--) {
                            // These locals shadow the fields of the same names; the fields are not
                            // changed here.
                            PbCodeInfo codeInfo = codes.get(i);
                            if (((null != codeInfo) && (codeInfo.MarketID == shMarket )) && (codeInfo.ContractID.equalsIgnoreCase(strCode.toString()))) {
                                PbStockRecord stockRecord = new PbStockRecord();
                                if (PbHQDataManager.getInstance().getHQData(stockRecord,(short) shMarket,strCode.toString(),0) == true) {

                                    // A positive result is the refresh period in ms.
                                    long showTime = getPriceStatusCode(object,stockRecord);
                                    if (showTime > 0) {
                                        lastClickTime = showTime;
                                        isBreak = true;
                                        // Only the first order that needs it starts the timer.
                                        startRefreshTimer();
                                        break;
                                    }
                                }
                                // A matched code whose quote could not be read, or whose order
                                // needs no refresh, is still removed.
                                codes.remove(i);
                                break;

                            }
                        }
                        if (isBreak) {
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void requestHqPush() {
        updateSubscribedCodes(PbGlobalData.getInstance().getCurrentOption(),null);
    }
    /**
     * 左侧买入框的View
     */
    private View buyPanelView;          //价格类型选择
    /**
     * Price decrease button; setPriceType disables it in market modes.
     */
    private View mSellPanel;            //降价按钮
    /**
     * Count decrease button; the count increase button follows.
     */
    private View holdPanelView;         //减少数量
    private View addAmountBtn;          //增加数量
    /**
     * Despite their names, availableFundsText and hintText show the price tick written by
     * updatePriceDecimals; availableText and downMinText2 show the count step.
     */
    private TextView availableFundsText, hintText;
    private TextView availableText, downMinText2;

    private TextView buyLimitText, mTvKmslSell;
    private RadioButton zsRadio, zxRadio;
    private RadioGroup priceModeGroup;

    private TextView mTvTickSizeBottom, downMinXjText;

    private View reducePriceXjBtn, addPriceXjBtn, modeSwitchView;
    /**
     * Quote labels filled by updateStockViews from quote fields 5, 24, 73, 72, 70 and 71.
     */
    private PbAutoScaleTextView bidPriceText2, askPriceText2, buyPriceText, amountView, dtPriceText;
    private TextView dateText, changeText, closeText;

    private TextView zzcLabelText, zzcAmountText, kyLabelText, kyAmountText;
    private TextView[] assetLabelTexts;

    TextView labelText;
    TextView valueText;

    /**
     * Shows the estimate popup when the price text really changes, using the count read from
     * amountEdit at that moment.
     */
    class ZQPriceTextWatcher implements TextWatcher {
        private EditText editText;
        private EditText amountEdit;

        private String previousText;

        public ZQPriceTextWatcher(EditText text, EditText amountEdit) {
            this.editText = text;
            this.amountEdit = amountEdit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = editText.getText().length();
            // The caret is kept at the end because the custom keyboards only append or delete at
            // the end.
            editText.setSelection(length);

            if (length > 0) {
                // Text equal to the previous text, ignoring surrounding blanks, is treated as no
                // change.
                if (stockRecord != null
                        && !editText.getText().toString().trim().equalsIgnoreCase(previousText)) {
                    int amount = PbSTD.StringToInt(amountEdit.getText().toString().trim());
                    showPricePopupDelayed(amount);
                }
            }
        }
    }

    /**
     * Shows the estimate popup on every non-empty count change while a quote exists.
     */
    class ZQAmountTextWatcher implements TextWatcher {
        private EditText editText;

        private String previousText;

        public ZQAmountTextWatcher(EditText text) {
            editText = text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = editText.getText().length();
            editText.setSelection(length);

            // An empty count shows nothing.
            if (length > 0) {
                if (stockRecord != null) {
                    int volume = PbSTD.StringToInt(editText.getText().toString().trim());
                    showPricePopupDelayed(volume);
                }
            }
        }
    }

    /**
     * Reuses one dialog: if it is already up, only the message is replaced, so a second failure
     * does not stack another dialog.
     */
    private void showEntrustDialog(String massage){
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }

        if (alertDialog.isShowing()) {
            alertDialog.setMsg(massage);
        } else {
            alertDialog.setTitle("委托").setMsg(massage)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private Button searchCancelBtn;

    /**
     * These quote callbacks post empty tasks; nothing is done with them on this screen.
     */
    @Override
    public void onHQDataAllReturn(final int moduleId, final int reservId, final int hOwner, final int hRecv, final int reqNo, final int functionNo,
                                  final long errorCode, final int isLastPack, final int size, JSONObject jsonObj){
        if (null != messageHandler) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

    }
    @Override
    public void onHQDataPush(final int hOwner, final int reservId, final int topic, final int submode, JSONObject jsonObj){
        if (null != messageHandler) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }
    /**
     * Inflates the layout and binds views and listeners; fields used by later setup steps are
     * bound before those steps run, and initialized is set only at the end.
     */
    @Override
    public View initView() {
        LayoutInflater li = mActivity.getLayoutInflater();
        mView = li.inflate(R.layout.pb_jy_zq_buy_frag, null);

        gudongText = (TextView) mView.findViewById(R.id.tv_zq_chose_gudong);
        mRootLayout = (RelativeLayout) mView.findViewById(R.id.zq_zh_choose_lay);
        // Picking an account sets its label and currentPageId, which submitOrder reads.
        mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gdPopWindow = new PbZqGdPopWindow(mActivity, gdzhList, gudongText, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        setAccountLabel(position);
                        if (gdPopWindow != null) {
                            gdPopWindow.dismiss();
                        }
                    }
                });

                gdPopWindow.showAsDropDown(gudongText, 0, 0);
            }
        });
        firstLinearLayout = (LinearLayout)mView.findViewById(R.id.llayout_zq_jy_stock_info);
        layoutRight = (LinearLayout)mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down);
        inputLayout = (RelativeLayout)mView.findViewById(R.id.llayout_zq_jy_order_view);
        searchCancelBtn = (Button) mView.findViewById(R.id.zq_search_cancel);

        searchCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutVisible(false);
                if (digitKeyBoard != null){
                    digitKeyBoard.dismiss();
                }
            }
        });
        // The screen starts in the order layout with the search layout hidden.
        setLayoutVisible(false);

        // Builds the search data and binds codeAutoComplete, which updateHQView writes into later.
        initView2();

        contractNameView = (TextView) mView.findViewById(R.id.zq_jy_tv_stock_name);
        countPickImage = (ImageView) mView.findViewById(R.id.zq_jy_iv_hq_detail);
        countPickImage.setOnClickListener(this);
        // Shows the name of codeInfo, or "----" when there is none, and switches the reverse-repo
        // layout.
        updateContractName();

        bidPriceText2 = (PbAutoScaleTextView) mView.findViewById(R.id.zq_jy_tv_nowprice);
        dateText = (TextView) mView.findViewById(R.id.zq_jy_tv_nowzd);
        changeText = (TextView) mView.findViewById(R.id.zq_jy_tv_sellpricetext);
        askPriceText2 = (PbAutoScaleTextView) mView.findViewById(R.id.zq_jy_tv_sellprice);
        buyPriceLabel = (TextView) mView.findViewById(R.id.zq_jy_tv_buypricetext);
        buyPriceText = (PbAutoScaleTextView) mView.findViewById(R.id.zq_jy_tv_buyprice);
        amountLabel = (TextView) mView.findViewById(R.id.zq_jy_tv_ztpricetext);
        amountView = (PbAutoScaleTextView) mView.findViewById(R.id.zq_jy_tv_ztprice);
        closeText = (TextView) mView.findViewById(R.id.zq_jy_tv_dtpricetext);
        dtPriceText = (PbAutoScaleTextView) mView.findViewById(R.id.zq_jy_tv_dtprice);
        /*
         * 这画面按钮事件注册
         */
        buyPanelView = mView.findViewById(R.id.pb_jy_zq_price_type);
        // Opens the price-type popup.
        buyPanelView.setOnClickListener(this);
        priceTypeText = (TextView) mView.findViewById(R.id.tv_pb_jy_type_choose);

        mSellPanel = mView.findViewById(R.id.zq_reduceprice);
        mSellPanel.setOnClickListener(this);

        addPriceBtn = mView.findViewById(R.id.zq_addprice);
        addPriceBtn.setOnClickListener(this);

        holdPanelView = mView.findViewById(R.id.zq_reduceamount);
        holdPanelView.setOnClickListener(this);

        addAmountBtn = mView.findViewById(R.id.zq_addamount);
        addAmountBtn.setOnClickListener(this);

        availableFundsText = (TextView) mView.findViewById(R.id.zqdownmin);
        hintText = (TextView) mView.findViewById(R.id.zqupmin);
        downMinText2 = (TextView) mView.findViewById(R.id.zqdownmin2);
        availableText = (TextView) mView.findViewById(R.id.zqupmin2);

        priceEdit = (EditText) mView.findViewById(R.id.pb_zq_price);
        countEdit = (EditText) mView.findViewById(R.id.pb_zq_amount);

        // priceEdit gets a second watcher in initInputListeners; both run on every change.
        priceEdit.addTextChangedListener(new ZQPriceTextWatcher(priceEdit, countEdit));
        countEdit.addTextChangedListener(new ZQAmountTextWatcher(countEdit));
        mBondsLayout = (LinearLayout) mView.findViewById(R.id.rlayout_order_xj);
        etProtectPrice = (EditText) mView.findViewById(R.id.pb_zq_price_xj);
        reducePriceXjBtn = mView.findViewById(R.id.zq_reduceprice_xj);
        reducePriceXjBtn.setOnClickListener(this);
        addPriceXjBtn = mView.findViewById(R.id.zq_addprice_xj);
        addPriceXjBtn.setOnClickListener(this);
        downMinXjText = (TextView) mView.findViewById(R.id.zqdownmin_xj);
        mTvTickSizeBottom = (TextView) mView.findViewById(R.id.zqupmin_xj);

        modeSwitchView = mView.findViewById(R.id.pb_jy_zq_price_type_xj);
        modeSwitchView.setOnClickListener(this);

        // Needs mBondsLayout and the tick labels bound just above.
        updateBondsLayoutVisibility();

        buyLimitText = (TextView) mView.findViewById(R.id.jy_max_buy_amount);
        mTvKmslSell = (TextView) mView.findViewById(R.id.jy_max_sell_amount);

        mBtnBuySell = (Button) mView.findViewById(R.id.btn_jy_zq_buy_sell);
        mBtnBuySell.setOnClickListener(this);

        //信用. 融资融券相关按钮
        ptmrRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_ptmr_radio);
        // Margin kind radios; checkRZRQRadio sets them from the page id in initData.
        rzmrRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_rzmr_radio);
        mqhqRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_mqhq_radio);
        ptmcRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_ptmc_radio);
        rqmcRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_rqmc_radio);
        mqhkRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_mqhk_radio);

        // Needs the margin radio groups, which live in the inflated layout.
        initBuySellBtnView();

        buyButton = (Button) mView.findViewById(R.id.btn_jy_zq_reset);
        buyButton.setOnClickListener(this);

        /*
         * 右侧价量界面注册监听
         */
        priceModeGroup = (RadioGroup) mView.findViewById(R.id.pb_zq_xd_viewchoose);
        // Despite its name, this group switches the right-hand panels; the fragment listens to it
        // and to the margin buy group with one onCheckedChanged.
        priceModeGroup.setOnCheckedChangeListener(this);
        wdRadio = (RadioButton) mView.findViewById(R.id.pb_zq_wd_radio);
        ccRadio = (RadioButton) mView.findViewById(R.id.pb_zq_cc_radio);
        kcRadio = (RadioButton) mView.findViewById(R.id.pb_zq_kc_radio);
        zsRadio = (RadioButton) mView.findViewById(R.id.pb_zq_zs_radio);
        zxRadio = (RadioButton) mView.findViewById(R.id.pb_zq_zx_radio);

        // Touches on the flipper go to onTouch, which feeds the fling detector.
        viewFlipper = (PbViewFlipper) mView.findViewById(R.id.pb_zq_xd_flipper);
        viewFlipper.setOnTouchListener(this);
        viewFlipper.setLongClickable(true);

        zzcLabelText = (TextView) mView.findViewById(R.id.pb_jy_zq_zzc);
        zzcAmountText = (TextView) mView.findViewById(R.id.pb_jy_zq_zzc_amount);
        kyLabelText = (TextView) mView.findViewById(R.id.pb_jy_zq_ky);
        kyAmountText = (TextView) mView.findViewById(R.id.pb_jy_zq_ky_amount);

        // Parallel arrays: entry i of assetLabelTexts is the label for entry i of assetValueTexts,
        // so zzc pairs with zzc_amount and ky pairs with ky_amount. Reordering one array without
        // the other mismatches labels and values.
        assetLabelTexts = new TextView[]{zzcLabelText, kyLabelText};
        assetValueTexts = new TextView[]{zzcAmountText, kyAmountText};

        // The base class uses the same handler.
        mBaseHandler = messageHandler;

        // The first panel follows mViewSwitcherIndex: five-level quotes by default, holdings
        // otherwise.
        if (mViewSwitcherIndex == VIEW_WD) {
            wdRadio.setChecked(true);
            if (trendFiveView == null) {
                trendFiveView = new PbZqTrendFiveView(mActivity, messageHandler);
            }
            currentViewIndex = VIEW_WD;
            viewFlipper.addView(trendFiveView);
        } else {
            ccRadio.setChecked(true);
            if (ccView == null) {
                ccView = new PbZqCCView(mActivity, messageHandler);
            }
            currentViewIndex = VIEW_CC;
            viewFlipper.addView(ccView);
        }

        // loadDefaultOrderMode writes priceEdit, priceTypeText, the step buttons and countEdit, so
        // it runs after all of them are bound.
        initInputListeners();
        loadDefaultOrderMode();
        initNetWorkStateLayout();
        // Used by onTouch to turn horizontal flings into panel changes.
        gestureDetector = new GestureDetector(mActivity, new PbZqGestureListener());
        initialized = true;
        // Run last, once every themed view is bound.
        applyThemeColors();
        return mView;
    }

    // 网络状态View的初始化
    protected void initNetWorkStateLayout() {
        // Binds the connection-state views kept by the base class.
        mConnectStateLayout = (RelativeLayout) mView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mView.findViewById(R.id.tv_hq_connect_state);
    }

    // 按当前主题设置各控件的颜色和背景
    private void applyThemeColors(){
        // Colours come from theme ids; each findViewById here must find its view in
        // pb_jy_zq_buy_frag.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.zq_jy_frame, "c_6_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_gudong, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_zq_chose_gudong, "c_1_7");
        mView.findViewById(R.id.rl_zq_search_board).setBackground(PbThemeManager.getInstance().createBackgroundRoundRectShape("c_6_4", "c_1_7"));
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.zq_jy_option_choose, "c_1_15");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(mView, R.id.zq_jy_option_choose, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.zq_jy_tv_stock_name, "c_1_6");
        Button button = (Button) mView.findViewById(R.id.zq_search_cancel);
        button.setBackground(PbThemeManager.getInstance().createBackgroundRoundRectShape("c_6_4", "c_1_1"));
        button.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.llayout_zq_jy_order_serach_view_down, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_top, "c_3_2");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_history, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_bottom, "c_3_2");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.jy_max_buy, "c_1_2");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.jy_max_buy_amount, "c_1_2");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.jy_max_sell, "c_1_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.jy_max_sell_amount, "c_1_3");

        mView.findViewById(R.id.pb_jy_zq_price_type).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_4_13", "c_4_13"));
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_pb_jy_type_choose, "c_1_6");

        mView.findViewById(R.id.pb_jy_zq_price_type_xj).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_4_13", "c_4_13"));
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_pb_jy_type_choose_xj, "c_1_6");

        TextView chooseGudongText = (TextView) mView.findViewById(R.id.zq_chose_gudong2);
        chooseGudongText.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_4_13", "c_4_13"));
        chooseGudongText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

        mView.findViewById(R.id.ll_zq_price_operate_scope).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_6_4", "c_4_13"));
        mView.findViewById(R.id.ll_zq_amount_operate_scope).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_6_4", "c_4_13"));
        mView.findViewById(R.id.ll_zq_price_operate_scope_xj).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_6_4", "c_4_13"));
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(mView, R.id.pb_zq_price_xj, "c_1_7");

        mView.findViewById(R.id.zq_reduceprice).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_4_13", "c_4_13"));
        mView.findViewById(R.id.zq_addprice).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_4_13", "c_4_13"));
        mView.findViewById(R.id.zq_reduceprice_xj).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_4_13", "c_4_13"));
        mView.findViewById(R.id.zq_addprice_xj).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_4_13", "c_4_13"));
        mView.findViewById(R.id.zq_reduceamount).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_4_13", "c_4_13"));
        mView.findViewById(R.id.zq_addamount).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_4_13", "c_4_13"));

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.zqdownmin, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.zqupmin, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.zqdownmin_xj, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.zqupmin_xj, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.zqupmin2, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.zqdownmin2, "c_1_7");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.pb_zq_price, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.pb_zq_price_xj, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.pb_zq_amount, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.btn_jy_zq_buy_sell, "c_1_5");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.bonds_expendable_fund, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.bonds_expendable_fund_value, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.bonds_occupancy_days, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.bonds_occupancy_days_value, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.ll_zq_money, "c_6_5");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.pb_jy_zq_zzc, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.pb_jy_zq_zzc_amount, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.pb_jy_zq_ky, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.pb_jy_zq_ky_amount, "c_1_1");
    }
    /**
     * 占用天数
     * */
    TextView occupancyDaysText;
    /**
     * One-shot timer for asking today's orders again, started from a quote push and stopped when
     * the screen is hidden.
     */
    private Timer refreshTimer = null;

    private TextView contractNameView;
    private PbZqGdPopWindow gudongPopWindow;
    private int gudongIndex;

    /**
     * true shows the search layout and hides the order area; false does the opposite.
     */
    private void setLayoutVisible(boolean visible){
        if (!visible) {
            mRootLayout.setVisibility(View.VISIBLE);
            firstLinearLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
            layoutRight.setVisibility(View.GONE);
            searchCancelBtn.setVisibility(View.GONE);
        }else{
            mRootLayout.setVisibility(View.GONE);
            firstLinearLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            layoutRight.setVisibility(View.VISIBLE);
            searchCancelBtn.setVisibility(View.VISIBLE);
        }
    }

    ////////////////////////////////////
    ///// 公共部分

    private void updateContractName() {
        // Reset first so that switching from a repo code to another code returns to the normal
        // layout.
        bondsBackReverse = false;
        // Needs a non-empty code and a non-zero market; otherwise the name shows "----".
        if(codeInfo != null && codeInfo.ContractID != null && !codeInfo.ContractID.isEmpty()
                && codeInfo.MarketID != 0){
            short marketId = codeInfo.MarketID;
            String  contractId = codeInfo.ContractID;

            // The name-table lookup also fills the group flag and offset, since codes made from
            // search or holdings carry only a market and a code.
            PbNameTableItem nameTable = PbHQDataManager.getInstance().getNameTableItem(marketId,contractId);
            if(nameTable != null){
                contractNameView.setText(nameTable.ContractName);
                codeInfo.GroupFlag = nameTable.GroupFlag;
                codeInfo.GroupOffset = nameTable.GroupOffset;

                // For a repo code this switches its layout, count step and default count.
                if (PbDataTools.isBondsBackReverse(nameTable)) {
                    bondsBackReverse = true;
                    refreshBondsViews(true);
                }

                // For a non-repo code this restores the normal layout; for a repo code it is the
                // second call after refreshBondsViews.
                updateBondsReverseRepoView();
            }
        }else{
            contractNameView.setText("----");
        }
    }

////////////////////////////////////////////////////////////////////////////////
// 搜索部分
////////////////////////////////////////////////////////////////////////////////
    //初始化view2
    private void initView2() {
        //初始化搜索相关列表数据
        initSearchData();
        //初始化股票代码编辑框，组织搜索列表
        initOptionInput();

    }

    /**
     * allSearchItems is replaced by the global list right after being created empty.
     */
    private void initSearchData() {
        //初始化搜索数据
        allSearchItems = new ArrayList<>();

        // Can be null; filterSearchResults then skips filtering.
        allSearchItems = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("0");

        fastSearchItems = new ArrayList<>();
        //加载搜索记录
        loadSearchHistory();
    }

    //初始化股票代码编辑框，组织搜索列表
    private void initOptionInput() {
        // Binds the code field; the touch handler below replaces the system keyboard with the
        // custom one.
        codeAutoComplete =  (PbAutoCompleteTextView) mView.findViewById(R.id.zq_jy_option_choose);
        codeAutoComplete.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {//抬起
                    // Clearing the field makes OptionTextWatcher drop the current security when
                    // the old text was its code, so tapping the field starts a new search.
                    codeAutoComplete.setText("");
                    // Input type null keeps the system keyboard away; the custom keyboard below
                    // writes into the field.
                    codeAutoComplete.setInputType(InputType.TYPE_NULL);
                    hideSoftInput(codeAutoComplete);
                    if (digitKeyBoard == null) {
                        digitKeyBoard = new PbStockDigitKeyBoard(mActivity,
                                zmKeyClickListener,codeAutoComplete);
                    } else {
                        digitKeyBoard.ResetKeyboard(codeAutoComplete);
                    }
                    digitKeyBoard.setOutsideTouchable(false);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation((View) mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    // Switches to the search layout while the keyboard is up.
                    setLayoutVisible(true);

                    //刷新搜索列表或搜索历史
                    if (codeAutoComplete.getText().length() > 0) {
                        if (fastSearchAdapter != null) {
                            fastSearchAdapter.notifyDataSetChanged();
                        }
                    } else {

                        if (historyAdapter != null) {
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Returning false lets the field handle the touch as usual.
                return false;
            }
        });
        //为编辑框注册编辑框监听器
        codeAutoComplete.addTextChangedListener(new OptionTextWatcher(
                codeAutoComplete, codeAutoComplete));

        clearButton = (ImageView) mView.findViewById(R.id.zq_option_clear);
        // 注册点击事件
        clearButton.setOnClickListener(this);

        //初始化搜索列表和历史搜索列表
        initSearchLists();
    }

    /*
         * 初始化搜索列表和历史搜索列表listview
         */
    private void initSearchLists() {
        //初始化搜索列表
        if (fastSearchListView == null) {
            //获取智能搜索listview，并设置监听器，适配器
           fastSearchListView  = (ListView) mView.findViewById(R.id.fast_search_lv);
            // Built once; both adapters hold the same list objects that filterSearchResults and
            // loadSearchHistory change in place.
            fastSearchAdapter = new PbZQTradeSearchAdapter(mActivity.getApplicationContext(),
                    fastSearchItems, false);
            fastSearchListView.setAdapter(fastSearchAdapter);
            //处理智能搜索列表条目点击事件
            fastSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    //保存股票数据到搜索记录文件
                    PbStockSearchDataItem item = fastSearchItems.get(position);
                    // The chosen item is saved to history before the code is applied.
                    addToHistory(item);
                    //显示用户选定的股票信息
                    setLayoutVisible(false);
                    // Only market and code are known here; updateContractName fills the group flag
                    // from the name table.
                    PbCodeInfo codeInfo = new PbCodeInfo(item.market,item.code);
                    setCurrentCode(codeInfo);
                    dismissKeyboards();

                    // Index 3 is the trend panel; it needs a trend request for the new code.
                    if(3 == mViewSwitcherIndex)requestTrend();

                }
            });
            //点击智能搜索列表时，收键盘
            fastSearchListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissKeyboards();
                    return false;
                }
            });
        }
        //获取历史搜索列表
        if (historyListView == null) {
            //获取历史搜索listview，并设置监听
            historyListView = (ListView) mView.findViewById(R.id.lv_fast_search_history);
            historyAdapter = new PbZQTradeSearchAdapter(mActivity.getApplicationContext(),
                    searchHistoryItems, true);
            historyListView.setAdapter(historyAdapter);
            //处理历史搜索列表监听器
            //显示历史搜索记录条目对应的股票信息
            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    //如果点的是“清空列表”
                    if (position == searchHistoryItems.size() - 1) {
                        // The last row is the clear-list entry, which the history list always
                        // keeps at the end.
                        showClearHistoryDialog();
                    }
                    else {


                        // Entries before the last row are real history items.
                        PbStockSearchDataItem item = searchHistoryItems.get(position);
                        if (item != null) {
                            //显示用户选定的股票信息
                            setLayoutVisible(false);
                            PbCodeInfo codeInfo = new PbCodeInfo(item.market,item.code);
                            setCurrentCode(codeInfo);
                        }
                    }
                    dismissKeyboards();

                    if(3 == mViewSwitcherIndex)requestTrend();
                }
            });
            //点击历史搜索列表时，收键盘
            historyListView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    dismissKeyboards();
                    return false;
                }
            });
        }
        //显示历史记录文本
        historyTextView = (TextView) mView.findViewById(R.id.tv_history);
        historyTextView.setVisibility(View.VISIBLE);
    }

    /*
     * 收起键盘
     */
    private void dismissKeyboards() {
        // Closes whichever code keyboard is up; both may exist.
        if (digitKeyBoard != null) {
            digitKeyBoard.dismiss();
        }
        if (zmKeyBoard != null) {
            zmKeyBoard.dismiss();
        }
    }

    /*
         * 加载搜索记录历史文件数据项入内存
         */
    private int loadSearchHistory() {

        //每次加载前先清空内存中的搜索记录
        if (searchHistoryItems == null) {
            // The list object is kept and emptied, because historyAdapter holds it.
            searchHistoryItems = new ArrayList<>();
        }
        searchHistoryItems.clear();
        // The file size plus one is allocated before reading; a read of -1 leaves only the
        // clear-list entry.
        PbFileService service =
                new PbFileService(mActivity.getApplicationContext());
        // 读文件之前要开辟好空间
        byte[] contentBuf = new byte[service
                .getFileSize("pb_zq_searchhistory.dat") + 1];
        if (service.readFile("pb_zq_searchhistory.dat", contentBuf) == -1) {
            //为保证历史搜索记录始终显示“清空列表”项，
            //当历史记录文件内没有数据时，我们先在arraylist中保存一个空项目
            searchHistoryItems.add(null);
            return -1;
        }
        // Layout: a short record count, then per record a short market, a short-prefixed code,
        // extcode and name, and a short group flag. A 6-byte code, empty extcode and 12-byte name
        // take 2+2+6+2+0+2+12+2 = 28 bytes.
        int read_ptr = 0;
        short market, code_len, extcode_len, name_len;
        String code, extcode, name;
        short groupFlag;
        market = PbByteBuffer.getShort(contentBuf, read_ptr);
        read_ptr += 2;
        short i, len = market;
        for (i = 0; i < len; i++) {
            //市场代码
            market = PbByteBuffer.getShort(contentBuf, read_ptr);
            read_ptr += 2;
            //股票代码
            code_len = PbByteBuffer.getShort(contentBuf, read_ptr);
            read_ptr += 2;
            // Each length prefix sizes the byte array that is decoded as UTF-8 next.
            byte[] byte_code = new byte[code_len];
            PbByteBuffer.getBytes(contentBuf, read_ptr, byte_code, 0, code_len);
            code = EncodingUtils.getString(byte_code, "UTF-8");
            read_ptr += code_len;
            //扩展股票代码
            extcode_len = PbByteBuffer.getShort(contentBuf, read_ptr);
            read_ptr += 2;
            byte[] byte_extcode = new byte[extcode_len];
            PbByteBuffer.getBytes(contentBuf, read_ptr, byte_extcode, 0,
                    extcode_len);
            extcode = EncodingUtils.getString(byte_extcode, "UTF-8");
            read_ptr += extcode_len;

            //股票名字
            name_len = PbByteBuffer.getShort(contentBuf, read_ptr);
            read_ptr += 2;
            byte[] byte_name = new byte[name_len];
            PbByteBuffer.getBytes(contentBuf, read_ptr, byte_name, 0, name_len);
            name = EncodingUtils.getString(byte_name, "UTF-8");
            read_ptr += name_len;

            //groupFlag
            groupFlag = PbByteBuffer.getShort(contentBuf, read_ptr);
            // read_ptr now points at the next record.
            read_ptr += 2;
            //生成item
            PbStockSearchDataItem item = new PbStockSearchDataItem();
            item.market = market;
            item.code = code;
            item.extcode = extcode;
            item.name = name;
            item.groupFlag = groupFlag;
            //只保留证券类的股票
            if(PbDataTools.isStockZQ(item.market,item.groupFlag))
                searchHistoryItems.add(item);
        }
        //为保证历史搜索记录始终显示“清空列表”项，
        //当历史记录加载结束后，我们先在arraylist中保存一个空项目
        searchHistoryItems.add(null);
        // The null entry added just above is the clear-list row.
        return 0;
    }

    /*
     * 点选搜索结果后，保存选取的股票结果到搜索历史文件，并更新
     * 历史搜索内存列表
     */
    public void addToHistory(PbStockSearchDataItem Item) {

        // Duplicates are matched on code, case-insensitive, and market; the last entry, the
        // clear-list row, is not compared.
        boolean addItem = true;
        //如果历史搜索记录还没有记录，则初始化历史搜索列表arraylist
        if (searchHistoryItems == null) {
            searchHistoryItems = new ArrayList<>();
        }
        //记录添加防重过滤
        for (int i = 0; i < searchHistoryItems.size() - 1; i++) {
            if (Item.code.equalsIgnoreCase(searchHistoryItems.get(i).code)
                    && Item.market == searchHistoryItems.get(i).market) {
                addItem = false;
                break;
            }
        }
        //如果是新纪录则更新历史记录内存列表
        if (addItem) {
            int length = searchHistoryItems.size();
            //如果历史记录不是空，就加在清空记录项前面
            if (length > 0) {
                // New items go just before the clear-list row.
                searchHistoryItems.add(length - 1, Item);
            } else {//若为空则先加记录，后加清空记录项
                // An empty list gets the item followed by the clear-list row.
                searchHistoryItems.add(Item);
                searchHistoryItems.add(null);
            }
        }
        // The file is rewritten on every pick, duplicates included.
        saveSearchHistory();
    }

    /*
     * 如果历史记录文件存在，则删除该历史记录文件
     */
    private void deleteSearchHistoryFile() {
        // A negative size means there is no file to delete.
        PbFileService service =
                new PbFileService(mActivity.getApplicationContext());
        if (service.getFileSize("pb_zq_searchhistory.dat") < 0) {
            return;
        } else {
            service.deleteFile("pb_zq_searchhistory.dat");
        }
    }

    /*
     * 保存搜索历史记录到文件
     */
    private void saveSearchHistory() {
        int nIndex = 0;

        // The last entry, the clear-list row, is not saved.
        int nCount = searchHistoryItems.size() - 1;
        // 100 bytes per record plus the count short: each record's code, extcode and name plus its
        // 8 bytes of shorts must fit that room.
        byte[] byteBuf = new byte[nCount * 100 + 2];
        PbByteBuffer.putShort(byteBuf, nIndex, (short) nCount);
        nIndex += 2;
        for (int i = 0; i < nCount; i++) {
            PbStockSearchDataItem item = searchHistoryItems.get(i);
            //记录项不为空才进行存储
            if (item != null) {
                //市场代码
                PbByteBuffer.putShort(byteBuf, nIndex, item.market);
                nIndex += 2;
                //股票代码
                byte[] byte_code = item.code.getBytes();
                int length = byte_code.length;
                PbByteBuffer.putShort(byteBuf, nIndex, (short) length);
                nIndex += 2;
                PbByteBuffer.putBytes(byteBuf, nIndex, byte_code, 0, length);
                nIndex += length;
                //扩展股票代码
                byte_code = item.extcode.getBytes();
                length = byte_code.length;
                PbByteBuffer.putShort(byteBuf, nIndex, (short) length);
                nIndex += 2;
                PbByteBuffer.putBytes(byteBuf, nIndex, byte_code, 0, length);
                nIndex += length;
                //股票名字
                byte_code = item.name.getBytes();
                length = byte_code.length;
                PbByteBuffer.putShort(byteBuf, nIndex, (short) length);
                nIndex += 2;
                PbByteBuffer.putBytes(byteBuf, nIndex, byte_code, 0, length);
                nIndex += length;
                //groupFlag
                PbByteBuffer.putShort(byteBuf, nIndex, item.groupFlag);
                nIndex += 2;
            }
        }

        PbFileService service = new PbFileService(mActivity.getApplicationContext());
        // Only the nIndex bytes actually filled are saved.
        try {
            service.saveToFile("pb_zq_searchhistory.dat",
                    byteBuf, nIndex);
            PbLog.i("SearchActivity", "saveHistorySearchResultToFile Success!");
        } catch (Exception e) {
            PbLog.e("SearchActivity", "saveHistorySearchResultToFile Error!");
        }
    }

    /*
     * 每次输入字符或者删除字符时，按代码，名称模糊匹配
     * 并输出记录到搜索列表
     */
    private void filterSearchResults(String param) {
        // Cleared in place, because fastSearchAdapter shows this list.
        fastSearchItems.clear();
        // Empty input brings the history list back.
        if (param.length() == 0) {//没有输入时展现历史记录
            if (searchHistoryItems.size() > 0) {
                historyListView.setVisibility(View.VISIBLE);
                historyTextView.setVisibility(View.VISIBLE);
                fastSearchAdapter.notifyDataSetChanged();
            }
            fastSearchAdapter.notifyDataSetChanged();
            return;
        } else {//有输入时隐藏历史纪录
            historyListView.setVisibility(View.GONE);
            historyTextView.setVisibility(View.GONE);
        }
        //如果没有获取到搜索列表数据，不继续刷新搜索列表
        if (allSearchItems == null) {
            return;
        }

        //根据用户输入过滤搜索结果
        for (int i = 0; i < allSearchItems.size(); i++) {
            // Matching depends on the first character: a letter or a digit uses the rules below,
            // anything else searches names.
            PbStockSearchDataItem item = allSearchItems.get(i);
            //用户输入为字母时，能比对代码，名称拼音
            if ((param.charAt(0) >= 'a' && param.charAt(0) <= 'z')
                    || (param.charAt(0) >= 'A' && param.charAt(0) <= 'Z')) {
                // Letters match the start or end of the code or extcode, or any part of the pinyin
                // initials, ignoring case.
                if (item.code.toUpperCase().startsWith(param.toUpperCase())
                        || item.code.toUpperCase().endsWith(param.toUpperCase())) {
                    fastSearchItems.add(item);
                    continue;
                }
                if (item.extcode.toUpperCase().startsWith(param.toUpperCase())
                        || item.extcode.toUpperCase().endsWith(param.toUpperCase())) {
                    fastSearchItems.add(item);
                    continue;
                }
                if(item.jianpin.toUpperCase().contains(param.toUpperCase())) {
                    fastSearchItems.add(item);
                }
            }
            //用户输入为数字时，能比对代码
            else if (param.charAt(0) >= '0' && param.charAt(0) <= '9') {
                // Digits match the start or end of the code: "600" matches "600000" and "123600".
                if (item.code.startsWith(param)
                        || item.code.endsWith(param)) {
                    fastSearchItems.add(item);
                }
            }
            //用户输入为汉字时，比对名字
            else if (item.name.contains(param)) {
                // Other input, such as Chinese text, matches anywhere in the name.
                fastSearchItems.add(item);
            }
            //建议绑定listview的最多项目数
            if (fastSearchItems.size() >= 100)
                break;
        }
        // The adapter shows fastSearchItems, filled above.
        fastSearchAdapter.notifyDataSetChanged();
    }

    private void showClearHistoryDialog() {
        //构造对话框
        new PbAlertDialog(mActivity)
                .builder()
                .setMsg(mActivity.getResources().getString(R.string.IDS_QingChuSouSuoJiLu))
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(mActivity.getResources().getString(R.string.IDS_QueRenQingChu),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if(searchHistoryItems == null)
                                    return;
                                // Emptied in place, because historyAdapter holds this list.
                                searchHistoryItems.clear();
                                // A blank item replaces the clear-list row, so the list still has
                                // a last row for the click handler to treat as clear.
                                PbStockSearchDataItem item = new PbStockSearchDataItem();
                                item.market = 0;
                                item.code = "";
                                item.name = "";
                                searchHistoryItems.add(item);
                                //更新搜索列表显示
                                historyAdapter.notifyDataSetChanged();
                                //删除搜索纪录文件
                                deleteSearchHistoryFile();
                            }
                        }
                ).setNegativeButton(mActivity.getResources().getString(R.string.IDS_QuXiao),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        }
                ).show();
    }

    /**
     * Login type "5" counts as a margin account; a null login type does not.
     */
    protected boolean isRZRQAccount() {
        if (PbJYDataManager.getInstance().getCurrentUser().getLoginType() == null) {
            return false;
        }

        // Compared without regard to case.
        if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equalsIgnoreCase("5")) {
            return true;
        } else {
            return false;
        }
    }

    protected void initBuySellBtnView() {
        // 默认买卖方向
        mMMLB = isRZRQAccount() ? 'g' : '0';
        // Buy is the starting side.
        mIsBuyOrSellView = true;
        mRzRqBuyChoose = (RadioGroup) mView
                .findViewById(R.id.pb_zq_xd_rzrq_buy_viewchoose);
        mRzRqSellChoose = (RadioGroup) mView
                .findViewById(R.id.pb_zq_xd_rzrq_sell_viewchoose);

        // Margin accounts see the buy-kind group; the sell-kind group stays hidden in both cases,
        // and only the buy group gets the listener.
        if (isRZRQAccount()) {
            mRzRqBuyChoose.setVisibility(View.VISIBLE);
            mRzRqSellChoose.setVisibility(View.GONE);
            mRzRqBuyChoose.setOnCheckedChangeListener(this);
        } else {
            mRzRqBuyChoose.setVisibility(View.GONE);
            mRzRqSellChoose.setVisibility(View.GONE);
        }
    }
    TextView stockCodeText;

    private TextView stockCodeLabel;
    private TextView stockNameLabel;

    /** 持仓页面点击的数据下标 */
    private int selectedPosition = -1;

    /**
     * setPriceType sets this to 9 for market 1001 and to 8 otherwise, and reads it only to choose
     * the Shenzhen or Shanghai label tables.
     */
    private int countDecimals = 2;

    private int currentIndex;

    /**
     * Fund items to show, taken from trade data or configuration by loadZjData.
     */
    private ArrayList<PbTradeZJRecord> tradeZJRecords;

    /**
     * Keeps the caret at the end and clears a linked text when the field empties; every use here
     * passes no linked text.
     */
    class TradeTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView clearTargetText;

        public TradeTextWatcher(EditText editText, TextView clearTargetText) {
            this.editText = editText;
            this.clearTargetText = clearTargetText;
        }

        public void afterTextChanged(Editable s) {
            //光标显示在最右边
            int textLength = editText.getText().length();
            editText.setSelection(textLength);

            // Only a linked text would be cleared here.
            if (0 == textLength) {
                if (null != clearTargetText) {
                    clearTargetText.setText("");
                }
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Each field's touch swaps in its custom keyboard, anchored at the bottom of zq_jy_frame.
     */
    private void initInputListeners() {
        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
        priceEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Input type null keeps the system keyboard from opening over the custom one.
                    priceEdit.setInputType(InputType.TYPE_NULL); // 没有输入类型
                    hideSoftInput(priceEdit);

                    // Built once; later touches rebind it to priceEdit.
                    if (null == priceKeyBoard) {
                        priceKeyBoard = new PbQQCodePriceKeyBoard(mActivity, false, itemsOnClick, priceEdit);
                        priceKeyBoard.hideToolBar();
                    } else {
                        priceKeyBoard.ResetKeyboard(priceEdit);
                    }

                    // Re-applies a quote mode so its over-price key is enabled; setOrderMode
                    // clears over-price, so the flag is saved and restored around the call.
                    if (currentOrderMode >= 0 && currentOrderMode <= 2) {
                        boolean chaoyi = chaoYiMode;
                        setOrderMode(currentOrderMode);
                        chaoYiMode = chaoyi;
                    }

                    priceKeyBoard.setOutsideTouchable(true);
                    priceKeyBoard.setFocusable(false);
                    // Returning false lets the field handle the touch as usual.
                    priceKeyBoard.showAtLocation((View) mView.findViewById(R.id.zq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

                return false;
            }
        });

        etProtectPrice.addTextChangedListener(new TradeTextWatcher(etProtectPrice, null));
        // Protective-price field: same keyboard swap, on its own keyboard instance.
        etProtectPrice.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etProtectPrice.setInputType(InputType.TYPE_NULL); // 没有输入类型
                    hideSoftInput(etProtectPrice);

                    if (null == priceKeyBoard2) {
                        priceKeyBoard2 = new PbQQCodePriceKeyBoard(mActivity, false, itemsOnClick_XJ, etProtectPrice);
                        priceKeyBoard2.hideToolBar();
                    } else {
                        priceKeyBoard2.ResetKeyboard(etProtectPrice);
                    }
                    // Quote-price and over-price keys make no sense for the protective price.
                    priceKeyBoard2.setKJPriceEnable(false);
                    priceKeyBoard2.setChaoYiEnable(false);
                    priceKeyBoard2.setOutsideTouchable(true);
                    priceKeyBoard2.setFocusable(false);
                    priceKeyBoard2.showAtLocation((View) mView.findViewById(R.id.zq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });

        countEdit.addTextChangedListener(new TradeTextWatcher(countEdit, null));
        // Count field: its keyboard also carries the preset quantity keys.
        countEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    countEdit.setInputType(InputType.TYPE_NULL); // 没有输入类型
                    hideSoftInput(countEdit);

                    if (null == countKeyBoard) {
                        countKeyBoard = new PbZqOrderCountKeyBoard(mActivity, itemsOnClick, countEdit);
                    } else {
                        countKeyBoard.ResetKeyboard(countEdit);
                    }

                    countKeyBoard.setOutsideTouchable(true);
                    countKeyBoard.setFocusable(false);
                    countKeyBoard.showAtLocation((View) mView.findViewById(R.id.zq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

    /**
     * Hides the system keyboard only if an input method is active.
     */
    private void hideSoftInput(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Modes 0 to 2 turn the over-price key on and other modes turn it off; over-price is always
     * cleared, so callers that want to keep it must set it again afterwards.
     */
    private void setOrderMode(int ordermode) {
        currentOrderMode = ordermode;
        if (null != priceKeyBoard) {
            if (ordermode >= 0 && ordermode <= 2) {
                priceKeyBoard.setChaoYiEnable(true);
            } else {
                priceKeyBoard.setChaoYiEnable(false);
            }
        }

        chaoYiMode = false;
    }

    private void loadDefaultOrderMode() {
        // Saved defaults: over-price flag and price mode.
        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "DefaultOrderMode_CHAOYI_ZQ", false);
        currentOrderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DefaultOrderMode_ZQ", 0);
        // setPriceType may change currentOrderMode again through its label lookup.
        setPriceType(PbQqSJPopWindow.sKjbjTypesSH[currentOrderMode]);

        // Count step labels first, then the default count in countEdit.
        updateDefaultCountViews();

        updateQuantityDefault();
    }

    /*
    价格类型
     */
    private void setPriceType(String kjbjType) {
        // Turns a price-type label into currentOrderMode, shows the label in priceEdit and enables
        // or disables the step buttons.
        int type = -1;
        if (null != stockRecord) {
            // Market 1001 selects the Shenzhen tables; any other quote selects the Shanghai ones.
            if (1001 == stockRecord.MarketID) {
                countDecimals = 9;
            } else {
                countDecimals = 8;
            }
        }

        // Without a quote, countDecimals keeps its last value; its starting value of 2 selects the
        // Shanghai tables.
        if (9 == countDecimals) {
            type = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZZQ, kjbjType);
            // An empty or unknown label means a typed limit price, -1.
            if (kjbjType.isEmpty() || type < 0) {
                currentOrderMode = -1;
            } else {
                currentOrderMode = PbQqSJPopWindow.sKjbjModeSZZQ[type];
            }
        } else {
            type = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSHZQ, kjbjType);
            if (kjbjType.isEmpty() || type < 0) {
                currentOrderMode = -1;
            } else {
                currentOrderMode = PbQqSJPopWindow.sKjbjModeSHZQ[type];
            }
        }

        if (chaoYiMode) {
            // currentOrderMode must be a valid index here; over-price is only enabled for 0 to 2.
            String modeLabel = PbQqSJPopWindow.sKjbjTypesSH[currentOrderMode];
            // The label's last character is swapped for the over-price suffix.
            kjbjType = modeLabel.substring(0, modeLabel.length() - 1) + getResources().getString(R.string.IDS_ChaoYi);
        }

        // priceEdit holds this label rather than a number while a mode is active;
        // getOrderPriceText turns it into a price when needed.
        priceEdit.setText(kjbjType);

        // Modes -1 to 4 are shown as limit prices with the step buttons enabled; any other mode is
        // a market price with them disabled.
        if (-1 == currentOrderMode || 0 == currentOrderMode ||
                1 == currentOrderMode || 2 == currentOrderMode ||
                3 == currentOrderMode || 4 == currentOrderMode) {
            priceTypeText.setText(mActivity.getResources().getString(R.string.IDS_ZQ_XianJia));
            if (null != mPopWindow) {
                mPopWindow.setCurrentSelected(0);
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }

            addPriceBtn.setEnabled(true);
            mSellPanel.setEnabled(true);
        } else {
            // Market modes cannot be stepped.
            priceTypeText.setText(mActivity.getResources().getString(R.string.IDS_ZQ_ShiJia));

            addPriceBtn.setEnabled(false);
            mSellPanel.setEnabled(false);
        }

        // The protective-price row depends on the new mode.
        updateBondsLayoutVisibility();
    }

    @Override
    public void initData() {
        // -1 when no page id is passed, which matches no margin kind.
        int pagerid = -1;
        if (getArguments() != null) {
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.MarketID = getArguments().getShort("STOCK_MARKET");
            codeInfo.ContractID = getArguments().getString("STOCK_CODE");
            // A code passed in becomes the global option only when both market and code are set.
            if (0 != codeInfo.MarketID && null != codeInfo.ContractID && !codeInfo.ContractID.isEmpty()) {
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
            }
            // The page id chooses the margin kind below.
            pagerid = getArguments().getInt("PageId");
        }
        if (isRZRQAccount()) {
            checkRZRQRadio(pagerid);
        }
        // Protected; a subclass can set other owner and page ids before any request is sent.
        initPageInfo();

        moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        // Slots for request numbers; the highest slot in use is 18.
        mRequestIds = new int[20];
        mWTRequestCodeArray = new ArrayList<>();
        mTradeWTBHArray = new ArrayList<>();
        buyCountArray = new int[2];
        mHoldStockResponse = new JSONObject();
        ccResultJson = new JSONObject();
        mMoneyData = new JSONObject();
        drwtCdArray = new JSONArray();
        trendRecordList = new ArrayList<>();
        // Self list, accounts and fund items are read from data already loaded by the trade and
        // quote layers.
        loadSelfStocks();
        loadGdzhList(); //加载股东账户
        loadZjData();   //加载资金数据
        // The base class initialisation runs last, after every collection here exists.
        super
        .initData();
    }

    /**
     * Page ids 802501, 802503 and 802504 pick buy kinds; 802502, 802505 and 802506 pick sell
     * kinds, but only when the sell side is active. Other ids leave the defaults.
     */
    private void checkRZRQRadio(int pagerId) {
        // Checking a buy radio also fires the group listener, which sets the same kind and asks
        // for KMSL.
        if (mIsBuyOrSellView) {
            switch (pagerId) {
                case 802501:
                    mCurrentRZRQBuyType = ZQRQ_PTMR;
                    ptmrRadio.setChecked(true);
                    rzmrRadio.setChecked(false);
                    mqhqRadio.setChecked(false);
                    ptmcRadio.setChecked(false);
                    rqmcRadio.setChecked(false);
                    mqhkRadio.setChecked(false);
                    break;
                case 802503:
                    mCurrentRZRQBuyType = ZQRQ_RZMR;
                    ptmrRadio.setChecked(false);
                    rzmrRadio.setChecked(true);
                    mqhqRadio.setChecked(false);
                    ptmcRadio.setChecked(false);
                    rqmcRadio.setChecked(false);
                    mqhkRadio.setChecked(false);
                    break;
                case 802504:
                    mCurrentRZRQBuyType = ZQRQ_MQHQ;
                    ptmrRadio.setChecked(false);
                    rzmrRadio.setChecked(false);
                    mqhqRadio.setChecked(true);
                    ptmcRadio.setChecked(false);
                    rqmcRadio.setChecked(false);
                    mqhkRadio.setChecked(false);
                    break;
                default:
                    break;
            }
        } else {
            // The sell-kind group has no listener, so only the field set here records the kind.
            switch (pagerId) {
                case 802502:
                    mCurrentRZRQSellType = ZQRQ_PTMC;
                    ptmrRadio.setChecked(false);
                    rzmrRadio.setChecked(false);
                    mqhqRadio.setChecked(false);
                    ptmcRadio.setChecked(true);
                    rqmcRadio.setChecked(false);
                    mqhkRadio.setChecked(false);
                    break;
                case 802505:
                    mCurrentRZRQSellType = ZQRQ_RQMC;
                    ptmrRadio.setChecked(false);
                    rzmrRadio.setChecked(false);
                    mqhqRadio.setChecked(false);
                    ptmcRadio.setChecked(false);
                    rqmcRadio.setChecked(true);
                    mqhkRadio.setChecked(false);
                    break;
                case 802506:
                    mCurrentRZRQSellType = ZQRQ_MQHK;
                    ptmrRadio.setChecked(false);
                    rzmrRadio.setChecked(false);
                    mqhqRadio.setChecked(false);
                    ptmcRadio.setChecked(false);
                    rqmcRadio.setChecked(false);
                    mqhkRadio.setChecked(true);
                    break;
            }
        }
    }

    /**
     * submitOrder compares mPagerId with 802101 to pick the reverse-repo flag.
     */
    protected void initPageInfo() {
        mOwner = 802101;
        mReceiver = 802101;
        mPagerId = 802101;
    }

    // 自选股中的债券
    private void loadSelfStocks() {
        // Emptied in place; panels index into this list.
        if (null == codeInfoList) {
            codeInfoList = new ArrayList<>();
        }
        codeInfoList.clear();

        // Only codes with a name-table entry that passes isStockZQ are kept.
        ArrayList<PbCodeInfo> selfList = PbNewSelfDataManager.getInstance().getAllSelfStockList();
        if (null != selfList && selfList.size() > 0) {
            for (int i = 0; i < selfList.size(); i++) {
                PbCodeInfo item = selfList.get(i);
                PbNameTableItem pbNameTableItem = PbHQDataManager.getInstance().getNameTableItem(item.MarketID, item.ContractID);

                if (null != pbNameTableItem && PbDataTools.isStockZQ(pbNameTableItem.MarketID, pbNameTableItem.GroupFlag)) {
                    codeInfoList.add(item);
                }
            }

        }
    }

    //加载股东账户
    private void loadGdzhList() {
        // A new list on every call, so indexes held before the call point into the old list.
        gdzhList = new ArrayList<>();

        // Without a trade session the list stays empty.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData) {
            return;
        }

        // 上交所股东
        ArrayList<String> shList = tradeData.GetStockGDZHFromMarket("SHSE-A");
        // 深交所股东
        ArrayList<String> szList = tradeData.GetStockGDZHFromMarket("SZSE-A");

        // The list was just created, so it is filled: Shanghai accounts first, then Shenzhen ones.
        if (gdzhList.size() <= 0) {
            if (shList.size() > 0) {
                for (int i = 0; i < shList.size(); i++) {
                    PbGdzhData item = new PbGdzhData("SHSE-A", shList.get(i));
                    gdzhList.add(item);
                }
            }

            if (szList.size() > 0) {
                for (int i = 0; i < szList.size(); i++) {
                    PbGdzhData item = new PbGdzhData("SZSE-A", szList.get(i));
                    gdzhList.add(item);
                }
            }
        }
    }

    /**
     * 加载 资金记录项
     */
    private void loadZjData() {
        // A new list each time, filled from the trade session's shared list.
        tradeZJRecords = new ArrayList<>();

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData) {
            return;
        }

        // Once built, the shared list is reused for the whole session.
        if (null != tradeData.m_ZJDataList && tradeData.m_ZJDataList.size() > 0) {
            tradeZJRecords.addAll(tradeData.m_ZJDataList);

            return;
        }

        // Configured items are named item1 to itemN, N taken from "icount". An item such as
        // "总资产,97,0" gives title 总资产 with step values 97 and 0.
        JSONObject moneyWT = PbTradeConfigJson.getInstance().getStockMoneyWt();
        if (null != moneyWT) {
            int count = PbSTD.StringToInt(moneyWT.getAsString("icount"));
            for (int i = 0; i < count; i++) {
                String itemVauel = moneyWT.getAsString(String.format("item%d", i + 1));
                if (TextUtils.isEmpty(itemVauel)) {
                    continue;
                }

                // Items without a title are skipped; missing numbers leave the record's defaults.
                String itemTitle = PbSTD.GetValue(itemVauel, 1, ',');
                if (itemTitle.isEmpty()) {
                    continue;
                }

                PbTradeZJRecord record = new PbTradeZJRecord();
                record.mTitle = itemTitle;

                String val1 = PbSTD.GetValue(itemVauel, 2, ',');
                if (val1.isEmpty()) {
                    tradeData.m_ZJDataList.add(record);
                    continue;
                }
                record.mStepVaules[0] = PbSTD.StringToInt(val1);

                String val2 = PbSTD.GetValue(itemVauel, 3, ',');
                if (val2.isEmpty()) {
                    tradeData.m_ZJDataList.add(record);
                    continue;
                }
                record.mStepVaules[1] = PbSTD.StringToInt(val2);

                tradeData.m_ZJDataList.add(record);
            }
        }


        // With no usable configuration, two default items are built with tags 97 and 93.
        if (tradeData.m_ZJDataList.size() <= 0) {
            // 默认的资金项
            String[] titleArray = {"总资产", "可用资金"};
            int[] tag1Array = {97, 93};
            int[] tag2Array = {0, 0};

            for (int i = 0; i < 2; i++) {
                PbTradeZJRecord record = new PbTradeZJRecord();
                record.mTitle = titleArray[i];

                record.mStepVaules[0] = tag1Array[i];
                record.mStepVaules[1] = tag2Array[i];

                tradeData.m_ZJDataList.add(record);
            }
        }

        // Copied only after the shared list is complete.
        tradeZJRecords.addAll(tradeData.m_ZJDataList);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When shown again the fragment does the same refresh as onResume, but without the refresh
        // timer or the trend request.
        if (!hidden) {
            PbCodeInfo codeInfo = PbGlobalData.getInstance().getCurrentOption();

            // Another security picked elsewhere makes the remembered holding row stale.
            if (null != codeInfo && null != this.codeInfo) {
                if (!codeInfo.ContractID.equalsIgnoreCase(this.codeInfo.ContractID)
                        || codeInfo.MarketID != this.codeInfo.MarketID) {
                    selectedPosition = -1;
                }
            }

            // Accounts are reloaded before updateAllData picks one for the current code.
            loadGdzhList();
            updateAllData();

            updateAllView();

            refreshTradeInfo();

            requestHoldStock(null, null);
            requestDRWT();
            updateSubscribedCodes(this.codeInfo, null);
            // Takes the trade handler back so replies come to this screen.
            PbJYDataManager.getInstance().setHandler(messageHandler);

            refreshDefaultCount();
        } else {
            // Hiding closes keyboards and popups and stops both timers.
            dismissAllPopups();
        }
    }

    // 隐藏布局与弹窗，停止定时器
    private void dismissAllPopups() {
        // Back to the order layout, with keyboards, popups and timers stopped.
        setLayoutVisible(false);
        dismissKeyboards();
        stopRefreshTimer();
        cancelKMSLTimer();

        if (null != digitKeyBoard) {
            digitKeyBoard.dismiss();
        }
        if (null != zmKeyBoard) {
            zmKeyBoard.dismiss();
        }
        if (null != priceKeyBoard) {
            priceKeyBoard.dismiss();
        }
        if (null != countKeyBoard) {
            countKeyBoard.dismiss();
        }
        if (null != estimatePopup) {
            estimatePopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Only a visible fragment refreshes; a hidden one waits for onHiddenChanged.
        if (!isHidden()) {
            PbCodeInfo codeInfo = PbGlobalData.getInstance().getCurrentOption();

            if (null != codeInfo && null != this.codeInfo) {
                if (!codeInfo.ContractID.equalsIgnoreCase(this.codeInfo.ContractID)
                        || codeInfo.MarketID != this.codeInfo.MarketID) {
                    selectedPosition = -1;
                }
            }

            loadGdzhList();
            updateAllData();

            updateAllView();

            refreshTradeInfo();

            requestHoldStock(null, null);
            requestDRWT();
            updateSubscribedCodes(this.codeInfo, null);
            // Starts the refresh timer only if a previous quote push stored a period.
            startRefreshTimer();
            PbJYDataManager.getInstance().setHandler(messageHandler);

            refreshDefaultCount();

            // Index 3 is the trend panel.
            if (3 == mViewSwitcherIndex) {
                requestTrend();
            }
        }

        // The base class resumes after this screen's refresh.
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes keyboards and popups and stops timers after the base class is destroyed.
        dismissAllPopups();
    }

    private void refreshDefaultCount() {
        // No count is filled when there is no security or the code field is empty.
        if (null != PbGlobalData.getInstance().getCurrentOption() && !isCodeInputEmpty()) {
            int defaultCount = getDefaultOrderCount();
            // The sell side starts from the quantity held, or the repo default for reverse repo.
            if (!mIsBuyOrSellView) {
                defaultCount = getDefaultSellCount();
            }

            countEdit.setText(String.valueOf(defaultCount));
        }
    }

    /**
     * Chooses the first account whose trade market matches the current security.
     */
    private void selectTradeAccount() {
        PbCodeInfo codeInfo = PbGlobalData.getInstance().getCurrentOption();
        if (null != codeInfo) {
            for (int i = 0; i < gdzhList.size(); i++) {
                PbGdzhData gdzh = gdzhList.get(i);

                // The quote market and group flag are turned into a trade market string for
                // comparison.
                String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(codeInfo.MarketID, codeInfo.GroupFlag);
                if (gdzh.mTradeMarket.equalsIgnoreCase(tradeMarket)) {
                    setAccountLabel(i);

                    break;
                }
            }
        } else {
            // Without a security the first account is chosen, if any.
            selectDefaultAccount();
        }
    }
    private View mPricePanel;
    private View mCountPanel;
    private TextView upDownText;
    private TextView zdfText;
    private Timer mKmslTimer = null;

    /**
     * Despite its name, true means the protective-price row is shown and requestWTClick must check
     * the protective price.
     */
    private boolean isAutoRefreshing = false;

    /**
     * 更新股东代码、交易市场的显示
     */
    private void setAccountLabel(int pageId) {
        // The argument is an index into gdzhList.
        PbGdzhData data = gdzhList.get(pageId);
        StringBuilder sb = new StringBuilder();
        // Shanghai and Shenzhen accounts get a prefix; any other market leaves the label empty
        // while still storing the index.
        if ("SHSE-A".equals(data.mTradeMarket)) {
            sb.append("沪A-");
            sb.append(data.mGdzh);
        } else if ("SZSE-A".equals(data.mTradeMarket)) {
            sb.append("深A-");
            sb.append(data.mGdzh);
        }
        gudongText.setText(sb.toString());
        currentPageId = pageId;
    }

    /*
     * 更新全部必要的数据
     */
    public void updateAllData() {

        // The security and quote are loaded first, because the account choice below depends on
        // them.
        updateOptionData(false);
        updateMoneyInfo();//取交易返回的资金信息
        updateChiCang(false);//取交易返回的持仓信息


        selectTradeAccount();

    }//updateAllData()

    /******************** 刷新数据 ********************/

    /*
     * 更新报价
     */
    public void updateOptionData(boolean isOnlyAccount) {

        // The global option, when set, replaces codeInfo.
        if (null != PbGlobalData.getInstance().getCurrentOption())
            this.codeInfo = PbGlobalData.getInstance().getCurrentOption();

        if (null != codeInfo) {
            PbStockRecord stockRecord = new PbStockRecord();
            // A failed quote read keeps the old stockRecord.
            if (PbHQDataManager.getInstance().getHQData(stockRecord, codeInfo.MarketID, codeInfo.ContractID, codeInfo.GroupFlag)) {
                this.stockRecord = stockRecord;
            }
            // Ticks and decimals follow the name table of the current code.
            updatePriceDecimals();
        }

        // true skips the KMSL request and the protective-price row update.
        if (!isOnlyAccount) {
            scheduleKMSLRequest(100);

            updateBondsLayoutVisibility();

        }
    }

    /**
     * The protective-price row appears only for market 1000 in a market mode (anything but -1 to
     * 4); isAutoRefreshing tracks whether it is visible.
     */
    private void updateBondsLayoutVisibility() {
        if (stockRecord != null && stockRecord.MarketID == 1000) {
            if (currentOrderMode == -1
                    || currentOrderMode == 0
                    || currentOrderMode == 1
                    || currentOrderMode == 2
                    || currentOrderMode == 3
                    || currentOrderMode == 4) {
                // 隐藏布局
                mBondsLayout.setVisibility(View.GONE);
                isAutoRefreshing = false;

            } else {
                // 显示布局
                mBondsLayout.setVisibility(View.VISIBLE);
                // requestWTClick will now insist on a valid protective price.
                isAutoRefreshing = true;

            }
        } else {
            mBondsLayout.setVisibility(View.GONE);
            isAutoRefreshing = false;
        }
    }

    /**
     * No name-table entry leaves the current tick and decimals.
     */
    private void updatePriceDecimals() {
        if (codeInfo == null) return;

        PbNameTableItem codeitem = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
        if (codeitem == null) return;
        mPriceDecimals = codeitem.PriceDecimal;
        // The doubled percent sign makes a format such as "%.3f" for 3 decimals.
        String priceFormat = String.format("%%.%df", mPriceDecimals);
        double price = Math.pow(10.0, mPriceDecimals);
        // One tick is 1/10^d rounded to d places: 3 decimals give 0.001.
        mPriceStep = new BigDecimal("1").divide(new BigDecimal(price), mPriceDecimals, BigDecimal.ROUND_HALF_UP).floatValue();
        float minPrice = mPriceStep;


        // Four tick labels show the same step.
        availableFundsText.setText(String.format(priceFormat, minPrice));
        hintText.setText(String.format(priceFormat, mPriceStep));

        downMinXjText.setText(String.format(priceFormat, mPriceStep));


        mTvTickSizeBottom.setText(String.format(priceFormat, mPriceStep));
    }

    /**
     * Sets defaultCount, the amount the count buttons add or take away, and shows it in both
     * count-step labels.
     */
    private void updateDefaultCountViews() {
        defaultCount = getDefaultAddCount();
        String countString = getDefaultCountString();
        availableText.setText(countString);
        downMinText2.setText(countString);
    }

    /**
     * Writes the default order count into the count field.
     */
    private void updateQuantityDefault() {
        int defaultOrderCount = getDefaultOrderCount();
        countEdit.setText(PbSTD.IntToString(defaultOrderCount));
    }

    /**
     * Reverse-repo switch: layout first, then count step and default count for the repo's unit.
     */
    private void refreshBondsViews(boolean isGeneralAccount) {
        updateBondsReverseRepoView();
        updateDefaultCountViews();
        updateQuantityDefault();
    }

    private String getDefaultCountString() {
        return PbSTD.IntToString(getDefaultAddCount());
    }

    /**
     * 取默认加减数，沪深债券回购按最小申报单位计算
     */
    private int getDefaultAddCount() {
        // Reverse-repo codes derive the step from the minimum unit; other codes use the saved
        // preference, 100 by default.
        if (codeInfo != null && codeInfo.ContractID != null) {

            // Shanghai repo: 100000 / VolUnit, so a VolUnit of 100 gives 1000.
            if (PbDataTools.isSHBondsReverseRepo(codeInfo.MarketID, codeInfo.GroupFlag, codeInfo.ContractID)) {
                // 加减数
                PbNameTableItem codeItem = getCurrentNameTableItem();
                // Expects a name-table entry; a VolUnit of 0 falls back to the preference.
                if (codeItem.VolUnit != 0) {
                    return 100000 / codeItem.VolUnit;
                }
            } else if (PbDataTools.isSZBondsReverseRepo(codeInfo.MarketID, codeInfo.GroupFlag)) {
                // 加减数
                PbNameTableItem codeItem = getCurrentNameTableItem();
                if (codeItem.VolUnit != 0) {
                    // Shenzhen repo: 1000 / VolUnit, so a VolUnit of 10 gives 100.
                    return 1000 / codeItem.VolUnit;
                }
            }
        }
        // 取本地设置的默认加减数
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_ZQ", 100);
    }

    /**
     * null when there is no current code.
     */
    private PbNameTableItem getCurrentNameTableItem() {
        if (codeInfo == null)
            return null;

        return PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
    }

    /**
     * 取默认下单数，沪深债券回购按最小申报单位计算
     */
    private int getDefaultOrderCount() {
        // Same rule as getDefaultAddCount, but the fallback comes from the order-count preference.
        if (codeInfo != null && codeInfo.ContractID != null) {
            if (PbDataTools.isSHBondsReverseRepo(codeInfo.MarketID, codeInfo.GroupFlag, codeInfo.ContractID)) {
                //默认下单数
                PbNameTableItem codeItem = getCurrentNameTableItem();
                if (codeItem.VolUnit != 0) {
                    return 100000 / codeItem.VolUnit;
                }
            } else if (PbDataTools.isSZBondsReverseRepo(codeInfo.MarketID, codeInfo.GroupFlag)) {
                //默认下单数
                PbNameTableItem codeItem = getCurrentNameTableItem();
                if (codeItem.VolUnit != 0) {
                    return 1000 / codeItem.VolUnit;
                }
            }
        }
        // Saved default order count, 100 when unset.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_ZQ", 100);
    }

    /**
     * 延时请求可开买卖
     * @param delay 延时毫秒数
     */
    private void scheduleKMSLRequest(long delay) {
        // Only the latest schedule survives; any pending request is cancelled first.
        cancelKMSLTimer();
        // Needs a price or mode label and a quote with a code.
        if (priceEdit.getText().length() > 0 && stockRecord != null) {
            if (!stockRecord.ContractID.isEmpty()) {
                // The task runs on the timer thread and reads stockRecord and currentOrderMode
                // when it fires, not when scheduled.
                mKmslTimer = new Timer();
                mKmslTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The market-type letter travels with the request.
                        char kmslType = getKMSLTypeChar();
                        requestKMSL(stockRecord, kmslType);
                    }
                }, delay);
            }
        }
    }

    /**
     * Price for an order of the given kind: a typed text, a quote price, a quote price moved one
     * tick for over-price, or the market label.
     */
    private String getOrderPriceText(char buyOrSell) {
        if (stockRecord == null) return "";
        String price = "";
        // Over-price applies to modes 0 to 2; mode -1 without it uses the typed text.
        if (currentOrderMode == -1 || chaoYiMode) {//限价-超以
            if (chaoYiMode) {
                // Mode 0 reads field 72 for buy kinds and 73 for sell kinds, then steps it.
                if (currentOrderMode == 0) {//对手价
                    if (isBuyDirection(buyOrSell)) {
                        price = PbViewTools.getStringByFieldID(stockRecord, 72);
                        // A missing or "----" quote gives "0" with no step.
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                            return price;
                        }
                        // Buy kinds step with false, the same flag the price-decrease button uses;
                        // sell kinds use true.
                        price = PbViewTools.getPriceByStep(price, mPriceStep, false, mPriceDecimals);
                    } else {
                        price = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                            return price;
                        }
                        price = PbViewTools.getPriceByStep(price, mPriceStep, true, mPriceDecimals);
                    }
                } else if (currentOrderMode == 1) {//最新价
                    // Mode 1 uses quote field 5 whatever the side, stepped by side.
                    price = String.valueOf(PbViewTools.getPriceByFieldNo(5, stockRecord));
                    if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                        price = "0";
                        return price;
                    }
                    if (isBuyDirection(buyOrSell)) {
                        price = PbViewTools.getPriceByStep(price, mPriceStep, false, mPriceDecimals);
                    } else {
                        price = PbViewTools.getPriceByStep(price, mPriceStep, true, mPriceDecimals);
                    }
                } else if (currentOrderMode == 2) {//己方价
                    if (isBuyDirection(buyOrSell)) {
                        price = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                            return price;
                        }
                        price = PbViewTools.getPriceByStep(price, mPriceStep, false, mPriceDecimals);
                    } else {
                        price = PbViewTools.getStringByFieldID(stockRecord, 72);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                            return price;
                        }
                        price = PbViewTools.getPriceByStep(price, mPriceStep, true, mPriceDecimals);
                    }
                }
            } else {
                // Without over-price the typed text is used as is.
                price = priceEdit.getText().toString();
            }
        } else {
            // No over-price: the quote field is used unstepped, and mode 2 reads the field mode 0
            // reads for the other side.
            if (currentOrderMode == 0) {//买报价
                if (isBuyDirection(buyOrSell))
                    price = PbViewTools.getStringByFieldID(stockRecord, 72);
                else
                    price = PbViewTools.getStringByFieldID(stockRecord, 73);
            } else if (currentOrderMode == 1) {//最新价
                price = String.valueOf(PbViewTools.getPriceByFieldNo(5, stockRecord));
            } else if (currentOrderMode == 2) {//卖报价
                if (isBuyDirection(buyOrSell))
                    price = PbViewTools.getStringByFieldID(stockRecord, 73);
                else
                    price = PbViewTools.getStringByFieldID(stockRecord, 72);
            } else {//市价
                // Any other mode returns the market label, which callers compare with "市价".
                price = getResources().getString(R.string.IDS_QQ_ShiJia);
            }
        }
        // Empty when mode -1 is combined with over-price or a mode above 2.
        return price;
    }

    /**
     * 为呼叫函数，传入价格类型的标识
     */
    private char getKMSLTypeChar() {
        // Market types 15 to 21 map to letters, e.g. mode 17 gives 'c'; 18 and 20 both give 'a',
        // and every other mode gives '0'.
        int ret = '0';
        switch (currentOrderMode) {
            case 20:
                ret = 'a';
                break;
            case 21:
                ret = 'b';
                break;
            case 15:
                ret = 'e';
                break;
            case 16:
                ret = 'f';
                break;
            case 17:
                ret = 'c';
                break;
            case 18:
                ret = 'a';
                break;
            case 19:
                ret = 'd';
                break;
            default:
                ret = '0';
                break;
        }
        return (char) ret;
    }

    /**
     * 请求可开买卖
     */
    public void requestKMSL(PbStockRecord record, char orderType) {
        // Needs a logged-in trade session; the result arrives as a 6044 reply.
        if (record == null) return;

        PbTradeData mTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (mTradeData != null && mTradeData.mTradeLoginFlag) {

            // The account and seat number follow the security's trade market.
            String TheMarket = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupFlag);
            String gdzh = mTradeData.GetGDZHFromMarket(TheMarket, "");
            String xwh = mTradeData.GetXWHFromMarket(TheMarket);
            // Priced as a buy kind, since '0' is passed whatever the side.
            String price = getOrderPriceText('0');//取订单类型对应的价格
            // The side and margin kind pick the flag; every branch stores into slot 6.
            if (mIsBuyOrSellView && mCurrentRZRQBuyType == ZQRQ_RZMR)//融资买入申报
            {
                // 融资买入
                mRequestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        'a', '0', price, gdzh, xwh, 0, orderType);
            } else if (mIsBuyOrSellView && mCurrentRZRQBuyType == ZQRQ_MQHQ)//买券还券
            {
                //请求可开买卖
                mRequestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        'c', '0', price, gdzh, xwh, 0, orderType);
            } else if (mIsBuyOrSellView && mCurrentRZRQBuyType == ZQRQ_PTMR) {
                //普通买入
                char kmslFlag = isRZRQAccount() ? 'g' : '0';
                // Plain buys use 'g' on margin accounts and '0' otherwise; plain sells and the
                // fallback branch do the same.
                mRequestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        kmslFlag, '0', price, gdzh, xwh, 0, orderType);
            } else if (!mIsBuyOrSellView && (mCurrentRZRQSellType == ZQRQ_RQMC || mCurrentRZRQSellType == ZQRQ_MQHK)) {
                //融券卖出、卖券还款
                mRequestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        'g', '0', price, gdzh, xwh, 0, orderType);
            } else if (!mIsBuyOrSellView && mCurrentRZRQSellType == ZQRQ_PTMC) {
                //普通卖出
                char kmslFlag = isRZRQAccount() ? 'g' : '0';
                mRequestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        kmslFlag, '0', price, gdzh, xwh, 0, orderType);
            } else {
                char kmslFlag = isRZRQAccount() ? 'g' : '0';
                mRequestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        kmslFlag, '0', price, gdzh, xwh, 0, orderType);
            }

            // Margin sell adds a second request into slot 7 with flag 'b'; its reply fills the
            // max-sell count.
            if (!mIsBuyOrSellView && mCurrentRZRQSellType == ZQRQ_RQMC) {
                //融券卖出，还需要请求融券可开
                mRequestIds[7] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        'b', '0', price, gdzh, xwh, 0, orderType);
            }
        }
    }

    /**
     * 请求SJZYTS
     */
    private void requestSJZYTS(PbCodeInfo info, char orderType) {
        // Answered by a 9133 reply, whose slot-18 reply sets the occupancy days.
        if (info == null) return;

        PbTradeData mTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (mTradeData != null && mTradeData.mTradeLoginFlag) {

            String TheMarket = PbTradeData.GetTradeMarketFromHQMarket(info.MarketID, info.GroupFlag);
            String gdzh = mTradeData.GetGDZHFromMarket(TheMarket, "");
            String xwh = mTradeData.GetXWHFromMarket(TheMarket);
            // The result number goes into slot 18.
            mRequestIds[18] = PbJYDataManager.getInstance().Request_SJZYTS(-1, mOwner, mReceiver, TheMarket,
                    info.ContractID, gdzh, xwh, orderType);
        }
    }

    /**
     * Safe to call with no timer pending.
     */
    private void cancelKMSLTimer() {
        if (mKmslTimer != null) {
            mKmslTimer.cancel();
        }
        mKmslTimer = null;
    }

    /**
     * 取交易返回的资金信息
     */
    private void updateMoneyInfo() {
        // Replaced just below by the trade session's money object.
        if (mMoneyData == null)
            mMoneyData = new JSONObject();

        PbTradeData mTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        // Needs a trade session; callers reach this only after one exists.
        mMoneyData = mTradeData.GetMoney();
    }

    /**
     * true re-reads holdings, updates the panel and resubscribes; false only redraws the panel
     * with the data it already has.
     */
    public void updateChiCang(boolean needRequest) {
        boolean needUpdate = false;
        if (needRequest) {
            if (PbJYDataManager.getInstance().getCurrentTradeData() == null) return;

            mHoldStockResponse = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
            needUpdate = true;
            // The copy is what selectHoldStock and getHoldQuantity index.
            ccResultJson = PbTradeData.deepCopy(mHoldStockResponse);
        }

        if (ccView != null) {
            if (needUpdate) {
                ccView.updateData(ccResultJson);
                // Holdings may bring new codes, so the subscription is rebuilt.
                updateSubscribedCodes(null, null);
            } else {
                // false redraws with live quotes only.
                ccView.notifyDataSet();
            }
        }
    }

    /**
     * 取持仓中的持仓列表，与特别关注中的目标合并订阅报价
     *
     * @param defaultOptionInfo 不为null时，表示改变了OptionInfo，需要添加到订阅列表
     * @param list              不为null时，表示是合并的特别关注的合约
     */
    private void updateSubscribedCodes(PbCodeInfo defaultOptionInfo, ArrayList<PbCodeInfo> list) {
        // Subscribes one list: the current code, every held code and every self-selected bond
        // code, with no repeats.
        if (list == null)
            list = new ArrayList<PbCodeInfo>();

        // A non-null argument also becomes codeInfo.
        if (defaultOptionInfo != null)
            codeInfo = defaultOptionInfo;

        //当前界面的合约
        if (codeInfo != null && !list.contains(codeInfo))
            list.add(codeInfo);

        // Entries already in the list; items added below are counted in so later items are checked
        // against them.
        int ss = list.size();

        //取当前的持仓
        mHoldStockResponse = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        // Needs a trade session; the deep copy also replaces the holdings cache.
        ccResultJson = PbTradeData.deepCopy(mHoldStockResponse);

        if (ccResultJson != null) {
            JSONArray jsonArray = (JSONArray) ccResultJson.get("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    String TheMarket = item.getAsString("54");
                    String code = item.getAsString("63");

                    //是否已在合约列表存在
                    boolean notExist = true;
                    StringBuffer codeBuffer = new StringBuffer();
                    // Trade codes are turned into quote market and code before comparing.
                    int iMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(TheMarket, code, codeBuffer, new StringBuffer());
                    // Repeats are matched on market and code, ignoring case.
                    for (int cc = 0; cc < ss; cc++) {
                        if (iMarket == list.get(cc).MarketID && codeBuffer.toString().equalsIgnoreCase(list.get(cc).ContractID)) {
                            notExist = false;
                            break;
                        }
                    }
                    if (notExist) {
                        list.add(new PbCodeInfo((short) iMarket, codeBuffer.toString()));
                        ss++;
                    }
                }
            }
        }

        //如果有特别关注的目标，合并进来
        if (codeInfoList != null && codeInfoList.size() > 0) {
            for (int i = 0; i < codeInfoList.size(); i++) {
                boolean notExist = true;
                PbCodeInfo info = codeInfoList.get(i);
                for (int cc = 0; cc < ss; cc++) {
                    if (info.MarketID == list.get(cc).MarketID && info.ContractID.equalsIgnoreCase(list.get(cc).ContractID)) {
                        notExist = false;
                        break;
                    }
                }

                if (notExist) {
                    list.add(info);
                    ss++;
                }
            }
        }

        //组装订阅的合约列表
        PbJSONArray array = new PbJSONArray();
        // Each code becomes an object with the market in "2" and the code in "3".
        for (int i = 0; i < list.size(); i++) {
            PbCodeInfo info = list.get(i);

            PbJSONObject jsonObj = new PbJSONObject();
            jsonObj.put("2", PbSTD.IntToString(info.MarketID), false);
            jsonObj.put("3", info.ContractID, false);
            array.add(jsonObj.getString());
        }

        //订阅报价
        PbJSONObject jsonObj = new PbJSONObject();
        // The array goes under "1"; the request number lands in slot 1.
        jsonObj.put("1", array.getString(), true);
        String param = jsonObj.toJSONString();
        mRequestIds[1] = PbHQController.getInstance().HQSubscribe(mOwner, mReceiver, 0, param);
    }

    //这里更新顶部的股票名称、代码，
    public void updateAllView() {
        // Quote labels first, then tick and count-step labels.
        updateHQView("", false, false);
        updateTradeViews();
    }

    /**
     * 更新合约信息及行情显示
     *
     * @param defaultCount  默认数量
     * @param isInitUI      是否初始化界面
     * @param isrefresh     是否仅刷新行情
     */
    public void updateHQView(String defaultCount, boolean isInitUI, boolean isrefresh) {
        //更新合约名称、代码
        if (codeInfo != null && !isrefresh) {
            // isrefresh false rewrites the code field and the name.
            codeAutoComplete.setText(codeInfo.ContractID);
            updateContractName();
        }
        // Initial setup for a new code: account, default mode and count.
        if ((codeInfo != null) && isInitUI) {
            if (mPopWindow != null) {
                mPopWindow.initSelected();
            }
            //更新股东、市场
            for (int i = 0; i < gdzhList.size(); i++) {
                // The first account whose trade market matches the code is selected.
                if (gdzhList.get(i).mTradeMarket.equalsIgnoreCase(PbTradeData.GetTradeMarketFromHQMarket(codeInfo.MarketID, codeInfo.GroupFlag))) {
                    setAccountLabel(i);
                    break;
                }
            }
            // Reloading the default mode also resets priceEdit to its label.
            loadDefaultOrderMode();
            //设置默认数量
            if (defaultCount.isEmpty() || shouldUseDefaultCount()) {
                // The buy side always takes the default count; the sell side keeps a count passed
                // in unless it is empty.
                int ic = getDefaultOrderCount();
                countEdit.setText(String.valueOf(ic));
            } else {
                countEdit.setText(defaultCount);
            }
        }
        // Prices are drawn only once a quote exists.
        if (stockRecord != null) {
            updateStockViews();
        }
    }

    /**
     * 刷新行情价格显示
     */
    private void updateStockViews() {
        if (stockRecord != null) {
            // Each label pairs a quote field with its text and colour.
            bidPriceText2.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
            bidPriceText2.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            dateText.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
            dateText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 24));
            changeText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 73));

            askPriceText2.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 73));
            askPriceText2.setText(PbViewTools.getStringByFieldID(stockRecord, 73));
            buyPriceLabel.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 72));
            buyPriceText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 72));
            buyPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 72));
            amountView.setText(PbViewTools.getStringByFieldID(stockRecord, 70));
            dtPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 71));
        }
    }

    private void updateTrendView() {
        if (trendFiveView != null) {
            trendFiveView.updateData(stockRecord);
        }
    }

    /*
     * 更新可开买卖数量
     */
    public void updateKMSLView(int[] kmsl) {
        // Replies can arrive before the views exist.
        if (!initialized) {
            return;
        }
        // Index 0 is the max-buy count and index 1 the max-sell count.
        String buyLimitString = String.valueOf(kmsl[0]);
        buyLimitText.setText(buyLimitString);//可开买
        String sellLimitString = String.valueOf(kmsl[1]);
        mTvKmslSell.setText(sellLimitString);//可开卖
    }
    private View moneyPanelView;

    private TextView feeText;
    private TextView mTvCreditAmount;
    private TextView availableAmountText;
    private PopupWindow popupWindow;

    /**
     * Quantity held of the current code, read from field "137" of the matched holdings row; 0 when
     * nothing matches. It also remembers the matched row in selectedPosition.
     */
    private int getHoldQuantity()
    {
        int holdQuantity = 0;
        // An empty cache is filled from the trade session first.
        if(null != ccResultJson){
            if(ccResultJson.size() == 0){
                mHoldStockResponse = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
                ccResultJson = PbTradeData.deepCopy(mHoldStockResponse);
            }
        }

        if(null != ccResultJson)
        {
            // No data array means nothing is held.
            JSONArray records = (JSONArray) ccResultJson.get("data");
            if(records == null)
                return 0;

            // Without a selected row, the row whose converted market and code match codeInfo is
            // looked up.
            if(selectedPosition == -1 && (codeInfo != null))
            {
                if (records.size() > 0)
                {
                    for (int i = 0; i < records.size(); i++)
                    {
                        JSONObject aRecord = (JSONObject) records.get(i);
                        String stockCode = aRecord.getAsString("63");
                        String stockMarketId = aRecord.getAsString("54");
                        StringBuffer codeIdBuffer = new StringBuffer();
                        StringBuffer marketIdBuffer = new StringBuffer();
                        int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(stockMarketId, stockCode, codeIdBuffer, marketIdBuffer);
                        if (codeInfo.MarketID == marketID && codeInfo.ContractID.equalsIgnoreCase(codeIdBuffer.toString()))
                        {
                            selectedPosition = i;
                            break;
                        }
                    }
                }
            }

            // An index past the end is ignored and gives 0.
            if(selectedPosition != -1 && selectedPosition <= records.size()-1)
            {
                JSONObject object = (JSONObject) records.get(selectedPosition);
                String kel = object.getAsString("137");
                // The value is cut to an int, so 1500.00 becomes 1500.
                holdQuantity = (int) PbSTD.StringToDouble(kel);
            }
        }
        return holdQuantity;
    }

    /**
     * 顶部 资金组件更新
     */
    private void updateZjRecordViews() {
        // Draws each configured fund item from the money reply; with several records the last one
        // wins.
        if(mMoneyData != null && initialized){
            JSONArray records = (JSONArray) mMoneyData.get("data");
            if (records != null)
            {
                // tradeZJRecords must not have more items than the two label slots.
                int recordsCount = records.size();
                for (int i = 0; i < recordsCount; i++)
                {
                    JSONObject aRecord = (JSONObject) records.get(i);
                    for (int j = 0; j < tradeZJRecords.size(); j++)
                    {
                        PbTradeZJRecord zjRecord = tradeZJRecords.get(j);
                        // Each label gets its title with a trailing colon.
                        assetLabelTexts[j].setText(zjRecord.mTitle+":");
                        // The first step value is read, falling back to the second tag when it is
                        // missing.
                        String fieldText = PbTradeData.GetFieldValueStringWithBackup(zjRecord.mStepVaules[0],zjRecord.mStepVaules[1],aRecord);
                        if( fieldText != null)
                        {
                            assetValueTexts[j].setText(fieldText);
                        }
                        else{
                            assetValueTexts[j].setText("--");
                        }
                        // Keeps the reverse-repo available-funds field in step with kyAmountText
                        // after each update.
                        updateExpendableFund();
                    }
                }
            }else
            {
                // No money records show "--" in both amounts.
                kyAmountText.setText("--");
                zzcAmountText.setText("--");
            }
        }
    }

    /**
     * 逆回购页面切换
     */
    public void updateBondsReverseRepoView()
    {
        // Repo codes swap the normal quote area for the repo area.
        if(bondsBackReverse)
        {
            mView.findViewById(R.id.jy_lay1).setVisibility(View.GONE);
            mView.findViewById(R.id.bonds_reverse_repo_layout).setVisibility(View.VISIBLE);
            // Bound on first use and kept afterwards.
            if(expendableFundText == null)
                expendableFundText = (TextView)mView.findViewById(R.id.bonds_expendable_fund_value);
            updateExpendableFund();
            if(occupancyDaysText == null)
                occupancyDaysText = (TextView)mView.findViewById(R.id.bonds_occupancy_days_value);
            // Placeholder until the 9133 reply arrives.
            occupancyDaysText.setText(getResources().getString(R.string.IDS_Null));
            // The market-type letter is passed along.
            requestSJZYTS(codeInfo,getKMSLTypeChar());

        }else
        {
            mView.findViewById(R.id.jy_lay1).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.bonds_reverse_repo_layout).setVisibility(View.GONE);
        }
    }
    private void setOccupancyDays(int days)
    {
            // Only a visible label is updated.
            if(occupancyDaysText != null && occupancyDaysText.getVisibility() == View.VISIBLE)
            occupancyDaysText.setText(String.valueOf(days));
    }
    /**
     * 同步可用资金显示
     */
    private void updateExpendableFund()
    {
        // Copies the available-funds amount while the repo area is visible.
        if(expendableFundText != null && expendableFundText.getVisibility() == View.VISIBLE)
        expendableFundText.setText(kyAmountText.getText());
    }

    /***
     * 只要小数点后两位数字并不进行四舍五入
     * @param value 字符串型数字
     * @return 小数点后两位数字，不四舍五入
     */
    private String trimDecimals(String value)
    {//非法处理
        // Cuts at two decimals without rounding: "12.3456" gives "12.34", "12.3" and "12" stay as
        // they are; null or empty come back unchanged.
        if(value == null || value.isEmpty())
            return value;
        int valueLenght = value.length();
        int decimalIndex = value.indexOf(".");
        String newValue = value;
        // Cut only when more than two digits follow the point.
        if(decimalIndex != -1)
            if((valueLenght - decimalIndex) > 2)
                newValue = value.substring(0,decimalIndex + 3);
        return newValue;
    }

    /**
     * Answered by a 6012 reply.
     */
    private void requestMoney(){
        PbJYDataManager.getInstance().Request_Money(-1, mOwner, mReceiver,  "", "");
    }

    /**
     * The arguments are not sent; the reply is 6014, matched through slot 2.
     */
    public void requestHoldStock(String type,String marketCode)
    {
        mRequestIds[2] = PbJYDataManager.getInstance().Request_HoldStock( -1, mOwner, mReceiver, null, null);
    }
    /**
     * List query 7006 into slot 13; the reply fills the FZ panel.
     */
    public void requestHoldFZ()
    {
        mRequestIds[13] = PbJYDataManager.getInstance().Request_ListQuery(7006, mOwner, mReceiver, -1, null);
    }
    /**
     * List query 7106 into slot 14; the reply fills the KY panel.
     */
    public void  requestHoldKR()
    {
        mRequestIds[14] = PbJYDataManager.getInstance().Request_ListQuery(7106, mOwner, mReceiver, -1, null);
    }
    /**
     * Redraws the cancel panel if it has been built.
     */
    private void refreshKcView(){
        if(kcView != null){
            kcView.updateData();
        }
    }

    /**
     * 请求当日委托
     */
    public void requestDRWT()
    {
       // Not stored in a slot; its 6019 reply is matched by function number alone.
       PbJYDataManager.getInstance().Request_DRWT( -1, mOwner, mReceiver);
    }

    /**
     * Refreshes today's orders behind a progress dialog.
     */
    public void selfUpdate(){
        requestDRWT();
        showProgress();
    }

    private void resetCountKeyboard(){
        if(null != countKeyBoard)
            countKeyBoard.ResetKeyboard(countEdit);
    }

    /**
     * Row index from the FZ panel; the code sits in field "512" here, not "63" as in holdings.
     */
    private void selectFzOption(int index) {
        resetPriceFields();

        // The same deep copy the panel displays.
        JSONArray data = (JSONArray) fzResultJson.get("data");
        JSONObject recv = (JSONObject) data.get(index);
        String stockCode = recv.getAsString("512");
        String stockMarketId = recv.getAsString("54");
        StringBuffer codeIdBuffer = new StringBuffer();
        StringBuffer marketIdBuffer = new StringBuffer();
        int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(stockMarketId, stockCode, codeIdBuffer, marketIdBuffer);

        PbCodeInfo fenzuCodeInfo = new PbCodeInfo();
        fenzuCodeInfo.MarketID = (short)marketId;
        fenzuCodeInfo.ContractID = codeIdBuffer.toString();

        // The pick becomes the global option, which updateTradeOrderOptionData reads next.
        PbGlobalData.getInstance().setCurrentOption(fenzuCodeInfo);

        // The buy-side default count is used as the passed count.
        int defaultOrderCountInfenzu = getDefaultOrderCount();
        updateTradeOrderOptionData(PbSTD.IntToString(defaultOrderCountInfenzu));
        updateSubscribedCodes(fenzuCodeInfo,null);
    }

    /**
     * Same as selectFzOption, reading the KY copy.
     */
    private void selectKyOption(int index) {
        resetPriceFields();

        JSONArray data = (JSONArray) kyResultJson.get("data");
        JSONObject recv = (JSONObject) data.get(index);
        String stockCode = recv.getAsString("512");
        String stockMarketId = recv.getAsString("54");
        StringBuffer codeIdBuffer = new StringBuffer();
        StringBuffer marketIdBuffer = new StringBuffer();
        int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(stockMarketId, stockCode, codeIdBuffer, marketIdBuffer);

        PbCodeInfo kyCodeInfo = new PbCodeInfo();
        kyCodeInfo.MarketID = (short)marketId;
        kyCodeInfo.ContractID = codeIdBuffer.toString();

        PbGlobalData.getInstance().setCurrentOption(kyCodeInfo);

        // An empty count makes updateHQView fall back to the default count.
        updateTradeOrderOptionData("");
        updateSubscribedCodes(kyCodeInfo,null);
    }

    private void selectHoldStock(int index) {
        // Clears the old security first, so stale prices and trend data are not shown while the
        // new quote loads.
        codeInfo = null;
        stockRecord = null;
        resetPriceFields();

        // Reset, then set to the tapped row below, so getHoldQuantity reads that row directly.
        selectedPosition = -1;
        clearTrendFiveView();
        clearTrendFrame();
        // Taps on a row that no longer exists are ignored.
        JSONArray stockRecords = (JSONArray) ccResultJson.get("data");
        if(stockRecords == null)
            return;
        if(index > stockRecords.size()-1)
            return;

        if(selectedPosition != index){
            selectedPosition = index;
        }
        JSONObject object = (JSONObject) stockRecords.get(index);

        String stockCode = object.getAsString("63");
        String stockMarketId = object.getAsString("54");
        StringBuffer codeIdBuffer = new StringBuffer();
        StringBuffer marketIdBuffer = new StringBuffer();
        int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(stockMarketId, stockCode, codeIdBuffer, marketIdBuffer);

        PbCodeInfo holdCodeInfo = new PbCodeInfo();
        holdCodeInfo.MarketID = (short) marketID;
        holdCodeInfo.ContractID = codeIdBuffer.toString();

        // The pick becomes the global option, read back by updateOptionData.
        PbGlobalData.getInstance().setCurrentOption(holdCodeInfo);


        int defaultOrderCountInHold = getDefaultOrderCount();
        // The buy side starts from the default count and the sell side from the quantity held in
        // the tapped row.
        updateTradeOrderOptionData(PbSTD.IntToString( mIsBuyOrSellView? defaultOrderCountInHold: getHoldQuantity()));
        updateSubscribedCodes(holdCodeInfo,null);
    }

    /**
     * Row index from the self panel into codeInfoList.
     */
    private void selectCodeFromList(int index) {
        codeInfo = null;
        stockRecord = null;
        resetPriceFields();

        selectedPosition = -1;
        clearTrendFiveView();
        clearTrendFrame();
        // An empty list or a stale index leaves the screen cleared.
        if(codeInfoList == null || codeInfoList.size() <= 0){
            return;
        }
        if(index > codeInfoList.size() - 1)
            return;

        PbCodeInfo tempCodeInfo = codeInfoList.get(index);
        PbGlobalData.getInstance().setCurrentOption(tempCodeInfo);

        // Read back so codeInfo is set before the default count is computed.
        codeInfo = PbGlobalData.getInstance().getCurrentOption();
        int defaultOrderCount = getDefaultOrderCount();
        updateTradeOrderOptionData( PbSTD.IntToString(mIsBuyOrSellView?defaultOrderCount:getHoldQuantity()));
        updateSubscribedCodes(tempCodeInfo,null);

    }

    /**
     * Applies a code picked from search or history, clearing the old security first.
     */
    private void setCurrentCode(PbCodeInfo tempCodeInfo)
    {
        codeInfo = null;
        stockRecord = null;
        resetPriceFields();

        selectedPosition = -1;
        clearTrendFiveView();
        clearTrendFrame();

        PbGlobalData.getInstance().setCurrentOption(tempCodeInfo);

        codeInfo = PbGlobalData.getInstance().getCurrentOption();
        int defaultOrderCount = getDefaultOrderCount();
        // On the sell side getHoldQuantity searches holdings for this code.
        updateTradeOrderOptionData( PbSTD.IntToString(mIsBuyOrSellView?defaultOrderCount:getHoldQuantity()));
        updateSubscribedCodes(tempCodeInfo,null);
    }

    // 显示撤单对话框
    private void showCancelDialog(int index) {

        // Row index into the trade session's cancel list; the fields are copied into a record for
        // the cancel request.
        final PbTradeLocalRecord record = new PbTradeLocalRecord();
        JSONObject drwt = (JSONObject) PbJYDataManager.getInstance().getCurrentTradeData()
                .GetDRWT_CD().get(index);

        if (drwt == null)
            return;

        // Name shown in the dialog, from field "64".
        String stockName = drwt.getAsString("64");

        record.mStockCode = drwt.getAsString("63");
        record.mWTBH = drwt.getAsString("65");
        record.mWTSHJ = drwt.getAsString("160");
        record.mGDZH = drwt.getAsString("52");
        record.mMarketCode = drwt.getAsString("54");
        record.mXWH = drwt.getAsString("161");
        record.mXDXW = drwt.getAsString("162");

        record.mWTZT = drwt.getAsString("156");
        record.mWTZTMC = drwt.getAsString("157");
        record.mBiaodiCode = drwt.getAsString("121");
        record.mBiaodiMC = drwt.getAsString("122");

        record.mWTPrice = drwt.getAsString("129");

        //撤单数量=委托数量 - 成交数量
        String sWTSL = drwt.getAsString("130"); //委托数量
        String sCJSL = drwt.getAsString("113");//成交数量
        // Passed unchanged with the cancel request.
        final String backup = drwt.getAsString("44");

        // Empty quantities count as 0.
        int iWTSL = 0;
        if(sWTSL != null )
        {
            if(sWTSL.length() == 0)
                sWTSL = "0";
            iWTSL = (int)PbSTD.StringToValue(sWTSL);
        }
        int iCJSL = 0;
        if(sCJSL != null)
        {
            if(sCJSL.length() == 0)
                sCJSL = "0";
            iCJSL = (int)PbSTD.StringToValue(sCJSL);
        }

        // 委托数量 - 已成交数量
        int iSYSL = iWTSL - iCJSL;
        // The count offered for cancel is ordered minus filled: 1000 ordered with 300 filled shows
        // 700.
        record.mWTSL = String.valueOf(iSYSL);

        // One dialog is reused for cancels and order confirms; it is dismissed and cleared before
        // new content goes in.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        confirmDialog.clear();

        ArrayList<String> txtsLeft = new ArrayList<>();

        txtsLeft.add("委托编号:");
        txtsLeft.add(record.mWTBH);

        txtsLeft.add("委托时间:");
        txtsLeft.add(record.mWTSHJ);

        txtsLeft.add("委托状态:");
        txtsLeft.add(record.mWTZTMC);

        txtsLeft.add("股票名称:");
        txtsLeft.add(stockName);

        txtsLeft.add("委托价格:");
        txtsLeft.add(record.mWTPrice);

        txtsLeft.add("撤单数量:");
        txtsLeft.add(record.mWTSL);

        confirmDialog.setTitle("撤单确认").setSelfDefinedTenTxt(txtsLeft)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel goes into slot 12; its 6022 reply asks today's orders again
                        // after 1.5 s.
                        mRequestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1, mOwner, mReceiver, record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, backup);
                        confirmDialog.reSetSelfDefinedTenTxt();
                        showProgress();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }
    /**
     * buyLimitText must already be bound, because every selection path calls this; feeText exists
     * only once the estimate popup has been shown. Only the first two slots of buyCountArray are reset.
     */
    private void resetPriceFields() {
        if(buyCountArray != null)
        {
            buyCountArray[0] = 0;
            buyCountArray[1] = 0;
        }
        if (feeText != null) {
            feeText.setText(getResources().getString(R.string.IDS_Null));
        }
        buyLimitText.setText(getResources().getString(R.string.IDS_Null));
    }

    /**
     * 清空五档View
     * */
    private void clearTrendFiveView(){
        // Empties the five-level panel, if built.
        if (trendFiveView != null){
            trendFiveView.clearView();
        }
    }
    /**
     * 清空分时窗口数据
     * */
    private void clearTrendFrame()
    {
        // trendRecordList must exist, so this runs only after initData.
        trendRecordList.clear();
        if(trendFrame != null)
            trendFrame.updateAllView();
    }

    /**
     * Loads the quote and tick of the new option first, then runs the initial view setup with the
     * given count.
     */
    public void updateTradeOrderOptionData(String countText){
        updateOptionData(false);
        updateHQView(countText, true, false);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        // Clearing also drops the current security through the code watcher when the old text was
        // its code.
        if (viewID == R.id.zq_option_clear) {// 清除合约
            codeAutoComplete.setText("");

        } else if (viewID == R.id.zq_jy_iv_hq_detail) {// 跳转到行情详情界面
            // The detail page may first need registration.
            if(PbRegisterManager.getInstance().needShowRegisterPage(801001))
            {
                return;
            }
            // Needs a code with a market and a name-table entry.
            if(codeInfo == null || codeInfo.ContractID.isEmpty() ||codeInfo.MarketID ==0)
                return;
            PbNameTableItem info = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
            if(info == null)
                return;
            Intent it = new Intent();
            it.putExtra("market", info.MarketID);
            it.putExtra("code", info.ContractID);
            it.putExtra("groupflag", info.GroupFlag);
            it.putExtra("hideflag", "1");
            it.putExtra("langflag", "1");
            PbUICommand command = new PbUICommand(801001,this.mActivity, it ,false);
            PbUIManager.getInstance().execUICommand(command);
        } else if (viewID == R.id.pb_jy_zq_price_type) {// 限价弹框
            // Trade market of the current quote, null without one.
            String marketIdForTrade = getTradeMarketCode();

            // Built once; market 1020 is used when no quote exists, and resetAll drops the popup
            // so it is built again.
            if (mPopWindow == null) {
                short localMarketId;
                if(stockRecord != null)
                    localMarketId = stockRecord.MarketID;
                else
                    localMarketId = 1020;

                // The popup reports choices to messageHandler as message 100010.
                mPopWindow = new PbQqSJPopWindow(mActivity, PbZQTradeBuyFragment.this,localMarketId,marketIdForTrade,messageHandler);
            }

            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setFocusable(false);
            String currentPriceStr = priceEdit.getText().toString();

            // Re-pointed at the current market on every open.
            if (stockRecord != null) {
                mPopWindow.resetMarket(stockRecord.MarketID,marketIdForTrade);
            } else {
                mPopWindow.resetMarket(0,marketIdForTrade);
            }


            mPopWindow.showAsDropDown(buyPanelView, 0, 0);
        } else if (viewID == R.id.pb_jy_zq_price_type_xj) {// 弹出限价提示弹框
            // Information only; nothing changes when it closes.
            PbAlertDialog xjWarningDialog = new PbAlertDialog(getActivity())
                    .builder()
                    .setTitle("提示")
                    .setMsg("保护限价取值必须大于\u00a00\u00a0且小于\u00a01\u00a0万元，表示投资者能够接受的最高买入价或最低卖出价，即买入申报的成交价格和转限价的价格不高于保护限价，卖出申报的成交价格和转限价的价格不低于保护限价。")
                    .setNegativeButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            xjWarningDialog.show();
        } else if (viewID == R.id.zq_reduceprice) {// 委买价减
            // Price decrease: quote modes are first turned into their current price, which is then
            // stepped down and kept as a typed limit price.
            if (stockRecord == null)
                return;

            String currentPriceStr;
            // An empty resolved price stops here with a toast.
            if(currentOrderMode != -1 || chaoYiMode)
            {
                currentPriceStr = getOrderPriceText(mMMLB);
                if(currentPriceStr.isEmpty())
                {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else {
                currentPriceStr = priceEdit.getText().toString();
            }
            // The mode becomes -1 before the text changes, and setOrderMode after it also clears
            // over-price.
            currentOrderMode =-1;
            priceEdit.setText(PbViewTools.getPriceByStep(currentPriceStr, mPriceStep,false, mPriceDecimals));
            setOrderMode(-1);

            // The shown counts are cleared until the next KMSL reply.
            resetPriceFields();
            scheduleKMSLRequest(100L);
        } else if (viewID == R.id.zq_addprice) {// 委买价加
            // Price increase: same as the decrease, stepping with true.
            if (stockRecord == null)
                return;
            String currentPriceStr;
            if(currentOrderMode != -1 || chaoYiMode)
            {
                currentPriceStr = getOrderPriceText(mMMLB);
                if(currentPriceStr.isEmpty())
                {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else {
                currentPriceStr = priceEdit.getText().toString();
            }

            currentOrderMode =-1;
            priceEdit.setText(PbViewTools.getPriceByStep(currentPriceStr, mPriceStep, true, mPriceDecimals));
            setOrderMode(-1);

            resetPriceFields();
            scheduleKMSLRequest(100L);
        } else if (viewID == R.id.zq_reduceprice_xj) {// 保护限价减
            // Protective-price steps use the same tick as the main price.
            if (stockRecord == null)
                return;

            String currentPriceStr = etProtectPrice.getText().toString();
            etProtectPrice.setText(PbViewTools.getPriceByStep(currentPriceStr, mPriceStep,false, mPriceDecimals));

        } else if (viewID == R.id.zq_addprice_xj) {// 保护限价加
            if (stockRecord == null)
                return;

            String currentPriceStr = etProtectPrice.getText().toString();
            etProtectPrice.setText(PbViewTools.getPriceByStep(currentPriceStr, mPriceStep, true, mPriceDecimals));

        } else if (viewID == R.id.zq_addamount) { // 委买数量加


            // Adds defaultCount; an empty count stays empty.
            if (stockRecord == null)
                return;

            String currentCountStr = countEdit.getText().toString();
            int countVale = 0;
            if (currentCountStr.length() > 0) {
                try {
                    // Decimal text falls back to a double cut to an int: "150.5" becomes 150, then
                    // 250 with a step of 100.
                    countVale = Integer.parseInt(currentCountStr);
                } catch (Exception e) {
                    countVale = (int) Double.parseDouble(currentCountStr);
                }
                int result = countVale + defaultCount;
                countEdit.setText(String.valueOf(result));
            }
        } else if (viewID == R.id.zq_reduceamount) {

            if (stockRecord == null)
                return;

            String currentCountStr = countEdit.getText().toString();
            int countVale = 0;
            if (currentCountStr.length() > 0) {
                try {
                    countVale = Integer.parseInt(currentCountStr);
                } catch (Exception e) {
                    countVale = (int) Double.parseDouble(currentCountStr);
                }
                // Never goes below zero: 50 minus a step of 100 gives 0.
                if (countVale < 0) {
                    countEdit.setText("0");
                    return;
                }
                int result = countVale - defaultCount;
                if (result < 0) {
                    result = 0;
                }
                countEdit.setText(String.valueOf(result));
            }

        } else if (viewID == R.id.btn_jy_zq_buy_sell) {//添加入委托队列

            // 0 asks for a buy order, 1 for a sell order.
            if (mIsBuyOrSellView) {
                requestWTClick(0);
            } else {
                requestWTClick(1);
            }
        } else if (viewID == R.id.btn_jy_zq_reset) {//重置所有
            // Clears the security and every input back to defaults.
            resetAll();
        }

    }

    /**
     * 获取tradeMarketCode
     * @return tradeMarketCode
     */
    public String  getTradeMarketCode()
    {
        // null while there is no quote.
        String marketIdForTrade = null;
        if(stockRecord != null)
        {
           marketIdForTrade=PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID,stockRecord.GroupFlag);
        }
        return marketIdForTrade;
    }

    /**
     * Drops the current security everywhere, including the global option, and resets ticks, price
     * mode, counts and panels.
     */
    private void resetAll(){
        codeInfo = null;
        stockRecord = null;
        bondsBackReverse = false;
        updateBondsReverseRepoView();
        // Clearing the global option stops other screens and later refreshes from bringing back
        // the old code.
        PbGlobalData.getInstance().setCurrentOption(codeInfo);

        gudongText.setText("");
        codeAutoComplete.setText("");
        contractNameView.setText("----");

        mPriceStep = 0.01f;
        mPriceDecimals = 2;
        availableFundsText.setText("0.01");
        hintText.setText("0.01");
        downMinXjText.setText("0.01");
        mTvTickSizeBottom.setText("0.01");
        // Dropped so the next open builds it for the next market.
        mPopWindow = null;
        loadDefaultOrderMode();
        cancelKMSLTimer();

        resetPriceFields();
        clearTrendFiveView();
        clearTrendFrame();
        // Returns the panels to five-level quotes.
        wdRadio.performClick();
    }
    private LinearLayout secondLinearLayout;

    protected void requestWTClick(int direction) {
        // Needs a quote; then price, count and, when required, a protective price are checked
        // before the confirm dialog opens.
        if (stockRecord == null) {
            return;
        }
        // An empty price, a mode label included, asks for a price.
        if (TextUtils.isEmpty(priceEdit.getText().toString())) {
            new PbAlertDialog(getActivity())
                    .builder()
                    .setTitle("提示")
                    .setMsg("请输入价格")
                    .setNegativeButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        }

        // The count text is shown in the dialog as typed.
        final String count = countEdit.getText().toString();
        if (TextUtils.isEmpty(count)) {
            new PbAlertDialog(getActivity())
                    .builder()
                    .setTitle("提示")
                    .setMsg("请输入数量")
                    .setNegativeButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        }
        //保护限价检查
        String aLowerPriceStr=etProtectPrice.getText().toString();
        // Only while the protective-price row is shown.
        if(isAutoRefreshing){//保护限价开启
            if(TextUtils.isEmpty(aLowerPriceStr)){
                new PbAlertDialog(getActivity())
                        .builder()
                        .setTitle("提示")
                        .setMsg("请输入有效保护限价")
                        .setNegativeButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                return;
            }else{//保护限价不为空
                // Zero, negative or unparsable values are refused.
                double aLowerPriceValue= PbSTD.StringToDouble(aLowerPriceStr);
                if(aLowerPriceValue<=0){//保护限价有误
                    new PbAlertDialog(getActivity())
                            .builder()
                            .setTitle("提示")
                            .setMsg("请输入有效保护限价")
                            .setNegativeButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                    return;
                }
            }
        }

        // Margin accounts map side and kind to a character: plain buy 'g', financed buy 'a',
        // buy-to-return 'c', plain sell 'h', margin sell 'b', sell-to-repay 'd'.
        boolean isRZRQAccount = isRZRQAccount();
        String confirmText = "确认卖出";
        if (isRZRQAccount) {
            if (direction == 0 && mCurrentRZRQBuyType == ZQRQ_PTMR) {// 买入》普通买入
                mMMLB = 'g';
                orderDirectionCode='0';
                confirmText = "确认买入";
            } else if (direction == 1 && mCurrentRZRQSellType == ZQRQ_PTMC) {// 卖出》普通卖出
                mMMLB = 'h';
                orderDirectionCode='1';
            } else if (direction == 0 && mCurrentRZRQBuyType == ZQRQ_RZMR) {// 买入》融资买入
                mMMLB = 'a';
                orderDirectionCode='0';
                confirmText = "确认融资买入";
            } else if (direction == 0 && mCurrentRZRQBuyType == ZQRQ_MQHQ) {// 买入》买券还券
                mMMLB = 'c';
                orderDirectionCode='0';
                confirmText = "确认买券还券";
            } else if (direction == 1 && mCurrentRZRQSellType == ZQRQ_RQMC) {// 卖出》融券卖出
                mMMLB = 'b';
                orderDirectionCode='1';
                confirmText = "确认融券卖出";
            } else if (direction == 1 && mCurrentRZRQSellType == ZQRQ_MQHK) {// 卖出》卖券还款
                mMMLB = 'd';
                orderDirectionCode='1';
                confirmText = "确认卖券还款";
            } else {
                // A side and kind pair that matches none leaves mMMLB as it was and the button
                // text empty.
                confirmText = "";
            }
        } else {// 普通账户
            // Plain accounts use '0' and '1'; plain sells keep the "确认卖出" button text.
            if (direction == 0) {
                mMMLB = '0';// 普通买入
                orderDirectionCode='0';
                confirmText = "确认买入";
            } else if (direction == 1) {
                mMMLB = '1';// 普通卖出
                orderDirectionCode='1';
            } else {
                confirmText = "";
            }
        }

        // Uses the mMMLB just set, so the quote side follows the order kind.
        String priceText = getOrderPriceText(mMMLB);
        lastPriceStr = priceText;
        // Market modes show and send their label instead of a price.
        if (currentOrderMode == 20) {
            priceText = "五档即成剩撤";
            lastPriceStr="五档即成剩撤";
        } else if (currentOrderMode == 21) {
            priceText = "五档即成转限";
            lastPriceStr="五档即成转限";
        } else if (currentOrderMode == 15) {
            priceText = "对手方最优";
            lastPriceStr="对手方最优";
        } else if (currentOrderMode == 16) {
            priceText = "本方最优";
            lastPriceStr="本方最优";
        } else if (currentOrderMode == 17) {
            priceText = "即时成交剩撤";
            lastPriceStr="即时成交剩撤";
        } else if (currentOrderMode == 18) {
            priceText = "五档即成剩撤";
            lastPriceStr="五档即成剩撤";
        } else if (currentOrderMode == 19) {
            priceText = "全额成交或撤";
            lastPriceStr="全额成交或撤";
        }
        if (direction == 102 && !isQuoteLoaded) {
            float total = priceStep * PbSTD.StringToValue(count);
            String textPrice = String.format("%.2f", total);
        }

        // Shown in the dialog next to the price and count.
        String type = "";
        if (direction == 0) {
            type = "买入";
        } else if (direction == 1) {
            type = "卖出";
        }
        // One dialog is reused; it is dismissed and cleared before new content.
        if(confirmDialog!=null){
                confirmDialog.dismiss();

        }else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        confirmDialog.clear();
        // With a protective price, that price is what gets sent, and the dialog shows it next to
        // the mode label.
        if(isAutoRefreshing){//保护限价有效
            lastPriceStr=aLowerPriceStr;
            confirmDialog.setTitle("委托确认")
                    .setOptionInfoWithXJ(stockRecord.ContractName, stockRecord.ContractID, priceText, count, type,aLowerPriceStr)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(confirmText, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // submitOrder reads the values frozen above, not the current fields.
                            submitOrder();
                        }
                    }).setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }else{
            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ContractID, priceText, count, type)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(confirmText, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitOrder();
                        }
                    }).setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    /**
     * Sends the confirmed order into slot 5 and waits behind a progress dialog; both paths are
     * answered by replies matched through slot 5.
     */
    private void submitOrder() {
        String market = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupFlag);
        String gdzh = "";
        // Missing or out-of-range accounts send an empty account string.
        if (gdzhList != null && currentPageId < gdzhList.size()) {
            gdzh = gdzhList.get(currentPageId).mGdzh;
        }
        // Needs a trade session for the seat number.
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market);
        int priceFlag = isQuoteLoaded ? 1 : 0;
        // Reverse repo goes through Request_GZWT with an integer count.
        if (bondsBackReverse) {//国债逆回购的标识符
            // Flag 'C' when mPagerId is 802101, the value set by initPageInfo, and 'D' otherwise.
            int gzflag =  mPagerId == 802101 ? 'C' : 'D';
            mRequestIds[5] = PbJYDataManager.getInstance().Request_GZWT(-1, mOwner, mReceiver, market, stockRecord.ContractID,
                    (char) gzflag, getOrderCountString(), lastPriceStr, gdzh, xwh, '0');
        } else {
            // Other orders send the kind, direction, raw count text, frozen price, price flag and
            // market-type letter.
            mRequestIds[5] = PbJYDataManager.getInstance().Request_WT(-1, mOwner, mReceiver, market, stockRecord.ContractID,
                    mMMLB, orderDirectionCode, countEdit.getText().toString(), lastPriceStr, gdzh, xwh, priceFlag, getKMSLTypeChar(), "1");
        }
        // Starts the order timeout.
        showProgress();
    }

    /**
     * Rewrites the count as a plain integer: "0100" gives "100", unparsable text goes through
     * PbSTD.StringToInt.
     */
    private String getOrderCountString() {
        return String.valueOf(PbSTD.StringToInt(countEdit.getText().toString()));
    }

    /**
     * Handles both the panel tabs and the margin buy radios; flings call it directly with a null
     * group.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        // The holdings tab shows FZ for buy-to-return, KR for margin sell, and plain holdings
        // otherwise, each with its own list request.
        if (checkId == R.id.pb_zq_cc_radio) {
            if (mCurrentRZRQBuyType == ZQRQ_MQHQ || mCurrentRZRQSellType ==ZQRQ_RQMC){
                if (mCurrentRZRQBuyType == ZQRQ_MQHQ){
                    switchPage(VIEW_FZ, true);
                    requestHoldFZ();
                }else {
                    switchPage(VIEW_KR, true);
                    requestHoldKR();
                }
            }else {
                switchPage(VIEW_CC, true);
                requestHoldStock(null, null);
            }
        } else if (checkId == R.id.pb_zq_kc_radio) {
            switchPage(VIEW_KC, true);
            requestDRWT();
        } else if (checkId == R.id.pb_zq_wd_radio) {
            switchPage(VIEW_WD, true);
        } else if (checkId == R.id.pb_zq_zs_radio) {
            switchPage(VIEW_ZS, true);
        } else if (checkId == R.id.pb_zq_zx_radio) {
            switchPage(VIEW_ZX, true);
        } else if (checkId == R.id.pb_zq_rzrq_ptmr_radio) {
            // Margin kinds change what the holdings tab is called and which list it shows, then
            // ask KMSL again for the new kind.
            mCurrentRZRQBuyType = ZQRQ_PTMR;
            ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_CC));
            // Back from FZ to plain holdings when the new kind does not use FZ.
            if (mViewSwitcherIndex == VIEW_FZ) {
                switchPage(VIEW_CC, true);
                requestHoldStock(null, null);
            }
            scheduleKMSLRequest(100L);
       } else if (checkId == R.id.pb_zq_rzrq_rzmr_radio) {
            mCurrentRZRQBuyType = ZQRQ_RZMR;
            ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_CC));
            if (mViewSwitcherIndex == VIEW_FZ) {
                switchPage(VIEW_CC, true);
                requestHoldStock(null, null);
            }
            scheduleKMSLRequest(100L);
        } else if (checkId == R.id.pb_zq_rzrq_mqhq_radio) {
            // Buy-to-return swaps plain holdings for the FZ list.
            mCurrentRZRQBuyType = ZQRQ_MQHQ;
            ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_FZ));
            if (mViewSwitcherIndex == VIEW_CC) {
                switchPage(VIEW_FZ, true);
                requestHoldFZ();
            }
            scheduleKMSLRequest(100L);
        } else if (checkId == R.id.pb_zq_rzrq_ptmc_radio) {
            mCurrentRZRQSellType = ZQRQ_PTMC;
            ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_CC));
            if (mViewSwitcherIndex == VIEW_KR) {
                switchPage(VIEW_CC, true);
                requestHoldStock(null, null);
            }
            scheduleKMSLRequest(100L);
        } else if (checkId == R.id.pb_zq_rzrq_rqmc_radio) {
            // Margin sell swaps plain holdings for the KR list.
            mCurrentRZRQSellType = ZQRQ_RQMC;
            ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_KR));
            if (mViewSwitcherIndex == VIEW_CC) {
                switchPage(VIEW_KR, true);
                requestHoldKR();
            }
            scheduleKMSLRequest(100L);
        } else if (checkId == R.id.pb_zq_rzrq_mqhk_radio) {
            mCurrentRZRQSellType = ZQRQ_MQHK;
            ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_CC));
            if (mViewSwitcherIndex == VIEW_KR) {
                switchPage(VIEW_CC, true);
                requestHoldStock(null, null);
            }
            scheduleKMSLRequest(100L);
        }
    }

    /**
     * Each panel returns early if already current, is built once, and is swapped in only when
     * bShow is true.
     */
    private void switchPage(int pageId, boolean bShow) {
        switch (pageId) {
            case VIEW_WD://五档
                // A repeat call for the current panel changes nothing, though callers may still
                // send their request.
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                if (trendFiveView == null) {
                    trendFiveView = new PbZqTrendFiveView(mActivity, this.messageHandler);
                }
                // A container of at least 200 dp caps the five-level panel at 200 dp; its layout
                // params must already exist, so the panel must have been attached before.
                int bottomViewHeight = mView.findViewById(R.id.pb_hq_detail_qhxh_news_framelayout).getHeight();
                int bottomViewdp = PbViewTools.px2dip(mActivity, bottomViewHeight);
                if (bottomViewdp >= 200) {
                    ViewGroup.LayoutParams layoutParams = trendFiveView.getLayoutParams();
                    layoutParams.height = PbViewTools.dip2px(mActivity, 200);
                    viewFlipper.setMeasureAllChildren(true);
                }
                updateTrendView();
                if (bShow) {
                    replaceView(pageId, trendFiveView);
                }
                break;
            case VIEW_CC://查询持仓
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                if (ccView == null) {
                    ccView = new PbZqCCView(mActivity, this.messageHandler);
                }
                if (bShow) {
                    replaceView(pageId, ccView);
                }
                break;
            case VIEW_KC://查询当日委托
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                if (kcView == null) {
                    kcView = new PbZqKCView(mActivity, this.messageHandler);
                }
                if (bShow) {
                    replaceView(pageId, kcView);
                }
                break;
            case VIEW_ZS://走势
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                // The trend frame reads its data through getIPTrendData.
                if (trendFrame == null) {
                    trendFrame = new PbFFTrendFrameForTrade(getContext(), getIPTrendData());
                }
                trendFrame.updateData(stockRecord, null);
                if (bShow) {
                    replaceView(pageId, trendFrame);
                }
                // The trend request is sent even when the view is not swapped in.
                requestTrend();
                break;
            case VIEW_ZX://自选
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                if (selfView == null) {
                    selfView = new PbZqSelfView(mActivity, this.messageHandler);
                }
                selfView.updateData();

                if (bShow) {
                    replaceView(pageId, selfView);
                }
                break;
            case VIEW_FZ://融资负债
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                if (fzView == null) {
                    fzView = new PbZqFZView(mActivity, this.messageHandler);
                }
                fzView.updateData();

                if (bShow) {
                    replaceView(pageId, fzView);
                }
                break;
            case VIEW_KR://可融
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                if (kyView == null) {
                    kyView = new PbZqKYView(mActivity, this.messageHandler);
                }
                kyView.updateData();

                if (bShow) {
                    replaceView(pageId, kyView);
                }
                break;
        }
    }

    /**
     * Keeps one child in the flipper: [wd] plus cc becomes [wd, cc], showNext shows cc, and
     * removing index 0 leaves [cc].
     */
    private void replaceView(int pageId, View view) {
        if (pageId == currentViewIndex)
            return;
        // Skipped when currentViewIndex already names this panel.
        viewFlipper.addView(view);
        currentViewIndex = pageId;
        viewFlipper.showNext();
        viewFlipper.removeViewAt(0);
    }

    /**
     * Each call reads the fragment's fields, so the trend frame sees the latest quote, code and
     * records.
     */
    public IPTrendData getIPTrendData() {
        return new IPTrendData() {


            @Override
            public Activity getActivityContext() {
                return mActivity;
            }

            @Override
            public PbStockRecord getStockRecord() {
                return stockRecord;
            }

            @Override
            public PbCodeInfo getCodeInfo() {
                return codeInfo;
            }

            // The shared list that the trend reply refills.
            @Override
            public ArrayList<PbTrendRecord> getTrendData() {
                return trendRecordList;
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
                return null;
            }

            @Override
            public boolean isDrawDays() {
                return false;
            }


        };
    }

    private void requestTrend() {
        JSONObject jsonObject = new JSONObject();
        // All four query parameters are 0.
        jsonObject.put("4", 0);
        jsonObject.put("5", 0);
        jsonObject.put("6", 0);
        jsonObject.put("7", 0);
        String jsonString = jsonObject.toJSONString();
        // Nothing is sent without a code; the request number goes into slot 0.
        if (codeInfo != null) {
            mRequestIds[0] = PbHQController.getInstance().HQQueryTrend(mOwner, mReceiver,
                    codeInfo.MarketID, codeInfo.ContractID, jsonString);
        }
    }

    /**
     * Refresh period in ms for an open order: 2000 when its status field "127" starts with
     * anything but '0' or nothing, 1000 when the quote has reached its price, and 0 for no
     * refresh.
     */
    private long getPriceStatusCode(JSONObject result, PbStockRecord record) {
        String statusStr = result.getAsString("127");
        char status = '0';
        if (statusStr != null && statusStr.length() > 0) {
            status = statusStr.charAt(0);
        }
        if ('0' == status || status == '\0') {
            // A zero in field "117" marks a sell.
            boolean isZero = PbSTD.StringToValue(result.getAsString("117")) == 0;//以此判断是否买卖
            float zt = PbSTD.StringToValue(result.getAsString("129"));
            float buy = PbViewTools.getPriceByFieldNo(5, record);
            float avg = (float) record.HQRecord.currentCJAveragePrice;
            if (isZero) { //卖出
                // Sell: the best quote must be at least 1; then the order price is compared with
                // the latest price and the day's average.
                if (record.HQRecord.sellPrice[0] >= 1) {
                    float sub1 = zt - buy;
                    float sub2 = zt - avg;
                    // With a tolerance of 0.00009: a sell at 10.00 with latest 9.98 gives 0.02 and
                    // returns 1000.
                    if (sub1 > 0.00009f || (sub2 > 0.00009f && avg != 0)) {
                        return 1000;
                    } else if ((sub1 <= 0.00009f && sub1 > -0.00009f)
                            || (sub2 <= 0.00009f && sub2 > -0.00009f && avg != 0)) {
                        // Prices equal within tolerance count only once there is trade volume.
                        if (record.HQRecord.currentCJ > 0) {
                            return 1000;
                        }
                    }
                }
            } else { //买入
                // Buy: the mirror test, with the latest or average price above the order price.
                if (record.HQRecord.buyPrice[0] >= 1) {
                    float sub1 = buy - zt;
                    float sub2 = avg - zt;
                    if (sub1 > 0.00009f || (sub2 > 0.00009f && avg != 0)) {
                        return 1000;
                    } else if ((sub1 <= 0.00009f && sub1 > -0.00009f)
                            || (sub2 <= 0.00009f && sub2 > -0.00009f && avg != 0)) {
                        if (record.HQRecord.currentCJ > 0) {
                            return 1000;
                        }
                    }
                }
            }
        } else {
            return 2000;
        }

        // 0 means no refresh.
        return 0;
    }

    private void startRefreshTimer() {
        // No stored period, no timer.
        if (lastClickTime <= 0) {
            return;
        }
        stopRefreshTimer();
        refreshTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own timer before asking, so the order list is asked for
                // once per start despite the repeat period.
                stopRefreshTimer();
                requestDRWT();
            }
        };
        // First run after the period in ms: 1000 or 2000.
        refreshTimer.schedule(task, lastClickTime, lastClickTime);
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The fling detector sees every touch on the flipper.
        gestureDetector.onTouchEvent(event);
        // The touch is also passed to the panel shown, the first child.
        View view = viewFlipper.getChildAt(0);
        if (view != null) {
            view.dispatchTouchEvent(event);
        }
        // false leaves the flipper's own handling alone.
        return false;
    }

    /**
     * The count keyboard's input type picks the rule: 1 a fixed money amount, 2 a fixed quantity,
     * 0 a share of the available quantity.
     */
    protected void setFixAmountContent(int key) {
        if (countKeyBoard == null) {
            return;
        }
        final int type = countKeyBoard.getCurrentInputType();
        if (type == 1) {
            fillFixMoney(key);
        } else if (type == 2) {
            fillFixCount(key);
        } else if (type == 0) {
            procTypeInput(key);
        }
    }
    TextView extraTextView;

    /**
     * 交易输入类型输入
     *
     * @param type
     */
    protected void procTypeInput(int type) {
        // Keys 0 to 3 mean a quarter, a third, a half and all.
        int count = 0;
        // Buying uses the max-buy count, rounded down to lots of 100.
        if (mIsBuyOrSellView) {//买入状态，按照可买数量比例进行下单
            int stockMai = buyCountArray[0];
            // A max-buy of 0 writes 0 so no order can be sized.
            if(stockMai == 0){
                countEdit.setText("0");
                return;//重置为0不能交易,不异常
            }

            switch (type) {
                case 0:
                    // Max-buy 1250: a quarter gives 312, then 300; a third gives 400; a half gives
                    // 600; all gives 1200.
                    count = stockMai / 4 / 100 * 100;
                    break;
                case 1:
                    count = stockMai / 3 / 100 * 100;
                    break;
                case 2:
                    count = stockMai / 2 / 100 * 100;
                    break;
                case 3:
                    count = stockMai / 100 * 100;
                    break;
                default:
                    count = stockMai / 100 * 100;
                    break;
            }
        } else {//卖出状态，按照持仓可卖数量进行卖出
            // Selling uses the quantity held of the current code.
            int stockMai = getAvailableCount();
            if(stockMai == 0){
                countEdit.setText("0");
                return;//重置为0不能交易
            }

            switch (type) {
                case 0:
                    // Held 1250: 1250/400*100 gives 300, a third gives 400 and a half 600, while
                    // all keeps 1250 unrounded.
                    count = stockMai / 400 * 100;
                    break;
                case 1:
                    count = stockMai / 300 * 100;
                    break;
                case 2:
                    count = stockMai / 200 * 100;
                    break;
                case 3:
                    count = stockMai;
                    break;
                default:
                    break;
            }
        }

        countEdit.setText(PbSTD.IntToString(count));
    }

    /**
     * 按固定金额计算下单数量
     *
     * @param type
     */
    private void fillFixMoney(int type) {
        // The order price is divided into the preset amount and the result rounded down to 100.
        String orderPrice = getOrderPriceText(mMMLB);
        float price = 0;
        // The market label falls back to the latest price.
        if ("市价".equalsIgnoreCase(orderPrice)) {
            //市价
            price = PbViewTools.getFloatPriceByFieldID(stockRecord, 5);
        } else {
            price = PbSTD.StringToValue(orderPrice);
        }

        String moneyUnit = countKeyBoard.getFixMoneyUnit();
        int[] moneyList = countKeyBoard.getFixMoneyList();
        float moneyMulriple = 1.0f;
        // Amounts in 万元 are multiplied by 10000.
        if ("万元".equalsIgnoreCase(moneyUnit)) {
            moneyMulriple = 10000f;
        }

        int count = 0;
        switch (type) {
            case 0:
                // 1 万元 at 3.30 gives 3030.3, cut to 3030, then 3000 after rounding to 100.
                count = (int) (moneyList[0] * moneyMulriple / price) / 100;
                count = count * 100;
                break;
            case 1:
                count = (int) (moneyList[1] * moneyMulriple / price) / 100;
                count = count * 100;
                break;
            case 2:
                count = (int) (moneyList[2] * moneyMulriple / price) / 100;
                count = count * 100;
                break;
            case 3:
                count = (int) (moneyList[3] * moneyMulriple / price) / 100;
                count = count * 100;
                break;
            default:
                break;
        }

        countEdit.setText(PbSTD.IntToString(count));
    }

    /**
     * 按固定数量设置下单数量
     *
     * @param type
     */
    private void fillFixCount(int type) {
        // Presets in 万股 are multiplied by 10000, so 2 gives 20000.
        String countUnit = countKeyBoard.getFixCountUnit();
        int[] countList = countKeyBoard.getFixCountList();
        int countMultiple = 1;
        if (countUnit.equalsIgnoreCase("万股")) {
            countMultiple = 10000;
        }

        int count = 0;
        switch (type) {
            case 0:
                count = countList[0] * countMultiple;
                break;
            case 1:
                count = countList[1] * countMultiple;
                break;
            case 2:
                count = countList[2] * countMultiple;
                break;
            case 3:
                count = countList[3] * countMultiple;
                break;
            default:
                break;
        }

        countEdit.setText(PbSTD.IntToString(count));
    }

    /**
     * 显示预估金额弹窗，3秒后自动关闭
     *
     * @param cnt 数量
     */
    private void showPricePopupDelayed(int cnt) {
        // Needs a current code; market prices show no estimate.
        if (codeInfo == null) {
            return;
        }

        // The pending dismissal is removed, so the 3 s start again on every change.
        cancelDismissPopup();

        String orderPrice = getOrderPriceText(mMMLB);
        // The literal "市价" must match the market label getOrderPriceText returns.
        if ("市价".equalsIgnoreCase(orderPrice)) {
            //市价
            return;
        }
        float price = PbSTD.StringToValue(orderPrice);
        showPricePopup(cnt, price);
        // Removed by the next change or by dismissAllPopups before it runs.
        messageHandler.postDelayed(dismissPopupRunnable, 3000);
    }

    /**
     * Cancels a dismissal posted by showPricePopupDelayed.
     */
    private void cancelDismissPopup() {
        messageHandler.removeCallbacks(dismissPopupRunnable);
    }

    /**
     * 显示预估金额弹窗
     *
     * @param cnt
     * @param price
     */
    private void showPricePopup(int cnt, float price) {
        // Skipped while the activity has no window focus.
        if (getActivity() == null || !getActivity().hasWindowFocus()) {
            return;
        }

        // A visible popup is closed before its text changes.
        if (estimatePopup != null && estimatePopup.isShowing()) {
            estimatePopup.dismiss();
        }
        // The layout and text are built together, so feeText exists only after the first estimate.
        if (orderTypeLayout == null || feeText == null) {
            orderTypeLayout = new LinearLayout(mActivity);
            orderTypeLayout.setBackground(getResources().getDrawable(R.drawable.pb_jy_zq_order_price_pop));
            orderTypeLayout.setGravity(Gravity.CENTER);
            feeText = new TextView(mActivity);
            feeText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            feeText.setTextColor(Color.WHITE);
            feeText.setGravity(Gravity.CENTER);
            orderTypeLayout.addView(feeText);
        }
        feeText.setText(buildEstimateText(cnt, price));
        // The popup is created once and shown under the count field.
        if (estimatePopup == null) {
            estimatePopup = new PopupWindow(orderTypeLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            estimatePopup.setFocusable(false);
            estimatePopup.setOutsideTouchable(true);
            estimatePopup.setBackgroundDrawable(new BitmapDrawable());
            estimatePopup.showAsDropDown(countEdit);

        } else {
            if (!estimatePopup.isShowing()) {
                estimatePopup.showAsDropDown(countEdit);
            }
        }
    }

    /**
     * All three repo checks read bondsBackReverse.
     */
    private boolean isBondsBackReverse() {
        return bondsBackReverse;
    }

    private boolean isBondsBackReverseVol() {
        return bondsBackReverse;
    }

    private boolean isBondsBackReversePrice() {
        return bondsBackReverse;
    }

    /**
     * 生成预估金额文本
     *
     * @param cnt
     * @param price
     */
    private String buildEstimateText(int cnt, float price) {
        // Estimate is count times price; reverse repo uses VolUnit as the price.
        float currentPrice;
        // Without a name-table entry an empty item is used, with its default VolUnit.
        if (isBondsBackReverse()) {
            currentPrice = getNameTableItem().VolUnit * 1.0f;
        } else {
            currentPrice = price;
        }

        // 100 at 10.5 gives "预估：1,050.00元".
        DecimalFormat fmt1 = new DecimalFormat("#,###.00");
        String estimateText = "预估：";
        double amount = cnt * currentPrice;
        String amountText;
        if (amount != 0) {
            amountText = fmt1.format(amount);
            // The format drops the leading zero below 1, so 0.5 prints ".50" and gets "0" in
            // front.
            if (amount < 1.00000) {
                amountText = "0" + amountText;
            }
        } else {
            amountText = "0.00";
        }
        return estimateText + amountText + "元";
    }

    /**
     * 启动委托超时计时器，超时后关闭等待框，仍在请求中则发送超时消息
     */
    private void startWtTimeoutTimer() {
        // Any earlier timeout is cancelled before a new one starts.
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
        }
        autoRefreshTimer = null;

        // The wait is the configured order timeout in seconds, and the check runs on the handler
        // 500 ms later.
        autoRefreshTimer = new Timer();
        autoRefreshTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The activity may be gone by the time this runs.
                            if (getActivity() == null
                                    || getActivity().isFinishing() || getActivity().isDestroyed()) {
                                return;
                            }

                            dissmissProgress();
                            // A reply may have come during the 500 ms; only a still-busy state
                            // dispatches -2000 for the current cid.
                            if (!isRequestIdle) {
                                messageHandler.dispatchNetMsg(-2000, mOwner, mReceiver, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }, 500);
                }
            }
        }, PbTradeConfigJson.getInstance().getWtTimeout() * 1000);
    }

    protected void showProgress() {
        // Any old dialog is closed first, then the state is marked busy until a reply or the
        // timeout.
        dissmissProgress();
        isRequestIdle = false;
        if (progressDialog == null) {
            // The dialog belongs to the activity on top of PbActivityStack and cannot be cancelled
            // by the user.
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        // Each wait gets its own timeout.
        startWtTimeoutTimer();
    }

    /**
     * Cancels the timeout and throws the dialog away, so the next wait builds a new one.
     */
    protected void dissmissProgress() {
        //停止超时计时
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** Buy order kinds: plain, financed and buy-to-return ('0', 'g', 'a', 'c'). */
    private boolean isBuyDirection(char mmlb) {
        return !isSpecialOrderFlag(mmlb);
    }

    /**
     * No field or empty text both count as empty.
     */
    private boolean isCodeInputEmpty() {
        return codeAutoComplete == null || TextUtils.isEmpty(codeAutoComplete.getText());
    }

    /** The sell side defaults to the quantity held; a repo lend to the repo's default count. */
    private int getDefaultSellCount() {
        return bondsBackReverse ? getDefaultOrderCount() : getHoldQuantity();
    }

    /**
     * Preset sell shares use the quantity held.
     */
    private int getAvailableCount() {
        return getHoldQuantity();
    }

    /**
     * Shown as the max-sell count after a slot-6 reply outside the KR panel.
     */
    private int getDefaultKMSLCount() {
        return getDefaultOrderCount();
    }

    /** The buy side always starts from the default count; the sell side keeps the count given. */
    private boolean shouldUseDefaultCount() {
        return mIsBuyOrSellView;
    }

    /**
     * Picks the first account when any exist.
     */
    private void selectDefaultAccount() {
        if (gdzhList != null && !gdzhList.isEmpty()) {
            setAccountLabel(0);
        }
    }

    /** The name-table entry of the stock shown; an empty one when none is known. */
    private PbNameTableItem getNameTableItem() {
        PbNameTableItem item = null;
        if (codeInfo != null) {
            item = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
        }
        return item == null ? new PbNameTableItem() : item;
    }

    /**
     * Redraws the counts from buyCountArray.
     */
    private void refreshOrderView() {
        updateKMSLView(buyCountArray);
    }

    private void onPriceInputChanged() {
        refreshOrderView();
    }

    private void applyBuyCount(int count) {
        buyCountArray[0] = count;
        updateKMSLView(buyCountArray);
    }

    /** Writes the confirmed count back in plain form, or clears it when not positive. */
    private void onKeyboardInputFinished(int count) {
        countEdit.setText(count > 0 ? String.valueOf(count) : "");
    }

    /**
     * Account, default count and a funds request, answered by 6012.
     */
    private void refreshTradeInfo() {
        selectTradeAccount();
        refreshDefaultCount();
        requestMoney();
    }

    /**
     * Tick and count-step labels of the current code.
     */
    private void updateTradeViews() {
        updatePriceDecimals();
        updateDefaultCountViews();
    }

    /** After an order reply the buyable and sellable quantities are asked for again. */
    private void clearPendingOrder() {
        scheduleKMSLRequest(100);
    }

    /** Today's orders are shown in the cancellable list. */
    private void loadDrwtList() {
        refreshKcView();
    }

    /**
     * '1', 'h', 'b', 'd' and 'D' count as sell kinds; isBuyDirection is their negation.
     */
    private boolean isSpecialOrderFlag(char c) {
        switch (c) {
            case '1':
            case 'h':
            case 'b':
            case 'd':
            case 'D':
                return true;

            default:
                return false;
        }
    }

    /**
     * 检测topview左右滑动手势
     */
    class PbZqGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Horizontal flings longer than 100 dp step through the panels by setting the radios and
         * calling onCheckedChanged.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            float start_x = e1.getX();
            float stop_x = e2.getX();
            float start_y = e1.getY();
            float stop_y = e2.getY();
            // A positive fling_x means the finger moved left.
            float fling_x = start_x - stop_x;
            float fling_y = start_y - stop_y;
            // Measured in dp so the threshold is the same on every density.
            int fling_size = PbViewTools.px2dip(mActivity, Math.abs(fling_x));
            // Mostly vertical flings are ignored.
            if ((Math.abs(fling_y) < Math.abs(fling_x))) {
                if (fling_size > 100) {
                    PbLog.d("FILL:", velocityY + ":" + velocityX);
                    // Left: WD to ZX, ZX to ZS, ZS to KC, KC to CC and CC to WD; FZ and KR go to
                    // WD.
                    if (fling_x > 0) {
                        if (currentViewIndex == VIEW_WD) {
                            wdRadio.setChecked(false);
                            zxRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_zx_radio);
                        } else if (currentViewIndex == VIEW_CC) {
                            ccRadio.setChecked(false);
                            wdRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_wd_radio);
                        } else if (currentViewIndex == VIEW_KC) {
                            kcRadio.setChecked(false);
                            ccRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_cc_radio);

                        } else if (currentViewIndex == VIEW_ZS) {
                            zsRadio.setChecked(false);
                            kcRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_kc_radio);
                        } else if (currentViewIndex == VIEW_ZX) {
                            zxRadio.setChecked(false);
                            zsRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_zs_radio);
                        } else if (currentViewIndex == VIEW_FZ) {
                            ccRadio.setChecked(false);
                            wdRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_wd_radio);
                        } else if (currentViewIndex == VIEW_KR) {
                            ccRadio.setChecked(false);
                            wdRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_wd_radio);
                        }
                    } else {
                        // Right: WD to CC, CC to KC, KC to ZS, ZS to ZX and ZX to WD; FZ and KR go
                        // to KC.
                        if (currentViewIndex == VIEW_WD) {
                            wdRadio.setChecked(false);
                            ccRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_cc_radio);
                        } else if (currentViewIndex == VIEW_CC) {
                            ccRadio.setChecked(false);
                            kcRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_kc_radio);
                        } else if (currentViewIndex == VIEW_KC) {
                            kcRadio.setChecked(false);
                            zsRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_zs_radio);
                        } else if (currentViewIndex == VIEW_ZS) {
                            zsRadio.setChecked(false);
                            zxRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_zx_radio);
                        } else if (currentViewIndex == VIEW_ZX) {
                            zxRadio.setChecked(false);
                            wdRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_wd_radio);
                        } else if (currentViewIndex == VIEW_FZ) {
                            ccRadio.setChecked(false);
                            kcRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_kc_radio);
                        } else if (currentViewIndex == VIEW_KR) {
                            ccRadio.setChecked(false);
                            kcRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_kc_radio);
                        }
                    }
                }

            }
            return true;
        }


        /**
         * Scrolls are claimed so only flings change panels.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    }

    /**
     * Watches the code field: refilters the search list and drops the current security when its
     * code is edited.
     */
    class OptionTextWatcher implements TextWatcher {
        private EditText editTextView;//对应的文本框
        private TextView clearText;
        private String previousText;

        public OptionTextWatcher(EditText orderText, TextView clearView) {
            editTextView = orderText;
            clearText = clearView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Kept so afterTextChanged can tell whether the old text was the code.
            previousText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button shows only while there is text.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            // Every edit refilters the search list.
            filterSearchResults(editTextView.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The caret stays at the end for the custom keyboards.
            int length = editTextView.getText().length();
            //光标移动至文本尾部
            editTextView.setSelection(length);

            //合约名称被修改后清除当前选择的合约
            if ((previousText != null) && (!previousText.isEmpty()) && previousText.length() != editTextView.length()) {
                // Deleting one character from "600000" drops the current security everywhere,
                // global option included; a change of equal length, such as one code replacing
                // another, keeps it.
                if (codeInfo != null && stockRecord != null && codeInfo.ContractID != null && codeInfo.ContractID.equals(previousText)) {
                    codeInfo = null;
                    stockRecord = null;
                    PbGlobalData.getInstance().setCurrentOption(codeInfo);
                }
            }
        }
    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> codes, int reservId) {
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> arrayList, int reqNo) {
    }
}
