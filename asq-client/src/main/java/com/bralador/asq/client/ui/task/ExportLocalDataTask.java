/*
 * Declares a background task named ExportLocalData whose proceedTask only writes a debug log line;
 * the constructor passes that name to BackgroundTask.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.web.service.LocalDataSyncService;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ExportLocalDataTask extends BackgroundTask {

    private final LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);

    public ExportLocalDataTask() {
        super("ExportLocalData");
    }

    @Override
    protected void proceedTask() {
        log.debug("ExportTeamDataTask.proceedTask()");
    }
}
