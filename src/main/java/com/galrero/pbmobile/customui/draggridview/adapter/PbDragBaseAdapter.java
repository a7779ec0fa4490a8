package com.galrero.pbmobile.customui.draggridview.adapter;

import android.widget.BaseAdapter;

public abstract class PbDragBaseAdapter<T> extends BaseAdapter {
}
