/*
 * Edits one group's additional articles in a JavaFX tab. fillDetails rebuilds the container with a
 * parts pane, plus a separator and a consumables pane for two named system instances. Validation,
 * error messages, persistence checks and refresh are passed on to whichever direct children
 * implement Validatable, Editable or Refreshable. One text area serves both public and personal
 * notes: the field notes holds the text of the type not shown, and the toggle listener swaps the
 * two. Saving writes both notes and an update time into the group, then runs a SaveQuotationTask
 * on a new thread whose hooks refresh related panes and restore the buttons.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.Editable;
import com.bralador.asq.client.ui.Refreshable;
import com.bralador.asq.client.ui.Validatable;
import com.bralador.asq.client.ui.controller.AbstractGroupEditTab;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.utils.CollectionUtils;

import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

/**
 * Tab with additional articles.
 */
public class AdditionalArticlesTab extends AbstractGroupEditTab {

    private static final double LEFT_MARGIN = 10d;

    /**
     * Resource key built from the runtime class name, so a subclass looks up its own key, e.g.
     * "AdditionalArticlesTab.error.inputInvalid"; validateInput uses it when no child reports a
     * message.
     */
    private final String defaultValidationMessage = getClass().getSimpleName() + ".error.inputInvalid";
    @FXML
    protected VBox container;
    @FXML
    protected TextArea txtNotes;
    @FXML
    protected ToggleGroup tgNotes;
    @FXML
    protected ToggleButton btnPublicNotes;
    @FXML
    protected ToggleButton btnPersonalNotes;
    /**
     * Notes for the switched notes type.
     */
    protected String notes;

    /**
     * Constructor.
     */
    public AdditionalArticlesTab(GroupsControl parentControl) {
        super(parentControl, "fxml/milking/additionalArticlesTab.fxml");
        loadFxml();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        txtNotes.setText("");
        txtUpdated.setText("");

        // bindings
        weak.addChangeListener(tgNotes.selectedToggleProperty(), (observable, oldValue, newValue) -> {
            // only one notes type should be selected
            if (newValue == null) {
                // Clicking the active button clears the toggle group and leaves newValue null.
                // Selecting the opposite button re-enters this listener with a non-null value,
                // which performs the swap below, so one button is always selected and such a click
                // still switches the notes type.
                if (oldValue == btnPublicNotes) {
                    tgNotes.selectToggle(btnPersonalNotes);
                    return;
                }
                if (oldValue == btnPersonalNotes) {
                    tgNotes.selectToggle(btnPublicNotes);
                    return;
                }
                return;
            }

            // toggle between public/personal notes
            String oldNotes = notes;
            // The swap reads the stored notes before overwriting them. For example, with public
            // "A" shown and personal "B" stored, switching stores "A" and shows "B".
            notes = txtNotes.getText();
            txtNotes.setText(oldNotes);
        });

        // disable editing fields in read-only mode
        txtNotes.disableProperty().bind(readOnly);
        // Bound rather than set once, so the controls follow later changes of readOnly.
        btnPublicNotes.disableProperty().bind(readOnly);
        btnPersonalNotes.disableProperty().bind(readOnly);
    }

    @Override
    public void setGroup(GroupModel group) {
        // fillDetails replaces all child panes, so every call rebuilds the tab for the new group.
        this.group = group;
        fillDetails();
    }

    @Override
    public List<String> getErrorMessages() {
        List<String> result = new ArrayList<>();
        // Only direct children are asked. Null message lists are skipped, and each child's
        // getErrorMessages is called twice.
        for (Node node : container.getChildren()) {
            if (node instanceof Validatable && ((Validatable) node).getErrorMessages() != null) {
                result.addAll(((Validatable) node).getErrorMessages());
            }
        }
        return result;
    }

    @Override
    public int getEditTabType() {
        return 5;
    }

    @Override
    public void assignChangeListeners() {
        // empty
    }

