/*
 * Polls the server's event queue for customer hand-overs and deletions, applies them locally and
 * reports them back. proceedTask fetches events from UserDataService and handles CUSTOMER_OUT,
 * CUSTOMER_IN and CUSTOMER_DEL events in order. It collects the handled events, returns them
 * through processEvents, then shows summary dialogs through showInfoDialog.
 * getCustomerByEventTypeOut supplies the customer for CUSTOMER_OUT events, loading it from the
 * server when the local lookup finds nothing. A static flag stops runs from overlapping across all
 * instances, and the supplied Timeline is restarted at the end of a run.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.TeamService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.util.NotificationHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.NotificationGroup;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.enumeration.LocalEventTypeEnum;
import com.bralador.asq.rest.model.user.LocalEventQueueRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import javafx.animation.Timeline;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CheckEventQueueTask extends BackgroundTask {

    /**
     * Static, so it is shared by every instance: a run that starts while another is still
     * processing the queue returns at once.
     */
    private static final AtomicBoolean isRunning = new AtomicBoolean(false);

    private final Timeline timer;

    private final ResourceBundle resourceBundle;

    private final ApplicationService applicationService;

    private final CustomerService customerService;

    private final TeamService teamService;

    private final UserDataService userDataService;

    /**
     * Services and the system bundle are looked up once here, so ApplicationContext must be ready
     * before the task is built.
     */
    public CheckEventQueueTask(final Timeline timer) {
        super("CheckEventQueue");
        this.timer = timer;
        this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        this.applicationService = ApplicationContext.getBean(ApplicationService.class);
        this.customerService = ApplicationContext.getBean(CustomerService.class);
        this.teamService = ApplicationContext.getBean(TeamService.class);
        this.userDataService = ApplicationContext.getBean(UserDataService.class);
    }

    @Override
    protected void proceedTask() {
        log.debug("CheckEventQueueTask.proceedTask()");
        // When offline nothing is fetched, but the timer is still restarted below.
        if(applicationService.isOnline()) {
            // compareAndSet tests and claims the flag in one atomic step; a run that loses the
            // race returns here without reaching playFromStart.
            if(!isRunning.compareAndSet(false, true)) {
                return;
            }
            try {
                final List<LocalEventQueueRestModel> events = this.userDataService.checkEvents(this.result);
                final List<LocalEventQueueRestModel> processed = new ArrayList<>();
                // These counts feed showInfoDialog; deletions are not counted.
                int customersOut = 0;
                int customersIn = 0;

                // Any exception inside this loop jumps to the catch below, so processEvents is not
                // called and events already applied in this pass are not reported back.
                for(final LocalEventQueueRestModel event : events) {
                    log.debug("Found event in queue! Id: {}, eventType: {}, userId: {}, entity1Id: {}, entity2Id: {}, created: {}",
                            event.getId(), event.getEventType(), event.getUserId(),  event.getEntity1Id(),  event.getEntity2Id(),  event.getCreated());
                    // CUSTOMER_OUT: entity1Id names the customer, entity2Id the user who becomes
                    // owner, and createdBy the user shown as team lead.
                    if(event.getEventType().equals(LocalEventTypeEnum.CUSTOMER_OUT.getEventType())) {
                        final Integer entityId = event.getEntity1Id();
                        final Customer customer = getCustomerByEventTypeOut(entityId);
                        // A customer that neither lookup finds gives an empty name in the
                        // messages, and the owner change below is skipped.
                        final String customerName = customer != null ? customer.getCustomerName() : "";
                        String newOwnerName = "";
                        String teamLeadName = "";
                        // One pass over all team users fills both names; a name stays empty when
                        // no user id matches, and one user can fill both if the ids are equal.
                        for(final TeamUser teamUser : this.teamService.getAllUsers()) {
                            if(teamUser.getUserId().equals(NumericUtils.getLong(event.getEntity2Id()))) {
                                newOwnerName = teamUser.getFullName();
                                if(customer != null) {
                                    this.customerService.changeOwner(customer, teamUser);
                                }
                            }
                            if(teamUser.getUserId().equals(NumericUtils.getLong(event.getCreatedBy()))) {
                                teamLeadName = teamUser.getFullName();
                            }
                        }
                        final String infoMessageShort = MessageFormat.format(this.resourceBundle.getString("checkEventQueueTask.customer.out.short"), customerName);
                        // MessageFormat receives the customer name, new owner name and team lead
                        // name as arguments 0, 1 and 2 of the bundle pattern.
                        final String infoMessage = MessageFormat.format(this.resourceBundle.getString("checkEventQueueTask.customer.out"), customerName, newOwnerName, teamLeadName);
                        // Each event gets its own team notification group; the builder fills it,
                        // then NotificationHelper places the group in the overview pane.
                        final NotificationGroup notificationGroup = this.applicationService.createTeamNotificationGroup();
                        MainSceneController.NotificationBuilder.createNotification().withNotificationGroup(notificationGroup).withNotificationLevel(1)
                                .withNotificationText(infoMessageShort).withNotificationDetails(infoMessage);
                        NotificationHelper.insertTeamNotificationGroupToOverviewPane(notificationGroup);
                        customersOut++;
                        // The captions are cleared through PlatformHelper.run, and customer can be
                        // null here when neither lookup found it.
                        PlatformHelper.run(() -> applicationService.getMainSceneController().clearAllWorkspacePaneCaptions(customer));
                        processed.add(event);
                    } else if(event.getEventType().equals(LocalEventTypeEnum.CUSTOMER_IN.getEventType())) {
                        final ExecutionResult result = new ExecutionResult();
                        this.userDataService.loadCustomer(result, event.getEntity1Id());
                        final Customer customer = this.customerService.getCustomer(NumericUtils.getLong(event.getEntity1Id()));
                        final String customerName = customer != null ? customer.getCustomerName() : "";
                        String oldOwnerName = "";
                        String teamLeadName = "";
                        for(final TeamUser teamUser : this.teamService.getAllUsers()) {
                            if(teamUser.getUserId().equals(NumericUtils.getLong(event.getEntity2Id()))) {
                                oldOwnerName = teamUser.getFullName();
                            }
                            if(teamUser.getUserId().equals(NumericUtils.getLong(event.getCreatedBy()))) {
                                teamLeadName = teamUser.getFullName();
                            }
                        }
                        final String infoMessageShort = MessageFormat.format(this.resourceBundle.getString("checkEventQueueTask.customer.in.short"), customerName);
                        final String infoMessage = MessageFormat.format(this.resourceBundle.getString("checkEventQueueTask.customer.in"), customerName, oldOwnerName, teamLeadName);
                        final NotificationGroup notificationGroup = this.applicationService.createTeamNotificationGroup();
                        MainSceneController.NotificationBuilder.createNotification().withNotificationGroup(notificationGroup).withNotificationLevel(1)
                                .withNotificationText(infoMessageShort).withNotificationDetails(infoMessage);
                        NotificationHelper.insertTeamNotificationGroupToOverviewPane(notificationGroup);
                        customersIn++;
                        processed.add(event);
                    } else if(event.getEventType().equals(LocalEventTypeEnum.CUSTOMER_DEL.getEventType())) {
                        final Customer customer = this.customerService.getCustomer(NumericUtils.getLong(event.getEntity1Id()));
                        if(customer != null) {
                            this.userDataService.deleteCustomer(customer.getId(), true);
                            PlatformHelper.run(() -> {
                                // The predicate is true for a non-null customer whose id differs
                                // from the deleted one's; an info dialog is shown only when
                                // clearWorkspacePaneCaptions returns true.
                                final Predicate<Customer> isNotActiveCustomer = (activeCustomer) -> activeCustomer != null && !customer.getId().equals(activeCustomer.getId());
                                final boolean clearWorkspace = this.applicationService.getMainSceneController().clearWorkspacePaneCaptions(isNotActiveCustomer);
                                if(clearWorkspace) {
                                    this.applicationService.showInfoDialogLarge(this.resourceBundle.getString("checkEventQueueTask.customer.del.info"));
                                }
                            });
                        }
                        processed.add(event);
                    }
                }
                // processEvents and the dialogs run only when at least one event matched one of
                // the three types; events of other types are left out of processed.
                if(!processed.isEmpty()) {
                    this.userDataService.processEvents(this.result, processed);
                    showInfoDialog(customersOut, customersIn);
                }
            } catch(final Exception exc) {
                log.error(exc.getMessage(), exc);
            } finally {
                // Reset in finally so that an exception does not block every later run.
                isRunning.set(false);
            }
        }
        // Reached by both online and offline runs, restarting the supplied Timeline from its
        // start.
        timer.playFromStart();
    }

    /**
     * Looks the customer up by transfer id first; on null it loads the customer from the server
     * and reads it back with getCustomer using the same id. A ServiceException from loadCustomer
     * propagates to the catch in proceedTask and ends the whole pass.
     */
    private Customer getCustomerByEventTypeOut(final Integer entityId) throws ServiceException {
        Customer customer = this.customerService.getByTransferId(NumericUtils.getLong(entityId));
        if (customer == null) {
            this.userDataService.loadCustomer(new ExecutionResult(), entityId);
            customer = this.customerService.getCustomer(NumericUtils.getLong(entityId));
        }
        return customer;
    }

    /**
     * Example: with customersIn 0 and customersOut 2, only the out dialog appears, reporting 2,
     * and the overview pane opens; with 3 in and 0 out, only the in dialog appears and the pane
     * stays closed. Both checks run in one PlatformHelper.run call, with the in dialog first.
     */
    private void showInfoDialog(final int customersOut, final int customersIn) {
        PlatformHelper.run(() -> {
            if (customersIn > 0) {
                this.applicationService.showInfoDialogLarge(MessageFormat.format(this.resourceBundle.getString("checkEventQueueTask.customer.in.info"), customersIn));
            }
            if (customersOut > 0) {
                this.applicationService.showInfoDialogLarge(MessageFormat.format(this.resourceBundle.getString("checkEventQueueTask.customer.out.info"), customersOut));
                this.applicationService.getMainSceneController().openOverviewPane();
            }
        });
    }
}
