/*
 * Provides the client's shared application-level service: it owns the main stage, the main scene
 * and current tab controllers, the localized resource bundle, and an in-memory list of
 * notification groups that other code reads and mutates. Most methods build and block on JavaFX
 * dialogs, all gated by one shared flag so that only one dialog can be open through this service
 * at a time. Preference persistence is delegated to the injected preference service, with values
 * read from the UserSession singleton. The stage, main scene controller and resource bundle are
 * assigned from outside and must be set before any dialog, progress or title call, which
 * dereference them. The nested NotificationBuilder assembles Notification entities and pushes
 * their groups into the overview pane.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.ApplicationPreferenceEnum;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.PreferenceService;
import com.bralador.asq.client.ui.AsqController;
import com.bralador.asq.client.ui.AsqUiException;
import com.bralador.asq.client.ui.controller.dashboard.DashboardController;
import com.bralador.asq.client.ui.controller.liner.guide.LinerGuideController;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.ui.controller.main.OverviewController;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.client.ui.controller.team.TeamController;
import com.bralador.asq.client.ui.dialog.CustomDialog;
import com.bralador.asq.client.ui.dialog.model.DialogOption;
import com.bralador.asq.client.util.BuildInfo;
import com.bralador.asq.client.util.NotificationHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.IPing;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.CustomNotificationGroup;
import com.bralador.asq.database.entities.Notification;
import com.bralador.asq.database.entities.NotificationGroup;
import com.bralador.asq.database.entities.Publish;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.StringUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Implementation of the application service.
 */
@Service("applicationService")
public class ApplicationServiceImpl implements ApplicationService {
    /**
     * The logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationServiceImpl.class);

    /**
     * Default alert size in pixels used by most dialogs; ALERT_HEIGHT is also the per-step unit in
     * getVariableHeight and the extra height added around custom dialog content.
     */
    private static final double ALERT_HEIGHT = 250.0;
    private static final double ALERT_WIDTH = 400.0;

    /**
     * Larger alert size, used only by showInfoDialogLarge.
     */
    private static final double HUGE_ALERT_HEIGHT = 400.0;
    private static final double HUGE_ALERT_WIDTH = 800.0;

    /**
     * Message length in characters that adds one ALERT_HEIGHT step in getVariableHeight; it is a
     * double so the division there is floating point rather than integer.
     */
    private static final double MAX_LENGTH = 255.0;

    /**
     * While any dialog is open this flag will be true and other dialogs will not be shown.
     */
    private final AtomicBoolean dialogIsActive = new AtomicBoolean(false);

    /**
     * The list storing all application notifications.
     */
    private final List<NotificationGroup> notificationGroups = new ArrayList<>();

    /**
     * Used by isOnline to probe the server; its result becomes the session's online flag.
     */
    @Autowired
    private IPing pingService;

    /**
     * The preference service.
     */
    @Autowired
    private PreferenceService preferenceService;

    /**
     * The main scene controller.
     */
    private MainSceneController mainSceneController;

    /**
     * Controller of the tab currently shown; the typed getters below cast it and return null when
     * it is a different controller type.
     */
    private AsqController currentTabController;

    /**
     * The current stage.
     */
    private Stage currentStage;

    /**
     * Resource bundle.
     */
    private ResourceBundle resourceBundle;

    /**
     * Custom notification group.
     */
    private CustomNotificationGroup customNotificationGroup;

    /**
     * Needs setCurrentStage to have run first; with no stage this throws AsqUiException instead of
     * returning null, so the progress bar methods below also fail before a stage exists.
     */
    @Override
    public final Scene getScene() {
        if (currentStage != null) {
            return currentStage.getScene();
        }

        throw new AsqUiException("Null stage!");
    }

    @Override
    public final Stage getCurrentStage() {
        return currentStage;
    }

    @Override
    public final void setCurrentStage(final Stage stage) {
        this.currentStage = stage;
    }

    /**
     * Shutdown sequence: capture the team tab divider into the session before saving interface
     * preferences so the latest position is written, then stop background sync, then close the
     * Spring context and finally end both the JavaFX platform and the JVM.
     */
    @Override
    public final void performExit() {
        // getTeamController is null unless the team tab is current, so the split position is only
        // refreshed when that tab is open.
        if (getTeamController() != null) {
            UserSession.getInstance().setTeamTabSplitPos(getTeamController().getDividerPosition());
        }

        saveInterfacePreferences();
        mainSceneController.stopBackgroundSynchronization();
        // For super-user sessions the stored team sync timestamp is overwritten with null; a
        // failure here is only logged so the exit still completes.
        if (UserSession.getInstance().isSuperUserAccess()) {
            try {
                preferenceService.save(ApplicationPreferenceEnum.TEAM_SYNC_TIMESTAMP, (Timestamp) null);
            } catch (ServiceException exc) {
                LOGGER.error(exc.getMessage(), exc);
            }
        }
        ((AbstractApplicationContext) ApplicationContext.getContext()).close();
        // Platform.exit stops the FX toolkit; System.exit(0) then ends the process even if
        // non-daemon threads are still running.
        Platform.exit();
        System.exit(0);
    }

    /**
     * Loads stored preferences into the session; a RuntimeException is not rethrown but reported
     * by log, error dialog and an overview notification, and the debug dump of session values runs
     * in both cases.
     */
    @Override
    public final void loadApplicationPreferences() {
        try {
            preferenceService.loadPreferences();
            LOGGER.debug("Application preferences loaded...");
        } catch (RuntimeException ex) {

            // Prefers the cause's message because the caught exception may only wrap the real
            // failure; for example a wrapper around a database error yields the database error's
            // text.
            StringBuilder sb = new StringBuilder(100);
            sb.append("Exception while trying to load application preferences ");
            if (ex.getCause() != null) {
                sb.append(ex.getCause().getMessage());
            } else {
                sb.append(ex.getMessage());
            }

            LOGGER.error(sb.toString());
            // The full stack trace is only logged at debug level; the error level gets just the
            // one-line summary.
            LOGGER.debug(sb.toString(), ex);

            // showCommonErrorDialog reads from resourceBundle, so the bundle must be set before
            // preferences are loaded, otherwise this handler itself fails.
            showCommonErrorDialog();
            // Set a notification message
            MainSceneController.NotificationBuilder.createNotification()
                    .withNotificationGroup(createNotificationGroup())
                    .withNotificationLevel(3)
                    .withNotificationText(getDefaultErrorMessage())
                    .withNotificationDetails(sb.toString())
                    .insert();
        }
        LOGGER.debug("Measurement System: {}", UserSession.getInstance().getMeasurementSystem());
        LOGGER.debug("Length units: {}", UserSession.getInstance().getLengthUnit());
        LOGGER.debug("Weight units: {}", UserSession.getInstance().getWeightUnit());
        LOGGER.debug("Volume units: {}", UserSession.getInstance().getVolumeUnit());
        LOGGER.debug("Density units: {}", UserSession.getInstance().getDensityUnit());
        LOGGER.debug("Pieces units: {}", UserSession.getInstance().getPiecesUnit());

        LOGGER.debug("Current team user: {}", UserSession.getInstance().getTeamUser());
        LOGGER.debug("Team leader: {}", UserSession.getInstance().isTeamLeader());
        LOGGER.debug("Team synchronization is enabled: {}", UserSession.getInstance().isTeamSynchronizationEnabled());
        LOGGER.debug("Team synchronization timestamp: {}", UserSession.getInstance().getTeamSyncTimestamp());
        LOGGER.debug("Last data synchronization timestamp: {}", UserSession.getInstance().getLastSyncTimestamp());
        LOGGER.debug("Local data export timestamp: {}", UserSession.getInstance().getLocalDataExportTimestamp());
        LOGGER.debug("ASQ release version: {}", UserSession.getInstance().getAsqReleaseVersion());
        LOGGER.debug("Run data export after login: {}", UserSession.getInstance().isRunDataExport());
        LOGGER.debug("ASQ Online first run: {}", UserSession.getInstance().isOnlineFirstRun());
    }

