/*
 * Builds a horizontal row of equal-width buttons, one per navigator item, each an icon over a
 * label. items and buttons are parallel lists that share indices. showChecked repaints every
 * button with the selected or normal image and one of two theme colour keys. It also records
 * checkedIndex, so updateBackgroundColor can repaint after a theme change. A click checks its own
 * button first and only then calls the callback.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * The main screen's bottom navigation: one button per navigator item, showing its icon and name.
 * A press checks the button and hands its item to the callback, which may check another button
 * back (setBtnChecked by page id).
 */
public class PbBottomMenuPanel extends LinearLayout {

    public interface BottomPanelCallback {
        void onBottomPanelClick(PbMainNavigatorItem item);
    }

    /**
     * Filled once from the constructor's list, so later changes to the caller's list don't alter
     * the panel.
     */
    private final ArrayList<PbMainNavigatorItem> items = new ArrayList<>();
    /**
     * Same order and size as items; button i belongs to item i.
     */
    private final ArrayList<LinearLayout> buttons = new ArrayList<>();
    private BottomPanelCallback callback;
    /**
     * -1 means nothing is checked; updateBackgroundColor then only sets the panel colour.
     */
    private int checkedIndex = -1;

    public PbBottomMenuPanel(Context context, AttributeSet attrs, ArrayList<PbMainNavigatorItem> navItems) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (navItems != null) {
            items.addAll(navItems);
        }
        // Buttons are created only here, so the set of items is fixed after construction.
        for (int i = 0; i < items.size(); i++) {
            buttons.add(createButton(i));
        }
        updateBackgroundColor();
    }

    private LinearLayout createButton(final int index) {
        PbMainNavigatorItem item = items.get(index);
        LinearLayout button = new LinearLayout(getContext());
        button.setOrientation(VERTICAL);
        button.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        int iconSize = PbViewTools.dip2px(getContext(), 24);
        // The icon must be child 0 and the label child 1, because showChecked reads them back by
        // these positions.
        button.addView(icon, new LayoutParams(iconSize, iconSize));
        TextView name = new TextView(getContext());
        name.setText(item.mItemName);
        name.setTextSize(11);
        name.setGravity(Gravity.CENTER);
        button.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The lambda captures this button's index, so a click reports its own item.
        button.setOnClickListener(v -> {
            showChecked(index);
            if (callback != null) {
                callback.onBottomPanelClick(items.get(index));
            }
        });
        // Width 0 with weight 1 shares the row evenly; with 4 items each button gets a quarter.
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    private void showChecked(int index) {
        checkedIndex = index;
        // Every button is repainted, which turns the previously checked one back to normal; with
        // index -1 none matches and all show normal.
        for (int i = 0; i < buttons.size(); i++) {
            PbMainNavigatorItem item = items.get(i);
            boolean checked = i == index;
            LinearLayout button = buttons.get(i);
            ImageView icon = (ImageView) button.getChildAt(0);
            TextView name = (TextView) button.getChildAt(1);
            String image = checked ? item.mImgSelected : item.mImgNormal;
            // A null or empty image name leaves the icon's current image in place.
            if (image != null && !image.isEmpty()) {
                PbThemeManager.getInstance().setImageResource(icon, image);
            }
            PbThemeManager.getInstance().setTextColor(name, checked ? "c_22_22" : "c_21_3");
            button.setSelected(checked);
        }
    }

    public void setBottomCallback(BottomPanelCallback callback) {
        this.callback = callback;
    }

    /**
     * Checks the button at the index without telling the callback.
     */
    public void defaultBtnChecked(int index) {
        // An out-of-range index is ignored and the current check is kept, unlike setBtnChecked.
        if (index >= 0 && index < buttons.size()) {
            showChecked(index);
        }
    }

    /**
     * Checks the button of the page; a page not on the panel leaves every button unchecked.
     */
    public void setBtnChecked(int pageId) {
        int index = -1;
        // If several items share a page id, the first one wins.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).mPageId == pageId) {
                index = i;
                break;
            }
        }
        // With no match, index stays -1, so every button shows normal and checkedIndex becomes -1.
        showChecked(index);
    }

    public void updateBackgroundColor() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_1"));
        // Reapplies the checked button's image and every label colour for the current theme.
        if (checkedIndex >= 0) {
            showChecked(checkedIndex);
        }
    }
}
