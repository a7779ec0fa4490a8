package com.galrero.pbmobile.customui.render.wudangview;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * The order book (五档) panel a trend frame shows on its right.
 */
public interface PbWudangInterface {
    void initContainer(RelativeLayout containerLayout, View viewForWudang);

    void setForStock(boolean forStock);

    void setIPChengJiao(IPChengJiao chengJiao);

    void showWuDang();

    void hideWuDang();

    void setNoWudang();

    void updateWuDangPrices();

    void updateWuDangView(boolean flag);
}