    /**
     * Stamps the current time as the last backup; a save failure is logged and swallowed, and the
     * final debug line is written either way.
     */
    @Override
    public final void saveLastBackupTimestamp() {
        Timestamp ts = new Timestamp(System.currentTimeMillis());

        try {
            preferenceService.save(ApplicationPreferenceEnum.LAST_BACKUP_TIMESTAMP, ts);
        } catch (ServiceException ex) {

            StringBuilder sb = new StringBuilder(100);
            sb.append("Exception while trying to save last backup timestamp ");
            if (ex.getCause() != null) {
                sb.append(ex.getCause().getMessage());
            } else {
                sb.append(ex.getMessage());
            }

            LOGGER.error(sb.toString());
            LOGGER.debug(sb.toString(), ex);
        }

        LOGGER.debug("Last data backup timestamp updated: {}", ts);
    }

    /**
     * Production entry point; the false flag makes the build version and commit id be stored as
     * well.
     */
    @Override
    public final void saveSessionPreferences() throws ServiceException {
        saveSessionPreferences(false);
    }

    /**
     * Unlike the interface preferences, failures here propagate to the caller as ServiceException,
     * and a save that fails leaves the earlier ones already written. The session's team user must
     * be present, since its ids are read without a null check.
     */
    @Override
    public final void saveSessionPreferences(boolean test) throws ServiceException {
        preferenceService.save(ApplicationPreferenceEnum.CURRENT_USER_ID, UserSession.getInstance().getTeamUser().getUserId());
        preferenceService.save(ApplicationPreferenceEnum.CURRENT_TEAM_ID, UserSession.getInstance().getTeamUser().getTeamId());
        preferenceService.save(ApplicationPreferenceEnum.SYNC_ENABLED, UserSession.getInstance().isTeamSynchronizationEnabled());
        preferenceService.save(ApplicationPreferenceEnum.TEAM_LEADER, UserSession.getInstance().isTeamLeader());
        // A null timestamp cannot be saved as a value, so the stored entry is reset instead; the
        // same rule applies to the last sync timestamp below.
        if (UserSession.getInstance().getTeamSyncTimestamp() != null) {
            preferenceService.save(ApplicationPreferenceEnum.TEAM_SYNC_TIMESTAMP, UserSession.getInstance().getTeamSyncTimestamp());
        } else {
            preferenceService.reset(ApplicationPreferenceEnum.TEAM_SYNC_TIMESTAMP);
        }
        if (UserSession.getInstance().getLastSyncTimestamp() != null) {
            preferenceService.save(ApplicationPreferenceEnum.LAST_SYNC_TIMESTAMP, UserSession.getInstance().getLastSyncTimestamp());
        } else {
            preferenceService.reset(ApplicationPreferenceEnum.LAST_SYNC_TIMESTAMP);
        }

        // With test set, the build version and commit id are not written, so tests do not depend
        // on build info.
        if (!test) {
            preferenceService.save(ApplicationPreferenceEnum.ASQ_VERSION, BuildInfo.getInstance().getVersion());
            preferenceService.save(ApplicationPreferenceEnum.ASQ_SVN_REVISION, BuildInfo.getInstance().getGitCommitId());
        }
        LOGGER.debug("Session preferences saved...");
    }

    @Override
    public final void saveInterfacePreferences() {
        saveInterfacePreferences(false);
    }

