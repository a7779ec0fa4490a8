package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.render.PbLineWidget;
import com.galrero.pbmobile.customui.render.line.PbLineShapeManger;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Panel listing the line kinds the user keeps in the toolbar; a press picks that kind for the next
 * line. The list is read when the panel is shown and built again after removeAllView().
 */
class PbLineSelectionView extends PbLineWidget {
    private static final int COLUMNS = 5;

    public PbLineSelectionView(Context context) {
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

    /**
     * Drops the listed kinds, so the next show reads the toolbar settings again.
     */
    public void removeAllView() {
        if (mView instanceof ViewGroup) {
            ((ViewGroup) mView).removeAllViews();
        }
    }

    @Override
    public void setViewData() {
        super.setViewData();
        LinearLayout container = (LinearLayout) mView;
        if (container.getChildCount() > 0) {
            return;
        }
        ArrayList<PbLineShapeEntity> shapes = new PbLineShapeManger().getShowLineShapeList();
        LinearLayout row = null;
        for (int i = 0; i < shapes.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(mContext);
                row.setOrientation(HORIZONTAL);
                row.setBaselineAligned(false);
                container.addView(row);
            }
            final PbLineShapeEntity shape = shapes.get(i);
            TextView item = new PbAutoScaleTextView(mContext);
            item.setText(shape.name);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
            item.setOnClickListener(v -> {
                if (mSelectionListener != null) {
                    mSelectionListener.onLineSelected(shape.type);
                }
            });
            row.addView(item, new LayoutParams(0, PbViewTools.dip2px(mContext, 44), 1));
        }
        // The last row keeps the width of a full one.
        while (row != null && row.getChildCount() < COLUMNS) {
            row.addView(new TextView(mContext), new LayoutParams(0, PbViewTools.dip2px(mContext, 44), 1));
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_1"));
    }
}
