/*
 * Builds a horizontal bottom menu bar from a list of button descriptors, with an overflow popup
 * and a share entry point. setData copies the list and rebuilds the bar. When the list fits the
 * button limit, every item becomes a button, followed by an optional weighted spacer. Otherwise
 * the bar holds a more button and the first limit-minus-one items, and the rest go into a
 * bottom-anchored dialog that is built on a press of more after each setData. Bar and popup clicks
 * hand the item's descriptor to the registered callback, and theme changes restyle the bar, the
 * popup and a static oval shared by the popup icons.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareManager;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PbHqBottomMenuPanel extends LinearLayout implements PbOnThemeChangedListener {
    private static final String TAG = "PbHqBottomMenuPanel";

    /**
     * Owned copy of the list given to setData. Bar buttons use its leading indices, and popup
     * cells use the indices from maxBtnCount - 1 onward.
     */
    private ArrayList<PbHqBottomBtnData> data;
    /**
     * Recreated on every popup build and walked on each theme change.
     */
    private ArrayList<PopButtonViewHolder> popHolders;//弹出menu中的按钮holder

    //点击有弹出menu的主菜单时的弹出menu实例
    private Dialog popDialog;
    /**
     * Set by setData and needed to create the popup dialog. While it is null, showPopMenu does
     * nothing.
     */
    private Activity activity;
    /**
     * Pixel sizes computed once when the class loads: the cancel-row height, the popup icon square
     * and the popup label height.
     */
    private static int textHeightPx = PbViewTools.dip2px(46);
    private static int iconSizePx = PbViewTools.dip2px(44);
    private static int labelHeightPx = PbViewTools.dip2px(25);
    /**
     * Set only when the panel's layout params give an exact width. While it is zero, bar buttons
     * split the width by equal weights instead.
     */
    private int btnWidthPx;
    private int btnHeightPx;

    /**
     * Because it is static, one drawable instance is the background of the popup icons across all
     * panels. Replacing it reaches only the holders that are refreshed afterwards.
     */
    public static GradientDrawable backgroundOval;//弹出menu中图标的背景

    @Override
    public void onThemeChanged() {
        // Restyles the bar's children through the theme helper and rebuilds its bordered
        // background. The popup is restyled only if it has already been built.
        PbViewTools.traversalViewTheme(this);
        setBackground(PbThemeManager.getInstance().createBackgroundRectShape(PbViewTools.dip2px(context,1),"c_24_5","c_24_11"));
        if(popLayout != null){
            PbViewTools.traversalViewTheme(popLayout);
            popLayout.setBackground(PbThemeManager.getInstance().createHqMenuPopBgShape());
        }
        if(popHolders != null){
            // A new oval is created before the holders read the static field again, so the popup
            // icons pick up the new theme colours.
            backgroundOval = createBackgroundOval();
            for(PopButtonViewHolder holder:popHolders) holder.onThemeChange();
        }
    }

    /**
     * 在底部导航栏中根据图标名称找view
     * @param imgRes 图标名称
     * @return 匹配的view
     */
    public View getBottomViewByImgRes(String imgRes){
        // Scans only direct children. The type check skips the spacer, and the more button, whose
        // icon name is pb_hq_qh_more_button, can match too. imgRes must be non-null, and the
        // method returns null when nothing matches.
        int cnt = this.getChildCount();
        for(int i = 0; i < cnt; i++){
            View child = this.getChildAt(i);
            if(child instanceof PbHqBottomBtn){
                PbHqBottomBtn btn = (PbHqBottomBtn)child;
                if(imgRes.equals(btn.getImgRes())){
                    return btn;
                }
            }
        }
        return null;
    }

    /**
     * Null until a rebuild has had more items than the limit.
     */
    public View getMoreBtn(){
        return moreBtn;
    }
    /**
     * Counts bar slots, including the more button when the list overflows. It is read at each
     * rebuild and popup build, so a change takes effect on the next setData.
     */
    private int maxBtnCount = 5;//底部菜单中最多显示的按钮个数
    /**
     * Set by supportShare from whether the Wx and QQ app IDs are non-empty. setupShareData relies
     * on them having been set first.
     */
    private boolean supportWx;
    private boolean supportQq;
    private boolean noSpacer = false;//为true时不添加空白占位视图
    /**
     * Set by rebuildButtons and cleared once the popup is rebuilt, so a dialog built from old data
     * is never shown after setData.
     */
    private boolean needsRebuild = false;

    private PbHqBottomBtn moreBtn;
    private PbShareManager shareManager;
    private PbShareDataInterface.WxDataBean wxFriendData, wxTimelineData;
    private PbShareDataInterface.QQDataBean qqData;
    private Context context;

        /**弹出menu布局*/
    private LinearLayout popLayout;

    public PbHqBottomMenuPanel(Context context) {
        this(context, null);
    }

    public PbHqBottomMenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setMaxBtn(int maxBtn){
        // Clamped to at least 1 so the width division in rebuildButtons has a positive divisor.
        // For example, setMaxBtn(0) stores 1.
        this.maxBtnCount = Math.max(1, maxBtn);
    }

    private BottomPanelCallback callback = null;

    /**
     * 创建菜单按钮外部布局及菜单按钮等
     *
     * @param activity 当前关联的Activity
     */
    public void setData(Activity activity, ArrayList<PbHqBottomBtnData> data) {
        WeakReference<Activity> reference = new WeakReference(activity);
        this.activity = reference.get();

        // Copying into an owned list keeps later changes to the caller's list out of the bar. A
        // null list gives no buttons, only a spacer with weight maxBtnCount.
        if (this.data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data.clear();
        }
        if (data != null) {
            this.data.addAll(data);
        }

        rebuildButtons();
    }

    private void rebuildButtons() {
        // Marks any existing popup as stale before the bar's contents change.
        needsRebuild = true;
        if(getChildCount() > 0){
            removeAllViews();
        }
        setOrientation(HORIZONTAL);
        setBackground(PbThemeManager.getInstance().createBackgroundRectShape(PbViewTools.dip2px(context,1),"c_24_5","c_24_11"));
        // Layout params must already be set, by inflation or by adding the panel to a parent,
        // because their width and height are read directly.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if(layoutParams.width > 0){
            // The exact width is split evenly over maxBtnCount slots whether or not they are all
            // filled. For example, 1080 px over 5 gives 216 px per button.
            btnWidthPx = layoutParams.width / maxBtnCount;
            PbLog.d("exact parent width , mBottomBtnWidthPx=" + btnWidthPx);
        }
        if(layoutParams.height > 0){
            btnHeightPx = layoutParams.height;
            PbLog.d("exact parent width , mBottomBtnHeightPx=" + btnHeightPx);
        }else{
            btnHeightPx = (int) context.getResources().getDimension(R.dimen.pb_public_qh_detail_bottom_height);
            PbLog.d("default parent width , mBottomBtnHeightPx=" + btnHeightPx);
        }
        LayoutParams btnParams;
        // Without an exact width, each button gets width 0 and weight 1, so the LinearLayout
        // shares the width among the buttons and the spacer.
        if(btnWidthPx > 0){
            btnParams = new LayoutParams(btnWidthPx, btnHeightPx);
            PbLog.d(TAG, "exact ");
        }else {
            btnParams = new LayoutParams(
                    0, btnHeightPx, 1);
            PbLog.d(TAG, "weight ");
        }
        if(data.size() <= maxBtnCount){
            // addView appends, so walking backward puts the last item first. For example, items 0,
            // 1 and 2 give the child order 2, 1, 0 and then the spacer.
            for(int i = data.size() - 1;i >= 0;i--){//注意顺序是倒序加入
                this.addView(createBottomBtn(data.get(i)), btnParams);
            }
            //如果只有不到 maxBtn 个按钮，后面要补上空白的占位view
            if(!noSpacer){
                // The spacer's weight is the number of empty slots. For example, 3 items with a
                // limit of 5 give weight 2, so with weighted buttons each item still takes one
                // fifth of the width.
                View spacer = new View(context);
                spacer.setLayoutParams(
                        new LayoutParams(
                                0, btnHeightPx, maxBtnCount - data.size()));
                this.addView(spacer);
            }
        }else {//如果超过了设置的最多菜单通过需要增加一个更多菜单
            moreBtn = new PbHqBottomBtn(context);
            moreBtn.setbLast(false);
            moreBtn.setText("更多");
            moreBtn.setImageRes("pb_hq_qh_more_button");
            moreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopMenu();
                }
            });
            addView(moreBtn, btnParams);

            // Fills the other maxBtnCount - 1 slots with items maxBtnCount - 2 down to 0. For
            // example, 8 items with a limit of 5 put more, 3, 2, 1, 0 on the bar and leave items 4
            // to 7 for the popup.
            for(int i = maxBtnCount - 2;i >= 0;i--){//注意顺序是倒序加入，倒序取前n条
                this.addView(createBottomBtn(data.get(i)), btnParams);
            }
        }
    }

    private PbHqBottomBtn createBottomBtn(PbHqBottomBtnData btnData) {
        PbHqBottomBtn btn = new PbHqBottomBtn(context);
        // The descriptor is stored as the tag so the shared click handler can recover it.
        btn.setTag(btnData);
        btn.setImageRes(btnData.imageRes);
        btn.setText(btnData.textStr);
        btn.setOnClickListener((v)-> onBtnClick(v));
        return btn;
    }

    private void onBtnClick(View btnView) {
        if (callback != null) {
            PbHqBottomBtnData btnData = (PbHqBottomBtnData) btnView.getTag();
            callback.onBottomPanelClick(btnData);
        }
    }

    private void showPopMenu() {
        // A dialog needs an activity, so presses are ignored until setData supplies one.
        if(activity == null){
            return;
        }
        // The built dialog is reused unless setData has run since. In that case the popup layout,
        // the holder list and the dialog are all created again.
        if (popDialog == null || needsRebuild) {
            popLayout = new LinearLayout(context);
            popLayout.setOrientation(LinearLayout.VERTICAL);
            popLayout.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            popLayout.setBackground(PbThemeManager.getInstance().createHqMenuPopBgShape());
            int paddingTop = PbViewTools.dip2px(15);
            popLayout.setPadding(0, paddingTop, 0, 0);
            // Items not on the bar fill the popup five per row. For example, 12 items with a limit
            // of 5 give 8 popup items starting at index 4: one full row of 5 and a last row of 3.
            int menuCount = data.size() - (maxBtnCount - 1);
            int startIndex = maxBtnCount - 1;//从主菜单后一个开始
            int btnLineCount = menuCount / 5;//按钮行数
            int paddingLeft = PbViewTools.dip2px(10);
            int paddingRight = PbViewTools.dip2px(10);
            // Each popup cell takes a fifth of the screen width left after the 10 dp side
            // paddings, independent of the bar's button width.
            int btnWidth = (PbViewTools.getScreenSize(context).widthPixels - paddingLeft - paddingRight) / 5;

            int btnPaddingTop = PbViewTools.dip2px(8);
            int btnPaddingBottom = PbViewTools.dip2px(8);
            popHolders = new ArrayList<>();
            // New oval for this build, shared as the background by every holder created below.
            backgroundOval = createBackgroundOval();
            for (int i = 0; i < btnLineCount; i++) {//最后一行默认向左
                LinearLayout btnLine = new LinearLayout(context);
                btnLine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                btnLine.setPadding(paddingLeft, btnPaddingTop, paddingRight, btnPaddingBottom);
                btnLine.setOrientation(HORIZONTAL);
                for(int j = 0;j < 5;j++){
                    PopButtonViewHolder btnHolder = createPopHolder(startIndex,btnWidth);
                    btnLine.addView(btnHolder.root);
                    popHolders.add(btnHolder);
                    startIndex++;
                }
                popLayout.addView(btnLine);
            }
            // The last row is always added, even when the popup count divides by 5 and the row
            // stays empty.
            LinearLayout lastLine = new LinearLayout(context);
            lastLine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            lastLine.setPadding(paddingLeft, btnPaddingTop, paddingRight, btnPaddingBottom);
            int remainBtnCount = menuCount - 5 * btnLineCount;//剩余的按钮个数
            for(int i = 0;i < remainBtnCount;i++){
                PopButtonViewHolder holder = createPopHolder(startIndex,btnWidth);
                lastLine.addView(holder.root);
                popHolders.add(holder);
                startIndex++;
            }
            popLayout.addView(lastLine);
            //添加一条分割线
            PbThemeView line = new PbThemeView(context);
            line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, PbViewTools.dip2px(1)));
            line.setBgColor("c_22_5");
            popLayout.addView(line);
            //添加取消按钮
            PbTextView cancel = new PbTextView(context);
            cancel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, textHeightPx));
            cancel.setPbTextColor("c_21_1");
            cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            cancel.setGravity(Gravity.CENTER);
            cancel.setText("取消");
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopMenu();
                }
            });
            popLayout.addView(cancel);

            // The dialog sits at the bottom of the window at full screen width. Touching outside
            // it or pressing back closes it.
            popDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
            popDialog.setCanceledOnTouchOutside(true);
            popDialog.setCancelable(true);
            Window window = popDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setContentView(popLayout);
            window.setLayout(PbViewTools.getScreenSize(activity).widthPixels, LayoutParams.WRAP_CONTENT);
            needsRebuild = false;
        }
        if (popDialog != null) {
            if (!popDialog.isShowing()) {
                popDialog.show();
            }
        }
    }

    private PopButtonViewHolder createPopHolder(int startIndex, int btnWidth) {
        // startIndex must be a valid index into data. showPopMenu's row counts keep it within the
        // popup items.
        PbHqBottomBtnData btnData = data.get(startIndex);
        PopButtonViewHolder holder = new PopButtonViewHolder(context, btnWidth);
        holder.setViewData(btnData);
        holder.root.setTag(btnData);
        // The holder is captured so that the click handler reads the descriptor from its root tag.
        holder.root.setOnClickListener((v)-> onPopBtnClick(holder,v));
        return holder;
    }

    private void onPopBtnClick(PopButtonViewHolder btnHolder, View btnView) {
        if (callback != null) {
            PbLog.d(TAG,"second bottom button click " + btnHolder.root.getTag());
            PbHqBottomBtnData btnData = (PbHqBottomBtnData) btnHolder.root.getTag();
            callback.onBottomPanelClick(btnData);
        }
        // The popup closes after every item press, even when no callback is registered.
        dismissPopMenu();
    }

    /**
     * Builds a new 44 dp oval with a 1 dp outline, reading the theme colours at call time. It
     * therefore has to be created again before a theme change shows on the icons.
     */
    public static GradientDrawable createBackgroundOval() {
        //创建按钮背景
        GradientDrawable backgroundOval = new GradientDrawable();
        backgroundOval.setShape(GradientDrawable.OVAL);
        int iconSize = PbViewTools.dip2px(44);
        backgroundOval.setSize(iconSize, iconSize);
        backgroundOval.setColor(PbThemeManager.getInstance().getColorById("c_22_23"));
        backgroundOval.setStroke(PbViewTools.dip2px(1),PbThemeManager.getInstance().getColorById("c_22_21"));
        return backgroundOval;
    }

    private void dismissPopMenu() {
        if (popDialog != null) {
            if (popDialog.isShowing()) {
                popDialog.dismiss();
            }
        }
    }

    public void setBottomCallback(BottomPanelCallback cb) {
        callback = cb;
    }

    public boolean supportShare() {
        // Both flags are recomputed on each call from the global app IDs, and a null or empty ID
        // counts as unsupported.
        supportWx = !TextUtils.isEmpty(PbGlobalData.getInstance().getWXAppID());
        supportQq = !TextUtils.isEmpty(PbGlobalData.getInstance().getQQAppID());
        return (supportWx || supportQq);
    }

    /**
     * Builds one bean per supported target. Beans for an unsupported target keep their previous
     * values, and all three fields go to a new share manager.
     */
    private void setupShareData(Activity activity) {
        if (supportWx) {
            wxFriendData = new PbShareDataInterface.WxDataBean();
            wxFriendData.desType = "0";
            wxFriendData.contentType = "1";
            wxFriendData.appid = PbGlobalData.getInstance().getWXAppID();
            wxFriendData.typeName = "微信";
            wxFriendData.iconRes = R.drawable.pb_share_icon_wx_tofriend;
            wxFriendData.activity = activity;

            wxTimelineData = new PbShareDataInterface.WxDataBean();
            wxTimelineData.desType = "1";
            wxTimelineData.contentType = "1";
            wxTimelineData.appid = PbGlobalData.getInstance().getWXAppID();
            wxTimelineData.typeName = "朋友圈";
            wxTimelineData.iconRes = R.drawable.pb_share_icon_wx_friends;
            wxTimelineData.activity = activity;
        }
        if (supportQq) {
            qqData = new PbShareDataInterface.QQDataBean();
            qqData.activity = activity;
            qqData.appid = PbGlobalData.getInstance().getQQAppID();
            qqData.typeName = "QQ";
            qqData.iconRes = R.drawable.pb_share_icon_qq;
            qqData.contentType = "1";
        }
        shareManager = new PbShareManager();
        shareManager.setDatas(wxFriendData, wxTimelineData, qqData);
    }

    public void onShareClick(Activity activity) {
        if (activity == null) {
            return;
        }
        // supportShare runs before setupShareData, which reads the flags it sets.
        if (!supportShare()) {
            return;
        }
        // The share is only carried out from a PbMarketDetailActivity, which supplies the record
        // name used as the title.
        if (activity instanceof PbMarketDetailActivity) {
            PbMarketDetailActivity mainActivity = (PbMarketDetailActivity) activity;
            setupShareData(activity);
            // When Wx is available, only the two Wx beans get the title. The QQ bean gets it only
            // when Wx is unavailable.
            if (supportWx) {
                wxFriendData.title = mainActivity.getCurrentRecordName();
                wxTimelineData.title = mainActivity.getCurrentRecordName();
            } else if (supportQq) {
                qqData.title = mainActivity.getCurrentRecordName();
            } else {
                return;
            }
            shareManager.show(mainActivity.getWindow().getDecorView(), mainActivity);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes an open popup when the panel leaves the window, and clears the share models if a
        // share was ever set up.
        super.onDetachedFromWindow();
        dismissPopMenu();
        if (shareManager != null) {
            shareManager.clearShareModels();
        }
    }

    /**
     * Receives the descriptor of the pressed bar or popup item. The more button and the cancel row
     * do not call it.
     */
    public interface BottomPanelCallback {
        void onBottomPanelClick(PbHqBottomBtnData btnData);
    }
    /**
     * One popup cell built in code: a vertical column btnWidth wide with a centred 44 dp icon over
     * a 25 dp label. root is the view added to a row and carries the click tag.
     */
    public static class PopButtonViewHolder{
        private PbImageView icon;
        private PbTextView label;
        private Context context;
        private View root;
        private PbHqBottomBtnData data;
        public PopButtonViewHolder(Context context, int btnWidth) {
            this.context = context;
            LinearLayout midLayout = new LinearLayout(this.context);
            midLayout.setLayoutParams(new LayoutParams(btnWidth,LayoutParams.WRAP_CONTENT));
            midLayout.setOrientation(LinearLayout.VERTICAL);
            midLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            icon = new PbImageView(this.context);
            icon.setLayoutParams(new LayoutParams(iconSizePx,iconSizePx));
            icon.setScaleType(ImageView.ScaleType.CENTER);

            label = new PbTextView(this.context);
            label.setPbTextColor("c_21_1");

            label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, labelHeightPx));
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            label.setGravity(Gravity.CENTER);

            midLayout.addView(icon);
            midLayout.addView(label);
            root = midLayout;
        }

        public void setViewData(PbHqBottomBtnData btnData) {
            this.data = btnData;
            refreshView();
        }

        public void refreshView(){
            if(data == null) return;
            icon.setImageDrawable(PbThemeManager.getInstance().getDrawableByResourceId(data.imageRes));
            // Creates the shared oval if no popup build has made one yet.
            if (backgroundOval == null) {
                backgroundOval = createBackgroundOval();
            }
            icon.setBackground(backgroundOval);
            label.setText(data.textStr);
        }

        /**
         * Reloads the icon and reapplies the static oval, which the panel replaces before calling
         * this. The label text is left unchanged.
         */
        public void onThemeChange() {
            if(data == null) return;
            icon.setImageDrawable(PbThemeManager.getInstance().getDrawableByResourceId(data.imageRes));
            icon.setBackground(backgroundOval);
        }
    }
}
