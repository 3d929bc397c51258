/*
 * Lets the user pick a decimal separator from a table and then export a quotation's delivery data,
 * with its renewal quotations, to an Excel file. The table is filled in beforeShow, and afterShow
 * may start the export at once when the user session already holds a known separator id. Export
 * asks for a target file, resets the shared global progress bar, and starts a background task
 * after a short timer delay. The dialog closes whether or not a file was chosen. The task reports
 * progress and shows its result through the application service.
 */
package com.bralador.asq.client.ui.controller.report;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.enumeration.DecimalSeparatorEnum;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.transfer.DeliveriesExcelExporter;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.component.table.TableColumnResizer;
import com.bralador.asq.client.ui.dialog.DeliveriesSelectDecimalSeparatorDialog;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.util.FileHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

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

public class DeliveriesSelectDecimalSeparatorDialogController extends AbstractController {

	/**
	 * Glob pattern for the save dialog's Excel extension filter, paired with the translated
	 * description from getExcelFilter.
	 */
	public static final String EXTENSIONS = "*.xlsx";
    
    /** The width ratio of the checkbox column. */
    private static final double CHECKBOX_COLUMN_WIDTH_WEIGHT = 1.0;
    
    /** The width ratio of the column containing the labels. */
    private static final double VMS_RENEWAL_CONTRACT_TERM_COLUMN_WIDTH_WEIGHT = 9.0;
    
    /** The formatter to display columns. */
    private static final String FORMATTER = "%s (%s)";
    
    /** The duration of delay between values change in ms. */
    private static final Duration DELAY_DURATION = new Duration(100);
    
    /**
     * Timer for delay between values change.
     */
    private final Timeline timer = new Timeline();
    
    /** The application service **/
    private ApplicationService applicationService;
    
    /** The current quotation. */
    private AbstractQuotationModel quotation;
    
    /** The Deliveries decimal separator table. */
    @FXML
    private TableView<DecimalSeparatorEnum> decimalSeparatorTable;
    
    /** The Checkbox decimal_separator column. */
    @FXML
    private TableColumn<DecimalSeparatorEnum, Boolean> checkboxDecimalSeparatorColumn;
    
    /** The decimal_separator column. */
    @FXML
    private TableColumn<DecimalSeparatorEnum, String> decimalSeparatorEnumColumn;
    
    /** The weak Adapter. */
    private WeakAdapter weak;
	
    /** {@inheritDoc} */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The parent setup runs first; resourceBundle, which the cell factories below read through
		// getColumnName, is used as inherited.
		super.initialize(location, resources);
		applicationService = ApplicationContext.getBean(ApplicationService.class);
		weak = WeakAdapter.instantiate(weak);
		
