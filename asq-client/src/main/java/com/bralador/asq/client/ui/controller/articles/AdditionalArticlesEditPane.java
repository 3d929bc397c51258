/*
 * Edits an additional-articles group: it builds child edit panes into a container, manages the
 * group's two notes fields, and saves the quotation in the background. Validation, unsaved-change
 * checks and refreshes are passed on to the child panes that implement Validatable, Editable or
 * Refreshable. The notes text area shows one of the two notes while the other is held in a field,
 * and the two are swapped when the toggle changes. A save runs in a fixed order: saveAndRun shows
 * progress and disables buttons, updateGroup copies the timestamp and notes onto the group, and a
 * background task saves the quotation. When it finishes, the task refreshes this and related panes
 * and runs the optional follow-up action.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.Editable;
import com.bralador.asq.client.ui.Refreshable;
import com.bralador.asq.client.ui.Validatable;
import com.bralador.asq.client.ui.controller.AbstractGroupEditPane;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.utils.CollectionUtils;

import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AdditionalArticlesEditPane extends AbstractGroupEditPane {

    /**
     * The default validation message.
     */
    private final String defaultValidationMessage = this.getClass().getSimpleName() + ".error.inputInvalid";

    /**
     * Text for {@code txtUpdated}.
     */
    @FXML
    protected Text txtUpdated;

    /**
     * Container for child panes.
     */
    @FXML
    protected VBox container;

    /**
     * Notes text box.
     */
    @FXML
    protected TextArea txtNotes;

    /**
     * Toggle group for public and personal notes.
     */
    @FXML
    protected ToggleGroup tgNotes;

    /**
     * Toggle button for public notes.
     */
    @FXML
    protected ToggleButton btnPublicNotes;

    /**
     * Toggle button for personal notes.
     */
    @FXML
    protected ToggleButton btnPersonalNotes;

    /**
     * The notes that are not currently shown in the text box. Swapped with the text box content when the toggle changes.
     */
    protected String notes;

    /**
     * Set to {@code true} when the save-and-close button is pressed.
     */
    protected boolean savedAndClosedAction;

    /**
     * Constructor.
     *
     * @param parentControl the parent.
     */
    public AdditionalArticlesEditPane(GroupsControl parentControl) {
        super(parentControl, "fxml/articles/additionalArticlesEditPane.fxml");
        // Loads the FXML path handed to the superclass; the @FXML fields used by every other
        // method are only populated once this has run.
        loadFxml();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        txtTotal.setText("");
        txtNotes.setText("");
        txtUpdated.setText("");

        // Clicking the already selected toggle deselects it and the listener sees null, so it
        // selects the other button instead. That second change fires the listener again with a
        // real toggle, and that call does the swap. For example, with public "A" shown and
        // personal "B" held, a switch leaves notes = "A" and shows "B".
        weak.addChangeListener(tgNotes.selectedToggleProperty(), (observable, oldValue, newValue) -> {
            if (newValue == null) {
                /* Force one of the toggles to be selected. */
                if (oldValue == btnPublicNotes) {
                    tgNotes.selectToggle(btnPersonalNotes);
                } else if (oldValue == btnPersonalNotes) {
                    tgNotes.selectToggle(btnPublicNotes);
                }
                // The null event is not a real switch, and the nested selectToggle call has
                // already done the swap, so swapping here as well would put the texts back.
                return;
            }
            /* Swap notes */
            String oldNotes = notes;
            notes = txtNotes.getText();
            txtNotes.setText(oldNotes);
        });

        // Binding rather than setting once makes the notes controls follow later changes to
        // readOnly.
        txtNotes.disableProperty().bind(readOnly);
        btnPublicNotes.disableProperty().bind(readOnly);
        btnPersonalNotes.disableProperty().bind(readOnly);

        // The flag starts cleared so that only an explicit save-and-close click closes the pane
        // after saving.
        savedAndClosedAction = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setGroup(GroupModel group) {
        this.group = group;
        txtGroupName.setText(group.getName());

        // Builds the child panes and fills notes, timestamp and total from the newly set group.
        fillDetails();
    }

    /**
     * Get a list of error messages from validatable child panes.
     */
    @Override
    public List<String> getErrorMessages() {
        List<String> result = new ArrayList<>();
        for (Node node : container.getChildren()) {
            // Child nodes that do not implement Validatable, such as the separator, are skipped,
            // and a null message list contributes nothing.
            if (node instanceof Validatable && ((Validatable)node).getErrorMessages() != null) {
                result.addAll(((Validatable)node).getErrorMessages());
            }
        }
        return result;
    }

    /**
     * Check if input is valid in validatable child panes.
     */
    @Override
    public boolean isInputValid() {
        // Stops at the first invalid child; an empty container or one with no Validatable children
        // counts as valid.
        for (Node node : container.getChildren()) {
            if (node instanceof Validatable && !((Validatable)node).isInputValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if input is persisted in editable child panes.
     */
    @Override
    public boolean isPersisted() {
        // A read-only pane always reports persisted, so the close and cancel paths never show the
        // unsaved-changes dialog for it.
        if (readOnly.getValue()) {
            return true;
        }

        for (Node node : container.getChildren()) {
            if (node instanceof Editable && !((Editable)node).isPersisted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Refresh all refreshable child panes after the quotation has been updated.
     */
    @Override
    public void refresh() {
        // Re-reads the total and timestamp from the group, which updateGroup has just changed,
        // using the same formatting as fillDetails.
        if (group.getTotalSum(false) != null) {
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            txtTotal.setText("");
        }

        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("additionalArticlesEditPane.label.updated")
                    + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        } else {
            txtUpdated.setText("");
        }

        for (Node node : container.getChildren()) {
            if (node instanceof Refreshable) {
                ((Refreshable)node).refresh();
            }
        }
    }

    /**
     * Cancel the current editing.
     */
    @Override
    public void cancel() {
        // The parent cancels first, then the edit control is closed and ON_CANCEL_ACTION is fired.
        parentControl.cancel();

        closeActiveGroupEditControl();
    }

    /**
     * Close the active group edit control.
     */
    protected void closeActiveGroupEditControl() {
        parentControl.getActiveGroupEditControl().close();

        // This event is fired with the pane as target, so handlers registered on the pane hear of
        // every close, including the one after save-and-close.
        Event.fireEvent(this, new Event(ON_CANCEL_ACTION));
    }

    /**
     * Save the current editing, then run the action.
     *
     * @param action the action.
     * @return always {@code true}; saving runs asynchronously.
     */
    public boolean saveAndRun(Runnable action) {
        // A progress of -1 puts the JavaFX ProgressIndicator into indeterminate mode, because the
        // save gives no percentage.
        progressIndicator.setProgress(-1);
        progressIndicator.setVisible(true);

        disableButtons();

        // Returns as soon as the save thread has started; the action only runs later, from the
        // task's success callback.
        updateGroup(action);

        return true;
    }

    /**
     * Save the current editing.
     */
    public void save() {
        saveAndRun(null);
    }

    @Override
    public double getWorkspaceHeight() {
        // Height is fixed for this group, which is why the setter below rejects changes.
        return 662;
    }

    @Override
    public void setWorkspaceHeight(Double newHeight) {
        throw new UnsupportedOperationException("Not supported for this group.");
    }

    /**
     * Asks the user what to do with changed input before closing. On yes the input is saved and the pane closed,
     * on no the editing is cancelled.
     */
    private void handleCancelEvent() {
        // With unsaved input the user is asked: yes validates and saves, then closes; no cancels.
        // Dismissing the dialog, or any other answer, leaves the pane open.
        if (!isPersisted()) {
            final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            Optional<ButtonType> result = applicationService.showYesNoConfirmDialog(
                    resourceBundle.getString("GroupEditPane.dialog.title.dataChanged"),
                    resourceBundle.getString("GroupEditPane.dialog.mesthead.dataChanged"),
                    resourceBundle.getString("GroupEditPane.dialog.message.dataChanged"));
            if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.YES) {
                // If validation fails, the message is shown and nothing is saved or closed.
                if (validateInput()) {
                    /* only proceed with closing if saving succeeds */
                    saveAndRun(() -> close());
                }
            } else if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.NO) {
                cancel();
            }
        } else {
            close();
        }
    }

    /**
     * Shows or hides the validation message and returns the same verdict as isInputValid. Each
     * error message is used as a resource key. When none are reported, the fallback key is built
     * from the class name, here "AdditionalArticlesEditPane.error.inputInvalid".
     */
    public boolean validateInput() {
        boolean result = true;
        if (isInputValid()) {
            hideValidationMessage();
        } else {
            result = false;
            List<String> errorMessageList = getErrorMessages();
            // This branch covers children that are invalid but report no messages.
            if (CollectionUtils.isEmpty(errorMessageList)) {
                showValidationMessage(resourceBundle.getString(defaultValidationMessage));
            } else {
                /* only the first error is shown */
                showValidationMessage(resourceBundle.getString(errorMessageList.get(0)));
            }
        }

        return result;
    }

    /*------------------------FXML button handlers---------------------------------*/

    /**
     * {@inheritDoc}
     */
    @Override
    @FXML
    protected void handleMinimizeClick(MouseEvent event) {
        // Minimizing goes through the same unsaved-changes dialog as closing.
        handleCancelEvent();
    }

    /**
     * Handle the save button.
     *
     * @param event the event.
     */
    @FXML
    protected void handleBtnSaveAction(ActionEvent event) {
        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // checkOnline is only asked once validation has passed, because && stops at the first
        // false value.
        if (validateInput() && applicationService.checkOnline()) {
            save();
        } else {
            // Clearing the flag on a failed attempt stops a later plain save from closing the
            // pane.
            savedAndClosedAction = false;
        }
    }

    /**
     * Handle the cancel button.
     *
     * @param event the event.
     */
    @FXML
    protected void handleBtnCancelAction(ActionEvent event) {
        // Unlike closing, cancelling with unsaved data only proceeds on confirmation, and then
        // calls parentControl.cancel. Persisted data just closes the control.
        if (!isPersisted()) {
            final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            if (applicationService.showConfirmDialog(resourceBundle.getString("common.dialog.confirm.title"),
                    resourceBundle.getString("GroupEditPane.dialog.mesthead.dataChanged"),
                    resourceBundle.getString("GroupEditPane.dialog.warning.discardChanges"))) {
                cancel();
            }
        } else {
            closeActiveGroupEditControl();
        }
    }

    /**
     * Handle the save-and-close button.
     *
     * @param event the event.
     */
    @FXML
    protected void handleBtnSaveAndCloseAction(ActionEvent event) {
        // Set before delegating, because finalizeTask reads this flag once the asynchronous save
        // has ended.
        savedAndClosedAction = true;
        handleBtnSaveAction(event);
    }

    /**
     * Update the pane with details of the group.
     */
    protected void fillDetails() {
        final QuotationModel quotation = group.getQuotation();

        // The parts pane is always added; read-only is passed as its current value, not bound.
        final PartsEditPane partsEdit = new PartsEditPane();
        partsEdit.setReadOnly(readOnly.getValue());
        partsEdit.setQuotation(quotation);

        container.getChildren().add(partsEdit);

        // Only the Milking and Cooling instance names add a separator and a consumables pane; any
        // other system shows parts alone.
        if ("System Milking".equals(group.getQuotation().getSystemInstanceName())
                || "System Cooling".equals(group.getQuotation().getSystemInstanceName())) {
            Separator separator = new Separator();
            // Indents the separator by 10 pixels on the left only.
            VBox.setMargin(separator, new Insets(0, 0, 0, 10));
            container.getChildren().add(separator);

            final ConsumablesEditPane consumablesEdit = new ConsumablesEditPane();
            consumablesEdit.setReadOnly(readOnly.getValue());
            consumablesEdit.setQuotation(quotation);
            container.getChildren().add(consumablesEdit);
        }

        // The text area starts with the public notes and the hidden field with the personal ones;
        // updateGroup uses the selected toggle to tell them apart.
        txtNotes.setText(group.getPublicNotes());
        notes = group.getPersonalNotes();

        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("additionalArticlesEditPane.label.updated")
                    + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        } else {
            txtUpdated.setText("");
        }

        if (group.getTotalSum(false) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(false));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            txtTotal.setText("");
        }
    }

    /**
     * Update the group with new data, then save it asynchronously.
     *
     * @param successAction action to be run after successful saving.
     */
    private void updateGroup(Runnable successAction) {

        // The timestamp is set before saving, so the refresh after success shows the new "updated"
        // time.
        final long updated = System.currentTimeMillis();
        group.setUpdated(new Timestamp(updated));
        // store the notes according to the selected toggle
        if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
            // The public toggle is selected, so the text area holds the public notes and the field
            // holds the personal ones; the other branch is the reverse.
            group.setPublicNotes(txtNotes.getText());
            group.setPersonalNotes(notes);
        } else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
            group.setPublicNotes(notes);
            group.setPersonalNotes(txtNotes.getText());
        }

        // Auto-scrolling stays off for the whole save and is turned back on in finalizeTask.
        parentControl.getSystemControl().setAutoScrollDisable(true);
        showSavingMessage();

        final QuotationModel quotationModel = group.getQuotation();
        // The anonymous task supplies two callbacks: handleSuccess for a successful save and
        // finalizeTask for cleanup.
        SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {
            @Override
            protected void handleSuccess() {
                // A warning is shown only for a milking system, when the price-change flag is
                // clear, the contract is signed, and the quotation is SAP-integrated.
                if (isMilkingSystem(quotationModel.getSystem())) {
                    // The cast relies on the milking check above.
                    MilkingQuotation quotation = (MilkingQuotation) quotationModel;
                    if (!quotation.isQuotationPriceChangeFlag()) {

                        // The contract counts as signed if the first VMS instance is signed, or if
                        // the quotation itself is; the null and size checks keep get(0) from
                        // failing on a missing or empty list.
                        if (((quotation.getVmsInstances() != null) && (quotation.getVmsInstances().size() > 0) && quotation.getVmsInstances().get(0).isContractSigned()) || quotation.isContractSigned()) {
                            if (quotation.isSapIntegrated()) {
                                final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
                                applicationService.showWarningDialog(resourceBundle.getString("Quotation.warning.text"));
                            }
                        }
                    }
                }

                // Marks the delivery plan obsolete before this pane, the system edit pane and the
                // maintenance pane are refreshed, so they show the saved state.
                quotationModel.setDeliveryPlanObsolete();
                refresh();
                parentControl.getSystemEditControl().refreshPane();
                parentControl.getMaintenancePaneControl().refresh();
                Event.fireEvent(AdditionalArticlesEditPane.this, new Event(ON_SAVED_ACTION));
                showSavedMessage();

                // A plain save passes null; the close dialog passes close(), so the pane closes
                // only after a successful save.
                if (successAction != null) {
                    successAction.run();
                }
            }
            @Override
            protected void finalizeTask() {
                parentControl.getSystemControl().setAutoScrollDisable(false);
                progressIndicator.setVisible(false);
                enableButtons();

                // Save-and-close closes the edit control here, after buttons and progress have
                // been reset.
                if (savedAndClosedAction) {
                    closeActiveGroupEditControl();
                }
            }
        };
        // Tells the task which quotation to save.
        task.setQuotationModelCriteria(quotationModel);

        // Each save runs on its own new thread, so the UI stays responsive; all follow-up work
        // happens in the task callbacks.
        Thread th = new Thread(task);
        th.start();
    }

    private boolean isMilkingSystem(QuotationSystem system) {
        // Unlike fillDetails, which compares instance names, this checks the system id against the
        // "System Milking" key.
        return Utils.isInstanceKeyFound("System Milking", system.getSystemId());
    }
}
