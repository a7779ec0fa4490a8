/*
 * Finds the expanding-list page for a view's context and lets list refreshes wait while that page
 * animates. getParentDelegate unwraps the context to its FragmentActivity. It returns the activity
 * itself if that implements IExpandingListLayout, and otherwise the first match in a depth-first
 * walk of its fragments.
 */
package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class ExpandingUtils {

    /**
     * The visible fragment of the hosting activity that has an expanding list, or null.
     */
    public static IExpandingListLayout getParentDelegate(Context context) {
        // A view may hold a wrapped context, so the chain of base contexts is followed until it
        // reaches an activity or a non-wrapper.
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof FragmentActivity)) {
            return null;
        }
        if (context instanceof IExpandingListLayout) {
            return (IExpandingListLayout) context;
        }
        return findIn(((FragmentActivity) context).getSupportFragmentManager().getFragments());
    }

    private static IExpandingListLayout findIn(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            // Null, unattached and hidden fragments are skipped along with their children; a
            // matching fragment is returned before its own children are searched.
            if (fragment == null || !fragment.isAdded() || fragment.isHidden()) {
                continue;
            }
            if (fragment instanceof IExpandingListLayout) {
                return (IExpandingListLayout) fragment;
            }
            IExpandingListLayout child = findIn(fragment.getChildFragmentManager().getFragments());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Runs the refresh now unless an expand or collapse is running; the list redraws itself when
     * that ends.
     */
    public static void notifyDataChangedIfNotExpanding(Context context, Runnable refresh) {
        IExpandingListLayout layout = getParentDelegate(context);
        if (layout == null || !layout.isContentExpanding()) {
            refresh.run();
        }
    }
}
