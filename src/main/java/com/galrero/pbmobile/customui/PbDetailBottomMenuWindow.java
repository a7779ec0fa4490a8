/*
 * Shows a popup of stacked text rows built from a copied list of menu item data, each row styled
 * from its item's text, colours, size, background, optional left icon and enabled flag, with
 * one-pixel separators between rows. Rows are kept in menuViews in the same order as menuItems, so
 * a clicked row maps back by position to its item's menuId, which goes to the registered callback.
 * The popup height depends on the row count, so initMenus has to run before setHeight.
 * updateButtonState and setMenuItemText change rows after creation.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Title:PbDetailBottomMenuWindow
 * <p>
 * Description:详情页下方菜单弹框
 */

public class PbDetailBottomMenuWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;

    private LinearLayout menuContainer;
    private BottomMenuClickCallback menuClickCallback = null;
    private ArrayList<TextView> menuViews;  //菜单条目视图
    private ArrayList<PbDetailBottomMenuItem> menuItems;    //菜单条目数据

    private final int menuStyle = 1; // 菜单样式
    private int separatorColor; //分割线颜色

    public static final int BTN_MENU_SEFLSTOCK_DEL = 100;//自选股删除
    public static final int BTN_MENU_YUJING = 101;//预警
    public static final int BTN_MENU_TIAOJIANDAN = 102;

    public PbDetailBottomMenuWindow(Context context, ArrayList<PbDetailBottomMenuItem> menuItems) {
        super(context);
        this.context = context;
        this.menuItems = new ArrayList<>();
        // The caller's list is copied, so later changes to it do not alter the menu.
        this.menuItems.addAll(menuItems);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_detail_bottom_menu_popwindow, null);
        // One pixel of padding on each side is why 2 is added to the width below.
        contentView.setPadding(1, 1, 1, 1);
        //设置 Pop 的大小和样式
        setWidth((int) this.context.getResources().getDimension(R.dimen.pb_hq_pixel312) + 2);
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        setBackgroundDrawable(PbThemeManager.getInstance().createBackgroundRectShape(1.0f, "c_4_3", "c_4_14"));
        separatorColor = PbThemeManager.getInstance().getColorById("c_4_14");
        menuContainer = (LinearLayout) contentView.findViewById(R.id.llayout_detail_bottom_popmenu);
        menuContainer.setBackground(context.getResources().getDrawable(PbContractDetailUtil.getMoreBackgroundResId()));

        //生成菜单view
        initMenus(context);

        // Height is one row dimension per item plus 5; with 3 items the popup is 3 ×
        // pb_hq_pixel147 + 5 pixels tall.
        setHeight((int) (this.context.getResources().getDimension(R.dimen.pb_hq_pixel147) * menuViews.size()) + 5);
        setContentView(contentView);
    }

    public void setMenuClickCallback(BottomMenuClickCallback menuClickCallback) {
        this.menuClickCallback = menuClickCallback;
    }

    public interface BottomMenuClickCallback {
        /**
         * Despite the parameter name, onClick passes the clicked item's menuId here, or -1 when
         * the click did not land on a row.
         */
        void onBottomMenuItemClick(int index);
    }

    public void setMenuItemText(int index, String txt) {
        // Index is the row position, not a menu id; out-of-range positions are ignored.
        if (menuViews != null && index >= 0 && index < menuViews.size()) {
            menuViews.get(index).setText(txt);
        }
    }

    protected void initMenus(Context context) {
        // One params object is reused for every row; since each row sets the same full width, zero
        // height and weight 1, rows split the container height equally.
        LinearLayout.LayoutParams commonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int menuCount = menuItems.size();
        menuViews = new ArrayList<TextView>(menuCount);
        for (int i = 0; i < menuCount; i++) {
            PbDetailBottomMenuItem menuItem = menuItems.get(i);
            TextView textView = new TextView(this.context);

            commonLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            commonLayoutParams.height = 0;
            commonLayoutParams.weight = 1;

            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            // The view id is the item's menuId, which is how updateButtonState finds the row
            // later.
            textView.setId(menuItem.menuId);

            if (menuItem != null) {
                textView.setText(menuItem.menuText);
                try {
                    // An item whose icon id does not resolve throws NotFoundException, caught
                    // below so the row just shows no icon.
                    Drawable drawable = this.context.getResources().getDrawable(menuItem.menuLeftIconId);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        textView.setCompoundDrawables(drawable, null, null, null);
                        textView.setPadding(20, 0, 0, 0);
                    }
                } catch (Resources.NotFoundException e) {
                    // 没有左侧图标时不显示
                }

                textView.setBackgroundResource(menuItem.menuBGId);
                textView.setTextColor(menuItem.menuTextColor);
                //调整文字大小
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, menuItem.menuTextSize);
                textView.setEnabled(menuItem.isEnable);
                //再校验一次
                if (!textView.isEnabled())//菜单为不可用状态，则把文字颜色改为灰色
                {
                    textView.setTextColor(this.context.getResources().getColor(R.color.pb_color17));
                }

            }

            menuViews.add(textView);

            menuContainer.addView(textView, commonLayoutParams);

            //添加分割线
            if (i < (menuCount - 1)) {
                View separator = new View(context);
                separator.setBackgroundColor(separatorColor);
                // Measuring with 0,0 means an unspecified size, so the separator takes the row
                // text's natural width rather than the container width.
                textView.measure(0, 0);
                int width = textView.getMeasuredWidth();
                LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(width, 1);
                separatorLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                separatorLayoutParams.leftMargin = -1;
                separatorLayoutParams.rightMargin = -1;
                separator.setLayoutParams(separatorLayoutParams);
                menuContainer.addView(separator);
            }

        }
        //绑定点击事件
        bindClickListeners();
    }

    public void updateButtonState(PbDetailBottomMenuItem item) {
        if (menuViews == null) return;
        for (TextView tv : menuViews) {
            // Rows match by view id against item.menuId; enabling restores the item's text colour,
            // disabling greys it.
            if (tv.getId() != item.menuId) {
                continue;
            }
            tv.setEnabled(item.isEnable);
            if (!tv.isEnabled())//菜单为不可用状态，则把文字颜色改为灰色
            {
                tv.setTextColor(context.getResources().getColor(R.color.pb_color17));
            } else {
                tv.setTextColor(item.menuTextColor);
            }
        }
    }

    /**
     * 给菜单条目绑定点击事件
     */
    private void bindClickListeners() {
        // Listeners go on every child, separators included; a separator click matches no row, so
        // the callback receives -1.
        int totalChildren = menuContainer.getChildCount();
        for (int i = 0; i < totalChildren; i++) {
            View child = menuContainer.getChildAt(i);
            if (null != child) {
                child.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int clickMenuId = -1;

        // Walks both lists in step and stops at the shorter one; the last matching position wins.
        for (int i = 0; i < menuViews.size() && i < menuItems.size(); i++) {
            if (v == menuViews.get(i)) {
                clickMenuId = menuItems.get(i).menuId;
            }
        }
        // With no callback set, clicks are ignored.
        if (menuClickCallback != null) {
            menuClickCallback.onBottomMenuItemClick(clickMenuId);
        }
    }

}
