package com.galrero.pbmobile.stockdetail;

/**
 * Stock detail, landscape: trend and K-line across the screen as for an index, under the stock
 * landscape page id.
 */
public class PbGeGuLandDetailFragment extends PbZhiShuLandDetailFragment {

    @Override
    protected int getFragmentPagerId() {
        return 801110;
    }
}
