/*
 * Runs a quick-order dialog for one contract: it shows two quote fields, the long and short
 * holdings, and editable price and quantity, and it sends open or close orders after a
 * confirmation dialog. Construct it, which loads per-trade-type defaults into shared static maps,
 * then call builder() before any setter that touches views. Next set trade data, login type, stock
 * and direction, then call show(), which hooks mHandler to page 802400 and requests holdings.
 * mHandler matches each reply against requestCodes and the request-code lists. The one-tap methods
 * take price and size from stored defaults, and two of them split the quantity against holdings
 * into up to three orders.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Implements OnClickListener for its own header, stepper and order buttons. It implements
 * ProfitCheckManager.AfterCheck so that, after requestWTDirecty calls startPriceCheck with this
 * object, the manager can call back onProfitChecking and onCheckFinished to continue the one-tap
 * order.
 */
public class PbQuickTradeDialog implements View.OnClickListener, ProfitCheckManager.AfterCheck
{
    /**
     * Order-kind tags passed to submitOrder. Each maps to a directionFlag and openCloseFlag pair:
     * BuyOpen gives '0' and '0', SellOpen gives '1' and '0', SellClose gives '1' and '1', and
     * BuyClose gives '0' and '1'. The two close kinds take their quantity from the holding views,
     * not from amountEdit.
     */
    public static final int Btn_WT_BuyOpen 				= 100;	// 买入开仓
    public static final int Btn_WT_SellClose               = 102;  // 卖出平仓
    public static final int Btn_WT_SellOpen                = 101;  // 卖出开仓
    public static final int Btn_WT_BuyClose                = 103;  // 买入平仓

    private Context context;
    private View contentView;
    private Dialog dialog;
    private Display display;

    private LinearLayout parentLayout;
    private TextView contractNameView;
    private TextView buyPriceView;
    private TextView sellPriceView;
    private ImageView closeImage;
    private ImageView refreshImage;
    private EditText priceEdit;
    private EditText amountEdit;
    private ImageView fokImage;
    private ImageView priceAddImage;
    private ImageView priceDelImage;
    private ImageView amountAddImage;
    private ImageView amountDelImage;
    private Button submitButton;

    private TextView holdLongNumView;
    private TextView holdShortNumView;
    private TextView holdLongAvgView;
    private TextView holdShortAvgView;
    private Button closeLongButton;
    private Button closeShortButton;

    /**
     * When false, setters and refresh methods still update data but skip every view write.
     * setStockData and setMMLB check it at call time, so setViewDisplay must run before them to
     * have any effect.
     */
    private boolean viewDisplay = true;

    private PbAlertDialog confirmDialog;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Quote record of the contract being traded; most actions return early while it is null.
     * reloadStockData overwrites its contents through copyData instead of replacing the reference.
     */
    private PbStockRecord stockRecord = null;
    /**
     * true puts the submit button and the one-tap paths on the BuyOpen side, false on the SellOpen
     * side; it is read each time an order is prepared.
     */
    private boolean buyMode = true;

    /**
     * Account data whose cid selects the current trade data in PbJYDataManager for holding,
     * step-option and order requests. It must be set before show() or any send, since those read
     * tradeData.cid directly.
     */
    private PbTradeData tradeData = null;
    /**
     * Holdings snapshot used only by the two split methods. The one-tap ZDWT paths reload it from
     * the current trade data just before splitting, so it never needs to be refreshed elsewhere.
     */
    private JSONObject holdStockData;
    /**
     * Trade type string set by setLoginType. sendOrderByTradeType dispatches on it ("6", "8" or
     * "7"), and "8" switches the displayed code to ExchContractID. Several methods declare a local
     * loginType that shadows this field and is used only as a map key.
     */
    private String loginType;

    /**
     * Slot 1 holds the code of the last unsplit order and is reset to -1 once its reply arrives;
     * slot 2 holds the last holdings request. mHandler compares each incoming requestNO with these
     * slots.
     */
    private int[] requestCodes;
    /**
     * Page ids passed as owner and receiver on every request and to the auto-cancel manager. Both
     * default to 802400, and setRecePageId changes both together.
     */
    private int recePageId;
    private int recePageIdSecondary;
    private PbUIListener uiListener;

    private String xwhCode;
    private String gdzhCode;
    private String contractCode;
    /**
     * '0' buys and '1' sells. Whichever prepare method ran last sets it, and the send methods read
     * it again, so the send must follow the prepare that set it.
     */
    private char directionFlag;     // 委托方向
    private char openCloseFlag;     // 开平标志

    /**
     * Reset by loadStepOption and multiplied by the quantity to build the margin text; for example
     * a factor of 1500.5 with quantity 3 formats as 4501.50.
     */
    private float stepOption = 0;      // 保证金系数
    /**
     * Price increment used by the price steppers and by the one-step over-price shift.
     * loadStepOption resets it to 0.0001 and then replaces it with field 245 of the matching
     * step-option row.
     */
    private float priceStep = 0.0001f;
    /**
     * Toggled by the keyboard's FOK key. It appends FOK to the limit-price label, makes
     * getSjTypeChar return 'q' for plain price modes, and switches futures orders from the GFD/AV
     * conditions to IOC/CV.
     */
    private boolean fokFlag = false;
    /**
     * Sent as 1 or 0 in option orders and in the profit-check info.
     */
    private boolean bdFlag = false;
    /**
     * Price and quantity chosen by the last prepare step. The send methods read these fields
     * rather than taking arguments, so each send uses whatever the most recent prepare stored.
     */
    private String entrustPrice;
    private String entrustVolume;
    /**
     * Decimal places passed to the price-step helper; setStockData copies it from the record's
     * PriceDecimal.
     */
    private int priceDecimal = 4;
    /**
     * Quantity change applied by each tap on the quantity steppers.
     */
    private int amountStep = 1;

    /**
     * Custom price keyboard, created on the first touch of priceEdit and reset for reuse on later
     * touches. setFokVisible relies on it existing, which holds because only the keyboard's own
     * listener calls it.
     */
    private PbQQCodePriceKeyBoard priceKeyBoard;

    /**
     * Holdings read by refreshHoldViews from the account's current trade data; this is separate
     * from holdStockData, which only the split methods use.
     */
    private JSONObject holdStockJson;

    private static Runnable pendingRunnable;

    /**
     * Message code that mHandler answers by showing the system keyboard on priceEdit.
     */
    private final static int SHOW_SOFT_INPUT_MSG = 10001;

    /**
     * Codes of chunked orders sent by sendGjsOrder and sendQQOrder. mHandler removes each code
     * when its reply arrives, and a 6021 reply whose code is in no tracked list dismisses the
     * dialog.
     */
    public ArrayList<Integer> mWTRequestCodeArray;
    /**
     * A successful reply whose code is in this list is handled like requestCodes[1]: the entrust
     * number is shown in a toast and queued for auto-cancel.
     */
    public ArrayList<Integer> mWTNCDRequestCodeArray;
    /**
     * Three reusable records filled by the split methods: PJ gets mKPBZ '2', PC gets '1', and ZDWT
     * keeps the order's own flag. showConfirmDialog and sendLocalRecord read them, and in the
     * three-part case the confirm button reads these shared fields at the moment it is pressed.
     */
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public PbTradeLocalRecord mTradeRecordZDWT;
    /**
     * All five maps are static, so every dialog instance shares them. Keys are the trade-type
     * strings "8", "7", "6", "10" and "9", and a key exists only for types that PbGlobalData
     * reports as supported.
     */
    private static HashMap<String, Integer> zdcdTimeMap;        // 撤单时间配置表
    private static HashMap<String, Integer> chaidanNumMap;      // 拆单数量配置表
    private static HashMap<String, Integer> defaultVolumeMap;   // 默认委托数量配置表
    private static HashMap<String, Integer> kmkmModeMap;        // 默认快买快卖下单模式配置表
    private static HashMap<String, Boolean> chaoyiModeMap;      // 默认超一模式配置表

    /**
     * Named price types shown in priceEdit. priceTypeValues gives the priceMode for each name by
     * position, so the two arrays must keep the same length and order.
     */
    private static final String priceTypeNames[] = {"对手价", "最新价", "挂单价"};
    private static final int priceTypeValues[] = {0, 1, 2};
    /**
     * 0 to 2 mean a named price type from priceTypeNames, and -1 means the text in priceEdit is a
     * typed price. getEntrustPriceText, the label switch in submitOrder and the flag helpers all
     * branch on this value.
     */
    private int priceMode;

    /**
     * Caches the default display for sizing in builder(), creates the request-code slots, local
     * records and lists, then reloads every preference-backed map. No views exist yet, so
     * builder() must run before any setter that touches views.
     */
    public PbQuickTradeDialog(Context context) {
        this.context = context;

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // builder() uses the display's width and height to size parentLayout to the full screen.
        display = windowManager.getDefaultDisplay();

        requestCodes = new int[4];
        recePageId = 802400;
        recePageIdSecondary = 802400;

        // Records and lists are created here so that mHandler and the split methods can use them
        // before any order has been sent.
        if (mTradeRecordZDWTPC == null) mTradeRecordZDWTPC = new PbTradeLocalRecord();
        if (mTradeRecordZDWTPJ == null) mTradeRecordZDWTPJ = new PbTradeLocalRecord();
        if (mTradeRecordZDWT == null) mTradeRecordZDWT = new PbTradeLocalRecord();
        if (mWTRequestCodeArray == null) mWTRequestCodeArray = new ArrayList<>();
        if (mWTNCDRequestCodeArray == null) mWTNCDRequestCodeArray = new ArrayList<>();
        holdStockData = new JSONObject();
        // Runs on every construction, so settings changed since the last dialog are read again
        // into the shared maps.
        initConfigs();
    }

    private void initConfigs() {
        initZDCDTimeConfig();
        initChaidanConfig();
        initVolumeConfig();
        initModeConfig();
    }

