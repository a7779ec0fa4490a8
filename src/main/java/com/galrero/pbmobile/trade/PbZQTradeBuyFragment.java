package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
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
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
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
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.pbmobile.trade.adapter.PbZQTradeSearchAdapter;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Trade order screen for buying and selling securities, including the margin buy and sell types.
 * Replies to trade and quote requests arrive on messageHandler and are routed by message code,
 * function number and request number.
 */
public class PbZQTradeBuyFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, PbAutoRefreshHqWithNetworkInter {
    public static final int MAX_COUNT_SEARCH_RESULT = 100;

    /**
     * Page indices compared with currentViewIndex and mViewSwitcherIndex. Views are refreshed only
     * while their index is the current one.
     */
    public static final int VIEW_WD = 0;
    public static final int VIEW_CC = 1;
    public static final int VIEW_KC = 2;
    public static final int VIEW_ZS = 3;
    public static final int VIEW_ZX = 4;
    public static final int VIEW_FZ = 5;
    public static final int VIEW_KR = 6;    //可融
    // 融资融券买卖类型
    protected int ZQRQ_PTMR = 0;//普通买入
    protected int ZQRQ_RZMR = 1;//融资买入
    protected int ZQRQ_MQHQ = 2;//买券还券
    protected int ZQRQ_PTMC = 3;//普通卖出
    protected int ZQRQ_RQMC = 4;//融券卖出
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
    public static final String FILENAME_ZQ_SEARCH_HISTORY = "pb_zq_searchhistory.dat";
    public static final String TAG = "PbGPTradeBuyFragment";
    public static final int ESTIMATE_MONEY_POP_SHOW_TIME = 3;
    protected View mView;
    TextView accountText;
    TextView accountTypeText;
    PbViewFlipper viewFlipper;
    boolean bondsBackReverse;
    public int mViewSwitcherIndex = 0;
    public ArrayList<String> mTradeWTBHArray;
    public ArrayList<Integer> mWTRequestCodeArray;
    protected int mOwner;
    protected int mReceiver;
    protected char mMMLB;
    protected boolean mIsBuyOrSellView = true;
    protected Button mBtnBuySell;
    protected RadioGroup mRzRqBuyChoose, mRzRqSellChoose;
    /**
     * Buy-side defaults come from codes 0 to 2 and sell-side defaults from codes 3 to 5.
     */
    protected int mCurrentRZRQBuyType = ZQRQ_PTMR;
    protected int mCurrentRZRQSellType = ZQRQ_PTMC;
    private RelativeLayout mRootLayout;
    private int currentViewIndex = 0;
    private boolean initialized = false;
    private PbCodeInfo codeInfo = null;
    private PbStockRecord stockRecord = null;
    private boolean isQuoteLoaded = false;
    /**
     * The step and the decimal count must agree. A 0.01 step matches 2 decimals.
     */
    private float mPriceStep = 0.01f;
    private int mPriceDecimals = 2;
    private int defaultCount = 100;
    private int selectedIndex = -1;
    /**
     * Starts as PRICE_MODE_GDJ.
     */
    private int priceMode = 2;
    private Button buyButton;
    private Button resetButton;
    private PbZqGdPopWindow gdPopWindow;
    private TextView gudongText;
    private int currentPageId;
    private LinearLayout firstLinearLayout, layoutRight;
    private RelativeLayout inputLayout;
    private PbAutoCompleteTextView codeAutoComplete;
    private TextView stockNameText;
    private ImageView clearButton, countPickImage;
    private TextView buyPriceLabel, amountLabel, orderHintText, topPriceText, downMinText;
    private PbAutoScaleTextView bidPriceText, askPriceText, buyPriceText, amountView, dtPriceText;
    private View kmslBuyLayout;
    private TextView mTvKmslBuy;
    private View countLayout;
    private View priceReduceView;
    private TextView reducePriceText, addPriceText;
    private View priceAddView;
    private View countReduceView;
    private TextView reduceCountText, addCountText;
    private EditText priceEdit, countEdit;
    private LinearLayout orderTypeLayout;// 价格区域
    private TextView mTvKmslSell;
    private PopupWindow estimatePopWindow;
    private TextView estimateMoneyText, ghPriceText;
    private ArrayList<PbTradeZJRecord> zjRecordList;
    private TextView keMaiKongText, chicangCountText, chaoJiaPrice, limitPrice;
    // 买卖盘价格控件
    private TextView[] askPriceTexts;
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
    private RadioButton priceModeDsjButton, priceModeZxjButton, priceModeGdjButton;
    private JSONArray drwtCdArray;
    private PbQQCodePriceKeyBoard priceKeyBoard, priceKeyBoard2;
    private PbZqOrderCountKeyBoard countKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;
    private JSONObject ccResultJson, mMoneyData, fzResultJson, kyResultJson, mHoldStockResponse;
    private ArrayList<PbGdzhData> gdzhList;
    private ArrayList<PbCodeInfo> codeInfoList;
    private PbModuleObject moduleObject;
    private Dialog progressDialog;
    private int[] mRequestIds;
    /**
     * Index 0 takes the count from the slot-6 query, and index 1 takes the slot-7 query or the
     * default count.
     */
    private int[] buyCountArray;
    private boolean chaoYiMode = false;
    private PbQqSJPopWindow mPopWindow;
    /**
     * -1 means a price was typed directly rather than picked as an order type. Message 1 sets it
     * this way.
     */
    private int currentOrderMode = -1;
    private Timer kmslTimer = null;
    private Timer estimatePopTimer = null;
    private long lastRequestTime = 0L;
    /**
     * True while no order request is awaiting a reply. Every order, cancel and query-list reply
     * sets it back. If any reply branch skipped this, further submissions would stay blocked.
     */
    private boolean isRequestIdle = true;
    private Timer autoRefreshTimer = null;
    private boolean autoRefreshStarted = false;
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            //判断是否该处理消息
            if (preHandleMessage(msg) == false) {
                return;
            }
            Bundle jReceived = msg.getData();
            if (jReceived == null) {
                return;
            }
            int msgModuleId = jReceived.getInt("moduleId");
            int reservId = jReceived.getInt("reservId");
            int requestNO = jReceived.getInt("requestNO");
            int functionNO = jReceived.getInt("functionNO");

