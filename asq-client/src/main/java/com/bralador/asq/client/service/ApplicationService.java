/*
 * Declares the application-wide contract for the current stage and scene, the main and tab
 * controllers, preferences and timestamps, notification groups, dialogs, the global progress bar
 * and status line, and the online state. Callers reach the window, the controllers and user
 * prompts through this single interface. Many dialog methods are overloads that differ only in
 * which texts the caller supplies.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ui.AsqController;
import com.bralador.asq.client.ui.controller.dashboard.DashboardController;
import com.bralador.asq.client.ui.controller.liner.guide.LinerGuideController;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.ui.controller.main.OverviewController;
import com.bralador.asq.client.ui.controller.team.TeamController;
import com.bralador.asq.client.ui.dialog.CustomDialog;
import com.bralador.asq.client.ui.dialog.model.DialogOption;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.CustomNotificationGroup;
import com.bralador.asq.database.entities.NotificationGroup;

import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressBar;
import javafx.stage.Stage;

/**
 * The application-wide service for stage, controllers, dialogs and preferences
 */
public interface ApplicationService {

    Scene getScene();

    Stage getCurrentStage();

    /**
     * Pairs with getCurrentStage; the stage passed here is what getCurrentStage returns.
     */
    void setCurrentStage(Stage currentStage);

    void performExit();

    void loadApplicationPreferences();

    void saveLastBackupTimestamp();

    /**
     * Unlike the interface-preference savers, both session-preference variants declare
     * ServiceException, so callers must handle a failure to save session preferences.
     */
    void saveSessionPreferences() throws ServiceException;

    /**
     * The afterLogin flag distinguishes saving done right after login from other saves, and the
     * no-argument form leaves that choice to the implementation.
     */
    void saveSessionPreferences(boolean afterLogin) throws ServiceException;

    void saveInterfacePreferences();

    void saveInterfacePreferences(boolean afterLogin);

    MainSceneController getMainSceneController();

    void setMainSceneController(MainSceneController mainSceneController);

    OverviewController getOverviewController();

    TeamController getTeamController();

    DashboardController getDashboardController();

    LinerGuideController getLinerGuideController();

    AsqController getCurrentTabController();

    /**
     * Pairs with getCurrentTabController.
     */
    void setCurrentTabController(AsqController currentTabController);

    List<NotificationGroup> getNotificationGroups();

    /**
     * Notification groups are created and removed through these methods, and getNotificationGroups
     * returns them as a list.
     */
    void removeNotificationGroup(NotificationGroup group);

    NotificationGroup createNotificationGroup();

    NotificationGroup createTeamNotificationGroup();

    void showErrorDialog(String content);

    void showErrorDialog(String message, String content, String resolutionNote);

    /**
     * Confirm-style dialogs return a boolean for the user's answer, and the overloads below only
     * add a title, a header, button texts, a scrolling body or a list of content lines.
     */
    boolean showConfirmDialogWithCustomOK(String message, String header);

    boolean showConfirmDialogWithCustomButtons(String contentText, String okText, String cancelText);

    boolean showConfirmDialog(String message);

    boolean showConfirmDialog(String message, String header);

    boolean showConfirmDialog(String dialogTitle, String message, String header);

    boolean showConfirmDialog(String dialogTitle, String header, String message, String okText);

    boolean showConfirmDialog(String dialogTitle, String header, String message, String okText, String cancelText);

    boolean showConfirmDialogWithCustomOKWithScroll(String message, String header);

    boolean showConfirmDialogWithScroll(String message);

    /**
     * The withCancel flag decides whether this scrolling confirm dialog offers a cancel button
     * alongside the given OK and cancel texts.
     */
    boolean showConfirmDialogWithScroll(
            String dialogTitle,
            String message,
            String header,
            String okText,
            String cancelText,
            boolean withCancel);

    boolean showConfirmDialog(List<String> content);

    boolean showConfirmDialog(String dialogTitle, String message, List<String> content);

    /**
     * Shows a confirm dialog with one checkbox per DialogOption and returns the boolean result.
     */
    boolean showConfirmDialogWithCheckboxes(String dialogTitle, String message, List<DialogOption> options);

    /**
     * Returns an Integer picked from the given choices, and the caller supplies defaultValue as
     * the preselected entry.
     */
    Integer showConfirmDialogWithChoice(String title, String message, String summary, List<Integer> choices, Integer defaultValue);

    /**
     * Yes/no, download and custom dialogs return Optional<ButtonType> so the caller can inspect
     * which button closed them or whether none did.
     */
    Optional<ButtonType> showBackupConfirmDialog();

    void showWarningDialogLarge(String message);

    void showWarningDialog(String message);

    void showWarningDialog(String title, String header, String text);

    void showWarningDialog(List<String> content);

    void showWarningDialog(String title, String header, List<String> content);

    void showInfoDialog(String content);

    void showInfoDialogWithScroll(String message);

    void showInfoDialog(String title, String header, String content);

    void showInfoDialogWithScroll(String title, String header, String message);

    void showInfoDialogLarge(String content);

    void showCommonErrorDialog();

    Optional<ButtonType> showYesNoDialog(String headerText);

    Optional<ButtonType> showYesNoDialog(String title, String headerText, String text);

    /**
     * The AlertType parameter lets the caller choose the alert's kind for a yes/no dialog.
     */
    Optional<ButtonType> showYesNoDialog(String title, String headerText, String text, Alert.AlertType type);

    Optional<ButtonType> showYesNoConfirmDialog(String headerText);

    Optional<ButtonType> showYesNoConfirmDialog(String title, String headerText, String text);

    Optional<ButtonType> showDownloadQuitDialog(String title, String headerText, String text);

    Optional<ButtonType> showDownloadCancelDialog(String title, String headerText, String text);

    Optional<ButtonType> showCustomDialog(CustomDialog dialog);

    String getDefaultErrorMessage();

    /**
     * The progress-bar methods show and hide one global bar, and getGlobalProgressBar exposes that
     * bar itself.
     */
    void showGlobalProgressBar();

    void showGlobalProgressBar(String message);

    void hideGlobalProgressBar();

    ProgressBar getGlobalProgressBar();

    void showStatusMessage(String message);

    void hideStatusMessage();

    void showTeamUpdates();

    ResourceBundle getResourceBundle();

    void setResourceBundle(ResourceBundle resourceBundle);

    String getDefaultFolder();

    void updateDefaultFolder(String defaultFolder);

    void saveLocalDataExportTimestamp();

    void saveLastDashboardSyncTimestamp();

    /**
     * The custom notification group is a single value with get, set, remove and create, unlike the
     * list of regular notification groups.
     */
    CustomNotificationGroup getCustomNotificationGroup();

    void setCustomNotificationGroup(CustomNotificationGroup customNotificationGroup);

    void removeCustomNotificationGroup();

    CustomNotificationGroup createCustomNotificationGroup();

    /**
     * Offers two separate online checks: isOnline and checkOnline.
     */
    boolean isOnline();

    boolean checkOnline();

    void setApplicationTitle();

    boolean showConfirmDialogVariableHeight(String title);

}
