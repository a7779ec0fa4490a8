/*
 * Drives a price change on a futures order in two steps: requestWTCD sends a cancel for the order
 * held in a JSON record and blocks the screen with a progress dialog guarded by a timeout, then
 * the caller reports the outcome through onCheDanResponse or onWtResponse. A failed cancel report
 * re-sends the order through requestWt from the JSON, price and mode stored by setJsonObject and
 * setWTPriceAndMode, so those setters must run first. requestWt sends one order, or splits it into
 * batches on a worker thread, and adds each request code to a shared list whose writers lock on
 * the list itself.
 */
package com.galrero.pbmobile.trade.tradedetailpages.qhgaijia;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeOrderParam;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONObject;

public class PbGaijiaRequestUtils {
    /**
     * Request codes of the orders re-sent by onCheDanResponse; getGaiJiaWtRequestcodeArr hands out
     * this same list.
     */
    private ArrayList<Integer> gaiJiaWtRequestCodes = new ArrayList<>();
    private String wtPrice;
    /**
     * Stays -1 until setWTPriceAndMode runs; on a retry it is passed to requestWt as the price
     * type.
     */
    private int wtMode = -1;
    /**
     * Order number of the last cancel sent, which isCDSuccess matches updates against.
     */
    private String cdWtbh;
    /**
     * Delay before the progress dialog times out, in milliseconds as Timer.schedule takes it.
     */
    public int mTimeDelay;
    public boolean mbNeedWaitForCDState;
    private Dialog progressDialog;
    private Timer timer;
    private JSONObject jsonObject;
    private int chedanRequestCode;

    public PbGaijiaRequestUtils() {
        // A new instance starts with mTimeDelay at 0, so this branch always runs, and a configured
        // timeout of 5 becomes 5000 ms. A zero timeout fires at once, and a negative one makes
        // Timer.schedule throw when the dialog opens.
        if (mTimeDelay <= 0) {
            mTimeDelay = PbTradeConfigJson.getInstance().getGjTimeout() * 1000;
        }
        mbNeedWaitForCDState = false;
        // -1 means no cancel is pending; onWtResponse resets it to this.
        chedanRequestCode = -1;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setWTPriceAndMode(String price, int mode) {
        wtPrice = price;
        wtMode = mode;
    }

    public int getChedanRequestCode() {
        return chedanRequestCode;
    }

    public String getCurrentCD_WTBH() {
        return cdWtbh;
    }

    /**
     * Returns -1 without showing progress when the record or the current trade data is missing;
     * otherwise it returns the cancel's request code.
     */
    public int requestWTCD(JSONObject currentQHHCObj) {
        if (currentQHHCObj == null) {
            return -1;
        }

        PbTradeLocalRecord record = new PbTradeLocalRecord();
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return -1;
        }

        record.mGDZH = currentTradeData.GetGDZHFromMarket(currentQHHCObj.getAsString("54"),
                currentQHHCObj.getAsString("119"));

        int nMode = PbJYDataManager.getInstance().getCurrentCid();

        String Wtbh = currentQHHCObj.getAsString("65");
        String strCDFS = currentQHHCObj.getAsString("160");
        String Gdzh = PbTradeData.getGDZH(currentQHHCObj.getAsString("54"),
                currentQHHCObj.getAsString("119"),
                currentQHHCObj.getAsString("52"));
        String marketCode = currentQHHCObj.getAsString("54");
        String strContract = currentQHHCObj.getAsString("63");
        String Xwh = PbTradeData.getXWH(marketCode,
                currentQHHCObj.getAsString("161"));
        String strWTPrice = currentQHHCObj.getAsString("162");
        String sysOrderNo = currentQHHCObj.getAsString("44");

        // Progress and its timeout start before the request goes out, so a cancel that gets no
        // answer still ends in the timeout alert.
        showProgress();

        // Kept so isCDSuccess can recognise status updates for this order.
        this.cdWtbh = Wtbh;//按委托号
        this.chedanRequestCode = PbJYDataManager.getInstance().Request_WTCD(nMode, -1, -1, Wtbh, strCDFS, Gdzh, marketCode, strContract, Xwh, strWTPrice, sysOrderNo);

        return this.chedanRequestCode;
    }

