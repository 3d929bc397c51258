/*
 * Returns team users from the local store, either every user or those filtered by a customer name.
 * When loadFromServer is set and the application is online, it first asks the server to load the
 * team's customers. Only after that call are the local tables read, so a refresh that succeeds is
 * reflected in the result. Progress moves from 0 of 1 to 1 of 1 around the whole run.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.TeamService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.TeamUser;

import java.sql.SQLException;
import java.util.List;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadTeamUsersTask extends AbstractDbTask<List<TeamUser>> {
    /**
     * All three services are resolved once when the task is constructed, so the application
     * context must be ready by then.
     */
    private final ApplicationService applicationService =
            ApplicationContext.getBean(ApplicationService.class);
    private final TeamService teamService =
            ApplicationContext.getBean(TeamService.class);
    private final UserDataService userDataService =
            ApplicationContext.getBean(UserDataService.class);

    /**
     * Chooses the branch in call: true reads every user, and the default false reads team users
     * filtered by name.
     */
    @Setter private Boolean allUsersCriteria = false;
    /**
     * Used only when allUsersCriteria is false; the empty default is passed on unchanged to the
     * team query.
     */
    @Setter private String filterCustomerName = "";

    /**
     * Off by default, so the server is contacted only when a caller opts in and the application is
     * online.
     */
    @Setter private boolean loadFromServer;

    @Override
    protected List<TeamUser> call() throws Exception {
        updateProgress(0, 1);

        // A ServiceException from the refresh is logged and swallowed, so the task still returns
        // whatever the local store holds.
        if (loadFromServer && applicationService.isOnline()) {
            try {
                ExecutionResult result = new ExecutionResult();
                userDataService.loadTeamCustomers(result);
            } catch (ServiceException exc) {
                log.error(exc.getMessage(), exc);
            }
        }

        List<TeamUser> teamUsers;
        if (allUsersCriteria) {
            teamUsers = getAllUsers();
        } else {
            teamUsers = getTeamUsers();
        }
        updateProgress(1, 1);
        return teamUsers;
    }

    @Override
    protected String getTaskInfo() {
        return "LoadTeamUsersTask()";
    }

    /**
     * Filters by filterCustomerName through TeamService.
     */
    private List<TeamUser> getTeamUsers() throws SQLException {
        log.debug("Fetching team users from database");
        return teamService.getTeamUsers(filterCustomerName);
    }

    /**
     * Ignores filterCustomerName entirely.
     */
    private List<TeamUser> getAllUsers() throws SQLException {
        log.debug("Fetching all team users from database");
        return teamService.getAllUsers();
    }

}
