package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String chaoYiTag = "超一";
    private TextView firstTextView;
    LinearLayout contentLayout;
    private PbAlertDialog alertDialog;

    private EditText priceEdit;          //委托价格
    private EditText countEdit;           //委托数量
    private TextView availableView;
    private TextView availableLabel2;
    private TextView priceLabel;
    private TextView buyOpenText;        //买开 按钮
    private TextView lowerPriceView;     //卖平 按钮

    ArrayList<PbStockSearchDataItem> searchResults;
    private PbCodeInfo currentCode2 = null;            //当前合约
    private PbStockRecord stockRecord = null;         //当前合约对应的行情

    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWT;
    private int priceTypeState = 0;

    /**
     * 203 auto, 204 open, 205 close; submitOrder treats any other value as no change to the flags.
     */
    private int closeOrderType = 203;    //开平方式 203自动 204开仓 205平仓
    private ArrayList<PbCodeInfo> codeInfoList;         //合约代码列表
    private int listPosition;         //当前合约在合约代码列表中的位置
    private JSONObject firstJson;

    ViewFlipper viewFlipper;
    /**
     * Held as the characters '0' and '1', not numbers.
     */
    private char directionFlag;  //下单方向 0-买  1卖
    private char offsetFlag; //开平标志 0开仓 1平仓
    private String lastPriceType;
    private String currentCode;               //委托价格

    /**
     * Step 0.0001 matches 4 decimals; change both together.
     */
    private float priceStep = 0.0001f;           //最小委托价格步长
    private int priceDecimals = 4;            //最小委托价格小数点位数
    private int amountStep = 1;             //最小委托数量步长
    private int selectedIndex = -1;

    private boolean isRefreshing = false;

    /**
     * 0 none held, 1 only rows with zero "112", 2 only rows with nonzero "112", 3 both; 13 and 14
     * add mixed 742 flags to 1 or 2.
     */
    private int holdDisplayMode = 0;     //持仓显示类型
    /**
     * Evaluates to 20.
     */
    int defaultCount = 25-5;

    /**
     * Values 0, 1, 2 and 9 are checked elsewhere in this class; -1 means a typed price.
     */
    private int orderMode = -1;        //下单方式 -1不是快捷下单

    private boolean chaoYiMode = false;     //是否为超一委托模式

    public void updateOrderPriceBtn() {
        if (stockRecord == null) {
            buyOpenText.setText("----");
            lowerPriceView.setText("----");
            return;
        }
        holdDisplayMode = 0;
        int pingJin = -1;

        // firstJson must already be set here, because it is read without a null check; a missing
        // "data" array just leaves holdDisplayMode at 0.
        JSONArray positionJson = (JSONArray) firstJson.get("data");
        if (null != positionJson) {
            for (int i = 0; i < positionJson.size(); i++) {
                JSONObject value = (JSONObject) positionJson.get(i);
                String field63Str = value.getAsString("63");    //委托代码
                String field54Str = value.getAsString("54");    //委托市场

                StringBuffer hqMarketBuf = new StringBuffer();
                int marketIdHQ = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(field54Str, field63Str, hqMarketBuf, null);
                String hqContractID = hqMarketBuf.toString();

                if (marketIdHQ == stockRecord.MarketID && hqContractID.equalsIgnoreCase(stockRecord.ContractID)) {
                    float autoMultNum = PbSTD.StringToValue(value.getAsString("112"));
                    char field742Str = '1';

                    if (PbTradeData.IsTradeMarketSupportPingJin(field54Str)) {
                        // 742 counts only for markets that support PingJin; otherwise, or when the
                        // field is absent, the row is treated as '1'.
                        String fieldContentStr = value.getAsString("742");
                        if (null != fieldContentStr) {
                            field742Str = fieldContentStr.charAt(0);
                        }
                    }
                    // flagTemp is 1 when field "112" parses to zero. holdDisplayMode adds 1 for
                    // such a row and 2 for any other row, so 3 means both kinds were found for
                    // this contract.
                    int flagTemp = autoMultNum == 0 ? 1 : 0;
                    // pingJin is -1 before any matching row. It becomes 0 when every counted row
                    // has 742 other than '2', 1 when all have '2', and 2 once both are seen. Rows
                    // of a kind already counted do not add again.
                    if (holdDisplayMode == 0) {
                        if (flagTemp != 0) {
                            holdDisplayMode += 1;
                        }else
                        {
                            holdDisplayMode += 2;
                        }
                        if (field742Str == '2') {
                            pingJin = 1;
                        }
                        else {
                            pingJin = 0;
                        }
                    } else if (holdDisplayMode == 2) {
                        if (flagTemp != 0) {
                            holdDisplayMode += 1;
                        } else {
                            switch (pingJin) {
                                case 0:
                                    if (field742Str == '1') {
                                        pingJin = 0;
                                    } else if (field742Str == '2') {
                                        pingJin = 2;
                                    }
                                    break;

                                case 1:
                                    if (field742Str == '1') {
                                        pingJin = 2;
                                    } else if (field742Str == '2') {
                                        pingJin = 1;
                                    }
                                    break;
                            }
                        }
                    } else if (holdDisplayMode == 1) {
                        if (flagTemp != 0) {
                            switch (pingJin) {
                                case 0:
                                    if (field742Str == '1') {
                                        pingJin = 0;
                                    } else if (field742Str == '2') {
                                        pingJin = 2;
                                    }
                                    break;

                                case 1:
                                    if (field742Str == '1') {
                                        pingJin = 2;
                                    } else if (field742Str == '2') {
                                        pingJin = 1;
                                    }
                                    break;
                            }
                        } else {
                            holdDisplayMode += 2;
                        }
                    }
                    // Once both kinds are seen, 3 cannot change, so the scan stops early and
                    // pingJin keeps its last value.
                    if (holdDisplayMode == 3) {
                        break;
                    }
                }
            }
        }
        // Mixed 742 values with only one kind of row give 13 or 14. Those fall to the default case
        // below, so priceTypeState keeps its previous value.
        if (pingJin == 2) {
            if (holdDisplayMode == 1 || holdDisplayMode == 2) {
                holdDisplayMode += 12;
            }
        }
        switch (holdDisplayMode){
            case 1:
                priceTypeState = 2;
                break;

            case 2:
                priceTypeState = 1;
                break;

            case 3:
                priceTypeState = 3;
                break;

           case 0:
               priceTypeState = 0;
               break;
            default : break;
        }

        // A selected position row in range overrides the contract-wide result. Its own 112 value
        // picks state 2 (zero) or 1 (nonzero), and its 742 value sets isRefreshing. The row is not
        // checked against the current contract.
        if(selectedIndex>=0&&positionJson !=null&&selectedIndex<positionJson.size()&&holdDisplayMode!=0)
        {
            JSONObject itemValue = (JSONObject)positionJson.get(selectedIndex);
            String str112 = itemValue.getAsString("112");
            float priceF112 = PbSTD.StringToValue(str112);
            int flagTemp = priceF112 == 0 ? 1 : 0;
            char field742Str = '1';
            if (PbTradeData.IsTradeMarketSupportPingJin(itemValue.getAsString("54")))
            {
                String fieldContentStr = itemValue.getAsString("742");
                if (null != fieldContentStr) {
                    field742Str = fieldContentStr.charAt(0);
                }
            }
            if(field742Str == '2')
            {
                isRefreshing = true;
            }
            else
            {
                isRefreshing = false;
            }

            if(flagTemp!=0)
            {
                priceTypeState = 2;
            }
            else
            {
                priceTypeState = 1;
            }
        }

        if(holdDisplayMode == 0)
        {
            isRefreshing = false;
        }

        //设置页面参数
        String priceStr = getOrderPriceText(directionFlag);

        // Each quick mode fixes which quote field goes on which button. Mode 0 puts 73 on buy and
        // 72 on sell, mode 2 swaps them, and mode 1 shows 5 on both.
        if (orderMode == 0 && !chaoYiMode) {
            String priceStr2 = PbViewTools.getStringByFieldID(stockRecord, 73);
            String priceStr3 = PbViewTools.getStringByFieldID(stockRecord, 72);
            buyOpenText.setText(priceStr2);
            lowerPriceView.setText(priceStr3);
        } else if (orderMode == 1 && !chaoYiMode) {
            String priceStr4 = PbViewTools.getStringByFieldID(stockRecord, 5);
            String priceStr5 = PbViewTools.getStringByFieldID(stockRecord, 5);
            buyOpenText.setText(priceStr4);
            lowerPriceView.setText(priceStr5);
        } else if (orderMode == 2 && !chaoYiMode) {
            String priceStr4 = PbViewTools.getStringByFieldID(stockRecord, 72);
            String priceStr5 = PbViewTools.getStringByFieldID(stockRecord, 73);
            buyOpenText.setText(priceStr4);
            lowerPriceView.setText(priceStr5);
        } else {
            // Super-one mode uses the same field mapping but shows "--" for an empty value. Any
            // other orderMode leaves both buttons at "--".
            if (chaoYiMode) {//超一委托模式
                String priceStr4 = "";
                String priceStr5 = "";
                if (orderMode == 0) {
                    String priceStr2 = PbViewTools.getStringByFieldID(stockRecord, 73);
                    String priceStr3 = PbViewTools.getStringByFieldID(stockRecord, 72);
                    priceStr4 = priceStr2;
                    priceStr5 = priceStr3;
                } else if (orderMode == 1) {
                    String priceStr2 = PbViewTools.getStringByFieldID(stockRecord, 5);
                    String priceStr3 = PbViewTools.getStringByFieldID(stockRecord, 5);
                    priceStr4 = priceStr2;
                    priceStr5 = priceStr3;
                } else if (orderMode == 2) {
                    String priceStr2 = PbViewTools.getStringByFieldID(stockRecord, 72);
                    String priceStr3 = PbViewTools.getStringByFieldID(stockRecord, 73);
                    priceStr4 = priceStr2;
                    priceStr5 = priceStr3;
                }
                if (priceStr4.isEmpty()) {
                    priceStr4 = "--";
                }else if (priceStr4.equalsIgnoreCase("----")) {

                }
                if (priceStr5.isEmpty()) {
                    priceStr5 = "--";
                }else if (priceStr5.equalsIgnoreCase("----")) {

                }
                buyOpenText.setText(priceStr4);
                lowerPriceView.setText(priceStr5);
            } else {
                if (priceStr.isEmpty()) {
                    priceStr = "--";
                }
                buyOpenText.setText(priceStr);
                lowerPriceView.setText(priceStr);
            }
        }

        updateHoldCountViews();
    }

    //查找合约在合约代码列表中的位置
    private void findMatchedCodeIndex(PbCodeInfo codeInfo)
    {
        // The first case-insensitive match wins. If nothing matches, listPosition keeps its old
        // value.
        int count = codeInfoList.size();
        for (int i = 0; i < count; i++)
        {
            PbCodeInfo info = codeInfoList.get(i);
            if (info.MarketID == codeInfo.MarketID && info.ContractID.equalsIgnoreCase(codeInfo.ContractID)) {
                listPosition = i;
                break;
            }
        }
    }

    private char getDirectionFlag()
    {
        // Only orderMode 9 gives the sell direction '1'; every other mode, including -1, gives
        // '0'.
        if(orderMode == 9)
        {
            return '1';
        }
        return '0';
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gjs_jy_option_choose) {
            showChooseOptionPopupWindow();
        } else if (v.getId()==R.id.pb_jy_qq_price_type) {

        } else if(v.getId() == R.id.qq_reduceprice)     //减少委托价格
        {
            if(stockRecord==null)
            {
                return;
            }
            String priceStr = priceEdit.getText().toString();
            // In a quick mode or super-one mode the edit box may not hold a number, so the step
            // starts from getPriceByStepText instead. If that comes back empty, nothing changes,
            // including orderMode.
            if(orderMode != -1 || chaoYiMode)
            {
                priceStr = getPriceByStepText('0', false);
                if(priceStr.isEmpty())
                {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            priceEdit.setText(PbViewTools.getPriceByStep(priceStr,priceStep,false,priceDecimals));
            //更改了价格删除快捷标记
            orderMode = -1;
            setKeyBoardMode(-1);
            updateOrderPriceBtn();
            resetHoldDisplay();
            scheduleKMSLRequest(100L);
        }else if(v.getId() == R.id.qq_addprice)        //增加委托价格
        {
            if(stockRecord == null)
            {
                return;
            }
            String priceStr = priceEdit.getText().toString();
            if(orderMode != -1 || chaoYiMode)
            {
                priceStr = getPriceByStepText('1', true);
                if(priceStr.isEmpty())
                {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            priceEdit.setText(PbViewTools.getPriceByStep(priceStr,priceStep,true,priceDecimals));
            //更改了价格删除快捷标记
            orderMode = -1;
            setKeyBoardMode(-1);
            updateOrderPriceBtn();
            resetHoldDisplay();
            scheduleKMSLRequest(100L);
        }
        else if(v.getId() == R.id.qq_reduceamount)       //减少委托数量
        {
            if(stockRecord == null)
            {
                return;
            }
            String countStr = countEdit.getText().toString();
            if(countStr.length()>0)
            {
                int count = 0;
                try
                {
                    count = Integer.parseInt(countStr);
                }
                catch (Exception e)
                {
                    // A decimal entry such as "3.7" fails parseInt and is truncated to 3 here.
                    count = (int)Double.parseDouble(countStr);
                }
                // A negative count is reset to 0 rather than stepped. Otherwise the result never
                // goes below 0, e.g. 1 - step 1 = 0.
                if(count<0)
                {
                    countEdit.setText("0");
                    return;
                }
                count = count - amountStep;
                count = count > 0?count:0;
                countEdit.setText(String.valueOf(count));
            }
        }else if(v.getId() == R.id.qq_addamount)        //增加委托数量
        {
            if(stockRecord == null)
            {
                return;
            }
            String countStr = countEdit.getText().toString();
            if(countStr.length()>0)
            {
                int count = 0;
                try
                {
                    count = Integer.parseInt(countStr);
                }
                catch (Exception e)
                {
                    count = (int)Double.parseDouble(countStr);
                }
                // There is no upper bound on the increase. An empty box is left empty by both
                // buttons.
                count = count + amountStep;
                countEdit.setText(String.valueOf(count));
            }
        }else if (v.getId() == R.id.order_buy_in_open) {
            submitOrder(100);
        }else if (v.getId() == R.id.order_sell_in_open) {
            submitOrder(101);
        }else if (v.getId() == R.id.zq_jy_iv_hq_detail) {
            // The register check comes first; when it shows its page, the detail view is not
            // opened.
            if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
                return;
            }

            if (currentCode2 == null || currentCode2.ContractID == null) {
                return;
            }
            // A MarketID of 0 or an empty ContractID counts as no current contract.
            if (currentCode2 == null || currentCode2.ContractID.isEmpty() || currentCode2.MarketID == 0) {
                return;
            }

            PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(currentCode2.MarketID, currentCode2.ContractID);
            if (nameTableItem == null) {
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("market", nameTableItem.MarketID);
            intent.putExtra("code", nameTableItem.ContractID);
            intent.putExtra("groupflag", nameTableItem.GroupFlag);
            // The detail screen is opened through the UI manager with the name-table entry's
            // market, code and group flag, not those of currentCode2.
            intent.putExtra("hideflag", "1");
            intent.putExtra("langflag", "1");

            PbUICommand uiCommand = new PbUICommand(801001, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        }
    }



    public void updateTradeOrderOptionData(String optionCode){
        updateOptionData(false);
        updateHQView(optionCode, true, false);
    }


    private void submitOrder(int clickType)
    {
        String priceStr;
        String countStr;
        String dialogPositiveText = "";
        String dialogTradeType = "";
        boolean autoOpenFlag = false;
        float priceaaa = 0.0f;

        if(stockRecord == null)
        {
            return;
        }
        //重置在线时间
        PbJYDataManager.getInstance().resetOnlineTime();

        priceStr = priceEdit.getText().toString();
        if(priceStr.isEmpty())
        {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请输入委托价格")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }

        countStr = countEdit.getText().toString();
        if(countStr.isEmpty())
        {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请输入委托数量")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }

        // clickType 100 is buy and 101 is sell. Any other value leaves directionFlag and
        // offsetFlag at whatever they held before.
        if(clickType == 100)
        {
            // For this market the open/close choice is ignored: the order is a plain buy with
            // offset '0' and no auto split.
            if(PbDataTools.isStockSHGoldXH(stockRecord.MarketID,stockRecord.GroupFlag))
            {
                directionFlag = '0';
                offsetFlag = '0';
                dialogPositiveText = "确认买入";
                dialogTradeType = "买入";
            }
            else
            {
                // 203 marks the auto open/close path, which goes through splitTradeRecord below.
                // 204 forces open and 205 forces close. Any other value keeps the previous flags
                // with empty dialog texts.
                switch (closeOrderType){
                    case 203:
                        directionFlag = '0';
                        offsetFlag = '0';
                        dialogPositiveText = "确认自动买入开仓";
                        dialogTradeType = "买入开仓";
                        autoOpenFlag = true;
                        break;

                    case 204:
                        directionFlag = '0';
                        offsetFlag = '0';
                        dialogPositiveText = "确认买入开仓";
                        dialogTradeType = "买入开仓";
                        break;

                    case 205:
                        directionFlag = '0';
                        offsetFlag = '1';
                        dialogPositiveText = "确认买入平仓";
                        dialogTradeType = "买入平仓";
                        break;

                    default:
                        break;
                }
            }

        }else if(clickType == 101)
        {
            if(PbDataTools.isStockSHGoldXH(stockRecord.MarketID,stockRecord.GroupFlag))
            {
                directionFlag = '1';
                offsetFlag = '0';
                dialogPositiveText = "确认卖出";
                dialogTradeType = "卖出";
            }
            else{
                switch (closeOrderType){
                    case 203:
                        directionFlag = '1';
                        offsetFlag = '0';
                        dialogPositiveText = "确认自动卖出开仓";
                        dialogTradeType = "卖出开仓";
                        autoOpenFlag = true;
                        break;

                    case 204:
                        directionFlag = '1';
                        offsetFlag = '0';
                        dialogPositiveText = "确认卖出开仓";
                        dialogTradeType = "卖出开仓";
                        break;

                    case 205:
                        directionFlag = '1';
                        offsetFlag = '1';
                        dialogPositiveText = "确认卖出平仓";
                        dialogTradeType = "卖出平仓";
                        break;

                    default:
                        break;
                }
            }
        }
        if (!autoOpenFlag) {
            String orderPriceText = getOrderPriceText(directionFlag);
            priceaaa = PbSTD.StringToValue(orderPriceText);
            // Only the quick modes 0, 1 and 2 reject a price that parses to 0. A typed price of 0
            // in normal mode is passed on.
            if ((orderMode == 0 || orderMode == 2 || orderMode == 1) && priceaaa == 0) {
                new PbAlertDialog(mActivity).builder()
                        .setTitle("提示")
                        .setMsg("无法获取正确的价格")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                return;
            }

            // Despite its name, currentCode holds the price text sent with the order.
            currentCode = orderPriceText;
            // The market-price label is replaced by lastPriceType when one is stored, so the order
            // and the confirm dialog carry that value instead of the label.
            if (lastPriceType != null && !lastPriceType.isEmpty() && currentCode.equalsIgnoreCase("市价")) {
                currentCode = lastPriceType;
            }
            // The confirm setting defaults to true. Only an explicit false sends the order without
            // a dialog.
            if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "Is_XDCDFS_Set_GJS",
                    true)) {
                requestOrderFromInput();
            } else {
                // The single dialog is reused: an open one is dismissed and cleared first so its
                // old buttons and option text do not carry over.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                } else {
                    alertDialog = new PbAlertDialog(getActivity()).builder();
                }

                alertDialog.clear();
                alertDialog.setTitle("委托确认")
                        .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, currentCode, countStr,null)
                        .setOptionJYLX(dialogTradeType)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(dialogPositiveText, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestOrderFromInput();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        } else {
            String orderPriceText = getOrderPriceText(directionFlag);
            priceaaa = PbSTD.StringToValue(orderPriceText);
            if ((orderMode == 0 || orderMode == 2 || orderMode == 1) && priceaaa == 0) {
                new PbAlertDialog(mActivity).builder()
                        .setTitle("提示")
                        .setMsg("无法获取正确的价格")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                return;
            }

            currentCode = orderPriceText;
            if (lastPriceType != null && !lastPriceType.isEmpty() && currentCode.equalsIgnoreCase("市价")) {
                currentCode = lastPriceType;
            }
            PbTradeLocalRecord originTradeRecord = new PbTradeLocalRecord();
            String tMarketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
            String tGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tMarketCode, "");
            String tXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tMarketCode);
            String tTradeStockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
            originTradeRecord.mMarketCode = tMarketCode;
            originTradeRecord.mStockCode = tTradeStockCode;
            originTradeRecord.mMMLB = directionFlag;
            originTradeRecord.mKPBZ = offsetFlag;
            // The quantity is taken as raw edit-box text, not the parsed count.
            originTradeRecord.mWTSL = countEdit.getText().toString();
            originTradeRecord.mWTPrice = currentCode;
            originTradeRecord.mGDZH = tGDZH;
            originTradeRecord.mXWH = tXWH;

            // splitTradeRecord must leave integer text in mWTSL on all three split records, since
            // Integer.valueOf below throws on anything else.
            splitTradeRecord(originTradeRecord);
            if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "Is_XDCDFS_Set_GJS",
                    true)) {
                // Split parts are sent in a fixed order, PJ, then PC, then the plain ZDWT part,
                // each only when its quantity is above 0.
                if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) > 0) {
                    requestSplitOrder(mTradeRecordZDWTPJ);
                }
                if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) > 0) {
                    requestSplitOrder(mTradeRecordZDWTPC);
                }
                if (Integer.valueOf(mTradeRecordZDWT.mWTSL) > 0) {
                    requestSplitOrder(mTradeRecordZDWT);
                }
                // If the split produced no positive quantity, the unsplit original record is sent
                // instead, so an order is still placed.
                if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) <= 0 && (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) <= 0) && (Integer.valueOf(mTradeRecordZDWT.mWTSL) <= 0)) {
                    requestSplitOrder(originTradeRecord);
                }
            } else {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                } else {
                    alertDialog = new PbAlertDialog(getActivity()).builder();
                }

                alertDialog.clear();
                showConfirmDialog(originTradeRecord);
            }
        }
    }


}
