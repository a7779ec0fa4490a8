// Stand-in for the youth banner library's click listener (com.youth.banner.listener.OnBannerListener; not on
// Maven Central).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