    public void requestWt(JSONObject currentQHHCObj, int nPriceType, boolean isBaoLiuJia,
                          boolean isHLJ, ArrayList<Integer> gaijiaWtRequestcodeArr, String wtPrice) {
        if (currentQHHCObj == null) {
            return;
        }
        // The quantity sent is field 130 minus field 113; with 25 and 5 that is 20.
        int nNumber = PbSTD.StringToInt(currentQHHCObj.getAsString("130"))
                - PbSTD.StringToInt(currentQHHCObj.getAsString("113"));

        PbTradeOrderParam param = PbTradeOrderParam.getPriceParam(nPriceType, isBaoLiuJia, isHLJ);
        char pricetype = param.jglb;
        char limittype = param.yxq;
        char isParker = param.cjlx;

        PbTradeLocalRecord currentQHHCRecord = new PbTradeLocalRecord();
        currentQHHCRecord.mMarketCode = currentQHHCObj.getAsString("54");
        currentQHHCRecord.mStockCode = currentQHHCObj.getAsString("63");

        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return;
        }
        if(TextUtils.isEmpty(currentQHHCRecord.mStockCode)){
            return;
        }
        boolean isSpeceal = false;
        // Price type '2' makes getMaxOrderNum return its special-case limit.
        if ('2' == pricetype) {
            isSpeceal = true;
        }
        int mOrderNum = currentTradeData.getMaxOrderNum(currentQHHCRecord.mMarketCode, currentQHHCRecord.mStockCode, isSpeceal);
        currentQHHCRecord.mGDZH = currentTradeData.GetGDZHFromMarket(currentQHHCObj.getAsString("54"),
                currentQHHCObj.getAsString("119"));
        currentQHHCRecord.mXWH = currentTradeData.GetXWHFromMarket(currentQHHCRecord.mMarketCode);
        // Fields 112 and 117 must be non-empty strings, since their first character is read.
        currentQHHCRecord.mMMLB = currentQHHCObj.getAsString("112").charAt(0);
        currentQHHCRecord.mKPBZ = currentQHHCObj.getAsString("117").charAt(0);
        currentQHHCRecord.mWTSL = String.valueOf(nNumber);
        currentQHHCRecord.mWTPrice = wtPrice;
        currentQHHCRecord.mSJType = PbTradeOrderParam.getQhShwtType(nPriceType);
        currentQHHCRecord.mBDFlag = 0;
        currentQHHCRecord.mTBBZ = currentQHHCObj.getAsString("119");
        // An empty field 119 defaults to '1'.
        if(TextUtils.isEmpty(currentQHHCRecord.mTBBZ)){
            char token = '1';
            currentQHHCRecord.mTBBZ = String.valueOf(token);
        }
        // A limit of zero or less, or one not below the quantity, sends a single order; otherwise
        // the quantity is split. With 25 and a limit of 10 the worker sends 10, 10 and 5 and adds
        // three codes.
        if (mOrderNum > 0 && mOrderNum < nNumber) {
            char zhFlag = '1';
            String strStopWTBH = "0";
            requestWtInBatches(gaijiaWtRequestcodeArr, nNumber, mOrderNum, currentQHHCRecord,
                    pricetype, limittype, isParker, zhFlag, strStopWTBH, currentQHHCRecord.mTBBZ);
        } else {
            char zhFlag = '1';
            String strStopWTBH = "0";
            int entrustCode = PbJYDataManager.getInstance().Request_WT(-1, -1, -1, currentQHHCRecord.mMarketCode
                    , currentQHHCRecord.mStockCode, currentQHHCRecord.mMMLB, currentQHHCRecord.mKPBZ,
                    currentQHHCRecord.mWTSL, currentQHHCRecord.mWTPrice, currentQHHCRecord.mGDZH, currentQHHCRecord.mXWH
                    , currentQHHCRecord.mBDFlag, currentQHHCRecord.mSJType, pricetype, limittype, isParker, zhFlag, strStopWTBH
                    , currentQHHCRecord.mTBBZ, "5");
            // Writers lock on the list because the batch worker appends to it from its own thread.
            synchronized (gaijiaWtRequestcodeArr) {
                gaijiaWtRequestcodeArr.add(entrustCode);
            }
        }
    }

    private void requestWtInBatches(final ArrayList<Integer> gaijiaWtRequestcodeArr,
                                    final int nNumber, final int mOrderNum,
                                    final PbTradeLocalRecord currentQHHCRecord, final char pricetype,
                                    final char limittype, final char isParker,
                                    final char zhFlag, final String strStopWTBH, final String tbbz) {
        // Each call gets its own single-thread executor; shutdown right after submitting lets that
        // thread end once the loop finishes, and this method returns without waiting, so the batch
        // codes reach the list later.
        ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();

        fixedThreadPool.execute(() -> sendBatchRequests(nNumber, mOrderNum, currentQHHCRecord, pricetype, limittype, isParker, zhFlag,
                strStopWTBH, tbbz, gaijiaWtRequestcodeArr));
        fixedThreadPool.shutdown();
    }

    private static void sendBatchRequests(int remainingNumber, int mOrderNum, PbTradeLocalRecord currentQHHCRecord,
                                          char pricetype, char limittype, char isParker, char zhFlag,
                                          String strStopWTBH, String tbbz, ArrayList<Integer> gaijiaWtRequestcodeArr) {
        // Each pass sends min(remaining, limit) and subtracts it, so only the last batch can be
        // smaller and the loop ends once the whole quantity is sent.
        while (remainingNumber > 0) {
            int currentBatchSize = Math.min(remainingNumber, mOrderNum);
            remainingNumber -= currentBatchSize;
            String batchWTSL = PbSTD.IntToString(currentBatchSize);
            int batchEntrustCode = PbJYDataManager.getInstance().Request_WT(-1, -1, -1
                    , currentQHHCRecord.mMarketCode, currentQHHCRecord.mStockCode
                    , currentQHHCRecord.mMMLB, currentQHHCRecord.mKPBZ, batchWTSL
                    , currentQHHCRecord.mWTPrice, currentQHHCRecord.mGDZH
                    , currentQHHCRecord.mXWH, currentQHHCRecord.mBDFlag, currentQHHCRecord.mSJType
                    , pricetype, limittype, isParker, zhFlag, strStopWTBH, tbbz, "5");
            synchronized (gaijiaWtRequestcodeArr) {
                gaijiaWtRequestcodeArr.add(batchEntrustCode);
            }
            try {
                // Waits the trade data's interval between sends, also after the final batch; an
                // interrupt is only logged and the loop carries on.
                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void showProgress() {
        // The dialog is built once and reused until dismissProgress drops it; it cannot be
        // cancelled by the user, so it stays until dismissProgress runs.
        if (progressDialog == null) {
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(),
                    R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        scheduleTimeout();
    }

    protected void dismissProgress() {
        // The dialog is dropped only when it was showing; the timer and wait flag are cleared
        // either way.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        cancelTimer();
        mbNeedWaitForCDState = false;
    }

    private void scheduleTimeout() {
        if (timer == null) {
            timer = new Timer();
        }
        // Runs on the timer's thread after mTimeDelay: dismissProgress also cancels this timer,
        // then the alert is posted to the current activity's UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                PbGaijiaRequestUtils.this.dismissProgress();
                PbActivityStack.getInstance().currentActivity().runOnUiThread(() -> showTimeoutDialog());
            }

            private static void showTimeoutDialog() {
                new PbAlertDialog(PbActivityStack.getInstance().currentActivity())
                        .builder()
                        .setTitle("提示")
                        .setMsg("发送数据超时")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", view -> onTimeoutConfirmed(view))
                        .show();
            }

            private static void onTimeoutConfirmed(View view) {
            }
        }, mTimeDelay);
    }

    private void cancelTimer() {
        // A cancelled Timer cannot schedule again, so the field is nulled to make scheduleTimeout
        // build a fresh one.
        if (timer != null) {
            try {
                timer.cancel();
                timer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void retryRequestWt(JSONObject object, int priceType, boolean isBaoLiuJia,
                                boolean isHLJ,
                                ArrayList<Integer> requestCode, String wtPrice) {
        requestWt(object, priceType, isBaoLiuJia, isHLJ,
                requestCode,
                wtPrice);
    }

    public void onCheDanResponse(boolean bSuccess) {
        // On success this ends the wait as an order response would; otherwise the code list is
        // emptied and the order is sent again from the stored JSON, mode and price, with both
        // price flags false.
        if (bSuccess) {
            onWtResponse();
        } else {
            synchronized (gaiJiaWtRequestCodes) {
                gaiJiaWtRequestCodes.clear();
            }
            retryRequestWt(jsonObject, wtMode, false, false, gaiJiaWtRequestCodes, wtPrice);
        }
        this.setWaitForCDState(false);
    }

    public void onWtResponse() {
        // Resets the cancel code so getChedanRequestCode reports none pending, then closes the
        // dialog and its timer.
        chedanRequestCode = -1;
        dismissProgress();
    }

    public ArrayList<Integer> getGaiJiaWtRequestcodeArr() {
        // Returns the live list, not a copy; the writers in this class lock on it.
        return gaiJiaWtRequestCodes;
    }

    /**
     * True only when a cancel is tracked, WTBH equals its number ignoring case, and PbDataTools
     * counts the status as cancelled or part-traded then cancelled.
     */
    public boolean isCDSuccess(String WTBH, String sWTStatus) {
        if (TextUtils.isEmpty(cdWtbh)) {
            return false;
        }
        if (TextUtils.isEmpty(WTBH)) {
            return false;
        }
        if (WTBH.compareToIgnoreCase(cdWtbh) == 0) {
            return PbDataTools.isCDStatusCanceled(sWTStatus) || PbDataTools.isCDStatusPartTradedCanceled(sWTStatus);
        }

        return false;
    }

    public void setWaitForCDState(boolean state) {
        mbNeedWaitForCDState = state;
    }

    public boolean getWaitForCDState() {
        return mbNeedWaitForCDState;
    }
}
