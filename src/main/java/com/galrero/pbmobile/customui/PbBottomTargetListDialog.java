/*
 * Builds the sheet once in the constructor: a themed column of title, list and cancel row inside a
 * dialog pinned to the bottom at full width. Callers set the title, the adapter and the callback,
 * then call show; the same dialog object can be shown again. A row tap dismisses the dialog before
 * the callback runs.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Bottom sheet with a title and a list; tapping a row closes it and hands the row index to the
 * callback.
 */
public class PbBottomTargetListDialog {
    public interface DialogcallbackTarget {
        void dialogdo(int index);
    }

    /**
     * Kept so that show can check whether an activity is finishing.
     */
    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final ListView listView;
    private DialogcallbackTarget callback;

    public PbBottomTargetListDialog(Context context) {
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Theme colours are read only once here, so a later theme change does not repaint this
        // sheet.
        root.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_2"));
        titleView.setMinHeight(PbViewTools.dip2px(context, 44));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        root.addView(titleView, new LinearLayout.LayoutParams(-1, -2));
        listView = new ListView(context);
        root.addView(listView, new LinearLayout.LayoutParams(-1, -2));
        TextView cancel = new TextView(context);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setText("取消");
        cancel.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        cancel.setMinHeight(PbViewTools.dip2px(context, 48));
        root.addView(cancel, new LinearLayout.LayoutParams(-1, -2));

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // getWindow can return null, in which case the dialog keeps its style's default placement.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // Full width so the sheet spans the screen along the bottom edge.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        cancel.setOnClickListener(v -> dialog.dismiss());
        // position is the adapter row index and is passed on unchanged.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            // The callback is optional; with none set, a row tap only closes the sheet.
            if (callback != null) {
                callback.dialogdo(position);
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setDialogCallback(DialogcallbackTarget callback) {
        this.callback = callback;
    }

    public void show() {
        // For a finishing activity nothing is shown and no error is raised; a context that is not
        // an activity skips this check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }
}
