/*
 * Provides a base for drawer menu panels on a stock detail screen. The constructor stores the
 * context and stock record, calls the subclass's initView to build mRootView, then fills the title
 * view with a label chosen from the record's market type. Subclasses call the protected click
 * helpers, which forward to PbMarketDetailActivity or the alert screens. On a theme change the
 * whole root view gets its theme colors again.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

public abstract class PbBaseMenuViewHolder implements PbOnThemeChangedListener {
    public static int REQUEST_CODE_SUBVIEW_NUM = 101;
    public static int REQUEST_CODE_INDICATOR = 100;
    public static int REQUEST_CODE_SIGNAL = 113;

    /**
     * Held so closeDrawer and the click helpers can reach the host; they act only when it is a
     * PbMarketDetailActivity.
     */
    protected Context mContext;
    protected View mRootView;
    protected PbStockRecord mStockRecord;
    protected PbTextView mMenuTitle;

    public PbBaseMenuViewHolder(Context context, PbStockRecord stockRecord) {
        mContext = context;
        mStockRecord = stockRecord;
        // initView runs inside this superclass constructor, before a subclass's own field
        // initializers have run, so it must not rely on subclass fields. It must set mRootView
        // before initMenuTitle runs, or no title view is found.
        initView();
        initMenuTitle();
    }


    public View getRootView() {
        return mRootView;
    }

    /**
     * Looks the title view up only once, then writes the title. Calling this again after
     * setStockRecord refreshes the text, which setStockRecord does not do on its own.
     */
    protected void initMenuTitle() {
        if (mMenuTitle == null && mRootView != null) {
            mMenuTitle = (PbTextView) mRootView.findViewById(R.id.tv_menu_title);
        }
        if (mMenuTitle != null) {
            mMenuTitle.setText(buildMenuTitle());
        }
    }

    /**
     * Starts from the base menu label and appends at most one category suffix in full-width
     * parentheses. The checks run in order and the first match wins, so an earlier test shadows
     * later ones. A null record, or a record that matches none of them, yields the base label
     * alone.
     */
    private String buildMenuTitle() {
        StringBuilder builder = new StringBuilder();
        builder.append("菜单");

        if (mStockRecord != null) {
            if (PbDataTools.isStockWH(mStockRecord.MarketID, mStockRecord.GroupFlag)
                    || PbDataTools.isStockSHGoldTD(mStockRecord.MarketID, mStockRecord.GroupFlag)
                    || PbDataTools.isStockSHGoldXH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                builder.append("（外汇贵金属）");
            } else if (PbDataTools.isStockQH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                builder.append("（期货）");
            } else if (PbDataTools.isStockGZQiQuan(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                builder.append("（股指期权）");
            } else if (PbDataTools.isStockQHQiQuan(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                builder.append("（期货期权）");
            } else if (PbDataTools.isStockQiQuan(mStockRecord.MarketID)) {
                builder.append("（股票期权）");
            } else if (PbDataTools.isWPMarket(mStockRecord.MarketID)) {
                builder.append("（外盘）");
            } else if (PbDataTools.isStockZQ(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                builder.append("（股票）");
            } else if (PbDataTools.isStockIndex(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                builder.append("（股票）");
            } else if (PbDataTools.isStockXH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                builder.append("（现货）");
            }
        }
        return builder.toString();
    }


    /**
     * Only replaces the record; the title already shown is not rebuilt.
     */
    public void setStockRecord(PbStockRecord stockRecord) {
        mStockRecord = stockRecord;
    }

    /**
     * Does nothing in this class; a subclass may override it.
     */
    public void updateMenuData() {

    }

    public void updateNewFunRemind() {

    }

    /**
     * Does nothing unless the context is a PbMarketDetailActivity.
     */
    protected void closeDrawer() {
        if (mContext != null && mContext instanceof PbMarketDetailActivity) {
            ((PbMarketDetailActivity) mContext).closeSettingMenu();
        }
    }

    protected abstract void initView();

    @Override
    public void onThemeChanged() {
        // Repaints the root background, then lets PbViewTools walk the tree to re-theme the
        // children; the cast needs mRootView to be a ViewGroup.
        mRootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_4"));
        PbViewTools.traversalViewTheme((ViewGroup) mRootView);
    }

    protected void onAlertClick() {
        // When alerts are not enabled, the register page opens instead. Otherwise the alert list
        // opens only if a stock record is set.
        if (!PbYTZUtils.isAlertEnable()) {
            PbRegisterManager.getInstance().showRegisterPage(false);
        } else {
            if (mStockRecord != null) {
                PbYTZUtils.startAlertListActivity(mContext);
            }
        }
    }

    protected void onConditionListClick() {
        if (mContext != null && mContext instanceof PbMarketDetailActivity) {
            ((PbMarketDetailActivity) mContext).onClickConditionList();
        }
    }

    protected void onZSZYListClick() {
        if (mContext != null && mContext instanceof PbMarketDetailActivity) {
            ((PbMarketDetailActivity) mContext).onClickZSZYList();
        }
    }
}