	    // Each row is ticked from the session's stored separator, or else from the enum's own
	    // default flag, as worked out in initDefaultSelected.
	    checkboxDecimalSeparatorColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(initDefaultSelected(cellData.getValue())));
		decimalSeparatorEnumColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(getColumnName(cellData.getValue())));
		
		
		// With weights 1.0 and 9.0, the checkbox column takes one tenth of the table width and the
		// label column nine tenths.
		TableColumnResizer.forTable(decimalSeparatorTable).
		withColumn(checkboxDecimalSeparatorColumn,CHECKBOX_COLUMN_WIDTH_WEIGHT).
		withColumn(decimalSeparatorEnumColumn,VMS_RENEWAL_CONTRACT_TERM_COLUMN_WIDTH_WEIGHT).
		withWeakAdapter(weak).resize().preventColumnReorder();

	}

	/** {@inheritDoc} */
	@Override
	public void beforeShow() {
		// The cast requires this controller to be shown in a
		// DeliveriesSelectDecimalSeparatorDialog; any other stage type throws ClassCastException
		// here.
		DeliveriesSelectDecimalSeparatorDialog currentStage = (DeliveriesSelectDecimalSeparatorDialog) getStage();
		this.quotation = currentStage.getParentQuotation();
		this.decimalSeparatorTable.getSelectionModel().clearSelection();
		// Every enum constant becomes a row, in declaration order, so selectFirst below always
		// picks the first constant.
		this.decimalSeparatorTable.setItems(FXCollections.observableArrayList(DecimalSeparatorEnum.values()));
		this.decimalSeparatorTable.getSelectionModel().selectFirst();
	}
	
	/** {@inheritDoc} */
	@Override
	public void afterShow() {
		final Integer decimalSeparatorId = UserSession.getInstance().getDecimalSeparatorId();
		// Null, zero and negative ids mean no stored separator, so the dialog waits for the user
		// instead of exporting.
		if(decimalSeparatorId != null && decimalSeparatorId > 0) {	
			// runLater defers the export until the current show processing is done, so the file
			// chooser opens over the visible dialog.
			DecimalSeparatorEnum.getById(decimalSeparatorId).ifPresent(enumValue -> Platform.runLater(this::handleExportExcelAction));
		}
	}
	
    /**
     * Handle cancel action - close the stage.
     *
     * @param event the <code>ActionEvent</code>
     */
    @FXML
    protected void handleCancelAction(ActionEvent event) {
        getStage().close();
    }
    
    /**
     * Handle Export action.
     *
     * @param event the ActionEvent
     */
    @FXML
    protected void handleExportExcelAction(ActionEvent event) {
        handleExportExcelAction();
    }
    
    /**
     * Shared by the button handler and the automatic export from afterShow.
     */
    private void handleExportExcelAction() {
        final File exportFile = getExportFile();

        if (FileHelper.fileChosen(exportFile)) {

            DoubleProperty progressProperty = applicationService.getGlobalProgressBar().progressProperty();
            // A bound property cannot be set directly, so the binding left by an earlier export is
            // removed before resetting to zero.
            progressProperty.unbind();
            progressProperty.setValue(0d);
            applicationService.showGlobalProgressBar("deliveriesSelectDecimalSeparatorDialogController.progress.exporting");
            changeCursor(Cursor.WAIT);

            // The chosen file's folder becomes the next starting directory of getExportFile.
            applicationService.updateDefaultFolder(exportFile.getParent());

            final AsqCommonTask<Void> task = createAsqCommonTask(exportFile);

            // delay the start of the export task
            timer.getKeyFrames().add(new KeyFrame(DELAY_DURATION));
            // The export runs on a new plain thread once the timer ends, off the JavaFX
            // application thread.
            timer.setOnFinished(e -> new Thread(task).start());

            // The bar is bound before the timer starts, so it tracks the task from its first
            // update.
            progressProperty.bind(task.progressProperty());

            // trigger progress bar progression and execution of the export method
            timer.play();
        }
        // Runs whether or not a file was chosen, so cancelling the file chooser also closes this
        // dialog.
        getStage().close();
    }
    
    /**
     * Gets and return the file to export to.
     *
     * @return The file to export to
     */
    private File getExportFile() {
        // load default path
        final String defaultFolder = applicationService.getDefaultFolder();
        final FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(getExcelFilter(), EXTENSIONS);
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File(defaultFolder));
        fileChooser.getExtensionFilters().add(extFilter);
        fileChooser.setInitialFileName(resourceBundle.getString("deliveriesSelectDecimalSeparatorDialogController.fileChooser.fileNameXlsx"));
        // Returns null when the user cancels the save dialog.
        return fileChooser.showSaveDialog(this.getStage());
    }
    
    /** return a file filter for excel file type.
     * @return the matching filter.
     */
    private String getExcelFilter() {
        return resourceBundle.getString("deliveryOverviewReportWizardController.fileChooser.fileTypeXlsx");
    }
    
    private void changeCursor(Cursor cursor) {
        // Both the stage and its scene are checked, so calling this before the scene exists does
        // nothing.
        if (getStage() != null && getStage().getScene() != null) {
            getStage().getScene().setCursor(cursor);
        }
    }
    
    /**
     * Creates and returns the task that will manage data exports.
     * @param file The file to export to.
     * @return The task that will manage data exports
     */
    private AsqCommonTask<Void> createAsqCommonTask(File file) {
        // The second and third constructor arguments read the same export error message key.
        return new AsqCommonTask<Void>(resourceBundle.getString("deliveriesSelectDecimalSeparatorDialogController.progress.exporting"),
                resourceBundle.getString("deliveriesSelectDecimalSeparatorDialogController.error.export"),
                resourceBundle.getString("deliveriesSelectDecimalSeparatorDialogController.error.export")) {

            @Override
            protected Void call() {
            	QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
            	
            	// Exports are rooted at the original contract: for a renewal quotation with
            	// original id 42, quotationId is 42, otherwise it is the quotation's own id.
            	Long quotationId = quotation.getOriginalContractQuotationId() != null ? quotation.getOriginalContractQuotationId() : quotation.getId();
            	
            	List<AbstractQuotationModel> quotations =  quotationService.getRenewalQuotationModelsByOrigin(quotation.getCustomer(),quotationId);
            	// The parent is the loaded quotation whose id equals quotationId; without it
            	// nothing is exported and resultSave stays false.
            	Optional<AbstractQuotationModel> parentQuotationOptional = quotations.stream()
            			.filter(q -> q.getId().equals(quotationId))
            			.findFirst();
            	boolean resultSave = false;
            	
            	if(parentQuotationOptional.isPresent()) {
            		// Renewals are the loaded quotations that name quotationId as their original
            		// contract; the parent itself has a different or null original id.
            		List<AbstractQuotationModel> renewalQuotations = quotations.stream()
    						.filter(q -> Objects.equals(quotationId, q.getOriginalContractQuotationId()))
    						.collect(Collectors.toList());
            		
            		DeliveriesExcelExporter excelExporter = new DeliveriesExcelExporter(file,parentQuotationOptional.get(),renewalQuotations);
                    // Each exporter step pushes done over total into the task progress, which the
                    // global progress bar is bound to.
                    excelExporter.setProgressAction(() -> updateProgress(excelExporter.getDone(), excelExporter.getTotal()));
                    resultSave = excelExporter.export();
            	}
                // Reached on success, on export failure and when no parent is found, so the user
                // always gets an info or error dialog.
                showExportResult(resultSave);

                return null;
            }

            @Override
            protected void finalizeTask() {
                // The bar and cursor are reset here as well as in showExportResult.
                applicationService.hideGlobalProgressBar();
                changeCursor(Cursor.DEFAULT);
            }

        };
    }
    
    private void showExportResult(boolean resultSave) {
    	// call runs on a background thread, so the UI updates and dialogs go through
    	// PlatformHelper.run.
    	PlatformHelper.run(() -> {
            applicationService.hideGlobalProgressBar();
            changeCursor(Cursor.DEFAULT);
            
            if (resultSave) {
                // show messages
                applicationService.showInfoDialog(resourceBundle.getString("deliveriesSelectDecimalSeparatorDialogController.message.exportFinished"));
            } else {
                applicationService.showErrorDialog(resourceBundle.getString("deliveriesSelectDecimalSeparatorDialogController.error.export"));
            }
        });
    }
    
    /**
     * Builds the label shown for a decimal separator: the translated name followed by its separator.
     */
    private String getColumnName(DecimalSeparatorEnum decimalSeparatorEnum) {
    	// Produces "NAME (separator)": the translated name upper-cased, then
    	// getDecimalSeparatorRegex inserted unchanged in parentheses.
    	return String.format(FORMATTER,
    			resourceBundle.getString(decimalSeparatorEnum.getBundleKey()).toUpperCase(),
    			decimalSeparatorEnum.getDecimalSeparatorRegex());
    }
    
    private boolean initDefaultSelected(DecimalSeparatorEnum value) {
        final Integer decimalSeparatorId = UserSession.getInstance().getDecimalSeparatorId();
		// A positive session id that maps to a known enum value makes that id's row the only
		// ticked one; otherwise, for example with a null or zero id, each row uses its
		// isDefaultSelected flag.
		return decimalSeparatorId != null && decimalSeparatorId > 0 && DecimalSeparatorEnum.getById(decimalSeparatorId).isPresent() ? value.getId() == decimalSeparatorId :  value.isDefaultSelected() ;
    }
}
