/*
 * Takes three counts (milking units, cows and sessions), validates them, and builds a one-year
 * milking quotation starting today from them. It then opens a liner guide report preview from that
 * quotation plus the chart images and models copied from the dialog stage. beforeShow must run
 * before the show-report action, because it supplies the images and models the report uses.
 */
package com.bralador.asq.client.ui.controller.report;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.milking.LinerModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.LinerGuideReport;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AbstractFormController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.dialog.LinerGuideReportDialog;
import com.bralador.asq.client.util.QuotationGenerator;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.utils.StringUtils;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LinerGuideReportWizardController extends AbstractFormController {
    /*-----------------------
     * Dialog components
     * ---------------------*/
    @FXML
    private AsqTextFieldControl txtMilkingUnitsCount;
    @FXML
    private AsqTextFieldControl txtMilkingCowsCount;
    @FXML
    private AsqTextFieldControl txtMilkingSessionsCount;

    /*--------------------
     * Service components
     * ------------------*/
    private ApplicationService applicationService;
    private BufferedImage barChartImage;
    private BufferedImage bubbleChartImage;
    private AssetModel clawAssetModel;
    private AssetModel shellAssetModel;
    private AssetModel clusterCleanerAssetModel;
    private LinerModel linerModel;

    /*--------------------
     * Setup
     * ------------------*/
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        super.initialize(url, resourceBundle);

        weak = WeakAdapter.instantiate(weak);

        // -- services
        this.applicationService = ApplicationContext.getBean(ApplicationService.class);

        // add field validations
        validator
            .addLinerGuideReportWizardValidation(txtMilkingUnitsCount, getValidationMessage(), GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SHOW_WARNING_TOOLTIP)
            .addLinerGuideReportWizardValidation(txtMilkingCowsCount, getValidationMessage(), GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SHOW_WARNING_TOOLTIP)
            .addLinerGuideReportWizardValidation(txtMilkingSessionsCount, getValidationMessage(), GraphicOptionEnum.HIGHLIGHT_CAPTION, GraphicOptionEnum.SHOW_WARNING_TOOLTIP)
        ;
    }

    @Override
    public void beforeShow() {
        // The cast requires the stage to be a LinerGuideReportDialog; the images and models are
        // copied once here and read later by handleShowReportAction.
        LinerGuideReportDialog currentStage = (LinerGuideReportDialog) getStage();
        barChartImage = currentStage.getBarChartImage();
        bubbleChartImage = currentStage.getBubbleChartImage();
        clawAssetModel = currentStage.getClawAssetModel();
        shellAssetModel = currentStage.getShellAssetModel();
        clusterCleanerAssetModel = currentStage.getClusterCleanerAssetModel();
        linerModel = currentStage.getLinerModel();
    }

    /*--------------------
     * Validation  methods
     * ------------------*/
    @Override
    public void showValidationMessage(String message) {
        // Validation messages are only logged here; on screen, the registered validations
        // highlight the caption and show a warning tooltip instead.
        log.debug(message);
    }

    @Override
    public void hideValidationMessage() {
        // not supported
        log.debug("Not supported yet.");
    }

    /*--------------------
     * Event handlers
     * ------------------*/
    @FXML
    protected void handleCancelAction(ActionEvent event) {
        getStage().close();
    }

    @FXML
    protected void handleShowReportAction(ActionEvent event) {
        // When validation fails nothing happens, and the dialog stays open for correction.
        if (isInputValid()) {
            MilkingQuotation quotation = getMilkingQuotation();

            log.debug("Liner Guide report starts...");

            final LinerGuideReport report = new LinerGuideReport(quotation,
                clawAssetModel,
                shellAssetModel,
                clusterCleanerAssetModel,
                null,
                linerModel,
                barChartImage,
                bubbleChartImage
            );

            // show preview report dialog
            AsqDialogBuilder
                .createPreviewReportDialog(applicationService.getMainSceneController().getStage(), report)
                .withTitle(resourceBundle.getString("PreviewReportController.title.previewReport"))
                .show(true);
        }
    }

    /*--------------------
     * Helpers
     * ------------------*/
    private MilkingQuotation getMilkingQuotation() {
        // Parsed counts may be null; checkFieldValue turns a null into 0 before it goes into the
        // quotation.
        Integer milkingUnitsCount = StringUtils.parseInteger(txtMilkingUnitsCount.getText());
        Integer milkingCowsCount = StringUtils.parseInteger(txtMilkingCowsCount.getText());
        Integer milkingSessionsCount = StringUtils.parseInteger(txtMilkingSessionsCount.getText());

        // The contract runs from today to the same day next year; plusYears moves a leap-day start
        // to the 28th.
        LocalDate currentDate = LocalDate.now();

        // The quotation is built only for this report, with a fixed name.
        return QuotationGenerator.createQuotation("System Milking")
            .withNumberOfMilkingUnits(checkFieldValue(milkingUnitsCount))
            .withNumberOfMilkingCows(checkFieldValue(milkingCowsCount))
            .withNumberOfMilkingSessions(checkFieldValue(milkingSessionsCount))
            .withContractStartDate(currentDate).withContractEndDate(currentDate.plusYears(1))
            .buildMilking();
    }

    private String getValidationMessage() {
        return resourceBundle.getString("linerGuideReportWizardController.validation.message");
    }

    /**
     * Maps null to 0 and keeps any other value; for example null gives 0 and 12 stays 12.
     */
    private Integer checkFieldValue(Integer fieldValue) {
        return fieldValue != null ? fieldValue : 0;
    }

}
