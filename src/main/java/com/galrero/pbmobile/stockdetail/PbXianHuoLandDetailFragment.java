package com.galrero.pbmobile.stockdetail;

/**
 * Spot contract detail, landscape: as the precious-metal landscape detail, under the spot page id.
 */
public class PbXianHuoLandDetailFragment extends PbGuiJinShuLandDetailFragment {

    @Override
    protected int getFragmentPagerId() {
        return 801403;
    }
}
