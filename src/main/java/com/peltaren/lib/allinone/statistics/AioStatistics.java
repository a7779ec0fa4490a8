/*
 * String event IDs for statistics: one for opening, and one each for counting opened, clicked and
 * downloaded apps.
 */
package com.peltaren.lib.allinone.statistics;

public final class AioStatistics {


    /**
     * 打开
     */
    public static final String EVENT_ID_XTTD_OPEN = "xttd_open";

    /**
     * app打开数
     */
    public static final String EVENT_ID_XTTD__OPEN_APP = "xttd_openAPP";

    /**
     * 点击app数量
     */
    public static final String EVENT_ID_XTTD_CLICK_APP = "xttd_clickAPP";

    /**
     * 下载app数量
     */
    public static final String EVENT_ID_XTTD_DOWN_APP = "xttd_downAPP";

}
