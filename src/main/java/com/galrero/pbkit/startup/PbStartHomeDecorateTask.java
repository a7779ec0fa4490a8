package com.galrero.pbkit.startup;

import com.galrero.pbkit.startup.task.PbTask;

/**
 * The home page decoration step of the startup. The home page here takes its layout from the
 * navigator configuration, so there is nothing to fetch and the step ends at once.
 */
public class PbStartHomeDecorateTask extends PbTask {

    public PbStartHomeDecorateTask(String name) {
        super(name);
    }

    @Override
    public void run() {
    }
}
