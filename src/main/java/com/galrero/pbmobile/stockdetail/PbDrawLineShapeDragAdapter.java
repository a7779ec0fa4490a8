/*
 * Builds the cells of the draggable grid of chosen line shapes. Each call inflates a new cell and
 * fills in the entity's name, a theme-tinted icon, a shared rounded-rectangle background and a
 * remove icon. It then blanks or hides parts of the cell according to drag and removal state held
 * in the base adapter's fields.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.draggridview.adapter.PbDragBaseAdapter;
import com.galrero.pbmobile.customui.render.line.view.PbLineShapeEntity;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbDrawLineShapeDragAdapter extends PbDragBaseAdapter<PbLineShapeEntity> {
    /**
     * One ShapeDrawable is created per adapter and set on every cell.
     */
    private ShapeDrawable background;
    private static final String LOG_TAG = "PbDrawLineShapeDragAdap";

    public PbDrawLineShapeDragAdapter(Context context, ArrayList<PbLineShapeEntity> shapeList) {
        super(context, shapeList);
        background = PbThemeManager.getInstance().createBackgroundRoundRectShape(0.0f, PbViewTools.dip2px(1.0f), "c_22_3", "c_22_15");
    }

    @Override
    protected View getView2(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every bind inflates a fresh cell.
        View view = LayoutInflater.from(context).inflate(R.layout.pb_adapter_shape_user_item, null);

        final TextView text_item = view.findViewById(R.id.text_item);
        final ImageView remove_icon = view.findViewById(R.id.remove_icon);
        final ImageView icon = view.findViewById(R.id.img_item);

        //初始化数据
        PbLineShapeEntity stockGridEntity = getItem(position);

        text_item.setText(stockGridEntity.name);
        icon.setImageDrawable(loadDrawable(stockGridEntity.resName));
        view.setBackground(background);

        // Each of the three checks below empties the text and both images: the held cell during a
        // swap while isItemShow is false, the last cell while isVisible is false, and the cell at
        // remove_position.
        remove_icon.setImageResource(R.drawable.pb_draw_line_setting_remove);
        //如果是交换则把后面的隐藏
        if (isChanged && (position == holdPosition) && !isItemShow) {
            Log.d(LOG_TAG, "getView: isChanged=" + isChanged + ",position" + position);
            text_item.setText("");
            icon.setImageDrawable(null);
            remove_icon.setImageDrawable(null);
            // Resetting the flag means only the first bind of the held position after a swap is
            // blanked.
            isChanged = false;
        }
        if (!isVisible && (position == -1 + channelList.size())) {
            text_item.setText("");
            icon.setImageDrawable(null);
            remove_icon.setImageDrawable(null);
        }
        if (remove_position == position) {
            text_item.setText("");
            icon.setImageDrawable(null);
            remove_icon.setImageDrawable(null);
        }

        if (mListEmpty && TextUtils.isEmpty(stockGridEntity.name)) {
            // With mListEmpty set, an entity with an empty name loses its text and icon but keeps
            // the remove icon; otherwise all three are shown.
            text_item.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            remove_icon.setVisibility(View.VISIBLE);
        } else {
            text_item.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            remove_icon.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Returns null for an empty name or a missing resource. Otherwise it mutates the drawable so
     * the c_21_1 tint stays on this copy.
     */
    private Drawable loadDrawable(String resName) {
        if (TextUtils.isEmpty(resName)) {
            return null;
        }

        Drawable drawable = PbThemeManager.getInstance().getDrawableByResourceIdNoTheme(resName);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        drawable.setColorFilter(PbThemeManager.getInstance().getColorById("c_21_1"), PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }
}
