/*
 * Fetches the users available for access from the server, matched against a search text. The
 * lookup runs only while the application service reports online; offline, the task returns an
 * empty list. Progress moves from 0 of 1 to 1 of 1 around the lookup.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.rest.model.user.UserAccessRestModel;

import java.util.ArrayList;
import java.util.List;

import lombok.Setter;

public class LoadRemoteUsersTask extends AbstractDbTask<List<UserAccessRestModel>> {
    /**
     * Both services are resolved when the task is constructed, so ApplicationContext must already
     * be able to supply them at that point.
     */
    private final ApplicationService applicationService =
            ApplicationContext.getBean(ApplicationService.class);
    private final UserDataService userDataService =
            ApplicationContext.getBean(UserDataService.class);

    /**
     * Defaults to an empty string, so a task whose setter is never called still sends a non-null
     * search text.
     */
    @Setter private String searchCriteria = "";

    @Override
    protected List<UserAccessRestModel> call() throws Exception {
        updateProgress(0, 1);

        List<UserAccessRestModel> users = new ArrayList<>();
        if (applicationService.isOnline()) {
            ExecutionResult result = new ExecutionResult();
            users = userDataService.getUsersForAccess(result, searchCriteria);
        }
        updateProgress(1, 1);
        return users;
    }

    @Override
    protected String getTaskInfo() {
        return "LoadRemoteUsersTask()";
    }

}
