/*
 * Holds the state and listeners shared by the detail-screen quote heads, while each subclass
 * inflates its own layout and assigns ivMore, mIvOpenList and mAddself. Every method here checks
 * those views for null, so a subclass that binds only some of them still works. setData stores the
 * record and rebinds the watch-list button. notifyShowMore and the list-switch methods keep the
 * arrow's rotation and the switch's checked state in step with panels opened or closed elsewhere.
 * The switch's visibility and open state are read back from the view itself rather than kept in a
 * field.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Base of the quote heads of the detail screens. Subclasses bind ivMore (the expand arrow),
 * mIvOpenList (contract list switch) and mAddself (watch-list button) from their layouts; this
 * class keeps the shared state: the expanded flag, stock/foreign-market modes and the listeners.
 */
public class PbHqDetailHeadPanKou extends LinearLayout {
    public interface OnMoreClickListener {
        void moreClick(boolean showMore);
    }

    public interface OnCallBackListener {
        void openListCallBack(boolean open);

        void switchPortraitCallBack();
    }

    protected static final String space = "  ";
    protected ImageView ivMore;
    protected PbThemeImageView mIvOpenList;
    protected PbHqDetailSelfButton mAddself;
    /**
     * Starts collapsed and changes here only through notifyShowMore, so it reflects what the
     * caller last reported.
     */
    protected boolean mShowMore = false;
    protected boolean bStockMode = false;
    protected boolean isbWaiPan = false;
    protected OnMoreClickListener mMoreClickListener;
    protected OnCallBackListener mOnCallBackListener;
    protected PbStockRecord mStockRecord;

    public PbHqDetailHeadPanKou(Context context) {
        super(context);
    }

    public PbHqDetailHeadPanKou(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stockRecord is kept; the watch-list button is rebound even when it is null. Subclasses
     * call this first and then fill their own views.
     */
    public void setData(PbStockRecord stockRecord, PbStockRecord userStockRecord, PbStockBaseInfoRecord baseRecord) {
        mStockRecord = stockRecord;
        if (mAddself != null) {
            mAddself.refreshData(stockRecord, 0, 0);
        }
    }

    /**
     * Subclasses colour every value through this hook, so a subclass can change the colouring of
     * one field without touching setData.
     */
    protected int getHeadColorByFieldID(PbStockRecord stockRecord, int fieldId) {
        return PbViewTools.getColorByFieldID(stockRecord, fieldId);
    }

    public void setMoreClickListener(OnMoreClickListener listener) {
        mMoreClickListener = listener;
    }

    public void setOnCallBackListener(OnCallBackListener listener) {
        mOnCallBackListener = listener;
    }

    /**
     * Null when a subclass binds no arrow.
     */
    public View getMoreView() {
        return ivMore;
    }

    public boolean isShowMore() {
        return mShowMore;
    }

    /**
     * Sets the expanded flag from outside (the more panel was opened or closed elsewhere) and
     * turns the arrow to match.
     */
    public void notifyShowMore(boolean showMore) {
        mShowMore = showMore;
        if (ivMore != null) {
            // 180 degrees turns the arrow over while expanded; 0 restores it when collapsed.
            ivMore.setRotation(showMore ? 180 : 0);
        }
    }

    public void setStockMode(boolean stockMode) {
        bStockMode = stockMode;
    }

    public void setIsWaiPan(boolean waiPan) {
        isbWaiPan = waiPan;
    }

    public void setListSwitcherVisible(boolean visible) {
        if (mIvOpenList != null) {
            mIvOpenList.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Gives false both when no switch is bound and when it is hidden or gone.
     */
    public boolean getListSwitcherVisible() {
        return mIvOpenList != null && mIvOpenList.getVisibility() == View.VISIBLE;
    }

    public void setListSwitcherOpen(boolean open) {
        if (mIvOpenList != null) {
            mIvOpenList.setChecked(open);
        }
    }

    /**
     * The open state is the switch's checked state, and is false when no switch is bound.
     */
    public boolean isOpenList() {
        return mIvOpenList != null && mIvOpenList.isChecked();
    }
}
