/*
 * Pulls team updates on each run while online. syncTeamUpdates fills the shared ExecutionResult,
 * and a successful sync saves the session preferences. When the result carries a notification key,
 * createTeamNotification turns it into a team notification group in the overview pane. The
 * supplied Timeline is restarted after each run, online or not.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.util.NotificationHelper;
import com.bralador.asq.client.web.service.TeamSyncService;
import com.bralador.asq.database.entities.NotificationGroup;
import com.bralador.asq.utils.StringUtils;

import java.util.ResourceBundle;

import javafx.animation.Timeline;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CheckTeamsTask extends BackgroundTask {

    private final Timeline timer;

    private final ApplicationService applicationService;

    private final TeamSyncService teamSyncService;

    public CheckTeamsTask(final Timeline timer) {
        super("CheckTeams");
        this.timer = timer;
        this.applicationService = ApplicationContext.getBean(ApplicationService.class);
        this.teamSyncService = ApplicationContext.getBean(TeamSyncService.class);
    }

    @Override
    protected void proceedTask() {
        log.debug("CheckTeamsTask.proceedTask()");
        if(this.applicationService.isOnline()) {

            // createTeamNotification runs inside this try, so a failure there, such as a missing
            // bundle key, is logged like a sync error and the timer is still restarted.
            try {
                this.teamSyncService.syncTeamUpdates(this.result);
                if(this.result.isSuccessful()) {
                    // Preferences are saved after every successful sync, even when no notification
                    // follows.
                    this.applicationService.saveSessionPreferences();
                    if(!StringUtils.isEmpty(this.result.getNotification())) {
                        createTeamNotification(this.result);
                    }
                }
            } catch(final Exception exc) {
                log.error(exc.getMessage(), exc);
            }
        }
        timer.playFromStart();
    }

    /**
     * getNotification and getNotificationDetails hold bundle keys, not text: each key is resolved
     * in the system bundle, and details are added only when their key is non-empty. Both branches
     * use level 1 and a new team notification group.
     */
    private void createTeamNotification(ExecutionResult result) {
        final ResourceBundle resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        final NotificationGroup notificationGroup = this.applicationService.createTeamNotificationGroup();
        if(StringUtils.isEmpty(result.getNotificationDetails())) {
            MainSceneController.NotificationBuilder.createNotification().withNotificationGroup(notificationGroup).withNotificationLevel(1)
                    .withNotificationText(resourceBundle.getString(result.getNotification()));

        } else {
            MainSceneController.NotificationBuilder.createNotification().withNotificationGroup(notificationGroup).withNotificationLevel(1)
                    .withNotificationText(resourceBundle.getString(result.getNotification()))
                    .withNotificationDetails(resourceBundle.getString(result.getNotificationDetails()));
        }
        NotificationHelper.insertTeamNotificationGroupToOverviewPane(notificationGroup);
    }
}
