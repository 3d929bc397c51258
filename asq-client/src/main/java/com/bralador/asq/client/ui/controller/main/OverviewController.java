/*
 * Drives the overview screen. It shows task links for reports, sync, backup, restore, switching to
 * and from super-user mode, and logout, and it keeps three notification boxes: regular, custom and
 * team. The `online` field is refreshed by `checkOnlineStatus`, and each network action reads it
 * right after a forced check. That check also enables or disables the online-only links and the
 * team pane. The services are looked up in `initialize`, so every other method depends on it
 * having run first. Slow calls run on plain threads, and UI updates go back to the FX thread
 * through `PlatformHelper.run` or a JavaFX `Task` success handler. Each notification box shows a
 * "no messages" label while it is empty, and that label is removed again by the insert methods.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.report.CustomersReport;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.AuthenticationService;
import com.bralador.asq.client.service.BackgroundService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.util.BuildInfo;
import com.bralador.asq.client.util.NotificationHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.IPing;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.CustomNotificationGroup;
import com.bralador.asq.database.entities.NotificationGroup;
import com.bralador.asq.rest.model.user.CustomerRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import lombok.extern.slf4j.Slf4j;

/**
 * The "Overview" screen controller.
 */
@Slf4j
public class OverviewController extends AbstractController {

    /**
     * The ids mark the placeholder labels added by `checkNotifications`, so the insert methods can
     * recognise them and remove them later.
     */
    private static final String NO_MESSAGES_LABEL_ID = "lblNoMessages";
    private static final String NO_TEAM_MESSAGES_LABEL_ID = "lblNoTeamMessages";
    /**
     * Used only when a forced online check pings the server. The non-forced check relies on the
     * session's stored flag.
     */
    private IPing pingService;
    /**
     * Cached result of the last `checkOnlineStatus` call. The action methods test it right after
     * calling `checkOnlineStatus(true)`.
     */
    private boolean online;

    /**
     * Set in `initialize` and null before it. Most action and notification methods call it.
     */
    private ApplicationService applicationService;
    private SyncService syncService;

    @FXML
    private VBox boxNotifications;
    @FXML
    private VBox boxCustomNotifications;

    @FXML
    private Label lblCopyright;
    @FXML
    private Label lblWelcomeText;
    @FXML
    private Label lblTasks;
    @FXML
    private Label lblNotifications;
    @FXML
    private Hyperlink hlOpenCustomers;
    @FXML
    private Hyperlink hlOpenAdmin;
    @FXML
    private Hyperlink hlBackup;
    @FXML
    private Hyperlink hlRestore;
    @FXML
    private Hyperlink hlSuperUser;
    @FXML
    private Hyperlink hlLogout;
    @FXML
    private VBox boxTeamNotifications;
    @FXML
    private Label lblTeamNotifications;

    @Override
    public void initialize(final URL url, final ResourceBundle bundle) {
        super.initialize(url, bundle);

        // Show the menu item to switch to the super user only for global, country, regional or district admins
        if (UserSession.getInstance().isSuperUserAccess()) {
            // While in super-user mode the link always stays visible, so the user can switch back
            // whatever role the active user has.
            hlSuperUser.setVisible(true);
        } else {
            hlSuperUser.setVisible(isSuperUserAccessAllowed());
        }

        // Check access for MyCustomers/BackupRestore and "Remember me"
        var user = UserSession.getInstance().getActiveUser();
        // Backup and restore are hidden for users without MyCustomers access. `checkOnlineStatus`
        // only toggles their disabled state, so they stay hidden even when online.
        if (!user.allowMyCustomers()) {
            hlBackup.setVisible(false);
            hlRestore.setVisible(false);
        }
        // Logout is offered only to remember-me users, because `logoutAction` calls forgetMe and
        // then resets remember-me.
        if (!user.isRememberMe()) {
            hlLogout.setVisible(false);
        }

        // The link text follows the current mode. `setSuperUserAccess` and the return flow in
        // `superUserAction` switch it later.
        hlSuperUser.setText(
            UserSession.getInstance().isSuperUserAccess()
                ? resourceBundle.getString("overview.task.superUser.return")
                : resourceBundle.getString("overview.task.superUser")
        );

        lblCopyright.setText(StringUtils.formatString(
            resourceBundle.getString("overview.label.copyright"),
            BuildInfo.getInstance().getCommittedYear())
        );

        // These lookups come after all the widget setup. Any handler or notification method that
        // runs before `initialize` would find these fields null.
        pingService = ApplicationContext.getBean(IPing.class);
        applicationService = ApplicationContext.getBean(ApplicationService.class);
        syncService = ApplicationContext.getBean(SyncService.class);
    }

