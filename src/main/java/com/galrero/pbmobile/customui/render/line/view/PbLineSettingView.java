/*
 * Builds one row of two toggles for the current line's setting: one shows or hides the price tags,
 * and one switches their side. A press clones the setting, flips one flag, puts the clone on the
 * line and tells the selection listener. It then refreshes both labels.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.customui.render.PbLineWidget;
import com.galrero.pbmobile.customui.render.line.data.Setting;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Panel for the current line's setting: whether its price tags show, and on which side. Each
 * choice sends the changed setting.
 */
class PbLineSettingView extends PbLineWidget {
    /**
     * Created in initWindow, so setViewData relies on that having run first.
     */
    private TextView showTagView;
    private TextView tagSideView;

    public PbLineSettingView(Context context) {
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
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(HORIZONTAL);
        ((LinearLayout) mView).addView(row);
        showTagView = addItem(row);
        showTagView.setOnClickListener(v -> sendSetting(true));
        tagSideView = addItem(row);
        tagSideView.setOnClickListener(v -> sendSetting(false));
    }

    private TextView addItem(LinearLayout row) {
        TextView item = new TextView(mContext);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        row.addView(item, new LayoutParams(0, PbViewTools.dip2px(mContext, 44), 1));
        return item;
    }

    /**
     * Returns the setting of the window's current line, or null when no line is current.
     */
    private Setting currentSetting() {
        PbLineItem line = ((PbDrawLineWindow) getParentView()).getCurrentLineItem();
        return line == null ? null : line.setting;
    }

    /**
     * Toggles the tag (or its side), and sends a copy of the setting with that change.
     */
    private void sendSetting(boolean toggleShow) {
        Setting current = currentSetting();
        // A null setting, or one whose isEmpty is true, leaves the press without effect.
        if (current == null || current.isEmpty()) {
            return;
        }
        // The clone is changed and replaces the line's setting, so the object the line held before
        // stays as it was.
        Setting setting = current.clone();
        if (toggleShow) {
            setting.tagShow = !setting.tagShow;
        } else {
            setting.tagLeft = !setting.tagLeft;
        }
        PbLineItem line = ((PbDrawLineWindow) getParentView()).getCurrentLineItem();
        line.setting = setting;
        if (mSelectionListener != null) {
            mSelectionListener.onSettingChanged(setting);
        }
        // The labels are rebuilt to offer the next action for the flipped flags.
        setViewData();
    }

    @Override
    public void setViewData() {
        super.setViewData();
        Setting setting = currentSetting();
        boolean show = setting != null && setting.tagShow;
        // Without a current line, both flags count as false.
        boolean left = setting != null && setting.tagLeft;
        // Each label names what the next press does: with tags shown it offers to hide them, and
        // with tags on the left it offers to move them right.
        showTagView.setText(show ? "隐藏标签" : "显示标签");
        tagSideView.setText(left ? "标签靠右" : "标签靠左");
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_1"));
    }
}
