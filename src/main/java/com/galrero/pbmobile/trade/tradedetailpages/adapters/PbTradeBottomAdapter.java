/*
 * Supplies the tab views of a horizontal bottom strip. Each tab is a centred TextView whose width
 * is the screen width divided by visibleCount. Its text is the tag's name, with "•" added when
 * that tag is in the red-spot set, and its colour shows whether it sits at the selected position.
 * Red spots are keyed by tag but the selection is a position, so after setTitles the spots follow
 * their tags while the selection stays on the same index. Each of the three setters calls
 * notifyDataSetChanged, so the strip redraws at once.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.settings.PbTradeBottomTagUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Bottom tabs of the outer-market order page, visibleCount of them across the screen. Each tab
 * carries its tag (the view id the page switches on); a tab with a red spot shows "•".
 */
public class PbTradeBottomAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Clamped to at least 1 so the width division in getView never divides by zero.
     */
    private final int visibleCount;
    private ArrayList<PbTradeBottomTagUtils.BottomTag> titles;
    private final Set<Integer> redSpots = new HashSet<Integer>();
    private int selection = 0;

    public PbTradeBottomAdapter(Context context, ArrayList<PbTradeBottomTagUtils.BottomTag> titles, int visibleCount) {
        this.context = context;
        this.titles = titles;
        this.visibleCount = Math.max(1, visibleCount);
    }

    public void setTitles(ArrayList<PbTradeBottomTagUtils.BottomTag> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    public void showRedSpot(int tag, boolean visible) {
        if (visible) {
            redSpots.add(tag);
        } else {
            redSpots.remove(tag);
        }
        notifyDataSetChanged();
    }

    public void setSeclection(int position) {
        selection = position;
        notifyDataSetChanged();
    }

    public int getViewId(int position) {
        // A position outside 0..getCount()-1 gives -1, and so does any position while titles is
        // null.
        return position >= 0 && position < getCount() ? titles.get(position).tag : -1;
    }

    /**
     * Linear search by tag: the first tab carrying that tag wins, and -1 means none does.
     */
    public int getViewIdPositon(int viewId) {
        for (int i = 0; i < getCount(); i++) {
            if (titles.get(i).tag == viewId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public PbTradeBottomTagUtils.BottomTag getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tab = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // E.g. a 1080-pixel-wide screen with visibleCount 4 gives 270-pixel tabs; integer division
        // drops the remainder of an uneven split.
        int width = context.getResources().getDisplayMetrics().widthPixels / visibleCount;
        tab.setLayoutParams(new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        tab.setGravity(android.view.Gravity.CENTER);
        PbTradeBottomTagUtils.BottomTag tag = titles.get(position);
        tab.setText(redSpots.contains(tag.tag) ? tag.name + "•" : tag.name);
        // The selected position takes theme colour c_1_1 and every other tab takes c_1_6.
        tab.setTextColor(PbThemeManager.getInstance().getColorById(position == selection ? "c_1_1" : "c_1_6"));
        return tab;
    }
}
