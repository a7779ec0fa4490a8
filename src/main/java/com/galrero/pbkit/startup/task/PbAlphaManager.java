/*
 * Keeps one shared manager with a queue of projects. addProject queues a project, and start()
 * takes the queue and runs each project's tasks on one shared pool.
 */
package com.galrero.pbkit.startup.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the startup projects on a pool of background threads.
 */
public class PbAlphaManager {

    private static PbAlphaManager instance;

    private final Context context;
    private final List<PbProject> projects = new ArrayList<>();
    /**
     * A cached pool adds threads as more tasks run at once; daemon threads do not keep the process
     * alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "PbAlphaTask");
        thread.setDaemon(true);
        return thread;
    });

    private PbAlphaManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls get the same instance and their context
     * is ignored.
     */
    public static synchronized PbAlphaManager getInstance(Context context) {
        if (instance == null) {
            instance = new PbAlphaManager(context);
        }
        return instance;
    }

    public synchronized void addProject(PbProject project) {
        projects.add(project);
    }

    /**
     * Starts every project added since the last start.
     */
    public void start() {
        List<PbProject> toStart;
        // The queue is copied and cleared under the lock, and the projects start outside it, so a
        // project added meanwhile waits for the next start().
        synchronized (this) {
            toStart = new ArrayList<>(projects);
            projects.clear();
        }
        for (PbProject project : toStart) {
            project.start(executor);
        }
    }
}
