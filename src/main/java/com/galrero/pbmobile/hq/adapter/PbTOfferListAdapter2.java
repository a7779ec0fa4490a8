/*
 * Supplies one side of an option T-quote. Each row is an option record, and each cell shows one
 * field from the option title settings, starting at firstIndex. On the left side the cell order is
 * reversed. updateNewTitle fixes the field list, setDatas replaces the rows, updateBiaodi
 * refreshes the underlying that fields are computed against, and setmTPosition marks where shading
 * starts. All of these are read when rows are drawn.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * One side of the option T-quote: a row per option with a cell per option title setting. The call
 * side (left) lays the cells out mirrored so the first title sits next to the strike column. Rows
 * of in-the-money options (calls above the T position, puts from it on) are shaded.
 */
public class PbTOfferListAdapter2 extends BaseAdapter {
    private static final int ROW_HEIGHT_DP = 40;

    private final Context context;
    /**
     * This is the pixel width the cells split; it is given by the caller, not measured from the
     * list.
     */
    private final int screenWidth;
    private final boolean isLeft;
    /**
     * The column count is at least 2, so the columnNum - 1 divisor in cellWidth is never zero.
     */
    private final int columnNum;
    private final int firstIndex;
    private ArrayList<PbStockRecord> datas;
    private PbStockRecord biaodi;
    private ArrayList<Integer> titleIds = new ArrayList<>();
    /**
     * -1 means no T position, and then no row is shaded.
     */
    private int mTPosition = -1;

    public PbTOfferListAdapter2(Context context, int screenWidth, ArrayList<PbStockRecord> datas, boolean isLeft,
                                int columnNum, int firstIndex, PbStockRecord biaodi) {
        this.context = context;
        this.screenWidth = screenWidth;
        this.datas = datas;
        this.isLeft = isLeft;
        this.columnNum = Math.max(columnNum, 2);
        this.firstIndex = firstIndex;
        this.biaodi = biaodi;
        updateNewTitle();
    }

    public ArrayList<PbStockRecord> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<PbStockRecord> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * This only stores the position; rows show the new shading once the list redraws them.
     */
    public void setmTPosition(int position) {
        mTPosition = position;
    }

    public int getmTPosition() {
        return mTPosition;
    }

    /**
     * Rebuilds the field ids from the settings at firstIndex onward. Null settings leave the list
     * empty, so rows have no cells, and a non-numeric id throws NumberFormatException. Afterwards
     * getView reuses a recycled row only when its cell count matches the new list.
     */
    public void updateNewTitle() {
        titleIds = new ArrayList<>();
        ArrayList<PbMyTitleSetting> settings = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ();
        if (settings == null) {
            return;
        }
        for (int i = firstIndex; i < settings.size(); i++) {
            titleIds.add(Integer.parseInt(settings.get(i).id));
        }
    }

    /**
     * Re-reads the quote of the underlying the in-the-money fields are computed against.
     */
    public void updateBiaodi() {
        if (biaodi != null) {
            // The underlying's record is filled in place with group flag 0, so callers holding the
            // same record see the new values.
            PbHQDataManager.getInstance().getHQData(biaodi, biaodi.MarketID, biaodi.ContractID, 0);
        }
    }

    public int getItemHeight() {
        return PbViewTools.dip2px(context, ROW_HEIGHT_DP);
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public PbStockRecord getItem(int position) {
        // A null data list gives a null record, and getView then blanks the cells.
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int cellWidth(int titleIndex) {
        // Titles at index 4 and beyond get the wider share. For example, with screenWidth 1000 and
        // columnNum 5, titles 0 to 3 get 200 px each and later ones 250 px each.
        return titleIndex >= 4 ? screenWidth / (columnNum - 1) : screenWidth / columnNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // The reuse test is the cell count only; widths set for a different screenWidth or side
        // are kept.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == titleIds.size()) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // The row gets a fixed height of ROW_HEIGHT_DP converted to pixels, and its width
            // wraps the cells.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getItemHeight()));
            for (int i = 0; i < titleIds.size(); i++) {
                // On the left side, child i shows title size-1-i. With three titles the children
                // show titles 2, 1, 0, so title 0 sits at the right edge.
                int titleIndex = isLeft ? titleIds.size() - 1 - i : i;
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setSingleLine(true);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                row.addView(cell, new LinearLayout.LayoutParams(cellWidth(titleIndex), ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        PbStockRecord record = getItem(position);
        // For example, with mTPosition 3 the left side shades rows 0 to 2 and the right side
        // shades row 3 onward.
        boolean inTheMoney = mTPosition >= 0 && (isLeft ? position < mTPosition : position >= mTPosition);
        PbThemeManager theme = PbThemeManager.getInstance();
        // Shaded rows use a different theme colour on each side; all other rows use the plain row
        // colour.
        row.setBackgroundColor(theme.getColorById(inTheMoney ? (isLeft ? "c_22_10" : "c_22_11") : "c_4_11"));
        for (int i = 0; i < titleIds.size(); i++) {
            int titleIndex = isLeft ? titleIds.size() - 1 - i : i;
            int fieldId = titleIds.get(titleIndex);
            TextView cell = (TextView) row.getChildAt(i);
            // With no record, cells lose their text but keep the colour of whatever row they last
            // showed.
            if (record == null) {
                cell.setText("");
                continue;
            }
            cell.setText(PbViewTools.getStringByFieldID(record, fieldId, biaodi));
            cell.setTextColor(PbViewTools.getColorByFieldID(record, fieldId));
        }
        return row;
    }
}
