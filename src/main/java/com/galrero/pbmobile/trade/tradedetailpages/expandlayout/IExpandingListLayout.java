package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

/**
 * A trade page whose lower list area can be expanded over the order panel.
 */
public interface IExpandingListLayout {
    void expandContent();

    void collapseContent();

    void switchExpanding();

    boolean isContentExpanded();

    /**
     * True while an expand or collapse animation runs.
     */
    boolean isContentExpanding();

    void setOnExpandingFinishedListener(OnExpandingListener listener);

    interface OnExpandingListener {
        void onExpandingStart();

        void onExpandingEnd();

        void onCollapseStart();

        void onCollapseEnd();
    }
}
