package com.galrero.pbmobile.trade;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnTouchListener,View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private PbStockRecord stockRecord = null;
    private float priceStep = 0.0001f;
    private int priceDecimals = 4;
    /**
     * Request methods write indexes 0, 2, 5, 6, 8 and 12, so the array needs at least 13 entries
     * before any of them runs.
     */
    private int[] requestCodes;
    private int selectedIndex = -1;
    int maxRows = 25;
    /**
     * Evaluates to 20, five below maxRows.
     */
    int defaultCount = 25 - 5;
    private int accountIndexMain, accountIndexSub;
    private final static String chaoYiTag = "超一";
    private int orderMode = -1;
    private boolean chaoYiMode = false;

    private EditText countEdit;
    private TextView priceLabel,changeLabel,availableView,availableLabel2,frozenView,askLabel, addNumView, addNumAltView;
    private String currentCode;
    private char offsetFlag;
    private char directionFlag;

    private PbModuleObject moduleObject;

    private PbQQCodePriceKeyBoard priceKeyBoard;

    ArrayList<PbStockSearchDataItem> searchResults;

    private PbQqSJPopWindow popWindow;

    private JSONObject holdStockData;
    private JSONObject firstJson;
    private JSONObject drcjData;
    private JSONObject drwtData;

    private View contentView;
    private PbQhCCView holdView;
    private TextView firstTextView;

    public ArrayList<Integer> mWTRequestCodeArray;
    /**
     * Builds firstJson as a split view of the hold rows. It copies "244" from the matching
     * dealed-list row (same "63" and "54", ignoring case). For markets where
     * IsTradeMarketSupportPingJin is true, it splits rows by "1104". If either "data" list is
     * missing, it returns early and leaves firstJson unsplit.
     */
    public void detailHoldListWithZJSL(){
        holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        // The deep copy keeps holdStockData unsplit. Rows are inserted and rewritten only in
        // firstJson, which detailHoldListWithDRCJ later pairs index by index with the originals.
        firstJson = PbTradeData.deepCopy(holdStockData);
        int holdNum = 0;
        float holdAverB = 0;
        //委托成交列表

        JSONArray orderBidList = new JSONArray();
        JSONArray order = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        if(order == null){
            return;
        }
        if (order.size() > 0) {
            orderBidList.addAll(order);
        }
        //持仓列表
        JSONArray holdStockArray = (JSONArray) holdStockData.get("data");
        if(holdStockArray == null ){
            return;
        }
        int size=holdStockArray.size();
        if (size > 0) {

            JSONArray tempHoldStockArray =(JSONArray) firstJson.get("data");


            for (int i = 0; i < tempHoldStockArray.size(); i++) {
                JSONObject holdObj = (JSONObject) tempHoldStockArray.get(i);
                String cId = holdObj.getAsString("63");
                String contractCode_h = holdObj.getAsString("54");
                int bs = orderBidList.size();
                if (bs > 0) {
                    for (int j = 0; j < bs; j++) {
                        JSONObject orderObj = (JSONObject) orderBidList.get(j);
                        String contractCode_p = orderObj.getAsString("54");
                        String wtbh = orderObj.getAsString("63");
                        if (!TextUtils.isEmpty(contractCode_p) && !TextUtils.isEmpty(wtbh)) {
                            //查找匹配当前持仓的记录
                            if ((wtbh.equalsIgnoreCase(cId))  &&
                                    (contractCode_p.equalsIgnoreCase(contractCode_h))){
                                holdNum = (int)PbSTD.StringToValue(orderObj.getAsString("244"));
                                holdAverB = (float)PbSTD.StringToValue(orderObj.getAsString("245"));
                                break;
                            }
                        }
                    }
                    holdObj.put("244",String.valueOf(holdNum));
                }
                String tempContractCode = contractCode_h;
                boolean isShangHai = PbTradeData.IsTradeMarketSupportPingJin(tempContractCode);
                if (isShangHai) {
                    int cd = 2;     //1--有平今仓   2--无平今仓
                    String buyNumStr = holdObj.getAsString("1101");
                    String canGBNumStr = holdObj.getAsString("135");
                    if(buyNumStr != null){
                        // When "1101" is present, "135" must be an integer too, or Integer.valueOf
                        // throws. cd becomes 1 only for a count strictly between zero and "135".
                        if((Integer.valueOf(buyNumStr) > 0) && (Integer.valueOf(buyNumStr) < Integer.valueOf(canGBNumStr))){
                            cd = 1;
                        }
                    }

                    if (cd == 1) {
                        String buyOString = holdObj.getAsString("64");
                        String amount = holdObj.getAsString("112");

                        JSONObject tempObject = new JSONObject();              //创建一对象，将持仓列表中对象复制到其中
                        for (Object key : holdObj.keySet()) {
                            tempObject.put((String)key, holdObj.get(key));
                        }

                        // Without "1104" the copy is given '1' but is never inserted, so only rows
                        // that carry it are split.
                        String tempContractCode_p = holdObj.getAsString("1104");
                        if(tempContractCode_p == null){
                            tempObject.put("1007", '1');
                        }else {
                            int num_p = Integer.valueOf(tempContractCode_p);
                            tempObject.put("137", String.valueOf(Integer.valueOf(buyNumStr) - num_p));
                            tempObject.put("1007", '2');
                            //插入到当前记录之后，并跳过新插入的记录
                            i++;
                            tempHoldStockArray.add(i, tempObject);
                        }

                    } else {
                        String contractCode_p = holdObj.getAsString("1104");
                        if(contractCode_p == null){
                            holdObj.put("1007", '1');
                        }else {
                            int num_p = Integer.valueOf(contractCode_p);
                            if(num_p > 0) {
                                holdObj.put("137", String.valueOf(Integer.valueOf(buyNumStr) - num_p));
                                holdObj.put("1007", '2');
                            }
                        }
                    }
                }
            }
        }
    }

    public void detailHoldListWithDRCJ(){
        drcjData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRCJ();//成交数据
        drwtData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();//委托数据

        // firstJson is only assigned in detailHoldListWithZJSL, so that method must run first.
        // This method reads the original rows from holdStockData and writes every result into the
        // deep copy.
        JSONArray tempHoldStockArray =(JSONArray) firstJson.get("data");

        //委托成交列表
        JSONArray orderBidList = new JSONArray();
        int order_bid_length = 0;
        JSONArray orderBidArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        if(orderBidArray == null){
            return;
        }
        if (orderBidArray.size() > 0) {
            orderBidList.addAll(orderBidArray);
            order_bid_length = orderBidList.size();
        }
        //持仓列表
        JSONArray holdStockArray = (JSONArray) holdStockData.get("data");
        if(holdStockArray == null){
            return;
        }
        int holdLen =  holdStockArray.size();
        if(holdLen <= 0){
            return;
        }
        //今日成交列表
        JSONArray tradeDetailArray = (JSONArray) drcjData.get("data");
        // With no deals today, only "244" is refreshed on each split row from the dealed list. No
        // row is split or marked.
        if (tradeDetailArray == null || tradeDetailArray.size() <= 0) {
            int num_c =0;
            for (int i = 0; i < tempHoldStockArray.size(); i++) {
                JSONObject holdObj = (JSONObject) tempHoldStockArray.get(i);
                String cId = holdObj.getAsString("63");
                String contractCode_h = holdObj.getAsString("54");
                int holdLength = order_bid_length;
                if (holdLength > 0) {
                    for (int k = 0; k < holdLength; k++) {
                        JSONObject orderObj = (JSONObject) orderBidList.get(k);
                        String contractCode_p = orderObj.getAsString("54");
                        String wtbh = orderObj.getAsString("63");
                        if (!TextUtils.isEmpty(contractCode_p) && !TextUtils.isEmpty(wtbh)
                                && (wtbh.equalsIgnoreCase(cId))  &&
                                (contractCode_p.equalsIgnoreCase(contractCode_h))){
                            num_c = (int)PbSTD.StringToValue(orderObj.getAsString("244"));
                            PbSTD.StringToValue(orderObj.getAsString("245"));
                            break;
                        }
                    }
                    holdObj.put("244",String.valueOf(num_c));
                }
            }
            return;
        }else{
            int length_cj = tradeDetailArray.size();
            int num_c =0;
            float average_b = 0;
            //i 为原持仓列表下标，j 为拆分后持仓列表下标
            int j=0;
            // i walks the unsplit hold list and j walks the split copy in firstJson. Both start
            // aligned, and each row this loop inserts moves j one step further, so the next pass
            // reads the split row for the next original row.
            for (int i = 0; i < holdStockArray.size() && j < tempHoldStockArray.size(); i++, j++) {
                JSONObject holdObj = (JSONObject) holdStockArray.get(i);
                String cId = holdObj.getAsString("63");
                String contractCode_h = holdObj.getAsString("54");
                String buyOString = holdObj.getAsString("64");
                String amount = holdObj.getAsString("112");
                int direction = amount != null ? Integer.valueOf(amount) : 0;
                // isZero is true only when "112" parses to exactly 0. It is passed to GetDJSL and
                // GetJCDJSL below.
                boolean isZero = direction==0?true:false;
                int holdLength = order_bid_length;
                int temp_num_p=0,num_b=0;
                float temp_price_p=0,temp_average_p=0,temp_average_b=0;

                boolean isShangHai = PbTradeData.IsTradeMarketSupportPingJin(contractCode_h);
                if (holdLength > 0) {
                    for (int k = 0; k < holdLength; k++) {
                        JSONObject orderObj = (JSONObject) orderBidList.get(k);
                        String contractCode_p = orderObj.getAsString("54");
                        String wtbh = orderObj.getAsString("63");
                        // Unlike the other matching loops, this one has no empty check, so every
                        // dealed-list row must carry "63" and "54" here.
                        if ((wtbh.equalsIgnoreCase(cId))  &&
                                (contractCode_p.equalsIgnoreCase(contractCode_h))){
                            num_c = PbSTD.StringToInt(orderObj.getAsString("244"));
                            average_b = PbSTD.StringToValue(orderObj.getAsString("245"));
                            break;
                        }
                    }
                }

                if(isShangHai){
                    for (int m = 0; m < length_cj; m++){
                        JSONObject orderObj = (JSONObject) tradeDetailArray.get(m);
                        String wtbh = orderObj.getAsString("63");
                        String cj_s =  orderObj.getAsString("54");
                        char cj_action = ' ';
                       String temp = orderObj.getAsString("117");
                       if(temp != null){
                           cj_action = temp.charAt(0);
                       }

                       temp = orderObj.getAsString("112");
                        // Only the first character of the deal's "112" is compared, while the hold
                        // row's whole value was parsed into direction.
                        int cj_amount = temp != null ? Integer.valueOf(String.valueOf(temp.charAt(0))) : 0;
                        // "113" is parsed for every deal row before the order number is compared.
                        // Each row must therefore hold an integer there, or Integer.valueOf
                        // throws.
                        int cj_num_pjdmm = Integer.valueOf(orderObj.getAsString("113")); //数量
                        if ((wtbh.equalsIgnoreCase(cId))) {
                            temp_price_p = PbSTD.StringToValue(orderObj.getAsString("114"));
                            if(direction ==cj_amount){
                                if(cj_action == '0'){
                                    temp_average_p +=cj_num_pjdmm * temp_price_p;
                                    temp_num_p +=cj_num_pjdmm;

                                }

                            }else {
                                if(cj_action == '2'){
                                    temp_average_b +=cj_num_pjdmm * temp_price_p;
                                    num_b +=cj_num_pjdmm;
                                }

                            }

                        }
                    }
                    // Netting happens only when the matching count is at least the opposite count.
                    // Otherwise both sums stay as accumulated. Example: 5 at 10.0 with action '0'
                    // and 2 at 11.0 with action '2' leave temp_num_p 3 and temp_average_p 28.0,
                    // which is a quantity-weighted sum rather than an average.
                    if(temp_num_p >= num_b){
                        temp_average_p -= temp_average_b;
                        temp_num_p -= num_b;
                    }
                }

                if(temp_num_p > 0 && isShangHai){

                    String _holdnum = holdObj.getAsString("135");
                    int holdrealnum = Integer.valueOf(_holdnum);
                    // When the net count is larger than the held count, row j is left as it is.
                    if(holdrealnum >= temp_num_p) {
                        // The whole position equals today's net count, so the row is only marked
                        // '2' and nothing is split.
                        if(holdrealnum == temp_num_p) {

                            JSONObject firstObj = (JSONObject) tempHoldStockArray.get(j);
                            firstObj.put("1007", '2');
                            firstObj.put("244", String.valueOf(num_c));
                        }
                        else{
                            // The older part keeps the remaining cost. Example: held 10 at average
                            // 10.5 gives 105; minus today's net 28 gives 77; divided by 10 - 3 = 7
                            // gives 11.0. The divisor is never zero here, because holdrealnum is
                            // strictly greater than temp_num_p in this branch.
                            String averagePrice_s = holdObj.getAsString("136");

                            float avg_b=0.0f;
                            avg_b = holdrealnum * PbSTD.StringToValue(averagePrice_s)-temp_average_p;

                            // Turns the accumulated amount into a price: 28 / 3 gives about 9.33
                            // for today's part.
                            float temp_average_p2 = temp_average_p / temp_num_p;
                            avg_b /= holdrealnum - temp_num_p;

                            int kmsl = holdrealnum - temp_num_p;

                            int canDelNum  = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(cId, contractCode_h, isZero, 0);

                            // Subtracts what GetDJSL reports from the older quantity and clamps at
                            // zero, so a larger reported count never gives a negative value.
                            canDelNum = kmsl - canDelNum;
                            canDelNum = canDelNum < 0 ? 0 :canDelNum;

                            // Same clamp for the split-off quantity against GetJCDJSL.
                            int canSJSL = temp_num_p - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(cId, contractCode_h, isZero, 0);
                            canSJSL = canSJSL < 0 ? 0 : canSJSL;

                            //按均价的小数位数格式化价格
                            int bsbi = 0;
                            String sub_s = String.valueOf(average_b);
                            int pos_dump = sub_s.indexOf(".");
                            if (pos_dump > 0 && pos_dump < (sub_s.length() -1)) {
                                sub_s = sub_s.substring(pos_dump + 1);
                                bsbi = sub_s.length();
                            }

                            // The doubled percent sign yields a literal one, so 2 becomes the
                            // pattern "%.2f".
                            String priceFormat = String.format("%%.%df", bsbi);

                            String avg_bhold = String.format(priceFormat, avg_b);

                            JSONObject firstObj = (JSONObject) tempHoldStockArray.get(j);
                            firstObj.put("135", String.valueOf(kmsl));
                            firstObj.put("137", String.valueOf(canDelNum));
                            firstObj.put("136", avg_bhold);
                            firstObj.put("1007", '1');
                            firstObj.put("244", String.valueOf(num_c));

                            // The split-off row is built from scratch with only these fields, not
                            // copied from holdObj. It is marked '2' while row j is marked '1'.
                            JSONObject tempObject = new JSONObject();
                            tempObject.put("63", cId);
                            tempObject.put("64", buyOString);
                            tempObject.put("54", contractCode_h);
                            tempObject.put("141", "0");

                            avg_bhold = String.format(priceFormat, temp_average_p2);
                            tempObject.put("136", avg_bhold);
                            tempObject.put("137", String.valueOf(canSJSL));
                            tempObject.put("112", String.valueOf(direction));
                            tempObject.put("135", String.valueOf(temp_num_p));
                            tempObject.put("244", String.valueOf(num_c));
                            tempObject.put("1007", '2');

                            // j is bumped before adding, so the new row lands right after row j
                            // and the loop's own j++ steps past it.
                            j++;
                            tempHoldStockArray.add(j, tempObject);
                        }
                    }
                }else {

                    // Rows that are not split, including all markets where
                    // IsTradeMarketSupportPingJin is false, only get "244" and '1'.
                    JSONObject firstObj = (JSONObject) tempHoldStockArray.get(j);
                    firstObj.put("244", String.valueOf(num_c));
                    firstObj.put("1007", '1');

                }
            }
            return;

        }

    }

    //帐号，商品，价格，张数，买卖，开平
    private void requestSplitOrder(PbTradeLocalRecord orderData) {
        //如果张数大于设置的张数 需要拆单
        int sp = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
        // A setting of 0 (the default), or one not below the count, sends a single order. Example:
        // a setting of 10 with 25 lots sends 10, 10 and 5.
        int zs = PbSTD.StringToInt(orderData.mWTSL);
        if(sp > 0 && sp < zs){
            int tempWTSL = zs;
            if(mWTRequestCodeArray == null){
                mWTRequestCodeArray = new ArrayList<Integer>();
            }
            // Request ids of the latest split replace those of the previous one. An unsplit order
            // stores its id in requestCodes[5] instead.
            mWTRequestCodeArray.clear();
            while (tempWTSL > 0) {
                int num = tempWTSL > sp ? sp : tempWTSL;
                tempWTSL = tempWTSL - num;
                String wtsl = PbSTD.IntToString(num);
                int requestId = PbJYDataManager.getInstance().Request_WT(-1, accountIndexMain, accountIndexSub, orderData.mMarketCode,
                        orderData.mStockCode, orderData.mMMLB, orderData.mKPBZ, wtsl, orderData.mWTPrice, orderData.mGDZH, orderData.mXWH, orderData.mBDFlag, orderData.mSJType, "1");
                mWTRequestCodeArray.add(requestId);
                try {
                    // The calling thread sleeps m_wtIntervalTime after every chunk, including the
                    // last, so showProgress runs only after all chunks are sent. An interrupt is
                    // printed and the loop carries on.
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showProgress();
        }else{
            requestCodes[5] = PbJYDataManager.getInstance().Request_WT(-1, accountIndexMain, accountIndexSub, orderData.mMarketCode, orderData.mStockCode,
                    orderData.mMMLB, orderData.mKPBZ, orderData.mWTSL, orderData.mWTPrice, orderData.mGDZH, orderData.mXWH, orderData.mBDFlag, orderData.mSJType, "1");
            showProgress();
        }
    }

    private void requestOrderFromInput() {
        // No order is sent without stockRecord.
        if (stockRecord == null) {
            return;
        }

        String tradeMarketId = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarketId, "");
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarketId);

        String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);

        //如果张数大于设置的张数 需要拆单
        int sp = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
        // Same split rule as requestSplitOrder, but the count comes from the edit box. The unsplit
        // branch sends its text as entered.
        int zs = PbSTD.StringToInt(countEdit.getText().toString());
        if(sp > 0 && sp < zs){
            int tempWTSL = zs;
            if(mWTRequestCodeArray == null){
                mWTRequestCodeArray = new ArrayList<Integer>();
            }
            mWTRequestCodeArray.clear();
            while (tempWTSL > 0) {
                int num = tempWTSL > sp ? sp : tempWTSL;
                tempWTSL = tempWTSL - num;
                String wtsl = PbSTD.IntToString(num);
                int requestId = PbJYDataManager.getInstance().Request_WT(-1, accountIndexMain, accountIndexSub, tradeMarketId, tradeCode, directionFlag, offsetFlag, wtsl,
                        currentCode, gdzh, xwh, 0, getDirectionFlag(),"1");
                mWTRequestCodeArray.add(requestId);
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showProgress();
        }else{
            requestCodes[5] = PbJYDataManager.getInstance().Request_WT(-1, accountIndexMain, accountIndexSub, tradeMarketId, tradeCode, directionFlag, offsetFlag, countEdit.getText().toString(),
                    currentCode, gdzh, xwh, 0, getDirectionFlag(), "1");
            showProgress();
        }
    }

    public void requestWTCD(PbTradeLocalRecord recordData,String tempWTBH){
        JSONArray jsonArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if(jsonArray != null) {
            PbLog.d("WTCD","drwt"+jsonArray.size());
            for(int i = 0; i < jsonArray.size(); i++)
            {
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                String order_id_template = jsonObject.getAsString("65");
                // mStockCode is overwritten for every scanned row, so after a scan without a match
                // recordData holds the last row's "63".
                recordData.mStockCode = jsonObject.getAsString("63");

                // The lookup uses the market code recordData had on entry, since "54" is copied
                // into it only after a match.
                String order_xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(recordData.mMarketCode);

                // Every row must carry "65". Only the first row that matches tempWTBH and whose
                // "156" passes isCDStatusEnabled is sent, and its request id goes to
                // requestCodes[12].
                if(order_id_template.equalsIgnoreCase(tempWTBH))
                {
                    if(PbDataTools.isCDStatusEnabled(jsonObject.getAsString("156")))
                    {
                        recordData.mWTBH = jsonObject.getAsString("65");
                        recordData.mWTSHJ = jsonObject.getAsString("160");
                        recordData.mGDZH = recordData.mGDZH;
                        recordData.mMarketCode = jsonObject.getAsString("54");
                        recordData.mXWH = order_xwh;
                        recordData.mXDXW = jsonObject.getAsString("162");

                        recordData.mWTZT = jsonObject.getAsString("156");
                        recordData.mWTZTMC = jsonObject.getAsString("157");
                        recordData.mBiaodiCode = jsonObject.getAsString("121");
                        recordData.mBiaodiMC = jsonObject.getAsString("122");
                        recordData.mWTPrice = jsonObject.getAsString("129");
                        recordData.mWTSL = jsonObject.getAsString("130");


                        String gdzh = jsonObject.getAsString("44");
                        PbLog.d("WTCD",recordData.mWTBH);
                        requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountIndexMain, accountIndexSub, recordData.mWTBH, recordData.mWTSHJ, recordData.mGDZH, recordData.mMarketCode,
                                recordData.mStockCode, recordData.mXWH, recordData.mXDXW, gdzh);
                        return;
                    }
                    else{
                        PbLog.d("WTCD","drwtcontinuetempWTBH");
                    }

                }
            }
        }

    }

    private void requestMoneyInfo() {
        PbJYDataManager.getInstance().Request_Money(-1, accountIndexMain, accountIndexSub, "", "");
    }

    public void requestHoldStock(String contractId, String exchangeNo) {
        requestCodes[2] = PbJYDataManager.getInstance().Request_HoldStock(-1, accountIndexMain, accountIndexSub,null,null);
    }

    private void requestTrendQuery(){
        //发送分笔查询请求，各分笔条数均设为0
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("4", 0);
        jsonObject.put("5", 0);
        jsonObject.put("6", 0);
        jsonObject.put("7", 0);

        String reqData = jsonObject.toJSONString();

        // The trend query is sent only when stockRecord is set, and its id goes in
        // requestCodes[0].
        if(stockRecord != null)
        {
            requestCodes[0] = PbHQController.getInstance().HQQueryTrend(accountIndexMain, accountIndexSub,
                    stockRecord.MarketID, stockRecord.ContractID,reqData);
        }
    }

    public void requestKMSL(String contractCodeF,String contractCodeS,PbStockRecord record, char first) {
        PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Nothing is sent before trade login or without a record.
        if(pbTradeData==null || !pbTradeData.mTradeLoginFlag){
            return;
        }
        if (record == null) {
            return;
        }
        String tradeMarketId = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupOffset);
        String gdzh = pbTradeData.GetGDZHFromMarket(tradeMarketId, "");
        String xwh = pbTradeData.GetXWHFromMarket(tradeMarketId);

        String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(record.ContractID, stockRecord.ExchContractID, record.MarketID);
        // A side is requested unless its code is "0" or "----", and first == '1' forces both
        // sides. Both codes must be non-null. The ids land in requestCodes[6] and requestCodes[8].
        if(!(contractCodeF.equalsIgnoreCase("0") || contractCodeF.equalsIgnoreCase("----")) || first == '1') {

            requestCodes[6] = PbJYDataManager.getInstance().Request_KMSL(-1, accountIndexMain, accountIndexSub, tradeMarketId,
                    tradeCode, '0', '0', contractCodeF, gdzh, xwh, 0, first);//可买
        }
        if(!(contractCodeS.equalsIgnoreCase("0") || contractCodeS.equalsIgnoreCase("----")) || first == '1') {

            requestCodes[8] = PbJYDataManager.getInstance().Request_KMSL(-1, accountIndexMain, accountIndexSub, tradeMarketId,
                    tradeCode, '1', '0', contractCodeS, gdzh, xwh, 0, first);//可卖
        }

    }

    public void requestDRWT(){
        PbJYDataManager.getInstance().Request_DRWT(-1, accountIndexMain, accountIndexSub);
    }
    public void selfUpdate() {
        //同步刷新数据，然后显示进度框
        if (moduleObject != null &&  moduleObject.mModuleObj != null) {
            ((PbTradeRequestService) moduleObject.mModuleObj).WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
        requestDRWT();
        showProgress();
    }

    private void setKeyBoardMode(int mode) {
        orderMode = mode;
        // Only modes 0 to 2 enable chaoYi on the keyboard. Any other value, including the initial
        // -1, disables it, and chaoYiMode is reset either way.
        if (mode > -1 && mode < 3) {
            if (priceKeyBoard != null) {
                priceKeyBoard.setChaoYiEnable(true);
            }

        } else {
            if (priceKeyBoard != null) {
                priceKeyBoard.setChaoYiEnable(false);
            }
        }
        chaoYiMode = false;
    }

    public void clearOptionViews() {
        cancelKMSLTimer();
        resetHoldDisplay();
        updateHoldCountViews();

        popWindow = null;
        // Step, decimals and both labels go back to 0.0001 with four places before
        // setInitPriceAndVolume runs. The selection then returns to -1.
        priceStep = 0.0001f;
        priceDecimals = 4;
        priceLabel.setText("0.0001");
        askLabel.setText("0.0001");
        setInitPriceAndVolume();

        selectedIndex =-1;
        if(holdView != null){
            holdView.resetCurrentIndex();
        }

        clearDealData();
        clearTrendData();
    }

}
