/*
 * Runs an order-entry screen: it loads the chosen contract's quote record, fills the price and
 * count fields from custom keyboards or quick-price labels, and sends orders, close-all, reverse
 * and cancel requests through PbJYDataManager. Replies and pushes come back on messageHandler or
 * the quote callbacks, which rewrite the shared fields stockRecord, firstJson, holdStockData and
 * fifthJson and then repaint the labels and the visible flipper page. A reply is tied to its
 * request by the number saved in requestCodes or mWTRequestCodeArray. initData must run before
 * initView, because the handler and the views index the arrays and trade records it allocates.
 * Three java.util.Timer objects run work off the main thread: the delayed can-buy query, the order
 * timeout and a single delayed holdings refresh.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGJSTrendFiveView;
import com.galrero.pbmobile.customui.PbGjsKCView;
import com.galrero.pbmobile.customui.PbGjsSelfView;
import com.galrero.pbmobile.customui.PbGoldHYPopWindow;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Order-entry fragment. All server and quote replies reach the UI through messageHandler, which
 * routes them by msg.what, moduleId, functionNo and the request numbers kept in requestCodes.
 *
 * Order-entry fragment. It keeps the price, count and code fields in step with custom keyboards
 * and refreshes quotes, positions and order holds from market pushes.
 *
 * Trade order screen. It keeps the selected contract's quote record, switches a one-child
 * ViewFlipper between the depth, holdings, KC, trend and self-selected pages, and maps the order
 * price label to an order mode for each market.
 *
 * This is the order-entry fragment. It tracks the selected contract, builds trend and deal lists
 * from quote ticks, and confirms up to three pending orders (平今, 平仓, 开仓) in one dialog.
 *
 * Order entry fragment: it derives prices by order mode, splits a closing order into three records
 * and sends orders in chunks.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    public static final String TAG = "PbGJSTradeOrderFragment";

    /**
     * Page indexes for the flipper. They equal Pb_GKQQ_PAGE_Wd through Pb_GKQQ_PAGE_ZX further
     * down, which are the constants switchView and showView compare against.
     */
    public static final int VIEW_WD = 0;
    public static final int VIEW_CC = 1;
    public static final int VIEW_KC = 2;
    public static final int VIEW_ZS = 3;
    public static final int VIEW_ZX = 4;

	/**
	 * Page index that switchView last moved to. It starts at VIEW_CC because initView puts
	 * holdView into the flipper first, and switchView ignores a request for the index it already
	 * holds.
	 */
	public int mViewSwitcherIndex = VIEW_CC;

    /**
     * clickType values that onClick passes to submitOrder: 100 comes from the order_buy_in_open
     * button and 101 from order_sell_in_open.
     */
    public final static int Btn_WT_BuyOpen	= 100;
    public final static int Btn_WT_SellOpen	= 101;

    /**
     * Radio states. Values 200 to 202 are stored in defaultCheckId from orderModeGroup, and 203 to
     * 205 in closeOrderType from deferredGroup. The private Pb_GKQQ_ constants below carry the
     * same numbers and are the ones onCheckedChanged writes.
     */
    public final static int Check_XHZd = 200;
    public final static int Check_XHBuy = 201;
    public final static int Check_XHSell = 202;
    public final static int Check_YQZD = 203;
    public final static int Check_YQKC = 204;
    public final static int Check_YQPC = 205;

    /**
     * All three names alias the value 0.
     */
    public final static int KP_KC = 0;
    public final static int KP_PC = KP_KC;
    public final static int KP_PJ = KP_KC;

    public final static int PC_WUCANGWEI = 0;
    public final static int PC_BUY = 1;
    public final static int PC_SELL = 2;
    public final static int PC_SUOCANG = 3;

    /**
     * TodayPast_IN_CC equals the offset 12 that updateOrderPriceBtn adds to holdDisplayMode when
     * the contract's hold rows carry both 742 flags.
     */
    public final static int BUY_IN_CC     = 1;
    public final static int SELL_IN_CC    = 2;
    public final static int ALL_IN_CC     = 3;
    public final static int NO_IN_CC      = 0;
    public final static int TodayPast_IN_CC = 12;

    /**
     * Values 0 to 2 are the orderMode values set by the btn_price_duishoujia, btn_price_zuixinjia
     * and btn_price_guadanjia keys in priceKeyListener.
     */
    public final static int PRICE_MODE_DSJ = 0;
    public final static int PRICE_MODE_ZXJ = 1;
    public final static int PRICE_MODE_GDJ = 2;

    public static final int SEARCH_POP_SCREEN_ITEM_COUNT = 5;

    // Internal message identifiers
    private static final int MSG_WHAT_REFRESH = 1;
    private static final int MSG_WHAT_QUERY = 2;
    private static final int MSG_WHAT_UPDATE = 4;
    private static final int MSG_WHAT_TIMER = 7;
    private static final int MSG_WHAT_SEARCH = 10;
    private static final int MSG_WHAT_CLEAR = 11;

    /**
     * 字符串常量
     */
    private static final String chaoYiTag = "超一";

    View inputPanel;
    View buttonLayout;
    LinearLayout contentLayout;
    ViewFlipper viewFlipper;

    /**
     * Order records that are reused between orders. QBPC and KJFS are filled by the close-all and
     * reverse flows. The three ZDWT records receive the parts that splitTradeRecord cuts an
     * automatic open/close order into, and those parts are what showConfirmDialog and submitOrder
     * send.
     */
    public PbTradeLocalRecord mTradeRecordQBPC;
    public PbTradeLocalRecord mTradeRecordKJFS;
    public PbTradeLocalRecord mTradeRecordZDWT;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public View mView;

    /**
     * FOK and FAK toggles set from the price keyboard. priceKeyListener keeps at most one of them
     * true, and setPriceEditContent clears both when the label maps to a market-price mode.
     */
    public boolean mbFok = false;
    public boolean mbFak = false;
    /**
     * Request numbers of the pieces of a split order that still wait for a 6021 reply. The handler
     * removes each number as its reply arrives and re-enables input when the list is empty.
     */
    public ArrayList<Integer> mWTRequestCodeArray;

    public ArrayList<String> mTradeWTBHArray;

    /**
     * Set by updateOrderPriceBtn from the 742 flag of the hold row at selectedIndex, and cleared
     * when no row for the contract is held.
     */
    private boolean isRefreshing = false;
    private Timer refreshTimer = null;

    /**
     * One-shot timer created by scheduleKMSLRequest. Each new schedule cancels the previous one
     * first, so only the most recent price edit leads to a can-buy query.
     */
    private Timer kmslTimer = null;

    /**
     * Order-timeout timer armed by showProgress and cancelled in onDestroy.
     */
    private Timer countdownTimer = null;

    /**
     * Summary of the current contract's hold rows, computed in updateOrderPriceBtn. 0 means no
     * row, 1 means only rows with field 112 equal to 0, 2 means only other rows, and 3 means both
     * kinds. It becomes 13 or 14 when one side mixes rows with 742 flags '1' and '2'.
     * updateHoldCountViews picks which labels to show from it.
     */
    private int holdDisplayMode = 0;
    /**
     * Started by startHoldTimer. Its first tick stops it, so it only ever fires once: a single
     * holdings and order refresh after a delay.
     */
    private Timer heartbeatTimer = null;
    private long lastClickTime = 0L;
    private int retryCount = 0;

    int searchListMax = 25;
    int searchListThreshold = 25 - 5;

    /**
     * Both are fixed at 802201 in initData and passed as the owner pair on every quote and trade
     * request.
     */
    private int accountIndexMain;
    private int accountIndexSub;

    private RadioButton buyRadio;
    private RadioButton sellRadio;
    private RadioButton wdRadio;
    private RadioButton ccRadio;
    private RadioButton autoRadio;
    private RadioGroup orderTypeGroup;
    private RadioGroup orderModeGroup;
    private ImageView arrowImage;
    private RadioGroup deferredGroup;
    private View entrustPanel;
    private View dealPanel;
    private View rightPanel;
    private View addAmountView;
    private View addPriceView;
    private View buyPanel;
    private TextView kyLabelText;
    private TextView availableAmountText;

    private EditText stopLossEditText;

    private EditText stopPriceInput;
    private EditText priceEdit;
    private EditText countEdit;
    private TextView buyOpenText;

    private View buyOpenView;

    private TextView lowerPriceView;

    private PbQHOrderCountKeyBoard countKeyBoard;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;

    private PbModuleObject moduleObject;
    /**
     * Set by submitOrder before the confirm dialog appears, so requestOrderFromInput sends the
     * same price text the user confirmed.
     */
    private String entrustPrice;               //委托价格
    /**
     * Quote of the selected contract. Null means no contract is chosen, and most price and order
     * paths return early in that case. Quote pushes replace it with a new record; they do not edit
     * the old one.
     */
    private PbStockRecord stockRecord = null;
    /**
     * Latest holdings object taken from the current trade data. firstJson is a clone of it, and
     * that clone is what the display code and the order code read.
     */
    private JSONObject holdStockData;
    private JSONObject cxwtData;
    private JSONObject drwtData;
    private JSONObject drcjData;
    /**
     * Clone of holdStockData made in updateChiCang. Row positions sent by the holdings view index
     * its data array.
     */
    private JSONArray drwtCdData;
    private JSONObject firstJson;
    private ArrayList<PbTradeZJRecord> zjRecords;
    private double lastPrice;

    /**
     * Reset to 0.0001 by refreshPriceStep and clearOptionViews, then overwritten with field 245 of
     * the matching row in the step list. Used by the price step buttons and by every 超一 price.
     */
    private float priceStep = 0.0001f;// 最小变动价位
    private int priceDecimals = 4;// 价格有效长度
    private int amountStep = 1;// 最小变动数量
    /**
     * -1 means the price field holds a typed number. 0 to 2 are set by the quick-price keys. Other
     * values come from the label tables in setPriceEditContent. getDirectionFlag treats 9 as a
     * special case.
     */
    private int orderMode = -1;// 下单模式
    private int timeoutSeconds = 15;
    private int refreshInterval = 1;

    /**
     * Set to false by showProgress while a request is out, and set back to true by the replies.
     * The timeout check in showProgress reports a problem only when it is still false.
     */
    private boolean isEnabled = true;
    /**
     * Adds one price step beyond the quick-price quote. setKeyBoardMode always clears it, so
     * callers that need to keep it must save and restore it around that call.
     */
    private boolean chaoYiMode = false;

    private int minQuantity = 1;
    private int maxQuantity = 1;
    private int offsetCount = 0;
    private int skipCount = 0;
    private char directionFlag;// 买卖方向
    private char offsetFlag;// 开平方向
    private TextView changeLabel;
    private TextView priceLabel;
    private TextView buyOpenLabel;
    private TextView amountLabel;
    private TextView zzcAmountText;
    private TextView askLabel;
    private TextView amountLabel2;
    private TextView availableLabel2;
    private TextView firstTextView;
    private TextView buyOpenCount;
    private TextView amountValueLabel;
    private TextView availableView;
    private TextView frozenView;
    private TextView addNumView;
    private TextView addNumAltView;
    private TextView codeText;
    private PbAutoScaleTextView nameText;
    private ImageView arrowImage2;
    /**
     * Derived in updateOrderPriceBtn from holdDisplayMode and, when a row is selected, from that
     * row's field 112.
     */
    private int priceTypeState = 0;
    private int orderModeIndex = 1;
    private int priceMode = 2;

    private String selectedCode;

    ArrayList<PbStockSearchDataItem> searchResults;
    ArrayList<PbStockSearchDataItem> filteredSearchResults;
    /**
     * Hold row chosen in selectOptionAt. Choosing the same row again resets it to -1.
     */
    private int selectedIndex = -1;

    /**
     * Becomes true at the end of initView. Until then updateKMSLView and updateHoldItemViews
     * return at once, because their views are not bound yet.
     */
    private boolean dataReady = false;
    private Dialog dialog;
    private PbQhMxView detailMxView;
    private PbGjsKCView kcView;
    private PbGJSTrendFiveView trendFiveView;
    private PbFFTrendFrameForTrade trendFrame;
    private PbGjsSelfView selfView;
    private ImageView fokIcon;

    private int[] selectionIndexes;
    private int[] tabIds;

    /**
     * Filled from trend replies and from quote pushes. getIPTrendData gives this same list object
     * to the trend frame, so the lists are cleared and refilled in place rather than replaced.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> cjListData;

    private PbAlertDialog alertDialog;
    private PbAlertDialog alertDialog2;

    private PbQqSJPopWindow popWindow;
    private PbGoldHYPopWindow goldPopWindow;
    private PbQhCCView holdView;
    private  PbCodeInfo lastOption;
    private int listPosition;

    /**
     * Tradable contracts from PbGoldConfigBean. listPosition indexes this list for the contract
     * chooser popup, and selectCodeInfoAt reads it by position.
     */
    private ArrayList<PbCodeInfo> codeInfoList;

    /**
     * For contracts that show orderModeGroup, 201 enables only the buy button and 202 enables only
     * the sell button.
     */
    private int defaultCheckId	= Check_XHBuy;

    /**
     * 203 sends an automatic order that is split into close and open parts, 204 always opens, and
     * 205 always closes. updateViewsForStock resets it to 203.
     */
    private int closeOrderType	= Check_YQZD;

    /**
     * Last label picked in the price-type popup. submitOrder sends it in place of the text 市价.
     */
    private String lastPriceType;

    /**
     * Paired by index with valueTextViews. There are only two slots, so loadZJRecords must not
     * produce more than two records.
     */
    private TextView[] labelTextViews;
    private TextView[] valueTextViews;

    /**
     * showView compares the target page with this value and updates it. The handler and the quote
     * callbacks use it to refresh only the page on screen.
     */
    private int currentTab = 1;         // 当前页签
    private int holdIndex = 0;

    /**
     * Contract that the quote subscription follows. subscribeQuotes sets it whenever it receives a
     * code, and clearing the name text in OptionTextWatcher sets it to null.
     */
    private PbCodeInfo currentCode2 = null;
    /**
     * Row count requested by requestTick.
     */
    int maxRows = 25;
    int defaultCount = 25 - 5;
	/**
	 * Request numbers by slot: 0 trend, 1 subscribe, 2 holdings, 3 ticks, 5 an unsplit order, 6 to
	 * 9 can-trade queries, 10 and 11 close-all orders, 12 cancel. Each slot keeps only its most
	 * recent number, so an older reply to the same slot no longer matches.
	 */
	private int[] requestCodes;
    /**
     * Can-trade quantities from the 6044 replies, stored by slot 6, 7, 8 and 9 in that order.
     * updateKMSLView shows them, and resetHoldDisplay sets them back to zero.
     */
    private int[] holdCounts;

    /**
     * Routes every reply and local event by msg.what. 10 and 1000 are request replies, 1002 is a
     * quote push, 1003 and 1004 report timeouts and status, 11 carries a price text, and the
     * 1000xx codes carry list positions.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {

            // A message without a bundle is dropped before any routing.
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            // preHandleMessage belongs to the base fragment. A false result ends handling here.
            if (!preHandleMessage(msg)) {
                return;
            }
            // Keys used for routing. moduleId 90000 carries quote replies and 90002 trade replies
            // in the branches below. requestNO is matched against the slots of requestCodes.
            int moduleId = data.getInt("moduleId");
            int reservId = data.getInt("reservId");
            int requestNo = data.getInt("requestNO");
            int functionNo = data.getInt("functionNO");
            JSONObject jData = (JSONObject) data.getSerializable("jData");
            // 交易回报只处理当前账号
            if (moduleId == 90002 && reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                // Trade replies for an account id other than the current one are ignored, so they
                // cannot change this screen.
                return;
            }

            String orderId = "";
            String resultMsg;
            switch (msg.what) {
                case 10: {
                    // No break follows this block, so after redrawing the holdings the handler
                    // continues into the 1000 case with the same bundle.
                    holdIndex = 0;
                    updateChiCang(true);
                }
                case 1000: {
                    // A 1000 reply without jData carries nothing to read.
                    if (jData == null) {
                        return;
                    }
                    // Field 1 of the reply is read as the result code. A negative value marks a
                    // failed order in the 6021 branches.
                    int resultCode = PbSTD.StringToInt(jData.getAsString("1"));
                    if (moduleId == 90000) {
                        if (requestCodes[0] == requestNo && functionNo == 11) {// 分时数据
                            // Trend reply to requestTrendQuery. The parsed list replaces the
                            // contents of trendRecords in place, so the trend frame that holds the
                            // same list sees the new data.
                            ArrayList<PbTrendRecord> tempTrendRecords = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                            if (tempTrendRecords != null) {
                                trendRecords.clear();
                                trendRecords.addAll(tempTrendRecords);
                            }

                            if (currentTab == Pb_GKQQ_PAGE_ZS) {
                                trendFrame.updateAllView();
                            }
                        } else if (requestCodes[3] == requestNo && functionNo == 12) {// 明细
                            // Tick reply to requestTick. The parsed list replaces the contents of
                            // dealRecords in place.
                            ArrayList<PbDealRecord> tempDealRecords = PbHQDataManager.getInstance().parseHQDetailData(jData);
                            if (tempDealRecords != null) {
                                dealRecords.clear();
                                dealRecords.addAll(tempDealRecords);
                            }
                        }
                    } else if (moduleId == 90002) {
                        if (functionNo == 6012) {
                            // A 6012 reply refreshes the money fields from the trade data and
                            // redraws the asset labels.
                            updateZJData();
                            updateHoldItemViews();
                        } else if (requestCodes[2] == requestNo && functionNo == 6014) {
                            // Holdings reply to requestHoldStock. It reloads the holdings,
                            // resubscribes quotes for every held contract, redraws the holdings
                            // list and recomputes the total-asset label.
                            holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
                            subscribeQuotes(null, null);
                            updateChiCang(true);
                            updateFloatProfit();
                        } else if (functionNo == 6044) {//查询可买数量
                            JSONArray jArray;
                            // Only the first data row is read, and its field 250 must be an
                            // integer string, because Integer.valueOf parses it.
                            jArray = (JSONArray) jData.get("data");
                            if (jArray != null && jArray.size() > 0) {
                                JSONObject jObj = (JSONObject) jArray.get(0);
                                if (requestCodes[6] == requestNo) {
                                    holdCounts[0] = Integer.valueOf(jObj.getAsString("250"));
                                } else if (requestCodes[7] == requestNo) {
                                    holdCounts[1] = Integer.valueOf(jObj.getAsString("250"));
                                } else if (requestCodes[8] == requestNo) {
                                    holdCounts[2] = Integer.valueOf(jObj.getAsString("250"));
                                } else if (requestCodes[9] == requestNo) {
                                    holdCounts[3] = Integer.valueOf(jObj.getAsString("250"));
                                }
                                // Both label sets redraw after every slot that answers, so one
                                // side's count can appear before the other side's reply arrives.
                                updateKMSLView(holdCounts);
                                updateHoldCountViews();
                            }
                        } else if (functionNo == 6021
                                && (requestNo == requestCodes[5] || requestNo == requestCodes[10] || requestNo == requestCodes[11])) {
                            // 添加委托
                            isEnabled = true;
                            // Unsplit orders store their number in slot 5, and close-all orders in
                            // slot 10 or 11. Input is re-enabled on this single reply.
                            dissmissProgress();
                            if (resultCode < 0) {
                                resultMsg = getEntrustErrorMsg(jData);
                                showAlertDialog("委托", resultMsg);
                            } else {
                                // On success the day's deals and orders are requested again, and
                                // field 65 of the first data row is shown as the order number.
                                // With no data rows the toast shows an empty number.
                                requestDRCJ();
                                requestDRWT();
                                JSONArray jArray = (JSONArray) jData.get("data");
                                if (jArray != null && jArray.size() > 0) {
                                    JSONObject jObj = (JSONObject) jArray.get(0);
                                    if (jObj != null) {
                                        orderId = jObj.getAsString("65");
                                    }
                                }
                                resultMsg = String.format("委托编号：%s", orderId);

                                Toast.makeText(mActivity, resultMsg, Toast.LENGTH_SHORT).show();
                            }
                        } else if (functionNo == 6021) {
                            // Pieces of a split order. A reply whose number is not in the pending
                            // list is ignored.
                            if (mWTRequestCodeArray.size() <= 0 || !mWTRequestCodeArray.contains(requestNo)) {
                                return;
                            }
                            // The cast to Integer makes remove drop the element by value instead
                            // of by index; with an int argument it would remove by position.
                            mWTRequestCodeArray.remove((Integer) requestNo);
                            // Input unlocks only after the last piece has answered, but the
                            // spinner closes on every piece.
                            if (mWTRequestCodeArray.size() == 0) {
                                isEnabled = true;
                            }
                            dissmissProgress();
                            if (resultCode < 0) {
                                resultMsg = getEntrustErrorMsg(jData);
                                showAlertDialog("委托", resultMsg);
                            } else {
                                requestDRWT();
                                JSONArray jArray = (JSONArray) jData.get("data");
                                if (jArray != null && jArray.size() > 0) {
                                    resultMsg = String.format("委托编号：%s",
                                            ((JSONObject) jArray.get(0)).getAsString("65"));
                                    Toast.makeText(mActivity, resultMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (functionNo == 6019) {
                            // A 6019 reply reloads both order lists and then asks for holdings and
                            // money again.
                            isEnabled = true;
                            dissmissProgress();
                            drwtCdData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                            drwtData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                            requestHoldStock(null, null);
                            requestMoneyInfo();
                            if (currentTab == Pb_GKQQ_PAGE_KC) {
                                refreshKCView();
                            }
                        } else if (functionNo == 6022) {
                            isEnabled = true;
                            dissmissProgress();
                            // The text from field 2 is shown only when the cancel fails; success
                            // shows a fixed text. In both cases the order list is requested again
                            // 1500 ms later.
                            resultMsg = getEntrustErrorMsg(jData);
                            if (resultCode < 0) {
                                Toast.makeText(mActivity, resultMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                            }
                            // 刷新当前委托
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestDRWT();
                                }
                            }, 1500L);
                        }
                    }

                    break;
                }
                case 11: {
                    // msg.obj carries a price text. It replaces the field, leaves any quick-price
                    // mode, clears the shown counts and queues a new can-buy query.
                    String sjlx = (String) msg.obj;
                    if (stockRecord != null && !TextUtils.isEmpty(sjlx)) {
                        priceEdit.setText(sjlx);
                        orderMode = -1;
                        setKeyBoardMode(-1);
                        resetHoldDisplay();
                        scheduleKMSLRequest(100L);
                    }
                    break;
                }
                case 504: {//退出登录
                    // Session timeout. The dialog cannot be dismissed. Confirming drops the popup
                    // and the keyboards and runs UI command 802002.
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("在线时间超时，请重新登录")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popWindow = null;
                                    priceKeyBoard = null;
                                    countKeyBoard = null;
                                    digitKeyBoard = null;
                                    zmKeyBoard = null;
                                    Intent intent = new Intent();
                                    intent.putExtra("pageId", 802002);
                                    PbUICommand command = new PbUICommand(802002, mActivity, intent, true);
                                    PbUIManager.getInstance().execUICommand(command);
                                }
                            }).show();
                    break;
                }
                case 1002: {
                    // Quote push delivered as a message. Nothing is drawn until trade data exists.
                    if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
                        return;
                    }
                    if (moduleId == 90000) {
                        if (currentTab == Pb_GKQQ_PAGE_ZX && selfView != null) {
                            selfView.updateData();
                        }
                        PbStockRecord record = new PbStockRecord();
                        // With no subscribed contract, only the holdings list is redrawn.
                        if (currentCode2 == null) {
                            updateChiCang(false);
                            break;
                        }
                        // When the read succeeds, stockRecord is replaced, the local trend and
                        // deal lists are extended from the same record, and the views are
                        // repainted.
                        if (PbHQDataManager.getInstance().getHQData(record, currentCode2.MarketID,
                                currentCode2.ContractID, currentCode2.GroupFlag)) {
                            stockRecord = record;
                            readStockFields();
                            setOptionDataForTLine(record, true);
                            setOptionDataForDeal(record, true);
                            if (currentTab == Pb_GKQQ_PAGE_ZS && trendFrame != null) {
                                trendFrame.updateData(stockRecord, null);
                                trendFrame.updateAllView();
                            }
                            // 更新界面显示
                            updateHQView("", false, true);
                            updateTrendFive();
                            updateChiCang(false);
                        }
                    }
                    break;
                }
                case 1003: {
                    msg.getData();
                    Bundle bundle = msg.getData();
                    // The bundle was already checked at the top, so this path always reads jData.
                    if (bundle == null && moduleId == 90002) {
                        showAlertDialog("提示", "发送数据超时");
                        return;
                    }
                    JSONObject json = (JSONObject) bundle.getSerializable("jData");
                    resultMsg = null;
                    if (json != null) {
                        // The message shown is field 2 of jData. When it is null or empty, 发送数据超时
                        // is shown instead.
                        resultMsg = json.getAsString("2");
                    }
                    resultMsg = (resultMsg == null || resultMsg.isEmpty()) ? "发送数据超时" : resultMsg;
                    showAlertDialog("提示", resultMsg);
                    break;
                }
                case 1004: {
                    msg.getData();
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    // status comes from the outer bundle. For the quote module, status 20
                    // resubscribes and requests ticks and trend data again, then handling stops.
                    int status = data.getInt("status");
                    if (moduleId == 90000) {
                        if (status == 20) {
                            subscribeQuotes(currentCode2, null);
                            requestTick();
                            requestTrendQuery();
                        }
                        return;
                    }
                    // For other modules, a message without jData ends here with no dialog,
                    // whatever the status checks find. Otherwise field 2 is shown.
                    JSONObject jData2 = (JSONObject) bundle.getSerializable("jData");
                    if (jData2 == null) {
                        bundle.getInt("reservId", 0);
                        int statusReq = bundle.getInt("status", 0);
                        if (bundle.getInt("moduleId", 0) != 90002) {
                            return;
                        }
                        if (statusReq != -1 && statusReq != -2) {
                            return;
                        }
                        if (moduleObject != null) {
                            return;
                        }
                        return;
                    }
                    resultMsg = jData2.getAsString("2");
                    showAlertDialog("提示", resultMsg);
                    break;
                }
                // From here on each case receives a list position, in msg.arg1 or, for 100032, in
                // the bundle's pos key, and passes it to the matching select, close, reverse or
                // cancel method.
                case 100000: {
                    int index = msg.arg1;
                    selectOptionAt(index);
                    break;
                }
                case 100001: {
                    int index = msg.arg1;
                    confirmClosePosition(msg);
                    break;
                }
                case 100002: {
                    int index = msg.arg1;
                    confirmReversePosition(msg);
                    break;
                }
                case 100003: {//对应代码输入
                    // Selects a contract automatically only when the search list has exactly one
                    // entry and the typed text equals its name, extcode, code or jianpin, ignoring
                    // case.
                    if (searchResults.size() == 1) {
                        PbStockSearchDataItem item = searchResults.get(0);
                        String curKey = codeText.getText().toString();
                        if (curKey.equalsIgnoreCase(item.name)
                                || curKey.equalsIgnoreCase(item.extcode)
                                || curKey.equalsIgnoreCase(item.code)
                                || curKey.equalsIgnoreCase(item.jianpin)) {
                            procAutoSetSearchResult(item);
                        }
                    }
                    break;
                }
                case 100010: {
                    // A price type was picked in the popup. An empty choice goes back to the saved
                    // default mode and 超一 setting, so sKjbjTypesSH must have an entry at that
                    // saved index.
                    setKeyBoardMode(-1);
                    String sjlx = msg.getData().getString("sjlx");
                    if (sjlx.isEmpty()) {
                        // 未选价格类型时使用设置中的默认下单方式
                        orderMode = PbPreferenceEngine.getInstance()
                                .getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
                        chaoYiMode = PbPreferenceEngine.getInstance()
                                .getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
                        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
                    } else {
                        setPriceEditContent(sjlx);
                        lastPriceType = sjlx;
                    }
                    updateOrderPriceBtn();
                    resetHoldDisplay();
                    scheduleKMSLRequest(100L);
                    break;
                }
                case 100011: {
                    int index = msg.arg1;
                    cancelOrder(index);
                    break;
                }
                case 100020: {
                    int index = msg.arg1;
                    selectSelfStockOption(index);
                    break;
                }
                case 100032: {
                    int pos = data.getInt("pos");
                    selectCodeInfoAt(pos);
                    break;
                }
                default:
                    break;
            }
        }
    };
    LinearLayout mLayoutContent;
    private PbGjsSelfView mSelfView;

    /**字母键盘*/
    private PbStockZMKeyBoard mZmKeyBoard;

    /***价格键盘*/
    private PbQQCodePriceKeyBoard mPriceKeyBoard;

    /***数字键盘*/
    private PbStockDigitKeyBoard mDigitKeyBoard;

    /***数量键盘*/
    private PbQHOrderCountKeyBoard mCountKeyBoard;
    ViewFlipper mViewFlipper;
    private View priceButton;

    private long mHoldRefreshInterval = 0;

    private PbQqSJPopWindow mPopWindow;

    private int mOrderMode = -1;

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> codes, int reservId) {
        if(messageHandler!=null)
        {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> codes, int reservId) {
        if(messageHandler!=null)
        {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codes, int reservId, int topic, int submode, JSONObject data) {
        if(codes == null)
            return;

        if(messageHandler!=null)
        {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {

                    if(PbJYDataManager.getInstance().getCurrentTradeData() == null)
                        return;

                    if(currentTab==Pb_GKQQ_PAGE_ZX && selfView != null)
                    {
                        selfView.updateData();
                    }

                    // A fresh record is filled for each push, so a failed read leaves stockRecord
                    // as it was.
                    PbStockRecord hqData = new PbStockRecord();

                    if(currentCode2 != null)
                    {
                        boolean bGetData = PbHQDataManager.getInstance().getHQData(hqData
                                , currentCode2.MarketID
                                , currentCode2.ContractID
                                , currentCode2.GroupFlag);

                        if (bGetData)
                        {
                            stockRecord = hqData;
                            readStockFields();

                            updateHQView("", false, true);

                            updateTrendFive();
                            updateChiCang(false);
                        }
                    }
                    else
                    {
                        updateChiCang(false);
                    }

                    // After the quote refresh, each pending order in DRWT_CD is compared with the
                    // pushed codes.
                    updateFloatProfit();

                    PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    JSONArray cdArray = currentTradeData.GetDRWT_CD();

                    if(cdArray == null)
                        return;

                    boolean bReturn = false; //默认不直接返回，继续

                    /*遍历委托，查找本次推送中包含的合约*/
                    for(int i=0; i<cdArray.size(); i++)
                    {
                        JSONObject jsonObjectOrder = (JSONObject)cdArray.get(i);
                        String marketID  = jsonObjectOrder.getAsString("54");
                        String pbContractID = jsonObjectOrder.getAsString("63");

                        StringBuffer hqContractIDBuffer = new StringBuffer();

                        // Converts the order's trade market and code into the quote form, so they
                        // can be compared with the pushed PbCodeInfo entries.
                        int resultMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketID, pbContractID, hqContractIDBuffer, null);
                        // The pushed list is walked from the end so that removing an entry does
                        // not shift the entries still to be visited.
                        for (int j=codes.size()-1;j>=0;j--)
                        {
                            PbCodeInfo codeInfo = codes.get(j);
                            if(codeInfo == null)
                                continue;
                            if(codeInfo.MarketID == resultMarketID && codeInfo.ContractID.equalsIgnoreCase(hqContractIDBuffer.toString()))
                            {
                                PbStockRecord stkSplit = new PbStockRecord();
                                boolean ret = PbHQDataManager.getInstance().getHQData(stkSplit,(short)resultMarketID,hqContractIDBuffer.toString(),0);
                                if(ret == true)
                                {
                                    // The first order that gets a positive delay from
                                    // calcRequestDelay arms startHoldTimer with that delay and
                                    // ends the whole scan.
                                    long refreshInterval = calcRequestDelay(jsonObjectOrder, stkSplit);
                                    if(refreshInterval > 0)
                                    {
                                        mHoldRefreshInterval = refreshInterval;
                                        holdRefreshInterval = refreshInterval;
                                        startHoldTimer();
                                        bReturn = true;
                                        break;
                                    }
                                }
                                // A matched code that produced no delay is removed from the
                                // caller's list, so later orders on the same contract no longer
                                // match it.
                                codes.remove(j);
                                break;
                            }
                        }
                        if(bReturn == true)
                            return;
                    }
                }
            });
        }
    }

    @Override
    public void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject data) {
        if(messageHandler!=null)
        {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * A single listener serves both the price keyboard and the count keyboard, told apart by
     * button id. Every price change ends quick-price mode and queues a can-buy query 100 ms later,
     * so the shown counts follow the new price.
     */
    private View.OnClickListener priceKeyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if(id == R.id.btn_price_1 || id == R.id.btn_price_2 || id == R.id.btn_price_3
                || id == R.id.btn_price_4 || id == R.id.btn_price_5 || id == R.id.btn_price_6
                || id == R.id.btn_price_7 || id == R.id.btn_price_8 || id == R.id.btn_price_9
                || id == R.id.btn_price_0)
            {
                String key = ((Button) v).getText().toString();

                // When the field is empty, or holds a quick-price label (orderMode is not -1, or
                // the 超一 mode is set), a key press starts a new number instead of appending to the
                // label text.
                if (priceEdit.getText().length() == 0 || orderMode != -1 || chaoYiMode)
                {
                    priceEdit.setText(key);
                }
                else
                {
                    if (key != null)
                    {
                        key = priceEdit.getText().toString() + key;
                        priceEdit.setText(key);
                    }
                }

                // Any typed price key leaves quick-price mode, relabels the order as a limit
                // order, resets the popup selection and re-enables the price step buttons.
                setKeyBoardMode(-1);
                mOrderMode = -1;
                changeLabel.setText(mActivity.getResources().getString(R.string.IDS_QHXianJiaWeitTuo));
                if (popWindow != null)
                {
                    popWindow.setCurrentSelected(0);
                    if (popWindow.isShowing())
                    {
                        popWindow.dismiss();
                    }
                }
                buyPanel.setEnabled(true);
                addPriceView.setEnabled(true);
                updateOrderPriceBtn();
                resetHoldDisplay();
                scheduleKMSLRequest(100);
            }
            else if(id == R.id.btn_count_1 || id == R.id.btn_count_2 || id == R.id.btn_count_3
                    || id == R.id.btn_count_4 || id == R.id.btn_count_5 || id == R.id.btn_count_6
                    || id == R.id.btn_count_7 || id == R.id.btn_count_8 || id == R.id.btn_count_9
                    || id == R.id.btn_count_0 || id == R.id.btn_count_00)
            {


                // Count keys always append, since the count field never holds a label.
                String key = ((Button) v).getText().toString();

                if (key != null)
                {
                    key = countEdit.getText().toString() + key;
                    countEdit.setText(key);
                }

            }
            else if(id == R.id.btn_price_point)
            {
                String key = ((Button) v).getText().toString();

                // The decimal point follows the same rule as the digits: pressed while a
                // quick-price label is shown, it starts a new text holding only the point.
                if (priceEdit.getText().length() == 0 || orderMode != -1 || chaoYiMode)
                {
                    priceEdit.setText(key);
                }
                else
                {
                    if (key != null)
                    {
                        key = priceEdit.getText().toString() + key;
                        priceEdit.setText(key);
                    }
                }

                setKeyBoardMode(-1);
                mOrderMode = -1;
                updateOrderPriceBtn();
                resetHoldDisplay();
                scheduleKMSLRequest(100);
            }
            else if(id == R.id.btn_price_clear)
            {
                // Clearing the price also ends quick-price mode and blanks the shown counts.
                priceEdit.setText("");
                mOrderMode = -1;
                setKeyBoardMode(-1);
                updateOrderPriceBtn();
                resetHoldDisplay();
                scheduleKMSLRequest(100);
            }

            else if(id == R.id.btn_count_clear)
            {
                countEdit.setText("");
            }

            else if(id == R.id.btn_price_del)
            {
                // Backspace removes one character only from a typed price. A quick-price or 超一
                // label is cleared whole.
                if ((orderMode == -1) && ( ! chaoYiMode ) )
                {
                    if(priceEdit.getText().length() > 0)
                    {
                        String str = priceEdit.getText().toString();
                        str = str.substring(0, str.length()-1);
                        priceEdit.setText(str);
                    }
                }
                else
                {
                    priceEdit.setText("");
                }

                setKeyBoardMode(-1);
                mOrderMode = -1;
                updateOrderPriceBtn();
                resetHoldDisplay();
                scheduleKMSLRequest(100);
            }

            else if(id == R.id.btn_count_del)
            {
                if(countEdit.getText().length() > 0)
                {
                    String str = countEdit.getText().toString();
                    str = str.substring(0, str.length()-1);
                    countEdit.setText(str);
                }
            }

            else if(id == R.id.btn_price_wc)
            {
                // The 完成 keys only close their keyboard; the field text stays as typed.
                priceKeyBoard.dismiss();
            }

            else if(id == R.id.btn_count_wc)
            {
                countKeyBoard.dismiss();
            }

            else if(id == R.id.btn_count_first)
            {
                // The four preset count keys read from the app preference set, with defaults 5,
                // 10, 15 and 20.
                String str = String.valueOf(PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_gjs", 5));
                if(str != null)
                {
                    countEdit.setText(str);
                }
            }

            else if(id == R.id.btn_count_second)
            {
                String str = String.valueOf(PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_gjs", 10));
                if(str != null)
                {
                    countEdit.setText(str);
                }
            }
            else if(id == R.id.btn_count_third)
            {
                String str = String.valueOf(PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_gjs", 15));
                if(str != null)
                {
                    countEdit.setText(str);
                }
            }
            else if(id == R.id.btn_count_fourth)
            {
                String str = String.valueOf(PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_gjs", 20));
                if(str != null)
                {
                    countEdit.setText(str);
                }
            }
            else if(id == R.id.btn_price_duishoujia)
            {
                // Quick-price keys. Each one sets orderMode to 0, 1 or 2 and shows the matching
                // label from sKjbjTypesSH.
                setKeyBoardMode(0);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[0]);

                updateOrderPriceBtn();
                resetHoldDisplay();
                scheduleKMSLRequest(100);
            }
            else if(id == R.id.btn_price_zuixinjia)
            {
                setKeyBoardMode(1);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[1]);

                updateOrderPriceBtn();
                resetHoldDisplay();
                scheduleKMSLRequest(100);
            }
            else if(id == R.id.btn_price_guadanjia)
            {
                setKeyBoardMode(2);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[2]);

                updateOrderPriceBtn();
                resetHoldDisplay();
                scheduleKMSLRequest(100);
            }

            else if(id == R.id.btn_price_chaojia)
            {
                // Only works when the price keyboard allows 超一. It indexes sKjbjTypesSH with
                // orderMode, so a quick-price mode from 0 to 2 must already be active. At -1 the
                // lookup throws.
                if( priceKeyBoard.getChaoYiEnable()){

                    if(!chaoYiMode) {
                        chaoYiMode = true;
                    }
                    setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
                    updateOrderPriceBtn();
                    resetHoldDisplay();
                    scheduleKMSLRequest(100);
                }
            }

            else if(id == R.id.pb_key_fok)
            {
                // FOK and FAK are toggles that exclude each other: switching one on switches the
                // other off and updates both the icon and the keyboard.
                if(mbFok){
                    mbFok = false;
                }else{
                    mbFok = true;
                    mbFak = false;

                    setFakChecked(mbFak);
                }
                setFokChecked(mbFok);
            }
            else if(id == R.id.pb_key_fak)
            {
                if(mbFak){
                    mbFak = false;
                }else{
                    mbFak = true;
                    mbFok = false;
                    setFokChecked(mbFok);
                }
                setFakChecked(mbFak);
            }
        }
    };

    /**
     * Serves the digit and letter keyboards that edit codeText. Every key appends its label,
     * including the multi-digit prefix keys, and an empty field simply takes the label.
     */
    private View.OnClickListener digitKeyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if(id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2
                    || id == R.id.btn_digit_3 || id == R.id.btn_digit_4 || id == R.id.btn_digit_5
                    || id == R.id.btn_digit_6 || id == R.id.btn_digit_7 || id == R.id.btn_digit_8
                    || id == R.id.btn_digit_9)
            {
                String key = ((TextView) v).getText().toString();

                if (codeText.getText().length() == 0)
                {
                    codeText.setText(key);
                }
                else
                {
                    if (key != null)
                    {
                        key = codeText.getText().toString() + key;
                        codeText.setText(key);
                    }
                }
            }
            else if(id == R.id.btn_digit_600 || id == R.id.btn_digit_601 || id == R.id.btn_digit_000
                    || id == R.id.btn_digit_002 || id == R.id.btn_digit_300)
            {

                String key = ((Button) v).getText().toString();

                if (codeText.getText().length() == 0)
                {
                    codeText.setText(key);
                }
                else
                {
                    if (key != null)
                    {
                        key = codeText.getText().toString() + key;
                        codeText.setText(key);
                    }
                }
            }
            else if(id == R.id.btn_digit_confirm)
            {
                // The confirm and ABC keys only close the digit keyboard; no search runs from
                // here.
                mDigitKeyBoard.dismiss();
            }
            else if(id == R.id.btn_digit_back)
            {
                //返回键不做处理
            }
            else if(id == R.id.btn_digit_ABC)
            {
                mDigitKeyBoard.dismiss();
            }
            else if(id == R.id.btn_digit_clear)
            {
                // Clear empties the code field only when it has text, so an empty field raises no
                // text change.
                if(codeText.getText().length() > 0)
                {
                    codeText.setText("");
                }
            }
            else if(id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d || id == R.id.btn_zm_e || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g || id == R.id.btn_zm_h || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p || id == R.id.btn_zm_q || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s || id == R.id.btn_zm_t || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y || id == R.id.btn_zm_z)
            {

                String key = ((Button) v).getText().toString();

                if (codeText.getText().length() == 0)
                {
                    codeText.setText(key);
                }
                else
                {
                    if (key != null)
                    {
                        key = codeText.getText().toString() + key;
                        codeText.setText(key);
                    }
                }
            }
            else if(id == R.id.btn_zm_space)
            {
                String key = ((Button) v).getText().toString();

                if (codeText.getText().length() == 0)
                {
                    codeText.setText(key);
                }
                else
                {
                    if (key != null)
                    {
                        key = codeText.getText().toString() + key;
                        codeText.setText(key);
                    }
                }
            }
            else if(id == R.id.btn_zm_123)
            {
                mZmKeyBoard.dismiss();
            }
            else if(id == R.id.btn_zm_confirm)
            {
                mZmKeyBoard.dismiss();
            }
        }
    };
    private TextView sellOpenText;
    private RadioButton marketRadio;
    private View contentView;
    private TextView totalAssetLabel;
    private JSONObject fifthJson;

    private ImageView closeOptionView;

    private TextView carriedLabel;

    /**
     * Keeps the cursor at the end after every change, so text the custom keyboards append always
     * lands after the existing text.
     */
    class TradeTextWatcher implements TextWatcher {

        private EditText editText;
        private TextView hintAreaTextView;

        public TradeTextWatcher(EditText editText, TextView tv) {
            this.editText = editText;
            hintAreaTextView = tv;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Moving the selection does not change the text, so this call does not start another
            // round of change events.
            int textLength = editText.getText().length();
            editText.setSelection(textLength);
        }
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.MarketID = bundle.getShort("STOCK_MARKET");
            codeInfo.ContractID = bundle.getString("STOCK_CODE");
            // The contract from the arguments becomes the current option only when both market and
            // code are present. For isStockSHGoldXH contracts the mmlb flag, true by default,
            // chooses buy (201) or sell (202).
            if (codeInfo.MarketID != 0 && codeInfo.ContractID != null) {
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
                boolean mmlb = bundle.getBoolean("mmlb", true);
                PbNameTableItem stock = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
                if ((stock != null) && PbDataTools.isStockSHGoldXH(stock.MarketID, stock.GroupFlag)) {
                    defaultCheckId = mmlb ? 201 : 202;
                }
            }
        }

        // Twenty request slots, all zero until a request stores its number in one.
        requestCodes = new int[20];

        mWTRequestCodeArray = new ArrayList<Integer>();

        holdCounts = new int[4];
        holdStockData = new JSONObject();
        firstJson = new JSONObject();
        fifthJson = new JSONObject();
        drwtCdData = new JSONArray();
        accountIndexMain = 802201;
        accountIndexSub = 802201;
        // Looks up the trade module by name. selfUpdate later calls its mModuleObj.
        moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        trendRecords = new ArrayList<PbTrendRecord>();
        dealRecords = new ArrayList<PbDealRecord>();


        mPagerId = 802201;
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
        mTradeWTBHArray = new ArrayList<String>();

        cjListData = new ArrayList<>();

        // Step used by the count plus and minus buttons, read once here.
        amountStep = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DefaultOrderCount_AddNum_GJS", 1);

        // The money labels are fixed when the screen is created; loadZJRecords runs only here.
        loadZJRecords();

        loadCodeInfoList();

        // Called after all fields of this class have been set.
        super.initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data) {
        if (messageHandler != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View initView() {
        // Binds the views, builds the contract search lists and puts the first page into the
        // flipper. It needs current trade data, because it reads the step list from it.
        mView = mActivity.getLayoutInflater().inflate(R.layout.pb_jy_gjs_order_frag, null);
        View rootView = mView;

        codeText = (TextView) rootView.findViewById(R.id.gjs_jy_option_choose);
        codeText.setOnClickListener(this);
        nameText = (PbAutoScaleTextView) rootView.findViewById(R.id.gjs_jy_tv_stock_name);

        orderTypeGroup = (RadioGroup) rootView.findViewById(R.id.pb_gjs_xd_viewchoose);
        orderTypeGroup.setOnCheckedChangeListener(this);

        arrowImage = (ImageView) rootView.findViewById(R.id.zq_jy_iv_hq_detail);
        arrowImage.setOnClickListener(this);


        contentLayout = (LinearLayout) rootView.findViewById(R.id.qq_jy_up);
        searchResults = new ArrayList<PbStockSearchDataItem>();
        filteredSearchResults = new ArrayList<PbStockSearchDataItem>();

        // A search item is kept only when its trade code and market appear together in a row of
        // the step list. An empty step list leaves filteredSearchResults empty.
        ArrayList<PbStockSearchDataItem> dataList = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("8");
        JSONObject tempJson = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();
        JSONArray jArray = (JSONArray) tempJson.get("data");
        if (jArray != null && !jArray.isEmpty()) {
            for (int i = 0; i < dataList.size(); i++) {
                PbStockSearchDataItem item = dataList.get(i);
                String stockcode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(item.code, item.extcode, item.market);
                PbJYDataManager.getInstance().getCurrentTradeData();
                String stockMarket = PbTradeData.GetTradeMarketFromHQMarket(item.market, 0);

                for (int j = 0; j < jArray.size(); j++) {
                    JSONObject jsonObject = (JSONObject) jArray.get(j);
                    String codes = jsonObject.getAsString("54");
                    if (stockcode.equalsIgnoreCase(jsonObject.getAsString("63")) && stockMarket.equalsIgnoreCase(codes)) {
                        filteredSearchResults.add(item);
                        break;
                    }
                }
            }
        }

        new PbFastSearchAdapter(mActivity, searchResults, filteredSearchResults, messageHandler);
        getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);
        closeOptionView = (ImageView) rootView.findViewById(R.id.gjs_option_clear);
        closeOptionView.setOnClickListener(this);

        buyPanel = rootView.findViewById(R.id.qq_reduceprice);
        buyPanel.setOnClickListener(this);

        addPriceView = rootView.findViewById(R.id.qq_addprice);
        addPriceView.setOnClickListener(this);

        addAmountView = rootView.findViewById(R.id.qq_addamount);
        addAmountView.setOnClickListener(this);

        entrustPanel = rootView.findViewById(R.id.qq_reduceamount);
        entrustPanel.setOnClickListener(this);

        priceLabel = (TextView) rootView.findViewById(R.id.zqdownmin);
        askLabel = (TextView) rootView.findViewById(R.id.zqupmin);
        changeLabel = (TextView) rootView.findViewById(R.id.tv_pb_jy_type_choose);
        priceEdit = (EditText) rootView.findViewById(R.id.pb_qq_price);
        countEdit = (EditText) rootView.findViewById(R.id.pb_qq_amount);

        buyOpenLabel = (TextView) rootView.findViewById(R.id.pb_kbuy_tv);
        amountLabel2 = (TextView) rootView.findViewById(R.id.pb_ksell_tv);
        availableLabel2 = (TextView) rootView.findViewById(R.id.pb_kbuyp_tv);
        firstTextView = (TextView) rootView.findViewById(R.id.pb_ksellp_tv);

        buyOpenCount = (TextView) rootView.findViewById(R.id.qh_jy_max_buy_amount);
        amountValueLabel = (TextView) rootView.findViewById(R.id.qh_jy_max_sell_amount);
        availableView = (TextView) rootView.findViewById(R.id.qh_jy_max_buyping_amount);
        frozenView = (TextView) rootView.findViewById(R.id.qh_jy_max_sellping_amount);

        stopPriceInput = (EditText) rootView.findViewById(R.id.pb_zy);
        stopLossEditText = (EditText) rootView.findViewById(R.id.pb_zs);

        buyOpenView = rootView.findViewById(R.id.order_buy_in_open);
        buyOpenView.setOnClickListener(this);

        rightPanel = rootView.findViewById(R.id.order_sell_in_open);
        rightPanel.setOnClickListener(this);

        buyOpenText = (TextView) rootView.findViewById(R.id.tv_order_buy_open);
        lowerPriceView = (TextView) rootView.findViewById(R.id.tv_order_sell_open);

        addNumView = (TextView) rootView.findViewById(R.id.zqupmin2);
        addNumAltView = (TextView) rootView.findViewById(R.id.zqdownmin2);


        buttonLayout = rootView.findViewById(R.id.jy_laybtn2);

        orderModeGroup = (RadioGroup) rootView.findViewById(R.id.pb_gjs_xd_xh_viewchoose);
        orderModeGroup.setOnCheckedChangeListener(this);

        buyRadio = (RadioButton) rootView.findViewById(R.id.pb_gjs_xhmr_radio);
        marketRadio = (RadioButton) rootView.findViewById(R.id.pb_gjs_xhmc_radio);

        deferredGroup = (RadioGroup) rootView.findViewById(R.id.pb_gjs_xd_yq_viewchoose);
        deferredGroup.setOnCheckedChangeListener(this);

        autoRadio = (RadioButton) rootView.findViewById(R.id.pb_gjs_yqzd_radio);
        wdRadio = (RadioButton) rootView.findViewById(R.id.pb_gjs_wd_radio);
        ccRadio = (RadioButton) rootView.findViewById(R.id.pb_gjs_cc_radio);


        dealPanel = rootView.findViewById(R.id.pb_jy_qq_price_type);
        dealPanel.setOnClickListener(this);
        fokIcon = (ImageView) rootView.findViewById(R.id.pb_order_fok);
        contentView = rootView.findViewById(R.id.pb_jy_qq_price_type);
        rootView.findViewById(R.id.img_choose_option).setVisibility(View.GONE);


        // The flipper starts with holdView as its only child, which matches currentTab 1 and
        // mViewSwitcherIndex VIEW_CC. showView keeps it at one child afterwards.
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
        viewFlipper.setOnTouchListener(this);
        viewFlipper.setLongClickable(true);
        if (holdView == null) {
            holdView = new PbQhCCView(mActivity, messageHandler);
        }
        viewFlipper.addView(holdView);

        totalAssetLabel = (TextView) rootView.findViewById(R.id.pb_jy_zq_zzc);
        zzcAmountText = (TextView) rootView.findViewById(R.id.pb_jy_zq_zzc_amount);
        kyLabelText = (TextView) rootView.findViewById(R.id.pb_jy_zq_ky);
        availableAmountText = (TextView) rootView.findViewById(R.id.pb_jy_zq_ky_amount);
        // These two arrays pair up by index: totalAssetLabel goes with zzcAmountText, and
        // kyLabelText goes with availableAmountText.
        labelTextViews = new TextView[]{totalAssetLabel, kyLabelText};
        valueTextViews = new TextView[]{zzcAmountText, availableAmountText};

        // Messages for the base class go to the same handler.
        mBaseHandler = messageHandler;

        emptyAction();

        initEditListeners();

        // The count labels start as placeholders and are redrawn once a contract is known.
        resetHoldDisplay();
        updateHoldCountViews();

        setInitPriceAndVolume();

        // Set last, so the update methods that check it run only after every view above is bound.
        dataReady = true;
        return rootView;
    }

    private void loadCodeInfoList() {
        // Rebuilt from the config on each call. findMatchedCodeIndex and selectCodeInfoAt index
        // this list.
        codeInfoList = new ArrayList<>();
        codeInfoList.addAll(PbGoldConfigBean.getInstance().getGoldCanTradeList());
    }

    public void hideSoftInputMethod(EditText ed) {
        // The call is skipped when the input method is not active, so no hide request is sent in
        // that case.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(ed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showChooseOptionPopupWindow() {
        if (goldPopWindow == null) {
            goldPopWindow = new PbGoldHYPopWindow(mActivity, PbGJSTradeOrderFragment.this, messageHandler);
        }
        // Restores the last selection found by findMatchedCodeIndex before showing the list under
        // the code field.
        goldPopWindow.setSelection(listPosition);
        goldPopWindow.changeBackground(true).showAsDropDown(codeText, 0, 0);
    }

    //弹出软键盘
    public void showSoftInputMethod(EditText ed) {
        // Moves the cursor to the end and switches to text input before asking for the system
        // keyboard, because the touch handlers below set TYPE_NULL.
        ed.setSelection(ed.getText().length());
        ed.setInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        ed.requestFocus();
        imm.showSoftInput(ed, InputMethodManager.SHOW_FORCED, new ResultReceiver(messageHandler));
    }

    private void initEditListeners() {
        // On touch-up both fields switch to TYPE_NULL and hide the system keyboard, so only the
        // custom keyboards appear. Returning false lets the EditText still handle the touch
        // itself.
        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
        priceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    priceEdit.setInputType(InputType.TYPE_NULL);
                    priceEdit.setHorizontallyScrolling(false);
                    priceEdit.setMaxLines(5);

                    hideSoftInputMethod(priceEdit);

                    // The price keyboard is built once and rebound to priceEdit on later touches.
                    if (priceKeyBoard == null) {
                        priceKeyBoard = new PbQQCodePriceKeyBoard(mActivity, true, priceKeyListener, priceEdit);
                        priceKeyBoard.hideToolBar();
                    } else {
                        priceKeyBoard.ResetKeyboard(priceEdit);

                    }
                    // re-applying the mode resets the chaoyi flag, so keep it across the call
                    if (orderMode >= 0 && orderMode <= 2) {
                        boolean chaoYiChoose = chaoYiMode;
                        setKeyBoardMode(orderMode);
                        chaoYiMode = chaoYiChoose;
                    }

                    priceKeyBoard.setOutsideTouchable(true);
                    priceKeyBoard.setFocusable(false);
                    priceKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_frame),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });

        countEdit.addTextChangedListener(new TradeTextWatcher(countEdit, null));
        countEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    countEdit.setInputType(InputType.TYPE_NULL);

                    hideSoftInputMethod(countEdit);

                    if (countKeyBoard == null) {
                        // The count keyboard is built with type string "7". Its keys are also
                        // handled by priceKeyListener.
                        countKeyBoard = new PbQHOrderCountKeyBoard("7", mActivity, priceKeyListener, countEdit);
                    } else {
                        countKeyBoard.ResetKeyboard(countEdit);
                    }

                    countKeyBoard.setOutsideTouchable(true);
                    countKeyBoard.setFocusable(false);
                    countKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_frame),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

    private void refreshOrderCountKeyboard() {
        // Rebinds an existing count keyboard to countEdit after a resume; nothing happens if it
        // was never built.
        if (countKeyBoard != null) {
            countKeyBoard.ResetKeyboard(countEdit);
        }
    }

    private void readStockFields() {
        if (stockRecord != null) {
            PbViewTools.getStringByFieldID(stockRecord, 5);
            PbViewTools.getStringByFieldID(stockRecord, 32);
        }
    }

    private void updateViewsForStock(PbStockRecord stockRecord) {
        // isStockSHGoldXH contracts show the plain buy/sell choice. All other contracts show the
        // open/close choice, start in automatic mode 203 and enable both order buttons.
        if (stockRecord != null) {
            if (PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag) ) {
                orderModeGroup.setVisibility(View.VISIBLE);
                deferredGroup.setVisibility(View.GONE);
                updateBuySellModeViews();
            } else {
                orderModeGroup.setVisibility(View.GONE);
                deferredGroup.setVisibility(View.VISIBLE);

                buyOpenView.setEnabled(true);

                rightPanel.setEnabled(true);

                buyOpenLabel.setText(getActivity().getResources().getString(R.string.IDS_GJS_BuyOpen));
                amountLabel2.setText(getActivity().getResources().getString(R.string.IDS_GJS_SellOpen));

                closeOrderType = 203;

                autoRadio.setChecked(true);
            }

        }
    }

    private void updateBuySellModeViews() {
        // When defaultCheckId is 200 the enabled states are left as they were, and only the button
        // labels change.
        if (defaultCheckId == 201) {
            buyRadio.setChecked(true);
            buyOpenView.setEnabled(true);

            rightPanel.setEnabled(false);
        } else if (defaultCheckId == 202) {
            marketRadio.setChecked(true);

            buyOpenView.setEnabled(false);

            rightPanel.setEnabled(true);
        }

        buyOpenLabel.setText(getActivity().getResources().getString(R.string.IDS_GJS_Buy));
        amountLabel2.setText(getActivity().getResources().getString(R.string.IDS_GJS_Sell));
    }

    private void setFokChecked(boolean isChecked) {
        // fokIcon shows whichever of FOK or FAK is active, so turning either flag off hides the
        // shared icon.
        if (fokIcon != null) {
            if (isChecked) {
                fokIcon.setImageResource(R.drawable.pb_order_fok);
                fokIcon.setVisibility(View.VISIBLE);
            } else {
                fokIcon.setVisibility(View.GONE);
            }
        }
        if (priceKeyBoard != null) {
            priceKeyBoard.setFokSelected(isChecked);
        }
    }

    private void setFakChecked(boolean isChecked) {
        // Uses the same icon as FOK. A true value swaps in the FAK image.
        if (isChecked) {
            fokIcon.setImageResource(R.drawable.pb_order_fak);
            fokIcon.setVisibility(View.VISIBLE);
        } else {
            fokIcon.setVisibility(View.GONE);
        }

        if (priceKeyBoard != null) {
            priceKeyBoard.setFakSelected(isChecked);
        }
    }

    /**
     * Delay for startHoldTimer, in milliseconds, taken from calcRequestDelay. Zero or less keeps
     * the timer from starting.
     */
    private long holdRefreshInterval = 0L;

    private void loadZJRecords() {
        // Builds zjRecords from the list cached on the trade data when it has entries. Otherwise
        // it parses the money config into that cached list and copies it, so the config is parsed
        // only while the cached list is empty.
        zjRecords = new ArrayList<>();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) return;
        if (tradeData.m_ZJDataList != null && tradeData.m_ZJDataList.size() > 0) {
            zjRecords.addAll(tradeData.m_ZJDataList);
        } else {
            JSONObject jsonObject = PbTradeConfigJson.getInstance().getGoldMoneyWt();
            if (jsonObject != null) {
                // Each section itemN is a comma list: the title first, then the primary and the
                // backup field ids. A section missing its second or third value keeps the defaults
                // in mStepVaules for those values.
                int iCount = PbSTD.StringToInt(jsonObject.getAsString("icount"));
                for (int i = 0; i < iCount; i++) {
                    String section = jsonObject.getAsString(String.format("item%d", i + 1));
                    if (TextUtils.isEmpty(section)) {
                        continue;
                    }
                    String title = PbSTD.GetValue(section, 1, ',');
                    if (title.isEmpty()) {
                        continue;
                    }
                    PbTradeZJRecord zjRecord = new PbTradeZJRecord();
                    zjRecord.mTitle = title;

                    String subStr = PbSTD.GetValue(section, 2, ',');
                    if (subStr.isEmpty()) {
                        tradeData.m_ZJDataList.add(zjRecord);
                        continue;
                    }
                    zjRecord.mStepVaules[0] = PbSTD.StringToInt(subStr);

                    subStr = PbSTD.GetValue(section, 3, ',');
                    if (subStr.isEmpty()) {
                        tradeData.m_ZJDataList.add(zjRecord);
                        continue;
                    }
                    zjRecord.mStepVaules[1] = PbSTD.StringToInt(subStr);
                    tradeData.m_ZJDataList.add(zjRecord);
                }
            }
            // When nothing was parsed, two fixed records are added so the two label slots still
            // show something.
            if (tradeData.m_ZJDataList.size() <= 0) {
                String titles[] = {"总资产", "可用资金"};
                int values[] = {97, 93};
                int values_backup[] = {0, 0};
                for (int i = 0; i < 2; i++) {
                    PbTradeZJRecord zjRecord = new PbTradeZJRecord();
                    zjRecord.mTitle = titles[i];
                    zjRecord.mStepVaules[0] = values[i];
                    zjRecord.mStepVaules[1] = values_backup[i];
                    tradeData.m_ZJDataList.add(zjRecord);
                }
            }
            zjRecords.addAll(tradeData.m_ZJDataList);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible again reloads the contract, price step, money and holdings,
        // resubscribes quotes and takes over the trade reply handler.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateAllData();
            refreshPriceStep();
            updateAllView();
            if (currentTab == Pb_GKQQ_PAGE_KC) {
                refreshKCView();
            }
            requestHoldStock(null, null);
            requestMoneyInfo();
            subscribeQuotes(currentCode2, null);
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    @Override
    public void onResume() {
        // Refreshes only when visible, but always registers the handler, so trade replies keep
        // arriving.
        if (!isHidden()) {
            updateAllData();
            refreshPriceStep();
            updateAllView();
            updateViewsForStock(stockRecord);
            requestHoldStock(null, null);
            requestMoneyInfo();
            subscribeQuotes(currentCode2, null);
            refreshOrderCountKeyboard();
        }
        PbJYDataManager.getInstance().setHandler(messageHandler);
        // Closes any system keyboard left open for priceEdit.
        hideSoftInputMethod(priceEdit);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancels the timers and closes the spinner, so no timer task runs after the fragment is
        // gone.
        dissmissProgress();
        cancelKMSLTimer();
        stopHoldTimer();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    public void updateAllView() {
        // dataIsEmpty is false here, so the code and name labels are also rewritten from
        // stockRecord.
        updateHQView("", false, false);
        updateKMSLView(holdCounts);
        updateHoldItemViews();
    }

    public void updateKMSLView(int[] kmsl) {
        if (!dataReady) {
            return;
        }
        String str = "";

        // Only positive values are written. A zero leaves the placeholder that resetHoldDisplay
        // put there.
        if (kmsl[0] > 0) {
            str = str + String.format("买开：%d", kmsl[0]);
            buyOpenCount.setText(String.valueOf(kmsl[0]));
        }
        if (kmsl[1] > 0) {
            str = str + String.format(" 卖平：%d", kmsl[1]);
            availableView.setText(String.valueOf(kmsl[1]));
        }
        if (kmsl[2] > 0) {
            str = str + String.format(" 卖开：%d", kmsl[2]);
            amountValueLabel.setText(String.valueOf(kmsl[2]));
        }
        if (kmsl[3] > 0) {
            str = str + String.format(" 买平：%d", kmsl[3]);
            frozenView.setText(String.valueOf(kmsl[3]));
        }
    }

    /**
     * labelTextViews and valueTextViews must be at least as long as zjRecords. When there are
     * several data rows, each one overwrites the labels, so the last row is what stays on screen.
     */
    private void updateHoldItemViews() {
        if (fifthJson == null || !dataReady) {
            return;
        }
        // The values are read from fifthJson, which updateZJData replaces with the trade data's
        // money object.
        JSONArray accountInfoData = (JSONArray) fifthJson.get("data");
        if (accountInfoData != null) {
            int dataCount = accountInfoData.size();
            for (int i = 0; i < dataCount; i++) {
                JSONObject json = (JSONObject) accountInfoData.get(i);
                for (int j = 0; j < zjRecords.size(); j++) {
                    PbTradeZJRecord zjRecord = zjRecords.get(j);
                    labelTextViews[j].setText(zjRecord.mTitle + ":");
                    // GetFieldValueStringWithBackup receives the primary field id first and the
                    // backup second, the order in which loadZJRecords filled mStepVaules. An empty
                    // result shows "--".
                    String value = PbTradeData.GetFieldValueStringWithBackup(zjRecord.mStepVaules[0], zjRecord.mStepVaules[1], json);
                    if (value != null && !value.isEmpty()) {
                        valueTextViews[j].setText(value);
                    } else {
                        valueTextViews[j].setText("--");
                    }
                }
            }
        } else {
            // With no money rows only the two value labels are reset; the titles keep their last
            // text.
            availableAmountText.setText("--");
            zzcAmountText.setText("--");
        }
    }

    private String trimToTwoDecimals(String number) {
        // Cuts the text to at most two decimals without rounding. Example: "1.23456" has the point
        // at index 1 and length 7, 7 − 1 > 2, so it becomes "1.23". "1.5" and "12" come back
        // unchanged.
        if (number == null || number.isEmpty()) {
            return number;
        }
        int len = number.length();
        int index = number.indexOf(".");
        if (index != -1) {
            if (len - index > 2) {
                return number.substring(0, index + 3);
            }
        }
        return number;
    }

    private void updateFloatProfit() {
        // Puts money plus the floating result of all held rows into zzcAmountText. It needs both
        // fifthJson and holdStockData to be non-null.
        if (fifthJson == null || holdStockData == null) {
            return;
        }
        JSONArray accountInfoData = (JSONArray) fifthJson.get("data");
        String sGoldMoneyTotal;
        double iGoldMoneyTotal = 0;
        double iGoldMoneyFrozen = 0;
        double iGoldMoneyAvailable = 0;
        double iGoldMoneyPandL = 0;
        double floatProfit = 0;
        double finalResult;
        if (accountInfoData != null) {
            JSONObject json = (JSONObject) accountInfoData.get(0);
            sGoldMoneyTotal = json.getAsString("98");
            iGoldMoneyTotal = PbSTD.StringToValue(json.getAsString("93"));
            iGoldMoneyAvailable = PbSTD.StringToValue(json.getAsString("94"));
            iGoldMoneyPandL = PbSTD.StringToValue(json.getAsString("152"));

            // When field 98 is empty the total is the sum of fields 93, 94 and 152. Otherwise
            // field 98 is used as it is.
            if (sGoldMoneyTotal == null || sGoldMoneyTotal.isEmpty()) {
                finalResult = iGoldMoneyTotal + iGoldMoneyAvailable + iGoldMoneyPandL;
            } else {
                finalResult = PbSTD.StringToDouble(sGoldMoneyTotal);
            }
        } else {
            finalResult = iGoldMoneyTotal + iGoldMoneyFrozen;
        }
        // Copies field 244 from the step list into each hold row before it is read as the
        // multiplier below.
        detailHoldListJustMSSL();
        JSONArray data = (JSONArray) holdStockData.get("data");
        if (data == null) {
            return;
        }
        JSONArray mydata = (JSONArray) data.clone();
        for (int i = 0; i < mydata.size(); i++) {
            JSONObject json = (JSONObject) mydata.get(i);
            //合约代码
            String sContractID = json.getAsString("63");
            //市场代码
            String sMarketID = json.getAsString("54");
            //买卖方向
            boolean isBuy = PbSTD.StringToValue(json.getAsString("112")) == 0;

            PbStockRecord stockRecord = new PbStockRecord();
            StringBuffer hqNameTableKey = new StringBuffer();

            // Rows whose contract is not in the name table still go through the loop, but they add
            // nothing to the profit.
            PbNameTableItem item = PbTradeData.GetNameTableItemFromTradeMarketAndCode(sMarketID, sContractID);
            if (item != null) {
                PbHQDataManager.getInstance().getHQData(stockRecord,
                        item.MarketID, item.ContractID, item.GroupFlag);
            }

            boolean isPingJin = PbTradeData.IsTradeMarketSupportPingJin(sMarketID);
            int ipingjinType = 0;
            String orderStatus;
            if (isPingJin) {
                orderStatus = json.getAsString("742");
                int orderPingJinType = 1;
                if (orderStatus != null) {
                    orderPingJinType = (int) PbSTD.StringToValue(orderStatus);
                }
                if (orderPingJinType == 2) {
                    ipingjinType = 2;
                } else if (orderPingJinType == 1) {
                    ipingjinType = 1;
                }
            }

            String sOrderPrice;
            String sOrderCount;
            if (ipingjinType == 2) {
                sOrderCount = json.getAsString("135");
            } else {
                sOrderCount = json.getAsString("135");
            }

            short iPriceDecimal = 0;
            if (item != null) {
                iPriceDecimal = stockRecord.PriceDecimal;
            }

            try {
                if (ipingjinType == 2) {
                    sOrderPrice = json.getAsString("136");
                } else {
                    sOrderPrice = json.getAsString("136");
                }
                sOrderPrice = String.format(String.format("%%.%df", (iPriceDecimal + 1)), Float.valueOf(Float.valueOf(sOrderPrice).floatValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String dOrderStatus;
            if (ipingjinType == 2) {
                dOrderStatus = json.getAsString("137");
            } else {
                dOrderStatus = json.getAsString("137");
            }

            if (item != null) {
                double dOrderPrice;
                if (ipingjinType == 2) {
                    dOrderPrice = PbSTD.StringToDouble(json.getAsString("136"));
                } else {
                    dOrderPrice = PbSTD.StringToDouble(json.getAsString("136"));
                }
                int iCount = (int) PbSTD.StringToValue(sOrderCount);

                // Per row: a buy row adds (market − cost) × multiplier × count, and any other row
                // adds count × (cost − market) × multiplier. Example: market 400.5, cost 400,
                // multiplier 1000, count 2 gives +1000 for a buy row and −1000 for a sell row.
                double markeetPrice = PbViewTools.getPriceByFieldNo(5, stockRecord);
                int contractMult = (int) PbSTD.StringToValue(json.getAsString("244"));
                if (isBuy) {
                    floatProfit += (markeetPrice - dOrderPrice) * contractMult * iCount;
                } else {
                    floatProfit += iCount * ((dOrderPrice - markeetPrice) * contractMult);
                }
            }
        }
        // Shows the money total plus the summed profit with two decimals.
        zzcAmountText.setText(String.format("%.2f", finalResult + floatProfit));
    }

    private void startHoldTimer() {
        // A zero interval starts nothing. Otherwise any running timer is stopped first, so there
        // is never more than one.
        if (holdRefreshInterval <= 0) {
            return;
        }
        stopHoldTimer();
        heartbeatTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, and onHoldTimerTick stops the timer after this first
                // run.
                requestHoldStock(null, null);
                onHoldTimerTick();
            }
        };
        heartbeatTimer.schedule(timerTask, holdRefreshInterval, holdRefreshInterval);
    }

    private void stopHoldTimer() {
        Timer timer = heartbeatTimer;
        if (timer != null) {
            timer.cancel();
        }
        heartbeatTimer = null;
    }

    private void onHoldTimerTick() {
        // Stopping the timer on the first tick makes the periodic schedule fire only once.
        stopHoldTimer();
        requestDRWT();
    }

    private void scheduleKMSLRequest(final long delay) {
        // Queues a can-buy/can-sell query after the delay, but only when there is price text and a
        // contract. The query runs on the Timer thread.
        cancelKMSLTimer();
        if (priceEdit.getText().length() > 0 && stockRecord != null && !stockRecord.ContractID.isEmpty()) {
            kmslTimer = new Timer();
            kmslTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    char flag = getDirectionFlag();
                    String buyPrice = getOrderPriceText('0');
                    String sellPrice = getOrderPriceText('1');
                    // When flag is not '1' and both side prices are still "0" or "----", it waits
                    // 500 ms and reads them again, up to 10 times, which is about 5 s in all.
                    int retryCount = 0;
                    // 价格未就绪时最多重试10次，每次等待500毫秒
                    while (flag != '1' &&
                            (buyPrice.equalsIgnoreCase("0") || buyPrice.equalsIgnoreCase("----")) &&
                            (sellPrice.equalsIgnoreCase("0") || sellPrice.equalsIgnoreCase("----")) &&
                            retryCount < 10) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        buyPrice = getOrderPriceText('0');
                        sellPrice = getOrderPriceText('1');
                        retryCount++;
                    }
                    // After 10 failed tries no query is sent, even if the prices became ready
                    // during the last wait.
                    if (retryCount < 10 && stockRecord != null) {
                        requestKMSL(buyPrice, sellPrice, stockRecord, flag);
                    }
                }
            }, delay);
        }
    }

    private long calcRequestDelay(JSONObject orderJson, PbStockRecord record) {
        // Works out how long to wait before refreshing holdings for a pending order, from the
        // order type, direction and price in fields 127, 117 and 129, compared with the quote. It
        // returns 1000 ms, 2000 ms or 0 for no refresh.
        String orderType = orderJson.getAsString("127");
        char type;
        if (orderType != null && orderType.length() > 0) {
            type = orderType.charAt(0);
        } else {
            type = '0';
        }
        if (type == '0' || type == '\0') {
            boolean isBuy = (PbSTD.StringToValue(orderJson.getAsString("117")) == 0);
            float orderPrice = PbSTD.StringToValue(orderJson.getAsString("129"));
            float newPrice = PbViewTools.getPriceByFieldNo(5, record);
            float avgPrice = (float) record.HQRecord.currentCJAveragePrice;
            if (isBuy) {
                // A buy order gets no refresh while the first entry of sellPrice is below 1.
                if (record.HQRecord.sellPrice[0] < 1) {
                    return 0;
                }
                float subPrice = orderPrice - newPrice;
                float subAvgPrice = orderPrice - avgPrice;
                // Prices within 0.00009 of each other count as equal. Example: a buy at 10.50 with
                // the last price at 10.40 gives subPrice 0.10, which is outside that band, so the
                // result is 1000.
                if (subPrice > 0.00009f || (subAvgPrice > 0.00009f && avgPrice != 0)) {
                    //委买价格高于市场价
                    return 1000;
                } else if ((subPrice <= 0.00009f && subPrice > -0.00009f) || (subAvgPrice <= 0.00009f && subAvgPrice > -0.00009f && avgPrice != 0)) {
                    //委买价格等于市场价
                    if (record.HQRecord.currentCJ > 0) {
                        return 1000;
                    } else {
                        return 0;
                    }
                } else {
                    //委买价格低于市场价
                    return 0;
                }
            } else {
                // The sell side mirrors the buy side, with buyPrice as the guard and the
                // differences reversed.
                if (record.HQRecord.buyPrice[0] < 1) {
                    return 0;
                }
                float subPrice = newPrice - orderPrice;
                float subAvgPrice = avgPrice - orderPrice;
                if (subPrice > 0.00009f || (subAvgPrice > 0.00009f && avgPrice != 0)) {
                    //委卖价格低于市场价
                    return 1000;
                } else if ((subPrice <= 0.00009f && subPrice > -0.00009f) || (subAvgPrice <= 0.00009f && subAvgPrice > -0.00009f && avgPrice != 0)) {
                    //委卖价格等于市场价
                    if (record.HQRecord.currentCJ > 0) {
                        return 1000;
                    } else {
                        return 0;
                    }
                } else {
                    //委卖价格高于市场价
                    return 0;
                }
            }
        }
        // Any order type other than '0' or NUL gets 2000 without looking at the quote.
        return 2000;
    }

    private void cancelKMSLTimer() {
        Timer timer = kmslTimer;
        if (timer != null) {
            timer.cancel();
        }
        kmslTimer = null;
    }

    private void updateHoldCountViews() {
        // With no contract, all eight count views are hidden.
        if (stockRecord == null) {
            buyOpenLabel.setVisibility(View.INVISIBLE);
            amountLabel2.setVisibility(View.INVISIBLE);
            availableLabel2.setVisibility(View.INVISIBLE);
            firstTextView.setVisibility(View.INVISIBLE);
            buyOpenCount.setVisibility(View.INVISIBLE);
            amountValueLabel.setVisibility(View.INVISIBLE);
            availableView.setVisibility(View.INVISIBLE);
            frozenView.setVisibility(View.INVISIBLE);
            return;
        }
        // Sums field 137 over the current contract's hold rows, split by field 112 into buy and
        // sell totals. Field 137 must be an integer string, because Integer.valueOf parses it.
        JSONArray data = (JSONArray) firstJson.get("data");
        if (data == null) {
            return;
        }
        JSONArray mydata = (JSONArray) data.clone();
        int buyCount = 0;
        int sellCount = 0;
        for (int i = 0; i < mydata.size(); i++) {
            JSONObject json = (JSONObject) mydata.get(i);
            //合约代码
            String sContractID = json.getAsString("63");
            //市场代码
            String sMarketID = json.getAsString("54");

            //买卖方向
            String sOrderDir = json.getAsString("112");

            //市场代码+合约代码 确定该记录是否是当前合约明细
            {
                StringBuffer stringBuffer = new StringBuffer();
                // A row counts only when both its quote market and its quote code equal
                // stockRecord's.
                int iMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(sMarketID, sContractID, stringBuffer, null);
                if (!stockRecord.ContractID.equalsIgnoreCase(stringBuffer.toString()) || stockRecord.MarketID != iMarketID) {
                    continue;
                }
            }

            boolean isBuy = (PbSTD.StringToValue(sOrderDir) == 0);

            String sCanChengJiao = json.getAsString("137");
            int iSupportPingJin = 0;
            {
                boolean bSupportPingJin = PbTradeData.IsTradeMarketSupportPingJin(sMarketID);
                if (bSupportPingJin) {
                    String orderStatus = json.getAsString("742");
                    if (orderStatus != null) {
                        iSupportPingJin = Integer.valueOf(orderStatus).intValue();
                    }
                }
            }
            if (isBuy) {
                buyCount += Integer.valueOf(sCanChengJiao).intValue();
            } else {
                sellCount += Integer.valueOf(sCanChengJiao).intValue();
            }
        }

        // Which labels show depends on the contract kind, on closeOrderType and, for 203, on
        // holdDisplayMode. Values 13 and 14 match no branch and leave visibility as it was. In
        // every branch the sell total goes to availableView and the buy total to frozenView.
        if (PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            buyOpenLabel.setVisibility(View.VISIBLE);
            amountLabel2.setVisibility(View.VISIBLE);
            availableLabel2.setVisibility(View.INVISIBLE);
            firstTextView.setVisibility(View.INVISIBLE);
            buyOpenCount.setVisibility(View.VISIBLE);
            amountValueLabel.setVisibility(View.VISIBLE);
            availableView.setVisibility(View.INVISIBLE);
            frozenView.setVisibility(View.INVISIBLE);
            availableView.setText(sellCount + "");
            frozenView.setText(buyCount + "");
            return;
        } else if (closeOrderType == 205) {
            buyOpenLabel.setVisibility(View.INVISIBLE);
            amountLabel2.setVisibility(View.INVISIBLE);
            availableLabel2.setVisibility(View.VISIBLE);
            firstTextView.setVisibility(View.VISIBLE);
            buyOpenCount.setVisibility(View.INVISIBLE);
            amountValueLabel.setVisibility(View.INVISIBLE);
            availableView.setVisibility(View.VISIBLE);
            frozenView.setVisibility(View.VISIBLE);
            availableView.setText(sellCount + "");
            frozenView.setText(buyCount + "");
            return;
        } else if (closeOrderType == 204) {
            buyOpenLabel.setVisibility(View.VISIBLE);
            amountLabel2.setVisibility(View.VISIBLE);
            availableLabel2.setVisibility(View.INVISIBLE);
            firstTextView.setVisibility(View.INVISIBLE);
            buyOpenCount.setVisibility(View.VISIBLE);
            amountValueLabel.setVisibility(View.VISIBLE);
            availableView.setVisibility(View.INVISIBLE);
            frozenView.setVisibility(View.INVISIBLE);
            availableView.setText(sellCount + "");
            frozenView.setText(buyCount + "");
            return;
        } else if (closeOrderType == 203) {
            if (holdDisplayMode == 0) {
                buyOpenLabel.setVisibility(View.VISIBLE);
                amountLabel2.setVisibility(View.VISIBLE);
                availableLabel2.setVisibility(View.INVISIBLE);
                firstTextView.setVisibility(View.INVISIBLE);
                buyOpenCount.setVisibility(View.VISIBLE);
                amountValueLabel.setVisibility(View.VISIBLE);
                availableView.setVisibility(View.INVISIBLE);
                frozenView.setVisibility(View.INVISIBLE);
                availableView.setText(sellCount + "");
                frozenView.setText(buyCount + "");
                return;
            } else if (holdDisplayMode == 3) {
                buyOpenLabel.setVisibility(View.INVISIBLE);
                amountLabel2.setVisibility(View.INVISIBLE);
                availableLabel2.setVisibility(View.VISIBLE);
                firstTextView.setVisibility(View.VISIBLE);
                buyOpenCount.setVisibility(View.INVISIBLE);
                amountValueLabel.setVisibility(View.INVISIBLE);
                availableView.setVisibility(View.VISIBLE);
                frozenView.setVisibility(View.VISIBLE);
                availableView.setText(sellCount + "");
                frozenView.setText(buyCount + "");
                return;
            } else if (holdDisplayMode == 1) {
                buyOpenLabel.setVisibility(View.VISIBLE);
                amountLabel2.setVisibility(View.INVISIBLE);
                availableLabel2.setVisibility(View.INVISIBLE);
                firstTextView.setVisibility(View.VISIBLE);
                buyOpenCount.setVisibility(View.VISIBLE);
                amountValueLabel.setVisibility(View.INVISIBLE);
                availableView.setVisibility(View.INVISIBLE);
                frozenView.setVisibility(View.VISIBLE);
                availableView.setText(sellCount + "");
                frozenView.setText(buyCount + "");
                return;
            } else if (holdDisplayMode == 2) {
                buyOpenLabel.setVisibility(View.INVISIBLE);
                amountLabel2.setVisibility(View.VISIBLE);
                availableLabel2.setVisibility(View.VISIBLE);
                firstTextView.setVisibility(View.INVISIBLE);
                buyOpenCount.setVisibility(View.INVISIBLE);
                amountValueLabel.setVisibility(View.VISIBLE);
                availableView.setVisibility(View.VISIBLE);
                frozenView.setVisibility(View.INVISIBLE);
                availableView.setText(sellCount + "");
                frozenView.setText(buyCount + "");
                return;
            }
        }
    }

    public void updateHQView(String countText, boolean needUpdateOrderPriceBtn, boolean dataIsEmpty) {
        // Repaints the code, name and order-price views. dataIsEmpty true keeps the code and name
        // labels as they are. needUpdateOrderPriceBtn true also resets the count, FOK, chooser
        // position, buy/sell default and layout for a newly selected contract.
        if (stockRecord != null) {
            String nTradeMarketID = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, 0);
            if (!dataIsEmpty) {
                codeText.setText(stockRecord.ExchContractID);
                nameText.setText(stockRecord.ContractName);
            }
        } else {
            if (!dataIsEmpty) {
                codeText.setText("");
            }
        }
        if (stockRecord != null && needUpdateOrderPriceBtn) {
            updateOrderPriceBtn();
            // An empty countText falls back to the saved default count, which defaults to 1.
            if (!countText.isEmpty()) {
                countEdit.setText(countText);
            } else {
                int defaultOrderCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
                countEdit.setText(String.valueOf(defaultOrderCount));
            }

            mbFok = false;
            setFokChecked(false);

            // Moves the chooser popup's selection to this contract, if it is in codeInfoList.
            findMatchedCodeIndex(new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID));

            defaultCheckId = 201;

            updateViewsForStock(stockRecord);
        } else {
            updateOrderPriceBtn();
        }
        if (stockRecord != null) {
            // Keeps the decimal count for the price step methods in step with the quote.
            priceDecimals = stockRecord.PriceDecimal;
        }

    }

    private void refreshKCView() {
        // Does nothing until the KC page has been opened once.
        if (kcView != null) {
            kcView.updateData();
        }
    }

	/**
	 * Same values as the public Check_ constants. onCheckedChanged writes these into
	 * defaultCheckId and closeOrderType.
	 */
	private static final int Pb_GKQQ_XHZD = 200;
	private static final int Pb_GKQQ_XHMR = 201;
	private static final int Pb_GKQQ_XHMC = 202;
	private static final int Pb_GKQQ_YQZD = 203;
	private static final int Pb_GKQQ_YQKC = 204;
	private static final int Pb_GKQQ_YQPC = 205;

	private static final int Pb_GKQQ_PAGE_Wd	= 0;
	private static final int Pb_GKQQ_PAGE_CC	= 1;
	private static final int Pb_GKQQ_PAGE_KC	= 2;
	private static final int Pb_GKQQ_PAGE_ZS	= 3;
	private static final int Pb_GKQQ_PAGE_ZX	= 4;
	/**
	 * Keeps its last value when stockRecord's market matches none of the checks in
	 * setPriceEditContent.
	 */
	private int pageCount = 2;//默认上海期权

	public void setInitPriceAndVolume() {
		// Puts the saved default price mode, 超一 flag, count step and count into the fields. The
		// saved mode indexes sKjbjTypesSH directly, so it must be within that table.
		priceEdit.setText("");
		orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
		chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS",false);
		addNumView.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
		addNumAltView.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
		setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
		updateOrderPriceBtn();
		int defaultOrderCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
		countEdit.setText(String.valueOf(defaultOrderCount));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.pb_gjs_xhzd_radio) {
			defaultCheckId = Pb_GKQQ_XHZD;
		} else if (checkedId == R.id.pb_gjs_xhmr_radio) {
			defaultCheckId = Pb_GKQQ_XHMR;
			buyOpenView.setEnabled(true);
			rightPanel.setEnabled(false);
		} else if (checkedId == R.id.pb_gjs_xhmc_radio) {
			defaultCheckId = Pb_GKQQ_XHMC;
			buyOpenView.setEnabled(false);
			rightPanel.setEnabled(true);
		} else if (checkedId == R.id.pb_gjs_yqzd_radio) {
			closeOrderType = Pb_GKQQ_YQZD;
			updateHoldCountViews();
		} else if (checkedId == R.id.pb_gjs_yqkc_radio) {
			closeOrderType = Pb_GKQQ_YQKC;
			updateHoldCountViews();
		} else if (checkedId == R.id.pb_gjs_yqpc_radio) {
			closeOrderType = Pb_GKQQ_YQPC;
			updateHoldCountViews();
		} else if (checkedId == R.id.pb_gjs_wd_radio) {
			switchView(Pb_GKQQ_PAGE_Wd, true);
		} else if (checkedId == R.id.pb_gjs_cc_radio) {
			switchView(Pb_GKQQ_PAGE_CC, true);
		} else if (checkedId == R.id.pb_gjs_kc_radio) {
			switchView(Pb_GKQQ_PAGE_KC, true);
		} else if (checkedId == R.id.pb_gjs_zs_radio) {
			switchView(Pb_GKQQ_PAGE_ZS, true);
		} else if (checkedId == R.id.pb_gjs_zx_radio) {
			switchView(Pb_GKQQ_PAGE_ZX, true);
		}
	}

	private void requestTick() {
		// Builds the tick request body, sent only when a contract is selected. Its number goes to
		// slot 3, which the handler matches with function 12.
		PbJSONObject jsonObj = new PbJSONObject();
		jsonObj.put("4", "-1", false);
		jsonObj.put("5", String.valueOf(maxRows), false);
		jsonObj.put("6", "1", false);
		String requestBody = jsonObj.getString();
		if (stockRecord != null) {
			requestCodes[3] = PbHQController.getInstance().HQQueryTick(accountIndexMain, accountIndexSub,
					stockRecord.MarketID, stockRecord.ContractID, requestBody);
		}
	}

	private void subscribeQuotes(PbCodeInfo codeInfo, ArrayList<PbCodeInfo> codes) {
		// Subscribes quotes for the given contract, every held contract and every self-selected
		// contract in one request. A non-null codeInfo also becomes currentCode2. A contract can
		// appear more than once in the list.
		if (codes == null) {
			codes = new ArrayList<PbCodeInfo>();
		}
		if (codeInfo != null) {
			currentCode2 = codeInfo;
			codes.add(codeInfo);
		}
		holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
		{
			if (holdStockData != null) {
				JSONArray array = (JSONArray) holdStockData.get("data");
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject job = (JSONObject) array.get(i);
						String tradeMarketId = job.getAsString("54");
						String tradeCode = job.getAsString("63");
						StringBuffer codeBuffer = new StringBuffer();
						int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketId, tradeCode, codeBuffer,null);
						// Each hold row's trade market and code are converted into quote form
						// before being added.
						codes.add(new PbCodeInfo((short) marketId, codeBuffer.toString()));
					}
				}
			}
		}
		codes.addAll(PbNewSelfDataManager.getInstance().getAllSelfStockList());
		{
			PbJSONArray jsonCodeList = new PbJSONArray();
			for (int i = 0; i < codes.size(); i++) {
				PbCodeInfo info = codes.get(i);
				PbJSONObject codeJSon = new PbJSONObject();
				codeJSon.put("2", PbSTD.IntToString(info.MarketID), false);
				codeJSon.put("3", info.ContractID, false);
				jsonCodeList.add(codeJSon.getString());
			}
			PbJSONObject jsonObject = new PbJSONObject();
			// Body layout: key "1" holds a list of objects with market under "2" and code under
			// "3". The request number goes to slot 1.
			jsonObject.put("1", jsonCodeList.getString(), true);
			String requestBody = jsonObject.toJSONString();
			requestCodes[1] = PbHQController.getInstance().HQSubscribe(accountIndexMain,accountIndexSub,0, requestBody);
		}

	}

	private void updateTrendFive() {
		// Nothing happens until the five-level page has been built.
		if (trendFiveView != null) {
			trendFiveView.updateData(stockRecord);
		}
	}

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
				return currentCode2;
			}

			@Override
			public ArrayList<PbTrendRecord> getTrendData() {
				return trendRecords;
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

	private void switchView(int nextViewIndex, boolean removeLastView) {
		// Builds the target page the first time and loads its data. Asking for the page already
		// shown does nothing. removeLastView false updates the state without putting the page into
		// the flipper.
		int currentIndex = mViewSwitcherIndex;
		switch (nextViewIndex) {
		case Pb_GKQQ_PAGE_Wd://五档
			if (currentIndex != Pb_GKQQ_PAGE_Wd) {
				mViewSwitcherIndex = Pb_GKQQ_PAGE_Wd;
				if (trendFiveView == null) {
					trendFiveView = new PbGJSTrendFiveView(mActivity, messageHandler);
				}
				View detail_news_parent = mView.findViewById(R.id.pb_hq_detail_qhxh_news_framelayout);
				detail_news_parent.getLayoutParams();

				// When the frame is at least 200 dp tall, the five-level view is fixed at 200 dp
				// and the flipper measures all children.
				int height = detail_news_parent.getHeight();
				if (PbViewTools.px2dip(mActivity, height) >= 200) {
					int dp200 = PbViewTools.dip2px(mActivity, 200.0F);
					viewFlipper.setMeasureAllChildren(true);
					trendFiveView.getLayoutParams().height = dp200;
				}
				updateTrendFive();

				if (removeLastView) {
					showView(Pb_GKQQ_PAGE_Wd, trendFiveView);
				}
			}
			break;
		case Pb_GKQQ_PAGE_CC://持仓

			if (currentIndex != Pb_GKQQ_PAGE_CC) {
				mViewSwitcherIndex = Pb_GKQQ_PAGE_CC;
				if (holdView == null) {
					holdView = new PbQhCCView(mActivity, messageHandler);
				}
				// Entering the holdings page asks the server for fresh holdings.
				requestHoldStock(null, null);
				if (removeLastView) {
					showView(Pb_GKQQ_PAGE_CC, holdView);
				}
			}
			break;
		case Pb_GKQQ_PAGE_KC:
			if (currentIndex != Pb_GKQQ_PAGE_KC) {
				mViewSwitcherIndex = Pb_GKQQ_PAGE_KC;
				if (kcView == null) {
					kcView = new PbGjsKCView(mActivity, messageHandler);
				}
				kcView.updateData();
				if (removeLastView) {
					showView(Pb_GKQQ_PAGE_KC, kcView);
				}
			}
			break;
		case Pb_GKQQ_PAGE_ZS://走势
			if (currentIndex != Pb_GKQQ_PAGE_ZS) {
				mViewSwitcherIndex = Pb_GKQQ_PAGE_ZS;
				if (trendFrame == null) {
					trendFrame = new PbFFTrendFrameForTrade(mActivity, getIPTrendData());
				}
				trendFrame.updateData(stockRecord, null);
				if (removeLastView) {
					showView(Pb_GKQQ_PAGE_ZS, trendFrame);
				}
				// The trend page asks for trend data on every entry, after updating from the
				// current record.
				requestTrendQuery();
			}
			break;
		case Pb_GKQQ_PAGE_ZX://自选股
			if (currentIndex != Pb_GKQQ_PAGE_ZX) {
				mViewSwitcherIndex = Pb_GKQQ_PAGE_ZX;
				if (selfView == null) {
					selfView = new PbGjsSelfView(mActivity, messageHandler);
				}
				selfView.updateData();
				if (removeLastView) {
					showView(Pb_GKQQ_PAGE_ZX, selfView);
				}
			}
			break;
		default:
			break;
		}
	}

	private void showView(int nextShowViewIndex, View nextShowView) {
		// Showing the page that is already current does nothing.
		if (nextShowViewIndex == currentTab) {
			return;
		}
		// Add the new page, flip to it, then remove index 0, so the flipper always holds a single
		// child.
		viewFlipper.addView(nextShowView);
		currentTab = nextShowViewIndex;
		viewFlipper.showNext();
		viewFlipper.removeViewAt(0);
	}

	public void updateOptionDataForResume(){
		// Takes the global current option when one is set. It then loads the quote, or falls back
		// to loadStockRecord, and always queues a can-buy query.
		if(PbGlobalData.getInstance().getCurrentOption() != null){
			currentCode2 = PbGlobalData.getInstance().getCurrentOption();
		}
		if (currentCode2 != null) {
			PbStockRecord hqRecord = new PbStockRecord();
			boolean bRet = PbHQDataManager.getInstance().getHQData(hqRecord, currentCode2 .MarketID, currentCode2 .ContractID,
					currentCode2 .GroupFlag);
			// A live quote also resubscribes. The name-table fallback does not.
			if (bRet) {
				stockRecord = hqRecord;
				subscribeQuotes(currentCode2 , null);
				refreshPriceStep();
				resetHoldDisplay();
			} else {
				loadStockRecord(currentCode2 );
				refreshPriceStep();
				resetHoldDisplay();
			}
		}
		scheduleKMSLRequest(100L);
	}

	public void updateOptionData(boolean isFirst) {
		// Same loading as the resume variant. isFirst false also resets the price mode to the
		// saved default and queues a can-buy query.
		if ( PbGlobalData.getInstance().getCurrentOption() != null) {
			currentCode2 =  PbGlobalData.getInstance().getCurrentOption();
		}

		if(!isFirst){
			orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
			chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS",false);
			setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
		}


		if (currentCode2  != null) {
			PbStockRecord hqRecord = new PbStockRecord();
			boolean bRet = PbHQDataManager.getInstance().getHQData(hqRecord, currentCode2 .MarketID, currentCode2 .ContractID,
					currentCode2 .GroupFlag);
			if (bRet) {
				stockRecord = hqRecord;
				subscribeQuotes(currentCode2 , null);
				refreshPriceStep();
				resetHoldDisplay();
			} else {
				loadStockRecord(currentCode2 );
				refreshPriceStep();
				resetHoldDisplay();
			}
		}
		if(!isFirst){
			scheduleKMSLRequest(100L);
		}
	}

	private void resetHoldDisplay() {
		// Zeroes the stored counts and shows the null placeholder on the four count views until
		// the next 6044 replies arrive.
		if (holdCounts != null) {
			holdCounts[0] = 0;
			holdCounts[1] = 0;
			holdCounts[2] = 0;
			holdCounts[3] = 0;
		}
		buyOpenCount.setText(getResources().getString(R.string.IDS_QH_NULL));
		amountValueLabel.setText(getResources().getString(R.string.IDS_QH_NULL));
		availableView.setText(getResources().getString(R.string.IDS_QH_NULL));
		frozenView.setText(getResources().getString(R.string.IDS_QH_NULL));
	}

	private void loadStockRecord(PbCodeInfo marketCodeInfo) {
		// Used when no live quote exists. It builds stockRecord from the name table and the group
		// and market info, so prices and codes can still be formatted. When no name-table entry
		// matches, stockRecord keeps its earlier value.
		if (marketCodeInfo == null) {
			return;
		}
		PbStockRecord hqRecord = new PbStockRecord();
		boolean bRet = PbHQDataManager.getInstance().getHQData(hqRecord, marketCodeInfo.MarketID,
				marketCodeInfo.ContractID, -1);
		if (!bRet) {
			ArrayList<PbNameTableItem> list = PbHQDataManager.getInstance().getNameTableArray(marketCodeInfo.MarketID);
			if (list != null) {
				int count = list.size();
				for (int i = 0; i < count; i++) {
					PbNameTableItem item = list.get(i);
					if (item != null && item.MarketID == marketCodeInfo.MarketID && marketCodeInfo.ContractID.equalsIgnoreCase(item.ContractID)) {
						stockRecord = hqRecord;
						hqRecord.PriceDecimal = item.PriceDecimal;
						stockRecord.PriceRate = item.PriceRate;
						stockRecord.VolUnit = item.VolUnit;
						stockRecord.ContractName = item.ContractName;
						stockRecord.ContractID = item.ContractID;
						stockRecord.MarketID = item.MarketID;
						stockRecord.GroupCode = item.GroupCode;
						stockRecord.GroupOffset = item.GroupOffset;
						stockRecord.ExchContractID = item.ExchContractID;
						stockRecord.GroupOffset = item.GroupOffset;
						stockRecord.GroupFlag = item.GroupFlag;
						break;
					}
				}
			}
			// Only a null stockRecord stops here. A non-null record from an earlier contract
			// continues with its own market and code.
			if (stockRecord == null) {
				return;
			}
			PbGroupInfoRecord groupInfo = PbHQDataManager.getInstance().searchMarketGroupInfo(stockRecord.MarketID, stockRecord.ContractID);
			PbMarketInfoRecord marketInfoRecord = PbHQDataManager.getInstance().getMarketInfoByMarket(stockRecord.MarketID);
			if (marketInfoRecord != null) {
				stockRecord.MarketCode = marketInfoRecord.Code;
			}

			// The group info supplies trade fields, start and end bytes, and the group flag.
			// Without it only an error is logged.
			if (groupInfo != null) {
				stockRecord.TradeFields = groupInfo.TradeFields;
				PbSTD.memcpy(stockRecord.Start, groupInfo.Start, 4);
				PbSTD.memcpy(stockRecord.End, groupInfo.End, 4);
				stockRecord.GroupFlag = groupInfo.Flag;
			} else {
				PbLog.e("MyApp", "ERROR: MarketInfo.search failed," + "marketId=" + (int) stockRecord.HQRecord.MarketID
						+ ",code=" + stockRecord.HQRecord.ContractID);
			}
		}
	}

	public void updateAllData() {
		// Reloads the contract, then money, then the holdings or trend page when it is the page
		// shown.
		updateOptionDataForResume();
		updateZJData();
		if (currentTab == Pb_GKQQ_PAGE_CC) {
			updateChiCang(true);
		}
		if (currentTab == Pb_GKQQ_PAGE_ZS) {
			if (trendFrame != null) {
				trendFrame.updateData(stockRecord, null);
				trendFrame.updateAllView();
				requestTrendQuery();
			}
		}
	}

	public void updateZJData() {
		// fifthJson is replaced by the trade data's money object on each call.
		if (fifthJson == null) {
			fifthJson = new JSONObject();
		}
		fifthJson = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
	}

	public void updateChiCang(boolean reload) {
		// Takes a fresh clone of the holdings into firstJson. reload true also fills field 244,
		// fully redraws the list and resubscribes quotes; false only updates the list in place.
		PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData();
		if (trade == null) {
			return;
		}
		holdStockData = trade.GetHoldStock();
		if (holdStockData == null) {
			return;
		}
		firstJson = (JSONObject) holdStockData.clone();
		if (reload) {
			detailHoldListJustMSSL();
		}
		if (holdView != null) {
			if (reload) {
				holdView.updateData(firstJson, true, false);
				subscribeQuotes((PbCodeInfo) null, null);
			} else {
				holdView.updateData(firstJson, false, false);
			}
		}
	}

	public void setPriceEditContent(String priceString) {

		if (stockRecord != null) {
			if (PbDataTools.isMarketIdSZGPQQ(stockRecord.MarketID)) {
				pageCount = 3;
			} else if (PbDataTools.isMarketIdSHGPQQ(stockRecord.MarketID)) {
				pageCount = 2;
			}else if (PbDataTools.isMarketIdSHFE(stockRecord.MarketID)) {
				pageCount = 4;
			}else if (PbDataTools.isMarketIdDCE(stockRecord.MarketID)) {
				pageCount = 5;
			}else if (PbDataTools.isMarketIdCZCE(stockRecord.MarketID)) {
				pageCount = 6;
			}else if (PbDataTools.isMarketIdCFFEX(stockRecord.MarketID)) {
				pageCount = 7;
			}
		}
		// pageCount picks the pair of tables: 2 for SH, 3 for SZ, and 4 to 7 for the four futures
		// markets checked above.
		if(pageCount == 3){
			int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, priceString);
			if (priceString.isEmpty() || index < 0) {
				orderMode = -1;
			} else {
				orderMode = PbQqSJPopWindow.sKjbjModeSZ[index];
			}
		}else if(pageCount == 2){
			int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, priceString);
			if (priceString.isEmpty() || index < 0) {
				orderMode = -1;
			} else {
				orderMode = PbQqSJPopWindow.sKjbjModeSH[index];
			}
		}else if(pageCount == 4){
			int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSHQH, priceString);
			if (priceString.isEmpty() || index < 0) {
				orderMode = -1;
			} else {
				orderMode = PbQqSJPopWindow.sKjbjModeSHQH[index];
			}
		}else if(pageCount == 5){
			int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesDLQH, priceString);
			if (priceString.isEmpty() || index < 0) {
				orderMode = -1;
			} else {
				orderMode = PbQqSJPopWindow.sKjbjModeDLQH[index];
			}
		}else if(pageCount == 6){
			int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZZQH, priceString);
			if (priceString.isEmpty() || index < 0) {
				orderMode = -1;
			} else {
				orderMode = PbQqSJPopWindow.sKjbjModeZZQH[index];
			}
		}else if(pageCount == 7){
			int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZJQH, priceString);
			if (priceString.isEmpty() || index < 0) {
				orderMode = -1;
			} else {
				orderMode = PbQqSJPopWindow.sKjbjModeZJQH[index];
			}
		}
		// With 超一 on, the shown text is the SH label at orderMode with its last character replaced
		// by chaoYiTag, whatever the market. orderMode must therefore be a valid index into
		// sKjbjTypesSH.
		if (chaoYiMode) {
			String replacePrice = PbQqSJPopWindow.sKjbjTypesSH[orderMode];
			priceString = replacePrice.substring(0, replacePrice.length() - 1) + chaoYiTag;
		}
		priceEdit.setText(priceString);
		// Modes -1 to 2 and any 超一 label count as limit orders and keep the step buttons and
		// FOK/FAK enabled. Any other mode counts as a market order, clears FOK and FAK and
		// disables the price step buttons.
		if (orderMode == -1 || orderMode == 0 || orderMode == 1 || orderMode == 2 || chaoYiMode)//限价委托
		{
			changeLabel.setText(mActivity.getResources().getString(R.string.IDS_QHXianJiaWeitTuo));
			if(popWindow != null){
				popWindow.setCurrentSelected(0);
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
			}
			if (priceKeyBoard != null){
				priceKeyBoard.setFoKEnabled(true);
				priceKeyBoard.setFaKEnabled(true);
			}
			buyPanel.setEnabled(true);
			addPriceView.setEnabled(true);
		}
		else  //市价委托
		{
			changeLabel.setText(mActivity.getResources().getString(R.string.IDS_QHShiJiaWeitTuo));
			mbFok = false;
			mbFak = false;
			setFokChecked(false);
			setFakChecked( mbFak );
			if (priceKeyBoard != null){
				priceKeyBoard.setFoKEnabled(false);
				priceKeyBoard.setFaKEnabled(false);
			}

			buyPanel.setEnabled(false);
			addPriceView.setEnabled(false);
		}

	}

    public void updateOrderPriceBtn() {
        // Recomputes holdDisplayMode and priceTypeState from the contract's hold rows, shows the
        // buy and sell prices the current mode would send, then redraws the count views.
        if (stockRecord == null) {
            buyOpenText.setText("----");
            lowerPriceView.setText("----");
            return;
        }
        // Starts at 0 and grows as matching rows are read. A row with field 112 equal to 0 adds 1,
        // any other row adds 2, and the scan stops once both kinds have been seen (3).
        holdDisplayMode = 0;
        int pingJin = -1;

        JSONArray positionJson = (JSONArray) firstJson.get("data");
        if (null != positionJson) {
            for (int i = 0; i < positionJson.size(); i++) {
                JSONObject value = (JSONObject) positionJson.get(i);
                String field63Str = value.getAsString("63");    //委托代码
                String field54Str = value.getAsString("54");    //委托市场

                StringBuffer hqMarketBuf = new StringBuffer();
                int marketIdHQ = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(field54Str, field63Str, hqMarketBuf, null);
                String hqContractID = hqMarketBuf.toString();

                if (marketIdHQ == stockRecord.MarketID && hqContractID.equalsIgnoreCase(stockRecord.ContractID)) {
                    float autoMultNum = PbSTD.StringToValue(value.getAsString("112"));
                    char field742Str = '1';

                    if (PbTradeData.IsTradeMarketSupportPingJin(field54Str)) {
                        String fieldContentStr = value.getAsString("742");
                        if (null != fieldContentStr && !fieldContentStr.isEmpty()) {
                            field742Str = fieldContentStr.charAt(0);
                        }
                    }
                    // flagTemp is 1 for rows whose field 112 is 0.
                    int flagTemp = autoMultNum == 0 ? 1 : 0;
                    if (holdDisplayMode == 0) {
                        if (flagTemp != 0) {
                            holdDisplayMode += 1;
                        }else
                        {
                            holdDisplayMode += 2;
                        }
                        // pingJin records the 742 flag of the first row (1 for '2', 0 otherwise)
                        // and becomes 2 when a later row on the same side has the other flag.
                        if (field742Str == '2') {
                            pingJin = 1;
                        }
                        else {
                            pingJin = 0;
                        }
                    } else if (holdDisplayMode == 2) {
                        if (flagTemp != 0) {
                            holdDisplayMode += 1;
                        } else {
                            switch (pingJin) {
                                case 0:
                                    if (field742Str == '1') {
                                        pingJin = 0;
                                    } else if (field742Str == '2') {
                                        pingJin = 2;
                                    }
                                    break;

                                case 1:
                                    if (field742Str == '1') {
                                        pingJin = 2;
                                    } else if (field742Str == '2') {
                                        pingJin = 1;
                                    }
                                    break;
                            }
                        }
                    } else if (holdDisplayMode == 1) {
                        if (flagTemp != 0) {
                            switch (pingJin) {
                                case 0:
                                    if (field742Str == '1') {
                                        pingJin = 0;
                                    } else if (field742Str == '2') {
                                        pingJin = 2;
                                    }
                                    break;

                                case 1:
                                    if (field742Str == '1') {
                                        pingJin = 2;
                                    } else if (field742Str == '2') {
                                        pingJin = 1;
                                    }
                                    break;
                            }
                        } else {
                            holdDisplayMode += 2;
                        }
                    }
                    if (holdDisplayMode == 3) {
                        break;
                    }
                }
            }
        }
        // Example: two buy rows, one with flag '1' and one with '2', give holdDisplayMode 1 and
        // pingJin 2, so the mode becomes 13.
        if (pingJin == 2) {
            if (holdDisplayMode == 1 || holdDisplayMode == 2) {
                holdDisplayMode += 12;
            }
        }
        // Modes 13 and 14 reach the default branch and keep the previous priceTypeState.
        switch (holdDisplayMode){
            case 1:
                priceTypeState = 2;
                break;

            case 2:
                priceTypeState = 1;
                break;

            case 3:
                priceTypeState = 3;
                break;

           case 0:
               priceTypeState = 0;
               break;
            default : break;
        }

        // A selected hold row overrides priceTypeState with its own side and sets isRefreshing
        // from its 742 flag.
        if(selectedIndex>=0&&positionJson !=null&&selectedIndex<positionJson.size()&&holdDisplayMode!=0)
        {
            JSONObject itemValue = (JSONObject)positionJson.get(selectedIndex);
            String str112 = itemValue.getAsString("112");
            float priceF112 = PbSTD.StringToValue(str112);
            int flagTemp = priceF112 == 0 ? 1 : 0;
            char field742Str = '1';
            if (PbTradeData.IsTradeMarketSupportPingJin(itemValue.getAsString("54")))
            {
                String fieldContentStr = itemValue.getAsString("742");
                if (null != fieldContentStr && !fieldContentStr.isEmpty()) {
                    field742Str = fieldContentStr.charAt(0);
                }
            }
            if(field742Str == '2')
            {
                isRefreshing = true;
            }
            else
            {
                isRefreshing = false;
            }

            if(flagTemp!=0)
            {
                priceTypeState = 2;
            }
            else
            {
                priceTypeState = 1;
            }
        }

        if(holdDisplayMode == 0)
        {
            isRefreshing = false;
        }

        //设置页面参数
        String priceStr = getOrderPriceText(directionFlag);

        // Prices shown per mode: 0 puts field 73 on the buy label and 72 on the sell label, 1 puts
        // field 5 on both, and 2 swaps 72 and 73. 超一 reads the same fields without stepping them.
        if (orderMode == 0 && !chaoYiMode) {
            String priceStr2 = PbViewTools.getStringByFieldID(stockRecord, 73);
            String priceStr3 = PbViewTools.getStringByFieldID(stockRecord, 72);
            buyOpenText.setText(priceStr2);
            lowerPriceView.setText(priceStr3);
        } else if (orderMode == 1 && !chaoYiMode) {
            String priceStr4 = PbViewTools.getStringByFieldID(stockRecord, 5);
            String priceStr5 = PbViewTools.getStringByFieldID(stockRecord, 5);
            buyOpenText.setText(priceStr4);
            lowerPriceView.setText(priceStr5);
        } else if (orderMode == 2 && !chaoYiMode) {
            String priceStr4 = PbViewTools.getStringByFieldID(stockRecord, 72);
            String priceStr5 = PbViewTools.getStringByFieldID(stockRecord, 73);
            buyOpenText.setText(priceStr4);
            lowerPriceView.setText(priceStr5);
        } else {
            if (chaoYiMode) {//超一委托模式
                String priceStr4 = "";
                String priceStr5 = "";
                if (orderMode == 0) {
                    String priceStr2 = PbViewTools.getStringByFieldID(stockRecord, 73);
                    String priceStr3 = PbViewTools.getStringByFieldID(stockRecord, 72);
                    priceStr4 = priceStr2;
                    priceStr5 = priceStr3;
                } else if (orderMode == 1) {
                    String priceStr2 = PbViewTools.getStringByFieldID(stockRecord, 5);
                    String priceStr3 = PbViewTools.getStringByFieldID(stockRecord, 5);
                    priceStr4 = priceStr2;
                    priceStr5 = priceStr3;
                } else if (orderMode == 2) {
                    String priceStr2 = PbViewTools.getStringByFieldID(stockRecord, 72);
                    String priceStr3 = PbViewTools.getStringByFieldID(stockRecord, 73);
                    priceStr4 = priceStr2;
                    priceStr5 = priceStr3;
                }
                // An empty 超一 text shows "--". A "----" text is shown as it is.
                if (priceStr4.isEmpty()) {
                    priceStr4 = "--";
                }else if (priceStr4.equalsIgnoreCase("----")) {

                }
                if (priceStr5.isEmpty()) {
                    priceStr5 = "--";
                }else if (priceStr5.equalsIgnoreCase("----")) {

                }
                buyOpenText.setText(priceStr4);
                lowerPriceView.setText(priceStr5);
            } else {
                // A typed price, or a market-price label, shows the same text on both labels.
                if (priceStr.isEmpty()) {
                    priceStr = "--";
                }
                buyOpenText.setText(priceStr);
                lowerPriceView.setText(priceStr);
            }
        }

        // The count views are always redrawn last, because they depend on the holdDisplayMode set
        // above.
        updateHoldCountViews();
    }

    //查找合约在合约代码列表中的位置
    private void findMatchedCodeIndex(PbCodeInfo codeInfo)
    {
        // listPosition keeps its old value when the contract is not in codeInfoList.
        int count = codeInfoList.size();
        for (int i = 0; i < count; i++)
        {
            PbCodeInfo info = codeInfoList.get(i);
            if (info.MarketID == codeInfo.MarketID && info.ContractID.equalsIgnoreCase(codeInfo.ContractID)) {
                listPosition = i;
                break;
            }
        }
    }

    private char getDirectionFlag()
    {
        if(orderMode == 9)
        {
            return '1';
        }
        return '0';
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gjs_jy_option_choose) {
            showChooseOptionPopupWindow();
        } else if (v.getId()==R.id.pb_jy_qq_price_type) {

        } else if(v.getId() == R.id.qq_reduceprice)     //减少委托价格
        {
            if(stockRecord==null)
            {
                return;
            }
            // In quick-price or 超一 mode, stepping starts from the quoted price instead of the
            // label text, and an empty quote stops with a toast.
            String priceStr = priceEdit.getText().toString();
            if(orderMode != -1 || chaoYiMode)
            {
                priceStr = getPriceByStepText('0', false);
                if(priceStr.isEmpty())
                {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // After stepping, the field holds a plain number, so quick-price mode ends and the
            // can-buy query is queued again.
            priceEdit.setText(PbViewTools.getPriceByStep(priceStr,priceStep,false,priceDecimals));
            //更改了价格删除快捷标记
            orderMode = -1;
            setKeyBoardMode(-1);
            updateOrderPriceBtn();
            resetHoldDisplay();
            scheduleKMSLRequest(100L);
        }else if(v.getId() == R.id.qq_addprice)        //增加委托价格
        {
            if(stockRecord == null)
            {
                return;
            }
            String priceStr = priceEdit.getText().toString();
            if(orderMode != -1 || chaoYiMode)
            {
                priceStr = getPriceByStepText('1', true);
                if(priceStr.isEmpty())
                {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            priceEdit.setText(PbViewTools.getPriceByStep(priceStr,priceStep,true,priceDecimals));
            //更改了价格删除快捷标记
            orderMode = -1;
            setKeyBoardMode(-1);
            updateOrderPriceBtn();
            resetHoldDisplay();
            scheduleKMSLRequest(100L);
        }
        else if(v.getId() == R.id.qq_reduceamount)       //减少委托数量
        {
            if(stockRecord == null)
            {
                return;
            }
            // The count parses as an int, falling back to double for text such as "5.0". It is
            // lowered by amountStep and never goes below 0: with step 2, "5" becomes "3" and "1"
            // becomes "0".
            String countStr = countEdit.getText().toString();
            if(countStr.length()>0)
            {
                int count = 0;
                try
                {
                    count = Integer.parseInt(countStr);
                }
                catch (Exception e)
                {
                    count = (int)Double.parseDouble(countStr);
                }
                if(count<0)
                {
                    countEdit.setText("0");
                    return;
                }
                count = count - amountStep;
                count = count > 0?count:0;
                countEdit.setText(String.valueOf(count));
            }
        }else if(v.getId() == R.id.qq_addamount)        //增加委托数量
        {
            if(stockRecord == null)
            {
                return;
            }
            String countStr = countEdit.getText().toString();
            if(countStr.length()>0)
            {
                int count = 0;
                try
                {
                    count = Integer.parseInt(countStr);
                }
                catch (Exception e)
                {
                    count = (int)Double.parseDouble(countStr);
                }
                // Plus has no upper bound. With step 2, "5" becomes "7".
                count = count + amountStep;
                countEdit.setText(String.valueOf(count));
            }
        }else if (v.getId() == R.id.order_buy_in_open) {
            submitOrder(100);
        }else if (v.getId() == R.id.order_sell_in_open) {
            submitOrder(101);
        }else if (v.getId() == R.id.zq_jy_iv_hq_detail) {
            // Returns when the register page has to be shown. Otherwise it opens quote detail page
            // 801001 for the current contract, if the name table knows it.
            if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
                return;
            }

            if (currentCode2 == null || currentCode2.ContractID == null) {
                return;
            }
            if (currentCode2 == null || currentCode2.ContractID.isEmpty() || currentCode2.MarketID == 0) {
                return;
            }

            PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(currentCode2.MarketID, currentCode2.ContractID);
            if (nameTableItem == null) {
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("market", nameTableItem.MarketID);
            intent.putExtra("code", nameTableItem.ContractID);
            intent.putExtra("groupflag", nameTableItem.GroupFlag);
            intent.putExtra("hideflag", "1");
            intent.putExtra("langflag", "1");

            PbUICommand uiCommand = new PbUICommand(801001, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        }
    }

    public void updateTradeOrderOptionData(String optionCode){
        // Reloads the selected contract with the saved price defaults, then repaints it as a new
        // selection with countText as the starting count.
        updateOptionData(false);
        updateHQView(optionCode, true, false);
    }

    private void submitOrder(int clickType)
    {
        String priceStr;
        String countStr;
        String dialogPositiveText = "";
        String dialogTradeType = "";
        boolean autoOpenFlag = false;
        float priceValue = 0.0f;

        if(stockRecord == null)
        {
            return;
        }
        //重置在线时间
        PbJYDataManager.getInstance().resetOnlineTime();

        // Placing an order also resets the online timer, so activity here counts as being online.
        priceStr = priceEdit.getText().toString();
        if(priceStr.isEmpty())
        {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请输入委托价格")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }

        countStr = countEdit.getText().toString();
        if(countStr.isEmpty())
        {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请输入委托数量")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }

        // isStockSHGoldXH contracts always send offset '0'. For other contracts, 203 and 204 open
        // and 205 closes. Any other closeOrderType leaves the flags from the previous order.
        if(clickType == 100)
        {
            if(PbDataTools.isStockSHGoldXH(stockRecord.MarketID,stockRecord.GroupFlag))
            {
                directionFlag = '0';
                offsetFlag = '0';
                dialogPositiveText = "确认买入";
                dialogTradeType = "买入";
            }
            else
            {
                switch (closeOrderType){
                    case 203:
                        directionFlag = '0';
                        offsetFlag = '0';
                        dialogPositiveText = "确认自动买入开仓";
                        dialogTradeType = "买入开仓";
                        autoOpenFlag = true;
                        break;

                    case 204:
                        directionFlag = '0';
                        offsetFlag = '0';
                        dialogPositiveText = "确认买入开仓";
                        dialogTradeType = "买入开仓";
                        break;

                    case 205:
                        directionFlag = '0';
                        offsetFlag = '1';
                        dialogPositiveText = "确认买入平仓";
                        dialogTradeType = "买入平仓";
                        break;

                    default:
                        break;
                }
            }

        }else if(clickType == 101)
        {
            if(PbDataTools.isStockSHGoldXH(stockRecord.MarketID,stockRecord.GroupFlag))
            {
                directionFlag = '1';
                offsetFlag = '0';
                dialogPositiveText = "确认卖出";
                dialogTradeType = "卖出";
            }
            else{
                switch (closeOrderType){
                    case 203:
                        directionFlag = '1';
                        offsetFlag = '0';
                        dialogPositiveText = "确认自动卖出开仓";
                        dialogTradeType = "卖出开仓";
                        autoOpenFlag = true;
                        break;

                    case 204:
                        directionFlag = '1';
                        offsetFlag = '0';
                        dialogPositiveText = "确认卖出开仓";
                        dialogTradeType = "卖出开仓";
                        break;

                    case 205:
                        directionFlag = '1';
                        offsetFlag = '1';
                        dialogPositiveText = "确认卖出平仓";
                        dialogTradeType = "卖出平仓";
                        break;

                    default:
                        break;
                }
            }
        }
        if (!autoOpenFlag) {
            String orderPriceText = getOrderPriceText(directionFlag);
            priceValue = PbSTD.StringToValue(orderPriceText);
            // In quick-price mode a missing quote reads as 0 and blocks the order with a dialog.
            if ((orderMode == 0 || orderMode == 2 || orderMode == 1) && priceValue == 0) {
                new PbAlertDialog(mActivity).builder()
                        .setTitle("提示")
                        .setMsg("无法获取正确的价格")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                return;
            }

            // entrustPrice holds the price text sent with the order.
            entrustPrice = orderPriceText;
            // The 市价 label is replaced by the last popup choice, so the dialog and the request
            // carry that type.
            if (lastPriceType != null && !lastPriceType.isEmpty() && entrustPrice.equalsIgnoreCase("市价")) {
                entrustPrice = lastPriceType;
            }
            // Is_XDCDFS_Set_GJS defaults to true, which means a confirm dialog comes first. false
            // sends at once.
            if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "Is_XDCDFS_Set_GJS",
                    true)) {
                requestOrderFromInput();
            } else {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                } else {
                    alertDialog = new PbAlertDialog(getActivity()).builder();
                }

                alertDialog.clear();
                alertDialog.setTitle("委托确认")
                        .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, entrustPrice, countStr,null)
                        .setOptionJYLX(dialogTradeType)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(dialogPositiveText, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestOrderFromInput();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        } else {
            String orderPriceText = getOrderPriceText(directionFlag);
            priceValue = PbSTD.StringToValue(orderPriceText);
            if ((orderMode == 0 || orderMode == 2 || orderMode == 1) && priceValue == 0) {
                new PbAlertDialog(mActivity).builder()
                        .setTitle("提示")
                        .setMsg("无法获取正确的价格")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                return;
            }

            entrustPrice = orderPriceText;
            if (lastPriceType != null && !lastPriceType.isEmpty() && entrustPrice.equalsIgnoreCase("市价")) {
                entrustPrice = lastPriceType;
            }
            // Automatic mode builds one record for the whole order and lets splitTradeRecord
            // divide it over the three ZDWT records.
            PbTradeLocalRecord originTradeRecord = new PbTradeLocalRecord();
            String tMarketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
            String tGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tMarketCode, "");
            String tXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tMarketCode);
            String tTradeStockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
            originTradeRecord.mMarketCode = tMarketCode;
            originTradeRecord.mStockCode = tTradeStockCode;
            originTradeRecord.mMMLB = directionFlag;
            originTradeRecord.mKPBZ = offsetFlag;
            originTradeRecord.mWTSL = countEdit.getText().toString();
            originTradeRecord.mWTPrice = entrustPrice;
            originTradeRecord.mGDZH = tGDZH;
            originTradeRecord.mXWH = tXWH;

            splitTradeRecord(originTradeRecord);
            if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "Is_XDCDFS_Set_GJS",
                    true)) {
                // Without a dialog, each part with a positive count is sent in the order
                // close-today, close, open. The counts must be integer strings, because
                // Integer.valueOf parses them.
                if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) > 0) {
                    requestSplitOrder(mTradeRecordZDWTPJ);
                }
                if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) > 0) {
                    requestSplitOrder(mTradeRecordZDWTPC);
                }
                if (Integer.valueOf(mTradeRecordZDWT.mWTSL) > 0) {
                    requestSplitOrder(mTradeRecordZDWT);
                }
                // When no part has a count, the unsplit record is sent instead.
                if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) <= 0 && (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) <= 0) && (Integer.valueOf(mTradeRecordZDWT.mWTSL) <= 0)) {
                    requestSplitOrder(originTradeRecord);
                }
            } else {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                } else {
                    alertDialog = new PbAlertDialog(getActivity()).builder();
                }

                alertDialog.clear();
                // The dialog is built from the three ZDWT records filled just above, not from the
                // record passed in.
                showConfirmDialog(originTradeRecord);
            }
        }
    }
    LinearLayout averageLayout;

    /**
     * 显示委托确认对话框
     */
    private void showConfirmDialog(PbTradeLocalRecord tradeLocalRecord) {
        // Shows one dialog that lists the non-empty parts from the three ZDWT records. A count of
        // 0 shows nothing.
        final PbTradeLocalRecord firstRecord = new PbTradeLocalRecord();
        final PbTradeLocalRecord secondRecord = new PbTradeLocalRecord();
        // 位标志：4 平今，2 平仓，1 开仓；count 为有数量的委托个数
        int jyType = 0;
        int count = 0;
        if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) > 0) {
            count++;
            jyType |= 4;
        }
        if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) > 0) {
            count++;
            jyType |= 2;
        }
        if (Integer.valueOf(mTradeRecordZDWT.mWTSL) > 0) {
            count++;
            jyType |= 1;
        }
        String strJYType = "";
        String strJYTypeFs;
        // With three parts the dialog shows close-today, close and open together, and its confirm
        // button sends all three.
        if (count == 3) {
            String strJYTypePJ;
            if (mTradeRecordZDWTPJ.mMMLB == '0') {
                strJYTypePJ = "买入平今";
            } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                strJYTypePJ = "卖出平今";
            } else {
                strJYTypePJ = "";
            }
            if (mTradeRecordZDWTPC.mMMLB == '0') {
                strJYTypeFs = "买入平仓";
            } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                strJYTypeFs = "卖出平仓";
            } else {
                strJYTypeFs = "";
            }
            if (mTradeRecordZDWT.mMMLB == '0') {
                strJYType = "买入开仓";
            } else if (mTradeRecordZDWT.mMMLB == '1') {
                strJYType = "卖出开仓";
            }
            alertDialog
                    .setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWTPJ.mWTPrice, mTradeRecordZDWTPJ.mWTSL, null)
                    .setOptionJYLX(strJYTypePJ)
                    .setKJFS()
                    .setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWTPC.mWTPrice, mTradeRecordZDWTPC.mWTSL)
                    .setOptionJYLX_fs(strJYTypeFs)
                    .setKJZD()
                    .setOptionInfo_zd(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWT.mWTPrice, mTradeRecordZDWT.mWTSL)
                    .setOptionJYLX_zd(strJYType)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSplitOrder(mTradeRecordZDWTPJ);
                            requestSplitOrder(mTradeRecordZDWTPC);
                            requestSplitOrder(mTradeRecordZDWT);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            // strJYType is overwritten after the dialog is built, and the count checks below
            // cannot match, so this path ends here.
            strJYType = strJYTypePJ;
        } else {
            strJYTypeFs = "";
        }

        // Two parts: jyType 6 is close-today plus close, 5 is close-today plus open, and 3 is
        // close plus open. The copies keep the dialog's records stable even if the shared ones are
        // rebuilt before the user confirms.
        if (count == 2) {
            firstRecord.clear();
            secondRecord.clear();
            if (jyType == 6) {
                firstRecord.copy(mTradeRecordZDWTPJ);
                secondRecord.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    strJYType = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    strJYType = "卖出平今";
                }
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    strJYTypeFs = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    strJYTypeFs = "卖出平仓";
                }
            } else if (jyType == 5) {
                firstRecord.copy(mTradeRecordZDWTPJ);
                secondRecord.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    strJYType = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    strJYType = "卖出平今";
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    strJYTypeFs = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    strJYTypeFs = "卖出开仓";
                }
            } else if (jyType == 3) {
                firstRecord.copy(mTradeRecordZDWTPC);
                secondRecord.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    strJYType = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    strJYType = "卖出平仓";
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    strJYTypeFs = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    strJYTypeFs = "卖出开仓";
                }
            }
            alertDialog
                    .setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, firstRecord.mWTPrice, firstRecord.mWTSL, null)
                    .setOptionJYLX(strJYType)
                    .setKJFS()
                    .setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, secondRecord.mWTPrice, secondRecord.mWTSL)
                    .setOptionJYLX_fs(strJYTypeFs)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSplitOrder(firstRecord);
                            requestSplitOrder(secondRecord);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }

        // One part: jyType 4, 2 or 1 picks which record is copied and sent.
        if (count == 1) {
            firstRecord.clear();
            if (jyType == 4) {
                firstRecord.copy(mTradeRecordZDWTPJ);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    strJYType = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    strJYType = "卖出平今";
                }
            } else if (jyType == 2) {
                firstRecord.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    strJYType = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    strJYType = "卖出平仓";
                }
            } else if (jyType == 1) {
                firstRecord.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWT.mMMLB == '0') {
                    strJYType = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    strJYType = "卖出开仓";
                }
            }
            alertDialog
                    .setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, firstRecord.mWTPrice, firstRecord.mWTSL, null)
                    .setOptionJYLX(strJYType)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSplitOrder(firstRecord);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    public void setOptionDataForTLine(PbStockRecord stockRecord, boolean ret) {
        // Adds or merges a trend point from a quote record. Time is nUpdateTime / 100000, so
        // 93015123 gives 930. A point older than the last one is dropped.
        if (ret) {
            PbTrendRecord rec = new PbTrendRecord();
            rec.time = stockRecord.HQRecord.nUpdateTime / 100000;
            rec.volume = stockRecord.HQRecord.currentCJ;
            rec.now = stockRecord.HQRecord.nLastPrice;
            int count = trendRecords.size();
            if (count != 0 && (rec.time < (trendRecords.get(count - 1).time))) {
                return;
            }
            // Equal time merges into the last point: volumes add up, and price and time are
            // replaced.
            if (count != 0 && (rec.time <= (trendRecords.get(count - 1).time))) {
                //如果时间一样，则更新当前数据
                PbTrendRecord existRec = trendRecords.get(count - 1);
                existRec.volume = existRec.volume + rec.volume;
                existRec.time = rec.time;
                existRec.now = rec.now;
            } else {
                // Once the list holds more than 1500 points, new times are no longer added.
                if (count > 1500) {
                    return;
                }
                trendRecords.add(rec);
            }
        }
    }

    /**
     * 根据行情数据设置分时成交列表
     */
    public void setOptionDataForDeal(PbStockRecord stockRecord, boolean ret) {
        if (ret) {
            // Adds a tick from a quote record, with time nUpdateTime / 1000. The first tick is
            // stored only when total volume is not zero. Later ticks need a time that is not
            // earlier, and either a higher total volume or a changed price.
            PbDealRecord rec = new PbDealRecord();
            rec.time = stockRecord.HQRecord.nUpdateTime / 1000;
            rec.now = stockRecord.HQRecord.nLastPrice;
            rec.totalVolume = stockRecord.HQRecord.volume;
            rec.ccl = stockRecord.HQRecord.dOpenInterest;
            rec.inoutflag = (byte) (stockRecord.HQRecord.nTradeDirect);
            if (dealRecords.size() == 0) {
                if (stockRecord.HQRecord.volume != 0) {
                    rec.volume = stockRecord.HQRecord.currentCJ;
                    dealRecords.add(rec);
                }
            } else {
                if ((rec.time >= dealRecords.get(dealRecords.size() - 1).time) && ((rec.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume) || (rec.now != (dealRecords.get(dealRecords.size() - 1).now)))) {
                    // Tick volume is the change in total volume. Example: totals 1200 then 1250
                    // give 50.
                    rec.volume = rec.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                    dealRecords.add(rec);
                }
            }
        }
    }

    private void selectSelfStockOption(int position) {
        // Selects a self-selected contract by its position among the self list entries that are
        // also tradable. Holdings on it set the starting count.
        clearDealData();
        clearTrendData();
        ArrayList<PbCodeInfo> selfList = PbNewSelfDataManager.getInstance().getAllSelfStockList();
        ArrayList<PbCodeInfo> codeList = new ArrayList<>();
        for (int i = 0; i < selfList.size(); i++) {
            PbCodeInfo selfInfo = selfList.get(i);
            PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(selfInfo.MarketID, selfInfo.ContractID);
            if (item == null) {
                // A self entry that is not in the name table ends the whole selection.
                return;
            }
            for (PbCodeInfo info : codeInfoList) {
                if (item.MarketID == info.MarketID && item.ContractID.equalsIgnoreCase(info.ContractID)) {
                    codeList.add(selfInfo);
                }
            }
        }
        // A position beyond the filtered list is ignored.
        if (position < codeList.size()) {
            PbCodeInfo selfInfo = codeList.get(position);
            PbGlobalData.getInstance().setCurrentOption(selfInfo);
            final String CODE_INSTRUMENTID = "63";
            final String CODE_VOLUME = "135";
            final String CODE_VOL = "137";   // 可平仓量
            final String CODE_SJLX = "112";
            final String CODE_SPJG = "742";
            final String CODE_MARKETID = "54";
            JSONArray array = (JSONArray) firstJson.get("data");
            if (array == null) {
                return;
            }
            String strAvailable = "0";
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = (JSONObject) array.get(i);

                String strCode = item.getAsString(CODE_INSTRUMENTID);
                String strStockType = item.getAsString(CODE_MARKETID);
                StringBuffer hqCodeBuffer = new StringBuffer();
                int hqMarketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strStockType, strCode, hqCodeBuffer, null);
                if (!(hqCodeBuffer.toString().equalsIgnoreCase(selfInfo.ContractID) && hqMarketId == selfInfo.MarketID)) {
                    continue;
                }

                strAvailable = item.getAsString(CODE_VOL);
                String strSjlx = item.getAsString(CODE_SJLX);
                float sjlx = PbSTD.StringToValue(strSjlx);
                boolean bDuotou = false;
                if (sjlx == 0)//0 为多头
                {
                    bDuotou = true;
                }

                char cSpjgFlag = '1';
                if (PbTradeData.IsTradeMarketSupportPingJin(strStockType)) {
                    String strSPJGFlag = item.getAsString(CODE_SPJG);
                    if (strSPJGFlag != null && !strSPJGFlag.isEmpty()) {
                        cSpjgFlag = strSPJGFlag.charAt(0);
                    }
                }
                boolean bSupportPJ = cSpjgFlag == '2';
                // "-99999999" marks a closable count that is unknown. It is then computed as field
                // 135 minus the frozen count, floored at 0. When several rows match, the last one
                // wins.
                if (strAvailable.equalsIgnoreCase("-99999999")) {
                    int cjsl = 0;
                    if (!bSupportPJ) {
                        cjsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(strCode, strStockType, bDuotou, 0);
                    } else {
                        cjsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(strCode, strStockType, bDuotou, 0);
                    }
                    int djsl = Integer.valueOf(item.getAsString(CODE_VOLUME));
                    int lvalue = djsl - cjsl;
                    if (lvalue < 0) {
                        lvalue = 0;
                    }
                    strAvailable = PbSTD.IntToString(lvalue);
                }
                PbSTD.StringToValue(strAvailable);
            }
            // A closable count of "0" becomes "", so the saved default count is used.
            updateTradeOrderOptionData(strAvailable.equalsIgnoreCase("0") ? "" : strAvailable);
            subscribeQuotes(selfInfo, null);

        }
    }

    private void selectOptionAt(int position) {
        // Selects the contract of the hold row at position. The count is the saved default, not
        // the closable amount.
        clearDealData();
        clearTrendData();
        PbStockRecord localStockRecord = new PbStockRecord();
        final String CODE_INSTRUMENTID = "63";
        final String CODE_VOLUME = "135";
        final String CODE_VOL = "137";   // 可平仓量
        final String CODE_SJLX = "112";
        final String CODE_SPJG = "742";
        final String CODE_MARKETID = "54";
        JSONArray array = (JSONArray) firstJson.get("data");
        if (array == null) {
            return;
        }
        if (position > array.size() - 1) {
            return;
        }
        // Choosing the same row again clears the selection, which updateOrderPriceBtn reads.
        if (selectedIndex == position) {
            selectedIndex = -1;
        } else {
            selectedIndex = position;
        }
        JSONObject item = (JSONObject) array.get(position);

        String strCode = item.getAsString(CODE_INSTRUMENTID);
        String strStockType = item.getAsString(CODE_MARKETID);

        String strAvailable = item.getAsString(CODE_VOL);
        String strSjlx = item.getAsString(CODE_SJLX);
        float sjlx = PbSTD.StringToValue(strSjlx);
        boolean bDuotou = false;
        if (sjlx == 0)//0 为多头
        {
            bDuotou = true;
        }

        char cSpjgFlag = '1';
        if (PbTradeData.IsTradeMarketSupportPingJin(strStockType)) {
            String strSPJGFlag = item.getAsString(CODE_SPJG);
            if (strSPJGFlag != null && !strSPJGFlag.isEmpty()) {
                cSpjgFlag = strSPJGFlag.charAt(0);
            }
        }
        boolean bSupportPJ = cSpjgFlag == '2';
        if (strAvailable.equalsIgnoreCase("-99999999")) {
            int cjsl = 0;
            if (!bSupportPJ) {
                cjsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(strCode, strStockType, bDuotou, 0);
            } else {
                cjsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(strCode, strStockType, bDuotou, 0);
            }
            int djsl = Integer.valueOf(item.getAsString(CODE_VOLUME));
            int lvalue = djsl - cjsl;
            if (lvalue < 0) {
                lvalue = 0;
            }
            strAvailable = PbSTD.IntToString(lvalue);
        }

        StringBuffer sbHqContractID = new StringBuffer();
        // The current option takes the live quote's code when one exists, and otherwise the
        // converted trade code.
        int nHQMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strStockType, strCode, sbHqContractID, null);
        PbCodeInfo codeInfo = new PbCodeInfo();
        if (PbHQDataManager.getInstance().getHQData(localStockRecord, (short) nHQMarketID, sbHqContractID.toString(), -1)) {
            codeInfo.ContractID = localStockRecord.ContractID;
            codeInfo.MarketID = localStockRecord.MarketID;
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
        } else {
            codeInfo.ContractID = sbHqContractID.toString();
            codeInfo.MarketID = (short) nHQMarketID;
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
        }
        int defaultCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
        updateTradeOrderOptionData(String.valueOf(defaultCount));
        subscribeQuotes(codeInfo, null);
    }

    private void selectCodeInfoAt(int position) {
        // A position outside codeInfoList is ignored.
        if (position < 0 || position >= codeInfoList.size()) {
            return;
        }
        PbCodeInfo codeInfo = codeInfoList.get(position);
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        updateTradeOrderOptionData("");
        requestTrendQuery();
        subscribeQuotes(codeInfo, null);
    }

    private void confirmClosePosition(Message msg) {
        // 记录当前时间作为最后在线的时间
        PbJYDataManager.getInstance().resetOnlineTime();

        int position = msg.arg1;

        if (firstJson == null) {
            return;
        }

        JSONArray accountRecordList = (JSONArray)firstJson.get("data");
        if (accountRecordList == null) {
            return;
        }

        if (position > (accountRecordList.size() - 1)) {
            return;
        }

        //点击的持仓记录
        JSONObject accountRecord = (JSONObject)accountRecordList.get(position);

        if (position < accountRecordList.size()) {
            boolean isRi = false;
            if (PbSTD.StringToValue(accountRecord.getAsString("112")) == 0) {
                isRi = true;
            }
            char flag = '1';
            String ppStr = null;
            if (!PbTradeData.IsTradeMarketSupportPingJin(accountRecord.getAsString("54"))) {
                flag = '1';
            } else {
                ppStr = accountRecord.getAsString("742");
                if (ppStr != null && !ppStr.isEmpty()) {
                    flag = ppStr.charAt(0);
                }
            }
            boolean b_Hedge = false;
            if ('2'==flag) {
                b_Hedge = true;
            }

            String namePrice = accountRecord.getAsString("64");
            if (null == namePrice || namePrice.isEmpty()) {
                namePrice = accountRecord.getAsString("63");
            }

            String gdzh = accountRecord.getAsString("136");
            String stockCode = accountRecord.getAsString("63");
            String marketCode = accountRecord.getAsString("54");


            String cc = accountRecord.getAsString("137");
            // 可平数量无效时，用持仓数量减去冻结数量
            if (cc.equalsIgnoreCase("-99999999")) {
                // Unknown closable count: field 135 minus the frozen amount, floored at 0.
                // Example: 135 = 10 and 3 frozen give 7. A '2' flag reads the today-close frozen
                // amount instead.
                int zJszSl = 0;
                if (b_Hedge) {
                    zJszSl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(stockCode,marketCode,isRi,0);
                } else {
                    zJszSl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockCode,marketCode,isRi,0);
                }
                int jyCc = Integer.valueOf(accountRecord.getAsString("135"));
                int jyKxCc = jyCc - zJszSl;
                if (jyKxCc < 0) {
                    jyKxCc = 0;
                }
                cc = PbSTD.IntToString(jyKxCc);
            }


            mTradeRecordQBPC.clear();

            JSONArray dataArray = (JSONArray)firstJson.get("data");
            JSONObject data = (JSONObject)dataArray.get(position);
            String stockcode = data.getAsString("63");
            String marketcode = data.getAsString("54");


            mTradeRecordQBPC.mMarketCode = marketcode;
            mTradeRecordQBPC.mStockCode = stockcode;

            //买卖类别
            StringBuilder sb_nsbz = new StringBuilder();
            String buysellStr = data.getAsString("112");
            // A row whose field 112 starts with '0' is closed with a sell ('1'); any other row is
            // closed with a buy ('0').
            switch (buysellStr.charAt(0)) {
                case '0' :{
                    mTradeRecordQBPC.mMMLB = '1';
                    sb_nsbz.append("卖出平仓");

                }
                break;

                default :{
                    mTradeRecordQBPC.mMMLB = '0';
                    sb_nsbz.append("买入平仓");
                }
                break;
            }


            StringBuffer hqStockcode = new StringBuffer();
            int hqStockMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketcode, stockcode, hqStockcode, null);

            PbStockRecord stockRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(stockRecord, (short) hqStockMarket, hqStockcode.toString(), -1);

            // In quick-price modes 0 to 2, a zero price stops with a dialog.
            int priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_GJS", 0);
            String wtPrice = getOrderPrice(priceMode, stockRecord, mTradeRecordQBPC.mMMLB, true);
            if ((priceMode == 0 || priceMode == 2 || priceMode == 1) && PbSTD.StringToValue(wtPrice) == 0) {
                new PbAlertDialog(mActivity).builder().setTitle("提示")
                        .setMsg("无法获取正确的价格").setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
                return;
            }

            mTradeRecordQBPC.mWTPrice = wtPrice;
            mTradeRecordQBPC.mWTSL = cc;

            //开平标志
            if ('2'==flag) {
                // The offset flag is '2' for rows with a '2' flag and '1' otherwise.
                mTradeRecordQBPC.mKPBZ = '2';
            } else {
                mTradeRecordQBPC.mKPBZ = '1';
            }


            String wtPriceText;
            //委托价格
            if (mTradeRecordQBPC.mBDFlag == 1) {
                wtPriceText = wtPrice + " 备兑";
            } else {
                wtPriceText = wtPrice;
            }
            //处理股东账号
            String gd = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketcode, "");
            String xw = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketcode);
            mTradeRecordQBPC.mGDZH = gd;
            mTradeRecordQBPC.mXWH = xw;
            mTradeRecordQBPC.mSJType = '0';

            // Sent at once, or after the confirm dialog when Is_XDCDFS_Set_GJS is on. Both paths
            // send through requestWTWithFlag with storeWT true.
            boolean isXDCDFS = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
            if (!isXDCDFS) {
                requestWTWithFlag(mTradeRecordQBPC, true);
            } else {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                } else {
                    alertDialog = new PbAlertDialog(getActivity()).builder();

                }
                alertDialog.clear();
                alertDialog.setTitle("委托确认")
                        .setOptionInfo(namePrice, mTradeRecordQBPC.mStockCode, wtPriceText, mTradeRecordQBPC.mWTSL, null)
                        .setOptionJYLX(sb_nsbz.toString())
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认全部平仓", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestWTWithFlag(mTradeRecordQBPC, true);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            }


        }
    }

    private void confirmReversePosition(Message msg) {
        // 记录当前时间作为最后在线的时间
        PbJYDataManager.getInstance().resetOnlineTime();

        int position = msg.arg1;

        if (firstJson == null) {
            return;
        }

        JSONArray accountRecordList = (JSONArray)firstJson.get("data");
        if (accountRecordList == null) {
            return;
        }

        if (position > (accountRecordList.size() - 1)) {
            return;
        }

        //点击的持仓记录
        JSONObject accountRecord = (JSONObject)accountRecordList.get(position);

        if (position < accountRecordList.size()) {
            boolean isRi = false;
            if (PbSTD.StringToValue(accountRecord.getAsString("112")) == 0) {
                isRi = true;
            }

            String namePrice = accountRecord.getAsString("64");
            if (null == namePrice || namePrice.isEmpty()) {
                namePrice = accountRecord.getAsString("63");
            }

            String gdzh = accountRecord.getAsString("136");
            String stockCode = accountRecord.getAsString("63");
            String marketCode = accountRecord.getAsString("54");

            char flag = '1';
            if (PbTradeData.IsTradeMarketSupportPingJin(accountRecord.getAsString("54"))) {
                String ppStr = accountRecord.getAsString("742");
                if (ppStr != null && !ppStr.isEmpty()) {
                    flag = ppStr.charAt(0);
                }
            }

            boolean b_Hedge = false;

            if (flag == '2') {
                b_Hedge = true;
            }

            String cc = accountRecord.getAsString("137");
            // 可平数量无效时，用持仓数量减去冻结数量
            if (cc.equalsIgnoreCase("-99999999")) {
                int zJszSl = 0;
                if (b_Hedge) {
                    zJszSl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(stockCode,marketCode,isRi,0);
                } else {
                    zJszSl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockCode,marketCode,isRi,0);
                }
                int jyCc = Integer.valueOf(accountRecord.getAsString("135"));
                int jyKxCc = jyCc - zJszSl;
                if (jyKxCc < 0) {
                    jyKxCc = 0;
                }
                cc = PbSTD.IntToString(jyKxCc);
            }


            mTradeRecordQBPC.clear();
            mTradeRecordKJFS.clear();

            JSONArray dataArray = (JSONArray)firstJson.get("data");
            JSONObject data = (JSONObject)dataArray.get(position);
            String stockcode = data.getAsString("63");
            String marketcode = data.getAsString("54");
            mTradeRecordQBPC.mMarketCode = marketCode;
            mTradeRecordKJFS.mMarketCode = marketCode;
            mTradeRecordQBPC.mStockCode = stockCode;
            mTradeRecordKJFS.mStockCode = stockCode;
            //买卖类别
            StringBuilder sb_nsbz = new StringBuilder();
            if (data.getAsString("112").charAt(0) == '0') {
                mTradeRecordQBPC.mMMLB = '1';
                sb_nsbz.append("卖出平仓");
            } else {
                mTradeRecordQBPC.mMMLB = '0';
                sb_nsbz.append("买入平仓");
            }

            //开平标志
            StringBuilder sb_nsbz_fs = new StringBuilder();
            // The open part takes the same side as the close, so a held long is sold and then
            // opened short.
            if (mTradeRecordQBPC.mMMLB == '0') {
                mTradeRecordKJFS.mMMLB = '0';
                sb_nsbz_fs.append("买入开仓");
            } else if (mTradeRecordQBPC.mMMLB == '1') {
                mTradeRecordKJFS.mMMLB = '1';
                sb_nsbz_fs.append("卖出开仓");
            }

            StringBuffer hqStockcode = new StringBuffer();
            int hqStockMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketcode, stockcode, hqStockcode, null);

            PbStockRecord stockRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(stockRecord, (short) hqStockMarket, hqStockcode.toString(), -1);

            int priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_GJS", 0);
            String wtPriceQB = getOrderPrice(priceMode, stockRecord, mTradeRecordQBPC.mMMLB, false);
            String wtPriceKJFS = getOrderPrice(priceMode, stockRecord, mTradeRecordKJFS.mMMLB, false);
            // In quick-price modes both prices must be non-zero, or nothing is sent.
            if (priceMode == 0 || priceMode == 2 || priceMode == 1) {
                float priceQB = PbSTD.StringToValue(wtPriceQB);
                float priceKJFS = PbSTD.StringToValue(wtPriceKJFS);
                if (priceQB == 0 || priceKJFS == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示")
                            .setMsg("无法获取正确的价格").setCancelable(false)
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
            mTradeRecordQBPC.mWTPrice = wtPriceQB;
            mTradeRecordKJFS.mWTPrice = wtPriceKJFS;

            mTradeRecordQBPC.mWTSL = cc;
            mTradeRecordKJFS.mWTSL = cc;

            //开平标志
            if ('2'==flag) {
                mTradeRecordQBPC.mKPBZ = '2';
            } else {
                mTradeRecordQBPC.mKPBZ = '1';
            }


            // The open part always carries offset '0'.
            mTradeRecordKJFS.mKPBZ = '0';

            //处理股东账号
            String gd = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketcode, "");
            String xw = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketcode);
            mTradeRecordQBPC.mGDZH = gd;
            mTradeRecordQBPC.mXWH = xw;
            mTradeRecordQBPC.mSJType = '0';

            mTradeRecordKJFS.mGDZH = gd;
            mTradeRecordKJFS.mXWH = xw;
            mTradeRecordKJFS.mSJType = '0';


            if (alertDialog != null) {
                alertDialog.dismiss();
            } else {
                alertDialog = new PbAlertDialog(getActivity()).builder();

            }
            alertDialog.clear();
            // The account id is read once here, so a confirm after an account switch still uses
            // the account shown when the dialog opened.
            final int cid = PbJYDataManager.getInstance().getCurrentCid();
            boolean isXDCDFS = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
            if (!isXDCDFS) {
                PbGjsKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
                PbGjsKJFSManager.getInstance().processKJFS(accountIndexMain, accountIndexSub, cid, messageHandler);
            } else {
                alertDialog.setTitle("委托确认")
                        .setOptionInfo(namePrice, mTradeRecordQBPC.mStockCode, mTradeRecordQBPC.mWTPrice, mTradeRecordQBPC.mWTSL, null)
                        .setOptionJYLX(sb_nsbz.toString())
                        .setKJFS()
                        .setOptionInfo_fs(namePrice, mTradeRecordKJFS.mStockCode, mTradeRecordKJFS.mWTPrice, mTradeRecordKJFS.mWTSL)
                        .setOptionJYLX_fs(sb_nsbz_fs.toString())
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认快捷反手", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbGjsKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
                                PbGjsKJFSManager.getInstance().processKJFS(accountIndexMain, accountIndexSub, cid, messageHandler);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            }


        }
    }

    private void cancelOrder(int groupPosition) {
        // 记录当前时间作为最后在线的时间
        PbJYDataManager.getInstance().resetOnlineTime();

        PbTradeLocalRecord cdRecord = new PbTradeLocalRecord();
        JSONArray drwtRecordList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (drwtRecordList == null) {
            return;
        }

        if (groupPosition > (drwtRecordList.size() - 1)) {
            return;
        }

        //点击的委托记录
        JSONObject wtRecord = (JSONObject)drwtRecordList.get(groupPosition);
        if (null == wtRecord) {
            return;
        }
        String wtKey = wtRecord.getAsString("65");
        String stockName = wtRecord.getAsString("64");
        cdRecord.mStockCode = wtRecord.getAsString("63");
        cdRecord.mWTBH = wtRecord.getAsString("65");
        cdRecord.mWTSHJ = wtRecord.getAsString("159");
        cdRecord.mGDZH = cdRecord.mGDZH;
        cdRecord.mMarketCode = wtRecord.getAsString("54");
        cdRecord.mXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(cdRecord.mMarketCode);
        cdRecord.mXDXW = wtRecord.getAsString("162");
        cdRecord.mWTZT = wtRecord.getAsString("156");
        cdRecord.mWTZTMC = wtRecord.getAsString("157");
        cdRecord.mBiaodiCode = wtRecord.getAsString("121");
        cdRecord.mBiaodiMC = wtRecord.getAsString("122");
        cdRecord.mWTPrice = wtRecord.getAsString("129");
        String scsl =  wtRecord.getAsString("130");
        int isScsl = 0;
        if (null != scsl) {
            isScsl = (int) PbSTD.StringToValue(scsl);
        }
        int isYjmsl = 0;
        String yjmsl = wtRecord.getAsString("113");
        if (null != yjmsl) {
            isYjmsl = (int) PbSTD.StringToValue(yjmsl);
        }
        // Shown cancel count is field 130 minus field 113. Example: 10 and 4 give "6". A missing
        // field counts as 0.
        cdRecord.mWTSL = String.valueOf(isScsl - isYjmsl);

        String extra = wtRecord.getAsString("44");
        if (null == cdRecord.mGDZH) {
            cdRecord.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(cdRecord.mMarketCode, "");
        }


        if (alertDialog != null) {
            alertDialog.dismiss();
        } else {
            alertDialog = new PbAlertDialog(getActivity()).builder();
        }
        alertDialog.clear();

        // The dialog lists its ten texts as label/value pairs, in the order added above.
        boolean isXDCDFS = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
        if (!isXDCDFS) {
            requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountIndexMain, accountIndexSub,
                    cdRecord.mWTBH, cdRecord.mWTSHJ, cdRecord.mGDZH, cdRecord.mMarketCode,
                    cdRecord.mStockCode, cdRecord.mXWH, cdRecord.mXDXW, extra);
            showProgress();
        } else {
            ArrayList<String> tips = new ArrayList<>();

            tips.add("委托编号:");
            tips.add(cdRecord.mWTBH);
            tips.add("委托时间:");
            tips.add(cdRecord.mWTSHJ);
            tips.add("委托状态:");
            tips.add(cdRecord.mWTZTMC);
            tips.add("合约名称:");
            tips.add(stockName);
            tips.add("委托价格:");
            tips.add(cdRecord.mWTPrice);
            tips.add("撤单数量:");
            tips.add(cdRecord.mWTSL);

            alertDialog.setTitle("撤单确认")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setSelfDefinedTenTxt(tips)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountIndexMain, accountIndexSub,
                                    cdRecord.mWTBH, cdRecord.mWTSHJ, cdRecord.mGDZH, cdRecord.mMarketCode,
                                    cdRecord.mStockCode, cdRecord.mXWH, cdRecord.mXDXW, extra);
                            alertDialog.reSetSelfDefinedTenTxt();
                            showProgress();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.reSetSelfDefinedTenTxt();
                        }
                    })
                    .show();

        }


    }

    private void stopRefreshTimer() {
        // Cancels refreshTimer, if one exists, and clears the field.
        if (null != refreshTimer) {
            refreshTimer.cancel();
        }

        refreshTimer = null;
    }

    private String getOrderPrice(int mode, PbStockRecord stockRecord, char mftype, boolean isQuanPingMode) {
        // Price text for close-all and reverse. Mode 0 takes field 72 for sells and 73 otherwise,
        // moved one step outward when the matching 超一 preference is set. Mode 1 takes field 5,
        // mode 2 uses 72 and 73 the other way round, and modes 3 and 4 take fields 70 and 71. Any
        // other mode gives "".
        String priceStr = "";
        switch (mode) {
            case 0: {
                boolean isChaoyi = false;
                if (isQuanPingMode) {
                    isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", false);
                    //超一
                } else {
                    isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", false);
                    //超一
                }
                if (mftype == '1') {
                    priceStr = PbViewTools.getStringByFieldID(stockRecord, 72);
                    if (isChaoyi) {
                        priceStr = PbViewTools.getPriceByStep(priceStr, priceStep, false, priceDecimals);
                    }
                } else {
                    priceStr = PbViewTools.getStringByFieldID(stockRecord, 73);
                    if (isChaoyi) {
                        priceStr = PbViewTools.getPriceByStep(priceStr, priceStep, true, priceDecimals);
                    }
                }
            }
            break;
            case 1: {
                priceStr = PbViewTools.getStringByFieldID(stockRecord, 5);
            }
            break;

            case 2: {
                if (mftype == '1') {
                    priceStr = PbViewTools.getStringByFieldID(stockRecord, 73);
                } else {
                    priceStr = PbViewTools.getStringByFieldID(stockRecord, 72);
                }
            }
            break;
            case 3: {
                priceStr = PbViewTools.getStringByFieldID(stockRecord, 70);
            }
            break;
            case 4: {
                priceStr = PbViewTools.getStringByFieldID(stockRecord, 71);
            }
            break;
            default: {
                priceStr = "";
            }
            break;
        }

        return priceStr;
    }

    private String getPriceByStepText(char btn, Boolean bBuy){
        // Starting price for the step buttons. bBuy picks field 73, falling back to 72, and false
        // picks 72, falling back to 73. Mode 1 uses field 5, falling back to 73. 超一 adds one step
        // in the bBuy direction. The btn argument is not consulted.
        String value = "";
        if(stockRecord == null){
            return value;
        }
        if( orderMode != -1 && !chaoYiMode ){
            switch (orderMode){
                case 0:
                case 2:{
                    value = priceEdit.getText().toString();
                    if( bBuy ){
                        value = PbViewTools.getStringByFieldID(stockRecord,73);
                        if( value.isEmpty() ){
                            value = PbViewTools.getStringByFieldID(stockRecord,72);
                        }
                    }else{
                        value = PbViewTools.getStringByFieldID(stockRecord,72);
                        if( value.isEmpty() ){
                            value = PbViewTools.getStringByFieldID(stockRecord,73);
                        }
                    }
                    break;
                }
                case 1:{
                    value = PbViewTools.getStringByFieldID(stockRecord,5);
                    if( value.isEmpty() ){
                        value = PbViewTools.getStringByFieldID(stockRecord,73);
                    }
                    break;
                }
                case 3:{
                    value = PbViewTools.getStringByFieldID(stockRecord,70);
                    break;
                }
                case 4:{
                    value = PbViewTools.getStringByFieldID(stockRecord,71);
                    break;
                }
            }
        }else if(chaoYiMode){
            switch (orderMode){
                case 0:
                case 2:{
                    if( bBuy ){
                        value = PbViewTools.getStringByFieldID(stockRecord,73);
                        if( value.isEmpty() ){
                            value = PbViewTools.getStringByFieldID(stockRecord,72);
                        }
                    }else{
                        value = PbViewTools.getStringByFieldID(stockRecord,72);
                        if( value.isEmpty() ){
                            value = PbViewTools.getStringByFieldID(stockRecord,73);
                        }
                    }

                    if( bBuy ){
                        value = PbViewTools.getPriceByStep(value,priceStep,true,priceDecimals);
                    }else{
                        value = PbViewTools.getPriceByStep(value,priceStep,false,priceDecimals);
                    }
                    break;
                }
                case 1:{
                    value = PbViewTools.getStringByFieldID(stockRecord,5);
                    if( value.isEmpty() ){
                        value = PbViewTools.getStringByFieldID(stockRecord,73);
                    }

                    if( bBuy ){
                        value = PbViewTools.getPriceByStep(value,priceStep,true,priceDecimals);
                    }else{
                        value = PbViewTools.getPriceByStep(value,priceStep,false,priceDecimals);
                    }
                    break;
                }
            }

        }else{
            // With no quick-price mode the typed text is returned as it is.
            value = priceEdit.getText().toString();
        }
        return value;
    }

    private String getOrderPriceText(char btn){
        // Price text an order for side btn would carry: '1' reads the sell-side field and anything
        // else the buy side. An unknown quick-price mode returns the market-order label. 超一 steps
        // the field value outward and returns "0" when the quote is empty or "----".
        String value = "";
        if(stockRecord == null){
            return value;
        }

        if( orderMode != -1 && !chaoYiMode ){
            switch (orderMode){
                case 0:{
                    value = priceEdit.getText().toString();
                    if( btn == '1' ){
                        value = PbViewTools.getStringByFieldID(stockRecord,72);
                    }else{
                        value = PbViewTools.getStringByFieldID(stockRecord,73);
                    }
                    break;
                }
                case 2:{
                    if( btn == '1' ){
                        value = PbViewTools.getStringByFieldID(stockRecord,73);
                    }else{
                        value = PbViewTools.getStringByFieldID(stockRecord,72);
                    }
                    break;
                }
                case 1:{
                    value = PbViewTools.getStringByFieldID(stockRecord,5);
                    break;
                }
                case 3:{
                    value = PbViewTools.getStringByFieldID(stockRecord,70);
                    break;
                }
                case 4:{
                    value = PbViewTools.getStringByFieldID(stockRecord,71);
                    break;
                }
                default:{
                    value = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
                    break;
                }
            }
        }else if(chaoYiMode){
            // In 超一 mode 0, a sell steps field 72 down and a buy steps field 73 up.
            if( orderMode == 0 ){
                if( btn == '1' ){
                    value = PbViewTools.getStringByFieldID(stockRecord,72);
                    if( value == null || value.isEmpty() || value.equalsIgnoreCase("----") ){
                        return "0";
                    }
                    value = PbViewTools.getPriceByStep(value,priceStep,false,priceDecimals);
                }else{
                    value = PbViewTools.getStringByFieldID(stockRecord,73);
                    if( value == null || value.isEmpty() || value.equalsIgnoreCase("----") ){
                        return "0";//"数据错误"
                    }
                    value = PbViewTools.getPriceByStep(value,priceStep,true,priceDecimals);
                }
            }else if(orderMode == 1){
                if( btn == '1' ){
                    value = PbViewTools.getStringByFieldID(stockRecord,5);
                    if( value == null || value.isEmpty() || value.equalsIgnoreCase("----") ){
                        return "0";
                    }
                    value = PbViewTools.getPriceByStep(value,priceStep,false,priceDecimals);
                }
                else{
                    value = PbViewTools.getStringByFieldID(stockRecord,5);
                    if( value == null || value.isEmpty() || value.equalsIgnoreCase("----") ){
                        return "0";
                    }
                    value = PbViewTools.getPriceByStep(value,priceStep,true,priceDecimals);
                }
            }else if(orderMode == 2){
                if( btn == '1' ){
                    value = PbViewTools.getStringByFieldID(stockRecord,73);
                    if( value == null || value.isEmpty() || value.equalsIgnoreCase("----") ){
                        return "0";//"数据错误"
                    }
                    value = PbViewTools.getPriceByStep(value,priceStep,false,priceDecimals);
                }else{
                    value = PbViewTools.getStringByFieldID(stockRecord,72);
                    if( value == null || value.isEmpty() || value.equalsIgnoreCase("----") ){
                        return "0";
                    }
                    value = PbViewTools.getPriceByStep(value,priceStep,true,priceDecimals);
                }
            }
        }else{
            value = priceEdit.getText().toString();
        }
        return value;
    }

    // 按当前合约刷新最小变动价位
    private void refreshPriceStep(){
        // Resets the price step to 0.0001, then looks for the step list row whose converted code
        // and trade market match the contract.
        priceStep = 0.0001f;//恢复价格最小变动价位
        if( stockRecord == null ){
            return;
        }
        String tradeMarketID = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null){
            return;
        }

        JSONObject stepOptionDealedJson = tradeData.GetStepOptionDealedList();
        JSONArray stepOptionDealedArray = (JSONArray)stepOptionDealedJson.get("data");
        if(stepOptionDealedArray != null){
            for(int i = 0; i < stepOptionDealedArray.size();i++){
                JSONObject item = (JSONObject)stepOptionDealedArray.get(i);
                String marketStepCode = item.getAsString("54");
                String contractStepCode = item.getAsString("63");
                if(TextUtils.isEmpty(marketStepCode) || TextUtils.isEmpty(contractStepCode)){
                    continue;
                }
                StringBuffer hqMarketAndCode = new StringBuffer();
                PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketStepCode,contractStepCode,hqMarketAndCode,null);
                // The match takes its step from field 245 and shows it on both step labels, with
                // trailing zeros and a trailing point removed.
                if(hqMarketAndCode.toString().equalsIgnoreCase(stockRecord.ContractID) && marketStepCode.equalsIgnoreCase(tradeMarketID)){
                    item.getAsString("280");
                    String tickStep = item.getAsString("245");
                    priceStep = PbSTD.StringToValue(tickStep);
                    tickStep = PbSTD.subZeroAndDot(tickStep);
                    priceLabel.setText(tickStep);
                    askLabel.setText(tickStep);
                    break;
                }
            }
        }
    }

    // 把委托拆成平今、平仓和剩余三笔
    private void splitTradeRecord(PbTradeLocalRecord orgTradeRecord) {
        // Splits orgTradeRecord across three records: close-today (ZDWTPJ, offset '2'), close
        // (ZDWTPC, offset '1') and the rest (ZDWT, keeping the original offset). The split follows
        // the closable amounts of the opposite-side hold rows. All three counts start at "0".
        mTradeRecordZDWTPC.clear();
        mTradeRecordZDWTPJ.clear();
        mTradeRecordZDWT.clear();

        mTradeRecordZDWTPC.mWTSL = "0";
        mTradeRecordZDWTPJ.mWTSL = "0";
        mTradeRecordZDWT.mWTSL = "0";

        int nJKZWTSL = 0;//平今数量
        int nPTZWTSL = 0;//平仓数量

            // When firstJson has no data array, everything goes into ZDWT unsplit and the method
            // returns.
            JSONArray keyArray = null;
            if (firstJson != null) {
                keyArray = (JSONArray) firstJson.get("data");
                if (keyArray == null) {
                    mTradeRecordZDWT.mStockCode = orgTradeRecord.mStockCode;
                    mTradeRecordZDWT.mMarketCode = orgTradeRecord.mMarketCode;
                    mTradeRecordZDWT.mWTPrice = orgTradeRecord.mWTPrice;
                    mTradeRecordZDWT.mKPBZ = orgTradeRecord.mKPBZ;
                    mTradeRecordZDWT.mMMLB = orgTradeRecord.mMMLB;
                    mTradeRecordZDWT.mGDZH = orgTradeRecord.mGDZH;
                    mTradeRecordZDWT.mXWH = orgTradeRecord.mXWH;
                    mTradeRecordZDWT.mSJType = orgTradeRecord.mSJType;
                    mTradeRecordZDWT.mWTSL = orgTradeRecord.mWTSL;
                    return;
                }
                boolean exist = false;
                for (int i = 0; i < keyArray.size(); i++) {
                    JSONObject one = (JSONObject) keyArray.get(i);

                    String curContractCode = one.getAsString("63");
                    String curMarketCode = one.getAsString("54");
                    String kpbz = one.getAsString("112");

                    char bz;
                    // A sell closes rows whose field 112 starts with '0', and a buy closes rows
                    // starting with '1'.
                    if(orgTradeRecord.mMMLB == '1'){
                        bz = '0';
                    }
                    else{
                        bz = '1';
                    }

                    // For each matching row, markets that support close-today and carry a '2' flag
                    // fill the close-today amount; others fill the close amount. When several rows
                    // match, the last one of each kind wins.
                    if (orgTradeRecord.mStockCode.equalsIgnoreCase(curContractCode)
                            && orgTradeRecord.mMarketCode.equalsIgnoreCase(curMarketCode)
                            && bz == kpbz.charAt(0)) {
                        mTradeRecordZDWTPJ.mStockCode = curContractCode;
                        mTradeRecordZDWTPJ.mMarketCode = curMarketCode;

                        mTradeRecordZDWTPC.mStockCode = curContractCode;
                        mTradeRecordZDWTPC.mMarketCode = curMarketCode;

                        mTradeRecordZDWT.mStockCode = curContractCode;
                        mTradeRecordZDWT.mMarketCode = curMarketCode;
                        if(PbTradeData.IsTradeMarketSupportPingJin(orgTradeRecord.mMarketCode))
                        {
                            String pjlb = one.getAsString("742");//平今
                            char ICpjlbValue = '1';
                            if(!TextUtils.isEmpty(pjlb)){
                                ICpjlbValue = pjlb.charAt(0);
                            }
                            if(ICpjlbValue == '2'){
                                boolean bPC = PbSTD.StringToValue(one.getAsString("112")) == 0.0f;

                                mTradeRecordZDWTPJ.mWTPrice = orgTradeRecord.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = orgTradeRecord.mWTPrice;
                                String strWTSL = one.getAsString("137");//可平
                                if (strWTSL.equalsIgnoreCase("-99999999")) {
                                    int nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(curContractCode, curMarketCode, bPC, 0);
                                    int nKKEPING = Integer.valueOf(one.getAsString("135")).intValue() - nDJSL;
                                    if(nKKEPING < 0){
                                        nKKEPING = 0;
                                    }
                                    strWTSL = PbSTD.IntToString(nKKEPING);
                                }
                                nJKZWTSL = Integer.valueOf(strWTSL);

                                mTradeRecordZDWTPJ.mKPBZ = '2';
                                mTradeRecordZDWTPJ.mMMLB = orgTradeRecord.mMMLB;
                                //第三个单子依然有效
                                mTradeRecordZDWT.mKPBZ = orgTradeRecord.mKPBZ;
                                mTradeRecordZDWT.mMMLB = orgTradeRecord.mMMLB;
                                mTradeRecordZDWTPJ.mGDZH = orgTradeRecord.mGDZH;
                                mTradeRecordZDWTPJ.mXWH = orgTradeRecord.mXWH;
                                mTradeRecordZDWTPJ.mSJType = orgTradeRecord.mSJType;
                                //第三个单子依然有效
                                mTradeRecordZDWT.mGDZH = orgTradeRecord.mGDZH;
                                mTradeRecordZDWT.mXWH = orgTradeRecord.mXWH;
                                mTradeRecordZDWT.mSJType = orgTradeRecord.mSJType;
                            }
                            else{
                                boolean bPC = PbSTD.StringToValue(one.getAsString("112")) == 0.0f;

                                mTradeRecordZDWTPC.mWTPrice = orgTradeRecord.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = orgTradeRecord.mWTPrice;
                                String strWTSL = one.getAsString("137");//可平
                                if (strWTSL.equalsIgnoreCase("-99999999")) {
                                    int nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(curContractCode, curMarketCode, bPC, 0);
                                    int nKKEPING = Integer.valueOf(one.getAsString("135")).intValue() - nDJSL;
                                    if(nKKEPING < 0){
                                        nKKEPING = 0;
                                    }
                                    strWTSL = PbSTD.IntToString(nKKEPING);
                                }
                                nPTZWTSL = Integer.valueOf(strWTSL);
                                mTradeRecordZDWTPC.mKPBZ = '1';
                                mTradeRecordZDWTPC.mMMLB = orgTradeRecord.mMMLB;
                                //第三个单子依然有效
                                mTradeRecordZDWT.mKPBZ = orgTradeRecord.mKPBZ;
                                mTradeRecordZDWT.mMMLB = orgTradeRecord.mMMLB;
                                mTradeRecordZDWTPC.mGDZH = orgTradeRecord.mGDZH;
                                mTradeRecordZDWTPC.mXWH = orgTradeRecord.mXWH;
                                mTradeRecordZDWTPC.mSJType = orgTradeRecord.mSJType;
                                //第三个单子依然有效
                                mTradeRecordZDWT.mGDZH = orgTradeRecord.mGDZH;
                                mTradeRecordZDWT.mXWH = orgTradeRecord.mXWH;
                                mTradeRecordZDWT.mSJType = orgTradeRecord.mSJType;
                            }
                        }
                        else{
                            boolean bPC = PbSTD.StringToValue(one.getAsString("112")) == 0.0f;

                            mTradeRecordZDWTPC.mWTPrice = orgTradeRecord.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = orgTradeRecord.mWTPrice;
                            String strWTSL = one.getAsString("137");//可平
                            if (strWTSL.equalsIgnoreCase("-99999999")) {
                                int nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(curContractCode, curMarketCode, bPC, 0);
                                int nKKEPING = Integer.valueOf(one.getAsString("135")).intValue() - nDJSL;
                                if(nKKEPING < 0){
                                    nKKEPING = 0;
                                }
                                strWTSL = PbSTD.IntToString(nKKEPING);
                            }
                            nPTZWTSL = Integer.valueOf(strWTSL);
                            mTradeRecordZDWTPC.mKPBZ = '1';
                            mTradeRecordZDWTPC.mMMLB = orgTradeRecord.mMMLB;
                            //第三个单子依然有效
                            mTradeRecordZDWT.mKPBZ = orgTradeRecord.mKPBZ;
                            mTradeRecordZDWT.mMMLB = orgTradeRecord.mMMLB;
                            mTradeRecordZDWTPC.mGDZH = orgTradeRecord.mGDZH;
                            mTradeRecordZDWTPC.mXWH = orgTradeRecord.mXWH;
                            mTradeRecordZDWTPC.mSJType = orgTradeRecord.mSJType;
                            //第三个单子依然有效
                            mTradeRecordZDWT.mGDZH = orgTradeRecord.mGDZH;
                            mTradeRecordZDWT.mXWH = orgTradeRecord.mXWH;
                            mTradeRecordZDWT.mSJType = orgTradeRecord.mSJType;
                        }

                        exist = true;
                    }

                }

                // With no opposite-side row, the whole order becomes the open part.
                if (!exist) {
                    mTradeRecordZDWT.mStockCode = orgTradeRecord.mStockCode;
                    mTradeRecordZDWT.mMarketCode = orgTradeRecord.mMarketCode;
                    mTradeRecordZDWT.mWTSL = orgTradeRecord.mWTSL;
                    mTradeRecordZDWT.mWTPrice = orgTradeRecord.mWTPrice;
                    mTradeRecordZDWT.mKPBZ = orgTradeRecord.mKPBZ;
                    mTradeRecordZDWT.mMMLB = orgTradeRecord.mMMLB;
                    mTradeRecordZDWT.mGDZH = orgTradeRecord.mGDZH;
                    mTradeRecordZDWT.mXWH = orgTradeRecord.mXWH;
                    mTradeRecordZDWT.mSJType = orgTradeRecord.mSJType;
                }
            }
            int numPC = 0;

            // Close-today is filled first, then close, and the rest opens. Example with
            // close-today 3 and close 5: wanting 10 gives 3/5/2, wanting 6 gives 3/3/0, and
            // wanting 2 gives 2/0/0. The count must be an integer string.
            int nwantsl = Integer.valueOf(orgTradeRecord.mWTSL);
            if(nwantsl >= (nJKZWTSL + nPTZWTSL))
            {
                numPC = nPTZWTSL;
            }
            else if( nwantsl > nJKZWTSL)
            {
                numPC = nwantsl - nJKZWTSL;
            }
            else{
                nJKZWTSL = nwantsl;
            }
            int numPT = nwantsl - nJKZWTSL - numPC;

            mTradeRecordZDWTPJ.mWTSL = String.valueOf(nJKZWTSL);
            mTradeRecordZDWTPC.mWTSL = String.valueOf(numPC);
            mTradeRecordZDWT.mWTSL = String.valueOf(numPT);
    }

    public void requestWTWithFlag(PbTradeLocalRecord record, boolean storeWT){
        // Sends a close-all order, split into pieces of DEFAULT_CHAIDAN_NUM_GJS lots when that
        // setting is positive and smaller than the count. The spinner shows in both cases.
        int nChaiShu =  PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS",0/*默认不拆单*/);
        //委托手数
        int wtNumber = PbSTD.StringToInt(record.mWTSL);
        String marketCode = record.mMarketCode;
        String stockCode = record.mStockCode;
        // Unsplit: with storeWT true the number goes to slot 10. With storeWT false no request is
        // sent on this path.
        if (nChaiShu <= 0 || nChaiShu >= wtNumber) {
            //非拆单
            char tcType = PbJYDefine.POBO_TRADE_TC_GFD;
            char vcType = PbJYDefine.POBO_TRADE_VC_AV;
            if (storeWT) {
                requestCodes[10] = PbJYDataManager.getInstance().Request_WT(-1, accountIndexMain, accountIndexSub,
                        marketCode, stockCode, record.mMMLB, record.mKPBZ,
                        record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH,
                        record.mBDFlag, record.mSJType,
                        '2', tcType, vcType, '1'
                        ,"0","2"
                );
            }
            showProgress();
        } else {
            //拆单，按每单手数分批委托
            if (storeWT) {
                if (mWTRequestCodeArray == null) {
                    mWTRequestCodeArray = new ArrayList<>();
                }
                mWTRequestCodeArray.clear();
            }
            // Example with piece size 3 and count 7: requests for 3, 3 and 1. The calling thread
            // sleeps m_wtIntervalTime between pieces, and each number is added to the pending list
            // when storeWT is true.
            while (wtNumber > 0) {
                int queryCount = 0;
                if (wtNumber > nChaiShu) {
                    queryCount = nChaiShu;
                } else {
                    queryCount = wtNumber;
                }
                wtNumber -= queryCount;
                String newWTsl = PbSTD.IntToString(queryCount);
                char tcType = PbJYDefine.POBO_TRADE_TC_GFD;
                char vcType = PbJYDefine.POBO_TRADE_VC_AV;
                int reqCode = PbJYDataManager.getInstance().Request_WT(-1, accountIndexMain, accountIndexSub,
                        marketCode, stockCode, record.mMMLB, record.mKPBZ,
                        newWTsl, record.mWTPrice, record.mGDZH, record.mXWH,
                        record.mBDFlag, record.mSJType,
                        '2', tcType, vcType, '1'
                        ,"0","2"
                );
                if (storeWT) {
                    mWTRequestCodeArray.add(reqCode);
                }
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showProgress();
        }
    }

    //用列表中对应合约的"244"字段刷新持仓数据
    public void detailHoldListJustMSSL(){
        // Copies field 244 from the step list row with the same code and market into each hold row
        // of holdStockData, editing the rows in place. A row with no match gets "0". An empty step
        // list changes nothing.
        JSONArray keyArray = new JSONArray();
        JSONObject stepOptionDealedJson = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();
        JSONArray stepOptionDealedArray = (JSONArray)stepOptionDealedJson.get("data");
        if(stepOptionDealedArray == null){
            return;
        }
        if(stepOptionDealedArray.size() > 0){
            keyArray.addAll(stepOptionDealedArray);
        }

        JSONArray oldPostionDataArray = (JSONArray) holdStockData.get("data");
        if (oldPostionDataArray != null && oldPostionDataArray.size() > 0) {//持仓
            oldPostionDataArray.size();
            int i, j;
            for (i = 0; i < oldPostionDataArray.size(); i++) {
                JSONObject positionData = (JSONObject) oldPostionDataArray.get(i);
                String oldStockCode = positionData.getAsString("63");
                String oldMarketCode = positionData.getAsString("54");
                int kcl = 0;
                int newsize = keyArray.size();
                if (newsize > 0) {
                    for (j = 0; j < newsize; j++) {
                        JSONObject dealOrder = (JSONObject) keyArray.get(j);
                        String dealMarket = dealOrder.getAsString("54");
                        String dealStockCode = dealOrder.getAsString("63");
                        if (TextUtils.isEmpty(dealMarket) || TextUtils.isEmpty(dealStockCode)) {
                            continue;
                        }
                        if (dealStockCode.equalsIgnoreCase(oldStockCode) && dealMarket.equalsIgnoreCase(oldMarketCode)) {
                            kcl = (int) PbSTD.StringToValue(dealOrder.getAsString("244"));
                            PbSTD.StringToValue(dealOrder.getAsString("245"));
                            break;
                        }
                    }
                    positionData.put("244", String.valueOf(kcl));
                }
            }
        }
    }
    public void detailHoldListWithZJSL(){
        // Rebuilds firstJson as a deep copy of the holdings, fills field 244 from the step list,
        // and for close-today markets adjusts field 137 and flag 1007 from fields 1101 and 1104.
        holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        firstJson = PbTradeData.deepCopy(holdStockData);
        int holdNum = 0;
        float holdAverB = 0;
        //委托成交列表

        JSONArray orderBidList = new JSONArray();
        JSONArray order = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        if(order == null){
            return;
        }
        if (order.size() > 0) {
            orderBidList.addAll(order);
        }
        //持仓列表
        JSONArray holdStockArray = (JSONArray) holdStockData.get("data");
        if(holdStockArray == null ){
            return;
        }
        int size=holdStockArray.size();
        if (size > 0) {

            JSONArray tempHoldStockArray =(JSONArray) firstJson.get("data");


            for (int i = 0; i < tempHoldStockArray.size(); i++) {
                JSONObject holdObj = (JSONObject) tempHoldStockArray.get(i);
                String cId = holdObj.getAsString("63");
                String contractCode_h = holdObj.getAsString("54");
                int bs = orderBidList.size();
                if (bs > 0) {
                    for (int j = 0; j < bs; j++) {
                        JSONObject orderObj = (JSONObject) orderBidList.get(j);
                        String contractCode_p = orderObj.getAsString("54");
                        String wtbh = orderObj.getAsString("63");
                        if (!TextUtils.isEmpty(contractCode_p) && !TextUtils.isEmpty(wtbh)) {
                            //查找匹配当前持仓的记录
                            if ((wtbh.equalsIgnoreCase(cId))  &&
                                    (contractCode_p.equalsIgnoreCase(contractCode_h))){
                                holdNum = (int)PbSTD.StringToValue(orderObj.getAsString("244"));
                                holdAverB = PbSTD.StringToValue(orderObj.getAsString("245"));
                                break;
                            }
                        }
                    }
                    holdObj.put("244",String.valueOf(holdNum));
                }
                // For close-today markets, field 1101 above 0 and below field 135 inserts a copy
                // after the row, but only when field 1104 is present. The copy's field 137 is 1101
                // − 1104 and its flag 1007 is '2'.
                boolean isShangHai = PbTradeData.IsTradeMarketSupportPingJin(contractCode_h);
                if (isShangHai) {
                    int cd = 2;     //1--有平今仓   2--无平今仓
                    String buyNumStr = holdObj.getAsString("1101");
                    String canGBNumStr = holdObj.getAsString("135");
                    if(buyNumStr != null){
                        if((Integer.valueOf(buyNumStr) > 0) && (Integer.valueOf(buyNumStr) < Integer.valueOf(canGBNumStr))){
                            cd = 1;
                        }
                    }

                    if (cd == 1) {
                        String buyOString = holdObj.getAsString("64");
                        String amount = holdObj.getAsString("112");

                        JSONObject tempObject = new JSONObject();              //创建一对象，将持仓列表中对象复制到其中
                        for (Object key : holdObj.keySet()) {
                            tempObject.put((String)key, holdObj.get(key));
                        }

                        String tempContractCode_p = holdObj.getAsString("1104");
                        if(tempContractCode_p == null){
                            tempObject.put("1007", '1');
                        }else {
                            int num_p = Integer.valueOf(tempContractCode_p);
                            tempObject.put("137", String.valueOf(Integer.valueOf(buyNumStr) - num_p));
                            tempObject.put("1007", '2');
                            //插入到当前记录之后，并跳过新插入的记录
                            i++;
                            // i is advanced before the insert, so the loop skips the new copy.
                            tempHoldStockArray.add(i, tempObject);
                        }

                    } else {
                        String contractCode_p = holdObj.getAsString("1104");
                        if(contractCode_p == null){
                            holdObj.put("1007", '1');
                        }else {
                            int num_p = Integer.valueOf(contractCode_p);
                            if(num_p > 0) {
                                holdObj.put("137", String.valueOf(Integer.valueOf(buyNumStr) - num_p));
                                holdObj.put("1007", '2');
                            }
                        }
                    }
                }
            }
        }
    }

    public void detailHoldListWithDRCJ(){
        // Splits each hold row of firstJson into an earlier part and today's part using today's
        // deals, and fills fields 244 and 1007. i walks the original holdings while j walks
        // firstJson, which grows when a part is inserted.
        drcjData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRCJ();//成交数据
        drwtData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();//委托数据

        JSONArray tempHoldStockArray =(JSONArray) firstJson.get("data");

        //委托成交列表
        JSONArray orderBidList = new JSONArray();
        int order_bid_length = 0;
        JSONArray orderBidArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        if(orderBidArray == null){
            return;
        }
        if (orderBidArray.size() > 0) {
            orderBidList.addAll(orderBidArray);
            order_bid_length = orderBidList.size();
        }
        //持仓列表
        JSONArray holdStockArray = (JSONArray) holdStockData.get("data");
        if(holdStockArray == null){
            return;
        }
        int holdLen =  holdStockArray.size();
        if(holdLen <= 0){
            return;
        }
        //今日成交列表
        JSONArray tradeDetailArray = (JSONArray) drcjData.get("data");
        // Without today's deals, only field 244 is copied from the step list and nothing is split.
        if (tradeDetailArray == null || tradeDetailArray.size() <= 0) {
            int num_c =0;
            for (int i = 0; i < tempHoldStockArray.size(); i++) {
                JSONObject holdObj = (JSONObject) tempHoldStockArray.get(i);
                String cId = holdObj.getAsString("63");
                String contractCode_h = holdObj.getAsString("54");
                int holdLength = order_bid_length;
                if (holdLength > 0) {
                    for (int k = 0; k < holdLength; k++) {
                        JSONObject orderObj = (JSONObject) orderBidList.get(k);
                        String contractCode_p = orderObj.getAsString("54");
                        String wtbh = orderObj.getAsString("63");
                        if (!TextUtils.isEmpty(contractCode_p) && !TextUtils.isEmpty(wtbh)
                                && (wtbh.equalsIgnoreCase(cId))  &&
                                (contractCode_p.equalsIgnoreCase(contractCode_h))){
                            num_c = (int)PbSTD.StringToValue(orderObj.getAsString("244"));
                            PbSTD.StringToValue(orderObj.getAsString("245"));
                            break;
                        }
                    }
                    holdObj.put("244",String.valueOf(num_c));
                }
            }
            return;
        }else{
            int length_cj = tradeDetailArray.size();
            int num_c =0;
            float average_b = 0;
            //i 为原持仓列表下标，j 为拆分后持仓列表下标
            int j=0;
            // Both indexes advance together; j gets one extra step for every inserted row, so the
            // two lists stay aligned.
            for (int i = 0; i < holdStockArray.size() && j < tempHoldStockArray.size(); i++, j++) {
                JSONObject holdObj = (JSONObject) holdStockArray.get(i);
                String cId = holdObj.getAsString("63");
                String contractCode_h = holdObj.getAsString("54");
                String buyOString = holdObj.getAsString("64");
                String amount = holdObj.getAsString("112");
                int direction = amount != null ? Integer.valueOf(amount) : 0;
                boolean isZero = direction==0?true:false;
                int holdLength = order_bid_length;
                int temp_num_p=0,num_b=0;
                float temp_price_p=0,temp_average_p=0,temp_average_b=0;

                boolean isShangHai = PbTradeData.IsTradeMarketSupportPingJin(contractCode_h);
                if (holdLength > 0) {
                    for (int k = 0; k < holdLength; k++) {
                        JSONObject orderObj = (JSONObject) orderBidList.get(k);
                        String contractCode_p = orderObj.getAsString("54");
                        String wtbh = orderObj.getAsString("63");
                        if ((wtbh.equalsIgnoreCase(cId))  &&
                                (contractCode_p.equalsIgnoreCase(contractCode_h))){
                            num_c = PbSTD.StringToInt(orderObj.getAsString("244"));
                            average_b = PbSTD.StringToValue(orderObj.getAsString("245"));
                            break;
                        }
                    }
                }

                if(isShangHai){
                    // Today's deals on the same code (field 63) add up in two buckets. Deals with
                    // field 112 equal to the row's direction and field 117 '0' go into temp_num_p.
                    // Other deals with field 117 '2' go into num_b. Both buckets hold quantity
                    // (field 113) and quantity × price (field 114).
                    for (int m = 0; m < length_cj; m++){
                        JSONObject orderObj = (JSONObject) tradeDetailArray.get(m);
                        String wtbh = orderObj.getAsString("63");
                        String cj_s =  orderObj.getAsString("54");
                        char cj_action = ' ';
                       String temp = orderObj.getAsString("117");
                       if(temp != null){
                           cj_action = temp.charAt(0);
                       }

                       temp = orderObj.getAsString("112");
                        int cj_amount = temp != null ? Integer.valueOf(String.valueOf(temp.charAt(0))) : 0;
                        int cj_num_pjdmm = Integer.valueOf(orderObj.getAsString("113")); //数量
                        if ((wtbh.equalsIgnoreCase(cId))) {
                            temp_price_p = PbSTD.StringToValue(orderObj.getAsString("114"));
                            if(direction ==cj_amount){
                                if(cj_action == '0'){
                                    temp_average_p +=cj_num_pjdmm * temp_price_p;
                                    temp_num_p +=cj_num_pjdmm;

                                }

                            }else {
                                if(cj_action == '2'){
                                    temp_average_b +=cj_num_pjdmm * temp_price_p;
                                    num_b +=cj_num_pjdmm;
                                }

                            }

                        }
                    }
                    // The second bucket is subtracted only when it does not exceed the first.
                    if(temp_num_p >= num_b){
                        temp_average_p -= temp_average_b;
                        temp_num_p -= num_b;
                    }
                }

                if(temp_num_p > 0 && isShangHai){

                    String _holdnum = holdObj.getAsString("135");
                    int holdrealnum = Integer.valueOf(_holdnum);
                    // Equal counts mark the whole row as today's. When the held count is smaller
                    // than today's count, the row is left unchanged.
                    if(holdrealnum >= temp_num_p) {
                        if(holdrealnum == temp_num_p) {

                            JSONObject firstObj = (JSONObject) tempHoldStockArray.get(j);
                            firstObj.put("1007", '2');
                            firstObj.put("244", String.valueOf(num_c));
                        }
                        else{
                            String averagePrice_s = holdObj.getAsString("136");

                            float avg_b=0.0f;
                            avg_b = holdrealnum * PbSTD.StringToValue(averagePrice_s)-temp_average_p;

                            // Example: 10 held at 400, 4 of them today at 410. The today amount is
                            // 1640, the earlier part is (4000 − 1640) / 6 = 393.33 on 6 lots, and
                            // the today part is 410 on 4 lots.
                            float temp_average_p2 = temp_average_p / temp_num_p;
                            avg_b /= holdrealnum - temp_num_p;

                            int kmsl = holdrealnum - temp_num_p;

                            int canDelNum  = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(cId, contractCode_h, isZero, 0);

                            canDelNum = kmsl - canDelNum;
                            canDelNum = canDelNum < 0 ? 0 :canDelNum;

                            int canSJSL = temp_num_p - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(cId, contractCode_h, isZero, 0);
                            canSJSL = canSJSL < 0 ? 0 : canSJSL;

                            //按均价的小数位数格式化价格
                            int bsbi = 0;
                            // The decimal count is taken from average_b's string form. Example:
                            // 0.05 gives "%.2f" and 1.0 gives "%.1f".
                            String sub_s = String.valueOf(average_b);
                            int pos_dump = sub_s.indexOf(".");
                            if (pos_dump > 0 && pos_dump < (sub_s.length() -1)) {
                                sub_s = sub_s.substring(pos_dump + 1);
                                bsbi = sub_s.length();
                            }

                            String priceFormat = String.format("%%.%df", bsbi);

                            String avg_bhold = String.format(priceFormat, avg_b);

                            JSONObject firstObj = (JSONObject) tempHoldStockArray.get(j);
                            firstObj.put("135", String.valueOf(kmsl));
                            firstObj.put("137", String.valueOf(canDelNum));
                            firstObj.put("136", avg_bhold);
                            firstObj.put("1007", '1');
                            firstObj.put("244", String.valueOf(num_c));

                            JSONObject tempObject = new JSONObject();
                            tempObject.put("63", cId);
                            tempObject.put("64", buyOString);
                            tempObject.put("54", contractCode_h);
                            tempObject.put("141", "0");

                            avg_bhold = String.format(priceFormat, temp_average_p2);
                            tempObject.put("136", avg_bhold);
                            tempObject.put("137", String.valueOf(canSJSL));
                            tempObject.put("112", String.valueOf(direction));
                            tempObject.put("135", String.valueOf(temp_num_p));
                            tempObject.put("244", String.valueOf(num_c));
                            tempObject.put("1007", '2');

                            // The today part is inserted right after its row, and j skips it.
                            j++;
                            tempHoldStockArray.add(j, tempObject);
                        }
                    }
                }else {

                    JSONObject firstObj = (JSONObject) tempHoldStockArray.get(j);
                    firstObj.put("244", String.valueOf(num_c));
                    firstObj.put("1007", '1');

                }
            }
            return;

        }

    }

    //帐号，商品，价格，张数，买卖，开平
    private void requestSplitOrder(PbTradeLocalRecord orderData) {
        //如果张数大于设置的张数 需要拆单
        int sp = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
        // Sends one ZDWT part, split into pieces of DEFAULT_CHAIDAN_NUM_GJS lots when that setting
        // is positive and smaller than the count. Example: setting 3 and count 7 send 3, 3 and 1.
        int zs = PbSTD.StringToInt(orderData.mWTSL);
        if(sp > 0 && sp < zs){
            int tempWTSL = zs;
            if(mWTRequestCodeArray == null){
                mWTRequestCodeArray = new ArrayList<Integer>();
            }
            // The pending list is cleared first, so a split part replaces the numbers left over
            // from an earlier split.
            mWTRequestCodeArray.clear();
            while (tempWTSL > 0) {
                int num = tempWTSL > sp ? sp : tempWTSL;
                tempWTSL = tempWTSL - num;
                String wtsl = PbSTD.IntToString(num);
                int requestId = PbJYDataManager.getInstance().Request_WT(-1, accountIndexMain, accountIndexSub, orderData.mMarketCode,
                        orderData.mStockCode, orderData.mMMLB, orderData.mKPBZ, wtsl, orderData.mWTPrice, orderData.mGDZH, orderData.mXWH, orderData.mBDFlag, orderData.mSJType, "1");
                mWTRequestCodeArray.add(requestId);
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showProgress();
        }else{
            // Unsplit parts all use slot 5, so when several parts go out in a row only the last
            // one's reply matches that slot.
            requestCodes[5] = PbJYDataManager.getInstance().Request_WT(-1, accountIndexMain, accountIndexSub, orderData.mMarketCode, orderData.mStockCode,
                    orderData.mMMLB, orderData.mKPBZ, orderData.mWTSL, orderData.mWTPrice, orderData.mGDZH, orderData.mXWH, orderData.mBDFlag, orderData.mSJType, "1");
            showProgress();
        }
    }

    private void requestOrderFromInput() {
        // Sends the single order typed on screen, with directionFlag, offsetFlag and entrustPrice
        // from submitOrder, and splits it by DEFAULT_CHAIDAN_NUM_GJS in the same way as
        // requestSplitOrder.
        if (stockRecord == null) {
            return;
        }

        String tradeMarketId = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarketId, "");
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarketId);

        String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);

        //如果张数大于设置的张数 需要拆单
        int sp = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
        int zs = PbSTD.StringToInt(countEdit.getText().toString());
        if(sp > 0 && sp < zs){
            int tempWTSL = zs;
            if(mWTRequestCodeArray == null){
                mWTRequestCodeArray = new ArrayList<Integer>();
            }
            mWTRequestCodeArray.clear();
            while (tempWTSL > 0) {
                int num = tempWTSL > sp ? sp : tempWTSL;
                tempWTSL = tempWTSL - num;
                String wtsl = PbSTD.IntToString(num);
                // The calling thread sleeps m_wtIntervalTime between pieces.
                int requestId = PbJYDataManager.getInstance().Request_WT(-1, accountIndexMain, accountIndexSub, tradeMarketId, tradeCode, directionFlag, offsetFlag, wtsl,
                        entrustPrice, gdzh, xwh, 0, getDirectionFlag(),"1");
                mWTRequestCodeArray.add(requestId);
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showProgress();
        }else{
            requestCodes[5] = PbJYDataManager.getInstance().Request_WT(-1, accountIndexMain, accountIndexSub, tradeMarketId, tradeCode, directionFlag, offsetFlag, countEdit.getText().toString(),
                    entrustPrice, gdzh, xwh, 0, getDirectionFlag(), "1");
            showProgress();
        }
    }

    public void requestWTCD(PbTradeLocalRecord recordData,String tempWTBH){
        // Looks up the order numbered tempWTBH in DRWT_CD and sends a cancel for it into slot 12
        // only when isCDStatusEnabled accepts its status field 156. Otherwise nothing is sent.
        JSONArray jsonArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if(jsonArray != null) {
            PbLog.d("WTCD","drwt"+jsonArray.size());
            for(int i = 0; i < jsonArray.size(); i++)
            {
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                String order_id_template = jsonObject.getAsString("65");
                recordData.mStockCode = jsonObject.getAsString("63");

                String order_xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(recordData.mMarketCode);

                if(order_id_template.equalsIgnoreCase(tempWTBH))
                {
                    if(PbDataTools.isCDStatusEnabled(jsonObject.getAsString("156")))
                    {
                        recordData.mWTBH = jsonObject.getAsString("65");
                        recordData.mWTSHJ = jsonObject.getAsString("160");
                        recordData.mGDZH = recordData.mGDZH;
                        recordData.mMarketCode = jsonObject.getAsString("54");
                        recordData.mXWH = order_xwh;
                        recordData.mXDXW = jsonObject.getAsString("162");

                        recordData.mWTZT = jsonObject.getAsString("156");
                        recordData.mWTZTMC = jsonObject.getAsString("157");
                        recordData.mBiaodiCode = jsonObject.getAsString("121");
                        recordData.mBiaodiMC = jsonObject.getAsString("122");
                        recordData.mWTPrice = jsonObject.getAsString("129");
                        recordData.mWTSL = jsonObject.getAsString("130");


                        String gdzh = jsonObject.getAsString("44");
                        PbLog.d("WTCD",recordData.mWTBH);
                        requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountIndexMain, accountIndexSub, recordData.mWTBH, recordData.mWTSHJ, recordData.mGDZH, recordData.mMarketCode,
                                recordData.mStockCode, recordData.mXWH, recordData.mXDXW, gdzh);
                        return;
                    }
                    else{
                        PbLog.d("WTCD","drwtcontinuetempWTBH");
                    }

                }
            }
        }

    }

    private void requestMoneyInfo() {
        // Money reply routing happens in the handler under function 6012.
        PbJYDataManager.getInstance().Request_Money(-1, accountIndexMain, accountIndexSub, "", "");
    }

    public void requestHoldStock(String contractId, String exchangeNo) {
        // Both arguments are ignored; the request always covers all holdings, and its number goes
        // to slot 2.
        requestCodes[2] = PbJYDataManager.getInstance().Request_HoldStock(-1, accountIndexMain, accountIndexSub,null,null);
    }

    private void requestTrendQuery(){
        //发送分笔查询请求，各分笔条数均设为0
        JSONObject jsonObject = new JSONObject();

        // All four counts in the trend request body are 0. The number goes to slot 0, which the
        // handler matches with function 11.
        jsonObject.put("4", 0);
        jsonObject.put("5", 0);
        jsonObject.put("6", 0);
        jsonObject.put("7", 0);

        String reqData = jsonObject.toJSONString();

        if(stockRecord != null)
        {
            requestCodes[0] = PbHQController.getInstance().HQQueryTrend(accountIndexMain, accountIndexSub,
                    stockRecord.MarketID, stockRecord.ContractID,reqData);
        }
    }

    public void requestKMSL(String contractCodeF,String contractCodeS,PbStockRecord record, char first) {
        // Sends the can-trade queries. contractCodeF and contractCodeS carry the buy and sell
        // price texts from scheduleKMSLRequest. It does nothing unless a trade login exists.
        PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if(pbTradeData==null || !pbTradeData.mTradeLoginFlag){
            return;
        }
        if (record == null) {
            return;
        }
        String tradeMarketId = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupOffset);
        String gdzh = pbTradeData.GetGDZHFromMarket(tradeMarketId, "");
        String xwh = pbTradeData.GetXWHFromMarket(tradeMarketId);

        String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(record.ContractID, stockRecord.ExchContractID, record.MarketID);
        // A side is queried only when its price is real, or when first is '1'. Buy goes to slot 6
        // and sell to slot 8.
        if(!(contractCodeF.equalsIgnoreCase("0") || contractCodeF.equalsIgnoreCase("----")) || first == '1') {

            requestCodes[6] = PbJYDataManager.getInstance().Request_KMSL(-1, accountIndexMain, accountIndexSub, tradeMarketId,
                    tradeCode, '0', '0', contractCodeF, gdzh, xwh, 0, first);//可买
        }
        if(!(contractCodeS.equalsIgnoreCase("0") || contractCodeS.equalsIgnoreCase("----")) || first == '1') {

            requestCodes[8] = PbJYDataManager.getInstance().Request_KMSL(-1, accountIndexMain, accountIndexSub, tradeMarketId,
                    tradeCode, '1', '0', contractCodeS, gdzh, xwh, 0, first);//可卖
        }

    }

    public void requestDRWT(){
        // The reply arrives under function 6019, which reloads the order lists.
        PbJYDataManager.getInstance().Request_DRWT(-1, accountIndexMain, accountIndexSub);
    }
    public void selfUpdate() {
        //同步刷新数据，然后显示进度框
        if (moduleObject != null &&  moduleObject.mModuleObj != null) {
            ((PbTradeRequestService) moduleObject.mModuleObj).WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
        requestDRWT();
        showProgress();
    }

    private void setKeyBoardMode(int mode) {
        // Stores the mode and always clears 超一. The price keyboard's 超一 key is enabled only for
        // modes 0 to 2.
        orderMode = mode;
        if (mode > -1 && mode < 3) {
            if (priceKeyBoard != null) {
                priceKeyBoard.setChaoYiEnable(true);
            }

        } else {
            if (priceKeyBoard != null) {
                priceKeyBoard.setChaoYiEnable(false);
            }
        }
        chaoYiMode = false;
    }

    public void clearOptionViews() {
        // Resets the screen after the contract is cleared: cancels the pending query, blanks the
        // counts, restores the default step and price settings, and clears selections, ticks and
        // trend points.
        cancelKMSLTimer();
        resetHoldDisplay();
        updateHoldCountViews();

        popWindow = null;
        priceStep = 0.0001f;
        priceDecimals = 4;
        priceLabel.setText("0.0001");
        askLabel.setText("0.0001");
        setInitPriceAndVolume();

        selectedIndex =-1;
        if(holdView != null){
            holdView.resetCurrentIndex();
        }

        clearDealData();
        clearTrendData();
    }

    private EditText optionSearchEdit;

    private void clearDealData() {
        // Empties the lists in place and redraws the detail view when it exists.
        dealRecords.clear();
        cjListData.clear();
        if (detailMxView != null)
            detailMxView.updateData(cjListData);
    }

    private void clearTrendData() {
        // Empties trendRecords in place, so the trend frame that shares the list draws empty.
        trendRecords.clear();
        if (trendFrame != null)
            trendFrame.updateAllView();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void procAutoSetSearchResult(PbStockSearchDataItem item) {
        // Makes the single matched search item the current contract, restores the saved price
        // defaults, and asks for quotes, ticks and trend data before closing the code keyboards.
        PbCodeInfo codeInfo = new PbCodeInfo();
        codeInfo.ContractID = item.code;
        codeInfo.MarketID = item.market;
        codeInfo.GroupOffset = item.groupOffset;
        codeInfo.ContractName = item.name;
        selectedIndex = -1;
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        updateOptionData(false);
        orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
        updateHQView("", false, false);
        subscribeQuotes(currentCode2, null);
        requestTick();
        requestTrendQuery();
        dismissKeyboards();
    }

    private void dismissKeyboards() {
        // Only the letter and digit keyboards are closed; the price and count keyboards stay as
        // they are.
        if (zmKeyBoard != null && zmKeyBoard.isShowing()) {
            zmKeyBoard.dismiss();
        }
        if (digitKeyBoard != null && digitKeyBoard.isShowing()) {
            digitKeyBoard.dismiss();
        }
    }

    public void requestDRCJ() {
    }

    private void emptyAction() {

    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> list, int reservId) {
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> list, int reqNo) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the touch to the flipper's own handling.
        return false;
    }

    protected void showProgress() {
        // Shows a spinner that cannot be cancelled and locks input. It arms a one-shot timer for
        // getWtTimeout seconds, after which the spinner closes and, if input is still locked, code
        // -2000 is sent through messageHandler.
        dissmissProgress();
        isEnabled = false;
        if (dialog == null) {
            dialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            dialog.setContentView(R.layout.pb_send_loading);
            dialog.setCancelable(false);
        }
        dialog.show();

        // 按委托超时配置计时，超时后提示
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = null;
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    // The check runs 500 ms after the timer fires and returns early when the
                    // activity is gone. isDestroyed exists only from API 17, hence the version
                    // check.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= 17) {
                                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                                    return;
                                }
                            }
                            dissmissProgress();
                            if (!isEnabled) {
                                messageHandler.dispatchNetMsg(-2000, accountIndexMain, accountIndexSub, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }, 500);
                }
            }
        }, PbTradeConfigJson.getInstance().getWtTimeout() * 1000);
    }

    protected void dissmissProgress() {
        // The dialog is dropped after closing, so the next showProgress builds a new one.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }
    }

    // 委托失败的返回结果,取字段"2"，为空时返回默认文字
    private String getEntrustErrorMsg(JSONObject jsonObject) {
        String errorMsg = "委托失败";

        if (jsonObject != null) {
            errorMsg = jsonObject.getAsString("2");
        }
        if (errorMsg == null || errorMsg.isEmpty()) {
            errorMsg = "委托失败";
        }
        return errorMsg;
    }

    /**
     * @param title 消息对话框标题
     * @param msg   消息对话框内容
     */
    private void showAlertDialog(String title, String msg) {
        // One dialog object is shared with the order and cancel flows and is built here the first
        // time it is needed.
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity)
                    .builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
        }
        // A dialog already on screen is updated in place and takes the caller's title. A new
        // showing also uses the caller's title.
        if (alertDialog.isShowing()) {
            alertDialog.setTitle(title)
                    .setMsg(msg);
        } else {
            alertDialog.setTitle(title)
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
    }

    /**
     * Text watcher for an option name field. When an edit changes the length of text that equalled
     * the selected contract's name, the selection is dropped and the screen is cleared.
     */
    class OptionTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView textView;
        private String lastText;

        public OptionTextWatcher(EditText editText, TextView textView) {
            this.editText = editText;
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the text as it was before the edit, so afterTextChanged can compare it with
            // the contract name.
            this.lastText = String.valueOf(s);

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0)
                arrowImage2.setVisibility(View.VISIBLE);
            else
                arrowImage2.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            int index = editText.getText().length();
            editText.setSelection(index);
            // 编辑了当前合约名称时，清除当前选中的合约
            if (lastText != null && !lastText.isEmpty() && lastText.length() != editText.length()) {
                // Clearing currentCode2 and stockRecord before clearOptionViews makes its updates
                // draw the empty state, and lastOption keeps the dropped contract.
                if (currentCode2 != null && stockRecord != null) {
                    if (stockRecord.ContractName.equals(lastText)) {
                        lastOption = currentCode2;
                        currentCode2 = null;
                        stockRecord = null;
                        PbGlobalData.getInstance().setCurrentOption(currentCode2);
                        clearOptionViews();
                    }
                }
            }
        }
    }
}
