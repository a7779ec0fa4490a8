package com.galrero.pbmobile.customui.hqdetail;

import android.widget.LinearLayout;

public class PbQqPanKouView extends LinearLayout {
}
