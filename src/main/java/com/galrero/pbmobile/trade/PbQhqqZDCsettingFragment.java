/*
 * Runs the option self-hedge screen as a fragment with two tabs, switched by a radio group. The
 * setting tab takes a contract, a quantity and a hedge type, submits a self-hedge order, and shows
 * the account's holdings underneath. The query tab lists submitted hedge orders, and a row can be
 * cancelled. Contract entry uses custom letter and digit keyboards that feed an auto-complete
 * drop-down, and a tap on a hold row or a single search hit fills the same fields. Orders (6119),
 * queries (6125) and cancels (6120) go out through the trade data manager or trade service. Their
 * replies come back through one handler and are matched against the request numbers kept in
 * requestNos. initView must run first, because the resume, push and message paths all use the
 * views and fields it creates.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbNewStockDigitKeyBoard;
import com.galrero.pbmobile.search.PbZdcQuickSearchActivity;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.pbmobile.trade.adapter.PbQHQQZdcCDListViewAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhZdcCCView;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权自对冲设置界面
 */
public class PbQhqqZDCsettingFragment extends PbBaseFragment implements RadioGroup.OnCheckedChangeListener{

    /**
     * Root of the inflated layout; every view lookup and every keyboard anchor on this page is
     * resolved from it, so setupViews must assign it before any other view work.
     */
    private View rootView;
    /**
     * Hedge-type drop-down; showTypePopup builds a new one on each tap of the type field, and a
     * row tap in AccountTypeAdapter dismisses it.
     */
    private PopupWindow typePopup;
    /**
     * Shared dialog reused for the order and the cancel confirmations; each use dismisses and
     * clears it before new content is set, so old buttons and text never carry over.
     */
    private PbAlertDialog alertDialog;
    /**
     * Loading dialog shown while an order or cancel waits for its reply; dissmissProgress sets it
     * to null, so the next showProgress builds a fresh one on the current activity.
     */
    private Dialog progressDialog;

    /**
     * Trade module object looked up in initParams; this page uses it only to send cancel requests.
     */
    private PbTradeRequestService tradeService;

    private RadioGroup tabGroup;
    private LinearLayout contentLayout;
    /**
     * Only one of these two is visible at a time: initTradeViews shows the setting layout,
     * initZdcCdList hides the query layout, and switchTab swaps them together with viewMode.
     */
    View settingLayout, queryLayout;//自对冲设置界面，自对冲查询界面
    ViewFlipper viewFlipper;    //持仓列表界面
    /**
     * Created once and moved into the flipper on each initView; it gets the handler, so a tap on
     * one of its rows arrives as message 100000.
     */
    PbQhZdcCCView holdListView;

    EditText quantityInput;//委托数量
    private PbAutoCompleteTextView optionInput;//期权输入控件
    TextView typeInput;//自对冲类型
    View typeChooseLayout;//自对冲类型选择控件所在布局
    ListView popupListView;//选择类型弹出框列表
    Button submitButton;

    private ListView zdcCdListView;//自对冲冲单查询列表
    private PbQHQQZdcCDListViewAdapter zdcCdAdapter;

    private PbNewStockDigitKeyBoard digitKeyBoard;//数字键盘
    private PbNewQHStockZMKeyBoard letterKeyBoard;//字母键盘
    private ImageView clearButton;

    /**
     * optionCode and tradeMarket are set together by a hold-row tap or by updateCurrentOption;
     * submitOrder shows optionCode in its confirmation dialog.
     */
    String optionCode;//期权代码
    String tradeMarket;//交易市别
    /**
     * Index into both ZDC_TYPE_NAME and ZDC_TYPE, changed only by a row tap in AccountTypeAdapter.
     * The handler's case 100011 declares a local of the same name, and that local does not touch
     * this field.
     */
    int typeIndex = 0;//自对冲类型
    /**
     * Last chosen contract; the clear button resets it, and so does the text watcher when the
     * chosen code is edited.
     */
    private PbCodeInfo currentOption;
    /**
     * Quote record of the contract to trade. submitOrder does nothing while it is null, so only a
     * successful quote lookup makes the submit button act.
     */
    private PbStockRecord stockRecord;
    /**
     * Tab ids stored in viewMode; the handler and the push callbacks check it, so holdings refresh
     * only on the setting tab and the query list updates only on the query tab.
     */
    public static final int VIEW_ZDC = 0, VIEW_ZDC_CD = 1;
    /**
     * ZDC_TYPE_NAME and ZDC_TYPE are parallel arrays: the name at an index is shown to the user
     * and the code at the same index is sent as field "981". For example, index 1 shows the second
     * name and sends "3".
     */
    public static final String ZDC_TYPE_QQ = "1", ZDC_TYPE_QH = "3";
    public static final String[] ZDC_TYPE_NAME = new String[]{"期权自对冲", "期货自对冲"};
    public static final String[] ZDC_TYPE = new String[]{ZDC_TYPE_QQ, ZDC_TYPE_QH};
    private int viewMode = VIEW_ZDC;

    /**
     * Both lists are handed to PbFastSearchAdapter. Drop-down positions and message 100003 index
     * into mSearchResultList, while mSearchStockList is the pool of tradable contracts built by
     * initSearchStockList.
     */
    public ArrayList<PbStockSearchDataItem> mSearchResultList;
    public ArrayList<PbStockSearchDataItem> mSearchStockList;

    /**
     * holdSource is the trade data's own hold object. holdData is a copy whose top level and row
     * objects are cloned, and detailHoldListJustMSSL edits that copy, so row removals and
     * overwrites never reach the source.
     */
    private JSONObject holdSource;//持仓
    private JSONObject holdData; //整理后的持仓数据

    //{6119自对冲委托，6125冲单查询，6120撤单}
    private int[] requestNos;
    /**
     * Holds at most one pending timeout; showProgress cancels the earlier timer before it
     * schedules a new one.
     */
    private Timer timeoutTimer = null;
    /**
     * showProgress sets this to false, and the matching 6119 or 6120 reply sets it to true; the
     * timeout checks it to decide whether to report a missing reply.
     */
    private boolean responded;
    /**
     * Rows from the last successful 6125 reply; they are bound to zdcCdAdapter and indexed by arg1
     * of message 100011.
     */
    private JSONArray zdcCdData;//自动冲冲单数据

    @Override
    protected String getStatisticsTitle()
    {
        // Title string resource that identifies this page to the base class's statistics.
        return getString(R.string.IDS_STATISTICS_ZDC_SETTING);
    }

