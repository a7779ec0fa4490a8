package com.galrero.pbmobile.trade;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbViewFlipper;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZQTradeBuyFragment extends PbBaseFragment
        implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, PbAutoRefreshHqWithNetworkInter {

    protected int mReceiver;
    protected int mOwner;
    protected boolean mIsBuyOrSellView = true;
    TextView stockNameText;
    TextView stockCodeText;
    protected View mView;
    PbViewFlipper viewFlipper;

    public int mViewSwitcherIndex = 0;

    private PbQqSJPopWindow mPopWindow;
    private JSONObject mMoneyData;

    private TextView clearTextView;
    private RadioButton ptmrRadio;
    private RadioButton rzmrRadio;
    private RadioButton mqhqRadio;
    private RadioButton ptmcRadio;
    private RadioButton rqmcRadio;
    private RadioButton mqhkRadio;
    private TextView buyLimitText;
    private View buyPanelView;
    private View holdPanelView;
    private View addPriceBtn;
    private View mSellPanel;

    private TextView stockCodeLabel;
    private TextView stockNameLabel;
    private ImageView clearButton;
    private RelativeLayout inputLayout;
    private PbAutoCompleteTextView codeAutoComplete;

    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbQQCodePriceKeyBoard priceKeyBoard2;
    private PbZqOrderCountKeyBoard countKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;
    private TextView priceTypeText;
    private TextView availableText;
    private ImageView countPickImage;
    private TextView availableFundsText2;
    private TextView bidPriceText;
    private TextView askCountText;
    private TextView dateText;
    private TextView amountLabel;
    private EditText priceEdit;
    private EditText etProtectPrice;
    private EditText countEdit;

    private Button buyButton;

    private PbCodeInfo codeInfo = null;
    private PbStockRecord stockRecord = null;
    private PbModuleObject moduleObject;
    private int[] mRequestIds;

    private int selectedPosition = -1;

    private int countDecimals = 2;

    private int currentIndex;

    public ArrayList<String> mTradeWTBHArray;
    public ArrayList<Integer> mWTRequestCodeArray;

    private JSONObject mHoldStockResponse;
    private JSONObject ccResultJson;
    private int[] buyCountArray;

    private ArrayList<PbTradeZJRecord> tradeZJRecords;
    private ArrayList<PbGdzhData> gdzhList;
    private ArrayList<PbCodeInfo> codeInfoList;
    private PopupWindow estimatePopup;

    private ArrayList<PbTrendRecord> trendRecordList;
    private JSONArray drwtCdArray;

    private PbAutoScaleTextView bidPriceText2, askPriceText2, dtPriceText;
    private int currentOrderMode = -1;       // 当前交易模式
    private boolean chaoYiMode = false;      // 是否为超一模式

    protected int ZQRQ_PTMR = 0;           //融资融券买入
    protected int ZQRQ_RZMR = 1;
    protected int ZQRQ_MQHQ = 2;
    protected int ZQRQ_PTMC = 3;           //融资融券卖出
    protected int ZQRQ_RQMC = 4;
    protected int ZQRQ_MQHK = 5;

    protected int mCurrentRZRQBuyType = 0;
    protected int mCurrentRZRQSellType = 3;

    class TradeTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView clearTargetText;

        public TradeTextWatcher(EditText editText, TextView clearTargetText) {
            this.editText = editText;
            this.clearTargetText = clearTargetText;
        }

        /**
         * The cursor is moved to the end after every edit. The clear target is emptied only when
         * the text becomes empty, and every watcher created here passes null for it.
         */
        public void afterTextChanged(Editable s) {
            //光标显示在最右边
            int textLength = editText.getText().length();
            editText.setSelection(textLength);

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

    private void initInputListeners() {
        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
        priceEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // TYPE_NULL keeps the system keyboard from opening so that the custom popup
                    // keyboard can be used instead. Returning false below lets the EditText still
                    // take focus from the touch.
                    priceEdit.setInputType(InputType.TYPE_NULL); // 没有输入类型
                    hideSoftInput(priceEdit);

                    // Each keyboard is created on first touch and rebound to its EditText on later
                    // touches. This way only one instance per field is ever shown.
                    if (null == priceKeyBoard) {
                        priceKeyBoard = new PbQQCodePriceKeyBoard(mActivity, false, itemsOnClick, priceEdit);
                        priceKeyBoard.hideToolBar();
                    } else {
                        priceKeyBoard.ResetKeyboard(priceEdit);
                    }

                    // setOrderMode always clears chaoYiMode, so the flag is saved and put back.
                    // Only the keyboard's ChaoYi key state gets refreshed for modes 0 to 2.
                    if (currentOrderMode >= 0 && currentOrderMode <= 2) {
                        boolean chaoyi = chaoYiMode;
                        setOrderMode(currentOrderMode);
                        chaoYiMode = chaoyi;
                    }

                    priceKeyBoard.setOutsideTouchable(true);
                    priceKeyBoard.setFocusable(false);
                    priceKeyBoard.showAtLocation(mView.findViewById(R.id.zq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

                return false;
            }
        });

        etProtectPrice.addTextChangedListener(new TradeTextWatcher(etProtectPrice, null));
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
                    // The protect-price keyboard has its KJ price and ChaoYi keys turned off on
                    // every show. Only a plain number can be entered here.
                    priceKeyBoard2.setKJPriceEnable(false);
                    priceKeyBoard2.setChaoYiEnable(false);
                    priceKeyBoard2.setOutsideTouchable(true);
                    priceKeyBoard2.setFocusable(false);
                    priceKeyBoard2.showAtLocation(mView.findViewById(R.id.zq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });

        countEdit.addTextChangedListener(new TradeTextWatcher(countEdit, null));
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
                    countKeyBoard.showAtLocation(mView.findViewById(R.id.zq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

    private void hideSoftInput(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is sent only while the input method is active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Modes 0 to 2 enable the ChaoYi key on the price keyboard and any other mode disables it.
     * Every call clears chaoYiMode, so callers that need to keep it must save and restore it.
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

    /**
     * Both preferences are read before setPriceType runs, because setPriceType reads chaoYiMode
     * and overwrites currentOrderMode. The stored mode (default 0) only picks the label, and the
     * label is mapped back to a mode by the bond tables.
     */
    private void loadDefaultOrderMode() {
        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "DefaultOrderMode_CHAOYI_ZQ", false);
        currentOrderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DefaultOrderMode_ZQ", 0);
        setPriceType(PbQqSJPopWindow.sKjbjTypesSH[currentOrderMode]);

        updateDefaultCountViews();

        updateQuantityDefault();
    }

    /*
    价格类型
     */
    private void setPriceType(String kjbjType) {
        // countDecimals picks the lookup table. MarketID 1001 gives 9 and the SZ bond table, and
        // any other market gives 8 and the SH bond table. With no stockRecord the previous value
        // is kept, so the initial 2 also takes the SH branch.
        int type = -1;
        if (null != stockRecord) {
            if (1001 == stockRecord.MarketID) {
                countDecimals = 9;
            } else {
                countDecimals = 8;
            }
        }

        if (9 == countDecimals) {
            type = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZZQ, kjbjType);
            // An empty label, or one missing from the table, gives mode -1. Mode -1 is handled as
            // a limit price below.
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

        // In ChaoYi mode the label's last character is dropped and the IDS_ChaoYi text is
        // appended. The edit box then shows the ChaoYi form of the current mode.
        if (chaoYiMode) {
            String tmp = PbQqSJPopWindow.sKjbjTypesSH[currentOrderMode];
            kjbjType = tmp.substring(0, tmp.length() - 1) + getResources().getString(R.string.IDS_ChaoYi);
        }

        priceEdit.setText(kjbjType);

        // Modes -1 to 4 count as limit price. The popup selection goes back to item 0 and the
        // price step button and sell panel are enabled. Any other mode counts as market price and
        // disables both.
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
            priceTypeText.setText(mActivity.getResources().getString(R.string.IDS_ZQ_ShiJia));

            addPriceBtn.setEnabled(false);
            mSellPanel.setEnabled(false);
        }

        updateBondsLayoutVisibility();
    }

    @Override
    public void initData() {
        // With no arguments pagerid stays -1, and checkRZRQRadio then leaves every radio
        // unchanged.
        int pagerid = -1;
        if (getArguments() != null) {
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.MarketID = getArguments().getShort("STOCK_MARKET");
            codeInfo.ContractID = getArguments().getString("STOCK_CODE");
            // The global current option is replaced only when both a nonzero market and a
            // non-empty code were passed. Otherwise the earlier selection stays.
            if (0 != codeInfo.MarketID && null != codeInfo.ContractID && !codeInfo.ContractID.isEmpty()) {
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
            }
            pagerid = getArguments().getInt("PageId");
        }
        if (isRZRQAccount()) {
            checkRZRQRadio(pagerid);
        }
        initPageInfo();

        moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        // Request ids, order lists and JSON holders are created here, before loading data and
        // before super.initData. That way later callbacks never see null containers.
        mRequestIds = new int[20];
        mWTRequestCodeArray = new ArrayList<>();
        mTradeWTBHArray = new ArrayList<>();
        buyCountArray = new int[2];
        mHoldStockResponse = new JSONObject();
        ccResultJson = new JSONObject();
        mMoneyData = new JSONObject();
        drwtCdArray = new JSONArray();
        trendRecordList = new ArrayList<>();
        loadSelfStocks();
        loadGdzhList(); //加载股东账户
        loadZjData();   //加载资金数据
        super
        .initData();
    }

    /**
     * The buy view accepts only 802501, 802503 and 802504, and the sell view accepts only 802502,
     * 802505 and 802506. Each accepted id sets its type and checks exactly one radio, and any
     * other id changes nothing.
     */
    private void checkRZRQRadio(int pagerId) {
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
     * Owner, receiver and page id share one value for this page.
     */
    protected void initPageInfo() {
        mOwner = 802101;
        mReceiver = 802101;
        mPagerId = 802101;
    }

    // 自选股中的债券
    private void loadSelfStocks() {
        if (null == codeInfoList) {
            codeInfoList = new ArrayList<>();
        }
        codeInfoList.clear();

        // Only self-selected codes found in the name table and flagged as bonds are kept. Codes
        // missing from the name table are dropped.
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
        // The list is rebuilt on every call, so it stays empty when there is no current trade
        // data.
        gdzhList = new ArrayList<>();

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData) {
            return;
        }

        // 上交所股东
        ArrayList<String> shList = tradeData.GetStockGDZHFromMarket("SHSE-A");
        // 深交所股东
        ArrayList<String> szList = tradeData.GetStockGDZHFromMarket("SZSE-A");

        // Shanghai accounts are added before Shenzhen ones. selectTradeAccount takes the first
        // match, so this order decides which account is picked when a market has several.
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
        tradeZJRecords = new ArrayList<>();

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData) {
            return;
        }

        // The records are cached on the trade data. Once the list holds items, later calls just
        // copy it and skip parsing.
        if (null != tradeData.m_ZJDataList && tradeData.m_ZJDataList.size() > 0) {
            tradeZJRecords.addAll(tradeData.m_ZJDataList);

            return;
        }

        JSONObject moneyWT = PbTradeConfigJson.getInstance().getStockMoneyWt();
        if (null != moneyWT) {
            // The config gives a count plus keys "item1" to "itemN". Each value is comma separated
            // as title, step value 1, step value 2. For example "A,5,6" gives title A with values
            // {5, 6}. Entries that are empty or have no title are skipped. A record missing either
            // value is still stored, with that value left unset.
            int count = PbSTD.StringToInt(moneyWT.getAsString("icount"));
            for (int i = 0; i < count; i++) {
                String itemVauel = moneyWT.getAsString(String.format("item%d", i + 1));
                if (TextUtils.isEmpty(itemVauel)) {
                    continue;
                }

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


        // If the config yielded no records, two built-in items are added so the funds list is
        // never empty.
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

        tradeZJRecords.addAll(tradeData.m_ZJDataList);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            PbCodeInfo codeInfo = PbGlobalData.getInstance().getCurrentOption();

            // A change of contract or market since the last show clears selectedPosition. Codes
            // are compared case-insensitively.
            if (null != codeInfo && null != this.codeInfo) {
                if (!codeInfo.ContractID.equalsIgnoreCase(this.codeInfo.ContractID)
                        || codeInfo.MarketID != this.codeInfo.MarketID) {
                    selectedPosition = -1;
                }
            }

            // This is the same refresh as onResume, except that it does not start the refresh
            // timer or request the trend.
            loadGdzhList();
            updateAllData();

            updateAllView();

            refreshTradeInfo();

            requestHoldStock(null, null);
            requestDRWT();
            updateSubscribedCodes(this.codeInfo, null);
            // messageHandler is registered again on every show, so trade responses come to this
            // page.
            PbJYDataManager.getInstance().setHandler(messageHandler);

            refreshDefaultCount();
        } else {
            // When hidden, the layout and popups are closed and the timers are stopped.
            dismissAllPopups();
        }
    }

    // 隐藏布局与弹窗，停止定时器
    private void dismissAllPopups() {
        setLayoutVisible(false);
        dismissPopWindows();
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
        // Refresh runs only while visible. A hidden fragment is refreshed through onHiddenChanged
        // when it is shown.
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
            startRefreshTimer();
            PbJYDataManager.getInstance().setHandler(messageHandler);

            refreshDefaultCount();

            // Trend data is requested only when the flipper is on page 3.
            if (3 == mViewSwitcherIndex) {
                requestTrend();
            }
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Popups and timers are cleared after the base class's onDestroy has run.
        dismissAllPopups();
    }

    private void refreshDefaultCount() {
        // The count is filled only when there is a current option and a code has been entered. The
        // sell view uses the sell default instead of the buy default.
        if (null != PbGlobalData.getInstance().getCurrentOption() && !isCodeInputEmpty()) {
            int defaultCount = getDefaultOrderCount();
            if (!mIsBuyOrSellView) {
                defaultCount = getDefaultSellCount();
            }

            countEdit.setText(String.valueOf(defaultCount));
        }
    }

    /**
     * The first shareholder account whose trade market matches the current option's market is
     * selected. If none matches, the label is left as it was. With no current option the default
     * account is used.
     */
    private void selectTradeAccount() {
        PbCodeInfo codeInfo = PbGlobalData.getInstance().getCurrentOption();
        if (null != codeInfo) {
            for (int i = 0; i < gdzhList.size(); i++) {
                PbGdzhData gdzh = gdzhList.get(i);

                String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(codeInfo.MarketID, codeInfo.GroupFlag);
                if (gdzh.mTradeMarket.equalsIgnoreCase(tradeMarket)) {
                    setAccountLabel(i);

                    break;
                }
            }
        } else {
            selectDefaultAccount();
        }
    }
}
