package com.peltaren.lib.allinone.view;

/**
 * Implemented by items that must react when any item opens its download panel.
 */
public interface IAioItemViewListener {

    /**
     * 被监听的View被展示时的回调，通过AllInOneSdk被通知
     * @param whoAmI 开启展示的View
     */
    void onShow(AioItemView whoAmI);
}
