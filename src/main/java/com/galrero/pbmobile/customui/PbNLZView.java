package com.galrero.pbmobile.customui;

import android.content.Context;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbmobile.customui.push.PbPushDataInput;
import com.galrero.uimanager.data.PbTopRankData;

import java.util.ArrayList;
import java.util.List;

/**
 * The index detail screen's leading-up / leading-down list: the rank rows of its data input,
 * shown again whenever a quote of one of its contracts is pushed.
 */
public class PbNLZView extends PbLzCCView {
    private final PbPushDataInput<PbTopRankData> dataInput;

    public PbNLZView(Context context, PbPushDataInput<PbTopRankData> dataInput) {
        super(context);
        this.dataInput = dataInput;
    }

    public void onContractsPush(ArrayList<PbCodeInfo> codes) {
        List<PbCodeInfo> contracts = dataInput.getContracts();
        if (codes == null || contracts == null) {
            return;
        }
        for (PbCodeInfo code : codes) {
            for (PbCodeInfo contract : contracts) {
                if (code.MarketID == contract.MarketID && code.ContractID != null
                        && code.ContractID.equals(contract.ContractID)) {
                    List<PbTopRankData> rows = dataInput.getListDatas();
                    if (rows != null) {
                        updateData(new ArrayList<>(rows));
                    }
                    return;
                }
            }
        }
    }
}
