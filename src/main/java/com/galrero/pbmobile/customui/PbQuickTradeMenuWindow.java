/*
 * The constructor builds one 40 dp tall, centred TextView per string in a vertical themed column.
 * It shows the column in a 120 dp wide pop-up whose height grows with the item count. It is
 * focusable and outside-touchable with a background drawable set, so a touch outside it closes the
 * window.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * A small pop-up menu of quick actions on a list row. A pressed item closes the menu and hands
 * its id (its index in the list given) to the callback.
 */
public class PbQuickTradeMenuWindow extends PopupWindow {

    public interface MenuClickCallback {
        void onMenuItemClick(int menuid);
    }

    public PbQuickTradeMenuWindow(Context context, String[] items, MenuClickCallback callback) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_1"));
        for (int i = 0; i < items.length; i++) {
            // Copied into a final local so each click lambda keeps its own index; for example, the
            // third string reports 2. A null items array fails here.
            final int menuId = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
            item.setOnClickListener(v -> {
                // The window is closed before the callback runs, so the callback always sees it
                // already dismissed.
                dismiss();
                if (callback != null) {
                    callback.onMenuItemClick(menuId);
                }
            });
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    PbViewTools.dip2px(context, 40)));
        }
        setContentView(content);
        setWidth(PbViewTools.dip2px(context, 120));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
