/*
 * A TextView whose text, background and hint colours and its four compound drawables are given as
 * theme keys in XML attributes and resolved through PbThemeManager. The keys are read once when
 * the view is built and kept in fields, so onThemeChanged can resolve them again against the
 * current theme. setCompoundDrawables is overridden to store whatever drawables are set, so a
 * drawable set in code survives a theme change on any side that has no key.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbTextView extends AppCompatTextView implements PbOnThemeChangedListener {

    private String textColor;
    private String bgColor;
    private Drawable mDrawableTop;
    private Drawable mDrawableBottom;
    private Drawable mDrawableLeft;
    private Drawable mDrawableRight;

    private String mDrawableTopStr;
    private String mDrawableBottomStr;
    private String mDrawableLeftStr;
    private String mDrawableRightStr;
    private String textHintColor;

    public PbTextView(Context context) {
        this(context, null);
    }

    public PbTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PbTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParam(context, attrs);
    }

    /**
     * Each pb attribute is read as a string key, and an absent attribute gives null; only colour
     * keys that are not null are applied.
     */
    private void initParam(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbTextView);

        if (typedArray != null) {
            textColor = typedArray.getString(R.styleable.PbTextView_pbTextColor);
            bgColor = typedArray.getString(R.styleable.PbTextView_pbBgColor);
            mDrawableTopStr = typedArray.getString(R.styleable.PbTextView_pbDrawableTop);
            mDrawableBottomStr = typedArray.getString(R.styleable.PbTextView_pbDrawableBottom);
            mDrawableLeftStr = typedArray.getString(R.styleable.PbTextView_pbDrawableLeft);
            mDrawableRightStr = typedArray.getString(R.styleable.PbTextView_pbDrawableRight);
            textHintColor = typedArray.getString(R.styleable.PbTextView_pbTextHintColor);
            if (bgColor != null) {
                PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
            }
            if (textColor != null) {
                PbThemeManager.getInstance().setTextColor(this, textColor);
            }
            if (textHintColor != null) {
                PbThemeManager.getInstance().setEditTextHintColor(this, textHintColor);
            }
            // The drawables are resolved first and then passed to the overridden
            // setCompoundDrawables, which stores them back into the same fields.
            initCompoundDrawables();
            setCompoundDrawables(mDrawableLeft, mDrawableTop, mDrawableRight, mDrawableBottom);
            typedArray.recycle();
        }
    }

    /**
     * 文字前图片
     */
    private void initCompoundDrawables() {
        // A side is reloaded only when its key is not empty, and a side without a key keeps
        // whatever drawable its field already holds. Bounds are set to the intrinsic size because
        // setCompoundDrawables, unlike its WithIntrinsicBounds form, draws each drawable at its
        // current bounds.
        if (!TextUtils.isEmpty(mDrawableTopStr)){
            mDrawableTop = PbThemeManager.getInstance().getDrawableByResourceId(mDrawableTopStr);
            if (mDrawableTop != null) {
                mDrawableTop.setBounds(0, 0, mDrawableTop.getIntrinsicWidth(), mDrawableTop.getIntrinsicHeight());
            }
        }

        if (!TextUtils.isEmpty(mDrawableBottomStr)) {
            mDrawableBottom = PbThemeManager.getInstance().getDrawableByResourceId(mDrawableBottomStr);
            if (mDrawableBottom != null) {
                mDrawableBottom.setBounds(0, 0, mDrawableBottom.getIntrinsicWidth(), mDrawableBottom.getIntrinsicHeight());
            }
        }

        if (!TextUtils.isEmpty(mDrawableLeftStr)) {
            mDrawableLeft = PbThemeManager.getInstance().getDrawableByResourceId(mDrawableLeftStr);
            if (mDrawableLeft != null) {
                mDrawableLeft.setBounds(0, 0, mDrawableLeft.getIntrinsicWidth(), mDrawableLeft.getIntrinsicHeight());
            }
        }

        if (!TextUtils.isEmpty(mDrawableRightStr)) {
            mDrawableRight = PbThemeManager.getInstance().getDrawableByResourceId(mDrawableRightStr);
            if (mDrawableRight != null) {
                mDrawableRight.setBounds(0, 0, mDrawableRight.getIntrinsicWidth(), mDrawableRight.getIntrinsicHeight());
            }
        }
    }

    /**
     * Stores the key so onThemeChanged applies it again; a null or empty key is ignored and the
     * old colour stays.
     */
    public void setPbTextColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            textColor = color;
            PbThemeManager.getInstance().setTextColor(this, textColor);
        }
    }

    /**
     * Follows the same rules as setPbTextColor, but for the background.
     */
    public void setBgColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            bgColor = color;
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }

    /**
     * Resolves every stored key again against the current theme, in the same order as initParam,
     * then logs the view.
     */
    @Override
    public void onThemeChanged() {
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }

        if (textColor != null) {
            PbThemeManager.getInstance().setTextColor(this, textColor);
        }
        if (textHintColor != null) {
            PbThemeManager.getInstance().setEditTextHintColor(this, textHintColor);
        }
        initCompoundDrawables();
        setCompoundDrawables(mDrawableLeft, mDrawableTop, mDrawableRight, mDrawableBottom);
        PbLog.d("PbThemeChange", "view:" +this);
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // 存值，主题变更时要重新设置回来，否则没有
        mDrawableTop = top;
        mDrawableLeft = left;
        mDrawableRight = right;
        mDrawableBottom = bottom;
        super.setCompoundDrawables(left, top, right, bottom);
    }

}
