package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbXhCCView;
import com.galrero.pbmobile.customui.PbXhFiveView;
import com.galrero.pbmobile.customui.PbXhKCView;
import com.galrero.pbmobile.customui.PbXhSelfView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;

import java.util.ArrayList;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/*
 * Order-entry screen of the trade module.
 */
public class PbXHTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
    public View mView;
    /**
     * The button values (100, 101) stay below both check ranges, so they cannot be mistaken for a
     * check type.
     */
    public static final int Btn_WT_BuyOpen = 100;
    public static final int Btn_WT_SellOpen = 101;
    /**
     * The stock checks (204, 205) sit just above the futures checks (200 to 203), so one int can
     * hold either kind without the values colliding.
     */
    public static final int Check_GPMC = 205;
    public static final int Check_GPMR = 204;
    public static final int Check_QHKC = 201;
    public static final int Check_QHPC = 202;
    public static final int Check_QHPJ = 203;
    public static final int Check_QHZD = 200;
    public static final int PRICE_MODE_DSJ = 0;        //电算价
    public static final int PRICE_MODE_ZXJ = 1;        //最新价
    public static final int PRICE_MODE_GDJ = 2;        //固定价
    private static final float ZERO_FLOAT = 0.0F;
    private static final String CHAO_YI_LABEL = "\u8d85\u4e00";

    /**
     * Final fields without an initializer, so every constructor must assign each tab index exactly
     * once or the class will not compile.
     */
    private final int tabHoldingIndex;
    private final int tabRevocableIndex;
    private final int tabDetailIndex;
    private final int tabTrendIndex;
    private final int tabOptionalIndex;
    private final int tabFiveLevelIndex;
    ViewFlipper viewFlipper;
    private String[] segmentLabels;
    private TextView amountText;
    private TextView[] zjAmountViews;
    private TextView[] priceTexts;
    private EditText priceEdit;
    private EditText amountEdit;
    private RadioGroup contractChooseGroup;
    ArrayList<PbStockSearchDataItem> searchItems;


    private PbCodeInfo currentCodeInfo;
    private PbStockRecord currentStockRecord;
    private PbCodeInfo lastCodeInfo;
    private PbXhSelfView selfView;
    private PbXhKCView kcView;
    private PbXhFiveView fiveView;
    private PbXhCCView ccView;
    private PbGoldMxView goldMxView;
    private float priceStep;
    private int defaultOrderMode;

    /**
     * Starts false until set.
     */
    private boolean chaoJiaActive;

    private TextView amountUpText;
    private TextView amountDownText;
    private PbFFTrendFrameForTrade trendFrame;

    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;
    /**
     * currentMode starts equal to firstMode (1000); secondMode (1001) is the only other mode value
     * declared here.
     */
    private int firstMode = 1000;
    private int secondMode = 1001;
    private int currentMode = 1000;
    /**
     * The literal 2 equals PRICE_MODE_GDJ, so the screen starts in fixed-price mode; keep this in
     * step if the price-mode constants are renumbered.
     */
    private int priceMode = 2;
    private int tradeUnit = 1;
    /**
     * The literal 200 equals Check_QHZD, and 204 below equals Check_GPMR; renumbering those
     * constants without updating these defaults would start on a different check.
     */
    private int qhCheckType = 200;
    private int gpCheckType = 204;
    ArrayList<PbStockSearchDataItem> filteredSearchItems;
    private View buyView;
    private View sellView;
    private RadioButton buyStockRadio;
    private RadioButton sellStockRadio;
    private RadioButton extraRadio;
    private RadioGroup cashGroup;
    private RadioGroup radioGroup;
    private PbQHOrderCountKeyBoard countKeyBoard;
    private PbAutoCompleteTextView codeInput;
    private ImageView clearButton;
    public PbTradeLocalRecord mTradeRecordKJFS;
    public PbTradeLocalRecord mTradeRecordQBPC;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;

    public int mViewSwitcherIndex;
    public ArrayList<Integer> mWTRequestCodeArray;
    public PbTradeLocalRecord mTradeRecordZDWT;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private JSONObject holdStockData;
    private ArrayList<PbTradeZJRecord> zjRecords;
    private TextView valueText1;
    private TextView tabLabelView;
    private TextView lastPriceView;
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
    private PbAlertDialog confirmDialog;
    private PbAlertDialog tipDialog;
    private Dialog progressDialog;
    private String selectedCode;
    private String selectedMarket;
    private char buySellFlag;
    private char kpFlag;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> cjListData;
    private ArrayList<RadioButton> segmentButtons;
    private ArrayList<Integer> segmentIds;
    private int segmentIndex;
    private int[] segmentCheckIds;
    private PbTradeRequestService tradeService;
    int touchDownX;
    int touchDownY;
    /**
     * A java.util.Timer runs its tasks on its own background thread, and once cancelled it cannot
     * schedule again, so a fresh instance is needed to restart.
     */
    private Timer refreshTimer;
    private boolean refreshing;
    private Timer longPressTimer;
    private long lastClickTime;
    private Timer queryTimer;
    boolean viewCreated;
    PbHandler handler;
    private View.OnClickListener buyClickListener;
    private View.OnClickListener sellClickListener;

}
