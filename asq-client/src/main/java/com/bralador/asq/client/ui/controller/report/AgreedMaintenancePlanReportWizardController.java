/*
 * Drives the options dialog for the agreed maintenance plan report, in one of two modes read from
 * the owning AgreedMaintenancePlanReportWizardDialog. initialize fills the three detail combos and
 * wires the "replace total" checkboxes so that at most one stays selected; beforeShow then loads
 * the current choices from the UserSession singleton, so it depends on the option objects that
 * initialize creates. In ADMIN mode the default action writes the choices back to UserSession and
 * persists them through PreferenceService. In any other mode it copies them into an
 * AgreedMaintenancePlanReportParams, builds a report from the dialog's quotations and opens a
 * preview without touching the session.
 */
package com.bralador.asq.client.ui.controller.report;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanDialogModeEnum;
import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanReportDetailsOptionEnum;
import com.bralador.asq.client.report.MultipleQuotationMaintenancePlanReport;
import com.bralador.asq.client.report.Report;
import com.bralador.asq.client.report.beans.AgreedMaintenancePlanReportParams;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.PreferenceService;
import com.bralador.asq.client.ui.AbstractFormController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.dialog.AgreedMaintenancePlanReportWizardDialog;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.web.service.ServiceException;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AgreedMaintenancePlanReportWizardController extends AbstractFormController {

    /**
     * Re-entrancy guard for the "replace total" listeners, true only while one listener is
     * clearing the other six boxes, so that no listener acts on those programmatic changes.
     */
    protected boolean textSetProgrammatically;
    private transient ApplicationService applicationService;
    private transient PreferenceService preferenceService;
    /**
     * Shared option instances used by all three combos; beforeShow selects optionTotal by passing
     * this same object, so the combo items must be these instances and not new equal-looking ones.
     */
    private transient AgreedMaintenancePlanReportDetailsOption optionDetailed;
    private transient AgreedMaintenancePlanReportDetailsOption optionTotal;
    @FXML
    private AsqComboBoxControl<AgreedMaintenancePlanReportDetailsOption> comboDetailsServices;
    @FXML
    private AsqComboBoxControl<AgreedMaintenancePlanReportDetailsOption> comboDetailsLinersTubes;
    @FXML
    private AsqComboBoxControl<AgreedMaintenancePlanReportDetailsOption> comboDetailsConsumables;
    @FXML
    private AsqCheckBoxControl cbShowPerCow;
    @FXML
    private AsqCheckBoxControl cbShowPerMilkingUnit;
    @FXML
    private AsqCheckBoxControl cbShowPerDay;
    @FXML
    private AsqCheckBoxControl cbShowPerMonth;
    @FXML
    private AsqCheckBoxControl cbShowPerYear;
    @FXML
    private AsqCheckBoxControl cbShowPerKgOfMilk;
    @FXML
    private AsqCheckBoxControl cbShowPerWorkingHours;
    @FXML
    private AsqCheckBoxControl cbShowSplitPayment;
    /**
     * The seven "replace total" boxes are plain CheckBoxes kept to at most one selected by the
     * listeners added in initialize, whether the change comes from the user or from beforeShow.
     */
    @FXML
    private CheckBox cbReplaceTotalPerCow;
    @FXML
    private CheckBox cbReplaceTotalPerMilkingUnit;
    @FXML
    private CheckBox cbReplaceTotalPerDay;
    @FXML
    private CheckBox cbReplaceTotalPerMonth;
    @FXML
    private CheckBox cbReplaceTotalPerYear;
    @FXML
    private CheckBox cbReplaceTotalPerKgOfMilk;
    @FXML
    private CheckBox cbReplaceTotalPerWorkingHours;
    @FXML
    private Button btnAction;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // Services are looked up once per controller here and reused by the cancel and default
        // actions.
        applicationService = ApplicationContext.getBean(ApplicationService.class);
        preferenceService = ApplicationContext.getBean(PreferenceService.class);

        optionDetailed = new AgreedMaintenancePlanReportDetailsOption(AgreedMaintenancePlanReportDetailsOptionEnum.DETAILED,
            resourceBundle.getString("AgreedMaintenancePlanReportWizard.details.label.detailed"));

        optionTotal = new AgreedMaintenancePlanReportDetailsOption(AgreedMaintenancePlanReportDetailsOptionEnum.TOTAL,
            resourceBundle.getString("AgreedMaintenancePlanReportWizard.details.label.total"));

        // A single list backs all three combos, so adding or removing an entry changes the choices
        // in every combo at once.
        ObservableList<AgreedMaintenancePlanReportDetailsOption> itemList = FXCollections.observableArrayList();
        itemList.add(optionDetailed);
        itemList.add(optionTotal);

        // Each combo starts on DETAILED; beforeShow only moves a combo away from this default when
        // the session holds TOTAL for it.
        comboDetailsServices.setItems(itemList);
        comboDetailsServices.select(optionDetailed);

        comboDetailsLinersTubes.setItems(itemList);
        comboDetailsLinersTubes.select(optionDetailed);

        comboDetailsConsumables.setItems(itemList);
        comboDetailsConsumables.select(optionDetailed);

        // Applies the same right inset to the seven "show per" boxes; cbShowSplitPayment is not
        // passed through setCheckInsetsRight and keeps its own layout.
        setCheckInsetsRight(55.0);

        // The listeners below are registered through the adapter held in weak rather than directly
        // on the checkbox properties.
        weak = WeakAdapter.instantiate(weak);

        // The "replace total" options are mutually exclusive: selecting one clears the others
        weak.addChangeListener(cbReplaceTotalPerCow.selectedProperty(), (observableValue, oldValue, newValue) -> {
            // Only a change to selected acts, and only when no other listener is mid-clear; the
            // setSelected(false) calls below report newValue false and so never start another
            // clear. Example: selecting PerDay while PerCow is on clears PerCow, and the PerCow
            // listener sees false and does nothing.
            if (!textSetProgrammatically && newValue) {
                textSetProgrammatically = true;
                cbReplaceTotalPerMilkingUnit.setSelected(false);
                cbReplaceTotalPerDay.setSelected(false);
                cbReplaceTotalPerMonth.setSelected(false);
                cbReplaceTotalPerYear.setSelected(false);
                cbReplaceTotalPerKgOfMilk.setSelected(false);
                cbReplaceTotalPerWorkingHours.setSelected(false);
                textSetProgrammatically = false;
            }
        });

        weak.addChangeListener(cbReplaceTotalPerMilkingUnit.selectedProperty(), (observableValue, oldValue, newValue) -> {
            if (!textSetProgrammatically && newValue) {
                textSetProgrammatically = true;
                cbReplaceTotalPerCow.setSelected(false);
                cbReplaceTotalPerDay.setSelected(false);
                cbReplaceTotalPerMonth.setSelected(false);
                cbReplaceTotalPerYear.setSelected(false);
                cbReplaceTotalPerKgOfMilk.setSelected(false);
                cbReplaceTotalPerWorkingHours.setSelected(false);
                textSetProgrammatically = false;
            }
        });

        weak.addChangeListener(cbReplaceTotalPerDay.selectedProperty(), (observableValue, oldValue, newValue) -> {
            if (!textSetProgrammatically && newValue) {
                textSetProgrammatically = true;
                cbReplaceTotalPerCow.setSelected(false);
                cbReplaceTotalPerMilkingUnit.setSelected(false);
                cbReplaceTotalPerMonth.setSelected(false);
                cbReplaceTotalPerYear.setSelected(false);
                cbReplaceTotalPerKgOfMilk.setSelected(false);
                cbReplaceTotalPerWorkingHours.setSelected(false);
                textSetProgrammatically = false;
            }
        });

        weak.addChangeListener(cbReplaceTotalPerMonth.selectedProperty(), (observableValue, oldValue, newValue) -> {
            if (!textSetProgrammatically && newValue) {
                textSetProgrammatically = true;
                cbReplaceTotalPerCow.setSelected(false);
                cbReplaceTotalPerMilkingUnit.setSelected(false);
                cbReplaceTotalPerDay.setSelected(false);
                cbReplaceTotalPerYear.setSelected(false);
                cbReplaceTotalPerKgOfMilk.setSelected(false);
                cbReplaceTotalPerWorkingHours.setSelected(false);
                textSetProgrammatically = false;
            }
        });

        weak.addChangeListener(cbReplaceTotalPerYear.selectedProperty(), (observableValue, oldValue, newValue) -> {
            if (!textSetProgrammatically && newValue) {
                textSetProgrammatically = true;
                cbReplaceTotalPerCow.setSelected(false);
                cbReplaceTotalPerMilkingUnit.setSelected(false);
                cbReplaceTotalPerDay.setSelected(false);
                cbReplaceTotalPerMonth.setSelected(false);
                cbReplaceTotalPerKgOfMilk.setSelected(false);
                cbReplaceTotalPerWorkingHours.setSelected(false);
                textSetProgrammatically = false;
            }
        });

        weak.addChangeListener(cbReplaceTotalPerKgOfMilk.selectedProperty(), (observableValue, oldValue, newValue) -> {
            if (!textSetProgrammatically && newValue) {
                textSetProgrammatically = true;
                cbReplaceTotalPerCow.setSelected(false);
                cbReplaceTotalPerMilkingUnit.setSelected(false);
                cbReplaceTotalPerDay.setSelected(false);
                cbReplaceTotalPerMonth.setSelected(false);
                cbReplaceTotalPerYear.setSelected(false);
                cbReplaceTotalPerWorkingHours.setSelected(false);
                textSetProgrammatically = false;
            }
        });

        weak.addChangeListener(cbReplaceTotalPerWorkingHours.selectedProperty(), (observableValue, oldValue, newValue) -> {
            if (!textSetProgrammatically && newValue) {
                textSetProgrammatically = true;
                cbReplaceTotalPerCow.setSelected(false);
                cbReplaceTotalPerMilkingUnit.setSelected(false);
                cbReplaceTotalPerDay.setSelected(false);
                cbReplaceTotalPerMonth.setSelected(false);
                cbReplaceTotalPerYear.setSelected(false);
                cbReplaceTotalPerKgOfMilk.setSelected(false);
                textSetProgrammatically = false;
            }
        });
    }

    /**
     * Sets the check inset on each "show per" box in turn; callers pass the same value for all
     * seven so they line up.
     */
    private void setCheckInsetsRight(double right) {
        cbShowPerCow.setCheckInsetsRight(right);
        cbShowPerMilkingUnit.setCheckInsetsRight(right);
        cbShowPerDay.setCheckInsetsRight(right);
        cbShowPerMonth.setCheckInsetsRight(right);
        cbShowPerYear.setCheckInsetsRight(right);
        cbShowPerKgOfMilk.setCheckInsetsRight(right);
        cbShowPerWorkingHours.setCheckInsetsRight(right);
    }

    /**
     * Runs after initialize, so the combos already hold their items and the mutual-exclusion
     * listeners are active while the session values are loaded.
     */
    @Override
    public void beforeShow() {
        var dialog = (AgreedMaintenancePlanReportWizardDialog) getStage();

        // Only the button caption differs by mode here; the actual behaviour split is in
        // handleDefaultAction and handleCancelAction.
        if (dialog.getDialogMode() == AgreedMaintenancePlanDialogModeEnum.ADMIN) {
            btnAction.setText(resourceBundle.getString("AgreedMaintenancePlanReportWizard.button.save"));
        } else {
            btnAction.setText(resourceBundle.getString("AgreedMaintenancePlanReportWizard.button.show"));
        }

        UserSession instance = UserSession.getInstance();

        // Any session value other than TOTAL, including null, leaves the DETAILED selection made
        // in initialize.
        if (instance.getInvestmentOptionServicesDetails() == AgreedMaintenancePlanReportDetailsOptionEnum.TOTAL) {
            comboDetailsServices.select(optionTotal);
        }

        if (instance.getInvestmentOptionLinersTubesDetails() == AgreedMaintenancePlanReportDetailsOptionEnum.TOTAL) {
            comboDetailsLinersTubes.select(optionTotal);
        }

        if (instance.getInvestmentOptionConsumablesDetails() == AgreedMaintenancePlanReportDetailsOptionEnum.TOTAL) {
            comboDetailsConsumables.select(optionTotal);
        }

        cbShowPerCow.setSelected(instance.isInvestmentOptionShowPerCow());
        cbShowPerMilkingUnit.setSelected(instance.isInvestmentOptionShowPerMilkingUnit());
        cbShowPerDay.setSelected(instance.isInvestmentOptionShowPerDay());
        cbShowPerMonth.setSelected(instance.isInvestmentOptionShowPerMonth());
        cbShowPerYear.setSelected(instance.isInvestmentOptionShowPerYear());
        cbShowPerKgOfMilk.setSelected(instance.isInvestmentOptionShowPerKgOfMilk());
        cbShowPerWorkingHours.setSelected(instance.isInvestmentOptionShowPerWorkingHours());
        cbShowSplitPayment.setSelected(instance.isInvestmentOptionShowSplitPayment());

        // Loading order matters because the listeners fire on each true value: if the session
        // holds both PerCow and PerYear as true, setting PerYear later clears PerCow, so the last
        // selected box in this sequence is the one that remains.
        cbReplaceTotalPerCow.setSelected(instance.isInvestmentOptionReplaceTotalPerCow());
        cbReplaceTotalPerMilkingUnit.setSelected(instance.isInvestmentOptionReplaceTotalPerMilkingUnit());
        cbReplaceTotalPerDay.setSelected(instance.isInvestmentOptionReplaceTotalPerDay());
        cbReplaceTotalPerMonth.setSelected(instance.isInvestmentOptionReplaceTotalPerMonth());
        cbReplaceTotalPerYear.setSelected(instance.isInvestmentOptionReplaceTotalPerYear());
        cbReplaceTotalPerKgOfMilk.setSelected(instance.isInvestmentOptionReplaceTotalPerKgOfMilk());
        cbReplaceTotalPerWorkingHours.setSelected(instance.isInvestmentOptionReplaceTotalPerWorkingHours());
    }

    /**
     * In ADMIN mode closing discards unsaved changes to the stored options, so the user must
     * confirm; a declined confirmation keeps the dialog open. In other modes nothing is stored and
     * the dialog closes at once.
     */
    @FXML
    protected void handleCancelAction(final ActionEvent event) {
        if (((AgreedMaintenancePlanReportWizardDialog)getStage()).getDialogMode() == AgreedMaintenancePlanDialogModeEnum.ADMIN) {
            String confirmStr = resourceBundle.getString("AgreedMaintenancePlanReportWizard.warning.cancel.admin");

            if (applicationService.showConfirmDialog(confirmStr)) {
                getStage().close();
            }
        } else {
            getStage().close();
        }
    }

    /**
     * Reads the same controls in both modes; ADMIN stores them as the user's defaults, other modes
     * use them for a one-off report preview.
     */
    @FXML
    protected void handleDefaultAction(final ActionEvent event) {
        var dialog = (AgreedMaintenancePlanReportWizardDialog) getStage();

        if (dialog.getDialogMode() == AgreedMaintenancePlanDialogModeEnum.ADMIN) {
            UserSession instance = UserSession.getInstance();

            // getSelectedItem is never empty here because initialize selected an option in each
            // combo and the item list offers no empty entry.
            instance.setInvestmentOptionServicesDetails(comboDetailsServices.getSelectedItem().getKey());
            instance.setInvestmentOptionLinersTubesDetails(comboDetailsLinersTubes.getSelectedItem().getKey());
            instance.setInvestmentOptionConsumablesDetails(comboDetailsConsumables.getSelectedItem().getKey());

            instance.setInvestmentOptionShowPerCow(cbShowPerCow.isSelected());
            instance.setInvestmentOptionShowPerMilkingUnit(cbShowPerMilkingUnit.isSelected());
            instance.setInvestmentOptionShowPerDay(cbShowPerDay.isSelected());
            instance.setInvestmentOptionShowPerMonth(cbShowPerMonth.isSelected());
            instance.setInvestmentOptionShowPerYear(cbShowPerYear.isSelected());
            instance.setInvestmentOptionShowPerKgOfMilk(cbShowPerKgOfMilk.isSelected());
            instance.setInvestmentOptionShowPerWorkingHours(cbShowPerWorkingHours.isSelected());
            instance.setInvestmentOptionShowSplitPayment(cbShowSplitPayment.isSelected());

            // At most one of these seven values is true, because the listeners keep the boxes
            // mutually exclusive.
            instance.setInvestmentOptionReplaceTotalPerCow(cbReplaceTotalPerCow.isSelected());
            instance.setInvestmentOptionReplaceTotalPerMilkingUnit(cbReplaceTotalPerMilkingUnit.isSelected());
            instance.setInvestmentOptionReplaceTotalPerDay(cbReplaceTotalPerDay.isSelected());
            instance.setInvestmentOptionReplaceTotalPerMonth(cbReplaceTotalPerMonth.isSelected());
            instance.setInvestmentOptionReplaceTotalPerYear(cbReplaceTotalPerYear.isSelected());
            instance.setInvestmentOptionReplaceTotalPerKgOfMilk(cbReplaceTotalPerKgOfMilk.isSelected());
            instance.setInvestmentOptionReplaceTotalPerWorkingHours(cbReplaceTotalPerWorkingHours.isSelected());

            // The session is updated before saving, so if saving fails the new values stay in
            // UserSession for the rest of the session and the failure is only logged.
            try {
                preferenceService.saveInvestmentSummaryOptions();
            } catch (ServiceException ex) {
                log.error(ex.getMessage(), ex);
            }

            // The dialog closes whether or not saving succeeded.
            getStage().close();
        } else {
            // Non-admin path builds fresh parameters for this report only; UserSession and stored
            // preferences are left unchanged.
            AgreedMaintenancePlanReportParams params = new AgreedMaintenancePlanReportParams();

            params.setServices(comboDetailsServices.getSelectedItem().getKey());
            params.setLinersTubes(comboDetailsLinersTubes.getSelectedItem().getKey());
            params.setConsumables(comboDetailsConsumables.getSelectedItem().getKey());

            params.setShowPerCow(cbShowPerCow.isSelected());
            params.setShowPerMilkingUnit(cbShowPerMilkingUnit.isSelected());
            params.setShowPerDay(cbShowPerDay.isSelected());
            params.setShowPerYear(cbShowPerYear.isSelected());
            params.setShowPerMonth(cbShowPerMonth.isSelected());
            params.setShowPerKgOfMilk(cbShowPerKgOfMilk.isSelected());
            params.setShowPerWorkingHours(cbShowPerWorkingHours.isSelected());
            params.setShowSplitPayment(cbShowSplitPayment.isSelected());

            params.setReplaceTotalPerCow(cbReplaceTotalPerCow.isSelected());
            params.setReplaceTotalPerMilkingUnit(cbReplaceTotalPerMilkingUnit.isSelected());
            params.setReplaceTotalPerYear(cbReplaceTotalPerYear.isSelected());
            params.setReplaceTotalPerMonth(cbReplaceTotalPerMonth.isSelected());
            params.setReplaceTotalPerDay(cbReplaceTotalPerDay.isSelected());
            params.setReplaceTotalPerKgOfMilk(cbReplaceTotalPerKgOfMilk.isSelected());
            params.setReplaceTotalPerWorkingHours(cbReplaceTotalPerWorkingHours.isSelected());

            // The report is built from the quotations and contract flag held by the dialog, see
            // getReport.
            Report report = getReport(params);

            // The preview is owned by the main scene's stage rather than by this dialog, and this
            // dialog stays open afterwards so the user can change options and preview again.
            AsqDialogBuilder.createPreviewReportDialog(applicationService.getMainSceneController().getStage(), report)
                .withTitle(resourceBundle.getString("PreviewReportController.title.previewReport")).show();
        }
    }

    /**
     * Chooses the report builder from the dialog's three-state appendicesContract flag. null
     * builds a single-quotation report from the first quotation; true builds a multi-snapshot
     * report over every quotation with flag true; false builds a single-snapshot report from the
     * first quotation only, with flag false. With an empty quotation list the null and false
     * branches fail in getFirst with NoSuchElementException, while the true branch passes the
     * empty list to the builder.
     */
    private Report getReport(AgreedMaintenancePlanReportParams params) {
        AgreedMaintenancePlanReportWizardDialog agreedMaintenancePlanReportDialog = (AgreedMaintenancePlanReportWizardDialog) getStage();
        List<QuotationModel> quotationModels = agreedMaintenancePlanReportDialog.getQuotations();
        Boolean appendicesContract = agreedMaintenancePlanReportDialog.isAppendicesContract();

        // The null test must come first, because unboxing a null Boolean in the nested condition
        // would throw NullPointerException.
        MultipleQuotationMaintenancePlanReport.Builder reportBuilder = appendicesContract == null
            ? MultipleQuotationMaintenancePlanReport.Builder.newSingleQuotationReport(quotationModels.getFirst(), params)
            : appendicesContract
                ? MultipleQuotationMaintenancePlanReport.Builder.newMultiSnapshotQuotationReport(quotationModels, params, true)
                : MultipleQuotationMaintenancePlanReport.Builder.newSingleSnapshotQuotationReport(quotationModels.getFirst(), params, false);

        return reportBuilder.build();
    }
}
