package com.galrero.pbmobile.customui;

import android.widget.PopupWindow;

public class PbQuickTradeMenuWindow extends PopupWindow {
}
