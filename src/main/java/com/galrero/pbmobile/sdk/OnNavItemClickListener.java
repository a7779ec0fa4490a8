package com.galrero.pbmobile.sdk;

/**
 * Told which bottom navigation item (by position) is to be shown.
 */
public interface OnNavItemClickListener {
    void onNavItemClick(int position);
}
