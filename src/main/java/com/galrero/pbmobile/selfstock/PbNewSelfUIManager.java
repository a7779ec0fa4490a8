package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.selfstock.view.PbAddSelfGroupWindow;
import com.galrero.pbmobile.selfstock.view.PbEditSelfGroupWindow;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

/**
 * The watch-list actions that need a window: choosing groups for contracts, adding and renaming a
 * group, and switching a contract to its main contract.
 */
public class PbNewSelfUIManager {

    /** the group chooser was opened; the listener is told when the user confirms */
    public static final int RESULT_CHOOSING_GROUP = -3;

    private static PbNewSelfUIManager sInstance;

    public static synchronized PbNewSelfUIManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbNewSelfUIManager();
        }
        return sInstance;
    }

    /**
     * Adds the contracts to the watch list. With one group they go straight into plateId (the
     * default group when empty) and the change id is returned; with more groups the group chooser
     * opens. -1 when the first contract is already in the watch list.
     */
    public int addToSelfWithGroupChoose(Activity activity, PbOnSelfChangeListener listener, String plateId,
                                        ArrayList<PbCodeInfo> contracts) {
        if (contracts == null || contracts.isEmpty()) {
            return -1;
        }
        if (PbNewSelfDataManager.getInstance().isExistInSelf(contracts.get(0))) {
            return -1;
        }
        if (PbNewSelfDataManager.getInstance().getSelfGroupCount() > 1 && activity != null) {
            showGroupWindow(activity, listener, contracts, PbEditSelfGroupWindow.EDIT_SELF_GROUP_TYPE_ONLY_ADD, -1);
            return RESULT_CHOOSING_GROUP;
        }
        return PbNewSelfDataManager.getInstance().addToSelf(-1, -1, plateId, contracts);
    }

    /**
     * Opens the group chooser for one contract: type 0 adds it to the chosen groups, type 1 also
     * takes it out of the groups left unchosen.
     */
    public void editSelfGroup(Activity activity, PbOnSelfChangeListener listener, PbCodeInfo contract, int type) {
        if (activity == null || contract == null) {
            return;
        }
        ArrayList<PbCodeInfo> contracts = new ArrayList<>(1);
        contracts.add(contract);
        showGroupWindow(activity, listener, contracts, type, -1);
    }

    /**
     * Adds the contracts chosen on the edit screen of group plateId to the groups picked.
     */
    public void editSelfGroup(Activity activity, PbOnSelfChangeListener listener, ArrayList<PbCodeInfo> contracts, int plateId) {
        if (activity == null || contracts == null || contracts.isEmpty()) {
            return;
        }
        showGroupWindow(activity, listener, contracts, PbEditSelfGroupWindow.EDIT_SELF_GROUP_TYPE_ONLY_ADD, plateId);
    }

    public void addSelfGroup(Activity activity, final PbOnSelfChangeListener listener) {
        showNameWindow(activity, listener, null);
    }

    public void renameSelfGroup(Activity activity, PbSelfGroup group, final PbOnSelfChangeListener listener) {
        if (group == null) {
            return;
        }
        showNameWindow(activity, listener, group);
    }

    /**
     * Replaces a futures contract in the group with the main contract of its breed in the same
     * market. Nothing changes when there is none.
     */
    public void changeToZL(PbCodeInfo contract, int plateId, PbOnSelfChangeListener listener) {
        if (contract == null) {
            return;
        }
        PbCodeInfo main = findMainContract(contract);
        if (main == null) {
            return;
        }
        PbNewSelfDataManager.getInstance().updateContractInGroup(contract, main, plateId);
        if (listener != null) {
            listener.onSelfContractChange();
        }
    }

    private static PbCodeInfo findMainContract(PbCodeInfo contract) {
        ArrayList<Short> markets = PbFuturesConfigBean.getInstance().getZLHYMarketList();
        ArrayList<String> codes = PbFuturesConfigBean.getInstance().getZLHYCodeList();
        if (markets == null || codes == null) {
            return null;
        }
        String breed = getBreed(contract.ContractID);
        if (breed.isEmpty()) {
            return null;
        }
        int count = Math.min(markets.size(), codes.size());
        for (int i = 0; i < count; i++) {
            String code = codes.get(i);
            if (markets.get(i) != contract.MarketID || code == null || !breed.equalsIgnoreCase(getBreed(code))) {
                continue;
            }
            if (PbDataTools.getStockZhlyFlag(contract.MarketID, code, contract.GroupFlag) != PbDataTools.ZLHY_FLAG_ZL) {
                continue;
            }
            PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(contract.MarketID, code);
            if (item != null) {
                return new PbCodeInfo(item.MarketID, item.ContractID, item.GroupOffset, item.ContractName, item.GroupFlag);
            }
            return new PbCodeInfo(contract.MarketID, code, contract.GroupOffset, code, contract.GroupFlag);
        }
        return null;
    }

    private static String getBreed(String code) {
        if (code == null) {
            return "";
        }
        int i = 0;
        while (i < code.length() && Character.isLetter(code.charAt(i))) {
            i++;
        }
        return code.substring(0, i);
    }

    private void showGroupWindow(Activity activity, final PbOnSelfChangeListener listener,
                                 ArrayList<PbCodeInfo> contracts, int type, int plateId) {
        PbEditSelfGroupWindow window = new PbEditSelfGroupWindow(activity, 0, type, plateId).build();
        window.setOnConfirmListener(new PbEditSelfGroupWindow.IOnConfirmListener() {
            @Override
            public void onConfirmed() {
                if (listener != null) {
                    listener.onSelfContractChange();
                }
            }

            @Override
            public void onAddGroup(String newGroupName) {
                if (listener != null) {
                    listener.onSelfGroupChange();
                }
            }
        });
        window.setSelfDataAndParam(contracts, type, plateId);
        View root = activity.getWindow().getDecorView();
        window.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    private void showNameWindow(Activity activity, final PbOnSelfChangeListener listener, PbSelfGroup group) {
        if (activity == null) {
            return;
        }
        final PbAddSelfGroupWindow window = new PbAddSelfGroupWindow(activity);
        if (group != null) {
            window.setRenameType(true, group);
        }
        window.setConfirmListener(new PbAddSelfGroupWindow.AddSelfGroupConfirmInterface() {
            @Override
            public void onConfirm(String groupName) {
                window.dismissWindow();
                if (listener != null) {
                    listener.onSelfGroupChange();
                }
            }

            @Override
            public void onCancel() {
                window.dismissWindow();
            }
        });
        window.showWindow(activity, activity.getWindow().getDecorView());
    }
}
