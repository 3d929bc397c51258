/*
 * Base controller for editing a cleaning group, built around four detergent edit panes plus the
 * check panes that subclasses provide. During initialize it wires the detergent panes to the
 * read-only flag and to their detergent types, registers validation, lets the subclass build its
 * part, and starts loading alkaline, acid and sanitizer detergent lists through the database
 * executor. setGroup defers fillDetails until that executor reports completed work. Save, cancel
 * and minimize all decide what to do from isPersisted, which combines every pane's state with the
 * dataChanged flag; saving runs validation first and hands the write to the subclass's
 * updateGroup.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadDetergentsTask;
import com.bralador.asq.database.entities.Detergent;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Class holds common methods and properties for cleaning edit panes.
 */
public abstract class AbstractCleaningEditPane extends AbstractGroupEditPane
        implements CleaningGroupEditControl, WeakContainer {

    // References to the four cleaning detergent panes
    private final CleaningDetergentEditPane[] detergentPanes =
            new CleaningDetergentEditPane[CleaningDetergentTypeEnum.values().length];

    /**
     * Set by the load handler once the alkalines task succeeds, so it stays null until then; the
     * task matches both the ALKALINE and the ALKALINE_SANITIZER consumable types.
     */
    protected List<Detergent> alkalines;
    /**
     * Filled asynchronously like alkalines, from the ACID and ACID_SANITIZER consumable types.
     */
    protected List<Detergent> acids;
    /**
     * Matches SANITIZER and both combined sanitizer types, so a combined detergent also appears in
     * alkalines or acids.
     */
    protected List<Detergent> sanitizers;
    protected ConsumableService consumableService;
    /**
     * Created once on the first setGroup call and reused, so the instance that is registered is
     * the same one that later unregisters itself.
     */
    protected ChangeListener<Boolean> dataLoadedListener;
    /**
     * Cleared by refresh; while true, isPersisted reports unsaved changes even when every pane is
     * persisted.
     */
    protected boolean dataChanged;

    // FXML references
    @FXML
    protected Text txtUpdated;
    @FXML
    protected TextArea txtNotes;
    @FXML
    protected CleaningDetergentEditPane alkalineEditPane;
    @FXML
    protected CleaningDetergentEditPane secondAlkalineEditPane;
    @FXML
    protected CleaningDetergentEditPane acidEditPane;
    @FXML
    protected CleaningDetergentEditPane sanitizerEditPane;
    @FXML
    protected VBox vboxLeftColumn;
    @FXML
    protected VBox vboxRightColumn;
    @FXML
    protected GridPane mainGrid;
    @FXML
    protected GridPane checkGrid;
    @FXML
    protected CheckBox checkAll;
    @FXML
    protected ScrollPane scrollPane;
    @FXML
    protected ToggleGroup tgNotes;
    @FXML
    protected ToggleButton btnPublicNotes;
    @FXML
    protected ToggleButton btnPersonalNotes;

    // Other members
    protected String notes;

    /**
     * Set true only by the save-and-close handler, and reset to false at the end of initialize and
     * when the online check fails.
     */
    protected boolean savedAndClosedAction;

    /**
     * The scene file is handed to the superclass, which loads the layout that fills the FXML
     * fields.
     */
    public AbstractCleaningEditPane(GroupsControl parentControl, String sceneFile) {
        super(parentControl, sceneFile);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        consumableService = ApplicationContext.getBean(ConsumableService.class);
        txtNotes.setText("");
        // The text area shows only one kind of note, and notes holds the other kind. On each
        // switch the two swap: with public showing "A" and notes holding "B", selecting personal
        // stores "A" in notes and shows "B".
        weak.addChangeListener(tgNotes.selectedToggleProperty(), (observable, oldValue, newValue) -> {
            // A null selection means the selected button was clicked again. Selecting the other
            // button turns that click into a switch, and that selection fires this listener again
            // with a non-null value, so returning here keeps the swap from running twice.
            if (newValue == null) {
                if (oldValue == btnPublicNotes)
                    tgNotes.selectToggle(btnPersonalNotes);
                else if (oldValue == btnPersonalNotes)
                    tgNotes.selectToggle(btnPublicNotes);
                return;
            }
            String oldNotes = notes;
            notes = txtNotes.getText();
            txtNotes.setText(oldNotes);
        });

        txtTotal.setText("");
        imgGroupWarn.setVisible(false);

        // The array is sized from CleaningDetergentTypeEnum, while the loops below dereference
        // every slot. The enum's length and these four assignments must therefore match.
        detergentPanes[0] = alkalineEditPane;
        detergentPanes[1] = secondAlkalineEditPane;
        detergentPanes[2] = acidEditPane;
        detergentPanes[3] = sanitizerEditPane;

        for (CleaningDetergentEditPane editPane : detergentPanes) {
            // Binding ties each pane's read-only state to this form's flag for as long as the pane
            // lives.
            editPane.readOnlyProperty().bind(readOnly);
            editPane.setCleaningEditPane(this);
        }

        // Both alkaline panes use the same session caption key; acid and sanitizer each have their
        // own.
        alkalineEditPane.getTotalPane()
                .setSessionCaption(resourceBundle.getString("cipCleaningEditPane.label.totalAlkalineSessions"));
        secondAlkalineEditPane.getTotalPane()
                .setSessionCaption(resourceBundle.getString("cipCleaningEditPane.label.totalAlkalineSessions"));
        acidEditPane.getTotalPane()
                .setSessionCaption(resourceBundle.getString("cipCleaningEditPane.label.totalAcidSessions"));
        sanitizerEditPane.getTotalPane()
                .setSessionCaption(resourceBundle.getString("cipCleaningEditPane.label.totalSanitizerSessions"));

        alkalineEditPane.setDetergentType(CleaningDetergentTypeEnum.ALKALINE);
        secondAlkalineEditPane.setDetergentType(CleaningDetergentTypeEnum.SECOND_ALKALINE);
        acidEditPane.setDetergentType(CleaningDetergentTypeEnum.ACID);
        sanitizerEditPane.setDetergentType(CleaningDetergentTypeEnum.SANITIZER);

        // Notes, check-all and both note toggles are disabled whenever the form is read-only.
        txtNotes.disableProperty().bind(readOnly);
        checkAll.disableProperty().bind(readOnly);
        btnPublicNotes.disableProperty().bind(readOnly);
        btnPersonalNotes.disableProperty().bind(readOnly);

        // Validation is registered before initializePane, so subclass setup runs with the
        // validator already configured.
        validator.addCleaningGroupValidation(this, rb);
        initializePane();
        // Loading starts here, before any group is set, so the lists are requested once per pane
        // rather than once per group.
        loadAndProcessDetergents();
        savedAndClosedAction = false;
    }

    protected abstract void initializePane();

    /**
     * Sets the group and waits for the data load to complete before filling the details.
     * 
     * @param group the group to be edited
     */
    @Override
    public void setGroup(GroupModel group) {
        // Only the reference is stored now; the form is filled later by fillDetails.
        this.group = group;
        if (dataLoadedListener == null)
            dataLoadedListener = new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                    // A true value signals that the executor has finished its work. The listener
                    // unregisters itself first, so each setGroup call triggers fillDetails once,
                    // and PlatformHelper then runs fillDetails.
                    if (newValue) {
                        DatabaseExecutor.getInstance().unregisterWorkCompletedListener(dataLoadedListener);
                        PlatformHelper.run(() -> fillDetails(), true);
                    }
                }
            };
        // The listener is registered on every call, including when the group changes while the
        // pane is already open.
        DatabaseExecutor.getInstance().registerWorkCompletedListener(dataLoadedListener);
    }

    protected abstract void fillDetails();

    /**
     * Loads the alkaline, acid and sanitizer detergents into their lists.
     */
    private void loadAndProcessDetergents() {
        // The three tasks differ only in their name and their consumable type criteria; none of
        // them depends on another.
        LoadDetergentsTask loadAlkalinesTask = new LoadDetergentsTask("Alkalines");
        loadAlkalinesTask.setConsumableTypeCriteria(ConsumableTypeEnum.ALKALINE.getConsumableType(),
                ConsumableTypeEnum.ALKALINE_SANITIZER.getConsumableType());
        LoadDetergentsTask loadAcidsTask = new LoadDetergentsTask("Acids");
        loadAcidsTask.setConsumableTypeCriteria(ConsumableTypeEnum.ACID.getConsumableType(),
                ConsumableTypeEnum.ACID_SANITIZER.getConsumableType());
        LoadDetergentsTask loadSanitizersTask = new LoadDetergentsTask("Sanitizers");
        loadSanitizersTask.setConsumableTypeCriteria(ConsumableTypeEnum.SANITIZER.getConsumableType(),
                ConsumableTypeEnum.ALKALINE_SANITIZER.getConsumableType(),
                ConsumableTypeEnum.ACID_SANITIZER.getConsumableType());
        // Each handler copies its task's result into the matching field; nothing is stored for a
        // task that does not succeed.
        EventHandler<WorkerStateEvent> alkalinesLoadedHandler = new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                alkalines = loadAlkalinesTask.getValue();
            }
        };
        EventHandler<WorkerStateEvent> acidsLoadedHandler = new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                acids = loadAcidsTask.getValue();
            }
        };
        EventHandler<WorkerStateEvent> sanitizersLoadedHandler = new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                sanitizers = loadSanitizersTask.getValue();
            }
        };
        // All three tasks are submitted before the batch is run. The executor is locked around
        // executeSubmittedTasks, and setGroup listens on this same executor, which is how
        // fillDetails waits for these lists.
        DatabaseExecutor.getInstance().submitDbTask(loadAlkalinesTask, alkalinesLoadedHandler);
        DatabaseExecutor.getInstance().submitDbTask(loadAcidsTask, acidsLoadedHandler);
        DatabaseExecutor.getInstance().submitDbTask(loadSanitizersTask, sanitizersLoadedHandler);
        DatabaseExecutor.getInstance().lockExecutor();
        DatabaseExecutor.getInstance().executeSubmittedTasks();
        DatabaseExecutor.getInstance().unlockExecutor();
    }

    /**
     * Check if there are any unsaved data. If there is then ask to save. This
     * method also closes the edit control.
     * 
     * @param event the GUI event
     */
    @Override
    @FXML
    protected void handleMinimizeClick(MouseEvent event) {
        // isPersisted also updates formPersisted as a side effect.
        if (!isPersisted()) {

            // ask the user whether changes should be saved
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            Optional<ButtonType> result = applicationService.showYesNoConfirmDialog(
                    resourceBundle.getString("GroupEditPane.dialog.title.dataChanged"),
                    resourceBundle.getString("GroupEditPane.dialog.mesthead.dataChanged"),
                    resourceBundle.getString("GroupEditPane.dialog.message.dataChanged"));

            // if user chose Yes then save, then close
            if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.YES) {
                // Yes saves and passes close as the action that updateGroup runs after the save.
                // If validation fails, saveAndRun returns false, close never runs and the pane
                // stays open.
                saveAndRun(() -> close());
            }
            // the user chose no then cancel all changes, then close
            else if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.NO) {
                // No discards changes and closes through cancel. If the dialog is dismissed
                // without an answer, nothing happens and the pane stays open.
                cancel();
            }
        } else {
            // everything already saved, simply close
            close();
        }
    }

    /**
     * With the flag set, a subclass's updateGroup can tell a save-and-close apart from a plain
     * save.
     */
    @FXML
    protected void handleBtnSaveAndCloseAction() {
        // The flag is set before saving, so it is already true while the save runs. A save skipped
        // offline resets it.
        savedAndClosedAction = true;
        handleBtnSaveAction();
    }

    /**
     * Action handler for the "Save" button. This action first tests the connection.
     * If everything is ok then save.
     */
    @FXML
    protected void handleBtnSaveAction() {
        // Nothing is saved while offline; only the save-and-close flag is cleared.
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        if (applicationService.checkOnline())
            save();
        else
            savedAndClosedAction = false;
    }

    /**
     * The boolean result of saveAndRun is ignored, so a save that fails validation happens
     * silently here.
     */
    public void save() {
        saveAndRun(null);
    }

    /**
     * Checks the edit panes, the check panes and the validator.
     */
    @Override
    public boolean isInputValid() {
        // Each pane's isInputValid is called before the && is evaluated, so every pane validates
        // and shows its own errors even after an earlier one has failed.
        boolean panesFilledCorrectly = true;
        for (CleaningDetergentEditPane editPane : detergentPanes) {
            boolean isInputValid = editPane.isInputValid();
            panesFilledCorrectly = panesFilledCorrectly && isInputValid;
        }
        // getCheckPanes may contain null entries; those are skipped.
        for (CleaningCheckControl checkPane : getCheckPanes()) {
            if (checkPane != null) {
                boolean isInputValid = checkPane.isInputValid();
                panesFilledCorrectly = panesFilledCorrectly && isInputValid;
            }
        }
        // Because of the short-circuit &&, validator.validate() is not called when any pane is
        // invalid.
        formValid.set(panesFilledCorrectly && validator.validate());
        return formValid.get();
    }

    /**
     * Saves the group and executes the task action.
     * 
     * @param action the task action to be executed once dosages are saved
     * @return true if successful
     */
    public boolean saveAndRun(Runnable action) {
        // Warnings are shown but do not stop the save; only failed validation does.
        if (isInputValid()) {
            List<String> warnings = validator.getWarnings();
            if (!warnings.isEmpty()) {
                ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
                applicationService.showWarningDialog(warnings);
            }
            // A negative progress value makes the JavaFX indicator indeterminate.
            progressIndicator.setProgress(-1);
            progressIndicator.setVisible(true);
            disableButtons();
            // The base detergent models are updated as soon as updateGroup returns, whether or not
            // its save has completed.
            updateGroup(action);
            for (CleaningDetergentEditPane editPane : detergentPanes)
                editPane.updateBaseDetergentModel();
            return true;
        } else
            return false;
    }

    /**
     * Updates the group from edit panes and saves it to the database. Once saved
     * notifies the parent list and calls the action method if set.
     * 
     * @param action optional Runnable executed once the save is completed
     */
    protected abstract void updateGroup(Runnable action);

    /**
     * Cancels all changes and shuts down the edit pane.
     * 
     * @param event the event if any
     */
    @FXML
    protected void handleBtnCancelAction(ActionEvent event) {
        // With unsaved changes, cancelling needs confirmation; if it is refused, the pane stays
        // open.
        if (!isPersisted()) {
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            if (applicationService.showConfirmDialog(resourceBundle.getString("common.dialog.confirm.title"),
                    resourceBundle.getString("GroupEditPane.dialog.mesthead.dataChanged"),
                    resourceBundle.getString("GroupEditPane.dialog.warning.discardChanges"))) {
                cancel();
            }
        } else
            closeActiveGroupEditControl();
    }

    /**
     * Closes the active group edit control.
     */
    protected void closeActiveGroupEditControl() {
        // Used when there is nothing to discard: it closes and fires ON_CANCEL_ACTION without
        // calling parentControl.cancel.
        parentControl.getActiveGroupEditControl().close();
        Event.fireEvent(this, new Event(ON_CANCEL_ACTION));
    }

    @Override
    public void cancel() {
        // The parent is told to cancel before the active edit control closes and the cancel event
        // is fired.
        parentControl.cancel();
        parentControl.getActiveGroupEditControl().close();
        Event.fireEvent(this, new Event(ON_CANCEL_ACTION));
    }

    @Override
    public final void disposeReferences() {
        // Releases the listeners registered through weak, including the notes toggle listener.
        weak.dispose();
    }

    /**
     * Refresh the display.
     */
    @Override
    public final void refresh() {
        // Clearing dataChanged here means the form counts as persisted again, as far as this flag
        // goes, after every refresh.
        dataChanged = false;
        if (group.getUpdated() != null)
            txtUpdated.setText(resourceBundle.getString("cipCleaningEditPane.label.updated") + " "
                    + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        else
            txtUpdated.setText("");
        // A null sum shows an empty total rather than a zero amount.
        if (group.getTotalSum(false) != null)
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        else
            txtTotal.setText("");
        refreshEditPanes();
    }

    /**
     * Totals are generated before the panes refresh, so each pane reads the new totals.
     */
    protected void refreshEditPanes() {
        generateTotals();
        for (CleaningDetergentEditPane editPane : detergentPanes) {
            editPane.refresh();
        }
    }

    @Override
    public final BigDecimal getDefaultDosageForDetergent(CleaningDetergentTypeEnum detergentType) {
        // A null type throws NullPointerException at the switch itself; the IllegalStateException
        // below is thrown only for an enum value not listed here.
        switch (detergentType) {
        case ALKALINE:
            return alkalineEditPane.getDefaultDosageForDetergent();
        case SECOND_ALKALINE:
            return secondAlkalineEditPane.getDefaultDosageForDetergent();
        case ACID:
            return acidEditPane.getDefaultDosageForDetergent();
        case SANITIZER:
            return sanitizerEditPane.getDefaultDosageForDetergent();
        }
        throw new IllegalStateException("Invalid Cleaning Detergent type!");
    }

    /**
     * @param detergentType the particular detergent type for which the detergent
     *                      pane is required
     * @return the edit pane for the detergent type
     */
    public final CleaningDetergentEditPane getEditPane(CleaningDetergentTypeEnum detergentType) {
        // Covers the same four types as getDefaultDosageForDetergent and fails the same way for a
        // value not listed.
        switch (detergentType) {
        case ALKALINE:
            return alkalineEditPane;
        case SECOND_ALKALINE:
            return secondAlkalineEditPane;
        case ACID:
            return acidEditPane;
        case SANITIZER:
            return sanitizerEditPane;
        }
        throw new IllegalStateException("Invalid Cleaning Detergent type!");
    }

    protected abstract void checkAll();

    /**
     * Handles a click on the check-all box.
     * 
     * @param event the event if any
     */
    @FXML
    protected void handleAllClick(ActionEvent event) {
        // The check-all behaviour is supplied by the subclass.
        checkAll();
    }

    protected abstract Collection<CleaningCheckControl> getCheckPanes();

    /**
     * Checks if all pane are persisted.
     */
    @Override
    public final boolean isPersisted() {
        // A read-only form always counts as persisted, so closing it never asks to save.
        if (!readOnly.getValue()) {
            boolean isPersisted = true;
            for (CleaningDetergentEditPane editPane : detergentPanes) {
                // The first unsaved detergent pane ends the scan, and the check panes are queried
                // only when every detergent pane is persisted.
                if (editPane != null && !editPane.isPersisted()) {
                    isPersisted = false;
                    break;
                }
            }
            if (isPersisted) {
                for (CleaningCheckControl checkPane : getCheckPanes()) {
                    if (checkPane != null && !checkPane.isPersisted()) {
                        isPersisted = false;
                        break;
                    }
                }
            }
            formPersisted.set(isPersisted && !dataChanged);
        } else
            formPersisted.set(true);
        return formPersisted.getValue();
    }

    /**
     * Applies the same value to the given row in every non-null check pane.
     */
    protected void checkRow(int row, boolean value) {
        for (CleaningCheckControl checkPane : getCheckPanes()) {
            if (checkPane != null)
                checkPane.checkRow(row, value);
        }
    }

    @Override
    public final CleaningDetergentEditPane[] getDetergentPanes() {
        // The internal array itself is returned, so a caller that changes a slot changes what the
        // loops in this class iterate.
        return detergentPanes;
    }

    @Override
    public final CleaningDetergentEditPane getAlkalineEditPane() {
        return alkalineEditPane;
    }

    @Override
    public CleaningDetergentEditPane getSecondAlkalineEditPane() {
        return secondAlkalineEditPane;
    }
}
