package com.galrero.pbmobile.customui.draggridview.adapter;

import android.widget.BaseAdapter;

public abstract class PbOtherBaseAdapter<T> extends BaseAdapter {
}