    /**
     * Public and static so that other code can refresh the auto-cancel countdowns without creating
     * a dialog. A countdown of 0 or less makes the confirmation skip its timer, as onCheckFinished
     * and showConfirmDialog check time > 0.
     */
    public static void initZDCDTimeConfig() {
        // The map is created once and then only overwritten key by key, so a type that stops being
        // supported keeps its earlier value.
        if (zdcdTimeMap == null) {
            zdcdTimeMap = new HashMap<String, Integer>();
        }

        // 期货
        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            // Futures read their own key with default 0, while the other types default to 10, so
            // without a stored value a futures confirmation shows no countdown.
            int time = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "KJFS_ZDCD_TIME_QH_NEW", 0);
            zdcdTimeMap.put("8", time);

        }
        // 贵金属
        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int time = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "KMKM_ZDCD_TIME_GJS", 10);
            zdcdTimeMap.put("7", time);

        }
        // 期权
        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int time = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "KMKM_ZDCD_TIME_QQ", 10);
            zdcdTimeMap.put("6", time);

        }
        // 现货
        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int time = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "KMKM_ZDCD_TIME_XH", 10);
            zdcdTimeMap.put("10", time);
        }

        // 外盘
        if (PbGlobalData.getInstance().isTradeSupport("9")) {
            int time = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "KMKM_ZDCD_TIME_WP", 10);
            zdcdTimeMap.put("9", time);
        }
    }

    /**
     * Split sizes per trade type, default 0. The send methods cut an order into chunks only when
     * this size is positive and smaller than the quantity, so 0 sends every order whole.
     */
    private void initChaidanConfig() {
        if (chaidanNumMap == null) {
            chaidanNumMap = new HashMap<String, Integer>();
        }

        // 期货
        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DEFAULT_CHAIDAN_NUM_QH", 0);
            chaidanNumMap.put("8", value);

        }
        // 贵金属
        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DEFAULT_CHAIDAN_NUM_GJS", 0);
            chaidanNumMap.put("7", value);

        }
        // 期权
        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DEFAULT_CHAIDAN_NUM_QQ", 0);
            chaidanNumMap.put("6", value);

        }
        // 现货
        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DEFAULT_CHAIDAN_NUM_XH", 0);
            chaidanNumMap.put("10", value);

        }
        // 外盘
        if (PbGlobalData.getInstance().isTradeSupport("9")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DEFAULT_CHAIDAN_NUM_WP", 0);
            chaidanNumMap.put("9", value);

        }
    }

    /**
     * Default one-tap quantity per trade type, default 1. The one-tap paths fall back to "1" when
     * the contract's type has no entry. Futures use the _USER key, which setInitPriceAndVolume
     * also reads directly.
     */
    private void initVolumeConfig() {
        if (defaultVolumeMap == null) {
            defaultVolumeMap = new HashMap<String, Integer>();
        }

        // 期货
        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "Default_KMKM_NUM_QH_USER", 1);
            defaultVolumeMap.put("8", value);

        }
        // 贵金属
        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "Default_KMKM_NUM_GJS", 1);
            defaultVolumeMap.put("7", value);

        }
        // 期权
        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "Default_KMKM_NUM_QQ", 1);
            defaultVolumeMap.put("6", value);

        }
        // 现货
        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "Default_KMKM_NUM_XH", 1);
            defaultVolumeMap.put("10", value);

        }
        // 外盘
        if (PbGlobalData.getInstance().isTradeSupport("9")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "Default_KMKM_NUM_WP", 1);
            defaultVolumeMap.put("9", value);

        }
    }

    /**
     * For each trade type, kmkmModeMap stores the one-tap price type (0 to 2, matching
     * priceTypeValues), and chaoyiModeMap stores whether that price is shifted one priceStep.
     * getEntrustPriceByMode consumes both values.
     */
    private void initModeConfig() {
        if (kmkmModeMap == null) {
            kmkmModeMap = new HashMap<String, Integer>();
        }

        if (chaoyiModeMap == null) {
            chaoyiModeMap = new HashMap<String, Boolean>();
        }

        // 期货
        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultKMKMMode_QH", 0);
            kmkmModeMap.put("8", value);
            boolean isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "DefaultKMKMMode_CHAOYI_QH", false);
            chaoyiModeMap.put("8", isChaoyi);

        }
        // 贵金属
        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultKMKMMode_GJS", 0);
            kmkmModeMap.put("7", value);
            boolean isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "DefaultKMKMMode_CHAOYI_GJS", false);
            chaoyiModeMap.put("7", isChaoyi);

        }
        // 期权
        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultKMKMMode_QQ", 0);
            kmkmModeMap.put("6", value);
            boolean isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "DefaultKMKMMode_CHAOYI_QQ", false);
            chaoyiModeMap.put("6", isChaoyi);

        }
        // 现货
        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultKMKMMode_XH", 0);
            kmkmModeMap.put("10", value);
            boolean isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "DefaultKMKMMode_CHAOYI_XH", false);
            chaoyiModeMap.put("10", isChaoyi);

        }
        // 外盘
        if (PbGlobalData.getInstance().isTradeSupport("9")) {
            int value = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultKMKMMode_WP", 0);
            kmkmModeMap.put("9", value);
            boolean isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "DefaultKMKMMode_CHAOYI_WP", false);
            chaoyiModeMap.put("9", isChaoyi);

        }
    }

    /**
     * Inflates the layout, wires click listeners, wraps the view in a Dialog and installs the
     * price-keyboard touch handling. Every method that touches a view or the Dialog depends on
     * this having run, and it also resets holdStockJson to an empty object.
     */
    public PbQuickTradeDialog builder() {

        // Inflated with no parent; parentLayout is sized to the display later in this method.
        contentView = LayoutInflater.from(context).inflate(
                R.layout.pb_quick_trade_dialog, null);

        parentLayout = (LinearLayout) contentView.findViewById(R.id.llayout_parent);

        contractNameView = (TextView) contentView.findViewById(R.id.tv_contract);
        buyPriceView = (TextView) contentView.findViewById(R.id.tv_buyprice);
        sellPriceView = (TextView) contentView.findViewById(R.id.tv_sellprice);

        closeImage = (ImageView) contentView.findViewById(R.id.img_close);
        closeImage.setOnClickListener(this);
        refreshImage = (ImageView) contentView.findViewById(R.id.img_refresh);
        refreshImage.setOnClickListener(this);
        fokImage = (ImageView) contentView.findViewById(R.id.pb_order_fok);

        priceAddImage = (ImageView) contentView.findViewById(R.id.img_price_add);
        priceAddImage.setOnClickListener(this);
        priceDelImage = (ImageView) contentView.findViewById(R.id.img_price_del);
        priceDelImage.setOnClickListener(this);
        amountAddImage = (ImageView) contentView.findViewById(R.id.img_amount_add);
        amountAddImage.setOnClickListener(this);
        amountDelImage = (ImageView) contentView.findViewById(R.id.img_amount_del);
        amountDelImage.setOnClickListener(this);
        submitButton = (Button) contentView.findViewById(R.id.btn_xiadan);
        submitButton.setOnClickListener(this);

        holdLongNumView = (TextView) contentView.findViewById(R.id.tv_duocang_num);
        holdShortNumView = (TextView) contentView.findViewById(R.id.tv_kongcang_num);
        holdLongAvgView = (TextView) contentView.findViewById(R.id.tv_duocang_junjia);
        holdShortAvgView = (TextView) contentView.findViewById(R.id.tv_kongcang_junjia);
        closeLongButton = (Button) contentView.findViewById(R.id.btn_pingduocang);
        closeLongButton.setOnClickListener(this);
        closeShortButton = (Button) contentView.findViewById(R.id.btn_pingkongcang);
        closeShortButton.setOnClickListener(this);

        priceEdit = (EditText) contentView.findViewById(R.id.edit_price);
        amountEdit = (EditText) contentView.findViewById(R.id.edit_amount);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The Dialog only exists from here on, so setCancelable and setCanceledOnTouchOutside work
        // only after builder().
        dialog.setContentView(contentView);

        //键盘键事件监听
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            // Back first closes the custom price keyboard, if it is showing, and consumes the key.
            // Otherwise returning false lets the dialog handle back as usual.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (priceKeyBoard != null && priceKeyBoard.isShowing()) {
                        priceKeyBoard.dismiss();
                        return true;
                    }
                }
                return false;
            }

        });

        // 调整dialog背景大小
        parentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                display.getWidth() * 1, display.getHeight() * 1));

        holdStockJson = new JSONObject();

        // Needs priceEdit and parentLayout, so it runs after the findViewById calls and after
        // setContentView.
        bindPriceTouchListener();

        return this;
    }

    /**
     * Must be called before setStockData and setMMLB, because those check the flag when they run.
     */
    public PbQuickTradeDialog setViewDisplay(boolean viewDisplay) {
        this.viewDisplay = viewDisplay;
        return this;
    }

    /**
     * Stores the account used by every request. Setting it before setStockData lets the first
     * holdings refresh find this account's holdings; without it the holding views show "--".
     */
    public PbQuickTradeDialog setTradeData(PbTradeData tradeData) {
        this.tradeData = tradeData;
        return this;
    }

    /**
     * Only sendOrderByTradeType and the displayed-code choice read this value; the one-tap map
     * lookups use a type derived from the stock instead.
     */
    public PbQuickTradeDialog setLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }

    /**
     * PriceDecimal is copied before the refresh because stepping uses it. With viewDisplay true a
     * null record is not accepted: refreshAllViews reaches setInitPriceAndVolume, which reads
     * stockRecord fields without a null check.
     */
    public PbQuickTradeDialog setStockData(PbStockRecord record) {
        stockRecord = record;
        if (stockRecord != null) {
            priceDecimal = record.PriceDecimal;
        }
        if (viewDisplay) {
            refreshAllViews();
        }
        return this;
    }

    /**
     * Changes only the submit button's look and buyMode; submitOrder and the one-tap paths read
     * buyMode when they run.
     */
    public PbQuickTradeDialog setMMLB(boolean isBuy) {
        buyMode = isBuy;
        if (viewDisplay) {
            if (isBuy) {
                submitButton.setBackgroundResource(R.drawable.pb_quick_trade_buy_btn);
                submitButton.setText(context.getResources().getString(R.string.IDS_MaiRu));
            } else {
                submitButton.setBackgroundResource(R.drawable.pb_quick_trade_sell);
                submitButton.setText(context.getResources().getString(R.string.IDS_MaiChu));
            }
        }
        return this;
    }

    /**
     * Forwards to the Dialog, so builder() must have run first.
     */
    public PbQuickTradeDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public PbQuickTradeDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Always registers the fixed page id 802400, regardless of setRecePageId, and attaches
     * mHandler so replies for that page reach handleMessage. dismiss() undoes the handler
     * registration.
     */
    public void registerUIListener() {
        PbUIManager.getInstance().registerTop(802400);
        uiListener = PbUIManager.getInstance().getUIListener(802400);
        if (uiListener != null) {
            uiListener.regHandler(mHandler);
        }
    }

    /**
     * Both ids change together; they are passed on every request and handed to the auto-cancel
     * manager.
     */
    public void setRecePageId(int recePageId) {
        this.recePageIdSecondary = recePageId;
        this.recePageId = recePageId;
    }

    /**
     * The listener goes to the confirmation dialog, not to this dialog: submitOrder attaches it
     * when it first creates the confirmation, and the one-tap split paths attach it on every call.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public PbQuickTradeDialog setEdit(String text) {
        return this;
    }

    public String getEditText() {
        return "";
    }

    /**
     * Registers before showing so the holdings reply requested right afterwards can reach
     * mHandler; that reply, function 6014, fills the holding views.
     */
    public void show() {
        registerUIListener();
        dialog.show();
        requestHoldStock(null, null);
    }

    /**
     * Unregisters mHandler first so later replies no longer reach this dialog, then hides the
     * Dialog only if it is showing, so calling dismiss twice does nothing extra.
     */
    public void dismiss() {
        uiListener = PbUIManager.getInstance().getUIListener(802400);
        if (uiListener != null) {
            uiListener.unRegHandler();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Processes replies on the looper of the thread that created the dialog. Each bundle carries
     * moduleId, requestNO and functionNO, and msg.what separates update notices (1002) from
     * request replies (1000).
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages without data are ignored and do not reach super.handleMessage.
            if (bundle == null) {
                return;
            }

            // Bundle.getInt returns 0 for a missing key, so a reply without these keys carries
            // requestNO 0.
            int moduleID = bundle.getInt("moduleId");
            int requestNO = bundle.getInt("requestNO");
            int functionNO = bundle.getInt("functionNO");
            int msgNo = msg.what;

            switch (msgNo) {
                // A 1002 notice from module 90000 reloads the quote; functions 56005 and 56006
                // re-check queued auto-cancel entries against the day's entrust list.
                case 1002: {
                    if (moduleID == 90000) {
                        reloadStockData();
                    } else if (functionNO == 56005) {
                        refreshPCRecordStatus();
                    } else if (functionNO == 56006) {
                        refreshPCRecordStatus();
                    }
                }
                break;
                case 1000: {
                    JSONObject data = (JSONObject) bundle.getSerializable("jData");
                    // Field "1" of the reply is parsed as a result code; a negative value marks a
                    // failed request, and the failure text is in field "2".
                    String errorID = data.getAsString("1");

                    int retErrorID = PbSTD.StringToInt(errorID);
                    // Holdings reply for the request stored by requestHoldStock. refreshHoldViews
                    // reads the holdings again from the current trade data rather than from this
                    // reply.
                    if (requestCodes[2] == requestNO && functionNO == 6014) {
                        refreshHoldViews();

                    } else if (functionNO == 6021 && (requestNO == requestCodes[1] || (mWTNCDRequestCodeArray.size() > 0 && mWTNCDRequestCodeArray.contains(requestNO)))) {

                        // Removing the code, or resetting slot 1 to -1, means a second reply for
                        // the same request no longer matches this branch; it then falls into the
                        // next 6021 branch, is found in no list, and dismisses the dialog.
                        if (mWTNCDRequestCodeArray.size() > 0 && mWTNCDRequestCodeArray.contains(requestNO)) {
                            // The (Integer) cast makes remove drop the matching value instead of
                            // the element at that index.
                            mWTNCDRequestCodeArray.remove((Integer) requestNO);
                        } else if (requestNO == requestCodes[1]) {
                            requestCodes[1] = -1;
                        } else {
                            dismiss();
                            return;
                        }

                        // A failure shows the server text in a modal alert whose only button
                        // closes it; nothing is queued for auto-cancel.
                        if (retErrorID < 0) {
                            String strErrorInfo = data.getAsString("2");
                            PbAlertDialog alertDialog = new PbAlertDialog(context)
                                    .builder()
                                    .setTitle("委托")
                                    .setMsg(strErrorInfo)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认",
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                }
                                            });
                            alertDialog.show();
                        } else {
                            // The entrust number comes from field "65" of the first data row. A
                            // missing or empty array leaves it empty, and the toast then shows
                            // only the label.
                            JSONArray array = (JSONArray) data.get("data");

                            String strWTBH = "";
                            if (array != null) {
                                if (array.size() > 0) {
                                    JSONObject jo = (JSONObject) array.get(0);
                                    if (jo != null) {
                                        strWTBH = jo.getAsString("65");
                                    }
                                }
                            }
                            String toast = String.format("委托编号：%s",
                                    strWTBH);

                            Toast.makeText(context, toast,
                                    Toast.LENGTH_SHORT).show();

                            // 创建委托编号记录，加入自动撤单队列
                            PbEntrustNum entrustNum = new PbEntrustNum();
                            // Each new entry starts with time 0. The owner and receiver page ids
                            // are handed to the manager before every emit, so the queued entry is
                            // tied to this dialog's current pages.
                            entrustNum.wtbh = strWTBH;
                            entrustNum.time = 0;
                            PbAutoCancelTransactionManager.getInstance()
                                    .setOwnerAndReceiver(recePageId, recePageIdSecondary);
                            PbAutoCancelTransactionManager.getInstance()
                                    .emmitToCancelQueue(entrustNum);

                        }
                    } else if (functionNO == 6021) {
                        // Chunked orders: each reply removes its own code, and an unknown code
                        // dismisses the dialog. On success the entrust number is read from the
                        // current trade data's GetWT rather than from the reply, and nothing is
                        // queued for auto-cancel on this path.
                        if (mWTRequestCodeArray.size() > 0 && mWTRequestCodeArray.contains(requestNO)) {
                            mWTRequestCodeArray.remove((Integer) requestNO);
                        } else {
                            dismiss();
                            return;
                        }
                        if (retErrorID < 0) {
                            PbAlertDialog alertDialog = new PbAlertDialog(context)
                                    .builder()
                                    .setTitle("委托")
                                    .setMsg("委托失败")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认",
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                }
                                            });
                            alertDialog.show();
                        } else {
                            // tradeData.cid picks the account's trade data, whose latest order
                            // result supplies the entrust number for the toast.
                            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid);
                            JSONObject object = currentTradeData.GetWT();
                            JSONArray array = (JSONArray) object.get("data");

                            String strWTBH = "";
                            if (array != null) {
                                if (array.size() > 0) {
                                    JSONObject jo = (JSONObject) array.get(0);
                                    if (jo != null) {
                                        strWTBH = jo.getAsString("65");
                                    }
                                }
                            }
                            String toast = String.format("委托编号：%s",
                                    strWTBH);

                            Toast.makeText(context, toast,
                                    Toast.LENGTH_SHORT).show();

                        }

                    }
                    break;
                }
                case SHOW_SOFT_INPUT_MSG: {
                    showSoftInputMethod(priceEdit);
                    break;
                }
            }
            // Runs after the switch for every message that carried data, including ones no case
            // handled.
            super.handleMessage(msg);
        }
    };

    /**
     * Fetches a fresh record by market, contract and group flag and copies it into stockRecord,
     * keeping the same object. Only the quote views are refreshed; the holdings, price and
     * quantity stay as they are.
     */
    private void reloadStockData() {
        if (stockRecord != null) {
            PbStockRecord record = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(record, stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupFlag);
            stockRecord.copyData(record);
            if (viewDisplay) {
                refreshQuoteViews();
            }
        }
    }

    /**
     * Fields 22, 72 and 73 of the record fill the name and the two price views, and the price
     * views are colored by PbViewTools. Without a record all three views show "--".
     */
    private void refreshQuoteViews() {
        if (!viewDisplay) {
            return;
        }
        if (stockRecord != null) {
            contractNameView.setText(PbViewTools
                    .getStringByFieldID(stockRecord, 22));
            buyPriceView.setText(PbViewTools.getStringByFieldID(stockRecord,
                    72));
            buyPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
                    72));
            sellPriceView.setText(PbViewTools.getStringByFieldID(stockRecord,
                    73));
            sellPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
                    73));
        } else {
            contractNameView.setText("--");
            buyPriceView.setText("--");
            sellPriceView.setText("--");
        }
    }

    /**
     * Anything not found shows "--". For every holding row whose converted market and code equal
     * the stock's, field 112 equal to 0 fills the long side and any other value fills the short
     * side; a later matching row for the same side overwrites an earlier one.
     */
    private void refreshHoldViews() {
        String longNum = "--",shortNum = "--",longAvg = "--",shortAvg = "--";
        if (tradeData != null && stockRecord != null) {

            // Holdings come from the account's current trade data, selected by tradeData.cid, and
            // are also kept in holdStockJson.
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid);
            holdStockJson = currentTradeData.GetHoldStock();
            if (holdStockJson != null) {
                JSONArray array = (JSONArray)holdStockJson.get("data");
                int count = array.size();
                for (int i = 0; i < count; i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    if (object == null) {
                        continue;
                    }
                    String dealCode = object.getAsString("63");
                    String dealMarket = object.getAsString("54");
                    StringBuffer hqCode = new StringBuffer();
                    // Holdings are keyed by trade market and code, so each row is first converted
                    // to a quote market and code before being compared with stockRecord.
                    int hqMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(dealMarket, dealCode, hqCode, new StringBuffer());

                    if (hqMarketID == stockRecord.MarketID && hqCode.toString().equals(stockRecord.ContractID)) {
                        boolean isBuy = PbSTD.StringToValue(object.getAsString("112")) == 0;

                        if (isBuy) {
                            longNum = object.getAsString("137");
                            // When field 137 holds -99999999, the shown count is computed instead
                            // as field 135 minus GetDJSL, floored at 0. For example 10 and 3 give
                            // 7, while 2 and 3 give 0. The short side below applies the same rule.
                            if (longNum.equalsIgnoreCase("-99999999")) {
                                int iHQYCK = PbSTD.StringToInt(object.getAsString("125"));
                                int iDJSL = tradeData.GetDJSL(dealCode, dealMarket, isBuy, iHQYCK);
                                int iSL = PbSTD.StringToInt(object.getAsString("135")) - iDJSL;
                                if (iSL < 0) {
                                    iSL = 0;
                                }
                                longNum = PbSTD.IntToString(iSL);
                            }
                            // Field 136 is shown as the average price without reformatting.
                            longAvg = object.getAsString("136");
                        } else {
                            shortNum = object.getAsString("137");
                            if (shortNum.equalsIgnoreCase("-99999999")) {
                                int iHQYCK = PbSTD.StringToInt(object.getAsString("125"));
                                int iDJSL = tradeData.GetDJSL(dealCode, dealMarket, isBuy, iHQYCK);
                                int iSL = PbSTD.StringToInt(object.getAsString("135")) - iDJSL;
                                if (iSL < 0) {
                                    iSL = 0;
                                }
                                shortNum = PbSTD.IntToString(iSL);
                            }
                            shortAvg = object.getAsString("136");
                        }
                    }
                }
            }
        }
        // The values are computed even when viewDisplay is false, but they are written to the
        // views only when it is true.
        if (viewDisplay) {
            holdLongNumView.setText(longNum);
            holdShortNumView.setText(shortNum);
            holdLongAvgView.setText(longAvg);
            holdShortAvgView.setText(shortAvg);
        }
    }

    /**
     * Used when the stock changes. Besides refreshing the quote and holding views, it resets price
     * and quantity to the configured defaults.
     */
    private void refreshAllViews() {
        refreshQuoteViews();
        refreshHoldViews();
        setInitPriceAndVolume();
    }

    private void refreshQuoteAndHold() {
        refreshQuoteViews();
        refreshHoldViews();
    }

    //隐藏系统键盘
    public void hideSoftInputMethod(EditText ed) {
        // Hides the system keyboard only while an input method is active, using priceEdit's window
        // token; the price field is edited through the custom keyboard instead.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean hasFocus = imm.isActive();
        if (hasFocus) {
            imm.hideSoftInputFromWindow(ed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //显示系统键盘
    public void showSoftInputMethod(EditText ed) {
        // Puts the cursor at the end and restores a text input type, undoing the TYPE_NULL set by
        // the touch handler, then focuses the field and forces the system keyboard open.
        ed.setSelection(ed.getText().length());
        ed.setInputType(InputType.TYPE_CLASS_TEXT);

        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //请求获得焦点
        ed.requestFocus();
        inputManager.showSoftInput(ed, InputMethodManager.SHOW_FORCED,
                new ResultReceiver(mHandler));
    }

    /**
     * Keeps the cursor at the end after every change, so both typed and keyboard-set prices extend
     * at the tail. When the text becomes empty it clears the optional title view. setSelection
     * changes no text, so it does not call the watcher again.
     */
    class TradeTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView titleView;

        public TradeTextWatcher(EditText edit, TextView title) {
            editText = edit;
            titleView = title;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int inputLen = editText.getText().length();
            editText.setSelection(inputLen);

            if (inputLen == 0) {
                if (titleView != null) {
                    titleView.setText("");
                }
            }
        }
    }

    /**
     * On finger-up it blocks the system keyboard, by setting TYPE_NULL and hiding it explicitly,
     * and shows the custom keyboard at the bottom of parentLayout. The keyboard is created on
     * first use and otherwise reset to priceEdit. Returning false lets the EditText still handle
     * the touch for focus and cursor.
     */
    private void bindPriceTouchListener() {
        EditText editText = priceEdit;
        TradeTextWatcher textWatcher = new TradeTextWatcher(editText, null);
        editText.addTextChangedListener(textWatcher);

        priceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // TYPE_NULL stops the system keyboard from opening for this field;
                    // showSoftInputMethod is the only shown path back to text input.
                    priceEdit.setInputType(InputType.TYPE_NULL);
                    hideSoftInputMethod(priceEdit);
                    if (priceKeyBoard == null) {
                        priceKeyBoard = new PbQQCodePriceKeyBoard(
                                context, false, keyboardClickListener, priceEdit);

                    } else {
                        priceKeyBoard.ResetKeyboard(priceEdit);
                    }
                    // The keyboard allows outside touches and is set non-focusable; the dialog's
                    // key listener closes it on back.
                    priceKeyBoard.setOutsideTouchable(true);
                    priceKeyBoard.setFocusable(false);
                    priceKeyBoard.showAtLocation(parentLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

    /**
     * Reads the one-tap preferences directly rather than the static maps. Records matched by
     * isStockQH, isStockGZQiQuan or isStockQHQiQuan use the QH keys, isStockQiQuan uses the QQ
     * keys, and isWPMarket uses the WP keys; any other record keeps mode 0 and quantity 1.
     */
    public void setInitPriceAndVolume() {
        int mode = PbQuickTradeDialog.priceTypeValues[0];
        if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockGZQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
            mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultKMKMMode_QH", 0);
        } else if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
            mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultKMKMMode_QQ", 0);

        } else if (PbDataTools.isWPMarket(stockRecord.MarketID)) {
            mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultKMKMMode_WP", 0);
        }

        String priceTypeString = priceTypeNames[0];
        // A stored mode outside priceTypeValues falls back to priceTypeNames[0]. A stored 2
        // selects priceTypeNames[2], and setPriceEditContent then sets priceMode to 2.
        for (int i = 0; i < priceTypeValues.length; i++) {
            if (mode == priceTypeValues[i]) {
                priceTypeString = priceTypeNames[i];
                break;
            }
        }

        setPriceEditContent(priceTypeString);

        int volume = 1;
        if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockGZQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
            volume = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "Default_KMKM_NUM_QH_USER", 1);
        } else if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
            volume = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "Default_KMKM_NUM_QQ", 1);
        } else if (PbDataTools.isWPMarket(stockRecord.MarketID))
            volume = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "Default_KMKM_NUM_WP", 1);

        // The default quantity replaces whatever amountEdit held before.
        amountEdit.setText(String.valueOf(volume));
    }

    /**
     * Sets priceMode from the text: an exact match in priceTypeNames gives the value at that
     * position, and anything else, including an empty string, gives -1, meaning a typed price. For
     * example priceTypeNames[1] gives mode 1.
     */
    public void setPriceEditContent(String content) {
        int index = PbSTD.IsHave(priceTypeNames, content);
        if (!content.isEmpty() && index >= 0) {
            priceMode = priceTypeValues[index];
        } else {
            priceMode = -1;
        }
        priceEdit.setText(content);
    }

    /**
     * Returns "----" when there is no stock, and the one-tap callers reject that because it
     * contains "--". Mode 0 reads field 72 when selling ('1') and 73 otherwise. With choacChile
     * set, it moves one priceStep, using the same step call as the price buttons: down for a sell,
     * up for a buy. Mode 2 swaps the two fields, mode 1 reads field 5, and unknown modes give an
     * empty string.
     */
    private String getEntrustPriceByMode(int mode, PbStockRecord stock, char MMLB, boolean choacChile) {
        if (stock == null) {
            return "----";
        }

        String entrustPrice = "";
        switch (mode) {
            case 0:
                if (MMLB == '1') {
                    entrustPrice = PbViewTools.getStringByFieldID(stock, 72);
                    if (choacChile) {
                        entrustPrice = PbViewTools.getPriceByStep(entrustPrice, priceStep, false, priceDecimal);
                    }
                } else {
                    entrustPrice = PbViewTools.getStringByFieldID(stock, 73);
                    if (choacChile) {
                        entrustPrice = PbViewTools.getPriceByStep(entrustPrice, priceStep, true, priceDecimal);
                    }
                }
                break;
            case 1:
                entrustPrice = PbViewTools.getStringByFieldID(stock, 5);
                break;
            case 2:
                if (MMLB == '1') {
                    entrustPrice = PbViewTools.getStringByFieldID(stock, 73);
                } else {
                    entrustPrice = PbViewTools.getStringByFieldID(stock, 72);
                }
                break;
        }

        return entrustPrice;
    }

    /**
     * Resolves the price for the on-screen path from priceMode. It reads the over-price setting
     * from preferences using the same grouping as setInitPriceAndVolume, and a stock outside those
     * groups gets no shift. Modes 0 to 2 behave as in getEntrustPriceByMode, while 3 and 4 read
     * fields 70 and 71.
     */
    private String getEntrustPriceText(char MMLB) {
        String entrustPrice = "";
        if (stockRecord == null) {
            return entrustPrice;
        }
        boolean choacChile = false;

        //快买快卖超价配置
        if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockGZQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
            choacChile = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "DefaultKMKMMode_CHAOYI_QH", false);

        } else if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
            choacChile = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "DefaultKMKMMode_CHAOYI_QQ", false);

        } else if (PbDataTools.isWPMarket(stockRecord.MarketID))
            choacChile = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "DefaultKMKMMode_CHAOYI_WP", false);

        switch (priceMode) {
            case 1:
                entrustPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
                break;
            case 0:
                if (MMLB == '1') {
                    entrustPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                    if (choacChile) {
                        entrustPrice = PbViewTools.getPriceByStep(entrustPrice, priceStep, false, priceDecimal);
                    }
                } else {
                    entrustPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                    if (choacChile) {
                        entrustPrice = PbViewTools.getPriceByStep(entrustPrice, priceStep, true, priceDecimal);
                    }

                }
                break;
            case 2:
                if (MMLB == '1') {
                    entrustPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                } else {
                    entrustPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                }

                break;
            case 3:
                entrustPrice = PbViewTools.getStringByFieldID(stockRecord, 70);
                break;
            case 4:
                entrustPrice = PbViewTools.getStringByFieldID(stockRecord, 71);
                break;
            case -1:
                // -1 returns the typed text as it is; submitOrder rejects it only when it is
                // empty.
                entrustPrice = priceEdit.getText().toString();
                break;

            // Any other mode, like a null stock, yields an empty string.
            default:
                break;
        }
        return entrustPrice;
    }

    /**
     * Resets the margin factor and price step, then takes them from the first step-option row
     * whose field 54 equals the contract's trade market and whose field 1001 equals ContractID or
     * ExchContractID, ignoring case. With no match the defaults 0 and 0.0001 remain, so the margin
     * text reads 0.00.
     */
    private void loadStepOption() {
        stepOption = 0;
        priceStep = 0.0001f;
        if (stockRecord == null) {
            return;
        }
        String strTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        // The list comes from the account's current trade data, so tradeData must be set before
        // this call.
        JSONArray jar = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).GetStepOptionDealedList().get("data");
        if (jar != null) {
            for (int i = 0; i < jar.size(); i++) {
                JSONObject jo = (JSONObject) jar.get(i);

                String marketCode = jo.getAsString("54");
                String contractCode = jo.getAsString("1001");

                if ((!TextUtils.isEmpty(contractCode) && contractCode.equalsIgnoreCase(stockRecord.ContractID) && !TextUtils.isEmpty(marketCode) && marketCode.equalsIgnoreCase(strTradeMarket)) ||
                        (!TextUtils.isEmpty(contractCode) && contractCode.equalsIgnoreCase(stockRecord.ExchContractID) && !TextUtils.isEmpty(marketCode) && marketCode.equalsIgnoreCase(strTradeMarket))) {
                    stepOption = PbSTD.StringToValue(jo.getAsString("280"));
                    priceStep = PbSTD.StringToValue(jo.getAsString("245"));
                    break;
                }
            }
        }
    }

    /**
     * Digit and point keys replace the text while it shows a named price type or is empty, and
     * append to it otherwise. For example, with a named type showing, the keys 2, . and 5 give
     * "2.5". Every editing key ends with priceMode -1, so the text is then used as a typed price.
     */
    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String editText = "";
            int id = v.getId();
            if (id == R.id.btn_price_0 || id == R.id.btn_price_1 || id == R.id.btn_price_2
                    || id == R.id.btn_price_3 || id == R.id.btn_price_4 || id == R.id.btn_price_5
                    || id == R.id.btn_price_6 || id == R.id.btn_price_7 || id == R.id.btn_price_8
                    || id == R.id.btn_price_9) {
                String data = ((Button) v).getText().toString();
                if (priceEdit.getText().length() == 0 || priceMode != -1) {
                    priceEdit.setText(data);

                } else {
                    editText = priceEdit.getText().toString();
                    if (data != null) {
                        String text = editText + data;
                        priceEdit.setText(text);
                    }
                }
                priceMode = -1;
            } else if (id == R.id.btn_price_point) {
                String data = ((Button) v).getText().toString();
                if (priceEdit.getText().length() == 0 || priceMode != -1) {
                    priceEdit.setText(data);

                } else {
                    editText = priceEdit.getText().toString();
                    if (data != null) {
                        String text = editText + data;
                        priceEdit.setText(text);
                    }
                }
                priceMode = -1;
            } else if (id == R.id.btn_price_clear) {
                priceEdit.setText("");
                priceMode = -1;
            } else if (id == R.id.btn_price_del) {
                // Delete clears the whole field while it shows a named price type and otherwise
                // drops the last character; an empty field stays empty.
                if (priceMode != -1) {
                    priceEdit.setText("");
                } else {
                    if (priceEdit.getText().length() > 0) {
                        editText = priceEdit.getText().toString();
                        String text = editText.substring(0, editText
                                .length() - 1);
                        priceEdit.setText(text);
                    }
                }
                priceMode = -1;
            } else if (id == R.id.btn_price_wc) {//完成
                // Done only hides the keyboard; priceMode and the text stay as they are.
                priceKeyBoard.dismiss();
            } else if (id == R.id.btn_price_duishoujia) {
                // Named-price keys go through setPriceEditContent so that priceMode switches back
                // to 0, 1 or 2 together with the text.
                setPriceEditContent(priceTypeNames[0]);
            } else if (id == R.id.btn_price_zuixinjia) {
                setPriceEditContent(priceTypeNames[1]);
            } else if (id == R.id.btn_price_guadanjia) {
                setPriceEditContent(priceTypeNames[2]);
            } else if (id == R.id.btn_price_chaojia) {
                // There is no fourth price type here (over-price comes from the quick-order
                // settings), so the key keeps the chosen named price type and ignores a typed price.
                if (priceMode != -1) {
                    setPriceEditContent(priceTypeNames[priceMode]);
                }
            } else if (id == R.id.pb_key_fok) {
                // FOK flips fokFlag and then updates both the marker image and the keyboard key to
                // match.
                if (fokFlag) {
                    fokFlag = false;
                } else {
                    fokFlag = true;
                }
                setFokVisible(fokFlag);
            }
        }
    };

    /**
     * GONE rather than INVISIBLE, so the marker takes no layout space while FOK is off. The
     * keyboard's FOK key is updated in the same call.
     */
    private void setFokVisible(boolean isVisible) {
        if (isVisible) {
            fokImage.setVisibility(View.VISIBLE);
        } else {
            fokImage.setVisibility(View.GONE);
        }
        priceKeyBoard.setFokSelected(isVisible);
    }

    /**
     * Validates the fields, sets the direction and open/close flags for nBtnTag, resolves the
     * price, and builds the label and margin text. It then shows a confirmation whose confirm
     * button calls sendOrderByTradeType. Nothing is sent here; the fields set now are what the
     * send reads.
     */
    private void submitOrder(int nBtnTag) {
        if (stockRecord == null) {
            return;
        }

        // Only emptiness is checked; the text of a named price type passes and is resolved to a
        // live price below.
        if (priceEdit.getText().toString().isEmpty()) {
            PbAlertDialog alertDialog = new PbAlertDialog(context)
                    .builder()
                    .setTitle("提示")
                    .setMsg("请输入委托价格")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                }
                            });
            alertDialog.show();
            return;
        }

        String strVolume = amountEdit.getText().toString();
        if (strVolume.isEmpty()) {
            PbAlertDialog alertDialog = new PbAlertDialog(context)
                    .builder()
                    .setTitle("提示")
                    .setMsg("请输入委托数量")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                }
                            });
            alertDialog.show();
            return;
        }

        String optionString = "";
        String strOK = "";
        if (nBtnTag == Btn_WT_BuyOpen) {
            directionFlag = '0';
            openCloseFlag = '0';
            strOK = "确认买入开仓";
        } else if (nBtnTag == Btn_WT_SellClose) {
            directionFlag = '1';
            openCloseFlag = '1';
            // Close orders send the whole displayed holding on that side instead of amountEdit, so
            // closing long uses holdLongNumView's text.
            strVolume = holdLongNumView.getText().toString();
            strOK = "确认卖出平仓";
        } else if (nBtnTag == Btn_WT_SellOpen) {
            directionFlag = '1';
            openCloseFlag = '0';
            strOK = "确认卖出开仓";
        } else if (nBtnTag == Btn_WT_BuyClose) {
            directionFlag = '0';
            openCloseFlag = '1';
            strVolume = holdShortNumView.getText().toString();
            strOK = "确认买入平仓";
        }

        entrustVolume = strVolume;
        //委托价
        entrustPrice = getEntrustPriceText(directionFlag);

        String strPriceOption;
        // Modes outside 0 to 2 get fixed order-type names. The plain case shows the limit price;
        // for example price 2.5010 with FOK on gives "限价2.5010 FOK".
        switch (priceMode) {
            case 5:
                strPriceOption = "市价剩余转限价";
                break;
            case 6:
                strPriceOption = "市价剩余撤销";
                break;
            case 7:
                strPriceOption = "全额成交或撤销";
                break;
            case 15:
                strPriceOption = "对手方最优";
                break;
            case 16:
                strPriceOption = "本方最优";
                break;
            case 17:
                strPriceOption = "即时成交剩余撤销";
                break;
            case 18:
                strPriceOption = "最优五档即时成交";
                break;
            case 19:
                strPriceOption = "全额成交或撤销";
                break;
            default:
                if (fokFlag) {
                    strPriceOption = String.format("限价%s FOK", entrustPrice);
                } else {
                    strPriceOption = String.format("限价%s", entrustPrice);
                }
                break;
        }

        String strBZJ = null;
        // Margin is shown only for sell-open, and loadStepOption runs first so stepOption belongs
        // to this contract; for example factor 1500.5 and quantity 3 give 4501.50.
        if (nBtnTag == Btn_WT_SellOpen) {
            // 加载保证金系数
            loadStepOption();
            strBZJ = String.format ("%.2f", stepOption * PbSTD.StringToValue(strVolume));
        }

        // A single confirmation dialog is reused: an existing one is dismissed, while a new one
        // gets dismissListener when it is created.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(context).builder();
            confirmDialog.setOnDismissListener(dismissListener);
        }
        // Clearing runs on both reused and new dialogs before the rows for this order are set.
        confirmDialog.clear();

        String strOptionID = stockRecord.ContractID;
        // Login type "8" shows the exchange contract code; any other value keeps ContractID.
        if (loginType == "8") {
            strOptionID = stockRecord.ExchContractID;
        } else if (loginType == "6") {
            strOptionID = stockRecord.ContractID;
        }

        // optionString stays empty for the two close kinds.
        if (nBtnTag == Btn_WT_BuyOpen) {
            optionString = "买开";
        } else if (nBtnTag == Btn_WT_SellOpen) {
            optionString = "卖开";
        }

        // The confirmation shows the price label built above, not the raw price, and the confirm
        // button sends using the fields set in this method.
        confirmDialog.setTitle("委托确认")
                .setOptionInfo(stockRecord.ContractName, strOptionID, strPriceOption, strVolume, optionString).setOptionBZJ(strBZJ)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(strOK, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOrderByTradeType();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * One-tap order that first runs a price check. It sets the flags for buyMode and takes the
     * quantity, price type and over-price setting from the shared maps for the contract's trade
     * type. It then fills a PbTradeInfo and hands it to ProfitCheckManager together with the
     * underlying's quote. No confirmation is shown here; onCheckFinished builds it afterwards.
     */
    public void requestWTDirecty() {
        if (stockRecord == null) {
            return;
        }
        int buyFlag = Btn_WT_BuyOpen;
        if (!buyMode) {
            buyFlag = Btn_WT_SellOpen;
        }
        // This local loginType shadows the field and serves only as a key into the static maps.
        String loginType = PbDataTools.getTradeLoginType(stockRecord.MarketID,
                stockRecord.GroupFlag);
        String strVolume = "1";
        Integer volumeObject = defaultVolumeMap.get(loginType);
        if (loginType != null && volumeObject != null) {
            strVolume = PbSTD.IntToString(volumeObject);
        }

        if (buyFlag == Btn_WT_BuyOpen) {
            directionFlag = '0';
            openCloseFlag = '0';

        } else if (buyFlag == Btn_WT_SellClose) {
            directionFlag = '1';
            openCloseFlag = '1';

        } else if (buyFlag == Btn_WT_SellOpen) {
            directionFlag = '1';
            openCloseFlag = '0';


        } else if (buyFlag == Btn_WT_BuyClose) {
            directionFlag = '0';
            openCloseFlag = '1';
        }

        entrustVolume = strVolume;

        // The margin factor is loaded before the sell-open check so strBZJ uses this contract's
        // value.
        loadStepOption();
        String strBZJ = null;
        if (buyFlag == Btn_WT_SellOpen) {
            strBZJ = String.format ("%.2f", stepOption * PbSTD.StringToValue(strVolume));
        }
        // These lookups unbox directly, so the contract's trade type must be one of the keys that
        // initModeConfig stored.
        int orderModel = kmkmModeMap.get(loginType);
        boolean choacChile = chaoyiModeMap.get(loginType);
        entrustPrice = getEntrustPriceByMode(orderModel, stockRecord, directionFlag, choacChile);

        // The check receives the same quantity, price, flags and sjType that the later order will
        // use.
        ProfitCheckManager.PbTradeInfo tradeInfo = ProfitCheckManager.getInstance().createTradeInfo();
        tradeInfo.wtVolume = strVolume;
        tradeInfo.wtPrice = entrustPrice;
        tradeInfo.BDFlag = bdFlag ? 1 : 0;
        tradeInfo.KPBZ = openCloseFlag;
        tradeInfo.MMLB = directionFlag;
        tradeInfo.sjType = getSjTypeChar();

        // This local record shadows the field. It is filled from the option's underlying market
        // and code in OptionRecord and passed to the check alongside the contract itself.
        PbStockRecord stockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(stockRecord, this.stockRecord.OptionRecord.StockMarket,
                this.stockRecord.OptionRecord.StockCode, 0);
        // recePageIdSecondary is passed as the page, and this dialog as the AfterCheck callback
        // that later receives onCheckFinished.
        ProfitCheckManager.getInstance().startPriceCheck(recePageIdSecondary, this, this.stockRecord, stockRecord, tradeInfo);

    }

    private String getHoldAvgPrice(PbStockRecord stock) {

        if (holdStockJson == null || stock == null) {
            return "";
        }
        JSONArray array = (JSONArray) holdStockJson.get("data");
        if (array == null) {
            return "";
        }
        int count = array.size();
        for (int i = 0; i < count; i++) {
            JSONObject object = (JSONObject) array.get(i);
            String dealMarket = object.getAsString("54");
            String dealCode = object.getAsString("63");
            StringBuffer hqCode = new StringBuffer();
            short hqMarketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(dealMarket, dealCode, hqCode, null);

            if (stock.HQRecord != null && stock.HQRecord.MarketID == hqMarketID && stock.HQRecord.ContractID.equalsIgnoreCase(hqCode.toString())) {
                String dealMMLB = object.getAsString("112");

                float fDirection = PbSTD.StringToValue(dealMMLB);
                float fHQYCK = PbSTD.StringToValue(object.getAsString("125"));

                if (fDirection == 0) {
                    PbStockRecord record = new PbStockRecord();
                    int iMarketID = PbTradeData.GetHQMarketFromTradeMarket(dealMarket, dealCode);
                    String strHQCode = dealCode;

                    PbHQDataManager.getInstance().getHQData(record, (short) iMarketID, strHQCode, 0);
                    String values = object.getAsString("136");

                    if (record.PriceDecimal != 0) {
                        values = String.format(String.format("%%.%df", (record.PriceDecimal + 1)), PbSTD.StringToValue(values));
                    }
                    return values;
                }
            }

        }
        return "";
    }

    @Override
    public void onProfitChecking() {
    }

    /**
     * Called back by ProfitCheckManager after startPriceCheck. It recomputes the flags, quantity,
     * margin and price in the same way requestWTDirecty did, since the check returns nothing to
     * reuse. It then shows a confirmation with the resolved price, the trade-kind text and the
     * countdown.
     */
    @Override
    public void onCheckFinished() {
        if (stockRecord == null) {
            return;
        }
        int strWT = Btn_WT_BuyOpen;
        if (!buyMode) {
            strWT = Btn_WT_SellOpen;
        }
        String tradeLoginType = PbDataTools.getTradeLoginType(stockRecord.MarketID,
                stockRecord.GroupFlag);
        String strVolume = "1";
        Integer volumeObject = defaultVolumeMap.get(tradeLoginType);
        if (tradeLoginType != null && volumeObject != null) {
            strVolume = PbSTD.IntToString(volumeObject);
        }

        // strJYLX starts as the sell-open text and is replaced for buy-open; strOK is "确认" for
        // every order kind.
        String strJYLX = "卖出开仓";
        String strOK;
        String strBZJ = null;

        if (strWT == Btn_WT_BuyOpen) {
            directionFlag = '0';
            openCloseFlag = '0';
            strJYLX = "买入开仓";
            strOK = "确认";

        } else if (strWT == Btn_WT_SellClose) {
            directionFlag = '1';
            openCloseFlag = '1';
            strOK = "确认";

        } else if (strWT == Btn_WT_SellOpen) {
            directionFlag = '1';
            openCloseFlag = '0';
            strOK = "确认";

        } else if (strWT == Btn_WT_BuyClose) {
            directionFlag = '0';
            openCloseFlag = '1';
            strJYLX = "买入平仓";
            strOK = "确认";

        } else {
            strJYLX = "";
            strOK = "";
        }

        entrustVolume = strVolume;

        loadStepOption();

        if (strWT == Btn_WT_SellOpen) {
            strBZJ = String.format ("%.2f", stepOption * PbSTD.StringToValue(strVolume));
        }

        // Same unboxing rule as in requestWTDirecty: the trade type must be a key stored in both
        // mode maps.
        int orderModel = kmkmModeMap.get(tradeLoginType);
        boolean choacChile = chaoyiModeMap.get(tradeLoginType);
        entrustPrice = getEntrustPriceByMode(orderModel, stockRecord, directionFlag, choacChile);

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(context).builder();
        }
        confirmDialog.clear();

        String strOptionID = stockRecord.ContractID;
        if (loginType == "8") {
            strOptionID = stockRecord.ExchContractID;
        } else if (loginType == "6") {
            strOptionID = stockRecord.ContractID;
        }

        // 自动撤单倒计时，未配置时默认10秒
        int time = 10;
        // The configured countdown for the trade type replaces the default. A value of 0 or less,
        // which is the futures default, shows no countdown at all.
        if (tradeLoginType != null) {
            Integer zdcdTime = zdcdTimeMap.get(tradeLoginType);
            if (zdcdTime != null) {
                time = zdcdTime.intValue();
            }
        }
        if (time > 0)
            confirmDialog.setTimeReminder(PbSTD.IntToString(time));

        String optionString = "";
        if (strWT == Btn_WT_BuyOpen) {
            optionString = "买开";
        } else if (strWT == Btn_WT_SellOpen) {
            optionString = "卖开";
        }

        // Unlike submitOrder, this confirmation shows entrustPrice directly and adds the
        // trade-kind line.
        confirmDialog.setTitle("委托确认")
                .setOptionInfo(stockRecord.ContractName, strOptionID, entrustPrice, strVolume, optionString).setOptionBZJ(strBZJ)
                .setOptionJYLX(strJYLX)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(strOK, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOrderByTradeType();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * Sends a quote-inquiry request for the current contract. It maps the contract's quote market
     * and code to a trade market and trade code, and looks up the GDZH and XWH values for that
     * market from tradeData. The reply goes to recePageId. Both stockRecord and tradeData must be
     * set.
     */
    public void requestXunJia() {
        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String gdzh = tradeData.GetGDZHFromMarket(marketCode, "");
        String xwh = tradeData.GetXWHFromMarket(marketCode);
        String stockCode = tradeData.GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
        PbJYDataManager.getInstance().Request_XunJia(tradeData.cid, recePageId, recePageId, marketCode, stockCode, gdzh, xwh);
    }

    /**
     * One-tap order split against holdings with splitRecordByHoldStock. It reloads holdStockData,
     * sets open flags for buyMode, resolves the default quantity and price, and rejects an
     * unusable price. It then fills a temporary record, stores the codes in the shared fields, and
     * shows a confirmation listing the resulting parts.
     */
    public void requestSpotZDWTDirecty() {
        if (stockRecord == null) {
            return;
        }

        // Holdings are taken from the current trade data, without a cid, immediately before
        // splitting.
        holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        int buyFlag = Btn_WT_BuyOpen;
        if (!buyMode) {
            buyFlag = Btn_WT_SellOpen;
        }

        loadStepOption();

        String loginType = PbDataTools.getTradeLoginType(stockRecord.MarketID,
                stockRecord.GroupFlag);
        String strVolume = "1";
        Integer volumeObject = defaultVolumeMap.get(loginType);
        if (loginType != null && volumeObject != null) {
            strVolume = PbSTD.IntToString(volumeObject);
        }

        if (buyFlag == Btn_WT_BuyOpen) {
            directionFlag = '0';
            openCloseFlag = '0';
        } else if (buyFlag == Btn_WT_SellOpen) {
            directionFlag = '1';
            openCloseFlag = '0';
        }

        entrustVolume = strVolume;

        // The price type and over-price setting come from the static maps, which unbox directly,
        // so the contract's trade type must be a stored key.
        int orderModel = kmkmModeMap.get(loginType);
        boolean choacChile = chaoyiModeMap.get(loginType);
        String price = getEntrustPriceByMode(orderModel, stockRecord, directionFlag, choacChile);

        // A price that is empty, contains "--" (such as the "----" returned when there is no
        // stock), or equals the string of -999999999 stops the order with a message chosen by
        // price type and direction.
        if (TextUtils.isEmpty(price) || price.contains("--")
                || price.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
            String errorMsg = PbTradeDetailUtils.getTradePriceErrorMsg(orderModel, directionFlag);
            PbAlertDialog alertDialog = new PbAlertDialog(context)
                    .builder()
                    .setTitle("提示")
                    .setMsg(errorMsg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                }
                            });
            alertDialog.show();
            return;
        } else {
            entrustPrice = price;
        }
        // The temporary record carries the trade-side market and code, so it can be compared with
        // holding rows, which use the same trade codes.
        PbTradeLocalRecord tempTradeRecord = new PbTradeLocalRecord();

        String strMarketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String strGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(strMarketCode, "");
        String strXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(strMarketCode);
        String strStockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);

        tempTradeRecord.mMarketCode = strMarketCode;
        tempTradeRecord.mStockCode = strStockCode;
        tempTradeRecord.mMMLB = directionFlag;
        tempTradeRecord.mKPBZ = openCloseFlag;
        tempTradeRecord.mWTSL = entrustVolume;
        tempTradeRecord.mWTPrice = entrustPrice;
        tempTradeRecord.mGDZH = strGDZH;
        tempTradeRecord.mXWH = strXWH;
        // gdzhCode, xwhCode and contractCode keep the last one-tap order's values;
        // refreshPCRecordStatus compares entrust rows against contractCode.
        this.gdzhCode = strGDZH;
        this.xwhCode = strXWH;
        this.contractCode = strStockCode;

        // The split fills the three shared records, and showConfirmDialog reads them next.
        splitRecordByHoldStock(tempTradeRecord);
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(context).builder();
        }
        // The dismiss listener is attached on every one-tap call, whether the confirmation was
        // reused or just created.
        confirmDialog.setOnDismissListener(dismissListener);

        confirmDialog.clear();

        showConfirmDialog(tempTradeRecord, loginType);
    }

    /**
     * Same flow as requestSpotZDWTDirecty, except that the split uses splitRecordByPingJin, which
     * chooses the PJ part from field 742 for markets that support it.
     */
    public void requestZDWTDirecty() {
        if (stockRecord == null) {
            return;
        }
        holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();

        int strWT = Btn_WT_BuyOpen;
        if (!buyMode) {
            strWT = Btn_WT_SellOpen;
        }
        loadStepOption();

        String loginType = PbDataTools.getTradeLoginType(stockRecord.MarketID,
                stockRecord.GroupFlag);
        String strVolume = "1";
        Integer volumeObject = defaultVolumeMap.get(loginType);
        if (loginType != null && volumeObject != null) {
            strVolume = PbSTD.IntToString(volumeObject);
        }

        if (strWT == Btn_WT_BuyOpen) {
            directionFlag = '0';
            openCloseFlag = '0';

        } else if (strWT == Btn_WT_SellOpen) {
            directionFlag = '1';
            openCloseFlag = '0';


        }

        entrustVolume = strVolume;

        int orderModel = kmkmModeMap.get(loginType);
        boolean choacChile = chaoyiModeMap.get(loginType);
        // Same price check as the spot path: an empty price, one containing "--", or one equal to
        // the string of -999999999 shows a message and sends nothing.
        String price = getEntrustPriceByMode(orderModel, stockRecord, directionFlag, choacChile);

        if (TextUtils.isEmpty(price) || price.contains("--")
                || price.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
            String errorMsg = PbTradeDetailUtils.getTradePriceErrorMsg(orderModel, directionFlag);
            PbAlertDialog alertDialog = new PbAlertDialog(context)
                    .builder()
                    .setTitle("提示")
                    .setMsg(errorMsg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                }
                            });
            alertDialog.show();
            return;
        } else {
            entrustPrice = price;
        }

        PbTradeLocalRecord tempTradeRecord = new PbTradeLocalRecord();

        String strMarketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String strGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(strMarketCode, "");
        String strXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(strMarketCode);
        String strStockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
        tempTradeRecord.mMarketCode = strMarketCode;
        tempTradeRecord.mStockCode = strStockCode;
        tempTradeRecord.mMMLB = directionFlag;
        tempTradeRecord.mKPBZ = openCloseFlag;
        tempTradeRecord.mWTSL = entrustVolume;
        tempTradeRecord.mWTPrice = entrustPrice;
        tempTradeRecord.mGDZH = strGDZH;
        tempTradeRecord.mXWH = strXWH;
        this.gdzhCode = strGDZH;
        this.xwhCode = strXWH;
        this.contractCode = strStockCode;

        // The shared PJ, PC and ZDWT records are overwritten here, replacing any earlier split.
        splitRecordByPingJin(tempTradeRecord);
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(context).builder();
        }
        confirmDialog.setOnDismissListener(dismissListener);

        confirmDialog.clear();

        showConfirmDialog(tempTradeRecord, loginType);
    }

    /**
     * Requests the full holding list; market and code are passed as null whatever the arguments
     * are. The returned code goes into requestCodes[2] so mHandler can recognise the 6014 reply.
     */
    public void requestHoldStock(String strMarketCode, String strCode) {
        requestCodes[2] = PbJYDataManager.getInstance().Request_HoldStock(tradeData.cid, recePageId, recePageIdSecondary, null, null);
    }

    /**
     * Dispatches on the loginType field: "6" goes to sendQQOrder, "8" to sendQhOrder and "7" to
     * sendGjsOrder; any other value sends nothing.
     */
    private void sendOrderByTradeType() {
        if (loginType == "6") {
            sendQQOrder();
        } else if (loginType == "8") {
            sendQhOrder();
        } else if (loginType == "7") {
            sendGjsOrder();
        }
    }

    /**
     * Sends with the raw ContractID, a BD flag of 0 and getPriceFlagForOrder.
     * chaidanNumMap.get("7") unboxes directly, so type "7" must have been stored by
     * initChaidanConfig.
     */
    private void sendGjsOrder() {
        if (tradeData == null) {
            return;
        }
        String strMarketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String strGDZH = tradeData.GetGDZHFromMarket(strMarketCode, "");
        String strXWH = tradeData.GetXWHFromMarket(strMarketCode);

        String loginType = "7";

        int chaidanCount = chaidanNumMap.get(loginType);
        int totalVolume = PbSTD.StringToInt(entrustVolume);
        // Same chunking rule as sendLocalRecord; for example, chaidanCount 5 and volume 12 give 5,
        // 5 and 2. Chunk codes go to mWTRequestCodeArray and PbQuickTradeManager; requestCodes[1]
        // is set only on the unsplit path.
        if (chaidanCount > 0 && chaidanCount < totalVolume) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            // The list is cleared, so codes from an earlier split batch no longer match; any late
            // replies for them fall into the dismiss branch of mHandler.
            mWTRequestCodeArray.clear();
            while (totalVolume > 0) {
                // Each chunk is the smaller of the split size and what remains, so with size 5 and
                // 2 remaining, the last chunk is 2.
                int minVolume = chaidanCount > totalVolume ? totalVolume : chaidanCount;
                totalVolume -= minVolume;

                String volume = PbSTD.IntToString(minVolume);
                int requestCode = PbJYDataManager.getInstance().Request_WT(tradeData.cid, recePageId, recePageIdSecondary, strMarketCode,
                        stockRecord.ContractID, directionFlag, openCloseFlag, volume, entrustPrice, strGDZH, strXWH,
                        0, getPriceFlagForOrder(), "4");
                mWTRequestCodeArray.add(requestCode);
                // The type recorded with each request item is recomputed from the stock, and every
                // chunk's code and type are registered with PbQuickTradeManager.
                loginType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
                PbRequestItem item = new PbRequestItem(requestCode, loginType);
                PbQuickTradeManager.getInstance().addReqItem(item);

                // Chunks are spaced by the account's m_wtIntervalTime, sleeping on the calling
                // thread after every chunk, the last one included.
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 发送全部数据
            requestCodes[1] = PbJYDataManager.getInstance().Request_WT(tradeData.cid, recePageId, recePageIdSecondary, strMarketCode,
                    stockRecord.ContractID, directionFlag, openCloseFlag, entrustVolume, entrustPrice, strGDZH, strXWH,
                    0, getPriceFlagForOrder(), "4");
            // The unsplit request's code was stored in requestCodes[1], which is what mHandler
            // matches for the toast and the auto-cancel queue.
            loginType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
            PbRequestItem item = new PbRequestItem(requestCodes[1], loginType);
            PbQuickTradeManager.getInstance().addReqItem(item);
        }
    }

    /**
     * Only priceMode 9 yields '1'; every other mode, including the typed and named price types,
     * yields '0'.
     */
    private char getPriceFlagForOrder() {
        switch (priceMode) {
            case 9:
                return '1';
            default:
                return '0';
        }
    }

    /**
     * Same chunking as sendGjsOrder, but it passes bdFlag and getSjTypeChar, so FOK and
     * market-style modes travel with each chunk. For example, split size 4 and quantity 9 send 4,
     * 4 and 1, and each code is added to mWTRequestCodeArray.
     */
    private void sendQQOrder() {
        if (tradeData == null) {
            return;
        }
        String strMarketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String strGDZH = tradeData.GetGDZHFromMarket(strMarketCode, "");
        String strXWH = tradeData.GetXWHFromMarket(strMarketCode);
        // The boolean is converted to the 0 or 1 int that the request takes.
        int bdFlag = this.bdFlag ? 1 : 0;

        String loginType = "6";
        // The split size is looked up for type "6" and unboxed directly, so that key must exist in
        // chaidanNumMap.
        int chaidanCount = chaidanNumMap.get(loginType);
        int totalVolume = PbSTD.StringToInt(entrustVolume);
        if (chaidanCount > 0 && chaidanCount < totalVolume) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            mWTRequestCodeArray.clear();
            while (totalVolume > 0) {
                int minVolume = chaidanCount > totalVolume ? totalVolume : chaidanCount;
                totalVolume -= minVolume;

                String volume = PbSTD.IntToString(minVolume);
                int requestCode = PbJYDataManager.getInstance().Request_WT(tradeData.cid, recePageId, recePageIdSecondary, strMarketCode,
                        stockRecord.ContractID, directionFlag, openCloseFlag, volume, entrustPrice, strGDZH, strXWH,
                        bdFlag, getSjTypeChar(), "4");
                mWTRequestCodeArray.add(requestCode);
                loginType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
                PbRequestItem item = new PbRequestItem(requestCode, loginType);
                PbQuickTradeManager.getInstance().addReqItem(item);

                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 发送全部数据
            requestCodes[1] = PbJYDataManager.getInstance().Request_WT(tradeData.cid, recePageId, recePageIdSecondary, strMarketCode,
                    stockRecord.ContractID, directionFlag, openCloseFlag, entrustVolume, entrustPrice, strGDZH, strXWH,
                    bdFlag, getSjTypeChar(), "4");
            loginType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
            PbRequestItem item = new PbRequestItem(requestCodes[1], loginType);
            PbQuickTradeManager.getInstance().addReqItem(item);
        }
    }

    /**
     * Futures orders are never chunked here. The contract is first mapped to its trade code; an
     * unmapped contract only shows a message on the current activity. The single request's code
     * goes into requestCodes[1].
     */
    private void sendQhOrder() {
        if (tradeData == null) {
            return;
        }
        String strMarketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String strGDZH = tradeData.GetGDZHFromMarket(strMarketCode, "");
        String strXWH = tradeData.GetXWHFromMarket(strMarketCode);

        String strStockCode = tradeData.GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);

        if (TextUtils.isEmpty(strStockCode))
        {
            new PbAlertDialog(PbActivityStack.getInstance().currentActivity())
                    .builder()
                    .setMsg("该合约暂不支持交易")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("确认", (view) ->{
                        onCancelDismiss(view);
                    }).show();
            return;
        }
        // The default conditions are GFD and AV; FOK switches them to IOC and CV.
        char cTimeCondition = PbJYDefine.POBO_TRADE_TC_GFD;
        char cVolumeCondition = PbJYDefine.POBO_TRADE_VC_AV;
        if (fokFlag) {
            cTimeCondition = PbJYDefine.POBO_TRADE_TC_IOC;
            cVolumeCondition = PbJYDefine.POBO_TRADE_VC_CV;
        }

        // 发送全部数据
        requestCodes[1] = PbJYDataManager.getInstance().Request_WT(tradeData.cid, recePageId, recePageIdSecondary, strMarketCode,
                strStockCode, directionFlag, openCloseFlag, entrustVolume, entrustPrice, strGDZH, strXWH,
                0, getPriceFlagForQh(), '2',
                cTimeCondition, cVolumeCondition, '1',
                "0", "4");
    }

    /**
     * Same mapping as getPriceFlagForOrder: '1' only for priceMode 9, '0' for every other mode.
     */
    private char getPriceFlagForQh() {
        switch (priceMode) {
            case 9:
                return '1';
            default:
                return '0';
        }
    }

    /**
     * Maps the modes 5, 6, 7 and 15 to 19 to their sjType letters. Limit prices get 'q' with FOK
     * and '0' without. requestWTDirecty puts the same value into the profit-check info.
     */
    private char getSjTypeChar() {
        switch (priceMode) {
            case 5:
                return 'o';
            case 6:
                return 'p';
            case 7:
                return 'r';
            case 15:
                return 's';
            case 16:
                return 't';
            case 17:
                return 'u';
            case 18:
                return 'v';
            case 19:
                return 'w';
            default:
                if (fokFlag) {
                    return 'q';
                }
                return '0';
        }
    }

    /**
     * Routes the dialog's own buttons: close, refresh holdings, submit by buyMode, the two
     * close-position buttons, and the price and quantity steppers.
     */
    @Override
    public void onClick(View v) {
        if (v == closeImage) {
            dismiss();
        } else if (v == refreshImage) {
            requestHoldStock(null, null);
        } else if (v == submitButton) {
            if (buyMode) {
                submitOrder(Btn_WT_BuyOpen);
            } else {
                submitOrder(Btn_WT_SellOpen);
            }
        } else if (v == closeLongButton) {
            submitOrder(Btn_WT_SellClose);
        } else if (v == closeShortButton) {
            submitOrder(Btn_WT_BuyClose);
        } else if (v == priceAddImage) {
            // While a named price type is active, stepping starts from its live value resolved as
            // a buy ('0') and stops if no price is available; a typed price steps from the text.
            // After one step the result is a typed price, with priceMode -1. For example, 2.5000
            // with step 0.0001 becomes 2.5001.
            if (stockRecord == null) {
                return;
            }
            String priceValue;
            if (-1 != priceMode) {
                priceValue = getEntrustPriceText('0');
                if (priceValue.isEmpty()) {
                    return;
                }
            } else {
                priceValue = priceEdit.getText().toString();
            }
            String price = PbViewTools.getPriceByStep(priceValue, priceStep, true,
                    priceDecimal);
            priceEdit.setText(price);
            priceMode = -1;
        } else if (v == priceDelImage) {
            // Same as the price + button, but one priceStep down.
            if (stockRecord == null) {
                return;
            }
            String priceValue;
            if (-1 != priceMode) {
                priceValue = getEntrustPriceText('0');
                if (priceValue.isEmpty()) {
                    return;
                }
            } else {
                priceValue = priceEdit.getText().toString();
            }
            String price = PbViewTools.getPriceByStep(priceValue, priceStep, false,
                    priceDecimal);
            priceEdit.setText(price);
            priceMode = -1;
        } else if (v == amountAddImage) {
            // Empty text stays empty. Integer text is parsed directly, while decimal text falls
            // back to Double and is truncated, so "3.7" becomes 3 and then 4 after the step.
            if (stockRecord == null) {
                return;
            }
            String amountValue = amountEdit.getText().toString();
            int currentAmount = 0;
            if (amountValue.length() > 0) {
                try {
                    currentAmount = Integer.parseInt(amountValue);
                } catch (Exception e) {
                    currentAmount = (int) Double.parseDouble(amountValue);
                }
                currentAmount += amountStep;
                amountEdit.setText(String.valueOf(currentAmount));
            }
        } else if (v == amountDelImage) {
            if (stockRecord == null) {
                return;
            }
            String amountValue = amountEdit.getText().toString();
            int currentAmount = 0;
            if (amountValue.length() > 0) {
                try {
                    currentAmount = Integer.parseInt(amountValue);
                } catch (Exception e) {
                    currentAmount = (int) Double.parseDouble(amountValue);
                }
                // A negative value resets the field to "0"; otherwise the subtraction is floored
                // at 0, so "0" stays "0" and "1" becomes "0".
                if (currentAmount < 0) {
                    amountEdit.setText("0");
                    return;
                }
                currentAmount -= amountStep;
                currentAmount = currentAmount >= 0 ? currentAmount : 0;
                amountEdit.setText(String.valueOf(currentAmount));
            }
        }
    }

    private static void onCancelDismiss(View view) {
    }

    private static void onConfirmDismiss(View view) {
    }

    // 按持仓把委托拆分为平今、平仓和开仓三部分
    private void splitRecordByHoldStock(PbTradeLocalRecord recordTrade) {
        // All three shared records are cleared and their quantities set to "0" first, so any part
        // that finds no holding ends at 0 and showConfirmDialog leaves it out.
        mTradeRecordZDWTPC.clear();
        mTradeRecordZDWTPJ.clear();
        mTradeRecordZDWT.clear();

        mTradeRecordZDWTPC.mWTSL = "0";
        mTradeRecordZDWTPJ.mWTSL = "0";
        mTradeRecordZDWT.mWTSL = "0";

        int PJ_WTSL = 0;
        int PC_WTSL = 0;

        if (holdStockData != null) {
            JSONArray array = (JSONArray) holdStockData.get("data");
            // With no holding array, the whole order becomes the ZDWT part, and the method returns
            // before the quantity allocation below.
            if (array == null) {
                //没有持仓记录
                mTradeRecordZDWT.mStockCode = recordTrade.mStockCode;
                mTradeRecordZDWT.mMarketCode = recordTrade.mMarketCode;
                mTradeRecordZDWT.mWTPrice = recordTrade.mWTPrice;
                mTradeRecordZDWT.mKPBZ = recordTrade.mKPBZ;
                mTradeRecordZDWT.mMMLB = recordTrade.mMMLB;
                mTradeRecordZDWT.mGDZH = recordTrade.mGDZH;
                mTradeRecordZDWT.mXWH = recordTrade.mXWH;
                mTradeRecordZDWT.mSJType = recordTrade.mSJType;
                mTradeRecordZDWT.mWTSL = recordTrade.mWTSL;

                return;
            }
            int dealCount = array.size();
            boolean findHolePosition = true;

            for (int index = 0; index < dealCount; index++) {
                JSONObject dealObj = (JSONObject) array.get(index);
                String strCode = dealObj.getAsString("63");
                String strMarketCode = dealObj.getAsString("54");
                String strMMLB = dealObj.getAsString("112");

                // 委托方向与持仓方向相反时才可平仓
                char chrMMLB = recordTrade.mMMLB == '1' ? '0' : '1';
                // A row qualifies when code and market match, ignoring case, and its field 112
                // starts with the opposite of the order's direction: a sell ('1') closes rows
                // marked '0', and a buy closes rows marked '1'. Each qualifying row overwrites the
                // PJ or PC count, so with several rows the last one wins for each part.
                if (recordTrade.mStockCode.equalsIgnoreCase(strCode) && recordTrade.mMarketCode.equalsIgnoreCase(strMarketCode) && chrMMLB == strMMLB.charAt(0)) {
                    findHolePosition = false; //存在对应持仓记录
                    mTradeRecordZDWTPJ.mStockCode = strCode;
                    mTradeRecordZDWTPJ.mMarketCode = strMarketCode;
                    mTradeRecordZDWTPC.mStockCode = strCode;
                    mTradeRecordZDWTPC.mMarketCode = strMarketCode;
                    mTradeRecordZDWT.mStockCode = strCode;
                    mTradeRecordZDWT.mMarketCode = strMarketCode;

                    int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strMarketCode, strCode, new StringBuffer(), new StringBuffer());
                    // For markets where isXHMarketSuppportJZ holds, a row whose field 1007 starts
                    // with '1' feeds the PJ part with mKPBZ '2'. Other rows, and every row in
                    // other markets, feed the PC part with mKPBZ '1'.
                    if (PbSpotConfigBean.getInstance().isXHMarketSuppportJZ(marketId)) {
                        String chouMaType = dealObj.getAsString("1007");
                        // A null field 1007 is treated as '2', which sends the row to the PC part.
                        char chcType = chouMaType != null ? chouMaType.charAt(0) : '2';

                        if (chcType == '1') {
                            boolean isBuy = PbSTD.StringToValue(dealObj.getAsString("112")) == 0 ? true : false; // 0 多 1 空
                            mTradeRecordZDWTPJ.mWTPrice = recordTrade.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = recordTrade.mWTPrice;
                            String sl = dealObj.getAsString("137");
                            // When field 137 holds -99999999, the count is field 135 minus GetDJSL
                            // with a quote argument of 0, floored at 0. For example 8 and 5 give
                            // 3. This count is the most that part can close.
                            if (sl.equalsIgnoreCase("-99999999")) {
                                int iDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(strCode, strMarketCode, isBuy, 0);
                                int iSL = (int) PbSTD.StringToValue(dealObj.getAsString("135")) - iDJSL;
                                if (iSL < 0)
                                    iSL = 0;
                                sl = PbSTD.IntToString(iSL);
                            }
                            PJ_WTSL = (int) PbSTD.StringToValue(sl);
                            mTradeRecordZDWTPJ.mKPBZ = '2';
                            mTradeRecordZDWTPJ.mMMLB = recordTrade.mMMLB;
                            mTradeRecordZDWT.mKPBZ = recordTrade.mKPBZ;
                            mTradeRecordZDWT.mMMLB = recordTrade.mMMLB;

                            mTradeRecordZDWTPJ.mGDZH = recordTrade.mGDZH;
                            mTradeRecordZDWTPJ.mXWH = recordTrade.mXWH;
                            mTradeRecordZDWTPJ.mSJType = recordTrade.mSJType;
                            mTradeRecordZDWT.mGDZH = recordTrade.mGDZH;
                            mTradeRecordZDWT.mXWH = recordTrade.mXWH;
                            mTradeRecordZDWT.mSJType = recordTrade.mSJType;
                        } else {
                            boolean isBuy = PbSTD.StringToValue(dealObj.getAsString("112")) == 0 ? true : false; // 0 多 1 空
                            mTradeRecordZDWTPC.mWTPrice = recordTrade.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = recordTrade.mWTPrice;
                            String sl = dealObj.getAsString("137");
                            if (sl.equalsIgnoreCase("-99999999")) {
                                int iDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(strCode, strMarketCode, isBuy, 0);
                                int iSL = (int) PbSTD.StringToValue(dealObj.getAsString("135")) - iDJSL;
                                if (iSL < 0)
                                    iSL = 0;
                                sl = PbSTD.IntToString(iSL);
                            }
                            PC_WTSL = (int) PbSTD.StringToValue(sl);
                            mTradeRecordZDWTPC.mKPBZ = '1';
                            mTradeRecordZDWTPC.mMMLB = recordTrade.mMMLB;
                            mTradeRecordZDWT.mKPBZ = recordTrade.mKPBZ;
                            mTradeRecordZDWT.mMMLB = recordTrade.mMMLB;

                            mTradeRecordZDWTPC.mGDZH = recordTrade.mGDZH;
                            mTradeRecordZDWTPC.mXWH = recordTrade.mXWH;
                            mTradeRecordZDWTPC.mSJType = recordTrade.mSJType;
                            mTradeRecordZDWT.mGDZH = recordTrade.mGDZH;
                            mTradeRecordZDWT.mXWH = recordTrade.mXWH;
                            mTradeRecordZDWT.mSJType = recordTrade.mSJType;

                        }
                    } else {
                        boolean isBuy = PbSTD.StringToValue(dealObj.getAsString("112")) == 0 ? true : false; // 0 多 1 空
                        mTradeRecordZDWTPC.mWTPrice = recordTrade.mWTPrice;
                        mTradeRecordZDWT.mWTPrice = recordTrade.mWTPrice;
                        String sl = dealObj.getAsString("137");
                        if (sl.equalsIgnoreCase("-99999999")) {
                            int iDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(strCode, strMarketCode, isBuy, 0);
                            int iSL = (int) PbSTD.StringToValue(dealObj.getAsString("135")) - iDJSL;
                            if (iSL < 0)
                                iSL = 0;
                            sl = PbSTD.IntToString(iSL);
                        }
                        PC_WTSL = (int) PbSTD.StringToValue(sl);
                        mTradeRecordZDWTPC.mKPBZ = '1';
                        mTradeRecordZDWTPC.mMMLB = recordTrade.mMMLB;
                        mTradeRecordZDWT.mKPBZ = recordTrade.mKPBZ;
                        mTradeRecordZDWT.mMMLB = recordTrade.mMMLB;

                        mTradeRecordZDWTPC.mGDZH = recordTrade.mGDZH;
                        mTradeRecordZDWTPC.mXWH = recordTrade.mXWH;
                        mTradeRecordZDWTPC.mSJType = recordTrade.mSJType;
                        mTradeRecordZDWT.mGDZH = recordTrade.mGDZH;
                        mTradeRecordZDWT.mXWH = recordTrade.mXWH;
                        mTradeRecordZDWT.mSJType = recordTrade.mSJType;
                    }
                }
            }

            // With no qualifying row the whole order is an ordinary ZDWT order; the allocation
            // below still runs, with PJ and PC at 0, so its quantity stays the full amount.
            if (findHolePosition) {  //不存在对应持仓记录
                // 属于普通委托
                mTradeRecordZDWT.mStockCode = recordTrade.mStockCode;
                mTradeRecordZDWT.mMarketCode = recordTrade.mMarketCode;
                mTradeRecordZDWT.mWTSL = recordTrade.mWTSL;
                mTradeRecordZDWT.mWTPrice = recordTrade.mWTPrice;
                mTradeRecordZDWT.mKPBZ = recordTrade.mKPBZ;
                mTradeRecordZDWT.mMMLB = recordTrade.mMMLB;
                mTradeRecordZDWT.mGDZH = recordTrade.mGDZH;
                mTradeRecordZDWT.mXWH = recordTrade.mXWH;
                mTradeRecordZDWT.mSJType = recordTrade.mSJType;
            }
        }


        // Allocation fills PJ first, then PC, and the remainder opens. With holdings of PJ 3 and
        // PC 4: quantity 10 gives 3, 4 and 3 to open; quantity 5 gives 3, 2 and 0; quantity 2
        // gives 2, 0 and 0.
        int wt_sl = (int) PbSTD.StringToValue(recordTrade.mWTSL);
        if (wt_sl >= PJ_WTSL + PC_WTSL) {
            // 委托数量不小于平今与平仓数量之和，剩余部分开仓
        } else if (wt_sl > PJ_WTSL) {
            // 先平今，剩余部分平仓
            PC_WTSL = wt_sl - PJ_WTSL;
        } else {
            // 委托数量不大于平今数量
            PJ_WTSL = wt_sl;
            PC_WTSL = 0;
        }

        // The remainder for the ZDWT part is never negative, because each branch above caps PJ and
        // PC so their sum never exceeds wt_sl.
        int dead_number = wt_sl - PJ_WTSL - PC_WTSL;

        mTradeRecordZDWT.mWTSL = String.valueOf(dead_number);
        mTradeRecordZDWTPC.mWTSL = String.valueOf(PC_WTSL);
        mTradeRecordZDWTPJ.mWTSL = String.valueOf(PJ_WTSL);
    }

    // 按持仓的平今标志把委托拆分为平今、平仓和开仓三部分
    private void splitRecordByPingJin(PbTradeLocalRecord recordTrade) {
        // Mirrors splitRecordByHoldStock step for step, including the clearing, the row match on
        // opposite direction and the final allocation; only the rule that decides between PJ and
        // PC differs.
        mTradeRecordZDWTPC.clear();
        mTradeRecordZDWTPJ.clear();
        mTradeRecordZDWT.clear();

        mTradeRecordZDWTPC.mWTSL = "0";
        mTradeRecordZDWTPJ.mWTSL = "0";
        mTradeRecordZDWT.mWTSL = "0";

        int PJ_WTSL = 0;
        int PC_WTSL = 0;

        if (holdStockData != null) {
            JSONArray array = (JSONArray) holdStockData.get("data");
            // With no holding array, the whole order again becomes the ZDWT part, skipping the
            // allocation.
            if (array == null) {
                //没有持仓记录
                mTradeRecordZDWT.mStockCode = recordTrade.mStockCode;
                mTradeRecordZDWT.mMarketCode = recordTrade.mMarketCode;
                mTradeRecordZDWT.mWTPrice = recordTrade.mWTPrice;
                mTradeRecordZDWT.mKPBZ = recordTrade.mKPBZ;
                mTradeRecordZDWT.mMMLB = recordTrade.mMMLB;
                mTradeRecordZDWT.mGDZH = recordTrade.mGDZH;
                mTradeRecordZDWT.mXWH = recordTrade.mXWH;
                mTradeRecordZDWT.mSJType = recordTrade.mSJType;
                mTradeRecordZDWT.mWTSL = recordTrade.mWTSL;


                return;
            }
            int dealCount = array.size();
            boolean findHolePosition = true;

            for (int index = 0; index < dealCount; index++) {
                JSONObject dealObj = (JSONObject) array.get(index);
                String strCode = dealObj.getAsString("63");
                String strMarketCode = dealObj.getAsString("54");
                String strMMLB = dealObj.getAsString("112");

                // 委托方向与持仓方向相反时才可平仓
                char chrMMLB = recordTrade.mMMLB == '1' ? '0' : '1';
                // A row qualifies by the same rule as in splitRecordByHoldStock: same code and
                // market ignoring case, and a direction opposite to the order's.
                if (recordTrade.mStockCode.equalsIgnoreCase(strCode) && recordTrade.mMarketCode.equalsIgnoreCase(strMarketCode) && chrMMLB == strMMLB.charAt(0)) {
                    findHolePosition = false; //存在对应持仓记录
                    mTradeRecordZDWTPJ.mStockCode = strCode;
                    mTradeRecordZDWTPJ.mMarketCode = strMarketCode;
                    mTradeRecordZDWTPC.mStockCode = strCode;
                    mTradeRecordZDWTPC.mMarketCode = strMarketCode;
                    mTradeRecordZDWT.mStockCode = strCode;
                    mTradeRecordZDWT.mMarketCode = strMarketCode;

                    // When IsTradeMarketSupportPingJin holds for the order's market, a row whose
                    // field 742 starts with '2' feeds PJ and any other row feeds PC; a missing or
                    // empty field counts as '1' and so goes to PC. In other markets every row
                    // feeds PC.
                    if (PbTradeData.IsTradeMarketSupportPingJin(recordTrade.mMarketCode)) {
                        String PJType = dealObj.getAsString("742");
                        char ctype = PJType != null && !PJType.isEmpty() ? PJType.charAt(0) : '1';
                        boolean bpingjin = ctype == '2' ? true : false;
                        if (bpingjin) {
                            // 属于平今委托
                            boolean isBuy = PbSTD.StringToValue(dealObj.getAsString("112")) == 0 ? true : false; // 0 多 1 空
                            mTradeRecordZDWTPJ.mWTPrice = recordTrade.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = recordTrade.mWTPrice;
                            String sl = dealObj.getAsString("137");
                            // The same -99999999 rule applies: field 135 minus GetDJSL, floored at
                            // 0.
                            if (sl.equalsIgnoreCase("-99999999")) {
                                int iDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(strCode, strMarketCode, isBuy, 0);
                                int iSL = (int) PbSTD.StringToValue(dealObj.getAsString("135")) - iDJSL;
                                if (iSL < 0)
                                    iSL = 0;
                                sl = PbSTD.IntToString(iSL);
                            }
                            PJ_WTSL = (int) PbSTD.StringToValue(sl);
                            mTradeRecordZDWTPJ.mKPBZ = '2';
                            mTradeRecordZDWTPJ.mMMLB = recordTrade.mMMLB;
                            mTradeRecordZDWT.mKPBZ = recordTrade.mKPBZ;
                            mTradeRecordZDWT.mMMLB = recordTrade.mMMLB;

                            mTradeRecordZDWTPJ.mGDZH = recordTrade.mGDZH;
                            mTradeRecordZDWTPJ.mXWH = recordTrade.mXWH;
                            mTradeRecordZDWTPJ.mSJType = recordTrade.mSJType;
                            mTradeRecordZDWT.mGDZH = recordTrade.mGDZH;
                            mTradeRecordZDWT.mXWH = recordTrade.mXWH;
                            mTradeRecordZDWT.mSJType = recordTrade.mSJType;
                        } else {
                            // 属于非平今委托
                            boolean isBuy = PbSTD.StringToValue(dealObj.getAsString("112")) == 0 ? true : false; // 0 多 1 空
                            mTradeRecordZDWTPC.mWTPrice = recordTrade.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = recordTrade.mWTPrice;
                            String sl = dealObj.getAsString("137");
                            if (sl.equalsIgnoreCase("-99999999")) {
                                int iDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(strCode, strMarketCode, isBuy, 0);
                                int iSL = (int) PbSTD.StringToValue(dealObj.getAsString("135")) - iDJSL;
                                if (iSL < 0)
                                    iSL = 0;
                                sl = PbSTD.IntToString(iSL);
                            }
                            PC_WTSL = (int) PbSTD.StringToValue(sl);
                            mTradeRecordZDWTPC.mKPBZ = '1';
                            mTradeRecordZDWTPC.mMMLB = recordTrade.mMMLB;
                            mTradeRecordZDWT.mKPBZ = recordTrade.mKPBZ;
                            mTradeRecordZDWT.mMMLB = recordTrade.mMMLB;

                            mTradeRecordZDWTPC.mGDZH = recordTrade.mGDZH;
                            mTradeRecordZDWTPC.mXWH = recordTrade.mXWH;
                            mTradeRecordZDWTPC.mSJType = recordTrade.mSJType;
                            mTradeRecordZDWT.mGDZH = recordTrade.mGDZH;
                            mTradeRecordZDWT.mXWH = recordTrade.mXWH;
                            mTradeRecordZDWT.mSJType = recordTrade.mSJType;

                        }
                    } else {
                        // 不支持平今 按照普通委托处理
                        boolean isBuy = PbSTD.StringToValue(dealObj.getAsString("112")) == 0 ? true : false; // 0 多 1 空
                        mTradeRecordZDWTPC.mWTPrice = recordTrade.mWTPrice;
                        mTradeRecordZDWT.mWTPrice = recordTrade.mWTPrice;
                        String sl = dealObj.getAsString("137");
                        if (sl.equalsIgnoreCase("-99999999")) {
                            int iDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(strCode, strMarketCode, isBuy, 0);
                            int iSL = (int) PbSTD.StringToValue(dealObj.getAsString("135")) - iDJSL;
                            if (iSL < 0)
                                iSL = 0;
                            sl = PbSTD.IntToString(iSL);
                        }
                        PC_WTSL = (int) PbSTD.StringToValue(sl);
                        mTradeRecordZDWTPC.mKPBZ = '1';
                        mTradeRecordZDWTPC.mMMLB = recordTrade.mMMLB;
                        mTradeRecordZDWT.mKPBZ = recordTrade.mKPBZ;
                        mTradeRecordZDWT.mMMLB = recordTrade.mMMLB;

                        mTradeRecordZDWTPC.mGDZH = recordTrade.mGDZH;
                        mTradeRecordZDWTPC.mXWH = recordTrade.mXWH;
                        mTradeRecordZDWTPC.mSJType = recordTrade.mSJType;
                        mTradeRecordZDWT.mGDZH = recordTrade.mGDZH;
                        mTradeRecordZDWT.mXWH = recordTrade.mXWH;
                        mTradeRecordZDWT.mSJType = recordTrade.mSJType;
                    }
                }
            }

            if (findHolePosition) {  //不存在对应持仓记录
                // 属于普通委托
                mTradeRecordZDWT.mStockCode = recordTrade.mStockCode;
                mTradeRecordZDWT.mMarketCode = recordTrade.mMarketCode;
                mTradeRecordZDWT.mWTSL = recordTrade.mWTSL;
                mTradeRecordZDWT.mWTPrice = recordTrade.mWTPrice;
                mTradeRecordZDWT.mKPBZ = recordTrade.mKPBZ;
                mTradeRecordZDWT.mMMLB = recordTrade.mMMLB;
                mTradeRecordZDWT.mGDZH = recordTrade.mGDZH;
                mTradeRecordZDWT.mXWH = recordTrade.mXWH;
                mTradeRecordZDWT.mSJType = recordTrade.mSJType;
            }
        }


        // Same allocation as splitRecordByHoldStock: PJ first, then PC, and the remainder opens;
        // for example quantity 6 against PJ 2 and PC 1 opens 3.
        int wt_sl = (int) PbSTD.StringToValue(recordTrade.mWTSL);
        if (wt_sl >= PJ_WTSL + PC_WTSL) {
            // 委托数量不小于平今与平仓数量之和，剩余部分开仓
        } else if (wt_sl > PJ_WTSL) {
            // 先平今，剩余部分平仓
            PC_WTSL = wt_sl - PJ_WTSL;
        } else {
            // 委托数量不大于平今数量
            PJ_WTSL = wt_sl;
            PC_WTSL = 0;
        }

        int dead_number = wt_sl - PJ_WTSL - PC_WTSL;

        mTradeRecordZDWT.mWTSL = String.valueOf(dead_number);
        mTradeRecordZDWTPC.mWTSL = String.valueOf(PC_WTSL);
        mTradeRecordZDWTPJ.mWTSL = String.valueOf(PJ_WTSL);
    }

    /**
     * Sends one split part with the futures-style request (cid -1, GFD and AV conditions), chunked
     * by the split size of the contract's trade type. Split size 5 and part quantity 12 send 5, 5
     * and 2, spaced by m_wtIntervalTime; size 5 with quantity 5 sends a single request. Chunks use
     * the entrustPrice field and an unsplit part uses its own mWTPrice, and the one-tap prepare
     * sets both to the same price.
     */
    private void sendLocalRecord(PbTradeLocalRecord localRecord) {
        String loginType = PbDataTools.getTradeLoginType(stockRecord.MarketID,
                stockRecord.GroupFlag);
        // The split size is unboxed directly, so the contract's trade type must be a key stored by
        // initChaidanConfig.
        int chaidanCount = chaidanNumMap.get(loginType);
        int totalVolume = PbSTD.StringToInt(localRecord.mWTSL);

        String strMarketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String strStockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
        // An unmapped contract shows a message on the current activity and sends nothing for this
        // part.
        if (TextUtils.isEmpty(strStockCode))
        {
            new PbAlertDialog(PbActivityStack.getInstance().currentActivity())
                    .builder()
                    .setMsg("该合约暂不支持交易")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("确认", (view) ->{
                        onConfirmDismiss(view);
                    }).show();
            return;
        }
        char cTimeCondition = PbJYDefine.POBO_TRADE_TC_GFD;
        char cVolumeCondition = PbJYDefine.POBO_TRADE_VC_AV;

        if (chaidanCount > 0 && chaidanCount < totalVolume) {
            while (totalVolume > 0) {
                int minVolume = chaidanCount > totalVolume ? totalVolume : chaidanCount;
                totalVolume -= minVolume;

                String volume = PbSTD.IntToString(minVolume);
                // The part's own direction, KPBZ, BD flag and sjType go into every chunk; unlike
                // sendQhOrder, FOK never changes these conditions.
                int requestCode = PbJYDataManager.getInstance().Request_WT(-1, recePageId, recePageIdSecondary, strMarketCode,
                        strStockCode, localRecord.mMMLB, localRecord.mKPBZ, volume, entrustPrice,
                        localRecord.mGDZH, localRecord.mXWH, localRecord.mBDFlag, localRecord.mSJType, '2',
                        cTimeCondition, cVolumeCondition, '1',
                        "0", "4");
                PbRequestItem item = new PbRequestItem(requestCode, loginType);
                PbQuickTradeManager.getInstance().addReqItem(item);

                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 发送全部数据
            int requestCode = PbJYDataManager.getInstance().Request_WT(-1, recePageId, recePageIdSecondary, strMarketCode,
                    strStockCode, localRecord.mMMLB, localRecord.mKPBZ, localRecord.mWTSL, localRecord.mWTPrice, localRecord.mGDZH,
                    localRecord.mXWH, localRecord.mBDFlag, localRecord.mSJType, '2',
                    cTimeCondition, cVolumeCondition, '1',
                    "0", "4");
            PbRequestItem item = new PbRequestItem(requestCode, loginType);
            PbQuickTradeManager.getInstance().addReqItem(item);
        }
    }

    /**
     * Builds the confirmation for the split parts. orderType gets bit 4 for a positive PJ
     * quantity, 2 for PC and 1 for ZDWT, and orderLimit counts the set bits. Three parts show all
     * three rows, two parts copy the pair into recordPJ and recordPC, and one part copies into
     * recordPJ. With no positive part nothing is shown.
     */
    private void showConfirmDialog(PbTradeLocalRecord record, String loginType) {
        // 自动撤单倒计时，未配置时默认10秒
        int time = 10;
        // The countdown is looked up with the trade type passed in; a missing entry keeps 10, and
        // 0 or less shows no countdown.
        if (loginType != null) {
            Integer zdcdTime = zdcdTimeMap.get(loginType);
            if (zdcdTime != null) {
                time = zdcdTime;
            }
        }
        PbTradeLocalRecord recordPJ = new PbTradeLocalRecord();
        PbTradeLocalRecord recordPC = new PbTradeLocalRecord();

        String strJYLX = "";
        String strJYLX1 = "";
        // 位标志：4 平今，2 平仓，1 开仓
        byte orderType = 0;
        int orderLimit = 0;

        // Quantities are parsed from the split results, so a part set to "0" by the split adds no
        // bit.
        int pj_wtsl = (int) PbSTD.StringToValue(mTradeRecordZDWTPJ.mWTSL);
        if (pj_wtsl > 0) {
            orderType = 4;
            orderLimit++;
        }
        int pc_wtsl = (int) PbSTD.StringToValue(mTradeRecordZDWTPC.mWTSL);
        if (pc_wtsl > 0) {
            orderType |= 2;
            orderLimit++;
        }
        int po_wtsl = (int) PbSTD.StringToValue(mTradeRecordZDWT.mWTSL);
        if (po_wtsl > 0) {
            orderType |= 1;
            orderLimit++;
        }

        // Three parts: the confirm button sends PJ, then PC, then ZDWT in that order, reading the
        // shared records at the moment it is pressed.
        if (orderLimit == 3) {
            if (mTradeRecordZDWTPJ.mMMLB == '0') {
                strJYLX = "买入平今";
            } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                strJYLX = "卖出平今";
            }

            String strJYLX2 = "";

            if (mTradeRecordZDWTPC.mMMLB == '0') {
                strJYLX1 = "买入平仓(自动)";
            } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                strJYLX1 = "卖出平仓(自动)";
            }

            if (mTradeRecordZDWT.mMMLB == '0') {
                strJYLX2 = "买入开仓(自动)";
            } else if (mTradeRecordZDWT.mMMLB == '1') {
                strJYLX2 = "卖出开仓(自动)";
            }

            if (time > 0)
                confirmDialog.setTimeReminder(PbSTD.IntToString(time));

            // Foreign-market logins get one combined line: the first two characters of the PJ
            // label, the PJ price and the summed quantity; for example 3 + 4 + 3 shows 10.
            if (PbGlobalData.getInstance().isWPLogin()) {
                strJYLX = strJYLX.substring(0, 2);
                confirmDialog.setTitle("委托确认")
                        .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWTPJ.mWTPrice,
                                PbSTD.IntToString(PbSTD.StringToInt(mTradeRecordZDWT.mWTSL)
                                        + PbSTD.StringToInt(mTradeRecordZDWTPC.mWTSL)
                                        + PbSTD.StringToInt(mTradeRecordZDWTPJ.mWTSL)), null).setOptionJYLX(strJYLX)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //批量委托 先发平今
                                sendLocalRecord(mTradeRecordZDWTPJ);

                                //其他的委托
                                sendLocalRecord(mTradeRecordZDWTPC);
                                sendLocalRecord(mTradeRecordZDWT);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            } else {
                // Other logins get a separate section for each part, added through setKJFS and
                // setKJZD, each with its own price, quantity and label.
                confirmDialog.setTitle("委托确认")
                        .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWTPJ.mWTPrice, mTradeRecordZDWTPJ.mWTSL, null).setOptionJYLX(strJYLX)
                        .setKJFS()
                        .setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWTPC.mWTPrice, mTradeRecordZDWTPC.mWTSL).setOptionJYLX_fs(strJYLX1)
                        .setKJZD()
                        .setOptionInfo_zd(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWT.mWTPrice, mTradeRecordZDWT.mWTSL).setOptionJYLX_zd(strJYLX2)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //批量委托 先发平今
                                sendLocalRecord(mTradeRecordZDWTPJ);

                                //其他的委托
                                sendLocalRecord(mTradeRecordZDWTPC);
                                sendLocalRecord(mTradeRecordZDWT);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }
        }

        // Two parts: the pair is chosen by orderType, and the earlier part in the PJ, PC, ZDWT
        // order always goes into recordPJ so it is sent first. For example, PJ 3 and ZDWT 2 give
        // orderType 4|1.
        if (orderLimit == 2) {
            recordPJ.clear();
            recordPC.clear();

            if (orderType == (4 | 2)) {
                recordPJ.copy(mTradeRecordZDWTPJ);
                recordPC.copy(mTradeRecordZDWTPC);

                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    strJYLX = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    strJYLX = "卖出平今";
                }

                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    strJYLX1 = "买入平仓(自动)";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    strJYLX1 = "卖出平仓(自动)";
                }

            } else if (orderType == (4 | 1)) {

                recordPJ.copy(mTradeRecordZDWTPJ);
                recordPC.copy(mTradeRecordZDWT);

                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    strJYLX = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    strJYLX = "卖出平今";
                }

                if (mTradeRecordZDWT.mMMLB == '0') {
                    strJYLX1 = "买入开仓(自动)";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    strJYLX1 = "卖出开仓(自动)";
                }
            } else if (orderType == (2 | 1)) {
                recordPJ.copy(mTradeRecordZDWTPC);
                recordPC.copy(mTradeRecordZDWT);

                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    strJYLX = "买入平仓(自动)";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    strJYLX = "卖出平仓(自动)";
                }

                if (mTradeRecordZDWT.mMMLB == '0') {
                    strJYLX1 = "买入开仓(自动)";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    strJYLX1 = "卖出开仓(自动)";
                }
            }

            // The countdown rule is the same as for three parts.
            if (time > 0)
                confirmDialog.setTimeReminder(PbSTD.IntToString(time));

            // Foreign-market logins again show one line with the two quantities summed, for
            // example 3 + 2 shows 5.
            if (PbGlobalData.getInstance().isWPLogin()) {
                strJYLX = strJYLX.substring(0, 2);
                confirmDialog.setTitle("委托确认")
                        .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, recordPJ.mWTPrice, PbSTD.IntToString(PbSTD.StringToInt(recordPJ.mWTSL) + PbSTD.StringToInt(recordPC.mWTSL)), null).setOptionJYLX(strJYLX)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendLocalRecord(recordPJ);
                                sendLocalRecord(recordPC);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            } else {
                confirmDialog.setTitle("委托确认")
                        .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, recordPJ.mWTPrice, recordPJ.mWTSL, null).setOptionJYLX(strJYLX)
                        .setKJFS()
                        .setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, recordPC.mWTPrice, recordPC.mWTSL).setOptionJYLX_fs(strJYLX1)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendLocalRecord(recordPJ);
                                sendLocalRecord(recordPC);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }

        }

        // One part: whichever record is positive is copied into recordPJ and sent alone; for
        // example orderType 2 copies the PC record.
        if (orderLimit == 1) {
            recordPJ.clear();

            if (orderType == 4) {
                recordPJ.copy(mTradeRecordZDWTPJ);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    strJYLX = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    strJYLX = "卖出平今";
                }
            } else if (orderType == 2) {
                recordPJ.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    strJYLX = "买入平仓(自动)";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    strJYLX = "卖出平仓(自动)";
                }
            } else if (orderType == 1) {
                recordPJ.copy(mTradeRecordZDWT);

                if (mTradeRecordZDWT.mMMLB == '0') {
                    strJYLX = "买入开仓(自动)";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    strJYLX = "卖出开仓(自动)";
                }
            }
            // Foreign-market logins shorten the label to its first two characters, as in the other
            // branches.
            if (PbGlobalData.getInstance().isWPLogin()) {
                strJYLX = strJYLX.substring(0, 2);
            }

            if (time > 0)
                confirmDialog.setTimeReminder(PbSTD.IntToString(time));
            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, recordPJ.mWTPrice, recordPJ.mWTSL, null).setOptionJYLX(strJYLX)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendLocalRecord(recordPJ);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }

    }

    /**
     * Walks today's entrust list from GetDRWT. For each row whose number in field 65 matches a
     * queued auto-cancel entry and whose code equals contractCode, it checks field 156: a status
     * accepted by isTradeSucceed sets isZDCD to false on that entry. It returns false when the
     * queue is empty or the list is missing.
     */
    public boolean refreshPCRecordStatus() {
        boolean isAllZDSucceed = false;
        if (PbQuickTradeManager.getInstance().mZDCDArrays.size() == 0) {
            return isAllZDSucceed;
        }

        JSONObject obj = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
        if (obj == null) return isAllZDSucceed;
        JSONArray array = (JSONArray) obj.get("data");
        if (array == null) return isAllZDSucceed;
        int count = array.size();
        for (int i = 0; i < count; i++) {
            JSONObject jo = (JSONObject) array.get(i);
            String wtbh = jo.getAsString("65"); // 委托编号
            String strStockCode = jo.getAsString("63"); // 股票代码

            // The inner scan stops at the first queued entry matching the row, so each row updates
            // at most one entry.
            ListIterator<PbEntrustNum> iterator = PbQuickTradeManager.getInstance().mZDCDArrays.listIterator();
            while (iterator.hasNext()) {
                PbEntrustNum wtNum = iterator.next();
                if (wtbh.equals(wtNum.wtbh) && strStockCode.equals(contractCode)) {
                    String wtzt = jo.getAsString("156"); // 委托状态
                    if (PbDataTools.isTradeSucceed(wtzt)) {
                        // 已经成交，不再自动撤单
                        wtNum.isZDCD = false;

                        if (PbQuickTradeManager.getInstance().mZDCDArrays.size() == 0) {
                            return true;
                        }
                    } else {
                        PbDataTools.isCDStatusEnabled(wtzt);
                    }
                    break;
                }
            }
        }
        return isAllZDSucceed;
    }

    /**
     * zdcdState is only stored and returned by this pair of methods; nothing else in the dialog
     * reads it.
     */
    public void setZDCDState(boolean zdcdState) {
        this.zdcdState = zdcdState;
    }

    public boolean getZDCDState() {
        return zdcdState;
    }

    private boolean zdcdState = false;

    public void clear() {
    }
}
