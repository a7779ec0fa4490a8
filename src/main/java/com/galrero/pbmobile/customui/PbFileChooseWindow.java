/*
 * Shows a bottom popup with a title, a close button and a list of file-source options, and reports
 * the user's pick to a FileChooseCallBack as one of the BTN_MENU_ codes. The constructor inflates
 * the layout, stores the title and calls initMenus, which builds one text row and one divider per
 * menu item and routes their clicks to onClick. onClick finds the tapped row's menu item by list
 * position, fires the callback and dismisses. Showing dims the host window to half alpha and
 * dismiss restores it, so a non-null context must be an Activity.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.view.PbContractMenuItem;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbFileChooseWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener,
        PbOnThemeChangedListener {
    private Context context;
    private PbLinearlayout menuLayout;
    /**
     * menuItems and menuTextViews are filled in step by initMenus, so index i of one matches index
     * i of the other; onClick relies on that pairing.
     */
    private ArrayList<PbContractMenuItem> menuItems; // 菜单项列表
    private ArrayList<PbTextView> menuTextViews; // 菜单文字控件
    private View contentView;

    PbRelativeLayout closeButton;
    PbTextView titleView;
    private PbLinearlayout menuItemContainer;

    /**
     * Codes handed to FileChooseCallBack.onCallBack; they also serve as the menuId of each
     * PbContractMenuItem that onClick switches on.
     */
    public final static int BTN_MENU_FILE = 100; // 选择文件
    public final static int BTN_MENU_CAMERA = 101; // 拍照
    public final static int BTN_MENU_VIDEO = 102; // 录像
    public final static int BTN_MENU_CANCEL = 103; // 取消

    String title; // 标题
    /**
     * Set through setSelectCallBack; while it is null, clicks still dismiss the popup but report
     * nothing.
     */
    FileChooseCallBack callBack;

    public PbFileChooseWindow(Context context, String title) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pb_file_choose_menu, null);
        contentView = view;
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(false); // 决定返回键是否有作用
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // A fully transparent drawable, so only the rounded menu background set below is visible.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        menuLayout = (PbLinearlayout) view.findViewById(R.id.pll_contract_quick_menu);
        // Rounded rectangle with radius 20 whose colors come from theme ids; onThemeChanged
        // rebuilds it with the same arguments.
        menuLayout.setBackground(PbThemeManager.getInstance()
                .createBackgroundRoundRectShape(20.0f,
                        0, "c_22_4", "c_22_4"));

        closeButton = (PbRelativeLayout) view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        titleView = (PbTextView) view.findViewById(R.id.ptv_title);
        menuItemContainer = (PbLinearlayout) menuLayout.findViewById(R.id.pll_menu_item_container);
        // The title must be stored before initMenus, because initMenus reads this field to fill
        // the title view; null or empty falls back to the default text.
        if (TextUtils.isEmpty(title)) {
            this.title = "选择";
        } else {
            this.title = title;
        }
        initMenus();

        this.setOnDismissListener(this);
    }

    public void setSelectCallBack(FileChooseCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 初始化菜单
     */
    protected void initMenus() {
        // Fresh lists plus removeAllViews mean a second initMenus call replaces the rows instead
        // of appending to them.
        menuItems = new ArrayList<PbContractMenuItem>();
        menuTextViews = new ArrayList<PbTextView>();
        menuItemContainer.removeAllViews();

        if (TextUtils.isEmpty(title)) {
            title = "选择";
        }
        titleView.setText(title);
        titleView.getPaint().setFakeBoldText(true);

        // Only these two items are added, so the menu shows two rows, each followed by a divider.
        menuItems.add(new PbContractMenuItem(BTN_MENU_FILE, "从文件选择一张"));
        menuItems.add(new PbContractMenuItem(BTN_MENU_CAMERA, "拍照"));

        PbTextView menuText = null;
        PbContractMenuItem item = null;
        // One LayoutParams instance is passed to every row; its height is set to 50 dp each pass,
        // so all rows share the same size.
        LinearLayout.LayoutParams menuLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT); // 菜单文字布局参数
        PbThemeView divider; // 分隔线
        // Dividers are 0.5 dp tall; their side margins are filled from a dimen resource inside the
        // loop, and the same instance serves every divider.
        LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PbViewTools.dip2px(0.5f)); // 分隔线参数
        int size = menuItems.size();
        for (int i = 0; i < size; i++) {
            item = menuItems.get(i);
            menuText = new PbTextView(context);
            menuLayoutParam.height = PbViewTools.dip2px(context,
                    50);
            menuLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            menuText.setSingleLine(true);
            menuText.setGravity(Gravity.CENTER);
            if (item != null) {
                menuText.setText(item.menuText);
                menuText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17); // 设置字体大小
                menuText.setPbTextColor("c_21_1");
            }
            menuTextViews.add(menuText);
            menuItemContainer.addView(menuText, menuLayoutParam);
            // 添加分隔线
            divider = new PbThemeView(context);
            dividerParam.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.pb_contract_menu_divider_margin_left_right);
            dividerParam.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.pb_contract_menu_divider_margin_left_right);
            divider.setLayoutParams(dividerParam);
            divider.setBgColor("c_22_5");
            menuItemContainer.addView(divider, dividerParam);
        }
        // Listeners are attached only after every row exists in menuTextViews.
        setItemClickListeners();
    }

    /**
     * 设置选项监听
     */
    private void setItemClickListeners() {
        // The list is null until initMenus has run.
        if (menuTextViews == null)
            return;
        int size = menuTextViews.size();
        PbTextView v = null;
        for (int i = 0; i < size; i++) {
            v = menuTextViews.get(i);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The callback hears BTN_MENU_CANCEL before dismiss runs.
        if (v.getId() == R.id.btn_close) {
            if (callBack != null) {
                callBack.onCallBack(BTN_MENU_CANCEL);
            }
            dismiss();
        } else {
            // 切换菜单
            for (int i = 0; i < menuTextViews.size() && i < menuItems.size(); i++) {
                if (v == menuTextViews.get(i)) {
                    switch (menuItems.get(i).menuId) {
                        case BTN_MENU_FILE:
                            if (callBack != null) {
                                callBack.onCallBack(BTN_MENU_FILE);
                            }
                            dismiss();
                            break;
                        case BTN_MENU_CAMERA:
                            if (callBack != null) {
                                callBack.onCallBack(BTN_MENU_CAMERA);
                            }
                            dismiss();
                            break;
                        case BTN_MENU_VIDEO:
                            if (callBack != null) {
                                callBack.onCallBack(BTN_MENU_VIDEO);
                            }
                            dismiss();
                            break;
                        // A menuId without a case leaves the popup open and reports nothing.
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Returns early while visible, so a repeated show call does not dim the window again.
        if (isShowing()) {
            return;
        }
        super.showAtLocation(parent, gravity, x, y);
        setBackgroundAlpha(0.5f);
    }

    @Override
    public void dismiss() {
        // Restores full alpha before the popup closes; the close button and every menu choice
        // reach here.
        setBackgroundAlpha(1f);
        super.dismiss();
    }

    @Override
    public void onDismiss() {

    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param alpha
     */
    public void setBackgroundAlpha(float alpha) {
        // With a null context the dimming is skipped; otherwise the context is cast to Activity to
        // change its window alpha.
        if (context == null)
            return;
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * 主题切换时刷新背景
     */
    @Override
    public void onThemeChanged() {
        // After rebuilding the background, traversalViewTheme reapplies theme colors to the child
        // views.
        menuLayout.setBackground(PbThemeManager.getInstance()
                .createBackgroundRoundRectShape(20.0f,
                        0, "c_22_4", "c_22_4"));
        PbViewTools.traversalViewTheme(menuLayout);
    }
}
