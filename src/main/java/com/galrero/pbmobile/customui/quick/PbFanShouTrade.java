/*
 * Builds a reverse-hand trade from one position: a closing order (mTradeRecordQBPC) and an opening
 * order (mTradeRecordKJFS) with the same mMMLB, both sized to the available quantity.
 * processFanshou fills both records and checks their prices. It then submits either at once or
 * after a confirmation dialog; both paths pass the pair to PbQHKJFSManager through setQBFS and
 * send the closing record through SubmitPC. The request items set with setPCRequestCode decide
 * which replies checkDataReturn handles, and once the last one returns, PbQHKJFSManager starts the
 * opening step.
 */
package com.galrero.pbmobile.customui.quick;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.PbQHKJFSManager;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;

import java.util.ArrayList;

public class PbFanShouTrade {
    /**
     * These public fields are replaced with new objects in resetState, so callers holding an old
     * reference won't see later changes.
     */
    public PbTradeLocalRecord   mTradeRecordQBPC;
    public PbTradeLocalRecord   mTradeRecordKJFS;
    public ArrayList<PbRequestItem> mPCRequests;

    private static final String LOG_TAG = "QuickTrade";

    /**
     * Creates fresh, empty records and a fresh request list; only local state changes here, and
     * PbQHKJFSManager is not touched.
     */
    public void resetState() {
        PbLog.d(LOG_TAG, "resetState. mbKJFSRuning false");
        mTradeRecordQBPC = new PbTradeLocalRecord();
        mTradeRecordKJFS = new PbTradeLocalRecord();
        mPCRequests = new ArrayList<PbRequestItem>();
    }
    public void onStockChange(){
        resetState();
    }
    public PbFanShouTrade() {
        resetState();
    }

    public void checkDataReturn(boolean bSuccess, int requestCode , String wtbh, boolean bAllReturn) {
        PbLog.d(LOG_TAG, "checkWTDataReturn. wt success:" + bSuccess);
        // Replies whose code is not in mPCRequests are ignored entirely.
        if (containsReqNo(requestCode)) {

            if (!bSuccess) {
                // A failed closing order resets PbQHKJFSManager and marks it as not running, so a
                // new reverse-hand can start.
                PbQHKJFSManager.getInstance().reset();
                PbQHKJFSManager.getInstance().setKJFSRuning(false);
                PbLog.d(LOG_TAG, " --- wt fail. mbKJFSRuning false");
            } else {
                // A success with an empty order number changes nothing.
                if (!TextUtils.isEmpty(wtbh)) {
                    PbQHKJFSManager.getInstance().setKJFSRuning(true);

                    PbQHKJFSManager.getInstance().mTradeWTBHArrayKJFSForPC.add(wtbh);

                    // Each returned order number is collected, but the opening step starts only on
                    // the reply flagged as the last one.
                    if (bAllReturn == true) {
                        PbQHKJFSManager.getInstance().startKJFS();
                    }
                    PbLog.d(LOG_TAG, "--- wt success-bAllReturn-" + bAllReturn + "-wtbh " + wtbh + " is added to wtbh array(size:" + PbQHKJFSManager.getInstance().mTradeWTBHArrayKJFSForPC.size() + "); mbKJFSRuning true");
                }
            }
        }
    }
    public void setPCRequestCode(ArrayList<PbRequestItem> requestItemList) {

        if(requestItemList != null) {
            PbLog.d(LOG_TAG, "setPCRequestCode. size:" + requestItemList.size());
            // Keeps the caller's list object itself, not a copy; null clears the current list
            // instead of replacing it.
            mPCRequests = requestItemList;
        }
        else{
            PbLog.d(LOG_TAG, "setPCRequestCode. size 0");
            mPCRequests.clear();
        }
    }
    private boolean containsReqNo(int reqNo) {
        if (mPCRequests == null || mPCRequests.size() <= 0) {
            return false;
        }

        for (int i = 0; i < mPCRequests.size(); i++) {
            PbRequestItem reqItem = mPCRequests.get(i);

            if (reqItem.mReqNo == reqNo) {
                return true;
            }
        }
        return false;
    }

