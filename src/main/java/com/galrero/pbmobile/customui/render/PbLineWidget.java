package com.galrero.pbmobile.customui.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrero.pbmobile.customui.render.line.DrawSelectionListener;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * A panel of the drawing toolbar. Its content is made on first show from the portrait or
 * landscape layout (or built in code by a panel without one), and it reports each show and hide
 * to its OnShowListener. Choices made in it go to the selection listener.
 */
public abstract class PbLineWidget extends LinearLayout {

    public interface OnShowListener {
        void onShow(boolean visible);
    }

    protected Context mContext;
    protected View mView;
    protected boolean isPortrait = true;
    protected DrawSelectionListener mSelectionListener;
    private View parentView;
    private OnShowListener onShowListener;

    public PbLineWidget(Context context) {
        super(context);
        mContext = context;
    }

    public PbLineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public abstract int getPortraitLayoutID();

    public abstract int getLandLayoutID();

    /**
     * Makes the content. A layout id of 0 gives an empty vertical container for the panel to fill.
     */
    public void initWindow() {
        removeAllViews();
        int layoutId = isPortrait ? getPortraitLayoutID() : getLandLayoutID();
        if (layoutId != 0) {
            mView = LayoutInflater.from(mContext).inflate(layoutId, this, false);
        } else {
            LinearLayout container = new LinearLayout(mContext);
            container.setOrientation(VERTICAL);
            mView = container;
        }
        addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        onThemeChanged();
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    public void setParentView(View parent) {
        parentView = parent;
    }

    public View getParentView() {
        return parentView;
    }

    public void setSelectionListener(DrawSelectionListener listener) {
        mSelectionListener = listener;
    }

    public void setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
    }

    public void showWindow(boolean visible) {
        if (mView == null) {
            initWindow();
        }
        setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            setViewData();
        }
        if (onShowListener != null) {
            onShowListener.onShow(visible);
        }
    }

    public boolean isShowed() {
        return mView != null && getVisibility() == VISIBLE;
    }

    /**
     * Refreshes the content before it is shown.
     */
    public void setViewData() {
    }

    /**
     * Shows the state of the line the toolbar works on.
     */
    public void setSelected(PbLineItem lineItem) {
    }

    public void onThemeChanged() {
        if (mView instanceof ViewGroup) {
            PbViewTools.traversalViewTheme((ViewGroup) mView);
        }
    }
}
