/*
 * Binds a click to PbEligibilityManager.onAccountClick: the constructor captures a manager, three
 * strings, a JSON object and an index. Each click passes them unchanged, together with the clicked
 * view, to that static method.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.view.View;

import net.minidev.json.JSONObject;

public final class PbEligibilityClickListener implements View.OnClickListener {
    public final PbEligibilityManager manager;
    public final String first;
    public final String second;
    public final String third;
    public final JSONObject data;
    public final int index;

    public PbEligibilityClickListener(PbEligibilityManager manager, String first, String second, String third,
                                      JSONObject data, int index) {
        this.manager = manager;
        this.first = first;
        this.second = second;
        this.third = third;
        this.data = data;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        PbEligibilityManager.onAccountClick(manager, first, second, third, data, index, view);
    }
}
