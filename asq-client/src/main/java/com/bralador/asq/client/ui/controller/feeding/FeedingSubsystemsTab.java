/*
 * Edits a feeding group in a tab. One multi-asset section is built for each subsystem tree section
 * of the group, and a single notes area shows either the public or the personal notes through a
 * toggle. setGroup fills the tab once the layout is loaded. Saving validates every section and the
 * group validator, writes the notes and an update time back to the group, and runs a quotation
 * save task on a new thread. On success the task refreshes the parent panes and runs an optional
 * follow-up action, and its finalization re-enables the UI.
 */
package com.bralador.asq.client.ui.controller.feeding;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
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
public class FeedingSubsystemsTab extends AbstractGroupEditTab
        implements SubsystemsTabControl {

    /**
     * Keyed by subsystem id and filled by fillDetails. Validation, saving, the persistence check
     * and the height calculation all walk it. A second section with the same id replaces the first
     * in the map, though both nodes stay in the container.
     */
    private final Map<Long, MultiAssetSection> multiAssetSections = new HashMap<>();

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
     * Holds the note kind that txtNotes is not showing. The toggle listener swaps it with the text
     * area on each switch.
     */
    private String notes;


    public FeedingSubsystemsTab(GroupsControl parentControl) {
        super(parentControl, "fxml/feeding/feedingSubsystemsTab.fxml");
        // Loads the layout at construction, before any group is set.
        loadFxml();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        txtNotes.setText("");

        // notes toggle changes listener
        weak.addChangeListener(tgNotes.selectedToggleProperty(), (observable, oldValue, newValue) -> {
            // A null toggle means the selected button was clicked off. Selecting the other button
            // keeps one note kind shown, and the listener then runs again with that button and
            // does the swap.
            if (newValue == null) {
                // select the other button instead
                if (oldValue == btnPublicNotes) {
                    tgNotes.selectToggle(btnPersonalNotes);
                } else if (oldValue == btnPersonalNotes) {
                    tgNotes.selectToggle(btnPublicNotes);
                }
                return;
            }
            // editing corresponding note
            String oldNotes = notes;
            // Swaps the two notes. With public "A" shown and personal "B" stored, the area ends up
            // showing "B" and notes holds "A".
            notes = txtNotes.getText();
            txtNotes.setText(oldNotes);
        });

        validator.addGroupValidation(this, rb);

        // In read-only mode the notes area and both toggles are disabled.
        txtNotes.disableProperty().bind(readOnly);
        btnPublicNotes.disableProperty().bind(readOnly);
        btnPersonalNotes.disableProperty().bind(readOnly);
    }

    @Override
    public void setGroup(GroupModel group) {
        this.group = group;
        fillDetails();
    }

    private void fillDetails() {
        log.debug("calling FeedingSubsystemsTab.fillDetails()...");

        List<SubsystemTreeSection> treeSections = group.getSubsystemTreeSections();
        // Each tree section gets its own multi-asset section, which follows this tab's read-only
        // state and is added to the container in list order.
        for (SubsystemTreeSection treeSection : treeSections) {
            MultiAssetSection assetSection = new FeedingMultiAssetSection(this);
            SubsystemModel subsystem = treeSection.getRoot().getSubsystem();
            assetSection.readOnlyProperty().bind(readOnly);
            assetSection.setRootSection(treeSection);
            multiAssetSections.put(subsystem.getId(), assetSection);
            boxContainer.getChildren().add(assetSection.getNode());
        }

        // notes
        txtNotes.setText(group.getPublicNotes());
        // Public notes go into the text area and personal notes into notes, the same split
        // refreshNotes sets with the public toggle selected.
        notes = group.getPersonalNotes();
        // updated
        if(group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("groupEditPane.label.updated") + " "
                    + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        } else {
            txtUpdated.setText("");
        }
    }

    @Override
    public void cancel() {
        // The parent is cancelled and the active group editor closed before the cancel event
        // fires.
        parentControl.cancel();
        parentControl.getActiveGroupEditControl().close();
        Event.fireEvent(this, new Event(ON_CANCEL_ACTION));
    }

    @Override
    public boolean isInputValid() {
        boolean assetsFilledCorrectly = true;
        for (Map.Entry<Long, MultiAssetSection> entry : multiAssetSections.entrySet()) {
            MultiAssetSection assetSection = entry.getValue();
            // isInputValid is called on every section, even after one has failed, because it runs
            // before the && that combines the results.
            boolean isAssetSectionValid = assetSection.isInputValid();
            assetsFilledCorrectly = assetsFilledCorrectly && isAssetSectionValid;
        }
        // Because of short-circuit evaluation, the group validator only runs when all sections are
        // valid.
        formValid.set(assetsFilledCorrectly && validator.validate());
        return formValid.get();
    }

    @Override
    public boolean saveAndRun(Runnable action) {
        if (isInputValid()) {
            // Warnings are shown but never stop the save.
            List<String> warnings = validator.getWarnings();
            if (!warnings.isEmpty()) {
                ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
                applicationService.showWarningDialog(warnings);
            }
            progressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
            progressIndicator.setVisible(true);
            disableButtons();
            // updateGroup returns as soon as the save thread starts, so updateBaseAssets runs
            // without waiting for the save to finish.
            updateGroup(action);
            // base assets update
            for (Map.Entry<Long, MultiAssetSection> entry : multiAssetSections.entrySet()) {
                entry.getValue().updateBaseAssets();
            }
            // True means the save was started, not that it succeeded.
            return true;
        }
        return false;
    }

    private void updateGroup(final Runnable successAction) {
        long updated = System.currentTimeMillis();
        group.setUpdated(new Timestamp(updated));
        // The text area holds the selected note kind and notes holds the other, so each kind is
        // written back to its own field.
        if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
            group.setPublicNotes(txtNotes.getText());
            group.setPersonalNotes(notes);
        } else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
            group.setPublicNotes(notes);
            group.setPersonalNotes(txtNotes.getText());
        }
        // Auto-scroll stays disabled while saving, and finalizeTask turns it back on.
        parentControl.getSystemControl().setAutoScrollDisable(true);
        showSavingMessage();
        // The group's quotation must be a FeedingQuotation; any other type throws
        // ClassCastException here.
        FeedingQuotation feedingQuotation = (FeedingQuotation) group.getQuotation();
        SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {
            @Override
            protected void handleSuccess() {
                // The parent views refresh before the saved event fires, and the follow-up action
                // runs last.
                parentControl.getSystemEditControl().refreshPane();
                parentControl.getActiveGroupEditControl().refreshTabs();
                parentControl.getMaintenancePaneControl().refresh();
                parentControl.getSystemControl().refreshPane();
                Event.fireEvent(FeedingSubsystemsTab.this, new Event(ON_SAVED_ACTION));
                showSavedMessage();
                // new task to be run after success if any
                if (successAction != null) {
                    successAction.run();
                }
            }

            @Override
            protected void finalizeTask() {
                // Undoes the UI changes made before the task started, then closes the editor if a
                // save-and-close was requested.
                parentControl.getSystemControl().setAutoScrollDisable(false);
                progressIndicator.setVisible(false);
                enableButtons();
                if (savedAndClosedAction) {
                    closeActiveGroupEditControl();
                }
            }
        };
        task.setQuotationModelCriteria(feedingQuotation);
        // The save runs on a new thread, so this method returns at once.
        new Thread(task).start();
    }

    @Override
    public boolean isPersisted() {
        // check group editing
        if (readOnly.getValue()) {
            return true;
        }
        // check asset sections editing
        for (Map.Entry<Long, MultiAssetSection> entry : multiAssetSections.entrySet()) {
            if (!entry.getValue().isPersisted()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public double getWorkspaceHeight() {
        // The result is 72 plus the section total plus 192. Sections of 174 and 100 give 72 + 274
        // + 192 = 538.
        return 72 + calculateGridRowConstraints();
    }


    @Override
    public Map<Long, MultiAssetSection> getMultiAssetSections() {
        return this.multiAssetSections;
    }

    @Override
    public void refreshNotes() {
        // If personal notes were selected, the listener swaps them here first. The next two lines
        // then reload both notes from the group.
        tgNotes.selectToggle(btnPublicNotes);
        txtNotes.setText(group.getPublicNotes());
        notes = group.getPersonalNotes();
    }

    private double calculateGridRowConstraints() {
        double height = 0.0;
        for (Map.Entry<Long, MultiAssetSection> entry : multiAssetSections.entrySet()) {
            height += entry.getValue().getSectionHeight();
        }
        // Side effect: row 1 of the grid gets the summed section height. This needs at least two
        // row constraints.
        gridPane.getRowConstraints().get(1).setPrefHeight(height);
        return height + 192;
    }
}
