/*
 * Runs the line-drawing toolbar: a row of PbLineButton toggles opens one pop-up panel at a time
 * (shape selection, parameters, settings, more) in a shared container, and a confirm/cancel bar
 * replaces the row while nodes of a multi-node line are placed. Panels are built lazily and all
 * report through selectionCallback, which saves pens and settings per line type and then forwards
 * events to the outer DrawSelectionListener. The window tracks a newly created selected line and a
 * canvas-focused line, and getCurrentLineItem prefers the focused one; focus changes and new
 * selections re-derive which toolbar buttons are enabled. initWindow has to run before the other
 * methods, since it binds the views and registers the broadcast receiver that destroy unregisters.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbLineButton;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.render.PbLineWidget;
import com.galrero.pbmobile.customui.render.PbSwitchStateInterface;
import com.galrero.pbmobile.customui.render.line.DrawSelectionListener;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.pbmobile.customui.render.line.PbLineFocusChangeListener;
import com.galrero.pbmobile.customui.render.line.data.Pen;
import com.galrero.pbmobile.customui.render.line.data.Setting;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.pbmobile.settings.broadcast.PbBroadcast;
import com.galrero.pbmobile.stockdetail.PbDrawLineShapeSettingActivity;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.io.Serializable;

public class PbDrawLineWindow extends PbLineWidget implements View.OnClickListener,
        PbLineButton.OnCheckedChangeListener, PbSwitchStateInterface {
    private static final String TAG = "PbDrawLineWindow";
    private ViewGroup container;
    private View containerShadow;
    private View exitView;
    private PbLinearlayout buttonParent;
    private View multiNodeContainer;
    private PbLineParamsView paramsView;
    private PbLineSelectionView selectionView;
    private PbLineSettingView settingView;
    private PbLineMoreVew moreView;
    /**
     * Line the canvas reports as focused; when non-null it overrides selectedItem in
     * getCurrentLineItem.
     */
    private PbLineItem focusedItem;
    /**
     * Line created from the shape picker; cleared when the window hides, on the settings
     * broadcast, or when the canvas reports unfocus with state 1.
     */
    private PbLineItem selectedItem;
    private DrawSelectionListener selectionListener;
    /**
     * Kept so that destroy can unregister the same receiver that initWindow registered.
     */
    private BroadcastReceiver settingReceiver;
    private ExitDrawLineClickListener exitListener;

    /**
     * Empty marker saved across orientation switches; it carries no fields, so a restored value
     * only tells whether the window had a view.
     */
    class LineDrawState implements Serializable {

    }

    @Override
    public Serializable getSwitchState() {
        // Nothing is saved when the layout was never inflated.
        if (mView == null) {
            return null;
        } else {
            return new LineDrawState();
        }
    }

    @Override
    public Serializable onSwitchOver(Bundle bundle) {
        LineDrawState state = null;
        if (bundle != null) {
            // Read back under getBundleKey; a null bundle or a missing entry yields null.
            state = (LineDrawState) bundle.getSerializable(getBundleKey());
        }
        return state;
    }

    public interface ExitDrawLineClickListener {
        public void onExitDrawLineClick();
    }

    public PbDrawLineWindow(Context context) {
        super(context);
    }

    public PbDrawLineWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initWindow() {
        super.initWindow();
        initViews();
        // The shape settings screen is the sender of this action; the handle is kept for destroy.
        PbBroadcast.SettingReceiver callback = this::onSettingsBroadcast;
        settingReceiver = PbBroadcast.getInstance().register(getContext(), "pb_draw_line_shape_setting_action", callback);
    }

    private void onSettingsBroadcast(Context context, Intent intent) {
        // After custom shapes change, any picked or focused line is dropped, buttons return to
        // their default enable state and the selection panel's item views are removed.
        clearCurrentItems();
        updateButtonStates();
        if (selectionView != null) {
            selectionView.removeAllView();
        }
    }

    /**
     * Pairs with the registration in initWindow and should be called when the window is discarded.
     */
    public void destroy() {
        PbBroadcast.getInstance().unRegisterBroadcast(getContext(), settingReceiver);
    }

    private void initViews() {
        container = mView.findViewById(R.id.pb_draw_container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止击穿
                PbLog.d(TAG, "防止点击穿透");
            }
        });
        View draw_blank = mView.findViewById(R.id.pb_draw_blank);
        // Touching the blank area closes any open panel; returning false lets the touch continue
        // to other handlers.
        draw_blank.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideAllWidgets();
                return false;
            }
        });
        buttonParent = mView.findViewById(R.id.pb_line_button_parent);
        ViewGroup.LayoutParams layoutParams = buttonParent.getLayoutParams();
        // Toolbar height comes from the portrait or the landscape bottom bar dimension.
        layoutParams.height = (int) mContext.getResources().getDimension(isPortrait ?
                R.dimen.pb_public_qh_detail_bottom_height
                : R.dimen.pb_hq_landscape_bottom_height);
        // Buttons share the shorter screen side evenly, so widths match in both orientations; e.g.
        // a 1080 by 2340 screen with 6 buttons gives 180 px each. The layout must hold at least
        // one button.
        int width = Math.min(PbViewTools.getScreenSize(mContext).widthPixels,
                PbViewTools.getScreenSize(mContext).heightPixels) /
                buttonParent.getChildCount();
        for (int i = 0; i < buttonParent.getChildCount(); i++) {
            // Every child of buttonParent is cast to PbLineButton, so the layout may contain only
            // those.
            PbLineButton childAt = (PbLineButton) buttonParent.getChildAt(i);
            childAt.getLayoutParams().width = width;
            setLineButtonDefaultEnable(childAt);
            childAt.setOnCheckedChangeListener(this);
            childAt.setTextViewVisible(isPortrait);
        }
        multiNodeContainer = mView.findViewById(R.id.pb_button_container_for_multi_node);
        mView.findViewById(R.id.pb_draw_sure).setOnClickListener(this);
        mView.findViewById(R.id.pb_draw_cancel).setOnClickListener(this);
        containerShadow = mView.findViewById(R.id.pb_draw_container_shadow);
        exitView = mView.findViewById(R.id.pb_line_exit);
        // The exit button exists only in landscape; it notifies the listener first and then hides
        // the whole window.
        if (isPortrait) {
            exitView.setVisibility(View.GONE);
        } else {
            exitView.setVisibility(View.VISIBLE);
            exitView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitListener != null) {
                        exitListener.onExitDrawLineClick();
                    }
                    showWindow(false);
                }
            });
        }
    }

    public void setExitDrawLineClickListener(ExitDrawLineClickListener listener) {
        exitListener = listener;
    }

    @Override
    public int getPortraitLayoutID() {
        return R.layout.pb_draw_line_window;
    }

    @Override
    public int getLandLayoutID() {
        return R.layout.pb_draw_line_window;
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (moreView != null) {
            moreView.onThemeChanged();
        }
        if (paramsView != null) {
            paramsView.onThemeChanged();
        }
        if (selectionView != null) {
            selectionView.onThemeChanged();
        }
        if (settingView != null) {
            settingView.onThemeChanged();
        }
    }

    /**
     * Every child of the container is cast to PbLineWidget; toggleWidget keeps at most one panel
     * in it.
     */
    private void hideAllWidgets() {
        for (int i = 0; i < container.getChildCount(); i++) {
            PbLineWidget lineWidget = (PbLineWidget) container.getChildAt(i);
            lineWidget.showWindow(false);
        }
        if (containerShadow != null) {
            containerShadow.setVisibility(View.GONE);
        }
    }

    /**
     * 设置按钮的初始状态
     */
    private void setLineButtonDefaultEnable(PbLineButton btn) {
        // With no line chosen, only shape selection, custom and more are usable; the others act on
        // a current line.
        if (btn.getId() != R.id.pb_line_shape_selection
                && btn.getId() != R.id.pb_line_custom
                && btn.getId() != R.id.pb_line_more) {
            btn.setCheckedEnable(false);
        } else {
            btn.setCheckedEnable(true);
        }
    }

    /**
     * 根据当前状态更新按钮的初始状态
     */
    private void updateButtonStates() {
        // Without a current line, buttons revert to defaults and are unchecked; with one, every
        // button is enabled except setting, which also needs the line's setting to be non-empty.
        if (getCurrentLineItem() == null) {
            for (int i = 0; i < buttonParent.getChildCount(); i++) {
                PbLineButton plb = (PbLineButton) buttonParent.getChildAt(i);
                setLineButtonDefaultEnable(plb);
                plb.setChecked(false);
            }
        } else {
            for (int i = 0; i < buttonParent.getChildCount(); i++) {
                PbLineButton plb = (PbLineButton) buttonParent.getChildAt(i);
                if (plb.getId() == R.id.pb_line_setting) {
                    if (getCurrentLineItem().setting.isEmpty()) {
                        plb.setCheckedEnable(false);
                    } else {
                        plb.setCheckedEnable(true);
                    }
                } else {
                    plb.setCheckedEnable(true);
                }
            }
        }
    }

    /**
     * 点击中间的工具栏按钮时回调
     */
    @Override
    public void onCheckedChange(PbLineButton button, boolean checked) {
        // Any open panel closes first, so unchecking a button leaves everything hidden and
        // checking one opens only that panel.
        hideAllWidgets();
        int id = button.getId();
        if (id == R.id.pb_line_shape_selection) {
            ensureSelectionView(button);
            toggleWidget(selectionView, checked);
        } else if (id == R.id.pb_line_set_params) {
            ensureParamsView(button);
            toggleWidget(paramsView, checked);
        } else if (id == R.id.pb_line_setting) {
            ensureSettingView(button);
            toggleWidget(settingView, checked);
        } else if (id == R.id.pb_line_custom) {
            // Custom opens a separate activity rather than a panel; its return is observed through
            // the settings broadcast.
            mContext.startActivity(new Intent(mContext, PbDrawLineShapeSettingActivity.class));
        } else if (id == R.id.pb_line_more) {
            ensureMoreView(button);
            toggleWidget(moreView, checked);
        }
    }

    public void setDrawSelectionListener(DrawSelectionListener l) {
        selectionListener = l;
    }

    /**
     * In node mode the main row and, in landscape, the exit button are hidden, leaving only the
     * confirm/cancel bar.
     */
    private void showMultiNodeMode() {
        buttonParent.setVisibility(View.GONE);
        if (!isPortrait) {
            exitView.setVisibility(View.GONE);
        }
        multiNodeContainer.setVisibility(View.VISIBLE);
    }

    private void showMainButtons() {
        buttonParent.setVisibility(View.VISIBLE);
        if (!isPortrait) {
            exitView.setVisibility(View.VISIBLE);
        }
        multiNodeContainer.setVisibility(View.GONE);
    }

    private void toggleWidget(PbLineWidget widget, boolean checked) {
        if (widget == null) {
            return;
        }
        if (checked) {
            // The container holds a single panel: a different panel already there is removed
            // first, and the same panel is never added twice. The shadow's visibility follows the
            // panel.
            if (container.getChildCount() > 0
                    && !container.getChildAt(0).equals(widget)) {
                container.removeAllViews();
            }
            if (container.getChildCount() == 0) {
                container.addView(widget);
            }
            widget.showWindow(true);
            containerShadow.setVisibility(View.VISIBLE);
        } else {
            widget.showWindow(false);
            containerShadow.setVisibility(View.GONE);
        }
    }

    public PbLineFocusChangeListener getLineFocusChangeListener() {
        return focusChangeListener;
    }

    /**
     * Shared by all four panels; persistence happens here before forwarding, and the outer
     * listener only ever receives non-null pens and settings.
     */
    private DrawSelectionListener selectionCallback = new DrawSelectionListener() {
        @Override
        public void onLineSelected(int lineShape) {
            PbLog.d(TAG, "onLineSelected lineShape=" + lineShape);
            // Picking a shape closes the picker, makes a fresh selected item and then enables the
            // line-dependent buttons.
            toggleWidget(selectionView, false);
            createLineItem(lineShape);
            updateButtonStates();
            // 多点折线进入节点绘制模式
            if (lineShape == 5) {
                showMultiNodeMode();
            }
            if (selectionListener != null) {
                selectionListener.onLineSelected(lineShape);
            }
        }

        @Override
        public void onPaintSelected(Pen pen) {
            if (pen != null) {
                PbLog.d(TAG, "onPaintSelected pen=" + pen.toString());
                // A current line must exist here; the pen is stored keyed by that line's type.
                pen.savePenToSharePre(getCurrentLineItem().lineType);
            }
            if (selectionListener != null && pen != null) {
                selectionListener.onPaintSelected(pen);
            }
        }

        @Override
        public void onSettingChanged(Setting setting) {
            if (setting != null) {
                PbLog.d(TAG, "onSettingChanged setting=" + setting);
                // Same as the pen: stored keyed by the current line's type, which must be
                // non-null.
                setting.saveSettingToSharePre(getCurrentLineItem().lineType);
            }
            if (selectionListener != null && setting != null) {
                selectionListener.onSettingChanged(setting);
            }
        }

        @Override
        public void onOperateClick(int operateType) {
            PbLog.d(TAG, "operateType=" + operateType);
            if (selectionListener != null) {
                selectionListener.onOperateClick(operateType);
            }
        }
    };

    /**
     * Handed to the canvas through getLineFocusChangeListener.
     */
    private PbLineFocusChangeListener focusChangeListener = new PbLineFocusChangeListener() {
        @Override
        public void onLineFocus(PbLineItem lineItem) {
            // A null focus keeps the previous focusedItem but still refreshes the buttons.
            if (lineItem != null) {
                focusedItem = lineItem;
                PbLog.d(TAG, "onLineFocus: " + focusedItem.toString());
            }
            updateButtonStates();
        }

        @Override
        public void onLineUnFocus(int lineState) {
            PbLog.d(TAG, "onLineUnFocus: " + PbCanvasState.mapName.get(lineState));
            // Only state 1 also drops the selected item and leaves node mode; other states just
            // clear focus, so getCurrentLineItem falls back to selectedItem.
            if (lineState == 1) {
                selectedItem = null;
                //退出点修改模式，还原按钮状态
                showMainButtons();
            }
            focusedItem = null;
            updateButtonStates();
        }
    };

    /**
     * 调参
     */
    private void ensureParamsView(PbLineButton button) {
        // Built once; its show listener keeps the toolbar button checked in step with the panel,
        // including when the panel closes itself.
        if (paramsView == null) {
            paramsView = new PbLineParamsView(mContext);
            paramsView.setPortrait(isPortrait);
            paramsView.setParentView(this);
            paramsView.setSelectionListener(selectionCallback);
            paramsView.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(boolean visible) {
                    button.setChecked(visible);
                }
            });
        }
    }

    /**
     * 选择样式，第一个显示的窗口
     */
    private void ensureSelectionView(PbLineButton button) {
        // Built once like the params panel; this is also the panel opened automatically by
        // showWindow(true).
        if (selectionView == null) {
            selectionView = new PbLineSelectionView(mContext);
            selectionView.setPortrait(isPortrait);
            selectionView.setParentView(this);
            selectionView.setSelectionListener(selectionCallback);
            selectionView.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(boolean visible) {
                    button.setChecked(visible);
                }
            });
        }
    }

    private void ensureSettingView(PbLineButton button) {
        // Same lazy pattern: one instance, with its visibility mirrored onto the setting button.
        if (settingView == null) {
            settingView = new PbLineSettingView(mContext);
            settingView.setPortrait(isPortrait);
            settingView.setParentView(this);
            settingView.setSelectionListener(selectionCallback);
            settingView.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(boolean visible) {
                    button.setChecked(visible);
                }
            });
        }
    }

    private void ensureMoreView(PbLineButton button) {
        // Same lazy pattern for the more panel, whose actions read the current line through
        // getParentView.
        if (moreView == null) {
            moreView = new PbLineMoreVew(mContext);
            moreView.setPortrait(isPortrait);
            moreView.setParentView(this);
            moreView.setSelectionListener(selectionCallback);
            moreView.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(boolean visible) {
                    button.setChecked(visible);
                }
            });
        }
    }

    private void createLineItem(int lineType) {
        // A new item replaces any previous selection and clears focus so that getCurrentLineItem
        // returns it.
        selectedItem = new PbLineItem(lineType);
        focusedItem = null;
        PbLog.d(TAG, "createLineItem:pen= " + selectedItem.paintAttrs.toString()
                + "\n "
                + selectedItem.setting.toString());
    }

    /**
     * Focus wins over selection: a line focused on the canvas is acted on in preference to one
     * just created from the picker.
     */
    public PbLineItem getCurrentLineItem() {
        if (focusedItem == null) {
            return selectedItem;
        } else {
            return focusedItem;
        }
    }

    @Override
    public void showWindow(boolean visible) {
        super.showWindow(visible);
        if (visible) {
            // Showing the window opens the shape picker at once, with the first toolbar child as
            // its toggle button.
            ensureSelectionView((PbLineButton) buttonParent.getChildAt(0));
            toggleWidget(selectionView, true);
        } else {
            // Hiding forgets the current line and restores the normal toolbar.
            clearCurrentItems();
            showMainButtons();
        }
    }

    private void clearCurrentItems() {
        selectedItem = null;
        focusedItem = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pb_draw_sure) {
            // Confirm only succeeds when the current line has at least Poly_Line_Point_Least
            // control points; otherwise node mode stays and a toast asks for more points.
            if (getCurrentLineItem() != null && getCurrentLineItem().controlPoints != null
                    && getCurrentLineItem().controlPoints.size() >= PbLineConstants.Poly_Line_Point_Least) {
                showMainButtons();
                if (selectionListener != null) {
                    selectionListener.onOperateClick(9);
                }
            } else {
                ToastUtils.showToast(String.format("至少需要绘制%s个点", PbLineConstants.Poly_Line_Point_Least));
            }
        } else if (id == R.id.pb_draw_cancel) {
            // Cancel leaves node mode without any point check and sends code 8.
            showMainButtons();
            if (selectionListener != null) {
                selectionListener.onOperateClick(8);
            }
        }
    }

    @Override
    public String getBundleKey() {
        return "PbLineDrawLineWindow";
    }

    /**
     * 处理折线绘制
     */
    public void procPolyLineDrawing() {
        // Unlike the confirm button, this always leaves node mode: code 9 with enough points, code
        // 8 (as cancel) otherwise.
        if (getCurrentLineItem() != null && getCurrentLineItem().controlPoints != null
                && getCurrentLineItem().controlPoints.size() >= PbLineConstants.Poly_Line_Point_Least) {
            showMainButtons();
            if (selectionListener != null) {
                selectionListener.onOperateClick(9);
            }
        } else {
            showMainButtons();
            if (selectionListener != null) {
                selectionListener.onOperateClick(8);
            }
        }
    }

    @Override
    public void setViewData() {

    }

    /**
     * 获取自定义按钮的视图
     */
    public View getCustomBtn() {
        // Returns null when the layout has no custom button.
        for (int i = 0; i < buttonParent.getChildCount(); i++) {
            if (buttonParent.getChildAt(i).getId() == R.id.pb_line_custom) {
                return buttonParent.getChildAt(i);
            }
        }
        return null;
    }
}
