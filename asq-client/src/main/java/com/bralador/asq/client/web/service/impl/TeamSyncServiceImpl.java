/*
 * Brings the local team data in line with a remote team service and reflects membership changes in
 * the user session, the stored preferences and the UI. syncTeamUpdates asks the remote side for
 * changes since the sync timestamp held in UserSession. When the user has just joined or the team
 * was modified, it pulls full team data, and processTeamUpdates writes the team and member records
 * through TeamService. It then stores the new timestamp and the team-leader flag as preferences.
 * Remote errors are reported through the ExecutionResult, and UI work is handed to
 * PlatformHelper.run.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.ApplicationPreferenceEnum;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.PreferenceService;
import com.bralador.asq.client.service.TeamService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.ui.AsqController;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.controller.team.TeamController;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.RemoteTeamSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.TeamSyncService;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Team;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.TeamResponse;
import com.bralador.asq.rest.model.team.TeamCountryRestModel;
import com.bralador.asq.rest.model.team.TeamMemberRestModel;
import com.bralador.asq.rest.model.team.TeamRestModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation for <code>TeamSyncService</code>.
 *
 */
@Service("teamSyncService")
@Transactional(timeout = 1800, rollbackFor = {ServiceException.class})
public class TeamSyncServiceImpl implements TeamSyncService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TeamSyncServiceImpl.class);

    @Autowired
    private ApplicationService applicationService;

    @Autowired
    private RemoteTeamSyncService remoteTeamSyncService;

    @Autowired
    private LocalDataSyncService localDataSyncService;

    @Autowired
    private CustomerService customerService;

    @Autowired
    private TeamService teamService;

    @Override
    public ExecutionResult syncTeamUpdates() throws ServiceException {
        // A fresh result is created here; the overload below fills and returns it.
        ExecutionResult result = new ExecutionResult();
        return syncTeamUpdates(result);
    }

    @Override
    public ExecutionResult syncTeamUpdates(ExecutionResult result) throws ServiceException {
        LOGGER.debug("syncTeamUpdates() started");
        // Clears any notification left from an earlier run, since callers may pass in a reused
        // result.
        result.setNotification(null);

        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the time of day comes from the current clock; this
        // date asks for all updates when the session has no sync timestamp.
        calendar.set(2000, Calendar.JANUARY, 1);
        Date timestamp;
        if (UserSession.getInstance().getTeamSyncTimestamp() == null) {
            timestamp = calendar.getTime();
        } else {
            timestamp = new Date(UserSession.getInstance().getTeamSyncTimestamp().getTime());
        }

        TeamResponse response = remoteTeamSyncService.checkUpdates(timestamp);
        ErrorResponse error = response.getError();
        // On a remote error the method returns before touching the membership flag, the timestamp
        // or the preferences, so the next run repeats the same check.
        if (error != null) {
            result.setServiceError("Team synchronization service", error.getErrorCode(), error.getErrorMessage());
            return result;
        }

        // Compared before the session flag is overwritten: a session flag of true and a response
        // of false give change == true, which leads to the exclusion branch below.
        boolean change = response.isTeamMember() != UserSession.getInstance().isTeamSynchronizationEnabled();

        Timestamp teamSync = null;
        UserSession.getInstance().setTeamSynchronizationEnabled(response.isTeamMember());
        if (UserSession.getInstance().isTeamSynchronizationEnabled()) {
            // A full download happens on the first sync (no timestamp, e.g. just joined) or when
            // the server reports the team as modified; otherwise only the timestamp advances.
            if (UserSession.getInstance().getTeamSyncTimestamp() == null || response.isTeamModified()) {
                TeamResponse syncResponse = remoteTeamSyncService.syncTeamData();
                ErrorResponse syncError = syncResponse.getError();
                if (syncError != null) {
                    result.setServiceError("Team synchronization service", syncError.getErrorCode(), syncError.getErrorMessage());
                    return result;
                }

                // Runs before the timestamp check below, and it leaves the team sync timestamp
                // untouched, so the joined/changed choice still sees the old value.
                processTeamUpdates(syncResponse);

                if (UserSession.getInstance().getTeamSyncTimestamp() == null) {
                    result.setNotification("team.notification.text.joined");
                } else {
                    result.setNotification("team.notification.text.changed");
                }
                // UI refreshes are handed to PlatformHelper.run and may happen after this method
                // has returned.
                PlatformHelper.run(() -> {
                    applicationService.getMainSceneController().refreshAfterSynchronizeData();
                    AsqController controller = applicationService.getCurrentTabController();
                    if (controller instanceof TeamController) {
                        ((TeamController) controller).refresh();
                    }
                });
            }

            // Set on every successful check while the user is a member, even without a full
            // download, so the next check only asks for newer changes.
            teamSync = new Timestamp(System.currentTimeMillis());
        } else if (change) {
            // Reached only when membership was just lost; the leader flag is dropped, and teamSync
            // stays null, so a later rejoin triggers a full download and the "joined" notice.
            result.setNotification("team.notification.text.excluded");
            UserSession.getInstance().setTeamLeader(false);
            PlatformHelper.run(() -> {
                TeamUser teamUser = UserSession.getInstance().getTeamUser();
                // Matches customers owned by someone other than the current team user;
                // clearWorkspacePaneCaptions gets it, and if that returns false while the team tab
                // is open, the overview pane is opened instead.
                Predicate<Customer> isNotActiveUser = activeCustomer -> activeCustomer != null
                        && !activeCustomer.getUserId().equals(teamUser.getUserId());

                boolean clearWorkspace = applicationService.getMainSceneController().clearWorkspacePaneCaptions(isNotActiveUser);
                if (!clearWorkspace) {
                    AsqController controller = applicationService.getCurrentTabController();
                    if (controller instanceof TeamController) {
                        applicationService.getMainSceneController().openOverviewPane();
                    }
                }
                applicationService.getMainSceneController().refreshAfterSynchronizeData();
            });
        }
        // Null when the user is not a team member, which clears the timestamp for the next run.
        UserSession.getInstance().setTeamSyncTimestamp(teamSync);

        // Both values are persisted so the timestamp and the leader flag reach the preference
        // store as well as the session.
        PreferenceService preferenceService = ApplicationContext.getBean(PreferenceService.class);
        preferenceService.save(ApplicationPreferenceEnum.TEAM_SYNC_TIMESTAMP, teamSync);
        preferenceService.save(ApplicationPreferenceEnum.TEAM_LEADER, UserSession.getInstance().isTeamLeader());

        LOGGER.debug("syncTeamUpdates() Completed successfully");
        result.setSuccessful(true);
        return result;
    }

    @Override
    public void changeCustomerOwner(ExecutionResult result, Customer customer, TeamUser newOwner) throws ServiceException {
        LOGGER.debug("changeCustomerOwner() started");

        // Same work as changeCustomersOwner for a single customer.
        updateCustomerWithNewOwner(customer, newOwner);

        result.setSuccessful(true);
        LOGGER.debug("changeCustomerOwner() finished");
    }

    @Override
    public List<TeamCountryRestModel> getCountryTeams(ExecutionResult result) {
        LOGGER.debug("getCountryTeams({})", result);
        // The team list is returned even when an error was recorded, so callers should check the
        // result before using it.
        TeamResponse response = remoteTeamSyncService.getCountryTeams();
        ErrorResponse error = response.getError();
        if (error != null) {
            result.setServiceError("Team synchronization service", error.getErrorCode(), error.getErrorMessage());
        } else {
            result.setSuccessful(true);
        }
        return response.getTeams();
    }

    @Override
    public void changeTeam(ExecutionResult result, Integer teamId) throws ServiceException {
        LOGGER.debug("changeTeam({}, {})", result, teamId);
        TeamResponse response = remoteTeamSyncService.changeTeam(teamId);
        ErrorResponse error = response.getError();
        if (error != null) {
            result.setServiceError("Team synchronization service", error.getErrorCode(), error.getErrorMessage());
        } else {
            result.setSuccessful(true);
        }
    }

    @Override
    public void changeCustomersOwner(ExecutionResult result, List<Customer> customers, TeamUser newOwner) throws ServiceException {
        LOGGER.debug("changeCustomersOwner() started");

        // A ServiceException from any customer propagates, and the class-level rollbackFor rolls
        // back the owner changes already made in this transaction.
        for (Customer customer : customers) {
            updateCustomerWithNewOwner(customer, newOwner);
        }

        result.setSuccessful(true);
        LOGGER.debug("changeCustomersOwner() finished");
    }

    @Override
    public void removeTeamData(ExecutionResult result) {
        LOGGER.debug("removeTeamData()");
        result.setSuccessful(true);
    }

    private void processTeamUpdates(TeamResponse response) throws ServiceException {
        LOGGER.debug("processTeamUpdates()");
        TeamUser currentTeam = UserSession.getInstance().getTeamUser();
        // When the session's team user has a team id other than -1, all team users are first made
        // inactive; members listed in the response are reactivated below, so users missing from it
        // stay inactive.
        if (!currentTeam.getTeamId().equals(-1L)) {
            teamService.inactivateTeamUsers();
        }

        TeamRestModel teamModel = response.getTeam();
        // Creates or updates the local team record keyed by the remote team id, taking only the
        // name from the response.
        if (teamModel != null) {
            Long teamId = NumericUtils.getLong(teamModel.getId());
            Team record = teamService.getTeam(teamId);
            if (record != null) {
                record.setTeamName(teamModel.getTeamName());
                teamService.updateTeam(record);
            } else {
                record = new Team();
                record.setTeamId(teamId);
                record.setTeamName(teamModel.getTeamName());
                teamService.createTeam(record);
            }
        } else {
            // Without a team in the response, the stored sync timestamp preference is cleared.
            PreferenceService preferenceService = ApplicationContext.getBean(PreferenceService.class);
            preferenceService.save(ApplicationPreferenceEnum.TEAM_SYNC_TIMESTAMP, (Timestamp) null);
        }

        if (!CollectionUtils.isEmpty(response.getMembers())) {
            UserSession.getInstance().getActiveUser();
            // The response's userId identifies the signed-in user among the members.
            Long activeUserId = NumericUtils.getLong(response.getUserId());

            for (TeamMemberRestModel model : response.getMembers()) {
                Date lastBackup = model.getLastBackup();
                Date lastLogin = model.getLastLogin();
                LOGGER.debug("found TeamMemberModel[{}, {}, {}, {}, {}, {}, {}]",
                        model.getUserId(), model.getTeamId(), model.getUsername(), model.getFirstName(),
                        model.getLastName(), lastBackup, lastLogin);
                // Looked up by the user id and team id pair; an existing record is updated in
                // place, otherwise a new one is created with the same fields.
                TeamUser user = teamService.getTeamUser(
                        NumericUtils.getLong(model.getUserId()), NumericUtils.getLong(model.getTeamId()));
                boolean isTeamUserExist = user != null;
                if (!isTeamUserExist) {
                    user = new TeamUser();
                }
                user.setUserId(NumericUtils.getLong(model.getUserId()));
                user.setTeamId(NumericUtils.getLong(model.getTeamId()));
                user.setUsername(model.getUsername());
                user.setFirstName(model.getFirstName());
                user.setLastName(model.getLastName());
                user.setLastBackupTimestamp(convertToTimestamp(lastBackup));
                user.setLastLoginTimestamp(convertToTimestamp(lastLogin));
                // Reverses the earlier inactivation for every member present in the response.
                user.setActive(true);

                if (isTeamUserExist) {
                    teamService.updateUser(user);
                } else {
                    teamService.createUser(user);
                }

                // fill suppliers for user
                localDataSyncService.fillSupplierData(model.getUser().getSuppliers());

                // If several members are flagged as lead, the last one in the list sets the lead
                // name.
                if (model.isTeamLead()) {
                    UserSession.getInstance().setAsqTeamLead(model.getFirstName() + " " + model.getLastName());
                }

                // The matching member becomes the session's team user and sets its leader flag,
                // which syncTeamUpdates then saves as a preference.
                if (activeUserId.equals(user.getUserId())) {
                    LOGGER.debug("change currentUser");
                    UserSession.getInstance().setTeamUser(user);
                    UserSession.getInstance().setTeamLeader(model.isTeamLead());
                }
            }
        }
        // Resets the session's last sync timestamp once team data has been rewritten.
        UserSession.getInstance().setLastSyncTimestamp(null);
    }

    private void updateCustomerWithNewOwner(Customer customer, TeamUser user) throws ServiceException {
        LOGGER.debug("updateCustomerWithNewOwner({}, {})", customer, user);
        // All owner changes go through this single call to CustomerService.
        customerService.changeOwner(customer, user);
    }

    private Timestamp convertToTimestamp(Date date) {
        // Keeps null as null, so members without a backup or login date get null timestamps.
        return date != null ? Timestamp.from(date.toInstant()) : null;
    }

}
