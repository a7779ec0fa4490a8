package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;

public class PbHqDetailQqLanHeadPanKou extends PbHqDetailHeadPanKou {
    public PbHqDetailQqLanHeadPanKou(Context context) {
        super(context);
    }

    public PbHqDetailQqLanHeadPanKou(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
