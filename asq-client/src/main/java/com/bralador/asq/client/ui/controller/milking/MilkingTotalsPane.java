/*
 * Shows a one-row summary of a milking quotation's maintenance totals: operating hours per day,
 * month and year, seasonal downtime hours, recommended service interval and first service date,
 * contract start and end dates, and a button that opens a deliveries dialog. The constructor loads
 * the FXML layout and adds seven panes to gridPane in column order, with empty values.
 * setQuotation stores the quotation and calls fillDetails. fillDetails refreshes the maintenance
 * plan, then writes the values by fetching each pane back from gridPane's child list by its index
 * constant. Voluntary (VMS) quotations and other milking quotations get the service interval,
 * first service date and contract dates in different ways.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.controller.ParamPane;
import com.bralador.asq.client.ui.controller.ParamPaneButton;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MilkingTotalsPane extends StackPane implements Initializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(MilkingTotalsPane.class);

    /**
     * Each constant is both the grid column a pane is added to and its position in gridPane's
     * child list. fillDetails relies on this when it casts nodes.get(index), so the constructor
     * must add the panes in this order and gridPane must hold no other children.
     */
    private static final int LENGHT_OF_OPERATION_HOURS_PANE_INDEX = 0;
    private static final int HOURS_DURING_SEASONAL_DOWNTIME_PANE_INDEX = 1;
    private static final int RECOMMENDED_SERVICE_INTERVAL_PANE_INDEX = 2;
    private static final int RECOMMENDED_DATE_OF_FIRST_SERVICE_PANE_INDEX = 3;
    private static final int CONTRACT_START_DATE_PANE_INDEX = 4;
    private static final int CONTRACT_END_DATE_PANE_INDEX = 5;
    private static final int CONTRACT_DELIVERIES_PANE_INDEX = 6;

    /**
     * The first pane uses only the top margin. The others also get 5 pixels on the left, or 10 for
     * the service interval pane, to space them from the column before.
     */
    private static final Insets INSETS_TOP_5 = new Insets(5, 0, 0, 0);
    private static final Insets INSETS_TOP_5_LEFT_5 = new Insets(5, 0, 0, 5);
    private static final Insets INSETS_TOP_5_LEFT_10 = new Insets(5, 0, 0, 10);

    /**
     * Assigned only in initialize. The constructor reads it right after loadFxml, and fillDetails
     * reads it for every label and tooltip.
     */
    private ResourceBundle resourceBundle;

    /**
     * Null until setQuotation is called. fillDetails and the deliveries button handler dereference
     * it without checking.
     */
    private MilkingQuotation quotation;

    /**
     * Injected from the FXML layout. Holds the seven summary panes in row 0.
     */
    @FXML
    private GridPane gridPane;

    public MilkingTotalsPane() {
        // Must come first, because the pane setup below needs gridPane injected and resourceBundle
        // assigned by initialize.
        loadFxml();

        // Length of operation hours
        ParamPane lenghtOfOperationHoursPane = new ParamPane(1);
        lenghtOfOperationHoursPane.addNewStyleForName("bralador-titled-pane-black-text-active");
        lenghtOfOperationHoursPane.addNewStyleForValue("bralador-titled-pane-black-text-active");
        GridPane.setHalignment(lenghtOfOperationHoursPane, HPos.LEFT);
        GridPane.setValignment(lenghtOfOperationHoursPane, VPos.CENTER);
        GridPane.setMargin(lenghtOfOperationHoursPane, INSETS_TOP_5);
        lenghtOfOperationHoursPane.setParamName(resourceBundle.getString("MilkingTotalsPane.label.lengthOfOperationInHours"));
        lenghtOfOperationHoursPane.setParamValue(null); // must be set in method fillDetails
        gridPane.add(lenghtOfOperationHoursPane, LENGHT_OF_OPERATION_HOURS_PANE_INDEX, 0);

        // Hours during seasonal downtime
        ParamPane hoursDuringSeasonalDowntimePane = new ParamPane(1);
        hoursDuringSeasonalDowntimePane.addNewStyleForName("bralador-titled-pane-black-text-active");
        hoursDuringSeasonalDowntimePane.addNewStyleForValue("bralador-titled-pane-black-text-active");
        GridPane.setHalignment(hoursDuringSeasonalDowntimePane, HPos.LEFT);
        GridPane.setValignment(hoursDuringSeasonalDowntimePane, VPos.CENTER);
        GridPane.setMargin(hoursDuringSeasonalDowntimePane, INSETS_TOP_5_LEFT_5);
        // This pane has no label of its own. fillDetails gives it only a bracketed (+hours) value
        // beside the operating hours pane, or clears it.
        hoursDuringSeasonalDowntimePane.setParamName(null); //set by context
        hoursDuringSeasonalDowntimePane.setParamValue(null); //set by context (method fillDetails)
        gridPane.add(hoursDuringSeasonalDowntimePane, HOURS_DURING_SEASONAL_DOWNTIME_PANE_INDEX, 0);

        // Recommended service interval
        ParamPane recommendedServiceIntervalPane = new ParamPane(1);
        recommendedServiceIntervalPane.addNewStyleForName("bralador-titled-pane-black-text-active");
        recommendedServiceIntervalPane.addNewStyleForValue("bralador-titled-pane-black-text-active");
        GridPane.setHalignment(recommendedServiceIntervalPane, HPos.LEFT);
        GridPane.setValignment(recommendedServiceIntervalPane, VPos.CENTER);
        GridPane.setMargin(recommendedServiceIntervalPane, INSETS_TOP_5_LEFT_10);
        recommendedServiceIntervalPane.setParamName(resourceBundle.getString("MilkingTotalsPane.label.recommendedServiceInterval"));
        recommendedServiceIntervalPane.setParamValue(null); //set by context (method fillDetails)
        gridPane.add(recommendedServiceIntervalPane, RECOMMENDED_SERVICE_INTERVAL_PANE_INDEX, 0);

        // Recommended date of first service
        ParamPane recommendedDateOfFirstService = new ParamPane(2);
        recommendedDateOfFirstService.addNewStyleForName("bralador-titled-pane-black-text-active");
        recommendedDateOfFirstService.addNewStyleForValue("bralador-titled-pane-black-text-active");
        GridPane.setHalignment(recommendedDateOfFirstService, HPos.LEFT);
        GridPane.setValignment(recommendedDateOfFirstService, VPos.CENTER);
        GridPane.setMargin(recommendedDateOfFirstService, INSETS_TOP_5_LEFT_5);
        recommendedDateOfFirstService.setParamName(resourceBundle.getString("MilkingTotalsPane.label.recommendedDateOfFirstService"));
        recommendedDateOfFirstService.setParamValue(null); //set by context (method fillDetails)
        gridPane.add(recommendedDateOfFirstService, RECOMMENDED_DATE_OF_FIRST_SERVICE_PANE_INDEX, 0);

        // Contract start date
        ParamPane contractStartDatePane = new ParamPane(2);
        contractStartDatePane.addNewStyleForName("bralador-titled-pane-black-text-active");
        contractStartDatePane.addNewStyleForValue("bralador-titled-pane-black-text-active");
        GridPane.setHalignment(contractStartDatePane, HPos.LEFT);
        GridPane.setValignment(contractStartDatePane, VPos.CENTER);
        GridPane.setMargin(contractStartDatePane, INSETS_TOP_5_LEFT_5);
        contractStartDatePane.setParamName(resourceBundle.getString("MilkingTotalsPane.label.contractStartDate"));
        contractStartDatePane.setParamValue(null); //set by context (method fillDetails)
        gridPane.add(contractStartDatePane, CONTRACT_START_DATE_PANE_INDEX, 0);

        // Contract end date
        ParamPane contractEndDatePane = new ParamPane(2);
        contractEndDatePane.addNewStyleForName("bralador-titled-pane-black-text-active");
        contractEndDatePane.addNewStyleForValue("bralador-titled-pane-black-text-active");
        GridPane.setHalignment(contractEndDatePane, HPos.LEFT);
        GridPane.setValignment(contractEndDatePane, VPos.CENTER);
        GridPane.setMargin(contractEndDatePane, INSETS_TOP_5_LEFT_5);
        contractEndDatePane.setParamName(resourceBundle.getString("MilkingTotalsPane.label.contractEndDate"));
        contractEndDatePane.setParamValue(null); //set by context (method fillDetails)
        gridPane.add(contractEndDatePane, CONTRACT_END_DATE_PANE_INDEX, 0);

        // Total deliveries
        ParamPaneButton deliveriesButtonPane = new ParamPaneButton();
        GridPane.setHalignment(deliveriesButtonPane, HPos.LEFT);
        GridPane.setValignment(deliveriesButtonPane, VPos.CENTER);
        GridPane.setMargin(deliveriesButtonPane, INSETS_TOP_5_LEFT_5);
        gridPane.add(deliveriesButtonPane, CONTRACT_DELIVERIES_PANE_INDEX, 0);
    }

    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, "fxml/milking/milkingTotalsPane.fxml");
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        LOGGER.debug("initialize MilkingTotalsPane");

        // Kept because the constructor and fillDetails read their localized texts from this bundle
        // rather than from a parameter.
        this.resourceBundle = rb;
    }

    public MilkingQuotation getQuotation() {
        return quotation;
    }

    /**
     * Needs a non-null quotation. Each call runs fillDetails again, so passing a changed quotation
     * refreshes the displayed values.
     */
    public void setQuotation(MilkingQuotation quotation) {
        this.quotation = quotation;

        fillDetails();
    }

    /**
     * Precondition: quotation and its maintenance plan are non-null. A value whose prevalidation
     * returns a non-empty error string is not read from the plan; it stays blank, zero or null. A
     * non-null contract start or end date on the quotation itself overrides the one computed from
     * the VMS instances. For non-voluntary quotations there is no computed fallback, so a missing
     * quotation date leaves that pane null.
     */
    private void fillDetails() {
        ObservableList<Node> nodes = gridPane.getChildren();

        String lengthOfOperationHoursDay = "";
        String lengthOfOperationHoursMonth = "";
        String lengthOfOperationHoursYear = "";

        LocalDate startDate = null; // Voluntary milking: find earliest start date of all VMS instances for CONTRACT_START_DATE_PANE_INDEX
        LocalDate endDate = null; // Voluntary milking: find latest end date of all VMS instances for CONTRACT_END_DATE_PANE_INDEX

        MilkingMaintenancePlan maintenancePlan = quotation.getMilkingMaintenancePlan();
        // Called before any plan value is read below, so every getter sees parameters actualized
        // for this fill.
        maintenancePlan.actualizeMaintenanceParameters();

        // On this path, pump running hours are shown, the service interval comes from the
        // instances' batch milking flags, the first service date is cleared and the contract dates
        // are gathered from the instances. The seasonal downtime pane is not written on this path.
        if (quotation.isVoluntary()) {
            // VMS
            ((ParamPane) nodes.get(RECOMMENDED_SERVICE_INTERVAL_PANE_INDEX))
                    .setParamValue(getVmsRecommendedServiceInterval());
            ((ParamPane) nodes.get(RECOMMENDED_DATE_OF_FIRST_SERVICE_PANE_INDEX)).setParamValue(null);

            // Validation String containing error descriptions
            if (quotation.prevalidateLengthOfPumpOperationHours().isEmpty()) {
                // Each figure is formatted to 2 decimals. They are joined later as "day x | month
                // y | year z" with localized labels. If prevalidation reports an error, all three
                // stay empty, so the line shows the labels with blank numbers.
                lengthOfOperationHoursDay = StringUtils.convertBigDecimal(maintenancePlan.getLengthOfPumpRunningHoursDay(), 2);
                lengthOfOperationHoursMonth = StringUtils.convertBigDecimal(maintenancePlan.getLengthOfPumpRunningHoursMonth(), 2);
                lengthOfOperationHoursYear = StringUtils.convertBigDecimal(maintenancePlan.getLengthOfPumpRunningHoursYear(), 2);
            }

            // Finds the earliest non-null start and the latest non-null end, skipping null
            // instances. A null bound is reseeded from each instance until a real date appears.
            // For example, starts null, S2, S1 with S1 before S2 move startDate through null, S2,
            // S1. If no instance has a date, the bound stays null.
            for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
                if (vmsInstance != null) {
                    if (startDate == null) {
                        startDate = vmsInstance.getContractStartDate();
                    }
                    if (endDate == null) {
                        endDate = vmsInstance.getContractEndDate();
                    }
                    // startDate cannot be null here when the instance date is non-null, because a
                    // null startDate was just set to this same date.
                    if (vmsInstance.getContractStartDate() != null && startDate.isAfter(vmsInstance.getContractStartDate())) {
                        startDate = vmsInstance.getContractStartDate();
                    }
                    if (vmsInstance.getContractEndDate() != null && endDate.isBefore(vmsInstance.getContractEndDate())) {
                        endDate = vmsInstance.getContractEndDate();
                    }
                }
            }
        } else {
            // Milking
            // Validation String containing error descriptions
            if (quotation.prevalidateLengthOfOperationHours().isEmpty()) {
                // Non-voluntary quotations use the general operation hours rather than the pump
                // running hours, with the same 2-decimal formatting and blank fallback.
                lengthOfOperationHoursDay = StringUtils.convertBigDecimal(maintenancePlan.getLengthOfOperationHoursDay(), 2);
                lengthOfOperationHoursMonth = StringUtils.convertBigDecimal(maintenancePlan.getLengthOfOperationHoursMonth(), 2);
                lengthOfOperationHoursYear = StringUtils.convertBigDecimal(maintenancePlan.getLengthOfOperationHoursYear(), 2);
            }

            if (quotation.isSeasonalMilking()) {
                ParamPane paramPane = (ParamPane) nodes.get(HOURS_DURING_SEASONAL_DOWNTIME_PANE_INDEX);

                // Add brackets around value
                final String paramValueFormat = "(+%s)";
                // The formatted downtime hours h appear as (+h). The pane's name was left null, so
                // only this bracketed value and its tooltip are shown.
                paramPane.setParamValue(String.format(paramValueFormat, StringUtils.convertBigDecimal(maintenancePlan.getHoursDuringSeasonalDowntime(), 2)));

                paramPane.setParamValueTooltip(resourceBundle.getString("MilkingTotalsPane.tooltip.hoursDuringSeasonalDowntime"));
            } else {
                ParamPane paramPane = (ParamPane) nodes.get(HOURS_DURING_SEASONAL_DOWNTIME_PANE_INDEX);
                // Clearing matters when the pane is refilled for a quotation that is no longer
                // seasonal.
                paramPane.setParamValue(null);
            }

            // Stays 0 if prevalidation fails, so the pane then reads "every 0 days" in the
            // bundle's wording. A valid interval of 30 gives "every 30 days".
            int serviceInterval = 0;
            // Validation String containing error descriptions
            if (quotation.prevalidateRecommendedServiceInterval().isEmpty()) {
                serviceInterval = maintenancePlan.getRecommendedServiceInterval();
            }

            String recommendedServiceInterval
                    = resourceBundle.getString("MilkingTotalsPane.label.every") + " " + serviceInterval
                    + " " + resourceBundle.getString("MilkingTotalsPane.label.days");
            ((ParamPane) nodes.get(RECOMMENDED_SERVICE_INTERVAL_PANE_INDEX)).setParamValue(recommendedServiceInterval);

            // Remains null when prevalidation fails, which leaves the pane's value empty.
            LocalDate recommendedDateOfFirstService = null;
            // Validation String containing error descriptions
            if (quotation.prevalidateRecommendedDateOfFirstService().isEmpty()) {
                recommendedDateOfFirstService = quotation.recommendedDateOfFirstService();
            }
            ((ParamPane) nodes.get(RECOMMENDED_DATE_OF_FIRST_SERVICE_PANE_INDEX)).setParamValue(recommendedDateOfFirstService);

        }

        //length of operation hours    
        String lengthOfOperation
                = resourceBundle.getString("MilkingTotalsPane.label.day") + " " + lengthOfOperationHoursDay
                + " | " + resourceBundle.getString("MilkingTotalsPane.label.month") + " " + lengthOfOperationHoursMonth
                + " | " + resourceBundle.getString("MilkingTotalsPane.label.year") + " " + lengthOfOperationHoursYear;
        ((ParamPane) nodes.get(LENGHT_OF_OPERATION_HOURS_PANE_INDEX)).setParamValue(lengthOfOperation);

        // Start date
        if (quotation.getContractStartDate() != null) {
            ((ParamPane) nodes.get(CONTRACT_START_DATE_PANE_INDEX)).setParamValue(quotation.getContractStartDate());
        } else {
            ((ParamPane) nodes.get(CONTRACT_START_DATE_PANE_INDEX)).setParamValue(startDate);
        }

        // End date
        if (quotation.getContractEndDate() != null) {
            ((ParamPane) nodes.get(CONTRACT_END_DATE_PANE_INDEX)).setParamValue(quotation.getContractEndDate());
        } else {
            ((ParamPane) nodes.get(CONTRACT_END_DATE_PANE_INDEX)).setParamValue(endDate);
        }

        // Deliveries
        ParamPaneButton paramPaneButton = (ParamPaneButton) nodes.get(CONTRACT_DELIVERIES_PANE_INDEX);
        // The constructor sets neither the button's visibility nor its action; both are applied on
        // every fill.
        paramPaneButton.setButtonVisible();

        // The lambda reads the quotation field when clicked, not when created, so the dialog
        // always gets the quotation current at that moment. The application service bean and main
        // stage are also looked up at click time, and the stage is passed to the dialog builder.
        EventHandler<ActionEvent> actionEventEventHandler = (ActionEvent event) -> {
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            Stage stage = applicationService.getMainSceneController().getStage();

            AsqDialogBuilder.createDeliveriesSelectDecimalSelectorDialog(stage, quotation)
                    .show();
        };

        paramPaneButton.setButtonAction(actionEventEventHandler);

    }

    /**
     * Picks the interval text from the VMS instances' batch milking flags: all batch gives the
     * 6-month text, none batch the 4-month text, and a mix the combined text. An empty list
     * satisfies allMatch, so it yields the 6-month text. It throws for non-voluntary quotations,
     * which fillDetails only calls it without.
     */
    private String getVmsRecommendedServiceInterval() {
        if (!quotation.isVoluntary()) {
            throw new UnsupportedOperationException("Not supported yet."); // should not come here
        }

        List<VmsInstanceModel> vmsInstances = quotation.getVmsInstances();

        if (vmsInstances.stream().allMatch(VmsInstanceModel::isBatchMilking)) {
            return resourceBundle.getString("MilkingTotalsPane.label.every6months");
        }

        if (vmsInstances.stream().noneMatch(VmsInstanceModel::isBatchMilking)) {
            return resourceBundle.getString("MilkingTotalsPane.label.every4months");
        }

        return resourceBundle.getString("MilkingTotalsPane.label.every4Or6months");
    }
}
