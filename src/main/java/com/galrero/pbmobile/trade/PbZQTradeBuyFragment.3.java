package com.galrero.pbmobile.trade;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbViewFlipper;
import com.galrero.pbmobile.customui.PbZqCCView;
import com.galrero.pbmobile.customui.PbZqGdPopWindow;
import com.galrero.pbmobile.customui.PbZqTrendFiveView;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import java.util.ArrayList;
import net.minidev.json.JSONObject;

/**
 * 委托买入交易界面
 */
public class PbZQTradeBuyFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, PbAutoRefreshHqWithNetworkInter {

    private View buyPanelView;          //价格类型选择
    private View mSellPanel;            //降价按钮
    private View addPriceBtn;           //加价按钮
    private View holdPanelView;         //减少数量
    private View addAmountBtn;          //增加数量
    private TextView priceTypeText;     //价格类型
    private TextView availableFundsText, hintText;
    private TextView availableText, downMinText2;

    private EditText priceEdit, countEdit;
    private Button buyButton;
    protected Button mBtnBuySell;

    private EditText etProtectPrice;

    private LinearLayout mBondsLayout;

    private TextView buyLimitText, mTvKmslSell;

    private RadioButton ccRadio, kcRadio;
    private RadioButton rzRqModeButton1, rzRqModeButton2;
    private RadioGroup priceModeGroup;
    private RadioButton priceModeDsjButton;

    //信用. 融资融券相关按钮
    private RadioButton ptmrRadio, rzmrRadio, mqhqRadio, ptmcRadio, rqmcRadio, mqhkRadio;

    private PbStockDigitKeyBoard digitKeyBoard;

    private TextView mTvTickSizeBottom, downMinXjText;

    private View reducePriceXjBtn, addPriceXjBtn, modeSwitchView;

    private LinearLayout firstLinearLayout, layoutRight;

    private TextView stockNameText;
    private ImageView countPickImage;
    private PbAutoScaleTextView bidPriceText2, askPriceText2, buyPriceText, amountView, dtPriceText;
    private TextView dateText, changeText, buyPriceLabel, amountLabel, closeText;

    private TextView bidPriceText, askPriceText, availableFundsText2, askCountText;
    private TextView[] assetLabelTexts;
    private TextView[] askPriceTexts;

    TextView labelText;
    TextView valueText;

    PbViewFlipper viewFlipper;
    private PbZqTrendFiveView trendFiveView;
    private PbZqCCView ccView;

    /**
     * Watches the price field and recalculates the available amount from the current count
     * whenever the price really changes. It does nothing while the field is empty or no stock is
     * selected.
     */
    class ZQPriceTextWatcher implements TextWatcher {
        private EditText priceEdit, countEdit;
        private String previousText;

        public ZQPriceTextWatcher(EditText edit, EditText edit1) {
            priceEdit = edit;
            countEdit = edit1;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = String.valueOf(s);
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {

            // Moves the caret to the end after each edit, so typed digits always append. This also
            // runs for an empty field, where the selection becomes 0.
            int count = priceEdit.getText().length();
            priceEdit.setSelection(count);
            // An emptied field skips the recalculation, so the available amount keeps its last
            // value.
            if (count > 0) {
                // Without a selected stock there is nothing to price against, so the watcher stops
                // here.
                if(stockRecord == null){
                    return;
                }
                // Recalculates only when the trimmed price differs, ignoring case, from the text
                // captured before the edit. An edit that leaves the same text does not trigger a
                // new amount calculation.
                if (!priceEdit.getText().toString().trim().equalsIgnoreCase(previousText)) {
                    int amoutInt = PbSTD.StringToInt(countEdit.getText().toString().trim());
                    updateAvailableByCount(amoutInt);
                }
            }
        }
    }

    /**
     * Watches the count field and recalculates the available amount on every non-empty change.
     * Unlike the price watcher, it does not compare with the previous text.
     */
    class ZQAmountTextWatcher implements TextWatcher {
        private EditText countEdit;
        private String previousText;

