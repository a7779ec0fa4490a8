/*
 * Base adapter for a grid backed by channelList, with subclasses drawing cells in getView2.
 * Removal takes two steps: setRemove marks a position and refreshes, then remove deletes it and
 * clears the mark. addItem appends at the end. processClickItem combines these to move one item to
 * the end of another grid's PbOtherBaseAdapter. mListEmpty tracks whether the list has items after
 * each add or remove.
 */
package com.galrero.pbmobile.customui.draggridview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Adapter of a grid of items that can be moved to another grid by a click. While an item moves,
 * isVisible false blanks the last cell and remove_position blanks the cell it leaves.
 */
public abstract class PbOtherBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected ArrayList<T> channelList;
    protected boolean isVisible = true;
    protected int remove_position = -1;
    protected boolean mListEmpty = false;

    public PbOtherBaseAdapter(Context context, ArrayList<T> channelList) {
        this.context = context;
        // The given list is used directly, so changes here show in the caller's list. A null list
        // becomes a new empty one.
        this.channelList = channelList != null ? channelList : new ArrayList<T>();
        mListEmpty = this.channelList.isEmpty();
    }

    /**
     * Subclasses build each cell here and can read isVisible and remove_position to blank cells.
     */
    protected abstract View getView2(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView2(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public T getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(T item) {
        channelList.add(item);
        mListEmpty = false;
        notifyDataSetChanged();
    }

    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }

    public void remove() {
        // An unset (-1) or out-of-range mark removes nothing, but the mark is still cleared and
        // the grid refreshed.
        if (remove_position >= 0 && remove_position < channelList.size()) {
            channelList.remove(remove_position);
        }
        remove_position = -1;
        mListEmpty = channelList.isEmpty();
        notifyDataSetChanged();
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    /**
     * Moves the clicked item to the end of the other grid.
     */
    @SuppressWarnings("unchecked")
    public void processClickItem(Context activity, AdapterView<?> parent, View view, int position, GridView target) {
        // Nothing moves for a bad position, or when the target's adapter is null or not a
        // PbOtherBaseAdapter.
        if (position < 0 || position >= channelList.size() || !(target.getAdapter() instanceof PbOtherBaseAdapter)) {
            return;
        }
        // The cast is unchecked: the target's element type is not verified at runtime.
        PbOtherBaseAdapter<T> targetAdapter = (PbOtherBaseAdapter<T>) target.getAdapter();
        // The item is read before removal, because removing shifts the later positions. For
        // example, moving position 2 from a 5-item list leaves 4 here and appends that item as the
        // target's last entry.
        T item = channelList.get(position);
        setRemove(position);
        remove();
        // The target's last cell is shown again before the item is appended.
        targetAdapter.setVisible(true);
        targetAdapter.addItem(item);
    }
}
