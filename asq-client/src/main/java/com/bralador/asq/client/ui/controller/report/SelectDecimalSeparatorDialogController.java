/*
 * Lets the user pick a decimal separator for a delivery overview Excel export, then writes the
 * report to a chosen .xlsx file on a background thread. beforeShow takes the report params from
 * the dialog stage and fills the table with every DecimalSeparatorEnum value. afterShow may select
 * the separator stored in the user session and start the export without user input. The export
 * path asks for a file, shows the global progress bar, starts the task after a short timer delay,
 * and closes the dialog. The task reads the selected row's separator pattern, builds the report,
 * and reports the outcome back through PlatformHelper.
 */
package com.bralador.asq.client.ui.controller.report;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.enumeration.DecimalSeparatorEnum;
import com.bralador.asq.client.report.DeliveryOverviewReport;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportParams;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.transfer.DeliveryOverviewExcelExporter;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.component.table.TableColumnResizer;
import com.bralador.asq.client.ui.dialog.SelectDecimalSeparatorDialog;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.util.FileHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.stage.FileChooser;
import javafx.util.Duration;

public class SelectDecimalSeparatorDialogController extends AbstractController {

    public static final String EXTENSIONS = "*.xlsx";

    /**
     * Relative widths passed to TableColumnResizer: the checkbox column gets weight 1 and the
     * separator name column weight 9.
     */
    private static final double CHECKBOX_COLUMN_WIDTH_WEIGHT            = 1.0;
    private static final double VMS_RENEWAL_CONTRACT_TERM_COLUMN_WIDTH_WEIGHT   = 9.0;

    /**
     * Combines the upper-cased bundle label with the separator pattern, so a label "x" and pattern
     * "y" give "X (y)".
     */
    private static final String FORMATTER        = "%s (%s)";
    private static final Duration DELAY_DURATION = new Duration(100);

    /**
     * Delays the start of the export thread by DELAY_DURATION; its finish handler starts the
     * thread once play() has run to the end.
     */
    private final Timeline timer                     = new Timeline();

    private ApplicationService applicationService;

    @FXML private TableView<DecimalSeparatorEnum> decimalSeparatorTable;
    @FXML private TableColumn<DecimalSeparatorEnum, Boolean> checkboxDecimalSeparatorColumn;
    @FXML private TableColumn<DecimalSeparatorEnum, String> decimalSeparatorEnumColumn;

    /**
     * Set in beforeShow and read later by the task's call(), so beforeShow must have run before
     * any export starts.
     */
    private DeliveryOverviewReportParams params;

    private WeakAdapter weak;

    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
        super.initialize(url, rb);

        applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Passes the current field, which is null on the first initialize, and keeps the returned
        // adapter for the column resizer.
        weak = WeakAdapter.instantiate(weak);

