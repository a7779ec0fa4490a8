/*
 * Routes quick trading from quote screens. quickTrade opens the order dialog on one side,
 * quickXunJia opens it and sends an inquiry, and quickJumpTrade opens a trade page. Each of them
 * first calls needLogin: when the contract's account type is not logged in, needLogin stores the
 * request in the pending fields and starts the login, and loginSuccess later replays it. Only one
 * dialog is kept; opening a new one dismisses the old one. The request map keeps the quick orders
 * sent, by request number, so that their replies can be recognised.
 */
package com.galrero.pbmobile.trade.quick;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.pbmobile.trade.login.PbTradeLoginUIController;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry of quick trading from quote screens: opens the quick order dialog or the trade page for a
 * contract, asking for the trade login first when its account type is not logged in, and keeps
 * the quick orders sent so that their replies can be recognised.
 */
public class PbQuickTradeManager {
    /**
     * The values stored in pendingAction; 0 means that nothing is pending.
     */
    private static final int ACTION_TRADE = 1;
    private static final int ACTION_JUMP = 2;
    private static final int ACTION_XUNJIA = 3;

    private static PbQuickTradeManager instance;

    /** Quick orders waiting for their automatic cancel check. */
    public final ArrayList<PbEntrustNum> mZDCDArrays = new ArrayList<PbEntrustNum>();

    /**
     * Keyed by mReqNo; adding an item with a number already present replaces the earlier item.
     */
    private final Map<Integer, PbRequestItem> requests = new ConcurrentHashMap<Integer, PbRequestItem>();
    /**
     * Applies only to the next dialog opened, because openDialog takes it and clears it.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private PbQuickTradeDialog dialog;

    /**
     * The pending fields hold a single request, so a second needLogin before the login finishes
     * overwrites the first; only the latest request is replayed.
     */
    private int pendingAction;
    private boolean pendingBuy;
    private PbStockRecord pendingRecord;
    private int pendingPageId;

    public static synchronized PbQuickTradeManager getInstance() {
        if (instance == null) {
            instance = new PbQuickTradeManager();
        }
        return instance;
    }

    /**
     * Null items are ignored, so containsReq and removeReq never see a null key from here.
     */
    public void addReqItem(PbRequestItem item) {
        if (item != null) {
            requests.put(item.mReqNo, item);
        }
    }

    public boolean containsReq(int requestNo) {
        return requests.containsKey(requestNo);
    }

    public PbRequestItem removeReq(int requestNo) {
        return requests.remove(requestNo);
    }