    /**
     * Persists the divider positions; any ServiceException is logged and swallowed, and a failing
     * save skips the saves after it.
     */
    @Override
    public final void saveInterfacePreferences(boolean test) {
        try {
            preferenceService.save(ApplicationPreferenceEnum.TEAM_TAB_SPLIT_POS, UserSession.getInstance().getTeamTabSplitPos());
            preferenceService.save(ApplicationPreferenceEnum.DASHBOARD_TAB_SPLIT_POS, UserSession.getInstance().getDashboardTabSplitPos());
            if (!test) {
                preferenceService.save(ApplicationPreferenceEnum.ASQ_VERSION, BuildInfo.getInstance().getVersion());
                preferenceService.save(ApplicationPreferenceEnum.ASQ_SVN_REVISION, BuildInfo.getInstance().getGitCommitId());
            }
            LOGGER.debug("Interface preferences saved...");
        } catch (ServiceException ex) {
            LOGGER.error("Exception while saving preferences {}", ex.getMessage());
            LOGGER.debug(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the live backing list, not a copy, so callers share and can change the same list
     * this service appends to.
     */
    @Override
    public final List<NotificationGroup> getNotificationGroups() {
        return this.notificationGroups;
    }

    /**
     * Removes the group from the in-memory list and from the overview pane section matching its
     * team flag; removing a group that is not in the list still asks the pane to remove it.
     */
    @Override
    public final void removeNotificationGroup(NotificationGroup notificationGroup) {
        notificationGroups.remove(notificationGroup);
        if (notificationGroup.isTeamNotification()) {
            NotificationHelper.removeTeamNotificationGroupFromOverviewPane(notificationGroup);
        } else {
            NotificationHelper.removeNotificationGroupFromOverviewPane(notificationGroup);
        }
    }

    /**
     * Each call creates and registers a new non-team group; nothing prevents many groups, since
     * the list is only shrunk by removeNotificationGroup.
     */
    @Override
    public final NotificationGroup createNotificationGroup() {
        NotificationGroup notificationGroup = new NotificationGroup();
        notificationGroup.setTeamNotification(false);
        notificationGroups.add(notificationGroup);
        return notificationGroup;
    }

    /**
     * Same as createNotificationGroup but flagged as a team group, which makes removal and
     * insertion use the team section of the overview pane.
     */
    @Override
    public final NotificationGroup createTeamNotificationGroup() {
        NotificationGroup notificationGroup = new NotificationGroup();
        notificationGroup.setTeamNotification(true);
        notificationGroups.add(notificationGroup);
        return notificationGroup;
    }

    @Override
    public final MainSceneController getMainSceneController() {
        return mainSceneController;
    }

    @Override
    public final void setMainSceneController(final MainSceneController controller) {
        mainSceneController = controller;
    }

    @Override
    public final AsqController getCurrentTabController() {
        return currentTabController;
    }

    @Override
    public final void setCurrentTabController(final AsqController controller) {
        currentTabController = controller;
    }

    /**
     * Returns null whenever another tab is current, so callers must check before use.
     */
    @Override
    public final OverviewController getOverviewController() {
        AsqController controller = getCurrentTabController();
        if (controller instanceof OverviewController) {
            return (OverviewController) controller;
        }

        return null;
    }

    @Override
    public final TeamController getTeamController() {
        AsqController controller = getCurrentTabController();
        if (controller instanceof TeamController) {
            return (TeamController) controller;
        }

        return null;
    }

    /**
     * Wraps the message with the localized default error title and header.
     */
    @Override
    public final void showErrorDialog(final String message) {
        showErrorDialog(resourceBundle.getString("common.dialog.error.title"), //
                resourceBundle.getString("common.dialog.error"), message);
    }

    /**
     * getAndSet(true) both tests and claims the flag in one step; if another dialog already holds
     * it, this call shows nothing and returns at once. The flag is cleared only after showAndWait
     * returns, which blocks until the user closes the alert.
     */
    @Override
    public final void showErrorDialog(final String caption, final String headerMessage, final String message) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.initOwner(currentStage);
            alert.setTitle(caption);
            alert.setHeaderText(headerMessage);
            alert.setHeight(ALERT_HEIGHT);
            alert.setWidth(ALERT_WIDTH);
            alert.setContentText(message);
            // Customize the dialog
            Button btnOk = (Button) alert.getDialogPane().lookupButton(ButtonType.OK);
            btnOk.getStyleClass().add("button-active");
            btnOk.setText(resourceBundle.getString("common.ok.btn"));

            alert.showAndWait();
            dialogIsActive.set(false);
        }
    }

    /**
     * Each showConfirmDialog overload fills missing caption, header and button labels from the
     * bundle and passes on; all of them end in showConfirmDialogWithScroll.
     */
    @Override
    public final boolean showConfirmDialogWithCustomOK(final String message, final String okButtonText) {
        return showConfirmDialog(resourceBundle.getString("common.dialog.confirm.title"), //
                resourceBundle.getString("common.dialog.confirmAction"), message, okButtonText);
    }

    @Override
    public final boolean showConfirmDialogWithCustomButtons(final String message, final String okButtonText, final String cancelButtonText) {
        return showConfirmDialog(resourceBundle.getString("common.dialog.confirm.title"), //
                resourceBundle.getString("common.dialog.confirmAction"), message, okButtonText, cancelButtonText);
    }

    @Override
    public final boolean showConfirmDialog(final String message) {
        return showConfirmDialog(resourceBundle.getString("common.dialog.confirm.title"), //
                resourceBundle.getString("common.dialog.confirmAction"), message);
    }

    @Override
    public final boolean showConfirmDialog(final String headerMessage, final String message) {
        return showConfirmDialog(resourceBundle.getString("common.dialog.confirm.title"), //
                headerMessage, message, resourceBundle.getString("common.ok.btn"));
    }

    @Override
    public final boolean showConfirmDialog(final String caption, final String headerMessage, final String message) {
        return showConfirmDialog(caption, //
                headerMessage, message, resourceBundle.getString("common.ok.btn"));
    }

    /**
     * The cancel label always comes from the bundle here; only the five-argument overload lets
     * callers choose it.
     */
    @Override
    public final boolean showConfirmDialog(final String caption, final String headerMessage, final String message, final String okButtonText) {
        return showConfirmDialog(caption, headerMessage, message, okButtonText, resourceBundle.getString("common.cancel.btn"));
    }

    /**
     * Delegates with useScroll false, so the two paths differ only by that flag.
     */
    @Override
    public final boolean showConfirmDialog(final String caption, final String headerMessage, final String message, final String okButtonText,
            final String cancelButtonText) {

        return showConfirmDialogWithScroll(caption, headerMessage, message, okButtonText, cancelButtonText, false);
    }

    @Override
    public final boolean showConfirmDialogWithCustomOKWithScroll(final String message, final String okButtonText) {
        return showConfirmDialogWithScroll(resourceBundle.getString("common.dialog.confirm.title"), //
                resourceBundle.getString("common.dialog.confirmAction"), message, okButtonText, resourceBundle.getString("common.cancel.btn"), true);
    }

    @Override
    public final boolean showConfirmDialogWithScroll(final String message) {
        return showConfirmDialogWithScroll(resourceBundle.getString("common.dialog.confirm.title"), //
                resourceBundle.getString("common.dialog.confirmAction"), message, resourceBundle.getString("common.ok.btn"), resourceBundle.getString("common.cancel.btn"), true);
    }

    /**
     * Returns true only when the user presses OK; when another dialog holds the flag nothing is
     * shown and false is returned, so callers cannot tell "busy" from "cancelled".
     */
    @Override
    public final boolean showConfirmDialogWithScroll(final String caption, final String headerMessage, final String message, final String okButtonText,
            final String cancelButtonText, final boolean useScroll) {

        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.initOwner(currentStage);
            alert.setTitle(caption);
            alert.setHeaderText(headerMessage);
            alert.setHeight(ALERT_HEIGHT);
            alert.setWidth(ALERT_WIDTH);

            // Customize the dialog
            alert.setContentText(message);
            // A CONFIRMATION alert has OK and CANCEL button types by default, which is why both
            // lookups find a button without setting button types first.
            Button btnOk = (Button) alert.getDialogPane().lookupButton(ButtonType.OK);
            btnOk.getStyleClass().add("button-active");
            btnOk.setText(okButtonText);

            Button btnCancel = (Button) alert.getDialogPane().lookupButton(ButtonType.CANCEL);
            btnCancel.setText(cancelButtonText);

            Optional<ButtonType> result = alert.showAndWait();

            dialogIsActive.set(false);
            // The Optional's value is compared by identity with the shared ButtonType.OK constant,
            // which works because the default button types are those constants.
            return result.get() == ButtonType.OK;
        }

        dialogIsActive.set(false);
        return false;
    }

    /**
     * Show confirm dialog with variable alert height.
     *
     * @param message
     *            the necessary message to show.
     * @return true if OK button was pressed, other false.
     */
    @Override
    public final boolean showConfirmDialogVariableHeight(final @NonNull String message) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.initOwner(currentStage);
            alert.setTitle(resourceBundle.getString("common.dialog.confirm.title"));
            alert.setHeaderText(resourceBundle.getString("common.dialog.confirmAction"));
            // Height grows with the message length, see getVariableHeight.
            alert.setHeight(getVariableHeight(message.length()));
            alert.setWidth(ALERT_WIDTH);

            // Customize the dialog
            alert.setContentText(message);
            Button btnOk = (Button) alert.getDialogPane().lookupButton(ButtonType.OK);
            btnOk.getStyleClass().add("button-active");
            // Unlike the other confirmations this uses the "confirm" label for the OK button
            // rather than the "ok" label.
            btnOk.setText(resourceBundle.getString("common.confirm.btn"));

            Button btnCancel = (Button) alert.getDialogPane().lookupButton(ButtonType.CANCEL);
            btnCancel.setText(resourceBundle.getString("common.cancel.btn"));

            Optional<ButtonType> result = alert.showAndWait();

            dialogIsActive.set(false);

