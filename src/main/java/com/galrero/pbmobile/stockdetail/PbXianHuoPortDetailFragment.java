package com.galrero.pbmobile.stockdetail;

/**
 * Spot contract detail, portrait: laid out and run like the precious-metal detail, under the spot
 * page id.
 */
public class PbXianHuoPortDetailFragment extends PbGuiJinShuPortDetailFragment {

    @Override
    protected int getFragmentPagerId() {
        return 801402;
    }
}
