/*
 * Edits one cooling quotation through two tabs, a system summary and a quotation summary, only one
 * of which sits in the contents pane at a time. update first copies the form into a throwaway
 * quotation for the same system and compares it with the live one. It asks for confirmation on
 * renewal recalculation, contract signing and maintenance plan changes; every refusal except the
 * contract one ends the update. persist then copies the form into the live quotation and saves it
 * on a background thread. Two flags set by update carry over into the save task: one triggers
 * renewal recalculation, the other an original-contract snapshot that also takes over re-enabling
 * the buttons.
 */
package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.comparator.ParameterComparator;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.ui.controller.AbstractContainerEditPane;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.SystemEditControl;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.validation.FormValidator;
import com.bralador.asq.database.concurrency.SaveSnapshotTask;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.ObjectUtils;

import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

/**
 * The Class CoolingSystemEditPane.
 */
public class CoolingSystemEditPane extends AbstractContainerEditPane<CoolingQuotation> implements SystemEditControl {

    /**
     * Constants
     */
    private static final int SYSTEM_TAB = 0;


    /**
     * Constants
     */
    private static final int QUOTATION_TAB = 1;


    /**
     * FXML widgets.
     */
    @FXML
    private CoolingSystemSummaryTab systemSummaryTab;

    /** The quotation summary tab. */
    @FXML
    private CoolingQuotationSummaryTab quotationSummaryTab;

    /** The btn system summary. */
    @FXML
    private StackPane btnSystemSummary;

    /** The btn quotation summary. */
    @FXML
    private StackPane btnQuotationSummary;

    /** The active tab. */
    private int activeTab;

    /** The txt system summary. */
    @FXML
    private Text txtSystemSummary;

    /** The txt quotation summary. */
    @FXML
    private Text txtQuotationSummary;

    /** The contents pane. */
    @FXML
    private StackPane contentsPane;


    /** The recalculated renewal contract flag. */
    private boolean recalculatedRenewalContract;

    /** The created original contract flag. */
    private boolean createdOriginalContract;


    /*
     * (non-Javadoc)
     *
     * @see com.bralador.asq.client.ui.controller.AbstractEditPane#getSceneFile()
     */
    @Override
    public String getSceneFile() {
        return "fxml/cooling/coolingEditPane.fxml";
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.bralador.asq.client.ui.controller.AbstractEditPane#initialize(java.net
     * .URL, java.util.ResourceBundle)
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        User activeUser = UserSession.getInstance().getActiveUser();

        // Service technicians never see the quotation summary: both the tab and its button are
        // hidden.
        if (activeUser.isServiceTechnicianOnly()) {
            quotationSummaryTab.setVisible(false);
            btnQuotationSummary.setVisible(false);
        }

        systemSummaryTab.setParent(this);
        quotationSummaryTab.setParent(this);

        // Both tabs follow the pane's read-only state through bindings.
        systemSummaryTab.readOnlyProperty().bind(readOnly);
        quotationSummaryTab.readOnlyProperty().bind(readOnly);

        // Init contents pane
        contentsPane.getChildren().clear();
        // The system summary is shown first and activeTab is set to match, so the first click on
        // its button does not swap content.
        contentsPane.getChildren().add(systemSummaryTab);
        activeTab = SYSTEM_TAB;

        // Validations are set up for both tabs, including the quotation tab when it is hidden.
        systemSummaryTab.initValidations();
        quotationSummaryTab.initValidations();

