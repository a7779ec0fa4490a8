/*
 * Keeps the bound record and an orientation flag. Text and colour are redrawn from the watch-list
 * manager on every bind, every orientation change and every tap, so the label follows the
 * manager's current state rather than a cached flag. A tap with no record bound does nothing.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Add/remove-watch-list button of the detail head: it shows whether the contract is in the
 * watch list and a tap adds it to the watch list or removes it from every group.
 */
public class PbHqDetailSelfButton extends PbTextView {
    private PbStockRecord record;
    private boolean portrait = true;

    public PbHqDetailSelfButton(Context context) {
        this(context, null);
    }

    public PbHqDetailSelfButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The button handles its own taps, so hosts only need to call refreshData.
        setOnClickListener(v -> toggle());
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
        updateView();
    }

    /**
     * Binds the button to a contract.
     */
    public void refreshData(PbStockRecord record, int owner, int receiver) {
        this.record = record;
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
            PbNewSelfDataManager.getInstance().removeFromSelf(-1, -1, "", record.getCodeInfo());
        } else {
            PbNewSelfDataManager.getInstance().addToSelf(-1, -1, "", new ArrayList<>(Collections.singletonList(record.getCodeInfo())));
        }
        // Membership is asked of the manager again, so the text shows the real outcome of the add
        // or remove.
        updateView();
    }

    private void updateView() {
        boolean inSelf = isInSelf();
        // In the list, the remove text shows in either orientation; out of it, portrait uses the
        // short add text and landscape the longer one.
        setText(inSelf ? "删自选" : (portrait ? "+自选" : "加自选"));
        setTextColor(PbThemeManager.getInstance().getColorById(inSelf ? "c_21_2" : "c_22_22"));
    }
}
