package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PbNLZView extends LinearLayout {
}
