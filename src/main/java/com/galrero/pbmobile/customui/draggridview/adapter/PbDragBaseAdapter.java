package com.galrero.pbmobile.customui.draggridview.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Adapter of a grid whose items can be dragged into a new order. While an item is dragged its cell
 * (holdPosition) stays blank until it is dropped.
 */
public abstract class PbDragBaseAdapter<T> extends PbOtherBaseAdapter<T> {
    protected int holdPosition = -1;
    protected boolean isChanged = false;
    protected boolean isItemShow = true;

    public PbDragBaseAdapter(Context context, ArrayList<T> channelList) {
        super(context, channelList);
    }

    /**
     * Moves the dragged item from dragPosition to dropPosition.
     */
    public void exchange(int dragPosition, int dropPosition) {
        if (dragPosition < 0 || dropPosition < 0 || dragPosition >= channelList.size()
                || dropPosition >= channelList.size() || dragPosition == dropPosition) {
            return;
        }
        holdPosition = dropPosition;
        T item = channelList.remove(dragPosition);
        channelList.add(dropPosition, item);
        isChanged = true;
        notifyDataSetChanged();
    }

    /**
     * The item at position is picked up: its cell shows blank while it is dragged.
     */
    public void startDrag(int position) {
        holdPosition = position;
        isItemShow = false;
        isChanged = true;
        notifyDataSetChanged();
    }

    public void setShowDropItem(boolean show) {
        isItemShow = show;
        if (show) {
            holdPosition = -1;
        }
        notifyDataSetChanged();
    }
}
