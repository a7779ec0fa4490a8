package com.galrero.pbmobile.customui.scrolltable;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PbRecycleViewPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
