package com.galrero.pbmobile.stockdetail;

/**
 * Stock detail, landscape: trend and K-line across the screen as for an index, under the stock
 * landscape page id. Its head shows the stock's turnover rate, not an index's amount.
 */
public class PbGeGuLandDetailFragment extends PbZhiShuLandDetailFragment {

    @Override
    protected int getFragmentPagerId() {
        return 801110;
    }

    @Override
    protected void initTitleView() {
        super.initTitleView();
        mLandscapeTitle.setIsZhiShu(false);
    }
}
