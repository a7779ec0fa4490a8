/*
 * Builds a TabLayout from a list of titles, where each tab uses a custom view from a layout
 * holding a tab_text label and a tab_bottom_indicator. A selected tab shows its indicator and the
 * theme text colour c_1_1, and the other tabs hide the indicator and use c_1_6; after the tabs are
 * built, updateTabView switches a tab between these looks. Each addTabLayout call removes the
 * existing tabs and replaces all tab-selection listeners with its own, and reports selections
 * through onTabSelected with the tab's index as tag. Scrolling of the tab strip is reported to an
 * optional listener as left edge, right edge or middle.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class PbTabLayout extends TabLayout {

    public PbTabLayout(Context context) {
        super(context);
    }

    public PbTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same as the five-argument form with isLast false, so every tab follows the normal highlight
     * rules.
     */
    public void addTabLayout(ArrayList<String> titles, int layoutId, final onTabSelected tabSelected, int selectIndex){
        addTabLayout(titles, layoutId, tabSelected, selectIndex, false);
    }

    /**
     * With isLast set, the last tab acts as an action: selecting it still calls tabSelected but
     * leaves the previous tab highlighted, and selecting it again calls tabSelected once more.
     */
    public void addTabLayout(ArrayList<String> titles, int layoutId, final onTabSelected tabSelected, int selectIndex, boolean isLast){
        Tab tab;
        removeAllTabs();
        OnTabSelectedListener listener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                if (!isLast || getSelectedTabPosition() != getTabCount() - 1) {
                    // selectedTab remembers the highlighted tab so it can be turned off here,
                    // because onTabUnselected skips restyling when the isLast rule applies.
                    if (selectedTab != null) {
                        updateTabView(selectedTab.getCustomView(), false);
                    }
                    updateTabView(tab.getCustomView(), true);
                    selectedTab = tab;
                }
                // The tag is the tab's index in titles, set in the loop below, so for tabs built
                // here the cast always gets an Integer.
                tabSelected.onSelected(tab, (int) tab.getTag());
            }

            @Override
            public void onTabUnselected(Tab tab) {
                if (isLast && getSelectedTabPosition() == getTabCount() - 1) {
                    return;
                }
                updateTabView(tab.getCustomView(), false);
            }

            @Override
            public void onTabReselected(Tab tab) {
                if (isLast && getSelectedTabPosition() == getTabCount() - 1) {
                    tabSelected.onSelected(tab, (int) tab.getTag());
                }
            }
        };
        // The listener is attached before the tabs are added, so addTab(tab, true) below selects
        // the first chosen tab through it and tabSelected is called during this method.
        clearOnTabSelectedListeners();
        addOnTabSelectedListener(listener);
        for (int i = 0; i < titles.size(); i++) {
            tab = newTab();
            tab.setTag(i);
            tab.setCustomView(layoutId);
            View view = tab.getCustomView();
            if (view != null) {
                PbTextView textView = view.findViewById(R.id.tab_text);
                textView.setText(titles.get(i));
                View indicator = view.findViewById(R.id.tab_bottom_indicator);
                // If selectIndex matches no title, no tab is marked selected.
                if (i == selectIndex) {
                    addTab(tab, true);
                    indicator.setVisibility(View.VISIBLE);
                    textView.setPbTextColor("c_1_1");
                    selectedTab = tab;
                } else {
                    addTab(tab, false);
                    indicator.setVisibility(View.INVISIBLE);
                    textView.setPbTextColor("c_1_6");
                }
            }
        }
    }

    /**
     * Starts with the first tab highlighted. addTab on an empty layout selects that tab, but the
     * listener is attached only afterwards, so no onSelected call is made for it. The callback
     * goes through tabSelectedListener and can be swapped later with setOnTabSelected.
     */
    public void addTabLayout(ArrayList<String> titles, int layoutId, final onTabSelected tabSelected){
        Tab tab;
        removeAllTabs();
        setOnTabSelected(tabSelected);
        for (int i = 0; i < titles.size(); i++){
            tab = newTab();
            tab.setTag(i);
            tab.setCustomView(layoutId);
            View view =  tab.getCustomView();
            if (view != null){
                PbTextView textView = view.findViewById(R.id.tab_text);
                textView.setText(titles.get(i));
                View indicator = view.findViewById(R.id.tab_bottom_indicator);
                if (i == 0){
                    indicator.setVisibility(View.VISIBLE);
                    textView.setPbTextColor("c_1_1");
                }else {
                    indicator.setVisibility(View.INVISIBLE);
                    textView.setPbTextColor("c_1_6");
                }
                addTab(tab);
            }
        }
        OnTabSelectedListener listener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                updateTabView(tab.getCustomView(), true);
                if (tabSelectedListener != null) {
                    tabSelectedListener.onSelected(tab, (int) tab.getTag());
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                updateTabView(tab.getCustomView(), false);
            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        };
        clearOnTabSelectedListeners();
        addOnTabSelectedListener(listener);
    }

    Tab selectedTab;
    private void updateTabView(View view, boolean isSelected) {
        if (view == null) {
            return;
        }
        PbTextView textView = view.findViewById(R.id.tab_text);
        View indicator = view.findViewById(R.id.tab_bottom_indicator);
        if (isSelected) {
            indicator.setVisibility(View.VISIBLE);
            textView.setPbTextColor("c_1_1");
        } else {
            indicator.setVisibility(View.INVISIBLE);
            textView.setPbTextColor("c_1_6");
        }
    }

    /**
     * Selects the tab at tabPosition 100 ms later from this view's message queue, and the position
     * must be valid by then; the listener that is installed then restyles the tabs and reports the
     * choice.
     */
    public void setTapSelected(final int tabPosition) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                getTabAt(tabPosition).select();
            }
        }, 100);
    }

    public interface onTabSelected {
        void onSelected(Tab tab, int tag);
    }

    private PbTabLayout.onTabSelected tabSelectedListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The tab strip is the first child, and the right edge is reached when its width equals
        // scroll offset plus visible width, e.g. a 1000 px strip in a 400 px view at scrollX 600.
        // Any other nonzero offset counts as middle.
        if (scrollChangedListener != null) {
            // 左侧边界
            if (getScrollX() == 0) {
                scrollChangedListener.onScrollToLeftEdge();
            } else {
                View tabs = getChildAt(0);
                if (tabs != null && tabs.getMeasuredWidth() == getScrollX() + getWidth()) {
                    scrollChangedListener.onScrollToRightEdge();
                }
                else {
                    scrollChangedListener.onScrollToMiddle();
                }
            }
        }
    }

    public interface OnScrollChangedListener {
        void onScrollToLeftEdge();
        void onScrollToRightEdge();
        void onScrollToMiddle();
    }

    private PbTabLayout.OnScrollChangedListener scrollChangedListener;

    public void setOnScrollChangedListener(PbTabLayout.OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }


    public void setOnTabSelected(final PbTabLayout.onTabSelected tabSelected) {
        this.tabSelectedListener = tabSelected;
    }
}
