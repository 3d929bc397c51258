/*
 * Edits the subsystems of one cooling group. Each subsystem tree section of the group gets its own
 * cooling asset section, stacked in a container and kept in a map keyed by the root subsystem's
 * id, and validation, the persisted check and the workspace height all walk that map. One text
 * area shows either the public or the personal notes while a field holds the other kind. Saving
 * validates every section and the group validator, writes the notes and a timestamp into the
 * group, and saves the quotation on a background thread, refreshing the surrounding panes when
 * that succeeds.
 */
package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.controller.AbstractGroupEditTab;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.MultiAssetSection;
import com.bralador.asq.client.ui.controller.SubsystemsTabControl;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;

import java.net.URL;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CoolingSubsystemsTab extends AbstractGroupEditTab implements SubsystemsTabControl {

    /** The multi asset sections. */
    private final Map<Long, MultiAssetSection> multiAssetSections =
        new HashMap<>();

    @FXML
    private VBox boxContainer;

    @FXML
    private TextArea txtNotes;

    @FXML
    private ToggleGroup tgNotes;

    @FXML
    private ToggleButton btnPublicNotes;

    @FXML
    private ToggleButton btnPersonalNotes;

    /**
     * Holds the notes that are not on screen: the personal notes while the public toggle is
     * selected, and the public notes while the personal toggle is selected. The toggle listener
     * swaps it with the text area content.
     */
    private String notes;


    /**
     * Instantiates a new cooling subsystems tab.
     *
     * @param parentControl the parent control
     */
    public CoolingSubsystemsTab(GroupsControl parentControl) {
        super(parentControl, "fxml/cooling/coolingSubsystemsTab.fxml");
        loadFxml();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javafx.fxml.Initializable#initialize(java.net.URL,
     * java.util.ResourceBundle)
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        txtNotes.setText("");

        // Clicking the already selected button would leave the group with no selection; the other
        // button is selected instead, so clicking either button switches to the other kind of
        // notes.
        weak.addChangeListener(tgNotes.selectedToggleProperty(), (observable, oldValue, newValue) -> {
            if (newValue == null) {
                if (oldValue == btnPublicNotes) {
                    tgNotes.selectToggle(btnPersonalNotes); //NOSONAR
                } else if (oldValue == btnPersonalNotes) {
                    tgNotes.selectToggle(btnPublicNotes); // NOSONAR
                }
                return;
            }

            // The text typed so far moves into notes and the text kept there comes back into the
            // area, so switching from public to personal and back loses no edits.
            String oldNotes = this.notes;
            this.notes = txtNotes.getText();
            txtNotes.setText(oldNotes);
        });
        validator.addGroupValidation(this, rb);
        // bindings
        txtNotes.disableProperty().bind(readOnly);
        btnPublicNotes.disableProperty().bind(readOnly);
        btnPersonalNotes.disableProperty().bind(readOnly);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bralador.asq.client.ui.controller.GroupTabControl#setGroup(com.bralador
     * .asq.client.model.GroupModel)
     */
    @Override
    public void setGroup(GroupModel group) {
        this.group = group;
        // updateGroup and refreshNotes both read group, so setGroup must run before either of
        // them.
        fillDetails();
    }

    /**
     * Fill details.
     */
    private void fillDetails() {
        log.debug("calling CoolingSubsystemsTab.fillDetails()...");
        List<SubsystemTreeSection> treeSections = group.getSubsystemTreeSections();

        for (SubsystemTreeSection treeSection : treeSections) {
            MultiAssetSection assetSection = new CoolingMultiAssetSection(this);
            SubsystemModel subsystem = treeSection.getRoot().getSubsystem();

            // Each section follows the tab's read-only state through a binding rather than a
            // copied value.
            assetSection.readOnlyProperty().bind(readOnly);
            assetSection.setRootSection(treeSection);
            multiAssetSections.put(subsystem.getId(), assetSection);
            boxContainer.getChildren().add(assetSection.getNode());
        }

        // The area receives the public notes and the field the personal ones; updateGroup maps
        // them back according to whichever toggle is selected at save time.
        txtNotes.setText(group.getPublicNotes());
        notes = group.getPersonalNotes();

        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("groupEditPane.label.updated") + " "
                + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        } else {
            txtUpdated.setText("");
        }

    }


    /**
     * Cancel.
     */
    @Override
    public void cancel() {
        // The parent cancels first, then the active group edit control is closed, and only after
        // that do listeners receive ON_CANCEL_ACTION.
        parentControl.cancel();
        parentControl.getActiveGroupEditControl().close();
        Event.fireEvent(this, new Event(ON_CANCEL_ACTION));
    }


    /**
     * Checks if is input valid.
     *
     * @return true, if is input valid
     */
    @Override
    public boolean isInputValid() {
        boolean assetsFilledCorrectly = true;

        for (Entry<Long, MultiAssetSection> entry : multiAssetSections.entrySet()) {
            MultiAssetSection assetSection = entry.getValue();

            // Every section's isInputValid is called before the results are combined, so no
            // section is skipped after an earlier one fails.
            boolean isAssetSectionValid = assetSection.isInputValid();

            assetsFilledCorrectly = assetsFilledCorrectly && isAssetSectionValid;
        }

        // Because of the short-circuit, the group validator only runs when all asset sections are
        // valid; the combined result is also stored in formValid.
        formValid.set(assetsFilledCorrectly && validator.validate());

        return formValid.get();
    }


    /**
     * Save and run.
     *
     * @param action the action
     * @return true, if successful
     */
    @Override
    public boolean saveAndRun(Runnable action) {

        if (isInputValid()) {

            List<String> warnings = validator.getWarnings();

            // Warnings are shown but do not stop the save.
            if (!warnings.isEmpty()) {
                ApplicationService applicationService =
                    ApplicationContext.getBean(ApplicationService.class);
                applicationService.showWarningDialog(warnings);
            }

            progressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
            progressIndicator.setVisible(true);
            disableButtons();
            // updateGroup starts the save on its own thread and returns at once, so the base
            // assets below are updated without waiting for the save to finish.
            updateGroup(action);

            for (Entry<Long, MultiAssetSection> entry : multiAssetSections.entrySet()) {
                entry.getValue().updateBaseAssets();
            }

            // true means the save was started, not that it succeeded; action runs only from the
            // task's success handler.
            return true;
        }
        return false;
    }

    /**
     * Update group.
     *
     * @param successAction the success action
     */
    private void updateGroup(final Runnable successAction) {
        long updated = System.currentTimeMillis();
        group.setUpdated(new Timestamp(updated));

        // The visible text belongs to the selected toggle and the notes field to the other one.
        // For example, with personal selected, the area text goes to the personal notes and the
        // field to the public notes.
        if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
            group.setPublicNotes(txtNotes.getText());
            group.setPersonalNotes(notes);
        } else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
            group.setPublicNotes(notes);
            group.setPersonalNotes(txtNotes.getText());
        }

        // Auto scroll stays disabled while the save runs and is switched back on in finalizeTask.
        parentControl.getSystemControl().setAutoScrollDisable(true);
        showSavingMessage();

        CoolingQuotation coolingQuotation = (CoolingQuotation) group.getQuotation();


        // On success the system pane, the active group's tabs, the planner and the groups page are
        // refreshed from the saved data before ON_SAVED_ACTION fires and the caller's action runs.
        SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {

            @Override
            protected void handleSuccess() {

                // Refresh the system pane
                parentControl.getSystemEditControl().refreshPane();

                // Refresh the active group edit control tabs
                parentControl.getActiveGroupEditControl().refreshTabs();

                // Refresh the planner
                parentControl.getMaintenancePaneControl().refresh();

                // Refresh the groups page
                parentControl.getSystemControl().refreshPane();

                Event.fireEvent(CoolingSubsystemsTab.this, new Event(ON_SAVED_ACTION));
                showSavedMessage();
                if (successAction != null) {
                    successAction.run();
                }
            }


            @Override
            protected void finalizeTask() {
                parentControl.getSystemControl().setAutoScrollDisable(false);
                progressIndicator.setVisible(false);
                enableButtons();

                // When savedAndClosedAction is set, the group edit control is closed once the task
                // has restored the progress indicator and buttons.
                if (savedAndClosedAction) {
                    closeActiveGroupEditControl();
                }
            }

        };

        task.setQuotationModelCriteria(coolingQuotation);
        new Thread(task).start();

    }


    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.ui.controller.GroupTabControl#isPersisted()
     */
    @Override
    public boolean isPersisted() {

        // A read-only tab cannot hold unsaved edits, so it counts as persisted. Otherwise one
        // unsaved section is enough to return false, and with no sections the result is true.
        if (readOnly.getValue()) {
            return true;
        }

        for (Entry<Long, MultiAssetSection> entry : multiAssetSections.entrySet()) {
            if (!entry.getValue().isPersisted()) {
                return false;
            }
        }

        return true;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.ui.controller.SubsystemsTabControl#
     * getWorkspaceHeight()
     */
    @Override
    public double getWorkspaceHeight() {
        // Adds 72 to the section total plus 192. For example, sections of 100 and 150 give a row
        // height of 250 and a workspace height of 514.
        return 72 + calculateGridRowConstraints();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bralador.asq.client.ui.controller.SubsystemsTabControl#getMultiAssetSections
     * ()
     */
    @Override
    public Map<Long, MultiAssetSection> getMultiAssetSections() {
        return multiAssetSections;
    }

    @Override
    public void refreshNotes() {
        // Selecting public first lets the toggle listener finish any swap; the two lines after it
        // then overwrite both texts with the group's stored notes.
        tgNotes.selectToggle(btnPublicNotes);
        txtNotes.setText(group.getPublicNotes());
        notes = group.getPersonalNotes();
    }

    private double calculateGridRowConstraints() {
        double height = 0;

        for (Entry<Long, MultiAssetSection> entry : multiAssetSections.entrySet()) {
            height += entry.getValue().getSectionHeight();
        }

        // As a side effect, grid row 1 gets the summed section height as its preferred height, so
        // the grid needs at least two row constraints.
        gridPane.getRowConstraints().get(1).setPrefHeight(height);

        return height + 192; // grid bottom + buttons pane
    }


}