        public ZQAmountTextWatcher(EditText edit) {
            countEdit = edit;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = String.valueOf(s);
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {

            int count = countEdit.getText().length();
            countEdit.setSelection(count);
            if (count > 0) {
                if(stockRecord == null){
                    return;
                }
                int amoutInt = PbSTD.StringToInt(countEdit.getText().toString().trim());
                updateAvailableByCount(amoutInt);
            }
        }
    }

    /**
     * Builds the dialog once and reuses it. If it is already on screen, only the message is
     * replaced, so a newer message overwrites the older one instead of stacking a second dialog.
     * It cannot be dismissed by back or outside touch.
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

    private RelativeLayout inputLayout;
    private Button searchCancelBtn;
    private PbAutoCompleteTextView codeAutoComplete;

    protected View mView;

    private int currentPageId;

    private RelativeLayout mRootLayout;
    private TextView gudongText;
    private PbZqGdPopWindow gdPopWindow;
    private ArrayList<PbGdzhData> gdzhList;

    /**
     * 0 means the trend view is in the flipper, 1 means the position view.
     */
    private int currentViewIndex = 0;
    private boolean initialized = false;

    /**
     * Chooses which right-hand page initView shows first: 0 for the trend view, anything else for
     * the position view.
     */
    public int mViewSwitcherIndex = 0;

    private PbAlertDialog alertDialog;

    @Override
    public void onHQDataAllReturn(final int pageId, final int market, final int stockType, final int reqFields, final int sort, final int start,
                                  final long sid, final int sortMode, final int realCount, JSONObject jsonObj){
        // When messageHandler is null nothing is posted, and the data is dropped.
        if (null != messageHandler) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

    }
    @Override
    public void onHQDataPush(final int market, final int stockType, final int reqFields, final int prevReqFields, JSONObject jsonObj){
        // When messageHandler is null nothing is posted, and the pushed data is dropped.
        if (null != messageHandler) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }
    /**
     * Inflates the buy layout and wires every control. The order matters: fields must be assigned
     * before the helpers that use them run, the first right-hand page is added before gestures are
     * set up, and theming runs at the end.
     */
    @Override
    public View initView() {
        LayoutInflater li = mActivity.getLayoutInflater();
        mView = li.inflate(R.layout.pb_jy_zq_buy_frag, null);

        gudongText = (TextView) mView.findViewById(R.id.tv_zq_chose_gudong);
        mRootLayout = (RelativeLayout) mView.findViewById(R.id.zq_zh_choose_lay);
        mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every click from the account list as it is at that
                // moment. Choosing an item applies that list index as the account and then closes
                // the popup.
                gdPopWindow = new PbZqGdPopWindow(mActivity, gdzhList, gudongText, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes the same list the popup was built from.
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
                // Cancelling hides the search input and closes the digit keyboard if one was
                // created.
                setLayoutVisible(false);
                if (digitKeyBoard != null){
                    digitKeyBoard.dismiss();
                }
            }
        });
        // The search input starts hidden and only appears when something shows it explicitly.
        setLayoutVisible(false);

        initView2();

        stockNameText = (TextView) mView.findViewById(R.id.zq_jy_tv_stock_name);
        countPickImage = (ImageView) mView.findViewById(R.id.zq_jy_iv_hq_detail);
        countPickImage.setOnClickListener(this);
        updateStatisticsMonitor();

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

        // Each inflate attaches fresh watchers to the new edit fields. The price watcher also
        // reads the count field.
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

        // Called only after the protect-price field and its plus, minus and mode controls are
        // assigned.
        updateBondsLayoutVisibility();

        buyLimitText = (TextView) mView.findViewById(R.id.jy_max_buy_amount);
        mTvKmslSell = (TextView) mView.findViewById(R.id.jy_max_sell_amount);

        // The single buy/sell button is shared, and initBuySellBtnView below sets it up after the
        // credit trade radios are found.
        mBtnBuySell = (Button) mView.findViewById(R.id.btn_jy_zq_buy_sell);
        mBtnBuySell.setOnClickListener(this);

