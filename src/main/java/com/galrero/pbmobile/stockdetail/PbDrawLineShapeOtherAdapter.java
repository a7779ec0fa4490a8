/*
 * Builds the cells of the grid of shapes available to add, with an add icon in place of a remove
 * icon. Each call inflates a new cell with the entity's name, a tinted icon and a shared
 * background. It then blanks or hides parts of the cell based on the base adapter's state fields.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.draggridview.adapter.PbOtherBaseAdapter;
import com.galrero.pbmobile.customui.render.line.view.PbLineShapeEntity;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbDrawLineShapeOtherAdapter extends PbOtherBaseAdapter<PbLineShapeEntity> {
    /**
     * Created once per adapter and set as the background of every cell.
     */
    private Drawable background;

    public PbDrawLineShapeOtherAdapter(Context context, ArrayList<PbLineShapeEntity> shapeList) {
        super(context, shapeList);
        background = PbThemeManager.getInstance().createBackgroundRoundRectShape(0.0f, PbViewTools.dip2px(1.0f), "c_22_4", "c_22_15");
    }

    @Override
    protected View getView2(int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated per call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.pb_adapter_shape_other_item, null);

        final TextView text_item = view.findViewById(R.id.text_item);
        final ImageView icon = view.findViewById(R.id.img_item);
        final ImageView add_icon = view.findViewById(R.id.add_icon);

        //初始化数据
        PbLineShapeEntity stockGridEntity = getItem(position);

        text_item.setText(stockGridEntity.name);
        icon.setImageDrawable(loadDrawable(stockGridEntity.resName));
        add_icon.setImageResource(R.drawable.pb_draw_line_setting_add);
        view.setBackground(background);

        // The last cell is blanked while isVisible is false, and the cell at remove_position is
        // blanked too; visibility itself is settled by the check below.
        if (!isVisible && (position == (channelList.size() - 1))) {
            text_item.setText("");
            icon.setImageDrawable(null);
            add_icon.setImageDrawable(null);
        }
        if (remove_position == position) {
            icon.setImageDrawable(null);
            text_item.setText("");
            add_icon.setImageDrawable(null);
        }

        if (mListEmpty && 0 == stockGridEntity.type) {
            // With mListEmpty set, an entity of type 0 hides all three views, whereas the drag
            // adapter keeps its remove icon.
            icon.setVisibility(View.GONE);
            text_item.setVisibility(View.GONE);
            add_icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            text_item.setVisibility(View.VISIBLE);
            add_icon.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Null for an empty name or a missing resource; otherwise a mutated drawable filtered with
     * c_21_1 in SRC_ATOP mode, so other uses of the resource stay untinted.
     */
    private Drawable loadDrawable(String resName) {
        if (!TextUtils.isEmpty(resName)) {
            Drawable drawable = PbThemeManager.getInstance().getDrawableByResourceIdNoTheme(resName);
            if (drawable == null) {
                return null;
            }
            drawable = drawable.mutate();
            drawable.setColorFilter(PbThemeManager.getInstance().getColorById("c_21_1"), PorterDuff.Mode.SRC_ATOP);
            return drawable;
        } else {
            return null;
        }
    }
}