            //只处理当前Cid下的消息
            if (msgModuleId == 90002 && reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                return;
            }

            switch (msg.what) {
                // obj holds a price string. It is ignored when there is no quote yet or the text
                // is empty. Otherwise the order type is cleared, and the count query is
                // rescheduled 100 ms later for the new price.
                case 1: {
                    String key1 = (String) msg.obj;
                    if (stockRecord != null && !TextUtils.isEmpty(key1)) {
                        priceEdit.setText(key1);
                        currentOrderMode = -1;
                        setOrderMode(-1);
                        refreshOrderView();
                        scheduleKMSLRequest(100);
                    }
                    break;
                }
                case 504:
                    // The dialog cannot be dismissed by back or an outside touch. The only way out
                    // is the button, which runs UI command 802002.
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
                case 1000: {
                    JSONObject jResult = (JSONObject) jReceived.getSerializable("jData");
                    if (jResult == null) {
                        return;
                    }
                    // Field "1" is the return code. A negative value means failure, and field "2"
                    // then carries the text shown to the user.
                    int returnCode = PbSTD.StringToInt(jResult.getAsString("1"));
                    // Matching requestNO against the stored slot ignores replies to older requests
                    // that share the function number. The trend list is replaced only when parsing
                    // returns a list, so a failed parse keeps the previous records.
                    if (mRequestIds[0] == requestNO && functionNO == 11) {
                        ArrayList<PbTrendRecord> hqTrendRecords = PbHQDataManager.getInstance().parseHQTrendData(jResult, stockRecord);
                        if (hqTrendRecords != null) {
                            trendRecordList.clear();
                            trendRecordList.addAll(hqTrendRecords);
                        }
                        if (currentViewIndex == VIEW_ZS) {
                            trendFrame.updateAllView();  //刷新走势
                        }
                    } else if (mRequestIds[2] == requestNO && functionNO == 6014) {
                        updateChiCang(true);   //刷新持仓
                    } else if (functionNO == 6012) {
                        updateMoneyInfo();
                        refreshEntrustViews();
                    } else if (functionNO == 6044) {
                        if (returnCode >= 0) {
                            JSONArray jsonArray = (JSONArray) jResult.get("data");
                            if (null != jsonArray && jsonArray.size() > 0) {
                                JSONObject jcontext = (JSONObject) jsonArray.get(0);
                                // Field "250" is converted as a float and truncated, so "1234.9"
                                // becomes 1234. Only the slot-7 branch maps a missing field to "0"
                                // before converting.
                                if (mRequestIds[6] == requestNO) {
                                    float maxQueryCount = PbSTD.StringToValue(jcontext.getAsString("250"));
                                    buyCountArray[0] = (int) maxQueryCount;
                                    // On the margin page the slot-6 reply leaves index 1 alone.
                                    // Everywhere else it resets index 1 to the default count.
                                    if (mViewSwitcherIndex != VIEW_KR) {
                                        buyCountArray[1] = getDefaultKMSLCount();
                                    }

                                } else if (mRequestIds[7] == requestNO) {
                                    float maxQueryCount = PbSTD.StringToValue((jcontext.getAsString("250") == null) ? "0" : jcontext.getAsString("250"));
                                    buyCountArray[1] = (int) maxQueryCount;

                                }
                                // Both slots redraw from the whole array. A reply with no data
                                // rows leaves the view unchanged.
                                updateKMSLView(buyCountArray);
                            }
                        }
                    } else if (functionNO == 6021
                            || (functionNO == 9124 && (requestNO == mRequestIds[5]
                            || requestNO == mRequestIds[10] || requestNO == mRequestIds[11]))) {
                        // The idle flag is released before the result is checked, so a rejected
                        // order still allows the next one.
                        isRequestIdle = true;
                        dissmissProgress();

                        if (returnCode < 0) {
                            String result_message = jResult.getAsString("2");
                            showEntrustDialog(result_message);
                        } else {
                            requestDRWT();
                            // The toast shows field "65" of the first data row, or an empty number
                            // when there is no row.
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
                        isRequestIdle = true;
                        dissmissProgress();
                        if (returnCode < 0) {
                            String result_message = jResult.getAsString("2");
                            showEntrustDialog(result_message);
                        } else {
                            requestHoldKR();
                        }
                    } else if (functionNO == 6021) {
                        if (mWTRequestCodeArray.size() > 0 && mWTRequestCodeArray.contains(requestNO)) {
                            clearPendingOrder();
                            // Removal goes through Integer.valueOf so the element with this value
                            // is removed, not the element at that index. The flag turns idle only
                            // after the last outstanding code of the batch has replied.
                            mWTRequestCodeArray.remove(Integer.valueOf(requestNO));
                            if (mWTRequestCodeArray.size() == 0) {
                                isRequestIdle = true;
                            }
                            dissmissProgress();
                        }
                        // A failure releases the idle flag even while other batch codes are still
                        // outstanding.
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
                        isRequestIdle = true;
                        dissmissProgress();
                        // The cancelable list is cached first, so the KC page and the order list
                        // read the fresh copy. Holdings are requested afterwards.
                        if (PbJYDataManager.getInstance().getCurrentTradeData() != null) {
                            drwtCdArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                            if (currentViewIndex == VIEW_KC) {
                                refreshKcList();
                            }
                            loadDrwtList();
                            requestHoldStock(null, null); //请求资产信息
                        }
                    } else if (functionNO == 6022) {
                        isRequestIdle = true;
                        dissmissProgress();

                        String result_message = jResult.getAsString("2");
                        if (returnCode < 0) {
                            Toast.makeText(mActivity, result_message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                        }
                        // The handler pauses for 1.5 s before DRWT is requested again after a
                        // cancel reply.
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        requestDRWT();
                    } else if (functionNO == 7006) {
                        String result_message = jResult.getAsString("2");
                        // On failure the message is shown and nothing is stored. On success the
                        // result is kept and shown only when fzView exists.
                        if (returnCode < 0) {
                            Toast.makeText(mActivity, result_message, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (fzView != null) {
                            JSONArray jArray = (JSONArray) jResult.get("data");
                            fzResultJson = PbTradeData.deepCopy(jResult);
                            fzView.updateData(jArray);
                        }
                    } else if (functionNO == 7106) {
                        String result_message = jResult.getAsString("2");
                        // Same rule as 7006, applied to kyView and kyResultJson.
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
                        JSONArray jsonArray = (JSONArray) jResult.get("data");
                        if (null != jsonArray && jsonArray.size() > 0) {
                            JSONObject jcontext = (JSONObject) jsonArray.get(0);
                            if (mRequestIds[18] == requestNO) {
                                // Only the slot-18 reply is used. Field "915" becomes the buy
                                // count.
                                int upRedeemCount = PbSTD.StringToInt(jcontext.getAsString("915"));
                                applyBuyCount(upRedeemCount);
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
                case 1002:
                    // Quote pushes are ignored until trade data exists for the current account.
                    if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
                        return;
                    }
                    if (msgModuleId == 90000) {
                        if (currentViewIndex == VIEW_ZX && selfView != null) {
                            selfView.updateData();
                        }
                        if (currentViewIndex == VIEW_CC) {
                            updateChiCang(false);
                        }
                        // A fresh record is filled, and it replaces stockRecord only when the
                        // lookup succeeds. A failed lookup therefore keeps the previous quote on
                        // screen.
                        PbStockRecord newStockRecord = new PbStockRecord();
                        if (codeInfo != null && PbHQDataManager.getInstance().getHQData(newStockRecord, codeInfo.MarketID,
                                codeInfo.ContractID, codeInfo.GroupFlag)) {
                            stockRecord = newStockRecord;
                            if (currentViewIndex == VIEW_ZS && trendFrame != null) {
                                trendFrame.updateData(stockRecord, null);
                                trendFrame.updateAllView();
                            }
                            updateHQView("", false, true);
                            updateTrendView();
                        }
                    }
                    break;
                // For codes 100000 to 100020 the event code is in arg1.
                case 100000: {
                    int updateCode = msg.arg1;
                    handleQuoteEvent(updateCode);
                    break;
                }
                case 100003: {
                    int updateCode = msg.arg1;
                    handleBuyEvent(updateCode);
                    break;
                }
                case 100004: {
                    int updateCode = msg.arg1;
                    handleSellEvent(updateCode);
                    break;
                }
                case 100010: {
                    setOrderMode(-1);
                    // An empty sjlx falls back to the saved default order type. That type is read
                    // as an index into sKjbjTypesSH, defaulting to 0, so a stored value must stay
                    // within the array.
                    String sjlx = msg.getData().getString("sjlx");
                    if (sjlx.isEmpty()) {
                        currentOrderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_ZQ", 0);
                        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_ZQ", false);
                        applyPriceType(PbQqSJPopWindow.sKjbjTypesSH[currentOrderMode]);
                    } else {
                        applyPriceType(sjlx);
                    }
                    refreshOrderView();
                    scheduleKMSLRequest(100);
                    break;
                }
                case 100011: {
                    int updateCode = msg.arg1;
                    handleCountEvent(updateCode);
                    break;
                }
                case 100020: {
                    int updateCode = msg.arg1;
                    handleAutoCountEvent(updateCode);
                    break;
                }
                default:
                    break;
            }
        }
    };
    private PbFFTrendFrameForTrade trendFrame;
    private PbZqTrendFiveView trendFiveView;
    private ArrayList<PbTrendRecord> trendRecordList;
    private PbAlertDialog confirmDialog;
    private ArrayList<PbStockSearchDataItem> allSearchItems;
    private PbAlertDialog alertDialog;
    private char orderDirectionCode;
    private String lastPriceStr;
    private float priceStep;
    private double lastPriceValue;
}
