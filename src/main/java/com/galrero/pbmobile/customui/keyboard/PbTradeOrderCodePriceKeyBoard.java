package com.galrero.pbmobile.customui.keyboard;

import android.widget.PopupWindow;

public class PbTradeOrderCodePriceKeyBoard extends PopupWindow {
}
