/*
 * Runs a screen for manually subscribing to newly issued stocks. Each time the screen resumes it
 * sends two list queries through PbJYDataManager. Their replies reach messageHandler, which fills
 * the new-issue list and the Shanghai and Shenzhen subscription balances. Tapping a row stores the
 * stock code and market in option, picks that market's default shareholder account, and fills
 * price and a maximum count capped by that market's balance. The count can then be changed with
 * the step buttons, the custom keypad or the fraction keys. Confirming the dialog sends
 * Request_XGSG built from option, selectedGdzh and the on-screen count and price.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbZqGdPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.trade.adapter.PbXgsgSgsgListViewAdapter;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeSgsgActivity extends PbBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener{
    protected char mMMLB;
    public ArrayList<Integer> mWTRequestCodeArray;

    public static final int PRICE_MODE_DSJ = 0;
    public static final int PRICE_MODE_ZXJ = 1;
    public static final int PRICE_MODE_GDJ = 2;
    public static final int ESTIMATE_MONEY_POP_SHOW_TIME = 3;

    public TextView mAddText, mReduceText;//用于显示增量

    /**
     * pageId and subPageId are both set to 802151 in initData and passed with every query and
     * subscription request, so replies can be matched to this page.
     */
    private int pageId = 0;
    private  int subPageId = 0;
    /**
     * Sized to 5 in initData; both query methods store their request result in slot 0.
     */
    private int[] requestCodes;
    private View backView; // 返回
    private TextView titleText; // 标题
    private TextView zdksText;// 最大可申
    private TextView gudongText; // 股东
    private TextView sggpText; // 申购股票
    private TextView sgjgText; // 申购价格
    private TextView shBalanceText; // 沪市限购可申购额
    private TextView szBalanceText; // 深市限购可申购额
    private EditText countEdit; // 申购数量

    private ListView listView;
    private Button confirmButton; // 申购按钮
    private Button resetButton;//重置按钮

    private RelativeLayout zhChooseLayout; // 账号选择框
    private PbZqGdPopWindow gdPopWindow; // 股东显示phoWindow
    private ArrayList<PbGdzhData> gdzhList; // 股东代码列表

    private RelativeLayout addLayout; // 申购数量增加按钮
    private RelativeLayout reduceLayout;

    /**
     * Amount added or removed by one tap on the plus or minus area. It defaults to 100 and is
     * overwritten from preferences in initCountStep.
     */
    private int defaultStep=100;//申购数量加减时，默认的单次加减量

    private JSONArray listData;
    private PbXgsgSgsgListViewAdapter xgsgAdapter;

    private PbAlertDialog confirmDialog;

    private PbZqOrderCountKeyBoard countKeyBoard;

    /**
     * Sent as the shareholder account in requestXGSG. It is set either by choosing from the
     * account popup or by tapping a list row.
     */
    private String selectedGdzh = ""; // 当前选中的股东账号
    /**
     * Capped maximum count of the last tapped row, as text. applyOrderMultiple divides this value
     * rather than the current edit text, so fraction keys always work from the full maximum.
     */
    private String lastCount = ""; // 最大可申数量，用于1/2 1/3 1/4 全申的计算

    /**
     * Holds the code and market of the last tapped row. It is read by requestXGSG, and
     * applyOrderMultiple uses its market to choose the rounding lot.
     */
    private SGOption option;
    /**
     * First Shanghai and first Shenzhen account found by initGdzhList; onItemClick assigns one of
     * them as the default account for the tapped stock's market.
     */
    private String shGdzh;
    private String szGdzh;
    /**
     * Per-market balances parsed from the 9118 reply. Until that reply arrives they stay 0, so
     * onItemClick caps any non-negative row count to 0.
     */
    private int shMaxCount = 0;
    private int szMaxCount = 0;

    class SGOption{
        String stockCode;
        String market;
    }

    @Override
    public void onPreCreated(){
        // setContentView must run before initView, because every findViewById there depends on
        // this layout. Theme colors are applied last, once all views exist.
        super.onPreCreated();

        setContentView(R.layout.pb_xg_sgsg_activity);

        initView();

        initData();

        initGdzhList();

        initViewColors();
    }

    /**
     * @说明 设置界面主题颜色
     */
    private void initViewColors() {
        // Each call looks up a view by resource id and applies a named theme color to its
        // background, text or hint.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_xgsg_sgsg, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_jy_type_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_xgsg_info_view, "c_4_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_sged, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_sh, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.xgsg_ha, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_sz, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.xgsg_sa, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.divider, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_xg_gg, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_1, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_2, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_3, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_4, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_gudong, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_zq_chose_gudong, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_sggp, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_zq_chose_sggp, "c_1_6");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this, R.id.tv_zq_chose_sggp, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_sgjg, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_zq_chose_sgjg, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_sgsl, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.zqupmin2, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.zqdownmin2, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.relative_all, "c_4_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_zdks,"c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_zq_chose_zdks, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_zdks_gu, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.biaozhu, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.view_xiahua, "c_4_14");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_day, "c_1_6");

    }

    public void  initData(){
        // mPagerId and mBaseHandler are inherited fields. They are set here to this page id and to
        // messageHandler, which a field initializer has already created.
        pageId = 802151;
        subPageId = 802151;
        mPagerId = 802151;

        mBaseHandler = messageHandler;
        requestCodes = new int[5];

        option = new SGOption();
    }


    @Override
    protected void onResume() {
        // Both queries run on every resume, so the list and balances are refreshed whenever the
        // user returns to this screen.
        super.onResume();
        queryXGED();
        queryXG();
    }

    /**
     * @说明 查询新股申购额度
     */
    public void queryXGED() {
        // Function 9118 is the number messageHandler treats as the purchase-limit reply, which
        // fills shMaxCount and szMaxCount.
        int nRet = PbJYDataManager.getInstance().Request_ListQuery(9118, pageId,subPageId,-1,null); //查询限购信息
        requestCodes[0] = nRet;
    }

    /**
     * @说明 查询新股信息
     */
    public void queryXG() {
        // Function 9112 is the number messageHandler treats as the new-issue list reply.
        int nRet = PbJYDataManager.getInstance().Request_ListQuery(9112, pageId,subPageId,-1,null); //查询新股列表
        requestCodes[0] = nRet;
    }

    /**
     * @说明 初始化界面控件
     */
    private void initView(){
        backView = findViewById(R.id.img_public_head_left_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        titleText = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleText.setText("手工申购");
        titleText.setVisibility(View.VISIBLE);

        shBalanceText = (TextView)findViewById(R.id.xgsg_ha);
        szBalanceText = (TextView)findViewById(R.id.xgsg_sa);

        gudongText = (TextView)findViewById(R.id.tv_zq_chose_gudong);
        zhChooseLayout = (RelativeLayout)findViewById(R.id.zq_zh_choose_lay);
        // A new popup is built on every tap over the current gdzhList. Picking an entry calls
        // selectGdzh with its position and then closes the popup.
        zhChooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gdPopWindow = new PbZqGdPopWindow(PbTradeSgsgActivity.this,
                        gdzhList, gudongText, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int pos, long id) {
                        // 选择股东账号
                        selectGdzh(pos);
                        if(gdPopWindow != null) {
                            gdPopWindow.dismiss();
                        }
                    }
                });
                gdPopWindow.showAsDropDown(gudongText, 0, 0);
            }
        });

        zdksText = (TextView)findViewById(R.id.tv_zq_chose_zdks);
        // Watching the maximum-count field drives whether the reset and subscribe buttons are
        // enabled, so they start disabled until a row fills that field.
        zdksText.addTextChangedListener(new SgTextWatcher(zdksText));
        resetButton = (Button)findViewById(R.id.sgsg_reset);
        confirmButton = (Button)findViewById(R.id.sgsg_sg);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        resetButton.setEnabled(false);
        resetButton.setOnClickListener(this);
        reduceLayout = (RelativeLayout)findViewById(R.id.zq_reduceamount);
        reduceLayout.setOnClickListener(this);
        addLayout = (RelativeLayout)findViewById(R.id.zq_addamount);
        addLayout.setOnClickListener(this);

        // 新股列表
        listView = (ListView)findViewById(R.id.pb_qh_trade_cj_listview);
        listView.setOnItemClickListener(this);
        listData = new JSONArray();
        // The adapter wraps listData itself, so messageHandler refreshes the list by clearing and
        // refilling this same array and calling notifyDataSetChanged.
        xgsgAdapter = new PbXgsgSgsgListViewAdapter(this, listData, messageHandler);
        listView.setAdapter(xgsgAdapter);

        sggpText = (TextView)findViewById(R.id.tv_zq_chose_sggp);
        sgjgText = (TextView)findViewById(R.id.tv_zq_chose_sgjg);
        countEdit= (EditText) findViewById(R.id.tv_zq_chose_sgsl);

        // Must run after countEdit is found above, because it attaches listeners to it.
        initCountEdit();

        mReduceText = (TextView) findViewById(R.id.zqdownmin2);//减号
        mAddText = (TextView) findViewById(R.id.zqupmin2);//加号

        initCountStep();

    }

    /**
     * @说明 数量输入框使用自定义数量键盘
     */
    private void initCountEdit() {
        countEdit.addTextChangedListener(new TradeTextWatcher(countEdit, null));//数量
        countEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Acts only on the finger lifting. The system input type is switched off and the
                // soft keyboard hidden so that only the custom count keypad edits the field.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    countEdit.setInputType(InputType.TYPE_NULL);
                    hideSoftInput(countEdit);

                    // The keypad is created once with itemsOnClick as its key handler. Later
                    // touches only reset it onto countEdit before showing it again at the bottom
                    // of the root layout.
                    if(countKeyBoard == null){
                        countKeyBoard = new PbZqOrderCountKeyBoard(PbTradeSgsgActivity.this, itemsOnClick,countEdit);
                        countKeyBoard.goneRadioGroup();
                    }else {
                        countKeyBoard.ResetKeyboard(countEdit);
                    }

                    countKeyBoard.setOutsideTouchable(true);
                    countKeyBoard.setFocusable(false);
                    countKeyBoard.showAtLocation((View) findViewById(R.id.ll_xgsg_sgsg), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally, for example to take focus.
                return false;
            }
        });
    }

    /**
     * @说明 读取申购数量加减的增量
     */
    private void initCountStep() {
        //增量初始化
        defaultStep=PbPreferenceEngine.getInstance().getInt("MySettingConfig","DefaultOrderCount_AddNum_ZQ", 100);
        // The same step value is shown on both the plus and minus labels, matching the amount
        // increaseCount and decreaseCount use.
        mAddText.setText(PbSTD.IntToString(defaultStep));
        mReduceText.setText(PbSTD.IntToString(defaultStep));
        int mRadioId = PbPreferenceEngine.getInstance().getInt("MySettingConfig","DefaultOrderCount_ZQ", 100);
    }

    private void hideSoftInput(EditText edittext) {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports itself active, with
        // HIDE_NOT_ALWAYS.
        if(imm.isActive()) {
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * @说明 初始化股东代码
     */
    private void initGdzhList(){
        // The list is recreated empty here, so the size check below always passes. Shanghai
        // accounts are added first, then Shenzhen ones. shGdzh and szGdzh end up as the first
        // account of each market, and stay null when a market has none.
        gdzhList = new ArrayList<PbGdzhData>();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null)
            return;
        ArrayList<String> shGdList = tradeData
                .GetStockGDZHFromMarket("SHSE-A");
        ArrayList<String> szGdList = tradeData
                .GetStockGDZHFromMarket("SZSE-A");
        if(gdzhList.size() <= 0){
            if(shGdList.size() > 0){
                for (int i=0;i<shGdList.size();i++){
                    //默认是第一个股东
                    gdzhList.add(new PbGdzhData("SHSE-A", shGdList.get(i)));
                    shGdzh = shGdList.get(0);
                }
            }
            if(szGdList.size() > 0){
                for (int i=0;i<szGdList.size();i++){
                    //默认是第一个股东
                    gdzhList.add(new PbGdzhData("SZSE-A", szGdList.get(i)));
                    szGdzh = szGdList.get(0);
                }
            }
        }
    }

    private void selectGdzh(int i) {
        // The label gets a 沪A- or 深A- prefix from the entry's market. An entry of any other market
        // gets an empty label, but its account is still selected.
        PbGdzhData gdzh = gdzhList.get(i);
        StringBuilder txt = new StringBuilder();
        if (gdzh.mTradeMarket == "SHSE-A") {
            txt.append("沪A-");
            txt.append(gdzh.mGdzh);
        }else if(gdzh.mTradeMarket == "SZSE-A"){
            txt.append("深A-");
            txt.append(gdzh.mGdzh);
        }
        selectedGdzh=gdzh.mGdzh;
        gudongText.setText(txt.toString());
    }


    /**
     * @说明 按钮点击监听
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.sgsg_reset) {
            resetForm();

        } else if (id == R.id.sgsg_sg) {
            showConfirmDialog();//申购功能
        } else if (id == R.id.zq_reduceamount) {
            decreaseCount();
        } else if (id == R.id.zq_addamount) {
            increaseCount();
        }
    }

    /**
     * 显示申购确认对话框
     */
    private void showConfirmDialog() {
        // One dialog instance is reused: an earlier one is dismissed, or the first is built. It is
        // then cleared and rebuilt with the same title and buttons, so repeated taps do not stack
        // dialogs.
        if(this.confirmDialog != null){
            this.confirmDialog.dismiss();
        }else{
            this.confirmDialog = new PbAlertDialog(this).builder();
        }
        this.confirmDialog.clear();
        this.confirmDialog.setTitle("申购确认").setCancelable(false).setCanceledOnTouchOutside(false).
                setPositiveButton("确认",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the confirm button sends the request; the cancel handler
                                // does nothing.
                                requestXGSG();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * 发送申购请求
     */
    public void requestXGSG(){
        // The quantity and price are sent exactly as the views show them. The code and market come
        // from option, set by the last row tap. The seat number is looked up for that market from
        // the current trade data.
        String qty = countEdit.getText().toString();
        String px = sgjgText.getText().toString();
        char px_type = '0';
        char timein_force = '0';
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(option.market);
        PbJYDataManager.getInstance().Request_XGSG(-1,pageId, subPageId, option.market, option.stockCode, px_type, timein_force, qty, px, selectedGdzh, xwh , 0, '0');
    }



    /**
     * 重置申购表单
     */
    private void resetForm() {
        // Clearing zdksText also disables both buttons through SgTextWatcher, until another row is
        // tapped.
        sggpText.setText("");
        sgjgText.setText("");
        countEdit.setText("");
        zdksText.setText("");
    }

    /**
     * 申购数量减
     */
    private void decreaseCount() {
        String strCount = countEdit.getText().toString();
        // An empty field is left unchanged. Otherwise the text is parsed as an int, or as a double
        // truncated to int when that fails. For example, with step 100, "150" becomes "50", and
        // "80" is clamped to "0" instead of going negative.
        if (strCount.length() > 0) {
            int count = 0;

            try {
                count = Integer.parseInt(strCount);
            } catch (Exception e1) {
                Double d = Double.parseDouble(strCount);
                count = d.intValue();
            }
            // A negative value is reset straight to 0 without applying the step.
            if(count < 0){
                countEdit.setText("0");
                return;
            }
            count = count - defaultStep;
            if (count < 0) {
                count = 0;
            }

            strCount = String.valueOf(count);
            countEdit.setText(strCount);
        }
    }

    /**
     * 申购数量加
     */
    private void increaseCount() {
        String strCount = countEdit.getText().toString();
        // Parsing matches decreaseCount. For example, with step 100, "250.7" fails int parsing,
        // truncates to 250 and becomes "350". No upper limit is applied here.
        if (strCount.length() > 0) {
            int count = 0;

            try {
                count = Integer.parseInt(strCount);
            } catch (Exception e1) {
                Double d = Double.parseDouble(strCount);
                count = d.intValue();
            }

            count += defaultStep;
            strCount = String.valueOf(count);
            countEdit.setText(strCount);
        }
    }

    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // preHandleMessage decides whether this message is processed at all. Only messages
            // with what 1000 and a non-null jData object are used after that.
            if(!preHandleMessage(msg)){
                return;
            }
            Bundle bundle = msg.getData();
            if(bundle == null){
                return;
            }
            int nFunctionNo = bundle.getInt("functionNO");

            if (msg.what == 1000) {
                JSONObject jObj = (JSONObject) bundle.getSerializable("jData");
                if (null == jObj) {
                    return;
                }

                // Key "1" holds the answer type and key "2" the message. A negative answer type is
                // shown in a one-button alert, and the reply is not processed further.
                String strAnswtype = jObj.getAsString("1");
                String strAnswMessage = jObj.getAsString("2");

                int nRet = PbSTD.StringToInt(strAnswtype);
                if (nRet < 0) {
                    PbAlertDialog confirmDialog = new PbAlertDialog(PbTradeSgsgActivity.this).builder();
                    confirmDialog.setMsg(strAnswMessage).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                    return;
                } else {
                    if(nFunctionNo==9112) {
                        // The list reply is deep-copied before its "data" array is added to
                        // listData. The adapter's contents therefore do not share objects with the
                        // reply.
                        JSONObject jo = PbTradeData.deepCopy(jObj);
                        JSONArray ja = (JSONArray) jo.get("data");
                        listData.clear();
                        listData.addAll(ja);
                        xgsgAdapter.notifyDataSetChanged();
                    }else if(nFunctionNo==9118){  //限购信息

                        JSONArray list = (JSONArray) jObj.get("data");
                        String shBalance = "";
                        String szBalance = "";
                        JSONObject object ;
                        // Each row's market is read from key "54" and its balance from key "559".
                        // A row marked SHSE-A updates the Shanghai values, and any other row,
                        // including one with no market, updates the Shenzhen values. If several
                        // rows map to the same market, the last one wins.
                        for (int i =0; i<list.size(); i++){
                            object = (JSONObject) list.get(i);

                            String string_market = object.getAsString("54");
                            if(string_market != null && string_market.equals("SHSE-A")){
                                //可申购额（沪）
                                shBalance  = object.getAsString("559");
                                shMaxCount = PbSTD.StringToInt(shBalance);
                            }else {
                                //可申购额（深）
                                szBalance = object.getAsString("559");
                                szMaxCount = PbSTD.StringToInt(szBalance);
                            }
                        }
                        //可申购额（沪）
                        shBalanceText.setText(shBalance);
                        //可申购额（深）
                        szBalanceText.setText(szBalance);
                    }

                }
            }
        }
    };
    /**
     * 数量输入框输入监听类
     */
    class TradeTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView        countView;

        public TradeTextWatcher(EditText editText, TextView countView) {
            this.editText = editText;
            this.countView = countView;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // After every edit the cursor is moved to the end, so keypad text appended by
            // itemsOnClick keeps the caret after the last digit.
            int length = editText.getText().length();
            editText.setSelection(length);
            // countView is null for the only watcher built here, so this branch has no effect on
            // countEdit.
            if (length == 0) {
                if (countView != null)
                    countView.setText("");
            }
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
     * 最大可申数量监听类，为空时重置和申购按钮不可用
     *
     */
    class SgTextWatcher implements TextWatcher{

        private TextView countText;

        public SgTextWatcher(TextView countText) {
            this.countText = countText;

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both buttons follow one rule: enabled exactly when the maximum-count field holds
            // text.
            int length = countText.getText().length();
            if(length == 0){
                confirmButton.setEnabled(false);
                resetButton.setEnabled(false);
            }else {
                confirmButton.setEnabled(true);
                resetButton.setEnabled(true);
            }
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
     * 自定义数量键盘的按键点击
     */
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            // Digit keys, from either the price or the count set, and the 00 key append their
            // button label to the current count text. For example, "12" followed by 00 gives
            // "1200".
            if ((id == R.id.btn_price_0) || (id == R.id.btn_price_1) || (id == R.id.btn_price_2)
                    || (id == R.id.btn_price_3) || (id == R.id.btn_price_4) || (id == R.id.btn_price_5)
                    || (id == R.id.btn_price_6) || (id == R.id.btn_price_7) || (id == R.id.btn_price_8)
                    || (id == R.id.btn_price_9) || (id == R.id.btn_count_1) || (id == R.id.btn_count_2)
                    || (id == R.id.btn_count_3) || (id == R.id.btn_count_4) || (id == R.id.btn_count_5)
                    || (id == R.id.btn_count_6) || (id == R.id.btn_count_7) || (id == R.id.btn_count_8)
                    || (id == R.id.btn_count_9) || (id == R.id.btn_count_0) || (id == R.id.btn_count_00)) {
                String number = ((Button) v).getText().toString();
                if (number != null) {
                    String strCount = countEdit.getText().toString() + number;
                    countEdit.setText(strCount);
                }

            } else if ((id == R.id.btn_count_clear)) {
                countEdit.setText("");
            } else if ((id == R.id.btn_count_del)) {
                // Delete removes only the last character, and does nothing on an empty field.
                if (countEdit.getText().length() > 0) {
                    String strCount = countEdit.getText().toString();
                    strCount = strCount.substring(0, strCount.length() - 1);
                    countEdit.setText(strCount);
                }
            }else if (id == R.id.btn_count_wc) {
                countKeyBoard.dismiss();
            }else if (id == R.id.btn_count_first) {
                applyOrderMultiple(4);
            }else if (id == R.id.btn_count_second) {
                applyOrderMultiple(3);
            }else if (id == R.id.btn_count_third) {
                applyOrderMultiple(2);
            }else if (id == R.id.btn_count_fourth) {
                applyOrderMultiple(1);
            }

        }
    };
    /**
     * 将最大可申数量除以给定值作为申购数量，深市向上取整到500的整数倍，沪市向上取整到1000的整数倍
     * @param nMultiple ： 除数
     */
    private void applyOrderMultiple(int nMultiple) {

        // The divided value comes from lastCount, not from the current edit text. It is rounded up
        // to a 500 lot for SZSE-A or a 1000 lot for SHSE-A. For example, lastCount 12345 with
        // divisor 2 gives 6172, which becomes 6500 for Shenzhen or 7000 for Shanghai. Any other
        // market, or none, leaves the field unchanged. A result of 0 is already a multiple, so it
        // shows "0".
        String countStr =  countEdit.getText().toString();
        if(countStr != null) {
            int count = PbSTD.StringToInt(lastCount);
            count = count / nMultiple;
            if (option.market != null) {
                if (option.market.equals("SZSE-A")) {
                    if (count % 500 != 0) {
                        //向上取整到500的整数倍
                        count = (count / 500 + 1) * 500;
                        countEdit.setText(String.valueOf(count));
                    } else {
                        countEdit.setText(String.valueOf(count));
                    }

                } else if (option.market.equals("SHSE-A")) {
                    if (count % 1000 != 0) {
                        //向上取整到1000的整数倍
                        count = (count / 1000 + 1) * 1000;
                        countEdit.setText(String.valueOf(count));
                    } else {
                        countEdit.setText(String.valueOf(count));
                    }
                }
            }

        }
    }


    /**
     * 每一项的点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Keys read from the row: "512" is the stock code, "562" the price, "563" the offered
        // count and "54" the market. Positions outside listData are ignored.
        if(listData != null && position < listData.size()){
            PbStockRecord stock = new PbStockRecord();
            JSONObject object = (JSONObject) listData.get(position);

            String stockCode = object.getAsString("512");
            String sgPrice = object.getAsString("562");
            String sgCount = object.getAsString("563");

            option.stockCode = object.getAsString("512");
            option.market    = object.getAsString("54");

            // The offered count is capped by that market's balance. For example, a Shenzhen row
            // offering 10000 with szMaxCount 6000 gives 6000. A market other than SZSE-A or SHSE-A
            // keeps the offered count, and the account is left as it was.
            int count = PbSTD.StringToInt(sgCount);//根据不同的市场计算可申购数量
            if(option.market.equals("SZSE-A")){

                gudongText.setText("深A-"+szGdzh);
                selectedGdzh=szGdzh;
                if(count >= szMaxCount){//不超过深市可申购额
                    count = szMaxCount;
                }
            }else if(option.market.equals("SHSE-A")){

                gudongText.setText("沪A-"+shGdzh);
                selectedGdzh=shGdzh;
                if(count >= shMaxCount){//不超过沪市可申购额
                    count = shMaxCount;
                }
            }
            sggpText.setText(option.stockCode);
            sgjgText.setText(sgPrice);
            // lastCount and the maximum field are set together. Filling zdksText enables the
            // buttons, and lastCount becomes the base for later fraction keys.
            lastCount = String.valueOf(count);
            zdksText.setText(lastCount);
            countEdit.setText(String.valueOf(count));

        }
    }

    /**
     * The class registers as a radio-group listener, but this callback does nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }
}