        // ReadOnlyObjectWrapper fixes each checkbox value when the cell is built, so it reflects
        // the session preference from initDefaultSelected and does not follow later changes to the
        // table selection.
        checkboxDecimalSeparatorColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(initDefaultSelected(cellData.getValue())));
        decimalSeparatorEnumColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(getColumnName(cellData.getValue())));

        TableColumnResizer.forTable(decimalSeparatorTable)
                .withColumn(checkboxDecimalSeparatorColumn, CHECKBOX_COLUMN_WIDTH_WEIGHT)
                .withColumn(decimalSeparatorEnumColumn, VMS_RENEWAL_CONTRACT_TERM_COLUMN_WIDTH_WEIGHT)
                .withWeakAdapter(weak)
                .resize()
                .preventColumnReorder();
    }

    @Override
    public void beforeShow() {
        // The cast requires the stage to be a SelectDecimalSeparatorDialog; any other stage type
        // throws ClassCastException here.
        SelectDecimalSeparatorDialog currentStage = ((SelectDecimalSeparatorDialog) getStage());
        params = currentStage.getParams();
        // Clearing the selection before the items are replaced and then selecting the first row
        // leaves exactly one row selected each time the dialog opens.
        decimalSeparatorTable.getSelectionModel().clearSelection();
        decimalSeparatorTable.setItems(FXCollections.observableArrayList(DecimalSeparatorEnum.values()));
        decimalSeparatorTable.getSelectionModel().selectFirst();
    }

    @Override
    public void afterShow() {
        Integer decimalSeparatorId = UserSession.getInstance().getDecimalSeparatorId();
        // A null, zero, negative or unknown id leaves the first row selected and waits for the
        // user; a known id selects its row and exports straight away.
        if(decimalSeparatorId != null && decimalSeparatorId > 0){
            DecimalSeparatorEnum.getById(decimalSeparatorId)
                    .ifPresent(enumValue -> {
                        decimalSeparatorTable.getSelectionModel().select(enumValue);
                        // runLater defers the export until afterShow has returned, so the file
                        // chooser opens only after the dialog is showing.
                        Platform.runLater(this::handleExportExcelAction);
                    });
        }
    }

    /**
     * Closes the dialog without exporting anything.
     */
    @FXML protected void handleCancelAction(final ActionEvent event) {
        getStage().close();
    }

    @FXML protected void handleExportExcelAction(final ActionEvent event) {
        handleExportExcelAction();
    }

    private void handleExportExcelAction(){
        // showSaveDialog returns null when the chooser is dismissed; FileHelper.fileChosen decides
        // whether an export is started.
        File file = getExportFile();
        if (FileHelper.fileChosen(file)) {

            final DoubleProperty progressProperty = applicationService.getGlobalProgressBar().progressProperty();
            // A bound property throws if set directly, so it is unbound from any earlier task
            // before being reset to zero.
            progressProperty.unbind();
            progressProperty.setValue(0.0);
            applicationService.showGlobalProgressBar("deliveryOverviewReportWizardController.progress.exporting");

            changeCursor(Cursor.WAIT);
            // Stores the chosen file's folder so the next file chooser opens there.
            applicationService.updateDefaultFolder(file.getParent());

            AsqCommonTask<Void> task = createAsqCommonTask(file);

            timer.getKeyFrames().add(new KeyFrame(DELAY_DURATION));
            timer.setOnFinished(timerEvent -> new Thread(task).start());
            // Progress is bound before the timer starts, so the bar follows the task from its
            // first update.
            progressProperty.bind(task.progressProperty());
            timer.play();
        }
        // The dialog closes whether or not a file was chosen; a started task keeps running
        // afterwards and uses only this controller's fields.
        getStage().close();
    }

    private File getExportFile() {
        String defaultFolder = applicationService.getDefaultFolder();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(getExcelFilter(), EXTENSIONS);
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File(defaultFolder));
        fileChooser.getExtensionFilters().add(extFilter);
        fileChooser.setInitialFileName(resourceBundle.getString("deliveryOverviewReportWizardController.fileChooser.fileNameXlsx"));

        return fileChooser.showSaveDialog(getStage());
    }

    private String getExcelFilter() {
        return resourceBundle.getString("deliveryOverviewReportWizardController.fileChooser.fileTypeXlsx");
    }

    private void changeCursor(final Cursor cursor) {
        // The task calls this after the dialog has closed, so a missing stage or scene is skipped
        // instead of dereferenced.
        if (getStage() != null && getStage().getScene() != null) {
            getStage().getScene().setCursor(cursor);
        }
    }

    private AsqCommonTask<Void> createAsqCommonTask(final File file) {
        return new AsqCommonTask<Void>(
                resourceBundle.getString("deliveryOverviewReportWizardController.progress.exporting"),
                resourceBundle.getString("deliveryOverviewReportWizardController.error.export"),
                resourceBundle.getString("deliveryOverviewReportWizardController.error.export")) {

            @Override
            protected Void call() {
                // Runs on the thread started by the timer, not on the JavaFX application thread.
                DeliveryOverviewReport report = new DeliveryOverviewReport(params);
                DeliveryOverviewExcelExporter excelExporter = new DeliveryOverviewExcelExporter(file, report, getDecimalSeparatorRegex());
                // Maps the exporter's done and total counts to Task.updateProgress, which drives
                // the bound global progress bar.
                excelExporter.setProgressAction(() -> updateProgress(excelExporter.getDone(), excelExporter.getTotal()));
                boolean resultSave = excelExporter.export();
                showExportResult(resultSave);
                return null;
            }

            @Override
            protected void finalizeTask() {
                // This repeats the hide and cursor reset that showExportResult does, so the UI
                // is restored even when call() fails before reaching it.
                applicationService.hideGlobalProgressBar();
                changeCursor(Cursor.DEFAULT);
            }
        };
    }

    private void showExportResult(boolean resultSave) {
        // call() runs off the JavaFX thread, so the progress bar, cursor and dialog calls are
        // wrapped in PlatformHelper.run.
        PlatformHelper.run(() -> {
            applicationService.hideGlobalProgressBar();
            changeCursor(Cursor.DEFAULT);
            if (resultSave) {
                applicationService.showInfoDialog(resourceBundle.getString("deliveryOverviewReportWizardController.message.exportFinished"));
            } else {
                applicationService.showErrorDialog(resourceBundle.getString("deliveryOverviewReportWizardController.error.export"));
            }
        });
    }

    private String getDecimalSeparatorRegex(){
        // Uses the row selected in the table at the moment the task runs, which is the session row
        // or the first row unless the user picked another.
        return decimalSeparatorTable.getSelectionModel().getSelectedItem().getDecimalSeparatorRegex();
    }

    private String getColumnName(DecimalSeparatorEnum decimalSeparatorEnum) {
        // The bundle key of each enum value must exist in the resource bundle, or getString throws
        // for that row.
        return String.format(FORMATTER,
                resourceBundle.getString(decimalSeparatorEnum.getBundleKey()).toUpperCase(),
                decimalSeparatorEnum.getDecimalSeparatorRegex()
        );
    }

    private boolean initDefaultSelected(DecimalSeparatorEnum value) {
        // The checkbox therefore shows the session preference whenever that id is positive and
        // known, regardless of which row is selected.
        Integer decimalSeparatorId = UserSession.getInstance().getDecimalSeparatorId();
        //if decimalSeparatorId is positive and known, only the enum with this id is selected, otherwise the enum's default applies
        return decimalSeparatorId != null && decimalSeparatorId > 0 && DecimalSeparatorEnum.getById(decimalSeparatorId).isPresent()
                ? value.getId() == decimalSeparatorId
                : value.isDefaultSelected();
    }

}
