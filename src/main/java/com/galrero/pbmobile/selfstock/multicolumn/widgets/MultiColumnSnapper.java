/*
 * Snaps the vertical list so the cell whose top edge (decorations included) lies nearest the
 * list's top padding edge ends up exactly there. findSnapView picks that laid-out child, and
 * calculateDistanceToFinalSnap returns the vertical scroll that moves it into place. A layout
 * manager that cannot scroll vertically gets no snap view and a zero distance.
 */
package com.galrero.pbmobile.selfstock.multicolumn.widgets;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Ends a scroll with the top edge of the nearest cell at the top of the list.
 */
public class MultiColumnSnapper extends LinearSnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollVertically()) {
            OrientationHelper helper = OrientationHelper.createVerticalHelper(layoutManager);
            // Example: padding edge 0 and target top at -120 give -120, moving the list back 120
            // px so that cell's top lands on the edge. The x distance stays 0.
            out[1] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!layoutManager.canScrollVertically() || layoutManager.getChildCount() == 0) {
            return null;
        }
        OrientationHelper helper = OrientationHelper.createVerticalHelper(layoutManager);
        View closest = null;
        int minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // Distance in either direction counts; on a tie, the earlier child is kept.
            int distance = Math.abs(helper.getDecoratedStart(child) - helper.getStartAfterPadding());
            if (distance < minDistance) {
                minDistance = distance;
                closest = child;
            }
        }
        return closest;
    }
}
