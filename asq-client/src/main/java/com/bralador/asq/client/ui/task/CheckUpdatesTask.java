/*
 * Runs SyncService.processBackgroundUpdates with the task's result while ApplicationService
 * reports the client online, then restarts the supplied Timeline.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.web.service.SyncService;

import javafx.animation.Timeline;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CheckUpdatesTask extends BackgroundTask {

    private final Timeline timer;

    private final ApplicationService applicationService;

    private final SyncService syncService;

    public CheckUpdatesTask(final Timeline timer) {
        super("CheckUpdates");
        this.timer = timer;
        this.applicationService = ApplicationContext.getBean(ApplicationService.class);
        this.syncService = ApplicationContext.getBean(SyncService.class);
    }

    @Override
    protected void proceedTask() {
        log.debug("CheckUpdatesTask.proceedTask()");
        if(this.applicationService.isOnline()) {
            // There is no try here, so an exception from processBackgroundUpdates leaves this
            // method before playFromStart is reached.
            this.syncService.processBackgroundUpdates(this.result);
        }
        timer.playFromStart();
    }
}
