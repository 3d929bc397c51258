/*
 * Tries to restore the server connection with growing pauses. Each pass shows the reconnect pane,
 * pings through IPing and stores the result in UserSession. On success it hides the pane;
 * otherwise it waits the next CHECK_INTERVAL pause, and it gives up through stopReconnecting once
 * all pauses are used.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.web.service.IPing;

import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReconnectionTask extends Task<Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReconnectionTask.class);

    /**
     * Pauses in milliseconds. Trace with no success: ping, wait 3000, ping, wait 5000, and so on
     * up to wait 60000; a sixth failed ping then finds index 5 and stops, after 108000 ms of
     * waiting in all.
     */
    private static final long[] CHECK_INTERVAL = new long[] { 3000, 5000, 10000, 30000, 60000 };

    private final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

    private final IPing pingService = ApplicationContext.getBean(IPing.class);

    @Override
    protected Void call() throws Exception {
        LOGGER.debug("CheckConnectionTask started...");
        int index = 0;
        try {
            while (true) {
                LOGGER.debug("CheckConnectionTask resumed...");
                applicationService.getMainSceneController().showReconnectPane("CheckConnectionTask.text.connecting");
                UserSession.getInstance().setOnline(pingService.pingApa());
                LOGGER.debug("UserSession.getInstance().isOnline() = {}", UserSession.getInstance().isOnline());
                if(UserSession.getInstance().isOnline()) {
                    applicationService.getMainSceneController().hideReconnectPane();
                    break;
                }
                LOGGER.debug("CheckConnectionTask paused...");
                // Checked after the ping, so one last attempt follows the longest pause before
                // giving up.
                if(index >= CHECK_INTERVAL.length) {
                    applicationService.getMainSceneController().stopReconnecting();
                    break;
                }
                applicationService.getMainSceneController().showReconnectPane(CHECK_INTERVAL[index]);
                Thread.sleep(CHECK_INTERVAL[index]);
                index++;
            }
        } catch (InterruptedException interrupted) {
            LOGGER.debug("CheckConnectionTask {}", interrupted.getMessage());
        }
        LOGGER.debug("CheckConnectionTask finished...");
        return null;
    }
}
