package com.peltaren.lib.allinone.statistics;

/**
 * 数据统计事件回调
 */
public interface IAioStatisticsCallback {

    /**
     * 统计回调
     *
     * @param eventId 事件ID
     * @param msg     事件描述
     */
    void onAioStatistics(String eventId, String msg);
}