        //信用. 融资融券相关按钮
        ptmrRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_ptmr_radio);
        rzmrRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_rzmr_radio);
        mqhqRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_mqhq_radio);
        ptmcRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_ptmc_radio);
        rqmcRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_rqmc_radio);
        mqhkRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_mqhk_radio);

        initBuySellBtnView();

        buyButton = (Button) mView.findViewById(R.id.btn_jy_zq_reset);
        buyButton.setOnClickListener(this);

        /*
         * 右侧价量界面注册监听
         */
        priceModeGroup = (RadioGroup) mView.findViewById(R.id.pb_zq_xd_viewchoose);
        priceModeGroup.setOnCheckedChangeListener(this);
        priceModeDsjButton = (RadioButton) mView.findViewById(R.id.pb_zq_wd_radio);
        ccRadio = (RadioButton) mView.findViewById(R.id.pb_zq_cc_radio);
        kcRadio = (RadioButton) mView.findViewById(R.id.pb_zq_kc_radio);
        rzRqModeButton1 = (RadioButton) mView.findViewById(R.id.pb_zq_zs_radio);
        rzRqModeButton2 = (RadioButton) mView.findViewById(R.id.pb_zq_zx_radio);

        viewFlipper = (PbViewFlipper) mView.findViewById(R.id.pb_zq_xd_flipper);
        // Long-clickable makes the flipper claim the touch stream, so onTouch keeps receiving the
        // moves a swipe gesture needs.
        viewFlipper.setOnTouchListener(this);
        viewFlipper.setLongClickable(true);

        bidPriceText = (TextView) mView.findViewById(R.id.pb_jy_zq_zzc);
        askPriceText = (TextView) mView.findViewById(R.id.pb_jy_zq_zzc_amount);
        availableFundsText2 = (TextView) mView.findViewById(R.id.pb_jy_zq_ky);
        askCountText = (TextView) mView.findViewById(R.id.pb_jy_zq_ky_amount);

        // Parallel arrays: entry i of assetLabelTexts is the label for entry i of askPriceTexts,
        // so zzc pairs with zzc_amount and ky pairs with ky_amount. Reordering one array without
        // the other mismatches labels and values.
        assetLabelTexts = new TextView[]{bidPriceText, availableFundsText2};
        askPriceTexts = new TextView[]{askPriceText, askCountText};

        // The base class handler and this fragment's handler are the same object, so both post to
        // the same queue.
        mBaseHandler = messageHandler;

        // Index 0 shows the five-level trend view with its radio checked and sets currentViewIndex
        // to 0. Any other value shows the position view and sets currentViewIndex to 1. The
        // flipper gets exactly one child here.
        if (mViewSwitcherIndex == 0) {
            // The group listener is already registered above, so checking this button here also
            // goes through onCheckedChanged.
            priceModeDsjButton.setChecked(true);
            // The page views are created only once and reused if the fragment view is inflated
            // again.
            if (trendFiveView == null) {
                trendFiveView = new PbZqTrendFiveView(mActivity, messageHandler);
            }
            currentViewIndex = 0;
            viewFlipper.addView(trendFiveView);
        } else {
            ccRadio.setChecked(true);
            if (ccView == null) {
                ccView = new PbZqCCView(mActivity, messageHandler);
            }
            currentViewIndex = 1;
            viewFlipper.addView(ccView);
        }

        initInputListeners();
        loadDefaultOrderMode();
        initNetWorkStateLayout();
        // The detector is created after the flipper and its first page exist, because swipes on
        // the flipper are routed to it.
        gestureDetector = new GestureDetector(mActivity, new PbZqGestureListener());
        // Set only after every widget and listener above is assigned, so code that checks this
        // flag sees a complete view.
        initialized = true;
        // Theme colours are applied last, after all the views they target have been looked up.
        getReconnectStateText();
        return mView;
    }

    // 网络状态View的初始化
    protected void initNetWorkStateLayout() {
        // These fields are inherited, and the connection-state display depends on them being set
        // here.
        mConnectStateLayout = (RelativeLayout) mView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mView.findViewById(R.id.tv_hq_connect_state);
    }


    private GestureDetector gestureDetector;

    // 按当前主题设置各控件的颜色和背景
    private void getReconnectStateText(){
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

}
