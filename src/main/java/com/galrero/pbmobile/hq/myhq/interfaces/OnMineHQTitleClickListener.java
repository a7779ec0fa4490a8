package com.galrero.pbmobile.hq.myhq.interfaces;

/**
 * A market fragment hosted in "my quotes": the host passes on the tapped title (market) index.
 */
public interface OnMineHQTitleClickListener {
    void onMineHQTitleItemClick(int index);

    /** Keeps the index to show without switching page now. */
    void setMineHQCurrentIndex(int index);

    /** Shows the index, once the fragment is visible again if it is hidden. */
    void showMineHQPageByIndex(int index);
}
