/*
 * Builds a panel of pen choices in code: a row of colour swatches, a row of widths, and a row with
 * solid and dashed. A press copies the current line's pen and changes one attribute of the copy.
 * It writes the copy back into the line and passes it to the selection listener.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.customui.render.PbLineWidget;
import com.galrero.pbmobile.customui.render.line.data.Pen;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Panel for the pen of the current line: colour, width and solid or dashed. Each choice sends the
 * current line's pen with that change.
 */
class PbLineParamsView extends PbLineWidget {
    /**
     * Swatch colours as ARGB ints, one swatch each, in the order shown.
     */
    private static final int[] COLORS = {0xFFFF9900, 0xFFE83E3E, 0xFF2FB368, 0xFF3A82F0, 0xFF9C5CE6, 0xFF999999};
    /**
     * Widths offered, labelled with their whole value followed by px; e.g. 2 shows as "2px".
     */
    private static final float[] WIDTHS = {1, 2, 3, 4};

    public PbLineParamsView(Context context) {
        super(context);
    }

    @Override
    public int getPortraitLayoutID() {
        return 0;
    }

    @Override
    public int getLandLayoutID() {
        return 0;
    }

    @Override
    public void initWindow() {
        super.initWindow();
        LinearLayout container = (LinearLayout) mView;
        LinearLayout colorRow = newRow(container);
        for (final int color : COLORS) {
            View swatch = new View(mContext);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(color);
            swatch.setBackground(drawable);
            // Each lambda captures its own loop value, so a swatch sends the colour it shows.
            swatch.setOnClickListener(v -> sendPen(pen -> pen.color = color));
            int size = PbViewTools.dip2px(mContext, 24);
            LayoutParams lp = new LayoutParams(size, size);
            // The margins are half the swatch size on the left and right and a third above and
            // below; at 24dp that is 12dp and 8dp.
            lp.setMargins(size / 2, size / 3, size / 2, size / 3);
            colorRow.addView(swatch, lp);
        }
        LinearLayout widthRow = newRow(container);
        for (final float width : WIDTHS) {
            addTextItem(widthRow, (int) width + "px", () -> sendPen(pen -> pen.width = width));
        }
        LinearLayout styleRow = newRow(container);
        addTextItem(styleRow, "实线", () -> sendPen(pen -> pen.style = Pen.STYLE_SOLID));
        addTextItem(styleRow, "虚线", () -> sendPen(pen -> pen.style = Pen.STYLE_DASH));
    }

    private LinearLayout newRow(LinearLayout container) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(row);
        return row;
    }

    private void addTextItem(LinearLayout row, String text, Runnable action) {
        TextView item = new TextView(mContext);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        item.setOnClickListener(v -> action.run());
        // Zero width with weight 1 shares the row equally among its items, each 40dp tall.
        row.addView(item, new LayoutParams(0, PbViewTools.dip2px(mContext, 40), 1));
    }

    private interface PenChange {
        void apply(Pen pen);
    }

    /**
     * Does nothing without a current line or a listener. The change is applied once, to a clone,
     * and setAttr writes it into the line's pen. The same clone then goes to the listener for the
     * drawing view.
     */
    private void sendPen(PenChange change) {
        PbLineItem line = ((PbDrawLineWindow) getParentView()).getCurrentLineItem();
        if (line == null || mSelectionListener == null) {
            return;
        }
        Pen pen = line.paintAttrs.clone();
        change.apply(pen);
        line.paintAttrs.setAttr(pen);
        mSelectionListener.onPaintSelected(pen);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // The background is taken from the theme again on each theme change.
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_1"));
    }
}