            // filter keeps only an OK result, so an empty Optional or any other button yields
            // false.
            return result.filter(buttonType -> buttonType == ButtonType.OK).isPresent();
        }

        dialogIsActive.set(false);
        return false;
    }

    /**
     * Calculate the necessary height of the alert dialog based on the length of the text message.
     *
     * @param lengthMsg
     *            the length of the text message.
     * @return the necessary height of the alert dialog based on the length of the text message
     */
    private double getVariableHeight(final int lengthMsg) {
        // Worked values: an empty message gives 250.0; 100 characters gives 250 × (100 / 255 + 1)
        // ≈ 348.0; 510 characters gives 250 × 3 = 750.0. The growth is linear and has no upper
        // bound.
        return ALERT_HEIGHT * ((lengthMsg / MAX_LENGTH) + 1);
    }

    @Override
    public final boolean showConfirmDialog(final List<String> messages) {
        return showConfirmDialog(resourceBundle.getString("common.dialog.confirm.title"), //
                resourceBundle.getString("common.dialog.confirmAction"), messages);
    }

    /**
     * The messages are joined into one content text, each followed by a blank line; for ["A", "B"]
     * the content is "A\n\nB\n\n", and an empty list gives empty content.
     */
    @Override
    public final boolean showConfirmDialog(final String caption, final String headerMessage, final List<String> messages) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            StringBuilder sb = new StringBuilder();
            for (String message : messages) {
                sb.append(message).append("\n").append("\n");
            }
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.initOwner(currentStage);
            alert.setTitle(caption);
            alert.setHeaderText(headerMessage);
            alert.setHeight(ALERT_HEIGHT);
            alert.setWidth(ALERT_WIDTH);
            alert.setContentText(sb.toString());

            // Customize the dialog
            Button btnOk = (Button) alert.getDialogPane().lookupButton(ButtonType.OK);
            btnOk.getStyleClass().add("button-active");
            btnOk.setText(resourceBundle.getString("common.ok.btn"));

            Button btnCancel = (Button) alert.getDialogPane().lookupButton(ButtonType.CANCEL);
            btnCancel.setText(resourceBundle.getString("common.cancel.btn"));

            Optional<ButtonType> result = alert.showAndWait();

            dialogIsActive.set(false);
            return result.get() == ButtonType.OK;
        }

        dialogIsActive.set(false);
        return false;
    }

    /**
     * Shows the options as a checkbox list; each checkbox is bound to the option's selected
     * property, so ticks are written back into the passed DialogOption objects, and callers read
     * the choices from those objects after a true result.
     */
    @Override
    public final boolean showConfirmDialogWithCheckboxes(final String caption, final String headerMessage, final List<DialogOption> dialogOptions) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.initOwner(currentStage);
            alert.setTitle(caption);
            alert.setHeaderText(headerMessage);

            ListView<DialogOption> listView = new ListView<>();
            listView.getItems().addAll(dialogOptions);

            // The converter is used for display only; the cells are never edited, so fromString is
            // never needed and returns null.
            listView.setCellFactory(CheckBoxListCell.forListView(DialogOption::getSelected, new StringConverter<DialogOption>() {

                @Override
                public String toString(final DialogOption object) {
                    return object.getText();
                }

                @Override
                public DialogOption fromString(final String string) {
                    return null;
                }
            }));

            alert.getDialogPane().setContent(listView);

            final int listCellHeight = 40;
            final int listExtraSpace = 5;

            // Define the list view style
            alert.setWidth(listView.getWidth());
            // The preferred height follows the item count through a binding, 40 pixels per option
            // plus 5; with 3 options it is 3 × 40 + 5 = 125 pixels, and it updates if the items
            // list changes.
            listView.prefHeightProperty().bind(Bindings.size(listView.getItems()).multiply(listCellHeight).add(listExtraSpace));
            listView.getStylesheets().add("/styles/bralador-dialogs.css");

            // Define the dialog customization
            Button btnOk = (Button) alert.getDialogPane().lookupButton(ButtonType.OK);
            btnOk.getStyleClass().add("button-active");
            btnOk.setText(resourceBundle.getString("common.ok.btn"));

            Button btnCancel = (Button) alert.getDialogPane().lookupButton(ButtonType.CANCEL);
            btnCancel.setText(resourceBundle.getString("common.cancel.btn"));

            Optional<ButtonType> result = alert.showAndWait();

            dialogIsActive.set(false);
            return result.get() == ButtonType.OK;
        }

        dialogIsActive.set(false);
        return false;
    }

    /**
     * Returns the chosen Integer on OK; cancelling or closing yields an empty result and therefore
     * null, and null is also returned without showing anything when another dialog is open.
     */
    @Override
    public final Integer showConfirmDialogWithChoice(final String caption, final String headerMessage, final String contentMessage, final List<Integer> choices,
            Integer defaultChoice) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {

            // defaultChoice is preselected; the choices list is the dialog's item source.
            ChoiceDialog<Integer> dialog = new ChoiceDialog<>(defaultChoice, choices);
            dialog.initOwner(currentStage);
            dialog.setTitle(caption);
            dialog.setHeaderText(headerMessage);
            dialog.setContentText(contentMessage);

            // Customize the dialog
            Button btnOk = (Button) dialog.getDialogPane().lookupButton(ButtonType.OK);
            btnOk.getStyleClass().add("button-active");
            btnOk.setText(resourceBundle.getString("common.ok.btn"));

            Button btnCancel = (Button) dialog.getDialogPane().lookupButton(ButtonType.CANCEL);
            btnCancel.setText(resourceBundle.getString("common.cancel.btn"));

            Optional<Integer> result = dialog.showAndWait();

            dialogIsActive.set(false);
            return result.orElse(null);
        }

        dialogIsActive.set(false);
        return null;
    }

    /**
     * Builds an alert around a caller-supplied pane and returns the raw result so the caller can
     * test any of its own button types; an empty Optional means nothing was chosen or the dialog
     * was not shown.
     */
    @Override
    public final Optional<ButtonType> showCustomDialog(final CustomDialog customDialog) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            Alert alert = new Alert(customDialog.getDialogType());
            alert.initOwner(currentStage);
            alert.setResizable(true);
            // The dialog pane is sized from the content's preferred size plus ALERT_HEIGHT in
            // height; for content preferred at 600 × 300 the pane asks for 600 × 550.
            alert.getDialogPane().setPrefSize(customDialog.getContentPane().getPrefWidth(), customDialog.getContentPane().getPrefHeight() + ALERT_HEIGHT);

            alert.setTitle(customDialog.getCaption());
            alert.setHeaderText(customDialog.getHeaderMessage());

            alert.getDialogPane().setContent(customDialog.getContentPane());

            // setAll replaces the alert type's default buttons, so only the custom dialog's button
            // types appear.
            alert.getButtonTypes().setAll(customDialog.getButtonTypes());

            // The default button type may not be among the installed buttons, in which case
            // lookupButton finds none and no highlight is added.
            Button defaultBtn = (Button) alert.getDialogPane().lookupButton(customDialog.getDefaultButtonType());
            if (defaultBtn != null) {
                defaultBtn.getStyleClass().add("button-active");
            }

            Optional<ButtonType> result = alert.showAndWait();

            dialogIsActive.set(false);

            return result;
        }

        dialogIsActive.set(false);
        return Optional.empty();
    }

    @Override
    public final Optional<ButtonType> showYesNoDialog(final String message) {
        return showYesNoDialog(resourceBundle.getString("common.dialog.confirm.title"), //
                resourceBundle.getString("common.dialog.confirm"), message);
    }

    @Override
    public final Optional<ButtonType> showYesNoDialog(final String caption, final String headerMessage, final String message) {
        return showYesNoDialog(caption, headerMessage, message, Alert.AlertType.WARNING);
    }

    /**
     * The YES and NO button types are new instances per call, so callers should test the result's
     * ButtonData (YES or NO) rather than compare with a shared constant. An empty result means the
     * dialog was not shown.
     */
    @Override
    public final Optional<ButtonType> showYesNoDialog(final String caption, final String headerMessage, final String message, final Alert.AlertType alertType) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            ButtonType buttonTypeYes = new ButtonType(resourceBundle.getString("common.yes.btn"), ButtonBar.ButtonData.YES);
            ButtonType buttonTypeNo = new ButtonType(resourceBundle.getString("common.no.btn"), ButtonBar.ButtonData.NO);

            Alert alert = new Alert(alertType);
            alert.initOwner(currentStage);
            alert.setTitle(caption);
            alert.setHeaderText(headerMessage);
            alert.setHeight(ALERT_HEIGHT);
            alert.setWidth(ALERT_WIDTH);
            alert.setContentText(message);
            alert.getButtonTypes().setAll(buttonTypeYes, buttonTypeNo);

            // Customize the YES button
            Button btnYes = (Button) alert.getDialogPane().lookupButton(buttonTypeYes);
            btnYes.getStyleClass().add("button-active");
            // The label was already given in the ButtonType; setting it again on the rendered
            // button keeps it identical.
            btnYes.setText(resourceBundle.getString("common.yes.btn"));

            // Customize the NO button
            Button btnNo = (Button) alert.getDialogPane().lookupButton(buttonTypeNo);
            btnNo.setText(resourceBundle.getString("common.no.btn"));

            // Return the user selection
            Optional<ButtonType> result = alert.showAndWait();

            dialogIsActive.set(false);

            return result;
        }

        dialogIsActive.set(false);
        return Optional.empty();
    }

    @Override
    public final Optional<ButtonType> showYesNoConfirmDialog(final String message) {
        return showYesNoConfirmDialog(resourceBundle.getString("common.dialog.confirm.title"), //
                resourceBundle.getString("common.dialog.confirm"), message);
    }

    /**
     * Three-way variant: the CANCEL_CLOSE data on the third button makes it the result when the
     * user closes the window, so an empty result only comes from the busy case.
     */
    @Override
    public final Optional<ButtonType> showYesNoConfirmDialog(final String caption, final String headerMessage, final String message) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            ButtonType buttonTypeYes = new ButtonType(resourceBundle.getString("common.yes.btn"), ButtonBar.ButtonData.YES);
            ButtonType buttonTypeNo = new ButtonType(resourceBundle.getString("common.no.btn"), ButtonBar.ButtonData.NO);
            ButtonType buttonTypeCancel = new ButtonType(resourceBundle.getString("common.cancel.btn"), ButtonBar.ButtonData.CANCEL_CLOSE);

            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.initOwner(currentStage);
            alert.setTitle(caption);
            alert.setHeaderText(headerMessage);
            alert.setHeight(ALERT_HEIGHT);
            alert.setWidth(ALERT_WIDTH);
            alert.setContentText(message);
            alert.getButtonTypes().setAll(buttonTypeYes, buttonTypeNo, buttonTypeCancel);

            // Customize the YES button
            Button btnYes = (Button) alert.getDialogPane().lookupButton(buttonTypeYes);
            btnYes.getStyleClass().add("button-active");
            btnYes.setText(resourceBundle.getString("common.yes.btn"));

            // Customize the NO button
            Button btnNo = (Button) alert.getDialogPane().lookupButton(buttonTypeNo);
            btnNo.setText(resourceBundle.getString("common.no.btn"));

            // Customize the CANCEL button
            Button btnCancel = (Button) alert.getDialogPane().lookupButton(buttonTypeCancel);
            btnCancel.setText(resourceBundle.getString("common.cancel.btn"));

            // Return the user selection
            Optional<ButtonType> result = alert.showAndWait();

            dialogIsActive.set(false);

            return result;
        }

        dialogIsActive.set(false);
        return Optional.empty();
    }

    /**
     * Offers download or quit; the quit button has CANCEL_CLOSE data, so closing the window is
     * reported as quit. The width is 550 rather than ALERT_WIDTH to fit the wider buttons.
     */
    @Override
    public Optional<ButtonType> showDownloadQuitDialog(final String caption, final String headerMessage, final String message) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            ButtonType buttonTypeDownload = new ButtonType(resourceBundle.getString("ReleaseInfo.button.download"), ButtonBar.ButtonData.YES);
            ButtonType buttonTypeQuit = new ButtonType(resourceBundle.getString("ReleaseInfo.button.quit"), ButtonBar.ButtonData.CANCEL_CLOSE);

            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.initOwner(currentStage);
            alert.setTitle(caption);
            alert.setHeaderText(headerMessage);
            alert.getButtonTypes().setAll(buttonTypeDownload, buttonTypeQuit);

            alert.setHeight(ALERT_HEIGHT);
            alert.setWidth(550);
            alert.setContentText(message);

            // Customize the download button
            Button btnDownload = (Button) alert.getDialogPane().lookupButton(buttonTypeDownload);
            btnDownload.getStyleClass().add("button-active");
            // Minimum widths keep longer localized labels from being truncated.
            btnDownload.setMinWidth(140);
            btnDownload.setText(resourceBundle.getString("ReleaseInfo.button.download"));

            // Customize the quit button
            Button btnQuit = (Button) alert.getDialogPane().lookupButton(buttonTypeQuit);
            btnQuit.setMinWidth(100);
            btnQuit.setText(resourceBundle.getString("ReleaseInfo.button.quit"));

            // Return the user selection
            Optional<ButtonType> result = alert.showAndWait();

            dialogIsActive.set(false);

            return result;
        }

        dialogIsActive.set(false);
        return Optional.empty();
    }

    /**
     * Same layout as showDownloadQuitDialog, with the second button labelled as cancel instead of
     * quit.
     */
    @Override
    public Optional<ButtonType> showDownloadCancelDialog(final String caption, final String headerMessage, final String message) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            ButtonType buttonTypeDownload = new ButtonType(resourceBundle.getString("ReleaseInfo.button.download"), ButtonBar.ButtonData.YES);
            ButtonType buttonTypeCancel = new ButtonType(resourceBundle.getString("ReleaseInfo.button.cancel"), ButtonBar.ButtonData.CANCEL_CLOSE);

            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.initOwner(currentStage);
            alert.setTitle(caption);
            alert.setHeaderText(headerMessage);
            alert.getButtonTypes().setAll(buttonTypeDownload, buttonTypeCancel);

            alert.setHeight(ALERT_HEIGHT);
            alert.setWidth(550);
            alert.setContentText(message);

            // Customize the download button
            Button btnDownload = (Button) alert.getDialogPane().lookupButton(buttonTypeDownload);
            btnDownload.getStyleClass().add("button-active");
            btnDownload.setMinWidth(140);
            btnDownload.setText(resourceBundle.getString("ReleaseInfo.button.download"));

            // Customize the cancel button
            Button btnCancel = (Button) alert.getDialogPane().lookupButton(buttonTypeCancel);
            btnCancel.setMinWidth(100);
            btnCancel.setText(resourceBundle.getString("ReleaseInfo.button.cancel"));

            // Return the user selection
            Optional<ButtonType> result = alert.showAndWait();

            dialogIsActive.set(false);

            return result;
        }

        dialogIsActive.set(false);
        return Optional.empty();
    }

    /**
     * Three-button backup prompt with all texts from the backupConfirmDialog keys; the returned
     * ButtonType's data (YES, NO, CANCEL_CLOSE) identifies the choice.
     */
    @Override
    public final Optional<ButtonType> showBackupConfirmDialog() {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            ButtonType buttonTypeYes = new ButtonType("backupConfirmDialog.button.yes", ButtonBar.ButtonData.YES);
            ButtonType buttonTypeNo = new ButtonType(resourceBundle.getString("backupConfirmDialog.button.no"), ButtonBar.ButtonData.NO);
            ButtonType buttonTypeCancel = new ButtonType(resourceBundle.getString("backupConfirmDialog.button.cancel"), ButtonBar.ButtonData.CANCEL_CLOSE);

            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.initOwner(currentStage);
            alert.setTitle(resourceBundle.getString("backupConfirmDialog.caption.text"));
            alert.setHeaderText(resourceBundle.getString("backupConfirmDialog.header.text"));
            alert.setHeight(ALERT_HEIGHT);
            alert.setWidth(550);
            alert.setContentText(resourceBundle.getString("backupConfirmDialog.message.text"));
            alert.getButtonTypes().setAll(buttonTypeYes, buttonTypeNo, buttonTypeCancel);

            // Customize the yes button
            Button btnYes = (Button) alert.getDialogPane().lookupButton(buttonTypeYes);
            btnYes.getStyleClass().add("button-active");
            btnYes.setMinWidth(100);
            // The button's visible text comes from this setText call, which uses the localized
            // bundle value.
            btnYes.setText(resourceBundle.getString("backupConfirmDialog.button.yes"));

            // Customize the no button
            Button btnNo = (Button) alert.getDialogPane().lookupButton(buttonTypeNo);
            btnNo.setMinWidth(100);
            btnNo.setText(resourceBundle.getString("backupConfirmDialog.button.no"));

            // Customize the cancel button
            Button btnCancel = (Button) alert.getDialogPane().lookupButton(buttonTypeCancel);
            btnCancel.setMinWidth(100);
            btnCancel.setText(resourceBundle.getString("backupConfirmDialog.button.cancel"));

            // Return the user selection
            Optional<ButtonType> result = alert.showAndWait();

            dialogIsActive.set(false);

            return result;
        }

        dialogIsActive.set(false);
        return Optional.empty();
    }

    /**
     * Passes through the list-based warning path, so the single message is shown followed by a
     * blank line, at the standard alert size.
     */
    @Override
    public void showWarningDialogLarge(final String message) {
        List<String> messages = new ArrayList<>();
        messages.add(message);
        showWarningDialog(resourceBundle.getString("common.dialog.warn.title"), //
                resourceBundle.getString("common.dialog.warn"), messages);
    }

    @Override
    public final void showWarningDialog(final String message) {
        showWarningDialog(resourceBundle.getString("common.dialog.warn.title"), //
                resourceBundle.getString("common.dialog.warn"), message);
    }

    /**
     * Warning counterpart of showErrorDialog: shows nothing when another dialog holds the flag and
     * blocks until OK or close.
     */
    @Override
    public final void showWarningDialog(final String caption, final String headerMessage, final String message) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.initOwner(currentStage);
            alert.setTitle(caption);
            alert.setHeaderText(headerMessage);
            alert.setHeight(ALERT_HEIGHT);
            alert.setWidth(ALERT_WIDTH);

            // Customize the dialog
            alert.setContentText(message);
            Button btnOk = (Button) alert.getDialogPane().lookupButton(ButtonType.OK);
            btnOk.getStyleClass().add("button-active");
            btnOk.setText(resourceBundle.getString("common.ok.btn"));

            alert.showAndWait();
            dialogIsActive.set(false);
        }
    }

    @Override
    public final void showWarningDialog(final List<String> messages) {
        showWarningDialog(resourceBundle.getString("common.dialog.warn.title"), //
                resourceBundle.getString("common.dialog.warn"), messages);
    }

    /**
     * Joins messages the same way as the list-based confirmation: each message followed by a blank
     * line.
     */
    @Override
    public final void showWarningDialog(final String caption, final String headerMessage, final List<String> messages) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            StringBuilder sb = new StringBuilder();
            for (String message : messages) {
                sb.append(message).append("\n").append("\n");
            }
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.initOwner(currentStage);
            alert.setTitle(caption);
            alert.setHeaderText(headerMessage);
            alert.setHeight(ALERT_HEIGHT);
            alert.setWidth(ALERT_WIDTH);
            alert.setContentText(sb.toString());

            // Customize the dialog
            Button btnOk = (Button) alert.getDialogPane().lookupButton(ButtonType.OK);
            btnOk.getStyleClass().add("button-active");
            btnOk.setText(resourceBundle.getString("common.ok.btn"));

            alert.showAndWait();
            dialogIsActive.set(false);
        }
    }

    @Override
    public final void showInfoDialog(final String message) {
        showInfoDialog(resourceBundle.getString("common.dialog.info.title"), //
                resourceBundle.getString("common.dialog.info"), message);
    }

    @Override
    public final void showInfoDialogWithScroll(final String message) {
        showInfoDialogWithScroll(resourceBundle.getString("common.dialog.info.title"), //
                resourceBundle.getString("common.dialog.info"), message);
    }

    /**
     * Information alert at the default size, blocking until closed and skipped while another
     * dialog is open.
     */
    @Override
    public final void showInfoDialog(final String caption, final String headerMessage, final String message) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.initOwner(currentStage);
            alert.setTitle(caption);
            alert.setHeaderText(headerMessage);
            alert.setHeight(ALERT_HEIGHT);
            alert.setWidth(ALERT_WIDTH);

            // Customize the dialog
            alert.setContentText(message);
            Button btnOk = (Button) alert.getDialogPane().lookupButton(ButtonType.OK);
            btnOk.getStyleClass().add("button-active");
            btnOk.setText(resourceBundle.getString("common.ok.btn"));

            alert.showAndWait();
            dialogIsActive.set(false);
        }
    }

    /**
     * Unlike showInfoDialog, no owner window and no header text are set here; the header keeps the
     * alert's default.
     */
    @Override
    public final void showInfoDialogWithScroll(final String caption, final String headerMessage, final String message) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle(caption);
            alert.setHeight(ALERT_HEIGHT);
            alert.setWidth(ALERT_WIDTH);

            // Customize the dialog
            alert.setContentText(message);
            Button btnOk = (Button) alert.getDialogPane().lookupButton(ButtonType.OK);
            btnOk.getStyleClass().add("button-active");
            btnOk.setText(resourceBundle.getString("common.ok.btn"));

            alert.showAndWait();
            dialogIsActive.set(false);
        }
    }

    /**
     * Same as showInfoDialog with the default info title and header, but sized 800 × 400 for
     * longer texts.
     */
    @Override
    public final void showInfoDialogLarge(final String message) {
        boolean flag = dialogIsActive.getAndSet(true);
        if (!flag) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.initOwner(currentStage);
            alert.setTitle(resourceBundle.getString("common.dialog.info.title"));
            alert.setHeaderText(resourceBundle.getString("common.dialog.info"));
            alert.setHeight(HUGE_ALERT_HEIGHT);
            alert.setWidth(HUGE_ALERT_WIDTH);

            // Customize the dialog
            alert.setContentText(message);
            Button btnOk = (Button) alert.getDialogPane().lookupButton(ButtonType.OK);
            btnOk.getStyleClass().add("button-active");
            btnOk.setText(resourceBundle.getString("common.ok.btn"));

            alert.showAndWait();
            dialogIsActive.set(false);
        }
    }

    /**
     * Shows the bundle's default error message inside the standard error dialog, under the same
     * single-dialog rule.
     */
    @Override
    public final void showCommonErrorDialog() {
        showErrorDialog(resourceBundle.getString("commonError.defaultMessage"));
    }

    @Override
    public final String getDefaultErrorMessage() {
        return resourceBundle.getString("commonError.defaultMessage");
    }

    /**
     * The wait cursor is set on the whole scene, so it stays until hideGlobalProgressBar resets it
     * to the default cursor.
     */
    @Override
    public void showGlobalProgressBar() {
        this.getScene().setCursor(Cursor.WAIT);
        mainSceneController.showGlobalProgressBar();
    }

    /**
     * taskKey is handed on unchanged to the main scene controller.
     */
    @Override
    public void showGlobalProgressBar(final String taskKey) {
        this.getScene().setCursor(Cursor.WAIT);
        mainSceneController.showGlobalProgressBar(taskKey);
    }

    @Override
    public void hideGlobalProgressBar() {
        this.getScene().setCursor(Cursor.DEFAULT);
        mainSceneController.hideGlobalProgressBar();
    }

    @Override
    public ProgressBar getGlobalProgressBar() {
        return mainSceneController.getGlobalProgressBar();
    }

    /**
     * The key is passed on as is; hideStatusMessage removes it again.
     */
    @Override
    public void showStatusMessage(final String messageKey) {
        mainSceneController.showStatusMessage(messageKey);
    }

    @Override
    public void hideStatusMessage() {
        mainSceneController.hideStatusMessage();
    }

    /**
     * Shows the team updates status only when the user is looking at team data: the team tab, or a
     * workspace whose isTeamWorkspace is true; any other tab gets no message. The check runs
     * inside PlatformHelper.run, so the current tab is read when that runnable executes, not at
     * call time.
     */
    @Override
    public void showTeamUpdates() {
        PlatformHelper.run(() -> {
            boolean showMessage = false;
            AsqController controller = getCurrentTabController();
            if (controller instanceof TeamController) {
                showMessage = true;
            } else if (controller instanceof WorkspaceController) {
                WorkspaceController workspaceController = (WorkspaceController) controller;
                showMessage = workspaceController.isTeamWorkspace();
            }
            if (showMessage) {
                showStatusMessage("team.notification.updates");
            }
        });
    }

    @Override
    public ResourceBundle getResourceBundle() {
        return this.resourceBundle;
    }

    /**
     * Every dialog method reads labels from this bundle, so it must be set before the first dialog
     * is shown.
     */
    @Override
    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    /**
     * Returns the stored last used location only when it is non-empty and names an existing
     * directory; a missing, emptied, moved or deleted folder, or a failing preference load, falls
     * back to the user's home directory.
     */
    @Override
    public final String getDefaultFolder() {
        try {
            String lastUsedLocation = preferenceService.load(ApplicationPreferenceEnum.LAST_USED_LOCATION);
            if (!StringUtils.isEmpty(lastUsedLocation)) {
                File file = new File(lastUsedLocation);
                if (file.exists() && file.isDirectory()) {
                    return lastUsedLocation;
                }
            }
        } catch (ServiceException ex) {

            StringBuilder sb = new StringBuilder(100);
            sb.append("Exception while running getDefaultFolder(): ");
            if (ex.getCause() != null) {
                sb.append(ex.getCause().getMessage());
            } else {
                sb.append(ex.getMessage());
            }

            LOGGER.error(sb.toString());
            LOGGER.debug(sb.toString(), ex);
        }

        return System.getProperty("user.home");
    }

    /**
     * Stores the value as given, with no check that it exists; getDefaultFolder applies that check
     * on read.
     */
    @Override
    public final void updateDefaultFolder(final String newValue) {
        try {
            preferenceService.save(ApplicationPreferenceEnum.LAST_USED_LOCATION, newValue);
        } catch (ServiceException ex) {

            StringBuilder sb = new StringBuilder(100);
            sb.append("Exception while trying to save application preference: ");
            if (ex.getCause() != null) {
                sb.append(ex.getCause().getMessage());
            } else {
                sb.append(ex.getMessage());
            }

            LOGGER.error(sb.toString());
            LOGGER.debug(sb.toString(), ex);
        }
    }

    @Override
    public DashboardController getDashboardController() {
        AsqController controller = getCurrentTabController();
        if (controller instanceof DashboardController) {
            return (DashboardController) controller;
        } else {
            return null;
        }

    }

    @Override
    public LinerGuideController getLinerGuideController() {
        AsqController controller = getCurrentTabController();
        if (controller instanceof LinerGuideController) {
            return (LinerGuideController) controller;
        } else {
            return null;
        }

    }

    /**
     * The export timestamp is stored only when a last sync timestamp exists; otherwise the stored
     * entry is reset, even if the export timestamp itself is set. Save failures are logged, not
     * thrown.
     */
    @Override
    public void saveLocalDataExportTimestamp() {
        Timestamp ts = UserSession.getInstance().getLocalDataExportTimestamp();

        try {
            if (UserSession.getInstance().getLastSyncTimestamp() != null) {
                preferenceService.save(ApplicationPreferenceEnum.LOCAL_DATA_EXPORT_TIMESTAMP, ts);
            } else {
                preferenceService.reset(ApplicationPreferenceEnum.LOCAL_DATA_EXPORT_TIMESTAMP);
            }
        } catch (ServiceException ex) {

            StringBuilder sb = new StringBuilder(100);
            sb.append("Exception while trying to save local data export timestamp ");
            if (ex.getCause() != null) {
                sb.append(ex.getCause().getMessage());
            } else {
                sb.append(ex.getMessage());
            }

            LOGGER.error(sb.toString());
            LOGGER.debug(sb.toString(), ex);
        }

        LOGGER.debug("Last local data export timestamp updated: {}", ts);

    }

    /**
     * Same rule as saveLocalDataExportTimestamp: the dashboard sync timestamp is kept only while a
     * last sync timestamp exists.
     */
    @Override
    public void saveLastDashboardSyncTimestamp() {
        Timestamp ts = UserSession.getInstance().getLastDashboardSyncTimestamp();
        try {
            if (UserSession.getInstance().getLastSyncTimestamp() != null) {
                preferenceService.save(ApplicationPreferenceEnum.LAST_DASHBOARD_SYNC_TIMESTAMP, ts);
            } else {
                preferenceService.reset(ApplicationPreferenceEnum.LAST_DASHBOARD_SYNC_TIMESTAMP);
            }
        } catch (ServiceException ex) {

            StringBuilder sb = new StringBuilder(100);
            sb.append("Exception while trying to save last dashboard sync timestamp ");
            if (ex.getCause() != null) {
                sb.append(ex.getCause().getMessage());
            } else {
                sb.append(ex.getMessage());
            }

            LOGGER.error(sb.toString());
            LOGGER.debug(sb.toString(), ex);
        }

        LOGGER.debug("Last dashboard sync timestamp updated: {}", ts);
    }

    @Override
    public CustomNotificationGroup getCustomNotificationGroup() {
        return customNotificationGroup;
    }

    @Override
    public void setCustomNotificationGroup(CustomNotificationGroup customNotificationGroup) {
        this.customNotificationGroup = customNotificationGroup;
    }

    /**
     * Clears the pane section and the field only when a group is present, so calling it twice is
     * harmless.
     */
    @Override
    public void removeCustomNotificationGroup() {
        if (customNotificationGroup != null) {
            NotificationHelper.removeCustomNotificationGroupFromOverviewPane();
            customNotificationGroup = null;
        }
    }

    /**
     * Replaces any current custom group without removing the old one from the overview pane; call
     * removeCustomNotificationGroup first when that matters.
     */
    @Override
    public CustomNotificationGroup createCustomNotificationGroup() {
        CustomNotificationGroup newCustomNotificationGroup = new CustomNotificationGroup();
        this.customNotificationGroup = newCustomNotificationGroup;
        return newCustomNotificationGroup;
    }

    /**
     * Pings on each call and stores the result in the session, so later checkOnline calls see it.
     * When offline it starts reconnecting unless the reconnect pane is already shown, which avoids
     * starting a second reconnect.
     */
    @Override
    public boolean isOnline() {
        boolean online = true;
        UserSession.getInstance().setOnline(pingService.pingApa());
        if (!UserSession.getInstance().isOnline()) {
            if (!getMainSceneController().isReconnectPaneVisible()) {
                getMainSceneController().startReconnecting();
            }
            online = false;
        }

        return online;
    }

    /**
     * Reads the cached session flag without pinging; when offline it shows an info dialog and
     * returns false.
     */
    @Override
    public boolean checkOnline() {
        boolean online = UserSession.getInstance().isOnline();
        if (!online) {
            showInfoDialog(resourceBundle.getString("onlineOperation.message.offline"));
        }

        return online;
    }

    /**
     * Builds the window title from the major version and user names; for super-user access the
     * format has four slots, filled with the super user's names and then the active user's names
     * in parentheses, e.g. "ASQ <major> - Ann Lee  (Bob Ray)".
     */
    @Override
    public void setApplicationTitle() {
        String titleStr = "ASQ " + BuildInfo.getInstance().getMajorVersion() + " - %s %s"
                + (UserSession.getInstance().isSuperUserAccess() ? "  (%s %s)" : "");
        User activeUser = UserSession.getInstance().getActiveUser();

        if (UserSession.getInstance().isSuperUserAccess()) {
            User superUser = UserSession.getInstance().getSuperUser();

            getMainSceneController().getStage()
                    .setTitle(String.format(titleStr, superUser.getFirstName(), superUser.getLastName(), activeUser.getFirstName(), activeUser.getLastName()));
        } else {
            getMainSceneController().getStage().setTitle(String.format(titleStr, activeUser.getFirstName(), activeUser.getLastName()));
        }
    }

    /**
     * Helper class to build notifications.
     */
    public static class NotificationBuilder {

        /**
         * The notification.
         */
        private Notification notification;

        /**
         * Create the notification builder.
         *
         * @return the notification builder.
         */
        public static NotificationBuilder createNotification() {
            // Starts with notification type 1 and active state; withNotificationType can override
            // the type afterwards.
            NotificationBuilder builder = new NotificationBuilder();

            builder.notification = Notification.createNotification();
            builder.notification.setNotificationType(1);
            builder.notification.setActive(true);

            return builder;
        }

        /**
         * Create an update notification.
         *
         * @param publish
         *            the publish.
         * @param resourceBundle
         *            the resource bundle.
         * @return the notification builder.
         */
        public static NotificationBuilder createUpdateNotification(final Publish publish, final ResourceBundle resourceBundle) {
            // Maps the publish name to a notification type and localized text: USER_INTERFACE 2,
            // BUSINESS_DATA 3, PRICE_LIST 4, BINARY_DATA 5, DEALER_PRICE_LIST 6,
            // CUSTOM_NOTIFICATIONS 7. An unknown name leaves both type and text unset, and a null
            // name makes the string switch throw NullPointerException.
            NotificationBuilder builder = new NotificationBuilder();

            builder.notification = Notification.createNotification();
            builder.notification.setActive(true);
            switch (publish.getName()) {
                case "USER_INTERFACE":
                    builder.notification.setNotificationType(2);
                    builder.notification.setNotificationText(resourceBundle.getString("OverviewUpdateNotificationPane.updatesUserInterfaceFound.text"));
                    break;
                case "BUSINESS_DATA":
                    builder.notification.setNotificationType(3);
                    builder.notification.setNotificationText(resourceBundle.getString("OverviewUpdateNotificationPane.updatesBusinessDataFound.text"));
                    break;
                case "PRICE_LIST":
                    builder.notification.setNotificationType(4);
                    builder.notification.setNotificationText(resourceBundle.getString("OverviewUpdateNotificationPane.updatesPriceListFound.text"));
                    break;
                case "DEALER_PRICE_LIST":
                    builder.notification.setNotificationType(6);
                    builder.notification.setNotificationText(resourceBundle.getString("OverviewUpdateNotificationPane.updatesDealerPriceListFound.text"));
                    break;
                case "BINARY_DATA":
                    builder.notification.setNotificationType(5);
                    builder.notification.setNotificationText(resourceBundle.getString("OverviewUpdateNotificationPane.updatesBinaryDataFound.text"));
                    break;
                case "CUSTOM_NOTIFICATIONS":
                    builder.notification.setNotificationType(7);
                    builder.notification.setNotificationText(resourceBundle.getString("OverviewUpdateNotificationPane.updatesCustomNotificationListFound.text"));
                    break;
                default:
                    break;
            }

            return builder;
        }

        /**
         * Set the notification group.
         *
         * @param notificationGroup
         *            the notification group.
         * @return the notification builder.
         */
        public NotificationBuilder withNotificationGroup(final NotificationGroup notificationGroup) {
            // Adds the notification to the passed group; insert later reads the group back from
            // the notification, so this step must come before insert.
            notificationGroup.addNotification(notification);
            return this;
        }

        /**
         * Set the notification level.
         *
         * @param level
         *            the notification level.
         * @return the notification builder.
         */
        public NotificationBuilder withNotificationLevel(final Integer level) {
            notification.setNotificationLevel(level);
            return this;
        }

        /**
         * Set the notification type.
         *
         * @param type
         *            the notification type.
         * @return the notification builder.
         */
        public NotificationBuilder withNotificationType(final Integer type) {
            notification.setNotificationType(type);
            return this;
        }

        /**
         * Set the notification text.
         *
         * @param text
         *            the notification text.
         * @return the notification builder.
         */
        public NotificationBuilder withNotificationText(final String text) {
            notification.setNotificationText(text);
            return this;
        }

        /**
         * Set the notification details.
         *
         * @param details
         *            the notification details.
         * @return the notification builder.
         */
        public NotificationBuilder withNotificationDetails(final String details) {
            notification.setNotificationDetails(details);
            return this;
        }

        /**
         * Insert the according notification in the overview pane
         */
        public void insert() {
            // Chooses the team or normal overview section from the group's team flag and inserts
            // the whole group, not just this notification.
            if (notification.getNotificationGroup().isTeamNotification()) {
                NotificationHelper.insertTeamNotificationGroupToOverviewPane(notification.getNotificationGroup());
            } else {
                NotificationHelper.insertNotificationGroupToOverviewPane(notification.getNotificationGroup());
            }
        }
    }
}
