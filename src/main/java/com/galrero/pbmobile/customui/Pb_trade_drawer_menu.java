package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Pb_trade_drawer_menu extends LinearLayout {
    public Pb_trade_drawer_menu(Context context) {
        super(context);
    }

    public Pb_trade_drawer_menu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
