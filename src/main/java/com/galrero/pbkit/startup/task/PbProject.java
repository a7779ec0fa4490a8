/*
 * Runs a task graph: start() submits the tasks with no predecessors. Each finished task records
 * its time, counts down the unfinished tasks and submits the successors whose last predecessor it
 * was. When the count reaches zero the project ends and reports to the execute listener and the
 * monitor callback. The order between tasks is held on the tasks themselves, set through
 * Builder.after().
 */
package com.galrero.pbkit.startup.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * A set of startup tasks with their order. A task starts once every task it comes after has
 * finished; the project finishes with its last task.
 */
public class PbProject {

    private final String name;
    private final List<PbTask> tasks;
    private final OnPbProjectExecuteListener executeListener;
    private final OnPbGetMonitorRecordCallback monitorCallback;
    /**
     * Milliseconds per task name; two tasks with one name keep the later time.
     */
    private final Map<String, Long> record = new HashMap<>();
    private ExecutorService executor;
    private int unfinished;
    private long startTime;

    private PbProject(Builder builder) {
        name = builder.projectName;
        tasks = new ArrayList<>(builder.tasks);
        executeListener = builder.executeListener;
        monitorCallback = builder.monitorCallback;
    }

    public String getName() {
        return name;
    }

    /**
     * An empty project reports start and finish on the calling thread without using the pool.
     */
    void start(ExecutorService executorService) {
        executor = executorService;
        unfinished = tasks.size();
        startTime = System.currentTimeMillis();
        if (executeListener != null) {
            executeListener.onProjectStart();
        }
        if (tasks.isEmpty()) {
            finishProject();
            return;
        }
        for (PbTask task : tasks) {
            if (!task.hasPredecessors()) {
                submit(task);
            }
        }
    }

    private void submit(final PbTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute(PbProject.this);
            }
        });
    }

    /**
     * Called on the thread that finished the task. Example: with A and B both before C, C waits on
     * 2; A's end drops it to 1, B's end to 0, and only then is C submitted.
     */
    void onTaskFinished(PbTask task, long time) {
        boolean last;
        synchronized (this) {
            record.put(task.getName(), time);
            unfinished--;
            last = unfinished == 0;
        }
        if (executeListener != null) {
            executeListener.onTaskFinish(task.getName());
        }
        for (PbTask next : task.getSuccessors()) {
            if (next.predecessorFinished()) {
                submit(next);
            }
        }
        // last is read under the lock, so only one caller sees zero and the project finishes once.
        if (last) {
            finishProject();
        }
    }

    private void finishProject() {
        if (executeListener != null) {
            executeListener.onProjectFinish();
        }
        if (monitorCallback != null) {
            // The monitor gets a copy of the record and the time since start().
            monitorCallback.onGetTaskExecuteRecord(new HashMap<>(record));
            monitorCallback.onGetProjectExecuteTime(System.currentTimeMillis() - startTime);
        }
    }

    public static class Builder {
        private final List<PbTask> tasks = new ArrayList<>();
        private PbTask lastAdded;
        private String projectName = "";
        private OnPbProjectExecuteListener executeListener;
        private OnPbGetMonitorRecordCallback monitorCallback;

        /**
         * A task already added is not added twice, but it still becomes the task that after()
         * applies to.
         */
        public Builder add(PbTask task) {
            if (!tasks.contains(task)) {
                tasks.add(task);
            }
            lastAdded = task;
            return this;
        }

        /**
         * The task added last waits for all of these.
         */
        public Builder after(PbTask... predecessors) {
            for (PbTask predecessor : predecessors) {
                predecessor.addSuccessor(lastAdded);
            }
            return this;
        }

        public Builder setProjectName(String name) {
            projectName = name;
            return this;
        }

        public Builder setOnProjectExecuteListener(OnPbProjectExecuteListener listener) {
            executeListener = listener;
            return this;
        }

        public Builder setOnGetMonitorRecordCallback(OnPbGetMonitorRecordCallback callback) {
            monitorCallback = callback;
            return this;
        }

        /**
         * The task list is copied, so later add() calls on the builder do not change this project.
         */
        public PbProject create() {
            return new PbProject(this);
        }
    }
}