    @FXML
    protected void generateReportAction() {
        log.debug("Customers report starts...");
        var report = new CustomersReport();
        // The report preview dialog is owned by the main scene's stage and uses a localized title.
        AsqDialogBuilder.createPreviewReportDialog(applicationService.getMainSceneController().getStage(), report)
            .withTitle(resourceBundle.getString("PreviewReportController.title.previewReport"))
            .show();
    }

    @FXML
    protected void openCustomersTabAction() {
        // Only delegates to the main scene controller, which owns the tab panes.
        applicationService.getMainSceneController().openCustomerListPane();
    }

    @FXML
    protected void openAdminTabAction() {
        applicationService.getMainSceneController().openAdminPane();
    }

    @FXML
    protected void runSyncAction() {
        // Check whether the device is online
        checkOnlineStatus(true);
        // The forced check pings the server and shows the offline error dialog itself, so nothing
        // else is needed here when offline.
        if (online) {
            // Show the progress dialog
            AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 2)
                .withTitle(resourceBundle.getString("SynchronizeProgressWindow.title"))
                .show();
        }
    }

    @FXML
    protected void backupAction() {
        // Check whether the device is online
        checkOnlineStatus(true);
        if (online) {
            // The site service is looked up on each call instead of being kept in a field.
            var siteService = ApplicationContext.getBean(SiteService.class);
            var customers = siteService.getMyActiveCustomers(true);
            var customerList = new ArrayList<CustomerRestModel>();
            // Each active customer is copied into a REST model with only id, transfer id and name.
            // Ids are converted with `NumericUtils.getInt`, and all other fields keep their
            // defaults.
            for (var customer : customers) {
                var model = new CustomerRestModel();
                model.setId(NumericUtils.getInt(customer.getId()));
                model.setTransferId(NumericUtils.getInt(customer.getTransferId()));
                model.setCustomerName(customer.getCustomerName());
                customerList.add(model);
            }
            AsqDialogBuilder.createBackupWizardDialog(applicationService.getMainSceneController().getStage(),
                FXCollections.observableArrayList(customerList)).show();
        }
    }

    @FXML
    protected void restoreAction() {
        checkOnlineStatus(true);
        if (online) {
            // The progress bar is shown on the FX thread before the worker starts. It is hidden
            // both in the UI step inside `call()` and in `finalizeTask`.
            applicationService.getMainSceneController().showGlobalProgressBar("OverviewController.restoreAction.status");

            // The task name is for identification. The two localized strings are the error title
            // and text handed to `AsqCommonTask`.
            final var task = new AsqCommonTask<Void>("Fetch backup list",
                resourceBundle.getString("OverviewController.restoreAction.error"),
                resourceBundle.getString("OverviewController.restoreAction.error.text")) {

                @Override
                protected Void call() throws Exception {
                    var userDataService = ApplicationContext.getBean(UserDataService.class);
                    var result = new ExecutionResult();
                    var backupList = new ArrayList<CustomerRestModel>();
                    try {
                        // The service reports success through `result`. A `ServiceException` is
                        // only logged, and the code still goes on to the UI step, where the wizard
                        // opens only if `result` reports success.
                        var data = userDataService.getBackups(result);
                        if (result.isSuccessful()) {
                            for (var customer : data) {
                                // Only customers with at least one backup are passed on. A
                                // customer whose backup list is empty is left out of the wizard.
                                if (!customer.getBackups().isEmpty()) {
                                    backupList.add(customer);
                                }
                            }
                        }
                    } catch (ServiceException exc) {
                        log.error(exc.getMessage(), exc);
                    }
                    // `call()` runs on the worker thread, so the progress bar and wizard changes
                    // are posted to the FX thread.
                    PlatformHelper.run(() -> {
                        applicationService.getMainSceneController().hideGlobalProgressBar();
                        if (result.isSuccessful()) {
                            AsqDialogBuilder.createRestoreWizardDialog(
                                applicationService.getMainSceneController().getStage(),
                                FXCollections.observableArrayList(backupList)).show();
                        }
                    });
                    return null;
                }

                @Override
                protected void finalizeTask() {
                    // Finishing hook of the task. It hides the progress bar again, independently
                    // of the UI step in `call()`.
                    applicationService.getMainSceneController().hideGlobalProgressBar();
                }
            };

            (new Thread(task)).start();
        }
    }

    @FXML
    protected void superUserAction() {

        // In super-user mode, the link asks for confirmation and switches back. Otherwise it opens
        // the wizard for gaining super-user access.
        if (UserSession.getInstance().isSuperUserAccess()) {

            if (applicationService.showConfirmDialog(
                resourceBundle.getString("overview.task.superUser.return.confirm"))) {

                // Stop background synchronization
                var backgroundService = ApplicationContext.getBean(BackgroundService.class);
                // Background synchronization is stopped before the full sync window opens, so the
                // two do not run at the same time.
                backgroundService.stopBackgroundSynchronization();

                // Switch back to the original user and do full sync
                AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 26)
                    .withTitle(resourceBundle.getString("SynchronizeProgressWindow.title"))
                    .withOnCloseAction(
                        e -> PlatformHelper.run(() -> {
                                // Runs only after the first sync window closes. The link text is
                                // reset first, then a second window runs the update check. The
                                // session's super-user flag is not changed in this method.
                                hlSuperUser.setText(resourceBundle.getString("overview.task.superUser"));
                                // Check for updates
                                AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 3)
                                    .withTitle(resourceBundle.getString("SynchronizeProgressWindow.title.checkUpdates"))
                                    .show();
                            }
                        )
                    )
                    .show();
            }

        } else {
            // Only the wizard is opened here. This method does not change the session or the link
            // text in this branch.
            var dialog = AsqDialogBuilder.createSuperUserAccessWizardDialog(
                applicationService.getMainSceneController().getStage());
            dialog.show();
        }
    }

    @FXML
    protected void logoutAction() {

        // Nothing happens unless the user confirms.
        if (applicationService.showConfirmDialog(resourceBundle.getString("overview.task.logout.confirm"))) {

            // Set waiting cursor for scene
            getStage().getScene().setCursor(Cursor.WAIT);

            // JavaFX runs `call()` on the new thread. It asks the server to forget this
            // installation, identified by its installation id from the session.
            final var task = new Task<ExecutionResult>() {

                @Override
                public ExecutionResult call() {
                    return syncService.forgetMe(UserSession.getInstance().getInstallation().getInstallationId());
                }
            };

            task.setOnSucceeded(
                ev -> {
                    final var result = task.getValue();
                    // On success, remember-me is reset locally and the application exits, so the
                    // wait cursor is left as it is. On failure, the cursor is restored and the
                    // server's notification details are shown.
                    if (result.isSuccessful()) {
                        var authService = new AuthenticationService();
                        authService.resetRememberMe();
                        applicationService.performExit();
                    } else {
                        // Set default cursor for scene
                        getStage().getScene().setCursor(Cursor.DEFAULT);
                        applicationService.showErrorDialog(result.getNotificationDetails());
                    }
                }
            );
            (new Thread(task)).start();
        }
    }

    /**
     * Asks for confirmation first, then opens a sync window whose mode depends on the publish type
     * name. For example, "PRICE_LIST" opens mode 6 and "DEALER_PRICE_LIST" opens mode 8. An
     * unknown type does nothing after the user confirms.
     */
    public void sync(final String publishType) {

        if (!applicationService.showConfirmDialog(resourceBundle.getString("OverviewController.confirm.sync"))) {
            return;
        }

        // String switch. Each case differs only in the mode number passed to the progress window.
        switch (publishType) {
            case "USER_INTERFACE":
                AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 4)
                    .withTitle(resourceBundle.getString("SynchronizeProgressWindow.title"))
                    .show();
                break;
            case "BUSINESS_DATA":
                AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 5)
                    .withTitle(resourceBundle.getString("SynchronizeProgressWindow.title"))
                    .show();
                break;
            case "PRICE_LIST":
                AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 6)
                    .withTitle(resourceBundle.getString("SynchronizeProgressWindow.title"))
                    .show();
                break;
            case "DEALER_PRICE_LIST":
                AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 8)
                    .withTitle(resourceBundle.getString("SynchronizeProgressWindow.title"))
                    .show();
                break;
            case "BINARY_DATA":
                AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 7)
                    .withTitle(resourceBundle.getString("SynchronizeProgressWindow.title"))
                    .show();
                break;
            case "CUSTOM_NOTIFICATIONS":
                AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 9)
                    .withTitle(resourceBundle.getString("SynchronizeProgressWindow.title"))
                    .show();
                break;
            default:
                // Do nothing
        }
    }

    /**
     * The non-forced check uses the session's stored status, without a ping or an error dialog.
     * The custom group is loaded first, and a "no messages" label added at that point is removed
     * again when regular groups are inserted.
     */
    @Override
    public void afterShow() {
        // Check whether the device is online
        checkOnlineStatus(false);
        loadCustomNotificationPane();
        loadNotificationPanes();
    }

    /**
     * With `force` false, the status is only read from the session. With `force` true, the server
     * is pinged, the result is written back to the session, and an error is shown when offline.
     * Either way the online-only links and the team pane follow the result.
     */
    private void checkOnlineStatus(final boolean force) {
        log.debug("checkOnlineStatus({})", force);
        online = UserSession.getInstance().isOnline();
        log.debug("checkOnlineStatus() Current online status = {}", online);
        if (force) {
            // Writing the ping result to the session keeps the shared status current for other
            // readers, not only this controller's field.
            UserSession.getInstance().setOnline(pingService.pingApa());
            online = UserSession.getInstance().isOnline();
            log.debug("checkOnlineStatus() New online status = {}", online);
            if (!online) {
                applicationService.showErrorDialog(resourceBundle.getString("OverviewController.error.offline"));
            }
        }
        if (online) {
            // Enable tasks
            hlBackup.setDisable(false);
            hlRestore.setDisable(false);
            hlSuperUser.setDisable(false);

            // The team pane is shown only when online and team synchronization is enabled. When
            // offline it is always hidden.
            if (UserSession.getInstance().isTeamSynchronizationEnabled()) {
                applicationService.getMainSceneController().showTeamPane();
            }

        } else {
            // Disable tasks
            hlBackup.setDisable(true);
            hlRestore.setDisable(true);
            hlSuperUser.setDisable(true);

            applicationService.getMainSceneController().hideTeamPane();

        }
    }

    public void refreshResources() {
        // Reloads the system bundle and replaces the inherited `resourceBundle`, so all later
        // lookups in this controller use the new bundle too.
        resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();

        lblCopyright.setText(StringUtils.formatString(
            resourceBundle.getString("overview.label.copyright"),
            BuildInfo.getInstance().getCommittedYear())
        );
        lblWelcomeText.setText(resourceBundle.getString("overview.label.welcome"));
        lblTasks.setText(resourceBundle.getString("overview.label.tasks"));
        lblNotifications.setText(resourceBundle.getString("overview.label.notifications"));
        hlOpenCustomers.setText(resourceBundle.getString("overview.task.proceedToCustomerSearch"));
        hlOpenAdmin.setText(resourceBundle.getString("overview.task.changeSettings"));
        hlBackup.setText(resourceBundle.getString("overview.task.backup"));
        hlRestore.setText(resourceBundle.getString("overview.task.restore"));

        lblTeamNotifications.setText(resourceBundle.getString("overview.label.teamNotifications"));
    }

    /**
     * The placeholder is removed before inserting, so `index` counts only real panes. It must lie
     * between 0 and the child count, or `add(index, …)` throws `IndexOutOfBoundsException`.
     */
    public void insertNotificationGroup(int index, NotificationGroup notificationGroup) {
        removeNoMessageLabel();

        var groupPane = new OverviewNotificationGroupPane();
        groupPane.setNotificationGroup(notificationGroup);
        boxNotifications.getChildren().add(index, groupPane);
    }

    /**
     * The placeholder is only added to an empty box, so when present it is the only child. A box
     * holding one real group is left untouched because its child's id does not match.
     */
    private void removeNoMessageLabel() {
        // If there's some label mentioning there are no notifications, then remove it
        if (boxNotifications.getChildren().size() == 1) {
            Node node = boxNotifications.getChildren().getFirst();
            if (NO_MESSAGES_LABEL_ID.equals(node.getId())) {
                boxNotifications.getChildren().remove(node);
            }
        }
    }

    /**
     * Unlike `insertNotificationGroup`, this appends at the end and does not remove a "no
     * messages" label.
     */
    public void addNotificationGroup(NotificationGroup notificationGroup) {
        var groupPane = new OverviewNotificationGroupPane();
        groupPane.setNotificationGroup(notificationGroup);
        boxNotifications.getChildren().add(groupPane);
    }

    /**
     * Removes only the first pane whose group equals the argument and skips other nodes such as
     * the placeholder label. `checkNotifications` then adds the placeholder back if the box became
     * empty.
     */
    public void removeNotificationGroup(NotificationGroup notificationGroup) {
        Iterator<Node> iterator = boxNotifications.getChildren().iterator();
        while (iterator.hasNext()) {
            Node node = iterator.next();
            if (node instanceof OverviewNotificationGroupPane) {
                var child = (OverviewNotificationGroupPane) node;
                if (child.getNotificationGroup().equals(notificationGroup)) {
                    iterator.remove();
                    break;
                }
            }
        }
        checkNotifications();
    }

    /**
     * The regular placeholder appears only when both the regular and custom boxes are empty, so a
     * shown custom group hides it. The team box is checked on its own. Because a label is added
     * only to an empty box, a box never gets two placeholders.
     */
    private void checkNotifications() {
        if (boxNotifications.getChildren().isEmpty()
            && boxCustomNotifications.getChildren().isEmpty()) {
            var lblNoMessages = new Label();
            lblNoMessages.setText(resourceBundle.getString("OverviewController.label.noMessages"));
            lblNoMessages.setId(NO_MESSAGES_LABEL_ID);
            // Insets of 5 on the top and left sides.
            VBox.setMargin(lblNoMessages, new Insets(5, 0, 0, 5));
            boxNotifications.getChildren().add(lblNoMessages);
        }
        if (boxTeamNotifications.getChildren().isEmpty()) {
            var lblNoMessages = new Label();
            lblNoMessages.setText(resourceBundle.getString("OverviewController.label.noMessages"));
            lblNoMessages.setId(NO_TEAM_MESSAGES_LABEL_ID);
            VBox.setMargin(lblNoMessages, new Insets(5, 0, 0, 5));
            boxTeamNotifications.getChildren().add(lblNoMessages);
        }
    }

    /**
     * Without a main scene controller nothing is loaded and no placeholders are added. Each group
     * is inserted at index 0, so the list order is reversed: groups [A, B] end up shown as B above
     * A. Null groups are skipped, and team groups go to the team box.
     */
    public void loadNotificationPanes() {
        if (applicationService.getMainSceneController() != null) {
            List<NotificationGroup> notificationGroups = applicationService.getNotificationGroups();
            if (notificationGroups != null) {
                for (NotificationGroup group : notificationGroups) {
                    if (group != null) {
                        if (group.isTeamNotification()) {
                            insertTeamNotificationGroup(0, group);
                        } else {
                            insertNotificationGroup(0, group);
                        }
                    }
                }
            }
            checkNotifications();
        }
    }

    // ************************************************************************************************************
    // * TEAM NOTIFICATIONS
    // ************************************************************************************************************

    public void insertTeamNotificationGroup(int index, NotificationGroup notificationGroup) {
        // If there's some label mentioning there are no team notifications, then remove it
        if (boxTeamNotifications.getChildren().size() == 1) {
            // Same rule as `removeNoMessageLabel`, applied to the team box. The placeholder can
            // only be the single child.
            Node node = boxTeamNotifications.getChildren().getFirst();
            if (NO_TEAM_MESSAGES_LABEL_ID.equals(node.getId())) {
                boxTeamNotifications.getChildren().remove(node);
            }
        }
        // After the placeholder is removed, `index` must be within the current child count of the
        // team box.
        var groupPane = new OverviewNotificationGroupPane();
        groupPane.setNotificationGroup(notificationGroup);
        boxTeamNotifications.getChildren().add(index, groupPane);
    }

    /**
     * Appends at the end and does not remove a team placeholder label.
     */
    public void addTeamNotificationGroup(NotificationGroup notificationGroup) {
        var groupPane = new OverviewNotificationGroupPane();
        groupPane.setNotificationGroup(notificationGroup);
        boxTeamNotifications.getChildren().add(groupPane);
    }

    public void removeTeamNotificationGroup(NotificationGroup notificationGroup) {
        // Removes the first team pane whose group equals the argument, then re-checks all
        // placeholders.
        Iterator<Node> iterator = boxTeamNotifications.getChildren().iterator();
        while (iterator.hasNext()) {
            Node node = iterator.next();
            if (node instanceof OverviewNotificationGroupPane) {
                var child = (OverviewNotificationGroupPane) node;
                if (child.getNotificationGroup().equals(notificationGroup)) {
                    iterator.remove();
                    break;
                }
            }
        }
        checkNotifications();
    }

    public void removeUpdateNotifications() {
        // Works on the team box and removes every update notification pane from the groups it
        // visits. A group left empty is removed as a whole.
        Iterator<Node> groupIterator = boxTeamNotifications.getChildren().iterator();
        while (groupIterator.hasNext()) {
            Node groupNode = groupIterator.next();
            if (groupNode instanceof OverviewNotificationGroupPane) {
                var childGroup = (OverviewNotificationGroupPane) groupNode;
                // Use careful removal while iterating
                childGroup.getBoxNotifications().getChildren().removeIf(node -> node instanceof OverviewUpdateNotificationPane);
                if (childGroup.getBoxNotifications().getChildren().isEmpty()) {
                    // If the children are empty, then remove the entire group
                    groupIterator.remove();
                    break;
                }
            }
        }
        checkNotifications();
    }

    public void removeUpdateNotifications(String publishName) {
        // Works on the regular box. Only update panes whose notification type equals the type
        // decoded from `publishName` are removed.
        Iterator<Node> groupIterator = boxNotifications.getChildren().iterator();
        while (groupIterator.hasNext()) {
            Node groupNode = groupIterator.next();
            if (groupNode instanceof OverviewNotificationGroupPane) {
                var childGroup = (OverviewNotificationGroupPane) groupNode;
                // Use manual Iterator to remove elements while iterating
                Iterator<Node> iterator = childGroup.getBoxNotifications().getChildren().iterator();
                while (iterator.hasNext()) {
                    Node node = iterator.next();
                    if (node instanceof OverviewUpdateNotificationPane) {
                        var notificationPane = (OverviewUpdateNotificationPane) node;
                        Integer notificationType = NotificationHelper.decodeNotificationType(publishName);
                        // `equals` is called on the pane's type. If the decoded type is null,
                        // `equals` returns false and nothing is removed.
                        if (notificationPane.getNotification().getNotificationType().equals(notificationType)) {
                            iterator.remove();
                        }
                    }
                }
                // A group emptied by these removals is dropped through the outer iterator, which
                // is the only safe way to remove it during the walk.
                if (childGroup.getBoxNotifications().getChildren().isEmpty()) {
                    // If the children are empty, then remove the entire group
                    groupIterator.remove();
                    break;
                }
            }
        }
        checkNotifications();
    }

    /**
     * The regular placeholder is removed first so that a custom group can take its place. A null
     * group, or one with no notifications, is not shown, and `checkNotifications` then restores
     * the placeholder if every box is empty.
     */
    public void loadCustomNotificationPane() {
        removeNoMessageLabel();
        if (applicationService.getMainSceneController() != null) {
            CustomNotificationGroup customNotificationGroup = applicationService.getCustomNotificationGroup();
            if (customNotificationGroup != null && !customNotificationGroup.getCustomNotifications().isEmpty()) {
                insertCustomNotificationGroup(customNotificationGroup);
            }
        }
        checkNotifications();
    }

    /**
     * Replaces rather than adds. When the box is filled only through this method it holds at most
     * one group pane, which is dropped before the new one is put in front.
     */
    public void insertCustomNotificationGroup(CustomNotificationGroup customNotificationGroup) {
        ObservableList<Node> childNodes = boxCustomNotifications.getChildren();
        if (!childNodes.isEmpty()) {
            childNodes.removeFirst();
        }

        var groupPane = new OverviewCustomNotificationGroupPane();
        groupPane.setCustomNotificationGroup(customNotificationGroup);

        boxCustomNotifications.getChildren().addFirst(groupPane);
        // Since the custom box is now non-empty, this check will not add a regular placeholder. It
        // can still add the team placeholder.
        checkNotifications();
    }

    /**
     * Removes the first custom group pane whose group equals the argument, then lets
     * `checkNotifications` restore placeholders.
     */
    public void removeCustomNotificationGroup(CustomNotificationGroup customNotificationGroup) {
        Iterator<Node> iterator = boxCustomNotifications.getChildren().iterator();
        while (iterator.hasNext()) {
            Node node = iterator.next();
            if (node instanceof OverviewCustomNotificationGroupPane) {
                var child = (OverviewCustomNotificationGroupPane) node;
                if (child.getCustomNotificationGroup().equals(customNotificationGroup)) {
                    iterator.remove();
                    break;
                }
            }
        }
        checkNotifications();
    }

    /**
     * Records the current active user as the super user, sets the session flag, and switches the
     * link text to the "return" wording.
     */
    public void setSuperUserAccess() {
        // Make the active user a super user
        UserSession.getInstance().setSuperUser(UserSession.getInstance().getActiveUser());
        UserSession.getInstance().setSuperUserAccess(true);
        hlSuperUser.setText(resourceBundle.getString("overview.task.superUser.return"));
    }

    /**
     * True if the active user holds any one of the four roles. Each check reads the active user
     * from the session again.
     */
    private boolean isSuperUserAccessAllowed() {
        return UserSession.getInstance().getActiveUser().isGlobalAdministrator()
            || UserSession.getInstance().getActiveUser().isCountryAdministrator()
            || UserSession.getInstance().getActiveUser().isDistrictManager()
            || UserSession.getInstance().getActiveUser().isRegionalManager();
    }
}
