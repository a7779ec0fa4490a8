package com.galrero.pbmobile.customui.scrolltable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbmobile.hq.qiquan.PbCommonViewHolder;

import java.util.List;

/**
 * Base of the scroll table's column adapters: rows are the items of getData(), made and bound by
 * the subclass's onCreateViewHolderImpl and onBindViewHolderImpl. These tables show no head view.
 */
public abstract class PbRecycleViewPageAdapter extends RecyclerView.Adapter<PbCommonViewHolder> {
    protected Context mContext;
    protected LayoutInflater mInflate;
    protected RecyclerView mRecyclerView;

    public PbRecycleViewPageAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        mInflate = LayoutInflater.from(context);
        mRecyclerView = recyclerView;
    }

    public abstract List getData();

    public abstract PbCommonViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType);

    public abstract void onBindViewHolderImpl(PbCommonViewHolder holder, int position);

    public boolean isShowHeadView() {
        return false;
    }

    /**
     * Rows besides the data rows: one less while a head view shows the first item.
     */
    public int getOtherCount() {
        return isShowHeadView() ? -1 : 0;
    }

    public Object getItem(int position) {
        return getData().get(position);
    }

    @Override
    public PbCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolderImpl(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PbCommonViewHolder holder, int position) {
        onBindViewHolderImpl(holder, position);
    }

    @Override
    public int getItemCount() {
        List data = getData();
        return data == null ? 0 : data.size() + getOtherCount();
    }
}
