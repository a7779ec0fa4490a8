/*
 * A PopupWindow built entirely in code: a vertical layout with an optional title line above a
 * list, coloured by theme ids. setContent supplies the adapter and the title, and
 * setDialogCallback supplies the receiver of taps. The list's click listener reports the position
 * and then closes the window.
 */
package com.galrero.pbmobile.trade.threev;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * A list that slides up from the bottom of the screen; tapping an entry reports its position to
 * the callback and closes the list.
 */
public class Pb3vBottomListPop extends PopupWindow {
    private final Context context;
    private final LinearLayout content;
    private final TextView titleView;
    private final ListView listView;
    private DialogCallback callback;

    public interface DialogCallback {
        void onItemClick(int position);
    }

    public Pb3vBottomListPop(Context context) {
        super(context);
        this.context = context;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        // 12 dp in pixels, e.g. a density of 3 gives 36 pixels on every side of the title.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The callback is read at click time, so setDialogCallback can be called before or after
        // the window is shown.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (callback != null) {
                callback.onItemClick(position);
            }
            // The window closes after every tap, even when no callback is set.
            dismiss();
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and with a transparent background drawable, so a touch
        // outside the list dismisses the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setDialogCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * A null or empty title hides the title line.
     */
    public void setContent(ListAdapter adapter, String title) {
        // The same window can be filled again with another adapter and title before it is shown
        // again.
        listView.setAdapter(adapter);
        titleView.setText(title == null ? "" : title);
        titleView.setVisibility(title == null || title.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
    }
}
