/*
 * Collects, for the contract that stockDetail currently shows, three sets of pending orders
 * fetched asynchronously through PbLineTradeUtil: the TJD list, the ZSZY list and the line model.
 * It notifies the TJDDataUpdate listener as each set arrives. When a ZSZY reply holds models whose
 * isAbsoluteStopLossFlow is true, a repeating task polls querySimpleZSZY for their ids and writes
 * the returned prices back into those models. Every callback compares the code captured at request
 * time with the current one through isSameContract, so replies for a contract that is no longer
 * shown are dropped.
 */
package com.galrero.pbmobile.customui.render;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbHQConfigJson;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeUtil;
import com.galrero.pbmobile.stockdetail.util.PbStockDetailInterface;
import com.galrero.pbmobile.stockdetail.util.PbTJDDataInterface;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.cloudtrade.PbSimpleTempInfo;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class PbDataInjectorForTJD implements PbStockDetailInterface, PbTJDDataInterface {
    IPDetail stockDetail;
    TJDDataUpdate dataUpdateListener;

    //查询的挂单数据
    List<Object> untriggerTJD;
    /**
     * Replaced wholesale by each successful ZSZY reply, while updateFlowPrice edits its models in
     * place; getUntriggerZSZY hands out this same list, so holders see price updates.
     */
    List<Object> untriggerZSZY;
    PbLineTradeModel untriggerLine;
    /**
     * Milliseconds before the first poll runs.
     */
    final int initialDelay = 1000;
    /**
     * Milliseconds between polls; the default is overwritten in the constructor.
     */
    int scheduleInterval = 5000;
    ScheduledFuture scheduleFuture;
    /**
     * Volatile so the write in onDestroyView is seen by the ZSZY callback when that runs on
     * another thread.
     */
    private volatile boolean viewDestroyed;

    public PbDataInjectorForTJD(IPDetail detail, TJDDataUpdate tjdDataUpdateListener) {
        super();
        stockDetail = detail;
        this.dataUpdateListener = tjdDataUpdateListener;
        // Read from config once, so later config changes do not reach this instance.
        scheduleInterval = getScheduleInterval();
    }

    @Override
    public void onStockChange() {
        PbLog.e("PbLineTrade", " on stock change");
        stopCurrentStockTask();
        clearUntriggerZSZY();
        queryUnTriggerZSZY();
    }

    /**
     * Clears in place, so any list reference already handed out by getUntriggerZSZY is emptied
     * too.
     */
    private void clearUntriggerZSZY() {
        if (untriggerZSZY != null) {
            untriggerZSZY.clear();
        }
    }

    @Override
    public void onChiCangUpdate(PbStockRecord record) {
    }

    @Override
    public void onHQPush(PbStockRecord newStockRecord) {
    }

    /**
     * The flag makes a ZSZY reply that arrives later be discarded; nulling the listener silences
     * callbacks from the other queries.
     */
    public void onDestroyView() {
        viewDestroyed = true;
        stopCurrentStockTask();
        this.dataUpdateListener = null;
    }

    /**
     * The null check makes repeated calls harmless.
     */
    protected void stopCurrentStockTask() {
        if (scheduleFuture != null) {
            PbPublicExecutorServices.cancelFutureTask(scheduleFuture);
            PbLog.e("PbLineTrade", " cancel stock future task");
            scheduleFuture = null;
        }
    }

    /**
     * The config value is in seconds; anything below 1 falls back to 5, e.g. 3 gives 3000 ms and 0
     * gives 5000 ms.
     */
    protected int getScheduleInterval() {
        int delay = PbHQConfigJson.getInstance().getFlowPriceRequestIntervals();
        if (delay < 1) {
            delay = 5;//5s
        }
        return delay * 1000;
    }

    /**
     * Non-model entries are skipped; the first flow model found ends the scan.
     */
    protected boolean isNeedScheduleQuery() {
        if (untriggerZSZY != null && untriggerZSZY.size() > 0) {
            for (Object task : untriggerZSZY) {
                if (task instanceof PbLineTradeModel) {
                    PbLineTradeModel model = (PbLineTradeModel) task;
                    if (model.isAbsoluteStopLossFlow()) {
                        PbLog.e("PbLineTrade", " is absolute stop loss flow");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Calls scheduleQueryTask even with no ids found, which cancels any poll left from an earlier
     * reply; e.g. two flow models with ids "a" and "b" give one poll covering both.
     */
    protected void findZSZYFlowStopLoss(List<Object> untriggerZSZY) {
        ArrayList<String> flowStopLossId = new ArrayList<>();
        if (untriggerZSZY != null && untriggerZSZY.size() > 0) {
            for (Object task : untriggerZSZY) {
                if (task instanceof PbLineTradeModel) {
                    PbLineTradeModel model = (PbLineTradeModel) task;
                    if (model.isAbsoluteStopLossFlow()) {
                        PbLog.e("PbLineTrade", " zszy " + model.id + " is absolute stop loss flow.");
                        flowStopLossId.add(model.id);
                    }
                }

            }
        }
        PbLog.e("PbLineTrade", " find flow stop loss size:" + flowStopLossId.size());
        scheduleQueryTask(flowStopLossId);
    }

    /**
     * Cancelling first means at most one poll runs per instance; an empty id list leaves polling
     * off.
     */
    protected void scheduleQueryTask(ArrayList<String> flowStopLossId) {
        stopCurrentStockTask();
        if (flowStopLossId.size() == 0) {
            return;
        }
        Runnable task = getScheduleTask(flowStopLossId);
        scheduleFuture = PbPublicExecutorServices.delayScheduleTimerTask(task, initialDelay, scheduleInterval);
        PbLog.e("PbLineTrade", " start schedule task. interval: " + scheduleInterval + " conditionId:" + flowStopLossId);
    }

    private void runSimpleZSZYQuery(ArrayList id) {
        querySimpleZSZY(id);
    }

    /**
     * The runnable keeps this exact list, so every tick asks for the same ids until rescheduled.
     */
    protected Runnable getScheduleTask(ArrayList<String> flowStopLossId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                runSimpleZSZYQuery(flowStopLossId);
            }
        };
        return runnable;
    }

    /**
     * Login is rechecked on each tick, so a scheduled poll stays quiet while logged out but is not
     * cancelled.
     */
    public void querySimpleZSZY(ArrayList<String> flowStopLossId) {
        if (flowStopLossId.size() == 0) {
            return;
        }
        PbCodeInfo codeInfo = stockDetail.getCodeInfo();
        if (codeInfo == null) {
            return;
        }

        if (PbTradeUtils.isInLoginState(codeInfo) == false) {
            return;
        }
        // A copy of the current code, kept so the callback can tell whether the shown contract
        // changed meanwhile.
        PbCodeInfo code = new PbCodeInfo(codeInfo.MarketID, codeInfo.ContractID);
        StringBuilder ids = new StringBuilder();
        char s = ',';
        // Joins the non-empty ids with commas, e.g. ["7", "", "9"] becomes "7,9"; if every id is
        // empty, no request is sent.
        for (int i = 0; i < flowStopLossId.size(); i++) {
            String id = flowStopLossId.get(i);
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(s);
            }
            ids.append(id);
        }
        String strIds = ids.toString();
        if (TextUtils.isEmpty(strIds)) {
            return;
        }

        PbLineTradeUtil.getSimpleZSZY(code, strIds, (result, contentArray) -> {
            PbLog.e("PbLineTrade", " get simple zszy id:" + flowStopLossId + "  return. success:" + result);
            if (result == true && isSameContract(code)) {
                updateFlowPrice(contentArray);
            }
        });
    }

    /**
     * Matches each reply to models by id and replaces StopLossPrice with CurrStopLossPrice only
     * while the model is still a flow model.
     */
    public void updateFlowPrice(List<Object> contentArray) {
        if (contentArray == null || contentArray.size() == 0) {
            return;
        }
        for (Object task : contentArray) {
            if (task == null || !(task instanceof PbSimpleTempInfo)) {
                continue;
            }
            PbSimpleTempInfo replyData = (PbSimpleTempInfo) task;
            // Checked per reply, so an empty or missing list ends the whole update at the first
            // reply.
            if (untriggerZSZY == null || untriggerZSZY.size() <= 0) {
                return;
            }

            for (Object param : untriggerZSZY) {
                if (!(param instanceof PbLineTradeModel)) {
                    continue;
                }
                PbLineTradeModel model = (PbLineTradeModel) param;
                if (!model.id.equals(replyData.id)) {
                    continue;
                }
                if (model.isAbsoluteStopLossFlow()) {
                    float from = model.StopLossPrice;
                    model.StopLossPrice = replyData.CurrStopLossPrice;
                    PbLog.e("PbLineTrade", " update stop loss " + model.id + "  price from:" + from + " to: " + model.StopLossPrice);
                    if (dataUpdateListener != null) {
                        // Fires once per updated model, so a reply covering two ids notifies
                        // twice.
                        dataUpdateListener.onTJDDataGet();
                    }
                }
            }
        }
    }

    /**
     * Same guards as the other queries; codes for which isSPCode is true are not queried.
     */
    public void queryUnTriggerLine() {
        PbCodeInfo codeInfo = stockDetail.getCodeInfo();
        if (codeInfo == null) {
            return;
        }
        PbLog.e("PbLineTrade", " request untriggered line trade");
        if (PbTradeUtils.isInLoginState(codeInfo) == false) {
            return;
        }
        PbCodeInfo code = new PbCodeInfo(codeInfo.MarketID, codeInfo.ContractID);
        if (PbTradeUtils.isSPCode(code)) {
            return;
        }
        PbLineTradeUtil.getUntriggerLineTrades(code, (result, info) -> {
            // Logs the model held before this reply is assigned.
            PbLog.e("PbLineTrade", " get untriggered line return. success:" + result + " mode:" + (untriggerLine == null ? "null" : untriggerLine.toString()));
            if (result == true && isSameContract(code)) {
                untriggerLine = info;
            } else {
                return;
            }
            PbLog.e("PbLineTrade", "get untriggered line success. set new line model.");
            if (dataUpdateListener != null) {
                dataUpdateListener.onTJDDataGet();
            }
        });
    }

    /**
     * Market must match exactly and contract case-insensitively; a null code or contract on either
     * side counts as a different contract.
     */
    protected boolean isSameContract(PbCodeInfo code) {
        PbCodeInfo currentCode = stockDetail.getCodeInfo();
        if (currentCode == null || code == null) {
            return false;
        }
        if (currentCode.ContractID != null && code.ContractID != null
                && currentCode.MarketID == code.MarketID
                && currentCode.ContractID.equalsIgnoreCase(code.ContractID)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Feeds polling: the stored list is passed to findZSZYFlowStopLoss before the listener is
     * told.
     */
    public void queryUnTriggerZSZY() {
        PbCodeInfo codeInfo = stockDetail.getCodeInfo();
        if (codeInfo == null) {
            return;
        }
        PbLog.e("PbLineTrade", " request untrigger ZSZY." + codeInfo.ContractID);
        if (PbTradeUtils.isInLoginState(codeInfo) == false) {
            return;
        }
        PbCodeInfo code = new PbCodeInfo(codeInfo.MarketID, codeInfo.ContractID);
        if (PbTradeUtils.isSPCode(code)) {
            return;
        }
        // Reset here so a query issued after onDestroyView can store its reply again.
        viewDestroyed = false;
        PbLineTradeUtil.getUntriggerZSZY(code, (result, contentArray) -> {
            PbLog.e("PbLineTrade", " get untrigger zszy return. success:" + result);
            // Only this query also checks viewDestroyed; the TJD and line callbacks do not.
            if (result == true && isSameContract(code) && !viewDestroyed) {
                untriggerZSZY = contentArray;
            } else {
                return;
            }
            // Rebuilds polling from the fresh list, so flow models that were removed stop being
            // polled.
            findZSZYFlowStopLoss(untriggerZSZY);
            if (dataUpdateListener != null) {
                dataUpdateListener.onTJDDataGet();
            }
        });
    }

    /**
     * Stores the reply but starts no polling.
     */
    public void queryUnTriggerTJD() {
        PbCodeInfo codeInfo = stockDetail.getCodeInfo();
        if (codeInfo == null) {
            return;
        }
        PbLog.e("PbLineTrade", " request untrigger tjd");
        if (PbTradeUtils.isInLoginState(codeInfo) == false) {
            return;
        }
        PbCodeInfo code = new PbCodeInfo(codeInfo.MarketID, codeInfo.ContractID);
        if (PbTradeUtils.isSPCode(code)) {
            return;
        }
        PbLineTradeUtil.getUntriggerTJD(code, (result, contentArray) -> {
            PbLog.e("PbLineTrade", " get untriggered tjd return. success:" + result);
            if (result == true && isSameContract(code)) {
                untriggerTJD = contentArray;
            } else {
                return;
            }
            if (dataUpdateListener != null) {
                dataUpdateListener.onTJDDataGet();
            }
        });
    }

    /**
     * Returns the live reference, which is null until the first successful reply.
     */
    @Override
    public List<Object> getUntriggerZSZY() {
        return untriggerZSZY;
    }

    @Override
    public List<Object> getUntriggerTJD() {
        return untriggerTJD;
    }

    @Override
    public PbLineTradeModel getUntriggerLine() {
        return untriggerLine;
    }

    /**
     * Called with no arguments, so listeners re-read data through the getters.
     */
    public interface TJDDataUpdate {
        void onTJDDataGet();
    }
}
