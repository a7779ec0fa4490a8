package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import com.galrero.pbmobile.customui.render.PbLineWidget;

public class PbLineSelectionView extends PbLineWidget {
}
