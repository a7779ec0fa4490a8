/*
 * Interface that an option-quote screen implements so its list and header views can reach shared
 * state. Through it they get the activity, column widths, the current underlying record, the up
 * and down record lists, title settings and the hot option list. They also push long-click,
 * horizontal-scroll and sort events back to it.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

public interface IPQiQuanData {
    Activity getActivityContext();

    void qiquanViewItemLongClickMenu(PbCodeInfo selectContract, DialogInterface.OnDismissListener dialogInterface);

    int getHeadWidth(int headID);

    int getRightHeadItemsWidth(int mRightItemNumber);

    int getSwitchFontViewWidth(int mRightItemNumber);

    /**
     * Registers a horizontal scroll view, optionally together with the list it belongs to, so that
     * the views can scroll as one.
     */
    void addHViews(PbCHScrollView pbCHScrollView, ListView mQiQuanUpListView);

    void addHViews(PbCHScrollView hScrollView);

    /**
     * Called when a registered list scrolls horizontally, with the new x offset and a scroll type.
     */
    void onListScrollChanged(int currentX, int scrollType);

    void changeDataViaAscendOrder(boolean orderStatus, int mRightItemNumber);

    void addHScrollView(PbCHScrollView pbCHScrollView);

    void clearHScrollView();

    PbStockRecord getCurrentBiaoDiData();

    ArrayList<String> getXQJDataList();

    int getPZPosition();

    ArrayList<PbMyTitleSetting> getTitleSetting();

    ArrayList<PbStockRecord> getQiQuanUpData();

    ArrayList<PbStockRecord> getQiQuanDownData();

    void resetRightHeadItemsLayout(ArrayList<PbMyTitleSetting> titleSetting, LinearLayout mQiQuanUpHead);

    void resetToPos();

    void initHotOptionList();

    ArrayList<PbStockRecord> getCurrentHotOptionList();
}
