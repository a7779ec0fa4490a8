package com.galrero.pbkit.startup.task;

import java.util.Map;

public interface OnPbGetMonitorRecordCallback {

    /**
     * Milliseconds each task took, by task name.
     */
    void onGetTaskExecuteRecord(Map<String, Long> taskExecuteRecord);

    void onGetProjectExecuteTime(long time);
}
