package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Landscape head of the option detail screen: as the futures head, with the strike price in place
 * of the open.
 */
public class PbHqDetailQqLanHeadPanKou extends PbHqDetailQhxhLanHeadPanKou {
    public PbHqDetailQqLanHeadPanKou(Context context) {
        this(context, null);
    }

    public PbHqDetailQqLanHeadPanKou(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String[] getLabels() {
        String[] labels = super.getLabels();
        labels[0] = "行权价";
        return labels;
    }

    @Override
    protected int[] getFieldIds() {
        int[] fields = super.getFieldIds();
        fields[0] = 307;
        return fields;
    }
}
