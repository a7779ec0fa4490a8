package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONObject;

/**
 * A list page of the current trade account (orders, deals, positions). Inside an order page it
 * listens on that page's handler and pager id; on its own it has its own handler under
 * getDefaultPagerId(). It queries on show and on selfUpdate, and redraws when the reply or a
 * push for one of getRefreshFunctions() arrives.
 */
public abstract class PbTradeDetailBaseFragment extends PbBaseFragment implements OnHandlerMsgListener {
    protected TradeDetailHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment parent = getParentFragment();
        if (parent instanceof PbTradeBaseFragment && ((PbTradeBaseFragment<?>) parent).mBaseHandler instanceof TradeDetailHandler) {
            PbTradeBaseFragment<?> owner = (PbTradeBaseFragment<?>) parent;
            handler = (TradeDetailHandler) owner.mBaseHandler;
            mPagerId = owner.getPagerId();
        } else {
            handler = new TradeDetailHandler();
            mPagerId = getDefaultPagerId();
        }
        mOwner = mPagerId;
        mReceiver = mPagerId;
        handler.addOnMsgListeners(this);
        mBaseHandler = handler;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            selfUpdate();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            selfUpdate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMsgListeners(new OnHandlerMsgListener[]{this});
        }
    }

    /**
     * Queries the list again and shows what is known meanwhile.
     */
    public void selfUpdate() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        requestData(tradeData.cid);
        updateList(tradeData);
    }

    protected abstract int getDefaultPagerId();

    /** Reply and push function numbers after which the list is redrawn. */
    protected abstract int[] getRefreshFunctions();

    protected abstract void requestData(int cid);

    protected abstract void updateList(PbTradeData tradeData);

    private void refreshOn(int funcNo) {
        for (int f : getRefreshFunctions()) {
            if (f == funcNo) {
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if (tradeData != null && getActivity() != null) {
                    getActivity().runOnUiThread(() -> updateList(tradeData));
                }
                return;
            }
        }
    }

    @Override
    public boolean onPreProcessMsg(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
        // The list's own taps (cancel) carry no module id.
        return moduleId == 90002 || moduleId == 0;
    }

    @Override
    public void onDataAllReturn(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
        refreshOn(funcNo);
    }

    @Override
    public void onDataPush(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
        refreshOn(funcNo);
    }

    @Override
    public void onDataRepReturn(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
    }

    @Override
    public void onDataTimeOut(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
    }

    @Override
    public void onModuleCurrentStatus(Bundle status, JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
    }
}
