package com.galrero.pbmobile.trade;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGoldHYPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements
        View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{



    /**
     * This becomes true only at the end of initView.
     */
    private boolean  dataReady = false;

    private PbStockRecord stockRecord = null;


    private final static String chaoYiTag = "\u8d85\u4e00"; // "超一"

    /**
     * 201 and 202 select which of the buy and sell buttons is enabled for spot gold. See
     * updateBuySellModeViews.
     */
    private int defaultCheckId = 201;
    private int closeOrderType = 203;
    private int amountStep = 1;

    private EditText priceEdit;
    private EditText countEdit;

    private View buyPanel;      //减价
    private View addPriceView;  //加价
    private View addAmountView; //加手数
    private View entrustPanel;     //减手数

    private RadioGroup orderTypeGroup;

    private RadioButton openRadio;
    private RadioButton closeRadio;

    private View buyOpenView;
    private TextView buyOpenText;

    private View rightPanel;
    private TextView sellOpenText;

    int maxRows = 25;
    /**
     * With maxRows at 25, this evaluates to 20.
     */
    int defaultCount = maxRows - 5;

    private PbQQCodePriceKeyBoard priceKeyBoard;

    /**
     * -1 means no mode has been chosen yet. The price keyboard only re-applies modes 0 to 2.
     */
    private int orderMode = -1;

    private RadioGroup orderModeGroup;

    private RadioButton buyRadio;
    private RadioButton marketRadio;


    private RadioGroup deferredGroup;

    private RadioButton autoRadio;

    private View dealPanel;
    private ImageView fokIcon;
    private PbAutoScaleTextView nameText;
    private ImageView arrowImage;
    private View contentView;
    private TextView amountLabel2;
    private TextView buyOpenLabel;
    private TextView changeLabel;

    private TextView addNumView;
    private TextView addNumAltView;

    private TextView amountLabel;
    private TextView totalAssetLabel;

    ViewFlipper viewFlipper;

    private PbQhCCView holdView;

    private int accountIndexMain;
    private int accountIndexSub;

    private PbModuleObject moduleObject;

    private int listPosition;

    private int[] requestCodes;
    private int[] holdCounts;

    private JSONArray drwtCdData;
    private JSONObject firstJson;
    private JSONObject fifthJson;

    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;

    public View mView;
    public PbTradeLocalRecord mTradeRecordQBPC;
    public PbTradeLocalRecord mTradeRecordKJFS;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public PbTradeLocalRecord mTradeRecordZDWT;
    public ArrayList<String> mTradeWTBHArray;

    public ArrayList<Integer> mWTRequestCodeArray;
    private boolean chaoYiMode = false;

    private PbGoldHYPopWindow goldPopWindow;
    private TextView codeText;
    LinearLayout contentLayout;

    ArrayList<PbStockSearchDataItem> searchResults;
    ArrayList<PbStockSearchDataItem> filteredSearchResults;

    private ImageView closeOptionView;


    View buttonLayout;

    private PbQHOrderCountKeyBoard countKeyBoard;

    private TextView carriedLabel;

    /**
     * Keeps the caret at the end of the watched field. Both callers pass null for the hint view.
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
            // Moves the caret to the end after every edit, so digits typed from the custom
            // keyboards always append. setSelection does not change the text, so this does not
            // trigger the watcher again.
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
            // A market ID of 0 or a missing contract code leaves the current option as it was, and
            // defaultCheckId stays at 201.
            if (codeInfo.MarketID != 0 && codeInfo.ContractID != null) {
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
                // "mmlb" defaults to true, which maps to 201. A false value maps to 202. This
                // mapping is applied only when the item is found in the name table and is a spot
                // gold contract by isStockSHGoldXH.
                boolean mmlb = bundle.getBoolean("mmlb", true);
                PbNameTableItem stock = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
                if ((stock != null) && PbDataTools.isStockSHGoldXH(stock.MarketID, stock.GroupFlag)) {
                    defaultCheckId = mmlb ? 201 : 202;
                }
            }
        }

        // This holds fixed capacity for 20 request codes and 4 hold counts.
        requestCodes = new int[20];

        mWTRequestCodeArray = new ArrayList<Integer>();

        holdCounts = new int[4];
        holdStockData = new JSONObject();
        firstJson = new JSONObject();
        fifthJson = new JSONObject();
        drwtCdData = new JSONArray();
        accountIndexMain = 802201;
        accountIndexSub = 802201;
        moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        trendRecords = new ArrayList<PbTrendRecord>();
        dealRecords = new ArrayList<PbDealRecord>();


        mPagerId = 802201;
        // Records are created only when absent, so records assigned before initData are kept.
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
        // The order-number list is replaced on every initData, which drops any earlier entries.
        mTradeWTBHArray = new ArrayList<String>();

        cjListData = new ArrayList<>();

        // This falls back to a step of 1 when no setting is stored.
        amountStep = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DefaultOrderCount_AddNum_GJS", 1);

        loadZJRecords();

        getReconnectStateText();

        // The base initData runs last, after every field above has been set.
        super.initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHQDataPush(int dataType, int nRequestID, int errorID, int count, JSONObject data) {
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
        // The layout is inflated without a parent. The fragment base returns it from initView.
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

        ArrayList<PbStockSearchDataItem> dataList = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("8");
        JSONObject tempJson = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();
        JSONArray jArray = (JSONArray) tempJson.get("data");
        // If the dealt list is missing or empty, filteredSearchResults stays empty.
        if (jArray != null && !jArray.isEmpty()) {
            for (int i = 0; i < dataList.size(); i++) {
                PbStockSearchDataItem item = dataList.get(i);
                String stockcode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(item.code, item.extcode, item.market);
                PbJYDataManager.getInstance().getCurrentTradeData();
                String stockMarket = PbTradeData.GetTradeMarketFromHQMarket(item.market, 0);

                for (int j = 0; j < jArray.size(); j++) {
                    JSONObject jsonObject = (JSONObject) jArray.get(j);
                    String codes = jsonObject.getAsString("54");
                    // A search item is kept when its trade code matches field "63" and its trade
                    // market matches field "54", both compared without case. The break means each
                    // item is added at most once, even if several rows match.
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

        amountLabel = (TextView) rootView.findViewById(R.id.zqdownmin);
        carriedLabel = (TextView) rootView.findViewById(R.id.zqupmin);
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
        sellOpenText = (TextView) rootView.findViewById(R.id.tv_order_sell_open);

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
        openRadio = (RadioButton) rootView.findViewById(R.id.pb_gjs_wd_radio);
        closeRadio = (RadioButton) rootView.findViewById(R.id.pb_gjs_cc_radio);


        dealPanel = rootView.findViewById(R.id.pb_jy_qq_price_type);
        dealPanel.setOnClickListener(this);
        fokIcon = (ImageView) rootView.findViewById(R.id.pb_order_fok);
        contentView = rootView.findViewById(R.id.pb_jy_qq_price_type);
        rootView.findViewById(R.id.img_choose_option).setVisibility(View.GONE);


        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
        viewFlipper.setOnTouchListener(this);
        viewFlipper.setLongClickable(true);
        // The hold view is created once and reused if initView runs again.
        if (holdView == null) {
            holdView = new PbQhCCView(mActivity, messageHandler);
        }
        viewFlipper.addView(holdView);

        totalAssetLabel = (TextView) rootView.findViewById(R.id.pb_jy_zq_zzc);
        availableLabel = (TextView) rootView.findViewById(R.id.pb_jy_zq_zzc_amount);
        availableText = (TextView) rootView.findViewById(R.id.pb_jy_zq_ky);
        availableAmountText = (TextView) rootView.findViewById(R.id.pb_jy_zq_ky_amount);
        // These two arrays pair up by index: totalAssetLabel goes with availableLabel, and
        // availableText goes with availableAmountText.
        labelTextViews = new TextView[]{totalAssetLabel, availableText};
        bottomLabels = new TextView[]{availableLabel, availableAmountText};

        // The base handler is assigned before the refresh calls below.
        mBaseHandler = messageHandler;

        emptyAction();

        updateStatisticsMonitor();

        resetHoldDisplay();
        updateHoldCountViews();

        setInitPriceAndVolume();

        // This is set only after every view is bound and the initial price and volume are filled
        // in.
        dataReady = true;
        return rootView;
    }

    private void getReconnectStateText() {
        // The tradable list is copied into a fresh list, so later changes here do not alter the
        // configured list.
        codeInfoList = new ArrayList<>();
        codeInfoList.addAll(PbGoldConfigBean.getInstance().getGoldCanTradeList());
    }

    private ArrayList<PbCodeInfo> codeInfoList;

    public void hideSoftInputMethod(EditText ed) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is skipped when the input method reports no active input.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(ed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showChooseOptionPopupWindow() {
        if (goldPopWindow == null) {
            goldPopWindow = new PbGoldHYPopWindow(mActivity, PbGJSTradeOrderFragment.this, messageHandler);
        }
        // The selection is set before showing the popup, so the highlighted row matches
        // listPosition.
        goldPopWindow.setSelection(listPosition);
        goldPopWindow.changeBackground(true).showAsDropDown(codeText, 0, 0);
    }

    //弹出软键盘
    public void showSoftInputMethod(EditText ed) {
        // This switches the field back to TYPE_CLASS_TEXT, the opposite of the TYPE_NULL set by
        // the touch handlers, so the system keyboard can appear.
        ed.setSelection(ed.getText().length());
        ed.setInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        ed.requestFocus();
        imm.showSoftInput(ed, InputMethodManager.SHOW_FORCED, new ResultReceiver(messageHandler));
    }

    private TextView availableLabel;
    private TextView availableText;
    private TextView availableAmountText;
    private TextView[] labelTextViews;
    private TextView[] bottomLabels;

    private void updateStatisticsMonitor() {
        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
        priceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This acts only on ACTION_UP. TYPE_NULL stops the system keyboard from opening,
                // so the custom price keyboard is used instead.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    priceEdit.setInputType(InputType.TYPE_NULL);
                    priceEdit.setHorizontallyScrolling(false);
                    priceEdit.setMaxLines(5);

                    hideSoftInputMethod(priceEdit);

                    // The keyboard is created once and then only re-bound to the field on later
                    // touches.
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
                    // A non-focusable popup leaves focus in the EditText, so the caret and the
                    // watcher keep working while keys are pressed.
                    priceKeyBoard.setFocusable(false);
                    priceKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_frame),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Returning false lets the EditText still handle the touch for focus and caret
                // placement.
                return false;
            }
        });

        countEdit.addTextChangedListener(new TradeTextWatcher(countEdit, null));
        countEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The count field follows the same pattern as the price field. Its keyboard
                    // reports key presses through priceKeyListener as well.
                    countEdit.setInputType(InputType.TYPE_NULL);

                    hideSoftInputMethod(countEdit);

                    if (countKeyBoard == null) {
                        countKeyBoard = new PbQHOrderCountKeyBoard("7", mActivity, priceKeyListener, countEdit);
                    } else {
                        countKeyBoard.ResetKeyboard(countEdit);
                    }

                    countKeyBoard.setOutsideTouchable(true);
                    countKeyBoard.setFocusable(false);
                    countKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_frame),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

    private void refreshOrderCountKeyboard() {
        // This does nothing until the count keyboard has been opened at least once.
        if (countKeyBoard != null) {
            countKeyBoard.ResetKeyboard(countEdit);
        }
    }

    private ArrayList<PbCJListData> cjListData;
    private JSONObject holdStockData;
    private TextView availableLabel2;
    private TextView firstTextView;
    private TextView buyOpenCount;
    private TextView amountValueLabel;
    private TextView availableView;
    private TextView frozenView;


    private void readStockFields() {
        if (stockRecord != null) {
            PbViewTools.getStringByFieldID(stockRecord, 5);
            PbViewTools.getStringByFieldID(stockRecord, 32);
        }
    }

    private void updateViewsForStock(PbStockRecord stockRecord) {
        if (stockRecord != null) {
            // Spot gold contracts show orderModeGroup and hide deferredGroup. All other contracts
            // do the reverse and enable both order buttons.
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

                // Every switch to a non-spot contract resets the close type to 203 and re-checks
                // autoRadio, so an earlier choice does not carry over.
                closeOrderType = 203;

                autoRadio.setChecked(true);
            }

        }
    }



    private void updateBuySellModeViews() {
        // 201 checks buyRadio and enables only the buy button. 202 checks marketRadio and enables
        // only the sell button. Any other value leaves both buttons as they were, but the labels
        // below are still set.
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

    private EditText stopPriceInput;

    private EditText stopLossEditText;


    /**
     * The icon update is skipped when the view is not bound yet. The keyboard flag is still passed
     * on if the keyboard exists.
     */
    private void setFokChecked(boolean isChecked) {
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

    /**
     * This shares fokIcon with setFokChecked. Whichever call runs last decides the image, and
     * clearing either one hides the icon.
     */
    private void setFakChecked(boolean isChecked) {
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

}
