/*
 * Hooks a PbProject calls when it starts, after each finished task, and when it ends.
 */
package com.galrero.pbkit.startup.task;

public interface OnPbProjectExecuteListener {

    void onProjectStart();

    void onTaskFinish(String taskName);

    void onProjectFinish();
}
