/*
 * Runs a two-leg position reversal: a closing leg held in firstRecord, whose pending order ids sit
 * in mTradeWTBHArrayKJFSForPC, and an opening leg in secondRecord that is placed only after every
 * tracked closing order reports as filled. Callers store both records with setQBFS, then startKJFS
 * marks the closing leg as sent and arms a one-shot timer. Replies and pushes passed to processMsg
 * trigger processReversHandOpen, which rescans the day's orders through updateReverseStatus and
 * submits the opening order, split across a single background thread when the volume exceeds the
 * per-order maximum. If the timer fires first, it cancels the remaining closing orders through
 * requestAutoWTCD, reports the filled total and resets the shared lists. The mWTZT field of each
 * record serves as its state marker: "1" means sent, "2" means all filled and "3" means ended
 * without a full fill.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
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

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQHKJFSManager {

    /**
     * Trading account index; it stays -1 until setQBFS supplies one and is passed as the cid to
     * every data-manager, request and reconnect call.
     */
    private int tradeIndex = -1;

    /**
     * The closing leg. Its mWTZT moves from "1" to "2" when every tracked order fills, or to "3"
     * when a tracked order stops without filling.
     */
    private PbTradeLocalRecord firstRecord = null;
    /**
     * The opening leg. It is submitted only while its mWTZT is empty or "0", and it is set to "1"
     * afterwards so that it is never sent twice.
     */
    private PbTradeLocalRecord secondRecord = null ;
    /**
     * These account flags are forwarded unchanged with every order and cancel request.
     */
    private int mainAccountFlag,subAccountFlag;

    /**
     * Request number of the last unsplit opening order. A 6021 reply carrying this number shows an
     * alert when it fails.
     */
    private int lastRequestCode;
    //是否在执行快捷反手
    private boolean kjfsRunning = false;
    /**
     * The single pending timeout timer. cancelKJFSTimer stops it and sets it back to null.
     */
    private Timer kjfsTimer = null;
    /**
     * A cached alert and the activity it was built for. showAlert rebuilds the alert whenever the
     * current activity changes.
     */
    private PbAlertDialog alertDialog = null;
    private Activity alertActivity = null;

    public int mRequestCodeWTCD;
    /**
     * Order ids of the closing orders that have not filled yet. An entry is removed as each one
     * fills, and an empty list means the reversal has nothing left to watch.
     */
    public ArrayList<String> mTradeWTBHArrayKJFSForPC = new ArrayList<String>();
    public ArrayList<Integer> mKJFSRequestCodeArray = new ArrayList<Integer>();
    /**
     * Request numbers of the split opening orders. The worker thread adds to this list and the
     * message handler removes from it, and both lock on the list itself.
     */
    public ArrayList<Integer> mWTRequestCodeArray = new ArrayList<Integer>();

    private static final String TAG = "PbQHKJFSManager";

    /**
     * Created on first use. Because it is single-threaded, split batches run one after another and
     * never interleave.
     */
    protected ExecutorService workerThreadForBatch;
    private static PbQHKJFSManager instance;
    private PbQHKJFSManager(){}

    /**
     * Built lazily on the first call. All callers then share the records, lists and timer held
     * here.
     */
    public static PbQHKJFSManager getInstance() {
        if(instance == null) {
            instance = new PbQHKJFSManager();
        }
        return instance;
    }

    /**
     * Stores fresh records filled through copy(), so a null argument clears that leg. cid becomes
     * the account index that all later lookups use.
     */
    public void setQBFS(PbTradeLocalRecord firstRecord,PbTradeLocalRecord secondRecord,int cid) {

        if (null != firstRecord)
        {
            this.firstRecord = new PbTradeLocalRecord();
            this.firstRecord.copy(firstRecord);
        }
        else
        {
            this.firstRecord = null;
        }

        if (null != secondRecord)
        {
            this.secondRecord = new PbTradeLocalRecord();
            this.secondRecord.copy(secondRecord);
        }
        else
        {
            this.secondRecord = null;
        }

        this.tradeIndex = cid;
    }

    /**
     * Empties both records in place without nulling them, so the null checks in processMsg still
     * pass afterwards. It also clears the three tracking lists, but it leaves the timer and the
     * running flag unchanged.
     */
    public void reset() {

        if (null != firstRecord)
        {
            firstRecord.clear();
        }


        if (null != secondRecord)
        {
            secondRecord.clear();
        }

        if(mTradeWTBHArrayKJFSForPC != null)
        {
            mTradeWTBHArrayKJFSForPC.clear();
        }

        if(mKJFSRequestCodeArray != null)
        {
            mKJFSRequestCodeArray.clear();
        }
        if(mWTRequestCodeArray != null)
        {
            mWTRequestCodeArray.clear();
        }
    }

    /**
     * Messages are ignored while no trade data exists for tradeIndex. Only module 90002 payloads
     * are examined, and the JSON row travels under "jData".
     */
    public void processMsg(Message msg) {
        PbTradeData _tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
        if (_tradeData == null) {
            return;
        }
        switch (msg.what) {
            // Replies are handled only while both legs are set.
            case 1000: {
                if (secondRecord != null && firstRecord != null) {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    int moduleId = bundle.getInt("moduleId");
                    if(moduleId == 90002) {
                        int reservId = bundle.getInt("reservId");
                        int requestNO = bundle.getInt("requestNO");
                        int functionNO = bundle.getInt("functionNO");
                        JSONObject rowUnit = (JSONObject) bundle.getSerializable("jData");
                        if (rowUnit == null) {
                            return;
                        }
                        // Field "1" holds the return code, and a negative value means the request
                        // failed. Field "2" holds the error text.
                        int returnCode = PbSTD.StringToInt(rowUnit.getAsString("1"));
                        // A 6019 reply with any request number triggers a recheck of the closing
                        // leg.
                        if (functionNO == 6019) {
                            processReversHandOpen();
                        } else if (functionNO == 6021 && requestNO == lastRequestCode) {
                            if (returnCode < 0) {
                                String error = rowUnit.getAsString("2");
                                if (TextUtils.isEmpty(error))
                                    error = "委托失败";
                                showAlert(error);
                            }
                        } else if (functionNO == 6021 && removeWTRequestCode(requestNO)) {
                            Log.d("CDLOG"," all close wt code array size:" + mWTRequestCodeArray.size());
                            if (returnCode < 0 ) {
                                String error = rowUnit.getAsString("2");
                                if (error == null || error.isEmpty()){
                                    error = "委托失败";
                                }
                                Log.d("CDLOG"," wt error:" + error);
                                showAlert(error);
                            }
                        }
                    }
                }
            }
            break;
            // Pushes need no request match. A 56004 push triggers the recheck only when field
            // "223" parses to 1, while a 56005 push always triggers it.
            case 1002: {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }
                int moduleId = bundle.getInt("moduleId");
                if(moduleId == 90002) {
                    int reservId = bundle.getInt("reservId");
                    int requestNO = bundle.getInt("requestNO");
                    int functionNO = bundle.getInt("functionNO");
                    JSONObject rowUnit = (JSONObject) bundle.getSerializable("jData");
                    if (rowUnit == null) {
                        return;
                    }
                    switch (functionNO) {
                        case 56004:
                        {
                            int hbzt = PbSTD.StringToInt(rowUnit.getAsString("223"));
                            if (hbzt == 1) {
                                processReversHandOpen();
                            }
                            break;
                        }
                        case 56005:
                            processReversHandOpen();
                            break;
                    }
                }
            }
            default:
                break;
        }
    }

    /**
     * Synchronized on the manager, the same monitor the timer task locks, so the open path and the
     * timeout path never run their checks at the same time.
     */
    public synchronized void processReversHandOpen() {
        boolean isWTCompleted = updateReverseStatus();
        // The opening order goes out only when updateReverseStatus reports completion and the
        // second leg has not been marked as sent.
        if (isWTCompleted && (secondRecord.mWTZT.isEmpty() || secondRecord.mWTZT.equals("0"))) {
            if (!secondRecord.mStockCode.isEmpty()) {
                submitReverseOrder(secondRecord);
                secondRecord.mWTZT = "1";
                setKJFSRuning(false);
            }
        }
    }
    /**
     * Price category, validity and fill type come from a default PbTradeOrderParam. The volume is
     * parsed from mWTSL. Example: with a volume of 25 and a maximum of 10, the order is sent
     * asynchronously as 10, 10 and 5. A maximum of 0, or missing trade data, sends it as one
     * order.
     */
    private void submitReverseOrder(PbTradeLocalRecord mrecord) {
        int selectVol = PbSTD.StringToInt(mrecord.mWTSL);
        PbTradeOrderParam orderParam = new PbTradeOrderParam();
        char jglb = orderParam.jglb;
        char yxq = orderParam.yxq;
        char cjlx = orderParam.cjlx;

        // 用户是否已经连接到委托接口
        if (!isTradeConnected()) {
            return;
        }

        //检查字段
        if (!isStockCodeValid(mrecord.mStockCode)) {
            return;
        }

        PbTradeData mTradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
        int maxOrderSL=0;
        if(mTradeData!=null){
            boolean isBuy = false;
            // isBuy is passed as true only when jglb is '2'.
            if(jglb =='2') {
                isBuy = true;
            }
            maxOrderSL = mTradeData.getMaxOrderNum(mrecord.mMarketCode, mrecord.mStockCode, isBuy);
        }

        if ( maxOrderSL > 0 && maxOrderSL < selectVol) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<Integer>();
            }
            // Clearing the list before a new batch stops replies from an earlier batch from
            // matching.
            synchronized (mWTRequestCodeArray) { mWTRequestCodeArray.clear(); }

            //需要拆分下单
            submitSplitOrdersAsync(mWTRequestCodeArray, selectVol, maxOrderSL, mrecord, jglb, yxq, cjlx, '1', "0", "3");
        } else {
            ///报单
            lastRequestCode = PbJYDataManager.getInstance().Request_WT(tradeIndex, mainAccountFlag, subAccountFlag, mrecord.mMarketCode, mrecord.mStockCode,
                    mrecord.mMMLB, mrecord.mKPBZ, mrecord.mWTSL, mrecord.mWTPrice, mrecord.mGDZH, mrecord.mXWH, mrecord.mBDFlag,
                    mrecord.mSJType,
                    jglb,
                    yxq,
                    cjlx,
                    '1',"0",
                    mrecord.mTBBZ,
                    "3");
        }
    }
    /**
     * Returns true only in the call where the last tracked closing order fills. That call sets
     * firstRecord.mWTZT to "2", or the method returns true later while the status is still "2" and
     * the list is non-empty. A status of "3", an empty list or missing data gives false.
     */
    private boolean updateReverseStatus() {
        if (mTradeWTBHArrayKJFSForPC.size() == 0) {
            return false;
        }
        if (firstRecord.mWTZT.equals("2")) {
            return true;
        } else if (firstRecord.mWTZT.equals("3")){
            return false;
        }

        PbTradeData jylx = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
        if (jylx == null) {
            return false;
        }
        JSONObject jDRWT = jylx.GetDRWT();
        if (jDRWT == null) {
            return false;
        }

        JSONArray aDRWTList = (JSONArray) jDRWT.get("data");
        if (aDRWTList == null) {
            return false;
        }
        for (int i = 0; i < aDRWTList.size(); i++) {
            JSONObject rowUnit = (JSONObject) aDRWTList.get(i);
            String tempWTBH = rowUnit.getAsString("65");
            String tempCode = rowUnit.getAsString("63");
            for(int j = 0; j < mTradeWTBHArrayKJFSForPC.size(); j++)
            {
                // A row matches when its field "65" equals a tracked id and its field "63" equals
                // the closing stock code, ignoring case.
                if (tempWTBH.equals(mTradeWTBHArrayKJFSForPC.get(j)) && tempCode.equalsIgnoreCase(firstRecord.mStockCode))
                {
                    String wtzt = rowUnit.getAsString("156");
                    //判断平仓委托是否全部成交
                    if(PbDataTools.isTradeSucceed(wtzt)){
                        mTradeWTBHArrayKJFSForPC.remove(j);
                        if(mTradeWTBHArrayKJFSForPC.size() == 0) {//平仓委托是否全部成交
                            firstRecord.mWTZT = "2";
                            setKJFSRuning(false);
                            cancelKJFSTimer();
                            return true;
                        }
                    }else if(!PbDataTools.isCDStatusEnabled(wtzt))//平仓委托是否已被处理
                    {
                        firstRecord.mWTZT = "3";
                        if (kjfsRunning) {
                            String wtcjsl = rowUnit.getAsString("130");//委托手数
                            String wtsl = rowUnit.getAsString("113");//成交手数
                            final String tips = "持仓手数：" + wtcjsl + "，平仓成交手数：" + wtsl + "，未全部成交，不进行反手开仓，并撤销未成交的平仓委托！";
                            Activity currentActiviy = PbActivityStack.getInstance().currentActivity();
                            if (currentActiviy!=null)
                                currentActiviy.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                                                .setTitle("反手失败")
                                                .setMsg(tips)
                                                .setCancelable(false).setCanceledOnTouchOutside(false).setNegativeButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        }).show();
                                    }
                                });

                        }
                        cancelKJFSTimer();
                        setKJFSRuning(false);
                    }else{
                        // The order is still working, so the closing leg stays at "1".
                        firstRecord.mWTZT = "1";
                    }

                    break;
                }
            }
        }
        return false;
    }

    // 用户是否已经连接到委托接口
    private boolean isTradeConnected() {
        PbTradeReconnectManager tradeReconnectManager = PbTradeReconnectManager.getInstance();
        return tradeReconnectManager.wtPrehandleTradeConnected(tradeIndex);
    }

    private boolean isStockCodeValid(String stockcode) {
        if (TextUtils.isEmpty(stockcode)) {
            new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                    .setMsg("该合约暂不支持交易")
                    .setCancelable(false).setCanceledOnTouchOutside(false).setNegativeButton("确认", view -> onConfirmClicked(view))
                    .show();
            return false;
        }
        return true;
    }

    private static void onConfirmClicked(View view) {

    }

    /**
     * Removes requestNO from mWTRequestCodeArray under its lock and returns whether it was there.
     */
    private boolean removeWTRequestCode(int requestNO) {
        synchronized (mWTRequestCodeArray) {
            return mWTRequestCodeArray.remove((Integer) requestNO);
        }
    }

    /**
     * The batch runs on workerThreadForBatch, so the caller returns at once and the lock is not
     * held across the sleeps.
     */
    private void submitSplitOrdersAsync(final ArrayList<Integer> wtRequestCodeList,
                                        final int wtSL, final int orderSL,
                                        final PbTradeLocalRecord mTradeLocalRecord,
                                        final char jglb,
                                        final char yxq,
                                        final char cjlx,
                                        final char ZXBDFlag,
                                        final String ZDFDValue,
                                        final String flag) {
        // 多线程处理
        if (workerThreadForBatch == null) {
            workerThreadForBatch = Executors.newSingleThreadExecutor();
        }
        workerThreadForBatch.execute(() -> {
            submitSplitOrders(wtSL, orderSL, mTradeLocalRecord,
                    jglb,
                    yxq,
                    cjlx, ZXBDFlag, ZDFDValue, flag,
                    wtRequestCodeList);
        });
    }
    /**
     * Sends chunks of at most orderSL until wtSL reaches 0. Example: with wtSL 25 and orderSL 10,
     * the chunk sizes are 10, 10 and 5. Each request number is added under the list's lock before
     * the pause, so a fast reply can still find it. The pause lasts m_wtIntervalTime and also
     * follows the last chunk.
     */
    private void submitSplitOrders(int wtSL, int orderSL, PbTradeLocalRecord mTradeLocalRecord, char jglb, char yxq, char cjlx, char ZXBDFlag, String ZDFDValue, String flag, ArrayList wtRequestCodeList) {
        //拆分下单
        int wtsl;
        while (wtSL>0){
            if (wtSL>orderSL){
                wtsl = orderSL;
            }else{
                wtsl = wtSL;
            }

            wtSL -= wtsl;
            String wtslStr = PbSTD.IntToString(wtsl);
            synchronized (wtRequestCodeList) {
            int requestCode = PbJYDataManager.getInstance().Request_WT(tradeIndex, mainAccountFlag, subAccountFlag, mTradeLocalRecord.mMarketCode, mTradeLocalRecord.mStockCode,
                    mTradeLocalRecord.mMMLB, mTradeLocalRecord.mKPBZ, wtslStr, mTradeLocalRecord.mWTPrice, mTradeLocalRecord.mGDZH, mTradeLocalRecord.mXWH, mTradeLocalRecord.mBDFlag,
                    mTradeLocalRecord.mSJType, jglb, yxq, cjlx,
                    ZXBDFlag, ZDFDValue, mTradeLocalRecord.mTBBZ, flag);
            wtRequestCodeList.add(requestCode);

            Log.d("CDLOG"," new wt cd:" + requestCode + " size:" + wtRequestCodeList.size());
            }
            try {
                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex).m_wtIntervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The firstRecord parameter shadows the field. mStockCode is overwritten from every row
     * scanned, and mGDZH is filled only when empty. For the row whose field "65" equals
     * mTradeWTBH, field "113" is appended to sl. The method returns the cancel request number when
     * the status allows a cancel, and -1 otherwise, including when no row matches.
     */
    public int requestAutoWTCD(PbTradeLocalRecord firstRecord, String mTradeWTBH, StringBuffer sl) {
        PbTradeData mTradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
        if (mTradeData == null) {
            return -1;
        }
        JSONArray aDRWTList = mTradeData.GetDRWT_CD();
        if (aDRWTList != null) {
            PbLog.d("WTCD","drwt" + aDRWTList.size());
            for (int i = 0; i < aDRWTList.size(); i++) {
                JSONObject rowUnit = (JSONObject) aDRWTList.get(i);
                String wtbh = rowUnit.getAsString("65");
                firstRecord.mStockCode = rowUnit.getAsString("63");
                if (!TextUtils.isEmpty(firstRecord.mStockCode)) {
                    String xwh = PbTradeData.getXWHWithCID(firstRecord.mMarketCode,rowUnit.getAsString("161"), tradeIndex);
                    if (TextUtils.isEmpty(firstRecord.mGDZH)) {
                        firstRecord.mGDZH = PbTradeData.getGDZHWithCID(firstRecord.mMarketCode, rowUnit.getAsString("119"), rowUnit.getAsString("52"), tradeIndex);
                    }

                    if (wtbh.equalsIgnoreCase(mTradeWTBH)) {
                        String wtzt = rowUnit.getAsString("156");
                        String wtcjsl = rowUnit.getAsString("113");//成交手数
                        if (sl != null) {
                            sl.append(wtcjsl);
                        }
                        if (PbDataTools.isCDStatusEnabled(wtzt)) {
                            String lb = rowUnit.getAsString("44");
                            PbLog.d("WTCD",firstRecord.mWTBH);
                            return PbJYDataManager.getInstance().Request_WTCD(tradeIndex, mainAccountFlag, subAccountFlag, rowUnit.getAsString("65"), rowUnit.getAsString("160"), firstRecord.mGDZH, rowUnit.getAsString("54"), rowUnit.getAsString("63"), xwh, rowUnit.getAsString("162"), lb);
                        }
                        else {
                            PbLog.d("WTCD","drwtcontinuetempWTBH");
                            return -1;
                        }
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Does nothing unless both legs were set by setQBFS.
     */
    public void startKJFS() {
        if (null != firstRecord && null != secondRecord) {
            //设置首次发送
            firstRecord.mWTZT = "1";
            //启动计时器
            startKJFSTimer(mainAccountFlag,subAccountFlag);
        }
    }

    /**
     * The delay is read in seconds from preferences and defaults to 10. With the default, the
     * timer fires after 10000 ms. It is scheduled as repeating, but the task cancels its own timer
     * first, so it runs once.
     */
    private void startKJFSTimer(final int mainAccount,final int subAccount) {
        cancelKJFSTimer();

        PbPreferenceEngine pe  = PbPreferenceEngine.getInstance();
        String tag_name = "MySettingConfig";
        String key_name = "KJFS_ZDCD_TIME_QH";
        long delay = pe.getInt(tag_name,key_name,10);

        final Timer timer = new Timer();
        kjfsTimer = timer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel(); //既能取消指定的任务，也能终止定时器
                //设置为停止运行
                setKJFSRuning(false);
                // Holds the same monitor as processReversHandOpen, so a fill that arrives during
                // the timeout cannot also submit the opening order.
                synchronized (PbQHKJFSManager.this) {
                if (mTradeWTBHArrayKJFSForPC.size() <= 0) {
                    return;
                }
                PbTradeData _jylxData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
                if (null == _jylxData)
                    return;

                boolean isTradeLogined = _jylxData.mTradeLoginFlag;
                if (isTradeLogined)
                {
                    PbLog.d("WTCD","size" + String.valueOf(mTradeWTBHArrayKJFSForPC.size()));
                    // Cancels and reports only while the closing leg is still "1". A leg at "2" or
                    // "3" has already been settled by updateReverseStatus.
                    if (firstRecord.mWTZT.equals("1")) {
                        int cjSum = 0;
                        for (int i = 0; i < mTradeWTBHArrayKJFSForPC.size(); i++) {
                            String wtbh = mTradeWTBHArrayKJFSForPC.get(i);
                            PbLog.d("WTCD","KC" + wtbh);
                            StringBuffer mWTCJSL = new StringBuffer();
                            // Each call cancels one order if it is still cancellable and appends
                            // its filled count. Example: counts of 3 and 2 give a cjSum of 5,
                            // which is shown against mWTSL.
                            requestAutoWTCD(firstRecord,wtbh,mWTCJSL);
                            String mTempWTCJSL = mWTCJSL.toString();
                            int mWTCJSLINT = PbSTD.StringToInt(mTempWTCJSL);
                            cjSum += mWTCJSLINT;
                            try {
                                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex).m_wtIntervalTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        final String tips = "持仓手数：" + firstRecord.mWTSL + "，平仓成交手数：" + cjSum + "，未全部成交，不进行反手开仓，并撤销未成交的平仓委托！";
                        Activity currentActiviy = PbActivityStack.getInstance().currentActivity();
                        if (currentActiviy!=null)
                            currentActiviy.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                                            .setTitle("反手失败")
                                            .setMsg(tips)
                                            .setCancelable(false).setCanceledOnTouchOutside(false).setNegativeButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    }).show();
                                }
                            });

                    }
                }
                // Marking the second leg as sent before reset blocks any later opening attempt for
                // this reversal.
                secondRecord.mWTZT = "1";
                reset();
                }
            }
        };

        timer.schedule(timerTask, delay * 1000, delay * 1000);
    }

    /**
     * Setting the field to null lets startKJFSTimer call this unconditionally before arming a new
     * timer.
     */
    private void cancelKJFSTimer() {
        if (kjfsTimer != null) {
            kjfsTimer.cancel();
        }
        kjfsTimer = null;
    }

    public void setKJFSRuning(boolean kjfsRuning) {
        kjfsRunning = kjfsRuning;
    }

    public boolean isKJFSRunning() {
        return kjfsRunning;
    }

    /**
     * One dialog is reused while the current activity stays the same; otherwise a new one is built
     * for the current activity. If it is already showing, only its message is replaced.
     */
    private void showAlert(String msg) {
        Activity currentActivity = PbActivityStack.getInstance().currentActivity();
        if (alertDialog == null || alertActivity != currentActivity) {
            alertDialog = new PbAlertDialog(currentActivity).builder();
            alertActivity = currentActivity;
        }
        // A dialog that is already open only has its text replaced, so repeated failures update
        // one dialog instead of stacking new ones.
        if (alertDialog.isShowing() == true) {
            alertDialog.setMsg(msg);
        } else {
            alertDialog.setTitle("委托").setMsg(msg).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
        }
    }
}
