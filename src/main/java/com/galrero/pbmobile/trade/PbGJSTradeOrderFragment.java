package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGJSTrendFiveView;
import com.galrero.pbmobile.customui.PbGjsKCView;
import com.galrero.pbmobile.customui.PbGjsSelfView;
import com.galrero.pbmobile.customui.PbGoldHYPopWindow;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;

import java.util.ArrayList;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    public static final String TAG = "PbGJSTradeOrderFragment";

    /**
     * View indexes run from 0 to 4 with no gaps, and the fragment starts on VIEW_CC.
     */
    public static final int VIEW_WD = 0;
    public static final int VIEW_CC = 1;
    public static final int VIEW_KC = 2;
    public static final int VIEW_ZS = 3;
    public static final int VIEW_ZX = 4;
    public int mViewSwitcherIndex = VIEW_CC;

    /**
     * Button ids sit in the 100s and check ids in the 200s, so the two groups never collide.
     */
    public final static int Btn_WT_BuyOpen	= 100;
    public final static int Btn_WT_SellOpen	= 101;

    public final static int Check_XHZd = 200;
    public final static int Check_XHBuy = 201;
    public final static int Check_XHSell = 202;
    public final static int Check_YQZD = 203;
    public final static int Check_YQKC = 204;
    public final static int Check_YQPC = 205;

    public final static int KP_KC = 0;
    /**
     * KP_PC and KP_PJ both equal KP_KC (0), so the three compare equal and cannot be told apart;
     * two of them as separate cases in one switch would not compile.
     */
    public final static int KP_PC = KP_KC;
    public final static int KP_PJ = KP_KC;

    public final static int PC_WUCANGWEI = 0;
    public final static int PC_BUY = 1;
    public final static int PC_SELL = 2;
    public final static int PC_SUOCANG = 3;

    public final static int BUY_IN_CC     = 1;
    public final static int SELL_IN_CC    = 2;
    /**
     * ALL_IN_CC (3) equals BUY_IN_CC | SELL_IN_CC (1 | 2), and NO_IN_CC (0) has neither bit set.
     */
    public final static int ALL_IN_CC     = 3;
    public final static int NO_IN_CC      = 0;
    /**
     * TodayPast_IN_CC is 12 (binary 1100), which shares no bit with the buy, sell or all values.
     */
    public final static int TodayPast_IN_CC = 12;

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

    public PbTradeLocalRecord mTradeRecordQBPC;
    public PbTradeLocalRecord mTradeRecordKJFS;
    public PbTradeLocalRecord mTradeRecordZDWT;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public View mView;

    /**
     * FOK and FAK flags both start off.
     */
    public boolean mbFok = false;
    public boolean mbFak = false;
    public ArrayList<Integer> mWTRequestCodeArray;

    public ArrayList<String> mTradeWTBHArray;

    private boolean isRefreshing = false;
    private Timer refreshTimer = null;

    private Timer kmslTimer = null;

    private Timer countdownTimer = null;

    private int holdDisplayMode = 0;
    private Timer heartbeatTimer = null;
    private long lastClickTime = 0L;
    private int retryCount = 0;

    int searchListMax = 25;
    /**
     * Written as 25 - 5, which equals searchListMax minus SEARCH_POP_SCREEN_ITEM_COUNT, but it is
     * built from literals, so changing either of those does not move this threshold.
     */
    int searchListThreshold = 25 - 5;

    private int accountIndexMain;
    private int accountIndexSub;

    private RadioButton buyRadio;
    private RadioButton sellRadio;
    private RadioButton openRadio;
    private RadioButton closeRadio;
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
    private TextView availableText;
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
    private PbCodeInfo currentCode = null;
    private PbStockRecord stockRecord = null;
    private JSONObject holdStockData;
    private JSONObject cxwtData;
    private JSONObject drwtData;
    private JSONObject drcjData;
    private JSONArray drwtCdData;
    private JSONObject firstJson;
    private ArrayList<PbTradeZJRecord> zjRecords;
    private double lastPrice;

    /**
     * A step of 0.0001 has four decimal places, matching priceDecimals below; change both
     * together. As a float, 0.0001 is only approximate.
     */
    private float priceStep = 0.0001f;// 最小变动价位
    private int priceDecimals = 4;// 价格有效长度
    private int amountStep = 1;// 最小变动数量
    /**
     * -1 matches none of the mode constants declared here, so it means no mode has been chosen
     * yet.
     */
    private int orderMode = -1;// 下单模式
    private int timeoutSeconds = 15;
    private int refreshInterval = 1;

    private boolean isEnabled = true;
    private boolean chaoYiMode = false;

    private int minQuantity = 1;
    /**
     * Minimum and maximum both start at 1, so at first the only allowed quantity is 1.
     */
    private int maxQuantity = 1;
    private int offsetCount = 0;
    private int skipCount = 0;

    private char directionFlag;// 买卖方向
    private char offsetFlag;// 开平方向
    private TextView changeLabel;
    private TextView priceLabel;
    private TextView buyOpenLabel;
    private TextView amountLabel;
    private TextView availableLabel;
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
    private int priceTypeState = 0;
    private int orderModeIndex = 1;
    /**
     * Starts at 2, the value of PRICE_MODE_GDJ.
     */
    private int priceMode = 2;

    private String selectedCode;

    ArrayList<PbStockSearchDataItem> searchResults;
    ArrayList<PbStockSearchDataItem> filteredSearchResults;
    private int selectedIndex = -1;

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

    private ArrayList<PbCodeInfo> codeInfoList;

    /**
     * The first check is the spot buy option; the close order type starts at Check_YQZD.
     */
    private int defaultCheckId	= Check_XHBuy;
    private int closeOrderType	= Check_YQZD;

    private String lastPriceType;

    private TextView[] labelTextViews;
    private TextView[] bottomLabels;
}
