/*
 * Builds and fills list rows of equal-width, single-line text cells for the quote adapters. rowOf
 * either reuses a recycled row with the same cell count or builds a new padded one. setCell then
 * sets each cell's visibility, text and colour. textColor and setBackground supply the theme
 * colours these rows use.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * A list row of equally wide text cells, built in code, for the quote lists whose rows are plain
 * columns of text.
 */
class PbTextRow {

    static LinearLayout rowOf(Context context, View convertView, int cells) {
        // The reuse test checks only the child count, so any LinearLayout with that many children
        // passes, whatever built it.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == cells) {
            return (LinearLayout) convertView;
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The 8 dp padding is converted to pixels for the current display density and applied on
        // all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < cells; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setSingleLine(true);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Zero width with weight 1 makes the cells split the row equally. When a cell is GONE,
            // the remaining cells share its space.
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /**
     * Sets the cell's text in the given colour; a GONE cell gives up its width.
     */
    static void setCell(LinearLayout row, int index, CharSequence text, int color, boolean visible) {
        // The index must name an existing cell, because getChildAt gives null past the last child.
        TextView cell = (TextView) row.getChildAt(index);
        cell.setVisibility(visible ? View.VISIBLE : View.GONE);
        // A null text shows as an empty cell, not as the word null.
        cell.setText(text == null ? "" : text);
        cell.setTextColor(color);
    }

    static int textColor() {
        return PbThemeManager.getInstance().getColorById("c_1_6");
    }

    static void setBackground(View row) {
        row.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
    }
}
