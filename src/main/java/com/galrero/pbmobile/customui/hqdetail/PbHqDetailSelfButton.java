package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Add/remove-watch-list button of the detail head: it shows whether the contract is in the
 * watch list and a tap adds it to or removes it from the given group.
 */
public class PbHqDetailSelfButton extends PbTextView {
    private PbStockRecord record;
    private int plateId;
    private boolean portrait = true;

    public PbHqDetailSelfButton(Context context) {
        this(context, null);
    }

    public PbHqDetailSelfButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> toggle());
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
        updateView();
    }

    /**
     * Binds the button to a contract and a watch-list group.
     */
    public void refreshData(PbStockRecord record, int plateId, int reserved) {
        this.record = record;
        this.plateId = plateId;
        updateView();
    }

    private boolean isInSelf() {
        return record != null && PbNewSelfDataManager.getInstance().isExistInSelf(record.ContractID, record.MarketID);
    }

    private void toggle() {
        if (record == null) {
            return;
        }
        if (isInSelf()) {
            PbNewSelfDataManager.getInstance().removeContractInGroup(record.getCodeInfo(), plateId);
        } else {
            PbNewSelfDataManager.getInstance().addContractToGroup(record.getCodeInfo(), plateId);
        }
        updateView();
    }

    private void updateView() {
        boolean inSelf = isInSelf();
        setText(inSelf ? "删自选" : (portrait ? "+自选" : "加自选"));
        setTextColor(PbThemeManager.getInstance().getColorById(inSelf ? "c_21_2" : "c_22_22"));
    }
}
