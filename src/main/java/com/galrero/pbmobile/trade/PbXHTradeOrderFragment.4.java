package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbXhCCView;
import com.galrero.pbmobile.customui.PbXhFiveView;
import com.galrero.pbmobile.customui.PbXhKCView;
import com.galrero.pbmobile.customui.PbXhSelfView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXHTradeOrderFragment extends PbBaseFragment implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    // region Members
    private static final float ZERO_FLOAT = 0;

    private View.OnClickListener keyboardClickListener;

    private EditText priceEdit;
    private EditText amountEdit;

    private PbXhCCView ccView;
    private PbXhKCView kcView;
    private PbGoldMxView goldMxView;
    private PbFFTrendFrameForTrade trendFrame;
    private PbXhSelfView selfView;
    private PbXhFiveView fiveView;

    private RadioGroup radioGroup;
    private RadioGroup kpSegmentGroup;
    public View mView;
    public int mViewSwitcherIndex;
    private RadioGroup contractChooseGroup; // 合约买卖选择框
    private RadioGroup cashGroup;           // 现金买卖选择框
    private PbAutoCompleteTextView codeInput;
    private ImageView clearButton;
    private View buyView;                   // 买入View
    private View sellView;                  // 卖出View
    private PbQHOrderCountKeyBoard countKeyBoard;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;

    private JSONObject holdStockData;        // 资金数据

    ArrayList<PbStockSearchDataItem> searchItems;
    ArrayList<PbStockSearchDataItem> searchResults;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<RadioButton> segmentButtons;     // 上部分页按钮
    private ArrayList<Integer> menuSegmentIds;

    private int currentSegmentId;


    private ArrayList<PbTradeZJRecord> zjRecords;     // 底部资金数量

    private TextView labelTop;              // 底部资金标题
    private TextView labelBottom;           // 底部资金标题
    private TextView amountText;            // 底部资金右侧内容
    private TextView valueText1;

    private TextView[] priceTexts;
    private TextView[] zjAmountViews;

    private int MODE_MX = 1000;
    private int MODE_LINEAR = 1001;
    private int currentMode = MODE_MX;
    private int orderModeIndex = 2;

    ViewFlipper viewFlipper;
    private int defaultOrderCode = 204;
    private String[] segmentLabels;      // 上部分页标题
    private PbCodeInfo currentCodeInfo;
    private PbStockRecord currentStockRecord;
    private float priceStep;
    /**
     * -1 means no default, so the typed price is used. 9 makes getMarketFlag return '1'.
     */
    private int defaultOrderMode;           // 委托价类型
    /**
     * When true, getTradePrice moves the quote by one priceStep instead of using it directly.
     */
    private boolean chaoJiaActive;           // 超价是否生效标记

    PbHandler handler;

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
        public void afterTextChanged(Editable arg0) {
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
                    // TYPE_NULL keeps the system keyboard away so only the custom keyboard edits
                    // the field.
                    priceEdit.setInputType(InputType.TYPE_NULL);
                    priceEdit
                            .setHorizontallyScrolling(false);
                    priceEdit
                            .setMaxLines(5);

                    hideSoftInputMethod(priceEdit);
                    if (priceKeyBoard == null) {

                        // Built on the first touch and reused afterwards through ResetKeyboard.
                        priceKeyBoard = new PbQQCodePriceKeyBoard(
                                mActivity, true, keyboardClickListener, priceEdit);
                        priceKeyBoard.hideToolBar();
                    } else {
                        priceKeyBoard.ResetKeyboard(priceEdit);
                    }
                    //如果有默认价格类型，则设置价格显示，并保留超价标记
                    if (defaultOrderMode >= 0
                            && defaultOrderMode <= 2) {
                        // setPriceMode can change the over-price flag, so it is saved and put
                        // back; opening the keyboard must not switch an active over-price off.
                        // Only modes 0 to 2 are reapplied here.
                        boolean flag = chaoJiaActive;
                        setPriceMode(defaultOrderMode);
                        chaoJiaActive = flag;
                    }
                    priceKeyBoard.setOutsideTouchable(true);
                    priceKeyBoard.setFocusable(false);
                    priceKeyBoard.showAtLocation(
                            mView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                            0);
                }

                // Returning false lets the EditText still handle the touch itself, keeping focus
                // and caret behaviour.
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
                            mView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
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
        // Does nothing until the count keyboard has been shown once.
        if (countKeyBoard != null) {
            countKeyBoard.ResetKeyboard(amountEdit);
        }
    }

    // endregion

    // region Overrides
    public void selfUpdate() {
        // Sends the holdings, tick, trend and same-day order requests, then shows progress while
        // replies arrive.
        requestHoldStock();
        requestTick();
        requestTrend();
        requestDRWT();
        showProgress();
    }

    @Override
    public void onResume() {
        // All refreshing is skipped while hidden; onHiddenChanged covers the return to view.
        if (!isHidden()) {
            hideSoftInputMethod(codeInput);
            if (currentStockRecord != null) {
                // Stock markets show the cash buy/sell group. Others show the contract group,
                // enable both sides and reset defaultOrderCode to 204.
                if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID)) {
                    cashGroup.setVisibility(View.VISIBLE);
                    contractChooseGroup.setVisibility(View.GONE);
                    updateStatisticsMonitor();
                } else {
                    cashGroup.setVisibility(View.GONE);
                    contractChooseGroup.setVisibility(View.VISIBLE);
                    buyView.setEnabled(true);
                    sellView.setEnabled(true);
                    defaultOrderCode = 204;
                }
                updatePrevClosePrice();
                loadOrderPreferences();
                updateOrderPriceBtn();
                getReconnectStateText();
            }
            resetCountKeyboard();
            requestMoney();
            requestDRWT();
            requestHoldStock();
        }

        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // currentSegmentId holds a segment id, not a position. Id 1 refreshes kcView and id 0
            // requests holdings.
            if (currentSegmentId == 1) {
                if (kcView != null) {
                    kcView.updateData();
                }
            } else if (currentSegmentId == 0) {
                requestHoldStock();
            }
            // Each time the fragment is shown, quotes are resubscribed and the data manager's
            // handler is pointed back here, so replies reach this fragment again.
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
        // Bounded by both counts, so extra titles or extra buttons are left as they are.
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
        // Width 0 with weight 1 splits the group width equally among the buttons.
        RadioGroup.LayoutParams segmentLayoutParams = new RadioGroup.LayoutParams(
                0, RadioGroup.LayoutParams.MATCH_PARENT);
        segmentLayoutParams.weight = 1;

        for (int i = 0; i < menuSegmentIds.size(); i++) {
            RadioButton button = new RadioButton(context);
            // The first button starts checked and gets the left-edge background. Positions 1 to 3
            // get the middle one, and position 4 and later get the right one.
            if (i == 0) {
                button.setChecked(true);
                button.setBackgroundResource(R.drawable.pb_jy_qh_xd_left_selector);
            } else if (i < 4) {
                button.setBackgroundResource(R.drawable.pb_jy_qh_xd_middle_selector);
            } else {
                button.setBackgroundResource(R.drawable.pb_jy_qh_xd_right_selector);
            }
            // A transparent drawable hides the radio circle so only background and text show.
            button.setButtonDrawable(new ColorDrawable(0));
            button.setTextColor(mActivity.getResources().getColorStateList(
                    R.drawable.pb_jy_qh_xd_text_selector));
            // getDimension returns pixels, hence COMPLEX_UNIT_PX.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
                    .getDimension(R.dimen.pb_font_25));
            // Button ids are the segment ids, so onCheckedChanged receives a segment id.
            // segmentLabels must have an entry at every id used.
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
            // Views are constructed for the configured segments, but only the one at position 0 is
            // added to the flipper here. The trend frame is created only when it is at position 0.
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
                            // MODE_MX turns on both linearMx and linearXhzc; MODE_LINEAR only
                            // switches linearMx off.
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

        // The first configured id becomes both the current segment and the flipper index. An empty
        // list leaves both unchanged.
        if (menuSegmentIds.size() > 0) {
            mViewSwitcherIndex = menuSegmentIds.get(0);
            currentSegmentId = menuSegmentIds.get(0);
        }
    }

    /**
     * The returned adapter reads the fields on each call, so the trend frame sees the current
     * record, code and trend list. Multi-trend data and description are always null.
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

    private void addSelfView(int i) {
        // 添加自选视图
        if (selfView == null) {
            selfView = new PbXhSelfView(mActivity);
            selfView.setOnItemClickListener(new PbXhSelfView.onSelfItemClickListenner() {

                @Override
                public void onItemClickListener(PbNameTableItem item, int id) {
                    // The tapped item is handed to selectOption.
                    selectOption(item);
                }
            });
        }
        if (i == 0) {
            viewFlipper.addView(selfView);
        }
    }

    private void bindZjViews() {
        labelTop = (TextView) mView.findViewById(R.id.pb_jy_zj_text1);
        labelBottom = (TextView) mView.findViewById(R.id.pb_jy_zj_text2);
        amountText = (TextView) mView.findViewById(R.id.pb_jy_zj_amount1);
        valueText1 = (TextView) mView.findViewById(R.id.pb_jy_zj_amount2);
        // Titles and values pair by index, giving two display slots.
        priceTexts = new TextView[]{labelTop, labelBottom,};
        zjAmountViews = new TextView[]{amountText, valueText1,};

    }

    /**
     * 读取底部资金信息数据
     */
    private void loadZjRecords() {
        zjRecords = new ArrayList<PbTradeZJRecord>();
        PbTradeData pbTradeData = PbJYDataManager.getInstance()
                .getCurrentTradeData();
        // With no current trade data, zjRecords stays empty and updateMoneyViews writes no slots.
        if (pbTradeData == null) {
            return;
        }
        if (pbTradeData.m_ZJDataList != null
                && pbTradeData.m_ZJDataList.size() > 0) {
            zjRecords.addAll(pbTradeData.m_ZJDataList);
        }
        else
        {
            // When the trade data holds no records, they are built from the spot config. "icount"
            // gives how many keys to read ("item1", "item2", ...). Each is a comma-separated line:
            // value 1 is the title, value 2 the primary field ID, value 3 the backup field ID.
            // Records go into the shared m_ZJDataList, so later calls take the first branch and
            // reuse them.
            JSONObject obj = PbTradeConfigJson.getInstance().getSpotMoneyWt();
            if (obj != null) {
                int count = PbSTD.StringToInt(obj.getAsString("icount"));
                for (int i = 0; i < count; i++) {
                    // i starts at 0 but keys start at 1: with icount 2, "item1" and "item2" are
                    // read.
                    String key = String.format("item%d", i + 1);
                    String str = obj.getAsString(key);
                    if (TextUtils.isEmpty(str)) {
                        continue;
                    }
                    String title = PbSTD.GetValue(str, 1, ',');
                    // Items with no title are skipped entirely.
                    if (title.isEmpty()) {
                        continue;
                    }
                    PbTradeZJRecord record = new PbTradeZJRecord();
                    record.mTitle = title;
                    String last = PbSTD.GetValue(str, 2, ',');
                    // A missing field ID keeps the record's default step value, and the record is
                    // still added.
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
            // If the config gives nothing, two default records are used so the panel still has
            // titles and field IDs.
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
        // Nothing on screen changes when no money data is held.
        if (holdStockData == null) {
            return;
        }
        JSONArray jsonArray = (JSONArray) holdStockData.get("data");
        if (jsonArray != null) {
            int size = jsonArray.size();
            for (int j = 0; j < size; j++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                // zjRecords must hold no more records than priceTexts and zjAmountViews have
                // slots, which is two. Every object in "data" rewrites the same slots, so the last
                // object is what stays shown.
                for (int i = 0; i < zjRecords.size(); i++) {
                    PbTradeZJRecord zjRecord = zjRecords.get(i);
                    priceTexts[i].setText(zjRecord.mTitle + ":");
                    // The primary field ID is read first, with the backup field ID as fallback. An
                    // empty result shows "--".
                    String value = PbTradeData.GetFieldValueStringWithBackup(zjRecord.mStepVaules[0], zjRecord.mStepVaules[1], jsonObject);
                    if (value == null || value.isEmpty()) {
                        zjAmountViews[i].setText("--");
                    } else {
                        zjAmountViews[i].setText(value);
                    }
                }
            }
        } else {
            // Without a "data" array only the two values are reset; titles keep their last text.
            amountText.setText("--");
            valueText1.setText("--");
        }
    }

    private char getMarketFlag() {
        // '1' only when defaultOrderMode is 9. Every other mode, including -1, gives '0'.
        return defaultOrderMode == 9 ? '1' : '0';
    }

    private String getTradePrice(char buysell) {
        if (currentStockRecord == null) {
            return "";
        }
        String price = "";
        // Without the over-price flag and with a mode set, the price is read straight from the
        // quote. Mode -1 falls through to the typed price. Modes 0 and 2 read the same two fields
        // with buy and sell swapped. Mode 1 uses one field for both sides, and any mode outside 0
        // to 4 gives the market-order text.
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
            // With the over-price flag on, only modes 0 to 2 produce a price, moved one priceStep
            // from the quote: buy passes false to getPriceByStep, sell passes true. An empty or
            // "----" quote returns "0", and any other mode leaves the result empty.
            if (chaoJiaActive) {
                if (defaultOrderMode == 0) {
                    if (buysell == '1') {
                        price = PbViewTools.getStringByFieldID(this.currentStockRecord, 72);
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
                // Reached only when defaultOrderMode is -1 and the over-price flag is off, so the
                // typed price is used as it stands.
                price = priceEdit.getText().toString();
            }
        }
        return price;
    }

}