    /**
     * True while an order of the given split group is still awaiting its reply.
     */
    public boolean containChaiNO(Object chaidanNo) {
        if (chaidanNo == null) {
            return false;
        }
        // A linear scan of all pending requests; only items marked isChaidan take part in the
        // match.
        for (PbRequestItem item : requests.values()) {
            if (item.isChaidan && chaidanNo.equals(item.chaidanNo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-checks the queued quick orders against today's orders in the open dialog.
     */
    public void refreshPCRecordStatus() {
        if (dialog != null) {
            dialog.refreshPCRecordStatus();
        }
    }

    public void setDialogOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void quickTrade(boolean isBuy, PbStockRecord record, int pageId) {
        // When a login is needed, the call ends here and loginSuccess repeats it afterwards.
        if (needLogin(ACTION_TRADE, isBuy, record, pageId)) {
            return;
        }
        PbQuickTradeDialog quickDialog = openDialog(record, pageId);
        if (quickDialog == null) {
            return;
        }
        // The side is set before show, so the dialog opens on the side that was asked for.
        quickDialog.setMMLB(isBuy);
        quickDialog.show();
    }

    /**
     * Sends a quote request (inquiry) for the contract.
     */
    public void quickXunJia(PbStockRecord record, int pageId) {
        // Passes true as the side; loginSuccess ignores the stored side when it replays an
        // inquiry.
        if (needLogin(ACTION_XUNJIA, true, record, pageId)) {
            return;
        }
        PbQuickTradeDialog quickDialog = openDialog(record, pageId);
        if (quickDialog != null) {
            quickDialog.requestXunJia();
        }
    }

    /**
     * Opens the trade page pageId on the contract, on the buy or sell side.
     */
    public void quickJumpTrade(boolean isBuy, PbStockRecord record, int pageId) {
        if (needLogin(ACTION_JUMP, isBuy, record, pageId)) {
            return;
        }
        Activity activity = PbActivityStack.getInstance().currentActivity();
        // needLogin lets a null record through, so it is checked here.
        if (activity == null || record == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("MarketID", record.MarketID);
        intent.putExtra("ContractID", record.ContractID);
        intent.putExtra("mmlb", isBuy);
        intent.putExtra("pageId", pageId);
        // pageId is used both as the command id and as an extra that the page can read.
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, activity, intent, false));
    }

    /**
     * Called after a login started here succeeded; carries on with what was asked for.
     */
    public void loginSuccess(String loginType) {
        // The pending request is cleared before anything else, so it can be replayed at most once.
        int action = pendingAction;
        pendingAction = 0;
        PbStockRecord record = pendingRecord;
        pendingRecord = null;
        // The record's own login state is checked again; if the login was for another account
        // type, the request is dropped.
        if (record == null || !PbTradeUtils.isInLoginState(record)) {
            return;
        }
        switch (action) {
            case ACTION_TRADE:
                quickTrade(pendingBuy, record, pendingPageId);
                break;
            case ACTION_JUMP:
                quickJumpTrade(pendingBuy, record, pendingPageId);
                break;
            case ACTION_XUNJIA:
                quickXunJia(record, pendingPageId);
                break;
            default:
                break;
        }
    }

    private boolean needLogin(int action, boolean isBuy, PbStockRecord record, int pageId) {
        // A null record needs no login, so the callers' own null checks handle it.
        if (record == null || PbTradeUtils.isInLoginState(record)) {
            return false;
        }
        pendingAction = action;
        pendingBuy = isBuy;
        pendingRecord = record;
        pendingPageId = pageId;
        String loginType = PbDataTools.getTradeLoginType(record.MarketID, record.GroupFlag);
        // PB_QUICK_MANAGER is passed as the source of the login.
        PbTradeLoginUIController.getInstance().jumpTrade(PbActivityStack.getInstance().currentActivity(), loginType,
                PbTradeLoginUIController.PB_QUICK_MANAGER, 0, true);
        return true;
    }

    private PbQuickTradeDialog openDialog(PbStockRecord record, int pageId) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null || record == null) {
            return null;
        }
        String loginType = PbDataTools.getTradeLoginType(record.MarketID, record.GroupFlag);
        // Uses the trade data of the first online cid for the contract's login type, and falls
        // back to the current trade data when there is none.
        ArrayList<Integer> cids = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(loginType);
        PbTradeData tradeData = cids == null || cids.isEmpty() ? PbJYDataManager.getInstance().getCurrentTradeData()
                : PbJYDataManager.getInstance().getCurrentTradeData(cids.get(0));
        // The previous dialog's dismiss handler sees that it is no longer current or clears the
        // field; either way, dialog is set again at the end of this method.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The listener is taken and cleared here, so it belongs to this dialog only and a later
        // dialog does not run it again.
        final DialogInterface.OnDismissListener listener = dismissListener;
        dismissListener = null;
        PbQuickTradeDialog quickDialog = new PbQuickTradeDialog(activity).builder()
                .setViewDisplay(true)
                .setTradeData(tradeData)
                .setLoginType(loginType)
                .setStockData(record);
        quickDialog.setRecePageId(pageId);
        quickDialog.setOnDismissListener(d -> {
            // The field is cleared only if it still points at this dialog, so an old dialog that
            // is dismissed late does not clear the newer one.
            if (dialog == quickDialog) {
                dialog = null;
            }
            if (listener != null) {
                listener.onDismiss(d);
            }
        });
        dialog = quickDialog;
        return quickDialog;
    }
}
