/*
 * Shows a pop-up panel of actions on drawn lines: delete the selected line, delete a node, delete
 * all after a confirm dialog, hide or show all, and lock or unlock. Each action is sent as an
 * operate code through mSelectionListener, and clicks close the panel afterwards. Button enable
 * states follow the current line read from the parent, which must be a PbDrawLineWindow set
 * through setParentView before any click or data refresh arrives.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbLineButton;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.render.PbLineWidget;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.uimanager.data.theme.PbThemeManager;

class PbLineMoreVew extends PbLineWidget implements View.OnClickListener, PbLineButton.OnCheckedChangeListener {
    private static final String TAG = "PbLineMoreVew";
    private PbLineButton deleteButton;
    private PbLineButton deleteNodeButton;
    private PbLineButton lockButton;
    private PbLineButton hideAllButton;
    private PbLineButton showAllButton;
    PbAlertDialog alertDialog;

    public PbLineMoreVew(Context context) {
        super(context);
    }

    public PbLineMoreVew(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public int getPortraitLayoutID() {
        return R.layout.pb_line_more_window_porait_layout;
    }

    @Override
    public int getLandLayoutID() {
        return R.layout.pb_line_more_window_landscape_layout;
    }

    @Override
    public void initWindow() {
        super.initWindow();
        lockButton = findViewById(R.id.pb_line_lock);
        deleteButton = findViewById(R.id.pb_line_delete);
        PbLineButton deleteAllButton = findViewById(R.id.pb_line_delete_all);
        deleteNodeButton = findViewById(R.id.pb_line_delete_node);
        hideAllButton = findViewById(R.id.pb_line_hide_all);
        showAllButton = findViewById(R.id.pb_line_show_all);
        deleteButton.setOnClickListener(this);
        deleteAllButton.setOnClickListener(this);
        deleteNodeButton.setOnClickListener(this);
        hideAllButton.setOnClickListener(this);
        showAllButton.setOnClickListener(this);
        // Node deletion and locking start disabled until setSelected sees a selected line.
        deleteNodeButton.setCheckedEnable(false);
        lockButton.setCheckedEnable(false);
        lockButton.setChecked(false);
        // Lock is a toggle, so it reports through check changes rather than clicks.
        lockButton.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pb_line_delete) {
            //删除当前画线
            if (hasSelectedLineItem() && mSelectionListener != null) {
                mSelectionListener.onOperateClick(3);
            }
        }
        if (id == R.id.pb_line_delete_node) {
            //删除选中node
            if (checkCurrentNodeDeletable() && mSelectionListener != null) {
                mSelectionListener.onOperateClick(7);
            }
        } else if (id == R.id.pb_line_show_all) {
            //显示所有画线
            if (mSelectionListener != null) {
                mSelectionListener.onOperateClick(6);
            }
        } else if (id == R.id.pb_line_hide_all) {
            //隐藏所有画线
            if (mSelectionListener != null) {
                mSelectionListener.onOperateClick(5);
            }
        } else if (id == R.id.pb_line_delete_all) {
            //删除所有画线
            if (alertDialog == null){
                alertDialog = new PbAlertDialog(mContext).builder()
                        .setMsg("是否删除当前所有画线？")
                        .setCancelable(false)
                        .setPositiveButtonColor(PbThemeManager.getInstance().getColorById("c_22_22"))
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("删除", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mSelectionListener != null) {
                                    mSelectionListener.onOperateClick(4);
                                }
                            }
                        })
                        .setNegativeButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                alertDialog.dismiss();
                            }
                        });
            }
            alertDialog.show();
        }
        // Every click closes the panel, including delete all, whose dialog is already showing by
        // then.
        showWindow(false);
    }

    private boolean hasSelectedLineItem() {
        // Uses the parent window's current line, so a focused line takes precedence over a newly
        // picked one.
        PbLineItem currentLineItem = ((PbDrawLineWindow) getParentView()).getCurrentLineItem();
        return currentLineItem != null && currentLineItem.isSelected();
    }

    @Override
    public void onCheckedChange(PbLineButton button, boolean checked) {
        // Lock changes act only when a line is selected: checked sends code 1 and relabels to
        // unlock, unchecked sends code 2 and relabels to lock.
        if (button.getId() == R.id.pb_line_lock && hasSelectedLineItem()) {
            if (checked) {
                lockButton.setText(mContext.getString(R.string.IDS_LINE_UnLOCK));
                if (mSelectionListener != null) {
                    mSelectionListener.onOperateClick(1);
                }
            } else {
                lockButton.setText(mContext.getString(R.string.IDS_LINE_LOCK));
                if (mSelectionListener != null) {
                    mSelectionListener.onOperateClick(2);
                }
            }
            showWindow(false);
        }
    }


    @Override
    public void setSelected(PbLineItem lineItem) {
        super.setSelected(lineItem);
        // For a selected line, lock mirrors the line's locked state and label, delete is enabled,
        // and node deletion depends on isNodeDeletable; otherwise all three are disabled.
        if (lineItem != null && lineItem.isSelected()) {
            lockButton.setCheckedEnable(true);
            if (lineItem.isLocked()) {
                lockButton.setChecked(true);
                lockButton.setText(mContext.getString(R.string.IDS_LINE_UnLOCK));
            } else {
                lockButton.setChecked(false);
                lockButton.setText(mContext.getString(R.string.IDS_LINE_LOCK));
            }
            deleteButton.setCheckedEnable(true);
            deleteNodeButton.setCheckedEnable(isNodeDeletable(lineItem));
        } else {
            lockButton.setCheckedEnable(false);
            deleteButton.setCheckedEnable(false);
            deleteNodeButton.setCheckedEnable(false);
        }
    }

    /**
     * Enabled only for an unlocked shape 5 line with more than three control points; e.g. four
     * points allow deleting one, three do not.
     */
    private boolean isNodeDeletable(PbLineItem lineItem) {
        if (lineItem == null) {
            return false;
        }
        if (lineItem.lineType != 5) {
            return false;
        }
        //多点划线
        if (lineItem.isLocked()) {
            return false;
        }
        if (lineItem.controlPoints.size() <= 3) {
            return false;
        }
        return true;
    }

    /**
     * 点阵划线中，是否允许删除选中的节点
     */
    private boolean checkCurrentNodeDeletable() {
        // Click-time check that also needs a chosen node (currentControlIndex of 0 or more) and
        // uses Poly_Line_Point_Least as the floor, showing a toast when either blocks.
        PbLineItem currentLineItem = ((PbDrawLineWindow) getParentView()).getCurrentLineItem();
        if (currentLineItem == null || currentLineItem.lineType != 5) {
            return false;
        }
        if (currentLineItem.isLocked()) {
            return false;
        }
        if (currentLineItem.controlPoints.size() <= PbLineConstants.Poly_Line_Point_Least) {
            ToastUtils.showToast(String.format("请最少保留%s个节点", PbLineConstants.Poly_Line_Point_Least));
            return false;
        }
        if (currentLineItem.currentControlIndex < 0) {
            ToastUtils.showToast("请先选择要删除的节点");
            return false;
        }
        return true;
    }

    @Override
    public void setViewData() {
        super.setViewData();
        // Refreshing view data re-syncs the buttons with whatever line the parent currently holds.
        PbLineItem currentLineItem = ((PbDrawLineWindow) getParentView()).getCurrentLineItem();
        setSelected(currentLineItem);
    }
}
