/*
 * Runs the team jobs of the sample team's leader against the running program. Each test drives the
 * tasks and services as the screens do, then checks the local database and the server. The tests
 * run in the order given by @Order, and they share one session. Customers handed to the member in
 * earlier tests are still there in later ones. changeTeam puts the original team back before the
 * delivery overview test runs. Both the start and the user switches rely on checkUpdates, which
 * repeats the team, preferences and customer steps of the check for updates.
 */
package com.bralador.asq.client.team;

import static com.bralador.asq.client.site.SiteSession.bean;
import static com.bralador.asq.client.site.SiteSession.bundle;
import static com.bralador.asq.client.site.SiteSession.check;
import static com.bralador.asq.client.site.SiteSession.newCustomer;
import static com.bralador.asq.client.site.SiteSession.run;
import static com.bralador.asq.client.web.StandInSession.USERNAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.quotation.Workbench;
import com.bralador.asq.client.report.DeliveryOverviewReport;
import com.bralador.asq.client.report.ReportBench;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportModel;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportParams;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.TeamService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.site.SiteSession;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.controller.report.TeamDeliveryOverviewReportWizardController;
import com.bralador.asq.client.ui.dialog.TeamDeliveryOverviewReportWizardDialog;
import com.bralador.asq.client.ui.task.ChangeCustomerOwnerTask;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.RemoteUserDataService;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.client.web.service.TeamSyncService;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.concurrency.LoadCountryTeamsTask;
import com.bralador.asq.database.concurrency.LoadCustomersTask;
import com.bralador.asq.database.concurrency.LoadRemoteUsersTask;
import com.bralador.asq.database.concurrency.LoadTeamUsersTask;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.model.team.TeamCountryRestModel;
import com.bralador.asq.rest.model.user.UserAccessRestModel;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The team jobs for anna.berg, leader of the stand-in's sample team with
 * erik.lund: each through the tasks and services the team screens and wizards use, with the
 * synchronize window's operations done as SyncController does them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TeamJobsTest {

    /**
     * The one member of the sample team besides the leader; every test that hands over or looks up
     * a member's data finds it by this username.
     */
    private static final String MEMBER = "erik.lund";

    /**
     * An instance field, so it is looked up when JUnit builds the test instance, which happens
     * after the static start has opened the session.
     */
    private final TeamSyncService teamSync = bean(TeamSyncService.class);

    @BeforeAll
    static void start() throws Exception {
        SiteSession.open();
        // A first check for updates, so that the team users and the leader's flag are in the local
        // database before any test reads them.
        checkUpdates();
    }

    /** The team leader hands a customer to a member (operation 24). */
    @Test
    @Order(1)
    void changeCustomerOwner() throws Exception {
        // The owner change is only offered to a team leader, so a session that is not one would
        // make the rest of this test meaningless.
        assertTrue(UserSession.getInstance().isTeamLeader());
        Customer customer = newCustomer("Owner Change Farm");
        TeamUser member = member();

        ChangeCustomerOwnerTask task = new ChangeCustomerOwnerTask("ChangeCustomerOwnerTask", bundle());
        task.setCriteria(customer, member);
        run(task);
        check(task.getResult(), "owner change");
        // synchronize operation 24; the new owner is not the session's team user, so nothing is reloaded
        Customer stored = bean(CustomerService.class).getCustomer(customer.getId());
        ExecutionResult moved = new ExecutionResult();
        bean(LocalDataSyncService.class).moveCustomer(moved, stored, member.getUserId().intValue());
        check(moved, "operation 24");

        // The owner must have changed in two places: locally on the stored customer, and on the
        // server, which sends the customer back by its transfer id.
        assertEquals(member.getUserId(), stored.getUserId());
        assertEquals(member.getUserId().intValue(), bean(RemoteUserDataService.class)
            .getCustomer(stored.getTransferId().intValue()).getCustomers().getFirst().getUserId());
    }

    /**
     * Refreshing the team view (operation 23) keeps each of the leader's own customers
     * once and brings the members' customers with their owner and counts.
     */
    @Test
    @Order(2)
    void viewAndRefreshTeamCustomers() throws Exception {
        // A customer that stays with the leader; the Backup wizard check below expects it once,
        // and a second copy would mean the refresh had doubled it.
        newCustomer("Own Valley");
        Customer customer = newCustomer("Team Valley");
        // The full customer is saved with a milking quotation, which gives the member's customer
        // the system counted below.
        Workbench.savedMilking(bean(CustomerService.class).getFullCustomer(customer.getId()));
        ExecutionResult moved = new ExecutionResult();
        bean(LocalDataSyncService.class).moveCustomers(moved,
            List.of(bean(CustomerService.class).getCustomer(customer.getId())), member().getUserId().intValue());
        check(moved, "hand over");

        // synchronize operation 23
        ExecutionResult refreshed = new ExecutionResult();
        teamSync.syncTeamUpdates(refreshed);
        // Asserted before the customers are loaded into the same result, so a failed team sync is
        // reported on its own.
        assertTrue(refreshed.isSuccessful(), refreshed::toString);
        bean(UserDataService.class).loadTeamCustomers(refreshed);
        check(refreshed, "operation 23");

        // The Backup wizard's list (OverviewController.backupAction)
        assertEquals(1, bean(SiteService.class).getMyActiveCustomers(true).stream()
            .filter(c -> "Own Valley".equals(c.getCustomerName())).count());
        // TeamController: the members, then the customers of the chosen member
        LoadTeamUsersTask users = new LoadTeamUsersTask();
        // Loaded through the task the Team screen uses, which runs on a worker thread, rather than
        // read from TeamService.
        TeamUser member = run(users).stream().filter(u -> MEMBER.equals(u.getUsername())).findFirst().orElseThrow();
        assertEquals(1, member.getSystemsCount());
        LoadCustomersTask customers = new LoadCustomersTask();
        // Criteria set before the task runs; the list holds only the customers of that member,
        // each with its owner's full name and its system count.
        customers.setTeamUserCriteria(member);
        Customer listed = run(customers).stream().filter(c -> "Team Valley".equals(c.getCustomerName())).findFirst().orElseThrow();
        assertEquals("Erik Lund", listed.getUserFullName());
        assertEquals(1, listed.getSystems());
    }

    /**
     * A super user works as another user, with that user's customers, and returns to
     * his own (operations 25 and 26, each followed by the check for updates).
     */
    @Test
    @Order(3)
    void superUserAccessAndReturn() throws Exception {
        newCustomer("Own Farm");
        LoadRemoteUsersTask search = new LoadRemoteUsersTask();
        search.setSearchCriteria("erik");
        // The remote search by name must return the member's access entry, whose id operation 25
        // needs.
        UserAccessRestModel found = run(search).stream()
            .filter(u -> MEMBER.equals(u.getUsername())).findFirst().orElseThrow();

        // SuperUserAccessWizardController and OverviewController.setSuperUserAccess, then operation 25
        UserSession.getInstance().setSuperUser(UserSession.getInstance().getActiveUser());
        UserSession.getInstance().setSuperUserAccess(true);
        SyncService sync = bean(SyncService.class);
        check(sync.access(found.getId()), "operation 25");
        UserSession.getInstance().setTeamSyncTimestamp(null);
        // After access the session's active user is the member, so this check for updates loads
        // the member's customers; the leader's Own Farm must then be missing locally.
        checkUpdates();
        assertEquals(MEMBER, UserSession.getInstance().getActiveUser().getUsername());
        assertTrue(UserSession.getInstance().getSessionToken().isSuperUserAccess());
        assertFalse(myCustomerNames().contains("Own Farm"));

        // OverviewController.superUserAction while in access: operation 26
        UserSession.getInstance().setSuperUserAccess(false);
        User superUser = UserSession.getInstance().getSuperUser();
        // Authenticating again with the kept credentials brings back the leader's own session; the
        // super user is cleared only after this has succeeded.
        check(sync.authenticate(superUser.getUsername(), superUser.getPassword(), true, false), "operation 26");
        UserSession.getInstance().setSuperUser(null);
        UserSession.getInstance().setTeamSyncTimestamp(null);
        checkUpdates();
        assertEquals(USERNAME, UserSession.getInstance().getActiveUser().getUsername());
        assertFalse(UserSession.getInstance().getSessionToken().isSuperUserAccess());
        assertTrue(myCustomerNames().contains("Own Farm"));
        // Being back also restores team leadership, which the later tests need.
        assertTrue(UserSession.getInstance().isTeamLeader());
    }

    /** The leader moves to another team of the country (operation 29), and back. */
    @Test
    @Order(4)
    void changeTeam() throws Exception {
        // Kept as a Long, so that the team can be restored at the end of the test.
        Long current = UserSession.getInstance().getTeamUser().getTeamId();
        List<TeamCountryRestModel> teams = run(new LoadCountryTeamsTask());
        // The country must offer a second team, or the test fails with this message instead of
        // trying to move to its own team.
        TeamCountryRestModel other = teams.stream().filter(t -> t.getId().longValue() != current).findFirst()
            .orElseThrow(() -> new AssertionError("the country offers no other team than " + current));

        changeTeamTo(other.getId());
        assertEquals(other.getId().longValue(), UserSession.getInstance().getTeamUser().getTeamId());
        // Moves back, narrowing the Long id to the Integer that changeTeamTo takes, so the
        // delivery overview test runs in the sample team.
        changeTeamTo(current.intValue());
        assertEquals(current, UserSession.getInstance().getTeamUser().getTeamId());
    }

    /**
     * The delivery overview over all team customers: after the Team tab's reload of the team, the
     * team delivery overview wizard counts the deliveries of the leader's own customer as well as
     * the member's.
     */
    @Test
    @Order(5)
    void deliveryOverviewOfAllTeamCustomers() throws Exception {
        CustomerService customers = bean(CustomerService.class);
        Customer own = newCustomer("Lead Dairy");
        Workbench.savedMilking(customers.getFullCustomer(own.getId()));
        Customer handed = newCustomer("Member Dairy");
        Workbench.savedMilking(customers.getFullCustomer(handed.getId()));
        ExecutionResult moved = new ExecutionResult();
        bean(LocalDataSyncService.class).moveCustomers(moved, List.of(customers.getCustomer(handed.getId())),
            member().getUserId().intValue());
        check(moved, "hand over");

        // TeamController.loadTeamUsers on opening the tab, then loadAndProcessAllCustomers
        LoadTeamUsersTask users = new LoadTeamUsersTask();
        // Loads the team users from the server and not from the local copy, as the tab does when
        // it is opened.
        users.setLoadFromServer(true);
        run(users);
        LoadCustomersTask teamCustomers = new LoadCustomersTask();
        // With team criteria the task lists the customers of the whole team, the leader's and the
        // members', and the wizard's list is built from that.
        teamCustomers.setTeamCriteria(true);
        List<Customer> listed = run(teamCustomers);
        // The wizard as AsqDialogBuilder.show builds it; Select all, Next, all items and contracts
        TeamDeliveryOverviewReportWizardController wizard = SiteSession.onFx(() -> {
            TeamDeliveryOverviewReportWizardDialog dialog =
                new TeamDeliveryOverviewReportWizardDialog(null, FXCollections.observableArrayList(listed));
            dialog.setContents();
            return (TeamDeliveryOverviewReportWizardController) dialog.getController();
        });
        DeliveryOverviewReportParams params = SiteSession.onFx(() -> {
            // The handler and the getter are reached through ReportBench.call, giving the
            // parameter types, and still run on the FX thread, as a click would.
            ReportBench.call(wizard, "handleSelectAllAction", new Class<?>[] {ActionEvent.class}, (Object) null);
            return (DeliveryOverviewReportParams) ReportBench.call(wizard, "getDeliveryOverviewParams", new Class<?>[0]);
        });
        // Index 2 takes the third entry of each options list that Utils builds from the bundle.
        params.setItemOption(Utils.initDeliveryOverviewReportItemOptions(bundle()).get(2));
        params.setContractOption(Utils.initDeliveryOverviewReportContractOptions(bundle()).get(2));
        // Show report: its task's loading of the quotations, then the report
        ReportBench.call(wizard, "loadCustomerQuotations", new Class<?>[] {DeliveryOverviewReportParams.class}, params);
        DeliveryOverviewReport report = new DeliveryOverviewReport(params);

        // The reference quotation's two services, each with the vacuum pump's service kit
        assertEquals(2, delivered(report, listed, "Lead Dairy"));
        assertEquals(2, delivered(report, listed, "Member Dairy"));
    }

    /**
     * Adds up the delivery amounts of the report rows whose quotation belongs to the customer with
     * that name; a name missing from the list throws, and a customer with no rows gives 0.
     */
    private static int delivered(DeliveryOverviewReport report, List<Customer> listed, String name) {
        Long id = listed.stream().filter(c -> name.equals(c.getCustomerName())).findFirst().orElseThrow().getId();
        // Two rows with one delivery each give 2.
        return report.getPartReportList().stream().filter(row -> id.equals(row.getQuotation().getCustomerId()))
            .mapToInt(DeliveryOverviewReportModel::getDeliveryAmount).sum();
    }

    /** As SyncController.changeTeam (operation 29). */
    private void changeTeamTo(Integer teamId) throws Exception {
        // One result is shared by both steps, and it is checked after each, so a failed team
        // change is caught before the team synchronization runs.
        ExecutionResult result = new ExecutionResult();
        teamSync.changeTeam(result, teamId);
        check(result, "operation 29");
        // Cleared after the team change, as after the user switches above, before the team
        // synchronization.
        UserSession.getInstance().setTeamSyncTimestamp(null);
        teamSync.syncTeamUpdates(result);
        check(result, "team synchronization");
    }

    /** The user data steps of SyncController.checkUpdates (operation 3): team, session preferences, customers. */
    private static void checkUpdates() throws Exception {
        // The result returned by the team synchronization is used again for the customer load; the
        // last check therefore also covers a failure that came from the team step.
        ExecutionResult result = bean(TeamSyncService.class).syncTeamUpdates(new ExecutionResult());
        check(result, "team synchronization");
        bean(ApplicationService.class).saveSessionPreferences();
        UserDataService userData = bean(UserDataService.class);
        // Local data is cleared before the customers are loaded, so only the active user's
        // customers remain, as the access test checks; the sequences are adjusted after the load.
        userData.cleanupLocalData();
        userData.loadCustomers(result);
        userData.adjustSequences();
        check(result, "customer reload");
    }

    /**
     * The active user's customers in the local database, by name; the access test uses it to see
     * whose data the session holds.
     */
    private static List<String> myCustomerNames() {
        return bean(SiteService.class).getMyCustomers().stream().map(Customer::getCustomerName).toList();
    }

    /**
     * Read from the local database, so it needs a team synchronization first; orElseThrow fails
     * the test if the member is missing.
     */
    private static TeamUser member() {
        return bean(TeamService.class).getAllUsers().stream()
            .filter(u -> MEMBER.equals(u.getUsername())).findFirst().orElseThrow();
    }
}
