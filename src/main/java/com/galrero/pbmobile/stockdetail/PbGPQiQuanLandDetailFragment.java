package com.galrero.pbmobile.stockdetail;

/**
 * Stock option detail, landscape: as the futures option landscape detail, under the stock option
 * landscape page id.
 */
public class PbGPQiQuanLandDetailFragment extends PbQHQiQuanLandDetailFragment {

    @Override
    protected int getFragmentPagerId() {
        return 801204;
    }
}