    @Override
    public void onHQQuotationPushResult(final ArrayList<PbCodeInfo> codeList, int reservId, int topic, int submode, JSONObject data)
    {
        // A push without a code list is ignored, because the hold view needs the changed codes to
        // repaint.
        if(codeList == null){
            return;
        }
        if(handler != null){
            // The repaint is posted through handler and passes the changed codes with isNeedSort
            // false, which redraws holdData without rebuilding it. Nothing happens while the query
            // tab is shown.
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    if(viewMode == VIEW_ZDC){
                        updateHoldList(false, codeList);
                    }
                }
            });
        }
    }

    /**
     * This page takes no action on trend, K-line or detail results, or on onHQReChaoDataResult;
     * only quote pushes and data pushes change it.
     */
    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> codeList, int reservId)
    {

    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> codeList, int reservId)
    {

    }

    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> codeList, int reservId)
    {

    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeList, int reqNo)
    {

    }

    @Override
    public void onHQDataPush(final int hOwner, int reservId, final int topic, int submode, JSONObject jsonResult)
    {
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    // A push with topic 17 rebuilds the holdings and renews the quote
                    // subscription, but only on the setting tab; other topics are ignored.
                    if(topic == 17 && viewMode == VIEW_ZDC){
                        updateHoldList(true, null);
                    }
                }
            });
        }
    }

    /**
     * Bulk data returns are not used by this page.
     */
    @Override
    public void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject data)
    {

    }

    /**
     * Turns a single search hit into the global current option and loads it the same way as a
     * drop-down pick. AutoCompleteTextView only filters once the text is as long as the threshold,
     * so a threshold of 100 keeps the drop-down from reopening when updateCurrentOption writes the
     * code back.
     */
    public void procAutoSetSearchResult(PbStockSearchDataItem searchItem)
    {
        PbCodeInfo codeInfo = new PbCodeInfo();
        codeInfo.ContractID = searchItem.code;
        codeInfo.MarketID = searchItem.market;
        codeInfo.GroupOffset = searchItem.groupOffset;
        codeInfo.ContractName = searchItem.name;

        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        optionInput.setThreshold(100);
        updateCurrentOption();
        dismissKeyBoards();
    }

    /**
     * Central handler for trade replies, list taps and search results, and preHandleMessage may
     * consume a message before the switch. Every branch needs current trade data. A message from
     * module 90002 is dropped unless its reservId equals that trade data's cid.
     */
    private PbHandler handler = new PbHandler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }
            Bundle bundle = msg.getData();
            int nModuleID = bundle.getInt("moduleId");
            int nRelevantID = bundle.getInt("reservId");
            int nReqID = bundle.getInt("requestNO");
            int nFunctionNO = bundle.getInt("functionNO");
            JSONObject dataObj = (JSONObject) bundle.getSerializable("jData");
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if(tradeData == null){
                return;
            }
            if (nModuleID == 90002 && nRelevantID != tradeData.cid)
            {
                return;
            }

            switch (msg.what)
            {
                // Trade replies: field "1" is parsed as an error number, and a negative value
                // means failure, with field "2" as the text to show. A function number is acted on
                // only when the request number equals the one stored when that request was sent.
                case 1000:
                    if(dataObj != null){
                        int errorID = PbSTD.StringToInt(dataObj.getAsString("1"));
                        // Order reply: progress is cleared and responded is set, so the pending
                        // timeout posts no failure. A successful order shows no dialog.
                        if(requestNos[0] == nReqID && nFunctionNO == 6119){
                            responded = true;
                            dissmissProgress();
                            if(errorID < 0){
                                String errorMsg = (String) dataObj.get("2");
                                PbAlertDialog alertDialog = new PbAlertDialog(mActivity).builder()
                                        .setTitle("提示")
                                        .setMsg(errorMsg)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        });
                                alertDialog.show();
                            }
                        } else if(requestNos[1] == nReqID && nFunctionNO == 6125){//冲单
                            if(errorID < 0){
                                String errorMsg = (String) dataObj.get("2");
                                PbAlertDialog alertDialog = new PbAlertDialog(mActivity).builder()
                                        .setTitle("提示")
                                        .setMsg(errorMsg)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        });
                                alertDialog.show();
                            }else{
                                zdcCdData = (JSONArray) dataObj.get("data");
                                updateZdcCDList();
                            }
                        } else if (requestNos[2] == nReqID && nFunctionNO == 6120){
                            responded = true;
                            dissmissProgress();
                            if(errorID < 0){
                                String errorMsg = (String) dataObj.get("2");
                                PbAlertDialog alertDialog = new PbAlertDialog(mActivity).builder()
                                        .setTitle("提示")
                                        .setMsg(errorMsg)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        });
                                alertDialog.show();
                            }else{
                                if(viewMode == VIEW_ZDC_CD){
                                    requestZdcCdList();
                                }
                            }
                        }
                    }
                    break;

                // Row tap forwarded by the query list adapter; arg1 is the row index into
                // zdcCdData.
                case 100011://冲单列表点击
                    int typeIndex = msg.arg1;
                    confirmCancelOrder(typeIndex);
                    break;
                // Row tap forwarded by the hold view; arg1 is the row index into holdData's data
                // array.
                case 100000://持仓列表点击
                    int selectIndex = msg.arg1;
                    selectHoldItem(selectIndex);
                    break;
                case 100003://搜索结果返回
                    // Selects automatically only when exactly one result remains and the typed
                    // text equals that result's name, extcode, code, quanPin or jianpin, ignoring
                    // case. Typing the full code of the single hit selects it; a shorter prefix
                    // does not.
                    if(mSearchResultList.size() == 1){
                        PbStockSearchDataItem item = mSearchResultList.get(0);
                        String text = optionInput.getText().toString();
                        if (text.equalsIgnoreCase(item.name)
                                || text.equalsIgnoreCase(item.extcode)
                                || text.equalsIgnoreCase(item.code)
                                || text.equalsIgnoreCase(item.quanPin)
                                || text.equalsIgnoreCase(item.jianpin))
                            procAutoSetSearchResult(item);
                    }
                    break;
                case 1002:
                    // Trade data change notices: each function number listed here rebuilds the
                    // holdings, and the rebuild runs only on the setting tab.
                    switch (nFunctionNO){
                        case 56005:
                        case 56006:
                        case 56103:
                        case 56014:
                        case 56019:
                        {
                            if (viewMode == VIEW_ZDC)
                            {
                                updateHoldList(true, null);
                            }
                        }
                        break;
                        case 56004:// 资产
                        {
                            // For 56004, only the values 1, 3, 5 and 7 in field "223" trigger the
                            // rebuild; any other value leaves the list unchanged.
                            int result = PbSTD.StringToInt(dataObj.getAsString("223"));
                            if ((result == 1) || (result == 3)
                                    || (result == 7)
                            ) {
                                if (viewMode == VIEW_ZDC)
                                {
                                    updateHoldList(true, null);
                                }
                            } else if (result == 5) {
                                if (viewMode == VIEW_ZDC) {
                                    updateHoldList(true, null);
                                }
                            }
                        }
                        break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Fills the contract box from a tapped hold row. The row's trade market and code are converted
     * to a quote market and code. stockRecord, optionCode and tradeMarket are replaced only if a
     * quote record is found, so an unknown contract leaves the earlier choice in place. An index
     * past the end of the rows is ignored.
     */
    private void selectHoldItem(int selectIndex)
    {
        JSONArray array = (JSONArray) holdData.get("data");
        if(array != null){
            if(selectIndex > array.size() - 1){
                return;
            }
            JSONObject itemObj = (JSONObject) array.get(selectIndex);
            String optionCode = itemObj.getAsString("63");
            String tradeMarket = itemObj.getAsString("54");
            String tradeCode = itemObj.getAsString("137");
            float value = PbSTD.StringToValue(itemObj.getAsString("112"));
            int bsFlag = 1;
            if(value > 0){
                bsFlag = 1;
            } else if(value == 0){
                bsFlag = 0;
            } else{
                bsFlag = -1;
            }

            boolean needCheckPingjin = PbTradeData.IsTradeMarketSupportPingJin(tradeMarket);
            if(needCheckPingjin){
                String pingjinFlag = itemObj.getAsString("742");
                if(pingjinFlag != null && !pingjinFlag.isEmpty()){
                    char flag = pingjinFlag.charAt(0);
                }
            }
            //请求行情数据
            StringBuffer stringBuffer = new StringBuffer();
            // Writes the quote code into stringBuffer and returns the quote market, which is
            // narrowed to short for the lookup.
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, optionCode, stringBuffer, null);
            PbStockRecord stockRecord = new PbStockRecord();
            boolean result = getQHStockHQData(stockRecord, (short)hqMarket, stringBuffer.toString(), false);
            if(result){
                // stockRecord is replaced before setText, so OptionTextWatcher compares the
                // outgoing text against the new record.
                this.stockRecord = stockRecord;
                optionInput.setText(optionCode);
                this.optionCode = optionCode;
                this.tradeMarket = tradeMarket;
            }
        }

    }

    /**
     * Asks for confirmation before cancelling a query row. Nothing happens if the index is outside
     * zdcCdData or the row's "7024" value is not "1", ignoring case. The row object is captured,
     * so the confirm button sends the row that was tapped even if the list refreshes while the
     * dialog is open.
     */
    private void confirmCancelOrder(int selectIndex)
    {
        if((zdcCdData != null) && (selectIndex < zdcCdData.size())){
            final JSONObject item = (JSONObject) zdcCdData.get(selectIndex);
            String canCancel = item.getAsString("7024");//能否撤单
            if("1".equalsIgnoreCase(canCancel)){
                //可撤单
                if (alertDialog != null)
                {
                    alertDialog.dismiss();
                } else
                {
                    alertDialog = new PbAlertDialog(mActivity).builder();
                }
                alertDialog.clear();
                alertDialog.setMsg("是否确定要进行撤单？")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定",
                                new View.OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {
                                        sendCancelRequest(item);
                                    }
                                })
                        .setNegativeButton("取消",
                                new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                        .show();
            }
        }
    }

    /**
     * Fills stockRecord from the quote data manager and returns the result of getHQData. A null
     * record, market 0, or a null or empty code returns false without any lookup.
     */
    public boolean getQHStockHQData(PbStockRecord stockRecord, short marketid, String code, boolean isNeedOrder)
    {
        if(stockRecord == null){
            return false;
        }
        if(marketid == 0){
            return false;
        }
        if(code == null || code.isEmpty()){
            return false;
        }

        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(marketid, code);
        if(item != null && (item.MarketID != 0) && (item.ContractID != null) && (!item.ContractID.isEmpty())){
            PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag);
        }
        return PbHQDataManager.getInstance().getHQData(stockRecord, marketid, code, 0);
    }

    @Override
    public View initView()
    {
        // Order matters: initParams sets up the handler routing, lists and request slots that the
        // widgets in setupViews use, and applyThemeColors needs the views that setupViews
        // inflated.
        initParams();
        setupViews();
        applyThemeColors();
        return rootView;
    }

    private void initParams() {
        // Looks up the trade module by name; its object is then cast to the trade service used for
        // cancels.
        PbModuleObject moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        tradeService = (PbTradeRequestService) moduleObject.mModuleObj;

        // Page id 802311 serves as both owner and receiver for trade and quote requests.
        // mBaseHandler routes base-class messages to this page's handler.
        mPagerId = 802311;
        mOwner = mPagerId;
        mReceiver = mPagerId;
        mBaseHandler = handler;
        alertDialog = new PbAlertDialog(mActivity).builder();
        holdSource = new JSONObject();
        holdData = new JSONObject();
        // Slot 0 holds the last 6119 request number, slot 1 the last 6125, and slot 2 the last
        // 6120. A reply is handled only when it matches its slot, so a reply to an earlier request
        // of the same kind is ignored.
        requestNos = new int[3];
        mSearchResultList = new ArrayList<>();
        mSearchStockList = new ArrayList<>();
    }

    /**
     * Builds the fixed pool of contracts the fast search offers. A quote-side search item is kept
     * only if PbDataTools classes it as an option and the current account lists the same code as
     * tradable in the same trade market. Without trade data, an interrupted fetch or an empty
     * list, the pool stays as it was.
     */
    public void initSearchStockList()
    {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        int hqCodeSize = 0;
        int tradeCodeSize = 0;
        ArrayList<PbStockSearchDataItem> codeList = null;
        try {
            codeList = PbGlobalData.getInstance().getSearchCodeArray();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ArrayList<PbTradeDataItem> tradeCodeList = tradeData.getCanTradeOptionList();
        if(tradeCodeList != null && !tradeCodeList.isEmpty()
                && codeList != null && !codeList.isEmpty()){
            hqCodeSize = codeList.size();
            tradeCodeSize = tradeCodeList.size();
            // Keys are lower-cased quote codes so matching ignores case; if two tradable entries
            // share a code, the later entry's trade market wins.
            HashMap<String, String> tradeMap = new HashMap<>();
            for(PbTradeDataItem item : tradeCodeList){
                String code = item.hqCode;
                tradeMap.put(code.toLowerCase(), item.tradeMarket);
            }
            for(int i=0; i<hqCodeSize; i++){
                PbStockSearchDataItem stockRecord = codeList.get(i);
                short marketID = stockRecord.market;
                short groupFlag = stockRecord.groupFlag;
                if(PbDataTools.isStockQHQiQuan(marketID, groupFlag)){
                    // Group offset 0 is passed, so the trade market is derived from the quote
                    // market alone; the item is kept when it equals the mapped market, ignoring
                    // case.
                    String marketCode = PbTradeData.GetTradeMarketFromHQMarket(marketID, 0);
                    String code = stockRecord.code;
                    if(tradeMap.get(code.toLowerCase()) != null && tradeMap.get(code.toLowerCase()).equalsIgnoreCase(marketCode)){
                        mSearchStockList.add(stockRecord);
                    }
                }
            }
        }
    }

    private void setupViews() {
        // Inflates the page; each init step below looks its views up in this root.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_jy_qhqq_zdc_frag, null);
        tabGroup = rootView.findViewById(R.id.rg_zdc);
        //设置自对冲与查询tab切换监听
        tabGroup.setOnCheckedChangeListener(this);

        initNetWorkStateLayout();
        initTradeViews();
        initZdcCdList();
    }

    /**
     * Binds the base class's connection-state banner fields to this layout's views.
     */
    protected void initNetWorkStateLayout() {
        mConnectStateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) rootView.findViewById(R.id.tv_hq_connect_state);
    }

    /**
     * Applies theme colors to fixed view ids. The setting tab starts with c_1_1 text and the query
     * tab with c_1_6, which matches what updateTabStyle sets for the setting tab.
     */
    private void applyThemeColors()
    {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rg_zdc, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.rb_xqcc, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.rb_xqwt, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_zdc_setting, "c_4_2");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_tab_bottom, "c_3_2");

        //期权
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_zdxq_num_top, "c_4_13");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_zdxq_num, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.option, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.option_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_option_bottom, "c_4_13");

        //委托数量
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.num, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zdxq_num, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.num_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_zdxq_num, "c_4_13");
        //自对冲类型
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_zdc_type_choose, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zdc_type_field, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zdc_type_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_zdc_type, "c_4_13");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_zdc_chaxun, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_head_top, "c_3_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_yszlb_header, "c_4_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_name,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zdc_num,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zdc_type,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zdc_state,"c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_head_bottom, "c_3_2");
    }

    private void initTradeViews()
    {
        // The setting layout starts visible, to match the initial viewMode of VIEW_ZDC.
        settingLayout = rootView.findViewById(R.id.ll_zdc_setting);
        settingLayout.setVisibility(View.VISIBLE);
        initOptionInput();
        quantityInput = rootView.findViewById(R.id.num_input);

        typeChooseLayout = rootView.findViewById(R.id.rl_zdc_type_choose);
        typeInput = rootView.findViewById(R.id.tv_zdc_type_input);
        // The type field starts with the name at typeIndex, which is the first type on a fresh
        // page.
        typeInput.setText(ZDC_TYPE_NAME[typeIndex]);
        typeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypePopup();
                // showTypePopup builds a new popup on every tap, so the check mark is drawn from
                // the current typeIndex.
                typePopup.showAsDropDown(typeInput);
            }
        });
        submitButton = rootView.findViewById(R.id.btn_zdc);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });

        viewFlipper = rootView.findViewById(R.id.pb_zdc_flipper);
        if(holdListView == null){
            holdListView = new PbQhZdcCCView(mActivity, handler);
        }
        // A view can have only one parent, so the reused hold view is detached before it is added;
        // otherwise addView would throw on a second initView.
        if(holdListView.getParent() != null){
            ((ViewGroup) holdListView.getParent()).removeView(holdListView);
        }
        viewFlipper.addView(holdListView);
    }

    /**
     * Wires the contract box. Taps open the custom letter keyboard instead of the system one,
     * picks from the drop-down set the global current option, and the adapter searches the pool
     * that initSearchStockList fills first. The clear button empties the box and drops both the
     * chosen contract and its quote record.
     */
    private void initOptionInput()
    {
        initSearchStockList();
        optionInput = rootView.findViewById(R.id.option_input);
        clearButton = rootView.findViewById(R.id.iv_option_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionInput.setText("");
                currentOption = null;
                stockRecord = null;
            }
        });
        optionInput.addTextChangedListener(new OptionTextWatcher(optionInput));
        if(letterKeyBoard == null){
            letterKeyBoard = new PbNewQHStockZMKeyBoard(mActivity, keyClickListener, optionInput, false);
        }
        // With a threshold of 1, a single typed character opens suggestions; after a pick it is
        // raised to 100 so writing the code back does not open the drop-down.
        optionInput.setThreshold(1);
        optionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    optionInput.setThreshold(1);
                    // The drop-down is sized to the setting layout's width each time the box gains
                    // focus.
                    optionInput.setDropDownWidth(settingLayout.getWidth());
                }
            }
        });
        optionInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On touch release, the drop-down reopens only if there is text and the letter
                    // keyboard's confirm key has set the complete flag.
                    if (optionInput.getText().length() != 0 && optionInput.getCompleteBooleanFlag() == true) {
                        optionInput.setDropDownWidth(settingLayout.getWidth());
                        optionInput.showDropDown();
                    }
                    optionInput.setThreshold(1);
                    // TYPE_NULL and hiding the soft input keep the system keyboard closed, so the
                    // custom letter keyboard is the only input. Returning false leaves the box's
                    // own focus and cursor handling in effect.
                    optionInput.setInputType(InputType.TYPE_NULL);
                    PbTradeDetailUtils.hideSoftInputMethod(optionInput, mActivity);
                    letterKeyBoard.ResetKeyboard(optionInput);
                    letterKeyBoard.setOutsideTouchable(true);
                    letterKeyBoard.setFocusable(false);
                    letterKeyBoard.showAtLocation((View) rootView.findViewById(R.id.ll_zdc_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
        optionInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with mSearchResultList because the adapter was built on that
                // list.
                PbStockSearchDataItem item = mSearchResultList.get(position);
                PbCodeInfo codeInfo = new PbCodeInfo();
                codeInfo.ContractID = item.code;
                codeInfo.MarketID = item.market;
                codeInfo.GroupOffset = item.groupOffset;
                codeInfo.ContractName = item.name;
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
                optionInput.setThreshold(100);
                updateCurrentOption();
                dismissKeyBoards();
            }
        });
        PbFastSearchAdapter adapter = new PbFastSearchAdapter(mActivity, mSearchResultList, mSearchStockList, handler);
        optionInput.setAdapter(adapter);
        // The drop-down shows at most five rows, each the height of the result-item dimension.
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);
        optionInput.setMaxShowCount(5);
        optionInput.setItemHeight(itemHeight);
    }

    /**
     * Closes whichever custom keyboard is open; either keyboard may still be null.
     */
    private void dismissKeyBoards()
    {
        if (letterKeyBoard != null && letterKeyBoard.isShowing()) {
            letterKeyBoard.dismiss();
        }
        if (digitKeyBoard != null && digitKeyBoard.isShowing()) {
            digitKeyBoard.dismiss();
        }
    }

    /**
     * The popup is half the screen width, with wrap-content height; for example, a display 1080 px
     * wide gives 540 px. Its list shows the entries of ZDC_TYPE_NAME in order.
     */
    private void showTypePopup()
    {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_popwindow, null);
        WindowManager wm = mActivity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int widthPopwindow = width/2;
        typePopup = new PopupWindow(view, widthPopwindow, ViewGroup.LayoutParams.WRAP_CONTENT);
        typePopup.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_3")));
        typePopup.setFocusable(true);
        popupListView = view.findViewById(R.id.lv_trade_login_popwindow);
        ArrayList<String> items = new ArrayList<>();
        for(String type : ZDC_TYPE_NAME){
            items.add(type);
        }
        popupListView.setAdapter(new PbQhqqZDCsettingFragment.AccountTypeAdapter(mActivity, items));
    }

    /**
     * Hides the query layout and binds the query list once. Later calls keep the existing adapter
     * and data array, so rows survive a second initView.
     */
    private void initZdcCdList()
    {
        queryLayout = rootView.findViewById(R.id.ll_zdc_chaxun);
        queryLayout.setVisibility(View.GONE);
        if (zdcCdListView == null)
        {
            zdcCdListView = rootView.findViewById(R.id.lv_yszlb);
            zdcCdData = new JSONArray();
            zdcCdAdapter = new PbQHQQZdcCDListViewAdapter(mActivity, zdcCdData, handler);
            zdcCdListView.setAdapter(zdcCdAdapter);
        }
    }

    /**
     * Validates and confirms a self-hedge order. It needs trade data with the login flag set, a
     * quote record, and a quantity above 0 parsed from the trimmed text; if any check fails, it
     * returns without a message. The request itself is built only when the dialog's confirm button
     * is pressed.
     */
    private void submitOrder()
    {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if(tradeData == null || !tradeData.mTradeLoginFlag){
            return;
        }
        if(stockRecord == null){
            return;
        }
        String quantityText = quantityInput.getText().toString().trim();
        int quantity = PbSTD.StringToInt(quantityText);
        if(quantity <= 0){
            return;
        }
        if((typeIndex < 0) || (typeIndex > 2)){
            return;
        }
        //弹出确认框
        if (alertDialog != null) {
            alertDialog.dismiss();
        } else {
            alertDialog = new PbAlertDialog(getActivity()).builder();
        }
        alertDialog.clear();
        alertDialog.setTitle("委托确认")
                .setOptionZdc()
                .setOptionInfo(optionCode, optionCode, null, String.valueOf(quantity), ZDC_TYPE_NAME[typeIndex])
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The values are read when confirm is pressed, from the
                                // stockRecord current at that moment; the trade market comes from
                                // its MarketID and GroupOffset.
                                String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
                                String gdzh = tradeData.GetGDZHFromMarket(tradeMarket,"");
                                String xwh = tradeData.GetXWHFromMarket(tradeMarket);
                                String code = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID,stockRecord.ExchContractID, stockRecord.MarketID);
                                //发包
                                JSONObject jsonObject = new JSONObject();
                                // The request carries the trade market, the trade code, the
                                // quantity, the values from GetGDZHFromMarket and
                                // GetXWHFromMarket, the type code from ZDC_TYPE, and a fixed "1"
                                // in "119".
                                jsonObject.put("54", tradeMarket);
                                jsonObject.put("63", code);
                                jsonObject.put("130", String.valueOf(quantity));
                                jsonObject.put("52", gdzh);
                                jsonObject.put("161", xwh);
                                jsonObject.put("981", ZDC_TYPE[typeIndex]);
                                jsonObject.put("119", "1");
                                String jsonString = jsonObject.toJSONString();
                                // Stores the request number in slot 0 so the handler can match the
                                // 6119 reply; the progress dialog then waits for that reply or the
                                // timeout.
                                requestNos[0] = PbJYDataManager.getInstance().Request_ListQuery(
                                        6119, mPagerId,
                                        mPagerId, -1, jsonString);
                                showProgress();
                            }
                        })
                .setNegativeButton("取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                            }
                        }).show();
    }

    /**
     * Sends the hedge-order query with an empty JSON object as its body and stores the number in
     * slot 1. The rows arrive later through the handler's 6125 branch.
     */
    private void requestZdcCdList()
    {
        JSONObject object = new JSONObject();
        String data = object.toJSONString();
        requestNos[1] = PbJYDataManager.getInstance().Request_ListQuery(6125, mPagerId, mPagerId,-1, data);
    }

    /**
     * Builds a 6120 cancel from a query row. "7026" and "44" are included only when the row has
     * them, while the other fields are copied even if null. Nothing is sent without current trade
     * data.
     */
    private void sendCancelRequest(JSONObject dataObj)
    {
        String extSerialNo = dataObj.getAsString("7026");
        String marketId = dataObj.getAsString("54");
        String orderType = dataObj.getAsString("162");
        String orderPrice = dataObj.getAsString("44");
        String codeId = dataObj.getAsString("63");
        String zdcType = dataObj.getAsString("981");

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if(tradeData != null){
            String tradeMarket = marketId;
            // The row's own "119" value is passed to GetGDZHFromMarket, whereas the order passes
            // an empty string.
            String trdSubID = tradeData.GetGDZHFromMarket(tradeMarket, dataObj.getAsString("119"));
            String seatID = tradeData.GetXWHFromMarket(tradeMarket);
            JSONObject jsonObject = new JSONObject();
            if(extSerialNo != null){
                jsonObject.put("7026", extSerialNo);
            }
            jsonObject.put("54", tradeMarket);
            jsonObject.put("161", seatID);
            jsonObject.put("162", orderType);
            jsonObject.put("52", trdSubID);
            if(orderPrice != null){
                jsonObject.put("44", orderPrice);
            }
            jsonObject.put("63", codeId);
            jsonObject.put("981", zdcType);
            String data = jsonObject.toJSONString();
            // Sent through the trade service with the trade data's cid; slot 2 records the request
            // number so the reply can be matched, and progress waits for it.
            requestNos[2] = tradeService.WTRequest(mOwner, mReceiver, tradeData.cid, 6120, data);
            showProgress();
        }
    }

    @Override
    public void onResume()
    {
        // Refreshes the visible tab on return. The setting tab reloads the chosen contract and
        // rebuilds the holdings; the query tab redraws its rows without sending a new query.
        if(viewMode == VIEW_ZDC){
            updateCurrentOption();
            updateHoldList(true, null);
        }else if(viewMode == VIEW_ZDC_CD){
            updateZdcCDList();
        }
        // The handler is registered before super.onResume, so trade notices are routed to this
        // page only while it is resumed.
        PbJYDataManager.getInstance().setHandler(handler);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Clears the registration so trade messages stop reaching this page while it is paused.
        PbJYDataManager.getInstance().setHandler(null);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The global current option is cleared only when trade data still exists.
        if(PbJYDataManager.getInstance().getCurrentTradeData() != null){
            PbGlobalData.getInstance().setCurrentOption(null);
        }
    }

    /**
     * Prefers the global current option and keeps the previous currentOption when the global one
     * is null. The choice is accepted only if a quote record is found and PbDataTools classes it
     * as an option. Otherwise stockRecord and the text stay as they were.
     */
    public void updateCurrentOption()
    {
        PbCodeInfo codeInfo = PbGlobalData.getInstance().getCurrentOption();
        if(codeInfo != null){
            currentOption = codeInfo;
        }
        if(currentOption != null) {
            PbStockRecord stockRecord = new PbStockRecord();
            //从行情sdk获取
            boolean result = getQHStockHQData(stockRecord, currentOption.MarketID, currentOption.ContractID, false);
            if (result) {
                if (PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    this.stockRecord = stockRecord;
                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    if(tradeData == null){
                        return;
                    }
                    // Here the trade market is derived from MarketID and GroupFlag, and the trade
                    // code from the quote contract id and market.
                    tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(this.stockRecord.MarketID, this.stockRecord.GroupFlag);
                    optionCode = tradeData.GetTradeCodeFromHQCode(this.stockRecord.ContractID, this.stockRecord.MarketID);
                    // Raises the threshold before writing the code, so the write does not open the
                    // drop-down.
                    optionInput.setThreshold(100);
                    optionInput.setText(optionCode);
                }
            }
        }
    }

    /**
     * With isNeedSort true, rebuilds holdData from the trade data, redraws the view and renews the
     * quote subscription. With false, it only redraws the existing holdData for the pushed codes.
     * Nothing happens before the hold view exists or without trade data.
     */
    public void updateHoldList(boolean isNeedSort, ArrayList<PbCodeInfo> updateData)
    {
        if(holdListView == null){
            return;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if(tradeData == null){
            return;
        }
        if(isNeedSort){
            //获取持仓列表
            refreshHoldData();

            holdListView.updateDataZDC(holdData, true, updateData);
            requestHQPushData();
        }else{
            //单纯更新行情，数据无需刷新
            if(holdData != null){
                holdListView.updateDataZDC(holdData, false, updateData);
            }
        }
    }

    /**
     * Reloads holdings from the current trade data and then filters the copy. If either the trade
     * data or its hold object is null, the previous holdData stays in place.
     */
    private void refreshHoldData()
    {
        //持仓
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if(tradeData == null){
            return;
        }
        holdSource = tradeData.GetHoldStock();
        if(holdSource == null){
            return;
        }
        // Clones the top level and then each row object, so the removals and "244" overwrites made
        // below stay in holdData.
        holdData = (JSONObject) holdSource.clone();
        JSONArray sourceArray = (JSONArray) holdSource.get("data");
        if(sourceArray != null){
            JSONArray copyArray = new JSONArray();
            for(Object item : sourceArray){
                copyArray.add(item instanceof JSONObject ? ((JSONObject) item).clone() : item);
            }
            holdData.put("data", copyArray);
        }
        detailHoldListJustMSSL();
    }


    /**
     * 将持仓列表中MSSL赋值为买开数量
     */
    public void detailHoldListJustMSSL()
    {
        // Filters holdData's rows to options and rewrites each row's "244" from the step-option
        // dealed list. If the dealed list has no data array, the method returns before any
        // filtering, and the rows stay as copied.
        if(holdData == null){
            return;
        }
        JSONArray array = (JSONArray) holdData.get("data");
        if(array == null){
            return;
        }
        JSONArray modifiedArray = new JSONArray();
        // Reads the data array of the current trade data's step-option dealed list, which is the
        // source for the "244" values.
        JSONArray buyArray = (JSONArray) (PbJYDataManager.getInstance().getCurrentTradeData()).GetStepOptionDealedList().get("data");
        if (buyArray == null)
            return;
        int buyArraySize = buyArray.size();
        if (buyArraySize > 0) {
            // modifiedArray is a separate list holding the dealed rows, so the loop below searches
            // them without changing the dealed list itself.
            modifiedArray.addAll(buyArray);
        }

        for(int i=0; i<array.size(); i++){
            JSONObject itemObj = (JSONObject) array.get(i);
            String code = itemObj.getAsString("63");
            String market = itemObj.getAsString("54");
            StringBuffer tradeCodeBuffer = new StringBuffer();
            StringBuffer tradeMarketBuffer = new StringBuffer();
            // Converts the row's trade market and code to a quote market and code; the quote code
            // is then used for the name-table lookup of its group flag.
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, tradeCodeBuffer, tradeMarketBuffer);
            short groupFlag = 0;
            PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem((short)hqMarket, tradeCodeBuffer.toString());
            if(item != null){
                groupFlag = item.GroupFlag;
            }
            String mssl = itemObj.getAsString("244");
            boolean isSpotOption = PbDataTools.isStockQHQiQuan((short)hqMarket, groupFlag);
            float value = PbSTD.StringToValue(itemObj.getAsString("112"));
            int bsFlag = 1;
            if(value > 0){
                bsFlag = 1;
            } else if(value == 0){
                bsFlag = 0;
            } else{
                bsFlag = -1;
            }
            // Rows that PbDataTools does not class as options are removed in place, and i steps
            // back so the row that moves into this index is still read. For example, removing row
            // 2 of 5 moves row 3 to index 2, which the next pass reads.
            if(!isSpotOption){
                array.remove(i);
                i--;
                continue;
            }

            // Each kept row's "244" is replaced with the "244" of the first dealed row that has
            // the same market and code, ignoring case, or with "0" when none matches. When the
            // dealed list is empty, the rows keep their own value.
            int buy = 0;
            float price = 0;
            int mssCount = modifiedArray.size();
            if (mssCount > 0) {
                for (int m = 0; m < mssCount; m++) {
                    JSONObject modifiedItem = (JSONObject) modifiedArray.get(m);
                    String tMarket = modifiedItem.getAsString("54");
                    String tCode = modifiedItem.getAsString("63");
                    if (!TextUtils.isEmpty(tMarket) && !TextUtils.isEmpty(tCode) && tCode.equalsIgnoreCase(code) && tMarket.equalsIgnoreCase(market)) {
                        buy = PbSTD.StringToInt(modifiedItem.getAsString("244"));
                        price = PbSTD.StringToValue(modifiedItem.getAsString("245"));
                        break;
                    }
                }
                itemObj.put("244", String.valueOf(buy));
            }
        }
    }

    /**
     * Redraws the query list only while the query tab is visible. A null or empty zdcCdData is
     * replaced with a fresh empty array, so the adapter always gets a non-null list.
     */
    public void updateZdcCDList()
    {
        if (viewMode == VIEW_ZDC_CD) {
            if (zdcCdData != null && !zdcCdData.isEmpty()) {
                zdcCdAdapter.setDatas(zdcCdData);
            } else {
                zdcCdData = new JSONArray();
                zdcCdAdapter.setDatas(zdcCdData);
            }
            zdcCdAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Subscribes to quote pushes for every hold row. Each row's trade market and code become a
     * quote market and code, and rows whose quote market is 0 or less are skipped. Each contract
     * becomes an object with the market under "2" and the code under "3", and the array goes under
     * "1". An empty holding list still sends a subscription, with an empty array.
     */
    public void requestHQPushData()
    {
        //需要订阅的行情
        ArrayList<PbCodeInfo> codeInfoList = new ArrayList<PbCodeInfo>();

        if(holdData != null){
            JSONArray codeArray = (JSONArray) holdData.get("data");
            if (codeArray != null){
                for (int k = 0; k < codeArray.size(); k++)
                {
                    JSONObject itemObject = (JSONObject) codeArray.get(k);
                    String optionMarket = itemObject.getAsString("54");
                    String optionCode = itemObject.getAsString("63");
                    StringBuffer tHQCode = new StringBuffer(); //顺手牵羊，获取下行情市场和行情代码
                    int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(optionMarket, optionCode, tHQCode, null);
                    if (hqMarket > 0) {
                        codeInfoList.add(new PbCodeInfo((short) hqMarket, tHQCode.toString()));
                    }
                }
            }
        }

        PbJSONArray hqCodeArray = new PbJSONArray();
        for (int i = 0; i < codeInfoList.size(); i++) {
            PbCodeInfo item = codeInfoList.get(i);
            PbJSONObject jsonObject = new PbJSONObject();
            jsonObject.put("2", PbSTD.IntToString(item.MarketID), false);
            jsonObject.put("3", item.ContractID, false);
            hqCodeArray.add(jsonObject.getString());
        }
        PbJSONObject object = new PbJSONObject();
        object.put("1", hqCodeArray.getString(), true);
        String data = object.toJSONString();
        PbHQController.getInstance().HQSubscribe(mOwner, mReceiver, 0, data);
    }

    /**
     * Rows of the hedge-type popup. The row at typeIndex is shown in c_1_1 with its check mark,
     * and a row tap makes that row's type the current one.
     */
    class AccountTypeAdapter extends BaseAdapter
    {
        private Context context;
        private ArrayList<String> items;

        private TextView nameView;
        private ImageView checkView;

        public AccountTypeAdapter(Context context, ArrayList<String> items)
        {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount()
        {
            // A null list gives no rows, and getItem returns null for it.
            if (null == items)
            {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            if (null == items)
            {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Each call inflates a new row and ignores convertView; nameView and checkView are
            // overwritten with the latest row's views.
            View view = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout itemView = view.findViewById(R.id.rl_login_pop_item);
            nameView = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            checkView = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            nameView.setText(items.get(position));
            nameView.setTextColor(PbThemeManager.getInstance().getColorById(
                    "c_1_7"));
            if (position == typeIndex)
            {
                nameView.setTextColor(PbThemeManager.getInstance().getColorById(
                        "c_1_1"));
                checkView.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Updates typeIndex and the shown name together, so submitOrder sends the code
                    // that matches the visible name.
                    typeIndex = position;
                    typeInput.setText(ZDC_TYPE_NAME[position]);
                    if (typePopup != null)
                        typePopup.dismiss();
                }
            });
            View bottomView = view.findViewById(R.id.line_pop_bottom);
            bottomView.setBackgroundColor(PbThemeManager.getInstance().getColorById(
                    "c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById(
                    "c_4_3"));
            return view;
        }
    }

    /**
     *  键盘点击监听事件
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Handles keys from both custom keyboards, which share this listener. Character keys
            // append their label to the contract box, and control keys switch keyboards, delete,
            // clear, open the quick search or confirm. Each append replaces the whole text, so the
            // text watcher runs on every key.
            int id = v.getId();
            if (id == R.id.btn_digit_0
                    || id == R.id.btn_digit_1
                    || id == R.id.btn_digit_2
                    || id == R.id.btn_digit_3
                    || id == R.id.btn_digit_4
                    || id == R.id.btn_digit_5
                    || id == R.id.btn_digit_6
                    || id == R.id.btn_digit_7
                    || id == R.id.btn_digit_8
                    || id == R.id.btn_digit_9)
            {
                String result = ((TextView) v).getText().toString();
                // Single digits append their label, or become the whole text when the box is
                // empty.
                if (optionInput.getText().length() == 0)
                {
                    optionInput.setText(result);
                } else
                {
                    result = optionInput.getText().toString() + result;
                    optionInput.setText(result);
                }
            } else if (id == R.id.btn_digit_600
                    || id == R.id.btn_digit_601
                    || id == R.id.btn_digit_000
                    || id == R.id.btn_digit_002
                    || id == R.id.btn_digit_300)
            {
                // Multi-digit keys append their whole label, so a key labelled 600 adds three
                // characters.
                String result = ((TextView) v).getText().toString();
                if (optionInput.getText().length() == 0)
                {
                    optionInput.setText(result);
                } else
                {
                    result = optionInput.getText().toString() + result;
                    optionInput.setText(result);
                }
            } else if (id == R.id.btn_digit_confirm)
            {
                // Both the confirm key and the next key only close the digit keyboard.
                digitKeyBoard.dismiss();
            } else if (id == R.id.pb_next_setting)
            {
                digitKeyBoard.dismiss();
            } else if (id == R.id.btn_digit_del)
            {
                // Removes the last character; an empty box is left unchanged.
                if (optionInput.getText().length() > 0)
                {
                    String subStr = optionInput.getText().toString();
                    subStr = subStr.substring(0, subStr.length() - 1);
                    optionInput.setText(subStr);
                }
            } else if (id == R.id.btn_digit_back)
            {

            } else if (id == R.id.btn_digit_ABC)
            {
                // Switches to the letter keyboard. It is created if needed, or an existing one is
                // rebound to the box with ResetKeyboard, and then shown at the bottom of the page.
                digitKeyBoard.dismiss();
                if (letterKeyBoard == null) {
                    letterKeyBoard = new PbNewQHStockZMKeyBoard(mActivity, keyClickListener, optionInput, false);
                    letterKeyBoard.setOutsideTouchable(true);
                    letterKeyBoard.setFocusable(false);
                    letterKeyBoard.showAtLocation((View) rootView.findViewById(R.id.ll_zdc_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    letterKeyBoard.ResetKeyboard(optionInput);
                    letterKeyBoard.setOutsideTouchable(true);
                    letterKeyBoard.setFocusable(false);
                    letterKeyBoard.showAtLocation((View) rootView.findViewById(R.id.ll_zdc_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else if (id == R.id.btn_digit_clear)
            {
                // Clears the box when it has text; the chosen contract is dropped only by the text
                // watcher's rule.
                if (optionInput.getText().length() > 0)
                {
                    optionInput.setText("");
                }
            } else if (id == R.id.btn_sz_0
                    || id == R.id.btn_sz_1
                    || id == R.id.btn_sz_2
                    || id == R.id.btn_sz_3
                    || id == R.id.btn_sz_4
                    || id == R.id.btn_sz_5
                    || id == R.id.btn_sz_6
                    || id == R.id.btn_sz_7
                    || id == R.id.btn_sz_8
                    || id == R.id.btn_sz_9)
            {
                // The digit row of the letter keyboard appends the same way as the digit
                // keyboard's keys.
                String result = ((Button) v).getText().toString();
                if (optionInput.getText().length() == 0)
                {
                    optionInput.setText(result);
                } else
                {
                    result = optionInput.getText().toString() + result;
                    optionInput.setText(result);
                }
            } else if (id == R.id.btn_sz_gan)
            {
                // Hyphen key; the text watcher ignores hyphens when it compares the text with the
                // chosen contract id.
                if (optionInput.getText().length() == 0)
                {
                    optionInput.setText("-");
                } else
                {
                    String result = optionInput.getText().toString() + "-";
                    optionInput.setText(result);
                }

            } else if (id == R.id.btn_zm_a
                    || id == R.id.btn_zm_b
                    || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e
                    || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g
                    || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j
                    || id == R.id.btn_zm_k
                    || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m
                    || id == R.id.btn_zm_n
                    || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q
                    || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s
                    || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v
                    || id == R.id.btn_zm_w
                    || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y
                    || id == R.id.btn_zm_z)
            {
                // Letter keys append their label as shown on the button.
                String result = ((Button) v).getText().toString();
                if (optionInput.getText().length() == 0)
                {
                    optionInput.setText(result);
                } else
                {
                    result = optionInput.getText().toString() + result;
                    optionInput.setText(result);
                }
            } else if (id == R.id.btn_zm_space)
            {

                // The space key appends a single space.
                if (optionInput.getText().length() == 0)
                {
                    optionInput.setText(" ");
                } else
                {
                    String result = optionInput.getText().toString() + " ";
                    optionInput.setText(result);
                }

            } else if (id == R.id.btn_zm_fastsearch)
            {
                //跳转到快速搜索界面
                startActivity(new Intent(mActivity, PbZdcQuickSearchActivity.class));
                // Opens the quick search page and closes the letter keyboard so it does not stay
                // over that page.
                if(letterKeyBoard != null){
                    letterKeyBoard.dismiss();
                }
            } else if (id == R.id.btn_zm_123)
            {
                // Switches to the digit keyboard, creating it on first use or rebinding it with
                // ResetKeyboard, and anchors it at the bottom of the page.
                letterKeyBoard.dismiss();
                if (digitKeyBoard == null)
                {
                    digitKeyBoard = new PbNewStockDigitKeyBoard(mActivity, keyClickListener, optionInput);
                    digitKeyBoard.setOutsideTouchable(true);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation((View) rootView.findViewById(R.id.ll_zdc_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else
                {
                    digitKeyBoard.ResetKeyboard(optionInput);
                    digitKeyBoard.setOutsideTouchable(true);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation((View) rootView.findViewById(R.id.ll_zdc_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

            } else if (id == R.id.btn_zm_confirm)
            {
                // Closes the letter keyboard, marks the box complete using the virtual bar height,
                // and opens suggestions if any text was typed.
                letterKeyBoard.dismiss();
                optionInput.setCompleteBoolean(true, getVirtualBarHeigh());
                optionInput.setCompleteBooleanFlag(true);
                if (optionInput.getText().length() != 0)
                {
                    optionInput.setDropDownWidth(settingLayout.getWidth());
                    optionInput.showDropDown();
                }
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Maps the first radio button to the setting tab and the second to the query tab.
        if(checkedId == R.id.rb_xqcc){
            switchTab(VIEW_ZDC);
        } else if(checkedId == R.id.rb_xqwt){
            switchTab(VIEW_ZDC_CD);
        }
    }

    /**
     * Acts only when the tab actually changes, so a repeated check does not reload. Entering the
     * setting tab rebuilds the holdings; entering the query tab sends a new query, whose rows are
     * drawn when the reply arrives.
     */
    private void switchTab(int mode)
    {
        if(mode == VIEW_ZDC){
            if(viewMode != mode){
                updateTabStyle(mode);
                viewMode = mode;
                settingLayout.setVisibility(View.VISIBLE);
                queryLayout.setVisibility(View.GONE);
                updateHoldList(true, null);
            }
        } else if (mode == VIEW_ZDC_CD){
            if(viewMode != mode){
                updateTabStyle(mode);
                viewMode = mode;
                settingLayout.setVisibility(View.GONE);
                queryLayout.setVisibility(View.VISIBLE);
                requestZdcCdList();
            }
        }
    }

    /**
     * Marks the selected tab with an underline drawable as wide as its label text and with c_1_1
     * text, and the other tab with no drawable and c_1_6 text.
     */
    private void updateTabStyle(int mode)
    {
        RadioButton xqcc = (RadioButton) tabGroup.getChildAt(0);
        RadioButton xqwt = (RadioButton) tabGroup.getChildAt(1);
        Paint mPaint = new Paint();
        mPaint.setTextSize(xqcc.getTextSize());
        switch(mode){
            case VIEW_ZDC:
                mPaint.setTextSize(xqcc.getTextSize());
                Drawable drawable1 = mActivity.getResources().getDrawable(R.drawable.pb_xingquan_selected_shortbar);
                // The underline width is the measured width of the label at the tab's text size;
                // the query tab measures "查询".
                drawable1.setBounds(0, 0, (int)mPaint.measureText("期权自对冲"), drawable1.getMinimumHeight());
                xqcc.setCompoundDrawables(null, null, null, drawable1);
                xqwt.setCompoundDrawables(null, null, null, null);

                xqcc.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                xqwt.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                break;
            case VIEW_ZDC_CD:
                mPaint.setTextSize(xqwt.getTextSize());
                Drawable drawable2 = mActivity.getResources().getDrawable(R.drawable.pb_xingquan_selected_shortbar);
                drawable2.setBounds(0, 0, (int)mPaint.measureText("查询"), drawable2.getMinimumHeight());
                xqwt.setCompoundDrawables(null, null, null, drawable2);
                xqcc.setCompoundDrawables(null, null, null, null);

                xqwt.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                xqcc.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog and arms the reply timeout. After getWtTimeout() seconds, plus a
     * further 500 ms post, the dialog is closed, and if no matching reply has set responded, a -1
     * network message is dispatched for this page and the current cid. For example, a timeout of
     * 10 fires about 10500 ms after the request.
     */
    protected void showProgress()
    {
        dissmissProgress();
        responded = false;
        if(progressDialog == null){
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }
        // Cancelling the earlier timer first leaves only one timeout pending when requests follow
        // each other.
        timeoutTimer = null;
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask()
        {
            @Override
            public void run() {
                if(handler != null){
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {
                            // The check skips the dialog work once the activity is gone or
                            // finishing.
                            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                dissmissProgress();
                                if (!responded)
                                {
                                    handler.dispatchNetMsg(
                                            -1,
                                            mOwner,
                                            mReceiver,
                                            (PbJYDataManager.getInstance().getCurrentTradeData()).cid);
                                }
                            }
                        }
                    }, 500);
                }
            }
        }, PbTradeConfigJson.getInstance().getWtTimeout() * 1000);
    }

    /**
     * cancel and dismiss run only while the dialog is showing. The field is then set to null, so a
     * dialog that was never shown is kept for reuse.
     */
    protected void dissmissProgress()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Keeps the clear button's visibility in sync with the text and drops the chosen contract once
     * its code is edited. It works with the keyboards, which replace the whole text on each key.
     */
    class OptionTextWatcher implements TextWatcher
    {
        private EditText editText;
        private String beforeText;

        public OptionTextWatcher(EditText editText)
        {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Saves the text as it was before the change, for the comparison in afterTextChanged.
            beforeText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The clear button shows only when the box has text.
            if(s.length() > 0){
                clearButton.setVisibility(View.VISIBLE);
            }else{
                clearButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Moves the cursor to the end, because each key press replaces the whole text.
            int textLength = editText.getText().length();
            editText.setSelection(textLength);
            if(beforeText != null && !beforeText.isEmpty()){
                // When the length changes and the previous text equals the chosen contract id with
                // hyphens removed on both sides, currentOption and stockRecord are cleared. For
                // example, with id "AB12-C-300", removing the last character from "AB12C300"
                // clears the choice, so submitOrder stops until a contract is picked again.
                if(beforeText.length() != editText.length() && currentOption != null){
                    if(stockRecord != null &&
                            (stockRecord.ContractID.replace("-", "").equals(beforeText.replace("-", "")))){
                        currentOption = null;
                        stockRecord = null;
                    }
                }
            }
        }
    }

    /**
     * Returns the full display height minus the height usable by apps, read through getRealMetrics
     * by reflection. For example, 2340 px real height and 2220 px usable height give 120. Any
     * exception returns 0.
     */
    public int getVirtualBarHeigh(){
        WindowManager vm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = vm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int dpi = 0;
        try {
            Class<?> displayClass = Class.forName("android.view.Display");
            Method method = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels-vm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }
}