    public void processFanshou(Context context, PbFutureOption futureOption, PbQuickTradePopWindow.PriceGetter priceGetter, SubmitPC submitPC) {

        PbJYDataManager.getInstance().resetOnlineTime();

        //委托
        String hyName = futureOption.getHyName().toString();
        boolean bCC = futureOption.getMMBZ();
        String stockCode = futureOption.getTradeCode().toString();
        String marketCode = futureOption.getTradeMarket().toString();
        String kyNum = futureOption.getKyNum().toString();

        // A quantity that parses to 0 stops here with a dialog, and neither record is changed.
        if (PbSTD.StringToInt(kyNum) == 0) {
            PbAlertDialog builder = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder();

            builder.setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setMsg("可用数量为零")
                    .setNegativeButton("确定", view -> onConfirmClick(view))
                    .show();
            return;
        }
        // Both records are cleared before they are refilled, so no fields carry over from an
        // earlier run.
        mTradeRecordQBPC.clear();
        mTradeRecordKJFS.clear();

        String tbbz = futureOption.getTBBZ();

        mTradeRecordQBPC.mMarketCode = mTradeRecordKJFS.mMarketCode = marketCode;
        mTradeRecordQBPC.mStockCode = mTradeRecordKJFS.mStockCode = stockCode;
        mTradeRecordQBPC.mTBBZ = tbbz;

        String cc = "买入";
        // MMBZ true marks a sell: the closing record gets mMMLB '1' and the label 卖出; false gives
        // '0' and 买入.
        if (bCC) {
            cc = "卖出";
            mTradeRecordQBPC.mMMLB = '1';
        } else {
            mTradeRecordQBPC.mMMLB = '0';
        }

        String jylx = "";
        // The opening record takes the same mMMLB as the closing one, with the matching open
        // label.
        if (mTradeRecordQBPC.mMMLB == '0') {
            mTradeRecordKJFS.mMMLB = '0';
            jylx = "买入开仓";
        } else if (mTradeRecordQBPC.mMMLB == '1') {
            mTradeRecordKJFS.mMMLB = '1';
            jylx = "卖出开仓";
        }
        String stockCode2 = futureOption.getHqCode();
        short marketCode2 = futureOption.getHqMarket();

        PbStockRecord stock2 = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(stock2, marketCode2, stockCode2, 0);

        int kjfsMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QH", 0);
        boolean isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", false);
        // Prices come from the caller, using the stored mode and CHAOYI flag; because both records
        // share one direction, both calls get the same arguments.
        String buyPrice = priceGetter.getPrice(kjfsMode, isChaoyi, mTradeRecordQBPC.mMMLB);
        String buyPrice2 = priceGetter.getPrice(kjfsMode, isChaoyi, mTradeRecordKJFS.mMMLB);
        // Prices are checked only in modes 0, 1, 2 and 30. An empty price, one containing "--", or
        // the text PbSTD.IntToString gives for -999999999 ends the flow with a notice.
        if(kjfsMode == 0 || kjfsMode == 2 || kjfsMode == 1 || kjfsMode == 30) {
            if(TextUtils.isEmpty(buyPrice) || buyPrice.contains("--") || buyPrice.equalsIgnoreCase(PbSTD.IntToString(-999999999))
                    || TextUtils.isEmpty(buyPrice2) || buyPrice2.contains("--") || buyPrice2.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
                new PbAlertDialog(context).builder()
                        .setTitle("提示")
                        .setMsg("无法获取正确的价格")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                return;
            }
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Without current trade data the method returns silently, after the checks above.
        if(tradeData == null){
            return;
        }


        mTradeRecordQBPC.mWTPrice = buyPrice;
        mTradeRecordKJFS.mWTPrice = buyPrice2;

        mTradeRecordQBPC.mWTSL = kyNum;
        mTradeRecordKJFS.mWTSL = kyNum;
        String pcJylx;
        // jzbz 2 gives the closing record mKPBZ '2' and a 平今 label; any other value gives '1' and
        // 平仓. The opening record always gets mKPBZ '0'.
        if (futureOption.jzbz == 2) {
            mTradeRecordQBPC.mKPBZ = '2';
            pcJylx = cc + "平今";
        } else {
            mTradeRecordQBPC.mKPBZ = '1';
            pcJylx = cc + "平仓";
        }
        mTradeRecordKJFS.mKPBZ = '0';
        // Both records share the GDZH and XWH looked up for the trade market; the GDZH lookup uses
        // the closing record's mTBBZ.
        String gdzh_df = tradeData.GetGDZHFromMarket(marketCode, mTradeRecordQBPC.mTBBZ);
        String xwh = tradeData.GetXWHFromMarket(marketCode);

        mTradeRecordQBPC.mGDZH = gdzh_df;
        mTradeRecordQBPC.mXWH = xwh;
        mTradeRecordQBPC.mSJType = '0';
        mTradeRecordKJFS.mGDZH = gdzh_df;
        mTradeRecordKJFS.mXWH = xwh;
        mTradeRecordKJFS.mSJType = '0';


        mTradeRecordKJFS.mTBBZ = tbbz;
        // Passed to the dialog as text; it defaults to 10 when no setting is stored.
        int autoCancelTime = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", 10);
        PbAlertDialog builder = new PbAlertDialog(context).builder();
        // In mode 30 a limit label is added to the displayed prices only, because the records
        // already hold the bare prices. For example, a sell at 3500 is shown as "3500(跌停价)".
        if(kjfsMode == 30) {
            if (mTradeRecordQBPC.mMMLB == '1') {
                buyPrice += "(跌停价)";
            } else {
                buyPrice += "(涨停价)";
            }

            if (mTradeRecordKJFS.mMMLB == '1') {
                buyPrice2 += "(跌停价)";
            } else {
                buyPrice2 += "(涨停价)";
            }
        }


        // While an earlier reverse-hand is still running, only a toast is shown and nothing is
        // submitted.
        if (PbQHKJFSManager.getInstance().isKJFSRunning()) {
            Toast.makeText(context, "之前的快捷反手还未完成，请稍后再操作！", Toast.LENGTH_SHORT).show();
        } else {
            PbQHKJFSManager.getInstance().reset();
            // The setting defaults to true, which shows the confirmation dialog; false submits
            // right away.
            boolean bDirectMC = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
            if(!bDirectMC){
                // The pair must be registered with PbQHKJFSManager before the closing order is
                // sent.
                PbQHKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS, PbJYDataManager.getInstance().getCurrentCid());
                submitPC.onConfirmWT(mTradeRecordQBPC);
            } else{
                builder.setTitle("委托确认")
                        .setOptionInfo(hyName, mTradeRecordQBPC.mStockCode, buyPrice,
                                mTradeRecordQBPC.mWTSL,null)
                        .setOptionJYLX(pcJylx)
                        // 快捷反手界面
                        .setKJFS()
                        // 反手开仓委托信息
                        .setOptionInfo_fs(hyName, mTradeRecordKJFS.mStockCode, buyPrice2,
                                mTradeRecordKJFS.mWTSL)
                        .setOptionJYLX_fs(jylx)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setTimeReminder(PbSTD.IntToString(autoCancelTime))
                        .setPositiveButton("确认快捷反手", view -> submitFanShouWT(submitPC, view))
                        .setNegativeButton("取消", view -> onCancelClick(view)).show();
            }
        }
    }

    private static void onCancelClick(View view) {

    }

    private static void onConfirmClick(View view) {
    }

    /**
     * Runs the same registration and submission as the direct path, triggered by the dialog's
     * confirm button.
     */
    private void submitFanShouWT(SubmitPC submitPC, View view) {
        PbQHKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS, PbJYDataManager.getInstance().getCurrentCid());

        submitPC.onConfirmWT(mTradeRecordQBPC);

    }

    public interface SubmitPC {
        void onConfirmWT(PbTradeLocalRecord record);
    }
    public interface SubmitKC {
        void onConfirmKC(PbTradeLocalRecord record);
    }

    //平仓成功后的开仓处理
    public void checkDataPush(SubmitKC submitKC){
        // Hands the opening step that follows a successful close to PbQHKJFSManager.
        PbQHKJFSManager.getInstance().processReversHandOpen();

    }
}
