package com.galrero.pbmobile.customui.scrolltable;

import android.content.Context;
import android.util.AttributeSet;
import com.galrero.pbmobile.customui.PbLinearlayout;

public class PbSingleColScrollTableView extends PbLinearlayout {
    public PbSingleColScrollTableView(Context context) {
        super(context);
    }

    public PbSingleColScrollTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
