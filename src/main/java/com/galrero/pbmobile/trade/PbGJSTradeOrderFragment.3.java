package com.galrero.pbmobile.trade;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGjsSelfView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Order-entry fragment. It keeps the price, count and code fields in step with custom keyboards
 * and refreshes quotes, positions and order holds from market pushes.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements  View.OnClickListener,View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private int currentTab = 1;
    private PbCodeInfo currentCode = null;
    private PbStockRecord stockRecord = null;

    /**
     * Evaluates to 20.
     */
    int defaultCount = 25 - 5;
    LinearLayout mLayoutContent;
    private PbGjsSelfView mSelfView;

    /**字母键盘*/
    private PbStockZMKeyBoard mZmKeyBoard;

    /***价格键盘*/
    private PbQQCodePriceKeyBoard mPriceKeyBoard;

    /***数字键盘*/
    private PbStockDigitKeyBoard mDigitKeyBoard;

    /***数量键盘*/
    private PbQHOrderCountKeyBoard mCountKeyBoard;
    private static final String chaoYiTag = "超一";
    /**
     * While set, price digits replace the field instead of appending. The price key handlers here
     * never clear it.
     */
    private boolean mbChaoYiMode = false;




    ViewFlipper mViewFlipper;

    private TextView codeText;
    private TextView firstTextView;
    private EditText priceEdit;
    private EditText countEdit;

    ArrayList<PbStockSearchDataItem> filteredSearchResults;
    private ImageView arrowImage2;
    private View priceButton;
    private View addPriceView;

    private TextView changeLabel;
    private TextView availableLabel2;
    private TextView amountLabel2;

    public boolean mbFok = false;
    public boolean mbFak = false;

    /**
     * Set from calcRequestDelay when a pushed quote matches an open order. It only changes when
     * that delay is positive.
     */
    private long mHoldRefreshInterval = 0;

    private PbQqSJPopWindow mPopWindow;

    /**
     * -1 means a typed limit price. 0 to 2 select the quick-price labels in
     * PbQqSJPopWindow.sKjbjTypesSH.
     */
    private int mOrderMode = -1;

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> codes, int flag) {
        if(messageHandler!=null)
        {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> codes, int flag) {
        if(messageHandler!=null)
        {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codes, int total, int currentCount, int flag, JSONObject jsonObject) {
        if(codes == null)
            return;

        if(messageHandler!=null)
        {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {

                    // Everything below needs a logged-in trade account. The null check is done
                    // inside the posted task because the account can change before the handler
                    // runs it.
                    if(PbJYDataManager.getInstance().getCurrentTradeData() == null)
                        return;

                    // The self view is refreshed only while tab 4 is showing.
                    if(currentTab==4 && mSelfView != null)
                    {
                        mSelfView.updateData();
                    }

                    // A fresh record is filled and kept only if getHQData succeeds. On failure
                    // stockRecord keeps the last good quote.
                    PbStockRecord hqData = new PbStockRecord();

                    if(currentCode != null)
                    {
                        boolean bGetData = PbHQDataManager.getInstance().getHQData(hqData
                                , currentCode.MarketID
                                , currentCode.ContractID
                                , currentCode.GroupFlag);

                        if (bGetData)
                        {
                            stockRecord = hqData;
                            readStockFields();

                            updateHQView("", false, true);

                            updateTrendFive();
                            updateChiCang(false);
                        }
                    }
                    else
                    {
                        updateChiCang(false);
                    }

                    updateFloatProfit();

                    PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    // Open orders are matched against this push to decide whether the hold timer
                    // has to restart.
                    JSONArray cdArray = currentTradeData.GetDRWT_CD();

                    if(cdArray == null)
                        return;

                    boolean bReturn = false; //默认不直接返回，继续

                    /*遍历委托，查找本次推送中包含的合约*/
                    for(int i=0; i<cdArray.size(); i++)
                    {
                        JSONObject jsonObjectOrder = (JSONObject)cdArray.get(i);
                        String marketID  = jsonObjectOrder.getAsString("54");
                        String pbContractID = jsonObjectOrder.getAsString("63");

                        StringBuffer hqContractIDBuffer = new StringBuffer();

                        // Trade market and contract codes differ from quote codes, so they are
                        // mapped first. The quote contract ID is written into hqContractIDBuffer,
                        // and the quote market is returned.
                        int resultMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketID, pbContractID, hqContractIDBuffer, null);
                        // Walking backwards keeps earlier indices valid after codes.remove(j), and
                        // the loop breaks right after any removal.
                        for (int j=codes.size()-1;j>=0;j--)
                        {
                            PbCodeInfo codeInfo = codes.get(j);
                            if(codeInfo == null)
                                continue;
                            // Each pushed code is claimed by at most one order: once matched it is
                            // removed from codes, so later orders in cdArray that share the
                            // contract no longer find it. This edits the caller's list in place.
                            if(codeInfo.MarketID == resultMarketID && codeInfo.ContractID.equalsIgnoreCase(hqContractIDBuffer.toString()))
                            {
                                PbStockRecord stkSplit = new PbStockRecord();
                                // This lookup passes 0 where the current-code lookup passes
                                // GroupFlag, so the two can resolve different records for the same
                                // contract.
                                boolean ret = PbHQDataManager.getInstance().getHQData(stkSplit,(short)resultMarketID,hqContractIDBuffer.toString(),0);
                                if(ret == true)
                                {
                                    // The first matching order that yields a positive delay wins.
                                    // It sets the hold refresh interval, starts the timer and ends
                                    // the scan, so later orders are never checked in this push.
                                    long refreshInterval = calcRequestDelay(jsonObjectOrder, stkSplit);
                                    if(refreshInterval > 0)
                                    {
                                        mHoldRefreshInterval = refreshInterval;
                                        startHoldTimer();
                                        bReturn = true;
                                        break;
                                    }
                                }
                                codes.remove(j);
                                break;
                            }
                        }
                        if(bReturn == true)
                            return;
                    }
                }
            });
        }
    }

    @Override
    public void onHQDataAllReturn(int datatype, int requestTime, int callTime, int total, int current, int returnCount, long handler, int status, int totalStatus, JSONObject addInfo) {
        if(messageHandler!=null)
        {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    private View.OnClickListener priceKeyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if(id == R.id.btn_price_1 || id == R.id.btn_price_2 || id == R.id.btn_price_3
                || id == R.id.btn_price_4 || id == R.id.btn_price_5 || id == R.id.btn_price_6
                || id == R.id.btn_price_7 || id == R.id.btn_price_8 || id == R.id.btn_price_9
                || id == R.id.btn_price_0)
            {
                String key = ((Button) v).getText().toString();

                // When the field is empty, or holds a quick-price label (mOrderMode is not -1, or
                // the 超一 mode is set), a key press starts a new number instead of appending to the
                // label text.
                if (priceEdit.getText().length() == 0 || mOrderMode != -1 || mbChaoYiMode)
                {
                    priceEdit.setText(key);
                }
                else
                {
                    if (key != null)
                    {
                        key = priceEdit.getText().toString() + key;
                        priceEdit.setText(key);
                    }
                }

                // Any typed digit switches back to limit-price mode. The label, the popup
                // selection (index 0) and the enabled price buttons are reset to match.
                setKeyBoardMode(-1);
                mOrderMode = -1;
                firstTextView.setText(mActivity.getResources().getString(R.string.IDS_QHXianJiaWeitTuo));
                if (mPopWindow != null)
                {
                    mPopWindow.setCurrentSelected(0);
                    if (mPopWindow.isShowing())
                    {
                        mPopWindow.dismiss();
                    }
                }
                priceButton.setEnabled(true);
                addPriceView.setEnabled(true);
                updateOrderPriceBtn();
                resetHoldDisplay();
                // Every price change clears the hold display and schedules a new request after
                // 100.
                scheduleKMSLRequest(100);
            }
            else if(id == R.id.btn_count_1 || id == R.id.btn_count_2 || id == R.id.btn_count_3
                    || id == R.id.btn_count_4 || id == R.id.btn_count_5 || id == R.id.btn_count_6
                    || id == R.id.btn_count_7 || id == R.id.btn_count_8 || id == R.id.btn_count_9
                    || id == R.id.btn_count_0 || id == R.id.btn_count_00)
            {


                String key = ((Button) v).getText().toString();

                if (key != null)
                {
                    // Count keys always append, including "00". The field is never replaced or
                    // checked for a leading zero here.
                    key = countEdit.getText().toString() + key;
                    countEdit.setText(key);
                }

            }
            else if(id == R.id.btn_price_point)
            {
                // The point key follows the same replace-or-append rule as the digits. Unlike
                // them, it leaves the order-type label and the popup as they are.
                String key = ((Button) v).getText().toString();

                if (priceEdit.getText().length() == 0 || mOrderMode != -1 || mbChaoYiMode)
                {
                    priceEdit.setText(key);
                }
                else
                {
                    if (key != null)
                    {
                        key = priceEdit.getText().toString() + key;
                        priceEdit.setText(key);
                    }
                }

                setKeyBoardMode(-1);
                mOrderMode = -1;
                updateOrderPriceBtn();
                resetHoldDisplay();
                scheduleKMSLRequest(100);
            }
            else if(id == R.id.btn_price_clear)
            {
                priceEdit.setText("");
                mOrderMode = -1;
                setKeyBoardMode(-1);
                updateOrderPriceBtn();
                resetHoldDisplay();
                scheduleKMSLRequest(100);
            }

            else if(id == R.id.btn_count_clear)
            {
                countEdit.setText("");
            }

            else if(id == R.id.btn_price_del)
            {
                // In limit mode only the last character is removed. When the field shows a
                // quick-price or 超一 label, that label is removed as a whole.
                if ((mOrderMode == -1) && ( ! mbChaoYiMode ) )
                {
                    if(priceEdit.getText().length() > 0)
                    {
                        String str = priceEdit.getText().toString();
                        str = str.substring(0, str.length()-1);
                        priceEdit.setText(str);
                    }
                }
                else
                {
                    priceEdit.setText("");
                }

                setKeyBoardMode(-1);
                mOrderMode = -1;
                updateOrderPriceBtn();
                resetHoldDisplay();
                scheduleKMSLRequest(100);
            }

            else if(id == R.id.btn_count_del)
            {
                if(countEdit.getText().length() > 0)
                {
                    String str = countEdit.getText().toString();
                    str = str.substring(0, str.length()-1);
                    countEdit.setText(str);
                }
            }

            else if(id == R.id.btn_price_wc)
            {
                mPriceKeyBoard.dismiss();
            }

            else if(id == R.id.btn_count_wc)
            {
                mCountKeyBoard.dismiss();
            }

            else if(id == R.id.btn_count_first)
            {
                // Preset counts come from the app preferences, with 5, 10, 15 and 20 as defaults
                // when nothing is stored. The preset replaces the count instead of appending to
                // it.
                String str = String.valueOf(PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_gjs", 5));
                if(str != null)
                {
                    countEdit.setText(str);
                }
            }

            else if(id == R.id.btn_count_second)
            {
                String str = String.valueOf(PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_gjs", 10));
                if(str != null)
                {
                    countEdit.setText(str);
                }
            }
            else if(id == R.id.btn_count_third)
            {
                String str = String.valueOf(PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_gjs", 15));
                if(str != null)
                {
                    countEdit.setText(str);
                }
            }
            else if(id == R.id.btn_count_fourth)
            {
                String str = String.valueOf(PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_gjs", 20));
                if(str != null)
                {
                    countEdit.setText(str);
                }
            }
            else if(id == R.id.btn_price_duishoujia)
            {
                // The keyboard mode passed here and the index into sKjbjTypesSH must stay the same
                // value, so the label matches the chosen quick price. The same applies to the next
                // two buttons.
                setKeyBoardMode(0);
                String str = PbQqSJPopWindow.sKjbjTypesSH[0];
                setPriceEditContent(str);

                updateOrderPriceBtn();
                resetHoldDisplay();
                scheduleKMSLRequest(100);
            }
            else if(id == R.id.btn_price_zuixinjia)
            {
                setKeyBoardMode(1);
                String str = PbQqSJPopWindow.sKjbjTypesSH[1];
                setPriceEditContent(str);

                updateOrderPriceBtn();
                resetHoldDisplay();
                scheduleKMSLRequest(100);
            }
            else if(id == R.id.btn_price_guadanjia)
            {
                setKeyBoardMode(2);
                String str = PbQqSJPopWindow.sKjbjTypesSH[2];
                setPriceEditContent(str);

                updateOrderPriceBtn();
                resetHoldDisplay();
                scheduleKMSLRequest(100);
            }

            else if(id == R.id.btn_price_chaojia)
            {
                // Only works when the price keyboard allows 超一. It indexes sKjbjTypesSH with
                // mOrderMode, so a quick-price mode from 0 to 2 must already be active. At -1 the
                // lookup throws.
                if( mPriceKeyBoard.getChaoYiEnable()){

                    if(!mbChaoYiMode) {
                        mbChaoYiMode = true;
                    }
                    String str = PbQqSJPopWindow.sKjbjTypesSH[mOrderMode];
                    setPriceEditContent(str);
                    updateOrderPriceBtn();
                    resetHoldDisplay();
                    scheduleKMSLRequest(100);
                }
            }

            else if(id == R.id.pb_key_fok)
            {
                // FOK and FAK exclude each other. Turning one on clears the other, and turning one
                // off leaves the other as it is.
                if(mbFok){
                    mbFok = false;
                }else{
                    mbFok = true;
                    mbFak = false;

                    setFakChecked(mbFak);
                }
                setFokChecked(mbFok);
            }
            else if(id == R.id.pb_key_fak)
            {
                if(mbFak){
                    mbFak = false;
                }else{
                    mbFak = true;
                    mbFok = false;
                    setFokChecked(mbFok);
                }
                setFakChecked(mbFak);
            }
        }
    };

    private View.OnClickListener digitKeyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            // Code keys append to the code field. Pressing a key when the field is empty has the
            // same result as appending to an empty string.
            if(id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2
                    || id == R.id.btn_digit_3 || id == R.id.btn_digit_4 || id == R.id.btn_digit_5
                    || id == R.id.btn_digit_6 || id == R.id.btn_digit_7 || id == R.id.btn_digit_8
                    || id == R.id.btn_digit_9)
            {
                String key = ((TextView) v).getText().toString();

                if (codeText.getText().length() == 0)
                {
                    codeText.setText(key);
                }
                else
                {
                    if (key != null)
                    {
                        key = codeText.getText().toString() + key;
                        codeText.setText(key);
                    }
                }
            }
            else if(id == R.id.btn_digit_600 || id == R.id.btn_digit_601 || id == R.id.btn_digit_000
                    || id == R.id.btn_digit_002 || id == R.id.btn_digit_300)
            {

                String key = ((Button) v).getText().toString();

                if (codeText.getText().length() == 0)
                {
                    codeText.setText(key);
                }
                else
                {
                    if (key != null)
                    {
                        key = codeText.getText().toString() + key;
                        codeText.setText(key);
                    }
                }
            }
            else if(id == R.id.btn_digit_confirm)
            {
                mDigitKeyBoard.dismiss();
            }
            else if(id == R.id.btn_digit_back)
            {
                //返回键不做处理
            }
            else if(id == R.id.btn_digit_ABC)
            {
                mDigitKeyBoard.dismiss();
            }
            else if(id == R.id.btn_digit_clear)
            {
                // Clears the whole code field. There is no single-character delete on this
                // keyboard.
                if(codeText.getText().length() > 0)
                {
                    codeText.setText("");
                }
            }
            else if(id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d || id == R.id.btn_zm_e || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g || id == R.id.btn_zm_h || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p || id == R.id.btn_zm_q || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s || id == R.id.btn_zm_t || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y || id == R.id.btn_zm_z)
            {

                String key = ((Button) v).getText().toString();

                if (codeText.getText().length() == 0)
                {
                    codeText.setText(key);
                }
                else
                {
                    if (key != null)
                    {
                        key = codeText.getText().toString() + key;
                        codeText.setText(key);
                    }
                }
            }
            else if(id == R.id.btn_zm_space)
            {
                String key = ((Button) v).getText().toString();

                if (codeText.getText().length() == 0)
                {
                    codeText.setText(key);
                }
                else
                {
                    if (key != null)
                    {
                        key = codeText.getText().toString() + key;
                        codeText.setText(key);
                    }
                }
            }
            else if(id == R.id.btn_zm_123)
            {
                mZmKeyBoard.dismiss();
            }
            else if(id == R.id.btn_zm_confirm)
            {
                mZmKeyBoard.dismiss();
            }
        }
    };



}
