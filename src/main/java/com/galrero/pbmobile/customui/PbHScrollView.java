/*
 * Sends each scroll position change to every registered listener, in the order the listeners were
 * added.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * HorizontalScrollView that reports its scrolling to any number of listeners.
 */
public class PbHScrollView extends HorizontalScrollView {
    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * addOnScrollChangedListener keeps nulls and duplicates out of this list.
     */
    private final ArrayList<OnScrollChangedListener> listeners = new ArrayList<>();

    public PbHScrollView(Context context) {
        super(context);
    }

    public PbHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        // contains compares with equals, so a listener added twice is kept only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAllOnScrollChangedListener() {
        // The list supports no single removal; clearing drops every listener at once.
        listeners.clear();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Iterates a copy so a listener that adds or clears listeners during its callback doesn't
        // break the loop.
        for (OnScrollChangedListener listener : new ArrayList<>(listeners)) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
