/*
 * Edit tab for a milking group's liner guide, with two sub-tabs: herd parameters and liner
 * parameters. Selecting either tab builds a new sub-tab into its pane and makes it the active one;
 * deselecting or closing a tab unloads its pane. saveAndRun validates the input, persists the
 * active sub-tab if needed, stamps the group's update time and saves the quotation on a background
 * thread. On success it refreshes the surrounding panes. The original and modified herd matrices
 * are held here with accessors, and each sub-tab is built with this tab as an argument.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqForm;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.controller.AbstractGroupEditTab;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.liner.guide.model.herd.HerdMatrix;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinerGuideTab extends AbstractGroupEditTab {

    private static final Logger LOGGER = LoggerFactory.getLogger(LinerGuideTab.class);

    private AbstractLinerGuideSubTab activeSubTab;

    private HerdMatrix originalHerdMatrix;

    private HerdMatrix modifiedHerdMatrix;

    // @formatter:off
    @FXML private AnchorPane paneHerdParameters;
    @FXML private AnchorPane paneLinerParameters;

    @FXML private TabPane tabPane;
    @FXML private Tab tabHerdParameters;
    @FXML private Tab tabLinerParameters;
    @FXML protected TextArea txtNotes;
    @FXML protected ToggleGroup tgNotes;
    @FXML protected ToggleButton btnPublicNotes;

    protected String notes;

    // @formatter:on

    public LinerGuideTab(GroupsControl parentControl) {
        super(parentControl, "fxml/milking/linerGuideTab.fxml");
        // The FXML is loaded in the constructor so the injected tabs and panes exist before
        // setGroup calls fillDetails.
        loadFxml();
    }

    @Override
    public int getEditTabType() {
        return 5;
    }

    @Override
    public void setGroup(GroupModel group) {
        this.group = group;
        fillDetails();
    }

    public HerdMatrix getOriginalHerdMatrix() {

        return originalHerdMatrix;
    }

    public void setOriginalHerdMatrix(HerdMatrix originalHerdMatrix) {

        this.originalHerdMatrix = originalHerdMatrix;
    }

    public HerdMatrix getModifiedHerdMatrix() {

        return modifiedHerdMatrix;
    }

    public void setModifiedHerdMatrix(HerdMatrix modifiedHerdMatrix) {

        this.modifiedHerdMatrix = modifiedHerdMatrix;
    }

    protected void fillDetails() {
        LOGGER.debug("LinerGuideTab.fillDetails()");
        // With no update time the label is cleared; otherwise it shows the localized prefix
        // followed by the formatted time.
        if(group.getUpdated() == null) {
            txtUpdated.setText("");
        } else {
            txtUpdated.setText(resourceBundle.getString("groupEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        }
        // A newly set group opens on the tab at index 0 instead of staying on liner parameters.
        if (tabLinerParameters.isSelected()) {
            tabPane.getSelectionModel().clearAndSelect(0);
        }
    }

    @Override
    public double getWorkspaceHeight() {
        double workspaceHeight = 72.0;
        return 582.0;
    }

    @FXML
    protected void tabHerdParametersClosed(Event event) {
        UiInitializer.unloadContent(paneHerdParameters);
    }

    @FXML
    protected void tabHerdParametersSelectionChanged(Event event) {
        // Each selection creates a fresh sub-tab, so no earlier instance is reused; activeSubTab
        // follows whichever tab was selected last.
        if (tabHerdParameters.isSelected()) {
            activeSubTab = new HerdParametersTab(parentControl, this);
            activeSubTab.initializeControls();
            paneHerdParameters.getChildren()
                    .add(activeSubTab);
        } else {
            UiInitializer.unloadContent(paneHerdParameters);
        }
    }

    @FXML
    protected void tabLinerParametersClosed(Event event) {
        UiInitializer.unloadContent(paneLinerParameters);
    }

    @FXML
    protected void tabLinerParametersSelectionChanged(Event event) {
        if (tabLinerParameters.isSelected()) {
            activeSubTab = new LinerParametersTab(parentControl, this);
            activeSubTab.initializeControls();
            paneLinerParameters.getChildren()
                    .add(activeSubTab);
        } else {
            UiInitializer.unloadContent(paneLinerParameters);
        }

    }

    /**
     * Returns false without saving when the input is invalid. Warnings are shown but do not stop
     * the save. A true result means the save was started, not finished; action runs later and only
     * after a successful save. activeSubTab must already be set, so a sub-tab has to have been
     * selected first.
     */
    @Override
    public boolean saveAndRun(Runnable action) {
        boolean result;

        if (isInputValid()) {
            List<String> warnings = validator.getWarnings();
            if (!warnings.isEmpty()) {
                ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
                applicationService.showWarningDialog(warnings);
            }

            progressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
            progressIndicator.setVisible(true);
            disableButtons();

            // A sub-tab that is already persisted is not written again, but the quotation save
            // below still runs.
            if (!activeSubTab.isPersisted())
            {
                // save the active sub-tab data
                activeSubTab.persist();
            }

            updateGroup(action);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private void updateGroup(Runnable successAction) {
        MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();
        long updated = new Date().getTime();
        group.setUpdated(new Timestamp(updated));

        //disable auto scroll, it will be enabled after saving
        parentControl.getSystemControl().setAutoScrollDisable(true);

        showSavingMessage();

        // Captured in a final local so the success handler marks the sub-tab that was actually
        // saved, even if another tab is selected and activeSubTab changes while the save runs.
        final AbstractLinerGuideSubTab savedSubTab = activeSubTab;
        SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {

            @Override
            protected void handleSuccess() {
                // On success the delivery plan is marked obsolete. This tab, the system edit pane,
                // the maintenance pane and the active group edit control are refreshed before the
                // saved event fires and successAction runs.
                savedSubTab.setPersisted(true);
                group.getQuotation().setDeliveryPlanObsolete();
                refresh();
                LinerGuideTab.this.parentControl.getSystemEditControl().refreshPane();
                // redraw maintenance.
                LinerGuideTab.this.parentControl.getMaintenancePaneControl().refresh();

                LinerGuideTab.this.parentControl.getActiveGroupEditControl().refresh();
                LinerGuideTab.this.fireEvent(new Event(AsqForm.ON_SAVED_ACTION));
                showSavedMessage();
                if (successAction != null) {
                    successAction.run();
                }
            }

            @Override
            protected void finalizeTask() {
                // Undoes the UI changes made before the save: re-enables auto scroll, hides the
                // progress indicator and re-enables the buttons, then closes the edit control when
                // savedAndClosedAction is set.
                parentControl.getSystemControl().setAutoScrollDisable(false);
                progressIndicator.setVisible(false);
                enableButtons();

                if (savedAndClosedAction) {
                    closeActiveGroupEditControl();
                }
            }
        };
        // The task runs on a new thread, so updateGroup returns before the save completes.
        task.setQuotationModelCriteria(quotation);
        new Thread(task).start();
    }

    @Override
    public boolean isPersisted() {
        // Reports the state of the active sub-tab only; the other sub-tab is not tracked.
        return activeSubTab.isPersisted();
    }

    @Override
    public void refreshNotes() {
        // Always switches to the public notes toggle and shows the public notes; personal notes
        // are only stored in the notes field, not displayed.
        tgNotes.selectToggle(btnPublicNotes);
        txtNotes.setText(group.getPublicNotes());

        notes = group.getPersonalNotes();
    }

}
