package com.galrero.pbmobile.customui;

import android.view.View;

/**
 * Left and right arrows beside a horizontal list, shown while there are items out of view on
 * that side.
 */
public class PbLeftRightIndicator {

    public static void setArrowVisibility(HorizontalListView listView, View leftArrow, View rightArrow) {
        if (listView == null || listView.getChildCount() == 0) {
            setVisible(leftArrow, false);
            setVisible(rightArrow, false);
            return;
        }
        View first = listView.getChildAt(0);
        View last = listView.getChildAt(listView.getChildCount() - 1);
        setVisible(leftArrow, first.getLeft() < listView.getPaddingLeft());
        setVisible(rightArrow, last.getRight() > listView.getWidth() - listView.getPaddingRight());
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
