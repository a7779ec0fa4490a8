/*
 * A menu row view that inflates its own layout: an icon, a title, content text, a trailing arrow,
 * two inner bottom dividers, an outer divider and a red spot. When the two-argument constructor is
 * used, XML attributes can set the background, title and icon; the public setters then change each
 * child at runtime. The inner divider type is only stored, and is read later when setDividerOuter
 * chooses between the outer and inner dividers, so setInnerDividerType must come first. The
 * background string is kept so onThemeChanged can apply it again, and the red spot follows a
 * stored boolean preference that marks the guide as seen.
 */
package com.galrero.pbmobile.customui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * 菜单item
 * 带文字内容和尾部进入箭头
 */
public class PbMenuItemText extends RelativeLayout implements PbOnThemeChangedListener{
    public static final int INNER_DIVIDER_SHORT = 0;
    public static final int INNER_DIVIDER_LONG = 1;
    private PbRelativeLayout rootLayout;
    private PbImageView thumbView;//图标
    private PbTextView titleView;//标题
    private PbTextView contentView;//当前内容
    private ImageView arrowView;//尾部箭头
    private PbThemeView innerDivider, innerDivider2;//下分割线，短/长
    private PbThemeView outerDivider;//下分割线，外
    /**
     * Read only by setInnerDividerVisibility; any value other than INNER_DIVIDER_SHORT selects the
     * long divider, innerDivider2.
     */
    private int innerDividerType = INNER_DIVIDER_SHORT;
    /**
     * Stays null until a non-empty color comes from XML or setPbBgColor; while it is null,
     * onThemeChanged leaves the root background alone.
     */
    private String backgroundColor;

    /**
     * Preference file name and key for the guide flag; setGuideShowed saves the flag only when
     * both are non-null.
     */
    private String guidePrefName;
    private String guidePrefKey;
    private boolean guideDefaultValue;
    private View redSpotView;


    /**
     * Rows built in code skip applyAttributes, so background, title and icon stay as the layout
     * defines them until a setter is called.
     */
    public PbMenuItemText(Context context) {
        super(context);
        initViews();
    }

