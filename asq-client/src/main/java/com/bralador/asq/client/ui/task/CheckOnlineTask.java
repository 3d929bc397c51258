/*
 * Watches connectivity for a running SyncTask: every 12000 ms it asks ApplicationService whether
 * the client is online. On the first offline result it asks the parent, through
 * PlatformHelper.run, to cancel with the lost-connection messages, and then it ends.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.util.PlatformHelper;

import java.util.ResourceBundle;

import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckOnlineTask extends Task<Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CheckOnlineTask.class);

    private final ApplicationService applicationService;

    private final ResourceBundle resourceBundle;

    private final SyncTask parentTask;

    public CheckOnlineTask(final SyncTask parentTask, final ResourceBundle resourceBundle) {
        this.parentTask = parentTask;
        this.resourceBundle = resourceBundle;
        this.applicationService = ApplicationContext.getBean(ApplicationService.class);
    }

    @Override
    protected Void call() throws Exception {
        LOGGER.debug("CheckOnlineTask started...");
        try {
            // Loops until an offline result or an interrupt; an interrupt during the sleep, such
            // as from cancelling this Task, lands in the catch and ends the task quietly.
            while (true) {
                LOGGER.debug("CheckOnlineTask resumed...");
                if(!applicationService.isOnline()) {
                    // Without a parent task, the first offline result simply ends the loop.
                    if(this.parentTask != null) {
                        PlatformHelper.run(() -> {
                            // Both conditions are checked inside the deferred block when it runs:
                            // cancelTask is called only if the parent is still running and
                            // networkLost returns true.
                            if(this.parentTask.isRunning()) {
                                LOGGER.debug("Trying to cancel parent task...");
                                if(this.parentTask.networkLost()) {
                                    this.parentTask.cancelTask(this.resourceBundle.getString("Connection.error.lost"),
                                            this.resourceBundle.getString("Connection.error.lost.details"));
                                }
                            }
                        });
                    }
                    break;
                }
                LOGGER.debug("CheckOnlineTask paused...");
                Thread.sleep(12000);
            }
        } catch (InterruptedException interrupted) {
            LOGGER.debug("CheckOnlineTask {}", interrupted.getMessage());
        }
        LOGGER.debug("CheckOnlineTask finished...");
        return null;
    }
}