    @Override
    public boolean isInputValid() {
        // check all  components (sub forms)
        for (Node node : container.getChildren()) {
            // Stops at the first invalid child, so later children are not evaluated.
            if (node instanceof Validatable && !((Validatable) node).isInputValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isPersisted() {
        // In read-only mode the children are not consulted and the tab counts as persisted.
        if (readOnly.getValue()) {
            return true;
        }
        for (Node node : container.getChildren()) {
            if (node instanceof Editable && !((Editable) node).isPersisted()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void refresh() {
        // Unlike fillDetails, this keeps the existing panes and notes and only updates the label
        // and the Refreshable children.
        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("additionalArticlesEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        }
        else {
            txtUpdated.setText("");
        }

        for (Node node : container.getChildren()) {
            if (node instanceof Refreshable) {
                ((Refreshable) node).refresh();
            }
        }
    }

    @Override
    public boolean saveAndRun(Runnable action) {
        // -1 puts the JavaFX ProgressIndicator into indeterminate mode. The method returns true at
        // once; the save itself is asynchronous, and action runs only from the success hook.
        progressIndicator.setProgress(-1);
        progressIndicator.setVisible(true);

        disableButtons();
        updateGroup(action);

        return true;
    }

    @Override
    @FXML
    protected void handleBtnSaveAction(ActionEvent event) {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Validation runs first, so its message appears even when offline; checkOnline is reached
        // only for valid input. On failure savedAndClosedAction is cleared, so the edit control is
        // not closed.
        if (validateInput() && applicationService.checkOnline()) {
            save();
        } else {
            savedAndClosedAction = false;
        }
    }

    @Override
    public void refreshNotes() {
        // Selecting the public toggle may fire the swap listener, but both the text and notes are
        // then overwritten with the group's values.
        tgNotes.selectToggle(btnPublicNotes);
        txtNotes.setText(group.getPublicNotes());
        // keep untouched personal notes
        notes = group.getPersonalNotes();
    }

    /**
     * Validate controls.
     *
     * @return true when all controls are valid
     */
    public boolean validateInput() {
        boolean result = true;
        if (isInputValid()) {
            hideValidationMessage();
        }
        else {
            result = false;
            List<String> errorMessageList = getErrorMessages();
            // Without child messages the default key is shown; otherwise only the first key in the
            // list is looked up and displayed.
            if (CollectionUtils.isEmpty(errorMessageList)) {
                showValidationMessage(resourceBundle.getString(defaultValidationMessage));
            }
            else {
                showValidationMessage(resourceBundle.getString(errorMessageList.get(0)));
            }
        }
        return result;
    }

    /**
     * Fill controls with details from the group.
     */
    protected void fillDetails() {
        QuotationModel quotation = group.getQuotation();

        PartsEditPane partsEdit = new PartsEditPane();
        partsEdit.setReadOnly(readOnly.getValue());
        partsEdit.setGroup(group);
        partsEdit.setQuotation(quotation);
        // Clearing first keeps repeated setGroup calls from stacking panes.
        container.getChildren().clear();
        container.getChildren().add(partsEdit);

        // Consumables are offered only when the quotation's system instance name is exactly one of
        // these two strings.
        if ("System Milking".equals(group.getQuotation().getSystemInstanceName())
            || "System Cooling".equals(group.getQuotation().getSystemInstanceName())) {
            Separator separator = new Separator();
            VBox.setMargin(separator, new Insets(0, 0, 0, LEFT_MARGIN));
            container.getChildren().add(separator);

            ConsumablesEditPane consumablesEdit = new ConsumablesEditPane();
            consumablesEdit.setReadOnly(readOnly.getValue());
            consumablesEdit.setGroup(group);
            consumablesEdit.setQuotation(quotation);
            container.getChildren().add(consumablesEdit);
        }

        // Same reset as refreshNotes: any swap fired by the toggle is overwritten by the group's
        // public and personal notes.
        tgNotes.selectToggle(btnPublicNotes);
        txtNotes.setText(group.getPublicNotes());
        notes = group.getPersonalNotes();

        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("additionalArticlesEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        }
        else {
            txtUpdated.setText("");
        }
    }

    /**
     * Update group.
     *
     * @param successAction action that should be performed in case of success
     */
    private void updateGroup(final Runnable successAction) {
        // The group is stamped with the current time before the task starts.
        long updated = System.currentTimeMillis();
        group.setUpdated(new Timestamp(updated));
        // Whichever button is selected, the text area supplies that notes type and the notes field
        // supplies the other.
        if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
            group.setPublicNotes(txtNotes.getText());
            group.setPersonalNotes(notes);
        }
        else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
            group.setPublicNotes(notes);
            group.setPersonalNotes(txtNotes.getText());
        }

        // Auto-scroll stays off while the save runs and is turned back on in finalizeTask.
        parentControl.getSystemControl().setAutoScrollDisable(true);
        showSavingMessage();
        SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {
            @Override
            protected void handleSuccess() {
                // Order on success: mark the delivery plan obsolete, refresh this tab and the
                // related panes, fire ON_SAVED_ACTION on this tab, show the saved message, then
                // run the caller's action if one was given.
                group.getQuotation().setDeliveryPlanObsolete();
                refresh();
                parentControl.getSystemEditControl().refreshPane();
                parentControl.getMaintenancePaneControl().refresh();
                Event.fireEvent(AdditionalArticlesTab.this, new Event(ON_SAVED_ACTION));
                showSavedMessage();
                if (successAction != null) {
                    successAction.run();
                }
            }

            @Override
            protected void finalizeTask() {
                // Undoes the UI changes made before the task started, and closes the edit control
                // only when savedAndClosedAction is set.
                parentControl.getSystemControl().setAutoScrollDisable(false);
                progressIndicator.setVisible(false);
                enableButtons();
                if (savedAndClosedAction) {
                    closeActiveGroupEditControl();
                }
            }
        };
        task.setQuotationModelCriteria(group.getQuotation());
        new Thread(task).start();
    }

}