    public PbMenuItemText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        applyAttributes(context, attrs);
    }

    private void initViews() {
        // The layout is attached to this view itself (attachToRoot true), so the lookups below
        // search the inflated tree; every setter depends on these references.
        LayoutInflater.from(getContext()).inflate(R.layout.pb_menu_item_text, this, true);
        rootLayout = findViewById(R.id.menut_item_root);
        thumbView = findViewById(R.id.iv_thumb);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        arrowView = findViewById(R.id.iv_arrow);
        innerDivider = findViewById(R.id.divider_inner);
        innerDivider2=findViewById(R.id.divider_inner2);
        outerDivider = findViewById(R.id.divider_outer);
        redSpotView=findViewById(R.id.iv_red_spot);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PbHqDrawerMenuItemStyle);
        if (array != null) {
            String bgColor = array.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuBgColor);
            String title = array.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuTitle);
            String thumbId = array.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuThumbId);
            // Each attribute is applied only when it is non-empty, so missing ones keep the
            // layout's own values.
            if (!TextUtils.isEmpty(bgColor)) {
                backgroundColor = bgColor;
                PbThemeManager.getInstance().setBackgroundColor(rootLayout, backgroundColor);
            }
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            if (!TextUtils.isEmpty(thumbId)) {
                // 去掉路径和后缀得到资源名
                String resTarget = thumbId.substring(thumbId.lastIndexOf("/") + 1, thumbId.lastIndexOf("."));
                if (!TextUtils.isEmpty(resTarget) && thumbView != null) {
                    thumbView.setImageResource(resTarget);
                }
            }
            // Recycled inside the null check, after all three values have been read.
            array.recycle();
        }
    }

    /**
     * 设置每行的高度
     *
     * @param rootHeight
     */
    public void setRootHeight(int rootHeight) {
        // Changes the existing params object in place; no new params are set on the view.
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.height = rootHeight;
    }

    /**
     * 设置图标大小
     *
     * @param width
     * @param height
     */
    public void setThumbSize(int width, int height) {
        ViewGroup.LayoutParams thumbParams = thumbView.getLayoutParams();
        thumbParams.width = width;
        thumbParams.height = height;
    }

    /**
     * 设置图标，从资源id获取
     *
     * @param resId
     */
    public void setThumbResource(int resId) {
        thumbView.setImageResource(resId);
    }

    /**
     * 设置图标，从皮肤文件获取
     *
     * @param resName
     */
    public void setThumbResource(String resName) {
        thumbView.setImageResource(resName);
    }

    /**
     * 设置图标，从Drawable对象获取
     *
     * @param drawable
     */
    public void setThumbDrawable(Drawable drawable) {
        thumbView.setImageDrawable(drawable);
    }

    /**
     * 设置标题文字
     *
     * @param title
     */
    public void setTitleText(String title) {
        // Null or empty text hides the title with GONE so it takes no space; non-empty text shows
        // it again and undoes an earlier hide.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * 设置标题文字大小,单位sp
     *
     * @param textSize
     */
    public void setTitleTextSize(float textSize) {
        // The number is taken as sp, so 14 gives 14sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * 设置标题文字颜色
     *
     * @param color
     */
    public void setTitleTextColor(String color) {
        titleView.setPbTextColor(color);
    }

    /**
     * 设置当前内容文字
     *
     * @param title
     */
    public void setContentText(String title) {
        if (TextUtils.isEmpty(title)) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(VISIBLE);
            contentView.setText(title);
        }
    }

    /**
     * 设置当前内容文字大小,单位sp
     *
     * @param textSize
     */
    public void setContentTextSize(float textSize) {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * 设置当前内容文字颜色
     *
     * @param color
     */
    public void setContentTextColor(String color) {
        contentView.setPbTextColor(color);
    }

    public void setContentBold(){
        // With a null typeface, TextView falls back to the default family in bold, so any custom
        // font on contentView is replaced.
        contentView.setTypeface(null, Typeface.BOLD);
    }
    /**
     * 隐藏分隔线
     */
    public void setDownDividerInvisible() {
        // Hides all three dividers at once; a later setDividerOuter call shows one of them again.
        outerDivider.setVisibility(GONE);
        innerDivider.setVisibility(GONE);
        innerDivider2.setVisibility(GONE);
    }
    /**
     * 设置outer分割线的左右边距，单位:px
     * @param l
     * @param r
     */
    public void setOuterDividerMargin(int l,int r){
        if (outerDivider != null) {
            // Casts to MarginLayoutParams, so the divider's parent must supply margin-capable
            // params; the top and bottom margins are reset to 0.
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) outerDivider.getLayoutParams();
            layoutParams.setMargins(l,0,r,0);
        }
    }
    /**
     * 设置内部分割线长度类型
     *
     * @param type
     */
    public void setInnerDividerType(int type) {
        // Only stores the type; nothing changes on screen until setDividerOuter runs.
        innerDividerType = type;
    }

    private void setInnerDividerVisibility(boolean visible) {

        // First shows the selected divider and hides the other, then applies visible to the
        // selected one, so the unselected divider always ends up GONE. Example: type LONG with
        // visible false leaves both inner dividers GONE.
        PbThemeView needShow;
        if (innerDividerType == INNER_DIVIDER_SHORT) {
            needShow = innerDivider;
            innerDivider.setVisibility(VISIBLE);
            innerDivider2.setVisibility(GONE);
        } else {
            needShow = innerDivider2;
            innerDivider.setVisibility(GONE);
            innerDivider2.setVisibility(VISIBLE);
        }
        if (visible) {
            needShow.setVisibility(VISIBLE);
        } else {
            needShow.setVisibility(GONE);
        }
    }

    private void setOuterDividerVisibility(boolean visible) {
        if (visible) {
            outerDivider.setVisibility(VISIBLE);
        } else {
            outerDivider.setVisibility(GONE);
        }
    }

    /**
     * 设置内外分割线
     *
     * @param isOuter true 显示外分割线，隐藏内分割线
     *                false 隐藏外分割线，显示内分割线
     */
    public void setDividerOuter(boolean isOuter) {
        // true shows the outer line and hides both inner ones; false hides the outer line and
        // shows only the inner line chosen by innerDividerType.
        if (isOuter) {
            setOuterDividerVisibility(true);
            setInnerDividerVisibility(false);
        } else {
            setOuterDividerVisibility(false);
            setInnerDividerVisibility(true);
        }
    }

    /**
     * 设置是否显示icon栏
     *
     * @param visible
     */
    public void setIconVisible(boolean visible) {
        if (visible) {
            thumbView.setVisibility(VISIBLE);
        } else {
            thumbView.setVisibility(GONE);
        }
    }

    /**
     * 设置是否显示箭头
     *
     * @param visible
     */
    public void setArrowVisible(boolean visible) {
        // Hiding leaves the view VISIBLE but clears its drawable and sets its end margin to 0;
        // showing only sets visibility and does not set a drawable again.
        if (visible) {
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setImageDrawable(null);
            MarginLayoutParams layoutParams= (MarginLayoutParams) arrowView.getLayoutParams();
            layoutParams.setMarginEnd(0);
        }
    }

    /**
     * 设置主题背景色
     *
     * @param bgColor
     */
    public void setPbBgColor(String bgColor) {
        // Empty input is ignored, so the previous color and stored value remain.
        if (!TextUtils.isEmpty(bgColor)) {
            backgroundColor = bgColor;
            PbThemeManager.getInstance().setBackgroundColor(rootLayout, backgroundColor);
        }
    }

    @Override
    public void onThemeChanged() {
        // Applies the stored background again before PbViewTools visits the child views.
        if (backgroundColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(rootLayout, backgroundColor);
        }
        PbViewTools.traversalViewTheme(this);
    }



    public void setGuidePrefAttrs(String prefName,String prefKey,boolean defaultValue){
        guidePrefKey=prefKey;
        guidePrefName=prefName;
        guideDefaultValue=defaultValue;

        // A stored true means the guide has been seen and hides the red spot; false, or a missing
        // key with a false default, shows it.
        boolean hasShowedGuide=PbPreferenceEngine.getInstance().getBoolean(guidePrefName,guidePrefKey,guideDefaultValue);
        redSpotView.setVisibility(hasShowedGuide?View.GONE:View.VISIBLE);
    }
    public void setGuideShowed(){
        if (redSpotView != null) {
            // Writes true only while the spot is visible, so repeated calls change nothing. If
            // setGuidePrefAttrs was never called, the spot is hidden but nothing is saved.
            if (redSpotView.getVisibility() == View.VISIBLE) {
                redSpotView.setVisibility(View.GONE);
                if (guidePrefName != null && guidePrefKey != null) {
                    PbPreferenceEngine.getInstance().saveBoolean(guidePrefName, guidePrefKey, true);
                }
            }
        }
    }
}
