package com.galrero.pbkit.startup.task;

import com.galrero.commutils.fileutils.PbLog;

import java.util.ArrayList;
import java.util.List;

/**
 * One startup task. run() works on a pool thread; a task that finishes later (after a network
 * reply) says so with isAsync() and calls notifyFinished() itself.
 */
public abstract class PbTask {

    private final String name;
    private final List<PbTask> successors = new ArrayList<>();
    private int pendingPredecessors = 0;
    private boolean finished = false;
    private long startTime;
    private PbProject project;

    public PbTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void run();

    protected boolean isAsync() {
        return false;
    }

    void addSuccessor(PbTask task) {
        if (!successors.contains(task)) {
            successors.add(task);
            task.pendingPredecessors++;
        }
    }

    List<PbTask> getSuccessors() {
        return successors;
    }

    /**
     * True when this was the last predecessor the task waited for.
     */
    synchronized boolean predecessorFinished() {
        pendingPredecessors--;
        return pendingPredecessors == 0;
    }

    synchronized boolean hasPredecessors() {
        return pendingPredecessors > 0;
    }

    void execute(PbProject owner) {
        project = owner;
        startTime = System.currentTimeMillis();
        try {
            run();
        } catch (Exception e) {
            PbLog.e("PbTask", name + " failed: " + e);
            notifyFinished();
            return;
        }
        if (!isAsync()) {
            notifyFinished();
        }
    }

    /**
     * Only the first call counts.
     */
    public void notifyFinished() {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        if (project != null) {
            project.onTaskFinished(this, System.currentTimeMillis() - startTime);
        }
    }
}