        // Both flags start false on each initialization; update sets them, and the save and
        // snapshot tasks clear them.
        recalculatedRenewalContract = false;
        createdOriginalContract = false;
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.bralador.asq.client.ui.controller.AbstractEditPane#fillDetails(com
     * .bralador.asq.client.model.QuotationModel)
     */
    @Override
    protected void fillDetails(CoolingQuotation quotation) {
        // Both tabs receive the quotation even when it is null; only the labels below depend on
        // the null check.
        systemSummaryTab.fillDetails(quotation);
        quotationSummaryTab.fillDetails(quotation);

        if (quotation != null) {
            txtUpdated.setText(resourceBundle.getString("milkingEditPane.label.updated") + " "
                + ExtendedStringUtils.convertDateTime(quotation.getUpdated()));
            txtUpdatedBy.setText(resourceBundle.getString("label.updatedBy") + " " + getObject().getUpdatedBy());
        } else {
            txtUpdated.setText("");
            txtUpdatedBy.setText("");
        }

        // Validation markings left from earlier data are removed after filling.
        clearValidations();
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.bralador.asq.client.ui.controller.AbstractEditPane#refresh(com.bralador
     * .asq.client.model.QuotationModel)
     */
    @Override
    public void refresh() {
        // Runs after a save, so it reads the updated time and user from the current object.
        txtUpdated
                .setText(resourceBundle.getString("milkingEditPane.label.updated") + " "
                        + ExtendedStringUtils.convertDateTime(getObject().getUpdated()));
        txtUpdatedBy.setText(resourceBundle.getString("label.updatedBy") + " " + getObject().getUpdatedBy());
    }


    /**
     * Handle system summary clicked.
     *
     * @param event the event
     */
    @FXML
    protected final void handleSystemSummaryClicked(MouseEvent event) {
        // Button styles are always refreshed; the content only changes when the other tab was
        // active, which avoids adding the same node again.
        initButtons(true, false);

        if (activeTab != SYSTEM_TAB) {
            contentsPane.getChildren().clear();
            contentsPane.getChildren().add(systemSummaryTab);
            activeTab = SYSTEM_TAB;
        }
    }


    /**
     * Handle quotation summary clicked.
     *
     * @param event the event
     */
    @FXML
    protected final void handleQuotationSummaryClicked(MouseEvent event) {
        initButtons(false, true);

        if (activeTab != QUOTATION_TAB) {
            contentsPane.getChildren().clear();
            contentsPane.getChildren().add(quotationSummaryTab);
            activeTab = QUOTATION_TAB;
        }
    }


    private void initButtons(boolean systemSummary, boolean quotationSummary) {
        // For each element the style classes are cleared and exactly one class is added, selected
        // or plain, so opposite flags never leave both buttons looking selected.
        btnSystemSummary.getStyleClass().clear();
        btnSystemSummary.getStyleClass().add(systemSummary ? "group-edit-button-pane-selected"
                : "group-edit-button-pane");
        txtSystemSummary.getStyleClass().clear();
        txtSystemSummary.getStyleClass().add(
                systemSummary ? "group-edit-button-text-selected" : "group-edit-button-text");

        btnQuotationSummary.getStyleClass().clear();
        btnQuotationSummary.getStyleClass().add(
                quotationSummary ? "group-edit-button-pane-selected" : "group-edit-button-pane");
        txtQuotationSummary.getStyleClass().clear();
        txtQuotationSummary.getStyleClass().add(
                quotationSummary ? "group-edit-button-text-selected" : "group-edit-button-text");
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.bralador.asq.client.ui.controller.AbstractEditPane#update(com.bralador
     * .asq.client.model.QuotationModel)
     */
    @Override
    public void update() {

        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Without a connection the update ends here and nothing is changed or saved.
        if (!applicationService.checkOnline()) {
            return;
        }

        CoolingQuotation realQuotation = getObject();
        // The throwaway quotation receives the form values first, so every comparison below is
        // made against the live quotation before either one is modified.
        Quotation quotation = new Quotation(realQuotation.getSystem());
        CoolingQuotation validatableQuotation = QuotationBuilder.create()
                .withSystemInstanceName("System Cooling")
                .withQuotation(quotation)
                .buildCooling();

        // A renewal contract exists: declining the recalculation message cancels the whole update,
        // while accepting marks the renewal contracts for recalculation once the save finishes.
        if (realQuotation.getRenewalContractQuotationId() != null) {
            if (!applicationService.showConfirmDialogWithCustomOK(
                    resourceBundle.getString("systemPane.button.recalculateButton.message"),
                    resourceBundle.getString("systemPane.button.recalculateButton.button"))) {
                return;
            }

            recalculatedRenewalContract = true;
        }

        // fill all data
        fillQuotationWithFormData(validatableQuotation);

        boolean originalContract = false;
        // Only a change from unsigned to signed asks for confirmation. Declining unticks the
        // checkbox and passes it back to the tab, but the update still continues and saves.
        if (validatableQuotation.isContractSigned() && !realQuotation.isContractSigned()) {
            if (!applicationService.showConfirmDialogWithCustomOK(resourceBundle.getString(
                            "systemEditPane.warning.contractSigned"),
                            resourceBundle.getString("systemEditPane.warning" + ".contractSigned.verify.Button"))) {
                systemSummaryTab.getContractSigned().setSelected(Boolean.FALSE); // NOSONAR
                systemSummaryTab.setContractSigned(systemSummaryTab.getContractSigned());
            } else if (realQuotation.getLatestAmendmentDate() == null) {
                // On confirmation with no amendment date yet, this becomes the original contract
                // once the maintenance plan step has passed.
                originalContract = true;
            }
        }

        // Changed dates or visit parameters affect the maintenance plan, and declining ends the
        // update without saving. Accepting marks the plan as not calculated, and as having changed
        // parameters only when the visit frequency or first service type differs.
        if (checkMaintenanceParamsInQuotation(validatableQuotation)) {
            if (!applicationService.showConfirmDialog(
                    resourceBundle.getString("FeedingSystemEditPane.confirm.maintenancePlan.changes"))) {
                return;
            }

            if (isVisitTasksClearingRequired(validatableQuotation)) {
                realQuotation.getMaintenancePlan().setParamsChanged(true);
            }

            realQuotation.getMaintenancePlan().setCalculated(false);
        }

        // Create original contract: amendment count 0 and today's date. A snapshot is saved after a
        // successful save.
        if (originalContract) {
            // This runs only after the maintenance plan prompt, so a declined prompt leaves the
            // live quotation without an original contract.
            realQuotation.setAmendmentCount(0);
            realQuotation.setLatestAmendmentDate(LocalDate.now());
            createdOriginalContract = true;
        }

        // When the start date changes, the consumables delivery date moves to the new start; if
        // the live start date was still null, this step is skipped.
        if (realQuotation.getContractStartDate() != null && //NOSONAR
                !realQuotation.getContractStartDate().equals(validatableQuotation.getContractStartDate())) { // NOSONAR
            realQuotation.updateConsumablesDeliveryDate(validatableQuotation.getContractStartDate());
        }

        if (validatableQuotation.isTransferIncompleteTasks() != realQuotation.isTransferIncompleteTasks()) {
            // The flag is copied onto every visit of the maintenance plan, and only when the form
            // value differs from the live one.
            for (VisitModel visit : realQuotation.getMaintenancePlan().getVisits()) {
                visit.setTransferIncompleteTasks(validatableQuotation.isTransferIncompleteTasks());
            }
        }

        // Save changes
        persist();
    }

    /**
     * Check maintenance params in quotation.
     *
     * @param quotation the quotation
     * @return true, if successful
     */
    private boolean checkMaintenanceParamsInQuotation(CoolingQuotation quotation) {

        // Compare agreed first service date
        CoolingQuotation cooling = this.getObject();
        // Each date pair counts as changed when exactly one side is null or both are set and
        // differ; both null counts as unchanged. The compareTo call is reached only with both
        // dates set, because the earlier checks cover every null case.
        LocalDate selectedAgreedFirstServiceDate = quotation.getAgreedFirstServiceDate();
        LocalDate quotationAgreedFirstServiceDate = cooling.getAgreedFirstServiceDate();
        if (!ObjectUtils.allAreNull(selectedAgreedFirstServiceDate, quotationAgreedFirstServiceDate) //NOSONAR
                && ((selectedAgreedFirstServiceDate == null && quotationAgreedFirstServiceDate != null) ||
                        (quotationAgreedFirstServiceDate == null && selectedAgreedFirstServiceDate != null) ||
                                selectedAgreedFirstServiceDate.compareTo(quotationAgreedFirstServiceDate) != 0)) {
            return true;
        }

        // Compare contract start date
        LocalDate selectedContractStartDate = quotation.getContractStartDate();
        LocalDate quotationContractStartDate = cooling.getContractStartDate();
        if (!ObjectUtils.allAreNull(selectedContractStartDate, quotationContractStartDate) //NOSONAR
                && ((selectedContractStartDate == null && quotationContractStartDate != null) ||
                        (quotationContractStartDate == null && selectedContractStartDate != null) ||
                                selectedContractStartDate.compareTo(quotationContractStartDate) != 0)) {
            return true;
        }

        // Compare contract end date
        LocalDate selectedContractEndDate = quotation.getContractEndDate();
        LocalDate quotationContractEndDate = cooling.getContractEndDate();
        if (!ObjectUtils.allAreNull(selectedContractEndDate, quotationContractEndDate) //NOSONAR
                && ((selectedContractEndDate == null && quotationContractEndDate != null) ||
                        (quotationContractEndDate == null && selectedContractEndDate != null) ||
                                selectedContractEndDate.compareTo(quotationContractEndDate) != 0)) {
            return true;
        }

        // Compare visit frequency and agreed first service type
        if (new ParameterComparator("Param Cooling frequency of visits").compare(quotation, cooling) != 0 ||
                new ParameterComparator("Param Cooling agreed first service type").compare(quotation, cooling) != 0) {
            // Dates are checked before the two named parameters, and the first difference found
            // returns true.
            return true;
        }


        return false;
    }

    /**
     * Checks if is visit tasks clearing required.
     *
     * @param quotation the quotation
     * @return true, if is visit tasks clearing required
     */
    private boolean isVisitTasksClearingRequired(CoolingQuotation quotation) {
        // A narrower test than checkMaintenanceParamsInQuotation: date changes alone do not count,
        // only the visit frequency and agreed first service type parameters.
        CoolingQuotation originalQuotation = this.getObject();
        // Compare visit frequency and agreed first service type
        return new ParameterComparator("Param Cooling frequency of visits").compare(quotation, originalQuotation) != 0
        		|| new ParameterComparator("Param Cooling agreed first service type").compare(quotation, originalQuotation) != 0;
    }


    /**
     * Saves the quotation filled with the form data.
     */
    protected void persist() {

        // Unlike in update, the form is written into the live quotation, which is the object the
        // task saves.
        CoolingQuotation cooling = this.getObject();
        final AsqButtonPane<?> buttonPane = containerControl.getButtonPane();
        // Buttons stay disabled from here until either finalizeTask or the snapshot task
        // re-enables them.
        buttonPane.disableButtons();
        buttonPane.showSavingMessage();

        // Fill with form data
        fillQuotationWithFormData(cooling);

        // Create a task to perform save
        SaveQuotationTask task =
            new SaveQuotationTask("saving quotation", resourceBundle) {

                /** Whether the original-contract snapshot was started. */
                private boolean snapshotStarted;

                @Override
                protected void handleSuccess() {
                    // The pane, then the groups and maintenance panes when present, are refreshed
                    // from the saved quotation before ON_SAVED_ACTION fires.
                    refreshPane();

                    GroupsControl coolingGroupsPane = getSystemPane().getGroupsPaneControl();

                    if (coolingGroupsPane != null) {
                        coolingGroupsPane.refresh();
                    }


                    MaintenancePaneControl coolingMaintenancePane = getSystemPane().getMaintenancePaneControl();
                    if (coolingMaintenancePane != null) {
                        coolingMaintenancePane.refresh();
                    }

                    Event.fireEvent(CoolingSystemEditPane.this, new Event(ON_SAVED_ACTION));

                    buttonPane.showSavedMessage();

                    if (createdOriginalContract) {
                        // Marking the snapshot as started tells finalizeTask not to re-enable the
                        // buttons, because saveOriginalContract does that when it ends.
                        snapshotStarted = true;
                        saveOriginalContract();
                    }
                }


                @Override
                protected void finalizeTask() {
                    AbstractSystemPane systemPane = (AbstractSystemPane) containerControl;

                    // The flag is cleared after recalculation so a later save does not repeat it.
                    if (recalculatedRenewalContract) {
                        systemPane.recalculateRenewalContracts();
                        recalculatedRenewalContract = false;
                    }

                    // When a snapshot follows, saveOriginalContract re-enables the buttons
                    // instead. finalizeTask runs before handleSuccess, so this is checked once the
                    // task's own handling is done.
                    PlatformHelper.run(() -> {
                        if (!snapshotStarted) {
                            buttonPane.enableButtons();
                        }
                    }, true);
                }

            };

        task.setQuotationModelCriteria(cooling);
        // The save runs off the UI thread and persist returns immediately.
        new Thread(task).start();
    }


    /**
     * Run a task to persist the original contract quotation snapshot, after the task has finished, buttons in the
     * pane are enabled again.
     */
    private void saveOriginalContract() {
        QuotationModel quotationModel = getObject();

        SaveSnapshotTask task = new SaveSnapshotTask("Saving snapshot from quotation", resourceBundle) {
            @Override
            protected void finalizeTask() {
                AbstractSystemPane<?> systemPane = (AbstractSystemPane) containerControl;
                // The summary button is rebuilt from the amendment count, which update set to 0
                // for an original contract.
                systemPane.initializeSummaryButton(quotationModel.getAmendmentCount());

                containerControl.getButtonPane().enableButtons();
                // Clearing the flag means later saves take no further snapshot.
                createdOriginalContract = false;
            }
        };

        task.setQuotationCriteria(quotationModel);

        new Thread(task).start();
    }


    @Override
    public void refreshPane() {
        // Labels come first, then each tab re-reads its values from the live quotation.
        refresh();
        CoolingQuotation cooling = getObject();
        systemSummaryTab.refreshParameterValues(cooling);
        systemSummaryTab.refreshLatestAmendmentDate(cooling);
        systemSummaryTab.refreshUploadContract(cooling);
        quotationSummaryTab.refreshQuotationValues(cooling);
    }


    /**
     * Checks if is business data valid.
     *
     * @return true, if is business data valid
     */
    @Override
    public boolean isBusinessDataValid() {
        return true;
    }


    private void fillQuotationWithFormData(CoolingQuotation quotation) {
        systemSummaryTab.fillQuotationWithFormData(quotation);
        quotationSummaryTab.fillQuotationWithFormData(quotation);

        // The totals pane points at whichever quotation was just filled: the throwaway copy while
        // update compares, and the live quotation once persist runs.
        CoolingTotalsPane coolingTotalsPane = this.getSystemPane().getAdditionalTotalsPane();
        coolingTotalsPane.setQuotation(quotation);
    }


    /**
     * Gets the system pane.
     *
     * @return the system pane
     */
    public CoolingSystemPane getSystemPane() {
        // The container must be a CoolingSystemPane or the cast fails.
        return (CoolingSystemPane) getContainerControl();
    }


    /**
     * Gets the validator.
     *
     * @return the validator
     */
    public final FormValidator getValidator() {
        return validator;
    }


    /**
     * Sets whether the amend contract date button is disabled.
     *
     * @param disable, true if the button should be disabled
     */
    public void setDisableAmendContractDateButton(boolean disable) {
        systemSummaryTab.setDisableAmendContractDateButton(disable);
    }

}
