package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;

import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.ExpandingUtils;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;

/**
 * Trend tab of the futures order pages, with the contract's untriggered line orders.
 */
public class PbQhTrendLineView extends PbFFTrendFrameForTrade {

    public PbQhTrendLineView(Context context, IPTrendData trendData, boolean fromHqDetail) {
        super(context, trendData);
        setFromDetailPage(fromHqDetail);
    }

    /**
     * Redraws once the list area has finished expanding or collapsing.
     */
    public void setupLayoutListener() {
        IExpandingListLayout layout = ExpandingUtils.getParentDelegate(getContext());
        if (layout == null) {
            return;
        }
        layout.setOnExpandingFinishedListener(new IExpandingListLayout.OnExpandingListener() {
            @Override
            public void onExpandingStart() {
            }

            @Override
            public void onExpandingEnd() {
                updateAllView();
            }

            @Override
            public void onCollapseStart() {
            }

            @Override
            public void onCollapseEnd() {
                updateAllView();
            }
        });
    }

    /**
     * Queries the untriggered line orders of the contract shown.
     */
    public void getUntriggered() {
        getTJD();
    }
}
