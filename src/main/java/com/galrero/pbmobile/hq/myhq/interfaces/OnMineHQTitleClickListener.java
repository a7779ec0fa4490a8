package com.galrero.pbmobile.hq.myhq.interfaces;

/**
 * A market fragment hosted in "my quotes": the host passes on the tapped title (market) index.
 */
public interface OnMineHQTitleClickListener {
    void onMineHQTitleItemClick(int index);
}
