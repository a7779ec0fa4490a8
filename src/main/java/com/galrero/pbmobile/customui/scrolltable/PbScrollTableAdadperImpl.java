/*
 * Keeps one shared row list, the title settings and the underlying's price row for a table split
 * into a left and a right RecyclerView. Each column adapter extends the nested base class, which
 * reads rows, titles and that row position from the owner. One setData followed by one
 * notifyDataSetChanged therefore refreshes both columns together. setAdapterImpl must be called to
 * register the adapters; before that, updates reach no list.
 */
package com.galrero.pbmobile.customui.scrolltable;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Holds the rows and column titles of a two-part scroll table (a fixed column and scrolling
 * columns). Both column adapters read the same rows through their owner.
 */
public abstract class PbScrollTableAdadperImpl<T, S> {

    /**
     * Because getData reads the owner's list, the inherited getItemCount follows whatever list was
     * last set, and it is zero while none is set.
     */
    public static abstract class PbBaseScrollTableAdater extends PbRecycleViewPageAdapter {
        private PbScrollTableAdadperImpl owner;

        public PbBaseScrollTableAdater(PbScrollTableAdadperImpl owner, Context context, RecyclerView view) {
            super(context, view);
            this.owner = owner;
        }

        @Override
        public List getData() {
            return owner.getData();
        }

        public List getTitleSettings() {
            return owner.getTitleSettings();
        }

        public int getPZPosition() {
            return owner.getPZPosition();
        }
    }

    protected Context mContext;
    private List<T> data;
    private List<S> titleSettings;
    private int pzPosition;
    private PbBaseScrollTableAdater leftAdapter;
    private PbBaseScrollTableAdater rightAdapter;

    public PbScrollTableAdadperImpl(Context context) {
        mContext = context;
    }

    /**
     * Either adapter may be null, and notifyDataSetChanged then skips it.
     */
    public void setAdapterImpl(PbBaseScrollTableAdater leftAdapter, PbBaseScrollTableAdater rightAdapter) {
        this.leftAdapter = leftAdapter;
        this.rightAdapter = rightAdapter;
    }

    public PbBaseScrollTableAdater getLeftAdapter() {
        return leftAdapter;
    }

    public PbBaseScrollTableAdater getRigthAdaptr() {
        return rightAdapter;
    }

    /**
     * The list is kept by reference. pzPosition is the row of the underlying's price level.
     */
    public void setData(List<T> data, List<S> titleSettings, int pzPosition) {
        this.data = data;
        this.titleSettings = titleSettings;
        this.pzPosition = pzPosition;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (leftAdapter != null) {
            leftAdapter.notifyDataSetChanged();
        }
        if (rightAdapter != null) {
            rightAdapter.notifyDataSetChanged();
        }
    }

    public List<T> getData() {
        return data;
    }

    public List<S> getTitleSettings() {
        return titleSettings;
    }

    public int getPZPosition() {
        return pzPosition;
    }

    /**
     * Zero while no list is set, which matches what the column adapters count in the same case.
     */
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Returns null while no list is set; otherwise an out-of-range position throws from List.get.
     */
    public T getItem(int position) {
        return data == null ? null : data.get(position);
    }
}
